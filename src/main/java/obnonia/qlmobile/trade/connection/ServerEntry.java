package obnonia.qlmobile.trade.connection;

/**
 * One sub-account row of the 146/170 reply, as TradeClient reads it.
 */
public class ServerEntry {

	/**
	 * Numbers start at 0 and strings at null until TradeClient fills them.
	 */
	public int type;
	public String account;
	public String name;
	public String address;
	public int port;
	public String password;
	public String remark;
}
