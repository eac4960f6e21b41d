/*
 * Fills the holdings list from paged trade replies on top of TradeKeep_HVList_Base, which supplies
 * the list view, adapter, message handler and paging fields. onPageRequested sends a holdings
 * query through the shared TradeRequester; onDataMessage stores the TradeResponse in helper, and
 * loadListData copies each record into three index-aligned lists (rows for display keys, extraRows
 * for shareholder account and market code, items for the adapter's cells) before the fund panel is
 * asked to request. Tapping a row hands its maps to the activity's sell panel and flips to view
 * 13; a custom message opens the detail screen for one row.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_HVList_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeKeep_Stock extends TradeKeep_HVList_Base {

	private TradeRequester tradeData;
	/**
	 * Extra columns
	 */
	private static final int[] extraTypes = new int[] {
			5, // 股东账号
			7 // 市场代码
	};
	/**
	 * Keys paired index by index with extraTypes; buildExtendMap loops over this array's length,
	 * so extraTypes must be at least as long.
	 */
	private static final CharSequence[] extraKeys = new CharSequence[] {
			"股东账号", "市场代码" };

	public SH_TradeKeep_Stock(Context context) {
		super(context);

		type = 10006;
		tradeData = (TradeRequester) app.tradeNet;
	}

	public SH_TradeKeep_Stock(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = 10006;
		tradeData = (TradeRequester) app.tradeNet;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Logger.debugWithTag("SH_TradeKeep_Stock", "onFinishInflate");
	}

	@Override
	protected void initListView() {

		// Created only once; rows, extraRows and items are filled at the same indexes, and the
		// adapter draws items.
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			items = new ArrayList<TradeListItemView.CellList>();
			rows = new ArrayList<Map<String, String>>();
			extraRows = new ArrayList<Map<String, String>>();
			adapter = new TradeListAdapter(app, context, msgHandler, listView,
					items, 32);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initScrollListener() {
		super.initScrollListener();

		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions at or past items.size() are ignored. The same position indexes rows
				// and extraRows, so all three lists must hold that row at that index.
				if (position < items.size()) {
					Logger.debugWithTag("SH_TradeKeep_Stock", "--->Sell");

					// All panel fields are set before initFromKeepStock is called, and the flip to
					// view 13 comes last.
					app.shTradeKeepActivity.sellOrderPanel.ownerViewType = 11;
					// 由持股进入到卖出
					app.shTradeKeepActivity.sellOrderPanel.fromKeepStock = true;
					app.shTradeKeepActivity.sellOrderPanel.keepStockInfo = extraRows
							.get(position);
					app.shTradeKeepActivity.sellOrderPanel.keepStockDetail = rows
							.get(position);
					app.shTradeKeepActivity.sellOrderPanel.initFromKeepStock();

					app.shTradeKeepActivity.switchView(13,
							app.shTradeKeepActivity.sellOrderView);
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData() {

		// app.tradeResultCode is taken as the total record count; with zero records and an empty
		// adapter the three lists are cleared.
		totalNum = app.tradeResultCode;
		Logger.debugWithTag("SH_TradeKeep_Stock", "mTotalNum = " + totalNum);
		if (totalNum == 0) {
			if (adapter.isEmpty()) {
				rows.clear();
				extraRows.clear();
				items.clear();
			}
		}

		Logger.debugWithTag("SH_TradeKeep_Stock", "loadListData total = "
				+ totalNum + " : mStartPos = " + nextLoadPos + " : RecNum = "
				+ helper.getRecordCount());

		int itemWidth = app.displayMetrics.widthPixels / 5;

		// i indexes the current reply, nextLoadPos + i the whole list: with nextLoadPos 20, 10
		// records and a total of 25, records 0 to 4 fill positions 20 to 24 and the loop stops at
		// i = 5, since 20 + 5 + 1 = 26 exceeds 25.
		int recNum = helper.getRecordCount();
		for (int i = 0; i < recNum; i++) {

			if (nextLoadPos + i + 1 > totalNum) {
				break;
			} else if (i >= app.session.stockInfo.size()) {
				Logger.errorWithTag("SH_TradeKeep_Stock",
						"loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}

			Map<String, String> mapDetail = buildRowMap(i); // 详细信息
			if (mapDetail == null) {
				Logger.errorWithTag("SH_TradeKeep_Stock",
						"loadDetailInfo = null");
				return;
			}
			// An existing slot is overwritten, otherwise the map is appended, which lands at
			// nextLoadPos + i only when the list is exactly that long.
			if (nextLoadPos + i < rows.size()) {
				rows.set(nextLoadPos + i, mapDetail);
			} else {
				rows.add(mapDetail);
			}
			
			Map<String, String> mapExtend = buildExtendMap(i); // 扩展信息（买卖提示使用）
			if (mapExtend == null) {
				Logger.errorWithTag("SH_TradeKeep_Stock",
						"loadExtendInfo = null");
				return;
			}
			if (nextLoadPos + i < extraRows.size()) {
				extraRows.set(nextLoadPos + i, mapExtend);
			} else {
				extraRows.add(mapExtend);
			}
			
			TradeListItemView.CellList item = createItem(mapDetail,
					app.session.stockInfo.get(i));
			if (nextLoadPos + i < items.size()) {
				items.set(nextLoadPos + i, item);
			} else {
				items.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected TradeListItemView.CellList createItem(
			Map<String, String> sdrag, FundAccount.OrderItem newItem) {

		// 每行数据
		TradeListItemView.CellList item = new TradeListItemView.CellList();

		// Unparseable prices count as 0. Text is red when the latest price is above the previous
		// close, green when below, opaque black when equal; 10.5 against 10.2 gives red.
		float currentPrice = ValueUtils.parseFloatOrZero(newItem.latestPrice); // 当前价
		float lastPrice = ValueUtils.parseFloatOrZero(newItem.preClosePrice); // 前一日收盘价

		// 计算颜色
		int textColor = -0x1000000;
		if (currentPrice < lastPrice) {
			textColor = TradeColors.GREEN;
		} else if (currentPrice > lastPrice) {
			textColor = TradeColors.RED;
		}

		// Cells follow app.displayColumnIds order, each id mapped through app.columnKeyMap to a
		// key in the row map.
		for (int i = 0; i < app.displayColumnIds.size(); i++) {
			item.addCell(sdrag.get(app.columnKeyMap.get(app.displayColumnIds.get(i))),
					100, textColor);
		}

		return item;
	}

	/**
	 * 构建某行的 key - value
	 */
	private Map<String, String> buildRowMap(int index) {

		if (helper == null || index < 0) {
			return null;
		}

		helper.moveToRow(index);

		// 每行数据
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < columnKeys.length; i++) {

			String key = columnKeys[i].toString();
			String value = new String();
			// columnWidths[i] is used as the helper column id for key i. Columns 21 and 22 are
			// read as ints and turned back to text, falling back to the raw string when getInt
			// throws NumberFormatException.
			if (columnWidths[i] != 21
					&& columnWidths[i] != 22) {
				value = helper.getString(columnWidths[i]);
			} else {
				try {
					int m = helper.getInt(columnWidths[i]);
					value = String.valueOf(m);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					value = helper.getString(columnWidths[i]);
				}
			}
			map.put(key, value);
		}
		return map;
	}
	
	
	/**
	 * 构建某行扩展信息的 key - value
	 */
	protected Map<String, String> buildExtendMap(int index) {
		
		if (helper == null || index < 0) {
			return null;
		}
		
		helper.moveToRow(index);
		
		// 每行数据
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < extraKeys.length; i++) {
			
			String key = extraKeys[i].toString();
			String value = new String();
			// With extraTypes holding only 5 and 7, neither equals 20 or 60, so every extra value
			// is read with getString.
			if (extraTypes[i] != 20 
					&& extraTypes[i] != 60) {
				value = helper.getString(extraTypes[i]);
			}
			else {
				int m = helper.getInt(extraTypes[i]);
				value = String.valueOf(m);
			}
			
			map.put(key, value);
		}
		return map;
	}

	@Override
	protected void onCustomMessage(Message position) {


		Logger.warnWithTag("SH_TradeKeep_Stock",
				"pos: " + position.arg1);

		// arg1 is an index into rows; the row and columnKeys are placed on the application object
		// before TradeDetailActivity starts, and only the title goes in the bundle.
		app.detailRow = rows.get(position.arg1);
		app.detailKeys = columnKeys;

		intent = new Intent(app.shTradeKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);

		app.shTradeKeepActivity.startActivity(intent);
	}

	@Override
	protected void onDataMessage(Message position) {


		// Only arg1 10 is handled, and obj must be a TradeResponse. Once the list is loaded the
		// fund panel is asked to request, chaining its update after each holdings page.
		if (position.arg1 == 10) { // 刷新列表
			if (loading) {
				loading = false;
			}
			if (adapter != null) {
				adapter.setLoading(false);
			}
			
			helper = (TradeResponse) position.obj;

			loadListData();

			Logger.infoWithTag("SH_TradeKeep_Stock", "fund SendRequest");
			app.shTradeKeepActivity.fundView.requestData(1);
		}
	}

	@Override
	public void onPageRequested(int i) {
		

		if (!app.tradeLoggedIn) {
			return;
		}

		// A set skipNextRequest is consumed and nothing is sent. A nonzero i starts over at
		// position 0, clearing rows and items; an i of 0 asks from the current nextLoadPos.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
		} else {
			Logger.debugWithTag("SH_TradeKeep_Stock", "SendRequest--->i = " + i);
			loading = true;
			adapter.setLoading(true);

			if (i != 0) {
				rows.clear();
				items.clear();
				nextLoadPos = 0;
			}

			tradeData.setHandler(msgHandler);
			tradeData.queryStockHoldings(nextLoadPos, pageSize);
		}

	}

	protected void refreshItems2() {

		int itemWidth = app.displayMetrics.widthPixels / 5;

		// Each item is put back at its own index, leaving the list unchanged; notifyDataSetChanged
		// then makes the adapter redraw every row.
		for (int i = 0; i < items.size(); i++) {

			TradeListItemView.CellList item = items.get(i);
			items.set(i, item);
		}

		adapter.notifyDataSetChanged();
	}

}
