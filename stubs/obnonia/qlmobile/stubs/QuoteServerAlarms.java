package obnonia.qlmobile.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.stubs.QuoteServer.Refused;
import obnonia.qlmobile.stubs.QuoteServer.Session;
import obnonia.qlmobile.stubs.QuoteServer.Table;
import obnonia.qlmobile.stubs.QuoteServerMarket.Stock;

/**
 * Stand-in for the broker's price-alarm server (main type 0x96) behind {@link QuoteServer}. Each
 * user's alarm settings (150/1 set, 150/2 list, 150/3 one, 150/4 cancel, 150/5 remove all) and
 * messages (150/6 list, 150/7 clear, 150/8 the summary) are kept in memory. Every market minute
 * {@link #check()} compares each watched stock's price before and after: crossing the upper or
 * lower price, or the change rate, records a message and pushes it (0x96/0x69) to the user's push
 * sockets (144/3, 150/9 login). 150/11 records the user's application for the service.
 * <p>
 * A setting keeps the keys 150/1 sends: 10 monitor (1 on), 11 mode, 12 upper and 13 lower price
 * (1/10000, 0 none), 14 change rate (1/100 percent, 10000 none); 150/3 returns them as they are.
 */
class QuoteServerAlarms {

	private static class Setting {
		Stock stock;
		int monitor, mode, up, down, rate;
	}

	private static class Message {
		int id, type;
		String time, text, value;
		Stock stock;
	}

	private final QuoteServer server;
	/** user -> code -> setting */
	private final Map<String, Map<String, Setting>> settings = new HashMap<String, Map<String, Setting>>();
	/** user -> messages, newest first */
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private final Set<String> applied = new HashSet<String>();
	private int lastId = 0;

	QuoteServerAlarms(QuoteServer server) {
		this.server = server;
	}

	boolean handle(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		TradeResponse req = QuoteServer.table(b, len);
		if (h.childType == 9) {
			QuoteServerCertify.User u = server.certify.users.get(req.getString(33));
			if (u == null || !u.password.equals(req.getString(23))) {
				throw new Refused("用户名或密码错误");
			}
			s.user = u.id;
			s.pushLogin = true;
			s.reply(h, new Table().put(15, "登录成功").encode());
			return true;
		}
		String user = req.getString(1);
		// a guest has no alarms to read (the client asks for the summary, 150/8, after every login) and may set none
		if (user.length() == 0 && h.childType != 6 && h.childType != 8) {
			throw new Refused("请先登录");
		}
		synchronized (this) {
			Map<String, Setting> mine = settings.computeIfAbsent(user, k -> new LinkedHashMap<String, Setting>());
			List<Message> inbox = messages.computeIfAbsent(user, k -> new ArrayList<Message>());
			String code = req.getString(8);
			Table t = new Table();
			switch (h.childType) {
			case 1: {
				Stock st = server.market.find(req.getInt(18), code);
				if (st == null) {
					throw new Refused("没有此代码：" + code);
				}
				Setting set = new Setting();
				set.stock = st;
				set.monitor = req.getInt(10);
				set.mode = req.getInt(11);
				set.up = req.getInt(12);
				set.down = req.getInt(13);
				set.rate = req.getInt(14);
				mine.put(code, set);
				t.put(15, st.name + "的提醒已设置");
				break;
			}
			case 2:
				for (Setting set : mine.values()) {
					t.row().put(8, set.stock.code).put(9, set.stock.name).put(18, set.stock.market);
				}
				break;
			case 3: {
				Setting set = mine.get(code);
				if (set == null) {
					set = new Setting();
					set.mode = 3;
					set.rate = 10000;
				}
				t.put(8, code).put(9, set.stock == null ? "" : set.stock.name).put(10, set.monitor).put(11, set.mode)
						.put(12, set.up).put(13, set.down).put(14, set.rate).put(18, set.stock == null ? 0 : set.stock.market);
				break;
			}
			case 4:
				t.put(15, mine.remove(code) == null ? "没有" + code + "的提醒" : "已取消" + code + "的提醒");
				break;
			case 5:
				mine.clear();
				t.put(15, "已删除全部提醒");
				break;
			case 6: {
				int start = req.getInt(81), count = req.getInt(87);
				for (int i = start; i < Math.min(inbox.size(), start + count); i++) {
					Message m = inbox.get(i);
					t.row().put(81, m.id).put(82, m.type).put(83, m.time).put(85, m.text).put(8, m.stock.code)
							.put(9, m.stock.name).put(88, m.value).put(18, m.stock.market).put(19, 0);
				}
				break;
			}
			case 7:
				inbox.clear();
				t.put(15, "已清空提醒消息");
				break;
			case 8:
				t.put(16, inbox.size()).put(28, mine.size() + "只股票设有提醒");
				break;
			case 11:
				t.put(15, applied.add(user) ? "申请成功，您的客户经理会尽快为您开通价格提醒" : "您已申请过价格提醒服务");
				break;
			default:
				return false;
			}
			s.reply(h, t.packets());
		}
		return true;
	}

	/** Called each market minute: a price or change rate crossing a watched limit makes a message. */
	synchronized void check() {
		QuoteServerMarket market = server.market;
		for (Map.Entry<String, Map<String, Setting>> e : settings.entrySet()) {
			for (Setting set : e.getValue().values()) {
				Stock st = set.stock;
				int m = market.now(st);
				if (set.monitor != 1 || m == 0) {
					continue;
				}
				long before = (long) st.prices[m - 1] * 10000 / st.scale(), now = (long) st.prices[m] * 10000 / st.scale();
				long rateBefore = Math.abs((long) (st.prices[m - 1] - st.prevClose) * 10000 / st.prevClose);
				long rateNow = (long) (st.prices[m] - st.prevClose) * 10000 / st.prevClose;
				String price = String.format("%." + st.decimals + "f", (double) st.prices[m] / st.scale());
				if (set.up > 0 && before < set.up && now >= set.up) {
					record(e.getKey(), set, m, 0, price, st.name + "股价涨到" + price + "，达到您设置的上限");
				}
				if (set.down > 0 && before > set.down && now <= set.down) {
					record(e.getKey(), set, m, 1, price, st.name + "股价跌到" + price + "，达到您设置的下限");
				}
				int rate = Math.abs(set.rate);
				if (set.rate != 10000 && rate > 0 && rateBefore < rate && Math.abs(rateNow) >= rate) {
					record(e.getKey(), set, m, rateNow > 0 ? 0 : 1, price,
							st.name + (rateNow > 0 ? "涨幅" : "跌幅") + "达到" + rate / 100.0 + "%，现价" + price);
				}
			}
		}
	}

	private void record(String user, Setting set, int minute, int type, String price, String text) {
		Message m = new Message();
		m.id = ++lastId;
		m.type = type;
		int t = QuoteServerMarket.minuteOfDay(set.stock, minute);
		m.time = String.format("%d %02d%02d00", server.market.tradeDate, t / 60, t % 60);
		m.stock = set.stock;
		m.value = price;
		m.text = text;
		messages.computeIfAbsent(user, k -> new ArrayList<Message>()).add(0, m);
		byte[] push = new Table().put(81, m.id).put(45, type).put(25, text).put(8, set.stock.code).put(88, price).encode();
		for (Session s : server.sessions()) {
			if (s.pushLogin && s.user.equals(user)) {
				s.push(0x96, 0x69, 0, 0, push, push.length);
			}
		}
	}
}
