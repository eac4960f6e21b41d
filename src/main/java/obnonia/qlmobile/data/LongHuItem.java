package obnonia.qlmobile.data;

/**
 * One row of the main-force (主力) tables and pie: volume, amount, share in percent, average,
 * and the market type and scales the row is formatted with.
 */
public class LongHuItem {
    public int volume;
    public long amount;
    public int ratio;
    public float count;
    public byte unit;
    public int volumeScale;
    public int countScale;

    /**
     * Nothing is scaled here. volume and count are stored as passed and formatted later with unit
     * and the two scales.
     */
    public LongHuItem(int volume, long amount, int ratio, float count, byte unit, int volumeScale, int countScale) {
        this.volume = volume;
        this.amount = amount;
        this.ratio = ratio;
        this.count = count;
        this.unit = unit;
        this.volumeScale = volumeScale;
        this.countScale = countScale;
    }
}
