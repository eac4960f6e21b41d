/*
 * Static helpers: pulling values out of keyword-and-separator strings and delimited records,
 * handling zero-terminated byte and two-byte-char buffers, fixed-point formatting, and packing a
 * yyyyMMdd date and an HHmmss time into one long. The decimal formatters take values scaled by
 * 10000 or 1000 and round half up using POWERS_OF_TEN. The int parsers turn parse failures into 0
 * or a caller default.
 */
package obnonia.qlmobile.tools;

import android.text.format.Time;
import obnonia.qlmobile.net.ByteUtils;

public final class ValueUtils {
	/**
	 * Entry i holds 10 to the power i+1, so getPowerOfTen reads index decimals-1.
	 */
	public static final long[] POWERS_OF_TEN = {
		10L,
		100L,
		1000L,
		10000L,
		100000L,
		1000000L,
		10000000L,
		100000000L,
		1000000000L,
		10000000000L,
		100000000000L,
		1000000000000L,
		10000000000000L,
		100000000000000L,
		1000000000000000L,
		10000000000000000L,
		100000000000000000L,
		1000000000000000000L
	};
	
	/**
	 * 
	 * @param source
	 * @param keyword
	 * @param sparator1 character following the keyword
	 * @param sparator2 character separating the items
	 * @return
	 */
	public static final String substringBetween(String source, String keyword, char sparator1, char sparator2) {
		String rt = "";
		if( source == null ) {
			return rt;
		}
		int keylen = keyword.length();
		int itemstart = source.indexOf(keyword);
		// Skips hits that neither start source nor follow sparator2. For "ab=1;b=2" and keyword
		// "b", the hit at index 1 follows 'a', so the hit at index 5, after ';', is used and "2"
		// results.
		while( itemstart > 0 && source.charAt(itemstart-1) != sparator2 ) {
			itemstart = source.indexOf(keyword, itemstart+1);
		}
		if( itemstart >= 0 ) {
			if( itemstart > 0 ) {
				// A match counts only at the start of source or right after an item separator.
				// Mid-item occurrences are skipped and later occurrences are tried.
				if( source.charAt(itemstart-1) != sparator2 ) {
					return rt;
				}
			}
			int curpos = itemstart + keylen;
			// The keyword must be followed by sparator1.
			if( curpos < source.length() && source.charAt(curpos) == sparator1 ) {
				++curpos;
			} else {
				return rt;
			}
			int sourcelen = source.length();
			int nowpos = curpos;
			// The value runs to the next sparator2 or to the end of source; an empty value gives
			// "".
			while( nowpos < sourcelen && source.charAt(nowpos) != sparator2 ) {
				++nowpos;
			}
			if( nowpos > curpos ) {
				rt = source.substring(curpos, nowpos);
			}
		}
		return rt;
	}
	
	/**
	 * A missing, empty or non-numeric value gives 0, which cannot be told apart from a real 0.
	 */
	public static final int parseIntBetween(String source, String keyword, char sparator1, char sparator2) {
		int rt = 0;
		String temp = substringBetween(source, keyword, sparator1, sparator2);
		try {
			rt = Integer.parseInt(temp);
		} catch (NumberFormatException e) {
		}
		return rt;
	}
	
	public static final String getField(String rec, int field, char delimiter) {
		return getField(rec, field, delimiter, '\000');
	}
	
