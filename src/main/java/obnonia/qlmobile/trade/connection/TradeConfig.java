/*
 * Keeps a single static LoginParams object; buildParams fills it from the application's
 * selections, setTradeParams fills it with credentials, and both write to the same object.
 */
package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.app.QLMobile;

public class TradeConfig {

	private static final String TAG = TradeConfig.class.getSimpleName();

	private static LoginParams params = new LoginParams();

	private TradeConfig() {
	}

	/**
	 * Example: debug mode with nothing selected gives accountAtt 4, accountType 1, market 9 and
	 * safeType 0; account and password keep whatever was set before.
	 */
	public static LoginParams buildParams(QLMobile app) {
		// 先按运行模式给出默认值，再用应用中已选的设置覆盖
		params.accountAtt = !app.debugMode ? 0 : 4;
		params.accountType = 1;
		params.market = !app.debugMode ? 1 : 9;
		params.safeType = 0;
		if (app.curAccountAtt != null) {
			params.accountAtt = app.curAccountAtt.count;
		}
		if (app.curAccountType != null) {
			params.accountType = app.curAccountType.code;
			params.market = app.curAccountType.level;
		}
		if (app.curSafeType != null) {
			params.safeType = app.curSafeType.value;
		}
		return params;
	}

	public static void setTradeParams(String account, String password) {
		params.account = account;
		params.password = password;
	}
}
