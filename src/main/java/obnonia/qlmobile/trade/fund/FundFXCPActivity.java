/*
 * Shows the fund risk assessment screen. A Layout_Fund_FXCP view is placed inside the content
 * container so that it fills it, and the back button closes the activity. initViews must run
 * before bindListeners, because bindListeners attaches to backButton.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

/**
 * 基金风险测评
 */
public class FundFXCPActivity extends Activity {
    public static final String TAG = FundFXCPActivity.class.getSimpleName();

    public QLMobile app;
    public Context context;

    /**
     * 后退按钮
     */
    protected Button backButton;
    protected LinearLayout contentLayout;
    /**
     * 后退按钮点击事件
     */
    protected View.OnClickListener backClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (QLMobile) getApplication();
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fund_fxcp);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void initViews() {
        // The null checks stop a repeated initViews call from looking the views up again or adding
        // a second assessment view.
        if (backButton == null) {
            backButton = (Button) findViewById(R.id.btn_back);
        }
        if (contentLayout == null) {
            contentLayout = (LinearLayout) findViewById(R.id.content);
            View view = new Layout_Fund_FXCP(context);
            contentLayout.addView(view);
            // addView gives the child default layout params, so lp is not null here.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            view.setLayoutParams(lp);
        }

    }

    protected void bindListeners() {
        backClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backClickListener);
    }
}
