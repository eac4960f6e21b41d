/*
 * Hosts a buy page and a list page in a ScrollLayout and keeps a two-dot page indicator in step
 * with the visible page. Both pages get this view through setHost. Each page change stores the
 * page and posts message 150 to the handler, which swaps the on and off backgrounds of the two
 * dots. The screen-change callback for page 1 also asks the list page to refresh for the code last
 * given to setZQDM.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ScrollLayout;

public class TradeIPO_Buy_Gallery extends TradeBuySell_Base
{
	public final static String TAG5 = TradeIPO_Buy_Gallery.class.getSimpleName();
	
	public ScrollLayout scrollLayout;
	public int curPage = 0;
	
	public TradeIPO_Buy buyPage;
	public TradeIPO_Buy_List listPage;
	
	/**
	 * Null until setZQDM is called; it is passed as is to the list page's refresh.
	 */
	public String stockCode;
	
	// 构造函数
	public TradeIPO_Buy_Gallery(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public TradeIPO_Buy_Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG5, "onFinishInflate");
		
		initViews();
        initPages();
	}
	
	public void initPages() 
	{
		buyPage = (TradeIPO_Buy)findViewById(R.id.page_buy);
		buyPage.setHost(this);
		
		listPage = (TradeIPO_Buy_List)findViewById(R.id.page_list);
		listPage.setHost(this);
		
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		scrollLayout.onScreenChangeListener = new ScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int viewIndex) {
				setCurPagePoint(viewIndex);
				// 切到第二页时加载列表
				if (1 == viewIndex) {
					listPage.refreshCtrls(stockCode);
				}
			}
		};
	}
	
	public void initViews() 
	{
	}
	
	/**
	 * Updates the dots through the handler rather than directly.
	 */
	public void setCurPagePoint(int page) {
		curPage = page;
		if (handler != null) {
			Message msg = handler.obtainMessage();
	        msg.what = 150;
	        msg.arg1 = curPage;
	        handler.sendMessage(msg);
		}
	}
	
	public void setCurPage(int page) {
		if (scrollLayout != null) 
		{
			// Moves the layout first, then updates the dots to match.
			scrollLayout.setToScreen(page);
			setCurPagePoint(page);
		}
	}
	
	public void setZQDM(String ZQDM)
	{
		Logger.debugWithTag(TAG5, "mZQDM = " + ZQDM);
		stockCode = ZQDM;
	}
		
	Handler handler = new Handler() 
	{
    	public void handleMessage(Message msg) 
    	{
    		switch (msg.what) 
    		{
    		case 150:
    		{
    			int temppage = msg.arg1;
    			View tempbtn0 = findViewById(R.id.page0);
    			View tempbtn1 = findViewById(R.id.page1);
    			// Only pages 0 and 1 change the dots; any other value leaves them as they were.
    			if (temppage == 0) {
    				tempbtn0.setBackgroundResource(R.drawable.on);
    				tempbtn1.setBackgroundResource(R.drawable.off);
    			}
    			else if (temppage == 1)
    			{
    				tempbtn0.setBackgroundResource(R.drawable.off);
    				tempbtn1.setBackgroundResource(R.drawable.on);
    			}
    			break;
    		}
			default:
				break;
			}
            super.handleMessage(msg);
    	}
    };
}
