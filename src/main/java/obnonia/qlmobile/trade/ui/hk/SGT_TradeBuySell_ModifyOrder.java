/*
 * Lists the day's 深股通 orders for modification and, on a tap, sends the chosen order to the buy or
 * sell entry page of the tab host. It sets funcId 3025 before the base inflation code loads the
 * column config. It then adds an item click listener that checks the row's 改单标志, market code and
 * buy/sell flag before switching tabs with the row's two maps.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

/**
 * 港股通买卖改单的委托当日-改单
 */
public class SGT_TradeBuySell_ModifyOrder extends SGT_TradeBuySell_ChangeOrder_Base
{
	/**
	 * 构造方法
	 */
	public SGT_TradeBuySell_ModifyOrder(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public SGT_TradeBuySell_ModifyOrder(Context context)
	{
		super(context);
		funcId = 3025; // 深股通的买卖委托查询的功能号是3025
	}


	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("SGT_TradeBuySell_ModifyOrder", "onFinishInflate");
		// Set again here because the layout constructor leaves funcId at 0, and
		// super.onFinishInflate reads it through loadFuncInfo.
		funcId = 3025; // 深股通的买卖委托查询的功能号是3025
		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view, int index, long l)
			{
				String scdm; 

				// Taps that arrive while the list is scrolling are ignored.
				if (listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->Scrolling");
				}
				else if (index < itemModels.size())
				{
					// index is checked against itemModels, which is filled row for row with
					// rowData.
					buySellFlag = getBuySellFlag(index); // 取买卖标识字段值
					Map<String, String> data = rowData.get(index);
					if (data == null)
					{
						Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->data==null");
					}
					else
					{
						int flag_modify = 0;
						String s_modify = data.get("改单标志");
						if (s_modify == null)
						{
							Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->flag_modify==null");
						}
						else
						{
							try 
							{
								// A non-numeric 改单标志 leaves flag_modify at 0, so the order is
								// treated as modifiable.
								flag_modify = Integer.parseInt(s_modify);
							} 
							catch (NumberFormatException e1) 
							{
								e1.printStackTrace();
							} 
							
							// Flag 1 blocks the change and shows a notice whose button only closes
							// the dialog.
							if (flag_modify == 1)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(app.currentActivity);

								builder.setTitle("提示").setMessage("该委托记录不允许改单！").setPositiveButton("确定", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									}
								});
								builder.create().show();
							}
							else
							{
								scdm = data.get("市场代码"); 
								if (scdm == null)
								{
									Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
								}
								else 
								{
									// A non-numeric 市场代码 throws here. Type 9 is ignored, and only
									// 深股通 orders (market ±128, the only ones the list keeps) continue.
									int type = Integer.parseInt(scdm);
									Logger.debugWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->type = " + type);
									if (type == 9)
										return;
									if (Math.abs(type) == 128)
									{
										// Sell (2) and buy (1) orders use separate menu indexes
										// from the config; a negative index means no target page,
										// and only an error is logged.
										if (buySellFlag == 2)
										{
											Logger.debugWithTag("SGT_TradeBuySell_ModifyOrder", "--->Sell");
											if ((funcConfig.menuIndexes.sellIndex1 >= 0) && (funcConfig.menuIndexes.sellIndex2 >= 0))
											{
												// jumpWithStock is set and the full detail row and
												// list row are handed to the tab host before the two
												// tab rows select the order page.
												tabHost.jumpWithStock = true;
												tabHost.paramMap = rowDetails.get(index);
												tabHost.resultMap = rowData.get(index);
												tabHost.subTitle1.setSelectedButtonByIndex(funcConfig.menuIndexes.sellIndex1);
												tabHost.subTitle2.setSelectedButtonByIndex(funcConfig.menuIndexes.sellIndex2);
											}
											else
											{
												Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
											}
										}
										else if (buySellFlag == 1)
										{
											Logger.debugWithTag("SGT_TradeBuySell_ModifyOrder", "--->Buy");
											if ((funcConfig.menuIndexes.buyIndex1 >= 0) && (funcConfig.menuIndexes.buyIndex2 >= 0))
											{
												tabHost.jumpWithStock = true;
												tabHost.paramMap = rowDetails.get(index);
												tabHost.resultMap = rowData.get(index);
												tabHost.subTitle1.setSelectedButtonByIndex(funcConfig.menuIndexes.buyIndex1);
												tabHost.subTitle2.setSelectedButtonByIndex(funcConfig.menuIndexes.buyIndex2);
											}
											else
											{
												Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
											}
										}
										else
										{
											Logger.errorWithTag("SGT_TradeBuySell_ModifyOrder", "US--->m_BuySell_flag error!");
										}
									}
								
								}
							}
						}
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

}
