/*
 * Tests the Hong Kong order pages of the trade host. Each test logs in through TradeTabs.logIn and
 * opens a page by function id. Orders go through order, which waits for the name and for a real
 * amount that may be ordered, types the price and quantity, accepts the confirmation and waits for
 * the order number. Change and cancel need an open order: placeOpenOrder sends one through the
 * trade link and runs a second before the list page opens, and the list tests count the page's
 * listItems. One test scrolls a modify list holding another market's order between two HK orders,
 * to check that no order is listed twice.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep_Stock_HK;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTabs;

/**
 * The Hong Kong order pages of the trade tab host (menu 港股) against the trade stand-in: buy, sell,
 * change and cancel an order.
 */
@RunWith(RobolectricTestRunner.class)
public class HkOrdersTest {

	/** Places an HK limit buy below the last price, so that it stays open (146/32). */
	static void placeOpenOrder(AppRun run, String code, String price, int quantity) {
		// The quantity is passed both as the amount and again further along. The one-second run
		// that follows lets the order be recorded before any page queries it.
		run.app.tradeNet.queryHistory(1, code, price, quantity, 9, 0, quantity, 4, 0);
		run.run(1000);
	}

	/** Types the code, the price (null: the one the page proposes) and the quantity into an order page and commits it. */
	static String order(AppRun run, TradeBuySell_SendOrder_Base page, String code, String name, String price, String quantity) {
		page.codeEdit.setText(code);
		assertTrue(run.until(() -> page.nameView.getText().toString().equals(name), 5000));
		// The regex matches an empty text or a single 0, so the wait ends only once the page shows
		// some other amount.
		assertTrue(run.until(() -> !page.availableNumView.getText().toString().matches("0?"), 5000)); // what may be ordered
		if (price != null) {
			page.priceEdit.setText(price);
		}
		page.amountEdit.setText(quantity);
		page.commitButton.performClick();
		// The confirmation must start with the fund account line of 880001, and its full text is
		// returned for the callers to check.
		String confirm = TradeTabs.awaitMessageStarting(run, "资金帐号：880001\n");
		TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
		// The reply to an accepted order starts with the order-number label, and five seconds are
		// allowed for it.
		assertTrue(run.until(() -> TradeTabs.shows() && TradeTabs.message().startsWith("委托编号："), 5000));
		return confirm;
	}

	@Test
	public void buysAndTheOrderFillsIntoTheHoldings() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			TradeBuySell_BuyOrder buy = (TradeBuySell_BuyOrder) TradeTabs.open(run, trade, 3000);
			String confirm = order(run, buy, "00700", "腾讯控股", "351.000", "100"); // through the last price: it fills
			assertTrue(confirm, confirm.contains("证券名称：腾讯控股\n交易类别：买入\n"));
			assertTrue(confirm, confirm.contains("买入数量：100 股\n成交金额: "));

