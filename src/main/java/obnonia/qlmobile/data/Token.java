/*
 * Pairs an integer id with a name in public fields.
 */
package obnonia.qlmobile.data;

public class Token {
    public int id;
    public String name;

    public Token(int id, String name) {
        this.name = name;
        this.id = id;
    }
}
