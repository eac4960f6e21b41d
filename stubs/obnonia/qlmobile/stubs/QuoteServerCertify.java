package obnonia.qlmobile.stubs;

import static obnonia.qlmobile.stubs.QuoteServer.table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obnonia.qlmobile.data.BrokerList;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.stubs.QuoteServer.Refused;
import obnonia.qlmobile.stubs.QuoteServer.Session;
import obnonia.qlmobile.stubs.QuoteServer.Table;

/**
 * Stand-in for the broker's certify, mail and push server (main type 0x90) behind
 * {@link QuoteServer}. It loads stubs/data/users.txt and brokers.txt (their formats are at their
 * tops) and does: certify (144/5, 144/6) against the users file, handing out the token and the
 * address list; login with that token (144/7) or with the password (144/0), with the user's rights; logout (144/13);
 * registering and the password by SMS (144/1, 144/2) and the SMS check (144/21 sends a code,
 * 144/20 checks it), an SMS being a line on standard output since there is no SMS gateway; the
 * broker and branch lists (144/40-42); the push login (144/3); mail (144/100-121) kept per user in
 * memory, pushed (0x90/0x69) to a receiver logged in on a push socket; the mail settings
 * (144/28, 144/29) and feedback (145/94).
 */
class QuoteServerCertify {

	static class User {
		String id, password, name, group, rights = "";
		int type, qsdm, branch;
	}

	private static class Mail {
		long id;
		String from, to, title, content, time, typeId, sourceMail, goldCode, productType, ext1;
	}

	private final QuoteServer server;
	private final SecureRandom random = new SecureRandom();
	/** the users by id, in the file's order (iterate it under synchronized (users)) */
	final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
	/** brokers: code, name, pinyin; branches: broker, code, name, pinyin, phone, address */
	private final List<String[]> brokers = new ArrayList<String[]>();
	private final List<String[]> branches = new ArrayList<String[]>();
	/** certify token (key 71) -> its user ("" a guest) */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** SMS codes sent (144/21) by phone */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** the senders a user takes no mail from (144/28), ";"-separated */
	private final Map<String, String> unreceived = new HashMap<String, String>();
	private final List<Mail> mails = new ArrayList<Mail>();
	private final List<String> feedback = new ArrayList<String>();
	private long lastMailId = 0;
	/** the rights a guest logs in with */
	private String guestRights = "";

	QuoteServerCertify(QuoteServer server, File dir) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(new File(dir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length >= 7 && !f[0].startsWith("#")) {
				User u = new User();
				u.id = f[0];
				u.password = f[1];
				u.type = Integer.parseInt(f[2]);
				u.name = f[3];
				u.qsdm = Integer.parseInt(f[4]);
				u.branch = Integer.parseInt(f[5]);
				u.group = f[6];
				u.rights = f.length > 7 ? f[7] : "";
				users.put(u.id, u);
			} else if (f[0].equals("guest")) {
				guestRights = f[1];
			}
		}
		for (String line : Files.readAllLines(new File(dir, "brokers.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("broker")) {
				brokers.add(f);
			} else if (f[0].equals("branch")) {
				branches.add(f);
			}
		}
	}

	boolean handle(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		if (h.mainType == 0x91) {
			if (h.childType != 94) {
				return false;
			}
			feedback(s, h, table(b, len));
			return true;
		}
		switch (h.childType) {
		case 0:
		case 5:
		case 6:
		case 7:
			certify(s, h, table(b, len));
			return true;
		case 1:
		case 2:
		case 20:
		case 21:
			sms(s, h, table(b, len));
			return true;
		case 3: {
			User u = check(table(b, len));
			s.user = u.id;
			s.pushLogin = true;
			s.reply(h, new Table().put(20, u.id).encode());
			return true;
		}
		case 13: {
			String user = table(b, len).getString(33);
			synchronized (tokens) {
				tokens.values().removeIf(user::equals);
			}
			s.reply(h, new Table().put(38, "已退出登录").encode());
			return true;
		}
		case 28:
		case 29:
			settings(s, h, b, len);
			return true;
		case 40:
		case 41:
		case 42:
			brokers(s, h, table(b, len));
			return true;
		case 100:
		case 101:
		case 102:
		case 104:
		case 106:
		case 107:
		case 108:
		case 109:
		case 120:
		case 121:
			mail(s, h, b, len);
			return true;
		default:
			return false;
		}
	}

	/** The user and password (keys 33, 23) of a request, checked against the users file. */
	private User check(TradeResponse req) throws Refused {
		User u = users.get(req.getString(33));
		if (u == null) {
			throw new Refused("用户不存在：" + req.getString(33));
		}
		if (!u.password.equals(req.getString(23))) {
			throw new Refused("密码错误");
		}
		return u;
	}

