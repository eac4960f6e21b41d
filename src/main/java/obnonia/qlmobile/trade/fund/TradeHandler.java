/*
 * Turns the error-side replies of the trade connection into screens on a TradeBaseActivity. For
 * 201, a non-empty text is shown in an alert built on activity.quoteListH. Codes 202 to 204 hand
 * the message to the activity's lock, timeout and disconnect dialogs. Each of the four cases first
 * calls updateListView.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * 基金交易界面的应答Handler：子类先处理200等数据消息，
 * 这里处理出错(201)、锁屏(202)、超时(203)和断开(204)。
 */
public class TradeHandler extends Handler {
	protected TradeBaseActivity activity;

	public TradeHandler(TradeBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 201: // 错误信息
			activity.updateListView();
			String text = (String) msg.obj;
			if (text != null && text.length() > 0) {
				// A null or empty text skips the alert, but the list is still refreshed.
				new AlertDialog.Builder(activity.quoteListH).setTitle("提示")
						.setMessage(text).setPositiveButton("确定", null).create().show();
			}
			break;
		case 202: // 锁屏
			activity.updateListView();
			activity.showLockDialog(msg);
			break;
		case 203: // 超时
			activity.updateListView();
			activity.showTimeoutDialog(msg);
			break;
		case 204: // 断开连接
			activity.updateListView();
			activity.showDisconnectDialog(msg);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
