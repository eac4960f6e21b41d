/*
 * Sets up the buy-order page's listeners. One listener does nothing when clicked. The other, for
 * pages in order mode 3 only, switches the host activity back to the modify tab and reloads its
 * list. It reaches the host through app.modifyPage, which HGT_TradeBuySellActivity sets in
 * onCreate.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class HGT_TradeBuySell_BuyOrder extends HGT_TradeBuySell_SendOrder_Base
{
	public HGT_TradeBuySell_BuyOrder(Context paramContext)
	{
		super(paramContext);
	}

	public HGT_TradeBuySell_BuyOrder(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("HGT_TradeBuySell_BuyOrder", "onFinishInflate");
		// The listener fields are set before the base class's onFinishInflate runs.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		this.emptyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
			}
		};
		this.modifyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				if (HGT_TradeBuySell_BuyOrder.this.orderMode == 3)
				{
					Logger.debugWithTag("HGT_TradeBuySell_BuyOrder", "--->Modify");
					// modifyTabId is reset to 3 so that later modify-tab taps show viewsByTab
					// entry 3; this switch itself passes modifyView directly.
					HGT_TradeBuySell_BuyOrder.this.app.modifyPage.modifyTabId = 3;
					HGT_TradeBuySell_BuyOrder.this.app.modifyPage.switchTab(3, HGT_TradeBuySell_BuyOrder.this.app.modifyPage.modifyView);
					// requesting is cleared before loadFuncInfo and requestList(1) refill the
					// modify list.
					HGT_TradeBuySell_BuyOrder.this.app.requesting = false;
					HGT_TradeBuySell_BuyOrder.this.app.modifyPage.modifyOrder.loadFuncInfo();
					HGT_TradeBuySell_BuyOrder.this.app.modifyPage.modifyOrder.requestList(1);
				}
			}
		};
	}
}
