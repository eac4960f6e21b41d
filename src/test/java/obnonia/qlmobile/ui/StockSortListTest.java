/*
 * Exercises the quote list screens by starting the app through AppRun and switching to the 行情 tab
 * (host tab 3) or the Hong Kong tab (12). It then picks a view or market through the header
 * controls and polls with run.until until the list's cells hold the expected names. Rows are read
 * by column through QuoteScreens: 1 is the name and 2 the latest price; for price-query lists, 3,
 * 4 and 7 are the change, change percent and last close. The helpers below check the sort order
 * and the percent arithmetic that several lists share.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.QuoteScreens.cell;
import static obnonia.qlmobile.ui.QuoteScreens.column;
import static obnonia.qlmobile.ui.QuoteScreens.find;
import static obnonia.qlmobile.ui.QuoteScreens.tap;
import static obnonia.qlmobile.ui.QuoteScreens.tapRow;
import static obnonia.qlmobile.ui.QuoteScreens.tapTab;
import static obnonia.qlmobile.ui.QuoteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The quote lists: the 行情 tab (StockSortList) with its 沪深, 指数, 板块 (and a block's members), 期货
 * and 全球市场 views, and the 港股 tab (HongkongList), run from the program's start against the
 * stand-in quote server (stubs/data/stocks.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class StockSortListTest {

	/**
	 * The cast below holds only after the wait has seen StockSortList as the current child
	 * activity.
	 */
	private static StockSortList sortTab(AppRun run, MainTabHost host) {
		tapTab(host, 3);
		assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockSortList, 15000));
		return (StockSortList) host.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(View view) {
		return (ListView) view.findViewById(R.id.listview);
	}

	/**
	 * An empty cell throws NumberFormatException, so callers stop at the first blank price.
	 */
	private static double price(ListView list, int row) {
		return Double.parseDouble(cell(list, row, 2));
	}

	/**
	 * Compares each price with the one above and stops at the first blank price; a list of 0 or 1
	 * rows counts as descending. 12.5, 12.5, 11.0 passes; 12.5, 13.0 fails.
	 */
	private static boolean descending(ListView list) {
		for (int i = 1; i < list.getAdapter().getCount() && cell(list, i, 2).length() > 0; i++) {
			if (price(list, i - 1) < price(list, i)) {
				return false;
			}
		}
		return true;
	}

	/** A price query's list (hq_1005): 涨跌幅 is the change over 昨收, both among the fields the query carries. */
	private static void changeIsOverTheLastClose(ListView list) {
		// With a change of 0.15 and a close of 10.00, the expected percent is 1.5, matching a
		// shown 1.50%; the 0.011 tolerance covers the shown values' two-decimal rounding.
		double change = Double.parseDouble(cell(list, 0, 3)), close = Double.parseDouble(cell(list, 0, 7));
		assertEquals(100 * change / close, Double.parseDouble(cell(list, 0, 4).replace("%", "")), 0.011);
	}

	@Test
	public void huShenListShowsTheChosenMarketSortedByATappedColumn() throws Exception {
		try (AppRun run = new AppRun()) {
			StockSortList page = sortTab(run, run.start());
			ListView list = list(page.findViewById(R.id.layout_stock_list));
			// The default market must have loaded before it is switched, or the next wait could be
			// met by stale rows.
			assertTrue(run.until(() -> "浦发银行".equals(cell(list, 0, 1)), 15000));

			tap(page.findViewById(R.id.sub_title), "深证A股");
			assertTrue(run.until(() -> "平安银行".equals(cell(list, 0, 1)), 15000));
			assertEquals("深证A股", ((TextView) page.findViewById(R.id.title)).getText().toString());
			TextView latest = find(page.findViewById(R.id.listheader), "最新");
			// The first tap sorts by the latest price; the wait for ↓ is not asserted, it only
			// lets that reply land.
			latest.performClick();
			run.until(() -> latest.getText().toString().endsWith("↓"), 15000);
			// A second tap on the same header sets ↑, which this list pairs with descending
			// prices.
			latest.performClick();
			// the first tap's page may be shown before the second's comes
			assertTrue("descending by the latest price", run.until(() -> latest.getText().toString().endsWith("↑")
					&& !"平安银行".equals(cell(list, 0, 1)) && descending(list), 15000));
		}
	}

	@Test
	public void indexViewListsTheIndexes() throws Exception {
		try (AppRun run = new AppRun()) {
			StockSortList page = sortTab(run, run.start());
			tap(page.findViewById(R.id.sub_title_top), "指数");
			// Each top view has its own layout, so the index list is looked up inside
			// layout_stock_list_zhishu and not the default list.
			ListView list = list(page.findViewById(R.id.layout_stock_list_zhishu));
			assertTrue(run.until(() -> "上证指数".equals(cell(list, 0, 1)) && cell(list, 0, 2).length() > 0, 15000));
			// texts joins a row's name and code with " / ", so each check matches both together.
			assertTrue(texts(list).contains("沪深300 / 000300"));
			assertTrue(texts(list).contains("创业板指 / 399006"));
		}
	}

	@Test
	public void blockViewListsTheBlocksAndABlocksMembers() throws Exception {
		try (AppRun run = new AppRun()) {
			StockSortList page = sortTab(run, run.start());
			tap(page.findViewById(R.id.sub_title_top), "板块");
			View blocks = page.findViewById(R.id.layout_stock_list_bankuai);
			ListView list = list(blocks.findViewById(R.id.layout_stock_list));
			assertTrue(run.until(() -> texts(list).contains("银行 / 880475"), 15000));
			tap(blocks.findViewById(R.id.sub_title), "地域");
			assertTrue(run.until(() -> "上海板块".equals(cell(list, 0, 1)) && cell(list, 1, 1).isEmpty(), 15000));

			// Tapping a block shows its members in layout_bankuai_chengfen inside the same block
			// view, which must turn visible.
			tapRow(list, 0);
			View members = blocks.findViewById(R.id.layout_bankuai_chengfen);
			assertTrue(run.until(() -> members.getVisibility() == View.VISIBLE
					&& texts(list(members)).contains("贵州茅台 / 600519"), 15000));
			assertEquals("上海板块", ((TextView) members.findViewById(R.id.name)).getText().toString());
			// column gives the name cell of every row, so containsAll checks membership whatever
			// the order.
			assertTrue(column(list(members), 1).containsAll(Arrays.asList("浦发银行", "贵州茅台", "中国平安", "中国石化", "工商银行", "长江电力")));
			// Block members come from a price query, so the percent rule holds on their first row.
			changeIsOverTheLastClose(list(members));
		}
	}

	@Test
	public void futuresViewListsTheIndexFutures() throws Exception {
		try (AppRun run = new AppRun()) {
			StockSortList page = sortTab(run, run.start());
			tap(page.findViewById(R.id.sub_title_top), "期货");
			ListView list = list(page.findViewById(R.id.layout_stock_list_qihuo));
			assertTrue(run.until(() -> texts(list).startsWith("沪深300期货 / IF2403"), 15000));
		}
	}

	@Test
	public void worldViewListsTheWorldIndexesAndARowOpensItsDetail() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			StockSortList page = sortTab(run, host);
			tap(page.findViewById(R.id.sub_title_top), "全球市场");
			ListView list = list(page.findViewById(R.id.layout_stock_list_quanqiu));
			assertTrue(run.until(() -> texts(list).startsWith("道琼斯 / DJI"), 15000));
			assertTrue(texts(list).contains("纳斯达克 / IXIC"));

			// Row 1 is the second index; the detail opened from it must show that index's name and
			// code.
			tapRow(list, 1);
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity, 15000));
			View info = host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.stockinfo);
			assertTrue(run.until(() -> texts(info).contains("纳斯达克 / IXIC"), 15000));
		}
	}

	@Test
	public void hongKongTabListsTheChosenHongKongMarket() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			tapTab(host, 12);
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof HongkongList, 15000));
			HongkongList page = (HongkongList) host.getLocalActivityManager().getCurrentActivity();
			ListView list = (ListView) page.findViewById(R.id.listview);
			// The tab opens on the index list; the sub-title taps below switch markets within the
			// same ListView.
			assertTrue(run.until(() -> texts(list).startsWith("恒生指数 / 999999"), 15000));

			tap(page.findViewById(R.id.sub_title), "香港主板");
			assertTrue(run.until(() -> texts(list).startsWith("腾讯控股 / 00700"), 15000));
			assertTrue(texts(list).contains("中国银行 / 03988"));

			tap(page.findViewById(R.id.sub_title), "香港红筹");
			assertTrue(run.until(() -> texts(list).startsWith("中国银行 / 03988"), 15000));
			assertEquals("香港红筹", ((TextView) page.findViewById(R.id.title)).getText().toString());
			// Red-chip rows come from a price query too, so their percent must follow from change
			// and last close.
			changeIsOverTheLastClose(list);
		}
	}

	@Test
	public void hongKongViewListsTheChosenHongKongMarket() throws Exception {
		try (AppRun run = new AppRun()) {
			StockSortList page = sortTab(run, run.start());
			tap(page.findViewById(R.id.sub_title_top), "港股");
			View hk = page.findViewById(R.id.layout_stock_list_hongkong);
			ListView list = list(hk);
			// Visibility and content are awaited together, so the taps below act on the shown
			// view.
			assertTrue(run.until(() -> hk.getVisibility() == View.VISIBLE
					&& column(list, 1).containsAll(Arrays.asList("腾讯控股", "汇丰控股", "中国移动", "友邦保险", "中国银行")), 15000));
			tap(hk.findViewById(R.id.sub_title), "香港指数");
			// equals rather than containsAll: the index market must list exactly this one row.
			assertTrue(run.until(() -> column(list, 1).equals(Arrays.asList("恒生指数")), 15000));

			tap(hk.findViewById(R.id.sub_title), "香港红筹");
			assertTrue(run.until(() -> column(list, 1).equals(Arrays.asList("中国银行")), 15000));
			// The header's texts are joined with " / " and end with a trailing separator.
			assertEquals("名称 / 最新 / 成交量 / 成交额 / 昨收 / ", texts(hk.findViewById(R.id.listheader)));
			changeIsOverTheLastClose(list);
		}
	}

	@Test
	public void mainForceRankingListsTheMainForceOfTheChosenMarket() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			// menu 5 of MainTabHost: started as its tab page is
			host.startGroupActivity("Zhuli", new android.content.Intent(host, ZhuliSortList.class));
			// startGroupActivity makes the page current at once, so it is read without waiting.
			ZhuliSortList page = (ZhuliSortList) host.getLocalActivityManager().getCurrentActivity();
			ListView list = (ListView) page.findViewById(R.id.listview);
			assertTrue(run.until(() -> "浦发银行".equals(cell(list, 0, 1)), 15000));
			assertTrue(find(page.findViewById(R.id.listheader), "主力净买") != null);
			assertTrue("主力买 in lots", cell(list, 0, 5).matches("\\d+"));
			// The net buy may be negative, fractional and suffixed with 万 or 亿, for example
			// -1.25万.
			assertTrue("主力净买", cell(list, 0, 7).matches("-?\\d+(\\.\\d+)?[万亿]?"));

			tap(page.findViewById(R.id.sub_title), "创业板");
			assertTrue(run.until(() -> column(list, 1).containsAll(Arrays.asList("宁德时代", "东方财富")), 15000));
			// Exactly two rows show that the board filter drops every other stock.
			assertEquals(2, column(list, 1).size());
		}
	}
}
