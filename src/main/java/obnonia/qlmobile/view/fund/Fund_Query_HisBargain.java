/*
 * Lists past trades for a chosen date range. Unlike the other query screens, it keeps the search
 * bar and wires the start and end date buttons. onCreate sets updateMsgId 57 and functionId 10065,
 * loads the column setup, builds the views and sends the first query using the default dates from
 * the base class. Later queries and scroll pages send the current startDateText and endDateText,
 * and loadListData writes the records of each reply into rowData and itemViews from startPos
 * onward.
 */
package obnonia.qlmobile.view.fund;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class Fund_Query_HisBargain extends Fund_Query_Base
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		updateMsgId = 57;
		functionId = 10065;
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
		adapter = new TradeListAdapter(app, context, null, listView, itemViews, 31);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// Unlike the other query screens, the adapter starts with its loading state off;
		// sendRequest turns it on.
		adapter.setLoading(false);
		
		int columnCount = columnTitles.length;
		// Headers split the screen width evenly, e.g. 720 / 5 columns = 144 each.
		int per = (app.screenWidth / columnCount); //每列宽度

		for (int i = 0; i < columnCount; i++)
		{
			TextView textView = (TextView) findViewById(headerTextIds[i]);
			textView.setText(columnTitles[i]);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.width = per;
			textView.setLayoutParams(params);
		}
	}
	
	@Override
	protected void bindListeners()
	{
		super.bindListeners();
		
		// The date buttons open pickers that update startDateText and endDateText through the base
		// class's listeners.
		startDateButton.setOnClickListener(startDateListener);
		endDateButton.setOnClickListener(endDateListener);
	}

	@Override
	public void sendRequest(int type)
	{
		if (app.skipNextRequest)
		{
			//设置了跳过标志则不发送请求
			app.skipNextRequest = false;
		}
		else
		{
    	// This check runs after the skip flag. An empty date text stops the request before any
    	// list or loading state changes; super.initViews normally fills both texts through
    	// initDefaultDates.
    	if (startDateText.length() == 0 || endDateText.length() == 0)
		{
			Logger.errorWithTag("Fund_Query_HisBargain", "SendRequest: Date is null!");
			return;
		}
    	
    	Logger.debugWithTag("Fund_Query_HisBargain", "SendRequest");
    	
    	// Any type other than 0 clears the rows and restarts at row 0; type 0 keeps them for
    	// appending.
    	if(type != 0)
		{
			rowData.clear();
			itemViews.clear();
			startPos = 0;			
		}
    	
    	loading = true;
		adapter.setLoading(true);
		app.setTradeHandler(messageHandler);
		// The chosen range goes in the last two arguments, in year/month/day form.
		TradeRequests.sendDetailDateQuery(app.tradeNet, app.session, "", "", "", startDateText, endDateText);
		}
	}

	@Override
	protected void loadListData() 
	{
		totalNum = app.tradeResultCode;
		if(totalNum!= 0 || !adapter.isEmpty())
		{
			int recordNum = response.getRecordCount();
            for (int i = 0; i < recordNum; ++i)
            {
            	// Records past the reported total are skipped, e.g. startPos 50, total 52 and 10
            	// records keep i = 0..1.
            	if (startPos + i + 1 > totalNum)
            	{
            		break;
            	}
            	Map<String, String> row = buildRow(i);
                if (row ==null)
                {
                    return;
                }
                // A row already at startPos + i is replaced; otherwise the row is appended.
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
		// Cell width here comes from displayMetrics.widthPixels, while the header loop uses
		// screenWidth.
		int per = (app.displayMetrics.widthPixels / columnTitles.length); //每列宽度
		int size = app.displayColumnIds.size();
		for(int i=0; i<size; i++)
		{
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
				// Ids 49 and 25 are read as int values and stored as text; the others are read as
				// strings.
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
