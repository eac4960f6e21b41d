/*
 * A fund trading tab host that builds its own views for holdings (100) and the risk test (1007),
 * and opens FundTradeActivity for ids 41 to 46. The holdings view it builds is kept, so onResume
 * can reload it.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 基金交易TAB界面：持仓(100，基金持仓与资金配置1008/1009)与风险测评(1007)；
 * 41-46（下单、持仓、查询、分红、转换、开户）在基金交易界面FundTradeActivity中打开对应标签页。
 */
public class TradeTabHost_Fund extends TradeTabHost_Base {

	public static final String TAG2 = TradeTabHost_Fund.class.getSimpleName();

	// 持仓界面
	Layout_Trade_Keep keepView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance on the shared application object.
		qlMobileApp.fundTabHost = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debugWithTag(TAG2, "onResume");
		// Only the holdings function reloads on return, and only after getCommonFunctionView has
		// built its view.
		if (functionId == 100 && keepView != null) {
			keepView.refreshData();
		}
	}

	@Override
	protected boolean launchFullScreenFunction(int functionId) {
		// Ids 41 to 46 inclusive take this path; 40 or 47, for example, fall to the base handling.
		if (functionId < 41 || functionId > 46) {
			return super.launchFullScreenFunction(functionId);
		}
		Intent intent = new Intent(this, FundTradeActivity.class);
		intent.putExtra("function_id", functionId);
		startActivity(intent);
		return true;
	}

	@Override
	public View getCommonFunctionView(int functionId) {
		if (functionId == 100) {
			// Each call replaces keepView, so onResume refreshes only the most recent view.
			keepView = new Layout_Trade_Keep(context, this);
			return keepView;
		}
		return null;
	}

	@Override
	public View getQueryFunctionView(int functionId) {
		if (functionId == 1007) {
			return new Layout_Fund_FXCP(context);
		}
		return null;
	}
}
