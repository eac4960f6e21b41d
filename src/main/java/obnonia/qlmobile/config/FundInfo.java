package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.tools.ValueUtils;

/**
 * What the fund box of the holdings page shows for one function: a caption and the reply field of
 * each value, in order.
 */
public class FundInfo {

	public ArrayList<Item> items = new ArrayList<Item>();

	public static class Item {
		public int fieldId;
		public String name;
	}

	/**
	 * Leaves items empty. The store uses this when [fundinfo] has no entry.
	 */
	public FundInfo() {
	}

	/** value = "name:fieldId|name:fieldId|..." */
	public FundInfo(String value) {
		// Parsing stops at the first empty field. Example: "Cash:101|Avail:102" gives two items,
		// but "Cash:101||Avail:102" gives only Cash.
		for (int i = 1; ; i++) {
			String entry = ValueUtils.getField(value, i, '|');
			if (entry.length() <= 0)
				break;
			Item item = new Item();
			item.name = ValueUtils.getField(entry, 1, ':');
			item.fieldId = ValueUtils.parseIntField(entry, 2, ':');
			items.add(item);
		}
	}
}
