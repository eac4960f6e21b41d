/*
 * Draws an intraday price chart for the stock held by the QLMobile application object, placed
 * under a Ctrl_StockPrice header and beside a Ctrl_Trend_RightPanel that is visible only in the
 * expanded state. The outer view builds the layout and switches the chart between full width and
 * two thirds of the screen width through a toggle button. It also holds the shared state that the
 * inner TrendView reads while drawing: stock data, selected index, chart type and the popup.
 * TrendView.computeLayout turns the view bounds and the trend items from app.getTrendItem into
 * grid geometry and into pixel-per-minute and pixel-per-price scales; it has to run, through
 * onLayout or refreshChart, before onDraw uses them. Each draw paints the grid, the axis labels
 * and the price lines, then one sub-chart chosen by chartType. Touches passed to handleTouch move
 * the selection, show or hide a popup with that minute's values, or cycle the sub-chart type.
 */
package obnonia.qlmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.Smoother;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * The inner TrendView reads and writes this class's fields directly, so a change to the selection,
 * popup state or chart type made on either side shows up on the next draw.
 */
public class TrendLineView extends FrameLayout {	
	
	
	
	public static  final String TAG = TrendLineView.class.getSimpleName();
	/**
	 * Despite its name, this holds the minute time (a value from getTimeAtIndex) for which the
	 * last alarm dialog was opened. Together with alertedX it stops the same dialog from reopening
	 * on every redraw of an unchanged selection.
	 */
	public int alertedPrice = 0;
	/**
	 * X pixel of the selection cursor at the last draw made while the popup was shown. It is
	 * updated at the end of every such draw, whether or not a dialog opened.
	 */
	public int alertedX = 0;
	/**
	 * The alarm dialog currently in use, if any. Its OK button sets this back to null, and a
	 * dialog that is still showing is dismissed before a new one is built.
	 */
	public AlertDialog infoDialog;
	/**
	 * Alarms for the current stock, looked up in app.groupedAlarms by marketCode on each
	 * computeLayout. The lookup can give null, and the drawing code checks for that before using
	 * it.
	 */
	public ArrayList<AlarmMessage> dayEvents;
	
	/**
	 * Popup width in pixels, read from a dimension resource. showPopupInfo uses it to line the
	 * popup's right edge up with the chart's right edge.
	 */
	private int popupWidth = 0;

	/**
	 * Selects which sub-chart drawContent paints: 1 to 5 for ordinary data and 6 to 10 when
	 * zhuliFlag is set. Any other value leaves the sub-chart area empty.
	 */
	private int chartType;
	/**
	 * Index into the trend items that the cursor, popup and sub-chart labels report. computeLayout
	 * moves it to the last item unless the popup is showing.
	 */
	private int selectedIndex;		// 选择的x坐标索引
	/**
	 * True from showPopupInfo until hidePopupInfo removes the popup view. While it is true, the
	 * cursor and its time box are drawn and computeLayout leaves selectedIndex where it is.
	 */
	private boolean popupShown;	// 弹出状态
	private boolean zhuliFlag; // 判断数据是否是主力
	/**
	 * Highest chartType that the touch cycle and setZhuliFlag allow when zhuliFlag is false. It
	 * stays 0 until refreshData sets it to 5 or 3.
	 */
	private int maxType;	// 普通分时数据可用的最大类型
	private int visibleCount;
	
	private View popupView;
	
	/**
	 * Buttons tracked here are removed by clearExtraButtons, which also clears the list.
	 */
	private ArrayList<Button> extraButtons = new ArrayList<Button>();
	private int extraButtonCount = 0;
	/**
	 * Set by each touch: 2 when it lands in the left half of the chart, 1 in the right half, and 0
	 * before any touch. showPopupInfo uses it to place the popup on the opposite side from the
	 * finger.
	 */
	int lastSide = 0;	// 上一次选择的side

	
	/**
	 * Reloaded from the application object whenever the window becomes visible and on each
	 * computeLayout, so every draw reads the app's current stock.
	 */
	private MarketData stockData;  
	private ArrayList<StockDetailItem> quoteList;	

	/**
	 * Static, so a single flag serves every instance in the process. The first TrendView layout
	 * clicks detailButton once and later instances skip the click. Because expanded starts false,
	 * that click leaves the first chart in the expanded, panel-visible state.
	 */
	private static boolean initialClickPending = true;	// 初始是否要点击一次detailButton
	private Button detailButton;	// 放大、缩小按钮
	private TrendView trendView;	
	private Ctrl_StockPrice priceView;	// 个股价
	
