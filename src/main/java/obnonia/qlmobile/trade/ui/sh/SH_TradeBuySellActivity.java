/*
 * Hosts the SH trading screen, with buy, sell and cancel tabs whose pages are swapped through a
 * ViewFlipper. Only the buy page is built in onCreate. The sell and cancel pages are inflated on
 * the first click of their tab and cached in fields and in pageViews under page numbers 2 and 4.
 * Each order form is linked both ways with a stock board. showPage keeps a single child in the
 * flipper and picks the slide direction from whether the page number grows. Back asks for
 * confirmation, then closes the trade connection and exits the process.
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

public class SH_TradeBuySellActivity extends Activity {

	QLMobile app;
	Context context;
	LayoutInflater inflater;

	public Button tabBuy;
	public Button tabSell;
	public Button tabCancel;

	public View buyOrderView;
	public View sellOrderView;
	public View cancelOrderView;

	public SH_TradeBuySell_BuyOrder buyOrder;
	public SH_TradeBuySell_SellOrder sellOrder;
	public SH_TradeBuySell_CancelOrder cancelOrder;

	public SH_TradeBuySell_StockBoard buyStockBoard;
	public SH_TradeBuySell_StockBoard sellStockBoard;

	private Animation inLeft;
	private Animation outLeft;
	private Animation inRight;
	private Animation outRight;

	private ViewFlipper flipper;

	// 当前选中的Tab
	private View currentTab;

	// 页寄存器,以页号为键值.
	public Map<Integer, View> pageViews = new HashMap<Integer, View>();

	// 当前页号
	public int currentPage = 0;

	/**
	 * Shared by all three tabs; clickTab tells them apart by comparing the view with each tab
	 * field.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickTab(v);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debugWithTag("SH_TradeBuySellActivity", "onCreate");
		super.onCreate(savedInstanceState);

		// Page 1 is the buy page added to the flipper below; showPage compares new page numbers
		// against this.
		currentPage = 1;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_buysell);

		app = (QLMobile) getApplication();
		context = this;
		app.shTradeActivity = this;

		// Layouts are inflated through the parent activity, so this activity must run embedded in
		// a parent for getParent to be non-null.
		inflater = LayoutInflater.from(getParent());

		inLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		tabBuy = (Button) findViewById(R.id.button_1);
		tabBuy.setOnClickListener(tabClickListener);
		currentTab = tabBuy;

		tabSell = (Button) findViewById(R.id.button_2);
		tabSell.setOnClickListener(tabClickListener);
		tabSell.setBackgroundResource(R.drawable.trade_menu_n);
		tabSell.setTextColor(TradeColors.BLUE);

		tabCancel = (Button) findViewById(R.id.button_3);
		tabCancel.setOnClickListener(tabClickListener);
		tabCancel.setBackgroundResource(R.drawable.trade_menu_n);
		tabCancel.setTextColor(TradeColors.BLUE);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// ////////////////View1(buy)////////////////////////
		buyOrderView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
		// The flipper starts with this one child; showPage depends on that when it removes index
		// 0.
		flipper.addView(buyOrderView);

		buyStockBoard = (SH_TradeBuySell_StockBoard) buyOrderView.findViewById(R.id.Stock_Board);
		buyOrder = (SH_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);

		buyOrder.setTradeType(1);
		buyOrder.setStockBoard(buyStockBoard);

		buyStockBoard.setBuySellView(buyOrder);
		buyStockBoard.setBackgroundColor(TradeColors.PINK);

		// Key 1 is registered here, and clickTab adds keys 2 and 4; key 3 is never used in this
		// class.
		pageViews.put(1, buyOrderView);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debugWithTag("TradeBuySellActivity", "onPause");
		super.onPause();

		// For each form that exists, the three edit fields lose focus, the keyboard is hidden and
		// focus moves to the null_input placeholder, so no field stays focused while paused.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (buyOrder != null) {
			buyOrder.m_edit_code.clearFocus();
			buyOrder.m_edit_trade_amount.clearFocus();
			buyOrder.m_edit_trade_price.clearFocus();
			imm.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			View nullInput = buyOrder.findViewById(R.id.null_input);
			nullInput.requestFocus();
			nullInput.requestFocusFromTouch();
		}

		if (sellOrder != null) {
			sellOrder.m_edit_code.clearFocus();
			sellOrder.m_edit_trade_amount.clearFocus();
			sellOrder.m_edit_trade_price.clearFocus();
			imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			View nullInput = sellOrder.findViewById(R.id.null_input);
			nullInput.requestFocus();
			nullInput.requestFocusFromTouch();
		}

	}

	@Override
	protected void onResume() {
		Logger.debugWithTag("SH_TradeBuySellActivity", "onResume");

		// When the cancel page, page 4, is showing, its column config is reloaded on every resume.
		if (currentPage == 4) {
			cancelOrder.loadColumnConfig();
		}

		super.onResume();
	}

	public void clickTab(View v) {
		if (v == null) {
			Logger.errorWithTag("SH_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}

		// The previous tab is restyled as unselected before the clicked one is highlighted.
		if (currentTab != null) {
			currentTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button) currentTab).setTextColor(TradeColors.BLUE);
		}

		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);

		currentTab = v;

		if (v == tabBuy) {
			///////// View1(buy) //////////////
			if (buyOrderView == null) {
				buyOrderView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
				if (buyOrderView == null) {
					return;
				}
				buyStockBoard = (SH_TradeBuySell_StockBoard) buyOrderView.findViewById(R.id.Stock_Board);
				buyOrder = (SH_TradeBuySell_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);

				buyOrder.setTradeType(1);
				buyOrder.setStockBoard(buyStockBoard);

				buyStockBoard.setBackgroundColor(TradeColors.PINK);
				buyStockBoard.setBuySellView(buyOrder);
			}
			showPage(1, buyOrderView);

		} else if (v == tabSell) {
			////////// View2(sell) ///////////
			if (sellOrderView == null) {
				sellOrderView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
				if (sellOrderView == null) {
					return;
				}
				sellStockBoard = (SH_TradeBuySell_StockBoard) sellOrderView.findViewById(R.id.Stock_Board);
				sellOrder = (SH_TradeBuySell_SellOrder) sellOrderView.findViewById(R.id.Sell_Order);

				// The sell form also gets trade type 1, the same value as the buy form.
				sellOrder.setTradeType(1);
				sellOrder.setStockBoard(sellStockBoard);

				pageViews.put(2, sellOrderView);

				sellStockBoard.setBackgroundColor(TradeColors.MINT);
				sellStockBoard.setBuySellView(sellOrder);
			}
			showPage(2, sellOrderView);

		} else if (v == tabCancel) {
			////////// View4(cancel) ///////////
			if (cancelOrderView == null) {
				cancelOrderView = inflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
				if (cancelOrderView == null) {
					return;
				}

				cancelOrder = (SH_TradeBuySell_CancelOrder) cancelOrderView.findViewById(R.id.Cancel_Order);

				pageViews.put(4, cancelOrderView);
			}

			// On every visit to the cancel tab, even with a cached page, the three lists are
			// cleared, the columns reloaded and app.requesting reset before a new list request.
			// This means the list is always fetched again.
			cancelOrder.listItems.clear();
			cancelOrder.detailDataList.clear();
			cancelOrder.extendDataList.clear();
			cancelOrder.loadColumnConfig();

			app.requesting = false;
			cancelOrder.sendListRequest();

			showPage(4, cancelOrderView);
		}
	}

	// 清空买入、卖出页的输入
	public void refreshPanels() {
		if (buyOrder != null) {
			buyOrder.clearInputs();
		}

		if (sellOrder != null) {
			sellOrder.clearInputs();
		}
	}

	// 页动画切换
	// 根据页号来选择动画
	public void showPage(int tag, View v) {
		// Selecting the page already shown does nothing.
		if (tag != currentPage) {
			flipper.addView(v);
			// Both branches below overwrite these defaults. For example, going from 1 to 4 uses
			// the left pair, and going from 4 to 2 uses the right pair.
			Animation anim_in = inLeft;
			Animation anim_out = outLeft;

			if (tag > currentPage) {
				anim_in = inLeft;
				anim_out = outLeft;
			} else {
				anim_in = inRight;
				anim_out = outRight;
			}

			currentPage = tag;

			flipper.setInAnimation(anim_in);
			flipper.setOutAnimation(anim_out);
			// After addView the old page sits at index 0 and the new one at index 1. showNext
			// shows index 1, and removeViewAt(0) drops the old page, so only the new page remains,
			// at index 0, for the next switch. The removed view stays cached in its field and can
			// be added again later.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}

	// 监听Back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is built on the parent activity, the same context this embedded activity
			// inflates with.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (app.tradeNet != null)
								app.tradeNet.closeConnect();

							finish();
							// After finish, System.exit ends the whole process, not just this
							// activity.
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
