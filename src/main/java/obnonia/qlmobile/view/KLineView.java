/*
 * Draws an interactive candlestick chart for the stock the application reports as current, with up
 * to three moving-average lines, a lower indicator panel that cycles on tap, a detail popup for
 * the selected bar and optional buy or sell marker buttons. The outer frame stacks a price header
 * above the inner KLine canvas and holds the state both share: the selected bar index, the
 * indicator type, the period code, the popup view and the marker buttons. Gestures arrive from
 * outside through onTouchLine, onMoveLine, onScrollLine and onScaleLine, which forward to KLine.
 * KLine then moves the visible window or the selection and invalidates, and its onDraw repaints
 * the frame, the candles, the averages, the chosen indicator and the cursor. Deal data is pulled
 * from the application when the window becomes visible and when the canvas is laid out; the bounds
 * computed in onLayout must exist before getShowNum can size the visible window.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.DealItem;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.Smoother;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * Outer container: a vertical LinearLayout with the price header and the KLine canvas, plus the
 * popup and marker buttons added directly on top as FrameLayout children, so their margins are
 * measured from this frame's top-left corner.
 */
public class KLineView extends FrameLayout {
	/**
	 * Marker button that remembers which bar it belongs to and where that bar was drawn; only
	 * index is read back, to stop a second marker being added for the same bar.
	 */
	public class MyButton extends Button {
		public DealItem data = new DealItem();
		/**
		 * Absolute position of the bar in the deal list, not its position inside the visible
		 * window.
		 */
		public int index = 0;
		public int right = 0;
		public int left = 0;
		public int yHigh = 0;
		public int yLow = 0;

		public MyButton(Context context) {
			super(context);
		}

	}

	public static final String LOG_TAG = KLineView.class.getSimpleName();

	/**
	 * Application object, cast in the constructor; the deal list, deal count, single bars, the
	 * broker name and the marker switch tgAlarm are all read from it.
	 */
	QLMobile app;
	/**
	 * Current stock, replaced in onWindowVisibilityChanged and again in dataInit; refresh and the
	 * drawing code dereference it, so it must be set before either runs.
	 */
	private MarketData stockInfo;
	/**
	 * Receives a copy of stockInfo on each refresh.
	 */
	private MarketData stockInfoCache = new MarketData();
	/**
	 * True while the popup view is attached; dataInit keeps the current selection only while it is
	 * true, and drawCursor draws nothing while it is false.
	 */
	public boolean popupShown;
	private Ctrl_StockPrice priceView;
	private KLine kLine;
	/**
	 * Period code set from outside; drawKLine maps 1 to 7 to a label, and codes 4 and 5 switch the
	 * cursor to a month-day plus time display and block the open-interest, main-holding, activity
	 * and fund panels.
	 */
	private int period;
	private View popupView;
	/**
	 * Absolute index of the selected bar in the deal list; written by dataInit, resetParam and the
	 * touch handlers, and used to index the indicator arrays when drawing their labels.
	 */
	private int selectedIndex;
	/**
	 * Popup width in pixels from a dimension resource, used to right-align the popup when
	 * touchSide is 2.
	 */
	private int popupWidth = 0;
	/**
	 * 2 after a touch on the left half of the canvas, 1 after one on the right half; when 2,
	 * showPopupInfo inflates the popup against the right edge, so it sits on the half away from
	 * the touch.
	 */
	int touchSide = 0;
	/**
	 * One dialog is shared by the buy and sell markers, so a tap on a marker replaces any dialog
	 * still on screen.
	 */
	public AlertDialog priceDialog; // 用来显示客户经理消息的对话框
	/**
	 * Marker buttons currently added as children; cleared on refresh, scroll and scale because
	 * their margins were computed for the old bar positions.
	 */
	private ArrayList<Button> markerButtons = new ArrayList<Button>();
	/**
	 * Lower-panel selector dispatched in drawChart: 1 volume, 2 amount, 3 MACD, 4 KDJ, 5 RSI, 6
	 * open interest, 7 main holding, 8 fund, 9 activity; any other value draws no lower panel.
	 */
	private int techType;
	/**
	 * When true, tapping the lower panel cycles techType through 7 to 9; when false, through 1 to
	 * techTypeMax.
	 */
	private boolean zhuliFlag;
	/**
	 * Highest techType in the normal cycle: refresh sets 6 when the stock is isTypeSeven or
	 * isTypeFour and 5 otherwise, so the open-interest panel is reachable only for those stocks.
	 */
	private int techTypeMax;
	private int zhuliTechMax;
	/**
	 * Incremented once per bar with a non-zero qrbz each time showQRBZ runs, which is once per
	 * visible bar per draw, so it counts repeatedly until refresh resets it.
	 */
	private int markerCount = 0;
	Context context;

