/*
 * Holds process-wide state for the app: network clients and their server address lists, login and
 * rights flags, trade and quote settings, cached market data, and references to live screens that
 * other classes read and write directly. onCreate must run first; it reads qlmobile.cfg, trade.cfg
 * and hqlist.ini, builds the device identity, picks the trade requester by market, and loads the
 * watch list. The watch list is the main shared structure, edited by synchronized methods. The
 * add, insert, remove and move methods mark mSelfChanged, and all but addMyStockSilently start a
 * delayed upload that saves mystock.dat and sends the stock codes over mainNet. The three column
 * loaders parse trade, query and quote list layouts from ini sections on demand, using ConfigFile
 * fields set in onCreate.
 */
package obnonia.qlmobile.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import obnonia.qlmobile.config.AppConfigStore;
import obnonia.qlmobile.config.PasswordConfigTrade;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.AlarmSummary;
import obnonia.qlmobile.data.BranchInfo;
import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.DealItem;
import obnonia.qlmobile.data.DefaultOption;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.OptionValue;
import obnonia.qlmobile.data.Profile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.data.TriggerTime;
import obnonia.qlmobile.mail.MailDatabaseHelper;
import obnonia.qlmobile.model.DataEntry;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.Mail_Request;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.net.ShortTriple;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.push.PushManager;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.CrashHandler;
import obnonia.qlmobile.tools.FileStore;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ScreenUtils;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.HKTradeRequester;
import obnonia.qlmobile.trade.connection.NameCodeItem;
import obnonia.qlmobile.trade.connection.NameCountItem;
import obnonia.qlmobile.trade.connection.NameValueItem;
import obnonia.qlmobile.trade.connection.SHTradeRequester;
import obnonia.qlmobile.trade.connection.ServerEntry;
import obnonia.qlmobile.trade.connection.StatusItem;
import obnonia.qlmobile.trade.connection.TradeClient;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundKeepActivity;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.OpenAccountActivity;
import obnonia.qlmobile.trade.fund.OrderPlaceActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeKeepActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeQueryActivity;
import obnonia.qlmobile.trade.rzrq.RZRQTradeActivity;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeActivity;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.HongkongList;
import obnonia.qlmobile.ui.InfoDetailActivity;
import obnonia.qlmobile.ui.MailActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MyStockList;
import obnonia.qlmobile.ui.StockInfoActivity;
import obnonia.qlmobile.ui.StockSortList;
import obnonia.qlmobile.ui.ZhuliSortList;
import obnonia.qlmobile.view.FloatView;
import obnonia.qlmobile.view.IndexMarqueeView;

/**
 * Application with state, and getter/setter methods read by Activity.
 * Loads app configurations and user settings.
 * */
public class QLMobile extends Application implements Serializable {
	/**
	 * Set in onCreate from the HK_Price_Game key of qlmobile.cfg, defaulting to 0.
	 */
	public static int AppContext;//香港版详情列表走势中是否显示游戏
	/**
	 * Set in onCreate: false when trade.cfg names the hk market, true for any other market; static
	 * so it can be read without the instance.
	 */
	public static boolean shMarket;
	public static int lastErrorCode = -100;
	public static int retryCount = 0;
	/**
	 * Gates the telephony reads: getPhoneNumber, getPhoneId and buildDeviceId return empty strings
	 * while this is false, and it starts false.
	 */
	public static boolean phoneEnabled = false;
	public static long serverTime = 0L;

