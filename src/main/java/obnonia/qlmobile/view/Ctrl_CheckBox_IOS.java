/*
 * A check box whose background image follows its checked state. Every setChecked call picks the on
 * or off drawable before delegating. Each constructor re-applies the current state so the image
 * matches from the start.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import obnonia.qlmobile.guangfa.hk.R;

public class Ctrl_CheckBox_IOS extends CheckBox {

	private static final String TAG = Ctrl_CheckBox_IOS.class.getSimpleName();

	public Ctrl_CheckBox_IOS(Context context) {
		super(context);
		setChecked(isChecked());
	}

	public Ctrl_CheckBox_IOS(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(isChecked());
	}

	public Ctrl_CheckBox_IOS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChecked(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		this.setBackgroundResource(checked ? R.drawable.btn_receive : R.drawable.btn_notreceive);
		super.setChecked(checked);
	}
}
