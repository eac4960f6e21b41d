/*
 * Runs the startup screen: it reads a display time from the config file, then posts message 10 to
 * its own handler after that delay, and the handler drives the rest. Message 10 either logs in or
 * first goes through SMS registration. Server replies come back to the same handler: a successful
 * update-check reply (message 100, arg1 0 or 7) leads to the upgrade dialog or straight to the
 * intro or main tab screen. Error and reconnect replies (102, 106, -1, -100) lead to retry
 * dialogs. The handler, the smsChecked flag and the shared app fields (user, accountNo, password,
 * updateChecked) tie these steps together, so the handler must exist before any request is sent.
 */
package obnonia.qlmobile.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AccountRecord;
import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PrefStore;

public class SplashActivity extends BaseActivity {
	private static final String logTag = SplashActivity.class.getSimpleName();

	// 所需权限列表
	public static final String[] requiredPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * Set when the server confirms SMS registration (message 100, arg1 20) or SMSActivity returns
	 * result code 2; message 10 then skips the SMS step and logs in directly.
	 */
	private boolean smsChecked = false;// 短信登录是否验证成功
	private View progressBar;
	private TextView progressText;// 进度条文字
	/**
	 * Built only once and reused, so repeated update notices show the same dialog instead of
	 * stacking new ones.
	 */
	private AlertDialog updateDialog;
	/**
	 * Milliseconds to wait before posting message 10, read from the splash section of
	 * qlmobile.cfg; 0 also hides the splash view.
	 */
	private int splashDelay;
	/**
	 * Text taken from the update-check reply and forwarded to the next screen as the "notice"
	 * extra.
	 */
	private String noticeText;

	/**
	 * Read from the launching intent and passed unchanged to MainTabHost.
	 */
	private int startTag;

	private String smsPhone;
	private String smsPassword;
	/**
	 * Filled by app.loadProfile in login(); key is used as the account and user, value as the
	 * password.
	 */
	private MailModels.TextPair loginInfo;// 自动登录账号密码

	/**
	 * Forwarded to MainTabHost as "openpricealarmlistTag".
	 */
	private int openPriceAlarmTag = 0;// 到价提醒列表标记

	// 最近登录账户列表
	private ArrayList<AccountRecord> recentAccounts = new ArrayList<AccountRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// Defaults to 0 when the launching intent carries no such extra.
		startTag = getIntent().getIntExtra("startTag", 0);
		openPriceAlarmTag = app.getPriceAlarmTag();
		Logger.errorWithTag(logTag, "onCreate--->openpricealarmlistTag = "
				+ openPriceAlarmTag);
		Logger.errorWithTag("startTag", startTag + "splash");

		app = (QLMobile) getApplication();
		context = this;
		loginInfo = new MailModels.TextPair();

		// Android 6.0权限动态获取
		checkPermissions();

