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

		// Listeners are built before super.onFinishInflate(), so the base sees them already set.
		initListeners();

		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		placeholderClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		};
		confirmClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (keepStockFlag)
				{
					Logger.debugWithTag("SGT_TradeBuySell_SellOrder", "--->Keep Stock");
					// When keepStockFlag is set, confirming returns the keep activity to state 11
					// and allows the next list request.
					app.keepActivity.currentState = 11;
					app.keepActivity.applyState(11, app.keepActivity.defaultState);
					app.skipRequest = false;
				}
				else if (actionType == 3)
				{
					Logger.debugWithTag("SGT_TradeBuySell_SellOrder", "--->Modify");
					// A modify (actionType 3) returns to state 3 and resets the modify panel to
					// page 1.
					app.modifyActivity.currentState = 3;
					app.modifyActivity.applyState(3, app.modifyActivity.defaultState);
					app.skipRequest = false;
					app.modifyActivity.modifyPanel.reset();
					app.modifyActivity.modifyPanel.selectPage(1);
				}

			}
		};
	}

}
