/*
 * Runs the screen where a user enters a phone number and either registers or requests a password.
 * Each button checks the number, shows progress and sends a request through NetRequests. The reply
 * arrives at resultHandler, which this activity registers with the application on resume and again
 * before each request. A message with what 100 closes the progress and finishes the screen with
 * RESULT_OK and the phone number, after showing any notice text the reply carries.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.MessageHelper;

public class RetrievePasswordActivity extends BaseActivity
{
	/**
	 * Receives the replies to both requests, so it must be the application's current handler
	 * before a request goes out.
	 */
	Handler resultHandler;
	Context activityContext;

	private TextView titleView;
	private ProgressDialog progressDialog;
	private EditText phoneEdit;
	private String phoneNumber;
	private Button registButton; //用户注册
	private Button getPasswordButton; //获取密码

	QLMobile mobileApp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("用户注册/密码获取");
		mobileApp = (QLMobile) getApplication();

		activityContext = this;
		progressDialog = null;

		ImageButton additionButton = (ImageButton) findViewById(R.id.add_btn);
		additionButton.setVisibility(View.INVISIBLE);
		Button addButton = (Button) findViewById(R.id.search_btn);
		addButton.setVisibility(View.INVISIBLE);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit = (EditText) findViewById(R.id.edit_phonenum);
		registButton = (Button) findViewById(R.id.button_regist);
		registButton.setOnClickListener(registClickListener);
		getPasswordButton = (Button) findViewById(R.id.button_getpassword);
		getPasswordButton.setOnClickListener(getPasswordClickListener);
		
		// Handles only what 100; every message, handled or not, still falls through to the
		// superclass handler afterwards.
		resultHandler = new MessageHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					closeProgress();
					final Intent intent = new Intent();
					intent.putExtra("phone", phoneNumber);

					// The reply must carry a non-null String in obj, since its length is read
					// right away.
					final String notice = (String) msg.obj;
					// With a notice, the result waits until the user confirms the dialog and also
					// carries the notice as "msg"; with an empty notice the screen finishes at
					// once with only "phone".
					if (notice.length() > 0) {
						new AlertDialog.Builder(activityContext)
								.setTitle("通告")
								.setMessage(notice)
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface arg0,
													int arg1) {
												intent.putExtra("msg", notice);
												setResult(RESULT_OK, intent);
												finish();
											}
										}).show();

					} else {
						setResult(RESULT_OK, intent);
						finish();
					}
					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// SMSActivity also calls setHandler, so this re-registers the handler each time the screen
		// returns to the foreground.
		mobileApp.setHandler(resultHandler);
	}

	// 点击用户注册执行的操作
	private View.OnClickListener registClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			phoneNumber = phoneEdit.getText().toString();
			if (!validatePhone(phoneNumber))
				return;

			mobileApp.setHandler(resultHandler);
			// The version text is read from resources before each request and stored on the
			// application before it is sent.
			mobileApp.versionName = getResources().getText(R.string.version).toString();

			showProgress();
			// The progress shown above is closed only in the handler's case 100, so it stays up
			// until that reply arrives.
			NetRequests.sendUserLogin(mobileApp.mainNet, mobileApp.versionName, phoneNumber);
		}
	};

	// 点击获取密码执行的操作
	private View.OnClickListener getPasswordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			phoneNumber = phoneEdit.getText().toString();
			if (!validatePhone(phoneNumber))
				return;

			mobileApp.setHandler(resultHandler);
			mobileApp.versionName = getResources().getText(R.string.version).toString();

			showProgress();
			NetRequests.sendUserLogout(mobileApp.mainNet, mobileApp.versionName, phoneNumber);
		}
	};

	/**
	 * Accepts exactly 11 characters of any kind, for example "13800000000"; an empty string gets
	 * the empty-number dialog, and "1380000" gets the wrong-number dialog.
	 */
	private boolean validatePhone(String pnum) {
		boolean r = false;

		if (pnum.length() < 1) {
			MessageHelper.showDialog(activityContext, "手机号不能为空！");
		} else if (pnum.length() != 11) {
			MessageHelper.showDialog(activityContext, "手机号错误！");
		} else {
			r = true;
		}

		return r;
	}

}
