/*
 * Tests the trade settings screen reached after a full trade login. Each test opens it through
 * openSettings, taps one preference row by key with tap, then follows the dialog or screen that
 * row opens. Dialogs are read through TradeTabs.dialog, which returns the latest alert dialog, so
 * every step after a tap runs the looper or polls before reading it. The tests check what the
 * settings change: the lock timeout field, the trade_setting shared preferences, the trade
 * connection and the page the main tab host shows.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The trade settings (menu 设置 of the trade tab host, TradeSettingPreference) and the screens they
 * open, against the trade stand-in after the trade login.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingsTest {

	/** Opens the settings from the trade tab host's first menu bar. */
	private static TradeSettingPreference openSettings(AppRun run) {
		// Function id 30000 taps the settings button. The settings come up as their own activity,
		// so the wait is on run.shown rather than on the host's content.
		TradeTabHost_Trade trade = TradeTabs.logIn(run);
		TradeTabs.open(run, trade, 30000);
		// Three seconds are allowed for the settings activity to become the shown one.
		assertTrue(run.until(() -> run.shown instanceof TradeSettingPreference, 3000));
		return (TradeSettingPreference) run.shown;
	}

	/** Taps the settings row whose preference has this key. */
	private static void tap(AppRun run, TradeSettingPreference settings, String key) {
		ListView list = settings.getListView();
		// Walks the adapter rather than the visible children, since getView builds a row for any
		// position. performItemClick passes the position the list expects for its click handling.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Lets the dialog or activity the row opens come up before the caller reads it.
				run.run(300);
				return;
			}
		}
		// A key missing from the screen fails the test with that key, instead of silently doing
		// nothing.
		throw new AssertionError("no setting " + key);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void changesTheTradePasswordAndLogsInAgain() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeSettingPreference settings = openSettings(run);
			tap(run, settings, "change_password_preference");
			ListView types = TradeTabs.dialog().getListView();
			// Picking a type replaces the type list with the password form, which then becomes the
			// latest dialog.
			types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0); // 交易密码
			run.run(300);
			AlertDialog form = TradeTabs.dialog();
			((EditText) form.findViewById(R.id.old_password_trade)).setText("123456");
			((EditText) form.findViewById(R.id.new_password_trade)).setText("654321");
			((EditText) form.findViewById(R.id.confirm_password_trade)).setText("654321");
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			// The success message must match exactly, and a wrong or missing one fails with the
			// text shown.
			TradeTabs.awaitMessage(run, "密码修改成功！");

			// Dismissing the success message ends the trade login, so the trade tab returns to its
			// login page.
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);
			run.run(300);
			assertTrue(TradeTabs.page(run.app.mainActivity) instanceof TradeLoginActivity);
		}
	}

	@Test
	public void setsTheLockTime() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeSettingPreference settings = openSettings(run);
			tap(run, settings, "list_trade_setting_lock_password_timeout");
			ListView times = TradeTabs.dialog().getListView();
			// Row 1 is picked. The choice is expected both in the app's lock timeout field as 10
			// and in trade_setting as the string "10".
			times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1); // 10分钟
			run.run(300);
			assertEquals(10, run.app.tradeLockTimeout);
			assertEquals("10", settings.getSharedPreferences("trade_setting", 0).getString("list_trade_setting_lock_password_timeout", ""));
		}
	}

	@Test
	public void reLoginClosesTheTradeLink() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeSettingPreference settings = openSettings(run);
			tap(run, settings, "relogin_preference");
			// Relogin closes the settings screen, disconnects the trade link and puts the trade
			// tab back on its login page, all within the tap's 300 ms run.
			assertTrue(settings.isFinishing());
			assertFalse(run.app.tradeNet.isConnected());
			assertTrue(TradeTabs.page(run.app.mainActivity) instanceof TradeLoginActivity);
		}
	}

	@Test
	public void showsTheLoginMessage() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeSettingPreference settings = openSettings(run);
			tap(run, settings, "login_cxhxxx_preference");
			String text = ((android.widget.TextView) TradeTabs.dialog().findViewById(R.id.txt_msg)).getText().toString();
			// Only the opening lines, account number and customer name, are checked. The message
			// may go on after them.
			assertTrue(text, text.startsWith("资金账号：880001\n客户姓名：张三\n"));
		}
	}

	@Test
	public void modifiesThePersonalData() throws Exception {
		try (AppRun run = new AppRun()) {
			tap(run, openSettings(run), "tszl_xgkhxx_preference");
			assertTrue(run.until(() -> run.shown instanceof TradePersonalInfoActivity, 3000));
			Activity info = run.shown;
			EditText email = (EditText) info.findViewById(R.id.simple_text_email);
			// The form loads the stored personal data asynchronously, and the filled email field
			// shows the query has answered.
			assertTrue(run.until(() -> email.getText().toString().equals("zhangsan@example.com"), 5000));

			type(info, R.id.simple_text_name, "张三");
			type(info, R.id.simple_text_identify, "110101199001011234");
			email.setText("zs@example.com");
			info.findViewById(R.id.btn_modify).performClick();
			TradeTabs.awaitMessage(run, "请求已发送");
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);

			// Clearing the field first makes the later wait prove that the query refilled it with
			// the value just saved, not text left in place.
			email.setText("");
			info.findViewById(R.id.btn_query).performClick();
			assertTrue(run.until(() -> email.getText().toString().equals("zs@example.com"), 5000));
		}
	}

	@Test
	public void modifiesTheReservedInfo() throws Exception {
		try (AppRun run = new AppRun()) {
			tap(run, openSettings(run), "login_ylxxxg_preference");
			assertTrue(run.until(() -> run.shown instanceof TradeYLXXXGActivity, 3000));
			Activity reserved = run.shown;
			type(reserved, R.id.simple_text_new, "芝麻开门");
			reserved.findViewById(R.id.btn_modify).performClick();
			TradeTabs.awaitMessage(run, "修改预留信息成功！");
			EditText old = (EditText) reserved.findViewById(R.id.simple_text_old);
			// The old-info field shows the new text only after the change succeeded and the page
			// read the value back.
			assertTrue(run.until(() -> old.getText().toString().equals("芝麻开门"), 5000));
		}
	}
}
