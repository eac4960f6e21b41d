/*
 * An Android trade screen that builds one function view at a time from a numeric function id and,
 * in login mode 1, lets the user switch between sub-accounts. getCommonFunctionView inflates the
 * view for an id and keeps its order form in a field, so that onResume can clear or refresh the
 * form that matches functionId. A tap on the float view opens a dialog listing the accounts, and
 * confirming a different account shows a progress dialog and sends a login through
 * qlMobileApp.tradeNet. messageHandler receives the reply: codes 200 to 204 cover retry, success
 * (the current view is rebuilt for the new account), failure, lock, timeout and disconnect. The
 * float view is hidden while any dialog or the pause state is active and shown again when they
 * end.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.LoginParams;
import obnonia.qlmobile.trade.connection.ServerEntry;
import obnonia.qlmobile.trade.connection.TradeConfig;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_CK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_QK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_History;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_Today;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Appliable;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Applied;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Buy;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.DialogUtil;
import obnonia.qlmobile.view.FloatView;

/**
 * Fields used here but not declared, such as context, qlMobileApp, functionId, contentLayout,
 * resultMap, paramMap and the jump flags, come from TradeTabHost_Base.
 */
public class TradeTabHost_Trade extends TradeTabHost_Base {
	
	/**
	 * Simple class name, used as the log tag in onResume and sendLoginRequest.
	 */
	public static final String className = TradeTabHost_Trade.class.getSimpleName();
	
	
	/**
	 * Also published as qlMobileApp.floatView so other code can reach it; it is assigned only in
	 * onCreate under login mode 1 and otherwise stays null.
	 */
	public FloatView floatView;
	
	/**
	 * Login progress dialog for an account switch, or null when none exists; the switch dialog's
	 * dismiss listener reads it to decide whether the float view may reappear.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Cached switch dialog; its dismiss listener sets it back to null, so the next tap builds a
	 * fresh one from the current account list.
	 */
	private AlertDialog accountSwitchDialog;
	
	/**
	 * Account picked in the switch dialog; it stays null until an item is clicked and keeps the
	 * last pick across later dialogs, and sendLoginRequest and the success message both read it.
	 */
	private ServerEntry currentAccount;
	/**
	 * Credentials copied from currentAccount immediately before each login request, including the
	 * retries the handler sends.
	 */
	private String m_strUser, m_strPassword;
	
	/**
	 * Kept only so clearViews can drop them after an account switch.
	 */
	Layout_KXCT_CK kxctCkLayout;
	Layout_KXCT_QK kxctQkLayout;
	
