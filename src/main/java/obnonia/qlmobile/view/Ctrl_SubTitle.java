/*
 * Builds a row of selectable buttons from a Token list, one per token, with the position as the
 * button's Tag and the token id as its id. A tap, or a selection by index or id, goes through
 * processButtonClick. That method first asks the optional listener and, unless the listener
 * returns true, restyles every button and highlights the chosen one. Selection by index or id also
 * posts a message to the view's own Handler, which scrolls the horizontal strip to that button.
 * styleType picks one of two background and text color schemes.
 */
package obnonia.qlmobile.view;

import android.content.Context;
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

import obnonia.qlmobile.data.Token;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

/*
 * 子标题栏(通用二级页面顶端按钮栏)
 * Button 的 Tag 为位置号，Id 为子级原始Id
 */
public class Ctrl_SubTitle extends LinearLayout {
	public static final String TAG = Ctrl_SubTitle.class.getSimpleName();

	/**
	 * Created on the constructing thread; only message 200 is handled, with arg1 as the button
	 * position.
	 */
	private Handler handler;
	protected Context context = null;
	protected View rootView = null;
	private HorizontalScrollView scrollView = null;
	
	private View.OnClickListener buttonClickListener;
	private ButtonChangedListener buttonChangedListener;
	private int styleType = 0;
	/**
	 * buttonWidth is set in updateView and reused to compute the scroll offset.
	 */
	private int totalWidth = 0, totalHeight = 0, buttonWidth = 0;
	protected ArrayList<Button> buttons = new ArrayList<Button>();
	protected int selectedId = 0;
	/**
	 * clickedButton is the last button passed through to the listener step; selectedButton changes
	 * only when the listener lets the switch happen.
	 */
	private Button selectedButton, clickedButton;
 
	public LayoutParams buttonLayoutParams;// LayoutParams 可以设定 View 的大小

	/**
	 * Returning true means the listener handled the switch itself, so the bar keeps its old
	 * highlight.
	 */
	public interface ButtonChangedListener {
		boolean onButtonSwitch(View view, int index, int id, String name);
	}

	public Ctrl_SubTitle(Context context) {
		super(context);
        this.context = context;
		initView();
	}

