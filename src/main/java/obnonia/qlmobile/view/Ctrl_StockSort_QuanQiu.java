/*
 * A LinearLayout that shows a paged, column-sortable quote list for two tabs: global indices (code
 * 41) and foreign exchange (code 42). Construction inflates the layout, builds the tab bar, loads
 * column labels and field ids from the application, then builds the list, its header and its
 * listeners. Header clicks, tab switches, scroll stops and sendRequest all end in requestSortData,
 * which registers the handler set by setHandler with the application and sends a query.
 * onDataMessage then copies the application's stock list into the adapter rows. These paths share
 * the loading flag, the startPos/requestNum paging window and sortType, whose low 7 bits hold the
 * sort field and whose 0x80 bit marks descending.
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

/**
 * 全球市场行情排序视图
 */
public class Ctrl_StockSort_QuanQiu extends LinearLayout {
	public static final String TAG = Ctrl_StockSort_QuanQiu.class.getSimpleName();
	// 功能按钮
	private static final String[] TYPE_NAMES = { "全球指数", "国际外汇" };
	/**
	 * Parallel to TYPE_NAMES. typeIndex + TYPE_CODES[0] gives the current tab's code: index 1
	 * gives 42.
	 */
	private static final int[] TYPE_CODES = { 41, 42 };

	public Ctrl_SubTitle subTitle;
	protected View rootView;

	protected Context context;
	protected QLMobile app;

	/**
	 * Filled by initConfig from the application. headTexts sets the number of header views;
	 * headFieldIds sets the cells per row.
	 */
	private CharSequence[] headTexts;	// 列标题名称
	private CharSequence[] headTips;	// 列标题全名
	private int[] headFieldIds;		// 列字段ID

	/** 数据相关 */
	private ArrayList<MarketData> dataList = new ArrayList<MarketData>();
	/**
	 * Index into TYPE_NAMES and TYPE_CODES. Changed only by the tab bar callback.
	 */
	private int typeIndex = 0;

	/** UI相关 */
	private HVListView listView;
	/**
	 * Shared with both adapters. loadListData writes rows at absolute list positions.
	 */
	private ArrayList<MyListItemView.DataSet> listItems;
	private DataListAdapter adapter;

	protected AdapterView.OnItemClickListener onItemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected OnClickListener headerClickListener;

	private MessageHandler handler;

	/** 调用请求相关 */
	private boolean loading;
	/**
	 * Total row count from the last reply. Scroll-stop loading happens only while the adapter
	 * count does not exceed it.
	 */
	private int totalCount;
	private int visibleCount = 0;
	private int firstVisible = 0;
	private int listCount = 0;
	/**
	 * Default page size. A scroll stop replaces it with twice the visible row count.
	 */
	private int requestNum = 10;
	private int startPos = 0;

	// 排序相关数据
	private int lastSortType = 0;	// 上次的排序方式
	/**
	 * Low 7 bits are the sort field from IdMapper; the header click sets bit 0x80 for descending.
	 */
	private int sortType = 0;	// 排序方式
	/**
	 * Set by setMarketParams: 41 gives category 10 with order 1, and 42 gives category 5 with
	 * order 90.
	 */
	private int sortCategory = 0;	// 排序市场
	private int sortOrder = 0;	// 排序字段
	private boolean ascending = true;	// 升降顺列标记
	/**
	 * 1009 for tab 41 and 1010 for anything else. Passed to app.loadHeadConfig to choose the
	 * column set.
	 */
	public int marketCode = 1009;	// 功能Code
	/**
	 * Compared in onMarketChanged to decide whether the adapter is rebuilt.
	 */
	public int lastMarketCode = marketCode;	// 用于与上次位置比较
	private ArrayList<TextView> headerViews = new ArrayList<TextView>(); // 表头
	private int sortHeaderIndex = 0;// 当前排序表头的下标

	/** 切换当前功能块分页栏 */
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();

	/**
	 * The application context must be a QLMobile, or the cast throws.
	 */
	public Ctrl_StockSort_QuanQiu(Context context) {
		super(context);
		this.app = ((QLMobile) context.getApplicationContext());
		this.context = context;

		initView();
	}

	public Ctrl_StockSort_QuanQiu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = ((QLMobile) context.getApplicationContext());
		this.context = context;

