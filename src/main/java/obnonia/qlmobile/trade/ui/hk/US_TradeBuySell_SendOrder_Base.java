/*
 * Runs the order-entry panel for buying or selling a stock in a market whose codes start at 32. A
 * stock code typed into the code field goes to app.tradeNet through autoRequestStock, and
 * tradeHandler fills in the name, market, price, price step and amount step from the reply. Each
 * price change calls autoRequestMoney, and the reply refreshes the buyable and usable quantities.
 * The commit button checks the inputs, may first query fees on a 5-second fallback timer, then
 * shows a confirmation dialog that leads to sendOrder or sendModifyRequest. State shared across
 * these steps includes loading, taxDataReceived, entrustDialogShown, m_Spread, Wtsl_Change,
 * marketType and currencyType, and bindViews only wires the listener fields that createListeners
 * has filled in before it runs.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.config.TradeConfig;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.NamePair;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Parent class for all subclass of US send order view
 */
public class US_TradeBuySell_SendOrder_Base extends TradeBuySell_Base
{
	/************************
	 * init parameters
	 */

	// 交易方向,buy or sell
	public int tradeDirection = 1;
	// 从哪里过来的
	public int sourcePageType = -1;
	public int selectedIndex = -1;
	// 是否从持仓界面过来
	public boolean isSellFromStock = false;
	// 是否用于修改委托单
	public boolean isModifyOrder = false;
	// market type
	public int marketType = 32;
	/**
	 * Taken from column 31 of the reply that tradeHandler handles for arg1 20, and sent with every
	 * autoRequestMoney call.
	 */
	public int stockType = 0;
	/**
	 * Rows of the order or position that opened this panel, keyed by Chinese labels; the init
	 * methods read the code, quantity and price, and sendModifyRequest looks up the order number
	 * here.
	 */
	public Map<String, String> detailData = new HashMap<String, String>();
	/**
	 * Only checked for being non-empty, in initFromModifyOrder, before a modify can start.
	 */
	public Map<String, String> extendData = new HashMap<String, String>();

	/************************
	 * UI components init by configuration
	 */

	// query tax fee before order or not
	public boolean needQueryTax = false;

	/************************
	 * common ui
	 */

	public TextView marketLabel, marketValueText;
	/**
	 * quantityText shows column 31 of the quantity reply and is hidden when selling; usableText
	 * shows column 23; hkRightText stays invisible.
	 */
	public TextView quantityText, hkRightText, usableText;
	public TextView moneyTypeText;
	/**
	 * priceDiffText shows the price step and amountStepText shows Wtsl_Change, both filled from
	 * the stock reply.
	 */
	public TextView priceDiffText, amountStepText, amountLabel;
	// price
	public TextView priceLabel;
	public Button resetButton;
	/**
	 * Bound only by initBackButton, and only for source page types 3 and 11.
	 */
	public Button backButton;
	public Button commitButton;

	/************************
	 * common functions
	 */

	@Override
	protected void onFinishInflate()
	{
		// The parent must finish its own inflation first, because the fields used below, such as
		// app, are used right away.
		super.onFinishInflate();

		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "onFinishInflate");

		// US_TradeBuySell_BuyOrder gets direction 1, and every other class, including this base,
		// gets 2 (sell). Every later label, colour and request choice reads this value.
		if (this instanceof US_TradeBuySell_BuyOrder)
		{
			tradeDirection = 1;
		}
		else
		{
			tradeDirection = 2;
		}

		// This must run before bindViews, which reads tradeSetting.feeEnabled; a null config would
		// throw there.
		loadTradeSetting();

		loadMarketNames();
		bindViews();

