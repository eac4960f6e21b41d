/*
 * Hosts the margin-trading order screens: a list page of twelve buttons and a sub-title bar of
 * eleven tabs both lead to order, repayment, transfer and cancel pages, each inflated on first
 * request and then kept. List-button clicks go to the sub-title through setSelectedButtonById.
 * Page changes run through onSubTabSelected, which the sub-title listener calls, into a show
 * method that builds the page and hands it to switchPage. switchPage keeps a single child in the
 * ViewFlipper and uses the shared currentTab to choose the slide direction. Codes chosen in the
 * query activities come back through onActivityResult or setCodeFromSelectList to the repay and
 * return pages.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Ctrl_Trade_SubTitle;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

public class RR_TradeBuySellActivity extends Activity
{
	/**
	 * Application object; onCreate stores this activity in it, the dialogs use its mainActivity,
	 * and the cancel pages reset its requesting flag.
	 */
	QLMobile app;
	Context context;
	/**
	 * Built in initTabButtons from the parent activity and used by every show method, so no page
	 * can be inflated before initTabButtons has run.
	 */
	LayoutInflater inflater;
	
	/**
	 * Parallel to tabIds by index; initSubTitle loops over tabTitles.length and indexes tabIds
	 * with the same i, so tabIds must be at least as long.
	 */
	private static final String[] tabTitles = {"信用买入", "信用卖出", "融资买入", "融券卖出", "买券还券", "卖券还款", "直接还款", "直接还券", "委托撤单", "担保品划转", "担保品撤单"};
	/**
	 * Ids handed to the sub-title and matched in onSubTabSelected; onTabButtonClick picks them by
	 * position, e.g. tabButton3 gives tabIds[2] = 48, which leads to showFinancingBuyPage.
	 */
	private static final int[] tabIds = {186, 187, 48, 49, 50, 51, 1001, 1002, 1006, 1004, 1005};
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();
	/**
	 * Last id reported by the sub-title listener.
	 */
	private int selectedTabId = 1;
	/**
	 * Page number now held by the flipper: 1 for the list page, 2 to 9 and 11 to 13 for the
	 * others. It starts at 1 because initTabButtons adds the list page first.
	 */
	public int currentTab = 1;
	public Ctrl_Trade_SubTitle subTitle;
	private ViewFlipper viewFlipper;
	/**
	 * Given to the back button of every order and transfer page; it returns to the list page.
	 */
	public View.OnClickListener backClickListener;
	private View listPage;
	
	// 信用买入
	public View creditBuyPage;
	/**
	 * Each page view stays null until its show method first inflates it, and is reused afterwards,
	 * so a page keeps its widgets and their contents between visits.
	 */
	public View creditSellPage;
	public View financingBuyPage;
	public View lendingSellPage;
	public View buyToReturnPage;
	public View sellToRepayPage;
	public View zjhkPage;
	public View zjhqPage;
	public View dbphzPage;
	public View cancelOrderDbpcdPage;
	public View cancelOrderPage;
	/**
	 * These controls and stock boards are looked up by id inside their page and wired to each
	 * other in the same show method; they stay null until that page is first shown.
	 */
	public SH_TradeBuySell_BuyOrder creditBuyOrder;
	public SH_TradeBuySell_SellOrder creditSellOrder;
	public SH_TradeBuySell_BuyOrder financingBuyOrder;
	public SH_TradeBuySell_SellOrder lendingSellOrder;
	public SH_TradeBuySell_BuyOrder buyToReturnOrder;
	public SH_TradeBuySell_SellOrder sellToRepayOrder;
	public RR_TradeBuySell_ZJHK zjhkCtrl;
	public RR_TradeBuySell_ZJHQ zjhqCtrl;
	public RR_TradeBuySell_DBPHZ dbphzCtrl;
	public SH_TradeBuySell_StockBoard creditBuyStockBoard;
	public SH_TradeBuySell_StockBoard creditSellStockBoard;
	public SH_TradeBuySell_StockBoard financingBuyStockBoard;
	public SH_TradeBuySell_StockBoard lendingSellStockBoard;
	public SH_TradeBuySell_StockBoard buyToReturnStockBoard;
	public SH_TradeBuySell_StockBoard sellToRepayStockBoard;
	public SH_TradeBuySell_StockBoard zjhqStockBoard;
	public SH_TradeBuySell_StockBoard dbphzStockBoard;
	public RR_TradeBuySell_CancelOrder_DBPHZ cancelOrderDbphz;
	public SH_TradeBuySell_CancelOrder shCancelOrder;

	private Button tabButton1, tabButton2, tabButton3, tabButton4, tabButton5, tabButton6;
	private Button tabButton7, tabButton8, tabButton9, tabButton10, tabButton11, tabButton12;
	private View.OnClickListener tabClickListener;
	/**
	 * The left pair is used when moving to a higher page number, the right pair when moving to a
	 * lower one.
	 */
	private Animation inAnimLeft, outAnimLeft, inAnimRight, outAnimRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.debugWithTag("RR_TradeBuySellActivity", "onCreate");

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_buysell);

		// 获取Application上下文
		app = (QLMobile) this.getApplication();
		context = this;
		// Stores this instance in the application object.
		app.mRR_TradeBuySellActivity = this;
		inAnimLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outAnimLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inAnimRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outAnimRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// initSubTitle must come first because the next line dereferences subTitle; the bar is
		// hidden since the list page, tab 1, shows first.
		initSubTitle();
		subTitle.setVisibility(View.GONE);
		
		// initClickListeners must run before initTabButtons, which attaches tabClickListener; in
		// the other order every list button would get a null listener.
		initClickListeners();
		initTabButtons();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Inflates the list page and makes it the flipper's only child, which matches the starting
	 * currentTab of 1, then wires the twelve list buttons to the shared tab listener.
	 */
	private void initTabButtons() {
		this.inflater = LayoutInflater.from(this.getParent());
		this.viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		this.listPage = inflater.inflate(R.layout.rr_trade_buysell_list, null);
		this.viewFlipper.addView(listPage);
		this.tabButton1 = (Button)listPage.findViewById(R.id.button_1);
		this.tabButton1.setOnClickListener(tabClickListener);
		this.tabButton2 = (Button)listPage.findViewById(R.id.button_2);
		this.tabButton2.setOnClickListener(tabClickListener);
		this.tabButton3 = (Button)listPage.findViewById(R.id.button_3);
		this.tabButton3.setOnClickListener(tabClickListener);
		this.tabButton4 = (Button)listPage.findViewById(R.id.button_4);
		this.tabButton4.setOnClickListener(tabClickListener);
		this.tabButton5 = (Button)listPage.findViewById(R.id.button_5);
		this.tabButton5.setOnClickListener(tabClickListener);
		this.tabButton6 = (Button)listPage.findViewById(R.id.button_6);
		this.tabButton6.setOnClickListener(tabClickListener);
		this.tabButton7 = (Button)listPage.findViewById(R.id.button_7);
		this.tabButton7.setOnClickListener(tabClickListener);
		this.tabButton8 = (Button)listPage.findViewById(R.id.button_8);
		this.tabButton8.setOnClickListener(tabClickListener);
		this.tabButton9 = (Button)listPage.findViewById(R.id.button_9);
		this.tabButton9.setOnClickListener(tabClickListener);
		this.tabButton10 = (Button)listPage.findViewById(R.id.button_10);
		this.tabButton10.setOnClickListener(tabClickListener);
		this.tabButton11 = (Button)listPage.findViewById(R.id.button_11);
		this.tabButton11.setOnClickListener(tabClickListener);
		this.tabButton12 = (Button)listPage.findViewById(R.id.button_12);
		this.tabButton12.setOnClickListener(tabClickListener);
	}
	
	private void initClickListeners() {
		this.backClickListener = new View.OnClickListener() { public void onClick(View v) { showListPage(); } };
		this.tabClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				onTabButtonClick(v);
			}
		};
	}

	/**
	 * Maps a list button to a tab id by object identity and selects that id on the sub-title; the
	 * page itself is shown from onSubTabSelected, which the listener set in initSubTitle calls.
	 * Buttons 9 and 12 both select tabIds[8], which is 1006. A view that matches no button does
	 * nothing.
	 */
	private void onTabButtonClick(View v) {
		if( v == null ) {
			Logger.errorWithTag("RR_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		else if( v == this.tabButton1 ) {
			this.subTitle.setSelectedButtonById(tabIds[0]);
		}
		else if( v == this.tabButton2 ) {
			this.subTitle.setSelectedButtonById(tabIds[1]);
		}
		else if( v == this.tabButton3 ) {
			this.subTitle.setSelectedButtonById(tabIds[2]);
		}
		else if( v == this.tabButton4 ) {
			this.subTitle.setSelectedButtonById(tabIds[3]);
		}
		else if( v == this.tabButton5 ) {
			this.subTitle.setSelectedButtonById(tabIds[4]);
		}
		else if( v == this.tabButton6 ) {
			this.subTitle.setSelectedButtonById(tabIds[5]);
		}
		else if( v == this.tabButton7 ) {
			this.subTitle.setSelectedButtonById(tabIds[6]);
		}
		else if( v == this.tabButton8 ) {
			this.subTitle.setSelectedButtonById(tabIds[7]);
		}
		else if( v == this.tabButton9 ) {
			this.subTitle.setSelectedButtonById(tabIds[8]);
		}
		else if( v == this.tabButton10 ) {
			this.subTitle.setSelectedButtonById(tabIds[9]);
		}
		else if( v == this.tabButton11 ) {
			this.subTitle.setSelectedButtonById(tabIds[10]);
		}
		else if( v == this.tabButton12 ) {
			this.subTitle.setSelectedButtonById(tabIds[8]);   
		}
	}
	
	/**
	 * Replaces the flipper's single child with page. Returns at once if tab is already current, so
	 * reselecting a page does not re-add it. For example, going from the list (1) to credit buy
	 * (2): 2 > 1 picks the left animations, the flipper briefly holds [list, creditBuy], showNext
	 * displays creditBuy, and removing index 0 leaves only [creditBuy].
	 */
	private void switchPage(int tab, View page) {
		if( tab == this.currentTab ) return;

		if( tab == 1 ) {
			this.subTitle.setVisibility(View.GONE);
		}
		else this.subTitle.setVisibility(View.VISIBLE);
		
		// The page must have no parent here; that holds because each switch removes the outgoing
		// page, so a cached page is detached whenever it is not showing.
		this.viewFlipper.addView(page);
		Animation inAnim = this.inAnimLeft;
		Animation outAnim = this.outAnimLeft;
		// Direction depends only on the numeric order of page numbers, not on the order of the
		// tabs on screen.
		if( tab > this.currentTab ) {
			inAnim = this.inAnimLeft;
			outAnim = this.outAnimLeft;
		}
		else {
			inAnim = this.inAnimRight;
			outAnim = this.outAnimRight;
		}
		this.currentTab = tab;
		this.viewFlipper.setInAnimation(inAnim);
		this.viewFlipper.setOutAnimation(outAnim);
		this.viewFlipper.showNext();
		// Index 0 is always the outgoing page, since the flipper held exactly one child before the
		// addView above.
		this.viewFlipper.removeViewAt(0);
	}
	
	/**
	 * Page 1 is lower than every other page number, so going back always slides with the right
	 * animations and hides the sub-title.
	 */
	public void showListPage() {
		switchPage(1, listPage);
	}

	/**
	 * Empties the inputs on the order pages that have been built.
	 */
	public void refresh() {
		if (creditBuyOrder != null) creditBuyOrder.clearInputs();
		if (creditSellOrder != null) creditSellOrder.clearInputs();
		if (financingBuyOrder != null) financingBuyOrder.clearInputs();
		if (lendingSellOrder != null) lendingSellOrder.clearInputs();
		if (buyToReturnOrder != null) buyToReturnOrder.clearInputs();
		if (sellToRepayOrder != null) sellToRepayOrder.clearInputs();
	}

	/**
	 * Never calls super.onKeyDown and reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Built on app.mainActivity rather than this activity; the button calls exitTrade. The dialog
	 * can still be cancelled with Back, which closes it without exiting.
	 */
	public void showTimeoutDialog()
	{
		new AlertDialog.Builder(app.mainActivity)
		.setTitle(R.string.trade_timeout_title)
		.setMessage(R.string.trade_timeout_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()	{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				app.mainActivity.exitTrade();
			}
		}).create().show();
	}

	/**
	 * Same flow as the timeout dialog with its own title and message; cancelling it also skips
	 * exitTrade.
	 */
	public void showLockDialog() {
		new AlertDialog.Builder(app.mainActivity)
		.setTitle(R.string.trade_lock_title)
		.setMessage(R.string.trade_lock_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				app.mainActivity.exitTrade();
			}
		}).create().show();
	}
	
	/**
	 * Unlike the other two dialogs this one is not cancelable, so the only way to close it is the
	 * button, which always calls exitTrade.
	 */
	public void showDisconnectDialog() {
		new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_disconnect_title)
		.setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	/**
	 * Appends one Token per title to subTitleItems on every call, so a second call would give the
	 * bar each tab twice. subTitle is looked up only while null. The listener records the id and
	 * dispatches it to onSubTabSelected.
	 */
	protected void initSubTitle() {
		Token item;
		for (int i=0; i<tabTitles.length; i++) {
			item = new Token(tabIds[i], tabTitles[i]);
			subTitleItems.add(item);
		}
		
		if( this.subTitle==null ) this.subTitle = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title);
		
        // The height comes from a dimension resource, cut to an int; the width passed on is the
        // full screen width.
        int height = (int) getResources().getDimension(R.dimen.trade_title_height);
        subTitle.updateView(2, app.displayMetrics.widthPixels,
						        height, 4, tabIds[0], "普通委托", subTitleItems);
        subTitle.setOnButtonChangedListener(new Ctrl_Trade_SubTitle.OnButtonChangedListener() {
			@Override
			public void onButtonChanged(View view, int index, int id, String text) {
				selectedTabId = id;
				onSubTabSelected(id);
			}
        });		
	}

	/**
	 * Dispatches a tab id to its page. Id 1003 is not in tabIds, so it can only arrive by a direct
	 * call. Ids that are zero or negative are logged, and unknown positive ids do
	 * nothing.
	 */
	public void onSubTabSelected(int id) {
        Logger.debugWithTag("RR_TradeBuySellActivity", "procClickTab -> id = " + id);
        if( id<=0 ) {
        	Logger.errorWithTag("RR_TradeBuySellActivity", "procClickTab -> id<=0!");
        }
		else if (id == 186) {	// 信用买入
			this.showCreditBuyPage();	
		}
		else if (id == 187) {	// 信用卖出
			this.showCreditSellPage();	
		}
		else if (id == 48) {    // 融资买入
			this.showFinancingBuyPage();			
		}
		else if (id == 49) {	// 融券卖出
			this.showLendingSellPage();	
		}
		else if (id == 50) {	// 买券还券
			this.showBuyToReturnPage();	
		}
		else if (id == 51) {	// 卖券还款
			this.showSellToRepayPage();	
		}
		else if (id == 1001) {   // 直接还款
			this.showZjhkPage();	
		}
		else if (id == 1002) {   // 直接还券
			this.showZjhqPage();	
		}
		else if (id == 1003) {
			this.showEmptyPage();	
		}
		else if (id == 1004) {   // 担保品划转
			this.showDbphzPage();	
		}
		else if (id == 1005) {   // 担保品撤单
			this.showCancelDbpcdPage();
		}
		else if (id == 1006) {   // 委托撤单
			this.showCancelOrderPage();	
		}
	}
	
	/**
	 * Inflates the buy layout once, links stock board and order control both ways, and sets
	 * buy/sell type 1 with trade type 1 and a pink board. If inflate returns null, the page is not
	 * shown. Page number 2 places it just after the list page for the slide direction.
	 */
	private void showCreditBuyPage() {
		if( creditBuyPage==null ) {
			this.creditBuyPage = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if( creditBuyPage==null ) return;
			this.creditBuyStockBoard = (SH_TradeBuySell_StockBoard)this.creditBuyPage.findViewById(R.id.Stock_Board);
			this.creditBuyOrder = (SH_TradeBuySell_BuyOrder)this.creditBuyPage.findViewById(R.id.Buy_Order);
			this.creditBuyOrder.setTradeBSType(1);
			this.creditBuyOrder.setTradeType(1);
			this.creditBuyOrder.setStockBoard(this.creditBuyStockBoard);
			this.creditBuyOrder.showBackButton();
			this.creditBuyOrder.backButton.setOnClickListener(this.backClickListener);
			this.creditBuyStockBoard.setBackgroundColor(TradeColors.PINK);
			this.creditBuyStockBoard.setBuySellView(this.creditBuyOrder);
		}
		this.switchPage(2, this.creditBuyPage);
	}

	/**
	 * Same steps as the credit buy page, but with the sell layout, buy/sell type 2, a mint board
	 * and page number 3.
	 */
	private void showCreditSellPage() {
		if( creditSellPage==null ) {
			this.creditSellPage = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if( creditSellPage==null ) return;
			this.creditSellStockBoard = (SH_TradeBuySell_StockBoard)this.creditSellPage.findViewById(R.id.Stock_Board);
			this.creditSellOrder = (SH_TradeBuySell_SellOrder)this.creditSellPage.findViewById(R.id.Sell_Order);
			this.creditSellOrder.setTradeBSType(2);
			this.creditSellOrder.setTradeType(1);
			this.creditSellOrder.setStockBoard(this.creditSellStockBoard);
			this.creditSellOrder.showBackButton();
			this.creditSellOrder.backButton.setOnClickListener(this.backClickListener);
			this.creditSellStockBoard.setBackgroundColor(TradeColors.MINT);
			this.creditSellStockBoard.setBuySellView(this.creditSellOrder);
		}
		this.switchPage(3, this.creditSellPage);
	}

	/**
	 * Buy layout with buy/sell type 48, equal to its tab id, and page number 4.
	 */
	private void showFinancingBuyPage() {
		if( financingBuyPage==null ) {
			this.financingBuyPage = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if( financingBuyPage==null ) return;
			this.financingBuyStockBoard = (SH_TradeBuySell_StockBoard)this.financingBuyPage.findViewById(R.id.Stock_Board);
			this.financingBuyOrder = (SH_TradeBuySell_BuyOrder)this.financingBuyPage.findViewById(R.id.Buy_Order);
			this.financingBuyOrder.setTradeBSType(48);
			this.financingBuyOrder.setTradeType(1);
			this.financingBuyOrder.setStockBoard(this.financingBuyStockBoard);
			this.financingBuyOrder.showBackButton();
			this.financingBuyOrder.backButton.setOnClickListener(this.backClickListener);
			this.financingBuyStockBoard.setBackgroundColor(TradeColors.PINK);
			this.financingBuyStockBoard.setBuySellView(this.financingBuyOrder);
		}
		this.switchPage(4, this.financingBuyPage);
	}
	
	/**
	 * Sell layout with buy/sell type 49, equal to its tab id, and page number 5.
	 */
	private void showLendingSellPage() {
		if( lendingSellPage==null ) {
			this.lendingSellPage = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if( lendingSellPage==null ) return;
			this.lendingSellStockBoard = (SH_TradeBuySell_StockBoard)this.lendingSellPage.findViewById(R.id.Stock_Board);
			this.lendingSellOrder = (SH_TradeBuySell_SellOrder)this.lendingSellPage.findViewById(R.id.Sell_Order);
			this.lendingSellOrder.setTradeBSType(49);
			this.lendingSellOrder.setTradeType(1);
			this.lendingSellOrder.setStockBoard(this.lendingSellStockBoard);
			this.lendingSellOrder.showBackButton();
			this.lendingSellOrder.backButton.setOnClickListener(this.backClickListener);
			this.lendingSellStockBoard.setBackgroundColor(TradeColors.MINT);
			this.lendingSellStockBoard.setBuySellView(this.lendingSellOrder);
		}
		this.switchPage(5, this.lendingSellPage);	
	}

	/**
	 * Buy layout with buy/sell type 50 and page number 6.
	 */
	private void showBuyToReturnPage() {
		if( buyToReturnPage==null ) {
			this.buyToReturnPage = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if( buyToReturnPage==null ) return;
			this.buyToReturnStockBoard = (SH_TradeBuySell_StockBoard)this.buyToReturnPage.findViewById(R.id.Stock_Board);
			this.buyToReturnOrder = (SH_TradeBuySell_BuyOrder)this.buyToReturnPage.findViewById(R.id.Buy_Order);
			this.buyToReturnOrder.setTradeBSType(50);
			this.buyToReturnOrder.setTradeType(1);
			this.buyToReturnOrder.setStockBoard(this.buyToReturnStockBoard);
			this.buyToReturnOrder.showBackButton();
			this.buyToReturnOrder.backButton.setOnClickListener(this.backClickListener);
			this.buyToReturnStockBoard.setBackgroundColor(TradeColors.PINK);
			this.buyToReturnStockBoard.setBuySellView(this.buyToReturnOrder);
		}
		this.switchPage(6, this.buyToReturnPage);	
	}

	/**
	 * Sell layout with buy/sell type 51 and page number 7; sellToRepayOrder is also the target of
	 * code 2 in setCodeFromSelectList and onActivityResult.
	 */
	private void showSellToRepayPage() {
		if( sellToRepayPage==null ) {
			this.sellToRepayPage = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if( sellToRepayPage==null ) return;
			this.sellToRepayStockBoard = (SH_TradeBuySell_StockBoard)this.sellToRepayPage.findViewById(R.id.Stock_Board);
			this.sellToRepayOrder = (SH_TradeBuySell_SellOrder)this.sellToRepayPage.findViewById(R.id.Sell_Order);
			this.sellToRepayOrder.setTradeBSType(51);
			this.sellToRepayOrder.setTradeType(1);
			this.sellToRepayOrder.setStockBoard(this.sellToRepayStockBoard);
			this.sellToRepayOrder.showBackButton();
			this.sellToRepayOrder.backButton.setOnClickListener(this.backClickListener);
			this.sellToRepayStockBoard.setBackgroundColor(TradeColors.MINT);
			this.sellToRepayStockBoard.setBuySellView(this.sellToRepayOrder);
		}
		this.switchPage(7, this.sellToRepayPage);	
	}
	
	/**
	 * Has no stock board, and its back button is reached through mButtonBack; page number 8.
	 * zjhkCtrl is the target of code 3 in the result routing.
	 */
	private void showZjhkPage() {
		// 直接还款
		if( zjhkPage==null ) {
			this.zjhkPage = inflater.inflate(R.layout.rr_trade_buysell_zjhk_page, null);
			if( zjhkPage==null ) return;
			this.zjhkCtrl = (RR_TradeBuySell_ZJHK)this.zjhkPage.findViewById(R.id.Page_Ctrl);
			this.zjhkCtrl.showBackButton();
			this.zjhkCtrl.mButtonBack.setOnClickListener(this.backClickListener);
		}
		this.switchPage(8, this.zjhkPage);	
	}
	
	/**
	 * Links its stock board to the control and uses page number 9; zjhqCtrl is the target of code
	 * 1 in the result routing.
	 */
	private void showZjhqPage() {
		// 直接还券
		if( zjhqPage==null ) {
			this.zjhqPage = inflater.inflate(R.layout.rr_trade_buysell_zjhq_page, null);
			if( zjhqPage==null ) return;
			this.zjhqStockBoard = (SH_TradeBuySell_StockBoard)this.zjhqPage.findViewById(R.id.Stock_Board);
			this.zjhqCtrl = (RR_TradeBuySell_ZJHQ)this.zjhqPage.findViewById(R.id.Page_Ctrl);
			this.zjhqCtrl.setStockBoard(this.zjhqStockBoard);
			this.zjhqCtrl.showBackButton();
			this.zjhqCtrl.backButton.setOnClickListener(this.backClickListener);
			this.zjhqStockBoard.setBackgroundColor(TradeColors.PINK);
		}
		this.switchPage(9, this.zjhqPage);	
	}
	
	/**
	 * Does nothing, so selecting id 1003 leaves the current page and currentTab unchanged.
	 */
	private void showEmptyPage() {
	}

	/**
	 * Page number 11; only the relative order of page numbers matters, so the unused 10 has no
	 * effect.
	 */
	private void showDbphzPage() {
		// 担保品划转
		if( dbphzPage==null ) {
			this.dbphzPage = inflater.inflate(R.layout.rr_trade_buysell_dbphz_page, null);
			if( dbphzPage==null ) return;
			this.dbphzStockBoard = (SH_TradeBuySell_StockBoard)this.dbphzPage.findViewById(R.id.Stock_Board);
			this.dbphzCtrl = (RR_TradeBuySell_DBPHZ)this.dbphzPage.findViewById(R.id.Page_Ctrl);
			this.dbphzCtrl.setStockBoard(this.dbphzStockBoard);
			this.dbphzCtrl.showBackButton();
			this.dbphzCtrl.backButton.setOnClickListener(this.backClickListener);
			this.dbphzStockBoard.setBackgroundColor(TradeColors.PINK);
		}
		this.switchPage(11, this.dbphzPage);	
	}
	
	/**
	 * Unlike the order pages, this one reloads on every visit. The steps after the null check
	 * clear the requesting flag and the old data, reload the column setup and send a new request,
	 * then switch to page 12. They run even when this page is already showing, because
	 * switchPage's early return comes after them.
	 */
	private void showCancelDbpcdPage() {
		// 担保品撤单
		if( cancelOrderDbpcdPage==null ) {  
			this.cancelOrderDbpcdPage = inflater.inflate(R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
			if( cancelOrderDbpcdPage==null ) return;
			this.cancelOrderDbphz = (RR_TradeBuySell_CancelOrder_DBPHZ)this.cancelOrderDbpcdPage.findViewById(R.id.Cancel_Order);
		}
		this.app.requesting = false;  
		this.cancelOrderDbphz.clearData();  
		this.cancelOrderDbphz.initColumnConfig();
		this.cancelOrderDbphz.sendRequest();
		this.switchPage(12, this.cancelOrderDbpcdPage);	
	}
	
	/**
	 * Follows the same reload-on-every-visit order as the collateral cancel page: reset
	 * app.requesting, clear the list, load columns, send the list request, then switch to page 13.
	 */
	private void showCancelOrderPage() {
		// 委托撤单
		if( cancelOrderPage==null ) {
			this.cancelOrderPage = inflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
			if( cancelOrderPage==null ) return;
			this.shCancelOrder = (SH_TradeBuySell_CancelOrder)this.cancelOrderPage.findViewById(R.id.Cancel_Order);
		}
		this.app.requesting = false;
		this.shCancelOrder.clearList();
		this.shCancelOrder.loadColumnConfig();
		this.shCancelOrder.sendListRequest();
		this.switchPage(13, this.cancelOrderPage);	
	}
	
	/**
	 * code serves as both the "Type" extra and the request code, but onActivityResult routes the
	 * answer by result code, not by request code.
	 */
	public void startDebtQueryActivity(int code) {
		Intent intent = new Intent(this, RR_TradeQuery_RQFZ.class);
		Bundle bd = new Bundle();
		bd.putString("Title", "融券负债查询");
		bd.putInt("Type", code);
		intent.putExtras(bd);
        startActivityForResult(intent, code);
	}
	
	/**
	 * Same as startDebtQueryActivity, for RR_TradeQuery_RZMX with its own title.
	 */
	public void startMarginDetailQueryActivity(int code) {
		Intent intent = new Intent(this, RR_TradeQuery_RZMX.class);
		Bundle bd = new Bundle();
		bd.putString("Title", "融资明细查询");
		bd.putInt("Type", code);
		intent.putExtras(bd);
        startActivityForResult(intent, code);
	}

	/**
	 * Routes a chosen code to the page that asked for it: 1 goes to zjhqCtrl, 3 to zjhkCtrl and 2
	 * to sellToRepayOrder; other values are ignored. Each target field is set only in its show
	 * method, so that page must have been shown once. A null or empty resCode is only logged.
	 */
	public void setCodeFromSelectList(int code, String resCode) {
		if (resCode != null && resCode.length()>0) {
			switch (code) {
			case 1:
				this.zjhqCtrl.setCodeFromRQFZ(resCode);
				break;
			case 3:
				this.zjhkCtrl.setCodeFromRZMX(resCode);
				break;
			case 2:
				this.sellToRepayOrder.setCodeFromRZMX(resCode);
				break;
			default:
				break;
			}
		}
		else {
			Logger.errorWithTag("RR_TradeBuySellActivity", "procCodeFromSelectList--->code");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Routes by resultCode with the same 1, 3 and 2 mapping as setCodeFromSelectList; for
		// example, result 2 with extra "code" = "123456" calls
		// sellToRepayOrder.setCodeFromRZMX("123456").
		Logger.debugWithTag("RR_TradeBuySellActivity", "onActivityResult--->resultCode = " + String.valueOf(resultCode));
			
		Bundle bd = null;
		String code = null;
		switch(resultCode)
		{
		case 1:
			if (data != null) {
				bd = data.getExtras();
				if (bd != null) {
					code = bd.getString("code");
					if (code  != null && code.length()>0)
						this.zjhqCtrl.setCodeFromRQFZ(code);
					else {
						Logger.errorWithTag("RR_TradeBuySellActivity", "onActivityResult--->TYPE_ZJHQ_SELECT_RQFZ==null");
						// A missing or empty code returns here and skips the super call at the
						// end; null data or null extras instead fall through to break and still
						// reach super.
						return;
					}
				}
			}
			break;
		case 3:
			if (data != null) {
				bd = data.getExtras();
				if (bd != null) {
					code = bd.getString("code");
					if (code  != null && code.length()>0)
						this.zjhkCtrl.setCodeFromRZMX(code);
					else {
						Logger.errorWithTag("RR_TradeBuySellActivity", "onActivityResult--->TYPE_ZJHK_SELECT_RZMX==null");
						return;
					}
				}
			}
			break;
		case 2:
			if (data != null) {
				bd = data.getExtras();
				if (bd != null) {
					code = bd.getString("code");
					if (code  != null && code.length()>0)
						this.sellToRepayOrder.setCodeFromRZMX(code);
					else {
						Logger.errorWithTag("RR_TradeBuySellActivity", "onActivityResult--->TYPE_MQHK_SELECT_RZMX==null");
						return;
					}
				}
			}
			break;
		default:
			break;
		}
		// Reached for every result except the three early returns on an empty code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
