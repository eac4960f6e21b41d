package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;

import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;

/**
 * 取款 (function 3012): the 存款 form with the transfer going out of the trade account (146/41,
 * direction 0).
 */
public class Layout_KXCT_QK extends Layout_KXCT_CK {
	public Layout_KXCT_QK(Context context, TradeTabHost_Trade tabHost) {
		super(context, tabHost, 0);
	}
}
