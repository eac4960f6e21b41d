/*
 * Tests what happens from the app's start to its exit. That covers a saved profile logging in, the
 * SMS check and guide pages reached from SplashActivity, the bottom tab bar and its shortcut
 * popup, and the More screen. It also covers the back key exit and the push service started at
 * boot and again by its alarm. Most tests run inside an AppRun and follow run.shown or the host's
 * current activity with run.until. findByTag finds popup entries by their tag strings, and
 * swipeLeft feeds a drag gesture to the guide pages. Tests that replace System.out or the
 * SecurityManager put them back in finally blocks.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.MailService;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.tools.PrefStore;

/**
 * The start-up jobs: saved login, SMS check, guide pages after an upgrade, the tab bar and its shortcut
 * popup, the More screen, back to exit, the push service at boot and again by its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void savedProfileLogsInAsThatUserAtStart() throws Exception {
		try (AppRun run = new AppRun()) {
			run.app.saveProfile("13800000001", "123456"); // what the last login left
			run.start();
			assertEquals("13800000001", run.app.userCode);
			assertEquals("13800000001", run.app.user);
			// The rights fields are filled from the login reply. The messages name the rights by
			// number.
			assertEquals("level 2 (30)", 1, run.app.l2Rights); // the user's rights from the login reply
			assertEquals("HK ten-level (32)", 2, run.app.hkRights);
			assertEquals("price alarms (49)", 1, run.app.qualifyRights);
		}
	}

	@Test
	public void upgradeShowsTheGuidePagesThenTheMainTabHost() throws Exception {
		try (AppRun run = new AppRun()) {
			run.app.functionType = 257; // the guide pages are the 257 product's ([product] value of qlmobile.cfg)
			// Storing "0" as the last version code makes this start look like an upgrade, so the
			// splash goes to the guide pages.
			new PrefStore(run.app, "app_info").putString("versioncode", "0"); // an older version ran last
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertTrue(run.until(() -> run.shown instanceof IntroduceActivity, 30000));
			View pages = run.shown.findViewById(R.id.ScrollLayout);
			// Three left swipes step past the pages. run.run(500) after each one gives the page
			// time to settle before the next swipe.
			for (int i = 0; i < 3; i++) {
				swipeLeft(pages);
				run.run(500);
			}
			assertTrue(run.until(() -> run.shown instanceof MainTabHost, 5000));
		}
	}

	@Test
	public void tabsShowTheirPagesTheMarqueeOpensTheIndexAndThePopupTheSystemMenu() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			// Clicking a tab switches the host's current activity right away, so these checks do
			// not wait.
			host.bottomMenu.getChildAt(1).performClick(); // 行情
			assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof StockSortList);
			host.bottomMenu.getChildAt(2).performClick(); // 港股
			assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof HongkongList);
			((ViewGroup) host.findViewById(R.id.index_flipper)).getChildAt(0).performClick(); // the index marquee
			assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof StockInfoActivity);
			// Tapping the marquee also sets the app's current stock to the tapped index.
			assertEquals("上证指数", run.app.getCurrentStock().marketLabel);

			host.bottomMenu.getChildAt(5).performClick(); // 更多: the shortcut popup
			PopupWindow popup = Shadows.shadowOf(run.app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// Popup entries are found by their tag, a string that joins a number and an icon file
			// name.
			findByTag((ViewGroup) popup.getContentView(), "10000,more_system.png").performClick();
			assertTrue(run.until(() -> run.shown instanceof SystemActivity, 5000));
		}
	}

	@Test
	public void smsCheckAtTheFirstStartThenLogin() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		try (AppRun run = new AppRun()) {
			run.app.smsQualify = 1; // qlmobile.cfg [function] sms_qualify=1
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(run.until(() -> run.shown instanceof SMSActivity, 10000));
			SMSActivity sms = (SMSActivity) run.shown;
			// Output is captured only once the SMS screen is up, so the buffer holds just the
			// gateway's printout. The finally block restores System.out.
			System.setOut(new PrintStream(out, true, "UTF-8")); // the stand-in's SMS gateway
			((EditText) sms.findViewById(R.id.edit_sms_1)).setText("13800000003");
			sms.findViewById(R.id.btn_sms_1).performClick();
			assertTrue(run.until(() -> out.toString().contains("SMS to 13800000003"), 10000));
			// The digits after the message text are the verification code, which is typed back
			// below.
			Matcher code = Pattern.compile("您的验证码是(\\d+)").matcher(out.toString("UTF-8"));
			assertTrue(code.find());
			((EditText) sms.findViewById(R.id.edit_sms_2)).setText(code.group(1));
			sms.findViewById(R.id.btn_sms_qualify).performClick();
			assertTrue(run.until(sms::isFinishing, 10000));
			// A passed check stores the phone number under sms_phone in the "sms" preferences.
			assertEquals("13800000003", sms.getSharedPreferences("sms", 0).getString("sms_phone", null));

			// The SMS screen's result is handed back to the splash by hand. The splash then goes
			// on to the main host and logs in.
			Shadows.shadowOf(splash).receiveResult(Shadows.shadowOf(splash).getNextStartedActivityForResult().intent,
					Shadows.shadowOf(sms).getResultCode(), Shadows.shadowOf(sms).getResultIntent());
			assertTrue(run.until(() -> run.shown instanceof MainTabHost && run.app.loginFlag, 30000));
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void moreScreenPlacesAShortcutInThePopupBesideTheQuestionPage() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			host.bottomMenu.getChildAt(5).performClick();
			PopupWindow popup = Shadows.shadowOf(run.app).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.pop_btn_manager).performClick();
			assertTrue(run.until(() -> run.shown instanceof MoreActivity, 5000));
			MoreActivity more = (MoreActivity) run.shown;
			// run.run(300) lets the More screen lay out, so the slot has a real position and size.
			run.run(300);

			// drag the first function (沪A涨幅) onto the first slot
			View item = ((ViewGroup) more.findViewById(R.id.layout_choose)).getChildAt(0);
			View slot = ((ViewGroup) more.findViewById(R.id.layout_choices)).getChildAt(0);
			int[] at = new int[2];
			slot.getLocationInWindow(at);
			// The finger lands inside the first slot, half its width in from its left and top
			// edges, so the drop lands on that slot.
			float x = at[0] + slot.getWidth() / 2f, y = at[1] + slot.getWidth() / 2f;
			long t = SystemClock.uptimeMillis();
			item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			more.findViewById(R.id.btn_complete).performClick();
			// btn_complete saves the choice and finishes the More screen.
			assertTrue(more.isFinishing());

			host.bottomMenu.getChildAt(5).performClick();
			popup = Shadows.shadowOf(run.app).getLatestPopupWindow();
			// The dragged function now shows in the popup under its own tag, and tapping it
			// switches the host to menu 3 and the sort list.
			findByTag((ViewGroup) popup.getContentView(), "0,more_sort.png").performClick();
			run.run(500);
			assertEquals(3, host.getCurrentMenuId());
			assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof StockSortList);

			host.bottomMenu.getChildAt(5).performClick();
			popup = Shadows.shadowOf(run.app).getLatestPopupWindow();
			findByTag((ViewGroup) popup.getContentView(), "10005,answer.png").performClick();
			assertTrue(run.until(() -> run.shown instanceof OnlineServiceActivity, 5000));
			ViewGroup layout = (ViewGroup) ((ViewGroup) run.shown.findViewById(android.R.id.content)).getChildAt(0);
			// The question page's WebView is the first child of the activity's content layout, and
			// its last loaded address is compared.
			WebView page = (WebView) layout.getChildAt(0);
			assertEquals("http://store.broker.example/jys_mobile/index.html#/app/messages?channel=hk",
					Shadows.shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	@SuppressWarnings({ "removal", "unchecked" })
	public void backExitsAndUploadsTheChangedWatchList() throws Exception {
		// The current SecurityManager is kept so the finally block can put it back.
		SecurityManager none = System.getSecurityManager();
		try (AppRun run = new AppRun()) {
			run.app.saveProfile("13800000001", "123456");
			MainTabHost host = run.start();
			MailModels.ByteSlot stock = new MailModels.ByteSlot();
			stock.high = 1;
			stock.first = "600000";
			stock.second = "浦发银行";
			run.app.addMyStockSilently(stock); // added on the stock page a moment ago

			// The back key asks whether to exit. The SecurityManager has to be in place before the
			// positive button lets the exit run.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			System.setSecurityManager(new SecurityManager() { // the app ends with System.exit: keep the test's JVM
				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}

				// Every other permission check passes, so only the exit is turned into an
				// exception.
				@Override
				public void checkPermission(java.security.Permission perm) {
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			try {
				// Idling runs the exit, which throws "exit 0" here. If no exit happens, the catch
				// is skipped and the later checks decide.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			} catch (SecurityException exit) {
				assertEquals("exit 0", exit.getMessage());
			}
			assertTrue(host.isFinishing());
			// The quote server object in run.quotes keeps each user's watch list in
			// market.myStocks, which is read by reflection.
			Object market = ReflectionHelpers.getField(run.quotes, "market");
			Map<String, Object> lists = (Map<String, Object>) ReflectionHelpers.getField(market, "myStocks");
			assertTrue(run.until(() -> lists.containsKey("13800000001")
					&& ((List<String>) ReflectionHelpers.getField(lists.get("13800000001"), "codes")).contains("01600000"), 5000));
		} finally {
			System.setSecurityManager(none);
		}
	}

	@Test
	public void bootStartsThePushServiceForTheSavedUser() {
		// This test uses the Robolectric application directly, without an AppRun.
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.saveProfile("13800000001", "123456");
		// setPackage limits the broadcast to this app's receivers, and idling the looper delivers
		// it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the push service, carrying the saved user and password as extras.
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		assertEquals("13800000001", service.getStringExtra("mUser"));
		assertEquals("123456", service.getStringExtra("mPassWord"));
	}

	@Test
	public void theAlarmStartsThePushServiceAgainForTheSavedUser() throws Exception {
		try (AppRun run = new AppRun()) {
			run.app.saveProfile("13800000001", "123456");
			run.start();
			ServiceController<MailService> push = Robolectric.buildService(MailService.class,
					Shadows.shadowOf(run.app).getNextStartedService()).create(); // the service the login started
			assertTrue(run.until(() -> push.get().sessionId != 0, 10000));
			ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
			// The next scheduled alarm repeats every 60000 ms, one minute.
			assertEquals(60000, check.getIntervalMs());
			// Clearing the recorded service starts means that the intent read after the alarm
			// fires can only come from the alarm.
			Shadows.shadowOf(run.app).clearStartedServices();
			// the system lists no running push service here, as after it was stopped
			alarms.fireAlarm(check);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Intent service = Shadows.shadowOf(run.app).getNextStartedService();
			assertEquals(MailService.class.getName(), service.getComponent().getClassName());
			assertEquals("13800000001", service.getStringExtra("mUser"));
			assertEquals("123456", service.getStringExtra("mPassWord"));
			push.destroy();
		}
	}

	/**
	 * Depth-first search that returns the first view whose tag equals the given one, looking into
	 * a child group before the siblings that follow it. Returns null when nothing matches.
	 */
	static View findByTag(ViewGroup group, Object tag) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (tag.equals(child.getTag()))
				return child;
			if (child instanceof ViewGroup && findByTag((ViewGroup) child, tag) != null)
				return findByTag((ViewGroup) child, tag);
		}
		return null;
	}

	static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from 90% to 10% of the width at mid height. For a 480-wide view, that is
		// from 432 to 48, passing 240.
		float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f;
		// Down, two moves and up, spaced 20 ms apart, so the view sees the finger travel over
		// time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
	}
}
