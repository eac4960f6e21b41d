package obnonia.qlmobile.tools;

/**
 * Digit grouping of numbers given as text.
 */
public class NumberFormatter {

	/**
	 * 千分位: "1234567" -> "1,234,567". A leading '-' and any decimals after '.' are kept as they are.
	 */
	public static String formatNumber(String number) {
		if( number == null ) {
			return "";
		}
		int start = number.startsWith("-") ? 1 : 0;
		int end = number.indexOf('.');
		if( end < 0 ) {
			end = number.length();
		}
		StringBuffer sb = new StringBuffer(number);
		// Commas go in from the right of the integer part and stop before the sign: "-1234.5"
		// becomes "-1,234.5".
		for( int i = end - 3; i > start; i -= 3 ) {
			sb.insert(i, ',');
		}
		return sb.toString();
	}
}
