package obnonia.qlmobile.data;

/**
 * The price-alarm service settings of the user: today's alarm count and the parameter text.
 */
public class AlarmSummary {
    public int todayAlarmCount;
    public String alarmParams = new String();

    /**
     * Resets alarmParams to "" rather than null, matching its initial value.
     */
    public void clear() {
        todayAlarmCount = 0;
        alarmParams = "";
    }
}
