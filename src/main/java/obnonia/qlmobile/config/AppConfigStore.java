/*
 * Reads trade.cfg once through a single ConfigFile and turns its sections into new typed objects
 * on every call; nothing but the ConfigFile is kept between calls. Every list comes from a count
 * key (num, att_num, type_num, safe_num, timeout_num, trade_type_num) followed by keys numbered
 * from 1, and a missing count reads as 0, giving an empty list. getColumnConfig casts the stored
 * Context to QLMobile, so the Context given to the first getInstance call must be that application
 * object.
 */
package obnonia.qlmobile.config;

import android.content.Context;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.menu.MenuStyle;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.NameCodeItem;
import obnonia.qlmobile.trade.connection.NameCountItem;
import obnonia.qlmobile.trade.connection.NameValueItem;

/**
 * The trade configuration of trade.cfg: menus, column configs, login and password settings.
 * Menu sections hold num and menu1..menuN = "label,key,id"; the key of an item names its sub menu section.
 */
public class AppConfigStore {
	/**
	 * Only the Context of the first getInstance call is kept; contexts passed later are ignored.
	 */
	private static AppConfigStore instance;

	private Context context;
	private ConfigFile config;

	private AppConfigStore(Context context) {
		this.context = context;
		config = new ConfigFile(context, "trade.cfg");
	}

