/*
 * Order-entry screen with four tabs (buy, sell, modify, cancel), where each tab's page slides into
 * a ViewFlipper. Pages are numbered 1 to 4 in that order, and the flipper holds one page at a
 * time. The buy page and two pageType-3 variants of the buy and sell pages are built in onCreate;
 * the other pages are inflated the first time their tab is clicked. Opening the modify or cancel
 * tab clears that page's lists and requests data again every time. The activity registers itself
 * on the application object, so pages can call showPage and reach the other pages from there. On
 * the back key it asks for confirmation, then closes the trade connection and exits the process.
 */
package obnonia.qlmobile.trade.ui.bg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

public class BG_TradeBuySellActivity extends Activity {

	QLMobile app;
	Context activity;

	LayoutInflater inflater;

	public Button buyTab;
	public Button sellTab;
	public Button modifyTab;
	public Button cancelTab;

	public View buyOrderView;
	public View sellOrderView;
	public View modifyOrderView;
	public View cancelOrderView;

	public View buyOrderViewAlt;
	public View sellOrderViewAlt;

	public BG_TradeBuySell_BuyOrder buyOrderPage;
	public BG_TradeBuySell_SellOrder sellOrderPage;
	public BG_TradeBuySell_ModifyOrder modifyOrderPage;
	public BG_TradeBuySell_CancelOrder cancelOrderPage;

	public BG_TradeBuySell_BuyOrder buyOrderPageAlt;
	public BG_TradeBuySell_SellOrder sellOrderPageAlt;

	private ViewFlipper flipper;
	private Animation slideInLeft, slideOutLeft, slideOutRight, slideInRight;
	private View currentTab;

	/**
	 * Maps page numbers to their views: 1 to 4 for the tabs, plus keys 5 and 6 for the pageType-3
	 * buy and sell variants.
	 */
	public Map<Integer, View> views = new HashMap<Integer, View>();

