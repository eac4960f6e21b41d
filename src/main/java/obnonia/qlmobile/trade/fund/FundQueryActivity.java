/*
 * Shows the fund query menu. Six buttons share one click listener, and each opens its own query
 * activity with a "Title" extra naming the query. The trade handler sends messages with a what of
 * 200 to handleUpdateData and a what of 210 to handleRefreshMessage on the view held in
 * currentQueryView. Other what values only reach the base handler.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.view.fund.Fund_Query_Account;
import obnonia.qlmobile.view.fund.Fund_Query_Base;
import obnonia.qlmobile.view.fund.Fund_Query_Company;
import obnonia.qlmobile.view.fund.Fund_Query_Entrust;
import obnonia.qlmobile.view.fund.Fund_Query_HisBargain;
import obnonia.qlmobile.view.fund.Fund_Query_HisEntrust;
import obnonia.qlmobile.view.fund.Fund_Query_OFCode;

public class FundQueryActivity extends TradeBaseActivity {
    QLMobile app;
    Context context;

    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;
    /**
     * messageHandler sends every message with a what of 200 or 210 here, so this must be set
     * before such a message arrives.
     */
    private Fund_Query_Base currentQueryView;

    private Button entrustButton;
    private Button hisEntrustButton;
    private Button hisBargainButton;
    private Button ofCodeButton;
    private Button companyButton;
    private Button accountButton;
    /**
     * This starts as the entrust button in onCreate. The click listener does not change it.
     */
    private View selectedButton;

    /**
     * The base handleMessage runs after the forwarding for every message.
     */
    public TradeHandler messageHandler = new TradeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                currentQueryView.handleUpdateData(msg);
                break;
            case 210:
                currentQueryView.handleRefreshMessage(msg);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fund_trade_query_list);

        app = (QLMobile) getApplication();
        context = this;

        inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        outRightAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_out_right);

        // All six buttons share menuClickListener, which tells them apart by reference.
        entrustButton = (Button) findViewById(R.id.button_DRWT);
        entrustButton.setOnClickListener(menuClickListener);
        hisEntrustButton = (Button) findViewById(R.id.button_LSWT);
        hisEntrustButton.setOnClickListener(menuClickListener);

        hisBargainButton = (Button) findViewById(R.id.button_LSCJ);
        hisBargainButton.setOnClickListener(menuClickListener);

        ofCodeButton = (Button) findViewById(R.id.button_JJCX);
        ofCodeButton.setOnClickListener(menuClickListener);

        companyButton = (Button) findViewById(R.id.button_JJGS);
        companyButton.setOnClickListener(menuClickListener);

        accountButton = (Button) findViewById(R.id.button_JJZH);
        accountButton.setOnClickListener(menuClickListener);

        selectedButton = entrustButton;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing skipRefresh before leaving means FundKeepActivity reloads page 1 on its
            // next resume instead of keeping its old state.
            app.skipRefresh = false;
            Intent intent = null;
            Bundle bundle = new Bundle();
            // Views are compared by identity against the stored buttons, so only these six
            // references produce an intent.
            if (v == entrustButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_Entrust.class);
                // The Title value is passed as an extra for the opened activity to read.
                bundle.putString("Title", "当日委托");
            } else if (v == hisEntrustButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_HisEntrust.class);
                bundle.putString("Title", "历史委托");
            } else if (v == hisBargainButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_HisBargain.class);
                bundle.putString("Title", "历史成交");
            } else if (v == ofCodeButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_OFCode.class);
                bundle.putString("Title", "基金代码查询");
            } else if (v == companyButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_Company.class);
                bundle.putString("Title", "基金公司查询");
            } else if (v == accountButton) {
                intent = new Intent(FundQueryActivity.this,
                        Fund_Query_Account.class);
                bundle.putString("Title", "基金账户查询");
            }
            // The bundle holds only the title, and it is attached just before the activity starts.
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super reports every key as unhandled, back included.
        return false;
    }

}
