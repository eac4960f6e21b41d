package obnonia.qlmobile.trade.connection;

/**
 * The last TS reply (146/19) of the A-share order screen: the code, its TS flag, market, message,
 * operation kind and the agreement flag.
 */
public class tag_Trade_TS {

	public String zqdm = "";
	public int tsbz;
	public int market;
	public String msg = "";
	public int czlb;
	public int xysy;

	/**
	 * Resets every field to its initial value, the strings to empty and the numbers to 0.
	 */
	public void clear() {
		zqdm = "";
		tsbz = 0;
		market = 0;
		msg = "";
		czlb = 0;
		xysy = 0;
	}
}
