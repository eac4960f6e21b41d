/*
 * Builds the right-hand market panel. The constructors inflate stockinfo_rightpanel into this
 * layout and look up three child panels (simple detail, five-level book and tick-by-tick detail)
 * plus a ScrollLayout pager with three page dots. setData stores the MarketData and trade list;
 * updateCtrls then sets which panels are visible before handing the data to each child it found.
 * While the stock is suspended, the pager is held on page 0 both by updatePanelVisibility and by
 * the page-change listener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ScrollLayout;

/**
 * 行情部分右侧的控件
 *
 */
public class Ctrl_Trend_RightPanel extends RelativeLayout {
	public static final String TAG = Ctrl_Trend_RightPanel.class.getSimpleName();
	
	protected Context context;
	protected View rootView;
	
	private Ctrl_Trend_SimpleDetail simpleDetail;
	private Ctrl_Trend_FivePrice fivePrice;
	private Ctrl_Trend_ZhubiDetail zhubiDetail;
	
	private ScrollLayout scrollLayout;
	
	private MarketData stockData;
	private ArrayList<StockDetailItem> stockItems;

	public Ctrl_Trend_RightPanel(Context context) {
		super(context);
		this.context = context;
		// Unlike the child panels, this view builds its content in the constructor, so it also
		// works when created in code.
		initView();
	}

	public Ctrl_Trend_RightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public View getView() {
		return rootView;
	}
	
	/*
	 * 布置页面显现的控件位置及初始化变量
	 */
	public void initView(){
		Logger.infoWithTag(TAG, "initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Inflated with a null parent, so addView assigns default layout params; these are then
		// set to fill this panel. The null check keeps repeated initView calls from inflating
		// twice.
		if(rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.stockinfo_rightpanel, null);
			addView(rootView);
			ViewGroup.LayoutParams param = rootView.getLayoutParams();
			param.width = LayoutParams.MATCH_PARENT;
			param.height = LayoutParams.MATCH_PARENT;
			rootView.setLayoutParams(param);
		}
		
		initExtras();
		findChildViews();
	}
	
	/*
	 * 查找区域内子控件
	 */
	public void findChildViews(){
		//1.找到显示数据的控件
		if(this.simpleDetail == null)
			this.simpleDetail = (Ctrl_Trend_SimpleDetail)this.findViewById(R.id.detail_panel);
		
		// Each lookup runs only while its field is null, so repeated calls keep the first views
		// found. The five-level and tick panels are nested one level inside their container ids.
		if(this.fivePrice == null)
			this.fivePrice = (Ctrl_Trend_FivePrice)this.findViewById(R.id.fiveprice_panel).findViewById(R.id.layout_fiveprice);
		
		if(this.zhubiDetail == null)
			this.zhubiDetail = (Ctrl_Trend_ZhubiDetail)this.findViewById(R.id.zhubidetail_panel).findViewById(R.id.layout_zhubidetail);
		
		//2.找到对分页有效果的控件ScrollLayout，然后根据分页的位置改变分页上面标志的显示
		final ImageView pageZero = (ImageView) findViewById(R.id.page0);
		final ImageView pageOne = (ImageView) findViewById(R.id.page1);
		final ImageView pageTwo = (ImageView) findViewById(R.id.page2);
		
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		// Each findChildViews call replaces the listener. It lights exactly one of the three dots
		// for screens 0 to 2 and leaves them unchanged for any other number.
		scrollLayout.onScreenChangeListener = new ScrollLayout.OnScreenChangeListener(){
			@Override
			public void onScreenChange(int screen) {
				// While suspended, any swipe away from page 0 is pushed back to it. Before setData
				// has run, stockData is null and no page is forced.
				if(stockData != null && stockData.isSuspended() && screen != 0){//针对停牌，需要再次设置为第一页
					scrollLayout.setToScreen(0);
				}
				
				if(screen == 0){
					pageZero.setImageResource(R.drawable.on);
					pageOne.setImageResource(R.drawable.off);
					pageTwo.setImageResource(R.drawable.off);
				}else if(screen == 1){
					pageZero.setImageResource(R.drawable.off);
					pageOne.setImageResource(R.drawable.on);
					pageTwo.setImageResource(R.drawable.off);
				}else if(screen == 2){
					pageZero.setImageResource(R.drawable.off);
					pageOne.setImageResource(R.drawable.off);
					pageTwo.setImageResource(R.drawable.on);
				}
			}
		};
	}

	public void initExtras(){
	}

	/*
	 * 设置数据源
	 */
	public void setData(MarketData mStockData,ArrayList<StockDetailItem> mStockItems){
		// The list is passed on to zhubiDetail as it is.
		this.stockData = mStockData;
		this.stockItems = mStockItems;
		updateCtrls();
	}
	
	/*
	 * 更新子控件的显示数据
	 */
	public void updateCtrls(){
		if (stockData== null) {
			Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
		}else{
			// Visibility is settled before the children are refreshed, and any child whose lookup
			// failed is skipped.
			updatePanelVisibility();
			
			
			if(this.simpleDetail != null)
				this.simpleDetail.setStockData(stockData);
			
			if(this.fivePrice != null)
				this.fivePrice.setStockData(stockData);
			
			if(this.zhubiDetail != null)
				this.zhubiDetail.setData(stockData,stockItems);
		}
	}
	
	/**
	 * 更新panel区域的可见性
	 */
	public void updatePanelVisibility(){
		//1.停牌或isTypeNine时不显示五档、逐笔成交和分页标志
		boolean isDisplay = !stockData.isSuspended() && !stockData.isTypeNine() ? true : false;
		
		//2.当前需要隐藏五档和逐笔成交
		findViewById(R.id.fiveprice_panel).setVisibility(isDisplay?View.VISIBLE:View.GONE);
		// Reads stockData without a null check, so it must only run after data is set, as
		// updateCtrls ensures. The panels and the pagecontrol dots are hidden together when the
		// stock is suspended or isTypeNine is true.
		findViewById(R.id.zhubidetail_panel).setVisibility(isDisplay?View.VISIBLE:View.GONE);
		findViewById(R.id.pagecontrol).setVisibility(isDisplay?View.VISIBLE:View.GONE);
		
		// With the other pages hidden, the pager is put back on its first page, and the dots are
		// set to the same pattern the listener uses for screen 0.
		if(!isDisplay){
			//手动调用按钮移动到第一页的方法
			scrollLayout.setToScreen(0);
			//手动设置白点在第一页
			ImageView pageZero = (ImageView) findViewById(R.id.page0);
			ImageView pageOne = (ImageView) findViewById(R.id.page1);
			ImageView pageTwo = (ImageView) findViewById(R.id.page2);
			
			pageZero.setImageResource(R.drawable.on);
			pageOne.setImageResource(R.drawable.off);
			pageTwo.setImageResource(R.drawable.off);
		}
	}

}
