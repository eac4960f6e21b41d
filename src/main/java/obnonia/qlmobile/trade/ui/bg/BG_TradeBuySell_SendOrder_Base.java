/*
 * Shared base of the B-share order forms. onFinishInflate fixes the side from the concrete class,
 * loads the TradeConfig and binds the views with whatever listeners initListeners has stored.
 * Typing the sixth code digit sends a quote query; tradeHandler's arg1 20 branch fills the name,
 * market, currency, stock type, lot size, prices and default price. Each price change asks for the
 * maximum quantity (arg1 26). Commit runs validateInput, then a confirm dialog, then an optional
 * password dialog, then sendOrder. sendOrder takes the modify path when withStock is set,
 * otherwise the new-order path; replies 31 and 32 show the order number.
 */
package obnonia.qlmobile.trade.ui.bg;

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
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.TradeConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_Base;

/**
 * B股下单的基类（买入、卖出、改单共用）。
 * The B-share copy of hk/TradeBuySell_SendOrder_Base: six-digit codes of markets 3 and 4, the
 * shareholder account of the stock's market, and no fee query.
 */
public class BG_TradeBuySell_SendOrder_Base extends TradeBuySell_Base {

	public EditText stockCodeEdit;
	public TextView nameView;
	public TextView buy1View;
	public TextView sell1View;
	public TextView priceView;
	public TextView availableNumView;
	public Button priceMinusButton;
	public EditText priceEdit;
	public Button pricePlusButton;
	public Button amountMinusButton;
	public EditText amountEdit;
	public Button amountPlusButton;
	public Spinner tradeTypeSpinner;
	public Button commitButton;
	public Button resetButton;
	public Button backButton;

	TradeConfig tradeConfig;

	public int tradeSide = 1;			// 1 买入, 2 卖出
	public int pageType = -1;			// 3 由改单进入, 4 由撤单进入, 11 由持仓进入
	public boolean fromKeepStock = false;
	public boolean withStock = false;	// 由改单列表带入的委托
	/**
	 * stockDetail holds the row values keyed by their Chinese column labels, such as 证券代码;
	 * stockInfo holds the extended fields of a modify-list row, such as 市场代码 and 交易盘别.
	 */
	public Map<String, String> stockDetail = new HashMap<String, String>();
	public Map<String, String> stockInfo = new HashMap<String, String>();

	/**
	 * The typeCode of the chosen spinner item, not its position.
	 */
	public int selectedTradeType = 0;
	/**
	 * moneyType, marketType and stockType stay 0 until a quote reply sets them, so a quantity
	 * request before that sends zeros.
	 */
	public int moneyType = 0;
	public int marketType = 0;
	public int stockType = 0;
	/**
	 * The step of the amount buttons; a quote reply replaces it only with a positive value.
	 */
	public int lotSize = 100;

	public TextWatcher codeWatcher;
	public TextWatcher priceWatcher;
	public AdapterView.OnItemSelectedListener tradeTypeListener;
	public OnClickListener priceMinusListener;
	public OnClickListener pricePlusListener;
	public OnClickListener amountMinusListener;
	public OnClickListener amountPlusListener;
	public OnClickListener commitListener;
	public OnClickListener resetListener;
	public OnClickListener searchClickListener;
	public OnClickListener modifyClickListener;	// 返回按钮

