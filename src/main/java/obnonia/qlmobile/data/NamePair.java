/*
 * Name and alias pair; the no-argument form starts both as empty strings, and the other stores the
 * given references as they are, null included.
 */
package obnonia.qlmobile.data;

public class NamePair {
    public String name;
    public String alias;

    public NamePair() {
        this.name = new String();
        this.alias = new String();
    }

    public NamePair(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }
}
