/*
 * Shows one query screen as a paged list. onCreate sets the inherited functionId and requestId,
 * loads columns, builds views, header and listeners, then calls requestData(1) for the first page.
 * requestData registers the inherited handler on app.tradeNet and sends a query with startPos,
 * pageSize and the date range. getRowData reads rows from queryResult into maps keyed by
 * columnKeys, and buildRow turns those maps into cells. onDetail hands one stored row to
 * TradeDetailActivity through shared fields on app.
 */
package obnonia.qlmobile.trade.ui.sh;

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

/**
 * Query of HisEntrust of ShangHai.
 * 
 */
public class SH_TradeQuery_HisEntrust extends SH_TradeQuery_HVList_Base
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        functionId = 10027;
        requestId = 6;

        loadColumns();

        initViews();// create the mainScreen
        buildHeader();// show the header
        initListeners();

        // The skip flag and startPos are reset before the first request, so a flag left set
        // elsewhere cannot swallow it and paging starts from row 0.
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

    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        startDateButton.setOnClickListener(startDateListener);
        endDateButton.setOnClickListener(endDateListener);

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

        // set the OnItemClickListener to the Listview
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void requestData(int startFlag)
    {
        // A set skipNextRequest cancels exactly one call: it is cleared and nothing is sent, so
        // the next call goes through.
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }

        Logger.debugWithTag("SH_TradeQuery_HisEntrust", "SendRequest");
        // Any non-zero startFlag starts a fresh query: stored rows are dropped and paging restarts
        // at 0. With 0, the existing rows and startPos are kept.
        if (startFlag != 0)
        {
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        /* 先设定回调句柄 */
        app.tradeNet.setHandler(handler);
        // The request carries the page start, the page size and both dates.
        app.tradeNet.sendStockQuery(startPos, pageSize, startDate, endDate);
        Logger.debugWithTag("SH_TradeQuery_HisEntrust", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
    }

    @Override
    protected void fillRows()
    {
        super.fillRows();
    }

    @Override
    protected TradeListItemView.CellList buildRow(Map<String, String> rowData)
    {
        TradeListItemView.CellList rowList = new TradeListItemView.CellList();
        // colorType holds whatever the latest getRowData call read, so the colour matches this row
        // only when getRowData ran for it just before.
        int color = getColorForType(colorType);

        for (int i = 0; i < app.displayColumnIds.size(); i++)
        {
            // Each displayed column id is mapped through app.columnKeyMap to a row key, and a key
            // absent from rowData gives a null cell. Every cell gets width 100 and the same
            // colour.
            rowList.addCell(rowData.get((String) app.columnKeyMap.get(app.displayColumnIds.get(i))), 100, color);
        }
        return rowList;
    }

    @Override
    protected Map<String, String> getRowData(int rowIndex)
    {
        Map<String, String> rowData = null;

        if (queryResult != null && rowIndex >= 0)
        {
            queryResult.moveToRow(rowIndex);

            rowData = new HashMap<String, String>();

            // Column types 22 and 38 are read with getInt and stored as decimal strings; every
            // other type is read with getString.
            for (int j = 0; j < columnKeys.length; j++)
                rowData.put(columnKeys[j].toString(),
                        columnTypes[j] != 22
                                && columnTypes[j] != 38 ? queryResult.getString(columnTypes[j])
                                : String.valueOf(queryResult.getInt(columnTypes[j])));

            colorType = queryResult.getInt(20);
        }
        return rowData;
    }

    @Override
    protected void onDetail(Message msg)
    {
        app.detailRow = rowMaps.get(msg.arg1);
        app.detailKeys = columnKeys;
        detailIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "委托详细");

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }
}
