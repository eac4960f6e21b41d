/*
 * Shows a paged list of stock holdings inside a trade tab. On construction it inflates its layout,
 * loads the column configuration for function 107, builds the header and list, and sends the first
 * holdings query. Trade replies arrive on handler, and loadListData turns each response row into a
 * mainRows map, an extraRows map and a listItems cell row at the same position, then asks for
 * quotes on those codes. Quote replies arrive on hqHandler, and updateStockData rewrites fields of
 * the matching mainRows maps from quote prices and rebuilds their cell rows. When scrolling stops
 * with rows still unloaded, the next page is requested from the first visible row, and tapping a
 * row switches the host's sub tabs according to the row's market code.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.connection.FundAccount.OrderItem;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * The three row lists share one position space that starts at row 0 of the whole result. Several
 * results are also written onto shared fields of app, so other readers of those fields see
 * whatever this view loaded last.
 */
public class Layout_Trade_Keep_Stock_HK extends LinearLayout {
	
	public static final String TAG = Layout_Trade_Keep_Stock_HK.class.getSimpleName();	 //打印tag

	/**
	 * Taken from app.tradeNet in the constructor. SendRequest points it at this view's handler
	 * before each query so that the replies reach onTradeData.
	 */
	private TradeRequester tradeRequest;//交易请求

	/**
	 * 该layout的父view
	 */
	private Layout_Trade_Keep parentView;
	
	public void setParentView(Layout_Trade_Keep parentView) {
		this.parentView = parentView;
	}

	/** 响应查询返回字段标签列表 */
	protected CharSequence[] columnNames;
	/** 响应查询返回字段类型ID列表 */
	protected int[] columnTypes;
	/** 表头标题列表 */
	protected CharSequence[] headers;
	/**
	 * Besides headers and keys, it supplies columnIds and fieldNames to buildListItem, the
	 * fieldNames indexes read in updateStockData, and the menu indexes and realtimePrice flag used
	 * below.
	 */
	ColumnConfig columnConfig;
	protected Context context;
	protected View contentView;
	/**
	 * 功能号
	 */
	protected int functionId = 0;
	protected QLMobile app;//数据中心对象

	//=====================================数据字段=======================================
	public ArrayList<Map<String, String>> mainRows;  //点击列表的某一个item通过该数据结构来获取数据（所有list的数据）
	/**
	 * Holds the same positions as mainRows, keyed by extraKeys. The item click reads 交易市场 from
	 * here.
	 */
	protected ArrayList<Map<String, String>> extraRows;	//对extraKeys和extraFieldIds的功能封装

	//=====================================列表数据=======================================
	protected ArrayList<TradeListItemView.CellList> listItems;//列表中每一行的数据
	
	protected TradeTabHost_Base tabHostActivity;//持仓或 资金流水 界面
	
	protected Intent detailIntent = null;//当点击持仓明细或资金流水的某一项时开启的ACT
	protected int visibleCount = 0;//可见行数
	/**
	 * Updated on every onScroll. When scrolling goes idle, it becomes the next startPos.
	 */
	protected int firstVisible = 0;//第一个可见行的位置
	protected int mCount = 0;//列表中行数总数
	/**
	 * The number of rows asked for in each holdings query. It is set back to 50 before each query
	 * that scrolling triggers.
	 */
	protected int pageSize = 50;//每次刷新数据的大小
	/**
	 * The absolute row where the current page starts. loadListData writes response row i at
	 * startPos + i, and updateStockData reads mainRows from the same offset, so it must still
	 * match the page that was last loaded.
	 */
	protected int startPos = 0;//被查询数据开始的位置 默认是0
	/**
	 * Copied from app.tradeResultCode in loadListData. Response rows at or past this count are
	 * dropped, and scrolling stops requesting once the adapter holds this many rows.
	 */
	protected int totalNum;//请求响应的数据总数
	
	/**
	 * Replaced by each trade reply in onTradeData. buildMainRow and buildExtraRow move its row
	 * cursor, so they always read the reply that came last.
	 */
	protected TradeResponse response = new TradeResponse();	//请求响应的数据
	
