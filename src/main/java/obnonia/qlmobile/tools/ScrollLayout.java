/*
 * Lays child i at x = i × width and shows a page by scrolling the whole group. Touches stay with
 * the children until a move is clearly sideways. From then on this view drags the pages and, on
 * release, starts a Scroller slide that computeScroll plays frame by frame. changeScreen is the
 * only place that updates curScreen and tells the listener.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one full-width page, in order. A sideways swipe snaps to the
 * next or previous page, and the listener hears of every change of the shown page.
 */
public class ScrollLayout extends ViewGroup {
	public interface OnScreenChangeListener {
		void onScreenChange(int screen);
	}

	private static final int SNAP_VELOCITY = 600;

	public OnScreenChangeListener onScreenChangeListener;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen;
	private int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Each child is measured with the parent's own specs; the group takes the full given width and
	 * the tallest child's height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Realigns to the current page after a resize, e.g. width 480 on page 2 gives scrollX 960.
		// It is skipped during a slide so the slide isn't cut short.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	/** Shows the page at once, without the slide. */
	public void setToScreen(int screen) {
		// With no children, min gives -1 and max lifts it back to 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(screen * getWidth(), 0);
		changeScreen(screen);
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		// The duration in ms equals the distance: from scrollX 600 to page 1 at width 480, dx is
		// -120 and the slide takes 120 ms. The listener hears of the change when the slide starts,
		// not when it ends.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		changeScreen(screen);
	}

	private void changeScreen(int screen) {
		// Selecting the page already shown fires nothing.
		if (screen != curScreen) {
			curScreen = screen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(screen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			// Takes over only once the move passes the touch slop and is more sideways than
			// vertical; vertical moves stay with the child.
			dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// A finger moving left by 30 px raises scrollX by 30.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Avoids a division by zero before the first layout, when the width is still 0.
			int width = Math.max(getWidth(), 1);
			// A fast swipe turns one page that way; a slow one settles on the page mostly shown.
			if (velocity > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				// There is no upper check here; snapToScreen clamps a step past the last page.
				snapToScreen(curScreen + 1);
			} else {
				// Picks the nearest page: scrollX 700 at width 480 gives (700 + 240) / 480 = 1.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void touchDown(MotionEvent ev) {
		// Stops a running slide so the new drag starts from the page as it now stands.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		dragging = false;
	}
}
