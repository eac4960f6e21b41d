/*
 * Shows a history-bargain style list over the chosen dates, using requestId 4 and functionId 10011
 * on top of the shared paging screen. Requests go through app.tradeNet.queryMarketData with the
 * current offset, page size and date texts. Each record becomes a map keyed by the configured
 * column keys and is drawn in red, green or black by its type field.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

public class TradeQuery_HistoryBargain extends TradeQuery_Base {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestId must be set before onResume sends the first request, since replies with any
        // other arg1 are ignored.
        requestId = 4;
        functionId = 10011;
        loadColumns();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The base class only creates the date listeners, so attaching them here is what makes the
        // date buttons open the pickers.
        startDateButton.setOnClickListener(startDateClickListener);
        endDateButton.setOnClickListener(endDateClickListener);
        listView.setOnScrollListener(scrollListener);
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position < rowItems.size()) {
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected CellList buildItemView(Map<String, String> row) {
        CellList rowItem = new CellList();
        int rowColor = Color.BLACK;
        if (businessType == 1) {
            rowColor = TradeColors.RED;
        } else if (businessType == 2) {
            rowColor = TradeColors.GREEN;
        }
        // Same spacing as the header, for example (480 - 30) / 5 = 90 pixels per cell.
        int cellWidth = (app.displayMetrics.widthPixels - (15 * 2)) /
                columnTitles.length;
        // Cells follow app.displayColumnIds, each mapped through app.columnKeyMap to a row-map
        // key; a key the row lacks yields a null cell text.
        for (int i = 0; i < app.displayColumnIds.size(); i++) {
            String cellText = row.get((String) app.columnKeyMap.get(app.displayColumnIds.get(i)));
            rowItem.addCell(cellText, cellWidth, rowColor);
        }
        return rowItem;
    }

    @Override
    protected Map<String, String> buildRow(int i) {
        if (response == null || i < 0) {
            return null;
        }
        // Positions the response on record i so the getters below read that record.
        response.moveToRow(i);
        Map<String, String> row = new HashMap<String, String>();
        for (int j = 0; j < columnKeys.length; j++) {
            String key = columnKeys[j].toString();
            String val = new String();
            // Field ids 22 and 38 are read as integers and turned into text; every other field is
            // read as a string.
            if (columnTypes[j] == 22 || columnTypes[j] == 38) {
                val = String.valueOf(response.getInt(columnTypes[j]));
            } else {
                val = response.getString(columnTypes[j]);
            }
            row.put(key, val);
        }
        // Field 20 of the current record decides the colour in buildItemView: 1 red, 2 green,
        // anything else black.
        businessType = response.getInt(20);
        return row;
    }

    @Override
    public void requestData(int mode) {
        // A set skip flag cancels exactly one request and is cleared here.
        if (app.skipNextRequest == true) {
            app.skipNextRequest = false;
            return;
        } else {
            if (startDateText.length() == 0 || endDateText.length() == 0) {
                Logger.errorWithTag("TradeQuery_HistoryBargain", "SendRequest: Date is null!");
                return;
            }
        }

        Logger.debugWithTag("TradeQuery_HistoryBargain", "SendRequest");
        // Mode 0 keeps loaded rows and continues at the offset set by the scroll listener; any
        // other mode starts over from 0.
        if (mode != 0) {
            rows.clear();
            rowItems.clear();

            pageOffset = 0;
        }
        loading = true;
        ((TradeListAdapter) adapter).setLoading(true);
        app.tradeNet.setHandler(messageHandler);
        app.tradeNet.queryMarketData(pageOffset, pageSize, startDateText, endDateText);
    }

    @Override
    protected void openDetail(Message msg) {
        // msg.arg1 is used as an index into rows; the row and its keys are passed through the
        // application object, not the intent.
        app.detailRow = rows.get(msg.arg1);
        app.detailKeys = columnKeys;
        intent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "成交详细");
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
