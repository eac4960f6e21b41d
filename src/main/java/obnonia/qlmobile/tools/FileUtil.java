/*
 * Creates a file together with any missing parent directories. It splits the path into every
 * directory prefix and creates each one in order, with the full path created last as a file.
 */
package obnonia.qlmobile.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {

	public static boolean isFile2(String path) {

		if (path == null)
			return false;
		File f = new File(path);
		return f.isFile();
		
	}

	/**
	 * For /a/b/c.txt the result is /a, /a/b, /a/b/c.txt; a slash at index 0 is not a split point,
	 * and an empty path gives an empty array.
	 */
	public static String[] splitPath(String path) {

		ArrayList<String> root = new ArrayList<String>();

		int splitPos = 0;
		for (int i = 0; i < path.length(); i++) {

			if (path.charAt(i) == '/' && i > 0) {

				String pathX = path.substring(0, i);
				root.add(pathX);
				splitPos = i;
			}
		}
		if (splitPos < path.length()) {
			root.add(path.substring(0, path.length()));
		}

		return root.toArray(new String[root.size()]);
	}

	/**
	 * Returns the result of createNewFile for the last entry, or false when that entry already is
	 * a file or the path is empty.
	 */
	public static boolean createFileWithParents(String path) {

		String[] paths = splitPath(path);
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			if (i == paths.length - 1) {
				// is file
				if (!file.isFile()) {
					return createFile(file);
				}
			} else {
				// is directory
				if (!file.exists()) {
					file.mkdir();
				}
			}
		}

		return false;
	}

	public static boolean createFile(File file) {
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
