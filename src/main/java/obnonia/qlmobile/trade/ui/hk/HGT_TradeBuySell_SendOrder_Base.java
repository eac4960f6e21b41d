/*
 * Runs a Shanghai/Shenzhen-connect buy or sell order form whose requests chain through two
 * handlers. A six-digit code first goes to the trade server (reply 20). That reply fills the name,
 * lot size and prices, then requestQuote asks the quote server (reply 100) for whatever the trade
 * reply lacked. A price change asks for the maximum quantity (reply 26). The commit button
 * validates the form, confirms it, optionally asks for a password, and sends a new order (reply
 * 32) or, when withStock is set, a modification (reply 31). The listener fields must be built by
 * initListeners before onFinishInflate runs bindViews, because bindViews attaches them as they
 * stand.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;

/**
 * 沪股通买卖委托的基类（市场代码12，六位证券代码）。Built like TradeBuySell_SendOrder_Base: the code
 * asks the trade server for the stock (146/20) and the quote server for its prices (145/36), the
 * price and amount steppers move by one tick and one lot, and the order goes out after a
 * confirmation (146/32), or as a modification (146/31) when the form was opened from the modify
 * list.
 */
public class HGT_TradeBuySell_SendOrder_Base extends TradeBuySell_Base {
	protected static final String TAG = "HGT_TradeBuySell_SendOrder_Base";
	/**
	 * market goes with order and account requests, quoteMarket with the quote request;
	 * SGT_TradeBuySell_SendOrder_Base overwrites both after this constructor has run.
	 */
	protected int market = 12;		// 交易市场代码
	protected int quoteMarket = 1;	// 行情市场代码（上海）

	// UI中的各item
	public EditText codeInput;
	public EditText priceInput;
	public EditText amountInput;
	public TextView nameView;
	public TextView buy1View;
	public TextView sell1View;
	public TextView priceView;
	public TextView availableView;
	public TextView moneyTypeView;
	public Button commitButton;
	public Button resetButton;
	public Button backButton;

	/** 3: opened from the modify list, 11: opened from the holdings; other values show no back button. */
	public int orderMode = -1;
	/**
	 * True once initWithStock has loaded an order to modify; it stops setPrices and priceWatcher
	 * from overwriting the price and quantity, and stops resetInputs from clearing the code.
	 */
	public boolean withStock = false;
	public boolean fromKeepStock = false;
	/** The row handed over by the list: all its fields (stockDetail) and its extend fields (stockInfo). */
	public Map<String, String> stockDetail = new HashMap<String, String>();
	public Map<String, String> stockInfo = new HashMap<String, String>();

	public View.OnClickListener emptyClickListener;
	public View.OnClickListener modifyClickListener;
	protected View.OnClickListener commitListener;
	protected View.OnClickListener resetListener;
	protected View.OnClickListener priceMinusListener;
	protected View.OnClickListener pricePlusListener;
	protected View.OnClickListener amountMinusListener;
	protected View.OnClickListener amountPlusListener;
	protected TextWatcher codeWatcher;
	protected TextWatcher priceWatcher;

	public int tradeSide = 1;	// 1 买入, 2 卖出
	public int moneyType = 0;
	public int stockType = 0;
	public int lotSize = 100;
	/**
	 * Both flags are cleared by queryQuote and set by the 20 reply, so the later quote reply fills
	 * only the name and prices the trade server did not supply.
	 */
	protected boolean priceFromTrade = false;
	protected boolean hasStockName = false;

