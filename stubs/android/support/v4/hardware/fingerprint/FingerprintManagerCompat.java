package android.support.v4.hardware.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Stand-in for the old support library's FingerprintManagerCompat (android.support.v4), which Maven Central
 * does not serve. It hands on to the platform's android.hardware.fingerprint.FingerprintManager.
 * Only the member the app calls (from) is here.
 */
public final class FingerprintManagerCompat {
	private final FingerprintManager manager;

	private FingerprintManagerCompat(FingerprintManager manager) {
		this.manager = manager;
	}

	public static FingerprintManagerCompat from(Context context) {
		// This stub fetches the platform manager once, here, with no API-level check. The support
		// library's from only keeps the context and gets the manager when a method is called, and
		// only from API 23 on.
		return new FingerprintManagerCompat((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE));
	}
}
