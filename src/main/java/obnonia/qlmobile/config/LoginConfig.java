package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.trade.connection.NameCodeItem;
import obnonia.qlmobile.trade.connection.NameCountItem;
import obnonia.qlmobile.trade.connection.NameValueItem;

/**
 * The trade login screen's choices and texts: account attributes, account types and safe types
 * offered, which rows show, the captions and hints, and the open-account button.
 */
public class LoginConfig {

	public ArrayList<NameCountItem> accountAtts = new ArrayList<NameCountItem>();
	public ArrayList<NameCodeItem> accountTypes = new ArrayList<NameCodeItem>();
	public ArrayList<NameValueItem> safeTypes = new ArrayList<NameValueItem>();
	/**
	 * True whenever safe_num is above 0, even if the safeN entries are empty.
	 */
	public boolean hasSafeType;
	/**
	 * The att and type rows show only when show_att or show_type is exactly 1.
	 */
	public boolean showAtt;
	public boolean showType;
	/**
	 * Texts start as "" rather than null. A missing key also reads as "".
	 */
	public String userHint = "";
	public String passwordHint = "";
	public String attCaption = "";
	public String typeCaption = "";
	public String accountCaption = "";
	public String passwordCaption = "";
	public String openAccountText = "";
	public String openAccountMessage = "";
	public String openAccountUrl = "";
}
