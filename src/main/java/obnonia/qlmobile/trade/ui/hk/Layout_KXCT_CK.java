/*
 * Builds a bank transfer form in code: the session's bank list fills the spinner in the same
 * order, so a spinner position indexes bankInfos directly. The commit tap validates the bank and
 * amount and sends one request, and handler reports its 41 reply. The direction field picks
 * deposit or withdrawal for both the labels and the request.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;

/**
 * 存款 (function 3011): moves an amount from the chosen bank account into the trade account
 * (146/41, direction 1). Layout_KXCT_QK is the same form for 取款.
 */
public class Layout_KXCT_CK extends TradeBuySell_Base {
	protected TradeTabHost_Trade tabHost;
	/**
	 * Set once per form and sent unchanged with each request, so one instance only ever deposits
	 * or only ever withdraws.
	 */
	protected int direction;	// 转账方向 1：转入，0：转出
	protected Spinner bankSpinner;
	protected EditText amountEdit;
	protected EditText fundPasswordEdit;
	protected EditText bankPasswordEdit;

	public Layout_KXCT_CK(Context context, TradeTabHost_Trade tabHost) {
		this(context, tabHost, 1);
	}

	/**
	 * Protected so only subclasses such as the withdrawal form can pick the direction; the public
	 * constructor fixes it at 1.
	 */
	protected Layout_KXCT_CK(Context context, TradeTabHost_Trade tabHost, int direction) {
		super(context);
		this.tabHost = tabHost;
		this.direction = direction;
		activity = tabHost;
		View content = LayoutInflater.from(context).inflate(R.layout.trade_kxct, null);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ArrayList<String> banks = new ArrayList<String>();
		// Each entry joins the bank name and currency name with a space; its index matches
		// bankInfos.
		for (FundAccount.BankInfo bank : app.session.bankInfos) {
			banks.add(bank.yhmc + " " + bank.hbmc);
		}
		bankSpinner = (Spinner) findViewById(R.id.spn_bank);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, banks);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(adapter);
		amountEdit = (EditText) findViewById(R.id.edit_amount);
		fundPasswordEdit = (EditText) findViewById(R.id.edit_password);
		bankPasswordEdit = (EditText) findViewById(R.id.edit_bank_password);
		Button commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setText(direction == 1 ? "存  款" : "取  款");
		commitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendTransfer();
			}
		});
	}

	protected void sendTransfer() {
		int position = bankSpinner.getSelectedItemPosition();
		// An empty bank list gives position -1, so the form reports no usable bank instead of
		// indexing the list.
		if (position < 0 || position >= app.session.bankInfos.size()) {
			MessageHelper.showDialog(context, "没有可用的银行账户！");
			return;
		}
		// The amount is sent as typed; parsing only rejects text that is not a number above 0, so
		// "100.5" passes unchanged while "abc" or "-5" is refused.
		String amount = amountEdit.getText().toString();
		double value = 0;
		try {
			value = Double.parseDouble(amount);
		}
		catch (NumberFormatException e) {
			value = 0;
		}
		if (value <= 0) {
			MessageHelper.showDialog(context, "金额不正确！");
			return;
		}
		FundAccount.BankInfo bank = app.session.bankInfos.get(position);
		loading = true;
		showProgress();
		app.tradeNet.setHandler(handler);
		// Both passwords are sent as typed, empty or not; the reply comes to handler because it
		// was set just before.
		app.tradeNet.queryByName(bank.bankCode, bank.accountNo, bank.currencyCode, amount, direction,
				fundPasswordEdit.getText().toString(), bankPasswordEdit.getText().toString());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				setBusy(false);
				// Only the amount is cleared after success; the bank choice and both password
				// fields keep their values.
				if (msg.arg1 == 41) {
					firstDialog = new AlertDialog.Builder(app.mainActivity)
					.setTitle("提示")
					.setMessage(direction == 1 ? "存款请求已提交！" : "取款请求已提交！")
					.setPositiveButton("确定", null).create();
					firstDialog.show();
					amountEdit.setText("");
				}
				break;
			case 201:
				procMsgResult(msg);
				break;
			case 202:
				procMsgLock(msg);
				break;
			case 203:
				procMsgTimeout(msg);
				break;
			case 204:
				procMsgDisconnect(msg);
				break;
			}
		}
	};
}
