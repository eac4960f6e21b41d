/*
 * Drives the broker screens of product type 257 through a Robolectric run of the app. Each test
 * starts an AppRun, and pick plays the user choosing a row in the broker or branch list. pick taps
 * the picker button and waits for System_QSYYBList to show enough rows. It then taps the row and
 * hands that list's result back to the caller by hand. The tests either pick for the login screen
 * and then open the broker info page, or open the account application screen through openApply and
 * check what applying does.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;

/**
 * The broker jobs of the 257 product (qlmobile.cfg [product] value=257): picking the broker and
 * branch from the stand-in's lists, applying for an account, the broker info page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerJobsTest {

	/** Taps the picker button, waits for the stand-in's rows, picks one and hands the result back. */
	static void pick(AppRun run, Activity caller, int button, int row) {
		// The caller starts the list for a result. run.until polls for up to 10 seconds until the
		// list is the shown activity and its adapter holds more than row entries, so the index is
		// valid before it is tapped.
		caller.findViewById(button).performClick();
		assertTrue(run.until(() -> run.shown instanceof System_QSYYBList
				&& ((ListView) run.shown.findViewById(R.id.listview)).getCount() > row, 10000));
		Activity list = run.shown;
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The row view is built from the adapter rather than taken from the ListView's children,
		// so the click does not depend on the list having been laid out.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// Pairs the intent the caller started for a result with the list's result code and data,
		// so the caller's onActivityResult runs as if the list had just finished.
		Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
		// Points run.shown back at the caller so later waits and helpers read the caller instead
		// of the finished list.
		run.shown = caller;
	}

	@Test
	public void brokerAndBranchPickedForTheLoginThenTheBrokerInfoPage() throws Exception {
		try (AppRun run = new AppRun()) {
			run.app.functionType = 257;
			SystemActivity system = SystemJobsTest.openSystem(run, run.start());
			system.findViewById(R.id.button_1).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_LoginActivity, 5000));
			Activity login = run.shown;
			// Broker row 0 first, then branch row 0. The picked names come back as the two
			// buttons' texts.
			pick(run, login, R.id.spinner_1, 0);
			assertEquals("示例证券", ((Button) login.findViewById(R.id.spinner_1)).getText().toString());
			pick(run, login, R.id.spinner_2, 0);
			assertEquals("上海南京路营业部", ((Button) login.findViewById(R.id.spinner_2)).getText().toString());
			SystemJobsTest.typeAndTap(run, R.id.edit_user, "13800000001", R.id.edit_password, "123456", R.id.button_login);
			// Logging in brings up a dialog, and userCode is checked only after its positive
			// button is clicked.
			SystemJobsTest.dialogShown(run).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("13800000001", run.app.userCode);

			// The menu stayed behind the login screen, so it is made the shown activity again
			// before it is resumed.
			run.shown = system;
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(system, "onResume"); // back on the menu: the broker info button shows
			system.findViewById(R.id.button_5).performClick();
			assertTrue(run.until(() -> run.shown instanceof System_QSInfo // its title becomes the broker's once the page came
					&& "示例证券".equals(((TextView) run.shown.findViewById(R.id.title)).getText().toString()), 10000));
			// The loaded broker page must carry the branch address in yybInfo, not just the
			// broker's title.
			assertTrue(run.app.yybInfo.content.contains("上海市黄浦区南京东路100号"));
		}
	}

	/** Opens 开户申请 from the System menu with the first broker and its second branch picked. */
	static Activity openApply(AppRun run) throws Exception {
		run.app.functionType = 257;
		SystemJobsTest.openSystem(run, run.start()).findViewById(R.id.button_6).performClick();
		assertTrue(run.until(() -> run.shown instanceof ApplyAccountActivity, 5000));
		Activity apply = run.shown;
		pick(run, apply, R.id.spinner_1, 0);
		// Branch row 1 of the first broker, whose name and telephone number the apply test
		// expects.
		pick(run, apply, R.id.spinner_2, 1);
		return apply;
	}

	@Test
	public void applyForAnAccountDialsTheBranch() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity apply = openApply(run);
			apply.findViewById(R.id.btn_apply).performClick();
			assertEquals("请携带身份证到北京金融街营业部办理开户",
					Shadows.shadowOf(SystemJobsTest.dialogShown(run)).getMessage().toString());
			// Confirming the dialog leads to a dial intent, and idling the main looper runs any
			// work that is still queued before the started activity is read.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Intent dial = Shadows.shadowOf(run.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:010-60000002", dial.getDataString());
		}
	}

	@Test
	public void anotherBrokerAsksForItsBranchAgain() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity apply = openApply(run);
			// Choosing another broker after a branch was picked must drop that branch, so applying
			// asks for one again.
			pick(run, apply, R.id.spinner_1, 1);
			apply.findViewById(R.id.btn_apply).performClick();
			assertEquals("请选择营业部", Shadows.shadowOf(SystemJobsTest.dialogShown(run)).getMessage().toString());
		}
	}
}
