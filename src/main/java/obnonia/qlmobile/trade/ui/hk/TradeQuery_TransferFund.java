/*
 * Lists cash movements between a start and end date as a paged screen on TradeQuery_Base, sent
 * through resetAccountCredit. The date buttons keep their visibility and get picker listeners, and
 * requestData sends nothing while either date text is empty. fillList takes the total count from
 * app.tradeResultCode, builds each received record into a row map and a cell list at its absolute
 * position pageOffset + i, and stops once that total is reached. Row colour comes from the
 * businessType left by buildRow.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import obnonia.qlmobile.trade.ui.TradeColors;

/**
 * 查询-资金流水
 */
public class TradeQuery_TransferFund extends TradeQuery_Base {
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		
		requestId = 13;
		functionId = 10014;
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
		
		// Unlike the today screens, the date buttons stay visible and open the pickers.
		startDateButton.setOnClickListener(startDateClickListener);
		endDateButton.setOnClickListener(endDateClickListener);
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, 
					View v, int index, long row) {
				if (index < rowItems.size()) {
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void fillList() {
		// tradeResultCode is used as the total record count; zero clears everything already loaded
		// so an empty result shows an empty list.
		totalCount = app.tradeResultCode;
		
		if (totalCount == 0) {
			rows.clear();
			rowItems.clear();
		}
		
		// Records go to absolute index pageOffset + i and the break caps the list at totalCount,
		// e.g. totalCount 25, pageOffset 20 and 10 records received: i = 0..4 are stored
		// (positions 21..25) and i = 5 gives 26 > 25 and stops.
		for (int i = 0; i < response.getRecordCount(); i++) {
			if (pageOffset + i + 1 > totalCount) { break; }
			Map<String, String> row = buildRow(i);
				
			// A null row ends the fill early and returns without notifying the adapter.
			if (row == null) {
				Logger.errorWithTag("TradeQuery_TransferFund", "loadDetailInfo = null");
				return;
			} else {
				// An existing index is overwritten, so refetching a page replaces its rows rather
				// than duplicating them; a new index is appended.
				if (pageOffset + i < rows.size()) {
					rows.set(pageOffset + i, row);
				} else {
					rows.add(row);
				}
			}
			
			// Built right after buildRow so it colours with this record's businessType.
			TradeListItemView.CellList itemView = buildItemView(row);
			if (pageOffset + i < rowItems.size()) {
				rowItems.set(pageOffset + i, itemView);
			} else {
				rowItems.add(itemView);
			}
		} 
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected TradeListItemView.CellList buildItemView(Map<String, String> item) {
		int businessColor = 0xFF000000; // black
		TradeListItemView.CellList detailInfo = new TradeListItemView.CellList();
		// Types 1 and 32 colour the row red, 2 and 33 green; anything else stays black.
		if (businessType == 1 || businessType == 32) {
			businessColor = TradeColors.RED;
		} else if (businessType == 2 || businessType == 33) {
			businessColor = TradeColors.GREEN;
		}
		
		int width = (app.displayMetrics.widthPixels - 30) / columnTitles.length;
		for (int i = 0; i < app.displayColumnIds.size(); i++) {
			String value = app.columnKeyMap.get(app.displayColumnIds.get(i));
			// these columns use a text size of 13
			if (app.displayColumnIds.get(i) == 22 || 
				app.displayColumnIds.get(i) == 24 || 
				app.displayColumnIds.get(i) == 25) {
				detailInfo.addCellWithSize(
						item.get(value),
						13, width, businessColor);
			} else {
				detailInfo.addCell(
						item.get(value), 
						width, businessColor);
			}
		}
		
		return detailInfo;
	}
	
	@Override
	protected Map<String, String> buildRow(int i) {		
		if (response != null && i >= 0 ) {
			response.moveToRow(i);
		} else {
			return null;
		}
			
		Map<String, String> row = new HashMap<String, String>();
		for (int j = 0; j < columnKeys.length; j++) {
			String value = columnKeys[j].toString();
			String displayValue = new String();
			// Every column here is read with getString; no type id is read as an integer.
			displayValue = response.getString(columnTypes[j]);
			
			row.put(value, displayValue);
		}
			
		// This query carries the business type in field 28, not 20.
		businessType = response.getInt(28);
		
		return row;
	}
	
	@Override
	public void requestData(int reset) {
		if( app.skipNextRequest == true ){
			app.skipNextRequest = false;
			return;
		}
		
		// Both dates must be non-empty; otherwise the attempt is only logged, and rows, paging and
		// loading state are left as they were.
		if (startDateText.length() == 0 || endDateText.length() == 0) {
			Logger.errorWithTag("TradeQuery_TransferFund", 
				"SendRequest: Date is null!");
			return;
		}
		
		Logger.debugWithTag("TradeQuery_TransferFund", "SendRequest");
		if (reset != 0) {
			rows.clear();
			rowItems.clear();
			pageOffset = 0;
		}
		
		loading = true;			
		adapter.setLoading(true);
		
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.resetAccountCredit(pageOffset, pageSize, startDateText, endDateText);
	}
	
	@Override
	protected void openDetail(Message msg) {
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = columnKeys;
		intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "现金往来详细");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
};
