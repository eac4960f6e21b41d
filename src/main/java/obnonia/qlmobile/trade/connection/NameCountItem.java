/*
 * Holds a name and an integer count read from the first two ','-separated fields of a protocol
 * string; the string constructor fills them through parse.
 */
package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.tools.ValueUtils;

public class NameCountItem {

	public String name;
	public int count;

	// ---------------------------------------------------
	// Basic Methods
	// ---------------------------------------------------

	public NameCountItem() {
		count = 0;
		name = new String();
	}

	public NameCountItem(String protocol) {
		name = new String();

		parse(protocol);
	}

	// ---------------------------------------------------
	// Specific Methods
	// ---------------------------------------------------

	public void parse(String protocol) {
		String fieldValue = null;

		// Empty input leaves both fields unchanged; null input throws NullPointerException here.
		if (protocol.length() > 0) {
			fieldValue = ValueUtils.getField(protocol, 1, ',');
			name = fieldValue;

			count = ValueUtils.parseIntField(protocol, 2, ',');
		}

		return;
	}

}
