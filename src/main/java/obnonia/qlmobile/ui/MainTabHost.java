/*
 * Runs the main screen as a scrollable tab activity. onCreate builds the tabs from the main
 * section of qlmobile.cfg, sets up the index marquee, the four-button trade sub-bar and the mail
 * badge, and registers three broadcast receivers that onDestroy unregisters. One Handler is passed
 * to netManager, app.tradeNet and the mail request path, and it also receives messages this class
 * posts itself; its switch sends each what-code to a handle* method. Entering trade on menus 6 and
 * 7 picks one of three routes: reuse a live trade view, auto-login with the phone and password
 * stored under trade_sms, or show the SMS or login screen. Much of the state sits on the shared
 * QLMobile object (tradeLoggedIn, tradeViewActive, mainActivity), which other screens also read
 * and write.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.MenuItem2;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.refresh.RefreshHolder;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeSMSActivity;
import obnonia.qlmobile.trade.ui.TradeTSActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.view.AutoScrollTextView;
import obnonia.qlmobile.view.BadgeView;
import obnonia.qlmobile.view.IndexMarqueeView;

/* 
 * 主页TabHost
 * */
public class MainTabHost extends ScrollableTabActivity {
    private static final String TAG7 = MainTabHost.class.getSimpleName();

	private QLMobile app;
	private Context appContext;
	private global_net_class netManager;
	public LinearLayout barLayout;
	private int tradeState;
	/**
	 * Phone and password for trade auto-login. loadSmsValue fills them from the trade_sms store
	 * and startTradeSession sets them in memory; saveSmsValue writes them back only after a
	 * message 200 with arg1 20.
	 */
	private String tradePhone;
	private String tradePassword;
	/**
	 * Popup for menu 13, built again by initManagerPop every time it opens. It stays null until
	 * first opened, so callers check for null before calling isShowing.
	 */
	private PopupWindow managerPopup;
	/**
	 * Cell count copied from app.moreChoiceNum; each cell is screenWidth / choiceCount pixels
	 * square. When the count is 0 the cell loops do not run, so nothing divides by it.
	 */
	private int choiceCount;
	private int screenWidth;
	private int screenHeight;
	private LinearLayout choicesLayout;
	/**
	 * One container per popup cell, slots 0..choiceCount-1. addManagerChoiceItems fills slot i
	 * from the preference keys that end in i+1.
	 */
	private ViewGroup[] choiceGroups;
	private PrefStore moreSettings;
	public Button barBtn1, barBtn2, barBtn3, barBtn4;
	/**
	 * The highlighted sub-bar button, set only by highlightBarButton. Each click listener compares
	 * against it so that tapping the page already shown does nothing.
	 */
	public Button selectedBarButton;
	private AutoScrollTextView marqueeText;
	private BroadcastReceiver mailsReceiver;

	private BroadcastReceiver pushMailReceiver;

	/**
	 * Static, so it is shared by every instance of this class. A new push mail dismisses the
	 * dialog still showing before it creates another one.
	 */
	public static Dialog pushMailDialog; 
	/**
	 * Tab index to fall back to. A refused tab (menu 5 with app.l2Rights 0, or menu 14 with an
	 * empty user code) posts a switch back to it, and backToLastTab returns to it.
	 */
	public int lastTabIndex;
	public int currentMenuId;
	public boolean tabChanged = true;// 用户点选了底部页签（从个股详情返回时为false）
	/**
	 * Set by exitTrade and cleared by changeToTrade; isReturningToLogin exposes it.
	 */
	private boolean returningToLogin = false;
	public Dialog progressDialog;

	/**
	 * Set on a message 200 with arg1 20 and cleared by handleRetError with arg1 20. While it is
	 * false and app.smsVerifyMode is non-zero, entering trade takes the stored-credential or SMS
	 * route.
	 */
	private boolean smsVerifying = false;

	/**
	 * Tracks whether the popup is open so that onKeyDown can let Back close it. It is set just
	 * before the popup is shown and cleared by the popup's dismiss listener.
	 */
	private boolean managerPopShown = false;
	/**
	 * Taken from the startTag extra: 1 opens the mail tab (menu 14), 2 opens the price alarm list
	 * when priceAlarmTag is non-zero.
	 */
	private int launchTag = 0; 
	private int priceAlarmTag = 0;

	/**
	 * Built with the no-argument constructor while the activity is created, so every message below
	 * is handled on that thread's looper, where the dialogs and view changes can run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (msg.arg1 != 100 && msg.arg1 == 101) {

				}
				break;

			// On arg1 20 the in-memory credentials are saved and smsVerifying is set. The login
			// view is then loaded unless the trade view is already live and logged in.
			case 200:
				dismissProgressDialog();
				if (msg.arg1 == 20) {
					smsVerifying = true;
					saveSmsValue();
					if (app.tradeLoggedIn && app.tradeViewActive && app.tradeLoggedIn) {
						break;
					}
					loadLoginView();
				}
				break;

			case 204:
				handleDisconnect(msg);
				break;

			case 203:
				handleTimeout(msg);
				break;

			case 201:
				handleRetError(msg);
				break;
			case 1200:
				handleShortcutPage(msg);
				break;
			case 1201:
				handleUpdateSetTabDelay(msg);
				break;
			// The login view is loaded only when tradeState is 4, but app.tradeLoggedIn is cleared
			// in every case.
			case 1010:

				Logger.errorWithTag("MainTabHost","MSG_BACKTOLOGIN");
				if (tradeState == 4) {
					loadLoginView();

				}

				app.tradeLoggedIn = false;
				break;
			// Posted by the push reminder dialog. arg1 1 (the View button) opens the price alarm
			// list; any other value (Cancel sends 0) sends the service-config request instead.
			case 1011:
				Logger.errorWithTag("MainTabHost","MSG_OPENPRICEALARM");
				if(msg.arg1 == 1){
					Intent priceAlarmIntent = new Intent(MainTabHost.this, System_PriceAlarmList.class);
					startActivity(priceAlarmIntent);

				}else{

					NetRequests.sendServiceConfig(app.connection, app.userCode, app.deviceInfo.qsdm,0,500);
				}
				break;
			// Re-renders the marquee from app.indexList, which this message's sender is expected
			// to have updated.
			case 109:
				Logger.errorWithTag(TAG7, "---MSG_PUSH_INDEX---");
				app.indexMarqueeView.updateItems(app.indexList);
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * Used by refreshMailBadge to count the unread mails for app.userCode.
	 */
	private MailDBUtils messageDb;
	private BadgeView mailBadge;


	/**
	 * If its callback is set, it receives onFocused when menu 2 is selected and the popup is not
	 * showing.
	 */
	RefreshHolder refreshHolder = new RefreshHolder();

