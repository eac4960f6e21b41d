/*
 * Runs a swipeable introduction whose pages are children of a ScrollLayout. Each page except the
 * last has an indicator image, and the indicator for the current page is disabled to mark it.
 * Swiping onto the last child opens MainTabHost, passing along the notice and error text from this
 * activity's own extras, and then finishes this activity.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ScrollLayout;

public class IntroduceActivity extends Activity implements ScrollLayout.OnScreenChangeListener {
	
	public final static String TAG  = IntroduceActivity.class.getSimpleName();
	
	private ScrollLayout scrollLayout;
	
	private LinearLayout indicatorLayout;
	
	private ImageView[] indicators;
	
	private int pageCount;
	
	private int currentPage;
	
	private RelativeLayout mainLayout;
	
	private String errorMessage;
	
	private String notice;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide titlebar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.introduce);
		initViews();
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.notice = extras.getString("notice");
			this.errorMessage = extras.getString("errmsg");
		}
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

	private void initViews() {
		scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.llayout);
		mainLayout = (RelativeLayout) findViewById(R.id.mainRLayout);
		
		// The last child has no indicator and acts as the trigger page. The layout needs at least
		// two children, and the indicator layout needs pageCount ImageView children.
		pageCount = scrollLayout.getChildCount() - 1;
		indicators = new ImageView[pageCount];
		
		for (int i = 0; i < pageCount; ++i) {
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setTag(Integer.valueOf(i));
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
		
		scrollLayout.onScreenChangeListener = this;
	}

	@Override
	public void onScreenChange(int page) {
		updateIndicator(page);
		
		// Last page, go to the main screen after page is selected.
		if (page == pageCount) {
			// Example: with 4 children pageCount is 3, so pages 0 to 2 update indicators and
			// reaching page 3 launches the main screen.
			Intent intent = new Intent(this, MainTabHost.class);
			Bundle bundle = new Bundle();
			// A value is only forwarded when it is non-empty, and the bundle is attached only if
			// something was put into it.
			if (this.errorMessage != null && this.errorMessage.length() > 0) {
				bundle.putString("errmsg", this.errorMessage);
				intent.putExtras(bundle);
			}
			if (this.notice != null && this.notice.length() > 0) {
				bundle.putString("notice", this.notice);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			// Finishing removes this screen from the back stack.
			this.finish();
		}
	}
	
	private void updateIndicator(int page) {
		// Ignores the trigger page, out-of-range pages and re-selection of the current page.
		if (page >= 0 && page <= pageCount-1 && currentPage != page) {
			indicators[currentPage].setEnabled(true);
			indicators[page].setEnabled(false);
			currentPage = page;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows Back, so the intro can only be left by swiping through it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
		
		return super.onKeyDown(keyCode, event);
	}
}
