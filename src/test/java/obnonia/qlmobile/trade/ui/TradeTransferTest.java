package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The bank transfers of the trade tab host's menu 存管 (TradeTransferActivity_Base) against the
 * trade stand-in: a transfer in, the bank balance, the transfer records and the fund flows.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTransferTest {

	/** Opens a transfer function of the menu: its page starts and loads its list. */
	private static TradeTransferActivity_Base open(AppRun run, int function) {
		// Function 8 opens the 存管 menu; the chosen function then opens its transfer page.
		TradeTabs.open(run, TradeTabs.logIn(run), 8, function);
		// The page is read from run.shown, not from the trade tab host's content.
		assertTrue(run.until(() -> run.shown instanceof TradeTransferActivity_Base, 3000));
		return (TradeTransferActivity_Base) run.shown;
	}

	@Test
	public void transfersFromTheBank() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 300);
			assertTrue(run.until(() -> TradeTabs.rows(page.listView) == 3, 5000)); // a fund row per currency
			((EditText) page.findViewById(R.id.edit_money)).setText("1000");
			((EditText) page.findViewById(R.id.edit_money_password)).setText("123456");
			((EditText) page.findViewById(R.id.edit_bank_password)).setText("123456");
			page.findViewById(R.id.button_commit).performClick();
			// The confirmation is checked right after the click, with no run in between.
			assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要转账吗？"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			TradeTabs.awaitMessageStarting(run, "您的请求已送出，流水号：");
		}
	}

	@Test
	public void showsTheBankBalance() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 302);
			((EditText) page.findViewById(R.id.edit_money_password)).setText("123456");
			((EditText) page.findViewById(R.id.edit_bank_password)).setText("123456");
			// For function 302 the commit queries the balance, which then lands in the amount
			// field.
			page.findViewById(R.id.button_commit).performClick();
			EditText balance = (EditText) page.findViewById(R.id.edit_money);
			assertTrue(run.until(() -> balance.getText().toString().equals("100000.00"), 5000)); // 工商银行's balance
		}
	}

	@Test
	public void listsTheTransferRecords() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 303);
			assertTrue(run.until(() -> TradeTabs.rows(page.listView) == 2, 5000)); // trade-history.txt's transfers of 880001
		}
	}

	@Test
	public void listsTheFundFlows() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTransferActivity_Base page = open(run, 305);
			assertTrue(run.until(() -> TradeTabs.rows(page.listView) > 0, 5000));
		}
	}
}
