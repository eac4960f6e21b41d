/*
 * An IPO screen with three tabs: appliable, buy and applied. A ViewFlipper holds only the visible
 * page. clickTab restyles the buttons, creates a page on first use, refreshes list data for the
 * appliable and applied tabs, then calls showPage. showPage adds the new page, slides it in and
 * removes the old one. onResume reloads the appliable list unless app.skipNextRequest asks to skip
 * one request. The back key asks for confirmation before closing the trade connection and ending
 * the process.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

public class TradeIPOActivity extends Activity {

	QLMobile app;
	LayoutInflater inflater;
	Context context;
	
	public Button tabAppliableButton;	//可申请tab
	public Button tabBuyButton;			//抢购tab
	public Button tabAppliedButton;		//已申请tab
	/**
	 * currentTab uses the same ids as showPage: 1 appliable, 2 buy, 3 applied. It starts at 1
	 * because onCreate puts the appliable page into the flipper.
	 */
	public int currentTab = 1;
	private View currentTabView;
	public TradeIPO_Appliable appliablePage;
	public TradeIPO_Buy buyPage;
	public TradeIPO_Applied appliedPage;
	
	private Animation slideInLeftAnim; // 定义进入动画
	private Animation slideOutLeftAnim; // 定义退出动画
	private Animation slideInRightAnim; // 定义进入动画
	private Animation slideOutRightAnim; // 定义退出动画
	private ViewFlipper flipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_ipo);
		
		app = (QLMobile)getApplication();
		context = this;
		app.tradeIpoActivity = this;
		// The inflater uses the parent activity's context, and so does the exit dialog.
		// getParent() is therefore expected to be non-null.
		inflater = LayoutInflater.from(getParent());
		
		slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
	    slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
	    slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
	    slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
	    tabAppliableButton = (Button)findViewById(R.id.button_1);
	    tabAppliableButton.setOnClickListener(tabClickListener);
	    currentTabView = tabAppliableButton;
	    tabBuyButton = (Button)findViewById(R.id.button_2);
	    tabBuyButton.setOnClickListener(tabClickListener);
	    // Only the buy and applied buttons are set to the normal style here. The appliable button
	    // keeps its layout look and is recorded as the current tab view.
	    tabBuyButton.setBackgroundResource(R.drawable.trade_menu_n);
	    tabBuyButton.setTextColor(TradeColors.BLUE);
	    tabAppliedButton = (Button)findViewById(R.id.button_3);
	    tabAppliedButton.setOnClickListener(tabClickListener);
	    tabAppliedButton.setBackgroundResource(R.drawable.trade_menu_n);
	    tabAppliedButton.setTextColor(TradeColors.BLUE);
	    flipper = (ViewFlipper)findViewById(R.id.flipper);
	    appliablePage = (TradeIPO_Appliable)inflater.inflate(R.layout.trade_ipo_appliable, null);
	    // In onCreate the appliable page becomes the flipper's only child without going through
	    // showPage, because currentTab already equals 1.
	    flipper.addView(appliablePage);
	    appliablePage.clearListData();
	    appliablePage.loadColumnConfig();
	    appliablePage.sendRequest(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debugWithTag("TradeIPOActivity", "onPause");
		super.onPause();
	     InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	     // The three edit fields lose focus and the keyboard is hidden only if the buy page has
	     // been created.
	     if(buyPage!=null){
			 buyPage.quantityEdit.clearFocus();
			 buyPage.financeEdit.clearFocus();
			 buyPage.financeRatioEdit.clearFocus();
			 imm.hideSoftInputFromWindow(buyPage.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	     }
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debugWithTag("TradeIPOActivity", "onResume");
		// onResume refreshes only the appliable tab. A true skipNextRequest is used up once: it is
		// reset, and that single request is skipped.
		if(currentTab == 1){
		    appliablePage.clearListData();
		    appliablePage.loadColumnConfig();
		    if(app.skipNextRequest){
				app.skipNextRequest = false;
		    }else{
		    	appliablePage.sendRequest(1);
		    }
		}
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener(){
		 public void onClick(View v){
			 clickTab(v);
    	 }
	 };

	public void clickTab(View v){
		if(v == null){
			Logger.errorWithTag("TradeIPOActivity", "clickTab -> v==null!");
			return;
		}
		if(currentTabView != null){
			currentTabView.setBackgroundResource(R.drawable.trade_menu_n);
			((Button)currentTabView).setTextColor(TradeColors.BLUE);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button)v).setTextColor(TradeColors.YELLOW);
		currentTabView = v;

    	 // The appliable and applied tabs re-request their data on every click, even when already
    	 // showing. The buy page is reused as it stands.
    	 if(v == tabAppliableButton){   		 
    		 if(appliablePage == null){
    			 appliablePage = (TradeIPO_Appliable)inflater.inflate(R.layout.trade_ipo_appliable, null);
    			 if(appliablePage == null) return;
    		 }else{
    		     appliablePage.clearListData();
    		 }
    		 app.skipNextRequest = false;
    	     appliablePage.loadColumnConfig();
    	     appliablePage.sendRequest(1);
    	     showPage(1, appliablePage);
    	 }else if(v == tabBuyButton){
    		 if(buyPage == null){
    			 buyPage = (TradeIPO_Buy)inflater.inflate(R.layout.trade_ipo_buy, null);
    			 if(buyPage == null) return;
    		 }
    	     showPage(2, buyPage);
    	 }else if(v == tabAppliedButton){
    		 if(appliedPage == null){
    			 appliedPage = (TradeIPO_Applied)inflater.inflate(R.layout.trade_ipo_applied, null);
    			 if(appliedPage == null) return;
    		 }else{
    			 appliedPage.clearList();
    		 }
    		 app.skipNextRequest = false;
    		 appliedPage.loadColumns();
    		 appliedPage.requestList(1);
    	     showPage(3, appliedPage);
    	 }
    }
    
    /**
     * showPage does nothing when tab equals currentTab, so a repeated click only refreshes data. A
     * tab number higher than the current one uses the left-slide pair. For example, 1 to 3 slides
     * left and 3 to 2 slides right.
     */
    public void showPage(int tab, View v) {
		if (tab != currentTab) {		
			// The new page is appended after the current one so that showNext moves to it.
			flipper.addView(v);
			Animation inAnim = slideInLeftAnim;
			Animation outAnim = slideOutLeftAnim;
			
			if (tab > currentTab) {
				inAnim = slideInLeftAnim;
				outAnim = slideOutLeftAnim;
			} else {
				inAnim = slideInRightAnim;
				outAnim = slideOutRightAnim;
			}			
			currentTab = tab;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);
			flipper.showNext();
			// Removing child 0 leaves one page in the flipper and detaches the old page. That lets
			// the same page be added again on a later switch.
			flipper.removeViewAt(0);
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
		   	new AlertDialog.Builder(getParent())
		   	.setTitle(R.string.prompt_exit)
		   	.setIcon(android.R.drawable.ic_menu_help)
		   	.setCancelable(false)
		   	.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming closes the trade connection if one exists, finishes the activity
					// and exits the whole process. Cancel only dismisses the dialog.
					if(app.tradeNet!=null) app.tradeNet.closeConnect();
					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
			// Returning true consumes the back key, so the default finish does not happen while
			// the dialog is showing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
