/*
 * Shared base for the order entry and order list views. It keeps a busy flag that is mirrored by a
 * progress dialog and by an optional list adapter, and it turns handler messages into feedback for
 * the user. A result message shows its text and may flag the password prompt. Timeout, lock and
 * disconnect messages close every tracked dialog and, unless the main activity is already
 * returning to login, show a notice that cannot be cancelled and whose OK button leaves trading.
 * The class also builds the trading password dialog, which reopens itself until the typed password
 * matches the stored one.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeBuySell_Base extends LinearLayout {
	public static final String TAG = TradeBuySell_Base.class.getSimpleName();
	/**
	 * Progress is shown only when this field is set; the dialog itself is attached to
	 * app.mainActivity, not to this activity.
	 */
	public Activity activity;
	protected QLMobile app;
	protected Context context;
	/**
	 * Set by the password dialog's OK button and consumed by its dismiss listener, so the check
	 * runs after OK but not after Cancel.
	 */
	protected boolean passwordConfirmed = false;


	protected boolean loading;
	/**
	 * Optional adapter that setLoading tells about every busy change.
	 */
	protected TradeListAdapter busyListener;

	protected Dialog firstDialog;
	protected Dialog secondDialog;
	protected Dialog thirdDialog;
	protected Dialog fourthDialog;
	protected Dialog fifthDialog;
	protected Dialog sixthDialog;
	protected Dialog confirmDialog;

	ProgressDialog progressDialog;// 缓冲框

	public TradeBuySell_Base(Context context) {
		super(context);
		this.app = ((QLMobile) context.getApplicationContext());
		this.context = context;
	}

	public TradeBuySell_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = ((QLMobile) context.getApplicationContext());
		this.context = context;
	}

	// 设置繁忙位
	protected void setBusy(boolean loading) {
		if (!loading) {
			if (this.loading) {
				this.loading = false;
			}

			dismissProgress();
			if (busyListener != null)
				busyListener.setLoading(false);
		} else {
			this.loading = true;
			showProgress();
			if (busyListener != null)
				busyListener.setLoading(true);
		}
	}

	// 消息提示操作
	protected void procMsgResult(Message msg) {

		setBusy(false);
		String errorMsg = (String) msg.obj;
		if (errorMsg.length() > 0) {
			DialogUtil.showAlert(context, "提示", errorMsg);
		}
		if (errorMsg.contains("误")) {
			// 提示含“误”字时，标记下次需弹出密码框
			Logger.debugWithTag(TAG, " PasswordFirstPopup = true");
			app.passwordFirstPopup = true;
		}
	}

	protected void procMsgTimeout(Message msg) {
		setBusy(false);
		closeAllDialogs();

		// Timeout, lock and disconnect all end with a logout once OK is pressed; when the app is
		// already returning to login, no second dialog is shown.
		if(!app.mainActivity.isReturningToLogin()){ 
			new AlertDialog.Builder(app.mainActivity)  
			.setTitle(R.string.trade_timeout_title)  
			.setMessage(R.string.trade_timeout_msg)  
			.setCancelable(false)  
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                    // 点击“确定”后的操作
	                	app.mainActivity.exitTrade();
	                
	                }  
	            })  
		.create().show(); }
	}

	/**
	 * Follows the same flow as the timeout handler, with the lock title and message.
	 */
	protected void procMsgLock(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_LOCK");
		setBusy(false);
		closeAllDialogs();
		if(!app.mainActivity.isReturningToLogin()){
			new AlertDialog.Builder(app.mainActivity)  
			.setTitle(R.string.trade_lock_title)  
			.setMessage(R.string.trade_lock_msg)  
			.setCancelable(false)  
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                    // 点击“确定”后的操作
	                	app.mainActivity.exitTrade();
	                
	                }  
	            })  
		.create().show(); }
	
	}

	/**
	 * Follows the same flow again, with the disconnect title and message.
	 */
	protected void procMsgDisconnect(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");
		setBusy(false);
		closeAllDialogs();
		if(!app.mainActivity.isReturningToLogin()){
			new AlertDialog.Builder(app.mainActivity)  
			.setTitle(R.string.trade_disconnect_title)  
			.setMessage(R.string.trade_disconnect_msg)  
			.setCancelable(false)  
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                    // 点击“确定”后的操作
	                	app.mainActivity.exitTrade();
	                
	                }  
	            })  
		.create().show(); }
	
	}

	/** 繁忙提示 */
	protected void showProgress() {
		Logger.info("------展示 缓冲框--------");
		// A progress dialog that is still visible is discarded first, so at most one is tracked at
		// a time. The new dialog can be cancelled by the user, and nothing here clears the loading
		// flag when that happens.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (activity != null) {
			progressDialog = ProgressDialog.show(app.mainActivity, "", "请稍侯……",
					true, true);
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Asks for the trading password of app.session.fundAccount. Both buttons dismiss the dialog.
	 * The dismiss listener then checks the password only if OK was pressed: on a mismatch it
	 * reopens the same dialog, and on a match it clears app.passwordFirstPopup. Cancel leaves that
	 * flag as it was.
	 */
	protected void showPasswordDialog(){
		
		final LayoutInflater factory = LayoutInflater
		.from(app.mainActivity);
		final View dialogView = factory.inflate(R.layout.trade_confirm_dlg,
				null);
		String str = new String();
		str = "您的 " + app.session.fundAccount;
		str += " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView txv = (TextView) dialogView.findViewById(R.id.txt_prompt);
		txv.setText(str);
		confirmDialog = new AlertDialog.Builder(app.mainActivity)
				.setTitle("输入交易密码")
				.setView(dialogView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								passwordConfirmed = true;
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();

		confirmDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						if (passwordConfirmed) {
							// Reset before the check, so a later dismiss without OK, from Cancel
							// or a programmatic close, does not run the check again.
							passwordConfirmed = false;
							// 密码不正确时重新弹出
							if (!checkPassword(dialogView)) {
								Dialog dlg = (Dialog) dialog;
								dlg.show();
							} else {
								Logger.debugWithTag("TradeBuySell_Base",
										"showTradeConfirmDlg-> PasswordFirstPopup = false");
								app.passwordFirstPopup = false;
							}
						}
					}
				});
		confirmDialog.show();
	
	}

	// 检验密码
	protected boolean checkPassword(View dialogView) {
		EditText edt = (EditText) dialogView.findViewById(R.id.edit_password);
		if (edt != null && edt.getText().toString().compareTo(app.tradePassword) == 0) {
			app.tradePassword = edt.getText().toString();
			app.session.password = edt.getText().toString();
			return true;
		}
		Toast.makeText(context, "交易密码不正确！", Toast.LENGTH_SHORT).show();
		app.passwordFirstPopup = true;
		return false;
	}

	protected void closeAllDialogs() {
		Logger.debugWithTag("trade", "closeAllDlg");
		closeDialog(this.firstDialog);
		closeDialog(this.secondDialog);
		closeDialog(this.thirdDialog);
		closeDialog(this.fourthDialog);
		closeDialog(this.fifthDialog);
		closeDialog(this.sixthDialog);
		closeDialog(this.confirmDialog);
	}

	
	/**
	 * Null or hidden dialogs are skipped, so closeAllDialogs can run even when only some dialogs
	 * were ever created.
	 */
	protected void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog.dismiss();
		}
	}
}
