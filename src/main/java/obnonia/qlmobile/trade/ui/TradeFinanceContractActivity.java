/*
 * Walks the user through a list of contract items parsed from the "protocal" extra, one per press
 * of the commit button, and sends a final request once all have been shown. Each item is shown
 * either as a web page with an agree checkbox or as plain text fetched by request 44, and it can
 * require a countdown before the user may go on. Network replies and countdown ticks arrive as
 * messages on tradeHandler, which updates the views on the UI thread. currentIndex is the shared
 * cursor that the commit listener, updateView and the request methods all depend on.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.ContractParser;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeFinanceContractActivity extends BaseActivity {

	public static final String TAG = TradePersonalInfoActivity.class.getSimpleName();

	private Handler tradeHandler;

	private String stockCode;
	private String contractCode;
	private String protocol;
	private String contentText;

	private WebView webView;
	private Button commitButton;
	private Button resetButton;
	private Button backButton;
	private TextView timerText;
	private TextView titleText;
	private TextView messageText;
	private CheckBox agreeBox;
	private Timer countdownTimer;

	/**
	 * Index of the next item the commit button will show; it equals contractItems.size() once
	 * every item has been shown.
	 */
	private int currentIndex = 0;
	
	ArrayList<ContractParser.ContractItem> contractItems = new ArrayList<ContractParser.ContractItem>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_sms);

		setContentView(R.layout.trade_finance_contract);

		Bundle bundle = getIntent().getExtras();
		stockCode = bundle.getString("zqdm");
		contractCode = bundle.getString("htbh");
		protocol = bundle.getString("protocal");
		// Must run before initListeners and the performClick below, because the commit listener
		// reads contractItems.
		contractItems = ContractParser.parseContracts(protocol);

		titleText = (TextView) findViewById(R.id.title);
		currentIndex = 0;

		initData();

		createHandler();

		initViews();

		initListeners();

		// The click shows item 0 through the commit listener. That listener never requests text
		// for index 0, so the request 44 for index 0 is sent here instead.
		commitButton.performClick();

		requestContractAt(stockCode, contractCode, 0);

	}

	protected void onDestroy() {
		if (countdownTimer != null)
			countdownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Messages with what 200 are routed by arg1: 40 goes to the final-request result and 44 goes
	 * to the item-text result. Each of those branches moves the response to its first row and then
	 * closes the progress indicator.
	 */
	protected void createHandler() {
		tradeHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 40) {
						TradeResponse data = (TradeResponse) msg.obj;
						data.moveToFirst();
						handleContractData40(data);
						closeProgress();
					} else if (msg.arg1 == 44) {
						TradeResponse data = (TradeResponse) msg.obj;
						data.moveToFirst();
						handleContractData44(data);
						closeProgress();
					}
					break;
				case 210:
					onCustomMessage(msg);
					break;
				case 201:
					handleRetError(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				case 1000: // 倒计时刷新
					timerText.setText("倒计时" + msg.arg1 + "秒");
					break;
				// When time runs out, the checkbox becomes usable; commit and reset stay disabled
				// until the box is checked, or are enabled at once when the box is hidden.
				case 1001: // 倒计时结束
					setAgreeEnabled(true);
					commitButton.setEnabled(agreeBox.getVisibility() != View.VISIBLE);
					resetButton.setEnabled(agreeBox.getVisibility() != View.VISIBLE);
					break;
				case 212: // 退出交易
					app.mainActivity.exitTrade();
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initData() {
	}

	protected void initViews() {
		ImageButton addButton = (ImageButton) findViewById(R.id.add_btn);
		addButton.setVisibility(View.INVISIBLE);
		Button searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setVisibility(View.INVISIBLE);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setVisibility(View.GONE);

		timerText = (TextView) findViewById(R.id.txt_timer);
		messageText = (TextView) findViewById(R.id.txt_msg);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new ContractWebViewClient());

		resetButton = (Button) findViewById(R.id.button_reset);
		commitButton = (Button) findViewById(R.id.button_commit);
		agreeBox = (CheckBox) findViewById(R.id.checkbox);
		// Both buttons follow the checkbox, so an item that has a web page can't be passed until
		// the user ticks agree.
		agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				commitButton.setEnabled(isChecked);
				resetButton.setEnabled(isChecked);
			}
		});
		agreeBox.setChecked(false);

	}

	protected void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With two items, the first click (from onCreate) shows "(1/2)" and sets the index
				// to 1. The second click shows "(2/2)", requests its text if the item has a count
				// of 0, and sets the index to 2. The third click sends request 40. Later clicks
				// send request 40 again, because the index stops at size.
				if (currentIndex <= contractItems.size()) {
					if (currentIndex == contractItems.size()) {
						requestContract(stockCode, contractCode);
					} else {
						ContractParser.ContractItem obj = contractItems.get(currentIndex);
						titleText.setText(obj.name + "(" + (currentIndex + 1) + "/" + contractItems.size() + ")");
						updateView(obj);
						if (obj.count == 0 && currentIndex > 0)
							requestContractAt(stockCode, contractCode, currentIndex);
						currentIndex++;
					}
				}
			}
		});
	}

	/**
	 * Items with count 0 show only messageText, which is filled later by handleContractData44.
	 * Other items load obj.note into the web view and reset the checkbox. A level above 0 locks
	 * the checkbox and both buttons for that many seconds.
	 */
	private void updateView(ContractParser.ContractItem obj) {
		if (obj == null) {
			Logger.errorWithTag(TAG, "updateView--->obj==null");
			return;
		}
		// Clears any text left by the item shown before, so a late or missing reply never shows
		// the old content.
		contentText = "";
		messageText.setText("");
		if (obj.count == 0) {
			messageText.setVisibility(View.VISIBLE);
			agreeBox.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.GONE);
			agreeBox.setVisibility(View.VISIBLE);
			agreeBox.setChecked(false);
			webView.setVisibility(View.VISIBLE);
			loadUrl(obj.note);
		}
		if (obj.level > 0) {
			setAgreeEnabled(false);
			commitButton.setEnabled(false);
			resetButton.setEnabled(false);
			startCountdown(obj.level);
		} else {
			setAgreeEnabled(true);
			commitButton.setEnabled(true);
			resetButton.setEnabled(true);
		}
	}

	/**
	 * Ticks counted in the current countdown. It is reset each time a countdown starts.
	 */
	int tickCount = 0;

	/**
	 * 开启倒计时
	 * 
	 * @param seconds
	 *            : 倒计时间
	 */
	private void startCountdown(final int seconds) {
		Logger.warnWithTag("trade", "procConnectTimeout");
		// Cancels the countdown of a previous item so that two timers never post ticks at the same
		// time.
		if (countdownTimer != null)
			countdownTimer.cancel();

		tickCount = 0;
		countdownTimer = new Timer();
		// Runs every second starting at once. With seconds = 3, ticks post 3, 2 and 1, and the
		// fourth tick posts 1001 and stops. tickCount is changed on the timer thread, while the UI
		// is changed only through tradeHandler.
		countdownTimer.schedule(new TimerTask() {
			public void run() {
				if (tickCount == seconds) {
					cancel();
					if (tradeHandler != null)
						tradeHandler.obtainMessage(1001, 0, 0).sendToTarget();
				} else {
					if (tradeHandler != null)
						tradeHandler.obtainMessage(1000, seconds - tickCount, 0).sendToTarget();
					tickCount++;
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * Enabling the checkbox also clears the countdown text. Disabling it leaves the text for the
	 * ticks to update.
	 */
	private void setAgreeEnabled(boolean flag) {
		agreeBox.setEnabled(flag);
		if (flag) {
			timerText.setText("");
		}
	}
	
	/**
	 * 发送合约（请求40）
	 * @param stockCode : 证券代码
	 * @param contractCode : 合约代码
	 */
	private void requestContract(String stockCode, String contractCode) {
		// Empty or null codes return before showProgress, so no progress indicator is left open.
		if (stockCode == null || stockCode.length() <= 0 || contractCode == null || contractCode.length() <= 0) {
			Logger.errorWithTag(TAG, "sendRequest_40--->input == null");
			return;
		}
		
		showProgress();
		Logger.debugWithTag(TAG, "sendRequest_40--->cpdm = " + stockCode + ", htdm = " + contractCode);
		// Points the shared trade connection at this activity's handler, so the reply is delivered
		// to tradeHandler.
		app.tradeNet.setHandler(tradeHandler);
		app.tradeNet.sendRequest40(stockCode, contractCode);
	}
	
	/**
	 * 发送合约（请求44）
	 * @param stockCode : 证券代码
	 * @param contractCode : 合约代码
	 * @param contentIndex : 索引
	 */
	private void requestContractAt(String stockCode, String contractCode, int contentIndex) {
		if (stockCode == null || stockCode.length() <= 0 || contractCode == null || contractCode.length() <= 0) {
			Logger.errorWithTag(TAG, "sendRequest_44--->input == null");
			return;
		}
		
		showProgress();
		Logger.debugWithTag(TAG, "sendRequest_44--->cpdm = " + stockCode + ", htdm = " + contractCode);
		app.tradeNet.setHandler(tradeHandler);
		app.tradeNet.sendRequest44(stockCode, contractCode, contentIndex);
	}
	
	/**
	 * 处理合约返回数据（请求40）
	 * @param mdbf : 应答数据
	 */
	private void handleContractData40(TradeResponse mdbf) {
		if (mdbf == null) {
			Logger.errorWithTag(TAG, "doRequest_40--->mdbf == null");
			return;
		}
		
		// Shows the string at field 19 of the reply, or a default notice when it is empty. The
		// dialog can't be cancelled, and its button finishes the activity.
		String tips = mdbf.getString(19);
		if (tips == null || tips.length() <= 0)
			tips = "请求已发送";
		new AlertDialog.Builder(context).setTitle("提示").setMessage(tips).setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create().show();
	}
	
	/**
	 * 处理合约返回数据（请求44）
 	 * @param mdbf : 应答数据
	 */
	private void handleContractData44(TradeResponse mdbf) {
		if (mdbf == null) {
			Logger.errorWithTag(TAG, "doRequest_44--->mdbf == null");
			return;
		}
		
		// Joins the string at field 43 of every row in order. A reply with zero rows leaves the
		// text empty.
		String tempText = new String();
		int count = mdbf.getRecordCount();
		for (int i = 0; i < count; i++) {
			mdbf.moveToRow(i);
			tempText = tempText + mdbf.getString(43);
		}
		contentText = tempText;
		messageText.setText(contentText);
	}
	
	/**
	 * 加载网页
	 * @param url : 网址
	 */
	public void loadUrl(String url) {
		// A null or empty note loads nothing, so the web view stays blank.
		if (url == null || url.length() <= 0)
			return;
		Logger.debugWithTag(TAG, "setCurrentUrl--->url = " + url);
		webView.loadUrl(url);
	}

	/**
	 * 关闭载入提醒
	 * @param sure : 为false时关闭
	 */
	protected void hideLoading(boolean sure) {
		if (!sure) closeProgress();
	}

	protected void onCustomMessage(Message msg) {
	}

	/** 处理错误应答 */
	protected void handleRetError(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_RET_ERROR");
		hideLoading(false);
		// msg.obj is cast to a String. An empty string closes the progress indicator without
		// showing an alert.
		String str = (String) msg.obj;
		if (str.length() > 0) {
			DialogUtil.showAlert(context, "提示", str);
		}
	}

	/** 处理超时应答 */
	protected void handleTimeout(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_TIMEOUT");
		hideLoading(false);
		// The dialog appears only while the activity is live and the user is logged in to trading.
		// Its button posts message 212, which exits trading and finishes the activity. This dialog
		// can be cancelled.
		if (!this.isFinishing() && app.tradeLoggedIn) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (tradeHandler != null) {
							Message msg = tradeHandler.obtainMessage(212, 0, 0, 0);
							tradeHandler.sendMessage(msg);
						}
					}
				})
				.create().show();
		}
	}

	/** 处理挤登应答 */
	protected void handleLock(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_LOCK");
		hideLoading(false);

		// Same guard as the timeout handler: the button posts 212, which exits trading and
		// finishes the activity.
		if (!this.isFinishing() && app.tradeLoggedIn) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (tradeHandler != null) {
							Message msg = tradeHandler.obtainMessage(212, 0, 0, 0);
							tradeHandler.sendMessage(msg);
						}
					}
				})
				.create().show();
		}
	}

	/**
	 * 处理断线应答
	 */
	protected void handleDisconnect(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");
		hideLoading(false);

		// Unlike the timeout and lock dialogs, this one can't be cancelled, so the only way out is
		// the button, which posts 212.
		if (!this.isFinishing() && app.tradeLoggedIn) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (tradeHandler != null) {
							Message msg = tradeHandler.obtainMessage(212, 0, 0, 0);
							tradeHandler.sendMessage(msg);
						}
					}
				})
				.create().show();
		}
	}
	
	/**
	 * 自定义WebViewClient
	 */
	private class ContractWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.infoWithTag(TAG, "shouldOverrideUrlLoading--->url = " + url);
			if (!url.equalsIgnoreCase("about:blank")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.infoWithTag(TAG, "onPageStarted--->url = " + url);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.infoWithTag(TAG, "onPageFinished--->url = " + url);
			// Clearing history after each load means the web view has no back stack of earlier
			// pages.
			view.clearHistory();
			closeProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			closeProgress();
		}
	}

}