	/**
	 * Static toggle state that outlives individual instances. The constructor reads it for the
	 * initial widths and the detail button's handler flips it.
	 */
	static boolean expanded = false;
	private Ctrl_Trend_RightPanel rightPanel; // 侧边
	private LinearLayout detailLayout;
	QLMobile app;
	Context context;
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		// The stock and detail list are fetched before refreshData because refreshData reads
		// stockData to choose maxType.
		if (visibility == View.VISIBLE) // 每次呈现的时候更新数据
		{	
			stockData = app.getCurrentStock();
			quoteList = app.getDetailList();
			refreshData();
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	public TrendLineView(Context context)  {
		
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The application context must be a QLMobile instance, otherwise this cast throws.
		app = (QLMobile)context.getApplicationContext();		
		this.context = context;
		Context		mContext = context;	
		
		FrameLayout mainFrameLayout = new FrameLayout(mContext);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams stockLayoutParams  = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceView = new Ctrl_StockPrice(mContext);	
		linearLayout.addView(priceView);
		
		LinearLayout trendlinearLayout = new LinearLayout(mContext);
		trendlinearLayout.setOrientation(LinearLayout.HORIZONTAL);  
		
		//左边分时线Layout
		FrameLayout.LayoutParams mTrendLinearLayout = new FrameLayout.LayoutParams(
				expanded?(app.displayMetrics.widthPixels * 2 / 3):LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		trendView = new TrendView(mContext);
		trendlinearLayout.addView(trendView, mTrendLinearLayout);
		
		//右边侧边栏Layout
		FrameLayout.LayoutParams mRightLinearLayout = new FrameLayout.LayoutParams( 
				expanded?(app.displayMetrics.widthPixels * 1 / 3):LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rightPanel = new Ctrl_Trend_RightPanel(mContext);
		trendlinearLayout.addView(rightPanel, mRightLinearLayout);
		rightPanel.setVisibility(expanded?VISIBLE:GONE);
		
		linearLayout.addView(trendlinearLayout, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so the FrameLayout default params (MATCH_PARENT in both
		// directions) apply when it is added below. The click handler then edits those params.
		detailLayout = (LinearLayout)inflater.inflate(R.layout.stockinfo_trend_btndetail, null);
		// Runs after priceView exists, because the toggle button is looked up inside the header's
		// layout.
		setupDetailButton();
		

		mainFrameLayout.addView(linearLayout);
		// Added after the chart column, so the button overlay sits on top of the chart.
		mainFrameLayout.addView(detailLayout);
		
		addView(mainFrameLayout);		// 最后添加整个控件
		
		popupWidth = (int)mContext.getResources().getDimension(R.dimen.popupinfo_width);
	}	
	
	

	/**
	 * Wires the header's zoom button. Each click swaps the chart width, the panel visibility and
	 * the overlay margins between the two states, then flips expanded.
	 */
	private void setupDetailButton() {
		detailButton = (Button)priceView.findViewById(R.id.btn_simpledetail);
		detailButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {						
							
				// Collapsing: the chart goes back to full width and the panel is hidden.
				if (expanded) {
					ViewGroup.LayoutParams  param = trendView.getLayoutParams();
					param.width = LayoutParams.MATCH_PARENT;
					trendView.setLayoutParams(param);
					
					ViewGroup.LayoutParams  param2 = detailLayout.getLayoutParams();
					// Once computeLayout has set chartTop to textHeight/2, getLineTop equals the
					// header height, so the overlay's top margin lines it up with the top of the
					// chart.
					param2.height -= trendView.getLineTop();
					((FrameLayout.LayoutParams)param2).gravity = Gravity.RIGHT|Gravity.TOP;
					((FrameLayout.LayoutParams)param2).topMargin = trendView.getLineTop();
					((FrameLayout.LayoutParams)param2).rightMargin = 0;
					detailLayout.setLayoutParams(param2);
					
					detailButton.setBackgroundResource(R.drawable.zoom_left);
										
					detailButton.getBackground().setAlpha(200);
					rightPanel.setVisibility(View.GONE);
					
				}else{
					ViewGroup.LayoutParams  param = trendView.getLayoutParams();
					// Expanding. For example, on a 1080-pixel-wide screen the chart gets 720
					// pixels and the panel 360.
					param.width = app.displayMetrics.widthPixels * 2 / 3;					
					trendView.setLayoutParams(param);
					
					ViewGroup.LayoutParams  rightParam = rightPanel.getLayoutParams();
					rightParam.width = app.displayMetrics.widthPixels * 1 / 3;					
					rightPanel.setLayoutParams(rightParam);
					
					ViewGroup.LayoutParams  param2 = detailLayout.getLayoutParams();
					param2.height -= trendView.getLineTop();
					((FrameLayout.LayoutParams)param2).gravity = Gravity.RIGHT|Gravity.TOP;
					((FrameLayout.LayoutParams)param2).topMargin = trendView.getLineTop();
					((FrameLayout.LayoutParams)param2).rightMargin = app.displayMetrics.widthPixels * 1 / 3 ;
					detailLayout.setLayoutParams(param2);
					
					detailButton.setBackgroundResource(R.drawable.zoom_right);
										
					detailButton.getBackground().setAlpha(200);					
					rightPanel.setVisibility(View.VISIBLE);
				}
				// Flipped after the params change, so that expanded describes the layout just
				// applied.
				expanded = !expanded;
				// The popup's margins were worked out from the old width, so it is removed rather
				// than left in the wrong place.
				if (popupShown == true) {
					hidePopupInfo();
					invalidate();
				}
					
				
			}
		});
	}
	
	// 根据设置参数刷新整个图像
	public void refreshData() {
		
			// 设置一天可用的类型
			maxType = (stockData.isTypeFour()|| stockData.isTypeSeven())?5:3;	
			visibleCount = 10;	
				
			// refreshChart recomputes the geometry and scales from the fresh stock data before
			// invalidating.
			if (trendView != null)
					trendView.refreshChart();
				
			if (priceView != null)
					priceView.setStockData(stockData);
				
			if (rightPanel != null)
					rightPanel.setData(stockData, quoteList);
				
			// Rebuilds the popup text for the same selectedIndex. If the new data no longer holds
			// that index, showPopupInfo hides the popup instead.
			if (popupShown)
					showPopupInfo();
	}
	
	// 设置分时线类型
	public void setType( int type )
	{
		chartType = type;
	}
	
	public int getType(){
		return chartType;
	}
	
	// 设置是否主力数据
	public void setZhuliFlag( boolean flag )
	{
		zhuliFlag = flag;
		if (zhuliFlag == false && (chartType > maxType || chartType < 1)) {
				chartType = 1;
		}else if(zhuliFlag == true && stockData.isSuspended() && (chartType > 10 || chartType < 9)) {
			chartType = 9;
		}else if(zhuliFlag == true && !stockData.isSuspended() && (chartType > 8 || chartType < 6)) {
			chartType = 6;
		}
	}
	
	// 图像显示区域
	public class TrendView extends View
	{

		private int textHeight = 0;
		private int clientLeft = 0;	// 可用区域
		private int clientRight = 0;
		private int clientTop = 0;
		/**
		 * Right edge of the plot. The space to its right holds the percentage labels.
		 */
		private int axisRight = 0; // 百分比右轴
		/**
		 * Left edge of the plot. The space to its left is as wide as a sample price label, and the
		 * price labels are right-aligned into it.
		 */
		private int axisLeft = 0;  
		private int chartTop = 0; // 图像区域顶端的Y坐标
		private int midLineY = 0;  //中间轴线坐标
		private int chartBottomY = 0; // 图像区域底端的Y坐标
		/**
		 * One eighth of the usable height: the main chart spans six rows from chartTop and the
		 * sub-chart two rows up from clientBottom.
		 */
		private double rowHeight = 0;
		private int labelY = 0;		// 标注区域顶端的Y坐标
		private int plotTop = 0;		// 副图顶部的Y坐标
		private int clientBottom = 0;	// 可用区域
		
		private int largeTextSize = 10;		// 大字体
		private int smallTextSize = 9;		// 小字体
		private int dataCount = 0;	//数据量
		/**
		 * Price units between neighbouring gridlines, equal to the largest deviation from
		 * openPrice divided by 3 with integer division.
		 */
		private int yLabelStep = 0 ;	//Y轴的步长

		/**
		 * Pixels per trading minute across the plot.
		 */
		private double xStep = 0;
		/**
		 * Pixels per price unit, measured from midLineY, where openPrice sits.
		 */
		private double yScale = 0;
		
		private int lineColor = ColorTheme.navyBlue;		// 分时线颜色
		private int fillColor = Color.BLACK;	// 分时线阴影填充颜色
				
		private Bitmap redUpBitmap = null;	
		private Bitmap greenDownBitmap = null;
		private Bitmap bluePointBitmap = null; // 提示事件的时间点
		
		Rect		mClientRect = new Rect();
		Paint 		paint = new Paint();		// 文字画笔
		Paint		linePaint = new Paint();	// 折线画笔
		/**
		 * Rounds polyline joints with a radius of 3 so the minute-by-minute lines look smoother.
		 */
		private PathEffect cornerEffect = new CornerPathEffect(3);
		
		public TrendView(Context context) {
			super(context);
			
			
			
			// Text sizes and row text height are converted from dp so the layout scales with
			// screen density.
			largeTextSize = PriceFormatter.dpToPx(10.0f);
			smallTextSize = PriceFormatter.dpToPx(9.0f);
			Logger.debugWithTag("font", "L:" + largeTextSize + " R:" + smallTextSize);
			textHeight = PriceFormatter.dpToPx(14.0f);
			
			redUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_up);
			greenDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_down);
			bluePointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_point);
			
			// Loaded here as well so that the first computeLayout, called from onLayout, has a
			// stock even before the window-visibility callback fires.
			stockData = app.getCurrentStock();
			quoteList = app.getDetailList();
		}
		
		/**
		 * Y in the outer view where the chart area starts: the header height plus chartTop, less
		 * the half text height that chartTop added.
		 */
		public int getLineTop(){
			return chartTop+priceView.getHeight()-textHeight/2;
		}
		
		/**
		 * Half the width of the bounds recorded in onLayout. Touches are split into left and right
		 * at this x, and the popup is placed using it.
		 */
		public int getClientHalfWidth(){
			return (mClientRect.right - mClientRect.left) / 2;
		}
		
		/**
		 * Derives every coordinate and scale used for drawing. For example, with bounds bottom 402
		 * and textHeight 28: clientBottom 400, chartTop 14, rowHeight 330/8 = 41.25, plotTop 317,
		 * labelY 289, midLineY 137, chartBottomY 261. That gives three rows above and below the
		 * midline and two rows for the sub-chart.
		 */
		private void computeLayout(){
			
			clientLeft = mClientRect.left;
			clientRight = mClientRect.right;
			// Keeps a 2-pixel margin above the bottom edge so the bottom gridline stays visible.
			clientBottom = mClientRect.bottom - 2;
			// Zero rather than the bounds' top, because drawing happens in the view's own
			// coordinates.
			clientTop	= 0;

			Logger.debugWithTag(TAG, "drawInit--->mClientRect--->top = "+mClientRect.top +", bottom = "+ mClientRect.bottom);

			chartTop = clientTop + textHeight / 2;	// 加上字符的一半的高度，撑开上面文字的位置
			rowHeight = (clientBottom - textHeight * 2 - chartTop) / 8.0;
			plotTop = (int)(clientBottom - (rowHeight * 2.0));
			labelY = plotTop - textHeight;
			midLineY = (int)(chartTop + rowHeight * 3.0);   //中间轴线的坐标
			// Equal to chartTop plus six rows, since the eight rows leave two for the sub-chart
			// and two text rows sit between.
			chartBottomY = plotTop - textHeight*2 ;

			// 计算左右坐标轴的位置	
			paint.setTextSize(largeTextSize);
			// The left axis is as wide as an eight-character price at the large text size, so
			// price labels fit to its left.
			axisLeft = (int)paint.measureText("12345.67");
			paint.setTextSize(smallTextSize);
			// Reserves room for a signed percentage label at the small size to the right of the
			// plot.
			axisRight = mClientRect.right - (int)paint.measureText("-00.00%");
			
			stockData = app.getCurrentStock();
			dayEvents = app.groupedAlarms.get(stockData.marketCode);
			quoteList = app.getDetailList();
			
			int viewCount = stockData.getTotalMinutes();
			// One slot per trading minute, including the last. For example, axisLeft 60, axisRight
			// 661 and 240 minutes give (661 - 60 - 1) / 240 = 2.5 pixels per minute.
			xStep = (axisRight - axisLeft - 1.0) / viewCount;
			yLabelStep = 0;
			dataCount = app.getTrendCount();
			// With no trend items, yScale and yLabelStep keep their earlier values and
			// selectedIndex is not moved.
			if (dataCount > 0) {
				if (!popupShown) {
					selectedIndex = dataCount-1;
				}
				// Extremes start from lowestPrice and lastPrice, or from openPrice when those are
				// zero, then widen over the items.
				int maxPrice = stockData.lowestPrice != 0 ? stockData.lowestPrice: stockData.openPrice;
				int minPrice = stockData.lastPrice != 0 ? stockData.lastPrice : stockData.openPrice ;
				for (int i = 0; i < dataCount; i++) {
					Quote quote = app.getTrendItem(i);
					// Zero values in code or market are treated as absent and do not affect the
					// range.
					if ( quote.market != 0 ) {
						maxPrice = Math.max(quote.market, 	maxPrice);
						minPrice = Math.min(quote.market, 	minPrice);
					}
					if ( quote.code != 0 ) {
						maxPrice = Math.max(quote.code, 	maxPrice);
						minPrice = Math.min(quote.code, 	minPrice);
					}
				}
				
				// Both extremes are turned into distances from openPrice so the chart can be drawn
				// symmetric around it.
				if( maxPrice > 0 ) {
					maxPrice -= stockData.openPrice;
					if(maxPrice < 0) maxPrice = -maxPrice;
				}
				
				if( minPrice > 0 ) {
					minPrice =  stockData.openPrice - minPrice;
					if(minPrice < 0) minPrice = -minPrice;
				}
				
				// The larger distance sets the scale. For example, open 1000, high 1060 and low
				// 970 give 60 and 30, so delta is 60 and yLabelStep is 20.
				int delta = Math.max(minPrice, maxPrice);
				// A flat day would give a zero scale, so a default span of 6 units at the stock's
				// timeScale is used instead, for example 600 when timeScale is 2. Out-of-range
				// timeScale values leave delta at 0.
				if( delta == 0 )
				{
					int[] deltaArray = { 10000, 1000, 100, 10, 1};
					if (stockData.timeScale >= 0 && stockData.timeScale < deltaArray.length) {
						delta = 6*deltaArray[stockData.timeScale];
					}
				}
				
				if( delta > 0 ) {
					// A deviation of delta fills the three rows from the midline down to
					// chartBottomY, less one pixel. With 124 pixels and delta 60 this is 123 / 60
					// = 2.05 pixels per unit.
					this.yScale = (chartBottomY-this.midLineY-1.0) / delta;
				}
				
				yLabelStep = (delta / 3);
			}
			
		}
		
		/**
		 * Used when data change without a layout pass: recomputes the scales, then queues a
		 * redraw.
		 */
		public void refreshChart(){
			computeLayout();
			this.invalidate();
		}

		// 绘制画面
		private void drawAll(Canvas canvas) {
			drawContent(canvas);							
		}	
		
		/**
		 * Bounds are stored only when the layout changed. Unchanged passes keep the geometry from
		 * the last computeLayout or refreshChart.
		 */
		@Override
		protected void onLayout(boolean	changed, int left, int top, int right, int bottom)
		{
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
				mClientRect.set(left, top, right, bottom);
				Logger.debugWithTag(TAG, "onLayout--->top = "+mClientRect.top +", bottom = "+ mClientRect.bottom + ", left = "+mClientRect.left+", right = "+mClientRect.right);
				
				computeLayout();		
			}
			
			// Runs after computeLayout, so getLineTop already gives the header height when the
			// click handler places the overlay.
			if (initialClickPending) {
				detailButton.performClick();
				initialClickPending = false;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			drawAll(canvas);
		}
		
		


		//=======================================
		// 绘制所有内容	
		public void drawContent(Canvas canvas) {
			drawGrid(canvas);
			drawAxisLabels(canvas);
			if( chartType == 1 || chartType == 2 )			
				drawVolumeBars(canvas);			// 成交量，金额
			else if( chartType == 3 )
				drawVolumeRatio(canvas);		// 量比
			else if( chartType == 4 )
				drawPositionLines( canvas ); 	// 持仓明细
			else if( chartType == 5 )				
				drawHoldingLines( canvas ); 	// 总持仓量
			else if( chartType == 6 ) 			
				drawEmaLines( canvas ); 		// 主力动向
			else if( chartType == 7 ) 
				drawFundFlowRate( canvas ); 	// 资金流速
			else if( chartType == 8 || chartType == 10)
				drawBuySellTotal( canvas ); 	// 总买卖
			else if( chartType == 9 )
				drawFundFlow( canvas ); 		// 资金流
		}

		// 这下面是网格层
		//
		protected void drawGrid(Canvas canvas)
		{
			paint.setAntiAlias( true );
	        paint.setColor(Color.DKGRAY);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setShader(null);
						
												
			// 中间横线
	        int	startY = midLineY;
	        canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
	        
			paint.setColor(Color.DKGRAY);
			
			startY = (int)(midLineY - rowHeight);
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
        
			// Compound assignment narrows the sum back to int, so each row step drops its
			// fraction.
			startY-= rowHeight;
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
			
			// 最上部横线
			startY = chartTop;
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
			
			// 中间以下的横线   
			startY = midLineY + (int)rowHeight;
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
			
			startY += rowHeight;
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
			
			// 最下部横线
			canvas.drawLine(axisLeft, chartBottomY, axisRight, chartBottomY, paint);

			// 左部纵线
			canvas.drawLine(axisLeft, chartTop, axisLeft, chartBottomY, paint);

			// 右部纵线
			canvas.drawLine(axisRight, chartTop, axisRight, chartBottomY, paint);
		
			
			// 下面的副图的横线
			paint.setColor(Color.DKGRAY);
			// 副图底部
			startY = clientBottom;
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
			// 副图中间
			startY -= rowHeight;
			canvas.drawLine(axisLeft, startY, axisRight, startY, paint);
		}
			
		// 绘制XY坐标
		protected void drawAxisLabels(Canvas canvas)
		{
			// Keeps the index non-negative before any later code indexes with it.
			if (selectedIndex < 0)
				selectedIndex = 0;
			
			paint.setTextSize(10);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.LEFT);
			int count = stockData.getTotalMinutes();
			if (count > 1)
			{
				String	temp = ValueUtils.formatHourMinute(stockData.getTimeAtIndex(0));
				// For this stock type the opening time is followed, in parentheses, by the same
				// time shifted by twelve hours.
				if(stockData.isTypeSixteen()){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try {
						Date d = sdf.parse(temp);
						// Date rolls extra hours over leniently, so for example 21:30 plus 12
						// formats as 09:30.
						d.setHours(d.getHours()+12);
						temp += "(北京"+sdf.format(d)+")";						
					} catch (ParseException e) {						
						e.printStackTrace();
					}					
				}
				PriceFormatter.drawText( canvas, temp, this.axisLeft, this.axisRight, chartBottomY, 0, paint );
				// With more than one session, the time at tradingSlots[1] marks the session split
				// on the axis.
				if ( stockData.slotCount > 1 ) {
					
					// 交易阶段的分割时间
					paint.setTextSize(10);
					paint.setColor(Color.WHITE);
					paint.setTextAlign(Align.CENTER);
					String tempTime = ValueUtils.formatHourMinute(stockData.tradingSlots[1]);
					
					float strW = paint.measureText(tempTime);
					// strH is set to the text width, so subtracting half of it centres the label
					// on the split time.
					float strH = strW;
					
					// The multiplication and division are int arithmetic. For example, width 600,
					// split minute 120 and count 240 put the split 300 pixels right of axisLeft
					// before centring.
					float xPos = axisLeft + (axisRight - axisLeft) * stockData.getTradingTime(stockData.tradingSlots[1]) / count - strH/2.0f;
					PriceFormatter.drawText( canvas, tempTime, (int)xPos, (int)(xPos+strW), chartBottomY, 0, paint);
					
					// For these stock types a solid line marks the split, and dashed lines mark
					// the midpoint of each of the two halves.
					if(stockData.isTypeOneOrTwo() || stockData.isTypeThree()){
						paint.setAntiAlias(true);
						paint.setColor(Color.DKGRAY);
						paint.setStyle(Paint.Style.STROKE);
				        paint.setShader(null);
				        canvas.drawLine(xPos + strW/2, chartTop, xPos  + strW/2, chartBottomY, paint);		
				        
				        int lineColor = Color.DKGRAY;
				    	linePaint.setStrokeWidth(1);
				    	linePaint.setColor(lineColor);
				    	Path path = null;
				    	DashPathEffect effect = new DashPathEffect(new float[]{1, 1}, 0);
				    	linePaint.setPathEffect( effect );
				    	path = new Path();
				    	// Each dashed line sits halfway between an axis edge and the split line.
				    	path.moveTo(axisLeft + ((xPos + strW/2) - axisLeft)/2, chartTop);
				    	path.lineTo(axisLeft + ((xPos + strW/2) - axisLeft)/2, chartBottomY);
						canvas.drawPath(path, linePaint);
						
						path.moveTo(axisRight - (axisRight-(xPos + strW/2))/2, chartTop);
				    	path.lineTo(axisRight - (axisRight-(xPos + strW/2))/2, chartBottomY);
				    	canvas.drawPath(path, linePaint);	
					}						
					
					// A third session adds a centred label at tradingSlots[3].
					if ( stockData.slotCount == 3 ) {
						paint.setTextSize(10);
						paint.setColor(Color.WHITE);
						paint.setTextAlign(Align.CENTER);
						tempTime = ValueUtils.formatHourMinute(stockData.tradingSlots[3]);
						Logger.debugWithTag("TAG", " ------ 333 temp = "+tempTime);
						
						strW = paint.measureText(tempTime);
						strH = strW;
						
						xPos = axisLeft + (axisRight - axisLeft) * stockData.getTradingTime(stockData.tradingSlots[3]) / count - strW/2.0f;
						PriceFormatter.drawText( canvas, tempTime, (int)xPos, (int)(xPos + strW), chartBottomY, 0, paint);
					}
				}
				paint.setTextSize(10);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Align.RIGHT);
				// Label for the closing minute, one slot past the last index.
				String endTime = ValueUtils.formatHourMinute(stockData.getTimeAtIndex(count));
				PriceFormatter.drawText( canvas, endTime , this.axisLeft, this.axisRight, chartBottomY, 0, paint); 
			}
			else
			{
				// With one or no minutes known, fixed default times are shown at the start, centre
				// and end.
				PriceFormatter.drawText( canvas, "09:30" , this.axisLeft, this.axisRight, chartBottomY, 0, paint);
				paint.setTextAlign(Align.CENTER);
				PriceFormatter.drawText( canvas, "11:30" , this.axisLeft, this.axisRight, chartBottomY, 0, paint);
				paint.setTextAlign(Align.RIGHT);
				PriceFormatter.drawText( canvas, "15:00" , this.axisLeft, this.axisRight, chartBottomY, 0, paint);
			}
									
