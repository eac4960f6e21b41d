/*
 * Shows a stock's latest trade ticks and its five-level bid/ask book under a price panel, drawing
 * everything by hand on a Canvas. The outer FrameLayout stacks a Ctrl_StockPrice panel, with its
 * button row hidden, above a DetailOwnView in a vertical LinearLayout. The inner view's refresh or
 * layout runs updateMetrics, which works out row geometry from the bounds and the price panel's
 * height. It also loads the current stock into the outer quote field, which both views read.
 * onDraw then paints the tick table in the upper part and the order book with an outer/inner split
 * bar in the lower part, all with one shared Paint.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;

public class DetailView extends FrameLayout {
	Context context;
	QLMobile app;
	MarketData quote;
	private Ctrl_StockPrice priceView;	
	private DetailOwnView ownView;
	public DetailView(Context context) {
		super(context);
		
		setFocusable(true);
	    setFocusableInTouchMode(true);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;

		
		LinearLayout topHolderLayout = new LinearLayout(context);
		topHolderLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT);
		priceView = new  Ctrl_StockPrice(context);
		topHolderLayout.addView(priceView,layoutParams);
		View buttons = priceView.findViewById(R.id.layout_button);
		buttons.setVisibility(View.GONE);
		
		LayoutParams paramsBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT);
		ownView = new DetailOwnView(context);
		topHolderLayout.addView(ownView, paramsBottom);
		this.addView(topHolderLayout);
	}
	
	/**
	 * The inner view must refresh first, because its updateMetrics reloads quote from the
	 * application; the price panel then gets that same fresh quote rather than the previous one.
	 */
	public void refresh()
	{
		ownView.refresh();
		if(priceView != null)
		{
			priceView.setStockData(quote);
		}
	}
	
	/**
	 * Canvas-drawn body: a header band and up to six tick rows, then a second header band, five
	 * bid/ask rows and a bottom split bar. All vertical positions come from the fields below,
	 * which updateMetrics fills.
	 */
	public class DetailOwnView extends View{
		
		Bitmap buffer = null;
		Canvas bufferCanvas= null;
		private int textHeight = 0;
		private int left = 0;
		private int right = 0;
		private int top = 0;
		private int rowTop = 0;
		private int buySellTop = 0;
		private int bottom = 0;
		/**
		 * Height of one data row in pixels. It is kept as a double so that the twelve row slots
		 * divide the free height without rounding; it is truncated only when added to int y
		 * positions.
		 */
		private double rowHeight = 0;
		
		private int gradientStart = ColorTheme.navyBlue;
		private int gradientEnd = Color.BLACK;

		Rect bounds;
	    Paint paint;
	    
	    private Bitmap redUpBitmap = null;          //上涨图标
	    private Bitmap greenDownBitmap = null;		//下跌图标

	    public DetailOwnView(Context context)
	    {
	    	super(context);
	    	setFocusable(true);
	    	setFocusableInTouchMode(true);
			app = (QLMobile)context.getApplicationContext();
			
			// Starts out as the full display size, so metrics are usable before the first layout;
			// onLayout later replaces it with the real layout rectangle.
			bounds = new Rect();
			bounds.set(0,0,app.displayMetrics.widthPixels,app.displayMetrics.heightPixels);
			paint = new Paint();
			textHeight = PriceFormatter.dpToPx(14.0F);
			
			redUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_up);
		    greenDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_down);
		    bufferCanvas = new Canvas();
	    }
	    
	    private void updateMetrics()
	    {
	    	left = bounds.left;
			right = bounds.right;
			

	   		// The usable bottom edge is the bounds' bottom minus the price panel's height and a 2
	   		// px gap, because the price panel sits above this view in the same column.
	   		bottom = bounds.bottom - priceView.getHeight() - 2;
	    	rowTop = top;
	    	// Two header bands of textHeight plus twelve row slots fill the height. Example:
	    	// bottom 600, rowTop 0, textHeight 42 gives (600 - 84) / 12 = 43.
	    	rowHeight = (bottom - rowTop - textHeight * 2)/12.0;
	    	
	    	// The book section starts after the tick header and six row slots; with the numbers
	    	// above, that is 0 + 42 + 6 * 43 = 300.
	    	buySellTop = (int)(rowTop + textHeight + 6*rowHeight);
			
			// Side effect: this sets the outer quote field, which both draw methods and
			// DetailView.refresh then read.
			quote = app.getCurrentStock();
	    }
	    
	    public void refresh()
	    {
	    	updateMetrics();
	    	invalidate();
	    }
	    
	    /**
	     * Metrics are only recomputed when the layout rectangle changes. Within this method the
	     * top parameter hides the top field, so bounds gets the layout top but rowTop still comes
	     * from the field.
	     */
	    @Override
	    protected void onLayout(boolean changed, int sleft, int top, int sright, int sbottom) {
	    	super.onLayout(changed, sleft, top, sright, sbottom);
	    	if( changed )
	    	{
	    		bounds.set(sleft, top, sright, sbottom);
	    		updateMetrics();
	    	}
	    }

	    /**
	     * Clears to black first, because each draw method only paints its own bands and text.
	     */
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	    	
	    	canvas.drawColor(Color.BLACK);
	    	drawDetails(canvas);
	    	drawBuySell(canvas);
	    }
	    
	    
	    /**
	     * Draws the tick header (time, price, volume columns, each a third of the width) and then
	     * the newest ticks. It returns right after the header when the detail list is empty.
	     */
	    protected void drawDetails( Canvas canvas ) {
			int x,y; 
			Rect rect = new Rect();
			rect.set(left, rowTop,right, rowTop+textHeight);
			
			
			// A vertical gradient from the theme colour to black that fills only the header band's
			// height.
			Shader shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] {gradientStart, gradientEnd }, null, TileMode.CLAMP);
			paint.setAntiAlias(true);
			paint.setStyle(Style.FILL);
			paint.setShader(shader);
			canvas.drawRect(rect, paint);
			
			paint.setColor(Color.DKGRAY);
			paint.setShader(null);
			canvas.drawLine(left, rowTop, right, rowTop, paint);
				
			x = left;
			y = rowTop;
			
			paint.setTextSize(14);
			paint.setTextAlign(Align.CENTER);
			paint.setColor(Color.CYAN);
			
			PriceFormatter.drawText(canvas,"时间", x, x + (right-left)/3, y,  0, paint);
			x += (right-left)/3;
			
			// The price column is centred across the full width, which puts it in the middle
			// third.
			PriceFormatter.drawText(canvas,"现价", left, right, y, 0, paint);
			x += (right-left)/3;
			
			PriceFormatter.drawText(canvas,"现量", x, right, y,  0, paint);
			
			
			ArrayList<StockDetailItem> data = app.getDetailList();
			Logger.debugWithTag("DetailView", "data.size() = "+data.size());
			
			if (data.size()==0) 
				return;

			
			
			y += textHeight;
			
			// Shows at most six ticks, which matches the six row slots reserved above the book.
			int num = 6;
			if(data.size() < 6)
			{
				num = data.size();
			}
			for( int i=0; i<num; i++ ) {
				// Reads from the end of the list, so the newest tick comes first. Example: with 10
				// items, rows show indices 9 down to 4.
				StockDetailItem d = data.get(data.size()-1-i);

				x = left;
				String timeString = ValueUtils.formatHourMinute(d.time);
				paint.setColor(Color.GRAY);
				paint.setTextAlign(Align.CENTER);
				PriceFormatter.drawText(canvas,timeString, x, x + (right-left)/3, y, 0,  paint);


				// The price is formatted against the previous close but coloured against the open
				// price.
				String value = PriceFormatter.formatPrice(d.price, quote.closePrice, quote.timeScale);
			
				paint.setColor(PriceFormatter.getPriceColor(d.price, quote.openPrice));
				paint.setTextAlign(Align.CENTER);
				PriceFormatter.drawText(canvas,value, left, right, y,  0, paint);

				value = PriceFormatter.formatVolume((long)d.volume, (int)quote.marketType, quote.precision, 6, true);
				paint.setTextAlign(Align.RIGHT);
				// Direction 0 is drawn as an up arrow in crimson, 1 as a down arrow in sage, and
				// any other value as a white diamond.
				if( d.direction == 0 ) {
					paint.setColor(ColorTheme.crimson);
					value += "↑";
				}
				else
				if( d.direction == 1 ) {
					paint.setColor(ColorTheme.sage);
					value += "↓";
				}
				else{
					paint.setColor(Color.WHITE);
					value += "◆";
				}
				PriceFormatter.drawText(canvas,value, left, right -20, y,  0, paint);

				y += rowHeight;
			}
			
		}
	    
	    /**
	     * Draws the book header (buy half in a crimson gradient, sell half in sage), five bid/ask
	     * rows, level numerals down the centre, and the bottom outer/inner bar with a marker.
	     */
	    protected void drawBuySell( Canvas canvas ) {
	    	int y;
	    	int centerX = (left+right)/2;
	    	Rect rect = new Rect();
			rect.set(left, buySellTop, centerX, buySellTop+textHeight);
			
			
			Shader shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] {ColorTheme.crimson, gradientEnd }, null, TileMode.CLAMP);
			paint.setAntiAlias(true);
			paint.setStyle(Style.FILL);
			paint.setShader(shader);
			canvas.drawRect(rect, paint);
			
			rect.set(centerX, buySellTop, right, buySellTop+textHeight);
			Shader shader1 = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] {ColorTheme.sage, gradientEnd }, null, TileMode.CLAMP);
			paint.setShader(shader1);
			canvas.drawRect(rect, paint);
	    				
			// The bottom bar runs horizontally from crimson to sage across its full width, behind
			// the percentage labels.
			rect.set(left, bottom-textHeight, right, bottom);
			
			Shader shader2 = new LinearGradient(rect.left, rect.top, rect.right, rect.top, new int[] {ColorTheme.crimson, ColorTheme.sage }, null, TileMode.CLAMP);
			paint.setShader(shader2);
			canvas.drawRect(rect, paint);
			
			paint.setColor(Color.DKGRAY);
			paint.setShader(null);
			canvas.drawLine(left, buySellTop, right, buySellTop, paint);
				
			y = buySellTop;
			
			paint.setTextSize(14);
			paint.setTextAlign(Align.CENTER);
			paint.setColor(Color.CYAN);
			
			
			PriceFormatter.drawText(canvas,"买入", left, centerX, y,  0,  paint);
			
			PriceFormatter.drawText(canvas,"卖出", centerX, right, y, 0, paint);
			
			// The width of one numeral at size 14 sets the gap left on each side of centre, where
			// the level numerals are drawn later.
			int offset = (int)paint.measureText("一");
			y += textHeight;
			
			// The bid and ask arrays are indexed 0 to 4, so each must hold at least five levels.
			for( int i=0; i<5; i++) {
				
				String value = PriceFormatter.formatVolume(quote.bidLevelAmounts[i], quote.marketType, quote.precision, 6, false);
				paint.setTextAlign(Align.LEFT);
				paint.setColor(Color.YELLOW);
				PriceFormatter.drawText(canvas,value, left, centerX, y, 0, paint);
	
				value = PriceFormatter.formatVolume(quote.askLevelAmounts[i], quote.marketType, quote.precision, 6, false);
				paint.setTextAlign(Align.RIGHT);
				PriceFormatter.drawText(canvas, value, centerX, right, y, 0, paint);
	
				
				// Prices are right-aligned toward the centre on the bid side and left-aligned away
				// from it on the ask side, each keeping clear of the numeral gap.
				value = PriceFormatter.formatPrice(quote.bidLevels[i], 0, quote.timeScale);
				paint.setTextAlign(Align.RIGHT);
				paint.setColor(PriceFormatter.getPriceColor(quote.bidLevels[i], quote.openPrice));
				PriceFormatter.drawText(canvas,value, left, centerX - offset, y, 0, paint);
				
				value = PriceFormatter.formatPrice(quote.askLevels[i], 0, quote.timeScale);
				paint.setTextAlign(Align.LEFT);
				paint.setColor(PriceFormatter.getPriceColor(quote.askLevels[i], quote.openPrice));
				PriceFormatter.drawText(canvas,value, centerX + offset, right, y, 0, paint);
	
				y += rowHeight;
			}
			
			// 字体调整
			paint.setTextSize(10);
			// The numerals use size 10 and start 2 px lower than the data rows, so they sit
			// roughly level with the larger text.
			paint.setTextAlign(Align.CENTER); 
			paint.setColor(Color.GRAY);
			
			y = buySellTop + textHeight + 2;
			PriceFormatter.drawText(canvas,"一", centerX-offset, centerX+offset, y, 0,  paint);
			
			y+=rowHeight;
			PriceFormatter.drawText(canvas,"二", centerX-offset, centerX+offset, y, 0,  paint);
			
			y+=rowHeight;
			PriceFormatter.drawText(canvas,"三", centerX-offset, centerX+offset, y, 0,  paint);
			
			y+=rowHeight;
			PriceFormatter.drawText(canvas,"四", centerX-offset, centerX+offset, y, 0,  paint);
			
			y+=rowHeight;
			PriceFormatter.drawText(canvas,"五", centerX-offset, centerX+offset, y, 0,  paint);
			
		
			//显示内盘，外盘
			
			paint.setColor(Color.LTGRAY);
			 //百分比
			double outer = quote.totalAmount*100.0/quote.latestPrice;
			// outer is quote.totalAmount * 100 / quote.latestPrice, used as a percentage. The
			// marker position first defaults to the centre and is used as is when outer is not
			// positive.
			int twoWidth = 0;
			int first = (right+left)/2;
			if(outer>0)
			{
				// Maps the percentage onto the width. Example: left 0, right 480, outer 60 gives
				// first = 288.
				first = left + (int)((right-left)*outer/100.0);
				paint.setTextSize(14);
				paint.setTextAlign(Align.CENTER); 
				// Scaled by 10000 before formatting to two decimals.
				long outerTemp = (long)(outer*10000);
				String outValue = "外 "+ValueUtils.formatDecimal(outerTemp, 2)
						+"%";
				twoWidth = (int)paint.measureText(outValue);
				// When the space left of the marker is narrower than the label, the label is given
				// a box of its own width from the left edge, so it is not squeezed.
				if(first - left < twoWidth)
				{
					PriceFormatter.drawText(canvas,outValue, left, left+twoWidth, bottom-textHeight, bottom, paint);
				}
				else
				{
					PriceFormatter.drawText(canvas,outValue, left, first, bottom-textHeight, bottom, paint);
				}
				
				// The inner share is the complement of the outer share; the right label gets the
				// same width test against the space right of the marker.
				double inner = 100-outer;
				long innerTemp = (long)(inner*10000);
				String inValue = "内 "+ValueUtils.formatDecimal(innerTemp, 2)+"%";
				
				if(right-first < twoWidth)
				{
					PriceFormatter.drawText(canvas,inValue, right-twoWidth, right, bottom-textHeight, bottom, paint);
				}
				else
				{
					PriceFormatter.drawText(canvas,inValue, first, right, bottom-textHeight, bottom, paint);
				}
				
			}
			
			//三角形
			Path path = new Path();
			// A small downward triangle just above the bar, 10 px wide, marks the split point; a
			// vertical line through the bar follows.
			path.moveTo(first-5, bottom-textHeight-3);
			path.lineTo(first+5, bottom-textHeight-3);
			path.lineTo(first, bottom-textHeight+2);
			// Antialiasing and style are changed here on the shared Paint; drawDetails sets them
			// back at the start of the next onDraw.
			paint.setAntiAlias(false);
			paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
			canvas.drawPath(path, paint);
			
			canvas.drawLine(first, bottom-textHeight, first, bottom, paint);


	    }
	    
	    /**
	     * Returns false so key presses are never consumed here.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent msg) {
			
	    	return false;
	    }
	    
		@Override
		public boolean onTouchEvent(MotionEvent event) {	
						
			boolean ret = super.onTouchEvent(event);

			return ret;
		}
	}
}
