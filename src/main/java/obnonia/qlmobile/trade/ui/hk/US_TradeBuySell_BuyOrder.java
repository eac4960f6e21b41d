/*
 * A buy order form view built on US_TradeBuySell_SendOrder_Base that creates its own listeners
 * once inflated. Its back action matters only when sourcePageType is 3, the modify flow: it
 * returns the host activity to the modify list page and reloads that list from the first page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class US_TradeBuySell_BuyOrder extends US_TradeBuySell_SendOrder_Base {
	public US_TradeBuySell_BuyOrder(Context context) {
		super(context);
	}
	
	public US_TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("US_TradeBuySell_BuyOrder", "onFinishInflate");
		// Listeners are created before super.onFinishInflate so they already exist when the base
		// finishes inflating.
		createListeners();
		super.onFinishInflate();
	}
	
	@Override
	protected void createListeners() {
		super.createListeners();
		extraClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sourcePageType == 3) {// 改单
					Logger.debugWithTag("US_TradeBuySell_BuyOrder", "--->Modify");
					// modifyPage returns to 3 and skipNextRequest is cleared before
					// requestList(1), so the host shows the modify list and the reload is not
					// skipped.
					app.usBuySellActivity.modifyPage = 3;
					app.usBuySellActivity.showPage(3, app.usBuySellActivity.modifyOrderView);
					app.skipNextRequest = false;
					app.usBuySellActivity.modifyOrder.loadConfig();
					app.usBuySellActivity.modifyOrder.requestList(1);
				}
			}
		};
	}
}
