/*
 * Lists the results of a dated query on the shared base screen. onCreate sets functionId and
 * requestId, sets up columns, views and listeners, and calls requestData(1). requestData skips
 * once if app.skipNextRequest is set and refuses to send without both dates. It clears old rows on
 * a fresh start and sends the date range with an empty string and 0 as the remaining arguments.
 * getRowData copies the current queryResult row into a map keyed by columnKeys, and onDetail
 * passes a stored row to TradeDetailActivity.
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
 * Query of ZhongQian of ShangHai.
 *
 */
public class SH_TradeQuery_ZhongQian extends SH_TradeQuery_HVList_Base
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        functionId = 10026;
        requestId = 15;

        loadColumns();

        initViews();// create the mainScreen
        buildHeader();// show the header
        initListeners();

        // Resetting the skip flag and startPos before the first call makes this initial request go
        // out from row 0, unless a date is empty.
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
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }

        // Both dates must be non-empty, and the length check also needs them non-null.
        if (startDate.length() == 0 || endDate.length() == 0)
        {
            Logger.errorWithTag("SH_TradeQuery_ZhongQian", "SendRequest: Date is null!");
            return;
        }

        Logger.debugWithTag("SH_TradeQuery_ZhongQian", "SendRequest");
        if (startFlag != 0)
        {
            /* 初始化为查询 */
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        // Registering the handler before sending routes the reply to this screen's handler.
        app.tradeNet.setHandler(handler);
        // Only the dates vary here; startPos and pageSize are not sent.
        app.tradeNet.queryDetailByDate(startDate, endDate, "", 0);
        Logger.debugWithTag("SH_TradeQuery_ZhongQian", "mDate_Start = " + startDate + ", mDate_End = " + endDate);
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
        // A null queryResult or a negative index yields null instead of a map.
        if (queryResult != null && rowIndex >= 0)
        {
            queryResult.moveToRow(rowIndex);
            rowData = new HashMap<String, String>();
            for (int j = 0; j < columnKeys.length; j++)
                rowData.put(columnKeys[j].toString(), columnTypes[j] == 23 ? String
                        .valueOf(queryResult.getInt(columnTypes[j])) : queryResult.getString(columnTypes[j]));
        }
        return rowData;
    }

    @Override
    protected void onDetail(final Message msg)
    {
        // The detail screen takes the row at msg.arg1 and the keys from app. The bundle holds
        // only the title.
        app.detailRow = rowMaps.get(msg.arg1);
        app.detailKeys = columnKeys;
        detailIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "中签查询详细");

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }
}
