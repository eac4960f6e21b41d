/*
 * Lists trade orders in a table, using the shared query screen with its search bar hidden.
 * onCreate sets updateMsgId 55 and functionId 10063, loads the column setup, builds the views and
 * sends the first full query. Each matching reply reaches loadListData, which turns records into
 * row maps with buildRow and cell lists with buildListItem, writing both from startPos onward.
 */
package obnonia.qlmobile.view.fund;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 委托查询
 *
 */

public class Fund_Query_Entrust extends Fund_Query_Base
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		updateMsgId = 55;
		functionId = 10063;
		loadColumnConfig();
		initViews();
		bindListeners();
		app.skipNextRequest = false;
		startPos = 0;
		sendRequest(1);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		// The adapter shares itemViews and starts in its loading state, since a query is sent at
		// once.
		adapter = new TradeListAdapter(app, context, null, listView, itemViews, 31);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.setLoading(true);
		
		int columnCount = columnTitles.length;
		// Headers split the screen width evenly, e.g. 720 / 4 columns = 180 each.
		int per = (app.screenWidth / columnCount); //每列宽度
		for (int i = 0; i < columnCount; i++)
		{
			TextView textView = (TextView) findViewById(headerTextIds[i]);
			textView.setText(columnTitles[i]);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.width = per;
			textView.setLayoutParams(params);
		}
		
		searchBtnLayout.setVisibility(View.GONE);
	}

	@Override
	protected void bindListeners()
	{
		super.bindListeners();
	}
	
	public void sendRequest(int type)
	{
  		// A set skip flag is used up, and the request is skipped this once.
  		if (app.skipNextRequest)
		{
  			//设置了跳过标志则不发送请求
			app.skipNextRequest = false;
		}
		else
		{
    	Logger.debugWithTag("Fund_Query_Entrust", "SendRequest");
    	
    	// A fresh query (any type but 0) empties both row lists and restarts at row 0; type 0
    	// appends.
    	if(type != 0)
		{
			rowData.clear();
			itemViews.clear();
			startPos = 0;			
		}
    	
    	loading = true;
		adapter.setLoading(true);
		// The handler is registered first so the reply is routed to this screen.
		app.setTradeHandler(messageHandler);
		TradeRequests.sendQuery(app.tradeNet, app.session, "", "", "", "");
		}
	}

	@Override
	protected void loadListData()
	{
		totalNum = app.tradeResultCode;
		// Rows are built when there is a reported total or rows are already shown; otherwise both
		// lists are cleared.
		if(totalNum!= 0 || !adapter.isEmpty())
		{
			int recordNum = response.getRecordCount();
            for (int i = 0; i < recordNum; ++i)
            {
            	// Stops at the reported total, e.g. startPos 0, total 3 and 5 records fill rows
            	// 0..2 only.
            	if (startPos + i + 1 > totalNum)
            	{
            		break;
            	}
            	Map<String, String> row = buildRow(i);
                if (row ==null)
                {
                    return;
                }
                // An existing row at startPos + i is replaced; past the end the row is appended.
                if (startPos + i < rowData.size())
                  rowData.set(startPos + i, row);
                else
                  rowData.add(row);
                
		        TradeListItemView.CellList item = buildListItem(row);
		        if (startPos + i < itemViews.size())
		          itemViews.set(startPos + i, item);
		        else
		          itemViews.add(item);
            }
            adapter.notifyDataSetChanged();
		}else{
	        rowData.clear();
	        itemViews.clear();
	        adapter.notifyDataSetChanged();			
		}
	}

	/** 设置表格的每一行表格项 */
	protected TradeListItemView.CellList buildListItem(Map<String, String> row)
	{
		TradeListItemView.CellList item = new TradeListItemView.CellList();
		int per = (app.screenWidth / columnTitles.length); //每列宽度
		int size = app.displayColumnIds.size();
		for(int i=0; i<size; i++)
		{
			// There is one cell per id in app.displayColumnIds, looked up through columnKeyMap. Id
			// 8 is gray and the rest dark gray, at the header width.
			String key = app.columnKeyMap.get(app.displayColumnIds.get(i));
			if(app.displayColumnIds.get(i)==8)
				item.addCell(row.get(key), per, TradeColors.GRAY);
			else
				item.addCell(row.get(key), per, TradeColors.DARK_GRAY);
		}
		
		return item;
	}

	/** 设置每行内部的显示数据 */
	protected Map<String, String> buildRow(int index)
	{
		Map<String, String> record = null;
		if (response != null && index >= 0)
		{
      		response.moveToRow(index);
      		record = new HashMap<String, String>();
		    for (int j = 0; j < columnKeys.length; ++j)
			{
			    String key = columnKeys[j].toString();
				String value = new String();
				// Ids 49 and 25 are read as int values and stored as text; all other ids are read
				// as strings.
				if (columnTypes[j] == 49 || columnTypes[j] == 25)
					value = String.valueOf(response.getInt(columnTypes[j]));
				else
					value = response.getString(columnTypes[j]);
			    record.put(key, value);
			}
      	}
	    return record;
	}
}
