/*
 * Drives a Hong Kong trade screen whose layout and behaviour are picked by the "function_id"
 * extra: 307 builds the bank-transfer form with a record list, 13209 builds a list-only screen,
 * and 308 shows a static page with only a back button. Column headers, field keys and field
 * indexes come from a ColumnConfig loaded by function id and are also copied into shared fields of
 * the application object. Network calls go through app.tradeNet after pointing it at uiHandler, so
 * every reply comes back as a Message and is routed to a proc* method. List replies are turned
 * into row maps and cell lists at the list's current start position. Bank and currency spinners
 * chain together: picking a bank refills the currency spinner, and picking a currency resolves the
 * matching bank entry and requests its transferable amount.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Keeps the paging state (startPos, totalNum, loading) and the parallel row lists as fields shared
 * by the scroll listener, the request methods and the reply handlers; most members are protected
 * or public so a subclass can reuse or replace them.
 */
public class HK_TradeTransferActivity_Base extends Activity {
	protected QLMobile app;
	protected Context context;
	protected int tradeCode;
	protected HVListView hvListView;
	//用表格显示查询到的数据
	protected ArrayList<TradeListItemView.CellList> itemList;
	/**
	 * Parallel to itemList: index n in both lists describes the same record, rowMaps holding the
	 * raw key/value pairs used by the detail screen and itemList holding the cells the table
	 * shows.
	 */
	protected ArrayList<Map<String, String>> rowMaps;
	protected TradeListAdapter listAdapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	/**
	 * True while a list request is pending; set by queryFundList or the scroll listener and
	 * cleared only through setLoading(false).
	 */
	protected boolean loading;
	protected Dialog progressDialog;
	/**
	 * Total record count reported by the server, read from app.tradeResultCode in loadListData;
	 * paging stops once the adapter holds this many rows.
	 */
	protected int totalNum;
	/**
	 * Last visible-row count and first visible row reported by onScroll, used to compute the next
	 * page's start position when scrolling stops.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int adapterCount = 0;
	protected int pageSize = 50;
	/**
	 * Row index where the next reply's records are written; 0 after a reset, firstVisible +
	 * visibleCount after a scroll-triggered page.
	 */
	protected int startPos = 0;
	/**
	 * Starts as an empty response so buildRowMap can be called before any reply; each list or
	 * result reply replaces it with the TradeResponse carried in msg.obj.
	 */
	protected TradeResponse response = new TradeResponse();
	/**
	 * Headers, keys and fieldTypes are parallel arrays from the column config: keys[i] names the
	 * map entry and fieldTypes[i] is the response column it is read from.
	 */
	public CharSequence[] headers;
	public CharSequence[] keys;
	public int[] fieldTypes;
	protected TextView titleView;
	protected Button backButton;
	protected View.OnClickListener backListener;
	protected Button queryButton;
	protected View.OnClickListener queryListener;
	public Button guijiButton;
	public Spinner bankSpinner; // 银行
	public AdapterView.OnItemSelectedListener bankSelectListener;
	public ArrayList<String> bankNames = new ArrayList<String>();
	public ArrayAdapter<String> bankAdapter; // 银行适配器

	public Spinner moneySpinner; // 币种
	public AdapterView.OnItemSelectedListener moneySelectListener;
	public ArrayList<String> moneyNames = new ArrayList<String>();
	public ArrayAdapter<String> moneyAdapter; // 币种适配器

	public EditText amountEdit; // 转出金额
	/**
	 * Positions last chosen in the bank and currency spinners; moneyIndex indexes moneyNames in
	 * selectBankInfo.
	 */
	public int bankIndex;
	public int moneyIndex;
	/**
	 * The bank entry matched by selectBankInfo; sendTransfer and requestTransferDetail read its
	 * codes, so it must be set before either runs.
	 */
	public FundAccount.BankInfo selectedBankInfo;
	public Button commitButton;
	public View.OnClickListener commitListener;
	public Button resetButton;
	public View.OnClickListener resetListener;
	ColumnConfig functionInfo;
	public AdapterView.OnItemSelectedListener outAccountListener;
	public AdapterView.OnItemSelectedListener inAccountListener;
	public ArrayList<String> outAccountNames = new ArrayList<String>();
	public ArrayList<String> inAccountNames = new ArrayList<String>();
	public ArrayList<String> inAccountValues = new ArrayList<String>();
	public ArrayAdapter<String> outAccountAdapter; // 转入账户适配器
	public AdapterView.OnItemSelectedListener typeSelectListener;
	public ArrayAdapter<String> inAccountAdapter; // 转入账户适配器
	public int outIndex;
	public int inIndex;
	public int typeIndex;
	private TextView accountText;
	private TextView creditLimitText;

