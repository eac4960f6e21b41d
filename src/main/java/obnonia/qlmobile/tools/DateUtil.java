/*
 * Gives the current or a past date as numbers, or as text in a caller-chosen SimpleDateFormat
 * pattern, with months reported from 1 to 12.
 */
package obnonia.qlmobile.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * Created once at class load and never refreshed, so getYear, getMonth, getDay and getToday
	 * report that moment, not the time of the call.
	 */
	public static Calendar calendar = Calendar.getInstance();
	public static int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public static int getMonth() {
		// Calendar.MONTH counts from 0, so January's 0 becomes 1.
		return 1 + calendar.get(Calendar.MONTH);
	}

	public static int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String formatMonthsAgo(int monthsCount,String format){
		
		SimpleDateFormat formatter = new SimpleDateFormat (format); 
		// Calendar.add clamps the day, so one month back from a 31st into a 30-day month gives the
		// 30th; a negative count moves forward instead.
		Calendar ca = Calendar.getInstance(); 
		
		//monthsCount*(-1)个月之前
		ca.add(Calendar.MONTH, monthsCount*(-1)); 
		String ret = formatter.format(ca.getTime()); 
		return ret;
		
	}
	
	public static String formatNow(String format){
		SimpleDateFormat formatter = new SimpleDateFormat (format); 
		Calendar ca = Calendar.getInstance(); 
		ca.add(Calendar.DATE, 0); 
		String ret = formatter.format(ca.getTime()); 
		return ret;
	}
	//获得共享日历的日期
	public static DateInfo getToday() {
		
		DateInfo d = new DateInfo();
		d.year = DateUtil.getYear();
		d.month = DateUtil.getMonth();
		d.day = DateUtil.getDay();
		return d;
	}
	
	public static DateInfo getDateMonthsAgo(int monthsCount){
		
		DateInfo d = new DateInfo();
		Calendar ca = Calendar.getInstance(); 
		ca.add(Calendar.MONTH, monthsCount*(-1)); 
		d.year = ca.get(Calendar.YEAR);
		d.month = 1 + ca.get(Calendar.MONTH);
		d.day = ca.get(Calendar.DAY_OF_MONTH);
		
		return d;
	}
}
