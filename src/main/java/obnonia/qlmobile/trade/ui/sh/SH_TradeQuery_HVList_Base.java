/*
 * Base activity for paged trade query lists, with one fixed first column and a header that scrolls
 * horizontally. Subclasses set functionId and requestId, call loadColumns, initViews, buildHeader
 * and initListeners in that order, and override requestData, getRowData and buildRow. Requests go
 * out through app.tradeNet with this handler. handleMessage routes a data reply to onDataReceived,
 * which stores the TradeResponse and runs fillRows to merge the records into rowMaps and rowItems
 * starting at startPos. The scroll listener asks for more rows when the list stops moving. The
 * loading flag is set before a request, and the data, error, timeout, lock and disconnect handlers
 * each clear it.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellList;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * The fields below are the state shared by the lifecycle methods, the handler, the listeners and
 * the subclasses.
 */
public class SH_TradeQuery_HVList_Base extends Activity {
	//设置界面控件
	protected Button backButton;					//返回按钮
	protected Button queryButton;					//查询按钮
	protected Button startDateButton;				//起始日期
	protected Button endDateButton;					//结束日期
	
	protected OnClickListener backListener;			//监听器
	protected OnClickListener queryListener;	
	protected OnClickListener startDateListener;
	protected OnClickListener endDateListener;
	
	/**
	 * Date fields hold Calendar-style values with a zero-based month, so month index 0 is printed
	 * as "01".
	 */
	protected int startYear, endYear;
	protected int startMonth, endMonth;
    protected int startDay, endDay;
    protected String startDate, endDate;
	/**
	 * These keep each date button's original caption, so setDateButtonText can rebuild the text
	 * without repeating an earlier date.
	 */
	protected String startDateLabel, endDateLabel;
	
	protected HVListView listView;					//listview列表样式
	protected TradeListAdapter adapter;
	
	protected CharSequence[] headTitles;				//表头标题
	protected CharSequence[] columnKeys;				//列键
	protected int[] columnTypes;					//列类型
	
	/**
	 * rowItems and rowMaps run in parallel by index. Position p has its cells in rowItems and its
	 * raw values in rowMaps, and onDetail reads rowMaps.
	 */
	protected ArrayList<CellList> rowItems;		//每一条详细信息的对象（绘制需要）
	protected ArrayList<Map<String,String>> rowMaps;	//List个数随着listview的下拉会扩展
	
	protected AbsListView.OnScrollListener scrollListener;
	protected OnItemClickListener itemClickListener;
	protected boolean loading;
	/**
	 * fillRows sets totalNum from app.tradeResultCode. Scroll loading stops once the adapter count
	 * reaches it.
	 */
	protected int totalNum;							//总项目数
	
	protected QLMobile app;
	
	protected Context context;
	
	protected int queryType = 0;					//查询类型
    protected int functionId = 0;
    /**
     * A reply of type 200 is processed only when its arg1 equals this id.
     */
    protected int requestId;
    protected Intent detailIntent=null;
    
    protected int visibleCount = 0;				//可见的个数
    protected int firstVisibleItem = 0;			//第一个可见的
    protected int listCount = 0;					//已加载的个数
	/**
	 * The next request asks for pageSize records starting at startPos. fillRows writes record i to
	 * list index startPos + i.
	 */
	protected int pageSize = 50;					//申请的个数
	protected int startPos = 0;					//开始申请的位置
	protected boolean pendingFlag = false;
	/**
	 * Each subclass getRowData sets this for one record, and its buildRow reads it for that same
	 * record.
	 */
	protected int colorType;						// 颜色index，用于区分用哪个颜色
	protected TradeResponse queryResult;
	
