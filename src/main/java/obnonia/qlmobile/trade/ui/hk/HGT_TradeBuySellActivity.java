/*
 * Runs a trade screen with four tab buttons, for buy, sell, modify and cancel, which drive one
 * ViewFlipper holding only the current tab's page. clickTab restyles the tabs, inflates a page the
 * first time its tab is used, reloads the modify and cancel lists on every tap, then calls
 * switchTab. switchTab animates to the new page and removes the old one. viewsByTab maps tab ids
 * to page views, and two extra buy and sell pages in order mode 3 are prepared under ids 5 and 6
 * without being shown. The activity stores itself as app.modifyPage so that order pages can call
 * switchTab.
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

public class HGT_TradeBuySellActivity extends Activity
{
	private Animation animInLeft = null;
	private Animation animInRight = null;
	private Animation animOutLeft = null;
	private Animation animOutRight = null;
	public View buyAltView = null;
	public HGT_TradeBuySell_BuyOrder buyAltOrder = null;
	public Button buyTab = null;
	public int buyTabId = 1;
	public View buyView = null;
	public HGT_TradeBuySell_BuyOrder buyOrder = null;
	private View currentTab = null;
	/**
	 * Tab id of the page now in the flipper; switchTab compares against it to skip a switch to the
	 * same tab and to pick the animation direction.
	 */
	public int currentTabId = 0;

	public Button cancelTab = null;
	public int cancelTabId = 4;
	public View cancelView = null;
	public HGT_TradeBuySell_CancelOrder cancelOrder = null;
	QLMobile app = null;
	Context context = null;
	private ViewFlipper flipper = null;
	LayoutInflater inflater = null;
	public Button modifyTab = null;
	/**
	 * Default 3; clickTab shows the viewsByTab entry under this id when the modify tab is tapped.
	 */
	public int modifyTabId = 3;
	public View modifyView = null;
	public HGT_TradeBuySell_ModifyOrder modifyOrder = null;

	/**
	 * Shared by all four tab buttons, so every tap goes through clickTab.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View paramView)
		{
			HGT_TradeBuySellActivity.this.clickTab(paramView);
		}
	};
	public View sellAltView = null;
	public HGT_TradeBuySell_SellOrder sellAltOrder = null;
	public Button sellTab = null;
	public View sellView = null;
	public HGT_TradeBuySell_SellOrder sellOrder = null;

	/**
	 * Keys used are 1 buy, 2 sell, 3 modify, 4 cancel, and 5 and 6 for the mode-3 buy and sell
	 * pages; keys 2, 3 and 4 are added only when their tab is first opened.
	 */
	public Map<Integer, View> viewsByTab = new HashMap<>();

	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Set to 1 to match the buy page added to the flipper below, so a first tap on buy does
		// not add it a second time.
		this.currentTabId = 1;
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.hgt_trade_buysell);
		this.app = ((QLMobile)getApplication());
		this.context = this;
		this.app.modifyPage = this;
		// Pages are inflated with the parent activity's context, which makes getParent() a
		// precondition of onCreate.
		this.inflater = LayoutInflater.from(getParent());
		this.animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		this.animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		this.animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		this.animOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		this.buyTab = ((Button) findViewById(R.id.button_1));
		this.buyTab.setOnClickListener(this.tabClickListener);
		// Buy starts as the selected tab and keeps its layout styling; the other three tabs get
		// the normal background and blue text.
		this.currentTab = this.buyTab;
		this.sellTab = ((Button) findViewById(R.id.button_2));
		this.sellTab.setOnClickListener(this.tabClickListener);
		this.sellTab.setBackgroundResource(R.drawable.trade_menu_n);
		this.sellTab.setTextColor(TradeColors.BLUE);
		this.modifyTab = ((Button) findViewById(R.id.button_3));
		this.modifyTab.setOnClickListener(this.tabClickListener);
		this.modifyTab.setBackgroundResource(R.drawable.trade_menu_n);
		this.modifyTab.setTextColor(TradeColors.BLUE);
		this.cancelTab = ((Button) findViewById(R.id.button_4));
		this.cancelTab.setOnClickListener(this.tabClickListener);
		this.cancelTab.setBackgroundResource(R.drawable.trade_menu_n);
		this.cancelTab.setTextColor(TradeColors.BLUE);
		this.flipper = ((ViewFlipper) findViewById(R.id.flipper));
		this.buyView = this.inflater.inflate(R.layout.hgt_trade_buysell_buyorder, null);
		this.flipper.addView(this.buyView);
		this.buyOrder = ((HGT_TradeBuySell_BuyOrder) this.buyView.findViewById(R.id.Buy_Order));
		this.viewsByTab.put(1, this.buyView);
		this.buyAltView = this.inflater.inflate(R.layout.hgt_trade_buysell_buyorder, null);
		this.buyAltOrder = ((HGT_TradeBuySell_BuyOrder) this.buyAltView.findViewById(R.id.Buy_Order));
		// orderMode is set to 3 before init; these pages are stored in viewsByTab but never added
		// to the flipper here.
		this.buyAltOrder.orderMode = 3;
		this.buyAltOrder.init();
		this.viewsByTab.put(5, this.buyAltView);
		this.sellAltView = this.inflater.inflate(R.layout.hgt_trade_buysell_sellorder, null);
		this.sellAltOrder = ((HGT_TradeBuySell_SellOrder) this.sellAltView.findViewById(R.id.Sell_Order));
		this.sellAltOrder.orderMode = 3;
		this.sellAltOrder.init();
		this.viewsByTab.put(6, this.sellAltView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Logger.debugWithTag("TradeBuySellActivity", "onPause");
		super.onPause();
		// For each order page that exists, focus leaves the amount, price and code inputs and the
		// keyboard is hidden with flag 2 (HIDE_NOT_ALWAYS); the null checks cover pages that have
		// not been created yet.
		InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
		if (this.buyOrder != null)
		{
			this.buyOrder.amountInput.clearFocus();
			this.buyOrder.priceInput.clearFocus();
			this.buyOrder.codeInput.clearFocus();
			localInputMethodManager.hideSoftInputFromWindow(this.buyOrder.getApplicationWindowToken(), 2);
		}
		if (this.sellOrder != null)
		{
			this.sellOrder.amountInput.clearFocus();
			this.sellOrder.priceInput.clearFocus();
			this.sellOrder.codeInput.clearFocus();
			localInputMethodManager.hideSoftInputFromWindow(this.sellOrder.getApplicationWindowToken(), 2);
		}
		if (this.buyAltOrder != null)
		{
			this.buyAltOrder.amountInput.clearFocus();
			this.buyAltOrder.priceInput.clearFocus();
			this.buyAltOrder.codeInput.clearFocus();
			localInputMethodManager.hideSoftInputFromWindow(this.buyAltOrder.getApplicationWindowToken(), 2);
		}
		if (this.sellAltOrder != null)
		{
			this.sellAltOrder.amountInput.clearFocus();
			this.sellAltOrder.priceInput.clearFocus();
			this.sellAltOrder.codeInput.clearFocus();
			localInputMethodManager.hideSoftInputFromWindow(this.sellAltOrder.getApplicationWindowToken(), 2);
		}
	}

	public void clickTab(View v)
	{
		if (v == null)
		{
			Logger.errorWithTag("HGT_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		// The previous tab is reset to normal styling before the tapped one is highlighted.
		if (this.currentTab != null)
		{
			this.currentTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button) this.currentTab).setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);
		this.currentTab = v;
		if (v == this.buyTab)
		{
			// buyView is created in onCreate; if it is null it is inflated again here, without a
			// viewsByTab entry.
			if (this.buyView == null)
			{
				this.buyView = this.inflater.inflate(R.layout.hgt_trade_buysell_buyorder, null);
				if (this.buyView == null)
					return;
				this.buyOrder = ((HGT_TradeBuySell_BuyOrder) this.buyView.findViewById(R.id.Buy_Order));
			}
			switchTab(1, this.buyView);
			return;
		}
		if (v == this.sellTab)
		{
			if (this.sellView == null)
			{
				this.sellView = this.inflater.inflate(R.layout.hgt_trade_buysell_sellorder, null);
				if (this.sellView == null)
					return;
				this.sellOrder = ((HGT_TradeBuySell_SellOrder) this.sellView.findViewById(R.id.Sell_Order));
				this.viewsByTab.put(2, this.sellView);
			}
			switchTab(2, this.sellView);
			return;
		}
		if (v == this.modifyTab)
		{
			if (this.modifyView == null)
			{
				this.modifyView = this.inflater.inflate(R.layout.hgt_trade_buysell_modifyorder, null);
				if (this.modifyView == null)
					return;
				this.modifyOrder = ((HGT_TradeBuySell_ModifyOrder) this.modifyView.findViewById(R.id.Modify_Order));
				this.viewsByTab.put(3, this.modifyView);
			}
			// The list is emptied, the requesting flag reset and the first page requested on every
			// tap, even when the modify tab is already showing.
			this.modifyOrder.items.clear();
			this.modifyOrder.detailList.clear();
			this.modifyOrder.extendList.clear();
			this.app.requesting = false;
			this.modifyOrder.loadFuncInfo();
			this.modifyOrder.requestList(1);
			// The page comes from viewsByTab under modifyTabId, not from modifyView directly.
			switchTab(this.modifyTabId, this.viewsByTab.get(this.modifyTabId));
			return;
		}
		if (v == this.cancelTab)
		{
			if (this.cancelView == null)
			{
				this.cancelView = this.inflater.inflate(R.layout.hgt_trade_buysell_cancelorder, null);
				if (this.cancelView == null)
					return;
				this.cancelOrder = ((HGT_TradeBuySell_CancelOrder) this.cancelView.findViewById(R.id.Cancel_Order));
				this.viewsByTab.put(4, this.cancelView);
			}
			this.cancelOrder.items.clear();
			this.cancelOrder.detailList.clear();
			this.cancelOrder.extendList.clear();
			this.app.requesting = false;
			this.cancelOrder.loadFuncInfo();
			this.cancelOrder.requestList(1);
			switchTab(this.cancelTabId, this.viewsByTab.get(this.cancelTabId));
		}
	}

	public void switchTab(int paramInt, View paramView)
	{
		// Nothing happens when the target id equals currentTabId.
		if (paramInt != this.currentTabId)
		{
			// The new page is appended, shown with showNext, and the old child at index 0 removed,
			// so the flipper ends up with one child. Going from tab 1 to tab 3 uses the left pair
			// of animations; going from tab 4 to tab 2 uses the right pair.
			this.flipper.addView(paramView);
			Animation localAnimation1 = this.animInLeft;
			Animation localAnimation2 = this.animOutLeft;
			Animation localAnimation3;
			if (paramInt > this.currentTabId)
			{
				localAnimation1 = this.animInLeft;
				localAnimation3 = this.animOutLeft;
			}
			else
			{
				localAnimation1 = this.animInRight;
				localAnimation3 = this.animOutRight;
			}
			this.currentTabId = paramInt;
			this.flipper.setInAnimation(localAnimation1);
			this.flipper.setOutAnimation(localAnimation3);
			this.flipper.showNext();
			this.flipper.removeViewAt(0);
		}
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		boolean i;
		// Key code 4 is KEYCODE_BACK; the key is consumed by returning true, and a non-cancelable
		// exit confirmation built on the parent activity is shown instead.
		if (paramInt == 4)
		{
			new AlertDialog.Builder(getParent()).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt)
				{
					// Confirming closes the trade connection when one exists, finishes the
					// activity and ends the process with System.exit(0); cancel only closes the
					// dialog.
					if (HGT_TradeBuySellActivity.this.app.tradeNet != null)
						HGT_TradeBuySellActivity.this.app.tradeNet.closeConnect();
					HGT_TradeBuySellActivity.this.finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt)
				{
				}
			}).show();
			i = true;
		}
		else
			i = super.onKeyDown(paramInt, paramKeyEvent);
		return i;
	}
}
