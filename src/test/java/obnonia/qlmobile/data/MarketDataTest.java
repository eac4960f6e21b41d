package obnonia.qlmobile.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketDataTest {
	/**
	 * These are fully opaque ARGB colours. WHITE equals -1 as an int.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;
	private static final int WHITE = 0xFFFFFFFF;

	/** A quote as applyBytes leaves it: prices fixed-point, 10000 = 1.0, two decimals. */
	private static MarketData quote() {
		MarketData q = new MarketData();
		q.marketType = 1;
		q.timeScale = 2;
		q.precision = 100;
		q.openPrice = 100000;	// previous close 10.00
		q.closePrice = 110000;	// latest 11.00
		q.lastPrice = 95000;
		return q;
	}

	@Test
	public void pricesShowWithTheirDecimalsAndAreColouredAgainstThePreviousClose() {
		MarketData q = quote();
		// Field 5 shows closePrice: 110000 / 10000 = 11.00, which is above openPrice, so it is
		// red.
		MarketData.FieldValue latest = q.getDisplayValue(5);
		assertEquals("11.00", latest.text);
		assertEquals(RED, latest.color);
		MarketData.FieldValue lower = q.getDisplayValue(4);
		// Field 4 shows lastPrice: 95000 gives 9.50, which is below openPrice, so it is green.
		assertEquals("9.50", lower.text);
		assertEquals(GREEN, lower.color);

		q.changeRatio = -250;	// -2.5 %, held at 10000 times
		MarketData.FieldValue ratio = q.getDisplayValue(101);
		assertEquals("-2.50%", ratio.text);
		assertEquals(GREEN, ratio.color);

		MarketData none = new MarketData();
		none.timeScale = 2;
		// A quote with no prices shows "--" in white.
		MarketData.FieldValue noPrice = none.getDisplayValue(3);
		assertEquals("--", noPrice.text);
		assertEquals(WHITE, noPrice.color);
	}

	@Test
	public void volumesShowInLotsAndTenThousandsWithTheVolumeColour() {
		MarketData q = quote();
		q.lastVolume = 123456700L;	// 1234567 lots of 100
		MarketData.FieldValue volume = q.getDisplayValue(7);
		// 123456700 / 100 = 1234567 lots, and 1234567 / 10000 = 123.4567, shown as 123.46万.
		assertEquals("123.46万", volume.text);
		assertEquals(0xFFEEEC81, volume.color);

		q.latestPrice = 98700L;		// 987 lots of precision 100
		// 98700 / 100 gives 987 with no fraction.
		assertEquals("987", q.getDisplayValue(6).text);

		q.marketType = 3;			// Hong Kong: divided by 100 before the lot
		q.lastVolume = 12345600L;
		// Hong Kong: 12345600 / 100 / 100 = 1234.56, shown as 1234.
		assertEquals("1234", q.getDisplayValue(7).text);

		q.lastVolume = 0;
		MarketData.FieldValue none = q.getDisplayValue(7);
		assertEquals("--", none.text);
		// A zero volume shows "--", and -1 is the same value as WHITE.
		assertEquals(-1, none.color);
	}

	@Test
	public void valuesThatRoundUpCarryIntoTheWholePart() {
		MarketData q = quote();
		q.closePrice = 109999;		// 10.9999
		// 10.9999 rounds up into the whole part, giving 11.00.
		assertEquals("11.00", q.getDisplayValue(5).text);
		q.lastVolume = 129999900L;	// 1299999 lots of 100
		// 1299999 lots is 129.9999万, which rounds to 130.00万.
		assertEquals("130.00万", q.getDisplayValue(7).text);
	}

	@Test
	public void aCopiedQuoteShowsTheBestBidAndAsk() {
		MarketData q = quote();
		q.bidLevels[0] = 109000;
		q.askLevels[0] = 110000;
		MarketData copy = new MarketData();
		// The bid and ask levels must be carried over by copyFrom: 109000 shows as 10.90.
		copy.copyFrom(q);
		assertEquals("10.90", copy.getDisplayValue(72).text);
		assertEquals("11.00", copy.getDisplayValue(73).text);
	}

	@Test
	public void theQuoteDateAndTimeShowAsText() {
		MarketData q = quote();
		q.seqHigh = 20240105;
		q.seqLow = 93005;
		// seqHigh holds the date as yyyymmdd and seqLow the time as hhmmss.
		assertEquals("2024-01-05", q.getDisplayValue(401).text);
		assertEquals("09:30:05", q.getDisplayValue(402).text);
	}

	@Test
	public void copyingTheFundQueueGrowsTheEmptyArrays() {
		MarketData source = new MarketData();
		source.fundSize = 3;
		source.fundItems = new short[] { 5, 6, 7 };
		source.fundTail = 2;
		source.fundTailItems = new short[] { 8, 9 };

		MarketData target = new MarketData();
		// Field 78 copies the fund queue. The target's arrays start empty and must grow to the
		// source's sizes.
		target.copyField(source, (byte) 78);
		assertEquals(3, target.fundSize);
		assertEquals(7, target.fundItems[2]);
		assertEquals(9, target.fundTailItems[1]);
	}
}
