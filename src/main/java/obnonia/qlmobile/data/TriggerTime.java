/*
 * Schedule record whose full constructor stores its arguments and splits datetime into date and
 * time parts, then computes minutesOfDay from the time. Given X 08:30, date becomes X, time 08:30
 * and minutesOfDay 510. Parse failures are printed and leave the empty or zero defaults.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.tools.Logger;

public class TriggerTime {
	private static final String TAG = TriggerTime.class.getSimpleName();
	public int groupId;
	public int sequence;
	public String startDate;
	public String endDate;
	public String weekDays;
	public int priority;
	public int repeat;
	public String datetime;
	public String date;
	public String time;
	public int minutesOfDay;

	public TriggerTime() {
		this.groupId = 0;
		this.sequence = 0;
		this.startDate = new String();
		this.endDate = new String();
		this.weekDays = new String();
		this.datetime = new String();
		this.date = new String();
		this.time = new String();
		this.minutesOfDay = 0;
		this.priority = 0;
		this.repeat = 0;
	}

	public TriggerTime(int groupId, int sequence, String start_date, String end_date, String weekdays, int priority,
			int repeat, String datetime) {
		// Defaults are set first; the later assignments can still leave strings null when null
		// arguments are passed.
		this.groupId = 0;
		this.sequence = 0;
		this.startDate = new String();
		this.endDate = new String();
		this.weekDays = new String();
		this.datetime = new String();
		this.date = new String();
		this.time = new String();
		this.minutesOfDay = 0;
		this.priority = 0;
		this.repeat = 0;

		this.groupId = groupId;
		this.sequence = sequence;
		this.startDate = start_date;
		this.endDate = end_date;
		this.weekDays = weekdays;
		this.priority = priority;
		this.repeat = repeat;

		this.datetime = datetime;

		this.parseDateTime(datetime);
	}

	/**
	 * A null or empty value is logged and leaves date and time empty and minutesOfDay 0.
	 */
	private void parseDateTime(String datetime) {
		if (datetime == null || datetime.length() <= 0) {
			Logger.errorWithTag(TAG, "parseTriggerDateTime--->datetime==null!");
			return;
		}

		String hours = null;
		String minutes = null;
		try {
			// Splits on one space; with no space, reading index 1 throws after date has taken the
			// whole string, and time stays empty.
			String[] tempDateTime = datetime.split(" ");
			this.date = tempDateTime[0];
			this.time = tempDateTime[1];
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// An empty time splits into one element, so reading minutes throws and the parse below
			// fails, leaving minutesOfDay at 0.
			String[] tempTime = this.time.split(":");
			hours = tempTime[0];
			minutes = tempTime[1];
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Hours and minutes give minutes since midnight, so 08:30 yields 510; a seconds part
			// after a second colon is ignored.
			this.minutesOfDay = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
