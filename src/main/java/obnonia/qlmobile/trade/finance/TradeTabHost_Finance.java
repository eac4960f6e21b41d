/*
 * Trade tab activity that builds a sub-view for each numeric function ID: holdings, buy and sell
 * forms, order cancel and modify lists, a query screen and IPO screens. Some of the built views
 * are kept in fields so that onResume can refresh or clear the one matching functionId. One-shot
 * flags and maps inherited from the base class carry data from another screen into a new buy or
 * sell form, and each flag is cleared once used. startContract parses a contract list, asks the
 * user to confirm in a dialog, and then opens the contract signing activity.
 */
package obnonia.qlmobile.trade.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.ContractParser;
import obnonia.qlmobile.trade.fund.Layout_Fund_FXCP;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep_Stock_HK;
import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeFinanceContractActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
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

/**
 * 交易TAB界面。
 */
public class TradeTabHost_Finance extends TradeTabHost_Base {

	/**
	 * Logging tag used by onResume and startContract.
	 */
	public static final String TAG2 = TradeTabHost_Finance.class
			.getSimpleName();

	// =====================================================
	// Variables
	// =====================================================

	// 持仓界面
	Layout_Trade_Keep keepView;
	/**
	 * These order views stay null until getCommonFunctionView builds the matching function, which
	 * is why onResume checks each one before use.
	 */
	SH_TradeBuySell_BuyOrder shBuyOrder;
	SH_TradeBuySell_SellOrder shSellOrder;
	/**
	 * Built for functions 104 and 105, which use trade type 2 instead of 1.
	 */
	SH_TradeBuySell_BuyOrder shBuyOrderAlt;
	SH_TradeBuySell_SellOrder shSellOrderAlt;

	TradeBuySell_BuyOrder buyOrder;
	TradeBuySell_SellOrder sellOrder;
	US_TradeBuySell_BuyOrder usBuyOrder;
	US_TradeBuySell_SellOrder usSellOrder;
	/**
	 * Built for function 107; onResume sends its request again with argument 1.
	 */
	Layout_Trade_Keep_Stock_HK stockHkKeepView;

	// =====================================================
	// Core Methods
	// =====================================================

