/*
 * Shows a horizontal row of text buttons that act as segments, with one selected at a time.
 * addButton builds each button, sets its segment shape by style, and registers it under its add
 * order in two maps used by later lookups and touches. A touch-down or setSelectedIndex runs
 * updateButtonStates, which selects the chosen button, resets the others and passes its getCmdId
 * value, not its position, to the listener. A lone button toggles between selected and released
 * instead.
 */
package obnonia.qlmobile.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.ColorTheme;

public class SegmentControl extends LinearLayout {
	// 接口：Segment选中监听器（Internal Classes）
	public interface OnSegmentChangedListener { // SegmentChanged
		void onSegmentChanged(int index);
	}

	/**
	 * Both maps key on add order (0, 1, 2, ...), so index and button map one-to-one.
	 */
	private Map<Integer, IButton> buttonsByIndex = new HashMap<Integer, IButton>();
	private Map<IButton, Integer> indexByButton = new HashMap<IButton, Integer>();

	private OnSegmentChangedListener listener;
	private LinearLayout.LayoutParams layoutParams;
	private int style;
	private int margin;
	private int buttonCount;
	private int selectedIndex;
	/**
	 * Toggle state used only when exactly one button is present.
	 */
	private boolean toggled;

	public SegmentControl(Context context, int buttonStyle) {
		super(context,null);
		style = 2;
		margin = 1;
		setOrientation(LinearLayout.HORIZONTAL);  
		this.style = buttonStyle;
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
		// Each button gets a one-pixel left gap from its neighbour.
		layoutParams.setMargins(margin, 0, 0, 0);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		style = 2;
		margin = 1;
		setOrientation(LinearLayout.HORIZONTAL);		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, 0, 0);
	}
	
	public void setStyle(int buttonStyle) {
		this.style = buttonStyle;
	}
	
	//外部方法，动态设置其按钮宽度
	public void setWidth(int parentWidth,int parentHeight, int menuCount) {
		int button_width = 0;
		// Splits the width evenly, e.g. 300 over 4 menus gives 75 each; a menuCount of 0 throws
		// ArithmeticException. Every button added holds this same params object.
		button_width = parentWidth/menuCount;
		layoutParams.width = button_width;
		layoutParams.height = parentHeight;
	}
	
	public int getButtonCount() {
		return buttonCount;
	}

	public IButton getButton(int index) {
		return buttonsByIndex.get(index);
	}

	public void setSelectedIndex(int index) {// Set Selected Index
		// Only the index of an added button is accepted.
		if (index < buttonCount) {
			selectedIndex = index;
			updateButtonStates(index);
		}
	}

	public int getSelectedIndex() { // Get Selected Index
		return selectedIndex;
	}

	public void reset() {// Clear Buttons
		this.removeAllViews();
		buttonCount = 0;
	}

	private void addButtonView(IButton v) { // 添加Button至Segment画面
		this.addView(v);

		registerButton(v, buttonCount);
		buttonCount++;
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The button's position comes from the reverse map, as its add-order index.
					selectedIndex = indexByButton.get(v);
					updateButtonStates(selectedIndex);
				}
				// Returning false lets the button still handle the touch itself.
				return false;
			}
		});
	}

	public IButton addButton(String title, int index) {
		IButton newButton = null;
		if (style == 1) {
			newButton = new IButton(getContext(), index, IButton.SEGMENT_SINGLE);
		} else if (style == 2) {
			if (buttonCount == 0) {
				newButton = new IButton(getContext(), index);
			} else {
				newButton = new IButton(getContext(), index, IButton.SEGMENT_MIDDLE);
			}

			// A second button turns the pair into FIRST and LAST.
			if (buttonCount == 1) {
				getButton(0).setSegmentPosition(IButton.SEGMENT_FIRST);
				newButton.setSegmentPosition(IButton.SEGMENT_LAST);
			}
			// Adding a third gives button 0 FIRST, button 1 MIDDLE (it was LAST) and the new one
			// LAST.
			if (buttonCount > 1) {
				getButton(0).setSegmentPosition(IButton.SEGMENT_FIRST);
				getButton(buttonCount - 1).setSegmentPosition(IButton.SEGMENT_MIDDLE);
				newButton.setSegmentPosition(IButton.SEGMENT_LAST);
			}
		}
		newButton.setLayoutParams(layoutParams);	
		newButton.setTextColors(ColorTheme.navyBlue,ColorTheme.navyBlue);
		newButton.setTextSize(16);
		newButton.setText(title);
		addButtonView(newButton);
		return newButton;
	}

	private void registerButton(IButton button, int index) { // 注册至管理器
		// Keys on buttonCount, which addButtonView increments only after this call, so it matches
		// the index argument.
		buttonsByIndex.put(buttonCount, button);
		indexByButton.put(button, buttonCount);
	}

	private void updateButtonStates(int index) { // Show图像资源

		// The first touch selects the button and notifies the listener; the next one releases it
		// without a callback.
		if (buttonCount == 1) {
			IButton button = buttonsByIndex.get(0);
			button.resetState();
			if (!toggled) {
				button.select();
				if (button.hasPressedDrawable())
					button.setPressedDrawable();

				if (listener != null)
					listener.onSegmentChanged(button.getCmdId());
				toggled = true;
			} else {
				if (button.hasDefaultDrawable())
					button.setDefaultDrawable();
				button.release();
				toggled = false;
			}
		} else {
			for (int i = 0; i < buttonCount; i++) {
				IButton b = buttonsByIndex.get(i);
				if (i == index) {
					// A button whose canSelect() is false is left as is and no callback fires.
					if (b.canSelect()) {
						b.select();
						if (b.hasPressedDrawable())
							b.setPressedDrawable();

						if (listener != null)
							listener.onSegmentChanged(b.getCmdId());
					}
				} else {
					if (b.hasDefaultDrawable())
						b.setDefaultDrawable();
					b.resetState();
				}
			}
		}
	}

	public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {// 实现Segment对象的选中监听器(实现监听)
		this.listener = listener;
	}
}
