/*
 * Shows a menu of credit-account queries. Each of the nine buttons starts the activity at the same
 * index in queryClasses and passes the button's label as the page title. The instance is also
 * stored on the application as rrQueryActivity.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

/**
 * 融资融券->查询：每个按钮打开一个查询列表，标题经"Title"传入。
 */
public class RR_TradeQueryActivity extends Activity {
	QLMobile app;

	/**
	 * buttonIds and queryClasses are parallel arrays, so their order must match, because the index
	 * of the clicked id picks the class; for example, button_3 opens RR_TradeQuery_ZCFZ.
	 */
	private static final int[] buttonIds = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
			R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };
	private static final Class<?>[] queryClasses = { RR_TradeQuery_RZFZ.class, RR_TradeQuery_RQFZ.class,
			RR_TradeQuery_ZCFZ.class, RR_TradeQuery_WPC.class, RR_TradeQuery_YPC.class, RR_TradeQuery_RZXY.class,
			RR_TradeQuery_RQXY.class, RR_TradeQuery_RZMX.class, RR_TradeQuery_RQMX.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_query_list);
		app = (QLMobile) getApplication();
		app.rrQueryActivity = this;
		// Every id must exist in rr_trade_query_list, or findViewById returns null and
		// setOnClickListener throws.
		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(menuClickListener);
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 新打开的查询界面要发出首个请求
			app.skipNextRequest = false;
			for (int i = 0; i < buttonIds.length; i++) {
				if (v.getId() == buttonIds[i]) {
					// The label of the clicked button travels in the "Title" extra, so renaming a
					// button also renames its query page.
					Intent intent = new Intent(RR_TradeQueryActivity.this, queryClasses[i]);
					Bundle bundle = new Bundle();
					bundle.putString("Title", ((Button) v).getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 交给外层的标签页处理
		return false;
	}
}
