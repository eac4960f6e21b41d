/*
 * Gives the DisplayMetrics (screen size and density) held by a context's resources.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
