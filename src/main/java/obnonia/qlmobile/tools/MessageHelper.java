/*
 * Shows short messages either as a custom toast or as a dialog that closes itself, both built from
 * the R.layout.toast view. The two share the static toastView. showDialog also keeps the last
 * dialog, its Context and a hide timer, and rebuilds the view and dialog only when the Context
 * changes.
 */
package obnonia.qlmobile.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.guangfa.hk.R;

public class MessageHelper{

	private static final String tag = MessageHelper.class.getSimpleName();
	//消息内容
	private static View toastView = null;
	//弹出框
	private static Dialog dialog = null;
    /**
     * Does nothing for a null context or empty text; each call inflates a new view and stores it
     * in toastView.
     */
    public static void showToast(final Context context, String msg){
    	
    	if(context == null || TextUtils.isEmpty(msg))
    		return ;
    	
    	toastView = LayoutInflater.from(context).inflate(R.layout.toast, null);
    	TextView message = (TextView) toastView.findViewById(R.id.message);
    	message.setText(msg);
    	
    	final Toast toast = new Toast(context);
    	toast.setGravity(Gravity.BOTTOM, 0, 20);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setView(toastView);
    	toast.show();
    	
    }
    
    private static Context currentContext = null;
    private static Timer hideTimer = null;
    
    //显示信息的TOAST框
    public static void showDialog(final Context context,String msg){
    	
    	if(context == null){
    		Logger.errorWithTag(tag, "context==null!");
    		return ;
    	}
    	if(msg == null || msg.length() <= 0){
    		Logger.errorWithTag(tag, "msg==null!");
    		return ;
    	}
    	
    	try {
    	
	    	// showToast replaces toastView without updating currentContext, so a following
	    	// showDialog with the same Context reuses that view.
	    	if(toastView == null || currentContext != context){
	    		toastView = LayoutInflater.from(context).inflate(R.layout.toast, null);
	    	}
	    	TextView textView = (TextView) toastView.findViewById(R.id.message);
	    	textView.setText(msg);
	    	// Any dialog still showing is closed and any pending hide timer cancelled, so each
	    	// message starts a fresh 1.5-second display.
	    	dismissDialog();	    		    	
    		if(hideTimer != null){
    			hideTimer.cancel();
    			hideTimer = null;
    		}
	    	if(dialog == null || currentContext != context){
	    		Logger.debugWithTag(tag, "show--->new dialog");
	    		dialog = new AlertDialog.Builder(context).create();
	    	}
	    	dialog.show();
	    	currentContext = context;
	    	dialog.setCancelable(true);
	    	Window window = dialog.getWindow();
        	// The content view is set after show(), once the AlertDialog has created its window.
        	window.setContentView(toastView);
            //超过弹出时间,自动隐藏
            if(hideTimer == null){
            	hideTimer = new Timer();
	            hideTimer.schedule(new TimerTask(){
					@Override
					public void run() {
						// Cancelling the timer inside run makes the repeating 1500 ms schedule
						// fire only once.
						cancel();
						dismissDialog();
					}
	            }, 1500, 1500);
            }
	    	
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    private static void dismissDialog(){
    	
    	if(dialog != null && dialog.isShowing()){    	
    		
        	dialog.cancel();
        	dialog.dismiss();
    	}
    }
    
    
    
    
    
    
}
