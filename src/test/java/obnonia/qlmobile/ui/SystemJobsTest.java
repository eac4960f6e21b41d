/*
 * Drives the app's System menu under Robolectric through AppRun. Each test starts the app, opens
 * the System screen, clicks buttons and polls with run.until for the expected activity or dialog.
 * It then checks dialog messages, fields on the app object and the saved profile. The three static
 * helpers are shared by every test, and each test closes its AppRun with try-with-resources.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/** The System menu's jobs against the stand-in certify server: login/logout, a refused login, register, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

	/**
	 * Clicks the system tab on the host, then polls for up to 5000 ms until AppRun's shown
	 * activity is a SystemActivity. The assert fails the test if that never happens.
	 */
	static SystemActivity openSystem(AppRun run, MainTabHost host) {
		host.findViewById(R.id.layout_system).performClick();
		assertTrue(run.until(() -> run.shown instanceof SystemActivity, 5000));
		return (SystemActivity) run.shown;
	}

	/**
	 * Waits up to 10000 ms for the latest AlertDialog tracked by Robolectric to exist and be
	 * showing, then returns it. An earlier dialog that is still showing also passes, so callers
	 * read the message straight after the action that raises the new one.
	 */
	static AlertDialog dialogShown(AppRun run) {
		assertTrue(run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The second field is generic: the login tests pass the password box, the feedback test passes
	 * the contact box, and a zero id skips it.
	 */
	static void typeAndTap(AppRun run, int user, String userText, int password, String passwordText, int button) {
		((EditText) run.shown.findViewById(user)).setText(userText);
		if (password != 0)
			((EditText) run.shown.findViewById(password)).setText(passwordText);
		run.shown.findViewById(button).performClick();
	}

	@Test
	public void loginRemembersTheAccountAndLogoutReturnsToGuest() throws Exception {
		try (AppRun run = new AppRun()) {
			SystemActivity system = openSystem(run, run.start());
			// Before any login the name label shows the guest text.
			assertEquals("游客", ((TextView) system.findViewById(R.id.txt_username)).getText().toString());
			system.findViewById(R.id.button_1).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_LoginActivity, 5000));
			System_LoginActivity login = (System_LoginActivity) run.shown;

			typeAndTap(run, R.id.edit_user, "13800000002", R.id.edit_password, "123456", R.id.button_login);
			assertEquals("登录成功", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
			assertEquals("13800000002", run.app.userCode);
			assertEquals("13800000002", ((TextView) login.findViewById(R.id.txt_login_status)).getText().toString());
			// loadProfile fills the pair's key with the saved account and its value with the saved
			// password, as the next test checks.
			MailModels.TextPair saved = new MailModels.TextPair();
			run.app.loadProfile(saved); // the next start logs in with it
			assertEquals("13800000002", saved.key);

			login.findViewById(R.id.btn_logout).performClick();
			// The logout confirmation is read from the activity's logoutDialog field. Confirming
			// it raises a second dialog, which the next line answers.
			login.logoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			dialogShown(run).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // keep my stocks
			// loginFlag turning true marks the guest login as finished. After that, both the
			// account on the app object and the saved profile key are empty.
			assertTrue(run.until(() -> run.app.loginFlag, 10000));
			assertEquals("", run.app.userCode);
			run.app.loadProfile(saved);
			assertEquals("", saved.key);

			// the recent account comes back with its remembered password
			login.findViewById(R.id.btn_recent_account).performClick();
			// The list dialog is read without waiting, so the recent-account button must show it
			// synchronously. Item 0 is the one account used so far.
			AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
			Shadows.shadowOf(accounts).clickOnItem(0);
			assertEquals("13800000002", ((EditText) login.findViewById(R.id.edit_user)).getText().toString());
			assertEquals("123456", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
		}
	}

	@Test
	public void aLongRememberedPasswordWithTheRecordSeparatorsComesBackWhole() throws Exception {
		try (AppRun run = new AppRun()) {
			openSystem(run, run.start()).findViewById(R.id.button_1).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_LoginActivity, 5000));
			System_LoginActivity login = (System_LoginActivity) run.shown;
			// The password holds both '-' and ',' and is 45 ASCII characters long: 9 for
			// "12-34,56-", 26 letters and 10 digits.
			String password = "12-34,56-abcdefghijklmnopqrstuvwxyz0123456789"; // over the 40 bytes of a saved field
			typeAndTap(run, R.id.edit_user, "13800000004", R.id.edit_password, password, R.id.button_login);
			assertEquals("登录成功", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
			MailModels.TextPair saved = new MailModels.TextPair();
			run.app.loadProfile(saved);
			// The whole 45-character value must come back, both from the profile and through the
			// recent-account list.
			assertEquals(password, saved.value);
			login.findViewById(R.id.btn_recent_account).performClick();
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(password, ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
		}
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheGuestLogsInAgain() throws Exception {
		try (AppRun run = new AppRun()) {
			openSystem(run, run.start()).findViewById(R.id.button_1).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_LoginActivity, 5000));
			typeAndTap(run, R.id.edit_user, "13800000003", R.id.edit_password, "000000", R.id.button_login);
			assertEquals("密码错误", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
			// After a refusal the app falls back to the guest login, and this waits until that
			// login is done.
			assertTrue(run.until(() -> run.app.loginFlag, 10000)); // the guest again
			// and no network failure came over the refusal meanwhile
			assertEquals("密码错误", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			// The refused attempt leaves the user field empty.
			assertEquals("", run.app.user);
		}
	}

	@Test
	public void registerSendsThePasswordBySmsAndRetrieveSendsItAgain() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The original stream is kept so the finally block can restore it even when an assert
		// fails.
		PrintStream stdout = System.out;
		try (AppRun run = new AppRun()) {
			openSystem(run, run.start()).findViewById(R.id.button_2).performClick();
			assertTrue(run.until(() -> run.shown instanceof RetrievePasswordActivity, 5000));
			// Output is captured only from this point on, with autoflush on, so the buffer holds
			// the text sent after registering.
			System.setOut(new PrintStream(out, true, "UTF-8")); // the stand-in's SMS gateway
			typeAndTap(run, R.id.edit_phonenum, "13700000009", 0, null, R.id.button_regist);
			assertEquals("注册成功，密码已通过短信发送到13700000009", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
			// The group captures the digits of the sent password. find only needs the line to
			// appear somewhere in the output.
			Matcher sms = Pattern.compile("SMS to 13700000009: 您的登录密码是(\\d+)").matcher(out.toString("UTF-8"));
			assertTrue(sms.find());

			RetrievePasswordActivity page = (RetrievePasswordActivity) run.shown;
			// Confirming the success dialog closes the page with a result. run.run(200) lets the
			// main looper process that before the result intent is read.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.run(200);
			assertEquals("13700000009", Shadows.shadowOf(page).getResultIntent().getStringExtra("phone"));

			// Retrieving the password reuses the phone number still in the field.
			page.findViewById(R.id.button_getpassword).performClick();
			assertEquals("密码已通过短信发送到13700000009", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void registeringARegisteredPhoneIsRefused() throws Exception {
		try (AppRun run = new AppRun()) {
			openSystem(run, run.start()).findViewById(R.id.button_2).performClick();
			assertTrue(run.until(() -> run.shown instanceof RetrievePasswordActivity, 5000));
			// This number is the account that logs in successfully in the first test, so the
			// server already has it on record.
			typeAndTap(run, R.id.edit_phonenum, "13800000002", 0, null, R.id.button_regist);
			assertEquals("该手机号已注册", Shadows.shadowOf(dialogShown(run)).getMessage().toString());
		}
	}

	@Test
	public void feedbackIsAnsweredAndAboutShowsTheVersion() throws Exception {
		try (AppRun run = new AppRun()) {
			SystemActivity system = openSystem(run, run.start());
			system.findViewById(R.id.button_3).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_NoteActivity, 5000));
			typeAndTap(run, R.id.edit_note, "行情刷新慢", R.id.edit_contact, "13800000001", R.id.btn_send);
			// The reply counts feedback, and this is the first message sent in this fresh run.
			assertEquals("感谢您的反馈（第1条），我们会尽快处理。", Shadows.shadowOf(dialogShown(run)).getMessage().toString());

			// The SystemActivity reference from the start is reused to open About.
			system.findViewById(R.id.button_4).performClick();
			assertTrue(run.until(() -> run.shown instanceof AboutActivity, 5000));
			assertEquals("V1.0.0 1.0.256", ((TextView) run.shown.findViewById(R.id.txt_about_version)).getText().toString());
		}
	}
}
