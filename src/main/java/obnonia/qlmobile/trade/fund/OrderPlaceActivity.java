package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

/**
 * 基金下单：持仓列表点选的基金代码填入这里。
 */
public class OrderPlaceActivity extends TradeBaseActivity {
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		codeEdit = new EditText(this);
		codeEdit.setHint("基金代码");
		setContentView(codeEdit);
		myApp.orderPlaceActivity = this;
	}

	public void setStockCode(String code) {
		codeEdit.setText(code);
	}
}
