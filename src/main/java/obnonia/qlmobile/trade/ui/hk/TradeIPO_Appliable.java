/*
 * Shows a date-range query as a scrollable table and lets the user jump to another trade tab from
 * a tapped row. After inflation the view loads the column configuration for its function id,
 * builds the header row from it, sets default dates and wires the buttons and list. A query sends
 * the start and end dates through app.tradeNet, with messageHandler registered as the callback
 * target. The reply messages then either fill the list from a TradeResponse or reset the loading
 * state and show a dialog. Each loaded row is kept as a display CellList plus a detail map and an
 * extend map, appended together, so a clicked position indexes all three lists.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeIPO_Appliable extends TradeBuySell_Base{
    /**
     * Parallel with extendColumnIds: entry i is the map key for column extendColumnIds[i]. Both
     * arrays are empty, so loadExtendInfo returns an empty, non-null map for every row.
     */
    private static final CharSequence[] extendKeys = {};
    private static final int[] extendColumnIds = {};
    /**
     * Key passed to accountStore.getColumnConfig, which selects the headers, field keys and column
     * indexes this view shows.
     */
    public int functionId = 13103;
    protected String startDate;
    protected String endDate;
    protected int startYear;
    protected int startMonth;
    protected int startDay;
    protected int endYear;
    protected int endMonth;
    protected int endDay;
    protected TradeTabHost_Base tabHost;
    protected String startDateLabel;
    protected String endDateLabel;
    protected Intent hostIntent = null;

    protected Button startDateButton;
    protected Button endDateButton;
    protected Button queryButton;
    protected View.OnClickListener startDateClickListener;
    protected View.OnClickListener endDateClickListener;
    protected View.OnClickListener queryClickListener;

    // listview items
    public HVListView listView;
    public ArrayList<TradeListItemView.CellList> listItems;
    protected ArrayList<Map<String, String>> detailDataList;
    protected ArrayList<Map<String, String>> extendDataList;
    protected TradeListAdapter listAdapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    /**
     * True while a request is outstanding. sendRequest sets it, and each of the five message
     * handlers clears it. The scroll paging check does nothing while it is set.
     */
    protected boolean loading5;
    protected int visibleCount = 0;
    protected int firstVisiblePosition = 0;
    protected int itemCount = 0;
    protected int pageSize = 50;
    /**
     * First visible position at the time the last paging request was sent. A full query and
     * clearListData both reset it to 0.
     */
    protected int lastRequestPosition = 0;

    protected int rowCount;
    /**
     * Overall record total, taken from app.tradeResultCode in loadListData. Paging stops once the
     * adapter holds this many items.
     */
    protected int recordCount;
    protected TradeResponse response = new TradeResponse();
    /**
     * -1 means no row has been picked yet. It is set from the clicked position before
     * openChangeOrder runs.
     */
    protected int selectedPosition = -1;
    Map<String, String> selectedDetail;
    Map<String, String> selectedExtend;
    TradeListItemView.CellList selectedItem;
    protected View selectedView;

    ColumnConfig columnConfig;

    private CharSequence[] headTitles;

    private CharSequence[] fieldKeys;

    private int[] fieldIndexes;

    /**
     * Runs on the thread that created the view and routes each reply code to its handler: 200 to
     * handleUpdateData, 201 to procMsgResult, 202 to procMsgLock, 203 to procMsgTimeout and 204 to
     * procMsgDisconnect. Any other code only reaches the default Handler behaviour.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    handleUpdateData(msg);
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both constructors take the trade activity from the shared app object. The layout work waits
     * until onFinishInflate.
     */
    public TradeIPO_Appliable(Context context)
    {
        super(context);
        activity = app.tradeActivity;
    }
    public TradeIPO_Appliable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = app.tradeActivity;
    }

    /**
     * The call order matters. buildHeader reads headTitles, which loadColumnConfig sets, and
     * writes into listView, which initViews finds. bindListeners attaches to the buttons and the
     * list that initViews looks up.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
        loadColumnConfig();
        initViews();
        buildHeader();
        bindListeners();
    }
    /**
     * Fetches the column layout for functionId and copies its headers, detail keys and column
     * indexes into this view. It also publishes them on the app object. The query button calls
     * this again before each query, so the app fields match this view whenever it sends a request.
     */
    public void loadColumnConfig() {
        columnConfig= app.accountStore.getColumnConfig(functionId);
        headTitles = columnConfig.headers;
        fieldKeys = columnConfig.fieldKeys;
        fieldIndexes = columnConfig.fieldIndexes;
        app.tradeColumnLabels = headTitles;
        app.tradeDetailLabels = fieldKeys;
        app.tradeDetailIds = fieldIndexes;
    }
    protected void buildHeader() {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.listheader);
        headerLayout.removeAllViews();
        LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
        final LinearLayout itemLayout = (LinearLayout) rowLayout.findViewById(R.id.item1);
        final LinearLayout headLayout = (LinearLayout) rowLayout.findViewById(R.id.head);
        rowLayout.setVerticalGravity(Gravity.CENTER);
        itemLayout.setVerticalGravity(Gravity.CENTER);
        headLayout.setVerticalGravity(Gravity.CENTER);

        final ViewGroup.LayoutParams localLayoutParam1 = itemLayout.getLayoutParams();
        localLayoutParam1.width = 100;
        itemLayout.removeAllViews();
        itemLayout.setLayoutParams(localLayoutParam1);
        itemLayout.setPadding(0, 0, 0, 0);

        final ViewGroup.LayoutParams localLayoutParam2 = headLayout.getLayoutParams();
        // The first title gets its own fixed 100-wide cell and the remaining titles share the
        // scrollable head. For example, 5 titles give a 400-wide head area, and that width is also
        // passed to listView.setWidth at the end.
        localLayoutParam2.width = 100 * (headTitles.length - 1);
        headLayout.setLayoutParams(localLayoutParam2);

        if (headTitles == null) {
            Logger.errorWithTag("TradeIPO_Appliable", "heads==null!");
        } else {
            // headTitles[0] goes into the fixed left cell. The loop from index 1 adds one centred,
            // 100-wide TextView per remaining title to the scrollable head.
            TextView tvName = new TextView(context);

            LinearLayout.LayoutParams llp12 = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextSize(((int) getResources().getDimension(R.dimen.font_xmid)));
            tvName.setText(headTitles[0]);
            itemLayout.addView(tvName, llp12);

            for (int i = 1; i < headTitles.length; i++) {
                TextView tvHead = new TextView(context);

                LinearLayout.LayoutParams llp22 = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                tvHead.setGravity(Gravity.CENTER);
                tvHead.setTextSize(((int) getResources().getDimension(R.dimen.font_xmid)));
                tvHead.setText(headTitles[i]);
                headLayout.addView(tvHead, llp22);
            }
        }
        headerLayout.addView(rowLayout);

        listView.headerView = headLayout;
        listView.setWidth(localLayoutParam2.width);
    }
    /**
     * The null checks mean the buttons and the list are looked up only once. Both dates, however,
     * are reset to the default range on every call.
     */
    protected void initViews() {
        if (queryButton == null) queryButton = (Button) findViewById(R.id.btn_query);
        if (startDateButton == null) startDateButton = (Button) findViewById(R.id.btn_date_start); //启始日期
        if (endDateButton == null) endDateButton = (Button) findViewById(R.id.btn_date_end); //结束日期

        // The list view, the two data lists and the adapter are created together on the first
        // call. The adapter receives listItems and messageHandler.
        if(listView== null) {
            listView = (HVListView) findViewById(R.id.listview);
            listItems = new ArrayList<TradeListItemView.CellList>();
            detailDataList = new ArrayList<Map<String, String>>();
            extendDataList = new ArrayList<Map<String, String>>();
            listAdapter = new TradeListAdapter(app, context, messageHandler, listView, listItems, 32);
            listView.setAdapter(listAdapter);
            listAdapter.setLoading(false);
        }

        // The default range ends today and starts one month back plus one day, so it covers one
        // calendar month inclusive. For example, from the 15th the start is the 16th of the
        // previous month. When the earlier month is shorter, Calendar first clamps to its last
        // day, so from the 31st after a 30-day month the start lands on the 1st of the current
        // month.
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH); // Calendar month: 0~11
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        startYear = endYear;
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Both strings are year/month/day with the 0-based Calendar month shifted to 1..12. These
        // are the values sendRequest sends.
        startDate = startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1) + "/" + ValueUtils.padTwoDigits(startDay);
        endDate = endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/" + ValueUtils.padTwoDigits(endDay);

        Button button = (Button) findViewById(R.id.btn_date_start);
        // The button's own caption is saved before the date is appended. This lets
        // setDateButtonText rebuild the text later without the dates piling up.
        startDateLabel = button.getText().toString();
        button.setText(button.getText() + "" + startYear + "年" + ValueUtils.padTwoDigits(startMonth + 1) + "月" + ValueUtils.padTwoDigits(startDay) + "日");

        button = (Button) findViewById(R.id.btn_date_end);
        endDateLabel = button.getText().toString();
        button.setText(button.getText() + "" + endYear + "年" + ValueUtils.padTwoDigits(endMonth + 1) + "月" + ValueUtils.padTwoDigits(endDay) + "日");
    }
    /**
     * Each date picker opens at the currently stored date and writes back through the matching
     * OnDateSetListener below.
     */
    protected void bindListeners() {
        startDateClickListener = new OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(app.mainActivity,
                        startDateSetListener, startYear,
                        startMonth, startDay).show();
            }
        };
        startDateButton.setOnClickListener(startDateClickListener);

        endDateClickListener = new OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(app.mainActivity,
                        endDateSetListener, endYear,
                        endMonth, endDay).show();
            }
        };
        endDateButton.setOnClickListener(endDateClickListener);

        // A manual query first clears app.skipNextRequest so that sendRequest does not drop it. It
        // then reloads the column layout and sends with mode 1, which empties the list before
        // loading.
        queryClickListener = new OnClickListener() {
            public void onClick(View v) {
                app.skipNextRequest = false;
                loadColumnConfig();
                sendRequest(1);
            }
        };
        queryButton.setOnClickListener(queryClickListener);

        // Paging check: when scrolling stops, no request is pending and the adapter holds fewer
        // items than recordCount, another request is sent with mode 0, which keeps the loaded
        // rows. For example, with recordCount 120 and 50 items loaded, the next idle stop sends a
        // request.
        scrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisiblePosition = firstVisibleItem;
            }
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    boolean loading = loading5;
                    if (!loading) {
                        itemCount = listAdapter.getCount();
                        if (itemCount < recordCount) {
                            // The loading indicator is set here only when the user has not
                            // scrolled back above the last request position. sendRequest sets it
                            // anyway whenever it actually sends.
                            if (lastRequestPosition <= firstVisiblePosition) {
                                loading5 = true;
                                listAdapter.setLoading(true);
                            }
                            pageSize = 50;
                            lastRequestPosition = firstVisiblePosition;
                            sendRequest(0);
                        }
                    }
                }
            }
        };

        // Positions beyond the loaded rows are ignored. A row whose detail or extend map is null
        // is logged and not opened.
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < listItems.size()) {
                    Logger.debugWithTag("TradeIPO_Appliable", "onItemClick--->pos = " + position);
                    selectedView = view;
                    selectedPosition = position;
                    selectedItem = listItems.get(position);
                    selectedDetail = detailDataList.get(position);
                    selectedExtend = extendDataList.get(position);
                    if (selectedDetail == null || selectedExtend == null) {
                        Logger.errorWithTag("TradeIPO_Appliable", "mListDetailData==null || mListExtendData==null");
                        return;
                    }
                    openChangeOrder();
                }
            }
        };

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Stores the picked start date and rebuilds startDate in the same year/month/day form as
     * initViews. It then refreshes the button caption. The picker's month is 0-based, like
     * Calendar's.
     */
    public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            startDate = startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1) + "/" + ValueUtils.padTwoDigits(startDay);
            setDateButtonText(R.id.btn_date_start, startYear, startMonth, startDay);
        }
    };

    /**
     * Works like the start listener, for the end date. The new value is used by the next
     * sendRequest.
     */
    public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            endDate = endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/" + ValueUtils.padTwoDigits(endDay);
            setDateButtonText(R.id.btn_date_end, endYear, endMonth, endDay);
        }
    };

    /**
     * For each record of response, appends one detail map, one extend map and one display row,
     * keeping the three lists in step. If either map comes back null, the loop stops early and
     * notifyDataSetChanged is skipped for that pass.
     */
    protected void loadListData() {
        // recordCount comes from app.tradeResultCode, which is the total the paging check
        // compares against. When it is 0, all cached rows are cleared.
        recordCount = app.tradeResultCode;
        if (recordCount == 0) {
            detailDataList.clear();
            extendDataList.clear();
            listItems.clear();
        }
        Logger.debugWithTag("TradeIPO_Appliable", "loadListData total = " + recordCount + " : RecNum = " + response.getRecordCount());
        response.getRecordCount();
        // The loop runs over response.getRecordCount() rows of this reply, not over the
        // recordCount total.
        for (int i = 0; i < response.getRecordCount(); i++) {
            // row(0, rowCount-1): want row
            Map<String, String> data = loadDetailInfo(i);
            if (data == null) {
                Logger.errorWithTag("TradeIPO_Appliable", "loadDetailInfo = null");
                return;
            }
            detailDataList.add(data);
            Map<String, String> extend = loadExtendInfo(i);
            if (extend == null) {
                Logger.errorWithTag("TradeIPO_Appliable", "loadExtendInfo = null");
                return;
            }
            extendDataList.add(extend);
            //add listitem
            TradeListItemView.CellList item = buildListItem(data);
            listItems.add(item);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one display row with a 100-wide black cell for each entry of columnConfig.columnIds.
     * Each id is mapped to a field name through fieldNames, and that name is looked up in the
     * detail map. The name must therefore equal one of fieldKeys; otherwise HashMap.get gives null
     * for that cell.
     */
    protected CellList buildListItem(Map<String, String> data) {
        final CellList listItem = new CellList();
        int color = Color.BLACK;
        int count = columnConfig.columnIds.size();
        for (int i=0; i<count; i++) {
            listItem.addCell(
                    data.get(columnConfig.fieldNames.get(columnConfig.columnIds.get(i))), 100, color);
        }
        return listItem;
    }

    /**
     * Returns null when response is null or the row is negative. Otherwise it moves the response
     * cursor to the row and stores the value of column fieldIndexes[i] under key fieldKeys[i]. The
     * two arrays are parallel, and a repeated key keeps only its last value.
     */
    protected Map<String, String> loadDetailInfo(int row) {
        if (response == null || row < 0) return null;
        response.moveToRow(row); //row(0, rowCount-1): want row
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < fieldKeys.length; i++) {
            String key = fieldKeys[i].toString();
            String value = new String();
            value = response.getString(fieldIndexes[i]);
            map.put(key, value);
        }

        // rowCount is overwritten for every row, so after loadListData it holds the value read
        // from column 20 of the last loaded row.
        rowCount = response.getInt(20);

        return map;
    }

    /**
     * Mirrors loadDetailInfo for extendKeys and extendColumnIds. Ids 60 and 40 are read with
     * getInt and stored as decimal text; every other id is read as a string.
     */
    protected Map<String, String> loadExtendInfo(int row) {
        if (response == null || row < 0) return null;
        response.moveToRow(row); //row(0, rowCount-1): want row
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < extendKeys.length; i++) {
            String key = extendKeys[i].toString();
            String value = new String();
            if (extendColumnIds[i] == 60 || extendColumnIds[i] == 40)
            {
                int dValue = response.getInt(extendColumnIds[i]);
                value = String.valueOf(dValue);
            }
            else
                value = response.getString(extendColumnIds[i]);
            map.put(key, value);
        }
        return map;
    }
    /**
     * Mode 0 keeps the loaded rows for paging, and any other value clears them and resets
     * lastRequestPosition. Nothing is sent when app.skipNextRequest is set; the flag is then
     * cleared, so only one call is dropped. Nothing is sent either when a date string is empty,
     * which is only logged.
     */
    public void sendRequest(int mode) {
        if (app.skipNextRequest) app.skipNextRequest = false; // skip this request once
        else if (startDate.length() == 0 || endDate.length() == 0) Logger.errorWithTag("TradeIPO_Appliable", "SendRequest: Date is null!");
        else {
            Logger.debugWithTag("TradeIPO_Appliable", "SendRequest");
            if (mode != 0) {
                detailDataList.clear();
                extendDataList.clear();
                listItems.clear();
                lastRequestPosition = 0;
            }
            loading5 = true;
            listAdapter.setLoading(true);

            // messageHandler is registered on app.tradeNet before the call, so the reply codes 200
            // to 204 are dispatched through it.
            app.tradeNet.setHandler(messageHandler);
            app.tradeNet.login(startDate, endDate);
        }
    }

    /**
     * Clears the loading state for any update, but only function code 160 replaces the list. For
     * that code the old rows are dropped, msg.obj becomes the new response, and loadListData
     * rebuilds the rows from it.
     */
    protected void handleUpdateData(Message msg) {
        if (loading5) loading5 = false;
        if (listAdapter != null) {
            listAdapter.setLoading(false);
        }
        int function = msg.arg1;
        if (function == 160) {
            Logger.debugWithTag("TradeIPO_Appliable", "proc_MSG_UPDATE_DATA--->Func_IPO_Query_Appliable");
            clearListData();
            response = (TradeResponse) (msg.obj);
            loadListData();
        }
    }

    /**
     * Resets the loading state and closes progress and dialogs. msg.obj is shown as an alert only
     * when the string is non-empty and the app is not returning to login.
     */
    @Override
    protected void procMsgResult(Message msg) {
        if (loading5) {
            loading5 = false;
            listAdapter.setLoading(false);
        }
        dismissProgress();
        closeAllDialogs();
        if (!app.mainActivity.isReturningToLogin()) {
            String str = (String) (msg.obj);
            if (str.length() > 0) DialogUtil.showAlert(context, "提示", str);
        }
    }

    /**
     * After the loading reset, shows a dialog whose single button leaves trading through
     * exitTrade. Nothing is shown while the app is returning to login.
     */
    @Override
    protected void procMsgTimeout(Message msg) {
        if (loading5) {
            loading5 = false;
            listAdapter.setLoading(false);
        }
        dismissProgress();
        closeAllDialogs();
        if (!app.mainActivity.isReturningToLogin()) {
            new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            app.mainActivity.exitTrade();
                        }
                    }).create().show();
        }
    }

    /**
     * Follows the same pattern as the timeout handler, using the lock title and message.
     */
    @Override
    protected void procMsgLock(Message msg) {
        Logger.debugWithTag("TradeIPO_Appliable", "proc_MSG_LOCK");
        if (loading5) {
            loading5 = false;
            listAdapter.setLoading(false);
        }
        dismissProgress();
        closeAllDialogs();
        if (!app.mainActivity.isReturningToLogin()) {
            new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            app.mainActivity.exitTrade();
                        }
                    }).create().show();
        }
    }

    /**
     * Like the lock and timeout handlers, except that the dialog cannot be cancelled, so the only
     * way out is the button that calls exitTrade.
     */
    @Override
    protected void procMsgDisconnect(Message msg) {
        Logger.debugWithTag("TradeIPO_Appliable", "proc_MSG_DISCONNECT");
        if (loading5) {
            loading5 = false;
            listAdapter.setLoading(false);
        }
        dismissProgress();
        closeAllDialogs();
        if (!app.mainActivity.isReturningToLogin()) {
            new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg)
                    .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    app.mainActivity.exitTrade();
                }
            }).create().show();
        }
    }

    /**
     * Empties all three row lists, resets the paging position and tells the adapter to redraw. The
     * size checks only skip lists that are already empty.
     */
    public void clearListData() {
        lastRequestPosition = 0;
        if (listItems != null && listItems.size() > 0) listItems.clear();
        if (detailDataList != null && detailDataList.size() > 0) detailDataList.clear();
        if (extendDataList != null && extendDataList.size() > 0) extendDataList.clear();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Needs a selected row and a tabHost set through setHostActivity. When either menu index in
     * the column config is negative, it logs and returns before touching the tab host. Otherwise
     * it pauses the host, passes the date and selects the configured main and sub tab buttons.
     */
    public void openChangeOrder() {
        if (selectedDetail == null) return;
        // The selected row's value for the column whose id is 8 in fieldNames is passed to the
        // tab host as the trade date.
        String date = selectedDetail.get(columnConfig.fieldNames.get(8)).toString();
        if (columnConfig.menuIndexes.mainIndex < 0 || columnConfig.menuIndexes.subIndex < 0) {
            Logger.errorWithTag("TradeIPO_Appliable", "onItemClick--->change_index<0!");
            return;
        }
        tabHost.paused=true;
        tabHost.tradeDate=date;
        tabHost.subTitle1.setSelectedButtonByIndex(columnConfig.menuIndexes.mainIndex);
        tabHost.subTitle2.setSelectedButtonByIndex(columnConfig.menuIndexes.subIndex);

    }
    public void setDateButtonText(int id, int year, int month, int day) {
        Button button = (Button) findViewById(id);
        if (button != null) {
            // Restoring the saved caption first keeps the date from being appended twice. Unlike
            // initViews, this writes month + 1 and the day without padTwoDigits, so a picked month
            // of 2 appears as 3.
            if (id == R.id.btn_date_start) button.setText(startDateLabel);
            else if (id == R.id.btn_date_end) button.setText(endDateLabel);
            button.setText(button.getText() + "" + year + "年" + (month + 1) + "月" + day + "日");
        }
    }
    /**
     * The host must be set before any row is clicked, because openChangeOrder writes to tabHost
     * without a null check.
     */
    public void setHostActivity(TradeTabHost_Base host){
        tabHost= host;
    }
}
