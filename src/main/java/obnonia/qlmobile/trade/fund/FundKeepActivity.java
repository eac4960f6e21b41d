/*
 * Shows the fund holdings page. Two inflated views, a trade-keep view and a query-keep view, are
 * stacked in one vertical container. That container is the ViewFlipper's only child and is
 * registered in viewMap under key 11. The handler sends replies to these views by what and arg1.
 * onResume reloads the views unless myApp.skipRefresh is set, and that flag is cleared once it has
 * been used. onResume also requests the fund accounts when the session has none.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeep_Fund;
import obnonia.qlmobile.view.fund.Fund_Query_Keep;

public class FundKeepActivity extends TradeBaseActivity {
    LayoutInflater inflater;
    public LinearLayout container;
    public SH_TradeKeep_Fund tradeKeepView;
    public Fund_Query_Keep queryKeepView;

    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;
    private ViewFlipper flipper;

    /**
     * 绑定所有子View
     */
    public Map<Integer, View> viewMap = new HashMap<Integer, View>();
    /**
     * 11 matches the viewMap key under which the container is stored.
     */
    private int currentPage = 11;
    public int defaultPage = 11;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fund_trade_keep);
        myApp.currentActivity = this;
        handler = new TradeHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // A what of 200 goes to queryKeepView when arg1 is 54 and to tradeKeepView when
                // arg1 is 2, and other arg1 values are ignored. A what of 210 always goes to
                // queryKeepView.
                Logger.debugWithTag("123", "----- FundKeepActivity ----- handleMessage======" + msg.what);
                switch (msg.what) {
                case 200:
                    if (msg.arg1 == 54) {
                        queryKeepView.onSuccessMessage(msg);
                    } else if (msg.arg1 == 2) {
                        tradeKeepView.handleRefresh(msg);
                    }
                    break;
                case 210:
                    queryKeepView.onCustomMessage(msg);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
        // The inflater comes from the parent activity, because this screen runs inside a host such
        // as the fund tab activity.
        inflater = LayoutInflater.from(FundKeepActivity.this.getParent());

        inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        outRightAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_out_right);

        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        tradeKeepView = (SH_TradeKeep_Fund) inflater.inflate(
                R.layout.sh_trade_keep_fund, null);
        container.addView(tradeKeepView);

        queryKeepView = (Fund_Query_Keep) inflater.inflate(
                R.layout.fund_query_keep, null);
        container.addView(queryKeepView);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Clearing the flipper first leaves the container as its only child.
        flipper.removeAllViews();
        flipper.addView(container);
        viewMap.put(11, container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debugWithTag("FundKeepActivity", "onResume");
        // With skipRefresh set, the trade view keeps its entered values instead of being cleared.
        if (tradeKeepView != null) {
            if (!myApp.skipRefresh)
                tradeKeepView.clearValues();
        }
        // Columns are reloaded on every resume, whatever the flags say.
        queryKeepView.loadColumns();
        if (myApp.session.fundAccount.length() != 0) {
            // skipRefresh suppresses exactly one reload. If it is true, it is reset to false and
            // page 1 is not loaded, so the next resume loads page 1 as usual.
            if (myApp.skipRefresh) {
                myApp.skipRefresh = false;
            } else {
                queryKeepView.loadPage(1);
            }
        }

        if (myApp.session.records.size() == 0) {
            // The account query needs both the fund account and the branch number. If either is
            // empty, the code only logs an error.
            if (myApp.session.fundAccount.length() != 0
                    && myApp.session.branchNo.length() != 0) {
                TradeRequests.queryFundAccounts(myApp.tradeNet, myApp.session);
            } else {
                Logger.errorWithTag("FundKeepActivity", "mMyApp.m_AccountInfo.ZJZH.length()==0");
            }
        }
        // The base onResume runs only after the views have been prepared.
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the activity's default key handling,
        // including back, and reports the key as unhandled.
        return false;
    }

    /**
     * Both views are null-checked, so this can be called before onCreate has built them.
     */
    public void refreshViews() {
        if (tradeKeepView != null)
            tradeKeepView.clearValues();
        if (queryKeepView != null)
            queryKeepView.refreshList();
    }
}
