/*
 * Hosts buy, sell, modify and cancel tabs for US orders inside a parent activity, switching pages
 * in a ViewFlipper with slide animations. onCreate inflates the buy page plus a second buy form
 * and a second sell form marked with sourcePageType 3 for the modify flow; the sell, modify and
 * cancel pages are inflated on their first tab click. clickTab highlights the tapped tab, makes
 * sure its page exists, reloads the modify and cancel lists on every visit and calls showPage.
 * showPage adds the new view, animates to it and removes the old one. The activity registers
 * itself as app.usBuySellActivity so order views can switch its pages, as the buy form's back
 * action does.
 */
package obnonia.qlmobile.trade.ui.hk;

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

public class US_TradeBuySellActivity extends Activity {
	QLMobile app;
	Context context;

	public Button tabBuy;
	public Button tabSell;
	public Button tabModify;
	public Button tabCancel;
	public View buyOrderView;
	public View sellOrderView;
	public View modifyOrderView;
	public View cancelOrderView;
	/**
	 * Second copy of the buy order layout, used as page 5 in the modify flow; it is not added to
	 * the flipper in onCreate.
	 */
	public View buyOrderModifyView;

	public View sellOrderModifyView;

	public US_TradeBuySell_BuyOrder buyOrder;
	public US_TradeBuySell_SellOrder sellOrder;
	public US_TradeBuySell_ModifyOrder modifyOrder;
	public US_TradeBuySell_CancelOrder cancelOrder;
	public US_TradeBuySell_BuyOrder buyOrderModify;
	public US_TradeBuySell_SellOrder sellOrderModify;

	/**
	 * Page numbers to views: 1 buy, 2 sell, 3 modify list, 4 cancel list, 5 buy modify form, 6
	 * sell modify form; pages 2 to 4 appear only after their tab is first clicked.
	 */
	public Map<Integer, View> tabViews = new HashMap<Integer, View>();
	/**
	 * Page showPage last switched to; onCreate sets it to 1 because the buy view is already the
	 * flipper's only child.
	 */
	public int currentPage = 0;
	/**
	 * modifyPage and cancelPage choose which tabViews entry those tabs show; the buy form's back
	 * action sets modifyPage back to 3.
	 */
	public int modifyPage = 3;
	public int cancelPage = 4;
	public int buyPage = 1;

