package obnonia.qlmobile.tools;

import java.io.InputStream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;

/**
 * Text, colours and sizes of the quote screens. Prices, ratios and other values are fixed-point
 * with four implied decimals (10000 is 1.0), as MarketData holds them once scaled.
 */
public final class PriceFormatter {

	public static final int COLOR_UP = Color.RED;
	public static final int COLOR_DOWN = Color.GREEN;
	public static final int COLOR_EVEN = Color.WHITE;
	public static final int COLOR_AMOUNT = 0xFFEEEC81;

	/**
	 * 价格文字: value with the given decimals. "--" when the value and its reference are both 0, that
	 * is when the stock has no price at all.
	 */
	public static String formatPrice(long value, long ref, int decimals) {
		// A price of 0 with a nonzero reference is still formatted as a number.
		if( value == 0 && ref == 0 ) {
			return "--";
		}
		return ValueUtils.formatDecimal(value, decimals);
	}

	/**
	 * 成交量/金额文字: value is divided by unit, then shown whole when it has at most digits
	 * digits, else in 万 or 亿 with up to two decimals (none when whole is set). "--" for 0. The
	 * unit the caller passes already follows the market, so marketType changes nothing here.
	 */
	public static String formatVolume(long value, int marketType, int unit, int digits, boolean whole) {
		if( value == 0 ) {
			return "--";
		}
		// Integer division truncates; unit 0 or 1 leaves value unchanged.
		long v = unit > 1 ? value / unit : value;
		if( ValueUtils.digitCount(v) <= digits ) {
			return String.valueOf(v);
		}
		String suffix = "万";
		long scaled = v;			// 万: v itself is v/10000 with four decimals
		// From 1e8 on, scaled is v/1e8 with four decimals: v 123456789 gives 亿 and scaled 12345,
		// that is 1.2345.
		if( Math.abs(v) >= 100000000L ) {
			suffix = "亿";
			scaled = v / 10000L;
		}
		int intDigits = ValueUtils.digitCount(scaled / 10000L);
		// Decimals use what is left of digits after the integer part and one more, at most 2:
		// digits 6 with 3 integer digits gives 2, digits 4 gives 0.
		int decimals = whole ? 0 : Math.max(0, Math.min(2, digits - 1 - intDigits));
		return ValueUtils.formatDecimal(scaled, decimals) + suffix;
	}

	/**
	 * 比率文字: value / base as a percent with the given decimals and "%". "--" when base is 0. With
	 * sign set, positive values get a "+".
	 */
	public static String formatRatio(long value, int decimals, long base, boolean sign) {
		if( base == 0 ) {
			return "--";
		}
		// value * 1e6 / base is the percent with four implied decimals: 500 over 10000 gives
		// 50000, that is 5%. Doing it in double keeps value * 1e6 from overflowing a long.
		long percent = Math.round(value * 1000000.0 / base);
		String text = ValueUtils.formatDecimal(percent, decimals) + "%";
		// The sign test is on the rounded value, so a ratio that rounds to 0 gets no "+".
		return (sign && percent > 0) ? "+" + text : text;
	}