	/**
	 * Each address list is a 10-slot array paired with a count; the clear methods only reset the
	 * count, so old strings stay in the array until new adds overwrite them.
	 */
	public String[] mailAddrs;
	public int mailAddrCount;
	public global_net_class connection;
	public String[] mailNetAddrs;
	public int mailNetAddrCount;
	public String[] tradeAddrs;
	public int tradeAddrCount;
	public String[] backupAddrs;
	public int backupAddrCount;
	public String newsUrl;
	public String accountNo;
	public String sessionKey;
	public String deviceId;
	public boolean tradeReady;
	public String serverCode;
	public String userCode;
	public String pushToken;
	public String sessionId;
	public String versionName;		// 客户端版本
	public String user;
	/**
	 * Built in onCreate; port holds the product value, connectTimeout the platform value and
	 * retries the broker id from the config files, and saveProfile stores them under those
	 * meanings.
	 */
	public MailModels.ServiceConfig deviceInfo;
	public StockInfoActivity stockInfoActivity;
	public MyStockList myStockActivity;
	public StockSortList stockSortList;
	public ZhuliSortList zhuliSortActivity;
	public HongkongList hongkongActivity;
	public InfoDetailActivity detailActivity;
	public TradeTabHost_Trade stockTabHost;
	public TradeTabHost_Fund fundTabHost;
	public TradeTabHost_Finance tradeTabFinance;
	public TradeTabHost_RZRQ mTradeTabHost_RZRQ;
	public TradeActivity tradeActivity;
	public MailActivity mailActivity;
	public US_TradeBuySellActivity usBuySellActivity;
	public TradeBuySellActivity tradeBuySellActivity;
	public TradeIPOActivity tradeIpoActivity;
	public TradeKeepActivity tradeKeepActivity;
	public TradeQueryActivity tradeQueryActivity;
	public HGT_TradeBuySellActivity modifyPage;
	public SGT_TradeBuySellActivity sgtBuySellActivity;
	public BG_TradeBuySellActivity bgTradeBuySellActivity;
	public SH_TradeBuySellSpecActivity shSpecActivity;
	public SH_TradeBuySellActivity shTradeActivity;
	public SH_TradeKeepActivity shTradeKeepActivity;
	/**
	 * Filled by parseRights and zeroed by resetRights; hkRights can be 0, 1 or 2.
	 */
	public int hkRights;
	public int qualifyRights;
	public int l2Rights;
	public int otherRights;
	public AppConfigStore accountStore;
	public boolean tradeLoginShown;
	/**
	 * True when the watch list changed since getMyStockList last handed it out; onCreate starts it
	 * true.
	 */
	public boolean mSelfChanged;
	public int pageIndex;
	public ArrayList<AlarmMessage> alarmMessages;
	public Map<String, ArrayList<AlarmMessage>> groupedAlarms;
	public ArrayList<MarketData> indexList;
	public IndexMarqueeView indexMarqueeView;
	public ArrayList<OptionValue> optionValues;
	public OptionValue currentOption;
	public ArrayList<OptionValue> extraOptions;
	public OptionValue extraOption;
	public BrokerInfo broker;
	public ArrayList<TriggerTime> triggerTimes;
	public DefaultOption alertSetting;
	public ArrayList<AlarmMessage> alarmRecords;
	public AlarmSummary alarmSummary;
	public BranchInfo yybInfo;
	public MainTabHost mainActivity;
	public MailDatabaseHelper mailDbHelper;
	public TradeClient tradeClient;
	public TradeRequester tradeNet;
	public FundAccount session;
	public List<ServerEntry> subAccountList;
	public String tradeUser;
	public String tradePassword;
	public String tradeCapitalAccount;
	public boolean tradeLoggedIn;
	public boolean saveAccount;
	public boolean savePassword;
	public Map<String, String> tradeParams;
	public CharSequence[] tradeMenuLabels;
	public int tradeMenuCount;
	public ArrayList<MarketData> stockList;
	public Profile profile;
	public SharedPreferences tradeSettings;
	public int tradeMode;
	public boolean autoLogin;
	public boolean rememberAccount;
	public ConfigFile tradeConfig;
	public ConfigFile tradeListConfig;
	public SH_TradeQueryActivity shQueryActivity;
	public SH_TradeTransferActivity shTransferActivity;
	public OrderPlaceActivity orderPlaceActivity;
	public TradeSettingPreference tradeSettingActivity;
	public FundTradeActivity fundTradePage;
	public FundKeepActivity fundKeepActivity;
	public OpenAccountActivity openAccountActivity;
	public RZRQTradeActivity rzrqPage;
	public RR_TradeBuySellSpecActivity buySellSpecActivity;
	public RR_TradeBuySellActivity mRR_TradeBuySellActivity;
	public RR_TradeKeepActivity rrKeepActivity;
	public RR_TradeQueryActivity rrQueryActivity;
	public NameValueItem curSafeType;
	public NameCodeItem curAccountType;
	public NameCountItem curAccountAtt;
	public ArrayList<StatusItem> statusItems;
	public boolean sfcgFlag;
	public List<MailModels.ListItem> infoItems;
	public ConfigFile hqListConfig;
	public CharSequence[] hqColumnLabels;
	public CharSequence[] hqDetailLabels;
	public int[] hqDetailIds;
	public byte[] pushFields;
	public byte[] fixFields;
	public int[] hqSortIds;
	public ArrayList<String> titleList;
	public ArrayList<MailModels.Contact> contactList;
	public ConfigFile moreConfig;
	public CharSequence[] moreLabels;
	public int[] moreIndexes;
	public String[] moreValues;
	public int moreChoiceNum;
	public ConfigFile mailConfig;
	public CharSequence[] mailTitles;
	public int[] mailIds;
	public String[] mailValues;
	public CharSequence[] tradeColumnLabels;
	public CharSequence[] tradeDetailLabels;
	public int[] tradeDetailIds;
	/**
	 * Time value sent with the last watch-list upload, also restored from the mystock.dat header;
	 * it has the same units as getServerTimeMillis.
	 */
	public long lastUploadTime;
	public long timeOffset;			// 本地时间与服务器的时间偏差
	public FloatView floatView;
	public CharSequence[] queryColumnLabels;
	public CharSequence[] queryDetailLabels;
	public int[] queryDetailIds;
	public int[] querySortIds;
	public List<MailModels.ListItem> newsItems;
	/**
	 * Raised by addPushTag on every call, duplicates included, and zeroed with m_pendingB by
	 * resetPending.
	 */
	private int m_pendingA;
	private int m_pendingB;
	/**
	 * Watch list: each ByteSlot keeps the market type in high, expand mark in low, code in first
	 * and name in second; edits go through the synchronized methods below.
	 */
	private ArrayList<MailModels.ByteSlot> myStockList;
	private ArrayList<MailModels.ByteSlot> stockTrades;
	private ArrayList<MarketData> stockGroup;
	private MarketData currentQuote;
	private ArrayList<Quote> records;
	private ArrayList<StockDetailItem> notices;
	private ArrayList<DealItem> deals;
	private ArrayList<MailModels.Tick> priceAlerts;
	private ArrayList<MailModels.Tick> priceAlertsB;
	private MailModels.CountedText settingsHolder;
	private ArrayList<MarketData> pendingList;
	/**
	 * At most one pending upload timer exists, because scheduleUpload cancels the old one before
	 * creating another and cancelUpload drops it.
	 */
	private Timer mUploadTimer;
	private Timer m_quoteTimer;
	private ArrayList<MailModels.TradeLine> quoteFields;
	private ArrayList<MailModels.CodeItem> quoteRows;
	private ArrayList<MailModels.Contact> msgRows;
	public List<MailModels.ListItem> noticeItems;
	public List<MailModels.ListItem> reportItems;
	public List<MailModels.ListItem> columnItems;
	public List<MailModels.ListItem> topicItems;
	public boolean netConnected;
	public boolean mailPush;		//邮件推送
	public boolean tgAlarm;			//提醒功能
	public boolean messageAlarm;	//客户端定时提醒功能
	public boolean talkingDataEnable;
	public String talkingDataAppId;
	public String talkingDataChannelId;
	public DisplayMetrics displayMetrics;
	public int screenWidth;
	public String channel;
	public global_net_class serverNet;
	public String[] serverAddrs;
	public int serverAddrCount;
	public global_net_class mainNet;
	public String[] mainAddrs;
	public int mainAddrCount;
	public Mail_Request mailRequest;
	private byte[] lockBytes = new byte[0];
	public List<String> pushTags = new ArrayList<>();
	public int functionType = 0;
	public int platformValue = 0;
	public int smsQualify = 0;
	public boolean pushEnabled = true;
	public ShortTriple sortInfo = new ShortTriple();
	public List<Activity> activityList = new ArrayList<>();
	public boolean offlineMode = false;
	public boolean hasReceivedPosted = false;
	public boolean quoteLoaded = false;
	public boolean infoLoaded = false;
	public String fundAccountNo = "";
	public ArrayList<NameValueItem> safeTypeList = new ArrayList<>();
	public ArrayList<NameCodeItem> accountTypeList = new ArrayList<>();
	public ArrayList<NameCountItem> accountAttList = new ArrayList<>();
	public int ipoRiskDlg = 0;
	public int hkTradeLoginDlg = 0;
	public int settingWtmmqr = 0;
	public int tradeLoginMode = 0;
	public boolean financingEnabled = false;
	public boolean ipoEditSgslEnable = false;
	public int smsVerifyMode = 0;
	public int brokerId = 0;
	public int tradeType = 0;
	public boolean tradeListDefault = false;
	public Map<Integer, String> columnKeyMap = new HashMap<>();
	public ArrayList<Integer> displayColumnIds = new ArrayList<>();
	public ArrayList<ArrayList<Integer>> tradeColumnGroups = new ArrayList<>();
	public final boolean debugMode;
	public String ownerUser;	// 上传投资者
	public boolean uploadScheduled;
	public boolean dataLoaded;
	/**
	 * True while a timer upload is pending; uploadMyStock then reuses lastUploadTime instead of
	 * taking the current time.
	 */
	public boolean uploadDelayed;
	public final boolean secureMode;
	public boolean queryListDefault;
	public Map<Integer, String> queryDetailMap;
	public ArrayList<Integer> queryColumnIds;
	public ArrayList<ArrayList<Integer>> queryColumnGroups;
	public int touchIdEnabled;
	public boolean hqListDefault;
	public Map<Integer, String> hqDetailMap;
	public ArrayList<Integer> hqColumnIds;
	public ArrayList<ArrayList<Integer>> hqColumnGroups;
	public boolean mailLoaded;
	private MailModels.NameEntry settingsData;
	public boolean firstLaunch;
	public String lastMessage;
	private ArrayList<DataEntry> pushItems;
	public static int currentPageId;		// page shown by MainTabHost, read by StockInfoActivity
	public String password = "";		// quote login password
	public String previousUser = "";	// user before a login attempt, restored when it fails
	public boolean loginFlag;			// logged in to the quote server
	public String updateUrl = "";		// upgrade url from the login reply
	public String updateMessage = "";
	public boolean updateChecked;
	public int majorVersion;
	public int minorVersion;
	public BrokerInfo branch;			// chosen branch (yyb)
	public ArrayList<BrokerInfo> myStocks = new ArrayList<>();		// brokers, reply 144/0x28
	public ArrayList<BrokerInfo> myStockSub = new ArrayList<>();	// branches, reply 144/0x29
	public List<String> pushServers = new ArrayList<>();
	public List<MailModels.BrokerInfo> quoteStates = new ArrayList<>();
	public List<MailModels.BrokerInfo> staffList = new ArrayList<>();
	public List<MailModels.BrokerInfo> shareholderList = new ArrayList<>();
	public List<MailModels.BrokerInfo> groupList = new ArrayList<>();
	public List<MailModels.BrokerInfo> allBrokerList = new ArrayList<>();
	public List<MailModels.BrokerInfo> groupedBrokerList = new ArrayList<>();
	public int lastFlag;
	public Activity currentActivity;	// screen in front
	public boolean backFromStockInfo;
	public boolean backFromStockSetting;
	public boolean skipRefresh;
	public boolean skipNextRequest;		// skip the next list request once
	public boolean requesting;			// a trade list request is pending
	public boolean tradeViewActive;
	public boolean passwordFirstPopup;	// ask the trade password at the first order
	public boolean passwordCommit;		// confirm the trade password at each order
	public int tradeLockTimeout;		// minutes
	public boolean testMode;
	public boolean needRelogin;
	public boolean reloginConfirmed;
	public String tradeVersion;
	public int serverType;				// trade server region: 0 all, 1 mainland, 2 Hong Kong
	public String[] filteredAddresses;
	public int filteredAddressCount;
	public int tradeResultCode;		// total row count of the last trade list reply
	public Map<String, String> detailRow;	// row shown by TradeDetailActivity
	public CharSequence[] detailKeys;		// its field names, in order
	public boolean hideDetailButton;
	public ArrayList<PasswordConfigTrade.PasswordType> passwordTypes;

	private static final long DEFAULT_UPLOAD_DELAY = 5000L;		// 默认上传间隔=5秒

	/**
	 * Sets the two final flags and creates the collections that the config loaders clear, so those
	 * containers exist before onCreate; everything that needs a Context waits for onCreate.
	 */
	public QLMobile() {
		debugMode = false;
		ownerUser = "";
		uploadScheduled = false;
		dataLoaded = false;
		uploadDelayed = false;
		secureMode = true;
		queryListDefault = false;
		queryDetailMap = new HashMap<>();
		queryColumnIds = new ArrayList<>();
		queryColumnGroups = new ArrayList<>();
		touchIdEnabled = 0;
		hqListDefault = false;
		hqDetailMap = new HashMap<>();
		hqColumnIds = new ArrayList<>();
		hqColumnGroups = new ArrayList<>();
		mailLoaded = false;
		settingsData = new MailModels.NameEntry();
		firstLaunch = true;
		lastMessage = "";
		pushItems = new ArrayList<>();
	}

