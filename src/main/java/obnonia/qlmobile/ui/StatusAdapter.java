/*
 * Extends SimpleAdapter so each row also gets a background that marks curPosition and an operator
 * button whose icon follows the level of the matching LevelBinding. Tapping the button posts
 * message 110 to the supplied handler, with the row position in arg1 and the level in arg2. What
 * happens after the tap is left to whatever handles that message.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.LevelBinding;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class StatusAdapter extends SimpleAdapter {

	Handler handler;
	List<Map<String, String>> rowData;

	int curPosition;
	/**
	 * getView reads this list by row position, so it must be at least as long as the adapter's
	 * data list.
	 */
	List<LevelBinding> statusItems;

	public StatusAdapter(Context context, Handler handler, List<? extends Map<String, ?>> data, List<LevelBinding> items, int resource, 
							 String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.handler = handler;
		this.rowData = (List<Map<String, String>>) data;
		
		this.statusItems = items;
		// -1 matches no row, so every row starts with the normal background until curPosition is
		// changed.
		curPosition = -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		if (position == curPosition) {
			Logger.errorWithTag("MySimpleAdapter", "getView--->mCurPosition = " + curPosition);
			view.setBackgroundResource(R.drawable.list_select_color);
		}
		else {
			Logger.debugWithTag("MySimpleAdapter", "getView--->mCurPosition = " + curPosition);
			view.setBackgroundResource(R.drawable.list_background);
		}
		
		ImageButton btn = (ImageButton)view.findViewById(R.id.btn_operator);
		// A row whose layout lacks btn_operator returns early, with no click listener or tag set.
		if (btn == null) {
			Logger.errorWithTag("MySimpleAdapter", "getView--->btn==null");
			return view;
		}
		
		LevelBinding item = statusItems.get(position);
		if (item != null) {
			// Level 0 hides the button but keeps its space, 1 shows the minus icon and 2 the plus
			// icon; any other level leaves the button as the recycled view had it.
			if (item.level == 0) {
				btn.setVisibility(View.INVISIBLE);
			}
			else if (item.level == 1) {
				btn.setVisibility(View.VISIBLE);	
				btn.setImageResource(R.drawable.sh_trade_minus);
			}
			else if (item.level == 2) {
				btn.setVisibility(View.VISIBLE);	
				btn.setImageResource(R.drawable.sh_trade_plus);
			}
		}

		btn.setOnClickListener(buttonClickListener);
		// The tag is rebuilt on every bind because recycled views move between rows; a null item
		// still gets a tag, which the click listener then ignores.
		btn.setTag(new ButtonTag(position, (LevelBinding)item));
		
		return view;
	}
	
	public class ButtonTag {
		public int position;
		public LevelBinding item;

		public ButtonTag(int position, LevelBinding item) {
			this.position = position;
			this.item = item;
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ButtonTag tag = (ButtonTag)v.getTag();
			if (tag.item == null) {
				return;
			}
			Logger.debugWithTag("MySimpleAdapter", "btn_operator--->onClick, pos = " + tag.position + ", status = " + tag.item.level);
			// For example, tapping row 3 whose level is 2 sends what 110 with arg1 3 and arg2 2.
			handler.obtainMessage(110, tag.position, tag.item.level).sendToTarget();
		}		
	};
}
