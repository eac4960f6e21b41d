/*
 * Draws a four-column bar chart of signed amounts from the application's current stock record.
 * Positive values rise above a baseline and negative ones hang below it. onLayout stores the view
 * size, runs initDrawParams for spacing, then calls updateAllData. updateAllData reads longSlots3,
 * fills the shared bars array with texts and signed pixel heights, places the baseline and
 * invalidates. onDraw then paints the frame and each bar from that state. updateAllData relies on
 * textGap and detailHeight, so its heights fit only after initDrawParams has run for the current
 * size.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class Ctrl_ZhuZhuang_Fund extends View {
	
	/**
	 * One chart column; updateAllData fills every field and drawBar reads them, with the sign of
	 * barHeight choosing above, below or on the baseline.
	 */
	public class Bar {
		/**
		 * Raw slot divided by 1,000,000 and truncated, so any magnitude under one million becomes
		 * 0.
		 */
		public int value;
		public int barHeight;
		public String valueText;
		public String label;
		/**
		 * Column position 0 to 3; the column's left edge is 60 + index * (50 + barGap).
		 */
		public int index;
	}
	
    public static final String TAG = Ctrl_ZhuZhuang_Fund.class.getSimpleName();
	private static final int positiveColor = ColorTheme.crimson;
	private static final int negativeColor = ColorTheme.sage;

	// 父窗口及上下文实例
	protected Context	context;
	protected QLMobile	app;			// 全局对象

	MarketData	holdData;

	// 显示参数
	Bar[] bars;
	Rect bounds;
	Paint linePaint;
	Paint textPaint;

	/**
	 * Height of one text row in pixels, set in initView from textSize; it sizes the header strip
	 * and the label strips next to the bars.
	 */
	private int textGap = 0;
	private int textSize = 14;

	private static final String[] categoryNames = { "散户", "中户", "大户", "机构" };

	private int barGap = 0;
	/**
	 * Y of the zero line, set by updateAllData; it stays 0 until that has run.
	 */
	private int baselineY = 0;
	/**
	 * View height minus the header row; updateAllData takes two more text rows off it for the
	 * bars.
	 */
	private int detailHeight = 0;

	// 构造方法，从xml中创建对象
	public Ctrl_ZhuZhuang_Fund(Context con) {
		super(con);
		this.app = (QLMobile)con.getApplicationContext();
		this.context = con;

		initView();
	}
	
	public Ctrl_ZhuZhuang_Fund(Context con, AttributeSet attrSet) {
		super(con, attrSet);
		this.app = (QLMobile)con.getApplicationContext();
		this.context = con;

		initView();
	}
	
	// 从xml中填充子view后，出发此现场
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG, "onFinishInflate");
	}
	
	// 初始化基础控件内的数据
	public void initData() {
		
	}
	
	// 初始化基础控件内的相关控件
	public void initView() {
		Logger.infoWithTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// 基础控件内的相关初始化
		initData();
		setupListeners();
		setupLayout();
		
		// These four objects live as long as the view; updateAllData overwrites their fields
		// rather than replacing them.
		bars = new Bar[4];
		for (int i = 0; i < 4; i++) {
			Bar data = new Bar();
			bars[i] = data;
		}

		bounds = new Rect();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		
		textGap = PriceFormatter.dpToPx((float) textSize);
	}
	
	// 设置各个相关控件的排放位置
	public void setupLayout() {
		// 设置额外内容
		initExtra();
	}
	
	// 设置相关控件的各个监听事件
	public void setupListeners() {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Logger.infoWithTag(TAG, "onLayout");
		
		// 获取控件宽高
		int w = getWidth();
		int h = getHeight();
		
		Logger.debugWithTag(TAG, "w = " + w + ", h = " + h);
		Logger.debugWithTag(TAG, "l = " + l + ", r = " + r + ", t = " + t + ", b = " + b);
		
		// Recomputes only when the layout changed, and initDrawParams must come first because
		// updateAllData scales with detailHeight.
		if (changed == true) {
			bounds.set(0, 0, r - l, b - t);
			
			initDrawParams();
			
			updateAllData();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 清空和画背景
		canvas.drawColor(Color.TRANSPARENT);
		
		 drawHeader(canvas);
		 drawBars(canvas);
	}
	
    private void initDrawParams() {
    	// Leaves 60 pixels on the left, 20 on the right and four 50-pixel columns, splitting the
    	// rest into three gaps: width 400 gives (400 - 280) / 3 = 40, and the last column ends at
    	// 60 + 3 * 90 + 50 = 380. Below 280 pixels the gap turns negative and columns overlap.
    	barGap = (bounds.width() - 60 - 20 - 200)/3;
    	Logger.debugWithTag(TAG, "drawInit--->m_gap = " + barGap);
    	
    	detailHeight = bounds.height() - textGap;
    	Logger.debugWithTag(TAG, "drawInit--->mDetail_H = " + detailHeight);
    }
	
    private void drawHeader(Canvas canvas) {
    	// 上下两条边框
    	linePaint.setAntiAlias(true);
    	linePaint.setPathEffect(null);
    	linePaint.setColor(Color.GRAY);
    	linePaint.setStyle(Paint.Style.STROKE);
    	canvas.drawLine(bounds.left, 0, bounds.right, 0, linePaint);
    	
    	// 左绘制标签
    	textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setColor(Color.GRAY);
		PriceFormatter.drawText(canvas, "盘中资金监控", 0, 0, 0, 0, textPaint);
		// 右边标签
		textPaint.setTextAlign(Align.RIGHT);
		PriceFormatter.drawText(canvas, "单位：净额（万元）", 0, bounds.right, 0, 0, textPaint);
		
		// 直线
		canvas.drawLine(bounds.left, textGap, bounds.right, textGap, linePaint);
		canvas.drawLine(bounds.left, bounds.height(), bounds.right, bounds.height(), linePaint);
	}

	private void drawBars(Canvas canvas) {
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(null);
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(bounds.left, baselineY, bounds.right, baselineY, linePaint);

		// 逐行画
		for (Bar data : bars) {
			drawBar(canvas, data);
		}
    }
	
	private void drawBar(Canvas canvas, Bar data) {
		if (data == null) {
			Logger.errorWithTag(TAG, "drawEachRect--->data==null");
		} else { // 包含两个数据
			Rect r = new Rect();
			
			// An upward bar gets its value text in the row above its top and its label in the row
			// just under the baseline.
			if (data.barHeight > 0) {
				// 矩形
				linePaint.setColor(positiveColor);
				linePaint.setStyle(Paint.Style.FILL);

				r.set(60 + data.index * (50 + barGap), baselineY - data.barHeight, 60
						+ (data.index) * (50 + barGap) + 50, baselineY);
				
				canvas.drawRect(r, linePaint);
				
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(positiveColor);
				// top
				PriceFormatter.drawText(canvas, data.valueText, r.left, r.right, r.top - textGap, r.top, textPaint);
				// bottom
				PriceFormatter.drawText(canvas, data.label, r.left, r.right, baselineY, baselineY + textGap, textPaint);				
			} else if (data.barHeight < 0) {
				// 矩形
				linePaint.setColor(negativeColor);
				linePaint.setStyle(Paint.Style.FILL);

				r.set(60 + data.index * (50 + barGap), baselineY, 60
						+ (data.index) * (50 + barGap) + 50, baselineY + Math.abs(data.barHeight));
				
				canvas.drawRect(r, linePaint);
				
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(negativeColor);
				// top
				PriceFormatter.drawText(canvas, data.label, r.left, r.right, baselineY - textGap, baselineY, textPaint);
				// bottom
				PriceFormatter.drawText(canvas, data.valueText, r.left, r.right, r.bottom, r.bottom + textGap, textPaint);				
			} else if (data.barHeight == 0)	{
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				// With no bar, only the two texts are drawn in gray across the column's 50 pixels:
				// value above the baseline, label below it.
				textPaint.setColor(Color.GRAY);
				// bottom
				PriceFormatter.drawText(canvas, data.label, 60
						+ (data.index) * (50 + barGap), 60 + (data.index) * (50 + barGap) + 50, baselineY, baselineY + textGap, textPaint);
				// top
				PriceFormatter.drawText(canvas, data.valueText, 60
						+ (data.index) * (50 + barGap), 60 + (data.index) * (50 + barGap) + 50, baselineY - textGap, baselineY, textPaint);				
			}
		}
	}
	
	// 更新所有数据显示
	public void updateAllData() {
		Logger.debugWithTag(TAG, "updateAllData");
		
		// longSlots3 may hold at most four entries, since each one lands in bars and
		// categoryNames, which both have four.
		holdData = app.getCurrentStock();
		int i, max = 0, max_second = 0;
		
		// Walks the slots backwards, so with four slots slot 3 fills column 0 and slot 0 fills
		// column 3.
		for (i = holdData.longSlots3.length - 1; i >= 0; --i) {
			int j = holdData.longSlots3.length - 1 - i;
			bars[j].index = j;
			bars[j].value = (int) (holdData.longSlots3[i] / 1000000);
			bars[j].valueText = PriceFormatter.formatVolume(holdData.longSlots3[i], 0, 1, 6, false);
			bars[j].label = categoryNames[j];
			
			Logger.debugWithTag(TAG, "updateAllData--->" + bars[j].value + ", " + bars[j].valueText + ", " + bars[j].label);
			
			// Keeps the largest and second-largest magnitudes; values 5, -3, 2, 1 end with max 5
			// and max_second 3.
			int value = Math.abs(bars[j].value);
			if (value > max) {
				max_second = max;
				max = value;
			} else if (value > max_second) {
				max_second = value;
			}
		}
		
		Logger.debugWithTag(TAG, "updateAllData--->max = " + max + ", " + max_second);

		// 算每个数值对应的高度
		float number_h = (float) (detailHeight - 2 * textGap) / (max + max_second);
		Logger.debugWithTag(TAG, "updateAllData--->each_h = " + number_h);

		// 算每个柱形的高度
		int max_h = 0;
		for (i = 0; i < 4; ++i) {
			bars[i].barHeight = (int) (bars[i].value * number_h);

			// 算出最高线
			if (bars[i].barHeight > max_h) {
				max_h = bars[i].barHeight;
			}
			Logger.debugWithTag(TAG, "updateAllData--->" + i + " height = " + bars[i].barHeight);
		}
		
		// Places the baseline under the header row, one value-text row and the tallest upward bar;
		// in the example it is 2 * textGap + 100, and the -60 bar ends 60 pixels lower. With no
		// positive bar max_h stays 0.
		baselineY = textGap * 2 + max_h;
		Logger.debugWithTag(TAG, "updateAllData--->m_lineY = " + baselineY);

		// 刷新
		invalidate();
	}

	// 设置额外内容
	public void initExtra() {
		
	}

}
