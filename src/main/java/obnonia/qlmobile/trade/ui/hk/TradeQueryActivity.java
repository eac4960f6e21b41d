/*
 * Offers six query screens from a button menu, each launched with a Title extra, and asks for
 * confirmation before quitting on the back key. onCreate binds button_1 to button_6 to one shared
 * clickListener and stores this instance in app.tradeQueryActivity. The three show…Dialog methods
 * build alerts on app.mainActivity, and the confirm button of each calls exitTrade.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

public class TradeQueryActivity extends Activity
{
    Context context;
    QLMobile app;
    
    public Button todayBargainButton;
    public Button todayEntrustButton;
    public Button historyBargainButton;
    public Button mergeBargainButton;
    public Button transferStockButton;
    public Button transferFundButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_query);
        
        app = (QLMobile)getApplication();
        context = this;
        // Publishes this instance on the app object, replacing any earlier one.
        app.tradeQueryActivity = this;
        
        todayBargainButton = (Button) findViewById(R.id.button_1);
        todayBargainButton.setOnClickListener(clickListener);
        
        todayEntrustButton = (Button) findViewById(R.id.button_2);
        todayEntrustButton.setOnClickListener(clickListener);
        
        historyBargainButton = (Button) findViewById(R.id.button_3);
        historyBargainButton.setOnClickListener(clickListener);
        
        mergeBargainButton = (Button) findViewById(R.id.button_4);
        mergeBargainButton.setOnClickListener(clickListener);

        transferStockButton = (Button) findViewById(R.id.button_5);
        transferStockButton.setOnClickListener(clickListener);

        transferFundButton = (Button) findViewById(R.id.button_6);
        transferFundButton.setOnClickListener(clickListener);

    }

    /**
     * Assigned by a field initializer, which runs at construction, so it is already set when
     * onCreate registers it on each button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = null;
            Bundle bundle = new Bundle();
           
            // Clears the one-shot skip flag that the sendRequest methods of TradeKeep_Fund and
            // TradeKeep_Stock check, so a pending skip does not carry past this tap.
            app.skipNextRequest = false;
            
            // Buttons are told apart by object identity against the fields set in onCreate.
            if (view == todayBargainButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_TodayBargain.class);
                bundle.putString("Title", "当日成交");
            }
            else if (view == todayEntrustButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_TodayEntrust.class);
                bundle.putString("Title", "当日委托");
            }
            else if (view == historyBargainButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_HistoryBargain.class);
                bundle.putString("Title", "历史成交");
            }
            else if (view == mergeBargainButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_MergeBargain.class);
                bundle.putString("Title", "成交合并");
            }
            else if (view == transferStockButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_TransferStock.class);
                bundle.putString("Title", "股票往来");
            }
            else if (view == transferFundButton)
            {
                intent = new Intent(TradeQueryActivity.this, TradeQuery_TransferFund.class);
                bundle.putString("Title", "现金往来");
            }
            
            // The bundle carries only the Title chosen above.
            intent.putExtras(bundle);
            startActivity(intent);
            
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so the default finish does not run; a
        // non-cancelable dialog built on the parent activity asks to quit instead. getParent() is
        // non-null only when this activity is embedded in another.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            new AlertDialog.Builder(this.getParent())
                    .setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming closes the trade connection if one exists, finishes this
                            // activity and ends the whole process with System.exit(0).
                            if (app.tradeNet != null)
                                app.tradeNet.closeConnect();
                            TradeQueryActivity.this.finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        // Cancel only dismisses the dialog and leaves the app running.
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();

            return true;
        }

        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built on app.mainActivity rather than on this activity, and confirming calls exitTrade. This
     * dialog and the lock dialog stay cancelable, so back dismisses them without exiting.
     */
    public void showTimeoutDialog()
    {
        new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        app.mainActivity.exitTrade();
                    }
                }).create().show();
    }

    public void showLockDialog()
    {
        new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        app.mainActivity.exitTrade();
                    }
                }).create().show();
    }

    /**
     * Unlike the timeout and lock dialogs, this one can't be dismissed with back, so the only way
     * out is to confirm, which calls exitTrade.
     */
    public void showDisconnectDialog()
    {
        new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        app.mainActivity.exitTrade();
                    }
                }).create().show();
    }

}