	/**
	 * Rebuilds the query list layout from section trade_<id> of tradeListConfig, so onCreate must
	 * have set that field. Detail keys d1..dN hold "label,id:extra" and fill queryDetailLabels,
	 * queryDetailIds and queryDetailMap. Column keys c1..cN carry the label first, up to three
	 * '|'-separated id:extra parts in the third comma field, and the sort id in the fourth.
	 */
	public void initTradeQueryConfig(int id) {
		Logger.infoWithTag("qlmobile", "initConfig_Trade");
		// Clearing first means a section with dn and cn both 0 leaves the layout empty instead of
		// keeping the previous id's columns; querySortIds is only replaced when cn is positive.
		queryDetailMap.clear();
		queryColumnIds.clear();
		queryColumnGroups.clear();
		queryColumnLabels = null;
		queryDetailLabels = null;
		queryDetailIds = null;
		String section = "trade_" + id;
		ConfigFile config = this.tradeListConfig;
		boolean noDetail = false;
		new String();
		new String();
		new String();
		new String();
		int detailNum = config.getInt(section, "dn", 0);
		if (detailNum > 0) {
			queryDetailLabels = new CharSequence[detailNum];
			queryDetailIds = new int[detailNum];
			for (int i = 0; i < detailNum; i++) {
				String value = config.getString(section, "d" + (i + 1), "");
				// The first empty entry ends the loop, so later slots stay null and are not put in
				// the map even if dn promised more.
				if (value == null || value.length() <= 0) {
					break;
				}
				queryDetailLabels[i] = ValueUtils.getField(value, 1, ',');
				String field = ValueUtils.getField(value, 2, ',');
				queryDetailIds[i] = ValueUtils.parseIntField(field, 1, ':');
				ValueUtils.getField(field, 2, ':');
				int detailId = queryDetailIds[i];
				new String();
				String label = queryDetailLabels[i].toString();
				queryDetailMap.put(detailId, label);
			}
		} else {
			// Recorded at the end in queryListDefault, telling readers the section has no detail
			// entries of its own.
			noDetail = true;
		}
		int columnNum = config.getInt(section, "cn", 0);
		if (columnNum > 0) {
			queryColumnLabels = new CharSequence[columnNum];
			querySortIds = new int[columnNum];
			// Without a detail section the detail arrays are sized by the column count instead.
			if (noDetail) {
				queryDetailLabels = new CharSequence[columnNum];
				queryDetailIds = new int[columnNum];
			}
			for (int i = 0; i < columnNum; i++) {
				ArrayList<Integer> list = new ArrayList<>();
				String value = config.getString(section, "c" + (i + 1), "");
				if (value == null || value.length() <= 0) {
					break;
				}
				queryColumnLabels[i] = ValueUtils.getField(value, 1, ',');
				// A sort id of 0 means none, and the first field id is used below. Example:
				// "Price,x,12:a|13:b,0" gives label Price, field ids 12 and 13, and sort id 12.
				querySortIds[i] = ValueUtils.parseIntField(value, 4, ',');
				String fields = ValueUtils.getField(value, 3, ',');
				String first = ValueUtils.getField(fields, 1, '|');
				if (first != null && first.length() > 0) {
					int fieldId = ValueUtils.parseIntField(first, 1, ':');
					queryColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					if (querySortIds[i] == 0) {
						querySortIds[i] = fieldId;
					}
					ValueUtils.getField(first, 2, ':');
				}
				String second = ValueUtils.getField(fields, 2, '|');
				if (second != null && second.length() > 0) {
					int fieldId = ValueUtils.parseIntField(second, 1, ':');
					queryColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(second, 2, ':');
				}
				String third = ValueUtils.getField(fields, 3, '|');
				if (third != null && third.length() > 0) {
					int fieldId = ValueUtils.parseIntField(third, 1, ':');
					queryColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(third, 2, ':');
				}
				// Each non-empty column entry adds one group, even when none of its three parts is
				// present, so groups stay aligned with queryColumnLabels up to the first empty
				// entry.
				queryColumnGroups.add(list);
			}
		}
		queryListDefault = noDetail;
	}

	/**
	 * Parses section hq_<id> of hqListConfig like initTradeQueryConfig, with two differences.
	 * Field ids sit in the second comma field, and the sort id in the third, defaulting to -1. The
	 * method also loads the field_push and field_fix byte lists.
	 */
	public void loadHeadConfig(int id) {
		hqDetailMap.clear();
		hqColumnIds.clear();
		hqColumnGroups.clear();
		hqColumnLabels = null;
		hqDetailLabels = null;
		hqDetailIds = null;
		String section = "hq_" + id;
		ConfigFile config = this.hqListConfig;
		boolean noDetail = false;
		new String();
		new String();
		new String();
		new String();
		int detailNum = config.getInt(section, "dn", 0);
		if (detailNum > 0) {
			hqDetailLabels = new CharSequence[detailNum];
			hqDetailIds = new int[detailNum];
			for (int i = 0; i < detailNum; i++) {
				String value = config.getString(section, "d" + (i + 1), "");
				if (value == null || value.length() <= 0) {
					break;
				}
				hqDetailLabels[i] = ValueUtils.getField(value, 1, ',');
				String field = ValueUtils.getField(value, 2, ',');
				hqDetailIds[i] = ValueUtils.parseIntField(field, 1, ':');
				ValueUtils.getField(field, 2, ':');
				int detailId = hqDetailIds[i];
				new String();
				String label = hqDetailLabels[i].toString();
				hqDetailMap.put(detailId, label);
			}
		} else {
			noDetail = true;
		}
		int columnNum = config.getInt(section, "cn", 0);
		if (columnNum > 0) {
			hqColumnLabels = new CharSequence[columnNum];
			hqSortIds = new int[columnNum];
			if (noDetail) {
				hqDetailLabels = new CharSequence[columnNum];
				hqDetailIds = new int[columnNum];
			}
			for (int i = 0; i < columnNum; i++) {
				ArrayList<Integer> list = new ArrayList<>();
				String value = config.getString(section, "c" + (i + 1), "");
				if (value == null || value.length() <= 0) {
					break;
				}
				hqColumnLabels[i] = ValueUtils.getField(value, 1, ',');
				// An entry "Name,5:n" with no third field gets -1 here and then takes 5 from its
				// first field part below.
				hqSortIds[i] = ValueUtils.getIntField(value, 3, ',', -1);
				String fields = ValueUtils.getField(value, 2, ',');
				String first = ValueUtils.getField(fields, 1, '|');
				if (first != null && first.length() > 0) {
					int fieldId = ValueUtils.parseIntField(first, 1, ':');
					hqColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					if (hqSortIds[i] == -1) {
						hqSortIds[i] = fieldId;
					}
					ValueUtils.getField(first, 2, ':');
				}
				String second = ValueUtils.getField(fields, 2, '|');
				if (second != null && second.length() > 0) {
					int fieldId = ValueUtils.parseIntField(second, 1, ':');
					hqColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(second, 2, ':');
				}
				String third = ValueUtils.getField(fields, 3, '|');
				if (third != null && third.length() > 0) {
					int fieldId = ValueUtils.parseIntField(third, 1, ':');
					hqColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(third, 2, ':');
				}
				hqColumnGroups.add(list);
			}
		}
		// field_push is a comma list of field ids; an empty or missing value leaves pushFields as
		// a previous call set it.
		String pushValue = config.getString(section, "field_push", "");
		Logger.infoWithTag("hq_cfg", "field_push = " + pushValue);
		String[] pushItemsText = pushValue.split(",");
		int pushCount = pushValue.length() > 0 ? pushItemsText.length : 0;
		if (pushCount > 0) {
			pushFields = new byte[pushCount];
			for (int i = 0; i < pushCount; i++) {
				try {
					// Ids above 127 fail Byte.parseByte; the fallback parses them as short and
					// narrows, so "200" becomes the byte -56. A value that is not a number fails
					// both and the exception leaves the method.
					pushFields[i] = Byte.parseByte(pushItemsText[i]);
				} catch (Exception e) {
					e.printStackTrace();
					pushFields[i] = (byte) Short.parseShort(pushItemsText[i]);
				}
			}
		}
		// field_fix follows the same rules as field_push and keeps its old array when empty.
		String fixValue = config.getString(section, "field_fix", "");
		Logger.infoWithTag("hq_cfg", "field_fix = " + fixValue);
		String[] fixItemsText = fixValue.split(",");
		int fixCount = fixValue.length() > 0 ? fixItemsText.length : 0;
		if (fixCount > 0) {
			fixFields = new byte[fixCount];
			for (int i = 0; i < fixCount; i++) {
				try {
					fixFields[i] = Byte.parseByte(fixItemsText[i]);
				} catch (Exception e) {
					e.printStackTrace();
					fixFields[i] = (byte) Short.parseShort(fixItemsText[i]);
				}
			}
		}
		hqListDefault = noDetail;
	}

