/*
 * Hosts the trading holdings screen: a fund-figures panel stacked above a holdings list in one
 * container, plus a sell-order panel, with a ViewFlipper showing one of the two at a time.
 * onCreate builds both once, stores them in views under view types 11 (holdings) and 13 (selling),
 * and publishes this activity on the application object, through which the holdings list later
 * reaches sellOrderPanel, sellOrderView and switchView. Three tab buttons choose the fund type the
 * fund panel shows. The Handler passes messages to one panel by what and arg1.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

/**
 * 交易->持股
 */
public class SH_TradeKeepActivity extends Activity {
	

	QLMobile app;// 全局对象
	Context context;
	LayoutInflater inflater;
	public SH_TradeKeep_Fund fundView;
	public SH_TradeKeep_Stock stockView;
	// 三个按钮
	public Button firstTab;
	public Button secondTab;
	public Button thirdTab;
	// 卖出画面
	protected View sellOrderView;
	protected SH_TradeBuySell_SellOrder sellOrderPanel;
	
	private Animation inAnimLeft;
	private Animation outAnimLeft;
	private Animation inAnimRight;
	private Animation outAnimRight;
	private ViewFlipper flipper;
	public Map<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * Type of the view the flipper now shows, 11 for holdings or 13 for selling; switchView
	 * compares against it to pick the slide direction and to skip a switch to the same view.
	 */
	public int viewType = 11;
	
	
	
