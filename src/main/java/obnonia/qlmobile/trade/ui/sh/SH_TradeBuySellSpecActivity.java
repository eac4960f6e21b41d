/*
 * Hosts a two-tab buy/sell trading screen in a ViewFlipper that holds one order page at a time,
 * with a slide animation between pages. onCreate builds and shows the buy page at once, while the
 * sell page is inflated on its first tab tap. Each tab tap goes through clickTab, which restyles
 * the tabs, creates a page if needed and hands it to showPage. currentPage records which page the
 * flipper shows, and showPage compares against it before swapping. The activity registers itself
 * on the application object, clears edit focus on pause, and asks for confirmation before exiting
 * on Back.
 */
package obnonia.qlmobile.trade.ui.sh;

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

public class SH_TradeBuySellSpecActivity extends Activity
{
	QLMobile app;
	Context activity;
	LayoutInflater inflater;
	private ViewFlipper flipper;
	private Animation animInLeft, animOutLeft;
	private Animation animInRight, animOutRight;

	public Button					buyTab;
	public Button					sellTab;
	private View					selectedTab;
	public View						buyOrderView;
	public View						sellOrderView;
	public SH_TradeBuySell_BuyOrder		buyOrder;
	public SH_TradeBuySell_SellOrder		sellOrder;
	public SH_TradeBuySell_StockBoard		buyStockBoard;
	public SH_TradeBuySell_StockBoard		sellStockBoard;
	/**
	 * Page number to root view; onCreate stores page 1 and clickTab stores page 2 on the sell
	 * page's first inflation.
	 */
	public Map<Integer, View>		pageViews	= new HashMap<Integer, View>();
	/**
	 * Page number the flipper is showing, 1 for buy and 2 for sell; showPage uses it to skip a
	 * page that is already shown and to pick the slide direction.
	 */
	public int						currentPage	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The buy page is added to the flipper below, so page 1 is current from the start.
		currentPage = 1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_buysell_spec);
		app = (QLMobile) getApplication();
		activity = this;
		// Publishes this instance on the application object so other code can reach it, for
		// example to call refresh.
		app.shSpecActivity = this;
		// Inflating with the parent activity's context means the order views receive that context,
		// and their dialogs later use it.
		inflater = LayoutInflater.from(this.getParent());
		animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		animOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		buyTab = (Button) findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		selectedTab = buyTab;
		sellTab = (Button) findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		// Only the sell tab needs restyling here, because the buy tab starts selected.
		sellTab.setBackgroundResource(R.drawable.trade_menu_n);
		sellTab.setTextColor(TradeColors.BLUE);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// init buy page
		buyOrderView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
		flipper.addView(buyOrderView);
		buyStockBoard = (SH_TradeBuySell_StockBoard) buyOrderView.findViewById(R.id.Stock_Board);
		buyOrder = (SH_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);
		// The stock board and the order view hold references to each other, so both setters are
		// needed before the page is used.
		buyOrder.setTradeType(2);
		buyOrder.setStockBoard(buyStockBoard);
		buyStockBoard.setBuySellView(buyOrder);
		buyStockBoard.setBackgroundColor(TradeColors.PINK);
		pageViews.put(1, buyOrderView);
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
		// clear focus (force hide keyboard)
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Either order view may still be null, because the sell page exists only after its tab has
		// been tapped.
		if (buyOrder != null)
		{
			buyOrder.m_edit_code.clearFocus();
			buyOrder.m_edit_trade_amount.clearFocus();
			buyOrder.m_edit_trade_price.clearFocus();
			im.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Moving focus to the placeholder view stops any of the three edit fields from taking
			// focus back and reopening the keyboard.
			View dummyEdit = buyOrder.findViewById(R.id.null_input);
			dummyEdit.requestFocus();
			dummyEdit.requestFocusFromTouch();
		}
		if (sellOrder != null)
		{
			sellOrder.m_edit_code.clearFocus();
			sellOrder.m_edit_trade_amount.clearFocus();
			sellOrder.m_edit_trade_price.clearFocus();
			im.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			View dummyEdit = sellOrder.findViewById(R.id.null_input);
			dummyEdit.requestFocus();
			dummyEdit.requestFocusFromTouch();
		}
	}

	@Override
	protected void onResume()
	{
		Logger.debugWithTag("SH_TradeBuySellSpecActivity", "onResume");
		super.onResume();
	}

	private View.OnClickListener	tabClickListener	= new View.OnClickListener()
											{
												public void onClick(View v)
												{
													clickTab(v);
												}
											};

	public void clickTab(View v)
	{
		if (v == null)
		{
			Logger.errorWithTag("SH_TradeBuySellSpecActivity", "clickTab -> v==null!");
		}
		else
		{
			// The previously selected tab goes back to the normal style before the tapped one is
			// highlighted, so only one tab looks selected.
			if (selectedTab != null)
			{
				selectedTab.setBackgroundResource(R.drawable.trade_menu_n);
				((Button) selectedTab).setTextColor(TradeColors.BLUE);
			}
			v.setBackgroundResource(R.drawable.trade_menu_hl);
			((Button) v).setTextColor(TradeColors.YELLOW);
			selectedTab = v;
			// switch to different pages
			if (v == buyTab)
			{
				// buyOrderView is set in onCreate, so this branch runs only if that field has been
				// cleared since.
				if (buyOrderView == null)
				{
					// lazy init
					buyOrderView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
					if (buyOrderView == null)
						return;
					buyStockBoard = (SH_TradeBuySell_StockBoard) buyOrderView.findViewById(R.id.Stock_Board);
					buyOrder = (SH_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);
					buyOrder.setTradeType(2);
					buyOrder.setStockBoard(buyStockBoard);
					buyStockBoard.setBackgroundColor(TradeColors.PINK);
					buyStockBoard.setBuySellView(buyOrder);
				}
				showPage(1, buyOrderView);
			}
			else if (v == sellTab)
			{
				if (sellOrderView == null)
				{
					// lazy init
					sellOrderView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
					if (sellOrderView == null)
						return;
					sellStockBoard = (SH_TradeBuySell_StockBoard) sellOrderView.findViewById(R.id.Stock_Board);
					sellOrder = (SH_TradeBuySell_SellOrder) sellOrderView.findViewById(R.id.Sell_Order);
					sellOrder.setTradeType(2);
					sellOrder.setStockBoard(sellStockBoard);
					pageViews.put(2, sellOrderView);
					sellStockBoard.setBackgroundColor(TradeColors.MINT);
					sellStockBoard.setBuySellView(sellOrder);
				}
				// Repeat taps reuse the cached sellOrderView, and showPage ignores them while page
				// 2 is already current.
				showPage(2, sellOrderView);
			}
		}
	}

	/**
	 * Empties the inputs of whichever order views exist and leaves a page that was never created
	 * alone.
	 */
	public void refresh()
	{
		if (buyOrder != null)
			buyOrder.clearInputs();
		if (sellOrder != null)
			sellOrder.clearInputs();
	}

	public void showPage(final int page, View contentView)
	{
		// A tap on the tab that is already shown does nothing, so the flipper never holds the same
		// view twice.
		if (page != currentPage)
		{
			flipper.addView(contentView);
			Animation inAnim = animInLeft, outAnim = animOutLeft;
			// A higher page number slides in one direction and a lower one in the other; for
			// example, going from buy (1) to sell (2) uses the left animations, and going back
			// uses the right ones.
			if (page > currentPage)
			{
				inAnim = animInLeft;
				outAnim = animOutLeft;
			}
			else
			{
				inAnim = animInRight;
				outAnim = animOutRight;
			}
			currentPage = page;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);
			// The flipper briefly holds the old page at index 0 and the new one at index 1;
			// showNext displays the new one, and removing index 0 detaches the old view so a later
			// addView can add it again without a parent conflict.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here with a confirm dialog built on the parent activity; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this.getParent()).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{
					// Confirming closes the trade connection if one exists, finishes the activity
					// and then ends the whole process with System.exit, while the negative button
					// only closes the dialog.
					if (app.tradeNet != null)
						app.tradeNet.closeConnect();
					SH_TradeBuySellSpecActivity.this.finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{}
			}).show();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