		// Both flags are false unless the caller set them before inflation, so a plain new order
		// gets the subclass's default setup.
		if (!isModifyOrder && !isSellFromStock)
		{
			onDefaultInit();
		}
	}
	
	/**
	 * Its entries are indexed by marketType - 32 when a stock reply arrives; a subclass can
	 * override this to load a different array.
	 */
	protected void loadMarketNames()
	{
		marketNames = getResources().getStringArray(R.array.trade_market_us);
	}

	/**
	 * Get references of UI events and bind them
	 */
	protected void bindViews()
	{
		// init group layouts
		if (groupLayout1 == null && groupLayout2 == null)
		{
			// Each block runs only while its fields are still null, so calling bindViews again
			// binds nothing twice. The fee block is the exception and re-reads the preference
			// every time.
			groupLayout1 = findViewById(R.id.layout_group_1);
			groupLayout2 = findViewById(R.id.layout_group_2);
			if (tradeDirection == 2)
			{
				groupLayout1.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
				groupLayout2.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
			}
		}
		// init remind button
		View remindLayoutView = findViewById(R.id.layout_tax);
		// The fee option is shown only when the trade config enables it; otherwise needQueryTax
		// keeps its last value, and commitListener ignores that value.
		if (tradeSetting.feeEnabled)
		{
			remindLayoutView.setVisibility(View.VISIBLE);
			remindLayoutView.setOnClickListener(remindListener);

			// The user's saved choice, defaulting to false, decides whether the commit button
			// first asks for fees.
			needQueryTax = app.tradeSettings.getBoolean("trade_setting_showtax", false);
			Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "initCtrls--->mNeedQueryTax = " + needQueryTax);
			remindButton = (ImageButton) findViewById(R.id.button_remind);
			// Alpha 255 shows the check image and alpha 0 hides it, while the button itself stays
			// clickable.
			if (needQueryTax)
			{
				remindButton.setAlpha(255);
				remindButton.setImageResource(R.drawable.check_src);
			}
			else
			{
				remindButton.setAlpha(0);
			}
			remindButton.setOnClickListener(remindListener);
		}
		else
		{
			remindLayoutView.setVisibility(View.GONE);
		}

		// init code and stock name, #0,#1, common for all panels.
		if (codeEdit == null && stockNameText == null)
		{
			// The watcher forces upper case, and the editor action listener asks for the stock
			// data when Next or Enter is pressed.
			codeEdit = (EditText) findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnEditorActionListener(editorActionListener);

			stockNameText = (TextView) findViewById(R.id.txt_name);
		}

		// init trade market & trade market value, #2
		if (marketLabel == null && marketValueText == null)
		{
			marketLabel = (TextView) findViewById(R.id.txt_trade_market);
			marketValueText = (TextView) findViewById(R.id.txt_trade_market_value);
		}

		// init can purchase number, #3
		if (quantityText == null)
		{
			quantityText = (TextView) findViewById(R.id.txt_quantity_num);
			// When selling, the buyable-quantity label and value are hidden, so only the usable
			// quantity is shown.
			if (tradeDirection == 2)
			{
				findViewById(R.id.txt_quantity).setVisibility(View.GONE);
				quantityText.setVisibility(View.GONE);
			}
		}

		// init hkright, not visible at this time.
		if (hkRightText == null)
		{
			hkRightText = (TextView) findViewById(R.id.txt_hkright);
			hkRightText.setVisibility(View.INVISIBLE);
		}

		// init usablenum, #4
		if (usableText == null)
		{
			usableText = (TextView) findViewById(R.id.txt_usable_num);
			TextView usableLabel = (TextView) findViewById(R.id.txt_usable);
			if (tradeDirection == 2)
			{
				// The sell label reads as the sellable quantity; the layout's label is kept for
				// buying.
				usableLabel.setText("可卖数量：");
			}
		}

		// init money type, #5
		if (moneyTypeText == null)
		{
			moneyTypeText = (TextView) findViewById(R.id.txt_money_type);
		}

		// init price, #6
		if (priceLabel == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null
				&& priceDiffText == null)
		{
			// The price row holds a label, the minus and plus buttons, the edit field and the step
			// text. The step used by the buttons is m_Spread, not this text.
			priceLabel = (TextView) findViewById(R.id.txt_trade_price);
			if (tradeDirection == 2)
			{
				priceLabel.setText("卖出价格：");
			}
			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);

			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			priceEdit.addTextChangedListener(priceWatcher);

			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);

			priceDiffText = (TextView) findViewById(R.id.txt_price_diff_num);
		}

		// init amount, #7
		if (amountLabel == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null
				&& amountStepText == null)
		{
			amountLabel = (TextView) findViewById(R.id.txt_trade_amount);
			if (tradeDirection == 2)
			{
				amountLabel.setText("卖出数量：");
			}
			// The amount buttons change the field by Wtsl_Change, which stays 0 until a stock
			// reply sets it.
			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);

			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountWatcher);

			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);

			amountStepText = (TextView) findViewById(R.id.txt_amount_change_num);
		}

		// init buttons
		if (commitButton == null && resetButton == null)
		{
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			// Buy uses the red style and sell the green one; any other direction keeps the
			// layout's default look and text.
			if (tradeDirection == 1)
			{
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				commitButton.setText("买  入");
			}
			else if (tradeDirection == 2)
			{
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
				commitButton.setText("卖  出");
			}

			// The reset button clears the inputs through resetInputs and then runs onDefaultInit
			// again for plain orders.
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}

	/**
	 * Builds every listener that bindViews attaches, so it has to run before bindViews; a field
	 * still null at that point leaves its control without a handler.
	 */
	protected void createListeners()
	{

		// ------check tax
		remindListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag flips first. Turning it on asks for confirmation, and only the confirm
				// button shows the check and saves true; the cancel button sets it back to false
				// and saves that.
				needQueryTax = !needQueryTax;
				if (needQueryTax)
				{
					// need show tax fee, like to reminded user
					secondDialog = new AlertDialog.Builder(app.currentActivity)
							.setTitle("显示费用提示")
							.setMessage("显示费用有可能会导致下订单的延迟，是否继续？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// The check image is set here as well, because the button may
									// never have had an image if the setting started as false.
									remindButton.setAlpha(255);
									remindButton.setImageResource(R.drawable.check_src);
									Logger.debugWithTag("US_TradeBuySell_SendOrder_Base",
											"mBtnRemindListener--->mNeedQueryTax = " + needQueryTax);
									app.tradeSettings.edit().putBoolean("trade_setting_showtax", needQueryTax).commit();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									needQueryTax = false;
									Logger.debugWithTag("US_TradeBuySell_SendOrder_Base",
											"mBtnRemindListener--->mNeedQueryTax = " + needQueryTax);
									app.tradeSettings.edit().putBoolean("trade_setting_showtax", needQueryTax).commit();
								}
							}).create();

					secondDialog.show();
				}
				else
				{
					// Turning the option off needs no confirmation: the check is hidden and false
					// is saved at once.
					remindButton.setAlpha(0);
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base",
							"mBtnRemindListener--->mNeedQueryTax = " + needQueryTax);
					app.tradeSettings.edit().putBoolean("trade_setting_showtax", needQueryTax).commit();
				}
			}
		};

		// -------price minus
		priceMinusListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String str = priceEdit.getText().toString();
				// m_Spread is 0 until a stock reply sets it to 0.001, so the button does nothing
				// before the stock is known or while the field is empty.
				if (str.length() <= 0 || m_Spread < 0.001)
				{
					return;
				}
				double price = 0;
				try
				{
					// A value that does not parse, such as ".", leaves price at 0, so the result
					// is clamped to "0.000".
					price = Double.parseDouble(str);
				}
				catch (NumberFormatException ex)
				{
					Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "857");
				}
				// For example, "1.234" gives 1.233, and "0.000" gives -0.001, which is clamped to
				// 0.
				price = price - m_Spread;
				if (price < 0)
				{
					price = 0.0;
				}
				String jh = String.valueOf(price);
				// The "0.000" pattern rounds to three decimals, which hides double error such as
				// 1.2329999 and shows "1.233".
				DecimalFormat decimalFormat = new DecimalFormat("0.000");// 格式化设置
				jh = decimalFormat.format(price);
				// Setting the text fires priceWatcher, which sends a new autoRequestMoney request
				// whenever a code is present.
				priceEdit.setText(jh);
			}
		};

		// -------price plus
		pricePlusListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String str = priceEdit.getText().toString();
				if (str.length() <= 0 || m_Spread < 0.001)
				{
					return;
				}
				Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "str=" + str);
				double price = 0;
				try
				{
					// A value that does not parse leaves price at 0, so pressing plus gives
					// "0.001".
					price = Double.parseDouble(str);
				}
				catch (NumberFormatException ex)
				{
					Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "897");
				}
				// There is no upper limit: for example, "9.999" becomes 10.0 and shows as
				// "10.000".
				double jw = m_Spread + price;
				String jh = String.valueOf(jw);
				DecimalFormat decimalFormat = new DecimalFormat("0.000");// 格式化设置
				jh = decimalFormat.format(jw);
				Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "price=" + price + ", jw=" + jw + ", str="
						+ jh);
				priceEdit.setText(jh);
			}
		};

		// -------amount minus
		amountMinusListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				String str = amountEdit.getText().toString();
				if (str.length() > 0)
				{
					// The amount drops by one step and never goes below zero. For example, with a
					// step of 100, 300 becomes 200 and 50 becomes 0; a negative value typed in is
					// reset to "0".
					long wtsl = Long.parseLong(str);
					if (wtsl < 0)
					{
						amountEdit.setText("0");
						return;
					}
					else
					{
						wtsl = wtsl - Wtsl_Change;
						if (wtsl < 0)
							wtsl = 0;
					}
					amountEdit.setText(String.valueOf(wtsl));
				}
			}
		};

		// -------amount plus
		amountPlusListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				String str = amountEdit.getText().toString();
				if (str.length() > 0)
				{
					long wtsl = Long.parseLong(str);
					// With a step of 100, 200 becomes 300. An empty field stays empty, so the user
					// must first type a number.
					wtsl = wtsl + Wtsl_Change;
					amountEdit.setText(String.valueOf(wtsl));
				}
			}
		};

		// ------commit button
		commitListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After validation, orders with fee display turned on wait for the fee reply or
				// the 5-second fallback; all other orders open the confirmation dialog at once.
				if (validateInput())
				{
					if (tradeSetting.feeEnabled && needQueryTax)
					{
						sendOrderWithTaxQuery();
					}
					else
					{
						// when user has not set tax_fee checkbox yet
						popupEntrustConfirm();
					}
				}
			}
		};

		// -------reset button
		resetListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears price and amount, and for new orders also the code and the fields that
				// depend on it.
				resetInputs();
				if (!isModifyOrder && !isSellFromStock)
				{
					onDefaultInit();
				}
			}
		};

		// ------code watcher, force upper case
		codeWatcher = new TextWatcher()
		{
			private CharSequence temp;// 监听前的文本
			private int zqdm_editStart = 0;
			private int zqdm_editEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The watcher is removed while the upper-case text is written back, since setText
				// would otherwise call onTextChanged again without end. The caret is then moved to
				// the end.
				codeEdit.removeTextChangedListener(codeWatcher);
				codeEdit.setText(s.toString().toUpperCase());
				codeEdit.setSelection(s.toString().length());
				codeEdit.addTextChangedListener(codeWatcher);
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				temp = s;
				zqdm_editStart = temp.length();
			}
		};

		// ------price watcher, limit number fraction, refresh money type &
		// price diff
		priceWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only three decimals are allowed. For example, "1.2345" has its decimal point at
				// 1, leaves 4 digits after it, and loses the char at index 5 to become "1.234".
				// That delete fires this watcher again, and the second pass takes the else branch.
				String jw = s.toString();// 得到变化后的字符串
				int pos_Decimal = jw.indexOf(".");
				if (pos_Decimal > 0 && jw.length() - pos_Decimal - 1 > 3)
				{
					int start = pos_Decimal + 4;
					int end = pos_Decimal + 5;
					s.delete(start, end);
				}
				else
				{
					jw = s.toString();// 获得照顾改变后的文本框内的字符串
					if (jw.length() > 0)
					{
						// Text with "-" resets the step display to 0. Any other non-empty price
						// shows 0.001 and, if a code is present, asks for the quantities again, so
						// each edit sends one request.
						if (jw.contains("-"))
						{
							priceDiffText.setText("0");
						}
						else
						{
							priceDiffText.setText("0.001");
							String zqdm = codeEdit.getText().toString().trim();
							if (zqdm.isEmpty() == false)
							{
								autoRequestMoney(zqdm);
							}
						}
					}
				}
			}
		};

		// ------amount watcher, log changes
		amountWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The amount watcher only logs the text and changes nothing.
				Logger.debugWithTag("amount", "[TextWatcher][onTextChanged]" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};
	}

	/************************
	 * event
	 */

	// -----overrides
	public void onMaxNumUpdated()
	{

	}

	/**
	 * Hook called after inflation and after reset, only for plain new orders; subclasses fill in
	 * their defaults here.
	 */
	public void onDefaultInit()
	{

	}

	/**
	 * Hook called after initFromModifyOrder or initFromKeepStock has filled in the code and
	 * amount.
	 */
	public void onFieldsFilled()
	{

	}

	/************************
	 * pubic methods
	 */

	// ------ui reset
	public void resetInputs()
	{
		// When modifying an order, the code, name and market shown stay as they are, so only price
		// and amount go back to "0".
		priceEdit.setText("0");
		amountEdit.setText("0");
		if (!isModifyOrder)
		{
			priceDiffText.setText("0");
			amountStepText.setText("0");
			codeEdit.setText("");
			stockNameText.setText("");
			marketValueText.setText("");
			usableText.setText("0");
			quantityText.setText("0");
			moneyTypeText.setText("");
		}
	}

	/**
	 * clear all input field
	 */
	public void clearAllInputs()
	{
		// Unlike resetInputs, this clears every field whatever the mode, and the init methods call
		// it before filling in new values.
		priceEdit.setText("0");
		amountEdit.setText("0");
		priceDiffText.setText("0");
		amountStepText.setText("0");
		codeEdit.setText("");
		stockNameText.setText("");
		marketValueText.setText("");
		usableText.setText("0");
		quantityText.setText("0");
		moneyTypeText.setText("");
	}

	// ------actions
	protected void autoRequestStock(String zqdm)
	{
		// An empty code sends nothing. Otherwise loading and the progress view stay on until one
		// of tradeHandler's reply branches turns them off.
		if (zqdm.length() <= 0)
		{
			Logger.errorWithTag("TAG", "autoRequestStock");
			return;
		}
		Logger.debugWithTag("TAG", "autoRequestStock code=" + zqdm);
		loading = true;
		showProgress();

		// Each request points app.tradeNet at tradeHandler again before sending, so the reply
		// comes back here. Market 32 is always sent for the lookup.
		app.tradeNet.setHandler(tradeHandler);
		app.tradeNet.queryStatusByName(zqdm, 32);
	}

	protected void autoRequestMoney(String zqdm)
	{
		Logger.debugWithTag("TAG", "autoRequestMoney");

		// This is sent with direction 1 or 2 and the price text; any other direction sends
		// nothing. It does not set loading, so no progress view is shown.
		if (tradeDirection == 1)
		{
			String gdzh = app.session.getShareholderAccount(marketType);
			String zqsl = priceEdit.getText().toString();

			Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = "
					+ zqsl);
			app.tradeNet.setHandler(tradeHandler);
			app.tradeNet.submitOrder(gdzh, marketType, zqdm, zqsl, 1, currencyType, stockType, 0);
		}
		else if (tradeDirection == 2)
		{
			String gdzh = app.session.getShareholderAccount(marketType);
			String zqsl = priceEdit.getText().toString();

			Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = "
					+ zqsl);
			app.tradeNet.setHandler(tradeHandler);
			app.tradeNet.submitOrder(gdzh, marketType, zqdm, zqsl, 2, currencyType, stockType, 0);
		}
	}

	protected void sendOrder()
	{
		// A modify goes through sendModifyRequest; a new order sends code, price, whole-number
		// amount and market through queryTrades.
		if (isModifyOrder)
		{
			// 如果是改单
			sendModifyRequest();
		}
		else
		{
			// 如果是委托用
			Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "SendRequest");
			String zqdm = codeEdit.getText().toString();
			// Any direction other than 2 is sent as a buy.
			int buyOrSell = (tradeDirection == 2 ? 2 : 1);
			String zqsl = priceEdit.getText().toString();
			int Integer_flag = Integer.parseInt(amountEdit.getText().toString());
			if (marketType == 0)
			{
				// A market of 0 means no stock reply has set it yet, so the request falls back to
				// 32.
				marketType = 32;// 默认为美股
			}
			loading = true;
			showProgress();
			app.tradeNet.setHandler(tradeHandler);
			app.tradeNet.queryTrades(buyOrSell, zqdm, zqsl, Integer_flag, marketType);
		}

	}

	protected void sendModifyRequest()
	{
		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "sendChangeRequest");

		String zqdm = codeEdit.getText().toString();

		// 获取委托编号
		String wtbh = new String();

		// HashMap order is not fixed. The loop stops at the order-number key, but an empty key met
		// before that aborts with a dialog. If the key is never found, wtbh stays an empty string.
		Iterator<Map.Entry<String, String>> iter = detailData.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();

			if (key.length() <= 0)
			{
				Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "wtbh is null!");
				MessageHelper.showDialog(context, "委托编号不正确！");
				return;
			}
			if (key.compareTo("委托编号") == 0)
			{
				wtbh = value;
				Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "wtbh = " + wtbh);
				break;
			}
		}

		// 获取买入卖出信息
		int buyOrSell = (tradeDirection == 2 ? 2 : 1);

		String zqsl = priceEdit.getText().toString();

		int Integer_flag = Integer.parseInt(amountEdit.getText().toString());

		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "price: " + zqsl + " qty: "
				+ amountEdit.getText().toString());

		// 获得市场信息
		int marketCode = marketType;
		int cCode = currencyType;
		loading = true;
		showProgress();
		app.tradeNet.setHandler(tradeHandler);

		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Chanege---- ZJZH = " + app.session.fundAccount);
		// Sends the order number, code, new price, amount, direction, market and the currency
		// taken from the last stock reply.
		app.tradeNet.applyCreditEx(wtbh, zqdm, zqsl, Integer_flag, buyOrSell, marketCode, 0, cCode);
	}

	/**
	 * query the tax fee with current inputs(gp, price, quantity)
	 */
	protected void sendOrderWithTaxQuery()
	{
		// The fallback timer starts before the request, so the confirmation dialog still opens
		// about 5 seconds later if no fee reply arrives.
		scheduleAutoQueryTax();
		int buySell = (tradeDirection == 2 ? 2 : 1);

		String zqdm = codeEdit.getText().toString();
		if (zqdm == null || zqdm.length() <= 0)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "zqdm==null");
			return;
		}

		String zqsl = priceEdit.getText().toString();
		int Integer_flag = Integer.parseInt(amountEdit.getText().toString());
		int marketCode = marketType;
		int cCode = currencyType;
		loading = true;
		showProgress();
		app.tradeNet.setHandler(tradeHandler);
		// The reply comes through tradeHandler, and whichever comes first, reply or timer, sets
		// taxDataReceived and opens the dialog.
		app.tradeNet.queryRecord(buySell, zqdm, zqsl, Integer_flag, marketCode, cCode, 0, "");
	}

	/**
	 * This attaches whatever backListener holds when it is called, so the caller must assign it
	 * first. Other source page types keep the back button hidden.
	 */
	public void initBackButton()
	{
		// ----trade from keeppage or buystock page
		if (backButton == null)
		{
			if (sourcePageType == 3 || sourcePageType == 11)
			{
				backButton = (Button) findViewById(R.id.button_back);
				backButton.setOnClickListener(backListener);
				backButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only the label changes; the same commitListener runs, and sendOrder chooses the modify path
	 * because isModifyOrder is set.
	 */
	public void showModifyButton()
	{
		if (commitButton == null)
			commitButton = (Button) findViewById(R.id.button_commit);

		commitButton.setText("改  单");
	}

	@Override
	protected boolean checkPassword(View v)
	{
		// Copies the typed password into both app.tradePassword and the session before sending,
		// then always returns true.
		EditText pwdinput = (EditText) v.findViewById(R.id.edit_password);

		app.tradePassword = pwdinput.getText().toString();
		app.session.password = pwdinput.getText().toString();
		sendOrder();
		return true;
	}

	/**
	 * validate the inputed values, stock code, price, amount
	 */
	protected boolean validateInput()
	{
		// Only empty inputs and a lone "." price are rejected, so values like "0" pass. A bad
		// field gets the focus and an error dialog.
		String zqdm = codeEdit.getText().toString();
		if (zqdm == null || zqdm.length() <= 0)
		{
			MessageHelper.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
			return false;
		}
		String zqsl = priceEdit.getText().toString();
		if (zqsl == null || zqsl.length() <= 0 || zqsl.equals("."))
		{
			MessageHelper.showDialog(context, "证券价格不正确！");
			priceEdit.requestFocusFromTouch();
			return false;
		}
		zqsl = amountEdit.getText().toString();
		if (zqsl == null || zqsl.length() <= 0)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
			MessageHelper.showDialog(context, "数量不正确！");
			amountEdit.requestFocusFromTouch();
			return false;
		}
		return true;
	}

	public void initFromModifyOrder()
	{
		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "initFromModifyOrder");
		// Both maps must be non-empty, or nothing changes and isModifyOrder stays false.
		if (detailData == null || detailData.size() <= 0)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base",
					"initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}
		if (extendData == null || extendData.size() <= 0)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base",
					"initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
			return;
		}

		// Set before the fields are filled so that, when the stock reply arrives, tradeHandler
		// keeps the original amount instead of writing in one step.
		isModifyOrder = true;

		// 初始化原属性
		clearAllInputs();
		showModifyButton();

		String zqdm = detailData.get("证券代码");
		codeEdit.setText(zqdm);
		// The code is locked because only price and amount may change; the price controls are
		// enabled again below.
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		codeEdit.clearFocus();

		autoRequestStock(zqdm);
		String zqsl= detailData.get("委托数量");
		amountEdit.setText(zqsl);
		onFieldsFilled();
		
		String zqjg = detailData.get("委托价格"); // price
		priceEdit.setText(zqjg);

		priceEdit.setEnabled(true);
		priceEdit.setFocusable(true);
		priceEdit.setFocusableInTouchMode(true);
		priceMinusButton.setEnabled(true);
		pricePlusButton.setEnabled(true);
	}

	public void initFromKeepStock()
	{
		Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "initFromKeepStock");

		if (detailData == null || detailData.size() <= 0)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base",
					"initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}
		// The amount starts at the position's usable quantity, and the code field stays editable.
		isSellFromStock = true;

		// 初始化原属性
		clearAllInputs();
		String zqdm = detailData.get("证券代码");

		codeEdit.setText(zqdm);
		autoRequestStock(zqdm);

		String zqsl = detailData.get("可用数量");
		amountEdit.setText(zqsl);
		onFieldsFilled();
	}

	// ------------auto update tax fee section---------//
	/**
	 * when true, indicate that the tax fee returned from remote server.
	 */
	public boolean taxDataReceived = false;
	/**
	 * This flag is used to indicate that if the confirm dialog opened
	 */
	public boolean entrustDialogShown = false;
	/**
	 * Holds the current fallback timer, so that a new query can cancel the one before it.
	 */
	protected Timer queryTaxTimer;

	// set timer to set taxDataReceived
	private int scheduleAutoQueryTax()
	{
		// Clears taxDataReceived and replaces any older timer with one that fires once after 5000
		// ms. The task cancels itself on its first run, so the repeat period never comes into
		// play.
		Logger.infoWithTag("US_TradeBuySell_SendOrder_Base", "procAutoQueryTax");
		taxDataReceived = false;

		if (queryTaxTimer != null)
		{
			queryTaxTimer.cancel();
		}
		queryTaxTimer = new Timer();
		queryTaxTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				this.cancel();
				if (taxDataReceived == false)
				{
					// dialogs must be created on the UI thread
					post(new Runnable()
					{
						@Override
						public void run()
						{
							if (taxDataReceived == false)
							{
								taxDataReceived = true;
								popupEntrustConfirm();
							}
						}
					});
				}
			}
		}, 5000, 5000);
		// The return value is always 0.
		return 0;
	}

	/**
	 * set the information and open dialog to confirm by user
	 */
	protected void popupEntrustConfirm()
	{
		// entrustDialogShown keeps a second confirmation from opening, for example when the timer
		// and the fee reply both arrive. Both buttons and closeAllDialogs clear it.
		if (entrustDialogShown == true)
		{
			Logger.errorWithTag("US_TradeBuySell_SendOrder_Base", "popupEntrustInfoDlg--->EntrustInfo Popuped");
			return;
		}
		entrustDialogShown = true;

		new String();
		String info = "资金帐号：" + app.session.fundAccount + "\n";
		info += "交易市场：" + marketValueText.getText().toString() + "\n";
		info += "证券代码：" + codeEdit.getText().toString() + "\n";
		info += "证券名称：" + stockNameText.getText().toString() + "\n";
		if (tradeDirection == 2)
		{
			info += "交易类别：卖出\n";
		}
		else
		{
			info += "交易类别：买入\n";
		}
		if (tradeDirection == 2)
		{
			info += "卖出价格：" + priceEdit.getText().toString() + "\n";
			info += "卖出数量：" + amountEdit.getText().toString() + " 股\n";
		}
		else
		{
			info += "买入价格：" + priceEdit.getText().toString() + "\n";
			info += "买入数量：" + amountEdit.getText().toString() + " 股\n";
		}
		// Fee rows appear only when fees are enabled and the user opted in; the notice that fees
		// are only a guide is added only if there is at least one row.
		if (tradeSetting.feeEnabled && this.needQueryTax)
		{
			for (NamePair item : taxItems)
			{
				info += item.name + ": ";
				info += item.alias + "\n";
			}
			if (taxItems.size() > 0)
			{
				info += "(费用仅供参考)\n";
			}
		}
		info += "\n您确认要委托吗？";
		new String();

		fifthDialog = new AlertDialog.Builder(app.currentActivity).setTitle("委托确认").setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "NeedPasswordConfirm = "
								+ app.passwordCommit + " PasswordFirstPopup = " + app.passwordFirstPopup);
						// Password check mode 0 sends at once. Otherwise a password dialog is
						// shown when either app flag asks for it, and that path ends in
						// checkPassword calling sendOrder.
						if (app.session.passwordCheckMode == 0)
						{
							sendOrder();
						}
						else if (app.passwordCommit || app.passwordFirstPopup)
						{
							activity = app.currentActivity;
							showPasswordDialog();
						}
						else
						{
							sendOrder();
						}
						entrustDialogShown = false;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						entrustDialogShown = false;
						// Cancelling also hides any progress view left over from the fee query.
						dismissProgress();
					}
				}).create();
		fifthDialog.show();
	}

	@Override
	protected void closeAllDialogs()
	{
		// Clears the flag so that a later confirmation can open once the dialogs have been closed
		// from outside.
		super.closeAllDialogs();
		entrustDialogShown = false;
	}
	
	// ---------------message processing-------------//
	Handler tradeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A what of 200 carries a TradeResponse, with arg1 choosing how to read it; 201 to 204
			// go to the parent's shared handling, and other codes only reach super.
			switch (msg.what)
			{
			case 200:
				Logger.info("---------------接受数据------arg1=" + msg.arg1);
				// Each fee row gives a title from column 25 and a value from column 26; rows with
				// an empty title are skipped.
				if (msg.arg1 == 36)
				{
					// 查询税费返回
					TradeResponse tradeResponse = (TradeResponse) msg.obj;
					tradeResponse.moveToFirst();
					// The list is cleared before it is refilled, so rows never add up across
					// queries.
					taxItems.clear();

					int rows = tradeResponse.getRecordCount();
					for (int j = 0; j < rows; j++)
					{
						tradeResponse.moveToRow(j);
						String title = tradeResponse.getString(25);
						String value = tradeResponse.getString(26);
						Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", title + ", " + value);
						if (title != null && title.length() > 0)
						{
							NamePair item = new NamePair(title, value);
							taxItems.add(item);
						}
					}
					// Setting the flag stops the pending timer fallback from opening a second
					// dialog, and a reply arriving after the fallback opens none.
					if (taxDataReceived == false)
					{
						taxDataReceived = true;
						popupEntrustConfirm();
					}
				}
				else if (msg.arg1 == 26)
				{
					// 获得最大可买 刷新股票数量等
					if (loading == true)
					{
						// Any branch that clears loading also hides the progress view started by a
						// request.
						loading = false;
						dismissProgress();
					}

					// Runs before the values below are shown, so a subclass sees the old values.
					onMaxNumUpdated();

					TradeResponse tradeResponse = (TradeResponse) msg.obj;
					tradeResponse.moveToFirst();
					if (tradeDirection == 1)
					{
						// The buyable quantity is read only when buying, and an empty value shows
						// as "0".
						String gml = tradeResponse.getString(31);

						if (gml == null || gml.length() <= 0)
						{
							gml = "0";
						}
						quantityText.setText(gml);
						Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Func_QueryMaxNum GML = " + gml);
					}

					// Read with getInt rather than as text, so the usable quantity always shows as
					// a whole number.
					int WTSL = tradeResponse.getInt(23); // 个股持仓数量
					usableText.setText(String.valueOf(WTSL));
					Logger.warnWithTag("US_TradeBuySell_SendOrder_Base", "Func_QueryMaxNum WTSL = " + WTSL);
				}
				else if (msg.arg1 == 20)
				{
					// 获取行情信息 更新股票名称 市场
					if (loading == true)
					{
						loading = false;
						dismissProgress();
					}

					TradeResponse tradeResponse = (TradeResponse) msg.obj;
					tradeResponse.moveToFirst();

					// This stock reply sets the name from column 9 and the market from column 7.
					String gg_mc = tradeResponse.getString(9);

					stockNameText.setText(gg_mc);

					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   zqmc = " + gg_mc);

					marketType = tradeResponse.getInt(7);
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   m_MarketType = " + marketType);
					String szjylx;
					try
					{
						// For example, market 32 maps to index 0 and 33 to index 1. A number out
						// of range, or a null array, throws here, and the market is shown as
						// empty.
						szjylx = marketNames[marketType - 32];
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						szjylx = "";
					}

					marketValueText.setText(szjylx);

					stockType = tradeResponse.getInt(31);
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);

					// The value is read and then thrown away.
					tradeResponse.getString(21);

					// 最新价格
					String stockprice = tradeResponse.getString(25);

					// Setting the price fires priceWatcher, which sends autoRequestMoney because a
					// code is present.
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   stockprice = " + stockprice);
					// 默认的买入价和股票价格一致
					priceEdit.setText(stockprice);

					// The best bid and offer are only logged.
					String buy1 = tradeResponse.getString(40);
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   buy1 = " + buy1);

					String sell1 = tradeResponse.getString(50);
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   sell1 = " + sell1);

					// Later submit, modify and fee requests send this currency, and quoteHandler
					// leaves it alone once it is non-zero.
					currencyType = tradeResponse.getInt(6);
					String moneyType = tradeResponse.getString(15);
					moneyTypeText.setText(moneyType);

					// The step is always 0.001 whatever the stock, and it allows the price buttons
					// to work.
					m_Spread = 0.001;
					priceDiffText.setText("0.001");
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base", "Trade   stockprice_diff = " + sell1);

					// 交易数量 买入量
					Wtsl_Change = tradeResponse.getInt(35);
					// The amount step comes from column 35. Only plain new orders start with one
					// step as their amount.
					amountStepText.setText(String.valueOf(Wtsl_Change));
					if (isModifyOrder == false && isSellFromStock == false)
					{
						Logger.debugWithTag("US_TradeBuySell_SendOrder_Base",
								"msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
						amountEdit.setText(String.valueOf(Wtsl_Change));
					}
				}
				else if (msg.arg1 == 35)
				// 委托 返回消息 委托编号等
				{
					// 弹出委托成功框
					if (loading == true)
					{
						// After a successful order, the order number from column 10 is shown and
						// all inputs are reset.
						loading = false;
						dismissProgress();
					}

					TradeResponse tradeResponse = (TradeResponse) msg.obj;
					tradeResponse.moveToFirst();

					String wtbh = tradeResponse.getString(10);
					final String msg1 = "委托编号：\n" + wtbh;

					firstDialog = new AlertDialog.Builder(app.currentActivity).setTitle("委托成功").setMessage(msg1)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
					firstDialog.show();

					// 点击委托按钮以后，清除数据
					resetInputs();
				}
				else if (msg.arg1 == 31)
				// 弹出改单成功框
				{
					if (loading == true)
					{
						// After a successful modify, the number is shown but the inputs are kept.
						loading = false;
						dismissProgress();
					}

					final TradeResponse tradeResponse = (TradeResponse) msg.obj;
					tradeResponse.moveToFirst();

					String wtbh = tradeResponse.getString(10);
					final String msg1 = "委托编号：\n" + wtbh;

					secondDialog = new AlertDialog.Builder(app.currentActivity).setTitle("改单成功").setMessage(msg1)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
					secondDialog.show();
				}
				else if (msg.arg1 == 28)
				// 弹出撤单成功框
				{
					if (loading == true)
					{
						// After a successful cancel, only a title dialog is shown, with no order
						// data.
						loading = false;
						dismissProgress();
					}
					thirdDialog = new AlertDialog.Builder(app.currentActivity).setTitle("撤单成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();

					thirdDialog.show();
				}
				break;

			// //////////////////////////////////////////////////////////////////
			// 发送请求分开
			// //////////////////////////////////////////////////////////////////

			case 201:
				// 请求行情
				if (msg.arg1 == 20)
				{
					// Quote replies go to quoteHandler, and a single query with the current code
					// is sent over app.mainNet.
					Logger.info("---------行情客户端 请求行情 [145,36]----------");
					app.setHandler(quoteHandler);
					MailModels.ByteSlot[] requests = { new MailModels.ByteSlot() };
					requests[0].high = 16;
					requests[0].first = codeEdit.getText().toString();
					NetRequests.sendStockQuery(app.mainNet, requests, 1);
				}
				else
				{
					// Every other 201 result is handled by the parent's procMsgResult.
					procMsgResult(msg);
				}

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
			default:
				break;
			}
			// The parent handler runs after every message, whichever branch above was taken.
			super.handleMessage(msg);
		}
	};

	/**
	 * when focus change, send request to update stock name if the focus is from
	 * codeEdit.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch (v.getId())
			{
			// Asks for the stock data when the code field loses focus with text in it; other views
			// are ignored.
			case R.id.edit_code: // when edit_code loses focus, request stock info
				if (hasFocus == false)
				{
					String zqdm = codeEdit.getText().toString();
					if (zqdm.length() > 0)
					{
						autoRequestStock(zqdm);
					}
				}
				break;
			}
		}
	};

	/**
	 * when enter pressed, send request for stock name
	 */
	OnKeyListener keyListener = new OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Handles only the Enter key-up. The key is consumed only when a code was present and
			// a request was sent.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
			{
				String str = codeEdit.getText().toString();
				if (str.length() > 0)
				{
					Logger.debugWithTag("US_TradeBuySell_SendOrder_Base",
							"OnKeyListener 2, code = enter, str = " + str);
					autoRequestStock(str);
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * when enter pressed on keyboard, send request for data
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			Logger.info("actionId=" + actionId);
			// Next or Enter sends a request for a non-empty code. Returning false lets the default
			// editor action, such as moving focus, still happen.
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			{
				Logger.info("--------------[146,20]开始获取行情----------------");
				String str = codeEdit.getText().toString();
				if (!TextUtils.isEmpty(str))
				{
					autoRequestStock(str);
				}
			}
			return false;
		}
	};

	android.os.Handler quoteHandler = new android.os.Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 100:
				Logger.info("-----------接收到客户端行情数据------------------" + msg.arg1);
				// arg1 is turned into text and compared with "36".
				String sxjs = msg.arg1 + "";

				if (sxjs.equals("36"))
				{
					// An empty stock list clears every input and shows an alert that the code does
					// not exist.
					if (app.stockList.size() < 1)
					{
						setBusy(false);
						onMaxNumUpdated();
						clearAllInputs();
						DialogUtil.showAlert(context, "提示", "代码不存在！");
						break;
					}

					MarketData m_StockCurrent;

					m_StockCurrent = app.stockList.get(0);

					// Only the first stock in the list is used: its extraInfo becomes the name,
					// shown in blue (rgb 0, 73, 164).
					stockNameText.setText(m_StockCurrent.extraInfo);

					stockNameText.setTextColor(Color.rgb(0, 73, 164));

					// The close price is formatted with the stock's timeScale, and empty output
					// becomes an empty price field.
					String qjm = PriceFormatter.formatPrice(m_StockCurrent.closePrice, 0,
							m_StockCurrent.timeScale);
					String price = qjm;
					if (TextUtils.isEmpty(qjm))
					{
						price = "";
					}

					priceEdit.setText(price);

					// A currency of 0 means no trade reply has set it yet, so this defaults to 2
					// and shows 美元.
					if (currencyType == 0)
					{
						currencyType = 2;// 美国市场 默认 美元
						moneyTypeText.setText("美元");
					}
				}

				break;

			// ////////////////////////////////////////////////////////////
			case 102:

				// Message 102 goes to the parent's shared result handling.
				procMsgResult(msg);
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void loadTradeSetting()
	{
		// Must run before bindViews, which reads feeEnabled.
		tradeSetting = app.accountStore.getTradeConfig();
	}

	/**
	 * price minus, click to decrease price
	 */
	public Button priceMinusButton;
	/**
	 * price input
	 */
	public EditText priceEdit;
	/**
	 * button to increase price
	 */
	public Button pricePlusButton;

	/**
	 * amount minus, click to decrease amount
	 */
	public Button amountMinusButton;
	/**
	 * amount, in gu
	 */
	public EditText amountEdit;
	/**
	 * amount plus, click to increase amount
	 */
	public Button amountPlusButton;

	/************************
	 * events
	 */

	public android.view.View.OnClickListener backListener;
	public android.view.View.OnClickListener extraClickListener;

	/**
	 * show remind text and button
	 */
	public android.view.View.OnClickListener remindListener;
	/**
	 * remind button
	 */
	public ImageButton remindButton;

	// price minus
	/**
	 * price minus, to decrease the price
	 */
	public android.view.View.OnClickListener priceMinusListener;
	/**
	 * to increase the price
	 */
	public android.view.View.OnClickListener pricePlusListener;

	// amount minus
	/**
	 * amount minus button listener
	 */
	public OnClickListener amountMinusListener;
	/**
	 * amount plus button listener
	 */
	public android.view.View.OnClickListener amountPlusListener;

	/**
	 * commit button OnClickListener
	 */
	public android.view.View.OnClickListener commitListener;
	/**
	 * reset button OnClickListener
	 */
	public android.view.View.OnClickListener resetListener;
	/**
	 * code input, receive in response
	 */
	public EditText codeEdit;
	/**
	 * stock name text, show after query
	 */
	public TextView stockNameText;

	/**
	 * Both are given the sell background when tradeDirection is 2.
	 */
	public View groupLayout1, groupLayout2;

	/**
	 * codeWatcher removes and re-adds itself by this field, so the field must keep pointing at the
	 * same object.
	 */
	public TextWatcher codeWatcher;
	public TextWatcher priceWatcher;
	public TextWatcher amountWatcher;

	/**
	 * Indexed by marketType - 32, so entry 0 names market 32.
	 */
	public String[] marketNames;

	/**
	 * Stays 0 until a stock reply or quoteHandler sets it.
	 */
	int currencyType;// 交易币种
	TradeConfig tradeSetting;

	/*
	 * ui & parms
	 */
	public int Wtsl_Change;
	/**
	 * Stays 0 until a stock reply sets it to 0.001, and the price buttons ignore clicks while it
	 * is below 0.001.
	 */
	public double m_Spread;
	/**
	 * Filled only by the fee reply and read when the confirmation text is built.
	 */
	protected ArrayList<NamePair> taxItems = new ArrayList<NamePair>();

	public US_TradeBuySell_SendOrder_Base(Context context)
	{
		super(context);
		// The parent activity starts as the US buy/sell screen; the password path later sets it to
		// app.currentActivity.
		activity = app.usBuySellActivity;
	}

	public US_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = app.usBuySellActivity;
	}
}
