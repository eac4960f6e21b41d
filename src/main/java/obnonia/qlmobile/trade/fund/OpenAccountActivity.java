/*
 * Requests run in a chain on one handler. onCreate asks for the companies (60). Their reply fills
 * the spinner and asks for the opened accounts (58). A successful opening (61) asks for 58 again,
 * so the opened list updates. The spinner names and companyCodes are filled together, so a spinner
 * position indexes its code. The activity stores itself in myApp.openAccountActivity.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.TradeRequests;

/**
 * 基金开户，嵌在FundTradeActivity中显示：列出基金公司（60）与已开户的公司（58），
 * 在选中的基金公司开立基金账户（61）。
 */
public class OpenAccountActivity extends TradeBaseActivity {
	private Spinner companySpinner;
	private EditText openedEdit;
	/** 基金公司代码，与下拉框的名称一一对应 **/
	private ArrayList<String> companyCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_open_account);
		companySpinner = (Spinner) findViewById(R.id.spinner_1);
		openedEdit = (EditText) findViewById(R.id.simple_input_3);
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = companySpinner.getSelectedItemPosition();
				// Catches the case of no selection (-1) and the time before the company list
				// arrives.
				if (position < 0 || position >= companyCodes.size()) {
					showMessageDialog("提示", "请选择基金公司！");
					return;
				}
				// Registers this screen's handler again before sending, so the reply is routed
				// here.
				myApp.setTradeHandler(handler);
				TradeRequests.openAccount(myApp.tradeNet, myApp.session, companyCodes.get(position));
			}
		});
		handler = new TradeHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					TradeResponse response = (TradeResponse) msg.obj;
					switch (msg.arg1) {
					case 60:
						showCompanies(response);
						break;
					case 58:
						showAccounts(response);
						break;
					case 61:
						response.moveToFirst();
						// Field 50 of the first row holds the new fund account.
						showMessageDialog("开户成功", "基金账号：" + response.getString(50));
						TradeRequests.queryFundAccounts(myApp.tradeNet, myApp.session);
						break;
					default:
						break;
					}
				}
				// Every message also goes on to TradeHandler, including the ones handled above.
				super.handleMessage(msg);
			}
		};
		myApp.openAccountActivity = this;
		myApp.setTradeHandler(handler);
		TradeRequests.queryFundCompanies(myApp.tradeNet, myApp.session, "", "");
	}

	private void showCompanies(TradeResponse response) {
		ArrayList<String> names = new ArrayList<String>();
		companyCodes.clear();
		for (int i = 0; i < response.getRecordCount(); i++) {
			response.moveToRow(i);
			// Field 30 is the company code and field 31 its name, at the same index in both lists.
			companyCodes.add(response.getString(30));
			names.add(response.getString(31));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		companySpinner.setAdapter(adapter);
		TradeRequests.queryFundAccounts(myApp.tradeNet, myApp.session);
	}

	private void showAccounts(TradeResponse response) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < response.getRecordCount(); i++) {
			response.moveToRow(i);
			// Joins the names with 、: rows A and B give "A、B", and no rows leave the field empty.
			sb.append(i == 0 ? "" : "、").append(response.getString(31));
		}
		openedEdit.setText(sb.toString());
	}
}
