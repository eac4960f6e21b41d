/*
 * Buy order view, which the activity also uses for its modify-mode and cancel-mode copies, told
 * apart by pageMode. It adds a placeholder action for the spare button and a back action that
 * returns to the matching list page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.Logger;

public class TradeBuySell_BuyOrder extends TradeBuySell_SendOrder_Base{

	public TradeBuySell_BuyOrder(Context context) {
		super(context);
	}
	
	public TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("Buy", "onFinishInflate");
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		spareClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Buy->test!", Toast.LENGTH_SHORT).show();
			}
		};
		
		// pageMode 4 goes back to the cancel list and pageMode 3 to the modify list. Each resets
		// the page id, shows the list page, clears app.requesting and requests the list again; any
		// other mode does nothing.
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageMode == 4)// 撤单
				{
					Logger.debugWithTag("Buy", "--->Cancel");
					app.tradeBuySellActivity.cancelPageId = 4;
					app.tradeBuySellActivity.showPage(4, app.tradeBuySellActivity.cancelPage);
					app.requesting = false;
					app.tradeBuySellActivity.cancelOrderView.loadTableConfig();
					app.tradeBuySellActivity.cancelOrderView.sendRequest(1);
				}
				else if(pageMode == 3)// 改单
				{
					Logger.debugWithTag("Buy", "--->Modify");
					app.tradeBuySellActivity.modifyPageId = 3;
					app.tradeBuySellActivity.showPage(3, app.tradeBuySellActivity.modifyPage);
					app.requesting = false;
					app.tradeBuySellActivity.modifyOrderView.loadTableConfig();
					app.tradeBuySellActivity.modifyOrderView.sendRequest(1);
				}
			}
		};
	}
	

}
