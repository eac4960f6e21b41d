/*
 * Fixes the clock at a known instant and checks that the key from currentDateTimeKey unpacks to
 * the date as yyyyMMdd, with a one-based month, and to the time as HHmmss.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueUtilsTest {

	@Test
	public void theDateTimeKeyHoldsTheDateWithOneBasedMonths() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// clear zeroes every field, milliseconds included, so the instant is exactly the time set
		// next.
		c.clear();
		c.set(2024, Calendar.JANUARY, 15, 10, 20, 30);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());

		long key = ValueUtils.currentDateTimeKey();
		assertEquals(20240115, ValueUtils.unpackDate(key));
		assertEquals(102030, ValueUtils.unpackTime(key));
	}
}
