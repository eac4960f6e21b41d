/*
 * Shows another dated query list on the same base screen. onCreate sets functionId and requestId,
 * prepares columns, views and listeners, and asks for data with requestData(1). The request
 * carries only the date range and two fixed arguments, and it is refused while either date is
 * empty. Replies go to the inherited handler. getRowData turns the current queryResult row into a
 * map and records its colour type, and onDetail passes one stored row to TradeDetailActivity.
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
 * Query of JiaoGe of ShangHai.
 * 
 */
public class SH_TradeQuery_JiaoGe extends SH_TradeQuery_HVList_Base
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        functionId = 10029;
        requestId = 16;

        loadColumns();

        initViews();
        buildHeader();
        initListeners();

        // Clearing the skip flag here lets this first requestData(1) actually send, provided both
        // dates are set.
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

        // Both dates must be non-empty; otherwise the call only logs and returns, leaving rows and
        // the loading state untouched. The length check also needs both fields non-null.
        if (startDate.length() == 0 || endDate.length() == 0)
        {
            Logger.errorWithTag("SH_TradeQuery_JiaoGe", "SendRequest: Date is null!");
            return;
        }

        Logger.debugWithTag("SH_TradeQuery_JiaoGe", "SendRequest");
        if (startFlg != 0)
        {
            /* 初始化为查询 */
            rowMaps.clear();
            rowItems.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        // The handler is set before the query goes out so that the reply is delivered to this
        // screen.
        app.tradeNet.setHandler(handler);

        // startPos and pageSize do not enter this request; they appear only in the log line below.
        app.tradeNet.queryByDateAndType(startDate, endDate, 1, 0);
        Logger.debugWithTag("SH_TradeQuery_JiaoGe", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
        Logger.debugWithTag("SH_TradeQuery_JiaoGe", "mDate_Start = " + startDate + ", mDate_End = " + endDate);
    }

    @Override
    protected void fillRows()
    {
        super.fillRows();
    }

    @Override
    protected TradeListItemView.CellList buildRow(Map<String, String> rowData)
    {
        // Cell building is left entirely to the base class.
        return super.buildRow(rowData);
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
                rowData.put(columnKeys[j].toString(),
                        columnTypes[j] == 28 ? String.valueOf(queryResult.getInt(columnTypes[j]))
                                : queryResult.getString(columnTypes[j]));

            // The colour type comes from the same column 28 and is kept in the inherited field.
            colorType = queryResult.getInt(28);
        }
        return rowData;
    }

    @Override
    protected void onDetail(Message msg)
    {
        // Row msg.arg1 and the column keys are handed to the detail screen through app. The
        // bundle carries only the title.
        app.detailRow = rowMaps.get(msg.arg1);
        app.detailKeys = columnKeys;
        detailIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "交割单详细");

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }
}
