/*
 * Signs a user in to the server, signs them out, and lets them pick from up to ten recently used
 * accounts kept in preferences. onCreate loads the remember-password flag and the stored account
 * list, then builds the handler and click listeners before initViews attaches them to views.
 * requestLogin sends two certify requests through NetRequests and copies the typed credentials
 * into the shared application object. Messages reaching the handler with what 100 and arg1 0 or 7
 * mark the login as done, show an update or notice dialog and append the account to the stored
 * list. When functionType is 257, a broker and branch must also be picked through
 * System_QSYYBList; they live in app.broker and app.branch and in each stored record.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AccountRecord;
import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PrefStore;

public class System_LoginActivity extends BaseActivity {
	
	public static final String TAG = System_LoginActivity.class.getSimpleName();

	private Button logoutButton;
	
	private TextView statusText;
	
	private Button remindButton;

	private EditText userEdit;

	private EditText passwordEdit;

	private Button loginButton;
	
	private Button retrieveButton;
	
	private Button brokerButton;

	private Button branchButton;

	private View.OnClickListener retrieveClickListener;

	private View.OnClickListener loginClickListener;

	private View.OnClickListener spinnerClickListener;
	
	private View.OnClickListener recentAccountClickListener;
	
	private View.OnClickListener remindClickListener;
	
	private View.OnClickListener logoutClickListener;
	
	private String userName;

	private String password;
	
	/**
	 * Static, so one value is shared by every instance of this screen. It is reloaded from the
	 * "remember_password" preference in onCreate and written back on each toggle.
	 */
	private static boolean rememberPassword = true;
	
	/**
	 * Holds the stored records with the most recently saved first. It is rebuilt from preferences
	 * by loadRecentAccounts each time the account picker opens.
	 */
	private ArrayList<AccountRecord> recentAccounts = new ArrayList<AccountRecord>();
	
	/**
	 * Position of the current user in the picker list, where -1 means no row is preselected. It
	 * keeps its last value when the current name matches no record.
	 */
	private int selectedAccountIndex = -1;

	private AlertDialog updateDialog;
	
	private AlertDialog noticeDialog;

	/**
	 * Server text carried by the last successful login message. showNoticeDialog shows it, or
	 * shows a default success text when it is empty.
	 */
	private String noticeText;
	
	public AlertDialog logoutDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_login);
		app = (QLMobile) this.getApplication();
		this.context = this;
		TextView titleName = (TextView) findViewById(R.id.title);
		titleName.setText("账号管理");
		// Order matters here. initViews reads recentAccounts through getSavedPassword and
		// findRecentAccount. It also passes the listener fields to setOnClickListener, so both
		// loads and initListeners must run first or the views get null listeners.
		loadRememberPassword();
		loadRecentAccounts();
		initHandler();
		initListeners();
		initViews();
	}

	@Override
	protected void onDestroy() {
		Logger.infoWithTag(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this screen's handler with the application each time it returns to the
		// front, so messages routed through app reach it.
		app.setHandler(this.handler);
	}
	
	public void initHandler() {
		this.handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress indicator is closed for every message, including those this switch
				// ignores.
				System_LoginActivity.this.closeProgress();
				switch (msg.what) {
				
				case 100:
					
					// Only arg1 0 or 7 counts as a completed login. Any other value leaves the
					// login state untouched.
					if (msg.arg1 != 13 && (msg.arg1 == 0 ||
							msg.arg1 == 7)) {

						String hint = (String) msg.obj;
						System_LoginActivity.this.noticeText = hint;
						// A non-empty update URL puts the update dialog before the notice. Its
						// cancel button falls through to showNoticeDialog, while confirming opens
						// the URL and ends the process.
						if (app.updateUrl.length() > 0) {
							//弹出版本更新对话框
							if (updateDialog == null) {
								// The dialog is built once and kept in updateDialog until
								// showNoticeDialog dismisses it and sets it to null.
								DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri uri = Uri.parse(app.updateUrl);
										intent.setData(uri);
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
										// The process exits whether or not an activity could be
										// started for the URL.
										System.exit(0);
									}
								};
								updateDialog = new AlertDialog.Builder(System_LoginActivity.this.context)
								.setTitle("版本更新提示")
								.setMessage(app.updateMessage)
								.setCancelable(false)
								.setPositiveButton("确定",updateListener)
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										System_LoginActivity.this.showNoticeDialog();
									}
								})
								.create();
							}
							updateDialog.show();
						}
						else {
							showNoticeDialog();
						}
						// The login is recorded right away, while the dialogs are still showing,
						// so app.user, app.password and loginFlag are set before the user taps
						// anything.
						app.loginFlag = true;
						
						app.user = userName;
						
						app.user = userName;
						
						app.password = password;
						
						Logger.errorWithTag(TAG, "MSG_UPDATE_DATA--->mMyApp.mUser = " + app.user);
						
						app.saveProfile(app.user, app.password);
						
						// An empty user name stands for a guest login, so the guest label is shown
						// and the logout button is hidden.
						if (userName.length() == 0) {
							statusText.setText("游客");
							logoutButton.setVisibility(View.GONE);
						} else {
							statusText.setText(userName);
							logoutButton.setVisibility(View.VISIBLE);
						}
						
						//保存该用户的信息，以便下次快速登录
						saveRecentAccount();
		
						// The main activity is refreshed only when app holds one. The focus
						// callback also needs a non-null refreshHolder.callback.
						if (app.functionType == 257) {
							if (app.mainActivity != null && app.mainActivity.refreshHolder.callback != null) {
								app.mainActivity.refreshHolder.callback.onFocused();
							}
							
							if (app.mainActivity != null) {
								app.mainActivity.refreshMailBadge();
							}

						}
					}
					break;

				case 102:
					super.handleMessage(msg);
					// These arg1 values clear the stored credentials through resetLoginState. That
					// call also sends a new certify request with empty credentials.
					if (msg.arg1 == 0
							|| msg.arg1 == 5
							|| msg.arg1 == 6
							|| msg.arg1 == 7) {
						
						resetLoginState();
					}
					break;
				case 1900:
					
					Logger.warnWithTag("IPConnect", "=========== MSG_START_PUSHMAIL_SERVICE ============");
					// setPackage limits the service intent to this app's own package. The cast
					// needs app.pushServers to really be an ArrayList of strings, or it throws
					// ClassCastException.
					Intent pushMailServiceIntent = new Intent();
					pushMailServiceIntent.putStringArrayListExtra("pushServerList", (ArrayList<String>) app.pushServers);
					pushMailServiceIntent.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(getPackageName());
					context.startService(pushMailServiceIntent);
					break;
				}
			}
		};
	}

	public void initViews() {
		userName = app.user;
		// The password starts empty and is replaced below only when remembering is on.
		password = new String();

		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this.logoutClickListener);
		
		statusText = (TextView) findViewById(R.id.txt_login_status);
		if (userName.length() == 0) {
			statusText.setText("游客");
			logoutButton.setVisibility(View.GONE);
		} else {
			statusText.setText(userName);
			logoutButton.setVisibility(View.VISIBLE);
		}
		
		userEdit = (EditText) findViewById(R.id.edit_user);
		userEdit.setText(userName);

		passwordEdit = (EditText) findViewById(R.id.edit_password);
		// getSavedPassword gives null when no stored record has this name. TextView.setText shows
		// null as empty text.
		if (rememberPassword) {
			password = getSavedPassword(userName);
		} else {
			password = "";
		}
		passwordEdit.setText(password);
		Logger.debugWithTag(TAG, "initCtrls--->name = " + userName);
		
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(loginClickListener);

		retrieveButton = (Button) findViewById(R.id.button_retrieve);
		retrieveButton.setOnClickListener(retrieveClickListener);
		
		if (app.functionType == 257) {
			retrieveButton.setText("申请账号");
		}
		
		ImageButton recentAcctButton = (ImageButton) findViewById(R.id.btn_recent_account);
		recentAcctButton.setOnClickListener(recentAccountClickListener);
		
		Button back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		remindButton = (Button) findViewById(R.id.button_remind);
		remindButton.setBackgroundResource(rememberPassword 
				? R.drawable.checkbox_check
				: R.drawable.checkbox_normal);
		remindButton.setOnClickListener(remindClickListener);
		
		// The checkbox, its label and the enclosing row all share one toggle listener, so tapping
		// any of them flips the setting.
		TextView remindText = (TextView) findViewById(R.id.txt_remind);
		remindText.setOnClickListener(remindClickListener);
		findViewById(R.id.rem_user).setOnClickListener(remindClickListener);
		
		// Restores the broker and branch from the current user's stored record. When no record
		// matches, whatever app.broker and app.branch already hold is kept and shown below.
		if (app.functionType == 257) {
			// 获取证券公司、营业部信息
			AccountRecord ar = findRecentAccount(userName);
			if (ar != null) {
				app.broker = new BrokerInfo();
				app.broker.code = ar.brokerCode;
				app.broker.name = ar.brokerName;
				
				app.branch = new BrokerInfo();
				app.branch.code = ar.branchCode;
				app.branch.name = ar.branchName;
			}
		}
		
		// For any functionType other than 257, both selector rows are hidden and their buttons get
		// no listener.
		brokerButton = (Button) findViewById(R.id.spinner_1);
		if (app.functionType == 257) {
			brokerButton.setOnClickListener(this.spinnerClickListener);
			
			if (app.broker != null && app.broker.name.length() > 0) {
				brokerButton.setText(app.broker.name);
			} else {
				brokerButton.setText("点击选择券商");
			}
			
		} else {
			View parent = findViewById(R.id.layout_1);
			parent.setVisibility(View.GONE);
		}
		
		branchButton = (Button) findViewById(R.id.spinner_2);
		if (app.functionType == 257) {
			branchButton.setOnClickListener(this.spinnerClickListener);
			
			if (app.branch != null && app.branch.name.length() > 0) {
				branchButton.setText(app.branch.name);
			} else {
				branchButton.setText("点击选择营业部");
			}
			
		} else {
			View parent = findViewById(R.id.layout_2);
			parent.setVisibility(View.GONE);
		}
	}

	public void initListeners() {
		spinnerClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.spinner_1:
				{
					Intent i = new Intent(System_LoginActivity.this,
							System_QSYYBList.class);
					Bundle b = new Bundle();
					b.putString("Title", "选择券商");
					b.putInt("Type", 0);
					i.putExtras(b);
					// The request codes 0 and 1 go unused, because onActivityResult dispatches on
					// resultCode. The picker must therefore finish with resultCode 0 for a broker
					// and 1 for a branch.
					startActivityForResult(i, 0);
				}
					break;

				case R.id.spinner_2:
				{
					// A branch list is per broker, so the broker's code is sent as QSCode and
					// picking a branch is refused until a broker exists.
					if (app.broker == null) {
						showAlert("请选择券商");
						break;
					}
					Intent i = new Intent(System_LoginActivity.this,
							System_QSYYBList.class);
					Bundle b = new Bundle();
					b.putString("Title", "选择营业部");
					b.putInt("Type", 1);
					b.putInt("QSCode", app.broker.code);
					i.putExtras(b);
					startActivityForResult(i, 1);
				}
					break;

				default:
					break;
				}
			}

		};
		
		recentAccountClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reloads the list from preferences so accounts saved since onCreate appear. The
				// returned count equals the list size, so the array fits exactly.
				int num = loadRecentAccounts();
				final String[] accounts = new String[num];
				
				int i = 0;
				for (AccountRecord item : recentAccounts) {
					if (item.account.equals(userName)) {
						selectedAccountIndex = i;
					}
					
					accounts[i++] = item.account;
				}
				
				new AlertDialog.Builder(context)
				.setTitle("选择账号")
				.setSingleChoiceItems(accounts, selectedAccountIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item taps pass a non-negative index. BUTTON_POSITIVE is -1, so only that
						// value returns early.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							
							return;
						}
						
						userName = accounts[which];
						userEdit.setText(userName);
						
						if (rememberPassword) {
							password = getSavedPassword(userName);
						} else {
							password = "";
						}
						
						passwordEdit.setText(password);																
						
						if (app.functionType == 257) {
							
							// Non-null here, since the name came from the list that was just
							// loaded. With duplicate names, this is the first stored record with
							// that name, which may not be the tapped row.
							AccountRecord ar = findRecentAccount(userName);
							
							app.broker = new BrokerInfo();
							app.broker.code = ar.brokerCode;
							app.broker.name = ar.brokerName;
							brokerButton.setText(ar.brokerName);
							
							app.branch = new BrokerInfo();
							app.branch.code = ar.branchCode;
							app.branch.name = ar.branchName;
							branchButton.setText(ar.branchName);
							
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		};
		
		remindClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is saved straight away, so the choice survives even if no login
				// follows.
				if (rememberPassword) {
					remindButton.setBackgroundResource(R.drawable.checkbox_normal);
				} else {
					remindButton.setBackgroundResource(R.drawable.checkbox_check);
				}
				rememberPassword = !rememberPassword;
				saveRememberPassword();
			}
		};
		
		loginClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.functionType == 257) {
					// Both selections are checked together first, so the user gets one combined
					// message instead of two alerts in a row.
					if (app.broker == null && app.branch == null) {

						showAlert("请选择券商和营业部");
						return;
					}

					if (app.broker == null) {

						showAlert("请选择券商");
						return;
					}

					if (app.branch == null) {

						showAlert("请选择营业部");
						return;
					}
				}
				
				if (userEdit.getText().toString().length() < 1) {

					showAlert("输入账户不能为空");
					return;
				} else if (passwordEdit.getText().toString().length() < 1) {

					showAlert("输入密码不能为空");
					return;
				}

				// The chosen broker and branch codes travel to the server in these deviceInfo
				// fields. resetLoginState sets them back to 0.
				if (app.functionType == 257) {
					app.deviceInfo.retries = app.broker.code;
					app.deviceInfo.interval = app.branch.code;

				}
				requestLogin(userEdit.getText().toString(), passwordEdit.getText().toString());
			}
		};

		retrieveClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For 257 the button opens account application with no result expected. Otherwise
				// the password-retrieval screen returns a phone number as RESULT_OK.
				if (app.functionType == 257) {
					// 调转到投资通开户
					Intent intent = new Intent();
					intent.setClass(System_LoginActivity.this, ApplyAccountActivity.class);
					startActivity(intent);

				} else {
					// 调转到行情通调取密码
					Intent intent = new Intent();
					intent.setClass(System_LoginActivity.this, RetrievePasswordActivity.class);
					
					startActivityForResult(intent, 1);
				}
			}
		};
		
		logoutClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showLogoutDialog();
			}
			
		};
	}
	
	private void requestLogin(String user, String pwd) {
		
		// Compares against the text field, which holds the same value as user, so logging in again
		// as the current user is refused.
		if (app.loginFlag && app.user.equals(userEdit.getText().toString())) {
			
			Logger.errorWithTag(TAG, "requestLogin--->error! same user");
			MessageHelper.showDialog(this.context, "该账号已登录");
			return;
		}
		
		// Cleared before sending. It becomes true again only when the handler receives a
		// completed-login message.
		app.loginFlag = false;
		
		app.setServerHandler(handler);
		
		showProgress();
		
		// A saved device token selects mode 0 and is sent along. Without one, mode 1 is used.
		String szTmpStr = app.getSavedDeviceToken();
		if (szTmpStr != null && szTmpStr.length() > 0) {
			app.deviceInfo.deviceToken = szTmpStr;
			app.deviceInfo.mode = 0;
		} else {
			app.deviceInfo.mode = 1;
		}
		// The first request carries the old app.user and app.password. This must come before they
		// are overwritten below, and the second request carries the newly typed pair.
		NetRequests.sendCertifyInfo(app.serverNet, app.deviceInfo, app.user, app.password);
		NetRequests.sendCertifyRequest5(app.serverNet, app.deviceInfo,
				user, pwd);
		
		//保存当前用户现在输入的值
		this.userName = user;
		this.password = pwd;
		
		// Captured before app.user changes. app.user takes the typed name even before any reply,
		// so a failed login leaves it set while loginFlag stays false.
		app.previousUser = app.user;
		
		app.user = this.userName;
		
		app.user = this.userName;
		
		app.password = this.password;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		Bundle data;
		String buttonText;
		
		// Dispatch is on resultCode: RESULT_OK (-1) comes from password retrieval, 0 from a broker
		// pick and 1 from a branch pick. A cancelled picker (0 with no intent) stops at the null
		// checks.
		switch (resultCode) {
		case RESULT_OK:
			if (intent == null)
				break;
			data = intent.getExtras();
			if (data == null)
				break;
			
			// A non-empty phone number becomes the account name, and the old password is cleared
			// so the user types a new one.
			String phoneNumber = data.getString("phone");
			if (phoneNumber.length() > 0) {
				userEdit.setText(phoneNumber);
				passwordEdit.setText("");
				passwordEdit.requestFocus();
			}

			break;

		case 0: // 0:券商
			if (intent == null)
				break;
			data = intent.getExtras();
			if (data == null)
				break;
			
			app.broker = new BrokerInfo(data.getString("data_name"), 
					data.getString("data_shortkey"),
					data.getInt("data_code"));
			
			// The new label is compared with the button's old text before it is replaced. For
			// example, a current label "A" and a returned "B" drop app.branch and reset the branch
			// button, while a returned "A" keeps the branch.
			buttonText = data.getString("button_text");
			if (!brokerButton.getText().toString().equals(buttonText)) {
				app.branch = null;
				branchButton.setText("点击选择营业部");
			}

			if (buttonText != null && buttonText.length() > 0) {
				brokerButton.setText(buttonText);
			} else {
				brokerButton.setText("点击选择券商");
			}
			
			break;
			
		case 1: // 1:营业部
			
			if (intent == null)
				break;
			data = intent.getExtras();
			if (data == null)
				break;
			// Unlike a broker pick, choosing a branch leaves the broker untouched.
			app.branch = new BrokerInfo(data.getString("data_name"), 
					data.getString("data_shortkey"),
					data.getInt("data_code"));
			buttonText = data.getString("button_text");
			if (buttonText != null && buttonText.length() > 0) {
				branchButton.setText(buttonText);
			} else {
				branchButton.setText("点击选择营业部");
			}
			
			break;
		
		}
		
		super.onActivityResult(requestCode, resultCode, intent);

	}
	
	private void showNoticeDialog() {
		
		Logger.errorWithTag(TAG, "showNoticeDlg");
		
		int flag = 1;
		String message = new String();	
		
		message = noticeText;
		String title = "提示";
		
		// Both cached dialogs are discarded, so each call builds a fresh notice with the current
		// text.
		if (updateDialog != null) {
			
			updateDialog.dismiss();
			updateDialog.cancel();
			updateDialog = null;
		}
		if (noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog.cancel();
			noticeDialog = null;
		}

		// Always true after the clearing above. An empty server text gives the default success
		// message, and a non-empty one gets the notice title.
		if (noticeDialog == null) {
			if (message.length() <= 0) {
				title = "提示";
				message = "登录成功";
				if (userName.length() == 0) {
					//游客登录不提示
					flag = 0;
				}
			} else {
				title = "通告";
			}
		}
		
		// Flag 0 means a guest login with no server text, so no dialog is shown at all.
		if (flag == 0) {
			return;
		}
		if (noticeDialog == null) {
			
			// Confirming the notice closes this screen.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
				}
			};
			
			noticeDialog = new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setCancelable(false)
					.setPositiveButton("确定", listener).create();
		} else if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
		
		if (noticeDialog != null)
			noticeDialog.show();
	}
	
	private void showLogoutDialog() {
		// The confirm dialog is built on first use and reused, so its message keeps the user name
		// from that moment.
		if (logoutDialog == null) {
			
			DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both answers sign out. Confirming also clears the local stock list first,
					// through app.clearMyStock.
					new AlertDialog.Builder(System_LoginActivity.this.context)
					.setTitle("提示")
					.setMessage("您是否要清空本地自选股？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.clearMyStock();
							
							//注销
							resetLoginState();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							resetLoginState();							
						}
					})
					.create()
					.show();		
				}
			};
			
			logoutDialog = new AlertDialog.Builder(System_LoginActivity.this.context)
			.setTitle("注销账号")
			.setMessage("您确认要注销" + app.user + "吗？\n注销之后，此账号将不再作为默认账号自动登录。")
			.setPositiveButton("确定", logoutListener)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;					
				}
			}).create();
		}
		logoutDialog.show();	
	}
	
	void resetLoginState() {
		showProgress();
		
		app.setServerHandler(handler);
		
		// Sent with the credentials still in effect, before app.logout and before they are
		// blanked.
		NetRequests.sendCertifyInfo(app.serverNet, app.deviceInfo, app.user, app.password); 
		
		app.logout();
		
		statusText.setText("未登录");
		
		// For 257 the broker, branch and their deviceInfo codes are cleared, so the next login
		// requires picking them again.
		if (app.functionType == 257) {
			app.broker = null;
			app.branch = null;
			app.deviceInfo.retries = 0;
			app.deviceInfo.interval = 0;
			
			brokerButton.setText("点击选择券商");
			branchButton.setText("点击选择营业部");
		}
		
		app.loginFlag = false;
		
		app.user = "";
		
		app.password = "";
		
		userName = app.user;
		password = app.password;
		
		userEdit.setText(userName);
		
		passwordEdit.setText(password);
		
		// Sent after the fields are blanked, so this certify request carries empty user and
		// password strings.
		NetRequests.sendCertifyRequest5(app.serverNet, app.deviceInfo, app.user, app.password);
		
		// The main activity is moved to tab 0 when its current menu id is 13 or 14.
		if (app.mainActivity != null
				&& (app.mainActivity.getCurrentMenuId() == 14 || app.mainActivity.getCurrentMenuId() == 13)) {
			app.mainActivity.setCurrentTab(0);
		}
		
		if (app.mainActivity != null) {
			app.mainActivity.refreshMailBadge();
		}
		
		
	}
	
	void loadRememberPassword() {

		// The same preference store, "recent_account_hq", holds both this flag and the account
		// list. An absent flag reads as true.
		PrefStore p = new PrefStore(this, "recent_account_hq");
		
		rememberPassword = p.getBoolean("remember_password", true);
	}
	
	void saveRememberPassword() {
		PrefStore p = new PrefStore(this, "recent_account_hq");
		
		p.putBoolean("remember_password", rememberPassword);
	}
	
	/**
	 * The stored value is comma-separated records whose fields are split by
	 * AccountRecord.splitRecord. The method returns the number of records, or 0 when nothing is
	 * stored.
	 */
	int loadRecentAccounts() {
		recentAccounts.clear();
		PrefStore p = new PrefStore(this.context, "recent_account_hq");
		String raw = p.getString("accounts");
		
		if (raw == null) {
			return 0;
		}
		
		// String.split drops trailing empty strings. For example, ",," splits to zero elements,
		// which is the only way to reach the zero-length case.
		String[] strings = raw.split(",");
		int originalLen = strings.length;
		
		if (originalLen == 0) {
			return 0;
		}
		
		// 最近保存的账号排在前面
		for (int i = 0; i < originalLen; i++) {
			// Reads from the end, since new records are appended. For example, "a-1,b-2" yields
			// [b, a] and returns 2.
			String string = strings[originalLen - 1 - i];
			String[] subStrings = AccountRecord.splitRecord(string);
			
			// A 257 record has six fields: account, password, broker name, broker code, branch
			// name and branch code. Either code field throws NumberFormatException if it is not
			// numeric.
			if (app.functionType == 257) {
				AccountRecord ar = new AccountRecord(subStrings[0],
						subStrings[1], subStrings[2], Integer.parseInt(subStrings[3]),
						subStrings[4], Integer.parseInt(subStrings[5]));

				recentAccounts.add(ar);
			} else {
				AccountRecord ar = new AccountRecord(subStrings[0], subStrings[1]);
				recentAccounts.add(ar);
			}
			
		}
		
		return originalLen;
	}
	
	void saveRecentAccount() {
		// Only a guest login, with both fields empty, is skipped. An empty password alone is still
		// saved.
		if (userName.length() == 0 && password.length() == 0) {
			Logger.errorWithTag(TAG, "saveRecentAccount--->customer");
			return;
		}
		
		PrefStore p = new PrefStore(this, "recent_account_hq");
		String raw = p.getString("accounts");
		// '-' parts a record's fields and ',' the records, so the fields keep them escaped
		String user = AccountRecord.escapeField(userName), pwd = AccountRecord.escapeField(password);
		// Names are escaped only for 257. For other types these stay null and are never used.
		String brokerName = app.functionType == 257 ? AccountRecord.escapeField(app.broker.name) : null;
		String branchName = app.functionType == 257 ? AccountRecord.escapeField(app.branch.name) : null;
		
		// With nothing stored yet, the new record becomes the whole value.
		if (raw == null) {
			if (app.functionType == 257) {
				raw = user + "-" + pwd +
						"-" + brokerName + "-" + app.broker.code +
						"-" + branchName + "-" + app.branch.code;
			} else {
				raw = user + "-" + pwd;
			}
		} else {
			String[] strings = raw.split(",");
			int originalLen = strings.length;
			
			int i;			
			// Reached only when the stored value is made of commas alone. The record is appended
			// without a separator.
			if (originalLen == 0) {
				if (app.functionType == 257) {
					raw = raw + user + "-" + pwd +
							"-" + brokerName + "-" + app.broker.code +
							"-" + branchName + "-" + app.branch.code;
				} else {
					raw += user + "-" + pwd;
				}
			} else {
				// An exact match of the whole serialized record returns without writing. An
				// unchanged account keeps its place, while one with a new password or branch is
				// added as a further record.
				for (i = 0; i < originalLen; i++) {
					
					if (app.functionType == 257) {
						if (strings[i].compareTo(user + "-" + pwd + 
								"-" + brokerName + "-" + app.broker.code + "-" + branchName + "-" + app.branch.code) == 0)
						{
							return;
						}
					} else {
						if (strings[i].compareTo(user + "-" + pwd) == 0)
						{
							return;
						}
					}
				}
				
				// Fewer than ten records: the new one is appended after a comma.
				if (originalLen < 10) {
					raw += ",";
					if (app.functionType == 257) {
						raw = raw + user + "-" + pwd +
								"-" + brokerName + "-" + app.broker.code +
								"-" + branchName + "-" + app.branch.code;
					} else {
						raw += user + "-" + pwd;
					}
				} else {
					// 最多保存10个账号，去掉最早的一个
					int index = raw.indexOf(',');
					
					// Cuts everything up to the first comma, which drops the oldest record. For
					// example, "r1,...,r10" becomes "r2,...,r10,new".
					String temp = raw.substring(index + 1);
					
					temp += ",";
					
					if (app.functionType == 257) {
						raw = temp + user + "-" + pwd +
								"-" + brokerName + "-" + app.broker.code +
								"-" + branchName + "-" + app.branch.code;
					} else {
						raw = temp + user + "-" + pwd;
					}
				}
			}			
		}
		
		Logger.errorWithTag(TAG, "saveRecentAccount--->" + userName);
		p.putString("accounts", raw);
	}
	
	String getSavedPassword(String name) {
		// Returns the password of the first record with this account name. Returns null when none
		// matches.
		for (AccountRecord ar : recentAccounts) {
			if (ar.account.equals(name)) {
				return ar.password;
			}
		}
		
		return null;
	}
	
	AccountRecord findRecentAccount(String name) {
		// Returns the first record with this account name, or null when none matches. Callers that
		// may get null check for it, as initViews does.
		for (AccountRecord ar : recentAccounts) {
			if (ar.account.equals(name)) {
				return ar;
			}
		}
		
		return null;
	}
}
