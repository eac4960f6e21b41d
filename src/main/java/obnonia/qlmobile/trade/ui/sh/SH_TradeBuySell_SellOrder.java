package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

/**
 * Sell order page whose back button can return to the holdings page when the sale started there.
 */
public class SH_TradeBuySell_SellOrder extends SH_TradeBuySell_SendOrder_Base {

	public SH_TradeBuySell_SellOrder(Context context) {
		super(context);
	}

	public SH_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("SH_Sell", "onFinishInflate");
		// Listeners are set before super.onFinishInflate so that backListener already exists when
		// the base class sets up its views.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fromKeepStock) { //If it is from holding stock page,go back to the page
					Logger.debugWithTag("SH_Sell", "Back--->Keep Stock");
					// Trade type 5 uses the alternate trade view. All other types switch page 11
					// on the main trade view and select its first tab.
					if (app.currentTrade.type == 5)
					{
						app.altTradeView.switchPage(11, app.altTradeView.currentPage);
						app.altTradeView.tabBar.select(0);
					} else {
						app.tradeView.switchPage(11, app.tradeView.currentPage);
						app.tradeView.tabBar.select(0);
					}
				}
			}
		};
	}





}
