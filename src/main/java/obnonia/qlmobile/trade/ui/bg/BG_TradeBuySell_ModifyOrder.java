/*
 * Handles taps on the rows of the modify-order list. It decides for each row whether the order may
 * be changed and, if it may, hands the row's data to the trade tab host. The listener set up in
 * setupListeners reads the tapped row's map from extendList. A row whose modify flag is 1 is
 * refused with a dialog. For market codes 3 and 4, the listener selects the buy or sell entries in
 * the host's two sub-title button bars, using the indexes in funcInfo.menuIndexes. The row's
 * detailList and extendList maps reach the tab host through its paramMap and resultMap fields.
 */
package obnonia.qlmobile.trade.ui.bg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class BG_TradeBuySell_ModifyOrder extends BG_TradeBuySell_ChangeOrder_Base
{
	public BG_TradeBuySell_ModifyOrder(Context paramContext)
	{
		super(paramContext);
		// Function id 3017 is set here and again in onFinishInflate, because the attribute
		// constructor used for XML inflation does not set it.
		this.funcId = 3017;
	}

	public BG_TradeBuySell_ModifyOrder(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("BG_TradeBuySell_ModifyOrder", "onFinishInflate");
		// Assigned before super.onFinishInflate, so 3017 is already in place when the base class's
		// onFinishInflate runs.
		this.funcId = 3017;
		super.onFinishInflate();
	}

	@Override
	protected void setupListeners()
	{
		super.setupListeners();
		// Built after super.setupListeners and registered on listView at the end of this method,
		// so this listener is the one the list view uses.
		this.itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
			{
				int i;
				// Taps that arrive while the list is still scrolling are ignored.
				if (BG_TradeBuySell_ModifyOrder.this.listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->Scrolling");
					return;
				}
				// A position at or beyond itemViews.size() has no order row, so the tap is dropped
				// before any list lookup.
				if (paramInt >= BG_TradeBuySell_ModifyOrder.this.itemViews.size())
					return;
				// buySellType is updated before the row data is checked, so it changes even when
				// the tap is rejected later.
				BG_TradeBuySell_ModifyOrder.this.buySellType = BG_TradeBuySell_ModifyOrder.this.getBuySellType(paramInt);
				Map<String, String> localMap = BG_TradeBuySell_ModifyOrder.this.extendList.get(paramInt);
				if (localMap == null)
				{
					Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->data==null");
					return;
				}
				// A flag value of 1 blocks modification; a missing flag is logged and ends the
				// tap.
				String str = localMap.get("改单标志");
				if (str == null)
				{
					Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->flag_modify==null");
					return;
				}
				try
				{
					i = Integer.parseInt(str);
				}
				catch (NumberFormatException localNumberFormatException)
				{
					localNumberFormatException.printStackTrace();
					// A flag that is not a number counts as 0, so the row is treated as
					// modifiable; for example, "x" goes on to the market-code check.
					i = 0;
				}
				if (i == 1)
				{
					// The dialog reads "Notice" and "This order may not be modified!", and its OK
					// button only closes it.
					new AlertDialog.Builder(BG_TradeBuySell_ModifyOrder.this.app.currentActivity).setTitle("提示").setMessage("该委托记录不允许改单！").setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt)
						{
						}
					}).create().show();
					return;
				}
				str = localMap.get("市场代码");
				if (str == null)
					Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
				else
				{
					// Unlike the flag above, a market code that cannot be parsed is only logged
					// and the tap is ignored.
					int j;
					try
					{
						j = Integer.parseInt(str);
					}
					catch (NumberFormatException localNumberFormatException)
					{
						Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->scdm invalid");
						return;
					}
					Logger.debugWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->type = " + j);
					// Market 9 and any market other than the B-share markets 3 and 4 fall through.
					if (j != 9)
					
						if ((j == 3) || (j == 4))
						{
							// buySellType 2 selects the sell menu indexes and 1 selects the buy
							// indexes; any other value is only logged.
							if (BG_TradeBuySell_ModifyOrder.this.buySellType == 2)
							{
								Logger.debugWithTag("BG_TradeBuySell_ModifyOrder", "--->Sell");
								// Both indexes must be non-negative, since they are passed
								// straight to setSelectedButtonByIndex.
								if ((BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.sellIndex1 < 0) || (BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.sellIndex2 < 0))
								{
									Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
									return;
								}
								// jumpWithStock and both row maps are set on the tab host before
								// either button is selected, so they are already in place when
								// setSelectedButtonByIndex is called.
								BG_TradeBuySell_ModifyOrder.this.tabHost.jumpWithStock = true;
								BG_TradeBuySell_ModifyOrder.this.tabHost.paramMap = BG_TradeBuySell_ModifyOrder.this.detailList.get(paramInt);
								BG_TradeBuySell_ModifyOrder.this.tabHost.resultMap = BG_TradeBuySell_ModifyOrder.this.extendList.get(paramInt);
								BG_TradeBuySell_ModifyOrder.this.tabHost.subTitle1.setSelectedButtonByIndex(BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.sellIndex1);
								BG_TradeBuySell_ModifyOrder.this.tabHost.subTitle2.setSelectedButtonByIndex(BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.sellIndex2);
								return;
							}
							if (BG_TradeBuySell_ModifyOrder.this.buySellType == 1)
							{
								Logger.debugWithTag("BG_TradeBuySell_ModifyOrder", "--->Buy");
								if ((BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.buyIndex1 < 0) || (BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.buyIndex2 < 0))
								{
									Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
									return;
								}
								BG_TradeBuySell_ModifyOrder.this.tabHost.jumpWithStock = true;
								BG_TradeBuySell_ModifyOrder.this.tabHost.paramMap = BG_TradeBuySell_ModifyOrder.this.detailList.get(paramInt);
								BG_TradeBuySell_ModifyOrder.this.tabHost.resultMap = BG_TradeBuySell_ModifyOrder.this.extendList.get(paramInt);
								BG_TradeBuySell_ModifyOrder.this.tabHost.subTitle1.setSelectedButtonByIndex(BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.buyIndex1);
								BG_TradeBuySell_ModifyOrder.this.tabHost.subTitle2.setSelectedButtonByIndex(BG_TradeBuySell_ModifyOrder.this.funcInfo.menuIndexes.buyIndex2);
								return;
							}
							Logger.errorWithTag("BG_TradeBuySell_ModifyOrder", "US--->m_BuySell_flag error!");
						}
					
				}
			}
		};
		this.listView.setOnItemClickListener(this.itemClickListener);
	}
}
