package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge (a count, or a delete mark) laid over a corner of a target view. The target is put
 * into a FrameLayout in its place, as that layout's first child, with the badge over it.
 */
public class BadgeView extends TextView {
	/** setBadgePosition value for the top left corner; the default is the top right. */
	private static final int POSITION_TOP_LEFT = 1;

	private int badgePosition;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(20);
		setBackgroundDrawable(background);
		// The badge stays hidden until show() or toggle() is called.
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup. Its index and layout params are read before
		// it is removed, so the container takes over its exact slot and size.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The target's original params object goes to the container, so margins and weights set on
		// the target now apply to the container.
		parent.addView(container, index, params);
		// The target keeps only its width and height inside the container. Any other fields of its
		// old params do not carry over.
		container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// applyPosition casts to FrameLayout.LayoutParams. This only works after the badge has
		// been added to the container with those params.
		applyPosition();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
		applyPosition();
	}

	private void applyPosition() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		if (badgePosition == POSITION_TOP_LEFT) {
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.setMargins(horizontalMargin, verticalMargin, 0, 0);
		} else {
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.setMargins(0, verticalMargin, horizontalMargin, 0);
		}
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}
}
