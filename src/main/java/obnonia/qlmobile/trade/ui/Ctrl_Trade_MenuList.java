/*
 * Builds a vertical list of menu buttons from a list of Token entries and reports each selection
 * to an OnButtonChangedListener. initView, run from both constructors, inflates the layout and
 * creates one click listener that every button shares; updateView then rebuilds the buttons inside
 * the group_button container. Taps and both setSelectedButton methods go through procBtnClick,
 * which records the selection and passes the listener the button's list position (its tag), its
 * token id and its text. The buttons list mirrors the children added to the group and is what the
 * selection lookups search.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_Trade_MenuList extends LinearLayout {
	public static final String TAG = Ctrl_Trade_MenuList.class.getSimpleName();
	protected View contentView;
	protected Context context;
	public LayoutParams buttonLayoutParams;
	private OnButtonChangedListener buttonListener;
	private View.OnClickListener clickListener;
	/**
	 * Buttons from the last updateView, in list order; a button's index here equals the Integer
	 * tag it carries.
	 */
	protected ArrayList<Button> buttons = new ArrayList<Button>();
	protected int selectedId = 0;
	private ScrollView scrollView;

	public Ctrl_Trade_MenuList(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ctrl_Trade_MenuList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		Logger.infoWithTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.ctrl_trade_menulist, null);
			addView(contentView);
			// The view was inflated with no parent, so it got no params from the layout file;
			// getLayoutParams is non-null only because addView has just attached it.
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(params);
		}

		initClickListener();
		initScrollView();
	}

	private void initScrollView() {
		if (scrollView == null) {
			scrollView = (ScrollView) contentView
					.findViewById(R.id.scroll_group_button);
		}
	}

	private void initClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast holds because updateView attaches this listener only to Button
				// instances.
				Button btn = (Button) v;
				procBtnClick(btn);
			}
		};
	}

	private void procBtnClick(Button btn) {
		if (btn == null) {
			Logger.errorWithTag(TAG, "procBtnClick--->btn==null!");
		} else {
			selectedId = btn.getId();
			Logger.debugWithTag(TAG, "procBtnClick--->index = " + btn.getId()
					+ ", name = " + btn.getText().toString());
			if (buttonListener != null) {
				// The tag is the Integer position set in updateView, unboxed to int here.
				buttonListener.onButtonChanged(btn, (Integer) btn.getTag(),
						btn.getId(), btn.getText().toString());
			}
		}
	}

	public void updateView(int selectedID, String curSubItem,
			ArrayList<Token> list) {
		// On a null or empty list, the buttons already shown stay as they are.
		if (list == null || list.size() <= 0) {
			Logger.errorWithTag(TAG, "updateView--->list==null || list.size()<=0");
		} else {
			LinearLayout group = (LinearLayout) contentView
					.findViewById(R.id.group_button);

			// set the length of group layout
			if (group == null) {
				Logger.errorWithTag(TAG, "updateView--->group==null");
			} else {
				// Old children and the buttons list are both emptied, so they stay in step for the
				// rebuild.
				group.removeAllViews();
				// One LayoutParams instance is shared by every button added in this pass.
				buttonLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				selectedId = 0;
				buttons.clear();
				int j = 0;
				for (Token content : list) {
					Button btn = new Button(context);
					btn.setTag(j);
					btn.setId(content.id);
					btn.setOnClickListener(clickListener);
					btn.setText(content.name);
					btn.setTextColor(Color.BLACK);
					btn.setTextSize(calcTextSize(content.name));

					// selectedID is compared with token ids, but the position is what gets stored;
					// ids 7, 9, 12 with selectedID 9 give selectedId 1.
					if (selectedID == content.id) {
						selectedId = j;
					}

					// Three tokens get up, mid and down backgrounds in that order; a single token
					// takes only the up branch, because j == 0 is tested first.
					if (j == 0) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_up_imgbutton);
					} else if (j == list.size() - 1) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_down_imgbutton);
					} else {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_mid_imgbutton);
					}

					buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					btn.setPadding(16, 0, 0, 0);
					btn.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);

					group.addView(btn, buttonLayoutParams);
					buttons.add(btn);
					j++;
				}
				ViewGroup.LayoutParams p = group.getLayoutParams();
				p.width = LayoutParams.FILL_PARENT;
				p.height = LayoutParams.WRAP_CONTENT;
				group.setLayoutParams(p);
			}
		}
	}

	/**
	 * Returns a fixed 16 whatever the name.
	 */
	private int calcTextSize(String name) {
		int result = 16;
		return result;
	}

	/**
	 * The index is matched against each button's tag, which is its list position; an index past
	 * the end finds nothing, and no listener is called.
	 */
	public void setSelectedButtonByIndex(int index) {
		if (index < 0) {
			Logger.errorWithTag(TAG, "setSelectedButton--->index<0!");
		} else {
			Iterator<Button> it = buttons.iterator();
			while (it.hasNext()) {
				Button btn = it.next();
				int tag = (Integer) btn.getTag();
				if (tag == index) {
					procBtnClick(btn);
					break;
				}
			}
		}
	}

	/**
	 * Linear search by token id; if two tokens share an id, the first button in list order is
	 * selected.
	 */
	public void setSelectedButtonById(int id) {
		Logger.debugWithTag(TAG, "setSelectedButtonById--->id = " + id);
		if (id < 0) {
			Logger.errorWithTag(TAG, "setSelectedButtonById--->id<0!");
		} else {
			Iterator<Button> it = buttons.iterator();
			while (it.hasNext()) {
				Button btn = it.next();
				if (btn.getId() == id) {
					procBtnClick(btn);
					break;
				}
			}
		}
	}

	public void setOnButtonChangedListener(OnButtonChangedListener l) {
		buttonListener = l;
	}

	public interface OnButtonChangedListener {
		public void onButtonChanged(View selectedBtn, int selectedIndex,
				int selectedId, String selectedName);
	}
}
