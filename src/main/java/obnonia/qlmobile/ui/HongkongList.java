/*
 * Shows a sortable, paged quote list for one of seven Hong Kong markets, chosen through a
 * sub-title bar, a hidden settings dialog or the options menu. Each user action (market pick,
 * header click, sort or order menu, mode switch, scroll stop, resume) resets the paging fields and
 * then calls requestCurrent. That sends either a status-sort query or, for sub-title ids 19 and
 * 20, a price query, after registering this activity's handler on the app so the reply comes back
 * here. Replies 100 and 101 make loadListData copy the app's stock list into adapter rows starting
 * at startPos. mSortType holds the sort field in its low 7 bits and descending order in bit 0x80,
 * and quoteType selects the column config that initConfig loads and initListHeader builds the
 * header from.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.IdMapper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class HongkongList extends BaseActivity {
	private final static String TAG = HongkongList.class.getSimpleName();
	
	/**
	 * Index i here pairs with sub-title id subTitleIds[i], so index 3 is id 17.
	 */
	private final static String[] marketNames = {"香港指数", "香港主板" ,"香港创业", "香港窝轮", "香港牛熊", "香港国企","香港红筹"};
	private final static CharSequence[] sortNames = {"幅度", "涨跌", "总量", "金额", "换手"};
	/**
	 * Parallel to sortNames: the sort code sent for each menu choice, all below 0x80, so a value
	 * taken from here is always ascending.
	 */
	private final static int[] sortTypes = {1, 2, 6, 7, 4};
	private final static CharSequence[] orderNames = {"正序", "逆序"};
	private final static String[] marketTitles = marketNames;

    /**
     * Consecutive ids 14..20, so subtracting subTitleIds[0] turns an id into an index into
     * marketNames, and adding it turns an index back into an id.
     */
    private final static int[] subTitleIds = {14, 15, 16, 17, 18, 19, 20};
    
    private ArrayList<MarketData> stockList = new ArrayList<MarketData>();
    private Intent pendingIntent = null;
    /**
     * Total row count reported by the last reply; the scroll listener only requests more while the
     * adapter holds fewer rows than this.
     */
    private int listTotal;
    
    /**
     * Holds an index into marketNames, so it must be 0..6; onCreate replaces it when a sub-title
     * id is passed.
     */
    private int marketIndex = 0;
    private int sortIndex = 0;
    private int orderIndex = 0;
    
    /**
     * Set from the visibleItemCount argument of onScroll, so it is a count of visible rows, not a
     * position; firstVisiblePos holds the position.
     */
    private int firstVisibleItem = 0;
	private int firstVisiblePos = 0;
	private int itemCount = 0;
	
	/**
	 * startPos and requestNum form the window sent with each request; every reset puts them back
	 * to 0 and 10.
	 */
	private int requestNum = 10;
	private int startPos = 0;

    /**
     * The header sort code used last; clicking the first header again with the same code returns
     * before any request.
     */
    private int lastSortType = 0;
	private int mSortType = 0;
	private int mRequestType = 0;
	private int mRequestParam = 0;
	private boolean ascending = true;
	/**
	 * 1 pairs with quoteType 1001 and 2 with 1002; the switch button toggles both together.
	 */
	private int listMode = 1;

    public int quoteType = 1001; 
	
    private Button mSwitchButton;
    public Ctrl_SubTitle mSubTitle;
    
    private CharSequence[] headTitles;
	private CharSequence[] columnNames;
	private int[] columnIds;

	protected AdapterView.OnItemClickListener mItemClickListener;
	protected AbsListView.OnScrollListener mScrollListener;
	protected View.OnClickListener mListHeaderClickListener;

	private HVListView mListView;
	private ArrayList<MyListItemView.DataSet> mListItems;
	private DataListAdapter mListAdapter;
	/**
	 * True from a reset until the first reply arrives; while true the adapter shows loading and
	 * row clicks are ignored.
	 */
	private boolean needReload;

	/**
	 * Filled by initListHeader in column order, so entry i shows headTitles[i]; updateHeaderArrow
	 * and resetState depend on that.
	 */
	private ArrayList<TextView> headerViews = new ArrayList<TextView>();
	private int selectedHeader = 0;
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns an extra sub_title_id into marketIndex; for example id 17 gives index 3 and that
        // market's title. With no extra, index 0 is kept.
        setContentView(R.layout.mystock);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
	        int subTitleID = bundle.getInt("sub_title_id");
	        if (subTitleID > 0) {
	        	marketIndex = subTitleID - subTitleIds[0];
	        	Logger.debugWithTag(TAG, "onCreate--->sub_title_id = " + subTitleID);
	        }
        }
        
        TextView title = (TextView)findViewById(R.id.title);
		title.setText(marketNames[marketIndex]);
		
		this.app = (QLMobile)getApplication();
		this.context = this;
		this.app.currentActivity = this;
 		
		// Order matters: initConfig must fill headTitles before initListHeader builds from them,
		// and initButtons must create mListView and mListAdapter before initListHeader and
		// initListeners use them.
		initHandler();
		initSubTitle();
		initConfig();
		initButtons();
		initListHeader();
		initListeners();
		
		// Only resets state and maps the market to request parameters; the first request is sent
		// from onResume through refreshCtrls.
		needReload = true;
		mListAdapter.setLoading(true);
		this.startPos = 0;
    	this.requestNum = 10;
		this.mapIdToParams(this.marketIndex + subTitleIds[0]);
		this.mSortType = 0;
		this.ascending = true;
		this.mSortType = this.mSortType & 0x7F;
		this.selectedHeader = 0;
    }
    
    /**
     * init the handle logical
     */
    protected void initHandler() {
    	this.handler = new MessageHandler(this) {
    		@Override
    		public void handleMessage(Message msg) {

    			// 100 and 101 both load the reply into the list; only 100 closes the progress
    			// display, and the first reply after a reset clears the loading state.
    			switch(msg.what) {
    			case 100:
			    case 101: {
			    	if (msg.what == 101) {
			    		Logger.infoWithTag(TAG, "handleMessage--->MSG_PUSH_DATA");
			    	}
			    	else {
			    		closeProgress();
			    	}
			    	
					if (needReload) {
						needReload = false;
						mListAdapter.setLoading(false);
					}
					loadListData();
                }
                break;
                        
                case 103:
                    app.mainActivity.changeToStockInfoView(17);
                    break;
                    
                case 111:
                	Logger.infoWithTag(TAG, "handleMessage--->MSG_REFRESH_BACKFROMSEARCH");
                	refreshCtrls();
                	break;
                     
                default:
                    break;
                }
            // Runs for every message, after the cases above, so the base handler still sees each
            // one.
            super.handleMessage(msg);
		}
	};
  }
    
    protected void initSubTitle() {
    	// One token per market, pairing id 14+i with title i, for the sub-title bar.
    	for (int i = 0; i < marketTitles.length; i++) {
            Token item = new Token(subTitleIds[i], marketTitles[i]);
            this.subTitleItems.add(item);
        }
        
        if (mSubTitle == null) {
            mSubTitle = (Ctrl_SubTitle)findViewById(R.id.sub_title);
        }
        
        int voucherHeight = (int)getResources().getDimension(R.dimen.sub_title_height); 
        // The selected button is the sub-title id of marketIndex, the same id the list request in
        // onCreate uses.
        this.mSubTitle.updateView(0, this.app.displayMetrics.widthPixels, voucherHeight, this.marketIndex + subTitleIds[0], "港股", this.subTitleItems);
        this.mSubTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
            @Override
            public boolean onButtonSwitch(View oldView, int newID, int index, String code) {
                // ret is never changed, so this listener always returns false; onMarketChanged
                // uses its argument only for logging and reads marketIndex for the rest.
                boolean ret = false;
                if (marketIndex != newID) {
                    marketIndex = newID;
                    onMarketChanged(index);
                }
                return ret;
            }
        });
    	
    }
	
	protected void initConfig() {
		Logger.infoWithTag(TAG, "initConfig");
		
        // Loads the column config for the current quoteType into the app; the label array serves
        // both as the header titles and the column names, and the detail ids choose the fields
        // loadListData shows.
        this.app.loadHeadConfig(this.quoteType);
		
		this.headTitles = this.app.hqColumnLabels;
		this.columnNames = this.app.hqColumnLabels;
		this.columnIds = this.app.hqDetailIds;
	
	}
	
	protected void initListHeader() {
		  //设置点击事件响应
		if (mListHeaderClickListener == null) {
			mListHeaderClickListener = new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 Logger.infoWithTag(TAG, "mListHeaderClickListener");
		        	 
		        	 String headText = new String();
		        	 // stays 0 when no header title matches
		        	 int headId = 0;
		        	 // Compares the clicked text without its trailing arrow to each header title
		        	 // to find the column index, which then selects the sort code from
		        	 // app.hqSortIds.
		        	 for (int i=0; i<headTitles.length; i++) {
		        		 headText = ((TextView) v).getText().toString();
		        		 if (((TextView) v).getText().toString().endsWith("↓")
		        				 || ((TextView) v).getText().toString().endsWith("↑")) {
		        			 headText = headText.substring(0, headText.length() - 1);
		        			 }
		        		 
		        		 if (headText.compareToIgnoreCase(headTitles[i].toString()) == 0) {
		        			 Logger.infoWithTag(TAG, "headText = " + headText
		        					 + ", heads = " + headTitles[i]);
		        			 headId = i;
		        			 break;
		        			 }
		        		 
		        	 }
		        	 
		        	 mSortType = IdMapper.mapId(app.hqSortIds[headId]);
		        	 
		        	// 默认的排序字段
		        	 if (headText.compareToIgnoreCase(headTitles[0].toString()) == 0) {
		        		 if (lastSortType == mSortType) {
		        			 Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
		        			 return;
		        		 }
		        		 ascending = true;
		        		 mSortType = mSortType & 0x7F;
		        	 }
		        	 
		        	 lastSortType = mSortType;
		        	 
		        	 if (mSortType == 0) {
		        		 Logger.errorWithTag(TAG, "Sort not! headText = " + headText);
		        	 }
		        	 Logger.infoWithTag(TAG, "Sort type = " + mSortType);
		        	 
		        	 // Clears the rows and sends the window back to the first page before
		        	 // requesting the new sort.
		        	 needReload = true;
		        	 mListItems.clear();
	     						
	     						mListAdapter.setLoading(true);
									startPos = 0;
						        	requestNum = 10;
						        	
						        	// The text still carries the arrow from the last click: a
						        	// header showing "↓" now sorts descending with bit 0x80 set;
						        	// "↑" or no arrow sorts ascending. With updateHeaderArrow this
						        	// cycles: first click ascending and shows "↓", second
						        	// descending and shows "↑", third ascending again.
						        	if (((TextView) v).getText().toString().endsWith("↓")) {
						        		ascending = false;
						        		mSortType = mSortType | 0x80;
				        		 } else
						        	if (((TextView) v).getText().toString().endsWith("↑")) {
						        		ascending = true;
						        		mSortType = mSortType & 0x7F;  	
						        	} else {
						        		ascending = true;
						        		mSortType = mSortType & 0x7F;
						        	}
						        	
						        	updateHeaderArrow((TextView)v);
						        	selectedHeader = headId;
									requestCurrent();
									
		         } 
		      };
			}
		
		LinearLayout listHeader = (LinearLayout)findViewById(R.id.listheader);
		listHeader.removeAllViews();
		headerViews.clear();

		LinearLayout listHeaderItem = (LinearLayout)LayoutInflater.from(context).
				inflate(R.layout.hq_list_item, null);
		
		// item1 holds the first column's header; head holds the rest and is handed to the list
		// view as its header so both share one width.
		LinearLayout headLayout1 = (LinearLayout)listHeaderItem.findViewById(R.id.item1);
		LinearLayout headLayout2 = (LinearLayout)listHeaderItem.findViewById(R.id.head);
		
		listHeaderItem.setVerticalGravity(Gravity.CENTER);
		headLayout1.setVerticalGravity(Gravity.CENTER);
		headLayout2.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams listHeaderLP = headLayout1.getLayoutParams();
		listHeaderLP.width = 100;
		headLayout1.removeAllViews();		
		headLayout1.setLayoutParams(listHeaderLP);
		headLayout1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams listFooterLP2 = headLayout2.getLayoutParams();
		// Column 1 is 120 wide and the others 80; for example 8 titles give 6 * 80 + 120 = 600.
		listFooterLP2.width = (headTitles.length - 2) * 80 + 120;
		headLayout2.setLayoutParams(listFooterLP2);
		
		if (headTitles != null) {
			TextView nameHead = new TextView(context);	
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
		   			120, LinearLayout.LayoutParams.WRAP_CONTENT, 17);

			nameHead.setGravity(Gravity.CENTER);
			nameHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_middle));
			nameHead.setText(headTitles[0]);
			nameHead.setTextColor(Color.GRAY);
			nameHead.setOnClickListener(mListHeaderClickListener);
			headLayout1.addView(nameHead, ll);
			headerViews.add(nameHead);
			
			for (int i=1; i<headTitles.length; i++) {
					TextView listHeadItem = new TextView(context);						
			   		ll = new LinearLayout.LayoutParams(
			   			i==1? 120:80, 
			   			LinearLayout.LayoutParams.WRAP_CONTENT, 17);
	
					listHeadItem.setGravity(Gravity.CENTER);
			   		listHeadItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_middle));
			   		listHeadItem.setText(headTitles[i]);
			   		listHeadItem.setTextColor(Color.GRAY);
					listHeadItem.setOnClickListener(mListHeaderClickListener);
			   		
					headLayout2.addView(listHeadItem, ll);
					headerViews.add(listHeadItem);
			   	}
			}
		else
			Logger.errorWithTag(TAG, "heads==null!");
			
			listHeader.addView(listHeaderItem);
			mListView.headerView = headLayout2;
			mListView.setWidth(listFooterLP2.width);
		}
	
	protected void initButtons() {
		 // The list and adapter are created only once; later calls reuse them.
		 if (mListView == null) {
	            mListView = (HVListView)findViewById(R.id.listview);
	            mListItems = new ArrayList<MyListItemView.DataSet>();
	        	mListAdapter = new DataListAdapter(app, this, 
	                    mListView, 
	                    mListItems,
	                    1);
	            mListView.setAdapter(mListAdapter); 
	        }
		 
	        mSwitchButton = (Button)findViewById(R.id.btn_switch);
	        // The mode button is hidden, but its handler swaps listMode and quoteType, sets the
	        // button text to the other mode, reloads the config, rebuilds the header and requests
	        // the first page with the default sort.
	        mSwitchButton.setVisibility(View.GONE);
	        mSwitchButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) { 
	                if (listMode == 2) {
	                    listMode = 1;
	                    mSwitchButton.setText("主 力");
	                    quoteType = 1001;
	                } else {
	                    listMode = 2;
	                    mSwitchButton.setText("报 价");
	                    quoteType = 1002;
	                }
	                
	                mListView.resetScroll();
	                fillPlaceholders();
	                initConfig();
	                initListHeader();
	                
	                needReload = true;
					mListAdapter.setLoading(true);
					startPos = 0;
		        	requestNum = 10;
					mSortType = 0;
					ascending = true;
					mSortType &= 0x7F;
					selectedHeader = 0;
			    	requestCurrent();
	            }
	        });
	        
	        //init search button
	        ((Button)findViewById(R.id.search_btn)).setOnClickListener(
	        				new View.OnClickListener() {
	        	            @Override
	        	            public void onClick(View view) { 
	        	            	// Registers this activity's handler so replies and the 111 message
	        	            	// from the search window reach handleMessage.
	        	            	app.setHandler(handler);
			        			Handler uiHandler = app.getHandler();

				        	    StockSearchWindow searchWnd = StockSearchWindow.getInstance(app, context, uiHandler, mListView);
				        	    
				        	    searchWnd.show();
	        	            } 
	        	        });

      ImageButton chooseSector = (ImageButton)findViewById(R.id.setting_btn);
      chooseSector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
      	new AlertDialog.Builder(context)
              .setTitle("选择市场")
              .setSingleChoiceItems(marketNames, marketIndex, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton) {
                      if (marketIndex != whichButton) {
                          marketIndex = whichButton;
                          onMarketChanged(whichButton);
                      }
                      dialog.dismiss();
                  }
              })
              .setNegativeButton("取消", null)
              .show();
      }
  });
      
      chooseSector.setVisibility(View.GONE);
	
		
	}
	
	protected void initListeners() {
		mItemClickListener = new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	            	// A click during a horizontal or vertical scroll, or before the first reply
	            	// after a reset, opens nothing.
	            	if (mListView.scrollState == HVListView.SCROLLING)
	            		Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
	            	else {
	            		if (!needReload) {
		            		ArrayList<MarketData> stockList = app.getStockList();
		            		// The app's stock list holds only the page fetched from startPos, so
		            		// the row position is shifted; for example position 23 with startPos
		            		// 20 gives stock 3.
		            		int index = position - startPos;
		            		Logger.infoWithTag(TAG, "onItemClick--->index = " + index + ", pos = " + position
		            				+ ", start = " + startPos + ", count = " + stockList.size());
		            		
		            		if (index >= 0 && index < stockList.size()) {
		            			Logger.debugWithTag(TAG, "onItemClick--->ok!");
	                    		MarketData stockData = (MarketData)stockList.get(index);
	                    			    			
	                            app.setCurrentStock(stockData);
	                            app.mainActivity.changeToStockInfoView(17);
		            		}
	            		}
	            	}
	            }
	        };
	        
	        mListView.setOnItemClickListener(mItemClickListener);
		
		 mScrollListener = new AbsListView.OnScrollListener() {
	        	@Override
				public void onScroll(AbsListView view, int firstItem,
						int visibleItemCount, int totalItemCount) {
	        		firstVisibleItem = visibleItemCount;
					firstVisiblePos = firstItem;
				}
	        	
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// listview滑动停止时刷新盘口及调价数据
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						itemCount = mListAdapter.getCount();
						
						if (itemCount < listTotal) {
							// 判断新的可视区域有无包含当前可视的数据，如果没有，则需要重新填充新的可视区域
					        if (startPos <= firstVisiblePos) {
								needReload = true;
								mListAdapter.setLoading(true);
							}
							
							// 填充区域调整为当前窗口的2倍
							requestNum = firstVisibleItem * 2;
							startPos = firstVisiblePos;
							
							Logger.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = " + startPos
									+ ", mRequestNum = " + requestNum);
							
							requestCurrent();
						}
	        		}
				}};
		    
		    mListView.setOnScrollListener(mScrollListener);		
	}
	
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returns true without changing the menu, so the menu is shown as it is.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
        // Item 1 picks the market, 2 the sort field and 3 the order; any other id returns false so
        // default handling runs.
        switch (item.getItemId()) {
            case 1:
                new AlertDialog.Builder(this)
                    .setTitle("选择市场")
                    .setSingleChoiceItems(marketNames, marketIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (marketIndex != whichButton) {
                                marketIndex = whichButton;
                                onMarketChanged(whichButton);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
                break;
            case 2:
                new AlertDialog.Builder(this)
                 .setTitle("排序类别")
                 .setSingleChoiceItems(sortNames, sortIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (sortIndex != whichButton) {
                             sortIndex = whichButton;
                             changeSortType();
                        }
                        dialog.dismiss();
                    }
                 })
                 .setNegativeButton("取消", null)
                 .show();
                 break;
            case 3:
                new AlertDialog.Builder(this)
                   .setTitle("排序次序")
                   .setSingleChoiceItems(orderNames, orderIndex, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int whichButton) {
                           if (orderIndex != whichButton) {
                               orderIndex = whichButton;
                                toggleOrder();
                           }
                           dialog.dismiss();
                        }
                    })
                   .setNegativeButton("取消", null)
                   .show();
                break;
            default:
                return false;    
        }    
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Reports every key as unhandled and skips the superclass handling.
        return false;
    }

    private void requestCurrent() {
        // Ids 19 and 20 use the price query with a code from codeForId; every other sub-title uses
        // the status query with the parameters from mapIdToParams.
        if (this.mSubTitle.getClickedButtonID() != 19
               && this.mSubTitle.getClickedButtonID() != 20) {
            requestStockSort(this.mRequestType, this.mRequestParam, this.mSortType, 
                this.startPos, this.requestNum);
        }
        else
        {
        	request24(codeForId(this.mSubTitle.getClickedButtonID()), this.mSortType, this.startPos, 
                this.requestNum);
        }
    }
    
    private void requestStockSort(int requestType, int requestParam, int sortType, int startPos,  int requestNum) {        
    	Logger.debugWithTag(TAG, "RequestStockSort--->pos: " + startPos + " num: " + requestNum);
    	// Sets this handler on the app before sending so the reply is delivered here.
    	app.setHandler(handler);
        NetRequests.sendDefaultStatusQuery(app.mainNet,
        		requestType, 
        		requestParam, 
        		sortType, 
        		startPos, 
        		requestNum);
    }
    
    private void request24(String code, int sortType, int startPos,  int requestNum) {
    	Logger.debugWithTag(TAG, "Request24--->pos: " + startPos + " num: " + requestNum);
    	app.setHandler(handler);
        NetRequests.sendPriceQuery(app.mainNet,
        		code, 
        		sortType, 
        		1,
        		startPos, 
        		requestNum, "");
    }
    
    /**
     * The argument is used only in the log line; the title, request parameters and type come from
     * marketIndex and the sub-title's clicked id.
     */
    private void onMarketChanged(int which) {
    	Logger.debugWithTag(TAG, "OnChangeMarketRequest--->index = " + which);
        this.startPos = 0;
    	this.requestNum = 10;
        this.mListItems.clear();
        
        needReload = true;
		mListAdapter.setLoading(true);
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(marketNames[this.marketIndex]);

        this.mListView.setSelectionAfterHeaderView();
        // 19 and 20 are asked with the price query, whose fields are the columns of 1005
        int clicked = this.mSubTitle.getClickedButtonID();
        // The header is rebuilt only when the type changes; rebuilding it also drops any sort
        // arrow.
        int type = (clicked == 19 || clicked == 20) ? 1005 : (listMode == 2 ? 1002 : 1001);
        if (type != this.quoteType) {
            this.quoteType = type;
            initConfig();
            initListHeader();
        }
        this.mapIdToParams(this.marketIndex + subTitleIds[0]);
        this.requestCurrent();        
    }
    
    private String codeForId(int id) {
        String code = new String();
        // Any id other than 19 and 20 gives an empty code.
        switch (id) {
            case 19:
                code = "505001";
                break;
            case 20:
                code = "505003";
                break;
        }
        return code;
    }
    
    private void mapIdToParams(int id) {
        // All known ids use request type 3; 19 and 20 get parameter 0 since they are sent with the
        // price query instead. Any other id leaves the previous values in place.
        switch (id) {
            case 14:
                this.mRequestType = 3;
                this.mRequestParam = 1;
                break;
            case 15:
                this.mRequestType = 3;
                this.mRequestParam = 10;
                break;
            case 16:
                this.mRequestType = 3;
                this.mRequestParam = 11;
                break;
            case 17:
                this.mRequestType = 3;
                this.mRequestParam = 12;
                break;
            case 18:
                this.mRequestType = 3;
                this.mRequestParam = 14;
                break;
            case 19:
                this.mRequestType = 3;
                this.mRequestParam = 0;
                break;
            case 20:
                this.mRequestType = 3;
                this.mRequestParam = 0;
                break;
        }
    }
    
    private void changeSortType() {
        this.startPos = 0;
    	this.requestNum = 10;
        this.mListItems.clear();
        
        needReload = true;
		mListAdapter.setLoading(true);
        
        this.mListView.setSelectionAfterHeaderView();
        // Resets the order choice too, so the order dialog shows its first entry; for example
        // sortIndex 2 sends code 6, ascending.
        this.orderIndex = 0;
        this.ascending = true;
        this.mSortType = sortTypes[this.sortIndex];
        
        this.requestCurrent();
    }
    
    private void toggleOrder() {
        this.startPos = 0;
    	this.requestNum = 10;
        this.mListItems.clear();
        
        needReload = true;
		mListAdapter.setLoading(true);
        
        this.mListView.setSelectionAfterHeaderView();
        
        // Flips only bit 0x80 and keeps the field; for example 6 becomes 134, then 6 again.
        if (this.ascending) {
            this.ascending = false;
            this.mSortType = this.mSortType | 0x80;
        } else {
        	this.ascending = true;
            this.mSortType = this.mSortType & 0x7f;
        }
        
        this.requestCurrent();
    }
    
    private void loadListData() {
    	Logger.debugWithTag(TAG, "loadListData");
        // Takes the total and the start position from the reply itself, replacing the requested
        // startPos.
        listTotal = app.sortInfo.total;
        
        startPos = app.sortInfo.startPos;
        
        ArrayList<MarketData> stockList = this.app.getStockList();

        for (int i=0; i<stockList.size(); i++) {
        	MarketData stock = stockList.get(i);
			MyListItemView.DataSet dsi = new MyListItemView.DataSet();
		   	// One 80-wide cell per configured column, in columnIds order, with the color the stock
		   	// gives for that field.
		   	for (int j=0; j<columnIds.length; j++) {
		   		MarketData.FieldValue fv = stock.getDisplayValue(columnIds[j]);
		   		dsi.addCell(fv.text, 80, fv.color);
		   	}
		   	dsi.trend = stock.stepPrice;
    		// Rows already held are replaced in place, others appended; for example 30 rows,
    		// startPos 20 and 15 stocks replace rows 20..29 and append five rows as 30..34.
    		if ((startPos + i) < mListItems.size())
    			this.mListItems.set(startPos + i, dsi);
    		else
    			this.mListItems.add(dsi);
        } 

        mListAdapter.notifyDataSetChanged();    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Every return to this screen starts over: first page, default sort, no arrow, then a
        // fresh request.
        resetState();
        refreshCtrls();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
    
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void resetState() {
		this.startPos = 0;
    	this.requestNum = 10;
        this.mListItems.clear();
        this.stockList.clear();
        this.mSortType = 0;
		this.ascending = true;
		this.mSortType &= 0x7F;

		// Passing the first header strips any arrow and adds none, since that header matches
		// headTitles[0]; headerViews must already be filled by initListHeader.
		updateHeaderArrow((TextView)headerViews.get(0));
		this.selectedHeader = 0;
	}
	
	private void fillPlaceholders() {
		ArrayList<MarketData> stockList = app.getStockList();
		
        mListItems.clear();
		
        for (int i=0; i<stockList.size(); i++) {
			MyListItemView.DataSet dsi = new MyListItemView.DataSet();
			// Rows show the code and label with "----" in every other column until real data
			// arrives.
			dsi.addCell(stockList.get(i).marketCode, 80, Color.GRAY);
			dsi.addCell(stockList.get(i).marketLabel, 80, Color.WHITE);
		   	for (int j=2; j<columnIds.length; j++) {
		   		dsi.addCell("----", 80, Color.WHITE);
		   	}
		   	mListItems.add(dsi);
        }
        
        mListAdapter.notifyDataSetChanged();
	}
	
	private void updateHeaderArrow(TextView v) {
		// Only one header carries an arrow, so the loop stops at the first one found and strips it
		// back to gray.
		for (int i=0; i<headTitles.length; i++) {
   		 TextView headItem = (TextView)headerViews.get(i);
   		 if (headItem.getText().toString().endsWith("↓")
   				|| headItem.getText().toString().endsWith("↑")) {
   			headItem.setText(headItem.getText().toString().substring(0, headItem.getText().length() - 1));
   			headItem.setTextColor(Color.GRAY);
   			break;
   		 }
   	 }
		
		// 默认的排序字段
			if (v.getText().toString().compareToIgnoreCase(headTitles[0].toString()) != 0) {
			 // Ascending shows "↓" and descending "↑", both in yellow; the first header never gets
			 // an arrow.
			 if (this.ascending) {
				 v.setText(v.getText() + "↓");
				 v.setTextColor(Color.YELLOW);
			 }
			 else {
				 v.setText(v.getText() + "↑");
				 v.setTextColor(Color.YELLOW);
				 }
		}
	}

	public void refreshCtrls() {
		Logger.debugWithTag(TAG, "refreshCtrls");
			// Called from onResume and after the search window (message 111): reloads the column
			// config and requests the current window with loading shown.
			if (this.mListItems.size() > 0)
				this.mListView.resetScroll();
			this.initConfig();
			this.needReload = true;
			this.mListAdapter.setLoading(true);
			this.requestCurrent();
	}
	
}