	/**
	 * Created during construction, so it is bound to the UI thread's looper and proc* methods may
	 * touch views; reply codes 200 to 204 map to data, error, lock, timeout and disconnect
	 * handlers, 210 opens a row's detail.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				procUpdateData(msg);
				break;
			case 201:
				procRetError(msg);
				break;
			case 202:
				procLock(msg);
				break;
			case 203:
				procTimeout(msg);
				break;
			case 204:
				procDisconnect(msg);
				break;
			case 210:
				openDetail(msg);
				break;
			case 212:
				// Sent by the OK button of the timeout, lock and disconnect dialogs: leaves the
				// trade session through the main activity and closes this screen.
				app.mainActivity.exitTrade();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set from the intent in onCreate and read by loadFunctionConfig, so the config always matches
	 * the screen that was opened.
	 */
	protected int functionId = 0;
	public int mode = 1; // 由 function_id 决定：307→1，308→2，13209→3

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (QLMobile) getApplication();
		context = this;

		// 解析参数
		Bundle extras = getIntent().getExtras();
		// getExtras() is used without a null check, so the intent must carry extras with
		// "function_id".
		this.functionId = extras.getInt("function_id");
		Logger.debugWithTag("TradeTransferActivity_Base",
				"onCreate--->function_id = " + this.functionId);
		Logger.debugWithTag("TAG", "onCreate--->function_id = "
				+ this.functionId);
		// The config is loaded before the layout is chosen because tradeCode, the title and the
		// list headers below all read functionInfo.
		this.loadFunctionConfig();

		if (this.functionId == 307) {
			mode = 1;
			this.setContentView(R.layout.hk_trade_transfer_base);
		} else if (this.functionId == 308) {
			mode = 2;
			this.setContentView(R.layout.hk_trade_transfer_zzywsm);
		} else if (this.functionId == 13209) {
			mode = 3;
			this.setContentView(R.layout.hk_trade_transfer_querytransfer);
		}

		tradeCode = functionInfo.info.tradeCode;

		// Only 307 and 13209 get the title, list and spinner setup; 308 falls to the else branch
		// and only gets its back button.
		if (this.functionId != 308) {
			TextView titleView = (TextView) findViewById(R.id.title_hk);
			titleView.setText(functionInfo.info.title);

			// createListeners must run first because bindViews attaches the listener fields to the
			// buttons; if bindViews ran first the buttons would be given null listeners.
			createListeners();
			bindViews();

			if (this.functionId != 308) {
				buildListHeader();
			}

			// 查询列表
			if (this.functionId == 307) {
				// The initial load passes 1 so rows are cleared and paging restarts at position 0.
				this.queryFundList(1);
			} else if (this.functionId == 13209) {
				this.sendTransfer(1);
			} else if (this.functionId == 308) {
			}
			// Spinner listeners must exist before setupBankSpinner, which attaches
			// bankSelectListener to the bank spinner.
			createSpinnerListeners();
			setupBankSpinner();

		} else {

			// The 308 layout has no listeners created, so the back button gets its own inline
			// listener that just finishes the activity.
			if (backButton == null) {
				backButton = (Button) findViewById(R.id.btn_back_hk);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 列表头
	protected void buildListHeader() {
		// Rebuilds the header row from headers: the first header goes in a fixed 100-wide column
		// and the rest in a strip whose width is passed to hvListView so headers and rows scroll
		// together.
		LinearLayout headerView = (LinearLayout) findViewById(R.id.listHeader_hk);
		headerView.removeAllViews();
		// 外层部件
		LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout item1 = (LinearLayout) item.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) item.findViewById(R.id.head);

		item.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		// 首列
		ViewGroup.LayoutParams head1Params = item1.getLayoutParams();
		head1Params.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(head1Params);
		item1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams headParams = head.getLayoutParams();
		// Remaining columns share 100 units each; with 5 headers the strip is 100 * 4 = 400 wide,
		// and the same 400 is handed to hvListView.setWidth below.
		headParams.width = 100
				* (headers.length - 1);
		head.setLayoutParams(headParams);

		if (headers != null) {
			TextView headTextView = new TextView(context);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					100,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					17.0F);
			headTextView.setGravity(Gravity.CENTER);
			// 首列超出8个字符就缩小字号
			if (headers[0].length() >= 8) {
				headTextView
						.setTextSize((int) getResources().getDimension(
								R.dimen.font_small));
			} else {
				headTextView.setTextSize((int) getResources().getDimension(
						R.dimen.font_xmid));
			}
			headTextView.setText(headers[0]);
			item1.addView(headTextView, params1);
			// Starts at 1 because headers[0] was already placed in the fixed first column.
			for (int i = 1; i < headers.length; i++) {
				TextView textView = new TextView(context);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						100,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						17.0F);

				textView.setGravity(Gravity.CENTER);
				// 列头超出8个字符就缩小字号
				if (headers[i].length() >= 8) {
					textView.setTextSize((int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					textView.setTextSize((int) getResources().getDimension(
							R.dimen.font_xmid));
				}

				textView.setText(headers[i]);
				head.addView(textView, params);
			}
		} else {
			Logger.errorWithTag("TradeTransferActivity_Base",
					"heads==null!");
		}

		headerView.addView(item);

		// hvListView keeps a reference to the header strip so it can move it together with the
		// rows.
		hvListView.headerView = head;
		hvListView.setWidth(headParams.width);
	}

	/**
	 * Looks up views and attaches listeners, each lookup guarded by a null check so a second call
	 * neither searches again nor replaces listeners already set.
	 */
	protected void bindViews() {
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.title_hk);
		}