	public BG_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors take the shared trade activity from the application so the base
		// class's dialogs and handlers have one.
		activity = app.tradeActivity;
	}

	public BG_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		activity = app.tradeActivity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.debugWithTag("BG_TradeBuySell_SendOrder_Base", "onFinishInflate");
		// The side decides the labels and the default price, so it is fixed before bindViews.
		if (this instanceof BG_TradeBuySell_BuyOrder) {
			tradeSide = 1;
		} else {
			tradeSide = 2;
		}
		tradeConfig = app.accountStore.getTradeConfig();
		bindViews();
	}

	protected void bindViews() {
		// The null check makes binding happen once. Listener fields are read only here, so they
		// must already be set, or the controls never react.
		if (stockCodeEdit == null) {
			stockCodeEdit = (EditText) findViewById(R.id.edit_code);
			stockCodeEdit.addTextChangedListener(codeWatcher);
			nameView = (TextView) findViewById(R.id.txt_name);
			buy1View = (TextView) findViewById(R.id.txt_trade_1_num);
			sell1View = (TextView) findViewById(R.id.txt_trade_2_num);
			priceView = (TextView) findViewById(R.id.txt_price_num);
			availableNumView = (TextView) findViewById(R.id.txt_usable_num);
			// Only the sell side relabels the quantity and price captions; the buy labels come
			// from the layout.
			if (tradeSide == 2) {
				((TextView) findViewById(R.id.txt_usable)).setText("可卖数量：");
				((TextView) findViewById(R.id.txt_trade_price)).setText("卖出价格：");
				((TextView) findViewById(R.id.txt_trade_amount)).setText("卖出数量：");
			}

			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);
			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			priceEdit.addTextChangedListener(priceWatcher);
			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);

			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			// The amount starts at "0", so the amount buttons have a number to step from.
			amountEdit.setText("0");
			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);

			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
			// The spinner shows tradeConfig.tradeTypes, so a spinner position indexes that same
			// list in tradeTypeListener.
			ArrayAdapter<TradeConfig.TradeTypeItem> adapter = new ArrayAdapter<TradeConfig.TradeTypeItem>(context, android.R.layout.simple_spinner_item, tradeConfig.tradeTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(adapter);
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);

			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			if (tradeSide == 1) {
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				commitButton.setText("买  入");
			} else {
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
				commitButton.setText("卖  出");
			}
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}

	protected void initListeners() {
		tradeTypeListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedTradeType = tradeConfig.tradeTypes.get(position).typeCode;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		priceMinusListener = new OnClickListener() {
			public void onClick(View v) {
				stepPrice(-1);
			}
		};

		pricePlusListener = new OnClickListener() {
			public void onClick(View v) {
				stepPrice(1);
			}
		};

		amountMinusListener = new OnClickListener() {
			public void onClick(View v) {
				// Non-numeric text counts as 0, and the result is clamped at 0; for example, 50
				// minus a lot of 100 gives 0.
				long value = parseLong(amountEdit.getText().toString()) - lotSize;
				amountEdit.setText(String.valueOf(value < 0 ? 0 : value));
			}
		};

		amountPlusListener = new OnClickListener() {
			public void onClick(View v) {
				// The plus button has no upper bound.
				long value = parseLong(amountEdit.getText().toString()) + lotSize;
				amountEdit.setText(String.valueOf(value));
			}
		};

		commitListener = new OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					showConfirmDialog();
				}
			}
		};

		resetListener = new OnClickListener() {
			public void onClick(View v) {
				resetInputs();
			}
		};

		// B股代码为6位，输满6位时查询
		codeWatcher = new TextWatcher() {
			// The length before each edit. The query fires only when the text grows from under 6
			// to exactly 6 characters, so replacing one digit of a full code does not query again.
			private int lastLength = 0;

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (lastLength < 6 && s.length() == 6) {
					queryQuote(s.toString());
				}
			}
		};

		// 每次价格修改后重新查询可买（卖）数量
		priceWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// This also fires on programmatic setText, such as stepPrice or the quote's
				// default price, so filling the price triggers a quantity request as well.
				if (s.length() > 0 && stockCodeEdit.getText().length() == 6) {
					requestMaxQuantity();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
	}

	/**
	 * Empty or non-numeric text yields 0 instead of throwing.
	 */
	private long parseLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// B股价格最小变动单位为0.001
	private void stepPrice(int direction) {
		double price = 0;
		try {
			// Empty or non-numeric text leaves the price unchanged.
			price = Double.parseDouble(priceEdit.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// The price moves by one thousandth. For example, 1.2345 becomes 1234.5 + 1 = 1235.5,
		// which rounds to 1236 and gives 1.236. Stepping down from 0.0004 gives -0.001, which the
		// next check clamps to 0.
		price = Math.round(price * 1000 + direction) / 1000.0;
		if (price < 0) {
			price = 0;
		}
		priceEdit.setText(new DecimalFormat("0.000").format(price));
	}

	public void resetInputs() {
		priceEdit.setText("0");
		amountEdit.setText("0");
		// A modify form keeps its code, quote and trade type; only price and amount are cleared.
		if (!withStock) {
			stockCodeEdit.setText("");
			nameView.setText("");
			buy1View.setText("0");
			sell1View.setText("0");
			priceView.setText("0");
			availableNumView.setText("0");
			tradeTypeSpinner.setSelection(0);
		}
	}

	/**
	 * pageType 3, 4 and 11 show the back button, which modifyClickListener handles.
	 */
	public void applyPageType() {
		// The null check adds the listener only once, even if this is called again.
		if (backButton == null && (pageType == 3 || pageType == 4 || pageType == 11)) {
			backButton = (Button) findViewById(R.id.button_back);
			backButton.setOnClickListener(modifyClickListener);
			backButton.setVisibility(VISIBLE);
		}
	}

	protected void queryQuote(String code) {
		loading = true;
		showProgress();
		app.tradeNet.setHandler(tradeHandler);
		app.tradeNet.queryStatusByName(code, 0);
	}

	private void requestMaxQuantity() {
		// The shareholder account follows marketType, which comes from the last quote reply.
		String holder = app.session.getShareholderAccount(marketType);
		app.tradeNet.setHandler(tradeHandler);
		app.tradeNet.submitOrderExt(holder, marketType, stockCodeEdit.getText().toString(), priceEdit.getText().toString(), tradeSide, moneyType, stockType, selectedTradeType, lotSize);
	}

	protected void sendOrder() {
		String code = stockCodeEdit.getText().toString();
		String price = priceEdit.getText().toString();
		int qty = Integer.parseInt(amountEdit.getText().toString());
		loading = true;
		showProgress();
		app.tradeNet.setHandler(tradeHandler);
		// The modify path sends the original order number, or "" when it is missing, with the
		// market from stockInfo. A new order also sends the displayed available quantity, or 0
		// when that text is not a number.
		if (withStock) {
			// 改单：原委托编号和市场取自改单列表
			String wtbh = stockDetail.get("委托编号");
			int market = Integer.parseInt(stockInfo.get("市场代码"));
			app.tradeNet.applyCredit(wtbh == null ? "" : wtbh, code, price, qty, tradeSide, market);
		} else {
			int available = (int) parseLong(availableNumView.getText().toString());
			app.tradeNet.queryHistory(tradeSide, code, price, qty, marketType, selectedTradeType, lotSize, moneyType, available);
		}
	}

	@Override
	protected boolean checkPassword(View view) {
		// The entered password is kept in both the app and the session before the order goes out;
		// the method always returns true.
		EditText et = (EditText) view.findViewById(R.id.edit_password);
		app.tradePassword = et.getText().toString();
		app.session.password = et.getText().toString();
		sendOrder();
		return true;
	}

	protected boolean validateInput() {
		// Only the length is checked, so any code shorter than 6 characters is rejected.
		if (stockCodeEdit.getText().length() < 6) {
			MessageHelper.showDialog(context, "证券代码不正确！");
			stockCodeEdit.requestFocusFromTouch();
			return false;
		}
		double price = 0;
		try {
			price = Double.parseDouble(priceEdit.getText().toString());
		} catch (NumberFormatException e) {
			price = 0;
		}
		// The price must parse and be greater than zero; text that does not parse counts as 0 and
		// fails.
		if (price <= 0) {
			MessageHelper.showDialog(context, "价格不正确！");
			priceEdit.requestFocusFromTouch();
			return false;
		}
		if (parseLong(amountEdit.getText().toString()) <= 0) {
			MessageHelper.showDialog(context, "数量不正确！");
			amountEdit.requestFocusFromTouch();
			return false;
		}
		return true;
	}

	private void showConfirmDialog() {
		String text = "资金帐号：" + app.session.fundAccount + "\n";
		text += "证券代码：" + stockCodeEdit.getText().toString() + "\n";
		text += "证券名称：" + nameView.getText().toString() + "\n";
		text += tradeSide == 2 ? "交易类别：卖出\n" : "交易类别：买入\n";
		String side = tradeSide == 2 ? "卖出" : "买入";
		text += side + "价格：" + priceEdit.getText().toString() + "\n";
		text += side + "数量：" + amountEdit.getText().toString() + " 股\n";
		text += withStock ? "\n您确认要改单吗？" : "\n您确认要委托吗？";
		// The dialog is built on app.currentActivity, not on this view's context.
		confirmDialog = new AlertDialog.Builder(app.currentActivity)
				.setTitle(withStock ? "改单确认" : "委托确认")
				.setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The password dialog appears only when the check mode is non-zero and
						// either the commit or first-popup flag is set; otherwise the order is
						// sent at once.
						if (app.session.passwordCheckMode != 0 && (app.passwordCommit || app.passwordFirstPopup)) {
							showPasswordDialog();
						} else {
							sendOrder();
						}
					}
				})
				.setNegativeButton("取消", null).create();
		confirmDialog.show();
	}

	/**
	 * Fills the form from a modify-list row (stockDetail: the row, stockInfo: its extend fields).
	 */
	public void initWithStock() {
		// With either map empty, nothing changes and withStock stays false.
		if (stockDetail == null || stockDetail.size() <= 0 || stockInfo == null || stockInfo.size() <= 0) {
			Logger.errorWithTag("BG_TradeBuySell_SendOrder_Base", "initWithStock : no order data");
			return;
		}
		// withStock is set before the code is filled in. Setting the code fires the quote query,
		// and with the flag already set, the reply leaves the order's own price unchanged.
		withStock = true;
		commitButton.setText("改  单");
		String code = stockDetail.get("证券代码");
		stockCodeEdit.setText(code);
		stockCodeEdit.setEnabled(false);
		priceEdit.setText(stockDetail.get("委托价格"));
		amountEdit.setText(stockDetail.get("委托数量"));
		String jypb = stockInfo.get("交易盘别");
		// Selects the spinner entry whose typeCode, as text, equals 交易盘别. With no match or no
		// value, the selection stays where it was.
		for (int i = 0; jypb != null && i < tradeConfig.tradeTypes.size(); i++) {
			if (jypb.equals(String.valueOf(tradeConfig.tradeTypes.get(i).typeCode))) {
				tradeTypeSpinner.setSelection(i);
			}
		}
		tradeTypeSpinner.setEnabled(false);
	}

	/**
	 * Fills the sell form from a holdings row: its code, with the available quantity as amount.
	 */
	public void initFromKeepStock() {
		if (stockDetail == null || stockDetail.size() <= 0) {
			Logger.errorWithTag("BG_TradeBuySell_SendOrder_Base", "initFromKeepStock : no holding data");
			return;
		}
		fromKeepStock = true;
		// resetInputs clears the code first, so setting it again grows the text from 0 to 6
		// characters and fires the quote query even for the same code.
		resetInputs();
		stockCodeEdit.setText(stockDetail.get("证券代码"));
		amountEdit.setText(stockDetail.get("可用数量"));
	}

	Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				setBusy(false);
				TradeResponse response = (TradeResponse) msg.obj;
				response.moveToFirst();
				// arg1 20 carries a quote, 26 the available quantity, 32 a sent order and 31 a
				// successful modify.
				if (msg.arg1 == 20) {
					nameView.setText(response.getString(9));
					marketType = response.getInt(7);
					moneyType = response.getInt(6);
					stockType = response.getInt(31);
					// A lot size of 0 or less in the reply keeps the previous lot.
					if (response.getInt(35) > 0) {
						lotSize = response.getInt(35);
					}
					priceView.setText(response.getString(25));
					buy1View.setText(response.getString(40));
					sell1View.setText(response.getString(50));
					if (!withStock) {
						// 买入默认用卖一价，卖出默认用买一价，无则用最新价、昨收价
						String price = response.getString(tradeSide == 2 ? 40 : 50);
						// A value counts as missing when it is empty or starts with "--" or
						// "0.000". For example, a buy with an empty sell-one price falls back to
						// field 25, then to field 21.
						if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.000")) {
							price = response.getString(25);
							if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.000")) {
								price = response.getString(21);
							}
						}
						priceEdit.setText(price);
					}
				} else if (msg.arg1 == 26) {
					availableNumView.setText(String.valueOf(response.getInt(23)));
				} else if (msg.arg1 == 32 || msg.arg1 == 31) {
					firstDialog = new AlertDialog.Builder(app.currentActivity)
							.setTitle(msg.arg1 == 32 ? "委托已发送" : "改单成功")
							.setMessage("委托编号：\n" + response.getString(10))
							.setPositiveButton("确定", null).create();
					firstDialog.show();
					// Only a new order clears the form; a modified order keeps its values on
					// screen.
					if (msg.arg1 == 32) {
						resetInputs();
					}
				}
				break;
			case 201:
				// Only 201 clears the busy state here; 202 to 204 go straight to the base class's
				// lock, timeout and disconnect handling.
				setBusy(false);
				procMsgResult(msg);
				break;
			case 202:
				procMsgLock(msg);
				break;
			case 203:
				procMsgTimeout(msg);
				break;
			case 204:
				procMsgDisconnect(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
