package obnonia.qlmobile.trade.rzrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.ShTradeApp;

/**
 * The margin (融资融券) jobs of the margin tab host that the trade login opens for a margin account
 * (trade.cfg [margin]), run against the trade stand-in with the margin account 880002, whose linked
 * normal account is 880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class TradeTabHost_RZRQTest {

	/** Sends an order of the quantity from a margin order form after its stock's lookup; returns the reply's text. */
	static String order(AppRun run, SH_TradeBuySell_SendOrder_Base order, String code, String quantity) {
		order.m_edit_code.setText(code);
		// The result of until is not checked here, so a slow lookup only delays the order by up to
		// 5000 ms.
		run.until(() -> order.m_txt_name.getText().length() > 0, 5000);
		run.run(300);
		// The reply text is kept before confirm is pressed, and callers test it against the
		// expected prefix.
		String reply = ShTradeApp.order(run, order, quantity);
		ShTradeApp.confirm(run);
		return reply;
	}

	@Test
	public void financingBuyIsRepaidDirectlyByItsContract() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			assertTrue(tabHost instanceof TradeTabHost_RZRQ);
			// This is a financing buy of 1000 shares of 600000 from the Buy_Order form.
			assertTrue(order(run, (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order), "600000", "1000").startsWith("委托编号："));

			ShTradeApp.open(run, tabHost, 2, 2004);
			RR_TradeBuySell_ZJHK repay = (RR_TradeBuySell_ZJHK) tabHost.findViewById(R.id.Page_Ctrl);
			// The debt total leaving "0.00" shows that the buy's debt has loaded on the repay
			// page.
			run.until(() -> !"0.00".equals(repay.mFzzjeTxt.getText().toString()), 5000);
			repay.mButton_MoreNO.performClick();
			// mButton_MoreNO opens a contract query, which AppRun records in run.shown.
			run.until(() -> run.shown instanceof TradeQueryActivity_Base, 3000);
			ListView contracts = (ListView) run.shown.findViewById(R.id.listview);
			run.until(() -> ShTradeApp.rows(contracts) == 1, 5000);
			// Tapping the one contract fills mFzjeText with its amount, 10505.00, which the submit
			// then repays.
			contracts.performItemClick(contracts.getChildAt(0), 0, 0);
			run.until(() -> repay.mFzjeText.getText().length() > 0, 5000);
			assertEquals("10505.00", repay.mFzjeText.getText().toString());
			repay.mSubmitButton.performClick();
			ShTradeApp.confirm(run);
			// awaitDialog takes the dialog's title and returns its message, so the full repayment
			// text is compared.
			assertEquals("还款成功，归还金额：10505.00", ShTradeApp.awaitDialog(run, "委托成功"));
		}
	}

	@Test
	public void marginQueriesListTheFinancingAndLendingOfTheDay() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			// One financing buy and then one short sale from the 2001 page, so the queries list
			// one debt of each kind.
			order(run, (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order), "600000", "1000");
			ShTradeApp.open(run, tabHost, 2001);
			order(run, (SH_TradeBuySell_SendOrder_Base) tabHost.findViewById(R.id.Sell_Order), "601318", "100");
			ShTradeApp.open(run, tabHost, 3);
			StringBuilder shown = new StringBuilder();
			for (int function : new int[] { 10113, 10114, 10115, 10117, 10118, 10120, 10121, 10124, 10125 }) {
				TradeQueryActivity_Base page = ShTradeApp.query(run, tabHost, function);
				shown.append(function).append('=').append(ShTradeApp.rows((ListView) page.findViewById(R.id.listview))).append(' ');
				// Each page is finished before the next function is queried.
				page.finish();
			}
			// financing and lending debts, the summary, open contracts (both), closed (none), the
			// financing and lending contracts, the financing and lending details
			assertEquals("10113=1 10114=1 10115=1 10117=2 10118=0 10120=1 10121=1 10124=1 10125=1 ", shown.toString());
		}
	}

	@Test
	public void sellToRepaySellsACollateralHolding() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			// This sells 100 shares of 601318 from collateral through the page opened as 2003
			// under menu 2.
			ShTradeApp.open(run, tabHost, 2, 2003);
			assertTrue(order(run, (SH_TradeBuySell_SendOrder_Base) tabHost.findViewById(R.id.Sell_Order), "601318", "100").startsWith("委托编号："));
		}
	}

	@Test
	public void shortSaleIsReturnedDirectlyWithHeldShares() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			ShTradeApp.open(run, tabHost, 2001);
			// The short sale of 100 shares of 601318 makes the lending debt that the return below
			// settles.
			order(run, (SH_TradeBuySell_SendOrder_Base) tabHost.findViewById(R.id.Sell_Order), "601318", "100");
			ShTradeApp.open(run, tabHost, 2, 2005);
			RR_TradeBuySell_ZJHQ ret = (RR_TradeBuySell_ZJHQ) tabHost.findViewById(R.id.Page_Ctrl);
			ret.codeEdit.setText("601318");
			run.until(() -> ret.stockNameText.getText().length() > 0, 5000);
			// After the name appears, the test runs 500 ms more before the amount is typed.
			run.run(500);
			ret.amountEdit.setText("100");
			ret.commitButton.performClick();
			ShTradeApp.confirm(run);
			assertTrue(ShTradeApp.awaitDialog(run, "委托成功").startsWith("委托编号："));
		}
	}

	@Test
	public void marginHoldingOpensTheCollateralSellWithItsStock() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			ShTradeApp.open(run, tabHost, 2010);
			ListView list = (ListView) tabHost.findViewById(R.id.listview);
			run.until(() -> ShTradeApp.rows(list) == 1, 5000);
			// Tapping the one holding switches to Sell_Order with the stock code and the account
			// E880002001 filled in, as checked below.
			list.performItemClick(list.getChildAt(0), 0, 0);
			run.run(500);
			SH_TradeBuySell_SendOrder_Base sell = (SH_TradeBuySell_SendOrder_Base) tabHost.findViewById(R.id.Sell_Order);
			run.until(() -> sell.m_txt_name.getText().length() > 0, 5000);
			assertEquals("601318", sell.m_edit_code.getText().toString());
			assertEquals("E880002001", sell.m_txt_account.getText().toString());
			// The test then sells 200 shares of that holding through the shared order step.
			assertTrue(order(run, sell, "601318", "200").startsWith("委托编号："));
		}
	}

	@Test
	public void collateralMovedOutToTheNormalAccountIsListedForCancelling() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880002", 1);
			ShTradeApp.open(run, tabHost, 2019);
			RR_TradeBuySell_DBPHZ move = (RR_TradeBuySell_DBPHZ) tabHost.findViewById(R.id.Page_Ctrl);
			move.codeEdit.setText("601318");
			run.until(() -> move.stockNameText.getText().length() > 0, 5000);
			run.run(500);
			// The test picks spinner position 0 for the transfer direction and moves 300 shares of
			// 601318.
			move.tradeTypeSpinner.setSelection(0);
			move.amountEdit.setText("300");
			move.commitButton.performClick();
			// The confirm dialog is checked for the transfer-direction label before it is
			// accepted.
			assertTrue(ShTradeApp.awaitDialog(run, "委托确认").contains("划转方向："));
			ShTradeApp.confirm(run);
			assertTrue(ShTradeApp.awaitDialog(run, "划转成功").startsWith("委托编号："));
			ShTradeApp.confirm(run);

			ShTradeApp.open(run, tabHost, 2020);
			ListView list = (ListView) tabHost.findViewById(R.id.listview);
			// The transfer just made is the only row on the 2020 page.
			run.until(() -> ShTradeApp.rows(list) == 1, 5000);
			assertEquals(1, ShTradeApp.rows(list));
			list.performItemClick(list.getChildAt(0), 0, 0);
			// Tapping the row asks for a cancel confirmation that names 601318.
			assertTrue(ShTradeApp.awaitDialog(run, "撤单确认").contains("601318"));
			ShTradeApp.confirm(run);
			// the stand-in moves collateral at once, so it answers the cancel with its refusal
			assertEquals("担保品划转已即时完成，不能撤单", ShTradeApp.awaitDialog(run, "提示"));
		}
	}
}
