/*
 * Lists the results of a dated query on the shared base screen. onCreate fixes functionId and
 * requestId, sets up columns, views and listeners, then sends the first request. requestData
 * refuses to send while either date is empty. Otherwise it queries by date range, with an empty
 * string and 0 as the extra arguments. getRowData copies the current queryResult row into a map
 * and leaves colorType unchanged, and onDetail hands a chosen row to TradeDetailActivity.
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
 * Query of NewStock of ShangHai.
 * 
 */
public class SH_TradeQuery_NewStock extends SH_TradeQuery_HVList_Base
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        functionId = 10025;
        requestId = 14;

        loadColumns();

        initViews();// create the mainScreen
        buildHeader();// show the header
        initListeners();

        // Clearing skipNextRequest here makes this first requestData(1) actually go out, provided
        // both dates are set.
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
        // One pending skip is consumed per call: the flag is reset and the call returns without
        // sending.
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }

        if (startDate.length() == 0 || endDate.length() == 0)
        {
            Logger.errorWithTag("SH_TradeQuery_NewStock", "SendRequest: Date is null!");
            return;
        }

        Logger.debugWithTag("SH_TradeQuery_NewStock", "SendRequest");
        // A non-zero flag discards the previous result rows and resets startPos to 0 before the
        // new query.
        if (startFlag != 0)
        {
            /* 初始化为查询 */
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        app.tradeNet.setHandler(handler);
        // This query is not paged: startPos and pageSize are not passed.
        app.tradeNet.queryByDate(startDate, endDate, "", 0);
        Logger.debugWithTag("SH_TradeQuery_NewStock", "mDate_Start = " + startDate + ", mDate_End = " + endDate);
    }

    @Override
    protected void fillRows()
    {
        super.fillRows();
    }

    @Override
    protected TradeListItemView.CellList buildRow(Map<String, String> rowData)
    {
        return super.buildRow(rowData);
    }

    @Override
    protected Map<String, String> getRowData(int rowIndex)
    {
        Map<String, String> rowData = null;

        if (queryResult != null && rowIndex >= 0)
        {
            // moveToRow positions queryResult so that the getInt and getString calls below read
            // from this row.
            queryResult.moveToRow(rowIndex);

            rowData = new HashMap<String, String>();

            for (int j = 0; j < columnKeys.length; j++)
                rowData.put(
                        columnKeys[j].toString(),
                        columnTypes[j] == 23
                                || columnTypes[j] == 24
                                || columnTypes[j] == 25 ? String.valueOf(queryResult
                                .getInt(columnTypes[j])) : queryResult.getString(columnTypes[j]));
        }
        return rowData;
    }

    @Override
    protected void onDetail(Message msg)
    {
        // The detail screen reads the row at msg.arg1 and the keys from app. Only the title
        // goes in the bundle.
        app.detailRow = rowMaps.get(msg.arg1);
        app.detailKeys = columnKeys;
        detailIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "新股配号详细");

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }
}
