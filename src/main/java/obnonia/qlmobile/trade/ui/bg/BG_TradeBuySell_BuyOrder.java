/*
 * The buy-side order page. It is wired in onFinishInflate and keeps the base page's listeners,
 * except two: the search listener becomes a no-op, and the modify listener acts only on pageType-3
 * pages. On such a page, the modify listener switches the shared trade activity to page 3 and
 * reloads that page's data.
 */
package obnonia.qlmobile.trade.ui.bg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

/**
 * 统一下单的买入类
 * 
 */
public class BG_TradeBuySell_BuyOrder extends BG_TradeBuySell_SendOrder_Base {

	public BG_TradeBuySell_BuyOrder(Context context) {
		super(context);
	}

	public BG_TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 布局填充完成后初始化监听
	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("BG_TradeBuySell_BuyOrder", "onFinishInflate");
		// initListeners runs before super.onFinishInflate, so the listeners are set by the time
		// the base class's onFinishInflate runs.
		initListeners();
		super.onFinishInflate();

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		searchClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		};

		// 改单模式下切换到改单页面并刷新数据
		modifyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pageType is checked when the click happens, so it covers the variants that the
				// activity sets to 3 after inflation.
				if (pageType == 3) {
					Logger.debugWithTag("BG_TradeBuySell_BuyOrder", "--->Modify");
					app.bgTradeBuySellActivity.modifyPage = 3;
					app.bgTradeBuySellActivity.showPage(3, app.bgTradeBuySellActivity.modifyOrderView);

					app.requesting = false;
					app.bgTradeBuySellActivity.modifyOrderPage.loadFuncInfo();
					app.bgTradeBuySellActivity.modifyOrderPage.requestData(1);
				}
			}
		};
	}
}
