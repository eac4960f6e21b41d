package obnonia.qlmobile.menu;

/**
 * How a first-level trade menu shows its items: type 1 as a content list, otherwise as a second title bar.
 */
public class MenuStyle {
	/**
	 * Only 1 selects the content list; 0 and every other value give the second title bar.
	 */
	public int type;
}
