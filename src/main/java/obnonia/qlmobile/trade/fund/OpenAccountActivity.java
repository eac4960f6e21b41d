package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.Window;

/**
 * 基金开户，嵌在FundTradeActivity中显示。
 */
public class OpenAccountActivity extends TradeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp.openAccountActivity = this;
	}
}
