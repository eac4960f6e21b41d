package obnonia.qlmobile.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.BrokerList;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.stubs.QuoteServer.Refused;
import obnonia.qlmobile.stubs.QuoteServer.Session;
import obnonia.qlmobile.tools.IdMapper;

/**
 * Stand-in for the broker's quote server (main type 0x91) behind {@link QuoteServer}. It loads
 * stubs/data/stocks.txt, daybars.txt and trend.txt (their formats are at their tops) and replays
 * trend.txt's trading day a minute at a time: every quote is worked out from the minutes so far
 * (open, high, low, last, volume, amount, average, change, the order book around the last price,
 * the up/down counts of an index), the daily, weekly and monthly K-lines from the daily bars and
 * today, the minute K-lines and ticks from today's minutes, the main force (80, 83, 84, 95-98) from
 * the minutes' sizes, and a Hong Kong stock's broker queue (79) from stubs/data/hkbrokers.txt, whose
 * names the broker query (0x08) returns. It keeps each user's my-stock list
 * (145/53, 0x33, 0x34) in memory; the list "101:1" of 0x11 is the user's own (a guest's lives on its session).
 * A block (market 9) is quoted from its members' minutes. The information requests (0x52, 0x55-0x57,
 * 0x60) go to {@link QuoteServerNews}.
 * <p>
 * Field values follow ProtocolCodec.parseFieldValue's sizes; ids it reads without a size are
 * not written. Prices are integers in the instrument's decimals (field 19), amounts in cents
 * (Hong Kong in 1/10000), volumes in shares.
 */
class QuoteServerMarket {

	static class Stock {
		int market, decimals, lot;
		String code, name, pinyin;
		List<String> lists, blocks;
		int prevClose;
		/** daily bars before today: yyyymmdd, open, high, low, close, volume in lots */
		List<int[]> days = new ArrayList<int[]>();
		/** today's minutes: price and volume in lots, and their running totals */
		int[] prices;
		long[] volumes, sumVolume, sumOuter;
		double[] sumAmount;
		int[] high, low;

		boolean isIndex() {
			return market == 10 || lists.contains("101:2");
		}

		int scale() {
			int s = 1;
			for (int i = 0; i < decimals; i++) {
				s *= 10;
			}
			return s;
		}
	}

	/** One K-line bar: date (yyyymmdd, or packed date and time), prices, volume in lots, amount in yuan. */
	private static class Bar {
		int date, open, high, low, close;
		long volume, amount;
	}

	/** A user's my-stock list ("MMcode" codes) and when it was saved (yyyymmdd << 32 | hhmmss). */
	private static class MyStocks {
		long time;
		List<String> codes = new ArrayList<String>();
	}

	/** Sort codes of 0x11/0x18 (IdMapper's) back to the field ids they sort by. */
	private static final Map<Integer, Integer> SORT_FIELDS = new HashMap<Integer, Integer>();
	static {
		for (int id = 1; id < 128; id++) {
			int code = IdMapper.mapId(id);
			if (code != 0 && !SORT_FIELDS.containsKey(code)) {
				SORT_FIELDS.put(code, id);
			}
		}
	}

	/** Bytes of each field id as parseFieldValue reads it: a size, then its ids; ids without one read 0 bytes. */
	private static final int[] FIELD_SIZES = sizes(new int[][] { { 1, 9, 11, 13, 27, 31, 106 }, { 2, 42, 43, 44, 47, 79, 107 },
			{ 3, 19 }, { 4, 1, 2, 3, 4, 5, 14, 15, 16, 17, 18, 21, 23, 24, 25, 26, 28, 40, 46, 70, 71, 72, 73, 81, 87, 88, 89,
					93, 101, 102, 103, 104, 105, -93, -56 },
			{ 8, 6, 7, 8, 10, 29, 41, 60, 61, 62, 75, 80, 82, 83, 84, 85, 86, 90, 91, 92, 99, 100, -125, -126 }, { 13, 20 },
			{ 16, 12, 108, 109, 110, -95, -94 }, { 21, 63, -96 }, { 22, 64 }, { 24, 77 }, { 28, 78 }, { 32, 30, 95, 98 },
			{ 40, -124 }, { 64, 96, 97 }, { 120, 74 }, { 240, 76 } });
	/** The same for the trend rows (parseTrendRecordsAlt) and the K-line rows (parseTickRecords). */
	private static final int[] TREND_SIZES = sizes(new int[][] { { 2, 21 }, { 8, 3, 4, 22, 23, 24 },
			{ 4, 1, 2, 5, 6, 7, 8, 9, 10, 14, 15, 16, 17, 18, 19 } });
	private static final int[] KLINE_SIZES = sizes(new int[][] { { 1, 30 }, { 2, 22, 23, 24 }, { 8, 6, 7, 16, 17, 28 },
			{ 4, 11, 12, 13, 14, 15, 20, 29 } });

	private static int[] sizes(int[][] spec) {
		int[] sizes = new int[256];
		for (int[] row : spec) {
			for (int i = 1; i < row.length; i++) {
				sizes[row[i] & 0xFF] = row[0];
			}
		}
		return sizes;
	}

	final List<Stock> stocks = new ArrayList<Stock>();
	private final Map<String, Stock> byKey = new HashMap<String, Stock>();
	private final Map<String, MyStocks> myStocks = new HashMap<String, MyStocks>();
	private final QuoteServerNews news;
	/** Hong Kong broker seats: number, short name, full name (stubs/data/hkbrokers.txt). */
	private final List<String[]> brokers;
	final int tradeDate;
	final long minuteMillis;
	/** the replayed minute: index into every instrument's minutes, held at its last one */
	private volatile int minute;
	private int lastMinute;

