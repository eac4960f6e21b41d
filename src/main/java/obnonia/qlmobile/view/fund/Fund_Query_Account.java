package obnonia.qlmobile.view.fund;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.TradeRequests;

/**
 * 基金账户查询：与基金公司查询同一列表，请求基金账户(应答58)
 */
public class Fund_Query_Account extends Fund_Query_Company
{
	@Override
	public void loadColumnConfig()
	{
		// These are set before super.loadColumnConfig() so that the inherited setup sees the
		// account query's ids.
		updateMsgId = 58;
		functionId = 10067;
		super.loadColumnConfig();
	}

	@Override
	public void sendRequest(int type)
	{
		// skipNextRequest swallows exactly one request and is reset when it does.
		if (app.skipNextRequest)
		{
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag("Fund_Query_Account", "SendRequest");
		// A nonzero type restarts the list from the first row. Type 0 keeps the rows already
		// loaded.
		if (type != 0)
		{
			rowData.clear();
			itemViews.clear();
			startPos = 0;
		}
		loading = true;
		adapter.setLoading(true);
		app.setTradeHandler(messageHandler);
		TradeRequests.queryFundAccounts(app.tradeNet, app.session);
	}
}
