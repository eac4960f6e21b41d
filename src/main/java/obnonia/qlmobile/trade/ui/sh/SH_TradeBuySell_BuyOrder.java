/*
 * Defines the buy-side order view, which prepares its listeners when inflation finishes and then
 * hands over to the shared send-order base class.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class SH_TradeBuySell_BuyOrder extends SH_TradeBuySell_SendOrder_Base
{
	public SH_TradeBuySell_BuyOrder(Context context)
	{
		super(context);
	}

	public SH_TradeBuySell_BuyOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("SH_Buy", "onFinishInflate");
		// The listeners are created before super.onFinishInflate runs, so that call already sees
		// them.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		// Any back-button listener set by the superclass call is replaced with one that does
		// nothing.
		m_button_back_Listener = new OnClickListener()
		{
			public void onClick(View target)
			{
			}
		};
	}
}
