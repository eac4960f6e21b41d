/*
 * Runs a loopback TCP server that answers the trade protocol's 16-byte-header frames and gives
 * each accepted connection its own daemon thread and Session. A Session reads a header and body,
 * drops the connection on a bad head byte or checksum, decrypts the body with the key the header's
 * crypt flag calls for, and decodes it as a record table. It then answers 146/0 itself; every
 * other request goes through dispatch while holding the book's lock. A 146/0 key exchange has to
 * come before other encrypted requests, and a login (146/1) has to come before most 146 and 148
 * functions. Replies are tables paged and cut to one frame, and failures become error frames
 * carrying UTF-16LE text.
 */
package obnonia.qlmobile.stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.stubs.TradeServerBook.Account;
import obnonia.qlmobile.stubs.TradeServerBook.Bank;
import obnonia.qlmobile.stubs.TradeServerBook.Contract;
import obnonia.qlmobile.stubs.TradeServerBook.Deal;
import obnonia.qlmobile.stubs.TradeServerBook.Flow;
import obnonia.qlmobile.stubs.TradeServerBook.Fund;
import obnonia.qlmobile.stubs.TradeServerBook.FundHolding;
import obnonia.qlmobile.stubs.TradeServerBook.FundOrder;
import obnonia.qlmobile.stubs.TradeServerBook.Holding;
import obnonia.qlmobile.stubs.TradeServerBook.Ipo;
import obnonia.qlmobile.stubs.TradeServerBook.Ledger;
import obnonia.qlmobile.stubs.TradeServerBook.Order;
import obnonia.qlmobile.stubs.TradeServerBook.Product;
import obnonia.qlmobile.stubs.TradeServerBook.Refusal;
import obnonia.qlmobile.stubs.TradeServerBook.Stock;
import obnonia.qlmobile.stubs.TradeServerBook.Subscription;
import obnonia.qlmobile.stubs.TradeServerBook.Transfer;

/**
 * Stand-in for the broker's trade server, which can't be had here. It speaks the trade protocol
 * as TradeClient and TradeRequester build and parse it, on loopback: 16-byte little-endian frames
 * (net.FrameHeader's layout), main type 146, bodies that are record tables (data.TradeResponse
 * reads them), encrypted with data.CryptoUtil under the key that the 146/0 exchange sets up, the
 * session id and request sequence echoed. The work is done by {@link TradeServerBook} on its own
 * data files in stubs/data; each function's method below says the fields it takes and replies.
 * Unknown functions get an error frame.
 * <p>
 * {@code TradeServer.start(port)} runs it (a thread per connection) until {@link #stop()};
 * {@code main} runs it by hand on {@link #PORT}, the trade address that the certify stand-in
 * names.
 */
public class TradeServer {

	public static final int PORT = 18002;
	/** A reply is one frame: the client's read buffers take 8100 bytes of payload. */
	static final int MAX_PAYLOAD = 8000;

	private final ServerSocket server;
	private final TradeServerBook book;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final SecureRandom random = new SecureRandom();
	private int sessions = 0;

	private TradeServer(ServerSocket server, TradeServerBook book) {
		this.server = server;
		this.book = book;
	}

	/** Starts on the port (0: any free one) with the data files of stubs/data. */
	public static TradeServer start(int port) throws IOException {
		return start(port, new File("stubs/data"));
	}