			// 左边主图数据
			paint.setTextSize(this.largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			paint.setColor(Color.WHITE);
			
			// Price labels sit a third of a text height above their gridlines. The midline shows
			// openPrice, and the rows above show openPrice plus one, two and three yLabelSteps.
			int yPos = this.midLineY - this.textHeight / 3;
			PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice, (1), stockData.openPrice, stockData.timeScale, paint, false);
			paint.setColor(Color.rgb(200, 200, 200));
			yPos -= rowHeight;
			PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice+yLabelStep, (1), stockData.openPrice, stockData.timeScale, paint, false);
			yPos -= rowHeight;
			PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice+yLabelStep*2, (1), stockData.openPrice, stockData.timeScale, paint, false);
			yPos -= rowHeight;
			PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice+yLabelStep*3, (1), stockData.openPrice, stockData.timeScale, paint, false);

			
			// 值为零时，直接显示为"0.00"，否则可能出现负值或者小数的情况
			yPos = midLineY - this.textHeight / 2 + (int)(rowHeight);
			if (stockData.openPrice < yLabelStep) {
				PriceFormatter.drawText( canvas, "0.00", 0, axisLeft - 2, yPos, 0, paint);	
			}else {
				PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice-yLabelStep, (1), stockData.openPrice, stockData.timeScale, paint, false);
			}
			
			yPos += rowHeight;
			if (stockData.openPrice < yLabelStep*2) {
				PriceFormatter.drawText( canvas, "0.00", 0, axisLeft - 2, yPos, 0, paint);	
			}
			else {
				PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice-yLabelStep*2, (1), stockData.openPrice, stockData.timeScale, paint, false);
			}
			yPos += rowHeight;
			if (stockData.openPrice < yLabelStep*3) {
				PriceFormatter.drawText( canvas, "0.00", 0, axisLeft - 2, yPos, 0, paint);	
			}
			else {
				PriceFormatter.drawPrice( canvas, axisLeft - 2, yPos, stockData.openPrice-yLabelStep*3, (1), stockData.openPrice, stockData.timeScale, paint, false);
			}
				
			// For market type 3 with hkRights set to 1, a delay notice is drawn in grey at the top
			// right of the plot.
			if(stockData.marketType == 3){
				if(app.hkRights == 1) {
					paint.setTextSize(largeTextSize);
					paint.setTextAlign(Align.RIGHT);
					paint.setColor(Color.GRAY);
					
					yPos = chartTop;
					PriceFormatter.drawText( canvas, "延时15分钟", 0, axisRight, yPos, 0, paint);
				}
			}
			
			// 右边百分比数据
			paint.setTextSize(smallTextSize);
			paint.setColor(Color.WHITE);
			yPos = midLineY - this.textHeight / 3;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, 0, (1), stockData.openPrice, true, (true), paint, false);
			paint.setColor(Color.GRAY);
			yPos -= rowHeight;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, yLabelStep, (1), stockData.openPrice, true, (true), paint, false);	
			yPos -= rowHeight;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, yLabelStep*2, (1), stockData.openPrice, true, (true), paint, false);	
			yPos -= rowHeight;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, yLabelStep*3, (1), stockData.openPrice, true, (true), paint, false);	

			yPos = this.midLineY - this.textHeight / 2 + (int)(rowHeight);
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, -yLabelStep, (1), stockData.openPrice, true, (true), paint, false);	
			yPos += rowHeight;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, -yLabelStep*2, (1), stockData.openPrice, true, (true), paint, false);	
			yPos += rowHeight;
			PriceFormatter.drawPercent( canvas, mClientRect.right, yPos, -yLabelStep*3, (1), stockData.openPrice, true, (true), paint, false);	
			

			// Re-read so that the number of drawn points matches the items currently in the app,
			// even if it changed since computeLayout.
			dataCount = app.getTrendCount();
			if ( dataCount > 0) {	
				double	currentX = this.axisLeft;
				// For a suspended stock of type one or two, vertical bars from the midline show
				// each item's rank: red above for positive rank, green below for negative.
				if( stockData.isSuspended() && stockData.isTypeOneOrTwo() )
				{
					linePaint.setAntiAlias(true);
					linePaint.setStyle(Paint.Style.STROKE); 
					linePaint.setPathEffect( null );
					linePaint.setStrokeWidth( 1 );	
					
					int maxPrice = stockData.lowestPrice != 0 ? stockData.lowestPrice: stockData.openPrice;
					int minPrice = stockData.lastPrice != 0 ? stockData.lastPrice : stockData.openPrice; 
					for ( int i = 0; i < dataCount; i++ ) {
						Quote	sd = app.getTrendItem( i );
						if ( sd.code != 0 ) {
							maxPrice = Math.max(sd.code, maxPrice);
							minPrice = Math.min(sd.code, minPrice);
						}
					}
					// This delta is the seeded high minus low of the code values, not the
					// deviation used by computeLayout.
					int delta = maxPrice - minPrice;
					
					for ( int i = 0; i < dataCount; i++ ) {
						float	x = (float)currentX;
						Quote	sd = app.getTrendItem( i );
						double	begin = 0;
						if (sd != null ) {
							// Bar length is yScale × delta / 75 × rank. For example, yScale 2,
							// delta 60 and rank 10 give a bar 16 pixels above the midline.
							begin = this.midLineY - (this.yScale * (double)delta / 75.0 * (double)sd.rank);
							if ( sd.rank > 0 ) 
							{
								linePaint.setColor( Color.RED );
								canvas.drawLine( x, this.midLineY, x, (float)begin, linePaint );
							}
							else if ( sd.rank < 0 )
							{
								linePaint.setColor( Color.GREEN );
								canvas.drawLine( x, this.midLineY, x, (float)begin, linePaint );							
							}							
							// X advances only for non-null items.
							currentX += this.xStep;
						}
					}
				}
							
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(lineColor);
				paint.setAlpha(100);
    			// 从左至右画分时线
				Path	path = new Path();
				Path	path2 = new Path();
				currentX = this.axisLeft;
				for ( int i = 0; i < dataCount; i++ ) {
					Quote	sd = app.getTrendItem( i );
					if ( sd != null )
	    			{
						// For example, open 1000, code 1020 and yScale 2.05 put the point 41
						// pixels above the midline.
						double	dy1 = this.midLineY - (this.yScale * (double)(sd.code - stockData.openPrice));
						double	dy2 = this.midLineY - (this.yScale * (double)(sd.market - stockData.openPrice));
						// The first item starts both paths at axisLeft. Each later item moves one
						// xStep right before extending them.
						if( i == 0 ) // 第一个点
						{
							path.moveTo( (float)currentX, (float)dy1 );
							path2.moveTo( (float)currentX, (float)dy2 );
						}
						else 
						{
							currentX += this.xStep;
							path.lineTo( (float)currentX, (float)dy1 );
							path2.lineTo( (float)currentX, (float)dy2 );
						}
										
	    			}
				}
				
				// When tgAlarm is on, a blue marker is drawn on the price line at the minute of
				// each alarm dated on the quote's day.
				if ( app.tgAlarm ) {
					currentX = this.axisLeft;
					if (dayEvents != null) {
						// The day key is the first eight characters of seqHigh. If it is shorter,
						// the exception is logged and the key stays empty.
						String givenDate = String.valueOf(stockData.seqHigh);
						String t = "";
						try {
							t = String.format("%s%s%s", givenDate.substring(0, 4),givenDate.substring(4, 6),givenDate.substring(6, 8));
						} catch (Exception e) {
							e.printStackTrace();
							Logger.errorWithTag(TAG, "Exception! mStockData.hqdate = "+stockData.seqHigh);
						}
						for (AlarmMessage alarm:dayEvents) {
							if (dayEvents.size() > 0 &&  alarm.date.equals(t)) {
								// getTradingTime appears to count minutes from the open starting
								// at one, so subtracting one gives the item index used for both
								// the x position and the price.
								int timeIndex = stockData.getTradingTime(alarm.time) - 1;
								int time = stockData.getTimeAtIndex(timeIndex);
								
								Quote	sd = app.getTrendItem( timeIndex );
								if ( sd != null ) {
									currentX = this.axisLeft + this.xStep * timeIndex;
									double	dy1 = this.midLineY - (this.yScale * (double)(sd.code - stockData.openPrice));
									paint.setAlpha(255);
									// The bitmap is centred on the price point.
									canvas.drawBitmap(bluePointBitmap, (float)(currentX - bluePointBitmap.getWidth() / 2), (float)(dy1 - bluePointBitmap.getHeight() / 2), paint);
								}
							}
						}
					}
				}
				
				
				// 画线
				linePaint.setAntiAlias( true );
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect( cornerEffect );
				linePaint.setStrokeWidth( 1 );
				linePaint.setColor( ColorTheme.amber );
								
				// The market line is left out for stock types five, six, ten and sixteen. The code
				// line is drawn for every type.
				if( !stockData.isTypeFive() && !stockData.isTypeSix() && !stockData.isTypeTen() && !stockData.isTypeSixteen() )
					canvas.drawPath(path2, linePaint);
				
				linePaint.setStrokeWidth( 1 );
				linePaint.setColor( Color.WHITE );
				canvas.drawPath(path, linePaint);
				
				//绘制出当前选择的点				
				if(popupShown){
					// The cursor x uses the same xStep spacing as the price path, plus one pixel.
					int selectedX = (int)(this.axisLeft+1 + this.xStep * selectedIndex);
				
					linePaint.setStrokeWidth( 1 );
					linePaint.setColor( Color.GRAY );
					Path selPath = null;
					DashPathEffect effect = new DashPathEffect(new float[]{3, 2}, 0);
					linePaint.setPathEffect( effect );
					selPath = new Path();
					selPath.moveTo( selectedX, chartTop );
					selPath.lineTo( selectedX, chartBottomY );
					
					canvas.drawPath(selPath, linePaint);
					
					Quote	sd = app.getTrendItem( selectedIndex );
					double	dy = this.midLineY - (this.yScale * (double)(sd.code - stockData.openPrice));

					linePaint.setColor( Color.WHITE );					
					linePaint.setStrokeWidth(4);
					linePaint.setPathEffect(null);
					canvas.drawPoint(selectedX, (int)dy, linePaint);
					
					linePaint.setStrokeWidth(2);
					paint.setColor(ColorTheme.orange);
					paint.setAlpha(228);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setTextSize(10);
					paint.setTextAlign(Align.CENTER);
					// The box spans twice the width of a five-character time on each side of the
					// cursor and fills the gap between chartBottomY and labelY.
					int textWidth = (int)paint.measureText("09:00");
					
					RectF rectF = new RectF();
					rectF.set(selectedX-textWidth , chartBottomY+1 , selectedX+textWidth , labelY-5);
					canvas.drawRoundRect(rectF, 5, 5, paint);
					paint.setColor(Color.WHITE);
					paint.setTextSize(12);
					
					int	time = stockData.getTimeAtIndex(selectedIndex);
					String	temp = ValueUtils.formatHourMinute(time);
					PriceFormatter.drawText( canvas, temp, (int)rectF.left, (int)rectF.right, (int)rectF.top, (int)rectF.bottom, paint );					
					
					// With alarms available, a dialog reports the alarm for the selected minute.
					if(dayEvents != null) {
						if ( app.tgAlarm ) {
							int startTime = 0;
							try {
								// Missing slots are caught and left at 0, which turns off the
								// session-boundary match below.
								startTime = stockData.tradingSlots[1];
							} catch (Exception e) {								
							}
							
							int endTime = 0;
							try {
								endTime = stockData.tradingSlots[2];
							} catch (Exception e) {								
							}
							
							for (AlarmMessage alarm:dayEvents) {
								// An alarm matches when its time equals the selected minute. An
								// alarm at tradingSlots[2] also matches when the selection is at
								// tradingSlots[2] or tradingSlots[1].
								if (!(time == alarm.time || ( startTime != 0 && endTime != 0 && alarm.time == endTime && (time == endTime || time == startTime)))) continue;
								// Only a new minute or a new cursor x opens a dialog, so redraws
								// of an unchanged selection leave the current dialog alone.
								if ((time != alertedPrice || selectedX != alertedX)) {
									if (infoDialog != null && infoDialog.isShowing()) {
										infoDialog.dismiss();
										infoDialog = null;
									}
									if (infoDialog == null) {	
										infoDialog = new AlertDialog.Builder( context )
										.setMessage( temp + " " + alarm.text)
										.setCancelable(false)
										.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface  dialog, int which) {		
												infoDialog = null;
																																							
											}
										})
										.create();
									}											
									infoDialog.show();
									alertedPrice = time;
									// One dialog per draw: the first matching alarm wins.
									break;
								}													
							}
						}
					}	
					alertedX = selectedX;
				}				
			}
						
		}
		
		// 每隔一分钟画一条垂直线
		//
		protected void drawVolumeBars(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			long	max = 0;
			for (int i = 0; i < dataCount; i++)
			{
				long	value = 0;
				Quote	sd = app.getTrendItem(i);
				if (sd == null)
					continue;
				if (chartType == 1)
				{
					value = sd.volume;
					max = Math.max( value, max );
				}
				else
				{
					value = sd.amount;	
					max = Math.max( value, max );
				}
			}	
			
			// 中间坐标
			paint.setColor(Color.WHITE);
			paint.setTextSize(largeTextSize);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			if (chartType == 1)
			{
				// Volumes use the stock's precision, while amounts are formatted with a fixed 100.
				PriceFormatter.drawVolume( canvas, axisLeft - 2, yPos, max / 2, stockData.marketType, stockData.precision, paint );
			}
			else
			{
				PriceFormatter.drawVolume( canvas, axisLeft - 2, yPos, max / 2, stockData.marketType, 100, paint );
			}

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);
			
			if (chartType == 1)
			{
				// The label is guarded against an index outside the trend items and shows 0 in
				// that case.
				String	s1 = "VOL: " + 
						PriceFormatter.formatVolume(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount())) ? app.getTrendItem(selectedIndex).volume : 0, stockData.marketType, stockData.precision, 6, false);
				PriceFormatter.drawText( canvas, s1, axisLeft, axisRight, labelY, 0, paint );
			}
			else
			{
				String	s1 = "AMT: " +
						PriceFormatter.formatVolume(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount())) ? app.getTrendItem(selectedIndex).amount : 0, stockData.marketType, 100, 6, false);
				PriceFormatter.drawText( canvas, s1, axisLeft + 2, axisRight, labelY, 0, paint );
			}
			double	valueStep = 0;
			// For example, max 5000 with rowHeight 41.25 gives 0.0165 pixels per unit, so a volume
			// of 2500 reaches 358.75 when clientBottom is 400.
			if ( max > 0 )
				valueStep = (rowHeight * 2.0) / (double)max;  //数量比较大，除一下

	        linePaint.setAntiAlias( true );
	        linePaint.setStyle(Paint.Style.STROKE);  
	        linePaint.setPathEffect(null);
	        linePaint.setStrokeWidth(2);
			int	colorSave = 0xff585858;
			linePaint.setColor(colorSave);	
			
			// Bars start one pixel inside the left axis so the first bar is not drawn over the
			// gridline.
			double	currentX = this.axisLeft+1;
			for (int i = 0; i < dataCount; i++)
			{
				float	x = (float)currentX;
				float	end = 0;
				Quote	data = app.getTrendItem(i);
				if (data == null)
				{
					continue;
				}
				else
				{
					if (chartType == 1)   	
					{
						end = (float)(clientBottom - (double)data.volume * valueStep);
					}
					else
					{
						end = (float)(clientBottom - (double)data.amount * valueStep);
					}

					// A zero value puts end exactly on clientBottom, so such bars are skipped.
					// Values above max would fall above plotTop and are skipped too.
					if ((end >= plotTop) && (end < clientBottom))
					{
						canvas.drawLine( x, end, x, clientBottom - 1, linePaint );
					}
					currentX += this.xStep;
				}
			}
		}
		
		// 画量比图
		protected void drawVolumeRatio(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			int	max = 0;
			
			for (int i = 0; i < dataCount; i++)
			{
				Quote	data = app.getTrendItem(i);
				if (data == null)
					continue;
				max = Math.max( data.count, max );	
			}

			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal(max/ 2, 2), 0, axisLeft - 2, yPos, 0, paint);
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);

			String	s1 = "量比: " + ValueUtils.formatDecimal(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount())) ? app.getTrendItem(selectedIndex).count : 0, 2);
			PriceFormatter.drawText( canvas, s1, axisLeft, axisRight, labelY, 0, paint );
			
			double	valueStep = 0;
			if ( max > 0 )
				valueStep = (rowHeight * 2.0) / (double)max;
			
			// 绘图
			float	x = axisLeft + 1;

			Path	path = new Path();
			// The path starts at the first non-zero count. Zero counts are left out, but x still
			// advances so later points keep their minute positions.
			int	begin = 1;

			for (int i = 0; i < dataCount; i++)
			{
				int	count = app.getTrendItem(i).count;
				if (count == 0)
				{
					x += this.xStep;
					continue;
				}
				// Adding 0.5 before truncating rounds the pixel height to the nearest whole
				// number.
				float	y = (clientBottom - 1) - (int)((double)count * valueStep + 0.5);
				if (begin == 1)
				{
					begin = 0;
					path.moveTo( x, y );
				}
				else
					path.lineTo( x, y );
				x += this.xStep;
			}
	        linePaint.setAntiAlias( true );
	        linePaint.setStyle(Paint.Style.STROKE);  
	        linePaint.setPathEffect( cornerEffect );
	        linePaint.setStrokeWidth( 1 );
			int	colorSave = ColorTheme.gold;
			linePaint.setColor(colorSave);
	        canvas.drawPath(path, linePaint);
		}
		
		// 持仓明细图
		protected void drawPositionLines(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			long max = 0;
			long min = 0;
			for (int i = 0; i < dataCount; i++)
			{
				Quote	data = app.getTrendItem(i);
				if (data != null)
				{	
					max = Math.max(data.preClose , max);
					// Both extremes come from Math.max, so min holds the largest limitUp seen (at
					// least 0), not a minimum.
					min = Math.max(data.limitUp , min);
				}
			}

			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight * 2.0 - textHeight / 2);
			PriceFormatter.drawText(canvas, ValueUtils.longToString(max), 0, axisLeft - 2, yPos, 0, paint);

			yPos = (int)(clientBottom - rowHeight - textHeight / 2);
			PriceFormatter.drawText(canvas, ValueUtils.longToString((max-min)/2), 0, axisLeft - 2, yPos, 0, paint);
			
			yPos = clientBottom - textHeight /2;
			PriceFormatter.drawText(canvas, ValueUtils.longToString(-1*min), 0, axisLeft - 2, yPos, 0, paint);
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);
			
			String	s1 = "开仓: " ;
			long open = 0;
			long close = 0;
			if ((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()))
			{
				open = app.getTrendItem(selectedIndex).preClose;
				close = app.getTrendItem(selectedIndex).limitUp;
			}

			s1 += ValueUtils.longToString(open);
			s1 += " 平仓: ";
			s1 += ValueUtils.longToString(close*-1);
			PriceFormatter.drawText( canvas, s1, axisLeft, axisRight, labelY, 0, paint );
			
			// Y坐标步长
			double	valueStep = 0;
			// The two rows span max + min, and the zero line sits max × valueStep below plotTop.
			if ( max+min > 0 )
				valueStep = (rowHeight * 2.0) / (double)(max+min);
			
			// 绘图
			double currentX = this.axisLeft + 1;	
						
	        linePaint.setAntiAlias( true );
	        linePaint.setStyle(Paint.Style.STROKE);  
	        linePaint.setPathEffect( null );
	        linePaint.setStrokeWidth( 1 );
		
			for (int i = 0; i < dataCount; i++)
			{
				float	x = (float)currentX;
				float	endT = 0, beginT = 0;
				float	end = 0, begin = 0;
				Quote	data = app.getTrendItem(i);
				if (data == null)
				{
					continue;
				}
				else
				{
					// 开仓
					linePaint.setColor(ColorTheme.crimson);	   	
					if(data.preClose != 0){
						// For example, max 300, min 100 and rowHeight 40 give valueStep 0.2. A
						// preClose of 150 then ends 30 pixels below plotTop, above the zero line
						// at 60.
						endT = (float)(plotTop + (max-data.preClose) * valueStep);
						begin = (float)(plotTop + max * valueStep);
						if ( ( endT >= plotTop ) && (endT < clientBottom ) )
						{
							canvas.drawLine( x, endT, x, begin, linePaint );
						}
					}					

					// 平仓
					linePaint.setColor(ColorTheme.sage);
					
					// limitUp bars start at the zero line and end (min − limitUp) × valueStep
					// above clientBottom, so a limitUp of 50 in that example ends 10 pixels above
					// the bottom.
					if(data.limitUp != 0 ){
						if(data.preClose == 0){
							beginT = (float)(plotTop + max * valueStep);
						}else{
							beginT = begin;
						}
						
						end= (float)(clientBottom - (min - data.limitUp) * valueStep);
						if ( ( end >= plotTop ) && (end < clientBottom ) )
						{
							
							canvas.drawLine( x, beginT, x, end, linePaint );
						}
					}				
					currentX += this.xStep;
				}

			}
		}
		
		// 持仓线
		protected void drawHoldingLines(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			long max = 0;
			long min = 0;
			for (int i = 0; i < dataCount; i++)
			{
				Quote	data = app.getTrendItem(i);
				if (data != null)
				{	
									
					max = Math.max( data.turnover , max );
					// min is seeded from the first item only if that item is non-null. Otherwise
					// it stays 0 and the range starts from zero.
					if(i==0){
						min = data.turnover;
					}else{
						min = Math.min( data.turnover, min );
					}
				}
			}

			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight * 2.0 - textHeight / 3);
			PriceFormatter.drawText(canvas, ValueUtils.longToString(max), 0, axisLeft - 2, yPos, 0, paint);

			yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			// The middle label is the midpoint of the range, (max − min) / 2 + min.
			PriceFormatter.drawText(canvas, ValueUtils.longToString((max-min)/2+min), 0, axisLeft - 2, yPos, 0, paint);

			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);
			
			String	s1 = "持仓量: " ;
			long turnover = 0;
			if ((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()))
			{
				turnover = app.getTrendItem(selectedIndex).turnover;
			}

			s1 += ValueUtils.longToString(turnover);
			PriceFormatter.drawText( canvas, s1, axisLeft, axisRight, labelY, 0, paint );
			
			// Y坐标步长
			double	valueStep = 0;
			if ( (max-min) > 0 )
				valueStep = (rowHeight * 2.0) / (double)(max-min);
			
			// 绘图
			int begin = 1;

			float	x = axisLeft + 1;
			float	y = 0;

			Path	path = new Path();
			
			for (int i = 0; i < dataCount; i++)
			{	
				long tradeVolume = app.getTrendItem(i).turnover;
	
				tradeVolume = tradeVolume-min;
				
				// Items equal to min give zero and are left out of the path, while x still
				// advances.
				if (tradeVolume == 0)
				{
					x += this.xStep;
					continue;
				}
				
				y = (clientBottom - 1) - (int)((double)tradeVolume * valueStep + 0.5);
				if (begin == 1)
				{
					begin = 0;
					path.moveTo( x, y );
				}
				else{
					path.lineTo( x, y );
				}
				x += this.xStep;
			}
			linePaint.setAntiAlias( true );
	        linePaint.setStyle(Paint.Style.STROKE);  
	        linePaint.setPathEffect( cornerEffect );
	        linePaint.setStrokeWidth( 1 );
			int	colorSave = ColorTheme.yellowGold;
			linePaint.setColor(colorSave);
			
	        canvas.drawPath(path, linePaint);

		}
		
		// 主力动向
		protected void drawEmaLines(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			int max = 0;
			int min = 0;
			// 计算点值
			int[] EMA5 = new int[400];
			int[] EMA10 = new int[400];  
			
			for(int i = 0;i<dataCount;i++){
				EMA5[i] = app.getTrendItem(i).flagI *100;   
				EMA10[i] = app.getTrendItem(i).flagI *100;
			}
			
			Smoother.movingAverage( EMA5, dataCount, 5 ); // 计算EMA5的值
			Smoother.movingAverage( EMA10, dataCount, 10 ); // 计算EMA10的值
			
			// max and min start at 0, so the range always includes zero.
			for (int i = 0; i < dataCount; i++) // 计算最大值和最小值
			{
				max = Math.max(EMA5[i], max);
				max = Math.max(EMA10[i], max);
				min = Math.min(EMA5[i], min);
				min = Math.min(EMA10[i], min);
			}
			
			// 中间坐标描述
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((max+min)/2, 2), 0, axisLeft - 2, yPos, 0, paint);
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);
			
			Logger.debugWithTag("TrendLineView", "m_iIndex = "+selectedIndex+", EMA5.length = "+EMA5.length);
			String	s1 = "主力动向  x1: " + ValueUtils.formatDecimal(EMA5[selectedIndex], 2);
			PriceFormatter.drawText( canvas, s1, axisLeft, axisRight, labelY, 0, paint );
			int n1=(int)paint.measureText(s1);
			
			paint.setColor(Color.MAGENTA);
			s1 = "  x2: " + ValueUtils.formatDecimal(EMA10[selectedIndex], 2);
			PriceFormatter.drawText( canvas, s1, axisLeft+n1, axisRight, labelY, 0, paint );
			
			// 绘画折线 用EMA5画
			float	x = axisLeft + 1;
			float	y = 0;
			linePaint.setAntiAlias( true );
	        linePaint.setStyle(Paint.Style.STROKE);  
	        linePaint.setPathEffect( cornerEffect );
	        linePaint.setStrokeWidth( 1 );
			double	valueStep = 0;
			if ( max-min > 0 )
				valueStep = (rowHeight * 2.0) / (max-min);
			
			x = axisLeft+1;
			
			// The first point is placed at axisLeft + 1. Since x advances after each lineTo, item
			// i lands at axisLeft + 1 + (i − 1) × xStep.
			y = clientBottom - (int)((double)(EMA5[0]-min) * valueStep + 0.5); 
			
			Path path = new Path();
			path.moveTo( x, y );
			for ( int i = 1; i < dataCount; i++) {

				y = clientBottom - (int)((double)(EMA5[i]-min) * valueStep + 0.5);
				// Points on or beyond the sub-chart edges are skipped. A value equal to min lands
				// exactly on clientBottom, and with rounding one equal to max can land on plotTop.
				if(y<=plotTop||y>=clientBottom){//数值超出给定的范围，不画出主力动向
				
				}else{
					path.lineTo( x, y );
				}
				
				x +=this.xStep;
			}
			linePaint.setColor( Color.YELLOW );
			canvas.drawPath(path, linePaint);
			
			float xEMA10, yEMA10;
			xEMA10 = axisLeft+1;
			yEMA10 = clientBottom - (int)((double)(EMA10[0]-min) * valueStep + 0.5); 
			
			Path path2 = new Path();
			path2.moveTo( xEMA10, yEMA10 );
			
			for ( int i = 1; i < dataCount; i++) {
				yEMA10 = clientBottom - (int)((double)(EMA10[i]-min) * valueStep + 0.5);
				if(yEMA10<=plotTop||yEMA10>=clientBottom){
					
				}else{
					path2.lineTo( xEMA10, yEMA10 );
				}
					
				xEMA10 +=this.xStep;
			}
			linePaint.setColor( Color.MAGENTA );
			canvas.drawPath(path2, linePaint);
		}
		
		// 资金流速
		protected void drawFundFlowRate(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;
			int max = 0;
			int min = 0;
			// min starts from the first item's flagJ and max from 0. The loop then begins at index
			// 1, so the first item's flagK is not part of the range.
			if(dataCount>0){
				min = app.getTrendItem(0).flagJ;
			}
				
			for (int i = 1; i < dataCount; i++)
			{			
				max = Math.max(app.getTrendItem(i).flagJ, max);
				max = Math.max(app.getTrendItem(i).flagK, max);
				min = Math.min(app.getTrendItem(i).flagJ, min);
				min = Math.min(app.getTrendItem(i).flagK, min);
			}
			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			PriceFormatter.drawText(canvas,  ValueUtils.formatDecimal((max+min)*100/2, 2), 0, axisLeft - 2, yPos, 0, paint);			
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);

					
			String	s1 = "资金流速  ";
			PriceFormatter.drawText(canvas,s1,axisLeft,axisRight,labelY,0,paint);
			int n1 = (int)paint.measureText(s1);
			paint.setColor( Color.rgb(255, 102, 0) );
			s1 = "B: " +ValueUtils.formatDecimal(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()) ? app.getTrendItem(selectedIndex).flagJ*100 : 0), 2);
			PriceFormatter.drawText( canvas, s1, axisLeft+n1, axisRight, labelY, 0, paint );
			n1 += (int)paint.measureText(s1);
			paint.setColor( Color.rgb(102, 204, 255) );
			s1 = "  S: " +ValueUtils.formatDecimal(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()) ? app.getTrendItem(selectedIndex).flagK*100 : 0), 2);
			PriceFormatter.drawText( canvas, s1, axisLeft+n1, axisRight, labelY, 0, paint );
			
			// 用flagJ与flagK画折线图
			if(dataCount>=1){  //数据长度不足一时不画折线	
				linePaint.setAntiAlias( true );
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect( cornerEffect );
				linePaint.setStrokeWidth( 1 );
				
				float	x = axisLeft + 1;
				float	y = 0;	
				
				double	valueStep = 0;
				if ( max-min > 0 )
					valueStep = (rowHeight * 2.0) / (max-min);
									
				y = clientBottom - (int)((app.getTrendItem(0).flagJ-min) * valueStep + 0.5); 
				
				Path path = new Path();
				path.moveTo( x, y );
				for ( int i = 1; i < dataCount; i++) {

					y = clientBottom - (int)((app.getTrendItem(i).flagJ-min) * valueStep + 0.5);
					if(y<=plotTop||y>=clientBottom){//数值超出给定的范围，不画出
					
					}else{
						path.lineTo( x, y );
					}
					
					x +=this.xStep;
				}
				linePaint.setColor( Color.rgb(255, 102, 0) );
				canvas.drawPath(path, linePaint);
				
				float xEMA10, yEMA10;
				xEMA10 = axisLeft+1;
				yEMA10 = clientBottom - (int)((double)(app.getTrendItem(0).flagK-min) * valueStep + 0.5); 
				
				Path path2 = new Path();
				path2.moveTo( xEMA10, yEMA10 );
				
				for ( int i = 1; i < dataCount; i++) {
					yEMA10 = clientBottom - (int)((double)(app.getTrendItem(i).flagK-min) * valueStep + 0.5);
					if(yEMA10<=plotTop||yEMA10>=clientBottom){
						
					}else{
						path2.lineTo( xEMA10, yEMA10 );
					}
						
					xEMA10 +=this.xStep;
				}
				linePaint.setColor( Color.rgb(102, 204, 255) );
				canvas.drawPath(path2, linePaint);	
				
			}
			
		}
		
		// 总买卖
		protected void drawBuySellTotal(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;

			long max = 0;
			long min = 0;
			// Both extremes start from the first item's high. From index 1 on, high, low and their
			// difference all widen the range.
			if(dataCount>0){
				min = app.getTrendItem(0).high;
				max = app.getTrendItem(0).high;
			}
				
			for (int i = 1; i < dataCount; i++)
			{			
				max = Math.max(app.getTrendItem(i).high, max);
				max = Math.max(app.getTrendItem(i).low, max);
				min = Math.min(app.getTrendItem(i).high, min);
				min = Math.min(app.getTrendItem(i).low, min);
				
				max = Math.max(app.getTrendItem(i).high-app.getTrendItem(i).low, max);
				min = Math.min(app.getTrendItem(i).high-app.getTrendItem(i).low, min);
			}
			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			PriceFormatter.drawText(canvas,PriceFormatter.formatVolume((max+min)/2, stockData.marketType, 100, 6, true), 0, axisLeft - 2, yPos, 0, paint);
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);

					
			String	s1 = "总买卖  ";
			PriceFormatter.drawText(canvas,s1,axisLeft,axisRight,labelY,0,paint);
			int n1 = (int)paint.measureText(s1);
			paint.setColor( ColorTheme.crimson );
			s1 = "B: " + PriceFormatter.formatVolume(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()) ? app.getTrendItem(selectedIndex).high : 0L), stockData.marketType, 100, 6, true);
			PriceFormatter.drawText( canvas, s1, axisLeft+n1, axisRight, labelY, 0, paint );
			n1 += (int)paint.measureText(s1);
			paint.setColor( ColorTheme.sage );
			s1 = "  S: " + PriceFormatter.formatVolume(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount()) ? app.getTrendItem(selectedIndex).low : 0L), stockData.marketType, 100, 6, true);
			PriceFormatter.drawText( canvas, s1, axisLeft+n1, axisRight, labelY, 0, paint );


			
			// 用买、卖数据画折线图
			if(dataCount>=1){  //数据长度不足一时不画折线	
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth( 1 );
				
				float	x = axisLeft + 1;
				float	y = 0;	
				
				double	valueStep = 0;
				if ((max-min) > 0 )
					valueStep = (rowHeight * 2.0) / (max-min);
				// Pixel row of the value 0. For example, min −200, max 600 and rowHeight 40 give
				// valueStep 0.1, so zero sits 20 pixels above clientBottom. The dashed line is
				// drawn only when this row falls strictly inside the sub-chart.
				int	blank0L = clientBottom - (int)((0L-min) * valueStep + 0.5);
				if(blank0L <= plotTop || blank0L >= clientBottom){
					
				}else{
					linePaint.setAntiAlias(false);
					linePaint.setColor(ColorTheme.crimson);
					DashPathEffect effect = new DashPathEffect(new float[]{2, 2}, 0);
					linePaint.setPathEffect( effect );
					
					Path path = new Path();
					path.moveTo( axisLeft, blank0L );
					path.lineTo( axisRight, blank0L );
			        canvas.drawPath(path, linePaint);
				}
					
				linePaint.setAntiAlias( true );
				linePaint.setPathEffect( cornerEffect );		
				
				y = clientBottom - (int)((app.getTrendItem(0).high-min) * valueStep + 0.5); 
				
				Path path = new Path();
				path.moveTo( x, y );
				for ( int i = 1; i < dataCount; i++) {

					y = clientBottom - (int)((app.getTrendItem(i).high-min) * valueStep + 0.5);
					if(y<=plotTop||y>=clientBottom){//数值超出给定的范围，不画出
					
					}else{
						path.lineTo( x, y );
					}
					x +=this.xStep;
				}  
				linePaint.setColor( Color.RED );
				canvas.drawPath(path, linePaint);
				
				float xEMA10, yEMA10;
				xEMA10 = axisLeft+1;
				yEMA10 = clientBottom - (int)((double)(app.getTrendItem(0).low-min) * valueStep + 0.5); 
				
				Path path2 = new Path();
				path2.moveTo( xEMA10, yEMA10 );
				
				for ( int i = 1; i < dataCount; i++) {
					yEMA10 = clientBottom - (int)((double)(app.getTrendItem(i).low-min) * valueStep + 0.5);
					if(yEMA10<=plotTop||yEMA10>=clientBottom){
						
					}else{
						path2.lineTo( xEMA10, yEMA10 );
					}
						
					xEMA10 +=this.xStep;
				}
				linePaint.setColor( Color.GREEN );
				canvas.drawPath(path2, linePaint);
				linePaint.setPathEffect(null);
				
				float x3 = axisLeft+1;
				for(int i=0;i<dataCount;i++) // 绘买卖差柱
				{
					// Positive differences are drawn as red bars rising from the zero line,
					// negative ones as green bars falling from it, and zeros are not drawn.
					long value = app.getTrendItem(i).high - app.getTrendItem(i).low;
					float y3 = clientBottom - (int)((value-min) * valueStep + 0.5);
					if(value >0){
						linePaint.setColor(Color.RED);
						canvas.drawLine(x3,y3,x3,blank0L-1,linePaint);
					}else if(value < 0){
						linePaint.setColor(Color.GREEN);
						canvas.drawLine(x3,blank0L + 1,x3,y3,linePaint);						
					}
					x3 += this.xStep;
				}
			}
			
		}
		
		// 资金流
		protected void drawFundFlow(Canvas canvas)
		{
			if (selectedIndex < 0)
				selectedIndex = 0;

			long max = 0;
			long min = 0;
			if(dataCount>0){
				min = app.getTrendItem(0).open;
				max = app.getTrendItem(0).open;
			}
				
			for (int i = 1; i < dataCount; i++)
			{			
				max = Math.max(app.getTrendItem(i).open, max);
				min = Math.min(app.getTrendItem(i).open, min);
			}
			// 中间坐标
			paint.setColor(Color.YELLOW);
			paint.setTextSize(largeTextSize);
			paint.setTextAlign(Align.RIGHT);
			int yPos = (int)(clientBottom - rowHeight - textHeight / 3);
			PriceFormatter.drawText(canvas, PriceFormatter.formatVolume((max+min)/2, stockData.marketType, 100, 6, true), 0, axisLeft - 2, yPos, 0, paint);
			
			// 标注数值
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.YELLOW);

			String	s1 = "资金流  ";
			PriceFormatter.drawText(canvas,s1,axisLeft,axisRight,labelY,0,paint);
			int n1 = (int)paint.measureText(s1);
			paint.setColor( Color.WHITE );
			s1 = PriceFormatter.formatVolume(((selectedIndex >= 0) && (selectedIndex < app.getTrendCount())) ? app.getTrendItem(selectedIndex).open : 0L, stockData.marketType, 100, 6, true);
			PriceFormatter.drawText(canvas, s1, axisLeft+n1,axisRight,labelY,0,paint);

			
			// 画资金流折线图
			if(dataCount>=1){  //数据长度不足一时不画折线	
				linePaint.setAntiAlias( true );
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth( 1 );
				
				
				double	valueStep = 0;
				if ((max-min) > 0 )
					valueStep = (rowHeight * 2.0) / (max-min);
				// Same zero-row calculation as the total buy/sell chart; the dashed line is drawn
				// only when zero falls inside the sub-chart.
				int	blank0L = clientBottom - (int)((0L-min) * valueStep + 0.5);
				if(blank0L <= plotTop || blank0L >= clientBottom){
					
				}else{
					linePaint.setColor(Color.RED);
					DashPathEffect effect = new DashPathEffect(new float[]{1, 1}, 0);
					linePaint.setPathEffect( effect );
					
					Path path = new Path();
					path.moveTo( axisLeft, blank0L );
					path.lineTo( axisRight, blank0L );
			        canvas.drawPath(path, linePaint);
				}
				
				float	x = axisLeft + 1;
				float	y = 0;	
				linePaint.setPathEffect( cornerEffect );		
				
				y = clientBottom - (int)((app.getTrendItem(0).open-min) * valueStep + 0.5); 
				
				Path path = new Path();
				path.moveTo( x, y );
				for ( int i = 1; i < dataCount; i++) {

					y = clientBottom - (int)((app.getTrendItem(i).open-min) * valueStep + 0.5);
					if(y<=plotTop||y>=clientBottom){//数值超出给定的范围，不画出
					
					}else{
						path.lineTo( x, y );
					}
					x +=this.xStep;
				}  
				linePaint.setColor( Color.WHITE );
				canvas.drawPath(path, linePaint);
			}
			
		}
	
		// 滑动触摸滑动事件
		// 统一处理触摸事件
		public void handleTouch( MotionEvent e )
		{
			int x = (int)e.getX();
			int y = (int)e.getY();
			int midX = getClientHalfWidth();
			// The side before this touch, kept so a change of side can be detected.
			int	lastSide2 = lastSide;
			if (x <= midX)
				lastSide = 2;	// 左侧
			else
				lastSide = 1;	// 右侧
			
			if ((x > this.axisLeft) && (x < this.axisRight) && (y > chartTop+priceView.getHeight()) && (y < chartBottomY+priceView.getHeight()))
			{
				// For example, axisLeft 60, xStep 2.5 and x 110 select index 20. Positions past
				// the data select the last item.
				double selectedArea = (x - this.axisLeft) / this.xStep;
				if( selectedArea >= 0 && selectedArea < dataCount )
					selectedIndex = (int)selectedArea;
				else
					selectedIndex = dataCount - 1;
				// The popup's position is fixed when it is created, so switching sides rebuilds it
				// on the other side.
				if (lastSide2 != lastSide)
					hidePopupInfo();

				showPopupInfo();
				invalidate();	// 触发重绘
			}
			else if (e.getAction() == MotionEvent.ACTION_UP)
			{
				// 点击副图区域时切换副图类型
				if ((x > this.axisLeft) && (x < this.axisRight) && (y > plotTop) && (y < (clientBottom+priceView.getHeight())))
				{
					// Cycles within the active range: 9 to 10 when zhuliFlag is set and the stock
					// is suspended, 6 to 8 when it is set and the stock is trading, otherwise 1 to
					// maxType, wrapping to the start.
					chartType++;
					
					if( zhuliFlag && stockData.isSuspended() && chartType > 10 )
						chartType = 9;
					else if(zhuliFlag && !stockData.isSuspended() && chartType > 8)
						chartType = 6;
					else if(zhuliFlag == false && chartType > maxType)
						chartType = 1;
					
					invalidate();
				}
				else	// 取消弹出数据
				{
					hidePopupInfo();

					invalidate();
				}
			}
		}
		
	}

	// 把触摸事件交给分时图处理
	public void handleTouch(MotionEvent event)
	{
		trendView.handleTouch(event);
	}

	// 显示选中点的弹出信息栏
	public void showPopupInfo()
	{				
		// An index outside the trend items removes the popup instead of showing stale values.
		if ((selectedIndex < 0) || (selectedIndex>= app.getTrendCount()))
		{
			hidePopupInfo();
			return;
		}		

		if (popupView == null)
		{	
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate( R.layout.pop_trendinfo, null );
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			
			int marginTop = trendView.getLineTop();
			int widthMid = trendView.getClientHalfWidth();
							
			// A touch in the left half places the popup against the chart's right edge (2 × half
			// width − popupWidth). A touch in the right half places it at the left edge.
			if( lastSide == 2){
				layoutParams.setMargins(2*widthMid-popupWidth, marginTop, expanded?rightPanel.getWidth():0, 0);
			}else if(lastSide ==1){
				layoutParams.setMargins(0, marginTop, 0, 0);
			}
			addView(popupView, layoutParams);
		}

		// Set before the fields are filled, so the next draw shows the cursor.
		popupShown = true;
		Quote	data = app.getTrendItem( this.selectedIndex );
		if ( data != null )
		{
			// Prices are formatted against closePrice but coloured by comparison with openPrice.
			String	s1 = PriceFormatter.formatPrice(data.code, stockData.closePrice, stockData.timeScale);
			TextView	infoTextView = (TextView)popupView.findViewById(R.id.trend_popinfo_field0);
			infoTextView.setTextColor(PriceFormatter.getPriceColor(data.code,stockData.openPrice));
			infoTextView.setText(s1);
			
			
			s1 = PriceFormatter.formatPrice(data.market, stockData.closePrice, stockData.timeScale);
			infoTextView = (TextView)popupView.findViewById(R.id.trend_popinfo_field1);
			infoTextView.setTextColor(PriceFormatter.getPriceColor(data.market,stockData.openPrice));
			infoTextView.setText(s1);
			
			String	volumeString = PriceFormatter.formatVolume(data.volume, stockData.marketType, stockData.precision, 6, false);
			infoTextView = (TextView)popupView.findViewById(R.id.trend_popinfo_field2);
			infoTextView.setText(volumeString);
			
			String	amountString = PriceFormatter.formatVolume(data.amount, stockData.marketType, 100, 6, false);
			infoTextView = (TextView)popupView.findViewById(R.id.trend_popinfo_field3);
			infoTextView.setText(amountString);
			
			View layout = popupView.findViewById(R.id.layout_gzqh_ccl);
			// The turnover row is shown only for option stocks. Values starting with "--" are
			// shown in white instead of the highlight colour.
			if(stockData.isOptionType()){
				layout.setVisibility(View.VISIBLE);
				String	rateString = PriceFormatter.formatVolume(data.turnover, stockData.marketType, stockData.precision, 6, false);
				infoTextView = (TextView)popupView.findViewById(R.id.trend_popinfo_field4);
				int clr = 0xffeeec81;
				if(rateString.startsWith("--")) clr = Color.WHITE;
				infoTextView.setTextColor(clr);
				infoTextView.setText(rateString);
			}else{
				layout.setVisibility(View.GONE);
			}
			
			
		}
	}

	/**
	 * popupShown is reset only when a popup view actually existed, together with removing it.
	 */
	public void hidePopupInfo()
	{
		if (popupView != null)
		{
			removeView(popupView);
			popupView = null;
			popupShown = false;
		}
	}

	// 移除所有附加按钮
	public void clearExtraButtons()
	{
		Iterator<Button> bpi = extraButtons.iterator();
		while (bpi.hasNext())
		{
			Button b = bpi.next();
			removeView(b);
		}
		extraButtons.clear();
		extraButtonCount = 0;
	}
}
