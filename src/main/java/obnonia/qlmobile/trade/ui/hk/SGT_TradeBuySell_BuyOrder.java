/*
 * Buy-order pane on the shared send-order base, adding a modify-button handler that acts only when
 * the pane runs in orderMode 3.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class SGT_TradeBuySell_BuyOrder extends SGT_TradeBuySell_SendOrder_Base
{

	public SGT_TradeBuySell_BuyOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SGT_TradeBuySell_BuyOrder(Context context)
	{
		super(context);
	}
	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("SGT_TradeBuySell_BuyOrder", "onFinishInflate");
		// Listeners are created before the base class's own onFinishInflate runs.
		initListeners();
		super.onFinishInflate();
		
	}
	@Override
	protected void initListeners()
	{
		super.initListeners();
		emptyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		};
		modifyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only an orderMode 3 pane reacts: it switches the activity to page 3 with its
				// modify view, resets the shared requesting flag and reloads that list from page
				// 1.
				if (orderMode == 3)
				{
					Logger.debugWithTag("SGT_TradeBuySell_BuyOrder", "--->Modify");
					app.sgtBuySellActivity.modifyPage = 3;
					app.sgtBuySellActivity.showPage(app.sgtBuySellActivity.modifyPage, app.sgtBuySellActivity.modifyOrderView);
					app.requesting = false;	// updating status
					app.sgtBuySellActivity.modifyOrderPane.loadFuncInfo();
					app.sgtBuySellActivity.modifyOrderPane.requestList(1);
				}
			}
		};
	}	
}
