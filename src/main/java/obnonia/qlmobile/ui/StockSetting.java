/*
 * Screen for editing the app's own stock list. It shows each entry as a code and name row, lets
 * the user reorder rows by dragging or by a context menu, delete a row after a confirm dialog, and
 * add stocks from a search popup. On create, refreshControls shows a progress dialog and sends a
 * stock update request for the app's list; the handler's reply with arg1 36 rebuilds stockData and
 * the adapter. Each edit changes both stockData and the app-side list at the same index and sets
 * app.mSelfChanged, which the back button, the back key and onDestroy check before calling
 * app.uploadMyStock.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;

public class StockSetting extends BaseActivity {
	public static final String TAG = StockSetting.class.getSimpleName();
	
	/**
	 * Self reference handed to the search window from inside the anonymous click listener, where
	 * this would mean the listener.
	 */
	StockSetting activity;
	private EditText searchEdit;

	private ListViewInterceptor stockList;
		
	/**
	 * Rows of the list, each a map with the keys "code" and "name". It is the backing list of the
	 * adapter, so it must only be replaced together with a new adapter, as the handler does by
	 * calling buildStockData and then initStockList.
	 */
	private ArrayList<Map<String,String>> stockData;	
	
	/**
	 * Row targeted by the last long press, drag removal or context menu. It is set before the menu
	 * or dialog opens, and the menu actions and the delete confirmation read it.
	 */
	private int selectedPosition;
	
	/**
	 * Stays null until the first reply builds the list; the empty-list branch of the handler
	 * checks it so it creates the list only once.
	 */
	private StockListAdapter adapter = null;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stock_setting);
		
		activity = this;
		
		// Replies and page events arrive here. For what 100, arg1 carries the request kind: 11
		// shows search results and 36 is the reply to the stock update sent by refreshControls.
		handler = new MessageHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
  				case 100:		
  					Logger.debugWithTag(TAG, "handleMessage--->MSG_UPDATE_DATA = " + msg.arg1);
  					if (msg.arg1 == 11)
  					{
  						showSearchResults();
  					}
  					else if (msg.arg1 == 36)
  					{
  						if (app.stockList.size() < 1){
  							if (adapter == null){
  								stockData = buildStockData();
  								initStockList();
  							}
  							closeProgress();
  							break;
  						}
  						// Only the reply with arg1 36 rebuilds the list from app.stockList; an
  						// empty tradeTabs closes the progress dialog, creates an empty list only
  						// when none exists yet, and otherwise leaves the current list as it is.
  						stockData = buildStockData();
  						initStockList();
  						adapter.notifyDataSetChanged();
  						
  						// A rebuilt list counts as a change, so leaving the screen uploads it.
  						app.mSelfChanged =  true;
  						closeProgress();
  					}
  					break;
  					
  				case 103:
  					// Closes this screen first, then asks the main activity to change to its stock
  					// info view with argument 12.
  					finish();
  					app.mainActivity.changeToStockInfoView(12);
  					break;
  				case 111:
  					// Coming back from a search marks the list changed and sends the update again;
  					// the rows are then rebuilt when the arg1 36 reply arrives.
  					Logger.debugWithTag(TAG, "handleMessage--->MSG_REFRESH_BACKFROMSEARCH");
  					app.mSelfChanged = true;
  					refreshControls();
  					break;
  					
				default:
				}
				// Every message, whether handled above or not, also goes to the base handler.
				super.handleMessage(msg);
			}
		};		
				
		searchEdit = (EditText)findViewById(R.id.search_edit);
		
		Button searchButton = (Button)findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View rootView = (View)StockSetting.this.findViewById(R.id.layout_base);
				// The handler is registered with the app first so that the window, which is given
				// app.getHandler(), posts its results back to this screen.
				app.setHandler(handler);
				Handler h = app.getHandler();
				
				// The window is fetched through getInstance, given its mode and owning activity,
				// then shown; its results are displayed by showSearchResults when a reply with
				// arg1 11 arrives.
				StockSearchWindow searchWindow = StockSearchWindow.getInstance(app, context, h, rootView);
				searchWindow.setMode(1);
				searchWindow.setActivity(activity);
				searchWindow.show();
			}
		});
		
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText("自选设置");
		ImageButton addButton = (ImageButton)findViewById(R.id.add_btn);
		addButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		
		Button backButton = (Button)findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads only if something changed, flags the return through
				// app.backFromStockSetting, then finishes.
				if (app.mSelfChanged) app.uploadMyStock();
				app.backFromStockSetting = true;
				finish();
			}
		});
		
		// Starts the first load. The list itself is only built once the reply reaches the handler.
		refreshControls();
	}
	
	/**
	 * Binds a new StockListAdapter over the current stockData. It runs again for each rebuilt
	 * reply, so it replaces the adapter and registers every listener again.
	 */
	private void initStockList(){
		stockList = (ListViewInterceptor) findViewById(R.id.stock_setting_list);

		adapter = new StockListAdapter();
		stockList.setAdapter(adapter);		
		stockList.setDropListener(dragListener);
		stockList.getAdapter();
				
		//注册一个短点击事件监听器
		stockList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		//注册一个长点击监听器
		stockList.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only records the row. Returning false leaves the long press unconsumed, so the
				// list goes on to open the context menu set below.
				selectedPosition = position;
				return false;
			}
		});
		
		stockList.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// Item ids 1, 2 and 3 are the ones onContextItemSelected switches on.
				menu.add(0, 1, 0, "移到最前"); 
				menu.add(0, 2, 0, "移到最后"); 
				menu.add(0, 3, 0, "删除"); 
			}
		});
	}
	
	/**
	 * Callbacks from the list view: drop runs after a drag ends, and remove runs when the view
	 * asks to remove a row.
	 */
	private ListViewInterceptor.DragListener dragListener = new ListViewInterceptor.DragListener() {
		// The map is read before removal because remove shifts every index after from. Example: a
		// drop from 4 to 1 takes row 4 out, then inserts it at index 1, so the old rows 1 to 3
		// move down by one. The value to is an index into the list after the removal.
		@Override
		public void drop(int from, int to) {				
			//1.将from位置的objets元素取出
			Map<String, String> objects = adapter.getItemData(from);
			
			//2.将objets插入在to位置，其他元素向后移	
			adapter.remove(objects);	
			// ArrayAdapter.insert and remove act on stockData, the list passed to the super
			// constructor, so the view and the map list stay in step; app.moveMyStock then makes
			// the same move in the app's list.
			adapter.insert(objects, to);
	
			app.mSelfChanged = true;
			app.mSelfChanged = true;
			
			//3.更新股票列表
			app.moveMyStock(from, to);
		}
		
		@Override
		public void remove(int which) {
			// Stores the row so the confirm action, which deletes at selectedPosition, acts on it.
			selectedPosition = which;
			confirmDelete(which);
		}
	};	
			
	/**
	 * Copies app.stockList into new maps, putting marketCode under "code" and extraInfo under
	 * "name", in the app's order, so row i matches the app's entry i. An empty app list gives an
	 * empty result.
	 */
	private ArrayList<Map<String,String>> buildStockData()
	{
		ArrayList<Map<String,String>> stockList = new ArrayList<Map<String,String>>();
				
		ArrayList<MarketData> marketStocks = app.stockList;
		Logger.debugWithTag(TAG, "getNewData--->stockList.size() = " + marketStocks.size());
		for (int i = 0; i < marketStocks.size(); i++)
		{
			Map<String,String> item = new HashMap<String,String>();
			item.put("code", marketStocks.get(i).marketCode);
			item.put("name", marketStocks.get(i).extraInfo);
			stockList.add(item);
			Logger.debugWithTag(TAG, "getNewData--->code = " + marketStocks.get(i).marketCode + ", name_w = " + marketStocks.get(i).extraInfo);
		}
		
		return stockList;
	}

	/**
	 * Asks for confirmation before deleting. The dialog text comes from the app's entry at
	 * position, and the OK action deletes at selectedPosition. Every caller either passes
	 * selectedPosition or sets it first, so both point to the same row.
	 */
	private void confirmDelete(final int position){
		
		ArrayList<MailModels.ByteSlot> listStock = app.getMyStockList();  
		Logger.debugWithTag(TAG, "deleteStock--->stockList.size() = " + listStock.size());
		
		MailModels.ByteSlot delItem = app.getMyStockAt(position);
		String title = delItem.second;
		// The message shows the entry's first field, which is the code, then its second field,
		// which is the name.
		String msg =   "是否删除  " + delItem.first + " " + title + "?";
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认").setMessage(msg).setCancelable(true)
			  .setPositiveButton("确定", new  DialogInterface.OnClickListener() {  	          
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mSelfChanged = true;
						app.mSelfChanged = true;
						
						// stockData and the app list are cut at the same index so the rows after
						// it stay aligned; the adapter then redraws from stockData.
						stockData.remove(selectedPosition);
						adapter.notifyDataSetChanged();
						app.removeMyStockAt(selectedPosition);
				    }       
			      	})
			      .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
 			    	 
					@Override  
			            public void onClick(DialogInterface dialog, int which) {  
			                dialog.cancel();         
			            }  
			        })
			        .show();
	}
	

	/**
	 * Handles the three menu items built in initStockList, all acting on selectedPosition. "Move
	 * to end" drops to stockData.size()-1, the last index once the row is taken out; with 5 rows,
	 * a row at 1 ends at index 4. Unknown ids return false so other handlers can take them.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {  
		int id =  item.getItemId();
		switch(id)
		{
			case 1:
				dragListener.drop(selectedPosition, 0);
				break;
				
			case 2: 
				dragListener.drop(selectedPosition, stockData.size()-1);
				break;
				
			case 3:
				confirmDelete(selectedPosition);
				break;
				
			default:
				return false;
		
		}
	    return true;
	}  
	
	
	/**
	 * Shows the app's latest search results in a popup over the stock list, or a not-found dialog
	 * when there are none.
	 */
	private void showSearchResults(){
		ArrayList<MailModels.ByteSlot> searchResult = app.getSearchResults();
		
		if (searchResult.size() == 0){
			MessageHelper.showDialog(context, "未找到相应股票！");
		}else{
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View view = layoutInflater.inflate(R.layout.pop_search_list, null);
		    View pviewAnchor = (View)findViewById(R.id.stock_setting_list);
			
			// The popup gets the stock list's current height and the full width. It is focusable
			// so it takes touch and key input, and it is shown at the bottom of the window.
			int popupHeight = pviewAnchor.getHeight();
			
			final PopupWindow popup = new PopupWindow(view,LayoutParams.FILL_PARENT,popupHeight,true);
			ListView listView = (ListView)view.findViewById(R.id.searchlist);
			List<Map<String,String>> listSearch = new ArrayList<Map<String,String>>();  
			
			for (int i = 0; i < searchResult.size(); i++){
				Map<String,String> map = new HashMap<String,String>();
				map.put("code", searchResult.get(i).first);
				map.put("name", searchResult.get(i).second);
				listSearch.add(map);
			}
			
			// Maps the "code" and "name" of each result onto R.id.code and R.id.name in each row.
			SimpleAdapter listitemAdapter = new SimpleAdapter(this, listSearch, R.layout.search_list_item, new String[]{"code", "name"},
			          new int[]{R.id.code, R.id.name}); 
				
			listView.setAdapter(listitemAdapter);			
						
			// 设置每一个Item的点击监听
	    	listView.setOnItemClickListener(new OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  // Reads the result again from the app by position, so rows must follow the order
				  // of app.getSearchResults().
				  MailModels.ByteSlot searchItem = app.getSearchResults().get(position);
				  // The app insert at index 0 is tried first. Only ret 0 also adds the row at the
				  // top of the shown list, which keeps both lists in the same order. For -1 and -2
				  // only a message is shown, and any other value shows nothing.
				  int ret = app.insertMyStock(0, searchItem);
				  if (ret == 0){
					  Map<String,String> listItem = new HashMap<String,String>();
					  listItem.put("code", searchItem.first);
					  listItem.put("name", searchItem.second);
					  adapter.insert(listItem, 0);
					  // Scrolls to the top so the new first row is visible.
					  stockList.setSelectionAfterHeaderView();
					  MessageHelper.showDialog(context, "已添加到自选股！");
				  }else if (ret == -1){
					  MessageHelper.showDialog(context, "自选股已存在！"); 
				  }else if (ret == -2){
					  MessageHelper.showDialog(context, "自选股超过最大限制！");
				  }	
				  
				  // Whatever the result, the search text is cleared and the popup closed.
				  searchEdit.setText("");
				  popup.dismiss();
			  }
			});
		    
		    Button btnCancel = (Button)view.findViewById(R.id.cancel_btn);
		    btnCancel.setOnClickListener(new OnClickListener(){  
		        @Override  
		        public void onClick(View v) {  
		            popup.dismiss();  
		        }  
		    }); 
			
			popup.showAtLocation(pviewAnchor, Gravity.BOTTOM, 0, 0); 
		}
	}


	@Override
	protected void onResume(){
		super.onResume();
		
		// The handler is registered again on each resume so replies reach this screen after other
		// screens have taken it; the network page id is set to 11.
		app.setHandler(handler);
		app.mainNet.pageId = 11;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Uploads only if the list was marked changed.
		if(app.mSelfChanged){
			app.uploadMyStock();
		}
	}
	
	/**
	 * Shows progress and sends a stock update request for the app's stock list; the progress stays
	 * up until the handler's arg1 36 branch closes it.
	 */
	protected void refreshControls(){
		Logger.debugWithTag(TAG, "refreshCtrls--->mMyApp.mSelfChanged = " + app.mSelfChanged);
		showProgress();
		
		ArrayList<MailModels.ByteSlot> listStock = app.getMyStockList();
		int size = listStock.size();
		// Each request entry is a new ByteSlot that carries only the high and first fields of the
		// app's entry. An empty list sends an empty array with size 0.
		MailModels.ByteSlot[] stocks = new MailModels.ByteSlot[size];
		for (int i = 0; i < size; i++){
			stocks[i] = new MailModels.ByteSlot();
			stocks[i].high = listStock.get(i).high;
			stocks[i].first = listStock.get(i).first;
		}
		
		// The handler is set just before sending so the reply comes to this screen.
		app.setHandler(handler);
		NetRequests.sendStockUpdate(app.mainNet, stocks, size);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same bookkeeping as the back button, then passes the key on to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (app.mSelfChanged) app.uploadMyStock();
			app.backFromStockSetting = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
		
	/**
	 * Adapter over stockData for the reorderable list. Because stockData is passed to
	 * ArrayAdapter, its insert and remove edit stockData directly, and getView fills each row from
	 * the map's "code" and "name".
	 */
	class StockListAdapter extends ArrayAdapter{
		
		StockListAdapter(){
			super(StockSetting.this, R.layout.setstock_list_item, stockData);
		}
		
		public int getCount(){        
		     return stockData.size();
		}
		
		public Object getItem(int pos){
		     return getItemData(pos);
		}
		
		public Map<String,String> getItemData(int pos){
		    return stockData.get(pos);
		}
		
		/**
		 * Reuses a recycled row when one is given, or else inflates setstock_list_item. Each map
		 * must hold both keys, as the maps from buildStockData and the search popup do.
		 */
		public View getView(int pos, View view, ViewGroup parent){
			// Make sure we have a view to work with (may have been given null)
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.setstock_list_item, parent, false);
			}
						
			TextView codeTextView = (TextView) view.findViewById(R.id.code);
			codeTextView.setText(stockData.get(pos).get("code").toString());
			
			TextView nameTextView = (TextView) view.findViewById(R.id.name);
			nameTextView.setText(stockData.get(pos).get("name").toString());

		    return (view);
		}
	}
}
