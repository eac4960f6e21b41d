package obnonia.qlmobile.toolbar;

import android.content.Context;
import android.widget.Button;

import obnonia.qlmobile.guangfa.hk.R;

/**
 * Button of a SegmentControl. It carries the command id reported when it is selected, and its
 * place in the segment row picks its normal and pressed images.
 */
public class IButton extends Button {
	// 按钮在Segment中的位置
	public static final int SEGMENT_SINGLE = 0;
	public static final int SEGMENT_FIRST = 1;
	public static final int SEGMENT_MIDDLE = 2;
	public static final int SEGMENT_LAST = 3;

	/**
	 * 0 means no image set; hasPressedDrawable and hasDefaultDrawable test for that.
	 */
	private int cmdId;
	private int defaultDrawable;
	private int pressedDrawable;
	private int normalTextColor;
	private int selectedTextColor;

	/** A plain button: it has no segment images until setSegmentPosition gives it some. */
	public IButton(Context context, int cmdId) {
		super(context);
		this.cmdId = cmdId;
		// Both colours start as the current text colour, so select() shows no change until
		// setTextColors.
		normalTextColor = getCurrentTextColor();
		selectedTextColor = normalTextColor;
		setPadding(0, 0, 0, 0);
	}

	public IButton(Context context, int cmdId, int segmentPosition) {
		this(context, cmdId);
		// The images are set after the other constructor has taken the colours.
		setSegmentPosition(segmentPosition);
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setSegmentPosition(int segmentPosition) {
		// First, middle and last share the square images; a single button is rounded.
		if (segmentPosition == SEGMENT_SINGLE) {
			defaultDrawable = R.drawable.segment_single_normal;
			pressedDrawable = R.drawable.segment_single_pressed;
		} else {
			defaultDrawable = R.drawable.segment_normal;
			pressedDrawable = R.drawable.segment_pressed;
		}
		// The background follows the current selection, so the position can change on a selected
		// button.
		setBackgroundResource(isSelected() ? pressedDrawable : defaultDrawable);
	}

	public void setTextColors(int normalColor, int selectedColor) {
		normalTextColor = normalColor;
		selectedTextColor = selectedColor;
		setTextColor(isSelected() ? selectedTextColor : normalTextColor);
	}

	public boolean canSelect() {
		return isEnabled();
	}

	public void select() {
		setSelected(true);
		// select and resetState change selection and text colour only; the background changes
		// through setPressedDrawable and setDefaultDrawable.
		setTextColor(selectedTextColor);
	}

	/** Takes the button back to its unselected state. */
	public void resetState() {
		setSelected(false);
		setTextColor(normalTextColor);
	}

	/** Lets go of the toggled button of a one-button SegmentControl. */
	public void release() {
		resetState();
	}

	public boolean hasPressedDrawable() {
		return pressedDrawable != 0;
	}

	public void setPressedDrawable() {
		setBackgroundResource(pressedDrawable);
	}

	public boolean hasDefaultDrawable() {
		return defaultDrawable != 0;
	}

	public void setDefaultDrawable() {
		setBackgroundResource(defaultDrawable);
	}
}
