/*
 * Tests the new-share pages end to end under Robolectric, each in its own AppRun that
 * try-with-resources closes. Each test logs in through TradeTabs.logIn and then works the pages
 * under MENU. openSubscription and openApplied are the shared setups. openApplied first sends a
 * subscription through run.app.tradeNet, so the applied lists have exactly one row to act on. Each
 * wait is a run.until with a 5000 ms limit inside assertTrue, so a timeout fails at the wait
 * instead of letting later steps run on an empty page.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTabs;

/**
 * The new-share pages of the trade tab host (menu 新股) against the trade stand-in: the shares open
 * for subscription, a subscription, and changing and cancelling one.
 */
@RunWith(RobolectricTestRunner.class)
public class IpoTest {
	/**
	 * Passed to TradeTabs.open as the menu to tap before the function id, and shared by every test
	 * here.
	 */
	static final int MENU = 7;

	/** Taps the first share of the appliable list: the subscription page opens with its data. */
	static TradeIPO_Buy openSubscription(AppRun run, TradeTabHost_Trade trade) {
		TradeIPO_Appliable list = (TradeIPO_Appliable) TradeTabs.open(run, trade, MENU, 13103);
		// run.until returns false when the limit passes, so assertTrue stops the test here if the
		// list does not settle at exactly one share.
		assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 1, 5000));
		TradeTabs.tapRow(run, list.listView, 0);
		// Tapping the row replaces the tab's content, so the page is read from the host only after
		// the tap.
		TradeIPO_Buy buy = (TradeIPO_Buy) TradeTabs.content(trade);
		// The form is filled in the background, so the wait on the name keeps the later code and
		// price checks from reading empty fields.
		assertTrue(run.until(() -> buy.nameEdit.getText().toString().equals("示例新股"), 5000));
		return buy;
	}

	@Test
	public void appliableSharesOpenTheirSubscription() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeIPO_Buy buy = openSubscription(run, TradeTabs.logIn(run));
			assertEquals("09999", buy.codeEdit.getText().toString());
			assertEquals("12.500", buy.priceEdit.getText().toString());
		}
	}

	@Test
	public void subscribes() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeIPO_Buy buy = openSubscription(run, TradeTabs.logIn(run));
			buy.quantityEdit.setText("1000");
			buy.commitButton.performClick();
			// The confirmation text is returned so that it can serve as the assertion message when
			// the quantity line is missing.
			String confirm = TradeTabs.awaitMessageStarting(run, "证券代码：09999\n");
			assertTrue(confirm, confirm.contains("申购数量：1000\n"));
			// Pressing the positive button sends the subscription, and the test passes once a
			// reply starting with the contract-number label arrives.
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			TradeTabs.awaitMessageStarting(run, "合同序号：");
		}
	}

	/** Subscribes 500 shares of 09999 in cash, then opens an applied list page (3005 change, 3006 cancel). */
	static TradeIPO_Applied openApplied(AppRun run, TradeTabHost_Trade trade, int function) {
		// The quantity and amount agree with the subscription price seen above: 500 × 12.500 =
		// 6250.00.
		run.app.tradeNet.sendChallenge("09999", 1, "", "", "500", "6250.00", "100.00", "");
		// Lets the subscription be processed before the list asks for it, or the list could come
		// up empty.
		run.run(1000);
		TradeIPO_Applied list = (TradeIPO_Applied) TradeTabs.open(run, trade, MENU, function);
		assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 1, 5000));
		return list;
	}

	@Test
	public void changesASubscription() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			TradeTabs.tapRow(run, openApplied(run, trade, 3005).listView, 0);
			TradeIPO_Buy buy = (TradeIPO_Buy) TradeTabs.content(trade);
			assertEquals("09999", buy.codeEdit.getText().toString());
			// Opened from the applied list, the buy form is in change mode, which its commit label
			// shows (with two spaces inside).
			assertEquals("改  单", buy.commitButton.getText().toString());
			buy.quantityEdit.setText("1000");
			buy.commitButton.performClick();
			assertTrue(TradeTabs.awaitMessageStarting(run, "证券代码：09999\n").contains("申购数量：1000\n"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			// Gives the change time to be applied before the cancel list reads the subscription
			// back.
			run.run(1000);

			// Only the function id is passed, with the new-share menu still open from openApplied.
			TradeIPO_Applied list = (TradeIPO_Applied) TradeTabs.open(run, trade, 3006);
			assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 1, 5000));
			// The row now shows the changed quantity of 1000 where openApplied had 500.
			assertTrue(TradeTabs.rowText(list.listView, 0).contains("1000\n"));
		}
	}

	@Test
	public void cancelsASubscription() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeIPO_Applied list = openApplied(run, TradeTabs.logIn(run), 3006);
			TradeTabs.tapRow(run, list.listView, 0);
			// Tapping a row of the cancel list asks for confirmation first, and its message serves
			// as the failure text too.
			assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要撤单吗？"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			TradeTabs.awaitMessage(run, "撤单请求已发送！");
			// The second positive press dismisses the sent notice.
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			// The cancelled subscription stays listed, and only its status text changes.
			assertTrue(run.until(() -> TradeTabs.rowText(list.listView, 0).contains("已撤单"), 5000));
		}
	}
}
