/*
 * Collects Quote values as QuoteRecord copies in records, keeps count equal to the records added
 * since the last clear, and raises dirty on each add. The quotes and extras lists are created
 * here, but neither addQuote nor clear touches them.
 */
package obnonia.qlmobile.trade.connection;

import java.util.ArrayList;

public class QuoteList {

	public ArrayList<Quote> quotes;
	public ArrayList<Object> extras;
	public ArrayList<QuoteRecord> records;
	int count;
	boolean dirty;

	public QuoteList() {
		quotes = new ArrayList<Quote>();
		extras = new ArrayList<Object>();
		records = new ArrayList<QuoteRecord>();
		count = 0;
		dirty = false;
	}

	/**
	 * Returns the new count, so the first call after construction or after clear returns 1.
	 */
	public long addQuote(Quote q) {
		QuoteRecord qr = new QuoteRecord();
		qr.id = q.id;
		qr.timestamp = q.timestamp;
		qr.volume = q.volume;
		qr.open = q.open;
		qr.high = q.high;
		qr.low = q.low;
		qr.label = q.label;

		records.add(qr);
		count++;
		dirty = true;

		return count;
	}

	public void clear() {
		records.clear();
		count = 0;
		dirty = false;
	}

	/**
	 * Inner class, so each record instance belongs to an enclosing QuoteList.
	 */
	public class QuoteRecord {
		public long id;
		public long timestamp;
		public long volume;
		public double open;
		public double high;
		public double low;
		public String label;
	}

	public static class Quote {
		public long id;
		public long timestamp;
		public long volume;
		public double open;
		public double high;
		public double low;
		public String label;

		public Quote() {
		}

		public Quote(long id, long timestamp, long volume, double open,
				double high, double low, String label) {
			this.id = id;
			this.timestamp = timestamp;
			this.volume = volume;
			this.open = open;
			this.high = high;
			this.low = low;
			this.label = label;
		}

	}
}
