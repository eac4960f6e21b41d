/*
 * Tests the US order pages under Robolectric, each in a fresh AppRun, working the menu with the
 * literal id 4. order drives a buy or a sell form. It types the code, fires the editor's next
 * action so the stock is looked up, waits for the name, types the quantity and commits through
 * TradeTabs.commitOrder, which returns the confirmation text. openList first places an open order
 * through run.app.tradeNet, then finds the change or cancel list by view id inside the opened
 * page.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTabs;

/**
 * The US order pages of the trade tab host (menu 美股) against the trade stand-in: buy, sell,
 * change and cancel an order.
 */
@RunWith(RobolectricTestRunner.class)
public class UsOrdersTest {

	/** Types the code (the keyboard's next key asks for the stock) and the quantity, and commits. */
	static String order(AppRun run, US_TradeBuySell_SendOrder_Base page, String quantity) {
		page.codeEdit.setText("AAPL");
		// The editor action is fired directly because no keyboard runs under Robolectric, and this
		// action is what starts the lookup.
		page.codeEdit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// The quantity is typed only once the lookup has answered.
		assertTrue(run.until(() -> page.stockNameText.getText().toString().equals("苹果"), 5000));
		page.amountEdit.setText(quantity);
		return TradeTabs.commitOrder(run, page.commitButton);
	}

	@Test
	public void buys() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			// The buy page is cast to its own class and handed to order as the shared base type.
			String confirm = order(run, (US_TradeBuySell_BuyOrder) TradeTabs.open(run, trade, 4, 3007), "5");
			assertTrue(confirm, confirm.contains("交易类别：买入\n"));
			// The quantity line carries its unit after a space.
			assertTrue(confirm, confirm.contains("买入数量：5 股\n"));
		}
	}

	@Test
	public void sells() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			String confirm = order(run, (US_TradeBuySell_SellOrder) TradeTabs.open(run, trade, 4, 3008), "10");
			assertTrue(confirm, confirm.contains("卖出数量：10 股\n"));
		}
	}

	/** Opens an order list page of the menu with the one open order placed before (a buy under the last price). */
	static US_TradeBuySell_ChangeOrder_Base openList(AppRun run, TradeTabHost_Trade trade, int function, int id) {
		run.app.tradeNet.queryTrades(1, "AAPL", "150.00", 10, 32);
		// Lets the order be recorded before the list opens and asks for open orders.
		run.run(1000);
		// The opened content is a container, so the list page is found by the id the caller passes
		// (R.id.Modify_Order or R.id.Cancel_Order).
		US_TradeBuySell_ChangeOrder_Base list = (US_TradeBuySell_ChangeOrder_Base) TradeTabs.open(run, trade, 4, function).findViewById(id);
		assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 1, 5000));
		return list;
	}

	@Test
	public void changesAnOpenOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			US_TradeBuySell_ChangeOrder_Base list = openList(run, trade, 3009, R.id.Modify_Order);
			TradeTabs.tapRow(run, list.listView, 0);
			// Changing an order reuses the buy form, prefilled from the tapped row.
			US_TradeBuySell_BuyOrder form = (US_TradeBuySell_BuyOrder) TradeTabs.content(trade);
			assertEquals("AAPL", form.codeEdit.getText().toString());
			// A price other than the 150.00 the order was placed at, so the change has something
			// to send.
			form.priceEdit.setText("160.00");
			TradeTabs.commitOrder(run, form.commitButton);
			// The outcome is read from the title of the dialog now in front, not from its message.
			assertEquals("改单成功", String.valueOf(org.robolectric.Shadows.shadowOf(TradeTabs.dialog()).getTitle()));
		}
	}

	@Test
	public void cancelsAnOpenOrder() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			US_TradeBuySell_ChangeOrder_Base list = openList(run, trade, 3010, R.id.Cancel_Order);
			TradeTabs.tapRow(run, list.listView, 0);
			assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要撤单吗？"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			TradeTabs.awaitMessage(run, "撤单请求已发送！");
			// Unlike a cancelled new-share subscription, a cancelled order leaves the list, which
			// falls to zero rows.
			assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 0, 5000));
		}
	}
}
