package obnonia.qlmobile.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** What the quote tests read off the screens, and the taps they make on them. */
final class QuoteScreens {

	private QuoteScreens() {
	}

	/** The text of a cell of a quote list's row, or "" while the row or cell isn't there. */
	static String cell(android.widget.AbsListView list, int row, int cell) {
		// Reads the adapter's items, not the row views, so rows not laid out are read too. Items
		// that aren't a DataSet give "".
		ListAdapter adapter = list.getAdapter();
		// row >= count also covers an empty list. A negative row is not checked.
		if (adapter == null || row >= adapter.getCount() || !(adapter.getItem(row) instanceof MyListItemView.DataSet)) {
			return "";
		}
		MyListItemView.DataSet.Cell c = ((MyListItemView.DataSet) adapter.getItem(row)).getCell(cell);
		return c == null ? "" : c.text;
	}

	/** Cell n of every row of a quote list, the rows not shown too. */
	static java.util.List<String> column(android.widget.AbsListView list, int n) {
		java.util.List<String> cells = new java.util.ArrayList<String>();
		// The adapter is asked for again on each round, so the loop stops at the count of the
		// adapter set now.
		for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
			cells.add(cell(list, row, n));
		}
		return cells;
	}

	/** Every shown text under the view, joined with " / ". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children. Empty texts add no
		// separator.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" / ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps the button of a Ctrl_SubTitle (or any group of buttons) that shows this label. */
	static void tap(View bar, String label) {
		TextView button = find(bar, label);
		if (button == null) {
			throw new AssertionError("no button " + label);
		}
		button.performClick();
	}

	/** The first shown TextView under the view whose text is this label. */
	static TextView find(View v, String label) {
		// Visibility is not checked here, so a hidden TextView with this label is returned too.
		// The search is depth first, so the first match in layout order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the bottom tab of this menu id (qlmobile.cfg [main]) of the main tab host. */
	static void tapTab(MainTabHost host, int menuId) {
		// The tab index comes from the menu id because the tab order comes from qlmobile.cfg. A
		// tab that is a group gets the click on its first child.
		View tab = host.bottomMenu.getChildAt(host.getTabIndexByMenuId(menuId));
		(tab instanceof ViewGroup ? ((ViewGroup) tab).getChildAt(0) : tab).performClick();
	}

	/** Touches a view as a finger does (down and up), for controls that act on the touch, not the click. */
	static void touch(View view) {
		// Both events carry time 0 and point (1,1), which is inside any view at least 1 px wide
		// and tall.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps a row of a list as a user does. */
	static void tapRow(ListView list, int position) {
		// getChildAt takes the index among laid-out rows, so the position is made relative to the
		// first visible row. A row off screen gives a null view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}
}
