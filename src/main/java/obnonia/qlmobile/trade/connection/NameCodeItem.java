/*
 * Holds a name, a code and a level taken from the first three ','-separated fields of a protocol
 * string, filled through parse.
 */
package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.tools.ValueUtils;

public class NameCodeItem {

	public String name;
	public int code;
	public int level;

	// ---------------------------------------------------
	// Basic Methods
	// ---------------------------------------------------

	public NameCodeItem() {
		code = 0;
		name = new String();
		level = 0;
	}

	public NameCodeItem(String inProtocol) {
		name = new String();

		parse(inProtocol);
	}

	// ---------------------------------------------------
	// Specific Methods
	// ---------------------------------------------------

	public void parse(String inProtocol) {
		// Empty input leaves the fields unchanged; null input throws NullPointerException here.
		if (inProtocol.length() > 0) {
			name = ValueUtils.getField(inProtocol, 1, ',');
			code = ValueUtils.parseIntField(inProtocol, 2, ',');
			// Of the three reads, only the level read passes 0 as a fallback value.
			level = ValueUtils.getIntField(inProtocol, 3, ',', 0);
		}

		return;
	}

}
