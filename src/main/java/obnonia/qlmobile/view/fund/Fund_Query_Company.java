/*
 * Lists fund companies in a table, using the shared query screen with its search bar hidden.
 * onCreate sets updateMsgId 60 and functionId 10068, loads the column setup, builds the views and
 * sends the first full query. Each matching reply reaches loadListData, which turns the response's
 * records into row maps with buildRow and cell lists with buildListItem, writing both from
 * startPos onward.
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
 * 基金公司查询
 */
public class Fund_Query_Company extends Fund_Query_Base 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		updateMsgId = 60;
		functionId = 10068;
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
		// Built after super.initViews so listView and itemViews already exist. The adapter is
		// given itemViews itself, so later edits show after notifyDataSetChanged.
		adapter = new TradeListAdapter(app, context, null, listView, itemViews, 31);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.setLoading(true);
		
		int columnCount = columnTitles.length;
		// Each header gets an equal share of the screen width, e.g. 720 / 4 columns = 180;
		// columnTitles must already be loaded.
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
		// A set skip flag is used up here, and no request goes out.
		if (app.skipNextRequest)
		{
			app.skipNextRequest = false;
			return;
		}
		
    	Logger.debugWithTag("Fund_Query_Company", "SendRequest");

    	// Any type other than 0 starts over from row 0; type 0 keeps the current rows so new ones
    	// can be appended.
    	if(type != 0)
		{
			rowData.clear();
			itemViews.clear();
			startPos = 0;			
		}
    	loading = true;
		adapter.setLoading(true);
		// The handler is registered before sending so the reply reaches this screen.
		app.setTradeHandler(messageHandler);
        TradeRequests.queryFundCompanies(app.tradeNet, app.session, "", "");
	}

	@Override
	protected void loadListData() 
	{
		totalNum = app.tradeResultCode;
		Logger.errorWithTag("Fund_Query_Company", "mTotalNum = "+totalNum);
		// Rows are built when there is a reported total or rows are already shown; otherwise the
		// table is emptied.
		if(totalNum!= 0 || !adapter.isEmpty())
		{
    		Logger.errorWithTag("Fund_Query_Company", "loadListData total = "+totalNum+" : mStartPos = " + startPos+" : RecNum = "+response.getRecordCount());	
			
			int recordNum = response.getRecordCount();
            for (int i = 0; i < recordNum; ++i)
            {
            	// Records past the reported total are dropped, e.g. startPos 40, total 45 and 10
            	// records keep only i = 0..4.
            	if (startPos + i + 1 > totalNum)
            	{
            		break;
            	}
            	Map<String, String> row = buildRow(i);
                if (row ==null)
                {
                    return;
                }
                // A row already at this index is replaced; otherwise the new one is appended.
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
			// 8 is drawn gray and the others dark gray, each as wide as a header.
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
				// Values with id 6 are read as an int and turned into text; all others are read as
				// strings.
				if (columnTypes[j] == 6)
					value = String.valueOf(response.getInt(columnTypes[j]));
				else
					value = response.getString(columnTypes[j]);
			    record.put(key, value);
			}
      	}
	    return record;
	}
}
