/*
 * Picker screen that lists BrokerInfo entries and returns the chosen one to its caller. The Type
 * extra sets the mode: 0 requests the default list and reads app.myStocks, and 1 requests the list
 * for the QSCode extra and reads app.myStockSub. sendRequest empties the list, registers the
 * handler and sends the matching request. When a reply arrives (what 100 with arg1 40 or 41),
 * updateList copies the app's list into items. Choosing a row puts the entry's name, short key and
 * code into an Intent, sets the result code to match the mode and finishes the screen.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

public class System_QSYYBList extends BaseActivity {
	public static final String tag = System_QSYYBList.class.getSimpleName();
	
	private ListView listView;	
	private ArrayList<BrokerInfo> items;
	private YybAdapter adapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	private Button refreshButton;
	private View.OnClickListener refreshListener;
	public int listType;
	public int qsCode;
	
	public System_QSYYBList() {
		listType = 0;
		qsCode = 0;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Logger.infoWithTag(tag, "onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_qsyyb_list);
		
		TextView textView = (TextView)findViewById(R.id.title);
		// getExtras must not be null here: the caller has to supply Title and Type, and also
		// QSCode when Type is 1.
		Bundle bundle  = getIntent().getExtras();
		textView.setText(bundle.getString("Title"));
		listType = bundle.getInt("Type");
		if (listType == 1) {
			qsCode = bundle.getInt("QSCode");
		}

		// initListeners must run before initViews, because initViews hands itemClickListener and
		// refreshListener to the views and would pass null otherwise; sendRequest relies on items
		// and adapter from initViews.
		initHandler();
		initListeners();
		initViews();
		sendRequest();
	}
	
	@Override
	protected void onDestroy(){		
		super.onDestroy();
	}
	
	public void initHandler() {
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {	
				switch (msg.what) {
				case 100:	
					// Replies 40 and 41 are handled the same way; updateList then picks the app
					// list by listType, not by which reply arrived.
					if (msg.arg1 == 40) {
						closeProgress();
						updateList();
					} 
					else if (msg.arg1 == 41) {
						closeProgress();	
						updateList();
					}					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}	
	
	public void initViews() {
		final Button btn = (Button)findViewById(R.id.btn_back);	
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}				
			}
		);
		
		items = new ArrayList<BrokerInfo>();
		adapter = new YybAdapter(context, items);

		listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);			
		listView.setDivider(null);			
		
		refreshButton = (Button)findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(refreshListener);
	}
	
	public void initListeners() {
		itemClickListener = new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Positions past the end of items are ignored.
				if (pos < items.size()) {
					// resultCode mirrors listType, so the caller can tell a choice from the
					// default list (0) from a choice in the sub-list (1); any other listType also
					// returns 0.
					int resultCode  = 0;
					String buttonText = new String();
					if (listType == 0) {
						resultCode = 0;
					}
					else if (listType == 1) {
						resultCode = 1;
					}
					BrokerInfo item = items.get(pos);
					Logger.debugWithTag(tag, "onItemClick--->pos = " + pos + ", " + item.name + ", " + item.shortKey + ", " + item.code );
										        
				    buttonText = item.name;
				    Intent intent = new Intent();
				    // This intent is not started; it goes back through setResult, and the caller
				    // reads the chosen entry from its extras.
				    intent.setClass(System_QSYYBList.this, System_LoginActivity.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("button_text", buttonText);
				    bundle.putString("data_name", item.name);
				    bundle.putString("data_shortkey", item.shortKey);
				    bundle.putInt("data_code", item.code);
				    intent.putExtras(bundle);
				    setResult(resultCode, intent);
				    finish();
				}
			}
		};		
		refreshListener = new View.OnClickListener() {
			public void onClick(View v) {
				sendRequest();
			}						
		};
	}	
	
	public void sendRequest() {
		Logger.debugWithTag(tag, "sendRequest");
		showProgress();	
		// Clearing items and notifying first empties the screen while the request runs; updateList
		// only appends, so a refresh without this step would duplicate entries.
		items.clear();
		adapter.notifyDataSetChanged();
		app.setHandler(handler);
		if (listType == 0) {
			NetRequests.sendDefaultRequest(app.mainNet);
		}
		else if (listType == 1) {
			NetRequests.sendIdRequest(app.mainNet, qsCode);
		}		
	}	

    public void updateList() {
    	if(listType == 0) {
	    	// Entries are appended in the app list's order, and items holds references to the same
	    	// objects.
	    	for (Iterator<BrokerInfo> i = app.myStocks.iterator(); i.hasNext();) {
	    		BrokerInfo item = (BrokerInfo) i.next();
	    		items.add(item);
	    	}		
    	}
    	else if (listType == 1) {
	    	for (Iterator<BrokerInfo> i = app.myStockSub.iterator(); i.hasNext();) {
	    		BrokerInfo item = (BrokerInfo) i.next();
	    		items.add(item);
	    	}		
    	}
		adapter.notifyDataSetChanged();		
    }

	public class YybAdapter extends BaseAdapter {
		protected Context context;
		private ArrayList<BrokerInfo> items;
		private int selectedPosition = 0;
		
		public YybAdapter(Context context, ArrayList<BrokerInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if (items == null) {
				return null;
			}
			
			if (view == null) {
				// A row layout is inflated only when no recycled view is given, and recycled rows
				// are rebound with the new item's name.
				view = LinearLayout.inflate(context, R.layout.hq_list_item_qsyyb, null);					
			}	
			
			BrokerInfo item = items.get(pos);
			if (item != null) {
				TextView textView = (TextView)view.findViewById(R.id.simple_list_item_name);
				textView.setText(item.name);						
				((LinearLayout)view).setVerticalGravity(Gravity.CENTER);
			}
			return view;      		
		}
	}
}