	/**
	 * The header must be added before the canvas because KLine converts its own y coordinates to
	 * frame coordinates by adding priceView's height.
	 */
	public KLineView(Context context) {
		super(context);

		// important! make the view focusable
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The cast requires the application object to be a QLMobile; any other application class
		// makes this constructor throw ClassCastException.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceView = new Ctrl_StockPrice(context);
		layout.addView(priceView, layoutParam);
		// Hides the header's button row, so only the price part of the header takes space here.
		priceView.findViewById(R.id.layout_button).setVisibility(View.GONE);
		LayoutParams layoutParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		kLine = new KLine(context);
		layout.addView(kLine, layoutParam1);
		addView(layout);
		popupWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);

	}

	/**
	 * Rebuilds the view for the current stock: old markers are removed first so the reload's draw
	 * can add fresh ones at the new positions. stockInfo must be non-null because it is
	 * dereferenced at once. If the popup is open it is refilled in place from the new data rather
	 * than dismissed.
	 */
	public void refresh() {
		for (Button myButton : markerButtons)
			removeView(myButton);
		markerButtons.clear();
		stockInfoCache.copyFrom(stockInfo);
		markerCount = 0;
		// For example a stock where isTypeFour() is true gets techTypeMax 6, adding the
		// open-interest panel to the tap cycle; any other stock stops at 5 and wraps to 1.
		techTypeMax = (stockInfo.isTypeSeven() || stockInfo.isTypeFour()) ? 6 : 5;
		zhuliTechMax = 9;
		if (kLine != null)
			kLine.reloadData();
		if (priceView != null)
			priceView.setStockData(stockInfo);
		if (popupShown)
			showPopupInfo();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Data is reloaded only on becoming visible, so a stock change made while hidden is picked
		// up when the window returns.
		if (visibility == View.VISIBLE) {
			stockInfo = app.getCurrentStock();
			refresh();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Returns the chart to its default window and bar width. The order matters: resetParam sets
	 * selectedIndex to 0, and dataInit moves it to the last bar only when the popup is already
	 * hidden; since dismissPopupInfo runs afterwards, a popup open at the time of the call leaves
	 * the selection at 0. No invalidate is issued here.
	 */
	public void resetKLineParam() {
		Logger.infoWithTag("KLineView", "resetKLineParam");
		kLine.resetParam();
		kLine.dataInit();
		dismissPopupInfo();
	}

	/**
	 * Forwards a raw touch to the canvas, which reacts only to ACTION_UP.
	 */
	public void onTouchLine(MotionEvent event) {
		kLine.onTouchLine(event);
	}

	/**
	 * Forwards a drag to the canvas, which reacts only to ACTION_MOVE.
	 */
	public void onMoveLine(MotionEvent event) {
		kLine.onMoveLine(event);
	}

	/**
	 * Markers are removed before the window shifts; with tgAlarm set, the next draw recreates them
	 * at the new positions through showQRBZ.
	 */
	public void onScrollLine(float downX, float dx, float dy) {
		for (Button myButton : markerButtons)
			removeView(myButton);
		markerButtons.clear();
		kLine.onScrollLine(downX, dx, dy);
	}

	/**
	 * Same marker reset as scrolling, since a new bar width moves every bar.
	 */
	public void onScaleLine(float ds) {
		for (Button myButton : markerButtons)
			removeView(myButton);
		markerButtons.clear();
		kLine.onScaleLine(ds);
	}

	/**
	 * Shows or updates the popup for selectedIndex, and dismisses it when the index is outside the
	 * deal count. The popup is inflated and positioned only when popupView is null, so a popup
	 * that must move sides has to be dismissed first; the touch handlers do this.
	 */
	public void showPopupInfo() {
		if (selectedIndex >= 0 && selectedIndex < app.getDealCount()) {
			if (popupView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				popupView = inflater.inflate(R.layout.pop_klineinfo, null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.LEFT);
				// getLineTop converts the chart's top into this frame's coordinates, so the
				// popup's top lines up with the top of the candle area.
				int top = kLine.getLineTop();
				int halfWidth = kLine.getClientHalfWidth();
				// Left-touch placement: with a canvas 720 px wide and a popup 200 px wide, the
				// left margin is 360 * 2 - 200 = 520, putting the popup against the right edge;
				// otherwise it sits at the left edge.
				if (2 == touchSide)
					params.setMargins(halfWidth * 2 - popupWidth, top, 0, 0);
				else
					params.setMargins(0, top, 0, 0);
				addView(popupView, params);
			}
			popupShown = true;
			// The popup may already be attached and popupShown set even when this returns null; in
			// that case its fields keep their previous values.
			DealItem current = app.getKLineItem(selectedIndex);
			if (null != current) {
				DealItem prev;
				// The first bar has no predecessor, so it is compared with itself: every price
				// then colours against its own close and the change is 0.
				if (selectedIndex > 0)
					prev = app.getKLineItem(selectedIndex - 1);
				else
					prev = current;
				// All four prices are coloured against the previous bar's close, not against this
				// bar's open.
				String openValue = PriceFormatter.formatPrice(current.open, stockInfo.openPrice, stockInfo.timeScale);
				TextView openText = (TextView) popupView.findViewById(R.id.kline_popinfo_field0);
				openText.setTextColor(PriceFormatter.getPriceColor(current.open, prev.close));
				openText.setText(openValue);
				String highValue = PriceFormatter.formatPrice(current.high, stockInfo.openPrice, stockInfo.timeScale);
				TextView highText = (TextView) popupView.findViewById(R.id.kline_popinfo_field1);
				highText.setTextColor(PriceFormatter.getPriceColor(current.high, prev.close));
				highText.setText(highValue);
				String lowValue = PriceFormatter.formatPrice(current.low, stockInfo.openPrice, stockInfo.timeScale);
				TextView lowText = (TextView) popupView.findViewById(R.id.kline_popinfo_field2);
				lowText.setTextColor(PriceFormatter.getPriceColor(current.low, prev.close));
				lowText.setText(lowValue);
				String closeValue = PriceFormatter.formatPrice(current.close, stockInfo.openPrice, stockInfo.timeScale);
				TextView closeText = (TextView) popupView.findViewById(R.id.kline_popinfo_field3);
				closeText.setTextColor(PriceFormatter.getPriceColor(current.close, prev.close));
				closeText.setText(closeValue);
				// Change is close minus previous close, with the previous close passed as the base
				// and 2 as the digit count.
				String chgValue = PriceFormatter.formatRatio(current.close - prev.close, 2, prev.close, true);
				TextView chgText = (TextView) popupView.findViewById(R.id.kline_popinfo_field4);
				chgText.setTextColor(PriceFormatter.getPriceColor(current.close, prev.close));
				chgText.setText(chgValue);
				Logger.debugWithTag(LOG_TAG, "PopupInfo--->" + current.volume + ", " + stockInfo.precision);
				// Volume is formatted with the stock's precision, while the amount below passes
				// 100 in that place.
				String amountValue = PriceFormatter.formatVolume(current.volume, stockInfo.marketType, stockInfo.precision, 6, false);
				TextView amountText = (TextView) popupView.findViewById(R.id.kline_popinfo_field5);
				// A result starting with "--" is shown in white as a placeholder; real values use
				// the yellow tint.
				amountText.setTextColor(amountValue.startsWith("--") ? Color.WHITE : 0xFFEEEC81);
				amountText.setText(amountValue);
				String moneyValue = PriceFormatter.formatVolume(current.amount, stockInfo.marketType, 100, 6, false);
				TextView moneyText = (TextView) popupView.findViewById(R.id.kline_popinfo_field6);
				moneyText.setTextColor(moneyValue.startsWith("--") ? Color.WHITE : 0xFFEEEC81);
				moneyText.setText(moneyValue);
				View layout_gzqh_ccl = popupView.findViewById(R.id.layout_gzqh_ccl);
				View layout_gzqh_jsj = popupView.findViewById(R.id.layout_gzqh_jsj);
				View layout_hsl = popupView.findViewById(R.id.layout_hsl);
				// Option-type stocks show the open-interest and settle-price rows and hide the
				// third row; other stocks show only that row, filled with bar volume taken as a
				// ratio of stockInfo.volume.
				if (stockInfo.isOptionType()) {
					layout_gzqh_ccl.setVisibility(View.VISIBLE);
					layout_gzqh_jsj.setVisibility(View.VISIBLE);
					layout_hsl.setVisibility(View.GONE);
					String vol = PriceFormatter.formatVolume(current.openInterest, stockInfo.marketType, stockInfo.precision, 6, false);
					TextView holdText = (TextView) popupView.findViewById(R.id.kline_popinfo_field7);
					holdText.setTextColor(vol.startsWith("--") ? Color.WHITE : 0xFFEEEC81);
					holdText.setText(vol);
					String strsettle = PriceFormatter.formatPrice(current.settlePrice, stockInfo.openPrice, stockInfo.timeScale);
					TextView settleText = (TextView) popupView.findViewById(R.id.kline_popinfo_field8);
					settleText.setTextColor(PriceFormatter.getPriceColor(current.settlePrice, prev.close));
					settleText.setText(strsettle);
				} else {
					layout_gzqh_ccl.setVisibility(View.GONE);
					layout_gzqh_jsj.setVisibility(View.GONE);
					layout_hsl.setVisibility(View.VISIBLE);
					String strrate = PriceFormatter.formatRatio(current.volume, 2, stockInfo.volume, false);
					TextView rateText = (TextView) popupView.findViewById(R.id.kline_popinfo_field9);
					rateText.setText(strrate);
				}
			}
		} else {
			Logger.debugWithTag(LOG_TAG, "PopupInfo--->DismissInfo");
			// Covers both a negative index and one at or past the deal count, for example after
			// the list shrinks.
			dismissPopupInfo();
		}
	}

	/**
	 * Setting popupView to null is what makes the next showPopupInfo inflate a new view and
	 * recompute its side and margins; popupShown is cleared only if a view existed.
	 */
	public void dismissPopupInfo() {
		if (popupView != null) {
			removeView(popupView);
			popupView = null;
			popupShown = false;
		}
	}

	/**
	 * Called from drawKLine once per visible bar while tgAlarm is set, so it runs on every redraw;
	 * a positive qrbz adds a buy marker at the bar's low and a negative one a sell marker above
	 * its high, and zero adds nothing. left, right, yHigh and yLow are canvas coordinates of the
	 * drawn bar; the canvas argument is not drawn on.
	 */
	public void showQRBZ(Canvas canvas, int index, DealItem data, int left, int right, int yHigh, int yLow) {
		if (data == null) {
			Logger.errorWithTag(LOG_TAG, "showQRBZ--->data==null");
			return;
		}
		// Counts before the duplicate check, so a bar already marked still adds one on each
		// redraw.
		if (data.qrbz != 0)
			markerCount++;
		if (data.qrbz > 0) {
			// 有客户经理标注，买入信号
			MyButton button = new MyButton(context);
			button.data = data;
			button.index = index;
			button.left = left;
			button.right = right;
			button.yHigh = yHigh;
			button.yLow = yLow;
			button.setFocusableInTouchMode(true);
			button.setBackgroundResource(R.drawable.goldstair_buy);
			// Only ACTION_DOWN opens the dialog, and returning true consumes every event so the
			// touch never reaches the chart below.
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Logger.errorWithTag(LOG_TAG, "showQRBZ--->data.qrbz>0.onTouch");
						// A dialog still showing from an earlier tap is dismissed and dropped, so
						// the new message is built fresh; pressing OK also clears the field.
						if (priceDialog != null && priceDialog.isShowing()) {
							priceDialog.dismiss();
							priceDialog = null;
						}
						if (priceDialog == null) {
							// The dialog cannot be cancelled with back or an outside tap, only
							// closed with its button.
							priceDialog = new AlertDialog.Builder(context)
									.setMessage("您的客户经理" + app.broker.name + "提醒您，黄金阶梯在此点位发出买入信号")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											priceDialog = null;
										}
									}).create();
						}
						priceDialog.show();
						break;
					default:
						break;
					}

					return true;
				}
			});
			// The square marker is 6 px wider than the bar and shifted 3 px left to centre it; a
			// bar from x 100 to 105 gives an 11 px marker with a left margin of 97.
			int len = right - left + 6;
			LayoutParams layoutParam = new FrameLayout.LayoutParams(len, len, Gravity.LEFT);
			// yLow is a canvas y, and getLineTop adds the header offset, so the marker's top edge
			// sits on the bar's low wick.
			layoutParam.setMargins(left - 3, kLine.getLineTop() + yLow, 0, 0);
			if (layoutParam.topMargin > kLine.getKLineRectBoundBottom())
				layoutParam.topMargin = kLine.getLineTop() + yLow;
			// A new MyButton is built on every redraw, but it is attached only if no listed marker
			// has the same bar index; otherwise the new button is dropped.
			boolean isFind = false;
			for (Button btn2 : markerButtons) {
				if (((MyButton) btn2).index == button.index)
					isFind = true;
			}
			if (!isFind) {
				markerButtons.add(button);
				addView(button, layoutParam);
			}
		} else if (data.qrbz < 0) {
			// 有客户经理标注，卖出信号
			MyButton button = new MyButton(context);
			button.data = data;
			button.index = index;
			button.left = left;
			button.right = right;
			button.yHigh = yHigh;
			button.yLow = yLow;
			button.setFocusableInTouchMode(true);
			button.setBackgroundResource(R.drawable.goldstair_sell);
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Logger.errorWithTag(LOG_TAG, "showQRBZ--->data.qrbz<0.onTouch");
						if (priceDialog != null && priceDialog.isShowing()) {
							priceDialog.dismiss();
							priceDialog = null;
						}
						if (priceDialog == null) {
							priceDialog = new AlertDialog.Builder(context)
									.setMessage("您的客户经理" + app.broker.name + "提醒您，黄金阶梯在此点位发出卖出信号")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											priceDialog = null;
										}
									}).create();
						}
						priceDialog.show();
						break;
					default:
						break;
					}

					return true;
				}
			});
			int len = right - left + 6;
			LayoutParams layoutParam = new FrameLayout.LayoutParams(len, len, Gravity.LEFT);
			// The sell marker's bottom edge sits on the high: top = lineTop + yHigh - len.
			layoutParam.setMargins(left - 3, kLine.getLineTop() + (yHigh - len), 0, 0);
			// When that top falls above getKLineRectBoundTop, the marker is instead placed one
			// marker length below the high.
			if (layoutParam.topMargin < kLine.getKLineRectBoundTop()) {
				layoutParam.topMargin = len + yHigh + kLine.getLineTop();
			}
			boolean isFind = false;
			for (Button btn2 : markerButtons) {
				if (((MyButton) btn2).index == button.index)
					isFind = true;
			}
			if (!isFind) {
				markerButtons.add(button);
				addView(button, layoutParam);
			}
		}

	}

	/**
	 * Drawing canvas for the chart; it reads and writes the outer view's period, techType,
	 * selectedIndex, popupShown and stockInfo. Horizontally a price-label column of labelWidth is
	 * followed by the bars; vertically the main panel runs from chartTop to mainBottom, a label
	 * strip of labelHeight follows, and the lower panel runs from subChartTop to bottomEdge.
	 */
	public class KLine extends View {

		private int leftX;
		/**
		 * Right edge of the layout rectangle; drawCursor uses it to keep the date box on screen.
		 */
		private int rightX;
		private int topY;
		// 在“价格刻度”的右边留2个像素的宽度
		private int labelWidth;
		/**
		 * Right edge of the panels, 5 px inside the layout rectangle.
		 */
		private int rightEdge;
		private int chartTop;
		private int mainBottom;
		private int subChartTop;
		private int bottomEdge;
		private int topPadding;
		private int labelHeight;
		private int labelFontSize;
		/**
		 * Moving-average series; only the first three periods (5, 10, 20) are used because the
		 * array has three entries.
		 */
		private DealItem.MaSeries[] maArrays;
		/**
		 * One grid step: the space from chartTop to bottomEdge, less one label height, divided by
		 * 8. The main panel spans 6 steps and the lower panel 2; with chartTop 7, bottomEdge 407
		 * and labelHeight 20 the step is 47.5, subChartTop 312, mainBottom 292 and the main panel
		 * 285 px tall.
		 */
		private double gridStep;
		/**
		 * The application's deal list, read in place; klineCount caches its size, and drawChart
		 * reloads when the two differ.
		 */
		private ArrayList<DealItem> klineData;
		private int klineCount;
		/**
		 * Main-panel price range, recomputed from the visible bars on every drawKLine call.
		 */
		private int maxPrice;
		private int minPrice;
		/**
		 * Index of the leftmost visible bar; -1 means "not placed yet" and makes getShowNum anchor
		 * the window on the newest bars.
		 */
		private int startIndex;
		/**
		 * Candle body width in pixels; one bar advances barWidth + gapWidth, 7 px by default.
		 */
		private int barWidth;
		private int gapWidth;
		/**
		 * How many bars fit across the panel at the current width; computed in getShowNum.
		 */
		private int maxVisibleCount;
		/**
		 * Bars actually drawn: the smaller of maxVisibleCount and the bars from startIndex to the
		 * end.
		 */
		private int visibleCount;
		private int accentColor;
		private Bitmap upBitmap;
		private Bitmap downBitmap;
		private int backgroundColor;
		/**
		 * Set by a scroll step and cleared by the next ACTION_UP, which is then ignored so lifting
		 * a finger after a scroll neither selects a bar nor cycles the indicator.
		 */
		private boolean scrolling;
		Paint textPaint;
		Paint linePaint;
		/**
		 * Layout rectangle in the parent's coordinates, set in onLayout and read by initBounds and
		 * the hit tests.
		 */
		Rect clipRect;

		/**
		 * Sets the default drawing state. labelFontSize is used directly as a pixel text size,
		 * while labelHeight is the same number converted from dp.
		 */
		public KLine(Context context) {
			super(context);
			topPadding = 0;
			labelHeight = 0;
			labelFontSize = 10;
			leftX = 0;
			rightX = 0;
			topY = 0;
			labelWidth = 0;
			rightEdge = 0;
			chartTop = 0;
			mainBottom = 0;
			subChartTop = 0;
			bottomEdge = 0;
			gridStep = 0;
			accentColor = ColorTheme.navyBlue;
			backgroundColor = Color.BLACK;
			upBitmap = null;
			downBitmap = null;
			klineCount = 0;
			scrolling = false;
			clipRect = new Rect();
			textPaint = new Paint();
			linePaint = new Paint();
			textPaint.setAntiAlias(true);
			topPadding = PriceFormatter.dpToPx(14);
			labelHeight = PriceFormatter.dpToPx(labelFontSize);
			upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_up);
			downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green_down);
			// -1 leaves placement to getShowNum, which shows the newest bars first.
			startIndex = -1;
			gapWidth = 2;
			barWidth = 5;
			// Six periods and colours are listed, but the loop reads only as many as maArrays
			// holds.
			int[] periods = { 5, 10, 20, 60, 120, 250 };
			int[] colors = { Color.WHITE, Color.YELLOW, Color.MAGENTA, Color.GREEN, Color.rgb(0, 130, 255), Color.rgb(205, 50, 153) };
			maArrays = new DealItem.MaSeries[3];
			for (int i = 0; i < maArrays.length; i++) {
				maArrays[i] = new DealItem.MaSeries();
				// Same size as the indicator work arrays: at most 400 bars are averaged.
				maArrays[i].values = new int[400];
				maArrays[i].period = periods[i];
				maArrays[i].color = colors[i];
			}
		}

		/**
		 * Restores the default bar width and re-anchors on the newest bars; gapWidth is left
		 * unchanged. The caller has to run dataInit for the new startIndex to take effect.
		 */
		public void resetParam() {
			startIndex = -1;
			barWidth = 5;
			selectedIndex = 0;
		}

		/**
		 * Converts a canvas y of 0 to this frame's coordinates: chartTop is topPadding / 2, so the
		 * sum reduces to the header's height; with a header 120 px tall a bar low at canvas y 200
		 * lies at frame y 320.
		 */
		public int getLineTop() {
			return chartTop + priceView.getHeight() - topPadding / 2;
		}

		public int getKLineRectBoundTop() {
			return chartTop;
		}

		public int getKLineRectBoundBottom() {
			return mainBottom;
		}

		/**
		 * Half the canvas width; used as the left margin base when the popup is right-aligned.
		 */
		public int getClientHalfWidth() {
			return (clipRect.right - clipRect.left) / 2;
		}

		/**
		 * Derives all panel edges from clipRect. bottomEdge subtracts the header height and 5 px,
		 * converting the parent-space bottom to this view's height above a small margin. Must run
		 * before dataInit, since getShowNum uses rightEdge and labelWidth.
		 */
		private void initBounds() {
			leftX = clipRect.left;
			rightX = clipRect.right;
			topY = 0;
			int textsize = labelFontSize;
			textPaint.setTextSize(textsize);
			labelWidth = (int) textPaint.measureText("12345.67");
			rightEdge = clipRect.right - 5;
			chartTop = topY + (topPadding / 2);
			bottomEdge = clipRect.bottom - priceView.getHeight() - 5;
			gridStep = (bottomEdge - chartTop - labelHeight) / 8.0;
			subChartTop = (int) (bottomEdge - gridStep * 2);
			mainBottom = subChartTop - labelHeight;
		}

		/**
		 * Reloads the deal list and recomputes the averages. The selection jumps to the newest bar
		 * unless the popup is open. Each series is copied from the closes and smoothed, using
		 * movingAverage for option-type stocks and smoothInts otherwise; its first period - 1
		 * entries are then zeroed. drawKLine skips zero entries when sizing the range and starts
		 * each line after them. A series with fewer bars than its period stays all zero.
		 */
		private void dataInit() {
			Logger.infoWithTag("KLineView", "dataInit");
			stockInfo = app.getCurrentStock();
			klineData = app.getDealList();
			klineCount = app.getDealCount();
			if (!popupShown && klineCount > 0) {
				selectedIndex = klineCount - 1;
				Logger.debugWithTag("KLineView", "dataInit--->m_iIndex = " + selectedIndex + ", mKNum = " + klineCount);
			}
			for (int i = 0; i < maArrays.length; i++) {
				ValueUtils.clear(maArrays[i].values);
				if (klineCount >= maArrays[i].period) {
					// The work arrays hold 400 values, so this copy requires the deal count to
					// stay at or below 400.
					for (int j = 0; j < klineCount; j++)
						maArrays[i].values[j] = klineData.get(j).close;
					if (stockInfo.isOptionType())
						Smoother.movingAverage(maArrays[i].values, klineCount, maArrays[i].period);
					else
						Smoother.smoothInts(maArrays[i].values, klineCount, maArrays[i].period);
					for (int j = 0; j < maArrays[i].period - 1; j++) {
						maArrays[i].values[j] = 0;
					}
				}
			}
			// The range is reset here and rebuilt by drawKLine on the next draw.
			maxPrice = 0;
			minPrice = 0;
			// Recomputes the visible window for the new count, keeping startIndex unless it is -1
			// or negative.
			getShowNum();
		}

		public void reloadData() {
			dataInit();
			invalidate();
		}

		private void drawContent(Canvas canvas) {
			drawChart(canvas);
		}

		/**
		 * Bounds and data are recomputed only when the size or position changed, so plain
		 * relayouts keep the current window and selection.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
				clipRect.set(left, top, right, bottom);
				initBounds();
				dataInit();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawContent(canvas);
		}

		/**
		 * 绘制外框
		 */
		protected void drawFrame(Canvas canvas) {
			// Outlines both panels, then dashes five lines at one-step intervals inside the main
			// panel and one line at the middle of the lower panel. The main panel is six steps
			// tall, so these lines line up with the price labels drawKLine places every gridStep.
			linePaint.setAntiAlias(true);
			linePaint.setPathEffect(null);
			linePaint.setColor(Color.DKGRAY);
			linePaint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(labelWidth, chartTop, rightEdge, chartTop, linePaint);
			canvas.drawLine(labelWidth, mainBottom, rightEdge, mainBottom, linePaint);
			canvas.drawLine(labelWidth, chartTop, labelWidth, mainBottom, linePaint);
			canvas.drawLine(rightEdge, chartTop, rightEdge, mainBottom, linePaint);
			canvas.drawLine(labelWidth, subChartTop, rightEdge, subChartTop, linePaint);
			canvas.drawLine(labelWidth, bottomEdge, rightEdge, bottomEdge, linePaint);
			canvas.drawLine(labelWidth, subChartTop, labelWidth, bottomEdge, linePaint);
			canvas.drawLine(rightEdge, subChartTop, rightEdge, bottomEdge, linePaint);

			DashPathEffect effect = new DashPathEffect(new float[] { 2.0f, 2.0f }, 0);
			linePaint.setPathEffect(effect);
			final Path path = new Path();
			float Yvalue = (float) (chartTop + gridStep);
			path.moveTo(labelWidth, Yvalue);
			path.lineTo(rightEdge, Yvalue);
			canvas.drawPath(path, linePaint);
			Yvalue += gridStep;
			path.moveTo(labelWidth, Yvalue);
			path.lineTo(rightEdge, Yvalue);
			canvas.drawPath(path, linePaint);
			Yvalue += gridStep;
			path.moveTo(labelWidth, Yvalue);
			path.lineTo(rightEdge, Yvalue);
			canvas.drawPath(path, linePaint);
			Yvalue += gridStep;
			path.moveTo(labelWidth, Yvalue);
			path.lineTo(rightEdge, Yvalue);
			canvas.drawPath(path, linePaint);
			Yvalue += gridStep;
			path.moveTo(labelWidth, Yvalue);
			path.lineTo(rightEdge, Yvalue);
			canvas.drawPath(path, linePaint);
			path.moveTo(labelWidth, (float) (subChartTop + gridStep));
			path.lineTo(rightEdge, (float) (subChartTop + gridStep));
			canvas.drawPath(path, linePaint);
		}

		/**
		 * The frame is drawn first and the data on top. A change in the list's size since the last
		 * dataInit triggers a reload, so newly arrived bars appear without a refresh. Any
		 * exception inside the data drawing is printed and swallowed, leaving whatever was drawn
		 * so far; techType values outside 1 to 9 draw no lower panel.
		 */
		public void drawChart(Canvas canvas) {
			drawFrame(canvas);
			try {
				if (klineCount != klineData.size()) {
					dataInit();
				}
				drawKLine(canvas);
				if (techType == 1 || techType == 2)
					drawVolume(canvas, techType);
				else if (techType == 3)
					drawMACD(canvas);
				else if (techType == 4)
					drawKDJ(canvas);
				else if (techType == 5)
					drawRSI(canvas);
				else if (techType == 6)
					drawOpenInterest(canvas);
				else if (techType == 7)
					drawMainHolding(canvas);
				else if (techType == 8)
					drawFund(canvas);
				else if (techType == 9)
					drawActivity(canvas);
				drawCursor(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void drawKLine(Canvas canvas) {
			// Period label for the top-right corner; codes outside 1 to 7 leave it empty.
			String periodText = "";
			if (period == 1)
				periodText = "日线";
			else if (period == 3)
				periodText = "月线";
			else if (period == 2)
				periodText = "周线";
			else if (period == 4)
				periodText = "5分钟";
			else if (period == 6)
				periodText = "15分钟";
			else if (period == 7)
				periodText = "30分钟";
			else if (period == 5)
				periodText = "60分钟";
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.GRAY);
			PriceFormatter.drawText(canvas, periodText, 0, rightEdge - 2, chartTop, 0, textPaint);

			// The range covers the high and low of every visible bar plus each non-zero average
			// value on those bars, so the lines stay inside the panel.
			if (klineCount > 0 && startIndex < klineCount) {
				maxPrice = klineData.get(startIndex).high;
				minPrice = klineData.get(startIndex).low;
				for (int i = 0; i < visibleCount; i++) {
					maxPrice = maxPrice < klineData.get(startIndex + i).high ? klineData.get(startIndex + i).high : maxPrice;
					minPrice = minPrice > klineData.get(startIndex + i).low ? klineData.get(startIndex + i).low : minPrice;
					for (int j = 0; j < maArrays.length; j++) {
						int m = maArrays[j].values[startIndex + i];
						if (m == 0)
							continue;
						maxPrice = maxPrice < m ? m : maxPrice;
						minPrice = minPrice > m ? m : minPrice;
					}
				}
			}
			// A flat or empty range is widened to 6000 units above the minimum; with no bars both
			// start at 0 and the axis reads 0 to 6000.
			if (maxPrice <= minPrice) {
				maxPrice = minPrice + 3000 + 3000;
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.GRAY);
			int priceY = chartTop - labelHeight / 3;
			// Seven labels go down in steps of one sixth of the range: from 16000 to 10000 the
			// unit is 1000, giving 16000, 15000 down to 11000 and then 10000 at the bottom, with
			// any rounding remainder in the last step.
			int unit = (maxPrice - minPrice) / 6;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice - unit, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice - unit * 2, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice - unit * 3, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice - unit * 4, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, maxPrice - unit * 5, 1, 0, stockInfo.timeScale, textPaint, true);
			priceY += gridStep;
			PriceFormatter.drawPrice(canvas, labelWidth - 2, priceY, minPrice, 1, 0, stockInfo.timeScale, textPaint, true);
			// With no bars only the axis labels are drawn.
			if (klineCount == 0)
				return;
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Paint.Style.FILL);
			// Pixels per price unit; with a 285 px panel and a range of 6000, a close of 13000
			// lies (13000 - 10000) * 0.0475 + 0.5, that is 143 px, above mainBottom.
			double scale = (mainBottom - chartTop) / (double) (maxPrice - minPrice);
			int lastColor = ColorTheme.brick;
			int left = labelWidth + 1;
			for (int i = 0; i < visibleCount; i++) {
				DealItem item = klineData.get(startIndex + i);
				int y1 = mainBottom - (int) ((item.open - minPrice) * scale + 0.5);
				int y2 = mainBottom - (int) ((item.high - minPrice) * scale + 0.5);
				int y3 = mainBottom - (int) ((item.low - minPrice) * scale + 0.5);
				int y4 = mainBottom - (int) ((item.close - minPrice) * scale + 0.5);
				// Wick x for the bar; with barWidth 5 it is left + 2.
				int middle = left + (barWidth - 1) / 2;
				// Rising bar: filled body from the close y (upper) to the open y, then wicks from
				// the body's top to the high and from its bottom to the low. When rounding puts
				// open and close on the same pixel the body is forced to 1 px tall.
				if (item.close > item.open) {
					linePaint.setColor(ColorTheme.brick);
					lastColor = ColorTheme.brick;
					final Rect rect = new Rect();
					if (y1 == y4)
						rect.set(left, y4 - 1, left + barWidth, y1);
					else
						rect.set(left, y4, left + barWidth, y1);
					canvas.drawRect(rect, linePaint);
					canvas.drawLine(middle, y4, middle, y2, linePaint);
					canvas.drawLine(middle, y1, middle, y3, linePaint);
				} else if (item.close < item.open) {
					linePaint.setColor(Color.CYAN);
					lastColor = Color.CYAN;
					final Rect rect = new Rect();
					if (y1 == y4)
						rect.set(left, y1 - 1, left + barWidth, y4);
					else
						rect.set(left, y1, left + barWidth, y4);
					canvas.drawRect(rect, linePaint);
					canvas.drawLine(middle, y4, middle, y3, linePaint);
					canvas.drawLine(middle, y1, middle, y2, linePaint);
				} else {
					if (startIndex + i > 0) {
						if (klineData.get(startIndex + i).close > klineData.get(startIndex + i - 1).close) {
							linePaint.setColor(ColorTheme.brick);
							lastColor = ColorTheme.brick;
						} else if (klineData.get(startIndex + i).close < klineData.get(startIndex + i - 1).close) {
							linePaint.setColor(Color.CYAN);
							lastColor = Color.CYAN;
						} else {
							linePaint.setColor(lastColor);
						}
					} else {
						linePaint.setColor(ColorTheme.brick);
						lastColor = ColorTheme.brick;
					}
					canvas.drawLine(left, y1, left + barWidth, y1, linePaint);
					canvas.drawLine(middle, y2, middle, y3, linePaint);
				}

				// Markers are created during drawing because the bar's pixel position is known
				// only here.
				if (app.tgAlarm) {
					// 绘制客户经理标注
					KLineView.this.showQRBZ(canvas, startIndex + i, item, left, left + barWidth, y2, y3);
				}

				left += barWidth + gapWidth;
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.LEFT);
			int labelX = labelWidth;
			// Each label is placed right after the width of the previous one, and all show the
			// value at selectedIndex, which is 0 for bars before the series' first full period.
			String maString = "";
			String[] maLabels = { "MA5: ", "  10: ", "  20: ", "  60: ", "  120: ", "  250: " };
			for (int i = 0; i < maArrays.length; i++) {
				labelX += textPaint.measureText(maString);
				textPaint.setColor(maArrays[i].color);
				maString = maLabels[i] + PriceFormatter.formatPrice(maArrays[i].values[selectedIndex], 0, stockInfo.timeScale);
				PriceFormatter.drawText(canvas, maString, labelX, 0, chartTop, 0, textPaint);
			}
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			CornerPathEffect cornerEffect = new CornerPathEffect(3);
			linePaint.setPathEffect(cornerEffect);
			// Each average line starts at the first non-zero entry: for period 20 and startIndex
			// 5, idx is 19 - 5 = 14, so the path begins at bar 19, the first averaged value, 14
			// slots into the window.
			for (int j = 0; j < maArrays.length; j++) {
				int idx = 0;
				if (maArrays[j].period - 1 - startIndex > 0)
					idx = maArrays[j].period - 1 - startIndex;
				int i = idx + startIndex;
				left = labelWidth + 1 + (barWidth + gapWidth) * idx;
				int middle = left + barWidth / 2;
				int currentY = mainBottom - (int) ((maArrays[j].values[i] - minPrice) * scale + 0.5);
				Path mpath = new Path();
				mpath.moveTo(middle, currentY);
				for (int c = 1; c < visibleCount - idx; c++) {
					middle += barWidth + gapWidth;
					currentY = mainBottom - (int) ((maArrays[j].values[i + c] - minPrice) * scale + 0.5);
					mpath.lineTo(middle, currentY);
				}
				linePaint.setColor(maArrays[j].color);
				canvas.drawPath(mpath, linePaint);
			}
		}

		/**
		 * Draws the selection cursor only while the popup is shown: dashed vertical lines through
		 * both panels at the selected bar, and a rounded box in the label strip holding that bar's
		 * date. The box is as wide as the sample text "20100101" plus 10 px and is pushed left to
		 * stay inside rightX.
		 */
		protected void drawCursor(Canvas canvas) {
			if (klineData.size() <= 0) {
				return;
			}
			if (!popupShown)
				return;
			int middle = labelWidth + 2 + (selectedIndex - startIndex) * (barWidth + gapWidth) + barWidth / 2;
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.GRAY);
			DashPathEffect effect = new DashPathEffect(new float[] { 3f, 2f }, 0);
			linePaint.setPathEffect(effect);
			final Path path = new Path();
			path.moveTo(middle, chartTop);
			path.lineTo(middle, mainBottom);
			canvas.drawPath(path, linePaint);
			path.moveTo(middle, subChartTop);
			path.lineTo(middle, bottomEdge);
			canvas.drawPath(path, linePaint);

			textPaint.setColor(ColorTheme.orange);
			textPaint.setAlpha(0xE4);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(10);
			textPaint.setTextAlign(Paint.Align.CENTER);

			int rectWidth = (int) textPaint.measureText("20100101") + 10;
			RectF rectf = new RectF();
			if (rectWidth / 2 + middle < rightX)
				rectf.set(middle - rectWidth / 2, mainBottom + 1, middle + rectWidth / 2, subChartTop - 1);
			else
				rectf.set(rightX - 1 - rectWidth, mainBottom + 1, rightX - 1, subChartTop - 1);
			canvas.drawRoundRect(rectf, 5, 5, textPaint);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(10);
			String time = "";
			// Periods 4 and 5 show the date's last four digits together with the time divided by
			// 100; all other periods show the full date value.
			if (period == 4 || period == 5)
				time = ValueUtils.formatAf(klineData.get(selectedIndex).date % 10000, klineData.get(selectedIndex).time / 100);
			else
				time = ValueUtils.longToString(klineData.get(selectedIndex).date);
			PriceFormatter.drawText(canvas, time, (int) rectf.left, (int) rectf.right, (int) rectf.top, (int) rectf.bottom, textPaint);
		}

		/**
		 * 成交量/总金额
		 */
		protected void drawVolume(Canvas canvas, int techKind) {
			// Volume (techKind 1) or amount panel: bars scaled to the largest visible value, with
			// that value halved and shown as the label at the panel's middle grid line, where half
			// the height falls.
			long numMax = 0;
			if (klineCount > 0) {
				if (techKind == 1) // 成交量
				{
					numMax = klineData.get(startIndex).volume;
					for (int i = 0; i < visibleCount; i++) {
						long dayHsl = klineData.get(startIndex + i).volume;
						numMax = numMax < dayHsl ? dayHsl : numMax;
					}
				} else // 总金额
				{
					numMax = klineData.get(startIndex).amount;
					for (int i = 0; i < visibleCount; i++) {
						long amount = klineData.get(startIndex + i).amount;
						numMax = numMax < amount ? amount : numMax;
					}
				}
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.YELLOW);
			// Label offset uses the dp-converted size even though the text itself is drawn at the
			// raw pixel size.
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int volumeY = (int) (subChartTop + gridStep - textSize / 3);
			if (techKind == 1)
				PriceFormatter.drawVolume(canvas, labelWidth - 2, volumeY, numMax / 2, stockInfo.marketType, stockInfo.precision, textPaint);
			else
				PriceFormatter.drawVolume(canvas, labelWidth - 2, volumeY, numMax / 2, stockInfo.marketType, 100, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.YELLOW);
			// The header text shows the selected bar's value, or 0 when the selection is out of
			// range.
			if (techKind == 1)
				PriceFormatter.drawText(
						canvas,
						"VOL: "
								+ PriceFormatter.formatVolume(selectedIndex >= 0 && selectedIndex < klineCount ? klineData.get(selectedIndex).volume : 0, stockInfo.marketType,
										stockInfo.precision, 6, false), labelWidth, rightEdge, mainBottom, 0, textPaint);
			else
				PriceFormatter.drawText(
						canvas,
						"AMT: "
								+ PriceFormatter.formatVolume(selectedIndex >= 0 && selectedIndex < klineCount ? klineData.get(selectedIndex).amount : 0, stockInfo.marketType, 100, 6,
										false), labelWidth + 2, rightEdge, mainBottom, 0, textPaint);

			if (klineCount == 0)
				return;
			// Pixels per unit over the panel height less 2; for a 95 px panel and a maximum of
			// 930000 the scale is 0.0001, so a bar of 465000 is 47 px tall. A zero maximum gives
			// scale 0 instead of a division by zero.
			double scale = (numMax > 0 ? (double) (bottomEdge - subChartTop - 2) / numMax : 0.0);
			textPaint.setStyle(Paint.Style.FILL);
			int lastColor = ColorTheme.brick;
			int left = labelWidth + 1;
			for (int i = 0; i < visibleCount; i++) {
				DealItem item = klineData.get(startIndex + i);
				long vol = (techKind == 1) ? item.volume : item.amount;
				// Bars with zero value are skipped but still take their slot; colours follow the
				// same rules as the candles.
				if (vol != 0) {
					int volY = bottomEdge - 1 - (int) (vol * scale + 0.5);
					if (item.close > item.open) {
						textPaint.setColor(ColorTheme.brick);
						lastColor = ColorTheme.brick;
					} else if (item.close < item.open) {
						textPaint.setColor(Color.CYAN);
						lastColor = Color.CYAN;
					} else {
						if (startIndex + i > 0) {
							if (klineData.get(startIndex + i).close > klineData.get(startIndex + i - 1).close) {
								textPaint.setColor(ColorTheme.brick);
								lastColor = ColorTheme.brick;
							} else if (klineData.get(startIndex + i).close < klineData.get(startIndex + i - 1).close) {
								textPaint.setColor(Color.CYAN);
								lastColor = Color.CYAN;
							} else {
								textPaint.setColor(lastColor);
							}
						} else {
							textPaint.setColor(ColorTheme.brick);
							lastColor = ColorTheme.brick;
						}
					}
					final Rect rect = new Rect();
					rect.set(left, volY, left + barWidth, bottomEdge);
					canvas.drawRect(rect, textPaint);
				}
				left += barWidth + gapWidth;
			}
		}

		/**
		 * MACD
		 */
		protected void drawMACD(Canvas canvas) {
			// MACD panel computed over the whole deal list on each draw: two moving averages of
			// the close (12 and 26 bars) give D from bar 26 on, a 9-bar average of D gives M, and
			// the histogram is 2 * (D - M). All work arrays hold 400 values.
			if (klineData.size() <= 0)
				return;
			int EMA05 = 12;
			int EMA13 = 26;
			int DEA = 9;
			int offset = Math.max(EMA05, EMA13);
			int EMA05Close[] = new int[400];
			int EMA13Close[] = new int[400];
			int DIF[] = new int[400];
			int DEAA[] = new int[400];
			for (int i = 0; i < klineCount; i++) {
				EMA05Close[i] = klineData.get(i).close;
				EMA13Close[i] = klineData.get(i).close;
			}
			Smoother.movingAverage(EMA05Close, klineCount, EMA05);
			Smoother.movingAverage(EMA13Close, klineCount, EMA13);
			for (int i = offset; i < klineCount; i++) {
				DIF[i] = EMA05Close[i] - EMA13Close[i];
			}
			System.arraycopy(DIF, 0, DEAA, 0, klineCount);
			Smoother.movingAverage(DEAA, klineCount, DEA); // 得出DEA

			int minPrice = 0;
			// maxPrice starts at 0, so the top of the range never drops below zero even when every
			// value is negative.
			int maxPrice = 0;
			// Lines start only where values exist: with startIndex 10, the D line begins 16 slots
			// into the window, at bar 26, and the M line and histogram 9 bars later.
			minPrice = DIF[startIndex + Math.max(offset - startIndex, 0)];
			int startDay = Math.max(offset - startIndex, 0);
			for (int i = startDay; i < visibleCount; i++) {
				int num1 = DIF[startIndex + i];
				maxPrice = Math.max(maxPrice, num1);
				minPrice = Math.min(minPrice, num1);
			}
			startDay = Math.max(offset + DEA - startIndex, 0);
			for (int i = startDay; i < visibleCount; i++) {
				int num2 = DEAA[startIndex + i];
				maxPrice = Math.max(maxPrice, num2);
				minPrice = Math.min(minPrice, num2);
				int tempMax1 = (DIF[startIndex + i] - DEAA[startIndex + i]) * 2;
				maxPrice = Math.max(maxPrice, tempMax1);
				minPrice = Math.min(minPrice, tempMax1);
			}

			// A flat range is widened by 100 so the scale below never divides by zero.
			if (maxPrice <= minPrice) {
				maxPrice = minPrice + 100;
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			// The single axis label is the midpoint of the range, formatted with two decimals.
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) ((minPrice + maxPrice) / 2), 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.WHITE);
			int left = labelWidth;
			String value = "MACD(12,26,9)  D: " + ValueUtils.formatDecimal((long) DIF[selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(0xFFEEEC81);
			left += (int) textPaint.measureText(value);
			value = "  M: " + ValueUtils.formatDecimal((long) DEAA[selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(Color.MAGENTA);
			left += (int) textPaint.measureText(value);
			value = "  D-M: " + ValueUtils.formatDecimal((long) ((DIF[selectedIndex] - DEAA[selectedIndex]) * 2), 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);

			// beginy is the zero level in pixels; histogram bars grow from it up or down, and the
			// dashed zero line is drawn only when that level lies strictly inside the panel.
			double scale = (bottomEdge - subChartTop - 1) / (double) (maxPrice - minPrice);
			int beginy = bottomEdge - (int) ((0 - minPrice) * scale + 0.5);
			// 底线
			if (beginy > subChartTop && beginy < bottomEdge) {
				linePaint.setAntiAlias(false);
				linePaint.setColor(Color.GRAY);
				DashPathEffect effect = new DashPathEffect(new float[] { 1, 1 }, 0);
				linePaint.setPathEffect(effect);
				final Path path = new Path();
				path.moveTo(labelWidth, beginy);
				path.lineTo(rightEdge, beginy);
				canvas.drawPath(path, linePaint);
			}

			startDay = Math.max(offset - startIndex, 0);
			int i = startIndex + startDay;
			left = labelWidth + 1 + (barWidth + gapWidth) * startDay;
			int middle = left + barWidth / 2;
			int currentY = bottomEdge - 1 - (int) ((DIF[i] - minPrice) * scale + 0.5);
			Path mpath = new Path();
			mpath.moveTo(middle, currentY);
			for (int c = 1; c < visibleCount - startDay; c++) {
				middle += barWidth + gapWidth;
				currentY = bottomEdge - 1 - (int) ((DIF[i + c] - minPrice) * scale + 0.5);
				mpath.lineTo(middle, currentY);
			}
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.WHITE);
			CornerPathEffect effect = new CornerPathEffect(3);
			linePaint.setPathEffect(effect);
			canvas.drawPath(mpath, linePaint);

			startDay = Math.max(offset + DEA - startIndex, 0);
			i = startIndex + startDay;
			left = labelWidth + 1 + (barWidth + gapWidth) * startDay;
			middle = left + barWidth / 2;
			currentY = bottomEdge - 1 - (int) ((DEAA[i] - minPrice) * scale + 0.5);
			mpath = new Path();
			mpath.moveTo(middle, currentY);
			for (int c = 1; c < visibleCount - startDay; c++) {
				middle += barWidth + gapWidth;
				currentY = bottomEdge - 1 - (int) ((DEAA[i + c] - minPrice) * scale + 0.5);
				mpath.lineTo(middle, currentY);
			}
			linePaint.setColor(0xFFEEEC81);
			canvas.drawPath(mpath, linePaint);

			linePaint.setAntiAlias(false);
			left = labelWidth + 1 + (barWidth + gapWidth) * startDay;
			middle = left + barWidth / 2;
			// One bar per slot from the M line's first slot on: crimson when 2 * (D - M) is
			// positive, sage otherwise.
			for (i = 0; i < visibleCount - startDay; i++) {
				int MACD = (DIF[i + startIndex + startDay] - DEAA[i + startIndex + startDay]) * 2;
				int currentY1 = bottomEdge - 1 - (int) ((MACD - minPrice) * scale + 0.5);
				if (MACD > 0)
					linePaint.setColor(ColorTheme.crimson);
				else
					linePaint.setColor(ColorTheme.sage);
				canvas.drawLine(middle, beginy, middle, currentY1, linePaint);
				middle += barWidth + gapWidth;
			}
		}

		/**
		 * KDJ
		 */
		protected void drawKDJ(Canvas canvas) {
			// KDJ panel. RSV is the close's place in the last 9 bars' high-low range, scaled by
			// 1,000,000: high 120, low 100 and close 115 give 15 * 1,000,000 / 20 = 750,000, and a
			// zero range gives 1,000,000. K and D are each two thirds of their previous value plus
			// one third of the new input, with M1 / 2 (integer 1) added for rounding, and J is 3K
			// - 2D.
			if (klineData.size() <= 0)
				return;
			int N = 9;
			int M1 = 3;
			int M2 = 3;
			long RSV[] = new long[400];
			long K[] = new long[400];
			long D[] = new long[400];
			long J[] = new long[400];
			for (int i = 0; i < klineCount; i++) {
				int max = klineData.get(i).high;
				int temp_min = klineData.get(i).low;
				// Early bars use a shorter window: bar 3 looks back only 3 bars, bars 8 and later
				// a full 9.
				int minus = Math.min(i, N - 1);
				for (int j = 0; j < minus; j++) {
					max = Math.max(max, klineData.get(i - j - 1).high);
					temp_min = Math.min(temp_min, klineData.get(i - j - 1).low);
				}
				long tempDec = max - temp_min;
				if (tempDec > 0)
					RSV[i] = (klineData.get(i).close - temp_min) * 100L * 10000L / tempDec;
				else
					RSV[i] = 100 * 10000;
			}
			K[0] = RSV[0];
			for (int i = 1; i < klineCount; i++) {
				K[i] = (2 * K[i - 1] + RSV[i] + M1 / 2) / M1;
			}
			D[0] = K[0];
			for (int i = 1; i < klineCount; i++) {
				D[i] = (2 * D[i - 1] + K[i] + M2 / 2) / M2;
			}
			for (int i = 0; i < klineCount; i++) {
				J[i] = 3 * K[i] - 2 * D[i];
			}

			// maxPrice starts at 0 and minPrice at the first visible K, so 0 is always part of the
			// upper range.
			long maxPrice = 0;
			long minPrice = 0;

			Logger.debugWithTag("KLineView", "m_iStart = " + startIndex + ", K.length = " + K.length);
			minPrice = K[startIndex];
			for (int i = 0; i < visibleCount; i++) {
				long num = K[startIndex + i];
				maxPrice = Math.max(maxPrice, num);
				minPrice = Math.min(minPrice, num);
				long numd = D[startIndex + i];
				maxPrice = Math.max(maxPrice, numd);
				minPrice = Math.min(minPrice, numd);
				long numj = J[startIndex + i];
				maxPrice = Math.max(maxPrice, numj);
				minPrice = Math.min(minPrice, numj);
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((maxPrice + minPrice) / 2, 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.WHITE);
			int left = labelWidth;
			String value = "KDJ(9,3,3)  K: " + ValueUtils.formatDecimal(K[selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(0xFFEEEC81);
			left += (int) textPaint.measureText(value);
			value = "  D: " + ValueUtils.formatDecimal(D[selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(Color.MAGENTA);
			left += (int) textPaint.measureText(value);
			value = "  J: " + ValueUtils.formatDecimal(J[selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			// No flat-range widening is done here, unlike the other panels, so the scale comes
			// straight from the visible K, D and J values.
			double scale = (bottomEdge - subChartTop - 1) / (double) (maxPrice - minPrice);
			left = labelWidth + 1;
			int middle = left + barWidth / 2;
			int currentY = bottomEdge - 1 - (int) ((K[startIndex] - minPrice) * scale + 0.5);
			Path mpath = new Path();
			mpath.moveTo(middle, currentY);
			for (int i = 1; i < visibleCount; i++) {
				middle += barWidth + gapWidth;
				currentY = bottomEdge - 1 - (int) ((K[i + startIndex] - minPrice) * scale + 0.5);
				mpath.lineTo(middle, currentY);
			}
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.WHITE);
			CornerPathEffect effect = new CornerPathEffect(3);
			linePaint.setPathEffect(effect);
			canvas.drawPath(mpath, linePaint);

			left = labelWidth + 1;
			middle = left + barWidth / 2;
			currentY = bottomEdge - 1 - (int) ((D[startIndex] - minPrice) * scale + 0.5);
			mpath = new Path();
			mpath.moveTo(middle, currentY);
			for (int i = 1; i < visibleCount; i++) {
				middle += barWidth + gapWidth;
				currentY = bottomEdge - 1 - (int) ((D[i + startIndex] - minPrice) * scale + 0.5);
				mpath.lineTo(middle, currentY);
			}
			linePaint.setColor(0xFFEEEC81);
			canvas.drawPath(mpath, linePaint);

			left = labelWidth + 1;
			middle = left + barWidth / 2;
			currentY = bottomEdge - 1 - (int) ((J[startIndex] - minPrice) * scale + 0.5);
			mpath = new Path();
			mpath.moveTo(middle, currentY);
			for (int i = 1; i < visibleCount; i++) {
				middle += barWidth + gapWidth;
				currentY = bottomEdge - 1 - (int) ((J[i + startIndex] - minPrice) * scale + 0.5);
				mpath.lineTo(middle, currentY);
			}
			linePaint.setColor(Color.MAGENTA);
			canvas.drawPath(mpath, linePaint);
		}

		/**
		 * RSI
		 */
		protected void drawRSI(Canvas canvas) {
			// RSI panel for 6 and 12 bars: A holds each close's rise and B its absolute change,
			// both times 10000, with the first bar's change 0. After smoothing both with
			// blendLongs, RSI is A / B scaled by 1,000,000 and rounded; where B is zero the
			// previous RSI value is carried forward.
			if (klineData.size() <= 0)
				return;
			int[] period = { 6, 12 };
			double[][] RSI = new double[2][400];
			// 计算RSI(1) RSI(2)
			long A[] = new long[400];
			long B[] = new long[400];
			long RSIT1[][] = new long[2][400];
			int num = klineData.get(0).close;
			for (int i = 0; i < klineCount; i++) {
				int temp = klineData.get(i).close;
				A[i] = (temp - num) * 10000L;
				A[i] = A[i] > 0 ? A[i] : 0;
				B[i] = (temp - num) * 10000L;
				B[i] = B[i] < 0 ? -B[i] : B[i];
				num = temp;
			}

			for (int i = 0; i < period.length; i++) {
				System.arraycopy(A, 0, RSIT1[0], 0, klineCount);
				System.arraycopy(B, 0, RSIT1[1], 0, klineCount);
				Smoother.blendLongs(RSIT1[0], klineCount, period[i], 1);
				Smoother.blendLongs(RSIT1[1], klineCount, period[i], 1);

				RSI[i][0] = 0;
				for (int j = 1; j < klineCount; j++) {
					if (RSIT1[1][j] > 0)
						RSI[i][j] = (int) ((RSIT1[0][j] * 100 * 10000 + RSIT1[1][j] / 2) / RSIT1[1][j]);
					else
						RSI[i][j] = RSI[i][j - 1];
				}
			}
			// The range skips the first visible bar's value, starting from the next one.
			double maxPrice = RSI[0][startIndex + 1];
			double minPrice = RSI[0][startIndex + 1];
			for (int i = 0; i < period.length; i++) {
				for (int j = 1; j < visibleCount; j++) {
					double num1 = RSI[i][j + startIndex];
					maxPrice = Math.max(maxPrice, num1);
					minPrice = Math.min(minPrice, num1);
				}
			}
			// A flat range is widened by 10000; the range then always reaches up to 800,000 and
			// down to 200,000 at least, so small swings keep a fixed frame.
			if (maxPrice <= minPrice) {
				maxPrice = minPrice + 10000;
			}
			if (maxPrice < 8000 * 100)
				maxPrice = 8000 * 100;
			if (minPrice > 20 * 10000)
				minPrice = 20 * 10000;
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) (maxPrice + minPrice) / 2L, 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.WHITE);
			int left = labelWidth;
			String value = "RSI(" + period[0] + "," + period[1] + ")  RSI1: " + ValueUtils.formatDecimal((long) RSI[0][selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(0xFFEEEC81);
			left += (int) textPaint.measureText(value);
			value = "  RSI2: " + ValueUtils.formatDecimal((long) RSI[1][selectedIndex], 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			// The array named linewidth holds the two line colours, one per period.
			int linewidth[] = { Color.WHITE, 0xFFEEEC81 };
			double scale = (bottomEdge - subChartTop - 1) / (double) (maxPrice - minPrice);
			for (int i = 0; i < period.length; i++) {
				left = labelWidth + 1;
				int middle = left + barWidth / 2;
				boolean bf = false;
				Path path = new Path();
				// Points whose y falls outside the panel are left out; the path starts at the
				// first point inside and joins later inside points directly, bridging any gap.
				for (int m = 0; m < visibleCount; m++) {
					int currentY = bottomEdge - 1 - (int) ((RSI[i][startIndex + m] - minPrice) * scale + 0.5);
					if (currentY >= subChartTop && currentY <= bottomEdge) {
						if (!bf) {
							bf = true;
							path.moveTo(middle, currentY);
						} else {
							path.lineTo(middle, currentY);
						}
					}
					middle += barWidth + gapWidth;
				}
				linePaint.setAntiAlias(true);
				linePaint.setColor(linewidth[i]);
				CornerPathEffect effect = new CornerPathEffect(3);
				linePaint.setPathEffect(effect);
				canvas.drawPath(path, linePaint);
			}
		}

		/**
		 * 持仓量
		 */
		protected void drawOpenInterest(Canvas canvas) {
			// Open-interest panel: a white line through the visible bars' values. The range covers
			// non-negative values only, with the minimum starting at the first visible value,
			// clamped at 0 and widened by 1000 when flat.
			if (klineData.size() <= 0)
				return;
			long minPrice = 0;
			long maxPrice = 0;
			int num = 30;
			long arrInt[] = new long[400];
			if (klineCount > 0) {
				for (int i = 0; i < klineCount; i++) {
					arrInt[i] = klineData.get(i).openInterest;
				}
				Smoother.smoothLongs(arrInt, klineCount, num);
				minPrice = klineData.get(startIndex).openInterest;
				for (int i = 0; i < visibleCount; i++) {
					long temp_min = klineData.get(startIndex + i).openInterest;
					if (temp_min >= 0) {
						maxPrice = Math.max(temp_min, maxPrice);
						minPrice = Math.min(temp_min, minPrice);
					}
				}
			}
			if (minPrice < 0)
				minPrice = 0;
			if (maxPrice <= minPrice) {
				maxPrice = minPrice + 1000;
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.longToString((maxPrice + minPrice) / 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.YELLOW);
			int left = labelWidth;
			String value = "持仓量: ";
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			long price = 0;
			if (klineCount > 0 && selectedIndex < klineCount)
				price = klineData.get(selectedIndex).openInterest;
			textPaint.setColor(Color.WHITE);
			left += (int) textPaint.measureText(value);
			PriceFormatter.drawText(canvas, ValueUtils.longToString(price), left, rightEdge, mainBottom, 0, textPaint);
			if (klineCount == 0)
				return;
			// Periods 4 and 5 get a grey notice in the lower panel in place of the line; the label
			// row above is still drawn.
			if (period == 4 || period == 5) {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(Color.GRAY);
				PriceFormatter.drawText(canvas, "分钟线不支持该指标", labelWidth, rightEdge, subChartTop, (int) (subChartTop + gridStep), textPaint);
				return;
			}
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(1);
			linePaint.setPathEffect(null);
			double scale = (bottomEdge - subChartTop - 1) / (double) (maxPrice - minPrice);

			int beginX = labelWidth + 1 + barWidth / 2;
			int beginY = bottomEdge - 1 - (int) ((klineData.get(startIndex).openInterest - minPrice) * scale + 0.5);
			// A segment is drawn only when both of its ends fall inside the panel, so out-of-range
			// points leave gaps rather than lines past the border.
			for (int i = 1; i < visibleCount; i++) {
				int endX = beginX + barWidth + gapWidth;
				int endY = bottomEdge - 1 - (int) ((klineData.get(startIndex + i).openInterest - minPrice) * scale + 0.5);
				linePaint.setColor(Color.WHITE);
				if (endY <= bottomEdge && endY >= subChartTop)
					if (beginY <= bottomEdge && beginY >= subChartTop)
						canvas.drawLine(beginX, beginY, endX, endY, linePaint);
				beginX += barWidth + gapWidth;
				beginY = endY;
			}
			linePaint.setStrokeWidth(1);
		}

		/**
		 * 主力持仓
		 */
		protected void drawMainHolding(Canvas canvas) {
			// Main-holding panel: a 2 px line through the visible values, each segment coloured by
			// how its end bar compares with a 30-bar smoothing of the series: magenta above, cyan
			// below, white equal. Only positive values count toward the range, and a zero minimum
			// is replaced by the next value seen.
			if (klineData.size() <= 0)
				return;
			int minPrice = 0;
			int maxPrice = 0;
			int num = 30;
			int arrInt[] = new int[400];
			if (klineCount > 0) {
				for (int i = 0; i < klineCount; i++) {
					arrInt[i] = klineData.get(i).mainHolding;
				}
				Smoother.smoothInts(arrInt, klineCount, num);
				minPrice = klineData.get(startIndex).mainHolding;
				for (int i = 0; i < visibleCount; i++) {
					int temp_min = klineData.get(startIndex + i).mainHolding;
					if (minPrice == 0)
						minPrice = temp_min;
					if (temp_min > 0) {
						maxPrice = Math.max(temp_min, maxPrice);
						minPrice = Math.min(temp_min, minPrice);
					}
				}
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) ((maxPrice + minPrice) / 2), 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.YELLOW);
			int left = labelWidth;
			String value = "主力持仓  ";
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			int price = 0;
			if (klineCount > 0 && selectedIndex < klineCount)
				price = klineData.get(selectedIndex).mainHolding;
			textPaint.setColor(Color.WHITE);
			left += (int) textPaint.measureText(value);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) price, 2), left, rightEdge, mainBottom, 0, textPaint);
			if (klineCount == 0)
				return;
			if (period == 4 || period == 5) {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(Color.GRAY);
				PriceFormatter.drawText(canvas, "分钟线不支持该指标", labelWidth, rightEdge, subChartTop, (int) (subChartTop + gridStep), textPaint);
				return;
			}
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(2);
			linePaint.setPathEffect(null);
			// No flat-range widening is done, so the scale comes directly from the visible maximum
			// and minimum.
			double scale = (bottomEdge - subChartTop - 1) / (double) (maxPrice - minPrice);

			int beginX = labelWidth + 1 + barWidth / 2;
			int beginY = bottomEdge - 1 - (int) ((klineData.get(startIndex).mainHolding - minPrice) * scale + 0.5);
			for (int i = 1; i < visibleCount; i++) {
				int endX = beginX + barWidth + gapWidth;
				int endY = bottomEdge - 1 - (int) ((klineData.get(startIndex + i).mainHolding - minPrice) * scale + 0.5);

				if (klineData.get(startIndex + i).mainHolding > arrInt[startIndex + i])
					linePaint.setColor(Color.MAGENTA);
				else if (klineData.get(startIndex + i).mainHolding < arrInt[startIndex + i])
					linePaint.setColor(Color.CYAN);
				else
					linePaint.setColor(Color.WHITE);
				// Both ends must lie strictly above bottomEdge, so a value at the panel's very
				// bottom is not joined.
				if (endY < bottomEdge && endY >= subChartTop)
					if (beginY < bottomEdge && beginY >= subChartTop)
						canvas.drawLine(beginX, beginY, endX, endY, linePaint);
				beginX += barWidth + gapWidth;
				beginY = endY;
			}

			// Stroke width goes back to 1 because linePaint is shared with all other drawing.
			linePaint.setStrokeWidth(1);
		}

		/**
		 * 活跃度
		 */
		protected void drawActivity(Canvas canvas) {
			// Activity panel: bars from the panel bottom to each visible activity value, coloured
			// by the sign of that bar's sentiment through getPriceColor against 0. The range uses
			// positive values only.
			if (klineData.size() <= 0)
				return;
			int minPrice = 0;
			int maxPrice = 0;

			if (klineCount > 0) {
				minPrice = klineData.get(startIndex).activity;
				for (int i = 0; i < visibleCount; i++) {
					int temp_min = klineData.get(startIndex + i).activity;
					if (temp_min > 0) {
						maxPrice = Math.max(temp_min, maxPrice);
						minPrice = Math.min(temp_min, minPrice);
					}
				}
			}

			// Lowers the floor by 100 so the smallest bar keeps some height: a minimum of 350
			// becomes 250, while 80 becomes 0.
			if (minPrice - 100 < 0)
				minPrice = 0;
			else
				minPrice -= 100;
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) ((maxPrice + minPrice) / 2), 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.YELLOW);
			int left = labelWidth;
			String value = "活跃度  ";
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			int price = 0, deviation = 0;
			if (klineCount > 0 && selectedIndex < klineCount) {
				price = klineData.get(selectedIndex).activity;
			}
			textPaint.setColor(Color.WHITE);
			left += (int) textPaint.measureText(value);
			String showLot = ValueUtils.formatDecimal((long) price, 2);
			// A negative sentiment on the selected bar prefixes the activity value with "-", and
			// the sentiment itself follows as a second label.
			if (klineCount > 0 && selectedIndex < klineCount) {
				deviation = klineData.get(selectedIndex).sentiment;
				if (deviation < 0)
					showLot = "-" + showLot;
			}
			PriceFormatter.drawText(canvas, showLot, left, rightEdge, mainBottom, 0, textPaint);
			textPaint.setColor(Color.YELLOW);
			left += (int) textPaint.measureText(showLot);
			value = "买卖气 " + ValueUtils.formatDecimal((long) deviation, 2);
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			if (klineCount == 0)
				return;
			if (period == 4 || period == 5) {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(Color.GRAY);
				PriceFormatter.drawText(canvas, "分钟线不支持该指标", labelWidth, rightEdge, subChartTop, (int) (subChartTop + gridStep), textPaint);
				return;
			}
			double scale = (bottomEdge - subChartTop - 2) / (double) (maxPrice - minPrice);
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setPathEffect(null);
			left = labelWidth + 1;
			for (int i = 0; i < visibleCount; i++) {
				deviation = klineData.get(startIndex + i).activity;
				int currentY = bottomEdge - 1 - (int) ((deviation - minPrice) * scale + 0.5);
				Rect rect = new Rect();
				rect.set(left, currentY, left + barWidth, bottomEdge - 1);
				linePaint.setColor(PriceFormatter.getPriceColor(klineData.get(startIndex + i).sentiment, 0));
				canvas.drawRect(rect, linePaint);
				left += barWidth + gapWidth;
			}
		}

		/**
		 * 资金
		 */
		protected void drawFund(Canvas canvas) {
			// Fund panel: bars grow up from the zero level in brick for positive values and down
			// in cyan for zero or negative ones. maxPrice starts at 0 and minPrice at the first
			// visible value, so the range always contains zero when any value is positive.
			int minPrice = 0;
			int maxPrice = 0;
			if (klineCount > 0) {
				minPrice = klineData.get(startIndex).fund;
				for (int i = 0; i < visibleCount; i++) {
					int cl = klineData.get(startIndex + i).fund;
					maxPrice = Math.max(cl, maxPrice);
					minPrice = Math.min(cl, minPrice);
				}
			}
			textPaint.setTextSize(labelFontSize);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(Color.WHITE);
			int textSize = PriceFormatter.dpToPx(labelFontSize);
			int minPriceY = (int) (subChartTop + gridStep - textSize / 3);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) ((maxPrice + minPrice) / 2), 2), 0, labelWidth - 2, minPriceY, 0, textPaint);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(Color.YELLOW);
			int left = labelWidth;
			String value = "资金  ";
			PriceFormatter.drawText(canvas, value, left, rightEdge, mainBottom, 0, textPaint);
			int price = 0;
			if (klineCount > 0 && selectedIndex < klineCount)
				price = klineData.get(selectedIndex).fund;
			textPaint.setColor(Color.WHITE);
			left += (int) textPaint.measureText(value);
			PriceFormatter.drawText(canvas, ValueUtils.formatDecimal((long) price, 2), left, rightEdge, mainBottom, 0, textPaint);
			if (klineCount == 0)
				return;
			if (period == 4 || period == 5) {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(Color.GRAY);
				PriceFormatter.drawText(canvas, "分钟线不支持该指标", labelWidth, rightEdge, subChartTop, (int) (subChartTop + gridStep), textPaint);
				return;
			}
			// With a range from -500 to 1500 and a 95 px panel, the scale is 93 / 2000 = 0.0465
			// and the zero level sits 500 * 0.0465 + 0.5, that is 23 px, above bottomEdge - 1.
			double scale = (bottomEdge - subChartTop - 2) / (double) (maxPrice - minPrice);
			int beginy = bottomEdge - 1 - (int) ((0 - minPrice) * scale + 0.5);
			// 底线
			if (beginy > subChartTop && beginy < bottomEdge - 1) {
				linePaint.setAntiAlias(false);
				linePaint.setColor(Color.RED);
				DashPathEffect effect = new DashPathEffect(new float[] { 2, 2 }, 0);
				linePaint.setPathEffect(effect);
				final Path path = new Path();
				path.moveTo(labelWidth, beginy);
				path.lineTo(rightEdge, beginy);
				canvas.drawPath(path, linePaint);
			}
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setPathEffect(null);
			left = labelWidth + 1;
			for (int i = 0; i < visibleCount; i++) {
				int zj = klineData.get(startIndex + i).fund;
				int currentY = bottomEdge - 1 - (int) ((zj - minPrice) * scale + 0.5);
				Rect rect = new Rect();
				if (zj > 0) {
					linePaint.setColor(ColorTheme.brick);
					rect.set(left, currentY, left + barWidth, beginy);
				} else {
					linePaint.setColor(Color.CYAN);
					rect.set(left, beginy, left + barWidth, currentY);
				}
				canvas.drawRect(rect, linePaint);
				left += barWidth + gapWidth;
			}
		}

		/**
		 * Sizes the visible window. With rightEdge 715, labelWidth 45 and a 7 px step, (715 - 45 -
		 * 2) / 7 gives 95 bars. An unplaced window (-1) starts 95 bars before the end: 300 bars
		 * give startIndex 205 and 95 visible, while 50 bars give a negative start, clamped to 0,
		 * and 50 visible. Returns early with no bars, leaving the previous values.
		 */
		private void getShowNum() {
			if (klineCount <= 0)
				return;
			maxVisibleCount = (rightEdge - labelWidth - 2) / (barWidth + gapWidth);
			if (startIndex == -1)
				startIndex = klineCount - maxVisibleCount;
			if (startIndex < 0)
				startIndex = 0;

			visibleCount = klineCount - startIndex;
			if (visibleCount > maxVisibleCount) {
				visibleCount = maxVisibleCount;
			}
		}

		/**
		 * Maps a canvas x to a bar: with labelWidth 45 and a 7 px step, x 150 gives (150 - 46) / 7
		 * = 14, so startIndex + 14. Results are clamped to the visible window, so touches left of
		 * the bars pick the first bar and touches past the last bar pick the last.
		 */
		private int getIndexByX(int x) {
			int offset = (x - labelWidth - 1) / (barWidth + gapWidth);
			int index = offset + startIndex;
			if (index < startIndex) {
				index = startIndex;
			} else if (index >= startIndex + visibleCount) {
				index = startIndex + visibleCount - 1;
			}
			return index;
		}

		// 滑动点触位置
		private int getXByIndex(int x) {
			// Centre x of a bar's slot; used only to tell which half of the panel the current
			// selection sits in.
			int px = labelWidth + gapWidth + (x - startIndex) * (barWidth + gapWidth) + (barWidth / 2);

			return px;
		}

		/**
		 * Acts only on ACTION_UP. A lift that ends a scroll is ignored. Otherwise the touch side
		 * is updated first. A tap in the main panel selects the bar under the finger and shows the
		 * popup, dismissing it first if the side changed so it is re-inflated on the new side. A
		 * tap in the lower panel cycles techType, and a tap elsewhere closes the popup.
		 */
		public void onTouchLine(MotionEvent event) {
			Logger.debugWithTag(LOG_TAG, "------------------onTouchLine------------------" + event.getAction());

			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (scrolling) {
					scrolling = false;
					return;
				}
				int midWidth = (clipRect.right - clipRect.left) / 2;
				int side = touchSide;// 判断在哪个象限
				if (x <= midWidth) {
					touchSide = 2;
				} else {
					touchSide = 1;
				}
				// Touch coordinates arrive in the outer frame, so the main panel's bounds are
				// shifted down by the header height.
				if (x > labelWidth && x < rightEdge && y > chartTop + priceView.getHeight() && y < mainBottom + priceView.getHeight()) {// 主图区
					selectedIndex = getIndexByX(x);
					if (side != touchSide)
						dismissPopupInfo();
					showPopupInfo();
					invalidate();
				} else if (x > labelWidth && x < rightEdge && y > subChartTop && y < bottomEdge + priceView.getHeight()) {// 副图区
					// Cycle examples: with techTypeMax 5 the order is 1 to 5 and back to 1; in
					// main-holding mode 7, 8, 9 and back to 7.
					techType++;
					if (zhuliFlag && techType > 9)
						techType = 7;
					else if (!zhuliFlag && techType > techTypeMax)
						techType = 1;
					invalidate();
				} else {
					dismissPopupInfo();
					invalidate();
				}
			}
		}

		/**
		 * Drag handling: point is the selected bar's x before this move and mx the middle of the
		 * panel. The popup is dismissed whenever the selection crosses mx or the finger changes
		 * halves, and showPopupInfo then re-inflates it on the correct side. Drags over either
		 * panel move the selection; outside both, the popup closes.
		 */
		public void onMoveLine(MotionEvent event) {
			Logger.debugWithTag(LOG_TAG, "------------------onMoveLine------------------");
			int x = (int) event.getX();
			int y = (int) event.getY();
			int mx = (labelWidth + rightEdge) / 2;
			int point = getXByIndex(selectedIndex);
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int midWidth = (clipRect.right - clipRect.left) / 2;
				int side = touchSide;// 判断在哪个象限
				if (x <= midWidth) {
					touchSide = 2;
				} else {
					touchSide = 1;
				}
				if (x > labelWidth && x < rightEdge && y > chartTop + priceView.getHeight() && y < mainBottom + priceView.getHeight()) {// 主图区
					selectedIndex = getIndexByX(x);
					if (point < mx && x >= mx || point >= mx && x < mx)
						dismissPopupInfo();
					if (side != touchSide)
						dismissPopupInfo();
					showPopupInfo();
					invalidate();
				} else if (x > labelWidth && x < rightEdge && y > subChartTop && y < bottomEdge + priceView.getHeight()) {// 副图区
					selectedIndex = getIndexByX(x);
					if (point < mx && x >= mx || point >= mx && x < mx)
						dismissPopupInfo();
					if (side != touchSide)
						dismissPopupInfo();
					showPopupInfo();
					invalidate();
				} else {
					dismissPopupInfo();
					invalidate();
				}
			}
		}

		/**
		 * Scrolls by whole bars only: a move shorter than one bar step is ignored, and dx -30 with
		 * a 7 px step moves startIndex 4 bars back, while a positive dx moves it forward. The
		 * start is clamped to 0 at the low end and to count - maxVisibleCount at the high end,
		 * with the 0 clamp applied last so short lists stay at 0.
		 */
		public void onScrollLine(float downX, float dx, float dy) {
			Logger.debugWithTag(LOG_TAG, "------------------onScrollLine------------------");
			if (downX < chartTop || downX > mainBottom)
				return;
			// 一个K线滚动距离
			int offset = barWidth + gapWidth;
			int x = Math.abs((int) dx);
			if (x > offset) {
				scrolling = true;
				dismissPopupInfo();
				x /= offset;
				if (dx < 0)
					startIndex -= x;
				else
					startIndex += x;
				if (startIndex > klineCount - maxVisibleCount) {
					startIndex = klineCount - maxVisibleCount;
				}
				if (startIndex < 0)
					startIndex = 0;
				getShowNum();
				invalidate();
			}
		}

		/**
		 * Pinch zoom: changes smaller than three grid steps are ignored. Otherwise barWidth grows
		 * or shrinks by 2 px within the 1 to 25 range, so the default 5 runs 7, 9 and up to 25, or
		 * down to 3 and 1. startIndex is kept, so the leftmost bar stays fixed while getShowNum
		 * refits the count: at width 7 the step is 9 and 668 / 9 gives 74 bars.
		 */
		public void onScaleLine(float ds) {
			// 若两次点触间的距离小于某一值则不执行
			if (Math.abs(ds) < gridStep * 3)
				return;
			Logger.debugWithTag(LOG_TAG, "------------------onScaleLine------------------");

			dismissPopupInfo();
			if (ds > 0) { // 放大
				if (barWidth >= 25)
					return;
				barWidth = barWidth + 2;
			} else { // 缩小
				if (barWidth <= 1)
					return;
				barWidth = barWidth - 2;
			}
			getShowNum();
			invalidate();
		}

	}

	/**
	 * Takes effect at the next draw; no invalidate is issued here.
	 */
	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * No range check is made; an unknown value leaves the lower panel empty until a tap cycles it.
	 */
	public void setTechType(int techType) {
		this.techType = techType;
	}

	public int getTechType() {
		return this.techType;
	}

	/**
	 * Pulls techType into the range of the chosen mode: 1 to techTypeMax normally, 7 to 9 in
	 * main-holding mode. techTypeMax is set only by refresh, so before the first refresh it is 0
	 * and any type is reset to 1 in normal mode.
	 */
	public void setZhuliFlag(boolean zhuliFlag) {
		this.zhuliFlag = zhuliFlag;
		if (!zhuliFlag && (techType > techTypeMax || techType < 1))
			techType = 1;
		else if (zhuliFlag && (techType > 9 || techType < 7))
			techType = 7;
	}
}
