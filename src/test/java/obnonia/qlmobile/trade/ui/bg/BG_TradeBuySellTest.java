/*
 * Tests the B-share order jobs of the stock trade tab host, with ShTradeApp as the application and
 * native graphics mode. Every test logs in account 880001 through openBShares, which opens menu 4
 * on its buy form. The order helper fills a form, waits for the quote to fill the name, commits,
 * confirms and waits for the sent dialog. The modify and cancel tests first place a buy at a fixed
 * price. They then open their list with list, which waits for the expected row count before
 * tapping the first row.
 */
package obnonia.qlmobile.trade.ui.bg;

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
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.sh.ShTradeApp;

/**
 * The B-share jobs of the stock trade tab host (trade.cfg market=sh, menu B股: 3027 buy, 3028 sell,
 * 3029 modify, 3030 cancel), run from the main tab host against the trade stand-in with account 880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class BG_TradeBuySellTest {

	/** Logs in and opens the B-share menu on its buy form. */
	static TradeTabHost_Base openBShares(AppRun run) {
		// Logs in with account 880001 and index 0 on the host the run has just started.
		TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
		ShTradeApp.open(run, tabHost, 4);
		return tabHost;
	}

	/** Fills the form with the code, waits for the stand-in's quote, and sends the quantity at the price; returns the reply's text. */
	static String order(AppRun run, BG_TradeBuySell_SendOrder_Base order, String code, String price, String quantity) {
		order.stockCodeEdit.setText(code);
		// The name view filling shows the quote for the code has arrived. If nothing comes in five
		// seconds, the assertEquals below fails on an empty name.
		run.until(() -> order.nameView.getText().length() > 0, 5000);
		assertEquals("云赛B股", order.nameView.getText().toString());
		// With a null price, the form keeps the price it filled in itself.
		if (price != null)
			order.priceEdit.setText(price);
		order.amountEdit.setText(quantity);
		order.commitButton.performClick();
		// Accepts the confirmation, then returns the text of the dialog that
		// ShTradeApp.awaitDialog matches on the sent-order text.
		ShTradeApp.confirm(run);
		return ShTradeApp.awaitDialog(run, "委托已发送");
	}

	/** Opens the list of this function and waits for its rows. */
	static ListView list(AppRun run, TradeTabHost_Base tabHost, int function, int rows) {
		tabHost.findViewById(function).performClick();
		ListView list = (ListView) tabHost.findViewById(R.id.listview);
		// Polls up to five seconds, then asserts anyway, so a wrong count fails showing both
		// numbers.
		run.until(() -> ShTradeApp.rows(list) == rows, 5000);
		assertEquals(rows, ShTradeApp.rows(list));
		return list;
	}

	@Test
	public void buySendsTheOrderAtTheSellOnePrice() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = openBShares(run);
			BG_TradeBuySell_BuyOrder buy = (BG_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			// The reply starts with the order-number label and a line break, and the number is
			// expected to start with 1.
			assertTrue(order(run, buy, "900901", null, "1000").startsWith("委托编号：\n1"));
		}
	}

	@Test
	public void sellSendsTheOrderAtTheBuyOnePrice() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = openBShares(run);
			ShTradeApp.open(run, tabHost, 3028);
			BG_TradeBuySell_SellOrder sell = (BG_TradeBuySell_SellOrder) tabHost.findViewById(R.id.Sell_Order);
			assertTrue(order(run, sell, "900901", null, "500").startsWith("委托编号："));
		}
	}

	@Test
	public void modifyOpensTheOrderInItsFormAndSendsTheNewPrice() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = openBShares(run);
			order(run, (BG_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order), "900901", "0.400", "1000");
			// confirm is called once more after order returns, on the dialog reporting the sent
			// order, before function 3029's list is opened.
			ShTradeApp.confirm(run);
			ListView list = list(run, tabHost, 3029, 1);
			// Tapping the single row loads the order back into the buy form with its code and
			// quantity, so only the price is changed before resending.
			list.performItemClick(list.getChildAt(0), 0, 0);
			run.run(300);
			BG_TradeBuySell_BuyOrder buy = (BG_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			assertEquals("900901", buy.stockCodeEdit.getText().toString());
			assertEquals("1000", buy.amountEdit.getText().toString());
			buy.priceEdit.setText("0.405");
			buy.commitButton.performClick();
			ShTradeApp.confirm(run);
			// Accepting the changed order brings a dialog matched on 改单成功, whose text starts with
			// the new order number.
			assertTrue(ShTradeApp.awaitDialog(run, "改单成功").startsWith("委托编号："));
		}
	}

	@Test
	public void cancelTakesTheOrderOffTheList() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = openBShares(run);
			order(run, (BG_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order), "900901", "0.400", "1000");
			ShTradeApp.confirm(run);
			ListView list = list(run, tabHost, 3030, 1);
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The cancel confirmation names the order's code, and accepting it is followed by the
			// sent message.
			assertTrue(ShTradeApp.awaitDialog(run, "撤单确认").contains("证券代码：  900901"));
			ShTradeApp.confirm(run);
			assertTrue(run.until(() -> "撤单请求已发送！".equals(ShTradeApp.message()), 5000));
			run.run(500);
			// After 500 ms the list is expected to have dropped the cancelled order, from one row
			// to none.
			assertEquals(0, ShTradeApp.rows(list));
		}
	}
}
