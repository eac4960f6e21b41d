package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.app.QLMobile;

/**
 * The requester QLMobile creates when trade.cfg names the hk market. The requests are the ones
 * of TradeRequester; the market only changes where TradeClient puts the password.
 */
public class HKTradeRequester extends TradeRequester {

	/**
	 * Only hands the app on; every request comes from TradeRequester.
	 */
	public HKTradeRequester(QLMobile app) {
		super(app);
	}
}
