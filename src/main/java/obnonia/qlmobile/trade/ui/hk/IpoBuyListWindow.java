/*
 * Keeps one shared popup that fills the screen with an IPO buy list and a cancel button, and shows
 * it centred over a given anchor view. getInstance creates it the first time. Later calls
 * overwrite the app, context, handler, anchor and filter and rebuild the whole popup, so each call
 * inflates a new layout and a new PopupWindow. During each build the list gets a back reference to
 * this window, the stored parent buy type and the filter text.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class IpoBuyListWindow {

	public static final String TAG = IpoBuyListWindow.class.getSimpleName();

	/**
	 * Shared instance handed out by getInstance; nothing here resets it, so it keeps the last
	 * context passed in.
	 */
	static IpoBuyListWindow instance = null;

	QLMobile app;
	// 上下文
	Context context;

	// 触发显示组开窗的View
	View anchorView;

	// 承载组开窗的控件
	TradeIPO_Buy_List buyList;

	// 当前父窗体的购买类型
	int parentBuyType;

	/**
	 * Passed to the list's refreshCtrls each time the popup is built.
	 */
	String filterText;

	// 组开窗
	PopupWindow popupWindow;

	// 泡泡窗体的自定义布局控件
	View contentView;

	Handler handler;

	// 当前父窗体的引用
	TradeIPO_Buy buy;

	private IpoBuyListWindow(QLMobile app, Context context, Handler handler, View anchorView, String filterText) {

		this.app = app;
		this.context = context;
		this.handler = handler;
		this.anchorView = anchorView;
		this.filterText = filterText;

		initView();
	}

	/**
	 * Runs a fresh initView after the assignments, so the earlier PopupWindow is replaced and
	 * later dismiss calls reach only the new one.
	 */
	private void updateParams(QLMobile app, Context context, Handler handler, View anchorView, String filterText) {
		this.app = app;
		this.context = context;
		this.handler = handler;
		this.anchorView = anchorView;
		this.filterText = filterText;

		initView();
	}

	public static IpoBuyListWindow getInstance(QLMobile app, Context context, Handler handler, View anchorView, String filterText) {
		if (instance == null) {
			instance = new IpoBuyListWindow(app, context, handler, anchorView, filterText);
		} else {
			instance.updateParams(app, context, handler, anchorView, filterText);
		}

		return instance;
	}

	/**
	 * Relies on initView having created popupWindow, which the constructor and updateParams both
	 * do.
	 */
	public void show() {
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.trade_ipo_listwindow, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.searchwindow_bg));

		Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debugWithTag("SearchWnd", "onClick--->cancelBtn1");
				IpoBuyListWindow.this.dismiss();
				Logger.debugWithTag("SearchWnd", "onClick--->cancelBtn2");
			}
		});

		buyList = (TradeIPO_Buy_List) contentView.findViewById(R.id.group_list);
		buyList.setWnd(this);
		// Uses whatever setBuyType stored last; on the very first build this is 0, since
		// setBuyType needs an existing instance.
		buyList.setParentBuyType(parentBuyType);
		buyList.refreshCtrls(filterText);

	}

	public void setBuy(TradeIPO_Buy buy) {
		this.buy = buy;
	}

	/**
	 * Stores the type for later rebuilds and also pushes it into the current list, if one exists.
	 */
	public void setBuyType(int buyType) {
		parentBuyType = buyType;
		if (buyList != null) {
			buyList.setParentBuyType(buyType);
		}
	}

}
