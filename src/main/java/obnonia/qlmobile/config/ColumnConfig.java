package obnonia.qlmobile.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * The list configuration of one trade function: section trade_<id> of the trade list file
 * (tradelist_hk.ini or tradelist_sh.ini). The columns and details are parsed by
 * QLMobile.loadListConfig; this class keeps a copy of them for the function, with the function's
 * request settings (info) and the menu indexes a row tap jumps to (menuIndexes).
 */
public class ColumnConfig {

	/** Column titles (cN). */
	public CharSequence[] headers;
	/** Detail labels (dN, or the column titles when there are no details). */
	public CharSequence[] fieldKeys;
	/** Field ids of fieldKeys, in the same order. */
	public int[] fieldIndexes;
	/** Field ids shown in the list, in column order. */
	public ArrayList<Integer> columnIds;
	/** Field id -> detail label. */
	public Map<Integer, String> fieldNames;
	public Info info = new Info();
	public Target menuIndexes = new Target();

	/** How the function queries: reply id, request type, date range and the titles. */
	public static class Info {
		public int msgId;
		public int requestType;
		public int dateMode;
		public int queryFlag;
		public int queryOption;
		public int functionType;
		public int tradeCode;
		public String title = "";
		public String detailTitle = "";
	}

	/** Menu indexes a row tap jumps to; -1 means it does not jump. */
	public static class Target {
		public int mainIndex = -1;
		public int subIndex = -1;
		public int sellIndex1 = -1;
		public int sellIndex2 = -1;
		public int buyIndex1 = -1;
		public int buyIndex2 = -1;
		public int hkMenu1Index = -1;
		public int hkMenu2Index = -1;
		public int shMenu1Index = -1;
		public int shMenu2Index = -1;
		public int szMenu1Index = -1;
		public int szMenu2Index = -1;
		public int bMenu1Index = -1;
		public int bMenu2Index = -1;
		public int otherMenu1Index = -1;
		public int otherMenu2Index = -1;
		public boolean realtimePrice;
	}

	public ColumnConfig(QLMobile app, int functionId) {
		// This must run first: it fills the app fields that the lines below read for this
		// function.
		app.loadListConfig(functionId);
		// The three arrays are the app's own references. Only columnIds and fieldNames are copied,
		// so changing those two does not touch the app.
		headers = app.tradeColumnLabels;
		fieldKeys = app.tradeDetailLabels;
		fieldIndexes = app.tradeDetailIds;
		columnIds = new ArrayList<Integer>(app.displayColumnIds);
		fieldNames = new HashMap<Integer, String>(app.columnKeyMap);

		ConfigFile config = app.tradeListConfig;
		String section = "trade_" + functionId;
		info.title = config.getString(section, "title", "");
		// With no dtitle, the detail page uses the list title.
		info.detailTitle = config.getString(section, "dtitle", info.title);
		info.msgId = config.getInt(section, "msgid", 0);
		info.requestType = config.getInt(section, "reqtype", 0);
		info.dateMode = config.getInt(section, "date", 0);
		info.queryFlag = config.getInt(section, "qflag", 0);
		info.queryOption = config.getInt(section, "qoption", 0);
		info.functionType = config.getInt(section, "functype", 0);
		info.tradeCode = config.getInt(section, "tradecode", 0);

		String value = config.getString(section, "target", "");
		// target = "main,sub". Example: "2,0" gives mainIndex 2 and subIndex 0. A missing key or
		// field gives -1, meaning no jump. The pairs below follow the same form.
		menuIndexes.mainIndex = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.subIndex = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "sell", "");
		menuIndexes.sellIndex1 = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.sellIndex2 = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "buy", "");
		menuIndexes.buyIndex1 = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.buyIndex2 = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "hk", "");
		menuIndexes.hkMenu1Index = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.hkMenu2Index = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "sh", "");
		menuIndexes.shMenu1Index = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.shMenu2Index = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "sz", "");
		menuIndexes.szMenu1Index = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.szMenu2Index = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "b", "");
		menuIndexes.bMenu1Index = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.bMenu2Index = ValueUtils.getIntField(value, 2, ',', -1);
		value = config.getString(section, "other", "");
		menuIndexes.otherMenu1Index = ValueUtils.getIntField(value, 1, ',', -1);
		menuIndexes.otherMenu2Index = ValueUtils.getIntField(value, 2, ',', -1);
		// Only the exact value 1 turns on realtime prices.
		menuIndexes.realtimePrice = config.getInt(section, "realtime", 0) == 1;
	}
}
