/*
 * Runs an SMS verification screen: one button requests a code for the entered phone number, and
 * the other submits the phone and password. Both requests go out through NetRequests with the
 * application's server handle, after this screen's handler is set as the server handler. Replies
 * come back to that handler: errors and timeouts show dialogs, and a what 100 reply is handled by
 * its arg1. An arg1 of 20 saves the submitted phone and password to preferences and finishes with
 * result 2. The back key is replaced by an exit confirmation.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PrefStore;

public class SMSActivity extends BaseActivity
{
  public static final String TAG = SMSActivity.class.getSimpleName();
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button sendSmsButton;
	private Button qualifyButton;
	private String phone;
	private String password;

	private View.OnClickListener sendSmsClickListener;
	private View.OnClickListener qualifyClickListener;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_sms);

		// app, context and handler are inherited fields assigned here; the handler and listeners
		// below read them.
		app = (QLMobile) getApplication();
		context = SMSActivity.this;

		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText("短信验证");
		initHandler();
		// Listeners must be built before initViews attaches them, or the buttons would be given
		// null listeners.
		initListeners();
		initViews();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
		// Only the general handler is set here; the server handler is set just before each
		// request.
		app.setHandler(handler);
	}
	 
	protected void initHandler()
	{
		this.handler = new MessageHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 102:
					handleErrorMessage(msg);
					break;
				case 106:
					handleTimeoutMessage(msg);
					break;
				case 100:
					closeProgress();
					TradeResponse tr;
					// With arg1 20 the result code 2 goes back to the caller. With 21 a dialog
					// shows the text of field 38 from the first row of the response. Any other
					// arg1 only closes the progress.
					if (msg.arg1 == 20) {
						saveSmsValue();
						Intent intent = new Intent();
						setResult(2, intent);
						finish();
					}
					else if (msg.arg1 == 21) {
						tr = (TradeResponse) msg.obj;
						tr.moveToFirst();
						final String prompt = tr.getString(38);
						new AlertDialog.Builder(context)
						.setTitle("提示")												
						.setMessage(prompt)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).create().show();
					}
					break;
				default:  
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initViews()
	{
		 ((ImageButton) findViewById(R.id.add_btn)).setVisibility(View.INVISIBLE);
		 ((Button) findViewById(R.id.search_btn)).setVisibility(View.INVISIBLE);

		 Button backButton = (Button)findViewById(R.id.btn_back);
		 // The on-screen back button is hidden, so the user leaves through the back key handled in
		 // onKeyDown.
		 backButton.setVisibility(View.INVISIBLE);
		 backButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 finish();
			 }
		 });

		 phoneEdit = (EditText)findViewById(R.id.edit_sms_1);
		 passwordEdit = (EditText)findViewById(R.id.edit_sms_2);
		 sendSmsButton = (Button)findViewById(R.id.btn_sms_1);
		 sendSmsButton.setOnClickListener(sendSmsClickListener);
		 qualifyButton = (Button)findViewById(R.id.btn_sms_qualify);
		 qualifyButton.setOnClickListener(qualifyClickListener);
	}

	protected void initListeners()
	{
		sendSmsClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = phoneEdit.getText().toString();
				if (str.length() < 1) {
					MessageHelper.showDialog(context, "手机号码不能为空！");
					return;
				}
				requestSmsCode(phoneEdit.getText().toString());
			}
		};
		this.qualifyClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = phoneEdit.getText().toString();
				if (str.length() < 1) {
					MessageHelper.showDialog(context, "手机号码不能为空！");
					return;
				}
				// The phone is checked before the password. Only emptiness is tested here, with no
				// length rule.
				str = passwordEdit.getText().toString();
				if (str.length() < 1) {
					MessageHelper.showDialog(context, "通讯密码不能为空！");
					return;
				}
				submitSmsCode(phoneEdit.getText().toString(), passwordEdit.getText().toString());
			}
		};
	}

	public void requestSmsCode(String p_strPhone)
	{
		showProgress();
		app.setServerHandler(handler);
		NetRequests.sendPasswordResetRequest(app.serverNet, app.deviceInfo, p_strPhone);
	}

	public void submitSmsCode(String p_strPhone , String p_strPwd)
	{
		showProgress();
		// Kept so saveSmsValue can store them when the success reply arrives; requestSmsCode does
		// not set them.
		this.phone = p_strPhone;
		this.password = p_strPwd;
		app.setServerHandler(handler);
		NetRequests.sendRegisterRequest(app.serverNet, app.deviceInfo, p_strPhone , p_strPwd);
	}

	protected void saveSmsValue() {
		// Both values go into the "sms" preference store under fixed keys. If no submit happened
		// before a success reply, null values are written.
		PrefStore smsPref = new PrefStore(context, "sms");
		smsPref.putString("sms_phone", phone);
		smsPref.putString("sms_password", password);
		Logger.debugWithTag(TAG, "saveSMSValue--->m_strPhone = " + phone);
	}

	protected void handleErrorMessage(Message msg)
	{
		Logger.debugWithTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String)msg.obj);
		closeProgress();
		final String err = (String) msg.obj;
		// An empty error text shows no dialog and is only logged.
		if (err.length() > 0) {
			DialogUtil.showAlert(context, "提示", err);
		} else {
			Logger.errorWithTag(TAG, "err.length()==" + err.length());
		}
	}

	protected void handleTimeoutMessage(Message msg)
	{
		Logger.debugWithTag(TAG, "proc_MSG_TIMEOUT");
		closeProgress();
		new AlertDialog.Builder(context)
		.setTitle(R.string.trade_timeout_title)
		.setMessage(R.string.trade_timeout_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Confirming sets result -1, the value of RESULT_OK, and finishes. Cancel does nothing,
		// yet the key is still consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent();
					setResult(-1, intent);
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
