package obnonia.qlmobile.model;

/**
 * One row of a fund HeaderListView, as display texts.
 */
public class HeaderItem {
    /**
     * All fields are display text, already formatted; nothing here parses or colours them.
     */
    public String code;
    public String name;
    public String change;
    public String changePercent;
    public String latest;
    public String high;
    public String buyPrice;
    public String low;
    public String market;
}
