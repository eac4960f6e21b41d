package obnonia.qlmobile.refresh;

/**
 * Holds the listener of the page shown under the "my stocks" tab; the tab host calls it when the
 * tab is selected again so the page refreshes.
 */
public class RefreshHolder {
	public interface FocusListener {
		public boolean onFocused();
	}

	/**
	 * One listener only: a new one replaces the old, and null clears it.
	 */
	public FocusListener callback;

	public void setFocusListener(FocusListener listener) {
		callback = listener;
	}
}
