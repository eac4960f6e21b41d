package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 基金风险测评页面，嵌在FundFXCPActivity与理财交易的内容区中。
 */
public class Layout_Fund_FXCP extends LinearLayout {

	public Layout_Fund_FXCP(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