	/**
	 * Raised when a query is sent. It is cleared by onTradeData or by setLoading(false) after an
	 * error, timeout, lock or disconnect. While it is true, scrolling sends no query.
	 */
	protected boolean loading;
	protected HVListView listView; //列表View控件
	protected TradeListAdapter adapter;

	protected AbsListView.OnScrollListener scrollListener; //滚动监听
	protected AdapterView.OnItemClickListener itemClickListener;//列表点击监听

	/**
	 * Bound to the Looper of the thread that constructs this view. It is passed to tradeRequest
	 * and to the adapter; msg.what selects the callback, and unknown codes are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200://交易数据返回
				onTradeData(msg);
				break;
				
			case 201://错误回执
				onRetError(msg);
				break;
				
			case 202://锁定
				onLock(msg);
				break;
				
			case 203://交易请求超时
				onTimeout(msg);
				break;
				
			case 204://已经断开连接
				onDisconnect(msg);
				break;
				
			case 210://打开单条详细信息
				openDetail(msg);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 行情数据返回的handler
	 */
	protected Handler hqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 is the reply to the quote query sent at the end of loadListData. Nothing is
			// updated while app.stockList is empty.
			case 100:
				Logger.info("------mHqHandler[" + msg.arg2 + "," + msg.arg1
						+ "]---------");
				if (app.stockList.size() >= 1) {
					updateStockData();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each label pairs by index with extraFieldIds, so the two arrays must keep the same length
	 * and order.
	 */
	private static final CharSequence[] extraKeys = { "买卖类别",
			"交易盘别", "交易市场" };

	/**
	 * The response field ids behind extraKeys. buildExtraRow reads ids 20 and 60 as integers and
	 * the remaining id as a string.
	 */
	private static final int[] extraFieldIds = { 20, 60, 7 };

	/**
	 * The application object must be a QLMobile and app.tradeNet a TradeRequester, or the casts
	 * throw ClassCastException. The first query is sent before the constructor returns.
	 */
	public Layout_Trade_Keep_Stock_HK(Context context, TradeTabHost_Base tabHostActivity) {
		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tabHostActivity = tabHostActivity;
		this.tradeRequest = (TradeRequester) app.tradeNet;
		initView();
	}

	/**
	 * Order matters here. loadColumnConfig needs functionId, initHeader and initListeners need the
	 * listView set by initListView, and SendRequest needs the adapter and row lists created there.
	 */
	private void initView() {
		Logger.infoWithTag(TAG, "initView");

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// This guard stops a repeated call from inflating the layout and adding a second copy.
		if(contentView == null){			
			contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep_stock, null);
			this.addView(contentView);
			// addView has just given the child default params, so getLayoutParams is not null
			// here. Only the width and height are changed.
			android.view.ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(params);
		}
		
		functionId = 107;//持仓
		
		Logger.debugWithTag(TAG, "initView--->function_id = " + functionId);

		loadColumnConfig();

		initListView();

		initHeader();

		initListeners();

		SendRequest(1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Load column config information. header titles, columns titles, column
	 * types, column key map, column flags
	 */
	public void loadColumnConfig() {
		columnConfig = app.accountStore.getColumnConfig(functionId);

		headers = columnConfig.headers;
		columnNames = columnConfig.fieldKeys;
		columnTypes = columnConfig.fieldIndexes;

		// Also stores the headers, keys, ids and field-name map on app, replacing whatever values
		// were there before.
		app.tradeColumnLabels = headers;
		app.tradeDetailLabels = columnNames;
		app.tradeDetailIds = columnTypes;
		app.columnKeyMap = columnConfig.fieldNames;

	}

	/**
	 * 将headers中的列内容逐个输出到Header的LinearLayout中
	 */
	protected void initHeader() {
		// The header container is cleared first, so calling this again rebuilds the header instead
		// of stacking a second row.
		LinearLayout header = (LinearLayout) findViewById(R.id.listHeader);
		//清空所有listview的头部元素
		header.removeAllViews();
		
		LinearLayout hl = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout linearLayoutLeft = (LinearLayout) hl.findViewById(R.id.item1);
		LinearLayout linearLayoutRight = (LinearLayout) hl.findViewById(R.id.head);

		hl.setVerticalGravity(Gravity.CENTER);
		linearLayoutLeft.setVerticalGravity(Gravity.CENTER);
		linearLayoutRight.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams lpItem1 = linearLayoutLeft.getLayoutParams();
		lpItem1.width = 100;
		linearLayoutLeft.removeAllViews();
		linearLayoutLeft.setLayoutParams(lpItem1);
		linearLayoutLeft.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams lpHead = linearLayoutRight.getLayoutParams();
		// The first header sits alone in a fixed left column 100 wide, and the rest share the
		// right part at 100 each. For example, 6 headers give a right width of (6 - 1) * 100 =
		// 500.
		lpHead.width = (headers.length - 1) * 100;

		linearLayoutRight.setLayoutParams(lpHead);

		// 左边第一个view
		if (headers != null) {
			TextView tvTmp = new TextView(context);
			LinearLayout.LayoutParams lpTmp = new LinearLayout.LayoutParams(
					100,
					LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			tvTmp.setGravity(Gravity.CENTER);
			
			// A header of eight or more characters uses the smaller font so that it fits the
			// 100-wide cell.
			if (headers[0].length() >= 8) {
				tvTmp.setTextSize((int) (getResources().getDimension(R.dimen.font_small)));
			} else {
				tvTmp.setTextSize((int) (getResources().getDimension(R.dimen.font_xmid)));
			}

			tvTmp.setText(headers[0]);
			linearLayoutLeft.addView(tvTmp, lpTmp);

			for (int i = 1; i < headers.length; i++) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
						100,
						LinearLayout.LayoutParams.WRAP_CONTENT, 17);

				textView.setGravity(Gravity.CENTER);
				if (headers[i].length() >= 8) {
					textView.setTextSize((int) (getResources().getDimension(R.dimen.font_small)));
				} else {
					textView.setTextSize((int) (getResources().getDimension(R.dimen.font_xmid)));
				}

				textView.setText(headers[i]);
				linearLayoutRight.addView(textView, textLayout);
			}
		} else {
			Logger.errorWithTag(TAG, "heads==null!");
		}


		header.addView(hl);

		// Gives the HVListView the right-hand header container and that same computed width.
		listView.headerView = linearLayoutRight;
		listView.setWidth(lpHead.width);
	}

	/**
	 * After the first call, listView is set, so the lists and adapter are created only once.
	 */
	protected void initListView() {
		if (listView == null) {
			listView = (HVListView) contentView.findViewById(R.id.listview);
			listItems = new ArrayList<TradeListItemView.CellList>();
			mainRows = new ArrayList<Map<String, String>>();
			extraRows = new ArrayList<Map<String, String>>();
			adapter = new TradeListAdapter(app, context, handler, listView, listItems,
					32);
			listView.setAdapter(adapter);
		}
	}

	protected void initListeners() {
		scrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !loading) {
					mCount = adapter.getCount();

					Logger.debugWithTag(TAG, "ScrollChanged mCount = " + mCount
							+ " : mTotalNum = " + totalNum);

					// Example: 50 rows loaded, totalNum 120 and first visible row 45. Since
					// startPos 0 <= 45, loading is set; then startPos becomes 45 and 50 rows are
					// requested from row 45.
					if (mCount < totalNum) {//还有未加载的数据
						if (startPos <= firstVisible) {
							loading = true;
							adapter.setLoading(true);
						}
						pageSize = 50;
						startPos = firstVisible;
						SendRequest(0);
					}
				}

			}
		};
		listView.setOnScrollListener(scrollListener);

		// 点击每一项的listener 跳到某一个页面
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				Map<String, String> data = null;
				
				int mkt;
				String str;
				// Taps made while the list is scrolling are ignored, and so are taps past the rows
				// already loaded.
				if(listView.scrollState==HVListView.SCROLLING)
				{
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (position >= listItems.size()) return;

				// Only the holdings function reacts to a tap. The market code in the row's
				// extraRows map selects which pair of menu indexes is used, and a code not listed
				// below does nothing.
				if (functionId==107) {
					data = extraRows.get(position);
					
					if(data==null){
						Logger.errorWithTag(TAG, "onItemClick--->data==null");
						return;
					}
					
					str = data.get("交易市场");
					if(str==null){
						Logger.errorWithTag(TAG, "onItemClick--->str==null");
						return;
					}
					// parseInt throws NumberFormatException if the market field is not a number.
					mkt = Integer.parseInt(str);						
					
					Logger.debugWithTag(TAG, "onItemClick--->market = "+mkt);
					if ( mkt == 9) {//港股 
						Logger.infoWithTag(TAG, "----------点击了 持仓  <港股> 子项-------------"+"1级菜单："+columnConfig.menuIndexes.hkMenu1Index+",2级菜单："+columnConfig.menuIndexes.hkMenu2Index);
						// In each market group, both menu indexes must be non-negative. The host
						// then gets jumpFromKeep, the row's two maps and the two sub-title
						// selections, in that order.
						if (columnConfig.menuIndexes.hkMenu1Index >= 0
								&& columnConfig.menuIndexes.hkMenu2Index >= 0) {
							tabHostActivity.jumpFromKeep = true;
							
							tabHostActivity.paramMap = mainRows.get(position);
							tabHostActivity.resultMap = extraRows.get(position);							
							tabHostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.hkMenu1Index);
							tabHostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.hkMenu2Index);
						} else{
							Logger.errorWithTag(TAG, "onItemClick--->change_index<0!");
						}
						
					} else if (mkt == 32 || mkt == 33 || mkt == 34 || mkt == 35) {//其他市场
						if (columnConfig.menuIndexes.otherMenu1Index >= 0
								&& columnConfig.menuIndexes.otherMenu2Index >= 0) {
							tabHostActivity.jumpFromKeep = true;
							
							tabHostActivity.paramMap = mainRows.get(position);
							tabHostActivity.resultMap = extraRows.get(position);							
							tabHostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.otherMenu1Index);
							tabHostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.otherMenu2Index);
						} else{
							Logger.errorWithTag(TAG, "onItemClick--->change_index<0!");
						}
						
					} else if (mkt == 12) {//沪股通
						Logger.infoWithTag(TAG, "----------点击了 持仓  <沪股通> 子项-------------");
						if (columnConfig.menuIndexes.shMenu1Index >= 0
								&& columnConfig.menuIndexes.shMenu2Index >= 0) {
							tabHostActivity.jumpFromKeep = true;
							
							tabHostActivity.paramMap = mainRows.get(position);
							tabHostActivity.resultMap = extraRows.get(position);							
							tabHostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.shMenu1Index);
							tabHostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.shMenu2Index);
						} else{
							Logger.errorWithTag(TAG, "onItemClick--->change_index<0!");
						}
						
					} else if (mkt == 128) {//深股通
						Logger.infoWithTag(TAG, "----------点击了 持仓  <深股通> 子项-------------");
						if (columnConfig.menuIndexes.szMenu1Index >= 0
								&& columnConfig.menuIndexes.szMenu2Index >= 0) {
							tabHostActivity.jumpFromKeep = true;
							
							tabHostActivity.paramMap = mainRows.get(position);
							tabHostActivity.resultMap = extraRows.get(position);							
							tabHostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.szMenu1Index);
							tabHostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.szMenu2Index);
						} else{
							Logger.errorWithTag(TAG, "onItemClick--->change_index<0!");
						}
						
					} else if (mkt == 4 || mkt == 3) {//B股
						Logger.infoWithTag(TAG, "----------点击了 持仓  <B股> 子项-------------");
						if (columnConfig.menuIndexes.bMenu1Index >= 0
								&& columnConfig.menuIndexes.bMenu2Index >= 0) {
							tabHostActivity.jumpFromKeep = true;
							
							tabHostActivity.paramMap = mainRows.get(position);
							tabHostActivity.resultMap = extraRows.get(position);							
							tabHostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.bMenu1Index);
							tabHostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.bMenu2Index);
						} else{
							Logger.errorWithTag(TAG, "onItemClick--->change_index<0!");
						}
					} 
					
				}

			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	// mapping data to a list
	protected void loadListData() {
		// The total row count comes from app.tradeResultCode, not from the response record count.
		totalNum = app.tradeResultCode;// 请求到的数据总条数
		Logger.debugWithTag(TAG, "mTotalNum = " + totalNum);
		// The lists are emptied only when the server reports zero rows and the adapter already
		// shows none.
		if ((totalNum == 0) && adapter.isEmpty()) {
			mainRows.clear();
			extraRows.clear();
			listItems.clear();
		}
		

		int sz = response.getRecordCount();
		Logger.debugWithTag(TAG, "loadListData total = " + totalNum
				+ " : mStartPos = " + startPos + " : RecNum = " + sz);
		// Holds one quote slot per response row. Slots after an early stop stay null and fall
		// outside the count that is sent.
		MailModels.ByteSlot[] ls = new MailModels.ByteSlot[sz];

		for (int i = 0; i < sz; ++i) {
			// Each response row i is written at startPos + i in mainRows, extraRows and listItems,
			// so a later page overwrites or extends the earlier one in place. The loop stops at
			// the first row past totalNum, the first row with no matching entry in
			// fundAccount.stocks, or the first null map. Rows already added stay; after the first
			// two stops the adapter is refreshed and the quote query names the rows filled so
			// far, while a null map skips both.
			if (startPos + i + 1 > totalNum) {
				// Example: startPos 50, totalNum 60 and 50 rows returned. At i = 10, 50 + 10 + 1 =
				// 61 > 60, so only 10 rows are kept.
				sz = i;
				break;
			}
			

			// Row i is paired with stockInfo entry i, not startPos + i, so that list is read with
			// page-relative indexes.
			if (i >= app.session.stockInfo.size()) {
				Logger.errorWithTag(TAG,
						"loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				sz = i;
				break;
			}
			
			//loadDetailInfo
			Map<String, String> map = buildMainRow(i);

			if (map == null) {
				Logger.errorWithTag(TAG, "loadDetailInfo = null");
				return;
			}

			if (startPos + i < mainRows.size()) {
				mainRows.set(startPos + i, map);
			} else {
				mainRows.add(map);
			}

			Map<String, String> extraMap = buildExtraRow(i);

			if (extraMap == null) {
				Logger.errorWithTag(TAG, "loadExtendInfo = null");
				return;
			}

			if (startPos + i < extraRows.size()) {
				extraRows.set(startPos + i, extraMap);
			} else {
				extraRows.add(extraMap);
			}

			// The holdings entry supplies the latest and cost prices that decide the row colour in
			// buildListItem.
			OrderItem ai = app.session.stockInfo.get(i);
			
			TradeListItemView.CellList d = buildListItem(map, ai);
			
			if (startPos + i < listItems.size()) {
				listItems.set(startPos + i, d);
			} else {
				listItems.add(d);
			}
			ls[i] = new MailModels.ByteSlot();
			Map<String,String >tmap = buildMainRow(i);
			String code = tmap.get("证券代码");
			// 6开头的六位代码取市场1，其余取市场3
			if(!TextUtils.isEmpty(code) && code.startsWith("6") && code.length() == 6 ){
				ls[i].high = 1;
			}
			else{
				ls[i].high = 3;
			}
			ls[i].first = map.get("证券代码");
		}
		

		// The rows first show the trade values. The quote reply later updates them through
		// hqHandler.
		adapter.notifyDataSetChanged();

		// hqHandler is registered before the query goes out, so the quote reply has a handler to
		// go to.
		app.setHandler(hqHandler);
		// The quote query is sent with sz slots, the rows that filled their slot.
		NetRequests.sendStockQuery(app.mainNet, ls, sz);

	}

	/**
	 * 将一行持仓数据与对应的持仓条目组合,生成listView上的一行
	 * @param data1 该行的主要数据
	 * @param ai 对应的持仓条目
	 * @return 交易list中一条完整的数据
	 */
	protected TradeListItemView.CellList buildListItem(Map<String, String> data1,
			OrderItem ai) {
		TradeListItemView.CellList d = new TradeListItemView.CellList();
		
		// Example: a latest price of 9.5 against a cost of 10.0 gives green, 10.5 gives red, and
		// equal values leave the row black.
		float zxj = ValueUtils.parseFloatOrZero(ai.latestPrice);
		float cbj = ValueUtils.parseFloatOrZero(ai.costPrice);
		Logger.debugWithTag(TAG, "getListData--->cbj = " + cbj + ", zxj = " + zxj);
		
		int color = Color.BLACK;//默认是黑色
		if (zxj < cbj) {//若最新的小于成本价显示绿色
			color = TradeColors.GREEN;
		} else if (zxj > cbj) {
			color = TradeColors.RED;
		}
		int i;
		// Adds one cell per configured column, each 100 wide, looked up through columnIds and then
		// fieldNames. A label missing from the row map gives a null cell value.
		for (i = 0; i < columnConfig.columnIds.size(); i++) {
			d.addCell(data1.get(columnConfig.fieldNames.get(columnConfig.columnIds.get(i))),
					100, color);
		}
		return d;
	}
	
	/**
	 * 通过持仓或交易信息的数据，映射到对应的map上
	 * 根据columnNames和columnTypes的长度组合，作为单行的index，
	 * @param i 行号
	 * @return 该行的数据, 无响应数据或行号小于0时为null
	 */
	private Map<String, String> buildMainRow(int i) {
		Map<String, String> data = null;
		if (response != null && i >= 0) {
			// This moves the shared response cursor, so the getters below read row i.
			response.moveToRow(i);
			data = new HashMap<String, String>();
			for (int j = 0; j < columnNames.length; j++) {
				String title = columnNames[j].toString();
				
				String value = new String();
				// Field types 21 and 22 are read as integers. If getInt throws
				// NumberFormatException, the raw string is used instead.
				if (columnTypes[j] == 21 || columnTypes[j] == 22) {
					try {
						value = String.valueOf(response.getInt(columnTypes[j]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						value = response.getString(columnTypes[j]);
					}
				} else {
					value = response.getString(columnTypes[j]);
				}
				data.put(title, value);
			}
		}
		
		return data;
	}
	
	/**
	 * Builds a row's extraRows map from extraKeys and extraFieldIds at response row i. An
	 * exception from getInt goes up to the caller, and the result is null for a null response or a
	 * negative row.
	 */
	protected Map<String, String> buildExtraRow(int i) {
		Map<String, String> data = null;
		if (response != null && i >= 0) {
			response.moveToRow(i);
			data = new HashMap<String, String>();
			for (int j = 0; j < extraKeys.length; j++) {
				
				String title = extraKeys[j].toString();
				String value = new String();
				if (extraFieldIds[j] == 20 || extraFieldIds[j] == 60) {
					value =  String.valueOf(response.getInt(extraFieldIds[j]));
				} else {
					value = response.getString(extraFieldIds[j]);
				}
				data.put(title, value);
				
			}
		}
		
		return data;
	}

	/**
	 * A non-zero argument starts over at row 0 and clears mainRows and listItems. An argument of 0
	 * continues from the current startPos and pageSize.
	 */
	public void SendRequest(int i) {
		if (app.tradeLoggedIn == false){
			return;
		}
		

		// skipNextRequest works once: it cancels exactly one call and is then cleared.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag(TAG, "SendRequest--->i = " +i+", mHostActivity.mActivtyStyle = "+tabHostActivity.tabType);		

		if (i != 0) {
			mainRows.clear();
			listItems.clear();
			startPos = 0;
		}

		// loading is raised before the query is sent, so the scroll listener does not send another
		// one meanwhile.
		loading = true;
		adapter.setLoading(true);
		tradeRequest.setHandler(handler);//设置交易的handler
		// tabType 1 sends a fund query instead. onTradeData only shows replies when tabType is 0.
		if (tabHostActivity.tabType == 1) {
			TradeRequests.queryFundKeep(tradeRequest, app.session, "", "", "", 0);
		} else {
			tradeRequest.queryStockHoldings(startPos, pageSize);
		}
	}
	
	/**
	 * 用行情数据刷新持仓列表，由hqHandler回调
	 */
	protected void updateStockData() {
		MarketData ri;
		Map<String, String> map;
		int len, index;
		long price;
		double p1, vol, marketValue;
		String s1, s2, code;
		OrderItem ai;
		DecimalFormat df;
		// Totals are zeroed first, so each quote update sums the market values from scratch.
		app.session.resetTotals();
		
		marketValue = 0.0;
		len = app.stockList.size();
		for (index = 0; index < len; ++index) {
			
			ri = app.stockList.get(index);
			// This pairs app.stockList and fundAccount.stocks by the same index, and mainRows at
			// startPos plus that index, so the lists must be in the same order. A record whose
			// marketCode differs from the row's 证券代码 is skipped, and its row is not rebuilt.
			if (startPos + index >= mainRows.size() || startPos + index >= listItems.size())
				break;
			map = mainRows.get(startPos + index);
			code = map.get("证券代码");
			if (code.compareTo(ri.marketCode) != 0)
				continue;

			ai = app.session.stockInfo.get(index);

			// An empty fieldNames.get(9) entry is filled with the quote's marketLabel.
			s1 = map.get(columnConfig.fieldNames.get(9));

			if (s1 == null || s1.length() <= 0) {
				map.put(columnConfig.fieldNames.get(9), ri.marketLabel);
			}

			// The rest of this branch runs only when fieldNames.get(22) holds a value, which is
			// used as vol. Double.parseDouble throws if that value is not a number.
			s1 = map.get(columnConfig.fieldNames.get(22));
			if (s1 != null && s1.length() > 0) {
				vol = Double.parseDouble(s1);
				
				df = new DecimalFormat("#.0");	
				s2 = columnConfig.fieldNames.get(26);
				Logger.info("查询到的浮动盈亏 计算前--->" + map.get(columnConfig.fieldNames.get(26)));
				// The value at fieldNames.get(26) is recomputed only when it is empty or exactly
				// "0.0". Quote prices are scaled by 10000: closePrice 125000, vol 200 and field 34
				// at 10.0 give 12.5 × 200 − 10.0 × 200 = 500.0. A zero closePrice falls back to
				// openPrice.
				if (TextUtils.isEmpty(map.get(columnConfig.fieldNames.get(26))) || "0.0".equals(map.get(columnConfig.fieldNames.get(26)))) {
					s1 = map.get(columnConfig.fieldNames.get(34));
				
					if (s1 != null && s1.length() > 0) {
						p1 = Double.parseDouble(s1);
						if (ri.closePrice != 0)
							map.put(s2, df.format(ri.closePrice / 10000.0 * vol - p1
									* vol));
						else
							map.put(s2, df.format(ri.openPrice / 10000.0 * vol - p1 * vol));
					} else {
						if (ri.closePrice != 0)
							map.put(s2, df.format(ri.closePrice / 10000.0 * vol));
						else
							map.put(s2, df.format(ri.openPrice / 10000.0 * vol));
					}	
					Logger.info("查询到的浮动盈亏 计算后--->" + map.get(columnConfig.fieldNames.get(26)));
				}
				// Rewritten on every pass through this branch as openPrice / 10000 × vol. For
				// example, 120000 with vol 200 gives 2400.0.
				map.put(columnConfig.fieldNames.get(41),
						df.format(ri.openPrice / 10000.0 * vol));
				
			}
			if (columnConfig.menuIndexes.realtimePrice) {
				// price starts as the quote's closePrice, or openPrice when that is zero, both
				// scaled by 10000. A trade-side value at fieldNames.get(80) overrides it, so
				// "12.34" gives 123400; an empty value is filled in from the quote instead.
				price = ri.closePrice;
				if (price == 0)
					price = ri.openPrice;
				s1 = map.get(columnConfig.fieldNames.get(80));
				if (s1 != null && s1.length() > 0) {					
					Logger.debugWithTag(TAG, "updateStockData--->" + code
							+ ri.marketLabel + ", price_now_from_trade =  " + s1);
					try {
						price = (long) (Double.parseDouble(s1) * 10000.0);
					} catch (Exception e) {
						Logger.errorWithTag(TAG, "updateStockData--->parseDouble error! "+s1);
					}
				} else {
					
					map.put(columnConfig.fieldNames.get(80),
							PriceFormatter.formatPrice((int) price, (int) price, ri.timeScale));
					Logger.debugWithTag(TAG, "updateStockData--->"
							+ code
							+ ri.marketLabel
							+ ", price_now_from_hq =  "
							+ PriceFormatter.formatPrice((int) price, (int) price,
									ri.timeScale));
				}
				// A trade-side value at fieldNames.get(81) is used directly as the market value.
				// Otherwise the value is computed from the holding and written back into the map.
				s1 = map.get(columnConfig.fieldNames.get(81));
				if (s1 != null && s1.length() > 0) {
					Logger.debugWithTag(TAG, "updateStockData--->"
							+ code + ri.marketLabel + ", price_sz_from_trade =  "
							+ s1);
					try {
						marketValue = Double.parseDouble(s1);
					} catch (Exception e) {
						Logger.errorWithTag(TAG, "updateStockData--->parseDouble error! "+s1);
					}					
				} else {
					// Market value is holdingShares × price / 10000, rounded to three decimals.
					// The division keeps the fraction before rounding: 150 shares at 123456
					// gives 18518400 / 10000 = 1851.84.
					marketValue = Math.round(ai.holdingShares * price / 10000.0 * 1000.0) / 1000.0;
					df = new DecimalFormat("#.0");
					map.put(columnConfig.fieldNames.get(81), df.format(marketValue));
					Logger.debugWithTag(TAG, "updateStockData--->"
							+ code + ri.marketLabel + ", price_sz_from_hq =  "
							+ marketValue);
				}
				// The market value is added to the total at the holding's slotIndex, and a slot
				// outside the totals array is left out.
				int sn = ai.slotIndex;
				if (sn >= 0 && sn < app.session.totals.length)
					app.session.totals[sn] += marketValue;
			}
			// Rebuilt so that the cell row shows the edited map with its colour recomputed.
			listItems.set(startPos + index, buildListItem(map, ai));
		}
		adapter.notifyDataSetChanged();
	}	

	/**
	 * 打开当前单条的持仓或资金流水的详细信息，点击单项后，跳到另一个界面的方法，回调mHandler
	 * @param msg
	 */
	protected void openDetail(Message msg) {
		Logger.warnWithTag(TAG, "pos: " + msg.arg1);
		// msg.arg1 is the row's position in mainRows. The row and columnNames are placed on app
		// before TradeDetailActivity is started from app.mainActivity.
		app.detailRow = mainRows.get(msg.arg1);
		app.detailKeys = columnNames;

		detailIntent = new Intent(app.mainActivity, TradeDetailActivity.class);
		//bundle
		Bundle args = new Bundle();
		args.putString("Title", "股票详细");
		detailIntent.putExtras(args);
		app.mainActivity.startActivity(detailIntent);
	}

	protected void onTradeData(Message msg) {
		// Only reply type 10 on tabType 0 is shown. The response object is replaced before
		// loadListData reads it.
		if (msg.arg1 == 10 && tabHostActivity.tabType == 0) {//显示数据
			if (loading) {
				loading = false;
			}

			if (adapter != null) {
				adapter.setLoading(false);
			}
			response = (TradeResponse) msg.obj;
			loadListData();
		}

	}

	/**
	 * 结束loading状态
	 * 
	 * @param lo false时结束loading转圈, true时不做处理
	 */
	protected void setLoading(boolean lo) {
		
		if (!lo) {
			if (loading) {
				loading = false;
			}

			if (adapter != null) {
				adapter.setLoading(false);
			}
		}

	}

	/**
	 * 错误回执的响应，调出对话框，显示错误数据
	 * @param msg
	 */
	public void onRetError(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_RET_ERROR");
		setLoading(false);
		// msg.obj must be a String. An empty message clears loading without showing a dialog.
		String message = (String) msg.obj;
		
		if (message.length() > 0) {
			DialogUtil.showAlert(context, "提示", message);
		}
		
	}

	/**
	 * 处理网络超时
	 * @param msg 自定义的消息
	 */
	public void onTimeout(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_TIMEOUT");

		setLoading(false);//结束加载状态
		
		// Pressing OK leaves trading through exitTrade. The builder's default cancelable dialog
		// can also be dismissed without exiting.
		new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	public void onLock(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_LOCK");
		
		setLoading(false);
		
		// As with the timeout, OK calls exitTrade, while dismissing the dialog another way leaves
		// trading open.
		new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}
	
	public void onDisconnect(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");
		
		setLoading(false);
		
		// This dialog is not cancelable, so pressing OK and leaving trading is the only way out.
		new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	/**
	 * Replaces the host used for tabType, for menu jumps and for the row maps set on a tap.
	 */
	public void setHostActivity(TradeTabHost_Base tabHostActivity) {
		this.tabHostActivity = tabHostActivity;
	}
}
