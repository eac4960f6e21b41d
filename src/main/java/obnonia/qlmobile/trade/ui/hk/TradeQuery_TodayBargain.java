/*
 * Shows today's executed trades as a paged list screen built on TradeQuery_Base, and fetches the
 * first page as soon as it is created. Each received record is read into a row map by buildRow and
 * then rendered by buildItemView. buildRow leaves that record's business type in the shared
 * businessType field, and buildItemView reads that field to colour the row, so each row must be
 * built and rendered before the next record is read. openDetail passes the tapped row to
 * TradeDetailActivity through fields on the application object.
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
 * 查询-今日成交
 */
public class TradeQuery_TodayBargain extends TradeQuery_Base {
	@Override
	protected void onCreate(Bundle instance) {
		
		super.onCreate(instance);
		
		
		requestId = 3;
		functionId = 10009;
		loadColumns();
		
		initViews();
		bindListeners();
		
		// Clearing the skip flag first ensures the requestData(1) below is actually sent; reset 1
		// also empties any rows and restarts paging at offset 0.
		app.skipNextRequest = false;
		pageOffset = 0;
		requestData(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		super.initViews();		
		// Today's list has no date range, so the query button becomes a refresh and both date
		// buttons are removed from the layout (GONE, not just hidden).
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
		// Rows default to opaque black text; businessType 1 turns the whole row red and 2 green,
		// and any other value keeps black.
		int businessColor = 0xFF000000; // black
		TradeListItemView.CellList detailInfo = new TradeListItemView.CellList();
		if (businessType == 1) {
			businessColor = TradeColors.RED;
		} else if (businessType == 2) {
			businessColor = TradeColors.GREEN;
		}
		
		// Screen width less 30 pixels is split evenly over the column titles, e.g. 720 px and 6
		// titles gives (720 - 30) / 6 = 115 px per cell; each displayed column id is mapped to a
		// key through columnKeyMap and then looked up in the row map.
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
		// A null response or a negative index returns null instead of moving the cursor, so
		// callers must handle a null row.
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
			
		// Kept in a field rather than in the row map, so it describes only the most recently built
		// row.
		businessType = response.getInt(20);
		
		return row;
	}
	
	@Override
	public void requestData(int reset) {
		// A set skip flag swallows exactly one request: it is cleared and nothing is sent.
		if( app.skipNextRequest == true ){
			app.skipNextRequest = false;
			return;
		}
		
		Logger.debugWithTag("TradeQuery_TodayBargain", "SendRequest");
		// Any non-zero reset drops loaded rows and restarts at offset 0; zero keeps them so the
		// next page is fetched from the current pageOffset.
		if (reset != 0) {
			rows.clear();
			rowItems.clear();
			pageOffset = 0;
		}
		
		loading = true;			
		adapter.setLoading(true);
		
		// The handler is set on the shared tradeNet before every send so the reply is routed to
		// this screen's messageHandler.
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.cancelOrder(pageOffset, pageSize);
		Logger.debugWithTag("TradeQuery_TodayBargain", "mStartPos = " + pageOffset + ", mRequestNum = " + pageSize);
	}
	
	@Override
	protected void openDetail(Message msg) {
		// msg.arg1 is the row index; the row map and keys travel through shared app fields rather
		// than the Intent, so they are set before startActivity.
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = columnKeys;
		intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "成交详细");
		intent.putExtras(bundle);
		startActivity(intent);
	}
};
