/*
 * An activity that shows holdings in a ViewFlipper with two tabs: stock (view type 11) and fund
 * (12). Two sell-order pages (13 and 14) are kept in viewMap. onCreate inflates the stock page and
 * both sell pages and registers the activity as app.tradeKeepActivity. clickTab highlights the
 * tapped button and calls switchView, which adds the target page, animates to it, removes the old
 * page, then loads config and sends a request for the page now shown. onPause clears focus on the
 * sell-order inputs and hides the keyboard. The back key asks for confirmation before closing the
 * trade connection and ending the process.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

public class TradeKeepActivity extends Activity  {

    QLMobile app;
    Context context;
    LayoutInflater inflater;
    /**
     * Starts with the stock page as its only child. Each switch adds one page and removes the one
     * at index 0, so only the new page remains.
     */
    public ViewFlipper flipper;

    public Button btnStock;

    public Button btnFund;

    /*** pages ***/
    public TradeKeep_Stock stockView;//(11)
    /**
     * Null until the fund tab is first tapped. It is not stored in viewMap.
     */
    public TradeKeep_Fund fundView;//(12)
    /**
     * The sell pages are registered in viewMap under 13 and 14, so the stock tab opens them when
     * stockViewType holds that key.
     */
    protected View sellView;
    protected TradeBuySell_SellOrder sellOrder;
    protected View usSellView;
    protected US_TradeBuySell_SellOrder usSellOrder;

    /*** Animation ***/
    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;

    /**
     * Button currently highlighted, starting with btnStock.
     */
    private View currentTab;

    public Map<Integer, View> viewMap = new HashMap<Integer, View>();
    /**
     * Type of the page now shown, starting at 11 to match the stock page added in onCreate.
     * switchView compares against it to skip a repeat switch and to choose the animation
     * direction.
     */
    public int currentViewType = 11;
    /**
     * Key in viewMap that the stock tab opens: 11 for the stock list, or 13 or 14 for a sell page.
     */
    public int stockViewType = 11; //当前股票分类界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugWithTag("TradeKeepActivity", "onCreate");

        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.trade_keep);

        app = (QLMobile) getApplication();
        this.context = this;
        app.tradeKeepActivity = this;

        // Inflates with the parent activity's context. getParent() is non-null only for an
        // embedded activity, so this activity expects to run inside a parent.
        inflater = LayoutInflater.from(getParent());
        inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

        /*** init btns ***/
        btnStock = (Button) findViewById(R.id.button_1);
        btnStock.setOnClickListener(tabClickListener);
        currentTab = btnStock;

        btnFund = (Button) findViewById(R.id.button_2);
        btnFund.setOnClickListener(tabClickListener);
        btnFund.setBackgroundResource(R.drawable.trade_menu_n);
        btnFund.setTextColor(TradeColors.BLUE);

        /*** Init Flipper ***/
        flipper = (ViewFlipper) findViewById(R.id.flipper);

        stockView = (TradeKeep_Stock) inflater.inflate(R.layout.trade_keep_stock, null);
        flipper.addView(stockView);
        viewMap.put(11, stockView);

        sellView = inflater.inflate(R.layout.trade_buysell_sellorder,null);
        sellOrder = (TradeBuySell_SellOrder) sellView.findViewById(R.id.Sell_Order);
        // Both sell pages are given 11, the stock page type, and a back button.
        sellOrder.pageMode = 11;
        sellOrder.showBackButton();
        viewMap.put(13, sellView);

        usSellView = inflater.inflate(R.layout.us_trade_buysell_sellorder, null);
        usSellOrder = (US_TradeBuySell_SellOrder) usSellView.findViewById(R.id.Sell_Order);
        usSellOrder.sourcePageType = 11;
        usSellOrder.initBackButton();
        viewMap.put(14, usSellView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Focus is cleared from the code, amount and price inputs before the keyboard is hidden,
        // for each sell page that exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null != sellOrder) {
            sellOrder.codeEdit.clearFocus();
            sellOrder.amountEdit.clearFocus();
            sellOrder.priceEdit.clearFocus();
            imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(null != usSellOrder) {
            usSellOrder.codeEdit.clearFocus();
            usSellOrder.amountEdit.clearFocus();
            usSellOrder.priceEdit.clearFocus();
            imm.hideSoftInputFromWindow(usSellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        Logger.debugWithTag("TradeKeepActivity", "onResume -> mMyApp.mTradeNotRequestFlag = " + app.skipNextRequest);

        // The stock list is reloaded only when app.session has a fund account. A set
        // skipNextRequest skips one reload and is cleared. fundView is non-null here only
        // because view type 12 is set through clickTab, which creates it.
        if (currentViewType == 11) {
            stockView.loadConfig();
            String due_to_num = app.session.fundAccount;
            if (due_to_num.length() != 0) {
                if (app.skipNextRequest) {
                    app.skipNextRequest = false;
                } else {
                    stockView.sendRequest();
                }
            }
        } else if (currentViewType == 12){
            fundView.loadConfig();
            if (app.skipNextRequest) {
                app.skipNextRequest = false;
            } else {
                fundView.sendRequest();
            }
        }

        super.onResume();
    }

    /**
     * v must be a Button, because both the old tab and the new one are cast to Button to recolour
     * them. A null v changes nothing.
     */
    public void clickTab(View v) {
        if (v == null) {
            Logger.errorWithTag("TradeKeepActivity", "clickTab -> v==null!");
            return;
        }

        if (currentTab != null) {
            currentTab.setBackgroundResource(R.drawable.trade_menu_n);
            ((Button) currentTab).setTextColor(TradeColors.BLUE);
        }

        v.setBackgroundResource(R.drawable.trade_menu_hl);
        ((Button) v).setTextColor(TradeColors.YELLOW);
        currentTab = v;
        if (v == btnStock) {
            if (stockView == null) {
                stockView = (TradeKeep_Stock) inflater.inflate(R.layout.trade_keep_stock, null);
                if (stockView == null) {
                    return;
                }
            }
            // Clearing the flag means a flag left from earlier cannot suppress the next onResume
            // reload.
            app.skipNextRequest = false;
            // Tapping the tab already shown does nothing further, because switchView returns when
            // the index equals currentViewType.
            switchView(stockViewType, viewMap.get(stockViewType));
        } else if (v == btnFund) {
            if (fundView == null) {
                fundView = (TradeKeep_Fund) inflater.inflate(R.layout.trade_keep_fund, null);
                if (fundView == null) {
                    return;
                }
            }
            app.skipNextRequest = false;
            switchView(12, fundView);
        }
    }

    /**
     * Going from 11 to 12 uses the left animations and going back from 12 to 11 uses the right
     * ones. If v is already a child of the flipper, the method returns without changing
     * currentViewType. Afterwards only the fund page, or the stock list when stockViewType is 11,
     * reloads. A sell page gets no request.
     */
    public void switchView(int index, View v) {
        if (index != currentViewType) {
            int count = flipper.getChildCount();
            Logger.debugWithTag("TradeKeepActivity", "ChangeViewAnimation  count = " + count);
            for (int i = 0; i < count; ++i) {
                if (flipper.getChildAt(i) == v) {
                    Logger.debugWithTag("TradeKeepActivity", "ChangeViewAnimation  v == view");
                    return;
                }
            }
            flipper.addView(v);

            Animation in = inLeftAnim;
            Animation out = outLeftAnim;

            if (index > currentViewType) {
                in = inLeftAnim;
                out = outLeftAnim;
            } else {
                in = inRightAnim;
                out = outRightAnim;
            }

            currentViewType = index;
            flipper.setInAnimation(in);
            flipper.setOutAnimation(out);
            // The page added above sits after the old one, so showNext moves to it and
            // removeViewAt(0) drops the old page.
            flipper.showNext();
            flipper.removeViewAt(0);

            Logger.debugWithTag("TradeKeepActivity", "mViewType_Stock = " + stockViewType);
            if (fundView != null && fundView == flipper.getCurrentView()) {
                Logger.debugWithTag("TradeKeepActivity", "Fund SendRequest()");
                fundView.loadConfig();
                fundView.sendRequest();
            } else if (stockViewType == 11 && stockView == flipper.getCurrentView()) {
                Logger.debugWithTag("TradeKeepActivity", "Stock SendRequest()");
                stockView.loadConfig();
                stockView.sendRequest();
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clickTab(v);
        }
    };


    /**
     * The back key is always consumed and opens the dialog on the parent activity. OK closes the
     * trade connection if there is one, finishes the activity and ends the process with
     * System.exit(0). Cancel only closes the dialog. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;

        // 退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(getParent())
                    .setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if ( null != app.tradeNet) {
                                        app.tradeNet.closeConnect();// 退出登陆
                                    }
                                    finish();
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
            keyDown = true;
        } else {
            keyDown = super.onKeyDown(keyCode, event);
        }

        return keyDown;
    }

}
