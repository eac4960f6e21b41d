package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import obnonia.qlmobile.guangfa.hk.R;

/**
 * ListView whose rows scroll sideways together with a header: a sideways drag moves headerView
 * and the R.id.head part of every row by the same offset, while the rest of each row stays fixed.
 */
public class HVListView extends ListView {
	/** scrollState from a sideways drag until the next touch-down; item clicks check it. */
	public static final int SCROLLING = 1;

	/** The header's scrolling part. */
	public View headerView;
	/**
	 * 0 or SCROLLING; touchDown resets it to 0.
	 */
	public int scrollState;

	/**
	 * Set through setWidth before scrolling; while 0 the clamp keeps the offset at 0.
	 */
	private int totalWidth;
	private int touchSlop;
	private float downX;
	private float downY;
	private float lastX;

	public HVListView(Context context) {
		this(context, null);
	}

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Full width of the scrolling part of the header and rows. */
	public void setWidth(int totalWidth) {
		this.totalWidth = totalWidth;
	}

	public int getHeadScrollX() {
		return headerView == null ? 0 : headerView.getScrollX();
	}

	public void resetScroll() {
		scrollHeadTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is recorded here too, since a child may take it and onTouchEvent would never
		// see it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollState != SCROLLING && isSideways(ev)) {
			// Returning true takes the rest of the gesture from the child row.
			startSideways(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollState != SCROLLING && isSideways(ev)) {
			startSideways(ev);
		}
		// Vertical scrolling and clicks stay with ListView until a sideways drag starts.
		if (scrollState != SCROLLING) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving the finger left raises the offset: from x 300 to 280 scrolls 20 px further.
			scrollHeadTo(getHeadScrollX() + (int) (lastX - ev.getX()));
			lastX = ev.getX();
		}
		return true;
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		scrollState = 0;
	}

	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Sideways means past the touch slop and more horizontal than vertical.
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	private void startSideways(MotionEvent ev) {
		scrollState = SCROLLING;
		// The list drops the press, click and long press this touch had begun.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void scrollHeadTo(int x) {
		// The scrolling part shows getWidth() - its left edge at once; the rest is reached by
		// scrolling.
		int shown = getWidth() - (headerView == null ? 0 : headerView.getLeft());
		// Clamped to 0..totalWidth - shown, and to 0 when everything fits. Width 480, header left
		// 120 and totalWidth 600 give 0..240.
		int x1 = Math.max(0, Math.min(x, totalWidth - shown));
		if (headerView != null) {
			headerView.scrollTo(x1, 0);
		}
		// Only rows attached now are moved; getHeadScrollX gives the offset for rows shown later.
		for (int i = 0; i < getChildCount(); i++) {
			View head = getChildAt(i).findViewById(R.id.head);
			if (head != null) {
				head.scrollTo(x1, 0);
			}
		}
	}
}
