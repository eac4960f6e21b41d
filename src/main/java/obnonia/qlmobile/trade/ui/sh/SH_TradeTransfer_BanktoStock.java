/*
 * Shows the result of a bank-to-broker request as a list. onCreate sets functionId to 10032 or
 * 10024 from app.sfcgFlag and loads that list configuration. It then builds the views and header
 * and calls sendQuery(1). queryRecords sends the selected bank's code, account and currency, the
 * amount typed in moneyEdit and both passwords through app.tradeNet, with messageHandler
 * registered for the reply. onDataLoaded turns each returned record into a field map (buildRowMap)
 * and a cell row (toListItemView). It writes both into the parallel lists rows and items, starting
 * at lastFirstVisible.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeTransfer_BanktoStock extends SH_TradeTransfer_HVList_Base {
	/**
	 * Default id; onCreate replaces it before beforeQuery reads it, so the value used always
	 * follows app.sfcgFlag.
	 */
	public int functionId = 10024;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before beforeQuery, which loads the configuration for whatever functionId holds
		// at that moment.
		functionId = app.sfcgFlag ? 10032 : 10024;
		// Fills headers, fieldNames and columnWidths, which buildListHeader and buildRowMap read,
		// so it comes before both.
		beforeQuery();                                          //根据 functionId 读取列表配置
		initListeners();	
		initViews();                                            //各样子类实现自己的
		buildListHeader();
        // Comes after initViews so that listAdapter exists before a reply can reach onDataLoaded.
        sendQuery(1);  					//发送查询请求
        initSelectionListeners();
        initBankSpinner();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	 
	@Override
	protected void beforeQuery() {
		// loadListConfig fills the app's label and id arrays; the three fields below then point at
		// those arrays.
		app.loadListConfig(functionId);
		headers = app.tradeColumnLabels;     //头信息
		fieldNames = app.tradeDetailLabels;  //字段信息
		// Despite the name, these are the response field numbers that buildRowMap passes to
		// getLong/getString, index-aligned with fieldNames.
		columnWidths = app.tradeDetailIds; //字段编号
	}
	
	@Override
    protected void initViews() {   
    	super.initViews();
    	// The adapter displays the items list and posts list events back through messageHandler.
    	listAdapter = new TradeListAdapter(app, context,
				messageHandler, listView, items,
				32);
			listView.setAdapter(listAdapter);
			// The list shows its loading state until a reply clears it.
			listAdapter.setLoading(true);
        titleView.setText("银行->券商");
		queryButton.setText("刷新");
    }
	
	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void queryRecords(int startIndex) {
		Logger.debugWithTag("SH_TradeTransfer_BanktoStock", "SendRequest");
			 	showProgress();
				// Registers the handler before sending, so the reply is delivered to this screen
				// and not to an earlier one.
				app.tradeNet.setHandler(messageHandler);
		        // startIndex is not used; the request always carries the literal 1 between the
		        // amount and the money password.
		        app.tradeNet.queryByName(selectedBankInfo.bankCode,selectedBankInfo.accountNo,selectedBankInfo.currencyCode,moneyEdit.getText().toString()
				               ,1,moneyPasswordEdit.getText().toString(),bankPasswordEdit.getText().toString());
	}
   
   /**
    * 在加载后处理数据，将结果集放入列表
    */
	@Override
	protected void onDataLoaded() {
		// The server's total record count arrives in app.tradeResultCode, not in the response.
		totalCount = app.tradeResultCode;
		Logger.debugWithTag("SH_TradeTransfer_BanktoStock", "mTotalNum = " + totalCount);
		// The old rows are dropped when the server reports zero records.
		if (totalCount == 0) {
			rows.clear();
			items.clear();
		}
		
		Logger.debugWithTag("SH_TradeTransfer_BanktoStock", "loadListData total = " + totalCount + " : mStartPos = " + lastFirstVisible + " : RecNum = " + response.getRecordCount());
		int RecNum = response.getRecordCount(); //本次返回的记录条数
		for (int i = 0; i < RecNum; i++) {
			// Stops once the slot would pass the total. Example: lastFirstVisible 0, total 3, 5
			// records returned; at i = 3, 0+3+1 > 3, so only 3 rows are stored.
			if (lastFirstVisible + i + 1 > totalCount) { //列表已装满
				break;
			}

			Map<String, String> map = buildRowMap(i);
			if (map == null)
				break;

			// Overwrites an existing slot or appends, keeping rows and items aligned index for
			// index.
			if (lastFirstVisible + i < rows.size() ) {
				rows.set(lastFirstVisible + i, map); 	// 如果之前已有  则覆盖数据
			} else {
				rows.add(map);
			}
			TradeListItemView.CellList item = toListItemView(map);
			if (lastFirstVisible + i < items.size()) {
				items.set(lastFirstVisible + i, item); // 如果之前已有  则覆盖数据
			} else {
				items.add(item); //添加数据 列表
			}
		}

		listAdapter.notifyDataSetChanged();
	}

	 /**
     * 将字典格式转为ListItemModel格式
     * @param map
     * @return
     */
	protected TradeListItemView.CellList toListItemView(Map<String, String> map){
		String newVal = null;
    	TradeListItemView.CellList item = new TradeListItemView.CellList();
    	// Cells follow the order of app.displayColumnIds; each id is mapped to its field name
    	// through app.columnKeyMap, and each cell has width 100 and dark gray text.
    	for (int j = 0; j < app.displayColumnIds.size(); j++) {
    		String key = app.columnKeyMap.get(app.displayColumnIds.get(j));
    		// Column id 1 gets a "*" prefix when its value equals the session's fund account.
    		if (app.displayColumnIds.get(j) == 1) { //与当前账号相同，则在前面加*
    			String name = map.get(key);
				if (name.equals(app.session.fundAccount))
					newVal = "*" + name;
				else
					newVal = name;
				item.addCell(newVal, 100, TradeColors.DARK_GRAY);
			}
    		else
    			item.addCell( map.get(key), 100, TradeColors.DARK_GRAY);
        }
    	return item;
	}
	
	/**
     * 以字典的方式获取返回响应数据的一行数据
     * @param row
     * @return
     */
	private Map<String, String> buildRowMap(int row) {
    	// A null return makes onDataLoaded stop filling the list.
    	if (response == null || row < 0) {
    		return null;
    	}
    	// Positions the response cursor; the getLong/getString calls below read from this row.
    	response.moveToRow(row);
        String key = null, val = null;
        Map<String, String> rowMap = new HashMap<String, String>();//key: 字段名   val: 字段值
        for (int i = 0; i < fieldNames.length; i++) {
        	key = fieldNames[i].toString();
        	val = new String();

			// 字段6按长整型读取
            if (columnWidths[i] == 6)
            	val = String.valueOf( response.getLong( columnWidths[i]));
            else {
                val = response.getString(columnWidths[i]);
            }
          
            // Marks the current account. Example: fundAccount "123" stores "*123" under that
            // field's name.
            if(columnWidths[i] == 1 && val.equals(app.session.fundAccount))
            	val = "*" + response.getString(columnWidths[i]);
           
            rowMap.put(key, val);
        }
		return rowMap;
    }
}
