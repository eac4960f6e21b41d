package obnonia.qlmobile.config;

import java.util.ArrayList;

/**
 * Password settings of the HK login: the lock timeout choices and the password types that can be
 * changed (main and sub type of the change request).
 */
public class PasswordConfigTrade {

	/**
	 * Filled by the same reader as the login config's timeout choices.
	 */
	public PasswordConfigLogin.TimeoutConfig timeoutConfig = new PasswordConfigLogin.TimeoutConfig();
	public TypeConfig passwordTypeConfig = new TypeConfig();

	public static class TypeConfig {
		public ArrayList<PasswordType> items = new ArrayList<PasswordType>();
	}

	public static class PasswordType {
		/**
		 * Read from trade_typeN = "name,mainType,subType". Fields 2 and 3 are parsed as numbers.
		 */
		public int mainType;
		public int subType;
		public String name;
	}
}
