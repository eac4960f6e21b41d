/*
 * Reuses the special buy/sell screen unchanged, and after the parent's onCreate stores itself in
 * the application's buySellSpecActivity field.
 */
package obnonia.qlmobile.trade.rzrq;

import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;

/**
 * 专项融资融券报单：与普通专项买卖同一界面（交易类型2）。
 */
public class RR_TradeBuySellSpecActivity extends SH_TradeBuySellSpecActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QLMobile) getApplication()).buySellSpecActivity = this;
	}
}
