/*
 * Shows a ranked quote list for the Shanghai and Shenzhen markets, with a top tab bar that swaps
 * the list for separate index, sector, Hong Kong, US, futures and global views. All of these views
 * and the request code share one handler. Messages 100 and 101 go to whichever view the selected
 * top tab owns, and for the list tab they go to loadListData. The list's request state is
 * sortMarket, stockType, sortType, startPos and requestNum. Market changes, header clicks, menu
 * choices and scrolling all rewrite these fields and then resend them through requestSortData. In
 * onCreate, the handler, head config and views must exist before the header, listeners and tab
 * bars are built.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import obnonia.qlmobile.view.Ctrl_MyStock_Radar;
import obnonia.qlmobile.view.Ctrl_StockSort_BanKuai;
import obnonia.qlmobile.view.Ctrl_StockSort_HongKong;
import obnonia.qlmobile.view.Ctrl_StockSort_QiHuo;
import obnonia.qlmobile.view.Ctrl_StockSort_QuanQiu;
import obnonia.qlmobile.view.Ctrl_StockSort_US;
import obnonia.qlmobile.view.Ctrl_StockSort_ZhiShu;
import obnonia.qlmobile.view.Ctrl_SubTitle;

/**
 * 类名: StockSortList
 * <br>功能简述: 显示排序数据列表
 */
public class StockSortList extends BaseActivity 
{
    private static final String TAG = StockSortList.class.getSimpleName();
    /**
     * Selects the column set that initConfig loads: 1001 for the quote layout and 1002 for the
     * other price mode. It is changed by the switch button and reset to 1001 when the list tab is
     * chosen again.
     */
    public int dataMode = 1001;
    private LinearLayout stockListLayout;
    private HVListView listView;
    private ArrayList<MyListItemView.DataSet> listItems;
    private DataListAdapter adapter;
    /**
     * True from the moment a request is sent until message 100 or 101 arrives. While it is set,
     * item clicks are ignored and the adapter shows its loading state.
     */
    private boolean requesting;
    /**
     * Total row count reported by the last sort reply. Scroll paging only sends a request while
     * the adapter holds no more than this many items.
     */
    private int totalCount;
    public Ctrl_SubTitle subTitle;
    public Ctrl_SubTitle subTitleTop;
    public Ctrl_StockSort_ZhiShu zhiShuView;
    public Ctrl_StockSort_BanKuai bankuaiView;
    public Ctrl_StockSort_HongKong hongKongView;
    public Ctrl_StockSort_US usView;
    public Ctrl_StockSort_QiHuo qiHuoView;
    public Ctrl_StockSort_QuanQiu quanQiuView;
    public Button backButton;
    public Ctrl_MyStock_Radar radarView;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    protected View.OnClickListener headerClickListener;
    private ArrayList<MarketData> marketDataList = new ArrayList<MarketData>();//市场数据列表
    private Intent launchIntent = null;
    private int marketIndex = 0;
    private int sortItemIndex = 0;
    private int orderIndex = 0;
    private int visibleCount = 0;
    private int firstVisible = 0;
    private int itemCount = 0;
    /**
     * Together with startPos, this defines the window of rows asked for. Every reset puts it back
     * to 10 rows, and scrolling sets it to twice the visible row count.
     */
    private int requestNum = 10;
    private int startPos = 0;
    /**
     * Sort id from the previous header click, stored before any direction bit is added. Clicking
     * the first column again with the same id sends nothing.
     */
    private int lastSortType = 0;
    /**
     * Low seven bits hold the sort field and bit 0x80 marks descending order. For example, 6
     * ascending becomes 134 when descending, and 134 & 0x7F gives 6 back.
     */
    private int sortType = 0;
    private int sortMarket = 0;
    private int stockType = 0;//股票类型
    private boolean ascending = true;
    /**
     * 1 or 2, toggled by the switch button together with dataMode and the button label.
     */
    private int priceMode = 1;

    /**
     * Header TextViews in column order, rebuilt by initListHeader. updateHeaderArrow indexes it
     * with the same positions as headTexts.
     */
    private ArrayList<TextView> headerViews = new ArrayList<TextView>();
    //当前点击的表头列
    private int sortColumn = 0;
    /**
     * 市场列表
     */
    private static final String[] marketNames = { "沪深A股", "沪深B股", "上证A股",
            "上证B股", "上证基金", "上证债券", "深证A股", "深证B股", "深证基金", "深证债券", "中小板",
            "创业板", "B转H股", "股份转让", "风险警示", "退市整理" };

