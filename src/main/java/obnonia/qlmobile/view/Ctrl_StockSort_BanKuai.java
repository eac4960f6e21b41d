/*
 * Shows a sortable, paged list of sector boards in four categories and, when a row is tapped,
 * swaps to a constituents view for that board. initView inflates the layout, loads column settings
 * from the app, builds the clickable header cells, wires the list listeners and resets sorting.
 * Category buttons, header taps, scroll stops and refresh all send a query through
 * requestBoardData. The reply comes back through handleMessage, which copies app.sortInfo and
 * app.getStockList() into adapter rows starting at startPos. viewType decides whether replies go
 * to this list or to chengFenView, and switchToView flips the visibility of the two views and of
 * the app's back button.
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
import obnonia.qlmobile.ui.DataListAdapter;
import obnonia.qlmobile.ui.MessageHandler;
import obnonia.qlmobile.ui.MyListItemView;

public class Ctrl_StockSort_BanKuai extends LinearLayout
{
	public static final String TAG = Ctrl_StockSort_BanKuai.class
			.getSimpleName();

	/**
	 * Passed to app.loadHeadConfig by initConfig, so it selects which column labels and field ids
	 * this page loads.
	 */
	public int pageId = 1004;

	protected QLMobile app;
	protected Context context;
	protected View rootView;
	public Ctrl_SubTitle subTitle;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected View.OnClickListener headerClickListener;

	private MessageHandler handler;
	private HVListView listView;
	/**
	 * Adapter rows; loadListData writes each reply at index startPos + i, so rows from earlier
	 * pages stay in place.
	 */
	private ArrayList<MyListItemView.DataSet> items;
	private DataListAdapter adapter;
	private boolean loading;

	/**
	 * Column titles from the app config; headers holds one TextView per entry, in the same order.
	 */
	private CharSequence heads[];
	private CharSequence labels[];
	/**
	 * One display cell per id is built for every row in loadListData.
	 */
	private int fieldIds[];

	/**
	 * Total row count reported by the server; scrolling stops asking for more once the adapter
	 * holds more rows than this.
	 */
	private int totalCount;
	/**
	 * firstVisible and visibleCount come from onScroll; startPos is the list index of the first
	 * row in dataList.
	 */
	private int firstVisible, visibleCount, itemCount, startPos;
	/**
	 * Rows asked for per query: 10 for a fresh list, twice the visible count after a scroll.
	 */
	private int requestCount = 10;
	/**
	 * Low seven bits hold the mapped sort id and bit 0x80 marks descending, e.g. id 5 descending
	 * is sent as 0x85 = 133.
	 */
	private int sortType = 0;
	/**
	 * Lets a repeated tap on the first column with an unchanged sort id return without a new
	 * query.
	 */
	private int lastSortType = 0;
	private int sortMode = 0;
	private boolean sortAscending = true;
	/**
	 * 0 shows the board list and 1 shows the constituents view; handleMessage routes replies by
	 * this value.
	 */
	public int viewType = 0;
	/**
	 * Copy of the last page received; onItemClick indexes it relative to startPos.
	 */
	private ArrayList<MarketData> dataList = new ArrayList<MarketData>();
	private LinearLayout stockListLayout;

	private Ctrl_StockSort_BanKuai_ChengFen chengFenView;

	/**
	 * Names and ids are paired by index; the name at categoryIndex also builds the title text.
	 */
	private static final String categoryNames[] = { "全部", "行业", "地域", "概念" };
	private static final int categoryId[] = { 0, 1, 2, 3 };
	private int categoryIndex = 0;
	/**
	 * Board sent with every query; it becomes the tapped button's id when the category changes.
	 */
	private int boardId = 0;
	/**
	 * Filled by initHeader in heads order; setHeaderText reads the first heads.length entries.
	 */
	private ArrayList<TextView> headers = new ArrayList<TextView>();

	private TitleChangedListener titleListener;
	private int headerIndex = 0;

	public Ctrl_StockSort_BanKuai(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	public Ctrl_StockSort_BanKuai(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	/**
	 * Sub-title buttons, one Token per category.
	 */
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();

	/**
	 * The order matters: initConfig must fill heads before initHeader reads it, initListViews must
	 * create listView and adapter before initHeader and initListeners use them, and resetSortState
	 * needs the header cells built by initHeader.
	 */
	private void initView()
	{
		Logger.infoWithTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Inflating with a null parent leaves no layout params, so they are read only after
		// addView has supplied defaults, then widened to full width.
		if (rootView == null)
		{
			rootView = LayoutInflater.from(context)
					.inflate(R.layout.stocksort_bankuai, null);
			this.addView(rootView);
			ViewGroup.LayoutParams params = rootView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rootView.setLayoutParams(params);
		}
		initSubTitle();
		initConfig();
		initListViews();
		initHeader();
		initListeners();
		loading = true;
		adapter.setLoading(loading);
		resetSortState();
		clearData();
	}

	public void setHandler(MessageHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Selects the current category's board and clears the sort to id 0, ascending. Because
	 * headers.get(0) matches heads[0], setHeaderText only strips any arrow and adds none.
	 */
	protected void resetSortState()
	{
		setBoardId(categoryIndex + categoryId[0]);
		sortType = 0;
		sortAscending = true;
		sortType = sortType & 0x7F;
		setHeaderText(headers.get(0));
		headerIndex = 0;
	}

	/**
	 * Starts again from the first page: row 0, 10 rows.
	 */
	private void resetPaging()
	{
		startPos = 0;
		requestCount = 10;
	}

	protected void initSubTitle()
	{
		Logger.errorWithTag(TAG, "initSubTitle");

		for (int i = 0; i < categoryNames.length; i++)
		{
			Token item = new Token(categoryId[i], categoryNames[i]);
			subTitleItems.add(item);
		}

		if (subTitle == null)
		{
			subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
		}
		subTitle.updateView(1, app.displayMetrics.widthPixels,
				(int) getResources().getDimension(R.dimen.sub_title_height),
				categoryId[0] + categoryIndex, "板块", subTitleItems);

		// On a new category it first leaves the constituents view and reloads this page's columns,
		// then clears the list and queries the new board.
		subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener()
		{
			@Override
			public boolean onButtonSwitch(View child, int index, int id,
					String name)
			{
				if (categoryIndex != index)
				{
					if (viewType != 0)
					{
						switchToView(0, false);
						initConfig();
					}
					categoryIndex = index;
					if (app.debugMode)
					{
						switch (index)
						{
						default:
							break;
						}
					}
					onMarketChanged(id);
				}
				return false;
			}
		});
	}

	/**
	 * Rebuilds the header row: the first column goes in a 100 px fixed cell, the rest go in the
	 * head container. The head is then handed to the list view as its header together with its
	 * width.
	 */
	protected void initHeader()
	{
		Logger.debugWithTag(TAG, "initHeader");
		// Created once and shared by every header cell, even when the header is rebuilt.
		if (headerClickListener == null)
		{
			headerClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					TextView headText = (TextView) v;

					String name = new String();
					int index = 0;
					// The arrow is stripped before comparing, ignoring case, so a cell still
					// matches its column after it has been marked.
					for (; index < heads.length; index++)
					{
						name = headText.getText().toString();
						if (headText.getText().toString().endsWith("↓")
								|| headText.getText().toString().endsWith("↑"))
						{
							name = name.substring(0, name.length() - 1);
						}
						if (name.compareToIgnoreCase(heads[index].toString()) == 0)
						{
							Logger.infoWithTag(TAG, "headText = " + name
									+ ", heads = " + heads[index]);
							break;
						}
					}
					// no matching head falls back to the first column
					if (index >= heads.length)
					{
						index = 0;
					}
					Logger.debugWithTag(TAG, "onClick--->getSortType index = "
							+ index + ", size = " + app.hqSortIds.length);
					// The header label with its arrow removed is matched against heads; the same
					// index picks the sort id from app.hqSortIds, so that array must be at least
					// as long as heads.
					sortType = IdMapper.mapId(app.hqSortIds[index]);

					// A tap on the first column always sorts ascending, and it is skipped when the
					// mapped id equals the last one sent.
					if (name.compareToIgnoreCase(heads[0].toString()) == 0)
					{
						if (lastSortType == sortType)
						{
							Logger.errorWithTag(TAG,
									"Sort not! mSortTypeLast==mSortType");
							return;
						}

						sortAscending = true;
						sortType = sortType & 0x7F;
					}
					lastSortType = sortType;
					if (sortType == 0)
					{
						Logger.errorWithTag(TAG, "Sort not! headText = " + name);
					}

					Logger.infoWithTag(TAG, "Sort type = " + sortType);
					loading = true;
					adapter.setLoading(loading);
					startPos = 0;
					requestCount = 10;
					// The current arrow decides the direction. A cell with no arrow sorts
					// ascending and is shown with "↓". Tapping it again sees "↓", sorts descending
					// and shows "↑". So each tap toggles, and the arrow shows the next direction.
					if (headText.getText().toString().endsWith("↓"))
					{
						sortAscending = false;
						// the high bit marks descending order
						sortType = sortType | 0x80;
					}
					else if (headText.getText().toString().endsWith("↑"))
					{
						sortAscending = true;
						sortType = sortType & 0x7F;
					}
					else
					{
						sortAscending = true;
						sortType = sortType & 0x7F; // 升
					}
					setHeaderText(headText);
					headerIndex = index;
					// Any new sort starts again at row 0 with 10 rows.
					requestBoardData(boardId, sortType, startPos, requestCount);
				}
			};
		}

		LinearLayout listHead = (LinearLayout) rootView
				.findViewById(R.id.listheader);
		// Both the views and the headers list are cleared, so a rebuild does not duplicate cells.
		listHead.removeAllViews();
		headers.clear();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.hq_list_item, null);
		LinearLayout item1 = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);

		layout.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = item1.getLayoutParams();
		params.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(params);
		item1.setPadding(0, 0, 0, 0);

		params = head.getLayoutParams();
		// Columns 1 and 2 are 120 px wide and the rest 80 px, e.g. 7 heads give 4 * 80 + 240 = 560
		// px, matching the cell widths set below.
		params.width = (heads.length - 3) * 80 + 120 * 2;
		head.setLayoutParams(params);

		if (heads != null)
		{
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
					120, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
					R.dimen.font_middle));
			textView.setText(heads[0]);
			textView.setTextColor(Color.GRAY);
			textView.setOnClickListener(headerClickListener);
			item1.addView(textView, lpTv);
			headers.add(textView);
			for (int i = 1; i < heads.length; i++)
			{
				textView = new TextView(context);
				// These widths must stay in step with the head width computed above.
				lpTv = new LinearLayout.LayoutParams(i == 1 || i == 2 ? 120
						: 80, ViewGroup.LayoutParams.WRAP_CONTENT,
						17.0F);

				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_middle));
				textView.setText(heads[i]);
				textView.setTextColor(Color.GRAY);
				textView.setOnClickListener(headerClickListener);
				head.addView(textView, lpTv);
				headers.add(textView);
			}
		}
		else
		{
			Logger.errorWithTag(TAG, "heads==null!");
		}

		listHead.addView(layout);
		listView.headerView = head;
		listView.setWidth(params.width);
		Logger.debugWithTag(TAG, "mListView.mListHead = " + listView.headerView);
	}

	/**
	 * Must run before initHeader and loadListData, which read heads and fieldIds from the arrays
	 * the app just loaded.
	 */
	public void initConfig()
	{
		Logger.infoWithTag(TAG, "initConfig");
		app.loadHeadConfig(pageId);
		heads = app.hqColumnLabels;
		labels = app.hqDetailLabels;
		fieldIds = app.hqDetailIds;
	}

	/**
	 * Each view is looked up once; the constituents view starts hidden and the adapter works on
	 * the items list.
	 */
	private void initListViews()
	{
		if (stockListLayout == null)
		{
			stockListLayout = (LinearLayout) rootView
					.findViewById(R.id.layout_stock_list);
			stockListLayout.setVisibility(View.VISIBLE);
		}

		if (chengFenView == null)
		{
			chengFenView = (Ctrl_StockSort_BanKuai_ChengFen) rootView
					.findViewById(R.id.layout_bankuai_chengfen);
			chengFenView.setVisibility(View.GONE);
			chengFenView
					.setOnChengFenTitleChangedListener(new Ctrl_StockSort_BanKuai_ChengFen.OnChengFenTitleChangedListener()
					{
					});
		}

		if (listView == null)
		{
			listView = (HVListView) rootView.findViewById(R.id.listview);
			items = new ArrayList<MyListItemView.DataSet>();
			adapter = new DataListAdapter(app, context, listView, items, 8);
			listView.setAdapter(adapter);
		}
	}

	private void initListeners()
	{
		// Taps are ignored while scrolling or loading. pos is an absolute list index, but dataList
		// holds only the current page, so startPos 20 and pos 23 select dataList[3], while
		// positions outside the page do nothing. The chosen board is copied into the app's current
		// stock before the constituents view is shown.
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				Logger.infoWithTag(TAG, "onItemClick--->arg2 = " + pos);
				if (listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				else if (loading)
				{
					Logger.infoWithTag(TAG, "onItemClick--->mLoading == true");
					return;
				}
				int index = pos - startPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = " + index
						+ ", pos = " + pos + ", start = " + startPos
						+ ", count = " + dataList.size());
				if (index < 0 || index >= dataList.size())
				{
					return;
				}
				Logger.debugWithTag(TAG, "onItemClick--->ok!");
				MarketData stock = dataList.get(index);
				app.getCurrentStock().copyFrom(stock);
				if (chengFenView == null)
				{
					Logger.errorWithTag(TAG, "m_Layout_ChengFen==null");
					return;
				}
				chengFenView.initConfig();
				chengFenView.setHandler(handler);

				chengFenView.updateView(stock, dataList);
				switchToView(1, false);
			}
		};

		listView.setOnItemClickListener(itemClickListener);

		// When scrolling stops, it asks for a page starting at the first visible row, e.g. first
		// row 30 with 8 visible requests 16 rows from 30. The loading flag is raised only when the
		// new start is at or after the old one.
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisiableIndex,
					int visiableCount, int totalCount)
			{
				visibleCount = visiableCount;
				firstVisible = firstVisiableIndex;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					itemCount = adapter.getCount();
					if (itemCount <= totalCount)
					{
						if (startPos <= firstVisible)
						{
							loading = true;
							adapter.setLoading(loading);
						}
						requestCount = visibleCount * 2;
						startPos = firstVisible;
						Logger.debugWithTag(TAG,
								"onScrollStateChanged--->mStartPos = "
										+ startPos + ", mRequestNum = "
										+ requestCount);
						requestBoardData(boardId, sortType, startPos,
								requestCount);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}
		};

		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * In the constituents view, replies pass straight to chengFenView; otherwise loading is
	 * cleared and the list is refilled.
	 */
	public void handleMessage(Message msg)
	{
		if (viewType == 1)
		{
			chengFenView.handleMessage(msg);
		}
		else
		{
			if (loading)
			{
				loading = false;
				adapter.setLoading(loading);
			}
			loadListData();
		}
	}

	/**
	 * The server's start position replaces startPos, so the rows land where the reply says they
	 * belong.
	 */
	private void loadListData()
	{
		Logger.debugWithTag(TAG, "loadListData");
		totalCount = app.sortInfo.total;
		startPos = app.sortInfo.startPos;
		// ArrayList.clone gives this view its own list, whose elements are shared with the app's,
		// so onItemClick indexes the page that was actually shown.
		dataList = (ArrayList<MarketData>) app.getStockList().clone();
		for (int i = 0; i < dataList.size(); i++)
		{
			MarketData data = dataList.get(i);
			MyListItemView.DataSet item = new MyListItemView.DataSet();
			for (int j = 0; j < fieldIds.length; j++)
			{
				MarketData.FieldValue fv = data.getDisplayValue(fieldIds[j]);
				item.addCell(fv.text, 80, fv.color);
			}
			// Trend comes from stepPrice, and the radar marker shows only when trendFlag is
			// positive.
			item.trend = data.stepPrice;
			item.showRadar = (data.trendFlag > 0);
			if (i + startPos < items.size())
			{
				items.set(startPos + i, item);
			}
			else
			{
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears paging and rows, scrolls to the top and queries the new board while keeping the
	 * current sortType.
	 */
	private void onMarketChanged(int id)
	{
		Logger.debugWithTag(TAG, "OnChangeMarketRequest--->index = " + id);
		startPos = 0;
		requestCount = 10;
		items.clear();
		loading = true;
		adapter.setLoading(loading);

		if (titleListener != null)
		{
			titleListener
					.onTitleChanged(categoryNames[categoryIndex] + "板块");
		}

		listView.setSelectionAfterHeaderView();
		setBoardId(id);
		requestBoardData(boardId, sortType, startPos, requestCount);
	}

	/**
	 * The app's handler is set before sending, so the reply reaches this view's handler.
	 */
	private void requestBoardData(int boardId, int sortType, int start, int num)
	{
		Logger.debugWithTag(TAG, "Request17--->boardID = " + boardId);
		app.setHandler(handler);
		NetRequests.sendStatusQuery(app.mainNet, 9, boardId, sortType,
				start, num);
	}

	/**
	 * Reloads the columns and restarts from the first page, keeping the current board and sort.
	 */
	public void refresh()
	{
		Logger.debugWithTag(TAG, "sendRequest");

		if (titleListener != null)
		{
			titleListener
					.onTitleChanged(categoryNames[categoryIndex] + "板块");
		}

		loading = true;
		adapter.setLoading(loading);
		initConfig();
		clearData();
		requestBoardData(boardId, sortType, startPos, requestCount);
	}

	/**
	 * Returns to 10 rows from row 0 and drops both the adapter rows and the page copy.
	 */
	public void clearData()
	{
		resetPaging();
		items.clear();
		dataList.clear();
	}

	/**
	 * Only the first header found with an arrow is stripped and greyed. The first column never
	 * gets an arrow. Any other cell gets "↓" when ascending or "↑" when descending and turns
	 * yellow.
	 */
	private void setHeaderText(TextView header)
	{
		for (int i = 0; i < heads.length; i++)
		{
			TextView head = headers.get(i);
			if (head.getText().toString().endsWith("↓")
					|| head.getText().toString().endsWith("↑"))
			{
				head.setText(head.getText().toString()
						.substring(0, head.getText().length() - 1));
				head.setTextColor(Color.GRAY);
				break;
			}
		}
		if (header.getText().toString().compareToIgnoreCase(heads[0].toString()) == 0)
		{
			return;
		}
		if (sortAscending)
		{
			header.setText(header.getText() + "↓");
			header.setTextColor(Color.YELLOW);
		}
		else
		{
			header.setText(header.getText() + "↑");
			header.setTextColor(Color.YELLOW);
		}
	}

	private void setBoardId(int i)
	{
		boardId = i;
		Logger.debugWithTag(TAG, "getSortMarket_StockType--->mBoardID = "
				+ boardId);
	}

	/**
	 * Type 0 shows the list, resets the constituents view and hides the back button, with force
	 * triggering refresh. Type 1 shows the constituents view and a back button that returns with a
	 * forced refresh, with force sending the constituents query. Other values only update
	 * viewType.
	 */
	public void switchToView(int type, boolean force)
	{
		Logger.debugWithTag(TAG, "switchToView--->id = " + type);
		if (stockListLayout == null || chengFenView == null)
		{
			Logger.errorWithTag(TAG, "switchToView--->null");
			return;
		}
		viewType = type;
		chengFenView.setViewType(viewType);

		if (type == 0)
		{
			stockListLayout.setVisibility(View.VISIBLE);
			chengFenView.setVisibility(View.GONE);
			chengFenView.resetList();
			app.stockSortList.backButton.setVisibility(View.GONE);
			if (force)
			{
				refresh();
			}
		}
		else if (type == 1)
		{
			stockListLayout.setVisibility(View.GONE);
			chengFenView.setVisibility(View.VISIBLE);
			app.stockSortList.backButton.setVisibility(View.VISIBLE);
			app.stockSortList.backButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switchToView(0, true);
				}
			});
			if (force)
			{
				chengFenView.sendRequest();
			}
		}
	}

	public int getCurrentViewType()
	{
		return viewType;
	}

	public void setOnTitleChangedListener(TitleChangedListener listener)
	{
		this.titleListener = listener;
	}

	/**
	 * Receives the category name plus "板块" when the category changes and on refresh.
	 */
	public static interface TitleChangedListener
	{
		public void onTitleChanged(String title);
	}
}
