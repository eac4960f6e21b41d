/*
 * Lists the pages of app.tradeNet.queryHistoryTransfers. onCreate sets the ids, runs the base
 * setup and requests the first page. requestData sends each request. getRowData turns result rows
 * into maps keyed by column, and onDetail hands one such map to the detail screen through fields
 * on app.
 */
package obnonia.qlmobile.trade.rzrq;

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
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HVList_Base;

/**
 * Query list screen for one paged result set; functionId and requestId pick the columns and the
 * request, and row clicks do nothing beyond the bounds check.
 */
public class RR_TradeQuery_RQMX extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Assigned before loadColumns and the other setup calls, which run with whatever
		// functionId and requestId hold at that point.
		this.functionId = 10125;
		this.requestId = 125;
		loadColumns();
		initViews();
		buildHeader();
		initListeners();		
		app.skipNextRequest = false;
		startPos = 0;		
		requestData(1);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void initViews() 
	{
		super.initViews();		
		queryButton.setText("刷新");	
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() 
	{
		super.initListeners();
		itemClickListener = new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (position < rowItems.size())
				{		
				}
			}						 
		 };
         listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void requestData(int searchKey) 
	{
    	// When the flag is set, this call returns without sending anything and resets the flag, so
    	// the call after it goes through.
    	if (app.skipNextRequest)
		{
			app.skipNextRequest = false;
			return;
		}
    	Logger.debugWithTag("RR_TradeQuery_RQMX", "SendRequest");		
		if (searchKey != 0)
		{
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;	
		}
		loading = true;
		adapter.setLoading(true);//显示...
		// tradeNet is shared through app, so each query first points it at this screen's handler.
		app.tradeNet.setHandler(handler);							
		app.tradeNet.queryHistoryTransfers("", "", 0, 0, startPos, pageSize);
        Logger.debugWithTag("RR_TradeQuery_RQMX", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
	}

	@Override
	protected void fillRows() 
	{
		super.fillRows();
	}

	@Override
	protected TradeListItemView.CellList buildRow(Map<String, String> rowMap) 
	{
		return super.buildRow(rowMap);
	}

	@Override
	protected Map<String, String> getRowData(int rowIndex) 
	{
		Map<String,String> map = null;
		// Returns null when there is no result yet or rowIndex is negative. Otherwise moveToRow
		// leaves queryResult positioned on that row after the call.
		if (queryResult != null && rowIndex >= 0)
		{
			queryResult.moveToRow(rowIndex);
			map = new HashMap<String,String>();
			String str ;
			for (int i = 0; i < columnKeys.length; i++)
			{
				String key = columnKeys[i].toString();
				str = new String();
				// Columns whose type is 6 or 7 are read with getInt and printed in decimal, so a
				// stored 1500 becomes "1500". The rest are read with getString. The type value is
				// also the field id passed to the reader.
				str = (columnTypes[i] == 7 || columnTypes[i] == 6) ?
						String.valueOf(queryResult.getInt(columnTypes[i]) ) :
							queryResult.getString(columnTypes[i]) ; 	
				// If two entries of columnKeys produce the same string, the later column
				// overwrites the earlier one in the map.
				map.put(key, str);
			}
		}
		return map;
	}

	@Override
	protected void onDetail(Message msg) 
	{
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;			        			
		detailIntent = new Intent(this, TradeDetailActivity.class);
    	Bundle bun = new Bundle();
    	bun.putString("Title", "详细");
		detailIntent.putExtras(bun);		
        startActivity(detailIntent);
	}
	
}
