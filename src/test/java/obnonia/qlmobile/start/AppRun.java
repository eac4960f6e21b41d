package obnonia.qlmobile.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.AppConfigStore;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.stubs.QuoteServer;
import obnonia.qlmobile.stubs.TradeServer;
import obnonia.qlmobile.tools.PeriodicTimer;
import obnonia.qlmobile.trade.connection.TradeClient;
import obnonia.qlmobile.trade.ui.TradeLoginMsgDialog;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * Runs the program on Robolectric as its start does: the stand-in servers of stubs/ on loopback at the
 * addresses the assets name, the launcher activity, and the main looper driven while the app's network
 * threads work. Activities the app starts are launched as it starts them; {@link #shown} is the last one.
 */
public class AppRun implements AutoCloseable {
	public final QuoteServer quotes;
	public final TradeServer trade;
	public final QLMobile app;
	public Activity shown;
	/** When set, each activity is drawn into target/screens as it is launched (and the main tab host once up). */
	public boolean saveScreens;
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	public AppRun() throws java.io.IOException {
		quotes = bind(() -> QuoteServer.start(QuoteServer.PORT));
		trade = bind(() -> TradeServer.start(TradeServer.PORT));
		// LocalActivityManager launches the tab pages through ActivityThread, which asks
		// Robolectric's package manager about the SDK sandbox unless the sandbox-activity flag is off.
		Class<?> flags = ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.FeatureFlags");
		// Every method of the flags proxy returns false, so the sandbox check is skipped.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.Flags"),
				"FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
						(proxy, method, args) -> Boolean.FALSE));
		app = (QLMobile) RuntimeEnvironment.getApplication();
		// the app's one-per-process holders outlive a test in Robolectric's sandbox: each run starts clean
		ReflectionHelpers.setStaticField(AppConfigStore.class, "instance", null);
		ReflectionHelpers.setStaticField(TradeLoginMsgDialog.class, "instance", null);
		ReflectionHelpers.setStaticField(MailDBUtils.class, "instance", null);
		// The store is read again after the reset, so the app does not keep a store from an
		// earlier run.
		app.accountStore = AppConfigStore.getInstance(app);
	}

	interface Start<T> {
		T start() throws java.io.IOException;
	}

	/** Starts a stand-in on its fixed port, waiting while another run on this machine holds the port. */
	private static <T> T bind(Start<T> server) throws java.io.IOException {
		// The bind is retried every 500 ms for up to 300000 ms, which is five minutes, and then
		// the bind error is thrown.
		for (long end = System.currentTimeMillis() + 300000; ; ) {
			try {
				return server.start();
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException i) {
					// An interrupted wait gives up with the bind error itself.
					throw e;
				}
			}
		}
	}

	/** Launches the launcher activity and runs until the main tab host shows after the login. */
	public MainTabHost start() {
		shown = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The wait needs both the tab host on screen and the login flag, for up to 60 s.
		until(() -> shown instanceof MainTabHost && app.loginFlag, 60000);
		run(1000); // the first tab's replies
		if (saveScreens)
			save(shown, shown.getClass().getSimpleName());
		return (MainTabHost) shown;
	}

	/** Runs the main looper (and launches what the app starts) until done holds or the time is up. */
	public boolean until(BooleanSupplier done, long millis) {
		// done is checked only after each step, so a condition that is already true still costs
		// one step. A non-positive time runs no step and returns false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	/** Runs the main looper for about this long. */
	public void run(long millis) {
		until(() -> false, millis);
	}

	private void step() {
		// The main looper advances 100 ms per step. The real 50 ms sleep lets the app's network
		// threads post their replies.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Each step takes at most one started activity. Intents without a component are dropped.
		Intent next = Shadows.shadowOf(app).getNextStartedActivity();
		if (next != null && next.getComponent() != null) // not the system's permission prompt
			shown = launch(next);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, so its views exist
			// before any screenshot.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			launched.add(controller);
			Activity activity = controller.get();
			if (saveScreens)
				save(activity, type.getSimpleName());
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws what the activity shows into target/screens/&lt;name&gt;.png and prints where. */
	public static void save(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// The decor view must have a nonzero size, because Bitmap.createBitmap refuses a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	@Override
	public void close() {
		// the activities end as the process's would. Android hides a stopped activity's window and tells
		// its views, which stops their polling timers (a board list's); Robolectric does not, so it is told here
		for (int i = launched.size() - 1; i >= 0; i--) {
			launched.get(i).get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
			launched.get(i).close();
		}
		end(app);
		quotes.stop();
		trade.stop();
	}

	/** Stops what the app runs beside its screens (its timers and connections), as the process's end would. */
	public static void end(QLMobile app) {
		// the mail title queue is process-wide: a mail timer left running would take the next run's titles
		PeriodicTimer mailTimer = ReflectionHelpers.getField(app.getMailRequest(), "mailTimer");
		// The mail timer may never have been created.
		if (mailTimer != null)
			mailTimer.stop();
		// so would the app's connections and the trade client's timers (the lock timer fires minutes later)
		// reach a later run's screens
		for (global_net_class net : new global_net_class[] { app.serverNet, app.mainNet, app.connection })
			if (net != null)
				net.closeConnect();
		app.cancelUpload();
		if (app.tradeNet != null)
			app.tradeNet.closeConnect();
		if (TradeClient.mHeartTimer != null)
			TradeClient.mHeartTimer.cancel();
		// Cleared so that the next run starts without a heart timer.
		TradeClient.mHeartTimer = null;
	}
}
