/*
 * Lists the funds of one fund company, chosen from a spinner. onCreate sets the layout and title,
 * loads the column configuration and builds the views, then asks for the company list rather than
 * the funds. Both replies arrive through handleUpdateData and are told apart by msg.arg1: 60 fills
 * fundList, selects the first company and calls sendRequest(1), while 59 goes to loadListData.
 * updateMsgId is set to 60 before the company query and to 59 before each fund query. Choosing a
 * company in the spinner also starts a first-page fund query. loadListData, buildRow and buildItem
 * fill rowData and itemViews from response as pages arrive.
 */
package obnonia.qlmobile.view.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.model.FundCompany;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.TradeRequests;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

public class Fund_Query_OFCode extends Fund_Query_Base
{
    
    private Spinner fundSpinner;
    private ArrayAdapter<FundCompany> fundAdapter;
    private ArrayList<FundCompany> fundList;
    
    private String selectedCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which follows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mview = (View) mInflater.inflate(R.layout.fund_query_ofcode, null);
        this.setContentView(mview);
        
        TextView title = (TextView) findViewById(R.id.title);
        // The starting intent must carry extras, with the title stored under "Title".
        title.setText(getIntent().getExtras().getString("Title"));
        
        // These are set here because initViews and the dialog in sendRequest use app, context and
        // quoteListH.
        app = (QLMobile) getApplication();
        context = this;
        quoteListH = this;
        
        updateMsgId = 60;
        functionId = 10066;
        
        loadColumnConfig();
        
        initViews();
        bindListeners();
        
        app.skipNextRequest = false;
        
