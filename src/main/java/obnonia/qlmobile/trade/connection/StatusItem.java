/*
 * Reads a label and a numeric code from a ','-separated protocol string and splits that code into
 * a status and a flag.
 */
package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.tools.ValueUtils;

public class StatusItem {

	public String label = new String();
	public int status;
	public int flag;

	// ---------------------------------------------------
	// Basic Methods
	// ---------------------------------------------------

	public StatusItem() {
	}

	public StatusItem(String protocol) {
		parse(protocol);
	}

	// ---------------------------------------------------
	// Specific Methods
	// ---------------------------------------------------

	public void parse(String protocol) {
		String fieldValue = null;

		// Empty input leaves all fields unchanged; null input throws NullPointerException here.
		if (protocol.length() > 0) {
			fieldValue = ValueUtils.getField(protocol, 1, ',');
			label = fieldValue;

			// Codes 1 to 4 map to status 1 or 2 and flag 0 or 1; for example, 3 gives status 2 and
			// flag 0. Any other code leaves both fields unchanged.
			switch (ValueUtils.parseIntField(protocol, 2, ',')) {
			case 1:
				status = 1;
				flag = 0;
				break;
			case 2:
				status = 1;
				flag = 1;
				break;
			case 3:
				status = 2;
				flag = 0;
				break;
			case 4:
				status = 2;
				flag = 1;
				break;
			default:
				break;
			}
		}

		return;
	}

}
