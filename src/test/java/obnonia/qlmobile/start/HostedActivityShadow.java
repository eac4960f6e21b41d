package obnonia.qlmobile.start;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field that only a test sets. Android
 * answers the activity group that hosts the activity, which its LocalActivityManager passes at
 * attach. The app's tab pages inflate and show their dialogs through that host, so this shadow
 * (robolectric.properties) gives Android's answer.
 */
@Implements(Activity.class)
public class HostedActivityShadow extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the mParent field that Activity.attach sets, so a tab page started by the
		// LocalActivityManager sees its host as on a device.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
