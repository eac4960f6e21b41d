package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 深股通买卖委托的基类（市场代码128，六位证券代码）：the 沪股通 form of HGT_TradeBuySell_SendOrder_Base
 * on the 深股通 market, with the Shenzhen quotes.
 */
public class SGT_TradeBuySell_SendOrder_Base extends HGT_TradeBuySell_SendOrder_Base {

	public SGT_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		market = 128;
		quoteMarket = 2;	// 行情市场代码（深圳）
		activity = app.sgtBuySellActivity;
	}

	public SGT_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		market = 128;
		quoteMarket = 2;
		activity = app.sgtBuySellActivity;
	}
}
