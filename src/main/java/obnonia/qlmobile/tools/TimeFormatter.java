package obnonia.qlmobile.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeFormatter {
	public static String formatTimeOfDay(int mtime) {
		String rt = "";
		String tm = String.valueOf(mtime);
		// Restores the leading zero lost by int formatting, for times before 10:00. Values with
		// fewer than 5 digits fail to parse and return "".
		if( tm.length()==5 ) tm = "0"+tm;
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
