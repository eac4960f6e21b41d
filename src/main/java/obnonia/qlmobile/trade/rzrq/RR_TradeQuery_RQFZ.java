/*
 * Shows the pages of app.tradeNet.queryDealsByMarket in a list. When queryType is 1, a click sends
 * the clicked row's value back to the opening screen. onCreate sets the ids, runs the base setup
 * and asks for the first page. requestData sends each request. getRowData turns result rows into
 * column-keyed maps, and onDetail passes one map to the detail screen through app.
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
 * request, and every row click is forwarded to the caller only for query type 1.
 */
public class RR_TradeQuery_RQFZ extends SH_TradeQuery_HVList_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// These ids are set before loadColumns and the later setup calls, so any of those calls
		// that read functionId or requestId see this screen's values.
		this.functionId = 10114;
		this.requestId = 114;
		loadColumns();
		initViews();
		buildHeader();
		initListeners();		
		// Cleared here so the guard at the top of requestData cannot swallow this first load when
		// an earlier screen left the flag set.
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
				// Positions at or past rowItems.size() are ignored. rowMaps is read with the same
				// index, and requestData clears both lists together.
				if (position < rowItems.size())
				{
					// hand the picked row's value back to the screen that opened this list
					if (queryType == 1)
					{
						String val = rowMaps.get(position).get(app.columnKeyMap.get(8));
						Logger.debugWithTag("RR_TradeQuery_RQFZ", "onItemClick--->val = " + val);
						// The result code is queryType itself, 1 on this path, and the value
						// travels under the extra "code". finish then closes the list.
						setResult(queryType, new Intent().putExtra("code", val));
						finish();
					} else	
						Logger.errorWithTag("RR_TradeQuery_RQFZ", "onItemClick--->mType!=TYPE_ZJHQ_SELECT_RQFZ");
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
    	Logger.debugWithTag("RR_TradeQuery_RQFZ", "SendRequest");		
		// A nonzero searchKey, such as the 1 from onCreate, starts over from row 0 with empty
		// lists. A searchKey of 0 keeps the collected rows and the current startPos.
		if (searchKey != 0)
		{
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;	
		}
		loading = true;
		adapter.setLoading(true);//显示...
		app.tradeNet.setHandler(handler);							
		app.tradeNet.queryDealsByMarket("", 0, 0, startPos, pageSize); 
        Logger.debugWithTag("RR_TradeQuery_RQFZ", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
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
		// msg.arg1 is used as the row index. The row and columnKeys are stored on app before the
		// detail screen starts, because the intent carries only the title.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;			        			
		detailIntent = new Intent(this, TradeDetailActivity.class);
    	Bundle bun = new Bundle();
    	bun.putString("Title", "详细");
		detailIntent.putExtras(bun);		
        startActivity(detailIntent);
	}
	
}
