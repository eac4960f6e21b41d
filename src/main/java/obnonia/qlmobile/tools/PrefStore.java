package obnonia.qlmobile.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by name (private mode). A put of a null string removes the key.
 */
public class PrefStore {
	private SharedPreferences prefs;

	public PrefStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored string, or null when the key is absent. */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		if( value == null ) {
			// commit writes before returning, so every put blocks the calling thread for the disk
			// write.
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	/**
	 * defValue comes back only for an absent key; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
