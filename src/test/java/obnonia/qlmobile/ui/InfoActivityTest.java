/*
 * Tests the information tab and its article page, started inside MainTabHost the way its tab page
 * is. open starts InfoActivity through the host's group and returns the group's current activity.
 * The tests follow navigation by checking which activity the host's local activity manager holds.
 * The QuoteScreens helpers read cell text from the adapters' data items rather than from drawn
 * views. Each wait polls with run.until for up to 15 seconds, because the index strip, channels,
 * headlines and article text fill in only after network replies.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.QuoteScreens.cell;
import static obnonia.qlmobile.ui.QuoteScreens.column;
import static obnonia.qlmobile.ui.QuoteScreens.tapRow;
import static obnonia.qlmobile.ui.QuoteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The information page (InfoActivity, menu 1 of MainTabHost: started as its tab page is) with its index
 * strip, channels and headlines, and the article page (InfoDetailActivity), against the stand-in's
 * stubs/data/news.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private static InfoActivity open(AppRun run, MainTabHost host) {
		// Starting the page through the host's group keeps it inside the tab host, so pages opened
		// from it replace the group's current activity, where the tests look for them.
		host.startGroupActivity("Info", new Intent(host, InfoActivity.class));
		return (InfoActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void indexStripShowsTheIndexesAndOpensOne() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			InfoActivity info = open(run, host);
			GridView strip = (GridView) info.findViewById(R.id.gallery_market);
			// Waits until the first index's second cell reads as a price such as 30xx.xx followed
			// by a signed percent, which shows that quotes arrived and not only names.
			assertTrue(run.until(() -> cell(strip, 0, 1).matches("30\\d\\d\\.\\d\\d [+-]?\\d+\\.\\d\\d%"), 15000));
			// column walks every adapter row, so all five names are checked even when some are not
			// on screen.
			assertEquals(Arrays.asList("上证指数", "深证成指", "创业板指", "中小板指", "恒生指数"), column(strip, 0));

			strip.performItemClick(strip.getChildAt(2), 2, 2); // 创业板指: not in the watch list, whose rows would give the detail its name
			// The code and name on the stock page must then come from the tapped strip item, since
			// no watch list row supplies them.
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity, 15000));
			StockInfoActivity stock = (StockInfoActivity) host.getLocalActivityManager().getCurrentActivity();
			assertEquals("399006", ((TextView) stock.findViewById(R.id.code)).getText().toString());
			assertEquals("创业板指", ((TextView) stock.findViewById(R.id.name)).getText().toString());
		}
	}

	@Test
	public void channelsListTheirHeadlines() throws Exception {
		try (AppRun run = new AppRun()) {
			InfoActivity info = open(run, run.start());
			GridView channels = (GridView) info.findViewById(R.id.gallery_webnav);
			ListView headlines = (ListView) info.findViewById(R.id.listview);
			// The default channel's headlines count as loaded once this known title appears in
			// cell 1 of some row.
			assertTrue(run.until(() -> column(headlines, 1).contains("两市早盘综述"), 15000));
			assertEquals(Arrays.asList("要闻", "公司", "港股"), column(channels, 0));
			// Cell 0 of a headline row holds its time, and cell 2 holds a summary cut short with
			// dots.
			assertEquals("2024-03-15 11:35:00", cell(headlines, 1, 0));
			assertEquals("上证指数半日跌0.5%，深证成指微涨。......", cell(headlines, 1, 2));

			channels.performItemClick(channels.getChildAt(1), 1, 1); // 公司
			assertTrue(run.until(() -> column(headlines, 1).contains("贵州茅台召开经销商大会"), 15000));
			assertFalse(column(headlines, 1).contains("两市早盘综述"));
			// The adapter counts footer views too, so they are subtracted to get the number of
			// headlines: 3 for this channel.
			assertEquals(3, headlines.getAdapter().getCount() - headlines.getFooterViewsCount());

			// Two channel taps without a wait between them: only the last channel's headlines may
			// end up in the list, which is one item here.
			channels.performItemClick(channels.getChildAt(0), 0, 0); // 要闻, and 港股 before its page is in
			channels.performItemClick(channels.getChildAt(2), 2, 2);
			assertTrue(run.until(() -> column(headlines, 1).contains("腾讯控股回购股份"), 15000));
			assertEquals(1, headlines.getAdapter().getCount() - headlines.getFooterViewsCount());
		}
	}

	@Test
	public void articleShowsItsTextAndStepsToTheNext() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			InfoActivity info = open(run, host);
			ListView headlines = (ListView) info.findViewById(R.id.listview);
			assertTrue(run.until(() -> column(headlines, 1).contains("两市早盘综述"), 15000));
			tapRow(headlines, 0);
			assertTrue(run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof InfoDetailActivity, 15000));
			InfoDetailActivity article = (InfoDetailActivity) host.getLocalActivityManager().getCurrentActivity();
			TextView content = (TextView) article.findViewById(R.id.txt_content);
			// The article body arrives after the page opens, so the wait is on its opening words.
			assertTrue(run.until(() -> content.getText().toString().startsWith("沪深两市早盘小幅震荡，银行板块走强"), 15000));
			assertEquals("两市早盘综述", ((TextView) article.findViewById(R.id.txt_title)).getText().toString());
			// The page title shows the channel the article was opened from.
			assertEquals("要闻", ((TextView) article.findViewById(R.id.title)).getText().toString());

			// btn_next steps to the next headline of the list. The article reached is the last
			// one, so the button ends up disabled.
			article.findViewById(R.id.btn_next).performClick();
			assertTrue(run.until(() -> content.getText().toString().startsWith("上证指数半日下跌约0.5%"), 15000));
			assertEquals("午间收评：沪指小幅下跌", ((TextView) article.findViewById(R.id.txt_title)).getText().toString());
			assertEquals("2024-03-15 11:35:00", ((TextView) article.findViewById(R.id.txt_date)).getText().toString());
			assertFalse("the last article", article.findViewById(R.id.btn_next).isEnabled());
		}
	}
}