	/**
	 * Clears the content area, then adds the decor view of TradeLoginActivity, started in the
	 * embedded activity manager under the id 委托登录. Clearing tradeViewActive first makes the checks
	 * in onTabChanged and backToLastTab treat the trade view as not live.
	 */
	public void loadLoginView()
	{
		Logger.infoWithTag("MainTabHost", "loadLoginView");
		app.tradeViewActive = false;

		contentLayout.removeAllViews();

		Intent intent = new Intent(this, TradeLoginActivity.class);
		Window w = localActivityManager.startActivity("委托登录", intent);
		View wv  = w.getDecorView();
		contentLayout.addView(wv, contentLayoutParams);
	}
	public void refreshAllPages()
	{
		// 交易账号注销或重新登录后，各交易页回到第一个功能，不再显示原账号的数据
		if(app.stockTabHost!=null)
		{ app.stockTabHost.resetSelection(); }
		if(app.fundTabHost!=null)
		{ app.fundTabHost.resetSelection(); }
		if(app.mTradeTabHost_RZRQ!=null)
		{ app.mTradeTabHost_RZRQ.resetSelection(); }
	}

	/** 退出交易后到重新登录之前为true，交易页据此不再重复弹出超时、断线提示 */
	public boolean isReturningToLogin()
	{
		return returningToLogin;
	}

	/**
	 * Closes the trade connection, hides the sub-bar and chooses the next screen. With SMS
	 * verification on and not yet done, stored credentials relaunch login and start
	 * authentication, and without them the SMS screen opens. With verification off, the plain
	 * login view opens. refreshAllPages runs last on every route.
	 */
	public void exitTrade()
	{
		returningToLogin = true;
		Logger.debugWithTag("MainTabHost", "changeToLoginView");
		setBarVisible(false);
		if(app.tradeNet!=null){app.tradeNet.closeConnect();}
		if ((app.smsVerifyMode != 0) && (!smsVerifying)) {

			loadSmsValue();
			// Both values must be non-null and non-empty. For example, a stored phone with an
			// empty password goes to the SMS screen.
			if ((tradePhone != null) && (tradePhone.length() > 0) && (tradePassword != null) && (tradePassword.length() > 0)) {

				loadLoginView();
				// Order matters: configureTradeSession gives app.tradeNet this handler and
				// connects before startTradeSession sends the auth request over it.
				configureTradeSession();

				startTradeSession(tradePhone, tradePassword);

			} else {

				changeToTradeSms();
			}
		} else {

			loadLoginView();
		}
		refreshAllPages();
	}



	/**
	 * Recounts the unread badge whenever a mailsChange broadcast arrives. Because it is registered
	 * as not exported, other apps cannot deliver that action to it.
	 */
	public void registerMailsReceiver() {
		IntentFilter intentFilter = new IntentFilter("mailsChange");

		mailsReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {

				refreshMailBadge();
			}
		};
		registerReceiver(mailsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	/**
	 * The order of steps matters. app.mainActivity is linked first, the no-title feature must be
	 * requested before setContentView, and the tabs must be added before setupLayout and
	 * commitTabs lay them out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debugWithTag(TAG7, "onCreate");
		super.onCreate(savedInstanceState);

		app = (QLMobile) getApplication();
		appContext = getApplicationContext();
		app.mainActivity = this;
		launchTag = getIntent().getIntExtra("startTag", 0);
		priceAlarmTag = app.getPriceAlarmTag();
		Logger.errorWithTag(TAG7, "onCreate--->openpricealarmlistTag = " + priceAlarmTag);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(obnonia.qlmobile.guangfa.hk.R.layout.customslidingtabhost);

		// netManager is created here, and the next line passes it this activity's handler.
		netManager = new global_net_class(app);
		netManager.setHandler(handler);

		// register button click listener
		findViewById(obnonia.qlmobile.guangfa.hk.R.id.layout_system).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Logger.infoWithTag(TAG7, "onClick--->system");
						Intent intent = new Intent(MainTabHost.this, SystemActivity.class);
						startActivity(intent);
					}
				});



		initBottomBar();


		marqueeText = (AutoScrollTextView) findViewById(obnonia.qlmobile.guangfa.hk.R.id.marqueeText);

		int textColor = getResources().getColor(obnonia.qlmobile.guangfa.hk.R.color.text_marquee);
		// The scroll width is two thirds of the screen width; on a 1080-pixel-wide display that
		// gives 720.
		marqueeText.configure(app.displayMetrics.widthPixels * 2 / 3, textColor);
		marqueeText.startScroll();



		app.indexMarqueeView = (IndexMarqueeView) findViewById(obnonia.qlmobile.guangfa.hk.R.id.marquee_index);
		// The items are set, then updated straight away from the same list, so the marquee shows
		// the current values before any push message 109 arrives.
		app.indexMarqueeView.setItems(app.indexList);
		app.indexMarqueeView.updateItems(app.indexList);
		app.indexMarqueeView.setOnItemClickListener(new IndexMarqueeView.ItemClickListener() {
			@Override
			public void onItemClick(MarketData marketData) {
				MarketData curStockData = app.getCurrentStock();
				curStockData.copyFrom(marketData);

				if(marketData.marketType == 1 && marketData.marketCode.matches("000001"))
				{
					curStockData.marketLabel = "上证指数";
					curStockData.extraInfo = "上证指数";
				}
				else if(marketData.marketType == 2 && marketData.marketCode.matches("399001")){
					curStockData.marketLabel = "深证成指";
					curStockData.extraInfo = "深证成指";
				}
				else if(marketData.marketType == 3 && marketData.marketCode.matches("999999")){
					curStockData.marketLabel = "恒生指数";
					curStockData.extraInfo = "恒生指数";
				}


				Logger.debugWithTag(TAG7, "curStockData--->" + curStockData.extraInfo + ", " + curStockData.marketCode);

				// If the stock page is already current, it is updated in place; otherwise it is
				// opened with function 0.
				if (getCurrentActivityId().compareToIgnoreCase("Stock Info") == 0)
				{
					if (app.stockInfoActivity != null) {
						app.stockInfoActivity.setStockData(curStockData);
					}
				} else {
					changeToStockInfoView(0);
				}
			}
		});


		// Reads main/num, then menu1..menuN. Fields 1, 2 and 3 of each comma list give the tab
		// label, the icon name and the menu id, and empty entries are skipped. An id with no case
		// in createMenuIntent, such as 13, is added with a null intent.
		ConfigFile cfgfile = new ConfigFile(appContext, "qlmobile.cfg");
		int menuNum = cfgfile.getInt("main", "num", 0);
		for (int i = 0; i < menuNum; i++) {
			String menu = cfgfile.getString("main", "menu" + (i+1), "");

			if(menu.length() > 0)
			{
				String menuShow = ValueUtils.getField(menu,1,',');
				String menuIcon = ValueUtils.getField(menu,2,',');
				Bitmap btmp = PriceFormatter.getBitmap(appContext, menuIcon);

				int menuid = ValueUtils.parseIntField(menu,3,',');
				Intent intent = createMenuIntent(menuid);
                addTab(menuShow, menuid, btmp, intent);
            }
		}

		int barHeight = (int)getResources().getDimension(obnonia.qlmobile.guangfa.hk.R.dimen.bottombar_height);
		// The tab strip takes the full display width and the bar height comes from the
		// bottombar_height dimension; setupLayout must run after every addTab and before
		// commitTabs.
		super.setupLayout(app.displayMetrics.widthPixels, barHeight);

		commitTabs();

		// The notice and errmsg extras are checked separately, so when both are non-empty two
		// stacked non-cancelable dialogs appear.
		Bundle bundle = getIntent().getExtras();

		if(bundle !=null){
			String notice = bundle.getString("notice");
			if (notice != null && notice.length() > 0) {
				new AlertDialog.Builder(MainTabHost.this)
						.setTitle("通告")
						.setMessage(notice)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								}).create().show();
			}
			String errmsg = bundle.getString("errmsg");
			if (errmsg != null && errmsg.length() > 0) {
				new AlertDialog.Builder(MainTabHost.this)
						.setTitle("账户登录失败")
						.setMessage(errmsg)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

									}
								}).create().show();
			}
		}
		PrefStore systemSettings = new PrefStore(appContext, "app_info");

		int version_code = app.getVersionCode();
		Logger.infoWithTag(TAG7, "version_code = " + version_code);
		// The version code is stored as a string under app_info/versioncode.
		systemSettings.putString("versioncode", String.valueOf(version_code));

		app.tradeSettings = getSharedPreferences("trade_setting", 0);
		// The lock timeout is a string preference, parsed here; when it is missing, the default
		// "5" gives 5.
		app.tradeLockTimeout = Integer.valueOf(app.tradeSettings.getString("list_trade_setting_lock_password_timeout", "5"));
		app.passwordCommit = app.tradeSettings.getBoolean("checkbox_trade_setting_password_commit", true);
		Logger.debugWithTag("MainTabHost", "time_lock = " + app.tradeLockTimeout + ", password_commit = " +  app.passwordCommit);

		messageDb = MailDBUtils.getInstance(this);
		registerMailsReceiver();
		// On receivePushMail, moves the mail request's last time back by 60000 ms (one minute),
		// then acts on pushTag. A value of 1 shows a non-cancelable dialog that replaces any open
		// one; 2 switches straight to the mail tab; any other value does nothing more.
		IntentFilter filter = new IntentFilter("receivePushMail");
		pushMailReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				app.setMailHandler(handler);
				long curtime = app.getMailRequest().getLastTime() - 60000;
				app.getMailRequest().setLastTime(curtime);
				String title = intent.getStringExtra("pushMailTitle");
				int pushTag = intent.getExtras().getInt("pushTag");
				if(pushTag==1){
					if(pushMailDialog != null && pushMailDialog.isShowing()){
						pushMailDialog.dismiss();
					}

					AlertDialog.Builder bulider = new AlertDialog.Builder(context);
					bulider.setTitle("您有一条未读消息");
					bulider.setMessage(title);
					bulider.setPositiveButton("查看", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// When the mail tab is already current, only its tabs are refreshed.
							// Otherwise the tab is switched first, and its tabs are refreshed if
							// the mail activity exists.
							if(getCurrentMenuId() == 14){
								if(app.mailActivity!=null)
								{
									app.mailActivity.refreshTabs();
								}
								dialog.dismiss();
							}else{
								setCurrentTabByMenuId(14);
								if(app.mailActivity!=null)
								{
									app.mailActivity.refreshTabs();
								}
							}
						}
					});
					bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					pushMailDialog = bulider.create();
					// However the dialog closes, cancelNotification removes the status-bar
					// notification.
					pushMailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancelNotification();
						}
					});
					pushMailDialog.setCancelable(false);
					pushMailDialog.show();
				}else if(pushTag == 2){
					setCurrentTabByMenuId(14);
					if(app.mailActivity!=null)
					{
						app.mailActivity.refreshTabs();
					}
				}

			}
		};
		// Registered not exported, like the mails receiver; onDestroy unregisters it.
		registerReceiver(pushMailReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		refreshMailBadge();
		registerPushMsgReceiver();
		// Launch tag 1 repeats what push tag 2 does: it moves the mail time back one minute and
		// opens the mail tab.
		if (launchTag == 1) { 
			app.setMailHandler(handler);
			long curtime = app.getMailRequest().getLastTime() - 60000;
			app.getMailRequest().setLastTime(curtime);
			setCurrentTabByMenuId(14);
			if(app.mailActivity!=null)
			{
				app.mailActivity.refreshTabs();
			}

		}else if(launchTag == 2){
			if(priceAlarmTag != 0){
				Intent priceAlarmIntent = new Intent(MainTabHost.this, System_PriceAlarmList.class);
				startActivity(priceAlarmIntent);

			}
		}




	}

	/**
	 * Wires the four sub-bar buttons to the trade, fund, RZRQ and finance pages. The bar starts
	 * hidden, with button 1 highlighted so that selectedBarButton is never null after this.
	 */
	private void initBottomBar()
	{

		barLayout = (LinearLayout) findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1);
		setBarVisible(false);

		barBtn1 = (Button) findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_1);
		barBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.infoWithTag(TAG7, "onClick--->mBar_lv1_btn1");

