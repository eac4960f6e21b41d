/*
 * Shows a menu of nine trade query buttons inside a ViewFlipper and, when one is tapped, starts a
 * separate query activity with that entry's caption in the "Title" extra. onCreate registers the
 * instance in app.shQueryActivity, and SH_TradeQuery_Base later uses that reference to raise the
 * timeout, lock and disconnect dialogs declared at the end. The OK button on each of those dialogs
 * closes app.tradeNet. switchPage replaces the flipper's only child with a target view and slides
 * it in, with the slide direction chosen by comparing page numbers.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

public class SH_TradeQueryActivity extends Activity {
	public static final String TAG = SH_TradeQueryActivity.class.getSimpleName();
	QLMobile app;
	Context context;
	
	/**
	 * Page number that switchPage compares against. It starts at 1, the number showListPage passes
	 * for the menu list, and only switchPage changes it in this class.
	 */
	public int currentPage = 1; // 查询界面当前页
	
	private ViewFlipper flipper; // 层叠布局，用于翻页效果
	private Animation slideOutLeft, slideInRight, slideOutRight, slideInLeft;
	// 定义动画效果               
	private View listView; // 查询功能菜单列表

	private Button bargainButton; // 当日成交按钮
	private Button entrustButton; // 当日委托按钮
	private Button hisBargainButton; // 历史成交
	private Button transFundButton; // 历史资金流水
	private Button newStockButton; // 新股配号
	private Button zhongQianButton; // 中签查询
	private Button hisEntrustButton; // 历史委托
	private Button fundButton; // 当日资金流水
	private Button jiaoGeButton; // 交割单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query);
		app = (QLMobile)getApplication();
		context = this;
		// Registering here lets SH_TradeQuery_Base reach showTimeoutDialog, showLockDialog and
		// showDisconnectDialog. Those dialogs also take their context from this instance's parent.
		app.shQueryActivity = this;
		
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);	
		
		flipper = (ViewFlipper) findViewById(R.id.flipper); 
		// Inflated with no parent and added as the flipper's first and only child. switchPage
		// keeps the child count at one by removing index 0 after each flip.
		listView = LayoutInflater.from(this).inflate(R.layout.sh_trade_query_list, null);
		flipper.addView(listView);			
	
		bargainButton = (Button)listView.findViewById(R.id.button_1);
		// All nine buttons share menuClickListener, which tells them apart by comparing the
		// clicked View with these fields. Each field must therefore be assigned before a click can
		// arrive.
		bargainButton.setOnClickListener(menuClickListener);

		entrustButton = (Button)listView.findViewById(R.id.button_2);
		entrustButton.setOnClickListener(menuClickListener);

		hisBargainButton = (Button)listView.findViewById(R.id.button_3);
		hisBargainButton.setOnClickListener(menuClickListener);

		transFundButton = (Button)listView.findViewById(R.id.button_4);	
		transFundButton.setOnClickListener(menuClickListener);

		newStockButton = (Button)listView.findViewById(R.id.button_5);
		newStockButton.setOnClickListener(menuClickListener);

		zhongQianButton = (Button)listView.findViewById(R.id.button_6);
		zhongQianButton.setOnClickListener(menuClickListener);

		hisEntrustButton = (Button)listView.findViewById(R.id.button_7);
		hisEntrustButton.setOnClickListener(menuClickListener);

		fundButton = (Button)listView.findViewById(R.id.button_8);
		fundButton.setOnClickListener(menuClickListener);

		jiaoGeButton = (Button)listView.findViewById(R.id.button_9);
		jiaoGeButton.setOnClickListener(menuClickListener);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}		
	
	/**
	 * 页面功能切换
	 * @param viewId 目标页的ID
	 * @param targetView 目标页
	 */
	private void switchPage(int viewId, View targetView) {
		// 如切换目标与当前页面一致，则不切换
		if(viewId == currentPage)
			return;
		
    	// The target is appended after the current child, so showNext moves onto it.
    	flipper.addView(targetView);		
		
		// Moving to a higher page number slides left and moving to a lower one slides right. For
		// example, going from page 3 to page 1 takes the else branch and uses slideInRight and
		// slideOutRight.
		Animation inAnimation = slideInLeft;
		Animation outAnimation = slideOutLeft;
		
		// 判断目标页面ID和当前页面ID的关系，来确定进入动画和退出动画
		if(viewId > currentPage) {
			inAnimation = slideInLeft;
			outAnimation = slideOutLeft;
		}
		else{
			inAnimation = slideInRight;
			outAnimation = slideOutRight;
		}
		
		currentPage = viewId;		
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.showNext();
		// Removing the old view at index 0 after showNext leaves only the target in the flipper.
		// The next switch then flips from index 0 to 1 again.
		flipper.removeViewAt(0);		
	}
	
	public void showListPage() {
		// Page 1 is the menu list. If currentPage is already 1, the guard in switchPage returns
		// without touching the flipper.
		switchPage(1, listView);
	}
	
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Cleared before launching, so the opened screen's requestData does not return early
    		// on a flag left set by an earlier screen.
    		app.skipNextRequest = false;
    		Intent intent = null;
    		Bundle bundle = new Bundle();
    		
    		// 当日成交
    		if (v == bargainButton) {    			
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Bargain.class);
				// "Title" is the key SH_TradeQuery_Base.onCreate reads from the extras to fill its
				// title view.
				bundle.putString("Title", "当日成交");
			}
    		// 当日委托
    		else if (v == entrustButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Entrust.class);
				bundle.putString("Title", "当日委托");
    		}
    		// 历史成交
    		else if (v == hisBargainButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_HisBargain.class);
				bundle.putString("Title", "历史成交");
    		}
    		// 历史资金流水
    		else if (v == transFundButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_TransFund.class);
				bundle.putString("Title", "历史资金流水");
    		}
    		// 新股配号
    		else if (v == newStockButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_NewStock.class);
				bundle.putString("Title", "新股配号");
    		}
    		// 中签查询
    		else if (v == zhongQianButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_ZhongQian.class);
				bundle.putString("Title", "中签查询");				
    		}
    		// 历史委托
    		else if (v == hisEntrustButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_HisEntrust.class);
				bundle.putString("Title", "历史委托");
    		}    		
    		// 当日资金流水
    		else if (v == fundButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Fund.class);
				bundle.putString("Title", "当日资金流水");
    		}
    		// 交割单
    		else if (v == jiaoGeButton) {
    			intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_JiaoGe.class);
				bundle.putString("Title", "交割单");
    		}
			
			// The bundle is attached once after the branch chain, so each branch only picks the
			// target class and its title.
			intent.putExtras(bundle);
			startActivity(intent);
    	}
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Returns false without calling super, so the default handling in Activity.onKeyDown is
        // skipped and every key is reported as unhandled.
        return false; 
    }

    public void showTimeoutDialog() {
    	// The builder gets the parent of the activity registered in app.shQueryActivity as its
    	// context rather than this. Its OK button closes the trade connection through
    	// app.tradeNet.
    	new AlertDialog.Builder(app.shQueryActivity.getParent())
        .setTitle(R.string.trade_timeout_title)
        .setMessage(R.string.trade_timeout_msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {    	    
            	app.tradeNet.closeConnect();	
            }
        })
        .create()
        .show();
    }
    
    public void showLockDialog() {
    	// Same pattern as the timeout dialog, with the lock title and message. It stays
    	// cancelable, so dismissing it without pressing OK does not reach closeConnect.
    	new AlertDialog.Builder(app.shQueryActivity.getParent())
        .setTitle(R.string.trade_lock_title)
        .setMessage(R.string.trade_lock_msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {    	    
            	app.tradeNet.closeConnect();	
            }
        })
        .create()
        .show();
    }   

    public void showDisconnectDialog() {    	
    	// Unlike the other two dialogs, this one calls setCancelable(false). Its single OK button,
    	// which calls closeConnect, is the way to dismiss it.
    	new AlertDialog.Builder(app.shQueryActivity.getParent())
        .setTitle(R.string.trade_disconnect_title)
        .setMessage(R.string.trade_disconnect_msg)
        .setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {            
            	app.tradeNet.closeConnect();	
            }
        })
        .create()
        .show();
    } 
}
