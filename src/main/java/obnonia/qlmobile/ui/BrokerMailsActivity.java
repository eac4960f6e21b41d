/*
 * Shows the conversation with one broker: mails received from that broker and the user's own
 * replies to them, merged, ordered by time string and drawn in a scrolling column. refreshMails
 * rebuilds the whole column from the two stores and marks the received mails read. It runs on
 * create, on each "receiveMail" broadcast and whenever the editor or reply screen returns. Sending
 * a reply issues a network request and queues a Notice in pendingMails. When mailHandler gets the
 * matching answer, it stores the oldest queued Notice as a reply and redraws. Tapping a row opens
 * a small popup with reply and copy actions.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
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
import obnonia.qlmobile.tools.ValueUtils;

public class BrokerMailsActivity extends BaseActivity {
	/** 经纪迚会话 **/
	private LinearLayout mailsContainer;//邮件表页
	private Button backButton;//返回Button
	private Button editButton;//编辑Button
	private MailDBUtils mailDatabase;// 数据库
	private BrokerInfo broker;// 经纪迚

	private PopupWindow actionPopup;// 动作弹出框

	private EditText contentInput;//输入框
	private ScrollView mailScroll;// 滚动框

	private List<MailContent> mails = new ArrayList<MailContent>();// 邮件队列
	private ReplyMailDBUtils mailStore;//回复迚数据库管理
	private BroadcastReceiver mailReceiver;// 广播接收器
	private List<Notice> pendingMails = new ArrayList<Notice>();//待处理邮件
	/**
	 * Runs on the thread that creates the activity. Only a message with what 100 and arg1 106 is
	 * acted on; every other message is ignored.
	 */
	private Handler mailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: {
				// 收到网络应答后保存待处理的回复并刷新
				if (msg.arg1 == 106) {
					contentInput.setText("");
					// An answer that arrives with nothing queued only clears the input. Otherwise
					// the oldest pending reply is saved, so answers are paired with sends in
					// sending order.
					if (!pendingMails.isEmpty()) {
						mailStore.saveReplyMail(pendingMails.remove(0));
						Map<String, Object> queryCondition = new HashMap<String, Object>();
						queryCondition.put("sender", broker.brokerID);

						mails.clear();
						mails.addAll(mailDatabase.queryMails(app.userCode, queryCondition));
						
						List<MailContent> list = mailStore.queryReplyMails(app.userCode, broker.brokerID);
						if (list != null) {
							mails.addAll(list);
						}
						
						// refreshMails reloads both stores and sorts before drawing, so the reply
						// just saved shows up in time order among the received mails.
						refreshMails();
						
						// The scroll is posted, so it runs after the redrawn rows have been laid
						// out.
						scrollToBottom(mailScroll, mailsContainer);
					}
				}
				break;
			}
			}
		}

	};

	/**
	 * 创建视图
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口无标题
		super.onCreate(savedInstanceState);

		setContentView(R.layout.broker_mails);
		// Both stores and broker must be set before bindViews and refreshMails run, because both
		// use all three. A missing "broker" extra leaves broker null, and the first use of
		// broker.brokerName in bindViews then fails.
		mailDatabase = MailDBUtils.getInstance(context);
		mailStore = new ReplyMailDBUtils(this);
		broker = (BrokerInfo) this.getIntent().getExtras().getSerializable("broker");

		bindViews();
		refreshMails();
		IntentFilter filter_receiveMail = new IntentFilter("receiveMail");
		mailReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshMails();
			}
		};
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Each "receiveMail" broadcast
		// redraws the whole list, and the receiver stays registered until onDestroy.
		registerReceiver(mailReceiver, filter_receiveMail, Context.RECEIVER_NOT_EXPORTED);
	}

	/** 绑定试图 **/
	private void bindViews() {
		mailsContainer = (LinearLayout) findViewById(R.id.layout_brokerMails);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mailScroll = (ScrollView) findViewById(R.id.scroll_brokerMails);
		editButton = (Button) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The editor is opened only when at least one mail is shown.
				if(mails.size() > 0 ){
					openEditor();
				}
			}
		});

		contentInput = (EditText) findViewById(R.id.edit_content);
		contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The scroll is posted rather than run at once, so it happens after the
					// current focus event has been handled.
					mailHandler.post(scrollToBottomTask);// 确认是否滚动到底部
				}
			}
		});
		Button button_cancle = (Button) findViewById(R.id.btn_cancle);//取消Button
		button_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentInput.setText("");
			}
		});
		Button button_send = (Button) findViewById(R.id.btn_reply);//发送Button
		button_send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String content = contentInput.getText().toString();
				// Input made only of whitespace counts as empty and shows a prompt instead of
				// sending.
				if (!"".equals(content.trim())) {
					// Priority, attachment, url, monitor and sourceId are copied from the
					// account's latest mail; with no stored mail the title is the bare prefix and
					// the fields are an empty mail's.
					MailContent mail = mailDatabase.getLatestMail(app.userCode);
					String receiver = broker.brokerID;
					String title = mail != null ? ("回复:" + mail.title) : "回复:";
					if (mail == null) {
						mail = new MailContent();
					}
					// The handler must be set before the request so the network reply reaches
					// mailHandler.
					app.setMailHandler(mailHandler);
					Mail_Request token = app.getMailRequest();
					NetRequests.sendMailWithXml(token, app.userCode, receiver, title, content,
							String.valueOf(app.deviceInfo.qsdm), String.valueOf(mail.priority), mail.attachment,
							mail.url, mail.extra, mail.remark);
					Logger.errorWithTag("qsdm_4X", "" + app.deviceInfo.qsdm);
					Notice pendNotice = new Notice();
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					pendNotice.setTime(ValueUtils.formatDateTime(app.getServerTimeMillis()));
					// The text is read from the input again. It is cleared only when mailHandler
					// gets the answer, so it still holds what was just sent.
					pendNotice.setContent(contentInput.getText().toString());
					pendNotice.setReceiver(broker.brokerID);
					pendNotice.setSender(app.userCode);
					// Replies wait in sending order; each answer saves the oldest one.
					pendingMails.add(pendNotice);

				} else {
					showDialog("请输入回复内容");
				}
			}
		});

		TextView brokerName = (TextView) findViewById(R.id.txt_brokerName);
		brokerName.setText(broker.brokerName);
	}

	/**
	 * Shows msg in a modal dialog whose single 确定 button only dismisses it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder dialg = new AlertDialog.Builder(this);

		dialg.setMessage(msg);
		dialg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		AlertDialog dialog = dialg.create();
		dialog.show();
	}

	/**
	 * 刷新邮件界面显示
	 */
	private void refreshMails() {
		// Received mails are those stored with sender equal to the broker's ID. Replies come from
		// the reply store, and a null reply list adds nothing.
		mails.clear();
		Map<String, Object> queryCondition = new HashMap<String, Object>();
		queryCondition.put("sender", broker.brokerID);
		mails.addAll(mailDatabase.queryMails(app.userCode, queryCondition));
		List<MailContent> list = mailStore.queryReplyMails(app.userCode, broker.brokerID);
		if (list != null) {
			mails.addAll(list);
		}
		sortMails();
		// Marking runs on every redraw, including each broadcast, so mails that arrive while this
		// screen is open are marked read at once.
		markMailsRead();
		mailsContainer.removeAllViews();
		int count = mails.size();
		// 循环邮件队列
		for (int i = 0; i < count; i++) {
			final MailContent mail = mails.get(i);
			View messageView;
			// A row whose receiver equals the trimmed broker ID is the user's own reply and gets
			// the reply layout; every other row gets the received layout. The click listener
			// repeats the same test to set isReply for the popup.
			if (mail.receiver.equals(broker.brokerID.trim())) {
				// 创建回复邮件显示视图
				messageView = LayoutInflater.from(this).inflate(R.layout.replymail_message, null);
			} else {
				// 创建邮件显示视图
				messageView = LayoutInflater.from(this).inflate(R.layout.mail_message, null);
			}

			Logger.infoWithTag("mail", "brokerMail:" + mail.content);

			TextView content = (TextView) messageView.findViewById(R.id.txt_mailMessageContent);
			content.setText(mail.content);
			TextView time = (TextView) messageView.findViewById(R.id.txt_mailMessageTime);
			time.setText(mail.time);
			messageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					boolean isReply = mail.receiver.equals(broker.brokerID.trim());

					showPopupMenu(v, mail, isReply);
				}
			});

			mailsContainer.addView(messageView);
		}
	}

	/** 标记所有在本地数据库中的邮件为已读 **/
	private void markMailsRead() {
		Map<String, Object> queryCondition = new HashMap<String, Object>();
		queryCondition.put("sender", broker.brokerID);
		List<MailContent> list = mailDatabase.queryMails(app.userCode, queryCondition);
		int count = list.size();
		for (int i = 0; i < count; i++) {
			MailContent mail = list.get(i);
			mail.setRead(true);
			mailDatabase.updateMail(mail);
		}
	}

	/**
	 * 队列排序
	 **/
	private void sortMails() {
		if (mails != null) {
			// Time strings are compared character by character, so the order is chronological only
			// when all times share one fixed-width layout; for example "10" sorts before "9".
			// Collections.sort is stable, so on equal times the received mails, which were added
			// first, stay ahead of replies.
			Collections.sort(mails, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					MailContent receiver = (MailContent) lhs;
					MailContent sender = (MailContent) rhs;

					return compareTime(receiver, sender);
				}

				public int compareTime(MailContent aMail, MailContent bMail) {
					String time1 = aMail.time;
					String time2 = bMail.time;

					return time1.compareTo(time2);
				}
			});

		}
	}

	/** 调用编辑Activity **/
	private void openEditor() {
		// Request code 1 is shared with the reply screen, and onActivityResult redraws for it
		// whatever result code comes back.
		Intent intent = new Intent(this, BrokerMailsEditActivity.class);
		intent.putExtra("broker", broker);
		startActivityForResult(intent, 1);
	}

	/** 当活动结果返回时 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			refreshMails();
		}
	}

	/**
	 * 设置弹出菜单
	 * 
	 * @param view
	 * @param mail
	 * @param isSend
	 */
	public void showPopupMenu(View view, final MailContent mail, boolean isSend) {
		// 初始化 PopUpWindow
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_message_action, null);
		// Each tap builds a new popup and overwrites actionPopup. The button listeners therefore
		// dismiss the popup from the latest tap.
		actionPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionPopup.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		actionPopup.setBackgroundDrawable(new BitmapDrawable());
		Button button_reply = (Button) contentView.findViewById(R.id.btn_reply);
		button_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the send screen in reply mode with this mail and the broker. Request code
				// 1 makes this screen redraw when that screen returns.
				Intent intent = new Intent(BrokerMailsActivity.this, SendMailActivity.class);
				intent.putExtra("broker", broker);
				intent.putExtra("mail", mail);
				intent.putExtra("isReply", true);
				startActivityForResult(intent, 1);
				actionPopup.dismiss();
			}
		});

		Button button_share = (Button) contentView.findViewById(R.id.btn_share);
		button_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionPopup.dismiss();
				shareText(mail.content);
			}
		});

		Button button_copy = (Button) contentView.findViewById(R.id.btn_copy);
		button_copy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (mail != null) {
					cmb.setText(mail.content);
				}
				actionPopup.dismiss();
			}
		});

		// The user's own replies get no reply button, and the share button is hidden on every row.
		if (isSend) {
			button_reply.setVisibility(View.GONE);
		}
		button_share.setVisibility(View.GONE);

		if (actionPopup.isShowing()) {
			actionPopup.dismiss();
		} else {
			// The popup content has not been laid out yet, so its width and height read as 0 here.
			// For a row 600 wide and 80 high this gives x = 300 and y = -80 - 35 = -115, which
			// places the popup above the middle of the row.
			actionPopup.showAsDropDown(view, view.getWidth() / 2 - contentView.getWidth(),
					-contentView.getHeight() - view.getHeight() - 35);
		}
	}

	/** 销毁时 **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mailReceiver);
	}

	/** 当键盘按键按下时 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the default back handling runs, the main screen is asked to refresh its mail
			// badge.
			app.mainActivity.refreshMailBadge();
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 当滚动到指定底部 **/
	private Runnable scrollToBottomTask = new Runnable() {

		@Override
		public void run() {
			// This is the scroll position at which the content's bottom meets the viewport. For
			// content 1200 tall in a scroll view 800 tall it is 400; when the content fits, the
			// view does not move.
			int offSet = mailsContainer.getMeasuredHeight() - mailScroll.getHeight();
			if (offSet > 0) {
				mailScroll.scrollTo(0, offSet);// 滚动到指定位置
			}

		}
	};

	/**
	 * 分享文本
	 * 
	 * @param text
	 */
	public void shareText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share Text"));
	}

	/**
	 * 活动得到或失去焦点时
	 * 
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs each time the window regains focus, for example after a dialog or another
			// screen closes.
			scrollToBottom(mailScroll, mailsContainer);

		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 滚动至底部
	 * 
	 * @param scroll
	 *            窗体
	 * @param inner
	 *            嵌套的窗体
	 */
	public static void scrollToBottom(final View scroll, final View inner) {
		// The Handler binds to the calling thread's looper, so this must be called on a thread
		// that has one, such as the main thread. Posting defers the scroll until pending layout
		// work has run, so the measured height includes rows just added.
		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// count is used only for logging.
				int count = ((LinearLayout) inner).getChildCount();

				Logger.debugWithTag("mail", "scrollToBottom--->count = " + count);

				Logger.debugWithTag("mail", "scrollToBottom--->inner_h = " + inner.getHeight()
						+ ", inner_h2 = " + inner.getMeasuredHeight() + ", scroll_h = " + scroll.getHeight());

				int offset = inner.getMeasuredHeight() - scroll.getHeight();

				// Clamping to 0 makes a list shorter than the viewport scroll to the top rather
				// than to a negative position.
				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}
}
