/*
 * A US order list page that opens the buy or sell sub-tab with a row's data when the row is
 * tapped. The row must first pass several modify checks. Function id 3009 is set both in the code
 * constructor and in onFinishInflate, so instances inflated from XML get it too. The click
 * listener reads the row's modify flag and market code from extendMaps. It stops on a missing
 * value, a flag of 1, or a market code outside 32 to 35. It then picks the target menu indexes
 * from getBuySellType: 2 means sell and 1 means buy.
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

public class US_TradeBuySell_ModifyOrder extends US_TradeBuySell_ChangeOrder_Base {

	public US_TradeBuySell_ModifyOrder(Context context) {
		super(context);
		// 功能号
		functionId = 3009;

	}

	public US_TradeBuySell_ModifyOrder(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("US_TradeBuySell_ModifyOrder", "onFinishInflate");
		// The XML constructor does not set the id, so it is assigned here before super runs, which
		// means it is already in place during the base class's onFinishInflate.
		functionId = 3009;
		super.onFinishInflate();

	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Replaces any listener the base setupListeners created, then attaches it to the list
		// below.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Taps that arrive while the list is still scrolling are ignored.
				if (listView.scrollState == HVListView.SCROLLING) {
					// 滚动ing...
					Logger.infoWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->Scrolling");
					return;
				}
				// Positions at or past listItems.size() are ignored, so extendMaps and detailMaps
				// are only read for listed rows.
				if (pos >= listItems.size()) {
					return;
				}

				// Stored before any check, so it changes even when the tap is rejected further
				// down.
				cachedOrderType = getBuySellType(pos);
				Map<String, String> data = extendMaps.get(pos);
				if (data == null) {
					Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->data==null");
					return;
				}

				// 改单标志为1时不允许改单
				String flag_modify = data.get("改单标志");
				if (flag_modify == null) {
					Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->flag_modify==null");
					return;
				}
				// A non-numeric flag leaves iFlag at 0, which counts as modifiable.
				int iFlag = 0;
				try {
					iFlag = Integer.parseInt(flag_modify);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (iFlag == 1) {
					new AlertDialog.Builder(app.mainActivity).setTitle("提示").setMessage("该委托记录不允许改单！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();

					return;
				}

				String scdm = data.get("市场代码");
				if (scdm == null) {
					Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
					return;
				}
				int type = Integer.parseInt(scdm);
				Logger.debugWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->type = " + type);

				// Code 9 returns here; the range check below would reject it as well.
				if (type == 9) {
					return;
				}

				// Only market codes 32, 33, 34 and 35 go on; for example, 31 or 36 does nothing.
				if (type != 32 && type != 33 && type != 34 && type != 35)
					return;

				if (cachedOrderType == 2) {
					Logger.debugWithTag("US_TradeBuySell_ModifyOrder", "--->Sell");
					// A negative index in either sell menu level cancels the jump.
					if ((stockConfig.menuIndexes.sellIndex1 < 0) || (stockConfig.menuIndexes.sellIndex2 < 0)) {
						Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
						return;
					}

					// The tab host gets the jump flag and this row's detail and extend maps before
					// both sub-title bars are switched to the configured sell entries.
					tabHost.jumpWithStock = true;
					tabHost.paramMap = detailMaps.get(pos);
					tabHost.resultMap = extendMaps.get(pos);
					tabHost.subTitle1.setSelectedButtonByIndex(stockConfig.menuIndexes.sellIndex1);
					tabHost.subTitle2.setSelectedButtonByIndex(stockConfig.menuIndexes.sellIndex2);
					return;
				} else if (cachedOrderType == 1) {
					// Buy
					Logger.debugWithTag("US_TradeBuySell_ModifyOrder", "--->Buy");

					if ((stockConfig.menuIndexes.buyIndex1 < 0) || (stockConfig.menuIndexes.buyIndex2 < 0)) {
						Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
						return;
					}

					tabHost.jumpWithStock = true;
					tabHost.paramMap = detailMaps.get(pos);
					tabHost.resultMap = extendMaps.get(pos);
					tabHost.subTitle1.setSelectedButtonByIndex(stockConfig.menuIndexes.buyIndex1);
					tabHost.subTitle2.setSelectedButtonByIndex(stockConfig.menuIndexes.buyIndex2);
					return;
				} else {
					Logger.errorWithTag("US_TradeBuySell_ModifyOrder", "US--->m_BuySell_flag error!");
					return;
				}
			}

		};
		listView.setOnItemClickListener(itemClickListener);
	}

}
