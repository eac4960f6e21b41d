/*
 * A US sell order form that installs its own listeners before the base class finishes inflating.
 * createListeners keeps the base listeners and replaces the extra button with a no-op. The back
 * button returns to the holdings view when the sale came from holdings. When the source page type
 * is 3, it reloads the US modify-order page instead.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class US_TradeBuySell_SellOrder extends US_TradeBuySell_SendOrder_Base {

	public US_TradeBuySell_SellOrder(Context context) {
		super(context);
	}

	public US_TradeBuySell_SellOrder(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("US_TradeBuySell_SellOrder", "onFinishInflate");
		// Runs before super.onFinishInflate, so the listener fields are already set when the base
		// finishes.
		createListeners();
		super.onFinishInflate();
	}

	@Override
	protected void createListeners() {
		super.createListeners();

		extraClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSellFromStock) {
					Logger.debugWithTag("US_TradeBuySell_SellOrder", "--->Keep Stock");
					app.tradeKeepActivity.stockViewType = 11;
					app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.stockView);
					app.requesting = false;
				} else if (sourcePageType == 3) {
					// 美股改单
					Logger.debugWithTag("US_TradeBuySell_SellOrder", "--->Modify");
					app.usBuySellActivity.modifyPage = 3;
					app.usBuySellActivity.showPage(3, app.usBuySellActivity.modifyOrderView);
					app.requesting = false;
					// The config is reloaded before requestList(1) fetches the list again.
					app.usBuySellActivity.modifyOrder.loadConfig();
					app.usBuySellActivity.modifyOrder.requestList(1);
				}
			}
		};

	}

}