	/**
	 * synchronized so that two threads calling at once cannot each build a store.
	 */
	public static synchronized AppConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfigStore(context);
		}
		return instance;
	}

	public ColumnConfig getColumnConfig(int functionId) {
		return new ColumnConfig((QLMobile) context, functionId);
	}

	public TradeConfig getTradeConfig() {
		return new TradeConfig(config);
	}

	// trade tabs, section [main]
	public ArrayList<MenuItem2> getMenuList() {
		return getSubMenuItems("main");
	}

	public ArrayList<MenuItem2> getStockMenuItems() {
		return getSubMenuItems("stock");
	}

	// the fund tab host's menus; [fund] holds the tabs of FundTradeActivity
	public ArrayList<MenuItem2> getFundMenuItems() {
		return getSubMenuItems("funds");
	}

	public ArrayList<MenuItem2> getMarginMenuItems() {
		return getSubMenuItems("margin");
	}

	public ArrayList<MenuItem2> getFinanceMenuItems() {
		return getSubMenuItems("finance");
	}

	public ArrayList<MenuItem2> getSubMenuItems(String name) {
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		// num bounds the loop, so menu keys past num are never read.
		int num = config.getInt(name, "num", 0);
		for (int i = 0; i < num; i++) {
			String value = config.getString(name, "menu" + (i + 1), "");
			// Blank entries are skipped, so the list can be shorter than num and later items move
			// up: with num=3 and menu2 empty, menu3 ends up at index 1.
			if (value.length() > 0) {
				// The fields are read out of order: "Buy,s_buy,101" gives id 101, name "Buy" and
				// key "s_buy".
				items.add(new MenuItem2(ValueUtils.parseIntField(value, 3, ','), ValueUtils.getField(value, 1, ','),
						ValueUtils.getField(value, 2, ',')));
			}
		}
		return items;
	}

	// style 1 shows the sub menu as a content list, otherwise as a second title bar
	public MenuStyle getMenuStyle(String name) {
		// A section with no num, or num 0, yields null instead of a default style, which marks the
		// name as having no sub menu.
		if (config.getInt(name, "num", 0) <= 0) {
			return null;
		}
		MenuStyle style = new MenuStyle();
		style.type = config.getInt(name, "style", 0);
		return style;
	}

	public QueryTag getQueryTag(String name) {
		String value = config.getString("query", name, "");
		// Absent entries give null here, while getFundInfo returns an empty FundInfo instead.
		return value.length() > 0 ? new QueryTag(value) : null;
	}

	public tag_Trade_TS_Item getTsItem(int functionId) {
		// Entries are keyed by function id, so function 1201 reads key f_1201 of [ts].
		String value = config.getString("ts", "f_" + functionId, "");
		return value.length() > 0 ? new tag_Trade_TS_Item(value) : null;
	}

	public FundInfo getFundInfo(int type) {
		String value = config.getString("fundinfo", "t" + type, "");
		return value.length() > 0 ? new FundInfo(value) : new FundInfo();
	}

	public LoginConfig getLoginConfig() {
		LoginConfig login = new LoginConfig();
		int num = config.getInt("login", "att_num", 0);
		for (int i = 0; i < num; i++) {
			// Unlike the menus, blank entries are not skipped, so each index up to att_num adds an
			// item.
			login.accountAtts.add(new NameCountItem(config.getString("login", "att" + (i + 1), "")));
		}
		num = config.getInt("login", "type_num", 0);
		for (int i = 0; i < num; i++) {
			login.accountTypes.add(new NameCodeItem(config.getString("login", "type" + (i + 1), "")));
		}
		num = config.getInt("login", "safe_num", 0);
		for (int i = 0; i < num; i++) {
			login.safeTypes.add(new NameValueItem(config.getString("login", "safe" + (i + 1), "")));
		}
		// num now holds safe_num, so hasSafeType is true only when at least one safe type is
		// configured.
		login.hasSafeType = num > 0;
		// Only the value 1 turns a row on; any other number leaves it hidden.
		login.showAtt = config.getInt("login", "show_att", 0) == 1;
		login.showType = config.getInt("login", "show_type", 0) == 1;
		login.userHint = config.getString("login", "user_hint", "");
		login.passwordHint = config.getString("login", "password_hint", "");
		login.attCaption = config.getString("login", "att_caption", "");
		login.typeCaption = config.getString("login", "type_caption", "");
		login.accountCaption = config.getString("login", "account_caption", "");
		login.passwordCaption = config.getString("login", "password_caption", "");
		login.openAccountText = config.getString("login", "open_text", "");
		login.openAccountMessage = config.getString("login", "open_message", "");
		login.openAccountUrl = config.getString("login", "open_url", "");
		return login;
	}

	public PasswordConfigLogin getPasswordConfigLogin() {
		PasswordConfigLogin password = new PasswordConfigLogin();
		int num = config.getInt("password", "type_num", 0);
		for (int i = 0; i < num; i++) {
			String value = config.getString("password", "type" + (i + 1), "");
			// Names and codes are added in pairs, so the same index in both lists describes one
			// password type.
			password.passwordTypeNames.add(ValueUtils.getField(value, 1, ','));
			password.passwordTypeCodes.add(ValueUtils.getField(value, 2, ','));
		}
		// Both password configs build their own TimeoutConfig from the same [password] keys.
		password.timeoutConfig = getTimeoutConfig();
		// Selects the login_text/login_hint keys; the next line selects the trade_ pair.
		password.loginPasswordText = getPasswordText("login");
		password.tradePasswordText = getPasswordText("trade");
		password.hints.nameHint = config.getString("password", "name_hint", "");
		password.hints.identifyHint = config.getString("password", "identify_hint", "");
		return password;
	}

	public PasswordConfigTrade getPasswordConfigTrade() {
		PasswordConfigTrade password = new PasswordConfigTrade();
		password.timeoutConfig = getTimeoutConfig();
		int num = config.getInt("password", "trade_type_num", 0);
		for (int i = 0; i < num; i++) {
			String value = config.getString("password", "trade_type" + (i + 1), "");
			PasswordConfigTrade.PasswordType type = new PasswordConfigTrade.PasswordType();
			type.name = ValueUtils.getField(value, 1, ',');
			type.mainType = ValueUtils.parseIntField(value, 2, ',');
			type.subType = ValueUtils.parseIntField(value, 3, ',');
			password.passwordTypeConfig.items.add(type);
		}
		return password;
	}

	// lock timeout choices: timeoutN = "entry,value"
	private PasswordConfigLogin.TimeoutConfig getTimeoutConfig() {
		PasswordConfigLogin.TimeoutConfig timeout = new PasswordConfigLogin.TimeoutConfig();
		int num = config.getInt("password", "timeout_num", 0);
		for (int i = 0; i < num; i++) {
			String value = config.getString("password", "timeout" + (i + 1), "");
			timeout.entries.add(ValueUtils.getField(value, 1, ','));
			timeout.entryValues.add(ValueUtils.getField(value, 2, ','));
		}
		timeout.defaultValue = config.getString("password", "timeout_default", "");
		// The default entry is found by exact string match on the values: with timeout1="5 min,5",
		// timeout2="10 min,10" and timeout_default=10, index is 1 and defaultEntry is "10 min";
		// with no match it stays "".
		int index = timeout.entryValues.indexOf(timeout.defaultValue);
		timeout.defaultEntry = index >= 0 ? timeout.entries.get(index) : "";
		return timeout;
	}

	// labels and hints of a password change page: <kind>_text = "old,new,confirm", <kind>_hint = "old,new,confirm"
	private PasswordConfigLogin.PasswordText getPasswordText(String kind) {
		PasswordConfigLogin.PasswordText text = new PasswordConfigLogin.PasswordText();
		String labels = config.getString("password", kind + "_text", "");
		String hints = config.getString("password", kind + "_hint", "");
		text.oldLabel = ValueUtils.getField(labels, 1, ',');
		text.newLabel = ValueUtils.getField(labels, 2, ',');
		text.confirmLabel = ValueUtils.getField(labels, 3, ',');
		text.oldHint = ValueUtils.getField(hints, 1, ',');
		text.newHint = ValueUtils.getField(hints, 2, ',');
		text.confirmHint = ValueUtils.getField(hints, 3, ',');
		return text;
	}
}
