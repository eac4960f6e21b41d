/*
 * Shows the user's watch list as a two-part table that scrolls sideways, fed by sort queries sent
 * through NetRequests and read back from the application's stock list. Replies arrive as messages
 * on the handler built in initHandler, which calls updateStockList and loadListData to turn each
 * MarketData record into display rows. Scrolling asks for the next window of rows, and a header
 * click re-requests with a new sort code. The sub-title tabs and the switch button change
 * dataType, which picks the column set that initConfig loads, and the radar view replaces the list
 * for the alert tab. Much of the state (stock list, sort info, login flag, return flags) lives on
 * the shared QLMobile object.
 */
package obnonia.qlmobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.refresh.RefreshHolder;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.IdMapper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.Ctrl_MyStock_Radar;
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class MyStockList extends BaseActivity {
	private static final String TAG = MyStockList.class.getSimpleName();
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected View.OnClickListener headerClickListener;
	private Intent intent=null;
	private HVListView listView; // 列表控件
	private DataListAdapter adapter; // 列表数据
	/**
	 * visibleCount and firstVisible are copied from every onScroll call and used when scrolling
	 * stops to size and place the next request.
	 */
	private int visibleCount=0;// 列表可见项目数
	private int firstVisible=0;// 列表滚动第一行
	private int itemCount=0;// 列表项目数
	/**
	 * Total row count taken from app.sortInfo; scrolling asks for more rows only while the adapter
	 * holds no more rows than this.
	 */
	private int totalNum=0;// 收到报价项目数
	/**
	 * Rows per request: reset to 25 by a header sort and set to twice the visible count after a
	 * scroll.
	 */
	private int requestNum=25; // 请求数量
	/**
	 * Index of the first row of the current window; loadListData writes reply rows from here and
	 * onItemClick subtracts it to find the tapped record.
	 */
	private int startPos=0;// 请求或显示起始行

	/**
	 * The low seven bits hold the sort key from IdMapper and bit 0x80 marks descending; 0 means
	 * the holdings' own order.
	 */
	private int sortType=0;// 排序类型
	/**
	 * Market and stock type are passed unchanged in every sort request.
	 */
	private int market=101;// 市场
	private int stockType=1; // 股票类型
	private boolean sortAscending=true;// 是否升序
	private CharSequence[] headTexts; // 列表表头
	private CharSequence[] headSubTexts; // 列表表头
	/**
	 * Field ids in column order; loadListData and loadHoldings build one cell per id.
	 */
	private int[] fieldIds;// 表头数据字段对应
	private ArrayList<TextView> headViews=new ArrayList<TextView>();// 表头控件
	
	/**
	 * Static, so the rewrite in onCreate also holds for later instances; an empty name drops that
	 * tab in initSubTitle.
	 */
	private static String[] tabNames = {"行情","主力","资讯"};
	private static int[] tabTypes = {0,1,2};// 0-报价;1-主力;2-新闻
	private Ctrl_SubTitle subTitle; // 自选股子标题
	private LinearLayout stockListLayout; // 自选股列表
	private Ctrl_MyStock_Radar radarView; // 自选股报警页面
	private Button switchButton; // 切换按钮
	/**
	 * 1001 selects the summary columns and 1002 the main-force columns when initConfig runs.
	 */
	public int dataType=1001;// 股票列表类型
	private ArrayList<MyListItemView.DataSet> listItems; // 列表数据
	private boolean loading; // 是否正在加载状态
	private int sortColumn=0;// 排序栏
	private ArrayList<Token> subTitleItems=new ArrayList<Token>();
	
	/**
	 * 1 shows quotes and 2 main-force data; switchToMainForce forces it back to 1 when logged out.
	 */
	private int switchMode=1;
	private int lastSelectedIndex = 0;
	/**
	 * User seen at the last load; onResume compares it with app.user to detect a change of login.
	 */
	private String lastUser=new String();
	@Override
	public void onCreate(Bundle savedInstanceState) {                    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystock);
		((TextView)findViewById(R.id.title)).setText("自选股");
		app=(QLMobile)getApplication();
		context=this;
        app.myStockActivity=this;	
        lastUser=app.user;
        
		// When functionType is 256 and QLMobile.shMarket is set, only two tabs remain, quotes and
		// news, because the third name is blanked and initSubTitle skips it.
		if(app.functionType==256)
		{
			if(QLMobile.shMarket)
			{
				tabNames[0]="行情";
				tabNames[1]="资讯";
				tabNames[2]="";
				
				tabTypes[0]=0;
				tabTypes[1]=2;
				tabTypes[2]=0;
			}
		}
		// Order matters: initListHeader needs headTexts from initConfig and listView from
		// initViews, and the handler must exist before any request is sent.
		initHandler();
		initSubTitle(); // 子按钮栏
        initConfig();
		initViews();
        initListHeader();   
        initListeners();
        resetState();
        registerFocusListener();
	}     
	protected void registerFocusListener(){
		// When the main activity's refresh holder reports this screen as focused, re-request with
		// a full reset.
		app.mainActivity.refreshHolder.setFocusListener(new RefreshHolder.FocusListener(){
			@Override
			public boolean onFocused() {
				Logger.infoWithTag(TAG, "onMystockFocused");
				refresh(true);
				return true;
			}
			
		});
	}
	/**
	 * Back to the holdings' own order, ascending, first column.
	 */
	protected void resetState(){
    	sortType=0;
        sortAscending=true;
        sortType &= 0x7f;
        sortColumn=0;
	}
	protected void initHandler() {
		handler = new MessageHandler(this){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Pushed quote data only needs a redraw from the app's current stock list.
				case 101: // 推送数据
				{
					Logger.infoWithTag(TAG, "------MSG_PUSH_DATA--->mLoading = "+loading);
                	updateStockList();
					break;
				}
				case 100: // 数据更新
				{
					Logger.infoWithTag(TAG, "------MSG_UPDATE_DATA--->msg.arg1 = "+msg.arg1);
					closeProgress();
					// arg1 tells which reply arrived: 0 runs the logged-out check, 82 and 96 are
					// alert replies for the radar view, 53 reloads from the top, and any other
					// value redraws the list.
					if(msg.arg1==0)
					{
						switchToMainForce();
					}
					else{
	                	if(msg.arg1==82 || msg.arg1==96)
	                    {
	                    	// 如果是预警更新
	                    	radarView.handleMessage(msg);
	                    }
	                    else if(msg.arg1==53)
	                    {
	                    	if(listItems.size()>0)
	                    	{
	                    		listView.resetScroll();
	                    	}
	                    	refresh(true);
	                    }
	                    else{
	                    	updateStockList();
	                    }
					}
   
					break;
				}
				
				// Posted by RefreshThread so the reload runs on this handler's thread.
				case MY_STOCK_OWN_UPDATE:
				{
					Logger.infoWithTag(TAG, "==========OWN_UPDATE==========");
					loadListData();
	                adapter.notifyDataSetChanged();
	                refreshThread=null;
					break;
				}
                case MY_STOCK_SWITCH_TO_BJ:
                {
                	app.mainActivity.changeToStockInfoView(12);
                	break;
                }
				default:
					break;
				}
				// Every message, handled here or not, is also passed to MessageHandler's own
				// handling.
				super.handleMessage(msg);
			}
		};
	}
	protected void initSubTitle(){
		// 子按钮区
		for(int i=0;i<tabNames.length;i++)
		{
			// Only named tabs become tokens, each paired with its type from tabTypes.
			if(tabNames[i].length()>0)
			{
				Token token=new Token(tabTypes[i],tabNames[i]);
				subTitleItems.add(token);
			}
		}
		if(subTitle==null){
			subTitle=(Ctrl_SubTitle) findViewById(R.id.sub_title);
		}
		int subTitleHeight=(int)this.getResources().getDimension(R.dimen.sub_title_height);
		subTitle.updateView(0,app.displayMetrics.widthPixels, subTitleHeight, 0, "自选", subTitleItems);
		subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
			
			@Override
			public boolean onButtonSwitch(View v, int newId, int oldId, String tabName) {
				// The branch is chosen by the oldId value: 0 shows the quote columns, 1 the
				// main-force columns (login required), and 2 the alert radar, given the codes from
				// getCodeList with 0 and 200.
				if(oldId==0) // 行情
				{
					stockListLayout.setVisibility(View.VISIBLE);
					radarView.setVisibility(View.GONE);
					dataType=1001; // 概要
					listView.resetScroll();
					initConfig();
					initListHeader();
					resetState();
					requestData(1);
				}
				else if(oldId==1) // 主力
				{
					// Logged out: show the no-right message and return true, leaving the list and
					// lastSelectedIndex unchanged.
					if(!app.loginFlag) // 未登陆
					{
						String info = app.getNoRightMessage();
						DialogUtil.showConfirmDialog(app, context, "提示", info);
						return true;
					}
					else{
						stockListLayout.setVisibility(View.VISIBLE);
						radarView.setVisibility(View.GONE);
						dataType=1002; // 主力买
						listView.resetScroll();
						initConfig();
						initListHeader();
						resetState();
						requestData(1);
					}
				}
				else if(oldId==2) // 预警
				{
					stockListLayout.setVisibility(View.GONE);
					radarView.setVisibility(View.VISIBLE);
					radarView.showListView();
					radarView.setHandler(handler);
					radarView.sendRequest(getCodeList(), 0, 200);
				}
				lastSelectedIndex = oldId;
				return false;
			}
		});
	}
	/**
	 * Loads the column set for dataType into the app and keeps its labels and field ids; run it
	 * before building the header or the rows.
	 */
	protected void initConfig(){
		Logger.infoWithTag(TAG, "initConfig");
		app.loadHeadConfig(dataType);
        headTexts=app.hqColumnLabels;
        headSubTexts=app.hqDetailLabels;
        fieldIds=app.hqDetailIds;
	}
	protected void initListHeader(){ // 生成列表头
		if(headerClickListener==null){
			headerClickListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					int i;
					TextView textView=(TextView) v;
                    String headtext=new String();
                    headtext=textView.getText().toString();
                    // The first header reading original order restores the holdings' order, a
                    // click on the plain first header does nothing, and any other column sorts.
                    if(headtext.compareToIgnoreCase("原始顺序")==0) // 原始顺序
                    {
                    	textView.setText(headTexts[0].toString());
                    	loading=true;
                    	adapter.setLoading(true);
                        initListHeader();
                        resetState();
                        requestData(1);
                    }
                    else if(headtext.compareToIgnoreCase(headTexts[0].toString())==0)
                    {
                        return ;
                    }
                    else
                    {
                    	// 复原原始字段
                    	TextView headView=headViews.get(0);
						headView.setText("原始顺序");
                    	headView.setTextColor(Color.GRAY);
                    	
                    	// The clicked label, with its arrow removed, is matched against headTexts
                    	// to find the column index into app.hqSortIds.
                    	for(i=0;i<headTexts.length;i++)
                        {
                    		headtext=textView.getText().toString();
                    		if(textView.getText().toString().endsWith("↓") || textView.getText().toString().endsWith("↑"))
	                        	headtext=headtext.substring(0, headtext.length()-1);
	                    	if(headtext.compareToIgnoreCase(headTexts[i].toString())==0)
	                    	{
	                    		Logger.infoWithTag(TAG, "headText = "+headtext+", heads = "+headTexts[i]);
	                    		break;
	                    	}
                        }
                    	// 未找到对应表头时按第一列处理
                    	if(i>=headTexts.length)
                    		i=0;
                    	// IdMapper turns the column's sort id into the request code; 0 means the
                    	// column cannot be sorted.
                    	sortType=IdMapper.mapId(app.hqSortIds[i]);

                    	if(sortType==0)
                        {
                    		// 此排序没有
                    		Logger.errorWithTag(TAG, "Sort not! headText = "+headtext);
                            return;
                        }
                    	Logger.infoWithTag(TAG, "Sort type = "+sortType);
                    	
                    	loading=true;
                    	adapter.setLoading(true);
                    	startPos=0;
                    	requestNum=25;

                        // The arrow shown gives the direction of this click: ↓ requests descending
                        // and sets bit 0x80, so key 5 becomes 0x85; ↑ or no arrow requests
                        // ascending with the bit cleared.
                        if(textView.getText().toString().endsWith("↓")) // 当前降序
                        {
                        	sortAscending=false;
                        	sortType |= 0x80;
                        }
                        else if (textView.getText().toString().endsWith("↑"))
                        {
                        	sortAscending=true;
                        	sortType &=0x7f;
                        }
                        else{
                        	sortAscending=true;// 默认升序
                        	sortType &=0x7f;
                        }
                        updateSortIndicator(textView);
                        
                        sortColumn = i;
                        requestStockSort(market,stockType,sortType,startPos,requestNum);
                    }
                    
				}
			};
		}
		LinearLayout headerLayout=(LinearLayout) findViewById(R.id.listheader);
		// The header is rebuilt from scratch, so headViews index i always matches headTexts[i].
		headerLayout.removeAllViews();
		headViews.clear();
		sortColumn=0;
		
        // A list-item layout serves as the header so that columns line up with rows: item1 holds
        // the fixed first column and head holds the columns that scroll sideways.
        LinearLayout layout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.hq_list_item, null);
        LinearLayout layoutHolder=(LinearLayout) layout.findViewById(R.id.item1);
        LinearLayout layoutHeader=(LinearLayout) layout.findViewById(R.id.head);
        layout.setVerticalGravity(Gravity.CENTER);
        layoutHolder.setVerticalGravity(Gravity.CENTER);
        layoutHeader.setVerticalGravity(Gravity.CENTER);
        
        ViewGroup.LayoutParams lp = layoutHolder.getLayoutParams();
        lp.width=100;
        layoutHolder.removeAllViews();
        layoutHolder.setLayoutParams(lp);
        layoutHolder.setPadding(0, 0, 0, 0);
        
        lp = layoutHeader.getLayoutParams();
        // Width of the scrolling part: the second column is 120 and each later one 80, so 6 labels
        // give 4*80+120 = 440.
        lp.width=(headTexts.length-2)*80 + 120;
        layoutHeader.setLayoutParams(lp);

        TextView textView;
        LinearLayout.LayoutParams params;

        if (headTexts != null)
        {
            textView = new TextView(context);
            params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_middle));
            textView.setText(headTexts[0]);
            textView.setTextColor(Color.GRAY);
            textView.setOnClickListener(headerClickListener);
            layoutHolder.addView(textView, params);	//名称
            headViews.add(textView);

            for (int i = 1; i < headTexts.length; ++i)
            {
                textView = new TextView(context);
                params = new LinearLayout.LayoutParams((i==1? 120:80), LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_middle));
                textView.setText(headTexts[i]);
                textView.setTextColor(Color.GRAY);
                textView.setOnClickListener(headerClickListener);
                layoutHeader.addView(textView, params);	//数据们
                headViews.add(textView);
            }
        }
        else
        {
        	Logger.errorWithTag(TAG, "heads==null!");
        }
        headerLayout.addView(layout);
		// Hands the scrolling header and its width to the list view.
		listView.headerView=layoutHeader;
        listView.setWidth(lp.width);
	}
	protected void initViews(){
        // 列表
		if(stockListLayout==null){
			stockListLayout=(LinearLayout)findViewById(R.id.layout_stock_list);
			stockListLayout.setVisibility(View.VISIBLE);
		}
		if(radarView==null){
			radarView=(Ctrl_MyStock_Radar)findViewById(R.id.layout_radar_list);
			radarView.setVisibility(View.GONE);
		}
		if(listView==null){
			listView=(HVListView) findViewById(R.id.listview);
			listItems=new ArrayList<MyListItemView.DataSet>();
			adapter=new DataListAdapter(app, this, listView, listItems, 1); // 1-自选
			listView.setAdapter(adapter);
		}
		// 切换按钮
		switchButton=(Button)findViewById(R.id.btn_switch);
		// Hidden here; its click handler toggles switchMode between quotes (1) and main force (2)
		// and reloads with placeholder rows.
		switchButton.setVisibility(View.GONE);
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!app.loginFlag) // 未登陆
				{
					String info = app.getNoRightMessage();
					DialogUtil.showConfirmDialog(app, context, "提示", info);
				}
				else{
					if(switchMode==2)
					{
						switchMode=1;
						switchButton.setText("主 力");
						dataType=1001; // 概要
					}
					else{
						switchMode=2;
						switchButton.setText("报 价");
						dataType=1002;
					}
					listView.resetScroll();
					loadHoldings();
					initConfig();
					initListHeader();
					requestData(1);
				}
			}

		});
		// 搜索按钮
		Button searchButton=(Button)findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search window gets this screen's handler through the app.
				app.setHandler(handler);
				Handler handler_ = app.getHandler();
				StockSearchWindow.getInstance(app, context, handler_,listView).show();
			}
		});
		// 设置选股
		ImageButton settingBtn=(ImageButton) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyStockList.this,StockSetting.class);
				startActivity(intent);
			}
		});
	}
	protected void initListeners(){
		// 点击事件
		itemClickListener=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps during a scroll or while a request is pending are ignored.
				if(listView.scrollState==HVListView.SCROLLING)
				{
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return; // 正在滚动不响应点击
				}
				if(loading==true)
					return;
				ArrayList<MarketData> datas=(ArrayList<MarketData>) app.getStockList().clone();
				// Position counts from the top of the whole list, but the app list holds only the
				// current window, so startPos is subtracted: position 32 with startPos 30 picks
				// record 2.
				int index=position-startPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = "+index+", pos = "+position+", start = "+startPos+", count = "+datas.size());
				if(index<0 || index>=datas.size())
					return;
				Logger.debugWithTag(TAG, "onItemClick--->ok!");
				MarketData stockData=datas.get(index);// 根据行选取数据组
				Logger.errorWithTag(TAG, "onItemClick--->code = "+stockData.marketCode+", name = "+stockData.extraInfo+", type = "+(int)stockData.expandMark);
				
				// The tapped record is copied into the app's current stock; tab 1 then opens view
				// 110 and the other tabs open 17.
				MarketData stockData2=app.getCurrentStock();// 来源相关信息
				stockData2.reset();
				stockData2.copyFrom(stockData);
				
				if(subTitle.getSelectedButtonID()==1)
					app.mainActivity.changeToStockInfoView(110);
				else
					app.mainActivity.changeToStockInfoView(17);
			}
		};
		listView.setOnItemClickListener(itemClickListener);
		
		// 滚动事件
	    scrollListener=new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    itemCount=adapter.getCount();
                    Logger.debugWithTag(TAG, "onScrollStateChanged--->mCount = "+itemCount+", mTotalNum = "+totalNum);
                    // 判断显示范围
                    if(itemCount<=visibleCount) // 不需滚动
                    {
                        Logger.errorWithTag(TAG, "onScrollStateChanged--->mCount <= mShowNum");
                        return;
                    }
                    
                    // While more rows exist, re-request twice the visible count from the first
                    // visible row without clearing: 10 visible rows from row 30 ask for 20 rows
                    // starting at 30.
                    if(itemCount<=totalNum)// 还没到列表结尾
                    {
                    	// The loading state is shown only when the old window starts at or above
                    	// the first visible row.
                    	if(startPos<=firstVisible)// 必须要起始序号<=当前显示项目首列号
                    	{
                    		loading=true;
                    		adapter.setLoading(true);
                    	}
                    	requestNum=visibleCount*2;
                        startPos=firstVisible;
                        Logger.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = "+startPos+", mRequestNum = "+requestNum);
                        
                        requestData(0);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                visibleCount=visibleItemCount;
                firstVisible=firstVisibleItem;
            }
        };
        listView.setOnScrollListener(scrollListener);

	}

    
    // -------------数据相关--------------
    private void requestData(int needclear){// 请求新数据 needclear 是否清除数据集(1-清除)
    	// A non-zero value clears both the app's list and the rows and restarts at row 0; zero
    	// keeps them so the reply overwrites them in place.
    	if(needclear!=0)
    	{
    		app.getStockList().clear();
    		listItems.clear();
    		startPos=0;
    	}
    	loading=true;
    	adapter.setLoading(true);
        requestStockSort(market, stockType, sortType, startPos, requestNum);
    }
	private void requestStockSort(int market,int stocktype,int sorttype,int start,int num){
    	Logger.debugWithTag(TAG, "RequestStockSort--->market = "+market+", stocktype = "+stocktype+", sorttype = "+sorttype+", start = "+start+", num = "+num);
    	// Registers this screen's handler with the app before sending each sort query.
    	app.setHandler(handler);
    	NetRequests.sendStatusQueryWithType(app.mainNet,market,stocktype,sorttype, start, num, 12);   	
    }
	private void loadListData(){ // 加载行情列表数据
		Logger.debugWithTag(TAG, "loadListData");
		// Server total and window start come from app.sortInfo and replace the local values.
		totalNum=app.sortInfo.total;
		startPos=app.sortInfo.startPos;
		// Iterates a clone, so changes to the app's list during the loop do not affect it.
		ArrayList<MarketData> datas=(ArrayList<MarketData>) app.getStockList().clone();
		Logger.debugWithTag(TAG, "loadListData---> count = "+datas.size());
        // No records and nothing shown: empty the rows and stop.
        if(datas.size()==0&&adapter.isEmpty())
        {
        	this.listItems.clear();
        	return ;
        }
        MarketData marketData;
        MyListItemView.DataSet data;
        for(int i=0;i<datas.size();i++)
        {
            marketData=datas.get(i);// 源数据
            data=new MyListItemView.DataSet();// 目标数据项
            // One cell per field id, 80 wide, with text and color from the record's display value.
            for(int j=0;j<fieldIds.length;j++)
	        {
	            //将数据字段填充到数据集
	            MarketData.FieldValue fieldValue=marketData.getDisplayValue(fieldIds[j]);
	            data.addCell(fieldValue.text, 80, fieldValue.color);
	        }
            data.trend=marketData.stepPrice;
            data.showRadar=(marketData.trendFlag>0);
            // Rows already in the list are overwritten, the rest appended: with 22 rows, startPos
            // 20 and 5 records, rows 20 and 21 are replaced and three are added as 22 to 24.
            if(startPos+i<this.listItems.size())
            {
            	this.listItems.set(startPos+i, data);
            	// With sortType 0 the rows follow the holdings order, and the record is also
            	// written back to the app at the same index.
            	if(sortType==0)
            		app.updateMyStock(startPos+i,marketData);
            }
            else
            	this.listItems.add(data);
        }
        adapter.notifyDataSetChanged();
    }
	private void resetList(){ // 复位列表
		// Placeholder rows first, then back to the top of the list.
		loadHoldings();
		listView.setSelectionAfterHeaderView();
		startPos=0;
	}
	/**
	 * Builds one placeholder row per holding: first in gray, second in white, then dashes for the
	 * rest, so 6 field ids give 4 dash cells.
	 */
	private void loadHoldings(){
		ArrayList<MailModels.ByteSlot> stockData= app.getMyStockList();
		listItems.clear();
		for(int i=0;i<stockData.size();i++)
        {
			MyListItemView.DataSet data=new MyListItemView.DataSet();
        	data.addCell(stockData.get(i).first, 80, Color.GRAY);
        	data.addCell(stockData.get(i).second, 80, Color.WHITE);
        	for(int j=2;j<fieldIds.length;j++)
        	{
        		data.addCell("----", 80, Color.WHITE);
        	}
        	listItems.add(data);
        }
		adapter.notifyDataSetChanged();
		
	}
    // -------------系统生命周期--------------
    @Override
	protected void onResume() {
		super.onResume();
		Logger.infoWithTag(TAG, "onResume");
		// The main-force tab needs a login, so fall back to tab 0 after a logout.
		if(!app.loginFlag && subTitle.getSelectedButtonID()==1){
			subTitle.setSelectedButtonById(0);
		}
		// A different user means a different holdings list: rebuild the header and reload fully.
		if(!lastUser.equals(app.user))
		{
			Logger.errorWithTag(TAG, "onResume--->user changed!");
			lastUser=app.user;
			initListHeader();
			resetState();
			refresh(true);
			return;
		}
		// Back from settings or from the detail view: clear the flag, and reload from the top only
		// if the holdings changed; otherwise re-request the current window.
		if(app.backFromStockSetting)// 返回
		{
			Logger.infoWithTag(TAG, "onResume--->IsBackFromStockSetting! changestatus = "+app.mSelfChanged);
			if(app.backFromStockSetting)
				app.backFromStockSetting=false;
			
			if(app.mSelfChanged) // 股票列表有变化
			{
				
				refresh(true);
				app.mSelfChanged=false;
			}
			else{

				refresh(false);
			}
		}
		else if(app.backFromStockInfo) // 从详情返回
		{
			Logger.infoWithTag(TAG, "onResume--->IsBackFromStockInfo! changestatus = "+app.mSelfChanged);
			if(app.backFromStockInfo)
				app.backFromStockInfo=false;
			
			if(app.mSelfChanged) // 股票列表有变化
			{
				
				refresh(true);
				app.mSelfChanged=false;
			}
			else{

				refresh(false);
			}
			
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the handler that requestStockSort and the search button set while the screen is
		// paused.
		app.setHandler(null);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so this activity handles no key itself.
		return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * Acts only when logged out in mode 2: back to the quote columns with placeholder rows and a
     * fresh request.
     */
    protected void switchToMainForce(){// 切换至主力状态(登出状态)
    	Logger.debugWithTag(TAG, "switchBaojia_Zhuli");
    	if(!app.loginFlag && switchMode==2){// 未登陆状态
    		switchMode=1;
			switchButton.setText("主 力");
			dataType=1001; // 概要
			listView.resetScroll();
			loadHoldings();
			initConfig();
			initListHeader();
			requestData(1);
    	}
    }
    
    
    // 刷新列表
    // -------------------自选股相关
	public void refresh(boolean hasChanged){// 切换到此或列表有变
		int resetDatas=1;
		Logger.debugWithTag(TAG, "refreshCtrls--->mMyApp.mSelfChanged = "+app.mSelfChanged);
		switchToMainForce();
		// An empty list shows the loading state; otherwise a change scrolls back to the top.
		if(listItems.size()==0) // 第一次设置也应该重新设置数据
		{
			loading=true;
			adapter.setLoading(true);
		}
		else if(hasChanged)
		{
			listView.resetScroll();
		}

		initConfig();
		// The column config is always re-read; hasChanged picks a full reset (1) over
		// re-requesting the current window (0).
		requestData(hasChanged ? resetDatas : 0);
		
		// On the alert tab the radar view is shown and re-requested too.
		if(subTitle.getSelectedButton().getId()==2){// 预警状态仍需刷新
			stockListLayout.setVisibility(View.GONE);
			radarView.setVisibility(View.VISIBLE);
			radarView.showListView();
			radarView.setHandler(handler);
			radarView.sendRequest(getCodeList(), 0, 200);
		}
		
	}
	private String getCodeList(){ // 获取股票代码列表
		String codeList=new String();
		String code;
		ArrayList<MailModels.ByteSlot> stockData= app.getMyStockList();
		for(int i=0;i<stockData.size();i++)
        {
			// Entries whose low value is 1 are skipped.
			if(stockData.get(i).low==1)// 过滤大盘指数
				continue;
		    if(codeList.length()>0)
		    	codeList+=",";
            DecimalFormat fmt = new DecimalFormat("00");
            // Each code is high as two digits followed by first, so high 3 and first X give 03X,
            // and codes are joined with commas.
            code = fmt.format(stockData.get(i).high)+stockData.get(i).first;
		    codeList+=code;
        }
		Logger.debugWithTag(TAG, "getMyStockListString--->codelist = "+codeList);
		return codeList;
	}
	RefreshThread refreshThread;
	/**
	 * Posts MY_STOCK_OWN_UPDATE to its owner's handler, so owner must be set before start, and the
	 * reload runs on the handler's thread.
	 */
	private class RefreshThread extends Thread
	{
		MyStockList owner;
		@Override
		public void run() {
			synchronized(this){
				// 使用handler+message机制做线程交互
				Message msg=new Message();
				msg.what = MyStockList.MY_STOCK_OWN_UPDATE;
				owner.handler.sendMessage(msg);
			}
		}
	}
	/**
	 * Message ids handled in initHandler alongside 100 and 101.
	 */
	private static final int MY_STOCK_OWN_UPDATE = 500;
	private static final int MY_STOCK_SWITCH_TO_BJ = 103;
	
	private void updateStockList(){
		// Any reply ends the loading state.
		if(loading)
		{
			loading=false;
	    	adapter.setLoading(false);
		}
		Logger.debugWithTag(TAG, "updateStockList--->listDatas.size() = "+listItems.size());
		// With no rows yet, placeholder rows are built from the holdings before the reply fills
		// them in.
		if(listItems.size()==0){ // 没有数据
			resetList();
		}
		loadListData(); // 表头顺序未变时
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes the arrow from the first header that has one, then marks the clicked header in
	 * yellow with the arrow for the next click: ↓ after an ascending sort, ↑ after a descending
	 * one.
	 */
	private void updateSortIndicator(TextView sortColumn) // 更新排序指示器
	{
        for(int i=0;i<headTexts.length;i++)
        {
        	TextView headView=headViews.get(i);
        	if(headView.getText().toString().endsWith("↓") || headView.getText().toString().endsWith("↑"))
        	{
        		headView.setText(headView.getText().toString().substring(0, headView.getText().length()-1));
        		headView.setTextColor(Color.GRAY);
        		break;
        	}
        }
        
        if(sortAscending) // 升序,下一次降序
        {
        	sortColumn.setText(sortColumn.getText()+"↓");
            sortColumn.setTextColor(Color.YELLOW);
        }
        else
        {
        	sortColumn.setText(sortColumn.getText()+"↑");
            sortColumn.setTextColor(Color.YELLOW);
        }
	}
}
