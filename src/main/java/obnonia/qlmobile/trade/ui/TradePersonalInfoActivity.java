/*
 * Runs the customer profile editing screen. On creation it reads the saved login hints, builds the
 * message handler, views and button listeners, then queries the profile straight away. A query
 * reply fills the shared personalInfo from response columns and writes most of it into the edit
 * fields. The modify button sends the edited fields only after checkInput has matched the typed
 * name and ID against that stored reply. A modify reply shows a confirmation dialog that clears
 * the name and ID fields again.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.config.PasswordConfigLogin;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.ContractParser;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MessageHandler;

/**
 *个人资料修改
 *
 */
public class TradePersonalInfoActivity extends BaseActivity
{
    public static final String TAG = TradePersonalInfoActivity.class.getSimpleName();

    private EditText nameEdit;
    private EditText identifyEdit;
    private EditText phoneEdit;
    private EditText mobilePhoneEdit;
    private EditText zipEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private Button queryButton;
    private Button modifyButton;
    private Button backButton;
    private PasswordConfigLogin userInfo;
    /**
     * Holds the last query reply. It is created once here and refilled in place by
     * handleQueryResult. checkInput and the modify listener both read it, so until a reply arrives
     * they see the values of a freshly built object.
     */
    private ContractParser.ContractDetail personalInfo = new ContractParser.ContractDetail();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_modify_personalinfo);            //加载页面布局
        ((TextView) findViewById(R.id.title)).setText("客户资料修改");

        // The order matters: initViews reads userInfo for the hints, and the handler must exist
        // before queryInfo registers it with tradeNet.
        loadUserInfo();
        initHandler();
        initViews();
        initListeners();

        // Uses the same page option 1 as the query button, so the screen opens already populated.
        queryInfo(1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void initHandler()
    {
        handler = new MessageHandler(this) {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Only what 200 is handled here. Within it, arg1 200 is the query reply and
                    // arg1 201 is the modify reply. Other arg1 values skip local handling, and
                    // every message still reaches super.handleMessage below.
                    case 200:
                        if (msg.arg1 == 200)
                        {
                            TradeResponse response = (TradeResponse) msg.obj;
                            // The cursor is moved to the first row before any getString call reads
                            // columns from it.
                            response.moveToFirst();
                            handleQueryResult(response);
                            closeProgress();
                        }
                        else if (msg.arg1 == 201)
                        {
                            TradeResponse response = (TradeResponse) msg.obj;
                            response.moveToFirst();
                            showRequestSent(response);
                            closeProgress();
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    protected void loadUserInfo()
    {
        userInfo = app.accountStore.getPasswordConfigLogin();
    }

    protected void initViews()
    {
        nameEdit = (EditText)findViewById(R.id.simple_text_name);
        identifyEdit = (EditText)findViewById(R.id.simple_text_identify);
        phoneEdit = (EditText)findViewById(R.id.simple_text_phone);
        mobilePhoneEdit = (EditText)findViewById(R.id.simple_text_mobilephone);
        zipEdit = (EditText)findViewById(R.id.simple_text_zip);
        addressEdit = (EditText)findViewById(R.id.simple_text_address);
        emailEdit = (EditText)findViewById(R.id.simple_text_email);

        // The account store may hold no login config; in that case the fields simply keep their
        // layout hints.
        if (userInfo != null)
        {
            nameEdit.setHint(userInfo.hints.nameHint);
            identifyEdit.setHint(userInfo.hints.identifyHint);
        }

        queryButton = (Button)findViewById(R.id.btn_query);
        modifyButton = (Button)findViewById(R.id.btn_modify);
        backButton = (Button)findViewById(R.id.btn_back);
    }

    protected void initListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0)
            {
                finish();
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                queryInfo(1);
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Only the seven visible fields come from the screen. reserve4 and reserve5 are
                // passed back unchanged from the last query, and reserve4_2 is always empty.
                modifyInfo(nameEdit.getText().toString(), identifyEdit.getText().toString(), addressEdit.getText()
                        .toString(), zipEdit.getText().toString(), emailEdit.getText().toString(), phoneEdit.getText()
                        .toString(), mobilePhoneEdit.getText().toString(), personalInfo.reserve4, "",
                        personalInfo.reserve5);
            }
        });
    }

    private void queryInfo(int pageOption)
    {
        showProgress();
        // Points tradeNet at this screen's handler so the reply is delivered to initHandler's
        // switch.
        app.tradeNet.setHandler(handler);
        app.tradeNet.query(pageOption);
    }

    private void modifyInfo(String name, String identify, String address, String zip, String email, String phone,
            String mobilePhone, String reserve4, String reserve4_2, String reserve5)
    {
        // checkInput reads the current text of the name and ID fields and shows its own error
        // dialog on failure, so nothing is sent or shown here when it returns false.
        if (checkInput(name, identify))
        {
            showProgress();
            app.tradeNet.setHandler(handler);
            app.tradeNet.modify(name, identify, address, zip, email, phone, mobilePhone, reserve4, reserve4_2,
                    reserve5);
        }
    }

    private void handleQueryResult(TradeResponse response)
    {
        if (response == null)
        {
            Logger.errorWithTag(TAG, "doRequest_200--->mdbf == null");
            return;
        }

        // Reset first so that fields not read from this response do not keep values from an
        // earlier query.
        personalInfo.reset();
        // Column 21 feeds orderNo, which checkInput compares with the typed name; column 23 feeds
        // contractName, which is compared with the typed ID.
        personalInfo.orderNo = response.getString(21);
        personalInfo.contractName = response.getString(23);
        personalInfo.quantity = response.getString(27);
        personalInfo.status = response.getString(28);
        personalInfo.price = response.getString(26);
        personalInfo.side = response.getString(25);
        personalInfo.market = response.getString(24);
        personalInfo.reserve4 = response.getString(44);
        personalInfo.reserve5 = response.getString(45);

        updateData(personalInfo);
    }

    private void showRequestSent(TradeResponse response)
    {
        if (response == null)
        {
            Logger.errorWithTag(TAG, "doRequest_201--->mdbf == null");
            return;
        }

        // The dialog cannot be cancelled, so the user must press the button, which clears only the
        // name and ID fields; the other fields keep what was sent.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("请求已发送").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        nameEdit.setText("");
                        identifyEdit.setText("");
                        if (userInfo != null)
                        {
                            nameEdit.setHint(userInfo.hints.nameHint);
                            identifyEdit.setHint(userInfo.hints.identifyHint);
                        }
                    }
                }).create().show();
    }

    /**
     * Returns true only when both fields are non-empty and match the stored reply. The name is
     * checked first: with an empty name the name error is shown and the ID is never looked at. For
     * example, typed name "A" with orderNo "A" passes to the ID check, which then needs the typed
     * ID to equal contractName.
     */
    private boolean checkInput(String name, String identify)
    {
        boolean bRetCode = false;
        String str = nameEdit.getText().toString();
        if ((str.length() > 0) && ((personalInfo == null) || str.equals(personalInfo.orderNo)))
        {
            str = identifyEdit.getText().toString();
            if ((str.length() > 0) && ((personalInfo == null) || str.equals(personalInfo.contractName)))
                bRetCode = true;
            else
            {
                MessageHelper.showDialog(context, "证件号码不正确！");
                identifyEdit.requestFocusFromTouch();
            }
        }
        else
        {
            MessageHelper.showDialog(context, "客户姓名不正确！");
            nameEdit.requestFocusFromTouch();
        }
        return bRetCode;
    }

    private void updateData(ContractParser.ContractDetail obj)
    {
        if (obj == null)
        {
            Logger.errorWithTag(TAG, "updateData--->obj == null");
            return;
        }

        // The name and ID are blanked rather than filled, so the user has to type them; checkInput
        // verifies them against the queried values.
        nameEdit.setText("");
        identifyEdit.setText("");
        if (userInfo != null)
        {
            nameEdit.setHint(userInfo.hints.nameHint);
            identifyEdit.setHint(userInfo.hints.identifyHint);
        }
        // Each field is filled from the detail property assigned from a fixed column in
        // handleQueryResult, for example phone from column 27 via quantity.
        phoneEdit.setText(obj.quantity);
        mobilePhoneEdit.setText(obj.status);
        zipEdit.setText(obj.side);
        emailEdit.setText(obj.price);
        addressEdit.setText(obj.market);
    }

}
