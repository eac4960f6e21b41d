/*
 * Typing drives the flow. Every edit of the code clears the shown fund data, and a 6-character
 * code sends 59, whose reply fills the name, net value and shares and keeps the trade account from
 * field 30. The buy and sell buttons check the input, ask for confirmation and send 51 or 52.
 * Their reply shows the contract number, clears the amount and sends 59 again so the shares
 * refresh. setStockCode feeds the same watcher, and the activity stores itself in
 * myApp.orderPlaceActivity.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.TradeRequests;

/**
 * 基金下单：申购（金额）与赎回（份额）。输入6位基金代码后查询基金名称、净值与持有份额（59）；
 * 持仓列表点选的基金代码填入这里。
 */
public class OrderPlaceActivity extends TradeBaseActivity {
	private EditText codeEdit;
	private EditText nameEdit;
	private EditText navEdit;
	private EditText sharesEdit;
	private EditText amountEdit;
	/** 基金查询应答的交易账号（字段30） **/
	private String fundAccount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_order_place);
		codeEdit = (EditText) findViewById(R.id.simple_input_0);
		nameEdit = (EditText) findViewById(R.id.simple_input_3);
		navEdit = (EditText) findViewById(R.id.simple_input_4);
		sharesEdit = (EditText) findViewById(R.id.simple_input_5);
		amountEdit = (EditText) findViewById(R.id.simple_input_2);
		codeEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// fundAccount is reset together with the fields, so the account found for an
				// earlier code isn't kept once the code changes.
				fundAccount = "";
				nameEdit.setText("");
				navEdit.setText("");
				sharesEdit.setText("");
				// Only exactly 6 characters send a query; 5 or 7 leave the fields blank.
				if (s.length() == 6) {
					queryFund();
				}
			}
		});
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmOrder(false);
			}
		});
		findViewById(R.id.btn_sell).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmOrder(true);
			}
		});
		handler = new TradeHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200 && msg.arg1 == 59) {
					showFund((TradeResponse) msg.obj);
				} else if (msg.what == 200 && (msg.arg1 == 51 || msg.arg1 == 52)) {
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();
					showMessageDialog("委托已发送", "合同序号：" + response.getString(10));
					amountEdit.setText("");
					// Refreshes the held shares after the order.
					queryFund();
				}
				super.handleMessage(msg);
			}
		};
		myApp.orderPlaceActivity = this;
	}

	public void setStockCode(String code) {
		// The change goes through the watcher, so a 6-character code also triggers the query.
		codeEdit.setText(code);
	}

	private void queryFund() {
		myApp.setTradeHandler(handler);
		TradeRequests.queryFundInfo(myApp.tradeNet, myApp.session, "", "", codeEdit.getText().toString(), 0, 0);
	}

	private void showFund(TradeResponse response) {
		// No rows means the code matched no fund; the name field says so and fundAccount stays
		// empty.
		if (response.getRecordCount() == 0) {
			nameEdit.setText("基金代码不存在");
			return;
		}
		response.moveToFirst();
		fundAccount = response.getString(30);
		nameEdit.setText(response.getString(9));
		navEdit.setText(response.getString(42));
		sharesEdit.setText(response.getString(41));
	}

	/** 代码与金额（份额）都填了才请用户确认，确认后发出申购（51）或赎回（52） */
	private void confirmOrder(final boolean redeem) {
		final String kind = redeem ? "赎回" : "申购";
		final String code = codeEdit.getText().toString();
		final String amount = amountEdit.getText().toString();
		// Only the code length and the presence of an amount are checked; the amount is sent as
		// typed.
		if (code.length() != 6 || amount.length() == 0) {
			showMessageDialog("提示", "基金代码或" + (redeem ? "赎回份额" : "申购金额") + "不正确！");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("基金代码：").append(code).append("\n");
		sb.append("基金名称：").append(nameEdit.getText()).append("\n");
		sb.append(redeem ? "赎回份额：" : "申购金额：").append(amount).append("\n");
		sb.append("\n");
		sb.append("您确认").append(kind).append("吗？");
		new AlertDialog.Builder(quoteListH).setTitle("开放式基金" + kind).setMessage(sb.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						myApp.setTradeHandler(handler);
						// code and amount are fixed when the dialog opens, but fundAccount is read
						// when 确定 is pressed.
						TradeRequests.submitOrder(myApp.tradeNet, myApp.session,
								myApp.session.getFundAccountNo(fundAccount), code, amount, redeem);
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
