package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * 逐笔成交(右侧面板第三页): 时间、成交价、成交量, 最新的一笔在最上面
 */
public class Ctrl_Trend_ZhubiDetail extends View {
	public static final String TAG = Ctrl_Trend_ZhubiDetail.class.getSimpleName();

	private MarketData stockData;
	private ArrayList<StockDetailItem> stockItems;

	private Paint paint = new Paint();
	private int textHeight = 0;

	public Ctrl_Trend_ZhubiDetail(Context context) {
		super(context);
		initView();
	}

	public Ctrl_Trend_ZhubiDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// The row height is 14 dp converted to pixels, while the paint's text size of 14 is in raw
		// pixels.
		textHeight = PriceFormatter.dpToPx(14.0F);
		paint.setAntiAlias(true);
		paint.setTextSize(14);
	}

	/*
	 * 设置数据源
	 */
	public void setData(MarketData mStockData, ArrayList<StockDetailItem> mStockItems) {
		this.stockData = mStockData;
		this.stockItems = mStockItems;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.BLACK);
		// The textHeight check also guards the division by textHeight when the row count is
		// computed.
		if (stockData == null || stockItems == null || textHeight <= 0) {
			return;
		}

		int left = 0;
		int right = getWidth();
		int y = 0;
		// 能显示的行数以控件高度为准
		int num = Math.min(getHeight() / textHeight, stockItems.size());
		for (int i = 0; i < num; i++) {
			// Rows are read from the end of the list, so the last item is drawn in the top row.
			StockDetailItem d = stockItems.get(stockItems.size() - 1 - i);

			paint.setColor(Color.GRAY);
			paint.setTextAlign(Align.LEFT);
			// All three columns span the same full width and are separated only by their
			// alignment: left, centre and right.
			PriceFormatter.drawText(canvas, ValueUtils.formatHourMinute(d.time), left, right, y, y + textHeight, paint);

			// The colour compares the price with openPrice, but the text is formatted against
			// closePrice.
			paint.setColor(PriceFormatter.getPriceColor(d.price, stockData.openPrice));
			paint.setTextAlign(Align.CENTER);
			PriceFormatter.drawText(canvas, PriceFormatter.formatPrice(d.price, stockData.closePrice, stockData.timeScale), left, right, y, y + textHeight, paint);

			// 方向 0 为外盘(红), 1 为内盘(绿), 其余为白色
			if (d.direction == 0) {
				paint.setColor(ColorTheme.crimson);
			} else if (d.direction == 1) {
				paint.setColor(ColorTheme.sage);
			} else {
				paint.setColor(Color.WHITE);
			}
			paint.setTextAlign(Align.RIGHT);
			String volume = PriceFormatter.formatVolume((long) d.volume, (int) stockData.marketType, stockData.precision, 6, true);
			PriceFormatter.drawText(canvas, volume, left, right, y, y + textHeight, paint);

			y += textHeight;
		}
	}
}
