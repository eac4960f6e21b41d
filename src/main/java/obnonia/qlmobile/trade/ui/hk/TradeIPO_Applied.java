/*
 * Shows a paged list of applied subscription records and lets the user cancel or modify one of
 * them. After inflation, it loads the column configuration for function 3005, builds the list and
 * its header row, and wires the buttons and the scroll and click listeners. Requests go out
 * through app.tradeNet with this view's handler set, and replies come back as messages: what 200
 * carries data and selects its meaning by arg1, while 201 to 204 go to the result, lock, timeout
 * and disconnect handlers. The lists items, detailData and extendData are indexed by the same row
 * position and must be changed together.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeIPO_Applied extends TradeBuySell_Base {
	
	/**
	 * Set through setHostActivity; applyChangeToTab writes into it, so it must be set before a
	 * modify is attempted.
	 */
	protected TradeTabHost_Base hostActivity;
	
	ColumnConfig columns;
	
	/**
	 * Filled by loadColumns; fieldKeys[i] and fieldIndexes[i] form pairs that buildDetail reads
	 * together, so the two arrays must have matching lengths.
	 */
	private CharSequence[] headers;
	private CharSequence[] fieldKeys;
	private int[] fieldIndexes;
	public HVListView listView;
	/**
	 * Row i of items, detailData and extendData describes the same record; loadListData writes all
	 * three at the same position.
	 */
	public ArrayList<TradeListItemView.CellList> items;
	protected ArrayList<Map<String, String>> detailData;
	protected ArrayList<Map<String, String>> extendData;
	protected TradeListAdapter adapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	
	/**
	 * True while a list request is outstanding; every reply handler clears it, and the scroll
	 * listener does not page while it is set.
	 */
	protected boolean loading6;
	/**
	 * Taken from app.tradeResultCode on each data reply; paging stops once the adapter holds this
	 * many rows.
	 */
	protected int totalCount;
	protected int recordCount;
	
	public Button cancelButton;
	public Button modifyButton;
	public View.OnClickListener cancelListener;
	public View.OnClickListener modifyListener;
	
	protected View selectedView;
	TradeListItemView.CellList selectedItem;
	Map<String, String> selectedDetail;
	Map<String, String> selectedExtend;
	
	public int functionId = 3005;
	/**
	 * Paired by position with extendIndexes; both indexes are read as integers by buildExtend.
	 */
	private static final CharSequence[] extendKeys = {"可撤改单的标志", "申购类别"};	
	private static final int[] extendIndexes = {60, 40};
	/**
	 * Set through setType; any value other than 0 or 1 makes a row click only select the row.
	 */
	private int listType = 0;	// 0-撤单, 1-改单
	
	protected Intent intent = null;
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int lastListCount = 0;
	
	protected int pageSize = 50;
	/**
	 * List position where the first row of the next response is stored; the scroll listener sets
	 * it to the first visible row.
	 */
	protected int requestOffset = 0;
	
	protected TradeResponse resultSet = new TradeResponse();
	/**
	 * -1 means no row is selected, and showCancelConfirm and onModifyClick then do nothing.
	 */
	protected int selectedPos = -1;
	
	/**
	 * When set, the next list reply first removes the previously selected row objects before
	 * loading new rows.
	 */
	boolean cancelPending = false;

	// 构造函数
	public TradeIPO_Applied(Context context) {
		super(context);
		// The base field activity is taken from the shared app object rather than from the context
		// passed in.
		activity = app.tradeActivity;
	}

	public TradeIPO_Applied(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = app.tradeActivity;
	}
	
	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		
		// The order matters: initHeader needs headers from loadColumns and listView from
		// initListView, and initListeners needs both buttons and the list view.
		loadColumns();
		initListView();
		initHeader();
		initListeners();
	}

	// 加载列表描述信息
	public void loadColumns() {
		// Besides keeping the configuration locally, copies its labels, keys and indexes into
		// shared app fields.
		columns = app.accountStore.getColumnConfig(functionId);
		
		headers = columns.headers;
		fieldKeys = columns.fieldKeys;
		fieldIndexes = columns.fieldIndexes;
		
		app.tradeColumnLabels = headers;
		app.tradeDetailLabels = fieldKeys;
		app.tradeDetailIds = fieldIndexes;
	}
	
	// 初始化列表头
	protected void initHeader() {
		// Places the first header in the fixed item1 column, 100 pixels wide, and the rest in head
		// at 100 pixels each; with 6 headers, head becomes 500 wide.
		final float font_size = getResources().getDimension(R.dimen.font_xmid);		
				
		LinearLayout parent = (LinearLayout) findViewById(R.id.listheader);		
		// Clearing first keeps repeated calls from stacking several header rows.
		parent.removeAllViews();
		
		LinearLayout newHorizontalView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout itemLinear = (LinearLayout) newHorizontalView.findViewById(R.id.item1);
		LinearLayout itemHead = (LinearLayout) newHorizontalView.findViewById(R.id.head);
		
		newHorizontalView.setVerticalGravity(Gravity.CENTER);
		itemLinear.setVerticalGravity(Gravity.CENTER);
		itemHead.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams params = itemLinear.getLayoutParams();
		
		params.width = 100;
		itemLinear.removeAllViews();
		itemLinear.setLayoutParams(params);
		itemLinear.setPadding(0, 0, 0, 0);
		
		ViewGroup.LayoutParams params2 = itemHead.getLayoutParams();
		params2.width = (headers.length - 1) * 100; 
		itemHead.setLayoutParams(params2);
		
		if (headers != null) {
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize((int)font_size);
			tv.setText(headers[0]);
			
			itemLinear.addView(tv, tmpParams);
			
            for (int i = 1; i < headers.length; i++)
            {
            	tv = new TextView(context);
            	tmpParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            	tv.setGravity(Gravity.CENTER);
            	tv.setTextSize((int)font_size);
            	tv.setText(headers[i]);
            	
            	itemHead.addView(tv, tmpParams);
            }
	    }
	    else {
	    	Logger.errorWithTag("TradeIPO_Applied", "heads==null!");
	    }
		
		parent.addView(newHorizontalView);
		
		// Passes the scrollable part of the header and its total width to the list view.
		listView.headerView = itemHead;
		listView.setWidth(params2.width);
	}
	
	// 初始化列表控件
	protected void initListView() {
		// The null guard keeps a second call from replacing the adapter and the three row lists.
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
		
			items = new ArrayList<TradeListItemView.CellList>();
			detailData = new ArrayList<Map<String, String>>();
			extendData = new ArrayList<Map<String, String>>();
		
			// The adapter holds the same items list, so later changes to items appear after
			// notifyDataSetChanged.
			adapter = new TradeListAdapter(app, context, handler, listView, items, 32);
			listView.setAdapter(adapter);
			// 加此句，控制加载更多列表
			adapter.setLoading(false);
		}
		if (cancelButton == null && modifyButton == null) {
			cancelButton = (Button) findViewById(R.id.button_cancel);
			modifyButton = (Button) findViewById(R.id.button_modify);
		}
	}
	
	// 初始化监听器
	protected void initListeners() {
		cancelListener = new View.OnClickListener() {
			public void onClick(View view) {
				showCancelConfirm();
			}
		};
		cancelButton.setOnClickListener(cancelListener);
		
		modifyListener = new View.OnClickListener() {
			public void onClick(View v) {
				onModifyClick();
			}
		};
		modifyButton.setOnClickListener(modifyListener);
	    
		scrollListener = new AbsListView.OnScrollListener() {
			// Only records the scroll position; the request itself waits until scrolling stops.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// For example, with totalCount 120, 50 loaded rows and firstVisible 40,
				// requestOffset becomes 40 and the reply overwrites rows 40 to 49 and appends the
				// rest.
				if (scrollState == SCROLL_STATE_IDLE && !loading6) {
					lastListCount = adapter.getCount();
					if (lastListCount < totalCount) {
						if (requestOffset <= firstVisible) {
							loading6 = true;
							adapter.setLoading(true);
						}
						pageSize = 50;
						requestOffset = firstVisible;
						requestList(0);
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
	    
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the loaded rows are ignored, so the get calls below stay in
				// range.
				if (position < items.size()) {
					Logger.debugWithTag("TradeIPO_Applied", "onItemClick--->pos = " + position);
					selectedView = view;
					selectedPos = position;
					// The same position picks the matching entry from each of the three lists.
					selectedItem = items.get(position);
					selectedDetail = detailData.get(position);
					selectedExtend = extendData.get(position);
					if (selectedDetail !=null && selectedExtend != null) {
						// The flag parses as an integer because buildExtend stores it as a decimal
						// string.
						Logger.debugWithTag("TradeIPO_Applied", "onItemClick--->" + "bz = " + Integer.valueOf(selectedExtend.get("可撤改单的标志").toString()));
						
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						
						// The list type decides whether a click goes straight to the cancel dialog
						// or to the modify path.
						if (listType == 0) {
							showCancelConfirm();
						}
						else if (listType == 1) {
							onModifyClick();
						}
					}
					else {
						Logger.errorWithTag("TradeIPO_Applied", "mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}
	
	// 加载列表数据
	protected void loadListData() {
		// A total of 0 empties all three lists, so an empty result clears the display.
		totalCount = app.tradeResultCode;
		if (totalCount == 0) {
			detailData.clear();
			extendData.clear();
			items.clear();
		}
		
		Logger.debugWithTag("TradeIPO_Applied", "loadListData" + " total = " + totalCount + " : " + "RecNum = " + resultSet.getRecordCount());
		
		// Response row i goes to list position requestOffset + i: an existing row is replaced and
		// a position past the end is appended.
		for (int i = 0; i < resultSet.getRecordCount(); i++)
		{	
			// Rows beyond totalCount are dropped; with total 55 and offset 50, only response rows
			// 0 to 4 are stored.
			if ((requestOffset + i + 1) > totalCount) {
				return;
			}
			
			// 当前行的详细信息
			Map<String, String> detail = buildDetail(i);
			if (detail == null) {
				Logger.errorWithTag("TradeIPO_Applied", "loadDetailInfo = null");
				return;
			}
			if (requestOffset + i < detailData.size()) {
				detailData.set(requestOffset + i, detail);
			}
			else {
				detailData.add(detail);
			}
			
			// 保存当前行的扩展信息
			Map<String, String> extend = buildExtend(i);
			if (detail == null) {
				Logger.errorWithTag("TradeIPO_Applied", "loadExtendInfo = null");
				return;
			}
			if (requestOffset + i < extendData.size()) {
				extendData.set(requestOffset + i, extend);
			}
			else {
				extendData.add(extend);
			}
			
			// 当前行展示数据
			TradeListItemView.CellList item = createListItem(detail);
			if (requestOffset + i < items.size()) {
				items.set(requestOffset + i, item);
			}
			else {
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	protected TradeListItemView.CellList createListItem(Map<String, String> dataArray) {
		TradeListItemView.CellList item = new TradeListItemView.CellList();
		
		// Each configured column id selects a field name, and the cell text is the detail value
		// stored under that name, at a fixed width of 100.
		for (int i = 0; i < columns.columnIds.size(); i++) {
			item.addCell(dataArray.get(columns.fieldNames.get(columns.columnIds.get(i))), 100, Color.BLACK);
		}
		
		return item;
	}
	
	protected Map<String, String> buildDetail(int pos)
	{
		// Returns null when there is no response or pos is negative; otherwise it moves the
		// response cursor to pos and maps each field key to the string at its paired index.
		Map<String, String> data = null;
		if (resultSet == null) {
			return data;
		}
		
		if (pos < 0) {
			return data;
		}
		
		resultSet.moveToRow(pos);
		
		data = new HashMap<String, String>();
		String col_key;

		for (int i = 0; i < fieldKeys.length; i++)
		{
			col_key = new String();
			col_key = fieldKeys[i].toString();
			data.put(col_key, resultSet.getString(fieldIndexes[i]));
		}
		
		// Also stores the integer at column 20 of the current row into recordCount.
		recordCount = resultSet.getInt(20);
		
		return data;
	}

	protected Map<String, String> buildExtend(int pos)
	{
		Map<String, String> data = null;
		if (resultSet == null) {
			return data;
		}
		
		if (pos < 0) {
			return data;
		}
		
		// Moves the same cursor that buildDetail uses, so each call reads the row it was given.
		resultSet.moveToRow(pos);
		
		data = new HashMap<String, String>();
		String col_key;

		for (int i = 0; i < extendKeys.length; i++)
		{
			col_key = new String();
			col_key = extendKeys[i].toString();
			// Both configured indexes take the integer branch, so the stored values are decimal
			// strings that Integer.valueOf can parse.
			if (extendIndexes[i] == 60 || extendIndexes[i] ==40) {
				data.put(col_key, String.valueOf(resultSet.getInt(extendIndexes[i])));
			}
			else {
				data.put(col_key, resultSet.getString(extendIndexes[i]));
			}
		}
		
		return data;
	}
	
	public void requestList(int reset) 
	{
		// A set skip flag is consumed here, so exactly one call sends nothing and the next call
		// sends a request.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
		}
		else {
			Logger.debugWithTag("TradeIPO_Applied", "SendRequest");
			// A nonzero reset empties the lists and restarts at offset 0, so the reply fills the
			// list from the top.
			if (reset != 0) {
				detailData.clear();
				extendData.clear();
				items.clear();
				
				requestOffset = 0;
			}
			
			loading6 = true;
			adapter.setLoading(true);
			
			// Routing replies to this view's handler must happen before the request is sent.
			app.tradeNet.setHandler(handler);
			app.tradeNet.changeBranch("");
		}
	}
	
	/**
	 * Requires a selected row: every value comes from selectedDetail, looked up by the field names
	 * at configured indexes, and the type comes from selectedExtend.
	 */
	public void sendCancelRequest() {
		Logger.debugWithTag("TradeIPO_Applied", "sendCancelRequest");
		
		this.showProgress();
		
		String zqdm = selectedDetail.get(columns.fieldNames.get(10)).toString();
		String gddm = selectedDetail.get(columns.fieldNames.get(8)).toString();
		String jysc = selectedDetail.get(columns.fieldNames.get(41)).toString();
		String scdm = selectedDetail.get(columns.fieldNames.get(42)).toString();
		String wtbh = selectedDetail.get(columns.fieldNames.get(43)).toString();
		String qrbh = selectedDetail.get(columns.fieldNames.get(44)).toString();
		String attr = selectedDetail.get(columns.fieldNames.get(45)).toString();
		int bz = Integer.valueOf(selectedExtend.get("申购类别").toString());
		String sixSql = "";
		
		// Field 63 is optional here; any exception, such as a missing value, leaves it as an empty
		// string.
		try {
			sixSql = selectedDetail.get(columns.fieldNames.get(63)).toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		app.tradeNet.setHandler(handler);
		app.tradeNet.sendChallengeAsync(zqdm, gddm, bz, jysc, scdm, wtbh, qrbh, attr, sixSql);
	}
	
	/**
	 * Clears the loading state for every data reply, whatever its arg1.
	 */
	protected void onUpdateData(Message msg) {
		if (loading6) {
			loading6 = false;
		}
		if (adapter != null) {
			adapter.setLoading(false);
		}
		
		if (msg.arg1 == 162) {
			Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_Query_Applied");
			if (cancelPending) {
				cancelPending = false;
				// remove(Object) deletes the first entry equal to the selection; for maps,
				// equality compares contents.
				detailData.remove(selectedDetail);
				extendData.remove(selectedExtend);
				items.remove(selectedItem);
			}
			// Keeps the response so that buildDetail and buildExtend read their rows from it.
			resultSet = (TradeResponse) msg.obj;
			loadListData();
		}
		else if (msg.arg1 == 167) {
			Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_DisEntrust");
			this.dismissProgress();
			
			thirdDialog = new AlertDialog.Builder(app.mainActivity)
				.setMessage("撤单请求已发送！")
				.setPositiveButton
				(
					"确定", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							cancelPending = true;
							// Clearing the skip flag makes the requestList(1) call below really
							// send a request instead of being swallowed.
							app.skipNextRequest = false;
							loadColumns();
							requestList(1);
						}
					}
				)
				.create();
			thirdDialog.show();
		}
		else if (msg.arg1 == 166) {
			// The confirmation dialog for this reply does nothing when dismissed and triggers no
			// list refresh.
			Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_ChangeEntrust");
			this.dismissProgress();
			
			thirdDialog = new AlertDialog.Builder(app.mainActivity)
				.setMessage("改单请求已发送！")
				.setPositiveButton
				(
					"确定", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}
				)
				.create();
			thirdDialog.show();
		}
	}
	
	// 响应后台返回的错误信息
	@Override
	protected void procMsgResult(Message msg) {
		Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_RET_ERROR--->msgid = " + msg.arg1);
		
		if (loading6) {
			loading6 = false;
		}
		if (adapter != null) {
			adapter.setLoading(false);
		}
		
		this.dismissProgress();
		this.closeAllDialogs();
		
		// msg.obj must be a non-null String here; an empty text shows no alert.
		String content = (String)msg.obj;
		if (content.length() > 0) {
			DialogUtil.showAlert(context, "提示", content);
		}
		
		// 撤单失败
		if (msg.arg1 == 167) {
			cancelPending = true;
			app.skipNextRequest = false;
			loadColumns();
			requestList(1);
		}
	}
	
	@Override
	protected void procMsgTimeout(Message msg) {
		// Loading is cleared only if it was set, so here the adapter is touched only while a
		// request is pending.
		if (loading6) {
			loading6 = false;
			adapter.setLoading(false);
		}
		
		this.dismissProgress();		
		this.closeAllDialogs();
		
		// No dialog is shown while the app is already returning to login; otherwise confirming
		// exits trading.
		if (!app.mainActivity.isReturningToLogin()) {
			new AlertDialog.Builder(app.mainActivity)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton
				(
					"确定", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							app.mainActivity.exitTrade();
						}
					}
				)
				.create()
				.show();
		}
	}
	
	@Override
	protected void procMsgLock(Message msg) {
		Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_LOCK");
		
		if (loading6) {
			loading6 = false;
			adapter.setLoading(false);
		}
		
		this.dismissProgress();
		this.closeAllDialogs();
		
		// Follows the timeout handling, with the lock title and message.
		if (!app.mainActivity.isReturningToLogin()) {
			new AlertDialog.Builder(app.mainActivity)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton
				(
					"确定", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							app.mainActivity.exitTrade();
						}
					}
				)
				.create()
				.show();
		}
	}
	
	@Override
	protected void procMsgDisconnect(Message msg) {
		Logger.debugWithTag("TradeIPO_Applied", "proc_MSG_DISCONNECT");
		
		if (loading6) {
			loading6 = false;
			adapter.setLoading(false);
		}
		
		this.dismissProgress();
		this.closeAllDialogs();
		
		// This dialog cannot be cancelled, so the only way out is the button that exits trading.
		if (!app.mainActivity.isReturningToLogin()) {		
			new AlertDialog.Builder(app.mainActivity)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton
				(
					"确定", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							app.mainActivity.exitTrade();
						}
					}
				)
				.create()
				.show();
		}
	}
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds this view; what
	 * selects the handler method.
	 */
	Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 200:
    			onUpdateData(msg);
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
    		default:
    			break;
    		}
            super.handleMessage(msg);
    	}
    };
    
	// 清空已显示的列表数据
	public void clearList() {
		if (items != null && items.size() > 0) {
			items.clear();
		}
		if (detailData != null && detailData.size() > 0) {
			detailData.clear();
		}
		if (extendData != null && extendData.size() > 0) {
			extendData.clear();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	// 改单时，传递数据到买卖页
	public void applyChangeToTab() {
		// Copies the selected record's values into the host's trade fields as named, then switches
		// the host's two title bars to the configured menu indexes.
		if (selectedDetail != null) {
			String zqdm = selectedDetail.get(columns.fieldNames.get(10)).toString();
			String gddm = selectedDetail.get(columns.fieldNames.get(8)).toString();
			String jysc = selectedDetail.get(columns.fieldNames.get(41)).toString();
			String scdm = selectedDetail.get(columns.fieldNames.get(42)).toString();
			String wtbh = selectedDetail.get(columns.fieldNames.get(43)).toString();
			String qrbh = selectedDetail.get(columns.fieldNames.get(44)).toString();
			int bz = Integer.valueOf(selectedExtend.get("申购类别").toString());
			
			// A negative menu index leaves the host untouched and only logs an error.
			if (columns.menuIndexes.mainIndex >= 0 && columns.menuIndexes.subIndex >= 0) {				
				hostActivity.refreshing = true;
				hostActivity.tradeDate = gddm;
				hostActivity.tradeCode = zqdm;
				hostActivity.tradeType = bz;
				hostActivity.tradeName = jysc;
				hostActivity.tradeSeq = scdm;
				hostActivity.tradeState = wtbh;
				hostActivity.tradeRemark = qrbh;
				
				hostActivity.subTitle1.setSelectedButtonByIndex(columns.menuIndexes.mainIndex);
				hostActivity.subTitle2.setSelectedButtonByIndex(columns.menuIndexes.subIndex);	
			}
			else {
				Logger.errorWithTag("TradeIPO_Applied", "onItemClick--->change_index<0!");
			}
		}
	}
	
	@Override
	protected boolean checkPassword(View v) {
		  //override base class fun to co-use
		  final EditText edit_password  = (EditText)v.findViewById(R.id.edit_password);
		  // Stores the typed password both in the app and in the session, sends the cancel, and
		  // always reports success.
		  app.tradePassword = edit_password.getText().toString();
		  app.session.password = edit_password.getText().toString();
		  sendCancelRequest();
		  return true;
	}
	
	public void setHostActivity(TradeTabHost_Base activity) {
		hostActivity = activity;
	}
	
	public void setType(int type) {
		listType = type;
	}
	
	////////////////////////////////////////////////////////////////
	/**************************撤单相关******************************/
	////////////////////////////////////////////////////////////////	
	// 撤单确认对话框
	private void showCancelConfirm() {
		// Requires a row click first; a flag of 0 shows a refusal message instead of the
		// confirmation dialog.
		if (selectedPos >= 0) {
			int bz = Integer.valueOf(selectedExtend.get("可撤改单的标志").toString());
			if (bz == 0) {
				MessageHelper.showDialog(context, "该股票不可撤改单！");
			}
			else {
				String msg = new String();
				msg += "证券代码：" + selectedDetail.get(columns.fieldNames.get(8)).toString() + "\n";
				msg += "申购数量：" + selectedDetail.get(columns.fieldNames.get(43)).toString() + "\n";
				int sgbz = Integer.valueOf(selectedExtend.get("申购类别").toString());	
				// A purchase type of 1 gets one label, and any other value gets the other.
				if (sgbz == 1) {
					msg += "申购类别：现金申购" + "\n";
				}
				else {
					msg += "申购类别：融资申购" + "\n";
				}
				msg += "\n您确认要撤单吗？";
				
				firstDialog = new AlertDialog.Builder(app.mainActivity)
					.setTitle("撤单确认")
					.setMessage(msg)
					.setPositiveButton
					(
						"确定", 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// A check mode of 0 sends at once; otherwise a password dialog is
								// shown only when passwordCommit or passwordFirstPopup is set.
								if (app.session.passwordCheckMode == 0) {
									sendCancelRequest();
								}
								else {
									//验证密码
									if (app.passwordCommit || app.passwordFirstPopup) {
										showPasswordDialog();
									}
									else {
										sendCancelRequest();
									}
								}
							}
						}
					)
					.setNegativeButton
					(
						"取消", 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						}
					)
					.create();
				firstDialog.show();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////
	/**************************改单相关******************************/
	////////////////////////////////////////////////////////////////	
	private void onModifyClick() {
		// Uses the same flag check as cancel before handing the record to applyChangeToTab.
		if (selectedPos >= 0) {
			int bz = Integer.valueOf(selectedExtend.get("可撤改单的标志").toString());
			if (bz == 0) {
				MessageHelper.showDialog(context, "该股票不可撤改单！");
			}
			else {
				applyChangeToTab();
			}
		}
	}
}
