/*
 * Shows a paged list of orders that can still be cancelled and lets the user cancel one through a
 * confirmation dialog. onFinishInflate loads the column layout for businessType, then builds the
 * list, its header row and its listeners, in that order, because each later step reads what the
 * earlier one set. When scrolling stops, the next page is requested. Replies reach messageHandler,
 * which copies each record into three parallel lists at its absolute position. Tapping a row opens
 * a confirmation dialog that sends the cancel. Once the cancel is acknowledged, the list is
 * requested again and the chosen row is dropped from all three lists.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;

/**
 * Several members used here, such as app, context, callback, busy and the dialog fields, come from
 * SH_TradeBuySell_Base.
 */
public class RR_TradeBuySell_CancelOrder_DBPHZ extends SH_TradeBuySell_Base {

    /** 默认业务类型 */
    public int businessType = 2020;
    /**业务功能信息*/
    ColumnConfig columnConfig;
    /** listview对象 */
    public HVListView listView;

    /** title config */
    private CharSequence[] headTitles;
    /**
     * fieldNames and fieldIndexes are parallel: fieldNames[i] is the map key under which
     * loadRecord stores the value read from record column fieldIndexes[i].
     */
    private CharSequence[] fieldNames;
    private int[] fieldIndexes;
    /**
     * rows, detailData and extendData are indexed alike: entry n of each describes the same order.
     * loadListData fills them in the order detail, extend, row, so rows is never longer than the
     * other two.
     */
    public ArrayList<TradeListItemView.CellList> rows;
    public ArrayList<Map<String, String>> detailData;
    public ArrayList<Map<String, String>> extendData;

    /** 列表滚动停止监听 */
    protected AbsListView.OnScrollListener scrollListener;
    protected AdapterView.OnItemClickListener itemClickListener;

    protected boolean pending2 = false;

    /**
     * Paired with extraHeaders by position: column 7 is stored under "市场代码" and column 20 under
     * "买卖类别".
     */
    private static final int[] extraColumnIndexes = { 7, 20 };
    private static final CharSequence[] extraHeaders = { "市场代码", "买卖类别" };
    /**
     * Set by the item click listener. They are kept so the dialog, the cancel request and the
     * later removal all use the same row.
     */
    Map<String, String> selectedDetail;
    Map<String, String> selectedExtend;
    TradeListItemView.CellList selectedRow;

    /**
     * Set only after the cancel acknowledgement is confirmed. The next list reply then removes the
     * selected row before it loads the new page.
     */
    boolean cancelPending = false;

    /**
     * Paging state. onScroll keeps visibleCount and firstVisible up to date. requestStart and
     * requestCount are the absolute offset and size of the page that was last requested.
     */
    protected int visibleCount=0;
    protected int firstVisible=0;
    protected int totalCount;
    protected int adapterCount=0;
    protected int requestCount=50;
    protected int requestStart=0;

    /**
     * Holds the latest list reply and is replaced in handleDataMessage. loadRecord and
     * loadExtendRecord read it row by row.
     */
    protected TradeResponse recordSet=new TradeResponse();

    public RR_TradeBuySell_CancelOrder_DBPHZ(Context c) {
        super(c);
    }

