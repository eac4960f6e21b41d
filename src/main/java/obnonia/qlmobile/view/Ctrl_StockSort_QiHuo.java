/*
 * A scrollable, sortable table of futures quotes with eleven market tabs across the top, built as
 * a LinearLayout. Construction inflates the layout, builds the tabs, loads column labels and field
 * ids from the app for the current request type, then builds the list and the clickable column
 * headers, in that order. Tab switches, header clicks and scroll stops each send one paged sort
 * query built from the shared category, sort and paging fields. Replies reach onMessage, which
 * copies the app's stock list into the adapter's rows starting at the reply's start position.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import obnonia.qlmobile.ui.MyListItemView;
import obnonia.qlmobile.ui.MessageHandler;
import obnonia.qlmobile.ui.DataListAdapter;

public class Ctrl_StockSort_QiHuo extends LinearLayout
{
	private MessageHandler handler;
	public static final String TAG = Ctrl_StockSort_QiHuo.class
			.getSimpleName();

	private HVListView listView;
	private ArrayList<MyListItemView.DataSet> listItems;
	private DataListAdapter adapter;
	private ArrayList<MarketData> stockList = new ArrayList<MarketData>();
	/**
	 * True from sending a query until onMessage runs; item clicks are ignored while it is set.
	 */
	private boolean loading;

	/**
	 * Position of the selected tab in TITLES and MARKET_CODES; the codes are consecutive, so
	 * selectedIndex + MARKET_CODES[0] gives the tab's market code.
	 */
	private int selectedIndex = 0;
	private int visibleCount = 0;
	private int firstVisible = 0;
	private int listCount = 0;
	/**
	 * Row total reported by the last reply; scroll stops only query again while the adapter holds
	 * no more than this many rows.
	 */
	private int totalNum;
	/**
	 * Low seven bits hold the mapped sort field and bit 0x80 marks descending order, e.g. field 5
	 * descending is 0x85.
	 */
	private int sortType = 0x0;
	/**
	 * Sort type of the last header click, recorded before the direction bit is applied; a click on
	 * the first column with an unchanged value sends nothing.
	 */
	private int lastSortType = 0;
	/**
	 * Sent as the first market argument of each query; set together with categoryCode by
	 * setMarketParams.
	 */
	private int categoryType = 0; //商品类别
	private int categoryCode = 0; 
	private boolean ascending = true;

	/**
	 * Window of rows asked for: first row index and row count. resetPaging restores 0 and 10.
	 */
	private int startPos = 0;
	private int requestNum = 10;
	private CharSequence[] headers;
	private CharSequence[] headerHints;
	private int[] fieldIds;
	private ArrayList<TextView> headerViews = new ArrayList<TextView>();
	protected OnClickListener headerClickListener;

	/**
	 * Column config id passed to app.loadHeadConfig; onChangeMarket sets 1007, 1008 or 1011 by
	 * market.
	 */
	public int requestType = 1007;
	/**
	 * The adapter is rebuilt on a market switch only when requestType differs from this.
	 */
	public int lastRequestType = requestType;

	protected AdapterView.OnItemClickListener itemClickListener;

	private static final String[] TITLES =
	{ 
			"股指期货", "上海商品", "大连商品", "郑州商品", "伦敦金属", "芝加哥谷",
			"纽约商品", "纽约商业", "伦敦石油", "纽约期货", "贵金属"
	};

	// market ids of the sub title buttons, in the order of TITLES
	private static final int[] MARKET_CODES =
	{ 
		30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40
	};

	public Ctrl_SubTitle subTitle;
	protected Context context;
	protected QLMobile app;
	protected View contentView;
	private int selectedHeader = 0;
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();

	public Ctrl_StockSort_QiHuo(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	public Ctrl_StockSort_QiHuo(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	/**
	 * initConfig must run before initHeader, because the header is built from the labels it loads;
	 * initListView must also run first, since initHeader gives the list view its header row.
	 * resetSort comes after initHeader because it reads headerViews.get(0).
	 */
	private void initView()
	{
		Logger.infoWithTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (contentView == null)
		{
			contentView = LayoutInflater.from(context).inflate(
					R.layout.stocksort_qihuo, null);

			addView(contentView);

			// Inflating with a null root leaves no layout params, so they are read only after
			// addView has attached default ones.
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}

		initSubTitle();
		initConfig();
		initListView();
		initHeader();
		initListeners();

		// Starts in the loading state with an empty list; no query is sent here, only by
		// sendRequest or a tab switch.
		loading = true;
		adapter.setLoading(true);
		resetSort();
		clearList();
	}

	public void setHandler(MessageHandler handler)
	{
		this.handler = handler;
	}

	// /////////////////////
	// Initializations
	// /////////////////////
	protected void resetSort()
	{
		setMarketParams(selectedIndex + MARKET_CODES[0]);
		sortType = 0;
		ascending = true;
		sortType &= 0x7F;
		setHeaderText(headerViews.get(0));
		selectedHeader = 0;
	}

	private void resetPaging()
	{
		startPos = 0;
		requestNum = 10;
	}

	/**
	 * Tabs carry their market code as the token id, and that id is what onChangeMarket receives
	 * when a different segment is chosen.
	 */
	protected void initSubTitle()
	{
		Logger.errorWithTag(TAG, "initSubTitle");
		for (int i = 0; i < TITLES.length; i++)
		{
			Token token = new Token(MARKET_CODES[i], TITLES[i]);
			subTitleItems.add(token);
		}

		if (subTitle == null)
			subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
		int height = (int) getResources()
				.getDimension(R.dimen.sub_title_height);
		subTitle.updateView(1, app.displayMetrics.widthPixels, height,
				MARKET_CODES[0] + selectedIndex, "期货", subTitleItems);
		subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener()
		{
			@Override
			public boolean onButtonSwitch(View v, int segment, int id,
					String text)
			{
				if (selectedIndex != segment)
				{
					selectedIndex = segment;
					if(app.talkingDataEnable)
					{
						switch (segment)
						{
						default:
							break;
						}
					}
					onChangeMarket(id);
				}
				return false;
			}
		});
	}

	protected void initHeader()
	{
		Logger.debugWithTag(TAG, "initHeader");
		if (headerClickListener == null)
		{
			// Finds the clicked column by stripping a trailing arrow from its text and matching it
			// case-insensitively against headers, falling back to column 0 if none match. The
			// column's sort id is mapped, paging restarts at row 0, and the direction is set from
			// the arrow shown now: "↓" sends a descending query, any other text an ascending one.
			// setHeaderText then shows "↓" while ascending and "↑" while descending, so each
			// further click on the same column flips the order.
			headerClickListener = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					TextView v1 = (TextView) v;
					boolean bHeadFound = false;
					int index = 0;
					String headText = new String();
					String heads;
					for (index = 0; index < headers.length; index++)
					{
						headText = ((TextView) v1).getText().toString();
						if (((String) ((TextView) v1).getText().toString())
								.endsWith("↓")
								|| ((String) ((TextView) v1).getText()
										.toString()).endsWith("↑"))
						{
							headText = headText.substring(0,
									headText.length() - 1);
						}
						heads = headers[index].toString();
						if (headText.compareToIgnoreCase(heads) == 0)
						{
							bHeadFound = true;
							Logger.infoWithTag(TAG, "headText = " + headText
									+ ", heads = " + headers[index]);
							break;
						}
					}

					if (!bHeadFound)
					{
						index = 0;
					}

					Logger.debugWithTag(TAG, "onClick--->getSortType index = "
							+ index + ", size = " + app.hqSortIds.length);
					
					sortType = IdMapper.mapId(app.hqSortIds[index]);

					if (headText.compareToIgnoreCase(headers[0].toString()) == 0)
					{
						// Clicking the first column again with the same mapped sort type returns
						// early, so it never resends an unchanged query.
						if (lastSortType == sortType)
						{
							Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
							return;							
						}
						else
						{
							ascending = true;
							sortType = sortType & 0x7F;
						}// end else
					}

					lastSortType = sortType;

					if (sortType == 0)
					{
						Logger.errorWithTag(TAG, "Sort not! headText = "
								+ headText);
					}

					Logger.infoWithTag(TAG, "Sort type = " + sortType);
					loading = true;
					adapter.setLoading(true);
					startPos = 0;
					requestNum = 10;
					
					if (((TextView) v1).getText().toString().endsWith("↓"))
					{
						ascending = false;
						sortType = sortType | 0x80;
					}
					else if (((TextView) v1).getText().toString().endsWith("↑"))
					{
						ascending = true;
						sortType = sortType & 0x7F;
					}
					else
					{
						ascending = true;
						sortType = sortType & 0x7F;
					}

					setHeaderText((TextView) v1);
					selectedHeader = index;
					requestStockSort(categoryType, categoryCode, sortType, startPos, requestNum);
				}
			};
		}

		LinearLayout header = (LinearLayout) contentView
				.findViewById(R.id.listheader);

		// Clearing both the container and headerViews keeps headerViews indexed exactly like
		// headers when onChangeMarket rebuilds the header.
		header.removeAllViews();
		headerViews.clear();
		LinearLayout listHeader = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.hq_list_item, null);
		LinearLayout item1 = (LinearLayout) listHeader
				.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) listHeader.findViewById(R.id.head);
		listHeader.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		// set width of item1
		ViewGroup.LayoutParams lp1 = item1.getLayoutParams();
		lp1.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(lp1);
		item1.setPadding(0, 0, 0, 0);

		// set width of head
		ViewGroup.LayoutParams lp2 = head.getLayoutParams();
		// Column 0 sits in the fixed item1 part and columns 1 onward in head, where column 1 is
		// 120 wide and each later one 80; for six headers that is 120 + 4 * 80 = 440.
		lp2.width = (headers.length - 2) * 80 + 120;
		head.setLayoutParams(lp2);
		
		if (headers != null)
		{
			TextView textView = new TextView(context);
			LayoutParams params = new LinearLayout.LayoutParams(120, LayoutParams.WRAP_CONTENT, 17.0F);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) getResources().getDimension(R.dimen.font_middle));
			textView.setText(headers[0]);
			textView.setTextColor(0xFF888888); // gray color
			textView.setOnClickListener(headerClickListener);
			item1.addView(textView, params);
			headerViews.add(textView);
			for (int i = 1; i < headers.length; i++)
			{
				textView = new TextView(context);
				params = new LinearLayout.LayoutParams(
										i == 1 ? 120 : 80,
										LayoutParams.WRAP_CONTENT, 17.0F);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) getResources().getDimension(R.dimen.font_middle));
				textView.setText(headers[i]);
				textView.setTextColor(0xFF888888); // gray color
				textView.setOnClickListener(headerClickListener);
				head.addView(textView, params);
				headerViews.add(textView);
			}
		}
		else
		{
			Logger.errorWithTag(TAG, "heads==null!");
		}

		header.addView(listHeader);
		listView.headerView = head;
		// The list view gets the same width as the header's column part, so its rows line up with
		// the header columns.
		listView.setWidth(lp2.width);
		Logger.debugWithTag(TAG, "mListView.mListHead = " + listView.headerView);
	}

	/**
	 * The three arrays are taken from the app after loading; fieldIds sets how many cells
	 * loadListData builds per row.
	 */
	public void initConfig()
	{
		Logger.infoWithTag(TAG, "initConfig");
		app.loadHeadConfig(requestType);
		headers = app.hqColumnLabels;
		headerHints = app.hqDetailLabels;
		fieldIds = app.hqDetailIds;
	}

	private void initListView()
	{
		if (listView == null)
		{
			listView = (HVListView) contentView.findViewById(R.id.listview);
			listItems = new ArrayList<MyListItemView.DataSet>();
			adapter = new DataListAdapter(app, context, listView, listItems,
					11);
			listView.setAdapter(adapter);
		}
	}

	// /////////////////////
	// Listeners
	// /////////////////////

	private void initListeners()
	{// ListView
		// app.getStockList holds only the window that begins at startPos, so the list position is
		// shifted by startPos; with startPos 20, a click on row 23 opens entry 3, and rows outside
		// the window do nothing.
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id)
			{
				if (listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
				}
				else
				{
					if (!loading)
					{
						ArrayList<MarketData> list = app.getStockList();
						index = index - startPos;
						Logger.infoWithTag(TAG,
								"onItemClick--->index = " + index + ", pos = "
										+ (index + startPos) + ", start = "
										+ startPos + ", count = " + list.size());
						if (index < 0 || index >= list.size())
						{
							return;
						}

						Logger.debugWithTag(TAG, "onItemClick--->ok!");
						MarketData stock = list.get(index);
						app.setCurrentStock(stock);
						app.mainActivity.changeToStockInfoView(17);
					}
				}
			}
		};

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * onScroll only records the visible range; the query is sent once scrolling stops.
	 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int first, int visible, int total)
		{
			visibleCount = visible;
			firstVisible = first;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// On an idle stop the window moves to the first visible row and asks for twice the
			// visible count, e.g. first 30 and 12 visible request 24 rows from 30. The loading
			// indicator is shown only when the old start is not past the new first row.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				listCount = adapter.getCount();
				Logger.debugWithTag(TAG, "onScrollStateChanged--->mCount = "
						+ listCount + ", mTotalNum = " + totalNum);
				if (listCount <= totalNum)
				{
					loading = true;
					if (startPos <= firstVisible)
					{
						adapter.setLoading(true);
					}

					requestNum = visibleCount * 2;
					startPos = firstVisible;
					Logger.debugWithTag(TAG,
							"onScrollStateChanged--->mStartPos = " + startPos
									+ ", mRequestNum = " + requestNum);
					requestStockSort(categoryType, categoryCode, sortType, startPos, requestNum);
				}
			}
		}
	};

	// /////////////////////
	// Message Handler
	// /////////////////////
	public void onMessage(Message message)
	{
		if (loading)
		{
			loading = false;
			adapter.setLoading(false);
		}
		
		loadListData();
	}

	/**
	 * Total and start come from the app's sort info. Each stock becomes one row with a cell per
	 * field id, each 80 wide; the row at startPos + i is replaced if it exists, otherwise the new
	 * row is appended.
	 */
	private void loadListData()
	{
		Logger.debugWithTag(TAG, "loadListData");
		totalNum = app.sortInfo.total;
		startPos = app.sortInfo.startPos;
		// The app's list is cloned so that clearing it later, as clearList does, leaves this copy
		// intact.
		stockList = (ArrayList<MarketData>) app.getStockList().clone();
		for (int i = 0; i < stockList.size(); i++)
		{
			MarketData stock = stockList.get(i);
			MyListItemView.DataSet dataSet = new MyListItemView.DataSet();
			for (int j = 0; j < fieldIds.length; j++)
			{
				MarketData.FieldValue fieldValue = stock.getDisplayValue(fieldIds[j]);
				dataSet.addCell(fieldValue.text, 80, fieldValue.color);
			}

			dataSet.trend = stock.stepPrice;
			dataSet.showRadar = stock.trendFlag > 0;

			if(startPos+i < listItems.size())
				listItems.set(startPos + i, dataSet);
			else 
				listItems.add(dataSet);
		}

		adapter.notifyDataSetChanged();
	}

	/******************************************************************************/
	private void onChangeMarket(int index)
	{
		Logger.debugWithTag(TAG, "OnChangeMarketRequest--->index = " + index);
		switch (index)
		{		
		case 30:
		case 43:
			requestType = 1007;
			break;
		case 31:
		case 32:
		case 33:
			requestType = 1008;
			break;
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
			requestType = 1011;
			break;
		}

		listView.resetScroll();
		initConfig();
		initHeader();
		resetSort();
		lastSortType = 0;

		clearList();
		if (lastRequestType != requestType)
		{
			resetListView();
		}
		loading = true;
		adapter.setLoading(true);
		if (titleChangedListener != null)
		{
			titleChangedListener.onTitleChanged(TITLES[selectedIndex]);
		}
		listView.setSelectionAfterHeaderView();
		// Sets the category from the tab's own id, which also covers 43, a code not in
		// MARKET_CODES.
		setMarketParams(index);
		requestStockSort(categoryType, categoryCode, sortType, startPos, requestNum);
		lastRequestType = requestType;
	}

	/**
	 * Reloads the column config and restarts paging at row 0 with 10 rows, keeping the current
	 * sort; the header views are not rebuilt here.
	 */
	public void sendRequest()
	{
		Logger.debugWithTag(TAG, "sendRequest");
		if (titleChangedListener != null)
		{
			titleChangedListener.onTitleChanged(TITLES[selectedIndex]);
		}
		loading = true;
		adapter.setLoading(true);
		initConfig();
		clearList();
		requestStockSort(categoryType, categoryCode, sortType, startPos, requestNum);
	}

	/**
	 * The first two arguments receive categoryType and categoryCode. The handler from setHandler
	 * is installed on the app before the query goes out on app.mainNet.
	 */
	private void requestStockSort(int marketCode1, int marketCode2, int sortType, int pos, int num)
	{
		Logger.debugWithTag(TAG, "RequestStockSort--->pos: " + pos + " num: " + num);
		app.setHandler(handler);
		NetRequests.sendDefaultStatusQuery(app.mainNet, marketCode1, marketCode2, sortType, pos, num);
		
	}

	/**
	 * Empties this view's rows, its copy and the app's stock list together, so item-click indexes
	 * start fresh.
	 */
	public void clearList()
	{
		resetPaging();
		listItems.clear();
		app.getStockList().clear();
		stockList.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * A new adapter is built over the same listItems list and attached to the list view.
	 */
	private void resetListView()
	{
		if (listView != null)
		{
			Logger.infoWithTag(TAG, "resetListView");
			if (listItems != null && listItems.size() > 0)
			{
				clearList();
			}
			if (adapter != null)
			{
				adapter = null;
				adapter = new DataListAdapter(app, context, listView, listItems,
						11);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * At most one header carries an arrow, so the loop stops at the first one found and restores
	 * its gray text. The clicked header then gets "↓" when ascending or "↑" when descending and
	 * turns yellow, unless it is the first column.
	 */
	private void setHeaderText(TextView view1)
	{
		for (int i = 0; i < headers.length; i++)
		{
			TextView view = headerViews.get(i);
			if ((view.getText().toString()).endsWith("↓")
					|| (view.getText().toString()).endsWith("↑"))
			{
				view.setText(view.getText().toString().substring(0,
						view.getText().length() - 1));
				view.setTextColor(0xFF888888);
				break;
			}
		}

		if (view1.getText().toString()
				.compareToIgnoreCase(headers[0].toString()) != 0)
		{
			if (ascending)
			{
				view1.setText(view1.getText() + "↓");
				view1.setTextColor(0xFFFFFF00);
			}
			else
			{
				view1.setText(view1.getText() + "↑");
				view1.setTextColor(0xFFFFFF00);
			}
		}
	}

	/**
	 * Maps a market code to the two category values sent with each query, e.g. 32 gives 7 and 58.
	 */
	private void setMarketParams(int id)
	{
		int atr1 = 0;
		int atr2 = 0;
		switch (id)
		{
		case 30:
			atr1 = 4;
			atr2 = 40;
			break;
		case 31:
			atr1 = 7;
			atr2 = 57;
			break;
		case 32:
			atr1 = 7;
			atr2 = 58;
			break;
		case 33:
			atr1 = 7;
			atr2 = 59;
			break;
		case 34:
			atr1 = 6; 
			atr2 = 71;
			break;
		case 35:
			atr1 = 6;
			atr2 = 72;
			break;
		case 36:
			atr1 = 6;
			atr2 = 73;
			break;
		case 37:
			atr1 = 6;
			atr2 = 74;
			break;
		case 38:
			atr1 = 6;
			atr2 = 75;
			break;
		case 39:
			atr1 = 6;
			atr2 = 76;
			break;
		case 40:
			atr1 = 6;
			atr2 = 77;
			break;
		case 43:
			atr1 = 4;
			atr2 = 41;
			break;
		default:
			// unknown market: keep the current parameters
			return;
		}

		categoryType = atr1;
		categoryCode = atr2;
	}

	private OnTitleChangedListener titleChangedListener;

	public void setOnTitleChangedListener(OnTitleChangedListener listener)
	{
		titleChangedListener = listener;
	}

	/**
	 * Receives the TITLES entry of the selected tab when the market changes and when sendRequest
	 * runs.
	 */
	public static interface OnTitleChangedListener
	{
		public void onTitleChanged(String title);
	}
}
