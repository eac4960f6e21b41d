/*
 * A paged query list for one trade function, driven by that function's ColumnConfig. The
 * constructor inflates the list, builds the header, hooks the scroll listener and sends a fresh
 * request. messageHandler takes the reply whose arg1 equals the config's msgId, and loadListData
 * writes its rows into listRows and listItems starting at startPos. When scrolling stops and the
 * adapter holds fewer rows than app.tradeResultCode, the next request starts just past the rows on
 * screen. The loading flag is set on every send and cleared on a matching reply or any error, so
 * no second page is asked for while one is open.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Query list shown inside a trade tab (function 108). Columns and the request come from the
 * function's ColumnConfig; rows are paged in 50 at a time as the list is scrolled. listRows holds
 * each row's values keyed by field id, listItems the cells the adapter draws, at the same index.
 */
public class Layout_Trade_Query extends LinearLayout {
	public static final String TAG = Layout_Trade_Query.class.getSimpleName();

	protected QLMobile app;
	protected Context context;
	protected TradeTabHost_Base hostActivity;
	protected int functionId;
	protected ColumnConfig functionInfo;

	protected HVListView listView;
	protected ArrayList<TradeListItemView.CellList> listItems;
	protected ArrayList<Map<Integer, String>> listRows;
	protected TradeListAdapter adapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;