	/**
	 * Fields are 1-based. A '\n' or anotherDelimiter ends the record, and a field past it, or past
	 * the last delimiter, is "". For getField("a, b ,c", 2, ','), the scan starts after the ',' at
	 * index 1, stops at the ',' at index 5, and spaces are trimmed to give "b".
	 */
	public static final String getField(String rec, int field, char delimiter, char anotherDelimiter) {
		int reclen = rec.length();
		int pos = 0;
		if( field > 1 ) {
			while( pos < reclen ) {
				char ch = rec.charAt(pos++);
				if( ch == '\n' || ch == anotherDelimiter ) {
					--pos;
					break;
				}
				if( ch == delimiter ) {
					--field;
					if( field == 1 ) {
						break;
					}
				}
			}
		}
		int posend = pos;
		while( posend < reclen ) {
			char ch = rec.charAt(posend);
			if( ch == '\n' || ch == anotherDelimiter || ch == delimiter ) {
				break;
			}
			++posend;
		}
		while( pos < posend ) {
			if( rec.charAt(pos) == ' ' ) {
				++pos;
			} else {
				break;
			}
		}
		// Backs posend over trailing spaces but not below pos. The ++posend in the return restores
		// an exclusive end, so an all-space field gives "".
		while( --posend > pos ) {
			if( rec.charAt(posend) == ' ' ) {
				continue;
			}
			break;
		}
		return pos < ++posend ? rec.substring(pos, posend) : "";
	}
	
	public static final int parseIntField(String source, int field, char delimiter) {
		String v = getField(source, field, delimiter, '\000');
		int rt = 0;
		try {
			rt = Integer.parseInt(v);
		} catch(NumberFormatException e) {}
		return rt;
	}
	
	public static final int parseIntField(String source, int field, char delimiter, char anotherDelimiter) {
		String v = getField(source, field, delimiter, anotherDelimiter);
		int rt = 0;
		try {
			rt = Integer.parseInt(v);
		} catch(NumberFormatException e) {}
		return rt;
	}
	
	public static final int getIntField(String source, int field, char delimiter, int defint) {
		return getIntField(source, field, delimiter, '\000', defint);
	}
	
	/**
	 * Works like parseIntField, but a field that does not parse yields defint instead of 0.
	 */
	public static final int getIntField(String source, int field, char delimiter, char anotherDelimiter, int defint) {
		int rt = defint;
		try {
			rt = Integer.parseInt(getField(source, field, delimiter, anotherDelimiter));
		} catch(NumberFormatException e) {}
		return rt;
	}
	
	/**
	 * dhm is minutes since midnight. Adding 100 and dropping the leading '1' pads each part to two
	 * digits. For 545, "09" plus "105" gives "09105", and setting index 2 to ':' gives "09:05".
	 */
	public static final String formatHourMinute(int dhm) {
		StringBuffer sb = new StringBuffer();
		sb.append(dhm/60+100); sb.deleteCharAt(0);
		sb.append(dhm%60+100);
		sb.setCharAt(2, ':');
		return sb.toString();
	}
	
	/**
	 * Reads two-byte chars through ByteUtils.readChar at srcIndex+2*i. It stops when dst is full,
	 * when length chars are read, or at a zero char, which is stored but not counted.
	 */
	public static int readChars(char[] dst, int dstIndex, byte[] src, int srcIndex, int length) {
		int offset = 0;
		int toOffset = Math.min(dst.length-dstIndex, length);
		while( offset < toOffset ) {
			char ch = ByteUtils.readChar(src, srcIndex+(offset<<1));
			dst[dstIndex+offset] = ch;
			if( ch == 0 ) {
				break;
			}
			++offset;
		}
		return offset;
	}
	
	public static String decodeString(byte[] rawchs, int offset, int maxlen) {
		char[] temp = new char[maxlen];
		int templen = readChars(temp, 0, rawchs, offset, maxlen);
		return new String(temp, 0, templen);
	}
	
	/**
	 * Copies up to and including the first zero byte, bounded by the room left in both arrays; the
	 * returned count excludes the zero.
	 */
	public static int copyString(byte[] dst, int dstIndex, byte[] src, int srcIndex, int length) {
		int offset = 0;
		int toOffset = Math.min(src.length-srcIndex, dst.length-dstIndex);
		while( offset < toOffset ) {
			dst[dstIndex+offset] = src[srcIndex+offset];
			if( src[srcIndex+offset] == 0 ) {
				break;
			}
			++offset;
		}
		return offset;
	}
	