		// 消息处理
		handler = new MessageHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Hides the progress bar and leaves for the next screen without any further check.
				case -10001:
					progressBar.setVisibility(View.GONE);
					goToHome();
					break;
				case -100:
				case -1:
				case 106: // 用户登录结果通知
					// Message -100, -1 and 106 share this branch. With at least one active main
					// connection and a connected server link, login is resent through mainNet
					// using the stored account, password and session key. Otherwise the stored
					// credentials are cleared and a retry dialog is shown.
					if (app.mainNet.getActiveCount() > 0 && app.serverNet.isConnected()) {
						// 重登录
						progressBar.setVisibility(View.VISIBLE);
						// 检查升级
						app.updateChecked = false;

						// 登录到首页
						app.setHandler(handler);
						// updateChecked is reset first, so the next successful update reply runs
						// the upgrade check again.
						NetRequests.sendCertifyLogin(app.mainNet, app.deviceInfo,
								app.accountNo, app.password,
								app.sessionKey, "phone=" + app.getPhoneNumber(),
								0, "0");
					} else {
						// 用户ID
						app.user = "";
						// 资金账号
						app.accountNo = "";
						// 密码
						app.password = "";
						progressBar.setVisibility(View.GONE);
						// Drops any dialog still open from an earlier failure, so repeated
						// failures leave only one dialog on screen.
						if (reloginDialog != null) { // 防止重复提示
							reloginDialog.dismiss();
							reloginDialog.cancel();
							reloginDialog = null;
						}
						try {
							reloginDialog = new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("网络连接异常，请检查网络是否开启，或退出重试！")
									.setCancelable(false)
									.setPositiveButton("重试",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// 显示登录进度
													progressBar
															.setVisibility(View.VISIBLE);
													login();
												}
											})
									.setNegativeButton("退出",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													finish();
													// Ends the whole process, not just this screen.
													System.exit(0);
												}
											}).create();
							reloginDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				case 100: // 更新数据通知
					// arg1 20 means the SMS registration sent by smsLogin succeeded, so the phone
					// and password held in fields are saved for later launches.
					if (msg.arg1 == 20) {
						smsChecked = true;
						saveSmsValue();
						if (!app.updateChecked) {
							// 若短信登录之后没有检查更新，则进入登录
							login();
						}
					} else if (msg.arg1 == 0 || msg.arg1 == 7) {
						noticeText = (String) msg.obj;
						if (app.updateUrl.length() > 0) {
							if (updateDialog == null) {
								// 升级提示
								updateDialog = new AlertDialog.Builder(context)
										.setTitle("版本更新提示")
										.setMessage(app.updateMessage)
										.setCancelable(false)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														Intent myIntent = new Intent();
														myIntent.setAction("android.intent.action.VIEW");
														myIntent.setData(Uri.parse(app.updateUrl));
														try {
															// If no app can open the URL, the error is only
															// logged and the process still exits.
															startActivity(myIntent);
														} catch (ActivityNotFoundException e) {
															e.printStackTrace();
														}
														System.exit(0);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														progressBar
																.setVisibility(View.GONE);
														goToHome();
													}
												}).create();
							}
							updateDialog.show();
						} else {
							// 无需升级，直接进入首页
							progressBar.setVisibility(View.GONE);
							goToHome();
						}
						// Set after either path, so a later SMS result does not start another
						// login.
						app.updateChecked = true;
					} else {
						Logger.errorWithTag(logTag,
								"1 MSG_UPDATE_DATA msg!=0    msg.arg1 = "
										+ msg.arg1);
					}
					return;
				case 102: // 提示错误信息的通知
					// arg1 20 is an SMS registration failure; the SMS screen is shown again
					// instead of an error dialog.
					if (msg.arg1 == 20) {
						smsChecked = false;
						String detailText = (String) msg.obj;
						Logger.errorWithTag(logTag, "MSG_RET_ERROR");
						showSmsLogin();
					} else {
						// Detaches this screen from the main connection before offering a new
						// login or guest access.
						app.mainNet.setHandler(null);
						// 隐藏进度条
						progressBar.setVisibility(View.GONE);

						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage((String) msg.obj)
								.setCancelable(true)
								.setPositiveButton(
										"重新登录",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												progressBar
														.setVisibility(View.VISIBLE);
												login();
											}
										})
								.setNegativeButton(
										"游客登录",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 反注册消息回调
												app.setServerHandler(handler);

												// 游客登录
												NetRequests
														.sendCertifyInfo(
																app.serverNet,
																app.deviceInfo,
																app.accountNo,
																app.sessionKey);
												app.user = "";
												// 资金账号
												app.accountNo = "";
												// 密码
												app.password = "";

												progressBar
														.setVisibility(View.VISIBLE);
												// 执行认证行情（游客）
												NetRequests
														.sendCertifyRequest5(
																app.serverNet,
																app.deviceInfo,
																app.accountNo,
																app.password);
											}
										}).create().show();
					}
					return;
				case 10: // 短信登陆，向服务器发送获取验证码
					// smsQualify 0 means no SMS step is required.
					if (app.smsQualify == 0) {
						// 没有短信帐号
						login();
					} else if (smsChecked) {
						// 成功登陆后
						login();
					} else {
						// Reuses the phone and password saved by an earlier successful
						// registration; only when either is missing is the SMS screen opened.
						loadSmsValue();
						if (smsPhone != null && smsPhone.length() > 0
								&& smsPassword != null
								&& smsPassword.length() > 0) {
							smsLogin(smsPhone, smsPassword);
						} else {
							// 没有设置过短信交易帐号信息，显示短信登陆界面
							showSmsLogin();
						}
					}
					break;
				default:
					break;
				}
				// Only reached by the cases that break (-10001, 10 and unknown codes); the others
				// return before this.
				super.handleMessage(msg);
			}
		};

		// 读取启动画面显示时长
		ConfigFile confFile = new ConfigFile();
		confFile.load(confFile.getPath(context, "qlmobile.cfg"));
		final String className = "splash";
		splashDelay = confFile.getInt(className, "time", 0);
		if (splashDelay == 0) {
			// With no configured time the splash image is hidden and message 10 is posted with no
			// delay.
			findViewById(R.id.splash).setVisibility(View.GONE);
		}

		progressBar = findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);

		Message msg = new Message();
		msg.what = 10;
		handler.sendMessageDelayed(msg, splashDelay);
	}

	// 检查权限
	private void checkPermissions() {
		// From API 23 the READ_PHONE_STATE permission must be granted at runtime. When it is
		// missing, both entries of requiredPermissions are requested with request code 1 and the
		// result arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23) {
			// 检查是否开启权限READ_PHONE_STATE，开启返回PackageManager.PERMISSION_GRANTED
			int hasRead = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			// 若没开启，申请权限
			if (hasRead != 0) {
				// 是否需要向用户说明申请权限的原因
				boolean isShow = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
				if (isShow) {
					// 弹出提示框
					MessageHelper.showDialog(this, getResources().getString(R.string.request_permission_msg));
				}
				// 请求权限
				requestPermissions(requiredPermissions, 1);
			} else {
				// 有权限
				QLMobile.phoneEnabled = true;
				// 生成唯一标识
				app.deviceInfo.path = app.buildDeviceId();
			}
		} else {
			// 版本过低，权限默认授予
			QLMobile.phoneEnabled = true;
			// 生成唯一标识
			app.deviceInfo.path = app.buildDeviceId();
		}
	}

	// 申请权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 判断访问权限组
		switch (requestCode) {
		case 1: // 判断是否是我们的请求码
			// Index 1 matches READ_PHONE_STATE, the second entry of requiredPermissions, so only
			// that grant decides whether the device id is built.
			boolean isAllGranted = grantResults.length > 0
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED;
			if (isAllGranted) {
				QLMobile.phoneEnabled = true;
				// 生成唯一标识
				app.deviceInfo.path = app.buildDeviceId();
			} else {
				QLMobile.phoneEnabled = false;
				// 提示申请权限
				MessageHelper.showDialog(this, getResources().getString(R.string.request_permission_msg1));
			}
			break;
		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void login() {
		// Fills loginInfo from the stored profile before any use of its key or value.
		app.loadProfile(loginInfo);

		// Only for functionType 257: the broker and branch last used with this account are
		// restored from the recent-account store and copied into deviceInfo before the login
		// request.
		if (app.functionType == 257) {
			// 查找对应账号上次登录的证券公司参数
			openRecentAccountPrefs();
			loadRecentAccounts();
			AccountRecord entry = findAccount(loginInfo.key);
			if (entry != null) {
				// 填写参数
				app.broker = new BrokerInfo();
				app.broker.code = entry.brokerCode;
				app.broker.name = entry.brokerName;

				app.branch = new BrokerInfo();
				app.branch.code = entry.branchCode;
				app.branch.name = entry.branchName;

				app.deviceInfo.retries = app.broker.code;
				app.deviceInfo.interval = app.branch.code;
			}
		}
		// Server replies to the login request are routed back to this screen's handler.
		app.setServerHandler(handler);

		NetRequests.sendCertifyRequest6(app.serverNet, app.deviceInfo, loginInfo.key,
				loginInfo.value);
		Logger.debugWithTag("deviceToken", app.deviceInfo.deviceToken + "if");
		// The app-wide credentials are set after the request is sent, from the same values the
		// request used.
		app.user = loginInfo.key;
		app.accountNo = loginInfo.key;
		app.password = loginInfo.value;
	}

	private void goToHome() {
		Intent in = null;
		// An updated version code opens IntroduceActivity with only the notice. Otherwise
		// MainTabHost gets the start tag, the price alarm tag and the notice. Either way this
		// screen finishes.
		if (isVersionUpdated()) {
			in = new Intent(context, IntroduceActivity.class);
			if (noticeText != null && noticeText.length() > 0) {
				Bundle b = new Bundle();
				b.putString("notice", noticeText);
				in.putExtras(b);
			}
			startActivity(in);
			finish();
		} else {
			in = new Intent(context, MainTabHost.class);
			in.putExtra("startTag", startTag);
			in.putExtra("openpricealarmlistTag", openPriceAlarmTag);

			if (noticeText != null && noticeText.length() > 0) {
				Bundle b = new Bundle();
				b.putString("notice", noticeText);
				in.putExtras(b);
			}
			startActivity(in);
			finish();
		}
	}

	private boolean isVersionUpdated() {
		boolean isVersionUpdated = false;
		// functionType 256 never counts as updated, so it always goes to the main screen.
		if (app.functionType != 256) {
			PrefStore pref = new PrefStore(this, "app_info");
			if (pref != null) {
				final String keyVersion = "versioncode";
				String strVersionCodeSaved = pref.getString(keyVersion);
				// A missing or empty saved value counts as version 1. For example, saved "5" and a
				// current code of 6 gives true; saved "6" and a current code of 6 gives false.
				int versionCodeSaved = Integer
						.valueOf(strVersionCodeSaved != null
								&& strVersionCodeSaved.length() > 0 ? strVersionCodeSaved
								: "1");

				int versionCode = app.getVersionCode();

				Logger.infoWithTag(logTag, "version_code_saved = "
						+ versionCodeSaved + ", version_code = " + versionCode);
				if (versionCode > versionCodeSaved) {
					isVersionUpdated = true;
				}
			}
		}
		return isVersionUpdated;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// Back always opens an exit confirmation and returns true, so the key is consumed. Other
		// keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 显示短信登陆界面
	 */
	public void showSmsLogin() {
		Logger.infoWithTag(logTag, "changeToTradeSMS");
		// Resetting this makes the login after a successful SMS step run the update check again.
		app.updateChecked = false;
		startActivityForResult(new Intent(this, SMSActivity.class), 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code alone; the request code is ignored.
		switch (resultCode) {
		case SMSActivity.RESULT_OK:
			finish();
			System.exit(0);
			break;
		// Result code 2 from SMSActivity means verification passed; login starts unless the update
		// check has already run.
		case 2:
			smsChecked = true;
			if (!app.updateChecked) {
				// 若短信登录之前没有检查更新，则进入登录
				login();
			}
			break;
		}
	}

	/**
	 * 第一次登录，获取验证码
	 */
	public void smsLogin(String phone, String password) {
		// Null or empty input sends nothing and leaves the stored phone and password unchanged.
		if (phone == null || phone.length() <= 0 || password == null
				|| password.length() <= 0) {
			return;
		}
		// Kept in fields so that saveSmsValue can persist them when the server confirms (message
		// 100, arg1 20).
		smsPhone = phone;
		smsPassword = password;

		app.setServerHandler(handler);
		NetRequests.sendRegisterRequest(app.serverNet, app.deviceInfo, phone, password);// 第一次登入
	}

	protected void saveSmsValue() {
		// Stored in the "sms" preferences, which loadSmsValue reads on the next launch.
		PrefStore pref = new PrefStore(context, "sms");
		pref.putString("sms_phone", smsPhone);
		pref.putString("sms_password", smsPassword);

		Logger.debugWithTag(logTag, "saveSMSValue--->m_strPhone = " + smsPhone);
	}

	protected void loadSmsValue() {
		PrefStore pref = new PrefStore(context, "sms");
		smsPhone = pref.getString("sms_phone");
		smsPassword = pref.getString("sms_password");

		Logger.debugWithTag(logTag, "getSMSValue--->m_strPhone = " + smsPhone);
	}

	AccountRecord findAccount(String account) {
		AccountRecord entry;
		// Linear scan; returns the first record whose account equals the argument, or null when
		// none matches.
		Iterator<AccountRecord> it = recentAccounts.iterator();
		while (it.hasNext()) {
			entry = it.next();
			if (entry.account.equals(account)) {
				// 当前账号上次登录使用的证券公司参数
				return entry;
			}
		}
		return null;
	}

	void openRecentAccountPrefs() {
		PrefStore pref = new PrefStore(this, "recent_account_hq");
	}

	int loadRecentAccounts() {
		int accountCount = 0;

		// Cleared first, so repeated calls rebuild the list instead of appending duplicates.
		recentAccounts.clear();

		PrefStore pref = new PrefStore(context, "recent_account_hq");

		final String key_accounts = "accounts";
		String accounts_string = pref.getString(key_accounts);
		if (accounts_string != null) {
			// The "accounts" value holds comma-separated records in save order. They are read from
			// the end, so "a,b,c" gives the list c, b, a, newest first. The returned count is the
			// number of comma-separated pieces.
			String[] accounts = accounts_string.split(",");
			accountCount = accounts.length;
			if (accountCount != 0) {
				// 从最后一个元素开始，即后来登录的排在前面
				for (int i = 0; i < accountCount; ++i) {
					String[] item_string = AccountRecord.splitRecord(accounts[accountCount - 1 - i]);
					// With functionType 257 each record has six fields, with integers at positions
					// 3 and 5. Otherwise only the first two fields are used.
					if (app.functionType == 257) {
						AccountRecord item = new AccountRecord(item_string[0],
								item_string[1], item_string[2],
								Integer.parseInt(item_string[3]),
								item_string[4],
								Integer.parseInt(item_string[5]));
						recentAccounts.add(item);
					} else {
						AccountRecord item = new AccountRecord(item_string[0],
								item_string[1]);
						recentAccounts.add(item);
					}
				}
			}
		}

		return accountCount;
	}
}
