/*
 * Holds fixed Android color ints for the UI, built with Color.rgb and Color.argb from channel
 * values in the 0 to 255 range.
 */
package obnonia.qlmobile.tools;

import android.graphics.Color;

//ui colors
public final class ColorTheme {

	public static final int crimson = Color.rgb(0xb4,6,0x1b);
	public static final int sage = Color.rgb(0x7b,0x9f,0x58);
	/**
	 * Uses the same RGB channels as crimson, so the two constants are equal ints.
	 */
	public static final int brick = Color.rgb(0xb4,6,0x1b);
	public static final int amber = Color.rgb(255,166,0);
	public static final int orange = Color.rgb(255, 0x7e, 0);
	public static final int gold =  Color.rgb(0xff, 200, 0);
	public static final int yellowGold = Color.rgb(255,200,0);
	/**
	 * An alpha of 200 out of 255 makes this the only partly transparent color here.
	 */
	public static final int translucentRose = Color.argb(200, 195,62,88);
	public static final int navyBlue = Color.rgb(16,38,55);
	public static final int burntOrange = Color.rgb(232,117,2);
	
	
}
