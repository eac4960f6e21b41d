/*
 * Lists the bank balance returned for the selected bank account. Setup matches the bank-to-broker
 * screen: the function id follows app.sfcgFlag, the configuration is loaded, views and header are
 * built and sendQuery(1) is called. queryRecords sends the bank code, account, currency, bank
 * password and money password to queryBankBalance. onDataLoaded turns each record into a field map
 * and a cell row and writes them at lastFirstVisible into rows and items.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 银行资金查询功能
 * 
 */

public class SH_TradeTransfer_QueryBank extends SH_TradeTransfer_HVList_Base {
	public int functionId = 10024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before beforeQuery, which loads the configuration by this id.
		functionId = app.sfcgFlag ? 10032 : 10024;
		beforeQuery(); // 根据 functionId 读取列表配置
		initListeners();
		initViews(); // 各样子类实现自己的
		buildListHeader();
		// Comes after initViews, which creates listAdapter for onDataLoaded to use.
		sendQuery(1); // 发送查询请求
		initSelectionListeners();
		initBankSpinner();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void beforeQuery() {
		app.loadListConfig(functionId);
		headers = app.tradeColumnLabels; // 头信息
		fieldNames = app.tradeDetailLabels; // 字段信息
		// Field numbers for buildRowMap, index-aligned with fieldNames.
		columnWidths = app.tradeDetailIds; // 字段编号
	}

	@Override
	protected void initViews() {
		super.initViews();
		listAdapter = new TradeListAdapter(app, context, messageHandler,
				listView, items, 32);
		listView.setAdapter(listAdapter);
		listAdapter.setLoading(true);
		titleView.setText("银行资金查询");
		queryButton.setText("刷新");
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void queryRecords(int startIndex) {
		Logger.debugWithTag("SH_TradeTransfer_QueryBank","SendRequest");
		showProgress();
		app.tradeNet.setHandler(messageHandler);
		// startIndex is not used; the bank password comes before the money password in this call.
		app.tradeNet.queryBankBalance(selectedBankInfo.bankCode,
				selectedBankInfo.accountNo,
				selectedBankInfo.currencyCode, bankPasswordEdit
						.getText().toString(), moneyPasswordEdit
						.getText().toString());
	}

	/**
	 * 在加载后处理数据，将结果集放入列表
	 */
	@Override
	protected void onDataLoaded() {
		totalCount = app.tradeResultCode;
		Logger.debugWithTag("SH_TradeTransfer_QueryBank","mTotalNum = " + totalCount);

		// Old rows are dropped only when the total is zero and the adapter is already empty.
		if (totalCount == 0 && listAdapter.isEmpty()) {
			rows.clear();
			items.clear();
		}

		int RecNum = response.getRecordCount(); // 本次返回的记录条数
		for (int i = 0; i < RecNum; i++) {
			// Example: lastFirstVisible 2, total 4, 5 records; at i = 2, 2+2+1 > 4. Because this
			// is a return, not a break, notifyDataSetChanged below is skipped.
			if (lastFirstVisible + i + 1 > totalCount) { // 列表已装满
				return;
			}

			Map<String, String> map = buildRowMap(i);
			if (map == null)
				return;

			// Overwrites an existing slot or appends, keeping rows and items index-aligned.
			if (lastFirstVisible + i < rows.size()) {
				rows.set(lastFirstVisible + i, map); // 如果之前已有 则覆盖数据
			} else {
				rows.add(map);
			}
			TradeListItemView.CellList item = toListItemView(map);
			if (lastFirstVisible + i < items.size()) {
				items.set(lastFirstVisible + i, item); // 如果之前已有 则覆盖数据
			} else {
				items.add(item); // 添加数据 列表
			}
		}

		listAdapter.notifyDataSetChanged();

	}

	/**
	 * 将字典格式转为ListItemModel格式
	 * 
	 * @param map
	 * @return
	 */
	protected TradeListItemView.CellList toListItemView(Map<String, String> map) {
		String newVal = null;
		TradeListItemView.CellList item = new TradeListItemView.CellList();
		for (int j = 0; j < app.displayColumnIds.size(); j++) {
			String key = app.columnKeyMap.get(app.displayColumnIds.get(j));
			// Column id 1 gets a "*" prefix when its value equals the session's fund account.
			if (app.displayColumnIds.get(j) == 1) { // 与当前账号相同，则在前面加*
				String name = map.get(key);
				if (name.equals(app.session.fundAccount))
					newVal = "*" + name;
				else
					newVal = name;
				item.addCell(newVal, 100, TradeColors.DARK_GRAY);
			} else
				item.addCell(map.get(key), 100,
						TradeColors.DARK_GRAY);
		}
		return item;
	}

	/**
	 * 以字典的方式获取返回响应数据的一行数据
	 * 
	 * @param row
	 * @return
	 */
	private Map<String, String> buildRowMap(int row) {
		// A null return ends onDataLoaded before the notify call.
		if (response == null || row < 0) {
			return null;
		}
		response.moveToRow(row);
		String key = null, val = null;
		Map<String, String> rowMap = new HashMap<String, String>();// key: 字段名
																	// val: 字段值
		for (int i = 0; i < fieldNames.length; i++) {
			key = fieldNames[i].toString();
			val = new String();

			// 字段6按长整型读取
			if (columnWidths[i] == 6) {
				// Field 6 is read as a long and converted to text, for example 1500 becomes
				// "1500".
				val = String.valueOf(response.getLong(columnWidths[i]));
			} else {
				val = response.getString(columnWidths[i]);
			}

			// Example: fundAccount "123" stores "*123".
			if (columnWidths[i] == 1
					&& val.equals(app.session.fundAccount))
				val = "*" + response.getString(columnWidths[i]);

			rowMap.put(key, val);
		}
		return rowMap;
	}

}