	/**
	 * currentPage tells showPage which page is on screen. modifyPage and cancelPage are public so
	 * that pages can change which view clickTab shows.
	 */
	public int currentPage = 0;
	public int modifyPage = 3;
	public int cancelPage = 4;
	public int buyPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set to 1 because the buy page is the first view added to the flipper below.
		currentPage = 1;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bg_trade_buysell);
		app = (QLMobile) getApplication();
		activity = this;
		// This global reference is how pages such as BG_TradeBuySell_BuyOrder call showPage and
		// reach modifyOrderPage.
		app.bgTradeBuySellActivity = this;
		// Views are inflated with the parent activity's context, so this activity must run inside
		// a parent activity.
		this.inflater = LayoutInflater.from(getParent());
		this.slideInLeft = AnimationUtils.loadAnimation(this,
				R.anim.anim_in_left);
		this.slideOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_left);

		this.slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_in_right);
		this.slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);

		
		
		buyTab = (Button) findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		// The buy tab starts as the current tab, and only the other three tabs get the normal
		// style and blue text here.
		currentTab = buyTab;
		sellTab = (Button) findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		sellTab.setBackgroundResource(R.drawable.trade_menu_n);
		sellTab.setTextColor(TradeColors.BLUE);
		modifyTab = (Button) findViewById(R.id.button_3);
		modifyTab.setOnClickListener(tabClickListener);
		modifyTab.setBackgroundResource(R.drawable.trade_menu_n);
		modifyTab.setTextColor(TradeColors.BLUE);
		cancelTab = (Button) findViewById(R.id.button_4);
		cancelTab.setOnClickListener(tabClickListener);
		cancelTab.setBackgroundResource(R.drawable.trade_menu_n);
		cancelTab.setTextColor(TradeColors.BLUE);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		buyOrderView = (View) inflater.inflate(
				R.layout.bg_trade_buysell_buyorder, null);
		// Only the buy page goes into the flipper now; every other page is added later by
		// showPage.
		flipper.addView(buyOrderView);
		buyOrderPage = (BG_TradeBuySell_BuyOrder) buyOrderView
				.findViewById(R.id.Buy_Order);
		views.put(buyPage, buyOrderView);

		View vw = (View) inflater.inflate(
				R.layout.bg_trade_buysell_buyorder, null);
		buyOrderViewAlt = vw;
		buyOrderPageAlt = (BG_TradeBuySell_BuyOrder) vw
				.findViewById(R.id.Buy_Order);
		// The variants are set to pageType 3 and stored under keys 5 and 6, but they are not added
		// to the flipper here.
		buyOrderPageAlt.pageType = 3;
		buyOrderPageAlt.applyPageType();
		views.put(5, buyOrderViewAlt);

		View vw2 = (View) inflater.inflate(
				R.layout.bg_trade_buysell_sellorder, null);
		sellOrderViewAlt = vw2;
		sellOrderPageAlt = (BG_TradeBuySell_SellOrder) sellOrderViewAlt
				.findViewById(R.id.Sell_Order);
		sellOrderPageAlt.pageType = 3;
		sellOrderPageAlt.applyPageType();
		views.put(6, sellOrderViewAlt);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debugWithTag("TradeBuySellActivity", "onPause");
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Each page is checked for null because the sell page exists only after its tab has been
		// clicked.
		if (buyOrderPage != null) {
			buyOrderPage.stockCodeEdit.clearFocus();
			buyOrderPage.priceEdit.clearFocus();
			buyOrderPage.amountEdit.clearFocus();
			imm.hideSoftInputFromWindow(buyOrderPage.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

		if (sellOrderPage != null) {
			sellOrderPage.stockCodeEdit.clearFocus();
			sellOrderPage.priceEdit.clearFocus();
			sellOrderPage.amountEdit.clearFocus();
			imm.hideSoftInputFromWindow(
					sellOrderPage.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (buyOrderPageAlt != null) {
			buyOrderPageAlt.stockCodeEdit.clearFocus();
			buyOrderPageAlt.priceEdit.clearFocus();
			buyOrderPageAlt.amountEdit.clearFocus();
			imm.hideSoftInputFromWindow(
					buyOrderPageAlt.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (sellOrderPageAlt != null) {
			sellOrderPageAlt.stockCodeEdit.clearFocus();
			sellOrderPageAlt.priceEdit.clearFocus();
			sellOrderPageAlt.amountEdit.clearFocus();
			imm.hideSoftInputFromWindow(
					sellOrderPageAlt.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickTab(v);
		}

	};

	public void clickTab(View v) {
		if (v == null) {
			Logger.errorWithTag("BG_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}

		// The previous tab goes back to the normal style before the clicked tab is highlighted in
		// yellow.
		if (currentTab != null) {
			currentTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button) currentTab).setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);
		currentTab = v;
		if (v == buyTab) {
			if (buyOrderView == null) {
				buyOrderView = (View) inflater.inflate(
						R.layout.bg_trade_buysell_buyorder, null);
				if (buyOrderView == null)
					return;

				buyOrderPage = (BG_TradeBuySell_BuyOrder) buyOrderView
						.findViewById(R.id.Buy_Order);
			}
			showPage(buyPage, buyOrderView);

		} else if (v == sellTab) {
			if (sellOrderView == null) {
				sellOrderView = (View) inflater.inflate(
						R.layout.bg_trade_buysell_sellorder, null);
				if (sellOrderView == null)
					return;
				sellOrderPage = (BG_TradeBuySell_SellOrder) sellOrderView
						.findViewById(R.id.Sell_Order);
				views.put(2, sellOrderView);
			}
			showPage(2, sellOrderView);

		} else if (v == modifyTab) {
			if (modifyOrderView == null) {
				modifyOrderView = (View) inflater.inflate(
						R.layout.bg_trade_buysell_modifyorder, null);
				if (modifyOrderView == null)
					return;
				modifyOrderPage = (BG_TradeBuySell_ModifyOrder) modifyOrderView
						.findViewById(R.id.Modify_Order);
				views.put(3, modifyOrderView);
			}

			// 每次都刷新页面
			// 清空list数据和itemViews
			modifyOrderPage.itemViews.clear();
			modifyOrderPage.detailList.clear();
			modifyOrderPage.extendList.clear();

			// app.requesting is set to false before loadFuncInfo and requestData(1) run.
			app.requesting = false;
			modifyOrderPage.loadFuncInfo();
			modifyOrderPage.requestData(1);

			// The view comes from views by modifyPage, not from modifyOrderView directly, so a
			// change to modifyPage changes which view is shown.
			showPage(modifyPage, views.get(modifyPage));
		} else if (v == cancelTab) {
			if (cancelOrderView == null) {
				cancelOrderView = (View) inflater.inflate(
						R.layout.bg_trade_buysell_cancelorder, null);
				if (cancelOrderView == null)
					return;
				cancelOrderPage = (BG_TradeBuySell_CancelOrder) cancelOrderView
						.findViewById(R.id.Cancel_Order);
				views.put(4, cancelOrderView);
			}

			// 清空list数据和itemViews
			cancelOrderPage.itemViews.clear();
			cancelOrderPage.detailList.clear();
			cancelOrderPage.extendList.clear();
			app.requesting = false;

			// 全部刷新一遍数据
			cancelOrderPage.loadFuncInfo();
			cancelOrderPage.requestData(1);
			showPage(cancelPage, views.get(cancelPage));
		}
	}

	public void showPage(int page, View view) {
		// When the page is already showing, nothing is added. Clicking the modify or cancel tab
		// again still reloads its data but plays no animation.
		if (page != currentPage) { // 切换页面
			flipper.addView(view);
			Animation slideIn = slideInLeft, slideOut = slideOutLeft;
			// The direction comes from the page numbers. Going from buy (1) to cancel (4) uses the
			// left-hand pair; going from modify (3) back to buy (1) uses the other pair.
			if (page > currentPage) {
				slideIn = slideInLeft;
				slideOut = slideOutLeft;
			} else {
				slideIn = slideOutRight;
				slideOut = slideInRight;
			}
			currentPage = page;
			flipper.setInAnimation(slideIn);
			flipper.setOutAnimation(slideOut);
			// showNext moves to the view just added at index 1, and removeViewAt(0) drops the old
			// page, so the flipper again holds a single child.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this.getParent())
					.setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The trade connection is closed before finish, and
									// System.exit(0) then ends the whole process, not only this
									// activity.
									if (app.tradeNet != null)
										app.tradeNet.closeConnect();
									BG_TradeBuySellActivity.this.finish();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			// Returning true consumes the back key, so the activity is not closed until the user
			// confirms.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
