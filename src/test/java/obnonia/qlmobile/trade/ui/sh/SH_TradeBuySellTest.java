/*
 * Tests the A-share order forms under Robolectric, with ShTradeApp as the application. Each test
 * starts the main tab host, logs in as 880001 with attribute 0 through ShTradeApp.login, and finds
 * its form by view id in the returned trade tab host. ShTradeApp.lookUp waits until the form shows
 * a name and is no longer busy. ShTradeApp.order types the quantity, commits, confirms and returns
 * the message of the 委托已发送 dialog. Some tests first tap a menu id through ShTradeApp.open to
 * switch the form to the cancel list, the holdings, a market buy or a conversion.
 */
package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * The A-share order jobs of the stock trade tab host (trade.cfg market=sh), run from the main tab
 * host against the trade stand-in with account 880001 (stubs/data/trade-*.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class SH_TradeBuySellTest {

	@Test
	public void buyLooksUpTheStockAndSendsTheOrderAtTheSellOnePrice() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			// The buy form is in the tab host right after login, so no menu is tapped first.
			SH_TradeBuySell_BuyOrder buy = (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			ShTradeApp.lookUp(run, buy, "600000");
			assertEquals("浦发银行", buy.m_txt_name.getText().toString());
			assertEquals("A880001001", buy.m_txt_account.getText().toString());
			assertEquals("10.51", buy.m_edit_trade_price.getText().toString());
			// The sent dialog's message has the order-number label on its own line, with the
			// number on the next.
			assertTrue(ShTradeApp.order(run, buy, "200").startsWith("委托编号：\n1"));
		}
	}

	@Test
	public void openOrderIsCancelledFromTheCancelList() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			SH_TradeBuySell_BuyOrder buy = (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			ShTradeApp.lookUp(run, buy, "600000");
			buy.m_edit_trade_price.setText("10.00"); // under the last price: the order stays open
			ShTradeApp.order(run, buy, "100");
			// Dismisses the sent dialog that order left in front.
			ShTradeApp.confirm(run);

			ShTradeApp.open(run, tabHost, 103);
			SH_TradeBuySell_CancelOrder cancel = (SH_TradeBuySell_CancelOrder) tabHost.findViewById(R.id.Cancel_Order);
			ListView list = (ListView) cancel.findViewById(R.id.listview);
			// The wait's result is not asserted, so that the assertEquals below reports the actual
			// row count when it differs.
			run.until(() -> ShTradeApp.rows(list) == 1, 5000);
			assertEquals(1, ShTradeApp.rows(list));
			// Tapping the row asks to cancel that order.
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The confirmation has two spaces after the colon.
			assertTrue(ShTradeApp.awaitDialog(run, "撤单确认").contains("证券代码：  600000"));
			ShTradeApp.confirm(run);
			assertEquals("撤单请求已发送！", ShTradeApp.awaitDialog(run, "提示"));
			// The second confirm dismisses the notice, and the list then reloads.
			ShTradeApp.confirm(run);
			run.until(() -> ShTradeApp.rows(list) == 0, 5000);
			assertEquals(0, ShTradeApp.rows(list));
		}
	}

	@Test
	public void holdingOpensTheSellFormWithItsStockAndTheSaleIsSent() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			ShTradeApp.open(run, tabHost, 100);
			ListView list = (ListView) tabHost.findViewById(R.id.listview);
			// Tapping a holding opens the sell form with its stock.
			run.until(() -> ShTradeApp.rows(list) == 3, 5000); // 600000, 000858, 900901
			list.performItemClick(list.getChildAt(0), 0, 0);
			run.run(500);
			SH_TradeBuySell_SellOrder sell = (SH_TradeBuySell_SellOrder) tabHost.findViewById(R.id.Sell_Order);
			// Waits on the sell form as lookUp does on a typed code: for the name to be shown and
			// the form to be idle.
			run.until(() -> sell.m_txt_name.getText().length() > 0 && !sell.busy, 5000);
			assertEquals("600000", sell.m_edit_code.getText().toString());
			// The most that can be sold is 5000, which leaves room for the 1000 sold below.
			assertEquals("5000", sell.m_txt_amount_max.getText().toString());
			assertEquals("10.49", sell.m_edit_trade_price.getText().toString());
			assertTrue(ShTradeApp.order(run, sell, "1000").startsWith("委托编号："));
		}
	}

	@Test
	public void marketBuyIsSentWithTheMarketTypeOfTheStocksExchange() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			ShTradeApp.open(run, tabHost, 104);
			SH_TradeBuySell_BuyOrder buy = (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			ShTradeApp.lookUp(run, buy, "000858");
			// Gives the form time to refill its order-type spinner for the exchange of the
			// looked-up code.
			run.run(300);
			assertEquals(5, buy.m_spinner_trade_type.getAdapter().getCount()); // the Shenzhen market types
			assertTrue(ShTradeApp.order(run, buy, "100").startsWith("委托编号："));
		}
	}

	@Test
	public void conversionGivesUpHeldSecuritiesAsOrderType9() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			ShTradeApp.open(run, tabHost, 111);
			SH_TradeBuySell_SellOrder convert = (SH_TradeBuySell_SellOrder) tabHost.findViewById(R.id.Sell_Order);
			ShTradeApp.lookUp(run, convert, "600000");
			// The commit is done by hand rather than through order, so the confirmation can be
			// checked before it is accepted.
			convert.m_edit_trade_amount.setText("100");
			convert.m_button_commit.performClick();
			// The sell form opened from this menu sends conversions, which the confirmation's
			// trade-type line shows.
			assertTrue(ShTradeApp.awaitDialog(run, "委托确认").contains("交易类别：转股"));
			ShTradeApp.confirm(run);
			assertTrue(ShTradeApp.awaitDialog(run, "委托已发送").startsWith("委托编号："));
		}
	}

	@Test
	public void aLoneDecimalPointAsPriceIsRefusedOnCommit() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			SH_TradeBuySell_BuyOrder buy = (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			ShTradeApp.lookUp(run, buy, "600000");
			// A lone decimal point is typed as the price, and the refusal comes only on commit.
			buy.m_edit_trade_price.setText(".");
			buy.m_edit_trade_amount.setText("100");
			buy.m_button_commit.performClick();
			// The refusal shows in a dialog with its own R.id.message view, so its text is read
			// from that view, not from an AlertDialog message.
			assertEquals("价格不正确！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
			run.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000); // the message hides itself after 1.5 s
		}
	}
}
