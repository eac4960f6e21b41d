/*
 * Lets the user convert fund shares from one fund code into a target code. Text from the layout's
 * network listener is sent as a fund-info query. Replies reach dispatchMessage through the shared
 * trade handler. The account reply fills fundAccount and convertCode, then the code fetches either
 * the account list or the holdings. A button click checks the input and shows a confirmation
 * dialog, and confirming it submits the conversion with those stored fields. Every request first
 * registers this activity's handler with myApp so that the reply comes back here.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.view.fund.ExchangeLayout;

public class ExchangeActivity extends TradeBaseActivity {

	/**
	 * The four string fields below are filled only by handleAccountInfo. Until that reply arrives,
	 * submitTransfer, queryBalance and handleAvailableAmount read null from them.
	 */
	private ExchangeLayout layout;
	private String fundCode;
	private String fundName;
	private String convertCode;
	private String fundAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_exchange);
		// 初始化Handler
		this.handler = new TradeHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				ExchangeActivity.this.dispatchMessage(msg);

				super.handleMessage(msg);
			}
		};
		initViews();
	}

	private void dispatchMessage(Message msg) {
		Logger.info("msg.what====" + msg.what);
		Logger.info("msg.arg1====" + msg.arg1);
		// A what of 200 is routed further by arg1 (59, 54, 53 or 58), and any other arg1 is
		// ignored. A what of 201 clears the form and its focus.
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 59:
				handleAccountInfo(msg);
				break;
			case 54:
				handleAvailableAmount(msg);
				break;
			case 53:
				handleContractNo(msg);
				break;
			case 58:
				handleRefresh(msg);
				break;
			default:
				break;
			}
			break;
		case 201: {
			layout.reset();
			layout.clearFocus();
		}
			break;
		default:
			break;
		}
	}

	public void initViews() {
		layout = (ExchangeLayout) findViewById(R.id.exchangeLayout);
		layout.setOnButtonClickListener(buttonClickListener);
		layout.setOnNetWorkListener(netWorkListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("-----------onResume------------------");
		refresh();
	}

	private void refresh() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Moving focus to the null_input view pulls focus off the editable fields when the screen
		// pauses. If that view is absent, nothing happens.
		View null_input = (View) layout.findViewById(R.id.null_input);
		if (null_input != null) {
			null_input.requestFocus();
			null_input.requestFocusFromTouch();
		}
	}

	private void queryAccountInfo() {
		// The handler must be set before sending, because the reply goes to whichever handler
		// myApp holds at that moment.
		myApp.setTradeHandler(this.handler);
		TradeRequests.queryFundAccounts(myApp.tradeNet, myApp.session);
	}

	private void sendConvertQuery(String zhfe) {
		myApp.setTradeHandler(handler);
		// The text the user entered goes in as the third argument, and every other argument is
		// fixed.
		TradeRequests.queryFundInfo(myApp.tradeNet, myApp.session, "", "",
				zhfe, 0, 0);
	}

	private void submitTransfer(FundAccount account, String zhdm, String zhfe) {
		myApp.setTradeHandler(this.handler);
		// The fund account number is looked up from the fundAccount value that the last account
		// reply stored.
		String jjzh = account.getFundAccountNo(fundAccount);
		Logger.info("基金账号jjzh=" + jjzh);
		TradeRequests.submitConvert(myApp.tradeNet, account, jjzh, fundAccount,
				convertCode, zhdm, zhfe);
	}

	private void queryBalance(FundAccount myAccount) {
		myApp.setTradeHandler(this.handler);
		String jjzh = myAccount.getFundAccountNo(fundAccount);
		Logger.info("基金账号jjzh=================" + jjzh);
		TradeRequests.queryFundKeep(myApp.tradeNet, myAccount, jjzh,
				fundAccount, convertCode, 0);
	}

	// 处理对话框确认的事件
	private void onTransferConfirmed() {
		// This check is repeated here because the fields may change while the dialog is open. If
		// the code is no longer 6 characters, confirming does nothing.
		if (layout.getCode().length() == 6) {
			Logger.info("基金代码zqdm=====" + layout.getCode());
			// 转还代码
			String zhdm = layout.getZHDM();
			Logger.info("转还代码zhdm=====" + zhdm);
			// 转换份额
			String zhfe = layout.getZHFE();
			Logger.info("转换zqdm=====" + zhfe);
			// myApp.session is passed as the FundAccount that the conversion is submitted against.
			submitTransfer(myApp.session, zhdm, zhfe);
		}
	}

	private void handleAccountInfo(Message msg) {
		TradeResponse response = (TradeResponse) msg.obj;
		// Only the first row of the reply is read, using columns 30, 8, 9 and 41.
		response.moveToFirst();
		fundAccount = response.getString(30);
		convertCode = response.getString(8);
		fundCode = response.getString(9);
		fundName = response.getString(41);
		layout.setValues(fundCode, fundName);
		// 账户信息
		if (myApp.session.records.size() == 0) {
			queryAccountInfo();
		} else {
			Logger.info("OFAccountInfo.size===" + myApp.session.records.size());
			queryBalance(myApp.session);
		}
	}

	private void handleContractNo(Message msg) {
		TradeResponse response = (TradeResponse) msg.obj;
		response.moveToFirst();
		Logger.info("合同序号value=====" + response.getString(10));
	}

	private void handleRefresh(Message msg) {
		queryBalance(myApp.session);
	}

	private void handleAvailableAmount(Message msg) {
		// The available share count is read from the session, keyed by the convertCode from the
		// last account reply.
		layout.setKYFE(myApp.session.getValue(convertCode));
	}

	@Override
	public void showMessageDialog(String title, String message) {
		 // Any call to showMessageDialog on this activity shows a dialog whose confirm button runs
		 // onTransferConfirmed. Cancel only closes the dialog.
		 new AlertDialog.Builder(context)
		 .setTitle(title)
		 .setMessage(message)
		 .setCancelable(false)
		 .setPositiveButton("确定",
		 new DialogInterface.OnClickListener() {
		
		 @Override
		 public void onClick(DialogInterface dialog,
		 int which) {
		 dialog.dismiss();
		 onTransferConfirmed();
		 }
		
		 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 }
		 })
		 .create().show();
	}

	ExchangeLayout.ButtonClickListener buttonClickListener = new ExchangeLayout.ButtonClickListener() {
		@Override
		public void onButtonClick(ExchangeLayout view, Button btn) {
			ExchangeActivity.this.onButtonClick(view, btn);
		}
	};

	ExchangeLayout.NetWorkListener netWorkListener = new ExchangeLayout.NetWorkListener() {
		@Override
		public void onNetworkResult(String Str) {
			sendConvertQuery(Str);
		}
	};

	private void onButtonClick(ExchangeLayout view, Button btn) {
		// Example: code "000001", target "000002" and shares "100" pass these checks and open the
		// confirmation dialog. An empty share field leads to the error prompt instead.
		if (view.getCode().length() == 6
				&& view.getZHDM().length() == 6
				&& !view.getZHFE().equals("")) {
			
			String title = "开放式基金" + btn.getText();
			StringBuffer sb = new StringBuffer();
			sb.append("转换代码：").append(convertCode).append("\n");
			sb.append("目标代码：").append(view.getZHDM()).append("\n");
			sb.append("转换份额：").append(view.getZHFE()).append("\n");
			sb.append("\n");
			sb.append("您确认转换吗？");
			showMessageDialog(title, sb.toString());
		} else {
			// Calling super here shows a plain prompt, so this error dialog cannot trigger a
			// submission.
			super.showMessageDialog("提示", "基金代码或转换份额不正确！");
		}
	}

}
