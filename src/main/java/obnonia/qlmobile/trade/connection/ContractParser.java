/*
 * Turns a contract protocol string into a list of ContractItem objects, one for each '|'-separated
 * segment. Up to four ','-separated fields in each segment map in order to name, count, level and
 * note. parseContracts reads segments by position through ValueUtils.getField, starting at
 * position 1, and stops at the first null or empty segment; inside a segment it reads the fields
 * the same way. ContractDetail is a separate holder of string fields plus a serial number, and
 * this parser does not fill it.
 */
package obnonia.qlmobile.trade.connection;

import java.util.ArrayList;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;

public class ContractParser {

	public static final String TAG = ContractParser.class.getSimpleName();

	/**
	 * One parsed contract entry; any field missing from its segment keeps the empty-string or zero
	 * value that reset sets.
	 */
	public static class ContractItem {
		public String name;
		public int count;
		public int level;
		public String note;

		public ContractItem() {
			name = new String();
			count = 0;
			level = 0;
			note = new String();
			reset();
		}

		public void reset() {
			name = "";
			count = 0;
			level = 0;
			note = "";
		}
	}

	/**
	 * Holder whose constructor ends, through reset, with every string field empty and serial at
	 * zero.
	 */
	public static class ContractDetail {
		public String orderNo;
		public String contractNo;
		public String contractName;
		public String market;
		public String side;
		public String price;
		public String quantity;
		public String status;
		public String date;
		public String time;
		public int serial;
		public String account;
		public String remark;
		public String agent;
		public String holder;
		public String fee;
		public String tax;
		public String dealPrice;
		public String dealQty;
		public String reference;
		public String channel;
		public String reserve1;
		public String reserve2;
		public String reserve3;
		public String reserve4;
		public String reserve5;

		public ContractDetail() {
			orderNo = new String();
			contractNo = new String();
			contractName = new String();
			market = new String();
			side = new String();
			price = new String();
			quantity = new String();
			status = new String();
			date = new String();
			time = new String();
			serial = 0;
			account = new String();
			remark = new String();
			agent = new String();
			holder = new String();
			fee = new String();
			tax = new String();
			dealPrice = new String();
			dealQty = new String();
			reference = new String();
			channel = new String();
			reserve1 = new String();
			reserve2 = new String();
			reserve3 = new String();
			reserve4 = new String();
			reserve5 = new String();
			reset();
		}

		public void reset() {
			orderNo = "";
			contractNo = "";
			contractName = "";
			market = "";
			side = "";
			price = "";
			quantity = "";
			status = "";
			date = "";
			time = "";
			serial = 0;
			account = "";
			remark = "";
			agent = "";
			holder = "";
			fee = "";
			tax = "";
			dealPrice = "";
			dealQty = "";
			reference = "";
			channel = "";
			reserve1 = "";
			reserve2 = "";
			reserve3 = "";
			reserve4 = "";
			reserve5 = "";
		}
	}

	/**
	 * Example: "A,2,1,x|B,3" yields two items: A with count 2, level 1 and note x, then B with
	 * count 3, level 0 and an empty note.
	 */
	public static ArrayList<ContractItem> parseContracts(String input) {
		if (input != null && input.length() > 0) {
			ArrayList<ContractItem> result = new ArrayList<ContractItem>();
			int index = 1;
			ContractItem item;
			String segment;

			// 条目之间以'|'分隔，条目内的字段以','分隔
			do {
				item = new ContractItem();

				segment = ValueUtils.getField(input, index, '|');
				if (segment == null || segment.length() <= 0) {
					// This is the normal exit; a non-empty input whose first segment is empty
					// gives an empty list, not null.
					return result;
				}

				int index2 = 1;
				String temp;
				do {
					temp = ValueUtils.getField(segment, index2, ',');
					// Reading stops at the first null or empty field, so nothing after it in the
					// segment is used.
					if (temp == null || temp.length() <= 0) {
						break;
					}

					if (index2 == 1) {
						item.name = temp;
					} else if (index2 == 2) {
						// Integer.parseInt throws NumberFormatException for non-numeric text, and
						// nothing here catches it.
						item.count = Integer.parseInt(temp);
					} else if (index2 == 3) {
						item.level = Integer.parseInt(temp);
					} else if (index2 == 4) {
						item.note = temp;
					}

					index2++;
				} while (temp != null && temp.length() > 0);

				result.add(item);
				index++;
			} while (segment != null && segment.length() > 0);

			return result;
		}

		Logger.errorWithTag(TAG, "analy_148_45--->input == null");
		return null;
	}
}
