/*
 * Query screen opened from the 当日委托 menu entry, set up in the same order as the 当日成交 screen but
 * with functionId 10010 and requestId 5. requestData asks app.tradeNet.sendFundQuery for pageSize
 * rows starting at startPos. getRowData copies one cursor row into a map keyed by columnKeys,
 * reading type codes 22 and 38 as integers and taking the row colour from column 20. buildRow
 * renders the columns listed in app.displayColumnIds in that colour. onDetail passes the chosen
 * row to TradeDetailActivity under the title 委托详细.
 */
package obnonia.qlmobile.trade.ui.sh;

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

public class SH_TradeQuery_Entrust extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		functionId = 10010;
		requestId = 5;
		
		loadColumns();
					
		// 初始化UI相关
		initViews();		

		// 创建顶部固定栏
		buildHeader();
		// 初始化控件操作监听
		initListeners();
		
		// Cleared right before the first requestData call so that the initial page is always
		// requested.
		app.skipNextRequest = false;
		startPos = 0;
		requestData(1);
	}
	
	@Override
	protected void onResume(){
		super.onResume();

	}	
	
	@Override
	protected void initViews() {
		super.initViews();
		// 显示刷新按钮，隐藏日期按钮
		queryButton.setText("刷新");
		// A refresh button replaces the date range, because the request carries only a position
		// and a count.
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();	
		
		// Installed after super.initListeners, so it replaces any item listener set there on
		// listView.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < rowItems.size()) {
				}
			}	
		};
		// 结果列表列表点击事件
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * 请求数据
	 * @param isRefresh 是否是刷新数据
	 */
	@Override
	public void requestData(int isRefresh) {
		// 已经有返回包了就不要再加载了
		if(app.skipNextRequest) {
			// Resetting the flag here means the skip applies to a single call only.
			app.skipNextRequest = false;
			return;
		}
		Logger.debugWithTag("SH_TradeQuery_Entrust", "SendRequest");

		// 每次刷新都从头开始			
		if(isRefresh != 0) {
			// A nonzero isRefresh drops both lists and restarts at position 0. With 0, the next
			// page is appended from the current startPos.
			rowMaps.clear();
			rowItems.clear();
			startPos = 0;
		}

		// Progress提示
		loading = true;
		adapter.setLoading(true);
		
		// Set before sending, so the reply for this request arrives at this screen's handler.
		app.tradeNet.setHandler(handler);
		app.tradeNet.sendFundQuery(startPos, pageSize);
		Logger.debugWithTag("SH_TradeQuery_Entrust", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
	}
	
	@Override
	protected void fillRows() {
		super.fillRows();		
	}	
	
	@Override
	protected TradeListItemView.CellList buildRow(Map<String, String> data) {
		TradeListItemView.CellList item = new TradeListItemView.CellList();
		// The colour comes from the colorType field, which getRowData sets. Building a row right
		// after reading it keeps the two matched.
		int textColor = getColorForType(colorType);
		for(int i = 0; i < app.displayColumnIds.size(); ++i) {
			item.addCell(data.get((String)app.columnKeyMap.get(app.displayColumnIds.get(i))), 100, textColor);
		}

		return item;
	}
	
	@Override
	protected Map<String, String> getRowData(int index) {
		Map<String, String> row = null;
		if(queryResult != null && index >= 0) {
			queryResult.moveToRow(index);
			row = new HashMap<String, String>();
			for(int i = 0; i < columnKeys.length; ++i) {
				String key = columnKeys[i].toString();
				String value = new String("");
				
				// Type codes 22 and 38 are read as integers and stored as text. Every other column
				// is read as a string, and in both cases the type code is passed as the column
				// argument.
				if ((columnTypes[i] == 22)
						|| (columnTypes[i] == 38)) {
					value = String.valueOf(queryResult.getInt(columnTypes[i]));
				} else {
					value = queryResult.getString(columnTypes[i]);
				}

				row.put(key, value);
			}
			
			colorType = queryResult.getInt(20); // 颜色索引值
		}
		return row;
	}
	
	/**
	 * 打开委托详情界面
	 */
	@Override
	protected void onDetail(Message msg) {
		// msg.arg1 selects the row in rowMaps. The row and column keys go through app fields,
		// while the intent carries only the title.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;

		detailIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}
}