    public RR_TradeBuySell_CancelOrder_DBPHZ(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logger.debugWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "onFinishInflate");
        super.onFinishInflate();
        // The config must be loaded first: buildHeader reads headTitles, and the listeners and
        // loaders read columnConfig and fieldNames.
        initColumnConfig();
        initListView();
        buildHeader();
        initListeners();
    }

    public void initColumnConfig(){
        // Besides filling the local title and field arrays, this publishes them on app, where
        // other screens can read the same layout.
        columnConfig=app.accountStore.getColumnConfig(businessType);
        headTitles= columnConfig.headers;
        fieldNames=columnConfig.fieldKeys;
        fieldIndexes= columnConfig.fieldIndexes;
        app.tradeColumnLabels=headTitles;
        app.tradeDetailLabels=fieldNames;
        app.tradeDetailIds=fieldIndexes;
    }

    /**
     * 创建listHeader的内容
     */
    protected void buildHeader() {

        LinearLayout header = (LinearLayout) findViewById(R.id.listHeader);
        header.removeAllViews();
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);

        LinearLayout item1 = (LinearLayout) headerView.findViewById(R.id.item1);
        LinearLayout head = (LinearLayout) headerView.findViewById(R.id.head);

        headerView.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        head.setVerticalGravity(Gravity.CENTER);

        ViewGroup.LayoutParams headParam = item1.getLayoutParams();
        // item1 is the fixed first column and is always 100 px wide. head holds the other titles
        // at 100 px each, so 8 titles make head 700 px wide.
        headParam.width = 100;
        item1.removeAllViews();
        item1.setLayoutParams(headParam);
        item1.setPadding(0, 0, 0, 0);

        headParam = head.getLayoutParams();
        headParam.width = (headTitles.length - 1) * 100;//每列的宽度为100像素

        head.setLayoutParams(headParam);

        if (headTitles != null) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);

            textParam.weight = 17;

            tv.setGravity(Gravity.CENTER);
            // Titles of eight or more characters use the small font, so they are more likely to
            // fit the 100 px column.
            if (headTitles[0].length() >= 8)
                tv.setTextSize((int) getResources().getDimension(R.dimen.font_small));
            else
                tv.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));

            tv.setText(headTitles[0]);

            item1.addView(tv, textParam);

            for (int i = 1; i < headTitles.length; i++) {

                tv = new TextView(context);
                textParam = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParam.weight = 17;

                tv.setGravity(Gravity.CENTER);
                if (headTitles[i].length() >= 8)
                    tv.setTextSize((int) getResources().getDimension(R.dimen.font_small));
                else
                    tv.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
                tv.setText(headTitles[i]);

                head.addView(tv, textParam);
            }
        } else {
            Logger.errorWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "heads==null!");
        }
        header.addView(headerView);

        // head is handed to the list along with its width, so the list knows the width of the
        // columns that follow item1.
        listView.headerView = head;
        listView.setWidth(head.getLayoutParams().width);
    }

    /**
     * 创建listview
     */
    protected void initListView() {
        // The null check makes this run once, so the lists and the adapter are not rebuilt if it
        // is called again.
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);

            rows = new ArrayList<TradeListItemView.CellList>();
            detailData = new ArrayList<Map<String, String>>();
            extendData = new ArrayList<Map<String, String>>();

            // The adapter shares the rows list itself, so later changes to rows show up after
            // notifyDataSetChanged.
            callback = new TradeListAdapter(app, context, messageHandler, listView, rows, 32);
            listView.setAdapter(callback);
            callback.setLoading(false);
        }
    }

    protected void initListeners() {
        scrollListener = new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                visibleCount=visibleItemCount;
                firstVisible=firstVisibleItem;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动结束
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (busy)
                        return;
                    // Once the adapter holds as many rows as the server reported (totalCount),
                    // nothing more is requested.
                    adapterCount=callback.getCount();

                    if(adapterCount>=totalCount)
                    {
                        return;
                    }
                    // If the last request started below the first visible row, the user has
                    // scrolled back up. In that case busy and the loading indicator are not set
                    // here, although sendRequest sets both anyway.
                    if(requestStart>firstVisible)
                    {}
                    else{
                        busy=true;
                        callback.setLoading(true);
                    }
                    //保证至少预读前后一屏
                    requestCount=visibleCount*2;
                    requestStart=firstVisible+visibleCount;

                    sendRequest();
                }
            }
        };
        listView.setOnScrollListener(scrollListener);

        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps that arrive while the list is still scrolling are ignored, so a fling
                // cannot open a cancel dialog.
                if (listView.scrollState == HVListView.SCROLLING)
                {
                    Logger.infoWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "onItemClick--->Scrolling");
                    return;
                }

                // Positions beyond the loaded rows, such as a loading footer, are ignored. Because
                // rows is never longer than the other lists, the two gets that follow stay in
                // range.
                if (position >= rows.size())
                    return;

                selectedRow = rows.get(position);
                selectedDetail = detailData.get(position);
                selectedExtend = extendData.get(position);

                if (selectedDetail == null || selectedExtend == null) {
                    Logger.errorWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "mListDetailData==null || mListExtendData==null");
                    return;
                }

                showCancelDialog();
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }


    protected void loadListData() {

        // app.tradeResultCode is used as the total number of records on the server. When it is 0,
        // the lists are emptied so old orders disappear.
        totalCount=app.tradeResultCode;
        if(totalCount==0)
        {
            detailData.clear();
            extendData.clear();
            rows.clear();
        }
        Logger.debugWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "loadListData total = "+totalCount+" : RecNum = "+recordSet.getRecordCount());


        recordSet.getRecordCount();

        for (int i = 0; i < recordSet.getRecordCount(); i++) {
            // Records past totalCount are skipped. Example: totalCount 30, requestStart 25 and 10
            // records load positions 25 to 29, and at i = 5 the check 31 > 30 returns.
            if(requestStart+i+1>totalCount)
            {
                return;
            }
            Map<String, String> detailInfo = loadRecord(i);
            if (detailInfo == null) {
                Logger.errorWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "loadDetailInfo = null");
                return;
            }

            // An existing slot is overwritten when the page covers rows already loaded. Otherwise
            // the entry goes to the end, which matches position requestStart + i only when the
            // pages arrive in order.
            if((requestStart+i)<detailData.size())
                detailData.set(requestStart + i, detailInfo);
            else
                detailData.add(detailInfo);

            Map<String, String> extendInfo = loadExtendRecord(i);
            if (extendInfo == null) {
                Logger.errorWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "loadExtendInfo = null");
                return;
            }

            if((requestStart+i)<extendData.size())
                extendData.set(requestStart + i, extendInfo);
            else
                extendData.add(extendInfo);

            TradeListItemView.CellList row = buildRow(detailInfo);

            if((requestStart+i)<rows.size())
                rows.set(requestStart + i, row);
            else
                rows.add(row);
        }

        // The early returns above skip this refresh. handleDataMessage notifies the adapter again
        // after calling this method.
        callback.notifyDataSetChanged();
    }

    protected TradeListItemView.CellList buildRow(Map<String, String> detailInfo) {
        TradeListItemView.CellList row = new TradeListItemView.CellList();

        // Each cell is the value that the configured column id maps to through
        // columnConfig.fieldNames. A column with no value in detailInfo gets a null cell.
        for (int i = 0; i < columnConfig.columnIds.size(); i++) {
            String columnName = columnConfig.fieldNames.get(columnConfig.columnIds.get(i));
            row.addCell(detailInfo.get(columnName), 100, Color.BLACK);
        }

        return row;
    }

    /**
     * 将侦听到的数据解析为一条明细记录
     */
    protected Map<String, String> loadRecord(int recNo) {
        Map<String, String> data = null;
        if (recordSet != null && recNo >= 0) {
            recordSet.moveToRow(recNo);
            data = new HashMap<String, String>();
            for (int i = 0; i < fieldNames.length; i++) {
                String key = fieldNames[i].toString();
                String value = new String();
                try {
                    // If the string read throws NumberFormatException, the field is read as an int
                    // and stored as its decimal text.
                    value = recordSet.getString(fieldIndexes[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = String.valueOf(recordSet.getInt(fieldIndexes[i]));
                }
                data.put(key, value);
            }
        }
        return data;
    }

    protected Map<String, String> loadExtendRecord(int recNo) {
        Map<String, String> data = null;
        if (recordSet != null && recNo >= 0) {
            recordSet.moveToRow(recNo);
            data = new HashMap<String, String>();
            for (int i = 0; i < extraHeaders.length; i++) {
                String key = extraHeaders[i].toString();
                String value = new String();

                // 字段7和38按数值读取
                switch (extraColumnIndexes[i]) {
                    case 7:
                    case 38:
                        value = String.valueOf(recordSet.getInt(extraColumnIndexes[i]));
                        break;
                    default:
                        value = recordSet.getString(extraColumnIndexes[i]);
                }

                data.put(key, value);
            }
        }
        return data;
    }

    /** 显示撤单确认框 */
    protected void showCancelDialog() {
        String message = new String();
        String zjzh = "资金账号：  " + app.session.fundAccount + "\n";
        // Each label is filled from the selected row by a config field key. toString() requires
        // every one of these fields to be present in selectedDetail.
        String wtbh = "委托编号：  " + selectedDetail.get(columnConfig.fieldNames.get(10)).toString() + "\n";
        String gh = "过户类别：  " + selectedDetail.get(columnConfig.fieldNames.get(41)).toString() + "\n";
        String zqdm = "证券代码：  " + selectedDetail.get(columnConfig.fieldNames.get(8)).toString() + "\n";
        String zqmc = "证券名称：  " + selectedDetail.get(columnConfig.fieldNames.get(9)).toString() + "\n";
        String wtsl = "委托数量：  " + selectedDetail.get(columnConfig.fieldNames.get(29)).toString() + "\n";
        String sjrq = "实际日期：  " + selectedDetail.get(columnConfig.fieldNames.get(21)).toString() + "\n";
        String fssj = "发生时间：  " + selectedDetail.get(columnConfig.fieldNames.get(22)).toString() + "\n";

        message = zjzh + wtbh + gh + zqdm + zqmc + wtsl + sjrq + fssj;
        message += "\n您确认要撤单吗？";

        // The dialog is built on app.currentActivity, not on this view's context. Only the confirm
        // button sends the cancel, and the other button just closes the dialog.
        lockDialog = new AlertDialog.Builder(app.currentActivity)
                .setTitle("撤单确认").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendCancelRequest();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        lockDialog.show();
    }

    public void sendRequest() {
        // 标志置位时跳过本次请求
        if (app.skipNextRequest) {
            app.skipNextRequest = false;
            busy = false;
            callback.setLoading(false);
            return;
        }
        Logger.debugWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "SendRequest");

        String inputBuffer = app.session.buildInputBuffer(1);
        busy = true;
        callback.setLoading(true);
        // Replies are routed to this view's messageHandler, and the request uses the current
        // requestStart/requestCount paging window.
        app.tradeNet.setHandler(messageHandler);
        app.tradeNet.requestCancelableOrders(inputBuffer, "", 0, 0, requestStart,requestCount );
    }

    protected void sendCancelRequest() {
        Logger.debugWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "sendCancelRequest");



        // The stock code, market and order number are taken from the row the user confirmed. The
        // market code comes from the extra record, where it was stored as int text.
        String stockCode = selectedDetail.get(columnConfig.fieldNames.get(8)).toString();
        String market = selectedDetail.get(columnConfig.fieldNames.get(5)).toString();
        String holderCode = new String();
        String bsNO = selectedDetail.get(columnConfig.fieldNames.get(10)).toString();
        int marketType = Integer.valueOf(selectedExtend.get("市场代码").toString());
        // A progress indicator is shown until handleDataMessage gets the 136 acknowledgement.
        showProgress();
        app.tradeNet.setHandler(messageHandler);

        app.tradeNet.sendCancelOrder(market, stockCode, marketType, holderCode, bsNO);
    }

    protected void openDetail(Message message) {
        // message.arg1 is used as the index into detailData. The row and its keys are left on app
        // for TradeDetailActivity to read.
        app.detailRow = detailData.get(message.arg1);
        app.detailKeys = fieldNames;

        Intent it = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("Title", "详细");
        it.putExtras(b);

        app.currentActivity.startActivity(it);
    }

    protected void handleDataMessage(Message message) {
        // A message with arg1 139 is handled as a list page. It ends the busy state, then loads
        // the reply into the lists.
        if (message.arg1 == 139) {
            if (busy) {
                busy = false;
                callback.setLoading(false);
            }

            if (cancelPending) {
                cancelPending = false;

                // List.remove(Object) removes the first entry equal to the argument, and HashMaps
                // compare by content, so an identical earlier map would be removed instead. This
                // happens before the new page is written, so the lists are already one shorter.
                detailData.remove(selectedDetail);
                extendData.remove(selectedExtend);
                rows.remove(selectedRow);
            }

            recordSet = (TradeResponse)message.obj;
            loadListData();
            callback.notifyDataSetChanged();
        }
        else if (message.arg1 == 136) {
            Logger.debugWithTag("RR_TradeBuySell_CancelOrder_DBPHZ", "proc_MSG_UPDATE_DATA  Func_RZRQ_DBPHZDisEntrust");

            hideProgress();
            disconnectDialog = new AlertDialog.Builder(app.currentActivity)
                    .setTitle("提示")
                    .setMessage("撤单请求已发送！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            cancelPending = true;
                            app.skipNextRequest = false;
                            sendRequest();
                        }
                    }).create();
            disconnectDialog.show();
        }
    }

    @Override
    protected void handleError(Message message) {
        super.handleError(message);
    }

    /**
     * 清除当前显示的数据
     */
    public void clearData() {
        // All three lists are cleared together, which keeps them the same length and in step by
        // index.
        rows.clear();
        detailData.clear();
        extendData.clear();

        callback.notifyDataSetChanged();
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this view, so replies run on
     * that thread. Any message code not listed is ignored.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    handleDataMessage(msg);
                    break;

                case 201:
                    handleError(msg);
                    break;

                case 202:
                    handleLock(msg);
                    break;

                case 203:
                    handleTimeout(msg);
                    break;

                case 204:
                    handleDisconnect(msg);
                    break;
                case 210:
                    openDetail(msg);
                    break;
                default:
                    ;
            }

            // Every message is also passed to Handler.handleMessage after it has been dispatched
            // here.
            super.handleMessage(msg);
        }
    };
}
