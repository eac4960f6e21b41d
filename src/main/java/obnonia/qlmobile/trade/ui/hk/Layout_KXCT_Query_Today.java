/*
 * Lists transfer records as text rows. The constructor inflates the layout, loads the function's
 * column config and sends the first query at once. Each query, from the button or the constructor,
 * sends the date from getQueryDate, and a 44 reply rebuilds every row through loadRows. Subclasses
 * change only the date.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;

/**
 * 当日存取款查询 (function 3013): the transfer records (146/44), one list row per record with the
 * fields that the function's column config names. Layout_KXCT_Query_History asks from a date on.
 */
public class Layout_KXCT_Query_Today extends TradeBuySell_Base {
	protected TradeTabHost_Trade tabHost;
	protected int functionId;
	protected ColumnConfig columnConfig;
	/**
	 * The adapter wraps this same list, so loadRows edits it in place and then notifies the
	 * adapter.
	 */
	protected ArrayList<String> rows = new ArrayList<String>();
	protected ArrayAdapter<String> adapter;
	protected Button dateButton;

	public Layout_KXCT_Query_Today(Context context, TradeTabHost_Trade tabHost, int functionId) {
		super(context);
		this.tabHost = tabHost;
		this.functionId = functionId;
		activity = tabHost;
		View content = LayoutInflater.from(context).inflate(R.layout.trade_kxct_query, null);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The config must be loaded before sendRequest, because loadRows reads it when the reply
		// arrives.
		columnConfig = app.accountStore.getColumnConfig(functionId);
		adapter = new ArrayAdapter<String>(context, R.layout.trade_buysell_spinier, rows);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		dateButton = (Button) findViewById(R.id.btn_date_start);
		findViewById(R.id.btn_query).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendRequest();
			}
		});
		sendRequest();
	}

	/** The first date asked for: today. */
	protected String getQueryDate() {
		// The same Calendar is used for all three parts, giving year, month and day as eight
		// digits.
		return String.format(Locale.US, "%1$tY%1$tm%1$td", Calendar.getInstance());
	}

	/**
	 * Routes replies to this form's handler before sending, since app.tradeNet serves one handler
	 * at a time.
	 */
	protected void sendRequest() {
		loading = true;
		showProgress();
		app.tradeNet.setHandler(handler);
		app.tradeNet.queryTransferDetail(getQueryDate());
	}

	protected void loadRows(TradeResponse response) {
		// Old rows are dropped first, so an empty reply leaves an empty list.
		rows.clear();
		for (int i = 0; i < response.getRecordCount(); i++) {
			response.moveToRow(i);
			StringBuilder row = new StringBuilder();
			// Stops at the shorter of the two arrays, so a config with three keys and two indexes
			// shows two lines per record, such as "金额：100" and a second line.
			for (int k = 0; k < columnConfig.fieldKeys.length && k < columnConfig.fieldIndexes.length; k++) {
				if (k > 0) {
					row.append('\n');
				}
				row.append(columnConfig.fieldKeys[k]).append("：").append(response.getString(columnConfig.fieldIndexes[k]));
			}
			rows.add(row.toString());
		}
		adapter.notifyDataSetChanged();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				setBusy(false);
				// Only a 44 reply fills the list; other successful replies just clear the busy
				// state.
				if (msg.arg1 == 44) {
					loadRows((TradeResponse) msg.obj);
				}
				break;
			case 201:
				procMsgResult(msg);
				break;
			case 202:
				procMsgLock(msg);
				break;
			case 203:
				procMsgTimeout(msg);
				break;
			case 204:
				procMsgDisconnect(msg);
				break;
			}
		}
	};
}
