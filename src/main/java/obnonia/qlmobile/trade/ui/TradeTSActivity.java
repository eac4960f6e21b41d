package obnonia.qlmobile.trade.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.ui.BaseActivity;

/**
 * Suitability notice. An order reply can name an agreement (extra "xysy", e.g. 4 or 6) that the
 * account must sign before that kind of order; the settings entry opens the page without one (0).
 */
public class TradeTSActivity extends BaseActivity {
	public static final String TAG = TradeTSActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_ts);

		// Without the extra xysy is 0, and the general notice is shown.
		int xysy = getIntent().getIntExtra("xysy", 0);
		((TextView) findViewById(R.id.title)).setText(R.string.trade_ts_title);
		TextView messageText = (TextView) findViewById(R.id.txt_msg);
		// Any positive value is formatted into trade_ts_agreement. Zero or a negative value gives
		// the general notice.
		if (xysy > 0) {
			messageText.setText(getString(R.string.trade_ts_agreement, xysy));
		} else {
			messageText.setText(R.string.trade_ts_notice);
		}

		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