	public Ctrl_SubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;// 上下文
		initView();
	}

	private void initView() {// 初始化子标题点击事件
		Logger.infoWithTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (null == rootView) {
			rootView = LayoutInflater.from(context).inflate(R.layout.sub_title,
					null);
			addView(rootView);
			ViewGroup.LayoutParams params = rootView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			rootView.setLayoutParams(params);
		}
		// initClickListener must run before updateView adds buttons, because each button is given
		// buttonClickListener.
		initHandler();
		initClickListener();
		initScrollView();
	}
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 200: {// 滚动到指定位置的按钮
						int index = msg.arg1;
						LinearLayout group = (LinearLayout) rootView.findViewById(R.id.group_button);
						Logger.debugWithTag(TAG, "setSelectedButtonByIndex--->index = " + index + ", mBtnWidth = " + buttonWidth
								+ ", group w h = " + group.getWidth() + "|" + group.getHeight()
						);
						Logger.debugWithTag(TAG, "setSelectedButtonByIndex--->scrollview w h = " +
								scrollView.getWidth() + "|" + scrollView.getHeight());
						// Scrolls so that the button at this index starts at the left edge; for
						// example, index 5 with width 120 scrolls to x 600.
						scrollView.scrollTo(buttonWidth * index, 0);// 移动到指定位置
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initScrollView() {
		if (scrollView == null) {
			scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hscroll_group_button);
		}
	}
	private void initClickListener() {
		buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				processButtonClick(btn);
			}
		};
	}
	private void processButtonClick(Button btn) {// 手动点击当前按钮
		if (btn == null) {
			Logger.errorWithTag(TAG, "procBtnClick--->btn==null!");
			return;
		}
		// Re-selecting the current button neither calls the listener nor restyles anything.
		if (selectedButton == btn) {
			Logger.debugWithTag(TAG, "procBtnClick--->click the same btn!");
			return;
		}
		// Recorded before the listener runs, so getClickedButton reflects the tap even when the
		// listener returns true.
		clickedButton = btn;
		Logger.debugWithTag(TAG, "procBtnClick--->index = " + btn.getId()
				+ ", name = " + btn.getText().toString());// 手动点击按钮相应的BtnId和Btn文字名称

        // 监听器返回 true 表示已自行处理，不再切换选中状态
        boolean need = buttonChangedListener != null &&
                buttonChangedListener.onButtonSwitch(btn, (Integer) btn.getTag(), btn.getId(), btn.getText().toString());
        if (need) {
            Logger.debugWithTag(TAG, "procBtnClick--->need't process!");
			return;
		}
        // Every button goes back to the unselected style before this one is highlighted.
        resetButtonStyles();// 重置按钮样式
		if (styleType == 0) {
			btn.setBackgroundResource(R.drawable.sub_btn_title_h);
			btn.setTextColor(0xFFFFFFFF);
		} else {
			btn.setBackgroundResource(R.drawable.trade_menu_hl);
			btn.setTextColor(0xFF000000);
		}
		selectedId = btn.getId();
        selectedButton = btn;// 当前按键
	}

	private void resetButtonStyles() {// 重置按钮样式
		for (Button button : buttons) {
			if (button != null) {
				if (styleType == 0) {
					button.setBackgroundResource(R.drawable.sub_btn_title);// 样式1
					button.setTextColor(0xFFFFFFFF);
				} else {
					button.setBackgroundResource(R.drawable.trade_menu_n);// 样式2
					button.setTextColor(0xFFFFFFFF);
				}
			}
		}
	}
	
	public void updateView(int _styleType, int _totalWidth, int _totalHeight, int _defaultId,
						   String keyPrefix, ArrayList<Token> list) {// 布置子标题的按钮样式
        // A null or empty list leaves the existing buttons in place.
        if (list == null || list.size() <= 0) {
            Logger.errorWithTag(TAG, "updateView--->list==null || list.size()<=0");
			return;
		}
		styleType = _styleType;
		totalWidth = _totalWidth;
		totalHeight = _totalHeight;
		Logger.infoWithTag(TAG, "updateView--->list.size() = " + list.size()
				+ ", w = " + totalWidth + ", h = " + totalHeight);
		ImageView btnLeft = (ImageView) findViewById(R.id.nav_left);
		ImageView btnRight = (ImageView) findViewById(R.id.nav_right);
		// Up to 4 buttons share the full width and the nav arrows are hidden. With more, each
		// button gets a quarter of the width and the row scrolls. For example, with width 480, 3
		// buttons get 160 each, and 6 buttons get 120 each for a 720 px row.
		if (list.size() <= 4) {// 不超过4个子级数据
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			buttonWidth = totalWidth / list.size();// 整屏区域下子级按钮个数动态分配长度
		} else {// 超过4个的话，由于左、右调试按钮的出现，按钮长度将保持不变
			buttonWidth = totalWidth / 4;
		}
		
		buttonLayoutParams = new LayoutParams(buttonWidth, totalHeight);// 子按钮长度布置
		buttonLayoutParams.gravity = Gravity.CENTER;
        int tag = 0;
		LinearLayout group = (LinearLayout) rootView
				.findViewById(R.id.group_button);
		if (group == null) {
			Logger.errorWithTag(TAG, "updateView--->group==null");
			return;
		}
		group.removeAllViews();// 清除当前子标题的样式布局
		// Old buttons are dropped, and selectedId restarts at 0 until a default is matched.
		selectedId = 0;
		buttons.clear();
		for (Token token : list) {// 循环子级标题的类型集合
			final Button btn = new Button(context);// 按钮
			btn.setTag(tag++);// 按钮位置号

			btn.setId(token.id);// 按钮Id用子级原始Id
			btn.setOnClickListener(buttonClickListener);
			btn.setGravity(Gravity.CENTER);
			btn.setText(token.name);
			btn.setTextSize(16);
            // The default is highlighted here before processButtonClick, so it keeps its highlight
            // even if the listener returns true. It is not yet in buttons, so the reset inside
            // processButtonClick only touches earlier buttons.
            if (_defaultId == token.id) {
                if (styleType == 0) {// 样式1
                    btn.setBackgroundResource(R.drawable.sub_btn_title_h);// 被选中标题项
                    btn.setTextColor(0xFFFFFFFF);
                } else {    // 样式2
                    btn.setBackgroundResource(R.drawable.trade_menu_hl);
                    btn.setTextColor(0xFF000000);
                }
                processButtonClick(btn);
            } else {
                if (styleType == 0) {
                    btn.setBackgroundResource(R.drawable.sub_btn_title);// 未选中标题项
                    btn.setTextColor(0xFFFFFFFF);
                } else {
					btn.setBackgroundResource(R.drawable.trade_menu_n);
					btn.setTextColor(0xFFFFFFFF);
				}
			}
			group.addView(btn, buttonLayoutParams);// 添加按钮视图
			buttons.add(btn);
		}
	}
	/**
	 * Falls back to the last clicked button when no switch has been accepted.
	 */
	public Button getSelectedButton() {
		return (selectedButton == null ? clickedButton : selectedButton);
	}
	public int getSelectedButtonID() {
		return (selectedButton == null ? clickedButton.getId()
				: selectedButton.getId());
	}
	public Button getClickedButton() {
		return clickedButton;
	}
	public int getClickedButtonID() {
		return clickedButton.getId();
	}
	/**
	 * Matches on the position Tag and posts the scroll before processing the click; the scroll
	 * runs later from the message queue.
	 */
	public void setSelectedButtonByIndex(int index) {// 代码去按照Index位置获取按钮对象，包括点击事件
		if (index < 0) {
			Logger.errorWithTag(TAG, "setSelectedButton--->index<0!");
			return;
		}
		for (Button btn : buttons) {
			int tag = (Integer) btn.getTag();
			if (tag == index) {

				if(handler != null)
				{
					handler.obtainMessage(200, index, 0).sendToTarget();
				}

				processButtonClick(btn);// 子标题栏按钮点击处理
				break;
			}
		}
	}

	/**
	 * Looks the button up by token id, then scrolls using that button's position Tag.
	 */
	public void setSelectedButtonById(int id) {
		if (id < 0) {
			Logger.errorWithTag(TAG, "setSelectedButtonById--->id<0!");
			return;
		}
		for (Button btn : buttons) {
			if (btn.getId() == id) {
				int tag = (Integer) btn.getTag();
				if(handler != null)
				{
					handler.obtainMessage(200, tag, 0).sendToTarget();
				}

				processButtonClick(btn);
				break;
			}
		}
	}

	public void setOnButtonChangedListener(ButtonChangedListener listener) {
		this.buttonChangedListener = listener;// 事件变更监听
	}
}