        startPos = 0;
        // Only the company list is requested here; the first fund query follows from its reply.
        loadFundCompanies();
    }
    
    @Override
    protected void initViews()
    {
        super.initViews();
        
        adapter = new TradeListAdapter(app, context, null, listView, itemViews, 31);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        adapter.setLoading(false);
        
        // init columns
        int columnCount = columnTitles.length;
        // Each header cell gets an even share of the width: 480 px over 5 titles gives 96 px per
        // cell, with the remainder dropped.
        int itemWidth = app.screenWidth / columnCount;
        for ( int i = 0; i < columnCount; i++ )
        {
            TextView column = (TextView) findViewById(headerTextIds[i]);
            column.setText(columnTitles[i]);
            android.view.ViewGroup.LayoutParams params = column.getLayoutParams();
            params.width = itemWidth;
            column.setLayoutParams(params);
        }
        
        // This screen has no search buttons.
        searchBtnLayout.setVisibility(View.GONE);
        
        fundSpinner = (Spinner) findViewById(R.id.jjgs_spinner);
        // The spinner, fundList and fundAdapter are created only if the layout contains the
        // jjgs_spinner view.
        if (fundSpinner != null)
        {
            fundList = new ArrayList<FundCompany>();
            // ArrayAdapter shows each FundCompany through its toString and works on fundList
            // itself, so refilling the list and calling notifyDataSetChanged updates the spinner.
            fundAdapter = new ArrayAdapter<FundCompany>(context, android.R.layout.simple_spinner_item, fundList);
            fundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fundSpinner.setAdapter(fundAdapter);
            fundSpinner.setPrompt("请选择基金公司：");
            
            AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
                {
                    // Each selection takes the chosen company's code and restarts the fund list at
                    // its first page.
                    selectedCode = fundList.get(position).code;
                    Logger.info("jjgsdm=" + selectedCode);
                    sendRequest(1);
                }
                
                @Override
                public void onNothingSelected( AdapterView<?> parent )
                {
                }
            };
            fundSpinner.setOnItemSelectedListener(spinnerListener);
        }
    }
    
    @Override
    protected void bindListeners()
    {
        super.bindListeners();
    }
    
    @Override
    public void sendRequest( int firstPage )
    {
        if (app.skipNextRequest)
        {
            app.skipNextRequest = false;
            return;
        }
        
        // Only a non-null empty code is stopped with a dialog; a null code goes on to the query.
        if (selectedCode != null && selectedCode.length() == 0)
        {
            MessageHelper.showDialog(quoteListH, "请选择基金公司！");
            return;
        }
        
        Logger.debugWithTag("Fund_Query_OFCode", "SendRequest");
        
        if (firstPage != 0)
        {
            rowData.clear();
            itemViews.clear();
            startPos = 0;
        }
        loading = true;
        adapter.setLoading(true);
        
        // updateMsgId is switched to 59 for the fund query, while the company query uses 60.
        updateMsgId = 59;
        app.setTradeHandler(messageHandler);
        
        // Paging uses startPos and pageSize, and the company code is the only non-empty filter.
        TradeRequests.queryFundInfo(app.tradeNet, app.session, "", selectedCode, "", startPos, pageSize);
    }
    
    public void loadFundCompanies()
    {
        // Companies are fetched once; while fundList holds entries, this returns without sending a
        // request.
        if (fundList.size() > 0) return;
        
        // A progress indicator is shown first, and handleUpdateData calls finishLoading when a
        // reply arrives.
        showProgress();
        updateMsgId = 60;
        
        app.setTradeHandler(messageHandler);
        TradeRequests.queryFundCompanies(app.tradeNet, app.session, "", "");
    }
    
    @Override
    protected void loadListData()
    {
        totalNum = app.tradeResultCode;
        Logger.infoWithTag("Fund_Query_OFCode", "mTotalNum = " + totalNum);
        
        // A total of 0 with an empty adapter clears the rows and stops there.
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
            // Records past the total are skipped: with startPos 0, totalNum 2 and 5 records, rows
            // 0 and 1 are kept and i 2 breaks because 3 > 2.
            if (startPos + i + 1 > totalNum) break;
            
            Map<String, String> row = buildRow(i);
            // A null row stops the loop, but the adapter is still notified of the rows already
            // written.
            if (row == null) break;
            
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
        // Each cell gets the same width: 480 px over 4 titles gives 120 px.
        int itemWidth = app.screenWidth / columnTitles.length;
        for ( int j = 0; j < app.displayColumnIds.size(); j++ )
        {
            String value = app.columnKeyMap.get(app.displayColumnIds.get(j));
            
            // Column id 8 is drawn gray and every other column dark gray.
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
        
        // This positions the response cursor, so the reads below come from this record.
        response.moveToRow(row);
        
        Map<String, String> currentRow = new HashMap<String, String>();
        String value = new String();
        
        for ( int i = 0; i < columnKeys.length; i++ )
        {
            String key = columnKeys[i].toString();
            
            // Types 49 and 25 are read as integers and stored as decimal text; all others are read
            // as strings.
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
    
    @Override
    public void handleUpdateData( Message msg )
    {
        Logger.debugWithTag("Fund_Query_OFCode", "proc_MSG_UPDATE_DATA");
        // Loading is finished before the reply is parsed, for both kinds of reply.
        finishLoading(false);
        
        // Each reply replaces response, so buildRow and the company branch both read the latest
        // one.
        response = (TradeResponse) msg.obj;
        switch (msg.arg1)
        {
            case 59:
                loadListData();
                break;
            case 60:
                // The company list is rebuilt from scratch on every company reply.
                fundList.clear();
                
                int count = response.getRecordCount();
                for ( int i = 0; i < count; i++ )
                {
                    response.moveToRow(i);
                    FundCompany info = new FundCompany();
                    info.code = response.getString(30);
                    info.name = response.getString(31);
                    
                    fundList.add(info);
                }
                
                // With no companies, the spinner selection and selectedCode keep their previous
                // values, yet sendRequest(1) below still runs.
                if (count > 0)
                {
                    fundSpinner.setSelection(0);
                    selectedCode = fundList.get(0).code;
                }
                
                fundAdapter.notifyDataSetChanged();
                
                sendRequest(1);
                break;
        }
    }
    
}
