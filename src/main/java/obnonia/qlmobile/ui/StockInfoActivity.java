/*
 * Shows one stock's detail page as a set of tab views inside a ViewFlipper: trend, K-line, trade
 * details, main-force, an F10 web page, a radar list and its article, a broker queue and alert
 * settings. A tab change in the SegmentControl calls changeView, which swaps the visible view and
 * sends a NetRequests call after registering this activity's handler on the shared QLMobile
 * object. Replies come back to that handler, which redraws whichever view viewType names. The
 * current stock, data caches, rights flags and handlers live on the QLMobile object, so onResume
 * reloads the stock, rebuilds the tab bar and recomputes zhuliFlag. Prev/next buttons step through
 * the app's stock list, and touches and gestures on the flipper are passed to the trend, K-line or
 * main-force view.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Profile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.toolbar.SegmentControl;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.view.BrokerView;
import obnonia.qlmobile.view.DetailView;
import obnonia.qlmobile.view.KLineView;
import obnonia.qlmobile.view.LongHuFlipperView;
import obnonia.qlmobile.view.SettingView;
import obnonia.qlmobile.view.TrendLineView;

/**
 * Implements the gesture and touch listener interfaces itself, so each touch on the flipper feeds
 * both the chart view and a GestureDetector built on this activity.
 */
