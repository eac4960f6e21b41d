/*
 * Lists transfer records for function 10022. onCreate loads that configuration, builds the views
 * and header and calls queryRecords(1) directly. queryRecords honours the one-shot skip flag,
 * resets the lists for a non-zero start index and asks app.tradeNet for transfer details.
 * onUpdateData acts only on replies with arg1 44, storing the response and calling onDataLoaded,
 * which appends each record to rows and items. Tapping a row opens TradeDetailActivity with that
 * row's map and fieldNames.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeTransfer_QueryTransfer extends SH_TradeTransfer_HVList_Base
{
	public int  functionId = 10022;
	/**
	 * Holds field 36, as a long, of the last row built by buildRowMap.
	 */
	protected long tradeReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beforeQuery();                                          //根据 functionId 读取列表配置
		initListeners();

		initViews();                                            //各样子类实现自己的

		buildListHeader();

        // Calls queryRecords directly with a non-zero index, so the lists start empty.
        queryRecords(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void beforeQuery() {
		app.loadListConfig(functionId);
		headers = app.tradeColumnLabels;     //头信息
		fieldNames = app.tradeDetailLabels;  //字段信息
		columnWidths = app.tradeDetailIds; //字段编号
	}

	@Override
    protected void initViews(){

      super.initViews();
		listAdapter = new TradeListAdapter(app, context,
				messageHandler, listView, items, 32);
		
			listView.setAdapter(listAdapter);
			listAdapter.setLoading(true);
        titleView.setText("转账查询");
		queryButton.setText("刷新");

    }

	@Override
	protected void initListeners() {
		super.initListeners();
	}
	
    @Override
    public void queryRecords(int startIndex ) 
    {
        // A one-shot skip: the flag is consumed and this single request is dropped.
        if(app.skipNextRequest )
        {
        	app.skipNextRequest=false;
        	return;
        }
        Logger.debugWithTag("SH_TradeTransfer_QueryTransfer","SendRequest");

        // Resets lastFirstVisible as well, so the total check in onDataLoaded counts from 0.
        if( startIndex != 0 )// 0：追加数据，否则重新查询
        {
        	rows.clear();
			items.clear();
			lastFirstVisible = 0;
		}

		loadingData = true;
		listAdapter.setLoading(true);
        app.tradeNet.setHandler( messageHandler);
		app.tradeNet.queryTransferDetail(null);
    }
    
    @Override
	protected void onDataLoaded() {
    	totalCount = app.tradeResultCode;		
		// Old rows are dropped only when the total is zero and the adapter is already empty.
		if (totalCount == 0 && listAdapter.isEmpty()) {
			rows.clear();
			items.clear();
		}
		int RecNum = response.getRecordCount();
		for (int i = 0; i < RecNum; i++) {
			// Example: lastFirstVisible 0, total 2, 3 records; at i = 2, 0+2+1 > 2, so the method
			// returns and the notify call below is skipped.
			if (lastFirstVisible + i + 1 > totalCount) {
				return;
			}

			  Map<String, String> map = buildRowMap(i);
			  if(map == null)
			  	return;
			  
			  // Always appends, never overwrites; rows and items grow together, and openDetail
			  // indexes rows by the clicked position.
			  rows.add(map);
			  
			  TradeListItemView.CellList item = toListItemView(map);
			  items.add(item);
			
		}


		listAdapter.notifyDataSetChanged();
	}
    
    protected TradeListItemView.CellList toListItemView(Map<String, String> map){
    	String newVal = null;
    	TradeListItemView.CellList item = new TradeListItemView.CellList();
    	for (int j = 0; j < app.displayColumnIds.size(); j++) {
    		String key = app.columnKeyMap.get(app.displayColumnIds.get(j));		//key
    		// Column id 1 is dark gray with a "*" prefix when it equals the fund account; every
    		// other column is black.
    		if (app.displayColumnIds.get(j) == 1) {
				String name = map.get(key);
    			if(name.equals(app.session.fundAccount))
    				newVal = "*"+name;
    			else
    				newVal = name;
    			item.addCell(newVal, 100, TradeColors.DARK_GRAY);
			}
    		else
    			item.addCell(map.get(key), 100, Color.BLACK);
        }
    	return item;
    }
    
		/**
		 * 以字典的方式获取返回响应数据的一行数据 
		 * @param row
		 * @return
		 */
		private Map<String, String> buildRowMap(int row) {
	    	if (response == null || row < 0) {
	    		return null;
	    	}
	    	response.moveToRow(row);
	    	String key = null, val = null;
	    	Map<String, String> rowMap = new HashMap<String, String>();
	        for (int i = 0; i < fieldNames.length; i++) {
	        	key = fieldNames[i].toString();
	        	val = new String();

				// 字段36、6、38按长整型读取
				if (columnWidths[i] == 36
						|| columnWidths[i] == 6
						|| columnWidths[i] == 38) {
					// Fields 36, 6 and 38 are read as longs and turned into text.
					val = String.valueOf(response.getLong(columnWidths[i]));
				} else {
					val = response.getString(columnWidths[i]);
				}

	            if(columnWidths[i] == 1 && val.equals(app.session.fundAccount))
	            	val = "*" + response.getString(columnWidths[i]);

				 rowMap.put(key, val);
	        }
	        // Read after the loop, from the row moveToRow selected.
	        tradeReady = response.getLong(36);
	    	return rowMap;
	    }

   
    @Override
    protected void openDetail( Message message)
    {
        // message.arg1 is the clicked position; rows must still hold that index.
        app.detailRow = rows.get( message.arg1);
        // The detail screen receives fieldNames as its keys, matching the keys buildRowMap used
        // for the row.
        app.detailKeys = fieldNames;
        Intent intent = new Intent( SH_TradeTransfer_QueryTransfer.this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString( "Title",
        		"转账详细");
        intent.putExtras( bundle);
        startActivity( intent);
    }
   
	@Override
	protected void onUpdateData(Message message) {
		Logger.debugWithTag("SH_TradeTransfer_QueryTransfer","proc_MSG_UPDATE_DATA--->msgid = " + message.arg1);


		// Only arg1 44 is handled and super is not called, so the base class's dialogs and
		// re-queries never run here.
		if (message.arg1 == 44) {
			setLoading(false);
			response = (TradeResponse) message.obj;
			onDataLoaded();
		}
	}
}
