/*
 * Tests price alarms on product 257: applying for the alarm right, editing and clearing alarm
 * settings, and a pushed alarm that leads to the message list. Alarms are set directly through
 * NetRequests.sendServiceSearch, using the app's connection, user code and device qsdm, and the
 * screens are then opened and checked. confirm clicks the positive button of the shown dialog and
 * runs the loop for 200 ms. That lets a test chain the dialogs that a request and its reply bring
 * up. rows counts the entries of a page's listview.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.MailService;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.start.AppRun;

/** The price alarm jobs: the right and the settings list (System menu of the 257 product), the pushed alarm and the messages by date. */
@RunWith(RobolectricTestRunner.class)
public class PriceAlarmJobsTest {

	/** Logs in as an investor without the price alarm right (49) and opens its screen from the System menu. */
	static System_PriceAlarm openPriceAlarm(AppRun run) {
		run.app.functionType = 257;
		// The saved profile makes run.start() log in as this investor.
		run.app.saveProfile("13800000002", "123456");
		SystemJobsTest.openSystem(run, run.start()).findViewById(R.id.button_pricealarm).performClick();
		assertTrue(run.until(() -> run.shown instanceof System_PriceAlarm, 5000));
		return (System_PriceAlarm) run.shown;
	}

	/** What the stock page's alarm tab sends (150/1): watch the stock between the two prices (1/10000). */
	static void setAlarm(AppRun run, int market, String code, int up, int down) {
		// up and down are prices in 1/10000. For example, setAlarm(run, 1, "600000", 200000, 0)
		// asks to watch 600000 with an upper price of 20.0000 and a lower price of 0.
		NetRequests.sendServiceSearch(run.app.connection, run.app.userCode, run.app.deviceInfo.qsdm, code, "", 1, 3, up, down,
				10000, market);
	}

	static int rows(Activity page) {
		return ((ListView) page.findViewById(R.id.listview)).getCount();
	}

	static void confirm(AppRun run) {
		SystemJobsTest.dialogShown(run).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.run(200);
	}

	@Test
	public void applyForTheRightThenDeleteAndClearTheSettings() throws Exception {
		try (AppRun run = new AppRun()) {
			System_PriceAlarm alarm = openPriceAlarm(run);
			alarm.findViewById(R.id.button_apply).performClick();
			confirm(run); // 继续: 150/11
			assertEquals("申请成功，您的客户经理会尽快为您开通价格提醒",
					Shadows.shadowOf(SystemJobsTest.dialogShown(run)).getMessage().toString());
			confirm(run);
			// Once the right is granted, button_clear is visible, and it leads to the settings
			// edit screen.
			assertEquals(View.VISIBLE, alarm.findViewById(R.id.button_clear).getVisibility());

			setAlarm(run, 1, "600000", 200000, 0);
			setAlarm(run, 1, "600036", 500000, 0);
			// run.run(500) lets both alarm requests be answered before the settings are listed.
			run.run(500);
			alarm.findViewById(R.id.button_clear).performClick(); // 设置更改
			assertTrue(run.until(() -> run.shown instanceof System_PriceAlarmEdit && rows(run.shown) == 2, 10000));
			Activity edit = run.shown;
			ListView list = (ListView) edit.findViewById(R.id.listview);
			// Row 0 is built from the adapter, so its code and delete control can be used without
			// layout.
			View first = list.getAdapter().getView(0, null, list);
			assertEquals("600000", ((TextView) first.findViewById(R.id.code)).getText().toString());
			first.findViewById(R.id.delete).performClick(); // 150/4
			// Deleting reloads the list down to one row and shows a dialog that names the
			// cancelled code.
			assertTrue(run.until(() -> rows(edit) == 1 && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
			assertEquals("已取消600000的提醒", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			confirm(run);

			edit.findViewById(R.id.search_btn).performClick(); // 清空
			confirm(run); // 继续: 150/5
			confirm(run); // 已删除全部提醒: the list is asked again
			assertTrue(run.until(() -> rows(edit) == 0, 10000));
		}
	}

	@Test
	public void alarmPushPopsUpAndOpensTheMessagesByDateThenClearsThem() throws Exception {
		try (AppRun run = new AppRun()) {
			run.app.saveProfile("13800000001", "123456");
			run.start();
			// The intent the login started is built into a MailService and given a start command,
			// so its push login actually runs in the test.
			ServiceController<MailService> push = Robolectric.buildService(MailService.class,
					Shadows.shadowOf(run.app).getNextStartedService()).create().startCommand(0, 1); // the service the login started
			assertTrue(run.until(() -> push.get().sessionId != 0, 10000)); // its push login (144/3) answered
			assertTrue(run.until(() -> run.app.indexList.get(0).closePrice > 0, 10000));
			int price = run.app.indexList.get(0).closePrice; // 上证指数 now, in 1/10000
			// Bounds one unit above and below the current price let almost any move trip the
			// alarm. With a price of 30000000, up is 30000001 and down is 29999999.
			setAlarm(run, 1, "000001", price + 1, price - 1);
			assertTrue("an alarm within a few market minutes", run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "您有一条未读提醒".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 30000));
			confirm(run); // 查看
			// Confirming the pushed alarm opens the message list. The wait needs at least one
			// message row.
			assertTrue(run.until(() -> run.shown instanceof System_PriceAlarmList && rows(run.shown) > 0, 10000));
			Activity messages = run.shown;
			ListView list = (ListView) messages.findViewById(R.id.listview);
			View row = list.getAdapter().getView(0, null, list);
			assertTrue(((TextView) row.findViewById(R.id.txt_date)).getText().toString().contains("20240315"));
			assertEquals("上证指数", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.txt_content)).getText().toString().startsWith("上证指数股价"));

			messages.findViewById(R.id.search_btn).performClick(); // 清空
			confirm(run); // 继续: 150/7
			confirm(run); // 已清空提醒消息: asked again
			assertTrue(run.until(() -> rows(messages) == 0, 10000));
			// Ends the service built here so it does not outlive the run.
			push.destroy();
		}
	}
}