	/**
	 * Both constructors point activity at app.modifyPage; the Shenzhen subclass replaces it
	 * afterwards.
	 */
	public HGT_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		activity = app.modifyPage;
	}

	public HGT_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = app.modifyPage;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.debugWithTag(TAG, "onFinishInflate");
		// The side is chosen by concrete class: 1 for the two buy-order classes, 2 for everything
		// else, and it must be set before bindViews because the labels and button style depend on
		// it.
		tradeSide = (this instanceof HGT_TradeBuySell_BuyOrder || this instanceof SGT_TradeBuySell_BuyOrder) ? 1 : 2;
		bindViews();
	}

	/**
	 * Looks up the form's views and attaches the listener fields; a null listener here leaves its
	 * control without a handler.
	 */
	protected void bindViews() {
		codeInput = (EditText) findViewById(R.id.edit_code);
		codeInput.addTextChangedListener(codeWatcher);
		// Enter on key release pads a short code, and returning true consumes the key only when
		// padding happened.
		codeInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					return padCode();
				}
				return false;
			}
		});
		nameView = (TextView) findViewById(R.id.txt_name);
		buy1View = (TextView) findViewById(R.id.txt_trade_1_num);
		sell1View = (TextView) findViewById(R.id.txt_trade_2_num);
		priceView = (TextView) findViewById(R.id.txt_price_num);
		availableView = (TextView) findViewById(R.id.txt_usable_num);
		// Only the label text changes for the sell side; the value shown is picked by side in the
		// 26 reply.
		if (tradeSide == 2) {
			((TextView) findViewById(R.id.txt_usable)).setText("可卖数量：");
		}
		moneyTypeView = (TextView) findViewById(R.id.txt_money_type);

		((Button) findViewById(R.id.button_trade_price_minus)).setOnClickListener(priceMinusListener);
		priceInput = (EditText) findViewById(R.id.edit_trade_price);
		priceInput.addTextChangedListener(priceWatcher);
		((Button) findViewById(R.id.button_trade_price_plus)).setOnClickListener(pricePlusListener);

		((Button) findViewById(R.id.button_trade_amount_minus)).setOnClickListener(amountMinusListener);
		amountInput = (EditText) findViewById(R.id.edit_trade_amount);
		// Starting at "0" lets the amount steppers and validateInput parse a number from the first
		// tap.
		amountInput.setText("0");
		((Button) findViewById(R.id.button_trade_amount_plus)).setOnClickListener(amountPlusListener);

		commitButton = (Button) findViewById(R.id.button_commit);
		commitButton.setOnClickListener(commitListener);
		commitButton.setText(tradeSide == 2 ? "卖  出" : "买  入");
		commitButton.setBackgroundResource(tradeSide == 2 ? R.drawable.selector_trade_order_btn_sell : R.drawable.selector_trade_order_btn_buy);
		resetButton = (Button) findViewById(R.id.button_reset);
		resetButton.setOnClickListener(resetListener);
	}

	/** Shows the back button, bound to modifyClickListener, on forms opened from a list. */
	public void init() {
		// The null check makes repeated init calls bind the back button only once.
		if (backButton == null && (orderMode == 3 || orderMode == 11)) {
			backButton = (Button) findViewById(R.id.button_back);
			backButton.setOnClickListener(modifyClickListener);
			backButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Builds every click and text listener the form uses; call it before bindViews, which reads
	 * these fields.
	 */
	protected void initListeners() {
		priceMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepPrice(-1);
			}
		};
		pricePlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepPrice(1);
			}
		};
		amountMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Steps down by one lot and floors at zero, so "300" becomes "200" and "50"
				// becomes "0" with a lot of 100; text that does not parse counts as 0.
				long value = parseLong(amountInput.getText().toString()) - lotSize;
				amountInput.setText(String.valueOf(value < 0 ? 0 : value));
			}
		};
		amountPlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				long value = parseLong(amountInput.getText().toString());
				// A negative or unparsable amount is treated as 0 before adding a lot, so "abc"
				// becomes "100".
				amountInput.setText(String.valueOf((value < 0 ? 0 : value) + lotSize));
			}
		};
		commitListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					showConfirmDialog();
				}
			}
		};
		resetListener = new View.OnClickListener() {
			public void onClick(View v) {
				resetInputs();
			}
		};
		// 输入满6位时查询证券
		codeWatcher = new TextWatcher() {
			// Holds the length before each edit so the query fires only on the edit that first
			// reaches six characters, e.g. typing the sixth digit of "60000".
			private int lastLength = 0;

			public void afterTextChanged(Editable s) {
				if (s.length() > 6) {
					s.delete(6, s.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A paste of seven characters reaches length 7, not 6, so it sends no query here;
				// the truncation that follows starts from 7 and sends none either.
				if (lastLength < 6 && s.length() == 6) {
					queryQuote(s.toString());
				}
			}
		};
		priceWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// With "10.123" the dot is at 2, three digits follow, and text from index 5 is
				// deleted to give "10.12"; that edit runs this watcher again, which then takes the
				// second branch.
				int dot = text.indexOf(".");
				// 价格最多两位小数
				if (dot >= 0 && text.length() - dot - 1 > 2) {
					s.delete(dot + 3, text.length());
				}
				else if (text.length() > 0 && !withStock) {
					// Each non-empty price for a new order asks for the maximum quantity;
					// requestMaxQuantity itself skips codes that are not six characters.
					requestMaxQuantity();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
	}

	/** Pads a short numeric code with zeros to six digits, which starts the query. */
	protected boolean padCode() {
		// Only 1 to 5 digits are padded, so "1" becomes "000001"; setting six characters then
		// makes codeWatcher send the query.
		String code = codeInput.getText().toString();
		if (code.length() > 0 && code.length() < 6 && TextUtils.isDigitsOnly(code)) {
			codeInput.setText(new DecimalFormat("000000").format(Integer.parseInt(code)));
			return true;
		}
		return false;
	}

	/** A-share prices move by 0.01. */
	protected void stepPrice(int direction) {
		String text = priceInput.getText().toString();
		if (text.length() > 0) {
			double price = 0;
			try {
				price = Double.parseDouble(text);
			}
			catch (NumberFormatException e) {
				Logger.errorWithTag(TAG, "price: " + text);
			}
			// Works in whole cents to avoid binary rounding: "9.99" plus one gives 999 + 1 = 1000,
			// shown as "10.00", while "0.00" minus one floors at 0; an unparsable price steps from
			// 0.
			long cents = Math.round(price * 100) + direction;
			priceInput.setText(new DecimalFormat("0.00").format((cents < 0 ? 0 : cents) / 100.0));
		}
	}

	/**
	 * Any text Long.parseLong rejects, including empty text, null or a decimal such as "1.5",
	 * becomes 0, which the callers treat as no amount.
	 */
	protected static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The price and amount are always cleared, but when modifying an order the code, name and
	 * quote fields stay because the order's stock cannot change.
	 */
	public void resetInputs() {
		priceInput.setText("0");
		amountInput.setText("0");
		if (!withStock) {
			codeInput.setText("");
			nameView.setText("");
			buy1View.setText("0");
			sell1View.setText("0");
			priceView.setText("0");
			priceView.setTextColor(Color.BLACK);
			availableView.setText("0");
			moneyTypeView.setText("");
		}
	}

	/** 查询证券信息（交易）；其行情随后向行情服务器查询 */
	protected void queryQuote(String code) {
		if (!TextUtils.isEmpty(code)) {
			// loading marks the progress shown here, so the 200 branch knows it has to dismiss it.
			loading = true;
			showProgress();
			priceFromTrade = false;
			hasStockName = false;
			app.tradeNet.setHandler(tradeHandler);
			// The reply comes back as what 200 with arg1 20, or 201 with arg1 20 on failure; both
			// paths go on to requestQuote.
			app.tradeNet.queryStatusByName(code, market);
		}
	}

	/**
	 * Asks the quote server for one stock keyed by quoteMarket and the code as typed; the reply is
	 * handled by quoteHandler because app's handler is switched first.
	 */
	protected void requestQuote() {
		app.setHandler(quoteHandler);
		MailModels.ByteSlot[] slots = {new MailModels.ByteSlot()};
		slots[0].high = (byte) quoteMarket;
		slots[0].first = codeInput.getText().toString();
		NetRequests.sendStockQuery(app.mainNet, slots, 1);
	}

	/** 查询可买/可卖数量 (146/26) */
	protected void requestMaxQuantity() {
		// The shareholder account is looked up per market, so the Shenzhen subclass asks with its
		// own account; the reply arrives as arg1 26.
		String code = codeInput.getText().toString();
		if (code.length() == 6) {
			String account = app.session.getShareholderAccount(market);
			app.tradeNet.setHandler(tradeHandler);
			app.tradeNet.submitOrderExt(account, market, code, priceInput.getText().toString(), tradeSide, moneyType, stockType, 0, lotSize);
		}
	}

	protected void setPrices(String now, String buy1, String sell1, String close) {
		// An empty price shows "----"; each value is coloured against the previous close passed in
		// as close.
		priceView.setText(now.length() > 0 ? now : "----");
		priceView.setTextColor(PriceFormatter.getPriceColor(now, close));
		buy1View.setText(buy1.length() > 0 ? buy1 : "----");
		buy1View.setTextColor(PriceFormatter.getPriceColor(buy1, close));
		sell1View.setText(sell1.length() > 0 ? sell1 : "----");
		sell1View.setTextColor(PriceFormatter.getPriceColor(sell1, close));
		if (!withStock) {
			// 买入默认用卖一价，卖出默认用买一价；都没有时用最新价，再没有用昨收价
			String price = tradeSide == 2 ? buy1 : sell1;
			// Fallback example for a buy: a sell-one of "--" or "0.00" is replaced by the latest
			// price, and if that is also missing the previous close is used, which may itself be
			// empty.
			if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.00")) {
				price = now;
			}
			if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.00")) {
				price = close;
			}
			priceInput.setText(price);
		}
	}

	/** what 200 is success with arg1 the reply; 201 error text, 202 lock, 203 timeout, 204 disconnect. */
	Handler tradeHandler = new Handler() {
		// Every branch ends in super.handleMessage, including the ones that break out of the
		// switch early.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (loading) {
					loading = false;
					dismissProgress();
				}
				// Replies are read from their first row; the field numbers below are the reply's
				// column positions for each function.
				TradeResponse response = (TradeResponse) msg.obj;
				response.moveToFirst();
				// Fills the stock data: name 9, money type 6 with its text 15, stock type 31 and
				// lot size 35; a lot of 0 or less keeps the previous value, which starts at 100.
				if (msg.arg1 == 20) {
					String name = response.getString(9);
					hasStockName = name.length() > 0;
					if (hasStockName) {
						nameView.setText(name);
					}
					stockType = response.getInt(31);
					moneyType = response.getInt(6);
					moneyTypeView.setText(response.getString(15));
					if (response.getInt(35) > 0) {
						lotSize = response.getInt(35);
					}
					// A non-empty latest price (field 25) means the trade reply carries prices, so
					// setPrices runs now and quoteHandler will not overwrite them.
					priceFromTrade = response.getString(25).length() > 0;
					if (priceFromTrade) {
						setPrices(response.getString(25), response.getString(40), response.getString(50), response.getString(21));
					}
					// The quote is always requested after this reply, even when prices already
					// arrived, because it may still supply the name.
					requestQuote();
				}
				else if (msg.arg1 == 26) {
					// Buy shows field 31 and sell shows field 23 of the 26 reply.
					availableView.setText(tradeSide == 1 ? String.valueOf(response.getInt(31)) : String.valueOf(response.getInt(23)));
				}
				else if (msg.arg1 == 32 || msg.arg1 == 31) {
					// Order 32 and modification 31 share one dialog showing order number field 10;
					// only a new order clears the form afterwards.
					firstDialog = new AlertDialog.Builder(app.currentActivity)
					.setTitle(msg.arg1 == 32 ? "委托已发送" : "改单成功")
					.setMessage("委托编号：\n" + response.getString(10))
					.setPositiveButton("确定", null).create();
					firstDialog.show();
					if (msg.arg1 == 32) {
						resetInputs();
					}
				}
				break;
			case 201:
				// 证券信息查询失败时仍取行情
				if (msg.arg1 == 20) {
					// A failed code lookup still clears the busy state and asks for the quote, so
					// the name and prices may come from the quote server alone.
					setBusy(false);
					requestQuote();
					break;
				}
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

	/** 行情应答 (what 100): the prices are taken from the quote when the trade reply had none. */
	Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 100 means the quote list in app.stockList was refreshed; the code is matched
			// against it.
			if (msg.what == 100) {
				MarketData stock = null;
				// The loop does not break, so if several entries share the code, the last one is
				// used.
				for (int i = 0; i < app.stockList.size(); i++) {
					if (app.stockList.get(i).marketCode.equals(codeInput.getText().toString())) {
						stock = app.stockList.get(i);
					}
				}
				// No matching entry leaves the view as it is.
				if (stock == null) {
					return;
				}
				if (!hasStockName) {
					nameView.setText(stock.extraInfo);
				}
				// In these quote fields, closePrice serves as the latest price and openPrice as
				// the previous close passed to setPrices.
				if (!priceFromTrade) {
					// askLevels is the buy book, bidLevels the sell book
					setPrices(PriceFormatter.formatPrice(stock.closePrice, 0, stock.timeScale),
							PriceFormatter.formatPrice(stock.askLevels[0], 0, stock.timeScale),
							PriceFormatter.formatPrice(stock.bidLevels[0], 0, stock.timeScale),
							PriceFormatter.formatPrice(stock.openPrice, 0, stock.timeScale));
				}
			}
			else if (msg.what == 102 && msg.obj instanceof String && ((String) msg.obj).length() > 0) {
				MessageHelper.showDialog(context, (String) msg.obj);
			}
		}
	};

	/** The code has six characters, the price and the amount are above 0. */
	protected boolean validateInput() {
		// Checks length only, so six characters of any kind pass; the server answers any bad code.
		if (codeInput.getText().toString().length() != 6) {
			MessageHelper.showDialog(context, "证券代码不正确！");
			return false;
		}
		// An empty or non-numeric price becomes 0 and is rejected below along with negative
		// prices.
		double price = 0;
		try {
			price = Double.parseDouble(priceInput.getText().toString());
		}
		catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0) {
			MessageHelper.showDialog(context, "价格不正确！");
			return false;
		}
		// The amount must parse as a whole number above 0, so "1.5" or "" fails.
		if (parseLong(amountInput.getText().toString()) <= 0) {
			MessageHelper.showDialog(context, "数量不正确！");
			return false;
		}
		return true;
	}

	/**
	 * Builds the summary from the current field texts; the confirm button then either shows the
	 * password dialog or sends directly.
	 */
	protected void showConfirmDialog() {
		String side = tradeSide == 2 ? "卖出" : "买入";
		String text = "资金帐号：" + app.session.fundAccount + "\n";
		text += "证券代码：" + codeInput.getText().toString() + "\n";
		text += "证券名称：" + nameView.getText().toString() + "\n";
		text += "交易类别：" + side + "\n";
		text += side + "价格：" + priceInput.getText().toString() + "\n";
		text += side + "数量：" + amountInput.getText().toString() + " 股\n";
		text += withStock ? "\n您确认要改单吗？" : "\n您确认要委托吗？";
		secondDialog = new AlertDialog.Builder(app.currentActivity)
		.setTitle(withStock ? "改单确认" : "委托确认")
		.setMessage(text)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A password is asked only when the session enables checking and one of the two
				// app flags asks for it.
				if (app.session.passwordCheckMode != 0 && (app.passwordCommit || app.passwordFirstPopup)) {
					showPasswordDialog();
				}
				else {
					sendOrder();
				}
			}
		})
		.setNegativeButton("取消", null).create();
		secondDialog.show();
	}

	/** The entered password is kept on app and the account, then the order is sent. */
	@Override
	protected boolean checkPassword(View view) {
		// Overrides the base password hook: the entered text is stored on both app and the session
		// before sending, and true is returned.
		EditText edit = (EditText) view.findViewById(R.id.edit_password);
		app.tradePassword = edit.getText().toString();
		app.session.password = edit.getText().toString();
		sendOrder();
		return true;
	}

	/**
	 * Shows progress and routes the reply to tradeHandler before either request, so the 31 or 32
	 * reply and any errors reach this form.
	 */
	protected void sendOrder() {
		String code = codeInput.getText().toString();
		String price = priceInput.getText().toString();
		// The amount is cast from the parsed long to int.
		int amount = (int) parseLong(amountInput.getText().toString());
		loading = true;
		showProgress();
		app.tradeNet.setHandler(tradeHandler);
		if (withStock) {
			// 改单：委托编号和市场代码来自所选的委托
			String orderNo = stockDetail.get("委托编号");
			// stockInfo may lack the market or hold non-numeric text; both parse to 0, and 0 falls
			// back to this form's market. A missing order number is sent as "".
			int orderMarket = (int) parseLong(stockInfo.get("市场代码"));
			app.tradeNet.applyCredit(orderNo == null ? "" : orderNo, code, price, amount, tradeSide, orderMarket == 0 ? market : orderMarket);
		}
		else {
			// The available quantity is whatever the last 26 reply put in the view, "0" if none
			// arrived.
			int available = (int) parseLong(availableView.getText().toString());
			app.tradeNet.queryHistory(tradeSide, code, price, amount, market, 0, lotSize, moneyType, available);
		}
	}

	/** Fills the form from the order chosen in the modify list (stockDetail/stockInfo) to modify it. */
	public void initWithStock() {
		// Both maps must be non-empty, otherwise the form stays a new-order form.
		if (stockDetail == null || stockDetail.size() <= 0 || stockInfo == null || stockInfo.size() <= 0) {
			Logger.errorWithTag(TAG, "initWithStock: no order");
			return;
		}
		// withStock is set before any setText so the watchers triggered below see modify mode and
		// do not request the maximum quantity.
		withStock = true;
		commitButton.setText("改  单");
		String code = stockDetail.get("证券代码");
		// Setting a six-character code over an empty field makes codeWatcher query the stock as if
		// typed.
		codeInput.setText(code);
		// The code is locked because a modification keeps the order's stock.
		codeInput.setEnabled(false);
		priceInput.setText(stockDetail.get("委托价格"));
		amountInput.setText(stockDetail.get("委托数量"));
	}

	/** Fills the code and the available amount from the holding chosen in the holdings list. */
	public void initFromKeepStock() {
		// Only stockDetail is needed here; stockInfo is not read.
		if (stockDetail == null || stockDetail.size() <= 0) {
			Logger.errorWithTag(TAG, "initFromKeepStock: no holding");
			return;
		}
		fromKeepStock = true;
		// The code query that follows leaves withStock false, so the quote reply fills a default
		// price and the price watcher then asks for the maximum quantity.
		codeInput.setText(stockDetail.get("证券代码"));
		amountInput.setText(stockDetail.get("可用数量"));
	}
}
