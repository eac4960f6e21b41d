/*
 * Handles taps on the list of orders that can be modified. Each tapped row's extended data is
 * checked for its modify flag and market code. For market code 9, the host tab host is given the
 * row's detail and extended maps and switched to the buy or sell menu entries configured in
 * tableConfig. The list, row collections, selected index and host come from inherited fields. This
 * subclass fixes functionId at 3002 and replaces the item click listener once the base listeners
 * are set up.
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

public class TradeBuySell_ModifyOrder extends TradeBuySell_ChangeOrder_Base{

	private static final String LOG_TAG = "TradeBuySell_ModifyOrder";

	public TradeBuySell_ModifyOrder(Context context){
		super(context);
		functionId = 3002;
	}
	
	/**
	 * This constructor leaves functionId alone. onFinishInflate sets it to 3002 before calling
	 * super, so an inflated view also carries 3002 when the base inflation code runs.
	 */
	public TradeBuySell_ModifyOrder(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate(){
		Logger.debugWithTag(LOG_TAG, "onFinishInflate");
		functionId = 3002;
		
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners(){
		super.initListeners();
		// This listener overrides whatever the base initListeners assigned, and it only takes
		// effect through the setOnItemClickListener call at the end of this method.
		itemClickListener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past listItems.size() are ignored, so a tap there reads no row
				// data.
				if(position < listItems.size()){
					// A tap that arrives while the HVListView is still scrolling is only logged,
					// so a scroll gesture does not also open an order.
					if(listView.scrollState == HVListView.SCROLLING){
						Logger.infoWithTag(LOG_TAG, "onItemClick--->Scrolling");
					}else{
						// The branches below treat 1 as buy and 2 as sell. Any other result is
						// logged as an error for HK rows.
						selectedIndex = findBuySellType(position);
						Map<String, String> data = extendRows.get(position);
						if(data == null){
							Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"data==null");
							return;
						}
						String flag_modify = data.get("改单标志");
						if(flag_modify == null){
							Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"flag_modify==null");
							return;
						}
						// A flag string that is not a number leaves flag at 0, so that row goes
						// through as modifiable. Only a parsed value of exactly 1 shows the
						// refusal dialog.
						int flag = 0;
						try {
							flag = Integer.parseInt(flag_modify);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}//end catch
						if(flag == 1){
							new AlertDialog.Builder(app.currentActivity)
							.setTitle("提示")
							.setMessage("该委托记录不允许改单！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							})
							.create().show();
						}else{
							String scdmStr = data.get("市场代码");
							if(scdmStr == null){
								Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"scdm==null");
								return;
							}
							// A non-numeric market code is logged and the tap is ignored.
							int type;
							try {
								type = Integer.parseInt(scdmStr);
							} catch (NumberFormatException e) {
								Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"scdm invalid");
								return;
							}
							Logger.debugWithTag(LOG_TAG, "onItemClick--->"+"type = "+type);
							// market code 9: HK
							if(type == 9){
								if(selectedIndex == 2){
									Logger.debugWithTag(LOG_TAG, "--->Sell");
									// Both sell menu indexes must be zero or more. If either is
									// negative, nothing is changed and an error is logged.
									if(tableConfig.menuIndexes.sellIndex1 >=0 && tableConfig.menuIndexes.sellIndex2 >= 0){
										// The stock flag and both maps are assigned before the two
										// menu selections, so they are already in place when the
										// selections run.
										hostTabHost.jumpWithStock = true;
										hostTabHost.paramMap = detailRows.get(position);
										hostTabHost.resultMap = extendRows.get(position);
										hostTabHost.subTitle1.setSelectedButtonByIndex(tableConfig.menuIndexes.sellIndex1);
										hostTabHost.subTitle2.setSelectedButtonByIndex(tableConfig.menuIndexes.sellIndex2);
									}else{
										Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"change_index<0!");
									}
								}else if(selectedIndex == 1){
									Logger.debugWithTag(LOG_TAG, "--->Buy");
									// This is the same check and hand-off as the sell branch,
									// using the buy menu indexes.
									if(tableConfig.menuIndexes.buyIndex1 >= 0 && tableConfig.menuIndexes.buyIndex2 >= 0){
										hostTabHost.jumpWithStock = true;
										hostTabHost.paramMap = detailRows.get(position);
										hostTabHost.resultMap = extendRows.get(position);
										hostTabHost.subTitle1.setSelectedButtonByIndex(tableConfig.menuIndexes.buyIndex1);
										hostTabHost.subTitle2.setSelectedButtonByIndex(tableConfig.menuIndexes.buyIndex2);
									}else{
										Logger.errorWithTag(LOG_TAG, "onItemClick--->"+"change_index<0!");
									}
								}else{
									Logger.errorWithTag(LOG_TAG, "HK--->"+"m_BuySell_flag error!");
								}
							}
						}//end if flag_modify
					}//end if listView.touchState == HVListView.TOUCH_STATE_SCROLLING
				}//end if position < listItems.size()
			}//end onItemClick
		};//end itemClickListener
		listView.setOnItemClickListener(itemClickListener);
	}

}
