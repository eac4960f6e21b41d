package obnonia.qlmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The program's start, run by `mvn test -Dtest=StartProgram`: the stand-in servers of stubs/ run on
 * loopback at the addresses the assets name, Robolectric creates the app from its manifest and
 * launches its launcher activity, and the main looper runs through the real start-up (splash, certify
 * 144/6, login 144/7, the main tab host). Each screen shown is drawn by Robolectric's native graphics
 * into target/screens/&lt;Activity&gt;.png, and the path printed. With `-Dbroker=sh` the app starts as the
 * A-share broker ({@link BrokerApp}) and the program then opens the trade tab's login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BrokerApp.class)
public class StartProgram {

	@Test
	public void startsAndLogsInToTheMainTabHost() throws Exception {
		// Try-with-resources closes the run even when an assertion below fails.
		try (AppRun run = new AppRun()) {
			run.saveScreens = true;
			MainTabHost host = run.start();
			assertTrue("logged in to the certify stand-in", run.app.loginFlag);
			assertFalse("certify token from the 144/6 reply", run.app.sessionKey.isEmpty());
			assertEquals("tab bar buttons", 6, host.bottomMenu.getChildCount());
			assertEquals("first tab: my stocks", 2, host.getCurrentMenuId());
			// Only the presence of -Dbroker matters here; its value is not read.
			if (System.getProperty("broker") != null) {
				// The trade tab is found by its menu id 6, and its button by the index that id
				// maps to.
				host.bottomMenu.getChildAt(host.getTabIndexByMenuId(6)).performClick();
				// Lets the main looper run the tab switch before the current activity is checked.
				run.run(500);
				assertTrue("the trade tab's login", host.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity);
				AppRun.save(host, "TradeLoginActivity");
			}
		}
	}
}