	private static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	/**
	 * 144/5, 144/6 certify (an empty user is a guest) and hand out a token with the address list;
	 * 144/7 logs in with that token, 144/0 with the password.
	 */
	private void certify(Session s, FrameHeader h, TradeResponse req) throws Refused {
		String id = req.getString(33);
		// 144/7 needs no password: the token stands for it
		User u = id.length() == 0 ? null : h.childType == 7 ? users.get(id) : check(req);
		Table t = new Table();
		t.put(20, id).put(28, u == null ? 0 : u.branch);
		if (h.childType == 5 || h.childType == 6) {
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			synchronized (tokens) {
				tokens.put(token, id);
			}
			s.reply(h, t.put(36, server.addressList()).put(71, token).encode());
			return;
		}
		if (h.childType == 7) {
			String owner;
			synchronized (tokens) {
				owner = tokens.get(req.getString(71));
			}
			if (!id.equals(owner)) {
				throw new Refused("认证已失效，请重新登录");
			}
		} else {
			t.put(36, server.addressList()).put(40, 0);
		}
		s.user = id;
		String deviceToken = req.getString(67);
		if (deviceToken.length() < 16) {
			deviceToken = Long.toHexString(random.nextLong() | 1L << 63);
		}
		long time = Long.parseLong(now("yyyyMMdd")) << 32 | Long.parseLong(now("HHmmss"));
		t.put(35, id).put(37, 0L).put(39, u == null ? guestRights : u.rights).put(58, u == null ? 0 : u.qsdm).put(70, u == null ? 0 : u.type)
				.put(38, "").put(67, deviceToken).put(52, time);
		s.reply(h, t.encode());
	}

	/** The stand-in's SMS: there is no gateway, so the text goes to standard output. */
	private static void sendSms(String phone, String text) {
		System.out.println("[QuoteServer] SMS to " + phone + ": " + text);
	}

	private String digits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** 144/1 registers a phone, 144/2 sends its password, 144/21 an SMS code that 144/20 checks. */
	private void sms(Session s, FrameHeader h, TradeResponse req) throws Refused {
		String phone = req.getString(33);
		if (!phone.matches("\\d{11}")) {
			throw new Refused("手机号错误");
		}
		String notice;
		synchronized (users) {
			User u = users.get(phone);
			switch (h.childType) {
			case 1:
				if (u != null) {
					throw new Refused("该手机号已注册");
				}
				u = new User();
				u.id = u.name = phone;
				u.password = digits();
				u.group = "-";
				u.qsdm = brokers.isEmpty() ? 0 : Integer.parseInt(brokers.get(0)[1]);
				users.put(phone, u);
				sendSms(phone, "您的登录密码是" + u.password);
				notice = "注册成功，密码已通过短信发送到" + phone;
				break;
			case 2:
				if (u == null) {
					throw new Refused("该手机号尚未注册");
				}
				sendSms(phone, "您的登录密码是" + u.password);
				notice = "密码已通过短信发送到" + phone;
				break;
			case 21:
				String code = digits();
				smsCodes.put(phone, code);
				sendSms(phone, "您的验证码是" + code);
				notice = "验证码已发送到" + phone;
				break;
			default:
				if (!req.getString(23).equals(smsCodes.get(phone))) {
					throw new Refused("验证码错误");
				}
				smsCodes.remove(phone);
				notice = "验证成功";
			}
		}
		s.reply(h, new Table().put(38, notice).encode());
	}

	/** 144/28 saves the senders the user takes no mail from (key 21), 144/29 reads them back. */
	private void settings(Session s, FrameHeader h, byte[] b, int len) {
		BrokerList req = new BrokerList();
		req.parse(b, len);
		String user = req.readString(1);
		BrokerList rep = new BrokerList();
		synchronized (unreceived) {
			if (h.childType == 28) {
				unreceived.put(user, req.readString(21));
			}
			rep.put(21, unreceived.containsKey(user) ? unreceived.get(user) : "");
		}
		byte[] body = new byte[QuoteServer.MAX_BODY];
		s.reply(h, body, rep.encode(body, 0, body.length));
	}

