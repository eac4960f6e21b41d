/*
 * Shows a paged list from a trade history query and opens a detail screen for a chosen row.
 * onCreate sets the base-class ids, then runs loadColumns, initViews, buildHeader and
 * initListeners in that order, clears the shared skip flag and asks for the first page.
 * requestData sends the query through the shared app.tradeNet with this screen's handler.
 * getRowData turns each result row into a map keyed by columnKeys. onDetail passes one row and the
 * keys to TradeDetailActivity through app fields.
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

// 融资融券查询
public class RR_TradeQuery_YPC extends SH_TradeQuery_HVList_Base {

	/**
	 * Not read: onCreate sets the base class's functionId, which loadColumns reads.
	 */
	public int functionId2 = 10118;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned after super.onCreate and before the setup calls below, so those calls see this
		// screen's ids.
		functionId = 10118;
		requestId = 118;
		
		loadColumns();
		initViews();
		buildHeader();
		initListeners();

		// requestData returns early while this flag is set, so it is cleared first or the initial
		// load could be dropped.
		app.skipNextRequest = false;		
		startPos = 0;
		// A nonzero act empties the list and starts from position 0.
		requestData(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// The request carries only a start position and page size, so the date pickers are hidden
		// and the button just reloads.
		queryButton.setText("刷新");
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		// Set after super.initListeners, so this is the listener left on listView. A tap only
		// passes a bounds check against rowItems.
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
		// The flag skips one call only: it is cleared as it is read, so the next requestData goes
		// through.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag("RR_TradeQuery_YPC", "SendRequest");
		// With act 0, the rows and startPos are kept and the next page is appended. Any other
		// value restarts from the top.
		if (act != 0) {
			rowMaps.clear();
			rowItems.clear();
			startPos = 0;
		}
		// Set before sending, so the adapter shows the loading state until the handler gets the
		// reply.
		loading = true;
		adapter.setLoading(true);
		
		// tradeNet is shared through app, so this screen's handler is installed on each request to
		// receive the reply.
		app.tradeNet.setHandler(handler);
		app.tradeNet.queryHistoryPaged(0, startPos, pageSize);

		Logger.debugWithTag("RR_TradeQuery_YPC", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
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
		
		// The getInt and getString calls below read from the row this call selects.
		queryResult.moveToRow(pos);	
		row = new HashMap<String, String>();
		for (int i = 0; i < columnKeys.length; i++) {
			String key = columnKeys[i].toString();
			String value = new String();
			// 类型为7的列按数值读取
			if (7 == columnTypes[i]) {
				// The number is stored as decimal text, for example 25 becomes "25".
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
		// msg.arg1 is the row index into rowMaps. The detail screen reads the row and keys from
		// app fields, and the bundle carries only the title.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;
		detailIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}
	
}
