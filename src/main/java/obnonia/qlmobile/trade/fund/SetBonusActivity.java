/*
 * Works like the order screen. Each code edit clears the name and mode, and a 6-character code
 * sends 54. Its reply shows the name (field 9) and the current mode (field 55), or a not-held
 * note. Commit checks the length and sends 64 with the spinner position as the mode. The 64 reply
 * shows the mode now set and sends 54 again. Both requests pass getFundAccountNo("") as the fund
 * account.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.TradeRequests;

/**
 * 基金分红方式设置（基金交易的标签页）：输入持有的基金代码后显示其当前分红方式（54），
 * 选择现金分红或红利再投资后设置（64）。
 */
public class SetBonusActivity extends TradeBaseActivity {
	private EditText codeEdit;
	private EditText nameEdit;
	private EditText modeEdit;
	private Spinner modeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_set_bonus);
		codeEdit = (EditText) findViewById(R.id.simple_input_0);
		nameEdit = (EditText) findViewById(R.id.simple_input_3);
		modeEdit = (EditText) findViewById(R.id.simple_input_4);
		modeSpinner = (Spinner) findViewById(R.id.spinner_1);
		codeEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				nameEdit.setText("");
				modeEdit.setText("");
				if (s.length() == 6) {
					queryHolding();
				}
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the code length is checked; the holding need not have been found first.
				if (codeEdit.getText().length() != 6) {
					showMessageDialog("提示", "基金代码不正确！");
					return;
				}
				myApp.setTradeHandler(handler);
				// The spinner position is sent as the mode value, so its items must stay in the
				// order 0 现金分红, 1 红利再投资.
				TradeRequests.setBonus(myApp.tradeNet, myApp.session, myApp.session.getFundAccountNo(""),
						codeEdit.getText().toString(), modeSpinner.getSelectedItemPosition());
			}
		});
		handler = new TradeHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200 && msg.arg1 == 54) {
					TradeResponse response = (TradeResponse) msg.obj;
					if (response.getRecordCount() == 0) {
						nameEdit.setText("未持有该基金");
					} else {
						response.moveToFirst();
						nameEdit.setText(response.getString(9));
						modeEdit.setText(response.getString(55));
					}
				} else if (msg.what == 200 && msg.arg1 == 64) {
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();
					showMessageDialog("提示", "分红方式已设为" + response.getString(55));
					// Queries again so the mode field shows the new setting.
					queryHolding();
				}
				super.handleMessage(msg);
			}
		};
	}

	private void queryHolding() {
		myApp.setTradeHandler(handler);
		// The second fund account is sent empty and the type as 0; only the code comes from the
		// screen.
		TradeRequests.queryFundKeep(myApp.tradeNet, myApp.session, myApp.session.getFundAccountNo(""), "",
				codeEdit.getText().toString(), 0);
	}
}
