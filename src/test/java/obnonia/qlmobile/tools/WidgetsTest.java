/*
 * Tests four custom views: HVListView, ScrollLayout, BadgeView and ListViewInterceptor. layout
 * gives each view an exact size and drag sends it a synthetic gesture. The tests then check scroll
 * offsets, listener events and changes to the view tree. Callbacks from every test go into events,
 * which is empty at the start of each test method.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.ui.ListViewInterceptor;
import obnonia.qlmobile.view.BadgeView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();

	/**
	 * EXACTLY specs make the view take w × h whatever its layout params say, and it is then placed
	 * at the origin.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * A drag is one down, four moves at quarter steps 100 ms apart, and an up at 500 ms. For
	 * example, x going from 300 to 200 passes through 275, 250, 225 and 200.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			t += 100;
			v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A row of a 100px fixed column and a 440px sideways part (R.id.head). */
	private LinearLayout row() {
		// The row's 100 + 440 = 540 px is more than the 480 px it is laid out at, which leaves the
		// sideways part room to scroll.
		LinearLayout row = new LinearLayout(ctx);
		row.addView(new TextView(ctx), new LinearLayout.LayoutParams(100, 40));
		LinearLayout head = new LinearLayout(ctx);
		head.setId(R.id.head);
		row.addView(head, new LinearLayout.LayoutParams(440, 40));
		return row;
	}

	@Test
	public void hvListViewScrollsHeaderAndRowsSidewaysTogether() {
		HVListView list = new HVListView(ctx);
		LinearLayout header = row();
		layout(header, 480, 40);
		list.headerView = header.findViewById(R.id.head);
		// The width given here is that of the whole sideways part, not of its visible share.
		list.setWidth(440);
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 5; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View convert, ViewGroup parent) { return row(); }
		});
		layout(list, 480, 400);
		// Five 40 px rows take 200 of the 400 px, so all five exist as children.
		assertEquals(5, list.getChildCount());

		// This is a 100 px leftward drag with only 2 px of vertical movement. It asks for an
		// offset of 100, which is more than the limit.
		drag(list, 300, 20, 200, 22);
		// 380px of the 440px part show at once, so the offset stops at 60.
		assertEquals(HVListView.SCROLLING, list.scrollState);
		assertEquals(60, list.getHeadScrollX());
		assertEquals(60, list.getChildAt(3).findViewById(R.id.head).getScrollX());

		// The reset is checked on the header and on row 3; both go back to 0.
		list.resetScroll();
		assertEquals(0, list.getHeadScrollX());
		assertEquals(0, list.getChildAt(3).findViewById(R.id.head).getScrollX());
	}

	@Test
	public void scrollLayoutSnapsToTheNextPageAndReportsEachChange() {
		ScrollLayout pager = new ScrollLayout(ctx);
		for (int i = 0; i < 3; i++)
			pager.addView(new View(ctx));
		pager.onScreenChangeListener = new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int screen) {
				events.add("screen " + screen);
			}
		};
		layout(pager, 300, 200);
		// The drag moves 190 px left across a 300 px page, and the listener then reports screen 1.
		drag(pager, 250, 50, 60, 50);
		pager.setToScreen(5);
		// Together the two calls produce one report, screen 2, and an offset of 2 × 300 = 600.
		pager.setToScreen(2);
		assertEquals(600, pager.getScrollX());
		assertEquals("[screen 1, screen 2]", events.toString());
	}

	@Test
	public void badgeViewTakesItsTargetsPlaceAndShowsOverIt() {
		LinearLayout parent = new LinearLayout(ctx);
		View before = new View(ctx), target = new View(ctx), after = new View(ctx);
		parent.addView(before);
		parent.addView(target, new LinearLayout.LayoutParams(60, 50));
		parent.addView(after);
		BadgeView badge = new BadgeView(ctx, target);
		badge.setBadgePosition(1);
		// The cast only works because the badge constructor put a FrameLayout at the target's old
		// index in the parent.
		FrameLayout box = (FrameLayout) parent.getChildAt(1);
		assertSame(target, box.getChildAt(0));
		assertSame(badge, box.getChildAt(1));
		// The frame takes over the target's 60 px width. The view that came after the target keeps
		// its place at index 2.
		assertEquals(60, box.getLayoutParams().width);
		assertSame(after, parent.getChildAt(2));
		assertEquals(View.GONE, badge.getVisibility());
		badge.toggle();
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void listViewInterceptorDropsADraggedRowOnAnotherOrRemovesIt() {
		ListViewInterceptor list = new ListViewInterceptor(ctx);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")) {
			@Override
			public View getView(int p, View convert, ViewGroup parent) {
				View v = super.getView(p, convert, parent);
				v.setMinimumHeight(50);
				return v;
			}
		});
		list.setDropListener(new ListViewInterceptor.DragListener() {
			public void drop(int from, int to) { events.add("drop " + from + " " + to); }
			public void remove(int which) { events.add("remove " + which); }
		});
		layout(list, 400, 400);
		// The height is read after layout because rows can be taller than the 50 px minimum, and
		// each drag below is centred on rows by this height.
		int rowHeight = list.getChildAt(0).getHeight();
		// The drag starts at x = 380, at the right edge of the 400 px list. It goes from the
		// middle of row 0 to the middle of row 2, which gives drop 0 2.
		drag(list, 380, rowHeight / 2, 380, rowHeight * 5 / 2);
		// A 130 px leftward move on row 0 reports nothing, since the expected list holds only two
		// events.
		drag(list, 380, rowHeight / 2, 250, rowHeight / 2);
		// A 360 px leftward move on row 1 gives remove 1.
		drag(list, 380, rowHeight * 3 / 2, 20, rowHeight * 3 / 2);
		assertEquals("[drop 0 2, remove 1]", events.toString());
	}
}