		initView();
	}

	/**
	 * The order of the init calls matters. initHeader needs headTexts from initConfig and listView
	 * from initListView. resetSortState needs headerViews from initHeader. clearList needs the
	 * adapter.
	 */
	private void initView() {
		Logger.infoWithTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Inflates and attaches the layout once, so later findViewById calls on this view can
		// reach its children.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.stocksort_quanqiu, null);
			// 添加总体容器
			addView(rootView);
			// 设置容器全屏适应
			ViewGroup.LayoutParams firstPara = rootView.getLayoutParams();
			firstPara.width = LayoutParams.FILL_PARENT;
			firstPara.height = LayoutParams.WRAP_CONTENT;
			rootView.setLayoutParams(firstPara);
		}

		initSubTitle();
		initConfig();
		initListView();
		initHeader();
		initListeners();

		// Item clicks are ignored until the first data reply clears this flag.
		this.loading = true;
		this.adapter.setLoading(true);

		resetSortState();
		clearList();
	}

	/**
	 * 设置消息处理器
	 */
	public void setHandler(MessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * 复位排序状态
	 */
	protected void resetSortState() {
		// 逻辑状态恢复为默认状态
		setMarketParams(typeIndex + TYPE_CODES[0]);
		// Clears the sort field and direction. Passing the first header to setHeaderText strips
		// any arrow and adds none, because that column never shows one.
		this.sortType = 0;
		this.ascending = true;
		this.sortType &= 0x7f;// 取低7位排序字段
		this.setHeaderText(headerViews.get(0));
		this.sortHeaderIndex = 0;
	}

	/**
	 * Back to the first page of 10 rows from position 0.
	 */
	private void resetPaging() {
		this.startPos = 0;
		this.requestNum = 10;
	}

	/**
	 * 初始化分页标题副标题栏
	 */
	protected void initSubTitle() {
		Logger.errorWithTag(TAG, "initSubTitle");
		// 功能切换按钮
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			// Each tab is a Token pairing its code with its label. Tokens are appended, and the
			// shown code calls this only from initView.
			Token market = new Token(TYPE_CODES[i], TYPE_NAMES[i]);
			subTitleItems.add(market);
		}

		if (subTitle == null) { subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title); }
		int height = (int) getResources().getDimension(R.dimen.sub_title_height);
		// Marks the current tab's code (41 + typeIndex) as the selected button.
		subTitle.updateView(1, app.displayMetrics.widthPixels, height, TYPE_CODES[0] + typeIndex, "全球市场", subTitleItems);
		subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.ButtonChangedListener() {
			// 点击回调
			@Override
			public boolean onButtonSwitch(View view, int index, int id, String name) {
				// Clicking the tab that is already selected does nothing. The callback always
				// returns false.
				if (typeIndex != index) {
					typeIndex = index;
					if (app.talkingDataEnable) {
						switch (index) {
						default:
							break;
						}
					}
					// The button id goes on as the type code that onMarketChanged and
					// setMarketParams compare with 41 and 42.
					onMarketChanged(id);
				}
				return false;
			}
		});
	}

	/**
	 * 点排序表头事件处理，重新向服务器请求
	 */
	protected void initHeader() {
		Logger.debugWithTag(TAG, "initHeader");

		// Created once and reused by every header rebuild.
		if (headerClickListener == null) {
			headerClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.infoWithTag(TAG, "mListHeaderClickListener");
					int index = 0;
					TextView view = (TextView) v;
					String str = new String();
					// Strips any trailing arrow from the clicked label and finds its column by a
					// case-insensitive match. For example, a label "X↓" matches headTexts entry
					// "X", and the loop breaks with index at that column.
					for (index = 0; index < headTexts.length; index++) {
						str = view.getText().toString();
						// 判断升序降序
						if (view.getText().toString().endsWith("↓")
								|| view.getText().toString().endsWith("↑")
								) {
							str = str.substring(0, str.length() - 1);
						}

						if (0 == str
								.compareToIgnoreCase(headTexts[index].toString())) {
							Logger.infoWithTag(TAG, "headText = " + str + ", heads = " + headTexts[index]);
							break;
						}
					}
					// 未找到对应表头时使用第一列
					if (index >= headTexts.length) {
						// An unmatched label falls back to the first column.
						index = 0;
					}
					Logger.debugWithTag(TAG, "onClick--->getSortType index = " + index + ", size = " + app.hqSortIds.length);

					// 获取排序类型
					sortType = IdMapper.mapId(app.hqSortIds[index]);
					// A first-column click is dropped if it repeats the last sort type. Otherwise
					// it always sorts ascending with the direction bit cleared.
					if (0 == str.compareToIgnoreCase(headTexts[0].toString())) {
						// 无连续点排序
						if (lastSortType == sortType) {
							Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						}
						// 默认降序排列
						ascending = true;
						sortType &= 0x7f;// 取低7位排序字段
					}

					// 记录本次排序类型
					lastSortType = sortType;

					// A zero sort type is only logged; the request is still sent.
					if (sortType == 0) {
						Logger.errorWithTag(TAG, "Sort not! headText = " + str);
					}
					Logger.infoWithTag(TAG, "Sort type = " + sortType);

					loading = true;
					adapter.setLoading(true);

					// 重新请求显示页的行情数据
					startPos = 0;
					// A new sort always restarts from the first page of 10 rows.
					requestNum = 10;

					// 判断升序降序
					if (view.getText().toString().endsWith("↓")) {
						// The direction comes from the arrow shown before setHeaderText redraws
						// it, so repeated clicks toggle. A plain label sorts ascending and gets ↓.
						// A ↓ label then sorts descending with 0x80 set and gets ↑. A ↑ label goes
						// back to ascending.
						ascending = false;
						sortType |= 0x80; // 降序
					} else if (view.getText().toString().endsWith("↑")) {
						ascending = true;
						sortType &= 0x7f;
					} else {
						ascending = true;
						sortType &= 0x7f;
					}

					// 设置伸缩箭头,表头不能响应点击事件
					setHeaderText(view);
					sortHeaderIndex = index;

					// 发送排序信号
					requestSortData(sortCategory, sortOrder, sortType, startPos, requestNum);
				}
			};
		}

		// Rebuilds the header from scratch, dropping old views and headerViews entries so indexes
		// match the current headTexts.
		LinearLayout listHeader = (LinearLayout) rootView.findViewById(R.id.listheader);
		listHeader.removeAllViews();
		headerViews.clear();
		LinearLayout LVHeaderLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.hq_list_item, null);
		LinearLayout Headfirst = (LinearLayout) LVHeaderLayout.findViewById(R.id.item1);
		LinearLayout Headlast = (LinearLayout) LVHeaderLayout.findViewById(R.id.head);
		LVHeaderLayout.setVerticalGravity(Gravity.CENTER);
		Headfirst.setVerticalGravity(Gravity.CENTER);
		Headlast.setVerticalGravity(Gravity.CENTER);
		// 第一个单元宽是第二个数据单元宽度的1.5倍，其它正常
		ViewGroup.LayoutParams paramFirst = Headfirst.getLayoutParams();
		// Fixed pixel width for the first column's container.
		paramFirst.width = 100;
		Headfirst.removeAllViews();
		Headfirst.setLayoutParams(paramFirst);
		Headfirst.setPadding(0, 0, 0, 0);
		ViewGroup.LayoutParams paramHead = Headlast.getLayoutParams();
		// Sum of the scrolling header cells: 120 for the second column plus 80 for each later one.
		// With 5 columns that is 80*3+100+20 = 360.
		paramHead.width = 80 * (headTexts.length - 2) + 100 + 20;
		Headlast.setLayoutParams(paramHead);

		TextView tempView = null;
		LinearLayout.LayoutParams param = null;
		if (headTexts != null) {
			// 第一个表头，设为标的名称(1.5)
			tempView = new TextView(context);
			param = new LinearLayout.LayoutParams(120,
					LayoutParams.WRAP_CONTENT, 17);
			tempView.setGravity(Gravity.CENTER);
			tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
					R.dimen.font_middle));
			tempView.setText(headTexts[0]);
			tempView.setTextColor(Color.GRAY);
			tempView.setOnClickListener(this.headerClickListener);
			Headfirst.addView(tempView, param);
			// headerViews keeps the same order as headTexts, which setHeaderText and
			// resetSortState index by.
			headerViews.add(tempView);
			// 其它标的协议数据单元
			for (int i = 1; i < headTexts.length; i++) {
				tempView = new TextView(context);
				// The second column is 120 px wide and the rest are 80.
				param = new LinearLayout.LayoutParams(i == 1 ? 120 : 80,
						LayoutParams.WRAP_CONTENT, 17);

				tempView.setGravity(Gravity.CENTER);
				tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_middle));
				tempView.setText(headTexts[i]);
				tempView.setTextColor(Color.GRAY);
				tempView.setOnClickListener(headerClickListener);
				Headlast.addView(tempView, param);
				headerViews.add(tempView);
			}
		} else {
			Logger.errorWithTag(TAG, "heads==null!");
		}
		listHeader.addView(LVHeaderLayout);
		// Gives the list the scrolling part of the header and its computed total width.
		listView.headerView = Headlast;
		listView.setWidth(paramHead.width);
		Logger.debugWithTag(TAG, "mListView.mListHead = " + listView.headerView);
	}

	// 获取字段映射等配置
	public void initConfig() {
		Logger.infoWithTag(TAG, "initConfig");

		// Uses the current marketCode, so onMarketChanged must set marketCode before calling this.
		app.loadHeadConfig(marketCode);
		headTexts = app.hqColumnLabels;
		headTips = app.hqDetailLabels;
		headFieldIds = app.hqDetailIds;
	}

	/**
	 * 初始化Listview
	 */
	private void initListView() {
		if (listView == null) {
			listView = (HVListView) rootView.findViewById(R.id.listview);
			listItems = new ArrayList<MyListItemView.DataSet>();
			adapter = new DataListAdapter(app, context, listView, listItems,
					12);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 列表的监听
	 */
	private void initListeners() {
		this.onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while the list scrolls or a request is outstanding.
				if (listView.scrollState == HVListView.SCROLLING) {
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (loading) { return; }

				ArrayList<MarketData> dataList = app.getStockList();
				// The application list holds only the last fetched window, so the position is made
				// relative to it. For example, startPos 20 and position 23 give index 3.
				int index = position - startPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = " + index + ", pos = " + position + ", start = " + startPos + ", count = " + dataList.size());
				if (index >= 0 && index < dataList.size()) {
					Logger.debugWithTag(TAG, "onItemClick--->ok!");
					MarketData data = dataList.get(index);
					// Copies the chosen quote into the application's current stock before
					// switching to the detail view.
					app.getCurrentStock().copyFrom(data);
					app.mainActivity.changeToStockInfoView(17);
				}
			}
		};
		this.listView.setOnItemClickListener(this.onItemClickListener);
		this.scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// On a scroll stop this requests a window from the first visible row, twice
					// the visible count long. For example, first 30 and visible 8 give startPos 30
					// and requestNum 16.
					listCount = adapter.getCount();
					if (listCount <= totalCount) {
						loading = true;
						// startPos is still the previous window start here, so the loading
						// indicator shows only when the view has not moved above it.
						if (startPos <= firstVisible) {
							adapter.setLoading(true);
						}
						requestNum = visibleCount * 2;
						startPos = firstVisible;
						Logger.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = " + startPos + ", mRequestNum = " + requestNum);
						requestSortData(sortCategory, sortOrder, sortType,
								startPos, requestNum);
					}
				}
			}
		};
		this.listView.setOnScrollListener(this.scrollListener);
	}

	/**
	 * 数据消息处理
	 */
	public void onDataMessage(Message msg) {
		// The first reply after any request clears the loading state.
		if (loading) {
			loading = false;
			adapter.setLoading(false);
		}

		loadListData();
	}

	/**
	 * 加载行情数据
	 */
	private void loadListData() {
		Logger.debugWithTag(TAG, "loadListData");
		totalCount = this.app.sortInfo.total;
		// The window start comes from the reply, replacing the locally requested value.
		startPos = this.app.sortInfo.startPos;
		// Shallow copy, so the later clear of the application list does not empty this one.
		dataList = (ArrayList<MarketData>) this.app.getStockList().clone();

		for (int i = 0; i < dataList.size(); i++) {
			MarketData data = dataList.get(i);
			MyListItemView.DataSet dataSet = new MyListItemView.DataSet();

			for (int dd = 0; dd < headFieldIds.length; dd++) {
				MarketData.FieldValue fieldValue = data.getDisplayValue(headFieldIds[dd]);
				// One cell per configured field, each 80 wide, with text and colour from the
				// quote.
				dataSet.addCell(fieldValue.text, 80, fieldValue.color);
			}

			dataSet.trend = data.stepPrice;
			dataSet.showRadar = data.trendFlag > 0;

			// 利用区分第一页才使用的特殊处理，即位置直接的对应
			if (startPos + i < listItems.size()) {
				// A row already at that position is overwritten; otherwise the row is appended. A
				// window starting past the current end is appended at the end.
				listItems.set(startPos + i, dataSet);
			} else {
				listItems.add(dataSet);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换当前的功能模块
	 * 
	 * @param typeCode 队列编号
	 */
	private void onMarketChanged(int typeCode) {
		Logger.debugWithTag(TAG, "OnChangeMarketRequest--->index = " + typeCode);

		// 确定当前的功能Code
		if (typeCode == 41) {
			// 41 selects the index column set and any other code selects the forex set.
			marketCode = 1009;
		} else {
			marketCode = 1010;
		}

		// 恢复页面起始位置
		listView.resetScroll();

		// 重新初始化排序标题
		initConfig();
		initHeader();
		resetSortState();
		// Cleared so a first-column click on the new tab is not dropped as a repeat.
		lastSortType = 0;
		// 删除旧数据,重新设置监听队列
		clearList();

		if (lastMarketCode != marketCode) {
			// The adapter is rebuilt only when the market code differs from the previous switch.
			resetListView();
		}
		// 准备数据请求
		loading = true;
		adapter.setLoading(true);
		if (titleListener != null) {
			titleListener.onTitleChanged(TYPE_NAMES[typeIndex]);
		}
		listView.setSelectionAfterHeaderView();

		// 重新请求行情
		setMarketParams(typeCode);
		requestSortData(sortCategory, sortOrder, sortType, startPos, requestNum);

		// 存储上一次交易所
		lastMarketCode = marketCode;
	}

	/** 发送行情请求 */
	public void sendRequest() {
		// Reloads the column config and clears the list. clearList resets paging, so the request
		// uses the current sort from position 0 for 10 rows.
		Logger.debugWithTag(TAG, "sendRequest");
		if (titleListener != null) {
			titleListener.onTitleChanged(TYPE_NAMES[typeIndex]);
		}

		loading = true;
		adapter.setLoading(true);
		initConfig();
		clearList();
		requestSortData(sortCategory, sortOrder, sortType, startPos, requestNum);
	}

	/**
	 * 发送排序数据请求
	 * 
	 * @param sortCategory 排序市场
	 * @param sortOrder 排序字段
	 * @param sortType 排序方式
	 * @param startPos 开始位置
	 * @param requestNumber 请求个数
	 */
	private void requestSortData(int sortCategory, int sortOrder, int sortType, int startPos, int requestNumber) {
		Logger.debugWithTag(TAG, "RequestStockSort--->pos: " + startPos + " num: " + requestNumber);
		// The handler set through setHandler is registered with the application before each query.
		this.app.setHandler(this.handler);
		NetRequests.sendDefaultStatusQuery(this.app.mainNet, sortCategory, sortOrder, sortType, startPos, requestNumber);
	}

	/**
	 * 清空数据
	 */
	public void clearList() {
		// 重置位置
		resetPaging();
		// 重置数据
		listItems.clear();
		// Also empties the application's shared stock list, which item clicks and loadListData
		// read.
		app.getStockList().clear();
		dataList.clear();
		// 重置适配器
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重置列表
	 */
	private void resetListView() {
		if (listView != null) {
			Logger.infoWithTag(TAG, "resetListView");
			// 重置数据
			if (listItems != null && listItems.size() > 0) {
				clearList();
			}
			// 重置适配器
			if (adapter != null) {
				// The replacement adapter keeps the same listItems.
				adapter = null;
				this.adapter = new DataListAdapter(app, context, listView,
						listItems, 11);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 设置映射排序字段的表头，并且清除原来字段的标志
	 * 
	 * @param view
	 *            要映射的符号
	 */
	private void setHeaderText(TextView view) {
		// Only one header carries an arrow at a time, so the first one found is stripped, greyed,
		// and the loop stops.
		for (int index = 0; index < headTexts.length; index++) {
			TextView oldView = headerViews.get(index);
			if (oldView.getText().toString().endsWith("↓")
					|| oldView.getText().toString().endsWith("↑")
					) {
				oldView.setText(oldView.getText().toString()
						.substring(0, oldView.getText().length() - 1));
				oldView.setTextColor(Color.GRAY);
				break;
			}
		}
		// 第一列表头不显示箭头
		int k = 0;
		// The first column never gets an arrow.
		if (view.getText().toString()
				.compareToIgnoreCase(headTexts[k].toString()) == 0) {
			return;
		}
		if (ascending) {
			// Ascending shows ↓ and descending shows ↑. The header click reads these back to
			// toggle direction.
			view.setText(view.getText() + "↓");
			view.setTextColor(Color.YELLOW);
		} else {
			view.setText(view.getText() + "↑");
			view.setTextColor(Color.YELLOW);
		}
	}

	/**
	 * 设置市场分类参数
	 */
	private void setMarketParams(int typeCode) {
		// Codes other than 41 and 42 leave the previous category and order in place.
		switch (typeCode) {
			case 41: // 指数
				sortCategory = 10;
				sortOrder = 1;
				break;
			case 42: // 外汇
				sortCategory = 5;
				sortOrder = 90;
				break;
			default:
				break;
		}
	}

	/**
	 * Given the current tab name on each tab switch and on sendRequest.
	 */
	public interface OnTitleChangedListener {
		void onTitleChanged(String title);
	}

	private OnTitleChangedListener titleListener;

	public void setOnTitleChangedListener(OnTitleChangedListener listener) {
		this.titleListener = listener;
	}

}
