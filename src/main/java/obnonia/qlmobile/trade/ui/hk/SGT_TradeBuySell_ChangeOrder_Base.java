/*
 * Shows the day's 深股通 orders in a horizontally scrollable list and pages the data in from the
 * trade server. onFinishInflate loads the column config for funcId, sets up the list and its
 * adapter, builds the header and attaches the scroll handling. The scroll listener and subclasses
 * call requestList, and its reply arrives on responseHandler. loadListData then turns the reply
 * into three parallel lists indexed by row: full detail maps, list-column maps and cell models.
 * Only records whose market code has absolute value 128 are kept, and each row's colour comes from
 * the buy/sell type that loadDetailMap leaves in exchangeType.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 港股通-卖出/买入的改单/撤单的委托当日的基类
 */
public class SGT_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base
{
	/**
	 * Paired by position with listColumnIds: each name is the map key under which loadListMap
	 * stores the field whose id sits at the same index.
	 */
	private static final CharSequence[] listColumnNames =
	{ "市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种" };// 列表中显示的委托信息

	private static final int[] listColumnIds =
	{ 7, 20, 60, 49, 006 };// 列表中显示的委托信息id

	/**
	 * Function number used to look up the column config; it must be set before onFinishInflate
	 * runs loadFuncInfo.
	 */
	public int														funcId						= 0;	// 功能号

	public int														buySellFlag					= -1;	// 改单买卖标识

	protected Intent												detailIntent				= null;	// 委托列表详细POPUP窗口Intent

	protected CharSequence[]										headTitles;				// 委托列表表头标题
	protected CharSequence[]										mapKeys;					// Map对应的字段名
	protected int[]													mapTypes;					// Map对应的字段ID
	public ArrayList<TradeListItemView.CellList>					itemModels;				// 委托列表数据模板
	protected AdapterView.OnItemClickListener						itemClickListener;			// 列表点击响应
	protected AbsListView.OnScrollListener							scrollListener;			// 委托列表滚动响应
	ColumnConfig													funcConfig;				// 不同委托界面的表头配置信息
	public HVListView												listView;					// 委托列表对象指针
	/**
	 * rowDetails, rowData and itemModels are written together for each kept record, so one row
	 * index selects matching entries in all three.
	 */
	public ArrayList<Map<String, String>>							rowDetails;				// 委托列表数据(全部返回字段)
	public ArrayList<Map<String, String>>							rowData;					// 委托列表数据(当前页面所需字段)

	protected int													visibleCount				= 0;	// 委托列表可显示行数
	protected int													firstVisible				= 0;	// 委托列表可显示的第一行位置
	/**
	 * Set from app.tradeResultCode on each list reply; zero clears every cached row.
	 */
	protected int													totalCount;				// 委托列表总行数
	protected int													listCount					= 0;	// 委托列表当前行数
	/**
	 * pageSize and startIndex are sent with each list request as the row count and first row to
	 * fetch.
	 */
	protected int													pageSize					= 50;
	protected int													startIndex					= 0;
	/**
	 * True from sending a request until its reply reaches handleResponse; while it is set, the
	 * scroll listener sends no new page.
	 */
	protected boolean												requesting;
	protected int													exchangeType;

	protected TradeTabHost_Base										tabHost;

	protected TradeResponse											response					= new TradeResponse();
	/**
	 * Routes trade network messages: 200 carries a reply, 201 to 204 go to the result, lock,
	 * timeout and disconnect handlers, and 210 opens the detail popup for the row in arg1.
	 * requestList installs this handler on app.tradeNet, and the list adapter is built with it.
	 */
	Handler															responseHandler				= new Handler()
																								{
																									@Override
																									public void handleMessage(Message msg)
																									{
																										switch (msg.what)
																										{
																										case 200:
																											handleResponse(msg);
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
																											break;
																										case 210:
																											openDetail(msg);
																											break;
																										default:
																											break;
																										}
																										super.handleMessage(msg);
																									}
																								};

