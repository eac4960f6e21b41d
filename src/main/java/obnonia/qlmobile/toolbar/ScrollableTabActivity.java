package obnonia.qlmobile.toolbar;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class ScrollableTabActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	public List<Intent> tabIntents;
	private List<String> tabLabels;
	private List iconArrays;
	private List<Bitmap> tabBitmaps;
	private List<Integer> menuIds;
	private int firstTabSize;
	private int firstTabColor;
	private int lastTabSize;
	private int lastTabColor;
	private int normalIconSize;
	private int normalIconColor;
	private int tabMode;

	private int iconPadding;
	private int iconGravity;

	// Group
	public LocalActivityManager localActivityManager;
	public LinearLayout contentLayout;
	public LinearLayout.LayoutParams contentLayoutParams;
	public RadioGroup bottomMenu;

	// TabButton
	private int totalWidth;
	private int tabWidth;
	private int tabHeight;
	public RadioGroup.LayoutParams menuItemLayoutParams;

	// Public
	public boolean isCheckingChange;
	public boolean isRestoringCheck;
	private Context context;
	protected View currentView;
	private int checkedTab;
	private static final String TAG = ScrollableTabActivity.class
			.getSimpleName();

	public ScrollableTabActivity() {
		// Group
		isCheckingChange = false;
		tabMode = 0; 
		totalWidth = 0;
		tabHeight = 50;
		tabWidth = 0;
		currentView = null;
		checkedTab = 0;
		isRestoringCheck = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		tabIntents = new ArrayList<Intent>();
		tabLabels = new ArrayList<String>();
		iconArrays = new ArrayList();
		menuIds = new ArrayList<Integer>();
		tabBitmaps = new ArrayList<Bitmap>();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** External method, set tab mode (1: text tabs without icon) */
	public void setTabMode(int mode) {
		tabMode = mode;
	}

	public void setNormalIconStyle(int fontSize, int iconColor) {
		normalIconSize = fontSize;
		normalIconColor = iconColor;
	}

	/** External method, setup ScrollableTab layout */
	public void setupLayout(int totalWidth, int tabHeight) {
		// All Menu's Width is the same
		// Button's Width is totalWidth / min(menuIds.size(), 6)
		this.totalWidth = totalWidth;
		// The height is passed in unscaled and converted for this screen before any button is
		// built.
		this.tabHeight = PriceFormatter.dpToPx(tabHeight);

		localActivityManager = getLocalActivityManager();

		// Startup the global view
		this.contentLayout = (LinearLayout) findViewById(R.id.contentViewLayout);

		this.bottomMenu = (RadioGroup) findViewById(R.id.bottomMenu);
		this.contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.contentLayoutParams.gravity = Gravity.CENTER;

		iconPadding = 0;
		iconGravity = Gravity.LEFT;

		// Startup the menu view
		bottomMenu.setOnCheckedChangeListener(this);

		Logger.infoWithTag(TAG, "menuIds.size() = " + menuIds.size());
		
		// Up to six tabs share the full width equally; with more, each button takes a sixth and
		// the bar scrolls. With no tabs the width stays whole.
		if(menuIds.size() <= 6){
			// Example: totalWidth 720 with 4 tabs gives 180 per tab; with 8 tabs it stays 120.
			tabWidth = totalWidth / Math.max(menuIds.size(), 1);
		 	
			//  如果tab比较少,隐藏左右滑动切换按钮
			ImageView tab_nav_left = (ImageView) findViewById(R.id.nav_left);
			ImageView tab_nav_right = (ImageView) findViewById(R.id.nav_right);
			if (tab_nav_left != null) {
				tab_nav_left.setVisibility(android.view.View.GONE);
			}
			if (tab_nav_right != null) {
				tab_nav_right.setVisibility(android.view.View.GONE);
			}
		}else{
			tabWidth = totalWidth / 6;
		}
		// One shared params object sizes every button added in commitTabs, so setupLayout must run
		// after all addTab calls and before commitTabs.
		menuItemLayoutParams = new RadioGroup.LayoutParams(tabWidth, this.tabHeight);
	}

	/*
	 * External method, Create TabButton on tab bar
	 */
	public void commitTabs() { // CreateTabButton
		Logger.infoWithTag(TAG, "commit");
		bottomMenu.removeAllViews();
		bottomMenu.setOnCheckedChangeListener(null);
		bottomMenu.clearCheck();
		bottomMenu.setOnCheckedChangeListener(this);
		// Button ids equal their list index, so checkedId in onCheckedChanged indexes tabIntents,
		// tabLabels and menuIds directly.
		for (int i = 0; i < tabIntents.size(); i++) {
			TabBarButton button = new TabBarButton(this, tabWidth, tabHeight);

			// Set Title and Drawable
			if (tabMode == 1) {
				// Only the first and last tabs can carry their own size and color, and only when
				// that size is positive.
				if (i == 0 && firstTabSize > 0)
					button.setState_NoIcon(tabLabels.get(i).toString(),
							firstTabColor, firstTabSize);
				else {
					if (i == tabIntents.size() - 1 && lastTabSize > 0)
						button.setState_NoIcon(tabLabels.get(i).toString(),
								lastTabColor, lastTabSize);
					else
						button.setState_NoIcon(tabLabels.get(i).toString(),
								normalIconColor, normalIconSize);
				}
			} else {
				// Bitmaps and icon arrays are indexed by tab position, so once any tab has one,
				// every tab must, or get(i) is out of range or misaligned.
				if (tabBitmaps.size() > 0 && tabBitmaps.get(i) != null)
					button.setState(tabLabels.get(i).toString(),
							tabBitmaps.get(i), iconPadding, iconGravity);
				else {
					if (iconArrays.size() > 0) {
						int[] icons = (int[]) iconArrays.get(i);
						// Arrays of any other length leave the button without title or icon.
						if (icons.length == 1)
							button.setState(tabLabels.get(i).toString(),
									icons[0]);
						else if (icons.length == 2)
							button.setState(tabLabels.get(i).toString(),
									icons[0], icons[1]);
						else if (icons.length == 3)
							button.setState(tabLabels.get(i).toString(),
									icons[0], icons[1], icons[2]);
					}
				}
			}
			button.setId(i);
			button.setGravity(Gravity.CENTER);
			bottomMenu.addView(button, i, menuItemLayoutParams);
		}
		// Selects and starts the first tab, if there is one, after rebuilding.
		if (tabIntents.size() > 0) setCurrentTab(0);
	}

	/**
	 * @param tabTitle
	 *            : Text of tab-bar button
	 * @param menuId
	 *            : Menu identity of the tab
	 * @param icon_resource
	 *            : Icon resource, ignored when not positive
	 * @param intent
	 *            : Intent of the activity shown by the tab
	 */
	protected void addTab(String tabTitle, int menuId, int icon_resource,
			Intent intent) {
		// Padding and gravity are copied here as they are now; if setupLayout has not run yet,
		// both are still 0.
		if (icon_resource > 0) {
			int[] icons = { icon_resource, iconPadding, iconGravity };
			iconArrays.add(icons);
		} else {
			iconArrays.add(new int[0]);
		}
		tabIntents.add(intent);
		tabLabels.add(tabTitle);
		menuIds.add(menuId);
	}

	protected void addTab(String tabTitle, int menuId, Bitmap cr,
			Intent intent) {
		// A null bitmap is kept as an entry so later bitmaps stay on their tab indices.
		tabBitmaps.add(cr);
		tabIntents.add(intent);
		tabLabels.add(tabTitle);
		menuIds.add(menuId);
	}

	/** Internal method, Checked state change */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) { // TabBar 的
																		// Group
																		// 发生变化
		Logger.infoWithTag(TAG, "onCheckedChanged--->checkedId = " + checkedId);
		// isCheckingChange stays true only while this method runs.
		isCheckingChange = true;
		Intent intent = null;
			intent = (Intent) tabIntents.get(checkedId);

			// A tab with no intent starts nothing: the previous tab is re-checked and
			// isRestoringCheck makes the resulting callback only report the change.
			if (intent != null) { // 有定义Intent
				// isRestoringCheck is cleared once the restore callback has been consumed.
				if (isRestoringCheck == false) {
					Logger.errorWithTag(
									TAG,
									"onCheckedChanged--->menuIds.get(m_checkedId) != Global_Define.MENU_MORE");
					startGroupActivity(tabLabels.get(checkedId).toString(),
							intent);
					onTabChanged(checkedId, menuIds.get(checkedId));
					// 更改选中项
					if(checkedId!=checkedTab){
						try {
							TabBarButton tmpButton = (TabBarButton) bottomMenu
								.getChildAt(checkedTab);
						} catch (ClassCastException e) {
							e.printStackTrace();
							TabBarButton tmpButton = (TabBarButton)((FrameLayout) bottomMenu
								.getChildAt(checkedTab)).getChildAt(0);
							if (tmpButton.isChecked())
								tmpButton.setChecked(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					onTabChanged(checkedId, menuIds.get(checkedId));
					isRestoringCheck = false;
				}
				// checkedTab changes only for tabs that have an intent, so it always points at a
				// tab with content.
				checkedTab = checkedId;
			} else { // recheck
				isRestoringCheck = true;
				onTabChanged(checkedId, menuIds.get(checkedId));
				try {
					TabBarButton tmpButton = (TabBarButton) bottomMenu
								.getChildAt(checkedTab);
						tmpButton.setChecked(true);
				} catch (ClassCastException e) {
					e.printStackTrace();
					TabBarButton tmpButton = (TabBarButton) bottomMenu.getChildAt(checkedId);
					if (tmpButton.isChecked())
						tmpButton.setChecked(false);
					tmpButton = (TabBarButton)((FrameLayout) bottomMenu
							.getChildAt(checkedTab)).getChildAt(0);
					tmpButton.setChecked(true);						
					// Recursive call with the previous tab, which has an intent, so it ends after
					// one level.
					onCheckedChanged(group,checkedTab);
				} 
			}
		isCheckingChange = false;
	}

	/**
	 * Revisable method, called when the checked tab changes
	 * 
	 * @param current_group
	 *            index of the checked tab
	 * @param menu_id
	 *            menu ID of the checked tab
	 */

	public void onTabChanged(int current_group, int menu_id) {
	}

	/**
	 * External method, returns the button of the last tab whose menu ID is 14,
	 * or the first tab if there is none
	 */
	public View getMoreTabView(int index) { // 获取节点位置
		// Falls back to index 0 when no tab has menu ID 14; the index argument is not used.
		int nPosition = 0;
		boolean isFind = true;
		for (int index_child = menuIds.size() - 1; index_child >= 0
				&& isFind == true; index_child--) {
			if (menuIds.get(index_child) == 14) {
				isFind = false;
				nPosition = index_child;
			}
		}
		return bottomMenu.getChildAt(nPosition);
	}

	// External method, return the tab menu group
	public View getMenuGroup() {
		return bottomMenu;
	}

	// External method, return the current activity's identity
	public String getCurrentActivityId() {
		return localActivityManager.getCurrentId();
	}

	/*----------------------------------------------------
							启动Activity					
	 ----------------------------------------------------*/
	public boolean startGroupActivity(String id, Intent intent) {// External
																	// method
		if (intent == null) {
			return false;
		}
		// Starting by the same id reuses the activity the manager already holds; its decor view
		// replaces whatever content was shown.
		Window window = localActivityManager.startActivity(id, intent);
		View view = window.getDecorView();
		Logger.debugWithTag(TAG,
				"startGroupActivity--->m_lastView != view");
		contentLayout.removeAllViews();
		contentLayout.addView(view, contentLayoutParams);
		currentView = view;
		return true;
	}

	public void checkCurrentTab(int checkedId) {
		// 更改选中项
		Logger.infoWithTag(TAG, "checkCurrentTab--->checkedId = " + checkedId);
		try {
			TabBarButton tmpButton = (TabBarButton) bottomMenu
					.getChildAt(checkedId);
				tmpButton.setChecked(true);
		} catch (ClassCastException e) {
			e.printStackTrace();
			TabBarButton tmpButton = (TabBarButton)((FrameLayout) bottomMenu
					.getChildAt(checkedId)).getChildAt(0);
				tmpButton.setChecked(true);						
			// Only the wrapped-button path calls onCheckedChanged directly; a direct RadioButton
			// raises it through the group.
			onCheckedChanged(bottomMenu, checkedId);
		}
	}

	// External method, set current tab is checked
	public void setCurrentTab(int tabIndex) {
		Logger.infoWithTag(TAG, "setCurrentTab--->checkedId = " + tabIndex);
		// check() fires onCheckedChanged, which starts the activity, only when the tab changes; a
		// tab that is already checked is started here.
		boolean alreadyChecked = bottomMenu.getCheckedRadioButtonId() == tabIndex;
		bottomMenu.check(tabIndex);
		if (alreadyChecked)
		startGroupActivity(tabLabels.get(tabIndex).toString(),
				tabIntents.get(tabIndex));
	}

	// External method, return the id of the checked tab
	public int getCheckedTabId() {
		return bottomMenu.getCheckedRadioButtonId();
	}

	/*-------------------------------------------------------------------
									Tab 操作模块
	 -------------------------------------------------------------------*/
	public void setCurrentTabByMenuId(int menu) {
		Logger.infoWithTag(TAG, "setCurrentTabByMenuId--->id = " + menu);
		// An unknown menu ID falls back to tab 0.
		int nIndex = 0;
		for (int index = 0; index < menuIds.size(); index++) {
			if (menuIds.get(index) == menu) {
				nIndex = index;
				break;
			}
		}
		setCurrentTab(nIndex);
	}

	public int getCurrentMenuId() {
		int tabid = getCheckedTabId();
		// Relies on the checked button id equalling its index; with none checked, -1 throws.
		return menuIds.get(tabid);
	}

	/**
	 * Returns 0 both for the first tab and for a menu ID that is not found.
	 */
	public int getTabIndexByMenuId(int menuId) {
		int nIndex = 0;
		for (int index = 0; index < menuIds.size(); index++) {
			if (menuIds.get(index) == menuId) {
				nIndex = index;
				break;
			}
		}
		return nIndex;
	}
}
