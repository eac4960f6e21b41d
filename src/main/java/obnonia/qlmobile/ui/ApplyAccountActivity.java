/*
 * Lets the user pick a broker and then one of its departments, each from a System_QSYYBList
 * activity started for a result. It then sends the pair of codes to the main connection. When the
 * handler gets message 100 with arg1 42, updateView shows the title and message held in
 * app.yybInfo, with a button that opens the dialer. The two pickers are only wired when
 * app.functionType is 257; otherwise their layouts are hidden.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

public class ApplyAccountActivity extends BaseActivity
{
	public static final String TAG = ApplyAccountActivity.class.getSimpleName();

	private Button brokerButton;
	private Button departmentButton;
	private Button applyButton;

	private BrokerInfo broker;
	private BrokerInfo department;

	private OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.infoWithTag(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_applyaccount);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("申请账号");
		// initListener must run before initButtons, because initButtons hands the clickListener
		// field to the buttons and would pass null otherwise.
		initHandler();
		initListener();
		initButtons();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The branch is chosen by resultCode, not requestCode: 0 carries a broker and 1 a
		// department. RESULT_CANCELED is also 0, but then the intent or extras null checks leave
		// the current state alone.
		switch (resultCode)
		{
		case 0:
			if (intent != null)
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					broker = new BrokerInfo(extras.getString("data_name"), extras.getString("data_shortkey"),
							extras.getInt("data_code"));
					String text = extras.getString("button_text");
					// Choosing a broker whose label differs from the current button text drops the
					// chosen department, so departments from the old broker can't be sent. The
					// broker field itself is replaced either way.
					if (!brokerButton.getText().toString().equals(text))
					{
						departmentButton.setText("点击选择营业部");
						department = null;
					}
					// A null or empty label puts the placeholder prompt back on the button.
					if (text != null && text.length() > 0)
					{
						brokerButton.setText(text);
					} else
					{
						brokerButton.setText("点击选择券商");
					}
				}
			}
			break;
		case 1:
			if (intent != null)
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					department = new BrokerInfo(extras.getString("data_name"), extras.getString("data_shortkey"),
							extras.getInt("data_code"));
					String text = extras.getString("button_text");
					if (text != null && text.length() > 0)
					{
						departmentButton.setText(text);
					} else
					{
						departmentButton.setText("点击选择营业部");
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void initHandler()
	{
		handler = new MessageHandler(this)
		{
			public void handleMessage(Message msg)
			{
				// Every message first closes the progress dialog, so any reply or error ends the
				// wait started by sendRequest.
				closeProgress();
				switch (msg.what)
				{
				case 100:
					switch (msg.arg1)
					{
					case 42:
						closeProgress();
						updateView();
						break;
					}
					break;
				}
				// Each message, handled here or not, is also passed on to MessageHandler's own
				// handling.
				super.handleMessage(msg);
			}
		};
	}

	public void initButtons()
	{
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		brokerButton = (Button) findViewById(R.id.spinner_1);
		// Only functionType 257 shows the broker picker; any other value hides its whole row.
		if (app.functionType == 257)
		{
			brokerButton.setOnClickListener(clickListener);
			brokerButton.setText("点击选择券商");
		} else
		{
			View parent = findViewById(R.id.layout_1);
			parent.setVisibility(View.GONE);
		}

		departmentButton = (Button) findViewById(R.id.spinner_2);
		if (app.functionType == 257)
		{
			departmentButton.setOnClickListener(clickListener);
			departmentButton.setText("点击选择营业部");
		} else
		{
			View parent = findViewById(R.id.layout_2);
			parent.setVisibility(View.GONE);
		}

		applyButton = (Button) findViewById(R.id.btn_apply);
		applyButton.setOnClickListener(clickListener);
	}

	public void initListener()
	{
		clickListener = new OnClickListener() {
			// The intent is kept in the listener and replaced on each picker click.
			Intent intent;
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.spinner_1:
						intent = new Intent(ApplyAccountActivity.this, System_QSYYBList.class);
						Bundle bundle_0 = new Bundle();
						bundle_0.putString("Title", "选择券商");
						bundle_0.putInt("Type", 0);
						intent.putExtras(bundle_0);
						startActivityForResult(intent, 0);
						break;
					case R.id.spinner_2:
						// The department list needs the chosen broker's code (sent as "QSCode"),
						// so it can't open before a broker is picked. Request code 1 matches the
						// department branch in onActivityResult.
						if (broker == null) {
							showAlert("请选择券商");
						} else {
							intent = new Intent(ApplyAccountActivity.this, System_QSYYBList.class);
							Bundle bundle_1 = new Bundle();
							bundle_1.putString("Title", "选择营业部");
							bundle_1.putInt("Type", 1);
							bundle_1.putInt("QSCode", broker.code);
							intent.putExtras(bundle_1);
							startActivityForResult(intent, 1);
						}
						break;
					case R.id.btn_apply:
						sendRequest();
						break;
				}
			}
		};
	}

	public void sendRequest()
	{
		Logger.debugWithTag(TAG, "sendRequest");
		// The checks run in order: both missing gives one combined alert, then each single missing
		// choice is reported. Only with both set does a request go out.
		if (broker == null && department == null)
		{
			showAlert("请选择券商和营业部");
		} else if (broker == null)
		{
			showAlert("请选择券商");
		} else if (department == null)
		{
			showAlert("请选择营业部");
		} else
		{
			showProgress();
			// The handler is registered before sending, so the reply to the pair request reaches
			// this activity's handler.
			app.setHandler(handler);
			NetRequests.sendPairRequest(app.mainNet, broker.code, department.code);
		}
	}

	protected void updateView()
	{
		Logger.debugWithTag(TAG, "updateView");
		if (app.yybInfo == null)
		{
			Logger.errorWithTag(TAG, "updateView--->mMyApp.mYYBInfo==null");
		} else
		{
			String message = app.yybInfo.message;
			// The dialog appears only when the reply holds a non-empty message; otherwise the only
			// trace is the log line.
			if (message == null || message.length() <= 0)
			{
				Logger.errorWithTag(TAG, "updateView--->mMyApp.mYYBInfo.phone==null");
			} else
			{
				new AlertDialog.Builder(context).setTitle(app.yybInfo.title).setMessage(message).setCancelable(false)
						.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent_1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + app.yybInfo.phone));
								startActivity(intent_1);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		}
	}
}
