package org.a.a.a;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for a class of an obfuscated outside library that the app calls as org.a.a.a.b.a(bytes, charsetName):
 * it turns bytes into text in the named charset. Only that member is here.
 */
public class b {
	public static String a(byte[] bytes, String charsetName) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
