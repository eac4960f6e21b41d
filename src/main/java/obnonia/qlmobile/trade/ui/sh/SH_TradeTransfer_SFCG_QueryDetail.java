/*
 * Lists sfcg transfer records for function 10031. onCreate loads that configuration, builds the
 * views and header and calls queryRecords(1). queryRecords honours the one-shot skip flag, clears
 * the lists and lastFirstVisible when startIndex is not zero, and sends querySfcgDetail through
 * app.tradeNet. onUpdateData reacts only to replies with arg1 93, storing the response and calling
 * onDataLoaded, which appends a field map and a cell row per record. A row tap opens
 * TradeDetailActivity with that map and fieldNames.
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

public class SH_TradeTransfer_SFCG_QueryDetail extends SH_TradeTransfer_HVList_Base
{
	public int functionId = 10031;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills headers, fieldNames and columnWidths, which buildListHeader and buildRowMap read.
		beforeQuery();
		initListeners();

		initViews();                                            //各样子类实现自己的

		buildListHeader();	
        // A non-zero index makes queryRecords clear any rows before the request.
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
        titleView.setText("划拨流水");
		queryButton.setText("刷新");

    }

	@Override
	protected void initListeners() {
		super.initListeners();
	}
	
    @Override
    public void queryRecords(int startIndex)
    {
        // A one-shot skip: the flag is consumed and this single request is dropped.
        if(app.skipNextRequest )
        {
        	app.skipNextRequest=false;
        	return;
        }
        Logger.debugWithTag("SH_TradeTransfer_SFCG_QueryDetail","SendRequest");

        // Zero keeps existing rows; any other value starts over from position 0.
        if( startIndex != 0 )
        {
        	rows.clear();
			items.clear();
			lastFirstVisible = 0;
		}

		// Handler registration must come before the request so the reply reaches this screen.
		loadingData = true;
		listAdapter.setLoading(true);
        app.tradeNet.setHandler( messageHandler);
        app.tradeNet.querySfcgDetail();
       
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
			// Example: lastFirstVisible 0, total 1, 2 records; at i = 1, 0+1+1 > 1, so the method
			// returns before notifying the adapter.
			if (lastFirstVisible + i + 1 > totalCount) {
				return;
			}
			 Map<String, String> map = buildRowMap(i);
			  
			 if(map == null)
			  	return;
			 // Always appends; rows and items stay aligned, and openDetail indexes rows by
			 // position.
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
    		String key = app.columnKeyMap.get(app.displayColumnIds.get(j));
    		// Column id 1 is dark gray with a "*" prefix when it matches the fund account; the
    		// other columns are black.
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
    
    private Map<String, String> buildRowMap(int row) {
	    	if (response == null || row < 0) {
	    		return null;
	    	}
	        String key = null, val = null;
	        Map<String, String> rowMap = null;
	    	// The cursor is moved before any field read, so every value comes from this row.
	    	response.moveToRow(row);
				
				rowMap = new HashMap<String, String>();
				for (int i = 0; i < fieldNames.length; i++) {
					key = fieldNames[i].toString();
					val = new String();

					// 字段6按长整型读取
					if (columnWidths[i] == 6) { 
						// Field 6 is read as a long, for example 200 becomes "200".
						val = String.valueOf(response
								.getLong(columnWidths[i]));
					} else {
						val = response.getString(columnWidths[i]);
					}
					// Example: fundAccount "123" stores "*123".
					if (columnWidths[i] == 1 && val.equals(app.session.fundAccount))   
						val = "*"
								+ response.getString(columnWidths[i]);

					rowMap.put(key, val);
				}
	    	return rowMap;
	    }

   
    @Override
    protected void openDetail( Message message)
    {
        // message.arg1 is the clicked row's index into rows.
        app.detailRow = rows.get( message.arg1);
        app.detailKeys = fieldNames;
        Intent intent = new Intent( SH_TradeTransfer_SFCG_QueryDetail.this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString( "Title",
        		"划拨流水详细");
        intent.putExtras( bundle);
        startActivity( intent);
    }
    
 
	
	@Override
	protected void onUpdateData(Message message) {
		Logger.debugWithTag("SH_TradeTransfer_SFCG_QueryDetail","proc_MSG_UPDATE_DATA--->msgid = " + message.arg1);
		// Only arg1 93 is handled and super is not called, so other replies are ignored here.
		if (message.arg1 == 93) {
			setLoading(false);
			response = (TradeResponse) message.obj;
			onDataLoaded();


		}
	}
}
