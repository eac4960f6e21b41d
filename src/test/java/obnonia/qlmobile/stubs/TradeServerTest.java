package obnonia.qlmobile.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequester;

/**
 * The app's own trade requester against the trade stand-in, as the HK screens drive it: a login
 * after the key exchange, a buy that fills and shows in the holdings, an open order cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeServerTest {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};
	private TradeServer server;
	private QLMobile app;
	private TradeRequester trade;

	@Before
	public void connectAndLogIn() throws Exception {
		server = TradeServer.start(0);
		app = (QLMobile) RuntimeEnvironment.getApplication();
		app.brokerId = 0;
		app.tradeAddrs = new String[] { "127.0.0.1:" + server.port() + "|香港|0" };
		app.tradeAddrCount = 1;
		app.tradeVersion = "V2.1";
		app.tradeLockTimeout = 5;
		trade = app.tradeNet;
		trade.setHandler(handler);
		trade.connect();
		// The key exchange (146/0) follows connect by itself, and the login must wait for its
		// reply.
		reply(200, 0);
		trade.sendLoginRequest(0, 0, 9, "880001", "123456");
		reply(200, 1);
	}

	@After
	public void disconnect() {
		trade.closeConnect();
		server.stop();
	}

	private Message reply(int what, int arg1) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			for (Message msg : replies) {
				if (msg.what == what && msg.arg1 == arg1) {
					// The loop returns right after the removal, so the for-each iterator is never
					// advanced on the changed list. Removing the reply keeps a later wait from
					// getting it again.
					replies.remove(msg);
					return msg;
				}
				// Any refusal (201) fails at once with the server's text, unless a refusal is what
				// the caller waits for.
				if (msg.what == 201 && what != 201) {
					fail("146/" + msg.arg1 + " refused: " + msg.obj);
				}
			}
			// That gives 1000 rounds of 10 ms, about 10 s.
			Thread.sleep(10);
		}
		fail("no reply " + what + "/" + arg1);
		return null;
	}

	/** Places an HK limit order (146/32) and returns its order number. */
	private String placeHkOrder(int side, String code, String price, int qty, int lot) throws Exception {
		trade.queryHistory(side, code, price, qty, 9, 0, lot, 4, 0);
		TradeResponse order = (TradeResponse) reply(200, 32).obj;
		order.moveToFirst();
		// Column 10 of the order reply holds the order number.
		return order.getString(10);
	}

	private FundAccount.OrderItem holding(String code) {
		for (FundAccount.OrderItem item : app.session.stockInfo) {
			if (item.code.equals(code)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void buyThroughTheLastPriceFillsAndShowsInHoldings() throws Exception {
		assertEquals("880001", app.session.fundAccount);
		assertEquals("HK880001", app.session.getShareholderAccount(9));

		// 00700 last 350.000: a buy at 351.000 fills at once, at the last price
		assertNotNull(placeHkOrder(1, "00700", "351.000", 100, 100));
		trade.queryStockHoldings(0, 50);
		reply(200, 10);
		// The holdings reply (146/10) must include the 100 shares just bought in this 400.
		assertEquals(400, holding("00700").holdingShares);

		// the cash paid shows in the fund rows (146/2): 35000.00 and 45.50 of fees
		trade.sendHeartbeat();
		reply(200, 2);
		// 464954.50 plus 35000.00 plus 45.50 gives 500000.00, the balance before the buy.
		assertEquals("464954.50", app.session.getMoneyItem(4).balance);
	}

	@Test
	public void openOrderIsCancelled() throws Exception {
		// 00005 last 62.350: a buy at 60.000 stays open and holds back its cash
		String no = placeHkOrder(1, "00005", "60.000", 400, 400);
		trade.sendAccountCheck(0, 50);
		TradeResponse open = (TradeResponse) reply(200, 7).obj;
		assertEquals(1, open.getRecordCount());
		open.moveToFirst();
		assertEquals(no, open.getString(10));

		trade.transferFunds(app.session.getShareholderAccount(9), no, "", "00005", 9, 1, 400, "60.000", 0);
		// The cancel's reply comes as child type 28.
		reply(200, 28);
		trade.sendAccountCheck(0, 50);
		assertEquals(0, ((TradeResponse) reply(200, 7).obj).getRecordCount());

		// a second cancel is refused with the server's reason
		trade.transferFunds(app.session.getShareholderAccount(9), no, "", "00005", 9, 1, 400, "60.000", 0);
		// Waiting for 201 itself keeps the refusal check in reply from failing the test.
		assertEquals("该委托已撤销，不能撤单", reply(201, 28).obj);
	}
}
