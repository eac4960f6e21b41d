/*
 * Base list panel for trade holdings views. Subclasses supply the list, adapter, row building and
 * page loading. After inflation, initView runs and then the scroll listener is attached.
 * Scroll-stop events that find fewer rows than totalCount ask loadPage for more. Trade connection
 * results come in on handler, where error, timeout, lock and disconnect are handled here and
 * success is passed to onSuccessMessage. refreshHandler fills in stock names when a market data
 * list is available.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeKeep_Base extends LinearLayout {

	protected static final CharSequence[] EMPTY_TEXTS = new CharSequence[0];
	protected static final int[] EMPTY_INTS = new int[0];

	protected Context context;
	protected Intent intent = null;

	protected QLMobile app;

	protected ListView listView;
	protected TradeListAdapter adapter;

	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;

	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int itemCount = 0;
	protected int totalCount;

	/**
	 * Rows per page, set back to 50 before each page load.
	 */
	protected int pageSize = 50;
	/**
	 * List position where the next page begins. applyStockNames also uses it to line up rows with
	 * app.session.stockInfo.
	 */
	protected int nextStart = 0;

	protected boolean loading;

	protected ArrayList<TradeListItemView.CellList> items;
	public ArrayList<Map<String, String>> itemMaps;
	protected ArrayList<Map<String, String>> cachedMaps;

	protected TradeResponse requestHelper = new TradeResponse();

	public TradeKeep_Base(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public TradeKeep_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		// initView must assign listView (and adapter) before initScrollListener runs, because that
		// method attaches the listener to listView at once.
		initView();

		initScrollListener();
	}

	protected void initView() {
	}

	protected void initScrollListener() {
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Runs only when scrolling stops and no load is in progress. For example, with
					// first visible 40, 10 visible and fewer rows than totalCount, nextStart
					// becomes 50 and loadPage(0) is called.
					if (!loading) {
						itemCount = adapter.getCount();
						Logger
								.debugWithTag("TradeKeep_Base", "ScrollChanged mCount = " + itemCount
										+ " : mTotalNum = " + totalCount);
						if (itemCount < totalCount) {
							if (nextStart <= firstVisible) {
								loading = true;
								adapter.setLoading(true);
							}
							pageSize = 50;
							nextStart = firstVisible + visibleCount;
							loading = true;
							loadPage(0);
						}
					}
				}
			}
		};

		listView.setOnScrollListener(scrollListener);
	}
	
	/**
	 * For each entry in app.stockList, fills in the name of every row whose code matches, and
	 * rebuilds the rows of the current page with the row's own order item.
	 */
	protected void applyStockNames() {
		int count = app.stockList.size();
		for (int i = 0; i < count; i++) {
			MarketData marketData = app.stockList.get(i);
			for (int j = 0; j < itemMaps.size(); j++) {
				Map<String, String> map = itemMaps.get(j);
				String zqdm = map.get("证券代码");
				if (zqdm.compareTo(marketData.marketCode) == 0) { 
					map.put("证券名称", marketData.marketLabel);
					// Maps a row to session.stockInfo relative to nextStart. With nextStart 50,
					// row 52 uses stockInfo entry 2. Rows outside that range keep the new name in
					// their map, but their cell is not rebuilt.
					int k = j - nextStart;
					if (k >= 0 && k < app.session.stockInfo.size()) {
						FundAccount.OrderItem item = app.session.stockInfo.get(k);
						items.set(j, buildItemWithInfo(map, item));
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns null here; subclasses override it to build a row's cells.
	 */
	protected TradeListItemView.CellList buildItem(Map<String, String> map) {
		return null;
	}

	protected TradeListItemView.CellList buildItemWithInfo(Map<String, String> map, FundAccount.OrderItem item) {
		return null;
	}

	protected void onCustomMessage(Message msg) {
	}

	protected void onSuccessMessage(Message msg) {
	}

	/* Handlers */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				onSuccessMessage(msg);
				break;
			case 210:
				onCustomMessage(msg);
				break;
			case 201:
				handleRetError(msg);
				break;
			case 204:
				handleDisconnect(msg);
				break;
			case 203:
				handleTimeout(msg);
				break;
			case 202:
				handleLock(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only false has an effect: it clears the loading flag and the adapter's loading state.
	 * Passing true changes nothing.
	 */
	protected void setLoading(boolean flag) {
		if (!flag) {
			if (loading) {
				loading = false;
			}
			if (adapter != null) {
				adapter.setLoading(false);
			}
		}
	}

	/** 通用应答处理 */
	public void handleRetError(Message msg) {
		Logger.debugWithTag("TradeKeep_Base", "proc_MSG_RET_ERROR");
		setLoading(false);
		// msg.obj is cast to a String. An empty string only clears the loading state.
		String str = (String) msg.obj;
		if (str.length() > 0) {
			DialogUtil.showAlert(context, "提示", str);
		}
	}

	public void handleTimeout(Message msg) {
		Logger.debugWithTag("TradeKeep_Base", "proc_MSG_TIMEOUT");
		setLoading(false);
		// Unlike the activity's handlers, these dialogs are shown without checking login state,
		// and their buttons call exitTrade directly.
		new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	public void handleLock(Message msg) {
		Logger.debugWithTag("TradeKeep_Base", "proc_MSG_LOCK");
		setLoading(false);

		new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	public void handleDisconnect(Message msg) {
		Logger.debugWithTag("TradeKeep_Base", "proc_MSG_DISCONNECT");
		setLoading(false);
		new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainActivity.exitTrade();
					}
				}).create().show();
	}

	protected void loadPage(int status) {
	}

	public void clearItems() {
		if (items != null && items.size() > 0) {
			items.clear();
		}
		if (itemMaps != null && itemMaps.size() > 0) {
			itemMaps.clear();
		}
		if (cachedMaps != null && cachedMaps.size() > 0) {
			cachedMaps.clear();
		}
		// Requires a non-null adapter even when every list is already empty.
		adapter.notifyDataSetChanged();
	}

	protected Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Message 100 fills in names only when at least one market data entry exists.
				if (app.stockList.size() >= 1)
					applyStockNames();
				break;
			default:
				break;
			}
		}
	};
}
