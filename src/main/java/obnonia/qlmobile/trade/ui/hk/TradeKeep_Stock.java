/*
 * Shows stock holdings as a paged list, opens a sell page when a held security is tapped, and
 * requests quotes for the codes shown. loadConfig fills the label and id arrays for query type
 * 10006. sendRequest asks app.tradeNet for pageSize holdings from nextStart, and a reply with arg1
 * 10 becomes requestHelper and is expanded by loadRecords. loadRecords writes three parallel lists
 * at nextStart + i: itemMaps for the configured fields, cachedMaps for the three typeLabels
 * fields, and items for the drawn cells. It then sends a quote request for the page's security
 * codes. Taps read the market from cachedMaps, and onCustomMessage opens TradeDetailActivity with
 * an itemMaps row.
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

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount.OrderItem;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeKeep_Stock extends TradeKeep_Base
{
    private int[] columnTypes;
    public int queryType = 10006;
    private CharSequence[] fieldKeys;
    private CharSequence[] headerTitles;
    protected static final int[] headerViewIds = new int[] { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4 };

    /**
     * Keys and field ids for the extra per-row map built by buildExtendMap: typeLabels[i] is
     * stored from field typeCodes[i], and the 交易市场 entry holds the market code that the tap
     * handler parses.
     */
    private static final CharSequence[] typeLabels = { "买卖类别", "交易盘别", "交易市场"};
    private static final int[] typeCodes = { 20, 60, 7 };

    public TradeKeep_Stock(Context context)
    {
        super(context);
    }

    public TradeKeep_Stock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        loadConfig();
        super.onFinishInflate();
        Logger.debugWithTag("TradeKeep_Stock", "onFinishInflate");
    }
    
    public void loadConfig()
    {
        app.loadListConfig(queryType);
        headerTitles = app.tradeColumnLabels;
        fieldKeys = app.tradeDetailLabels;
        columnTypes = app.tradeDetailIds;
    }

    @Override
    protected void initView()
    {
        int col_count = headerTitles.length;
        int col_width = (app.displayMetrics.widthPixels - 30) / col_count;

        for (int h = 0; h < col_count; h++)
        {
            TextView txt_header = (TextView) findViewById(headerViewIds[h]);
            txt_header.setText(headerTitles[h]);

            ViewGroup.LayoutParams lp = txt_header.getLayoutParams();
            lp.width = col_width;
            txt_header.setLayoutParams(lp);
        }
        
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
                // cachedMaps, itemMaps and items share indexes, and each record is written to
                // itemMaps and cachedMaps before items, so any position below items.size() also
                // exists in the other two.
                if (position < items.size())
                {
                    Map<String, String> data = cachedMaps.get(position);
                    if (data == null)
                    {
                        Logger.errorWithTag("TradeKeep_Stock", "onItemClick--->data==null");
                        return;
                    }
                    String str = data.get("交易市场");
                    if (str == null)
                    {
                        Logger.errorWithTag("TradeKeep_Stock", "onItemClick--->str==null");
                        return;
                    }
                    // The market value must be a decimal integer string; anything else makes
                    // parseInt throw NumberFormatException.
                    int type = Integer.parseInt(str);
                    Logger.debugWithTag("TradeKeep_Stock", "onItemClick--->type = " + type);
                    // Market 9 opens the HK sell page, and 32 to 35 the US sell page; other
                    // markets do nothing on tap.
                    if (type == 9)
                    {
                        // The sell view gets the tapped row's extra and detail maps before
                        // initFromKeepStock runs; stockViewType is then set and passed to
                        // switchView together with sellView.
                        app.tradeKeepActivity.sellOrder.pageMode = 11;
                        app.tradeKeepActivity.sellOrder.fromKeepStock = true;
                        app.tradeKeepActivity.sellOrder.extendData = cachedMaps.get(position);
                        app.tradeKeepActivity.sellOrder.detailData = itemMaps.get(position);
                        app.tradeKeepActivity.sellOrder.initFromKeepStock();
                        app.tradeKeepActivity.stockViewType = 13;
                        app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.sellView);
                    }
                    else if (type == 32 || type == 33 || type == 34 || type == 35)
                    {
                        // The same steps for usSellOrder, using view type 14 and usSellView.
                        app.tradeKeepActivity.usSellOrder.sourcePageType = 11;
                        app.tradeKeepActivity.usSellOrder.isSellFromStock = true;
                        app.tradeKeepActivity.usSellOrder.extendData = cachedMaps.get(position);
                        app.tradeKeepActivity.usSellOrder.detailData = itemMaps.get(position);
                        app.tradeKeepActivity.usSellOrder.initFromKeepStock();
                        app.tradeKeepActivity.stockViewType = 14;
                        app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.usSellView);
                    }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    protected void loadRecords()
    {
        // The total is app.tradeResultCode, not the response's record count; a total of zero
        // clears all three lists.
        totalCount = app.tradeResultCode;
        if (totalCount == 0)
        {
            itemMaps.clear();
            cachedMaps.clear();
            items.clear();
        }

        Map<String, String> map;
        Map<String, String> map2;
        int count = requestHelper.getRecordCount();
        // One quote slot per record in the response. Example: with nextStart 40, ten records and a
        // total of 45, i = 5 stops the loop, count becomes 5, slots 0 to 4 are filled and slots 5
        // to 9 stay null.
        MailModels.ByteSlot[] slots = new MailModels.ByteSlot[count];
        for (int i = 0; i < requestHelper.getRecordCount(); i++)
        {
            // Rows past the total count end the page; only the slots filled so far are counted.
            if (nextStart + i + 1 > totalCount)
            {
                count = i;
                break;
            }
            // Record i is paired with session.stockInfo entry i by page position; a shorter
            // stockInfo ends the method before notifyDataSetChanged and before the quote request.
            if (i >= app.session.stockInfo.size())
            {
            	Logger.errorWithTag("TradeKeep_Stock", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
            	return;
            }
            
            map = buildRowMap(i);
            if (map == null)
            {
                Logger.errorWithTag("TradeKeep_Stock", "loadDetailInfo = null");
                return;
            }
            // Replace-or-append keeps position nextStart + i the same in all three lists.
            if (nextStart + i < itemMaps.size())
                itemMaps.set(nextStart + i, map);
            else
                itemMaps.add(map);

            // buildExtendMap moves the cursor back to the same record i, so both maps describe one
            // holding.
            map2 = buildExtendMap(i);
            if (map2 == null)
            {
                Logger.errorWithTag("TradeKeep_Stock", "loadExtendInfo = null");
                return;
            }
            if (nextStart + i < cachedMaps.size())
                cachedMaps.set(nextStart + i, map2);
            else
                cachedMaps.add(map2);

            TradeListItemView.CellList item = buildItemWithInfo(map, app.session.stockInfo.get(i));
            if (nextStart + i < items.size())
                items.set(nextStart + i, item);
            else
                items.add(item);

            // Each slot takes the row's 证券代码 value as its code, or null if the configured fields
            // lack that key, with high set to 3.
            slots[i] = new MailModels.ByteSlot();
            slots[i].high = 3;
            slots[i].first = map.get("证券代码");
        }

        // Rows are shown first; app's handler is then switched to refreshHandler just before the
        // quote request on app.mainNet.
        adapter.notifyDataSetChanged();
        // 请求所列证券的行情
        app.setHandler(refreshHandler);
        // Uses the number of filled slots as count when the page ends early.
        NetRequests.sendStockQuery(app.mainNet, slots, count);
    }

    @Override
    protected TradeListItemView.CellList buildItemWithInfo(Map<String, String> map, OrderItem info)
    {
        String name;
        TradeListItemView.CellList item = new TradeListItemView.CellList();
        int col_count = headerTitles.length;
        // The same two-step lookup as the fund list: display id to key through columnKeyMap, then
        // key to value. The width is the full screen width divided by the header count, without
        // the 30 pixels initView subtracts.
        int col_width = app.displayMetrics.widthPixels / col_count;
        for (int j = 0; j < app.displayColumnIds.size(); j++)
        {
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

        requestHelper.moveToRow(pos);
        map = new HashMap<String, String>();
        for (int i = 0; i < fieldKeys.length; i++)
        {
            String key = fieldKeys[i].toString();
            String value = new String();
            // Field ids 21 and 22 are read as ints and stored as decimal text; the rest are read
            // as strings.
            if (columnTypes[i] == 21 || columnTypes[i] == 22)
                value = String.valueOf(requestHelper.getInt(columnTypes[i]));
            else
                value = requestHelper.getString(columnTypes[i]);

            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns null when there is no response or pos is negative; otherwise it moves the cursor to
     * pos and reads the three fields in typeCodes.
     */
    protected Map<String, String> buildExtendMap(int pos)
    {
        Map<String, String> map = null;
        if (requestHelper == null || pos < 0)
            return null;

        requestHelper.moveToRow(pos);
        map = new HashMap<String, String>();
        for (int i = 0; i < typeLabels.length; i++)
        {
            String key = typeLabels[i].toString();
            String value = new String();
            // Codes 20 and 60 are read as ints; code 7, the market, is read as a string.
            if (typeCodes[i] == 20 || typeCodes[i] == 60)
                value = String.valueOf(requestHelper.getInt(typeCodes[i]));
            else
                value = requestHelper.getString(typeCodes[i]);
            map.put(key, value);
        }
        return map;
    }

    public void sendRequest()
    {
        if (app.tradeLoggedIn)
        {
            if (app.skipNextRequest)
            {
                // Consumes a single pending skip: this call sends nothing, and the next one sends.
                app.skipNextRequest = false;
            }
            else
            {
                Logger.debugWithTag("TradeKeep_Stock", "SendRequest");
                loading = true;
                adapter.setLoading(true);
                app.tradeNet.setHandler(handler);
                // Asks for pageSize holdings starting at nextStart, and loadRecords writes the
                // reply at that same offset.
                app.tradeNet.queryStockHoldings(nextStart, pageSize);
            }
        }
    }

    @Override
    protected void onCustomMessage(Message msg)
    {
        Logger.warnWithTag("TradeKeep_Stock","pos: "+msg.arg1);
        // msg.arg1 picks the itemMaps row that reaches TradeDetailActivity through app.detailRow
        // and app.detailKeys, both set before the activity starts.
        app.detailRow = itemMaps.get(msg.arg1);
        app.detailKeys = fieldKeys;
        intent = new Intent(app.currentActivity,TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "股票详细");
        intent.putExtras(bundle);
        app.currentActivity.startActivity(intent);
    }

    @Override
    protected void onSuccessMessage(Message msg)
    {
        // Only arg1 10 replies load rows, and loading is cleared first so the adapter stops
        // showing it.
        if (msg.arg1 == 10)
        {
            Logger.info("------[146,10]  获取到查询数据---------");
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
        if (msg.arg1 == 10)
        {
            String str = (String) msg.obj;
            // Empty error text shows no alert.
            if (str.length() > 0)
                DialogUtil.showAlert(context, "提示", str);
        }
    }
}
