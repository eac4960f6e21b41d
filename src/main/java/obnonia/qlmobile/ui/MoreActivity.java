/*
 * Shows a grid of configurable function shortcuts above a row of slots, and keeps which shortcut
 * sits in each slot in preferences. onCreate loads labels, ids and image names from the app, then
 * builds the slots, then the grid items that are handed the slot array, then fills each slot from
 * saved preferences. Slot contents are written back on onStop and when the complete button is
 * pressed. A handler registered with the app closes the screen when message 103 arrives. The slot
 * count doubles as the grid's column count, so every cell size is screen width divided by it.
 */
package obnonia.qlmobile.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.view.BadgeView;
import obnonia.qlmobile.view.DragLayout;

public class MoreActivity extends BaseActivity {
	static public final String TAG = MoreActivity.class.getSimpleName();
	/**
	 * Static, so shared by every instance; loadConfig overwrites it from the app on each onCreate.
	 * It sizes both the slot row and the grid columns, so it must be nonzero before any layout
	 * arithmetic runs.
	 */
	private static int columnCount;
	private int[] functionIds;
	private String[] imageNames;
	private String[] titles;
	private LinearLayout choicesLayout;
	private AbsoluteLayout chooseLayout;
	private FrameLayout contentLayout;
	private Button completeButton;
	private ImageButton searchButton;
	private int screenHeight = 0;
	private int screenWidth = 0;
	private PrefStore prefs;
	/**
	 * One container per slot, tagged with a Boolean saying whether its entry may be removed; child
	 * 0 of each container is the slot's entry or the empty placeholder.
	 */
	private ViewGroup[] choiceSlots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		contentLayout = (FrameLayout) findViewById(R.id.layout_content);
		chooseLayout = (AbsoluteLayout) findViewById(R.id.layout_choose);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		choicesLayout = (LinearLayout) findViewById(R.id.layout_choices);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(clickListener);
		completeButton = (Button) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(clickListener);
		prefs = new PrefStore(this,"more");

		// Order matters: loadConfig sets columnCount and the arrays every later step reads, the
		// slots must exist before the drag items receive them, and restoreChoices reads the slot
		// tags set in createChoiceSlots.
		loadConfig();

		createChoiceSlots();
		buildDragItems();
		restoreChoices();