	/**
	 * Builds the trade list layout from section trade_<id> of tradeListConfig into columnKeyMap,
	 * displayColumnIds, tradeColumnGroups and the trade label and id arrays. Unlike
	 * initTradeQueryConfig it reads only two '|' parts per column, keeps no sort ids, and when dn
	 * is 0 it fills each detail entry from the column itself.
	 */
	public void loadListConfig(int id) {
		Logger.infoWithTag("qlmobile", "initConfig--->id = " + id);
		columnKeyMap.clear();
		displayColumnIds.clear();
		tradeColumnGroups.clear();
		tradeColumnLabels = null;
		tradeDetailLabels = null;
		tradeDetailIds = null;
		String section = "trade_" + id;
		ConfigFile config = this.tradeListConfig;
		boolean noDetail = false;
		new String();
		new String();
		new String();
		new String();
		int detailNum = config.getInt(section, "dn", 0);
		if (detailNum > 0) {
			tradeDetailLabels = new CharSequence[detailNum];
			tradeDetailIds = new int[detailNum];
			for (int i = 0; i < detailNum; i++) {
				String value = config.getString(section, "d" + (i + 1), "");
				if (value == null || value.length() <= 0) {
					break;
				}
				tradeDetailLabels[i] = ValueUtils.getField(value, 1, ',');
				String field = ValueUtils.getField(value, 2, ',');
				tradeDetailIds[i] = ValueUtils.parseIntField(field, 1, ':');
				ValueUtils.getField(field, 2, ':');
				int detailId = tradeDetailIds[i];
				new String();
				String label = tradeDetailLabels[i].toString();
				columnKeyMap.put(detailId, label);
			}
		} else {
			noDetail = true;
		}
		int columnNum = config.getInt(section, "cn", 0);
		if (columnNum > 0) {
			tradeColumnLabels = new CharSequence[columnNum];
			if (noDetail) {
				tradeDetailLabels = new CharSequence[columnNum];
				tradeDetailIds = new int[columnNum];
			}
			for (int i = 0; i < columnNum; i++) {
				ArrayList<Integer> list = new ArrayList<>();
				String value = config.getString(section, "c" + (i + 1), "");
				if (value == null || value.length() <= 0) {
					break;
				}
				tradeColumnLabels[i] = ValueUtils.getField(value, 1, ',');
				String fields = ValueUtils.getField(value, 3, ',');
				String first = ValueUtils.getField(fields, 1, '|');
				if (first != null && first.length() > 0) {
					int fieldId = ValueUtils.parseIntField(first, 1, ':');
					displayColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(first, 2, ':');
					if (noDetail) {
						// without a detail section, the first column field doubles as the detail entry
						tradeDetailLabels[i] = tradeColumnLabels[i];
						tradeDetailIds[i] = fieldId;
						new String();
						String label = tradeDetailLabels[i].toString();
						columnKeyMap.put(fieldId, label);
					}
				}
				String second = ValueUtils.getField(fields, 2, '|');
				if (second != null && second.length() > 0) {
					int fieldId = ValueUtils.parseIntField(second, 1, ':');
					displayColumnIds.add(Integer.valueOf(fieldId));
					list.add(Integer.valueOf(fieldId));
					ValueUtils.getField(second, 2, ':');
				}
				tradeColumnGroups.add(list);
			}
		}
		// True when the detail entries above were taken from the columns instead of a detail
		// section.
		tradeListDefault = noDetail;
	}

