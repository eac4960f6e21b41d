/*
 * Holds a ScrollLayout with two pages, a DetailView and a LongHuView, plus a pair of page dots
 * that follow the visible page. Construction inflates the layout, creates the handler and then
 * adds the pages. Both the scroll layout's screen-change callback and setCurPage go through
 * setCurPagePoint, which records curPage and queues message 150 so that the handler swaps the on
 * and off drawables of the two dots.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ScrollLayout;

public class NewDetailView extends LinearLayout {
	public static final String TAG = NewDetailView.class.getSimpleName();
	
	protected QLMobile app;
	protected Context context;
	protected View rootView;
	
	protected Handler handler;
	
	public ScrollLayout scrollLayout;
	
	public DetailView detailView;
	public LongHuView longHuView;
	
	/**
	 * Set only in setCurPagePoint, which records the index even when no handler exists.
	 */
	public int curPage = 0;
	
	public NewDetailView(Context context) {
		super(context);
		this.app = (QLMobile)(context.getApplicationContext());
		this.context = context;
		
		initView();
	}
	public NewDetailView(Context context, AttributeSet attrs){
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
	
	public void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{	
					case 150:
					{
						int index = msg.arg1;
						
						View page0Img = findViewById(R.id.page0);
						View page1Img = findViewById(R.id.page1);
						
						// Only indexes 0 and 1 change the dots; any other value leaves them as
						// they were.
						if(index == 0) {
							page0Img.setBackgroundResource(R.drawable.on);
							page1Img.setBackgroundResource(R.drawable.off);
						} 
						else if(index == 1) {
							page0Img.setBackgroundResource(R.drawable.off);
							page1Img.setBackgroundResource(R.drawable.on);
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
	public void initView(){
		Logger.infoWithTag(TAG, "initView");
		
		if(rootView == null) {
			rootView = LayoutInflater.from(this.context).inflate(R.layout.stockinfo_newdetail, null);
			
			addView(rootView);
		}
		
		// The handler is created before initCtrls installs the screen listener, so callbacks from
		// the layout find it set.
		initHandler();
		
		initHooks();
		
		initCtrls();
	}
	public void initCtrls(){
		Logger.infoWithTag(TAG, "initCtrls");
		
		scrollLayout = (ScrollLayout)findViewById(R.id.scrollLayout);
		
		// The null checks keep a repeated initCtrls from adding the pages twice; DetailView is
		// added ahead of LongHuView.
		if(detailView == null) {
			detailView = new DetailView(context);
			
			scrollLayout.addView(detailView);
		}
		
		if(longHuView == null) {
			longHuView = new LongHuView(context);
			
			scrollLayout.addView(longHuView);
		}
		
		// Assigned directly to a public field, replacing any earlier listener.
		scrollLayout.onScreenChangeListener = new ScrollLayout.OnScreenChangeListener(){
			@Override
			public void onScreenChange(int whichscreen) {
				setCurPagePoint(whichscreen);
			}
		};
	}
	public void initHooks(){
		
	}
	
	
	public void setCurPagePoint(int index) {
		curPage = index;
		
		if(handler != null) {
			// The dot change is queued to the handler's thread rather than applied inside this
			// call.
			Message msg = handler.obtainMessage();
			msg.what = 150;
			msg.arg1 = index;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Does nothing until scrollLayout has been found; the dots are updated here directly, whether
	 * or not setToScreen reports a screen change.
	 */
	public void setCurPage(int index) {
		if(scrollLayout != null) {
			scrollLayout.setToScreen(index);
			
			setCurPagePoint(index);
		}
	}
}
