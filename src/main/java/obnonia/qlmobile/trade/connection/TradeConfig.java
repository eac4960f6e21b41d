package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.app.QLMobile;

public class TradeConfig {

	private static final String TAG = TradeConfig.class.getSimpleName();

	private static LoginParams params = new LoginParams();

	private TradeConfig() {
	}

	/**
	 * Fills and returns the one shared static LoginParams, so every caller gets the same object
	 * and each call overwrites what the last one set.
	 */
	public static LoginParams buildParams(QLMobile app) {
		// 先按运行模式给出默认值，再用应用中已选的设置覆盖
		params.proxyMode = QLMobile.releaseMode ? 0 : 4;
		params.connectMode = 1;
		params.serverMode = QLMobile.releaseMode ? 1 : 9;
		params.brokerMode = 0;
		if (app.proxyOption != null) {
			params.proxyMode = app.proxyOption.value;
		}
		if (app.connectOption != null) {
			params.connectMode = app.connectOption.code;
			params.serverMode = app.connectOption.level;
		}
		if (app.brokerOption != null) {
			params.brokerMode = app.brokerOption.value;
		}
		return params;
	}

	/**
	 * Writes into the same shared params that buildParams returns.
	 */
	public static void setTradeParams(String account, String password) {
		params.account = account;
		params.password = password;
	}
}
