/*
 * Shows today's orders as a paged list screen on TradeQuery_Base, laid out like today's trades but
 * with its own ids and sent through sendFundQuery. Unlike that screen, onCreate only loads
 * columns, builds views and binds listeners, and sends no request itself. buildRow stores each
 * record's business type in the shared businessType field, which buildItemView reads to colour the
 * row. openDetail hands the tapped row to TradeDetailActivity through the application object.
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
 * 查询-今日委托
 */
public class TradeQuery_TodayEntrust extends TradeQuery_Base {
	@Override
	protected void onCreate(Bundle instance) {		
		super.onCreate(instance);
		
		requestId = 5;
		functionId = 10010;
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
		// No date range applies here, so the query button reads as refresh and the date buttons
		// are taken out of the layout.
		queryButton.setText("刷新");
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		listView.setOnScrollListener(scrollListener);
		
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
		// Row colour follows the last record read by buildRow: type 1 red, type 2 green, otherwise
		// black.
		int businessColor = 0xFF000000; // black
		TradeListItemView.CellList detailInfo = new TradeListItemView.CellList();
		if (businessType == 1) {
			businessColor = TradeColors.RED;
		} else if (businessType == 2) {
			businessColor = TradeColors.GREEN;
		}
		
		// Cells share the screen width minus a 30-pixel margin, e.g. 480 px with 5 titles gives
		// (480 - 30) / 5 = 90 px; a display id with no key or value gives a null cell text.
		int width = (app.displayMetrics.widthPixels - 30) / columnTitles.length;
		for (int i = 0; i < app.displayColumnIds.size(); i++) {
			detailInfo.addCell(
					item.get(app.columnKeyMap.get(app.displayColumnIds.get(i))), 
					width, businessColor);
		}
		
		return detailInfo;
	}
	
	@Override
	protected Map<String, String> buildRow(int i) {		
		// Returns null for a missing response or negative index without touching the cursor.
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
			if( columnTypes[j] == 22 || columnTypes[j] == 38 ){
				displayValue = String.valueOf(response.getInt(columnTypes[j]));
			} else {
				displayValue = response.getString(columnTypes[j]);
			}
			
			row.put(value, displayValue);
		}
			
		// Field 20 holds the business type; it is stored in the shared field for the following
		// buildItemView call.
		businessType = response.getInt(20);
		
		return row;
	}
	
	@Override
	public void requestData(int reset) {
		// A pending skip is consumed here and no request goes out.
		if( app.skipNextRequest == true ){
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag("TradeQuery_TodayEntrust", "SendRequest");
		// Non-zero reset clears both lists and pages from the start; zero appends from the current
		// offset.
		if (reset != 0) {
			rows.clear();
			rowItems.clear();
			pageOffset = 0;
		}
		
		loading = true;			
		adapter.setLoading(true);
		
		// Requests pageSize records starting at pageOffset; the reply comes back through the
		// handler registered just before.
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.sendFundQuery(pageOffset, pageSize);
		Logger.debugWithTag("TradeQuery_TodayEntrust", "mStartPos = " + pageOffset + ", mRequestNum = " + pageSize);
	}
	
	@Override
	protected void openDetail(Message msg) {
		// The detail screen reads the row and keys from app fields, so both must be set before the
		// activity starts.
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = columnKeys;
		intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		intent.putExtras(bundle);
		startActivity(intent);
	}
};