			// Function 107 opens the holdings. 400 shares of 00700 after a fill of 100 means 300
			// were held before the buy.
			Layout_Trade_Keep_Stock_HK keep = (Layout_Trade_Keep_Stock_HK) TradeTabs.open(run, trade, 107);
			assertTrue(String.valueOf(keep.mainRows), run.until(() -> keep.mainRows.stream()
					.anyMatch(row -> "00700".equals(row.get("证券代码")) && "400".equals(row.get("持仓数量"))), 5000));
		}
	}

	@Test
	public void sells() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			TradeBuySell_SellOrder sell = (TradeBuySell_SellOrder) TradeTabs.open(run, trade, 3001);
			// 400 shares are sold at the price the page proposes. Only the confirmation lines are
			// checked, not a fill.
			String confirm = order(run, sell, "00005", "汇丰控股", null, "400");
			assertTrue(confirm, confirm.contains("交易类别：卖出\n"));
			assertTrue(confirm, confirm.contains("卖出数量：400 股\n"));
		}
	}

	/** Logs in and fills the buy page with 100 shares of 00700 once what may be ordered has come. */
	static TradeBuySell_BuyOrder buyForm(AppRun run) {
		// 3000 is the same buy page the fill test opens.
		TradeBuySell_BuyOrder buy = (TradeBuySell_BuyOrder) TradeTabs.open(run, TradeTabs.logIn(run), 3000);
		buy.codeEdit.setText("00700");
		assertTrue(run.until(() -> !buy.availableNumView.getText().toString().matches("0?"), 5000));
		buy.amountEdit.setText("100");
		return buy;
	}

	@Test
	public void buysAtTheAuctionLimitType() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeBuySell_BuyOrder buy = buyForm(run);
			// Selection 1 switches the order type before the commit, leaving the filled code and
			// quantity in place.
			buy.tradeTypeSpinner.setSelection(1); // 竞价限价盘: no price, what may be ordered shows "-"
			run.run(300);
			assertEquals("-", buy.availableNumView.getText().toString());
			// Even with no price and a dash for the amount, the commit still goes through the
			// confirmation and the order number.
			TradeTabs.commitOrder(run, buy.commitButton);
		}
	}

	@Test
	public void confirmsAgainAfterTheConfirmationIsCancelled() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeBuySell_BuyOrder buy = buyForm(run);
			buy.commitButton.performClick();
			TradeTabs.awaitMessageStarting(run, "资金帐号：880001\n");
			// Cancelling the confirmation must leave the page able to commit again. The second
			// commitOrder proves it by reaching a new confirmation and an order number.
			TradeTabs.dialog().cancel(); // the back key
			run.run(300);
			TradeTabs.commitOrder(run, buy.commitButton);
		}
	}

	/** Opens an order list page with the one open order placed before. */
	static TradeBuySell_ChangeOrder_Base openList(AppRun run, TradeTabHost_Trade trade, int function) {
		// The order is placed before the page opens, so the page's first load already finds it.
		placeOpenOrder(run, "00005", "60.000", 400);
		View page = TradeTabs.open(run, trade, function);
		// 3002 selects the modify list, and any other function is taken as the cancel list.
		TradeBuySell_ChangeOrder_Base list = (TradeBuySell_ChangeOrder_Base) page.findViewById(function == 3002
				? obnonia.qlmobile.guangfa.hk.R.id.Modify_Order : obnonia.qlmobile.guangfa.hk.R.id.Cancel_Order);
		// Counts the page's loaded items rather than the list's rows, so header and loading rows
		// play no part.
		assertTrue(run.until(() -> list.listItems.size() == 1, 5000));
		return list;
	}

	@Test
	public void changesAnOpenOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			TradeBuySell_ChangeOrder_Base list = openList(run, trade, 3002);
			TradeTabs.tapRow(run, list.listView, 0);
			TradeBuySell_BuyOrder form = (TradeBuySell_BuyOrder) TradeTabs.content(trade);
			// The modify row opens the buy form filled with the order's code 00005 and quantity
			// 400.
			assertEquals("00005", form.codeEdit.getText().toString());
			assertEquals("400", form.amountEdit.getText().toString());

			form.priceEdit.setText("61.000");
			form.commitButton.performClick();
			// The change confirmation is matched by its question anywhere in the text, and then
			// its reply must be titled 改单成功.
			assertTrue(run.until(() -> TradeTabs.shows() && TradeTabs.message().contains("您确认要改单吗？"), 5000));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(run.until(() -> TradeTabs.shows() && TradeTabs.message().startsWith("委托编号："), 5000));
			assertEquals("改单成功", String.valueOf(org.robolectric.Shadows.shadowOf(TradeTabs.dialog()).getTitle()));
		}
	}

	@Test
	public void listsEachOrderOnceAfterScrollingPastAnotherMarketsOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			placeOpenOrder(run, "00005", "60.000", 400);
			// Placed between the two HK orders, so the list's loads must step over a row of
			// another market.
			run.app.tradeNet.queryTrades(1, "AAPL", "150.00", 10, 32); // a US order between the two
			run.run(1000);
			placeOpenOrder(run, "00005", "59.000", 400);
			TradeBuySell_ChangeOrder_Base list = (TradeBuySell_ChangeOrder_Base) TradeTabs.open(run, trade, 3002)
					.findViewById(obnonia.qlmobile.guangfa.hk.R.id.Modify_Order);
			// The two HK orders at 60.000 and 59.000 are expected, and the AAPL order is not.
			assertTrue(run.until(() -> list.listItems.size() == 2, 5000));
			// Calls the scroll listener directly with the idle state, as a finished scroll would,
			// so the page may load further. The count staying at 2 shows that load added no
			// repeat.
			list.scrollListener.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			run.run(1000);
			assertEquals(2, list.listItems.size());
		}
	}

	@Test
	public void cancelsAnOpenOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			TradeBuySell_ChangeOrder_Base list = openList(run, trade, 3003);
			TradeTabs.tapRow(run, list.listView, 0);
			assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要撤单吗？"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			TradeTabs.awaitMessage(run, "撤单请求已发送！");
			// The items empty once the cancel is accepted and the page has reloaded.
			assertTrue(run.until(() -> list.listItems.isEmpty(), 5000));
		}
	}
}
