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
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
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
 * The program's start (`mvn test -Dtest=StartProgram`): the stand-in servers of stubs/ run on
 * loopback, Robolectric hosts the app from its manifest and launches its launcher activity, the main
 * looper runs through the real start-up (splash, certify 144/6, login 144/7, the main tab host), and
 * each screen shown is written to target/screens as a PNG, or as its view tree in text where
 * Robolectric's native graphics don't run.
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
			long end = System.currentTimeMillis() + 60000;
			while (!(shown instanceof MainTabHost && app.loginFlag) && System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = Shadows.shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) // not the system's permission prompt
					shown = launch(next);
				Thread.sleep(20);
			}
			assertTrue("logged in to the certify stand-in", app.loginFlag);
			assertFalse("user code from the 144/6 reply", app.userCode.isEmpty());
			MainTabHost host = (MainTabHost) shown;
			assertEquals(6, host.bottomMenu.getChildCount());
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

	/** Writes what the activity shows to target/screens and prints where. */
	private static void save(Activity activity) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		File file = new File(dir, activity.getClass().getSimpleName() + ".txt");
		if (GraphicsMode.Mode.NATIVE.equals(org.robolectric.config.ConfigurationRegistry.get(GraphicsMode.Mode.class))) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			file = new File(dir, activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} else {
			try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
				tree(root, "", out);
			}
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	private static void tree(View view, String indent, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = (view.getId() >>> 24) != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				tree(((ViewGroup) view).getChildAt(i), indent + "  ", out);
	}
}
