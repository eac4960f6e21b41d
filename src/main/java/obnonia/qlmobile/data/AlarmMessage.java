/*
 * Stores one price-alarm message and, in the full constructor, splits its time text into a date
 * string and minutes of the day; the no-argument constructor leaves every text field empty and
 * every number 0.
 */
package obnonia.qlmobile.data;

/**
 * One price-alarm message. The time text ("yyyyMMdd HHmm[ss]", separators ignored) is kept as date
 * (yyyyMMdd) and time (minutes of the day).
 */
public class AlarmMessage {
    public int id;
    public int type;
    public String date = new String();
    public int time;
    public String code = new String();
    public String name = new String();
    public int market;
    public int status;
    public String value = new String();
    public String text = new String();

    public AlarmMessage() {
    }

    public AlarmMessage(int id, int type, String time, String code, String name, int market, int status,
            String value, String text) {
        this.id = id;
        this.type = type;
        this.code = code;
        this.name = name;
        this.market = market;
        this.status = status;
        this.value = value;
        this.text = text;
        // A null time is treated as empty, and dropping every non-digit lets any separators
        // appear: "yyyyMMdd HH:mm" becomes twelve digits.
        String digits = time == null ? "" : time.replaceAll("[^0-9]", "");
        // With fewer than 8 digits, date stays the empty string.
        if (digits.length() >= 8) {
            this.date = digits.substring(0, 8);
        }
        // Fewer than 12 digits leaves time at 0. Digits past the minutes (the seconds) are
        // ignored, so "…09:35:20" gives 9*60+35 = 575.
        if (digits.length() >= 12) {
            this.time = Integer.parseInt(digits.substring(8, 10)) * 60 + Integer.parseInt(digits.substring(10, 12));
        }
    }
}
