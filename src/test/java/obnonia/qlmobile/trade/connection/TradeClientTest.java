/*
 * Drives the app's TradeRequester against a ServerSocket on the loopback address that plays the
 * trade server. The test keeps its own copy of the session key: it starts as a 17-byte copy of
 * CryptoUtil.INIT_KEY, then deriveKey is applied to the client's random bytes and then to the
 * server's. The next request is read with that key, so the client has to derive it the same way.
 * Replies are TradeResponse tables, encrypted and framed by ProtocolCodec. The client reports
 * through handler, and waitFor pumps the main looper until an expected what/arg1 pair shows up.
 */
package obnonia.qlmobile.trade.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.net.ProtocolCodec;

/**
 * The trade login as the login screen drives it: connect, the key exchange that follows by
 * itself, then 146/1. The test plays the trade server on a local socket.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeClientTest {

	/**
	 * Copies are stored because a Message is recycled after handleMessage returns.
	 */
	private final List<Message> replies = new ArrayList<Message>();

	/**
	 * Messages to this handler are dispatched when waitFor idles the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	/** Reads one frame and decrypts its payload in place with key. */
	private static byte[] readFrame(InputStream in, FrameHeader head, byte[] key) throws Exception {
		DataInputStream din = new DataInputStream(in);
		byte[] header = new byte[16];
		din.readFully(header);
		// Bytes 6 and 7 of the 16-byte header hold the body length, low byte first. For example,
		// 0x34 then 0x01 gives 0x0134 = 308.
		int len = (header[6] & 0xFF) | (header[7] & 0xFF) << 8;
		// The header array is grown to the full frame, so parseHeader sees header and body in one
		// buffer.
		byte[] frame = Arrays.copyOf(header, 16 + len);
		din.readFully(frame, 16, len);
		assertEquals(1, ProtocolCodec.parseHeader(frame, frame.length, head));
		// Both callers expect every frame from the client to be encrypted.
		assertEquals(1, head.cryptFlag);
		// Source and destination are the same range, so the body is decrypted in place.
		CryptoUtil.crypt(frame, 16, len, frame, 16, len, key);
		return frame;
	}

	/** Frames the tables as the reply to head, encrypted with key. */
	private static void writeReply(OutputStream out, FrameHeader head, byte[] key, TradeResponse... tables)
			throws Exception {
		byte[] buf = new byte[4096];
		int len = 0;
		for (TradeResponse table : tables) {
			// Each encode call writes after the previous table and returns the bytes it added. The
			// tables therefore sit back to back after the 16 bytes kept for the header.
			len += table.encode(0, table.getRecordCount(), buf, 16 + len, buf.length - 16 - len);
		}
		CryptoUtil.crypt(buf, 16, len, buf, 16, len, key);
		// The reply reuses the request's main type, child type and sequence. len + 16 is the size
		// of the whole frame.
		int size = ProtocolCodec.buildPacketRaw(head.mainType, head.childType, 0, 7, head.sequence, buf, 0,
				len + 16, 1);
		out.write(buf, 0, size);
		out.flush();
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 s, and returns null on timeout so that
	 * assertNotNull fails.
	 */
	private Message waitFor(int what, int arg1) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			for (Message msg : replies) {
				if (msg.what == what && msg.arg1 == arg1)
					return msg;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Points the app's trade requester at the test's server and connects it. */
	private void connect(QLMobile app, ServerSocket server) {
		app.brokerId = 0;
		app.tradeAddrs = new String[] { "127.0.0.1:" + server.getLocalPort() + "|香港|0" };
		app.tradeAddrCount = 1;
		app.tradeVersion = "V2.1";
		// The handler is set before connect, so every report of the connection reaches replies.
		app.tradeNet.setHandler(handler);
		app.tradeNet.connect();
	}

	@Test
	public void loginFollowsTheKeyExchangeAndFillsTheAccount() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		// Port 0 takes any free port, and the backlog of 1 is enough for the single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = null;
		TradeRequester requester = app.tradeNet;
		try {
			connect(app, server);

			socket = server.accept();
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();

			// 146/0: the version and the client's random bytes under the first key
			FrameHeader head = new FrameHeader();
			byte[] key = Arrays.copyOf(CryptoUtil.INIT_KEY, 17);
			byte[] frame = readFrame(in, head, key);
			assertEquals(146, head.mainType);
			assertEquals(0, head.childType);
			TradeResponse request = new TradeResponse();
			request.decode(frame, 16, head.bodyLength);
			request.moveToFirst();
			assertEquals("V2.1", request.getString(20));
			byte[] random = request.getString(21).getBytes();
			assertEquals(1024, random.length);
			// The reply below is encrypted with the key derived from the client's random bytes.
			CryptoUtil.deriveKey(random, random.length, key, 16);

			TradeResponse keyReply = new TradeResponse();
			keyReply.put(21, "RANDOM-FROM-SERVER");
			writeReply(out, head, key, keyReply);
			// "RANDOM-FROM-SERVER" is 18 bytes long. After this step the key should match the one
			// the client derives from the reply.
			CryptoUtil.deriveKey("RANDOM-FROM-SERVER".getBytes(), 18, key, 16);
			// In both steps the test waits for what 200 with arg1 equal to the child type just
			// answered: 0 here, 1 after login.
			assertNotNull(waitFor(200, 0));

			// 146/1 under the exchanged key; the reply's two tables go into the account
			requester.sendLoginRequest(1, 0, 9, "8001", "secret");
			frame = readFrame(in, head, key);
			assertEquals(1, head.childType);
			request = new TradeResponse();
			request.decode(frame, 16, head.bodyLength);
			request.moveToFirst();
			assertEquals("8001", request.getString(22));
			// Which field holds the password depends on QLMobile.shMarket: field 2 or field 16.
			assertEquals("secret", request.getString(QLMobile.shMarket ? 2 : 16));
			assertEquals(9, request.getInt(7));

			TradeResponse loginInfo = new TradeResponse();
			loginInfo.put(1, "F0001");
			loginInfo.put(23, "张三");
			TradeResponse holders = new TradeResponse();
			// The holders table links market 9 to H9001, which getShareholderAccount(9) reads
			// back.
			holders.put(7, 9);
			holders.put(5, "H9001");
			writeReply(out, head, key, loginInfo, holders);
			assertNotNull(waitFor(200, 1));
			assertEquals("F0001", app.session.fundAccount);
			assertEquals("张三", app.session.accountName);
			assertEquals("H9001", app.session.getShareholderAccount(9));
			assertTrue(requester.isConnected());
		} finally {
			// Closing the requester, the socket and the server in finally keeps a failed assertion
			// from leaving the connection or port open.
			requester.closeConnect();
			if (socket != null)
				socket.close();
			server.close();
		}
	}

	@Test
	public void aServerClosingTheConnectionIsReportedAsADisconnect() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		TradeRequester requester = app.tradeNet;
		try {
			connect(app, server);

			// the server reads the key exchange and closes: the client reports 204
			Socket socket = server.accept();
			// The server reads the 146/0 frame with the initial key, then closes without replying.
			readFrame(socket.getInputStream(), new FrameHeader(), Arrays.copyOf(CryptoUtil.INIT_KEY, 17));
			socket.close();
			assertNotNull(waitFor(204, 0));
		} finally {
			requester.closeConnect();
			server.close();
		}
	}
}
