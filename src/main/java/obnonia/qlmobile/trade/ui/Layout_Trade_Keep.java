/*
 * Shows a holdings screen made of a currency tab strip, a fund panel and a stock panel.
 * Construction inflates the layout, creates the tab listener, adds both panels, fills the strip
 * with three currency tokens and then requests stock data. Choosing a currency tab refreshes the
 * fund panel with that currency's code; refreshData asks the stock panel for data when an account
 * is set.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Layout_Trade_Keep extends LinearLayout {
	public static final String TAG = Layout_Trade_Keep.class.getSimpleName();
	protected View contentView;
	protected QLMobile app;
	protected Context context;
	protected Layout_Trade_Keep_Fund fundView;
	protected Layout_Trade_Keep_Stock stockView;
	protected Ctrl_Trade_SubTitle subTitle;
	Ctrl_Trade_SubTitle.OnButtonChangedListener subTitleListener;
	private ArrayList<Token> subTitleItems = new ArrayList<Token>();
	protected TradeTabHost_Base tabHost;
	/**
	 * Starts at 0, which is not among currencyIds, so the first selection always fills the fund
	 * panel.
	 */
	int selectedId = 0;
	/**
	 * Parallel to currencyIds: index i gives a tab's name and its id.
	 */
	private static final String[] currencyNames = new String[] { "人民币CNY",
			"美元USD", "港币HKD" };
	private static final int[] currencyIds = new int[] { 1000, 1001, 1002 };

	public Layout_Trade_Keep(Context context, TradeTabHost_Base tabHost) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tabHost = tabHost;
		initView();
	}

	private void initView() {
		Logger.infoWithTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.layout_trade_keep, null);
			addView(contentView);
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(params);
		}

		// The listener and fundView must exist before updateSubTitle, because its
		// setSelectedButtonByIndex(0) fires the listener, which calls fundView.fillValues(1) for
		// CNY.
		initListener();
		initSubViews();
		updateSubTitle();
		refreshData();
	}

	private void initSubViews() {
		if (fundView == null) {
			fundView = new Layout_Trade_Keep_Fund(context, tabHost);
			fundView.setParentView(this);
			((LinearLayout) contentView).addView(fundView);
		}

		if (stockView == null) {
			stockView = new Layout_Trade_Keep_Stock(context, tabHost);
			stockView.setParentView(this);
			((LinearLayout) contentView).addView(stockView);
		}
	}

	private void initListener() {
		subTitleListener = new Ctrl_Trade_SubTitle.OnButtonChangedListener() {

			@Override
			public void onButtonChanged(View selectedBtn, int selectedIndex,
					int selectedId, String selectedText) {
				// Selecting the tab that is already current does nothing.
				if (Layout_Trade_Keep.this.selectedId != selectedId) {
					Layout_Trade_Keep.this.selectedId = selectedId;
					// money type per currency: 1 for CNY, 2 for USD, 4 for HKD
					if (selectedId == currencyIds[0]) {
						fundView.fillValues(1);
					} else if (selectedId == currencyIds[1]) {
						fundView.fillValues(2);
					} else if (selectedId == currencyIds[2]) {
						fundView.fillValues(4);
					}
				}
			}
		};
	}

	protected void updateSubTitle() {
		if (subTitle == null) {
			subTitle = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title);
		}

		// Appends three tokens to subTitleItems on each call.
		for (int i = 0; i < currencyNames.length; i++) {
			Token value = new Token(currencyIds[i], currencyNames[i]);
			subTitleItems.add(value);
		}

		// Style 2, full screen width, four visible slots; with three tabs, each gets a third of
		// the width. CNY is preselected.
		subTitle.updateView(2, app.displayMetrics.widthPixels, (int) getResources().getDimension(R.dimen.trade_title_height), 4,
				currencyIds[0], "持仓", subTitleItems);
		subTitle.setOnButtonChangedListener(subTitleListener);
		subTitle.setSelectedButtonByIndex(0);
		
		// A tab host of type 1 hides the currency strip; the fund panel still got its CNY values
		// from the selection above.
		if(tabHost.tabType == 1)
		{
			subTitle.setVisibility(View.GONE);
		}
	}

	public void refreshData() {
			// With an empty account, no request is sent.
			if(app.session.account.length() != 0)
			{
				// The skip flag is used once: it suppresses one request and is reset, so the next
				// call sends one.
				if(app.skipNextRequest)
				{
					app.skipNextRequest = false;
				}
				else {
					// send request
					stockView.sendRequest(1);
				}
			}

	}
}
