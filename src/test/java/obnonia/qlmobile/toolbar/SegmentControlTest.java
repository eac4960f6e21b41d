/*
 * Checks SegmentControl through its listener. build makes a control with a style and a button
 * count, gives button i the command 10 + i, and records every reported command in reported. Each
 * test then selects by index or by a touch-down on a button, and compares the recorded commands
 * with the buttons' selected states.
 */
package obnonia.qlmobile.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentControlTest {
	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Integer> reported = new ArrayList<Integer>();

	private SegmentControl build(int style, int buttons) {
		Context ctx = RuntimeEnvironment.getApplication();
		SegmentControl control = new SegmentControl(ctx, style);
		control.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int index) {
				reported.add(index);
			}
		});
		// Math.max keeps the count given to setWidth at 1 or more, even when build is asked for
		// zero buttons.
		control.setWidth(300, 40, Math.max(buttons, 1));
		for (int i = 0; i < buttons; i++)
			control.addButton("B" + i, 10 + i);
		return control;
	}

	private static void touchDown(IButton button) {
		// Only a down event at (5, 5) is sent, with no up; the assertions show that the down alone
		// selects.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		button.dispatchTouchEvent(down);
		down.recycle();
	}

	@Test
	public void selectingASegmentReportsItsCommandAndSelectsOnlyIt() {
		SegmentControl control = build(1, 3);
		control.setSelectedIndex(1);
		// Selecting by index reports the command just as a touch does.
		assertEquals("[11]", reported.toString());
		assertTrue(control.getButton(1).isSelected());
		assertFalse(control.getButton(0).isSelected());

		touchDown(control.getButton(2));
		assertEquals("[11, 12]", reported.toString());
		assertEquals(2, control.getSelectedIndex());
		assertTrue(control.getButton(2).isSelected());
		assertFalse(control.getButton(1).isSelected());

		// An index past the last button changes nothing.
		control.setSelectedIndex(3);
		assertEquals(2, control.getSelectedIndex());
		assertTrue(control.getButton(2).isSelected());
		// The size is still 2, so the out-of-range index reported nothing.
		assertEquals(2, reported.size());
	}

	@Test
	public void aSingleButtonTogglesAndReportsOnlyWhenSelected() {
		// With style 2 and one button, the second touch clears the selection and reports nothing,
		// so only 10 is recorded.
		SegmentControl control = build(2, 1);
		IButton button = control.getButton(0);
		touchDown(button);
		assertTrue(button.isSelected());
		touchDown(button);
		assertFalse(button.isSelected());
		assertEquals("[10]", reported.toString());
	}
}