				if (selectedBarButton != barBtn1)
					changeToTrade();
			}
		});

		barBtn2 = (Button) findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_2);
		barBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.infoWithTag(TAG7,"onClick--->mBar_lv1_btn2");

				if (selectedBarButton != barBtn2)
					changeToFund();
			}
		});

		barBtn3 = (Button) findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_3);
		barBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.infoWithTag(TAG7,"onClick--->mBar_lv1_btn3");

				if (selectedBarButton != barBtn3)
					changeToRzrq();
			}
		});

		barBtn4 = (Button) findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_4);
		barBtn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.infoWithTag(TAG7,"onClick--->mBar_lv1_btn4");

				if (selectedBarButton != barBtn4)
					changeToFinance();
			}
		});

		highlightBarButton(barBtn1);
	}

	/**
	 * Re-opens the page that matches the highlighted button. For button 1 it only shows the bar
	 * again and leaves the current content in place.
	 */
	private void selectBarButton(Button id)
	{
		if (id == barBtn2)
		{
			changeToFund();
		}
		else if (id == barBtn3)
		{
			changeToRzrq();
		}
		else if (id == barBtn4)
		{
			changeToFinance();
		}
		else {
			setBarVisible(true);
		}
	}

	/**
	 * Showing the bar also decides whether the fourth button and its layout appear: only when
	 * app.accountStore returns a non-empty finance menu. Hiding the bar leaves their visibility as
	 * it was.
	 */
	public void setBarVisible(boolean flag)
	{
		barLayout.setVisibility(flag ? View.VISIBLE : View.GONE);

		if (flag) {
			ArrayList<MenuItem2> menu = app.accountStore.getFinanceMenuItems();
			View vFinance = findViewById(obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_layout_4);
			if ((menu != null) && (menu.size() > 0)) {
				Logger.infoWithTag(TAG7, "showBar_lv1--->has finance menu");

				vFinance.setVisibility(View.VISIBLE);
				barBtn4.setVisibility(View.VISIBLE);
			}
			else {
				Logger.infoWithTag(TAG7,"showBar_lv1--->no finance menu");

				vFinance.setVisibility(View.GONE);
				barBtn4.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Matches by view id. The chosen button gets the highlight drawable and blue text, the other
	 * three become transparent with white text, and the choice is saved in selectedBarButton. A
	 * button with any other id changes nothing.
	 */
	private void highlightBarButton(Button btn)
	{
		if (btn.getId() == obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_1) {
			barBtn1.setBackgroundResource(obnonia.qlmobile.guangfa.hk.R.drawable.btn_bar_lv1_h);
			barBtn1.setTextColor(TradeColors.BLUE);
			barBtn2.setBackgroundColor(Color.TRANSPARENT);
			barBtn2.setTextColor(Color.WHITE);
			barBtn3.setBackgroundColor(Color.TRANSPARENT);
			barBtn3.setTextColor(Color.WHITE);
			barBtn4.setBackgroundColor(Color.TRANSPARENT);
			barBtn4.setTextColor(Color.WHITE);
			selectedBarButton = barBtn1;
		} else if (btn.getId() == obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_2) {
			barBtn2.setBackgroundResource(obnonia.qlmobile.guangfa.hk.R.drawable.btn_bar_lv1_h);
			barBtn2.setTextColor(TradeColors.BLUE);
			barBtn1.setBackgroundColor(Color.TRANSPARENT);
			barBtn1.setTextColor(Color.WHITE);
			barBtn3.setBackgroundColor(Color.TRANSPARENT);
			barBtn3.setTextColor(Color.WHITE);
			barBtn4.setBackgroundColor(Color.TRANSPARENT);
			barBtn4.setTextColor(Color.WHITE);
			selectedBarButton = barBtn2;
		} else if (btn.getId() == obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_3) {
			barBtn3.setBackgroundResource(obnonia.qlmobile.guangfa.hk.R.drawable.btn_bar_lv1_h);
			barBtn3.setTextColor(TradeColors.BLUE);
			barBtn1.setBackgroundColor(Color.TRANSPARENT);
			barBtn1.setTextColor(Color.WHITE);
			barBtn2.setBackgroundColor(Color.TRANSPARENT);
			barBtn2.setTextColor(Color.WHITE);
			barBtn4.setBackgroundColor(Color.TRANSPARENT);
			barBtn4.setTextColor(Color.WHITE);
			selectedBarButton = barBtn3;
		} else if (btn.getId() == obnonia.qlmobile.guangfa.hk.R.id.bar_lv1_btn_4) {
			barBtn4.setBackgroundResource(obnonia.qlmobile.guangfa.hk.R.drawable.btn_bar_lv1_h);
			barBtn4.setTextColor(TradeColors.BLUE);
			barBtn1.setBackgroundColor(Color.TRANSPARENT);
			barBtn1.setTextColor(Color.WHITE);
			barBtn2.setBackgroundColor(Color.TRANSPARENT);
			barBtn2.setTextColor(Color.WHITE);
			barBtn3.setBackgroundColor(Color.TRANSPARENT);
			barBtn3.setTextColor(Color.WHITE);
			selectedBarButton = barBtn4;
		}
	}

	/**
	 * Returns false only for menus 6 and 7, the two trade tabs.
	 */
	public boolean isNotTradeOrFundMenu()
	{
		return (currentMenuId != 6 && currentMenuId != 7) ? true : false;
	}

	/**
	 * Maps a config menu id to the activity shown in its tab. Only 1, 2, 3, 5, 6, 7, 12 and 14
	 * have cases; every other id returns null.
	 */
	private Intent createMenuIntent(int menuId)
	{
		Intent intent = null;

		switch (menuId) {
			case 1:
				intent = new Intent(MainTabHost.this, InfoActivity.class);
				break;
			case 2:
				intent = new Intent(MainTabHost.this, MyStockList.class);
				break;
			case 3:
				intent = new Intent(MainTabHost.this, StockSortList.class);
				break;
			case 5:
				intent = new Intent(MainTabHost.this, ZhuliSortList.class);
				break;
			case 6:

				intent = new Intent(MainTabHost.this, TradeTabHost_Trade.class);
				break;
			case 7:
				intent = new Intent(MainTabHost.this, FundTradeActivity.class);
				break;
			case 12:
				intent = new Intent(MainTabHost.this, HongkongList.class);
				break;
			case 14:

				intent = new Intent(this, MailActivity.class);
				break;
		}

		return intent;
	}

	/**
	 * Decides on every tab switch whether the user may stay. Refused tabs post a switch back to
	 * lastTabIndex, and accepted ones store index there. Menus 6 and 7 also choose the trade entry
	 * route, and menu 13 toggles the popup without changing lastTabIndex.
	 */
	@Override
	public void onTabChanged(int index, int menuId) {
		super.onTabChanged(index, menuId);

		Logger.debugWithTag("MainTabHost", "onTabChanged->menuId = " + menuId);
		currentMenuId = menuId;
        // Menu 13 keeps the bar as it was, and initManagerPop reads the bar's visibility to place
        // the popup.
        if (menuId != 13) {
            setBarVisible(false);
        }

		// Switching to a trade tab closes the popup if it is open.
		if ((!isNotTradeOrFundMenu()) && (menuId != 13)) {

			if ((managerPopup != null) && (managerPopup.isShowing())) {
				managerPopup.dismiss();
			}
		}

		if (menuId == 5) {
			if (app.l2Rights == 0) {

				Logger.infoWithTag(TAG7, "onTabChanged--->m_l2rights == 0");

				// The switch back is posted through the handler instead of made here, so it runs
				// after this tab change has returned.
				postUpdateSetTab(lastTabIndex);

				String upgradeAlert = app.getNoRightMessage();
				if (!DialogUtil.isShowing())
					DialogUtil.showConfirmDialog(app, this, "提示", upgradeAlert);
			} else {
				lastTabIndex = index;
			}
		}
		else if (menuId == 3) {
			lastTabIndex = index;
		} else if ((menuId == 6) || (menuId == 7)) {
			if ((app.smsVerifyMode != 0) && (!smsVerifying)) {
				// A live or logged-in trade view is reused only when QLMobile.shMarket is true;
				// otherwise the stored-credential or SMS route runs again.
				if (((app.tradeLoggedIn)||( app.tradeViewActive))&&QLMobile.shMarket) {
					selectBarButton(selectedBarButton);
				}
				else{
					loadSmsValue();

					if ((tradePhone != null) && (tradePhone.length() > 0) && (tradePassword != null) && (tradePassword.length() > 0)) {

						loadLoginView();
						configureTradeSession();

						startTradeSession(tradePhone, tradePassword);
					} else {
						changeToTradeSms();
					}
					lastTabIndex = index;


				}
			} else if (app.tradeLoggedIn && app.tradeViewActive) {
				if (QLMobile.shMarket) {
					selectBarButton(selectedBarButton);
				}
				lastTabIndex = index;

			} else {

				loadLoginView();
				lastTabIndex = index;
			}
		}
		else if (menuId == 14) {
			Logger.infoWithTag("mail", app.userCode);
			// Only a non-null, empty user code blocks the mail tab; a null code goes to the else
			// branch.
			if(app.userCode != null && app.userCode.length() == 0){
				postUpdateSetTab(lastTabIndex);
				Logger.errorWithTag("mail", "============");
				AlertDialog.Builder bulider = new AlertDialog.Builder(this);
				bulider.setTitle("提示");
				bulider.setMessage(app.getNoRightMessage());
				bulider.setCancelable(false);
				bulider.setPositiveButton("登陆/申请", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLogin();
					}
				});
				bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						postUpdateSetTab(lastTabIndex);
					}
				});
				bulider.create().show();
			}else{
				lastTabIndex = index;
				Logger.infoWithTag("mail", app.userCode + "jump");
			}
		}else if (menuId == 13) {
			initManagerPop();
		} else {
			lastTabIndex = index;
			Logger.infoWithTag(TAG7, "onTabChanged--->m_LastTabIndex = " + lastTabIndex);

		}

		// The menu 2 list is told it has focus only when the popup is closed; while the popup
		// covers the screen, the callback is skipped.
		if ((menuId == 2) && ((managerPopup == null) || (!managerPopup.isShowing()))) {
			if (refreshHolder.callback != null) {
				refreshHolder.callback.onFocused();
			}
		}
	}


	/**
	 * Queues message 1201 with the tab index in arg1, which handleUpdateSetTabDelay later passes
	 * to checkCurrentTab. The null check covers callers that run before the handler field is set.
	 */
	public void postUpdateSetTab(int tabIndex) {
		if (handler != null) {
			handler.obtainMessage(1201, tabIndex, 0).sendToTarget();
		}
	}

	private void handleUpdateSetTabDelay(Message msg) {
		Logger.debugWithTag(TAG7, "proc_MSG_UPDATE_SETTAB_DELAY");

		checkCurrentTab(msg.arg1);
	}

	/**
	 * Works as a toggle. An open popup is dismissed; otherwise the config for 10001 is loaded, the
	 * popup is built again from scratch, filled and shown over the content area.
	 */
	private void initManagerPop()
	{
		Logger.debugWithTag(TAG7, "initManagerPop");

		if ((managerPopup != null) && (managerPopup.isShowing())) {
			Logger.debugWithTag(TAG7, "initManagerPop--->return");

			managerPopup.dismiss();
		} else {
			app.loadMoreConfig(10001);
			choiceCount = app.moreChoiceNum;
			LayoutInflater inflater = LayoutInflater.from(this);

			View view = inflater.inflate(obnonia.qlmobile.guangfa.hk.R.layout.pop_manager, null);

			screenHeight = getResources().getDisplayMetrics().heightPixels;
			// Height is the screen height minus the menu group's height minus 28 px. For example,
			// 1920 - 150 - 28 = 1742.
			managerPopup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, screenHeight - getMenuGroup().getHeight() - 28);

			managerPopup.setOutsideTouchable(false);
			managerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					Logger.errorWithTag(TAG7, "initManagerPop--->onDismiss");

					managerPopShown = false;
				}
			});
			Button btnManager = (Button) view.findViewById(obnonia.qlmobile.guangfa.hk.R.id.pop_btn_manager);
			btnManager.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MainTabHost.this, MoreActivity.class);
					startActivity(intent);

					managerPopup.dismiss();
				}
			});

			// A touch anywhere on the popup view closes it. Returning false leaves the event
			// unconsumed, so the cells' click listeners still get it.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (managerPopup.isShowing()) {
						managerPopup.dismiss();
					}

					return false;
				}
			});

			choicesLayout = ((LinearLayout) view.findViewById(obnonia.qlmobile.guangfa.hk.R.id.pop_layout_choices));

			addManagerChoiceGroups();

			addManagerChoiceItems();

			if (!managerPopup.isShowing()) {
				managerPopShown = true;
				// The negative y offset lifts the popup from below contentLayout to its top edge;
				// when the bar is showing, it also rises by the bar height. For example, content
				// 1500 and bar 120 give y = -1620.
				if(barLayout.getVisibility() == View.GONE){
					managerPopup.showAsDropDown(contentLayout,0, -contentLayout.getHeight());
				}else{
					managerPopup.showAsDropDown(contentLayout,0, -contentLayout.getHeight() - barLayout.getHeight());
				}

				Logger.infoWithTag("location", "" + -(view.getTop()));


			} else if (managerPopup.isShowing())
				managerPopup.dismiss();
		}
	}

	private void addManagerChoiceGroups()
	{
		// Builds square cells one screen-width share wide. For example, 1080 px and 4 choices give
		// 270 × 270.
		choiceGroups = new ViewGroup[choiceCount];
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		for (int i = 0; i < choiceCount; i++) {
			LinearLayout group = new LinearLayout(this);
			group.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choiceCount, screenWidth / choiceCount));
			choiceGroups[i] = group;
			choicesLayout.addView(choiceGroups[i]);
		}
	}

	/**
	 * Each cell n reads choiceText{n} and choiceID{n} from the more store. choiceID is a comma
	 * list: field 0 is the action number and field 1 is the icon name. Blank or missing text gets
	 * an empty placeholder instead.
	 */
	private void addManagerChoiceItems()
	{
		moreSettings = new PrefStore(appContext, "more");

		for (int i = 0; i < choiceCount; i++) {
			int id = i + 1;
			String choiceText = moreSettings.getString("choiceText" + id);

			if ((choiceText == null) || ("".equals(choiceText.trim()))) {
				addEmptyChoice(choiceGroups[i]);
			} else {
				LinearLayout icon = new LinearLayout(this);
				icon.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choiceCount, screenWidth / choiceCount));
				// Orientation 1 is vertical and gravity 17 is center, so the icon sits above its
				// label in the middle of the cell.
				icon.setOrientation(1);
				icon.setGravity(17);
				final String choiceId = moreSettings.getString("choiceID" + id);

				ImageView image = new ImageView(this);

				String[] choiceIds = choiceId.split(",");
				image.setBackgroundDrawable(new BitmapDrawable(PriceFormatter.getBitmap(this, choiceIds[1])));

				// The icon side is three fifths of a cell. With 1080 px and 4 choices, 1080 * 3 /
				// 20 = 162, which is 270 * 3 / 5.
				image.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3 / (choiceCount * 5), screenWidth * 3 / (choiceCount * 5)));
				icon.addView(image);

				TextView name = new TextView(this);
				// The shared login/logout entry shows the logout label when a user code is set and
				// the login label otherwise.
				if (choiceText.equals("登录/注销")) {
					if ((app.userCode != null) && (app.userCode.length() > 0)) {
						choiceText = "注销";
					} else {
						choiceText = "登录";
					}
				}
				name.setText(choiceText);
				name.setTextColor(Color.WHITE);
				name.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
				name.setTextSize(13.0F);
				icon.addView(name);
				icon.setTag(choiceId);

				icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Action numbers 0–13 and 30–42 open the stock sort shortcut, 14–20 the
						// Hongkong shortcut, and 10000–10005 each start one page. Any other number
						// does nothing and leaves the popup open.
						int i = Integer.parseInt(choiceId.split(",")[0]);

						if ((i >= 0) && (i <= 13)) {
							shortcutToStockSort(i);
							managerPopup.dismiss();
						}
						else if((i>=14) && (i<= 20)){
							shortcutToHongkong(i);
							managerPopup.dismiss();
						}
						else if ((i >= 30) && (i <= 42)) {
							shortcutToStockSort(i);
							managerPopup.dismiss();
						}
						else if (i == 10000) {
							Intent intent = new Intent(MainTabHost.this, SystemActivity.class);
							startActivity(intent);
							managerPopup.dismiss();
						} else if (i == 10001) {
							Intent intent = new Intent(MainTabHost.this, System_LoginActivity.class);
							startActivity(intent);
							managerPopup.dismiss();
						} else if (i == 10002) {
							Intent intent = new Intent(MainTabHost.this, ApplyAccountActivity.class);
							startActivity(intent);
							managerPopup.dismiss();
						} else if (i == 10003) {
							Intent intent = new Intent(MainTabHost.this, System_QSInfo.class);
							startActivity(intent);
							managerPopup.dismiss();
						} else if (i == 10004) {
							Intent intent = new Intent(MainTabHost.this, System_PriceAlarm.class);
							startActivity(intent);
							managerPopup.dismiss();
						} else if (i == 10005) {
							Intent intent = new Intent(MainTabHost.this, OnlineServiceActivity.class);
							startActivity(intent);
							managerPopup.dismiss();
						} 

					}
				});
				choiceGroups[i].addView(icon);
			}
		}
	}

	/**
	 * Placeholder cell with the same size and layout as a real one; tapping it opens MoreActivity
	 * so the user can set the slot.
	 */
	private void addEmptyChoice(ViewGroup group)
	{
		LinearLayout empty = new LinearLayout(this);
		empty.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choiceCount, screenWidth / choiceCount));
		empty.setOrientation(1);
		empty.setGravity(17);

		ImageView emptyPic = new ImageView(this);
		emptyPic.setBackgroundResource(obnonia.qlmobile.guangfa.hk.R.drawable.drag_empty);
		emptyPic.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3 / (choiceCount * 5), screenWidth * 3 / (choiceCount * 5)));
		empty.addView(emptyPic);

		TextView emptyText = new TextView(this);
		emptyText.setText("空");
		emptyText.setTextSize(13.0F);
		emptyText.setTextColor(Color.WHITE);
		emptyText.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		empty.addView(emptyText);
		empty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHost.this, MoreActivity.class);
				startActivity(intent);
				managerPopup.dismiss();
			}
		});
		group.addView(empty);
	}

	/**
	 * Back is handled in this order: close the popup, else leave the stock page for the last tab,
	 * else ask to exit. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean ret = true;
		Logger.debugWithTag(TAG7, "onKeyDown--->keyCode = " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (managerPopShown)
				managerPopup.dismiss();
			else
			if (getCurrentActivityId().compareToIgnoreCase("Stock Info") == 0)
			{
				if (app.stockInfoActivity != null) {
					app.cancelQuoteTimer();
				}
				app.backFromStockInfo = true;
				app.mainActivity.backToLastTab();
			}
			else {
				new AlertDialog.Builder(this).setTitle(obnonia.qlmobile.guangfa.hk.R.string.prompt_exit)
						.setIcon(android.R.drawable.ic_menu_help)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) {
										// If my-stock data changed and the main connection is up,
										// it is uploaded; if it changed without a connection, it
										// is saved locally with the server time. Both branches
										// finish and end the process.
										if ((app.mSelfChanged) && (app.mainNet.isConnected())) {
											Logger.debugWithTag(TAG7, "1 keydown");

											app.uploadMyStock();
											finish();
											System.exit(0);
										} else {
											Logger.debugWithTag(TAG7, "2 keydown");

											if (app.mSelfChanged) {
												app.saveMyStockData(app.getServerTimeMillis());
											}
											finish();
                                            System.exit(0);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        } else {
			ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debugWithTag("onStart", "");

	}
	@Override
	protected void onDestroy()
	{
		// All three receivers registered in onCreate are removed here before the superclass is
		// torn down.
		unregisterReceiver(mailsReceiver);
		unregisterReceiver(pushMailReceiver);
        unregisterReceiver(pushMsgReceiver);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		Logger.debugWithTag(TAG7, "onResume");

		// Coming back to menu 5 with app.l2Rights 0 moves the user to menu 2 before the superclass
		// resumes.
		if ((currentMenuId == 5) && (app.l2Rights == 0)) {
			setCurrentTabByMenuId(2);
		}

		super.onResume();
	}

	/**
	 * A null bundle is allowed and gives an intent without extras.
	 */
	public boolean showInfoDetail(Bundle bundle)
	{
		Intent intent = new Intent(this, InfoDetailActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		return startGroupActivity("Info Detial", intent);
	}

	/**
	 * The function goes to the stock page as the Function extra. currentPageId changes only for
	 * 21, 17, 12, 110 and 100; the marquee's function 0 leaves the previous page id in place.
	 */
	public boolean changeToStockInfoView(int function)
	{
		setBarVisible(false);

		Intent intent = new Intent(this, StockInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Function", function);
		intent.putExtras(bundle);

		if (function == 21)
			QLMobile.currentPageId = 21;
		else if (function == 17)
			QLMobile.currentPageId = 17;
		else if (function == 12)
			QLMobile.currentPageId = 12;
		else if (function == 110)
			QLMobile.currentPageId = 110;
		else if (function == 100) {
			QLMobile.currentPageId = 100;
		}

		Logger.infoWithTag(TAG7, "changeToStockInfoView--->m_LastTabIndex = " + lastTabIndex +
				", pageid = " + QLMobile.currentPageId + ", func = " + function);

		return startGroupActivity("Stock Info", intent);
	}
	/**
	 * Like changeToStockInfoView, but also passes starttab and recognises function 120. starttab
	 * is copied into QLMobile.retryCount before the page starts.
	 */
	public boolean changeToStockInfoWithTab(int function, int starttab)
	{
		setBarVisible(false);
		Intent intent = new Intent(this, StockInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Function", function);
		bundle.putInt("starttab", starttab);
		intent.putExtras(bundle);

		if (function == 21)
			QLMobile.currentPageId = 21;
		else if (function == 17)
			QLMobile.currentPageId = 17;
		else if (function == 12)
			QLMobile.currentPageId = 12;
		else if (function == 110)
			QLMobile.currentPageId = 110;
		else if (function == 100) {
			QLMobile.currentPageId = 100;
		}
		else if (function == 120)
			QLMobile.currentPageId = 120;


		Logger.infoWithTag(TAG7, "changeToStockInfoView--->m_LastTabIndex = " + lastTabIndex +
				", pageid = " + QLMobile.currentPageId + ", func = " + function + ", starttab = " + starttab);
		QLMobile.retryCount = starttab;
		return startGroupActivity("Stock Info", intent);
	}

	/**
	 * tabChanged is false only while setCurrentTab runs, so listeners see this switch as a return
	 * from the stock page and not a user tap. After the switch, the trade tabs repeat the entry
	 * route from onTabChanged.
	 */
	public void backToLastTab()
	{
		// 从个股详情返回：这次切换不算用户点选底部页签，列表保留原状态
		tabChanged = false;
		setCurrentTab(lastTabIndex);
		tabChanged = true;

		Logger.infoWithTag(TAG7, "Back--->m_LastTabIndex = " + lastTabIndex);

		int menuId = getCurrentMenuId();
		if ((menuId == 6) || (menuId == 7)) {
			if ((app.smsVerifyMode != 0) && (!smsVerifying)) {
				loadSmsValue();

				if ((tradePhone != null) && (tradePhone.length() > 0) && (tradePassword != null) && (tradePassword.length() > 0)) {

					loadLoginView();
					configureTradeSession();

					startTradeSession(tradePhone, tradePassword);
				} else {
					changeToTradeSms();
				}
			} else if ((app.tradeLoggedIn)&&( app.tradeViewActive) && (app.tradeLoggedIn)) {

				if (QLMobile.shMarket)
					selectBarButton(selectedBarButton);
			}
			else{
				loadLoginView();
			}
		}
	}

	/**
	 * Clears returningToLogin and opens the stock trade host once; after that it only switches to
	 * menu 6. The bar and highlight are shown only when QLMobile.shMarket is true, but both trade
	 * flags are set in every case.
	 */
	public void changeToTrade()
	{
		returningToLogin = false;
		if (QLMobile.shMarket) {
			setBarVisible(true);
			highlightBarButton(barBtn1);
		}
		Logger.infoWithTag(TAG7, "changeToTrade m_CurMenuId = " + currentMenuId);

		if (app.stockTabHost == null)
		{
			Intent intent = new Intent(this, TradeTabHost_Trade.class);
			startGroupActivity("Trade", intent);
		}
		else {
			setCurrentTabByMenuId(6);
		}
		app.tradeLoggedIn = true;
		app.tradeViewActive = true;

	}

	/**
	 * Does nothing unless QLMobile.shMarket is true; the same holds for changeToFinance and
	 * changeToRzrq.
	 */
	public void changeToFund()
	{
		if (QLMobile.shMarket) {
			setBarVisible(true);
			highlightBarButton(barBtn2);

			Intent intent = new Intent(this, TradeTabHost_Fund.class);
			startGroupActivity("Fund", intent);
		}
	}

	public void changeToFinance()
	{
		if (QLMobile.shMarket) {
			setBarVisible(true);
			highlightBarButton(barBtn4);
			Intent intent = new Intent(this, TradeTabHost_Finance.class);
			startGroupActivity("Finance", intent);
		}
	}

	public void changeToRzrq()
	{
		if (QLMobile.shMarket) {
			// Unlike the fund and finance pages, RZRQ hides the sub-bar while it is open.
			setBarVisible(false);
			highlightBarButton(barBtn3);
			Intent intent = new Intent(this, TradeTabHost_RZRQ.class);
			startGroupActivity("RZRQ", intent);
		}
	}
	public void openLogin(){
		Intent intent = new Intent(this,System_LoginActivity.class);
		startActivity(intent);

	}


	/**
	 * Uses the same replace-the-content pattern as loadLoginView, under the id 交易短信验证, and also
	 * clears tradeViewActive.
	 */
	public void changeToTradeSms()
	{
		Logger.infoWithTag("MainTabHost", "changeToTradeSMS");
		app.tradeViewActive = false;

		contentLayout.removeAllViews();

		Intent intent = new Intent(this, TradeSMSActivity.class);
		Window w = localActivityManager.startActivity("交易短信验证", intent);
		View wv  = w.getDecorView();
		contentLayout.addView(wv, contentLayoutParams);
	}

	/**
	 * Does nothing unless both values are non-empty. It shows the progress dialog and keeps the
	 * credentials in memory only; they reach the trade_sms store when a message 200 with arg1 20
	 * arrives.
	 */
	public void startTradeSession(String number,String pwd)
	{
		if ((number != null) && (number.length() > 0) && (pwd != null) && (pwd.length() > 0))
		{
			showProgressDialog();

			tradePhone = number;
			tradePassword = pwd;
			app.tradeNet.setHandler(handler);
			app.tradeNet.sendAuthRequest(number, pwd);
		}
	}

	/**
	 * Writes the in-memory phone and password to the trade_sms store that loadSmsValue reads from.
	 */
	protected void saveSmsValue()
	{
		PrefStore systemSettings = new PrefStore(appContext, "trade_sms");
		systemSettings.putString("trade_sms_phone", tradePhone);
		systemSettings.putString("trade_sms_password", tradePassword);

		Logger.debugWithTag(TAG7, "saveSMSValue--->m_strPhone = " + tradePhone);
	}

	protected void loadSmsValue()
	{
		PrefStore systemSettings = new PrefStore(appContext, "trade_sms");
		tradePhone = systemSettings.getString("trade_sms_phone");
		tradePassword = systemSettings.getString("trade_sms_password");

		Logger.debugWithTag(TAG7, "getSMSValue--->m_strPhone = " + tradePhone);
	}

	/**
	 * Acts only when arg1 is 20: it clears smsVerifying, shows msg.obj as an alert if non-empty,
	 * and returns to the SMS screen.
	 */
	protected void handleRetError(Message msg)
	{
		Logger.debugWithTag(TAG7, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String) msg.obj);

		dismissProgressDialog();

		if (msg.arg1 == 20)
		{
			smsVerifying = false;
			String err = (String) msg.obj;
			if(err.length() > 0)
			{
                DialogUtil.showAlert(this, "提示", err);
			}
			else{
				Logger.errorWithTag(TAG7, "err.length()==" + err.length());
			}
			changeToTradeSms();
		}
	}

	/**
	 * Always shows the timeout dialog. arg1 0 or 20 then opens the SMS screen; otherwise arg2 1
	 * runs exitTrade. Any other combination only shows the dialog.
	 */
	protected void handleTimeout(Message msg)
	{
		Logger.debugWithTag(TAG7, "proc_MSG_TIMEOUT");

		dismissProgressDialog();

		new AlertDialog.Builder(this).setTitle(obnonia.qlmobile.guangfa.hk.R.string.trade_timeout_title)
				.setMessage(obnonia.qlmobile.guangfa.hk.R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();

		Logger.infoWithTag(TAG7, "proc_MSG_TIMEOUT--->msg.arg1 = " + msg.arg1);

		if ((msg.arg1 == 0) || (msg.arg1 == 20)) {
			changeToTradeSms();
		}
		else if (msg.arg2 == 1)
		{
			exitTrade();
		}
	}

	/**
	 * Follows the same rules as handleTimeout, but the dialog is not cancelable.
	 */
	protected void handleDisconnect(Message msg)
	{
		Logger.debugWithTag(TAG7, "proc_MSG_DISCONNECT");

		dismissProgressDialog();

		new AlertDialog.Builder(this).setTitle(obnonia.qlmobile.guangfa.hk.R.string.trade_disconnect_title)
				.setMessage(obnonia.qlmobile.guangfa.hk.R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();

		Logger.infoWithTag(TAG7, "proc_MSG_DISCONNECT--->msg.arg1 = " + msg.arg1);

		if ((msg.arg1 == 0) || (msg.arg1 == 20)) {
			changeToTradeSms();
		}
		else if (msg.arg2 == 1)
		{
			exitTrade();
		}
	}

	/**
	 * Gives app.tradeNet this handler before connecting, then reads the trade version string from
	 * resources.
	 */
	public void configureTradeSession()
	{
		app.tradeNet.setHandler(handler);
		app.tradeNet.connect();

		app.tradeVersion = getResources().getText(obnonia.qlmobile.guangfa.hk.R.string.trade_version).toString();
	}

	/**
	 * The field doubles as the "already showing" flag, so repeated calls create only one dialog;
	 * dismissProgressDialog resets it to null.
	 */
	protected void showProgressDialog()
	{
		if (progressDialog == null) {
			progressDialog = new Dialog(this, obnonia.qlmobile.guangfa.hk.R.style.Theme_TransparentDialog);
			progressDialog.setContentView(obnonia.qlmobile.guangfa.hk.R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	protected void dismissProgressDialog()
	{
		if ((progressDialog != null) && (progressDialog.isShowing()))
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Posts message 1200 with menu 3 and the sub-title id, then switches to menu 3. The queued
	 * message runs after the switch, so handleShortcutPage selects the sub-title on the page that
	 * is now current.
	 */
	public boolean shortcutToStockSort(int sub_title_id)
	{
		Intent intent = new Intent(this, StockSortList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sub_title_id", sub_title_id);
		intent.putExtras(bundle);

		Logger.infoWithTag(TAG7, "shortcut_changeToStockSort--->m_LastTabIndex = " + lastTabIndex + ", sub_title_id = " + sub_title_id);

		if (handler != null)
		{
			handler.obtainMessage(1200, 3, sub_title_id).sendToTarget();
		}

		setCurrentTabByMenuId(3);

		return true;
	}


	/**
	 * Also targets menu 3, so ids 14–20 land on the stock sort page's idGangGu section, not on
	 * menu 12.
	 */
	public boolean shortcutToHongkong(int sub_title_id)
	{
		Intent intent = new Intent(this, HongkongList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sub_title_id", sub_title_id);
		intent.putExtras(bundle);

		Logger.infoWithTag(TAG7, "shortcut_changeToHongkong--->m_LastTabIndex = " + lastTabIndex + ", sub_title_id = " + sub_title_id);

		if (handler != null)
		{
			handler.obtainMessage(1200, 3, sub_title_id).sendToTarget();
		}

		setCurrentTabByMenuId(3);

		return true;
	}

	/**
	 * Switches to the tab for menu_id, then selects the sub-title. For menu 3: 0 selects idZhiShu,
	 * 1–13 idHuShen plus that sub-button, and 14–20 idGangGu plus the hongKongView sub-button.
	 * Menus 5 and 12 pass the id straight to their page.
	 */
	private void handleShortcutPage(Message msg)
	{
		Logger.debugWithTag(TAG7, "proc_MSG_UPDATE_SHORTCUT_PAGE");
		int menu_id = msg.arg1;
		int sub_title_id = msg.arg2;

		int tabIndex = getTabIndexByMenuId(menu_id);
		checkCurrentTab(tabIndex);

		Logger.infoWithTag(TAG7, "proc_MSG_UPDATE_SHORTCUT_PAGE--->menu_id = " + menu_id + ", sub_title_id = " + sub_title_id);

		if (menu_id == 3)
		{
			if (sub_title_id == 0)
			{
				app.stockSortList.subTitleTop.setSelectedButtonById(StockSortList.idZhiShu);
			}
			else if ((sub_title_id >= 1) && (sub_title_id <= 13))
			{
				app.stockSortList.subTitleTop.setSelectedButtonById(StockSortList.idHuShen);
				app.stockSortList.subTitle.setSelectedButtonById(sub_title_id);
			}
			else if ((sub_title_id >= 14) && (sub_title_id <= 20))
			{
				app.stockSortList.subTitleTop.setSelectedButtonById(StockSortList.idGangGu);
				app.stockSortList.hongKongView.subTitle.setSelectedButtonById(sub_title_id);
			}

		}

		else if (menu_id == 5)
		{
			app.zhuliSortActivity.subTitle.setSelectedButtonById(sub_title_id);
		}
		// hk sort list page
		else if (menu_id == 12)
		{
			app.hongkongActivity.mSubTitle.setSelectedButtonById(sub_title_id);
		}

	}




	public void openTradeTs(int xysy){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, TradeTSActivity.class);
		bundle.putInt("xysy",xysy);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Creates the badge once, on the tab view for menu 14, and toggles a visible badge off before
	 * recounting. A count of 0 hides it; 3 shows "3". Each call also sends taps on the badge and
	 * on the tab view to the mail tab.
	 */
	public void refreshMailBadge(){

		View mailButton = getMoreTabView(14);
		if (mailBadge==null){
			mailBadge = new BadgeView(this, mailButton);
		}else{
			if(mailBadge.isShown()){
				mailBadge.toggle();
			}
		}
		int unreadCount = messageDb.countUnreadMails(app.userCode);
		if (unreadCount==0){
			mailBadge.setText("");
			mailBadge.hide();

		}else{
			mailBadge.setText(""+unreadCount);
			mailBadge.show();
		}
		mailBadge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTabByMenuId(14);
			}
		});
		mailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTabByMenuId(14);
			}
		});
		Logger.errorWithTag("message", "tabChange");
	}
	/**
	 * Cancels the status-bar notification with id 10003; both push dialogs call this when
	 * dismissed.
	 */
	public void cancelNotification()
	{

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(10003);
	}

    private BroadcastReceiver pushMsgReceiver;
    public static Dialog pushMsgDialog;
    /**
     * On receivePushMsg with pushMsgTag 1, shows a non-cancelable dialog whose two buttons post
     * message 1011 with arg1 1 or 0. Tag 2 opens the price alarm list directly, and any other tag
     * does nothing.
     */
    private void registerPushMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter("receivePushMsg");
        pushMsgReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                String title = intent.getStringExtra("pushMsgTitle");
                int pushTag = intent.getExtras().getInt("pushMsgTag");
                Logger.errorWithTag(TAG7, "registerMsgReciever--->pushTag = " + pushTag);
                if (pushTag == 1) {
                    if (pushMsgDialog != null && pushMsgDialog.isShowing()) {
                        pushMsgDialog.dismiss();
                    }
                    AlertDialog.Builder bulider = new AlertDialog.Builder(context);
                    bulider.setTitle("您有一条未读提醒");
                    bulider.setMessage(title);
                    bulider.setPositiveButton("查看", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Logger.errorWithTag(TAG7, "registerMsgReciever--->onClick");
                            Message msg = new Message();
                            msg.what = 1011;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    });
                    bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = new Message();
                            msg.what = 1011;
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                        }
                    });
                    pushMsgDialog = bulider.create();
                    pushMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelNotification();
                        }
                    });
                    pushMsgDialog.setCancelable(false);
                    pushMsgDialog.show();
                } else if (pushTag == 2) {

                    Intent priceAlarmIntent = new Intent(MainTabHost.this, System_PriceAlarmList.class);
                    startActivity(priceAlarmIntent);

                }


            }
        };
        registerReceiver(pushMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }



}
