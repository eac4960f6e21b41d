/*
 * Tests the Shanghai and Shenzhen connect order pages of the trade host. Each is opened by a menu
 * id, HGT 5 or SGT 6, followed by a function id. Buys and sells go through order and
 * TradeTabs.commitOrder. Change and cancel first place one open order through the trade link's
 * queryHistory, then open the list page, wait for its single row and tap it. The helpers take the
 * menu as a parameter, so one body serves both markets. change casts the form to
 * HGT_TradeBuySell_SendOrder_Base whichever market it came from.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTabs;

/**
 * The 沪股通 and 深股通 order pages of the trade tab host (menus 沪股通, 深股通) against the trade
 * stand-in: buy, sell, change and cancel an order.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectOrdersTest {
	/**
	 * Menu ids of the two connect menus, tapped before the function id in TradeTabs.open.
	 */
	static final int HGT = 5, SGT = 6;

	/** Types a code and a quantity into an order page, commits it and returns the confirmation. */
	static String order(AppRun run, HGT_TradeBuySell_SendOrder_Base page, String code, String name, String quantity) {
		page.codeInput.setText(code);
		// Waiting for the exact name checks that the code resolved to the expected security before
		// the quantity is typed.
		assertTrue(run.until(() -> page.nameView.getText().toString().equals(name), 5000));
		page.amountInput.setText(quantity);
		// commitOrder returns the confirmation text, which the tests search for the lines they
		// check.
		return TradeTabs.commitOrder(run, page.commitButton);
	}

	@Test
	public void buysThroughHgt() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			String confirm = order(run, (HGT_TradeBuySell_BuyOrder) TradeTabs.open(run, trade, HGT, 3015), "600519", "贵州茅台", "100");
			assertTrue(confirm, confirm.contains("交易类别：买入\n"));
		}
	}

	@Test
	public void sellsThroughHgt() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			// Places a holding of 200 shares of 601318, matching the quantity the sell below asks
			// for.
			run.app.tradeNet.queryHistory(1, "601318", "46.00", 200, 12, 0, 100, 1, 0); // a holding to sell
			String confirm = order(run, (HGT_TradeBuySell_SellOrder) TradeTabs.open(run, trade, HGT, 3016), "601318", "中国平安", "200");
			assertTrue(confirm, confirm.contains("卖出数量：200 股\n"));
		}
	}

	@Test
	public void buysThroughSgt() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			String confirm = order(run, (SGT_TradeBuySell_BuyOrder) TradeTabs.open(run, trade, SGT, 3023), "000858", "五粮液", "100");
			assertTrue(confirm, confirm.contains("证券代码：000858\n"));
		}
	}

	/** Places an open buy under the last price, opens the list page and returns its list. */
	static ListView openList(AppRun run, TradeTabHost_Trade trade, int menu, int function, int id) {
		if (menu == HGT) {
			// Each market gets its own security and price, so that the chosen market's list can be
			// waited on for exactly one row.
			run.app.tradeNet.queryHistory(1, "600519", "1600.00", 100, 12, 0, 100, 1, 0);
		} else {
			run.app.tradeNet.queryHistory(1, "000858", "140.00", 100, 128, 0, 100, 1, 0);
		}
		// Gives the placed order a second to be recorded before the list page queries it.
		run.run(1000);
		android.view.View page = TradeTabs.open(run, trade, menu, function).findViewById(id);
		// The two markets' list pages are different classes here, so the list view is taken from
		// whichever one the page is.
		ListView list = page instanceof HGT_TradeBuySell_ChangeOrder_Base ? ((HGT_TradeBuySell_ChangeOrder_Base) page).listView
				: ((SGT_TradeBuySell_ChangeOrder_Base) page).listView;
		assertTrue(run.until(() -> TradeTabs.rows(list) == 1, 5000));
		return list;
	}

	/** Taps the open order of the modify list, changes its price and sends the change. */
	static void change(AppRun run, TradeTabHost_Trade trade, int menu, int function) {
		TradeTabs.tapRow(run, openList(run, trade, menu, function, R.id.Modify_Order), 0);
		HGT_TradeBuySell_SendOrder_Base form = (HGT_TradeBuySell_SendOrder_Base) TradeTabs.content(trade);
		// Tapping the row swaps the list for the same market's buy form, filled with the order's
		// quantity of 100.
		assertTrue(form instanceof HGT_TradeBuySell_BuyOrder || form instanceof SGT_TradeBuySell_BuyOrder);
		assertEquals("100", form.amountInput.getText().toString());
		// The new price differs from the one placed in openList: 1610.00 against 1600.00, or
		// 141.00 against 140.00.
		form.priceInput.setText(menu == HGT ? "1610.00" : "141.00");
		form.commitButton.performClick();
		// The confirmation starts with the fund account line and ends with the change question.
		// The reply after accepting it is titled 改单成功.
		assertTrue(TradeTabs.awaitMessageStarting(run, "资金帐号：").endsWith("您确认要改单吗？"));
		TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
		TradeTabs.awaitMessageStarting(run, "委托编号：");
		assertEquals("改单成功", String.valueOf(Shadows.shadowOf(TradeTabs.dialog()).getTitle()));
	}

	/** Taps the open order of the cancel list and confirms: the list empties. */
	static void cancel(AppRun run, TradeTabHost_Trade trade, int menu, int function) {
		ListView list = openList(run, trade, menu, function, R.id.Cancel_Order);
		TradeTabs.tapRow(run, list, 0);
		assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要撤单吗？"));
		TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
		TradeTabs.awaitMessage(run, "撤单请求已发送！");
		// The list reloads after the cancel, and its count falls to zero only once the order is
		// gone.
		assertTrue(run.until(() -> TradeTabs.rows(list) == 0, 5000));
	}

	@Test
	public void changesAnHgtOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			change(run, TradeTabs.logIn(run), HGT, 3017);
		}
	}

	@Test
	public void cancelsAnHgtOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			cancel(run, TradeTabs.logIn(run), HGT, 3018);
		}
	}

	@Test
	public void changesAnSgtOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			change(run, TradeTabs.logIn(run), SGT, 3025);
		}
	}

	@Test
	public void cancelsAnSgtOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			cancel(run, TradeTabs.logIn(run), SGT, 3026);
		}
	}
}
