/*
 * Shows the last-login details (account, client name, date, time, IP, MAC) in a modal dialog that
 * can only be closed with its close button. One shared instance keeps the current dialog, and each
 * call cancels the dialog that is still showing before it builds a new one. The "do not show
 * again" checkbox reads and writes the trade_setting preference checkbox_trade_setting_xxhx_hide.
 * It also copies that value into app.testMode, which decides whether later calls show the dialog.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

/**
 * 弹出登录信息提示的对话框
 */
public class TradeLoginMsgDialog {
	
	// log打印识别码
    public static final String TAG = TradeLoginMsgDialog.class.getSimpleName();
	QLMobile app;
    private Context context;
    /**
     * This is the single shared instance, created on the first getInstance call.
     */
    private static TradeLoginMsgDialog instance = null;
    private AlertDialog dialog = null;
    
	private TradeLoginMsgDialog(QLMobile app, Context context) {
		this.app = app;
        this.context = context;
	}

	
    /**
     * The app and context passed in are used only on the first call; later calls return the
     * existing instance and ignore both arguments.
     */
    public static synchronized TradeLoginMsgDialog getInstance(QLMobile app,Context context) {
        if (instance == null) {
            instance = new TradeLoginMsgDialog(app,context);
        }
        return instance;
    }
    
    public void showLoginMessage(Context context,String sAccount,String sClientName,
            String sLastLoginDate,String sLastLoginTime,String sLastLoginIP,String sLastLoginMAC,boolean show) {
		// The stored context is replaced so that the dialog inflates and attaches to the caller's
		// current context.
		this.context=context;
		app.tradeSettings=context.getSharedPreferences("trade_setting",
                Activity.MODE_PRIVATE);
		// 更新登录信息提示状态
		app.testMode=app.tradeSettings.getBoolean("checkbox_trade_setting_xxhx_hide", false);
		
		// Passing show as true forces the dialog to appear; otherwise it appears only while the
		// saved hide flag is false.
		if (show || !app.testMode) {
			// Cancelling the previous dialog keeps at most one login dialog on screen.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			// 登录信息提示界面的xml布局
			final View view = LayoutInflater.from(this.context).inflate(
					R.layout.trade_login_msg_return, null);
			// 放置登录信息内容的TextView
			TextView txt_msg = (TextView) (view.findViewById(R.id.txt_msg));

			String msg = String
					.format("资金账号：%s\n客户姓名：%s\n上次登录日期：%s\n上次登录时间：%s\n上次登录IP：%s\n上次登录MAC：%s\n",
							sAccount, sClientName, sLastLoginDate,
							sLastLoginTime, sLastLoginIP, sLastLoginMAC);
			txt_msg.setText(msg);
			// 设置不再提示的勾选状态
			Logger.debugWithTag(TAG, "show : mTradeLoginXXHXMsgHide = "
					+ app.testMode);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			// The checkbox starts from the saved flag; a change updates app.testMode and is
			// written back right away.
			checkBox.setChecked(app.testMode);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					app.testMode = isChecked;
					// 保存不再提示的勾选状态
					SharedPreferences.Editor editor = TradeLoginMsgDialog.this.context
							.getSharedPreferences("trade_setting",
									Activity.MODE_PRIVATE).edit();
					editor.putBoolean("checkbox_trade_setting_xxhx_hide",
							app.testMode);
					// commit writes the preference synchronously, so the next showLoginMessage
					// call reads the new value.
					editor.commit();
				}

			});
			// 创建显示信息的对话框,无确定按钮，关闭时自动隐藏
			dialog = new AlertDialog.Builder(this.context).setTitle("信息回显")
					.setView(view).setCancelable(false)
					.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create();

			dialog.show();
		}

	}
	

}
