/*
 * Builds and wires the trading screens of one tab host, choosing each screen by an integer
 * function ID. getFundFunctionView inflates the layout for an ID and links the order widget with
 * its stock board. It sets the widget's buy/sell type code, trade type (1 or 2), function ID and
 * background colour, then keeps the widget in a field. setCodeFromSelectList later sends a
 * security code picked elsewhere to the stored widget for a given ID, so it has an effect only
 * after that screen has been built. The three open*Query methods start TradeQueryActivity_Base
 * with "function_id" and "Type" extras. onCreate publishes the instance on the shared qlMobileApp
 * object, and onResume refreshes the Layout_Trade_Keep view when function 2010 is current.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

/**
 * Relies on fields inherited from TradeTabHost_Base, because none of context, functionId,
 * qlMobileApp, jumpFromKeep, resultMap or paramMap is declared here.
 */
public class TradeTabHost_RZRQ extends TradeTabHost_Base {
	/**
	 * Tag passed to Logger for this class's debug and error messages.
	 */
	public static final String TAG3 = TradeTabHost_RZRQ.class
			.getSimpleName();

	/**
	 * Each field holds the widget from the most recent build of its screen, and a rebuild
	 * overwrites it. The fields stay null until getFundFunctionView has run for a matching ID,
	 * which is why every later use checks for null.
	 */
	SH_TradeBuySell_BuyOrder buyOrderFirst, buyOrderSecond; // 2000, 2002
	SH_TradeBuySell_SellOrder sellOrderFirst, sellOrderThird; // 2001, 2022
	SH_TradeBuySell_SellOrder sellOrderCredit; // 2003
	SH_TradeBuySell_SellOrder sellOrderFifth; // 2021
	RR_TradeBuySell_ZJHK zjhkPage; // 2004
	RR_TradeBuySell_ZJHK zjhkPageSecond; // 2023
	RR_TradeBuySell_ZJHQ zjhqPage; // 2005
	Layout_Trade_Keep keepView; // 2010
	SH_TradeBuySell_BuyOrder buyOrderRecall;
	SH_TradeBuySell_SellOrder sellOrderRecall; // 2007, 2008, 2012, 2013
	SH_TradeBuySell_BuyOrder buyOrderMargin, buyOrderMarginB, buyOrderMarginC;
	SH_TradeBuySell_SellOrder sellOrderMargin, sellOrderMarginB,
			sellOrderFourth; // 2014, 2015, 2016, 2017, 2018, 2024
	RR_TradeBuySell_DBPHZ dbphzPage; // 2019

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores this instance in the shared app object after the base setup has run, so code
		// holding qlMobileApp can call back into this host.
		qlMobileApp.mTradeTabHost_RZRQ = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.debugWithTag(TAG3, "onResume");
		// Only function 2010 reacts to resume. keepView is null until getFundFunctionView(2010)
		// has created it, hence the guard.
		switch (functionId) {
		case 2010:
			if (keepView != null) {
				keepView.refreshData();
			}
			break;
		}
	}

	@Override
	public View getFundFunctionView(int funcID) {
		View view = null;
		switch (funcID) {
		// Every order case follows one pattern. It inflates the buy or sell layout, finds the
		// board and the order widget, and links them both ways: the widget gets the board through
		// setStockBoard, and the board gets the widget through setBuySellView. Buy screens use
		// PINK and sell screens use MINT.
		case 2000:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderFirst = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			// The buy/sell code and trade type are set as a pair. The same 0x30 appears again in
			// case 2016, but with trade type 2 instead of 1.
			buyOrderFirst.setTradeBSType(0x30);
			buyOrderFirst.setTradeType(1);
			buyOrderFirst.setStockBoard(stockBoard);
			buyOrderFirst.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderFirst);
			break;
		}
		case 2001:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderFirst = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			sellOrderFirst.setTradeBSType(0x31);
			sellOrderFirst.setTradeType(1);
			sellOrderFirst.setStockBoard(stockBoard);
			sellOrderFirst.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderFirst);
			break;
		}
		case 2002:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderSecond = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			buyOrderSecond.setTradeBSType(0x32);
			buyOrderSecond.setTradeType(1);
			buyOrderSecond.setStockBoard(stockBoard);
			buyOrderSecond.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderSecond);
			break;
		}
		case 2003:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderCredit = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			sellOrderCredit.setTradeBSType(0x33);
			sellOrderCredit.setTradeType(1);
			sellOrderCredit.setStockBoard(stockBoard);
			sellOrderCredit.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderCredit);
			break;
		}
		// No stock board is looked up or linked here, unlike the order cases. The page only
		// receives its function ID.
		case 2004:
			view = LayoutInflater.from(context).inflate(
					R.layout.rr_trade_buysell_zjhk_page, null);
			zjhkPage = (RR_TradeBuySell_ZJHK) view.findViewById(R.id.Page_Ctrl);
			zjhkPage.setFunctionID(funcID);
			break;
		// The page receives the board, but the board is not given a buy/sell view, unlike the
		// order screens.
		case 2005:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.rr_trade_buysell_zjhq_page, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			zjhqPage = (RR_TradeBuySell_ZJHQ) view.findViewById(R.id.Page_Ctrl);
			zjhqPage.setStockBoard(stockBoard);
			zjhqPage.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			break;
		}
		case 2006:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_cancelorder, null);
			SH_TradeBuySell_CancelOrder cancelOrderView = (SH_TradeBuySell_CancelOrder) view
					.findViewById(R.id.Cancel_Order);
			// Clears the shared requesting flag before the list request is sent. The list is
			// emptied and the column config loaded first, so the request fills a fresh list with
			// the current columns.
			qlMobileApp.requesting = false;
			cancelOrderView.clearList();
			cancelOrderView.loadColumnConfig();
			cancelOrderView.sendListRequest();
			break;
		}
		// 2007 and 2012 share one layout and one field. Only the type code differs: 2012 gives
		// 186, which is the same value as 0xba in case 2014, and 2007 gives 1.
		case 2007:
		case 2012:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderRecall = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			buyOrderRecall
					.setTradeBSType(2012 == funcID ? 186
							: 1);
			buyOrderRecall.setTradeType(1);
			buyOrderRecall.setStockBoard(stockBoard);
			buyOrderRecall.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderRecall);
			break;
		}
		// 2008 and 2013 share sellOrderRecall. 2013 gives 187, equal to 0xbb in case 2015, and
		// 2008 gives 2.
		case 2008:
		case 2013:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderRecall = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			sellOrderRecall
					.setTradeBSType(2013 == funcID ? 187
							: 2);
			sellOrderRecall.setTradeType(1);
			sellOrderRecall.setStockBoard(stockBoard);
			sellOrderRecall.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderRecall);
			// Hand-off of the stored resultMap and paramMap into the new sell widget. The three
			// fields are set before initFromKeepStock is called. The flag is cleared afterwards so
			// that a later build of this screen does not reuse old data. Only cases 2008 and 2013
			// read or clear the flag.
			if (jumpFromKeep == true) {
				sellOrderRecall.fromKeepStock = true;
				sellOrderRecall.keepStockInfo = resultMap;
				sellOrderRecall.keepStockDetail = paramMap;
				sellOrderRecall.initFromKeepStock();
				jumpFromKeep = false;
			}
			break;
		}
		// Built in code rather than inflated, with this host passed in. The reference is kept so
		// onResume can refresh it.
		case 2010:
		{
			keepView = new Layout_Trade_Keep(context, this);
			view = keepView;
			break;
		}
		// Cases 2014 to 2018, 2021 and 2024 repeat the order pattern with trade type 2. Cases 2000
		// to 2003, 2007, 2008, 2012, 2013 and 2022 use trade type 1.
		case 2014:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderMargin = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			// 0xba is 186, the same code that case 2012 passes with trade type 1.
			buyOrderMargin.setTradeBSType(0xba);
			buyOrderMargin.setTradeType(2);
			buyOrderMargin.setStockBoard(stockBoard);
			buyOrderMargin.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderMargin);
			break;
		}
		case 2015:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderMargin = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			// 0xbb is 187, matching case 2013 but with trade type 2.
			sellOrderMargin.setTradeBSType(0xbb);
			sellOrderMargin.setTradeType(2);
			sellOrderMargin.setStockBoard(stockBoard);
			sellOrderMargin.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderMargin);
			break;
		}
		case 2016:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderMarginB = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			buyOrderMarginB.setTradeBSType(0x30);
			buyOrderMarginB.setTradeType(2);
			buyOrderMarginB.setStockBoard(stockBoard);
			buyOrderMarginB.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderMarginB);
			break;
		}
		case 2017:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			buyOrderMarginC = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			buyOrderMarginC.setTradeBSType(0x32);
			buyOrderMarginC.setTradeType(2);
			buyOrderMarginC.setStockBoard(stockBoard);
			buyOrderMarginC.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			stockBoard.setBuySellView(buyOrderMarginC);
			break;
		}
		case 2018:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderFourth = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			// 0x33 is shared by cases 2003, 2018, 2022 and 2024. The trade type and the field that
			// stores the widget tell them apart.
			sellOrderFourth.setTradeBSType(0x33);
			sellOrderFourth.setTradeType(2);
			sellOrderFourth.setStockBoard(stockBoard);
			sellOrderFourth.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderFourth);
			break;
		}
		case 2019:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.rr_trade_buysell_dbphz_page, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			dbphzPage = (RR_TradeBuySell_DBPHZ) view.findViewById(R.id.Page_Ctrl);
			dbphzPage.setStockBoard(stockBoard);
			dbphzPage.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.PINK); // 设置背景色
			break;
		}
		// Mirrors case 2006: it clears the requesting flag, then clears, configures and requests.
		// The widget is not kept in a field, so setCodeFromSelectList has no case for 2020.
		case 2020:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
			RR_TradeBuySell_CancelOrder_DBPHZ cancelOrderDBPHZ = (RR_TradeBuySell_CancelOrder_DBPHZ) view
					.findViewById(R.id.Cancel_Order);
			qlMobileApp.requesting = false;
			cancelOrderDBPHZ.clearData();
			cancelOrderDBPHZ.initColumnConfig();
			cancelOrderDBPHZ.sendRequest();
			break;
		}
		case 2021:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderFifth = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			// Same 0x31 as case 2001, but with trade type 2.
			sellOrderFifth.setTradeBSType(0x31);
			sellOrderFifth.setTradeType(2);
			sellOrderFifth.setStockBoard(stockBoard);
			sellOrderFifth.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderFifth);
			break;
		}
		case 2022:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderThird = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			sellOrderThird.setTradeBSType(0x33);
			sellOrderThird.setTradeType(1);
			sellOrderThird.setStockBoard(stockBoard);
			sellOrderThird.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderThird);
			break;
		}
		// Same layout as 2004 but stored in a separate field. setCodeFromSelectList has no case
		// for 2004 or 2023, so picked codes never reach either page.
		case 2023:
			view = LayoutInflater.from(context).inflate(
					R.layout.rr_trade_buysell_zjhk_page, null);
			zjhkPageSecond = (RR_TradeBuySell_ZJHK) view.findViewById(R.id.Page_Ctrl);
			zjhkPageSecond.setFunctionID(funcID);
			break;
		case 2024:
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			sellOrderMarginB = (SH_TradeBuySell_SellOrder) view
					.findViewById(R.id.Sell_Order);
			sellOrderMarginB.setTradeBSType(0x33);
			sellOrderMarginB.setTradeType(2);
			sellOrderMarginB.setStockBoard(stockBoard);
			sellOrderMarginB.setFunctionID(funcID);
			stockBoard.setBackgroundColor(TradeColors.MINT); // 设置背景色
			stockBoard.setBuySellView(sellOrderMarginB);
			break;
		}
		default:
			break;
		}
		return view;
	}

	/**
	 * Equivalent to openTradeQuery(type, 12102).
	 */
	public void openCreditQuery(int type) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, TradeQueryActivity_Base.class);
		bundle.putInt("function_id", 12102);
		bundle.putInt("Type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Equivalent to openTradeQuery(type, 12103).
	 */
	public void openCollateralQuery(int type) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, TradeQueryActivity_Base.class);
		bundle.putInt("function_id", 12103);
		bundle.putInt("Type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 打开交易查询
	 *
	 * @param type
	 * @param funcID
	 */
	public void openTradeQuery(int type, int funcID) {
		// The query activity reads the function ID and type from the extras under the keys
		// "function_id" and "Type".
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, TradeQueryActivity_Base.class);
		bundle.putInt("function_id", funcID);
		bundle.putInt("Type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Routes a picked code by ID. IDs 1 to 3 call dedicated setters, and IDs from 2000 upward call
	 * initFromQuery on the matching widget. For example, funcID 2 and funcID 2003 both reach
	 * sellOrderCredit, but through setCodeFromRZMX and initFromQuery respectively. 2007 and 2012
	 * reach the same buyOrderRecall. An ID whose widget is still null, or that has no case, is
	 * ignored silently.
	 */
	public void setCodeFromSelectList(int funcID, String code) {
		if (code != null && code.length() > 0) {
			switch (funcID) {
			case 1:
				if (zjhqPage != null) {
					zjhqPage.setCodeFromRQFZ(code);
				}
				break;
			case 2:
				if (sellOrderCredit != null) {
					sellOrderCredit.setCodeFromRZMX(code);
				}
				break;
			case 3:
				if (zjhkPage != null) {
					zjhkPage.setCodeFromRZMX(code);
				}
				break;
			case 2000:
				if (buyOrderFirst != null) {
					buyOrderFirst.initFromQuery(code);
				}
				break;
			case 2001:
				if (sellOrderFirst != null) {
					sellOrderFirst.initFromQuery(code);
				}
				break;
			case 2002:
				if (buyOrderSecond != null) {
					buyOrderSecond.initFromQuery(code);
				}
				break;
			case 2003:
				if (sellOrderCredit != null) {
					sellOrderCredit.initFromQuery(code);
				}
				break;
			case 2005:
				if (zjhqPage != null) {
					zjhqPage.initFromQuery(code);
				}
				break;
			case 2007:
			case 2012:
				if (buyOrderRecall != null) {
					buyOrderRecall.initFromQuery(code);
				}
				break;
			case 2008:
			case 2013:
				if (sellOrderRecall != null) {
					sellOrderRecall.initFromQuery(code);
				}
				break;
			case 2014:
				if (buyOrderMargin != null) {
					buyOrderMargin.initFromQuery(code);
				}
				break;
			case 2015:
				if (sellOrderMargin != null) {
					sellOrderMargin.initFromQuery(code);
				}
				break;
			case 2016:
				if (buyOrderMarginB != null) {
					buyOrderMarginB.initFromQuery(code);
				}
				break;
			case 2017:
				if (buyOrderMarginC != null) {
					buyOrderMarginC.initFromQuery(code);
				}
				break;
			case 2018:
				if (sellOrderFourth != null) {
					sellOrderFourth.initFromQuery(code);
				}
				break;
			case 2019:
				if (dbphzPage != null) {
					dbphzPage.initFromQuery(code);
				}
				break;
			case 2021:
				if (sellOrderFifth != null) {
					sellOrderFifth.initFromQuery(code);
				}
				break;
			case 2022:
				if (sellOrderThird != null) {
					sellOrderThird.initFromQuery(code);
				}
				break;
			case 2024:
				if (sellOrderMarginB != null) {
					sellOrderMarginB.initFromQuery(code);
				}
				break;

			default:
				break;
			}
		} else {
			// A null or empty code is only logged; no widget is touched.
			Logger.errorWithTag(TAG3, "procCodeFromSelectList--->code");
		}

	}
}
