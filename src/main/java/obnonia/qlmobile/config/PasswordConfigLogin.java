package obnonia.qlmobile.config;

import java.util.ArrayList;

/**
 * Password settings of the A-share login: the password types that can be changed, the lock
 * timeout choices, the texts of the change-password dialog and the personal-info hints.
 */
public class PasswordConfigLogin {

	/**
	 * These two lists are parallel: index i of one matches index i of the other.
	 */
	public ArrayList<String> passwordTypeNames = new ArrayList<String>();
	public ArrayList<String> passwordTypeCodes = new ArrayList<String>();
	public TimeoutConfig timeoutConfig = new TimeoutConfig();
	public PasswordText loginPasswordText = new PasswordText();
	public PasswordText tradePasswordText = new PasswordText();
	public Hints hints = new Hints();

	/** Lock timeout choices (minutes) for the settings list. */
	public static class TimeoutConfig {
		public ArrayList<String> entries = new ArrayList<String>();
		/**
		 * Parallel to entries: entries holds the shown text and entryValues the stored value at
		 * the same index.
		 */
		public ArrayList<String> entryValues = new ArrayList<String>();
		public String defaultValue = "";
		/**
		 * "" when defaultValue matches none of entryValues.
		 */
		public String defaultEntry = "";
	}

	/**
	 * Texts of one change page: label and hint for the old, new and confirm fields.
	 */
	public static class PasswordText {
		public String oldLabel = "";
		public String newLabel = "";
		public String confirmLabel = "";
		public String oldHint = "";
		public String newHint = "";
		public String confirmHint = "";
	}

	public static class Hints {
		public String nameHint = "";
		public String identifyHint = "";
	}
}
