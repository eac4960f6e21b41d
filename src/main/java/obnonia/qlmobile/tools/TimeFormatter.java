package obnonia.qlmobile.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeFormatter {
	public static String formatTimeOfDay(int mtime) {
		String rt = "";
		String tm = String.valueOf(mtime);
		// Restores the leading zeros lost by int formatting, for times before 10:00, padding
		// the value to six digits.
		while( tm.length()<6 ) tm = "0"+tm;
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat msFormat = new SimpleDateFormat("HHmmss");
		try {
			String date = timeFormat.format(msFormat.parse(tm));
			rt = date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return rt;  
	}
}
