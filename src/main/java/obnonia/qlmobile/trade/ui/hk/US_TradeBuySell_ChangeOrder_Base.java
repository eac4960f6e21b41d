/*
 * Base view for a paged, horizontally scrollable list of trade orders, whose columns come from the
 * ColumnConfig for functionId. After inflation it loads the config, creates the list and its
 * adapter, builds the header row and attaches the scroll listener, in that order. requestList asks
 * app.tradeNet for pageSize records from startIndex. Replies come back through handler, and
 * handleUpdateMessage then lets loadListData fill three index-aligned lists: listItems for
 * display, detailMaps with the column values, and extendMaps with the fields that requests need.
 * Scrolling to an idle state fetches further pages until totalCount rows are held. refreshHandler
 * rewrites security names from app.stockList.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class US_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base {
    public US_TradeBuySell_ChangeOrder_Base(Context context) {
        super(context);
        this.context = context;
        app = (QLMobile) context.getApplicationContext();
        // The context-only constructor binds to app.mainActivity, the XML constructor to
        // app.usBuySellActivity.
        activity = app.mainActivity;
    }

    public US_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        app = (QLMobile) context.getApplicationContext();
        activity = app.usBuySellActivity;
    }

    protected CharSequence[] columnTitles;
    protected CharSequence[] columnKeys;
    protected int[] columnIds;

    /**
     * Parallel to extendFieldIds: the key at index i is filled from the response field with the id
     * at the same index.
     */
    private static final CharSequence[] extendKeys = { "市场代码", "买卖类别",
            "交易盘别", "改单标志", "交易币种"};
    private static final int[] extendFieldIds = { 7, 20, 60, 49, 6};
    public int functionId = 0;
    public int cachedOrderType = -1;

    protected Intent detailIntent = null;

    public HVListView listView;

    // Current ListData
    public ArrayList<TradeListItemView.CellList> listItems;
    public ArrayList<Map<String, String>> detailMaps;
    public ArrayList<Map<String, String>> extendMaps;

    protected AbsListView.OnScrollListener scrollListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected int totalCount;
    /**
     * True from sending a list request until its reply; it stops the scroll listener from firing
     * overlapping requests.
     */
    protected boolean requesting;	// 是否在循环往表格底部加载
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int itemCount = 0;
    protected int pageSize = 50;
    protected int startIndex = 0;
    /**
     * Colour selector for the next buildListItem call: 1 gives red, 2 gives green, anything else
     * black. It is set as a side effect of buildDetailMap and refreshQuotes.
     */
    protected int colorFlag;
    protected TradeTabHost_Base tabHost;
    protected TradeResponse responseData = new TradeResponse();
    ColumnConfig stockConfig;

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
        loadConfig();
        initListView();
        buildHeader();
        setupListeners();
    }
    /**
     * Also publishes the header titles, keys and field ids through app fields, where other screens
     * such as the detail view read them.
     */
    public void loadConfig(){
        stockConfig = app.accountStore.getColumnConfig(functionId);
        columnTitles = stockConfig.headers;
        columnKeys = stockConfig.fieldKeys;
        columnIds = stockConfig.fieldIndexes;
        app.tradeColumnLabels = columnTitles;
        app.tradeDetailLabels = columnKeys;
        app.tradeDetailIds = columnIds;
    }

    /**
     * 创建表格抬头
     */
    protected void buildHeader(){
        // 初始化表格抬头数据
        LinearLayout toplayout = (LinearLayout)findViewById(R.id.listHeader);
        // Removing old views first lets the header be rebuilt without stacking duplicates.
        toplayout.removeAllViews();

        // 用自定义的ListItem构建表格抬头
        LinearLayout topHeadLayout = (LinearLayout)LayoutInflater
                .from(context).inflate(R.layout.tradehv_list_item, null);

        LinearLayout leftHead = (LinearLayout)(topHeadLayout.findViewById(R.id.item1));
        LinearLayout rightHead =  (LinearLayout)(topHeadLayout.findViewById(R.id.head));
        topHeadLayout.setVerticalGravity(Gravity.CENTER);
        leftHead.setVerticalGravity(Gravity.CENTER);
        rightHead.setVerticalGravity(Gravity.CENTER);

        android.view.ViewGroup.LayoutParams lParams  = leftHead.getLayoutParams();
        // The first column sits in a fixed 100-pixel left cell. Each remaining title gets 100
        // pixels in the right part, so 6 titles make the right part 5 × 100 = 500 pixels wide.
        lParams.width = 100;
        leftHead.removeAllViews();
        leftHead.setLayoutParams(lParams);
        leftHead.setPadding(0, 0, 0, 0);

        android.view.ViewGroup.LayoutParams lParams1  = rightHead.getLayoutParams();
        lParams1.width = (columnTitles.length - 1) * 100;
        rightHead.setLayoutParams(lParams1);

        if(columnTitles != null){
            TextView leftTitle = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    100, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 17.00);
            leftTitle.setGravity(Gravity.CENTER);
            // Titles of 8 or more characters use the small font so that they fit the 100-pixel
            // cell.
            if(columnTitles[0].length() >= 8){
                leftTitle.setTextSize((int) getResources().getDimension(R.dimen.font_small));
            }else{
                leftTitle.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
            }
            leftTitle.setText(columnTitles[0]);
            leftHead.addView(leftTitle, params);

            for(int i=1; i < columnTitles.length; i++){
                TextView item = new TextView(context);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(100,
                        LinearLayout.LayoutParams.WRAP_CONTENT, (float) 17.00);
                item.setGravity(Gravity.CENTER);
                if(columnTitles[i].length() >= 8){
                    item.setTextSize((int) getResources().getDimension(R.dimen.font_small));
                }else{
                    item.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
                }
                item.setText(columnTitles[i]);
                rightHead.addView(item, params1);
            }
        }else{
            Logger.errorWithTag("US_TradeBuySell_ChangeOrder_Base", "heads==null!");
        }

        toplayout.addView(topHeadLayout);
        // Passing the right header part and its width to the list lets HVListView scroll the
        // header horizontally with the rows.
        listView.headerView = rightHead;
        listView.setWidth(lParams1.width);
    }

    protected void initListView(){
        // Runs once. The adapter gets the same listItems object, so later changes to that list
        // show up after notifyDataSetChanged.
        if(listView == null){
            listView = (HVListView)findViewById(R.id.listview);
            listItems = new ArrayList<TradeListItemView.CellList>();
            detailMaps = new ArrayList<Map<String , String>>();
            extendMaps = new ArrayList<Map<String , String>>();
            busyListener = new TradeListAdapter(app, context, handler, listView, listItems,
                    32);
            listView.setAdapter(busyListener);
            busyListener.setLoading(false);
        }
    }

    // 滚动事件
    protected void setupListeners(){
        // onScroll only records the first visible row. The actual page request happens when
        // scrolling stops, in onScrollStateChanged.
        this.scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState ==  AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && requesting == false) {
                    // 显示列表到最底部，试图往上加载更多数据
                    itemCount = busyListener.getCount();
                    // More rows are fetched only while the adapter holds fewer rows than the
                    // server's total. The next page starts at the first visible row, and
                    // loadListData writes it from that index.
                    if (itemCount < totalCount){
                        // 如果手指拖动触发滚屏则请求增加数据
                        if (startIndex <= firstVisible) {
                            requesting = true;
                            busyListener.setLoading(true);	// 显示表格底部该行为加载更多..."
                        }
                        pageSize = 50;
                        startIndex = firstVisible;
                        requestList(0);
                    }
                }
            }
        };
        listView.setOnScrollListener(this.scrollListener);
    }

    // 加载列表数据同时也加载详细数据
    protected void loadListData() {
        // The server's total record count is taken from app.tradeResultCode. A total of 0 empties
        // all three lists.
        totalCount = app.tradeResultCode;
        if (totalCount == 0){
            detailMaps.clear();
            extendMaps.clear();
            listItems.clear();
        }
        Logger.debugWithTag("US_TradeBuySell_ChangeOrder_Base", "loadListData "
                +"total = " + totalCount+" : RecNum = "+responseData.getRecordCount());
        Map<String, String> detailMap = null;
        Map<String, String> extendMap = null;
        // Rows are written from startIndex on, replacing existing positions or appending past the
        // end. This lets a page reload overwrite rows it already has.
        int row = startIndex;
        for (int i=0; i < responseData.getRecordCount(); i++) {
            // Stops at the server total: with startIndex 40, totalCount 45 and 50 records
            // returned, i = 5 gives 46 > 45, so only 5 rows are stored.
            if((startIndex+i+1) > totalCount){
                break;
            }
            // 加载合约扩展数据
            extendMap = buildExtendMap(i);
            // A row whose extend map is null (market code not accepted) is skipped without
            // advancing row, so the next accepted record takes its place.
            if (extendMap == null) {
                Logger.errorWithTag("US_TradeBuySell_ChangeOrder_Base", "loadExtendInfo = null");
            } else {
                // 加载列表合约详细数据
                detailMap = buildDetailMap(i);
                if (detailMap == null) {
                    Logger.errorWithTag("US_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
                    break;
                } else {
                    if (row >= detailMaps.size()) {
                        detailMaps.add(detailMap);
                    } else {
                        detailMaps.set(row, detailMap);
                    }
                    if (row >= extendMaps.size()){
                        extendMaps.add(extendMap);
                    }else{
                        extendMaps.set(row, extendMap);
                    }
                    // 根据合约详细数据，构造Item
                    TradeListItemView.CellList listItem = buildListItem(detailMap);
                    // 将列表表格Item存入内存，以备后用
                    if (row >= listItems.size()){
                        listItems.add(listItem);
                    }else{
                        listItems.set(row, listItem);
                    }
                    row++;
                }
            }
        }
        busyListener.notifyDataSetChanged();
    }

    /**
     * Builds one display row from a detail map. It takes one 100-pixel cell for each configured
     * column id, coloured by the current colorFlag.
     */
    protected TradeListItemView.CellList buildListItem(Map<String, String> datas) {
        TradeListItemView.CellList mlistItem = new TradeListItemView.CellList();
        int color = Color.BLACK;
        if (colorFlag == 2)
            color = TradeColors.GREEN;
        else if (colorFlag == 1)
            color = TradeColors.RED;
        for (int i = 0; i < stockConfig.columnIds.size(); i++){
            mlistItem.addCell(datas.get(stockConfig.fieldNames.get(stockConfig.columnIds.get(i))),
                    100, color);
        }
        return mlistItem;
    }

    /**
     * 根据刷新广播更新列表行情数据
     */
    Handler refreshHandler = new Handler() {
        // Message 100 re-applies quotes, but only when app.stockList holds at least one quote.
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 100:
                    if(app.stockList.size()>=1){
                        refreshQuotes();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * For each quote, every row whose "证券代码" equals the quote's marketCode gets its "证券名称"
     * replaced by the quote's marketLabel. That row is then rebuilt, coloured by its own buy/sell
     * category.
     */
    protected void refreshQuotes(){
        Map<String, String> mapDetailData;

        String code_temp= "";
        MarketData data = null;
        for (int i = 0; i < app.stockList.size(); i++){
            data = app.stockList.get(i);
            for(int j = 0; j < detailMaps.size(); j++){
                mapDetailData = detailMaps.get(j);
                code_temp = mapDetailData.get("证券代码").toString();

                if(code_temp.compareTo(data.marketCode)== 0){
                    colorFlag = getBuySellType(j);
                    mapDetailData.put("证券名称",data.marketLabel);
                    listItems.set(j,buildListItem(mapDetailData));
                }
            }
        }
        busyListener.notifyDataSetChanged();
    }
    /**
     * 从内存中读取列表数据(存入HashMap)
     * @param rowIndex 列表索引
     * @return HashMap
     */
    protected Map<String, String> buildDetailMap(int rowIndex) {
        Map<String, String> map = null;
        if((this.responseData != null)&&(rowIndex>=0)){
            this.responseData.moveToRow(rowIndex);
            //根据字段名构造Map
            map = new HashMap<String, String>();
            for (int i = 0; i < columnKeys.length; i++) {
                String key = columnKeys[i].toString();
                String value = null;
                // Field ids 22 and 38 are read as integers and turned back into text; all other
                // columns are read as strings.
                if ((columnIds[i] != 22) && (columnIds[i] != 38))
                    value = responseData.getString(columnIds[i]);
                else
                    value = String.valueOf(responseData.getInt(columnIds[i]));
                map.put(key, value);
            }
            //根据字段值返回涨跌均价颜色Code
            colorFlag = this.responseData.getInt(20);
        }
        return map;
    }
    /**
     * 从内存中读取当前列表发送请求所必须的数据(存入HashMap)
     * @param rowIndex 列表索引
     * @return HashMap
     */
    protected Map<String, String> buildExtendMap(int rowIndex) {
        Map<String, String> map = null;
        if((this.responseData != null)&&(rowIndex>=0)){
            this.responseData.moveToRow(rowIndex);
            //根据字段名构造Map
            map = new HashMap<String, String>();
            for (int i = 0; i < extendKeys.length; i++) {
                String key = extendKeys[i].toString();
                String value = null;

                if (extendFieldIds[i] == 7){
                    int market = this.responseData.getInt(extendFieldIds[i]);
                    if ((market == 32)||(market == 33)||(market == 34)||(market == 35)){

                    }else{
                        return null;
                    }
                }
                // Field 49 ("改单标志") is read as an integer and stored as its decimal text; the
                // other fields are read as strings.
                if ((extendFieldIds[i] != 25) && (extendFieldIds[i] != 24)&&
                        (extendFieldIds[i] != 49))
                    value = responseData.getString(extendFieldIds[i]);
                else
                    value = String.valueOf(responseData.getInt(extendFieldIds[i]));
                map.put(key, value);
            }

        }
        return map;
    }

    /**
     * Returns 1 or 2 from the row's "买卖类别" value, or -1 for a negative row, a missing or other
     * category, or non-numeric text. Only the empty-key case also resets cachedOrderType.
     */
    protected int getBuySellType(int selectedRow) {
        if(selectedRow >= 0){
            Map<String, String> datas = extendMaps.get(selectedRow);
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();

                if(key.length() <= 0){
                    Logger.errorWithTag("US_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
                    cachedOrderType = -1;
                    return -1;
                }

                if (key.compareTo("买卖类别") == 0){
                    try{
                        int mmlb = Integer.valueOf(value);
                        if (mmlb == 1)
                            return 1;
                        if (mmlb == 2)
                            return 2;
                    }catch(NumberFormatException e){
                        Logger.errorWithTag("US_TradeBuySell_ChangeOrder_Base",
                                "mmlb is not number! value = \"" + value + "\"");
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 交易列表合约请求发送接口
     * @param refresh 是否是刷新列表状态的请求
     */
    public void requestList(int refresh) {
        // One pending skip flag swallows exactly one call and resets itself.
        if (app.skipNextRequest) {
            app.skipNextRequest = false;
            return;
        }
        Logger.debugWithTag("US_TradeBuySell_ChangeOrder_Base", "SendRequest");
        // A non-zero refresh argument clears all three lists and restarts from row 0. Zero keeps
        // the rows and fetches from the current startIndex.
        if (refresh != 0) {	// 如果当前列表刷新，则将后台列表数据以及表格存储的数据清空
            detailMaps.clear();
            extendMaps.clear();
            listItems.clear();
            startIndex = 0;
        }
        requesting = true;
        busyListener.setLoading(true);	// 显示表格底部该行为加载更多..."
        // The handler is set before sending so the reply comes back to this view's
        // handleUpdateMessage.
        app.tradeNet.setHandler(handler);
        app.tradeNet.sendAccountCheck(startIndex, pageSize);
    }

    protected void openDetailActivity(Message msg) {
        // msg.arg1 is used as the row index. The row and its keys are passed to
        // TradeDetailActivity through app fields, not through the intent.
        app.detailRow = detailMaps.get(msg.arg1);
        app.detailKeys = columnKeys;
        detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "委托详细");
        detailIntent.putExtras(bundle);
        app.mainActivity.startActivity(detailIntent);
    }

    /**
     * Any update reply ends the pending request and hides the loading row. Only arg1 7 carries
     * list data; 28 and 31 just redraw the list.
     */
    protected void handleUpdateMessage(Message msg){
        if(this.requesting == true){
            this.requesting = false;
            busyListener.setLoading(false);
        }
        if(msg.arg1 == 7){
            this.responseData = (TradeResponse) msg.obj;
            this.loadListData();
        }else if(msg.arg1 == 28){
           busyListener.notifyDataSetChanged();
        }else if(msg.arg1 == 31){
            busyListener.notifyDataSetChanged();
        }
    }
    /**
     * 清除数据操作
     */
    public void clearData(){
        // Resets paging to row 0 along with the lists. busyListener must already exist, which
        // initListView ensures.
        this.startIndex = 0;
        if(listItems != null)
            if(listItems.size() > 0)
                listItems.clear();

        if(detailMaps != null)
            if(detailMaps.size() > 0)
                detailMaps.clear();

        if(extendMaps != null)
            if(extendMaps.size() > 0)
                extendMaps.clear();

        busyListener.notifyDataSetChanged();
    }

    public void setHostActivity(TradeTabHost_Base activity){
        this.tabHost = activity;
    }
    /**
     * Routes tradeNet replies by msg.what: 200 to list updates, 201 to 204 to result, lock,
     * timeout and disconnect handling, and 210 to the detail screen. Every message is also passed
     * to the base Handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    handleUpdateMessage(msg);
                    break;
                case 201:
                    procMsgResult(msg);
                    break;
                case 202:
                    procMsgLock(msg);
                    break;
                case 203:
                    procMsgTimeout(msg);
                    break;
                case 204:
                    procMsgDisconnect(msg);
                    break;
                case 210:
                    openDetailActivity(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
