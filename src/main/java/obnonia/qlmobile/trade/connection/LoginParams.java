package obnonia.qlmobile.trade.connection;

/**
 * The login choices TradeConfig.buildParams hands to the login screens, and the account and
 * password setTradeParams keeps.
 */
public class LoginParams {

	/**
	 * A plain holder. Numbers start at 0 and strings at null until set.
	 */
	public int accountAtt;
	public int accountType;
	public int market;
	public int safeType;
	public String account;
	public String password;
}