	/**
	 * Bytes compare as signed values, so bytes 0x80 and above sort before ASCII. A zero byte
	 * shared by both arrays ends the comparison as equal.
	 */
	public static int compareBytes(byte[] b1, byte[] b2, int length) {
		int rc = 0;
		for( int i = 0; i < length; ++i ) {
			int diff = b1[i] - b2[i];
			if( diff < 0 ) {
				rc = -1;
				break;
			} else if( diff > 0 ) {
				rc = 1;
				break;
			} else if( b1[i] == 0 ) {
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Compares lhs with the len chars of rhs starting at offset. On an equal prefix the shorter
	 * side is smaller, so compareAt("AB", "xABC", 1, 3) gives -1 because 2 < 3.
	 */
	public static int compareAt(String lhs, String rhs, int offset, int len) {
		int rc = -1;
		int n = Math.min(lhs.length(), len);
		for( int i = 0; i < n; ++i ) {
			int diff = lhs.charAt(i) - rhs.charAt(offset+i);
			if( diff < 0 ) {
				return rc;
			} else if( diff > 0 ) {
				rc = 1;
				return rc;
			}
		}
		if( n < lhs.length() ) {
			rc = 1;
		} else {
			rc = n < len ? -1 : 0;
		}
		return rc;
	}
	
	public static int cstrLength(byte[] src) {
		return boundedStrLength(src, 0, src.length);
	}
	
	/**
	 * Counts the bytes before the first zero, looking no further than len bytes or the end of the
	 * array.
	 */
	public static int boundedStrLength(byte[] src, int offset, int len) {
		int n = Math.min(src.length-offset, len);
		int count = 0;
		while( count < n ) {
			if( src[count+offset] == 0 )
				break;
			++count;
		}
		return count;
	}
	
	/**
	 * Zeroes dst from dstIndex to its end first, so nothing stale follows the len copied bytes.
	 */
	public static void clearAndCopy(byte[] dst, byte[] src, int dstIndex, int len) {
		clearRange(dst, dstIndex, dst.length);
		for( int i = 0; i < len; ++i ) {
			dst[dstIndex+i] = src[i];
		}
	}
	
	public static void copyBytes(byte[] dst, byte[] src, int len) {
		clear(dst);
		for( int i = 0; i < len; ++i )
			dst[i] = src[i];
	}
	
	public static void clear(byte[] dst) {
		clearRange(dst, 0, dst.length);
	}
	
	public static void clearRange(byte[] dst, int offset, int length) {
		for( int i = 0, n = Math.min(dst.length-offset, length); i < n; ++i )
			dst[offset+i] = 0;	
	}
	
	public static void clear(int[] dst) {
		for( int i = 0, n = dst.length; i < n; ++i )
			dst[i] = 0;
	}
	
	public static void clearRange(int[] dst, int offset, int length) {
		for( int i = 0, n = Math.min(dst.length-offset, length); i < n; ++i )
			dst[offset+i] = 0;
	}
	
	/**
	 * 从src的offset处开始查找ch, 返回其位置, 找不到返回-1.
	 * @param src
	 * @param offset
	 * @param srclen
	 * @param ch
	 * @return
	 */
	public static int indexOfChar(String src, int offset, int srclen, char ch) {
		// offset+srclen must not pass src.length(), or charAt throws; the result is an absolute
		// index.
		int rc = -1;
		for( int i = 0; i < srclen; ++i ) {
			if( src.charAt(offset+i) == ch ) {
				rc = offset + i;
				break;
			}
		}
		return rc;
	}
	
	/**
	 * 查找字符串结束的位置, 字符串以0结尾.
	 * @param src
	 * @param start
	 * @param maxlen
	 * @return
	 */
	public static int nullTerminatedLength(byte[] src, int start, int maxlen) {
		int rt = maxlen;
		for( int i = 0; i < maxlen; ++i ) {
			if( src[start+i] == 0 ) {
				rt = i;
				break;
			}
		}
		return rt;
	}
	
	/**
	 * 查找字符串匹配的位置.
	 * @param src
	 * @param start
	 * @param pattern
	 * @param patlen
	 * @return
	 */
	public static int indexOfBytes(byte[] src, int start, byte[] pattern, int patlen) {
		// patlen limits both sides. matchlen is the pattern's length before its zero, capped at
		// patlen. At most patlen start positions are tried, and only while matchlen bytes still
		// fit before start+patlen; a zero byte in src also stops the search. For src "xxab", start
		// 0, pattern "ab" and patlen 4, matchlen is 2 and the method returns 2.
		int rt = -1;
		int matchlen = Math.min(cstrLength(pattern), patlen);
		int available = patlen;
		int patindex = start;
		while( true ) {
			if( src[patindex] == 0 ) {
				break;
			}
			if( available <= 0 || patlen + start - patindex < matchlen ) {
				break;
			}
			if( src[patindex] == pattern[0] ) {
				int k = 1;
				int p = patindex + 1;
				for( ; k < matchlen; p++, k++ ) {
					if( src[p] != pattern[k] ) {
						break;
					}
				}
				if( k == matchlen ) {
					rt = patindex;
					break;
				}
			}
			++patindex;
			--available;
			if( patindex >= src.length ) {
				break;
			}
		}
		return rt;
	}
	
	/**
	 * Clamps the input: 0 or less gives 1, and anything above 18 gives 10 to the 18th.
	 */
	public static final long getPowerOfTen(int decimals) {
		if( decimals <= 0 ) {
			return 1L;
		} else if( decimals <= POWERS_OF_TEN.length ) {
			return POWERS_OF_TEN[decimals-1];
		} else {
			return POWERS_OF_TEN[POWERS_OF_TEN.length-1];
		}
	}
	
	/**
	 * Finds the first power of ten above the magnitude, so 0 gives 1 and 999 gives 3.
	 */
	public static final int digitCount(long v) {
		if( v < 0 ) {
			v = -v;
		}
		for( int i = 0; i < POWERS_OF_TEN.length; ++i ) {
			if( v < POWERS_OF_TEN[i] ) {
				return i+1;
			}
		}
		return POWERS_OF_TEN.length;
	}
	
	public static String formatDecimal(long val, int scale) {
		StringBuffer buf = new StringBuffer();
		appendDecimal(buf, val, scale);
		return buf.toString();
	}
	
	/**
	 * val carries four implied decimals; a scale above 4 acts as 4. Half a unit of the last shown
	 * digit is added before truncating. For 12345 at scale 2, val becomes 12395 and the integer
	 * part is 1. Then 100 + 2395/100 = 123 is appended, and its '1' is turned into '.', giving
	 * "1.23".
	 */
	public static void appendDecimal(StringBuffer buf, long val, int scale) {
		if( val < 0 ) {
			buf.append('-');
			appendDecimal(buf, -val, scale);
		} else if( scale <= 0 ) {
			val += 5000;
			buf.append(val /10000L);
		} else {
			long decpow = getPowerOfTen(scale);
			if( decpow > 10000 ) {
				decpow = 10000;
			}
			long minPrec = 10000/decpow;
			val += minPrec/2;
			long intpart = val / 10000;
			buf.append(intpart);
			long decpart = val % 10000;
			int bufstart = buf.length();
			// the leading digit of decpow is replaced by the decimal point
			buf.append(decpow+decpart/minPrec);
			buf.setCharAt(bufstart, '.');
		}
	}
	
	public static String formatThousandths(long val, int scale) {
		StringBuffer buf = new StringBuffer();
		appendThousandths(buf, val, scale);
		return buf.toString();
	}
	
	/**
	 * Uses the same scheme as appendDecimal with three implied decimals. For 2500 at scale 1, val
	 * becomes 2550, and 10 + 550/100 = 15 is appended as ".5", giving "2.5".
	 */
	public static void appendThousandths(StringBuffer buf, long val, int scale) {
		if( val < 0 ) {
			buf.append('-');
			appendThousandths(buf, -val, scale);
		} else if( scale <= 0 ) {
			val += 500;
			buf.append(val /1000L);
		} else {
			long decpow = getPowerOfTen(scale);
			if( decpow > 1000 ) {
				decpow = 1000;
			}
			long minPrec = 1000/decpow;
			val += minPrec/2;
			long intpart = val / 1000;
			buf.append(intpart);
			long decpart = val % 1000;
			int bufstart = buf.length();
			buf.append(decpow+decpart/minPrec);
			buf.setCharAt(bufstart, '.');
		}
	}
	
	public static final String intToString(int val) {
		return new StringBuffer().append(val).toString();
	}

	/**
	 * 将两个数字以'-'连接, 小于1000时前面补'0'.
	 * @param aff
	 * @param avol
	 * @return
	 */
	public static final String formatAf(int aff, int avol) {
		// At most one '0' is prefixed, so formatAf(42, 1500) gives "042-1500".
		StringBuffer afsb = new StringBuffer();
		if( aff < 1000 ) {
			afsb.append('0');
		}
		afsb.append(aff);
		afsb.append('-');
		if( avol < 1000 ) {
			afsb.append('0');			
		}
		afsb.append(avol);
		return afsb.toString();
	}
	
	public static final String formatDateTime(long dt) {
		int d = unpackDate(dt);
		int t = unpackTime(dt);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",
				d/10000, d/100%100, d%100,
				t/10000, t/100%100, t%100
		);
	}
	
	public static final String padTwoDigits(int val) {
		StringBuffer sb = new StringBuffer();
		if (val < 10) {
			sb.append("0").append(val);
		} else {
			sb.append(val);
		}
		return sb.toString();
	}
	
	/**
	 * Only an empty val is replaced, by "0" or by "0." followed by decimals zeros, for example
	 * "0.00" for 2.
	 */
	public static final String formatWithDecimals(String val, int decimals) {
		StringBuffer sb = new StringBuffer();
		if( val.length()<=0 ) {
			if( decimals==0 ) {
				sb.append("0");
			} else {
				sb.append("0.");
				for( int j = 0; j < decimals; ++j ) {
					sb.append("0");
				}
			}			
			return sb.toString();
		}
		sb.append(val);
		return sb.toString();
	}
	
	public static final String longToString(long val) {
		return new StringBuffer().append(val).toString();
	}
	
	/**
	 * An empty string parses as 0.00 and any parse failure gives 0; a null val throws at length().
	 */
	public static final Float parseFloatOrZero(String val) {
		if (val.length()<=0) {
			val = "0.00";
		}
		Float rt;
		try {
			rt = Float.parseFloat(val);
		} catch(Exception e) {
			rt = 0.0f;
		}
		return rt;
	}

    /**
     * Unlike parseFloatOrZero, a non-numeric val lets NumberFormatException propagate.
     */
    public static final double parseDoubleOrZero(String val) {
        if (val.length()<=0) {
            val = "0.00";
        }
        return Double.parseDouble(val);
    }
	
	/**
	 * 得到当前时间格式.
	 * @return
	 */
	public static final long currentDateTimeKey() {
		// Timezone is fixed at GMT+8 (Asia/Shanghai; Time knows no "GMT+8" id), regardless of the device setting.
		Time t = new Time("Asia/Shanghai");
		t.setToNow();
		// Time.month is 0-based, hence the +1 for the yyyyMMdd key.
		int d = t.year*10000 + (t.month+1)*100 + t.monthDay;
		// Minutes are scaled by 100 so that adding t.second at the return yields HHmmss.
		int h = t.hour*10000 + t.minute*100;
		// date in the upper 32 bits, time in the lower 32 bits
		return (((long)d)<<32)&0xFFFFFFFF00000000L
			| ((long)(h+t.second))&0x00000000FFFFFFFFL
		;
	}
	
	/**
	 * t is added rather than masked in, so it must be non-negative to leave the date half intact.
	 */
	public static final long packDateTime(int d, int t) {
		return ((((long)d)<<32)&0xFFFFFFFF00000000L)
			+ t;
	}
	
	public static final int unpackDate(long dt) {
		return (int)(dt>>32);
	}
	
	public static final int unpackTime(long dt) {
		return (int)(dt&0x00000000FFFFFFFFL);
	}

}
