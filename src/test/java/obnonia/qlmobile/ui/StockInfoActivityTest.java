/*
 * Drives the stock detail screen end to end under Robolectric. Each test starts the app through
 * AppRun and opens the detail by tapping the first row of a filled quote list. It logs in when the
 * detail asks, then checks one part of the screen, polling with run.until until the asynchronous
 * quote replies land. The shared open helper fixes the order every test relies on: list filled,
 * row tapped, login done and back pressed, trend tab chosen and its minutes loaded. Tabs are
 * switched through the segment control's label, and the visible page is the ViewFlipper's current
 * child.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.QuoteScreens.find;
import static obnonia.qlmobile.ui.QuoteScreens.tapRow;
import static obnonia.qlmobile.ui.QuoteScreens.texts;
import static obnonia.qlmobile.ui.QuoteScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.view.Ctrl_HK10_Table;

/**
 * The stock detail (StockInfoActivity) opened from the first row of the watch list (上证指数), or of the
 * 港股 tab's 香港主板 (腾讯控股), with its header, prev/next and add/remove buttons and its 走势, K线,
 * 主力, F10, 信息, 提醒 and 十档 tabs, against the stand-in quote server.
 */
@RunWith(RobolectricTestRunner.class)
public class StockInfoActivityTest {

	/**
	 * Opens the detail from MyStockList, the page current right after start. The pattern asks for
	 * a two-decimal price in column 2 before the row is tapped, so the tap never lands on an
	 * unfilled row.
	 */
	private static StockInfoActivity open(AppRun run) {
		MainTabHost host = run.start();
		MyStockList page = (MyStockList) host.getLocalActivityManager().getCurrentActivity();
		return open(run, host, (ListView) page.findViewById(R.id.listview), "\\d+\\.\\d\\d");
	}

