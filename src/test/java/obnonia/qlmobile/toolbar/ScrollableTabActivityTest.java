/*
 * Tests ScrollableTabActivity through a small Host that builds its content and menu views in code.
 * The Host adds three tabs, each launching Page with its index as an extra, and logs every
 * onTabChanged call. The test taps the second tab button and then switches to the third by menu
 * id. The shared log shows that the tab's page starts before the change is reported, and that the
 * content layout then holds only the chosen page's window.
 */
package obnonia.qlmobile.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.guangfa.hk.R;

@RunWith(RobolectricTestRunner.class)
public class ScrollableTabActivityTest {
	/**
	 * Pages are created by the framework rather than by the test, so both classes write into this
	 * static list. It is cleared after the first page starts, so that later assertions see only
	 * what the taps cause.
	 */
	static final List<String> log = new ArrayList<String>();

	public static class Page extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A page started without a "tab" extra would log -1.
			log.add("start " + getIntent().getIntExtra("tab", -1));
		}
	}

	public static class Host extends ScrollableTabActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			LinearLayout content = new LinearLayout(this);
			// host.bottomMenu and host.contentLayout, read below, are expected to be these two
			// views, found by these ids.
			content.setId(R.id.contentViewLayout);
			RadioGroup menu = new RadioGroup(this);
			menu.setId(R.id.bottomMenu);
			root.addView(content);
			root.addView(menu);
			setContentView(root);
			for (int i = 0; i < 3; i++)
				addTab("T" + i, 20 + i, 0, new Intent(this, Page.class).putExtra("tab", i));
			setupLayout(480, 40);
			setTabMode(1);
			setNormalIconStyle(R.drawable.segment_pressed, R.drawable.segment_normal);
			// commitTabs comes after the layout size, mode and icon styles are set, and building
			// the activity then starts page 0, as the first assertion shows.
			commitTabs();
		}

		@Override
		public void onTabChanged(int index, int menuId) {
			log.add("tab " + index + " menu " + menuId);
		}
	}

	@Test
	public void aTappedTabStartsItsPageAndReportsTheChange() {
		ActivityInfo info = new ActivityInfo();
		info.name = Page.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Page is registered with the package manager so that the tab host's activity launch
		// resolves.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addOrUpdateActivity(info);
		// LocalActivityManager launches through ActivityThread, which asks Robolectric's package
		// manager about the SDK sandbox unless the sandbox-activity flag is off.
		final Class<?> flags = ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.sdksandbox.flags.Flags"),
				"FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
						(proxy, method, args) -> Boolean.FALSE));
		// With the sandbox flag answering false for every method, setup can launch the first tab's
		// page.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertEquals("start 0", log.get(0));
		log.clear();

		TabBarButton second = (TabBarButton) host.bottomMenu.getChildAt(1);
		second.performClick();
		assertTrue(second.isChecked());
		assertEquals(21, host.getCurrentMenuId());
		// The log order shows that the page for tab 1 starts before onTabChanged reports index 1
		// and menu 21.
		assertEquals("[start 1, tab 1 menu 21]", log.toString());

		host.setCurrentTabByMenuId(22);
		assertEquals(22, host.getCurrentMenuId());
		// Switching by menu id 22 puts T2's decor view in the content layout. The child count of 1
		// shows the previous page's view was removed, not left beside it.
		assertSame(host.getLocalActivityManager().getActivity("T2").getWindow().getDecorView(),
				host.contentLayout.getChildAt(0));
		assertEquals(1, host.contentLayout.getChildCount());
	}
}
