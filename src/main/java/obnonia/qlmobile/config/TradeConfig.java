package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * The order-entry settings of trade.cfg, section [trade]: the trade (price) types offered by the
 * order screens, the hint shown beside them and whether fees and the quantity tips are shown.
 */
public class TradeConfig {

	public ArrayList<TradeTypeItem> tradeTypes = new ArrayList<TradeTypeItem>();
	/**
	 * "" when [trade] has no hint key.
	 */
	public String tradeHint;
	public boolean feeEnabled;
	public boolean availNumTip;
	public boolean amountTip;

	/** One trade type; the spinner shows its name. */
	public static class TradeTypeItem {
		public int typeCode;
		public String typeName;

		/**
		 * ArrayAdapter shows toString(), so this is what the spinner lists.
		 */
		@Override
		public String toString() {
			return typeName;
		}
	}

	/**
	 * Keys: types = "code:name|code:name|...", hint, fee, availtip, amounttip (1 = on).
	 */
	public TradeConfig(ConfigFile config) {
		String types = config.getString("trade", "types", "");
		// Parsing stops at the first empty field. Example: "0:Limit|1:Market" gives codes 0 and 1.
		// An empty types key gives no items.
		for (int i = 1; ; i++) {
			String type = ValueUtils.getField(types, i, '|');
			if (type.length() <= 0)
				break;
			TradeTypeItem item = new TradeTypeItem();
			item.typeCode = ValueUtils.parseIntField(type, 1, ':');
			item.typeName = ValueUtils.getField(type, 2, ':');
			tradeTypes.add(item);
		}
		tradeHint = config.getString("trade", "hint", "");
		// Each switch is on only for the exact value 1.
		feeEnabled = config.getInt("trade", "fee", 0) == 1;
		availNumTip = config.getInt("trade", "availtip", 0) == 1;
		amountTip = config.getInt("trade", "amounttip", 0) == 1;
	}
}
