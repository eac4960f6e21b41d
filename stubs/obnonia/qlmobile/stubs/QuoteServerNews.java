package obnonia.qlmobile.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.stubs.QuoteServer.Refused;
import obnonia.qlmobile.stubs.QuoteServer.Session;
import obnonia.qlmobile.stubs.QuoteServer.Table;

/**
 * Stand-in for the broker's information service behind {@link QuoteServerMarket} (main type 0x91):
 * the channels of a channel group (0x55), a channel's headlines page by page (0x56), an article
 * (0x57), and the radar of stocks, the articles naming any of them (0x60), with an article's text
 * (0x52). The channels and articles are read from stubs/data/news.txt (its format is at its top);
 * an article's id is its place in the file.
 */
class QuoteServerNews {

	private static class Article {
		int id, channel, date, time;
		List<String> codes;
		String title, summary, text;
	}

	/** group, id, name of each channel */
	private final List<String[]> channels = new ArrayList<String[]>();
	private final List<Article> articles = new ArrayList<Article>();

	QuoteServerNews(File dir) throws IOException {
		for (String line : Files.readAllLines(new File(dir, "news.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("channel")) {
				channels.add(new String[] { f[1], f[2], f[3] });
				continue;
			}
			String[] texts = f[4].split("\\|", 3);
			Article a = new Article();
			a.id = articles.size() + 1;
			a.channel = Integer.parseInt(f[0]);
			a.date = Integer.parseInt(f[1]);
			a.time = Integer.parseInt(f[2]);
			a.codes = Arrays.asList(f[3].split(","));
			a.title = texts[0].trim();
			a.summary = texts[1].trim();
			a.text = texts[2].trim();
			articles.add(a);
		}
	}

	private Article article(String key) throws Refused {
		for (Article a : articles) {
			if (String.valueOf(a.id).equals(key)) {
				return a;
			}
		}
		throw new Refused("没有此资讯");
	}

	boolean handle(Session s, FrameHeader h, byte[] b, int len) throws Refused {
		TradeResponse req = QuoteServer.table(b, len);
		Table t = new Table();
		switch (h.childType) {
		case 0x55: // key 31 the group: code, name, kind, value
			for (String[] c : channels) {
				if (Integer.parseInt(c[0]) == req.getInt(31)) {
					t.row().put(32, Integer.parseInt(c[1])).put(33, c[2]).put(34, 0).put(36, c[2]);
				}
			}
			s.reply(h, t.encode());
			return true;
		case 0x56: { // key 32 the channel, 28 the first row, 29 how many: date, time, title, key, summary
			int total = 0;
			for (Article a : articles) {
				if (a.channel == req.getInt(32)) {
					t.row().put(20, a.date).put(21, a.time).put(36, a.title).put(23, String.valueOf(a.id)).put(37, a.summary);
					total++;
				}
			}
			int first = Math.min(Math.max(0, req.getInt(28)), total);
			s.reply(h, t.encode(first, Math.min(req.getInt(29), total - first)));
			return true;
		}
		case 0x57: { // key 36 the article's key: date, time, title, text
			Article a = article(req.getString(36));
			s.reply(h, t.put(20, a.date).put(21, a.time).put(23, a.title).put(24, a.text).encode());
			return true;
		}
		case 0x60: { // key 71 the stocks ("MMcode,..."), 29 how many (0 all): date, time, id, title, kind; newest first
			List<String> asked = Arrays.asList(req.getString(71).split(","));
			int n = 0;
			for (int i = articles.size() - 1; i >= 0 && (req.getInt(29) == 0 || n < req.getInt(29)); i--) {
				Article a = articles.get(i);
				if (!Collections.disjoint(a.codes, asked)) {
					t.row().put(20, a.date).put(21, a.time).put(22, (long) a.id).put(23, a.title).put(26, 1);
					n++;
				}
			}
			s.reply(h, t.packets());
			return true;
		}
		case 0x52: { // key 22 an article's id: its title and text
			Article a = article(String.valueOf(req.getLong(22)));
			s.reply(h, t.put(20, a.id).put(21, 1).put(24, a.title + "\n" + a.text).encode());
			return true;
		}
		default:
			return false;
		}
	}
}
