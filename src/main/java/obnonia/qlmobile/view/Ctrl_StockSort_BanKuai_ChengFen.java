/*
 * Shows one board: a header with its name, code and three quote fields, and beside it a sortable,
 * paged list of the stocks in that board. updateView sets the board and starts a PeriodicTimer
 * whose ticks keep requesting a window of the board's stocks (startPos, requestCount, sortType).
 * Replies come back through handleMessage, and loadListData copies them into the adapter rows at
 * the current window offset. Tapping a column header changes sortType and restarts the timer.
 * Scrolling moves the window, and the left and right buttons cycle through boardList. The
 * construction order in bindViews matters, because each step uses fields the step before it set.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.IdMapper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PeriodicTimer;
import obnonia.qlmobile.ui.DataListAdapter;
import obnonia.qlmobile.ui.MessageHandler;
import obnonia.qlmobile.ui.MyListItemView;

public class Ctrl_StockSort_BanKuai_ChengFen extends LinearLayout {

	public static final String TAG = Ctrl_StockSort_BanKuai_ChengFen.class.getSimpleName();
	/** Global data */
	protected QLMobile app;
	/** The body layout */
	protected View rootView;
	View priceZoneView;
	ImageButton imageButton;
	TextView nameView;
	TextView codeView;
	TextView field1View;
	TextView field2View;
	TextView field3View;
	ImageButton navLeftButton;
	ImageButton navRightButton;
	View.OnClickListener titleClickListener;
	View.OnClickListener navLeftListener;
	View.OnClickListener navRightListener;
	/**
	 * Window visibility is handled only while this is 1. For any other value,
	 * onWindowVisibilityChanged neither restarts nor stops the timer.
	 */
	public int viewType = 0;
	/** Stock list */
	private HVListView listView;
	/**
	 * Position of boardData inside boardList, set by findBoardIndex. It stays -1 until a match is
	 * found, so the first showNextBoard goes to 0 and the first showPrevBoard wraps to the last
	 * board.
	 */
	private int boardIndex = -1;
	private ArrayList<MarketData> boardList = new ArrayList<MarketData>();
	private ArrayList<MarketData> stockList = new ArrayList<MarketData>();
	private ArrayList<MyListItemView.DataSet> listItems;
	private DataListAdapter adapter;
	private int itemCount = 0;
	private int visibleCount = 0;
	/**
	 * Total number of stocks the server reports for the board, taken from app.sortInfo.total. The
	 * scroll handler asks for more only while the adapter holds fewer rows than this.
	 */
	private int totalNum;
	private int firstVisible = 0;
	/**
	 * Adapter row count when scrolling last became idle, compared against totalNum.
	 */
	private int adapterCount = 0;
	/**
	 * Size of the requested window. It is reset to 10 on every sort or reset, and becomes twice
	 * the visible row count after scrolling.
	 */
	private int requestCount = 10;
    /**
     * List position of the first row in stockList. Item clicks and loadListData both offset by it,
     * because stockList holds only the current window.
     */
    private int startPos = 0;
	private int lastSortType = 0;
	/**
	 * Sort code sent to the server. Bit 0x80 marks descending; the low seven bits hold the id
	 * mapped from app.hqSortIds.
	 */
	private int sortType = 0;
	private boolean loading;
	private int currentBoardId = 0;
	private int pendingCount = 0;
	private boolean ascending = true;
	public int configId = 1005;
	private CharSequence[] headTexts;
	private CharSequence[] headHints;
	private int[] sortFields;
	private ArrayList<TextView> headerViews = new ArrayList<TextView>();
	private int sortColumn = 0;
	/**
	 * Fires requestBoardStocks again and again while a board is shown; cancelRequest stops it.
	 */
	PeriodicTimer timer = new PeriodicTimer();
	
	/** Indicates the board data */
	MarketData boardData;
	/** The message handler */
	private MessageHandler handler;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected Context context;
	
	/**
	 * This is a listener for listening title changed of Ctrl_StockSort_BanKuai_ChengFen.
	 */
	public static interface OnChengFenTitleChangedListener {
	}
	
	/**
	 * Constructor
	 */
	public Ctrl_StockSort_BanKuai_ChengFen(Context context) {
		super(context);
		// Initialization
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
		bindViews();
	}
	
	public Ctrl_StockSort_BanKuai_ChengFen(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Initialization
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
		bindViews();
	}

	/**
	 * Inflates the layout once, then loads the column config, builds the listeners, then looks up
	 * the views. Listeners must exist before bindViews2 attaches them, or null listeners get
	 * attached. initHeader needs listView and headTexts, and resetList needs headerViews, so these
	 * steps cannot be reordered.
	 */
	private void bindViews() {
		Logger.infoWithTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.stocksort_bankuai_chengfen, null);
			addView(rootView);
			ViewGroup.LayoutParams lp = rootView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rootView.setLayoutParams(lp);
		}

		initConfig();
		createListeners();
		bindViews2();
		initHeader();
		// Marks the list as loading until the first reply with arg1 24 reaches handleMessage.
		loading = true;
		adapter.setLoading(true);
		resetList();
	}

	public void setHandler(MessageHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * Returns to the first window of 10 rows, ascending, on column 0. Passing header 0 to
	 * setHeaderText removes the arrow from any other column without adding one, because header 0
	 * never shows an arrow.
	 */
	protected void resetSortState() {
		startPos = 0;
		requestCount = 10;
		sortType = 0;
		ascending = true;
		sortType = sortType & 0x7F;
		setHeaderText(headerViews.get(0));
		sortColumn = 0;
	}
	
	protected View.OnClickListener headerClickListener;
	/**
	 * Builds the clickable column headers. Column 0 goes in item1 and the rest go in head, which
	 * listView scrolls sideways. The click listener is created only once and reused when headers
	 * are rebuilt.
	 */
	protected void initHeader() {
		Logger.debugWithTag(TAG, "initHeader");
		if (headerClickListener == null) {
			headerClickListener = new View.OnClickListener() {			
				public void onClick(View v) {
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					TextView headerTV = (TextView) v;
					String headText = new String();
					int index = 0;
					// Strips a trailing arrow before comparing, since the selected header shows
					// "↓" or "↑" after its label. The loop stops at the matching column, leaving
					// index on it.
					for (index = 0; index < headTexts.length; index++ ) {
						headText = headerTV.getText().toString();
						if (headerTV.getText().toString().endsWith("↓")	|| headerTV.getText().toString().endsWith("↑")) {
							headText = headText.substring(0, headText.length() - 1);
						}
						if ((headText).compareToIgnoreCase(headTexts[index].toString()) == 0) {
							Logger.infoWithTag(TAG, "headText = " + headText + ", heads = " + headTexts[index]);
							break;
						}
					}
					// No matching column: fall back to the first one
					if (index >= headTexts.length) {
						index = 0;
					}
					// Derives the server sort id from the clicked column's position in
					// app.hqSortIds.
					sortType = IdMapper.mapId(app.hqSortIds[index]);					
					// The first column is ascending only and does not toggle. Clicking it again
					// when it is already the last sort does nothing, so no request is restarted.
					if (headText.compareToIgnoreCase(headTexts[0].toString()) == 0) { 
						if (lastSortType == sortType) {
							Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						}
						ascending = true;
						sortType = sortType & 0x7F;
					} 
					lastSortType = sortType;
					if (sortType == 0) {
						Logger.errorWithTag(TAG, "Sort not! headText = " + headText);
					}
					Logger.infoWithTag(TAG, "Sort type = " + sortType);
					loading = true;
					adapter.setLoading(true);
					startPos = 0;
					requestCount = 10;
					// The arrow flips the direction. A header ending in "↓" is currently
					// ascending, so it becomes descending with bit 0x80 set. For example, id 5
					// becomes 133, and setHeaderText then shows "↑". "↑" or no arrow gives
					// ascending with the bit cleared, shown as "↓".
					if (headerTV.getText().toString().endsWith("↓")) {
						ascending = false;
						sortType = sortType | 0x80;
						Logger.infoWithTag(TAG, "1 Sort type = " + sortType);
					} else if (headerTV.getText().toString().endsWith("↑")) {
						ascending = true;
						sortType = sortType & 0x7F;
						Logger.infoWithTag(TAG, "2 Sort type = " + sortType);
					} else {
						ascending = true;
						sortType = sortType & 0x7F;
						Logger.infoWithTag(TAG, "3 Sort type = " + sortType);
					}
					setHeaderText(headerTV);
					sortColumn = index;
					// Restarts the timer so the new sort is fetched from position 0 at once,
					// without waiting for the previous period.
					scheduleRequest();
				}
			};
		}
	
		LinearLayout headLayout = (LinearLayout) rootView.findViewById(R.id.listheader);
		headLayout.removeAllViews();
		headerViews.clear();
		
		LinearLayout lay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hq_list_item, null);
		LinearLayout item1 = (LinearLayout) lay.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) lay.findViewById(R.id.head);
		lay.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams lp = item1.getLayoutParams();
		lp.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(lp);
		item1.setPadding(0, 0, 0, 0);
		
		ViewGroup.LayoutParams lp2 = head.getLayoutParams();
		// Scrolling width of the right-hand part: column 1 is 120 px and columns 2 and up are 80
		// px each. With 6 labels, that is 80*4+120 = 440.
		lp2.width = 80 * (headTexts.length - 2) + 120;
		head.setLayoutParams(lp2);
		
		if (headTexts != null) {
			TextView firstHeader = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LayoutParams.WRAP_CONTENT, 17);
			firstHeader.setGravity(Gravity.CENTER);
			firstHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_middle));
			firstHeader.setText(headTexts[0]);
			firstHeader.setTextColor(Color.GRAY);
			firstHeader.setOnClickListener(headerClickListener);
			item1.addView(firstHeader, params);
			headerViews.add(firstHeader);
			
			for (int i = 1; i < headTexts.length; i++) {
				TextView field = new TextView(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((i == 1) ? 120 : 80, LayoutParams.WRAP_CONTENT, 17);
				field.setGravity(Gravity.CENTER);
				field.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_middle));
				field.setText(headTexts[i]);
				field.setTextColor(Color.GRAY);
				field.setOnClickListener(headerClickListener);
				head.addView(field, params2);
				headerViews.add(field);
			}
		} else {
			Logger.errorWithTag(TAG, "heads==null!");
		}
		headLayout.addView(lay);
		// Gives the list the header row and its width, so the header scrolls sideways together
		// with the rows.
		listView.headerView = head;
		listView.setWidth(lp2.width);
		Logger.debugWithTag(TAG, "mListView.mListHead = " + listView.headerView);
	}
	
	/**
	 * Reloads the column labels, hint labels and detail field ids for configId from the
	 * application. sortFields decides which cells each row gets in loadListData.
	 */
	public void initConfig() {
		Logger.infoWithTag(TAG, "initConfig");
		app.loadHeadConfig(configId);
		headTexts = app.hqColumnLabels;
		headHints = app.hqDetailLabels;
		sortFields = app.hqDetailIds;
	}

	/**
	 * Each lookup runs only while its field is still null, so calling this again keeps the
	 * existing views and adapter. The adapter is backed by listItems, which loadListData fills in
	 * place.
	 */
	private void bindViews2() {
		findViewById(R.id.layout_bankuai_title).setOnClickListener(titleClickListener);
		
		if (imageButton == null) {
			imageButton = (ImageButton) findViewById(R.id.btn_image);
			imageButton.setOnClickListener(titleClickListener);
		}
		if (navLeftButton == null) {
			navLeftButton = (ImageButton) findViewById(R.id.nav_left);
			navLeftButton.setOnClickListener(navLeftListener);
		}
		if (navRightButton == null) {
			navRightButton = (ImageButton) findViewById(R.id.nav_right);
			navRightButton.setOnClickListener(navRightListener);
		}
		if (nameView == null || codeView == null) {
			nameView = (TextView) findViewById(R.id.name);
			codeView = (TextView) findViewById(R.id.code);
		}
		
		if (priceZoneView == null) {
			priceZoneView = findViewById(R.id.layout_zone_price);
			field1View = (TextView) priceZoneView.findViewById(R.id.simple_list_item_field1);
			field2View = (TextView) priceZoneView.findViewById(R.id.simple_list_item_field2);
			field3View = (TextView) priceZoneView.findViewById(R.id.simple_list_item_field3);
		}
		
		if (listView == null) {
			listView = (HVListView) rootView.findViewById(R.id.listview);
			listItems = new ArrayList<MyListItemView.DataSet>();
			adapter = new DataListAdapter(app,context, listView, listItems, 1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnScrollListener(scrollListener);
		}
	}
	
	private void createListeners() {
		// Set button click listener
		titleClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				// If no board data, return
				if (boardData == null) {
					Logger.errorWithTag(TAG, "mBoardData==null");
					return;
				}
				
				// Stops the periodic request before leaving, so no more replies are handled for
				// this board.
				cancelRequest();
				app.getCurrentStock().copyFrom(boardData);
				app.mainActivity.changeToStockInfoView(21);
			}
		};
		navLeftListener = new View.OnClickListener() {
			public void onClick(View v) {
				showPrevBoard();
			}
		};
		navRightListener = new View.OnClickListener() {
			public void onClick(View v) {
				showNextBoard();
			}
		};
		// List item clicked listener
		this.itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Logger.infoWithTag(TAG, "onItemClick--->arg2 = " + arg2);
				// Taps during a scroll or while loading are ignored, because stockList may not yet
				// match the rows on screen.
				if (listView.scrollState == HVListView.SCROLLING) {
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (loading) {
					Logger.infoWithTag(TAG, "onItemClick--->mLoading == true");
					return;
				}
				cancelRequest();
				// Turns the list position into an index in the current window. With startPos 20,
				// tapping position 23 opens stockList entry 3. Positions outside the window are
				// ignored.
				int index = arg2 - startPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = " + index + ", pos = " + arg2 + ", start = " + startPos + ", count = " + stockList.size());
				if (index >= 0 && index < stockList.size()) {
					Logger.debugWithTag(TAG, "onItemClick--->ok!");
					MarketData data = stockList.get(index);
					app.getCurrentStock().copyFrom(data);
					app.mainActivity.changeToStockInfoView(17);
				}
			}
		};
		this.scrollListener = new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only when scrolling settles, and only while rows remain to fetch, is a new
				// window requested starting at the first visible row.
				if (scrollState == SCROLL_STATE_IDLE) 
				{
					adapterCount = adapter.getCount();
					if (adapterCount < totalNum) {
						// Checked before startPos changes, so loading is set only when the new
						// start is at or after the old one.
						if (startPos <= firstVisible) {
							loading = true;
							adapter.setLoading(true);
						}
						// With 8 visible rows and the first visible at 30, the request asks for 16
						// rows from position 30. The timer ticks then keep reusing these values.
						requestCount = visibleCount * 2;
						startPos = firstVisible;
						Logger.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = " + startPos + ", mRequestNum = " + requestCount);
						requestBoardStocks(boardData.marketCode, sortType, startPos, requestCount);
					}
				}
			}
		};
	}
	
	/**
	 * Both message kinds 100 and 101 are routed by arg1. Arg1 10 refreshes the board header from
	 * app.getCurrentStock(); arg1 24 ends loading and rebuilds the rows. Any other value is
	 * ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
		case 101:
			switch (msg.arg1) {
			case 10:
				updateBoardLayout(app.getCurrentStock());
				break;

			case 24:
				if (loading) {
					loading = false;
					adapter.setLoading(false);
				}
				loadListData();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the latest stock window from the application and turns each stock into one row. Each
	 * row gets one 80 px cell per sortFields id, a trend from stepPrice and a radar mark when
	 * statusFlag is positive.
	 */
	private void loadListData() {
		totalNum = app.sortInfo.total;
		// Works on a clone, so later changes to the application's list do not alter the entries
		// that item clicks resolve against.
		stockList = (ArrayList) app.getStockList().clone();
		Logger.debugWithTag(TAG, "loadListData--->mTotalNum = " + totalNum
				+ ", mStockDataList.size() = " + stockList.size());

		for (int i = 0; i < stockList.size(); i++) {
			MarketData data = stockList.get(i);
			MyListItemView.DataSet itemSetData = new MyListItemView.DataSet();
			for (int j = 0; j < sortFields.length; j++) {
			    
				MarketData.FieldValue f = data
						.getDisplayValue(sortFields[j]);
				itemSetData.addCell(f.text, 80, f.color);
			}
			itemSetData.trend = data.stepPrice;
			itemSetData.showRadar = data.statusFlag > 0;
			// Rows at startPos+i replace the existing entries, so refreshed windows update rows in
			// place. Otherwise the row is appended to the end.
			if (startPos + i < listItems.size()) {
				listItems.set(startPos + i, itemSetData);
			} else {
				listItems.add(itemSetData);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Routes replies to this view's handler first, since the application delivers network replies
	 * to whichever handler was set last.
	 */
	private void requestBoardInfo(String boardTitle) {
		app.setHandler(handler);
		NetRequests.sendRequest10(app.mainNet,
				9, boardTitle);
	}

	/**
	 * Asks for requestNum stocks of the board, starting at startPos and sorted by sortType. The
	 * reply arrives in handleMessage with arg1 24.
	 */
	private void requestBoardStocks(String boardCode, int sortType, int startPos, int requestNum) {
		Logger.debugWithTag(TAG, "Request24--->boardID = " + boardCode
				+ ", sorttype = " + sortType + ", start = " + startPos
				+ ", num = " + requestNum);
		app.setHandler(handler);
		NetRequests.sendPriceQuery(app.mainNet, boardCode, sortType, 0,
				startPos, requestNum, "");
	}

	/**
	 * Full restart: reloads the config, clears rows and sort state, then starts the periodic
	 * request again.
	 */
	public void sendRequest() {
		Logger.debugWithTag(TAG, "sendRequest");
		loading = true;
		adapter.setLoading(true);
		initConfig();
		resetList();
		scheduleRequest();
	}

	/**
	 * Stops the timer before clearing, so a tick cannot send a request for the old state.
	 */
	public void resetList() {
		cancelRequest();
		resetSortState();
		listItems.clear();
		stockList.clear();
	}
	
	/**
	 * Removes the arrow from the first header that has one, then adds an arrow in yellow to the
	 * given header, unless it is column 0. Only one header carries an arrow at a time.
	 */
	private void setHeaderText(TextView header) {
		for (int i = 0; i < headTexts.length; i++) {
			TextView currentHeader = headerViews.get(i);
			if ((currentHeader.getText().toString()).endsWith("↓")
					|| (currentHeader.getText().toString()).endsWith("↑")) {
				currentHeader.setText((currentHeader.getText().toString())
						.substring(0, currentHeader.getText()
								.length() - 1));
				currentHeader.setTextColor(Color.GRAY);
				break;
			}
		}
		if (header.getText().toString().compareToIgnoreCase(headTexts[0].toString()) != 0) {
			if (ascending) {
				header.setText(header.getText() + "↓");
				header.setTextColor(Color.YELLOW);
			} else {
				header.setText(header.getText() + "↑");
				header.setTextColor(Color.YELLOW);
			}
		}
	}
	
	/**
	 * Makes data the shown board and list. It finds the board's index, fills the header, asks for
	 * board details and starts the periodic stock request. A null board leaves everything as it
	 * was.
	 */
	public void updateView(MarketData data, ArrayList<MarketData> list) {
		Logger.debugWithTag(TAG, "------updateView------");
		if (data == null) {
			Logger.errorWithTag(TAG, "updateView--->data==null");
			return;
		}

		boardData = data;
		boardList = list;
		findBoardIndex();
		updateBoardLayout(boardData);
		requestBoardInfo(boardData.marketCode);
		// marketCode must be a decimal integer string; Integer.valueOf throws
		// NumberFormatException for anything else.
		currentBoardId = Integer.valueOf(boardData.marketCode);
		scheduleRequest();
	}
	
	/**
	 * Fills the board header from data's display values. The background shows red for a positive
	 * stepPrice, green for a negative one and gray for zero.
	 */
	public void updateBoardLayout(MarketData data) {
		Logger.debugWithTag(TAG, "------updateBoardLayout------");
		if (data == null) {
			Logger.errorWithTag(TAG, "updateBoardLayout--->data==null");
			return;
		}
		nameView.setText(data.marketLabel);
		codeView.setText(data.marketCode);
		field1View.setText(data.getDisplayValue(5).text);
		field1View.setTextColor(Color.WHITE);
		field2View.setText(data.getDisplayValue(17).text);
		field2View.setTextColor(Color.WHITE);
		field3View.setText(data.getDisplayValue(23).text);
		field3View.setTextColor(Color.WHITE);

		if (priceZoneView != null) {
			if (data.stepPrice > 0) {
				priceZoneView.setBackgroundResource(R.drawable.bg_red_up);
			} else if (data.stepPrice < 0) {
				priceZoneView.setBackgroundResource(R.drawable.bg_green_down);
			} else {
				priceZoneView.setBackgroundResource(R.drawable.bg_gray);
			}
		}
	}

	/**
	 * If the board is not in boardList, boardIndex keeps its previous value.
	 */
	private void findBoardIndex() {
		for (int i = 0; i < boardList.size(); i++) {
			if (boardData.marketCode.equals(boardList.get(i).marketCode)) {
				boardIndex = i;
				break;
			}
		}
	}

	/**
	 * Moves back one board, wrapping from 0 to the last. With an empty list it only changes
	 * boardIndex and loads nothing.
	 */
	private void showPrevBoard() {
		boardIndex -= 1;
		if (boardIndex < 0) {
			boardIndex = boardList.size() - 1;
		}
		if (boardList.size() > 0) {
			MarketData data = boardList.get(boardIndex);
			resetList();
			adapter.notifyDataSetChanged();
			requestBoardInfo(data.marketCode);
			currentBoardId = Integer.valueOf(data.marketCode);
			updateView(data, boardList);
		}
	}

	/**
	 * Moves forward one board, wrapping from the last to 0. With 3 boards, index 2 becomes 0.
	 */
	private void showNextBoard() {
		boardIndex += 1;
		if (boardIndex > boardList.size() - 1) {
			boardIndex = 0;
		}
		if (boardList.size() > 0) {
			MarketData data = boardList.get(boardIndex);
			resetList();
			adapter.notifyDataSetChanged();
			requestBoardInfo(data.marketCode);
			currentBoardId = Integer.valueOf(data.marketCode);
			updateView(data, boardList);
		}
	}
	
	/**
	 * Replaces the tick listener each time. Each tick reads boardData, sortType, startPos and
	 * requestCount when it fires, so changes take effect on the next tick.
	 */
	private void scheduleRequest() {
		timer.setListener(new PeriodicTimer.TickListener() {
			public void onTick() {
				requestBoardStocks(boardData.marketCode, sortType, startPos, requestCount);
			}
		});
		long timeout = this.timeoutMillis;
		timer.start(0, timeout);
	}
	
	private void cancelRequest() {
		timer.stop();
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	private long timeoutMillis = 5000;
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Logger.debugWithTag(TAG, "onWindowVisibilityChanged--->visibility = " + visibility);
		// For viewType 1 with a board set, becoming visible reloads the config and restarts
		// requests, and GONE stops them. INVISIBLE leaves the timer running.
		if (boardData == null || viewType != 1) {
			super.onWindowVisibilityChanged(visibility);
			return;
		}
		if (visibility == View.VISIBLE) {
			initConfig();
			updateView(boardData, boardList);
		} else if (visibility == View.GONE) {
			cancelRequest();
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	private OnChengFenTitleChangedListener titleChangedListener;
	public void setOnChengFenTitleChangedListener(OnChengFenTitleChangedListener listener) {
		this.titleChangedListener = listener;
	}
}
