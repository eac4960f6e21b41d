/*
 * Base view for a paged list of trade orders: it loads a column configuration by functionId,
 * builds a header with a fixed first column and a scrolling rest, and fills three parallel lists
 * (display cells, detail maps, extra maps) from server responses. Requests go out through
 * app.tradeNet with responseHandler as the reply target; query results are parsed row by row, rows
 * on some market codes are dropped, and a quote request for the listed codes follows. When the
 * quotes arrive, refreshHandler rebuilds the matching rows. Stopping a scroll asks for further
 * pages of 50 from the first visible row until the total count is reached.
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
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base
{
    /**
     * Parallel arrays: detailColumnNames[k] is the map key for response column
     * detailColumnKeys[k], e.g. 买卖类别 holds column 20; loadExtendInfo reads them in this order, so
     * the market code (7) is checked before anything else is stored.
     */
    protected static final CharSequence[] detailColumnNames = new CharSequence[] { "市场代码", "买卖类别", "交易盘别", "交易币种", "委托状态", "改单标志" }; 
    protected static final int[] detailColumnKeys = new int[] { 7, 20, 60, 6, 40, 49 };
    
    protected CharSequence[] headerTitles;
    protected CharSequence[] fieldNames;
    protected int[] fieldTypes;
    /**
     * Column config for functionId; its fieldNames list supplies the detail-map keys that other
     * methods look up by position, such as index 8 for the code compared with quotes and index 9
     * for the name.
     */
    ColumnConfig tableConfig;
    /**
     * Set by loadDetailInfo from response column 20 and by refreshMatchedOrders through
     * findBuySellType; buildListItem colors the row it builds from this value (1 green, 2 red,
     * otherwise black), so it must be set just before each build.
     */
    protected int buySellType;
    
    protected TradeTabHost_Base hostTabHost;
    
    public HVListView listView;
    // list data
    public ArrayList<CellList> listItems;
    /**
     * detailRows, extendRows and listItems hold the same order at the same index; loadListData
     * writes all three with one rowIndex, and taps, the detail page and quote refreshes read them
     * by that index.
     */
    public ArrayList<Map<String, String>> detailRows;
    public ArrayList<Map<String, String>> extendRows;
    
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    
    // flags
    protected boolean loading4;
    /**
     * Must be set by the subclass before onFinishInflate, which loads the column config for this
     * id.
     */
    public int functionId = 0;
    public int selectedIndex = -1;

    // Intent
    protected Intent detailIntent = null;
    
    /**
     * Taken from app.tradeResultCode on each list result and used as the total record count: rows
     * beyond it are not stored, and paging stops once the adapter holds that many rows.
     */
    protected int totalCount;
    protected int visibleItemCount = 0;
    /**
     * Updated by onScroll and used by the idle handler as the offset of the next page.
     */
    protected int firstVisibleIndex = 0;
    protected int listItemCount = 0;
    
    
   


    /**
     * 响应服务器数据包
     * */
    protected TradeResponse response = new TradeResponse();
    /**
     * Dispatches by what: 200 is a query result, 201 to 204 go to the matching procMsg handlers,
     * 210 opens the detail page for the row in arg1, and other codes are ignored. The same handler
     * is given to the adapter and set on tradeNet before each request.
     */
    Handler responseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 200:
                    onQueryResult(msg);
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
                    openDetailPage(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Installed as the app handler just before the quote request; code 100 rebuilds the rows
     * matching the quotes in app.stockList and does nothing while that list is empty.
     */
    Handler refreshHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case 100:
                   if(app.stockList.size() >= 1)
                   {//Order list refresh     
                	   refreshMatchedOrders();
                   }
                   break;
                default:
                    break;
            }                
        }
    };

    public TradeBuySell_ChangeOrder_Base(Context context)
    {
        super(context);
        // The application object and its trade activity are captured in both constructors, since
        // the other methods read app throughout.
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
        activity = app.tradeActivity;        
    }

    public TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
        activity = app.tradeActivity;
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
    	// Order matters: the config must be loaded before buildHeader reads headerTitles, and the
    	// list view must exist before buildHeader and initListeners attach to it.
    	loadTableConfig();
    	initListView();
    	buildHeader();
    	initListeners();
    }
    
    public void loadTableConfig()
    {
    	// Headers, field keys and response column indexes are also stored on app for use outside
    	// this view.
    	tableConfig = app.accountStore.getColumnConfig(functionId);
    	headerTitles = tableConfig.headers;
    	fieldNames = tableConfig.fieldKeys;
    	fieldTypes = tableConfig.fieldIndexes;
    	app.tradeColumnLabels = headerTitles;
    	app.tradeDetailLabels = fieldNames;
    	app.tradeDetailIds = fieldTypes;
    }
    
    protected void buildHeader() {
    	LinearLayout listHeader = (LinearLayout) this.findViewById(R.id.listHeader);
    	listHeader.removeAllViews();
    	LinearLayout lytItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
    	LinearLayout lytLeft = (LinearLayout)lytItem.findViewById(R.id.item1);
    	LinearLayout lytRight = (LinearLayout)lytItem.findViewById(R.id.head);
    	lytItem.setVerticalGravity(Gravity.CENTER);
    	lytLeft.setVerticalGravity(Gravity.CENTER);
    	lytRight.setVerticalGravity(Gravity.CENTER);
    	
    	
    	// Every column is 100 wide: the first title goes in the left area, the rest in the right
    	// area sized 100 per title, e.g. 6 titles give a right area of 500, which the list view
    	// also receives as its width.
    	ViewGroup.LayoutParams param1 = lytLeft.getLayoutParams();
    	param1.width = 100;
    	lytLeft.removeAllViews();// remove all exes child views.
    	lytLeft.setLayoutParams(param1);
    	lytLeft.setPadding(0, 0, 0, 0);
    	
    	ViewGroup.LayoutParams param2 = lytRight.getLayoutParams();
    	param2.width = 100 * (headerTitles.length - 1);
    	lytRight.setLayoutParams(param2);
    	if(headerTitles != null)
    	{
    		TextView tv;
    		LinearLayout.LayoutParams p;
			tv = new TextView(context);
			p = new LinearLayout.LayoutParams(100,
					ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			tv.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters get the small font, shorter ones the medium font; the
			// right-side loop below applies the same rule.
			if(headerTitles[0].length() >= 8)
				tv.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			else
				tv.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			tv.setText(headerTitles[0]);
			lytLeft.addView(tv, p);
    		for(int i = 1; i < headerTitles.length; i++)
    		{
    			tv = new TextView(context);
    			p = new LinearLayout.LayoutParams(100,
    					ViewGroup.LayoutParams.WRAP_CONTENT, 17);
    			tv.setGravity(Gravity.CENTER);
    			if(headerTitles[i].length() >= 8)
    				tv.setTextSize((int) getResources().getDimension(R.dimen.font_small));
    			else
    				tv.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
    			tv.setText(headerTitles[i]);
    			lytRight.addView(tv, p);
    		}
    	}
    	else
    	{
    		Logger.errorWithTag("TradeBuySell_ChangeOrder_Base", "heads==null!");
    	}
    	listHeader.addView(lytItem);
		listView.headerView = lytRight;
		listView.setWidth(param2.width);
    }
    
    /**
     * 初始化列表数据, 适配器
     * */
    protected void initListView()
    {
        // Runs once per view: later calls keep the existing lists and adapter. The adapter is
        // given listItems and responseHandler.
        if (listView == null)
        {
        	listView = (HVListView) this.findViewById(R.id.listview);
            // 绑定数据
        	listItems = new ArrayList<CellList>();
        	detailRows = new ArrayList<Map<String, String>>();
        	extendRows = new ArrayList<Map<String, String>>();
        	busyListener = new TradeListAdapter(app, context, responseHandler, listView, listItems, 0x20);
        	listView.setAdapter(busyListener);
        	busyListener.setLoading(false);
        }
    }

    /**
     * 初始化页面事件监听
     * */
    protected void initListeners()
    {
    	scrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging runs only when scrolling stops and no request is pending (loading4). If
				// the adapter holds fewer rows than totalCount, a page of 50 is requested from the
				// first visible row: with 50 rows of 120 and row 30 at the top, offset 30 is
				// requested, and loadListData overwrites rows 30 to 49 and appends 50 to 79.
				if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !loading4) {
					listItemCount = busyListener.getCount();
					if(listItemCount < totalCount) {
						if(requestOffset <= firstVisibleIndex) {
							loading4 = true;
							busyListener.setLoading(true);
						}
						pageSize = 50; 
						requestOffset = firstVisibleIndex;
						sendRequest(0);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stored for the idle handler, which uses the first visible row as the next
				// request offset.
				TradeBuySell_ChangeOrder_Base.this.visibleItemCount = visibleItemCount;
				TradeBuySell_ChangeOrder_Base.this.firstVisibleIndex = firstVisibleItem;
				
			}
		};
		listView.setOnScrollListener(scrollListener);
    }

    
    protected void loadListData() {
    	// A total of 0 empties all three lists, so an empty result clears the view; otherwise rows
    	// outside the returned range are kept.
    	totalCount = app.tradeResultCode;
    	if(totalCount == 0) {
    		detailRows.clear();
        	extendRows.clear();
        	listItems.clear();
    	}
    	Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + response.getRecordCount());
        int nRecordNum = response.getRecordCount();
        Map<String, String> map;
        Map<String, String> extendMap;
        CellList cellList;
        ArrayList<MailModels.ByteSlot> topStockList = new ArrayList<MailModels.ByteSlot>();
        // Writing starts at the request offset, so a page fetched from offset 30 lands at
        // positions 30 onwards; with total 120, offset 100 and 50 records, the loop stops at i =
        // 20 after storing 20 rows.
        int rowIndex = requestOffset;
        
        for (int i = 0; i < response.getRecordCount(); i++)
        {
        	// Records past totalCount end the loop. The adapter refresh and the quote request
        	// still run for the rows loaded so far.
        	if(requestOffset + i + 1 > totalCount) break;
        	extendMap = loadExtendInfo(i);
            // Orders on the excluded market codes are skipped. rowIndex advances only for stored
            // rows, so the rows after them keep contiguous positions.
            if(extendMap == null) {
            	Logger.errorWithTag("TradeBuySell_ChangeOrder_Base", "loadExtendInfo = null");
            	continue;
            }
            // loadDetailInfo runs after loadExtendInfo because both move the response cursor to
            // row i; it also sets buySellType, which buildListItem below uses to color this row.
            map = loadDetailInfo(i);
        	if(map == null) {
            	Logger.errorWithTag("TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
        		break; // break will end the current circle, but continue will not >_<
        	}
            // 解析字段填充view
            if (rowIndex < detailRows.size()) {
            	// A position already held is overwritten, otherwise the row is appended.
            	detailRows.set(rowIndex, map);
            } else {
            	detailRows.add(map);
            }
            if (rowIndex < extendRows.size()) {
            	extendRows.set(rowIndex, extendMap);
            } else {
            	extendRows.add(extendMap);
            }
            
            cellList = buildListItem(map);
            if (rowIndex < listItems.size()) {
            	listItems.set(rowIndex, cellList);
            } else {
            	listItems.add(cellList);
            }
            rowIndex++;
            // Each stored row's 证券代码 value is queued for the quote request, with high fixed at 3.
            MailModels.ByteSlot tempSlot = new MailModels.ByteSlot();
            tempSlot.high = 3;
            tempSlot.first = map.get("证券代码");
            topStockList.add(tempSlot);//refresh stock data
        }// end for loop
        
        busyListener.notifyDataSetChanged();
        
        MailModels.ByteSlot[] tempTopRows = (MailModels.ByteSlot[])topStockList.toArray(new MailModels.ByteSlot[topStockList.size()]);
        
        // 刷新股票最新数据：委托数据中没有股票现价
        if((tempTopRows != null) && (tempTopRows.length > 0) && (nRecordNum > 0)) {
        	app.setHandler(refreshHandler);
        	NetRequests.sendStockQuery(app.mainNet, tempTopRows, tempTopRows.length);
        }
    }
    
    /**
     * One cell per configured column: columnIds[j] picks an index into fieldNames, whose key is
     * looked up in the row, so a missing key gives a null cell. Every cell is 100 wide and uses
     * the color chosen from buySellType.
     */
    protected CellList buildListItem(Map<String, String> map) {
    	CellList cellList = new CellList();
    	int textColor = Color.BLACK;
    	if(buySellType == 1) {
    		textColor = TradeColors.GREEN;
    	} else if(buySellType == 2) {
    		textColor = TradeColors.RED;
    	}
		for (int j = 0; j < tableConfig.columnIds.size(); j++) {
			String fString = map.get(tableConfig.fieldNames.get(tableConfig.columnIds.get(j)));
			cellList.addCell(fString,100,textColor);//String
		}
		return cellList;
    }
        
    /**
     * Compares every quote in app.stockList with every stored row, rebuilds matching rows in place
     * and redraws once at the end; a name written into the row map also shows on the detail page,
     * which reads the same map.
     */
    protected void refreshMatchedOrders()
    {
    	int nStockCount = app.stockList.size();
		for(int i = 0; i < nStockCount; i++)
		{
			MarketData stock = app.stockList.get(i);
        	for(int j = 0; j < detailRows.size(); j++)
            {
        		Map<String, String> row = detailRows.get(j);
            	// Rows whose code (field 8) matches a quote are rebuilt, and an empty name is
            	// filled from the quote label. buySellType is taken from extendRows at the same
            	// list index.
            	if(row.get(tableConfig.fieldNames.get(8)).compareTo(stock.marketCode) == 0)
            	{
            		buySellType = findBuySellType(j);
            		String mc = row.get(tableConfig.fieldNames.get(9));
            		if(mc == null || mc.length() <= 0)
            			row.put(tableConfig.fieldNames.get(9), stock.marketLabel);
            		CellList cellList = buildListItem(row);
            		listItems.set(j, cellList);
            	}
            }
		}
		busyListener.notifyDataSetChanged();
    }
    
    
    protected Map<String, String> loadDetailInfo(int index)
    {
    	// Returns null only for a missing response or a negative index. Field k is read from
    	// response column fieldTypes[k] and keyed by fieldNames[k]; columns 22 and 38 are read as
    	// ints and stored as decimal text, the rest as strings.
    	if(response == null || index < 0) return null;
    	response.moveToRow(index);
    	Map<String, String> map = new HashMap<String, String>();
        for (int k = 0; k < fieldNames.length; k++) {
            String memo = fieldNames[k].toString();
            String fieldValue = new String();
            if (fieldTypes[k] == 22 || fieldTypes[k] == 38) {
            	fieldValue = String.valueOf(response.getInt(fieldTypes[k]));
            }
            else {
            	fieldValue = response.getString(fieldTypes[k]);
            }
            map.put(memo, fieldValue);
        }

        // Column 20 of the same row is kept in buySellType for the coloring of the row built next.
        buySellType = response.getInt(20);
        
        return map;
    }
    
    protected Map<String, String> loadExtendInfo(int index)
    {
    	// Returns null for a missing response, a negative index, or a row whose market code
    	// (column 7) is one of 32 to 35, 12, ±128, 4 or 3, which makes loadListData skip the row.
    	// Columns 20, 60 and 49 are stored as decimal text of ints, so those entries parse back as
    	// numbers; the other columns are stored as strings.
    	if(response == null || index < 0) return null;
    	response.moveToRow(index);
    	Map<String, String> map = new HashMap<String, String>();
        for (int k = 0; k < detailColumnNames.length; k++) {
            String memo = detailColumnNames[k].toString();
            String fieldValue = new String();
            
            if (detailColumnKeys[k] == 7)
            {// skip orders of these market codes
            	int marketCode = response.getInt(detailColumnKeys[k]);
                if(marketCode == 32  ||
                   marketCode == 33  ||
                   marketCode == 34  ||
                   marketCode == 35  ||
                   marketCode == 12 ||
                   Math.abs(marketCode) == 128 ||
                   marketCode == 4 ||
                   marketCode == 3)
                {
                	return null;
                }
            }
            
            if (detailColumnKeys[k] == 20 || detailColumnKeys[k] == 60 || detailColumnKeys[k] == 49) {
            	fieldValue = String.valueOf(response.getInt(detailColumnKeys[k]));
            }
            else {
            	fieldValue = response.getString(detailColumnKeys[k]);
            }
            map.put(memo, fieldValue);
        }
        
        return map;
    }
    
    /**
     * Finds 买卖类别 in the extra map at position and returns 1 or 2; any other number, a non-numeric
     * value, a missing entry or a negative position gives -1. An empty key also gives -1 and
     * resets selectedIndex.
     */
    protected int findBuySellType(int position)  {
    	if(position < 0) return -1;
    	Map<String, String> extendMap = extendRows.get(position);
    	for(Map.Entry<String, String> cell : extendMap.entrySet()) {
    		String mmlbStr = cell.getKey().toString();
    		String mmlbValue = cell.getValue().toString();
    		if(mmlbStr.length() <= 0) {
    			Logger.errorWithTag("TradeBuySell_ChangeOrder_Base", "mmlb is null!");
    			selectedIndex = -1;
    			return -1;
    		}
    		if(mmlbStr.compareTo("买卖类别") == 0) {
    			try {
    				int mmlb = Integer.valueOf(mmlbValue);
    				if(mmlb == 1) {
    					return 1;
    				}
    				if(mmlb == 2) {
    					return 2;
    				}
    			} catch (NumberFormatException e) {
    				Logger.errorWithTag("TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + mmlbValue + "\"");
    				return -1;
    			}
    		}
    	}
    	return -1;
    }
    
    
    /**
     * 请求查询委托
     * */
    public void sendRequest(int index)
    {
    	// skipNextRequest swallows exactly one call and clears itself. A non-zero index starts
    	// over from offset 0 and drops detail rows and cells first; index 0 is a page request that
    	// keeps existing rows and uses the current requestOffset and pageSize.
    	if(app.skipNextRequest) {
        	app.skipNextRequest = false;
        	return;
    	}
    	Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "SendRequest");
    	if(index != 0) {
    		detailRows.clear();
        	listItems.clear();
        	requestOffset = 0;
    	}
    	loading4 = true;
    	busyListener.setLoading(true);
    	app.tradeNet.setHandler(responseHandler);
    	app.tradeNet.sendAccountCheck(requestOffset,pageSize);
    	
    }

    /**
     * requestOffset is both the first record asked for and the position where loadListData begins
     * writing rows; pageSize is the number of records per request.
     */
    protected int requestOffset = 0;
    protected int pageSize = 50;
    
    /**
     * 打开委托详细页
     * */
    protected void openDetailPage(Message message)
    {
    	// arg1 is the row index carried by the 210 message; the row map and field keys reach the
    	// detail activity through app fields, and the bundle carries only the title.
    	app.detailRow = detailRows.get(message.arg1);
    	app.detailKeys = fieldNames;
        detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("Title","委托详细");
        detailIntent.putExtras(mBundle);
        app.currentActivity.startActivity(detailIntent);
    }
    
    /**
     * 解析服务器应答并刷新列表
     * */
    protected void onQueryResult(Message msg)
    {
    	// Any result ends the pending-load state; only arg1 7 carries a TradeResponse to parse,
    	// while 28 and 31 just redraw.
    	if(loading4) {
    		loading4 = false;
    		busyListener.setLoading(false);
    	}
    	if(msg.arg1 == 7)
    	{
			response = (TradeResponse) msg.obj;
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
    
    public void clearList() {
    	// The offset is reset so the next page request starts from the first record; the lists are
    	// emptied in place rather than replaced.
    	requestOffset = 0;
    	if(listItems != null && listItems.size() > 0)
    		listItems.clear();
    	if(detailRows != null && detailRows.size() > 0)
    		detailRows.clear();
    	if(extendRows != null && extendRows.size() > 0)
    		extendRows.clear();
    	busyListener.notifyDataSetChanged();
    }

	public void setHostActivity(TradeTabHost_Base host) {
		hostTabHost = host;
	}
	
}
