/*
 * Reuses the holdings screen unchanged, and once the parent's onCreate has run, stores itself in
 * the application's rrKeepActivity field.
 */
package obnonia.qlmobile.trade.rzrq;

import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;

/**
 * 融资融券->持仓：与普通持仓同一界面，信用账户的卖出页回到这里。
 */
public class RR_TradeKeepActivity extends SH_TradeKeepActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QLMobile) getApplication()).rrKeepActivity = this;
	}
}
