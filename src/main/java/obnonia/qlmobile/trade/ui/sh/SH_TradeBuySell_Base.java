/*
 * Gives the buy and sell order views a shared base: the application object, a busy flag, a
 * progress dialog and a set of dialog fields. showProgress and hideProgress manage a single
 * progress dialog shown on the main activity, and resetBusy(false) clears the busy state, the
 * progress dialog and the adapter's loading state together. The error, timeout, lock and
 * disconnect handlers first reset the busy state and close the tracked dialogs, then show their
 * message; after timeout, lock or disconnect, OK leaves trading through the main activity.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.DialogUtil;

public class SH_TradeBuySell_Base extends RelativeLayout
{
	protected QLMobile		app;
	protected Context		context;
	protected TradeListAdapter	callback;
	protected boolean			busy;
	protected boolean			pending	= false;
	ProgressDialog				progressDialog;
	protected Dialog			alertDialog;
	protected Dialog			lockDialog;
	protected Dialog			timeoutDialog;
	protected Dialog			disconnectDialog;
	protected Dialog			errorDialog;
	protected Dialog			orderDialog;
	protected Dialog			extraDialog;

	public SH_TradeBuySell_Base(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public SH_TradeBuySell_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	protected void showProgress()
	{
		// Cancels and drops a progress dialog that is still showing, so a second call does not
		// stack two spinners.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		// No spinner appears while the main activity is null, and hideProgress then has nothing to
		// close.
		if (app.mainActivity != null)
			progressDialog = ProgressDialog.show(app.mainActivity, "", "请稍侯……", true, true);
	}

	protected void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Acts only when called with false; calling with true changes nothing, so setting busy is left
	 * to the caller.
	 */
	protected void resetBusy(boolean busy)
	{
		if (!busy)
		{
			if (this.busy)
				this.busy = false;
			hideProgress();
			if (callback != null)
				callback.setLoading(false);
		}
	}

	protected void handleError(Message msg)
	{
		Logger.debugWithTag("SH_TradeBuySell_Base", "proc_MSG_RET_ERROR");
		resetBusy(false);
		closeAllDialogs();
		// msg.obj must be a non-null String here; an empty string clears the busy state and the
		// dialogs but shows no alert.
		String errMsg = (String) msg.obj;
		if (errMsg.length() > 0)
			DialogUtil.showAlert(context, "提示", errMsg);
	}

	protected void handleTimeout(Message msg)
	{
		Logger.debugWithTag("SH_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		resetBusy(false);
		closeAllDialogs();
		// The dialog is built on app.mainActivity, but whether it appears depends on
		// app.tradeActivity being non-null.
		if (app.tradeActivity != null)
			new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}

	protected void handleLock(Message msg)
	{
		Logger.debugWithTag("SH_TradeBuySell_Base", "proc_MSG_LOCK");
		resetBusy(false);
		closeAllDialogs();
		if (app.tradeActivity != null)
			new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}

	protected void handleDisconnect(Message msg)
	{
		Logger.debugWithTag("SH_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		resetBusy(false);
		closeAllDialogs();
		// Unlike the timeout and lock dialogs, this one cannot be cancelled, so OK and exitTrade
		// are the only way out.
		if (app.tradeActivity != null)
			new AlertDialog.Builder(app.mainActivity).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{
					app.mainActivity.exitTrade();
				}
			}).create().show();
	}

	/**
	 * alertDialog and progressDialog are not among the dialogs closed here.
	 */
	protected void closeAllDialogs()
	{
		Logger.debugWithTag("trade", "closeAllDlg");
		dismissDialog(lockDialog);
		dismissDialog(timeoutDialog);
		dismissDialog(disconnectDialog);
		dismissDialog(errorDialog);
		dismissDialog(orderDialog);
		dismissDialog(extraDialog);
	}

	protected void dismissDialog(Dialog dlg)
	{
		// Null-safe, and it skips dialogs that are not showing; cancel comes before dismiss so any
		// cancel listener still runs.
		if (dlg != null && dlg.isShowing())
		{
			dlg.cancel();
			dlg.dismiss();
		}
	}
}
