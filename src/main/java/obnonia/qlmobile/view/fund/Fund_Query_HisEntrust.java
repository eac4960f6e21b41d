/*
 * Shows a list of fund history entrusts for a date range. onCreate loads the column configuration,
 * builds the header and list, clears the skip flag and sends a first-page request. sendRequest
 * posts a date query built from startDateText and endDateText, with messageHandler as the trade
 * handler. When loadListData runs, it takes the total from app.tradeResultCode and walks the
 * records in response. buildRow turns each record into a map keyed by columnKeys, and buildItem
 * turns that map into a row of cells. rowData and itemViews stay aligned, both indexed from
 * startPos.
 */
package obnonia.qlmobile.view.fund;

import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

public class Fund_Query_HisEntrust extends Fund_Query_Base
{
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        updateMsgId = 56;
        functionId = 10064;
        
        // The column configuration has to be loaded before initViews, which sizes and labels the
        // header cells from columnTitles.
        loadColumnConfig();
        
        initViews();
        bindListeners();
        
        // This is cleared here because sendRequest returns early whenever the flag is set and only
        // resets it then, which would swallow the first request below.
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
        adapter.setLoading(false);
        
        int columnCount = columnTitles.length;
        // Integer division splits the screen evenly and drops the remainder: 480 px over 6 titles
        // gives 80 px, and over 7 titles gives 68 px. headerTextIds needs at least as many entries
        // as columnTitles.
        int itemWidth = app.screenWidth / columnCount;
        for ( int i = 0; i < columnCount; i++ )
        {
            TextView column = (TextView) findViewById(headerTextIds[i]);
            column.setText(columnTitles[i]);
            android.view.ViewGroup.LayoutParams params = column.getLayoutParams();
            params.width = itemWidth;
            column.setLayoutParams(params);
        }
    }
    
    @Override
    protected void bindListeners()
    {
        super.bindListeners();
        startDateButton.setOnClickListener(startDateListener);
        endDateButton.setOnClickListener(endDateListener);
    }
    
    @Override
    public void sendRequest( int firstPage )
    {
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }
        
        // If either date is empty, the request is dropped and the loading state stays as it was.
        if (startDateText.length() == 0 || endDateText.length() == 0)
        {
            Logger.errorWithTag("Fund_Query_HisEntrust", "SendRequest: Date is null!");
            return;
        }
        
        Logger.debugWithTag("Fund_Query_HisEntrust", "SendRequest");
        
        // Any nonzero firstPage restarts from row 0. A value of 0 keeps the rows, so the next
        // reply is written from startPos onward.
        if (firstPage != 0)
        {
            rowData.clear();
            itemViews.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        
        app.setTradeHandler(messageHandler);
        TradeRequests.sendDateQuery(app.tradeNet, app.session, "", "", "", "", startDateText, endDateText);
    }
    
    @Override
    protected void loadListData()
    {
        totalNum = app.tradeResultCode;
        
        if (totalNum == 0 && adapter.isEmpty())
        {
            rowData.clear();
            itemViews.clear();
            adapter.notifyDataSetChanged();
            
            return;
        }
        
        int count = response.getRecordCount();
        for ( int i = 0; i < count; i++ )
        {
            // Rows past the total are ignored. With startPos 20, totalNum 25 and 10 records, i 0
            // to 4 fill positions 20 to 24, and i 5 breaks because 26 > 25.
            if (startPos + i + 1 > totalNum) break;
            
            Map<String, String> row = buildRow(i);
            // A null row leaves the method before notifyDataSetChanged is called.
            if (row == null) return;
            
            // The slot is overwritten if it already exists and appended otherwise, which keeps
            // rowData and itemViews aligned by position.
            if (startPos + i < rowData.size())
            {
                rowData.set(startPos + i, row);
            } else
            {
                rowData.add(row);
            }
            
            CellList item = buildItem(row);
            if (startPos + i < itemViews.size())
            {
                itemViews.set(startPos + i, item);
            } else
            {
                itemViews.add(item);
            }
        }
        
        adapter.notifyDataSetChanged();
    }
    
    protected CellList buildItem( Map<String, String> currentRow )
    {
        CellList cellList = new CellList();
        int itemWidth = app.displayMetrics.widthPixels / columnTitles.length;
        // Each entry of app.displayColumnIds gives one cell, looked up in the row through
        // app.columnKeyMap; a key missing from the row gives a null cell text. Column id 8 is
        // drawn gray and every other column dark gray.
        for ( int j = 0; j < app.displayColumnIds.size(); j++ )
        {
            String value = app.columnKeyMap.get(app.displayColumnIds.get(j));
            
            if (app.displayColumnIds.get(j) == 8)
            {
                cellList.addCell(currentRow.get(value), itemWidth, TradeColors.GRAY);
            } else
            {
                cellList.addCell(currentRow.get(value), itemWidth, TradeColors.DARK_GRAY);
            }
        }
        
        return cellList;
    }
    
    /** 创建当前行的数据 */
    protected Map<String, String> buildRow( int row )
    {
        if (response == null || row < 0)
        {
            return null;
        }
        
        // moveToRow repositions the response cursor, so the getInt and getString calls below read
        // this record.
        response.moveToRow(row);
        
        Map<String, String> currentRow = new HashMap<String, String>();
        String value = new String();
        
        for ( int i = 0; i < columnKeys.length; i++ )
        {
            String key = columnKeys[i].toString();
            
            // Column types 49 and 25 are read as integers and stored as decimal text; every other
            // type is read as a string.
            if (columnTypes[i] == 49 || columnTypes[i] == 25)
            {
                value = String.valueOf(response.getInt(columnTypes[i]));
            } else
            {
                value = response.getString(columnTypes[i]);
            }
            
            currentRow.put(key, value);
        }
        
        return currentRow;
    }
    
}
