/*
 * Runs the trade login screen. It builds the form from the broker's LoginConfig, restores a
 * remembered account from a private profile file and from preferences, checks the input, connects
 * through app.tradeNet and reacts to replies sent to loginHandler or safeHandler. A login tap
 * connects. A 200 reply with arg1 0 then sends the request: through startSavedLogin in
 * tradeLoginMode 0, or through sendLoginRequest in other modes, whose step 170 reply first offers
 * sub-accounts. A 200 reply with arg1 1 ends in startLogin, which switches the main activity to
 * trading. Choices and credentials reach the rest of the app through QLMobile fields.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.LoginConfig;
import obnonia.qlmobile.data.AccountEntry;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.trade.connection.LoginParams;
import obnonia.qlmobile.trade.connection.NameCodeItem;
import obnonia.qlmobile.trade.connection.NameCountItem;
import obnonia.qlmobile.trade.connection.NameValueItem;
import obnonia.qlmobile.trade.connection.ServerItem;
import obnonia.qlmobile.trade.connection.TradeConfig;
import obnonia.qlmobile.ui.DialogUtil;
import obnonia.qlmobile.ui.System_LoginActivity;

/**
 * Must be embedded in a parent activity, because the exit dialog and the trade-settings notice are
 * both built on getParent().
 */
public class TradeLoginActivity extends Activity {
    Context context;
    QLMobile app;
    /**
     * Static, so the remember and mask flags live as long as the process, not just this activity
     * instance. onCreate overwrites both from the profile file when it holds data, and saveProfile
     * writes them back as ints at offsets 0 and 4.
     */
    private static boolean remindChecked = true;
    private static boolean protectChecked = false;

    private Button remindButton, protectButton;
    private EditText userEdit;
    private EditText passwordEdit;

    /**
     * Byte lengths of the transformed blobs in the profile file. encryptField sets the one picked
     * by its selector (1 user, 2 password, 3 and 4 the other two) to the length CryptoUtil.crypt
     * returns. saveProfile writes userBlobLength only after encryptField has run.
     */
    private int userBlobLength;
    private int passwordBlobLength;
    private int thirdBlobLength;
    private int fourthBlobLength;

    /**
     * Character counts of the plain account and password. A decoded blob always comes back as 40
     * bytes, so it is cut back to these counts to drop the padding.
     */
    private int userLength;
    private int passwordLength;

    /**
     * Text last taken from the input fields. Login requests, the recent-account list and the
     * profile file read these copies, not the fields themselves.
     */
    private String user, password;
    private Spinner accountSpinner;

    private Button loginButton;

    private LoginConfig config;

    private Button openAccountButton;
    private AlertDialog noticeDialog;

    /**
     * A successful login reply with a non-empty String in msg.obj replaces this text.
     */
    private String riskNotice = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n"
            + "\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n"
            + "\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n"
            + "\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n"
            + "\t    ● 未经授权第三方可能获得通讯及个人资料；\n"
            + "\t    ● 阁下的指示可能不经人手审阅而执行；\n"
            + "\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n"
            + "\t    对于因示例金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例金融概不就此向阁下或任何其他人负责。";

    /**
     * Filled by loadRecentAccounts, newest first. Its order matches the names in the
     * recent-account dialog, so an index chosen there picks the same entry.
     */
    private ArrayList<AccountEntry> recentAccounts = new ArrayList<AccountEntry>();
    private AlertDialog riskDialog;

    /**
     * -1 leaves no row checked in the recent-account dialog. When the current account is not in
     * the list, the last matched index is kept.
     */
    private int selectedAccountIndex = -1;
    /**
     * Index into app.subAccountList of the sub-account chosen after a first login. startSavedLogin
     * reads it, and showAccountChoice resets it to 0 to match its preselected row.
     */
    private int selectedServerIndex = 0;
    /**
     * Credentials actually sent by the latest request. startLogin copies them into the app and
     * session, so after a sub-account choice the session holds that sub-account's values, not the
     * typed ones.
     */
    String loginUser = "", loginPassword = "";
    private ProgressDialog progressDialog;

    /**
     * Server choices in spinner row order; filled only for broker 103.
     */
    private List<ServerItem> serverItems = new ArrayList<ServerItem>();

