package obnonia.qlmobile.trade.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.ui.BaseActivity;

/**
 * Dynamic token page, opened by the login screen's "口令同步" button when the safe type is 4. It tells
 * how to bring the token back in step: the next login simply sends the number the token shows.
 */
public class TradeDTKLActivity1 extends BaseActivity {
	public static final String TAG = TradeDTKLActivity1.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the notice layout; only the title and message text differ.
		setContentView(R.layout.trade_ts);

		((TextView) findViewById(R.id.title)).setText(R.string.trade_dtkl_title);
		((TextView) findViewById(R.id.txt_msg)).setText(R.string.trade_dtkl_msg);

		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back only closes this page.
				finish();
			}
		});
	}
}
