/*
 * A view that holds two TradeIPO_SimplyList child panels and routes trade network replies to them:
 * list type 1 shows subscription schemes and list type 2 shows financing rates. After inflation,
 * initLists finds both panels, binds them to this view as host and sets their list types.
 * refreshCtrls then pushes the stock code and parent buy type into each panel and has each send a
 * first request. Each panel registers messageHandler with app.tradeNet when it sends, so replies
 * come back here. The handler routes them by msg.arg1: 163 goes to the first list and 164 to the
 * second.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TradeIPO_Buy_List extends TradeBuySell_Base {

    public final static String TAG6 = TradeIPO_Buy_List.class.getSimpleName();

    /**
     * Always this same instance once initLists has run. It is handed to both panels so their item
     * clicks can reach wnd and their requests can register messageHandler.
     */
    private TradeIPO_Buy_List host;
    public TradeIPO_SimplyList layoutList1;//申购股数/融资区间
    public TradeIPO_SimplyList layoutList2;//申购时应缴款项/融资利率
    /**
     * Window whose buy fields the first list fills when a row is tapped, and which it then
     * dismisses. It must be set through setWnd before any row of that list is tapped.
     */
    public IpoBuyListWindow wnd;
    /**
     * Stored here and copied into both panels. The first list reads it to choose which payable
     * column to use.
     */
    public int parentBuyType;

    public TradeIPO_Buy_List(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public TradeIPO_Buy_List(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFinishInflate() {
        // Child views from the layout already exist when onFinishInflate runs, so initLists can
        // resolve both panels before the base class finishes.
        Logger.infoWithTag(TAG6, "onFinishInflate");
        initLists();
        setupViews();
        super.onFinishInflate();
    }

    public void initLists() {
        host = this;
        // The null checks let initLists run more than once, but each panel is looked up and
        // configured only on the first call.
        if (layoutList1 == null) {
            layoutList1 = (TradeIPO_SimplyList) findViewById(R.id.layout_list1);
            layoutList1.setHost(host);
            layoutList1.setListType(1);// 申购方案
            Logger.debugWithTag(TAG6, "m_layout_List_1 = " + layoutList1);
        }
        if (layoutList2 == null) {
            layoutList2 = (TradeIPO_SimplyList) findViewById(R.id.layout_list2);
            layoutList2.setHost(host);
            layoutList2.setListType(2);// 融资利率
            Logger.debugWithTag(TAG6, "m_layout_List_2 = " + layoutList2);
        }
    }

    public void setupViews() {

    }

    public void setHost(TradeIPO_Buy_Gallery gal) {

    }

    public void setWnd(IpoBuyListWindow wnd1) {
        this.wnd = wnd1;
    }

    /**
     * A panel that has not been found yet is skipped here. refreshCtrls pushes the stored value
     * again before each request, so the panel still receives it.
     */
    public void setParentBuyType(int type) {
        this.parentBuyType = type;
        if (layoutList1 != null)
            layoutList1.setParentBuyType(type);
        if (layoutList2 != null)
            layoutList2.setParentBuyType(type);
    }

    /**
     * Host, buy type and list type are reapplied before each request so each panel sends with
     * current settings. sendRequest(1) clears a panel's rows before the reload. If
     * app.skipNextRequest is set, the first panel consumes it and skips its request, while the
     * second panel still sends.
     */
    public void refreshCtrls(String zqdm) {
        if (layoutList1 != null) {
            Logger.debugWithTag(TAG6, "refreshCtrls 1--->zqdm = " + zqdm);
            layoutList1.setHost(host);
            layoutList1.setParentBuyType(parentBuyType);
            layoutList1.setListType(1);
            layoutList1.setZQDM(zqdm);
            layoutList1.refreshTitles();
            layoutList1.sendRequest(1);
        }
        if (layoutList2 != null) {
            Logger.debugWithTag(TAG6, "refreshCtrls 2--->zqdm = " + zqdm);
            layoutList2.setHost(host);
            layoutList2.setParentBuyType(parentBuyType);
            layoutList2.setListType(2);
            layoutList2.setZQDM(zqdm);
            layoutList2.refreshTitles();
            layoutList2.sendRequest(1);
        }

    }

    // arg1: 163 = 申购方案查询, 164 = 融资利率查询
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the action for the panel picked by arg1: 200 passes data to
            // handleUpdate, 201 passes text to showMessage, 202 goes to onLock, 203 to onTimeout
            // and 204 to onDisconnect. A message whose arg1 is neither 163 nor 164 reaches neither
            // panel.
            switch (msg.what) {
                case 200:
                    if (msg.arg1 == 163) {
                        layoutList1.handleUpdate(msg);
                    } else if (msg.arg1 == 164) {
                        layoutList2.handleUpdate(msg);
                    }
                    break;

                case 201:
                    if (msg.arg1 == 163) {
                        layoutList1.showMessage(msg);
                    } else if (msg.arg1 == 164) {
                        layoutList2.showMessage(msg);
                    }
                    break;

                case 202:
                    if (msg.arg1 == 163) {
                        layoutList1.onLock(msg);
                    } else if (msg.arg1 == 164) {
                        layoutList2.onLock(msg);
                    }
                    break;

                case 203:
                    if (msg.arg1 == 163) {
                        layoutList1.onTimeout(msg);
                    } else if (msg.arg1 == 164) {
                        layoutList2.onTimeout(msg);
                    }
                    break;

                case 204:
                    if (msg.arg1 == 163) {
                        layoutList1.onDisconnect(msg);
                    } else if (msg.arg1 == 164) {
                        layoutList2.onDisconnect(msg);
                    }
                    break;

                default:
                    break;
            }
            // The base Handler is called after the panel has handled the message.
            super.handleMessage(msg);
        }

    };

}
