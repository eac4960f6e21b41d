/*
 * Shows the received price-alert messages under date headers and lets the user clear them or open
 * the quote screen for one. onCreate builds the handler, the listeners and the views in that order
 * and then requests the list. On a reply with arg1 6, the handler copies app.alarmMessages into
 * the list shared with the adapter and then sets the app's network handler to null. The clear
 * button asks for confirmation and sends a separate request; its reply, arg1 7, shows the server
 * text before the list is fetched again. onDestroy calls the main activity's refresh callback, but
 * only for the first instance destroyed in the process.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;

public class System_PriceAlarmList extends BaseActivity {
	public static final String logTag = System_PriceAlarmList.class.getSimpleName();
	/**
	 * Static, so the value is shared by every instance. It starts true, and the first onDestroy
	 * sets it to false, after which the focus callback below never fires again in this process.
	 */
	private static boolean firstEntry = true;
	public AlertDialog dialog;

	protected AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;
	private PriceAlarmListAdapter adapter;
	private ArrayList<AlarmMessage> messages;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_pricealarmlist);
        app = (QLMobile)getApplication();
        context = this;

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("提醒消息");
        
        createHandler();
        initListeners();
        initViews();
        requestList();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only when the main activity's current menu id is 2 and this is the first destroy.
        // The callback is checked for null before it is called.
        if (app.mainActivity.getCurrentMenuId() == 2 && firstEntry) {
            if (app.mainActivity.refreshHolder.callback != null) {
                app.mainActivity.refreshHolder.callback.onFocused();
            }
        }
        firstEntry = false;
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
						if (msg.arg1 == 6) {	//消息列表数据
							loadItems();
							// Once the list has loaded, the network handler is set to null; the
							// next requestList or requestClearAll points it back at this handler.
							app.setNetHandler((Handler)null);
						} else if (msg.arg1 == 7) {
							String message = (String)msg.obj;
							// The dialog cannot be cancelled by back or outside taps, so the user
							// must tap its only button, which reloads the list.
							new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    	
								public void onClick(DialogInterface dialog, int which) {
									requestList();
								}
							}).create().show();
						}
					} 
					break;	
					
				case 102:
					closeProgress();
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
		
		// "清空"按钮
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setText("清空");
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A dialog still showing is dismissed and rebuilt, while an existing hidden one is
				// shown again unchanged.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				if (dialog == null) {
					dialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("将清除所有提醒消息，确定继续？")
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
		
		// The adapter holds this same list rather than a copy, so the clear and add calls made
		// here show up after notifyDataSetChanged.
		messages = new ArrayList<AlarmMessage>();
		
		adapter = new PriceAlarmListAdapter(context, messages);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
    }
    
	public void initListeners() {
		itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < messages.size()) {
					AlarmMessage obj = messages.get(position);
					if (obj == null) {
						Logger.errorWithTag(logTag,"onItemClick--->obj==null");
					} else {
						MarketData marketData = app.getCurrentStock();
						marketData.reset();
						marketData.marketCode = obj.code;
						marketData.extraInfo = obj.name;
						// The market and status values are narrowed to bytes, keeping only the low
						// 8 bits, so 300 becomes 44. Status is stored in expandMark, which the log
						// line prints as zqlb.
						marketData.marketType = (byte) obj.market;
						marketData.expandMark = (byte) obj.status;
						Logger.errorWithTag(logTag,"onItemClick--->code = "
								+ marketData.marketCode + ", name = " + marketData.extraInfo + ", zqlb = " + marketData.expandMark + ", market = " + marketData.marketType);

						// Types 0 and 1 open the stock-info view with tab argument 2, and any
						// other type opens it with 1. In both cases the stacked screens close
						// after the switch.
						if (obj.type == 0 || obj.type == 1) {
							app.mainActivity.changeToStockInfoWithTab(120, 2);
						} else {
							app.mainActivity.changeToStockInfoWithTab(120, 1);
						}

						app.closeActivities();
						finish();
					}
				}
			}
		};
	}

	
	protected void requestList() {
		showProgress();
		// Cleared before each request because loadItems only appends, which would otherwise
		// duplicate rows when the list is reloaded after arg1 7.
		messages.clear();
    	app.setNetHandler(handler);
    	NetRequests.sendServiceConfig(app.connection, app.userCode, app.deviceInfo.qsdm, 0, 500);
	}
	
	protected void requestClearAll() {
		showProgress();
    	app.setNetHandler(handler);
    	NetRequests.sendServiceStatus(app.connection, app.userCode, app.deviceInfo.qsdm);
	}
	
	public void loadItems(){
		// Appends every entry of app.alarmMessages in order. That order matters, because getView
		// decides each row's date header by comparing the row with the one before it.
		for(AlarmMessage obj : app.alarmMessages){
			messages.add(obj);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * getView returns null when messages is null. Otherwise each row view is inflated once and
	 * then reused by the ListView.
	 */
	public class PriceAlarmListAdapter extends BaseAdapter {
		private ArrayList<AlarmMessage> messages;
		protected Context context;
		private int selectedIndex = 0;

		public PriceAlarmListAdapter(Context context, ArrayList<AlarmMessage> messages) {
			this.context = context;
			this.messages = messages;
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			// Stays null for the first row, so that row always gets a date header.
			AlarmMessage previousMessage = null;
			if (messages == null) {
				result = null;
			} else {
				if (convertView == null) {
					result = LinearLayout.inflate(context,
							R.layout.hq_list_item_pricealarm_6, null);
				} else {
					result = convertView;
				}
				AlarmMessage message = messages.get(position);

				if (message != null) {
					TextView tv;
					try {
						// At position 0 the index is -1, so get throws IndexOutOfBoundsException.
						// The exception is printed and caught, and previousMessage stays null.
						previousMessage = messages.get(position-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// the date header is shown only on the first message of each date
					View layoutDate = result.findViewById(R.id.layout_date);
					TextView txtDate = (TextView) result.findViewById(R.id.txt_date);
					// Each row is compared with the row directly above it, not with the first row
					// of its date. For example, dates X, X, Y, X give headers on rows 0, 2 and 3.
					// The date text is set even when the header is hidden, so a recycled view
					// never keeps an old date.
					if (previousMessage != null) {
						if (previousMessage.date.equals(message.date)) {
							layoutDate.setVisibility(View.GONE);
							txtDate.setText(message.date);
						} else {
							layoutDate.setVisibility(View.VISIBLE);
							txtDate.setText(message.date);
						}
					} else {
						layoutDate.setVisibility(View.VISIBLE);
						txtDate.setText(message.date);
					}
					tv = (TextView) result.findViewById(R.id.txt_name);
					tv.setText(message.name);
					tv = (TextView) result.findViewById(R.id.txt_time);
					tv.setText(ValueUtils.formatHourMinute(message.time));
					tv = (TextView) result.findViewById(R.id.txt_content);
					tv.setText(message.text);
				}
			}

			return result;
		}
	}
}
