/*
 * A round button that floats over other apps in its own window, added and removed through
 * WindowManager. A drag moves the window with the finger, and on release it snaps to the left or
 * right screen edge. A release without a move counts as a click and goes to the stored listener.
 * show and hide use the attached flag so the view is never added or removed twice.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import obnonia.qlmobile.guangfa.hk.R;

public class FloatView extends ImageView {
	
	private View.OnClickListener clickListener;
	private boolean attached;
	private int normalIcon;
	private boolean moved;
	private float rawY;
	private float rawX;
	private WindowManager manager;
	private WindowManager.LayoutParams layoutParams;
	private int windowX;
	private int windowY;
	private float downX;
	private float downY;
	private int viewHeight;
	private int viewWidth;
	
	
	/**
	 * The window starts at x 0, y 200 from the top-left corner, 50 dp square. It does not take
	 * focus, and touches outside it pass through to the windows behind.
	 */
	public FloatView(Context context) {
		super(context);
		windowX = 0;
		windowY = 200;
		attached = false;
		normalIcon = R.drawable.trade_change_account_btn;
		manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		moved = false;
		
		setImageResource(normalIcon);
	
		layoutParams.type = LayoutParams.TYPE_PHONE;
		// 显示图片格式为背景透明 
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = FloatView.dpToPx(context, 50);
		layoutParams.height = FloatView.dpToPx(context, 50);
		layoutParams.x = windowX;
		layoutParams.y = windowY;
		setClickable(true);
	}
	
	/**
	 * Caches the measured size, which updatePosition uses to centre the window on the finger; both
	 * values are 0 until the first measure.
	 */
	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        viewHeight =  this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
  
    }  
	
	
	/**
	 * rawY has the visible frame's top (the status bar height) subtracted, so that it matches the
	 * y space of the window params.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Rect rectangle = new Rect();
		getWindowVisibleDisplayFrame(rectangle);
		
		int statusBarHeight = rectangle.top;
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;
		int windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// The division is done in ints before widening to float, so an odd width rounds down; for
		// example 1081 gives 540.
		float halfWidth = windowWidth / 2;
		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			setImageResource(R.drawable.trade_change_account_press);
			break;
		case MotionEvent.ACTION_UP:
			// After a drag, the x position snaps to 0 or to the full width. updatePosition then
			// subtracts half the view width, so with a 150 px view the window x becomes -75 or
			// windowWidth - 75.
			if( moved )
			{
				moved = false;
				if( rawX <= halfWidth )
				{
					rawX = 0;
				}
				else
				{
					rawX = windowWidth;
				}
				updatePosition();
			}
			else
			{
				// The click is delivered only here, because setOnClickListener below stores the
				// listener instead of passing it to View.
				if( clickListener != null )
				{
					clickListener.onClick(this);
				}
			}
			setImageResource(R.drawable.trade_change_account_btn);
			downX = downY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only more than 35 px from both edges; nearer the edge, moves are ignored.
			// Movement within the touch slop is still treated as a tap.
			int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Until a move has started, movement within the touch slop on both axes is ignored, so
			// the release still counts as a tap.
			if( !moved && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop )
			{
				break;
			}
			if(  rawX > 35 && (windowWidth - rawX) > 35 )
			{
				moved = true;
				updatePosition();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		
		return super.onTouchEvent(event);
	}

	
	/**
	 * Keeps the listener privately, so View's own click handling never calls it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}
	
	private void updatePosition()
	{
		// 重新调整位置  
		windowX = layoutParams.x = (int) (rawX - viewWidth / 2);
		// Places the window so the finger sits at its horizontal centre and a quarter of its
		// height below its top.
		windowY = layoutParams.y = (int) (rawY - viewHeight / 4);
		manager.updateViewLayout(this, layoutParams);
	}
	
	
	
	public void hide()
	{
		if( attached )
		{
			manager.removeView(this);
			attached = false;
		}
	}
	
	public void show()
	{
		if( !attached )
		{
			manager.addView(this, layoutParams);
			attached = true;
		}
	}
	

	/**
	 * Rounds to the nearest pixel; for example 50 dp at density 3.0 gives 150.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
