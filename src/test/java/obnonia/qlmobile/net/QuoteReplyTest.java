/*
 * Feeds one hand-built quote reply through global_net_class.decodePacket. The test checks that the
 * values, which the reply lists in the order of its field ids, land in the application's current
 * MarketData. The frame's header is filled by ProtocolCodec.sendRequest with the session id, page
 * and request code that the connection is set up to match.
 */
package obnonia.qlmobile.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;

@RunWith(RobolectricTestRunner.class)
@Config(application = QLMobile.class)
public class QuoteReplyTest {

	@Test
	public void quoteReplyFillsTheStockOnScreenByFieldId() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		global_net_class net = new global_net_class(app);
		// These are the page 13 and request code 7 that the frame built below carries.
		net.pageId = 13;
		net.requestCodes[0] = 7;

		// reply 0x91/10: field count, field ids, then the values in that order
		byte[] body = { 5, 9, 10, 19, 1, 5,
				1,                                  // 9 market: SH
				'6', '0', '0', '0', '0', '0', 0, 0, // 10 code
				2, 100, 0,                          // 19 two decimals, lot 100
				(byte) 0xE8, 3, 0, 0,               // 1 previous close 10.00
				26, 4, 0, 0 };                      // 5 latest 10.50
		// The body is copied 16 bytes in, leaving room for the header that sendRequest writes in
		// front of it.
		byte[] frame = new byte[16 + body.length];
		System.arraycopy(body, 0, frame, 16, body.length);
		int len = ProtocolCodec.sendRequest(0x91, 10, 13, 0x123, 7, frame, 0, frame.length, 0);

		// decodePacket returns the bytes it consumed, which here is the whole frame.
		assertEquals(frame.length, net.decodePacket(frame, len));
		MarketData stock = app.getCurrentStock();
		assertEquals(0x123, net.sessionId);
		assertEquals(1, stock.marketType);
		assertEquals("600000", stock.marketCode);
		// Field 19's bytes 2 and 100 become two decimals and a lot of 100.
		assertEquals(2, stock.timeScale);
		assertEquals(100, stock.precision);
		// Field 1's little-endian bytes E8 03 are 1000, which with two decimals is 10.00 and is
		// held as 100000. Field 5's bytes 1A 04 are 1050, held as 105000.
		assertEquals(100000, stock.openPrice);
		assertEquals(105000, stock.closePrice);
	}
}
