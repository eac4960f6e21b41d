package obnonia.qlmobile.config;

/**
 * One menu entry of the trade menus: its function id, the text shown and the key of its
 * sub-menu (such as "s_设置").
 */
public class MenuItem2 {

	public int id;
	public String name;
	/**
	 * Names the trade.cfg section that getSubMenuItems reads for this item's sub menu.
	 */
	public String key;

	public MenuItem2() {
	}

	public MenuItem2(int id, String name, String key) {
		this.id = id;
		this.name = name;
		this.key = key;
	}
}
