package obnonia.qlmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.stubs.QuoteServer;
import obnonia.qlmobile.stubs.TradeServer;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The program's start, run by `mvn test -Dtest=StartProgram`: the stand-in servers of stubs/ run on
 * loopback at the addresses the assets name, Robolectric creates the app from its manifest and
 * launches its launcher activity, and the main looper runs through the real start-up (splash, certify
 * 144/6, login 144/7, the main tab host). Each screen shown is drawn by Robolectric's native graphics
 * into target/screens/&lt;Activity&gt;.png, and the path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void startsAndLogsInToTheMainTabHost() throws Exception {
		QuoteServer quotes = QuoteServer.start(QuoteServer.PORT);
		TradeServer trade = TradeServer.start(TradeServer.PORT);
		try {
			// LocalActivityManager launches the tab pages through ActivityThread, which asks
			// Robolectric's package manager about the SDK sandbox unless the sandbox-activity flag is off.
			Class<?> flags = ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.FeatureFlags");
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.Flags"),
					"FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
							(proxy, method, args) -> Boolean.FALSE));

			QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
			Activity shown = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			save(shown);
			// the main thread runs its messages and delayed posts; the app's network threads work meanwhile
			long end = System.currentTimeMillis() + 60000;
			for (int settle = 10; settle > 0 && System.currentTimeMillis() < end; ) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = Shadows.shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) // not the system's permission prompt
					shown = launch(next);
				if (shown instanceof MainTabHost && app.loginFlag)
					settle--; // a second more for the first tab's replies
				Thread.sleep(50);
			}
			assertTrue("logged in to the certify stand-in", app.loginFlag);
			assertFalse("certify token from the 144/6 reply", app.sessionKey.isEmpty());
			MainTabHost host = (MainTabHost) shown;
			assertEquals("tab bar buttons", 6, host.bottomMenu.getChildCount());
			assertEquals("first tab: my stocks", 2, host.getCurrentMenuId());
			save(host);
		} finally {
			quotes.stop();
			trade.stop();
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws what the activity shows into target/screens/&lt;Activity&gt;.png and prints where. */
	private static void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
