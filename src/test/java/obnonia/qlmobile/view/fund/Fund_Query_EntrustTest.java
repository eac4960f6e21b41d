/*
 * Tests the today's-fund-orders page with no network. The application gets a column config from
 * tradelist_sh.ini, a session with a fund account, and a requester whose sendRequest only records
 * each request by sub type. The page is built through Robolectric and its request (sub type 55)
 * must be recorded. A reply is then fed straight into its messageHandler as message 200 with arg1
 * 55, after tradeResultCode is set to 1, and the cell lists it builds are checked.
 */
package obnonia.qlmobile.view.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 基金当日委托: the page takes its columns from section trade_10063 of tradelist_sh.ini, asks for
 * the orders (146/55) and shows each reply row under those columns.
 */
@RunWith(RobolectricTestRunner.class)
public class Fund_Query_EntrustTest {

	/** Keeps each request the requester built instead of sending it. */
	static class RecordingRequester extends TradeRequester {
		/**
		 * Keyed by sub type, so a later request of the same sub type replaces the earlier one.
		 */
		Map<Integer, TradeResponse> sent = new HashMap<Integer, TradeResponse>();

		RecordingRequester(QLMobile app) {
			super(app);
		}

		@Override
		protected int sendRequest(int childMain, int childSub, TradeResponse request) {
			// Nothing goes out, so the page waits for a reply that the test then delivers by hand.
			sent.put(childSub, request);
			return 0;
		}
	}

	@Test
	public void todaysFundOrdersAreListedUnderTheConfiguredColumns() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.tradeListConfig = new ConfigFile(app, "tradelist_sh.ini");
		// The session and account are set before the page is built, because the page sends its
		// request during setup.
		app.session = new FundAccount();
		app.session.fundAccount = "20001";
		RecordingRequester requester = new RecordingRequester(app);
		// With the recorder as tradeNet, the page's request never leaves the process.
		app.tradeNet = requester;

		Intent intent = new Intent(app, Fund_Query_Entrust.class);
		intent.putExtra("Title", "当日委托");
		Fund_Query_Entrust page = Robolectric.buildActivity(Fund_Query_Entrust.class, intent).setup().get();
		assertTrue(requester.sent.containsKey(55));
		assertEquals("名称", ((TextView) page.findViewById(R.id.listheader_txt_1)).getText().toString());
		assertEquals("状态", ((TextView) page.findViewById(R.id.listheader_txt_4)).getText().toString());

		// one 146/55 row, with the field ids the trade server sends
		TradeResponse order = new TradeResponse();
		// Cells follow the configured column order, not the order of these puts: fields 9, 8, 40,
		// 33, 41, 19 end up in cells 0 to 5, and field 10 in none of them.
		order.put(10, "F0001");
		order.put(8, "000001");
		order.put(9, "成长基金");
		order.put(33, "100");
		order.put(40, "申购");
		order.put(41, "已报");
		order.put(19, "20240102");
		app.tradeResultCode = 1;
		// Called directly instead of posted, so itemViews is filled by the time the next line
		// reads it.
		page.messageHandler.handleMessage(page.messageHandler.obtainMessage(200, 55, 0, order));

		TradeListItemView.CellList cells = page.itemViews.get(0);
		assertEquals("成长基金", cells.getCell(0).text);
		assertEquals("000001", cells.getCell(1).text);
		assertEquals("申购", cells.getCell(2).text);
		assertEquals("100", cells.getCell(3).text);
		assertEquals("已报", cells.getCell(4).text);
		assertEquals("20240102", cells.getCell(5).text);
	}

	@Test
	public void aReplyLongerThanTheTotalStillShowsItsRows() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.tradeListConfig = new ConfigFile(app, "tradelist_sh.ini");
		app.session = new FundAccount();
		app.session.fundAccount = "20001";
		app.tradeNet = new RecordingRequester(app);
		Intent intent = new Intent(app, Fund_Query_Entrust.class);
		intent.putExtra("Title", "当日委托");
		Fund_Query_Entrust page = Robolectric.buildActivity(Fund_Query_Entrust.class, intent).setup().get();

		// two rows come while the server counts one: the first is shown, the list told of it
		TradeResponse orders = new TradeResponse();
		for (String code : new String[] { "000001", "000002" }) {
			TradeResponse order = new TradeResponse();
			order.put(8, code);
			// Each one-field row is encoded into its own 64-byte buffer, and the returned length
			// sets how many bytes decodeAppend adds to the combined reply.
			byte[] row = new byte[64];
			orders.decodeAppend(row, 0, order.encode(0, 1, row, 0, row.length));
		}
		app.tradeResultCode = 1;
		page.messageHandler.handleMessage(page.messageHandler.obtainMessage(200, 55, 0, orders));

		// Both the item views and the adapter count stop at 1, although two rows were appended.
		assertEquals(1, page.itemViews.size());
		assertEquals(1, page.listView.getCount());
	}
}
