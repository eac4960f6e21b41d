/*
 * Shows a paged, dated query list on the shared base screen. onCreate sets functionId and
 * requestId, loads columns, builds views, header and listeners, and requests the first page with
 * requestData(1). requestData refuses to run without both dates. It then registers the inherited
 * handler and asks app.tradeNet for pageSize rows from startPos within the date range. getRowData
 * reads a queryResult row into a map and stores its colour type, buildRow turns the map into
 * equal-width coloured cells, and onDetail hands one stored row to TradeDetailActivity.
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
 * Query of TransFund of ShangHai.
 *
 */
public class SH_TradeQuery_TransFund extends SH_TradeQuery_HVList_Base
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        functionId = 10014;
        requestId = 9;

        loadColumns();

        initViews();// create the mainScreen
        buildHeader();// show the header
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
    public void requestData(int startFlg)
    {
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }

        // An empty start or end date stops the call after logging, before rows are cleared or
        // loading is set.
        if (startDate.length() == 0 || endDate.length() == 0)
        {
            Logger.errorWithTag("SH_TradeQuery_TransFund", "SendRequest: Date is null!");
            return;
        }

        Logger.debugWithTag("SH_TradeQuery_TransFund", "SendRequest");
        // A non-zero startFlg begins again from row 0 and drops rows from any earlier query; 0
        // keeps them and continues from the current startPos.
        if (startFlg != 0)
        {
            /* 初始化为查询 */
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        app.tradeNet.setHandler(handler);

        // Both the page start and the page size go into the request, along with the date range.
        app.tradeNet.queryPagedByDate(startPos, pageSize, startDate, endDate);
        Logger.debugWithTag("SH_TradeQuery_TransFund", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
        Logger.debugWithTag("SH_TradeQuery_TransFund", "mDate_Start = " + startDate + ", mDate_End = " + endDate);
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
        // The colour comes from colorType as last set by getRowData, so it fits this row only when
        // getRowData read this row just before.
        int color = getColorForType(colorType);

        for (int i = 0; i < app.displayColumnIds.size(); i++)
        {
            // Cells follow the order of app.displayColumnIds. Each id becomes a key through
            // app.columnKeyMap, and a key missing from rowData yields a null cell.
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

            for (int j = 0; j < columnKeys.length; j++)
                rowData.put(
                        columnKeys[j].toString(),
                        columnTypes[j] == 28 ? String.valueOf(queryResult
                                .getInt(columnTypes[j])) : queryResult.getString(columnTypes[j]));

            // The colour type is read from column 26 of the same row.
            colorType = queryResult.getInt(26);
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
        bundle.putString("Title", "资金详细");

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }
}
