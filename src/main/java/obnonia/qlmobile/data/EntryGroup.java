/*
 * Holder for a list of Quote items with a total and a minimum and maximum level; everything starts
 * at zero or empty.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

public class EntryGroup {
    public int total;
    public int minLevel;
    public int maxLevel;
    public ArrayList<Quote> items;

    public EntryGroup() {
        this.total = 0;
        this.minLevel = 0;
        this.maxLevel = 0;
        this.items = new ArrayList<Quote>();
    }
}
