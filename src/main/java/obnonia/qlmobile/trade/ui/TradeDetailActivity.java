package obnonia.qlmobile.trade.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.ui.BaseActivity;

/**
 * Detail page of one list row. The list leaves the row (label -> value) and the labels to show in
 * app.detailRow and app.detailKeys before starting this page; the extra "Title" names the page.
 */
public class TradeDetailActivity extends BaseActivity {
	public static final String TAG = TradeDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_detail);

		TextView titleText = (TextView) findViewById(R.id.title);
		// Without a "Title" extra the title shows nothing.
		titleText.setText(getIntent().getStringExtra("Title"));

		// one "label：value" line per key, in the order of the keys
		ArrayList<String> lines = new ArrayList<String>();
		// Without both app.detailRow and app.detailKeys the list is empty.
		if (app.detailRow != null && app.detailKeys != null) {
			for (int i = 0; i < app.detailKeys.length; i++) {
				String key = app.detailKeys[i].toString();
				// A key missing from the row shows an empty value.
				String value = app.detailRow.get(key);
				lines.add(key + "：" + (value == null ? "" : value));
			}
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.trade_detail_item, lines));

		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