	/**
	 * Starts as an empty response, so the field is never null before the first reply.
	 */
	protected TradeResponse response = new TradeResponse();
	/**
	 * True from sendRequest until a matching reply or an error arrives; while it is set, the
	 * scroll listener sends nothing.
	 */
	protected boolean loading;
	/**
	 * The index in listRows where the next reply's first row is written; 0 for a fresh load.
	 */
	protected int startPos = 0;
	protected int pageSize = 50;
	/**
	 * visibleCount and firstVisible are updated by onScroll and read only when scrolling goes
	 * idle.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;

	protected Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// only the reply to this list's own request
				if (msg.arg1 == functionInfo.info.msgId) {
					setLoading(false);
					response = (TradeResponse) msg.obj;
					loadListData();
				}
				break;
			case 201:
			case 202:
			case 203:
			case 204:
				// Any error, lock, timeout or disconnect clears loading so scrolling can ask
				// again. The alert appears only when obj is a non-empty String.
				setLoading(false);
				if (msg.obj instanceof String && ((String) msg.obj).length() > 0) {
					DialogUtil.showAlert(context, "提示", (String) msg.obj);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Layout_Trade_Query(Context context, TradeTabHost_Base hostActivity, int functionId) {
		super(context);
		this.context = context;
		this.hostActivity = hostActivity;
		this.functionId = functionId;
		app = (QLMobile) context.getApplicationContext();
		setOrientation(VERTICAL);
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep_stock, null);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = (HVListView) contentView.findViewById(R.id.listview);
		listItems = new ArrayList<TradeListItemView.CellList>();
		listRows = new ArrayList<Map<Integer, String>>();
		// The adapter draws the same listItems list that loadListData fills, so only
		// notifyDataSetChanged is needed after an update.
		adapter = new TradeListAdapter(app, context, messageHandler, listView, listItems, 32);
		listView.setAdapter(adapter);

		// functionInfo must be loaded before buildHeader and sendRequest, because both read it.
		functionInfo = app.accountStore.getColumnConfig(functionId);
		buildHeader((LinearLayout) contentView.findViewById(R.id.listHeader));
		bindListeners();
		sendRequest(1);
	}

	/** The first header is the fixed column, the rest scroll sideways with the rows. */
	protected void buildHeader(LinearLayout listHeader) {
		CharSequence[] headers = functionInfo.headers;
		LinearLayout headerItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout main = (LinearLayout) headerItem.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) headerItem.findViewById(R.id.head);
		main.removeAllViews();
		ViewGroup.LayoutParams headParams = head.getLayoutParams();
		// The scrolling part is 100 px per header after the first; for example, 6 headers give a
		// width of 500.
		headParams.width = (headers.length - 1) * 100;
		head.setLayoutParams(headParams);
		for (int i = 0; i < headers.length; i++) {
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			// Headers of 8 or more characters get the small font.
			label.setTextSize((int) getResources().getDimension(headers[i].length() >= 8 ? R.dimen.font_small : R.dimen.font_xmid));
			label.setText(headers[i]);
			(i == 0 ? main : head).addView(label, new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, 17));
		}
		listHeader.removeAllViews();
		listHeader.addView(headerItem);
		// The list receives the scrolling header and its width.
		listView.headerView = head;
		listView.setWidth(headParams.width);
	}

	protected void bindListeners() {
		scrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// the next page starts just past the rows on screen, once scrolling stops
				if (scrollState == SCROLL_STATE_IDLE && !loading && adapter.getCount() < app.tradeResultCode) {
					// The start is derived from the screen position, not the list size. With 50
					// rows loaded, a first visible row of 20 and 12 visible rows give a start of
					// 32, so rows 32 to 49 are overwritten and the rest are appended.
					startPos = firstVisible + visibleCount;
					sendRequest(0);
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	/** mode 0 fetches the next page, any other mode starts over. */
	protected void sendRequest(int mode) {
		// Any non-zero mode clears both lists and restarts at row 0, which is why the constructor
		// passes 1.
		if (mode != 0) {
			listRows.clear();
			listItems.clear();
			startPos = 0;
		}
		loading = true;
		adapter.setLoading(true);
		Logger.debugWithTag(TAG, "sendRequest--->function_id = " + functionId + ", start = " + startPos);
		// The network object is shared, so it is pointed at this list's handler before each send
		// to route the reply here.
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.sendCustomRequest(functionInfo.info.requestType, functionInfo.info.msgId, startPos, pageSize,
				functionInfo.info.queryFlag, functionInfo.info.queryOption, "", "");
	}

	protected void setLoading(boolean isLoading) {
		loading = isLoading;
		adapter.setLoading(isLoading);
	}

	/** Rows of the reply go in at startPos; rows past the server's total are dropped. */
	protected void loadListData() {
		int total = app.tradeResultCode;
		// The loop stops at the reply's record count or the server total. For example, a total of
		// 120 with startPos 100 keeps only 20 rows of a 50-row reply.
		for (int i = 0; i < response.getRecordCount() && startPos + i < total; i++) {
			response.moveToRow(i);
			Map<Integer, String> row = new HashMap<Integer, String>();
			for (int j = 0; j < functionInfo.fieldIndexes.length; j++) {
				row.put(functionInfo.fieldIndexes[j], response.getString(functionInfo.fieldIndexes[j]));
			}
			// trade type (colour), contract text
			row.put(20, response.getString(20));
			row.put(34, response.getString(34));
			TradeListItemView.CellList cells = new TradeListItemView.CellList();
			int color = Color.BLACK;
			int type = response.getInt(20);
			// Trade types 1, 5, 48 and 50 draw red, types 2, 6, 49 and 51 draw green, and any
			// other type draws black.
			if (type == 1 || type == 5 || type == 48 || type == 50) {
				color = TradeColors.RED;
			} else if (type == 2 || type == 6 || type == 49 || type == 51) {
				color = TradeColors.GREEN;
			}
			for (int j = 0; j < functionInfo.columnIds.size(); j++) {
				// Cells follow the order of columnIds; a column id missing from the row gives a
				// null cell text.
				cells.addCell(row.get(functionInfo.columnIds.get(j)), 100, color);
			}
			// Filled positions are replaced and new ones appended, keeping listRows and listItems
			// at the same index.
			if (startPos + i < listRows.size()) {
				listRows.set(startPos + i, row);
				listItems.set(startPos + i, cells);
			} else {
				listRows.add(row);
				listItems.add(cells);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
