/*
 * Tests the watch list page that the app opens on, read out of the host's local activity manager
 * after run.start(). watchList waits until the second row shows a price, so each test begins with
 * quotes loaded. list and the QuoteScreens helpers read row data items rather than drawn views.
 * The tests tap column headers, sub-title tabs, the index marquee, the setting screen and the
 * search window. Each time they poll with run.until, for up to 15 seconds, for the page to reach
 * the expected state.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.QuoteScreens.cell;
import static obnonia.qlmobile.ui.QuoteScreens.find;
import static obnonia.qlmobile.ui.QuoteScreens.tap;
import static obnonia.qlmobile.ui.QuoteScreens.tapRow;
import static obnonia.qlmobile.ui.QuoteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The watch list tab (MyStockList) the program opens on, its 主力 and 资讯 tabs, the index marquee
 * above it, its setting screen (StockSetting) and the search window (StockSearchWindow), run from the
 * program's start against the stand-in quote server; the guest's watch list is 上证指数 and 深证成指.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStockListTest {

	private static ListView list(MyStockList page) {
		return (ListView) page.findViewById(R.id.listview);
	}

	private static MyStockList watchList(AppRun run, MainTabHost host) {
		MyStockList page = (MyStockList) host.getLocalActivityManager().getCurrentActivity();
		// Cell 2 of row 1 must read as digits, a dot and two decimals. That needs two rows, with
		// the later one already holding its quote.
		assertTrue("the watch list shows its quotes", run.until(() -> cell(list(page), 1, 2).matches("\\d+\\.\\d\\d"), 15000));
		return page;
	}

	@Test
	public void watchListShowsItsQuotesAndSortsByATappedColumn() throws Exception {
		try (AppRun run = new AppRun()) {
			MyStockList page = watchList(run, run.start());
			ListView list = list(page);
			assertEquals("000001", cell(list, 0, 0));
			assertEquals("上证指数", cell(list, 0, 1));
			assertEquals("深证成指", cell(list, 1, 1));
			// Change and change percent may be negative, hence the optional minus sign.
			assertTrue("change", cell(list, 0, 3).matches("-?\\d+\\.\\d\\d"));
			assertTrue("change %", cell(list, 0, 4).matches("-?\\d+\\.\\d\\d%"));

			TextView latest = find(page.findViewById(R.id.listheader), "最新");
			latest.performClick(); // ascending
			// The first tap sorts ascending, shown as 最新↓ in the header. This wait is not
			// asserted; it only lets the sorted reply arrive before the second tap.
			run.until(() -> latest.getText().toString().equals("最新↓") && cell(list, 1, 2).length() > 0, 15000);
			latest.performClick(); // descending
			// Descending order puts the higher price first, so 深证成指 moves to row 0 and the header
			// arrow flips to ↑.
			assertTrue("the higher price first", run.until(() -> "深证成指".equals(cell(list, 0, 1)), 15000));
			assertEquals("最新↑", latest.getText().toString());
			assertEquals("上证指数", cell(list, 1, 1));
		}
	}

	@Test
	public void mainForceTabShowsTheMainForceColumns() throws Exception {
		try (AppRun run = new AppRun()) {
			MyStockList page = watchList(run, run.start());
			tap(page.findViewById(R.id.sub_title), "主力");
			// The 主力 tab swaps the header columns. The wait needs both the new 主力净买 header and
			// data in row 1.
			assertTrue(run.until(() -> find(page.findViewById(R.id.listheader), "主力净买") != null
					&& cell(list(page), 1, 2).length() > 0, 15000));
			assertEquals("上证指数", cell(list(page), 0, 1));
			assertEquals("深证成指", cell(list(page), 1, 1));
		}
	}

	@Test
	public void newsTabListsTheNewsOfMyStocksAndOpensOne() throws Exception {
		try (AppRun run = new AppRun()) {
			MyStockList page = watchList(run, run.start());
			tap(page.findViewById(R.id.sub_title), "资讯");
			View radar = page.findViewById(R.id.layout_radar_list);
			// The news list is looked up inside layout_radar_list, because the page holds another
			// view with the same listview id for the quotes.
			ListView news = (ListView) radar.findViewById(R.id.listview);
			assertTrue(run.until(() -> texts(news).contains("午间收评：沪指小幅下跌"), 15000));
			tapRow(news, 0);
			TextView content = (TextView) radar.findViewById(R.id.content);
			assertTrue(run.until(() -> content.getText().toString().contains("上证指数半日下跌约0.5%"), 15000));
			// Opening an item shows its text in the same layout and hides the news list.
			assertEquals(View.GONE, news.getVisibility());
		}
	}

	@Test
	public void indexMarqueeShowsTheIndexesAndOpensOne() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			View marquee = host.findViewById(R.id.marquee_index);
			// MarqueeItem holds on to the flipper's first child from here on, and its texts are
			// read again on each poll.
			MarqueeItem first = new MarqueeItem(marquee);
			assertTrue(run.until(() -> first.text(R.id.index_item_1).matches("\\d+\\.\\d\\d"), 15000));
			// The percent may carry at most one sign.
			assertTrue("change % signed once", first.text(R.id.index_item_3).matches("[+-]?\\d+\\.\\d\\d%"));
			first.item.performClick();
			run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity, 15000);
			StockInfoActivity info = (StockInfoActivity) host.getLocalActivityManager().getCurrentActivity();
			assertTrue(run.until(() -> texts(info.findViewById(R.id.stockinfo)).contains("上证指数 / 000001"), 15000));
		}
	}

	@Test
	public void settingMovesAndDeletesStocksAndTheWatchListFollows() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			MyStockList page = watchList(run, host);
			page.findViewById(R.id.setting_btn).performClick();
			// The host's activities are paused by hand, as the system would do when the setting
			// screen covers them. The later dispatchResume then reloads the watch list.
			host.getLocalActivityManager().dispatchPause(false); // covered by the setting screen, paused before it starts
			run.until(() -> run.shown instanceof StockSetting, 15000);
			StockSetting setting = (StockSetting) run.shown;
			ListView stocks = (ListView) setting.findViewById(R.id.stock_setting_list);
			// texts(stocks) is the failure message, so a count that never reaches 2 reports what
			// the list held.
			assertTrue(texts(stocks), run.until(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 2, 15000));
			assertTrue(texts(stocks).startsWith("000001 / 上证指数 / 399001 / 深证成指"));

			// long press the second row, 移到最前
			stocks.getOnItemLongClickListener().onItemLongClick(stocks, stocks.getChildAt(1), 1, 1);
			// The context item is selected by calling the activity directly with a RoboMenuItem of
			// that id. Once run.run(300) has passed, the two rows have swapped.
			setting.onContextItemSelected(new RoboMenuItem(1));
			run.run(300);
			assertTrue(texts(stocks).startsWith("399001 / 深证成指 / 000001 / 上证指数"));
			// long press the second row, 删除, confirmed
			stocks.getOnItemLongClickListener().onItemLongClick(stocks, stocks.getChildAt(1), 1, 1);
			setting.onContextItemSelected(new RoboMenuItem(3));
			// Deleting asks first. Only after the positive button of the latest dialog does the
			// adapter drop to a single row.
			AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.run(300);
			assertEquals(1, stocks.getAdapter().getCount());

			setting.findViewById(R.id.btn_back).performClick();
			// Resuming the host makes the watch list fetch again. The one remaining stock must
			// come back with a price.
			host.getLocalActivityManager().dispatchResume();
			assertTrue("the watch list asks the server for the uploaded list",
					run.until(() -> list(page).getAdapter().getCount() == 1 && "深证成指".equals(cell(list(page), 0, 1))
							&& cell(list(page), 0, 2).matches("\\d+\\.\\d\\d"), 15000));
		}
	}

	@Test
	public void searchAddsAStockToMyStocksAndOpensThePickedOne() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			MyStockList page = watchList(run, host);
			page.findViewById(R.id.search_btn).performClick();
			View window = StockSearchWindow.instance.popupWindow.getContentView();
			// The 600 key followed by three 0 keys types 600000 on the search window's own keypad.
			for (int key : new int[] { R.id.btn_600, R.id.btn_0, R.id.btn_0, R.id.btn_0 }) {
				window.findViewById(key).performClick();
			}
			ListView found = (ListView) window.findViewById(R.id.searchlist);
			// The first result row shows the code, then the name.
			assertTrue(run.until(() -> texts(found).startsWith("600000 / 浦发银行"), 15000));
			// The row's btn_operator adds the stock. hasMyStock with market 1 confirms it reached
			// the app's watch list.
			found.getChildAt(0).findViewById(R.id.btn_operator).performClick(); // +
			run.run(300);
			assertTrue(run.app.hasMyStock("600000", 1));

			// Tapping the row itself opens the stock page and closes the search popup.
			tapRow(found, 0);
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity, 15000));
			StockInfoActivity info = (StockInfoActivity) host.getLocalActivityManager().getCurrentActivity();
			assertTrue(run.until(() -> texts(info.findViewById(R.id.stockinfo)).contains("浦发银行 / 600000"), 15000));
			// The stock page shows its delete button because the stock is already in the watch
			// list.
			assertEquals("already in my stocks", View.VISIBLE, info.findViewById(R.id.del_btn).getVisibility());
			assertFalse(StockSearchWindow.instance.popupWindow.isShowing());
		}
	}

	/** The first item of the index marquee. */
	private static class MarqueeItem {
		/**
		 * The marquee's first entry, taken from index_flipper, whose child views the test reads
		 * and clicks.
		 */
		final View item;

		MarqueeItem(View marquee) {
			item = ((android.view.ViewGroup) marquee.findViewById(R.id.index_flipper)).getChildAt(0);
		}

		String text(int id) {
			return ((TextView) item.findViewById(id)).getText().toString();
		}
	}
}
