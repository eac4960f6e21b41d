package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The trade tab of the started program as a user reaches it: the trade login with the trade
 * stand-in's account 880001/123456, the risk notice accepted, then the menu buttons of the trade tab
 * host, whose view ids are the function ids of trade.cfg.
 */
public final class TradeTabs {
	private TradeTabs() {
	}

	/** The page the main tab host shows (the trade login, the trade tab host...). */
	public static Activity page(MainTabHost host) {
		// Pages run inside the main tab host's local activity manager, so the page on screen is
		// that manager's current activity.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the trade tab and logs in up to the risk notice, which is returned showing. */
	public static AlertDialog logInToRiskNotice(AppRun run, MainTabHost host) {
		// The bottom menu's children are reached by tab index, so menu id 6 is first mapped to its
		// index.
		host.bottomMenu.getChildAt(host.getTabIndexByMenuId(6)).performClick();
		// Gives the tab switch 300 ms to bring up the login page before its fields are looked up.
		run.run(300);
		Activity login = page(host);
		((EditText) login.findViewById(R.id.edit_user)).setText("880001");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// the notice itself: a page behind may show its own message meanwhile
		if (!run.until(() -> shows() && "风险披露说明".equals(String.valueOf(Shadows.shadowOf(dialog()).getTitle())), 20000))
			throw new AssertionError("risk notice, not " + page(host) + (shows() ? " under " + message() : ""));
		return dialog();
	}

	/** Starts the program, logs in on the trade tab, accepts the risk notice: the trade tab host shows. */
	public static TradeTabHost_Trade logIn(AppRun run) {
		MainTabHost host = run.start();
		// Accepting the notice is what moves the main tab host on to the trade tab host.
		logInToRiskNotice(run, host).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (!run.until(() -> page(host) instanceof TradeTabHost_Trade, 5000))
			throw new AssertionError("trade tab host, not " + page(host) + (shows() ? " under " + message() : ""));
		// Gives the trade tab host time to lay out its menu before its buttons are looked up.
		run.run(500);
		return (TradeTabHost_Trade) page(host);
	}

	/** Taps the menu buttons of these function ids in turn and returns the content then shown. */
	public static View open(AppRun run, TradeTabHost_Trade trade, int... ids) {
		for (int id : ids) {
			View button = trade.subTitle1.findViewById(id);
			if (button == null) {
				// A button not in the first sub title is looked for in the second when it shows,
				// else in the menu list; an id found nowhere fails with a NullPointerException at
				// the click.
				button = trade.subTitle2.getVisibility() == View.VISIBLE ? trade.subTitle2.findViewById(id) : trade.menuList.findViewById(id);
			}
			button.performClick();
			run.run(300);
		}
		return content(trade);
	}

	/** The content the trade tab host shows. */
	public static View content(TradeTabHost_Trade trade) {
		return trade.contentLayout.getChildAt(0);
	}

	/** The rows a list shows (its header and loading rows left out). */
	public static int rows(ListView list) {
		// Header and footer views count in getCount, so they are taken off; a list with one header
		// and no rows gives 0.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Runs until a dialog shows a message starting with this text and returns the message. */
	public static String awaitMessageStarting(AppRun run, String start) {
		if (!run.until(() -> shows() && message().startsWith(start), 10000)) {
			// Fails as an equality with an ellipsis after the expected start, so the report shows
			// it beside the message actually shown.
			assertEquals(start + "...", shows() ? message() : "(no dialog)");
		}
		return message();
	}

	/** The texts a row of a list shows. */
	public static String rowText(ListView list, int row) {
		// Adapter positions include the header views, so the row is shifted by their count; with
		// one header, row 0 is adapter position 1.
		return texts(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list));
	}

	/** Taps a row of a list as a finger does. */
	public static void tapRow(AppRun run, ListView list, int row) {
		// The view comes from the header-shifted adapter position, while the position and id
		// passed are the row itself.
		list.performItemClick(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list), row, row);
		run.run(300);
	}

	/** The texts an activity shows, one a line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view shows, one a line. */
	public static String texts(View view) {
		StringBuilder all = new StringBuilder();
		texts(view, all);
		return all.toString();
	}

	private static void texts(View view, StringBuilder all) {
		if (view instanceof TextView) {
			// Buttons and edit texts are TextViews too, so their texts are taken; other leaf views
			// add nothing.
			all.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** The dialog shown last. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Whether a dialog other than a progress dialog shows. */
	public static boolean shows() {
		// A ProgressDialog is an AlertDialog as well, so it is left out; otherwise waits for a
		// reply would stop on the loading dialog.
		return dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog);
	}

	/** The message of the dialog shown last. */
	public static String message() {
		// String.valueOf gives "null" for a missing message, so startsWith and equals checks fail
		// rather than throw.
		return String.valueOf(Shadows.shadowOf(dialog()).getMessage());
	}

	/** Taps an order page's commit button, accepts the confirmation and waits for the order number; returns the confirmation. */
	public static String commitOrder(AppRun run, View commit) {
		commit.performClick();
		// The confirmation is recognised by its first line, the fund account logIn uses.
		String confirm = awaitMessageStarting(run, "资金帐号：880001\n");
		press(AlertDialog.BUTTON_POSITIVE);
		awaitMessageStarting(run, "委托编号：");
		return confirm;
	}

	/** Runs until a dialog shows this message (else fails with the message shown). */
	public static void awaitMessage(AppRun run, String expected) {
		if (!run.until(() -> shows() && message().equals(expected), 10000)) {
			assertEquals(expected, shows() ? message() : "(no dialog)");
		}
	}

	/** Presses a button of the dialog shown last. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
	}
}