		if (backButton == null) {
			backButton = (Button) findViewById(R.id.btn_back_hk);
			backButton.setOnClickListener(backListener);
		}
		if (queryButton == null) {
			queryButton = (Button) findViewById(R.id.btn_query_hk);
			queryButton.setOnClickListener(queryListener);
		}

		// 转出金额
		if (amountEdit == null) {
			amountEdit = (EditText) findViewById(R.id.edit_money_hk);
		}

		// "确定"按钮
		if ((commitButton == null) && (resetButton == null)) {
			// Commit and reset are only looked up when both are still null; a layout without the
			// commit button leaves commitButton null and skips its setup.
			commitButton = (Button) findViewById(R.id.button_commit_hk);
			if (commitButton != null) {
				commitButton.setOnClickListener(commitListener);

				// 默认模式改变按钮文字
				TextView txtAmount = (TextView) findViewById(R.id.txt_3_hk);
				// Only mode 1 (function 307) gets the green button and these labels; other modes
				// keep the layout's text.
				if (this.mode == 1) {
					commitButton
							.setBackgroundResource(R.drawable.trade_imgbutton_green);
					commitButton.setText("确  定");
					txtAmount.setText("转出金额");
				}
			}

			resetButton = (Button) findViewById(R.id.button_reset_hk);
			if (resetButton != null) {
				resetButton.setOnClickListener(resetListener);
			}

			// 轨迹按钮
			guijiButton = (Button) findViewById(R.id.button_guiji_hk);

		}

		// The list and its two row lists are created together, once, so itemList is the same list
		// the adapter shows; later code only clears or fills it, never replaces it.
		if (hvListView == null) {
			hvListView = (HVListView) findViewById(R.id.listview_hk);
			// 用表格显示查询到的数据
			itemList = new ArrayList<TradeListItemView.CellList>();
			rowMaps = new ArrayList<Map<String, String>>();
			int flags = 32;
			listAdapter = new TradeListAdapter(app, context, uiHandler,
					hvListView, itemList, flags);
			hvListView.setAdapter(listAdapter);
			// The list starts in the loading state; it is switched off by setLoading(false) when
			// the first reply, error or timeout arrives.
			listAdapter.setLoading(true);
			hvListView.setOnScrollListener(scrollListener);
		}
		
		if(accountText == null){
			accountText = (TextView) findViewById(R.id.edit_yhzh_hk);
		}
		