	public SH_TradeQuery_HVList_Base(){
		// Starting with an empty response keeps queryResult non-null until the first reply
		// arrives.
		queryResult = new TradeResponse();
		functionId = 0;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		// Feature 1 is Window.FEATURE_NO_TITLE. Android requires a window feature to be requested
		// before setContentView.
		requestWindowFeature(1);
		
		setContentView(R.layout.sh_trade_query_hvlist_base);
		
		TextView title = (TextView)findViewById(R.id.title);
		// The launching intent must carry extras with a "Title" string. "Type" defaults to 0 when
		// it is missing.
		Bundle bundle = this.getIntent().getExtras();
		title.setText((String)bundle.getString("Title"));
		queryType = bundle.getInt("Type", 0);
		
        app = (QLMobile) getApplication();
	    context = this;
	    
	    // The end date defaults to today.
	    Calendar today = Calendar.getInstance();
        endYear = today.get(Calendar.YEAR);
        endMonth = today.get(Calendar.MONTH);
        endDay = today.get(Calendar.DAY_OF_MONTH);
        
        startYear = endYear;
        startMonth = endMonth - 1;
        if(startMonth < 0){
        	startMonth = 11;
        	startYear--;
        }
        // The day after goes through the calendar, so a month end rolls over (31 March gives
        // 1 March, not 2/32).
        Calendar start = (Calendar) today.clone();
        // The default range is one month ending today. For example, day 15 moves back to day 15 of
        // the previous month and then forward to day 16.
        start.add(Calendar.MONTH, -1);
        start.add(Calendar.DAY_OF_MONTH, 1);
        startYear = start.get(Calendar.YEAR);
        startMonth = start.get(Calendar.MONTH);
        startDay = start.get(Calendar.DAY_OF_MONTH);
        
        // Dates are held as yyyy/MM/dd with a two-digit month and day. The month gets +1 because
        // Calendar counts months from 0.
        startDate = (startYear+"/"+ValueUtils.padTwoDigits(startMonth+1)+"/"+ValueUtils.padTwoDigits(startDay));
        endDate = (endYear+"/"+ValueUtils.padTwoDigits(endMonth+1)+"/"+ValueUtils.padTwoDigits(endDay));
		
		Button startDateButton = (Button)findViewById(R.id.btn_date_start);
		// The caption is read before the date is appended, so it can be restored later.
		startDateLabel = startDateButton.getText().toString();
		startDateButton.setText(startDateButton.getText()+""+(startYear)+"年"+ValueUtils.padTwoDigits(startMonth+1)+"月"+ValueUtils.padTwoDigits(startDay)+"日");
		
		Button endDateButton = (Button)findViewById(R.id.btn_date_end);
		endDateLabel = endDateButton.getText().toString();
		endDateButton.setText(endDateButton.getText()+""+(endYear)+"年"+ValueUtils.padTwoDigits(endMonth+1)+"月"+ValueUtils.padTwoDigits(endDay)+"日");
    }
	
	/**
	 * 页面销毁操作
	 */
	@Override
    protected void onDestroy(){
        super.onDestroy();
    }
	
	/**
	 * 回调方法，从状态管理器中返回一个Dialog显示并使用要要showDialog(id)方法。
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        // Id 1 edits the start date and id 2 edits the end date. Any other id returns null.
        switch (id) {
        case 1:
            // this dialog allows the user to select a date
        	dialog = new DatePickerDialog(this, startDateSetListener, startYear, startMonth, startDay);
            break;
        case 2:
        	// this dialog allows the user to select a date
        	dialog = new DatePickerDialog(this, endDateSetListener, endYear, endMonth, endDay);
            break;
        }
        return dialog;
    }
	
	/**
	 * 在Dialog每次显示的时候回调这个方法(就是说每次显示 Dialog 前会调用)
	 * @param id
	 * @param dialog
	 */
    @Override
    protected void onPrepareDialog(int id,Dialog dialog) {
    	// This runs before every show, so a reused dialog shows the current fields rather than the
    	// values it was created with.
    	switch (id) {
        case 1:
        	// this dialog allows the user to select a date
        	((DatePickerDialog)dialog).updateDate(startYear, startMonth, startDay);
            break;
        case 2:
        	// this dialog allows the user to select a date
        	((DatePickerDialog)dialog).updateDate(endYear, endMonth, endDay);
            break;
        }		
    }
    
