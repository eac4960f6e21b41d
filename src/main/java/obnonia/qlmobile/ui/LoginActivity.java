/*
 * Login screen that restores saved credentials, sends a login request and decides what to show
 * once the server replies. At creation it reads profile.txt from the app data directory, decrypts
 * the stored account and password, and fills the edit fields. A login click sends two requests
 * through app.serverNet with the activity's handler registered, and a reply with what 100 stores
 * the server notice. That reply then leads to an optional update dialog, an optional notice
 * dialog, and finally MainTabHost. After a successful login, proceedAfterLogin rewrites
 * profile.txt with the encrypted credentials when remembering is on.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Application data directory with a trailing slash, so "profile.txt" can be joined straight
	 * onto it.
	 */
	private static String dataDir;
	
	private Button rememberButton;
	
	private Button loginButton;
	
	private Button customerButton;
	
	/**
	 * Static, so it outlives the activity instance, but onCreate always resets it to true.
	 */
	private static boolean rememberPassword = true;
	
	private Button retrieveButton;
	
	private EditText accountEdit;
	
	private EditText passwordEdit;
	
	private ProgressDialog progressDialog2;
	
	private AlertDialog updateDialog;
	
	private AlertDialog noticeDialog;
	
	private String account;
	
	/**
	 * Byte counts returned by CryptoUtil.crypt, set as a side effect of encryptCredential and read
	 * back from the profile header. They locate each encrypted block inside the file.
	 */
	private int encryptedAccountLength;
	
	private int encryptedPasswordLength;
	
	/**
	 * Character counts of the plain credentials; decryption output is cut to these lengths to drop
	 * the zero padding.
	 */
	private int accountLength;
	
	private int passwordLength;
	
	private String password;
	
	private String serverNotice;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide titlebar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);
		
		app = (QLMobile)getApplication();
		context = this;
		progressDialog2 = null;
		
		dataDir = getApplicationInfo().dataDir + "/";
		
		account = new String();
		password = new String();
		
		try {
			// Profile layout is four ints at offsets 0, 4, 8 and 12 (encrypted account length,
			// encrypted password length, account length, password length), then the encrypted
			// account at 16, then the encrypted password right after it. createNewFile makes a
			// first run see an empty file and skip decoding.
			File profile = new File(dataDir, "profile.txt");
			profile.createNewFile();
			FileInputStream inputStream = new FileInputStream(profile);					
			int bufferSize = (int)profile.length();
			
			if (bufferSize > 0) {
				byte[] data = new byte[bufferSize];
				inputStream.read(data, 0, bufferSize);
				
				encryptedAccountLength = ByteUtils.getInt(data, 0);
				encryptedPasswordLength = ByteUtils.getInt(data, 4);
				accountLength = ByteUtils.getInt(data, 8);
				passwordLength = ByteUtils.getInt(data, 12);
				
				byte[] account = new byte[encryptedAccountLength];
				ByteUtils.copyBytes(data, 16, account, 0, encryptedAccountLength);
				// decryptCredential returns at least 40 bytes, so a 3-character account decodes
				// into 40 bytes and substring(0, 3) keeps only the real characters.
				this.account = new String(decryptCredential(account), "UTF-8");
				this.account = this.account.substring(0, accountLength);
				
				byte[] password = new byte[encryptedPasswordLength];
				// The password block starts after the account block, e.g. at 16 + 40 = 56 when the
				// encrypted account length is 40.
				ByteUtils.copyBytes(data, 16+encryptedAccountLength, password, 0, encryptedPasswordLength);
				this.password = new String(decryptCredential(password), "UTF-8");
				this.password = this.password.substring(0, passwordLength);
			}
			
			inputStream.close();
		} catch (IOException e) {
			Logger.errorWithTag("EEEEError", e.toString());
		}
			
		accountEdit = (EditText) findViewById(R.id.edit_user);
		accountEdit.setText(account);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		passwordEdit.setText(password);
		
		rememberButton = (Button) findViewById(R.id.button_remind);
		rememberPassword = true;
		rememberButton.setBackgroundResource(R.drawable.checkbox_check);
		findViewById(R.id.rem_user).setOnClickListener(rememberListener);
		
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(loginListener);
		customerButton = (Button) findViewById(R.id.button_customer);
		customerButton.setOnClickListener(customerListener);
		
		retrieveButton = (Button) findViewById(R.id.button_retrieve);
		retrieveButton.setOnClickListener(retrieveListener);
		
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog shown by doLogin is closed for every message, not only for
				// case 100.
				closeProgress();
				switch (msg.what) {	
				case 100:
					serverNotice = (String) msg.obj;
					// A non-empty updateUrl means a newer version is offered, and the user must
					// pick a button because the dialog is not cancelable. An empty one goes
					// straight on to the notice or main screen.
					if (app.updateUrl.length() > 0) {
						if (updateDialog == null) {
							updateDialog = new AlertDialog.Builder(context).setTitle("版本更新提示").setMessage(app.updateMessage).setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {

											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											Uri content_url = Uri.parse(app.updateUrl);
											intent.setData(content_url);
											// Targets the stock browser first. If it is absent,
											// clearing the component lets any activity that
											// handles VIEW open the URL, and the process exits
											// either way.
											intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
											try {
												startActivity(intent);
											} catch (ActivityNotFoundException e) {
												intent.setComponent(null);
												startActivity(intent);
											}
											System.exit(0);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
                      proceedAfterLogin();
										}
									}).create();
						}
						updateDialog.show();
					}
					else {
						proceedAfterLogin();
					}

					// Set for both branches once the reply is handled; doLogin clears it before
					// each attempt.
					app.loginFlag = true;

					break;
				}
				// Every message, including 100, is also passed to the base handler.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Copies the source into a buffer of at least 40 bytes and encrypts the first source.length
	 * bytes in place. The returned length is stored in the account field when accountOrPassword is
	 * 1 and in the password field otherwise.
	 */
	private byte[] encryptCredential(byte[] source, int accountOrPassword) {
		byte[] target = new byte[Math.max(40, source.length)];
		System.arraycopy(source, 0, target, 0, source.length);
		int length = CryptoUtil.crypt(target, 0, source.length, target, 0, target.length, CryptoUtil.KEY);
		if(accountOrPassword == 1)
			encryptedAccountLength = length;
		else
			encryptedPasswordLength = length;
		
		return target;
	}
	
	/**
	 * Decrypts the whole padded buffer in place. A negative result is only logged, and the buffer
	 * is still returned.
	 */
	private byte[] decryptCredential(byte[] source) {
		byte[] target = new byte[Math.max(40, source.length)];
		System.arraycopy(source, 0, target, 0, source.length);
		int result = CryptoUtil.crypt(target, 0, target.length, target, 0, target.length, CryptoUtil.KEY);
		
		if (result < 0){
			Logger.errorWithTag("qlmobile", "LoginActivity ----- Decrypt Error: " + result);
		}
		return target;
	}

	private void proceedAfterLogin() {
		// Filled by the handler from msg.obj before this is called.
		String notice = this.serverNotice;
		if (notice.length() > 0) {
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
			
			// The notice dialog is built once and reused. Its OK button is the only way on to
			// MainTabHost when a notice exists.
			if (noticeDialog == null) {
				noticeDialog = new AlertDialog.Builder(context).setTitle("通告").setMessage(notice).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(LoginActivity.this, MainTabHost.class);
								startActivity(intent);
								LoginActivity.this.finish();
							}
						}).create();
			}
			else {
				noticeDialog.dismiss();
			}
			noticeDialog.show();
		}
		else {
			startActivity(new Intent(this, MainTabHost.class));
			this.finish();
		}

		// Saving is gated on the lengths of app.user and app.password, which doLogin set to the
		// submitted credentials. The demo login stores empty strings there, so nothing is saved
		// for it.
		accountLength = app.user.length();
		passwordLength = app.password.length();
		
		if (rememberPassword && accountLength>0 && passwordLength>0) {
			try {
				File profile = new File(dataDir, "profile.txt");
				profile.createNewFile();
				byte[] accountBytes = account.getBytes(), passwordBytes = password.getBytes();
				// At least 200 bytes are written, so for a 3-byte account and 6-byte password the
				// file is 200 bytes with zeros after the data.
				byte[] buffer = new byte[Math.max(200, 16 + accountBytes.length + passwordBytes.length)];
				FileOutputStream outputStream = new FileOutputStream(profile);
				
				ByteUtils.writeInt(buffer, 8, accountLength);
				ByteUtils.writeInt(buffer, 12, passwordLength);
				
				byte[] encryptedAccount = encryptCredential(accountBytes, 1);
				ByteUtils.writeBytes(buffer, 16, encryptedAccount, 0, encryptedAccountLength);
				// Each length header is written only after encryptCredential has set the matching
				// field.
				ByteUtils.writeInt(buffer, 0, encryptedAccountLength);
				
				byte[] encryptedPassword = encryptCredential(passwordBytes, 2);
				ByteUtils.writeBytes(buffer, 16+encryptedAccountLength, encryptedPassword, 0, encryptedPasswordLength);
				ByteUtils.writeInt(buffer, 4, encryptedPasswordLength);
				
				outputStream.write(buffer);
				outputStream.close();
			} 
			catch (IOException e) {
				Logger.errorWithTag("EEEEError", e.toString());
			}
		}
	}
	
	private OnClickListener rememberListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (rememberPassword)
				rememberButton.setBackgroundResource(R.drawable.checkbox_normal);
			else
				rememberButton.setBackgroundResource(R.drawable.checkbox_check);
			rememberPassword = !rememberPassword;
		}
	};

	/**
	 * Empty fields are rejected with a dialog before any request is sent. The account is checked
	 * first, so with both empty only the account message appears.
	 */
	private OnClickListener loginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			account = accountEdit.getText().toString();
			password = passwordEdit.getText().toString();

			if (account.length() < 1) {
				MessageHelper.showDialog(context, "输入账户不能为空！");
			}
			else if (password.length() < 1) {
				MessageHelper.showDialog(context, "输入密码不能为空！");
			}
			else {
				doLogin(account, password);
			}
		}
	};

	private OnClickListener customerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Demo login.
			doLogin("", "");
		}
	};

	// Start retrievePasswordActivity when clicked.
	private OnClickListener retrieveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
			// Request code 1. onActivityResult checks only resultCode, not this code.
			LoginActivity.this.startActivityForResult(intent, 1);
		}
	};

	/**
	 * Registers the handler and sends two requests. sendCertifyInfo gets the app.user and
	 * app.password values from before this call, because they are replaced only after both
	 * requests.
	 */
	private void doLogin(String userName, String passWord) {
		app.loginFlag = false;

		showProgress();
		app.setServerHandler(handler);
		NetRequests.sendCertifyInfo(app.serverNet, app.deviceInfo, app.user, app.password);
		
		app.setServerHandler(handler);
		NetRequests.sendCertifyRequest5(app.serverNet, app.deviceInfo, userName, passWord);
		
		app.user = userName;
		app.user = userName;
		app.password = passWord;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String phone = data.getStringExtra("phone");
			// A returned phone number becomes the account, and the password is cleared so the user
			// types a new one.
			if (phone.length() > 0) {
				accountEdit.setText(phone);
				passwordEdit.setText("");
				passwordEdit.requestFocus();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is always consumed and asks for confirmation; all other keys go to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle(R.string.prompt_exit).setIcon(
							android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LoginActivity.this.finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is rebuilt each time it opens, so items never pile up. Item id 1 exits and id 2
    // opens the about screen.
    menu.clear();
    menu.add(0, 2, 0, "关于");
    menu.add(0, 1, 0, "退出");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
		case 1:
			new AlertDialog.Builder(this).setTitle(R.string.prompt_exit).setIcon(
					android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LoginActivity.this.finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			
			break;
		case 2:
			startActivity(new Intent(this, AboutActivity.class));
			break;
    default:
    	result = false;
    	break;
    }

    return result;
  }
  
  @Override
  protected void handleReLogin(Message msg) {
  	// Both dialogs are dismissed first, so the server's message is the only dialog left on screen.
  	// Its button just closes it and leaves the user on this screen.
  	if (updateDialog != null) {
  		updateDialog.dismiss();
  	}
  	
  	if (noticeDialog != null) {
  		noticeDialog.dismiss();
  	}
		
		String message = (String) msg.obj;
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