		// 存管可转金额
		if (creditLimitText == null)
        {
			creditLimitText = (TextView) findViewById(R.id.edit_kzcje_hk);
        }
	}

	/**
	 * Builds every button, scroll and item-click listener and stores them in fields; bindViews and
	 * the spinner setup only attach what was stored here.
	 */
	protected void createListeners() {
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		};

		queryListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 更新函数Id
				HK_TradeTransferActivity_Base.this.loadFunctionConfig();
				// The config is reloaded before each manual query so the column fields match
				// functionId; mode 3 goes through sendTransfer, the others through queryFundList.
				if (HK_TradeTransferActivity_Base.this.mode != 3) {
					HK_TradeTransferActivity_Base.this.queryFundList(1);
				} else {
					HK_TradeTransferActivity_Base.this.sendTransfer(1);
				}
			}
		};

		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Paging happens only when scrolling stops and fewer rows are loaded than
					// totalNum; e.g. with firstVisible 40 and 12 visible rows, the next page is
					// written starting at row 52.
					adapterCount = listAdapter.getCount();
					if (adapterCount < totalNum) {
						if (startPos <= firstVisible) {
							loading = true;
							listAdapter.setLoading(true);
						}
						pageSize = 50;
						startPos = firstVisible + visibleCount;

						// Passes 0 so the rows already loaded are kept and new records are written
						// from startPos.
						if (HK_TradeTransferActivity_Base.this.mode != 3) {
							HK_TradeTransferActivity_Base.this.queryFundList(0);
						} else {
							HK_TradeTransferActivity_Base.this.sendTransfer(0);
						}
					}
					break;
				default:
					break;
				}
			}

		};

		// Only logs a tap made while the list is scrolling; it takes no other action.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hvListView.scrollState == HVListView.SCROLLING) {
					Logger.infoWithTag("TradeTransferActivity_Base",
							"onItemClick--->Scrolling");
				}
			}
		};

		// 确认监听
		commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 检查输入
				boolean isValidInput = validateInput();
				// The confirmation dialog is shown only after validateInput passes, and the
				// request is sent only from its positive button.
				if (isValidInput) {

					// 弹出窗口 询问用户是否确认此项转账。
					String message = new String();
					StringBuilder sb = new StringBuilder(message);
					// Lists the chosen bank, currency and amount from the live spinners and edit
					// field, so what is confirmed is what sendTransfer will read.
					sb.append("银行：" + bankSpinner.getSelectedItem().toString()
							+ "\n");
					sb.append("币种：" + moneySpinner.getSelectedItem().toString()
							+ "\n");
					sb.append("金额：" + amountEdit.getText().toString() + "\n");
					sb.append("交易类别：" + "转出" + "\n");
					sb.append("\n" + "您确认要转账吗？");
					message = sb.toString();
					new AlertDialog.Builder(context)
							.setTitle("转账确认")
							.setMessage(message)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											sendTransfer(1);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).create().show();
				}
			}
		};

		resetListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetForm();
			}
		};

	}

	/**
	 * Fills the bank spinner with the keys of app.session.bankCurrencies, in that map's iteration
	 * order, then selects the first bank so bankSelectListener fills the currency spinner.
	 */
	public void setupBankSpinner() {
		// looked up before the bank selection, whose listener fills it (Robolectric runs a listener at once)
		moneySpinner = (Spinner) findViewById(R.id.spinner_money_hk);
		// Spinner
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank_hk);
		if (bankSpinner != null) {
			// 银行
			bankNames.clear();
			Iterator<Map.Entry<String, ArrayList<String>>> iter = app.session.bankCurrencies
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) iter
						.next();
				Object key = entry.getKey();
				bankNames.add((String) key);
			}

			bankAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, bankNames);
			bankAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bankSpinner.setAdapter(bankAdapter);
			bankSpinner.setOnItemSelectedListener(bankSelectListener);
			// Selecting position 0 lets bankSelectListener load that bank's currencies; the
			// currency spinner must already be found, since the listener uses it.
			bankSpinner.setSelection(0);
		}

		// 币种
		moneySpinner = (Spinner) findViewById(R.id.spinner_money_hk);
		if (moneySpinner != null) {

		}
	}

	/**
	 * Creates the selection listeners for the bank, currency, transfer-type and in/out account
	 * spinners; only the bank and currency listeners are attached in the code shown.
	 */
	public void createSpinnerListeners() {
		moneySelectListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new currency choice records its index and re-resolves the bank entry, which
				// refreshes the account number and requests the transferable amount.
				moneyIndex = position;
				selectBankInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("TradeTransferActivity_Base",
						"money->onNothingSelected");

			}

		};

		bankSelectListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				bankIndex = position;
				String key = bankNames.get(bankIndex);
				Logger.debugWithTag("TradeTransferActivity_Base",
						"bank select = " + position + ", name = " + key);

				moneyNames.clear();
				// moneyNames gets a shallow copy of the session's currency list for the chosen
				// bank, so changing moneyNames later leaves the session map untouched.
				moneyNames = (ArrayList<String>) ((ArrayList<String>) app.session.bankCurrencies
						.get(key)).clone();
				moneyAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, moneyNames);
				moneyAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				moneySpinner.setAdapter(moneyAdapter);
				moneySpinner.setOnItemSelectedListener(moneySelectListener);
				// A fresh adapter and selection 0 make moneySelectListener pick the first
				// currency, which runs selectBankInfo for the new bank.
				moneySpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("TradeTransferActivity_Base",
						"bank->onNothingSelected");
			}
		};

		typeSelectListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				typeIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("TradeTransferActivity_Base",
						"money->onNothingSelected");

			}

		};

		// 转入账户
		inAccountListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				inIndex = position;
				String name = inAccountNames.get(inIndex);
				// Strips the "入:" prefix, optional "*" and trailing "(type)" so only the account
				// number is logged.
				name = getAccountFromSpinner(name);
				Logger.debugWithTag("TradeTransferActivity_Base",
						"in select = " + position + ", name = " + name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("TradeTransferActivity_Base",
						"in->onNothingSelected");
			}
		};

		// 转出账户
		outAccountListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				outIndex = position;
				String name = outAccountNames.get(outIndex);
				name = getAccountFromSpinner(name);
				Logger.debugWithTag("TradeTransferActivity_Base",
						"out select = " + position + ", name = " + name);

				// 转入账户数据
				inAccountNames.clear();
				inAccountValues.clear();
				String inName = new String();
				Iterator<FundAccount.TransferAccount> iter = app.session.transferAccounts.iterator();
				// 遍历
				while (iter.hasNext()) {
					FundAccount.TransferAccount ta = (FundAccount.TransferAccount) iter.next();
					// The chosen out-account's own entries contribute their transferCode values,
					// and every other account becomes a label for the in-account list.
					if (name.compareToIgnoreCase(ta.account) == 0) {
						inAccountValues.add(ta.transferCode);
					} else {
						// The session's main account is marked with "*" after the colon, which
						// getAccountFromSpinner skips when parsing the label back.
						inName = (ta.account.equals(app.session.mainAccount)) ? "入:*" + ta.account + "("
								+ ta.accountType + ")" : "入:" + ta.account + "(" + ta.accountType + ")";
						inAccountNames.add(inName);
					}
				}

				// 更新列表
				outAccountAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, inAccountNames);
				outAccountAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				inAccountAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, inAccountValues);
				inAccountAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("TradeTransferActivity_Base",
						"out->onNothingSelected");
			}
		};

	}

	/** 从形如"入:*资金账号(类别)"的字符串中得到资金账号 */
	protected String getAccountFromSpinner(String str) {

		Logger.debugWithTag("TradeTransferActivity_Base",
				"getZJZHFromSpinner--->str = " + str);
		// Takes the text between ":" (skipping one "*") and the first "("; e.g. "入:*123(A)" gives
		// start 2, moved to 3 by the "*", end 6, result "123"; the string must contain "(" after
		// that point.
		int startZJZH = str.indexOf(":") + 1;
		if (str.charAt(startZJZH) == '*')
			startZJZH = startZJZH + 1;

		int endZJZH = str.indexOf("(");
		String ret = str.substring(startZJZH, endZJZH);
		Logger.debugWithTag("TradeTransferActivity_Base",
				"getZJZHFromSpinner--->ret = " + ret);
		return ret;

	}

	/**
	 * Clears the amount, moves both spinners to their first entries, then calls selectBankInfo
	 * directly rather than waiting for the listeners.
	 */
	public void resetForm() {
		amountEdit.setText("");
		bankSpinner.setSelection(0);
		moneySpinner.setSelection(0);
		selectBankInfo();
	}

	/**
	 * Resolves selectedBankInfo from the current bank text and moneyNames[moneyIndex], matching
	 * case-insensitively; when nothing matches, selectedBankInfo keeps its previous value and the
	 * account text is left unchanged.
	 */
	protected void selectBankInfo() {
		String bankName = null;
		String moneyName = null;
		if (this.bankSpinner.getSelectedItem() == null) {
			Logger.errorWithTag("TradeTransferActivity_Base", "bank is null!");
		} else {
			bankName = this.bankSpinner.getSelectedItem().toString();

			if (moneyNames.size() <= 0) {
				Logger.errorWithTag("TradeTransferActivity_Base", "money is null!");
			} else {
				moneyName = moneyNames.get(moneyIndex);
				Logger.debugWithTag("TradeTransferActivity_Base", "bank = "
						+ bankName + ", money = " + moneyName);
				// Only the first bankCount entries of bankInfos are searched, and the first one
				// whose hbmc equals the currency and whose yhmc equals the bank wins.
				for (int i = 0; i < app.session.bankCount; i++) {
					FundAccount.BankInfo bi = app.session.bankInfos.get(i);
					// Entries with an empty hbmc or yhmc are logged and skipped, never matched.
					if ((bi.hbmc.length() > 0) && (bi.yhmc.length() > 0)) {
						if ((bi.hbmc.compareToIgnoreCase(moneyName) == 0)
								&& (bi.yhmc.compareToIgnoreCase(bankName) == 0)) {
							selectedBankInfo = bi;
							accountText.setText(this.selectedBankInfo.accountNo);

							// 向服务器请求 存管可转金额
							requestTransferDetail();

							// 确定密码控件
							preparePasswordControls(bi);
							// Returns on the first match so later entries cannot override it.
							return;
						}
					} else {
						Logger.errorWithTag("TradeTransferActivity_Base",
								"bi.hbmc || bi.yhmc is null!");
					}
				}
			}
		}

		
	}

	/**
	 * Logs the entry's password flags and clears the amount field, so an amount typed for a
	 * previous bank or currency is not carried over; a null entry does nothing.
	 */
	protected void preparePasswordControls(FundAccount.BankInfo bi) {
		if (bi != null) {
			Logger.debugWithTag("TradeTransferActivity_Base",
					"prepPasswordCtrls, cxmm_flag=" + bi.cxmmFlag + ", qsmm_flag="
							+ bi.qsmmFlag + ", yzq_yhmm_flag=" + bi.yzqYhmmFlag
							+ ", yzq_zjmm_flag=" + bi.yzqZjmmFlag + ", qzy_yhmm_flag="
							+ bi.qzyYhmmFlag + ", qzy_zjmm_flag=" + bi.qzyZjmmFlag);

			// 清空 转出金额
			amountEdit.setText("");
		}
	}

	/**
	 * Checks that a bank and a currency are selected and that an amount is entered, showing a
	 * dialog and returning false on the first failure.
	 */
	protected boolean validateInput() {
		// 是否选择了银行
		Object obj = this.bankSpinner.getSelectedItem();
		if ((obj == null) || (obj.toString().length() <= 0)) {
			Logger.errorWithTag("TradeTransferActivity_Base",
					"m_spinner_bank is null!");
			MessageHelper.showDialog(this.context, "请选择银行！");
			return false;
		}

		obj = this.moneySpinner.getSelectedItem();
		if ((obj == null) || (obj.toString().length() <= 0)) {
			Logger.errorWithTag("TradeTransferActivity_Base",
					"m_spinner_money is null!");
			MessageHelper.showDialog(this.context, "请选择币种！");
			return false;
		}

		// Only the exact strings "", "0" and "." are rejected here; any other text, such as "0.5"
		// or "12", passes.
		String money = amountEdit.getText().toString();
		if (money != null) {
			if ("".equals(money)) {
				MessageHelper.showDialog(this.context, "请输入转出金额！");
				return false;
			} else if ("0".equals(money)) {
				MessageHelper.showDialog(this.context, "请输入有效的转出金额！");
				return false;
			}else if (".".equals(money)){
				MessageHelper.showDialog(this.context, "请填写正确数值！");
				return false;
			} 
		} else {
			MessageHelper.showDialog(this.context, "请输入转出金额！");
			return false;
		}
		return true;
	}

	/**
	 * Copies records from response into rowMaps and itemList at startPos onwards, stopping at
	 * totalNum, then tells the adapter to redraw.
	 */
	protected void loadListData() {
		totalNum = app.tradeResultCode;
		Logger.debugWithTag("TradeTransferActivity_Base", "mTotalNum = "
				+ totalNum);
		// A zero total with an empty adapter clears both row lists, so an empty result shows an
		// empty table.
		if (totalNum == 0) {
			if (listAdapter.isEmpty()) {
				rowMaps.clear();
				itemList.clear();
			}
		}

		Logger.debugWithTag("TradeTransferActivity_Base",
				"loadListData total = " + totalNum + " : mStartPos = "
						+ startPos + " : RecNum = " + response.getRecordCount());
		int cnt = response.getRecordCount();
		for (int i = 0; i < cnt; i++) {
			// Never writes past totalNum: with totalNum 60, startPos 52 and 50 records, rows 52 to
			// 59 are filled and the loop stops at i = 8.
			if (startPos + i + 1 > totalNum) {
				break;
			}
			Map<String, String> map = buildRowMap(i);
			if (map == null) {
				break;
			}
			// Positions already loaded are overwritten in place; positions at or past the current
			// size are appended at the end of the list.
			if (startPos + i < rowMaps.size()) {
				rowMaps.set(startPos + i, map);
			} else {
				rowMaps.add(map);
			}
			TradeListItemView.CellList item = buildListItem(map);
			if (startPos + i < itemList.size()) {
				itemList.set(startPos + i, item);
			} else {
				itemList.add(item);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one table row with a 100-wide dark-grey cell per configured column id, in columnIds
	 * order, reading each value from the map through fieldNames.
	 */
	protected TradeListItemView.CellList buildListItem(Map<String, String> map) {
		TradeListItemView.CellList item = new TradeListItemView.CellList();
		for (int cellIdx = 0; cellIdx < functionInfo.columnIds.size(); cellIdx++) {
			String key = this.functionInfo.fieldNames.get(functionInfo.columnIds
					.get(cellIdx));
			// Column id 1 holds the account: the session's main account is shown with a leading
			// "*".
			if (functionInfo.columnIds.get(cellIdx) == 1) { // 账号，本账号前加"*"
				String account = map.get(key);
				if (account.equals(app.session.mainAccount)) {
					account = "*" + account;
				}
				item.addCell(account, 100,
						TradeColors.DARK_GRAY);
			} else {
				item.addCell(map.get(key),
						100,
						TradeColors.DARK_GRAY);
			}
		}
		return item;
	}

	/**
	 * Reads row idx of response into a map keyed by keys[i], taking each value from response
	 * column fieldTypes[i]; returns null for a negative index.
	 */
	protected Map<String, String> buildRowMap(int idx) {
		if ((response == null) || (idx < 0)) {
			return null;
		}
		// moveToRow positions the response cursor, so the getInt and getString calls below read
		// from this row.
		response.moveToRow(idx);
		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString();
			String v = new String();
			// Column index 6 is read as an integer and turned into text; every other column is
			// read as a string.
			if (fieldTypes[i] == 6) {
				v = String.valueOf(response.getInt(fieldTypes[i]));
			} else {
				v = response.getString(fieldTypes[i]);
			}
			// Column 1 values equal to the main account get a "*" prefix.
			if (fieldTypes[i] == 1) {
				// 本账号前加"*"
				if (v.equals(app.session.mainAccount)) {
					v = "*" + response.getString(fieldTypes[i]);
				}
			}
			map.put(key, v);
		}
		return map;
	}

	/**
	 * Loads the column config for functionId into headers, keys and fieldTypes and mirrors them
	 * into app fields, so other screens reading the app object see this screen's columns.
	 */
	protected void loadFunctionConfig() {
		functionInfo = app
				.accountStore.getColumnConfig(functionId);
		headers = functionInfo.headers;
		keys = functionInfo.fieldKeys;
		fieldTypes = functionInfo.fieldIndexes;
		app.tradeColumnLabels = headers;
		app.tradeDetailLabels = keys;
		app.tradeDetailIds = fieldTypes;
		app.columnKeyMap = functionInfo.fieldNames;
	}

	/**
	 * Acts only when functionId is 307: shows the progress dialog and sends the chosen bank's
	 * code, account, currency and the typed amount; selectedBankInfo must already be set.
	 */
	protected void sendTransfer(int showWaitDlg) {
		Logger.debugWithTag("TradeTransferActivity_Base", "SendRequest");

		// 请求发送转账信息
		if (functionId == 307) {
			// 显示等待框
			this.showProgress();
			// The handler is set before the request so the reply is posted to this activity's
			// uiHandler.
			app.tradeNet.setHandler(uiHandler);
			app.tradeNet.queryByName(selectedBankInfo.bankCode,
					selectedBankInfo.accountNo,
					selectedBankInfo.currencyCode,
					this.amountEdit.getText().toString(), // 转账金额
					0, null, null);
		} 
	}

	// 向服务器请求 存管可转金额
	private void requestTransferDetail() {
		// Sends the selected bank's currency code; the reply arrives at uiHandler and
		// procUpdateData writes the result into creditLimitText.
		app.tradeNet.setHandler(uiHandler);
		app.tradeNet.cancelByNo(selectedBankInfo.currencyCode);
	}

	protected void queryFundList(int isReset) {
		// A pending skip flag swallows exactly one call and is then cleared, so the next call
		// sends normally.
		if (app.skipNextRequest) {
			app.skipNextRequest = false;
		} else {
			Logger.debugWithTag("TradeTransferActivity_Base",
					"SendQueryFundRequest");
			this.loadFunctionConfig();
			// A non-zero isReset empties both row lists and restarts paging at 0; 0 keeps loaded
			// rows for scroll paging.
			if (isReset != 0) {
				rowMaps.clear();
				itemList.clear();
				startPos = 0;
			}
			if (!loading) {
				loading = true;
				listAdapter.setLoading(true);
			}
			app.tradeNet.setHandler(uiHandler);

			// The request sent here is a heartbeat; its reply reaches uiHandler like any other.
			app.tradeNet.sendHeartbeat();

		}

	}

	/**
	 * Replaces a showing dialog with a new one; a dialog that exists but is not showing is left as
	 * it is and no new one is created.
	 */
	protected void showProgress() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			hideProgress();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(this,
					R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			// Nulling the field lets the next showProgress build a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * Only the false case acts: it clears loading, closes the progress dialog and stops the
	 * adapter's loading state; passing true changes nothing.
	 */
	protected void setLoading(boolean isLoading) {
		if (!isLoading) {
			if (loading) {
				loading = false;
			}
			hideProgress();
			if (listAdapter != null) {
				listAdapter.setLoading(false);
			}
		}
	}

	// 打开详细
	protected void openDetail(Message msg) {
		// msg.arg1 is the row index; the row and keys are left in app fields for
		// TradeDetailActivity, which gets only the title through the intent.
		app.detailRow = rowMaps.get(msg.arg1);
		app.detailKeys = keys;
		Intent intent = new Intent(this, TradeDetailActivity.class);
		Bundle data = new Bundle();

		data.putString("Title", functionInfo.info.detailTitle);
		intent.putExtras(data);
		this.startActivity(intent);
	}

	/**
	 * Routes a reply by msg.arg1: result codes show a dialog or fill a field, list codes load rows
	 * into the table; loading is switched off first in every case.
	 */
	protected void procUpdateData(Message msg) {
		// arg1:actionType
		// actionType:请求类型编号
		Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_UPDATE_DATA");
		setLoading(false);

		// 41 shows the serial number from column 35 and, after OK, clears the amount and reloads
		// the list from the start.
		if (msg.arg1 == 41) {

			response = (TradeResponse) msg.obj;
			response.moveToFirst();
			String message = new String();
			StringBuilder sb = new StringBuilder(message);
			sb.append("您的请求已送出，流水号：" + response.getString(35));
			message = sb.toString();
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 向服务器请求转账信息
									amountEdit.setText("");
									queryFundList(1);
								}
							}).create().show();
		} else if (msg.arg1 == 43) {
			setLoading(false);
			amountEdit.setText("");

			response = (TradeResponse) msg.obj;
			String bZ = response.getString(40);
			// For 43 the amount field is filled with the string from column 40.
			amountEdit.setText(bZ);
		}
		
		// This check is separate from the one above, so it runs for every reply.
		if (msg.arg1 == 91) {
			response = (TradeResponse) msg.obj;
			response.moveToFirst();
			String message = new String();
			StringBuilder sb = new StringBuilder(message);
			sb.append("资金台账间互转成功，转出流水号为："
					+ response.getString(51) + "  转入流水号为：" + response.getString(52) + "\n");
			sb.append("可对应到资金流水查询页面查询相关记录！");
			message = sb.toString();
			new AlertDialog.Builder(context)
			.setTitle("资金台账间互转")
			.setMessage(message)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 向服务器请求转账信息
							queryFundList(1);
						}
					}).create().show();
		}else if (msg.arg1 == 92) { // 资金归集
			response = (TradeResponse) msg.obj;
			response.moveToFirst();
			String message = new String();
			StringBuilder sb = new StringBuilder(message);
				String retMess = response.getString(53);
				// A non-empty text in column 53 replaces the built success message, which uses the
				// account name and the amount in column 33.
				if (retMess.length() > 0)
				{
					sb.append(retMess);
				}
				else 
				{
					sb.append( app.session.accountName + " 人民币 归集成功！" + "\n" + "归集金额：" + response.getString(33));
				}
			message = sb.toString();
			new AlertDialog.Builder(context)
			.setTitle("资金归集")
			.setMessage(message)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 向服务器请求转账信息
							queryFundList(1);
						}
					}).create().show();
		} 
		else if (msg.arg1 == 2
				|| msg.arg1 == 44
				|| msg.arg1 == 90
				|| msg.arg1 == 93)
		{
			// List replies (2, 44, 90, 93) replace response and append or overwrite rows through
			// loadListData, which reads response and startPos.
			setLoading(false);
			
			response = (TradeResponse) msg.obj;
			loadListData();
		}

		// 存管可转金额
		if (msg.arg1 == 45){
			
			 // 45 writes column 73 of the first row into creditLimitText.
			 response = (TradeResponse) msg.obj;
			 response.moveToFirst();
			 String kzcj = response.getString(73);
			 creditLimitText.setText(kzcj);	
		}

	}

	/**
	 * Stops loading, then shows the text carried in msg.obj, which must be a String.
	 */
	protected void procRetError(Message msg) {
		Logger.errorWithTag("TradeTransferActivity_Base",
				"proc_MSG_RET_ERROR msg=" + msg.arg1);
		setLoading(false);
		
		// A failed 44 clears the cached rows and notifies the adapter.
		if (msg.arg1 == 44) {
			rowMaps.clear();
			itemList.clear();
			listAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 41) {
		
		} else if (msg.arg1 == 2) {
			
		} else if (msg.arg1 == 43) {

		}

		// An empty error string shows nothing.
		String str = (String) msg.obj;
		if (str.length() > 0)
			DialogUtil.showAlert(context, "提示", str);

	}

	/**
	 * Shows a timeout dialog only while the screen is open and the trade session is logged in; OK
	 * posts 212, leaving the session and finishing.
	 */
	protected void procTimeout(Message msg) {
		Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_TIMEOUT");
		setLoading(false);
		// Without the isFinishing check a dialog could be built for a closing activity; without
		// tradeLoggedIn the logout would be offered with no session.
		if ((!isFinishing()) && (app.tradeLoggedIn)) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (uiHandler != null) {
										Message messageLogoutServer = uiHandler
												.obtainMessage(
														212,
														0, 0, 0);
										uiHandler.sendMessage(messageLogoutServer);
									}
								}
							}).create().show();
		}
	}

	/**
	 * Same flow as procTimeout for a lock notice: a dialog, then 212 on OK.
	 */
	protected void procLock(Message msg) {
		Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_LOCK");
		setLoading(false);
		if ((!isFinishing()) && (app.tradeLoggedIn)) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (uiHandler != null) {
										Message messageLogoutServer = uiHandler
												.obtainMessage(
														212,
														0, 0, 0);
										uiHandler.sendMessage(messageLogoutServer);
									}
								}
							}).create().show();
		}
	}

	/**
	 * Same flow for a disconnect, but the dialog cannot be cancelled, so leaving the session
	 * happens only through OK.
	 */
	protected void procDisconnect(Message msg) {
		Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_DISCONNECT");
		setLoading(false);
		if ((!isFinishing()) && (app.tradeLoggedIn)) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (uiHandler != null) {
										Message messageLogoutServer = uiHandler
												.obtainMessage(
														212,
														0, 0, 0);
										uiHandler.sendMessage(messageLogoutServer);
									}
								}
							}).create().show();
		}
	}
}
