/*
 * Record of priority, level and three strings. copy builds a new Profile with the same field
 * values, sharing the String references, which is harmless since strings are immutable. clone
 * returns that copy instead of calling super.clone, so the class works without implementing
 * Cloneable.
 */
package obnonia.qlmobile.data;

public class Profile {
    public int priority;
    public int level;
    public String name;
    public String phone;
    public String address;

    public Profile() {
        this.priority = 0;
        this.level = 0;
        this.name = new String();
        this.phone = new String();
        this.address = new String();
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public Profile copy() {
        Profile target = new Profile();
        target.priority = this.priority;
        target.level = this.level;
        target.name = this.name;
        target.phone = this.phone;
        target.address = this.address;
        return target;
    }
}
