package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;

import obnonia.qlmobile.tools.Logger;

/**
 * Broker-to-bank transfer screen (券商->银行): the bank-to-broker screen with transfer direction 0.
 */
public class SH_TradeTransfer_StocktoBank extends SH_TradeTransfer_BanktoStock {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the base class takes this screen for its parent (type 2); the password rows and labels follow type 3
		transferType = 3;
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("券商->银行");
	}

	@Override
	public void queryRecords(int startIndex) {
		Logger.debugWithTag("SH_TradeTransfer_StocktoBank", "SendRequest");
		showProgress();
		app.tradeNet.setHandler(messageHandler);
		// Direction 0: from the broker account to the bank.
		app.tradeNet.queryByName(selectedBankInfo.bankCode, selectedBankInfo.accountNo, selectedBankInfo.currencyCode, moneyEdit.getText().toString(),
				0, moneyPasswordEdit.getText().toString(), bankPasswordEdit.getText().toString());
	}
}
