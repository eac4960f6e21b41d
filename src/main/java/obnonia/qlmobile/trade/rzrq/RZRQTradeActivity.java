/*
 * Hosts the trading tabs, building them from the "rzrq" section of app.tradeConfig. That section
 * gives a count under "num" and entries "menu1" to "menuN". From each entry, field 1 gives the
 * label and field 3 gives an action code, which createMenuIntent maps to a screen. Empty entries
 * and unknown codes add no tab. onTabChanged opens settings as a separate screen and returns to
 * the last ordinary tab, and asks the cached buy/sell screens to refresh. Back asks for
 * confirmation, then closes the trade connection and ends the process.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;

// 融资融券主界面
public class RZRQTradeActivity extends ScrollableTabActivity {
	
	Context context;
	QLMobile app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debugWithTag("RZRQTradeActivity", "onCreate");
		
		app = (QLMobile)getApplication();
		context = this;
		app.currentActivity = this;
		// Android requires window features to be requested before content is set, which happens in
		// setupTabs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setupTabs();
		setCurrentTab(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debugWithTag("RZRQTradeActivity", "onDestroy");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.debugWithTag("RZRQTradeActivity", "onResume -> isLogin = " + app.tradeLoggedIn);
	}
	
	private void setupTabs() {
		setContentView(R.layout.tradetabhost);

		// With the default of 0, no tabs are added.
		int tabNum = app.tradeConfig.getInt("rzrq", "num", 0);
		for (int i = 0; i < tabNum; i++) {
			// Keys are 1-based: i = 0 reads "menu1".
			String key = "menu" + (i + 1);
			String value = app.tradeConfig.getString("rzrq", key, "");
			// 跳过空项
			if (value.length() <= 0) {
				continue;
			}

			// 添加新标签
			String label = ValueUtils.getField(value, 1, ',');
			int action = ValueUtils.parseIntField(value, 3, ',');
			Intent intent = createMenuIntent(action);
			if (intent == null) {
				continue;
			}
			addTab(label, action, 0, intent);
		}

		// The title height is used both for the layout and as the content's top margin, so the
		// content starts below the title bar.
		int titleHeight = (int) getResources().getDimension(R.dimen.trade_title_height);
		super.setupLayout(app.displayMetrics.widthPixels, titleHeight);
		contentLayoutParams.topMargin = titleHeight;

		setTabMode(1);
		setNormalIconStyle(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
		commitTabs();
	}

	// 生成菜单对应的Intent
	private Intent createMenuIntent(int action) {
		Intent intent = null;
		// Codes other than 51 to 56 leave the intent null, and setupTabs then skips that entry.
		switch (action) {
		case 51: // 融资融券报单
			intent = new Intent(this, RR_TradeBuySellActivity.class);
			break;
		case 52:
			intent = new Intent(this, RR_TradeKeepActivity.class);
			break;
		case 53: // 融资融券查询
			intent = new Intent(this, RR_TradeQueryActivity.class);
			break;
		case 54: // 交易设置
			intent = new Intent(this, TradeSettingPreference.class);
			break;
		case 55: // 划款
			intent = new Intent(this, SH_TradeTransferActivity.class);
			break;
		case 56: // 专项融资融券报单
			intent = new Intent(this, RR_TradeBuySellSpecActivity.class);
			break;
		}

		return intent;
	}

	/**
	 * Index of the last tab chosen whose action was not 51, 54 or 56. The settings tab switches
	 * back to it, which starts at 0.
	 */
	private int selectedTab = 0;

	@Override
	public void onTabChanged(int index, int action) {
		super.onTabChanged(index, action);
		// Cleared so the screen under the new tab does not skip its next requestData.
		app.skipNextRequest = false;

		if (action == 54) { // 设置
			// Settings do not stay as the current tab: the previous tab is restored and the
			// settings screen is launched on top.
			setCurrentTab(selectedTab);
			startActivity(new Intent(this, TradeSettingPreference.class));
		} else if (action == 51) { // 融资融券报单
			// These cached screens are null until created, hence the checks.
			if (app.mRR_TradeBuySellActivity != null) {
				app.mRR_TradeBuySellActivity.refresh();
			}
		} else if (action == 56) { // 专项融资融券报单
			if (app.buySellSpecActivity != null) {
				app.buySellSpecActivity.refresh();
			}
		}
		else {
			selectedTab = index;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog cannot be cancelled, so the user must choose one of its two buttons.
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)	
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (app.tradeNet != null) {
						// The connection is closed before finish and System.exit(0), which ends
						// the whole app process.
						app.tradeNet.closeConnect();
					}

					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// do nothing
				}
			}).show();
			// Consumes back so the default handling does not close the activity while the dialog
			// is shown.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
