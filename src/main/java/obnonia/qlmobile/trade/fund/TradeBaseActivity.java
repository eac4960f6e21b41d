/*
 * Subclasses call super.onCreate first, which fills myApp and picks quoteListH, and then create
 * their handler. onResume marks the activity as current and registers that handler, so replies
 * reach whichever screen is shown. The timeout, lock and disconnect dialogs cannot be dismissed
 * and leave trading through mainActivity.exitTrade. Only one progress dialog at a time is tracked.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

/**
 * 基金交易界面基类：持有应用、交易应答Handler与对话框。
 * 嵌在FundTradeActivity的标签页中时，对话框建在父Activity上。
 */
public class TradeBaseActivity extends Activity {
	public QLMobile myApp;
	public Context context;
	/** 交易应答Handler，onResume时登记到交易连接 **/
	public TradeHandler handler;
	/** 对话框所属的界面 **/
	public Context quoteListH;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (QLMobile) getApplication();
		context = this;
		// Fixed at creation: the tab host when the activity is embedded, otherwise this activity.
		quoteListH = (getParent() != null) ? getParent() : this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		myApp.currentActivity = this;
		// Null for subclasses that set no handler, such as OpenAccount2Activity, which then
		// register nothing here.
		if (handler != null) {
			myApp.setTradeHandler(handler);
		}
	}

	/** 提示框，确定只关闭对话框 **/
	public void showMessageDialog(String title, String message) {
		new AlertDialog.Builder(quoteListH).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create().show();
	}

	public void showTimeoutDialog(Message msg) {
		showExitDialog(R.string.trade_timeout_title, R.string.trade_timeout_msg);
	}

	public void showLockDialog(Message msg) {
		showExitDialog(R.string.trade_lock_title, R.string.trade_lock_msg);
	}

	public void showDisconnectDialog(Message msg) {
		showExitDialog(R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
	}

	private void showExitDialog(int title, int message) {
		// Not cancelable: 确定, which leaves trading, is the only way out.
		new AlertDialog.Builder(quoteListH).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						myApp.mainActivity.exitTrade();
					}
				}).create().show();
	}

	public void showProgress() {
		// Closes any dialog still open first, so the field never loses track of one.
		updateListView();
		progressDialog = ProgressDialog.show(quoteListH, "", "请稍侯……", true, true);
	}

	/** 列表数据到达后调用：关闭等待框 **/
	protected void updateListView() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