public class StockInfoActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	public static final String TAG = StockInfoActivity.class.getSimpleName();

	/**
	 * Choices for trend menu item 1; entry i maps to trend type i+1, so 成交额 is type 2.
	 */
	private static final CharSequence[] volumeItems = { "成交量", "成交额", "量比" };
	/**
	 * Choices for trend menu item 2 on a stock that is not suspended; entry i maps to trend type
	 * 6+i, so 资金流速 is type 7.
	 */
	private static final CharSequence[] mainForceItems = { "主力动向", "资金流速", "买卖总量" };
	/**
	 * Used instead of mainForceItems for a suspended stock; entry i maps to trend type 9+i.
	 */
	private static final CharSequence[] mainFundItems = { "主力资金流", "买卖总量" };
	/**
	 * Each entry's position indexes periodValues, which gives the period code sent for K-line
	 * data.
	 */
	private static final CharSequence[] periodItems = { "日线", "周线", "月线",
			"5分钟", "15分钟", "30分钟", "60分钟" };
	/**
	 * Choices for K-line menu item 4; entry i maps to tech type i+1, so MACD is type 3.
	 */
	private static final CharSequence[] techItems = { "成交量", "成交额", "MACD",
			"KDJ", "RSI" };
	/**
	 * Choices for K-line menu item 5; entry i maps to tech type 7+i, so 主力资金 is type 8.
	 */
	private static final CharSequence[] longHuItems = { "主力持仓", "主力资金",
			"主力活跃度" };
	/**
	 * Runs parallel to periodItems: for example "60分钟" at index 6 sends period 5, and "5分钟" at
	 * index 3 sends period 4.
	 */
	private static final int periodValues[] = { 1, 2, 3, 4, 6, 7, 5 };

	/**
	 * The VIEW_ ids are passed to SegmentControl.addButton and come back through changeView.
	 * switchView also compares them numerically to pick the slide direction.
	 */
	private static final int VIEW_TREND = 1;
	private static final int VIEW_KLINE = 2;
	private static final int VIEW_DETAIL = 3;
	private static final int VIEW_LONGHU = 4;
	private static final int VIEW_F10 = 5;
	private static final int VIEW_RADAR = 6;

	private static final int VIEW_BROKER = 8;
	private static final int VIEW_SETTING = 9;
	/**
	 * Not a tab. This view is only reached by tapping a row in the radar list, and its return
	 * button goes back to VIEW_RADAR.
	 */
	private static final int VIEW_RADAR_CONTENT = 7;
	/**
	 * Read from the intent, then overwritten by resetTabBar from QLMobile.retryCount; it chooses
	 * which segment is selected after the tab bar is rebuilt.
	 */
	private int startTab = 0;
	/**
	 * The id of the view now in the flipper. The handler and the menu and touch code branch on it,
	 * so it must change together with the flipper content, which switchView does.
	 */
	private int viewType = 0;

	/**
	 * Period code for K-line requests. Its start value 1 matches periodValues[0], the 日线 entry
	 * that periodIndex 0 points at.
	 */
	private int period;

	/**
	 * When set, trend and K-line requests ask for main-force data (codes 101 and 102 instead of 13
	 * and 15). onResume sets it again from QLMobile.currentPageId, so menu choices only last until the
	 * next resume.
	 */
	private boolean zhuliFlag = false;
	/**
	 * Set when requestNewsData opens the login page. onResume then asks again only once a user
	 * code exists, so coming back from login without signing in does not open login again.
	 */
	private boolean loginOffered = false;

	private TrendLineView trendView;
	private KLineView kLineView;
	private DetailView detailView;

	private LongHuFlipperView longHuView;
	private BrokerView brokerView;
	private SettingView settingView;

	private WebView webView;

	private ListView radarListView;

	private List<Map<String, String>> radarItems;

	private SimpleAdapter radarAdapter;
	private TextView radarContent;

	private MarketData stockData;

	/**
	 * Position of stockData in app.getStockList(). onResume sets it, and prev/next step it with
	 * wrap-around.
	 */
	private int stockIndex = -1;

	private ViewFlipper viewFlipper;

	/**
	 * The left pair is used when moving to a higher view id and the right pair when moving to a
	 * lower one.
	 */
	private Animation inLeftAnim, outLeftAnim, inRightAnim, outRightAnim;
	GestureDetector gestureDetector;

	private SegmentControl segmentControl;

	/** 名称 **/
	private TextView nameView;

	/** 代码 **/
	private TextView codeView;

	ImageButton addButton;
	ImageButton deleteButton;

	/**
	 * Index into periodItems of the chosen period, kept in step with period by the period menu.
	 */
	private int periodIndex = 0;

	private Button prevButton;
	private Button nextButton;
	/**
	 * When set, the prev/next handlers cancel it and reset stepCounter before changing stock.
	 */
	private Timer refreshTimer;

	/**
	 * Static, so its value is shared by every instance of this activity.
	 */
	static int stepCounter = 0;
	private View navLayout;

	private String f10Url;

	/**
	 * Five times the pixel width of 14dp, computed once in onCreate.
	 */
	private int baseWidth = 0;
	private TextView titleView;
	private View radarView;
	/**
	 * Passed as the count argument of the radar symbol request in changeView.
	 */
	private final int listLimit = 50; // 请求个数
	private final int listSize = 50;

	/**
	 * Builds every tab view once, wires the buttons and puts only the trend view into the flipper.
	 * The intent must carry extras, because the bundle is read without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting at VIEW_TREND matches trendView being the flipper's only child, so switchView
		// ignores a later request to show the trend view.
		viewType = VIEW_TREND;
		period = 1;
		setContentView(R.layout.stockinfo);
		app = (QLMobile) getApplication();
		context = this;
		// Registers this instance on the app so other code can reach the page.
		app.stockInfoActivity = this;
		// Must run before the views below are built, because brokerView, settingView and the
		// search button all take the handler field.
		initHandler();

		gestureDetector = new GestureDetector(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("走势图");
		baseWidth = PriceFormatter.dpToPx(14.0F) * 5;
		Button titlebtn_back = (Button) findViewById(R.id.btn_back);
		titlebtn_back.setVisibility(View.VISIBLE);
		titlebtn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.infoWithTag("StockInfoActivity", "onClick--->back");
				// Back leaves through backToLastTab. skipRefresh is set so that onPause does not
				// mark the return a second time after this handler already did.
				if (app.mSelfChanged)
					app.backFromStockInfo = true;
				app.skipRefresh = true;
				app.mainActivity.backToLastTab();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Function codes 100 and 110 open the page in main-force mode, the same two values
		// onResume checks through QLMobile.currentPageId.
		int cg = bundle.getInt("Function");
		if (cg == 100 || cg == 110)
			zhuliFlag = true;

		startTab = bundle.getInt("starttab", 0);
		Logger.debugWithTag(TAG, "onCreate--->m_starttab = " + startTab);
		nameView = (TextView) findViewById(R.id.name);
		codeView = (TextView) findViewById(R.id.code);
		// The stock to show comes from the app's current-stock slot, not from the intent.
		stockData = app.getCurrentStock();
		nameView.setText(stockData.extraInfo);
		codeView.setText(stockData.marketCode);

		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search results reach this page through the app handler; messages 111 and 112
				// then refresh the add/delete buttons.
				app.setHandler(handler);
				Handler mhandler = app.getHandler();
				StockSearchWindow.getInstance(app, context,
						mhandler, findViewById(R.id.stockinfo)).show();
			}
		});

		addButton = (ImageButton)findViewById(R.id.add_btn);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the watch list as changed so that leaving the page sets
				// app.backFromStockInfo.
				app.mSelfChanged = true;
				// 0=添加成功，-1=已存在，-2=超过最大限制
				int ok = app.addMyStockFromQuote(stockData);
				if (ok == 0) {
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					MessageHelper.showDialog(context, "已添加到自选股！");
				} else if (ok == -1) {
					MessageHelper.showDialog(context, "自选股已存在！");
				} else if (ok == -2) {
					MessageHelper.showDialog(context, "自选股超过最大限制！");
				}
			}
		});

		deleteButton = (ImageButton)findViewById(R.id.del_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.mSelfChanged = true;
				// Looks for the shown stock in the watch list by code and market type. If nothing
				// matches, index stays -1 and the buttons change only when removeMyStockAt returns
				// 0.
				int index = -1;
				for (int p = 0; p < app.getMyStockList().size(); p++) {
					if (stockData.marketCode.equals(((MailModels.ByteSlot) app.getMyStockList().get(p)).first)
							&& (stockData.marketType == ((MailModels.ByteSlot) app.getMyStockList().get(p)).high)) {
						index = p;
						break;
					}
				}

				int ok = app.removeMyStockAt(index);

				if (ok == 0) {
					addButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					MessageHelper.showDialog(context, "该自选股已删除！");
				}
			}
		});

		// Shows exactly one of the add and delete buttons, depending on whether the stock is
		// already in the watch list.
		updateAddDelButton();

		// changeView appends the stock code and a market suffix to this base.
		f10Url = "http://" + app.newsUrl + "/hpf10/f10.aspx?key=";

		trendView = new TrendLineView(this);
		kLineView = new KLineView(this);
		detailView = new DetailView(this);
		longHuView = new LongHuFlipperView(this);
		brokerView = new BrokerView(this);
		brokerView.setHandler(handler);
		settingView = new SettingView(this);
		settingView.setHandler(handler);
		// An empty URL only creates and configures the WebView without loading anything, so the
		// F10 tab has a view ready.
		loadWebUrl("");
		initRadarList();

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and swapped into the flipper whenever a radar article is opened.
		radarView = vi.inflate(R.layout.radar_content, null);
		radarContent = (TextView) radarView.findViewById(R.id.content);
		Button radarBtn = (Button) radarView.findViewById(R.id.return_btn);
		radarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going from article (7) back to list (6) is a move to a lower id, so switchView
				// uses the right-hand animations.
				switchView(VIEW_RADAR, radarListView);
			}
		});

		// The flipper holds a single child at a time; switchView adds the new view, shows it and
		// removes the old one.
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		viewFlipper.addView(trendView);
		trendView.requestFocus();

		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		viewFlipper.setOnTouchListener(this);
		// Being long-clickable lets the flipper consume the down event even though onTouch returns
		// false for it, so later move and up events keep reaching onTouch and the gesture
		// detector.
		viewFlipper.setLongClickable(true);

		segmentControl = (SegmentControl) findViewById(R.id.segcontrol);
		segmentControl.setStyle(1);
		segmentControl
				.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {

					@Override
					public void onSegmentChanged(int index) {
						// changeView reads the value as one of the VIEW_ ids given to addButton in
						// resetTabBar, not as a button position.
						changeView(index, true);
					}

				});

		navLayout = findViewById(R.id.layout_stocknav);
		// Shared by the text buttons and the arrow image buttons, so both pairs behave the same.
		View.OnClickListener prevClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTimer != null){
					stepCounter = 0;
					refreshTimer.cancel();
				}
				// Puts back the normal backgrounds, undoing the alternation that message 81
				// applies.
				prevButton
						.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
				nextButton
						.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
				showPrevStock();
				updateAddDelButton();
			}
		};
		View.OnClickListener nextClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTimer != null){
					stepCounter = 0;
					refreshTimer.cancel();
				}
				prevButton
						.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
				nextButton
						.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
				showNextStock();
				updateAddDelButton();
			}
		};

		prevButton = (Button) findViewById(R.id.btn_stock_prev);
		prevButton.setOnClickListener(prevClickListener);

		nextButton = (Button) findViewById(R.id.btn_stock_next);
		nextButton.setOnClickListener(nextClickListener);

		ImageButton prevImgBtn = (ImageButton)findViewById(R.id.nav_left);
		prevImgBtn.setOnClickListener(prevClickListener);

		ImageButton nextImgBtn = (ImageButton)findViewById(R.id.nav_right);
		nextImgBtn.setOnClickListener(nextClickListener);
	}

	/**
	 * Dispatches on msg.what. Code 81 alternates the nav button backgrounds, 100 and 101 carry
	 * data replies, 103 and 104 refresh the header, and 111 and 112 come from the search window.
	 */
	protected void initHandler() {
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// These two codes only close the alert settings' progress dialog.
				case -100:
				case 102:
					if (settingView != null)
						settingView.dismissProgressDialog();
					break;
				case 81:
					// Even arg1 shows the stockinfo_ backgrounds and odd arg1 shows the imgbutton_
					// ones, so a rising arg1 makes the buttons blink.
					if (msg.arg1 % 2 == 0) {
						prevButton
								.setBackgroundResource(R.drawable.stockinfo_prev);
						nextButton
								.setBackgroundResource(R.drawable.stockinfo_next);
					} else {
						prevButton
								.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
						nextButton
								.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
					}
					break;
				case 100:
				case 101: {
					Logger.debugWithTag(
							TAG,
							"handleMessage--->MSG_UPDATE_DATA, ViewType = "
									+ viewType);
					Logger.debugWithTag(TAG,
							"handleMessage--->MSG_UPDATE_DATA = [" + msg.arg2
									+ ", " + msg.arg1 + "]");
					closeProgress();
					// arg2 150 marks alert-service replies. Cases 4 and 3 break out of the switch.
					// Case 1 shows the message and re-requests news on OK, then falls through to
					// the view refresh below because arg1 1 is neither 0 nor 8.
					if (msg.arg2 == 150
							&& msg.arg1 == 4) {
						settingView.dismissProgressDialog();
						new AlertDialog.Builder(app.mainActivity).setTitle(
								"提示")
								.setMessage((String) msg.obj)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
						break;
					} else if (msg.arg2 == 150
							&& msg.arg1 == 1) {
						new AlertDialog.Builder(app.mainActivity)
								.setTitle("提示")
								.setMessage((String) msg.obj)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												requestNewsData();
											}
										}).create().show();
					} else if (msg.arg2 == 150
							&& msg.arg1 == 3) {
						settingView.dismissProgressDialog();
						if (viewType == VIEW_SETTING) {
							settingView.updateSettingData();
						}
						break;
					}
					// arg1 0 rebuilds the tab bar. On page 100 without level-2 rights it also
					// sends the main activity to tab 0. The return skips super.handleMessage.
					if (msg.arg1 == 0) {
						resetTabBar();
						if (QLMobile.currentPageId == 100
								&& app.l2Rights == 0) {
							app.skipRefresh = true;
							int tab = 0;
							app.mainActivity.setCurrentTab(tab);
						}
						return;
					} else if (msg.arg1 == 8) {
						Profile pro = app.profile;
						Logger.debugWithTag(TAG,
								"MSG_UPDATE_DATA--->8, obj start = "
										+ pro.priority + ", end = " + pro.level
										+ ", name_short = " + pro.name
										+ ", name = " + pro.phone + ", code = "
										+ pro.address);
						return;
					}
					// Data replies are sent to whichever view is showing now. Any other viewType,
					// in practice VIEW_RADAR_CONTENT, shows the radar article's text (0x52).
					if (viewType == VIEW_TREND) {
						trendView.setZhuliFlag(zhuliFlag);
						trendView.refreshData();
					} else if (viewType == VIEW_KLINE) {
						// Only what 100 resets the K-line parameters; 101 redraws with the current
						// ones.
						if (100 == msg.what) {
							kLineView.resetKLineParam();
						}
						kLineView.setPeriod(period);
						kLineView.setZhuliFlag(zhuliFlag);
						kLineView.refresh();
					} else if (viewType == VIEW_DETAIL) {
						detailView.refresh();
					} else if (viewType == VIEW_LONGHU) {
						longHuView.updateAllData();
					} else if (viewType == VIEW_BROKER) {
						brokerView.updateAllData();
					} else if (viewType == VIEW_SETTING) {
						settingView.updateAllData();
					} else if (viewType == VIEW_RADAR) {
						updateRadarList();
					} else {
						// The article text is read from the app's settings holder after the
						// timestamp request made by a radar row click.
						String radar = app.getSettingsHolder().text;
						radarContent.setText(radar);
					}
				}
					break;
				// Refreshes the header and tab bar for the current stock; 104 below refreshes only
				// the header.
				case 103: {
					closeProgress();
					nameView.setText(stockData.extraInfo);
					codeView.setText(stockData.marketCode);
					resetTabBar();
				}
					break;

				case 104: {
					Logger.debugWithTag("StockInfoActivity", "handleMessage--->MSG_RELOGIN, m_l2rights = " + app.l2Rights);
					closeProgress();
					nameView.setText(stockData.extraInfo);
					codeView.setText(stockData.marketCode);
				}
					break;
				case 111:{
					//将刷新页面的标志置为true
					Logger.infoWithTag(TAG, "MSG_REFRESH_BACKFROMSEARCH");
					app.mSelfChanged = true;
					updateAddDelButton();
				}
				break;

				case 112:{
					Logger.infoWithTag(TAG, "MSG_UPDATE_BUTTON_BACKFROMSEARCH");
					updateAddDelButton();
				}
				break;
				}

				// Runs for every message except arg1 0 and 8 on codes 100/101, which return early.
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * Creates the WebView on the first call only and reuses it after that. An empty url leaves the
	 * current page as it is.
	 */
	private void loadWebUrl(String url) {
		if (webView == null) {
			webView = new WebView(this);
			webView.setBackgroundColor(0);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open inside the same WebView instead of another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Closes the progress indicator that changeView shows before loading the F10
					// page.
					closeProgress();
					webView.requestFocus();
				}
			});
		}
		
		webView.requestFocus();
		if (url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Each row is a map whose "time" and "title" keys fill the radar_time and radar_title text
	 * views.
	 */
	private void initRadarList() {
		radarListView = new ListView(this);
		radarItems = new ArrayList<Map<String, String>>();
		radarAdapter = new SimpleAdapter(this, radarItems,
				R.layout.radar_list_item, new String[] { "time", "title" },
				new int[] { R.id.radar_time, R.id.radar_title });

		radarListView.setAdapter(radarAdapter);

		Drawable divider = getResources().getDrawable(R.drawable.line);
		radarListView.setDivider(divider);

		radarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<MailModels.Tick> radarList = app.getRadarList();
				// An empty radar list means the placeholder row is showing, so tapping it does
				// nothing.
				if (radarList.size() == 0)
					return;
				// Clears the previous article so old text is not shown before the handler fills in
				// the new one.
				radarContent.setText("");
				switchView(VIEW_RADAR_CONTENT, radarView);
				showProgress();
				app.setHandler(handler);
				// The item position is used as the index into app.getRadarList(), which stays in
				// line because updateRadarList builds one row per entry in the same order.
				NetRequests.sendTimestampRequest(app.mainNet, radarList.get(position).timestamp);
			}
		});
	}

	/**
	 * Rebuilds the rows from the app's radar list. The "time" column shows each tick's price field
	 * and "title" shows its code, in list order.
	 */
	private void updateRadarList() {
		ArrayList<MailModels.Tick> radarList = app.getRadarList();
		radarItems.clear();
		Map<String, String> radar;
		for (int i = 0; i < radarList.size(); i++) {
			radar = new HashMap<String, String>();
			StringBuffer sb = new StringBuffer();
			sb.append(radarList.get(i).price);
			radar.put("time", sb.toString());
			radar.put("title", radarList.get(i).code);
			radarItems.add(radar);
		}
		// With no entries, one placeholder row is added; the item click handler ignores taps on
		// it.
		if (radarList.size() ==0 ){
			radar = new HashMap<String, String>();
			radar.put("time", "");
			radar.put("title", "无雷达信息！");
			radarItems.add(radar);
		}
		radarAdapter.notifyDataSetChanged();
		// Scrolls back to the top after each rebuild.
		radarListView.setSelectionAfterHeaderView();
	}

	/**
	 * With bNeedChangeView false, the method re-requests data without swapping the flipper's view.
	 */
	private void changeView(int index, boolean bNeedChangeView) {

		Logger.debugWithTag(TAG, "onChangeView--->index = " + index
				+ ", bNeedChangeView = " + bNeedChangeView);
		// Stores the selected tab id; resetTabBar reads it back as startTab to keep the same
		// selection when the bar is rebuilt.
		QLMobile.retryCount = index;
		switch (index) {
		case VIEW_TREND: {
			navLayout.setVisibility(View.GONE);
			titleView.setText("走势图");
			if (bNeedChangeView)
				switchView(index, trendView);
			requestTrendData();
			break;
		}
		case VIEW_DETAIL:
			navLayout.setVisibility(View.GONE);
			titleView.setText("成交明细");
			if (bNeedChangeView)
				switchView(index, detailView);
			showProgress();
			app.setHandler(handler);
			NetRequests.sendHistoryQuery(app.mainNet, stockData.marketType,
					stockData.marketCode, 15);
			break;
		case VIEW_F10: {
			navLayout.setVisibility(View.GONE);
			titleView.setText("F10资料");
			// For example, code 00700 with market type 3 gives f10Url + "00700,hk". Type 2 gives
			// ",sz" and any other type gives ",sh".
			String mUrl = f10Url + stockData.marketCode;
			mUrl += ",";
			if (stockData.marketType == 2)
				mUrl += "sz";
			else if (stockData.marketType == 3)
				mUrl += "hk";
			else
				mUrl += "sh";
			// Progress is shown before loading; the WebView's onPageFinished closes it.
			showProgress();
			loadWebUrl(mUrl);
			if (bNeedChangeView)
				switchView(index, webView);
			break;
		}
		case VIEW_SETTING:
			navLayout.setVisibility(View.GONE);
			titleView.setText("提醒");
			if (bNeedChangeView)
				switchView(index, settingView);
			settingView.requestFocus();
			// May open the login page instead of sending a request when no user is signed in.
			requestNewsData();
			break;
		case VIEW_KLINE:
			navLayout.setVisibility(View.GONE);
			titleView.setText("K线图");
			if (bNeedChangeView)
				switchView(index, kLineView);
			kLineView.requestFocus();
			requestKLineData(period);
			break;
		case VIEW_LONGHU:
			navLayout.setVisibility(View.GONE);
			titleView.setText("龙虎主力");
			if (bNeedChangeView)
				switchView(index, longHuView);
			longHuView.requestFocus();
			showProgress();
			app.setHandler(handler);
			NetRequests.sendExtendedHistoryQuery(app.mainNet,
					stockData.marketType, stockData.marketCode, 15);
			break;
		case VIEW_BROKER: {
			navLayout.setVisibility(View.GONE);
			titleView.setText("港股十档");
			if (bNeedChangeView)
				switchView(index, brokerView);
			brokerView.requestFocus();
			requestBrokerData();
			break;
		}
		case VIEW_RADAR:
			navLayout.setVisibility(View.GONE);
			titleView.setText("雷达信息");
			if (bNeedChangeView)
				switchView(index, radarListView);
			showProgress();
			// The old radar entries are cleared first, so updateRadarList only shows the new
			// reply.
			app.clearRadarCache();
			app.setHandler(handler);
			// The key is the two-digit market type followed by the code, for example type 3 and
			// code 00700 give "0300700". Offset 0 and at most listLimit entries are requested.
			NetRequests.sendSymbolSettings(app.mainNet,
					new DecimalFormat("00").format(stockData.marketType) + stockData.marketCode, 0, listLimit);
			break;

		default:

			break;
		}
	}

	/**
	 * Does nothing when the type is already showing. Otherwise it adds the view as the second
	 * child, flips to it and removes child 0, leaving one child. For example, trend (1) to K-line
	 * (2) uses the left animations.
	 */
	private void switchView(int type, View view) {
		if (type != viewType) {
			Animation inAnim, outAnim;
			viewFlipper.addView(view);
			inAnim = inLeftAnim;
			outAnim = outLeftAnim;
			if (type > viewType) {
				inAnim = inLeftAnim;
				outAnim = outLeftAnim;
			} else {
				inAnim = inRightAnim;
				outAnim = outRightAnim;
			}
			// viewType is set before the flip so replies that arrive next go to the new view.
			viewType = type;
			viewFlipper.setInAnimation(inAnim);
			viewFlipper.setOutAnimation(outAnim);
			viewFlipper.showNext();
			viewFlipper.removeViewAt(0);
		}
	}

	/**
	 * Clears the trend cache and the chart's overlays, then asks for trend data with function code
	 * 101 in main-force mode or 13 otherwise. The handler closes the progress on reply 100 or 101.
	 */
	private void requestTrendData() {
		app.clearTrendCache();
		trendView.clearExtraButtons();
		trendView.hidePopupInfo();
		
		trendView.setZhuliFlag(zhuliFlag);
		showProgress();
		app.setHandler(handler);
		NetRequests.sendByteCommand(app.mainNet, (byte)stockData.marketType, (byte)1, (byte)0);
		if (zhuliFlag)
			NetRequests.sendTrendRequest(app.mainNet, stockData.marketType,
					stockData.marketCode, stockData.expandMark, 101);
		else
			NetRequests.sendTrendRequest(app.mainNet, stockData.marketType,
					stockData.marketCode, stockData.expandMark, 13);
	}

	/**
	 * Asks for up to 200 bars ending at 29991231 with function code 102 in main-force mode or 15
	 * otherwise. The parameter hides the period field; callers pass that field.
	 */
	private void requestKLineData(int period) {
		app.clearKLineCache();
		kLineView.resetKLineParam();
		kLineView.setZhuliFlag(zhuliFlag);
		showProgress();
		app.setHandler(handler);
		if (zhuliFlag)
			NetRequests.sendKLineRequest(app.mainNet, stockData.marketType,
					stockData.marketCode, stockData.expandMark, period, 29991231,
					200, 102, app.functionType);
		else
			NetRequests.sendKLineRequest(app.mainNet, stockData.marketType,
					stockData.marketCode, stockData.expandMark, period, 29991231,
					200, 15, app.functionType);
	}

	private void requestBrokerData() {
		showProgress();
		app.setHandler(handler);
		NetRequests.sendRequest10(app.mainNet, stockData.marketType, stockData.marketCode);
	}

	/**
	 * Sends the alert-service request only when a user code exists and functionType is 257; this
	 * reply goes through app.setNetHandler and app.connection. Without a user code it opens login
	 * and records that with loginOffered.
	 */
	private void requestNewsData() {
		if (app.userCode != null && app.userCode.length() > 0) {
			if (app.functionType == 257) {
				showProgress();
				app.setNetHandler(handler);
				NetRequests.sendServiceModify(app.connection, app.userCode,
						app.deviceInfo.qsdm, stockData.marketCode);
			}
		} else {
			loginOffered = true;
			app.mainActivity.openLogin();
		}
	}

	/**
	 * Trend gets ids 1 and 2 and K-line gets ids 3 to 5; the main-force items appear only when
	 * functionType is 1. Other views leave the menu as it was.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (viewType == VIEW_KLINE) {
			menu.clear();
			menu.add(Menu.NONE, 3, Menu.NONE, "周期");
			menu.add(Menu.NONE, 4, Menu.NONE, "指标");
			if (app.functionType == 1) {
				menu.add(Menu.NONE, 5, Menu.NONE, "TopWin");
			}
		} else if (viewType == VIEW_TREND) {
			menu.clear();
			menu.add(Menu.NONE, 1, Menu.NONE, "指标");
			if (app.functionType == 1) {
				menu.add(Menu.NONE, 2, Menu.NONE, "分时主力");
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case 1: {
			// Maps the current trend type back to a list position; type 2, for example, checks
			// 成交额.
			int volCheckItem = trendView.getType() - 1;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(
							volumeItems,
							volCheckItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (volCheckItem != which) {
										// Leaving main-force mode needs fresh data with code 13,
										// so the trend is re-requested. Otherwise only the drawing
										// changes.
										if (zhuliFlag) {
											zhuliFlag = false;
											trendView.setType(which + 1);
											requestTrendData();
										} else {
											trendView.setType(which + 1);
											trendView.refreshData();
										}
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();

		}
			break;
		case 2: {
			int start = 6, checkItem = 0;
			CharSequence[] items;
			// A suspended stock gets the shorter list starting at type 9. For example, 买卖总量 gives
			// type 10 there and type 8 on the normal list.
			if (stockData.isSuspended()) {
				items = mainFundItems;
				start = 9;
			} else {
				items = mainForceItems;
			}

			checkItem = trendView.getType() - start;
			final int starts = start;
			new AlertDialog.Builder(this).setTitle("选择指标")
					.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// Without level-2 rights, the dialog closes, the rights message is
							// shown and no state changes.
							if(app.l2Rights == 0) {
								dialog.dismiss();
								String s = app.getNoRightMessage();
								DialogUtil.showConfirmDialog(app, context, "提示", s);
							} else {
								// Entering main-force mode needs data requested with code 101;
								// when already in it, a redraw is enough.
								if (!zhuliFlag) {
									zhuliFlag = true;
									trendView.setType(starts + which);
									requestTrendData();
								} else {
									trendView.setType(starts + which);
									trendView.refreshData();
								}
								dialog.dismiss();
							}
						}
					}).setNegativeButton("取消", null).show();

		}
			break;
		case 3: {

			new AlertDialog.Builder(this)
					.setTitle("选择周期")
					.setSingleChoiceItems(
							periodItems,
							periodIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// For example, picking 周线 (index 1) sets period 2 and
									// re-requests K-line data; choosing the current entry only
									// closes the dialog.
									if (periodIndex != which) {
										periodIndex = which;
										period = periodValues[periodIndex];
										requestKLineData(period);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();

		}
			break;

		case 4:

			int volCheckItem = kLineView.getTechType() - 1;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(
							techItems,
							volCheckItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (volCheckItem != which) {

										// Leaving main-force mode needs K-line data with code 15,
										// so a new request is sent instead of a redraw.
										if (zhuliFlag) {
											zhuliFlag = false;
											kLineView.setTechType(which + 1);
											requestKLineData(period);
										} else {
											kLineView.setTechType(which + 1);
											kLineView.refresh();
										}
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case 5: {

			// K-line main-force tech types start at 7, so 主力活跃度 gives type 9.
			int start = 7;
			int checkItem = kLineView.getTechType() - start;
			final int starts = start;
			new AlertDialog.Builder(this).setTitle("选择指标")
					.setSingleChoiceItems(longHuItems, checkItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (app.l2Rights == 0) {
								dialog.dismiss();
								String s = app.getNoRightMessage();
								DialogUtil.showConfirmDialog(app, context, "提示", s);
							} else {
								if (!zhuliFlag) {
									zhuliFlag = true;
									kLineView.setTechType(starts + which);
									requestKLineData(period);
								} else {
									kLineView.setTechType(starts + which);
									kLineView.refresh();
								}
								dialog.dismiss();
							}
						}
					}).setNegativeButton("取消", null).show();

		}
			break;
		default:
			// Ids this page did not add return false so other handlers can process them.
			b = false;
			break;
		}
		return b;
	}

	/**
	 * Drops the per-stock caches held on the shared app object, so they are not kept after the
	 * page is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.clearTrendCache();
		app.clearKLineCache();
		app.clearDetailCache();
		app.clearRadarCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.infoWithTag("StockInfoActivity", "onPause");
		
		closeProgress();
		// Marks the return for the list only when a refresh is pending and the back handlers have
		// not already handled it.
		if (app.mSelfChanged && !app.skipRefresh)
			app.backFromStockInfo = true;
		if (longHuView != null)
			longHuView.resetViews();
		
		// The broker view is reset only when hkRights is 2, the same rights value that adds its
		// tab in resetTabBar.
		if (app.hkRights == 2 && brokerView != null)
			brokerView.resetViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.infoWithTag("StockInfoActivity", "onResume");
		
		// Main-force mode is recomputed on every resume from the page id, so menu choices made
		// before a pause do not last.
		if (QLMobile.currentPageId == 100 || QLMobile.currentPageId == 110) {
			zhuliFlag = true;
		} else
			zhuliFlag = false;
		Logger.infoWithTag("StockInfoActivity", "pageId = " + QLMobile.currentPageId);
		
		app.clearTrendCache();
		app.clearKLineCache();
		app.clearDetailCache();
		app.clearRadarCache();
		// Re-reads the current stock from the app, so a stock chosen elsewhere while paused is
		// shown.
		stockData = app.getCurrentStock();
		nameView.setText(stockData.extraInfo);
		codeView.setText(stockData.marketCode);
		
		// Defaults to 0 when the stock is not in the list, so prev/next then start from the first
		// entry.
		stockIndex = 0;
		for (int n = 0; n < app.getStockList().size(); n++) {
			if (((MarketData) app.getStockList().get(n)).marketCode.equals(stockData.marketCode)
					&& ((MarketData) app.getStockList().get(n)).marketType == stockData.marketType) {
				stockIndex = n;
				Logger.infoWithTag(TAG, "index=====" + stockIndex);
				break;
			}
		}
		
		resetTabBar();
		updateAddDelButton();
		// Skips the request only when login was already offered and still no user code exists.
		if (!loginOffered || (app.userCode != null && app.userCode.length() > 0))
			requestNewsData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// The back key leaves the page the same way as the title back button. Other keys go only
		// to the trend or K-line view; returning false lets the system handle them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.infoWithTag("StockInfoActivity", "onKeyDown--->back");
			if (app.mSelfChanged)
				app.backFromStockInfo = true;
			app.skipRefresh = true;
			app.mainActivity.backToLastTab();
		} else if (viewType == VIEW_TREND) {
			b = trendView.onKeyDown(keyCode, event);
		} else if (viewType == VIEW_KLINE) {
			b = kLineView.onKeyDown(keyCode, event);
		} else
			b = false;
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.infoWithTag(TAG, "onTouchEvent");
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The raw event goes to the chart first for crosshair handling, then to the gesture
		// detector, whose result decides whether the event is consumed.
		if (viewType == VIEW_TREND) {
			trendView.handleTouch(event);
		} else if (viewType == VIEW_KLINE) {
			kLineView.onTouchLine(event);
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Logger.debugWithTag(TAG, "onFling");
		// Start y minus end y, so an upward fling is positive. The K-line view uses it to change
		// its scale.
		float distanceY = e1.getY() - e2.getY();
		if (viewType == VIEW_LONGHU) {
			Logger.debugWithTag(TAG, "onFling--->mViewType = VIEW_LONGHU");
			longHuView.onPageChanged(e1, e2, velocityX, velocityY);
		} else if (viewType == VIEW_KLINE) {
			Logger.debugWithTag(TAG, "onFling--->mViewType = VIEW_KLINE");
			kLineView.onScaleLine(distanceY);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// While the K-line popup is shown, any horizontal movement moves its line and the scroll
		// is consumed. Otherwise the chart scrolls.
		if (viewType == VIEW_KLINE) {
			if (kLineView.popupShown) {
				if (distanceX > 0 || distanceX < 0)
					kLineView.onMoveLine(e2);
				return true;
			} else
				kLineView.onScrollLine(e1.getY(), distanceX, distanceY);
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			Toast.makeText(this, "LANDSCAPE", Toast.LENGTH_SHORT).show();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			Toast.makeText(this, "PORTRAIT", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the tab buttons for the current stock and rights, then selects a segment from the
	 * last tab id saved in QLMobile.retryCount.
	 */
	private void resetTabBar() {
		startTab = QLMobile.retryCount;
		Logger.debugWithTag(TAG, "resetTabBar--->m_starttab = " + startTab);
		// Looked up again and reset so buttons from the previous stock are removed before new ones
		// are added.
		segmentControl = (SegmentControl) findViewById(R.id.segcontrol);
		segmentControl.setStyle(1);
		int width = app.displayMetrics.widthPixels;
		int height = PriceFormatter.dpToPx(32.0F);

		segmentControl.reset();
		// 部分品种只显示走势、K线、F10和信息
		if(!stockData.isSuspended() && !stockData.isOptionType() && !stockData.isTypeFive() && !stockData.isTypeNine() && !stockData.isTypeSixteen()){
			// Four base tabs, plus 主力 with level-2 rights, 十档 for isTypeThree with hkRights 2, and
			// 提醒 for non-type-three with tgAlarm. The size must match the addButton calls
			// below.
			int size = 4;

			if(app.l2Rights != 0) {
				size++;
			}
			if(app.hkRights == 2) {
				if(stockData.isTypeThree()){
					size++;
				}
			}
			if(app.tgAlarm) {
				if(!stockData.isTypeThree()){
					size++;
				}

			}
			segmentControl.setWidth(width, height, size);
			segmentControl.addButton("走势", VIEW_TREND);
			segmentControl.addButton("K线", VIEW_KLINE);
			if(app.l2Rights != 0) {
				segmentControl.addButton("主力", VIEW_LONGHU);
			}
			segmentControl.addButton("F10", VIEW_F10);
			segmentControl.addButton("信息", VIEW_RADAR);
			if(app.hkRights == 2) {
				if(stockData.isTypeThree()){
					segmentControl.addButton("十档", VIEW_BROKER);
				}
			}
			if(app.tgAlarm) {
				if(!stockData.isTypeThree()){
					segmentControl.addButton("提醒", VIEW_SETTING);
				}
			}
		} else {
			segmentControl.setWidth(width, height, 4);
			segmentControl.addButton("走势", VIEW_TREND);
			segmentControl.addButton("K线", VIEW_KLINE);
			segmentControl.addButton("F10", VIEW_F10);
			segmentControl.addButton("信息", VIEW_RADAR);
		}

		// Trend selects the first button and K-line the second. Settings requests trend data,
		// selects the last button (提醒 only when it was added) and resets startTab to trend. Any
		// other id falls back to the first button.
		if (startTab == VIEW_TREND) { 
			segmentControl.setSelectedIndex(0);
		} else if (startTab == VIEW_KLINE) { 
			segmentControl.setSelectedIndex(1);
		} else if (startTab == VIEW_SETTING) {
			requestTrendData();
			segmentControl.setSelectedIndex(segmentControl.getButtonCount() - 1); 
			startTab = VIEW_TREND;
		} else {
			segmentControl.setSelectedIndex(0);
		}
	}

	/**
	 * Steps back one stock, wrapping from index 0 to the last entry. With an empty list, the index
	 * becomes -1 and no stock is set. Every list entry is then logged.
	 */
	private void showPrevStock() {

		Logger.infoWithTag(TAG, "STOCK_PREV--->getStockDataList().size() = "
				+ app.getStockList().size());
		if (stockIndex > 0)
			stockIndex--;
		else
			stockIndex = app.getStockList().size() - 1;
		if (app.getStockList().size() != 0) {
			Logger.infoWithTag(TAG, "STOCK_PREV--->index = " + stockIndex);
			stockData = (MarketData) app.getStockList().get(stockIndex);
			setStockData(stockData);
		}

		for (int i = 0; i < app.getStockList().size(); i++) {
			MarketData stockData = (MarketData) app.getStockList().get(i);
			Logger.debugWithTag(TAG, "doNextStock--->" + i
					+ ", " + stockData.marketCode + ", "
					+ stockData.extraInfo + ", " + stockData.marketLabel);
		}

	}

	/**
	 * Steps forward one stock, wrapping from the last entry to 0. An empty list leaves the index
	 * at 0 without setting a stock.
	 */
	private void showNextStock() {
		Logger.infoWithTag(TAG, "STOCK_NEXT--->getStockDataList().size() = "
				+ app.getStockList().size());
		if (stockIndex < app.getStockList().size() - 1)
			stockIndex++;
		else
			stockIndex = 0;
		if (app.getStockList().size() != 0) {
			Logger.infoWithTag(TAG, "STOCK_NEXT--->index = " + stockIndex);
			stockData = (MarketData) app.getStockList().get(stockIndex);
			setStockData(stockData);
		}

		for (int i = 0; i < app.getStockList().size(); i++) {
			MarketData stockData = (MarketData) app.getStockList().get(i);
			Logger.debugWithTag(TAG, "doNextStock--->" + i
					+ ", " + stockData.marketCode + ", "
					+ stockData.extraInfo + ", " + stockData.marketLabel);
		}
	}

	/**
	 * Makes the stock current on the app, clears the caches of the previous stock, refreshes the
	 * header and tab bar, and re-requests alert-service data.
	 */
	public void setStockData(MarketData curStockData) {
		app.getCurrentStock().isSuspended();

		app.setCurrentStock(curStockData);
		app.clearTrendCache();
		app.clearKLineCache();
		app.clearDetailCache();
		app.clearRadarCache();
		stockData = app.getCurrentStock();
		nameView.setText(stockData.extraInfo);
		codeView.setText(stockData.marketCode);
		resetTabBar();

		requestNewsData();
	}

	/**
	 * The watch-list lookup uses both code and market type, so the same code in two markets counts
	 * as two stocks.
	 */
	private void updateAddDelButton() {

		boolean flag = app.hasMyStock(stockData.marketCode, stockData.marketType);
		Logger.debugWithTag(TAG, "updateAddDelBtn--->flag = " +flag
				+ ", curStockData.code = "
				+ stockData.marketCode + " "
				+ stockData.marketLabel + " " + stockData.marketType + " "
				+ stockData.expandMark);
		if (flag == false) {
			addButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}

	}
}
