/*
 * Provides the shared logic for trade query list screens: a title, back and query buttons,
 * optional start and end date pickers, and a paged list whose rows open a detail screen. The
 * subclasses shown set updateMsgId and functionId, then call loadColumnConfig, initViews and
 * bindListeners in that order before their first sendRequest(1). A request registers
 * messageHandler with the app. A reply with code 200 whose arg1 matches updateMsgId goes through
 * handleUpdateData, which stores the TradeResponse and calls the subclass's loadListData to fill
 * rowData and itemViews. Scrolling to the end asks for more rows with sendRequest(0), and the
 * query button starts over with sendRequest(1).
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.fund.TradeBaseActivity;
import obnonia.qlmobile.trade.fund.TradeHandler;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 交易查询界面基类
 * 每个页面都有回退、查询按钮 
 * 部分页面有时间段的选择按钮
 */
public class Fund_Query_Base extends TradeBaseActivity
{
	/**
	 * Header cell ids, filled left to right by subclasses. Index i of columnTitles is looked up in
	 * this array, so a table can label at most five columns.
	 */
	protected static final int[] headerTextIds = {R.id.listheader_txt_1,
		R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5};

	/** 上部布局 **/
	protected RelativeLayout searchBtnLayout;

	/** 回退、查询按钮 **/
	protected Button backButton, queryButton;
	/** 起始日期、结束日期按钮 **/
	protected Button startDateButton, endDateButton;
	/** 回退、查询监听 **/
	protected View.OnClickListener backListener, queryListener;
	/** 起始日期、结束日期监听 **/
	protected View.OnClickListener startDateListener,endDateListener;

	/** 日期按钮原有的文字，日期拼接在其后 **/
	protected String defaultStartText, defaultEndText;
	/** 日期数字 **/
	protected int startYear, startMonth, startDay;
	protected int endYear, endMonth, endDay;
	/** 查询请求使用的日期文本 **/
	protected String startDateText, endDateText;

	/** 刷新数据message id **/
	protected int updateMsgId;

	/** 查询结果列表 **/
	protected ListView listView;
	/** 每行单元格数据集合 **/
	protected ArrayList<TradeListItemView.CellList> itemViews;
	/** 单元格显示数据 **/
	protected ArrayList<Map<String, String>> rowData;
	/** 列表适配器 **/
	protected TradeListAdapter adapter;
	/** 列表滚动监听 **/
	protected AbsListView.OnScrollListener scrollListener;
	/** 列表项Click事件监听 **/
	protected AdapterView.OnItemClickListener itemClickListener;
	/**
	 * True while a page request is pending. The scroll listener sends no further page request
	 * while it is set, and finishLoading clears it.
	 */
	protected boolean loading;

	/** 当前可见Item数 **/
	protected int visibleCount = 0;
	/** 首个可见Item的索引 **/
	protected int firstVisible = 0;
	/** 当前已加载入表格的记录数 **/
	protected int loadedCount = 0;
	protected int pageSize = 50;
	/**
	 * Index in rowData and itemViews where the rows of the next response are written. It is reset
	 * to 0 for a new query and moved to the first row past the visible ones when scrolling loads
	 * more.
	 */
	protected int startPos = 0;
	/**
	 * Set by onScroll when the last visible row is the last item, e.g. first 40 + visible 10 ==
	 * total 50.
	 */
	protected boolean atEnd = false;
	/**
	 * Holds the list's item count after each scroll event, then is overwritten with
	 * app.tradeResultCode. The load code treats that value as the query's total record count.
	 */
	protected int totalNum;

	/**
	 * Starts as an empty response so it is not null before the first reply; handleUpdateData
	 * replaces it with each reply's payload.
	 */
	protected TradeResponse response = new TradeResponse();

	/** 交易请求功能号 **/
	public int functionId;
	
