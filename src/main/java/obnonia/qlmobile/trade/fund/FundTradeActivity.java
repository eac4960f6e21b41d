/*
 * Builds the fund trading tab host from the "fund" section of trade.cfg. "num" gives the entry
 * count, and each "menuN" entry is a comma-separated string that gives a label and a numeric key.
 * createMenuIntent maps keys 41 to 46 to the activities opened by the tabs, and entries with any
 * other key get no tab. The activity registers itself as app.fundTradePage. The back key asks for
 * confirmation, then closes the trade connection and ends the process.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;

public class FundTradeActivity extends ScrollableTabActivity {
    QLMobile app;
    Context context;
    /**
     * This is updated on every tab switch and holds the index of the tab now shown.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugWithTag("FundTradeActivity", "onCreate");
        app = (QLMobile) getApplication();
        context = this;

        app.fundTradePage = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initTabs();
        // The first tab is selected before the requested menu id is applied.
        setCurrentTab(0);
        // Opened from the fund tab host's menu: the tab of that menu's key.
        setCurrentTabByMenuId(getIntent().getIntExtra("function_id", 41));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debugWithTag("FundTradeActivity", "onResume -> isLogin = "
                + app.tradeLoggedIn);
    }

    /**
     * Starts OpenAccountActivity inside the local activity manager under the id "基金开户" and returns
     * its decor view, so the caller can embed it.
     */
    public View getOpenAccountView() {
        Intent intent = new Intent(FundTradeActivity.this,
                OpenAccountActivity.class);
        View view = localActivityManager.startActivity("基金开户", intent).getDecorView();
        return view;
    }

    private void initTabs() {
        setContentView(R.layout.tradetabhost);
        ConfigFile cfgFile = new ConfigFile(context, "trade.cfg");
        // If "num" is missing, the count defaults to 0 and no tabs are added.
        int count = cfgFile.getInt("fund", "num", 0);
        for (int i = 0; i < count; i++) {
            // Entry names are 1-based, so i = 0 reads "menu1".
            String resName = "menu" + (i + 1);
            String menu = cfgFile.getString("fund", resName, "");
            // An empty or missing entry is skipped without stopping the loop.
            if (menu.length() > 0) {
                String menuLabel = ValueUtils.getField(menu, 1, ',');
                int menuKey = ValueUtils.parseIntField(menu, 3, ',');

                // Example: if field 3 of an entry parses to 42, the tab labelled by field 1 opens
                // FundKeepActivity.
                Intent intent = createMenuIntent(menuKey);
                if (intent != null) {
                    addTab(menuLabel, menuKey, 0, intent);
                }
            }
        }

        // The title height is used both for the layout setup and as the content's top margin,
        // which keeps the tab content below the title bar.
        int title_height = (int) getResources().getDimension(R.dimen.trade_title_height);
        super.setupLayout(app.displayMetrics.widthPixels, title_height);
        contentLayoutParams.topMargin = title_height;
        setTabMode(1);
        setNormalIconStyle(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
        // commitTabs runs once, after every addTab.
        commitTabs();
    }

    private Intent createMenuIntent(int menuKey) {
        Intent intent = null;
        switch (menuKey) {
        case 41:
            intent = new Intent(FundTradeActivity.this, OrderPlaceActivity.class);
            break;
        case 42:
            intent = new Intent(FundTradeActivity.this, FundKeepActivity.class);
            break;
        case 43:
            intent = new Intent(FundTradeActivity.this, FundQueryActivity.class);
            break;
        case 44:
            intent = new Intent(FundTradeActivity.this, SetBonusActivity.class);
            break;
        case 45:
            intent = new Intent(FundTradeActivity.this, ExchangeActivity.class);
            break;
        case 46:
            intent = new Intent(FundTradeActivity.this,
                    OpenAccount2Activity.class);
            break;
        default:
            break;
        }
        // Returns null for any key outside 41 to 46, and initTabs then adds no tab for it.
        return intent;
    }

    @Override
    public void onTabChanged(int tabIndex, int oldTabIndex) {
        super.onTabChanged(tabIndex, oldTabIndex);
        // Clearing skipRefresh on a tab switch makes FundKeepActivity reload its list the next
        // time it resumes.
        app.skipRefresh = false;
        currentTab = tabIndex;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key shows an exit dialog and returns true, so the key is consumed whichever
            // button is pressed.
            new AlertDialog.Builder(this).setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trade connection is closed before finish, and System.exit(0)
                            // then ends the whole process. Cancel only dismisses the dialog.
                            if (app.tradeNet != null) {
                                app.tradeNet.closeConnect();
                            }
                            FundTradeActivity.this.finish();
                            System.exit(0);
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return true;
        } else {
            // All keys other than back go to the tab activity's default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
