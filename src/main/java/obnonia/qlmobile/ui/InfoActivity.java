/*
 * Shows a market screen with three parts: a grid of fixed index tiles, a horizontal strip of
 * channel tabs and a paged headline list. onCreate builds the views and then asks for the channel
 * list. The handler's reply of kind 85 fills the tabs and may request the first headline page.
 * Reply kind 86 copies the shared records into the rows and into app.titleList and app.contactList
 * at matching positions. Scrolling to rest and tapping a tab go through requestListPage, which
 * keeps one page request on its way and parks the latest extra one in pendingPage. Tapping a
 * headline passes its position and channel id to the detail screen, which reads the same app
 * lists.
 */
package obnonia.qlmobile.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.ui.MyListItemView.DataSet;

public class InfoActivity extends BaseActivity {
    public static final String TAG = InfoActivity.class.getSimpleName();
    public AdapterView.OnItemClickListener onMarketItemClickListener;
    public AdapterView.OnItemClickListener onWebNavItemClickListener;
    /**
     * Width of one channel tab, a quarter of the screen width. When channels arrive, the tab strip
     * is made this width times the channel count.
     */
    int webNavItemWidth;
    private WebView webView;
    private int webNavCount = 0;
    /**
     * Position of the highlighted tab. Idle scrolls and headline taps use it to pick the channel
     * id from requestIds.
     */
    private int selectedWebNavPos = 0;
    protected ListView listView;
    /**
     * Both are written by the last onScroll call. firstVisible becomes the start of the next page
     * requested on an idle scroll.
     */
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int listCount = 0;
    /**
     * Rows asked for per page. The scroll listener sets it back to 50 before each request.
     */
    protected int pageSize = 50;
    /**
     * Index in listItems where the next reply's records are written. It is reset to 0 on each tab
     * or top-button change.
     */
    protected int startPos = 0;
    /**
     * Set to 1 by the first top button and to 2 by the second.
     */
    protected int tabType = 1;
    protected ArrayList<MyListItemView.DataSet> listItems;
    protected DataListAdapter listAdapter;
    protected AdapterView.OnItemClickListener onListItemClickListener;
    protected AbsListView.OnScrollListener onListScrollListener;
    /**
     * True while a page is awaited. An idle scroll does nothing while it is set.
     */
    protected boolean loading;
    /**
     * Headline total taken from app.lastFlag on each page reply. Records past it are dropped, and
     * scrolling asks for more only while fewer rows than this are loaded.
     */
    protected int totalNum;
    // A headline page is on its way; a page asked for meanwhile ({id, start, count}) waits for its reply.
    private boolean pageRequested;
    private int[] pendingPage;
    protected Button infoButton1;
    protected Button infoButton2;
    protected Button selectedTabButton;
    private GridView marketGrid;
    private ArrayList<MyListItemView.DataSet> marketItems;
    private DataListAdapter marketAdapter;
    /**
     * The tile and tab views tapped last. A null selectedWebNavView means no tab has been tapped
     * since start or since the last top-button switch.
     */
    private View selectedMarketView;
    private View selectedWebNavView;
    /**
     * Fixed index entries built by initMarketList. Tile taps look up their position here, and
     * onResume sends this list in its quote request.
     */
    private ArrayList<MailModels.ByteSlot> marketIndexes;
    private GridView webNavGrid;
    private ArrayList<MyListItemView.DataSet> webNavItems;
    private DataListAdapter webNavAdapter;
    private List<Map<String, String>> navExtras;
    private ArrayList<MailModels.CodeItem> webNavList;
    /**
     * Channel codes in tab order, rebuilt by loadWebNavData. A tab position indexes it to get the
     * id sent with page requests.
     */
    private ArrayList<Integer> requestIds;
    private HorizontalScrollView webNavScroll;

