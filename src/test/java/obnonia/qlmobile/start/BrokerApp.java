package obnonia.qlmobile.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.AppConfigStore;

/**
 * The app as a broker ships it. With the system property broker (`-Dbroker=sh`), before the app
 * reads trade.cfg its private copy is written as the shipped trade.cfg followed by that broker's
 * asset trade_&lt;broker&gt;.cfg, whose keys win; without it the app starts as shipped (the HK broker).
 * Use with @Config(application = BrokerApp.class).
 */
public class BrokerApp extends QLMobile {

	/** The broker whose trade settings the app starts with, or null. */
	protected String broker() {
		return System.getProperty("broker");
	}

	@Override
	public void onCreate() {
		// Without the property nothing is written, and the app reads trade.cfg as it finds it.
		if (broker() != null) {
			try (InputStream in = getAssets().open("trade.cfg");
					InputStream broker = getAssets().open("trade_" + broker() + ".cfg");
					FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "trade.cfg"))) {
				in.transferTo(out);
				// The newline puts the broker file's first key on its own line, even if the
				// shipped file has no final newline.
				out.write('\n');
				broker.transferTo(out);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// the config store is one per process: let this app's copy be read
		ReflectionHelpers.setStaticField(AppConfigStore.class, "instance", null);
		// The super call comes last so the app reads the merged file and a fresh config store.
		super.onCreate();
	}
}
