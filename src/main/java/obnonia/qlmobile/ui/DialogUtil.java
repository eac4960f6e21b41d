/*
 * Static helpers for alert dialogs. showAlert shows a message with a single button, while
 * showConfirmDialog keeps one shared dialog that offers login or cancel. The confirm dialog's
 * buttons report to one static ButtonCallback set with setCallback, passing code 1 for the login
 * button and 0 for cancel. isShowing and dismissDialog act on that same shared dialog.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.Logger;

public final class DialogUtil {
	private final static String tag = DialogUtil.class.getSimpleName();
	/**
	 * Holds only the latest confirm dialog; showAlert dialogs are not stored here, so isShowing
	 * and dismissDialog do not see them.
	 */
	static Dialog dialog;
	
	static private ButtonCallback callback;
	
	/**
	 * onButtonClick receives 1 or 0 from the confirm dialog; a true return only produces a debug
	 * log.
	 */
	public interface ButtonCallback {
		public boolean onButtonClick(int code);
	}

    public final static void showAlert(Context c, String title, String msg) {
        try {
            new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public final static void showConfirmDialog(final QLMobile app, Context c, String title, String msg) {
    	
    	// A confirm dialog that is still visible is closed first, so repeated calls do not stack
    	// confirm dialogs.
    	if (dialog != null && dialog.isShowing()) {
    		dialog.cancel();
    		dialog.dismiss();
    		dialog = null;
    	}
    	
    	try {
    		dialog =  new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton("登陆/申请", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// The login screen opens before the callback runs, whatever the callback
			    	// returns.
			    	app.mainActivity.openLogin();
			    	if (callback != null) {
			    		if (callback.onButtonClick(1)) {
			    			Logger.debugWithTag(tag, "procBtnClick--->need't process!");
			    		}    		
			    	}
			    }
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (callback != null) {
						if (callback.onButtonClick(0)) {
			    			Logger.debugWithTag(tag, "procBtnClick--->need't process!");
			    		}    
			    	}
			    }
			}).create();

    		dialog.show();
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public final static boolean isShowing() {
    	if (dialog != null) {
    		return dialog.isShowing();    		
    	}
    		
    	return false;
    }
    
    public final static void dismissDialog() {
    	if (dialog != null) 
    		dialog.dismiss();    	
    }   

	public static void setCallback(ButtonCallback callback) {
		DialogUtil.callback = callback;
	}
}