    /**
     * Messages 100 and 101 carry the reply kind in arg1, and only kinds 12, 85 and 86 are handled
     * here. Message 102 is a failure and clears the loading flags, so a failed page request does
     * not block later scrolling. Messages 102 and 103 also reach super.handleMessage.
     */
    public void initHandler() {
        handler = new MessageHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                    case 101:
                        switch (msg.arg1) {
                            case 12: {
                                // Index quotes arrived: the tiles are rebuilt from
                                // app.getMarketDataList and redrawn.
                                app.infoLoaded = true;
                                refreshMarketData();
                                marketAdapter.notifyDataSetChanged();
                                break;
                            }
                            case 85: {
                                webNavList = app.getWebNavList();
                                webNavCount = webNavList.size();

                                LinearLayout.LayoutParams webLayout;
                                LinearLayout layout = (LinearLayout) findViewById(R.id.layout_webnav);
                                webLayout = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                // For example, on a 1080-pixel-wide screen each tab is 270 pixels,
                                // so 6 channels make a 1620-pixel strip that the horizontal scroll
                                // view can pan.
                                webLayout.width = webNavItemWidth * webNavCount;
                                layout.setLayoutParams(webLayout);

                                loadWebNavData();

                                // Keeps the previously chosen tab highlighted. After a top-button
                                // switch this position is 0.
                                webNavGrid.setSelection(selectedWebNavPos);
                                webNavAdapter.setSelectedIndex(selectedWebNavPos);
                                webNavAdapter.notifyDataSetChanged();

                                // Only the first channel load, or the one after a top-button
                                // switch (both leave the position at 0 and the view null),
                                // requests a page on its own. A later channel list after a tab tap
                                // leaves the rows as they are.
                                if ((selectedWebNavPos == 0) && (selectedWebNavView == null) && !requestIds.isEmpty()) {
                                    // requestIds is filled by loadWebNavData just above. If the
                                    // channel list comes back empty, no page is requested.
                                    int id = requestIds.get(selectedWebNavPos);
                                    requestListPage(id, startPos, pageSize);
                                }
                                closeProgress();
                                break;
                            }
                            case 86: {
                                // the reply of a channel left before it came: the waiting page is asked for instead
                                if (requestPendingPage()) {
                                    break;
                                }
                                // With no page waiting, the in-flight flags are cleared before the
                                // rows are filled, so the next idle scroll may request again.
                                if (loading) {
                                    loading = false;
                                }
                                if (listAdapter != null) {
                                    listAdapter.setLoading(false);
                                }
                                loadListData();
                                break;
                            }
                        }
                        break;
                    case 102: {
                        closeProgress();
                        if (loading) {
                            loading = false;
                        }
                        if (listAdapter != null) {
                            listAdapter.setLoading(false);
                        }
                        // A failure also ends the page that was on its way, so any waiting page is
                        // sent now, and that request sets loading again.
                        requestPendingPage();
                        break;
                    }
                    case 103: {
                        app.mainActivity.changeToStockInfoView(17);
                        break;
                    }
                }
                // Every message, including kinds 100 and 101 after they are handled here, is
                // passed on to the base handler.
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Function type 256 on platform 93 uses the info layout, which has the two top buttons,
        // and starts with channel-list id 9301. Any other combination uses the homepage layout and
        // id 1.
        if ((app.functionType == 256) && (app.platformValue == 93)) {
            setContentView(R.layout.info);
        } else {
            setContentView(R.layout.homepage);
        }
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("市场快报");

        // app and context are assigned only after the content view and title are set. The
        // product check above therefore relies on app already being available from the base
        // class.
        app = (QLMobile) getApplication();
        context = this;

