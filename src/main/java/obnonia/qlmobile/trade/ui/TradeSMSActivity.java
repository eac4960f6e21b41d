/*
 * Runs the SMS verification screen. Both buttons first open a trade connection, and the
 * pendingLogin flag decides which request follows. When the handler gets (200, arg1 0) it sends
 * either an SMS code request or a login with phone and password. A successful login saves the
 * phone and password to preferences and switches the main activity to its login view. An arg1 21
 * reply shows the server's text, and error, timeout and disconnect messages each get their own
 * dialog. The back key offers to close the connection and end the process.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.DialogUtil;
import obnonia.qlmobile.ui.MessageHandler;

/**
 *短信验证主界面
 *
 */

public class TradeSMSActivity extends BaseActivity {
    public final static String TAG = TradeSMSActivity.class.getSimpleName();
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button sendCodeButton;
    private Button loginButton;
    private View.OnClickListener sendCodeListener;
    private View.OnClickListener loginListener;
    private String phone;
    private String password;
    // the button's request waits for the connection and key exchange, reported as (200, arg1 0)
    private boolean pendingLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_sms);
        app = (QLMobile)getApplication();
        context = this;
        ((TextView)findViewById(R.id.title)).setText("交易短信验证");

        // initListeners must run before initButtons, because initButtons attaches the listener
        // fields, which would still be null otherwise.
        initHandler();
        initListeners();
        initButtons();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Registers the handler with the application each time the screen comes to the front, so
        // trade messages are delivered here.
        app.setTradeHandler(handler);
    }

    protected void initHandler() {
        handler = new MessageHandler(this) {
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 200:
                        // Progress is closed for every 200 message; for arg1 0, sendPendingRequest
                        // then opens a new progress dialog.
                        closeProgress();
                        if(msg.arg1 == 0){
                            sendPendingRequest();
                        }
                        if(msg.arg1 == 20){
                            // Saves the phone and password stored by requestLogin, then hands
                            // control to the main activity's login view.
                            saveSmsValue();
                            app.mainActivity.loadLoginView();
                        }else if(msg.arg1 == 21){
                            TradeResponse response = (TradeResponse) msg.obj;
                            response.moveToFirst();
                            // The reply text comes from column 38 of the first row and is shown in
                            // a dialog that can only be closed with its button.
                            String strMsg = response.getString(38);
                            new AlertDialog.Builder(context).setTitle("提示")               //显示弹出框
                                    .setMessage(strMsg)
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }
                        break;
                    case 201:
                        handleError(msg);
                        break;

                    case 203:
                        handleTimeout(msg);
                        break;

                    case 204:
                        handleDisconnect(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    protected void initButtons()
    {
        // The shared title bar buttons are hidden on this screen; the back button still gets a
        // listener but is not visible.
        ImageButton add_btn = (ImageButton) findViewById(R.id.add_btn);
        add_btn.setVisibility(View.INVISIBLE);
        Button search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.INVISIBLE);
        Button backButton = (Button)findViewById(R.id.btn_back);
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        phoneEdit = (EditText)findViewById(R.id.edit_sms_1);
        passwordEdit = (EditText)findViewById(R.id.edit_sms_2);
        sendCodeButton = (Button)findViewById(R.id.btn_sms_1);
        // The listener fields are assigned in initListeners, which onCreate calls before this
        // method.
        sendCodeButton.setOnClickListener(sendCodeListener);
        loginButton = (Button)findViewById(R.id.btn_sms_qualify);
        loginButton.setOnClickListener(loginListener);
    }

    protected void initListeners(){
        sendCodeListener = new View.OnClickListener() {
            public void onClick(View v){
                // Requesting a code needs only the phone number; the password is checked only by
                // the login button.
                if(phoneEdit.getText().toString().length() < 1){
                    MessageHelper.showDialog(context, "手机号码不能为空！");
                }else{
                    // false makes the connection-ready message trigger requestSmsCode instead of
                    // requestLogin.
                    pendingLogin = false;
                    initConnection();
                }
            }
        };

        loginListener = new View.OnClickListener() {
            public void onClick(View v)
            {
                if(phoneEdit.getText().toString().length() < 1){
                    MessageHelper.showDialog(context, "手机号码不能为空！");
                }
                else if(passwordEdit.getText().toString().length() < 1){
                    MessageHelper.showDialog(context, "通讯密码不能为空！");
                }else{
                    // true makes the connection-ready message send the login request with the
                    // phone and password.
                    pendingLogin = true;
                    initConnection();
                }
            }
        };
    }

    /**
     * The fields are read when the connection reports ready, not when the button was pressed, so
     * text edited in between is what gets sent.
     */
    protected void sendPendingRequest() {
        if (pendingLogin) {
            requestLogin(phoneEdit.getText().toString(), passwordEdit.getText().toString() );
        } else {
            requestSmsCode(phoneEdit.getText().toString());
        }
    }

    public void requestSmsCode(String phone) {
        showProgress();
        app.tradeNet.setHandler(handler);
        app.tradeNet.sendAuthQuery(phone);
    }

    public void requestLogin(String phone, String password) {
        showProgress();
        // The phone and password are kept in fields because saveSmsValue needs them later, when
        // the success reply (arg1 20) arrives.
        this.phone = phone;
        this.password = password;
        app.tradeNet.setHandler(handler);
        app.tradeNet.sendAuthRequest(phone,password);
    }

    protected void saveSmsValue(){
        // Both values are stored in the "trade_sms" preference file; the password is masked in the
        // log line.
        PrefStore store = new PrefStore(context, "trade_sms");
        store.putString("trade_sms_phone", phone);
        store.putString("trade_sms_password", password);
        Logger.debugWithTag(TAG, "saveSMSValue--->m_strPhone = " + phone + ", m_strPwd = ***");
    }

    protected void handleError(Message msg)
    {
        Logger.debugWithTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String)msg.obj);
        closeProgress();
        String err = (String)msg.obj;

        // An empty error text is only logged, and the user sees no dialog.
        if(err.length() > 0){
            DialogUtil.showAlert(context, "提示", err);
        }else{
            Logger.errorWithTag(TAG, "err.length()=="+err.length());
        }
    }

    protected void handleTimeout(Message msg){
        Logger.debugWithTag(TAG, "proc_MSG_TIMEOUT");
        this.closeProgress();
        new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)            //显示弹出框
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    protected void handleDisconnect(Message msg){
        Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");
        this.closeProgress();
        new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)            //显示弹出框
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public void initConnection(){
        // The trade version is read from resources on every connect attempt, before tradeNet is
        // told to connect.
        app.tradeVersion = (getResources().getText(R.string.trade_version)).toString();
        app.tradeNet.setHandler(handler);
        // The result comes back to the handler as (200, arg1 0), which triggers
        // sendPendingRequest.
        app.tradeNet.connect();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The exit prompt is built with the parent activity as its context and cannot be
                // dismissed without choosing a button.
                new AlertDialog.Builder(this.getParent()).setTitle(R.string.prompt_exit).setIcon(
                        android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (app.tradeNet != null)
                                    app.tradeNet.closeConnect();

                                TradeSMSActivity.this.finish();
                                // Confirming closes any trade connection, finishes the screen and
                                // then ends the whole process, not just this activity.
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 取消退出
                    }
                }).show();
                // Returning true consumes the back key, so the activity is not finished by the
                // default handling.
                bRet = true;
                break;

            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }
}