		createHandler();
		// The app keeps this handler, which is what app.getHandler hands back when the search
		// button opens its window.
		app.setHandler(handler);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	protected void createHandler() {
		handler =

		new MessageHandler(this) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Message 103 switches the main activity to stock info view 12 and closes this
				// screen; every message then also reaches the base handler.
				case 103:
					 app.mainActivity.changeToStockInfoView(12);
					 finish();
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	public void buildDragItems() {
		// 清空所有子视图
		chooseLayout.removeAllViews();

		// 设置图标
		int len = titles.length;
		// titles, imageNames and functionIds are indexed together, so the other two must be at
		// least as long as titles.
		for (int i = 0; i < len; i++) {
			DragLayout layout = new DragLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			Logger.infoWithTag("width", screenWidth / columnCount + "");
			// Items fill rows left to right: with screenWidth 720 and columnCount 5 each cell is
			// 144 px square, and item 7 sits at x = 7 % 5 * 144 = 288, y = 7 / 5 * 144 = 144.
			layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					screenWidth / columnCount, screenWidth / columnCount, i
							% columnCount * (screenWidth / columnCount), i
							/ columnCount * (screenWidth / columnCount)));
			ImageView imageView = new ImageView(this);
			// The icon side is three fifths of a cell using integer division: 720 * 3 / 25 = 86 px
			// in the example above.
			imageView
					.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3
							/ (columnCount * 5), screenWidth * 3
							/ (columnCount * 5)));
			imageView.setBackgroundDrawable(new BitmapDrawable(PriceFormatter
					.getBitmap(this, imageNames[i])));
			layout.addView(imageView);
			layout.setContentImage(imageView);
			TextView tv = new TextView(this);
			tv.setText(titles[i]);
			tv.setTextSize(13.0f);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(tv);
			layout.setContentText(tv);
			layout.setFunctionID(this.functionIds[i]);
			layout.setImagFileName(imageNames[i]);
			layout.setDrawingCacheEnabled(true);
			chooseLayout.addView(layout);
			layout.setInsertLayout(choiceSlots);
		}

	}

	private void loadConfig() {
		app.loadMoreConfig(10001);

		columnCount = app.moreChoiceNum;

		int len = app.moreLabels.length;
		titles = new String[len];
		// Labels are converted to plain strings; ids and image names are taken as the app's own
		// array references.
		for (int i = 0; i < len; ++i)
			titles[i] = app.moreLabels[i].toString();

		functionIds =  app.moreIndexes;
		imageNames =  app.moreValues;
	}

	@Override
	protected void onStop() {
		// Saving on stop keeps slot changes even when the screen is left without pressing
		// complete.
		super.onStop();
		// Save change to preference
		saveChoices();
	}

	public void saveChoices() {
		for (int i = 0; i < choiceSlots.length; ++i) {
			String key = "choiceID" + (i + 1);
			// Child 0 is the slot's entry: its tag is the stored id string and its second child is
			// its label TextView.
			if (choiceSlots[i].getChildAt(0) != null) {
				String id = (String) choiceSlots[i].getChildAt(0).getTag();
				String textValue = ((TextView) ((LinearLayout) (choiceSlots[i]
						.getChildAt(0))).getChildAt(1)).getText().toString();
				// Blank text or the placeholder text written by addEmptyChoice counts as empty.
				// Only choiceText is cleared, which is enough because restoreChoices decides
				// filled versus empty by choiceText alone.
				if (textValue == null || "".equals(textValue.trim())
						|| "空".equals(textValue.trim())) {
					key = "choiceText" + (i + 1);
					prefs.putString(key, null);
				} else {
					prefs.putString(key, id);
					key = "choiceText" + (i + 1);
					prefs.putString(key, textValue);
					if(functionIds[i]==10002){
						
					}
					Logger.infoWithTag("choiceTag", "choice" + (i + 1) + ","
							+ id);
					Logger.infoWithTag("choiceTag", "choice" + (i + 1) + ","
							+ textValue);
				}
			} else {
				// A slot with no child at all is stored as empty in the same way.
				key = "choiceText" + (i + 1);
				prefs.putString(key, null);

			}
		}
	}

	/**
	 * Rebuilds each slot from the keys choiceIDn and choiceTextn, where n is the 1-based slot
	 * number.
	 */
	private void restoreChoices() {
		// 固定添加默认项10005
		prefs.putString("choiceID" + 4, "10005,answer.png");
		prefs.putString(("choiceText" + 4), "有问必答");
		// 添加子项
		for (int i = 0; i < columnCount; ++i) {
			// 在choiceSlots[i]的视图下添加一个child
			// child有textview和imageview
			int tag = i + 1;
			final int slot = tag;
			// Read once and captured by the click listener, so the entry's deletability is fixed
			// for as long as it exists.
			final boolean deletable = (Boolean) choiceSlots[i].getTag();
			// Slot 4 was rewritten just above, so it always restores to that fixed entry whatever
			// was saved; any slot counts as filled only when its choiceText is non-blank.
			String textValue = prefs.getString(("choiceText" + slot));
			if (textValue != null && !"".equals(textValue.trim())) {
				// 在choiceSlots[i]视图下添加子item的布局
				LinearLayout child = new LinearLayout(this);
				child.setLayoutParams(new ViewGroup.LayoutParams(screenWidth
						/ columnCount, screenWidth / columnCount));
				child.setOrientation(LinearLayout.VERTICAL);
				child.setGravity(Gravity.CENTER);

				String id = prefs.getString(("choiceID" + slot));
				// 添加子item的imageview
				ImageView imageView = new ImageView(this);
				// The stored id must hold a comma followed by an image file name, as in the fixed
				// slot 4 value; split index 1 is that file name.
				imageView.setBackgroundDrawable(new BitmapDrawable(
						PriceFormatter.getBitmap(this, id.split(",")[1])));
				imageView
						.setLayoutParams(new ViewGroup.LayoutParams(screenWidth
								* 3 / (columnCount * 5), screenWidth * 3
								/ (columnCount * 5)));
				child.addView(imageView);
				// delete图片
				if (deletable) {
					BadgeView bv = new BadgeView(this, imageView);
					bv.setBadgePosition(1);
					bv.setBadgeMargin(-1, -1);
					bv.setBackgroundResource(R.drawable.drag_delete);
					bv.show();
				}
				// 添加子item的textview
				TextView textView = new TextView(this);
				textView.setText(textValue);
				textView.setTextSize(13.0f);
				textView.setTextColor(Color.WHITE);
				textView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				child.addView(textView);

				// 将child加入choiceSlots[i]
				child.setTag(id);
				// 增加移除处理
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deletable) {
							// The placeholder is appended before the clicked entry is removed, so
							// it ends up as child 0, which is the child saveChoices inspects.
							addEmptyChoice(((ViewGroup) v.getParent()));
							((ViewGroup) v.getParent()).removeView(v);
							// Both keys are cleared at once, so the removal is already stored
							// before saveChoices next runs.
							prefs.putString("choiceText" + slot, null);
							prefs.putString("choiceID" + slot, null);
						}
					}
				});

				choiceSlots[i].addView(child);
			} else {
				addEmptyChoice(choiceSlots[i]);
			}
		}

	}

	private void createChoiceSlots() {
		choiceSlots = new ViewGroup[columnCount];
		for (int i = 0; i < columnCount; ++i) {
			LinearLayout choice = new LinearLayout(this);
			choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth
					/ columnCount, screenWidth / columnCount));
			// When app.functionType is 257, the slots at indexes 3 and 4 (keys 4 and 5) are
			// locked: restoreChoices gives them no delete badge and their click does nothing.
			if (app.functionType == 257) {
				if (i == 3||i==4)
					choice.setTag(false);
				else
					choice.setTag(true);
			} else {
				choice.setTag(true);
			}
			choiceSlots[i] = choice;
			choicesLayout.addView(choiceSlots[i]);
		}
	}

	/**
	 * Builds the placeholder entry: the empty-slot image plus the text that saveChoices treats as
	 * empty. It carries no tag and no click listener.
	 */
	private void addEmptyChoice(ViewGroup parent) {
		LinearLayout child = new LinearLayout(this);
		child.setLayoutParams(new ViewGroup.LayoutParams(screenWidth
				/ columnCount, screenWidth / columnCount));
		child.setOrientation(LinearLayout.VERTICAL);
		child.setGravity(Gravity.CENTER);
		// 添加子item的imageview
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.drag_empty);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3
				/ (columnCount * 5), screenWidth * 3 / (columnCount * 5)));
		child.addView(imageView);
		// 添加子item的textview
		TextView textView = new TextView(this);
		textView.setText("空");
		textView.setTextSize(13.0f);
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		child.addView(textView);

		// 将child加入parent
		parent.addView(child);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Complete saves right away and closes; onStop saves again as the activity stops.
			if (view == completeButton) {
				saveChoices();
				finish();
			}
			if (view == searchButton) {
				// Re-registering first makes the handler read back from the app, and passed to the
				// search window, this screen's handler.
				app.setHandler(handler);
				Handler handler = app.getHandler();
				StockSearchWindow searchWindow = StockSearchWindow
						.getInstance(app, context, handler, contentLayout);
				searchWindow.show();
			}

		}
	};

}
