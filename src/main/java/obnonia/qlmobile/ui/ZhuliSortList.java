/*
 * Shows a paged, sortable quote list for one market board. onCreate wires the handler, sub-title
 * tabs, column header and list listeners, and onResume then sends the first query through
 * refreshCtrls. Each query registers this activity's handler on the application and sends
 * sortField, sortSubField, sortType, startPos and requestNum; the handler's messages 100 and 101
 * run loadListData, which copies the application's list into listItems at startPos. Header clicks,
 * market switches, menu choices and idle scrolling each reset or move the paging window and resend
 * the query. When marketIndex plus subTitleIds[0] is zero, a fixed index list is requested instead
 * of a sorted page.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class ZhuliSortList extends BaseActivity {
    private static final String TAG = ZhuliSortList.class.getSimpleName();
    /**
     * Display names for the market tabs, indexed by marketIndex; the title is read from here, so
     * marketIndex must stay within 0 to 10.
     */
    private static final String[] marketNames = { "沪深A股", "香港主板", "中小板",
            "创业板", "上证A股", "深证A股", "上证B股", "深证B股", "上证基金", "深证基金", "香港创业" };
    /**
     * Labels for the sort-category dialog; position i pairs with sortTypeCodes[i], so both arrays
     * must keep the same length and order.
     */
    private static final CharSequence[] sortTypeNames = { "主力增减", "买卖气", "5日增减",
            "10日增减", "20日增减", "10日内红", "主力连红" };
    /**
     * Codes sent as sortType when a category is chosen; none has the 0x80 bit set, so a chosen
     * category always starts ascending.
     */
    private static final int[] sortTypeCodes = { 9, 8, 10, 11, 12, 13, 14 };
    /**
     * orderIndex selects one of these labels, but toggleSortOrder flips direction whichever label
     * is picked.
     */
    private static final CharSequence[] orderNames = { "正序", "逆序", };
    /**
     * Same array object as marketNames, used as the sub-title tab labels.
     */
    private static final String[] marketLabels = marketNames;
    /**
     * Sub-title tab ids, paired by position with marketLabels in initSubTitle. Code converts
     * between a tab id and marketIndex by adding or subtracting subTitleIds[0], which is 1; e.g.
     * marketIndex 2 is passed to mapIndexToParams as 3.
     */
    private static final int[] subTitleIds = { 1, 15, 11, 12, 3, 7, 4, 8, 5, 9, 16, };

    protected AdapterView.OnItemClickListener mItemClickListener;
    protected AbsListView.OnScrollListener mScrollListener;
    protected View.OnClickListener mListHeaderClickListener;

    public Ctrl_SubTitle subTitle;
    /**
     * Current market position; also used as the preselected row in the market dialogs.
     */
    private int marketIndex = 0;
    private int sortTypeIndex = 0;
    private int orderIndex = 0;
    /**
     * Updated by onScroll and read when scrolling stops, to place and size the next page.
     */
    private int visibleCount = 0;
    private int firstVisiblePos = 0;
    /**
     * Adapter row count, sampled when scrolling stops and compared against totalCount.
     */
    private int itemCount = 0;

    private HVListView listView;
    /**
     * Rows backing the adapter; loadListData writes them at absolute positions startPos + i, and
     * every reset path clears them.
     */
    private ArrayList<MyListItemView.DataSet> listItems;
    private DataListAdapter adapter;
    /**
     * Set when a query is sent and cleared when a 100 or 101 reply is handled; while set, the
     * adapter shows loading and row taps are ignored.
     */
    private boolean requesting;

    /**
     * Total rows on offer, copied from app.sortInfo.total; idle scrolling asks for more only while
     * the adapter holds fewer.
     */
    private int totalCount;

    private ArrayList<MarketData> stockList = new ArrayList<MarketData>();

    private Intent intent = null;

    private Button switchButton;

    /**
     * Paging window for the next query: startPos is the first row and requestNum the row count.
     * Reset paths set 0 and 10; idle scrolling sets them from the visible rows.
     */
    private int requestNum = 10;
    private int startPos = 0;

    /**
     * Low seven bits hold the column or category code and bit 0x80 marks descending; e.g. 9 is
     * ascending and 0x89 (137) descending.
     */
    private int sortType = 0;
    /**
     * Market parameters of the query, set only by mapIndexToParams.
     */
    private int sortField = 0;
    private int sortSubField = 0;
    /**
     * Kept in step with bit 0x80 of sortType and also sent with the query; it also picks the arrow
     * drawn by updateHeaderArrow.
     */
    private boolean ascending = true;

    private int defaultHeaderIndex = 1;

    /**
     * Passed to app.loadHeadConfig to choose the column set.
     */
    public int tabId = 1003;

    /**
     * headers and headerTitles both receive app.hqColumnLabels; headerFieldIds lists, per column,
     * the field read from each MarketData row.
     */
    private CharSequence[] headers;
    private CharSequence[] headerTitles;
    private int[] headerFieldIds;

    /**
     * Header views in column order, so headerViews.get(i) shows headers[i]; updateHeaderArrow and
     * the default sort on column 1 rely on this order.
     */
    private ArrayList<TextView> headerViews = new ArrayList<TextView>();
    /**
     * Column that last received the sort arrow; set on header clicks and on reset.
     */
    private int selectedHeaderIndex = 0;

    /**
     * One Token per market label, built in initSubTitle.
     */
    private ArrayList<Token> subTitleItems = new ArrayList<Token>();

    /**
     * Reads an optional sub_title_id extra and turns it into marketIndex by subtracting
     * subTitleIds[0]; e.g. 3 gives 2. The init calls run in a fixed order: initConfig fills
     * headers before initHeader builds views, and initListView creates listView and adapter before
     * initHeader and initListeners use them. No query is sent here; onResume follows and calls
     * refreshCtrls with the paging and sort state set at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mystock);

        Bundle bundle = getIntent().getExtras();
        // Without extras, or with an id of 0 or less, marketIndex keeps 0.
        if (bundle != null) {
            int subTitleId = bundle.getInt("sub_title_id");
            if (subTitleId > 0) {
                marketIndex = subTitleId - subTitleIds[0];
                Logger.debugWithTag(TAG, "onCreate--->sub_title_id = "
                        + subTitleId);
            }
        }

        TextView title = (TextView) findViewById(R.id.title);
        // Must follow the extras check, since the title is read from marketNames at marketIndex.
        title.setText(marketNames[marketIndex]);

        app = (QLMobile) getApplication();
        context = this;
        app.currentActivity = this;

        initHandler();

        initIndex();

        initSubTitle();

        initConfig();

        initListView();
        initHeader();

        initListeners();

        // Loading stays shown until the first reply reaches the handler.
        requesting = true;
        adapter.setLoading(true);
        startPos = 0;
        requestNum = 10;
        // Converts back to a sub-title id, marketIndex + 1, to pick sortField and sortSubField.
        mapIndexToParams(marketIndex + subTitleIds[0]);

        // Default sort is the code IdMapper gives for 23, ascending; bit 0x80 is cleared to match.
        sortType = IdMapper.mapId(23);
        ascending = true;
        sortType = sortType & 0x007F;
        // Column 1 gets the arrow, which needs at least two header views from initHeader.
        updateHeaderArrow(headerViews.get(1));
        selectedHeaderIndex = 1;
    }

    /**
     * Code 100 closes the progress dialog; an arg1 of 0 sends the user to main tab 0 when
     * app.loginFlag is false, any other arg1 loads the reply as 101 does. Code 111 resends the
     * current query through refreshCtrls and 103 opens the stock detail view.
     */
    protected void initHandler() {
        handler = new MessageHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 100:
                    closeProgress();
                    if (msg.arg1 == 0) {
                        if (!app.loginFlag) {
                            app.mainActivity.setCurrentTab(0);
                        }
                    } else {
                        // Clears loading once per query, before loadListData rebuilds rows.
                        if (requesting) {
                            requesting = false;
                            adapter.setLoading(false);
                        }

                        loadListData();
                    }
                    break;
                case 101:
                    if (requesting) {
                        requesting = false;
                        adapter.setLoading(false);
                    }
                    loadListData();
                    break;
                case 111:
                    refreshCtrls();
                    break;
                case 103:
                    app.mainActivity.changeToStockInfoView(100);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds one tab per market label, paired with subTitleIds, and selects the tab whose id is
     * marketIndex + 1. The sub-title view is looked up only when not already assigned.
     */
    protected void initSubTitle() {
        for (int i = 0; i < marketLabels.length; i++) {
            Token item = new Token(subTitleIds[i], marketLabels[i]);
            subTitleItems.add(item);
        }

        if (subTitle == null) {
            subTitle = (Ctrl_SubTitle) this.findViewById(R.id.sub_title);
        }

        // Tabs span the full screen width, offset by the sub-title height dimension.
        int top = (int) getResources().getDimension(R.dimen.sub_title_height);
        subTitle.updateView(0, app.displayMetrics.widthPixels,
                top, marketIndex + subTitleIds[0], "主力", subTitleItems);
        subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
            @Override
            public boolean onButtonSwitch(View target, int tabIndex,
                    int oldIndex, String newName) {
                // Only a change of tab reloads; switchMarket receives the listener's oldIndex,
                // which picks the market parameters and whether the index list is requested. The
                // false result is handed back to Ctrl_SubTitle.
                if (marketIndex != tabIndex) {
                    marketIndex = tabIndex;

                    if (app.talkingDataEnable) {
                    }

                    switchMarket(oldIndex);
                }
                return false;
            }
        });
    }

    /**
     * The tab id selects which sort column set is loaded. The three arrays are indexed together by
     * column, along with app.hqSortIds.
     */
    protected void initConfig() {
        Logger.infoWithTag(TAG, "initConfig");

        app.loadHeadConfig(tabId);
        // headers and headerTitles refer to the same array.
        headers = app.hqColumnLabels;
        headerTitles = app.hqColumnLabels;
        headerFieldIds = app.hqDetailIds;
    }

    /**
     * Creates the shared click listener once, then rebuilds the header row: column 0 goes into the
     * fixed item1 area and columns 1 onward into item2, whose width is also given to listView.
     * headerViews is cleared first so its indices keep matching headers after a rebuild.
     */
    protected void initHeader() {
        if (mListHeaderClickListener == null) {
            // 头部点击事件事件监听
            mListHeaderClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.infoWithTag(TAG, "mListHeaderClickListener");

                    TextView head = (TextView) v;

                    String headText = new String();
                    int headIndex = 0;
                    // Maps the clicked view back to a column by comparing its text, arrow removed,
                    // with each header without regard to case; e.g. a view showing "Name↑" matches
                    // header "Name".
                    for (headIndex = 0; headIndex < headers.length; headIndex++) {
                        headText = head.getText().toString();
                        if (head.getText().toString().endsWith("↓")
                                || head.getText().toString().endsWith("↑")) {
                            headText = headText.substring(0,
                                    headText.length() - 1);
                        }
                        if (headText.compareToIgnoreCase(headers[headIndex]
                                .toString()) == 0) {
                            Logger.infoWithTag(TAG, "headText = " + headText
                                    + ", heads = " + headers[headIndex]);
                            break;
                        }
                    }
                    // 未匹配到表头时使用第一列
                    if (headIndex >= headers.length) {
                        headIndex = 0;
                    }

                    // The column's id in app.hqSortIds is mapped through IdMapper; a result of 0
                    // is only logged and is still sent.
                    sortType = IdMapper
                            .mapId(app.hqSortIds[headIndex]);
                    if (sortType == 0)
                        Logger.errorWithTag(TAG, "Sort not! headText = "
                                + headText);
                    Logger.infoWithTag(TAG, "Sort type = " + sortType);

                    // A new sort restarts paging at row 0 with 10 rows.
                    requesting = true;
                    adapter.setLoading(true);
                    startPos = 0;
                    requestNum = 10;

                    // The current arrow decides the new direction: ↓, drawn while ascending,
                    // switches to descending and sets bit 0x80; ↑ or no arrow switches to
                    // ascending and clears it. Repeated clicks on one column therefore alternate,
                    // and a newly clicked column starts ascending.
                    if (head.getText().toString().endsWith("↓")) {
                        ascending = false;
                        sortType = sortType | 0x0080;
                    } else if (head.getText().toString().endsWith("↑")) {
                        ascending = true;
                        sortType = sortType & 0x007F;
                    } else {
                        ascending = true;
                        sortType = sortType & 0x007F;
                    }

                    // Must run after ascending is set, since that picks the arrow drawn.
                    updateHeaderArrow(head);
                    selectedHeaderIndex = headIndex;

                    requestQuotes(sortField, sortSubField, sortType, startPos,
                            requestNum);
                }
            };
        }

        headerViews.clear();

        LinearLayout list_header = (LinearLayout) findViewById(R.id.listheader);
        LinearLayout header = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.hq_list_item, null);
        LinearLayout item1 = (LinearLayout) header.findViewById(R.id.item1);
        LinearLayout item2 = (LinearLayout) header.findViewById(R.id.head);

        header.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        item2.setVerticalGravity(Gravity.CENTER);

        // item1 is emptied and set 100 px wide to hold the fixed column.
        ViewGroup.LayoutParams params = item1.getLayoutParams();
        params.width = 100;
        item1.removeAllViews();
        item1.setLayoutParams(params);
        item1.setPadding(0, 0, 0, 0);
        params = item2.getLayoutParams();
        // Sized for column 1 at 120 px plus 80 px for each further column; e.g. 6 headers give 120
        // + 80 * 4 = 440.
        params.width = 120 + 80 * (headers.length - 2);
        item2.setLayoutParams(params);

        if (headers != null) {

            // 固定列 固定宽度 120
            {
                TextView head = new TextView(context);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        120, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                head.setGravity(Gravity.CENTER);
                head.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
                        R.dimen.font_middle));
                head.setText(headers[0]);
                head.setTextColor(Color.GRAY);
                head.setOnClickListener(mListHeaderClickListener);
                item1.addView(head, lparams);
                headerViews.add(head);
            }

            // Widths here must match the item2 width above: 120 for column 1, 80 for the rest.
            for (int i = 1; i < headers.length; i++) {
                TextView head = new TextView(context);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        i == 1 ? 120 : 80,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                head.setGravity(Gravity.CENTER);
                head.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
                        R.dimen.font_middle));
                head.setText(headers[i]);
                head.setTextColor(Color.GRAY);
                head.setOnClickListener(mListHeaderClickListener);
                item2.addView(head, lparams);
                headerViews.add(head);
            }
        } else
            Logger.errorWithTag(TAG, "heads==null!");

        list_header.addView(header);

        // params now belongs to item2, so listView is given the scrolling header and its total
        // width.
        listView.headerView = item2;
        listView.setWidth(params.width);
    }

    /**
     * adapter and listItems are created only on the first call, so later calls keep existing rows.
     * The switch button is hidden, and the settings button, though wired to a market dialog, is
     * set GONE.
     */
    protected void initListView() {
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            listItems = new ArrayList<MyListItemView.DataSet>();
            adapter = new DataListAdapter(app, this, listView, listItems, 1);
            listView.setAdapter(adapter);
        }

        this.switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setVisibility(View.INVISIBLE);

        Button btnSearch = (Button) findViewById(R.id.search_btn);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Registers this handler on the app before opening the search window, which
                // receives the same handler as its callback.
                app.setHandler(handler);
                Handler callback = app.getHandler();
                StockSearchWindow.getInstance(app, context, callback, listView)
                        .show();
            }
        });

        ImageButton btnSetting = (ImageButton) findViewById(R.id.setting_btn);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("选择市场").setSingleChoiceItems(marketNames,
                        marketIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Picking the current market only closes the dialog; a new pick
                                // passes the new index to switchMarket.
                                if (marketIndex != which) {
                                    marketIndex = which;
                                    switchMarket(which);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        btnSetting.setVisibility(View.GONE);
    }

    /**
     * Row taps open the detail view for the tapped row and scroll events drive paging; both treat
     * marketIndex + subTitleIds[0] == 0, which holds only when marketIndex is -1, as index mode.
     */
    protected void initListeners() {
        mItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long itemId) {
                int pos = position;

                // Taps that arrive while HVListView reports SCROLLING are ignored.
                if (listView.scrollState == HVListView.SCROLLING) {
                    Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
                } else {
                    // Without app.loginFlag a no-right message is shown, unless a DialogUtil
                    // dialog is already showing.
                    if (!app.loginFlag) {
                        String tip = app.getNoRightMessage();
                        if (!DialogUtil.isShowing())
                            DialogUtil.showConfirmDialog(app, context, "提示", tip);
                    } else {
                        // Ignored while a query is pending, since rows may still be replaced.
                        if (!requesting) {
                            // Index mode resets the app's current stock and copies the tapped
                            // entry's identifying fields into it, so the detail view starts from a
                            // cleared record.
                            if (marketIndex + subTitleIds[0] == 0) {
                                ArrayList<MarketData> list = app
                                        .getMarketDataList();
                                MarketData item = list.get(pos);
                                MarketData quote = app.getCurrentStock();
                                quote.reset();
                                quote.marketLabel = item.marketLabel;
                                quote.extraInfo = item.extraInfo;
                                quote.marketCode = item.marketCode;
                                quote.marketType = item.marketType;
                                quote.expandMark = item.expandMark;
                                app.mainActivity.changeToStockInfoView(100);
                            } else {
                                ArrayList<MarketData> list = app
                                        .getStockList();
                                // The tapped position is absolute while the app's stock list holds
                                // one page starting at startPos; e.g. startPos 20 and position 25
                                // give index 5. Positions outside the page are ignored.
                                int index = pos - startPos;
                                Logger.infoWithTag(TAG, "onItemClick--->index = "
                                        + index + ", pos = " + pos
                                        + ", start = " + startPos + ", count = "
                                        + list.size());
                                if (index >= 0 && index < list.size()) {
                                    MarketData item = list.get(index);
                                    app.getCurrentStock().copyFrom(item);
                                    app.mainActivity.changeToStockInfoView(100);
                                }
                            }
                        }
                    }
                }
            }
        };
        listView.setOnItemClickListener(mItemClickListener);

        mScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // In index mode scroll positions are not recorded.
                if (marketIndex + subTitleIds[0] == 0) {
                    Logger.errorWithTag(TAG, "onScroll--->return");
                } else {
                    visibleCount = visibleItemCount;
                    firstVisiblePos = firstVisibleItem;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops and fewer rows are held than totalCount, asks for twice the
                // visible count from the first visible row; e.g. 12 visible rows starting at row
                // 30 request 24 rows from 30.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (marketIndex + subTitleIds[0]) != 0) {
                    itemCount = adapter.getCount();
                    if (itemCount < totalCount) {
                        // Loading is shown only when the new window starts at or after the
                        // previous startPos.
                        if (startPos <= firstVisiblePos) {
                            requesting = true;
                            adapter.setLoading(true);
                        }

                        requestNum = visibleCount * 2;
                        // startPos moves before the reply arrives; loadListData later overwrites
                        // it with app.sortInfo.startPos.
                        startPos = firstVisiblePos;

                        Logger.debugWithTag(TAG,
                                "onScrollStateChanged--->mStartPos = "
                                        + startPos + ", mRequestNum = "
                                        + requestNum);

                        requestQuotes(sortField, sortSubField, sortType,
                                startPos, requestNum);
                    }
                }
            }
        };
        listView.setOnScrollListener(mScrollListener);
    }

    /**
     * Adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Ids 1, 2 and 3 open single-choice dialogs for market, sort category and order; each acts
     * only when the pick differs from the current one. Any other id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            new AlertDialog.Builder(this)
                    .setTitle("选择市场")
                    .setSingleChoiceItems(marketNames, marketIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Here switchMarket receives the new index, unlike in the
                                    // sub-title listener.
                                    if (marketIndex != which) {
                                        marketIndex = which;
                                        switchMarket(which);
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
            return true;
        case 2:
            new AlertDialog.Builder(this)
                    .setTitle("排序类别")
                    .setSingleChoiceItems(sortTypeNames, sortTypeIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (sortTypeIndex != which) {
                                        sortTypeIndex = which;
                                        applySortType();
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();

            return true;
        case 3:
            new AlertDialog.Builder(this)
                    .setTitle("排序次序")
                    .setSingleChoiceItems(orderNames, orderIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (orderIndex != which) {
                                        orderIndex = which;
                                        toggleSortOrder();
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();

            return true;
        }
        return false;
    }

    /**
     * Registers this activity's handler on the app before sending; ascending is sent along with
     * nSortType, whose bit 0x80 carries the same direction.
     */
    private void requestQuotes(int nField, int nSubField, int nSortType,
            int nPos, int nCount) {
        app.setHandler(handler);
        NetRequests.sendStatusQueryMode100(app.mainNet, nField, nSubField,
                nSortType, nPos, nCount, ascending);
    }

    /**
     * Resets paging to 10 rows from row 0, clears rows, shows loading, updates the title and
     * scrolls to the top. The argument, not marketIndex, picks the query parameters, and an
     * argument of 0 requests the index list instead of a sorted page.
     */
    private void switchMarket(int oldIndex) {
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        requesting = true;
        adapter.setLoading(true);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(marketNames[marketIndex]);
        listView.setSelectionAfterHeaderView();

        mapIndexToParams(oldIndex);

        if (oldIndex == 0) {
            requestIndexQuotes();
        } else
            requestQuotes(sortField, sortSubField, sortType, startPos,
                    requestNum);
    }

    // 根据子标题编号设置请求的市场参数
    private void mapIndexToParams(int marketIndex) {
        // Ids not listed leave sortField and sortSubField unchanged; the parameter shadows the
        // marketIndex field, which stays untouched. E.g. id 3 gives field 0x0001 with sub-field 2.
        switch (marketIndex) {
        case 0:
            sortField = 0x0064;
            sortSubField = 1;
            break;
        case 1:
            sortField = 0x0064;
            sortSubField = 2;
            break;
        case 2:
            sortField = 0x0064;
            sortSubField = 3;
            break;
        case 3:
            sortField = 0x0001;
            sortSubField = 2;
            break;
        case 4:
            sortField = 0x0001;
            sortSubField = 3;
            break;
        case 5:
            sortField = 0x0001;
            sortSubField = 5;
            break;
        case 6:
            sortField = 0x0001;
            sortSubField = 6;
            break;
        case 7:
            sortField = 0x0002;
            sortSubField = 2;
            break;
        case 8:
            sortField = 0x0002;
            sortSubField = 3;
            break;
        case 9:
            sortField = 0x0002;
            sortSubField = 5;
            break;
        case 10:
            sortField = 0x0002;
            sortSubField = 6;
            break;
        case 11:
            sortField = 0x0002;
            sortSubField = 4;
            break;
        case 12:
            sortField = 0x0002;
            sortSubField = 8;
            break;
        case 13:
            sortField = 0x0002;
            sortSubField = 9;
            break;
        case 14:
            sortField = 0x0003;
            sortSubField = 1;
            break;
        case 15:
            sortField = 0x0003;
            sortSubField = 10;
            break;
        case 16:
            sortField = 0x0003;
            sortSubField = 11;
            break;
        }
    }

    /**
     * Applies the category picked in the menu: restarts paging, resets the order choice to its
     * first entry and to ascending, and takes the code from sortTypeCodes; e.g. index 2 gives 10.
     */
    private void applySortType() {
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        requesting = true;
        adapter.setLoading(true);
        listView.setSelectionAfterHeaderView();

        orderIndex = 0;
        ascending = true;
        sortType = sortTypeCodes[sortTypeIndex];

        requestQuotes(sortField, sortSubField, sortType, startPos, requestNum);
    }

    /**
     * Restarts paging and flips direction, keeping ascending and bit 0x80 of sortType in step;
     * e.g. 9 becomes 0x89 (137) and then 9 again.
     */
    private void toggleSortOrder() {
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        requesting = true;
        adapter.setLoading(true);
        listView.setSelectionAfterHeaderView();

        if (this.ascending) {
            this.ascending = false;
            this.sortType |= 0x0080;
        } else {
            this.ascending = true;
            this.sortType &= 0x007F;
        }

        requestQuotes(sortField, sortSubField, sortType, startPos, requestNum);
    }

    /**
     * Copies the app's reply into rows. totalCount and startPos come from app.sortInfo; rows come
     * from the market data list in index mode, otherwise from the stock list. Each row gets one
     * cell per headerFieldIds entry, 80 wide, with the text and color from getDisplayValue.
     */
    private void loadListData() {
        Logger.debugWithTag(TAG, "loadListData");
        totalCount = app.sortInfo.total;
        startPos = app.sortInfo.startPos;

        ArrayList<MarketData> list = null;

        if (marketIndex + subTitleIds[0] == 0) {
            list = app.getMarketDataList();
        } else {
            list = app.getStockList();
        }

        int width = 80;
        for (int i = 0; i < list.size(); i++) {

            MarketData item = list.get(i);

            MyListItemView.DataSet stockView = new MyListItemView.DataSet();
            MarketData.FieldValue value;
            int width_single;
            {
                for (int j = 0; j < headerFieldIds.length; j++) {
                    width_single = width;

                    value = item.getDisplayValue(headerFieldIds[j]);

                    stockView.addCell(value.text, width_single, value.color);
                }

                // trend takes stepPrice, and the radar mark shows only when trendFlag is positive.
                stockView.trend = item.stepPrice;
                stockView.showRadar = (item.trendFlag > 0);
            }

            // Rows land at absolute positions: with 10 rows held and startPos 0, a 24-row reply
            // replaces rows 0 to 9 and appends 14. A page starting past the end is appended right
            // after the last row; e.g. with 10 rows held and startPos 30, its first row lands at
            // 10.
            if (startPos + i < listItems.size()) {
                listItems.set(startPos + i, stockView);
            } else {
                listItems.add(stockView);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * skipRefresh is cleared either way. When the main activity reports a tab change, rows and
     * sort state are reset to column 1 ascending first; in both cases the current query is resent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (app.skipRefresh)
            app.skipRefresh = false;

        if (!app.mainActivity.tabChanged) {
            Logger.infoWithTag(TAG, "onResume--->mTabChanged!");
            refreshCtrls();
        } else {
            resetSortState();
            refreshCtrls();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same default sort as onCreate, plus clearing rows and stockList; no query is sent from here.
     */
    private void resetSortState() {
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        stockList.clear();

        sortType = IdMapper.mapId(23);
        ascending = true;
        sortType = sortType & 0x007F;
        updateHeaderArrow(headerViews.get(1));
        selectedHeaderIndex = 1;
    }

    /**
     * Strips the arrow from the first header that has one and greys it, then marks head in yellow,
     * ↓ for ascending and ↑ for descending. Stripping runs first, so marking the same header again
     * replaces its arrow instead of adding a second one.
     */
    private void updateHeaderArrow(TextView head) {
        for (int i = 0; i < headers.length; i++) {
            TextView head0 = headerViews.get(i);
            if (head0.getText().toString().endsWith("↓")
                    || head0.getText().toString().endsWith("↑")) {
                head0.setText(head0.getText().toString().substring(0,
                        head0.getText().length() - 1));
                head0.setTextColor(Color.GRAY);
                break;
            }
        }
        if (this.ascending) {
            head.setText(head.getText() + "↓");
            head.setTextColor(Color.YELLOW);
        } else {
            head.setText(head.getText() + "↑");
            head.setTextColor(Color.YELLOW);
        }
    }

    /**
     * Reloads the column config, then resends the current query without changing startPos or
     * requestNum; index mode requests the index list instead. Header views are not rebuilt here.
     */
    public void refreshCtrls() {
        Logger.debugWithTag(TAG, "refreshCtrls");
        initConfig();
        requesting = true;
        adapter.setLoading(true);

        if (marketIndex + subTitleIds[0] == 0) {
            requestIndexQuotes();
        } else
            requestQuotes(sortField, sortSubField, sortType, startPos, requestNum);
    }

    /**
     * Rebuilds the fixed index list and asks for quotes for all its entries, from 0 to its size.
     */
    private void requestIndexQuotes() {
        initIndex();
        app.setHandler(handler);
        NetRequests.sendStockSublist(app.mainNet, indexList, 0,
                indexList.size());
    }

    /**
     * List obtained from app.getMarketDataList and filled by initIndex.
     */
    private ArrayList<MarketData> indexList;

    /**
     * Clears the previous list first, so when the app hands back the same list object, repeated
     * calls do not stack entries; then appends 13 fixed entries: five of market type 1, six of
     * type 2 and two of type 3.
     */
    private void initIndex() {
        Logger.debugWithTag(TAG, "initIndex");
        // 清空先前的数据
        if (indexList != null)
            indexList.clear();

        indexList = app.getMarketDataList();

        MarketData item = new MarketData();
        item.marketType = 1;
        item.marketLabel = "上证指数";
        item.marketCode = "000001";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 1;
        item.marketLabel = "A股指数";
        item.marketCode = "000002";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 1;
        item.marketLabel = "B股指数";
        item.marketCode = "000003";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 1;
        item.marketLabel = "上证50";
        item.marketCode = "000016";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 1;
        item.marketLabel = "上证180";
        item.marketCode = "000010";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "深圳成指";
        item.marketCode = "399001";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "成分A指";
        item.marketCode = "399002";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "成分B指";
        item.marketCode = "399003";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "沪深300";
        item.marketCode = "399300";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "中小板指";
        item.marketCode = "399005";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 2;
        item.marketLabel = "创业板指";
        item.marketCode = "399006";
        indexList.add(item);

        // 增加香港指数
        item = new MarketData();
        item.marketType = 3;
        item.marketLabel = "恒生指数";
        item.marketCode = "999999";
        indexList.add(item);

        item = new MarketData();
        item.marketType = 3;
        item.marketLabel = "国企指数";
        item.marketCode = "999998";
        indexList.add(item);

    }
}