    /**
     * 起始日期监听器
     */
    public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener(){
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			
			// Picking a date changes only the fields and the button text. No request is sent until
			// the query button is pressed.
			startDate = startYear+"/"+ValueUtils.padTwoDigits(startMonth+1)+"/"+ValueUtils.padTwoDigits(startDay);
	    	
			setDateButtonText(R.id.btn_date_start, startYear, startMonth, startDay);
		}	
    };
    
    /**
     * 结束日期监听器
     */
    public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			
			endDate = endYear+"/"+ValueUtils.padTwoDigits(endMonth+1)+"/"+ValueUtils.padTwoDigits(endDay);
	    	
			setDateButtonText(R.id.btn_date_end, endYear, endMonth, endDay);
		}
    };
    
    public void setDateButtonText(int btnId, int year, int month, int day){
		Button dateButton = (Button)findViewById(btnId);
		if(dateButton != null){
			// The button text is reset to the original caption before the date is appended, so
			// repeated picks don't stack dates.
			if(btnId == R.id.btn_date_start){
				dateButton.setText(startDateLabel);
			} else if(btnId == R.id.btn_date_end){
				dateButton.setText(endDateLabel);
			}
			
		    dateButton.setText(dateButton.getText()+""+(year)+"年"+ValueUtils.padTwoDigits(month+1)+"月"+ValueUtils.padTwoDigits(day)+"日");
		}
	}
    
    public void loadColumns() {
    	// Loads the column configuration for functionId into app, then keeps references to it.
    	// headTitles holds the header labels, columnKeys the row map keys and columnTypes the
    	// response field ids. columnKeys and columnTypes are matched by index.
    	app.loadListConfig( functionId);			//根据功能号加载列配置
    	headTitles = app.tradeColumnLabels;
    	columnKeys = app.tradeDetailLabels;
        columnTypes = app.tradeDetailIds;
    }
 
    /**
     * 生成表头(包括listheader以及item1和head对应得LinearLayout)
     * 1.逐个生成item1和head对应得TextView对象
     */
    protected void buildHeader() {
		LinearLayout listheader = (LinearLayout) findViewById(R.id.listheader);
		// Removes any header that was added earlier before building a new one.
		listheader.removeAllViews();	//清空原来就有的表头
		
		//表头layout(包括item1,head)
		LinearLayout listItem0 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tradehv_list_item,
				null);
		
		//Item1 对应得LinearLayout对象
		LinearLayout item0Layout = (LinearLayout)listItem0.findViewById(R.id.item1);
		TextView tvItem = null;
		LinearLayout.LayoutParams llItem = null;
		
		//head对应得LinearLayout对象
		LinearLayout headLayout = (LinearLayout)listItem0.findViewById(R.id.head);
		TextView tvTitle = null;
		LinearLayout.LayoutParams llTitle=null;
		
		//设置表头以及Item1的gravity样式 居中对齐
		listItem0.setVerticalGravity(Gravity.CENTER);
		item0Layout.setVerticalGravity(Gravity.CENTER);
		headLayout.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams lpItem0_ = item0Layout.getLayoutParams();
		// The fixed first column is 100 px wide, the same cell width that buildRow uses.
		lpItem0_.width=  100;
		item0Layout.removeAllViews();						//清空item1
		item0Layout.setLayoutParams(lpItem0_);				//更新item1
		item0Layout.setPadding(0, 0, 0, 0);				//设置内边距
		
		//head的宽度=最小标题宽度*head个数 修改head象的布局样式
		ViewGroup.LayoutParams lpHead = headLayout.getLayoutParams();
		// Example: 6 titles give a scrolling head of 5 × 100 = 500 px. A null headTitles keeps
		// the width from the layout.
		if(headTitles!=null) lpHead.width=100*(headTitles.length-1);					
		headLayout.setLayoutParams(lpHead);
		
		if(headTitles!=null){
			//item1部分只放第一个标题
			tvItem = null;	
			llItem = null;
				
			tvItem=new TextView(context);
			llItem = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);	//设置TextView位置
			tvItem.setGravity(Gravity.CENTER);
			// Titles of eight or more characters get the small font.
			if(headTitles[0].length() >= 8){	//标题较长时缩小字体
				tvItem.setTextSize((int)this.getResources().getDimension(R.dimen.font_small));	//缩小字体
			} else {
				tvItem.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
			}
			tvItem.setText(headTitles[0]);						//显示首个字段
			item0Layout.addView(tvItem, llItem);					//将这一个字段加到对应的布局（layout的对象）中
			
			
			//head对应部分，从1开始 -》取出都1后面的
			for(int i=1;i<headTitles.length;i++){								
				tvTitle = new TextView(context);
				llTitle = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
				tvTitle.setGravity(Gravity.CENTER);
				if(headTitles[i].length() >= 8){	//标题较长时缩小字体
					tvTitle.setTextSize((int)this.getResources().getDimension(R.dimen.font_small));	//缩小字体
				}else{
					tvTitle.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
				}
				tvTitle.setText(headTitles[i]);						//显示对应的字段
				headLayout.addView(tvTitle,llTitle);				//将这一个字段加到对应的布局（layout的对象）中
			}
		}else Logger.errorWithTag("SH_TradeQuery_HVList_Base", "heads==null!");
		
		listheader.addView(listItem0);	//最后再将布局整个显示出来
		
		// The scrolling head layout and its width are handed to the list view.
		listView.headerView = headLayout;
		listView.setWidth(lpHead.width);
	}
    
    /**
     * 初始化界面控件
     */
    protected void initViews(){
    	// The null checks let a second call keep the existing views, adapter and lists, so a
    	// subclass can call super and then adjust its views.
    	if(backButton == null) backButton = (Button) findViewById(R.id.btn_back);
	    if(queryButton == null) queryButton = (Button) findViewById(R.id.btn_query);
        
	    if(startDateButton == null) startDateButton = (Button) findViewById(R.id.btn_date_start);
    	if(endDateButton == null) endDateButton = (Button) findViewById(R.id.btn_date_end);
        
    	if(listView == null) {
	    	listView = (HVListView) findViewById(R.id.listview);
	    	rowItems = new ArrayList<CellList>();
	    	rowMaps = new ArrayList<Map<String,String>>();
	    	// These list objects go to the adapter. requestData and fillRows later clear and fill
	    	// them in place rather than replacing them.
	    	adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 32);
	        listView.setAdapter(adapter);
	        adapter.setLoading(false);
    	}
    }
    
    /**
     * 控件点击监听事件
     */
    protected void initListeners(){
    	backListener = new OnClickListener(){
            @Override
            public void onClick(View v){
            	finish();
            }
        };
        backButton.setOnClickListener(backListener);
        
        queryListener = new OnClickListener(){
            @Override
            public void onClick(View v){
            	// The query button clears the skip flag, reloads the columns and restarts the list
            	// from row 0.
            	app.skipNextRequest = false;
                startPos = 0;
            	loadColumns();
		        requestData(1);
		    }
        };
        queryButton.setOnClickListener(queryListener);
        
        startDateListener = new OnClickListener(){
            @Override
            public void onClick(View v){
				showDialog(1);
		    }
        };
        endDateListener = new OnClickListener(){
            @Override
            public void onClick(View v){
				showDialog(2);
		    }
        };
        startDateButton.setOnClickListener(startDateListener);
        endDateButton.setOnClickListener(endDateListener);
        
        /**
         * 监听滑动状态改变，停止滚动时分页获取更多数据
         */
        scrollListener = new OnScrollListener(){
            //滚动过程的触发事件   view：原来的列表  firstVisibleItem：第一个可见的   visibleItemCount：可见的个数  totalItemCount：总的item个数
  			@Override
  			public void onScroll(AbsListView view, int firstVisibleItemTmp,int visibleItemCountTmp, int totalItemCount) {
  				visibleCount = visibleItemCountTmp;				//可见的个数
  				firstVisibleItem = firstVisibleItemTmp;			//第一个可见的
  			}
  			
  			//滚动状态改变事件
  			@Override
  			public void onScrollStateChanged(AbsListView view, int scrollState) {
  				// Only a stopped list can trigger a load, and not while an earlier request is
  				// still loading.
  				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (loading) return;					//正在加载数据

                    listCount = adapter.getCount();			//已加载的item个数
                    // When every row is loaded nothing is sent. For example, 50 rows held with
                    // totalNum 50 ends here.
                    if (listCount >= totalNum) return;		//item 个数 大于 总条数 返回
                    
                    //在当前加载部分位置小于可见位置
                    if (startPos <= firstVisibleItem) {
			   		    loading = true;
			   		    adapter.setLoading(true);
			   	    }

			        pageSize=50;
			        // The next page starts at the first visible row, and resetFlag 0 keeps the
			        // rows already held. Example: with the first visible row at 30, rows 30 to 79
			        // are requested, rows 30 to 49 are overwritten and rows 50 to 79 are appended.
			        startPos = firstVisibleItem;
			        requestData(0);	
                }
  			}
        };
        
        listView.setOnScrollListener(scrollListener);
    }
    
    /**
     * 填充item数据
     * 1、对mapdata进行填充  ——》 mapdata size 改变
     * 2、对所以的item对象进行填充  ——》 table 行数改变
     */
    protected void fillRows() {
    	int i;
		// tradeResultCode is used as the total row count. A total of 0 empties both lists.
		totalNum = app.tradeResultCode;
		if( totalNum == 0 ){
			rowMaps.clear();
            rowItems.clear();
		}
		int num = queryResult.getRecordCount();
		Logger.infoWithTag("SH_TradeQuery_HVList_Base", "loadListData num = "+num+", mTotalNum = "+totalNum+", mStartPos = "+startPos);

		MailModels.ByteSlot[] data = new MailModels.ByteSlot[num];
		for( i = 0; i < queryResult.getRecordCount(); i++ ){
            // A record past totalNum ends the whole method. Example: with startPos 40 and totalNum
            // 45, record i = 5 gives 46 > 45, so only five records are stored.
            if(startPos + i + 1 > totalNum) return;
            
		    Map<String,String> info = getRowData(i);
		    
		    if(info==null) {
		    	Logger.errorWithTag("SH_TradeQuery_HVList_Base", "loadDetailInfo = null");
		    	return;
		    } else {
		    	// An index inside the list is replaced. An index past the end is appended at the
		    	// end of the list rather than at startPos + i.
		    	if(startPos + i < rowMaps.size()){
		    		rowMaps.set(startPos + i, info);
		    	} else {
		    		rowMaps.add(info);
		    	}
		        
		        // buildRow must follow getRowData, because subclasses set colorType there.
		        CellList item = buildRow(info);
		        if(startPos + i < rowItems.size()){
		        	rowItems.set(startPos + i, item);
		    	} else {
		    		rowItems.add(item);
		    	}
		    } 
	    }
	    
	    adapter.notifyDataSetChanged();
    }
    
    protected Map<String,String> getRowData(int rowCounter) {
    	return null;
    }    
    
    protected void requestData(int resetFlag) {
    	
    }
    
    protected CellList buildRow( Map<String,String> rowData ) {
    	CellList row = new CellList();
		
    	for(int i=0; i<app.displayColumnIds.size(); i++){
			String strValue = rowData.get( app.columnKeyMap.get(app.displayColumnIds.get(i)) );
    		Logger.debugWithTag( "SH_TradeQuery_HVList_Base", "getListData--->mMyApp.tradeHV_cfg_array_ColItems.get(i) = "+app.displayColumnIds.get(i) );
			row.addCell(strValue, 100, 0xff000000);
    	}
    	return row;
    }

	/**
	 * Only false has an effect. Code that starts a request sets loading and the adapter directly.
	 */
	protected void setLoading( boolean versus ){
		if( versus == false ){
			if(loading) loading = false;
			if(adapter != null) adapter.setLoading(false);
		}
	}
	
	protected void onDetail( Message msg ) {
		
	}
	
	/**
     * 处理服务器正确返回
     * @param msg
     */    
    protected void onDataReceived( Message msg ) {
    	// Clearing loading first lets the scroll listener request again once these rows are shown.
    	setLoading(false);
    	
    	// For a data reply, msg.obj must be a TradeResponse.
    	queryResult = (TradeResponse)msg.obj;
	    fillRows();
    }
    
    /**
     * 返回的为错误发送提示
     * @param msg
     */
    protected void onErrorMessage( Message msg ) {
    	Logger.debugWithTag("SH_TradeQuery_HVList_Base", "proc_MSG_RET_ERROR");
        
    	setLoading(false);
    	
        // For an error reply, msg.obj is the message text. An empty text shows no alert.
        String showMsg = (String)msg.obj;
        if(showMsg.length() > 0){
        	DialogUtil.showAlert(this == null ? (app.currentActivity.getParent()) : this, "提示", showMsg);
        }
    }
    
    protected void onTimeout( Message msg ) {
    	Logger.debugWithTag("SH_TradeQuery_HVList_Base", "proc_MSG_TIMEOUT");
        
    	setLoading(false);
    	// The screen is closed before the host is told. Market type 5 uses the margin trade
    	// screen if there is one, otherwise the query menu.
    	finish();
		// If the session is not logged in, no dialog is shown.
		if( app.tradeLoggedIn ) {
			if( app.session.marketType == 5){
				if( app.mRR_TradeBuySellActivity != null )
					app.mRR_TradeBuySellActivity.showTimeoutDialog();
				else
					app.shQueryActivity.showTimeoutDialog();
			}else
				app.shQueryActivity.showTimeoutDialog();
		}	
    }
   
    protected void onLock( Message msg ) {
    	Logger.debugWithTag("SH_TradeQuery_HVList_Base", "proc_MSG_LOCK");
        
    	setLoading(false);
    	// Lock uses the same order and the same market type 5 routing as a timeout, with the lock
    	// dialog.
    	finish();
		if( app.tradeLoggedIn ) {
			if( app.session.marketType == 5 ) {
				if( app.mRR_TradeBuySellActivity != null )
					app.mRR_TradeBuySellActivity.showLockDialog();
				else
			    	app.shQueryActivity.showLockDialog();
			} else
			    app.shQueryActivity.showLockDialog();
		}
    }
    
    protected void onDisconnect( Message msg ) {
    	Logger.debugWithTag("SH_TradeQuery_HVList_Base", "proc_MSG_DISCONNECT");
        
    	setLoading(false);
    	// Disconnect uses the same order and routing as a timeout, with the disconnect dialog.
    	finish();
		if( app.tradeLoggedIn ) {
			if( app.session.marketType == 5 ){
				if( app.mRR_TradeBuySellActivity != null )
    				app.mRR_TradeBuySellActivity.showDisconnectDialog();
				else
    			    app.shQueryActivity.showDisconnectDialog();
			}else
			    app.shQueryActivity.showDisconnectDialog();
		}	    
    }
    
    
    /**
     * The handler is created along with the activity, and subclasses pass it to app.tradeNet
     * before each request. Its messages run on the thread whose looper was current when the
     * activity was built.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
            case 200:// 服务器返回数据
            	// A data reply for any other request id is ignored.
            	if (msg.arg1 == requestId ) {
            		onDataReceived(msg);
            	}
            	break;
            case 201: //返回的为错误发送提示
            	onErrorMessage(msg);
            	break;
            case 202:// 锁定
            	onLock(msg);
            	break;
            case 203:             //超时
            	onTimeout(msg);
            	break;
            case 204:// 断开连接
            	onDisconnect(msg);
            	break;
            // A detail message carries the row index in arg1, which onDetail reads.
            case 210:// 明细
            	onDetail(msg);
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Codes 1, 5, 48 and 50 give red. Codes 2, 6, 49 and 51 give green. Any other code gives
     * opaque black, 0xFF000000.
     */
    public int getColorForType(int type) {
        int col = 0;

        if (type == 1 
        		|| type == 5
    	    || type == 48
    	    || type == 50) {
        	col = TradeColors.RED;
        }else if( type == 2 
        		|| type == 6
                || type == 49
	            || type == 51) {
        	col = TradeColors.GREEN;
        } else {
        	col = 0xFF000000;
        }
        return col;
    }
}
