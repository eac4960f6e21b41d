/*
 * Renders a horizontally scrolling row of tab buttons built from Token entries, highlights the
 * chosen tab and reports each selection to an OnButtonChangedListener. updateView stores the
 * style, derives a per-button width from the total width and the visible count, and rebuilds the
 * buttons. procBtnClick restyles every tab and notifies the listener, whether it is reached by a
 * tap or by setSelectedButtonByIndex or setSelectedButtonById. Those two selectors also post a
 * message to a Handler that scrolls the strip by the tab's position. The visible count is a static
 * field, so every instance shares it.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_Trade_SubTitle extends LinearLayout {
	public static final String TAG = Ctrl_Trade_SubTitle.class.getSimpleName();

	public interface OnButtonChangedListener {
		public void onButtonChanged(View selectedBtn, int selectedIndex,
				int seletedId, String selectedText);
	}

	protected View contentView;
	protected Context context;
	private Button selectedButton;
	private OnButtonChangedListener buttonListener;
	private View.OnClickListener clickListener;
	/**
	 * 1 picks the menu_top_1 drawables and 8 px taller buttons; any other value picks the
	 * menu_top_2 set.
	 */
	private int style = 2;
	/**
	 * Static, so each updateView call on any instance overwrites it; calcTextSize reads it
	 * afterwards.
	 */
	private static int maxVisibleCount = 4;
	private int totalWidth = 0; // width for subTitle
	private int totalHeight = 0; // height for subTitle

	public LayoutParams buttonLayoutParams;
	/**
	 * Set in updateView and used both as each button's width and as the step for the scroll
	 * offset.
	 */
	private int buttonWidth = 0;
	protected ArrayList<Button> buttons = new ArrayList<Button>();
	protected int selectedIndex = 0;
	private HorizontalScrollView scrollView;
	private Handler handler;

	public Ctrl_Trade_SubTitle(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ctrl_Trade_SubTitle(Context context, AttributeSet attrs) {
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
					R.layout.trade_sub_title, null);
			addView(contentView);
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(params);
		}

		initHandler();
		initClickListener();
		initScrollView();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that builds this view, so
		// handleMessage runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 200:
					int index = msg.arg1;
					LinearLayout group = (LinearLayout) contentView
							.findViewById(R.id.group_button);
					Logger.debugWithTag(TAG,
							"setSelectedButtonByIndex--->index = " + index
									+ ", mBtnWidth = " + buttonWidth
									+ ", group w h = " + group.getWidth()
									+ "|" + group.getHeight());
					Logger.debugWithTag(
							TAG,
							"setSelectedButtonByIndex--->scrollview w h = "
									+ scrollView.getWidth() + "|"
									+ scrollView.getHeight());
					// Scrolls so the chosen tab's left edge sits at the strip's start: with
					// buttonWidth 180, index 5 scrolls to x = 900.
					scrollView.scrollTo(index * buttonWidth, 0);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initScrollView() {
		if (scrollView == null) {
			scrollView = (HorizontalScrollView) contentView
					.findViewById(R.id.hscroll_group_button);
		}
	}

	private void initClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				procBtnClick(btn);
			}
		};
	}

	private void procBtnClick(Button btn) {
		if (btn == null) {
			Logger.errorWithTag(TAG, "procBtnClick--->btn==null!");
		} else {
			/** update view */
			resetButtonStyles();
			if (style == 1) {
				btn.setBackgroundResource(R.drawable.menu_top_1_press);
				btn.setTextColor(TradeColors.BLUE);
			} else {
				btn.setBackgroundResource(R.drawable.menu_top_2_press);
				btn.setTextColor(Color.WHITE);
			}
			selectedIndex = btn.getId();
			// Kept for getSelectedButton.
			selectedButton = btn;
			Logger.debugWithTag(TAG, " *** procBtnClick--->index = "
					+ btn.getId() + ", name = " + btn.getText().toString());
			if (buttonListener != null) {
				buttonListener.onButtonChanged(btn, (Integer) btn.getTag(),
						btn.getId(), btn.getText().toString());
			}
		}
	}

	private void resetButtonStyles() {
		Iterator<Button> it = buttons.iterator();
		while (it.hasNext()) {
			Button btn = it.next();
			if (btn != null) {
				if (style == 1) {
					btn.setBackgroundResource(R.drawable.menu_top_1_normal);
					btn.setTextColor(Color.WHITE);
				} else {
					btn.setBackgroundResource(R.drawable.menu_top_2_normal);
					btn.setTextColor(Color.WHITE);
				}
			}
		}
	}

	public void updateView(int subTitleStyle, int totalWidth, int totalHeight,
			int maxVisibleCount, int selectedID, String curSubItem,
			ArrayList<Token> list) {
		if (list == null || list.size() <= 0) {
			Logger.errorWithTag(TAG, "updateView--->list==null || list.size()<=0");
		} else {
			this.style = subTitleStyle;
			if (this.style == 1) {
				// Both styles clear the strip's background; only the non-1 style also zeroes its
				// padding.
				scrollView.setBackgroundColor(0);
			} else {
				scrollView.setBackgroundColor(0);
				scrollView.setPadding(0, 0, 0, 0);
			}
			Ctrl_Trade_SubTitle.maxVisibleCount = maxVisibleCount;
			this.totalWidth = totalWidth;
			this.totalHeight = totalHeight;
			Logger.infoWithTag("TAG", "updateView--->list.size() = "
					+ list.size() + ", w = " + this.totalWidth + ", h = "
					+ this.totalHeight);

			ImageView left = (ImageView) this.findViewById(R.id.nav_left);
			ImageView right = (ImageView) this.findViewById(R.id.nav_right);
			// hide the navigation arrows when all buttons fit
			if (list.size() <= maxVisibleCount) {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				// When every tab fits, the width is split among the tabs: 720 px and 3 tokens give
				// 240 px each. Integer division drops any remainder pixels.
				buttonWidth = this.totalWidth / list.size();
			} else {
				// Otherwise exactly maxVisibleCount tabs span the width and the rest are reached
				// by scrolling: 720 px with a count of 4 gives 180 px each. Here the arrows keep
				// whatever visibility they already had.
				buttonWidth = this.totalWidth / maxVisibleCount; 
			}

			if (this.style == 1) {
				buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth,
						this.totalHeight + 8);
			} else {
				buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth,
						this.totalHeight);
			}

			// This single params object is shared by every button added below.
			buttonLayoutParams.gravity = Gravity.CENTER;
			LinearLayout group = (LinearLayout) contentView
					.findViewById(R.id.group_button);

			if (group == null) {
				Logger.errorWithTag(TAG, "updateView--->group==null");
			} else {
				// Views and the buttons list are cleared together, so a tag always equals the
				// button's index in buttons.
				group.removeAllViews();
				selectedIndex = 0;
				buttons.clear();
				int j = 0;
				for (Token content : list) {
					Button btn = new Button(context);
					btn.setTag(j);
					btn.setId(content.id);
					btn.setOnClickListener(clickListener);
					btn.setText(content.name);
					btn.setTextSize(calcTextSize(content.name, list.size()));

					// The matching tab gets the press drawable and the others the normal one, as
					// procBtnClick sets them when a tab is selected.
					if (selectedID == content.id) {
						if (this.style == 1) {
							btn.setBackgroundResource(R.drawable.menu_top_1_press);
							btn.setTextColor(Color.WHITE);
						} else {
							btn.setBackgroundResource(R.drawable.menu_top_2_press);
							btn.setTextColor(Color.WHITE);
						}
						selectedButton = btn;
						selectedIndex = j;
					} else {
						if (this.style == 1) {
							btn.setBackgroundResource(R.drawable.menu_top_1_normal);
							btn.setTextColor(Color.WHITE);
						} else {
							btn.setBackgroundResource(R.drawable.menu_top_2_normal);
							btn.setTextColor(Color.WHITE);
						}
					}

					group.addView(btn, buttonLayoutParams);
					buttons.add(btn);
					j++;
				}
			}
		}
	}

	/**
	 * Defaults to 15. For style 1, the size shrinks with name length: 4 chars give 13, 5 give 12
	 * and 6 or more give 11. For other styles it shrinks only when the list fills the visible
	 * count: 5 chars give 13, 6 give 11 and 7 or more give 10.
	 */
	private int calcTextSize(String name, int size) {
		int result = 15;
		if (style == 1) {
			if (name.length() >= 4) {
				if (name.length() == 4) {
					result = 13;
				} else if (name.length() == 5) {
					result = 12;
				} else if (name.length() >= 6) {
					result = 11;
				}
			}
		} else {
			// Reads the static count that updateView has just set from its parameter.
			if (size >= maxVisibleCount) {
				if (name.length() >= 5) {
					if (name.length() == 5) {
						result = 13;
					} else if (name.length() == 6) {
						result = 11;
					} else if (name.length() >= 7) {
						result = 10;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Null until updateView matches selectedID or a tab is selected.
	 */
	public Button getSelectedButton() {
		return selectedButton;
	}

	/***
	 * Selects a specific index instead of a clicked item and scrolls to it.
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
					// The scroll is posted, not done here; it runs when the handler's looper
					// processes the message after this call returns.
					if (handler != null) {
						Logger.debugWithTag("TAG", " *** selectedButtonByIndex index = " + index);
						handler.obtainMessage(200, index, 0).sendToTarget();
					}
					procBtnClick(btn);
					break;
				}
			}
		}
	}

	public void setSelectedButtonById(int id) {
		Logger.debugWithTag(TAG, "setSelectedButtonById--->id = " + id);
		if (id < 0) {
			Logger.errorWithTag(TAG, "setSelectedButtonById--->id<0!");
		} else {
			Iterator<Button> it = buttons.iterator();
			while (it.hasNext()) {
				Button btn = it.next();
				if (btn.getId() == id) {
					// The tag gives the list position needed for the scroll offset, since token
					// ids need not match positions.
					int index = (Integer) btn.getTag();
					if (handler != null) {
						handler.obtainMessage(200, index, 0).sendToTarget();
					}
					procBtnClick(btn);
					break;
				}
			}
		}
	}

	public void setOnButtonChangedListener(OnButtonChangedListener l) {
		buttonListener = l;
	}
}
