/*
 * Shared color constants for the trade screens, each an opaque RGB value built with Color.rgb and
 * written out in hex beside it; PINK and MINT are pale tints, while the rest are saturated or gray
 * tones.
 */
package obnonia.qlmobile.trade.ui;

import android.graphics.Color;

public final class TradeColors {

    public static final int BLUE = Color.rgb(0x00, 0x8a, 0xff); // #008aff

    public static final int YELLOW = Color.rgb(0xf6, 0xff, 0x00); // #f6ff00

    public static final int BROWN = Color.rgb(0xae, 0x4e, 0x00); // #ae4e00

    public static final int GRAY = Color.rgb(0xa0, 0xa0, 0xa0); // #a0a0a0

    public static final int DARK_GRAY = Color.rgb(0x2E, 0x2E, 0x2E); // #2E2E2E

    public static final int RED = Color.rgb(0xd0, 0x34, 0x45); // #d03445

    public static final int GREEN = Color.rgb(0x20, 0x8a, 0x00); // #208a00

    public static final int PINK = Color.rgb(0xFF, 0xEA, 0xEF); // #FFEAEF

    public static final int MINT = Color.rgb(0xDE, 0xF5, 0xEE); // #DEF5EE

}
