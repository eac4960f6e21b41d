/*
 * Shows a merge-bargain style list over the chosen dates, using requestId 11 and functionId 10012
 * on the shared paging screen. It differs from the history variant only in those ids and in
 * sending app.tradeNet.queryRecordCredit. Records become maps of configured keys to values and are
 * coloured by their type field.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

public class TradeQuery_MergeBargain  extends TradeQuery_Base{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replies are routed to this screen only when their arg1 equals 11.
		requestId = 11;
		functionId = 10012;
		loadColumns();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Hooks the date listeners the base class created but left unattached.
		startDateButton.setOnClickListener(startDateClickListener);
		endDateButton.setOnClickListener(endDateClickListener);
		listView.setOnScrollListener(scrollListener);
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < rowItems.size()) {
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}


	@Override
	protected CellList buildItemView(Map<String, String> row) {
			CellList rowItem = new CellList();
			int rowColor = Color.BLACK;
			if (businessType == 1) {
				rowColor = TradeColors.RED;
			} else if (businessType == 2) {
				rowColor = TradeColors.GREEN;
			}
			// The cell width is (screen width - 30) / column count, for example (720 - 30) / 5 =
			// 138 pixels.
			int cellWidth = (int) (app.displayMetrics.widthPixels - (15*2))/ columnTitles.length;
			for (int i = 0; i < app.displayColumnIds.size(); i++) {
				String cellText = row.get((String)app.columnKeyMap.get(app.displayColumnIds.get(i)));
				rowItem.addCell(cellText, cellWidth, rowColor);
			}
			return rowItem;
		}

	@Override
	protected Map<String, String> buildRow(int i) {
		if (response == null || i < 0) {
			return null;
		}
		response.moveToRow(i);
		Map<String, String> row = new HashMap<String, String>();
		for (int j = 0; j < columnKeys.length; j++) {
			String key = columnKeys[j].toString();
			String val = new String();
			// Fields 22 and 38 are fetched as integers and stringified; the others come back as
			// strings.
			if (columnTypes[j] == 22
					|| columnTypes[j] == 38) {
				val = String.valueOf(response.getInt(columnTypes[j]));
			} else {
				val = response.getString(columnTypes[j]);
			}
			row.put(key, val);
		}
		// The record's field 20 sets businessType, which selects red for 1 and green for 2 in
		// buildItemView.
		businessType = response.getInt(20);
		return row;
	}

	@Override
	public void requestData(int mode) {
		// A pending skip is consumed here and no request is sent.
		if (app.skipNextRequest == true) {
			app.skipNextRequest = false;
			return;
		} else {
			if (startDateText.length() == 0 || endDateText.length() == 0) {
				Logger.errorWithTag("TradeQuery_MergeBargain", "SendRequest: Date is null!");
				return;
			}
		}

		Logger.debugWithTag("TradeQuery_MergeBargain", "SendRequest");
		// A full reload clears both lists and rewinds the offset; mode 0 appends a page from
		// pageOffset.
		if (mode != 0) {
			rows.clear();
			rowItems.clear();

			pageOffset = 0;
		}
		loading = true;
		((TradeListAdapter) adapter).setLoading(true);
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.queryRecordCredit(pageOffset, pageSize, startDateText, endDateText);
	}

	@Override
	protected void openDetail(Message msg) {
		// The selected row and the column keys are left on the application object for
		// TradeDetailActivity to read.
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = columnKeys;
		intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "成交详细");
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
