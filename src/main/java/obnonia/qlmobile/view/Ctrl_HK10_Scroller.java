/*
 * Shows one side of the broker queue as two swipeable table pages inside a ScrollLayout, with two
 * page-indicator images. setType chooses the side. setStockData then splits that side's first 40
 * flag entries, sending 0–19 to the first table and 20–39 to the second. It registers as the
 * ScrollLayout's screen listener, so page changes switch the indicators and close table popups. It
 * also forwards the handler and app to both tables.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ScrollLayout;

public class Ctrl_HK10_Scroller extends LinearLayout implements ScrollLayout.OnScreenChangeListener {

	public static final String TAG = Ctrl_HK10_Scroller.class.getSimpleName();

	protected QLMobile app = null;
	protected View view = null;
	protected Context context = null;
	protected Handler handler = null;

	private ImageView page1Indicator = null;
	private ImageView page2Indicator = null;

	private ScrollLayout scrollLayout = null;
	private Ctrl_HK10_Table table1 = null;
	private Ctrl_HK10_Table table2 = null;

	private MarketData stockData = null;

	/** 0: 买盘, 1: 卖盘 */
	public int type = 0;

	public Ctrl_HK10_Scroller(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ctrl_HK10_Scroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public View getView() {
		return view;
	}

	public void initView() {
		Logger.infoWithTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.stockinfo_broker_scroller, null);
			this.addView(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(params);
		}
		onViewInitialized();
		findViews();
	}

	public void findViews() {
		page1Indicator = (ImageView) findViewById(R.id.page1);
		page2Indicator = (ImageView) findViewById(R.id.page2);
		if (scrollLayout == null) {
			scrollLayout = (ScrollLayout) findViewById(R.id.scrolllayout_table);
			// Registering here makes onScreenChange run on every page switch.
			scrollLayout.onScreenChangeListener = this;
		}
		if (table1 == null) {
			table1 = (Ctrl_HK10_Table) findViewById(R.id.layout_table_1);
			// During construction handler is still null, so the tables get a real handler only
			// when setHandler is called later.
			table1.setHandler(handler);
		}
		if (table2 == null) {
			table2 = (Ctrl_HK10_Table) findViewById(R.id.layout_table_2);
			table2.setHandler(handler);
		}
	}

	public void onViewInitialized() {
	}

	public void setStockData(MarketData stockData) {
		this.stockData = stockData;
		updateControls();
	}

	public void updateControls() {
		if (stockData == null) {
			Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
		} else {
			// If type is neither 0 nor 1, both lists stay empty and isBuy stays false, so both
			// tables get empty order lists.
			boolean isBuy = false;
			// 添加排序号
			ArrayList<Integer> orderNumLst_1 = new ArrayList<Integer>();
			if (type == 0) {
				isBuy = true;
				// bidFlags and askFlags must each hold at least 40 entries for the two loops, and
				// each flag is cast to int.
				for (int i = 0; i < 20; i++) {
					orderNumLst_1.add((int) stockData.bidFlags[i]);
				}
			} else if (type == 1) {
				isBuy = false;
				for (int i = 0; i < 20; i++) {
					orderNumLst_1.add((int) stockData.askFlags[i]);
				}
			}
			// 添加数据
			table1.setTableData(stockData, orderNumLst_1, isBuy);
			// 添加排序号
			ArrayList<Integer> orderNumLst_2 = new ArrayList<Integer>();
			if (type == 0) {
				isBuy = true;
				// For the second page, bidFlags[20] becomes element 0 of table2's list.
				for (int i = 20; i < 40; i++) {
					orderNumLst_2.add((int) stockData.bidFlags[i]);
				}
			} else if (type == 1) {
				isBuy = false;
				for (int i = 20; i < 40; i++) {
					orderNumLst_2.add((int) stockData.askFlags[i]);
				}
			}
			// 添加数据
			table2.setTableData(stockData, orderNumLst_2, isBuy);
		}
	}

	public void resetTables() {
		if (scrollLayout != null) {
			// Returning to the first page and clearing both tables leaves a blank state until the
			// next setStockData.
			scrollLayout.setToScreen(0);
		}
		if (table1 != null) {
			table1.clearCtrls();
		}
		if (table2 != null) {
			table2.clearCtrls();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onScreenChange(int pageIndex) {
		// Other page indexes leave the indicators unchanged but still close both popups.
		if (pageIndex == 0) {
			page1Indicator.setImageResource(R.drawable.on);
			page2Indicator.setImageResource(R.drawable.off);
		} else if (pageIndex == 1) {
			page1Indicator.setImageResource(R.drawable.off);
			page2Indicator.setImageResource(R.drawable.on);
		}
		if (table1 != null) {
			table1.dismissPopup();
		}
		if (table2 != null) {
			table2.dismissPopup();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		if (table1 != null) {
			table1.setHandler(handler);
		}
		if (table2 != null) {
			table2.setHandler(handler);
		}
	}

	/**
	 * The tables receive the app only through this method, which BrokerView.setHandler calls.
	 */
	public void setApp(QLMobile app) {
		this.app = app;
		if (table1 != null) {
			table1.setApp(app);
		}
		if (table2 != null) {
			table2.setApp(app);
		}
	}
}
