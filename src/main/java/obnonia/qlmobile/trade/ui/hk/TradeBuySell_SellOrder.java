/*
 * An order-entry page for selling, built on the send-order base class. It sets the spare-button
 * listener to show a short test toast. It also sets the back listener to return to where the user
 * came from. pageMode 4 or 3 reopens the cancel or modify list and sends a fresh request, and
 * fromKeepStock switches back to the keep-stock view. Each of these paths clears
 * app.skipNextRequest.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.Logger;

public class TradeBuySell_SellOrder extends TradeBuySell_SendOrder_Base {

	public TradeBuySell_SellOrder(Context context) {
		super(context);
	}
	
	public TradeBuySell_SellOrder(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate(){
		Logger.debugWithTag("Sell", "onFinishInflate");
		// The listeners are built here, before the base onFinishInflate runs.
		initListeners();

		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners(){
		super.initListeners();
		spareClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Sell->test!", Toast.LENGTH_SHORT).show();
			}			
		};
		backListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 4: came from cancel order, 3: came from modify order
				if(pageMode == 4){
					Logger.debugWithTag("Sell", "--->Cancel");
					app.tradeBuySellActivity.cancelPageId = 4;
					app.tradeBuySellActivity.showPage(app.tradeBuySellActivity.cancelPageId, app.tradeBuySellActivity.cancelPage);
					// skipNextRequest is cleared before the list is emptied and sendRequest(1) is
					// issued, so the reopened list fetches its data again.
					app.skipNextRequest = false;
				app.tradeBuySellActivity.cancelOrderView.clearList();
				app.tradeBuySellActivity.cancelOrderView.sendRequest(1);
				}else if(pageMode == 3){
					Logger.debugWithTag("Sell", "--->Modify");
					app.tradeBuySellActivity.modifyPageId = 3;
					app.tradeBuySellActivity.showPage(app.tradeBuySellActivity.modifyPageId, app.tradeBuySellActivity.modifyPage);
					app.skipNextRequest = false;
					app.tradeBuySellActivity.modifyOrderView.clearList();
					app.tradeBuySellActivity.modifyOrderView.sendRequest(1);
				}else if(fromKeepStock){
					Logger.debugWithTag("Sell", "--->Keep Stock");
					// Type 11 selects the keep-stock page.
					app.tradeKeepActivity.stockViewType = 11;
					app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.stockView);
					app.skipNextRequest = false;
				}
			}	
		};
	}
}
