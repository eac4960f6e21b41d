/*
 * Pairs a ByteSlot with a level; the constructor's fresh slot and level 2 are immediately
 * overwritten by the arguments.
 */
package obnonia.qlmobile.data;

public class LevelBinding {
    public MailModels.ByteSlot binding;
    public int level;

    public LevelBinding(MailModels.ByteSlot binding,int level) {
        this.binding = new MailModels.ByteSlot();
        this.level = 2;
        this.binding = binding;
        this.level = level;
    }
}
