/*
 * Shows paged trade records between the chosen start and end dates for function 10011. onCreate
 * runs the base setup steps in order and requests the first page. requestData sends startPos,
 * pageSize and both yyyy/MM/dd date strings through app.tradeNet. Replies tagged with requestId 4
 * come back through the base handler into fillRows, which pairs getRowData with buildRow for each
 * record. A detail message opens TradeDetailActivity on one stored row.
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

//历史成交
public class SH_TradeQuery_HisBargain extends SH_TradeQuery_HVList_Base {
	
	@Override
    protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// functionId selects the columns loaded next. A data reply is accepted only when its arg1
		// equals requestId.
		functionId = 10011;
		requestId = 4;
		
        // loadColumns must run before buildHeader, and initViews before initListeners and
        // requestData.
        loadColumns();
        initViews();
        buildHeader();
        initListeners();
        
        app.skipNextRequest = false;
        startPos = 0;
        
	    requestData(1);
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
    protected void initListeners() {
		super.initListeners();
		
		// The date buttons stay visible here and open the base picker dialogs 1 and 2. A new range
		// takes effect on the next query button press.
		startDateButton.setOnClickListener(startDateListener);
		endDateButton.setOnClickListener(endDateListener);
		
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
				Logger.errorWithTag("SH_TradeQuery_HisBargain", "SendRequest: Date is null!");
				return;
			}
			Logger.debugWithTag("SH_TradeQuery_HisBargain", "SendRequest");
			
	        // A nonzero flag starts a new list. Zero, as sent by scrolling, keeps rows and refills
	        // from startPos.
	        if(resetFlag != 0){
	   		    rowMaps.clear();
            	rowItems.clear();
            	startPos = 0;
	   	    }
		    
		    loading = true;
		    adapter.setLoading(true);
		    
	        app.tradeNet.setHandler(handler);
		    
	        // Both dates are sent in the yyyy/MM/dd form set by onCreate or the pickers.
	        app.tradeNet.queryMarketData( startPos, pageSize, startDate, endDate);
		}
	}
	
	@Override
    protected void fillRows(){
        super.fillRows();
    }
    
    @Override
    protected CellList buildRow( Map<String,String> rowData ) {
    	CellList row = new CellList();
    	// colorType comes from the record that getRowData just read, so every cell in the row
    	// shares one color.
    	int color = getColorForType(colorType);
		int width = 0;	
    	for(int i=0; i<app.displayColumnIds.size(); i++){
    		width = 100;
    		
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
		        // Field types 22 and 38 are read as integers and turned into text. All others are
		        // read as strings.
		        if (columnTypes[colCounter] == 22 || columnTypes[colCounter] == 38) {
		            val = queryResult.getInt(columnTypes[colCounter]);
		            cellValue = String.valueOf(val);
			    } else {
			    	cellValue = queryResult.getString(columnTypes[colCounter]);
			    } 
			    info.put( cellKey, cellValue );
		    }
    	
	        // Field 20 holds the code that getColorForType turns into red, green or black.
	        colorType = queryResult.getInt(20);
    	}
    	return info;
    }    
   
	@Override
	protected void onDetail(Message msg) {
		// msg.arg1 is the row index into rowMaps. The row and keys go through app fields, and only
		// the title goes in the intent.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = columnKeys;
        detailIntent = new Intent(SH_TradeQuery_HisBargain.this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "成交详细");
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
	}
}
