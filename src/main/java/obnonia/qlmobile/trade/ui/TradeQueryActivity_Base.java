/*
 * Shows the paged, sideways-scrollable result list for one configured trade query function, with
 * an optional start/end date range. onCreate reads the function id from the intent, loads its
 * column layout from app.accountStore, builds the header and listeners, and sends the first
 * request. sendRequest picks a network call from the config's msgId and sends replies to
 * messageHandler. A data message whose arg1 matches msgId reaches loadListData, which writes rows
 * at startPos offsets and may start a stock-name query that nameHandler and refreshNames fill back
 * in. The loading flag, startPos, pageSize and totalNum are shared between the scroll listener,
 * sendRequest and loadListData, and together they drive paging.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import obnonia.qlmobile.tools.DateInfo;
import obnonia.qlmobile.tools.DateUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.ui.DialogUtil;
import obnonia.qlmobile.ui.OnlineServiceActivity;

/**
 * Most steps are protected methods, so a subclass can replace the data, error, empty-message and
 * row-building hooks while keeping the request and paging flow.
 */
public class TradeQueryActivity_Base extends Activity {
    // For Query List Type
    protected int listType = 0;
    /**
     * Key passed to app.accountStore.getColumnConfig. Specific values also change behaviour:
     * buildRow adds extra columns for 14000–14999, 108, 12900, 10204 and 10205, item clicks do
     * nothing for 14100, and 108 skips the name query.
     */
    protected int functionId = 0;
    protected Intent intent = null;
    /**
     * Updated on every onScroll call and used with firstVisible to work out where the next page
     * starts.
     */
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    /**
     * Snapshot of adapter.getCount() taken when scrolling stops, then compared with totalNum to
     * decide whether more records exist.
     */
    protected int adapterCount = 0;
    /**
     * Number of records asked for by the paged requests; the scroll listener sets it back to 50
     * before each next-page request.
     */
    protected int pageSize = 50;
    /**
     * Zero-based index of the first record in the current request. loadListData stores reply
     * record i at index startPos + i in both rows and listItems.
     */
    protected int startPos = 0;
    protected boolean hasPendingRequest = false;
    ColumnConfig functionInfo;
    /**
     * Starts as an empty response and is replaced by the object carried in each accepted data
     * message.
     */
    protected TradeResponse response = new TradeResponse();
    protected QLMobile app;
    protected Context context;
    protected HVListView listView;
    protected ArrayList<TradeListItemView.CellList> listItems;
    /**
     * Parallel to listItems, index for index; each map is keyed by column id, and ids 7, 8, 9 and
     * 20 are also read or written directly in this class.
     */
    protected ArrayList<Map<Integer, String>> rows;
    protected TradeListAdapter adapter;
    /**
     * Taken from the function config; data messages whose arg1 differs are dropped, so replies
     * meant for another query are ignored.
     */
    protected int msgId;
    // top views
    public Button answerButton;
    protected Button backButton;
    protected Button queryButton;
    protected Button dateStartButton;
    protected Button dateEndButton;
    // header
    protected CharSequence[] headerNames;
    // content
    protected CharSequence[] columnNames;
    protected int[] columnIds;
    protected String startDate;
    protected String endDate;
    // Trade type of the current row, used to pick the row color
    protected int mmlb;
    /**
     * Button text captured before a date is appended, so later date picks can rebuild the text
     * without stacking dates.
     */
    protected String startLabel;
    protected String endLabel;
    /**
     * Copied from app.tradeResultCode on every data load; it caps how many records are stored and
     * decides whether scrolling asks for more.
     */
    protected int totalNum;
    protected View.OnClickListener backListener;
    protected View.OnClickListener queryListener;
    protected View.OnClickListener dateStartClickListener;
    protected View.OnClickListener dateEndClickListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    protected int startYear;
    protected int startMonth;
    protected int startDay;
    protected int endYear;
    protected int endMonth;
    protected int endDay;
    /**
     * Set by sendRequest and cleared by setLoading(false); while true, reaching the end of a
     * scroll sends no new page request.
     */
    protected boolean loading;
    /**
     * Installed with app.setHandler just before a stock-name query, so the name reply lands here
     * rather than in messageHandler.
     */
    protected Handler nameHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 signals that stock names have arrived in app.stockList. An empty result
                // leaves the list unchanged.
                case 100:
                    // Only a non-empty app.stockList triggers the row name merge.
                    if (app.stockList.size() >= 1) {
                        refreshNames();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Routes the trade network's messages. 201 to 204 each clear the loading state and may show a
     * dialog. 212 is posted by those dialogs' OK buttons.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 210:
                    handleEmptyMessage(msg);
                    break;
                case 200:
                    // Ignores data for any msgId but this screen's own.
                    if (msg.arg1 == msgId) {
                        onDataReceived(msg);
                    }
                    break;
                case 201:
                    onErrorMessage(msg);
                    break;
                case 202:
                    onLockMessage(msg);
                    break;
                case 203:
                    onTimeoutMessage(msg);
                    break;
                case 204:
                    onDisconnectMessage(msg);
                    break;
                case 212:
                    // Leaves the trade session through the main activity and closes this screen as
                    // well.
                    app.mainActivity.exitTrade();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, which is why it comes
        // right after super.onCreate.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh_trade_query_hvlist_base);
        app = (QLMobile) this.getApplication();
        context = this;
        // Structure info
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with function_id; getExtras returns null when
        // there are none, and the getInt call would then throw.
        functionId = extras.getInt("function_id");
        // Must run before msgId is read and before bindViews and buildListHeader, since they rely
        // on functionInfo and headerNames.
        loadFunctionInfo();
        // Defaults to 0, which makes row clicks do nothing; the item click listener reads it to
        // choose the value handed back.
        listType = extras.getInt("Type", 0);
        // msgId
        msgId = functionInfo.info.msgId;
        Logger.debugWithTag("TradeQueryActivity_Base", "onCreate--->function_id = " + functionId + ", mMSGID = " + msgId);
        // set title
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(functionInfo.info.title);
        // bindViews creates listView and the adapter. buildListHeader then gives the list its
        // header view, and setListeners attaches listeners to the views bound here, so these three
        // calls must keep this order.
        bindViews();
        buildListHeader();
        setListeners();
        // With dateMode 1 the default range must be filled in here, because sendRequest refuses to
        // send while either date string is empty.
        if (functionInfo.info.dateMode == 1) {
            initDefaultDates();
        } else {
            dateStartButton.setVisibility(View.GONE);
            dateEndButton.setVisibility(View.GONE);
        }
        // Clears the skip flag so this first request is not consumed by a leftover skip.
        app.skipNextRequest = false;
        startPos = 0;
        // Mode 1 clears any rows and starts from record 0.
        sendRequest(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // Dialog Stuff
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the start-date picker and id 2 the end-date picker; any other id yields null, so
        // no dialog is shown.
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, startDateSetListener, startYear, startMonth, startDay);
                break;
            case 2:
                dialog = new DatePickerDialog(this, endDateSetListener, endYear, endMonth, endDay);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // showDialog reuses the dialog that onCreateDialog built the first time, so the picker is
        // reset to the stored fields here on every show.
        switch (id) {
            case 1:
                ((DatePickerDialog) dialog).updateDate(startYear, startMonth, startDay);
                break;
            case 2:
                ((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
                break;
        }
    }

    // the callback received when the user "sets" the Date in the
    // DatePickerDialog
    public DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The stored month stays zero-based, matching what DatePickerDialog expects
                    // back in onPrepareDialog.
                    startYear = year;
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;
                    // The + 1 turns the picker's zero-based month into a calendar month for the
                    // slash-separated date sent with requests. Picking a date does not query; the
                    // query button does.
                    startDate = startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1) + "/" + ValueUtils.padTwoDigits(startDay);
                    setDateButtonText(R.id.btn_date_start, startYear, startMonth, startDay);
                }
            };

    public DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Same handling as the start listener, for the end of the range.
                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;
                    // endDate uses the same format as startDate, so both can be passed as they are
                    // to the date-based requests.
                    endDate = endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/" + ValueUtils.padTwoDigits(endDay);
                    setDateButtonText(R.id.btn_date_end, endYear, endMonth, endDay);
                }
            };

    // updates the date in the TextView
    public void setDateButtonText(int id, int year, int month,
                                  int day) {
        Button mBtn;
        mBtn = (Button) findViewById(id);
        // Returns quietly if the layout has no button with this id.
        if (mBtn == null) {
            return;
        }
        // Resets the text to the saved prefix before appending, so repeated picks replace the date
        // instead of adding another.
        if (id == R.id.btn_date_start) {
            mBtn.setText(startLabel);
        } else if (id == R.id.btn_date_end) {
            mBtn.setText(endLabel);
        }
        // The month is again shifted by one here, because the callers pass the zero-based picker
        // month.
        mBtn.setText(mBtn.getText() + "" + year + "年"
                + ValueUtils.padTwoDigits(month + 1) + "月"
                + ValueUtils.padTwoDigits(day) + "日");
    }

    /** Loads the column configuration of the current function. */
    public void loadFunctionInfo() {
        // Called again by the query button, so a fresh query always uses the current config for
        // this function.
        functionInfo = app.accountStore.getColumnConfig(functionId);
        headerNames = functionInfo.headers;
        // fieldKeys and fieldIndexes are parallel arrays; buildRow walks them together, using the
        // index as the key in each row map.
        columnNames = functionInfo.fieldKeys;
        columnIds = functionInfo.fieldIndexes;

        // Publishes the same arrays on the application object as well.
        app.tradeColumnLabels = headerNames;
        app.tradeDetailLabels = columnNames;
        app.tradeDetailIds = columnIds;

    }

    protected void buildListHeader() {
        // one column fixed, the rests are horizontal scrollable
        LinearLayout listHeader = (LinearLayout) findViewById(R.id.listheader);
        // Clears any earlier header, so calling this again does not stack header rows.
        listHeader.removeAllViews();
        LinearLayout headerContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.tradehv_list_item, null);
        LinearLayout main = (LinearLayout) headerContainer.findViewById(R.id.item1);
        LinearLayout subListView = (LinearLayout) headerContainer.findViewById(R.id.head);
        headerContainer.setVerticalGravity(Gravity.CENTER);
        main.setVerticalGravity(Gravity.CENTER);
        subListView.setVerticalGravity(Gravity.CENTER);
        // set params on main view
        ViewGroup.LayoutParams mainP = main.getLayoutParams();
        // The first column has a fixed width of 100, the same as each cell built in buildListItem,
        // so headers line up with the data.
        mainP.width = 100;
        // clear and set it back.
        main.removeAllViews();
        main.setLayoutParams(mainP);
        main.setPadding(0, 0, 0, 0);
        // set params on sublistview
        ViewGroup.LayoutParams subP = subListView.getLayoutParams();
        // The scrollable part is 100 per remaining header. For example, 6 header names give 5 ×
        // 100 = 500, and that width is also set on the list so rows and header scroll together.
        subP.width = (headerNames.length - 1) * 100;
        subListView.setLayoutParams(subP);
        // 0. set main
        if (headerNames != null) {
            TextView header = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
            header.setGravity(Gravity.CENTER);
            // Names of 8 or more characters use the smaller font so they fit the 100-wide cell.
            if (headerNames[0].length() >= 8) {
                header.setTextSize((int) getResources().getDimension(R.dimen.font_small));
            } else {
                header.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
            }
            header.setText(headerNames[0]);
            main.addView(header, params);
            // 1. set sublist
            for (int i = 1; i < headerNames.length; i++) {
                header = new TextView(context);
                params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
                header.setGravity(Gravity.CENTER);
                if (headerNames[i].length() >= 8) {
                    header.setTextSize((int) getResources().getDimension(R.dimen.font_small));
                } else {
                    header.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
                }
                header.setText(headerNames[i]);
                subListView.addView(header, params);
            }
        } else {
            Logger.errorWithTag("TradeQueryActivity_Base", "heads==null!");

        }
        listHeader.addView(headerContainer);
        // Hands the scrollable part of the header to the list view, which needs it together with
        // the width set next.
        listView.headerView = subListView;
        listView.setWidth(subP.width);
    }

    /** 给日期一个初始值:一个月的前一天至当天*/
    void initDefaultDates() {
        // date
        DateInfo d = DateUtil.getToday();
        endYear = d.year;
        endMonth = d.month;
        endDay = d.day;

        // One month back; the end of the range is today.
        int mi = 1;
        DateInfo di = DateUtil.getDateMonthsAgo(mi);
        startYear = di.year;
        startMonth = di.month;
        startDay = di.day;

        // Same slash format the date listeners produce, so default and picked dates are sent
        // alike.
        startDate = DateUtil.formatMonthsAgo(mi, "yyyy/MM/dd");
        endDate = DateUtil.formatNow("yyyy/MM/dd");
        Button startBtn = (Button) findViewById(R.id.btn_date_start);
        // Saves the layout's label before appending the date; setDateButtonText rebuilds the text
        // from these saved labels.
        startLabel = startBtn.getText().toString();
        startBtn.setText(startLabel + DateUtil.formatMonthsAgo(mi, "yyyy年MM月dd日"));
        Button endBtn = (Button) findViewById(R.id.btn_date_end);
        endLabel = endBtn.getText().toString();
        endBtn.setText(endLabel + DateUtil.formatNow("yyyy年MM月dd日"));
        Logger.debugWithTag("TradeQueryActivity_Base", "mDate_Start=" + startDate + ", mDate_End=" + endDate);
    }

    protected void bindViews() {

        // Each view is looked up only while its field is still null, so a subclass that assigns
        // one earlier keeps its own.
        if (backButton == null) {
            backButton = (Button) findViewById(R.id.btn_back);
        }
        if (queryButton == null) {
            queryButton = (Button) findViewById(R.id.btn_query);
        }
        if (dateStartButton == null) {
            dateStartButton = (Button) findViewById(R.id.btn_date_start);
        }
        if (dateEndButton == null) {
            dateEndButton = (Button) findViewById(R.id.btn_date_end);
        }
        // The list view, both backing lists and the adapter are created together and only once.
        // The adapter holds listItems and messageHandler, so later changes to listItems only need
        // notifyDataSetChanged.
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            listItems = new ArrayList<TradeListItemView.CellList>();
            rows = new ArrayList<Map<Integer, String>>();
            adapter = new TradeListAdapter(app, context, messageHandler, listView, listItems, 32);
            listView.setAdapter(adapter);
            adapter.setLoading(false);
        }

        if (answerButton == null) {
            answerButton = (Button) findViewById(R.id.btn_answer);
            answerButton.setVisibility(View.VISIBLE);
        }
        //navigate to online service page
        answerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (app.functionType == 109) {
                    Intent intent = new Intent(TradeQueryActivity_Base.this, OnlineServiceActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    protected void setListeners() {

        // setListeners needs bindViews to have run first, since every listener here is attached to
        // a field it fills.
        backListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backListener);

        // query button
        queryListener = new View.OnClickListener() {
            public void onClick(View v) {
                // A manual query clears any pending skip, returns to record 0 and reloads the
                // config before a full refresh.
                app.skipNextRequest = false;
                startPos = 0;
                loadFunctionInfo();
                sendRequest(1);
            }
        };
        queryButton.setOnClickListener(queryListener);

        dateStartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        };

        // In any other dateMode the date buttons are hidden in onCreate and get no click listener.
        if (functionInfo.info.dateMode == 1) {
            dateStartButton.setOnClickListener(dateStartClickListener);
        }

        dateEndClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(2);
            }
        };

        if (functionInfo.info.dateMode == 1) {
            dateEndButton.setOnClickListener(dateEndClickListener);
        }

        scrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that comes to rest can request more; intermediate scroll states
                // just update the position fields through onScroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (!loading) {
                        adapterCount = adapter.getCount();
                        // Pages only while fewer rows are held than the server's total.
                        if (adapterCount < totalNum) {
                            // sendRequest(0) sets loading and the adapter's loading state itself
                            // as well.
                            if (startPos <= firstVisible) {
                                loading = true;
                                adapter.setLoading(true);
                            }

                            pageSize = 50;
                            // The next page starts right after the last visible row. For example,
                            // firstVisible 40 and visibleCount 12 give startPos 52, and with
                            // pageSize 50 that asks for records 52 to 101.
                            startPos = firstVisible + visibleCount;
                            // Mode 0 keeps the rows already loaded, and the reply is written from
                            // startPos onward.
                            sendRequest(0);
                        }
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);

        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps that arrive while the list is scrolling are ignored.
                if (listView.scrollState == HVListView.SCROLLING) {
                    Logger.infoWithTag("TradeQueryActivity_Base", "onItemClick--->Scrolling");
                    return;
                }
                // Positions past the loaded data, such as an extra row the adapter may add, are
                // ignored.
                if (position >= listItems.size()) {
                    return;
                }

                String val;
                // For function 14100 the click only logs the column 8 value and stays on this
                // screen.
                if (functionId == 14100) {
                    val = rows.get(position).get(8);
                    Logger.debugWithTag("TradeQueryActivity_Base", "onItemClick TFD_LC_DZHTQS--->val = " + val);
                    return;
                } else if (listType == 0) {
                    Logger.debugWithTag("TradeQueryActivity_Base", "onItemClick--->normal");
                    return;
                } else if (listType == 2 || listType == 3) {
                    val = rows.get(position).get(10);
                    Logger.debugWithTag("TradeQueryActivity_Base", "onItemClick--->val = " + val);
                } else {
                    // Other non-zero list types prefer column 8 and fall back to column 10 when it
                    // is empty; the value may still be null or empty after both tries.
                    val = rows.get(position).get(8);
                    if (val == null || val.length() <= 0) {
                        Logger.errorWithTag("TradeQueryActivity_Base", "onItemClick--->zqdm val = null!");
                        val = rows.get(position).get(10);
                        if (val == null || val.length() <= 0) {
                            Logger.errorWithTag("TradeQueryActivity_Base", "onItemClick--->wtbh val = null!");
                        }
                    }
                    Logger.debugWithTag("TradeQueryActivity_Base", "onItemClick--->wtbh val = " + val);
                }
                // The chosen value goes back to the tab host with the list type, and this screen
                // closes.
                app.mTradeTabHost_RZRQ.setCodeFromSelectList(listType, val);
                finish();
            }
        };
        listView.setOnItemClickListener(itemClickListener);

    }

    protected void loadListData() {
        // A total of 0 means there are no records, so both lists are emptied before anything is
        // stored.
        totalNum = app.tradeResultCode;
        if (totalNum == 0) {
            rows.clear();
            listItems.clear();
        }
        int len = 0;
        len = response.getRecordCount();
        Logger.infoWithTag("TradeQueryActivity_Base", "loadListData num = " + len + ", mTotalNum = " + totalNum + ", mStartPos = " + startPos);

        // Sized to the full reply; len may later shrink to the number of records actually stored.
        MailModels.ByteSlot[] stocks = new MailModels.ByteSlot[len];
        for (int i = 0; i < response.getRecordCount(); i++) {
            // Rows past the server's total count are not stored. The loop stops there, and the
            // name query names only the rows before it.
            if ((startPos + i + 1) > totalNum) {
                len = i;
                break;
            }
            Map<Integer, String> row = buildRow(i);
            // A null row ends loading at once, without a list refresh or a name query.
            if (row == null) {
                Logger.errorWithTag("TradeQueryActivity_Base", "loadDetailInfo = null");
                return;
            }
            // An index already held is overwritten in place; otherwise the row is appended, so
            // rows and listItems stay parallel.
            if (startPos + i < rows.size()) {
                rows.set(startPos + i, row);
            } else {
                rows.add(row);
            }
            TradeListItemView.CellList ce = buildListItem(row);
            if (startPos + i < listItems.size()) {
                listItems.set(startPos + i, ce);
            } else {
                listItems.add(ce);
            }

            // Name lookup slots are built only when QLMobile.shMarket is false. Six-digit codes
            // starting with 6 get high 1, and all others get 3.
            if (!QLMobile.shMarket) {
                stocks[i] = new MailModels.ByteSlot();
                String code = row.get(8);
                Logger.info("获取到的证券代码--->" + code);
                if (code != null && code.startsWith("6") && code.length() == 6) {
                    stocks[i].high = 1;
                } else {
                    stocks[i].high = 3;
                }
                stocks[i].first = row.get(8);
                // A row without a code leaves a null slot.
                if (stocks[i].first == null || stocks[i].first.length() <= 0) {
                    stocks[i] = null;
                }
            }
        }
        // Refreshes the list before any name query goes out, so rows appear first and names are
        // filled in later by refreshNames.
        adapter.notifyDataSetChanged();

        // A null first slot is taken to mean no names are needed; function 108 never queries
        // names.
        if (!QLMobile.shMarket && functionId != 108) {
            if (len > 0 && stocks[0] == null) {
                Logger.errorWithTag("TradeQueryActivity_Base", "loadListData--->needn't query code and name!");
            } else {
                app.setHandler(nameHandler);
                NetRequests.sendStockQuery(app.mainNet, stocks, len);
            }
        }
    }

    protected Map<Integer, String> buildRow(int i) {
        Map<Integer, String> row;
        // A null response or a negative index yields null, which makes loadListData stop.
        if (response == null || i < 0) {
            return null;
        }
        // Moves the response's cursor to record i; the getString and getInt calls that follow read
        // that record by column id.
        response.moveToRow(i);
        String logLine = new String();
        String columId;
        row = new HashMap<Integer, String>();
        for (int j = 0; j < columnNames.length; j++) {
            columId = columnNames[j].toString();
            String data = new String();
            try {
                data = response.getString(columnIds[j]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                data = String.valueOf(response.getInt(columnIds[j]));
            }
            row.put(columnIds[j], data);
            logLine = logLine + data + ",";
        }
        // 市场标识、交易类别、
        if ((functionId >= 14000 && functionId <= 14999) || functionId == 108 || functionId == 12900) {
            row.put(20, response
                    .getString(20));
            row.put(34, response
                    .getString(34));
        } else if (functionId == 10204 || functionId == 10205) {
            row.put(20, response
                    .getString(20));
        } else {
            // For all other functions, column 20 is parsed as an int into mmlb, with 0 when it
            // cannot be parsed, and stored back as decimal text.
            try {
                mmlb = response.getInt(20);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mmlb = 0;
            }
            row.put(20, String.valueOf(mmlb));
        }
        // Column 7 is always stored as decimal text, as 0 when it cannot be parsed.
        int marketType = 0;
        try {
            marketType = response.getInt(7);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        row.put(7, String.valueOf(marketType));
        Logger.debugWithTag("TradeQueryActivity_Base", logLine + ",");
        Logger.debugWithTag("TradeQueryActivity_Base", "mmlb = " + mmlb);
        return row;
    }

    protected void sendRequest(int mode) {

        // The application's skip flag cancels exactly one request and is then cleared.
        if (app.skipNextRequest) {
            app.skipNextRequest = false;
            return;
        }

        if (functionInfo.info.dateMode == 1) {
            // In date mode both dates must be non-empty, or nothing is sent and the loading state
            // is left as it was.
            if (startDate.length() == 0 || endDate.length() == 0) {
                Logger.errorWithTag("TradeQueryActivity_Base", "SendRequest: Date is null!");
                return;
            }
        }
        Logger.debugWithTag("TradeQueryActivity_Base", "SendRequest");
        // Any non-zero mode is a fresh query: both lists are cleared and paging restarts at record
        // 0.
        if (mode != 0) {
            rows.clear();
            listItems.clear();
            startPos = 0;
        }

        loading = true;
        adapter.setLoading(true);

        // Replies go to messageHandler, whose data case also checks arg1 against msgId.
        app.tradeNet.setHandler(messageHandler);

        // Cases that pass startPos and pageSize can be paged by the scroll listener; the others
        // send neither value.
        switch (functionInfo.info.msgId) {
            case 9:
                app.tradeNet.queryPagedByDate(startPos, pageSize, startDate, endDate);
                break;
            case 14:
                app.tradeNet.queryByDate(startDate, endDate, "", 0);
                break;
            case 15:
                app.tradeNet.queryDetailByDate(startDate, endDate, "", 0);
                break;
            case 16:
                app.tradeNet.queryByDateAndType(startDate, endDate, 1, 0);
                break;
            case 55:
                TradeRequests.sendQuery(app.tradeNet, app.session, "", "", "", "");
                break;
            case 56:
                TradeRequests.sendDateQuery(app.tradeNet, app.session, "", "", "", "", startDate, endDate);
                break;
            case 57:
                TradeRequests.sendDetailDateQuery(app.tradeNet, app.session, "", "", "", startDate, endDate);
                break;
            case 111:
                app.tradeNet.queryOrders("", 0, startPos, pageSize);
                break;
            case 112:
                app.tradeNet.queryDeals("", 0, startPos, pageSize);
                break;
            case 113:
                app.tradeNet.queryOrdersByMarket("", 0, 0, startPos, pageSize);
                break;
            case 114:
                app.tradeNet.queryDealsByMarket("", 0, 0, startPos, pageSize);
                break;
            case 115:
                app.tradeNet.querySummary(0);
                break;
            case 117:
                app.tradeNet.queryPaged(0, startPos, pageSize);
                break;
            case 118:
                app.tradeNet.queryHistoryPaged(0, startPos, pageSize);
                break;
            case 120:
                app.tradeNet.queryFlows("", "", 0, 0, startPos, pageSize);
                break;
            case 121:
                app.tradeNet.queryHistoryFlows("", "", 0, 0, startPos, pageSize);
                break;
            case 124:
                app.tradeNet.queryContracts("", "", 0, 0, startPos, pageSize);
                break;
            case 125:
                app.tradeNet.queryHistoryTransfers("", "", 0, 0, startPos, pageSize);
                break;
            case 137:
                app.tradeNet.queryDetail(0);
                break;
            case 138:
                app.tradeNet.queryBankRecords("", 0, 0, startPos, pageSize);
                break;
            default:
                // Unlisted msgIds use the generic request built from the config fields; outside
                // date mode the query flag and option are 0 and the dates are empty strings.
                if (functionInfo.info.dateMode == 1) {
                    app.tradeNet.sendCustomRequest(functionInfo.info.requestType, functionInfo.info.msgId, startPos, pageSize, functionInfo.info.queryFlag, functionInfo.info.queryOption, startDate, endDate);
                } else {
                    app.tradeNet.sendCustomRequest(functionInfo.info.requestType, functionInfo.info.msgId, startPos, pageSize, 0, 0, "", "");
                }
        }

    }

    protected TradeListItemView.CellList buildListItem(Map<Integer, String> row) {
        TradeListItemView.CellList ce = new TradeListItemView.CellList();
        // Column 20 picks the row colour; a null or unparsable value leaves mmlb at 0, which gives
        // black.
        String myData = row.get(20);
        try {
            mmlb = Integer.parseInt(myData);
        } catch (Exception e) {
            e.printStackTrace();
            mmlb = 0;
        }
        int color = colorForType(mmlb);
        Logger.debugWithTag("TradeQueryActivity_Base", "getListData--->mmlb = " + mmlb);
        // Cells follow the order of functionInfo.columnIds, each 100 wide to match the header
        // cells.
        for (int j = 0; j < functionInfo.columnIds.size(); j++) {
            ce.addCell(row.get(functionInfo.columnIds.get(j)), 100, color);
        }
        return ce;
    }

    protected void refreshNames() {
        int len = app.stockList.size();
        // Compares every name result with every row, so the cost grows with results times rows.
        for (int i = 0; i < len; i++) {
            MarketData mi = app.stockList.get(i);
            for (int j = 0; j < rows.size(); j++) {
                Map<Integer, String> row = rows.get(j);
                String code = row.get(8);
                // rows without a security code cannot match any name result
                if (code != null && code.compareTo(mi.marketCode) == 0) {
                    String name = row.get(9);
                    // A name already present in column 9 is kept; only empty names are filled in.
                    if (name == null || name.length() <= 0) {
                        row.put(9, mi.marketLabel);
                    }
                    // The list item is rebuilt so the shown cells pick up the new name.
                    listItems.set(j, buildListItem(row));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void setLoading(boolean isLoading) {
        // Only false does anything; sendRequest sets the loading flag directly instead of calling
        // this with true.
        if (!isLoading) {
            if (loading) {
                loading = false;
            }
            if (adapter != null) {
                adapter.setLoading(false);
            }
        }
    }

    /**
     * Empty hook for message 210; subclasses may override it.
     */
    protected void handleEmptyMessage(Message msg) {
    }

    /**
     * On received data handler.
     */
    protected void onDataReceived(Message msg) {

        // Clears the loading state first, so the scroll listener can request the next page once
        // these rows are shown.
        setLoading(false);
        // msg.obj must be a TradeResponse; it replaces the previous response before the list is
        // rebuilt.
        response = ((TradeResponse) msg.obj);
        loadListData();

    }

    protected void onErrorMessage(Message msg) {
        Logger.debugWithTag("TradeQueryActivity_Base", "proc_MSG_RET_ERROR");

        setLoading(false);
        // msg.obj must be a String; an empty message clears loading without showing a dialog.
        String str = (String) msg.obj;
        if (str.length() > 0) {
            DialogUtil.showAlert(context, "提示", str);
        }

    }

    protected void onTimeoutMessage(Message msg) {
        Logger.debugWithTag("TradeQueryActivity_Base", "proc_MSG_TIMEOUT");
        setLoading(false);
        // No dialog is shown while the activity is finishing or when app.tradeLoggedIn is false;
        // in those cases only the loading state is cleared.
        if (!isFinishing()) {
            if (app.tradeLoggedIn) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.trade_timeout_title)
                        .setMessage(R.string.trade_timeout_msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Pressing OK posts message 212, which makes messageHandler exit
                                // the trade session and close this screen.
                                if (messageHandler != null) {
                                    Message msg = messageHandler
                                            .obtainMessage(212,
                                                    0, 0, 0);
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }).create().show();
            }
        }
    }

    protected void onLockMessage(Message msg) {
        Logger.debugWithTag("TradeQueryActivity_Base", "proc_MSG_LOCK");
        setLoading(false);
        // Same flow as the timeout case, with the lock title and message.
        if (!isFinishing()) {
            if (app.tradeLoggedIn) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.trade_lock_title)
                        .setMessage(R.string.trade_lock_msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (messageHandler != null) {
                                    Message msg = messageHandler
                                            .obtainMessage(212,
                                                    0, 0, 0);
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }).create().show();
            }
        }
    }

    protected void onDisconnectMessage(Message msg) {
        Logger.debugWithTag("TradeQueryActivity_Base", "proc_MSG_DISCONNECT");
        setLoading(false);
        // Same flow again, but setCancelable(false) means the dialog can only be closed with OK,
        // which always leads to message 212.
        if (!isFinishing()) {
            if (app.tradeLoggedIn) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.trade_disconnect_title)
                        .setMessage(R.string.trade_disconnect_msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (messageHandler != null) {
                                    Message msg = messageHandler
                                            .obtainMessage(212,
                                                    0, 0, 0);
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }).create().show();
            }
        }
    }

    // return the color according to type
    public int colorForType(int mmlb) {
        // Types 1, 5, 48 and 50 are red, types 2, 6, 49 and 51 are green, and every other value,
        // including the 0 fallback, stays black.
        int color = Color.BLACK;
        if (mmlb == 1
                || mmlb == 5
                || mmlb == 48
                || mmlb == 50) {
            color = TradeColors.RED;
        } else if (mmlb == 2
                || mmlb == 6
                || mmlb == 49
                || mmlb == 51) {
            color = TradeColors.GREEN;
        }
        return color;
    }

}
