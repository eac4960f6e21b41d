package obnonia.qlmobile.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

import obnonia.qlmobile.guangfa.hk.R;

/**
 * Button of the ScrollableTabActivity tab bar: a RadioButton without its circle, showing a title
 * with an optional icon; the checked tab has its own background.
 */
public class TabBarButton extends RadioButton {
	private int buttonHeight;

	public TabBarButton(Context context, int width, int height) {
		super(context);
		buttonHeight = height;
		// null removes the radio circle, leaving text and icon.
		setButtonDrawable(null);
		setWidth(width);
		setHeight(height);
		setPadding(0, 0, 0, 0);
		setTextColor(Color.WHITE);
		setTextSize(12);
		// The default background; setState_NoIcon replaces it with its own state list.
		setBackgroundResource(R.drawable.tabbar_button_bg);
	}

	public void setState(String title, Bitmap icon, int padding, int gravity) {
		setText(title);
		// Wrapping with the resources lets the bitmap scale for the screen density.
		setIcon(new BitmapDrawable(getResources(), icon), padding, gravity);
	}

	public void setState(String title, int icon) {
		setState(title, icon, 0);
	}

	public void setState(String title, int icon, int padding) {
		setState(title, icon, padding, Gravity.TOP);
	}

	public void setState(String title, int icon, int padding, int gravity) {
		setText(title);
		setIcon(getContext().getResources().getDrawable(icon), padding, gravity);
	}

	/** A text tab: normalBackground shows while unchecked, checkedBackground while checked. */
	public void setState_NoIcon(String title, int normalBackground, int checkedBackground) {
		// The first matching state wins, so the checked entry must be added before the empty
		// catch-all set.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked },
				getContext().getResources().getDrawable(checkedBackground));
		background.addState(new int[0], getContext().getResources().getDrawable(normalBackground));
		setBackgroundDrawable(background);
		setTextSize(16);
		setText(title);
	}

	/** The icon sits on the gravity side of the title (left, right, bottom; otherwise above). */
	private void setIcon(Drawable icon, int padding, int gravity) {
		// The icon is scaled to half the button's height.
		int h = buttonHeight / 2;
		// The width keeps the icon's aspect ratio: height 80 gives h 40, and a 64x32 icon becomes
		// 80x40. With no intrinsic height the icon is square.
		int w = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicWidth() * h / icon.getIntrinsicHeight() : h;
		icon.setBounds(0, 0, w, h);
		if (gravity == Gravity.LEFT)
			setCompoundDrawables(icon, null, null, null);
		else if (gravity == Gravity.RIGHT)
			setCompoundDrawables(null, null, icon, null);
		else if (gravity == Gravity.BOTTOM)
			setCompoundDrawables(null, null, null, icon);
		else
			setCompoundDrawables(null, icon, null, null);
		// The icon draws with the bounds set above, since setCompoundDrawables does not set them
		// itself.
		setCompoundDrawablePadding(padding);
	}
}
