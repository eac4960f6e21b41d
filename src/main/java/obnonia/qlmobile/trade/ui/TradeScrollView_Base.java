/*
 * Serves as the base ScrollView for trade panels. It keeps the application reference and context,
 * one progress dialog, and seven dialog slots that subclasses fill and closeAllDialogs closes
 * together. Progress is shown only once a subclass has assigned activity.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.Logger;

public class TradeScrollView_Base extends ScrollView
{
	ProgressDialog progressDialog;
	Activity activity;
	protected Dialog firstDialog;
	protected Dialog secondDialog;
	protected Dialog thirdDialog;
	protected Dialog fourthDialog;
	protected Dialog fifthDialog;
	protected Dialog sixthDialog;
	protected Dialog seventhDialog;
	// loading data
	protected boolean loading = false;
	// Reference to the application
	protected QLMobile app;
	protected Context context;

	/**
	 * The one- and two-argument constructors take the application from the context; the
	 * three-argument one sets neither app nor context.
	 */
	public TradeScrollView_Base(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public TradeScrollView_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public TradeScrollView_Base(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	protected void showProgress()
	{
		// 如果存在，取消它
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}

		// activity is never assigned in this class; while it is null, no dialog is shown. The
		// dialog is attached to the activity's parent and is indeterminate and cancelable.
		if (activity != null)
		{
			progressDialog = ProgressDialog.show(activity.getParent(), "", "请稍侯……", true, true);
		}
	}

	protected void hideProgress()
	{
		// Closes the dialog whether or not it is still showing and clears the field, so a later
		// showProgress starts fresh.
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 关闭所有7个对话框
	protected void closeAllDialogs()
	{
		Logger.debugWithTag("trade", "closeAllDlg");
		closeDialog(firstDialog);
		closeDialog(secondDialog);
		closeDialog(thirdDialog);
		closeDialog(fourthDialog);
		closeDialog(fifthDialog);
		closeDialog(sixthDialog);
		closeDialog(seventhDialog);
	}

	// 关闭某个对话框
	protected void closeDialog(Dialog dialog)
	{
		// Empty slots and dialogs already closed are skipped. The slot fields are not cleared, so
		// the same dialogs can be closed again on a later call.
		if (dialog != null && dialog.isShowing())
		{
			dialog.cancel();
			dialog.dismiss();
		}
	}
}
