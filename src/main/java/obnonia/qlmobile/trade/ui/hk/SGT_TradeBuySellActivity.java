/*
 * Hosts the trade screen: four tab buttons (buy, sell, modify, cancel) switch order panes inside a
 * ViewFlipper that keeps one visible child. onCreate shows the buy pane and builds two more panes
 * in orderMode 3 under keys 5 and 6 of viewsByTab. It also registers the activity on the
 * application object so panes can call back into it. Tab clicks go through clickTab, which
 * inflates a pane on first use, refreshes the modify and cancel lists, and calls showPage to slide
 * the new pane in. Pausing drops input focus and hides the keyboard, and Back asks before ending
 * the process.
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

public class SGT_TradeBuySellActivity extends Activity
{
	QLMobile app;
	Context activity;
	LayoutInflater inflater;
	/**
	 * Pane roots keyed by page number: 1 buy, 2 sell, 3 modify and 4 cancel, filled as each tab is
	 * first opened, plus 5 and 6 for the orderMode 3 buy and sell panes built in onCreate.
	 */
	public Map<Integer, View> viewsByTab = new HashMap<Integer, View>();
	/** Animation */
	private Animation inLeftAnim, outLeftAnim, inRightAnim, outRightAnim;
	/** For switching Views */
	private ViewFlipper flipper;
	public View buyOrderView,
				sellOrderView,
				modifyOrderView,
				cancelOrderView,
				buyOrderPaneView,
				sellOrderPaneView;
	public SGT_TradeBuySell_BuyOrder buyOrderPane;
	public SGT_TradeBuySell_SellOrder sellOrderPane;
	public SGT_TradeBuySell_ModifyOrder modifyOrderPane;
	public SGT_TradeBuySell_CancelOrder cancelOrderPane;

	public SGT_TradeBuySell_BuyOrder buyOrderPaneAlt;
	public SGT_TradeBuySell_SellOrder sellOrderPaneAlt;
	
	public Button buyTab,
				  sellTab,
				  modifyTab,
				  cancelTab;
	/**
	 * The tab currently drawn highlighted; clickTab restores its normal background and blue text
	 * before highlighting the next one.
	 */
	private View selectedTab;
	
	/**
	 * Page now shown in the flipper; showPage compares against it both to ignore reselecting the
	 * same page and to choose the slide direction.
	 */
	public int currentPage = 0;
	/**
	 * Keys into viewsByTab used when the modify and cancel tabs show their pane; the buy pane's
	 * modify listener sets modifyPage back to 3 before switching.
	 */
	public int modifyPage = 3;
	public int cancelPage = 4;
	public int buyPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Matches the buy pane added to the flipper below, so the first click on the buy tab is a
		// no-op in showPage.
		currentPage = 1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sgt_trade_buysell);
		app = (QLMobile)this.getApplication();
		activity = this;
		// Published on the application object so panes such as the buy pane can reach this
		// activity and call showPage on it.
		app.sgtBuySellActivity = this;
		// Layouts are inflated with the parent activity's context, and the exit dialog is also
		// built on the parent.
		inflater = LayoutInflater.from(getParent());
		
		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		 outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		 inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		 outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		 buyTab = (Button)findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		// Buy starts selected, so it keeps its layout's own look while the other three get the
		// normal background and blue text.
		selectedTab = buyTab;
		sellTab = (Button)findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		sellTab.setBackgroundResource(R.drawable.trade_menu_n);
		sellTab.setTextColor(TradeColors.BLUE);
		modifyTab = (Button)findViewById(R.id.button_3);
		modifyTab.setOnClickListener(tabClickListener);
		modifyTab.setBackgroundResource(R.drawable.trade_menu_n);
		modifyTab.setTextColor(TradeColors.BLUE);
		cancelTab = (Button)findViewById(R.id.button_4);
		cancelTab.setOnClickListener(tabClickListener);
		cancelTab.setBackgroundResource(R.drawable.trade_menu_n);
		cancelTab.setTextColor(TradeColors.BLUE);
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		
		buyOrderView = inflater.inflate(R.layout.sgt_trade_buysell_buyorder, null);
		// The flipper's only child at start; each later showPage adds one child and removes one,
		// so the count stays at one.
		flipper.addView(buyOrderView);
		this.buyOrderPane = (SGT_TradeBuySell_BuyOrder)buyOrderView.findViewById(R.id.Buy_Order);
		viewsByTab.put(1, buyOrderView);
		buyOrderPaneView = inflater.inflate(R.layout.sgt_trade_buysell_buyorder, null);
		buyOrderPaneAlt = (SGT_TradeBuySell_BuyOrder)buyOrderPaneView.findViewById(R.id.Buy_Order);
		// The second buy and sell panes run in orderMode 3, which is what enables the buy pane's
		// modify handler; they are kept under keys 5 and 6 instead of being added to the flipper.
		buyOrderPaneAlt.orderMode = 3;
		buyOrderPaneAlt.init();
		viewsByTab.put(5, buyOrderPaneView);
		sellOrderPaneView = inflater.inflate(R.layout.sgt_trade_buysell_sellorder, null);
		sellOrderPaneAlt = (SGT_TradeBuySell_SellOrder)sellOrderPaneView.findViewById(R.id.Sell_Order);
		sellOrderPaneAlt.orderMode = 3;
		sellOrderPaneAlt.init();
		viewsByTab.put(6, sellOrderPaneView);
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
		// For each pane that exists, its price, amount and code inputs lose focus and the keyboard
		// is hidden against that pane's window token; panes never inflated are still null and are
		// skipped.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(buyOrderPane != null)
		{
			buyOrderPane.priceInput.clearFocus();
			buyOrderPane.amountInput.clearFocus();
			buyOrderPane.codeInput.clearFocus();
			imm.hideSoftInputFromWindow(buyOrderPane.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(sellOrderPane != null)
		{
			sellOrderPane.priceInput.clearFocus();
			sellOrderPane.amountInput.clearFocus();
			sellOrderPane.codeInput.clearFocus();
			imm.hideSoftInputFromWindow(sellOrderPane.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(buyOrderPaneAlt != null)
		{
			buyOrderPaneAlt.priceInput.clearFocus();
			buyOrderPaneAlt.amountInput.clearFocus();
			buyOrderPaneAlt.codeInput.clearFocus();
			imm.hideSoftInputFromWindow(buyOrderPaneAlt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(sellOrderPaneAlt != null)
		{
			sellOrderPaneAlt.priceInput.clearFocus();
			sellOrderPaneAlt.amountInput.clearFocus();
			sellOrderPaneAlt.codeInput.clearFocus();
			imm.hideSoftInputFromWindow(sellOrderPaneAlt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Restyles the old and new tab, then for the clicked tab inflates its pane on first use and
	 * switches to it; a null view is only logged.
	 */
	public void clickTab(View v)
	{
		if(v == null)
		{
			Logger.errorWithTag("SGT_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		if(selectedTab != null)
		{
			selectedTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button)selectedTab).setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button)v).setTextColor(TradeColors.YELLOW);
		selectedTab = v;
		if(v == buyTab)
		{
			// The buy view is created in onCreate, so this only inflates again if the field has
			// been set back to null.
			if(buyOrderView == null)
			{
				buyOrderView = inflater.inflate(R.layout.sgt_trade_buysell_buyorder, null);
				if(buyOrderView == null)
				{
					return;
				}
				this.buyOrderPane = (SGT_TradeBuySell_BuyOrder)buyOrderView.findViewById(R.id.Buy_Order);
			}
			showPage(1, buyOrderView);
		}
		else if(v == sellTab)
		{
			if(sellOrderView == null)
			{
				sellOrderView = inflater.inflate(R.layout.sgt_trade_buysell_sellorder, null);
				if(sellOrderView == null)
				{
					return;
				}
				this.sellOrderPane = (SGT_TradeBuySell_SellOrder)sellOrderView.findViewById(R.id.Sell_Order);
				viewsByTab.put(2, sellOrderView);
			}
			showPage(2, sellOrderView);
		}
		else if(v == modifyTab)
		{
			if(modifyOrderView == null)
			{
				modifyOrderView = inflater.inflate(R.layout.sgt_trade_buysell_modifyorder, null);
				if(modifyOrderView == null)
				{
					return;
				}
				this.modifyOrderPane = (SGT_TradeBuySell_ModifyOrder)modifyOrderView.findViewById(R.id.Modify_Order);
				viewsByTab.put(3, modifyOrderView);
			}
			// The modify list is refreshed on every click, even when already showing: the three
			// parallel row lists are emptied, the shared requesting flag is reset, then function
			// info is reloaded and page 1 requested.
			modifyOrderPane.itemModels.clear();
			modifyOrderPane.rowDetails.clear();
			modifyOrderPane.rowData.clear();
			app.requesting = false;	// updating status
			modifyOrderPane.loadFuncInfo();
			modifyOrderPane.requestList(1);
			// Looked up through modifyPage, which is 3 unless changed, so this normally fetches
			// the view stored just above.
			showPage(modifyPage, viewsByTab.get(modifyPage));
		}
		else if(v == cancelTab)
		{
			if(cancelOrderView == null)
			{
				cancelOrderView = inflater.inflate(R.layout.sgt_trade_buysell_cancelorder, null);
				if(cancelOrderView == null)
				{
					return;
				}
				this.cancelOrderPane = (SGT_TradeBuySell_CancelOrder)cancelOrderView.findViewById(R.id.Cancel_Order);
				viewsByTab.put(4, cancelOrderView);
			}
			// Same refresh as the modify tab, applied to the cancel list before switching to
			// cancelPage.
			cancelOrderPane.itemModels.clear();
			cancelOrderPane.rowDetails.clear();
			cancelOrderPane.rowData.clear();
			app.requesting = false;	// updating status
			cancelOrderPane.loadFuncInfo();
			cancelOrderPane.requestList(1);
			showPage(cancelPage, viewsByTab.get(cancelPage));
		}
	}

	
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			clickTab(v);
		}
	};
	/**
	 * Ignores a request for the page already shown. Otherwise the view is appended and the flipper
	 * slides to it. A higher page number uses the left animations and a lower one the right: going
	 * from 1 to 4 slides left, from 4 to 2 slides right.
	 */
	public void showPage(int newPage, View contentView)
	{
		if(newPage == currentPage)
		{
			return;
		}
		flipper.addView(contentView);
		Animation inAnim = inLeftAnim;
		Animation outAnim = outLeftAnim;
		if(newPage > currentPage)
		{
			inAnim = inLeftAnim;
			outAnim = outLeftAnim;
		}
		else
		{
			inAnim = inRightAnim;
			outAnim = outRightAnim;
		}
		currentPage = newPage;
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		// showNext moves from the old child at index 0 to the new one at index 1; removing index 0
		// then leaves only the new view in the flipper.
		flipper.showNext();
		flipper.removeViewAt(0);		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back is always consumed and opens an exit prompt; every other key gets the default
		// handling and its result.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this.getParent()).setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Closes the trade connection when one exists, then finishes the activity
						// and ends the whole process.
						if(app.tradeNet != null)
						{
							app.tradeNet.closeConnect();
						}
						finish();
						System.exit(0);
						return;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						return;
					}
				}).show();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