	/** 144/40 the brokers, 144/41 a broker's (key 22) branches, 144/42 a branch's (keys 22, 25) account-opening page. */
	private void brokers(Session s, FrameHeader h, TradeResponse req) {
		String broker = req.getString(22), branch = req.getString(25);
		Table t = new Table();
		if (h.childType == 40) {
			for (String[] f : brokers) {
				t.row().put(20, f[2]).put(21, f[3]).put(22, Integer.parseInt(f[1]));
			}
		} else {
			for (String[] f : branches) {
				if (!f[1].equals(broker)) {
					continue;
				}
				if (h.childType == 41) {
					t.row().put(23, f[3]).put(24, f[4]).put(25, Integer.parseInt(f[2]));
				} else if (f[2].equals(branch)) {
					t.row().put(26, f[3]).put(27, "<p>" + f[3] + "</p><p>地址：" + f[6] + "</p><p>电话：" + f[5] + "</p>")
							.put(28, 0).put(29, f[5]).put(30, "请携带身份证到" + f[3] + "办理开户");
				}
			}
		}
		s.reply(h, t.packets());
	}

	/** 145/94: the feedback is kept (and printed); the reply thanks for it (key 27). */
	private void feedback(Session s, FrameHeader h, TradeResponse req) {
		String text = req.getString(24) + " [" + req.getString(25) + "] " + req.getString(26);
		int n;
		synchronized (feedback) {
			feedback.add(text);
			n = feedback.size();
		}
		System.out.println("[QuoteServer] feedback " + n + ": " + text);
		s.reply(h, new Table().put(27, "感谢您的反馈（第" + n + "条），我们会尽快处理。").encode());
	}

	// ---------------------------------------------------------------- mail

