/*
 * Base view for an order list whose first column stays fixed while the other columns scroll
 * sideways. onFinishInflate runs loadFuncInfo, initListView, buildHeader and setupListeners in
 * that order; buildHeader needs the headers from loadFuncInfo and the listView from initListView.
 * requestList sends a paged query through app.tradeNet with msgHandler, and replies with what 200
 * reach processMessage. For arg1 7 it stores the TradeResponse, and loadListData parses each row
 * into the parallel items, detailList and extendList. Only rows whose market code column reads 12
 * are kept. Scrolling to rest asks for more rows while fewer than total are loaded, with
 * startIndex, total and loading3 shared between the request and reply paths.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class HGT_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base
{
	protected TradeTabHost_Base hostActivity;
    /**
     * Column config for funcId; set by loadFuncInfo, which must run before any method that reads
     * headers or field names.
     */
    ColumnConfig funcInfo;
    protected CharSequence[] headers;
    protected CharSequence[] fieldNames;
    /**
     * Parallel to fieldNames: parseDetail reads response column fieldIndexes[i] and stores it
     * under fieldNames[i].
     */
    protected int[] fieldIndexes;
    
    public int funcId = 0;
    
    public HVListView listView;

    /**
     * These three lists are kept the same length and order, and index i in each describes the same
     * order.
     */
    public ArrayList<TradeListItemView.CellList> items;
    public ArrayList<Map<String, String>> detailList;
    public ArrayList<Map<String, String>> extendList;

    /**
     * Only written, as -1, by getBuySellType when it meets an empty key.
     */
    public int lastSide = -1;

    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * True while a list request is pending; it stops the scroll listener from sending another.
     */
    protected boolean loading3;

    /**
     * Row count taken from app.tradeResultCode in loadListData and used as the upper bound for
     * paging.
     */
    protected int total;

    protected Intent detailIntent = null;

    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int listCount = 0;
    protected int pageSize = 50;
    /**
     * Row offset of the current page; loadListData writes parsed rows into the lists from this
     * index on.
     */
    protected int startIndex = 0;
    /**
     * Set by parseDetail from column 20 and used by buildListItem to choose the row colour.
     */
    protected int orderSide;
    protected TradeResponse response = new TradeResponse();
    
    /**
     * Paired by position: response column headerIds[i] is stored under key headerTitles[i] by
     * parseRow.
     */
    private final static CharSequence[] headerTitles = {"市场代码",  "买卖类别", "交易盘别", "改单标志", "交易币种"};
    private final static int[] headerIds = {7,     20,     60,       49,         6};

    public HGT_TradeBuySell_ChangeOrder_Base(Context context)
    {
        super(context);
       	app = (QLMobile)context.getApplicationContext();
    	this.context = context;
    	// A view built in code uses app.modifyPage as its activity, while one inflated from XML
    	// uses app.stockTabHost.
    	this.activity = app.modifyPage;
    }

    public HGT_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attrs)
    {
        super(context, attrs);
       	app = (QLMobile)context.getApplicationContext();
    	this.context = context;
    	this.activity = app.stockTabHost;
    }
	
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        Logger.debugWithTag("TradeBuySell_ChangeOrder_Base","onFinishInflate");
        
        loadFuncInfo();
        initListView();
    	buildHeader();
    	setupListeners();
    }
    
    public void loadFuncInfo(){
    	// get func info
    	funcInfo = app.accountStore.getColumnConfig(funcId);
    	
    	Logger.debugWithTag("TAG", " ----- _func_id = " + funcId );
    	
    	this.headers = funcInfo.headers;
    	this.fieldNames = funcInfo.fieldKeys;
    	this.fieldIndexes = funcInfo.fieldIndexes;
    	
    	// Also copies the column set into app fields, replacing what was stored there before.
    	app.tradeColumnLabels = headers;
    	app.tradeDetailLabels = fieldNames;
    	app.tradeDetailIds = fieldIndexes;
    }
    
    protected void buildHeader()
    {
    	LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.listHeader);
    	layoutHeader.removeAllViews();
    	
    	LinearLayout layoutHead = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.tradehv_list_item, null);
    	
    	LinearLayout layoutFreeze = (LinearLayout)layoutHead.findViewById(R.id.item1);
    	LinearLayout layoutScroll = (LinearLayout)layoutHead.findViewById(R.id.head);
    	
    	layoutHead.setVerticalGravity(Gravity.CENTER);
    	layoutFreeze.setVerticalGravity(Gravity.CENTER);
    	layoutScroll.setVerticalGravity(Gravity.CENTER);
    	
    	// Raw pixel widths: 100 for the fixed column and 100 for each scrolled column.
    	int freeze_width = 100;
    	int item_width = 100;
    	
    	ViewGroup.LayoutParams paramFreeze = layoutFreeze.getLayoutParams();
    	paramFreeze.width = freeze_width;
    	layoutFreeze.removeAllViews();
    	layoutFreeze.setLayoutParams(paramFreeze);
    	layoutFreeze.setPadding(0, 0, 0, 0);
    	
    	ViewGroup.LayoutParams params = layoutScroll.getLayoutParams();
    	Logger.debugWithTag("TAG", " ----- params = " + params);
    	Logger.debugWithTag("TAG", " ----- heads = " + headers);
    	
    	// The scrolled width is (headers.length - 1) * 100, so six headers give 500. headers must
    	// be non-null here, since its length is read before the null check below.
    	params.width = (int) ((headers.length - 1) * item_width);
    	
        layoutScroll.setLayoutParams(params);

    	if(headers == null)
    	{
    		Logger.errorWithTag("HGT_TradeBuySell_ChangeOrder_Base", "heads==null!");
    	}
    	else
    	{
			TextView tv0 = new TextView(this.context);
			LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(freeze_width, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			
			tv0.setGravity(Gravity.CENTER);
			// Headers of 8 or more characters get the small font, and shorter ones the mid font.
			if(headers[0].length() >= 8){
				tv0.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			}else{
				tv0.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			}
			tv0.setText(headers[0]);
			
			layoutFreeze.addView(tv0, p0);

			for(int i=1; i<headers.length; i++)
			{
				TextView tv = new TextView(this.context);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				tv.setGravity(Gravity.CENTER);
				if(headers[i].length() >= 8){
					tv.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				}else{
					tv.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				}
				tv.setText(headers[i]);
				layoutScroll.addView(tv, p);
			}
    	}
		layoutHeader.addView( layoutHead);
		
		// Gives the list view the scrolled part of the header and its total width.
		listView.headerView = layoutScroll;
		listView.setWidth((int) (params.width));
    }
	
    protected void initListView()
    {
		// Runs only once; later calls keep the existing lists and adapter.
		if(listView == null)
		{
			listView = (HVListView)findViewById(R.id.listview);
			items = new ArrayList<TradeListItemView.CellList>();
	        detailList = new ArrayList<Map<String, String>>();
	        extendList = new ArrayList<Map<String, String>>();
	        // The adapter holds the same items list, so changes to items show after
	        // notifyDataSetChanged.
	        busyListener = new TradeListAdapter(app,context, msgHandler,listView, items, 32);
			listView.setAdapter(busyListener);

			busyListener.setLoading(false);
		}
    }

    protected void setupListeners()
    {    	
        scrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;                
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // For example, with startIndex 0, 50 rows loaded, total 120 and the first visible
                // row at 30, this sets loading and moves startIndex to 30. It then asks for 50
                // rows from 30, and loadListData overwrites rows from 30 on.
                if(scrollState == SCROLL_STATE_IDLE && !loading3)
                {
                    listCount = busyListener.getCount();

                    if(listCount < total)
                    {
                    	// The loading flags are set only when the view is not above startIndex,
                    	// but the request below is sent in either case.
                    	if(startIndex <= firstVisible)
                    	{
                    		loading3 = true;
                    		busyListener.setLoading(true);
                    	}
                        
                        pageSize = 50;
                        startIndex = firstVisible;
                        requestList(0);
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }
    
    protected void loadListData()
    {
    	// A total of 0 empties all three lists before the parse.
    	total = app.tradeResultCode;
    	Map<String, String> extData;
    	Map<String, String> detailData;	
    	
    	if(total == 0)
    	{
    		detailList.clear();
    		extendList.clear();
    		items.clear();
    	}
    	
    	Logger.debugWithTag("HGT_TradeBuySell_ChangeOrder_Base", "loadListData total = "+ total +" : RecNum = " + response.getRecordCount());
    	
    	int repeat = response.getRecordCount();
    	int row = startIndex;
    	
    	for(int i=0; i<repeat; i++)
    	{
    		// Stops once the absolute row would pass total: with startIndex 100, total 120 and 50
    		// records, i runs from 0 to 19 and stops at i 20.
    		if(startIndex + i + 1 > total)
    		{
    			Logger.debugWithTag("TAG", " ------ 1111");
    			break;
    		}
			Logger.debugWithTag("TAG", " ------ 2222");
			extData = parseRow(i);
    		// A null row means another market (not 12). It is skipped, and row advances only for
    		// kept records, so the lists stay densely packed.
    		if(extData != null)
    		{
    			Logger.debugWithTag("TAG", " ------ 3333");
    			detailData = parseDetail(i);
    			if(detailData == null)
                {
    				Logger.errorWithTag("HGT_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
                    // Returns without notifying the adapter, leaving any rows already written this
                    // pass in place.
                    return;
                }
    			
    			// Overwrites an existing slot or appends, so a later page replaces rows from
    			// startIndex instead of duplicating them.
    			if(row < detailList.size())
				{
    				detailList.set(row, detailData);
				}
				else
				{
					detailList.add(detailData);
				}

            	if(row < extendList.size())
            	{
            		extendList.set(row, extData);
            	}
            	else
            	{
            		extendList.add(extData);
            	}

                TradeListItemView.CellList item =  buildListItem(detailData);
                
                if(row < items.size())
                {
                	items.set(row, item);
                }
                else
                {
                	items.add(item);
                }
                row++;
    		}
    	}
    	busyListener.notifyDataSetChanged();
    }
    /**
     * The colour comes from orderSide, which the last parseDetail call set: green for 2, red for 1
     * and black otherwise. Each entry of funcInfo.columnIds adds one cell of width 100.
     */
    protected TradeListItemView.CellList buildListItem(Map<String, String> detailData)
    {
    	TradeListItemView.CellList item = new TradeListItemView.CellList();
    	
    	int color = Color.BLACK;

        if (orderSide == 2)	//卖
        {
            color = TradeColors.GREEN;
        }
        else if(orderSide == 1)
        {
        	color = TradeColors.RED;
        }
            
        for(int j=0; j<funcInfo.columnIds.size(); j++)
        {
        	item.addCell(detailData.get(funcInfo.fieldNames.get(funcInfo.columnIds.get(j))), 100, color); 
        }

        return item;
    }
    /**
     * For each stock in app.stockList, every detail row whose code equals that stock's marketCode
     * gets its name replaced and its list item rebuilt.
     */
    protected void fillStockNames()
    {
    	int jsSize = this.app.stockList.size();
    	for(int j=0; j<jsSize; j++)
    	{
    		MarketData js = this.app.stockList.get(j);
        	for(int i=0; i<detailList.size(); i++)
        	{
        		Map<String, String> jy_map = detailList.get(i);
        		if(jy_map.get("证券代码").compareTo(js.marketCode) == 0)
        		{
        			// Called only to set orderSide from response row i for the colour of the
        			// rebuilt item; the map it returns is not used.
        			parseDetail(i);
        			jy_map.put("证券名称", js.marketLabel);
        			items.set(i, buildListItem(jy_map)); 
        		}
        	}
    	}
    	
    	busyListener.notifyDataSetChanged();
    	
    }
    protected Map<String, String> parseDetail(int loopIndex)
    {
    	// Returns null when there is no response or the index is negative.
    	Map<String, String> map = null;
    	int i;

    	if(response != null && loopIndex >= 0)
    	{
    		response.moveToRow(loopIndex);
    		map = new HashMap<String, String>();
    		for(i=0; i<fieldNames.length; i++)
    		{
    			String keyData = fieldNames[i].toString();
    			String valueData = new String();
    			// Columns 22 and 38 are read as ints and turned into decimal strings; all other
    			// columns are read as strings.
    			if ((fieldIndexes[i] != 22) && (fieldIndexes[i] != 38))
    			{
    				valueData = response.getString(fieldIndexes[i]);
    			}
    			else
    			{
    				valueData = String.valueOf(response.getInt(fieldIndexes[i]));
    			}

    			map.put(keyData, valueData);
    		}
    		
    		orderSide = response.getInt(20);
    	}

    	return map;
    }


    protected Map<String, String> parseRow(int loopIndex)
    {
    	Map<String, String> map = null;
    	int i;
    	
    	Logger.debugWithTag("TAG", " ------ 4444");

    	// Returns null when there is no response or the index is negative.
    	if(response != null && loopIndex >= 0)
    	{
    		Logger.debugWithTag("TAG", " ------ 55555");
    		response.moveToRow(loopIndex);
    		map = new HashMap<String, String>();
    		for(i=0; i<headerTitles.length; i++)
    		{
    			String keyData = headerTitles[i].toString();
    			String valueData = new String();
    			
    			// only records with market code 12 are kept
    			if( headerIds[i] == 7 )
    			{
    				// Column 7 comes first in headerIds, so a row from any other market returns
    				// null before any other column is read.
    				int type = response.getInt(headerIds[i]);
    				
    				Logger.debugWithTag("TAG", " ----- type = " + type);
    				
    				if( type != 12 )
    					return null;
    			}
    			
    			// Of the ids in headerIds, only 49 matches here and is read as an int.
    			if ((headerIds[i] != 25) && (headerIds[i] != 24) && (headerIds[i] != 49))
    			{
    				valueData = response.getString(headerIds[i]);
    			}
    			else
    			{
    				valueData = String.valueOf(response.getInt(headerIds[i]));
    			}

    			map.put(keyData, valueData);
    		}
    		
    		Logger.debugWithTag("TAG", " ------ 66666 map = " + map);
    		
    	}

    	return map;
    }

 // 1 : 买入
 // 2 : 卖出
 // -1: 无效
    protected int getBuySellType(int nIndex)
    {
    	int cBS = 0;

    	if(nIndex >= 0)
    	{
    		Iterator it = extendList.get(nIndex).entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry mEntry = (Map.Entry)it.next();
				String key = mEntry.getKey().toString();
				String retValue = mEntry.getValue().toString();
				
				if(key.length() > 0)
				{
					if(key.compareTo("买卖类别") == 0)
					{
						try
						{
							cBS = Integer.valueOf(retValue).intValue();
						}
						catch(NumberFormatException e)
						{
							Logger.errorWithTag("HGT_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + retValue + "\"");
							return -1;
						}

						if (cBS == 1)
						{
							return 1;
						}
						else if (cBS == 2)
						{
							return 2;
						}
					}
				}
				else
				{
					Logger.errorWithTag("HGT_TradeBuySell_ChangeOrder_Base", "mmlb is null!");

					lastSide = -1;
					return -1;
				}
			}
    	}
    	return -1;
    }

    public void requestList(int pullType)
    {
    	// A set skipNextRequest is used up here: it only clears the loading state and sends
    	// nothing.
    	if(app.skipNextRequest)
		{
    		app.skipNextRequest = false;
    		loading3 = false;
    		busyListener.setLoading(false);
		}
		else
		{
			Logger.debugWithTag("HGT_TradeBuySell_ChangeOrder_Base", "SendRequest");
		    // Any non-zero pullType restarts from row 0 and clears all three lists.
		    if(pullType != 0)
		    {
		        detailList.clear();
		        extendList.clear();
		        items.clear();
		        startIndex = 0;
		    }
		    loading3 = true;
		    busyListener.setLoading(true);

			app.tradeNet.setHandler(msgHandler);
			// Asks for pageSize rows from startIndex; the reply reaches msgHandler.
			app.tradeNet.sendAccountCheck(startIndex, pageSize);
		}
    }
	
	protected void openDetail(Message msg)
	{
		// msg.arg1 is taken as the row index into detailList.
		app.detailRow = detailList.get(msg.arg1);
		app.detailKeys = fieldNames;
		detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("Title", "委托详细");
		detailIntent.putExtras(mBundle);
		app.currentActivity.startActivity(detailIntent);		
	}

	Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 200:
					// processMessage can be overridden, so subclasses handle list replies through
					// this call.
					processMessage(msg);
					break;
				case 201:
					procMsgResult(msg);
					break;
				case 202:
					procMsgLock(msg);
					break;
				case 203:
					procMsgTimeout(msg);
					break;
				case 204:
					procMsgDisconnect(msg);
					break;
				case 210:
					openDetail(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	protected void processMessage(Message msg)
	{
		// Any reply ends the pending request, whatever its arg1.
		if(loading3)
		{
			loading3 = false;
			busyListener.setLoading(false);
		}
		
		if(msg.arg1 == 7)
		{
			response = (TradeResponse)msg.obj;
			loadListData();
		}
		else if(msg.arg1 == 28)
		{			
			busyListener.notifyDataSetChanged();
		}
		else if(msg.arg1 == 31)
		{
			busyListener.notifyDataSetChanged();
		}
	}
	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 100:
					// what 100 fills names only when at least one stock is loaded.
					if(app.stockList.size() >= 1)
						fillStockNames();
					break;
				default:
					break;
			}
		}
	};
	public void clearList()
	{
		// Needs initListView to have run, since busyListener is used without a null check.
		this.startIndex = 0;
		
        if(items != null && items.size() > 0)
            items.clear();
        
        if(detailList != null && detailList.size() > 0)
            detailList.clear();
        
        if(extendList != null && extendList.size() > 0)
            extendList.clear();

        busyListener.notifyDataSetChanged();
	}
	
	public void setHostActivity(TradeTabHost_Base hostActivity)
	{
		this.hostActivity = hostActivity;
	}
}
