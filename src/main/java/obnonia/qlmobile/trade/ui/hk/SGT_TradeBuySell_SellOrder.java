/*
 * Sell-order entry pane for 深股通 trades that adds handlers for two extra buttons. initListeners
 * runs before super.onFinishInflate, so both handlers are created before the base inflation code
 * runs. Confirming a modify returns to the screen the order came from.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

/**
 * 港股通买卖-卖出委托
 */
public class SGT_TradeBuySell_SellOrder extends SGT_TradeBuySell_SendOrder_Base
{
	/**
	 * 构造方法
	 */
	public SGT_TradeBuySell_SellOrder(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public SGT_TradeBuySell_SellOrder(Context context)
	{
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("SGT_TradeBuySell_SellOrder", "onFinishInflate");

		initListeners();

		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		// Taps on this button do nothing.
		emptyClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		};
		modifyClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (fromKeepStock)
				{
					Logger.debugWithTag("SGT_TradeBuySell_SellOrder", "--->Keep Stock");
					// When fromKeepStock is set, confirming returns the keep activity to state 11
					// and allows the next list request.
					app.tradeKeepActivity.stockViewType = 11;
					app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.stockView);
					app.skipNextRequest = false;
				}
				else if (orderMode == 3)
				{
					Logger.debugWithTag("SGT_TradeBuySell_SellOrder", "--->Modify");
					app.sgtBuySellActivity.modifyPage = 3;
					app.sgtBuySellActivity.showPage(app.sgtBuySellActivity.modifyPage, app.sgtBuySellActivity.modifyOrderView);
					app.skipNextRequest = false;
					app.sgtBuySellActivity.modifyOrderPane.loadFuncInfo();
					app.sgtBuySellActivity.modifyOrderPane.requestList(1);
				}

			}
		};
	}

}
