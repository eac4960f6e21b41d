package obnonia.qlmobile.trade.finance;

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
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.sh.ShTradeApp;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The finance (理财) tab host, the 理财 button of the trade bar when trade.cfg [finance] has a menu,
 * run against the trade stand-in with account 880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class TradeTabHost_FinanceTest {

	/** Logs in and taps the trade bar's 理财 button: the finance tab host opens on its first menu. */
	private static TradeTabHost_Finance open(AppRun run) {
		MainTabHost host = run.start();
		ShTradeApp.login(run, host, "880001", 0);
		host.findViewById(R.id.bar_lv1_btn_4).performClick();
		// Waits up to 3 s for the tab activity, since the cast below depends on it.
		run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Finance, 3000);
		return (TradeTabHost_Finance) host.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void financeQueryListsTheProductContractsToSign() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Finance finance = open(run);
			ListView list = (ListView) finance.findViewById(R.id.listview);
			// The rows arrive after the tab opens, so the list is polled for up to 5 s. The assert
			// below catches a timeout.
			run.until(() -> ShTradeApp.rows(list) == 1, 5000);
			assertEquals(1, ShTradeApp.rows(list));
			TradeListItemView.CellList row = (TradeListItemView.CellList) list.getAdapter().getItem(0);
			assertEquals("示例理财1号", row.getCell(0).text);
			// Cell 2 holds the contract code.
			assertEquals("HT0001", row.getCell(2).text);
		}
	}

	@Test
	public void holdingsListTheAccountsHoldings() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Finance finance = open(run);
			ShTradeApp.open(run, finance, 100);
			ListView list = (ListView) finance.findViewById(R.id.listview);
			// The result of until is asserted, so a timeout fails here.
			assertTrue(run.until(() -> ShTradeApp.rows(list) == 6, 5000)); // trade-holdings.txt's holdings of 880001
			assertEquals("浦发银行", ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(0).text);
		}
	}
}
