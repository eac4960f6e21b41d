/*
 * Hosts the broker screen. It inflates its layout and looks up a stock price view, a price board
 * and two broker scrollers, typed 0 for buying and 1 for selling, then clears them. Whenever its
 * window becomes visible, it fetches the app's current stock and pushes that same MarketData into
 * all four children. setHandler passes the handler and app down to both scrollers. The scrollers'
 * tables receive them only this way, since they are built before any handler exists.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class BrokerView extends LinearLayout {

	public static final String TAG = BrokerView.class.getSimpleName();

	protected QLMobile app = null;
	protected Context context = null;
	protected Handler handler = null;
	protected View view = null;

	MarketData stockData = null;

	private Ctrl_StockPrice stockPriceView = null;
	private Ctrl_HK10_TenPrice priceBoardView = null;

	private Ctrl_HK10_Scroller buyScroller = null;
	private Ctrl_HK10_Scroller sellScroller = null;

	public BrokerView(Context context) {
		super(context);
		// The application context must be a QLMobile, or this cast throws ClassCastException.
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	public BrokerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG, "onFinishInflate");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != View.GONE) {
			Logger.debugWithTag(TAG, "onWindowVisibilityChanged");
			// Only VISIBLE triggers a refresh. INVISIBLE passes the outer check but only logs.
			if (visibility == View.VISIBLE) {
				// 读取股票数据
				stockData = app.getCurrentStock();
				updateAllData();
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		if (buyScroller != null) {
			buyScroller.setHandler(handler);
			buyScroller.setApp(app);
		}
		if (sellScroller != null) {
			sellScroller.setHandler(handler);
			sellScroller.setApp(app);
		}
	}

	public void initView() {
		Logger.infoWithTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.stockinfo_broker, null);
			this.addView(view);
			// The view was inflated without a parent, so addView gives it default layout params,
			// which are then stretched to fill this layout.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			view.setLayoutParams(params);
		}
		// This hook runs after inflation but before lookup, so subclasses can work on the inflated
		// tree first.
		onViewInitialized();
		findViews();
	}

	public void findViews() {
		stockPriceView = (Ctrl_StockPrice) findViewById(R.id.layout_stockprice);

		// The null guards keep earlier references if findViews runs again. Only stockPriceView is
		// looked up every time.
		if (priceBoardView == null) {
			priceBoardView = (Ctrl_HK10_TenPrice) findViewById(R.id.layout_priceboard);
		}

		if (buyScroller == null) {
			buyScroller = (Ctrl_HK10_Scroller) findViewById(R.id.scrolllayout_buy);
			buyScroller.setType(0);
		}
		if (sellScroller == null) {
			sellScroller = (Ctrl_HK10_Scroller) findViewById(R.id.scrolllayout_sell);
			sellScroller.setType(1);
		}
		resetViews();
	}

	public void onViewInitialized() {
	}

	public void updateAllData() {
		Logger.debugWithTag(TAG, "updateAllData");
		stockData = app.getCurrentStock();
		// Logs the first ten ask-queue entries, so stockData must be non-null here and askQueue
		// must hold at least ten items.
		for (int i = 0; i < 10; i++) {
			Logger.errorWithTag("当前股票数据brock:",stockData.askQueue[i]+"");
		}
		if (stockPriceView != null) {
			stockPriceView.setStockData(stockData);
		}
		if (priceBoardView != null) {
			priceBoardView.setStockData(stockData);
		}

		if (buyScroller != null) {
			buyScroller.setStockData(stockData);
		}
		if (sellScroller != null) {
			sellScroller.setStockData(stockData);
		}
	}

	public void resetViews() {
		if (priceBoardView != null) {
			priceBoardView.onDataUpdated();
		}
		if (buyScroller != null) {
			buyScroller.resetTables();
		}
		if (sellScroller != null) {
			sellScroller.resetTables();
		}
	}
}
