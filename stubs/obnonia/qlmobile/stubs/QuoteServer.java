package obnonia.qlmobile.stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.FrameHeader;

/**
 * Stand-in for the broker's certify, quote, price-alarm, mail and push servers, which can't be
 * had here. One server on loopback speaks the app's own wire protocol as global_net_class,
 * Mail_Request and MailService frame it: 16-byte little-endian frames (net.FrameHeader's fields),
 * bodies over 256 bytes LZW-packed with data.LzwCodec, certify bodies under data.CryptoUtil, the
 * session id, page id, request sequence and child type echoed. The work is done on its own data
 * files in stubs/data by {@link QuoteServerCertify} (certify, login, SMS, brokers, mail, feedback),
 * {@link QuoteServerMarket} (quotes, lists, trend, ticks, K-lines, my stocks) and
 * {@link QuoteServerAlarms} (price alarms); this class frames, keeps the sessions and runs the
 * market clock that replays the trading day and pushes what changed.
 * <p>
 * {@code QuoteServer.start(port)} runs it (a thread per connection) until {@link #stop()};
 * {@code main} runs it by hand on {@link #PORT}, the address of qlmobile.cfg's [server] addr1.
 */
public class QuoteServer {

	public static final int PORT = 18001;
	/** The trade stand-in, named for trade in the certify reply's address list. */
	static final int TRADE_PORT = 18002;
	/** The clients take bodies of at most 9000 bytes once inflated. */
	static final int MAX_BODY = 9000;

	final QuoteServerCertify certify;
	final QuoteServerMarket market;
	final QuoteServerAlarms alarms;
	private final ServerSocket server;
	private final ScheduledExecutorService clock;
	private final List<Session> sessions = new ArrayList<Session>();
	private int lastSession = 0;

