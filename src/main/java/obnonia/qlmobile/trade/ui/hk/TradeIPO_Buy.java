/*
 * Shows the IPO subscription form, for normal or financed subscriptions, both when applying and
 * when amending an existing order. Opening the form clears it and asks the trade connection for
 * the issue's details. The detail reply fills the name, price, fees and limits, then starts a
 * money query. The money reply fills the balance and builds the IpoBuyListWindow, which the
 * quantity and financing calculations need. Submitting validates the input, may show a risk
 * notice, asks for confirmation, then sends a buy or modify request. Every reply comes back
 * through one Handler, keyed by msg.what.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.text.DecimalFormat;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.FundAccount.TradeHoldingItem;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.ui.TradeScrollView_Base;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeIPO_Buy extends TradeScrollView_Base {
	public static final String TAG = TradeIPO_Buy.class.getSimpleName();

	/**
	 * Stored by setHost; no code here reads it.
	 */
	private TradeIPO_Buy_Gallery hostGallery;

	/**
	 * True when amending an applied order. It stops the style listener and the detail reply from
	 * overwriting the financing values carried over from that order, and it makes confirmation
	 * send sendModifyRequest.
	 */
	public boolean isModify = false;

	/**
	 * Key read from the detail reply's integer field 6; the money reply uses it to look up the
	 * session's balance item.
	 */
	public int moneyQueryKey;
	/**
	 * The fees and default ratio are filled by the detail reply and reused when the style spinner
	 * switches. contractNo is set only by initFromApplied and is sent with modify requests.
	 */
	public String defaultFee, defaultRzbl, altFee, contractNo;
	public int selectedType = 0;// 0-普通申购，1-融资申购

	/**
	 * Set by the buy, modify and detail requests and cleared by every reply handler. The timeout,
	 * lock and disconnect handlers hide the progress indicator only while it is set.
	 */
	protected boolean requestPending = false;

	public EditText codeEdit;
	public EditText nameEdit;
	public EditText currencyEdit;
	public EditText financeEdit;
	public EditText financeRatioEdit;
	public EditText feeEdit;
	public EditText priceEdit;
	public EditText quantityEdit;
	public EditText amountEdit;
	public EditText balanceEdit;
	public EditText maxQuantityEdit;
	public EditText limitEdit;
	public EditText depositEdit;

	public Button moreNameButton;
	public ImageButton moreSglButton;

	public Spinner styleSpinner;
	public Button commitButton;
	public Button resetButton;

	/**
	 * Stays null until a money reply or a money-query error builds it. Until then the
	 * quantity-list button does nothing, and setValue_SGSL and setValue_YJKE leave the fields
	 * untouched.
	 */
	private IpoBuyListWindow listWindow;

	/**
	 * Alias of this, so the anonymous listeners and the list window can be handed the view itself.
	 */
	private TradeIPO_Buy self;

	public TradeIPO_Buy(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public TradeIPO_Buy(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * initListeners must run before bindViews, because bindViews attaches the listener and watcher
	 * fields; in the other order it would attach nulls.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG, "onFinishInflate");
		initListeners();
		bindViews();
	}

	/**
	 * Each lookup is guarded by a null check, so a second call reuses the bound views and does not
	 * attach the watchers twice.
	 */
	public void bindViews() {
		self = this;
		if (codeEdit == null && nameEdit == null) {
			codeEdit = (EditText) findViewById(R.id.txt_code);
			nameEdit = (EditText) findViewById(R.id.txt_name);
		}

		if (moreNameButton == null && moreSglButton == null) {
			moreNameButton = (Button) findViewById(R.id.btn_more_name);
			moreNameButton.setOnClickListener(moreNameListener);

			moreSglButton = (ImageButton) findViewById(R.id.btn_more_sgsl);
			moreSglButton.setOnClickListener(moreSglListener);
		}

		// For broker id 110 the financing amount and ratio row is hidden, and the spinner gets a
		// different list of styles.
		if (app.brokerId == 110) {
			TableRow rowx = (TableRow) findViewById(R.id.tr_rzzs_rzbl);
			rowx.setVisibility(View.GONE);
		}

		if (currencyEdit == null) {
			currencyEdit = (EditText) findViewById(R.id.txt_jybz);
		}
		if (financeEdit == null) {
			financeEdit = (EditText) findViewById(R.id.txt_rzzs);
			// With financing turned off, both financing fields are disabled from the start. The
			// style listener then never re-enables them, because setFinanceEditable is only called
			// while financing is on.
			if (!app.financingEnabled) {
				financeEdit.setEnabled(false);
			}
			financeEdit.addTextChangedListener(rzzsWatcher);
		}
		if (financeRatioEdit == null) {
			financeRatioEdit = (EditText) findViewById(R.id.txt_rzbl);
			if (!app.financingEnabled) {
				financeRatioEdit.setEnabled(false);
			}
			financeRatioEdit.addTextChangedListener(rzblWatcher);
		}
		if (feeEdit == null) {
			feeEdit = (EditText) findViewById(R.id.txt_sgfy);
		}
		if (priceEdit == null) {
			priceEdit = (EditText) findViewById(R.id.txt_sgjg);
		}
		if (quantityEdit == null) {
			quantityEdit = (EditText) findViewById(R.id.txt_sgsl);
			// The quantity cannot be typed. It changes only through code, for example
			// setValue_SGSL or initFromApplied, and each change goes through sglWatcher.
			quantityEdit.setEnabled(false);
			quantityEdit.addTextChangedListener(sglWatcher);
		}
		if (amountEdit == null) {
			amountEdit = (EditText) findViewById(R.id.txt_sgje);
		}
		if (balanceEdit == null) {
			balanceEdit = (EditText) findViewById(R.id.txt_zjye);
		}
		if (maxQuantityEdit == null) {
			maxQuantityEdit = (EditText) findViewById(R.id.txt_zdks);
		}
		if (limitEdit == null) {
			limitEdit = (EditText) findViewById(R.id.txt_yxbs);
		}

		if (app.brokerId == 106) {
			findViewById(R.id.row_yjke).setVisibility(View.VISIBLE);
		}

		if (depositEdit == null) {
			depositEdit = (EditText) findViewById(R.id.txt_yjke);
		}

		if (styleSpinner == null) {
			styleSpinner = (Spinner) findViewById(R.id.spn_style);

			ArrayAdapter<CharSequence> adapter;
			if (app.brokerId == 110) {
				adapter = ArrayAdapter.createFromResource(context,
						R.array.trade_ipo_buy_style_for_zhaoyin,
						android.R.layout.simple_spinner_item);
			} else {

				adapter = ArrayAdapter.createFromResource(context,
						R.array.trade_ipo_buy_style,
						android.R.layout.simple_spinner_item);
			}

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			styleSpinner.setAdapter(adapter);
			styleSpinner.setOnItemSelectedListener(styleSelectedListener);
			// Starts on position 0, the normal subscription, to match the initial selectedType.
			styleSpinner.setSelection(0);
		}

		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.btn_commit);
			commitButton.setOnClickListener(commitListener);// 申购
			commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);

			resetButton = (Button) findViewById(R.id.btn_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}

	public void initListeners() {
		// The name field may be too narrow for long names, so this button shows the whole name in
		// a toast; an empty name shows nothing.
		moreNameListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				if (name != null && name.length() > 0) {
					Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Opens the quantity list only when a code is present and the money step has already built
		// the window. The current view and subscription type are passed first so its picks land on
		// this form.
		moreSglListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString();
				if (code != null && code.length() > 0) {
					if (listWindow != null) {
						listWindow.setBuy(self);
						listWindow.setBuyType(selectedType);
						listWindow.show();
					}
				}
			}
		};

		// The spinner position becomes selectedType directly. 0 is normal and 1 is financed;
		// sendBuyRequest maps these to transaction types 1 and 2.
		styleSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.warnWithTag(TAG, "m_iSel_TradeType = " + position);
				selectedType = position;

				if (listWindow != null) {
					listWindow.setBuyType(selectedType);
				} else {
					Logger.errorWithTag(TAG,
							"onItemSelected--->mListWnd==null");
				}

				// A financed subscription takes the financing fee and, unless amending, the
				// default ratio. A normal one clears both financing fields and takes the normal
				// fee.
				if (selectedType == 1) {// 融资申购

					if (!isModify) {// 初始化界面时为默认值
						financeRatioEdit.setText(defaultRzbl);
					}
					feeEdit.setText(altFee);
				} else if (selectedType == 0) {// 普通申购

					financeEdit.setText("");
					financeRatioEdit.setText("");
					feeEdit.setText(defaultFee);
				}
				// Clearing the quantity fires sglWatcher with an empty string; setValue_SGSL fails
				// to parse it and returns without changing the financing amount.
				quantityEdit.setText("");

				depositEdit.setText("");
				if (app.financingEnabled) {
					setFinanceEditable(selectedType == 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		commitListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					// 申购/改单，都会走这里进行验证和对话框提示
					int ispop = app.ipoRiskDlg;
					// The risk notice is skipped when app.ipoRiskDlg is 0 and on every amendment.
					// Otherwise its OK button leads to the same confirmation dialog.
					if (ispop == 0 || isModify) {
						showConfirmDialog();
					} else {
						sixthDialog = new AlertDialog.Builder(
								app.mainActivity)
								.setTitle("IPO风险揭示")
								.setMessage(R.string.ipo_risk)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												showConfirmDialog();
											}
										}).create();
						sixthDialog.show();
					}
				}
			}
		};

		resetListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearForm();
			}
		};

		sglWatcher = new TextWatcher() {
			/** 更新中标记 */
			private boolean updating = false;

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (updating) {
					return;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change to the quantity text, whether from code or from setText(""),
				// recomputes the financing amount through setValue_SGSL.
				Logger.debugWithTag("TAG", "[sgsl][onTextChanged]---> " + s.toString());
				String value = s.toString();
				updating = true;
				setValue_SGSL(value);
				updating = false;
			}
		};

		rzzsWatcher = new TextWatcher() {
			/** 更新中标记 */
			private boolean updating = false;

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most three decimals. For "1.2345" the point is at index 1 and four
				// digits follow, so delete(5, 6) drops the last digit and leaves "1.234". Each
				// deletion fires the watcher again, so a longer tail is trimmed one character per
				// pass. A leading point (index 0) is left alone.
				String newStr = s.toString();
				int idx = newStr.indexOf(".");
				if (idx > 0) {
					int count = newStr.length() - idx - 1;
					if (count > 3) {
						s.delete(idx + 3 + 1, idx + 2 + 3);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (updating) {
					return;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.debugWithTag("TAG", "[rzzs][onTextChanged]---> " + s.toString());
				String value = s.toString();
				updating = true;
				// A typed financing amount recomputes the ratio; see setValue_RZZS.
				setValue_RZZS(value);
				updating = false;
			}
		};
		
		rzblWatcher = new TextWatcher() {
			/** 更新中标记 */
			private boolean updating = false;

			@Override
			public void afterTextChanged(Editable s) {
				String newStr = s.toString();
				int idx = newStr.indexOf(".");
				if (idx > 0) {
					int count = newStr.length() - idx - 1;
					if (count > 3) {
						s.delete(idx + 3 + 1, idx + 2 + 3);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.debugWithTag("TAG", "[rzbl][onTextChanged]---> " + s.toString());
				String value = s.toString();
				updating = true;
				// A typed ratio recomputes the financing amount; see setValue_RZBL.
				setValue_RZBL(value);
				updating = false;
			}
		};
	}

	/**
	 * Both financing fields get the same enabled and focusable state. Returning early on null
	 * makes this a no-op if it is called before bindViews.
	 */
	protected void setFinanceEditable(boolean can) {
		if(financeEdit ==null || financeRatioEdit == null){
			return;
		}
		
		financeEdit.setEnabled(can);
		financeEdit.setFocusable(can);
		financeEdit.setFocusableInTouchMode(can);
		
		financeRatioEdit.setEnabled(can);
		financeRatioEdit.setFocusable(can);
		financeRatioEdit.setFocusableInTouchMode(can);
	}

	/**
	 * Resetting the spinner to position 0 and locking the financing fields leaves the form in its
	 * normal-subscription state.
	 */
	protected void clearForm() {
		codeEdit.setText("");
		nameEdit.setText("");
		currencyEdit.setText("");
		financeEdit.setText("");
		financeRatioEdit.setText("");
		feeEdit.setText("");
		priceEdit.setText("");
		amountEdit.setText("");
		quantityEdit.setText("");
		balanceEdit.setText("");
		maxQuantityEdit.setText("");
		limitEdit.setText("");
		depositEdit.setText("");
		styleSpinner.setSelection(0);
		setFinanceEditable(false);
	}

	/**
	 * Fails if the code is shorter than five characters, or if the quantity is empty, not a whole
	 * number, or not above zero. For example, "abc" throws NumberFormatException and shows the
	 * same message as "0". Only the first failure is reported, and it moves focus to the field at
	 * fault.
	 */
	protected boolean validateInput() {
		boolean result = false;

		// 验证代码
		String code = codeEdit.getText().toString();
		// 长度小于5
		if (code.length() < 5) {
			Logger.errorWithTag(TAG, "SendRequest->zqdm<5");
			MessageHelper.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
		} else {
			// 验证申购数量
			String val = quantityEdit.getText().toString();
			try {
				result = val.length() > 0 && (Long.valueOf(val) > 0);// 小于等于0则不能申购
				if (!result) {
					Logger.errorWithTag(TAG, "validateInput->val<=0");
					MessageHelper.showDialog(context, "数量不正确！");
					quantityEdit.requestFocusFromTouch();
				}
			} catch (NumberFormatException ex) {
				Logger.errorWithTag(TAG, "validateInput->NumberFormatException");
				ex.printStackTrace();
				MessageHelper.showDialog(context, "数量不正确！");
				quantityEdit.requestFocusFromTouch();
			}
		}

		return result;
	}

	/**
	 * Every field is sent as raw text. The sixth argument is the transaction type: 1 for normal, 2
	 * for financed.
	 */
	public void sendBuyRequest() {
		Logger.debugWithTag(TAG, "SendRequest");
		requestPending = true;

		showProgress();

		app.tradeNet.setHandler(handler);

		// Any nonzero spinner position counts as financed.
		int jyType = selectedType != 0 ? 2 : 1;
		app.tradeNet.sendChallenge(codeEdit.getText().toString(), jyType,
				financeEdit.getText().toString(),
				financeRatioEdit.getText().toString(),
				quantityEdit.getText().toString(), amountEdit.getText().toString(),
				feeEdit.getText().toString(), depositEdit.getText().toString());
	}

	/** 改单请求 */
	public void sendModifyRequest() {
		Logger.debugWithTag(TAG, "SendRequest");
		requestPending = true;

		showProgress();

		app.tradeNet.setHandler(handler);

		int jyType = selectedType != 0 ? 2 : 1;
		// Same payload as a buy request, plus the contractNo saved by initFromApplied.
		app.tradeNet.sendChallengeEx(contractNo, codeEdit.getText().toString(),
				jyType, financeEdit.getText().toString(),
				financeRatioEdit.getText().toString(),
				quantityEdit.getText().toString(), amountEdit.getText().toString(),
				feeEdit.getText().toString(), depositEdit.getText().toString());
	}

	/** 查新股信息 */
	public void sendDetailRequest(String code) {
		// Marks a request pending and shows progress, so the detail branch of handleUpdateData
		// runs under that indicator. The code is handed to the trade connection's logout call.
		Logger.debugWithTag(TAG, "sendRequestDetail--->zqdm = " + code);
		requestPending = true;
		showProgress();
		app.tradeNet.setHandler(handler);
		app.tradeNet.logout(code);
	}

	/**
	 * 查询资金信息
	 */
	public void sendMoneyRequest() {
		// Does not set requestPending. The progress shown for the detail request stays up until
		// the money reply or a money error (arg1 2) hides it.
		Logger.debugWithTag(TAG, "sendRequestMoney");
		app.tradeNet.setHandler(handler);
		app.tradeNet.sendHeartbeat();
	}

	/** 打开申购界面 */
	public void initFromAppliable(String code) {
		// A null or empty code is ignored. Otherwise the form is cleared before the new detail
		// query, so nothing from an earlier issue remains.
		if (code == null || code.length() <= 0) { return; }
		Logger.debugWithTag(TAG, "initFromAppliableList");
		this.isModify = false;
		commitButton.setText("申  购");
		clearForm();
		sendDetailRequest(code);// 请求新股信息
	}

	/** 打开改单界面，已申购中 */
	public void initFromApplied(String contractNo, String code, int type, String rzzs,
			String rzbl, String sgsl, String sgje) {
		if (code == null || code.length() <= 0) { return; }
		Logger.debugWithTag(TAG, "initFromAppliableList");
		this.isModify = true;
		commitButton.setText("改  单");
		sendDetailRequest(code);
		// The order type is 1 for normal and 2 for financed, so subtracting one gives the spinner
		// position.
		this.styleSpinner.setSelection(type - 1); 

		// Because isModify is already true, the detail reply does not overwrite the code,
		// financing amount and ratio set below.
		this.contractNo = contractNo;
		Logger.debugWithTag(TAG, "initFromAppliedList--->1 rzbl = " + rzbl + ", ui = "
				+ financeRatioEdit.getText().toString());
		codeEdit.setText(code);
		financeEdit.setText(rzzs);
		Logger.debugWithTag(TAG, "initFromAppliedList--->2 rzbl = " + rzbl + ", ui = "
				+ financeRatioEdit.getText().toString());
		financeRatioEdit.setText(rzbl);
		Logger.debugWithTag(TAG, "initFromAppliedList--->3 rzbl = " + rzbl + ", ui = "
				+ financeRatioEdit.getText().toString());

		quantityEdit.setText(sgsl);
		amountEdit.setText(sgje);
		Logger.debugWithTag(TAG, "initFromAppliedList--->4 rzbl = " + rzbl + ", ui = "
				+ financeRatioEdit.getText().toString());
	}

	/**
	 * arg1 picks the branch. 165 is a completed subscription, 161 the issue details and 2 the
	 * money query; any other value only clears the pending flag.
	 */
	protected void handleUpdateData(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA");

		if (requestPending) {
			requestPending = false;
		}

		if (msg.arg1 == 165)// 申购
		{
			Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Buy_NewStock");

			hideProgress();
			TradeResponse m_clone = (TradeResponse) msg.obj;
			m_clone.moveToFirst();
			// 提示申购成功,返回合同序号
			if (app.brokerId == 109) {
				firstDialog = new AlertDialog.Builder(
						app.mainActivity)
						.setTitle("申购成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				firstDialog.show();
			} else {
				String contract = "合同序号：\n" + m_clone.getString(10);
				firstDialog = new AlertDialog.Builder(
						app.mainActivity)
						.setTitle("申购成功")
						.setMessage(contract)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				firstDialog.show();
			}
			// The form is cleared once the success dialog is shown, so a second tap cannot resend
			// the same order.
			clearForm();// 申购成功后清除输入框
		} else if (msg.arg1 == 161)// 获取详细信息
		{
			Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo");

			TradeResponse m_clone1 = (TradeResponse) msg.obj;
			m_clone1.moveToFirst();// 获得新股信息

			Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->1 ui = "
					+ financeRatioEdit.getText().toString());
			String data = new String();

			// When amending, the code, financing amount and ratio already come from the existing
			// order, so only the display-only fields are refreshed.
			if (!isModify) {// 如果不是改单的话，就要显示默认值
				data = m_clone1.getString(8);// 代码
				codeEdit.setText(data);
				data = m_clone1.getString(41);
				financeEdit.setText(data);// 融资
				defaultRzbl = m_clone1.getString(30);
				// The default ratio is stored in both modes, but it is shown only when a financed
				// subscription is already selected. Switching to financed later fills it in
				// through the style listener.
				String strRzbl = selectedType == 1 ? defaultRzbl : "";
				financeRatioEdit.setText(strRzbl);// 融资比率
			}

			data = m_clone1.getString(9);// 名称
			nameEdit.setText(data);
			data = m_clone1.getString(15);// 交易币种
			currencyEdit.setText(data);

			data = m_clone1.getString(39);// 最大可申购数量
			maxQuantityEdit.setText(data);
			data = m_clone1.getString(53);// 有效倍数
			limitEdit.setText(data);

			data = m_clone1.getString(23);
			priceEdit.setText(data);// 申购价格

			altFee = m_clone1.getString(24);// 融资交易费用
			defaultFee = m_clone1.getString(26);// 普通交易费用
			// Both fees are kept so the style listener can swap them without a new query; the one
			// shown matches the current mode.
			data = selectedType == 1 ? altFee : defaultFee;
			feeEdit.setText(data);

			Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->2 ui = "
					+ financeRatioEdit.getText().toString());
			moneyQueryKey = m_clone1.getInt(6);
			// The money query runs only after the details have arrived, since it needs the key
			// read just above.
			sendMoneyRequest();
		} else if (msg.arg1 == 2)// 获取用户资金
		{
			Logger.debugWithTag(TAG, "proc_MSG_UPDATE_DATA--->Func_QueryMoney");

			hideProgress();
			TradeResponse m_clone = (TradeResponse) msg.obj;
			m_clone.moveToFirst();

			// Falls back to money item key 4 when the detail reply's key has no entry. If both are
			// missing, the balance field stays empty.
			TradeHoldingItem item = app.session.getMoneyItem(moneyQueryKey);
			if (item == null) {
				item = app.session.getMoneyItem(4);
			}

			if (item != null) {
				// 从资金信息中获取可用的资金余额
				if (item.displayBalance != null && item.displayBalance.length() > 0) {
					balanceEdit.setText(item.displayBalance);
				} else {
					balanceEdit.setText(item.balance);
				}
			}

			// 可买数量表
			listWindow = IpoBuyListWindow.getInstance(app, context, null, self,
					codeEdit.getText().toString());
		}
	}

	/**
	 * msg.obj is read as the error text. A non-empty text is shown in an alert; an empty one is
	 * only logged.
	 */
	protected void handleError(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", "
				+ (String) msg.obj);

		// A failed money query has no pending flag of its own, so arg1 2 also hides the progress
		// left by the detail request.
		if (requestPending || msg.arg1 == 2) {
			requestPending = false;
			hideProgress();
		}
		String err = (String) msg.obj;
		if (err.length() > 0) {
			DialogUtil.showAlert(context, "提示", err);
		} else {
			Logger.errorWithTag(TAG, "err.length()==" + err.length());
		}

		// The list window is still built when the balance cannot be loaded, so the quantity can
		// still be chosen.
		if (msg.arg1 == 2)// 获取用户资金
		{
			// 资金查询失败时仍创建可买数量表
			listWindow = IpoBuyListWindow.getInstance(app, context, null, self,
					codeEdit.getText().toString());
		}
	}

	public void setHost(TradeIPO_Buy_Gallery gallery) {
		this.hostGallery = gallery;
	}

	/**
	 * The deposit is written only once the list window and its buy list exist; before that the
	 * value is dropped.
	 */
	public void setValue_YJKE(String yjke) {
		if (this.listWindow != null && this.listWindow.buyList != null) {
			this.depositEdit.setText(yjke);
		}
	}

	// 申购数量变化
	public TextWatcher sglWatcher;

	/**
	 * The watchers are detached while fields are written, so these writes do not trigger
	 * themselves again. Every exit path below reattaches them. For a financed subscription the
	 * financing amount is rate times quantity times ratio over 100. For example, rate 10.5,
	 * quantity 100 and ratio 90 give 1050 times 0.9, which is shown as "945.000".
	 */
	public void setValue_SGSL(String sl) {
		if (this.listWindow != null && this.listWindow.buyList != null) {
			this.quantityEdit.removeTextChangedListener(sglWatcher);
			if (selectedType == 1) {
				// (融资申购下)申请数量<——申请金额<——融资金额           
				financeEdit.removeTextChangedListener(rzzsWatcher);
			}

			float rate = this.listWindow.buyList.layoutList1.sgRate;
			Logger.debugWithTag(TAG, "setValue_SGSL--->sl = " + sl + ", rate = " + rate);

			this.quantityEdit.setText(sl);

			// A zero rate means the list window has no per-unit amount yet, so only the quantity
			// text is updated.
			if (rate == 0) {
				Logger.errorWithTag(TAG, "setValue_SGSL--->rate==0");
				this.quantityEdit.addTextChangedListener(sglWatcher);
				if (selectedType == 1) {
					financeEdit.addTextChangedListener(rzzsWatcher);
				}
				return;
			}

			int svl;
			try {
				svl = Integer.parseInt(sl);
			} catch (Exception ex) {
				ex.printStackTrace();
				this.quantityEdit.addTextChangedListener(sglWatcher);
				if (selectedType == 1) {
					financeEdit.addTextChangedListener(rzzsWatcher);
				}
				return;
			}

			float fval = rate * (float) svl;

			// In normal mode the computed amount is not written anywhere; only the quantity text
			// changes.
			if (selectedType == 1) {// 融资申购

				String rzbl = financeRatioEdit.getText().toString();
				if (rzbl.length() <= 0) {
					this.quantityEdit.addTextChangedListener(sglWatcher);
					financeEdit.addTextChangedListener(rzzsWatcher);
					return;
				}
				Logger.debugWithTag(TAG, "setValue_SGSL--->rzbl = " + rzbl);

				float frate;
				try {
					frate = Float.parseFloat(rzbl);
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.errorWithTag(TAG, "setValue_SGSL 2");
					this.quantityEdit.addTextChangedListener(sglWatcher);
					financeEdit.addTextChangedListener(rzzsWatcher);
					return;
				}
				frate = frate / 100;
				fval = fval * frate;

				String jeStr = String.valueOf(fval);
				jeStr = formatNumber(jeStr);
				this.financeEdit.setText(jeStr);// 融资金额
				
				
			}
			this.quantityEdit.addTextChangedListener(sglWatcher);
			if (selectedType == 1) {
				financeEdit.addTextChangedListener(rzzsWatcher);
			}
			
		}
	}

	// 申购比例变化
	public TextWatcher rzblWatcher;

	/**
	 * Runs only for financed subscriptions where both the ratio and the subscription amount are
	 * non-empty. The financing amount is the amount times the ratio over 100: 20000 at ratio 50
	 * gives "10000.000".
	 */
	public void setValue_RZBL(String rzbl) {
		// 只可在(交易类别为融资申购时)进行融资比例的操作
		// 修改融资比例将重新计算融资金额
		if (selectedType == 1) {
			if (rzbl.length() <= 0) {
				return;
			}
			String sgjeStr = this.amountEdit.getText().toString();
			if (sgjeStr.length() <= 0) {
				return;
			}

			// Both financing watchers are detached while the amount is written, so the new amount
			// does not recompute the ratio and loop back.
			financeRatioEdit.removeTextChangedListener(rzblWatcher);
			financeEdit.removeTextChangedListener(rzzsWatcher);

			Logger.debugWithTag(TAG, "setValue_RZBL--->rzbl = " + rzbl + ", sgje = " + sgjeStr);

			float frate;
			float fsgje;
			try {
				frate = Float.parseFloat(rzbl);
				fsgje = Float.parseFloat(sgjeStr);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.errorWithTag(TAG, "setValue_RZBL");
				financeRatioEdit.addTextChangedListener(rzblWatcher);
				financeEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			frate = frate / 100;
			float fval = fsgje * frate;

			String jeStr = String.valueOf(fval);
			jeStr = formatNumber(jeStr);
			this.financeEdit.setText(jeStr);// 融资金额

			financeRatioEdit.addTextChangedListener(rzblWatcher);
			financeEdit.addTextChangedListener(rzzsWatcher);
		}
	}

	// 融资资金变化
	public TextWatcher rzzsWatcher;

	/**
	 * The reverse of setValue_RZBL: the ratio is the financing amount divided by the subscription
	 * amount, times 100. Financing 5000 on an amount of 20000 gives "25.000"; the financing amount
	 * itself is left as typed.
	 */
	public void setValue_RZZS(String sgje) {
		// 只可在(交易类别为融资申购时)进行融资比例的操作
		// 修改融资金额将重新计算融资比例
		// 公式：比率=融资金额/申购金额*100
		if (selectedType == 1) {
			if (sgje.length() <= 0) {
				return;
			}

			String sgjeStr = this.amountEdit.getText().toString();
			if (sgjeStr.length() <= 0) {
				return;
			}
			
			financeRatioEdit.removeTextChangedListener(rzblWatcher);
			financeEdit.removeTextChangedListener(rzzsWatcher);
			Logger.debugWithTag(TAG, "setValue_RZZS--->rzzs = " + sgje + ", sgje = " + sgjeStr);

			float frzzs;
			float fsgje;
			try {
				frzzs = Float.parseFloat(sgje);
				fsgje = Float.parseFloat(sgjeStr);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.errorWithTag(TAG, "setValue_RZZS");
				financeRatioEdit.addTextChangedListener(rzblWatcher);
				financeEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			float fval = frzzs / fsgje * 100;

			String blStr = String.valueOf(fval);
			blStr = formatNumber(blStr);
			this.financeRatioEdit.setText(blStr);// 融资比例，融资金额不变。比例重新计算

			financeRatioEdit.addTextChangedListener(rzblWatcher);
			financeEdit.addTextChangedListener(rzzsWatcher);
		}
	}

	// 申购金额变化
	public void setValue_SGJE(String sgje) {
		this.quantityEdit.removeTextChangedListener(sglWatcher);
		if (selectedType == 1) {
			financeEdit.removeTextChangedListener(rzzsWatcher);
		}

		// The rate is read here only for the log line; the amount is taken as given.
		float rate = this.listWindow.buyList.layoutList1.sgRate;
		Logger.debugWithTag(TAG, "setValue_SGJE--->je = " + sgje + ", rate = " + rate);

		float fsgje;
		try {
			fsgje = Float.parseFloat(sgje);
			this.amountEdit.setText(sgje);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.errorWithTag(TAG, "setValue_SGJE");
			this.amountEdit.setText("0");
			this.quantityEdit.addTextChangedListener(sglWatcher);
			if (selectedType == 1) {
				financeEdit.addTextChangedListener(rzzsWatcher);
			}
			return;
		}

		if (selectedType == 1) {// 融资申购
			String rzbl = financeRatioEdit.getText().toString();
			if (rzbl.length() <= 0) {
				this.quantityEdit.addTextChangedListener(sglWatcher);
				financeEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			Logger.debugWithTag(TAG, "setValue_SGJE--->rzbl = " + rzbl);

			float frzbl;
			try {
				frzbl = Float.parseFloat(rzbl);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.errorWithTag(TAG, "setValue_SGJE 2");
				this.quantityEdit.addTextChangedListener(sglWatcher);
				financeEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			frzbl = frzbl / 100;
			float frzzs = fsgje * frzbl;// 融资资金 = 申购金额 * 融资比例

			String rzzsStr = String.valueOf(frzzs);
			rzzsStr = formatNumber(rzzsStr);
			this.financeEdit.setText(rzzsStr);
		}
		this.quantityEdit.addTextChangedListener(sglWatcher);
		if (selectedType == 1) {
			financeEdit.addTextChangedListener(rzzsWatcher);
		}
	}

	/**
	 * Returns null for null or empty input, and "0.000" for text that does not parse as a float.
	 * Anything else is rendered with exactly three decimals using DecimalFormat's default
	 * half-even rounding, so "945.0" becomes "945.000".
	 */
	public String formatNumber(String str) {
		Logger.debugWithTag(TAG, "FormatString--->str = " + str);
		String ret = null;
		if (str != null && str.length() > 0) {
			float fstr;
			try {
				fstr = Float.parseFloat(str);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.errorWithTag(TAG, "FormatString");
				return "0.000";
			}

			DecimalFormat df = new DecimalFormat("0.000");// 保留3位小数位
			ret = df.format(fstr);
		}
		return ret;
	}

	// 申购类型对应
	public AdapterView.OnItemSelectedListener styleSelectedListener;

	public OnClickListener commitListener;

	public OnClickListener resetListener;

	public OnClickListener moreNameListener;
	public OnClickListener moreSglListener;

	// 再次确认提示页面
	protected void showConfirmDialog() {
		// The style label is picked by selectedType from the standard style array.
		String s = new String();
		String msg = "证券代码：" + codeEdit.getText().toString() + "\n";
		msg += "证券名称：" + nameEdit.getText().toString() + "\n";
		msg += "申购数量：" + quantityEdit.getText().toString() + "\n";
		String[] styles = getResources().getStringArray(R.array.trade_ipo_buy_style);
		msg += "申购类别：" + styles[selectedType] + "\n";

		// The same dialog serves both flows; the title and the request sent on OK depend on
		// isModify. Cancel sends nothing.
		s = isModify ? "改单确认" : "申购确认";// 相应回调事件不同
		fifthDialog = new AlertDialog.Builder(this.app.mainActivity)
				.setTitle(s)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {// 改单
								if (isModify) {
									sendModifyRequest();
								} else {
									sendBuyRequest();// 申购
								}

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		fifthDialog.show();
	}
	
	/**
	 * Built when the view is constructed, so it uses the looper of the thread that creates the
	 * view. The send methods register it with the shared trade connection before each request, so
	 * replies reach whichever form sent last.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				handleUpdateData(msg);
				break;

			case 201:
				handleError(msg);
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

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Timeout, lock and disconnect work the same way: stop any pending request, close every open
	 * dialog, and, unless the main activity is already returning to login, show one notice whose
	 * OK leaves trading.
	 */
	protected void handleTimeout(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_TIMEOUT");

		if (this.requestPending) {
			requestPending = false;

			hideProgress();
		}

		this.closeAllDialogs();// 收到超时消息，关闭所有的对话框

		if (!app.mainActivity.isReturningToLogin())// 还没进行超时等处理，进行处理
		{
			new AlertDialog.Builder(app.mainActivity)
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainActivity.exitTrade();
								}
							}).create().show();
		}
	}

	protected void handleLock(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_LOCK");

		if (this.requestPending) {
			requestPending = false;

			hideProgress();
		}

		this.closeAllDialogs();

		if (!app.mainActivity.isReturningToLogin())// 还没进行超时等处理，进行处理
		{
			new AlertDialog.Builder(app.mainActivity)
					.setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainActivity.exitTrade();
								}
							}).create().show();
		}
	}

	protected void handleDisconnect(Message msg) {
		Logger.debugWithTag(TAG, "proc_MSG_DISCONNECT");

		if (this.requestPending) {
			requestPending = false;

			hideProgress();// 断开连接，停止请求，并且隐藏进度显示
		}

		this.closeAllDialogs();

		if (!app.mainActivity.isReturningToLogin())// 还没进行超时与退出等处理，进行处理
		{
			// Unlike the timeout and lock notices, this one cannot be dismissed with back, so
			// leaving trading is the only way out.
			new AlertDialog.Builder(app.mainActivity)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainActivity.exitTrade();
								}
							}).create().show();
		}
	}
}
