/*
 * Lists stock movements over a chosen date range as a paged screen on TradeQuery_Base, sent
 * through checkAccountCredit. The date buttons stay visible with picker listeners, and requestData
 * sends nothing until both date texts are non-empty. buildRow reads the columns of each record,
 * turning type ids 26 and 27 into integer text, and leaves the record's business type from field
 * 28 in the shared businessType field. buildItemView reads that field to colour the row. List
 * filling is inherited rather than overridden.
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
 * 查询-股票流水
 */
public class TradeQuery_TransferStock extends TradeQuery_Base {
	@Override
	protected void onCreate(Bundle instance) {
		
		super.onCreate(instance);
		
		requestId = 12;
		functionId = 10013;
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
		
		// Dates are chosen through the pickers, since every request needs both.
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
	protected TradeListItemView.CellList buildItemView(Map<String, String> item) {
		int businessColor = 0xFF000000; // black
		TradeListItemView.CellList detailInfo = new TradeListItemView.CellList();
		// Type 1 colours the row red, type 2 green, other values black.
		if (businessType == 1) {
			businessColor = TradeColors.RED;
		} else if (businessType == 2) {
			businessColor = TradeColors.GREEN;
		}
		
		// Uses the full screen width with no 30-pixel margin, e.g. 720 px over 6 titles gives 120
		// px per cell.
		int width = app.displayMetrics.widthPixels / columnTitles.length;
		for (int i = 0; i < app.displayColumnIds.size(); i++) {
			String value = app.columnKeyMap.get(app.displayColumnIds.get(i));
			// these columns use a text size of 13
			if (app.displayColumnIds.get(i) == 24 || 
					app.displayColumnIds.get(i) == 22 ||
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
		// Null response or negative index yields a null row instead of a cursor move.
		if (response != null && i >= 0 ) {
			response.moveToRow(i);
		} else {
			return null;
		}
			
		Map<String, String> row = new HashMap<String, String>();
		for (int j = 0; j < columnKeys.length; j++) {
			String value = columnKeys[j].toString();
			String displayValue = new String();
			// these fields are read as integers
			if( columnTypes[j] == 26 || columnTypes[j] == 27 ){
				displayValue = String.valueOf(response.getInt(columnTypes[j]));
			} else {
				displayValue = response.getString(columnTypes[j]);
			}
			
			row.put(value, displayValue);
		}
			
		// Field 28 holds the business type here; buildItemView reads it from the shared field.
		businessType = response.getInt(28);
		
		return row;
	}
	
	@Override
	public void requestData(int reset) {
		// One pending skip is consumed and no request is sent.
		if( app.skipNextRequest == true ){
			app.skipNextRequest = false;
			return;
		}
		
		// Without both dates the request is only logged; rows and loading state are left
		// unchanged.
		if (startDateText.length() == 0 || endDateText.length() == 0) {
			Logger.errorWithTag("TradeQuery_TransferStock", 
				"SendRequest: Date is null!");
			return;
		}
		Logger.debugWithTag("TradeQuery_TransferStock", "SendRequest");
		if (reset != 0) {
			rows.clear();
			rowItems.clear();
			pageOffset = 0;
		}
		
		loading = true;			
		adapter.setLoading(true);
		
		app.tradeNet.setHandler(messageHandler);
		// Sends the page window together with both date texts; the reply reaches messageHandler
		// set just above.
		app.tradeNet.checkAccountCredit(pageOffset, pageSize, startDateText, endDateText);
	}
	
	@Override
	protected void openDetail(Message msg) {
		// Row and keys are handed over through app fields before the detail activity starts.
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = columnKeys;
		intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票往来详细");
		intent.putExtras(bundle);
		startActivity(intent);
	}
};
