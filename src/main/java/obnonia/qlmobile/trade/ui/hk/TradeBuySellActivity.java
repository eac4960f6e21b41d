/*
 * Hosts a four-tab order screen (buy, sell, modify, cancel) in which each tab shows one page
 * inside a ViewFlipper. onCreate builds the buy page and four more order pages in modify and
 * cancel mode, and stores each one in pageViews under a numeric page id. It also registers itself
 * on the application object so that those pages can call back into it. clickTab restyles the tabs
 * and inflates a page on its first use; for modify and cancel it also reloads the order list
 * before it hands the page to showPage. showPage swaps the page into the flipper with a slide
 * whose direction depends on the ids. onPause drops input focus and hides the keyboard, and the
 * back key asks for confirmation before it closes the connection and exits the process.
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

public class TradeBuySellActivity extends Activity {

	QLMobile app;
	Context context;
	LayoutInflater inflater;

	// 动画
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;

	// Tab/页
	public Button buyTab;
	public Button sellTab;
	public Button modifyTab;
	public Button cancelTab;

	private View currentTab;

	private ViewFlipper pageFlipper;

	public View buyPage;
	public View sellPage;
	public View modifyPage;
	public View cancelPage;
	public View buyModifyPage;
	public View sellModifyPage;
	public View buyCancelPage;
	public View sellCancelPage;

	public TradeBuySell_BuyOrder buyOrderView;
	public TradeBuySell_SellOrder sellOrderView;
	public TradeBuySell_ModifyOrder modifyOrderView;
	public TradeBuySell_CancelOrder cancelOrderView;
	public TradeBuySell_BuyOrder buyModifyOrderView;
	public TradeBuySell_SellOrder sellModifyOrderView;
	public TradeBuySell_BuyOrder buyCancelOrderView;
	public TradeBuySell_SellOrder sellCancelOrderView;

	/**
	 * Maps page ids to views: 1 is buy, 3 the modify list, 4 the cancel list, 5 and 6 the buy and
	 * sell pages in modify mode, and 7 and 8 the buy and sell pages in cancel mode. Ids 2 to 4 are
	 * added only when their tab is first clicked.
	 */
	public Map<Integer, View> pageViews = new HashMap<Integer, View>();
	/**
	 * Holds the id of the page now in the flipper. showPage compares against it to skip a repeat
	 * and to choose the slide direction. onCreate sets it to 1 because the buy page is the
	 * flipper's first child.
	 */
	public int currentPage = 0;
	/**
	 * These are the keys used to look up the page that the modify and cancel tabs show. The buy
	 * order view's back button writes 3 and 4 back into them.
	 */
	public int modifyPageId = 3;
	public int cancelPageId = 4;
	public int buyPageId = 1;
	public int initialPageId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 1;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.trade_buysell);
		app = (QLMobile) getApplication();
		context = this;
		// Publishes this instance on the application object. The order views reach the activity
		// through it, for example to call showPage from their back buttons.
		app.tradeBuySellActivity = this;
		// getParent() supplies the context for the inflater and the owner of the exit dialog, so
		// the activity is expected to run embedded in a parent activity.
		inflater = LayoutInflater.from(this.getParent());

		// 装载动画资源
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils
				.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);

		// 查找Tab
		buyTab = (Button) this.findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		// The buy tab keeps the look defined in its layout as the initial selection, while the
		// other three tabs are set to the unselected style below.
		this.currentTab = buyTab;

		sellTab = (Button) this.findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		sellTab.setBackgroundResource(R.drawable.trade_menu_n);
		sellTab.setTextColor(TradeColors.BLUE);

		modifyTab = (Button) this.findViewById(R.id.button_3);
		modifyTab.setOnClickListener(tabClickListener);
		modifyTab.setBackgroundResource(R.drawable.trade_menu_n);
		modifyTab.setTextColor(TradeColors.BLUE);

		cancelTab = (Button) this.findViewById(R.id.button_4);
		cancelTab.setOnClickListener(tabClickListener);
		cancelTab.setBackgroundResource(R.drawable.trade_menu_n);
		cancelTab.setTextColor(TradeColors.BLUE);

		// 初始化所有Page
		this.pageFlipper = (ViewFlipper) this.findViewById(R.id.flipper);

		// 创建Buy Page
		this.buyPage = this.inflater.inflate(R.layout.trade_buysell_buyorder,
				null);
		// Only the buy page is added to the flipper here; every other page enters it later through
		// showPage.
		this.pageFlipper.addView(this.buyPage);
		this.buyOrderView = (TradeBuySell_BuyOrder) this.buyPage
				.findViewById(R.id.Buy_Order);
		this.pageViews.put(Integer.valueOf(1), this.buyPage);

		// 创建Buy Modify Page
		this.buyModifyPage = this.inflater.inflate(
				R.layout.trade_buysell_buyorder, null);
		this.buyModifyOrderView = (TradeBuySell_BuyOrder) this.buyModifyPage
				.findViewById(R.id.Buy_Order);
		// pageMode 3 marks these copies as modify-mode pages with a back button. They are
		// registered under 5 and 6 but are not shown until something passes them to showPage.
		this.buyModifyOrderView.pageMode = 3;
		this.buyModifyOrderView.showBackButton();
		this.pageViews.put(Integer.valueOf(5), this.buyModifyPage);

		// 创建Sell Modify Page
		this.sellModifyPage = this.inflater.inflate(
				R.layout.trade_buysell_sellorder, null);
		this.sellModifyOrderView = (TradeBuySell_SellOrder) this.sellModifyPage
				.findViewById(R.id.Sell_Order);
		this.sellModifyOrderView.pageMode = 3;
		this.sellModifyOrderView.showBackButton();
		this.pageViews.put(Integer.valueOf(6), this.sellModifyPage);

		// 创建Buy Cancel Page
		this.buyCancelPage = this.inflater.inflate(
				R.layout.trade_buysell_buyorder, null);
		this.buyCancelOrderView = (TradeBuySell_BuyOrder) this.buyCancelPage
				.findViewById(R.id.Buy_Order);
		// pageMode 4 marks the cancel-mode copies, which are registered under 7 and 8.
		this.buyCancelOrderView.pageMode = 4;
		this.buyCancelOrderView.showBackButton();
		this.pageViews.put(Integer.valueOf(7), this.buyCancelPage);

		// 创建Sell Cancel Page
		this.sellCancelPage = this.inflater.inflate(
				R.layout.trade_buysell_sellorder, null);
		this.sellCancelOrderView = (TradeBuySell_SellOrder) this.sellCancelPage
				.findViewById(R.id.Sell_Order);
		this.sellCancelOrderView.pageMode = 4;
		this.sellCancelOrderView.showBackButton();
		this.pageViews.put(Integer.valueOf(8), this.sellCancelPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debugWithTag("TradeBuySellActivity", "onPause");
		super.onPause();
		// Each order view's three edits lose focus, and the keyboard is hidden against that view's
		// window. HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (buyOrderView != null) {
			buyOrderView.codeEdit.clearFocus();
			buyOrderView.amountEdit.clearFocus();
			buyOrderView.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(buyOrderView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellOrderView != null) {
			sellOrderView.codeEdit.clearFocus();
			sellOrderView.amountEdit.clearFocus();
			sellOrderView.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(sellOrderView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (buyModifyOrderView != null) {
			buyModifyOrderView.codeEdit.clearFocus();
			buyModifyOrderView.amountEdit.clearFocus();
			buyModifyOrderView.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(
					buyModifyOrderView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellModifyOrderView != null) {
			sellModifyOrderView.codeEdit.clearFocus();
			sellModifyOrderView.amountEdit.clearFocus();
			sellModifyOrderView.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(
					sellModifyOrderView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};

	/**
	 * Resets the previous tab to the unselected style, highlights v, then chooses and shows its
	 * page. A null v is logged and ignored. v must be a Button, because it is cast to set the text
	 * colour.
	 */
	public void clickTab(View v) {
		if (v == null) {
			Logger.errorWithTag("TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		if (currentTab != null) {
			Button btn = (Button) currentTab;
			btn.setBackgroundResource(R.drawable.trade_menu_n);
			btn.setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);
		currentTab = v;

		View pv = null;
		// A page is inflated only while its field is still null, so each tab keeps one instance
		// and later clicks reuse it.
		if (v == buyTab) {
			if (buyPage == null) {
				buyPage = this.inflater.inflate(
						R.layout.trade_buysell_buyorder, null);
				if (buyPage == null)
					return;

				this.buyOrderView = (TradeBuySell_BuyOrder) buyPage
						.findViewById(R.id.Buy_Order);

			}
			pv = buyPage;
			showPage(1, pv);
		} else if (v == sellTab) {
			if (sellPage == null) {
				sellPage = this.inflater.inflate(
						R.layout.trade_buysell_sellorder, null);
				if (sellPage == null)
					return;

				this.sellOrderView = (TradeBuySell_SellOrder) sellPage
						.findViewById(R.id.Sell_Order);

				this.pageViews.put(Integer.valueOf(2), sellPage);
			}
			pv = sellPage;
			showPage(2, pv);
		} else if (v == modifyTab) {
			if (modifyPage == null) {
				modifyPage = this.inflater.inflate(
						R.layout.trade_buysell_modifyorder, null);
				if (modifyPage == null)
					return;

				this.modifyOrderView = (TradeBuySell_ModifyOrder) modifyPage
						.findViewById(R.id.Modify_Order);

				this.pageViews.put(Integer.valueOf(3), modifyPage);
			}

			// Every click on this tab clears the cached rows and sends a fresh request. This
			// happens even when the modify page is already showing and showPage returns early.
			this.modifyOrderView.listItems.clear();
			this.modifyOrderView.detailRows.clear();
			this.modifyOrderView.extendRows.clear();
			app.requesting = false;
			this.modifyOrderView.loadTableConfig();
			this.modifyOrderView.sendRequest(1);

			// The page comes from pageViews through modifyPageId rather than from the modifyPage
			// field, so the view shown follows whatever id that field holds.
			pv = (View) this.pageViews.get(Integer.valueOf(this.modifyPageId));
			showPage(this.modifyPageId, pv);
		} else if (v == cancelTab) {
			if (cancelPage == null) {
				cancelPage = this.inflater.inflate(
						R.layout.trade_buysell_cancelorder, null);
				if (cancelPage == null)
					return;

				this.cancelOrderView = (TradeBuySell_CancelOrder) cancelPage
						.findViewById(R.id.Cancel_Order);

				this.pageViews.put(Integer.valueOf(4), cancelPage);
			}

			// Works like the modify branch: every click empties the cancel list and re-requests it
			// before the page is shown.
			this.cancelOrderView.listItems.clear();
			this.cancelOrderView.detailRows.clear();
			this.cancelOrderView.extendRows.clear();
			app.requesting = false;
			this.cancelOrderView.loadTableConfig();
			this.cancelOrderView.sendRequest(1);

			pv = (View) this.pageViews.get(Integer.valueOf(this.cancelPageId));
			showPage(this.cancelPageId, pv);
		}
	}

	public void clearPageFocus() {
		if (this.buyOrderView != null) {
			this.buyOrderView.codeEdit.clearFocus();
			this.buyOrderView.amountEdit.clearFocus();
			this.buyOrderView.priceEdit.clearFocus();
			this.buyOrderView.resetInputs();
		}
		if (this.sellOrderView != null) {
			this.sellOrderView.codeEdit.clearFocus();
			this.sellOrderView.amountEdit.clearFocus();
			this.sellOrderView.priceEdit.clearFocus();
			this.sellOrderView.resetInputs();
		}
	}

	/**
	 * Makes pageView the flipper's only child: it is appended and shown with showNext, and then
	 * the old child at index 0 is removed. Example: going from buy (1) to sell (2), the children
	 * become [buy, sell], sell is shown with the slideInLeft/slideOutLeft pair, and buy is
	 * removed, leaving [sell]. A lower id uses the right-hand pair instead.
	 */
	public void showPage(int pageID, View pageView) {
		// Asking for the current page again does nothing, so the flipper never holds the same page
		// twice.
		if (pageID == this.currentPage) {
			return;
		}
		Animation inAnim = slideInLeft;
		Animation outAnim = slideOutLeft;

		pageFlipper.addView(pageView);

		if (pageID > this.currentPage) {
			inAnim = slideInLeft;
			outAnim = slideOutLeft;
		} else {
			inAnim = slideInRight;
			outAnim = slideOutRight;
		}
		this.currentPage = pageID;
		this.pageFlipper.setInAnimation(inAnim);
		this.pageFlipper.setOutAnimation(outAnim);
		this.pageFlipper.showNext();
		// Removing index 0 after showNext keeps exactly one page attached. A page taken out here
		// has no parent, so a later call can add it again.
		this.pageFlipper.removeViewAt(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and a dialog that cannot be cancelled asks whether to
		// exit. Confirming closes the trade connection if one exists, finishes the activity and
		// ends the whole process with System.exit(0). The negative button only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this.getParent())
					.setTitle(R.string.prompt_exit)
					// 弹窗口标题
					.setIcon(android.R.drawable.ic_menu_help)
					// 窗口图标
					.setCancelable(false)
					// 禁止键盘取消
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (app.tradeClient != null)
										app.tradeClient.closeConnect();
									finish();
									System.exit(0);

								}
							})
					// 窗口按钮
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
