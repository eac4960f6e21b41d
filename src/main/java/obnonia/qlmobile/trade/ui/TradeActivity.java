/*
 * Hosts the trade screens as scrollable tabs built from the trade configuration file. onCreate
 * registers the activity on the application, then builds one tab per configured menu entry,
 * mapping each menu id to a screen class and skipping unknown ids. Selecting a settings tab opens
 * the settings screen and restores the previous tab. Back asks for confirmation and, if given,
 * closes the trade connection and ends the process.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

import obnonia.qlmobile.config.MenuItem2;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;

public class TradeActivity extends ScrollableTabActivity {

	QLMobile app;
	Context activityContext;
	
	private ArrayList<MenuItem2> tabInfos;
	/**
	 * Index of the last selected tab other than a settings tab, restored when a settings tab is
	 * chosen.
	 */
	private int currentTab = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debugWithTag("TradeActivity", "onCreate");
		
 		app = (QLMobile)getApplication();
		activityContext = this;
		app.tradeActivity = this;
		// Runs before setupTabs calls setContentView, as the window feature must be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		loadTabInfos();
		
		setupTabs();
	}
	
	private void loadTabInfos() {
		// A copy of the stored menu list, so changes here leave the stored list unchanged.
		tabInfos = (ArrayList<MenuItem2>) app.accountStore.getMenuList().clone();
	}

	protected void onDestroy() {
		super.onDestroy();

		Logger.debugWithTag("TradeActivity", "onDestroy");
	}

	public void onResume() {
		super.onResume();

		Logger.debugWithTag("TradeActivity", "onResume -> isLogin = " + app.tradeLoggedIn);
	}

	private void setupTabs() {
		setContentView(R.layout.tradetabhost);
		
		// Section "main" holds the menu count under "num" and entries "menu1" to "menuN"; a
		// missing count gives no tabs.
		int n = app.tradeConfig.getInt("main", "num", 0);
		for(int i=0; i<n; i++) {
			String key = "menu"+(i+1);
			String tmp = app.tradeConfig.getString("main", key, "");
			if(tmp.length()>0) {
				// Each entry is comma separated, with the tab title and the numeric menu id read
				// from fixed fields.
				String menuName = ValueUtils.getField(tmp, 1, ',');
				int menuId = ValueUtils.parseIntField(tmp, 3, ',');
				Intent intent = createTabIntent(menuId);
				// Ids with no screen in createTabIntent get no tab.
				if (intent != null) {
					addTab(menuName, menuId, 0, intent);
				}
			}
		}
		
		int tabHeight = (int) getResources().getDimension(R.dimen.trade_title_height);
		super.setupLayout(app.displayMetrics.widthPixels, tabHeight);
		
		// Content starts below the tab bar, which is tabHeight tall.
		contentLayoutParams.topMargin = tabHeight;
		setTabMode(1);
		setNormalIconStyle(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
		commitTabs();
	}
	
	/**
	 * Maps a menu id to its screen; ids 24 and 34 both open the settings screen, and any other id
	 * returns null.
	 */
	private Intent createTabIntent(int menuId) {
		Intent intent = null;
		switch(menuId) {
		case 21:
			intent = new Intent(TradeActivity.this, TradeBuySellActivity.class);
			break;
		case 22:
			intent = new Intent(TradeActivity.this, TradeKeepActivity.class);
			break;
		case 23:
			intent = new Intent(TradeActivity.this, TradeQueryActivity.class);
			break;
		case 24:
		case 34:
			intent = new Intent(TradeActivity.this, TradeSettingPreference.class);
			break;
		case 25:
			intent = new Intent(TradeActivity.this, TradeIPOActivity.class);
			break;			

		case 26:
			intent = new Intent(TradeActivity.this, US_TradeBuySellActivity.class);
			break;				

		case 31:
			intent = new Intent(TradeActivity.this, SH_TradeBuySellActivity.class);
			break;
		case 32:
			intent = new Intent(TradeActivity.this, SH_TradeKeepActivity.class);
			break;
		case 33:
			intent = new Intent(TradeActivity.this, SH_TradeQueryActivity.class);
			break;
		case 35:
			intent = new Intent(TradeActivity.this, SH_TradeTransferActivity.class);
			break;
		case 36:
			intent = new Intent(TradeActivity.this, SH_TradeBuySellSpecActivity.class);
			break;
		}
		
		return intent;
	}
	
	@Override
	public void onTabChanged(int index, int id) {
		super.onTabChanged(index, id);
		
		// A tab change always re-enables requests that were set to be skipped.
		app.skipNextRequest = false;
		
		// the settings tabs open a separate screen and keep the previous tab selected
		if(id == 34 || id == 24) {
			// Reselects the previous tab so the settings screen, started here, never becomes the
			// current tab.
			setCurrentTab(currentTab);
			Intent intent = new Intent(TradeActivity.this, TradeSettingPreference.class);
			startActivity(intent);
		} else {
			currentTab = index;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(TradeActivity.this)
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Closes the trade connection before finishing and ending the process, so
						// no socket is left behind.
						if(app.tradeNet != null) app.tradeNet.closeConnect();
						TradeActivity.this.finish();
						System.exit(0);
					}})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {}
				}).show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		// Back is always consumed here; the dialog decides whether to exit.
		return ret;
	}	

}
