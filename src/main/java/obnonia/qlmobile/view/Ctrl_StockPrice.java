/*
 * Fills a quote panel from one `MarketData` object. The panel has the price, change and change
 * percent, three further prices, three volume-style figures and an up or down arrow. The layout is
 * inflated at construction and its text views are looked up once. `setStockData` stores the object
 * and redraws every field through `PriceFormatter`. `updateCtrls` can be called again to redraw
 * from the same stored object. Prices are coloured against `openPrice`, while change figures are
 * coloured against zero.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class Ctrl_StockPrice extends LinearLayout{

	public static final String TAG= Ctrl_StockPrice.class.getSimpleName();
		
	protected View contentView;
	protected Context context;
	
	/**最新价*/
	TextView priceText;
	/**涨跌额*/
	TextView changeText;
	/**涨跌幅*/
	TextView changePercentText;
	
	TextView openText;
	TextView highText;
	TextView lowText;
	
	TextView turnoverText;
	TextView volumeText;
	TextView outerVolumeText;
	
	ImageView trendImage;
	
	private MarketData stockData;
	
	public Ctrl_StockPrice(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		initView();
	}
	
	public Ctrl_StockPrice(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	/**
	 * Returns the inflated child layout, not this wrapper view.
	 */
	public View getView() {
		
		return contentView;
	}
	
	public void initView() {
		Logger.infoWithTag(TAG, "initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		if(contentView==null) {
			contentView=LayoutInflater.from(context).inflate
					(R.layout.stockinfo_stockprice, null);
			addView(contentView);
			
			ViewGroup.LayoutParams lp=
					contentView.getLayoutParams();
			lp.width=LayoutParams.FILL_PARENT;
			lp.height=LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}
		
		afterInitView();
		
		bindViews();
	}
	
	/**
	 * Searches this view's children, which include `contentView`, so `initView` must have added
	 * the layout first. The names do not match what `updateCtrls` puts in the views: `openText`
	 * gets the highest price, `highText` the lowest and `lowText` the last price.
	 */
	public void bindViews() {
		
		priceText=(TextView)findViewById(R.id.txt_zxj);
		changeText=(TextView)findViewById(R.id.txt_zd);
		changePercentText=(TextView)findViewById(R.id.txt_zdf);
		
		openText=(TextView)findViewById(R.id.txt_0_1);
		highText=(TextView)findViewById(R.id.txt_1_1);
		lowText=(TextView)findViewById(R.id.txt_2_1);
		
		turnoverText=(TextView)findViewById(R.id.txt_1_3);
		volumeText=(TextView)findViewById(R.id.txt_0_3);
		outerVolumeText=(TextView)findViewById(R.id.txt_2_3);
		
		trendImage=(ImageView)findViewById(R.id.img_bmp);
	}
	
	public void afterInitView() {
		
	}
	
	public void setStockData(MarketData stockData) {
		
		this.stockData=stockData;
		updateCtrls();
	}
	
	public void updateCtrls() {
		
		// With no data the call logs and returns, leaving the previous text in place.
		if(stockData==null) {
			Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
			return;
		}
		
		// A positive `stepPrice` shows the up image and a negative one the down image. Zero
		// replaces the background with transparent colour, which clears any earlier arrow.
		if(stockData.stepPrice>0) {
			trendImage.setBackgroundResource(R.drawable.red_up);
		}
		else if(stockData.stepPrice<0) {
			trendImage.setBackgroundResource(R.drawable.green_down);
		}
		else {
			trendImage.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Every price below is formatted with `closePrice` and `timeScale` as the extra arguments
		// to `formatPrice`.
		priceText.setTextColor
		(PriceFormatter.getPriceColor
				(stockData.closePrice, stockData.openPrice));
		
		String newPrice=PriceFormatter.formatPrice(stockData.closePrice, stockData.closePrice,
						stockData.timeScale);
		priceText.setText(newPrice);
		
		
		
		changeText.setTextColor
		(PriceFormatter.getPriceColor(stockData.stepPrice, 0));
		
		String changePrice=PriceFormatter.formatPrice(stockData.stepPrice, stockData.closePrice,
						stockData.timeScale);
		changeText.setText(changePrice);
		
		
		changePercentText.setTextColor(PriceFormatter.getPriceColor(stockData.stepPrice, 0));
		
		// The percent text comes from `stepPrice` with `openPrice` as the base argument.
		String changePercent=PriceFormatter.formatRatio(stockData.stepPrice, 2,stockData.openPrice, true);
		
		changePercentText.setText(changePercent);
		
		
		// The highest price goes into the view named `openText`.
		String newHighPrice=PriceFormatter.formatPrice(stockData.highestPrice, stockData.closePrice,
						stockData.timeScale);
		openText.setTextColor(PriceFormatter.getPriceColor
				(stockData.highestPrice, stockData.openPrice));
		openText.setText(newHighPrice);
		
		String newLowPrice=PriceFormatter.formatPrice(stockData.lowestPrice, stockData.closePrice,
						stockData.timeScale);
		highText.setTextColor(PriceFormatter.getPriceColor
				(stockData.lowestPrice, stockData.openPrice));
		highText.setText(newLowPrice);
		
		// The last price goes into the view named `lowText`.
		String openPrice=PriceFormatter.formatPrice(stockData.lastPrice, stockData.closePrice,
						stockData.timeScale);
		lowText.setTextColor(PriceFormatter.getPriceColor
				(stockData.lastPrice, stockData.openPrice));
		lowText.setText(openPrice);
		
		
		
		
		// A value of zero is drawn in opaque white (0xFFFFFFFF) and any other value in 0xFFEEEC81.
		// The same rule holds for the two figures below.
		String vol=PriceFormatter.formatVolume(
				stockData.latestPrice, stockData.marketType, stockData.precision, 6, false);
		if(stockData.latestPrice == 0) {
			volumeText.setTextColor(0xFFFFFFFF);
		}
		else {
			volumeText.setTextColor(0xFFEEEC81);
		}
		volumeText.setText(vol);
		
		String s1;
		
		// In market type 3 the last volume is divided by 100 before formatting, using integer
		// division, so 12345 becomes 123. Other markets pass it unchanged. Both paths use a scale
		// of 100.
		if (stockData.marketType == 3) {
			s1 = PriceFormatter.formatVolume(
					    stockData.lastVolume / 100L, stockData.marketType, 100, 6, false);
		} else {
			s1 = PriceFormatter.formatVolume(stockData.lastVolume, stockData.marketType, 100, 6, false);
		}
		
		// The colour follows the raw `lastVolume`, not the value after division.
		if(stockData.lastVolume==0) {
			turnoverText.setTextColor(0xFFFFFFFF);
		}
		else {
			turnoverText.setTextColor(0xFFEEEC81);
		}
		turnoverText.setText(s1);
		
		String outerVol=PriceFormatter.formatVolume(
				stockData.lastAmount, stockData.marketType, stockData.precision, 6, false);
		if(stockData.lastAmount == 0) {
			outerVolumeText.setTextColor(0xFFFFFFFF);
		}
		else {
			outerVolumeText.setTextColor(0xFFEEEC81);
		}
		outerVolumeText.setText(outerVol);
	}
}