        // The listeners must exist before initViews, which attaches them to the grids and the
        // list. requestIds must also exist before any reply arrives. The channel request is sent
        // last, so its reply finds the views built.
        initRequestIds();
        initHandler();
        initListeners();
        initViews();
        if ((app.functionType == 256) && (app.platformValue == 93)) {
            requestInfoList(9301);
        } else {
            requestInfoList(1);
        }
    }

    public void initRequestIds() {
        requestIds = new ArrayList<>();
    }

    public void initMarketList() {
        // Six fixed entries. first is the index code and second its label; high becomes the market
        // type and low the expand mark when a tile is tapped.
        marketIndexes = new ArrayList<>();
        MailModels.ByteSlot slot;
        slot = new MailModels.ByteSlot();
        slot.high = 1;
        slot.low = 1;
        slot.first = "000001";
        slot.second = "上证指数";
        marketIndexes.add(slot);
        slot = new MailModels.ByteSlot();
        slot.high = 2;
        slot.low = 1;
        slot.first = "399001";
        slot.second = "深证成指";
        marketIndexes.add(slot);
        slot = new MailModels.ByteSlot();
        slot.high = 2;
        slot.low = 1;
        slot.first = "399006";
        slot.second = "创业板指";
        marketIndexes.add(slot);
        slot = new MailModels.ByteSlot();
        slot.high = 2;
        slot.low = 1;
        slot.first = "399005";
        slot.second = "中小板指";
        marketIndexes.add(slot);
        slot = new MailModels.ByteSlot();
        slot.high = 3;
        slot.low = 1;
        slot.first = "999999";
        slot.second = "恒生指数";
        marketIndexes.add(slot);
        slot = new MailModels.ByteSlot();
        slot.high = 3;
        slot.low = 1;
        slot.first = "999998";
        slot.second = "国企指数";
        marketIndexes.add(slot);
    }

    public void initViews() {
        Button searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // The handler is registered with the app again before the search window takes it
                // from there.
                app.setHandler(handler);
                Handler phdr = app.getHandler();
                StockSearchWindow searchWindow = StockSearchWindow.getInstance(app, context, phdr, listView);
                searchWindow.show();
            }
        });

        initMarketList();

        int screenWidth = app.displayMetrics.widthPixels;
        // rows is the index count, so the tile strip is that many thirds of the screen wide. For
        // example, 6 tiles of 360 pixels on a 1080-pixel screen make a 2160-pixel strip.
        int rows = marketIndexes.size();

        marketGrid = (GridView) findViewById(R.id.gallery_market);
        final int marketItemWidth = screenWidth / 3;
        marketGrid.setColumnWidth(marketItemWidth);
        marketItems = new ArrayList<>();
        // The tiles are filled before the adapter is made. Until quotes arrive, each tile shows
        // its label and a dash placeholder.
        refreshMarketData();
        marketAdapter = new DataListAdapter(app, this, marketItems, 5);
        marketAdapter.setItemSize(marketItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        marketGrid.setAdapter(marketAdapter);
        marketGrid.setOnItemClickListener(onMarketItemClickListener);
        LinearLayout linearLayout;
        linearLayout = (LinearLayout) findViewById(R.id.layout_market);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(marketItemWidth * rows, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);

        webNavGrid = (GridView) findViewById(R.id.gallery_webnav);
        final int navItemWidth = screenWidth / 4;
        webNavItemWidth = navItemWidth;
        webNavGrid.setColumnWidth(navItemWidth);
        webNavItems = new ArrayList<>();
        navExtras = new ArrayList<>();
        webNavAdapter = new DataListAdapter(app, this, webNavItems, 6);
        int navItemHeight = (int) getResources().getDimension(R.dimen.sub_title_height);
        webNavAdapter.setItemSize(navItemWidth, navItemHeight);
        webNavGrid.setAdapter(webNavAdapter);
        webNavGrid.setOnItemClickListener(onWebNavItemClickListener);

        linearLayout = (LinearLayout) findViewById(R.id.layout_webnav);
        // The tab strip starts at full width. Reply 85 widens it to fit the tab count.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);
        webNavScroll = (HorizontalScrollView) findViewById(R.id.scroll_webnav);

        // The list and the web view are created only on the first call, so their adapters and
        // listeners are attached once.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.listview);
            listItems = new ArrayList<>();
            listAdapter = new DataListAdapter(app, this, listView, listItems, 7);
            listView.setAdapter(listAdapter);
            listView.setDivider(null);
            listView.setOnScrollListener(onListScrollListener);
            listView.setOnItemClickListener(onListItemClickListener);
        }

        if (webView == null) {
            webView = (WebView) findViewById(R.id.webview);
            webView.setVisibility(View.GONE);
        }

        if ((app.functionType == 256) && (app.platformValue == 93)) {
            infoButton1 = (Button) findViewById(R.id.btn_info1);
            infoButton2 = (Button) findViewById(R.id.btn_info2);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    // Tapping the tab already chosen does nothing. selectedTabButton starts as
                    // null, so even the first button, which is drawn as selected, reloads on its
                    // first tap.
                    if (selectedTabButton == button) {
                        return;
                    }

                    if (infoButton1 == button) {
                        tabType = 1;

                        infoButton1.setBackgroundResource(R.drawable.btn_title_h);
                        infoButton2.setBackgroundResource(R.drawable.btn_title);

                        showProgress();
                        requestInfoList(9301);
                    } else if (infoButton2 == button) {
                        tabType = 2;

                        infoButton1.setBackgroundResource(R.drawable.btn_title);
                        infoButton2.setBackgroundResource(R.drawable.btn_title_h);

                        showProgress();
                        requestInfoList(1);
                    }

                    selectedTabButton = button;

                    // After either switch, the tab strip scrolls home and position 0 is selected.
                    // Clearing selectedWebNavView lets the coming reply 85 request the first
                    // channel's page.
                    webNavScroll.scrollTo(0, 0);

                    selectedWebNavPos = 0;
                    webNavGrid.setSelection(selectedWebNavPos);
                    webNavAdapter.setSelectedIndex(selectedWebNavPos);
                    webNavAdapter.notifyDataSetChanged();

                    selectedWebNavView = null;
                    // The rows and the shared title and contact lists are emptied together, so
                    // list positions keep matching the positions the detail screen reads.
                    listItems.clear();
                    app.titleList.clear();
                    app.contactList.clear();
                    startPos = 0;
                }
            };

            if (infoButton1 != null) {
                infoButton1.setOnClickListener(clickListener);
                // The first button starts highlighted, matching the 9301 request sent from
                // onCreate.
                infoButton1.setBackgroundResource(R.drawable.btn_title_h);
            }
            if (infoButton2 != null) {
                infoButton2.setOnClickListener(clickListener);
                infoButton2.setBackgroundResource(R.drawable.btn_title);
            }
        }
    }

    public void initListeners() {
        onMarketItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the previously tapped tile's background is cleared, and the new tile's view
                // is remembered.
                if (selectedMarketView != null) {
                    selectedMarketView.setBackgroundColor(Color.TRANSPARENT);
                }
                selectedMarketView = view;

                // The tapped position is looked up in marketIndexes, not in the quote list. The
                // shared current stock is reset and filled from that entry before the stock view
                // is shown.
                MailModels.ByteSlot curItem = marketIndexes.get(position);
                MarketData curData = app.getCurrentStock();
                curData.reset();
                curData.marketLabel = curItem.second;
                curData.extraInfo = curItem.second;
                curData.marketCode = curItem.first;
                curData.marketType = curItem.high;
                curData.expandMark = curItem.low;
                app.mainActivity.changeToStockInfoView(12);
            }
        };
        onWebNavItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataSet ds = webNavItems.get(position);
                Logger.debugWithTag(TAG, "OnWebNavClick--->pos = " + position + ", id = " + id + ", name = " + ds.getCell(0).text);

                int tabNo = (int) id;

                QLMobile app = (QLMobile) getApplication();
                if (app.talkingDataEnable) {
                }
                // Scrolling and headline taps use the request id of the channel tapped last.
                selectedWebNavPos = position;

                webNavAdapter.setSelectedIndex(position);
                webNavAdapter.notifyDataSetChanged();

                selectedWebNavView = view;

                // A tab tap restarts the list: the rows and the shared lists are emptied and the
                // first page of the new channel is requested.
                listItems.clear();
                app.titleList.clear();
                app.contactList.clear();
                startPos = 0;

                // Here the adapter's row id, not the position, indexes requestIds.
                int id2 = requestIds.get((int) id);
                requestListPage(id2, startPos, pageSize);
            }
        };
        onListScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that comes to rest while no page is awaited is checked.
                if (!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) || loading) {
                    return;
                }

                listCount = listAdapter.getCount();
                Logger.debugWithTag(TAG, "ScrollChanged mCount = " + listCount + " : mTotalNum = " + totalNum);
                // For example, with 50 rows loaded, a total of 120 and row 30 first visible, a
                // page of 50 starting at 30 is asked for. Its records overwrite rows 30 to 49 and
                // append rows 50 to 79.
                if (listCount < totalNum) {
                    if (startPos <= firstVisible) {
                        loading = true;
                        listAdapter.setLoading(true);
                    }

                    pageSize = 50;
                    startPos = firstVisible;

                    int id = requestIds.get(selectedWebNavPos);
                    requestListPage(id, startPos, pageSize);
                }
            }
        };
        onListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps beyond the loaded rows are ignored.
                if (position >= listItems.size()) {
                    return;
                }

                Logger.debugWithTag(TAG, "onItemClick--->index = " + position + ", id = " + requestIds.get(selectedWebNavPos));
                // A live detail screen is reused: its content is cleared and it is pointed at the
                // tapped row and the channel's id and name before it is shown. Otherwise the same
                // values go in a bundle.
                if (app.detailActivity != null) {
                    app.detailActivity.clearContent();
                    app.detailActivity.setCurPos(position);
                    app.detailActivity.setRequestId(requestIds.get(selectedWebNavPos));
                    app.detailActivity.showTitle(webNavList.get(selectedWebNavPos).name);
                    app.mainActivity.showInfoDetail(null);
                } else {
                    Bundle b = new Bundle();
                    b.putString("Title", webNavList.get(selectedWebNavPos).name);
                    b.putInt("CurrentPosition", position);
                    b.putInt("req_id", requestIds.get(selectedWebNavPos));
                    app.mainActivity.showInfoDetail(b);
                }
            }
        };
    }

    private void refreshMarketData() {
        // Rebuilt from scratch each time. With no quotes yet, each fixed index gets its label and
        // dashes. Otherwise there is one tile per quote, in the order of the app's list.
        marketItems.clear();
        ArrayList<MarketData> list = app.getMarketDataList();
        if (list.size() == 0) {
            for (int i = 0; i < marketIndexes.size(); ++i) {
                DataSet ds = new DataSet();
                ds.addCell(marketIndexes.get(i).second, 80, Color.BLACK);
                ds.addCell("--  --", 80, Color.BLACK);
                marketItems.add(ds);
            }
        } else {
            for (int i = 0; i < list.size(); ++i) {
                DataSet ds = new DataSet();
                MarketData marketData = list.get(i);
                ds.addCell(marketData.marketLabel, 80, Color.BLACK);
                String value = PriceFormatter.formatPrice(marketData.closePrice, marketData.closePrice, marketData.timeScale);
                String change = PriceFormatter.formatRatio(marketData.stepPrice, 2, marketData.openPrice, true);
                // The change text is coloured by PriceFormatter when the step price is non-zero,
                // and black otherwise.
                ds.addCell(value + " " + change, 80, (marketData.stepPrice != 0) ? PriceFormatter.getPriceColor(marketData.stepPrice, 0) : Color.BLACK);
                marketItems.add(ds);
            }
        }
    }

    private void loadWebNavData() {
        // requestIds and webNavItems are rebuilt in the same order, so a tab position gives its
        // channel code.
        requestIds.clear();
        webNavItems.clear();
        for (int i = 0; i < webNavList.size(); ++i) {
            int id = webNavList.get(i).code;
            requestIds.add(id);

            String name = webNavList.get(i).name;
            Logger.infoWithTag(TAG, "loadWebNavData " + i + " = " + name + ", id = " + id);
            DataSet ds = new DataSet();
            ds.addCell(name, 80, Color.WHITE);
            webNavItems.add(ds);
        }
    }

    private void loadListData() {
        ArrayList<MailModels.Contact> recList = app.getRecords();

        totalNum = app.lastFlag;
        Logger.debugWithTag(TAG, "loadTitleData--->mTotalNum = " + totalNum);
        // A zero total with no rows shown empties the rows.
        if ((totalNum == 0) && listAdapter.isEmpty()) {
            listItems.clear();
        }

        int record = recList.size();
        Logger.debugWithTag(TAG, "loadListData total = " + totalNum + " : mStartPos = " + startPos + " : RecNum = " + record);
        int itemWidth = app.displayMetrics.widthPixels;
        for (int index = 0; index < record; ++index) {
            // Records past the server total are dropped. For example, with a total of 120 and a
            // start of 100, only 20 records are kept. The loop stops and the adapter is still notified.
            if ((startPos + index + 1) > totalNum) {
                break;
            }

            MailModels.Contact contact = recList.get(index);
            DataSet ds = new DataSet();
            // Each row holds a date and time built from the record's groupId and id, the headline
            // from phone, and address followed by dots.
            ds.addCell(PriceFormatter.formatDate(String.valueOf(contact.groupId)) + " " + PriceFormatter.formatTime(String.valueOf(contact.id)), itemWidth, Color.YELLOW);
            ds.addCell(contact.phone, itemWidth, Color.WHITE);
            ds.addCell(contact.address + "......", itemWidth, Color.GRAY);
            // Positions already loaded from startPos onward are replaced in place, and the rest
            // are appended. listItems, app.titleList and app.contactList are written at the same
            // index, so they stay aligned.
            if ((startPos + index) < listItems.size()) {
                listItems.set(startPos + index, ds);
                app.titleList.set(startPos + index, contact.phone);
                app.contactList.set(startPos + index, contact);
            } else {
                listItems.add(ds);
                app.titleList.add(contact.phone);
                app.contactList.add(contact);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        QLMobile app = (QLMobile) getApplication();
        if (app.talkingDataEnable) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        QLMobile app = (QLMobile) getApplication();
        if (app.talkingDataEnable) {
        }
        // Other screens replace the app's handler, so it is registered again on each resume.
        app.setHandler(handler);
        // a page reply that came while another screen was shown went to that screen's handler
        if (!requestPendingPage()) {
            // With no page waiting, loading is cleared, so scrolling is not held up by a reply
            // that reached another screen.
            loading = false;
            listAdapter.setLoading(false);
        }

        // Quotes for the fixed indexes are requested on each resume.
        NetRequests.sendStockList(app.mainNet, marketIndexes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debugWithTag(TAG, "onKeyDown--->keyCode = " + keyCode);
        // No key is handled here, so every key returns false.
        boolean processed = false;
        switch (keyCode) {
            default:
                break;
        }
        return processed;
    }

    private void requestInfoList(int id) {
        app.setHandler(handler);
        // The app's channel list is emptied before the request; reply 85 reads it back.
        app.getWebNavList().clear();
        NetRequests.sendFlagUpdate(app.mainNet, id, "");
    }

    /**
     * The shared records are cleared before sending, so loadListData sees only this page. Loading
     * stays set until a reply of kind 86 or a failure message 102 arrives. The replies name no
     * channel and the parser adds them to the records, so one page is asked for at a time: a page
     * asked for while another is on its way is sent when that reply is in.
     */
    private void requestListPage(int id, int start, int count) {
        loading = true;
        listAdapter.setLoading(true);
        // Only the latest extra request is kept. A page already waiting is overwritten.
        if (pageRequested) {
            pendingPage = new int[] { id, start, count };
            return;
        }
        pageRequested = true;

        app.setHandler(handler);
        app.getRecords().clear();
        NetRequests.sendQueryWithId(app.mainNet, id, start, count, "", 50);
    }

    /** The page on its way is in (86) or failed (102): a page asked for meanwhile is sent; true if one was. */
    private boolean requestPendingPage() {
        // The flag is cleared first, so the call below is sent rather than parked again.
        pageRequested = false;
        int[] page = pendingPage;
        pendingPage = null;
        if (page != null) {
            requestListPage(page[0], page[1], page[2]);
        }
        return page != null;
    }
}
