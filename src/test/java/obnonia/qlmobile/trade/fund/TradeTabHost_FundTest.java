package obnonia.qlmobile.trade.fund;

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
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.sh.ShTradeApp;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The open-end fund jobs of the fund tab host (the 基金 button of the trade bar, trade.cfg [fund]),
 * run against the trade stand-in with account 880001 and its fund account OF880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class TradeTabHost_FundTest {

	/** Logs in on the trade tab and taps the trade bar's fund button. */
	static TradeTabHost_Base openFunds(AppRun run) {
		MainTabHost host = run.start();
		ShTradeApp.login(run, host, "880001", 0);
		host.findViewById(R.id.bar_lv1_btn_2).performClick();
		run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Fund, 3000);
		return (TradeTabHost_Base) host.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void holdingsListTheFundsHeld() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base fund = openFunds(run);
			ListView list = (ListView) fund.findViewById(R.id.listview);
			run.until(() -> ShTradeApp.rows(list) == 2, 5000);
			assertEquals(2, ShTradeApp.rows(list));
			assertEquals("示例成长混合", ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(0).text);
		}
	}

	@Test
	public void queriesListTheFundAccountItsFundsAndCompanies() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base fund = openFunds(run);
			ShTradeApp.open(run, fund, 43);
			StringBuilder shown = new StringBuilder();
			for (int function : new int[] { 10063, 10064, 10065, 10066, 10067, 10068 }) {
				TradeQueryActivity_Base page = ShTradeApp.query(run, fund, function);
				shown.append(function).append('=').append(ShTradeApp.rows((ListView) page.findViewById(R.id.listview))).append(' ');
				page.finish();
			}
			// no fund orders today or before; the stand-in's four funds, the account, two companies
			assertEquals("10063=0 10064=0 10065=0 10066=4 10067=1 10068=2 ", shown.toString());
		}
	}
}
