/*
 * Tests the deposit, withdrawal and transfer-history pages under Robolectric, each in a fresh
 * AppRun. The transfer helper serves both the deposit and the withdrawal tests, which differ only
 * in function id and expected reply. The two listing tests show their rows in different ways:
 * today's list is seeded through run.app.tradeNet with the session's first bank account, while the
 * history list is filtered by a date chosen in a DatePickerDialog.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTabs;

/**
 * The cash deposit and withdrawal pages of the trade tab host (menu 转帐: 存款, 取款, 当日存取,
 * 历史存取) against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KxctTest {
	/**
	 * Passed to TradeTabs.open ahead of each function id in this class.
	 */
	static final int MENU = 3;

	/** Types an amount into the deposit or withdrawal form (first bank account) and commits it. */
	static void transfer(AppRun run, int function, String expected) {
		// The helper logs in by itself, so callers pass only a fresh run.
		TradeTabHost_Trade trade = TradeTabs.logIn(run);
		// Both the deposit (3011) and the withdrawal (3012) pages are read as Layout_KXCT_CK; any
		// other page type fails the cast.
		Layout_KXCT_CK form = (Layout_KXCT_CK) TradeTabs.open(run, trade, MENU, function);
		form.amountEdit.setText("1000");
		form.findViewById(R.id.btn_commit).performClick();
		// awaitMessage waits for this exact text, so a different reply fails the test.
		TradeTabs.awaitMessage(run, expected);
	}

	@Test
	public void depositsFromTheBank() throws Exception {
		try (AppRun run = new AppRun()) {
			transfer(run, 3011, "存款请求已提交！");
		}
	}

	@Test
	public void withdrawsToTheBank() throws Exception {
		try (AppRun run = new AppRun()) {
			transfer(run, 3012, "取款请求已提交！");
		}
	}

	@Test
	public void listsTodaysTransfers() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			// The record is built from the session's first bank account, so it matches the account
			// the page lists for; with no bank accounts, get(0) throws.
			FundAccount.BankInfo bank = run.app.session.bankInfos.get(0);
			run.app.tradeNet.queryByName(bank.bankCode, bank.accountNo, bank.currencyCode, "1234.00", 1, null, null);
			// Lets the record be stored before the page opens and queries.
			run.run(1000);
			ListView list = (ListView) TradeTabs.open(run, trade, MENU, 3013).findViewById(R.id.listview);
			assertTrue(run.until(() -> list.getCount() == 1, 5000));
			// The same string is both the failure message and the text searched for the amount
			// sent above.
			assertTrue(String.valueOf(list.getItemAtPosition(0)), String.valueOf(list.getItemAtPosition(0)).contains("1234.00"));
		}
	}

	@Test
	public void listsTheTransfersFromADate() throws Exception {
		try (AppRun run = new AppRun()) {
			Layout_KXCT_Query_History page = (Layout_KXCT_Query_History) TradeTabs.open(run, TradeTabs.logIn(run), MENU, 3014);
			ListView list = (ListView) page.findViewById(R.id.listview);
			page.dateButton.performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// The DatePicker month is zero-based, so 0 picks the first month of the year.
			picker.updateDate(2024, 0, 1);
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Gives the picker's callback time to update the page before the query reads the
			// chosen date.
			run.run(300);
			page.findViewById(R.id.btn_query).performClick();
			assertTrue(run.until(() -> list.getCount() == 2, 5000)); // 20240105 and 20240201
		}
	}
}