	/**
	 * Initializes state in a fixed order: crash reporting, screen width, server address rotation,
	 * config flags, version, device identity, caches and the watch list, mail and quote configs,
	 * the trade requester, then the more-menu defaults and push manager. Later steps read earlier
	 * ones; initMoreChoices, for one, needs deviceInfo.port.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.infoWithTag("qlmobile", "onCreate");
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		CrashHandler.getInstance().init(getApplicationContext());
		displayMetrics = ScreenUtils.getDisplayMetrics(getApplicationContext());
		// Keeps 10 pixels back from the full display width.
		screenWidth = displayMetrics.widthPixels - 10;
		serverNet = new global_net_class(this);
		serverAddrs = new String[10];
		serverAddrCount = 0;
		ConfigFile appConfigFile = new ConfigFile(getApplicationContext(), "qlmobile.cfg");
		// Low 8 bits of the clock, a value from 0 to 255, pick which configured server is added
		// first.
		int start = (int) (System.currentTimeMillis() & 0xffL);
		String[] addrs = new String[10];
		int addrNum = 0;
		// Reads addr1, addr2 and so on until the first empty key or 10 entries.
		while (true) {
			if (addrNum >= 10) {
				break;
			}
			String addr = appConfigFile.getString("server", "addr" + (addrNum + 1), "");
			if (addr.length() <= 0) {
				break;
			}
			addrs[addrNum] = addr;
			addrNum++;
		}
		// add the configured servers in rotated order, starting from a time-based offset
		int added = 0;
		// Example: 3 addresses and start 200 give index 2, then 0, then 1, because start becomes
		// the next index and the modulo wraps it. With no address configured the loop body, and
		// its modulo, never runs.
		while (added < addrNum) {
			int index = start % addrNum;
			addServerAddr(addrs[index]);
			added++;
			start = index + 1;
		}
		serverNet.sortItems(serverAddrs, serverAddrCount);
		AppContext = appConfigFile.getInt("HK_Price_Game", "HK_Price_Game", 0);
		mailDbHelper = new MailDatabaseHelper(getApplicationContext(), getVersionCode());
		infoItems = new ArrayList<>();
		newsItems = new ArrayList<>();
		noticeItems = new ArrayList<>();
		reportItems = new ArrayList<>();
		columnItems = new ArrayList<>();
		topicItems = new ArrayList<>();
		newsUrl = appConfigFile.getString("server", "news", "");
		functionType = appConfigFile.getInt("product", "value", 0);
		talkingDataEnable = appConfigFile.getInt("talingdata", "enable", 0) == 1;
		talkingDataAppId = appConfigFile.getString("talingdata", "appid", "");
		talkingDataChannelId = appConfigFile.getString("talingdata", "channelid", "");
		platformValue = appConfigFile.getInt("platform", "value", 5);
		smsQualify = appConfigFile.getInt("function", "sms_qualify", 0);
		mailPush = appConfigFile.getInt("mail_push", "enable", 0) == 1;
		tgAlarm = appConfigFile.getInt("tgalarm", "enable", 0) == 1;
		messageAlarm = appConfigFile.getInt("messagealarm", "enable", 0) == 1;
		mainNet = new global_net_class(this);
		mainAddrs = new String[10];
		mainAddrCount = 0;
		sessionKey = new String();
		deviceId = new String();
		user = new String();
		userCode = new String();
		sessionId = new String();
		versionName = getResources().getText(obnonia.qlmobile.guangfa.hk.R.string.version).toString();
		try {
			// A version name like "2.5.1" gives major 2 and minor 5, a single part gives minor 0,
			// and a failure keeps whatever was set before it, 0 by default.
			String[] versionParts = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
			majorVersion = Integer.parseInt(versionParts[0]);
			minorVersion = versionParts.length > 1 ? Integer.parseInt(versionParts[1]) : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		tradeReady = false;
		l2Rights = 0;
		hkRights = 0;
		otherRights = 0;
		deviceInfo = new MailModels.ServiceConfig();
		deviceInfo.host = getResources().getText(obnonia.qlmobile.guangfa.hk.R.string.version).toString();
		deviceInfo.path = buildDeviceId();
		deviceInfo.deviceToken = getSavedDeviceToken();
		// A saved token is reused only if it is non-blank and at least 16 characters; otherwise a
		// new one is built, mode is set to 0, and a non-empty result is stored for later launches.
		if (deviceInfo.deviceToken == null || "".equals(deviceInfo.deviceToken.trim()) || deviceInfo.deviceToken.length() < 16) {
			deviceInfo.deviceToken = buildDeviceToken();
			deviceInfo.mode = 0;
			if (deviceInfo.deviceToken != null && deviceInfo.deviceToken.length() > 0) {
				new PrefStore(getApplicationContext(), "deviceToken").putString("deviceToken", deviceInfo.deviceToken);
			}
		}
		// These repeat the product and platform values already read into functionType and
		// platformValue above.
		deviceInfo.port = appConfigFile.getInt("product", "value", 0);
		deviceInfo.connectTimeout = appConfigFile.getInt("platform", "value", 5);
		myStockList = new ArrayList<>();
		stockTrades = new ArrayList<>();
		stockGroup = new ArrayList<>();
		currentQuote = new MarketData();
		alarmMessages = new ArrayList<>();
		groupedAlarms = new HashMap<>();
		records = new ArrayList<>();
		deals = new ArrayList<>();
		notices = new ArrayList<>();
		priceAlerts = new ArrayList<>();
		priceAlertsB = new ArrayList<>();
		settingsHolder = new MailModels.CountedText();
		pendingList = new ArrayList<>();
		profile = new Profile();
		optionValues = new ArrayList<>();
		extraOptions = new ArrayList<>();
		triggerTimes = new ArrayList<>();
		alarmRecords = new ArrayList<>();
		alertSetting = new DefaultOption();
		alarmSummary = new AlarmSummary();
		yybInfo = new BranchInfo();
		indexList = new ArrayList<>();
		// Three fixed index entries with market types 1, 2 and 3 and their index codes.
		MarketData shIndex = new MarketData();
		shIndex.marketLabel = "\u6caa";
		shIndex.marketType = 1;
		shIndex.marketCode = "000001";
		indexList.add(shIndex);
		MarketData szIndex = new MarketData();
		szIndex.marketLabel = "\u6df1";
		szIndex.marketType = 2;
		szIndex.marketCode = "399001";
		indexList.add(szIndex);
		MarketData hkIndex = new MarketData();
		hkIndex.marketLabel = "\u6e2f";
		hkIndex.marketType = 3;
		hkIndex.marketCode = "999999";
		indexList.add(hkIndex);
		// When mystock.dat can't be read, stock.dat or two default entries are loaded instead and
		// uploadScheduled is set.
		if (loadMyStockDataEx() < 0) {
			loadMyStockFile();
			uploadScheduled = true;
		}
		mSelfChanged = true;
		titleList = new ArrayList<>();
		contactList = new ArrayList<>();
		quoteFields = new ArrayList<>();
		quoteRows = new ArrayList<>();
		msgRows = new ArrayList<>();
		mailRequest = new Mail_Request(this);
		mailAddrs = new String[10];
		mailAddrCount = 0;
		connection = new global_net_class(this);
		mailNetAddrs = new String[10];
		mailNetAddrCount = 0;
		hqListConfig = new ConfigFile(getApplicationContext(), "hqlist.ini");
		tradeConfig = new ConfigFile(getApplicationContext(), "trade.cfg");
		tradeAddrs = new String[10];
		tradeAddrCount = 0;
		// trade.cfg flags are 0/1 ints; the two ipo_edit_* flags default to enabled, the others to
		// 0.
		sfcgFlag = tradeConfig.getInt("function", "sfcg", 0) == 1;
		brokerId = tradeConfig.getInt("main", "qsdm", 0);
		deviceInfo.retries = brokerId;
		String market = tradeConfig.getString("main", "market", "sh");
		ipoRiskDlg = tradeConfig.getInt("main", "ipo_risk_dlg", 0);
		hkTradeLoginDlg = tradeConfig.getInt("main", "hk_trade_login_dlg", 0);
		tradeLoginMode = tradeConfig.getInt("main", "trade_group_account", 0);
		settingWtmmqr = tradeConfig.getInt("main", "setting_wtmmqr", 0);
		financingEnabled = tradeConfig.getInt("main", "ipo_edit_rz_enable", 1) == 1;
		ipoEditSgslEnable = tradeConfig.getInt("main", "ipo_edit_sgsl_enable", 1) == 1;
		smsVerifyMode = tradeConfig.getInt("main", "trade_sms_qualify", 0);
		statusItems = new ArrayList<>();
		accountStore = AppConfigStore.getInstance(getApplicationContext());
		// Market hk in any letter case selects the HK requester and tradelist_hk.ini; any other
		// value, including the default sh, selects the SH pair.
		if (market.compareToIgnoreCase("hk") == 0) {
			tradeNet = new HKTradeRequester(this);
			shMarket = false;
			tradeListConfig = new ConfigFile(getApplicationContext(), "tradelist_hk.ini");
		} else {
			tradeNet = new SHTradeRequester(this);
			shMarket = true;
			tradeListConfig = new ConfigFile(getApplicationContext(), "tradelist_sh.ini");
		}
		// tradeClient and tradeNet refer to the same requester object, so setTradeHandler affects
		// both.
		tradeClient = tradeNet;
		tradeLoginShown = false;
		session = new FundAccount();
		tradeUser = new String();
		tradePassword = new String();
		tradeCapitalAccount = new String();
		tradeLoggedIn = false;
		saveAccount = true;
		savePassword = false;
		stockList = new ArrayList<>();
		// Must follow the deviceInfo setup because it branches on deviceInfo.port.
		initMoreChoices();
		PushManager.getInstance().init(getApplicationContext());
		touchIdEnabled = appConfigFile.getInt("TouchID", "enable", 0);
	}

	/**
	 * "phone" is the telephony service name; the result is empty unless phoneEnabled.
	 */
	public String getPhoneNumber() {
		return phoneEnabled ? ((TelephonyManager) getSystemService("phone")).getLine1Number() : "";
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info, with no phoneEnabled check.
	 */
	public String getMacAddress() {
		return ((WifiManager) getSystemService("wifi")).getConnectionInfo().getMacAddress();
	}

	public String getPhoneId() {
		return phoneEnabled ? ((TelephonyManager) getSystemService("phone")).getDeviceId() : "";
	}

	public String getLocalIp() {
		try {
			Iterator iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			while (iterator.hasNext()) {
				for (InetAddress address : Collections.list(((NetworkInterface) iterator.next()).getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						address.getHostAddress().toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resets only the count; addMainAddr then overwrites slots from index 0.
	 */
	public void clearMainAddrs() {
		mainAddrCount = 0;
	}

	/**
	 * Returns early when the same String object is already stored, then appends while fewer than
	 * 10 are held; extra addresses are dropped without notice.
	 */
	public void addMainAddr(String addr) {
		for (int i = 0; i < mainAddrCount; i++) {
			if (mainAddrs[i] == addr) {
				return;
			}
		}
		if (mainAddrCount < mainAddrs.length) {
			mainAddrs[mainAddrCount] = addr;
			mainAddrCount++;
		}
	}

	public void clearTradeServers() {
		tradeAddrCount = 0;
	}

	/**
	 * Same rules as addMainAddr, applied to tradeAddrs.
	 */
	public void addTradeServer(String addr) {
		for (int i = 0; i < tradeAddrCount; i++) {
			if (tradeAddrs[i] == addr) {
				return;
			}
		}
		if (tradeAddrCount < tradeAddrs.length) {
			tradeAddrs[tradeAddrCount] = addr;
			tradeAddrCount++;
		}
	}

	public void clearMailAddrs() {
		mailAddrCount = 0;
	}

	/**
	 * Same rules as addMainAddr, applied to mailAddrs.
	 */
	public void addMailAddr(String addr) {
		for (int i = 0; i < mailAddrCount; i++) {
			if (mailAddrs[i] == addr) {
				return;
			}
		}
		if (mailAddrCount < mailAddrs.length) {
			mailAddrs[mailAddrCount] = addr;
			mailAddrCount++;
		}
	}

	public void clearMailNetAddrs() {
		mailNetAddrCount = 0;
	}

	/**
	 * Same rules as addMainAddr, applied to mailNetAddrs.
	 */
	public void addMailNetAddr(String addr) {
		for (int i = 0; i < mailNetAddrCount; i++) {
			if (mailNetAddrs[i] == addr) {
				return;
			}
		}
		if (mailNetAddrCount < mailNetAddrs.length) {
			mailNetAddrs[mailNetAddrCount] = addr;
			mailNetAddrCount++;
		}
	}

	/**
	 * Same rules as addMainAddr; onCreate fills serverAddrs through this in rotated order.
	 */
	public void addServerAddr(String addr) {
		for (int i = 0; i < serverAddrCount; i++) {
			if (serverAddrs[i] == addr) {
				return;
			}
		}
		if (serverAddrCount < serverAddrs.length) {
			serverAddrs[serverAddrCount] = addr;
			serverAddrCount++;
		}
	}

	public void resetPending() {
		m_pendingA = 0;
		m_pendingB = 0;
	}

	/**
	 * Counts every call in m_pendingA, but adds srcCode to pushTags only once.
	 */
	public void addPushTag(String srcCode) {
		m_pendingA++;
		if (!pushTags.contains(srcCode)) {
			pushTags.add(srcCode);
		}
	}

	/**
	 * mainNet also carries watch-list uploads and is closed by logout.
	 */
	public global_net_class getNet() {
		return mainNet;
	}

	/**
	 * Handlers are per client: this targets mainNet, setNetHandler connection, setServerHandler
	 * serverNet, setMailHandler the mail request and setTradeHandler the trade requester.
	 */
	public void setHandler(Handler handler) {
		Logger.debugWithTag("LALA", "--------setMainHandler-------handler = " + handler);
		mainNet.setHandler(handler);
	}

	public Handler getHandler() {
		return mainNet.getHandler();
	}

	public Mail_Request getMailRequest() {
		return mailRequest;
	}

	public void setMailHandler(Handler handler) {
		mailRequest.setHandler(handler);
	}

	public void setNetHandler(Handler handler) {
		connection.setHandler(handler);
	}

	public void setServerHandler(Handler handler) {
		serverNet.setHandler(handler);
	}

	public void setTradeHandler(Handler handler) {
		tradeNet.setHandler(handler);
	}

	/**
	 * Scans up to 100 comma fields and stops at the first one parsed as 0. Code 30 sets l2Rights,
	 * 31 and 32 set hkRights to 1 or 2, and 49 sets qualifyRights; later codes win, so "31,32"
	 * gives hkRights 2. otherRights is left alone.
	 */
	public void parseRights(String rights) {
		int i = 0;
		l2Rights = 0;
		hkRights = 0;
		qualifyRights = 0;
		for (; i < 100; i++) {
			int right = ValueUtils.parseIntField(rights, i + 1, ',');
			if (right == 0) {
				break;
			}
			if (right == 30) {
				l2Rights = 1;
			} else if (right == 31) {
				hkRights = 1;
			} else if (right == 32) {
				hkRights = 2;
			} else if (right == 49) {
				qualifyRights = 1;
			}
		}
		Logger.infoWithTag("qlmobile", "--------m_l2rights = " + l2Rights + "--------");
		Logger.infoWithTag("qlmobile", "--------m_hkrights = " + hkRights + "--------");
	}

	/**
	 * The getters below return the live cached lists, so a change made by one caller is seen by
	 * every other reader.
	 */
	public ArrayList<MarketData> getMarketDataList() {
		return pendingList;
	}

	public ArrayList<MarketData> getStockList() {
		return stockGroup;
	}

	public MarketData getCurrentStock() {
		return currentQuote;
	}

	public void setCurrentStock(MarketData currentQuote) {
		this.currentQuote = currentQuote;
	}

	public int getTrendCount() {
		return records.size();
	}

	public ArrayList<Quote> getTrendList() {
		return records;
	}

	/**
	 * Out-of-range positions give null instead of throwing.
	 */
	public Quote getTrendItem(int pos) {
		return pos >= 0 && pos < getTrendCount() ? records.get(pos) : null;
	}

	public void clearTrendCache() {
		records.clear();
	}

	public ArrayList<DealItem> getDealList() {
		return deals;
	}

	public int getDealCount() {
		return deals.size();
	}

	/**
	 * K-line items are kept in the deals list; bad positions give null.
	 */
	public DealItem getKLineItem(int pos) {
		return pos >= 0 && pos < getDealCount() ? deals.get(pos) : null;
	}

	public void clearKLineCache() {
		deals.clear();
	}

	public ArrayList<StockDetailItem> getDetailList() {
		return notices;
	}

	public void clearDetailCache() {
		notices.clear();
	}

	public ArrayList<MailModels.Tick> getRadarList() {
		return priceAlerts;
	}

	public void clearRadarCache() {
		priceAlerts.clear();
	}

	public ArrayList<MailModels.Tick> getPriceAlertsB() {
		return priceAlertsB;
	}

	public void clearPriceAlertsB() {
		priceAlertsB.clear();
	}

	public MailModels.CountedText getSettingsHolder() {
		return settingsHolder;
	}

	public ArrayList<MailModels.ByteSlot> getSearchResults() {
		return stockTrades;
	}

	public void clearSearchResults() {
		stockTrades.clear();
	}

	/**
	 * Handing out the list counts as consuming the change, so mSelfChanged is cleared here.
	 */
	public synchronized ArrayList<MailModels.ByteSlot> getMyStockList() {
		Logger.errorWithTag("qlmobile", "getMyStockList--->mSelfChanged = false");
		mSelfChanged = false;
		return myStockList;
	}

	public synchronized int getMyStockCount() {
		return myStockList.size();
	}

	/**
	 * Not synchronized and unchecked: a bad position throws IndexOutOfBoundsException.
	 */
	public MailModels.ByteSlot getMyStockAt(int pos) {
		return myStockList.get(pos);
	}

	public synchronized void clearMyStock() {
		myStockList.clear();
	}

	/**
	 * Positions out of range are ignored; no change is flagged and no upload is scheduled.
	 */
	public synchronized void updateMyStock(int pos, MarketData data) {
		if (pos >= 0 && pos < getMyStockCount()) {
			MailModels.ByteSlot item = myStockList.get(pos);
			item.high = data.marketType;
			item.low = data.expandMark;
			item.first = data.marketCode;
			item.second = data.marketLabel;
		}
	}

	/**
	 * Returns -2 when 1000 entries are held and -1 when the same code and market type exist.
	 * Otherwise it stores a new ByteSlot built from the quote, flags the change, restarts the
	 * 5-second upload timer and returns 0.
	 */
	public synchronized int addMyStockFromQuote(MarketData data) {
		if (myStockList.size() >= 1000) {
			return -2;
		}
		if (hasMyStock(data.marketCode, data.marketType)) {
			return -1;
		}
		MailModels.ByteSlot item = new MailModels.ByteSlot();
		item.high = data.marketType;
		item.low = data.expandMark;
		item.first = data.marketCode;
		item.second = data.marketLabel;
		myStockList.add(item);

		mSelfChanged = true;
		scheduleUpload();

		return 0;
	}

	/**
	 * Same checks as addMyStockFromQuote; the fields go into a new slot, so later changes to data
	 * don't reach the list.
	 */
	public synchronized int addMyStock(MailModels.ByteSlot data) {
		if (myStockList.size() >= 1000) {
			return -2;
		}
		if (hasMyStock(data.first, data.high)) {
			return -1;
		}
		MailModels.ByteSlot item = new MailModels.ByteSlot();
		item.high = data.high;
		item.low = data.low;
		item.first = data.first;
		item.second = data.second;
		myStockList.add(item);

		mSelfChanged = true;
		scheduleUpload();

		return 0;
	}

	/**
	 * Like addMyStock but without scheduling an upload; the change is still flagged.
	 */
	public synchronized int addMyStockSilently(MailModels.ByteSlot data) {
		if (myStockList.size() >= 1000) {
			return -2;
		}
		if (hasMyStock(data.first, data.high)) {
			return -1;
		}
		MailModels.ByteSlot item = new MailModels.ByteSlot();
		item.high = data.high;
		item.low = data.low;
		item.first = data.first;
		item.second = data.second;
		myStockList.add(item);

		mSelfChanged = true;

		return 0;
	}

	/**
	 * Like addMyStock at position idx; an idx outside 0 to size throws from ArrayList.add.
	 */
	public synchronized int insertMyStock(int idx, MailModels.ByteSlot data) {
		if (myStockList.size() >= 1000) {
			return -2;
		}
		if (hasMyStock(data.first, data.high)) {
			return -1;
		}
		MailModels.ByteSlot item = new MailModels.ByteSlot();
		item.high = data.high;
		item.low = data.low;
		item.first = data.first;
		item.second = data.second;
		myStockList.add(idx, item);

		mSelfChanged = true;
		scheduleUpload();

		return 0;
	}

	/**
	 * Matches on both code and market type and removes the first hit; returns -1 when absent.
	 */
	public synchronized int removeMyStock(MailModels.ByteSlot data) {
		int pos = -1;
		for (int i = 0; i < myStockList.size(); ++i) {
			if (myStockList.get(i).first.compareTo(data.first) == 0 && myStockList.get(i).high == data.high) {
				pos = i;
				break;
			}
		}
		if (pos < 0) {
			return -1;
		}
		myStockList.remove(pos);

		mSelfChanged = true;
		scheduleUpload();

		return 0;
	}

	/**
	 * Returns 0 or throws for a bad position; it never returns -1.
	 */
	public synchronized int removeMyStockAt(int pos) {
		myStockList.remove(pos);

		mSelfChanged = true;
		scheduleUpload();

		return 0;
	}

	/**
	 * Both code and market type must match, so the same code under another market counts as a
	 * different stock.
	 */
	public synchronized boolean hasMyStock(String code, int marketType) {
		boolean val = false;
		for (int i = 0; i < myStockList.size(); ++i) {
			if (myStockList.get(i).first.compareTo(code) == 0 && myStockList.get(i).high == marketType) {
				val = true;
				break;
			}
		}
		return val;
	}

	/**
	 * to indexes the list after removal: moving 0 to 2 in [A, B, C] gives [B, C, A].
	 */
	public synchronized void moveMyStock(int from, int to) {
		MailModels.ByteSlot item = myStockList.get(from);
		myStockList.remove(from);
		myStockList.add(to, item);

		mSelfChanged = true;
		scheduleUpload();
	}

	/**
	 * Reads stock.dat, which has no user and time header: a short count, then per entry a market
	 * byte, an 8-byte code field, a short name length and that many UTF-8 name bytes. A failed
	 * read adds market 1 code 000001 and market 2 code 399001. Entries are appended to the list,
	 * not replacing it.
	 */
	public synchronized void loadMyStockFile() {
		FileStore fs = new FileStore(getApplicationContext());
		int size = fs.getFileSize("stock.dat");
		byte[] data = new byte[size + 1];
		Logger.debugWithTag("qlmobile", "ReadMyStockData -- size: " + size);
		if (fs.readFile("stock.dat", data) != -1) {
			int pos = 0;
			short num = ByteUtils.getShort(data, pos);
			pos += 2;
			for (int i = 0; i < num; i++) {
				byte markettype = ByteUtils.getByte(data, pos);
				pos += 1;
				int j = ValueUtils.boundedStrLength(data, pos, 8);
				String stockcode = new String(data, pos, j);
				pos += 8;
				short len = ByteUtils.getShort(data, pos);
				pos += 2;
				byte[] buf = new byte[len];
				ByteUtils.copyBytes(data, pos, buf, 0, len);
				String stockname = EncodingUtils.getString(buf, "UTF-8");
				pos += len;

				MailModels.ByteSlot item = new MailModels.ByteSlot();
				item.high = markettype;
				item.first = stockcode;
				item.second = stockname;
				myStockList.add(item);
			}
		} else {
			MailModels.ByteSlot item = new MailModels.ByteSlot();
			item.high = 1;
			item.first = "000001";
			myStockList.add(item);
			item = new MailModels.ByteSlot();
			item.high = 2;
			item.first = "399001";
			myStockList.add(item);
		}
	}

	/**
	 * Adds timeOffset to the local date-time key; uploads pass the result through unpackDate and
	 * unpackTime.
	 */
	public long getServerTimeMillis() { return (ValueUtils.currentDateTimeKey() + timeOffset); }

	public long getLastUploadTime() { return lastUploadTime; }

	/**
	 * Writes mystock.dat: 30 bytes of userCode, the 8-byte dateTime, a short count, then entries
	 * in the stock.dat layout. Only the pos bytes actually used are saved, and a failed save is
	 * just logged.
	 */
	public synchronized void saveMyStockData(long dateTime) {
		int num = myStockList.size();
		Logger.errorWithTag("qlmobile", "SaveMyStockData_Ex--->num = " + num);
		int size = 10 + 30;
		for (int i = 0; i < num; i++) {
			size += 1 + 8 + 2 + myStockList.get(i).second.getBytes().length;
		}
		// Example: two entries with 4-byte names need 40 + 2 × 15 = 70 bytes; the buffer is
		// max(70, 100) = 100 and 70 bytes are written.
		byte[] data = new byte[Math.max(size, 30 * num + 10 + 30)];
		int pos = 0;
		ByteUtils.writeBytes(data, pos, userCode.getBytes(), 0, userCode.length());
		pos += 30;
		ByteUtils.writeLong(data, pos, dateTime);
		pos += 8;
		ByteUtils.putShort(data, pos, (short) num);
		pos += 2;
		for (int i = 0; i < num; i++) {
			data[pos] = myStockList.get(i).high;
			pos += 1;
			byte[] buf = myStockList.get(i).first.getBytes();
			// Codes longer than 8 bytes are cut to 8, and the field always advances by 8.
			ByteUtils.writeBytes(data, pos, buf, 0, Math.min(buf.length, 8));
			pos += 8;
			buf = myStockList.get(i).second.getBytes();
			int len = buf.length;
			ByteUtils.putShort(data, pos, (short) len);
			pos += 2;
			ByteUtils.writeBytes(data, pos, buf, 0, len);
			pos += len;
		}
		FileStore fs = new FileStore(getApplicationContext());
		try {
			fs.saveToFile("mystock.dat", data, pos);
			Logger.infoWithTag("qlmobile", "SaveMyStockData_Ex Success!");
		} catch (Exception e) {
			Logger.errorWithTag("qlmobile", "SaveMyStockData_Ex Error!");
		}
	}

	/**
	 * Reads mystock.dat in saveMyStockData's layout, sets ownerUser and lastUploadTime from the
	 * header and appends the entries. Returns -1 when the file can't be read, else 0.
	 */
	public synchronized int loadMyStockDataEx() {
		FileStore fs = new FileStore(getApplicationContext());
		int size = fs.getFileSize("mystock.dat");
		byte[] data = new byte[size + 1];
		Logger.debugWithTag("qlmobile", "ReadMyStockData_Ex -- size: " + size);
		if (fs.readFile("mystock.dat", data) == -1) {
			return -1;
		}
		int pos = 0;
		int len = ValueUtils.nullTerminatedLength(data, pos, 30);
		ownerUser = new String(data, pos, len);
		pos += 30;
		lastUploadTime = ByteUtils.getLong(data, pos);
		pos += 8;
		Logger.debugWithTag("qlmobile", "ReadMyStockData_Ex -- user: " + ownerUser + " time: " + lastUploadTime);
		short num = ByteUtils.getShort(data, pos);
		pos += 2;
		for (int i = 0; i < num; i++) {
			byte markettype = ByteUtils.getByte(data, pos);
			pos += 1;
			len = ValueUtils.boundedStrLength(data, pos, 8);
			String stockcode = new String(data, pos, len);
			pos += 8;
			short tlen = ByteUtils.getShort(data, pos);
			pos += 2;
			byte[] buf = new byte[tlen];
			ByteUtils.copyBytes(data, pos, buf, 0, tlen);
			String stockname = EncodingUtils.getString(buf, "UTF-8");
			pos += tlen;

			MailModels.ByteSlot item = new MailModels.ByteSlot();
			item.high = markettype;
			item.first = stockcode;
			item.second = stockname;
			myStockList.add(item);
		}
		return 0;
	}

	/**
	 * True when the saved list belongs to the current userCode.
	 */
	public synchronized boolean hasSyncTime() {
		return ownerUser.compareTo(userCode) == 0;
	}

	/**
	 * Uploads at once: cancels any pending timer and picks the time, lastUploadTime if an edit was
	 * waiting, else the current server time. It saves mystock.dat with that time and sends the
	 * codes over mainNet. The calling thread then sleeps 500 ms before returning 0.
	 */
	public int uploadMyStock() {
		Logger.errorWithTag("qlmobile", "startUploadTimer_Immediately");
		cancelUpload();
		// Set again because cancelUpload just cleared it.
		uploadScheduled = true;
		long time;
		if (uploadDelayed) {
			time = getLastUploadTime();
		} else {
			time = getServerTimeMillis();
		}
		saveMyStockData(time);
		lastUploadTime = time;
		NetRequests.sendTradeRecordRequest(
			mainNet, deviceInfo, userCode,
			1, ValueUtils.unpackDate(time), ValueUtils.unpackTime(time),
			getMyStockCodes()
		);
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Debounces uploads: each call cancels the previous timer and starts one that fires 5 seconds
	 * later. The task stamps the current server time, saves mystock.dat and sends the codes.
	 * Example: edits at 0 s and 3 s produce one upload near 8 s.
	 */
	public int scheduleUpload() {
		Logger.errorWithTag("qlmobile", "startUploadTimer");
		uploadScheduled = true;
		uploadDelayed = true;
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
		}
		mUploadTimer = new Timer();
		mUploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling the task on its first run stops the 5-second period from repeating,
				// so each timer uploads once.
				cancel();
				long time = getServerTimeMillis();
				lastUploadTime = time;
				uploadDelayed = false;
				saveMyStockData(time);
				NetRequests.sendTradeRecordRequest(
					mainNet, deviceInfo, userCode,
					1, ValueUtils.unpackDate(time), ValueUtils.unpackTime(time),
					getMyStockCodes()
				);
			}
		}, DEFAULT_UPLOAD_DELAY, DEFAULT_UPLOAD_DELAY);
		return 0;
	}

	/**
	 * Drops a pending upload and clears both flags; nothing is saved or sent.
	 */
	public void cancelUpload() {
		Logger.errorWithTag("qlmobile", "cancelUploadTimer");
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
		uploadScheduled = false;
		uploadDelayed = false;
	}

	public int getUploadStatusCode() {
		return -1;
	}

	public void cancelQuoteTimer() {
		if (m_quoteTimer != null) {
			m_quoteTimer.cancel();
			m_quoteTimer = null;
		}
	}

	public ArrayList<MailModels.TradeLine> getQuoteFields() {
		return quoteFields;
	}

	public ArrayList<MailModels.CodeItem> getWebNavList() {
		return quoteRows;
	}

	public MailModels.NameEntry getSettingsData() {
		return settingsData;
	}

	public ArrayList<MailModels.Contact> getRecords() {
		return msgRows;
	}

	/**
	 * Falls back to version code 1 when the package can't be found.
	 */
	public int getVersionCode() {
		String pName = getApplicationContext().getPackageName();
		int versionCode;
		try {
			versionCode = getApplicationContext().getPackageManager().getPackageInfo(pName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 1;
		}
		return versionCode;
	}

	// builds a device fingerprint from build property lengths, local ip and mac address
	public String buildDeviceToken() {
		// "35" plus one digit per build property, each length mod 10, gives a 15-character prefix;
		// a BRAND of 12 characters contributes 2. With the first "_" the token is at least 16
		// characters long, the minimum onCreate accepts when reusing it.
		String prefix = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;
		String withSeparator = prefix + "_";
		String withIp = withSeparator + getLocalIp();
		String withSecondSeparator = withIp + "_";
		return withSecondSeparator + getMacAddress();
	}

	/**
	 * Joins the telephony device id and the android_id setting with '-'; empty unless
	 * phoneEnabled.
	 */
	public String buildDeviceId() {
		return phoneEnabled
				? ((TelephonyManager) getSystemService("phone")).getDeviceId() + "-"
				+ Settings.Secure.getString(getContentResolver(), "android_id") : "";
	}

	public int getPriceAlarmTag() {
		return new PrefStore(getApplicationContext(), "MsgSetting").getInt("openpricealarmlistTag", 0);
	}

	public String getSavedDeviceToken() {
		String token = new PrefStore(getApplicationContext(), "deviceToken").getString("deviceToken");
		Logger.errorWithTag("deviceToken", "get:" + token);
		return token;
	}

	/**
	 * Stores the push preferences, then writes profile.txt in the app data directory. Ints at 0
	 * and 4 hold the user and password cipher lengths and ints at 8 and 12 the plain lengths; the
	 * user cipher starts at offset 16, followed by the password cipher. An empty user or password
	 * deletes the file instead, which is how logout forgets the saved login.
	 */
	public void saveProfile(String user, String password) {
		PrefStore store = new PrefStore(getApplicationContext(), "push");
		store.putString("mUser", user);
		store.putString("mPassWord", password);
		store.putInt("mSystem", deviceInfo.connectTimeout);
		store.putInt("mProduct", deviceInfo.port);
		store.putString("mDeviceToken", deviceInfo.deviceToken);
		store.putInt("mQSDM_4X", deviceInfo.qsdm);
		store.putInt("mYYBDM", deviceInfo.interval);
		store.putString("mVerison", deviceInfo.host);
		String dir = getApplicationInfo().dataDir + "/";
		int userLength = user.length();
		int passwordLength = password.length();
		if (userLength > 0 && passwordLength > 0) {
			try {
				File file = new File(dir, "profile.txt");
				file.createNewFile();
				byte[] userText = user.getBytes(), passwordText = password.getBytes();
				// At least 200 bytes, and the whole buffer is written, so the file never holds
				// fewer than 200 bytes.
				byte[] data = new byte[Math.max(200, 16 + userText.length + passwordText.length)];
				FileOutputStream stream = new FileOutputStream(file);
				ByteUtils.writeInt(data, 8, userLength);
				ByteUtils.writeInt(data, 12, passwordLength);
				// Plain bytes are copied into a buffer of at least 40 bytes and encrypted in
				// place; crypt's return value is the cipher length recorded in the header.
				byte[] userBytes = new byte[Math.max(40, userText.length)];
				System.arraycopy(userText, 0, userBytes, 0, userText.length);
				int userCipherLength = CryptoUtil.crypt(userBytes, 0, userText.length, userBytes, 0, userBytes.length, CryptoUtil.KEY);
				ByteUtils.writeBytes(data, 16, userBytes, 0, userCipherLength);
				ByteUtils.writeInt(data, 0, userCipherLength);
				byte[] passwordBytes = new byte[Math.max(40, passwordText.length)];
				System.arraycopy(passwordText, 0, passwordBytes, 0, passwordText.length);
				int passwordCipherLength = CryptoUtil.crypt(passwordBytes, 0, passwordText.length, passwordBytes, 0, passwordBytes.length, CryptoUtil.KEY);
				ByteUtils.writeBytes(data, userCipherLength + 16, passwordBytes, 0, passwordCipherLength);
				ByteUtils.writeInt(data, 4, passwordCipherLength);
				stream.write(data);
				stream.close();
			} catch (IOException e) {
				Logger.errorWithTag("EEEEError", e.toString());
			}
		} else {
			new File(dir, "profile.txt").delete();
		}
	}

	/**
	 * Reverses saveProfile: reads the header lengths, decodes each block and cuts it to the stored
	 * plain length. Both credentials start as empty strings and stay so when the file is empty;
	 * createNewFile turns a missing file into an empty one.
	 */
	public void loadProfile(MailModels.TextPair credentials) {
		String dir = getApplicationInfo().dataDir + "/";
		credentials.key = "";
		credentials.value = "";
		try {
			File file = new File(dir, "profile.txt");
			file.createNewFile();
			FileInputStream stream = new FileInputStream(file);
			int fileLength = (int) file.length();
			if (fileLength > 0) {
				byte[] data = new byte[fileLength];
				stream.read(data, 0, fileLength);
				int userCipherLength = ByteUtils.getInt(data, 0);
				int passwordCipherLength = ByteUtils.getInt(data, 4);
				int userLength = ByteUtils.getInt(data, 8);
				int passwordLength = ByteUtils.getInt(data, 12);
				byte[] userBytes = new byte[userCipherLength];
				ByteUtils.copyBytes(data, 16, userBytes, 0, userCipherLength);
				credentials.key = EncodingUtils.getString(decodeBlock(userBytes), "UTF-8");
				credentials.key = credentials.key.substring(0, userLength);
				byte[] passwordBytes = new byte[passwordCipherLength];
				ByteUtils.copyBytes(data, userCipherLength + 16, passwordBytes, 0, passwordCipherLength);
				credentials.value = EncodingUtils.getString(decodeBlock(passwordBytes), "UTF-8");
				credentials.value = credentials.value.substring(0, passwordLength);
			}
			stream.close();
		} catch (IOException e) {
			Logger.errorWithTag("EEEEError", e.toString());
		}
	}

	/**
	 * Pads to at least 40 bytes and runs crypt over the whole block with the same key; loadProfile
	 * trims the result to the stored length.
	 */
	private byte[] decodeBlock(byte[] data) {
		byte[] block = new byte[Math.max(40, data.length)];
		System.arraycopy(data, 0, block, 0, data.length);
		CryptoUtil.crypt(block, 0, block.length, block, 0, block.length, CryptoUtil.KEY);
		return block;
	}

	/**
	 * Clears the login identity, deletes profile.txt through saveProfile, closes the mainNet
	 * connection and resets the trade login flags; rights stay until resetRights.
	 */
	public void logout() {
		user = "";
		userCode = "";
		sessionId = "";
		saveProfile("", "");
		mainNet.closeConnect();
		tradeLoggedIn = false;
		tradeLoginShown = false;
	}

	public void resetRights() {
		tradeReady = false;
		hkRights = 0;
		l2Rights = 0;
		otherRights = 0;
	}

	public ArrayList<DataEntry> getPushItems() {
		return pushItems;
	}

	/**
	 * Reads section more_<type> of more.cfg, which is opened once and reused. It loads choice_num
	 * and num choices named choice1..choiceN, each "label,value,index". With num 0 the three
	 * arrays stay null.
	 */
	public void loadMoreConfig(int type) {
		int i = 0;
		moreIndexes = null;
		moreValues = null;
		moreLabels = null;
		new String();
		new String();
		String section = "more_" + type;
		if (moreConfig == null) {
			moreConfig = new ConfigFile(getApplicationContext(), "more.cfg");
		}
		int val = moreConfig.getInt(section, "num", 0);
		moreChoiceNum = moreConfig.getInt(section, "choice_num", 0);
		if (val > 0) {
			moreIndexes = new int[val];
			moreLabels = new CharSequence[val];
			moreValues = new String[val];
			for (; i < val; i++) {
				String key = "choice" + (i + 1);
				String value = moreConfig.getString(section, key, "");
				int index = ValueUtils.parseIntField(value, 3, ',');
				moreIndexes[i] = index;
				String label = ValueUtils.getField(value, 1, ',');
				moreLabels[i] = label;
				String s = ValueUtils.getField(value, 2, ',');
				moreValues[i] = s;
			}
		}
	}

	/**
	 * Each entry becomes a two-digit market type followed by its code, joined by commas: market 1
	 * code 000001 and market 2 code 399001 give "01000001,02399001". An empty list gives an empty
	 * string.
	 */
	public synchronized String getMyStockCodes() {
		String codes = new String();
		DecimalFormat format = new DecimalFormat("00");
		for (int i = 0; i < myStockList.size(); i++) {
			String prefix = i > 0 ? codes + "," : codes;
			MailModels.ByteSlot item = myStockList.get(i);
			String withMarket = prefix + format.format(item.high);
			codes = withMarket + item.first;
		}
		Logger.debugWithTag("qlmobile", "getMyStockCodeList--->" + codes);
		return codes;
	}

	/**
	 * Same layout as loadMoreConfig for section mail_<type> of mail.cfg, with keys title1..titleN
	 * read as "title,value,id".
	 */
	public void loadMailConfig(int type) {
		int i = 0;
		mailIds = null;
		mailValues = null;
		mailTitles = null;
		new String();
		new String();
		String section = "mail_" + type;
		if (mailConfig == null) {
			mailConfig = new ConfigFile(getApplicationContext(), "mail.cfg");
		}
		int val = mailConfig.getInt(section, "num", 0);
		if (val > 0) {
			mailIds = new int[val];
			mailTitles = new CharSequence[val];
			mailValues = new String[val];
			for (; i < val; i++) {
				String key = "title" + (i + 1);
				String value = mailConfig.getString(section, key, "");
				int mailId = ValueUtils.parseIntField(value, 3, ',');
				mailIds[i] = mailId;
				String title = ValueUtils.getField(value, 1, ',');
				mailTitles[i] = title;
				String s = ValueUtils.getField(value, 2, ',');
				mailValues[i] = s;
			}
		}
	}

	public static long getServerTime() {
		return serverTime;
	}

	/**
	 * Seeds missing more-menu choices in the more preferences from section more_10001. With
	 * product value 257 it fills slots 3, 4 and 5 from indexes 24, 21 and 22; otherwise only slot
	 * 5, from index 21. A slot that needs seeding throws when the section has too few choices or
	 * none.
	 */
	public void initMoreChoices() {
		loadMoreConfig(10001);
		PrefStore store = new PrefStore(getApplicationContext(), "more");
		if (deviceInfo.port == 257) {
			String text3 = store.getString("choiceText3");
			String text4 = store.getString("choiceText4");
			String text5 = store.getString("choiceText5");
			if (text3 == null || text3.length() <= 0) {
				store.putString("choiceID3", moreIndexes[24] + "," + moreValues[24]);
				store.putString("choiceText3", moreLabels[24].toString());
			}
			if (text4 == null || text4.length() <= 0) {
				store.putString("choiceID4", moreIndexes[21] + "," + moreValues[21]);
				store.putString("choiceText4", moreLabels[21].toString());
			}
			if (text5 == null || text5.length() <= 0) {
				store.putString("choiceID5", moreIndexes[22] + "," + moreValues[22]);
				store.putString("choiceText5", moreLabels[22].toString());
			}
		} else {
			String text5 = store.getString("choiceText5");
			if (text5 == null || text5.length() <= 0) {
				store.putString("choiceID5", moreIndexes[21] + "," + moreValues[21]);
				store.putString("choiceText5", moreLabels[21].toString());
			}
		}
	}

	/**
	 * Picks the message by functionType 257, the same product value initMoreChoices tests through
	 * deviceInfo.port.
	 */
	public String getNoRightMessage() {
		return functionType == 257 ? getResources().getText(obnonia.qlmobile.guangfa.hk.R.string.rights_tg).toString()
				: getResources().getText(obnonia.qlmobile.guangfa.hk.R.string.rights_ql).toString();
	}

	/**
	 * Finishes every tracked non-null activity, printing and skipping any exception, then empties
	 * activityList.
	 */
	public void closeActivities() {
		Logger.debugWithTag("qlmobile", "----- clearActivityList -----");
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				try {
					activityList.get(i).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		activityList.clear();
	}
}
