/*
 * Base activity that caches the application, cast to QLMobile, and itself as context in onCreate.
 * It offers shared dialogs: a progress spinner, a plain alert, server-message display and the
 * re-login prompt. Subclasses assign the handler field, and the re-login buttons register it with
 * the application so replies come back to the current screen.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;

public class BaseActivity extends Activity
{
	public Context context;
	public QLMobile app;
	public Dialog progressDialog;
	public MessageHandler handler;
	protected AlertDialog reloginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (QLMobile) getApplication();
		context = this;
	}

	protected void showMessage(Message msg)
	{
		closeProgress();
		String str = (String) msg.obj;
		// When arg2 is 65282, the alert's only button opens System_LoginActivity. Otherwise a
		// positive arg1 uses MessageHelper, any other non-empty text uses DialogUtil, and empty
		// text shows nothing. msg.obj must be a non-null String for the length checks.
		if (msg.arg2 == 65282)
		{
			new AlertDialog.Builder(context).setTitle("提示").setMessage(str).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(BaseActivity.this, System_LoginActivity.class);
							startActivity(intent);
						}
					}).show();
		} else if (msg.arg1 > 0 && str.length() > 0)
		{
			MessageHelper.showDialog(context, str);
		} else if (str.length() > 0)
		{
			DialogUtil.showAlert(context, "提示", str);
		}
	}

	protected void handleLogin(Message msg)
	{
		Logger.debugWithTag("BaseActivity", "procLogin--->this = " + this);
		app.loginFlag = true;
	}

	protected void handleReLogin(Message msg)
	{
		Logger.debugWithTag("BaseActivity", "procReLogin--->this = " + this);
		// Any earlier re-login dialog is cancelled first, so only one is up at a time.
		// reloginConfirmed stays false until one of its buttons is pressed.
		if (reloginDialog != null)
		{
			reloginDialog.cancel();
			reloginDialog = null;
		}
		app.reloginConfirmed = false;
		reloginDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(R.string.prompt_relogin)
				.setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Closes the main connection, then sends certify request 6 with the stored
						// user and password, with server replies routed to this handler.
						app.reloginConfirmed = true;
						app.mainNet.closeConnect();
						app.setServerHandler(handler);
						NetRequests.sendCertifyRequest6(app.serverNet, app.deviceInfo, app.user, app.password);
					}
				}).setNegativeButton((app.user.length() == 0) ? "游客登录" : "注销",
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Sends the certify info, logs out and closes the main connection, then
						// sends certify request 5 with both server and main handlers set to this
						// one. If menu 14 or 5 is current, the main activity switches to menu 2.
						app.reloginConfirmed = true;
						app.setServerHandler(handler);
						NetRequests.sendCertifyInfo(app.serverNet, app.deviceInfo, app.user, app.password);
						app.logout();
						app.mainNet.closeConnect();
						app.setHandler(handler);
						NetRequests.sendCertifyRequest5(app.serverNet, app.deviceInfo, app.user, app.password);
						if (app.mainActivity.getCurrentMenuId() == 14 || 
								app.mainActivity.getCurrentMenuId() == 5)
						{
							app.mainActivity.setCurrentTabByMenuId(2);
						}
					}
				}).create();
		reloginDialog.show();
	}

	protected void removeListener()
	{
		// The marquee is refreshed from app.indexList only when the marquee view exists.
		if (app.indexMarqueeView != null)
		{
			app.indexMarqueeView.updateItems(app.indexList);
		}
	}

	protected void showProgress()
	{
		// If a dialog is showing, closeProgress cancels it and nulls the field, so a fresh one is
		// built. A dialog that exists but isn't showing is reused.
		closeProgress();
		if (progressDialog == null)
		{
			progressDialog = new Dialog(this, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
		}
		Logger.infoWithTag("BaseActivity", "showProgress--->" + this.toString());
		progressDialog.show();
	}

	protected void closeProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			Logger.infoWithTag("BaseActivity", "closeProgress--->" + this.toString());
			progressDialog.cancel();
			progressDialog.dismiss();
			// Nulling the field makes the next showProgress build a new dialog instead of reusing
			// this one.
			progressDialog = null;
		}
	}

	protected void showAlert(String str)
	{
		// Null or empty text shows nothing. The dialog can't be cancelled, and its button only
		// dismisses it.
		if (str != null && str.length() > 0)
		{
			new AlertDialog.Builder(context).setTitle("提示").setMessage(str).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create().show();
		}
	}
}
