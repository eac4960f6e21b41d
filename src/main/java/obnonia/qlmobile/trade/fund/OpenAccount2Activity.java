/*
 * Shows the open-account view that the parent FundTradeActivity holds; it only works as that
 * activity's child, since it casts getParent().
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.Window;

/**
 * 基金开户（基金交易的标签页）：显示FundTradeActivity嵌入的开户界面（OpenAccountActivity）。
 */
public class OpenAccount2Activity extends TradeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(((FundTradeActivity) getParent()).getOpenAccountView());
	}
}
