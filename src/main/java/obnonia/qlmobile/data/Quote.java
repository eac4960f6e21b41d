/*
 * Plain numeric record of int identifiers, flags and rank plus long fields from preClose to
 * turnover, all starting at zero; EntryGroup keeps lists of these.
 */
package obnonia.qlmobile.data;

public class Quote {
    public int count;
    public int market;
    public int code;
    public int flagI;
    public int flagJ;
    public int flagK;
    public long preClose;
    public long open;
    public long high;
    public long low;
    public long limitUp;
    public long amount;
    public long volume;
    public long turnover;
    public int rank;

    public Quote() {
    }
}
