/*
 * Provides a dated, paged trade-query list screen that subclasses complete by supplying the
 * request, the row parsing and the row rendering. A subclass sets requestId and functionId in
 * onCreate, then calls loadColumns, initViews and bindListeners in that order, because the list,
 * adapter and buttons must exist before listeners are bound and before onResume issues
 * requestData(1). Replies arrive on messageHandler, and a matching data reply goes through
 * onDataReceived to fillList. fillList turns each record into a row map and a CellList at
 * pageOffset, then sends a stock query whose answer, on resultHandler, writes names into the rows.
 * The date pickers set the date texts, and scrolling sets pageOffset, and the next request uses
 * both.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.DateInfo;
import obnonia.qlmobile.tools.DateUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeQuery_Base extends Activity {
    protected View.OnClickListener queryListener;

    protected Button startDateButton;
    protected View.OnClickListener startDateClickListener;
    protected Button endDateButton;
    protected View.OnClickListener endDateClickListener;

    /**
     * Months are zero-based, as DatePicker reports them; only the text forms add one.
     */
    protected int startYear;
    protected int endYear;
    protected int startMonth;
    protected int endMonth;
    protected int startDay;
    protected int endDay;
    /**
     * Slash-separated date texts that subclasses send with each query; an empty one makes their
     * requestData refuse to send.
     */
    protected String startDateText;
    protected String endDateText;
    /**
     * Original button captions, kept so each date shown on a button can be appended to the bare
     * label instead of to a previous date.
     */
    protected String startDateLabel;
    protected String endDateLabel;
    /**
     * Set by subclass buildRow from the current record and read by buildItemView to pick the row
     * colour, so buildRow must run before buildItemView for the same row.
     */
    protected int businessType;
    //application environment.
    public QLMobile app;
    public Context context;
    /**
     * Data replies (what 200) whose arg1 differs from this value are dropped by messageHandler.
     */
    protected int requestId;
    //declare list widges.
    protected ListView listView;
    /**
     * rowItems and rows stay index-aligned: entry k of each describes list row k, written at
     * pageOffset plus the record index.
     */
    protected ArrayList<CellList> rowItems;
    protected ArrayList<Map<String, String>> rows;
    protected TradeListAdapter adapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    //list paging tool.
    protected boolean loading;
    /**
     * Total rows available on the server side, taken from app.tradeResultCode in fillList; paging
     * stops once the adapter holds this many.
     */
    protected int totalCount;
    /**
     * Parallel arrays filled by loadColumns: header titles, row-map keys, and the field ids read
     * from the response for each key.
     */
    protected CharSequence[] columnTitles;
    protected CharSequence[] columnKeys;
    protected int[] columnTypes;
    /**
     * Only five header cells exist, so initViews requires columnTitles to have at most five
     * entries or the index runs past this array.
     */
    protected static final int[] columnIds = new int[]{
            R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3,
            R.id.listheader_txt_4, R.id.listheader_txt_5};

    protected Button backButton;
    protected View.OnClickListener backListener;
    protected Button queryButton;

    protected Intent intent = null;
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int adapterCount = 0;
    /**
     * Records asked for per request; the scroll listener resets it to 50 before each further page.
     */
    protected int pageSize = 50;
    /**
     * List index where the next reply's first record is stored; 0 means a fresh list.
     */
    protected int pageOffset = 0;
    protected TradeResponse response = new TradeResponse();
    protected int functionId = 0;
    /**
     * Dispatches network replies by what: 200 is data (only for this screen's requestId), 201 an
     * error alert, 202 to 204 end the screen after their handler, and 210 opens a row's detail.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (msg.arg1 == requestId) {
                        onDataReceived(msg);
                    }
                    break;
                case 201:
                    onError(msg);
                    break;
                case 202:
                    onLock(msg);
                    finish();
                    break;
                case 203:
                    onTimeout(msg);
                    finish();
                    break;
                case 204:
                    onDisconnect(msg);
                    finish();
                    break;
                case 210:
                    openDetail(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the stock query sent at the end of fillList, since fillList registers it with
     * app.setHandler first; names are refreshed only when app.stockList has entries.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (app.stockList.size() >= 1) {
                        refreshStockNames();
                    }
                    break;
            }
        }
    };

    /**
     * Stores the picked start date, rebuilds the request text with a one-based month (month index
     * 0 becomes 01 through padTwoDigits) and redraws the button caption.
     */
    public DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    startYear = year;
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;

                    startDateText = String.valueOf(startYear) + "/"
                            + ValueUtils.padTwoDigits(startMonth + 1) + "/"
                            + ValueUtils.padTwoDigits(startDay);
                    showDate(R.id.btn_date_start, startYear, startMonth, startDay);
                }
            };

    public DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;

                    endDateText = String.valueOf(endYear) + "/"
                            + ValueUtils.padTwoDigits(endMonth + 1) + "/"
                            + ValueUtils.padTwoDigits(endDay);
                    showDate(R.id.btn_date_end, endYear, endMonth, endDay);
                }
            };

    /**
     * The launching intent must carry extras with a Title string; getExtras() returns null
     * otherwise and the title lookup fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set content view.
        setContentView(R.layout.trade_query_base);
        //Set Title
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(this.getIntent().getExtras().getString("Title"));
        //init system.
        app = ((QLMobile) getApplication());
        context = this;
        //init default dates.
        initDefaultDates();
        // The captions read here become the labels that showDate later prefixes; the initial text
        // shows one month ago and today, matching initDefaultDates.
        Button startDateButton = (Button) findViewById(R.id.btn_date_start);
        startDateLabel = startDateButton.getText().toString();
        startDateButton.setText(startDateLabel + DateUtil.formatMonthsAgo(1, "yyyy年MM月dd日"));
        Button endDateButton = (Button) findViewById(R.id.btn_date_end);
        endDateLabel = endDateButton.getText().toString();
        endDateButton.setText(endDateLabel + DateUtil.formatNow("yyyy年MM月dd日"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means the reload below is never skipped; subclass requestData
        // consumes the flag only once.
        app.skipNextRequest = false;
        //reset page offset!
        pageOffset = 0;
        loadColumns();
        // Mode 1 clears the lists and restarts at offset 0, so every resume reloads the first
        // page.
        requestData(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Ids 1 and 2 come from the start and end date button listeners in bindListeners.
            case 1:
                dialog = new DatePickerDialog(this, startDateSetListener, startYear,
                        startMonth, startDay);
                break;
            case 2:
                dialog = new DatePickerDialog(this, endDateSetListener, endYear, endMonth,
                        endDay);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ((DatePickerDialog) dialog).updateDate(startYear, startMonth, startDay);
                break;
            case 2:
                ((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
                break;
        }
    }

    public void showDate(int buttonId, int year, int monthOfYear, int dayOfMonth) {
        Button showDate = (Button) findViewById(buttonId);
        if (showDate != null) {
            // Resetting to the bare label first keeps repeated picks from stacking dates on the
            // caption.
            if (buttonId == R.id.btn_date_start)
                showDate.setText(startDateLabel);
            else if (buttonId == R.id.btn_date_end)
                showDate.setText(endDateLabel);
            showDate.setText(showDate.getText() + String.valueOf(year) + "年" +

                    (monthOfYear + 1) + "月" + dayOfMonth + "日");
        }
    }

    /**
     * Asks the application to load the column configuration for functionId and takes the resulting
     * arrays by reference, so functionId must be set before this runs.
     */
    public void loadColumns() {
        app.loadListConfig(functionId);
        columnTitles = app.tradeColumnLabels;
        columnKeys = app.tradeDetailLabels;
        columnTypes = app.tradeDetailIds;
    }

    protected void initViews() {
        if (backButton == null) {
            backButton = (Button) findViewById(R.id.btn_back);
        }

        if (queryButton == null) {
            queryButton = (Button) findViewById(R.id.btn_query);
        }

        if (startDateButton == null) {
            startDateButton = (Button) findViewById(R.id.btn_date_start);
        }

        if (endDateButton == null) {
            endDateButton = (Button) findViewById(R.id.btn_date_end);
        }

        // Each header cell gets an equal share of the screen after a 30-pixel allowance; for
        // example, 480 pixels and 5 columns give (480 - 30) / 5 = 90 pixels each.
        int colCnt = columnTitles.length, i;
        int separatorWidth = 30;
        int colWith = (app.displayMetrics.widthPixels - separatorWidth) / colCnt;
        for (i = 0; i < colCnt; i++) {
            TextView colTxt = ((TextView) findViewById(columnIds[i]));
            colTxt.setText(columnTitles[i]);
            ViewGroup.LayoutParams colLayout = colTxt.getLayoutParams();
            colLayout.width = colWith;
            colTxt.setLayoutParams(colLayout);
        }

        // The list, both row arrays and the adapter are created only once, so calling initViews
        // again keeps the rows already loaded.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.listview);
            rowItems = new ArrayList<CellList>();
            rows = new ArrayList<Map<String, String>>();
            adapter = new TradeListAdapter(app, context, messageHandler, listView,
                    rowItems, 30);

            listView.setAdapter(adapter);
            listView.setDivider(null);
            adapter.setLoading(false);
        }
    }

    /**
     * Both date click listeners are only created here; subclasses attach them to the date buttons.
     */
    protected void bindListeners() {
        backListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backListener);

        // Same reset as onResume, so the query button reloads from the first page with the current
        // dates.
        queryListener = new View.OnClickListener() {
            public void onClick(View v) {
                app.skipNextRequest = false;
                //reset page offset!
                pageOffset = 0;
                loadColumns();
                requestData(1);
            }
        };
        queryButton.setOnClickListener(queryListener);

        startDateClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(1);
            }
        };

        endDateClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(2);
            }
        };

        // onScroll only records the visible window; the page request is decided when scrolling
        // stops.
        scrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && loading != true) {
                    // Worked case: with 50 rows loaded, totalCount 120 and row 40 at the top,
                    // pageOffset becomes 40, and requestData(0) asks for 50 records from 40.
                    // fillList then overwrites rows 40 to 49 and appends rows 50 to 89.
                    adapterCount = adapter.getCount();
                    if (adapterCount < totalCount)//have more data to load.
                    {
                        // The loading flag and spinner are set only when the new offset does not
                        // move backwards; the request is sent either way.
                        if (pageOffset <= firstVisible) {
                            loading = true;
                            ((TradeListAdapter) adapter).setLoading(true);
                        }
                        pageSize = 50;
                        pageOffset = firstVisible;
                        requestData(0);
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    //default dates: one month ago until today.
    protected void initDefaultDates() {
        DateInfo today = DateUtil.getToday();
        endYear = today.year;
        endMonth = today.month;
        endDay = today.day;

        DateInfo monthAgo = DateUtil.getDateMonthsAgo(1);
        startYear = monthAgo.year;
        startMonth = monthAgo.month;
        startDay = monthAgo.day;
        startDateText = DateUtil.formatMonthsAgo(1, "yyyy/MM/dd");
        endDateText = DateUtil.formatNow("yyyy/MM/dd");

        Logger.debugWithTag("TradeQuery_Base", "mDate_Start="
                + startDateText + ", mDate_End=" + endDateText);
    }

    protected void fillList() {
        int n, i;
        // A total of 0 empties both lists and rewinds the offset, so an empty reply clears the
        // screen.
        totalCount = app.tradeResultCode;
        if (totalCount == 0) {
            rowItems.clear();
            rows.clear();
            pageOffset = 0; //has no data.
        }
        // n starts as the reply's record count and is cut to the number of rows kept if totalCount
        // is reached first.
        n = response.getRecordCount();

        MailModels.ByteSlot[] stockInfo = new MailModels.ByteSlot[n];
        for (i = 0; i < response.getRecordCount(); i++) {
            // Rows past totalCount end the fill early; the adapter is still notified and the
            // stock-name lookup covers the rows filled so far.
            if (pageOffset + i + 1 <= totalCount) {
                Map<String, String> row = buildRow(i);
                if (row != null) {
                    // Indexes already filled are replaced and new ones appended, so a page that
                    // overlaps loaded rows does not duplicate them.
                    if (pageOffset + i < rows.size()) {
                        rows.set(pageOffset + i, row);
                    } else
                        rows.add(row);

                    CellList rowItem = buildItemView(row);
                    if (pageOffset + i < rowItems.size()) {
                        rowItems.set(pageOffset + i, rowItem);
                    } else
                        rowItems.add(rowItem);

                    // Each kept row adds one entry, carrying its code, to the stock query sent
                    // after the loop.
                    stockInfo[i] = new MailModels.ByteSlot();
                    stockInfo[i].high = 3;
                    stockInfo[i].first = row.get("证券代码");
                } else {
                    Logger.errorWithTag("TradeQuery_Base", "loadDetailInfo = null");
                    // A null row from buildRow stops the fill at once, without notifying the
                    // adapter or sending the stock query.
                    return;
                }
            } else {
                n = i;
                break;
            }
        }

        // The adapter is refreshed before the stock query goes out, so rows appear before their
        // names arrive.
        adapter.notifyDataSetChanged();
        app.setHandler(resultHandler);
        NetRequests.sendStockQuery(app.mainNet, stockInfo, n);
    }

    /**
     * The base version returns null, which makes fillList stop, so subclasses must override this
     * and buildItemView.
     */
    protected Map<String, String> buildRow(int i) {
        return null;
    }

    ;

    //Overridden by subclasses to send the query.
    protected void requestData(int mode) {
    }

    ;

    protected CellList buildItemView(Map<String, String> row) {
        return null;
    }

    ;

    /**
     * For every stock in app.stockList and every row with the same code, the name is stored in the
     * row and its cell view rebuilt. Subclass buildRow(j) also sets businessType from record j,
     * which buildItemView reads for the colour.
     */
    protected void refreshStockNames() {
        int i, j, n = app.stockList.size();
        for (i = 0; i < n; i++) {
            MarketData stockInfo = app.stockList.get(i);
            for (j = 0; j < rows.size(); j++) {
                Map<String, String> row = rows.get(j);
                if (row.get("证券代码").compareTo(stockInfo.marketCode) == 0) {
                    buildRow(j);
                    row.put("证券名称", stockInfo.marketLabel);
                    rowItems.set(j, buildItemView(row));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only clears the flag and the adapter spinner; passing true does nothing here, so callers set
     * loading directly.
     */
    protected void setLoading(boolean loading) {
        if (loading != true) {
            if (this.loading) {
                this.loading = false;
            }
            if (adapter != null) {
                ((TradeListAdapter) adapter).setLoading(false);
            }
        }
    }

    //Overridden by subclasses to show the details of a row.
    protected void openDetail(Message msg) {
    }

    ;

    /**
     * Clears the spinner before the fill so a fill that stops early does not leave it showing.
     */
    protected void onDataReceived(Message msg) {
        setLoading(false);
        response = (TradeResponse) msg.obj;
        fillList();
    }

    protected void onError(Message msg) {
        Activity activity = this;
        Logger.debugWithTag("TradeQuery_Base", "proc_MSG_RET_ERROR");

        setLoading(false);
        String errMsg = (String) msg.obj;
        // An empty message still clears the loading state but shows no alert.
        if (errMsg.length() > 0) {
            if (activity == null) {
                activity = app.mainActivity.getParent();
            }

            DialogUtil.showAlert(activity, "提示", errMsg);
        }
    }

    /**
     * The screen closes first; the query activity shows the dialog only while the trade connection
     * is up.
     */
    protected void onTimeout(Message msg) {
        Logger.debugWithTag("TradeQuery_Base", "proc_MSG_TIMEOUT");

        setLoading(false);
        finish();

        // The query activity is told only while the trade connection is still running.
        if (app.tradeNet.isConnected()) {
            app.tradeQueryActivity.showTimeoutDialog();
        }
    }

    /**
     * Same pattern as onTimeout, with the lock dialog.
     */
    protected void onLock(Message msg) {
        Logger.debugWithTag("TradeQuery_Base", "proc_MSG_LOCK");

        setLoading(false);
        finish();

        if (app.tradeNet.isConnected()) {
            app.tradeQueryActivity.showLockDialog();
        }
    }

    /**
     * Same pattern as onTimeout, with the disconnect dialog.
     */
    protected void onDisconnect(Message msg) {
        Logger.debugWithTag("TradeQuery_Base", "proc_MSG_DISCONNECT");

        setLoading(false);
        finish();

        if (app.tradeNet.isConnected()) {
            app.tradeQueryActivity.showDisconnectDialog();
        }
    }
}
