package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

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

/**
 * The A-share queries of the stock trade tab host's query menu (tradelist_sh.ini 10009-10029 and the
 * 电子合同 list 14100), opened from the menu, against the trade stand-in with account 880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class SH_TradeQueryTest {

	@Test
	public void queriesListTheDaysFilledBuy() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			SH_TradeBuySell_BuyOrder buy = (SH_TradeBuySell_BuyOrder) tabHost.findViewById(R.id.Buy_Order);
			ShTradeApp.lookUp(run, buy, "600000");
			// At the form's own price the buy fills, so every list of the day's deals below holds
			// it.
			ShTradeApp.order(run, buy, "100");
			ShTradeApp.confirm(run);
			// Opens the query menu, so its function buttons exist for query().
			ShTradeApp.open(run, tabHost, 2);

			// LinkedHashMap keeps the loop's order, so toString matches the expected text.
			Map<Integer, String> shown = new LinkedHashMap<Integer, String>();
			for (int function : new int[] { 10009, 10010, 10011, 10014, 10025, 10026, 10027, 10028, 10029 }) {
				TradeQueryActivity_Base page = ShTradeApp.query(run, tabHost, function);
				ListView list = (ListView) page.findViewById(R.id.listview);
				// An empty list gives an empty first cell. That is what leaves the trailing space
				// in "0 " in the expected string.
				String first = ShTradeApp.rows(list) == 0 ? "" : ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(0).text;
				shown.put(function, ShTradeApp.rows(list) + " " + first);
				// Each page is finished before the next opens, so run.shown always belongs to the
				// function being read.
				page.finish();
			}
			// today's deals and orders, deals and orders by date, the cash flow by date and today's, the
			// delivery slips: the buy; new-share allotments and wins by date: none for this account
			assertEquals("{10009=1 浦发银行, 10010=1 浦发银行, 10011=1 浦发银行, 10014=1 证券买入, 10025=0 , 10026=0 , "
					+ "10027=1 浦发银行, 10028=1 证券买入, 10029=1 浦发银行}", shown.toString());
		}
	}

	@Test
	public void contractsListTheProductContractsToSign() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base tabHost = ShTradeApp.login(run, run.start(), "880001", 0);
			ShTradeApp.open(run, tabHost, 2);
			ListView list = (ListView) ShTradeApp.query(run, tabHost, 14100).findViewById(R.id.listview);
			assertEquals(1, ShTradeApp.rows(list));
			assertEquals("示例理财1号", ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(0).text);
		}
	}
}
