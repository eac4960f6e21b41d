package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.data.MailModels.BrokerInfo;
import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.data.MailModels.Notice;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.mail.ReplyMailDBUtils;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * 写消息：type 0 新消息，1 回复，2 重发，3 拒绝申请的回复。经邮件通道发送(144/106)，
 * 服务器应答后存入已发消息；回复(isReply)另存入回复表，投顾会话里可见。
 */
public class SendMailActivity extends BaseActivity {
	private EditText receiverEdit;
	private EditText titleEdit;
	private EditText contentEdit;
	private MailContent sourceMail;// 被回复或重发的邮件
	private boolean isReply;
	private MailContent sendingMail;// 已发出、等待应答的邮件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mail);

		int type = getIntent().getIntExtra("type", 0);
		BrokerInfo broker = (BrokerInfo) getIntent().getSerializableExtra("broker");
		sourceMail = (MailContent) getIntent().getSerializableExtra("mail");
		isReply = getIntent().getBooleanExtra("isReply", false);

		// 收件人：指定的投顾；否则重发给原收件人，回复给原发件人
		String receiver = "";
		String title = "";
		String content = "";
		if (broker != null) {
			receiver = broker.brokerID;
		} else if (sourceMail != null) {
			receiver = (type == 2) ? sourceMail.receiver : sourceMail.sender;
		}
		if (sourceMail != null) {
			if (type == 2 || type == 3) {
				title = sourceMail.title;
				content = sourceMail.content;
			} else if (isReply) {
				title = "回复:" + sourceMail.title;
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(type == 2 ? "重发消息" : (isReply ? "回复消息" : "写消息"));
		receiverEdit = (EditText) findViewById(R.id.edit_receiver);
		receiverEdit.setText(receiver);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		titleEdit.setText(title);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.setText(content);

		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});

		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// 144/106 的应答：保存已发邮件并返回
				if (msg.what == 100 && msg.arg1 == 106 && sendingMail != null) {
					closeProgress();
					saveSentMail(sendingMail);
					sendingMail = null;
					setResult(RESULT_OK);
					finish();
				}
				super.handleMessage(msg);
			}
		};
	}

	private void send() {
		String receiver = receiverEdit.getText().toString().trim();
		String content = contentEdit.getText().toString();
		if (receiver.length() == 0) {
			showAlert("请输入收件人");
			return;
		}
		if (content.trim().length() == 0) {
			showAlert("请输入消息内容");
			return;
		}

		MailContent mail = new MailContent();
		mail.mailID = System.currentTimeMillis();// 已发消息表的本地编号
		mail.category = app.userCode;
		mail.sender = app.userCode;
		mail.receiver = receiver;
		mail.signature = receiver;
		mail.title = titleEdit.getText().toString();
		mail.content = content;
		mail.time = ValueUtils.formatDateTime(app.getServerTimeMillis());
		mail.read = true;
		// 回复、重发沿用原邮件的类型和附加字段
		if (sourceMail != null) {
			mail.priority = sourceMail.priority;
			mail.attachment = sourceMail.attachment;
			mail.url = sourceMail.url;
			mail.extra = sourceMail.extra;
			mail.remark = sourceMail.remark;
		}
		sendingMail = mail;

		showProgress();
		app.setMailHandler(handler);
		NetRequests.sendMailWithXml(app.getMailRequest(), app.userCode, receiver, mail.title, content,
				"" + app.deviceInfo.qsdm, String.valueOf(mail.priority), mail.attachment,
				mail.url, mail.extra, mail.remark);
	}

	private void saveSentMail(MailContent mail) {
		MailDBUtils.getInstance(context).saveSendedMail(mail);
		if (isReply) {
			Notice reply = new Notice();
			reply.sender = mail.sender;
			reply.receiver = mail.receiver;
			reply.title = mail.title;
			reply.content = mail.content;
			reply.time = mail.time;
			new ReplyMailDBUtils(context).saveReplyMail(reply);
		}
	}
}