	/**
	 * Holds the highlighted tab and is cast to Button when reset, so only the Button tabs are ever
	 * stored here.
	 */
	private View selectedTab;
	private ViewFlipper flipper;
	private Animation inLeftAnim;
	private Animation outLeftAnim;
	private Animation inRightAnim;
	private Animation outRightAnim;

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		currentPage = 1;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.us_trade_buysell);
		app = (QLMobile) getApplication();
		context = this;
		// Registered on the application so order views can reach this activity's pages and
		// showPage.
		app.usBuySellActivity = this;
		// Inflates with the parent activity's context, so this activity must run embedded in a
		// parent; getParent() is null otherwise.
		inflater = LayoutInflater.from(getParent());

		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		tabBuy = (Button) findViewById(R.id.button_1);
		tabBuy.setOnClickListener(tabClickListener);
		// Buy starts highlighted; the other three tabs get the normal background and blue text.
		selectedTab = tabBuy;

		tabSell = (Button) findViewById(R.id.button_2);
		tabSell.setOnClickListener(tabClickListener);
		tabSell.setBackgroundResource(R.drawable.trade_menu_n);
		tabSell.setTextColor(TradeColors.BLUE);

		tabModify = (Button) findViewById(R.id.button_3);
		tabModify.setOnClickListener(tabClickListener);
		tabModify.setBackgroundResource(R.drawable.trade_menu_n);
		tabModify.setTextColor(TradeColors.BLUE);

		tabCancel = (Button) findViewById(R.id.button_4);
		tabCancel.setOnClickListener(tabClickListener);
		tabCancel.setBackgroundResource(R.drawable.trade_menu_n);
		tabCancel.setTextColor(TradeColors.BLUE);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		buyOrderView = inflater.inflate(R.layout.us_trade_buysell_buyorder, null);
		// Only the buy page is placed in the flipper at creation; every other page enters through
		// showPage.
		flipper.addView(buyOrderView);
		buyOrder = (US_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);
		tabViews.put(1, buyOrderView);

		buyOrderModifyView = inflater.inflate(R.layout.us_trade_buysell_buyorder, null);
		buyOrderModify = (US_TradeBuySell_BuyOrder) buyOrderModifyView.findViewById(R.id.Buy_Order);
		// sourcePageType is set to 3 before initBackButton so these copies act as forms within the
		// modify flow.
		buyOrderModify.sourcePageType = 3;
		buyOrderModify.initBackButton();
		tabViews.put(5, buyOrderModifyView);

		sellOrderModifyView = inflater.inflate(R.layout.us_trade_buysell_sellorder, null);
		sellOrderModify = (US_TradeBuySell_SellOrder) sellOrderModifyView.findViewById(R.id.Sell_Order);
		sellOrderModify.sourcePageType = 3;
		sellOrderModify.initBackButton();
		tabViews.put(6, sellOrderModifyView);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debugWithTag("TradeBuySellActivity", "onPause");
		super.onPause();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Each form that exists loses focus and has the soft keyboard hidden; the sell form stays
		// null until its tab is first opened.
		if (buyOrder != null) {
			buyOrder.codeEdit.clearFocus();
			buyOrder.amountEdit.clearFocus();
			buyOrder.priceEdit.clearFocus();
			m.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellOrder != null) {
			sellOrder.codeEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			m.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (buyOrderModify != null) {
			buyOrderModify.codeEdit.clearFocus();
			buyOrderModify.amountEdit.clearFocus();
			buyOrderModify.priceEdit.clearFocus();
			m.hideSoftInputFromWindow(buyOrderModify.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellOrderModify != null) {
			sellOrderModify.codeEdit.clearFocus();
			sellOrderModify.amountEdit.clearFocus();
			sellOrderModify.priceEdit.clearFocus();
			m.hideSoftInputFromWindow(sellOrderModify.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void clickTab(View v) {
		if (v == null) {
			Logger.errorWithTag("US_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}

		// The previously selected tab goes back to the normal background and blue text before the
		// tapped one is highlighted in yellow.
		if (selectedTab != null) {
			selectedTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button) selectedTab).setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);
		selectedTab = v;

		// Each branch inflates its page once and keeps the view and its order widget in fields; a
		// null inflate result returns without switching pages.
		if (v == tabBuy) {
			if (buyOrderView == null) {
				buyOrderView = inflater.inflate(R.layout.us_trade_buysell_buyorder, null);
				if (buyOrderView == null) {
					return;
				}
				buyOrder = (US_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);
			}
			showPage(1, buyOrderView);
		} else if (v == tabSell) {
			if (sellOrderView == null) {
				sellOrderView = inflater.inflate(R.layout.us_trade_buysell_sellorder, null);
				if (sellOrderView == null) {
					return;
				}
				sellOrder = (US_TradeBuySell_SellOrder) sellOrderView.findViewById(R.id.Sell_Order);
				tabViews.put(2, sellOrderView);
			}
			showPage(2, sellOrderView);
		} else if (v == tabModify) {
			if (modifyOrderView == null) {
				modifyOrderView = inflater.inflate(R.layout.us_trade_buysell_modifyorder, null);
				if (modifyOrderView == null) {
					return;
				}
				modifyOrder = (US_TradeBuySell_ModifyOrder) modifyOrderView.findViewById(R.id.Modify_Order);
				tabViews.put(3, modifyOrderView);
			}// 这里不论是否新建没放都要刷新
			// The list collections are emptied and skipNextRequest cleared so requestList(1)
			// reloads from the first page with no leftover skip applied.
			modifyOrder.listItems.clear();
			modifyOrder.detailMaps.clear();
			modifyOrder.extendMaps.clear();
			app.skipNextRequest = false;
			modifyOrder.loadConfig();
			modifyOrder.requestList(1);

			// Shows tabViews.get(modifyPage) rather than modifyOrderView directly; with modifyPage
			// 3 that is the list view stored just above.
			showPage(modifyPage, tabViews.get(modifyPage));
		} else if (v == tabCancel) {
			if (cancelOrderView == null) {
				cancelOrderView = inflater.inflate(R.layout.us_trade_buysell_cancelorder, null);
				if (cancelOrderView == null) {
					return;
				}
				cancelOrder = (US_TradeBuySell_CancelOrder) cancelOrderView.findViewById(R.id.Cancel_Order);
				tabViews.put(4, cancelOrderView);
			}// 这里不论是否新建没放都要刷新
			cancelOrder.listItems.clear();
			cancelOrder.detailMaps.clear();
			cancelOrder.extendMaps.clear();
			app.skipNextRequest = false;
			cancelOrder.loadConfig();
			cancelOrder.requestList(1);

			showPage(cancelPage, tabViews.get(cancelPage));
		}
	}

	public void showPage(int page, View view) {
		// Selecting the page already shown does nothing, which also avoids adding a view that is
		// already in the flipper, something Android rejects.
		if (page == currentPage) {
			return;
		}

		// The new view goes after the current one, so showNext moves to it and removeViewAt(0)
		// drops the old page, leaving one child once the switch is done.
		flipper.addView(view);

		Animation inAnim = inLeftAnim;
		Animation outAnim = outLeftAnim;
		// Moving to a higher page number uses the left animation pair and a lower one uses the
		// right pair, e.g. page 1 to 3 uses inLeft/outLeft, while 4 to 2 uses inRight/outRight.
		if (page > currentPage) {
			inAnim = inLeftAnim;
			outAnim = outLeftAnim;
		} else {
			inAnim = inRightAnim;
			outAnim = outRightAnim;
		}
		currentPage = page;
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens a non-cancelable exit prompt in the parent; confirming closes the trade
			// connection if there is one, finishes and ends the process with System.exit(0), while
			// cancel just dismisses it.
			new AlertDialog.Builder(getParent()).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (app.tradeNet != null) {
						app.tradeNet.closeConnect();
					}
					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			result = true;
		} else {
			// Other keys report whatever the default handling returns.
			boolean super_result = super.onKeyDown(keyCode, event);
			if (super_result) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Set in onCreate from the parent activity and reused by clickTab to inflate pages the first
	 * time they are opened.
	 */
	LayoutInflater inflater;
}
