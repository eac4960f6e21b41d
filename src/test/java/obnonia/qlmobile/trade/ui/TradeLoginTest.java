/*
 * Drives the trade tab of a started app through its login paths under Robolectric, each test
 * inside an AppRun that try-with-resources closes. The first test goes through
 * TradeTabs.logInToRiskNotice and checks the session the login filled. It then accepts the notice
 * and waits for the trade tab host. The second test runs SmsCheckApp, whose onCreate rewrites
 * trade.cfg into the files directory before the app starts, so tapping the trade tab opens the SMS
 * page before the login.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.AppConfigStore;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_BuyOrder;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The trade login of the trade tab: the account logs in (146/0, 146/1), the risk notice is
 * accepted and the trade tab host shows its menus; with the SMS check of trade.cfg on, the phone is
 * verified first (144/21, 144/20).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {

	@Test
	public void logsInThroughTheRiskNoticeToTheTradeMenus() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			AlertDialog notice = TradeTabs.logInToRiskNotice(run, host);
			assertEquals("880001", run.app.session.fundAccount);
			assertEquals("张三", run.app.session.accountName);
			// At the notice the session already holds the account and name, but the logged-in flag
			// stays false until the notice is accepted.
			assertFalse(run.app.tradeLoggedIn);

			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Accepting the notice switches the tab's page asynchronously, so the test polls for
			// up to five seconds instead of asserting at once.
			assertTrue(run.until(() -> TradeTabs.page(host) instanceof TradeTabHost_Trade, 5000));
			TradeTabHost_Trade trade = (TradeTabHost_Trade) TradeTabs.page(host);
			assertTrue(run.app.tradeLoggedIn);
			// The host's first menu bar is expected to hold nine items, and its content opens on
			// the buy order page.
			assertEquals(9, trade.subTitle1Items.size());
			assertTrue(trade.contentLayout.getChildAt(0) instanceof TradeBuySell_BuyOrder);
		}
	}

	/** The app as a broker with the trade SMS check ships it (trade.cfg [main] trade_sms_qualify=1). */
	public static class SmsCheckApp extends QLMobile {
		@Override
		public void onCreate() {
			try (InputStream in = getAssets().open("trade.cfg");
					FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "trade.cfg"))) {
				// Copies the bundled trade.cfg with the SMS switch turned from 0 to 1. If the
				// asset has no such line, replace leaves the text unchanged.
				out.write(new String(in.readAllBytes(), "UTF-8").replace("trade_sms_qualify=0", "trade_sms_qualify=1").getBytes("UTF-8"));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// Clears the config store's cached instance so that super.onCreate, called after it,
			// does not reuse a store built before the file was rewritten.
			ReflectionHelpers.setStaticField(AppConfigStore.class, "instance", null);
			super.onCreate();
		}
	}

	@Test
	@Config(application = SmsCheckApp.class)
	public void smsCheckOpensTheTradeLogin() throws Exception {
		try (AppRun run = new AppRun()) {
			MainTabHost host = run.start();
			// The trade tab is found by menu id 6, the same id TradeTabs uses to open the trade
			// login.
			host.bottomMenu.getChildAt(host.getTabIndexByMenuId(6)).performClick();
			run.run(300);
			Activity sms = TradeTabs.page(host);
			assertTrue(sms instanceof TradeSMSActivity);
			((EditText) sms.findViewById(R.id.edit_sms_1)).setText("13800000001");
			sms.findViewById(R.id.btn_sms_1).performClick();
			// The reply shows the phone number masked to its first three and last four digits.
			TradeTabs.awaitMessage(run, "通讯密码已通过短信发送至 138****0001");

			((EditText) sms.findViewById(R.id.edit_sms_2)).setText("888888");
			sms.findViewById(R.id.btn_sms_qualify).performClick();
			// After the code is accepted, the tab moves on to the trade login page. The wait is
			// ten seconds.
			assertTrue(run.until(() -> TradeTabs.page(host) instanceof TradeLoginActivity, 10000));
		}
	}
}