	// ---------------------------------------------------
	// System Methods
	// ---------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Publishes this instance on the shared application object after the base setup has run.
		qlMobileApp.tradeTabFinance = this;
	}

	/**
	 * 重新显示时，更新当前功能对应的视图。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Logger.debugWithTag(TAG2, "onResume");

		// Only functions with a stored view act here: 100 refreshes holdings, 101 to 105 clear
		// inputs, 107 sends its request again, and 3000, 3001, 3007 and 3008 reset inputs.
		// Function 103, 108, the IPO screens and the cancel and modify lists do nothing here.
		switch (functionId) {
		case 100:
			if (keepView != null) {
				keepView.refreshData();
			}
			break;
		case 101:
			if (shBuyOrder != null) {
				shBuyOrder.clearInputs();
			}
			break;
		case 102:
			if (shSellOrder != null) {
				shSellOrder.clearInputs();
			}
			break;

		case 104:
			if (shBuyOrderAlt != null) {
				shBuyOrderAlt.clearInputs();
			}
			break;
		case 105:
			if (shSellOrderAlt != null) {
				shSellOrderAlt.clearInputs();
			}
			break;
		case 107:
			if (stockHkKeepView != null) {
				stockHkKeepView.SendRequest(1);
			}
			break;
		case 3000:
			if (buyOrder != null) {
				buyOrder.resetInputs();
			}
			break;
		case 3001:
			if (sellOrder != null) {
				sellOrder.resetInputs();
			}
			break;
		case 3007:
			if (usBuyOrder != null) {
				usBuyOrder.resetInputs();
			}
			break;
		case 3008:
			if (usSellOrder != null) {
				usSellOrder.resetInputs();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 生成对应的子视图。
	 */
	@Override
	public View getCommonFunctionView(int inFunctionID) {

		View result = null;

		// Each call builds a fresh view and, for the stored kinds, replaces the field; an ID with
		// no matching case returns null.
		switch (inFunctionID) {
		// 持仓查询
		case 100:
			// The holdings view is built in code rather than inflated, and it is stored so
			// onResume can refresh it.
			keepView = new Layout_Trade_Keep(context, this);
			result = keepView;
			break;

		// 买入
		case 101: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(R.layout.sh_trade_buysell_buyorder,
					null);
			result = Layout;

			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) Layout
					.findViewById(R.id.Stock_Board);
			shBuyOrder = (SH_TradeBuySell_BuyOrder) Layout
					.findViewById(R.id.Buy_Order);

			// Trade type 1 here, against 2 in function 104, is the only difference between the two
			// buy forms.
			shBuyOrder.setTradeType(1);
			shBuyOrder.setStockBoard(board);
			shBuyOrder.setFunctionID(inFunctionID);
			// The board and the order form are linked both ways, through setStockBoard above and
			// setBuySellView here.
			board.setBuySellView(shBuyOrder);
			board.setBackgroundColor(TradeColors.PINK);
		}
			break;

		// 卖出
		case 102: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			result = Layout;

			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) Layout
					.findViewById(R.id.Stock_Board);
			shSellOrder = (SH_TradeBuySell_SellOrder) Layout
					.findViewById(R.id.Sell_Order);

			shSellOrder.setTradeType(1);
			shSellOrder.setStockBoard(board);
			shSellOrder.setFunctionID(inFunctionID);
			board.setBackgroundColor(TradeColors.MINT);
			board.setBuySellView(shSellOrder);
			// Data passed from holdings fills the sell form once; clearing the flag keeps a later
			// rebuild of function 102 empty.
			if (jumpFromKeep) {
				shSellOrder.fromKeepStock = true;
				shSellOrder.keepStockInfo = resultMap;
				shSellOrder.keepStockDetail = paramMap;
				shSellOrder.initFromKeepStock();
				jumpFromKeep = false;
			}
		}
			break;
		// 撤单
		case 103: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.sh_trade_buysell_cancelorder, null);

			// Returns the inner cancel-order view found in the inflated layout, whereas the buy
			// and sell cases return the layout root.
			SH_TradeBuySell_CancelOrder mSH_TradeBuySell_CancelOrder = (SH_TradeBuySell_CancelOrder) Layout
					.findViewById(R.id.Cancel_Order);
			result = mSH_TradeBuySell_CancelOrder;

			mSH_TradeBuySell_CancelOrder.clearList();
			mSH_TradeBuySell_CancelOrder.loadColumnConfig();
			// Every list screen here clears the shared requesting flag just before its first
			// request.
			qlMobileApp.requesting = false;
			mSH_TradeBuySell_CancelOrder.sendListRequest();
		}
			break;
		// 买入1
		case 104: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(R.layout.sh_trade_buysell_buyorder,
					null);
			result = Layout;

			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) Layout
					.findViewById(R.id.Stock_Board);
			shBuyOrderAlt = (SH_TradeBuySell_BuyOrder) Layout
					.findViewById(R.id.Buy_Order);

			shBuyOrderAlt.setTradeType(2);
			shBuyOrderAlt.setStockBoard(board);
			shBuyOrderAlt.setFunctionID(inFunctionID);
			board.setBuySellView(shBuyOrderAlt);
			board.setBackgroundColor(TradeColors.PINK);
		}
			break;

		// 卖出1
		case 105: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			result = Layout;

			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) Layout
					.findViewById(R.id.Stock_Board);
			shSellOrderAlt = (SH_TradeBuySell_SellOrder) Layout
					.findViewById(R.id.Sell_Order);

			shSellOrderAlt.setTradeType(2);
			shSellOrderAlt.setStockBoard(board);
			shSellOrderAlt.setFunctionID(inFunctionID);
			board.setBackgroundColor(TradeColors.MINT);
			board.setBuySellView(shSellOrderAlt);
		}
			break;

		// 查询
		case 108: {
			// The query view receives the function ID 108 it was built for.
			result = new Layout_Trade_Query(context, this, inFunctionID);
		}
			break;

		// IPO New Buys
		case 3004: {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The inflated root is itself the IPO buy view, so no findViewById is needed.
			TradeIPO_Buy buyView = (TradeIPO_Buy) inflater.inflate(
					R.layout.trade_ipo_buy, null);
			result = buyView;
			// paused and refreshing are one-shot flags: the first fills the IPO form from
			// tradeDate, the second from a previously applied record. Both may run, the second
			// after the first, and each is cleared after use.
			if (paused) {
				buyView.initFromAppliable(tradeDate);
				paused = false;
			}

			if (refreshing) {
				buyView.initFromApplied(tradeCode, tradeDate, tradeType,
						tradeName, tradeSeq, tradeState,
						tradeRemark);
				refreshing = false;
			}
		}
			break;

		// IPO Applied
		case 3005: {
			LayoutInflater inflater = LayoutInflater.from(context);
			TradeIPO_Applied ipoApplied = (TradeIPO_Applied) inflater.inflate(
					R.layout.trade_ipo_applied, null);
			result = ipoApplied;
			ipoApplied.setHostActivity(this);
			// Functions 3005 and 3006 build the same applied-IPO list and differ only in type, 1
			// here and 0 there.
			ipoApplied.setType(1);
			ipoApplied.clearList();
			qlMobileApp.requesting = false;
			ipoApplied.loadColumns();
			ipoApplied.requestList(1);
		}
			break;

		// IPO Applied
		case 3006: {
			LayoutInflater inflater = LayoutInflater.from(context);
			TradeIPO_Applied ipoApplied = (TradeIPO_Applied) inflater.inflate(
					R.layout.trade_ipo_applied, null);
			result = ipoApplied;
			ipoApplied.setHostActivity(this);
			ipoApplied.setType(0);
			ipoApplied.clearList();
			qlMobileApp.requesting = false;
			ipoApplied.loadColumns();
			ipoApplied.requestList(1);
		}
			break;

		// IPO Appliable
		case 13103: {
			LayoutInflater inflater = LayoutInflater.from(context);
			TradeIPO_Appliable ipoApplied = (TradeIPO_Appliable) inflater
					.inflate(R.layout.trade_ipo_appliable, null);
			result = ipoApplied;

			ipoApplied.setHostActivity(this);
			// The appliable list uses its own method names but keeps the same order: clear, reset
			// the flag, load the configuration, then request.
			ipoApplied.clearListData();
			qlMobileApp.requesting = false;
			ipoApplied.loadColumnConfig();
			ipoApplied.sendRequest(1);
		}
			break;

		case 107:
			// Stored so onResume can send its request again.
			stockHkKeepView = new Layout_Trade_Keep_Stock_HK(context, this);
			result = stockHkKeepView;
			break;

		case 3000: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(R.layout.trade_buysell_buyorder,
					null);

			buyOrder = (TradeBuySell_BuyOrder) Layout
					.findViewById(R.id.Buy_Order);
			result = buyOrder;
			// Modify-order data goes into a new buy form once, and then the flag is cleared.
			if (jumpWithStock) {
				buyOrder.fromModifyOrder = true;
				buyOrder.extendData = resultMap;
				buyOrder.detailData = paramMap;
				buyOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
		}
			break;
		case 3001: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(R.layout.trade_buysell_sellorder,
					null);

			sellOrder = (TradeBuySell_SellOrder) Layout
					.findViewById(R.id.Sell_Order);
			// Both jumps may apply in one build and they share resultMap and paramMap; if both
			// flags are set, the modify-order init runs second on the same data.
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
			// The sell form is returned only after any of the fills above.
			result = sellOrder;
		}
			break;
		// 修改订单
		case 3002: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.trade_buysell_modifyorder, null);
			result = Layout;

			TradeBuySell_ModifyOrder modifyOrder = (TradeBuySell_ModifyOrder) Layout
					.findViewById(R.id.Modify_Order);
			// The host activity is set before the list is cleared, the flag is reset and the
			// configuration is loaded; the request with argument 1 comes last.
			modifyOrder.setHostActivity(this);
			modifyOrder.clearList();
			qlMobileApp.requesting = false;
			modifyOrder.loadTableConfig();
			modifyOrder.sendRequest(1);
		}
			break;

		// 取消订单
		case 3003: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.trade_buysell_cancelorder, null);
			result = Layout;

			TradeBuySell_CancelOrder cancelOrder = (TradeBuySell_CancelOrder) Layout
					.findViewById(R.id.Cancel_Order);
			// Same order as the other list screens: set the host, clear, reset requesting, load
			// the table configuration, then request with 1.
			cancelOrder.setHostActivity(this);
			cancelOrder.clearList();
			qlMobileApp.requesting = false;
			cancelOrder.loadTableConfig();
			cancelOrder.sendRequest(1);
		}
			break;
		case 3007: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.us_trade_buysell_buyorder, null);

			usBuyOrder = (US_TradeBuySell_BuyOrder) Layout
					.findViewById(R.id.Buy_Order);
			result = usBuyOrder;
			// The US forms use isModifyOrder and isSellFromStock as their jump markers but
			// otherwise follow the same one-shot pattern as functions 3000 and 3001.
			if (jumpWithStock) {
				usBuyOrder.isModifyOrder = true;
				usBuyOrder.extendData = resultMap;
				usBuyOrder.detailData = paramMap;
				usBuyOrder.initFromModifyOrder();
				jumpWithStock = false;
			}
		}
			break;
		case 3008: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.us_trade_buysell_sellorder, null);

			usSellOrder = (US_TradeBuySell_SellOrder) Layout
					.findViewById(R.id.Sell_Order);
			result = usSellOrder;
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
		}
			break;
		case 3009: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.us_trade_buysell_modifyorder, null);
			result = Layout;

			US_TradeBuySell_ModifyOrder modifyOrder = (US_TradeBuySell_ModifyOrder) Layout
					.findViewById(R.id.Modify_Order);
			modifyOrder.setHostActivity(this);
			// Same order of clear, flag reset, configuration load and request as the non-US modify
			// list, with the US method names.
			modifyOrder.clearData();
			qlMobileApp.requesting = false;
			modifyOrder.loadConfig();
			modifyOrder.requestList(1);
		}
			break;

		// 取消订单
		case 3010: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View Layout = mInflater.inflate(
					R.layout.us_trade_buysell_cancelorder, null);
			result = Layout;

			US_TradeBuySell_CancelOrder cancelOrder = (US_TradeBuySell_CancelOrder) Layout
					.findViewById(R.id.Cancel_Order);
			cancelOrder.setHostActivity(this);
			// The US cancel list follows the same sequence with clearData, loadConfig and
			// requestList.
			cancelOrder.clearData();
			qlMobileApp.requesting = false;
			cancelOrder.loadConfig();
			cancelOrder.requestList(1);
		}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public View getQueryFunctionView(int ID) {
		// Only query ID 1007 yields a view; any other ID returns null.
		Layout_Fund_FXCP fxcp = null;
		switch (ID) {
		case 1007: {
			fxcp = new Layout_Fund_FXCP(context);
		}
			break;

		default:
			break;
		}
		return fxcp;
	}

	/**
	 * 列出需要阅读的合同条目，用户确认后启动合同签署界面
	 * 
	 * @param stockCode
	 *            证券代码
	 * @param contractCode
	 *            合同编号
	 * @param protocol
	 *            合同条目协议串
	 */
	public void startContract(final String stockCode,
			final String contractCode, final String protocol) {
		// parseContracts gives null for a null or empty protocol and an empty list when the first
		// segment is empty; both cases end in the error log below.
		ArrayList<ContractParser.ContractItem> contractItems = ContractParser
				.parseContracts(protocol);

		if (contractItems != null && contractItems.size() > 0) {
			// 将合同内容加进去
			String contractContent = new String();
			// The message lists item names numbered from 1 under the greeting; for example, items
			// A and B add the tab-indented lines "1. A" and "2. B".
			contractContent = "尊敬的客户：\r\n\t请您在正式签署合同前，按照系统给定的先后顺序和提示仔细阅读如下条目对应的内容，全部同意接受后方可提交合同签署请求：\r\n";
			for (int i = 0; i < contractItems.size(); i++) {
				contractContent += "\t" + (i + 1) + ". "
						+ contractItems.get(i).name + "\r\n";
			}
			// 这里再加上一个询问
			contractContent += "\r\n请您确定是否要继续操作？";

			// The dialog is cancelable, so dismissing it with back has the same effect as the
			// negative button: nothing is launched.
			AlertDialog alert = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage(contractContent)
					.setCancelable(true)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Bundle bundle = new Bundle();
							Intent intent = new Intent(
									TradeTabHost_Finance.this,
									TradeFinanceContractActivity.class);
							// Passes the stock code, the contract number and the unparsed protocol
							// string; the receiving activity has to read these exact key
							// spellings.
							bundle.putString("zqdm", stockCode);
							bundle.putString("htbh", contractCode);
							bundle.putString("protocal", protocol);
							intent.putExtras(bundle);

							// Starts the signing activity from this tab activity, since the intent
							// was built with the outer instance.
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 对话框会自动关闭，不需要额外代码
						}
					}).create();
			alert.show();
		} else {
			// Reached for a null list and an empty list alike; no dialog is shown.
			Logger.errorWithTag(TAG2, "startContract--->list==null");
		}
	}

}
