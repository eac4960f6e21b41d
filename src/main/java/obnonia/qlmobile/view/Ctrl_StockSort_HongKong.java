/*
 * Shows a Hong Kong market stock ranking as a horizontally scrollable list, with a row of market
 * buttons above it and sort headers you can tap. Choosing a market button reloads the header
 * configuration from the application, rebuilds the header row and clears the list. It then sends
 * either a sort query by market and stock type or, for buttons 19 and 20, a price query by market
 * code. Tapping a header changes the sort column and its direction bit, and each time a scroll
 * stops it requests the page that starts at the first visible row. Replies arrive through
 * onDataReceived, which writes the application's current stock list into rows at the start
 * position the reply gives. mRequesting and the adapter's loading flag are set when each request
 * goes out and cleared when its reply comes in.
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

public class Ctrl_StockSort_HongKong extends LinearLayout {
	public static final String TAG = Ctrl_StockSort_HongKong.class
			.getSimpleName();

	private TitleChangedListener titleListener;

	protected AbsListView.OnScrollListener mScrollListener;
	protected AdapterView.OnItemClickListener mItemClickListener;
	protected OnClickListener mListHeaderClickListener;

	protected View mView;
	protected QLMobile mApp;
	protected Context mContext;

	/**
	 * Set to true whenever a query goes out and back to false in onDataReceived; while it is true,
	 * taps on rows are ignored.
	 */
	private boolean mRequesting;

	private HVListView mListView;

	/**
	 * Market and stock type for the sort query, set by setMarketByType from a button ID.
	 */
	private int mMarket = 0;
	private int mStockType = 0;
	private boolean mAscending = true;
	/**
	 * Written by onScroll and read when scrolling stops, to choose the next page window.
	 */
	private int mVisibleCount = 0;
	private int mFirstVisibleItem = 0;
	private int mItemCount = 0;

	/**
	 * The paging window sent with each query; resetPaging sets it back to start 0 and 10 rows.
	 */
	private int mRequestNum = 10;
	private int mStartPos = 0;
	/**
	 * The sort type of the last header tap, so that tapping the first column again with the same
	 * type sends nothing.
	 */
	private int mSortTypeLast = 0;
	/**
	 * The low seven bits hold the column's sort ID and bit 0x80 marks descending order, e.g. ID 5
	 * descending is 0x85.
	 */
	private int mSortType = 0;

	/**
	 * The total row count reported by the last reply; once the adapter holds more rows than this,
	 * scrolling stops requesting.
	 */
	private int mTotal;

	/**
	 * Rows shown by the adapter, indexed by absolute list position rather than by position within
	 * a page.
	 */
	private ArrayList<MyListItemView.DataSet> mListItems;

	private ArrayList<MarketData> mData = new ArrayList<MarketData>();

	private DataListAdapter mListAdapter;

	/**
	 * mQuoteList is the header configuration ID to load; mQuoteListFlag keeps the ID used by the
	 * previous market change, so changeMarket can tell whether the adapter must be rebuilt.
	 */
	public int mQuoteList = 1001;
	public int mQuoteListFlag = mQuoteList;

	/**
	 * Header TextViews in column order, where index 0 is the name column placed in head1.
	 */
	private ArrayList<TextView> mHeaderList = new ArrayList<TextView>();
	private int mHeadIndex = 0;

	private static final String[] BUTTON_TITLES = new String[]{"香港指数",
			"香港主板", "香港创业", "香港涡轮", "香港牛熊", "香港国企", "香港红筹"};

	/**
	 * Parallel to BUTTON_TITLES; these IDs are the cases that setMarketByType and getMarketCode
	 * switch on.
	 */
	private static final int[] BUTTON_IDS = new int[]{14, 15, 16, 17, 18,
			19, 20};

	private void initView() {
		Logger.infoWithTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		// The layout is inflated and added only once, even if initView runs again.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.stocksort_hongkong, null);
			addView(mView);
			ViewGroup.LayoutParams prams = mView.getLayoutParams();
			prams.width = ViewGroup.LayoutParams.FILL_PARENT;
			prams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(prams);
		}

		// Order matters: the header built by initHeader() reads mHeads loaded by initConfig() and
		// sets a field on the list view created by initListView(), and initListeners() attaches
		// listeners to that list view.
		initSubTitle();
		initConfig();
		initListView();
		initHeader();
		initListeners();

		// The loading state is shown before the first request is sent, so an empty list reads as
		// pending.
		mRequesting = true;
		mListAdapter.setLoading(true);

		resetSort();
		clearData();
	}

	/**
	 * Each query method installs this handler on the application just before it sends, so the
	 * reply is delivered through it.
	 */
	public void setHandler(MessageHandler handler) {
		mHandler = handler;
	}

	public Ctrl_StockSort_HongKong(Context context) {
		super(context);
		mApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}

	public Ctrl_StockSort_HongKong(Context context, AttributeSet attrs) {
		super(context, attrs);
		mApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}

	/**
	 * The button ID is mSelectedIndex plus the first ID; with the default index 1 this gives 15,
	 * which is market 3 with stock type 10. The sort type drops back to 0, ascending, and the
	 * arrow is cleared from the headers.
	 */
	protected void resetSort() {
		setMarketByType(mSelectedIndex + BUTTON_IDS[0]);
		mSortType = 0;
		mAscending = true;
		mSortType = mSortType & 0x7F; // 升序
		setHeaderText(mHeaderList.get(0)); // 设置头部排序符号
		mHeadIndex = 0;
	}

	private void resetPaging() {
		mStartPos = 0;
		mRequestNum = 10;
	}

	/**
	 * Runs only when an adapter already exists; it replaces that adapter with a new one over the
	 * same, now emptied, row list.
	 */
	private void resetListView() {
		if (mListView != null) {
			Logger.infoWithTag(TAG, "resetListView");
			if (mListItems != null && mListItems.size() > 0)
				clearData();
			if (mListAdapter != null) {
				mListAdapter = null;
				mListAdapter = new DataListAdapter(mApp, mContext, mListView,
						mListItems, 11);
				mListView.setAdapter(mListAdapter);
			}
		}
	}

	private ArrayList<Token> mSubTitleList = new ArrayList<Token>();
	public Ctrl_SubTitle subTitle;

	protected void initSubTitle() {
		Logger.errorWithTag(TAG, "initSubTitle");

		// Each button becomes a Token that pairs its ID with its title, and Ctrl_SubTitle draws
		// these as the market buttons.
		for (int i = 0; i < BUTTON_TITLES.length; i++) {
			Token token = new Token(BUTTON_IDS[i], BUTTON_TITLES[i]);
			mSubTitleList.add(token);
		}
		if (subTitle == null)
			subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
		final int fontSize = (int) (getResources().getDimension(R.dimen.sub_title_height));
		// Button 1 is given as the initial selection, which matches the default mSelectedIndex of
		// 1.
		subTitle.updateView(1, mApp.displayMetrics.widthPixels, fontSize,
				BUTTON_IDS[1], "港股", mSubTitleList);
		subTitle
				.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
					@Override
					public boolean onButtonSwitch(View arg0, int type,
							int position, String title) {
						// Tapping the button that is already selected does nothing; only a change
						// of button switches the market.
						if (mSelectedIndex != type) {
							mSelectedIndex = type;
							if (mApp.talkingDataEnable) {
								switch (type) {

									default :
										break;
								}
							}
							changeMarket(position);
						}
						return false;
					}
				});
	}

	protected void initHeader() {
		Logger.debugWithTag(TAG, "initHeader");

		if (mListHeaderClickListener == null) {
			mListHeaderClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					TextView tv = (TextView) v;
					String headText = new String();
					int i = 0;
					// The header's trailing arrow is removed before the label is compared with
					// each configured label, which finds the column index; e.g. a label X with ↓
					// added matches the configured X.
					for (i = 0; i < mHeads.length; i++) {
						headText = tv.getText().toString();
						if (tv.getText().toString().endsWith("↓")
								|| tv.getText().toString().endsWith("↑")) {
							headText = headText.substring(0, headText.length()
									- (new String("↓")).length());
						}
						if (headText
								.compareToIgnoreCase(mHeads[i].toString()) == 0) {
							Logger.infoWithTag(TAG, "headText = " + headText
									+ ", heads = " + mHeads[i]);
							break;
						}
					}
					// no matching header: fall back to the first column
					if (i >= mHeads.length)
						i = 0;

					Logger.debugWithTag(TAG, "onClick--->getSortType index = " + i
							+ ", size = " + mApp.hqSortIds.length);
					// Header index i chooses the sort ID from hqSortIds, so the application's
					// column labels and sort IDs must line up one to one.
					mSortType = IdMapper.mapId(mApp.hqSortIds[i]);
					// The first column never carries an arrow and always sorts ascending; a repeat
					// tap with the sort type unchanged returns before any request is made.
					if (headText.compareToIgnoreCase(mHeads[0].toString()) == 0) {
						if (mSortTypeLast == mSortType) {
							Logger.errorWithTag(TAG,
									"Sort not! mSortTypeLast==mSortType");
							return;
						}
						mAscending = true;
						mSortType = mSortType & 0x7F; // 升序
					}
					mSortTypeLast = mSortType;
					if (mSortType == 0) {
						Logger.errorWithTag(TAG, "Sort not! headText = "
								+ headText);
					}

					Logger.infoWithTag(TAG, "Sort type = " + mSortType);
					mRequesting = true;
					mListAdapter.setLoading(true);

					// A new sort order always starts again from the first page of 10 rows.
					mStartPos = 0;
					mRequestNum = 10;
					// The arrow before the tap decides the direction: ↓ gives descending (0x80
					// set), while ↑ or no arrow gives ascending. setHeaderText then shows ↑ or ↓
					// to match.
					if (tv.getText().toString().endsWith("↓")) {
						mAscending = false;
						mSortType = mSortType | 0x80; // 降序
					} else if (tv.getText().toString().endsWith("↑")) {
						mAscending = true;
						mSortType = mSortType & 0x7F; // 升序
					} else {
						mAscending = true;
						mSortType = mSortType & 0x7F; // 升序
					}
					setHeaderText(tv); // 设置头部排序符号
					mHeadIndex = i;
					// Buttons 19 and 20 use the price query by market code, and every other button
					// uses the sort query by market and stock type.
					if (subTitle.getSelectedButtonID() == 19
							|| subTitle.getSelectedButtonID() == 20)
						request24Stocks(
								getMarketCode(subTitle.getSelectedButtonID()),
								mSortType, mStartPos, mRequestNum);
					else
						requestStockSort(mMarket, mStockType, mSortType,
								mStartPos, mRequestNum);
				}
			};
		}

		LinearLayout head = (LinearLayout) mView.findViewById(R.id.listheader);
		head.removeAllViews(); // 先移除原来所有view
		mHeaderList.clear();

		// 先布局两个linearlayout(head1, head2)
		LinearLayout ll0 = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.hq_list_item, null);
		LinearLayout head1 = (LinearLayout) ll0.findViewById(R.id.item1);
		LinearLayout head2 = (LinearLayout) ll0.findViewById(R.id.head);
		ll0.setVerticalGravity(Gravity.CENTER);
		head1.setVerticalGravity(Gravity.CENTER);
		head2.setVerticalGravity(Gravity.CENTER);

		// head1 is fixed at 100 px; head2 is 120 px for column 1 plus 80 px for each later column,
		// e.g. six headers give 120 + 4 × 80 = 440.
		ViewGroup.LayoutParams parma0 = head1.getLayoutParams();
		parma0.width = 100;
		head1.removeAllViews();
		head1.setLayoutParams(parma0);
		head1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams parma1 = head2.getLayoutParams();
		parma1.width = 120 + (mHeads.length - 2) * 80;
		head2.setLayoutParams(parma1);

		LinearLayout.LayoutParams p;
		// head1用来布局名称，head2用来布局其他头部,
		if (mHeads != null) {
			// Column 0, the name, goes into head1 so that it stays in place while head2 scrolls
			// sideways.
			TextView tv = new TextView(mContext);
			p = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT,
					17.0F);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources()
					.getDimension(R.dimen.font_middle));
			tv.setText(mHeads[0]);
			tv.setTextColor(Color.GRAY);
			tv.setOnClickListener(mListHeaderClickListener);
			head1.addView(tv, p); // 固定宽度
			mHeaderList.add(tv);

			for (int i = 1; i < mHeads.length; i++) {
				TextView tv1 = new TextView(mContext);
				if (i == 1) {
					p = new LinearLayout.LayoutParams(120,
							ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
				} else {
					p = new LinearLayout.LayoutParams(80,
							ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
				}
				tv1.setGravity(Gravity.CENTER);
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources()
						.getDimension(R.dimen.font_middle));
				tv1.setText(mHeads[i]);
				tv1.setTextColor(Color.GRAY);
				tv1.setOnClickListener(mListHeaderClickListener);
				head2.addView(tv1, p);
				mHeaderList.add(tv1); // 加入列表
			}
		} else {
			Logger.errorWithTag(TAG, "heads==null!");
		}

		head.addView(ll0);

		// The list view scrolls this header row sideways together with its rows, across the width
		// computed for head2.
		mListView.headerView = head2;
		mListView.setWidth(parma1.width);

		Logger.debugWithTag(TAG, "mListView.mListHead = " + mListView.headerView);
	}

	public void initConfig() {
		Logger.infoWithTag(TAG, "initConfig");
		// The application loads the labels and IDs for mQuoteList, and this control keeps
		// references to the arrays it exposes.
		mApp.loadHeadConfig(mQuoteList);

		mHeads = mApp.hqColumnLabels;
		mHeadKeys = mApp.hqDetailLabels;
		mHeadTypes = mApp.hqDetailIds;
	}

	private CharSequence[] mHeads;
	private CharSequence[] mHeadKeys;
	private int[] mHeadTypes;
	private int mSelectedIndex = 1;

	private void initListView() {
		if (mListView == null) {
			mListView = (HVListView) mView.findViewById(R.id.listview);

			mListItems = new ArrayList<MyListItemView.DataSet>();

			mListAdapter = new DataListAdapter(mApp, mContext, mListView,
					mListItems, 10);
			mListView.setAdapter(mListAdapter);
		}
	}

	private void initListeners() {
		mItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the list is scrolling sideways or a request is pending,
				// because the stock list may not match the rows yet.
				if (mListView.scrollState == HVListView.SCROLLING) {
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (mRequesting)
					return;

				ArrayList<MarketData> data = mApp.getStockList();
				// The application's stock list holds only the last page, so the position becomes
				// an offset from mStartPos, e.g. position 35 with start 30 gives index 5.
				int index = position - mStartPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = " + index
						+ ", pos = " + position + ", start = " + mStartPos
						+ ", count = " + data.size());
				if (index >= 0 && index < data.size()) {
					Logger.debugWithTag(TAG, "onItemClick--->ok!");
					MarketData f = data.get(index);
					mApp.getCurrentStock()
							.copyFrom(f);
					mApp.mainActivity.changeToStockInfoView(17);
				}
			}
		};

		mListView.setOnItemClickListener(mItemClickListener);

		mScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleCount = visibleItemCount;
				mFirstVisibleItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mItemCount = mListAdapter.getCount();
					// Once the adapter holds more rows than the reported total, nothing more is
					// requested.
					if (mItemCount > mTotal) {
						return;
					}

					// The loading state is shown only when the list has scrolled to or past the
					// current start position.
					if (mStartPos <= mFirstVisibleItem) {
						mRequesting = true;
						mListAdapter.setLoading(true);
					}

					// The next page starts at the first visible row and fetches twice the visible
					// count, e.g. first row 30 with 12 visible requests 24 rows from 30.
					mRequestNum = mVisibleCount * 2;
					mStartPos = mFirstVisibleItem;
					Logger
							.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = "
									+ mStartPos
									+ ", mRequestNum = "
									+ mRequestNum);
					if (subTitle.getSelectedButtonID() == 19
							|| subTitle.getSelectedButtonID() == 20)
						request24Stocks(
								getMarketCode(subTitle.getSelectedButtonID()),
								mSortType, mStartPos, mRequestNum);
					else
						requestStockSort(mMarket, mStockType, mSortType,
								mStartPos, mRequestNum);
				}

			}
		};

		mListView.setOnScrollListener(mScrollListener);
	}

	public void onDataReceived(Message msg) {
		// Clears the pending state before the rows are loaded, so taps on rows work again once the
		// list is updated.
		if (mRequesting == true) {
			mRequesting = false;
			mListAdapter.setLoading(false);
		}

		loadListData();
	}

	@SuppressWarnings("unchecked")
	private void loadListData() {
		Logger.debugWithTag(TAG, "loadListData");
		mTotal = mApp.sortInfo.total;
		// The start position comes from the reply rather than from the request, so rows land where
		// the server placed them.
		mStartPos = mApp.sortInfo.startPos;
		// A shallow copy of the application's list, taken when the reply arrives.
		mData = (ArrayList<MarketData>) mApp.getStockList().clone();
		for (int i = 0; i < mData.size(); i++) {
			MarketData f = mData.get(i);
			MyListItemView.DataSet item = new MyListItemView.DataSet();
			// Each row gets one cell per configured detail ID, in header order, and each cell is
			// 80 px wide.
			for (int j = 0; j < mHeadTypes.length; j++) {
				MarketData.FieldValue value = f.getDisplayValue(mHeadTypes[j]);
				item.addCell(value.text, 80, value.color);
			}
			item.trend = f.stepPrice;
			item.showRadar = f.trendFlag > 0;
			// 如果当前位置已经存在item，原位置替换，否则添加
			if (mStartPos + i < mListItems.size()) {
				mListItems.set(mStartPos + i, item);
			} else
				mListItems.add(item);
		}

		mListAdapter.notifyDataSetChanged();
	}

	private MessageHandler mHandler;

	private void changeMarket(int typeTM) {
		Logger.debugWithTag(TAG, "OnChangeMarketRequest--->index = " + typeTM);
		// The first button (14) uses header configuration 1006, 19 and 20 the price query's 1005
		// (whose cells request24Stocks draws) and all others 1001. The adapter is rebuilt only when
		// the configuration differs from the previous one.
		if (subTitle.getClickedButtonID() == 14)
			mQuoteList = 1006;
		else if (subTitle.getClickedButtonID() == 19 || subTitle.getClickedButtonID() == 20)
			mQuoteList = 1005;
		else
			mQuoteList = 1001;

		mListView.resetScroll();
		initConfig();
		initHeader();

		clearData();

		// The adapter is rebuilt only when the header configuration differs from the one used at
		// the previous market change.
		if (mQuoteListFlag != mQuoteList) {
			resetListView();
		}

		if (titleListener != null)
			titleListener.onTitleChanged(BUTTON_TITLES[mSelectedIndex]);

		mListView.setSelectionAfterHeaderView();
		// Market and stock type are set before sendRequest, which reads them for the sort query.
		setMarketByType(typeTM);

		sendRequest();
		mQuoteListFlag = mQuoteList;
	}

	/**
	 * 发送Request
	 */
	public void sendRequest() {
		Logger.debugWithTag(TAG, "sendRequest");

		// Unlike the header and scroll handlers, this reads the clicked button ID to choose the
		// query.
		mRequesting = true;
		mListAdapter.setLoading(true);

		if (subTitle.getClickedButtonID() == 19
				|| subTitle.getClickedButtonID() == 20)
			request24Stocks(getMarketCode(subTitle.getClickedButtonID()),
					mSortType, mStartPos, mRequestNum);
		else
			requestStockSort(mMarket, mStockType, mSortType, mStartPos,
					mRequestNum);
	}

	/**
	 * Every button maps to market 3 and only the stock type differs; 19 and 20 give stock type 0
	 * because they use the price query. Unknown IDs leave the current values unchanged.
	 */
	private void setMarketByType(int typeTM) {
		switch (typeTM) {
			case 14 :
				mMarket = 3;
				mStockType = 1;
				break;
			case 15 :
				mMarket = 3;
				mStockType = 10;
				break;
			case 16 :
				mMarket = 3;
				mStockType = 11;
				break;
			case 17 :
				mMarket = 3;
				mStockType = 12;
				break;
			case 18 :
				mMarket = 3;
				mStockType = 14;
				break;
			case 19 :
				mMarket = 3;
				mStockType = 0;
				break;
			case 20 :
				mMarket = 3;
				mStockType = 0;
				break;
			default :
				break;
		}
	}

	/**
	 * Only buttons 19 and 20 have a market code; these codes are passed to the price query.
	 */
	private String getMarketCode(int typeTM) {
		String code = new String();
		switch (typeTM) {
			case 19 :
				code = "505001";
				break;
			case 20 :
				code = "505003";
				break;
			default :
				break;
		}
		return code;
	}

	private void requestStockSort(int market, int stockType, int sortType,
			int pos, int num) {
		Logger.debugWithTag(TAG, "RequestStockSort--->market: " + market
				+ ", stocktype: " + stockType + ", sorttype: " + sortType
				+ ", pos: " + pos + ", num: " + num);
		mApp.setHandler(mHandler);
		NetRequests.sendDefaultStatusQuery(mApp.mainNet, market, stockType,
				sortType, pos, num);
	}

	private void request24Stocks(String market, int sortType, int pos, int num) {
		Logger.debugWithTag(TAG, "Request24--->pos: " + pos + " num: " + num);
		// Loads the 1005 header types for this query and then sets mQuoteList back to 1001 without
		// reloading. mHeads, mHeadKeys and mHeadTypes keep the 1005 values until initConfig() runs again.
		mQuoteList = 1005;
		initConfig();
		mQuoteList = 1001;
		mApp.setHandler(mHandler);
		NetRequests.sendPriceQuery(mApp.mainNet, market, sortType, 1, pos, num, "");
	}

	/**
	 * Empties the rows and the data copy and resets paging, but does not notify the adapter by
	 * itself.
	 */
	public void clearData() {
		resetPaging();
		mListItems.clear();
		mData.clear();
	}

	private void setHeaderText(TextView tv) {
		// Removes the arrow from the first marked header it finds and greys that header, which
		// keeps at most one header marked at a time.
		for (int i = 0; i < mHeads.length; i++) { // 清除其他头部的标记
			TextView tv1 = mHeaderList.get(i);
			if (tv1.getText().toString().endsWith("↓")
					|| tv1.getText().toString().endsWith("↑")) {
				tv1.setText(tv1.getText().toString().substring(0,
						tv1.getText().length()
								- (new String("↓")).length()));
				tv1.setTextColor(Color.GRAY);
				break;
			}
		}

		// The first column is never marked; any other header gets a yellow ↓ when the order is
		// ascending and a yellow ↑ when it is descending.
		if (tv.getText().toString()
				.compareToIgnoreCase(mHeads[0].toString()) != 0) {
			if (mAscending) {
				tv.setText(tv.getText() + "↓");
				tv.setTextColor(Color.YELLOW);
			} else {
				tv.setText(tv.getText() + "↑");
				tv.setTextColor(Color.YELLOW);
			}
		}
	}

	public interface TitleChangedListener {
		public void onTitleChanged(String title);
	}

	public void setOnTitleChangedListener(TitleChangedListener l) {
		titleListener = l;
	}
}
