/*
 * Lists the pages of app.tradeNet.queryContracts. For queryType 2 or 3, a row click closes the
 * list and returns that row's value as the result. onCreate sets the ids, runs the base setup and
 * asks for the first page. requestData sends each request. getRowData converts result rows into
 * column-keyed maps, and onDetail hands one of them to the detail screen through app.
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

public class RR_TradeQuery_RZMX extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The ids are set ahead of loadColumns and the other setup calls, so those calls read this
		// screen's values.
		this.functionId = 10124;
		this.requestId = 124;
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
				// Clicks at a position of rowItems.size() or more do nothing. Below that, rowMaps
				// is indexed with the same position.
				if (position < rowItems.size())
				{
					// hand the picked row's value back to the screen that opened this list
					if (queryType == 2 || 
						queryType == 3)
					{
						// app.columnKeyMap turns 10 into a column key, and the row's value under
						// that key is returned. The value is null if the row map has no such key.
						String val = rowMaps.get(position).get(app.columnKeyMap.get(10));
						Logger.debugWithTag("RR_TradeQuery_RZMX", "onItemClick--->val = " + val);
						// The result code is the queryType, so the caller receives 2 or 3 as the
						// code, with the value under the extra "code".
						setResult(queryType, new Intent().putExtra("code", val));
						finish();
					} else	
						Logger.errorWithTag("RR_TradeQuery_RZMX", "onItemClick--->mType is error");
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
    	Logger.debugWithTag("RR_TradeQuery_RZMX", "SendRequest");		
		if (searchKey != 0)
		{
            // Both lists are emptied and startPos goes back to 0 together, so the shown rows and
            // the page offset start over in step.
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;	
		}
		loading = true;
		adapter.setLoading(true);//显示...
		app.tradeNet.setHandler(handler);							
		app.tradeNet.queryContracts("", "", 0, 0, startPos, pageSize);
        Logger.debugWithTag("RR_TradeQuery_RZMX", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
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
				// Types 6 and 7 are read with getInt and stored as decimal text, so 12 becomes
				// "12". Every other type comes from getString.
				str = (columnTypes[i] == 7 || columnTypes[i] == 6) ?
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
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;			        			
		detailIntent = new Intent(this, TradeDetailActivity.class);
    	Bundle bun = new Bundle();
    	bun.putString("Title", "详细");
		detailIntent.putExtras(bun);		
        startActivity(detailIntent);
	}
	
}
