/*
 * Shows the result of a single summary query as a list and opens a detail screen for a chosen row.
 * onCreate sets the base-class ids, then runs loadColumns, initViews, buildHeader and
 * initListeners in order, clears the shared skip flag and sends the first request. requestData
 * asks app.tradeNet for the summary, with this screen's handler receiving the reply. getRowData
 * maps each result row by columnKeys, and onDetail hands a row to TradeDetailActivity through app
 * fields.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HVList_Base;

// 融资融券查询 - 资产负债
public class RR_TradeQuery_ZCFZ extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned after super.onCreate and before the setup calls, so those calls see this
		// screen's ids.
		functionId = 10115;
		requestId = 115;
		
		loadColumns();
		initViews();
		buildHeader();
		initListeners();

		// Cleared so that the requestData(1) call is not skipped by a flag left set elsewhere.
		app.skipNextRequest = false;		
		startPos = 0;
		requestData(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// The query takes no date range, so the date pickers are hidden and the button just
		// reloads.
		queryButton.setText("刷新");
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		// Replaces the listener on listView after the base setup. A tap only passes a bounds check
		// against rowItems.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				if (position < rowItems.size()) {
				}
			}
		};		
		listView.setOnItemClickListener(itemClickListener);		
	}

	// 发送查询请求
	@Override
	public void requestData(int act) {
		// Skips exactly one call, since the flag is cleared as it is read.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag("RR_TradeQuery_ZCFZ", "SendRequest");
		if (act != 0) {
			rowMaps.clear();
			rowItems.clear();
			// startPos is reset, but querySummary is passed only 0, so paging plays no part in
			// this request.
			startPos = 0;
		}
		loading = true;
		adapter.setLoading(true);
		
		// The connection is shared through app, so the handler is set again before each request.
		app.tradeNet.setHandler(handler);
		app.tradeNet.querySummary(0);
	}
	
	@Override
	protected void fillRows() {
		super.fillRows();
	}

	@Override
	protected TradeListItemView.CellList buildRow(Map<String, String> row) {
		return super.buildRow(row);
	}

	@Override
	protected Map<String, String> getRowData(int pos) {
		Map<String, String> row = null;
		// Returns null when there is no result yet or pos is negative.
		if (queryResult == null || pos < 0) {
			return row;
		}
		
		// Selects the row that the column reads below use.
		queryResult.moveToRow(pos);	
		row = new HashMap<String, String>();
		for (int i = 0; i < columnKeys.length; i++) {
			String key = columnKeys[i].toString();
			String value = new String();
			// 类型为6的列按数值读取
			if (6 == columnTypes[i]) {
				// Stored as decimal text, for example 1200 becomes "1200".
				value = String.valueOf(queryResult.getInt(columnTypes[i]));
			}
			else {
				value = queryResult.getString(columnTypes[i]);
			}
			row.put(key, value);
		}	
		return row;
	}

	@Override
	protected void onDetail(Message msg) {
		// msg.arg1 indexes rowMaps. The row and keys go through app fields, and only the title is
		// put in the bundle.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;
		detailIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}
	
}