	/** Taps the first row of a quote list once it is filled, and logs in when the detail asks for it. */
	static StockInfoActivity open(AppRun run, MainTabHost host, ListView list, String price) {
		// Column 2 of row 0 is the price; the Hong Kong test passes a three-decimal pattern here
		// because those prices carry three decimals.
		assertTrue(run.until(() -> QuoteScreens.cell(list, 0, 2).matches(price), 15000));
		tapRow(list, 0);
		// The detail is a child activity of the tab host, so it is found through the
		// LocalActivityManager and not as a separate window.
		assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity, 15000));
		StockInfoActivity info = (StockInfoActivity) host.getLocalActivityManager().getCurrentActivity();
		// a guest's detail asks for a login (requestNewsData): a user of stubs/data/users.txt logs in
		assertTrue(run.until(() -> run.shown instanceof System_LoginActivity, 15000));
		((EditText) run.shown.findViewById(R.id.edit_user)).setText("13800000001");
		((EditText) run.shown.findViewById(R.id.edit_password)).setText("123456");
		run.shown.findViewById(R.id.button_login).performClick();
		// The click alone proves nothing; the login counts as done only once the app's userCode
		// holds the entered user.
		assertTrue(run.until(() -> "13800000001".equals(run.app.userCode), 15000));
		run.run(1500); // the login's own requests (watch list sync) go out first
		// Back leaves the login screen and returns to the detail captured above.
		run.shown.findViewById(R.id.btn_back).performClick();
		tab(info, "走势"); // the detail reopens on the tab last shown
		// Every caller starts from a loaded trend, so tests may compare later trend counts against
		// this one.
		assertTrue("the trend's minutes", run.until(() -> run.app.getTrendCount() > 0, 15000));
		return info;
	}

	/**
	 * The id must name a TextView, or the cast throws ClassCastException.
	 */
	private static String text(StockInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** Touches the tab of the segment control with this label. */
	private static void tab(StockInfoActivity info, String label) {
		touch(find(info.findViewById(R.id.segcontrol), label));
	}

	/**
	 * All tab pages sit in one ViewFlipper; its current child is the page of the tab last touched,
	 * whose class the tests check.
	 */
	private static View shown(StockInfoActivity info) {
		return ((ViewFlipper) info.findViewById(R.id.flipper)).getCurrentView();
	}

	@Test
	public void headerStepsThroughTheListAndAddsOrRemovesTheStock() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			assertEquals("上证指数", text(info, R.id.name));
			assertEquals("000001", text(info, R.id.code));
			// The first watch-list stock starts in the user's list, so the remove button is the
			// one expected visible.
			assertEquals("in my stocks", View.VISIBLE, info.findViewById(R.id.del_btn).getVisibility());

			info.findViewById(R.id.del_btn).performClick();
			// Checked straight after the click with no run.until, so the removal must reach the
			// app's list synchronously, and the add below likewise.
			assertFalse(run.app.hasMyStock("000001", 1));
			assertEquals(View.VISIBLE, info.findViewById(R.id.add_btn).getVisibility());
			info.findViewById(R.id.add_btn).performClick();
			assertTrue(run.app.hasMyStock("000001", 1));
			assertEquals(View.VISIBLE, info.findViewById(R.id.del_btn).getVisibility());

			// Prices are matched only on their leading digits, because the replayed market moves
			// them while the test waits.
			info.findViewById(R.id.btn_stock_next).performClick();
			// the watch list's price shows at once; the replies are awaited too, since they fill the stock shown when they land
			assertTrue(run.until(() -> text(info, R.id.name).equals("深证成指") && text(info, R.id.txt_zxj).startsWith("94") && run.app.getTrendCount() > 0, 15000));
			assertEquals("399001", text(info, R.id.code));
			// Prev returns to the first stock, whose price again begins with 30.
			info.findViewById(R.id.btn_stock_prev).performClick();
			assertTrue(run.until(() -> text(info, R.id.name).equals("上证指数") && text(info, R.id.txt_zxj).startsWith("30"), 15000));
		}
	}

	@Test
	public void trendShowsTheDaysMinutesAndFollowsTheMarket() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			assertEquals("走势图", text(info, R.id.title));
			assertTrue(shown(info) instanceof obnonia.qlmobile.view.TrendLineView);
			assertTrue(run.until(() -> text(info, R.id.txt_zxj).matches("30\\d\\d\\.\\d\\d"), 15000));
			// Sampled only after the price shows, so the wait below can pass only once a further
			// minute has been pushed.
			int minutes = run.app.getTrendCount();
			assertTrue("the stand-in's replay goes on a minute every 3 s and pushes it",
					run.until(() -> run.app.getTrendCount() > minutes, 15000));
		}
	}

	@Test
	public void kLineShowsTheDailyBarsAndAnotherPeriod() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			tab(info, "K线");
			// More than 100 daily bars must be in before their count is kept as the baseline for
			// the period switch.
			assertTrue(run.until(() -> run.app.getDealCount() > 100, 15000));
			assertEquals("K线图", text(info, R.id.title));
			assertTrue(shown(info) instanceof obnonia.qlmobile.view.KLineView);
			int days = run.app.getDealCount();

			info.onOptionsItemSelected(new RoboMenuItem(3)); // 周期
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 周线
			// A weekly bar spans several trading days, so fewer than a quarter of the daily count
			// shows the period changed; the lower bound rejects an empty reply. With 240 daily
			// bars, 1 to 59 weekly bars pass.
			assertTrue(run.until(() -> run.app.getDealCount() > 0 && run.app.getDealCount() < days / 4, 15000));
		}
	}

	@Test
	public void f10LoadsTheStocksPage() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			tab(info, "F10");
			// F10 loads a WebView rather than a quote reply, so a fixed 300 ms run is used instead
			// of polling.
			run.run(300);
			assertEquals("F10资料", text(info, R.id.title));
			WebView page = (WebView) shown(info);
			// The loaded address carries the stock code and its market, here 000001 and sh, on the
			// quote server's host and port.
			assertEquals("http://127.0.0.1:18001/hpf10/f10.aspx?key=000001,sh", shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	public void newsTabListsTheStocksNewsAndOpensOne() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			tab(info, "信息");
			// Both the page type and a headline are awaited, because the flipper may still show
			// the previous tab's page.
			assertTrue(run.until(() -> shown(info) instanceof ListView && texts(shown(info)).contains("午间收评：沪指小幅下跌"), 15000));
			tapRow((ListView) shown(info), 0);
			// Tapping the headline replaces the list with the article in the same flipper, whose
			// body text is then awaited.
			assertTrue(run.until(() -> texts(shown(info)).contains("上证指数半日下跌约0.5%"), 15000));
		}
	}

	@Test
	public void mainForceTabShowsTheDaysMainForceByOrderSize() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			tab(info, "主力");
			// Both counts must be whole numbers before they are summed below.
			assertTrue(run.until(() -> text(info, R.id.txt_zmr_1).matches("\\d+") && text(info, R.id.txt_zmc_1).matches("\\d+"), 15000));
			assertEquals("龙虎主力", text(info, R.id.title));
			// Buy and sell counts together are compared with the trend's minute count within a
			// tolerance of 1: with 240 minutes, 239 to 241 trades pass.
			int trades = Integer.parseInt(text(info, R.id.txt_zmr_1)) + Integer.parseInt(text(info, R.id.txt_zmc_1));
			assertEquals("every minute so far is a trade", run.app.getTrendCount(), trades, 1);
			assertTrue(texts(shown(info)).contains("委买盘"));
		}
	}

	@Test
	public void alarmTabSavesAPriceAlarm() throws Exception {
		try (AppRun run = new AppRun()) {
			StockInfoActivity info = open(run);
			tab(info, "提醒");
			View setting = shown(info);
			// The form is filled only once its text starts with the name and a price beginning 30,
			// so the fields below are set on a loaded page.
			assertTrue(run.until(() -> texts(setting).startsWith("上证指数 / 30"), 15000));
			((CheckBox) setting.findViewById(R.id.checkbox_0)).setChecked(true);
			((CheckBox) setting.findViewById(R.id.checkbox_1)).setChecked(true);
			((EditText) setting.findViewById(R.id.edit_price_up)).setText("3100");
			// Saving is asynchronous; the check waits for the confirmation dialog naming the stock
			// instead of reading stored alarms.
			setting.findViewById(R.id.btn_save).performClick();
			assertTrue(run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "上证指数的提醒已设置".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000));
		}
	}

	@Test
	public void tenLevelsShowTheBrokerQueueAndABrokersName() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			// Tab 12 of the host holds HongkongList, the list the broker queue is reached from.
			QuoteScreens.tapTab(host, 12);
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof HongkongList, 15000));
			HongkongList hk = (HongkongList) host.getLocalActivityManager().getCurrentActivity();
			QuoteScreens.tap(hk.findViewById(R.id.sub_title), "香港主板");
			ListView list = (ListView) hk.findViewById(R.id.listview);
			assertTrue(run.until(() -> "腾讯控股".equals(QuoteScreens.cell(list, 0, 1)), 15000));
			// Hong Kong prices carry three decimals, so open gets a three-decimal pattern.
			StockInfoActivity info = open(run, host, list, "\\d+\\.\\d\\d\\d");
			tab(info, "十档");
			// A "-1S" cell is a buy-side step count, so its presence shows the broker queue has
			// been filled.
			assertTrue(run.until(() -> texts(shown(info)).contains("-1S"), 15000));
			assertEquals("港股十档", text(info, R.id.title));
			TextView broker = firstBroker(shown(info));
			// The number is kept to compare with the profile the app loads after the touch.
			String number = broker.getText().toString();
			touch(broker);
			// Touching the cell makes the app load that broker's profile, whose address field must
			// then equal the number.
			assertTrue(run.until(() -> number.equals(run.app.profile.address), 15000));
			run.run(300);
			// The popup is a private field of the enclosing Ctrl_HK10_Table, found from the
			// touched cell's ancestor and read by reflection.
			PopupWindow popup = ReflectionHelpers.getField(ancestor(broker, Ctrl_HK10_Table.class), "popupWindow");
			assertTrue(popup.isShowing());
			// The popup's texts must be the profile's name and phone in that order and nothing
			// more.
			assertEquals(run.app.profile.name + " / " + run.app.profile.phone + " / ", texts(popup.getContentView()));
			assertTrue(run.app.profile.phone.endsWith("有限公司"));
		}
	}

	/** The first cell of the broker tables (Ctrl_HK10_Table) that shows a broker's number. */
	private static TextView firstBroker(View v) {
		return firstBroker(v, false);
	}

	/**
	 * Depth-first search; a digit-only TextView counts only once an ancestor is a Ctrl_HK10_Table,
	 * so digit-only cells elsewhere are skipped. Returns null when nothing matches.
	 */
	private static TextView firstBroker(View v, boolean inTable) {
		if (inTable && v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+")) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				// inTable is passed down so every descendant of a table qualifies, not just its
				// direct children.
				TextView found = firstBroker(((android.view.ViewGroup) v).getChildAt(i), inTable || v instanceof Ctrl_HK10_Table);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Walks up through getParent until a view of the given type; the start view must lie inside
	 * one.
	 */
	private static <T> T ancestor(View v, Class<T> type) {
		while (!type.isInstance(v)) {
			v = (View) v.getParent();
		}
		return type.cast(v);
	}
}