	/**
	 * yyyyMMdd -> yyyy-MM-dd. "--" for 0 or text that is not a date.
	 */
	public static String formatDate(String date) {
		// Any eight characters are split 4-2-2; other lengths, "0" among them, give "--".
		if( date == null || date.length() != 8 ) {
			return "--";
		}
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * HHmmss -> HH:mm:ss, or HHmm -> HH:mm when it has four digits or fewer. "--" for 0 or empty.
	 */
	public static String formatTime(String time) {
		if( time == null || time.length() == 0 || time.equals("0") || time.length() > 6 ) {
			return "--";
		}
		StringBuffer sb = new StringBuffer(time);
		// Short times are padded with leading zeros: "930" becomes "09:30" and "93000" becomes
		// "09:30:00".
		int len = time.length() <= 4 ? 4 : 6;
		while( sb.length() < len ) {
			sb.insert(0, '0');
		}
		sb.insert(2, ':');
		if( len == 6 ) {
			sb.insert(5, ':');
		}
		return sb.toString();
	}

	/**
	 * 涨跌颜色: red above base, green below, white when equal or when there is no value.
	 */
	public static int getPriceColor(long value, long base) {
		// 0 counts as no value, so it stays white whatever base is.
		if( value == 0 || value == base ) {
			return COLOR_EVEN;
		}
		return value > base ? COLOR_UP : COLOR_DOWN;
	}

	/**
	 * The same colour for prices given as text, such as "12.34" against the close "12.30".
	 */
	public static int getPriceColor(String value, String base) {
		// Text goes into the same fixed point; Math.round absorbs the float's representation
		// error, so "12.34" gives exactly 123400.
		return getPriceColor(Math.round(ValueUtils.parseFloatOrZero(value == null ? "" : value.trim()) * 10000.0),
				Math.round(ValueUtils.parseFloatOrZero(base == null ? "" : base.trim()) * 10000.0));
	}

	/**
	 * 金额颜色: white for 0, the highlight colour otherwise.
	 */
	public static int getAmountColor(long value) {
		return value == 0 ? COLOR_EVEN : COLOR_AMOUNT;
	}

	/** 港股价位表: upper bound of each band and its step, fixed-point. */
	private static final int[][] HK_SPREADS = {
		{ 2500, 10 },
		{ 5000, 50 },
		{ 100000, 100 },
		{ 200000, 200 },
		{ 1000000, 500 },
		{ 2000000, 1000 },
		{ 5000000, 2000 },
		{ 10000000, 5000 },
		{ 20000000, 10000 },
		{ 50000000, 20000 },
		{ Integer.MAX_VALUE, 50000 },
	};

	/**
	 * The next price up or down on the Hong Kong spread table. Going down from a band's lower
	 * bound uses the step of the band below it.
	 */
	public static int stepPrice(int price, boolean up) {
		int i = 0;
		// Going up, the first band whose bound is above price is used; going down, the first whose
		// bound is at or above it. So 2500 steps up to 2550 but down to 2490. The last band is
		// used when no bound matches.
		while( i < HK_SPREADS.length - 1 && (up ? price >= HK_SPREADS[i][0] : price > HK_SPREADS[i][0]) ) {
			++i;
		}
		int step = HK_SPREADS[i][1];
		int next = up ? price + step : price - step;
		// Never below 0: stepping down from 5 gives 0.
		return next < 0 ? 0 : next;
	}

	/**
	 * Draws text between left and right as paint's alignment says (left edge, centre or right edge).
	 * When bottom is below top the text is centred between them; otherwise top is the baseline.
	 */
	public static void drawText(Canvas canvas, String text, float left, float right, float top, float bottom, Paint paint) {
		float x = left;
		if( paint.getTextAlign() == Align.RIGHT ) {
			x = right;
		} else if( paint.getTextAlign() == Align.CENTER ) {
			x = (left + right) / 2;
		}
		float y = top;
		if( bottom > top ) {
			FontMetrics fm = paint.getFontMetrics();
			// ascent is negative, so this puts the middle of the text box at the middle of
			// top..bottom: top 0, bottom 40, ascent -30, descent 10 give baseline 30.
			y = (top + bottom - fm.ascent - fm.descent) / 2;
		}
		canvas.drawText(text, x, y, paint);
	}

	/** align: 0 left, 1 right, 2 centre, at x; y is the baseline. */
	private static void drawAt(Canvas canvas, String text, float x, float y, int align, Paint paint) {
		// The alignment stays set on paint for later uses of the same Paint.
		paint.setTextAlign(align == 1 ? Align.RIGHT : (align == 2 ? Align.CENTER : Align.LEFT));
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 价格标签: a price drawn at x (align 0 left, 1 right, 2 centre) on baseline y, coloured
	 * against ref unless plain.
	 */
	public static void drawPrice(Canvas canvas, float x, float y, long value, int align, long ref, int decimals, Paint paint, boolean plain) {
		if( !plain ) {
			paint.setColor(getPriceColor(value, ref));
		}
		drawAt(canvas, formatPrice(value, ref, decimals), x, y, align, paint);
	}

	/**
	 * 百分比标签: value / base as a percent, "+" on positives with sign, without "%" unless
	 * withPercent; coloured by the sign of value unless plain.
	 */
	public static void drawPercent(Canvas canvas, float x, float y, long value, int align, long base, boolean sign, boolean withPercent, Paint paint, boolean plain) {
		String text = formatRatio(value, 2, base, sign);
		// Only a trailing "%" is cut; "--" for base 0 stays as it is.
		if( !withPercent && text.endsWith("%") ) {
			text = text.substring(0, text.length() - 1);
		}
		if( !plain ) {
			// Coloured against 0, so the sign of value alone decides; 0 stays white.
			paint.setColor(getPriceColor(value, 0));
		}
		drawAt(canvas, text, x, y, align, paint);
	}

	/**
	 * 成交量标签: a volume right-aligned at x on baseline y, in paint's colour.
	 */
	public static void drawVolume(Canvas canvas, float x, float y, long value, int marketType, int unit, Paint paint) {
		// Up to six digits show whole, larger values in 万 or 亿 without decimals.
		drawAt(canvas, formatVolume(value, marketType, unit, 6, true), x, y, 1, paint);
	}

	/**
	 * dp to pixels on this screen.
	 */
	public static int dpToPx(float dp) {
		// + 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A bitmap from the assets (the menu and choice icons named in the config files), or null when
	 * it is missing.
	 */
	public static Bitmap getBitmap(Context ctx, String name) {
		if( name == null || name.length() == 0 ) {
			return null;
		}
		try {
			InputStream in = ctx.getAssets().open(name);
			try {
				// decodeStream returns null for data it can't decode, so a broken image also gives
				// null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.warnWithTag("PriceFormatter", "getBitmap--->" + name + " : " + e.getMessage());
			return null;
		}
	}
}