	public static TradeServer start(int port, File dataDir) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final TradeServer ts = new TradeServer(socket, new TradeServerBook(dataDir));
		Thread accept = new Thread("TradeServer:" + ts.port()) {
			@Override
			public void run() {
				ts.acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
		return ts;
	}

	public static void main(String[] args) throws IOException {
		TradeServer ts = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
				new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("trade stand-in on 127.0.0.1:" + ts.port());
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				final Session session = new Session(s, nextSession());
				Thread t = new Thread("TradeServer session " + session.id) {
					@Override
					public void run() {
						session.run();
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized int nextSession() {
		return ++sessions;
	}

	// ---------------------------------------------------------------- one connection

	/** One client: its key, its logged-in account and the frames in and out. */
	private class Session {
		final Socket socket;
		final int id;
		/** the session key once 146/0 is done; 17 bytes as TradeClient keeps it */
		byte[] key;
		Account account;

		Session(Socket socket, int id) {
			this.socket = socket;
			this.id = id;
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				byte[] head = new byte[16];
				while (true) {
					in.readFully(head);
					FrameHeader h = parseHeader(head);
					byte[] body = new byte[h.bodyLength];
					in.readFully(body);
					if (h.head != '#' || h.checksum != checksum(body)) {
						return;
					}
					out.write(answer(h, head, body));
					out.flush();
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
				}
				synchronized (clients) {
					clients.remove(socket);
				}
			}
		}

		/** The reply frame to one request frame. */
		byte[] answer(FrameHeader h, byte[] head, byte[] body) {
			byte[] replyKey = key;
			boolean auth = h.mainType == 144 && (h.childType == 20 || h.childType == 21);
			if (auth) {
				replyKey = CryptoUtil.KEY;
			}
			if (h.cryptFlag == 1) {
				byte[] k = auth ? CryptoUtil.KEY : h.mainType == 146 && h.childType == 0 ? CryptoUtil.INIT_KEY : key;
				if (k == null) {
					return frame(head, h, text("请先交换密钥"), true, null);
				}
				CryptoUtil.crypt(body, 0, body.length, body, 0, body.length, k);
			}
			TradeResponse q = new TradeResponse();
			q.decode(body, 0, body.length);
			q.moveToFirst();
			try {
				if (h.mainType == 146 && h.childType == 0) {
					return exchangeKey(h, head, q);
				}
				synchronized (book) {
					return frame(head, h, dispatch(this, h.mainType, h.childType, q), false, replyKey);
				}
			} catch (Refusal r) {
				return frame(head, h, text(r.getMessage()), true, replyKey);
			} catch (RuntimeException e) {
				return frame(head, h, text("请求数据有误：" + e), true, replyKey);
			}
		}

		/**
		 * 146/0: the client sent random bytes under the first key and keeps MD5(first key, them);
		 * the reply, under that key, carries random text R, and both sides go on with MD5(that
		 * key, R).
		 */
		byte[] exchangeKey(FrameHeader h, byte[] head, TradeResponse q) {
			byte[] clientRandom = q.getString(21).getBytes();
			byte[] k1 = new byte[17];
			System.arraycopy(CryptoUtil.INIT_KEY, 0, k1, 0, 16);
			CryptoUtil.deriveKey(clientRandom, clientRandom.length, k1, 16);
			byte[] r = new byte[32];
			CryptoUtil.generateRandom(r, r.length);
			Table t = new Table().row().put(21, new String(r));
			byte[] reply = frame(head, h, t.encode(), false, k1);
			byte[] k2 = k1.clone();
			CryptoUtil.deriveKey(r, r.length, k2, 16);
			key = k2;
			account = null;
			return reply;
		}

		/** Header as TradeClient parses it: the main and child type and bytes 11 and 14-15 echoed. */
		byte[] frame(byte[] reqHead, FrameHeader h, byte[] payload, boolean error, byte[] k) {
			byte[] f = new byte[16 + payload.length];
			System.arraycopy(payload, 0, f, 16, payload.length);
			if (k != null) {
				CryptoUtil.crypt(f, 16, payload.length, f, 16, payload.length, k);
			}
			f[0] = '#';
			f[1] = (byte) ((k != null ? 1 << 3 : 0) | (error ? 1 << 6 : 0));
			f[2] = 1;
			f[3] = 0;
			ByteUtils.putShort(f, 4, checksum(f, 16, payload.length));
			ByteUtils.putShort(f, 6, (short) payload.length);
			ByteUtils.writeInt(f, 8, (id & 0xFFFFFF) | (reqHead[11] & 0xFF) << 24);
			f[12] = (byte) h.mainType;
			f[13] = (byte) h.childType;
			f[14] = reqHead[14];
			f[15] = reqHead[15];
			return f;
		}
	}

	static FrameHeader parseHeader(byte[] b) {
		FrameHeader h = new FrameHeader();
		h.head = b[0];
		h.cryptFlag = (byte) (b[1] >> 3 & 3);
		h.checksum = ByteUtils.getShort(b, 4);
		h.bodyLength = ByteUtils.getShort(b, 6) & 0xFFFF;
		h.sessionId = ByteUtils.getInt(b, 8) & 0xFFFFFF;
		h.mainType = (short) (b[12] & 0xFF);
		h.childType = (short) (b[13] & 0xFF);
		return h;
	}

	static short checksum(byte[] data) {
		return checksum(data, 0, data.length);
	}

	/** The sum of the payload's little-endian 16-bit words, an odd last byte added unsigned. */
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

	/** An error frame's body: NUL-terminated UTF-16LE. */
	static byte[] text(String message) {
		byte[] b = new byte[message.length() * 2 + 2];
		for (int i = 0; i < message.length(); i++) {
			ByteUtils.putShort(b, i * 2, (short) message.charAt(i));
		}
		return b;
	}

	// ---------------------------------------------------------------- the function table

	/** Picks the family of the function; each family picks the function itself. */
	byte[] dispatch(Session s, int main, int child, TradeResponse q) throws Refusal {
		if (main == 144 && (child == 20 || child == 21)) {
			return smsGate(child, q);
		}
		if (main != 146 && main != 148) {
			throw new Refusal("替身服务器不支持该功能（" + main + "/" + child + "）");
		}
		if (child == 1 || child == 170 || child == 207) {
			return login(s, child, q);
		}
		Account a = s.account;
		if (a == null) {
			throw new Refusal("请先登录");
		}
		if (main == 148) {
			return financeContract(a, child, q);
		}
		switch (child) {
		case 25: case 30: case 200: case 201: case 210: case 211: case 34:
			return accountInfo(a, child, q);
		case 2: case 10: case 138:
			return fundsAndHoldings(a, child, q);
		case 19: case 20: case 26: case 36:
			return orderHelp(a, child, q);
		case 27: case 28: case 31: case 32: case 35:
			return orders(a, child, q);
		case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 11: case 12: case 13: case 16:
		case 111: case 112:
			return queries(a, child, q);
		case 41: case 43: case 44: case 45: case 90: case 91: case 92: case 93:
			return bankTransfers(a, child, q);
		case 14: case 15: case 160: case 161: case 162: case 163: case 164: case 165: case 166: case 167:
			return ipo(a, child, q);
		case 113: case 114: case 115: case 117: case 118: case 120: case 121: case 124: case 125:
		case 131: case 132: case 135: case 136: case 137: case 139:
			return margin(a, child, q);
		case 51: case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61: case 64:
			return funds(a, child, q);
		default:
			throw new Refusal("替身服务器不支持该功能（146/" + child + "）");
		}
	}

	// ---------------------------------------------------------------- login and account

	/** 1 login (the login and holder tables back to back), 170 sub-accounts, 207 one-time password. */
	byte[] login(Session s, int child, TradeResponse q) throws Refusal {
		if (child == 170) {
			Account a = book.login(q.getString(84), q.getString(16));
			Table t = new Table();
			for (Account x : book.accounts.values()) {
				if (x == a || a.id.equals(x.linked)) {
					t.row().put(83, x.isMargin() ? 5 : 0).put(22, x.id).put(23, x.name).put(80, "127.0.0.1")
							.put(81, port()).put(82, x.password).put(85, x.isMargin() ? "信用账户" : "普通账户");
				}
			}
			return t.encode();
		}
		String password = q.getString(16).length() > 0 ? q.getString(16) : q.getString(2);
		Account a = book.login(q.getString(22), password);
		if (child == 207) {
			a.otp = String.format("%06d", random.nextInt(1000000));
			return new Table().row().put(60, "动态口令已发送至手机 " + masked(a.phone) + "（替身服务器的口令：" + a.otp + "）")
					.encode();
		}
		if (q.getString(55).length() > 0 && !q.getString(55).equals(a.otp)) {
			throw new Refusal(a.otp.length() == 0 ? "请先获取动态口令" : "动态口令错误");
		}
		a.otp = "";
		s.account = a;
		Table info = new Table().row().put(1, a.id).put(2, a.branch).put(16, a.clientId).put(23, a.name)
				.put(73, a.id).put(60, "").put(61, "").put(62, "").put(63, "").put(64, "")
				.put(74, TradeServerBook.today()).put(65, TradeServerBook.now())
				.put(66, s.socket.getInetAddress().getHostAddress()).put(67, "").put(68, 0).put(69, 0).put(70, 0)
				.put(71, a.checkMode).put(72, a.isMargin() ? 5 : 0);
		Table holders = new Table();
		for (Map.Entry<Integer, String> e : a.holders.entrySet()) {
			holders.row().put(7, e.getKey()).put(5, e.getValue());
		}
		byte[] one = info.encode(), two = holders.encode();
		byte[] both = new byte[one.length + two.length];
		System.arraycopy(one, 0, both, 0, one.length);
		System.arraycopy(two, 0, both, one.length, two.length);
		return both;
	}

	static String masked(String phone) {
		return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 144/21 asks for the SMS (the reply says where it went), 144/20 checks phone and comm password. */
	byte[] smsGate(int child, TradeResponse q) throws Refusal {
		Account a = book.findByPhone(q.getString(33));
		if (a == null) {
			throw new Refusal("手机号码未登记");
		}
		if (child == 21) {
			return new Table().row().put(38, "通讯密码已通过短信发送至 " + masked(a.phone)).encode();
		}
		if (!a.commPassword.equals(q.getString(23))) {
			throw new Refusal("通讯密码错误");
		}
		return new Table().row().put(33, a.phone).encode();
	}

	/** 25/30 passwords, 200/201 personal data, 210/211 reserved text, 34 the stock list. */
	byte[] accountInfo(Account a, int child, TradeResponse q) throws Refusal {
		switch (child) {
		case 25:
			setTradePassword(a, q.getString(20), q.getString(21));
			return new Table().encode();
		case 30: {
			boolean both = q.getInt(24) == 2, login = both || q.getInt(25) == 1, trade = both || q.getInt(25) == 0;
			if (login && !a.password.equals(q.getString(20))) {
				throw new Refusal("原登录密码错误");
			}
			if (trade && !a.tradePassword.equals(q.getString(22))) {
				throw new Refusal("原交易密码错误");
			}
			if (login) {
				a.password = newPassword(q.getString(21));
			}
			if (trade) {
				a.tradePassword = newPassword(q.getString(23));
			}
			return new Table().encode();
		}
		case 200: {
			Table t = new Table().row();
			for (int key : new int[] { 21, 23, 24, 25, 26, 27, 28, 44, 45, 46 }) {
				t.put(key, TradeServerBook.nz(a.personal.get(key)));
			}
			return t.encode();
		}
		case 201:
			for (int key : new int[] { 21, 23, 24, 25, 26, 27, 28, 44, 45, 46 }) {
				a.personal.put(key, q.getString(key));
			}
			return new Table().encode();
		case 210:
			return new Table().row().put(60, a.reserved).encode();
		case 211:
			a.reserved = q.getString(100);
			return new Table().encode();
		default: {
			Table t = new Table();
			for (Stock st : book.stocks) {
				t.row().put(7, st.market).put(8, st.code).put(9, st.name);
			}
			return t.encode();
		}
		}
	}

	private static void setTradePassword(Account a, String old, String fresh) throws Refusal {
		if (!a.tradePassword.equals(old)) {
			throw new Refusal("原交易密码错误");
		}
		a.tradePassword = newPassword(fresh);
	}

	private static String newPassword(String p) throws Refusal {
		if (p.length() < 6) {
			throw new Refusal("新密码至少6位");
		}
		return p;
	}

	// ---------------------------------------------------------------- funds and holdings

	/** 2 cash per currency (with its bank), 10 holdings, 138 the credit account's holdings. */
	byte[] fundsAndHoldings(Account a, int child, TradeResponse q) {
		Table t = new Table();
		if (child == 2) {
			for (int cur : book.currencies(a)) {
				BigDecimal balance = book.balance(a, cur), available = book.available(a, cur);
				BigDecimal value = book.marketValue(a, cur);
				t.row().put(6, cur).put(24, TradeServerBook.currencyName(cur)).put(30, balance)
						.put(31, book.frozen(a, cur)).put(32, available).put(33, available).put(34, value)
						.put(35, balance.add(value)).put(36, available);
				for (Bank b : a.banks) {
					if (b.currency == cur) {
						t.put(20, b.code).put(21, b.name).put(22, b.account).put(40, 0).put(41, 0).put(42, 0)
								.put(43, 1).put(44, 0).put(45, 1);
						break;
					}
				}
			}
			return t.encode();
		}
		String code = child == 138 ? q.getString(8) : "";
		for (Holding h : a.holdings) {
			if (code.length() == 0 || code.equals(h.stock.code)) {
				holdingRow(t.row(), a, h);
			}
		}
		return t.page(q.getInt(11), q.getInt(12)).encode();
	}

	private void holdingRow(Table t, Account a, Holding h) {
		Stock s = h.stock;
		BigDecimal value = TradeServerBook.amount(s.last, h.qty);
		t.put(5, TradeServerBook.nz(a.holders.get(s.market))).put(6, s.currency).put(7, s.market).put(8, s.code)
				.put(9, s.name).put(21, s.prevClose).put(22, h.qty).put(23, book.availableShares(a, s))
				.put(24, TradeServerBook.currencyName(s.currency)).put(26, value.subtract(TradeServerBook.amount(h.cost, h.qty)))
				.put(34, h.cost).put(80, s.last).put(81, value);
	}

	/** 148/45 the finance contracts left to sign, 44 the text of one of a contract's items (6 its index), 40 signing it. */
	byte[] financeContract(Account a, int child, TradeResponse q) throws Refusal {
		Table t = new Table();
		if (child == 45) {
			for (Product p : book.products) {
				if (!a.signed.contains(p.contractNo)) {
					t.row().put(8, p.code).put(9, p.name).put(27, p.contractNo).put(34, p.items);
				}
			}
			return t.encode();
		}
		Product p = book.product(q.getString(8));
		if (p == null || !p.contractNo.equals(q.getString(27))) {
			throw new Refusal("合同不存在：" + q.getString(27));
		}
		if (child == 44) {
			int i = q.getInt(6);
			return t.row().put(43, i < p.texts.size() ? p.texts.get(i) : "").encode();
		}
		if (child != 40) {
			throw new Refusal("替身服务器不支持该功能（148/" + child + "）");
		}
		a.signed.add(p.contractNo);
		return t.row().put(19, "合同" + p.contractNo + "已签署").encode();
	}

	// ---------------------------------------------------------------- orders

	/** 20 stock information, 26 most that may be ordered, 19 risk warning, 36 fees of an order. */
	byte[] orderHelp(Account a, int child, TradeResponse q) throws Refusal {
		// the order forms ask 26 whenever the price changes, also before a code is typed: none may be ordered then
		Stock s = child == 26 && q.getString(8).isEmpty() ? null : book.stock(q.getInt(7), q.getString(8));
		Table t = new Table().row();
		switch (child) {
		case 20: {
			BigDecimal tick = TradeServerBook.tick(s);
			t.put(7, s.market).put(8, s.code).put(9, s.name).put(6, s.currency)
					.put(15, TradeServerBook.currencyName(s.currency)).put(31, 0).put(35, s.lot).put(25, s.last)
					.put(21, s.prevClose).put(40, s.last.subtract(tick)).put(50, s.last.add(tick));
			if (TradeServerBook.hasLimits(s)) {
				t.put(29, TradeServerBook.upLimit(s)).put(30, TradeServerBook.downLimit(s));
			}
			return t.encode();
		}
		case 26: {
			if (s == null) {
				return t.put(23, 0).put(31, "0").encode();
			}
			int type = q.getInt(21);
			long max = type == 53 ? Math.min(book.sharesOwed(a, s), book.availableShares(a, s))
					: book.maxQuantity(a, s, type, price(q.getString(20)));
			return t.put(23, (int) max).put(31, String.valueOf(max)).put(25, book.creditAvailable(a))
					.put(26, book.sharesOwed(a, s)).put(27, book.debt(a)).encode();
		}
		case 19: {
			boolean st = s.name.contains("ST");
			return t.put(8, s.code).put(7, s.market).put(20, st ? 1 : 0).put(19, st ? "该股票为风险警示股票" : "")
					.put(21, 0).put(22, 0).encode();
		}
		default: {
			boolean buy = q.getInt(20) != 2;
			BigDecimal p = price(q.getString(22));
			BigDecimal amount = TradeServerBook.amount(p == null ? s.last : p, q.getInt(21));
			BigDecimal commission = TradeServerBook.commission(amount), stamp = TradeServerBook.stampDuty(s, buy, amount);
			Table fees = new Table();
			fees.row().put(25, "成交金额").put(26, amount);
			fees.row().put(25, "佣金").put(26, commission);
			fees.row().put(25, "印花税").put(26, stamp);
			fees.row().put(25, "费用合计").put(26, commission.add(stamp));
			return fees.encode();
		}
		}
	}

	/** 27 A-share order, 32 HK order, 35 US order, 31 modify, 28 cancel. */
	byte[] orders(Account a, int child, TradeResponse q) throws Refusal {
		Order o;
		switch (child) {
		case 27: {
			Stock s = book.stock(q.getInt(7), q.getString(8));
			BigDecimal p = q.getString(25).length() > 0 ? null : price(q.getString(20));
			o = book.place(a, s, q.getInt(21), p, q.getInt(22), q.getString(24));
			break;
		}
		case 32:
		case 35: {
			Stock s = book.stock(q.getInt(7), q.getString(8));
			o = book.place(a, s, q.getInt(20) == 2 ? 2 : 1, price(q.getString(22)), q.getInt(21), "");
			break;
		}
		case 31:
			o = book.order(a, q.getString(10));
			book.modify(a, o, price(q.getString(22)), q.getInt(21));
			break;
		default:
			book.cancel(a, book.order(a, q.getString(10)));
			return new Table().encode();
		}
		return new Table().row().put(10, String.valueOf(o.no)).encode();
	}

	/** A quantity sent as text. */
	static long quantity(String text) throws Refusal {
		BigDecimal q = price(text);
		if (q == null || q.signum() <= 0) {
			throw new Refusal("数量不正确");
		}
		return q.longValue();
	}

	/** A price as typed; empty or unparsable is no price (a market order). */
	static BigDecimal price(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void orderRow(Table t, Order o) {
		Stock s = o.stock;
		String status = o.status == TradeServerBook.OPEN ? "已报" : o.status == TradeServerBook.FILLED ? "已成" : "已撤";
		t.put(5, o.holder).put(6, s.currency).put(7, s.market).put(8, s.code).put(9, s.name)
				.put(10, String.valueOf(o.no)).put(17, o.time).put(19, o.date).put(20, o.bsType)
				.put(24, TradeServerBook.currencyName(s.currency)).put(38, o.qty)
				.put(39, o.price == null ? "0" : o.price.toPlainString()).put(40, o.status).put(41, status)
				.put(14, o.dealQty).put(18, o.dealPrice).put(13, TradeServerBook.amount(o.dealPrice, o.dealQty))
				.put(49, o.status == TradeServerBook.OPEN ? 0 : 1).put(60, 0);
	}

	private void dealRow(Table t, Deal d) {
		Order o = d.order;
		boolean buy = TradeServerBook.isBuy(o.bsType);
		t.put(5, o.holder).put(6, o.stock.currency).put(7, o.stock.market).put(8, o.stock.code).put(9, o.stock.name)
				.put(10, String.valueOf(o.no)).put(16, String.valueOf(d.no)).put(17, d.time).put(19, d.date)
				.put(20, o.bsType).put(28, o.bsType).put(24, TradeServerBook.currencyName(o.stock.currency))
				.put(14, d.qty).put(18, d.price).put(13, d.amount).put(32, d.fee)
				.put(33, buy ? d.amount.add(d.fee).negate() : d.amount.subtract(d.fee));
	}

	// ---------------------------------------------------------------- queries

	/**
	 * Paged lists: 7 open orders, 5/111 today's orders, 6 past orders, 3/112 today's deals, 4 past
	 * deals, 11 today's deals per order, 16 delivery, 8 today's cash flow, 9 past cash flow, 12
	 * stock transfers, 13 bank transfers. Dates come in fields 31/32 (12 and 13: 20/21).
	 */
	byte[] queries(Account a, int child, TradeResponse q) {
		String today = TradeServerBook.today();
		boolean oldKeys = child == 12 || child == 13;
		String from = date(q.getString(oldKeys ? 20 : 31)), to = date(q.getString(oldKeys ? 21 : 32));
		if (child == 3 || child == 5 || child == 8 || child == 11 || child == 111 || child == 112) {
			from = today;
			to = today;
		}
		Table t = new Table();
		switch (child) {
		case 7: case 5: case 6: case 111:
			for (Order o : a.orders) {
				if (child == 7 ? o.status == TradeServerBook.OPEN : within(o.date, from, to)) {
					orderRow(t.row(), o);
				}
			}
			break;
		case 3: case 4: case 16: case 112:
			for (Deal d : a.deals) {
				if (within(d.date, from, to)) {
					dealRow(t.row(), d);
				}
			}
			break;
		case 11:
			for (Order o : a.orders) {
				if (o.dealQty > 0 && within(o.date, from, to)) {
					orderRow(t.row(), o);
				}
			}
			break;
		case 8: case 9:
			for (Flow f : a.flows) {
				if (within(f.date, from, to)) {
					flowRow(t.row(), f);
				}
			}
			break;
		case 12:
			for (Transfer tr : a.stockTransfers) {
				if (within(tr.date, from, to)) {
					stockTransferRow(t.row(), a, tr, false);
				}
			}
			break;
		default:
			for (Transfer tr : a.transfers) {
				if (within(tr.date, from, to)) {
					transferRow(t.row(), tr);
				}
			}
		}
		return t.page(q.getInt(11), q.getInt(12)).encode();
	}

	/** A date as the screens send it (yyyy/MM/dd or yyyyMMdd) as yyyyMMdd; "" for none. */
	static String date(String text) {
		String d = text.replaceAll("[^0-9]", "");
		return d.length() == 8 ? d : "";
	}

	static boolean within(String date, String from, String to) {
		return (from.length() == 0 || date.compareTo(from) >= 0) && (to.length() == 0 || date.compareTo(to) <= 0);
	}

	private void flowRow(Table t, Flow f) {
		t.put(19, f.date).put(17, f.time).put(6, f.currency).put(24, TradeServerBook.currencyName(f.currency))
				.put(30, f.amount).put(31, f.balance == null ? "" : f.balance.toPlainString())
				.put(26, f.amount.signum() >= 0 ? 1 : 2).put(9, f.what).put(8, f.code);
	}

	private void transferRow(Table t, Transfer tr) {
		t.put(35, String.valueOf(tr.no)).put(36, (long) tr.no).put(20, tr.bank.code).put(21, tr.bank.name)
				.put(22, tr.bank.account).put(6, tr.currency).put(24, TradeServerBook.currencyName(tr.currency))
				.put(30, tr.amount).put(26, tr.direction).put(19, tr.date).put(17, tr.time).put(15, "成功")
				.put(9, tr.direction == 1 ? "银行转证券" : "证券转银行");
	}

	/** 12 and the 139 list of 担保品撤单, whose columns RR_TradeBuySell_CancelOrder_DBPHZ:407-413 reads. */
	private void stockTransferRow(Table t, Account a, Transfer tr, boolean cancelList) {
		String kind = tr.direction == 2 ? "转入信用账户" : "转出信用账户";
		t.put(10, String.valueOf(tr.no)).put(5, TradeServerBook.nz(a.holders.get(tr.stock.market)))
				.put(7, tr.stock.market).put(8, tr.stock.code).put(9, tr.stock.name).put(26, tr.direction);
		if (cancelList) {
			t.put(41, kind).put(29, tr.qty).put(21, tr.date).put(22, tr.time);
		} else {
			t.put(22, tr.qty).put(20, kind).put(19, tr.date).put(17, tr.time).put(41, "已完成");
		}
	}

	// ---------------------------------------------------------------- bank transfers

	/**
	 * 41 transfer (34 direction: 1 bank to broker, 0 back), 43 bank balance, 44 transfer
	 * records (31: one day), 45 cash that may go to the bank, 90 the cash ledgers (24: 1 the
	 * account's own 交易台账, one per currency; 0 its 转账台账), 91 a move between two ledgers (5 out,
	 * 10 in), 92 the 转账台账 of a currency collected into the 交易台账, 93 the cash flow.
	 */
	byte[] bankTransfers(Account a, int child, TradeResponse q) throws Refusal {
		Table t = new Table();
		switch (child) {
		case 41: {
			Bank b = bank(a, q.getString(20), q.getInt(6));
			BigDecimal amount = price(q.getString(33));
			if (amount == null) {
				throw new Refusal("转账金额不正确");
			}
			Transfer tr = book.bankTransfer(a, b, amount, q.getInt(34), q.getString(13));
			return t.row().put(35, String.valueOf(tr.no)).encode();
		}
		case 43: {
			Bank b = bank(a, q.getString(20), q.getInt(6));
			return t.row().put(20, b.code).put(21, b.name).put(6, b.currency).put(40, b.balance).encode();
		}
		case 45:
			return t.row().put(6, q.getInt(6)).put(73, book.available(a, q.getInt(6)).max(BigDecimal.ZERO)).encode();
		case 44: {
			String from = date(q.getString(31));
			for (Transfer tr : a.transfers) {
				if (within(tr.date, from, "")) {
					transferRow(t.row(), tr);
				}
			}
			return t.encode();
		}
		case 90:
			for (int cur : book.currencies(a)) {
				t.row().put(5, a.id).put(23, a.name).put(22, a.id).put(24, 1).put(6, cur)
						.put(25, TradeServerBook.currencyName(cur)).put(73, cur == 1 ? 1 : 0)
						.put(30, book.balance(a, cur)).put(32, book.available(a, cur));
			}
			for (Ledger l : a.ledgers) {
				t.row().put(5, l.account).put(23, l.name).put(22, l.account).put(24, 0).put(6, l.currency)
						.put(25, TradeServerBook.currencyName(l.currency)).put(73, 0).put(30, l.balance).put(32, l.balance);
			}
			return t.encode();
		case 91: {
			BigDecimal amount = price(q.getString(33));
			if (amount == null) {
				throw new Refusal("转账金额不正确");
			}
			int[] no = book.moveBetweenLedgers(a, q.getString(5), q.getString(10), q.getInt(6), amount, q.getString(13));
			return t.row().put(51, String.valueOf(no[0])).put(52, String.valueOf(no[1])).encode();
		}
		case 92:
			return t.row().put(33, book.collect(a, q.getInt(6), q.getString(13))).put(53, "").encode();
		default:
			for (Flow f : a.flows) {
				flowRow(t.row(), f);
			}
			return t.encode();
		}
	}

	private Bank bank(Account a, String code, int currency) throws Refusal {
		Bank b = book.findBank(a, code, currency);
		if (b == null) {
			throw new Refusal("没有该存管银行：" + code);
		}
		return b;
	}

	// ---------------------------------------------------------------- IPO

	/**
	 * 160 IPOs open in the date range (20/21), 161 one IPO, 162 subscriptions, 163 quantities and
	 * their money, 164 financing terms, 165 subscribe, 166 change, 167 cancel; 14 allotment
	 * numbers and 15 shares won, dates in 31/32.
	 */
	byte[] ipo(Account a, int child, TradeResponse q) throws Refusal {
		Table t = new Table();
		switch (child) {
		case 160: {
			String from = date(q.getString(20)), to = date(q.getString(21));
			for (Ipo ipo : book.ipos) {
				if ((to.length() == 0 || ipo.firstDay.compareTo(to) <= 0) && (from.length() == 0 || ipo.lastDay.compareTo(from) >= 0)) {
					ipoRow(t.row(), ipo);
				}
			}
			return t.encode();
		}
		case 161: {
			Ipo ipo = book.findIpo(q.getString(8));
			ipoRow(t.row(), ipo);
			return t.put(53, String.valueOf(ipo.maxQty / ipo.stock.lot)).put(24, ipo.fee).put(26, ipo.fee).put(41, "")
					.put(30, ipo.financeRatio).encode();
		}
		case 162:
			for (Subscription sub : a.subscriptions) {
				subscriptionRow(t.row(), sub);
			}
			return t.encode();
		case 163: {
			Ipo ipo = book.findIpo(q.getString(8));
			for (long lots = 1; lots <= Math.min(20, ipo.maxQty / ipo.stock.lot); lots++) {
				long qty = lots * ipo.stock.lot;
				BigDecimal amount = TradeServerBook.ipoAmount(ipo, qty);
				t.row().put(55, qty).put(56, amount.add(ipo.fee)).put(61, amount.add(ipo.fee))
						.put(62, TradeServerBook.money(amount.multiply(BigDecimal.ONE.subtract(ipo.financeRatio))).add(ipo.fee));
			}
			return t.encode();
		}
		case 164: {
			Ipo ipo = book.findIpo(q.getString(8));
			return t.row().put(51, "融资比例 " + percent(ipo.financeRatio)).put(52, "年利率 " + percent(ipo.financeRate)).encode();
		}
		case 165:
		case 166: {
			Subscription old = child == 166 ? book.subscription(a, q.getString(10)) : null;
			Ipo ipo = book.findIpo(q.getString(8));
			BigDecimal ratio = price(q.getString(42));
			Subscription sub = book.subscribe(a, ipo, q.getInt(40) == 2 ? 2 : 1, q.getLong(43),
					ratio == null ? BigDecimal.ZERO : ratio, q.getString(63), old);
			return t.row().put(10, String.valueOf(sub.no)).encode();
		}
		case 167: {
			Subscription sub = book.subscription(a, q.getString(10));
			book.cancelSubscription(a, sub);
			return t.row().put(10, String.valueOf(sub.no)).encode();
		}
		default: {
			String from = date(q.getString(31)), to = date(q.getString(32));
			for (Subscription sub : a.subscriptions) {
				long won = TradeServerBook.won(sub);
				if (sub.cancelled || !within(child == 14 ? sub.date : sub.ipo.lastDay, from, to) || (child == 15 && won == 0)) {
					continue;
				}
				t.row().put(10, String.valueOf(sub.no)).put(8, sub.ipo.stock.code).put(9, sub.ipo.stock.name)
						.put(43, sub.qty);
				if (child == 14) {
					t.put(19, sub.date).put(46, sub.firstNumber).put(47, sub.qty / sub.ipo.stock.lot);
				} else {
					t.put(19, sub.ipo.lastDay).put(22, won).put(23, sub.ipo.price)
							.put(30, TradeServerBook.amount(sub.ipo.price, won));
				}
			}
			return t.page(q.getInt(11), q.getInt(12)).encode();
		}
		}
	}

	static String percent(BigDecimal ratio) {
		return ratio.movePointRight(2).stripTrailingZeros().toPlainString() + "%";
	}

	private void ipoRow(Table t, Ipo ipo) {
		Stock s = ipo.stock;
		String day = TradeServerBook.today();
		t.put(8, s.code).put(9, s.name).put(7, s.market).put(6, s.currency).put(15, TradeServerBook.currencyName(s.currency))
				.put(23, ipo.price).put(35, s.lot).put(39, ipo.maxQty).put(18, ipo.firstDay).put(19, ipo.lastDay)
				.put(64, TradeServerBook.isOpen(ipo) ? "申购中" : day.compareTo(ipo.firstDay) < 0 ? "未开始" : "已截止");
	}

	private void subscriptionRow(Table t, Subscription sub) {
		Stock s = sub.ipo.stock;
		boolean changeable = !sub.cancelled && TradeServerBook.isOpen(sub.ipo);
		t.put(10, String.valueOf(sub.no)).put(8, s.code).put(9, s.name).put(40, sub.type).put(41, sub.finance)
				.put(42, sub.ratio).put(43, sub.qty).put(44, sub.amount).put(45, sub.fee).put(63, sub.deposit)
				.put(60, changeable ? 1 : 0).put(46, sub.paid).put(19, sub.date).put(17, sub.time)
				.put(15, TradeServerBook.currencyName(s.currency)).put(64, sub.cancelled ? "已撤单" : "已申购");
	}

	// ---------------------------------------------------------------- margin

	/**
	 * 115/137 the credit summary, 113/114 debts per stock (financing / lending), 124/125 open
	 * financing / lending contracts, 120/121 all of them, 117/118 all open / closed contracts, 131
	 * repay cash (6: 1 one contract in 10, else the amount in 20), 132 return shares, 135 move
	 * collateral (22: 0 in, 1 out), 139 today's collateral moves, 136 cancel one.
	 */
	byte[] margin(Account a, int child, TradeResponse q) throws Refusal {
		if (!a.isMargin()) {
			throw new Refusal("非信用账户");
		}
		Table t = new Table();
		switch (child) {
		case 115:
		case 137: {
			BigDecimal debt = book.debt(a), interest = book.totalInterest(a), value = book.marketValue(a, 1);
			BigDecimal assets = value.add(book.balance(a, 1));
			return t.row().put(23, debt).put(41, interest).put(33, interest).put(25, book.available(a, 1))
					.put(30, a.creditLimit).put(31, book.creditAvailable(a)).put(34, value).put(35, assets)
					.put(36, debt.signum() == 0 ? "" : percent(assets.divide(debt, 4, RoundingMode.HALF_UP)))
					.encode();
		}
		case 131: {
			BigDecimal repaid = book.repayCash(a, q.getInt(6) == 1 ? null : price(q.getString(20)), q.getString(10));
			return t.row().put(19, "还款成功，归还金额：" + repaid.toPlainString()).encode();
		}
		case 132:
			book.returnHeldShares(a, book.stock(q.getInt(7), q.getString(8)), quantity(q.getString(21)));
			return t.row().put(10, String.valueOf(book.serial())).encode();
		case 135: {
			Transfer tr = book.moveCollateral(a, book.stock(q.getInt(7), q.getString(8)), quantity(q.getString(21)),
					q.getInt(22));
			return t.row().put(10, String.valueOf(tr.no)).encode();
		}
		case 136:
			throw new Refusal("担保品划转已即时完成，不能撤单");
		case 139:
			for (Transfer tr : a.stockTransfers) {
				if (tr.date.equals(TradeServerBook.today())) {
					stockTransferRow(t.row(), a, tr, true);
				}
			}
			return t.page(q.getInt(11), q.getInt(12)).encode();
		case 113:
		case 114:
			for (Stock s : book.stocks) {
				BigDecimal owed = BigDecimal.ZERO, interest = BigDecimal.ZERO;
				long qty = 0;
				for (Contract c : a.contracts) {
					if (c.stock == s && c.kind == child - 112 && !TradeServerBook.isClosed(c)) {
						owed = owed.add(c.amountLeft);
						qty += c.kind == 1 ? c.qty : c.qtyLeft;
						interest = interest.add(book.interest(a, c));
					}
				}
				if (qty > 0) {
					t.row().put(7, s.market).put(8, s.code).put(9, s.name).put(22, qty).put(28, interest)
							.put(26, child == 113 ? owed.toPlainString() : String.valueOf(qty))
							.put(30, child == 113 ? owed : TradeServerBook.amount(s.last, qty));
				}
			}
			return t.page(q.getInt(11), q.getInt(12)).encode();
		default:
			for (Contract c : a.contracts) {
				boolean closed = TradeServerBook.isClosed(c);
				boolean wanted = child == 117 ? !closed : child == 118 ? closed
						: c.kind == (child == 120 || child == 124 ? 1 : 2) && (child < 124 || !closed);
				if (wanted) {
					contractRow(t.row(), a, c);
				}
			}
			return t.page(q.getInt(11), q.getInt(12)).encode();
		}
	}

	private void contractRow(Table t, Account a, Contract c) {
		Stock s = c.stock;
		t.put(10, String.valueOf(c.no)).put(19, c.date).put(7, s.market).put(8, s.code).put(9, s.name)
				.put(20, c.kind == 1 ? 48 : 49).put(22, c.qty).put(30, c.amount)
				.put(26, c.kind == 1 ? c.amountLeft.toPlainString() : String.valueOf(c.qtyLeft))
				.put(28, TradeServerBook.isClosed(c) ? BigDecimal.ZERO.setScale(2) : book.interest(a, c))
				.put(41, TradeServerBook.isClosed(c) ? "已了结" : "未了结");
	}

	// ---------------------------------------------------------------- open-end funds

	/**
	 * 58 the fund (OF) account at each fund company, 59 funds (52 company, 8 code), 60 companies, 54
	 * shares held (55 bonus choice), 51 subscribe (8, 33 CNY) and 52 redeem (8, 33 shares), 53 convert
	 * (8 to 53, 33 shares), 61 open the OF account at a company (52), 64 a holding's bonus choice (8,
	 * 55 as BONUS), 55 today's fund orders, 56/57 past ones (31/32).
	 */
	byte[] funds(Account a, int child, TradeResponse q) throws Refusal {
		Table t = new Table();
		switch (child) {
		case 58:
			for (String company : a.ofCompanies) {
				t.row().put(50, a.ofAccount).put(52, company).put(31, book.fundCompanyName(company));
			}
			return t.encode();
		case 61:
			return t.row().put(50, book.openFundAccount(a, q.getString(52))).encode();
		case 59: {
			String company = q.getString(52), code = q.getString(8);
			for (Fund f : book.funds()) {
				if ((company.length() == 0 || f.company.equals(company)) && (code.length() == 0 || f.code.equals(code))) {
					FundHolding h = book.fundHolding(a, f);
					t.row().put(8, f.code).put(9, f.name).put(52, f.company).put(31, f.companyName).put(30, a.ofAccount)
							.put(42, f.nav).put(41, h == null ? "0" : h.shares.toPlainString());
				}
			}
			return t.page(q.getInt(11), q.getInt(12)).encode();
		}
		case 60: {
			List<String> seen = new ArrayList<String>();
			for (Fund f : book.funds()) {
				if (!seen.contains(f.company)) {
					seen.add(f.company);
					t.row().put(30, f.company).put(31, f.companyName);
				}
			}
			return t.encode();
		}
		case 54: {
			String code = q.getString(8);
			for (FundHolding h : a.funds) {
				if (code.length() == 0 || code.equals(h.fund.code)) {
					BigDecimal value = TradeServerBook.money(h.shares.multiply(h.fund.nav));
					t.row().put(50, a.ofAccount).put(8, h.fund.code).put(9, h.fund.name).put(52, h.fund.company)
							.put(22, h.shares).put(29, h.shares).put(34, h.cost).put(42, h.fund.nav).put(81, value)
							.put(28, value.subtract(TradeServerBook.money(h.shares.multiply(h.cost)))).put(55, h.bonus);
				}
			}
			return t.encode();
		}
		case 64: {
			FundHolding h = book.setBonus(a, book.fund(q.getString(8)), q.getInt(55));
			return t.row().put(8, h.fund.code).put(55, h.bonus).encode();
		}
		case 51: case 52: case 53: {
			BigDecimal amount = price(q.getString(33));
			if (amount == null) {
				throw new Refusal(child == 51 ? "申购金额不正确" : child == 52 ? "赎回份额不正确" : "转换份额不正确");
			}
			Fund f = book.fund(q.getString(8));
			FundOrder o = child == 51 ? book.subscribe(a, f, amount) : child == 52 ? book.redeem(a, f, amount)
					: book.convert(a, f, book.fund(q.getString(53)), amount);
			return t.row().put(10, String.valueOf(o.no)).encode();
		}
		default: {
			String today = TradeServerBook.today();
			String from = child == 55 ? today : date(q.getString(31)), to = child == 55 ? today : date(q.getString(32));
			for (FundOrder o : a.fundOrders) {
				if (within(o.date, from, to)) {
					t.row().put(10, String.valueOf(o.no)).put(50, a.ofAccount).put(8, o.fund.code).put(9, o.fund.name)
							.put(53, o.target == null ? "" : o.target.code).put(54, o.target == null ? "" : o.target.name)
							.put(33, o.shares).put(19, o.date).put(17, o.time).put(40, o.kind).put(41, "已确认")
							.put(20, o.kind.equals("申购") ? 1 : o.kind.equals("赎回") ? 2 : 0);
				}
			}
			return t.encode();
		}
		}
	}

	// ---------------------------------------------------------------- reply tables

	/**
	 * QuoteServer's reply table with prices and amounts put as their text, cut to a page (the
	 * header's total stays that of the whole list, the client pages with it) and to the rows
	 * that fit one frame of the trade client.
	 */
	static class Table extends QuoteServer.Table {
		private final Set<Integer> keys = new HashSet<Integer>();
		private int rows, first, count = -1;

		@Override
		Table row() {
			super.row();
			rows++;
			return this;
		}

		@Override
		Table put(int key, Object value) {
			if (rows == 0) {
				row();
			}
			keys.add(key);
			super.put(key, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value);
			return this;
		}

		/** Keeps count rows from start (count 0: all). */
		Table page(int start, int count) {
			first = Math.min(Math.max(start, 0), rows);
			this.count = count <= 0 ? rows - first : Math.min(count, rows - first);
			return this;
		}

		@Override
		byte[] encode() {
			int n = count < 0 ? rows : count;
			int fit = (MAX_PAYLOAD - 8 - 7 * keys.size()) / Math.max(1, rowSize());
			return encode(first, Math.min(n, fit));
		}
	}
}
