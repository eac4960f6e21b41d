/*
 * Lists the pages of app.tradeNet.queryHistoryFlows, and row clicks take no action beyond a bounds
 * check. onCreate fixes the ids, runs the base setup and requests the first page. requestData
 * sends each request. getRowData converts result rows to column-keyed maps and reads type 26 as a
 * number, as well as 6 and 7. onDetail passes one map to the detail screen through fields on app.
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

public class RR_TradeQuery_RQXY extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.functionId = 10121;
		this.requestId = 121;
		loadColumns();
		initViews();
		buildHeader();
		initListeners();		
		app.skipNextRequest = false;
		startPos = 0;		
		// Passing 1 clears any rows left from before and starts from row 0. skipNextRequest was
		// reset just above, so this call is not skipped.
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
		// Both date buttons are hidden, and requestData here never reads a date from them.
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
    	if (app.skipNextRequest)
		{
			app.skipNextRequest = false;
			return;
		}
    	Logger.debugWithTag("RR_TradeQuery_RQXY", "SendRequest");		
		if (searchKey != 0)
		{
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;	
		}
		loading = true;
		adapter.setLoading(true);//显示...
		app.tradeNet.setHandler(handler);							
		app.tradeNet.queryHistoryFlows("", "", 0, 0, startPos, pageSize);
        Logger.debugWithTag("RR_TradeQuery_RQXY", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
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
		if (queryResult != null && rowIndex >= 0)
		{
			queryResult.moveToRow(rowIndex);
			map = new HashMap<String,String>();
			String str ;
			for (int i = 0; i < columnKeys.length; i++)
			{
				String key = columnKeys[i].toString();
				str = new String();
				// Types 7, 6 and 26 are read as int and turned into decimal text, so 42 becomes
				// "42". Any other type is read as a string.
				str = (columnTypes[i] == 7 || columnTypes[i] == 6 || 
						columnTypes[i] == 26) ?
						String.valueOf(queryResult.getInt(columnTypes[i]) ) :
							queryResult.getString(columnTypes[i]) ; 	
				map.put(key, str);
			}
		}
		return map;
	}

	@Override
	protected void onDetail(Message msg) 
	{
		// msg.arg1 picks the row. Both the row and columnKeys are stored on app, because the
		// intent itself carries only the title.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;			        			
		detailIntent = new Intent(this, TradeDetailActivity.class);
    	Bundle bun = new Bundle();
    	bun.putString("Title", "详细");
		detailIntent.putExtras(bun);		
        startActivity(detailIntent);
	}
	
}
