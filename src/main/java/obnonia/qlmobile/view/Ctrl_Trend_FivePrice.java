/*
 * Shows a five-level order book with high and low prices, plus two banners (CAS and VCM) stacked
 * above it. Child views are looked up once, from onFinishInflate through initView. After that,
 * setStockData stores a MarketData and calls updateCtrls, which fills the level rows and then
 * updateCasAndVcm, which decides which banner is shown. Every visibility change goes through
 * setViewVisibility, which also moves fiveLevelList below the visible banner, while onSizeChanged
 * stacks the banners using the measured heights of the first three children. setStockData must not
 * be called before inflation finishes, because the view arrays are null until then.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.NumberFormatter;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.TimeFormatter;

/**
 * 显示五档盘口的控件
 */
public class Ctrl_Trend_FivePrice extends LinearLayout {
	public static final String TAG = Ctrl_Trend_FivePrice.class.getSimpleName();
	
	protected Context context;
	
	/**
	 * Indexes 0 to 4 hold the rows found under the maic1 to maic5 ids, in that order, and are
	 * filled by findPriceViews.
	 */
	private TextView[] bidPriceViews, bidAmountViews;
	/**
	 * Indexes 0 to 4 hold the rows found under the maij1 to maij5 ids.
	 */
	private TextView[] askPriceViews, askAmountViews;
	private TextView highPriceView, lowPriceView;
	
	/**
	 * setViewVisibility repositions this directly, so it starts below a visible CAS or VCM banner.
	 */
	private LinearLayout fiveLevelList;//显示五档和高低盘的部分
	
	/**
	 * Stays null until setStockData runs; while it is null, updateCtrls only logs.
	 */
	private MarketData stockData;

	
	private View casLayout;//CAS的布局
	private View vcmLayout;//VCM的布局
	
	private TextView casRefPriceView;//CAS中的参考价
	private TextView casLowerPriceView;//CAS中的下限价
	private TextView casUpperPriceView;//CAS中的上限价
	private TextView casIepView;//CAS中的横盘价
	private TextView casIevView;//CAS中的横盘量
	private TextView casOrderQuantityView;//CAS中的平衡数量
	private TextView casOrderDirectionView;//CAS中的平衡方向
	
	private TextView vcmStatusView;//VCM中的状态
	private TextView vcmRefPriceView;//VCM中的参考价
	private TextView vcmLowerPriceView;//VCM中的下限价
	private TextView vcmUpperPriceView;//VCM中的上限价
	private TextView vcmTimeView;//VCM中的时间

	public Ctrl_Trend_FivePrice(Context context) {
		super(context);
		this.context = context;
	}

	public Ctrl_Trend_FivePrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() { // 在xml==》View,完毕后将调用此函数
		super.onFinishInflate();
		// Runs here and not in the constructors, because findViewById only finds the XML children
		// once inflation is complete.
		initView();
	}
	
	/*
	 * xml-->View的时候首先被调用Constructor，然后是onFinishInflate，然后是onMeasure，
	 * 最后是onLayout
	 * 
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {// 在确定大小后调用此函数
		super.onLayout(changed, l, t, r, b);

	}

	
	/*
	 * 布置页面显现的控件位置及初始化变量
	 */
	public void initView() {
		Logger.infoWithTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);
		
		initExtras();
		
		//找到显示五档数据的控件
		findPriceViews();
		
