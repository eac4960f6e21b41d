/*
 * Label, key and index with public fields; the three-argument constructor stores its first
 * argument, id, as key. reset restores the empty strings and zero index of the no-argument
 * constructor, and DefaultOption extends it.
 */
package obnonia.qlmobile.data;

public class OptionValue {
    public String label;
    public String key;
    public int index;

    public OptionValue() {
        this.label = new String();
        this.key = new String();
        this.index = 0;
    }

    public OptionValue(String id, String label, int index) {
        this.label = label;
        this.key = id;
        this.index = index;
    }

    public void reset() {
        this.label = "";
        this.key = "";
        this.index = 0;
    }
}