	/**
	 * keepLayout is refreshed and keepStockHkLayout re-requests page 1 when the activity resumes
	 * on function 100 or 107.
	 */
	Layout_Trade_Keep keepLayout;
	Layout_Trade_Keep_Stock_HK keepStockHkLayout;
	/**
	 * The Type1 and Type2 suffixes match the value passed to setTradeType (1 or 2) for functions
	 * 101/102 and 104/105.
	 */
	SH_TradeBuySell_BuyOrder shBuyOrderType1, shBuyOrderType2;
	SH_TradeBuySell_SellOrder shSellOrderType1, shSellOrderType2;
	TradeBuySell_BuyOrder buyOrder;
	TradeBuySell_SellOrder sellOrder;
	US_TradeBuySell_BuyOrder usBuyOrder;
	US_TradeBuySell_SellOrder usSellOrder;
	HGT_TradeBuySell_BuyOrder hgtBuyOrder;
	HGT_TradeBuySell_SellOrder hgtSellOrder;
	SGT_TradeBuySell_BuyOrder sgtBuyOrder;
	SGT_TradeBuySell_SellOrder sgtSellOrder;
	BG_TradeBuySell_BuyOrder bgBuyOrder;
	BG_TradeBuySell_SellOrder bgSellOrder;
	/**
	 * Forms for functions 109, 110 and 111; each is also given a setTradeBSType value (39, 64 or
	 * 9) together with trade type 1.
	 */
	SH_TradeBuySell_BuyOrder shBuyOrderType39;
	SH_TradeBuySell_SellOrder shSellOrderType64;
	SH_TradeBuySell_SellOrder shSellOrderType9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity as the app-wide stockTabHost before any float view setup.
		qlMobileApp.stockTabHost = this;
		// The float view (account switch) exists only in login mode 1, where the server sends the
		// sub-accounts. Every other use checks floatView for null for that reason.
		if (qlMobileApp.tradeLoginMode == 1) {
			floatView = new FloatView(this);
			qlMobileApp.floatView = floatView;
			// Starts hidden; onResume makes it visible once the activity is in the foreground.
			floatView.hide();
						
			floatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no sub-accounts, or a null list, the tap does nothing and the float
					// view stays visible.
					if(qlMobileApp.subAccountList == null || (qlMobileApp.subAccountList != null && qlMobileApp.subAccountList.size() <= 0)) {
						return;
					}
					
					// Collects account names and preselects the one matching the session; for the
					// list [A, B, C] with session account B, currentId is 1, and if the session
					// account is missing the first item (0) is preselected.
					String[] accountNames = new String[qlMobileApp.subAccountList.size()];
					int currentId = 0;
					for (int i = 0; i < qlMobileApp.subAccountList.size(); i++) {
						accountNames[i] = qlMobileApp.subAccountList.get(i).account;
						if (accountNames[i].equals(qlMobileApp.session.account)) {
							currentId = i;
						}
					}
					// The dialog is built when none is kept; its dismiss drops it, so each tap shows
					// the current accounts with the logged-in one preselected.
					if (accountSwitchDialog == null) {
						accountSwitchDialog = new AlertDialog.Builder(TradeTabHost_Trade.this)
								.setTitle("账号切换")
								.setSingleChoiceItems(accountNames, currentId,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// A click only records the choice; nothing is sent
												// until the positive button is pressed.
												currentAccount = qlMobileApp.subAccountList.get(which);
											}
										})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// No pick yet, or the pick equals the logged-in
												// account: no login is sent and only the float view
												// is restored, so opening the dialog and confirming
												// the preselected item does nothing.
												if (currentAccount == null
														|| qlMobileApp.session.account.equals(currentAccount.account)) {
													if (floatView != null && !floatView.isShown()) {
														floatView.show();
													}
													return;
												}
												// The progress dialog must be showing before the
												// positive button's automatic dismiss fires the
												// listener below, so that the listener keeps the
												// float view hidden during the login.
												hideSoftInput();
												sendLoginRequest();
											}
										})
								.setNegativeButton("返回", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
												if (floatView != null && !floatView.isShown()) {
													floatView.show();
												}
											}
										}).create();
					}
					// Set on every tap, including when a cached dialog is reused, so the dialog is
					// always dropped after it closes.
					accountSwitchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							accountSwitchDialog = null;
							if (floatView != null && !floatView.isShown()) {
								if (progressDialog == null || !progressDialog.isShowing()) {
									floatView.show();
								}
								else {
									floatView.hide();
								}
							}
						}
					});
					// The float view is hidden for as long as the dialog is up and restored by a
					// button handler or the dismiss listener.
					accountSwitchDialog.show();
					if (floatView != null) {
						floatView.hide();
					}
				}
			});
		}
	}

	/**
	 * Makes the float view visible again, then resets or refreshes the one kept form that belongs
	 * to the current functionId.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.debugWithTag(className, "onResume");
		Logger.debugWithTag("TAG", " ----- onResume");
		Logger.debugWithTag("TAG", " ----- m_function_id = " + functionId);
		
		if (floatView != null
				&& !floatView.isShown()
				&& !floatView.isShown()) {
			floatView.show();
		}
		
		// A field is null when its view has not been built yet or was dropped by clearViews, hence
		// the null checks; ids whose views keep no field (for example 103 or 3002) fall to default
		// and do nothing.
		switch (functionId){
		case 100:
		{
			if (keepLayout != null) {
				keepLayout.refreshData();
			}
		}
			break;
		case 101:
		{
			if (shBuyOrderType1 != null) {
				shBuyOrderType1.clearInputs();
			}
		}
			break;
		case 102:
		{
			if (shSellOrderType1 != null) {
				shSellOrderType1.clearInputs();
			}
		}
			break;
		case 104:
		{
			if (shBuyOrderType2 != null) {
				shBuyOrderType2.clearInputs();
			}
		}
			break;
		case 105:
		{
			if (shSellOrderType2 != null) {
				shSellOrderType2.clearInputs();
			}
		}
			break;
		case 107:
		{
			if (keepStockHkLayout != null) {
				// The argument 1 matches the page-1 requests used when list views are first built
				// below.
				keepStockHkLayout.SendRequest(1);
			}
		}
			break;
		case 3000:
		{
			if (buyOrder != null) {
				buyOrder.resetInputs();
			}
		}
			break;
		case 3001:
		{
			if (sellOrder != null) {
				sellOrder.resetInputs();
			}
		}
			break;
		case 3007:
		{
			if (usBuyOrder != null) {
				usBuyOrder.resetInputs();
			}
		}
			break;
		case 3008:
		{
			if (usSellOrder != null) {
				usSellOrder.resetInputs();
			}
		}
			break;
		case 3015:
		{
			if (hgtBuyOrder != null) {
				hgtBuyOrder.resetInputs();
			}
		}
			break;
		case 3016:
		{
			if (hgtSellOrder != null) {
				hgtSellOrder.resetInputs();
			}
		}
			break;
		case 3023:
		{
			if (sgtBuyOrder != null) {
				sgtBuyOrder.resetInputs();
			}
		}
			break;
		case 3024:
		{
			if (sgtSellOrder != null) {
				sgtSellOrder.resetInputs();
			}
		}
			break;
		case 3027:
		{
			if (bgBuyOrder != null) {
				bgBuyOrder.resetInputs();
			}
		}
			break;
		case 3028:
		{
			if (bgSellOrder != null) {
				bgSellOrder.resetInputs();
			}
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public View getCommonFunctionView(int function_id) {
		View view = null;
		switch (function_id){
		case 101:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			// The SH screens inflate a stock board and an order form together and wire them both
			// ways: the form is given the board and the board is given the form; the whole
			// inflated layout is returned.
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shBuyOrderType1 = (SH_TradeBuySell_BuyOrder)view.findViewById(R.id.Buy_Order);
			shBuyOrderType1.setTradeType(1);
			shBuyOrderType1.setStockBoard(stockBoard);
			shBuyOrderType1.setFunctionID(function_id);
			stockBoard.setBuySellView(shBuyOrderType1);
			// Buy screens get the PINK board background; the sell screens further down get MINT.
			stockBoard.setBackgroundColor(TradeColors.PINK);
		}
			break;
		case 102:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shSellOrderType1 = (SH_TradeBuySell_SellOrder)view.findViewById(R.id.Sell_Order);
			shSellOrderType1.setTradeType(1);
			shSellOrderType1.setStockBoard(stockBoard);
			shSellOrderType1.setFunctionID(function_id);
			stockBoard.setBackgroundColor(TradeColors.MINT);
			stockBoard.setBuySellView(shSellOrderType1);
			
			// A jump from the holdings view pre-fills the sell form from resultMap and paramMap;
			// the flag is cleared right away, so a later rebuild of this id opens an empty form.
			if (jumpFromKeep) {
				shSellOrderType1.fromKeepStock = true;
				shSellOrderType1.keepStockInfo = resultMap;
				shSellOrderType1.keepStockDetail = paramMap;
				shSellOrderType1.initFromKeepStock();
				jumpFromKeep = false;
			}
		}
			break;
		case 103:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Only the cancel widget found in the inflated layout is returned as the view, not the
			// layout itself.
			View tempView = inflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
			SH_TradeBuySell_CancelOrder cancelOrder = (SH_TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			cancelOrder.loadColumnConfig();
			cancelOrder.clearList();
			// Each list screen follows the same order: load its columns, clear the list, clear
			// qlMobileApp.requesting, then request page 1.
			qlMobileApp.requesting = false;
			cancelOrder.sendListRequest();
			view = cancelOrder;
		}
			break;
		case 104:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shBuyOrderType2 = (SH_TradeBuySell_BuyOrder)view.findViewById(R.id.Buy_Order);
			shBuyOrderType2.setTradeType(2);
			shBuyOrderType2.setStockBoard(stockBoard);
			shBuyOrderType2.setFunctionID(function_id);
			stockBoard.setBuySellView(shBuyOrderType2);
			stockBoard.setBackgroundColor(TradeColors.PINK);
		}
			break;
		case 105:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shSellOrderType2 = (SH_TradeBuySell_SellOrder)view.findViewById(R.id.Sell_Order);
			shSellOrderType2.setTradeType(2);
			shSellOrderType2.setStockBoard(stockBoard);
			shSellOrderType2.setFunctionID(function_id);
			stockBoard.setBackgroundColor(TradeColors.MINT);
			stockBoard.setBuySellView(shSellOrderType2);
		}
			break;
		case 100:
			keepLayout = new Layout_Trade_Keep(context, this);
			view = keepLayout;
			break;
		case 108:
			view = new Layout_Trade_Query(context, this, function_id);
			break;
		case 107:
			keepStockHkLayout = new Layout_Trade_Keep_Stock_HK(context, this);
			view = keepStockHkLayout;
			break;
		case 109:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shBuyOrderType39 = (SH_TradeBuySell_BuyOrder)view.findViewById(R.id.Buy_Order);
			// Uses the same buy layout as 101; only the setTradeBSType value (39) differs.
			shBuyOrderType39.setTradeBSType(39);
			shBuyOrderType39.setTradeType(1);
			shBuyOrderType39.setStockBoard(stockBoard);
			shBuyOrderType39.setFunctionID(function_id);
			stockBoard.setBuySellView(shBuyOrderType39);
			stockBoard.setBackgroundColor(TradeColors.PINK);
		}
			break;
		case 110:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shSellOrderType64 = (SH_TradeBuySell_SellOrder)view.findViewById(R.id.Sell_Order);
			shSellOrderType64.setTradeBSType(64);
			shSellOrderType64.setTradeType(1);
			shSellOrderType64.setStockBoard(stockBoard);
			shSellOrderType64.setFunctionID(function_id);
			stockBoard.setBackgroundColor(TradeColors.MINT);
			stockBoard.setBuySellView(shSellOrderType64);
		}
			break;
		case 111:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
			shSellOrderType9 = (SH_TradeBuySell_SellOrder)view.findViewById(R.id.Sell_Order);
			shSellOrderType9.setTradeBSType(9);
			shSellOrderType9.setTradeType(1);
			shSellOrderType9.setStockBoard(stockBoard);
			shSellOrderType9.setFunctionID(function_id);
			stockBoard.setBackgroundColor(TradeColors.MINT);
			stockBoard.setBuySellView(shSellOrderType9);
		}
			break;
		case 3000:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_buysell_buyorder, null);
			buyOrder = (TradeBuySell_BuyOrder)tempView.findViewById(R.id.Buy_Order);
			// A jump that carries a stock pre-fills the buy form through initFromModifyOrder and
			// then clears the flag so the data is used once.
			if (jumpWithStock) {
				buyOrder.fromModifyOrder = true;
				buyOrder.extendData = resultMap;
				buyOrder.detailData = paramMap;
				buyOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
			view = buyOrder;
		}
			break;
		case 3001:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_buysell_sellorder, null);
			sellOrder = (TradeBuySell_SellOrder)tempView.findViewById(R.id.Sell_Order);
			// If both flags are set, both initialisations run in turn on the same resultMap and
			// paramMap, with the with-stock one last.
			if (jumpFromKeep) {
				sellOrder.fromKeepStock = true;
				sellOrder.extendData = resultMap;
				sellOrder.detailData = paramMap;
				sellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
			if (jumpWithStock) {
				sellOrder.fromModifyOrder = true;
				sellOrder.extendData = resultMap;
				sellOrder.detailData = paramMap;
				sellOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
			view = sellOrder;
		}
			break;
		case 3002:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_buysell_modifyorder, null);
			TradeBuySell_ModifyOrder modifyOrder = (TradeBuySell_ModifyOrder)tempView.findViewById(R.id.Modify_Order);
			// The modify and cancel lists get this activity as host and return the root of the
			// inflated layout.
			modifyOrder.setHostActivity(this);
			modifyOrder.loadTableConfig();
			qlMobileApp.requesting = false;
			modifyOrder.clearList();
			modifyOrder.sendRequest(1);
			view = tempView;
		}
			break;
		case 3003:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_buysell_cancelorder, null);
			TradeBuySell_CancelOrder cancelOrder = (TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			cancelOrder.setHostActivity(this);
			cancelOrder.loadTableConfig();
			qlMobileApp.requesting = false;
			cancelOrder.clearList();
			cancelOrder.sendRequest(1);
			view = tempView;
		}
			break;
		case 3007:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.us_trade_buysell_buyorder, null);
			usBuyOrder = (US_TradeBuySell_BuyOrder)tempView.findViewById(R.id.Buy_Order);
			if (jumpWithStock) {
				usBuyOrder.isModifyOrder = true;
				usBuyOrder.extendData = resultMap;
				usBuyOrder.detailData = paramMap;
				usBuyOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
			view = usBuyOrder;
		}
			break;
		case 3008:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.us_trade_buysell_sellorder, null);
			usSellOrder = (US_TradeBuySell_SellOrder)tempView.findViewById(R.id.Sell_Order);
			if (jumpFromKeep) {
				usSellOrder.isSellFromStock = true;
				usSellOrder.extendData = resultMap;
				usSellOrder.detailData = paramMap;
				usSellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
			if (jumpWithStock) {
				usSellOrder.isModifyOrder = true;
				usSellOrder.extendData = resultMap;
				usSellOrder.detailData = paramMap;
				usSellOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
			view = usSellOrder;
		}
			break;
		case 3009:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.us_trade_buysell_modifyorder, null);
			US_TradeBuySell_ModifyOrder modifyOrder = (US_TradeBuySell_ModifyOrder)tempView.findViewById(R.id.Modify_Order);
			modifyOrder.setHostActivity(this);
			modifyOrder.loadConfig();
			qlMobileApp.requesting = false;
			modifyOrder.clearData();
			modifyOrder.requestList(1);
			view = tempView;
		}
			break;
		case 3010:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.us_trade_buysell_cancelorder, null);
			US_TradeBuySell_CancelOrder cancelOrder = (US_TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			cancelOrder.setHostActivity(this);
			cancelOrder.loadConfig();
			qlMobileApp.requesting = false;
			cancelOrder.clearData();
			cancelOrder.requestList(1);
			view = tempView;
		}
			break;
		case 3011:
			kxctCkLayout = new Layout_KXCT_CK(context, this);
			view = kxctCkLayout;
			break;
		case 3012:
			kxctQkLayout = new Layout_KXCT_QK(context, this);
			view = kxctQkLayout;
			break;
		case 3013:
			view = new Layout_KXCT_Query_Today(context, this, function_id);
			break;
		case 3014:
			view = new Layout_KXCT_Query_History(context, this, function_id);
			break;
		case 13103:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_ipo_appliable, null);
			// For the IPO screens the inflated root is itself the typed view, so it is cast
			// directly instead of being looked up by id.
			TradeIPO_Appliable ipoAppliable = (TradeIPO_Appliable)tempView;
			ipoAppliable.setHostActivity(this);
			ipoAppliable.loadColumnConfig();
			qlMobileApp.requesting = false;
			ipoAppliable.clearListData();
			ipoAppliable.sendRequest(1);
			view = ipoAppliable;
		}
			break;
		case 3005:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_ipo_applied, null);
			TradeIPO_Applied ipoApplied = (TradeIPO_Applied)tempView;
			ipoApplied.setHostActivity(this);
			// 3005 and 3006 share one layout and class, told apart only by setType(1) or
			// setType(0).
			ipoApplied.setType(1);
			ipoApplied.loadColumns();
			qlMobileApp.requesting = false;
			ipoApplied.clearList();
			ipoApplied.requestList(1);
			view = ipoApplied;
		}
			break;
		case 3006:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_ipo_applied, null);
			TradeIPO_Applied ipoApplied = (TradeIPO_Applied)tempView;
			ipoApplied.setHostActivity(this);
			ipoApplied.setType(0);
			ipoApplied.loadColumns();
			qlMobileApp.requesting = false;
			ipoApplied.clearList();
			ipoApplied.requestList(1);
			view = ipoApplied;
		}
			break;
		case 3004:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.trade_ipo_buy, null);
			TradeIPO_Buy ipoBuy = (TradeIPO_Buy)tempView;
			// The inherited paused and refreshing flags act as one-shot markers here: paused fills
			// the form from an appliable entry's tradeDate, refreshing fills it from an applied
			// entry's fields, and each flag is reset after use.
			if (paused) {
				ipoBuy.initFromAppliable(tradeDate);
				paused = false;
			}
			if (refreshing) {
				ipoBuy.initFromApplied(tradeCode, tradeDate, tradeType, tradeName, tradeSeq, tradeState, tradeRemark);
				refreshing = false;
			}
			view = ipoBuy;
		}
			break;
		case 3015:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.hgt_trade_buysell_buyorder, null);
			hgtBuyOrder = (HGT_TradeBuySell_BuyOrder)tempView.findViewById(R.id.Buy_Order);
			// The HGT, SGT and BG order forms use withStock with stockInfo and stockDetail for the
			// same jump data that the other forms keep in their own fields.
			if (jumpWithStock) {
				hgtBuyOrder.withStock = true;
				hgtBuyOrder.stockInfo = resultMap;
				hgtBuyOrder.stockDetail = paramMap;
				hgtBuyOrder.initWithStock();
				jumpWithStock = false;
			}
			view = hgtBuyOrder;
		}
			break;
		case 3016:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.hgt_trade_buysell_sellorder, null);
			hgtSellOrder = (HGT_TradeBuySell_SellOrder)tempView.findViewById(R.id.Sell_Order);
			if (jumpFromKeep) {
				hgtSellOrder.fromKeepStock = true;
				hgtSellOrder.stockInfo = resultMap;
				hgtSellOrder.stockDetail = paramMap;
				hgtSellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
			if (jumpWithStock) {
				hgtSellOrder.withStock = true;
				hgtSellOrder.stockInfo = resultMap;
				hgtSellOrder.stockDetail = paramMap;
				hgtSellOrder.initWithStock();
				jumpWithStock = false;
			}
			view = hgtSellOrder;
		}
			break;
		case 3017:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.hgt_trade_buysell_modifyorder, null);
			HGT_TradeBuySell_ModifyOrder hgtModifyOrder = (HGT_TradeBuySell_ModifyOrder)tempView.findViewById(R.id.Modify_Order);
			hgtModifyOrder.setHostActivity(this);
			hgtModifyOrder.loadFuncInfo();
			qlMobileApp.requesting = false;
			hgtModifyOrder.clearList();
			hgtModifyOrder.requestList(1);
			view = tempView;
		}
			break;
		case 3018:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.hgt_trade_buysell_cancelorder, null);
			HGT_TradeBuySell_CancelOrder hgtCancelorder = (HGT_TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			hgtCancelorder.setHostActivity(this);
			hgtCancelorder.loadFuncInfo();
			qlMobileApp.requesting = false;
			hgtCancelorder.clearList();
			hgtCancelorder.requestList(1);
			view = tempView;
		}
			break;
		case 3023:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.sgt_trade_buysell_buyorder, null);
			sgtBuyOrder = (SGT_TradeBuySell_BuyOrder)tempView.findViewById(R.id.Buy_Order);
			if (jumpWithStock) {
				sgtBuyOrder.withStock = true;
				sgtBuyOrder.stockInfo = resultMap;
				sgtBuyOrder.stockDetail = paramMap;
				sgtBuyOrder.initWithStock();
				jumpWithStock = false;
			}
			view = sgtBuyOrder;
		}
			break;
		case 3024:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.sgt_trade_buysell_sellorder, null);
			sgtSellOrder = (SGT_TradeBuySell_SellOrder)tempView.findViewById(R.id.Sell_Order);
			if (jumpFromKeep) {
				sgtSellOrder.fromKeepStock = true;
				sgtSellOrder.stockInfo = resultMap;
				sgtSellOrder.stockDetail = paramMap;
				sgtSellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
			if (jumpWithStock) {
				sgtSellOrder.withStock = true;
				sgtSellOrder.stockInfo = resultMap;
				sgtSellOrder.stockDetail = paramMap;
				sgtSellOrder.initWithStock();
				jumpWithStock = false;
			}
			view = sgtSellOrder;
		}
			break;
		case 3025:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.sgt_trade_buysell_modifyorder, null);
			SGT_TradeBuySell_ModifyOrder sgtModifyOrder = (SGT_TradeBuySell_ModifyOrder)tempView.findViewById(R.id.Modify_Order);
			sgtModifyOrder.setHostActivity(this);
			sgtModifyOrder.loadFuncInfo();
			qlMobileApp.requesting = false;
			sgtModifyOrder.clearData();
			sgtModifyOrder.requestList(1);
			view = tempView;
		}
			break;
		case 3026:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.sgt_trade_buysell_cancelorder, null);
			SGT_TradeBuySell_CancelOrder hgtCancelorder = (SGT_TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			hgtCancelorder.setHostActivity(this);
			hgtCancelorder.loadFuncInfo();
			qlMobileApp.requesting = false;
			hgtCancelorder.clearData();
			hgtCancelorder.requestList(1);
			view = tempView;
		}
			break;
		case 3027:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.bg_trade_buysell_buyorder, null);
			bgBuyOrder = (BG_TradeBuySell_BuyOrder)tempView.findViewById(R.id.Buy_Order);
			if (jumpWithStock) {
				bgBuyOrder.withStock = true;
				bgBuyOrder.stockInfo = resultMap;
				bgBuyOrder.stockDetail = paramMap;
				bgBuyOrder.initWithStock();
				jumpWithStock = false;
			}
			view = bgBuyOrder;
		}
			break;
		case 3028:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.bg_trade_buysell_sellorder, null);
			bgSellOrder = (BG_TradeBuySell_SellOrder)tempView.findViewById(R.id.Sell_Order);
			if (jumpFromKeep) {
				bgSellOrder.fromKeepStock = true;
				bgSellOrder.stockInfo = resultMap;
				bgSellOrder.stockDetail = paramMap;
				bgSellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
			if (jumpWithStock) {
				bgSellOrder.withStock = true;
				bgSellOrder.stockInfo = resultMap;
				bgSellOrder.stockDetail = paramMap;
				bgSellOrder.initWithStock();
				jumpWithStock = false;
			}
			view = bgSellOrder;
		}
			break;
		case 3029:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.bg_trade_buysell_modifyorder, null);
			BG_TradeBuySell_ModifyOrder bgModifyOrder = (BG_TradeBuySell_ModifyOrder)tempView.findViewById(R.id.Modify_Order);
			bgModifyOrder.setHostActivity(this);
			bgModifyOrder.loadFuncInfo();
			qlMobileApp.requesting = false;
			bgModifyOrder.clearList();
			// The BG lists request page 1 through requestData where the other markets call
			// requestList or sendRequest.
			bgModifyOrder.requestData(1);
			view = tempView;
		}
			break;
		case 3030:
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View tempView = inflater.inflate(R.layout.bg_trade_buysell_cancelorder, null);
			BG_TradeBuySell_CancelOrder bgCancelorder = (BG_TradeBuySell_CancelOrder)tempView.findViewById(R.id.Cancel_Order);
			bgCancelorder.setHostActivity(this);
			bgCancelorder.loadFuncInfo();
			qlMobileApp.requesting = false;
			bgCancelorder.clearList();
			bgCancelorder.requestData(1);
			view = tempView;
		}
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	protected void onPause() {
		// Hides the float view before the activity leaves the foreground; onResume shows it again.
		if (floatView != null
				&& floatView.isShown()) {
			floatView.hide();
		}
		super.onPause();
	}
		
	/**
	 * Replaces any progress dialog that is showing with a cancelable, indeterminate "logging in"
	 * dialog and hides the float view. The dialog's dismiss listener restores the float view, and
	 * an exception from show is only printed, with the caller still sending the login.
	 */
	private void hideSoftInput(){
		if (progressDialog != null && progressDialog.isShowing())
			dismissProgressDialog();
		try {
			progressDialog = ProgressDialog.show(this, "", "登录中，请稍侯……", true, true);
			if (floatView != null) {
				floatView.hide();
			}
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (floatView != null && !floatView.isShown()) {
						floatView.show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dismissProgressDialog() {
		if(progressDialog != null){
			// Cancel and dismiss are both called, then the field is set to null so later checks
			// treat the dialog as absent.
			progressDialog.cancel();
			progressDialog.dismiss();
			// This covers paths that did not go through the dialog's own dismiss listener.
			if (floatView != null
					&& !floatView.isShown()) {
				floatView.show();
			}
			progressDialog = null;
		}
	}
	
	private void sendLoginRequest() {
		// Account type, attribute and market come from the app-wide login parameters; only user
		// and password come from the chosen sub-account. currentAccount must be non-null, which
		// the positive-button check ensures before the first call.
		LoginParams loginParams = TradeConfig.buildParams(qlMobileApp);
		int account_att = loginParams.accountAtt;
		int account_type = loginParams.accountType;
		int market = loginParams.market;
		int user_type = loginParams.safeType;
		
		m_strUser = currentAccount.account;
		m_strPassword = currentAccount.password;
		
		Logger.debugWithTag("TAG", " --- m_strUser = " + m_strUser);
		Logger.debugWithTag("TAG", " --- m_strPassword = ******");
		
		// The new credentials are stored in TradeConfig before the request is sent.
		TradeConfig.setTradeParams(m_strUser, m_strPassword);
		
		// Points network replies at messageHandler, so codes 200 to 204 from this login are
		// handled here.
		qlMobileApp.tradeNet.setHandler(messageHandler);
		Logger.debugWithTag(className, "sendLoginRequest--->" + "account_type = " 
				+ account_type + ", account_att = " + account_att + ", market = " + market);
		qlMobileApp.tradeNet.sendLoginRequest(account_type, account_att, market,
				 m_strUser, m_strPassword);
	}
	
	/**
	 * Each of the three error dialogs first dismisses the login progress dialog, which also brings
	 * the float view back; their OK buttons only close the dialog.
	 */
	protected void showTimeoutDialog(Message msg) {
		dismissProgressDialog();
		new AlertDialog.Builder(this).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	protected void showLockDialog(Message msg) {
		dismissProgressDialog();
		new AlertDialog.Builder(this).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	protected void showDisconnectDialog(Message msg) {
		dismissProgressDialog();
		// Unlike the timeout and lock dialogs, this one cannot be cancelled with the back key; the
		// button must be pressed.
		new AlertDialog.Builder(this).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	/**
	 * Called after a successful switch, so that onResume does not reset forms built for the
	 * previous account before getCommonFunctionView rebuilds the current one.
	 */
	private void clearViews() {
		keepLayout = null;
		keepStockHkLayout = null;
		
		shBuyOrderType1 = null;
		shSellOrderType1 = null;
		shBuyOrderType2 = null;
		shSellOrderType2 = null;
		
		buyOrder = null;
		sellOrder = null;
		usBuyOrder = null;
		usSellOrder = null;
		
		shBuyOrderType39 = null;
		shSellOrderType64 = null;
		shSellOrderType9 = null;
		
		kxctCkLayout = null;
		kxctQkLayout = null;
	}
	
	/**
	 * Default disclaimer text; a successful switch replaces it with the non-empty text the server
	 * sends in msg.obj.
	 */
	private String disclaimerText2 = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n"
			+ "\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n"
			+ "\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n"
			+ "\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n"
			+ "\t    ● 未经授权第三方可能获得通讯及个人资料；\n"
			+ "\t    ● 阁下的指示可能不经人手审阅而执行；\n"
			+ "\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n"
			+ "\t    对于因示例金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例金融概不就此向阁下或任何其他人负责。";
	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity, and
	 * handleMessage can touch views and dialogs.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			// login reply after an account switch: arg1 0 = retry, 1 = logged in
			case 200:{
				// A reply of 0 waits 1000 ms on this thread and resends the same account's login;
				// arg1 values other than 0 and 1 are ignored and leave the progress dialog up.
				if (msg.arg1 == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					sendLoginRequest();
				}
				else if (msg.arg1 == 1) {
					dismissProgressDialog();
					// currentAccount still holds the account just logged in, so the message names
					// the new account.
					MessageHelper.showDialog(context, "切换成功, 当前资金账号:" + currentAccount.account);
					
					String disclaimerText3 = (String) msg.obj;
					// Drops the old form references, empties contentLayout and builds the view for
					// the same functionId again, so the screen shows data for the new account.
					clearViews();
					Logger.debugWithTag("TAG", " ----- m_function_id = " + functionId);
					contentLayout.removeAllViews();
					View view = getCommonFunctionView(functionId);
					contentLayout.addView(view);
					
					// An empty or null reply text keeps the previous disclaimer.
					if (disclaimerText3 != null && disclaimerText3.length() > 0) {
						disclaimerText2 = (String) msg.obj;
					}
				}
			}break;
			case 201:{
				dismissProgressDialog();
				// On failure the progress dialog closes; the server text is shown only when it is
				// non-empty, and msg.obj is expected to be a non-null String.
				String message = (String)msg.obj;
				if (message.length() > 0) {
					DialogUtil.showAlert(context, "提示", message);
				}
			}
			break;
			case 202:
				showLockDialog(msg);
				break;
			case 203:
				showTimeoutDialog(msg);
				break;
			case 204:
				showDisconnectDialog(msg);
				break;
			default:
				break;
			}
			// Passed to the base Handler after every code, including the ones handled above.
			super.handleMessage(msg);
		}

	};
	
}
