/*
 * Shows a pageable list of orders that can be cancelled, and sends a cancel request for the row
 * the user taps. After inflation, the view loads the column config, builds the list and its
 * header, and attaches listeners. When scrolling stops, sendListRequest runs; its reply comes back
 * through handler to handleUpdateData, which stores the TradeResponse and has loadListData parse
 * each record into three index-aligned lists: detail maps, extend maps and display cells. Tapping
 * a row copies its two maps into orderDetailData and orderExtendData, which showCancelDialog and
 * sendCancelRequest read. A reply with arg1 28 then leads to pendingRemove, so the next list reply
 * drops that row before reloading.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeBuySell_CancelOrder extends SH_TradeBuySell_Base {

	/**
	 * Keys and field indexes for the extra per-row values that parseExtendRow reads; both arrays
	 * must keep the same length and order, and showCancelDialog and sendCancelRequest look the
	 * values up by these keys.
	 */
	private static final CharSequence[] extendColumnNames = {"市场代码", "买卖类别"};
	private static final int[] extendColumnIds = {7, 20};
	
	private CharSequence[] headTitles;
	private CharSequence[] columnNames;
	private int[] columnIds;
	/**
	 * Passed to the account store to pick the column config, so it decides which headers and
	 * fields the list shows.
	 */
	public int tradeType = 103;

	protected boolean isLoading = false;
	
	public HVListView listView;
	/**
	 * These three lists hold one entry per row at the same index, and onItemClick reads all three
	 * by the clicked position, so any insert or removal must touch all three.
	 */
	public ArrayList<TradeListItemView.CellList> listItems;
	public ArrayList<Map<String, String>> detailDataList; //Detail data
	public ArrayList<Map<String, String>> extendDataList; //Extend data
	Map<String, String> orderDetailData; //The order to be canceled
	Map<String, String> orderExtendData; //The order to be canceled;
	ColumnConfig columnConfig;
	TradeListItemView.CellList selectedItem;
	
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	/**
	 * Set when the user confirms the notice that the cancel was sent; the next list reply consumes
	 * it to remove the cancelled row from all three lists.
	 */
	boolean pendingRemove = false;
	
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int totalCount; //Total list count
	protected int loadedCount = 0; //Actual loaded count
	protected int pageSize = 50; //The currently requested list size
	/**
	 * Index in the full list where loadListData stores the first record of the next reply.
	 */
	protected int nextStartIndex = 0; //The start index of the next page
	protected int exchangeType; //1: buy; 2: sell
	
	protected TradeResponse response = new TradeResponse();

	public SH_TradeBuySell_CancelOrder(Context context) {
		super(context);
	}
	
	public SH_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Order matters: the config must be loaded before the header reads headTitles, and
	 * initListView must run before buildListHeader and initListeners, which both use listView.
	 */
	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("SH_TradeBuySell_CancelOrder", "onFinishInflate");
		super.onFinishInflate();
		loadColumnConfig();
		initListView();
		buildListHeader();
		initListeners();
	}
	
	/**
	 * Copies the config's headers, field keys and field indexes into this view and onto app;
	 * columnNames and columnIds must have equal length because parseDetailRow pairs them by index.
	 */
	public void loadColumnConfig(){
		columnConfig = app.accountStore.getColumnConfig(tradeType);
		headTitles = columnConfig.headers;
		columnNames = columnConfig.fieldKeys;
		columnIds = columnConfig.fieldIndexes;

		app.tradeColumnLabels = headTitles;
		app.tradeDetailLabels = columnNames;
		app.tradeDetailIds = columnIds;

	}

	/**
	 * Rebuilds the header as a 100-wide first cell plus a strip holding the remaining titles, each
	 * also 100 wide; for example, 6 titles give a strip width of (6 - 1) * 100 = 500, and the
	 * strip is stored as listView.headerView.
	 */
	protected void buildListHeader() {
		LinearLayout listHeader = (LinearLayout) findViewById(R.id.listHeader);
		listHeader.removeAllViews();
		LinearLayout headerContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout headerCell0 = (LinearLayout)headerContent.findViewById(R.id.item1);
		LinearLayout headerCellAll = (LinearLayout)headerContent.findViewById(R.id.head);
		headerContent.setVerticalGravity(Gravity.CENTER);
		headerCell0.setVerticalGravity(Gravity.CENTER);
		headerCellAll.setVerticalGravity(Gravity.CENTER);
		ViewGroup.LayoutParams lp = headerCell0.getLayoutParams();
		lp.width = 100;
		headerCell0.removeAllViews(); //Remove any views added by the xml inflation
		headerCell0.setLayoutParams(lp);
		headerCell0.setPadding(0, 0, 0, 0);
		lp = headerCellAll.getLayoutParams();
		lp.width = (headTitles.length - 1) * 100;
		headerCellAll.setLayoutParams(lp);
		if (headTitles != null) {
			//Add the first cell;
			TextView cell = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
			cell.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use font_small and shorter ones use font_xmid; the
			// dimension is cast to int before setTextSize.
			if (headTitles[0].length() >= 8) {
				cell.setTextSize((int)this.getResources().getDimension(R.dimen.font_small));
			} else {
				cell.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
			}
			cell.setText(headTitles[0]);
			headerCell0.addView(cell, params);
			
			//Add the rest of cells
			for (int i = 1; i < headTitles.length; i++) {
				cell = new TextView(context);
				params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
				cell.setGravity(Gravity.CENTER);
				if (headTitles[i].length() >= 8) {
					cell.setTextSize((int)this.getResources().getDimension(R.dimen.font_small));
				} else {
					cell.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
				}
				cell.setText(headTitles[i]);
				
				headerCellAll.addView(cell, params);
			}
		} else {
			Logger.errorWithTag("SH_TradeBuySell_CancelOrder", "heads==null!");
		}
		listHeader.addView(headerContent);
		listView.headerView = headerCellAll; //Save the header
		// lp here holds the strip's params, so the list width leaves out the first 100-wide cell.
		listView.setWidth(lp.width); //Set the list width
	}
	
	
	/**
	 * The null check makes this run only once, so later calls keep the same adapter and lists; the
	 * adapter is given listItems and handler and is kept in callback, which the rest of the class
	 * uses for count and loading state.
	 */
	protected void initListView() {
		if (listView == null) {
			listView = (HVListView)findViewById(R.id.listview);
			listItems = new ArrayList<TradeListItemView.CellList>();
			detailDataList = new ArrayList<Map<String,String>>();
			extendDataList = new ArrayList<Map<String,String>>();
			callback = new TradeListAdapter(app, context, handler, listView, listItems, 32);
			listView.setAdapter(callback);
			callback.setLoading(false);
		}
	}

	protected void initListeners() {
		//Scroll listener
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops and busy is clear; if fewer rows are loaded than
				// totalCount, it requests 50 rows starting after the last visible row. For
				// example, firstVisible 40, visibleCount 10 and 50 loaded of 120 give
				// nextStartIndex 50.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!busy) {
						loadedCount = callback.getCount();
						if (loadedCount < totalCount) {
							if (nextStartIndex <= firstVisible) { //Needs to load the next page
								busy = true;
								callback.setLoading(true);
							}
							pageSize = 50;
							nextStartIndex = firstVisible + visibleCount;
							sendListRequest();
						}
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listView.scrollState == HVListView.SCROLLING) { //If it's in the scroll state,return 
					Logger.infoWithTag("SH_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
					return;
				}
				// For each row, loadListData adds to detailDataList and extendDataList before
				// listItems, so any position below listItems.size() is also valid in the other two
				// lists.
				if (position < listItems.size()) {
					selectedItem = listItems.get(position);
					
					orderDetailData = detailDataList.get(position);
					orderExtendData = extendDataList.get(position);
					if (orderDetailData != null && orderExtendData != null) {
						showCancelDialog();
					} else {
						Logger.errorWithTag("SH_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
		

	}

	/**
	 * Merges the current response into the lists at nextStartIndex: record i goes to index
	 * nextStartIndex + i, either replacing an entry or appending. Records past totalCount stop the
	 * loop; for example, nextStartIndex 100, totalCount 120 and 50 records store only i = 0 to 19.
	 * A totalCount of 0 clears all three lists first.
	 */
	protected void loadListData() {
		// app.tradeResultCode is used here as the total row count for the whole list.
		totalCount = app.tradeResultCode; //Set the total count
		if (totalCount == 0) { //Clear the curent list
			detailDataList.clear();
			extendDataList.clear();
			listItems.clear();
		}
		
		Logger.debugWithTag("SH_TradeBuySell_CancelOrder", "loadListData total = " + totalCount + " : RecNum = " + response.getRecordCount());
		response.getRecordCount();
		for (int i = 0; i < response.getRecordCount(); i++) {
			
			//Check if the total count is less than the actual received data
			if (nextStartIndex + i + 1 > totalCount) { 
				return;
			}
			//Parse detail data
			Map<String, String> m = parseDetailRow(i);
			if (m == null) {
				Logger.errorWithTag("SH_TradeBuySell_CancelOrder", "loadDetailInfo = null");
				return;
			}
			if (nextStartIndex + i < detailDataList.size()) {
				// Overwriting an existing index lets a reloaded page replace its rows instead of
				// adding copies.
				detailDataList.set(nextStartIndex + i, m); //Replace the original one
			} else {
				detailDataList.add(m);
			}
			
			//Parse extend data
			Map<String, String> extendMap = parseExtendRow(i);
			if (extendMap == null) {
				Logger.errorWithTag("SH_TradeBuySell_CancelOrder", "loadExtendInfo = null");
				return;
			}
			if (nextStartIndex + i < extendDataList.size()) {
				extendDataList.set(nextStartIndex + i, extendMap); //Replace the original one
			} else {
				extendDataList.add(extendMap);
			}
			
			//Create a new list item
			TradeListItemView.CellList itemContent = createListItem(m);
			if (nextStartIndex + i < listItems.size()) {
				listItems.set(nextStartIndex + i, itemContent);
			} else {
				listItems.add(itemContent);
			}
		}
		
		//Notify the update
		callback.notifyDataSetChanged();
	}
	
	/**
	 * Colours the whole row by exchangeType, which parseDetailRow has just set for this record: 2
	 * gives green, 1 gives red, and anything else black. Cells follow columnConfig.columnIds, each
	 * mapped through fieldNames to a key of m, and each is 100 wide; a missing key makes m.get
	 * return null, and that null is passed to addCell.
	 */
	protected TradeListItemView.CellList createListItem(Map<String, String> m) {
		TradeListItemView.CellList aRowArray = new TradeListItemView.CellList();
		
		int fontColor = Color.BLACK;
		if (exchangeType == 2) { //Sell
			fontColor = TradeColors.GREEN;
		} else if (exchangeType == 1) { //Buy
			fontColor = TradeColors.RED;
		}
		for (int i = 0; i < columnConfig.columnIds.size(); ++i) {
			aRowArray.addCell(m.get(columnConfig.fieldNames.get(columnConfig.columnIds.get(i))), 100, fontColor);
		}
		return aRowArray;
	}

	/**
	 * Moves the response cursor to row i and reads each configured field index into a map keyed by
	 * the matching column name. If getString throws NumberFormatException, the field is read again
	 * with getInt and stored as decimal text. Returns null when response is null or i is negative.
	 */
	protected Map<String, String> parseDetailRow(int i) {//parse deatail data
		if (response != null && i >= 0) {
			response.moveToRow(i);
			Map<String, String> m = new HashMap<String, String>();
			for (int j = 0; j < columnNames.length; j++) {
				String column = columnNames[j].toString();
				String value = new String();
				try{
					value = response.getString(columnIds[j]);
				} catch (NumberFormatException nfe) {
			    	nfe.printStackTrace();
				    value = String.valueOf(response.getInt(columnIds[j]));
				}
				m.put(column, value);
			}
			// Field 20 of this row is kept in exchangeType for the createListItem call that
			// loadListData makes for the same record.
			exchangeType = response.getInt(20);
			return m;
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the same cursor pattern for the extend fields: ids 20 or 60 are read as int and turned
	 * into text, and others are read as strings, so 买卖类别 holds integer text that the cancel code
	 * later parses with Integer.valueOf.
	 */
	protected Map<String, String> parseExtendRow(int i) {
		if (response != null && i >= 0) {
			response.moveToRow(i);
			Map<String, String> m = new HashMap<String, String>();
			for (int j = 0; j < extendColumnNames.length; j++) {
				String column = extendColumnNames[j].toString();
				String value = new String();
				if (extendColumnIds[j] == 20 || extendColumnIds[j] == 60) {
					value = String.valueOf(response.getInt(extendColumnIds[j]));
				} else {
					value = response.getString(extendColumnIds[j]);
				}
				m.put(column, value);
			}
			return m;
		} else 
			return null;
	}
	
	/**
	 * Builds the confirmation text from the selected order's detail map, looking up each key
	 * through columnConfig.fieldNames at fixed field indexes; those indexes must exist in
	 * fieldNames and the map must hold their values, since toString is called on each result.
	 */
	protected void showCancelDialog() {
		String message = new String(); //Note here is a new string
		message += "资金账号：  " + app.session.fundAccount  + "\n";
		message += "股东账号：  " + orderDetailData.get(columnConfig.fieldNames.get(5)).toString() + "\n";
		message += "委托编号：  " + orderDetailData.get(columnConfig.fieldNames.get(10)).toString() + "\n";
		message += "委托状态：  " + orderDetailData.get(columnConfig.fieldNames.get(41)).toString() + "\n";
		message += "证券代码：  " + orderDetailData.get(columnConfig.fieldNames.get(8)).toString() + "\n";
		message += "证券名称：  " + orderDetailData.get(columnConfig.fieldNames.get(9)).toString() + "\n";
		
		String entrustType = "委托";
		// A 买卖类别 value of 1 labels price and quantity as 买入, 2 as 卖出, and any other value keeps
		// 委托.
		int orderType = Integer.valueOf(orderExtendData.get("买卖类别").toString());
		if (orderType == 1) {
			entrustType = "买入";
		} else if (orderType == 2) {
			entrustType = "卖出";
		}
		message += entrustType + "价格：  " + orderDetailData.get(columnConfig.fieldNames.get(39)).toString() + "\n";
		message += entrustType + "数量：  " + orderDetailData.get(columnConfig.fieldNames.get(38)).toString() + " 股" + "\n";
		
		message += "\n您确认要撤单吗？";
		
		// Built on app.currentActivity, not this view's context, so the dialog attaches to whatever
		// activity is current.
		lockDialog = new AlertDialog.Builder(app.currentActivity)
		.setTitle("撤单确认")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//异步发送撤单请求
				sendCancelRequest();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		lockDialog.show();
	}
	
	/**
	 * When app.skipNextRequest is set, this call only clears the flag and sends nothing, so busy
	 * and the loading state stay as they were. Otherwise it marks busy, shows loading, points
	 * tradeNet at this view's handler and asks for pageSize rows from nextStartIndex.
	 */
	public void sendListRequest() {
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
		} else {
			Logger.debugWithTag("SH_TradeBuySell_CancelOrder", "SendRequest");
			busy = true;
			callback.setLoading(true);
			app.tradeNet.setHandler(handler);
			app.tradeNet.sendAccountCheck(nextStartIndex, pageSize);
		}
	}
	
	/**
	 * Reads the order fields from the maps set by the last row tap and converts 买卖类别, 市场代码 and the
	 * volume to int; a non-numeric value throws NumberFormatException before progress is shown or
	 * anything is sent. The request goes through tradeNet.transferFunds with an empty bank number
	 * and a final 0.
	 */
	protected void sendCancelRequest() {
		Logger.debugWithTag("SH_TradeBuySell_CancelOrder", "sendCancelRequest");
		String stockCode = orderDetailData.get(columnConfig.fieldNames.get(8)).toString();
        String ShareHolderAccount = orderDetailData.get(columnConfig.fieldNames.get(5)).toString();
        String bankNo = new String();
        String OrderID = orderDetailData.get(columnConfig.fieldNames.get(10)).toString();
        int ExchangeType = Integer.valueOf(orderExtendData.get("买卖类别").toString());
        String OrderPrice = orderDetailData.get(columnConfig.fieldNames.get(39)).toString();
        int OrderVolInt = Integer.parseInt(orderDetailData.get(columnConfig.fieldNames.get(38)).toString());
        int MarketNo = Integer.valueOf(orderExtendData.get("市场代码").toString());
        
        showProgress();
        app.tradeNet.setHandler(handler);
        app.tradeNet.transferFunds(ShareHolderAccount, OrderID, bankNo, stockCode, MarketNo, 
        		ExchangeType, OrderVolInt, OrderPrice, 0);
	}
	
	
	/**
	 * msg.arg1 is the row index into detailDataList; the row and the column names are placed on
	 * app before TradeDetailActivity is started from app.mainActivity with the title 委托详细.
	 */
	protected void openDetailActivity(Message msg) {
		app.detailRow = detailDataList.get(msg.arg1);
		app.detailKeys = columnNames;
		
		Intent intent = new Intent(app.currentActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		intent.putExtras(bundle);
		app.mainActivity.startActivity(intent);
	}

	/**
	 * arg1 7 is a list reply: it clears busy, removes the cancelled row if pendingRemove is set,
	 * then loads the new response. Removal uses remove(Object), which for the map lists drops the
	 * first map equal by content, and it happens before loadListData overwrites indexes from
	 * nextStartIndex.
	 */
	protected void handleUpdateData(Message msg) {
		if (msg.arg1 == 7) {
			if (busy) {
				busy = false;
				callback.setLoading(false);
			}
			if (pendingRemove) {
				pendingRemove = false;
				detailDataList.remove(orderDetailData);
				extendDataList.remove(orderExtendData);
				listItems.remove(selectedItem);
			}
			
			response = (TradeResponse)msg.obj;
			loadListData();
			//Tell adapter the list is updated
			callback.notifyDataSetChanged();
		} else if (msg.arg1 == 28) {
			// arg1 28 follows a cancel request: progress is hidden and a notice is shown, whose OK
			// button triggers the list refresh.
			Logger.debugWithTag("SH_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			disconnectDialog = new AlertDialog.Builder(app.currentActivity)
			.setTitle("提示")
			.setMessage("撤单请求已发送！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pendingRemove = true;
					// Clearing the flag makes the following sendListRequest actually send instead
					// of only resetting the flag.
					app.skipNextRequest = false;
					sendListRequest();
				}
			}).create();
			disconnectDialog.show();
		}
	}
	
	
	@Override
	protected void handleError(Message msg) {
		super.handleError(msg);
	}
	
	/**
	 * Empties all three parallel lists together so their indexes stay aligned, then refreshes the
	 * adapter; totalCount and nextStartIndex keep their values.
	 */
	public void clearList() {
		listItems.clear();
		detailDataList.clear();
		extendDataList.clear();
		callback.notifyDataSetChanged();
	}
	
	/**
	 * Routes each message by its what code to the matching handler method; unknown codes fall
	 * through, and every message is then also passed to Handler.handleMessage.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage( Message msg ) {
			switch( msg.what )
			{
				case 200:
					handleUpdateData(msg);
					break;
				case 210:
					openDetailActivity(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 201:
					handleError(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				default:
					break;
			}			
			super.handleMessage(msg);
		}
	};
	
}