		//找到显示CAS、VCM数据的控件
		findCasVcmViews();
		
		
	}
	
	/*
	 * 找到显示五档数据的控件
	 */
	public void findPriceViews(){
		//显示买1-买5的价格和数量的控件
		TextView[] bidPriceViews = new TextView[]{
				(TextView)findViewById(R.id.maic1_price),(TextView)findViewById(R.id.maic2_price),(TextView)findViewById(R.id.maic3_price),
				(TextView)findViewById(R.id.maic4_price),(TextView)findViewById(R.id.maic5_price)
		};
		TextView[] bidAmountViews = new TextView[]{
				(TextView)findViewById(R.id.maic1_amount),(TextView)findViewById(R.id.maic2_amount),(TextView)findViewById(R.id.maic3_amount),
				(TextView)findViewById(R.id.maic4_amount),(TextView)findViewById(R.id.maic5_amount)
		};
		
		//显示卖1-卖5的价格和数量的控件
		TextView[] askPriceViews = new TextView[]{
				(TextView)findViewById(R.id.maij1_price),(TextView)findViewById(R.id.maij2_price),(TextView)findViewById(R.id.maij3_price),
				(TextView)findViewById(R.id.maij4_price),(TextView)findViewById(R.id.maij5_price)
		};
		TextView[] askAmountViews = new TextView[]{
				(TextView)findViewById(R.id.maij1_amount),(TextView)findViewById(R.id.maij2_amount),(TextView)findViewById(R.id.maij3_amount),
				(TextView)findViewById(R.id.maij4_amount),(TextView)findViewById(R.id.maij5_amount)
		};
		
		// Each array holds five views, which caps how many levels updateCtrls can write.
		this.bidPriceViews = bidPriceViews;
		this.bidAmountViews = bidAmountViews;
		this.askPriceViews = askPriceViews;
		this.askAmountViews = askAmountViews;
		
		//显示高低盘价格的控件
		highPriceView = (TextView)findViewById(R.id.zuigao);
		lowPriceView = (TextView)findViewById(R.id.zuidi);
		
		//显示五档数据的布局
		fiveLevelList = (LinearLayout)findViewById(R.id.lv_five);
	}
	
	/*
	 * 找到显示CAS、VCM数据的控件
	 */
	private void findCasVcmViews(){
		//CAS布局
	    casLayout = (View) findViewById(R.id.cas_ll);
	    //VCM布局
     	vcmLayout = (View) findViewById(R.id.vcm_ll);
     	
     	//CAS中的参考价
     	casRefPriceView = (TextView) findViewById(R.id.cas_refPrice_tv);
     	//CAS中的下限价
     	casLowerPriceView = (TextView) findViewById(R.id.cas_lowerPrice_tv);
     	//CAS中的上限价
     	casUpperPriceView = (TextView) findViewById(R.id.cas_upperPrice_tv);
     	//CAS中的横盘价
     	casIepView = (TextView) findViewById(R.id.cas_iep_tv);
     	//CAS中的横盘量
     	casIevView = (TextView) findViewById(R.id.cas_iev_tv);
     	//CAS中的平衡数量
     	casOrderQuantityView = (TextView) findViewById(R.id.cas_orderIBQuantity_tv);
     	//CAS中的平衡方向
     	casOrderDirectionView = (TextView) findViewById(R.id.cas_orderIBDirection_tv);
     	
     	//VCM中的状态
     	vcmStatusView = (TextView) findViewById(R.id.vcm_status_tv);
     	//VCM中的参考价
     	vcmRefPriceView = (TextView) findViewById(R.id.vcm_refPrice_tv);
     	//VCM中的下限价
     	vcmLowerPriceView = (TextView) findViewById(R.id.vcm_lowerPrice_tv);
     	//VCM中的上限价
     	vcmUpperPriceView = (TextView) findViewById(R.id.vcm_upperPrice_tv);
     	//VCM中的时间
     	vcmTimeView = (TextView) findViewById(R.id.vcm_start_end_time_tv);
	}

	public void initExtras() {
	}

	public void setStockData(MarketData mStockData) {
		this.stockData = mStockData;
		updateCtrls();
	}

	public void updateCtrls() {
		// Fills every level row first, then high and low, then the CAS/VCM banners. With no data
		// set, it only logs an error and leaves the views as they are.
		if (stockData == null) {
			Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
		} else {
			String strTemp = new String();

			// Values from askLevels and askLevelAmounts go into the maic rows. The loop bound
			// comes from the data, so askLevels must not hold more than five entries.
			for (int i = 0; i < stockData.askLevels.length; i++) {
				//买1-买5的价格
				strTemp = PriceFormatter.formatPrice(stockData.askLevels[i], 0, stockData.timeScale);
				bidPriceViews[i].setText(strTemp);
				// The colour comes from comparing this level's price with openPrice through
				// PriceFormatter.
				bidPriceViews[i].setTextColor(PriceFormatter.getPriceColor(stockData.askLevels[i], stockData.openPrice));
				
				// Runs after setText on the same string, so longer values get a smaller font.
				select_Font_size(bidPriceViews[i], strTemp);

				//买1-买5的数量
				strTemp = PriceFormatter.formatVolume(stockData.askLevelAmounts[i], stockData.marketType, stockData.precision, 6, false);
				// Volume is formatted with the data's market type and precision and a width
				// argument of 6.
				bidAmountViews[i].setText(strTemp);
				bidAmountViews[i].setTextColor(Color.WHITE);

				select_Font_size(bidAmountViews[i], strTemp);
			}
			// Same steps for the maij rows, fed from bidLevels and bidLevelAmounts, with the same
			// five-entry limit.
			for (int i = 0; i < stockData.bidLevels.length; i++) {
				//卖1-卖5的价格
				strTemp = PriceFormatter.formatPrice(stockData.bidLevels[i], 0, stockData.timeScale);
				askPriceViews[i].setText(strTemp);
				askPriceViews[i].setTextColor(PriceFormatter.getPriceColor(stockData.bidLevels[i], stockData.openPrice));
				
				select_Font_size(askPriceViews[i], strTemp);

				//卖1-卖5的数量
				strTemp = PriceFormatter.formatVolume(stockData.bidLevelAmounts[i], stockData.marketType, stockData.precision, 6, false);
				askAmountViews[i].setText(strTemp);
				askAmountViews[i].setTextColor(Color.WHITE);
				
				select_Font_size(askAmountViews[i], strTemp);
			}

			//高盘
			highPriceView.setText(PriceFormatter.formatPrice(stockData.highPrice, stockData.closePrice, stockData.timeScale));
			// Unlike the level rows, high and low pass closePrice as the second formatPrice
			// argument; their colour is still judged against openPrice.
			highPriceView.setTextColor(PriceFormatter.getPriceColor(stockData.highPrice, stockData.openPrice));

			//低盘
			lowPriceView.setText(PriceFormatter.formatPrice(stockData.lowPrice, stockData.closePrice, stockData.timeScale));
			lowPriceView.setTextColor(PriceFormatter.getPriceColor(stockData.lowPrice, stockData.openPrice));
			
			//更新CAS、VCM的信息
			updateCasAndVcm();
		}
	}
	
	
	/*
	 * 更新CAS、VCM的信息
	 */
	private void updateCasAndVcm(){
		// These logs run on every update and call toString, so marketInfo, imbalanceInfo and
		// vcmInfo must all be non-null before anything else here runs.
		Logger.error("marketinfo:"+stockData.marketInfo.toString());
		Logger.error("cas:"+stockData.imbalanceInfo.toString());
		Logger.error("vcm:"+stockData.vcmInfo.toString());
		Logger.error("checkMarketStatus:"+stockData.marketInfo.isClosingStatus());
		Logger.error("行情时间:"+stockData.seqHigh+":"+stockData.seqLow);

		
		//1.当CAS标志位为Y且停牌标记为Y时，显示CAS的相关数据
		if(stockData.imbalanceInfo.casFlag=='Y'&&stockData.marketInfo.isClosingStatus()){
			//设置背景颜色
			casLayout.setBackgroundColor(Color.rgb(0, 0, 51));
			//设置控件可见
			setViewVisibility(casLayout,View.VISIBLE);
			// Reached only when casFlag is 'Y' and marketInfo reports closing status. Like every
			// banner value, each price gets a trailing space.
			casRefPriceView.setText(PriceFormatter.formatPrice(stockData.imbalanceInfo.ulRefPrice, 0, stockData.timeScale)+" ");//设置控件的文字
			casLowerPriceView.setText(PriceFormatter.formatPrice(stockData.imbalanceInfo.ulLowerPrice, 0, stockData.timeScale)+" ");
			casUpperPriceView.setText(PriceFormatter.formatPrice(stockData.imbalanceInfo.ulUpperPrice, 0, stockData.timeScale)+" ");
			
			// The matching price and volume come from the first levels: iep from bidLevels[0] and
			// iev from askLevels[0].
			int iep=stockData.bidLevels[0];
			int iev=stockData.askLevels[0];
			long bidLevelAmountsOne=stockData.bidLevelAmounts[0];
			long askLevelAmountsOne=stockData.askLevelAmounts[0];
			
			//  横盘价
			if(iep==0||iev==0){
				// If either first-level price is 0, the price shows the symbol_3 placeholder and
				// the volume shows zero.
				casIepView.setText(getResources().getString(R.string.symbol_3)+" ");
				casIevView.setText(getResources().getString(R.string.zero)+" ");//设置为0
			}else{
				// Equal prices are shown as the match price, with the smaller first-level amount
				// as volume. For example, a bid amount of 300 against an ask amount of 500 shows
				// 300, and a tie shows the bid amount.
				if(iep==iev){
					casIepView.setText( PriceFormatter.formatPrice(iep, 0, stockData.timeScale) +" ");
					
					if(bidLevelAmountsOne<=askLevelAmountsOne){
						casIevView.setText((NumberFormatter.formatNumber(String.valueOf(bidLevelAmountsOne)))+" ");
					}else{
						casIevView.setText((NumberFormatter.formatNumber(String.valueOf(askLevelAmountsOne)))+" ");
					}
				}else{
					// Two different non-zero prices are shown the same way as a zero price.
					casIepView.setText(getResources().getString(R.string.symbol_3)+" ");
					casIevView.setText(getResources().getString(R.string.zero)+" ");
				}
			}

			//平衡方向和平衡数量
			if(stockData.imbalanceInfo.ordImbDirection=='N'){
				// Directions 'N', 'B' and 'S' each pick their own label and show ordImbQty. Any
				// other character puts symbol_3 in both fields.
				casOrderDirectionView.setText(getResources().getString(R.string.cas_OrderIBDirection_N) + " ");//平衡方向
				casOrderQuantityView.setText((NumberFormatter.formatNumber(String.valueOf(stockData.imbalanceInfo.ordImbQty)))+" ");//平衡数量
			}else if(stockData.imbalanceInfo.ordImbDirection=='B'){
				casOrderDirectionView.setText(getResources().getString(R.string.cas_OrderIBDirection_B) + " ");//平衡方向
				casOrderQuantityView.setText((NumberFormatter.formatNumber(String.valueOf(stockData.imbalanceInfo.ordImbQty)))+" ");//平衡数量
			}else if(stockData.imbalanceInfo.ordImbDirection=='S'){
				casOrderDirectionView.setText(getResources().getString(R.string.cas_OrderIBDirection_S) + " ");//平衡方向
				casOrderQuantityView.setText((NumberFormatter.formatNumber(String.valueOf(stockData.imbalanceInfo.ordImbQty)))+" ");//平衡数量
			}else{
				casOrderDirectionView.setText(getResources().getString(R.string.symbol_3)+" ");
				casOrderQuantityView.setText(getResources().getString(R.string.symbol_3)+" ");
			}
		}else{//当CAS标志位为N || 停牌标记为N时，CAS不可见
			// Hiding CAS here matters to the VCM check below, which reads casLayout's visibility.
			setViewVisibility(casLayout,View.GONE);
		}
		
		
		//2.当VCM标志位为Y且CAS部分不可见时，显示VCM相关数据
		if(stockData.vcmInfo.vcmFlag=='Y'&&casLayout.getVisibility()==View.GONE){
			// Reached only when vcmFlag is 'Y' and CAS is hidden, so this method never leaves both
			// banners shown.
			int vcmStartTimes=stockData.vcmInfo.ulStartTime;//获取开始交易时间
			int vcmEndTimes=stockData.vcmInfo.ulEndTime;//获取结束交易时间
			int seqLow=stockData.seqLow;//行情时间
			
			// Inside the window (both ends non-zero, seqLow between them inclusive), the banner
			// shows status_1 on dark red. For example, start 100, end 200 and seqLow 150 land
			// here.
			if(vcmStartTimes!=0&&vcmEndTimes!=0&&vcmStartTimes<=seqLow&&seqLow<=vcmEndTimes){//收到VCM，且收到的时间处在VCM交易时间段内
				setViewVisibility(vcmLayout,View.VISIBLE);
				vcmLayout.setBackgroundColor(Color.rgb(102, 0, 0));
				vcmStatusView.setText(getResources().getString(R.string.vcm_status_1));
				updateVcmStatus();
			}else if(vcmEndTimes!=0&& seqLow > vcmEndTimes && !stockData.marketInfo.isClosingStatus()){
				setViewVisibility(vcmLayout,View.VISIBLE);
				vcmLayout.setBackgroundColor(Color.rgb(51, 51, 51));
				vcmStatusView.setText(getResources().getString(R.string.vcm_status_2));
				updateVcmStatus();
			}else{
				setViewVisibility(vcmLayout,View.GONE);
			}
		}else{
			setViewVisibility(vcmLayout,View.GONE);
		}
		
	}
	
	
	/**
	 * 对字体的大小的设置，主要是避免出现控件不够而显示不全的问题
	 * @param displayText
	 * @param strTemp
	 */
	private void select_Font_size(TextView displayText,String strTemp){
		// The size is chosen by string length: under 4 characters uses font_small, 4 or 5 uses
		// font_xsmall, and over 5 uses font_xxsmall. For example, "12.34" has 5 characters and
		// gets font_xsmall. The pixel size is truncated to int before it is applied.
		float textSize = getResources().getDimension(R.dimen.font_small);
		if (strTemp.length() >= 4  &&   strTemp.length() <= 5) {
	    	textSize = getResources().getDimension(R.dimen.font_xsmall) ;
	    }else if (strTemp.length() > 5) {
	    	textSize = getResources().getDimension(R.dimen.font_xxsmall) ;
		}
		displayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)textSize);
	}
	
	/*
	 * 对该布局的大小的设置
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Children 0, 1 and 2 are measured at the new width with unbounded height, so the layout
		// must have at least three children.
		int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int heightMeasureSpecChild = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		//获取子View的大小
		getChildAt(0).measure(widthMeasureSpecChild, heightMeasureSpecChild);
		getChildAt(1).measure(widthMeasureSpecChild, heightMeasureSpecChild);
		getChildAt(2).measure(widthMeasureSpecChild, heightMeasureSpecChild);
		
		// This panel's bounds become the full width by the sum of the three measured heights.
		// Child 0's size places casLayout at the top, and child 1's height places vcmLayout
		// directly under it.
		int childWidth = getChildAt(0).getMeasuredWidth();
		int childHeight = getChildAt(0).getMeasuredHeight();
		
		int childWidth1 = getChildAt(1).getMeasuredWidth();
		int childHeight1 = getChildAt(1).getMeasuredHeight();
		
		int childWidth2 = getChildAt(2).getMeasuredWidth();
		int childHeight2 = getChildAt(2).getMeasuredHeight();
		
		//设置该布局大小
		this.layout(0, 0, w, childHeight+childHeight1+childHeight2);
		
		//设置子View的大小
		//1.设置CAS布局的大小
		casLayout.layout(0, 0, childWidth, childHeight);
		//2.设置VCM布局的大小
		vcmLayout.layout(0, childHeight, childWidth, childHeight+childHeight1);
	}
	
	/**
	 * 设置控件可见性，并调整五档布局的位置，避免与CAS、VCM布局重叠
	 */
	private void setViewVisibility(View view,int visibility){
		// Only GONE and VISIBLE are applied; any other value leaves the view as it is but still
		// repositions fiveLevelList. A VCM banner that becomes visible is moved to y 0, keeping
		// its right edge and height.
		if(visibility==View.GONE){
			view.setVisibility(View.GONE);
		}else if(visibility==View.VISIBLE){
			view.setVisibility(View.VISIBLE);
			if(view.equals(vcmLayout))
				view.layout(0, 0, view.getRight() , view.getHeight());
		}
		
		//当cas和vcm都不可见时，五档布局正常显示；至少有一个可见时，将五档布局放在可见布局的下方
		if(casLayout.getVisibility()==View.GONE&&vcmLayout.getVisibility()==View.GONE){
			// With both banners gone, the list moves back to the top at its current size.
			fiveLevelList.layout(0, 0, fiveLevelList.getWidth(), fiveLevelList.getHeight());
		}else{
			View v;
			// VISIBLE is the smallest visibility constant, so this picks the visible banner; when
			// both have the same visibility, vcmLayout wins. The list is then placed at that
			// banner's bottom, with the banner's width.
			if(casLayout.getVisibility()<vcmLayout.getVisibility())
				v=casLayout;
			 else 
				v=vcmLayout;
			fiveLevelList.layout(0, v.getBottom(), v.getWidth(), v.getBottom()+fiveLevelList.getHeight());
		}
	}
	
	/**
	 * 更新VCM的显示信息
	 */
	private void updateVcmStatus(){
		// The prices are always rewritten. The time range is only rewritten when both ends are
		// non-zero; otherwise the previous text stays.
		vcmRefPriceView.setText(PriceFormatter.formatPrice(stockData.vcmInfo.ulRefPrice, 0, stockData.timeScale)+" ");//参考价
		vcmLowerPriceView.setText(PriceFormatter.formatPrice(stockData.vcmInfo.ulLowerPrice, 0, stockData.timeScale)+" ");//下限价
		vcmUpperPriceView.setText(PriceFormatter.formatPrice(stockData.vcmInfo.ulUpperPrice, 0, stockData.timeScale)+" ");//上限价
		if(stockData.vcmInfo.ulStartTime!=0&&stockData.vcmInfo.ulEndTime!=0){
			vcmTimeView.setText(TimeFormatter.formatTimeOfDay(stockData.vcmInfo.ulStartTime)+"-"+TimeFormatter.formatTimeOfDay(stockData.vcmInfo.ulEndTime));//时间
		}
	}
	
}
