/*
 * Loads an INI-style config file into a map of sections, each a map of key to value, and answers
 * lookups with a default when the section, key or number is missing. The file is read from the
 * app's files directory. getPath copies it there from the assets the first time, so from then on
 * load reads that copy.
 */
package obnonia.qlmobile.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

import android.content.Context;

/**
 * INI reader for the config files (qlmobile.cfg, trade.cfg, hqlist.ini, ...): "[section]" lines,
 * "key=value" lines, and ';' or '#' comment lines, in UTF-8.
 */
public class ConfigFile {
	private static final String TAG = "ConfigFile";
	/**
	 * Maps each section name to its keys and values; only load fills it.
	 */
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public ConfigFile() {
	}

	public ConfigFile(Context context, String name) {
		load(getPath(context, name));
	}

	/**
	 * The private copy of a config file, files/name. It is copied from the asset of that name when
	 * it is not there yet.
	 */
	public String getPath(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		// An existing file is never overwritten from the asset.
		if( !file.exists() ) {
			try {
				InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n;
					while( (n = in.read(buf)) > 0 ) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} catch (Exception e) {
				// A failed copy deletes the partial file and still returns its path, so the load
				// that follows fails and leaves the table empty.
				file.delete();
				Logger.errorWithTag(TAG, "getPath--->no asset " + name);
			}
		}
		return file.getAbsolutePath();
	}

	/** Reads the file at path; false when it can't be read. */
	public boolean load(String path) {
		// Clearing first means a failed load leaves no sections from an earlier file.
		sections.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				HashMap<String, String> section = null;
				String line;
				while( (line = reader.readLine()) != null ) {
					line = line.trim();
					if( line.length() == 0 || line.startsWith(";") || line.startsWith("#") ) {
						continue;
					}
					if( line.startsWith("[") && line.endsWith("]") ) {
						String sectionName = line.substring(1, line.length() - 1).trim();
						// A section name that repeats adds its keys to the same map.
						section = sections.get(sectionName);
						if( section == null ) {
							section = new HashMap<String, String>();
							sections.put(sectionName, section);
						}
						continue;
					}
					int eq = line.indexOf('=');
					// Lines before the first section, and lines with nothing before '=', are
					// dropped. A later duplicate key replaces the earlier value, and the value
					// keeps any further '=', so "a=b=c" gives a -> "b=c".
					if( section != null && eq > 0 ) {
						section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
			return true;
		} catch (Exception e) {
			Logger.errorWithTag(TAG, "load--->" + path + " : " + e.getMessage());
			return false;
		}
	}

	public String getString(String section, String key, String defValue) {
		HashMap<String, String> values = sections.get(section);
		String value = values == null ? null : values.get(key);
		// An empty value is returned as "", not as defValue.
		return value == null ? defValue : value;
	}

	public int getInt(String section, String key, int defValue) {
		try {
			// A missing key becomes "", which fails to parse and gives defValue, as does a
			// non-numeric value.
			return Integer.parseInt(getString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
