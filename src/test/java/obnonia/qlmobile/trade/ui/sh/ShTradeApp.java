package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.start.BrokerApp;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The app as the A-share broker ships it (src/main/assets/trade_sh.cfg: market=sh, the margin account
 * type and the menus of the stock, margin, fund and finance tab hosts).
 * Use with @Config(application = ShTradeApp.class).
 */
public class ShTradeApp extends BrokerApp {

	@Override
	protected String broker() {
		return "sh";
	}

	/**
	 * Taps the trade tab of the main tab host, logs in there with a stand-in account
	 * (stubs/data/trade-accounts.txt; attribute 0 normal, 1 margin); returns the trade tab host that opens.
	 */
	public static TradeTabHost_Base login(AppRun run, MainTabHost host, String account, int attribute) {
		// The button is found through the tab index of this menu id, not through a fixed position
		// in the bottom menu.
		host.bottomMenu.getChildAt(host.getTabIndexByMenuId(6)).performClick();
		run.run(300);
		// After the tap, the login page is the current activity of the host's group.
		Activity login = host.getLocalActivityManager().getCurrentActivity();
		((Spinner) login.findViewById(R.id.spinner_1)).setSelection(attribute);
		((EditText) login.findViewById(R.id.edit_user)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// This wait is not asserted. After a failed login the cast below throws instead.
		run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Base, 20000);
		// Extra time for the tab host to build its pages, which callers look up by id right after
		// this returns.
		run.run(500);
		return (TradeTabHost_Base) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the menu buttons of these ids in turn. */
	public static void open(AppRun run, TradeTabHost_Base tabHost, int... ids) {
		for (int id : ids) {
			tabHost.findViewById(id).performClick();
			// Each tap gets 500 ms, so the page it opens is in place before the next id is looked
			// up.
			run.run(500);
		}
	}

	/** Opens a list of the query menu full screen and waits for its rows. */
	public static TradeQueryActivity_Base query(AppRun run, TradeTabHost_Base tabHost, int function) {
		// Cleared, so the wait sees only the page this tap opens.
		run.shown = null;
		tabHost.findViewById(function).performClick();
		assertTrue(run.until(() -> run.shown instanceof TradeQueryActivity_Base, 3000));
		ListView list = (ListView) run.shown.findViewById(R.id.listview);
		// The loading footer goes once the rows are in. The wait is not asserted, so a slow reply
		// leaves whatever rows have come.
		run.until(() -> list.getFooterViewsCount() == 0, 5000);
		return (TradeQueryActivity_Base) run.shown;
	}

	/** Types a code into an order form and runs until the trade server's lookup has filled it. */
	public static void lookUp(AppRun run, SH_TradeBuySell_SendOrder_Base order, String code) {
		order.m_edit_code.setText(code);
		// busy must clear as well. The name can show while the lookup is still filling the rest of
		// the form.
		run.until(() -> order.m_txt_name.getText().length() > 0 && !order.busy, 5000);
	}

	/** Orders the quantity and confirms; returns the text of the reply's dialog. */
	public static String order(AppRun run, SH_TradeBuySell_SendOrder_Base order, String quantity) {
		order.m_edit_trade_amount.setText(quantity);
		order.m_button_commit.performClick();
		confirm(run);
		return awaitDialog(run, "委托已发送");
	}

	/** The rows a trade list shows, its loading footer left out. */
	public static int rows(ListView list) {
		// A list with no adapter counts as 0 rows. The footer is subtracted, so a list still
		// loading, showing only its footer, also gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps the positive button of the dialog in front. */
	public static void confirm(AppRun run) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work the click posts run before the caller goes on.
		run.run(300);
	}

	/** The message of the dialog shown last. */
	public static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when the latest dialog is not an AlertDialog, such as the self-hiding message
		// dialog.
		return d instanceof AlertDialog ? String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()) : null;
	}

	/** Runs until a dialog with this title shows (ShadowAlertDialog text), and returns its message. */
	public static String awaitDialog(AppRun run, String title) {
		run.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Matching the title matters, because an earlier dialog may still be the latest when
			// the wait starts. A latest dialog that is not an AlertDialog fails the cast.
			return d != null && d.isShowing() && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle()));
		}, 20000);
		// This is read even after a timeout. The caller's assertion then fails on the message of
		// whatever dialog is latest.
		return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
