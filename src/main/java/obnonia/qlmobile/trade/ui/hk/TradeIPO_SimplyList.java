/*
 * A two-column list panel that shows either subscription schemes (type 1) or financing rates (type
 * 2), filled from a TradeResponse record set. sendRequest registers the host's messageHandler with
 * app.tradeNet and asks for data on stockCode. The host then calls back into handleUpdate,
 * showMessage, onLock, onTimeout or onDisconnect. handleUpdate keeps the response and loadListData
 * turns each record into a CellList row. Sending sets the requesting flag and the adapter's
 * loading state, and every reply handler clears them. Tapping a type 1 row copies its values into
 * host.wnd.buy and dismisses that window.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeIPO_SimplyList extends RelativeLayout {

    public final static String TAG = TradeIPO_SimplyList.class.getSimpleName();

    /*** Context ***/
    public QLMobile app;
    public Context context;

    /*** Controls ***/
    private TradeIPO_Buy_List host;

    protected ListView listView;
    /**
     * Rows built by loadListData. onItemClick reads them by click position.
     */
    protected ArrayList<CellList> listItems;
    protected ArrayList<Map<String, String>> dataMaps;
    protected TradeListAdapter adapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    /**
     * True while a request is outstanding. While it is set, a scroll stop does not start another
     * page request.
     */
    protected boolean requesting;
    /**
     * Taken from app.tradeResultCode on each load. A scroll stop requests more rows only while the
     * adapter holds fewer rows than this value.
     */
    protected int totalCount;
    protected View clickedView;
    CellList clickedItem;
    TextView title1;
    TextView title2;

    /*** Variants ***/
    private int listType = 1;// 1: 申购方案, 2: 融资利率
    /**
     * For broker 106, a value of 0 reads the payable amount from column 61 and a value of 1 from
     * column 62. Any other value leaves the payable amount an empty string.
     */
    public int parentBuyType;
    /**
     * Ratio of the second column to the first, taken from the last row of a type 1 list. For
     * example, "2000" and "500" give 0.25. A value that fails to parse gives 0.
     */
    public float sgRate = 0f;
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int listCount = 0;
    protected int pageSize = 50;
    /**
     * First visible position when the last page request was sent. A first request resets it to 0.
     */
    protected int requestFirst = 0;
    public String stockCode;

    /**
     * Non-null from the start, so a click or a load before the first reply still has an object.
     * handleUpdate replaces it with msg.obj.
     */
    protected TradeResponse data = new TradeResponse();
    /**
     * -1 until a row is tapped.
     */
    protected int selectedPos = -1;

    public TradeIPO_SimplyList(Context context1) {
        super(context1);
        // The application object must be a QLMobile.
        app = (QLMobile) context1.getApplicationContext();
        context = context1;
    }

    public TradeIPO_SimplyList(Context context1, AttributeSet attrs) {
        super(context1, attrs);
        app = (QLMobile) context1.getApplicationContext();
        context = context1;
    }

    @Override
    protected void onFinishInflate() {
        // initCtrls runs first because setupListeners attaches the click listener to the listView
        // that initCtrls finds.
        super.onFinishInflate();
        Logger.infoWithTag(TAG, "onFinishInflate");
        initCtrls();
        setupListeners();
    }

    public void initCtrls() {
        if (listView == null) {
            Logger.infoWithTag(TAG, "initCtrls--->mListView == null");
            listView = (ListView) findViewById(R.id.listview);
            listItems = new ArrayList<CellList>();
            dataMaps = new ArrayList<Map<String, String>>();
            adapter = new TradeListAdapter(app, context, null, listView, listItems, 18);
            listView.setAdapter(adapter);
            adapter.setLoading(false);
        }

        if (title1 == null) {
            title1 = (TextView) findViewById(R.id.txt_title1);
            // listType still holds its default of 1 at inflation, so both panels start with type 1
            // titles. refreshTitles corrects them once the host sets the type.
            title1.setText(listType == 1 ? "申请股数" : "融资区间");
        }

        if (title2 == null) {
            title2 = (TextView) findViewById(R.id.txt_title2);
            title2.setText(listType == 1 ? "申请时应缴款项" : "融资利率");
        }
    }

    public void setupListeners() {
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                // Only records the visible window; onScrollStateChanged reads firstVisible when
                // scrolling stops.
                visibleCount = count;
                firstVisible = first;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is the idle state. For example, if the adapter holds 50 rows and
                // totalCount is 120, a stop with no request outstanding sends sendRequest(0),
                // which appends rows instead of clearing them.
                if ((scrollState == 0) && (!requesting)) {
                    listCount = adapter.getCount();
                    if (listCount < totalCount) {
                        if (requestFirst <= firstVisible) {
                            requesting = true;
                            adapter.setLoading(true);
                        }
                        pageSize = 50;
                        requestFirst = firstVisible;
                        sendRequest(0);
                    }
                }
            }
        };

        itemClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Positions past the built rows are ignored. The type check is the filter that
                // matters: both panels get this listener, because listType is still 1 when
                // setupListeners runs at inflation.
                if (pos < listItems.size() && listType != 2) {
                    Logger.debugWithTag(TAG, "onItemClick--->pos = " + pos + ", mListType = " + listType);
                    clickedView = v;
                    selectedPos = pos;
                    clickedItem = listItems.get(pos);

                    // Cell 0 holds the share count and cell 1 the payable amount, the two columns
                    // loadListData builds for type 1.
                    String val = clickedItem.getCell(0).text;
                    Logger.debugWithTag(TAG, "val = " + val);
                    host.wnd.buy.setValue_SGSL(val);

                    val = clickedItem.getCell(1).text;
                    host.wnd.buy.setValue_SGJE(val);

                    // For broker 106, the amount payable and the amount come from the raw
                    // record instead. The guard pos < getRecordCount() covers every record,
                    // including the last.
                    if (app.brokerId == 106) {
                        if (data == null) {
                            Logger.errorWithTag(TAG, "onItemClick--->mdbf==null!");
                            return;
                        }

                        if (pos < data.getRecordCount()) {
                            // moveToRow selects the record that the following getString calls
                            // read.
                            data.moveToRow(pos);

                            String yjke = new String();
                            if (parentBuyType == 0) {
                                yjke = data.getString(61);
                            } else if (parentBuyType == 1) {
                                yjke = data.getString(62);
                            }
                            host.wnd.buy.setValue_YJKE(yjke);

                            String sgje = new String();
                            // Column 56 is the same column that fills cell 1 of a type 1 row. For
                            // broker 106, the value is read straight from the record and
                            // overwrites the SGJE value set from the cell above.
                            val = data.getString(56);
                            host.wnd.buy.setValue_SGJE(val);
                        }
                    }
                    // The window is dismissed after every handled click, except when broker 106
                    // returns early because data is null.
                    host.wnd.dismiss();
                }

            }
        };
        // Because listType is still 1 when this runs, the listener is attached to the rates panel
        // too.
        if (listType == 1) listView.setOnItemClickListener(itemClickListener);//申购方案才有点击事件
    }

    protected void loadListData() {
        // A total of 0 clears the rows. Otherwise new records are appended to the existing rows,
        // and a first request has already cleared them in sendRequest.
        totalCount = app.tradeResultCode;
        if (totalCount == 0) {
            dataMaps.clear();
            listItems.clear();
        }
        Logger.debugWithTag(TAG, "loadListData total = " + totalCount + " : RecNum = " + data.getRecordCount());

        int total = data.getRecordCount();
        for (int i = 0; i < data.getRecordCount(); i++) {
            data.moveToRow(i);
            CellList lCellList = new CellList();
            String item1 = "", item2 = "";
            // Each of the two columns gets half the screen width.
            int width = (int)(app.displayMetrics.widthPixels/2.0);
            // Type 1 reads columns 55 and 56 and type 2 reads columns 51 and 52. item1 and item2
            // keep the same values for logging and for the rate on the last row.
            item1 = data.getString((listType == 1) ? 55 : 51);
            lCellList.addCell(data.getString((listType == 1) ? 55 : 51), width, TradeColors.DARK_GRAY);
            item2 = data.getString((listType == 1) ? 56 : 52);
            lCellList.addCell(data.getString((listType == 1) ? 56 : 52), width, TradeColors.DARK_GRAY);
            Logger.debugWithTag(TAG, "loadListData--->index = " + i + ", item1 = " + item1 + ", item2 = " + item2);
            listItems.add(lCellList);

            if(listType == 1 && i == data.getRecordCount() - 1) {//计算中签率
                try {
                    float apply = Float.parseFloat(item1);
                    float forecast = Float.parseFloat(item2);
                    // Float.parseFloat throws on non-numeric text and on null. The catch covers
                    // both cases and resets the rate to 0.
                    sgRate = forecast/apply;
                    Logger.errorWithTag(TAG, "loadListData--->mSGRate = " + sgRate);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Logger.errorWithTag(TAG, "loadListData");
                    sgRate = 0.00f;
                }
            }
        }

        Logger.debugWithTag(TAG, "loadListData--->mListType = " + listType + ", mListDatas.size = " + listItems.size());

        // The adapter redraws only after all rows from this response have been added.
        adapter.notifyDataSetChanged();
    }

    /**
     * A nonzero isFirst clears the rows and restarts paging from 0, while 0 keeps them and
     * appends. A null or empty stockCode sends nothing. A set app.skipNextRequest cancels exactly
     * one send and is cleared before the rows are touched, so the existing rows stay.
     */
    public void sendRequest(int isFirst) {
        if (stockCode != null && stockCode.length() > 0)
        {
            if (app.skipNextRequest) {
                app.skipNextRequest = false;
                return;
            }

            Logger.debugWithTag(TAG, "SendRequest");
            if(isFirst != 0) {
                dataMaps.clear();
                listItems.clear();
                requestFirst = 0;
            }
            requesting = true;
            adapter.setLoading(true);
            // app.tradeNet is shared, so the handler is set again on every send. Both panels
            // register the same host handler, and replies are told apart by arg1.
            app.tradeNet.setHandler(host.messageHandler);
            if(listType == 1) {
                app.tradeNet.sendNotice(stockCode);
            } else if(listType == 2) {
                app.tradeNet.requestToken(stockCode);
            }
        } else {
            Logger.errorWithTag(TAG, "SendRequest--->mZQDM==null!");
        }
    }

    /**
     * The loading state is cleared for any reply. Only arg1 values 163 and 164 replace data and
     * rebuild the rows.
     */
    public void handleUpdate(Message msg) {
        if (requesting)
        {
            requesting = false;
            adapter.setLoading(false);
        }

        if (msg.arg1 == 163) {//申购方案
            Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_BuyScheme");

            data = (TradeResponse) msg.obj;
            // 更新列表
            loadListData();
        } else if (msg.arg1 == 164) {//融资利率
            Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_InterestRate");

            data = (TradeResponse) msg.obj;

            // 更新列表
            loadListData();
        }
    }

    public void showMessage(Message msg) {
        if (requesting)
        {
            requesting = false;
            adapter.setLoading(false);
        }

        // msg.obj is expected to be the message text. An empty string shows no dialog.
        String errMsg = (String) msg.obj;
        if(errMsg.length() > 0) DialogUtil.showAlert(context, "提示", errMsg);
    }

    /**
     * The dialog uses app.mainActivity as its context, not this view's context. No dialog appears
     * while that activity reports it is returning to login. Otherwise pressing OK calls exitTrade.
     */
    public void onTimeout(Message msg) {
        if (requesting)
        {
            requesting = false;
            adapter.setLoading(false);
        }
        if (app.mainActivity.isReturningToLogin()) {
            return;
        }
        new AlertDialog.Builder(app.mainActivity)
                .setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.mainActivity.exitTrade();//转到登陆界面
                    }
                })
                .create().show();
    }

    /**
     * Same flow as onTimeout, with the lock title and message.
     */
    public void onLock(Message msg) {
        Logger.debugWithTag(TAG, "proc_MSG_LOCK");

        if (requesting)
        {
            requesting = false;
            adapter.setLoading(false);
        }

        if (app.mainActivity.isReturningToLogin()) {
            return;
        }
        new AlertDialog.Builder(app.mainActivity)
                .setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.mainActivity.exitTrade();//转到登陆界面
                    }
                })
                .create().show();
    }

    /**
     * Same flow as onTimeout, but the dialog cannot be cancelled, so only OK, which calls
     * exitTrade, closes it.
     */
    public void onDisconnect(Message msg) {
        Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");

        if (requesting)
        {
            requesting = false;
            adapter.setLoading(false);
        }

        if (app.mainActivity.isReturningToLogin()) {
            return;
        }
        new AlertDialog.Builder(app.mainActivity)
                .setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.mainActivity.exitTrade();//转到登陆界面
                    }
                })
                .create().show();
    }

    /**
     * Needed because initCtrls set the titles under the default list type before the host assigned
     * the real type.
     */
    public void refreshTitles() {
        if (title1 != null) {
            title1.setText(listType == 1 ? "申请股数" : "融资区间");
        }
        if (title2 != null) {
            title2.setText(listType == 1 ? "申请时应缴款项" : "融资利率");
        }
    }

    public void setHost(TradeIPO_Buy_List host) {
        this.host = host;
    }

    public void setParentBuyType(int type) {
        this.parentBuyType = type;
    }

    public void setListType(int type) {
        this.listType = type;
    }

    /**
     * Only stores the code. Nothing is fetched until sendRequest is called.
     */
    public void setZQDM(String zqdm) {
        this.stockCode = zqdm;
    }
}
