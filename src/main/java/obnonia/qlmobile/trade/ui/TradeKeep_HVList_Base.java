/*
 * A horizontally scrolling trade list that pages in data and reacts to connection events. After
 * inflation it loads the column configuration for `type` from the application object. It then
 * builds a header with one fixed cell and a row of scrolling cells, and binds an HVListView to a
 * TradeListAdapter over `items`. When scrolling stops while the adapter holds fewer rows than
 * `totalNum`, it calls `onPageRequested`. Results come back through `msgHandler`, which routes
 * each code to the data, error, lock, timeout, disconnect or custom hook. Subclasses fill in
 * `onPageRequested`, `createItem` and `onDataMessage`.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeKeep_HVList_Base extends LinearLayout {

	/**
	 * Raw field maps, one per row. `refreshItems` treats index j here as the same row as index j
	 * in `items` and in the session's `stockInfo`.
	 */
	public ArrayList<Map<String,String>> rows;
	/**
	 * The same list instance handed to the adapter in `initListView`, so changing it in place and
	 * then calling `notifyDataSetChanged` updates the screen.
	 */
	protected ArrayList<TradeListItemView.CellList> items;
	protected ArrayList<Map<String,String>> extraRows;
	protected TradeListAdapter adapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected HVListView listView;
	protected int[] columnWidths;
	protected CharSequence[] columnKeys,heads;
	protected TradeResponse helper;
	protected Intent intent = null;
	protected QLMobile app;
	protected Context context;
	
	/**
	 * True while a page request is outstanding. It blocks new requests from `onScrollStateChanged`
	 * until `setLoading(false)` clears it.
	 */
	protected boolean loading;

	protected int type = 0;
	//滚屏相关
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int count = 0;
	protected int pageSize = 50;
	protected int totalNum;
	/**
	 * Index just past the last visible row at the previous request. The loading flag is only
	 * raised once the first visible row reaches this position.
	 */
	protected int nextLoadPos = 0;
	
	//constructors
	public TradeKeep_HVList_Base(Context context) {
		super(context);
		// The application context must be a QLMobile, otherwise this cast throws
		// ClassCastException.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		
		helper = new TradeResponse();
	}
	public TradeKeep_HVList_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		
		helper = new TradeResponse();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Order matters here: `loadConfig` fills `heads` before `buildHeader` reads it, and
		// `initListView` sets `listView` before `buildHeader` and `initScrollListener` use it.
		loadConfig();
		initListView();
		buildHeader();
		initScrollListener();
	}
	
	public void loadConfig() {
		// `type` is still 0 here unless a subclass changes it before inflation finishes.
		app.loadListConfig(type);
		heads = app.tradeColumnLabels;
		columnKeys = app.tradeDetailLabels;
		columnWidths = app.tradeDetailIds;
	}
	
	protected void buildHeader() {

		LinearLayout headerLayout = (LinearLayout) this.findViewById(R.id.listHeader);
		headerLayout.removeAllViews();
		// Inflates the same row layout that `TradeListItemView.buildSimpleLayout` uses, so header
		// cells line up with the list rows.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);

		layout.setVerticalGravity(Gravity.CENTER);
		item.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams iLp = item.getLayoutParams();
		iLp.width = 100;
		item.removeAllViews();
		item.setLayoutParams(iLp);
		item.setPadding(0, 0, 0, 0);
		ViewGroup.LayoutParams lp = head.getLayoutParams();
		// Each scrolling column is 100 px wide, and the first heading sits in the fixed cell
		// instead. For example, 6 headings give a scroll area of 5 × 100 = 500 px.
		lp.width = (heads.length - 1) * 100;
		head.setLayoutParams(lp);
		if (heads != null) {
			// 股票名称和代码
			LinearLayout.LayoutParams par = null;
			TextView t = new TextView(context);
			par = new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
			t.setGravity(Gravity.CENTER);
			// Headings of 8 or more characters get the smaller font.
			if (heads[0].length() >= 8) {
				t.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			} else {
				t.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			}
			t.setText(heads[0]);
			item.addView(t, par);
			// 横向滚动部分
			for (int i = 1; i < heads.length; i++) {
				t = new TextView(context);
				par = new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
				t.setGravity(Gravity.CENTER);
				if (heads[i].length() >= 8) {
					t.setTextSize((int) getResources().getDimension(R.dimen.font_small));
				} else {
					t.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
				}
				t.setText(heads[i]);
				head.addView(t, par);
			}
		} else {
			Logger.errorWithTag("TradeKeep_HVList_Base", "heads==null!");
		}

		headerLayout.addView(layout);
		// The list view receives the header's scrolling row and its width so the header can scroll
		// sideways with the rows.
		listView.headerView = head;
		listView.setWidth(lp.width);

	}

	//初始化列表
	protected void initListView() {
		if (listView == null) {
			listView = (HVListView) this.findViewById(R.id.listview);

			items = new ArrayList<TradeListItemView.CellList>();
			rows = new ArrayList<Map<String,String>>();
			// List type 32 makes each TradeListItemView build the simple scrolling layout.
			adapter = new TradeListAdapter(app, context, msgHandler, listView, items, 32);
			
			listView.setAdapter(adapter);
		}
	}

	//滚动监听
	protected void initScrollListener() {
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalItemCount) {
				TradeKeep_HVList_Base.this.visibleCount = visibleCount;
				TradeKeep_HVList_Base.this.firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// Acts only when scrolling comes to rest and no request is outstanding.
				if (scrollState == SCROLL_STATE_IDLE && !loading) {
					count = adapter.getCount();
					Logger.debugWithTag("TradeKeep_HVList_Base", "ScrollChanged mCount = "+count+" : mTotalNum = "+totalNum);
					if (count < totalNum) {
						
						// Example: at the first rest with firstVisible 0 and visibleCount 10, the
						// check 0 <= 0 raises loading and nextLoadPos becomes 10. A later rest at
						// firstVisible 5 fails the check (10 > 5), but `onPageRequested` is still
						// called and nextLoadPos becomes 15.
						if (nextLoadPos <= firstVisible) {
							loading = true;
							adapter.setLoading(true);
						}
						
						pageSize = 50;
						nextLoadPos = firstVisible + visibleCount;
						
						// The offset passed is 0 on every call, so the subclass decides what to
						// fetch.
						onPageRequested(0);
					}
				}
			}
		};
		
		listView.setOnScrollListener(scrollListener);
	}

	// 请求更多数据，由子类实现
	protected void onPageRequested(int offset) {	
	}

	//刷新列表数据
	protected void refreshItems() {
		// 按行情数据更新证券名称
		int dataSize = app.stockList.size();
			// Compares every market entry with every row, so the cost is the stockList size times
			// the rows size.
			for (int i = 0; i < dataSize; i++) {
				MarketData item = app.stockList.get(i);
				
				for (int j = 0; j < rows.size(); j++) {
					Map<String, String> map = rows.get(j);

					if (map.get("证券代码").compareTo(item.marketCode) == 0) {
						map.put("证券名称", item.marketLabel);
						// `stockInfo` is read at row index j, so it needs at least as many entries
						// as `rows`.
						FundAccount.OrderItem oi = app.session.stockInfo.get(j);
						items.set(j, createItem(map, oi));
					}
				}
			}
		adapter.notifyDataSetChanged();
	}

	// 由子类实现
	protected TradeListItemView.CellList createItem(Map<String, String> vals, FundAccount.OrderItem oi){
		// Returns null here, so `refreshItems` would store null into `items` unless a subclass
		// overrides this.
		return null;
	}

	protected void onCustomMessage(Message msg) {};

	protected void onDataMessage(Message msg) {}

	public void onErrorMessage(Message msg) {
		Logger.debugWithTag("TradeKeep_HVList_Base", "proc_MSG_RET_ERROR");
		// 停止更多
		setLoading(false);

		// `msg.obj` is cast to String. An empty message shows no dialog.
		String errMsg = (String) msg.obj;
		if (errMsg.length() > 0)
			DialogUtil.showAlert(context, "提示", errMsg);
	}

	/**
	 * Only `false` is handled: it clears the flag and the adapter's loading indicator. The flag
	 * itself is raised directly in `onScrollStateChanged`.
	 */
	protected void setLoading(boolean loading) {
		if (!loading) {
			if (this.loading) {
				this.loading = false;
			}
			// 停止更多
			if (adapter != null) {
				adapter.setLoading(false);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this view. The
	 * adapter also receives this handler, and codes outside the switch fall straight through to
	 * the superclass.
	 */
	protected Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				onDataMessage(msg);
			}
				break;
			case 201: {
				onErrorMessage(msg);
			}
				break;
			case 202: {
				onLockMessage(msg);
			}
				break;
			case 203: {
				onTimeoutMessage(msg);
			}
				break;
			case 204: {
				onDisconnectMessage(msg);
			}
				break;
			case 210: {
				onCustomMessage(msg);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				// Refreshes names only once market data holds at least one entry.
				if (app.stockList.size() >= 1) {
					TradeKeep_HVList_Base.this.refreshItems();
				}
			}
				break;
			}
		}
	};
	
	public void onTimeoutMessage(Message msg) {
		Logger.debugWithTag("TradeKeep_HVList_Base", "proc_MSG_TIMEOUT");

		// 停止更多
		setLoading(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Pressing the button leaves the trading screen through `app.mainActivity.exitTrade`.
		builder.setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				app.mainActivity.exitTrade();
			}
		});
		builder.create().show();
	}

	public void onLockMessage(Message msg) {
		Logger.debugWithTag("TradeKeep_HVList_Base", "proc_MSG_LOCK");

		// 停止更多
		setLoading(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				app.mainActivity.exitTrade();
			}
		});
		builder.create().show();
	}

	public void onDisconnectMessage(Message msg) {
		Logger.debugWithTag("TradeKeep_HVList_Base", "proc_MSG_DISCONNECT");

		// 停止更多
		setLoading(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Unlike the lock and timeout dialogs, this one cannot be cancelled, so pressing the
		// button, which exits trading, is the only way to dismiss it.
		builder.setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				app.mainActivity.exitTrade();
			}
		});
		builder.create().show();
	}

	/**
	 * Empties the lists in place, so the adapter keeps its reference to `items`, then redraws.
	 */
	public void clearData() {
		if (items != null && items.size() > 0) {
			items.clear();
		}
		if (rows != null && rows.size() > 0) {
			rows.clear();
		}
		if (extraRows != null && extraRows.size() > 0) {
			extraRows.clear();
		}

		adapter.notifyDataSetChanged();
	}
	
}
