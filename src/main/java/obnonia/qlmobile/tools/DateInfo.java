/*
 * Holds a year, month and day as public ints and prints them as year年month月day日.
 */
package obnonia.qlmobile.tools;

public class DateInfo {

	public int year;
	public int month;
	public int day;

	@Override
	public String toString() {
		return year + "年" + month + "月" + day + "日";
	}
}