	/** 列表表头中包含的项 **/
	public CharSequence[] columnTitles;
	/** 列表表头中包含的key **/
	public CharSequence[] columnKeys;
	/** 列表表头中包含的type **/
	public int[] columnTypes;

	public QLMobile app;
	public Context context;
	
	public TradeHandler messageHandler = new TradeHandler(this)
	{
		@Override
		public void handleMessage(Message msg)
		{			
			switch (msg.what)
			{
				// Only replies whose arg1 matches this screen's updateMsgId are taken as its data,
				// so a reply tagged with another screen's id is ignored here.
				case 200: // 刷新数据
					if (msg.arg1 == updateMsgId)
					{
						Logger.infoWithTag("Fund_Query_Base", "MSG_UPDATE_DATA--->mMSGID = "+updateMsgId);
						handleUpdateData(msg);
					}
					break;

				// Code 210 goes to handleRefreshMessage, which does nothing in this class unless a
				// subclass overrides it.
				case 210:
					handleRefreshMessage(msg);
					break;
			}
			// Every message, whether handled above or not, is also passed to TradeHandler's own
			// handling.
			super.handleMessage(msg);
		}
	};

	public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			// monthOfYear is zero-based as in Calendar, so 2 is written as month 3. This text is
			// what date-range queries send, while the button shows the same date through
			// updateDateButton.
			startDateText = (startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1)
					+ "/" + ValueUtils.padTwoDigits(startDay));
			updateDateButton(R.id.btn_date_start, startYear, startMonth, startDay);
		}
	};

	public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			endDateText = (endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/"
					+ ValueUtils.padTwoDigits(endDay));
			updateDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
		}
	};

	/**
	 * Activity Created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fund_Query_OFCode 自行设置界面Layout
		if (!(this instanceof Fund_Query_OFCode))
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sh_trade_query_base);
			
			TextView title = (TextView) findViewById(R.id.title);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// The launching Intent must carry extras holding a "Title" string, which becomes the
			// screen title.
			title.setText(bundle.getString("Title"));
			
			// app, context and quoteListH are assigned only in this branch, and the listeners,
			// dialogs and subclass code below all read them.
			app = (QLMobile) getApplication();
			context = this;
			quoteListH = this;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	

	/**
	 * Looks up each view only while its field is still null, so a subclass may assign its own view
	 * before calling this.
	 */
	protected void initViews()
	{
		searchBtnLayout = (RelativeLayout) findViewById(R.id.search_btn_layout);
		// 返回按钮
		if (backButton == null)
		{
			backButton = (Button) findViewById(R.id.btn_back);
		}
		
		// 查询按钮
		if (queryButton == null)
		{
			queryButton = (Button) findViewById(R.id.btn_query);
		}
		// 起始时间按钮
		if (startDateButton == null)
		{
			startDateButton = (Button) findViewById(R.id.btn_date_start);
		}
		// 截止时间按钮
		if (endDateButton == null)
		{
			endDateButton = (Button) findViewById(R.id.btn_date_end);
		}

		if (listView == null)
		{
			listView = (ListView) findViewById(R.id.listview);
			listView.setDivider(null);
			
			// The row lists are created together with the list view, so they exist once initViews
			// has run and can be handed to the adapter that subclasses build.
			itemViews = new ArrayList<TradeListItemView.CellList>();
			rowData = new ArrayList<Map<String, String>>();
		}
		// 初始化起始时间与截止时间
		this.initDefaultDates();
		// 起始时间
		Button btnDateView = (Button) findViewById(R.id.btn_date_start);
		// The layout label is saved so updateDateButton can rebuild the text later instead of
		// adding a second date. The button then reads label + year年 + month月 + day日, with the
		// zero-based month raised by one.
		defaultStartText = btnDateView.getText().toString();
		StringBuilder sb = new StringBuilder();
		sb.append(btnDateView.getText()).append(startYear).append("年");
		sb.append(ValueUtils.padTwoDigits(startMonth + 1)).append("月");
		sb.append(ValueUtils.padTwoDigits(startDay)).append("日");
		btnDateView.setText(sb);
		
		// 截止时间
		btnDateView = (Button) findViewById(R.id.btn_date_end);
		defaultEndText = btnDateView.getText().toString();
		sb = new StringBuilder();
		sb.append(btnDateView.getText()).append(endYear).append("年");
		sb.append(ValueUtils.padTwoDigits(endMonth + 1)).append("月");
		sb.append(ValueUtils.padTwoDigits(endDay)).append("日");
		btnDateView.setText(sb);
	}

	/**
	 * Creates every listener but attaches only the back, query, scroll and item-click ones; the
	 * two date listeners are left for subclasses that show date buttons.
	 */
	protected void bindListeners()
	{
		backListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		};
		backButton.setOnClickListener(backListener);

		queryListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				/** 
				 * 查询点击响应事件：
				 * 1、清除跳过请求标志；
				 * 2、重置起始记录数为0；
				 * 3、读取列表表头配置；
				 * 4、发送查询请求；
				 * */
				app.skipNextRequest = false;
				// Resetting startPos and reloading the column config before sendRequest(1) makes
				// the new result replace the list from row 0.
				startPos = 0;
				loadColumnConfig();
				sendRequest(1);
			}
		};
		queryButton.setOnClickListener(queryListener);

		startDateListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new DatePickerDialog(context, startDateSetListener, startYear, startMonth,
						startDay).show();
			}
		};
		endDateListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay)
						.show();
			}
		};
		
		scrollListener = new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
				totalNum = totalItemCount;
				int lastVisible = firstVisibleItem + visibleItemCount;
				atEnd = (lastVisible == totalItemCount);
				System.out.println("SH_TRADEQUERY_BASE   " + totalItemCount + "  " + lastVisible + "  "
						+ atEnd);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// More rows are loaded only once scrolling has come to rest at the end of the list
				// and no load is pending.
				if (atEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading)
				{
					loadedCount = adapter.getCount();
					totalNum = app.tradeResultCode;
					// More rows are requested only while the adapter holds fewer rows than the
					// reported total, e.g. 50 shown of 120.
					if (loadedCount < totalNum)
					{
						// The loading flag and the adapter's loading state are turned on only when
						// the old startPos is not past the first visible row.
						if (startPos <= firstVisible)
						{
							loading = true;
							adapter.setLoading(true);
						}
						// At the end of the list, firstVisible + visibleCount equals the current
						// item count, so the next page is written right after the rows shown. Type
						// 0 keeps the existing rows.
						startPos = (firstVisible + visibleCount);
						sendRequest(0);
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps on positions past the built rows are ignored. The chosen row map and the
				// column keys reach TradeDetailActivity through fields on app, not through the
				// Intent.
				if ((rowData.size() >= 1) && (position < itemViews.size()))
				{
					app.detailRow = rowData.get(position);
					app.detailKeys = columnKeys;
					Intent intent = new Intent(Fund_Query_Base.this, TradeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Title", "详细信息");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Resets the button to its saved label first, so picking a date again replaces the old date
	 * rather than adding to it. Ids other than the two date buttons keep their current text as the
	 * prefix.
	 */
	public void updateDateButton(int viewID, int year, int month, int day)
	{
		Button btnDate = (Button) findViewById(viewID);
		if (btnDate != null)
		{
			// 去掉原来的文本，重新组装
			if (viewID == R.id.btn_date_start)
			{
				btnDate.setText(defaultStartText);
			}
			else if (viewID == R.id.btn_date_end)
			{
				btnDate.setText(defaultEndText);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(btnDate.getText()).append(year).append("年");
			sb.append(ValueUtils.padTwoDigits(month + 1)).append("月");
			sb.append(ValueUtils.padTwoDigits(day)).append("日");
			btnDate.setText(sb.toString());
		}
	}

	/**
	 * Asks the app to load the column setup for functionId, then copies its titles, keys and value
	 * ids. functionId must be set first, and the subclasses' initViews reads columnTitles, so this
	 * has to run before it.
	 */
	public void loadColumnConfig()
	{
		app.loadListConfig(this.functionId);
		this.columnTitles = app.tradeColumnLabels;
		this.columnKeys = app.tradeDetailLabels;
		this.columnTypes = app.tradeDetailIds;
	}

	/**
	 * Sets the default range to about one month ending yesterday, filling both the number fields
	 * and the query texts.
	 */
	protected void initDefaultDates()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		// End date is yesterday. On the 1st this is the last day of the previous month.
		endDay = calendar.get(Calendar.DAY_OF_MONTH);
		startYear = endYear;
		startMonth = endMonth - 1;
		// Going back one month from January wraps to December of the previous year.
		if (startMonth < 0)
		{
			startMonth = 11;
			startYear = endYear - 1;
		}
		// Start day is the day after the end day a month earlier, e.g. end 2020/03/14 gives start
		// 2020/02/15. When that day is past the start month's length, the start becomes the 1st
		// of the end month.
		startDay = endDay + 1;
		// clear() drops the time fields before the first of the start month is set, so
		// getActualMaximum gives that month's length, e.g. 28 or 29 for February.
		calendar.clear();
		calendar.set(startYear, startMonth, 1);
		if (startDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
		{
			startDay = 1;
			startMonth = endMonth;
			startYear = endYear;
		}
		startDateText = startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1)
				+ "/" + ValueUtils.padTwoDigits(startDay);
		endDateText = endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/"
				+ ValueUtils.padTwoDigits(endDay);
	}

	/**
	 * Empty here; subclasses fill rowData and itemViews from response.
	 */
	protected void loadListData()
	{
	
	}
	
	/**
	 * Empty here; subclasses send their query. In the subclasses shown, type 0 appends the next
	 * page and any other value starts a fresh query.
	 */
	public void sendRequest(int type)
	{
		
	}
	
	/**
	 * Acts only when more is false: it clears loading, refreshes through updateListView and turns
	 * off the adapter's loading state.
	 */
	protected void finishLoading(boolean more)
	{
		if (!more)
		{
			if (loading)
			{
				loading = false;
			}
			updateListView();
			if (adapter != null)
			{
				adapter.setLoading(false);
			}
		}
	}
	
	public void handleRefreshMessage(Message msg)
	{
	}

	public void handleUpdateData(Message msg)
	{
		Logger.debugWithTag("Fund_Query_Base", "proc_MSG_UPDATE_DATA");
		// Loading ends before the new response is read, so loadListData runs with loading already
		// false.
		finishLoading(false);
		//刷新成功后执行
		response = (TradeResponse)msg.obj;
		loadListData();
	}
	
	@Override
	public void showTimeoutDialog(Message msg){
		new AlertDialog.Builder(quoteListH)
		.setTitle(R.string.trade_timeout_title)
		.setMessage(R.string.trade_timeout_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog,final int which)
			{
				// Confirming closes the trade connection and leaves the screen.
				app.tradeNet.closeConnect();
				finish();
			}
		}).create().show();						
	}
	
	@Override
	public void showLockDialog(Message msg){
		new AlertDialog.Builder(quoteListH)
		.setTitle(R.string.trade_lock_title)
		.setMessage(R.string.trade_lock_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog,final int which)
			{
				app.tradeNet.closeConnect();
				finish();
			}
		}).create().show();						
	}
	
	@Override
	public void showDisconnectDialog(Message msg){
		// Shown only when the connection is down. setCancelable(false) leaves the confirm button
		// as the only way out, and that button closes the connection and finishes the screen.
		if (!app.tradeNet.isConnected()){	
			AlertDialog dialog = new AlertDialog.Builder(quoteListH)
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog,final int which)
				{
					app.tradeNet.closeConnect();
					finish();
				}
			})
			.create();
			dialog.show();
		}
	}
}
