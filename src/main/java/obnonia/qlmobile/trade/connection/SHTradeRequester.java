package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.app.QLMobile;

/**
 * The requester QLMobile creates for any other market in trade.cfg (QLMobile.shMarket is set
 * then). The requests are the ones of TradeRequester.
 */
public class SHTradeRequester extends TradeRequester {

	/**
	 * Only hands the app on; every request comes from TradeRequester.
	 */
	public SHTradeRequester(QLMobile app) {
		super(app);
	}
}
