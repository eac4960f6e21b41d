/*
 * Hosts two pages, a LongHuView and a ZhuZhuangView, inside a ViewFlipper built in code, and
 * switches between them on vertical flings passed in through onPageChanged. Construction runs
 * initView, which builds the flipper, creates the handler, and then loads the slide animations and
 * blanks both pages. Each time the window becomes visible, both pages are refreshed from the
 * application's current stock. While a flag in the tip preferences is still true, a timer posts to
 * the handler three seconds later so that the tip image is hidden.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;

public class LongHuFlipperView extends LinearLayout {
	public static final String TAG = LongHuFlipperView.class.getSimpleName();
	
	protected QLMobile app;
	protected Context context;
	protected View rootView;
	
	/**
	 * Looked up again by id in initFlipper; it is the same ViewFlipper that initView builds.
	 */
	protected ViewFlipper flipper;
	
	/**
	 * The flipper's two children in order, index 0 and index 1; onPageChanged tells which page is
	 * showing by comparing the current view with these references.
	 */
	LongHuView longHuView;
	ZhuZhuangView zhuZhuangView;
	
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the thread that
	 * constructed this view; the timer thread queues messages here instead of touching views
	 * itself.
	 */
	protected Handler handler;
	
	MarketData stockData;
	
	/**
	 * The prev pair uses the push_up resources and is set before showPrevious; the next pair uses
	 * push_down and goes with showNext.
	 */
	private Animation prevInAnimation;
	private Animation prevOutAnimation;
	private Animation nextInAnimation;
	private Animation nextOutAnimation;
	
	protected PrefStore tipPrefs;
	
	public LongHuFlipperView(Context context) {
		super(context);
		this.app = (QLMobile)(context.getApplicationContext());
		this.context = context;
		
		initView();
	}
	public LongHuFlipperView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.app = (QLMobile)(context.getApplicationContext());
		this.context = context;
		
		initView();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG, "onFinishInflate");
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// INVISIBLE also reaches the tip check below; only VISIBLE refreshes the page data.
		if(visibility != View.GONE) {
			Logger.debugWithTag(TAG, "onWindowVisibilityChanged");
			if(visibility == View.VISIBLE) {
				
				stockData = app.getCurrentStock();
				updateAllData();
			}		
			
			tipPrefs = new PrefStore(context, "tip_stockinfo_zhuli");
			// The flag is cleared before the timer is scheduled, so another visibility change
			// arriving within those three seconds schedules no second task.
			if(tipPrefs.getBoolean("is_need_show", true)) {
				tipPrefs.putBoolean("is_need_show", false);
				
				ImageView tipImg = (ImageView)findViewById(R.id.img_tip);
				
				Timer timer = new Timer();
				
				// Ask the handler to hide the one-time tip after three seconds
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
				         // Runs on the Timer's own thread and only queues message 82; cancel()
				         // after the first run means the 3000 ms period never fires a second time,
				         // and a null handler just stops the task.
				         if(handler != null) {
		                	Logger.warnWithTag(TAG, "MSG_SHOW_TIP_ZHULI");
		                	
		                	Message msg = handler.obtainMessage(82, 0, 0, null);
							handler.sendMessage(msg);
							cancel();
		                } else {
		                	
		            		cancel();
		                }
					}
				}, 3000, 3000);
			}
		}
	}
	/**
	 * Replaces any earlier handler; message 82 hides img_tip and every other code is ignored.
	 */
	public void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{	
					case 82:
					{
						Logger.infoWithTag(TAG, "handleMessage--->MSG_SHOW_TIP_ZHULI");
						
						// Looked up on each message; when the layout has no such view the result
						// is null and is skipped.
						ImageView tipImg = (ImageView)findViewById(R.id.img_tip);
						if(tipImg != null) {
							tipImg.setVisibility(View.GONE);
						}
						break;
					}
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	
	/**
	 * The rootView check keeps a repeated call from adding a second flipper, but the handler is
	 * still recreated and the pages are reloaded and reset.
	 */
	public void initView(){
		Logger.infoWithTag(TAG, "initView");
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if(rootView == null) {
			longHuView = new LongHuView(context);
			// 第二页: 主力资金与持仓
			zhuZhuangView = new ZhuZhuangView(context);
			ViewFlipper pages = new ViewFlipper(context);
			// This id is how initFlipper finds the flipper through findViewById.
			pages.setId(R.id.flipper);
			pages.addView(longHuView);
			pages.addView(zhuZhuangView);
			rootView = pages;
			
			addView(rootView);
			
            // The params are read only after addView, which gives the child default LinearLayout
            // params; before that call they would be null.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(params);
		}
		
		initHandler();
		
		initExtras();
		
		// Must come last, because it looks up the flipper added above and resets both pages.
		initFlipper();
	}
	public void initFlipper() {
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		prevInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		prevOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		nextInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
		nextOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
		resetViews();
	}
	
	public void initExtras(){
	}
	
	/**
	 * Only velocityY is used, and values from -500 to 500 do nothing. With two pages, showNext and
	 * showPrevious both wrap to the other page: 800 on the second page shows the first with the
	 * push_down pair, and -800 on the first page shows the second with the push_up pair.
	 */
	public void onPageChanged(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.debugWithTag(TAG, "onPageChanged");
		
		if(velocityY > 500) {
			// Already on the first page, so a downward fling is only logged; the mirror case below
			// does the same on the second page.
			if(flipper.getCurrentView() == longHuView) {
				Logger.debugWithTag(TAG, "onPageChanged--->top!");
			}
			else {
				Logger.debugWithTag(TAG, "onPageChanged--->showNext");
				
				flipper.setInAnimation(nextInAnimation);
				flipper.setOutAnimation(nextOutAnimation);
				
				flipper.showNext();
			}
		}
		else if(velocityY < -500) {
			if(flipper.getCurrentView() == zhuZhuangView) {
				Logger.debugWithTag(TAG, "onPageChanged--->bottom!");
			}
			else {
				Logger.debugWithTag(TAG, "onPageChanged--->showPrevious");
				flipper.setInAnimation(prevInAnimation);
				flipper.setOutAnimation(prevOutAnimation);
				
				flipper.showPrevious();
			}
		}
		
	}
	
	public void updateAllData(){
		Logger.debugWithTag(TAG, "updateAllData");
		
		// Each page reads the current stock for itself; the null checks matter only if a page was
		// never created.
		stockData = app.getCurrentStock();
		
		if(longHuView != null) {
			longHuView.updateAllData();	
		}
		
		if(zhuZhuangView != null) {
			zhuZhuangView.updateAllData();	
		}
	}
	public void resetViews() {
		if(longHuView != null) {
			longHuView.resetViews();
		}
		
		if(zhuZhuangView != null) {
			zhuZhuangView.resetData();
			
		}
	}
}