	private void mail(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		if (h.childType == 106) {
			// the XML comes in blocks (packet count and index in the header)
			ByteArrayOutputStream xml = (ByteArrayOutputStream) s.parts.get(0x906A);
			if (h.packetIndex == 0 || xml == null) {
				xml = new ByteArrayOutputStream();
				s.parts.put(0x906A, xml);
			}
			int n = 0;
			while (n < len && b[n] != 0) {
				n++;
			}
			xml.write(b, 0, n);
			if (h.packetIndex + 1 < h.packetCount) {
				return;
			}
			s.parts.remove(0x906A);
			Mail m = fromXml(xml.toByteArray());
			s.reply(h, new Table().put(20, deliver(m)).encode());
			return;
		}
		TradeResponse req = table(b, len);
		// the user: key 24 of a reply, 31 of the contact lists, else 23
		int userKey = h.childType >= 120 ? 24 : h.childType >= 104 ? 31 : 23;
		String user = req.getString(userKey);
		if (user.length() == 0) {
			throw new Refused("请先登录");
		}
		switch (h.childType) {
		case 100: {
			long after = req.getLong(20);
			Table t = new Table();
			for (Mail m : mails(user)) {
				if (m.id > after) {
					t.row().put(20, m.id).put(21, (long) number(m.sourceMail)).put(43, number(m.typeId)).put(24, m.title);
				}
			}
			s.reply(h, t.packets());
			break;
		}
		case 101: {
			long id = req.getLong(20);
			for (Mail m : mails(user)) {
				if (m.id == id) {
					s.reply(h, toXml(m));
					return;
				}
			}
			throw new Refused("邮件不存在");
		}
		case 102: {
			List<String> ids = new ArrayList<String>(List.of(req.getString(20).split(",")));
			int n;
			synchronized (mails) {
				int before = mails.size();
				mails.removeIf(m -> m.to.equals(user) && ids.contains(String.valueOf(m.id)));
				n = before - mails.size();
			}
			s.reply(h, new Table().put(20, n).encode());
			break;
		}
		case 120:
		case 121: {
			Mail m = new Mail();
			m.from = user;
			m.to = req.getString(23);
			m.title = req.getString(25);
			m.content = req.getString(26);
			m.sourceMail = req.getString(51);
			m.goldCode = req.getString(54);
			m.productType = req.getString(55);
			m.ext1 = req.getString(56);
			m.typeId = "0";
			s.reply(h, new Table().put(20, deliver(m)).encode());
			break;
		}
		default:
			contacts(s, h, users.get(user), req.getInt(44));
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private List<Mail> mails(String user) {
		List<Mail> list = new ArrayList<Mail>();
		synchronized (mails) {
			for (Mail m : mails) {
				if (m.to.equals(user)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/**
	 * 144/104 an investor's advisers, 144/107 an adviser's fellow advisers, 144/108 the investors,
	 * 144/109 the groups: of the user's broker (key 44).
	 */
	private void contacts(Session s, FrameHeader h, User me, int qsdm) {
		Table t = new Table();
		List<String> groups = new ArrayList<String>();
		synchronized (users) {
			for (User u : users.values()) {
				if (u.qsdm != qsdm || u == me) {
					continue;
				}
				if (h.childType == 109) {
					if (!u.group.equals("-") && !groups.contains(u.group)) {
						groups.add(u.group);
						t.row().put(32, u.group).put(33, u.group).put(34, String.valueOf(u.qsdm)).put(49, 0);
					}
				} else if (u.type == (h.childType == 108 ? 0 : 1)) {
					t.row().put(32, u.id).put(33, u.name).put(34, String.valueOf(u.qsdm)).put(36, u.id)
							.put(41, u.type == 1 ? "投资顾问" : "客户").put(48, 0).put(49, 0).put(52, 0)
							.put(53, u.group.equals("-") ? "" : u.group);
				}
			}
		}
		s.reply(h, t.packets());
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	private static Mail fromXml(byte[] xml) throws Refused {
		Element e;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			e = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (Exception ex) {
			throw new Refused("邮件格式有误");
		}
		Mail m = new Mail();
		m.from = text(e, "from");
		m.to = text(e, "to");
		m.title = text(e, "title");
		m.content = text(e, "content");
		m.typeId = text(e, "typeid");
		m.sourceMail = text(e, "sourcemail");
		m.goldCode = text(e, "goldcode");
		m.productType = text(e, "producttype");
		m.ext1 = text(e, "ext1");
		return m;
	}

	private static String escape(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** An element; the optional ones (which parseMailXml reads only when present) are left out when empty. */
	private static String element(String tag, String value, boolean optional) {
		return optional && (value == null || value.length() == 0) ? "" : "<" + tag + ">" + escape(value) + "</" + tag + ">";
	}

	/** 144/101's body: the mail as the &lt;data&gt; XML that ProtocolCodec.parseMailXml reads, cut to a frame. */
	private static byte[] toXml(Mail m) {
		String content = m.content;
		byte[] xml;
		do {
			xml = ("<data>" + element("id", String.valueOf(m.id), false)
					+ element("sourceid", String.valueOf(number(m.sourceMail)), false) + element("title", m.title, false)
					+ element("from", m.from, false) + element("to", m.to, false) + element("msgtime", m.time, false)
					+ element("content", content, false) + element("taskstatus", "0", false)
					+ element("typeid", m.typeId, false) + element("goldcode", m.goldCode, true)
					+ element("producttype", m.productType, true) + element("ext1", m.ext1, true) + "</data>")
					.getBytes(StandardCharsets.UTF_8);
			content = content.substring(0, content.length() * 3 / 4);
		} while (xml.length > QuoteServer.MAX_BODY);
		return xml;
	}

	/**
	 * Gives each receiver (users or groups, separated by "," or ";") a copy with its own id and
	 * pushes a note to those logged in for pushes; returns the first id.
	 */
	private long deliver(Mail sent) throws Refused {
		List<String> to = new ArrayList<String>();
		synchronized (users) {
			if (!users.containsKey(sent.from)) {
				throw new Refused("发件人不存在：" + sent.from);
			}
			for (String r : sent.to.split("[,;]")) {
				r = r.trim();
				boolean found = users.containsKey(r);
				if (found && !to.contains(r)) {
					to.add(r);
				}
				for (User u : users.values()) {
					if (u.group.equals(r) && !to.contains(u.id)) {
						to.add(u.id);
						found = true;
					}
				}
				if (!found && r.length() > 0) {
					throw new Refused("收件人不存在：" + r);
				}
			}
		}
		if (to.isEmpty()) {
			throw new Refused("请输入收件人");
		}
		long first = 0;
		for (String r : to) {
			String blocked;
			synchronized (unreceived) {
				blocked = unreceived.containsKey(r) ? ";" + unreceived.get(r) + ";" : "";
			}
			if (blocked.contains(";" + sent.from + ";")) {
				continue;
			}
			Mail m = new Mail();
			synchronized (mails) {
				m.id = ++lastMailId;
				m.from = sent.from;
				m.to = r;
				m.title = sent.title;
				m.content = sent.content;
				m.time = now("yyyy-MM-dd HH:mm:ss");
				m.typeId = sent.typeId;
				m.sourceMail = sent.sourceMail;
				m.goldCode = sent.goldCode;
				m.productType = sent.productType;
				m.ext1 = sent.ext1;
				mails.add(m);
			}
			first = first == 0 ? m.id : first;
			byte[] note = new Table().put(43, 0).put(25, users.get(sent.from).name + "：" + m.title).encode();
			for (Session p : server.sessions()) {
				if (p.pushLogin && p.user.equals(r)) {
					p.push(0x90, 0x69, 0, 0, note, note.length);
				}
			}
		}
		return first;
	}
}
