/*
 * Draws four columns of category holding ratios from the application's current stock record
 * against a 0% to 100% grid. onLayout stores the view size, runs initDrawParams to derive grid
 * rows and the baseline, then calls updateAllData. updateAllData reads intSlots2 in pairs into the
 * shared bars array and invalidates. Each column holds two values: prevRatio sets the bar height
 * and the text under it, while ratio only gives a sign-coloured text at the bar's far end. onDraw
 * paints the grid in drawHeader and then each column in drawBar. updateAllData scales with
 * detailHeight, rowHeight and textGap, so initDrawParams must have run first.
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

public class Ctrl_ZhuZhuang_Hold extends View {
	
	public class Bar {
		public int index;
		/**
		 * Shown only as text; its sign picks crimson, sage or gray.
		 */
		public int ratio;
		public String ratioText;
		/**
		 * Drives bar height; updateAllData treats 10000 as a full-height bar.
		 */
		public int prevRatio;
		public String prevRatioText;
		public int barHeight;
		public String label;
	}
	
    public static final String TAG = Ctrl_ZhuZhuang_Hold.class.getSimpleName();
	/**
	 * Fixed column colours chosen by bar index in drawBar: 0 colorRetail, 1 colorMidHolder, 2
	 * colorBigHolder, 3 colorInstitution.
	 */
	private static final int colorInstitution = Color.rgb(223, 40, 131);
	private static final int colorBigHolder = Color.rgb(205, 116, 0);
	private static final int colorMidHolder = Color.rgb(167, 205, 77);
	private static final int colorRetail = Color.rgb(121, 212, 212);
	private static final String[] categoryNames = { "散户", "中户", "大户", "机构" };
	/**
	 * Grid labels, top row first; their count of six sets rowHeight.
	 */
	private static final String[] percentLabels = { "100%", "80%", "60%", "40%", "20%", "0%" };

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
	 * One text row in pixels, from textSize; every row height and text offset here is built from
	 * it.
	 */
	private int textGap = 0;
	private int textSize = 14;
	private int chartTop = 0;
	private int rowHeight = 0;
	/**
	 * Y of the 0% line, the bottom of the sixth grid row.
	 */
	private int baselineY = 0;
	private int barGap = 0;
	private int detailHeight = 0;

	// 构造方法，从xml中创建对象
	public Ctrl_ZhuZhuang_Hold(Context con) {
		super(con);
		this.app = (QLMobile)con.getApplicationContext();
		this.context = con;

		initView();
	}
	
	public Ctrl_ZhuZhuang_Hold(Context con, AttributeSet attrSet) {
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
		
		// Recomputes only on a layout change, always initDrawParams before updateAllData.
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
    	// Splits what is left after three text rows (header above, two label rows under the
    	// baseline) into six rows: height 360 with textGap 24 gives (360 - 72) / 6 = 48.
    	rowHeight = (bounds.height() - 3* textGap) / percentLabels.length;
        chartTop = textGap;
        // In that example the baseline lies at 24 + 6 * 48 = 312, leaving exactly two text rows
        // below it.
        baselineY = chartTop + 6 * rowHeight;
        // 60 pixels left, 20 right and four 50-pixel columns, with the remainder split into three
        // gaps.
        barGap = (bounds.width() - 60 - 20 - 200)/3;
    	Logger.debugWithTag(TAG, "drawInit--->m_gap = " + barGap);
    	
    	// Used only to scale bars in updateAllData.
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
		PriceFormatter.drawText(canvas, "分类持仓分布", 0, 0, 0, 0, textPaint);
		// 右边标签
		textPaint.setTextAlign(Align.RIGHT);
		PriceFormatter.drawText(canvas, "单位：持仓比例（%）", 0, bounds.right, 0, 0, textPaint);
		
		// 直线
		canvas.drawLine(bounds.left, textGap, bounds.right, textGap, linePaint);
		// 逐行画
		for (int i = 0; i < percentLabels.length; ++i) {
			// Each label fills its own row and a red line is drawn at that row's bottom, so the
			// line under a label marks that percentage and the line under 0% falls on baselineY.
			textPaint.setTextAlign(Align.LEFT);
			PriceFormatter.drawText(canvas, percentLabels[i], 0, 0, chartTop + i * rowHeight, chartTop + (i + 1) * rowHeight, textPaint);

			linePaint.setColor(Color.RED);
			canvas.drawLine(bounds.left, chartTop + (i + 1) * rowHeight, bounds.right, chartTop + (i + 1) * rowHeight, linePaint);
		}
    }

	private void drawBars(Canvas canvas) {
		// 逐行画
		for (Bar data : bars) {
			drawBar(canvas, data);
		}
    }
	
	private void drawBar(Canvas canvas, Bar data) {
		if (data == null) {
			Logger.errorWithTag(TAG, "drawEachRect--->data==null");
		} else { // 包含两个数据
			int color = 0;
			
			// An index outside 0 to 3 leaves color at 0.
			if (data.index == 0)
				color = colorRetail;
			else if (data.index == 1)
				color = colorMidHolder;
			else if (data.index == 2)
				color = colorBigHolder;
			else if (data.index == 3)
				color = colorInstitution;
			
			Rect r = new Rect();
			
			// Upward bar: prevRatioText and label take the two rows under the baseline, and
			// ratioText sits in the row above the bar top.
			if (data.barHeight > 0) {
				// 矩形
				linePaint.setColor(color);
				linePaint.setStyle(Paint.Style.FILL);

				r.set(60 + data.index * (50 + barGap), baselineY - data.barHeight, 60
						+ (data.index) * (50 + barGap) + 50, baselineY);
				
				canvas.drawRect(r, linePaint);
				
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(color);
				// top
				PriceFormatter.drawText(canvas, data.prevRatioText, r.left, r.right, baselineY, baselineY + textGap, textPaint);
				// bottom
				PriceFormatter.drawText(canvas, data.label, r.left, r.right, baselineY + textGap, baselineY + 2 * textGap, textPaint);				

				// ratioText takes crimson above zero, sage below and gray at zero, independent of
				// the column colour.
				if (data.ratio > 0)
					color = ColorTheme.crimson;
				else if (data.ratio < 0)
					color = ColorTheme.sage;
				else if (data.ratio == 0)
					color = Color.GRAY;
				// top 2
				textPaint.setColor(color);
				PriceFormatter.drawText(canvas, data.ratioText, r.left, r.right, r.top - textGap, r.top, textPaint);			
			} else if (data.barHeight < 0) {
				// 矩形
				linePaint.setColor(color);
				linePaint.setStyle(Paint.Style.FILL);

				r.set(60 + data.index * (50 + barGap), baselineY, 60
						+ (data.index) * (50 + barGap) + 50, baselineY + Math.abs(data.barHeight));
				
				canvas.drawRect(r, linePaint);
				
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(color);
				// top
				PriceFormatter.drawText(canvas, data.prevRatioText, r.left, r.right, baselineY - textGap, baselineY, textPaint);
				PriceFormatter.drawText(canvas, data.label, r.left, r.right, baselineY - 2 * textGap, baselineY - textGap, textPaint);				
				
				if (data.ratio > 0)
					color = ColorTheme.crimson;
				else if (data.ratio < 0)
					color = ColorTheme.sage;
				else if (data.ratio == 0)
					color = Color.GRAY;
				// bottom 2
				textPaint.setColor(color);
				PriceFormatter.drawText(canvas, data.ratioText, r.left, r.right, r.bottom, r.bottom + textGap, textPaint);			
			} else if (data.barHeight == 0)	{
				// 标签
				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.CENTER);
				// With no bar, prevRatioText and label keep their rows under the baseline and
				// ratioText sits just above it, each spanning the column's 50 pixels.
				textPaint.setColor(Color.GRAY);
				// top
				PriceFormatter.drawText(canvas, data.prevRatioText, 60
						+ (data.index) * (50 + barGap), 60 + (data.index) * (50 + barGap) + 50, baselineY, baselineY + textGap, textPaint);
				// bottom
				PriceFormatter.drawText(canvas, data.label, 60
						+ (data.index) * (50 + barGap), 60 + (data.index) * (50 + barGap) + 50, baselineY + textGap, baselineY + 2 * textGap, textPaint);
				if (data.ratio > 0)
					color = ColorTheme.crimson;
				else if (data.ratio < 0)
					color = ColorTheme.sage;
				else if (data.ratio == 0)
					color = Color.GRAY;
				// top 2
				textPaint.setColor(color);
				PriceFormatter.drawText(canvas, data.ratioText, 60
						+ (data.index) * (50 + barGap), 60 + (data.index) * (50 + barGap) + 50, baselineY - textGap, baselineY, textPaint);				
			}
		}
	}
	
	// 更新所有数据显示
	public void updateAllData() {
		Logger.debugWithTag(TAG, "updateAllData");
		
		// Reads the current record afresh on each call.
		holdData = app.getCurrentStock();
		
		// Takes intSlots2 from the end two at a time: with eight slots, column 0 gets slots 7 and
		// 6, column 1 slots 5 and 4, column 3 slots 1 and 0. The length must be even and at most
		// eight, or i - 1 reaches -1 or j passes the four bars; with fewer slots the remaining
		// bars keep older values.
		for (int i = holdData.intSlots2.length - 1, j = 0; i >= 0; i -= 2, ++j) {
			bars[j].index = j;
			bars[j].ratio = holdData.intSlots2[i];
			// The 10000 given here matches the divisor used for bar heights below.
			bars[j].ratioText = PriceFormatter.formatRatio(holdData.intSlots2[i], 2, 10000, true);
			bars[j].prevRatio = holdData.intSlots2[i - 1];
			bars[j].prevRatioText = PriceFormatter.formatRatio(holdData.intSlots2[i - 1], 2, 10000, false);
			bars[j].label = categoryNames[j];
			
			Logger.debugWithTag(TAG, "updateAllData--->" + bars[j].ratio + ", " + bars[j].ratioText + ", " + bars[j].prevRatio + ", " + bars[j].prevRatioText + ", " + bars[j].label);
		}

		// 算每个数值对应的高度
		float number_h = (float) (detailHeight - 2 * textGap - rowHeight) / 10000;
		Logger.debugWithTag(TAG, "updateAllData--->each_h = " + number_h);

		// 算每个柱形的高度
		for (int i = 0; i < 4; ++i) {
			// Truncates toward zero and keeps prevRatio's sign; ratio plays no part in the height.
			bars[i].barHeight = (int) (bars[i].prevRatio * number_h);
			Logger.debugWithTag(TAG, "updateAllData--->" + i + " height = " + bars[i].barHeight);
		}
		
		// 刷新
		invalidate();
	}

	// 设置额外内容
	public void initExtra() {
		
	}

}
