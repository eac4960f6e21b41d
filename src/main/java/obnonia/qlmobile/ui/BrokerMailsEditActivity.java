/*
 * Lets the user tick mails in one broker conversation and delete them. refreshMails loads the same
 * two sources as the conversation screen, sorts them by time string and draws a row with a
 * checkbox for each mail. Ticking or unticking a box adds the mail to or removes it from
 * selectedMails. Delete removes each selected reply from the reply store, and removes each
 * selected received mail from the mail database while sending a request that carries its mailID;
 * it then finishes. Cancel finishes with result code 2.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.MailModels.BrokerInfo;
import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.data.MailModels.Notice;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.mail.ReplyMailDBUtils;
import obnonia.qlmobile.net.Mail_Request;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

/**
 * 编辑器的活动
 * 用于选择并删除邮件
 * 
 *
 */
public class BrokerMailsEditActivity extends BaseActivity {
	private BrokerInfo broker;//经纪迚
	private LinearLayout mailsContainer;//邮件表页
	private MailDBUtils mailDatabase;//数据库
	private ReplyMailDBUtils mailStore;//回复邮件数据库

	private List<MailContent> mails = new ArrayList<MailContent>();//队列
	private List<MailContent> selectedMails = new ArrayList<MailContent>();//已选中的队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {//创建活动
		requestWindowFeature(Window.FEATURE_NO_TITLE);//窗体无标题
		super.onCreate(savedInstanceState);

		setContentView(R.layout.broker_mails_edit);
		mailDatabase = MailDBUtils.getInstance(context);
		mailStore = new ReplyMailDBUtils(this);
		broker = (BrokerInfo) this.getIntent().getExtras().getSerializable("broker");
		bindViews();
		refreshMails();
	}

	/**绑定视图 **/
	private void bindViews() {
		Button button_cancle = (Button) findViewById(R.id.btn_cancle);//获取取消button
		button_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller redraws on request code 1 whatever code is returned, so both cancel
				// and delete lead to a refresh there.
				setResult(2);
				finish();
			}
		});

		Button button_delete = (Button) findViewById(R.id.btn_delete);//获取删除button
		button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = selectedMails.size();//选择队列
				// Works through the selection in the order the boxes were ticked. When none is
				// ticked, nothing is deleted, but the screen still closes.
				for (int i = 0; i < size; i++) {
					MailContent mail = selectedMails.get(i);
					//如果邮件的接收人等于当前经纪迚
					if (mail.receiver.equals(broker.brokerID)) {
						Notice n = new Notice();
						n.id = mail.mailID;
						n.content = mail.content;
						n.receiver = mail.receiver;
						n.sender = mail.sender;
						n.time = mail.time;
						n.title = mail.title;
						
						mailStore.deleteReplyMail(n);
					}
					else{//反之
						// The mail is removed locally first, and then a request carrying its
						// mailID is sent.
						mailDatabase.deleteMail(mail);
						
						Mail_Request token = app.getMailRequest();
						NetRequests.sendMailSend(token, app.userCode, "" + app.deviceInfo.qsdm, "" + mail.mailID);
					}
				}
				finish();

			}
		});

		TextView brokerName = (TextView) findViewById(R.id.txt_brokerName);
		brokerName.setText(broker.brokerName);

		mailsContainer = (LinearLayout) findViewById(R.id.layout_brokerMails);
	}

	/**刷新邮件 **/
	private void refreshMails() {
		Map<String, Object> queryCondition = new HashMap<String, Object>();//哈希数据
		queryCondition.put("sender", broker.brokerID);//插入发件人与经纪迚账号

		mails.clear();//清空
		mails.addAll(mailDatabase.queryMails(app.userCode, queryCondition));//队列更新
		mails.addAll(mailStore.queryReplyMails(app.userCode, broker.brokerID));//回复队列更新
		sortMails();
		mailsContainer.removeAllViews();//清空视图
		int count = mails.size();//邮件表中获取数量
		for (int i = 0; i < count; i++) {
			final MailContent mail = mails.get(i);
			View messageView;
			//检测接收人是否同经纪迚账号同
			if (mail.receiver.equals(broker.brokerID.trim())) {
				messageView = LayoutInflater.from(this).inflate(R.layout.replymail_message_edit, null);//获取回复Mail编辑组件
			} else {
				messageView = LayoutInflater.from(this).inflate(R.layout.mail_message_edit, null);
			}

			Logger.infoWithTag("mail", "brokerMail:" + mail.content);

			TextView content = (TextView) messageView.findViewById(R.id.txt_mailMessageContent);//邮件表中获取内容组件
			content.setText(mail.content);
			TextView time = (TextView) messageView.findViewById(R.id.txt_mailMessageTime);//获取邮件时间组件
			time.setText(mail.time);
			
			//设置选择框状态改变时的监听器

			CheckBox checkBox = (CheckBox) messageView.findViewById(R.id.checkBox_chooseMessage);//检测box组件
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking removes the first selected entry with the same mailID, compared
					// with ==. Checking appends the mail, so a box ticked on, off and on again
					// leaves exactly one entry.
					if (isChecked == false) {///检测是否已选择
						int size = selectedMails.size();
						for (int i = 0; i < size; i++) {
							MailContent m = selectedMails.get(i);
							if (m.mailID == mail.mailID) {
								selectedMails.remove(i);
								break;
							}
						}
					} else {//选择邮件队列
						selectedMails.add(mail);
					}
				}
			});

			mailsContainer.addView(messageView);//添加邮件表页
		}
	}

	/**活动停止时 **/
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**邮件排序 **/
	private void sortMails() {
		if (mails != null) {//检测队列是否为空
			// Uses the same ordering as the conversation screen: time strings compared character
			// by character, with ties kept in load order.
			Collections.sort(mails, new Comparator() {//队列排序

				@Override
				public int compare(Object lhs, Object rhs) {//比较左右对象
					MailContent receiver = (MailContent) lhs;
					MailContent sender = (MailContent) rhs;

					return compareTime(receiver, sender);
				}

				public int compareTime(MailContent aMail, MailContent bMail) {//比较左右对象时间
					String time1 = aMail.time;
					String time2 = bMail.time;

					return time1.compareTo(time2);
				}
			});

		}
	}
}
