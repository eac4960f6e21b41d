/*
 * Shows a paged list of fund records for function 10028. onCreate runs the base setup steps in
 * order and then requests the first page. requestData sends a status query for pageSize rows from
 * startPos through app.tradeNet. Replies tagged with requestId 8 come back through the base
 * handler into fillRows, which calls getRowData and then buildRow for each record. A detail
 * message opens TradeDetailActivity on one stored row.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;

//资金查询
public class SH_TradeQuery_Fund extends SH_TradeQuery_HVList_Base {
	
	@Override
    protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// functionId selects the column set that loadColumns loads. The handler accepts a data
		// reply only when its arg1 equals requestId.
		functionId = 10028;
		requestId = 8;
		
        // Order matters here. loadColumns fills headTitles before buildHeader reads them.
        // initViews finds the buttons and the list before initListeners and requestData use them.
        loadColumns();
        initViews();
        buildHeader();
        initListeners();
        
        app.skipNextRequest = false;
        startPos = 0;
        
	    // A resetFlag of 1 clears any rows held and starts again from position 0.
	    requestData(1);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }

	@Override
    protected void initViews() {
	    super.initViews();
	    
	    queryButton.setText("刷新");
	    
	    // The fund query sends no dates, so both pickers are hidden. startDate and endDate keep
	    // the defaults from the base onCreate, and requestData only checks that they are
	    // non-empty.
	    startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}
	
	@Override
    protected void initListeners() {
		super.initListeners();
        itemClickListener = new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            	if(position < rowItems.size()){
            	}
            }
        };
        listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void requestData(int resetFlag) {
		// The skip flag stops exactly one request and is cleared by that same call.
		if(app.skipNextRequest){
			app.skipNextRequest = false;
		} else {
			if(startDate.length() == 0 || endDate.length() == 0){
				Logger.errorWithTag("SH_TradeQuery_Fund", "SendRequest: Date is null!");
				return;
			}
			Logger.debugWithTag("SH_TradeQuery_Fund", "SendRequest");
			
	        // A nonzero flag starts a new list. Zero, as sent by the scroll listener, keeps the
	        // held rows and refills them from startPos.
	        if(resetFlag != 0){
	   		    rowMaps.clear();
            	rowItems.clear();
            	startPos = 0;
	   	    }
		    
		    loading = true;
		    adapter.setLoading(true);
		    
	        app.tradeNet.setHandler(handler);
		    app.tradeNet.sendStatusQuery(startPos, pageSize);
		    
		    Logger.debugWithTag("SH_TradeQuery_Fund", "mStartPos = "+startPos+", mRequestNum = "+pageSize);
		}
	}
	
	@Override
    protected void fillRows(){
        super.fillRows();
    }
    
    @Override
    protected CellList buildRow( Map<String,String> rowData ) {
    	CellList row = new CellList();
    	// colorType is the value that getRowData just read from this record, because fillRows
    	// calls getRowData right before buildRow. Every cell in the row gets that one color.
    	int color = getColorForType(colorType);
		int width = 0;	
    	for(int i=0; i<app.displayColumnIds.size(); i++){
    		width = 100;
			// Each displayed column id maps through columnKeyMap to a key in the row map. A key
			// that is not present gives a null cell.
			String strValue = rowData.get( (String) app.columnKeyMap.get(app.displayColumnIds.get(i)) );
			row.addCell(strValue, width, color);
    	}
    	return row;
    }
    
    @Override
    protected Map<String,String> getRowData(int rowCounter) {
        int val;
        Map<String,String> info = null;
    	if( queryResult != null && rowCounter >= 0 ){
	        queryResult.moveToRow(rowCounter);
		    info = new HashMap<String,String>();
		    for(int colCounter = 0; colCounter < columnKeys.length; colCounter++ ){	
		    	String cellKey = columnKeys[colCounter].toString();
		        String cellValue = new String();
			    // Fields of type 28 are read as integers and turned into text, for example 1500
			    // becomes "1500". All other fields are read as strings.
			    if (columnTypes[colCounter] == 28) {
		            val = queryResult.getInt(columnTypes[colCounter]);
		            cellValue = String.valueOf(val);
			    } else {
			    	cellValue = queryResult.getString(columnTypes[colCounter]);
			    } 
			    info.put( cellKey, cellValue );
		    }
    	
	        // Field 26 holds the code that getColorForType turns into red, green or black.
	        colorType = queryResult.getInt(26);
    	}
    	return info;
    }    
   
	@Override
	protected void onDetail(Message msg) {
		// msg.arg1 is the row index into rowMaps. The row and its keys reach the detail screen
		// through app fields, and only the title goes in the intent.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;
        detailIntent = new Intent(SH_TradeQuery_Fund.this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "资金详细");
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
	}
}
