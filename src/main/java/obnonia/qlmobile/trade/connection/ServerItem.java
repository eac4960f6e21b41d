package obnonia.qlmobile.trade.connection;

/**
 * A trade server area for the login screen's server spinner: its name and the value stored as
 * the server type.
 */
public class ServerItem {

	public String name;
	public int value;

	/**
	 * Both values are stored as given, with no check on either.
	 */
	public ServerItem(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
