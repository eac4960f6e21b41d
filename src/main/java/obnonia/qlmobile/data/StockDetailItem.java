package obnonia.qlmobile.data;

/**
 * One trade of the tick list: time in minutes of the day, fixed-point price, volume and the
 * buy/sell flag.
 */
public class StockDetailItem {
    /**
     * Minutes of the day, so 9:30 is 570.
     */
    public int time;
    public int price;
    public int volume;
    public byte direction;

    public StockDetailItem(int time, int price, int volume, byte direction) {
        this.time = time;
        this.price = price;
        this.volume = volume;
        this.direction = direction;
    }
}
