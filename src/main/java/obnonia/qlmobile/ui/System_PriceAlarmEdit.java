/*
 * Lists the user's configured price alerts and lets the user delete one, clear them all, or open
 * the quote screen for one. onCreate builds the handler, the listeners and the views in that order
 * and then requests the list. Each request shows progress, points the app's network handler at
 * this screen and sends a call through NetRequests. When the reply with arg1 2 arrives, loadItems
 * copies app.optionValues into the list that the activity and its adapter share, so one
 * notifyDataSetChanged redraws it. A row's delete button posts message 210 with the row index back
 * to the same handler, which sends the cancel request and drops the row.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.OptionValue;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

public class System_PriceAlarmEdit extends BaseActivity {
	public static final String logTag = System_PriceAlarmEdit.class.getSimpleName();
	public AlertDialog dialog;

	protected AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;
	private PriceAlarmEditAdapter adapter;
	private ArrayList<OptionValue> items;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_pricealarmedit);
        app = (QLMobile)getApplication();
        context = this;

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("设置更改");
        
        createHandler();
        initListeners();
        initViews();
        // requestList must run after initViews, because it clears items and initViews is what
        // creates that list.
        requestList();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setHandler(handler);
    }
    
    public void createHandler() {
    	handler = new MessageHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				switch( msg.what ) {

				case 100:
					closeProgress();
					if (msg.arg2 == 150){
						if (msg.arg1 == 2) {
							loadItems();
						} else if (msg.arg1 == 5 
								|| msg.arg1 == 4) {
							// arg1 5 and arg1 4 both show the server text, but only 5 re-requests
							// the list when OK is tapped. A null or empty text skips the dialog
							// and is only logged.
							String message = (String)msg.obj;
							if (message != null && message.length() > 0) {
								// Copied into a final local so the dialog's click listener can
								// still test it after this method returns.
								final int type = msg.arg1;
								new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage((String) msg.obj)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							    	
									public void onClick(DialogInterface dialog, int which) {
										if (type == 5) {
											requestList();
										}
									}
								}).create().show();
							} else {
								Logger.errorWithTag(logTag,"handleMessage--->strret==null");
							}
						}
					} 
					break;
					
				case 210:	//删除
					// arg1 is the row index taken from the delete button's tag. For example,
					// tapping delete on the third row gives 2, so items.get(2).key is sent as the
					// code and that row is removed at once, without waiting for the server's
					// reply.
					int index = msg.arg1;
					String code = items.get(index).key;
					Logger.debugWithTag(
							logTag,
							"handleMessage--->delete code = " + code);
					deleteAlarm(code);
					items.remove(index);
					adapter.notifyDataSetChanged();
					break;
				}
				
				super.handleMessage(msg);
			}
    	};
    }
    
    public void initViews() {
    	// "添加"按钮
		ImageButton addBtn = (ImageButton) findViewById(R.id.add_btn);
		addBtn.setVisibility(View.INVISIBLE);
		
		// "搜索"按钮
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setText("清空");
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A dialog still showing is dismissed and rebuilt, while an existing hidden one is
				// shown again as first built.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				if (dialog == null) {
					dialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("将清除所有设置，确定继续？")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				    	
						public void onClick(DialogInterface dialog, int which) {
							requestClearAll();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    	
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				}
				dialog.show();
			}
		});
		
		// "返回"按钮
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The list is created once and passed to the adapter by reference, so later clear and add
		// calls on items change what the adapter shows.
		items = new ArrayList<OptionValue>();
		
		adapter = new PriceAlarmEditAdapter(context, items);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
    }
    
	public void initListeners() {
		itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the end of the list are ignored.
				if (position < items.size()) {
					OptionValue obj = items.get(position);
					if (obj == null) {
						Logger.errorWithTag(logTag,"onItemClick--->obj==null");
					} else {
						// The shared current-stock object is reset and refilled from the row. The
						// main activity then switches to its stock-info view and the stacked
						// screens close. The (byte) cast keeps only the low 8 bits of index, so
						// 200 becomes -56.
						MarketData marketData = app.getCurrentStock();
						marketData.reset();
						marketData.marketCode = obj.key;
						marketData.extraInfo = obj.label;
						marketData.marketType = (byte) obj.index;
						Logger.errorWithTag(logTag,"onItemClick--->code = "
								+ marketData.marketCode + ", name = " + marketData.extraInfo + ", zqlb = " + marketData.expandMark + ", market = " + marketData.marketType);
						

						app.mainActivity.changeToStockInfoWithTab(120, 9);
						app.closeActivities();
						finish();
					}
				}
			}
		};
	}
	
	protected void requestList() {
		showProgress();
		// The list is cleared before each request because loadItems only appends; without this,
		// reloading after an arg1 5 reply would duplicate every row.
		items.clear();
    	app.setNetHandler(handler);
		NetRequests.sendServiceSubscribe(app.connection, app.userCode, app.deviceInfo.qsdm);
	}
	
	protected void deleteAlarm(String code) {
		showProgress();
    	app.setNetHandler(handler);
		NetRequests.sendServiceCancel(app.connection, app.userCode, app.deviceInfo.qsdm, code);
	}
	
	protected void requestClearAll() {
		showProgress();
    	app.setNetHandler(handler);
		NetRequests.sendServiceRemove(app.connection, app.userCode, app.deviceInfo.qsdm);
	}
	
	public void loadItems(){
		// Appends every entry of app.optionValues in order. It does not clear items itself,
		// because requestList does that before each request.
		for(OptionValue obj : app.optionValues){
			items.add(obj);
		}
		adapter.notifyDataSetChanged();
	}
	
	public class PriceAlarmEditAdapter extends BaseAdapter {
		private ArrayList<OptionValue> items;
		protected Context context;
		private int selectedIndex = 0;
		
		/**
		 * One listener serves every row and tells rows apart only by the Integer tag that getView
		 * puts on each delete button.
		 */
		private View.OnClickListener deleteListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				Logger.warnWithTag(logTag, "mDetailListener--->onClick: tag: " + v.getTag());
				
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = 210;
					// getView always sets the tag to an int position, so this unboxing cast
					// matches it.
					message.arg1 = (Integer)v.getTag();
					handler.sendMessage(message);
				}
			}
		};

		public PriceAlarmEditAdapter(Context context, ArrayList<OptionValue> items) {
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			if (items == null) {
				result = null;
			} else {
				// A recycled view keeps its old contents, so the tag and the texts are rewritten
				// on every call. For example, after row 1 of rows 0 to 2 is removed, the former
				// row 2 is bound again with tag 1.
				if (convertView == null) {
					result = LinearLayout.inflate(context,
							R.layout.hq_list_item_pricealarm_2, null);
				} else {
					result = convertView;
				}

				OptionValue obj = items.get(position);

				if (obj != null) {
					Button deleteButton = (Button) result.findViewById(R.id.delete);
					if (deleteButton != null) {
						deleteButton.setOnClickListener(deleteListener);
						deleteButton.setTag(position);
					}
					
					ImageView icon = (ImageView) result.findViewById(R.id.iconimg);
					// The icon is hidden on every row of this screen.
					icon.setVisibility(View.GONE);
					TextView tv = (TextView) result.findViewById(R.id.code);
					tv.setText(obj.key);
					tv = (TextView) result.findViewById(R.id.name);
					tv.setText(obj.label);
				}
			}

			return result;
		}
	}
}