	public LinearLayout container;
	private View currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debugWithTag("SH_TradeKeepActivity", "onCreate");
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sh_trade_keep);
		app = ((QLMobile) getApplication());
		context = this;
		// The holdings list reaches this instance through app.shTradeKeepActivity, so this must be
		// set before its rows can be tapped.
		app.shTradeKeepActivity = this;
		inflater = LayoutInflater.from(getParent());
		
		inAnimLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outAnimLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inAnimRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_in_right);
		outAnimRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);
		int width = app.screenWidth / 3;
		firstTab = ((Button) findViewById(R.id.button_1));
		firstTab.setOnClickListener(this.tabClickListener);
		// The first tab starts selected; the other two get the unselected background and blue text
		// that clickTab also applies.
		currentTab = firstTab;

		secondTab = ((Button) findViewById(R.id.button_2));
		secondTab.setOnClickListener(this.tabClickListener);
		secondTab.setBackgroundResource(R.drawable.trade_menu_n);
		secondTab.setTextColor(TradeColors.BLUE);
		
		thirdTab = ((Button) findViewById(R.id.button_3));
		thirdTab.setOnClickListener(this.tabClickListener);
		thirdTab.setBackgroundResource(R.drawable.trade_menu_n);
		thirdTab.setTextColor(TradeColors.BLUE);
		
		container = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams containerParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container.setLayoutParams(containerParams);
		container.setOrientation(LinearLayout.VERTICAL);
		
		
		// The casts need the layouts' root elements to be these panel classes; the fund panel sits
		// above the holdings list in the vertical container.
		fundView = (SH_TradeKeep_Fund) inflater.inflate(
				R.layout.sh_trade_keep_fund, null);
		container.addView(fundView);
		
		stockView = (SH_TradeKeep_Stock) inflater.inflate(R.layout.sh_trade_keep_stock,null);
		container.addView(stockView);
		
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		// Emptying the flipper leaves the container as its only child, which switchView relies on
		// when it removes child 0 after each flip.
		flipper.removeAllViews();
		flipper.addView(container);
		views.put(viewType, container);
		
		// The sell view is built once and reused; it is stored under 13, the type the holdings
		// list passes to switchView when a row is tapped.
		sellOrderView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
		sellOrderPanel = (SH_TradeBuySell_SellOrder) sellOrderView.findViewById(R.id.Sell_Order);
		sellOrderPanel.ownerViewType = 11;
		sellOrderPanel.showBackButton();
		views.put(13, sellOrderView);
		
		SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) sellOrderView.findViewById(R.id.Stock_Board);
		sellOrderPanel.setStockBoard(stockBoard);
		sellOrderPanel.setTradeType(1);
		stockBoard.setBuySellView(sellOrderPanel);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Logger.debugWithTag("SH_TradeKeepActivity", "onDestroy");
		
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();  
        Logger.debugWithTag("SH_TradeKeepActivity", "onPause");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Clearing focus on the three sell inputs and hiding the soft keyboard keeps it from
        // staying up while the screen is paused.
        if( sellOrderPanel != null )
		{
			sellOrderPanel.m_edit_code.clearFocus();
			sellOrderPanel.m_edit_trade_amount.clearFocus();
			sellOrderPanel.m_edit_trade_price.clearFocus();
			imm.hideSoftInputFromWindow(sellOrderPanel.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
    } 

	@Override
	protected void onResume() {
		Logger.debugWithTag("SH_TradeKeepActivity", "onResume");
		
		// Figures are blanked unless skipNextRequest is set; this runs before the block below,
		// which may clear that flag.
		if (fundView != null && !app.skipNextRequest) {
			fundView.clearValues();
			
		}
		
		// Any resume while the sell view is up switches straight back to the holdings container.
		if (viewType != 11) {
			Logger.warnWithTag("SH_TradeKeepActivity", "onResume->Back to stock");
			switchView(11, app.shTradeKeepActivity.container);
		}
		
		stockView.loadConfig();
		
		// With no fund account nothing is requested; otherwise a set skipNextRequest is consumed
		// to skip one refresh, else page request 1 restarts the list at position 0.
		if (app.session.fundAccount.length() != 0) {
			if (app.skipNextRequest) {
				app.skipNextRequest = false;
			} else {
				stockView.onPageRequested(1);
			}
		}
		
		// Tab to fund type: first is 1, second 2, third 4, the same mapping clickTab uses.
		if (currentTab == firstTab) {
			fundView.showFundInfo(1);
		} else if (currentTab == secondTab) {
			fundView.showFundInfo(2);
		} else if (currentTab == thirdTab) {
			fundView.showFundInfo(4);
		}
		
		super.onResume();
	}
	

	Handler handler = new Handler() {
		// what 200 (refresh) and 201 (error) go to the holdings list when arg1 is 10 and to the
		// fund panel when it is 2; 202, 203, 204 and 210 always go to the holdings list.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 刷新列表
				if (msg.arg1 == 10) { // 持股
					stockView.onDataMessage(msg);
				}
				else if (msg.arg1 == 2) {// 资金
					fundView.handleRefresh(msg);
				}
				break;
			case 201:// 错误信息
				if (msg.arg1 == 10) { // 持股
					stockView.onErrorMessage(msg);
				}
				else if (msg.arg1 == 2) {// 资金
					fundView.showMessage(msg);
				}
				
				break;
			case 202: // 锁屏
				stockView.onLockMessage(msg);
				break;
			case 203: // 超时
				stockView.onTimeoutMessage(msg);
				break;
			case 204: // 断开连接
				stockView.onDisconnectMessage(msg);
				break;
			case 210:
				stockView.onCustomMessage(msg);
				break;
			default:
				break;
			}
			

			super.handleMessage(msg);
		}
	};

	

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			clickTab(v);
		}
	};

	// 资金, 股票, 基金
	public void clickTab(View v) {


		if (v == null) {
			Logger.errorWithTag("SH_TradeKeepActivity", "clickTab -> v==null!");
			return;
		}

		// The previous tab gets the unselected look before the tapped one is highlighted; both
		// casts require the views to be Buttons.
		if (currentTab != null) {
			currentTab.setBackgroundResource(R.drawable.trade_menu_n);
			((Button) currentTab).setTextColor(TradeColors.BLUE);
		}
		
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button) v).setTextColor(TradeColors.YELLOW);
		currentTab = v;

		if (v == firstTab) {
			fundView.showFundInfo(1);
		} else if (v == secondTab) {
			fundView.showFundInfo(2);
		} else if (v == thirdTab) {
			fundView.showFundInfo(4);
		}
		
		
	}

	/**
	 * A higher index than the current type slides in with the left animations (11 to 13), a lower
	 * one with the right animations (13 to 11). newView must have no parent when added; removing
	 * the old child detaches it so it can be passed in again later.
	 */
	public void switchView(int index, View newView) {
		
		if (index == viewType) {
			Logger.errorWithTag("SH_TradeKeepActivity", "ChangeViewAnimation--->index == mViewType_Stock, " + viewType);
			return;
		}
		
		flipper.addView(newView);
		
		Animation left = inAnimLeft;
		Animation right = outAnimLeft;
		
		
		if (index > viewType) {
			left = inAnimLeft;
			right = outAnimLeft;
		}else {
			left = inAnimRight;
			right = outAnimRight;
		}
		
		viewType = index;
		
		flipper.setInAnimation(left);
		flipper.setOutAnimation(right);
		flipper.showNext();
		
		// After showNext the new view is child 1; removing child 0 leaves it as the flipper's
		// single child.
		flipper.removeViewAt(0);
		
		Logger.debugWithTag("SH_TradeKeepActivity", "ChangeViewAnimation--->mViewType_Stock = " + viewType);
	}

	/**
	 * Every key is reported unhandled and super is skipped, so the default Activity key handling,
	 * Back included, does not run here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Redraws the list rows and recomputes the fund label widths from the current display metrics.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		stockView.refreshItems2();
		fundView.updateLayoutWidths();

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	/**
	 * The null checks let this run before onCreate has built the panels.
	 */
	public void resetViews(){
		if (fundView != null) {
			fundView.clearValues();
		}
		if (stockView != null) {
			stockView.clearData();
		}
	}

}
