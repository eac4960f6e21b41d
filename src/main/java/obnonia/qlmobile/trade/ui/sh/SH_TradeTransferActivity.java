/*
 * Shows a menu of six buttons that each open a separate screen, and handles status messages from
 * qlMobile.tradeNet while it is in front. onCreate registers the activity on the shared QLMobile
 * object as currentActivity and shTransferActivity. It then inflates the menu into a ViewFlipper
 * and shows or hides the last two buttons by qlMobile.sfcgFlag. Each onResume calls requestData,
 * which points tradeNet at this activity's handler and sends a heartbeat. Replies arrive as
 * messages 200 to 204, each routed to one process method, and the resulting dialogs are built on
 * the parent of qlMobile.currentActivity.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.DialogUtil;

public class SH_TradeTransferActivity extends Activity
{
    // Context
    QLMobile qlMobile;
    Context context;

    private Animation inLeftAnimation;
    private Animation outLeftAnimation;
    private Animation inRightAnimation;
    private Animation outRightAnimation;

    private ViewFlipper viewFlipper;

    private View listLayout;

    private Button bankToStockButton;
    private Button stockToBankButton;
    private Button queryBankButton;
    private Button queryTransferButton;
    private Button sfcgTransferButton;
    private Button sfcgQueryDetailButton;

    /**
     * Page number of the view the flipper shows. It starts at 1 because listLayout is the first
     * view added in onCreate, and showPage compares against it to pick a direction.
     */
    public int currentPage = 1;

    /* handler for all operations */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 200:
                processUpdateData(msg);
                break;
            case 201:
                processRetError(msg);
                break;
            case 202:
                processLock(msg);
                break;
            case 203:
                processTimeout(msg);
                break;
            case 204:
                processDisconnect(msg);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, as the platform requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sh_trade_query);

        qlMobile = (QLMobile) getApplication();
        context = this;
        // The process methods read currentActivity back to find the screen that their dialogs
        // attach to.
        qlMobile.currentActivity = this;
        qlMobile.shTransferActivity = this;
        /* 页面切换的动画 */
        inLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in_left); // 左入
        outLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out_left); // 左出
        inRightAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in_right); // 右入
        outRightAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out_right); // 右出
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // 列表页布局
        LayoutInflater listInflater = LayoutInflater.from(this);
        // The menu layout is the flipper's first child; showPage keeps one child at a time.
        listLayout = listInflater.inflate(R.layout.sh_trade_transfer_list, null);
        viewFlipper.addView(listLayout);

        bankToStockButton = (Button) listLayout.findViewById(R.id.button_1);
        bankToStockButton.setOnClickListener(menuClickListener);
        stockToBankButton = (Button) listLayout.findViewById(R.id.button_2);
        stockToBankButton.setOnClickListener(menuClickListener);
        queryBankButton = (Button) listLayout.findViewById(R.id.button_3);
        queryBankButton.setOnClickListener(menuClickListener);
        queryTransferButton = (Button) listLayout.findViewById(R.id.button_4);
        queryTransferButton.setOnClickListener(menuClickListener);
        sfcgTransferButton = (Button) listLayout.findViewById(R.id.button_5);
        sfcgTransferButton.setOnClickListener(menuClickListener);
        sfcgQueryDetailButton = (Button) listLayout.findViewById(R.id.button_6);
        sfcgQueryDetailButton.setOnClickListener(menuClickListener);

        // Must run after the buttons are looked up, since it changes their background and
        // visibility.
        initSfcgControls();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public void requestData()
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "SendRequest");

        // 重新初始化请求时的回调函数
        qlMobile.tradeNet.setHandler(handler);
        qlMobile.tradeNet.sendHeartbeat();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        requestData();
    }

    private void initSfcgControls()
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "initSFCGCtrls--->mSFCG_Flag = " + qlMobile.sfcgFlag);
        // The background depends on the same flag that shows or hides the last two buttons, so the
        // two stay consistent.
        queryTransferButton.setBackgroundResource(qlMobile.sfcgFlag ? R.drawable.trade_iphone_menu_mid_imgbutton
                : R.drawable.trade_iphone_menu_down_imgbutton);
        sfcgTransferButton.setVisibility(qlMobile.sfcgFlag ? View.VISIBLE : View.GONE);
        sfcgQueryDetailButton.setVisibility(qlMobile.sfcgFlag ? View.VISIBLE : View.GONE);
    }

    private void showPage(int pageNo, View layout)
    {
        Animation in, out;
        // Nothing happens when the requested page is already shown. Otherwise the new layout is
        // added after the current one; a higher page number uses the left pair of animations and a
        // lower one the right pair. After showNext, the old first child is removed so the flipper
        // holds one view again. Example: with currentPage 2, showListPage calls showPage(1,
        // listLayout), 1 < 2 picks the right animations, and currentPage becomes 1.
        if (pageNo != currentPage)
        {
            viewFlipper.addView(layout);
            in = inLeftAnimation;
            out = outLeftAnimation;
            if (pageNo > currentPage)
            {
                in = inLeftAnimation;
                out = outLeftAnimation;
            }
            else
            {
                in = inRightAnimation;
                out = outRightAnimation;
            }
            currentPage = pageNo;
            viewFlipper.setInAnimation(in);
            viewFlipper.setOutAnimation(out);
            viewFlipper.showNext();
            viewFlipper.removeViewAt(0);
        }
    }

    public void showListPage()
    {
        // With currentPage already 1, as after onCreate, this call changes nothing.
        showPage(1, listLayout);
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Clearing the shared skip flag first means a launched screen that checks it sends its
            // first request instead of skipping it.
            qlMobile.skipNextRequest = false;
            Intent intent = null;
            if (v == bankToStockButton)
            {
                // 银行转证券
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_BanktoStock.class);
            }
            else if (v == stockToBankButton)
            {
                // 证券转银行
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_StocktoBank.class);
            }
            else if (v == queryBankButton)
            {
                // 查询银行余额
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_QueryBank.class);
            }
            else if (v == queryTransferButton)
            {
                // 查询转账流水
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_QueryTransfer.class);
            }
            else if (v == sfcgTransferButton)
            {
                // SFCG 转账
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_SFCG_Transfer.class);
            }
            else if (v == sfcgQueryDetailButton)
            {
                // SFCG 转账流水查询
                intent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_SFCG_QueryDetail.class);
            }
            startActivity(intent);
        }
    };

    /**
     * Empty in this class. Every process method calls it with false when a message arrives, so an
     * override can end a loading state.
     */
    protected void setLoading(boolean value)
    {

    }

    /**
     * handleMessage按命令分别处理！
     *
     */
    protected void processUpdateData(Message msg)
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "proc_MSG_UPDATE_DATA");
        setLoading(false);
    }

    // process the error message from the server
    public void processRetError(Message msg)
    {
        Logger.errorWithTag("SH_TradeTransferActivity", "proc_MSG_RET_ERROR");
        setLoading(false);
        // msg.obj carries the error text as a String, and an empty text shows no dialog.
        String errorMsg = (String) msg.obj;
        if (errorMsg.length() > 0)
            DialogUtil.showAlert(qlMobile.currentActivity.getParent(), "提示", errorMsg);
    }

    // process Session Timeout
    public void processTimeout(Message msg)
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "proc_MSG_TIMEOUT");
        setLoading(false);

        // Without a current activity no dialog is shown; otherwise confirming the dialog calls
        // qlMobile.mainActivity.exitTrade.
        if (qlMobile.currentActivity != null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(qlMobile.currentActivity.getParent());
            dialog.setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            qlMobile.mainActivity.exitTrade();
                        }

                    }).create().show();
        }
    }

    // process Lock
    public void processLock(Message msg)
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "proc_MSG_LOCK");
        setLoading(false);

        // Same pattern as the timeout case: the dialog sits on the parent of the current activity,
        // and its button calls exitTrade.
        if (qlMobile.currentActivity != null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(qlMobile.currentActivity.getParent());
            dialog.setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            qlMobile.mainActivity.exitTrade();
                        }

                    }).create().show();
        }
    }

    // process Disconnection
    public void processDisconnect(Message msg)
    {
        Logger.debugWithTag("SH_TradeTransferActivity", "proc_MSG_DISCONNECT");
        setLoading(false);

        if (qlMobile.currentActivity != null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(qlMobile.currentActivity.getParent());
            // setCancelable(false) keeps the back key from closing this dialog, so the button,
            // which calls exitTrade, is the only way to dismiss it.
            dialog.setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            qlMobile.mainActivity.exitTrade();
                        }

                    }).create().show();
        }
    }
}
