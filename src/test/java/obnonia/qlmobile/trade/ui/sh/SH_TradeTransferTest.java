/*
 * Tests the 存管 menu under Robolectric, with ShTradeApp as the application. open logs in as 880001,
 * clears run.shown, taps menu 8 and then the function, and waits until run.shown holds a
 * TradeTransferActivity_Base. One test sends two transfers from the same page and checks that each
 * reply carries a different serial. The other moves 100 between two ledgers and reads the 人民币
 * balances before and after through yuanLedgers.
 */
package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.TradeTabs;
import obnonia.qlmobile.trade.ui.TradeTransferActivity_Base;

/**
 * The A-share side's 存管 menu (trade.cfg [s_三方存管], TradeTransferActivity_Base), opened first thing
 * after the login, against the trade stand-in with account 880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class SH_TradeTransferTest {

	/** Logs in and opens a function of the 存管 menu. */
	private static TradeTransferActivity_Base open(AppRun run, int function) {
		TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
		// Cleared so that the wait below can only match the page this call opens; instanceof is
		// false for null.
		run.shown = null;
		ShTradeApp.open(run, tabHost, 8, function);
		// assertTrue fails here if no transfer page opened within 3000 ms.
		assertTrue(run.until(() -> run.shown instanceof TradeTransferActivity_Base, 3000));
		return (TradeTransferActivity_Base) run.shown;
	}

	@Test
	public void transfersFromTheBankTwice() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 300);
			// Starting from null, the first round's assertNotEquals passes for any reply.
			String last = null;
			// The amount and both passwords are set again each round, so the second commit does
			// not depend on what the first left in the fields.
			for (int i = 0; i < 2; i++) {
				((EditText) page.findViewById(R.id.edit_money)).setText("1000");
				((EditText) page.findViewById(R.id.edit_money_password)).setText("123456");
				((EditText) page.findViewById(R.id.edit_bank_password)).setText("123456");
				page.findViewById(R.id.button_commit).performClick();
				ShTradeApp.confirm(run); // 您确认要转账吗？
				String sent = TradeTabs.awaitMessageStarting(run, "您的请求已送出，流水号：");
				assertNotEquals(last, sent); // a serial of its own each time
				last = sent;
				// Dismisses the reply before the next round commits.
				ShTradeApp.confirm(run);
			}
		}
	}

	@Test
	public void movesCashBetweenTwoLedgers() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 304);
			ListView list = (ListView) page.findViewById(R.id.listview);
			assertTrue(run.until(() -> ShTradeApp.rows(list) == 4, 5000)); // a 交易台账 per currency, one 转账台账
			// Only the 人民币 rows appear, in list order, joined by "|".
			assertEquals("880001 200000.00|8800011 50000.00", yuanLedgers(list));
			((EditText) page.findViewById(R.id.edit_sfcg_money)).setText("100");
			((EditText) page.findViewById(R.id.edit_sfcg_money_password)).setText("123456");
			page.findViewById(R.id.button_commit).performClick(); // out: the first, 880001; in: the other, 8800011
			TradeTabs.awaitMessageStarting(run, "资金台账间互转成功");
			ShTradeApp.confirm(run);
			// The balances move by 100 each: 200000.00 − 100 = 199900.00 on the source and
			// 50000.00 + 100 = 50100.00 on the target.
			assertTrue(run.until(() -> "880001 199900.00|8800011 50100.00".equals(yuanLedgers(list)), 5000));
		}
	}

	/** The 人民币 ledgers the list shows: number and balance. */
	private static String yuanLedgers(ListView list) {
		// Cells are read by position: 0 for the ledger number, 1 for the currency, 2 for the
		// balance.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < ShTradeApp.rows(list); i++) {
			TradeListItemView.CellList row = (TradeListItemView.CellList) list.getAdapter().getItem(i);
			// The currency literal is compared first, so a null cell text is simply skipped.
			if ("人民币".equals(row.getCell(1).text))
				all.append(all.length() > 0 ? "|" : "").append(row.getCell(0).text).append(' ').append(row.getCell(2).text);
		}
		// Empty when no row is in 人民币; "|" goes only between entries, never before the first.
		return all.toString();
	}
}
