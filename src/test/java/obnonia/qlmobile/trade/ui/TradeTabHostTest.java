/*
 * Robolectric tests that log in through TradeTabs, open a page of the trade tab host by function
 * number, and poll with run.until until the page's list or text shows the server's replies. Each
 * test owns an AppRun in try-with-resources, so the app and its connections close even when an
 * assertion fails. The tests cover the holdings page and its currency switch, the HK holdings list
 * leading to a sell page, the order and deal queries, a bank transfer and its notes page, and
 * signing a finance contract.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SellOrder;

/**
 * The holdings, queries and transfers of the trade tab host against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTabHostTest {

	@Test
	public void holdingsShowTheCashOfEachCurrencyAndTheStocks() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			// Function 100 yields a Layout_Trade_Keep, whose stock list and fund view are both
			// checked.
			Layout_Trade_Keep keep = (Layout_Trade_Keep) TradeTabs.open(run, trade, 100);
			// Waits up to 5 s for the six holding rows the server sends for the logged-in account.
			assertTrue(run.until(() -> TradeTabs.rows(keep.stockView.listView) == 6, 5000));
			assertTrue(run.until(() -> TradeTabs.texts(keep.fundView).contains("200000.00"), 5000)); // CNY balance
			keep.findViewById(1002).performClick(); // 港币HKD
			// Checked without polling, so the currency switch must redraw the fund view at once;
			// the page text is the failure message.
			assertTrue(TradeTabs.texts(keep.fundView), TradeTabs.texts(keep.fundView).contains("500000.00"));
		}
	}

	@Test
	public void hkHoldingsOpenTheSellPageOfARow() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			Layout_Trade_Keep_Stock_HK keep = (Layout_Trade_Keep_Stock_HK) TradeTabs.open(run, trade, 107);
			assertTrue(run.until(() -> TradeTabs.rows(keep.listView) == 6, 5000));
			int row = 0;
			// Finds the row by its code rather than its position; if the code were absent the
			// index would run past the list and the test would fail with an exception.
			while (!"00005".equals(keep.mainRows.get(row).get("证券代码"))) {
				row++;
			}
			TradeTabs.tapRow(run, keep.listView, row);
			// Tapping a holding replaces the tab content with the sell page, prefilled with that
			// code.
			TradeBuySell_SellOrder sell = (TradeBuySell_SellOrder) TradeTabs.content(trade);
			assertEquals("00005", sell.codeEdit.getText().toString());
			// The name arrives after the code, so it is polled.
			assertTrue(run.until(() -> sell.nameView.getText().toString().equals("汇丰控股"), 5000));
		}
	}

	@Test
	public void hkHoldingsTakeAQuoteThatArrivesRightAfterARefresh() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			Layout_Trade_Keep_Stock_HK keep = (Layout_Trade_Keep_Stock_HK) TradeTabs.open(run, trade, 107);
			// Also waits until the app's stockList is non-empty, so the quote reply below has data
			// to apply.
			assertTrue(run.until(() -> TradeTabs.rows(keep.listView) == 6 && run.app.stockList.size() > 0, 5000));
			keep.SendRequest(1); // the refresh a resume of the tab host makes: the rows are cleared
			// The handler is called directly with what = 100 while the rows are empty; the test
			// passes only if the rows still come back to six afterwards.
			keep.hqHandler.handleMessage(Message.obtain(keep.hqHandler, 100)); // a quote reply before the rows are back
			assertTrue(run.until(() -> TradeTabs.rows(keep.listView) == 6, 5000));
		}
	}

	/** Opens a list of the query menu: its page starts and asks for the rows. */
	private static TradeQueryActivity_Base openQuery(AppRun run, TradeTabHost_Trade trade, int function) {
		// Function 2 opens the query menu and the second number picks the list; the list page
		// appears as run.shown, not inside the tab content.
		TradeTabs.open(run, trade, 2, function);
		assertTrue(run.until(() -> run.shown instanceof TradeQueryActivity_Base, 3000));
		return (TradeQueryActivity_Base) run.shown;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void listsTodaysOrders() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Trade trade = TradeTabs.logIn(run);
			// Places one order first so today's orders hold exactly one row; run.run(1000) lets
			// the reply arrive before the list is opened.
			run.app.tradeNet.queryHistory(1, "00005", "60.000", 400, 9, 0, 400, 4, 0);
			run.run(1000);
			TradeQueryActivity_Base query = openQuery(run, trade, 11001);
			assertTrue(run.until(() -> TradeTabs.rows(query.listView) == 1, 5000));
			assertTrue(TradeTabs.rowText(query.listView, 0).contains("00005"));
			// Builds the first data row, skipping any header views, to read the size of its first
			// cell.
			View row = query.listView.getAdapter().getView(query.listView.getHeaderViewsCount(), null, query.listView);
			TextView cell = (TextView) ((ViewGroup) row.findViewById(R.id.head)).getChildAt(0);
			// getDimension already gives pixels at xhdpi, so with a tolerance of 1 a size scaled a
			// second time would fail.
			assertEquals(run.app.getResources().getDimension(R.dimen.font_xmid), cell.getTextSize(), 1); // in px, once
		}
	}

	@Test
	public void listsTheDealsFromADate() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeQueryActivity_Base query = openQuery(run, TradeTabs.logIn(run), 11004);
			query.findViewById(R.id.btn_date_start).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// The date is set and confirmed through the picker's own positive button, so the
			// page's date listener runs.
			picker.updateDate(2024, 0, 1);
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Lets the date callback settle before the query button is pressed.
			run.run(300);
			query.findViewById(R.id.btn_query).performClick();
			assertTrue(run.until(() -> TradeTabs.rows(query.listView) == 6, 5000)); // trade-history.txt's deals of 880001
		}
	}

	@Test
	public void transfersToTheBank() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabs.open(run, TradeTabs.logIn(run), 3, 307);
			assertTrue(run.until(() -> run.shown instanceof HK_TradeTransferActivity_Base, 3000));
			HK_TradeTransferActivity_Base transfer = (HK_TradeTransferActivity_Base) run.shown;
			assertTrue(run.until(() -> TradeTabs.rows(transfer.hvListView) > 0, 5000)); // the fund rows
			// The transferable amount must be loaded before committing, so it is polled.
			TextView transferable = (TextView) transfer.findViewById(R.id.edit_kzcje_hk);
			assertTrue(run.until(() -> transferable.getText().length() > 0, 5000));

			((EditText) transfer.findViewById(R.id.edit_money_hk)).setText("1000");
			transfer.findViewById(R.id.button_commit_hk).performClick();
			// The confirmation must end with the question; the message doubles as the failure
			// text.
			assertTrue(TradeTabs.message(), TradeTabs.message().endsWith("您确认要转账吗？"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			// Only the prefix is checked, since the serial number after it comes from the server.
			TradeTabs.awaitMessageStarting(run, "您的请求已送出，流水号：");
		}
	}

	@Test
	public void showsTheTransferNotes() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabs.open(run, TradeTabs.logIn(run), 3, 308);
			assertTrue(run.until(() -> run.shown instanceof HK_TradeTransferActivity_Base, 3000));
			// Checked at once, with no polling, so the notes must be in the page when it is shown.
			assertTrue(TradeTabs.texts(run.shown).contains("转账业务说明："));
		}
	}

	@Test
	public void signsAFinanceContract() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeQueryActivity_Base list = openQuery(run, TradeTabs.logIn(run), 14100);
			// Function 14100 must produce the contract subclass of the query page.
			assertTrue(list instanceof TradeQueryActivity_Finance_Contract);
			assertTrue(run.until(() -> TradeTabs.rows(list.listView) == 1, 5000));
			TradeTabs.tapRow(run, list.listView, 0);
			assertTrue(TradeTabs.message(), TradeTabs.message().contains("1. 产品合同"));
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(run.until(() -> run.shown instanceof TradeFinanceContractActivity, 3000));
			TradeFinanceContractActivity contract = (TradeFinanceContractActivity) run.shown;
			TextView text = (TextView) contract.findViewById(R.id.txt_msg);
			assertTrue(run.until(() -> text.getText().toString().startsWith("本合同为示例理财1号产品合同"), 5000));

			contract.findViewById(R.id.button_commit).performClick(); // the next item, to be read for 2 s
			CheckBox agree = (CheckBox) contract.findViewById(R.id.checkbox);
			// The checkbox stays disabled during the reading time, so it is polled for up to 5 s.
			assertTrue(run.until(() -> agree.isEnabled(), 5000));
			agree.performClick();
			contract.findViewById(R.id.button_commit).performClick();
			// The final message names the contract signed.
			TradeTabs.awaitMessage(run, "合同HT0001已签署");
		}
	}
}
