/*
 * Hosts one trade tab (stock, fund, margin trading or wealth management) as a two-level menu above
 * a content area. onCreate picks the tab kind from the concrete subclass and builds the first
 * title bar from the account store's menu list for that kind. Choosing a first-level button does
 * one of three things, depending on the item's key and its MenuStyle: it shows a second title bar,
 * shows a menu list in the content area, or opens a function directly. Each function id goes first
 * through launchFullScreenFunction, which may start a separate activity. Otherwise it goes through
 * getFunctionView, whose range hooks return null in this class. The selected ids of both bars are
 * kept in fields and compared on each click.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.config.MenuItem2;
import obnonia.qlmobile.menu.MenuStyle;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundFXCPActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;

public class TradeTabHost_Base extends Activity {
	public static final String TAG = TradeTabHost_Base.class.getSimpleName(); 
	public QLMobile qlMobileApp;
	public Context context;

	// 0: stock, 1: fund, 2: margin trading, 3: wealth management
	public int tabType = 0;
	public String tabTitle;
	
	/**
	 * Last function id passed to setContentViewByFuncId; onResume logs it.
	 */
	public int functionId = 0;
	
	/**
	 * Both are filled in onCreate and passed to every title bar updateView call as its width and
	 * height.
	 */
	int screenWidth = 0;		
	int titleHeight = 0;		

	public String tradeCode,tradeName,tradeSeq,tradeDate, tradeState, tradeRemark;
	public int tradeType;
	
	public Ctrl_Trade_SubTitle subTitle1,subTitle2;
	Ctrl_Trade_MenuList menuList;
	LinearLayout contentLayout;
	
	/**
	 * Tokens of (id, name) rebuilt from the matching MenuItem2 list on each update; they are
	 * cleared first so no stale buttons remain.
	 */
	ArrayList<Token> subTitle1Menus = new ArrayList<Token>();
	ArrayList<Token> subTitle2Menus = new ArrayList<Token>();
	ArrayList<MenuItem2> subTitle1Items,subTitle2Items;
	/**
	 * Ids of the buttons now chosen in each title bar; 0 means none, and the first-level listener
	 * ignores a click on the id already stored here.
	 */
	int selectedFunc1 = 0,selectedFunc2 = 0;
	
	Ctrl_Trade_SubTitle.OnButtonChangedListener subTitle1Listener,subTitle2Listener;
	
	/**
	 * Tokens for the menu list shown in the content area, rebuilt by updateContentList.
	 */
	ArrayList<Token> contentMenus = new ArrayList<Token>();
	ArrayList<MenuItem2> contentListItems;
	Ctrl_Trade_MenuList.OnButtonChangedListener menuListListener;
	
	public boolean jumpFromKeep = false;
	
	public Map<String, String> paramMap = new HashMap<String, String>();
	public Map<String, String> resultMap = new HashMap<String, String>();
	
	public boolean jumpWithStock = false;
	public boolean paused = false;
	public boolean refreshing = false;
	
	String lastMessage = "";
	String lastError = "";
	
	private String disclaimer = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n"
			+ "\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n"
			+ "\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n"
			+ "\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n"
			+ "\t    ● 未经授权第三方可能获得通讯及个人资料；\n"
			+ "\t    ● 阁下的指示可能不经人手审阅而执行；\n"
			+ "\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n"
			+ "\t    对于因示例机构、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例概不就此向阁下或任何其他人负责。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qlMobileApp = (QLMobile)getApplication();
		context = this;
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tradetabhost_base);
		Logger.debugWithTag("TAG", " ----- mMyApp.m_AccountInfo.ZJZH = " + qlMobileApp.session.fundAccount);
		
		// Picks the tab kind by subclass; a class outside these four keeps tabType 0 and a null
		// tabTitle.
		if(this instanceof TradeTabHost_Trade)
		{
			tabType = 0;
			tabTitle = "股票";
		}
		else if(this instanceof TradeTabHost_Fund)
		{
			tabType = 1;
			tabTitle = "基金";
		}
		else if(this instanceof TradeTabHost_RZRQ)
		{
			tabType = 2;
			tabTitle = "融资融券";
		}
		else if(this instanceof TradeTabHost_Finance)
		{
			tabType = 3;
			tabTitle = "理财";
		}
			
		screenWidth = qlMobileApp.displayMetrics.widthPixels;
		titleHeight = (int) getResources().getDimension(R.dimen.trade_title_height);			
		
		// Order matters: contentLayout, the listeners and both title bars must exist before
		// updateSubTitle1, which clears contentLayout and attaches subTitle1Listener.
		initContentView();
		initListeners();
		initSubTitleViews();
		updateSubTitle1();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		qlMobileApp.currentActivity = this;	// the trade pages' dialogs and intents use the screen in front
		Logger.debugWithTag(TAG, "onResume--->m_function_id = " + functionId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debugWithTag("TAG", " ---- bbb");

		// The back key asks whether to quit the whole app rather than just closing this screen;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
			        	// The trade connection is closed before finish and System.exit end the
			        	// process.
			        	if(qlMobileApp.tradeNet != null){
			        		qlMobileApp.tradeNet.closeConnect();
			        	}

						finish();
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						/* User clicked Cancel */
					}
				}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    void initContentView(){
    	if(contentLayout == null){
    		contentLayout = (LinearLayout) findViewById(R.id.view_content);
    	}
    }
    
    void initListeners() {
    	subTitle1Listener = new Ctrl_Trade_SubTitle.OnButtonChangedListener() {
    		@Override
    		public void onButtonChanged(View v, int selectedIndex,	int buttonId, String buttonName) {
    			// Clicking the button already chosen does nothing, so its submenu or content is
    			// not rebuilt.
    			if(selectedFunc1 == buttonId)
    				return;
    			
    			hideSoftInput();
    			
    			String name = getSubTitleNameById(buttonId);
    			// Button 30000 opens the settings screen and moves the highlight back to the
    			// previous first-level button, so selectedFunc1 is left unchanged.
    			if(buttonId == 30000){
					Intent intent = new Intent(TradeTabHost_Base.this, TradeSettingPreference.class);
    				startActivity(intent);
    				subTitle1.setSelectedButtonById(selectedFunc1);
    			}else{
    				
	    			selectedFunc1 = buttonId;
	    			
	    			// A non-empty key means the item has a submenu, and its MenuStyle decides how
	    			// that submenu is shown; without a key, the button id is itself a function id.
	    			if(name != null && name.length() > 0){
	    				MenuStyle style = qlMobileApp.accountStore.getMenuStyle(name);
	    				if(style == null){
	    					Logger.errorWithTag(TAG, "m_subTitle_1.onButtonChanged--->style==null");
	    				}else{
	    					if(style.type == 1){// shown as a content list instead of a second title bar
	    						subTitle2.setVisibility(View.GONE);
	    						updateContentList(name);
	    						replaceContentView(menuList);
	    					}else{
	    						subTitle2.setVisibility(View.VISIBLE);
	    						updateSubTitle2(name);
	    					}
	    				}
	    			}else{
	    				subTitle2.setVisibility(View.GONE);
	    				setContentViewByFuncId(buttonId);
	    			}
    			}
    		}
    	};
    	
    	subTitle2Listener = new Ctrl_Trade_SubTitle.OnButtonChangedListener() {
    		@Override
    		public void onButtonChanged(View v, int selectedIndex,	int buttonId, String buttonName) {
    			hideSoftInput();
    			
    			if(buttonId == 11106)// run as an action, the previous selection stays
    			{
    				// Example: 11106 lies in 11000–11999, so setContentViewByFuncId starts
    				// TradeQueryActivity_Base and the content area keeps its current view.
    				setContentViewByFuncId(buttonId);
    				subTitle2.setSelectedButtonById(selectedFunc2);
    			}
    			else
    			{
    				selectedFunc2 = buttonId;
        			setContentViewByFuncId(buttonId);	
    			}    			
    		}
    	};    	
    	
    	menuListListener = new Ctrl_Trade_MenuList.OnButtonChangedListener() {
    		@Override
    		public void onButtonChanged(View v, int selectedIndex, int buttonId, String buttonName) {
    			// List entries always open their function; no selection is stored for them.
    			setContentViewByFuncId(buttonId);
    		}
    	};
    }
    
	protected void initSubTitleViews() {
		if(subTitle1 == null){
			subTitle1 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_1);
		}
		if(subTitle2 == null){
			subTitle2 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_2);
		}
		
		// Both bars start hidden; updateSubTitle1 and updateSubTitle2 show them only when their
		// menu list is non-empty.
		subTitle1.setVisibility(View.GONE);
		subTitle2.setVisibility(View.GONE);
		
		if(menuList == null){
			// The menu list is built in code rather than found in the layout, and reaches the
			// screen only through replaceContentView.
			menuList = new Ctrl_Trade_MenuList(context);
		}
	}

	void setContentViewByFuncId(int functionId){
		// Stored before routing, so it holds the id even when a separate activity is started or no
		// view is found.
		this.functionId = functionId;
		
		if(launchFullScreenFunction(functionId)){
			Logger.debugWithTag(TAG, "setContentViewByFuncID--->procFunctionID_FullScreen function_id = " + functionId);
		}else{
			// The content area is replaced only if a view is found; a null view logs an error and
			// leaves the old view in place.
			View view = getFunctionView(functionId);
			if(view == null){
				Logger.errorWithTag(TAG, "setContentViewByFuncID--->view==null");
			}else{
				Logger.debugWithTag(TAG, "setContentViewByFuncID--->procFunctionID_Normal function_id = " + functionId);
				contentLayout.removeAllViews();
				contentLayout.addView(view);
			}
		}		
	}
    
	void replaceContentView(View view){
		// Unlike setContentViewByFuncId, this removes the old view even when the new one is null,
		// leaving the area empty.
		contentLayout.removeAllViews();
		
		if(view == null){
			Logger.errorWithTag(TAG, "setContentViewByView--->view==null");
		}else{
			contentLayout.addView(view);
		}
	}	
	
    /**
     * Starts a separate activity for functions that are shown full screen.
     *  @param functionId function id of the selected menu item
     *  @return true if an activity was started, false if the function is shown in the content area
     */
	protected boolean launchFullScreenFunction(int functionId) {
		// The checks run in order, and the first match wins. 13103 is tested first so it stays in
		// the content area even though it lies inside the 13000–13999 range. 13209 is left out
		// of the 13000–13999 range, so it reaches its own later branch.
		boolean success = false;
		
		
		if(functionId == 13103)
		{
			success = false;
		}
		else if((functionId >= 10000 && functionId <= 10999)
				|| (functionId >= 11000 && functionId <= 11999)
				|| (functionId >= 12000 && functionId <= 12999)
				|| (functionId >= 13000 && functionId <= 13999 && functionId != 13209))
		{
			// Each branch hands the id to the started activity as the int extra function_id.
			// Example: 12500 lies in 12000–12999 and opens TradeQueryActivity_Base, 305 opens
			// TradeTransferActivity_Base, and 308 opens HK_TradeTransferActivity_Base.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradeQueryActivity_Base.class);
			bundle.putInt("function_id", functionId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			success = true;
		}
		else if(functionId == 1010)
		{
			Bundle bundle = new Bundle();
			// Because 1010 is caught here, it never reaches getQueryFunctionView, even though it
			// lies in 1000–1999.
			Intent intent = new Intent(this, FundFXCPActivity.class);
			bundle.putInt("function_id", functionId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			success = true;			
		}
		else if(functionId >= 14000 && functionId <= 14999)
		{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradeQueryActivity_Finance_Contract.class);
			bundle.putInt("function_id", functionId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			success = true;	
		}
		else if(functionId >= 300 && functionId <= 306)
		{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradeTransferActivity_Base.class);
			bundle.putInt("function_id", functionId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			success = true;	
		}
		else if((functionId >= 307 && functionId <= 308) || functionId == 13209)
		{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, HK_TradeTransferActivity_Base.class);
			bundle.putInt("function_id", functionId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			success = true;	
		}
		
		
		// Stays false for any id no branch matches, for example 2500, which then goes on to
		// getFunctionView.
		return success;
	}

	protected View getFunctionView(int functionId) {
		View view = null;
		
		// Ranges are checked in order: 100–999 and 3000–3999 both go to getCommonFunctionView, and
		// an id outside every range, such as 5000, goes to getOtherFunctionView.
		if(functionId >= 100 && functionId <= 999) {
			view = getCommonFunctionView(functionId);
		}
		else if(functionId >= 1000 && functionId <= 1999) {
			view = getQueryFunctionView(functionId);
		}
		else if(functionId >= 2000 && functionId <= 2999) {
			view = getFundFunctionView(functionId);
		}
		else if(functionId >= 3000 && functionId <= 3999) {
			view = getCommonFunctionView(functionId);
		}
		else if(functionId >= 4000 && functionId <= 4999) {
			view = getContractFunctionView(functionId);
		}
		else if(functionId == 108 || functionId == 13103) {
			// 13103, which launchFullScreenFunction keeps in the content area, is sent to
			// getCommonFunctionView here.
			view = getCommonFunctionView(functionId);
		}
		else {
			view = getOtherFunctionView(functionId);
		}
		
		return view;
	}	
	
    public View getOtherFunctionView(int functionId){
    	// Like the four hooks below, this returns null in this class, so setContentViewByFuncId
    	// logs an error and shows nothing new for these ids.
    	return null;
    }
    
    public View getCommonFunctionView(int functionId){
   		return null;
    }
    
    public View getQueryFunctionView(int functionId){
   		return null;
    }
    
    public View getContractFunctionView(int functionId){
    	return null;
    }
    
    public View getFundFunctionView(int functionId){
    	return null;
    }
    
    public void updateSubTitle1(){
    	// The content area is cleared first, so it stays empty if the menu list turns out to be
    	// empty.
    	contentLayout.removeAllViews();
    	
    	if(tabType == 0){
    		// ArrayList.clone is shallow: the list itself is separate from the account store's
    		// list, but the MenuItem2 objects are shared.
    		subTitle1Items = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getStockMenuItems().clone();
    	}else if(tabType == 1){
    		subTitle1Items = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getFundMenuItems().clone();		
    	}else if(tabType == 2){
    		subTitle1Items = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getMarginMenuItems().clone();	
    	}else if(tabType == 3){
    		subTitle1Items = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getFinanceMenuItems().clone();	
    	}
    	
		int count_1 = subTitle1Items.size();
		// With no items, the bar stays hidden and no listener is attached.
		if(count_1 <= 0){
			Logger.errorWithTag(TAG, "updateSubtitle_1--->m_list_tag_Trade_MenuItem_1.size()<=0");
		}else{
			subTitle1.setVisibility(View.VISIBLE);

			subTitle1Menus.clear();
			for(int i=0; i<count_1; i++){
				MenuItem2 item2 = subTitle1Items.get(i);
				Token tag = new Token(item2.id, item2.name);
				subTitle1Menus.add(tag);
			}			
			// The first item's id is passed as the bar's starting id and tabTitle plus _1 as its
			// name; index 0 is selected only after the listener is attached.
			subTitle1.updateView(1, screenWidth, titleHeight, 5, subTitle1Items.get(0).id, tabTitle+"_1", subTitle1Menus);
			subTitle1.setOnButtonChangedListener(subTitle1Listener);
			
			subTitle1.setSelectedButtonByIndex(0);
		}
	}
    
    void updateSubTitle2(String name){
    	contentLayout.removeAllViews();
    	
    	// Menu items under the first-level key name, cloned as in updateSubTitle1.
    	subTitle2Items = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getSubMenuItems(name).clone();	
    	
		int count_2 = subTitle2Items.size();
		if(count_2 <= 0){
			Logger.errorWithTag(TAG, "updateSubtitle_2--->m_list_tag_Trade_MenuItem_1.size()<=0");
		}else{
			subTitle2.setVisibility(View.VISIBLE);

			subTitle2Menus.clear();
			for(int i=0; i<count_2; i++){
				MenuItem2 item2 = subTitle2Items.get(i);
				Token tag = new Token(item2.id, item2.name);
				subTitle2Menus.add(tag);
			}
			subTitle2.updateView(2, screenWidth, titleHeight, 4, subTitle2Items.get(0).id, tabTitle+"_2", subTitle2Menus);
			subTitle2.setOnButtonChangedListener(subTitle2Listener);
			
			subTitle2.setSelectedButtonByIndex(0);
		}    	
    }

    void updateContentList(String name){
    	// Does not touch contentLayout; the first-level listener calls
    	// replaceContentView(menuList) after this returns.
    	contentListItems = (ArrayList<MenuItem2>) qlMobileApp.accountStore.getSubMenuItems(name).clone();
    	
		int count_1 = contentListItems.size();
		if(count_1 <= 0){
			Logger.errorWithTag(TAG, "updateContentList--->m_list_tag_Trade_MenuItem_ContentList.size()<=0");
		}else{

	    	contentMenus.clear();
	    	for(int i = 0; i < count_1; i++){
				MenuItem2 item1 = contentListItems.get(i);
				// Items with id 4 are not shown in the list, though the starting id passed below
				// still comes from the first item of the full list.
				if(item1.id != 4){
					Token tag = new Token(item1.id, item1.name);
					contentMenus.add(tag);
				}
			}

			menuList.updateView(contentListItems.get(0).id, tabTitle+"_List", contentMenus);
			menuList.setOnButtonChangedListener(menuListListener);
		}    	
    }      

    String getSubTitleNameById(int buttonId){
    	// Linear search of the current first-level items; returns the item's key (not its name),
    	// or null when no item has that id. It needs subTitle1Items to have been set by
    	// updateSubTitle1.
    	int count_1 = subTitle1Items.size();
    	for (int i = 0; i < count_1; i++) {
    		MenuItem2 item1 = subTitle1Items.get(i);
			if(buttonId == item1.id){
				return item1.key;
			}
		}
    	
    	return null;
    } 
    
    public void resetSelection(){
    	// Zeroing both lets the next click on any button, even the one chosen before, pass the
    	// same-id check.
    	selectedFunc1 = 0;
    	selectedFunc2 = 0;
    	updateSubTitle1();    	
    	
        // Only bars that were made visible get their first button selected again.
        if(subTitle1.getVisibility() == View.VISIBLE){
        	subTitle1.setSelectedButtonByIndex(0);
        }
        
        if(subTitle2.getVisibility() == View.VISIBLE){
        	subTitle2.setSelectedButtonByIndex(0);
        }        
    }
    
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		// The keyboard is hidden only when the input method is active and some view has focus,
		// because the window token comes from that view.
		if (imm.isActive()) {
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} 
		}
	}
}