	/**
	 * Message 100 refreshes the stock names, but only once app.stockList holds at least one entry.
	 */
	Handler															nameHandler					= new Handler()
																								{
																									@Override
																									public void handleMessage(Message msg)
																									{
																										switch (msg.what)
																										{
																										case 100:
																											if (app.stockList.size() >= 1)
																												updateStockNames();
																											break;
																										}
																									}
																								};

	/******************************************* 函数定义 ***************************************/
	public SGT_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attr)
	{
		// Built from layout XML, this view hosts in app.sgtBuySellActivity.
		super(context, attr);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		activity = app.sgtBuySellActivity;
	}

	public SGT_TradeBuySell_ChangeOrder_Base(Context context)
	{
		// Built in code, it uses app.mainActivity instead.
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		activity = app.mainActivity;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		Logger.debugWithTag("TradeBuySell_ChangeOrder_Base", "onFinishInflate");

		// Order matters: loadFuncInfo fills headTitles, which buildHeader reads, and initListView
		// creates listView, which buildHeader and initListeners both use.
		loadFuncInfo();
		initListView();
		buildHeader();
		initListeners();
	}

	/**
	 * 装载功能号,取在总的配置文件中的表头等信息
	 */
	public void loadFuncInfo()
	{
		// Fetches the header titles, field keys and field ids for funcId and also publishes them
		// on the application object for the detail screens.
		funcConfig = app.accountStore.getColumnConfig(funcId);

		Logger.debugWithTag("TAG", " ----- _func_id = " + funcId);

		headTitles = funcConfig.headers;
		mapKeys = funcConfig.fieldKeys;
		mapTypes = funcConfig.fieldIndexes;

		app.tradeColumnLabels = headTitles;
		app.tradeDetailLabels = mapKeys;
		app.tradeDetailIds = mapTypes;
	}

	/**
	 * 编辑委托界面的表头
	 */
	protected void buildHeader()
	{
		// The header reuses the row layout: the first title sits in the fixed left group, 100
		// wide, and the rest go in the scrolling group at 100 each, so 6 titles give a scrolling
		// group 5 × 100 = 500 wide.
		LinearLayout heads = (LinearLayout) findViewById(R.id.listHeader);
		heads.removeAllViews();
		TextView single;
		LinearLayout.LayoutParams parms;
		LinearLayout rowView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout group1 = (LinearLayout) rowView.findViewById(R.id.item1);
		LinearLayout group2 = (LinearLayout) rowView.findViewById(R.id.head);
		rowView.setVerticalGravity(Gravity.CENTER);
		group1.setVerticalGravity(Gravity.CENTER);
		group2.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = group1.getLayoutParams();
		params.width = 100;
		group1.removeAllViews();
		group1.setLayoutParams(params);
		group1.setPadding(0, 0, 0, 0);

		params = group2.getLayoutParams();
		Logger.debugWithTag("TAG", " ----- params = " + params);
		Logger.debugWithTag("TAG", " ----- heads = " + headTitles);
		params.width = (headTitles.length - 1) * 100;
		group2.setLayoutParams(params);
		if (headTitles != null)
		{
			single = new TextView(context);
			parms = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
			single.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters get the smaller font so they fit the 100-wide cell.
			if (headTitles[0].length() >= 8)
				single.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			else
				single.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			single.setText(headTitles[0]);
			group1.addView(single, parms);
			for (int index = 1; index < headTitles.length; index++)
			{
				single = new TextView(context);
				parms = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
				single.setGravity(Gravity.CENTER);
				if (headTitles[index].length() >= 8)
					single.setTextSize((int) getResources().getDimension(R.dimen.font_small));
				else
					single.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
				single.setText(headTitles[index]);
				group2.addView(single, parms);
			}
		}
		else
			Logger.errorWithTag("SGT_TradeBuySell_ChangeOrder_Base", "heads==null!");
		heads.addView(rowView);

		// params now belongs to the scrolling group, so the list gets the scrolling header and the
		// same width, for example 500 with 6 titles.
		listView.headerView = group2;
		listView.setWidth(params.width);
	}

	protected void initListView()
	{
		if (listView == null)
		{
			// Runs only once; later calls keep the existing list, adapter and row lists. The
			// adapter is given itemModels, and later code changes that list and then notifies the
			// adapter.
			listView = (HVListView) findViewById(R.id.listview);
			itemModels = new ArrayList<TradeListItemView.CellList>();
			rowDetails = new ArrayList<Map<String, String>>();
			rowData = new ArrayList<Map<String, String>>();
			busyListener = new TradeListAdapter(app, context, responseHandler, listView, itemModels, 32);
			listView.setAdapter(busyListener);
			busyListener.setLoading(false);
		}
	}

	protected void initListeners()
	{
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstItem, int visible, int total)
			{
				// Tracks the first visible row, which becomes the start of the next page request.
				visibleCount = visible;
				firstVisible = firstItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state)
			{
				// When scrolling stops, no request is pending and fewer rows are loaded than
				// totalCount, a 50-row page is requested from the first visible row. For example,
				// with 50 of 120 rows loaded and row 48 at the top, the request starts at 48 and
				// the reply overwrites or extends the cached rows from index 48.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (!requesting)
					{
						listCount = busyListener.getCount();
						if (listCount < totalCount)
						{
							if (startIndex <= firstVisible)
							{
								requesting = true;
								busyListener.setLoading(true);
							}
							pageSize = 50;
							startIndex = firstVisible;
							requestList(0);
						}
					}
				} 
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * 委托列表刷新时加载数据
	 */
	protected void loadListData()
	{
		Map<String, String> _map1;
		Map<String, String> _map2;
		TradeListItemView.CellList model;
		int num;

		// Here tradeResultCode is taken as the total row count of the query; zero drops all cached
		// rows.
		totalCount = app.tradeResultCode;
		if (totalCount == 0)
		{
			rowDetails.clear();
			rowData.clear();
			itemModels.clear();
		}
		Logger.debugWithTag("SGT_TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + response.getRecordCount());
		num = response.getRecordCount();
		// Records are written from startIndex on, replacing rows already cached at that index and
		// appending past the end.
		int row = startIndex;
		for (int index = 0; index < num; index++)
		{
			// Stops once a record would pass totalCount. With startIndex 40 and totalCount 45,
			// records 0 to 4 are read and record 5 ends the loop.
			if (startIndex + index + 1 > totalCount)
			{
				Logger.debugWithTag("TAG", " ------ 1111");
				break;
			}
			Logger.debugWithTag("TAG", " ------ 2222");
			_map2 = loadListMap(index);
			// Rows rejected by loadListMap (market type other than 128) are skipped, and row
			// advances only for kept records, so the lists stay densely packed.
			if (_map2 == null)
				continue;
			Logger.debugWithTag("TAG", " ------ 3333");
			// Runs after loadListMap accepts the row and before toItemModel, because it sets
			// exchangeType, which decides the row's colour. A null result ends the load without
			// notifying the adapter.
			_map1 = loadDetailMap(index);
			if (_map1 == null)
			{
				Logger.errorWithTag("SGT_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
				return;
			}
			if (row < rowDetails.size())
				rowDetails.set(row, _map1);
			else
				rowDetails.add(_map1);
			if (row < rowData.size())
				rowData.set(row, _map2);
			else
				rowData.add(_map2);
			model = toItemModel(_map1);
			if (row < itemModels.size())
				itemModels.set(row, model);
			else
				itemModels.add(model);
			row++;
		}
		busyListener.notifyDataSetChanged();
	}

	/**
	 * Builds one cell per configured column, each 100 wide, reading the map value stored under
	 * that column's field name. The colour is green for exchangeType 1, red for 2 and black
	 * otherwise.
	 */
	protected TradeListItemView.CellList toItemModel(Map<String, String> map)
	{
		int color;
		TradeListItemView.CellList model = new TradeListItemView.CellList();
		color = Color.BLACK;
		if (exchangeType == 1)
			color = TradeColors.GREEN;
		else if (exchangeType == 2)
			color = TradeColors.RED;
		if (exchangeType == 2)
			color = TradeColors.RED;
		for (int index = 0; index < funcConfig.columnIds.size(); index++)
			model.addCell(map.get(funcConfig.fieldNames.get(funcConfig.columnIds.get(index))), 100, color);
		return model;
	}

	protected void updateStockNames()
	{

		// Every stock is compared against every cached row by 证券代码, so a code that appears on
		// several rows renames each of them.
		int count = app.stockList.size();
		Map<String, String> _map;
		for (int index = 0; index < count; index++)
		{
			MarketData data = app.stockList.get(index);
			int num;
			for (num = 0; num < rowDetails.size(); num++)
			{
				_map = rowDetails.get(num);
				if (_map.get("证券代码").compareTo(data.marketCode) == 0)
				{
					// exchangeType is taken from the row's cached 买卖类别, so the rebuilt row gets
					// that row's colour.
					exchangeType = getBuySellFlag(num);
					_map.put("证券名称", data.marketLabel);
					itemModels.set(num, toItemModel(_map));
				}
			}
		}
		busyListener.notifyDataSetChanged();
	}

	protected Map<String, String> loadDetailMap(int index)
	{
		Map<String, String> _map = null;

		// Reads every configured field of record index into a map keyed by field name; ids 22 and
		// 38 are read as integers and stored as their decimal text, the rest as strings.
		if (response != null && index >= 0)
		{
			response.moveToRow(index);
			_map = new HashMap<String, String>();
			for (int ii = 0; ii < mapKeys.length; ii++)
			{
				String key = mapKeys[ii].toString();
				String value = new String();

				if ((mapTypes[ii] == 22) || (mapTypes[ii] == 38))
				{
					value = String.valueOf(response.getInt(mapTypes[ii]));
				}
				else
				{
					value = response.getString(mapTypes[ii]);
				}
				_map.put(key, value);
			}

			// Side effect: leaves this record's buy/sell type in exchangeType for toItemModel.
			exchangeType = response.getInt(20); // 买卖类别
		}

		return _map;
	}

	/**
	 * 委托列表刷新时加载数据
	 */
	protected Map<String, String> loadListMap(int index)
	{
		Map<String, String> _map = null;
		Logger.debugWithTag("TAG", " ------ 4444");
		if (response != null && index >= 0)
		{
			Logger.debugWithTag("TAG", " ------ 55555");
			response.moveToRow(index);
			_map = new HashMap<String, String>();
			for (int ii = 0; ii < listColumnNames.length; ii++)
			{
				String key = listColumnNames[ii].toString();
				String value = new String();

				int type = 0;

				// The market code (id 7) is the first column, so a record whose market code has an
				// absolute value other than 128 is rejected before any other field is read; -128
				// is kept.
				if ( listColumnIds[ii] == 7){
					type = Math.abs(response.getInt(listColumnIds[ii]));
					Logger.debugWithTag("TAG", " ----- type = " + type);
					if (type != 128)
						return null;
				}

				// Of the listed ids only 49 matches here, so 改单标志 is stored as integer text and
				// the other columns as strings.
				if ((listColumnIds[ii] == 25) ||
						(listColumnIds[ii] == 24) ||
						(listColumnIds[ii] == 49))// 是否允许改单标志
				{
					value = String.valueOf(response.getInt(listColumnIds[ii]));
				}
				else
				{
					value = response.getString(listColumnIds[ii]);
				}
				_map.put(key, value);
				
				
			}
			Logger.debugWithTag("TAG", " ------ 66666 map = " + _map);
		}
		return _map;
	}

	/**
	 * 取买卖标识字段值
	 */
	protected int getBuySellFlag(int index)
	{
		// index must be below rowData.size(). The method scans that row's list map for 买卖类别 and
		// returns 1 or 2; any other number, a missing key or a non-numeric value gives -1. An
		// empty key also gives -1 and resets buySellFlag.
		if (index >= 0)
		{
			for (Map.Entry<String, String> entry : rowData.get(index).entrySet())
			{
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();

				if (key.length() <= 0)
				{
					Logger.errorWithTag("SGT_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
					buySellFlag = -1;
					return -1;
				}
				if (key.compareTo("买卖类别") == 0)
				{
					try
					{
						int v = Integer.valueOf(value);
						if (v == 1)
							return 1;
						else if (v == 2)
							return 2;
					}
					catch (NumberFormatException e)
					{
						Logger.errorWithTag("SGT_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + value + "\"");
						return -1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 发送请求-当日委托列表
	 */
	public void requestList(int flag)
	{
		// A pending app.skipNextRequest swallows exactly this one call, so nothing is sent and
		// requesting and the loading state are left unchanged.
		if(app.skipNextRequest){
			app.skipNextRequest = false;
		} else {
			Logger.debugWithTag("SGT_TradeBuySell_ChangeOrder_Base", "SendRequest");
			// A nonzero flag restarts from row 0 and drops the cached rows.
			if (flag != 0)
			{
				rowDetails.clear();
				rowData.clear();
				itemModels.clear();
				startIndex = 0;
			}
			requesting = true;
			busyListener.setLoading(true);
			// Replies go to responseHandler, and the page is requested from startIndex for
			// pageSize rows.
			app.tradeNet.setHandler(responseHandler);
			app.tradeNet.sendAccountCheck(startIndex, pageSize);
		}
	}

	/********************************* 消息处理函数定义　 *****************************************/
	/**
	 * Popup明细
	 */
	protected void openDetail(Message msg)
	{
		// arg1 is the row index into rowDetails. The row and its keys are published on the
		// application object before the detail activity starts with the title 委托详细.
		app.detailRow = rowDetails.get(msg.arg1);
		app.detailKeys = mapKeys;
		detailIntent = new Intent(app.currentActivity, TradeDetailActivity.class);
		Bundle bm = new Bundle();
		bm.putString("Title", "委托详细");
		detailIntent.putExtras(bm);
		app.mainActivity.startActivity(detailIntent);
	}

	/********************************* 消息处理函数定义　 ******************************************/
	protected void handleResponse(Message msg)
	{
		// Any reply ends the pending request. Only arg1 7 carries list data, which replaces
		// response and is loaded; 28 and 31 only redraw the list.
		if (requesting)
		{
			requesting = false;
			busyListener.setLoading(false);
		}
		if (msg.arg1 == 7)
		{
			response = (TradeResponse) msg.obj;
			loadListData();
		}
		else if (msg.arg1 == 28)
		{
			busyListener.notifyDataSetChanged();
		}
		else if (msg.arg1 == 31)
		{
			busyListener.notifyDataSetChanged();
		}
	}

	/********************************* 外部通用函数定义　 ******************************************/
	/**
	 * 清空数据
	 */
	public void clearData()
	{
		// Resets paging to row 0 and empties the three row lists; totalCount and requesting are
		// left as they are.
		startIndex = 0;
		if (itemModels != null && itemModels.size() > 0)
		{
			itemModels.clear();
		}
		if (rowDetails != null && rowDetails.size() > 0)
		{
			rowDetails.clear();
		}
		if (rowData != null && rowData.size() > 0)
		{
			rowData.clear();
		}
		busyListener.notifyDataSetChanged();
	}

	public void setHostActivity(TradeTabHost_Base activity)
	{
		// Subclasses switch tabs through tabHost when an order row is tapped, so this must be set
		// first.
		tabHost = activity;
	}
}
