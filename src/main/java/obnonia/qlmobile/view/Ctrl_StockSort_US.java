/*
 * A sortable, horizontally scrollable stock list for four US market groups, switched through
 * sub-title buttons. A market switch reloads the column config, rebuilds the header row and sends
 * a query. A header tap sends a new sort query, and an idle scroll stop sends a query for the
 * window around the visible rows. Each query passes the handler given to setHandler to the app,
 * and the owner must then call handleResponse. handleResponse reads the app's stock list and sort
 * info into the adapter rows. The requestPending flag is shared by the listeners and
 * handleResponse, and it blocks row taps while a query is outstanding.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.IdMapper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.DataListAdapter;
import obnonia.qlmobile.ui.MessageHandler;
import obnonia.qlmobile.ui.MyListItemView;

public class Ctrl_StockSort_US extends LinearLayout {
    public static final String classTag = Ctrl_StockSort_US.class.getSimpleName();
    protected Context context;
    protected QLMobile app;
    protected View contentView;
    public Ctrl_SubTitle subTitle;
    // -----------------------------
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    protected View.OnClickListener headerClickListener;
    private TitleChangedListener titleChangedListener;

    /**
     * Parallel to subTitleIds: button subTitleIds[i] is labelled marketNames[i], and
     * setMarketParams maps the ids 44 to 47 to the market and stock-type codes.
     */
    private static final String[] marketNames = { "纽交所", "纳斯达克", "美交所", "美股指数" };
    private static final int[] subTitleIds = { 44, 45, 46, 47 };

    /**
     * Filled by initConfig from the app's config for mRequestType; the header row is built from
     * headers, and each header's index also indexes app.hqSortIds.
     */
    private CharSequence[] headers;                     // 当前市场的列表栏标题
    private CharSequence[] headerNames;
    /**
     * One cell per entry in each row, in this order, so each data row has headerFieldIds.length
     * cells.
     */
    private int[] headerFieldIds;                            // 当前市场的各栏数据对应的字段ID
    private HVListView listView;
    /**
     * Replaced by a clone of the app's list on every response; ArrayList.clone copies the list but
     * not the MarketData objects.
     */
    private ArrayList<MarketData> stockList = new ArrayList<MarketData>();
    /**
     * Backing rows shared with the adapter; indexes are absolute positions in the sorted result,
     * so a page starting at startPos writes to startPos onward.
     */
    private ArrayList<MyListItemView.DataSet> listItems;
    private DataListAdapter adapter;

    private int marketIndex = 0;

    /**
     * Set from app.sortInfo.total on each response; a scroll stop sends a request only while the
     * adapter holds no more rows than this.
     */
    private int maxCount;             // 排序到头标记
    /**
     * mVisibleCount and mPos come from onScroll and are used as the next window when scrolling
     * stops.
     */
    private int mVisibleCount = 0;         // 目前可见的数据的个数
    private int mPos = 0;                  // 当前可见的第一个股票的index
    private int listCount = 0;             // 没排序到头时的个数
    /**
     * mRequestNum and mStartPos are the window of the next request; resetPaging and a header tap
     * set them back to 10 rows from 0.
     */
    private int mRequestNum = 10;            // 下次请求之前的请求个数
    private int mStartPos = 0;               // 下次请求之前的开始记录数

    /**
     * True from sending a request until handleResponse runs; row taps are ignored meanwhile.
     */
    private boolean requestPending;          // 是否在等待响应
    //----------------------------------------------------------------
    private int mSortTypeLast = 0;          // 上次点栏目标题发包时的sort type（不包括降升序的高位）
    /**
     * Bit 7 (0x80) carries the direction: a mapped id of 5 tapped while its label shows ↓ is sent
     * as 5 | 128 = 133, and &= 0x7f clears it again.
     */
    private int mSortType = 0;                // 实际用来做请求排序的sort type（可能有降升序的高位）
    /**
     * 1001 by default, 1006 when onMarketChanged sees clicked button 14; requestByCode briefly
     * sets 1005 only to load its config.
     */
    public int mRequestType = 1001;           // 载入配置时使用的请求类型
    /**
     * Compared with mRequestType in onMarketChanged; the adapter is rebuilt only when the type
     * changed since the last switch.
     */
    public int mLastRequestType = mRequestType;
    private int mMarket = 0;                   // 市场代码
    private int mStockType = 0;              // 股票分组代码
    private boolean mBAsend = true;        //默认降序

    /**
     * Same order as headers: element 0 is the fixed first column and the rest sit in the
     * scrollable part.
     */
    private ArrayList<TextView> headerViews = new ArrayList<TextView>();
    private int mSelectedHeader = 0;

    private ArrayList<Token> subTitleButtons = new ArrayList<Token>();

    private MessageHandler resultHandler;

    /**
     * Both constructors keep the application as QLMobile and build everything through initView.
     */
    public Ctrl_StockSort_US(Context context) {
        super(context);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initView();
    }

    public Ctrl_StockSort_US(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initView();
    }

    // -----------------------------------------------------------
    private void initView() {
        // Order matters: initHeader needs headers from initConfig and listView from initListView,
        // initListeners needs listView and adapter, and resetToDefault needs headerViews.
        Logger.infoWithTag(classTag, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        // ----------------------------------
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.stocksort_us, null);
            addView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(layoutParams);
        }
        // ----------------------------------
        initSubTitle();
        initConfig();
        initListView();
        initHeader();
        initListeners();
        // ----------------------------------
        // 初始化请求参数
        requestPending = true;       // 开始发送请求
        adapter.setLoading(true);
        resetToDefault();
        // clearData sets paging back to start 0 and 10 rows, and it empties the row lists.
        clearData();
    }

    /**
     * Stored and handed to app.setHandler before every request, so set it before the first query.
     */
    public void setHandler(MessageHandler handler) {
        resultHandler = handler;
    }

    // --------------------------------------------------------------------------------------
    /**
     * 使用默认参数重置查询, 通常用于初始化
     */
    protected void resetToDefault() {
        Logger.debugWithTag("TAG", " ---- marketIndex = " + marketIndex + "   sub_title_id[0] = " + subTitleIds[0]);
        // With marketIndex 0 the id is 0 + 44 = 44, which setMarketParams maps to market 16 and
        // stock type 100.
        setMarketParams(marketIndex + subTitleIds[0]);
        mSortType = 0;
        mBAsend = true;
        mSortType &= 0x7f;     // 置降序标志(默认降序)
        // Passing column 0 strips any arrow from the header labels and adds none, because the
        // first column never shows a direction.
        setHeaderText(headerViews.get(0));
        mSelectedHeader = 0;
    }

    private void resetPaging() {
        mStartPos = 0;
        mRequestNum = 10;
    }

    private void resetListView() {
        if (listView != null) {
            Logger.infoWithTag(classTag, "resetListView");
            // The old rows are cleared first; the new adapter below is built over the same
            // listItems list.
            if (listItems != null && listItems.size() > 0) {
                clearData();
            }
            if (adapter != null) {
                adapter = null;
                adapter = new DataListAdapter(app, context, listView, listItems, 11);
                listView.setAdapter(adapter);
            }
        }
    }

    // ------- 栏目初始化：初始化
    protected void initSubTitle() {
        Logger.errorWithTag(classTag, "initSubTitle");
        // One Token per market, pairing each button id with its label.
        for (int i = 0; i < marketNames.length; i++) {
            Token token = new Token(subTitleIds[i], marketNames[i]);
            subTitleButtons.add(token);
        }
        // --------------------------
        if (subTitle == null) {
            subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
        }
        int height = (int) getResources().getDimension(R.dimen.sub_title_height);
        // Builds the button bar across the full screen width with subTitleIds[0] preselected.
        subTitle.updateView(1, app.displayMetrics.widthPixels, height, subTitleIds[0], "美股", this.subTitleButtons);
        subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
            @Override
            public boolean onButtonSwitch(View group, int curButtonID, int preButtonID, String label) {
                // Reacts only when the tapped button differs from the stored one, and it always
                // returns false.
                if (marketIndex != curButtonID) {
                    marketIndex = curButtonID;
                    if (app.talkingDataEnable) {
                        switch (marketIndex) {
                        }
                    }
                    // The id passed here becomes the argument of setMarketParams inside
                    // onMarketChanged.
                    onMarketChanged(preButtonID);
                }
                return false;
            }
        });
    }

    // ------------- 表头初始化
    protected void initHeader() {
        Logger.debugWithTag(classTag, "initHeader");
        if (headerClickListener == null) {
            headerClickListener = new OnClickListener() {
                public void onClick(View v) {
                    // Finds the tapped column by label, with any trailing arrow removed and case
                    // ignored; a label "X↓" matches the header "X".
                    int k = 0;
                    Logger.infoWithTag(classTag, "mListHeaderClickListener");
                    TextView tv = (TextView) v;
                    // headName为当前点的表头标题
                    String headName = new String();
                    for (k = 0; k < headers.length; k++) {
                        headName = tv.getText().toString();
                        if (tv.getText().toString().endsWith("↓") || tv.getText().toString().endsWith("↑")) {
                            headName = headName.substring(0, headName.length() - 1);
                        }
                        if (headName.compareToIgnoreCase(headers[k].toString()) == 0) {
                            Logger.infoWithTag(classTag, "headText = " + headName + ", heads = " + headers[k]);
                            break;
                        }
                    }
                    // 未找到匹配的表头时按第一栏处理
                    if (k >= headers.length) {
                        k = 0;
                    }
                    // ------ 根据表头在表头list中的顺序(用该点击位置在最新表头list中的位置)来确定排序类型mSortType的种类
                    Logger.debugWithTag(classTag, "onClick--->getSortType index = " + k + ", size = " + app.hqSortIds.length);
                    // k indexes app.hqSortIds, so hqSortIds must have at least as many entries as
                    // headers; a shorter array throws here when a later column is clicked.
                    mSortType = IdMapper.mapId(app.hqSortIds[k]);
                    // ------ 当为第一栏的（代码或名称）点击时，屏蔽“↓↑”的设置（不改变mSortType 的降升序的高位）
                    if (headName.compareToIgnoreCase(headers[0].toString()) == 0) {
                        // On the first column, a tap whose mapped sort type equals the last one
                        // sent returns without a request; any other first-column tap drops the
                        // direction bit.
                        if (mSortTypeLast == mSortType) {
                            Logger.errorWithTag(classTag, "Sort not! mSortTypeLast==mSortType");
                            return;
                        } else {
                            mBAsend = true;
                            mSortType &= 0x7f;     // 置降序标志
                        }
                    }
                    // Stored before the direction bit is added below, so the check above compares
                    // ids without bit 7.
                    mSortTypeLast = mSortType;
                    if (mSortType == 0) {
                        Logger.errorWithTag(classTag, "Sort not! headText = " + headName);
                    }
                    Logger.infoWithTag(classTag, "Sort type = " + mSortType);
                    // ------------------------
                    requestPending = true;
                    adapter.setLoading(true);
                    mStartPos = 0;
                    mRequestNum = 10;
                    // ------ 设置新的sort type
                    if (tv.getText().toString().endsWith("↓")) {
                        mBAsend = false;
                        mSortType |= 0x1 << 7;
                    }
                    else if (tv.getText().toString().endsWith("↑")) {
                        mBAsend = true;
                        mSortType &= 0x7f;     // 置降序标志
                    } else {
                        mBAsend = true;
                        mSortType &= 0x7f;     // 置降序标志
                    }
                    setHeaderText(tv);
                    mSelectedHeader = k;
                    // ------ 按钮19、20按代码请求，其余按市场排序请求
                    if (subTitle.getSelectedButtonID() == 19 || subTitle.getSelectedButtonID() == 20) {
                        requestByCode(getMarketCode(subTitle.getSelectedButtonID()), mSortType, mStartPos, mRequestNum);
                    } else {
                        requestStockSort(mMarket, mStockType, mSortType, mStartPos, mRequestNum);
                    }
                }
            };
        }
        // The header row is rebuilt from scratch on each call, and headerViews is cleared so its
        // indexes match the current headers.
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.listheader);
        layout.removeAllViews();
        headerViews.clear();
        // add to header
        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hq_list_item, null);
        LinearLayout first = (LinearLayout) row.findViewById(R.id.item1);
        LinearLayout second = (LinearLayout) row.findViewById(R.id.head);
        row.setVerticalGravity(Gravity.CENTER);
        first.setVerticalGravity(Gravity.CENTER);
        second.setVerticalGravity(Gravity.CENTER);
        // first header
        ViewGroup.LayoutParams params = first.getLayoutParams();
        // The fixed part is 100 px wide and holds only column 0.
        params.width = 100;
        first.removeAllViews();
        first.setLayoutParams(params);
        first.setPadding(0, 0, 0, 0);
        // second header
        params = second.getLayoutParams();
        // Column 1 is 120 px wide and the rest are 80 px each: with 6 headers this gives 4 * 80 +
        // 120 = 440 px.
        params.width = (headers.length - 2) * 80 + 120;
        second.setLayoutParams(params);
        if (headers != null) {
            TextView tv;
            LinearLayout.LayoutParams px;
            tv = new TextView(context);
            px = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_middle));
            tv.setText(headers[0]);
            tv.setTextColor(Color.GRAY);
            tv.setOnClickListener(headerClickListener);
            first.addView(tv, px);
            headerViews.add(tv);
            for (int i = 1; i < headers.length; i++) {
                tv = new TextView(context);
                px = new LinearLayout.LayoutParams(i == 1 ? 120 : 80, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_middle));
                tv.setText(headers[i]);
                tv.setTextColor(Color.GRAY);
                tv.setOnClickListener(headerClickListener);
                second.addView(tv, px);
                headerViews.add(tv);
            }
        } else {
            Logger.errorWithTag(classTag, "heads==null!");
        }
        layout.addView(row);
        // params now holds the scrollable part's params, so the list is given the same width as
        // the header part it receives.
        listView.headerView = second;
        listView.setWidth(params.width);
        Logger.debugWithTag(classTag, "mListView.mListHead = " + listView.headerView);
    }

    // ------- 配置初始化：载入配置信息
    public void initConfig() {
        Logger.infoWithTag(classTag, "initConfig");
        // Loads the config keyed by mRequestType into the app, and then the three arrays are read
        // from it.
        app.loadHeadConfig(mRequestType);
        headers = app.hqColumnLabels;
        headerNames = app.hqDetailLabels;
        headerFieldIds = app.hqDetailIds;
    }

    // ------- 列表初始化：初始化容器和数据
    private void initListView() {
        if (listView == null) {
            // Created only on the first call; later adapter changes go through resetListView.
            listView = (HVListView) contentView.findViewById(R.id.listview);
            listItems = new ArrayList<MyListItemView.DataSet>();
            adapter = new DataListAdapter(app, context, listView, listItems, 10);
            listView.setAdapter(adapter);
        }
    }

    private void initListeners() {
        // 列表点击
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> list, View row, int index, long id) {
                // --------------------------
                if (listView.scrollState == HVListView.SCROLLING) {
                    Logger.infoWithTag(classTag, "onItemClick--->Scrolling");
                    return;
                }
                // --------------------------
                if (requestPending) {
                    return;
                }
                ArrayList<MarketData> stocks = app.getStockList();
                // index is an absolute row, but the app's list holds only the last page, which
                // starts at mStartPos: with mStartPos 20, tapping row 23 gives entry 3, and a row
                // outside the page is ignored.
                int pos = index - mStartPos;
                Logger.infoWithTag(classTag, "onItemClick--->index = " + pos + ", pos = " + index + ", start = "
                        + mStartPos + ", count = " + stocks.size());
                if (pos < 0 || pos >= stocks.size()) {
                    return;
                }
                Logger.debugWithTag(classTag, "onItemClick--->ok!");
                MarketData stock = stocks.get(pos);
                app.setCurrentStock(stock);
                app.mainActivity.changeToStockInfoView(17);
            }
        };
        listView.setOnItemClickListener(itemClickListener);
        // 列表滚动
        scrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int first, int count, int total) {
                // Only records the visible window; requests wait for the idle state.
                mVisibleCount = count;
                mPos = first;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // When scrolling stops, the next request covers twice the visible rows from
                    // the first visible row: first row 30 with 8 visible gives start 30 and 16
                    // rows.
                    listCount = adapter.getCount();
                    // ------------
                    if (listCount <= maxCount) {
                        // The loading state is set only when the new start is not behind the
                        // previous one, but the request below is sent either way.
                        if (mStartPos <= mPos) {
                            requestPending = true;
                            adapter.setLoading(true);
                        }
                        mRequestNum = mVisibleCount * 2;
                        mStartPos = mPos;
                        Logger.debugWithTag(classTag, "onScrollStateChanged--->mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
                        // ------ 按钮19、20按代码请求，其余按市场排序请求
                        if (subTitle.getSelectedButtonID() == 19 || subTitle.getSelectedButtonID() == 20) {
                            requestByCode(getMarketCode(subTitle.getSelectedButtonID()), mSortType, mStartPos, mRequestNum);
                        } else {
                            requestStockSort(mMarket, mStockType, mSortType, mStartPos, mRequestNum);
                        }
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    // --------------------------------------------------------------------------------------------
    public void handleResponse(Message msg) {
        // Clears the pending state before the rows are rebuilt from the app's current data.
        if (requestPending) {
            requestPending = false;
            adapter.setLoading(false);
        }
        loadListData();
    }

    private void loadListData() {
        Logger.debugWithTag(classTag, "loadListData");
        MarketData stock;
        MyListItemView.DataSet dataSet;
        // --------------------------
        maxCount = app.sortInfo.total;
        mStartPos = app.sortInfo.startPos;
        stockList = (ArrayList<MarketData>) app.getStockList().clone();
        // --------------------------
        for (int i = 0; i < stockList.size(); i++) {
            stock = stockList.get(i);
            dataSet = new MyListItemView.DataSet();
            // 设置每栏的值和背景色(用字段ID来索取对应的字段值)设置所有数据的值
            for (int j = 0; j < headerFieldIds.length; j++) {
                MarketData.FieldValue fieldValue = stock.getDisplayValue(headerFieldIds[j]);
                dataSet.addCell(fieldValue.text, 80, fieldValue.color);
            }
            dataSet.trend = stock.stepPrice;
            dataSet.showRadar = stock.trendFlag > 0;
            // A page overwrites the rows it covers and appends the rest: startPos 20 with 10
            // stocks and 25 rows replaces rows 20 to 24 and appends 5 rows.
            if (mStartPos + i < listItems.size()) {
                listItems.set(mStartPos + i, dataSet);
            } else {
                listItems.add(dataSet);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // --------------------------------------------------------------------------------------
    private void onMarketChanged(int index) {
        Logger.debugWithTag(classTag, "OnChangeMarketRequest--->index = " + index);
        // ----------------------------------
        if (subTitle.getClickedButtonID() == 14) {
            mRequestType = 1006;
        } else {
            mRequestType = 1001;
        }
        // 更新股票列表/表头内容
        listView.resetScroll();
        initConfig();
        initHeader();
        clearData();
        // ------------
        if (mLastRequestType != mRequestType) {
            resetListView();
        }
        // ------------
        if (titleChangedListener != null) {
            titleChangedListener.onTitleChanged(marketNames[marketIndex]);
        }
        listView.setSelectionAfterHeaderView();
        // ----------------------------------
        setMarketParams(index);        // 设置请求参数
        sendRequest();                 // 发送请求
        mLastRequestType = mRequestType;// 更新激活的栏目类型
    }

    public void sendRequest() {
        Logger.debugWithTag(classTag, "sendRequest");
        // Marks the query as pending and shows loading before sending it, with the current paging
        // window and sort type.
        requestPending = true;
        adapter.setLoading(true);
        // ------ 按钮19、20按代码请求，其余按市场排序请求
        if (subTitle.getClickedButtonID() == 19 || subTitle.getClickedButtonID() == 20) {
            requestByCode(getMarketCode(subTitle.getClickedButtonID()), mSortType, mStartPos, mRequestNum);
        } else {
            requestStockSort(mMarket, mStockType, mSortType, mStartPos, mRequestNum);
        }
    }

    // 发送栏目的接口请求
    private void requestStockSort(int market, int stockType, int sortType, int startPos, int num) {
        Logger.debugWithTag(classTag, "RequestStockSort--->market: " + market + ", stocktype: "
                + stockType + ", sorttype: " + sortType + ", pos: " + startPos + ", num: " + num);
        // Each query first hands the handler from setHandler to the app.
        app.setHandler(resultHandler);
        NetRequests.sendDefaultStatusQuery(app.mainNet, market, stockType, sortType, startPos, num);
    }

    // 按代码发送请求
    private void requestByCode(String code, int sortType, int startPos, int num) {
        Logger.debugWithTag(classTag, "Request24--->pos: " + startPos + " num: " + num);
        // -----------------------
        mRequestType = 1005;
        initConfig();
        mRequestType = 1001;
        // -----------------------
        app.setHandler(resultHandler);
        NetRequests.sendPriceQuery(app.mainNet, code, sortType, 1, startPos, num, "");
    }

    public void clearData() {
        // Resets paging and empties both lists; listItems is the adapter's data, so the adapter
        // sees the empty list.
        resetPaging();
        listItems.clear();
        stockList.clear();
    }

    // ------- 设置点击’栏目标题‘后的样式
    private void setHeaderText(TextView tv) {
        // -----------------------------
        for (int i = 0; i < headers.length; i++) {
            TextView tvTemp = headerViews.get(i);
            if (tvTemp.getText().toString().endsWith("↓") || tvTemp.getText().toString().endsWith("↑")) {
                tvTemp.setText(tvTemp.getText().toString().substring(0, tvTemp.getText().length() - 1));
                tvTemp.setTextColor(Color.GRAY);
                break;
            }
        }
        // -----------------------------
        if (tv.getText().toString().compareToIgnoreCase(headers[0].toString()) != 0) {
            if (mBAsend) {
                tv.setText(tv.getText() + "↓");
                tv.setTextColor(Color.YELLOW);
            } else {
                tv.setText(tv.getText() + "↑");
                tv.setTextColor(Color.YELLOW);
            }
        }
    }

    // -------- 设定发包的各个参数
    private void setMarketParams(int type) {
        Logger.debugWithTag("TAG"," ----- id = "+type);
        // Ids outside 44 to 47 leave mMarket and mStockType unchanged.
        switch (type) {
            case 44:
                mMarket = 16;
                mStockType = 100;
                break;
            case 45:
                mMarket = 16;
                mStockType = 101;
                break;
            case 46:
                mMarket = 16;
                mStockType = 102;
                break;
            case 47:
                mMarket = 10;
                mStockType = 1;
                break;
            default:
                break;
        }
    }

    private String getMarketCode(int index) {
        // Only ids 19 and 20 map to a code; any other id leaves the code empty.
        String code = new String();
        switch (index) {
            case 19:
                code = "505001";
                break;
            case 20:
                code = "505003";
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Called on each market switch with the new market's name from marketNames.
     */
    public interface TitleChangedListener {
        void onTitleChanged(String name);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnTitleChangedListener(TitleChangedListener listener) {
        titleChangedListener = listener;
    }
}
