/*
 * Robolectric tests of the mail screens against the local server on QuoteServer.PORT. Mail from
 * another user is injected by viaOwnConnection, which opens a raw socket, lets a Mail_Request
 * subclass write the request straight into it and blocks until 16 bytes of answer come back, so
 * the mail is on the server before the app under test logs in or polls. openMail saves a login and
 * opens the message tab of MainTabHost; openAdvisers and openThread build on it to reach the
 * adviser list and an adviser's thread. The tests drive views by id, follow new screens through
 * run.shown, poll with run.until, and some check MailDBUtils directly.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.net.MailService;
import obnonia.qlmobile.net.Mail_Request;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.stubs.QuoteServer;

/** The mail jobs against the stand-in's mail server: push popup, tabs, reading, answering, the adviser card and thread. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

	/**
	 * The two login accounts used as mail sender and receiver; which one logs in varies by test.
	 */
	static final String INVESTOR = "13800000001", ADVISER = "13900000001";

	/** Starts logged in as the user (the saved login) and opens the message tab. */
	static MailActivity openMail(AppRun run, String user, String password) {
		// Saved before run.start, so the start logs in as this user.
		run.app.saveProfile(user, password);
		MainTabHost host = run.start();
		((ViewGroup) host.bottomMenu.getChildAt(4)).getChildAt(0).performClick(); // 消息 (in its badge's frame)
		run.run(300);
		// The message tab runs as an embedded activity of the tab host, so it is read from its
		// LocalActivityManager.
		return (MailActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Another client's mail: what the sender's own app sends (144/120), on a connection of its own. */
	static void mailFrom(AppRun run, String from, String to, String title, String content) throws IOException {
		// Goes through viaOwnConnection, so this returns only after the server has answered the
		// send.
		viaOwnConnection(run, client -> NetRequests.sendMailBulkSend(client, from, to, title, content, "1001", "", "", "", "", "", ""));
	}

	static void viaOwnConnection(AppRun run, java.util.function.Consumer<Mail_Request> send) throws IOException {
		// A fresh socket per call, closed by try-with-resources when the answer has been read.
		try (Socket socket = new Socket("127.0.0.1", QuoteServer.PORT)) {
			OutputStream out = socket.getOutputStream();
			// sendData is overridden so the request bytes go to this socket instead of the app's
			// connection; it reports the whole length as sent and wraps a write failure in an
			// unchecked exception, since a Consumer cannot throw IOException.
			Mail_Request client = new Mail_Request(run.app) {
				@Override
				public synchronized int sendData(byte[] buf, int offset, int length) {
					try {
						out.write(buf, offset, length);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
					return length;
				}
			};
			send.accept(client);
			// readFully blocks until 16 bytes arrive and throws EOFException if the server closes
			// first; the bytes are discarded, only their arrival matters.
			new DataInputStream(socket.getInputStream()).readFully(new byte[16]); // delivered
		}
	}

	static ListView list(View page, int id) {
		return (ListView) page.findViewById(id);
	}

	static int rows(View page, int id) {
		// Gives -1 when the page has no list with that id, which tells a missing list apart from
		// an empty one.
		return list(page, id) == null ? -1 : list(page, id).getCount();
	}

	static View row(View page, int id, int position) {
		ListView list = list(page, id);
		// getView with a null convert view builds a new row instead of returning the one on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void pushedMailPopsUpAndIsReadAnsweredAndResent() throws Exception {
		try (AppRun run = new AppRun()) {
			MailActivity mail = openMail(run, INVESTOR, "123456");
			// the push service the login started
			Intent service = Shadows.shadowOf(run.app).getNextStartedService();
			// Robolectric records a started service without running it, so the test builds and
			// starts it from the recorded intent.
			ServiceController<MailService> push = Robolectric.buildService(MailService.class, service).create().startCommand(0, 1);
			// A non-zero sessionId means the push login was answered; the mail below is sent only
			// after that, so it arrives as a push.
			assertTrue(run.until(() -> push.get().sessionId != 0, 10000)); // its push login (144/3) answered

			mailFrom(run, ADVISER, INVESTOR, "今日策略", "关注银行板块");
			assertTrue(run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
			AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
			// The popup shows the sender's name and the title, joined by a full-width colon.
			assertEquals("赵顾问：今日策略", Shadows.shadowOf(popup).getMessage().toString());
			popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 查看
			View page = mail.findViewById(R.id.flipper_content);
			assertTrue(run.until(() -> rows(page, R.id.all_mailList) == 1, 10000));
			((ViewGroup) mail.findViewById(R.id.layout_title)).getChildAt(1).performClick(); // 未读
			// The mail is still unread, so the unread tab lists it too.
			assertEquals(1, rows(page, R.id.noread_mailList));
			((ViewGroup) mail.findViewById(R.id.layout_title)).getChildAt(2).performClick(); // 全部
			assertEquals("今日策略", ((TextView) row(page, R.id.all_mailList, 0).findViewById(R.id.txt_title)).getText().toString());

			row(page, R.id.all_mailList, 0).performClick();
			assertTrue(run.until(() -> run.shown instanceof MailContentActivity, 5000));
			Activity content = run.shown;
			assertEquals("关注银行板块", ((TextView) content.findViewById(R.id.txt_content)).getText().toString());

			content.findViewById(R.id.btn_mail).performClick(); // 回复
			assertTrue(run.until(() -> run.shown instanceof SendMailActivity, 5000));
			Activity send = run.shown;
			// A reply fills the receiver with the original sender.
			assertEquals(ADVISER, ((EditText) send.findViewById(R.id.edit_receiver)).getText().toString());
			((EditText) send.findViewById(R.id.edit_content)).setText("收到，谢谢");
			send.findViewById(R.id.btn_send).performClick();
			// The send screen finishing is the sign the send was accepted.
			assertTrue(run.until(send::isFinishing, 10000));

			// the reply in 已发, resent from there
			run.shown = mail;
			((ViewGroup) mail.findViewById(R.id.layout_title)).getChildAt(3).performClick();
			// The reply is stored as one sent mail.
			assertEquals(1, rows(page, R.id.sended_mailList));
			row(page, R.id.sended_mailList, 0).performClick();
			assertTrue(run.until(() -> run.shown instanceof MailContentActivity, 5000));
			run.shown.findViewById(R.id.btn_resend).performClick();
			assertTrue(run.until(() -> run.shown instanceof SendMailActivity, 5000));
			assertEquals("收到，谢谢", ((EditText) run.shown.findViewById(R.id.edit_content)).getText().toString());
			Activity resend = run.shown;
			resend.findViewById(R.id.btn_send).performClick();
			assertTrue(run.until(resend::isFinishing, 10000));
			// The tabs are rebuilt explicitly before counting; the resent mail is a second sent
			// entry, not a replacement.
			mail.refreshTabs();
			assertEquals(2, rows(page, R.id.sended_mailList));
			// The service was built by the test, so the test destroys it.
			push.destroy();
		}
	}

	/** The investor, with a mail from the adviser, logs in to the mail screen and opens 我的投顾 there. */
	static MailActivity openAdvisers(AppRun run) throws Exception {
		// Sent before login, so the mail is fetched at login rather than pushed.
		mailFrom(run, ADVISER, INVESTOR, "早盘提示", "今日高开");
		MailActivity mail = openMail(run, INVESTOR, "123456");
		View page = mail.findViewById(R.id.flipper_content);
		assertTrue(run.until(() -> rows(page, R.id.all_mailList) == 1, 10000)); // fetched at the login
		((ViewGroup) mail.findViewById(R.id.layout_title)).getChildAt(0).performClick(); // 我的投顾
		// The adviser list must hold two entries for this investor.
		assertTrue(run.until(() -> rows(page, R.id.mailBrokerList) == 2, 10000));
		return mail;
	}

	/** Opens the thread with the first adviser of 我的投顾. */
	static Activity openThread(AppRun run, MailActivity mail) {
		View page = mail.findViewById(R.id.flipper_content);
		row(page, R.id.mailBrokerList, 0).performClick();
		// Gives the adviser card time to fill before its see-message button is pressed.
		run.run(500);
		page.findViewById(R.id.btn_seeMessage).performClick();
		assertTrue(run.until(() -> run.shown instanceof BrokerMailsActivity, 5000));
		return run.shown;
	}

	@Test
	public void adviserCardSendsAMessageAndItsThreadIsAnsweredAndEdited() throws Exception {
		try (AppRun run = new AppRun()) {
			MailActivity mail = openAdvisers(run);
			View page = mail.findViewById(R.id.flipper_content);
			View adviser = row(page, R.id.mailBrokerList, 0);
			assertEquals("赵顾问", ((TextView) adviser.findViewById(R.id.item_txt_brokerName)).getText().toString());
			adviser.performClick();
			run.run(500);
			// Clicking the row fills the card above the list with that adviser.
			assertEquals("赵顾问", ((TextView) page.findViewById(R.id.txt_brokerName)).getText().toString());

			// take no more messages from this adviser (144/28), then write one to him
			((CompoundButton) page.findViewById(R.id.btn_ifReceive)).setChecked(false);
			// The compose screen opened from the card is addressed to that adviser.
			page.findViewById(R.id.btn_sendMessage).performClick();
			assertTrue(run.until(() -> run.shown instanceof SendMailActivity, 5000));
			Activity send = run.shown;
			assertEquals(ADVISER, ((EditText) send.findViewById(R.id.edit_receiver)).getText().toString());
			((EditText) send.findViewById(R.id.edit_content)).setText("请来电");
			send.findViewById(R.id.btn_send).performClick();
			assertTrue(run.until(send::isFinishing, 10000));

			// the thread with him: his mail; a reply in it; then one message deleted
			run.shown = mail;
			page.findViewById(R.id.btn_seeMessage).performClick();
			assertTrue(run.until(() -> run.shown instanceof BrokerMailsActivity, 5000));
			Activity thread = run.shown;
			ViewGroup messages = (ViewGroup) thread.findViewById(R.id.layout_brokerMails);
			// The thread first shows a single message.
			assertEquals(1, messages.getChildCount());
			((EditText) thread.findViewById(R.id.edit_content)).setText("好的");
			thread.findViewById(R.id.btn_reply).performClick();
			// The reply is appended to the thread once the server accepts it.
			assertTrue(run.until(() -> messages.getChildCount() == 2, 10000));

			thread.findViewById(R.id.btn_edit).performClick();
			assertTrue(run.until(() -> run.shown instanceof BrokerMailsEditActivity, 5000));
			Activity edit = run.shown;
			ViewGroup choices = (ViewGroup) edit.findViewById(R.id.layout_brokerMails);
			((CompoundButton) choices.getChildAt(1).findViewById(R.id.checkBox_chooseMessage)).setChecked(true);
			edit.findViewById(R.id.btn_delete).performClick();
			// Deleting finishes the edit screen at once.
			assertTrue(edit.isFinishing());
			// Robolectric does not deliver activity results by itself, so the test hands the edit
			// screen's result code back to the thread, which then drops the deleted message.
			Shadows.shadowOf(thread).receiveResult(Shadows.shadowOf(thread).getNextStartedActivityForResult().intent,
					Shadows.shadowOf(edit).getResultCode(), null);
			assertEquals(1, messages.getChildCount());
		}
	}

	@Test
	public void twoRepliesSentBeforeAnAnswerAreBothKept() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity thread = openThread(run, openAdvisers(run));
			ViewGroup messages = (ViewGroup) thread.findViewById(R.id.layout_brokerMails);
			((EditText) thread.findViewById(R.id.edit_content)).setText("好的");
			thread.findViewById(R.id.btn_reply).performClick();
			((EditText) thread.findViewById(R.id.edit_content)).setText("收到");
			// The second reply is sent without waiting for an answer to the first.
			thread.findViewById(R.id.btn_reply).performClick();
			assertTrue(run.until(() -> messages.getChildCount() == 3, 10000));
			run.run(500);
			// Checked again after 500 ms more, so a late answer that replaced one reply with the
			// other would still fail the test.
			assertEquals(3, messages.getChildCount());
			String shown = QuoteScreens.texts(messages);
			assertTrue(shown, shown.contains("好的") && shown.contains("收到"));
		}
	}

	@Test
	public void aReplyAfterTheInboxIsEmptiedIsSent() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity thread = openThread(run, openAdvisers(run));
			ViewGroup messages = (ViewGroup) thread.findViewById(R.id.layout_brokerMails);
			((EditText) thread.findViewById(R.id.edit_content)).setText("好的");
			thread.findViewById(R.id.btn_reply).performClick();
			assertTrue(run.until(() -> messages.getChildCount() == 2, 10000));
			MailDBUtils db = MailDBUtils.getInstance(run.app);
			// Deletes every received mail of the investor; sent mail is stored apart, so the first
			// reply stays.
			db.deleteMails(db.queryMails(INVESTOR, null)); // the adviser's mail goes, the reply stays
			((EditText) thread.findViewById(R.id.edit_content)).setText("收到");
			thread.findViewById(R.id.btn_reply).performClick();
			// The second reply must still appear after the thread's received mail is gone.
			assertTrue(run.until(() -> QuoteScreens.texts(messages).contains("收到"), 10000));
		}
	}

	@Test
	public void pastTwoHundredSentMailsTheOldestSentOneGoesAndTheInboxStays() throws Exception {
		try (AppRun run = new AppRun()) {
			MailDBUtils db = MailDBUtils.getInstance(run.app);
			MailContent received = new MailContent();
			received.mailID = 1;
			received.category = INVESTOR;
			db.saveMail(received);
			// i from 0 to 200 inclusive saves 201 sent mails, one more than the 200 kept.
			for (int i = 0; i <= 200; i++) {
				MailContent sent = new MailContent();
				sent.mailID = 100 + i;
				sent.category = INVESTOR;
				// Times one second apart: i = 0 gives 10:00:00, i = 60 gives 10:01:00, i = 200
				// gives 10:03:20, so time order equals insertion order.
				sent.time = String.format("2026-12-01 10:%02d:%02d", i / 60, i % 60);
				db.saveSendedMail(sent);
			}
			// Trimming the sent mails leaves the single received mail.
			assertEquals(1, db.countMails(INVESTOR));
			List<MailContent> sent = db.querySendedMails(INVESTOR, null);
			assertEquals(200, sent.size());
			// Index 199 is the last of the 200 left and holds 101, so the oldest, 100, was dropped
			// and the list runs newest first.
			assertEquals(101, sent.get(199).mailID);
		}
	}

	@Test
	public void adviserGrantsTheGoldenEyeRequest() throws Exception {
		try (AppRun run = new AppRun()) {
			// the investor's request for 黄金眼 on 600000 (type 7, written by the investor's app with 144/106)
			viaOwnConnection(run, client -> NetRequests.sendMailWithXml(client, INVESTOR, ADVISER, "申请黄金眼", "请开通", "1001", "7",
					"", "SH,600000", "", ""));
			// The adviser logs in and finds the investor's request among received mail.
			MailActivity mail = openMail(run, ADVISER, "888888");
			View page = mail.findViewById(R.id.flipper_content);
			assertTrue(run.until(() -> rows(page, R.id.all_mailList) == 1, 10000));
			row(page, R.id.all_mailList, 0).performClick();
			assertTrue(run.until(() -> run.shown instanceof MailContentActivity, 5000));
			Activity content = run.shown;
			TextView text = (TextView) content.findViewById(R.id.txt_content);
			// The text is filled after the mail opens and must start with the requested code, so
			// it is polled.
			assertTrue(run.until(() -> text.getText().toString().startsWith("索取代码：600000 浦发银行"), 10000));

			content.findViewById(R.id.btn_agree).performClick(); // 144/120 to the investor
			// The agree action asks for a confirmation first, pressed through SystemJobsTest's
			// helper.
			SystemJobsTest.dialogShown(run).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.run(200);
			assertTrue(content.isFinishing());
			// Status 1 on the stored request marks it answered.
			assertEquals(1, MailDBUtils.getInstance(run.app).queryMails(ADVISER, null).get(0).status); // answered
		}
	}

	@Test
	public void aLongMailGoesInBlocksAndArrives() throws Exception {
		try (AppRun run = new AppRun()) {
			String body = "今日高开，关注银行板块。".repeat(300); // about 11000 bytes of XML: two blocks
			viaOwnConnection(run, client -> NetRequests.sendMailWithXml(client, INVESTOR, ADVISER, "长文", body, "1001", "0",
					"", "", "", ""));
			MailActivity mail = openMail(run, ADVISER, "888888");
			View page = mail.findViewById(R.id.flipper_content);
			assertTrue(run.until(() -> rows(page, R.id.all_mailList) == 1, 10000));
			// Only the title is checked, to show the long mail was received, stored and listed as
			// one mail.
			assertEquals("长文", ((TextView) row(page, R.id.all_mailList, 0).findViewById(R.id.txt_title)).getText().toString());
		}
	}

	@Test
	public void twoMailsArePagedInTheReaderThenOneIsDeletedInEditMode() throws Exception {
		try (AppRun run = new AppRun()) {
			mailFrom(run, ADVISER, INVESTOR, "一", "第一条");
			mailFrom(run, ADVISER, INVESTOR, "二", "第二条");
			MailActivity mail = openMail(run, INVESTOR, "123456");
			View page = mail.findViewById(R.id.flipper_content);
			assertTrue(run.until(() -> rows(page, R.id.all_mailList) == 2, 10000));
			row(page, R.id.all_mailList, 0).performClick();
			assertTrue(run.until(() -> run.shown instanceof MailContentActivity, 5000));
			TextView title = (TextView) run.shown.findViewById(R.id.txt_title);
			String shown = title.getText().toString();
			run.shown.findViewById(R.id.btn_mailNext).performClick();
			// The list order is not assumed: whichever title shows first, the next button must
			// show the other.
			assertEquals(shown.equals("一") ? "二" : "一", title.getText().toString());
			run.shown.findViewById(R.id.btn_mailPrevious).performClick();
			assertEquals(shown, title.getText().toString());
			run.shown.finish();
			// Points run.shown back at the mail screen after the reader is finished.
			run.shown = mail;

			// Edit mode uses a separate list, all_mailEditList, with a delete checkbox per row.
			page.findViewById(R.id.btn_edit).performClick();
			ListView edit = list(page, R.id.all_mailEditList);
			View first = edit.getAdapter().getView(0, null, edit);
			((CompoundButton) first.findViewById(R.id.check_ifDel)).setChecked(true);
			page.findViewById(R.id.btn_delete).performClick(); // 144/102
			// Checked right after the delete with no polling, so the edit list must drop the row
			// at once.
			assertEquals(1, edit.getCount());
		}
	}
}
