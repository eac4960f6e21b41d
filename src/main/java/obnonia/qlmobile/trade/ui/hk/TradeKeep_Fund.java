/*
 * Shows fund records as a paged list and opens a detail screen for a chosen row. loadConfig copies
 * the header labels, field keys and field ids for query type 10007 from app, and initView,
 * buildRowMap and buildItem all read those arrays, so loadConfig has to run first. sendRequest
 * marks the view as loading and routes replies to handler. onSuccessMessage with arg1 2 stores the
 * TradeResponse in requestHelper and calls loadRecords. loadRecords fills itemMaps (one
 * key-to-text map per row) and items (the cells the adapter draws) at offsets counted from
 * nextStart. onCustomMessage hands the itemMaps row at msg.arg1 to TradeDetailActivity through app
 * fields.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeKeep_Fund extends TradeKeep_Base
{
    /**
     * Field ids parallel to fieldKeys: buildRowMap reads id columnTypes[i] from the response and
     * stores it under fieldKeys[i], so this array must be at least as long as fieldKeys.
     */
    private int[] columnTypes;
    public int queryType = 10007;
    private CharSequence[] fieldKeys;
    private CharSequence[] headerTitles;
    /**
     * initView indexes this by header position, so headerTitles may hold at most four labels; a
     * fifth would throw ArrayIndexOutOfBoundsException.
     */
    protected static final int[] headerViewIds = new int[] { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4 };

    public TradeKeep_Fund(Context context)
    {
        super(context);
    }

    public TradeKeep_Fund(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        loadConfig();
        super.onFinishInflate();
        Logger.debugWithTag("TradeKeep_Fund", "onFinishInflate");
    }
    
    public void loadConfig()
    {
        app.loadListConfig(queryType);
        // These fields point at app's arrays rather than copies, taken right after loadListConfig
        // so they match queryType.
        headerTitles = app.tradeColumnLabels;
        fieldKeys = app.tradeDetailLabels;
        columnTypes = app.tradeDetailIds;
    }

    @Override
    protected void initView()
    {
        int col_count = headerTitles.length;
        // Splits the screen width minus 30 pixels with integer division: at 1080 pixels and four
        // headers, (1080 - 30) / 4 = 262, with the remainder dropped; zero headers would throw
        // ArithmeticException.
        int col_width = (app.displayMetrics.widthPixels - 30) / col_count;

        for (int h = 0; h < col_count; h++)
        {
            TextView txt_header = (TextView) findViewById(headerViewIds[h]);
            txt_header.setText(headerTitles[h]);

            ViewGroup.LayoutParams lp = txt_header.getLayoutParams();
            lp.width = col_width;
            txt_header.setLayoutParams(lp);
        }
        
        // The list, its backing lists and the adapter are made only on the first call, and later
        // calls just relabel and resize the headers; loadRecords edits these same lists and then
        // calls notifyDataSetChanged.
        if (listView==null)
        {
            listView = (ListView) findViewById(R.id.listview);
            items = new ArrayList<TradeListItemView.CellList>();
            itemMaps = new ArrayList<Map<String, String>>();
            cachedMaps = new ArrayList<Map<String, String>>();
            adapter = new TradeListAdapter(app, context, handler, listView, items, 30);
            listView.setAdapter(adapter);
            listView.setDivider(null);
        }
    }

    @Override
    protected void initScrollListener()
    {
        super.initScrollListener();
        
        itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position < items.size())
                {
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    protected void loadRecords()
    {
        // The total comes from the session's fundInfo size, not from the response; when it is zero
        // the shown rows are cleared, and the loop then adds nothing as long as nextStart is not
        // negative.
        totalCount = app.session.fundInfo.size();
        if (totalCount == 0)
        {
            itemMaps.clear();
            items.clear();
        }
        
        Map<String, String> map;
        // i indexes records in this response, while nextStart + i is the position in the whole
        // list. Example: with nextStart 20, ten records and a total of 25, rows 20 to 24 are
        // written and the loop stops at i = 5, since 20 + 5 + 1 = 26 > 25.
        for (int i = 0; i < requestHelper.getRecordCount(); i++)
        {
            // Stops at the total count, so a page never adds rows past it; notifyDataSetChanged
            // still runs after the loop.
            if (nextStart + i + 1 > totalCount)
                break;

            map = buildRowMap(i);
            if (map == null)
            {
                Logger.errorWithTag("TradeKeep_Fund", "loadDetailInfo = null");
                return;
            }
            // Replaces a row already loaded at that position, for example when a page is fetched
            // again, and otherwise appends; an append lands at nextStart + i only while nextStart
            // is not past the current list size.
            if (nextStart + i < itemMaps.size())
                itemMaps.set(nextStart + i, map);
            else
                itemMaps.add(map);

            TradeListItemView.CellList item = buildItem(map);
            if (nextStart + i < items.size())
                items.set(nextStart + i, item);
            else
                items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected TradeListItemView.CellList buildItem(Map<String, String> map)
    {
        String name;
        TradeListItemView.CellList item = new TradeListItemView.CellList();
        int col_count = headerTitles.length;
        int col_width = app.displayMetrics.widthPixels / col_count;
        // Cells follow app.displayColumnIds, not fieldKeys; a key missing from the row map gives a null
        // cell text.
        for (int j = 0; j < app.displayColumnIds.size(); j++)
        {
            // Two lookups: the display column id maps to a field key through columnKeyMap, and
            // that key picks the value out of the row map.
            name = map.get(app.columnKeyMap.get(app.displayColumnIds.get(j)));
            item.addCell(name, col_width, Color.BLACK);
        }
        return item;
    }

    private Map<String, String> buildRowMap(int pos)
    {
        Map<String, String> map = null;
        if (requestHelper == null || pos < 0)
            return null;

        // moveToRow moves the response cursor, so the getInt/getString reads below come from
        // record pos.
        requestHelper.moveToRow(pos);
        map = new HashMap<String, String>();
        for (int i = 0; i < fieldKeys.length; i++)
        {
            String key = fieldKeys[i].toString();
            String value = new String();
            // Field id 6 is read as an int and stored as its decimal text, and every other id is
            // read as a string, so all map values are strings.
            if (columnTypes[i] == 6)
                value = String.valueOf(requestHelper.getInt(columnTypes[i]));
            else
                value = requestHelper.getString(columnTypes[i]);
            map.put(key, value);
        }
        return map;
    }

    public void sendRequest()
    {
        if (app.tradeLoggedIn)
        {
            // skipNextRequest suppresses exactly one request: the call that sees it set sends
            // nothing and clears it, so the following call sends. Nothing is sent while not logged
            // in.
            if (app.skipNextRequest)
            {
                app.skipNextRequest = false;
            }
            else
            {
                Logger.debugWithTag("TradeKeep_Fund", "SendRequest");
                loading = true;
                adapter.setLoading(true);
                app.tradeNet.setHandler(handler);
                app.tradeNet.sendHeartbeat();
            }
        }
    }

    @Override
    protected void onCustomMessage(Message msg)
    {
        Logger.warnWithTag("TradeKeep_Fund","pos: "+msg.arg1);
        // msg.arg1 is a row index into itemMaps; the row and the field keys are placed in app
        // fields before the activity is started.
        app.detailRow = itemMaps.get(msg.arg1);
        app.detailKeys = fieldKeys;
        intent = new Intent(app.currentActivity,TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "资金详细");
        intent.putExtras(bundle);
        app.currentActivity.startActivity(intent);
    }

    @Override
    protected void onSuccessMessage(Message msg)
    {
        // Only replies with arg1 2 load rows, and loading is cleared first; replies with other
        // arg1 values are ignored.
        if (msg.arg1 == 2)
        {
            if (loading)
            {
                loading = false;
                adapter.setLoading(false);
            }

            requestHelper = (TradeResponse) msg.obj;
            loadRecords();
        }
    }

    @Override
    public void handleRetError(Message msg)
    {
        if (msg.arg1 == 2)
        {
            String str = (String) msg.obj;
            if (str.length() > 0)
                DialogUtil.showAlert(context, "提示", str);
        }
    }
}
