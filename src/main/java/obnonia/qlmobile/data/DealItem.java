package obnonia.qlmobile.data;

/**
 * One K-line bar. Prices are fixed-point (10000 is 1.0). date is yyyyMMdd; for minute periods
 * time is HHmmss and rawDate keeps the packed value.
 */
public class DealItem {
    public int rawDate;
    public int date;
    public int time;
    /**
     * Example: a price of 123400 is 12.34.
     */
    public int open;
    public int high;
    public int low;
    public int close;
    public long volume;
    public long amount;
    public int openInterest;
    public int settlePrice;
    public byte qrbz;
    public int mainHolding;
    public int fund;
    public int activity;
    public int sentiment;

    public void reset() {
        // Every field is zeroed so a reused bar carries nothing over. A new field must also be
        // cleared here.
        rawDate = date = time = 0;
        open = high = low = close = 0;
        volume = amount = 0;
        openInterest = settlePrice = 0;
        qrbz = 0;
        mainHolding = fund = activity = sentiment = 0;
    }

    /**
     * A moving-average line of the K-line chart; the chart allocates values.
     */
    public static class MaSeries {
        /**
         * Null until the chart allocates it.
         */
        public int[] values;
        public int period;
        public int color;
    }
}
