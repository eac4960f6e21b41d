package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.Logger;

/**
 * Sell order form. Its back button returns to whichever page opened it.
 */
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
		// The listeners are built before super.onFinishInflate(), so they already exist when the
		// base class finishes its setup.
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
				if(prevPageMode == 4){
					Logger.debugWithTag("Sell", "--->Cancel");
					app.tradeBuySellActivity.cancelOrderMode = 4;
					app.tradeBuySellActivity.switchPage(app.tradeBuySellActivity.cancelOrderMode, app.tradeBuySellActivity.cancelOrderView);
					// skipNextRefresh is cleared before the list is cleared and refetched from
					// page 1. This stops a pending skip from suppressing a later refresh.
					app.skipNextRefresh = false;
				app.tradeBuySellActivity.cancelOrderPage.clearRecords();
				app.tradeBuySellActivity.cancelOrderPage.requestRecords(1);
				}else if(prevPageMode == 3){
					Logger.debugWithTag("Sell", "--->Modify");
					app.tradeBuySellActivity.modifyOrderMode = 3;
					app.tradeBuySellActivity.switchPage(app.tradeBuySellActivity.modifyOrderMode, app.tradeBuySellActivity.modifyOrderView);
					app.skipNextRefresh = false;
					app.tradeBuySellActivity.modifyOrderPage.clearRecords();
					app.tradeBuySellActivity.modifyOrderPage.requestRecords(1);
				}else if(fromKeepStock){
					Logger.debugWithTag("Sell", "--->Keep Stock");
					// Mode 11 selects the keep-stock query page.
					app.tradeQueryActivity.queryMode = 11;
					app.tradeQueryActivity.switchQueryPage(app.tradeQueryActivity.queryMode, app.tradeQueryActivity.keepStockView);
					app.skipNextRefresh = false;
				}
			}	
		};
	}
}
