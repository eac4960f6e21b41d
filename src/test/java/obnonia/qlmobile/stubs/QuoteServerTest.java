package obnonia.qlmobile.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.start.AppRun;

/** The app's quote jobs through its own request builders and parsers, against the certify/quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QLMobile.class)
public class QuoteServerTest {

	private QuoteServer server;
	private QLMobile app;
	private final List<Message> received = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = QuoteServer.start(0);
		app = (QLMobile) RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept.
				received.add(Message.obtain(msg));
			}
		};
		String[] self = { "127.0.0.1:" + server.port() };
		app.serverNet.sortItems(self, 1);
		app.mainNet.sortItems(self, 1);
		app.setServerHandler(handler);
		app.setHandler(handler);
	}

	@After
	public void tearDown() {
		// the login also starts the app's mail timer, which would poll a later test's stand-in
		AppRun.end(app);
		server.stop();
	}

	/** Waits for the handler message of a reply (what 100) or error text (102) to this child type. */
	private Message await(int what, int childType) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Replies arrive on the app's network threads and are posted to the main looper, so
			// the looper is idled to deliver them before the list is checked.
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received) {
				if (m.what == what && m.arg1 == childType) {
					return m;
				}
			}
			Thread.sleep(20);
		}
		// fail throws, so the return after it is never reached.
		fail("no message " + what + " for child type " + childType);
		return null;
	}

	@Test
	public void certifyHandsOutTheAddressesAndTheLoginOnTheQuoteAddressSucceeds() throws Exception {
		app.user = "13800000001";
		app.password = "123456";
		NetRequests.sendCertifyRequest6(app.serverNet, app.deviceInfo, app.user, app.password);

		// Child type 7 is the login that follows the certify request, and loginFlag is true only
		// once that login succeeds.
		await(100, 7);
		assertTrue(app.loginFlag);
		assertEquals("13800000001", app.userCode);
		assertEquals(1001, app.deviceInfo.qsdm);
		assertEquals("127.0.0.1:" + server.port() + "|本机|0", app.mainAddrs[0]);
		assertEquals("127.0.0.1:18002|香港|0", app.tradeAddrs[0]);
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersText() throws Exception {
		NetRequests.sendCertifyRequest5(app.serverNet, app.deviceInfo, "13800000001", "654321");

		// An error reply comes as what 102, with the server's text as the message object.
		assertEquals("密码错误", await(102, 5).obj);
	}

	@Test
	public void sortedListComesInTheAskedOrderAndPage() throws Exception {
		app.fixFields = new byte[] { 10, 12, 19 };
		app.pushFields = new byte[] { 5, 1 };
		// Shanghai and Shenzhen A shares by the latest price (sort code 3 of field 5), descending, rows 2-5
		NetRequests.sendDefaultStatusQuery(app.mainNet, 100, 2, 3 | 0x80, 1, 4);

		await(100, 0x11);
		ArrayList<MarketData> list = app.getStockList();
		// The total counts every matching row, while startPos is the zero-based 1 that was asked
		// for.
		assertEquals(15, app.sortInfo.total);
		assertEquals(1, app.sortInfo.startPos);
		assertEquals(4, list.size());
		for (int i = 1; i < list.size(); i++) {
			assertTrue(list.get(i - 1).closePrice >= list.get(i).closePrice);
		}
		// the first row (贵州茅台) is left out; the prices are back in 1/10000 through field 19's decimals
		assertTrue(list.get(0).closePrice < 1000 * 10000);
		assertEquals(2, list.get(0).timeScale);
	}

	@Test
	public void searchFindsStocksByTheInitialsOfTheirNames() throws Exception {
		NetRequests.sendAccountQuery(app.mainNet, "ZG");

		await(100, 11);
		ArrayList<MailModels.ByteSlot> found = app.getSearchResults();
		assertEquals(4, found.size());
		assertEquals("601318", found.get(0).first);
		assertEquals("中国平安", found.get(0).second);
		// The high byte carries the market, which is 1 for this code and 3 for the one at index 2.
		assertEquals(1, found.get(0).high);
		assertEquals("00941", found.get(2).first);
		assertEquals(3, found.get(2).high);
	}

	@Test
	public void myStocksUploadedAtLoginAreReadBackOnANewDevice() throws Exception {
		app.user = "13800000001";
		app.password = "123456";
		app.clearMyStock();
		app.addMyStockSilently(stock(1, "600000"));
		app.addMyStockSilently(stock(3, "00700"));
		NetRequests.sendCertifyRequest6(app.serverNet, app.deviceInfo, app.user, app.password);
		await(100, 7);
		// the login sends the list (145/53)
		await(100, 53);

		// a device that never synced (time 0) gets the saved list instead of its own empty one
		app.clearMyStock();
		// Without this clear, the 53 message left from the login would satisfy the next await
		// before the new reply had arrived.
		received.clear();
		NetRequests.sendTradeRecordRequest(app.mainNet, app.deviceInfo, "13800000001", 1, 0, 0, "");
		await(100, 53);
		ArrayList<MailModels.ByteSlot> mine = app.getMyStockList();
		assertEquals(2, mine.size());
		assertEquals("600000", mine.get(0).first);
		assertEquals(1, mine.get(0).high);
		assertEquals("00700", mine.get(1).first);
		assertEquals(3, mine.get(1).high);
	}

	/**
	 * Builds a my-stocks entry with the market in high and the code in first, the same fields the
	 * assertions read back.
	 */
	private static MailModels.ByteSlot stock(int market, String code) {
		MailModels.ByteSlot slot = new MailModels.ByteSlot();
		slot.high = (byte) market;
		slot.first = code;
		return slot;
	}
}
