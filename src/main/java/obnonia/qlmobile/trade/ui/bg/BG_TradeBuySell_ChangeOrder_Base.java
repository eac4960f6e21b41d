/*
 * Base view for a paged order list. onFinishInflate loads the column config for funcId, creates
 * the list view and its three parallel lists, builds the header row and installs the listeners, in
 * that order, since each step reads what the earlier ones set. requestData asks app.tradeNet for a
 * page starting at startIndex. Replies reach handler, which routes them by msg.what to overridable
 * hooks. A list reply (what 200, arg1 7) replaces dataRecord, and loadListData turns each record
 * into a detail map, an extend map and a cell list stored at the same index. Scrolling to idle
 * while fewer than totalCount rows are loaded requests another page.
 */
package obnonia.qlmobile.trade.ui.bg;

import android.content.Context;
import android.content.Intent;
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

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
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
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_Base;

public class BG_TradeBuySell_ChangeOrder_Base extends
        TradeBuySell_Base {

    /**
     * Column config for funcId; headers, fieldNames and fieldIds are copied from it in
     * loadFuncInfo.
     */
    ColumnConfig funcInfo;
    protected TradeTabHost_Base tabHost;
    protected CharSequence[] headers;
    protected CharSequence[] fieldNames;
    protected int[] fieldIds;
    public HVListView listView;
    /**
     * itemViews, detailList and extendList are parallel: the same index in each describes one
     * record, and the adapter shows itemViews.
     */
    public ArrayList<TradeListItemView.CellList> itemViews;
    public ArrayList<Map<String, String>> detailList;
    public ArrayList<Map<String, String>> extendList;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    /**
     * True from requestData until onUpdateMessage; while set, scrolling to idle requests nothing.
     */
    protected boolean loading2;
    /**
     * Taken from app.tradeResultCode in loadListData; it bounds both paging and how many records
     * are stored.
     */
    protected int totalCount;
    /**
     * Read from column 20 of the row most recently passed to buildDetailMap; buildItemView uses it
     * to pick the text color.
     */
    protected int colorMode;

    public int funcId = 0;
    public int buySellType = -1;
    protected Intent detailIntent = null;
    /**
     * Filled by onScroll; firstVisible becomes the start of the next page request.
     */
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int lastCount = 0;
    protected int pageSize = 50;
    protected int startIndex = 0;

    protected TradeResponse dataRecord = new TradeResponse();
    /**
     * Paired by index with DETAIL_TYPES: each title is a key in the extend map, and the column id
     * at the same index supplies its value.
     */
    private static final CharSequence[] DETAIL_TITLES = new CharSequence[]{
            "市场代码", "买卖类别",
            "交易盘别", "改单标志",
            "交易币种"
    };

    private static final int[] DETAIL_TYPES = new int[]{
            7, 20,
            60, 49,
            6
    };

    /**
     * Each message is routed by what to a hook that subclasses can override, then passed to
     * Handler.handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    onUpdateMessage(msg);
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
                    onOpenDetail(msg);
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Handles only what 100, and only when app.stockList has at least one entry.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (app.stockList.size() >= 1) {
                        updateStockNames();
                    }
                    break;
            }
        }
    };

    public BG_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attr) {
        super(context, attr);

        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        // The inflated form takes app.tradeActivity; the code-built form below takes
        // app.mainActivity.
        activity = app.tradeActivity;
    }

    public BG_TradeBuySell_ChangeOrder_Base(Context context) {
        super(context);

        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        activity = app.mainActivity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");

        // funcInfo must be loaded before buildHeader reads headers, and listView must exist before
        // buildHeader and setupListeners use it.
        loadFuncInfo();
        initListView();
        buildHeader();
        setupListeners();
    }

    public void loadFuncInfo() {
        funcInfo = app.accountStore.getColumnConfig(funcId);

        Logger.debugWithTag("TAG", " ----- _func_id = " + funcId);

        // Also published on app for use outside this view.
        headers = funcInfo.headers;
        fieldNames = funcInfo.fieldKeys;
        fieldIds = funcInfo.fieldIndexes;

        app.tradeColumnLabels = headers;
        app.tradeDetailLabels = fieldNames;
        app.tradeDetailIds = fieldIds;
    }

    protected void buildHeader() {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.listHeader);
        // Emptied first so calling buildHeader again does not stack header rows.
        headerLayout.removeAllViews();

        LinearLayout itemWrap = (LinearLayout) LayoutInflater
                .from(context).inflate(R.layout.tradehv_list_item, null);

        LinearLayout headRight = (LinearLayout) itemWrap.findViewById(R.id.head);
        LinearLayout headLeft = (LinearLayout) itemWrap.findViewById(R.id.item1);

        itemWrap.setVerticalGravity(Gravity.CENTER);
        headLeft.setVerticalGravity(Gravity.CENTER);
        headRight.setVerticalGravity(Gravity.CENTER);

        android.view.ViewGroup.LayoutParams rl_params = headLeft.getLayoutParams();
        rl_params.width = 100;
        headLeft.removeAllViews();
        headLeft.setLayoutParams(rl_params);
        headLeft.setPadding(0, 0, 0, 0);

        android.view.ViewGroup.LayoutParams params = headRight.getLayoutParams();
        Logger.debugWithTag("TAG", " ----- params = " + params);
        Logger.debugWithTag("TAG", " ----- heads = " + headers);
        // Each column is 100 wide and the first column sits on the left, so the right part spans
        // the rest. For 6 headers the right part is 500 wide. The width is set only when headers
        // are present.
        if (headers != null) params.width = 100 * (headers.length - 1);
        headRight.setLayoutParams(params);

        if (headers != null) {
            TextView head0 = new TextView(context);
            LinearLayout.LayoutParams headParams0 = new LinearLayout.LayoutParams(100,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            head0.setGravity(Gravity.CENTER);
            // Headers of 8 or more characters get the smaller font.
            if (headers[0].length() >= 8) {
                head0.setTextSize((int) getResources().getDimension(R.dimen.font_small));
            } else {
                head0.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
            }
            head0.setText(headers[0]);
            headLeft.addView(head0, headParams0);

            for (int i = 1; i < headers.length; i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(100,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                textView.setGravity(Gravity.CENTER);
                if (headers[i].length() >= 8) {
                    textView.setTextSize((int) getResources().getDimension(R.dimen.font_small));
                } else {
                    textView.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
                }
                textView.setText(headers[i]);
                headRight.addView(textView, headParams);
            }

        } else {
            Logger.errorWithTag("BG_TradeBuySell_ChangeOrder_Base", "heads==null!");
        }

        headerLayout.addView(itemWrap);
        listView.headerView = headRight;
        // When headers is null, params keeps the layout's own width, and that value is passed on.
        listView.setWidth(params.width);
    }

    protected void initListView() {
        // Runs only once; the adapter wraps itemViews itself, so later changes appear after
        // notifyDataSetChanged.
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            this.itemViews = new ArrayList<TradeListItemView.CellList>();
            this.detailList = new ArrayList<Map<String, String>>();
            this.extendList = new ArrayList<Map<String, String>>();

            busyListener = new TradeListAdapter(app, context, handler, listView, itemViews, 32);
            listView.setAdapter(busyListener);

            busyListener.setLoading(false);
        }
    }

    protected void setupListeners() {
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 50 rows loaded, totalCount 120, firstVisible 30. The loading state is
                // shown because startIndex 0 ≤ 30, startIndex becomes 30, and 50 rows from index
                // 30 are requested.
                if (scrollState == SCROLL_STATE_IDLE && !loading2) {
                    lastCount = busyListener.getCount();
                    if (lastCount < totalCount) {
                        if (startIndex <= firstVisible) {
                            loading2 = true;
                            busyListener.setLoading(true);
                        }
                        pageSize = 50;
                        startIndex = firstVisible;
                        requestData(0);
                    }
                }
            }

        };

        listView.setOnScrollListener(scrollListener);

    }

    protected void loadListData() {
        totalCount = app.tradeResultCode;
        // A total of 0 empties all three lists before the records are read.
        if (totalCount == 0) {
            detailList.clear();
            extendList.clear();
            itemViews.clear();
        }
        Logger.debugWithTag("BG_TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + dataRecord.getRecordCount());
        dataRecord.getRecordCount();
        for (int i = 0; i < dataRecord.getRecordCount(); i++) {
            // Stops at the total. With startIndex 100, totalCount 120 and 50 records, i runs 0 to
            // 19 and breaks at i 20, since 121 > 120.
            if ((startIndex + i + 1) > totalCount) {
                Logger.debugWithTag("TAG", " ------ 1111");
                break;
            }
            Logger.debugWithTag("TAG", " ------ 2222");
            Map<String, String> aListItem = buildListMap(i);
            // buildListMap returns null for records it does not list; those records are skipped.
            if (aListItem != null) {
                Logger.debugWithTag("TAG", " ------ 3333");
                Map<String, String> aDetailItem = buildDetailMap(i);
                if (aDetailItem == null) {
                    Logger.errorWithTag("BG_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
                    // Returns without notifying the adapter.
                    return;
                } else {
                    // Existing positions are overwritten, so reloading a page replaces rows in
                    // place; positions past the end are appended.
                    if ((startIndex + i) < detailList.size()) {
                        detailList.set(startIndex + i, aDetailItem);
                    } else {
                        detailList.add(aDetailItem);
                    }
                    if ((startIndex + i) < extendList.size()) {
                        extendList.set(startIndex + i, aListItem);
                    } else {
                        extendList.add(aListItem);
                    }
                    TradeListItemView.CellList itemCells = buildItemView(aDetailItem);
                    if ((startIndex + i) < itemViews.size()) {
                        itemViews.set(startIndex + i, itemCells);
                    } else {
                        itemViews.add(itemCells);
                    }
                }
            }
        }
        busyListener.notifyDataSetChanged();
    }

    /**
     * Builds one cell per entry of funcInfo.columnIds, each 100 wide, with values taken from the
     * detail map under the key funcInfo.fieldNames gives for that column.
     */
    protected TradeListItemView.CellList buildItemView(Map<String, String> aDetailItem) {
        TradeListItemView.CellList itemCells = new TradeListItemView.CellList();

        int listviewFontColor;
        if (colorMode == 2) {
            listviewFontColor = TradeColors.GREEN;
        } else if (colorMode == 1) {
            listviewFontColor = TradeColors.RED;
        } else {
            // -16777216 is opaque black as an Android ARGB color int; colorMode 2 uses green and 1
            // uses red.
            listviewFontColor = -16777216;
        }

        for (int m = 0; m < funcInfo.columnIds.size(); m++) {
            itemCells.addCell(aDetailItem.get((String) funcInfo.fieldNames.get(funcInfo.columnIds.get(m))), 100, listviewFontColor);
        }
        return itemCells;
    }

    /**
     * Every detail row whose 证券代码 matches a stock's marketCode gets that stock's marketLabel as
     * 证券名称, and its cells are rebuilt in place; the cost is stocks times rows.
     */
    protected void updateStockNames() {
        int stockCount = app.stockList.size();
        for (int i = 0; i < stockCount; i++) {
            MarketData aStock = app.stockList.get(i);
            for (int n = 0; n < detailList.size(); n++) {
                Map<String, String> aDetailItem = detailList.get(n);
                if (aDetailItem.get("证券代码").compareTo(aStock.marketCode) == 0) {
                    // The result is discarded; the call moves dataRecord to row n and sets
                    // colorMode, which buildItemView reads next.
                    buildDetailMap(n);
                    aDetailItem.put("证券名称", aStock.marketLabel);
                    TradeListItemView.CellList itemCells = buildItemView(aDetailItem);
                    itemViews.set(n, itemCells);
                }
            }
        }
        busyListener.notifyDataSetChanged();
    }

    /**
     * Returns null when dataRecord is null or index is negative; otherwise it maps each fieldNames
     * key to the value of the column at the same index of fieldIds.
     */
    protected Map<String, String> buildDetailMap(int index) {
        Map<String, String> fieldList = null;
        if (dataRecord != null && index >= 0) {
            dataRecord.moveToRow(index);
            fieldList = new HashMap<String, String>();

            for (int i = 0; i < fieldNames.length; i++) {
                String szKey = fieldNames[i].toString();
                String szValue = new String();

                // Columns 22 and 38 are read as ints and stored as decimal text; all others are
                // read as strings.
                if (fieldIds[i] == 22 || fieldIds[i] == 38) {
                    int nValue = dataRecord.getInt(fieldIds[i]);
                    szValue = String.valueOf(nValue);
                } else {
                    szValue = dataRecord.getString(fieldIds[i]);
                }
                fieldList.put(szKey, szValue);
            }
            colorMode = dataRecord.getInt(20);
        }
        return fieldList;
    }

    /**
     * Builds the extend map for one record from DETAIL_TITLES and DETAIL_TYPES, or returns null
     * when dataRecord is null, index is negative or the record is filtered out.
     */
    protected Map<String, String> buildListMap(int index) {
        Logger.debugWithTag("TAG", " ------ 4444");
        Map<String, String> aListItem = null;
        if (dataRecord != null && index >= 0) {
            Logger.debugWithTag("TAG", " ------ 55555");
            dataRecord.moveToRow(index);
            aListItem = new HashMap<String, String>();

            for (int i = 0; i < DETAIL_TITLES.length; i++) {
                String szKey = DETAIL_TITLES[i].toString();
                String szValue = new String();

                // only entries of type 3 or 4 are listed
                if (DETAIL_TYPES[i] == 7) {
                    int type = dataRecord.getInt(DETAIL_TYPES[i]);
                    Logger.debugWithTag("TAG", " ----- type = " + type);
                    if (type == 4 || type == 3) {
                    } else {
                        return null;
                    }
                }
                // Of DETAIL_TYPES only 49 matches here, so that column is stored as int text and
                // the rest as strings.
                if (DETAIL_TYPES[i] == 25 || DETAIL_TYPES[i] == 24
                        || DETAIL_TYPES[i] == 49) {
                    int nValue = dataRecord.getInt(DETAIL_TYPES[i]);
                    szValue = String.valueOf(nValue);
                } else {
                    szValue = dataRecord.getString(DETAIL_TYPES[i]);
                }
                aListItem.put(szKey, szValue);
            }
            Logger.debugWithTag("TAG", " ------ 66666 map = " + aListItem);
        }
        return aListItem;
    }

    /**
     * Returns 1 or 2 from the 买卖类别 entry of the extend map at index, otherwise -1. An entry with
     * an empty key met first in the map's iteration order returns -1 and also resets buySellType.
     */
    protected int getBuySellType(int index) {
        int mmlb = -1;
        if (index >= 0) {
            Map<String, String> tempItem = extendList.get(index);
            for (Map.Entry<String, String> entry : tempItem.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                if (key.length() > 0) {
                    if (key.compareTo("买卖类别") == 0) {
                        try {
                            mmlb = Integer.valueOf(value);
                            if (mmlb == 1) {
                                return 1;
                            } else if (mmlb == 2) {
                                return 2;
                            }
                        } catch (NumberFormatException e) {
                            Logger.errorWithTag("BG_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + value + "\"");
                            return -1;
                        }
                    }
                } else {
                    Logger.errorWithTag("BG_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
                    buySellType = -1;
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    public void requestData(int all) {
        // A set app.skipNextRequest consumes exactly one call and is cleared.
        if (app.skipNextRequest) {
            app.skipNextRequest = false;
            return;
        }
        // A full reload clears detailList, extendList and itemViews.
        if (all != 0) {
            detailList.clear();
            extendList.clear();
            itemViews.clear();
            startIndex = 0;
        }
        loading2 = true;
        busyListener.setLoading(true);
        app.tradeNet.setHandler(handler);
        // The reply comes back through handler; startIndex and pageSize select the page.
        app.tradeNet.sendAccountCheck(startIndex, pageSize);
    }

    protected void onOpenDetail(Message msg) {
        // msg.arg1 is the row index into detailList; the row and the field keys are handed over
        // through app before the detail activity starts.
        app.detailRow = detailList.get(msg.arg1);
        app.detailKeys = fieldNames;
        detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("Title", "委托详细");
        detailIntent.putExtras(b);
        app.mainActivity.startActivity(detailIntent);
    }

    protected void onUpdateMessage(Message msg) {
        // Any update clears the loading state. arg1 7 replaces dataRecord and reloads the lists,
        // while 28 and 31 only refresh the adapter.
        if (loading2) {
            loading2 = false;
            busyListener.setLoading(false);
        }
        if (msg.arg1 == 7) {
            dataRecord = (TradeResponse) msg.obj;
            loadListData();
        } else if (msg.arg1 == 28) {
            busyListener.notifyDataSetChanged();
        } else if (msg.arg1 == 31) {
            busyListener.notifyDataSetChanged();
        }

    }

    public void clearList() {
        // Resets paging and empties the lists; totalCount is left as it was.
        startIndex = 0;
        if (itemViews != null && itemViews.size() > 0) {
            itemViews.clear();
        }
        if (detailList != null && detailList.size() > 0) {
            detailList.clear();
        }
        if (extendList != null && extendList.size() > 0) {
            extendList.clear();
        }
        busyListener.notifyDataSetChanged();
    }

    public void setHostActivity(TradeTabHost_Base host) {
        tabHost = host;
    }
}
