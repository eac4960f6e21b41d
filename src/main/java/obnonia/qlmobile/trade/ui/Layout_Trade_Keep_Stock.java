/*
 * Shows the account's holdings as a paged, two-axis scrolling list, either stock positions or fund
 * positions depending on the host tab's type. Construction loads a column configuration, builds
 * the header row and list, and wires scroll paging and row clicks. sendRequest issues a query
 * through the shared trade requester. Replies arrive on messageHandler and are turned into three
 * parallel per-row lists: detail maps, extend maps and cell lists. Those lists are all indexed by
 * absolute list position, so a page starting at startPos overwrites or appends from that position.
 * setParentView must be called before a matching query result arrives, because handleQueryResult
 * then refreshes the parent's fund view.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.connection.FundAccount.FundInfo;
import obnonia.qlmobile.trade.connection.FundAccount.OrderItem;
import obnonia.qlmobile.ui.DialogUtil;

public class Layout_Trade_Keep_Stock extends LinearLayout {
	
	protected Context context=null;
	protected View contentView;
	
	protected TradeTabHost_Base hostActivity;
	protected QLMobile app;
	ColumnConfig funcInfo ;
	
	protected CharSequence[] headers;
	protected CharSequence[] fieldKeys;
	protected int[] fieldIndexes;
	
	protected HVListView listView;
	/**
	 * Parallel to detailList and extendList: entry n of each describes list row n, and the adapter
	 * draws from this list.
	 */
	protected ArrayList<TradeListItemView.CellList> itemViews;
	public ArrayList<Map<String, String>> detailList;
	protected ArrayList<Map<String, String>> extendList;
	protected TradeListAdapter adapter;
	/**
	 * Column-configuration id picked in initView from the host's tab type; it also decides which
	 * ColumnConfig supplies headers, keys and menu targets.
	 */
	protected int functionId=0;
	
	
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	
	/**
	 * True from sendRequest until a result or failure message arrives; while set, idle scrolling
	 * does not page.
	 */
	protected boolean loading;
	/**
	 * Total rows reported by the server (read from app.tradeResultCode); rows at or beyond this
	 * count are never stored.
	 */
	protected int totalNum;
	protected Intent detailIntent = null;
	protected int visibleCount =0;
	protected int firstVisible =0;
	protected int currentCount = 0;
	/**
	 * Rows asked for per stock query; the scroll listener resets it to 50 before each page
	 * request.
	 */
	protected int pageSize = 50;
	/**
	 * Absolute list index of the first row in the current page; rows from tradeData are written at
	 * startPos + i.
	 */
	protected int startPos =0;
	protected TradeResponse tradeData=new TradeResponse();
	private TradeRequester requester;
	private Layout_Trade_Keep parentView;

	
	/**
	 * Keys of the extend map, paired by position with EXTRA_FIELD_INDEXES: title n reads response
	 * column n of that array.
	 */
	private static final CharSequence[] HEADER_TITLES = new CharSequence[] {
	    	"股东账号",
	    	"市场代码"
	    };
	 
	 private static final int[] EXTRA_FIELD_INDEXES=new int[]{
		 5,
		 7
	 };
	
    /**
     * The context must come from a QLMobile application, since its application context is cast to
     * QLMobile; the tab host must be given here because initView reads its tabType.
     */
    public Layout_Trade_Keep_Stock(Context context,TradeTabHost_Base tabHost) {
        super(context);
        app = (QLMobile)context.getApplicationContext();
	     this.context=context;
	     this.hostActivity=tabHost;
	     // Replies to this requester's queries come back on messageHandler, which sendRequest
	     // installs before every query.
	     requester=(TradeRequester)app.tradeNet;
		initView();
	}
	
	private void initView() {
	    
		Logger.infoWithTag("Layout_Trade_Keep_Stock", "initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		
		// Inflates only once, so a repeated initView call does not add a second content view.
		if(contentView==null){
			contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep_stock, null);
			addView(contentView);
			ViewGroup.LayoutParams lParam=contentView.getLayoutParams();
			lParam.width=LayoutParams.FILL_PARENT;
			lParam.height=LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lParam);
		}
		// tab type 1 shows funds
		if(hostActivity.tabType==2){
			// Tab type 2 uses configuration 2010 and any type other than 1 or 2 uses 100.
			functionId=2010;
		}else if(hostActivity.tabType==1){
			functionId=1008;
		}else {
			functionId=100;
		}
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "initView--->function_id = "+functionId);
	    // Order matters: initHeader reads headers set by loadFunctionInfo and writes
	    // listView.headerView, so it needs initListView first; setListeners also needs the list
	    // view.
	    loadFunctionInfo();
        initListView();
        initHeader();
 	    setListeners();
	}
	

	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Reads the column configuration for functionId and also publishes its labels, keys, indexes
	 * and field names on the application object for other screens.
	 */
	public void loadFunctionInfo() {
		funcInfo = app.accountStore.getColumnConfig(functionId);
					
		headers=funcInfo.headers;
		fieldKeys=funcInfo.fieldKeys;
		fieldIndexes=funcInfo.fieldIndexes;
		app.tradeColumnLabels=headers;
		app.tradeDetailLabels=fieldKeys;
		app.tradeDetailIds=fieldIndexes;
		app.columnKeyMap=funcInfo.fieldNames;
	}

    /**
     * Builds one header row: the first header goes into a fixed 100-wide column (item1) and the
     * rest into the horizontally scrolling part (head).
     */
    protected void initHeader() {
    	// 设置ListView的标题
    	
    	LinearLayout listheader = (LinearLayout) findViewById(R.id.listHeader);
    	listheader.removeAllViews();

    	LinearLayout l_item =  (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tradehv_list_item,null);
    	LinearLayout item1 = (LinearLayout)l_item.findViewById(R.id.item1);
    	LinearLayout head = (LinearLayout)l_item.findViewById(R.id.head);		
		l_item.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
   	
    	ViewGroup.LayoutParams params1 = item1.getLayoutParams();
		params1.width = 100;
		item1.removeAllViews();
    	item1.setLayoutParams(params1);		
		item1.setPadding(0,0,0,0); 
				
		params1 = head.getLayoutParams();
		// Each further column is 100 wide, so with 6 headers the scrolling part is (6-1)*100 =
		// 500.
		params1.width = (headers.length-1) * 100;
		head.setLayoutParams(params1);
		   			    	
    	if(headers  != null){
    		LinearLayout.LayoutParams t_params;
    		
    		TextView label = new TextView(context);
    		t_params = new LinearLayout.LayoutParams(100,
   					 LayoutParams.WRAP_CONTENT, 17);
   			label.setGravity(Gravity.CENTER);

    		// Labels of 8 or more characters get the small font so they fit the 100-wide cell.
    		if(headers[0].length()>=8){
    			label.setTextSize((int)getResources().getDimension(R.dimen.font_small));
    		}else{
    			label.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
    		}
    		label.setText(headers[0]);
    		item1.addView(label,t_params);

    		for(int i = 1;i<headers.length;i++){
    			TextView label1 = new TextView(context);
    	    	t_params = new LinearLayout.LayoutParams(100,
    	    			LayoutParams.WRAP_CONTENT, 17);
    			label1.setGravity(Gravity.CENTER);
    	    		
    			if(headers[i].length()>=8){
	   	    		label1.setTextSize((int)getResources().getDimension(R.dimen.font_small));
    			}else{
		   	    	label1.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
    			}
    			label1.setText(headers[i]);
    			head.addView(label1,t_params);
    		}	
    	}
    	else
    	{
    		Logger.errorWithTag("Layout_Trade_Keep_Stock", "heads==null!");
    	}
    	
    	listheader.addView(l_item);
    	
    	// The list view gets the scrolling header part and its width, so it can move the header
    	// together with the rows.
    	listView.headerView = head;
    	listView.setWidth(params1.width);
    }
    
    /**
     * Creates the list view, the three row lists and the adapter only on the first call; later
     * calls keep the existing data.
     */
    protected void initListView() {
    	if(listView == null){

    		listView = (HVListView) contentView.findViewById(R.id.listview);
    		itemViews = new ArrayList<TradeListItemView.CellList>();
    		detailList = new ArrayList<Map<String, String>>();
    		extendList = new ArrayList<Map<String, String>>();    		

    		// The itemViews list passed here is the one loadListData and refreshStockNames fill
    		// before calling notifyDataSetChanged.
    		adapter = new TradeListAdapter(app,context, messageHandler,listView,itemViews,32);
    		listView.setAdapter(adapter);
    	}
    }
    
    protected void setListeners() {
    	// 设置界面响应函数
    	
    	scrollListener = new AbsListView.OnScrollListener() {
    		public void onScroll(AbsListView view,int firstVisibleItem,
    				  				int visibleItemCount, int totalItemCount) {
    			// Remembers the visible window so that the next idle state can work out where the
    			// next page starts.
    			visibleCount = visibleItemCount;
    			firstVisible = firstVisibleItem;
    			
    		}
    		public void onScrollStateChanged(AbsListView view,int scrollState) {
    			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    				if(loading == false) {
    					currentCount = adapter.getCount();
    					Logger.debugWithTag("Layout_Trade_Keep_Stock", "ScrollChanged mCount = " + currentCount + " : mTotalNum = " + totalNum);
   					
            			// Pages only while fewer rows are loaded than the server reports in
            			// totalNum.
            			if(currentCount < totalNum) {
            				// The adapter's loading row is switched on only when startPos is not
            				// past the first visible row; sendRequest sets both flags in any case.
            				if(startPos <= firstVisible){
            					 loading = true;
            					 adapter.setLoading(true);
            				}
            				
    	    				pageSize = 50;
    	    				// The next page starts right after the last visible row: firstVisible
    	    				// 40 and visibleCount 12 give startPos 52, so 50 rows are requested
    	    				// from row 52.
    	    				startPos = firstVisible+visibleCount;   
           		    		sendRequest(0);
            			}
    				}
    			}
    		}
    	};
    	listView.setOnScrollListener(scrollListener);
    	
    	itemClickListener = new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> arg0, View view, 
    								int index,long row) {
    			// Taps that end a horizontal or vertical scroll are ignored.
    			if(listView.scrollState == HVListView.SCROLLING) {
    				Logger.infoWithTag("Layout_Trade_Keep_Stock", "onItemClick--->Scrolling");
    				return;
    			}

    			if(index< itemViews.size() ) {
    				Logger.debugWithTag("Layout_Trade_Keep_Stock", "onItemClick--->index = "+index);
    				// The configuration must name a target main and sub menu; a negative index
    				// means the row has nowhere to jump.
    				if(funcInfo.menuIndexes.mainIndex<0||funcInfo.menuIndexes.subIndex<0){
    					Logger.errorWithTag("Layout_Trade_Keep_Stock", "onItemClick--->change_index<0!");
    					return;
    				}
    				// Hands the tapped row's extend and detail maps to the host, then selects the
    				// configured menu buttons so the target screen opens with this row preset.
    				hostActivity.jumpFromKeep=true;
    				hostActivity.resultMap=extendList.get(index);
    				hostActivity.paramMap=detailList.get(index);
    				hostActivity.subTitle1.setSelectedButtonByIndex(funcInfo.menuIndexes.mainIndex);
    				hostActivity.subTitle2.setSelectedButtonByIndex(funcInfo.menuIndexes.subIndex);
    			}
    		}
    	};
    	listView.setOnItemClickListener(itemClickListener);
    }
    
	/**
	 * Converts the rows in tradeData into detail maps, extend maps and cell lists, storing row i
	 * of the reply at absolute position startPos + i.
	 */
	protected void loadListData() {
		totalNum=app.tradeResultCode;
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "mTotalNum = " + totalNum);
		
		// An empty result on an empty list clears all three lists, so no stale rows are left.
		if(totalNum==0&&adapter.isEmpty()){
			detailList.clear();
			extendList.clear();
			itemViews.clear();
		}

		Logger.debugWithTag("Layout_Trade_Keep_Stock", "loadListData total = " + totalNum + " : mStartPos = " + startPos
				+ " : RecNum = " + tradeData.getRecordCount());
		TradeListItemView.CellList data;
    	Map<String, String> detail;
    	Map<String, String> extend;
    	int w=app.displayMetrics.widthPixels/5;
		int RecNum = tradeData.getRecordCount();
		for(int i = 0;i<RecNum;i++) {
			// Stops at the server total: with startPos 50, totalNum 55 and 10 records, rows 0 to 4
			// are stored and row 5 (position 56) ends the loop.
			if((startPos+i+1)>totalNum){
				break;
			}
			
			// Each stored row also needs row i of the session's fund or stock list for its
			// colouring, so the loop stops where that list ends.
			if(hostActivity.tabType==1){
				if(i >= app.session.fundInfoList.size()) {
					Logger.errorWithTag("Layout_Trade_Keep_Stock", "loadListData i>=mMyApp.m_AccountInfo.OFundInfo.size()");
					break;
				}
			}
			else{
				if(i >= app.session.stockInfo.size()) {
					Logger.errorWithTag("Layout_Trade_Keep_Stock", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
					break;
				}
			}
			
    		detail = buildDetailMap(i);
    		if(detail == null) {
    			Logger.errorWithTag("Layout_Trade_Keep_Stock", "loadDetailInfo = null");
    			// A null map ends the whole load without notifying the adapter, so rows already
    			// written stay but are not redrawn.
    			return;
    		}
    		
    			// An existing position is replaced (reloaded page); otherwise the row is appended.
    			if((startPos+i)<detailList.size()){
    				detailList.set(startPos+i, detail);
    			} else{
    				detailList.add(detail);
    			}
        	
    		extend = buildExtendMap(i);
    		if(extend == null) {
    			Logger.errorWithTag("Layout_Trade_Keep_Stock", "loadExtendInfo = null");
    			return;
    		}
	    		if(startPos+i<extendList.size()){
	    			extendList.set(startPos+i, extend);
	    		}else{
	    			extendList.add(extend);
	    		}
	 		
			//创建自定义CellList
			
			if(hostActivity.tabType==1){						
				FundInfo fundInfo=app.session.fundInfoList.get(i);		
	   			
	    		data=buildFundItem(detail,fundInfo);
	    		
		    		if((startPos+i)<itemViews.size()){
		        		itemViews.set(startPos+i,data);
		    		}else{
		        		itemViews.add(data);
		    		}
			}else{
				OrderItem item=app.session.stockInfo.get(i);	
				
	    		data=buildStockItem(detail,item);
        	
		    			if((startPos+i)<itemViews.size()){
			        		itemViews.set(startPos+i,data);
			    		}else{
			        		itemViews.add(data);
			    		}
			}
			
		}
		// Redraws once after the whole page has been written.
		adapter.notifyDataSetChanged();
	}

    /**
     * Builds one row's cells in configured column order, coloured by the sign of the fund's
     * profit.
     */
    protected TradeListItemView.CellList buildFundItem(Map<String, String> detail,
    		FundInfo fundInfo) {
		TradeListItemView.CellList data=new TradeListItemView.CellList();
		
		float zxsyi=ValueUtils.parseFloatOrZero(fundInfo.profit);
		
		// Default colour is opaque black (ARGB 0xFF000000), kept when the profit is zero or does
		// not parse.
		int RedOrGreen=-0x1000000;
		if(zxsyi<0){
			RedOrGreen=TradeColors.GREEN;
		}
		else if(zxsyi>0) {
			RedOrGreen=TradeColors.RED;
			
		}
		
		// columnIds selects which configured fields are shown and in what order; each id maps to a
		// detail-map key through fieldNames, and each cell is 100 wide.
		for(int j=0;j<funcInfo.columnIds.size();j++){
			data.addCell(detail.get(funcInfo.fieldNames.get(funcInfo.columnIds.get(j))), 100, RedOrGreen);
		}
		return data;
	}

	/**
	 * Builds one stock row: red when the latest price is above the cost price, green when below,
	 * black when equal or both unparsable.
	 */
	protected TradeListItemView.CellList buildStockItem(Map<String, String> detail,OrderItem item) {
		TradeListItemView.CellList data=new TradeListItemView.CellList();
		
		float zxsui=ValueUtils.parseFloatOrZero(item.latestPrice);
	
		float cbfi=ValueUtils.parseFloatOrZero(item.costPrice);
	
		int RedOrGreen=-0x1000000;
	
		if(zxsui<cbfi){
			RedOrGreen=TradeColors.GREEN;
		}else if(zxsui>cbfi) {
			RedOrGreen=TradeColors.RED;
			
		}
		for(int j=0;j<funcInfo.columnIds.size();j++){
			data.addCell(detail.get(funcInfo.fieldNames.get(funcInfo.columnIds.get(j))), 100, RedOrGreen);
		}
		return data;
	}
	
	/**
	 * Returns a map from each configured field key to row i's value in the response, or null when
	 * there is no response or i is negative.
	 */
	private Map<String, String> buildDetailMap(int i) {
		// 创建ListView详细内容
    	
		Map<String, String> map = null;
		
		if(tradeData == null || i < 0) { return map; }
		
		tradeData.moveToRow(i);
		
		map = new HashMap<String, String>();
        for(int j = 0; j < fieldKeys.length; j++) {
        	String key = fieldKeys[j].toString();
        	String value = new String();
        	// A column that throws NumberFormatException on string read is read as an int and
        	// stored as its decimal text.
        	try {
				value = tradeData.getString(fieldIndexes[j]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				value = String.valueOf(tradeData.getInt(fieldIndexes[j]));
			}
         	map.put(key, value);
        }

		return map;
	}
	
	/**
	 * Returns a map from each HEADER_TITLES entry to row i's value at the paired column index.
	 */
	protected Map<String, String> buildExtendMap(int i) {
		// 创建ListView扩展内容
    	
		Map<String, String> map = null;
		
		if(tradeData == null || i < 0) { return map; }
		
		tradeData.moveToRow(i);
		
		map = new HashMap<String, String>();
		
        for(int j = 0; j < HEADER_TITLES.length; j++) {
        	String key = HEADER_TITLES[j].toString();
        	String value = new String();
        	// Columns 0x14 and 0x3c would be read as ints; with the current indexes 5 and 7 both
        	// values come from getString.
        	value = EXTRA_FIELD_INDEXES[j]==0x14||EXTRA_FIELD_INDEXES[j]==0x3c? String.valueOf(tradeData.getInt(EXTRA_FIELD_INDEXES[j])) : tradeData.getString(EXTRA_FIELD_INDEXES[j]);
         	map.put(key, value);
        }
		return map;
	}
	 
    /**
     * A non-zero argument starts over: rows are cleared and the query starts at position 0; zero
     * continues paging from startPos.
     */
    public void sendRequest(int i) {
    	if(app.tradeLoggedIn == false){
    		return;
    	}
    	// One request is swallowed and the flag cleared, so only the next call after this one is
    	// sent.
    	if(app.skipNextRequest){
    		app.skipNextRequest = false;
    		return;
    	}
    	Logger.debugWithTag("Layout_Trade_Keep_Stock", "SendRequest--->i = "+i+", mHostActivity.mActivtyStyle = "+hostActivity.tabType);
    	
    	if(i!=0){
    		detailList.clear();
    		itemViews.clear();
    		startPos = 0;
    	}
    	loading = true;
    	adapter.setLoading(true);
    	requester.setHandler(messageHandler);
    	// The fund tab queries all fund holdings; every other tab queries a page of stock holdings
    	// from startPos.
    	if(hostActivity.tabType==1){
			TradeRequests.queryFundKeep(requester,app.session,"","","",0);
    	}else{
    		requester.queryStockHoldings(startPos,pageSize);
    	}
    }
    
	/**
	 * Rewrites the name column for each row whose code matches a market entry; rows of the
	 * current page are rebuilt, coloured by their own holding.
	 */
	protected void refreshStockNames() {
		// 刷新当前列表中的股票名称
		
		TradeListItemView.CellList data;
		int size = app.stockList.size();
		for(int symb = 0;symb<size;symb++) {
			MarketData sdata = app.stockList.get(symb);
			for(int i = 0;i<detailList.size();i++) {
				Map<String, String> map = detailList.get(i);
				// Rows are matched on the stock code key; a row without that key would fail here.
				if(map.get("证券代码").compareTo(sdata.marketCode) == 0) {
					map.put("证券名称", sdata.marketLabel);
					// k turns the absolute row index into an index on the current page: startPos
					// 50 and row 53 give k 3, so only rows of the current page are rebuilt.
					int k = i - startPos;
					if(k >= 0 && k < app.session.stockInfo.size()) {
						OrderItem item=app.session.stockInfo.get(k);
						data=buildStockItem(map, item);
						itemViews.set(i,data);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
    /**
     * Message 100 rewrites stock names, but only when the market list holds at least one entry.
     */
    protected Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
	       	switch(msg.what) {
	        	case 100:
	        	{
	        		int size = app.stockList.size();
	        		if(size >= 1) {
	        			refreshStockNames();
	        		}
	        		break;
	        	}
	        	default:
	        		break;
	       	}
		}
    };
	
	/**
	 * arg1 is the absolute row index; the row and field keys go through the application object to
	 * the detail screen.
	 */
	protected void openDetail(Message msg) {
		
		Logger.warnWithTag("Layout_Trade_Keep_Stock", "pos: "+msg.arg1);
		
		app.detailRow=detailList.get(msg.arg1);
		app.detailKeys=fieldKeys;
		detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
    	Bundle b = new Bundle();
		b.putString("Title", "股票详细");
	    detailIntent.putExtras(b);
		app.currentActivity.startActivity(detailIntent);
	
	}
	
	
	/**
	 * A query reply is used only when its result type matches this tab, so replies meant for the
	 * other kind of list are ignored.
	 */
	protected void handleQueryResult(Message msg) {
		
		// result 10 belongs to tab types 0, 2 and 3 (理财, which asks for it as the stock tab does), result 54 to the fund tab
	 	if((msg.arg1==10&&hostActivity.tabType==0)
	 			||(msg.arg1==10&&hostActivity.tabType==2)
	 			||(msg.arg1==10&&hostActivity.tabType==3)
	 			||(msg.arg1==54&&hostActivity.tabType==1)) {
	 		if (loading == true) loading = false;
	 		if(adapter != null)	adapter.setLoading(false);
	 		tradeData=(TradeResponse) msg.obj;
	 		loadListData();
	 		Logger.infoWithTag("Layout_Trade_Keep_Stock", "fund SendRequest");			
	 		// After every accepted result the parent's fund view is refreshed as well.
	 		parentView.fundView.refreshData(1);
	 	}
	     
	}
	
	/**
	 * Only false has an effect: it clears the flag and the adapter's loading row; true is ignored.
	 */
	protected void setLoading(boolean b) {
		if(b == false) {
			if(loading == true) loading = false;
			if(adapter != null) adapter.setLoading(false);
		}
	}
	
	public void onErrorMsg(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "proc_MSG_RET_ERROR");
		setLoading(false);
		String errorStr = (String)msg.obj;
		// An empty error text clears the loading state without showing a dialog.
		if(errorStr.length()>0) {
			DialogUtil.showAlert(context, "提示", errorStr);
		}
	}
	
	/**
	 * After a timeout, confirming the dialog leaves the trade session.
	 */
	public void onTimeoutMsg(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "proc_MSG_TIMEOUT");
		setLoading(false);
		
		new AlertDialog.Builder(context)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}
	
	
	/**
	 * A lock message also clears loading and ends the trade session once confirmed.
	 */
	public void onLockMsg(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "proc_MSG_LOCK");
		setLoading(false);
		new AlertDialog.Builder(context)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}
	
	
	public void onDisconnectMsg(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Stock", "proc_MSG_DISCONNECT");

		setLoading(false);
		
		// Not cancelable, so the user can only confirm, which leaves the trade session.
		new AlertDialog.Builder(context)
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}
	
	/**
	 * Dispatches requester replies by what: 200 result, 201 error, 202 lock, 203 timeout, 204
	 * disconnect, 210 open row detail; other codes are ignored.
	 */
	protected Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 200:
			{
				handleQueryResult(msg);				
				break;
			}
			case 201:
			{
				onErrorMsg(msg);
				break;
			}
			case 202:
			{
				onLockMsg(msg);
				break;
			}
			case 203:
			{
				onTimeoutMsg(msg);
				break;
			}
			case 204:
			{
				onDisconnectMsg(msg);
				break;
			}
			case 210:
			{
				openDetail(msg);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Must be set before a query result arrives, since handleQueryResult refreshes the parent's
	 * fund view.
	 */
	public void setParentView(Layout_Trade_Keep mp) {

		parentView=mp;
	}

	/**
	 * Replaces the host that initView, clicks and result filtering read; the column configuration
	 * chosen from the earlier host is kept.
	 */
	public void setHostActivity(TradeTabHost_Base tabHost){
		this.hostActivity=tabHost;
	}


}
