/*
 * Shows a sorted, paged market list under a clickable column header. Column labels and field ids
 * come from the application's head config. A header tap picks a sort id and direction and sends a
 * sort query. When scrolling comes to rest, a query goes out for a window of rows around the
 * visible ones. Replies arrive through onDataReceived, which copies the application's current
 * stock list into row data at the reported start position and refreshes the adapter. mRequesting
 * and the adapter's loading flag go up when most queries are sent and come down on the next reply,
 * and item taps are ignored while mRequesting is raised.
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
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.IdMapper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.DataListAdapter;
import obnonia.qlmobile.ui.MessageHandler;
import obnonia.qlmobile.ui.MyListItemView;

public class Ctrl_StockSort_ZhiShu extends LinearLayout {

    protected QLMobile app = null;
    protected Context context = null;
    protected View rootView = null;
    private HVListView mListView = null;
    private DataListAdapter mAdapter;
    /**
     * Copy of the last window of rows received; its index 0 matches list position mStartPos.
     */
    private ArrayList<obnonia.qlmobile.data.MarketData> mDatas = new ArrayList<obnonia.qlmobile.data.MarketData>();
    /**
     * Row cells shown by the adapter, indexed by absolute list position and filled window by
     * window in loadListData.
     */
    private ArrayList<MyListItemView.DataSet> mViewDatas;

    public static final String TAG = Ctrl_StockSort_ZhiShu.class
            .getSimpleName();
    private boolean mRequesting = false;
    private int mTotalCount = 0;
    private int mListCount = 0;
    /**
     * Rows asked for per query: 10 after a reset, otherwise twice the visible row count.
     */
    private int mRequestNum = 10;
    private int mStartPos = 0;
    private int[] mColIDs = null;
    /**
     * Sort type of the previous header tap, used to drop a repeated tap on the first column.
     */
    private int mSortTypeLast = 0;
    /**
     * Holds the sort id in the low 7 bits, with bit 0x80 set for the descending direction.
     */
    private int mSortType = 0;// 0x80:降序 0x00：升序
    /**
     * Chooses which arrow setHeaderText appends; true appends the down arrow.
     */
    private boolean mSortAsc = true;
    /**
     * Only passed to loadHeadConfig; the sort queries send a stock type of 2.
     */
    public int stockType = 1006;
    /**
     * In mCADatas, entry 0 is the fixed first column and the rest fill the horizontally scrolling
     * part of the header.
     */
    private CharSequence[] mCAKeys = null, mCADatas = null;
    private MessageHandler mHandler;
    /**
     * Header TextViews in the same order as mCADatas, so setHeaderText can index both with one
     * counter.
     */
    private ArrayList<TextView> mHeadTVs = new ArrayList<TextView>();
    private int mHeadIndex = 0;

    protected View.OnClickListener headerClickListener;
    protected AdapterView.OnItemClickListener mItemClickListener;
    protected AbsListView.OnScrollListener mOnScrollListener;

    public Ctrl_StockSort_ZhiShu(Context context) {
        super(context);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initView();
    }

    public Ctrl_StockSort_ZhiShu(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initView();
    }

    private void initView() {
        Logger.infoWithTag(TAG, "initView");
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.stocksort_zhishu, null);
            this.addView(rootView);
            android.view.ViewGroup.LayoutParams params = rootView
                    .getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(params);
        }

        // Order matters: initConfig loads the labels that initHeader reads, initListView creates
        // the list view that initHeader attaches the header to, and resetSortState needs the
        // header views to exist.
        this.initConfig();
        this.initListView();
        this.initHeader();
        this.initListeners();

        mRequesting = true;
        mAdapter.setLoading(true);
        this.resetSortState();
        this.clearData();
    }

    public void setHandler(MessageHandler handler) {
        mHandler = handler;
    }

    /**
     * Returns to ascending on column 0; 0 & 0x7F stays 0. Passing header 0 to setHeaderText strips
     * any arrow and adds none, because it is the first column.
     */
    protected void resetSortState() {
        mSortType = 0;
        mSortAsc = true;
        mSortType &= 0x7F;// 默认升序
        View head = mHeadTVs.get(0);
        this.setHeaderText((TextView) head);
        mHeadIndex = 0;
    }

    private void resetRequestRange() {
        mStartPos = 0;
        mRequestNum = 10;
    }

    protected void initHeader() {
        Logger.debugWithTag(TAG, "initHeader");
        if (headerClickListener == null) {
            headerClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String headText = new String();
                    int i = 0;
                    // Strips a trailing arrow from the tapped label and looks for its column
                    // index; headText ends up as the stripped label whether or not a match is
                    // found.
                    for (i = 0; i < mCADatas.length; i++) {
                        headText = tv.getText().toString();
                        if (tv.getText().toString().endsWith("↓")
                                || tv.getText().toString().endsWith("↑")) {
                            headText = headText.substring(0,
                                    headText.length() - 1);
                        }
                        if (headText.compareToIgnoreCase(mCADatas[i].toString()) == 0) {
                            Logger.infoWithTag(TAG, "headText = " + headText + ", heads = "
                                    + mCADatas[i]);
                            break;
                        }
                    }
                    // 未匹配到列名时按第一列处理
                    if (i >= mCADatas.length) {
                        i = 0;
                    }
                    // Assumes app.hqSortIds is indexed in step with the header labels.
                    mSortType = IdMapper.mapId(app.hqSortIds[i]);
                    // Tapping the first column again with an unchanged sort id sends nothing;
                    // otherwise that column always sorts ascending, since it never carries an
                    // arrow.
                    if (headText.compareToIgnoreCase(mCADatas[0].toString()) == 0) {
						if (mSortTypeLast == mSortType) {
                            Logger.errorWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						}
						mSortAsc = true;
                        mSortType  &= 0x7F;
					}
					mSortTypeLast = mSortType;
					if (mSortType == 0) {
						Logger.errorWithTag(TAG, "Sort not! headText = " + headText);
					}
					Logger.infoWithTag(TAG, "Sort type = " + mSortType);
					mRequesting = true;
					mAdapter.setLoading(true);
					mStartPos = 0;
					mRequestNum = 10;
					// The direction comes from the arrow the label had before this tap. A down
					// arrow sets descending with bit 0x80; an up arrow or no arrow sets ascending.
					// Example: a plain label goes ascending and gets a down arrow, the next tap
					// goes descending and gets an up arrow, and a third tap goes back to
					// ascending.
					if (tv.getText().toString()
							.endsWith("\u2193")) {// 降序
						mSortAsc = false;
						mSortType  |= 0x80;
					} else if (tv.getText().toString()
							.endsWith("\u2191")) {// 升序
						mSortAsc = true;
						mSortType  &= 0x7F;
					} else {// 默认升序
						mSortAsc = true;
						mSortType  &= 0x7F;
					}
					setHeaderText(tv);
					mHeadIndex = i;
					app.setHandler(mHandler);
					requestStockSort(101, 2,
							mSortType, mStartPos, mRequestNum);
				}
			};
		}
		// Rebuilds the header from scratch, so repeated calls leave one row and one set of
		// TextViews.
		LinearLayout listheader = (LinearLayout) rootView
				.findViewById(R.id.listheader);
		listheader.removeAllViews();
		mHeadTVs.clear();
        LinearLayout hq_item = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.hq_list_item, null);
        LinearLayout item1 = (LinearLayout) hq_item.findViewById(R.id.item1);
        LinearLayout head = (LinearLayout) hq_item.findViewById(R.id.head);
        hq_item.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        head.setVerticalGravity(Gravity.CENTER);
        ViewGroup.LayoutParams pm = item1.getLayoutParams();
        pm.width = 100;
        item1.removeAllViews();
        item1.setLayoutParams(pm);
        item1.setPadding(0,0,0,0);
        ViewGroup.LayoutParams pm2 = head.getLayoutParams();
        // Column 1 is 120 px and each later column is 80 px. With 5 labels that gives 3 * 80 + 120
        // = 360, which equals 120 + 80 + 80 + 80.
        pm2.width = (mCADatas.length - 2) * 80 + 120;
        head.setLayoutParams(pm2);
        if (mCADatas != null) {
            int i = 0;
            // Only label 0 goes into item1, the fixed left part of the row.
            for (i = 0; i < 1; i++) {
                TextView tv = new TextView(context);
                LayoutParams tvLP = new LayoutParams(
                        i == 0 ? 120 : 80,
                        LayoutParams.WRAP_CONTENT, 17.0F);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.font_middle)));
                tv.setText(mCADatas[i]);
                tv.setTextColor(0xFF888888);
                tv.setOnClickListener(headerClickListener);
                item1.addView(tv, tvLP);
                mHeadTVs.add(tv);
            }
            // Labels 1 onward go into head; column 1 is 120 wide to match the width computed
            // above.
            for (i = 1; i < mCADatas.length; i++) {
                TextView tv = new TextView(context);
                LayoutParams tvLP = new LayoutParams(
                        i == 1 ? 120 : 80,
                        LayoutParams.WRAP_CONTENT, 17.0F);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.font_middle)));
                tv.setText(mCADatas[i]);
                tv.setTextColor(0xFF888888);
                tv.setOnClickListener(headerClickListener);
                head.addView(tv, tvLP);
                mHeadTVs.add(tv);
            }
        } else {
            Logger.errorWithTag(TAG, "heads==null!");
        }
		listheader.addView(hq_item);
        // Hands the scrolling header part and its total width to the list view.
        mListView.headerView = head;
        mListView.setWidth(pm2.width);
        Logger.debugWithTag(TAG, "mListView.mListHead = " + mListView.headerView);
    }

	/**
	 * The labels, detail labels and field ids are read after loadHeadConfig; mColIDs decides the
	 * cells of each row in loadListData.
	 */
	public void initConfig() {
		Logger.infoWithTag(TAG, "initConfig");
		app.loadHeadConfig(stockType);
		mCADatas = app.hqColumnLabels;
		mCAKeys = app.hqDetailLabels;
		mColIDs = app.hqDetailIds;
	}

	private void initListView() {
		if (null == mListView) {
			mListView = (HVListView) rootView.findViewById(R.id.listview);
			mViewDatas = new java.util.ArrayList<MyListItemView.DataSet>();
			mAdapter = new DataListAdapter(app, context, mListView, mViewDatas,
					9);
			mListView.setAdapter(mAdapter);
		}
	}

	private void initListeners() {
		mItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the list is moving or a query is outstanding.
				if (mListView.scrollState == HVListView.SCROLLING) {// 滑动时不触发
					Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (mRequesting) {
					return;
				}

				ArrayList<MarketData> stkArray = app.getStockList();

				// The stock list holds only the last received window, so the position is made
				// relative to mStartPos. For example, start 20 and position 23 select index 3.
				// Positions outside the window do nothing.
				int pos = position - mStartPos;
				Logger.infoWithTag(TAG, "onItemClick--->index = " + pos + ", pos = "
						+ position + ", start = " + mStartPos + ", count = "
						+ stkArray.size());
				if (pos >= 0 && pos < stkArray.size()) {
					Logger.debugWithTag(TAG, "onItemClick--->ok!");
					MarketData stock = (MarketData) stkArray.get(pos);
					app.setCurrentStock(stock);
					app.mainActivity
							.changeToStockInfoView(17);
				}
			}
		};
		mListView.setOnItemClickListener(mItemClickListener);

		mOnScrollListener = new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mListCount = mAdapter.getCount();
					// Once the adapter holds more rows than the reported total, no further window
					// is fetched.
					if (mListCount > mTotalCount) {// 至少说明最后一个数据已经到了
						return;
					}
					// The loading flag is raised only when the window does not move backwards; the
					// query is sent in both cases.
					if (mStartPos <= mFirstVisible) {
						mRequesting = true;
						mAdapter.setLoading(true);
					}
					// The window starts at the first visible row and spans twice the visible
					// count. For example, first visible 20 with 10 visible asks for 20 rows
					// starting at 20.
					mRequestNum = mVisibleCount * 2;
					mStartPos = mFirstVisible;
					Logger.debugWithTag(TAG, "onScrollStateChanged--->mStartPos = "
							+ mStartPos + ", mRequestNum = " + mRequestNum);
					requestStockSort(101, 2,
							mSortType, mStartPos, mRequestNum);
				}
			}

			// Only records positions; queries wait until the list comes to rest.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleCount = visibleItemCount;
				mFirstVisible = firstVisibleItem;
			}
		};
		mListView.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Expects the application's sort info and stock list to already hold the reply; the message
	 * itself is not read.
	 */
	public void onDataReceived(Message message) {
		if (mRequesting) {
			mRequesting = false;
			mAdapter.setLoading(false);
		}
		loadListData();
	}

	private void loadListData() {
		Logger.debugWithTag(TAG, "loadListData");
		// The start position from the reply replaces the requested one, so row placement and
		// item-click indexing follow the reply.
		mTotalCount = app.sortInfo.total;
		mStartPos = app.sortInfo.startPos;
		mDatas = (ArrayList<MarketData>) app.getStockList().clone();
		for (int i = 0; i < mDatas.size(); i++) {
		    MarketData marketData = mDatas.get(i);
			MyListItemView.DataSet ds = new MyListItemView.DataSet();
			String tag = String.valueOf(i);
			// One 80 px cell per configured field id, in mColIDs order.
			for (int j = 0; j < mColIDs.length; j++) {
				MarketData.FieldValue fv = marketData.getDisplayValue(
						mColIDs[j]);
				ds.addCell(fv.text,80,fv.color);
				tag += ", " + fv.text;
			}
			Logger.debugWithTag(TAG, tag);
			ds.trend = marketData.stepPrice;
			// The radar marker is shown only for a positive trendFlag.
			if(marketData.trendFlag > 0) {
				ds.showRadar = true;
            } else {
                ds.showRadar = false;
			}
			// Rows already present are overwritten in place; a row at or beyond the current size
			// is appended at the end.
			if (mStartPos + i < mViewDatas.size()) {
			    mViewDatas.set(mStartPos + i, ds);
			} else {
			    mViewDatas.add(ds);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers mHandler with the application before sending the query.
	 */
	private void requestStockSort(int cmd_id, int stockType, int sortType,
			int startPos, int requestNum) {
		Logger.debugWithTag(TAG, "RequestStockSort--->stocktype = " + stockType
				+ ", sorttype = " + sortType + ", start = " + startPos
				+ ", num = " + requestNum);
		app.setHandler(mHandler);
        NetRequests.sendDefaultStatusQuery(app.mainNet, cmd_id, stockType, sortType, startPos, requestNum);
	}

	/**
	 * Reloads the config and resets the window to start 0 and 10 rows, but keeps the current sort
	 * type.
	 */
	public void sendRequest() {
		Logger.debugWithTag(TAG, "sendRequest");
		mRequesting = true;
		mAdapter.setLoading(true);
		this.initConfig();
		this.clearData();
		app.setHandler(mHandler);
		requestStockSort(101, 2, mSortType,
				mStartPos, mRequestNum);
	}

	/**
	 * Resets the window to start 0 and 10 rows and empties both row lists.
	 */
	public void clearData() {
		resetRequestRange();
		mViewDatas.clear();
		mDatas.clear();
	}

	/**
	 * Latest values from onScroll, read when scrolling comes to rest.
	 */
	private int mVisibleCount = 0, mFirstVisible = 0;

	/**
	 * Removes the arrow from the first marked header found, then marks tv unless it is the first
	 * column.
	 */
	private void setHeaderText(TextView tv) {
		for (int i = 0; i < mCADatas.length; i++) {
			TextView tvt = (TextView) mHeadTVs.get(i);
			if (tvt.getText().toString().endsWith("↓")
					|| tvt.getText().toString().endsWith("↑")) {
				tvt.setText(tvt.getText().toString().substring(0,
						tvt.getText().length() - 1));
				tvt.setTextColor(0xFF888888);
				break;
			}
		}
		// The first column never shows an arrow.
		if (tv.getText().toString().compareToIgnoreCase(mCADatas[0].toString()) == 0)
			return;
		// The arrow follows mSortAsc: true gives the down arrow, false the up arrow. The next tap
		// on this header reads the arrow to pick the direction.
		if (mSortAsc) {
			tv.setText(tv.getText() + "\u2193");// 设置降序
			tv.setTextColor(0xFFFFFF00);
		} else {
			tv.setText(tv.getText() + "\u2191");// 设置升序
			tv.setTextColor(0xFFFFFF00);
		}
	}
}