    /**
     * Created with the activity, so it runs on the main thread. what 200 means success, with arg1
     * naming the step; 201 is failure with a message string; 202 lock, 203 timeout and 204
     * disconnection. Each request path calls app.tradeNet.setHandler first, because safeHandler
     * may have taken replies over.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 200:
                // Step 0 is the point where the login itself is sent. The one-second sleep blocks
                // the UI thread before the request goes out.
                if (msg.arg1 == 0) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    // Mode 0 logs in directly with the entered account. Any other mode uses
                    // sendLoginRequest, whose sub-account answer is handled as step 170 below.
                    if (app.tradeLoginMode == 0) {
                        startSavedLogin();
                    } else {
                        sendLoginRequest();
                    }
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // A null or empty notice leaves the current text in place.
                    String nt = (String)msg.obj;
                    if (nt != null && nt.length() > 0) {
                        riskNotice = (String)msg.obj;
                    }
                    startLogin();
                    // Only mode 0 records the account with its attribute and type here. Other
                    // modes already recorded the plain name at step 170 through addRecentAccount.
                    if (app.tradeLoginMode == 0) {
                        saveRecentAccount();
                        saveLoginSettings();
                    }
                } else if (msg.arg1 == 170) {
                    dismissProgress();
                    // The first login returned sub-accounts. The plain name is remembered, and the
                    // chosen sub-account is then logged in from showAccountChoice through
                    // startSavedLogin.
                    addRecentAccount();
                    showAccountChoice();
                }
                break;
            case 201:
                //登录失败
                dismissProgress();
                // The sender must put a String in obj; an empty string only closes the progress
                // dialog and shows nothing.
                String failedMsg = (String)msg.obj;
                if (failedMsg.length() > 0) {
                    DialogUtil.showAlert(context, "提示", failedMsg);
                }
                break;
            case 202:
                //加锁
                showLockDialog(msg);
                break;
            case 203:
                //超时
                showTimeoutDialog(msg);
                break;
            case 204:
                //连接断开
                showDisconnectDialog(msg);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Order matters here. The config picks the layout before any view is looked up. initSpinners
     * needs the attribute and type lists copied from the config, and restoreLoginSettings needs
     * the spinners that initSpinners creates. createListeners must run before views are wired,
     * since the listener fields are null until then. The progress dialog opened at the end is
     * closed by onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugWithTag("TradeLoginActivity", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (QLMobile)this.getApplication();
        context = this;
        progressDialog = null;

        // The profile file lives in the app's private data directory. This static field is set
        // again on every creation and is used by saveProfile too.
        dataDir = getApplicationInfo().dataDir + "/";
        config = app.accountStore.getLoginConfig();
        // Shallow copies, so adding or removing items in the app lists does not change the
        // config's lists.
        if (config != null) {
            app.accountAttList = (ArrayList<NameCountItem>)config.accountAtts.clone();
            app.accountTypeList = (ArrayList<NameCodeItem>)config.accountTypes.clone();
        }

        // The layout with the safety-password row is used only when the config lists safety types.
        // The same flag guards every later lookup of that row's views.
        if (config.hasSafeType) {
            app.safeTypeList = (ArrayList<NameValueItem>)config.safeTypes.clone();
            setContentView(R.layout.tradelogin_dtkl);
        } else {
            setContentView(R.layout.tradelogin_new);
        }
        // Called here only to fill recentAccounts; the recent-account button reloads before it
        // shows its dialog.
        loadRecentAccounts();
        createListeners();
        initSpinners();
        restoreLoginSettings();
        initSafeAndKeyguard();

        user = new String();
        password = new String();

        try {
            File SDCardDir = null;
            // createNewFile leaves an existing file alone and creates an empty one otherwise. On a
            // first run the length is 0, so the static flags and the empty strings stay as they
            // are.
            SDCardDir = new File(dataDir, "trade_profile.txt");
            SDCardDir.createNewFile();
            FileInputStream FIn = new FileInputStream(SDCardDir);
            int length = (int)SDCardDir.length();
            // Layout as saveProfile writes it, one int each: offset 0 remember flag, 4 mask flag,
            // 8 user blob length, 12 password blob length, 16 user length, 20 password length. The
            // user blob starts at 24 and the password blob follows it. For example, a user blob
            // length of 16 puts the blob at bytes 24 to 39 and any password blob from 40.
            if (length > 0) {
                byte[] buffer = new byte[length];
                FIn.read(buffer, 0,length);
                remindChecked = ByteUtils.getInt(buffer, 0) == 1;
                Logger.debugWithTag("TradeLoginActivity", "onCreate  m_bIsChecked_Remind = "+remindChecked);
                protectChecked = ByteUtils.getInt(buffer, 4) == 1;
                Logger.debugWithTag("TradeLoginActivity", "onCreate  m_bIsChecked_Protect = "+protectChecked);
                if (remindChecked) {
                    userBlobLength = ByteUtils.getInt(buffer, 8);
                    passwordBlobLength = ByteUtils.getInt(buffer, 12);
                    userLength = ByteUtils.getInt(buffer, 16);
                    passwordLength = ByteUtils.getInt(buffer, 20);
                    byte[] userBlob = new byte[userBlobLength];
                    ByteUtils.copyBytes(buffer, 24, userBlob, 0, userBlobLength);
                    // cryptBytes pads the blob to 40 bytes and runs the same CryptoUtil transform.
                    // The text is then cut to the stored character count, which drops the padding.
                    user = EncodingUtils.getString(cryptBytes(userBlob), "UTF-8");
                    user = user.substring(0, userLength);
                    byte[] pwdBlob = new byte[passwordBlobLength];
                    ByteUtils.copyBytes(buffer, 24+userBlobLength, pwdBlob, 0, passwordBlobLength);
                    password = EncodingUtils.getString(cryptBytes(pwdBlob), "UTF-8");
                    password = password.substring(0, passwordLength);
                    Logger.debugWithTag("TradeLoginActivity", "save  m_strUser = "+user);
                    // The decoded password is discarded, so the password field always opens empty
                    // and only the account is restored.
                    password = "";
                } else {
                    userBlobLength = 0;
                    passwordBlobLength = 0;
                    userLength = 0;
                    passwordLength = 0;
                    user = "";
                    password = "";
                }

            }
            FIn.close();

        } catch (IOException ie) {
            Logger.errorWithTag("EEEEError", ie.toString());
        }

        // The session starts with the remembered account and an empty password.
        app.session.account = user;
        app.session.password = password;

        userEdit = (EditText) findViewById(R.id.edit_user);
        userEdit.setText(user);
        userEdit.setHint(config.userHint);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setText(password);
        passwordEdit.setHint(config.passwordHint);

        //香港权限状态显示
        statusLayout = (LinearLayout) this.findViewById(R.id.trade_login_status_layout);
        hkRightText = (TextView) this.findViewById(R.id.trade_login_has_hk_right_tv);
        statusNameText = (TextView) this.findViewById(R.id.trade_login_status_name);
        // Underlined so the name reads as a link; updateStatus makes a tap on it open
        // System_LoginActivity.
        statusNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        statusNameText.getPaint().setAntiAlias(true);

        // These views exist only in the safety layout and stay null otherwise. The login check
        // reads safeValueEdit only when hasSafeType is set.
        if (config.hasSafeType) {
            safeValueEdit = (EditText) findViewById(R.id.edit_safevalue);
            safeButton = (Button) findViewById(R.id.btn_safevalue);
            safeButton.setOnClickListener(safeListener);
        }

        remindButton = (Button) findViewById(R.id.button_remind);
        remindButton.setBackgroundResource(remindChecked ?
                R.drawable.checkbox_check : R.drawable.checkbox_normal);
        remindButton.setOnClickListener(remindListener);
        // The caption row toggles the box as well as the box itself; the protect row below works
        // the same way.
        findViewById(R.id.rem_user).setOnClickListener(remindListener);

        protectButton = (Button) findViewById(R.id.button_protect);
        // The mask applies to the account field, not the password: with protect checked, the
        // account number shows as password dots.
        if (protectChecked) {
            protectButton.setBackgroundResource(R.drawable.checkbox_check);
            userEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            protectButton.setBackgroundResource(R.drawable.checkbox_normal);
            userEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        protectButton.setOnClickListener(protectListener);
        findViewById(R.id.protect_user).setOnClickListener(protectListener);

        loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(loginListener);

        openAccountButton = (Button) findViewById(R.id.button_openaccount);
        // The open-account button appears only when the config supplies its caption.
        if (config.openAccountText != null && config.openAccountText.length() > 0) {
            openAccountButton.setOnClickListener(openAccountListener);
            openAccountButton.setVisibility(View.VISIBLE);
            openAccountButton.setText(config.openAccountText);
        } else {
            openAccountButton.setVisibility(View.GONE);
        }

        // Mode 0 of getSharedPreferences is MODE_PRIVATE. The lock timeout is stored as a string
        // and parsed, with 5 as the default, so a non-numeric stored value makes Integer.valueOf
        // throw NumberFormatException here. The save-password flag is the same key that the risk
        // notice checkbox in startLogin writes.
        app.tradeSettings = getSharedPreferences("trade_setting", 0);
        app.tradeLockTimeout = Integer.valueOf(app.tradeSettings.getString("list_trade_setting_lock_password_timeout", "5"));
        app.passwordCommit = app.tradeSettings.getBoolean("checkbox_trade_setting_password_commit", true);
        ImageButton rab = (ImageButton)findViewById(R.id.btn_recent_account);
        rab.setOnClickListener(recentAccountListener);

        // The dialog is cancelable; onResume dismisses it right after creation.
        showLoginProgress();
    }
    private LinearLayout statusLayout;
    private TextView hkRightText;
    private TextView statusNameText;
    /**
     * With no app.user it shows a guest with delayed quotes. Otherwise hkRights 1 means delayed
     * and 2 means real-time Hong Kong quotes, and any other value means no Hong Kong rights. Every
     * case except real-time offers the rights dialog. The name label opens System_LoginActivity.
     */
    private void updateStatus() {
        if(app.user == null || app.user.equals("")) {
            statusNameText.setText("游客");
            hkRightText.setText("延时港股");
            showHkRightDialog();
        } else {
            statusNameText.setText(app.user);
            if(1 == app.hkRights) {
                hkRightText.setText("延时港股");
                showHkRightDialog();
            } else if(2 == app.hkRights) {
                hkRightText.setText("实时港股");
            } else {
                hkRightText.setText("无港股权限");
                showHkRightDialog();
            }
        }
        statusNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TradeLoginActivity.this,System_LoginActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * The value stored as isRemind when the rights dialog is confirmed. It is reset to true each
     * time the dialog opens and follows its checkbox afterwards.
     */
    private boolean dialogChecked;
    private Dialog  hkRightDialog;
    /**
     * Closes any open copy first, so repeated calls leave one dialog on screen. Once isRemind is
     * stored as true in trade_login_dialog, the dialog is no longer shown. Only the confirm button
     * stores the choice; cancel leaves the preference untouched, so the dialog returns on the next
     * call.
     */
    public void showHkRightDialog() {
        final SharedPreferences sp = getSharedPreferences("trade_login_dialog", MODE_PRIVATE);
        if(hkRightDialog != null && hkRightDialog.isShowing()) {
            hkRightDialog.dismiss();
        }
        boolean isRemind = sp.getBoolean("isRemind", false);
        if(!isRemind) {
            dialogChecked = true;
            View v = LayoutInflater.from(this).inflate(R.layout.trade_login_hk_right_dialog, null);
            hkRightDialog = new Dialog(this);
            hkRightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hkRightDialog.setContentView(v);
            hkRightDialog.show();
    
            // Closes any alert DialogUtil has open, so it does not sit above the rights dialog.
            if(DialogUtil.isShowing()) {
                DialogUtil.dismissDialog();
            }
            CheckBox ck = (CheckBox) v.findViewById(R.id.trade_login_dialog_checkbox);
            ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    
                public void onCheckedChanged(CompoundButton ck, boolean _isRemind) {
                    if(_isRemind) {
                        dialogChecked = true;
                    } else {
                        dialogChecked = false;
                    }
                }
    
            });
            Button commitButton = (Button) v.findViewById(R.id.trade_login_dialog_commit);
            Button cancleButton = (Button) v.findViewById(R.id.trade_login_dialog_cancle);
            commitButton.setOnClickListener(new OnClickListener() {
    
                public void onClick(View arg0) {
                    Logger.debugWithTag("TAG", " *** isCheck = " + dialogChecked);
                    // Saves the checkbox state before opening System_LoginActivity; a checked box
                    // stops later rights dialogs.
                    sp.edit().putBoolean("isRemind", dialogChecked).commit();
                    Intent i = new Intent(TradeLoginActivity.this,System_LoginActivity.class);
                    startActivity(i);
                    hkRightDialog.dismiss();
                }
    
            });
            cancleButton.setOnClickListener(new OnClickListener() {
    
                public void onClick(View arg0) {
                    hkRightDialog.dismiss();
                }
    
            });
        }
    }
    @Override
    protected void onDestroy() {
        Logger.debugWithTag("TradeLoginActivity","onDestroy");
        this.dismissProgress();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debugWithTag("TradeLoginActivity", "onResume");
        if(app.hkRights == 1) {
            statusLayout.setVisibility(View.VISIBLE);
            updateStatus();
        } else {
            statusLayout.setVisibility(View.GONE);
        }
        if(!remindChecked){
            user = "";
            userEdit.setText(user);
        }
        // The password is never kept across pauses, whatever the remember setting.
        password = "";
        passwordEdit.setText(password);
        if(null != progressDialog) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debugWithTag("TradeLoginActivity", "onRestart");
    }
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
        if(null != userEdit) {
            userEdit.clearFocus();
            imm.hideSoftInputFromWindow(userEdit.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(null != passwordEdit) {
            userEdit.clearFocus();
            imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        View nullView = (View) findViewById(R.id.null_input);
        nullView.requestFocus();
        nullView.requestFocusFromTouch();
    }

    /**
     * Replaces any progress dialog that is showing. The last argument lets back cancel it, and a
     * second tap on login also cancels it. An exception from show is only printed, so
     * progressDialog can stay null.
     */
    private void showLoginProgress() {
        if(null != progressDialog && progressDialog.isShowing()) {
            dismissProgress();
        }
        try {
            progressDialog = ProgressDialog.show(TradeLoginActivity.this, "", "登录中，请稍侯……", true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * cancel runs before dismiss so any cancel listener fires. Nulling the field lets other code
     * test for an open dialog with a null check.
     */
    private void dismissProgress(){
        if (progressDialog != null){
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private View.OnClickListener recentAccountListener;
    private View.OnClickListener protectListener;
    private View.OnClickListener remindListener;
    private View.OnClickListener loginListener;
    private View.OnClickListener openAccountListener;
    private View.OnClickListener safeListener;

    private void createListeners() {
        recentAccountListener = new View.OnClickListener() {
            // Reloads the list first so it includes accounts added since onCreate. Names follow
            // recentAccounts order, newest first, and the current account is checked when present.
            public void onClick(View v) {
                int count = loadRecentAccounts();
                final String[] names = new String[count];
                int i = 0;
                for (AccountEntry entry : recentAccounts) {
                    // If several entries match, the last one wins; with no match, the previous
                    // index stays.
                    if (entry.account.equals(user)) {
                        selectedAccountIndex = i;
                    }
                    names[i] = entry.account;
                    ++i;
                }

                new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, selectedAccountIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        Logger.debugWithTag("TAG", " ---- index = " + index);
                        if (index != -1) {
                            userEdit.setText(names[index]);
                            passwordEdit.setText("");
                            dialog.dismiss();
                            // Attribute and type are restored only when both option lists have
                            // entries, which is also the only case in which loadRecentAccounts
                            // parses them from the stored token. The stored codes are matched
                            // against the lists and the spinners moved to those rows. A code no
                            // longer offered leaves the new item without a name and the spinner
                            // where it was.
                            if (app.accountTypeList.size() > 0
                                    && app.accountAttList.size() > 0) {
                                AccountEntry entry = recentAccounts.get(index);
                                app.curAccountAtt = new NameCountItem();
                                app.curAccountAtt.count = entry.attCode;
                                for (int j = 0; j < app.accountAttList.size(); ++j) {
                                    NameCountItem item = app.accountAttList.get(j);
                                    if (app.curAccountAtt.count == item.count){
                                        app.curAccountAtt.name = item.name;
                                        accountSpinner.setSelection(j);
                                        break;
                                    }
                                }

                                app.curAccountType = new NameCodeItem();
                                app.curAccountType.code = entry.typeCode;
                                for (int j = 0; j < app.accountTypeList.size(); ++j) {
                                    NameCodeItem item = app.accountTypeList.get(j);
                                    if (app.curAccountType.code == item.code) {
                                        app.curAccountType.name = item.name;
                                        app.curAccountType.level = item.level;
                                        accountTypeSpinner.setSelection(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }).show();
            }
        };

        // Flips the mask on the account field and saves the profile with the current text, so the
        // flag survives restarts.
        protectListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (protectChecked) {
                    protectButton.setBackgroundResource(R.drawable.checkbox_normal);
                    userEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    protectButton.setBackgroundResource(R.drawable.checkbox_check);
                    userEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                protectChecked = !protectChecked;
                Logger.debugWithTag("TradeLoginActivity", "protect->onClick  m_bIsChecked_Protect = "+protectChecked);
                user = userEdit.getText().toString();
                password = passwordEdit.getText().toString();
                saveProfile();
            }
        };

        remindListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Saves at once. With remembering turned off, saveProfile writes only the two
                // flags, which removes the stored account. Outside mode 0 the fields are not read,
                // so user keeps its earlier value.
                if (remindChecked) {
                    remindButton.setBackgroundResource(R.drawable.checkbox_normal);
                } else {
                    remindButton.setBackgroundResource(R.drawable.checkbox_check);
                }
                remindChecked = !remindChecked;
                if (app.tradeLoginMode == 0) {
                    user = userEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                }
                saveProfile();
            }
        };

        loginListener = new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the progress dialog is up cancels it instead of starting a second
                // login.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Logger.debugWithTag("TradeLoginActivity", "Loading already!");
                    dismissProgress();
                } else {
                    user = userEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                    app.session.account = user;
                    app.session.password = password;
        
                    // Checks run in order: empty account, empty password, then an empty safety
                    // value when the safety type is 4 or 5, the two types that show the safety
                    // value row.
                    if (user.length() < 1) {
                        MessageHelper.showDialog(context, "输入账户不能为空！");
                    } else if (password.length() < 1) {
                        MessageHelper.showDialog(context, "输入密码不能为空！");
                    } else if (config.hasSafeType
                        && (app.curSafeType.value == 4
                         || app.curSafeType.value == 5)
                         && safeValueEdit.getText().toString().length() < 1) {
                        MessageHelper.showDialog(context, "输入安全密码不能为空！");
                    } else{
                        // Any open connection is closed, so connect() starts a new session whose
                        // replies reach loginHandler. Step 0 of that handler then sends the login.
                        if (app.tradeNet.isConnected()) {
                            Logger.errorWithTag("TradeLoginActivity", "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
                            app.tradeNet.closeConnect();
                        }
        
                        showLoginProgress();
                        app.tradeVersion = getResources().getText(R.string.trade_version).toString();
                        app.tradeNet.setHandler(loginHandler);
                        app.tradeNet.connect();
                    }
                }
            }
        };

        openAccountListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the config's open-account message. Confirming opens openAccountUrl in a
                // browser; a device without one gets a message instead of an uncaught
                // ActivityNotFoundException.
                AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(config.openAccountMessage)
                    .setCancelable(false)
                    .setPositiveButton("预约开户", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String sUrl = config.openAccountUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_uri_browsers = Uri.parse(sUrl);
                            intent.setData(content_uri_browsers);
                            try{
                                startActivity(intent);
                            }catch(ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                MessageHelper.showDialog(context, "没有找到浏览器应用程序！");
                            }
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
                dialog.show();
            }
        };

        safeListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until a safety type is chosen. Type 4 opens TradeDTKLActivity1.
                // Type 5 asks for confirmation, then connects like a login but with safeHandler,
                // which sends an account check instead of a login and shows its answer.
                if (app.curSafeType == null) {
                    Logger.errorWithTag("TradeLoginActivity",
                            "onClick--->mMyApp.mCur_SafeType==null");
                    return;
                }

                switch (app.curSafeType.value) {
                case 4:
                    Intent intent = new Intent(TradeLoginActivity.this, TradeDTKLActivity1.class);
                    startActivity(intent);
                    break;
                case 5:
                    AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("短信验证")
                        .setMessage("令牌设备忘带的情况下可以通过本功能获取一次性临时口令登录，口令信息将发送到你申请令牌时预留的手机上")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same checks as the login button, except the safety value, which
                                // this request does not need.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    Logger.debugWithTag("TradeLoginActivity", "Loading already!");
                                    dismissProgress();
                                } else {
                                    user = userEdit.getText().toString();
                                    password = passwordEdit.getText().toString();
                                    app.session.account = user;
                                    app.session.password = password;

                                    if (user.length() < 1) {
                                        MessageHelper.showDialog(context, "输入账户不能为空！");
                                    } else if (password.length() < 1) {
                                        MessageHelper.showDialog(context, "输入密码不能为空！");
                                    } else {
                                        if (app.tradeNet.isConnected()) {
                                            Logger.errorWithTag("TradeLoginActivity", "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
                                            app.tradeNet.closeConnect();
                                        }

                                        showLoginProgress();
                                        app.tradeVersion = getResources().getText(R.string.trade_version).toString();
                                        // Replies now go to safeHandler; the next normal login
                                        // sets loginHandler again before it connects.
                                        app.tradeNet.setHandler(safeHandler);
                                        app.tradeNet.connect();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                    dialog.show();
                    break;
                }
            }
        };
    }
    /**
     * Set in onCreate; saveProfile builds the profile path from it.
     */
    private static String dataDir;
    /**
     * Created once in initSpinners and moved by the recent-account and restore code.
     */
    private Spinner accountTypeSpinner;
    private Button safeButton;
    private Spinner safeTypeSpinner;
    private EditText safeValueEdit;


    /**
     * 加锁提示
     */
    protected void showLockDialog(Message msg) {
        dismissProgress();
        AlertDialog dialog = new AlertDialog.Builder(TradeLoginActivity.this)
        .setTitle(R.string.trade_lock_title)
        .setMessage(R.string.trade_lock_msg)
        .setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * 超时提示
     */
    protected void showTimeoutDialog(Message msg) {
        dismissProgress();
        AlertDialog dialog = new AlertDialog.Builder(TradeLoginActivity.this)
        .setTitle(R.string.trade_timeout_title)
        .setMessage(R.string.trade_timeout_msg)
        .setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * 连接断开提示
     */
    protected void showDisconnectDialog(Message msg) {
        // Not cancelable, so the user must confirm the disconnection notice.
        dismissProgress();
        AlertDialog dialog = new AlertDialog.Builder(TradeLoginActivity.this)
        .setTitle(R.string.trade_disconnect_title)
        .setMessage(R.string.trade_disconnect_msg)
        .setCancelable(false)
        .setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK){//退出
            AlertDialog dialog = new AlertDialog.Builder(this.getParent())
            .setTitle(R.string.prompt_exit)
            .setIcon(android.R.drawable.ic_menu_help)
            .setCancelable(false)
            .setPositiveButton(
                    "确定",
                    new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            if (app.tradeNet != null){
                                app.tradeNet.closeConnect();
                            }
                            finish();
                            System.exit(0);
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    }).show();
        } else {
            bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
    }

    /**
     * Reads the comma-separated list from recent_account and fills recentAccounts in reverse,
     * newest token first. A token is either "account" or "account-att-type-level". The numbers are
     * parsed only when both option lists have entries, and a token that fails to parse keeps just
     * its account. For "a-1-2-0,b" with both lists filled, b fails and becomes an account-only
     * entry first, then a follows with its three numbers. Returns the token count, which sizes the
     * dialog's name array.
     */
    int loadRecentAccounts() {
        recentAccounts.clear();
        PrefStore store = new PrefStore(context, "recent_account");
        String accounts = store.getString("accounts");
        // A missing key means there is no history yet.
        if (accounts == null){
            return 0;
        }
        String[] tokens = accounts.split(",");
        int count = tokens.length;
        if (count == 0) {
            return 0;
        }
        for (int i = 0; i < count; ++i) {
            String[] datum = tokens[count-1-i].split("-");
            if (app.accountTypeList.size() > 0
                    && app.accountAttList.size() > 0) {
                AccountEntry entry;
                try {
                    entry = new AccountEntry(datum[0],
                            Integer.parseInt(datum[1]), Integer.parseInt(datum[2]), Integer.parseInt(datum[3]));
                } catch (Exception e) {
                    e.printStackTrace();
                    entry = new AccountEntry(datum[0]);
                }
                recentAccounts.add(entry);
            } else {
                AccountEntry entry = new AccountEntry(datum[0]);
                recentAccounts.add(entry);
            }
        }
        return count;
    }

    /**
     * Adds the plain account name, without attribute or type, unless an identical token is stored.
     * At most ten tokens are kept. With ten stored, the text up to the first comma, the oldest
     * entry, is dropped before the new one is appended, so "a,b,...,j" plus k becomes "b,...,j,k".
     */
    void addRecentAccount() {
        PrefStore store = new PrefStore(this, "recent_account");
        String accounts = store.getString("accounts");
        if (accounts == null){
            accounts = user;
        } else {
            String[] tokens = accounts.split(",");
            int count = tokens.length;
            if (count == 0) {
                accounts = accounts.concat(user);
            } else {
                for (int i = 0; i < count; ++i) {
                    if (tokens[i].compareTo(user) == 0) {
                        return;
                    }
                }
                if (count < 10) {
                    accounts = accounts.concat(",");
                    accounts = accounts.concat(user);
                } else {
                    accounts = accounts.substring(accounts.indexOf(',') + 1);
                    accounts = accounts.concat(",");
                    accounts = accounts.concat(user);
                }
            }
        }
        store.putString("accounts", accounts);
    }

    /**
     * Same list and ten-token limit as addRecentAccount, but when both option lists have entries
     * the token is "account-att-type-level". It reads curAccountAtt and curAccountType, which
     * initSpinners, the spinners or restoreLoginSettings set.
     */
    void saveRecentAccount() {
        PrefStore store = new PrefStore(this, "recent_account");
        String accounts = store.getString("accounts");
        if (accounts == null){
            if (app.accountTypeList.size() > 0
                    && app.accountAttList.size() > 0) {
                accounts = user + "-"
                        + app.curAccountAtt.count
                        + "-"
                        + app.curAccountType.code
                        +"-"
                        +app.curAccountType.level;
            } else {
                accounts = user;
            }
        } else {
            String[] tokens = accounts.split(",");
            int count = tokens.length;
            // A stored value that splits into no tokens, such as a lone comma, gets the new token
            // appended directly.
            if (count == 0) {
                if (app.accountTypeList.size() > 0
                        && app.accountAttList.size() > 0) {
                    accounts = accounts.concat(user + "-"
                            + app.curAccountAtt.count
                            + "-"
                            + app.curAccountType.code
                            +"-"+app.curAccountType.level);
                } else {
                    accounts = accounts.concat(user);
                }
            } else {
                // With the option lists filled, any token starting with the account text counts as
                // already stored. A repeat login as 123 with "123-1-2-0" stored therefore keeps
                // the old token and its attribute and type. Without the lists, only an exact match
                // counts.
                for (int i = 0; i < count; ++i) {
                    if (app.accountTypeList.size() > 0
                            && app.accountAttList.size() > 0) {
                        if (tokens[i].startsWith(user)) {
                            return;
                        }
                    } else {
                        if (tokens[i].compareTo(user) == 0) {
                            return;
                        }
                    }
                }
                if (count < 10) {
                    accounts = accounts.concat(",");
                    if (app.accountTypeList.size() > 0
                            && app.accountAttList.size() > 0) {
                        accounts = accounts.concat(user + "-"
                                + app.curAccountAtt.count
                                + "-"
                                + app.curAccountType.code
                                +"-"
                                +app.curAccountType.level);
                    } else {
                        accounts = accounts.concat(user);
                    }
                } else {
                    // Drops the oldest token, up to and including the first comma, to stay at ten.
                    accounts = accounts.substring(accounts.indexOf(',') + 1);
                    accounts = accounts.concat(",");
                    if (app.accountTypeList.size() > 0
                            && app.accountAttList.size() > 0) {
                        accounts = accounts.concat(user + "-"
                                + app.curAccountAtt.count
                                + "-"
                                + app.curAccountType.code
                                +"-"
                                +app.curAccountType.level);
                    } else {
                        accounts = accounts.concat(user);
                    }
                }
            }
        }
        Logger.debugWithTag("TradeLoginActivity",accounts);
        store.putString("accounts", accounts);
    }

    /**
     * Stores the attribute as "name,count" and the type as "name,code,level" in
     * trade_loginsettings. restoreLoginSettings passes the same strings back to the NameCountItem
     * and NameCodeItem constructors. Called only after a mode 0 login succeeds.
     */
    void saveLoginSettings() {
        PrefStore store = new PrefStore(this, "trade_loginsettings");
        if (app.curAccountAtt != null) {
            String att = app.curAccountAtt.name + "," + app.curAccountAtt.count;
            store.putString("tradelogin_account_att", att);
            Logger.debugWithTag("TradeLoginActivity", "saveLoginSettings--->tradelogin_account_att = "+att);
        }
        if (app.curAccountType != null) {
            String type = app.curAccountType.name + "," + app.curAccountType.code + "," + app.curAccountType.level;
            store.putString("tradelogin_account_type", type);
            Logger.debugWithTag("TradeLoginActivity", "saveLoginSettings--->tradelogin_account_type = "+type);
        }
    }

    /**
     * Sets the captions, the optional server spinner, defaults for lists with at most one entry,
     * and the attribute, type and safety spinners. Each spinner is created only while its field is
     * null, and each writes its choice straight into the app fields.
     */
    private void initSpinners() {
        TextView textView_Att = (TextView) findViewById(R.id.caption_att);
        textView_Att.setText(config.attCaption);
        TextView textView_Type = (TextView) findViewById(R.id.caption_type);
        textView_Type.setText(config.typeCaption);
        TextView textView_Account = (TextView) findViewById(R.id.caption_account);
        textView_Account.setText(config.accountCaption);
        TextView textView_Password = (TextView) findViewById(R.id.caption_password);
        textView_Password.setText(config.passwordCaption);

        LinearLayout server = (LinearLayout) findViewById(R.id.layout_0);
        // Only broker 103 offers a server choice. The row order is mainland (1), Hong Kong (2),
        // all (0), so a row index differs from its stored value and is mapped through serverItems.
        if (app.brokerId == 103) {
            final SharedPreferences sp = getSharedPreferences("trade_login_chooseServer", MODE_PRIVATE);
            ServerItem all = new ServerItem("全部", 0);
            ServerItem dalu = new ServerItem("大陆", 1);
            ServerItem xianggang = new ServerItem("香港", 2);
            serverItems.add(dalu);
            serverItems.add(xianggang);
            serverItems.add(all);

            Spinner spinner_0 = (Spinner) findViewById(R.id.spinner_0);
            List<String> serverList = new ArrayList<String>();
            serverList.add(dalu.name);
            serverList.add(xianggang.name);
            serverList.add(all.name);

            ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serverList);
            serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_0.setAdapter(serverAdapter);
            spinner_0.setOnItemSelectedListener(new OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    Logger.warnWithTag("TradeLoginActivity","spinner_0 = "+ position);
                    app.serverType = serverItems.get(position).value;

                    sp.edit().putInt("server", app.serverType).commit();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            // The preference stores serverType values (0 to 2); the row holding that value is
            // selected.
            int savedServer = sp.getInt("server", 0);
            for (int i = 0; i < serverItems.size(); i++) {
                if (serverItems.get(i).value == savedServer) {
                    spinner_0.setSelection(i);
                }
            }

            server.setVisibility(View.VISIBLE);
        }

        View layout_1 = findViewById(R.id.layout_1);

        // A single attribute is chosen outright. With none, a default "name,count" string with
        // count 0 is used, so later code has an attribute even when no spinner offers one.
        if (app.accountAttList.size() <= 1) {
            if (app.accountAttList.size() == 1) {
                app.curAccountAtt = app.accountAttList.get(0);
            } else {
                app.curAccountAtt = new NameCountItem("普通账号,0");
            }
        }

        View layout_2 = findViewById(R.id.layout_2);

        // Same rule for account types, with a default "name,code,level" string.
        if (app.accountTypeList.size() <= 1) {
            if (app.accountTypeList.size() == 1) {
                app.curAccountType = app.accountTypeList.get(0);
            } else {
                app.curAccountType = new NameCodeItem("资金账号,1,0");
            }
        }

        // Row visibility comes only from the config flags, not from how many entries a list has.
        layout_1.setVisibility(config.showAtt ? View.VISIBLE : View.GONE);
        layout_2.setVisibility(config.showType ? View.VISIBLE : View.GONE);

        List<String> items = new ArrayList<String>();
        for (NameCountItem item : app.accountAttList) {
            items.add(item.name);
        }

        if (accountSpinner == null) {
            accountSpinner = (Spinner) findViewById(R.id.spinner_1);
            ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(accountAdapter);
            accountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    Logger.warnWithTag("TradeLoginActivity", "spinner_1 = "+ position);
                    // The position indexes app.accountAttList directly, since the adapter was
                    // built from that list in the same order.
                    app.curAccountAtt = app.accountAttList.get(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

        items = new ArrayList<String>();
        for (NameCodeItem item : app.accountTypeList) {
            items.add(item.name);
        }
        if (accountTypeSpinner == null) {
            accountTypeSpinner = (Spinner) findViewById(R.id.spinner_2);
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountTypeSpinner.setAdapter(typeAdapter);
            accountTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    Logger.warnWithTag("TradeLoginActivity", "spinner_2 = "+ position);
                    app.curAccountType = app.accountTypeList.get(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

        if (config.hasSafeType) {
            items = new ArrayList<String>();
            for (NameValueItem item : app.safeTypeList) {
                items.add(item.name);
            }
            if (safeTypeSpinner == null) {
                safeTypeSpinner = (Spinner) findViewById(R.id.spinner_safetype);
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                safeTypeSpinner.setAdapter(typeAdapter);
                safeTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        app.curSafeType = app.safeTypeList.get(position);
                        Logger.debugWithTag("TradeLoginActivity",
                                "onItemSelected--->index = "+position+", safetype = "+app.curSafeType.value);
                        // Switching type clears the typed safety value. Types 4 and 5 show the
                        // value row, labelled as token sync or SMS check; every other type hides
                        // it.
                        safeValueEdit.setText("");
                        View layout_6 = findViewById(R.id.layout_6);
                        switch (app.curSafeType.value) {
                        case 4:
                            safeButton.setText("口令同步");
                            layout_6.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            safeButton.setText("短信验证");
                            layout_6.setVisibility(View.VISIBLE);
                            break;
                        default:
                            layout_6.setVisibility(View.GONE);
                            break;
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
                // curSafeType is assigned only by this listener, and the login checks and requests
                // read it whenever hasSafeType is set.
                safeTypeSpinner.setSelection(0);
            }
        }
    }

    /**
     * Must run after initSpinners, because it moves the spinners. Saved entries are matched by
     * name, not by code, and a name no longer offered selects the first row. The item rebuilt from
     * the saved string is still placed in the app field.
     */
    private void restoreLoginSettings() {
        final PrefStore store = new PrefStore(context, "trade_loginsettings");
        String att = store.getString("tradelogin_account_att");
        if (att != null) {
            Logger.debugWithTag("TradeLoginActivity",
                    "initCtrlsValue--->tradelogin_account_att = "+att);
            app.curAccountAtt = new NameCountItem(att);
            boolean found = false;
            int i = 0;
            for (NameCountItem item : app.accountAttList) {
                if (app.curAccountAtt.name.equals(item.name)) {
                    accountSpinner.setSelection(i);
                    found = true;
                    break;
                }
                ++i;
            }
            if (!found) {
                accountSpinner.setSelection(0);
            }
        }

        String type = store.getString("tradelogin_account_type");
        if (type != null){
            Logger.debugWithTag("TradeLoginActivity", "initCtrlsValue--->tradelogin_account_type = "+type);
            app.curAccountType = new NameCodeItem(type);
            boolean found = false;
            int i = 0;
            for (NameCodeItem item : app.accountTypeList) {
                if (app.curAccountType.name.equals(item.name)) {
                    accountTypeSpinner.setSelection(i);
                    found = true;
                    break;
                }
                ++i;
            }
            if (!found) {
                accountTypeSpinner.setSelection(0);
            }
        }
    }

    /**
     * Rewrites the whole 200-byte file every time, so any field not written reads as zero. Only
     * the account is stored: its length at 16, a password length of 0 at 20, the blob at 24, and
     * the blob length at 8 once encryptField has set it. The password blob length at 12 is 0. With
     * remembering off or an empty account, only the two flags are written, which onCreate reads as
     * nothing to restore.
     */
    protected void saveProfile() {
        try {
            File SDCardDir = null;
            SDCardDir = new File(dataDir, "trade_profile.txt");
            if (!SDCardDir.exists()) {
                SDCardDir.createNewFile();
            }
            byte[] buffer = new byte[200];

            FileOutputStream FOut = new FileOutputStream(SDCardDir);
            ByteUtils.writeInt(buffer, 0, remindChecked ? 1 : 0);
            ByteUtils.writeInt(buffer, 4, protectChecked ? 1 : 0);

            userLength = user.length();
            passwordLength = password.length();
            if (remindChecked && userLength > 0) {
                ByteUtils.writeInt(buffer, 16, userLength);
                ByteUtils.writeInt(buffer, 20, 0);

                // The account's bytes must fit in 40, since encryptField copies them into a
                // 40-byte buffer.
                byte[] blob = encryptField(user.getBytes(), 1);
                ByteUtils.writeBytes(buffer, 24, blob, 0, userBlobLength);
                ByteUtils.writeInt(buffer, 8, userBlobLength);

                passwordBlobLength = 0;
                ByteUtils.writeInt(buffer, 12, passwordBlobLength);
                Logger.debugWithTag("TradeLoginActivity", "save  m_strUser = "+user);
            }
            FOut.write(buffer);
            FOut.close();
        } catch (IOException ie) {
            Logger.errorWithTag("EEEEError", ie.toString());
        }
    }

    /**
     * Copies the input into a zeroed 40-byte buffer and runs CryptoUtil.crypt in place over the
     * input's length only. The returned length goes into the blob length field chosen by no (1 to
     * 4). The whole 40-byte buffer is returned, so callers use that length to know how many bytes
     * to keep.
     */
    private byte[] encryptField(byte[] bytes, int no) {
        byte[] tmp = new byte[40];
        System.arraycopy(bytes, 0, tmp, 0, bytes.length);
        int len = CryptoUtil.crypt(tmp, 0, bytes.length, tmp, 0, 40L, CryptoUtil.KEY);
        if (no == 1) {
            userBlobLength = len;
        } else if (no == 2) {
            passwordBlobLength = len;
        } else if (no == 3) {
            thirdBlobLength = len;
        } else if (no == 4) {
            fourthBlobLength = len;
        }
        return tmp;
    }

    /**
     * The load-side counterpart. It pads to 40 bytes and runs crypt over all 40, so the input must
     * be at most 40 bytes long. The result keeps padding that callers cut off by character count.
     */
    private byte[] cryptBytes(byte[] bytes) {
        byte[] tmp = new byte[40];
        System.arraycopy(bytes, 0, tmp, 0, bytes.length);
        CryptoUtil.crypt(tmp, 0, tmp.length, tmp, 0, 40, CryptoUtil.KEY);
        return tmp;
    }

    /**
     * Lists the sub-accounts from the first login with the first one preselected. OK shows
     * progress and logs in with the chosen one through startSavedLogin. A null or empty list shows
     * nothing.
     */
    private void showAccountChoice() {
        if (app.subAccountList == null
                || app.subAccountList.size() <= 0) {
            return;
        }
        selectedServerIndex = 0;
        String[] items = new String[app.subAccountList.size()];
        for (int i = 0; i < app.subAccountList.size(); ++i) {
            items[i] = app.subAccountList.get(i).account;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle("登录成功")
        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedServerIndex = which;
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLoginProgress();
                startSavedLogin();
            }
        }).create();
        dialog.show();
    }

    /**
     * Runs after the final login succeeds and copies the credentials actually sent into the app
     * and session. With hkTradeLoginDlg 0 it enters trading at once: changeToRzrq when the
     * attribute count is 5, changeToTrade otherwise. It then opens trade settings if the session
     * asks and shows the last-login message. Any other value first shows the trade_risk notice,
     * and declining it closes the connection. The profile is saved either way, before the notice
     * is answered.
     */
    private void startLogin() {
        app.tradeUser = loginUser;
        app.session.password = loginPassword;
        app.session.tradePassword = loginPassword;

        if (app.hkTradeLoginDlg == 0) {
            app.tradeNet.sendHeartbeat(); // the funds and 存管 banks, as the risk notice's 接受 asks for them
            if (app.session.needSetting == 1) {
                openTradeSettings();
            }
            if (app.curAccountAtt.count == 5) {
                app.tradeLoggedIn = true;
                app.mainActivity.changeToRzrq();
            } else {
                app.tradeLoggedIn = true;
                app.tradeLoggedIn = true;
                app.mainActivity.changeToTrade();
            }
            // The last-login details shown here come from the session filled by the login reply.
            TradeLoginMsgDialog msgDlg = TradeLoginMsgDialog.getInstance(app, app.mainActivity);
            msgDlg.showLoginMessage(app.mainActivity, app.session.account, app.session.accountName,
                    app.session.lastLoginDate, app.session.lastLoginTime, app.session.lastLoginIp,
                    app.session.lastLoginMac, false);
        } else {
            String riskNotice = this.getResources().getString(R.string.trade_risk);
            if (riskNotice.length() > 0) {
                // Closes an earlier notice so only one is on screen.
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                }
                View layout = LayoutInflater.from(this).inflate(
                        R.layout.trade_login_msg_dlg, null);
                TextView message = (TextView) layout
                        .findViewById(R.id.txt_msg);
                message.setText(riskNotice);

                Logger.debugWithTag("TradeLoginActivity", "showNoticeDlg : password_commit = "
                        +app.passwordCommit);

                CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
                checkBox.setChecked(app.passwordCommit);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        app.passwordCommit = isChecked;
                        Logger.debugWithTag("TradeLoginActivity","showNoticeDlg->OnCheckedChange : password_commit = "
                                +app.passwordCommit);
                        SharedPreferences.Editor mEditor = getSharedPreferences("trade_setting", 0).edit();
                        mEditor.putBoolean("checkbox_trade_setting_password_commit",app.passwordCommit);
                        mEditor.commit();
                    }
                });

                // The save-password checkbox appears only when the session's passwordCommitMode is
                // non-zero. Its changes go to the same trade_setting key that onCreate reads.
                checkBox.setVisibility(app.session.passwordCommitMode == 0 ? View.GONE
                        : View.VISIBLE);

                riskDialog = new AlertDialog.Builder(this)
                .setTitle("风险披露说明").setView(layout)
                .setCancelable(false)
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Points replies back to loginHandler before the heartbeat and the switch
                        // to trading.
                        app.tradeNet.setHandler(loginHandler);
                        app.tradeNet.sendHeartbeat();
                        app.tradeLoggedIn = true;
                        app.tradeLoggedIn = true;
                        app.mainActivity.changeToTrade();
                        if (app.session.needSetting == 1) {
                            openTradeSettings();
                        }
                    }
                }).setNegativeButton("不接受", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (app.tradeNet != null) {
                            app.tradeNet.closeConnect();
                        }
                    }
                }).create();
                riskDialog.show();
            } else {
                // With an empty notice, trading opens without the trade-settings check.
                app.tradeLoggedIn = true;
                app.tradeLoggedIn = true;
                app.mainActivity.changeToTrade();
            }
        }
        saveProfile();
    }

    /**
     * The first request in modes other than 0. It records the entered credentials as the ones sent
     * and passes them to TradeConfig. With safety types, sendLoginRequestEx gets the typed safety
     * value, or an empty string for type 1; without them, sendPasswordRequest is used. The
     * sub-account reply is handled in loginHandler as step 170.
     */
    private void sendLoginRequest() {
        LoginParams params = TradeConfig.buildParams(app);
        int account_att = params.accountAtt;
        int account_type = params.accountType;
        int market = params.market;
        int safetype = params.safeType;

        Logger.debugWithTag("TAG", " --- G_m_strUser = "+user);
        loginUser = user;
        loginPassword = password;
        TradeConfig.setTradeParams(user, password);
        app.tradeNet.setHandler(loginHandler);
        if (config.hasSafeType) {
            Logger.debugWithTag("TradeLoginActivity",
                    "sendLoginRequest--->account_type = "+account_type
                    +", account_att = "+account_att
                    +", market = "+market
                    +", safetype = "+safetype);
            app.tradeNet.sendLoginRequestEx(account_type, account_att, market,
                    user, password, safetype,
                    app.curSafeType.value == 1 ? "" : safeValueEdit.getText().toString());
        } else {
            app.tradeNet.sendPasswordRequest(account_type, account_att, market,
                    user, password);
        }
    }

    /**
     * Sends the final login. In mode 1 with a sub-account list, it sends the sub-account at
     * selectedServerIndex with that sub-account's own password; otherwise it sends the typed
     * credentials. A successful reply is step 1, where startLogin copies loginUser and
     * loginPassword into the session.
     */
    private void startSavedLogin() {
        LoginParams params = TradeConfig.buildParams(app);
        int account_att = params.accountAtt;
        int account_type = params.accountType;
        int market = params.market;
        int safetype = params.safeType;

        loginUser = user;
        loginPassword = password;
        if (app.tradeLoginMode == 1
                && app.subAccountList != null
                && app.subAccountList.size() > 0) {
            loginUser = app.subAccountList.get(selectedServerIndex).account;
            loginPassword = app.subAccountList.get(selectedServerIndex).password;
        }

        Logger.debugWithTag("TAG", " --- m_strUser = "+loginUser);

        TradeConfig.setTradeParams(loginUser, loginPassword);
        app.tradeNet.setHandler(loginHandler);
        if (config.hasSafeType) {
            Logger.debugWithTag("TradeLoginActivity",
                    "sendLoginRequest--->account_type = "+account_type
                    +", account_att = "+account_att
                    +", market = "+market
                    +", safetype = "+safetype);
            app.tradeNet.sendLoginRequestEx(account_type, account_att, market,
                    loginUser, loginPassword, safetype,
                    app.curSafeType.value == 1 ? "" : safeValueEdit.getText().toString());
        } else {
            Logger.debugWithTag("TradeLoginActivity",
                    "sendLoginRequest--->account_type = "+account_type
                    +", account_att = "+account_att
                    +", market = "+market);
            Logger.debugWithTag("TAG",
                    "sendLoginRequest--->account_type = "+account_type
                    +", account_att = "+account_att
                    +", market = "+market);
            app.tradeNet.sendLoginRequest(account_type, account_att, market,
                    loginUser, loginPassword);
        }
    }

    /**
     * Opens TradeSettingPreference directly, or after a non-cancelable notice when the session
     * carries a settings message. The intent is built on app.mainActivity and the dialog on
     * getParent().
     */
    private void openTradeSettings() {
        if (app.session.settingMessage == null
                || app.session.settingMessage.length() <= 0) {
            Intent intent = new Intent(app.mainActivity,
                    TradeSettingPreference.class);
            startActivity(intent);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(
                    getParent())
            .setTitle("提示")
            .setMessage(app.session.settingMessage)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            app.mainActivity,
                            TradeSettingPreference.class);
                    startActivity(intent);
                }
            }).create();
            dialog.show();
        }
    }



    /**
     * Handles the SMS check started from the type 5 dialog. Step 0 waits a second, then sends the
     * account check. Step 207 shows field 60 of the response in one dialog, replacing any earlier
     * one. Failures and the lock, timeout and disconnection notices go to the same dialogs as
     * loginHandler.
     */
    Handler safeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 200:
                if (msg.arg1 == 0) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    // Only the account type, attribute and market from these params reach the
                    // request; the credentials sent are the entered ones.
                    LoginParams params = TradeConfig.buildParams(app);
                    TradeConfig.setTradeParams(user, password);
                    sendRequest207(params.accountType, params.accountAtt, params.market,
                            params.account, params.password);
                } else if (msg.arg1 == 207) {
                    dismissProgress();

                    TradeResponse resp = (TradeResponse)msg.obj;
                    resp.moveToFirst();
                    if (tradeDialog != null && tradeDialog.isShowing()) {
                        tradeDialog.dismiss();
                        tradeDialog = null;
                    }
                    String alertString = resp.getString(60);
                    // Kept in tradeDialog so the next result can close this one first.
                    tradeDialog = new AlertDialog.Builder(context)
                    .setMessage(alertString)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
                    tradeDialog.show();
                }
                break;
            case 201:
                //登录失败
                dismissProgress();
                String failedMsg = (String)msg.obj;
                if (failedMsg.length() > 0) {
                    DialogUtil.showAlert(context, "提示", failedMsg);
                }
                break;
            case 202:
                //加锁
                showLockDialog(msg);
                break;
            case 203:
                //超时
                showTimeoutDialog(msg);
                break;
            case 204:
                //连接断开
                showDisconnectDialog(msg);
                break;
            }
            super.handleMessage(msg);
        }
    };

    // the account and password arguments are only logged; the request uses the entered ones
    private void sendRequest207(int accountType, int accountAtt, int market, String account, String accountPassword) {
        Logger.debugWithTag("TradeLoginActivity", "sendRequest_207--->type = "+accountType
                +", att = "+accountAtt
                +", market = "+market
                +", account = "+account);
        app.tradeNet.setHandler(safeHandler);
        // Replies go to safeHandler, whose step 207 branch shows the answer.
        app.tradeNet.sendAccountVerify(accountType, accountAtt, market, user, password);
    }
    /**
     * The dialog showing the account check result; held so a new result replaces the old one.
     */
    Dialog tradeDialog;

    private KeyguardManager keyguardManager;
    private FingerprintManagerCompat fingerprintManager;

    /**
     * Called from onCreate after the form is set up; it touches no views.
     */
    private void initSafeAndKeyguard() {
        // Initializing both Android Keyguard Manager and Fingerprint Manager
        fingerprintManager = FingerprintManagerCompat.from(context);
        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    }
}
