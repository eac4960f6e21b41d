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
		m_button_back_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fromKeepStock) { //If it is from holding stock page,go back to the page
					Logger.debugWithTag("SH_Sell", "Back--->Keep Stock");
					// Trade type 5 (margin) returns to the margin holdings screen. All other types
					// switch the holdings screen to page 11 and select its first tab.
					if (app.curAccountAtt.count == 5)
					{
						app.rrKeepActivity.switchView(11, app.rrKeepActivity.container);
						app.rrKeepActivity.clickTab(app.rrKeepActivity.firstTab);
					} else {
						app.shTradeKeepActivity.switchView(11, app.shTradeKeepActivity.container);
						app.shTradeKeepActivity.clickTab(app.shTradeKeepActivity.firstTab);
					}
				}
			}
		};
	}





}