	QuoteServerMarket(File dir) throws IOException {
		for (String[] f : read(new File(dir, "stocks.txt"))) {
			Stock s = new Stock();
			s.market = Integer.parseInt(f[0]);
			s.code = f[1];
			s.name = f[2];
			s.pinyin = f[3];
			s.decimals = Integer.parseInt(f[4]);
			s.lot = Integer.parseInt(f[5]);
			s.lists = Arrays.asList(f[6].split(","));
			s.blocks = Arrays.asList(f[7].split(","));
			stocks.add(s);
			byKey.put(s.market + ":" + s.code, s);
		}
		Stock current = null;
		for (String[] f : read(new File(dir, "daybars.txt"))) {
			if (f.length == 2) {
				current = find(Integer.parseInt(f[0]), f[1]);
			} else {
				current.days.add(new int[] { Integer.parseInt(f[0]), price(current, f[1]), price(current, f[2]),
						price(current, f[3]), price(current, f[4]), Integer.parseInt(f[5]) });
				current.prevClose = price(current, f[4]);
			}
		}
		int date = 0, start = 0;
		long millis = 3000;
		for (String[] f : read(new File(dir, "trend.txt"))) {
			if (f[0].equals("date")) {
				date = Integer.parseInt(f[1]);
			} else if (f[0].equals("replay")) {
				start = Integer.parseInt(f[1]);
				millis = Long.parseLong(f[2]);
			} else {
				Stock st = find(Integer.parseInt(f[0]), f[1]);
				int[] prices = new int[f.length - 2];
				long[] volumes = new long[prices.length];
				for (int i = 0; i < prices.length; i++) {
					String[] pv = f[i + 2].split(":");
					prices[i] = price(st, pv[0]);
					volumes[i] = Long.parseLong(pv[1]);
				}
				loadMinutes(st, prices, volumes, null);
			}
		}
		for (Stock st : stocks) {
			if (st.market == 9) {
				loadBlock(st);
			}
		}
		tradeDate = date;
		minuteMillis = millis;
		minute = start;
		news = new QuoteServerNews(dir);
		brokers = read(new File(dir, "hkbrokers.txt"));
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				lines.add(line.split("\\s+"));
			}
		}
		return lines;
	}

	private static int price(Stock s, String text) {
		return (int) Math.round(Double.parseDouble(text) * s.scale());
	}

	/** Running totals of the minutes; amounts in yuan (null: price times shares, an index's shares at 10 yuan). */
	private void loadMinutes(Stock s, int[] prices, long[] volumes, double[] amounts) {
		int n = prices.length;
		s.prices = prices;
		s.volumes = volumes;
		s.sumVolume = new long[n];
		s.sumOuter = new long[n];
		s.sumAmount = new double[n];
		s.high = new int[n];
		s.low = new int[n];
		for (int i = 0; i < n; i++) {
			double amount = amounts != null ? amounts[i]
					: (s.isIndex() ? 10 : (double) s.prices[i] / s.scale()) * s.volumes[i] * s.lot;
			boolean up = i > 0 && s.prices[i] > s.prices[i - 1];
			s.sumVolume[i] = s.volumes[i] + (i > 0 ? s.sumVolume[i - 1] : 0);
			s.sumOuter[i] = (up ? s.volumes[i] : 0) + (i > 0 ? s.sumOuter[i - 1] : 0);
			s.sumAmount[i] = amount + (i > 0 ? s.sumAmount[i - 1] : 0);
			s.high[i] = i > 0 ? Math.max(s.high[i - 1], s.prices[i]) : s.prices[i];
			s.low[i] = i > 0 ? Math.min(s.low[i - 1], s.prices[i]) : s.prices[i];
		}
		lastMinute = Math.max(lastMinute, n - 1);
	}

	/** A block's minutes: 1000 points moved by its members' mean change, their volumes and amounts summed. */
	private void loadBlock(Stock block) {
		List<Stock> members = listed(block.code, true);
		int n = Integer.MAX_VALUE;
		for (Stock m : members) {
			n = Math.min(n, m.prices.length);
		}
		block.prevClose = 1000 * block.scale();
		int[] prices = new int[n];
		long[] volumes = new long[n];
		double[] amounts = new double[n];
		for (int i = 0; i < n; i++) {
			double ratio = 0;
			for (Stock m : members) {
				ratio += (double) m.prices[i] / m.prevClose / members.size();
				volumes[i] += m.volumes[i] * m.lot / block.lot;
				amounts[i] += minuteAmount(m, i);
			}
			prices[i] = (int) Math.round(block.prevClose * ratio);
		}
		loadMinutes(block, prices, volumes, amounts);
	}

	Stock find(int market, String code) {
		return byKey.get(market + ":" + code);
	}

	/** The minute index of an instrument now. */
	int now(Stock s) {
		return Math.min(minute, s.prices.length - 1);
	}

	int last(Stock s) {
		return s.prices[now(s)];
	}

	/** One minute on; false once the day is over. */
	boolean advance() {
		if (minute >= lastMinute) {
			return false;
		}
		minute++;
		return true;
	}

	/** Trading sessions in minutes of the day (field 20): Shanghai/Shenzhen, Hong Kong, else US hours. */
	private static int[] sessions(int market) {
		if (market == 1 || market == 2 || market == 4 || market == 9) {
			return new int[] { 570, 690, 780, 900 };
		} else if (market == 3) {
			return new int[] { 570, 720, 780, 960 };
		}
		return new int[] { 1290, 240, 0, 0 };
	}

	/** Minute of the day of minute index i: the first session counts both ends, the second starts a minute in. */
	static int minuteOfDay(Stock s, int i) {
		int[] t = sessions(s.market);
		int first = t[1] >= t[0] ? t[1] - t[0] + 1 : 1440 - t[0] + 1 + t[1];
		return i < first ? (t[0] + i) % 1440 : t[2] + i - first + 1;
	}

	/** Date and time packed as the clients unpack field 21 and the minute K-lines. */
	private int packed(int date, int minuteOfDay) {
		return date / 10000 << 20 | date / 100 % 100 << 16 | date % 100 << 11 | minuteOfDay / 60 << 6 | minuteOfDay % 60;
	}

	// ---------------------------------------------------------------- requests

	boolean handle(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		switch (h.childType) {
		case 0x04:
			marketInfo(s, h, b);
			return true;
		case 0x0A:
			s.reply(h, fields(s, h, b));
			s.watch = Arrays.copyOf(b, len);
			s.watchPage = h.flags;
			s.watchSequence = h.sequence;
			return true;
		case 0x0B:
			search(s, h, b);
			return true;
		case 0x0C:
		case 0x24:
			stockList(s, h, b);
			return true;
		case 0x0E:
			ticks(s, h, b);
			return true;
		case 0x11:
			sortedList(s, h, b);
			return true;
		case 0x17:
			s.reply(h, indexes(b));
			s.indexWatch = Arrays.copyOf(b, len);
			s.indexPage = h.flags;
			s.indexSequence = h.sequence;
			return true;
		case 0x18:
			blockList(s, h, b);
			return true;
		case 0x1F:
			kLine(s, h, b);
			return true;
		case 0x21:
			trend(s, h, b);
			return true;
		case 0x33:
			upload(s, h, b, len);
			return true;
		case 0x34:
			download(s, h, b);
			return true;
		case 0x35:
			sync(s, h, b, len);
			return true;
		case 0x08:
			broker(s, h, b, len);
			return true;
		default:
			return news.handle(s, h, b, len);
		}
	}

	/** Pushes (data flag 2) to a session what changed this minute: its watched quote and index list. */
	void push(Session s) {
		byte[] watch = s.watch;
		if (watch != null) {
			try {
				byte[] body = fields(s, null, watch);
				s.push(0x91, 0x0A, s.watchPage, s.watchSequence, body, body.length);
			} catch (Refused e) {
				s.watch = null;
			}
		}
		byte[] indexWatch = s.indexWatch;
		if (indexWatch != null) {
			byte[] body = indexes(indexWatch);
			s.push(0x91, 0x17, s.indexPage, s.indexSequence, body, body.length);
		}
	}

	private static String code(byte[] b, int offset) {
		int n = 0;
		while (n < 8 && b[offset + n] != 0) {
			n++;
		}
		return new String(b, offset, n, StandardCharsets.US_ASCII);
	}

	private Stock stock(byte[] b, int marketAt, int codeAt) throws Refused {
		Stock st = find(b[marketAt] & 0xFF, code(b, codeAt));
		if (st == null) {
			throw new Refused("没有此代码的行情：" + code(b, codeAt));
		}
		return st;
	}

	/** The field ids of one list (a count byte, then the ids) at offset, or of several in a row. */
	private static byte[] ids(byte[] b, int offset, int lists) {
		byte[] all = new byte[0];
		for (int k = 0; k < lists; k++) {
			int n = b[offset] & 0xFF;
			all = Arrays.copyOf(all, all.length + n);
			System.arraycopy(b, offset + 1, all, all.length - n, n);
			offset += 1 + n;
		}
		return all;
	}

	/** 0x04: the market's state, date and time. */
	private void marketInfo(Session s, FrameHeader h, byte[] b) {
		Stock any = stocks.get(0);
		for (Stock st : stocks) {
			if (st.market == (b[1] & 0xFF)) {
				any = st;
				break;
			}
		}
		Out o = new Out();
		int t = minuteOfDay(any, now(any));
		o.b(now(any) < any.prices.length - 1 ? 1 : 5).b(0).i(tradeDate).i(t / 60 * 10000 + t % 60 * 100).i(t / 60 * 10000 + t % 60 * 100);
		s.reply(h, o.array());
	}

	/** 0x0A: [0] market, [1-8] code, two id lists; reply: the count, the ids, their values. */
	private byte[] fields(Session s, FrameHeader h, byte[] b) throws Refused {
		Stock st = stock(b, 0, 1);
		byte[] ids = ids(b, 9, 2);
		Out o = new Out();
		o.b(ids.length).bytes(ids);
		for (byte id : ids) {
			field(o, st, id);
		}
		return o.array();
	}

	/** 0x0B: [0-7] the key: codes, pinyin initials or names containing it; reply rows of market, code, type, name. */
	private void search(Session s, FrameHeader h, byte[] b) {
		int n = 0;
		while (n < 8 && b[n] != 0) {
			n++;
		}
		// a name cut inside a character at 8 bytes leaves a replacement character
		String key = new String(b, 0, n, StandardCharsets.UTF_8).replace("\uFFFD", "").trim().toUpperCase();
		Out rows = new Out();
		int count = 0;
		for (Stock st : stocks) {
			if (key.length() > 0 && count < 50 && (st.code.toUpperCase().contains(key)
					|| st.pinyin.startsWith(key) || st.name.contains(key))) {
				rows.b(st.market).text(st.code, 8).b(0).utf16(st.name, 32);
				count++;
			}
		}
		s.reply(h, new Out().b(count).b(0).bytes(rows.array()).array());
	}

	/** 0x0C/0x24: [0] count, count x (market, code) from [2], the id lists; reply: [0] count, [2] ids, rows. */
	private void stockList(Session s, FrameHeader h, byte[] b) {
		int count = b[0] & 0xFF;
		byte[] ids = ids(b, 2 + count * 9, h.childType == 0x0C ? 2 : 1);
		List<Stock> list = new ArrayList<Stock>();
		for (int i = 0; i < count; i++) {
			Stock st = find(b[2 + i * 9] & 0xFF, code(b, 3 + i * 9));
			if (st != null) {
				list.add(st);
			}
		}
		int n = Math.min(list.size(), Math.min(127, rowsFitting(3 + ids.length, ids)));
		Out o = new Out().b(n).b(0).b(ids.length).bytes(ids);
		rows(o, list.subList(0, n), ids);
		s.reply(h, o.array());
	}

	/** 0x11: [0] market, [1] type, [2] sort, [3-4] start, [5-6] count, two id lists; reply: totals, ids, rows. */
	private void sortedList(Session s, FrameHeader h, byte[] b) {
		int market = b[0] & 0xFF, type = b[1] & 0xFF, sort = b[2] & 0xFF;
		int start = ByteUtils.getShort(b, 3) & 0xFFFF, count = ByteUtils.getShort(b, 5) & 0xFFFF;
		byte[] ids = ids(b, 7, 2);
		List<Stock> list = market == 101 && type == 1 ? myStockList(owner(s)) : listed(market + ":" + type, false);
		sort(list, sort);
		start = Math.min(start, list.size());
		int n = Math.max(0, Math.min(Math.min(count, list.size() - start), rowsFitting(10 + ids.length, ids)));
		Out o = new Out().b(market).b(type).b(sort).s(list.size()).s(start).s(n).b(ids.length).bytes(ids);
		rows(o, list.subList(start, start + n), ids);
		s.reply(h, o.array());
	}

	/** 0x18: [0-7] block code, [8] sort, [9-10] start, [11-12] count, [53] ids; reply: [9-10] total, [13-14] rows, [55] ids. */
	private void blockList(Session s, FrameHeader h, byte[] b) {
		String block = code(b, 0);
		int sort = b[8] & 0xFF;
		int start = ByteUtils.getShort(b, 9) & 0xFFFF, count = ByteUtils.getShort(b, 11) & 0xFFFF;
		byte[] ids = ids(b, 53, 1);
		List<Stock> list = listed(block, true);
		sort(list, sort);
		start = Math.min(start, list.size());
		int n = Math.max(0, Math.min(Math.min(count, list.size() - start), rowsFitting(56 + ids.length, ids)));
		Out o = new Out().text(block, 8).b(sort).s(list.size()).s(start).s(n).zeros(40).b(ids.length).bytes(ids);
		rows(o, list.subList(start, start + n), ids);
		s.reply(h, o.array());
	}

	private List<Stock> listed(String tag, boolean block) {
		List<Stock> list = new ArrayList<Stock>();
		for (Stock st : stocks) {
			if ((block ? st.blocks : st.lists).contains(tag)) {
				list.add(st);
			}
		}
		return list;
	}

	/** Sort code's low 7 bits name the field (0: the file's order), bit 7 descending. */
	private void sort(List<Stock> list, int sort) {
		Integer id = SORT_FIELDS.get(sort & 0x7F);
		if (id == null) {
			return;
		}
		Comparator<Stock> by = id == 10 ? Comparator.comparing((Stock st) -> st.code)
				: Comparator.comparingLong((Stock st) -> value(st, id));
		list.sort((sort & 0x80) != 0 ? by.reversed() : by);
	}

	private int rowsFitting(int header, byte[] ids) {
		int size = 0;
		for (byte id : ids) {
			size += FIELD_SIZES[id & 0xFF];
		}
		return size == 0 ? 127 : (QuoteServer.MAX_BODY - header) / size;
	}

	private void rows(Out o, List<Stock> list, byte[] ids) {
		for (Stock st : list) {
			for (byte id : ids) {
				field(o, st, id);
			}
		}
	}

	/** 0x17 (and its pushes): [1] count, count x (market, code) from [3]; reply rows of last, close, amount and up/flat/down. */
	private byte[] indexes(byte[] b) {
		int count = b[1] & 0xFF;
		Out rows = new Out();
		int n = 0;
		for (int i = 0; i < count; i++) {
			Stock st = find(b[3 + i * 9] & 0xFF, code(b, 4 + i * 9));
			if (st == null) {
				continue;
			}
			int[] ups = upsAndDowns(st);
			rows.b(st.market).text(st.code, 8).b(0).b(st.decimals).i(last(st)).i(st.prevClose).l(amount(st))
					.s(ups[0]).s(ups[1]).s(ups[2]);
			n++;
		}
		return new Out().b(0).s(n).bytes(rows.array()).array();
	}

	/** Rising, unchanged and falling stocks of an index's market, or of a block. */
	private int[] upsAndDowns(Stock index) {
		int[] n = new int[3];
		if (index.isIndex() || index.market == 9) {
			for (Stock st : index.market == 9 ? listed(index.code, true) : stocks) {
				if (index.market == 9 || !st.isIndex() && st.market != 9 && (st.market == index.market || index.market == 10 && st.market == 16)) {
					int change = last(st) - st.prevClose;
					n[change > 0 ? 0 : change == 0 ? 1 : 2]++;
				}
			}
		}
		return n;
	}

	/** 0x21: [0] market, [1-8] code, [11] ids; reply [11-12] minutes, [13] ids, a row a minute so far. */
	private void trend(Session s, FrameHeader h, byte[] b) throws Refused {
		Stock st = stock(b, 0, 1);
		byte[] ids = ids(b, 11, 1);
		int rowSize = 0;
		for (byte id : ids) {
			rowSize += TREND_SIZES[id & 0xFF];
		}
		int per = (QuoteServer.MAX_BODY - 14 - ids.length) / Math.max(1, rowSize);
		List<byte[]> bodies = new ArrayList<byte[]>();
		for (int first = 0; first <= now(st); first += per) {
			int n = Math.min(per, now(st) + 1 - first);
			Out o = new Out().b(st.market).text(st.code, 8).s(0).s(n).b(ids.length).bytes(ids);
			for (int i = first; i < first + n; i++) {
				for (byte id : ids) {
					trendField(o, st, i, id);
				}
			}
			bodies.add(o.array());
		}
		s.reply(h, bodies);
	}

	/** Price (1, delta 6), average in 1/10000 (2, delta 7), volume in lots (9) and amount in yuan/100 (10); the main-force ids are 0. */
	private void trendField(Out o, Stock st, int i, byte id) {
		int average = (int) Math.round(st.sumAmount[i] * 10000 / Math.max(1, st.sumVolume[i] * st.lot));
		int previousAverage = i > 0 ? (int) Math.round(st.sumAmount[i - 1] * 10000 / Math.max(1, st.sumVolume[i - 1] * st.lot)) : 0;
		switch (id) {
		case 1:
			o.i(st.prices[i]);
			break;
		case 2:
			o.i(average);
			break;
		case 6:
			o.i(st.prices[i] - (i > 0 ? st.prices[i - 1] : 0));
			break;
		case 7:
			o.i(average - previousAverage);
			break;
		case 9:
			o.i((int) st.volumes[i]);
			break;
		case 10:
			o.i((int) Math.round(minuteAmount(st, i) / 100));
			break;
		default:
			o.zeros(TREND_SIZES[id & 0xFF]);
		}
	}

	private static double minuteAmount(Stock st, int i) {
		return st.sumAmount[i] - (i > 0 ? st.sumAmount[i - 1] : 0);
	}

	/** 0x0E: [0] market, [1-8] code, [9-10] count; reply [9-10] n, 11-byte rows: time, price (deltas), volume, direction. */
	private void ticks(Session s, FrameHeader h, byte[] b) throws Refused {
		Stock st = stock(b, 0, 1);
		int count = ByteUtils.getShort(b, 9) & 0xFFFF;
		int last = now(st), first = Math.max(0, last - count + 1);
		Out o = new Out().b(st.market).text(st.code, 8).s(last - first + 1);
		for (int i = first; i <= last; i++) {
			int direction = i == 0 || st.prices[i] == st.prices[i - 1] ? 2 : st.prices[i] > st.prices[i - 1] ? 0 : 1;
			o.s(minuteOfDay(st, i) - (i > first ? minuteOfDay(st, i - 1) : 0));
			o.i(st.prices[i] - (i > first ? st.prices[i - 1] : 0));
			o.i((int) (st.volumes[i] * st.lot)).b(direction);
		}
		s.reply(h, o.array());
	}

	/** 0x1F: [0] market, [1-8] code, [10] period, [19-20] count, [21] ids; reply [10] period, [11-12] n, rows from [21]. */
	private void kLine(Session s, FrameHeader h, byte[] b) throws Refused {
		Stock st = stock(b, 0, 1);
		int period = b[10] & 0xFF;
		int count = ByteUtils.getShort(b, 19) & 0xFFFF;
		byte[] ids = ids(b, 21, 1);
		List<Bar> bars = bars(st, period);
		bars = bars.subList(Math.max(0, bars.size() - count), bars.size());
		int rowSize = 0;
		for (byte id : ids) {
			rowSize += KLINE_SIZES[id & 0xFF];
		}
		int per = (QuoteServer.MAX_BODY - 21) / Math.max(1, rowSize);
		List<byte[]> bodies = new ArrayList<byte[]>();
		for (int first = 0; first < bars.size() || first == 0; first += per) {
			int n = Math.min(per, bars.size() - first);
			Out o = new Out().b(st.market).text(st.code, 8).b(1).b(period).s(n).zeros(8);
			Bar previous = null;
			for (Bar bar : bars.subList(first, first + n)) {
				for (byte id : ids) {
					kLineField(o, st, bar, previous, id);
				}
				previous = bar;
			}
			bodies.add(o.array());
		}
		s.reply(h, bodies);
	}

	/** Date and prices as deltas from the row before (11-15), amount in yuan (17), volume in shares (6) and lots (16). */
	private void kLineField(Out o, Stock st, Bar bar, Bar previous, byte id) {
		switch (id) {
		case 11:
			o.i(bar.date - (previous == null ? 0 : previous.date));
			break;
		case 12:
			o.i(bar.open - (previous == null ? 0 : previous.open));
			break;
		case 13:
			o.i(bar.high - (previous == null ? 0 : previous.high));
			break;
		case 14:
			o.i(bar.low - (previous == null ? 0 : previous.low));
			break;
		case 15:
			o.i(bar.close - (previous == null ? 0 : previous.close));
			break;
		case 6:
			o.l(bar.volume * st.lot);
			break;
		case 16:
			o.l(bar.volume);
			break;
		case 17:
			o.l(bar.amount);
			break;
		default:
			o.zeros(KLINE_SIZES[id & 0xFF]);
		}
	}

	/** Bars of a period: 1 day, 2 week, 3 month from the daily bars and today; 4, 6, 7, 5 = 5, 15, 30, 60 minutes of today. */
	private List<Bar> bars(Stock st, int period) {
		List<Bar> bars = new ArrayList<Bar>();
		int minutes = period == 4 ? 5 : period == 6 ? 15 : period == 7 ? 30 : period == 5 ? 60 : 0;
		if (minutes > 0) {
			for (int i = 0; i <= now(st); i++) {
				Bar bar = i % minutes == 0 ? null : bars.get(bars.size() - 1);
				if (bar == null) {
					bar = new Bar();
					bar.open = bar.high = bar.low = st.prices[i];
					bars.add(bar);
				}
				add(bar, st.prices[i], st.prices[i], st.prices[i], st.prices[i], st.volumes[i], Math.round(minuteAmount(st, i)));
				bar.date = packed(tradeDate, minuteOfDay(st, i));
			}
			return bars;
		}
		int today = now(st);
		int n = st.days.size();
		for (int d = 0; d <= n; d++) {
			int[] day = d < n ? st.days.get(d)
					: new int[] { tradeDate, st.prices[0], st.high[today], st.low[today], st.prices[today] };
			long volume = d < n ? day[5] : st.sumVolume[today];
			long amount = d < n ? Math.round((double) (day[2] + day[3] + day[4]) / 3 / st.scale() * volume * st.lot)
					: Math.round(st.sumAmount[today]);
			Bar bar = bars.isEmpty() ? null : bars.get(bars.size() - 1);
			if (bar == null || period == 1 || group(bar.date, period) != group(day[0], period)) {
				bar = new Bar();
				bar.open = bar.high = bar.low = day[1];
				bars.add(bar);
			}
			add(bar, day[1], day[2], day[3], day[4], volume, amount);
			bar.date = day[0];
		}
		return bars;
	}

	private static void add(Bar bar, int open, int high, int low, int close, long volume, long amount) {
		bar.high = Math.max(bar.high, high);
		bar.low = Math.min(bar.low, low);
		bar.close = close;
		bar.volume += volume;
		bar.amount += amount;
	}

	/** The week (ISO) or month a yyyymmdd date falls in. */
	private static int group(int date, int period) {
		LocalDate d = LocalDate.of(date / 10000, date / 100 % 100, date % 100);
		return period == 2 ? d.get(IsoFields.WEEK_BASED_YEAR) * 100 + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : date / 100;
	}

	// ---------------------------------------------------------------- field values

	private long volume(Stock st) {
		return st.sumVolume[now(st)] * st.lot;
	}

	/** Amount in cents (Hong Kong in 1/10000, as the screens divide it). */
	private long amount(Stock st) {
		return Math.round(st.sumAmount[now(st)] * (st.market == 3 ? 10000 : 100));
	}

	/** A field's value as a number, for sorting. */
	private long value(Stock st, int id) {
		int m = now(st);
		switch (id) {
		case 1:
			return st.prevClose;
		case 2:
			return st.prices[0];
		case 3:
			return st.high[m];
		case 4:
			return st.low[m];
		case 5:
			return last(st);
		case 6:
			return volume(st);
		case 7:
			return amount(st);
		case 8:
			return st.sumOuter[m] * st.lot;
		case 16:
		case 101:
			return (long) (last(st) - st.prevClose) * 10000 / st.prevClose;
		case 17:
			return last(st) - st.prevClose;
		case 18:
			return Math.round(st.sumAmount[m] * st.scale() / Math.max(1, volume(st)));
		case 70:
		case 72:
			return last(st) + 1;
		case 71:
		case 73:
			return last(st);
		case 75:
			return st.volumes[m] * st.lot;
		case 102:
			return (long) (last(st) - st.prevClose) * 100 / st.scale();
		case 80:
		case 83: {
			long[] shares = mainForce(st)[1];
			return shares[id == 83 ? 0 : 4] + shares[id == 83 ? 1 : 5];
		}
		case 84: {
			long[] cents = mainForce(st)[2];
			return cents[0] + cents[1] - cents[4] - cents[5];
		}
		default:
			return 0;
		}
	}

	/** Writes one field; what the stand-in doesn't model (main force, level 2 queues, futures) is zeros. */
	private void field(Out o, Stock st, byte id) {
		int m = now(st);
		switch (id) {
		case 9:
			o.b(st.market);
			break;
		case 10:
			o.text(st.code, 8);
			break;
		case 12:
			o.utf16(st.name, 16);
			break;
		case 30:
			o.utf16(st.name, 32);
			break;
		case -124:
			o.utf16(st.name, 40);
			break;
		case 19:
			o.b(st.decimals).s(st.lot);
			break;
		case 20: {
			int[] t = sessions(st.market);
			o.b(t[2] == 0 ? 1 : 2).s(t[0]).s(t[1]).s(t[2]).s(t[3]).s(0).s(0);
			break;
		}
		case 21:
			o.i(packed(tradeDate, minuteOfDay(st, m)));
			break;
		case 42:
		case 43:
		case 44:
			o.s(upsAndDowns(st)[id - 42]);
			break;
		case 74:
		case 76:
			book(o, st, id == 74 ? 5 : 10);
			break;
		case 79:
			brokerQueue(o, st);
			break;
		case 95:
		case 96:
		case 97: {
			long[][] flows = mainForce(st);
			for (long v : flows[id - 95]) {
				if (id == 95) {
					o.i((int) v);
				} else {
					o.l(v);
				}
			}
			break;
		}
		case 98: {
			long[] cents = mainForce(st)[2];
			for (int k = 0; k < 4; k++) {
				o.l(cents[k] - cents[k + 4]);
			}
			break;
		}
		default:
			if (FIELD_SIZES[id & 0xFF] == 4) {
				o.i((int) value(st, id));
			} else if (FIELD_SIZES[id & 0xFF] == 8) {
				o.l(value(st, id));
			} else {
				o.zeros(FIELD_SIZES[id & 0xFF]);
			}
		}
	}

	/**
	 * The main force of the day so far, each minute taken as one trade: by its volume against the
	 * day's mean minute (from 2x: extra large, 1.2x: large, 0.7x: medium, else small), bought when the
	 * price didn't fall, else sold. Trades, shares and amounts in cents, buys 0-3 and sells 4-7.
	 */
	private long[][] mainForce(Stock st) {
		long[][] flows = new long[3][8];
		int m = now(st);
		double mean = (double) st.sumVolume[m] / (m + 1);
		for (int i = 0; i <= m; i++) {
			double r = st.volumes[i] / Math.max(1, mean);
			int k = (r >= 2 ? 0 : r >= 1.2 ? 1 : r >= 0.7 ? 2 : 3) + (i > 0 && st.prices[i] < st.prices[i - 1] ? 4 : 0);
			flows[0][k]++;
			flows[1][k] += st.volumes[i] * st.lot;
			flows[2][k] += Math.round(minuteAmount(st, i) * 100);
		}
		return flows;
	}

	/** Field 79 of a Hong Kong stock: the brokers queued at the bid levels, then at the ask levels; -n marks n spreads away. */
	private void brokerQueue(Out o, Stock st) {
		for (int side = 0; side < 2; side++) {
			List<Integer> queue = new ArrayList<Integer>();
			for (int level = 0; st.market == 3 && level < 5; level++) {
				if (level > 0) {
					queue.add(-level);
				}
				int n = 2 + Math.floorMod(st.code.hashCode() + level + side + now(st), 3);
				for (int k = 0; k < n && queue.size() < 40; k++) {
					int at = Math.floorMod(st.code.hashCode() * 31 + side * 7 + level * 5 + k * 3 + now(st), brokers.size());
					queue.add(Integer.parseInt(brokers.get(at)[0]));
				}
			}
			o.b(queue.size());
			for (int v : queue) {
				o.s(v);
			}
		}
	}

	/** 0x08: key 26 a broker's number; reply keys 22, 23 the number, 24 the full name, 25 the short name, 26 the number. */
	private void broker(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		TradeResponse req = QuoteServer.table(b, len);
		String number = req.getString(26).trim();
		for (String[] f : brokers) {
			if (f[0].equals(number)) {
				int n = Integer.parseInt(f[0]);
				s.reply(h, new QuoteServer.Table().put(22, n).put(23, n).put(24, f[2]).put(25, f[1]).put(26, f[0]).encode());
				return;
			}
		}
		throw new Refused("没有此经纪：" + number);
	}

	/** The order book around the last price: the sell side first, a tick apart, volumes from this minute's. */
	private void book(Out o, Stock st, int levels) {
		int last = last(st);
		long volume = Math.max(1, st.volumes[now(st)]) * st.lot;
		for (int k = 1; k <= levels; k++) {
			o.i(last + k).l(volume / k);
		}
		for (int k = 0; k < levels; k++) {
			o.i(last - k).l(volume / (k + 2));
		}
	}

	// ---------------------------------------------------------------- my stocks

	private static long nowPacked() {
		LocalDateTime t = LocalDateTime.now();
		return Long.parseLong(t.format(DateTimeFormatter.BASIC_ISO_DATE)) << 32
				| t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
	}

	/** Whose my-stock list a session's requests use: its user's, or a guest's own on its session. */
	private static String owner(Session s) {
		return s.user.length() > 0 ? s.user : "#" + s.id;
	}

	private List<Stock> myStockList(String user) {
		List<Stock> list = new ArrayList<Stock>();
		synchronized (myStocks) {
			MyStocks mine = myStocks.get(user);
			for (String c : mine == null ? new ArrayList<String>() : mine.codes) {
				Stock st = find(Integer.parseInt(c.substring(0, 2)), c.substring(2));
				if (st != null) {
					list.add(st);
				}
			}
		}
		return list;
	}

	/** 145/53: keeps the newer of the client's list and the user's saved one (a guest's on its session); flag 2 sends the saved one back. */
	private void sync(Session s, FrameHeader h, byte[] b, int len) {
		BrokerList req = new BrokerList();
		req.parse(b, len);
		String user = req.readString(2);
		int date = req.readDate(3), time = req.readTime(3);
		long sent = (long) date << 32 | time & 0xFFFFFFFFL;
		String codes = req.readString(4);
		int flag = 0;
		String key = user.length() > 0 ? user : owner(s);
		synchronized (myStocks) {
			MyStocks mine = myStocks.get(key);
			if (mine != null && (sent == 0 || mine.time > sent)) {
				flag = 2;
				date = (int) (mine.time >> 32);
				time = (int) mine.time;
				codes = String.join(",", mine.codes);
			} else {
				mine = new MyStocks();
				mine.time = sent == 0 ? nowPacked() : sent;
				mine.codes.addAll(Arrays.asList(codes.length() > 0 ? codes.split(",") : new String[0]));
				myStocks.put(key, mine);
				flag = 1;
			}
		}
		BrokerList rep = new BrokerList();
		rep.put(1, req.readInt(1));
		rep.put(2, user);
		rep.put(3, date, time);
		rep.put(4, codes);
		rep.put(5, flag);
		byte[] body = new byte[QuoteServer.MAX_BODY];
		s.reply(h, body, rep.encode(body, 0, body.length));
	}

	/** The user of a 0x33/0x34 body: the phone at [34-63], else the session's. */
	private static String phone(Session s, byte[] b) {
		String phone = new String(b, 34, 30, StandardCharsets.US_ASCII).trim();
		int nul = phone.indexOf(0);
		phone = nul >= 0 ? phone.substring(0, nul) : phone;
		return phone.length() > 0 ? phone : owner(s);
	}

	/** 0x33 in packets (count and index in the header): [98-99] n, 9-byte codes from [100]; reply [64-71] the save time. */
	@SuppressWarnings("unchecked")
	private void upload(Session s, FrameHeader h, byte[] b, int len) {
		List<String> codes = (List<String>) s.parts.get(0x9133);
		if (h.packetIndex == 0 || codes == null) {
			codes = new ArrayList<String>();
			s.parts.put(0x9133, codes);
		}
		int n = ByteUtils.getShort(b, 98) & 0xFFFF;
		for (int i = 0; i < n && 100 + i * 9 + 9 <= len; i++) {
			codes.add(String.format("%02d", b[100 + i * 9] & 0xFF) + code(b, 101 + i * 9));
		}
		if (h.packetIndex + 1 < h.packetCount) {
			return;
		}
		s.parts.remove(0x9133);
		MyStocks mine = new MyStocks();
		mine.time = nowPacked();
		mine.codes.addAll(codes);
		synchronized (myStocks) {
			myStocks.put(phone(s, b), mine);
		}
		s.reply(h, new Out().bytes(Arrays.copyOf(b, 64)).l(mine.time).array());
	}

	/** 0x34: [98-105] the client's save time; reply [64] 0 same, 1 upload yours, 2 the list, [65-72] time, [73-74] n, codes. */
	private void download(Session s, FrameHeader h, byte[] b) {
		long theirs = ByteUtils.getLong(b, 98);
		MyStocks mine;
		synchronized (myStocks) {
			mine = myStocks.get(phone(s, b));
		}
		Out o = new Out().bytes(Arrays.copyOf(b, 64));
		if (mine == null || mine.time < theirs) {
			o.b(1).l(theirs).s(0);
		} else if (mine.time == theirs) {
			o.b(0).l(theirs).s(0);
		} else {
			o.b(2).l(mine.time).s(mine.codes.size());
			for (String c : mine.codes) {
				o.b(Integer.parseInt(c.substring(0, 2))).text(c.substring(2), 8);
			}
		}
		s.reply(h, o.array());
	}

	/** A growing little-endian byte buffer. */
	static class Out {
		private byte[] buf = new byte[256];
		private int len = 0;

		private int room(int n) {
			if (len + n > buf.length) {
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
			}
			len += n;
			return len - n;
		}

		// room() may grow buf: it is called before buf is read

		Out b(int v) {
			int at = room(1);
			buf[at] = (byte) v;
			return this;
		}

		Out s(int v) {
			int at = room(2);
			ByteUtils.putShort(buf, at, (short) v);
			return this;
		}

		Out i(int v) {
			int at = room(4);
			ByteUtils.writeInt(buf, at, v);
			return this;
		}

		Out l(long v) {
			int at = room(8);
			ByteUtils.writeLong(buf, at, v);
			return this;
		}

		Out zeros(int n) {
			room(n);
			return this;
		}

		Out bytes(byte[] b) {
			int at = room(b.length);
			System.arraycopy(b, 0, buf, at, b.length);
			return this;
		}

		/** ASCII text, NUL-padded or cut to width bytes. */
		Out text(String t, int width) {
			byte[] b = t.getBytes(StandardCharsets.US_ASCII);
			int at = room(width);
			System.arraycopy(b, 0, buf, at, Math.min(width, b.length));
			return this;
		}

		/** UTF-16LE text, NUL-padded or cut to width bytes. */
		Out utf16(String t, int width) {
			int at = room(width);
			for (int i = 0; i < t.length() && i * 2 + 1 < width; i++) {
				ByteUtils.putShort(buf, at + i * 2, (short) t.charAt(i));
			}
			return this;
		}

		byte[] array() {
			return Arrays.copyOf(buf, len);
		}
	}
}