    /**
     * Sort choices for options menu item 2. sortItemTypes is parallel to this array, so position 2
     * ("总量") sends sort type 6.
     */
    private static final CharSequence[] sortItemNames = { "幅度", "涨跌", "总量",
            "金额", "换手" };
    private static final int[] sortItemTypes = { 1, 2, 6, 7, 4 };
    private static final CharSequence[] orderNames = { "正序", "逆序" };
    /**
     * The same array as marketNames. Sub-tab labels and dialog entries therefore line up with
     * marketIds position for position.
     */
    private static final String[] subTitleNames = marketNames;
    /**
     * Market id for each position in marketNames. Positions and ids match up to 12 and then
     * diverge: position 12 is id 21 and position 15 is id 23.
     */
    private static final int[] marketIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
            12, 21, 13, 22, 23 };

    /**
     * Top-tab button ids. In the six-tab layout they are not positions in marketTabNames, because
     * idQiHuo (5) sits at position 4. Only idZhiShu is used as a position, and 1 holds "指数" in
     * both layouts.
     */
    public static int idHuShen = 0;
    public static int idZhiShu = 1;
    public static int idBanKuai = 2;
    public static int idGangGu = 3;
    public static int idMeiGu = 4;
    public static int idQiHuo = 5;
    public static int idQuanQiu = 6;
    /**
     * Filled in onCreate according to app.functionType. Only type 109 includes the US tab, and
     * tabIds stays parallel to this array.
     */
    private String[] marketTabNames;
    private int[] tabIds;

    /**
     * Tokens for the market sub-tabs, carrying marketIds as button ids.
     */
    private ArrayList<Token> marketSubTitles = new ArrayList<Token>();
    /**
     * Tokens for the top tabs, carrying tabIds as button ids.
     */
    private ArrayList<Token> topSubTitles = new ArrayList<Token>();
    /**
     * Column labels, labels and field ids copied from app by initConfig. headTypes decides which
     * field goes into each cell in loadListData.
     */
    private CharSequence[] headTexts;
    private CharSequence[] altHeadTexts;
    private int[] headTypes;
    private Button switchButton;
    
    /**
     * Builds the screen and sets up the request parameters but sends no sort request itself. The
     * first request is sent from onResume through refreshCtrls, unless the skipRefresh branch
     * there is taken.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.infoWithTag(TAG, "onCreate");
        setContentView(R.layout.mystock);

        // 根据客户端类型设置市场标签
        if (app.functionType == 109)
        {
            // Type 109 gets seven tabs including US stocks. Every other type gets six tabs, so
            // tabIds is not a contiguous range there.
            marketTabNames = new String[] { "沪深", "指数", "板块", "港股",
                    "美股", "期货", "全球市场" };
            tabIds = new int[] { idHuShen, idZhiShu, idBanKuai, idGangGu,
                    idMeiGu, idQiHuo, idQuanQiu };
        }
        else
        {
            marketTabNames = new String[] { "沪深", "指数", "板块", "港股", "期货",
                "全球市场" };
            tabIds = new int[] { idHuShen, idZhiShu, idBanKuai, idGangGu,
                idQiHuo, idQuanQiu };

        }
        // The title is set from marketIndex right after this block, so an unknown sub_title_id
        // leaves index 0, which is "沪深A股".
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            int subTitleId = bundle.getInt("sub_title_id");
            if (subTitleId > 0)
            {
                // The sub_title_id extra is a market id and not an index, so it becomes an index
                // by finding its position in marketIds. For example, an id of 7 gives index 6 and
                // an id of 21 gives index 12.
                for (int i = 0; i < marketIds.length; i++)
                {
                    if (marketIds[i] == subTitleId)
                    {
                        marketIndex = i;
                    }
                }
                Logger.infoWithTag(TAG, "onCreate--->sub_title_id = " + subTitleId);
            }
        }
        ((TextView) findViewById(R.id.title))
                .setText(marketNames[marketIndex]);
        app = (QLMobile) getApplication();
        context = this;
        app.stockSortList = this;
        /* 初始化控件 */
        initHandler();
        // initConfig must run before initListHeader because the header is built from headTexts.
        // initViews must also run before initListHeader, which uses listView and sets its header
        // view and width.
        initConfig();

        initViews();
        initListHeader();
        initListeners();
        initSubTitle();
        initTopSubTitle();
        // The sub-tab row only belongs to the list tab, so it is hidden when another top tab
        // starts out selected.
        if (subTitleTop.getSelectedButtonID() != idHuShen)
        {
            setSubTitleVisible(false);
        }

        // The loading state is set here, but no request is sent. setMarketParams only fills in
        // sortMarket and stockType for the later request.
        requesting = true;
        adapter.setLoading(true);
        startPos = 0;
        requestNum = 10;
        // The market id is rebuilt from the index here (marketIds[index]) because
        // setMarketParams switches on ids and not on indexes.
        setMarketParams(marketIds[marketIndex]);
        // The initial sort is type 0 and ascending. The 0x7F mask clears the descending bit, which
        // is already clear for 0.
        sortType = 0;
        ascending = true;
        sortType &= 0x7F;
        sortColumn = 0;
    }
    
    /**
     * 初始化消息处理
     */
    protected void initHandler()
    {
        // A single handler serves this activity and every embedded view. Each view is given this
        // instance by setHandler, and requestSortData registers it with app before a request.
        handler = new MessageHandler(this)
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // 100 and 101 carry data; only 101 is logged as pushed data. Only 100 closes
                    // the progress indicator.
                    case 100:
                    case 101:
                        if (msg.what == 101)
                        {
                        	Logger.debugWithTag(TAG, "handleMessage--->MSG_PUSH_DATA");
                        }
                        else
                        {
                        	closeProgress();
                        }
                        // The loading state is cleared before routing, so it ends no matter which
                        // view the data belongs to.
                        if (requesting)
                        {
                            requesting = false;
                            adapter.setLoading(false);
                        }
                        // Routing follows the currently selected top tab, not the request that
                        // produced the message. Data therefore reaches the visible view, and the
                        // list tab is the fallback.
                        if (subTitleTop.getSelectedButtonID() == idBanKuai)
                        {
                            bankuaiView.handleMessage(msg);
                        }
                        else if (subTitleTop.getSelectedButtonID() == idZhiShu)
                        {
                            zhiShuView.onDataReceived(msg);
                        }
                        else if (subTitleTop.getSelectedButtonID() == idGangGu)
                        {
                            hongKongView.onDataReceived(msg);
                        }
                        else if (subTitleTop.getSelectedButtonID() == idMeiGu)
                        {
                            usView.handleResponse(msg);
                        }
                        else if (subTitleTop.getSelectedButtonID() == idQiHuo)
                        {
                            qiHuoView.onMessage(msg);
                        }
                        else if (subTitleTop.getSelectedButtonID() == idQuanQiu)
                        {
                            quanQiuView.onDataMessage(msg);
                        }
                        else
                        {
                            loadListData();
                        }
                        break;
                    // Opens the stock detail view with mode 17, the same call an item click makes.
                    case 103:
                        app.mainActivity.changeToStockInfoView(17);
                        break;
                    // Re-requests data for the current tab with refreshCtrls.
                    case 111:
                        Logger.debugWithTag(TAG, "handleMessage--->MSG_REFRESH_BACKFROMSEARCH");
                        refreshCtrls();
                        break;
                    default:
                        break;
                }
                // Every message, handled or not, is also passed on to the base handler.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 初始化顶部标签
     */
    protected void initTopSubTitle()
    {
        // Each top tab's token uses its id from tabIds, so listeners compare against the idX
        // constants rather than positions.
        Logger.errorWithTag(TAG, "initSubTitle_Top");

        for (int i = 0; i < marketTabNames.length; i++)
        {
            Token token = new Token(tabIds[i], marketTabNames[i]);
            topSubTitles.add(token);
        }
        if (null == subTitleTop)
        {
            subTitleTop = (Ctrl_SubTitle) findViewById(R.id.sub_title_top);
            subTitleTop.setVisibility(View.VISIBLE);
        }
        // Every branch below hides all views except its own and then starts that view's request.
        // Adding a tab means adding a GONE call for it in each branch.
        subTitleTop.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener()
        {

            @Override
            public boolean onButtonSwitch(View button, int oldIdx, int newIdx,
                    String text)
            {
                Logger.infoWithTag(TAG,
                        "m_subTitle_Top.onButtonChanged--->index = " + oldIdx + ", id = "
                                + newIdx);
                // The sector view is returned to its first page whenever any tab is pressed,
                // including the tab that is already selected.
                bankuaiView.switchToView(0, false);
                // The id of the pressed tab arrives in newIdx; the log above prints it as "id".
                if (newIdx == idHuShen)
                {
                    setSubTitleVisible(true);
                    stockListLayout.setVisibility(View.VISIBLE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    bankuaiView.clearData();
                    // Back on the list tab, the quote layout is restored. Config and header are
                    // rebuilt for dataMode 1001, the sort resets to type 0 ascending, and a new
                    // request goes out for the selected sub-tab market.
                    dataMode = 1001;
                    listView.resetScroll();
                    initConfig();
                    initListHeader();
                    sortType = 0;
                    ascending = true;
                    sortType &= 0x7F;
                    sortColumn = 0;
                    onMarketChanged(subTitle.getSelectedButtonID());
                }
                else if (newIdx == idZhiShu)
                {
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.VISIBLE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    bankuaiView.clearData();

                    ((TextView) findViewById(R.id.title))
                    		.setText(marketTabNames[idZhiShu]);
                    // The handler is set again before each request because the views share it with
                    // the rest of the activity.
                    zhiShuView.setHandler(handler);
                    zhiShuView.sendRequest();
                }
                else if (newIdx == idBanKuai)
                {
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.VISIBLE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    bankuaiView.setHandler(handler);
                    bankuaiView.refresh();
                }
                else if (newIdx == idGangGu)
                {
                    // Without Hong Kong rights (hkRights 0), a notice dialog is shown once and the
                    // method returns true before changing any view or sending a request. Every
                    // other branch returns false.
                    if (app.hkRights == 0)
                    {
                        // 弹出对话框提示不支持
                        String content = app.getNoRightMessage();
                        if (!DialogUtil.isShowing())
                        {
                            DialogUtil.showConfirmDialog(app, context, "提示",
                                    content);
                        }
                        return true;
                    }
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.VISIBLE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    hongKongView.setHandler(handler);
                    hongKongView.sendRequest();
                }
                else if (newIdx == idMeiGu)
                {
                    if (app.otherRights == 0)
                    {
                        // 弹出对话框提示不支持
                        String content = app.getNoRightMessage();
                        if (!DialogUtil.isShowing())
                        {
                            DialogUtil.showConfirmDialog(app, context, "提示",
                                    content);
                        }
                        return true;
                    }
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.VISIBLE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    usView.setHandler(handler);
                    usView.sendRequest();
                }
                else if (newIdx == idQiHuo)
                {
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.VISIBLE);
                    quanQiuView.setVisibility(View.GONE);
                    radarView.setVisibility(View.GONE);
                    qiHuoView.setHandler(handler);
                    qiHuoView.sendRequest();
                }
                else if (newIdx == idQuanQiu)
                {
                    setSubTitleVisible(false);
                    stockListLayout.setVisibility(View.GONE);
                    bankuaiView.setVisibility(View.GONE);
                    zhiShuView.setVisibility(View.GONE);
                    hongKongView.setVisibility(View.GONE);
                    usView.setVisibility(View.GONE);
                    qiHuoView.setVisibility(View.GONE);
                    quanQiuView.setVisibility(View.VISIBLE);
                    radarView.setVisibility(View.GONE);
                    quanQiuView.setHandler(handler);
                    quanQiuView.sendRequest();
                }
                // Returned false for every tab switch that proceeds.
                return false;
            }
        });
        // Each tab spans the full screen width from displayMetrics at the height of the
        // sub_title_height dimension, and tabIds[0] (idHuShen) is the initial selection.
        int normalHeight = (int) this.getResources().getDimension(
                R.dimen.sub_title_height);

        subTitleTop.updateView(0,
                app.displayMetrics.widthPixels, normalHeight, tabIds[0], "行情",
                topSubTitles);
    }

    /**
     * 初始化二级标签
     */
    protected void initSubTitle()
    {
        // Tokens pair each market name with its id from marketIds.
        Logger.errorWithTag(TAG, "initSubTitle");

        for (int i = 0; i < subTitleNames.length; i++)
        {
            Token token = new Token(marketIds[i], subTitleNames[i]);
            marketSubTitles.add(token);
        }
        if (null == subTitle)
        {
            subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
        }
        // The code stores the first int argument as marketIndex, a position in marketNames, and
        // passes the second to onMarketChanged, which treats it as a market id.
        subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener()
        {

            @Override
            public boolean onButtonSwitch(View button, int oldIdx, int newIdx,
                    String text)
            {
                // Choosing the position that is already current sends nothing.
                if (marketIndex != oldIdx)
                {
                    marketIndex = oldIdx;
                    onMarketChanged(newIdx);
                }
                return false;
            }
        });
        // Button height comes from the same dimension as the top tab row.
        int normalHeight = (int) this.getResources().getDimension(
                R.dimen.sub_title_height);

        // The initial selection is the id of the current market, that is
        // marketIds[marketIndex].
        subTitle.updateView(1,
                app.displayMetrics.widthPixels, normalHeight,
                marketIds[marketIndex], "行情", marketSubTitles);
    }

    /**
     * 初始化UI配置
     */
    protected void initConfig()
    {
    	// app.loadHeadConfig fills the shared label and id arrays for dataMode. The three fields
    	// below just reference them, so this must run again after dataMode changes.
    	Logger.debugWithTag(TAG, "initConfig");
        app.loadHeadConfig(dataMode);
        this.headTexts = app.hqColumnLabels;
        this.altHeadTexts = app.hqDetailLabels;
        this.headTypes = app.hqDetailIds;
    }

    /**
     * 初始化列表表头
     */
    protected void initListHeader()
    {
        // The click listener is created once and kept across rebuilds. Every header TextView
        // shares it.
        if (null == headerClickListener)
        {
            headerClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Logger.debugWithTag(TAG, "mListHeaderClickListener");
                    // The clicked label may end in an arrow, which is stripped before matching. If
                    // no label matches, i falls back to 0, the first column.
                    TextView tv = (TextView) v;
                    String headText = new String();
                    int i = 0;
                    for (i = 0; i < headTexts.length; i++)
                    {
                        headText = tv.getText().toString();
                        if (tv.getText().toString().endsWith("↓")
                                || tv.getText().toString().endsWith("↑"))
                        {
                            headText = headText
                                    .substring(0, headText.length() - 1);
                        }
                        if (headText.compareToIgnoreCase(headTexts[i]
                                .toString()) == 0)
                        {
                            Logger.debugWithTag(TAG, "headText = " + headText
                                    + ", heads = " + headTexts[i]);
                            break;
                        }
                    }
                    if (i >= headTexts.length)
                    {
                        i = 0;
                    }
                    // hqSortIds is indexed with the same position as headTexts, so it must have at
                    // least as many entries.
                    sortType = IdMapper.mapId(app.hqSortIds[i]);

                    // Clicking the first column twice in a row sends nothing the second time. A
                    // new first-column sort always starts ascending.
                    if (headText.compareToIgnoreCase(headTexts[0].toString()) == 0)
                    {
                        if (lastSortType == sortType)
                        {
                            Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
                            return;
                        }
                        else
                        {
                            ascending = true;
                            sortType &= 0x7F;
                        }
                    }
                    // The id saved here has no direction bit yet, because the bit is applied
                    // below.
                    lastSortType = sortType;
                    if (sortType == 0)
                    {
                        Logger.errorWithTag(TAG, "Sort not! headText = " + headText);
                    }
                    Logger.debugWithTag(TAG, "Sort type = " + sortType);
                    /* 更新请求参数 */
                    requesting = true;
                    // Each header sort restarts at row 0 with a 10-row window.
                    adapter.setLoading(true);
                    startPos = 0;
                    requestNum = 10;
                    // The arrow shown is the opposite of the order just requested, which makes
                    // each click flip the order. A bare label asks ascending and gets "↓", a "↓"
                    // label asks descending and gets "↑", and a "↑" label goes back to ascending.
                    if (tv.getText().toString().endsWith("↓"))
                    {
                        ascending = false;
                        sortType |= 0x80;
                    }
                    else if (tv.getText().toString().endsWith("↑"))
                    {
                        ascending = true;
                        sortType &= 0x7F;
                    }
                    else
                    {
                        ascending = true;
                        sortType &= 0x7F;
                    }
                    // Must run after ascending is set, because it chooses the arrow from it.
                    updateHeaderArrow(tv);
                    // Records the clicked position; if nothing matched, this is 0.
                    sortColumn = i;
                    requestSortData(sortMarket, stockType, sortType, startPos,
                            requestNum);
                }
            };
        }
        // The header row is rebuilt from scratch each time, so headerViews is cleared along with
        // the layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.listheader);
        layout.removeAllViews();
        headerViews.clear();
        LinearLayout l = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.hq_list_item, null);
        LinearLayout llHead1 = (LinearLayout) l.findViewById(R.id.item1);
        LinearLayout llHead2 = (LinearLayout) l.findViewById(R.id.head);
        l.setVerticalGravity(Gravity.CENTER);
        llHead1.setVerticalGravity(Gravity.CENTER);
        llHead2.setVerticalGravity(Gravity.CENTER);
        
        // llHead1 is the fixed left header, 100 pixels wide, holding only column 0. llHead2 holds
        // the remaining columns and scrolls sideways.
        ViewGroup.LayoutParams ll = llHead1.getLayoutParams();
        ll.width = 100;

        llHead1.removeAllViews();
        llHead1.setLayoutParams(ll);
        llHead1.setPadding(0, 0, 0, 0);
        int w = 80;
        

        ll = llHead2.getLayoutParams();
        // Column 1 is 120 wide and the others are 80. With 8 labels, for example, this gives 80 ×
        // 6 + 120 = 600.
        ll.width = w * (headTexts.length - 2) + 120;
        llHead2.setLayoutParams(ll);
        if (headTexts != null)
        {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams logp = new LinearLayout.LayoutParams(120,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) this.getResources().getDimension(
                    R.dimen.font_middle));
            tv.setText(headTexts[0]);
            tv.setTextColor(Color.GRAY);
            tv.setOnClickListener(headerClickListener);
            llHead1.addView(tv, logp);
            headerViews.add(tv);
            // Columns from 1 on go into the scrolling part; the third LayoutParams argument is the
            // layout weight.
            for (int i = 1; i < headTexts.length; i++)
            {
                tv = new TextView(context);
                logp = new LinearLayout.LayoutParams((i==1)?120:w,
                		ViewGroup.LayoutParams.WRAP_CONTENT, 17);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) this.getResources().getDimension(
                        R.dimen.font_middle));
                tv.setText(headTexts[i]);
                tv.setTextColor(Color.GRAY);
                tv.setOnClickListener(headerClickListener);
                llHead2.addView(tv, logp);
                headerViews.add(tv);
            }
        }
        else
        {
            Logger.errorWithTag(TAG, "heads==null!");
        }
        layout.addView(l);

        // ll now holds llHead2's params, so the list gets the scrolling header and its width, for
        // example 600.
        listView.headerView = llHead2;
        listView.setWidth(ll.width);
    }

    /**
     * 初始化View
     */
    protected void initViews()
    {
        // Each lookup runs only while its field is still null, so calling this again keeps the
        // existing views and listeners.
        if (null == backButton)
        {
            backButton = (Button) findViewById(R.id.btn_back);
        }
        if (null == stockListLayout)
        {
            stockListLayout = (LinearLayout) findViewById(R.id.layout_stock_list);
            stockListLayout.setVisibility(View.VISIBLE);
        }

        // Each embedded view gets the shared handler. Every view except the radar also gets a
        // listener that copies its title into the screen title.
        if (null == zhiShuView)
        {
            zhiShuView = (Ctrl_StockSort_ZhiShu) findViewById(R.id.layout_stock_list_zhishu);
            zhiShuView.setVisibility(View.GONE);
            zhiShuView.setHandler(handler);
        }
        if (null == hongKongView)
        {
            hongKongView = (Ctrl_StockSort_HongKong) findViewById(R.id.layout_stock_list_hongkong);
            hongKongView.setVisibility(View.GONE);
            hongKongView.setHandler(handler);
            hongKongView.setOnTitleChangedListener(new Ctrl_StockSort_HongKong.TitleChangedListener()
            {
                @Override
                public void onTitleChanged(String title)
                {
                    ((TextView) findViewById(R.id.title)).setText(title);
                }
            });
        }
        if (null == usView)
        {
            usView = (Ctrl_StockSort_US) findViewById(R.id.layout_stock_list_us);
            usView.setVisibility(View.GONE);
            usView.setHandler(handler);
            usView.setOnTitleChangedListener(new Ctrl_StockSort_US.TitleChangedListener()
            {
                @Override
                public void onTitleChanged(String title)
                {
                    ((TextView) findViewById(R.id.title)).setText(title);
                }
            });
        }
        if (null == qiHuoView)
        {
            qiHuoView = (Ctrl_StockSort_QiHuo) findViewById(R.id.layout_stock_list_qihuo);
            qiHuoView.setVisibility(View.GONE);
            qiHuoView.setHandler(handler);
            qiHuoView.setOnTitleChangedListener(new Ctrl_StockSort_QiHuo.OnTitleChangedListener()
            {
                @Override
                public void onTitleChanged(String title)
                {
                    ((TextView) findViewById(R.id.title)).setText(title);
                }
            });
        }
        if (null == quanQiuView)
        {
            quanQiuView = (Ctrl_StockSort_QuanQiu) findViewById(R.id.layout_stock_list_quanqiu);
            quanQiuView.setVisibility(View.GONE);
            quanQiuView.setHandler(handler);
            quanQiuView.setOnTitleChangedListener(new Ctrl_StockSort_QuanQiu.OnTitleChangedListener()
            {
                @Override
                public void onTitleChanged(String title)
                {
                    ((TextView) findViewById(R.id.title)).setText(title);
                }
            });
        }
        if (null == bankuaiView)
        {
            bankuaiView = (Ctrl_StockSort_BanKuai) findViewById(R.id.layout_stock_list_bankuai);
            bankuaiView.setVisibility(View.GONE);
            bankuaiView.setHandler(handler);
            bankuaiView.setOnTitleChangedListener(new Ctrl_StockSort_BanKuai.TitleChangedListener()
            {
                @Override
                public void onTitleChanged(String title)
                {
                    ((TextView) findViewById(R.id.title)).setText(title);
                }
            });
        }
        if (null == radarView)
        {
            radarView = (Ctrl_MyStock_Radar) findViewById(R.id.layout_radar_list);
            radarView.setVisibility(View.GONE);
        }
        if (null == listView)
        {
            /* 初始化列表视图 */
            listView = (HVListView) findViewById(R.id.listview);
            listItems = new ArrayList<MyListItemView.DataSet>();
            // The adapter is built around listItems itself. loadListData, refreshStockItems and
            // clearList change that list and then call notifyDataSetChanged.
            adapter = new DataListAdapter(app, this, listView, listItems, 1);
            listView.setAdapter(adapter);
        }

        // The switch button is hidden here, but its listener is still attached.
        switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setVisibility(View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles between price mode 1 with dataMode 1001 and mode 2 with dataMode 1002,
                // then rebuilds the header. The sort is reset to type 0 ascending and rows 0–9 are
                // requested again.
                if (priceMode == 2)
                {
                    priceMode = 1;
                    switchButton.setText("主 力");
                    dataMode = 1001;
                }
                else
                {
                    priceMode = 2;
                    switchButton.setText("报 价");
                    dataMode = 1002;
                }
                // refreshStockItems runs before initConfig, so the placeholder rows use the column
                // count loaded before the switch.
                listView.resetScroll();
                refreshStockItems();
                initConfig();
                initListHeader();
                requesting = true;
                adapter.setLoading(true);
                startPos = 0;
                requestNum = 10;
                sortType = 0;
                ascending = true;
                sortType &= 0x7F;
                sortColumn = 0;
                requestSortData(sortMarket, stockType, sortType, startPos,
                        requestNum);
            }
        });
        Button searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The search window is given the handler that app holds after this handler was
                // registered.
                app.setHandler(handler);
                Handler handler = app.getHandler();
                StockSearchWindow searchWindow = StockSearchWindow
                        .getInstance(app, context, handler, listView);
                searchWindow.show();
            }
        });

        // Opens the same market dialog as options menu item 1. The button is hidden at the end of
        // this method.
        ImageButton settingButton = (ImageButton) findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(context).setTitle("选择市场")
                        .setSingleChoiceItems(marketNames, marketIndex,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        // The dialog position becomes marketIndex, and the id at
                                        // that position is sent on. For example, choosing 11
                                        // ("创业板") sends id 12.
                                        if (marketIndex != which)
                                        {
                                            marketIndex = which;
                                            onMarketChanged(marketIds[which]);
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });
        settingButton.setVisibility(View.GONE);
    }

    protected void initListeners()
    {
        // A tap during a scroll or while a request is pending does nothing.
        itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id)
            {
                /* 防止滚动中响应 */
                if (listView.scrollState == HVListView.SCROLLING)
                {
                    Logger.debugWithTag(TAG, "onItemClick--->Scrolling");
                    return;
                }
                if (!requesting)
                {
                    ArrayList<MarketData> dataList = app.getStockList();
                    // app.getStockList holds only the window that starts at startPos, so the list
                    // position is shifted into it. For example, startPos 20 and pos 25 give entry
                    // 5. Rows outside the window do nothing.
                    int index = pos - startPos;
                    Logger.debugWithTag(TAG,
                            "onItemClick--->index = " + index + ", pos = " + pos
                                    + ", start = " + startPos + ", count = "
                                    + dataList.size());
                    if (index >= 0 && index < dataList.size())
                    {
                        Logger.infoWithTag(TAG, "onItemClick--->ok!");

                        MarketData data = dataList.get(index);
                        app.setCurrentStock(data);
                        app.mainActivity.changeToStockInfoView(17);
                    }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);

        // onScroll only records the visible range. The request is sent when scrolling stops.
        scrollListener = new AbsListView.OnScrollListener()
        {
        	/**
        	 * 当列表滚动时调用
        	 * 
        	 *  @param view 当前视图
    		 *  @param firstVisibleItem 第一个可见列表项的位置
    		 *  @param visibleItemCount 可见列表项个数
    		 *  @param totalItemCount 列表项总数
        	 */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
            		int visibleItemCount, int totalItemCount)
            {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            /**
             * 列表滚动状态改变时调用
             * 
             * @param view
             * @param scrollState
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // Paging only runs while the adapter holds no more than totalCount items.
                    itemCount = adapter.getCount();
                    if (itemCount <= totalCount)
                    {
                        // The loading state is set only when the window moves down or stays put.
                        // Scrolling back up still sends a request but leaves item clicks enabled.
                        if (startPos <= firstVisible)
                        {
                            requesting = true;
                            adapter.setLoading(true);
                        }

                        // The request covers twice what is on screen from the first visible row.
                        // For example, 8 rows visible from row 30 asks for 16 rows starting at 30.
                        requestNum = visibleCount * 2;
                        startPos = firstVisible;

                        Logger.infoWithTag(TAG,
                                "onScrollStateChanged--->mStartPos = "
                                        + startPos + ", mRequestNum = "
                                        + requestNum);
                        requestSortData(sortMarket, stockType, sortType,
                                startPos, requestNum);
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * 准备选项菜单
     * 
     * @param menu
     * @return Boolean
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Always lets the options menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed = true;

        // Item 1 picks the market, item 2 the sort field and item 3 the order. Any other id
        // returns false so it can be handled elsewhere.
        switch (item.getItemId())
        {
            case 1:
                new AlertDialog.Builder(this).setTitle("选择市场")
                        .setSingleChoiceItems(marketNames, marketIndex,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        if (marketIndex != which)
                                        {
                                            marketIndex = which;
                                            onMarketChanged(marketIds[which]);
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                break;
            // Picking a different sort field goes through onSortItemChanged, which always restarts
            // in ascending order.
            case 2:
                new AlertDialog.Builder(this).setTitle("排序类别")
                        .setSingleChoiceItems(sortItemNames, sortItemIndex,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        if (sortItemIndex != which)
                                        {
                                            sortItemIndex = which;
                                            onSortItemChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                break;
            // orderNames has two entries, so any new choice flips the current direction in
            // onOrderChanged.
            case 3:
                new AlertDialog.Builder(this).setTitle("排序次序")
                        .setSingleChoiceItems(orderNames, orderIndex,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        if (orderIndex != which)
                                        {
                                            orderIndex = which;
                                            onOrderChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                break;
            default:
                isProcessed = false;
                break;
        }
        return isProcessed;
    }

    /**
     * Returns false without calling super, so this activity consumes no key itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * 请求数据
     * 
     * @param sortMarket
     * @param stockType
     * @param sortType
     * @param startPos
     * @param requestNum
     */
    private void requestSortData(int sortMarket, int stockType, int sortType,
            int startPos, int requestNum)
    {
        // sortType carries the direction in bit 0x80, so a descending request logs a value of 128
        // or more.
        Logger.infoWithTag(TAG, "RequestStockSort--->stocktype = "
                + stockType + ", sorttype = " + sortType + ", start = "
                + startPos + ", num = " + requestNum);
        // This activity's handler is registered with app before every query.
        app.setHandler(handler);
        NetRequests.sendDefaultStatusQuery(app.mainNet, sortMarket, stockType,
                sortType, startPos, requestNum);
    }

    /**
     * 请求默认排序
     */
    private void requestDefaultSort()
    {
        app.setHandler(handler);
        // Uses fixed market 101 and type 2 rather than the fields set by setMarketParams, while
        // keeping the current sort and window.
        requestSortData(101, 2, sortType, startPos, requestNum);
    }

    /**
     * 根据市场点击的按钮更换要请求的股票市场和股票类型
     * 
     * @param index
     */
    private void onMarketChanged(int index)
    {
        // index is a market id, not a position. marketIndex must already point at the chosen
        // entry, because the title is read from it.
        Logger.infoWithTag(TAG, "OnChangeMarketRequest--->index = " + index);
        startPos = 0;
        requestNum = 10;
        // The list is emptied and the request restarts at row 0 with 10 rows.
        listItems.clear();
        /* 更新请求参数 */
        requesting = true;
        adapter.setLoading(true);
        ((TextView) findViewById(R.id.title)).setText(marketNames[marketIndex]);
        // Scrolls back to the first row so the new market starts at the top.
        listView.setSelectionAfterHeaderView();
        setMarketParams(index);
        // marketIds holds no 0, so the ids built in this class always take the else branch. A 0
        // shows the index title and asks for the default sort.
        if(index == 0)
        {
        	((TextView) findViewById(R.id.title))
    		.setText(marketTabNames[idZhiShu]);
        	requestDefaultSort();
        }
        else
        {
        	requestSortData(sortMarket, stockType, sortType, startPos,
                    requestNum);
        }
    }

    /**
     * 设置请求参数
     * 
     * @param index
     */
    private void setMarketParams(int index)
    {
        /* 设置市场和股票类型 */
        switch (index)
        {
            // The switch is on market ids, and each id gives a market and stock type pair. For
            // example, id 7 ("深证A股", position 6) gives market 2 and type 2, and id 21 ("B转H股")
            // gives market 2 and type 7. An unknown id leaves both fields unchanged.
            case 0:
            	sortMarket = 100;
                stockType = 1;
                break;
            case 1:
            	sortMarket = 100;
                stockType = 2;
                break;
            case 2:
            	sortMarket = 100;
                stockType = 3;
                break;
            case 3:
            	sortMarket = 1;
                stockType = 2;
                break;
            case 4:
            	sortMarket = 1;
                stockType = 3;
                break;
            case 5:
            	sortMarket = 1;
                stockType = 5;
                break;
            case 6:
            	sortMarket = 1;
                stockType = 6;
                break;
            case 7:
            	sortMarket = 2;
                stockType = 2;
                break;
            case 8:
            	sortMarket = 2;
                stockType = 3;
                break;
            case 9:
            	sortMarket = 2;
                stockType = 5;
                break;
            case 10:
            	sortMarket = 2;
                stockType = 6;
                break;
            case 11:
            	sortMarket = 2;
                stockType = 4;
                break;
            case 12:
            	sortMarket = 2;
                stockType = 8;
                break;
            case 13:
            	sortMarket = 2;
                stockType = 9;
                break;
            case 14:
            	sortMarket = 3;
                stockType = 1;
                break;
            case 15:
            	sortMarket = 3;
                stockType = 10;
                break;
            case 16:
            	sortMarket = 3;
            	stockType = 11;
                break;
            case 21:
            	sortMarket = 2;
                stockType = 7;
                break;
            case 22:    //风险警示
            	sortMarket = 1;
                stockType = 18;
                break;
            case 23:    //退市整理
            	sortMarket = 100;
            	stockType = 19;
                break;
            default:
                break;
        }
        Logger.infoWithTag(TAG, "getSortMarket_StockType--->mSortMarket = "
                + sortMarket + ", mStockType = " + stockType);
    }

    private void onSortItemChanged()
    {

        startPos = 0;
        requestNum = 10;
        listItems.clear();
        /* 更新请求参数 */
        requesting = true;
        adapter.setLoading(true);

        listView.setSelectionAfterHeaderView();
        /* 重置排序方向选框 */
        orderIndex = 0;
        ascending = true;
        // Assigning the type from sortItemTypes clears any descending bit, so the new field starts
        // ascending, in line with orderIndex 0.
        sortType = sortItemTypes[sortItemIndex];
        requestSortData(sortMarket, stockType, sortType, startPos, requestNum);
    }

    /**
     * 根据当前的排序方向请求正序或者逆序的数据
     */
    private void onOrderChanged()
    {
        // Same reset as a market change: the list is emptied, rows 0–9 are requested and the view
        // scrolls to the top.
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        /* 更新请求参数 */
        requesting = true;
        adapter.setLoading(true);
        listView.setSelectionAfterHeaderView();
        // Flips the current direction rather than reading the chosen entry. Type 2 ascending
        // becomes 130, and 130 becomes 2 again.
        if (ascending)
        {
            ascending = false;
            sortType |= 0x80; /* 逆序最高位为1 */
        }
        else
        {
            ascending = true;
            sortType &= 0x7F;
        }
        requestSortData(sortMarket, stockType, sortType, startPos, requestNum);
    }

    /**
     * 加载列表数据
     */
    private void loadListData()
    {
        Logger.infoWithTag(TAG, "loadListData");
        // Both values come from the last reply. startPos is overwritten with the reply's own start
        // so that rows land where the server placed them.
        totalCount = app.sortInfo.total;
        startPos = app.sortInfo.startPos;
        // The shallow copy lets the loop walk a fixed list even if app replaces its contents
        // meanwhile.
        ArrayList<MarketData> list = (ArrayList<MarketData>) app.getStockList()
                .clone();
        
        for (int j = 0; j < list.size(); j++)
        {
            MarketData data = list.get(j);
            MyListItemView.DataSet ds = new MyListItemView.DataSet();
            int type;
            // One cell per headTypes column, each 80 wide, with text and colour from the row's
            // display value for that field.
            for (int i = 0; i < headTypes.length; i++)
            {
                type = headTypes[i];
                MarketData.FieldValue v = data.getDisplayValue(type);
                ds.addCell(v.text, 80, v.color);
            }
            // A row shows the radar marker only when trendFlag is positive.
            ds.trend = data.stepPrice;
            ds.showRadar = (data.trendFlag > 0);
            // Rows already loaded are replaced in place and rows beyond the end are appended. For
            // example, 10 existing rows with a reply of 16 from start 8 overwrite rows 8–9 and
            // append the other 14.
            if (startPos + j < listItems.size())
            {
                listItems.set(startPos + j, ds);
            }
            else
            {
                listItems.add(ds);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.infoWithTag(TAG, "onResume");
        // When skipRefresh is set and the sector view shows view type 1, the flag is cleared and
        // nothing is requested. Otherwise the current tab is refreshed, after clearing the list
        // and resetting the sector view if the main tab changed.
        if(app.skipRefresh && 1 == bankuaiView.getCurrentViewType())
        {
        	app.skipRefresh = false;
        }
        else if (!app.mainActivity.tabChanged)
        {
        	Logger.debugWithTag(TAG, "onResume--->mTabChanged!");
        	refreshCtrls();
        }
        else
        {
	        clearList();
	        bankuaiView.clearData();
	        bankuaiView.switchToView(0, false);
	        refreshCtrls();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Resets the list to an empty first page without sending a request; refreshCtrls sends one
     * afterwards in onResume.
     */
    private void clearList()
    {
        /* 设置默认请求参数 */
        startPos = 0;
        requestNum = 10;
        listItems.clear();
        marketDataList.clear();
        adapter.notifyDataSetChanged();
    }



    /**
     * 用占位内容刷新列表
     */
    private void refreshStockItems()
    {
        // Placeholder rows keep each stock's code and label but show "----" in every other column.
        // The row width matches the current headTypes length while it is at least 2.
        ArrayList<MarketData> list = (ArrayList<MarketData>) app.getStockList()
                .clone();
        listItems.clear();
        for (int i = 0; i < list.size(); i++)
        {
            MyListItemView.DataSet ds = new MyListItemView.DataSet();
            ds.addCell(list.get(i).marketCode, 80, Color.GRAY);
            ds.addCell(list.get(i).marketLabel, 80, Color.WHITE);
            for (int j = 2; j < this.headTypes.length; j++)
            {
                ds.addCell("----", 80, Color.WHITE);
            }
            listItems.add(ds);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Strips the arrow from the first header that has one and greys it out. Since at most one
     * header carries an arrow, that is the previous sort column.
     */
    private void updateHeaderArrow(TextView currentTextView)
    {
        for (int i = 0; i < headTexts.length; i++)
        {
            TextView tv = headerViews.get(i);
            if (tv.getText().toString().endsWith("↓")
                    || tv.getText().toString().endsWith("↑"))
            {
                tv.setText(tv.getText().toString()
                        .substring(0,
                                tv.getText().length() - 1));
                tv.setTextColor(Color.GRAY);
                break;
            }
        }
        // The first column never gets an arrow. The arrow points the opposite way to the current
        // order, as set up by the click listener.
        if (currentTextView.getText().toString()
                .compareToIgnoreCase(headTexts[0].toString()) != 0)
        {
            if (ascending)
            {
                currentTextView.setText(currentTextView.getText() + "↓");
                currentTextView.setTextColor(Color.YELLOW);
            }
            else
            {
                currentTextView.setText(currentTextView.getText() + "↑");
                currentTextView.setTextColor(Color.YELLOW);
            }
        }
    }

	/**
	 * 按当前选中的标签刷新数据
	 */
	public void refreshCtrls()
	{
		// Re-reads the column config before requesting. For the list tab, the current startPos and
		// requestNum are sent again, so the same window is reloaded.
		Logger.infoWithTag(TAG, "refreshCtrls");
		initConfig();
		requesting = true;
		adapter.setLoading(true);
		// Chosen by the same tab tests as the handler, so the reply is routed back to the view
		// that asked for it.
		if (subTitleTop.getSelectedButtonID() == idZhiShu)
		{
			zhiShuView.setHandler(handler);
			zhiShuView.sendRequest();
		}
		else if (subTitleTop.getSelectedButtonID() == idBanKuai)
		{
			bankuaiView.setHandler(handler);
			bankuaiView.refresh();
		}
		else if (subTitleTop.getSelectedButtonID() == idGangGu)
		{
			hongKongView.setHandler(handler);
			hongKongView.sendRequest();
		}
		else if (subTitleTop.getSelectedButtonID() == idMeiGu)
		{
			usView.setHandler(handler);
			usView.sendRequest();
		}
		else if (subTitleTop.getSelectedButtonID() == idQiHuo)
		{
			qiHuoView.setHandler(handler);
			qiHuoView.sendRequest();
		}
		else if (subTitleTop.getSelectedButtonID() == idQuanQiu)
		{
			quanQiuView.setHandler(handler);
			quanQiuView.sendRequest();
		}
		else
		{
			requestSortData(sortMarket, stockType, sortType, startPos, requestNum);
		}
	}

    /**
     * show or hide subTitle
     * 
     * @param visible
     */
    private void setSubTitleVisible(boolean visible)
    {
        // The sub-tab is created in initSubTitle. A call made before that only logs.
        if (null == subTitle)
        {
            Logger.errorWithTag(TAG, "showSubTitle--->m_subTitle==null");
        }
        else
        {
            subTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
