/*
 * Draws its text as a single line that slides leftward and wraps back to its start, and tapping
 * the view starts or stops it. configure must run first, because paint starts null. It captures
 * the current text and paint, measures the text width, and derives the start, wrap point and
 * baseline. Each onDraw paints the text at the current offset. While scrolling, it also advances
 * the offset by speed and invalidates, so drawing repeats frame after frame until stopScroll
 * clears the flag.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 用来显示可滚动的提示信息
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();

	// 文字长度
	private float textWidth = 0f;
	// 文字起始位置
	private float startX = 0f;
	// 滚动偏移量
	private float scrollOffset = 0f;
	// 文字行位置
	private float baseline = 0f;
	// 绘制基准位置
	private float wrapStart = 0f;
	// 偏移量超过此值后回到起点
	private float wrapEnd = 0f;
	public boolean scrolling = false;

	// 画笔
	private Paint paint = null;
	private CharSequence text = "";
	private float speed = 1.0f;
	private int textColor = Color.YELLOW;

	public AutoScrollTextView(Context context) {
		super(context);
		bindClickListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindClickListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bindClickListener();
	}
	
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Only records the color and leaves TextView's own color untouched. configure overwrites this
	 * value with its argument before giving it to the paint.
	 */
	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	private void bindClickListener() {
		setOnClickListener(this);
	}

	public void configure(float startX, int textColor) {
		this.text = super.getText();
		this.paint = super.getPaint();
		// Converting to String keeps only the plain characters, and the width is measured on that
		// same string.
		this.text = this.getText().toString();
		this.textWidth = paint.measureText(this.text.toString());
		this.startX = startX;
		this.scrollOffset = textWidth;
		// With startX 0 and textWidth 100, the first draw lands at wrapStart - textWidth = 0. The
		// offset then climbs toward wrapEnd 200, where x is -100 and the text has fully left the
		// left edge.
		this.wrapStart = this.startX + this.textWidth;
		this.wrapEnd = this.startX + this.textWidth*2;
		// The baseline sits one text size below the top padding, so the single line starts just
		// inside the padding.
		this.baseline = this.getTextSize() + this.getPaddingTop();
		this.textColor = textColor;
		paint.setColor(this.textColor);
	}

	/** 开始滚动字幕 */
	public void startScroll() {
		this.scrolling = true;
		invalidate();
	}

	/** 停止滚动字幕 */
	public void stopScroll() {
		this.scrolling = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 绘制文字的位置
		canvas.drawText(text, 0, text.length(), this.wrapStart - scrollOffset,
				this.baseline, paint);
		// 更新偏移量
		if (this.scrolling) {
			scrollOffset += this.speed;
			if (scrollOffset > wrapEnd) {
				// Resetting to textWidth rather than 0 puts the text back at startX, not at startX
				// + textWidth.
				scrollOffset = textWidth;
			}
			// Requesting another draw from inside onDraw is what keeps the animation running.
			this.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		if (this.scrolling) {
			stopScroll();
		} else {
			startScroll();
		}
	}
}
