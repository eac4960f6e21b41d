/*
 * Builds the fund holdings list as a view. onFinishInflate loads the list configuration for
 * requestCode before the base class continues. initView labels up to five header cells and creates
 * the list, adapter and row stores once. loadPage sends a holdings query through tradeSession, and
 * onSuccessMessage takes a reply with arg1 54, keeps it in requestHelper and calls refreshList.
 * refreshList writes rows into itemMaps and items from nextStart and colours each row from the
 * matching entry in app.session.fundInfoList. A tap switches the fund trade page to its first tab
 * with the row's code, while a long press or a custom message opens the detail screen with the row
 * left in app.detailRow.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.FundAccount.FundInfo;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.fund.FundKeepActivity;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

public class Fund_Query_Keep extends TradeKeep_Base
{
    
    // 页面具体配置
    private int[] columnIds;
    /**
     * titles labels the header, and keys names the detail fields and supplies the row map keys.
     * columnIds runs parallel to keys and gives the response field read for each key.
     */
    private CharSequence[] titles, keys;
    /**
     * Only five header cells exist, so titles may hold at most five labels.
     */
    protected final static int[] headerIds =
        { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5 };
                                                                                           
    /**
     * Passed to app.loadListConfig to choose which column configuration is loaded.
     */
    public int requestCode = 10061;
    
    private TradeRequester tradeSession;
    
    public Fund_Query_Keep( Context context )
    {
        super(context);
        // app.tradeNet must be a TradeRequester, or this cast throws ClassCastException.
        tradeSession = (TradeRequester) app.tradeNet;
    }
    
    public Fund_Query_Keep( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        tradeSession = (TradeRequester) app.tradeNet;
    }
    
    @Override
    protected void onFinishInflate()
    {
        loadColumns();
        
        super.onFinishInflate();
        Logger.debugWithTag("Fund_Query_Keep", "onFinishInflate");
    }
    
    public void loadColumns()
    {
        // loadListConfig fills the app's label and id arrays, and the three fields are read from
        // them right after.
        app.loadListConfig(requestCode);
        
        titles = app.tradeColumnLabels;
        keys = app.tradeDetailLabels;
        columnIds = app.tradeDetailIds;
    }
    
    @Override
    protected void initView()
    {
        // 设置表头
        int length = titles.length;
        // Each header cell gets an even share of the width: 480 px over 4 titles gives 120 px per
        // cell.
        int itemWidth = app.displayMetrics.widthPixels / length;
        
        for ( int i = 0; i < length; i++ )
        {
            TextView column = (TextView) findViewById(headerIds[i]);
            column.setText(titles[i]);
            android.view.ViewGroup.LayoutParams params = column.getLayoutParams();
            params.width = itemWidth;
            column.setLayoutParams(params);
        }
        
        // The list, its stores and the adapter are built only on the first call; later calls just
        // relabel the header.
        if (listView == null)
        {
            listView = (ListView) findViewById(R.id.listview);
            items = new ArrayList<CellList>();
            itemMaps = new ArrayList<Map<String, String>>();
            cachedMaps = new ArrayList<Map<String, String>>();
            
            // The adapter is given handler, and onCustomMessage below treats msg.arg1 as a row
            // index into itemMaps.
            adapter = new TradeListAdapter(app, context, handler, listView, items, 31);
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
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // Taps are ignored when nothing is loaded or when the position is past the rows
                // built so far.
                if (totalCount == 0 || itemMaps.size() == 0 || position >= items.size()) return;
                
                Logger.debugWithTag("Fund_Query_Keep", "--->Sell");
                app.fundTradePage.setCurrentTab(0);
                
                // The code is read from the row map under the key that app.columnKeyMap gives for
                // 8, then handed to the order screen.
                String zqdm = itemMaps.get(position).get(app.columnKeyMap.get(8));
                app.orderPlaceActivity.setStockCode(zqdm);
            }
        };
        
        listView.setOnItemClickListener(itemClickListener);
        
        AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
            {
                // This returns true even when it ignores the press, so the long press is always
                // consumed and no click follows it.
                if (totalCount == 0 || itemMaps.size() == 0 || position >= items.size()) return true;
                
                Logger.warnWithTag("Fund_Query_Keep", "pos: " + position);
                // The intent carries only the title; the row and its labels travel through
                // app.detailRow and app.detailKeys.
                app.detailRow = itemMaps.get(position);
                app.detailKeys = keys;
                
                intent = new Intent(app.fundTradePage, TradeDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Title", "持仓详细");
                intent.putExtras(bundle);
                
                app.fundTradePage.startActivity(intent);
                return true;
            }
        };
        listView.setOnItemLongClickListener(itemLongClickListener);
    }
    
    @SuppressWarnings("static-access")
    public void refreshList()
    {
        // The total comes from app.tradeResultCode. A total of 0 with an empty adapter clears all
        // three stores, cachedMaps included, and stops there.
        totalCount = app.tradeResultCode;
        if (totalCount == 0 && adapter.isEmpty())
        {
            itemMaps.clear();
            cachedMaps.clear();
            items.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        
        Map<String, String> curRow;
        CellList item;
        int count = requestHelper.getRecordCount();
        for ( int i = 0; i < count; i++ )
        {
            // Records past the total are skipped: with nextStart 0, totalCount 3 and 5 records,
            // only rows 0 to 2 are built.
            if (nextStart + i + 1 > totalCount) break;
            
            // fundInfoList is indexed by i, the record within this reply, not by nextStart + i.
            // The loop stops at whichever of the two runs out first.
            if (i >= app.session.fundInfoList.size())
            {
                Logger.errorWithTag("Fund_Query_Keep", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
                break;
            }
            
            curRow = buildRow(i);
            // A null row leaves the method before notifyDataSetChanged is called.
            if (curRow == null)
            {
                Logger.errorWithTag("Fund_Query_Keep", "loadDetailInfo = null");
                return;
            }
            
            if (nextStart + i < itemMaps.size())
            {
                itemMaps.set(nextStart + i, curRow);
            } else
            {
                itemMaps.add(curRow);
            }
            
            item = buildItem(curRow, app.session.fundInfoList.get(i));
            if (nextStart + i < items.size())
            {
                items.set(nextStart + i, item);
            } else
            {
                items.add(item);
            }
        }
        
        adapter.notifyDataSetChanged();
    }
    
    // 更新列表项
    protected CellList buildItem( Map<String, String> currentRow, FundInfo info )
    {
        CellList cellList = new CellList();
        
        // The row colour follows info.profit: negative is green, positive is red and zero is
        // black. For example, "-12.5" gives green and "0" gives black.
        float yk = ValueUtils.parseFloatOrZero(info.profit);
        int color = yk < 0 ? TradeColors.GREEN : (yk > 0 ? TradeColors.RED : Color.BLACK);
        
        // Every cell in the row gets the same colour and the width app.screenWidth divided by the
        // header count.
        int itemWidth = app.screenWidth / titles.length;
        
        for ( int j = 0; j < app.displayColumnIds.size(); j++ )
        {
            String value = app.columnKeyMap.get(app.displayColumnIds.get(j));
            cellList.addCell(currentRow.get(value), itemWidth, color);
        }
        
        return cellList;
    }
    
    /** 构建当前行的数据map对象 */
    private Map<String, String> buildRow( int row )
    {
        // This needs a reply in requestHelper; moveToRow selects the record that the reads below
        // use.
        if (requestHelper == null || row < 0) return null;
        
        requestHelper.moveToRow(row);
        
        Map<String, String> curRow = new HashMap<String, String>();
        String value = new String();
        for ( int i = 0; i < keys.length; i++ )
        {
            String key = keys[i].toString();
            
            // Fields 21 and 22 are read as integers and stored as decimal text; every other field
            // is read as a string.
            if (columnIds[i] == 21 || columnIds[i] == 22)
            {
                value = String.valueOf(requestHelper.getInt(columnIds[i]));
            } else
            {
                value = requestHelper.getString(columnIds[i]);
            }
            
            curRow.put(key, value);
        }
        
        return curRow;
    }
    
    // 发出请求通信包
    @Override
    public void loadPage( int firstPage )
    {
        // Nothing is sent until the trade login is done. After that, a set skip flag is consumed
        // once without sending.
        if (!app.tradeLoggedIn) return;
        
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }
        
        Logger.debugWithTag("Fund_Query_Keep", "SendRequest");
        
        loading = true;
        adapter.setLoading(true);
        
        // A nonzero firstPage clears itemMaps and items and restarts at nextStart 0. cachedMaps is
        // not touched here.
        if (firstPage != 0)
        {
            itemMaps.clear();
            items.clear();
            nextStart = 0;
        }
        
        // The handler is attached before sending, so the reply is delivered to this view's
        // handler.
        tradeSession.setHandler(handler);
        TradeRequests.queryFundKeep(tradeSession, app.session, "", "", "", 0);
    }
    
    // 处理点击事件
    @Override
    public void onCustomMessage( Message msg )
    {
        Logger.warnWithTag("Fund_Query_Keep", "pos: " + msg.arg1);
        // msg.arg1 is the row index into itemMaps. Unlike the long press, this starts the detail
        // screen from app.currentActivity.
        app.detailRow = itemMaps.get(msg.arg1);
        app.detailKeys = keys;
        
        intent = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "持仓详细");
        intent.putExtras(bundle);
        
        app.currentActivity.startActivity(intent);
    }
    
    // 对成功数据更新事件进行处理
    @Override
    public void onSuccessMessage( Message msg )
    {
        // Only replies with arg1 54 are handled. Loading is cleared before the list is rebuilt,
        // and app.currentActivity must be a FundKeepActivity for the follow-up request below.
        if (msg.arg1 == 54)
        {
            setLoading(false);
            requestHelper = (TradeResponse) msg.obj;
            refreshList();
            
            Logger.infoWithTag("Fund_Query_Keep", "fund SendRequest");
            // The fund box is requested once a holdings page has arrived.
            ((FundKeepActivity) app.currentActivity).tradeKeepView.requestData(1);
        }
    }
    
}
