/*
 * Hosts a fund panel and a holding panel from an inflated layout and passes refresh and reset
 * calls on to both. initView inflates the layout, then binds the panels, which resets their
 * extras. updateAllData forwards to each panel, skipping any that the layout did not supply.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class ZhuZhuangView extends LinearLayout{
	public static final String TAG = ZhuZhuangView.class.getSimpleName();
	
	protected Context context;
	protected QLMobile app;
	
	protected View contentView;
	
	protected Ctrl_ZhuZhuang_Fund fundLayout;
	protected Ctrl_ZhuZhuang_Hold holdLayout;
	
	public ZhuZhuangView(Context context) {
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
		initView();
	}
	public ZhuZhuangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
		initView();
	}
	
	@Override 
    protected void onFinishInflate() { 
        super.onFinishInflate(); 
        
        Logger.infoWithTag(TAG,"onFinishInflate");
    }
	
	public void initData() {
	}
	
	public void initView() {
		Logger.infoWithTag(TAG,"initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		//Let the system inflate the View
		if (contentView == null) {
			// Inflated once, with no root, and widened to fill the parent after addView gives it
			// default params.
			contentView = LayoutInflater.from(context).inflate(R.layout.stockinfo_zhuzhuang, null);

			addView(contentView);
			
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			
			contentView.setLayoutParams(params);
		}
		
		initData();
		
		initListeners();
		
		// bindViews runs last and itself calls resetData, so the panels get initExtra as soon as
		// they are found.
		bindViews();
	}
	
	public void bindViews() {
		fundLayout = (Ctrl_ZhuZhuang_Fund)findViewById(R.id.layout_fund);
		holdLayout = (Ctrl_ZhuZhuang_Hold)findViewById(R.id.layout_hold);
		
		resetData();
	}
	
	public void initListeners() {
		
	}
	
	public void updateAllData() {
		Logger.debugWithTag(TAG,"updateAllData");
		
		// Either panel is null when the layout lacks its id, so each call is guarded.
		if (fundLayout != null)
			fundLayout.updateAllData();
		
		if (holdLayout != null)
			holdLayout.updateAllData();
	}
	
	public void resetData() {
		if(fundLayout != null)
			fundLayout.initExtra();
		
		if (holdLayout != null)
			holdLayout.initExtra();
	}
}
