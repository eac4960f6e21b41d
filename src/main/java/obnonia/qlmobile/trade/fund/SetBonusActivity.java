package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.Window;

/**
 * 基金分红方式设置（基金交易的标签页）
 */
public class SetBonusActivity extends TradeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
