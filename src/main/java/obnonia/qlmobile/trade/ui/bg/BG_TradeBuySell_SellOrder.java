/*
 * Supplies the sell-order page's listeners. The search listener does nothing. The modify listener
 * shows page 11 when fromKeepStock is set, or page 3 with a freshly requested modify-order list
 * when pageType is 3. initListeners runs from onFinishInflate before the base class's
 * onFinishInflate, so both listener fields are already set when the base finishes inflating.
 */
package obnonia.qlmobile.trade.ui.bg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class BG_TradeBuySell_SellOrder extends BG_TradeBuySell_SendOrder_Base
{
	public BG_TradeBuySell_SellOrder(Context paramContext)
	{
		super(paramContext);
	}

	public BG_TradeBuySell_SellOrder(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("BG_TradeBuySell_SellOrder", "onFinishInflate");
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		// A tap on search has no effect on this page.
		this.searchClickListener = new View.OnClickListener()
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
				// fromKeepStock takes priority over pageType: page 11 is shown with sellOrderView,
				// and currentPage is set to match.
				if (BG_TradeBuySell_SellOrder.this.fromKeepStock)
				{
					Logger.debugWithTag("BG_TradeBuySell_SellOrder", "--->Keep Stock");
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.currentPage = 11;
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.showPage(11, BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.sellOrderView);
					// app.requesting is cleared after the page switch in both branches.
					BG_TradeBuySell_SellOrder.this.app.requesting = false;
					return;
				}
				if (BG_TradeBuySell_SellOrder.this.pageType == 3)
				{
					Logger.debugWithTag("BG_TradeBuySell_SellOrder", "--->Modify");
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.modifyPage = 3;
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.showPage(3, BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.modifyOrderView);
					BG_TradeBuySell_SellOrder.this.app.requesting = false;
					// The modify list is emptied and its first page requested after requesting is
					// reset; any pageType other than 3 gives the tap no effect.
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.modifyOrderPage.clearList();
					BG_TradeBuySell_SellOrder.this.app.bgTradeBuySellActivity.modifyOrderPage.requestData(1);
				}
			}
		};
	}
}
