/*
 * Routes each message by its what code to the BaseActivity it was built with, calling showMessage,
 * handleLogin, handleReLogin or removeListener. If the handler was built without an activity, or
 * the code is not listed, the message only goes on to Handler's default handling.
 */
package obnonia.qlmobile.ui;

import android.os.Handler;
import android.os.Message;

import obnonia.qlmobile.tools.Logger;

public class MessageHandler extends Handler{
	
	private BaseActivity activity;
	
	public MessageHandler() {
		
	}
	
	public MessageHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -100:
			if (activity != null) {
				activity.showMessage(msg);
			}
			break;
			
		case 100:
			// Login handling runs only when arg1 is 0; other arg1 values are ignored here.
			if (msg.arg1 == 0 && activity != null) {
				activity.handleLogin(msg);
			}
			break;
		case 104:
			Logger.debugWithTag("MyHandler", "MSG_RELOGIN");
			if (activity != null) {
				activity.handleReLogin(msg);
			}
			break;
			
		case 109:
			if (activity != null) {
				activity.removeListener();
			}
			break;
			
		case 102:
			if (activity != null) {
				activity.showMessage(msg);
			}
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
	
	
}