	/** A refused request: its text goes back in an error frame. */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	private QuoteServer(ServerSocket server, File dataDir) throws IOException {
		this.server = server;
		market = new QuoteServerMarket(dataDir);
		certify = new QuoteServerCertify(this, dataDir);
		alarms = new QuoteServerAlarms(this);
		clock = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "QuoteServer clock");
			t.setDaemon(true);
			return t;
		});
	}

	/** Starts on the port (0: any free one) with the data files of stubs/data. */
	public static QuoteServer start(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final QuoteServer qs = new QuoteServer(socket, new File("stubs/data"));
		Thread accept = new Thread(qs::acceptLoop, "QuoteServer:" + qs.port());
		accept.setDaemon(true);
		accept.start();
		long minute = qs.market.minuteMillis;
		qs.clock.scheduleAtFixedRate(qs::tick, minute, minute, TimeUnit.MILLISECONDS);
		return qs;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		QuoteServer qs = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("certify/quote stand-in on 127.0.0.1:" + qs.port());
		// the server's threads are daemons: serve until the process is stopped
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		clock.shutdownNow();
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Session s : sessions()) {
			s.close();
		}
	}

	List<Session> sessions() {
		synchronized (sessions) {
			return new ArrayList<Session>(sessions);
		}
	}

	/**
	 * The address list of the certify replies (key 36), entries "host:port|name|delay": quotes (type 1),
	 * mail and push (5) and alarm messages (7) here, trade (2) on the trade stand-in.
	 */
	String addressList() {
		String self = "127.0.0.1:" + port() + "|本机|0";
		return "type=1,addr1=" + self + ";type=2,addr1=127.0.0.1:" + TRADE_PORT + "|香港|0;type=5,addr1=" + self
				+ ";type=7,addr1=" + self;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Session s;
				synchronized (sessions) {
					lastSession = lastSession % 0xFFFFFF + 1;
					s = new Session(socket, lastSession);
					sessions.add(s);
				}
				Thread t = new Thread(s, "QuoteServer session " + s.id);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One market minute passed: the alarms are checked and the watched quotes pushed. */
	private void tick() {
		try {
			if (market.advance()) {
				alarms.check();
				for (Session s : sessions()) {
					market.push(s);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Sums the body as little-endian int16 words plus an odd last byte, as the clients check it. */
	static short checksum(byte[] data, int offset, int length) {
		short sum = 0;
		int i = 0;
		for (; i + 1 < length; i += 2) {
			sum += ByteUtils.getShort(data, offset + i);
		}
		if (i < length) {
			sum += (short) (data[offset + i] & 0xFF);
		}
		return sum;
	}

	/** One client connection: its session id, who logged in on it and what it watches. */
	class Session implements Runnable {
		final int id;
		private final Socket socket;
		private final LzwCodec lzw = new LzwCodec();
		/** The user of the login (144/7, 144/0), or of the push login (144/3, 150/9). */
		volatile String user = "";
		/** Logged in for pushes: mail (144/3) or alarm messages (150/9). */
		volatile boolean pushLogin;
		/** The last field request (0x91/0x0A) and its page and sequence, for the quote pushes. */
		volatile byte[] watch;
		volatile int watchPage, watchSequence;
		/** The index list asked with 0x91/0x17, pushed as it changes. */
		volatile byte[] indexWatch;
		volatile int indexPage, indexSequence;
		/** Requests sent in several packets, gathered by main and child type. */
		final Map<Integer, Object> parts = new HashMap<Integer, Object>();

		Session(Socket socket, int id) {
			this.socket = socket;
			this.id = id;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[16];
				while (true) {
					in.readFully(head);
					FrameHeader h = parseHeader(head);
					if (h.head != '#') {
						break;
					}
					byte[] body = new byte[h.bodyLength];
					in.readFully(body);
					if (checksum(body, 0, body.length) != h.checksum) {
						break;
					}
					if (h.cryptFlag == 1) {
						CryptoUtil.crypt(body, 0, body.length, body, 0, body.length, CryptoUtil.KEY);
					}
					int len = body.length;
					if (h.zipFlag == 1) {
						byte[] inflated = new byte[MAX_BODY + 100];
						len = lzw.decompress(Arrays.copyOf(body, body.length + 100), body.length, inflated, inflated.length);
						if (len <= 0) {
							break;
						}
						body = inflated;
					}
					dispatch(h, body, len);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		void close() {
			synchronized (sessions) {
				sessions.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private void dispatch(FrameHeader h, byte[] body, int len) {
			try {
				boolean done;
				switch (h.mainType) {
				case 0x00:
					reply(h, new byte[0]);
					done = true;
					break;
				case 0x90:
					done = certify.handle(this, h, body, len);
					break;
				case 0x91:
					done = market.handle(this, h, body, len) || certify.handle(this, h, body, len);
					break;
				case 0x96:
					done = alarms.handle(this, h, body, len);
					break;
				default:
					done = false;
				}
				if (!done) {
					throw new Refused("服务器不支持此功能[" + h.mainType + "," + h.childType + "]");
				}
			} catch (Refused e) {
				error(h, e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				error(h, "请求格式有误");
			}
		}

		/** The reply to a request, in one frame. */
		void reply(FrameHeader h, byte[] body, int len) {
			send(h, h.mainType, h.childType, 1, 0, 1, body, len, h.cryptFlag == 1);
		}

		void reply(FrameHeader h, byte[] body) {
			reply(h, body, body.length);
		}

		/** The reply to a request, in as many frames as the bodies. */
		void reply(FrameHeader h, List<byte[]> bodies) {
			for (int i = 0; i < bodies.size(); i++) {
				byte[] b = bodies.get(i);
				send(h, h.mainType, h.childType, bodies.size(), i, 1, b, b.length, h.cryptFlag == 1);
			}
		}

		/** A push (data flag 2) under the page and sequence of the request that asked for it. */
		void push(int mainType, int childType, int page, int sequence, byte[] body, int len) {
			FrameHeader h = new FrameHeader();
			h.flags = (byte) page;
			h.sequence = (short) sequence;
			send(h, mainType, childType, 1, 0, 2, body, len, false);
		}

		/** An error frame: NUL-terminated UTF-16LE text under error code 0xff02. */
		void error(FrameHeader h, String text) {
			byte[] body = new byte[text.length() * 2 + 2];
			for (int i = 0; i < text.length(); i++) {
				ByteUtils.putShort(body, i * 2, (short) text.charAt(i));
			}
			byte[] frame = frame(h, h.mainType, h.childType, 0x02, 0xff, 1, body, body.length, h.cryptFlag == 1);
			frame[1] |= 0x40;
			write(frame);
		}

		private void send(FrameHeader h, int mainType, int childType, int count, int index, int flag,
				byte[] body, int len, boolean crypt) {
			write(frame(h, mainType, childType, count, index, flag, body, len, crypt));
		}

		private byte[] frame(FrameHeader h, int mainType, int childType, int count, int index, int flag,
				byte[] body, int len, boolean crypt) {
			byte[] frame = new byte[16 + len];
			int zip = 0;
			if (len > 256 && len <= 8192) {
				// the clock thread pushes while this session's thread replies: a codec each
				byte[] packed = new byte[len];
				int n = new LzwCodec().compress(body, len, packed, len);
				if (n > 0) {
					frame = new byte[16 + n];
					System.arraycopy(packed, 0, frame, 16, n);
					zip = 1;
				}
			}
			if (zip == 0) {
				System.arraycopy(body, 0, frame, 16, len);
			}
			int bodyLength = frame.length - 16;
			if (crypt) {
				CryptoUtil.crypt(frame, 16, bodyLength, frame, 16, bodyLength, CryptoUtil.KEY);
			}
			frame[0] = '#';
			frame[1] = (byte) ((crypt ? 1 << 3 : 0) | zip);
			frame[2] = (byte) count;
			frame[3] = (byte) index;
			ByteUtils.putShort(frame, 4, checksum(frame, 16, bodyLength));
			ByteUtils.putShort(frame, 6, (short) bodyLength);
			ByteUtils.writeInt(frame, 8, id & 0xFFFFFF | (h.flags & 0xFF) << 24);
			frame[12] = (byte) mainType;
			frame[13] = (byte) childType;
			ByteUtils.putShort(frame, 14, (short) (h.sequence & 0x3FFF | flag << 14));
			return frame;
		}

		private void write(byte[] frame) {
			try {
				OutputStream out = socket.getOutputStream();
				synchronized (this) {
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}
	}

	/** The header fields in global_net_class's names (as ProtocolCodec.parseHeader fills them). */
	static FrameHeader parseHeader(byte[] b) {
		FrameHeader h = new FrameHeader();
		h.head = b[0];
		h.zipFlag = (byte) (b[1] & 3);
		h.cryptFlag = (byte) (b[1] >> 3 & 3);
		h.errorFlag = (byte) (b[1] >> 6 & 1);
		h.packetCount = (short) (b[2] & 0xFF);
		h.packetIndex = (short) (b[3] & 0xFF);
		h.totalLength = ByteUtils.getShort(b, 2) & 0xFFFF;
		h.checksum = ByteUtils.getShort(b, 4);
		h.bodyLength = ByteUtils.getShort(b, 6) & 0xFFFF;
		h.sessionId = ByteUtils.getInt(b, 8) & 0xFFFFFF;
		h.flags = b[11];
		h.mainType = (short) (b[12] & 0xFF);
		h.childType = (short) (b[13] & 0xFF);
		h.sequence = (short) (ByteUtils.getShort(b, 14) & 0x3FFF);
		h.packFlag = (byte) (b[15] >> 6 & 3);
		return h;
	}

	/** A request's body as a record table, on its first row. */
	static TradeResponse table(byte[] b, int len) {
		TradeResponse t = new TradeResponse();
		t.decode(b, 0, len);
		t.moveToFirst();
		return t;
	}

	/**
	 * A record table of several rows in data.RecordTable's layout (TradeResponse reads it), built
	 * row by row: text becomes a UTF-16 field (type 3), Integer a 4-byte and Long an 8-byte number.
	 */
	static class Table {
		private final List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		/** key -> {type, width}, in the order first put */
		private final Map<Integer, int[]> columns = new LinkedHashMap<Integer, int[]>();

		Table row() {
			rows.add(new HashMap<Integer, Object>());
			return this;
		}

		Table put(int key, Object value) {
			if (rows.isEmpty()) {
				row();
			}
			rows.get(rows.size() - 1).put(key, value);
			int type = value instanceof String ? 3 : 1;
			int width = value instanceof String ? ((String) value).length() * 2 : value instanceof Long ? 8 : 4;
			int[] column = columns.get(key);
			if (column == null) {
				columns.put(key, new int[] { type, width });
			} else {
				column[1] = Math.max(column[1], width);
			}
			return this;
		}

		int rowSize() {
			int size = 0;
			for (int[] c : columns.values()) {
				size += c[1];
			}
			return size;
		}

		/** Rows first..first+count-1; an empty table is an all-zero 8-byte header. */
		byte[] encode(int first, int count) {
			if (rows.isEmpty() || columns.isEmpty()) {
				return new byte[8];
			}
			byte[] b = new byte[8 + columns.size() * 7 + count * rowSize()];
			ByteUtils.putShort(b, 0, (short) columns.size());
			ByteUtils.putShort(b, 2, (short) rows.size());
			ByteUtils.putShort(b, 4, (short) first);
			ByteUtils.putShort(b, 6, (short) count);
			int off = 8;
			for (Map.Entry<Integer, int[]> c : columns.entrySet()) {
				ByteUtils.writeInt(b, off, c.getKey());
				ByteUtils.putShort(b, off + 4, (short) c.getValue()[1]);
				b[off + 6] = (byte) c.getValue()[0];
				off += 7;
			}
			for (int r = first; r < first + count; r++) {
				Map<Integer, Object> row = rows.get(r);
				for (Map.Entry<Integer, int[]> c : columns.entrySet()) {
					Object v = row.get(c.getKey());
					int width = c.getValue()[1];
					if (v instanceof String) {
						String s = (String) v;
						for (int i = 0; i < s.length(); i++) {
							ByteUtils.putShort(b, off + i * 2, (short) s.charAt(i));
						}
					} else if (v != null && width == 8) {
						ByteUtils.writeLong(b, off, ((Number) v).longValue());
					} else if (v != null) {
						ByteUtils.writeInt(b, off, ((Number) v).intValue());
					}
					off += width;
				}
			}
			return b;
		}

		byte[] encode() {
			return encode(0, rows.size());
		}

		/** The rows in as many bodies as the clients' frame size needs, for a multi-packet reply. */
		List<byte[]> packets() {
			List<byte[]> bodies = new ArrayList<byte[]>();
			int per = Math.max(1, (MAX_BODY - 8 - columns.size() * 7) / Math.max(1, rowSize()));
			for (int first = 0; first < rows.size(); first += per) {
				bodies.add(encode(first, Math.min(per, rows.size() - first)));
			}
			if (bodies.isEmpty()) {
				bodies.add(encode());
			}
			return bodies;
		}
	}
}
