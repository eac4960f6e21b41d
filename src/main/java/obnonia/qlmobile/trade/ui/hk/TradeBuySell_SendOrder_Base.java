/*
 * Drives an order-entry form for buying or selling a security. The subclass type picks the side,
 * views are bound once after inflation, and listeners react to edits of the code, price, amount
 * and trade type. Reaching five code characters starts a status query on the trade connection. Its
 * reply fills the name, prices, currency and lot size, then a quote request on the market
 * connection fills in what that reply lacked. Replies arrive as Handler messages on tradeHandler
 * or quoteHandler, and each request installs its handler just before sending. Committing validates
 * the form, may wait for a fee query or a five-second timer, shows a confirmation dialog, and then
 * sends a new-order or modify request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.TradeConfig;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.NamePair;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.ui.DialogUtil;

public class TradeBuySell_SendOrder_Base extends TradeBuySell_Base {
	public static int priceMode = 0; //0=对手价; 1=最新价
	/**
	 * These flags are static, so every instance of the form shares them. queryQuote clears them
	 * before each lookup, and the tradeHandler branch for arg1 20 sets them from the reply;
	 * hkRights 2 forces them back to false.
	 */
	public static boolean hasStockName = false;
	public static boolean hasNowPrice = false;
	public static boolean hasBuy1Price = false;
	public static boolean hasSell1Price = false;

	//UI中的各item
	public EditText codeEdit;
	public TextView cancelView; 
	public TextView nameView;
	public TextView trade1LabelView;
	public TextView buy1View;
	public TextView trade2LabelView;
	public TextView sell1View;
	public TextView priceView;
	public TextView quantityNumView; 
	public TextView hkRightView;
	public TextView availableNumView;
	public TextView moneyTypeView;
	public TextView priceLabelView;
	public Button priceMinusButton; 
	public EditText priceEdit; 
	public Button pricePlusButton; 
	public TextView priceDiffView;
	public TextView amountLabelView; 
	public Button amountMinusButton; 
	public EditText amountEdit; 
	public Button amountPlusButton;
	public TextView amountChangeView;

	public Button helpButton;
	public Spinner tradeTypeSpinner; 

	public Button commitButton; 
	public Button resetButton;
	public Button backButton;

	public View groupView;
	public View altGroupView;

	TradeConfig tradeConfig;
	/**
	 * Step used by the amount plus and minus buttons. It is set from the trade reply's column 35,
	 * then overwritten by the quote's precision, and it is also sent with the order and with the
	 * quantity request.
	 */
	public int lotSize;

	/**
	 * Holds the single pending fee-wait timer; startAutoQueryTimer cancels any previous one before
	 * creating a new one.
	 */
	protected Timer queryTimer;

	/*------控件事件--------*/
	public TextWatcher codeWatcher; 
	public TextWatcher priceWatcher;
	public TextWatcher amountWatcher;

	public AdapterView.OnItemSelectedListener tradeTypeListener; 

	public OnClickListener priceMinusListener; 
	public OnClickListener pricePlusListener; 
	public OnClickListener amountMinusListener; 
	public OnClickListener amountPlusListener; 

	public OnClickListener helpListener;
	public OnClickListener commitListener;
	public OnClickListener resetListener;

	public OnClickListener backListener;
	public OnClickListener spareClickListener;


	public TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = app.tradeActivity;
	}

	public TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		activity = app.tradeActivity;
	}

	/**
	 * The side must be set before bindViews, which picks labels, backgrounds and visibility from
	 * it. loadConfig must also run first, because bindViews builds the trade-type adapter from
	 * tradeConfig.tradeTypes. Defaults are applied only for a fresh order, not when the form was
	 * opened to modify an order or to sell a held stock.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "onFinishInflate");
		
		if (this instanceof TradeBuySell_BuyOrder){
			tradeSide = 1;
		}else {
			tradeSide = 2;
		}
		
		loadConfig();
		bindViews();
		if (!fromModifyOrder && !fromKeepStock) {
			onInitDefaults();		
		}
	}
	
	//价格分段点及各段的最小变动价位（单位：万分之一）
	public final int[] priceBreakPoints = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000};
	/**
	 * priceSteps[i] is the tick used for prices below priceBreakPoints[i], both in
	 * ten-thousandths. For example, a price of 1.23 becomes 12300, which falls below 100000, so
	 * its tick is 100, or 0.01. At 99950000 (9995.0) or above, no breakpoint matches and the tick
	 * lookups return 0.
	 */
	public final int[] priceSteps = {0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};

	/**
	 * 1 means buy and 2 means sell. Request side arguments, labels and the default price source
	 * all branch on this value.
	 */
	public int tradeSide = 1;
	/**
	 * showBackButton shows the back button only for modes 3, 4 and 11.
	 */
	public int pageMode = -1;
	public int prevPageMode = -1;
	public boolean fromKeepStock = false;
	public boolean fromModifyOrder = false;

	/**
	 * Holds the typeCode of the selected spinner entry, not its position. Code 1 disables price
	 * entry, and orders of that type send price "0".
	 */
	public int selectedTradeType = 0;
	/**
	 * Column-name-to-value maps for an existing order or holding. The modify and keep-stock init
	 * methods read the code, quantity and price from detailData. sendChangeOrder reads the order
	 * number from detailData and the market code from extendData.
	 */
	public Map<String,String> detailData = new HashMap<String,String>();
	public Map<String,String> extendData = new HashMap<String,String>();
	public int moneyType = 0;
	public int marketType = 0;
	public int stockType = 0;
	/**
	 * Set when the fee-wait message 1145 is first handled, so that the fee reply and the timer
	 * cannot both open the confirmation. startAutoQueryTimer clears it.
	 */
	public boolean queryResponded = false;
	/**
	 * Set while the confirmation dialog is up. Every close path (confirm, cancel, back) clears it,
	 * and showConfirmDialog refuses to open a second dialog while it is set.
	 */
	public boolean confirmDialogShowing = false;

	/**
	 * These hooks are empty here. onResponseStart runs when a quantity or quote reply arrives,
	 * onInitDefaults runs for a fresh form, and onFieldsReset runs after the modify or keep-stock
	 * prefill.
	 */
	public void onResponseStart() {
	}
	public void onInitDefaults() {
	}
	public void onFieldsReset() {
	}

	/**
	 * In modify mode only the price and amount are zeroed, so the locked code and its quote stay
	 * on screen. Setting priceEdit fires priceWatcher, which recomputes the tick and sends a
	 * quantity request for whatever code is still in codeEdit.
	 */
	public void resetInputs() {
		priceEdit.setText("0");
		amountEdit.setText("0");
		if (!fromModifyOrder) {
			priceDiffView.setText("0");
			amountChangeView.setText("0");
			codeEdit.setText("");
			nameView.setText("");
			buy1View.setText("0");
			buy1View.setTextColor(Color.BLACK);
			sell1View.setText("0");
			sell1View.setTextColor(Color.BLACK);
			priceView.setText("0");
			priceView.setTextColor(Color.BLACK);
			availableNumView.setText("0");
			quantityNumView.setText("0");

			moneyTypeView.setText("");
			tradeTypeSpinner.setSelection(0);
			hkRightView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as resetInputs without the modify-mode exception. The init paths call it before they
	 * prefill the form.
	 */
	public void clearAllFields() {
		priceEdit.setText("0");
		amountEdit.setText("0");
		
		priceDiffView.setText("0");
		amountChangeView.setText("0");
		
		codeEdit.setText("");
		nameView.setText("");
		buy1View.setText("0");
		buy1View.setTextColor(Color.BLACK);
		sell1View.setText("0");
		sell1View.setTextColor(Color.BLACK);
		priceView.setText("0");
		priceView.setTextColor(Color.BLACK);
		availableNumView.setText("0");
		quantityNumView.setText("0");

		moneyTypeView.setText("");
		tradeTypeSpinner.setSelection(0);
		hkRightView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each group is looked up only while its fields are still null, so a second call does not add
	 * another set of watchers or listeners. The method attaches whatever listener objects the
	 * fields hold when it runs. A listener field assigned after this call is never attached to its
	 * view.
	 */
	protected void bindViews() {
		if (groupView == null && altGroupView == null) {
			groupView = findViewById(R.id.layout_group_1); 
			if (tradeSide == 2) {
				groupView.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
			}
		}

		if (codeEdit == null && nameView == null) {
			codeEdit = (EditText) findViewById(R.id.edit_code);
			cancelView= (TextView)findViewById(R.id.trade_order_cancle);
			//5位时查询
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(codeKeyListener);
			cancelView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only clears a non-empty code. Clearing fires codeWatcher, but no query
					// starts because the length drops below five.
					if (codeEdit != null && codeEdit.getText()!= null && codeEdit.getText().toString() != null && !"".equals(codeEdit.getText().toString())) {
						codeEdit.setText("");
					}
				}
			});
			nameView = (TextView) findViewById(R.id.txt_name);
		}

		if (buy1View == null && trade1LabelView == null && trade2LabelView == null && sell1View == null && priceView == null) {
			trade1LabelView = (TextView) findViewById(R.id.txt_trade_1);
			buy1View = (TextView) findViewById(R.id.txt_trade_1_num);
			trade2LabelView = (TextView) findViewById(R.id.txt_trade_2);
			sell1View = (TextView) findViewById(R.id.txt_trade_2_num);
			priceView = (TextView) findViewById(R.id.txt_price_num);
		}

		if (quantityNumView == null) {
			quantityNumView = (TextView) findViewById(R.id.txt_quantity_num);
			// On the sell side the quantity row is hidden, and the handler writes only the
			// available count.
			if (tradeSide==2) {
				((TextView) findViewById(R.id.txt_quantity)).setVisibility(View.GONE);
				quantityNumView.setVisibility(View.GONE);
			}
		}

		if (hkRightView == null) {
			hkRightView = (TextView) findViewById(R.id.txt_hkright);
			hkRightView.setVisibility(INVISIBLE);
		}

		if (availableNumView == null) {
			availableNumView = (TextView) findViewById(R.id.txt_usable_num);
			TextView usableLabel = (TextView) findViewById(R.id.txt_usable);
			if (tradeSide==2) {
				usableLabel.setText("可卖数量：");
			}
		}

		if (moneyTypeView ==  null) {
			moneyTypeView = (TextView) findViewById(R.id.txt_money_type);
		}

		if (priceLabelView ==  null && priceMinusButton == null && priceEdit == null && pricePlusButton == null && priceDiffView == null) {
			priceLabelView = (TextView) findViewById(R.id.txt_trade_price);
			if (tradeSide==2) {
				priceLabelView.setText("卖出价格：");
			}
			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);

			priceEdit = (EditText) findViewById(R.id.edit_trade_price);			
			priceEdit.addTextChangedListener(priceWatcher);

			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);

			priceDiffView = (TextView) findViewById(R.id.txt_price_diff_num);
		}

		if (amountLabelView ==  null && amountMinusButton == null && amountEdit == null && amountPlusButton == null && amountChangeView == null) {
			amountLabelView = (TextView) findViewById(R.id.txt_trade_amount);
			if (tradeSide==2) {
				amountLabelView.setText("卖出数量：");
			}
			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);

			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.setText("0");
			amountEdit.addTextChangedListener(amountWatcher);

			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);

			amountChangeView = (TextView) findViewById(R.id.txt_amount_change_num);
		}

		if (tradeTypeSpinner ==  null && helpButton == null) {
			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);

			ArrayAdapter<TradeConfig.TradeTypeItem> adapter = new ArrayAdapter<TradeConfig.TradeTypeItem>(context, R.layout.trade_buysell_spinier, tradeConfig.tradeTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(adapter);			
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
			// Forcing position 0 makes selectedTradeType start as the first configured type once
			// the spinner reports its selection.
			tradeTypeSpinner.setSelection(0);

			helpButton = (Button) findViewById(R.id.button_help);
			helpButton.setOnClickListener(helpListener);
		}

		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			if (tradeSide==1) {
				commitButton.setBackgroundResource(R.drawable.selector_trade_order_btn_buy);
				commitButton.setText("买  入");
			}
			else if (tradeSide==2) {
				commitButton.setBackgroundResource(R.drawable.selector_trade_order_btn_sell);
				commitButton.setText("卖  出");
			}

			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}	

	/**
	 * Builds every listener object and stores it in a field. This must happen before bindViews if
	 * the controls are to be wired.
	 */
	protected void initListeners() {
		tradeTypeListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Converts the spinner position to the configured typeCode, because later checks
				// compare codes, not positions.
				selectedTradeType = tradeConfig.tradeTypes.get(position).typeCode;
				Logger.debugWithTag("TradeBuySell_SendOrder_Base", "m_spinner_trade_type_Listener--->index = " + position + ", m_iSel_TradeType = " + selectedTradeType);

				// Type 1 takes no price, so the price field shows "-" and is locked, and the
				// available count is blanked.
				if (selectedTradeType==1) {//该盘别不使用委托价格
					availableNumView.setText("-");
					
					priceEdit.setText("-");
					priceEdit.setEnabled(false);
					priceEdit.setFocusable(false);
					priceEdit.setFocusableInTouchMode(false);
					priceEdit.clearFocus();
					priceMinusButton.setEnabled(false);
					pricePlusButton.setEnabled(false);
				}
				else {
					priceEdit.setEnabled(true);
					priceEdit.setFocusable(true);
					priceEdit.setFocusableInTouchMode(true);
					priceMinusButton.setEnabled(true);
					pricePlusButton.setEnabled(true);

					// This captures the text before it may be reset to "0". The later
					// startsWith("-") test therefore still knows the field came from type 1 and
					// needs a fresh default price.
					String strPrice = priceEdit.getText().toString();
					if (strPrice.startsWith("-")) {
						priceEdit.setText("0");
						priceDiffView.setText("0");
					}

					String zqdm = codeEdit.getText().toString();
					if (zqdm!=null && zqdm.length()>=5) {
						// On the sell side, a full code triggers a submitOrder call with price
						// "0", side 2 and the newly chosen type. Its reply goes to tradeHandler.
						if (tradeSide==2){
							String gdzh = app.session.getShareholderAccount(9);
							Logger.debugWithTag("TradeBuySell_SendOrder_Base", "zqdm = " + zqdm + ", gdzh = " + gdzh + ", moneytype = " + moneyType);
							
							app.tradeClient.setHandler(tradeHandler);
							app.tradeNet.submitOrder(gdzh, 9, zqdm, "0", 2, moneyType, stockType, tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode);
						}

						// The price is refilled only when leaving type 1 on a fresh order.
						// priceMode 1 copies the last price, and otherwise the opposite side of
						// the book is used: the sell price when buying, the buy price when
						// selling.
						if ((!fromModifyOrder && strPrice.startsWith("-")) ) {
							if (priceMode==1) {
								priceEdit.setText(priceView.getText().toString());
							}
							else {
								String price = zqdm;

								if (tradeSide == 2) {
									price = buy1View.getText().toString();
								}
								else if (tradeSide == 1) {
									price = sell1View.getText().toString();
								}
								
								priceEdit.setText(price);
							}
						}
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		};

		// The price is converted to ten-thousandths, one is added, and the result is moved down
		// one tick and floored to that tick. For 1.23 this gives 12301, then 12201, then 12200,
		// shown as "1.220". A value that fails to parse stays 0, and the step at 0 is 0, so it
		// shows "0.000". Negative results are clamped to 0.
		priceMinusListener = new OnClickListener() {
			public void onClick(View v) {
				String strPrice = priceEdit.getText().toString();

				if (strPrice.length()>0) {
					int fValue = 0;
					try {
						fValue = (int) (Double.parseDouble(strPrice) * 10000);
						fValue++;
					}
					catch(NumberFormatException nfe) {
						Logger.errorWithTag("TradeBuySell_SendOrder_Base", "857");
					}
					int adjusted = adjustPrice(fValue, false);
					double minus = adjusted / 10000.0;

					if (minus <0) {
						minus = 0;
					}

					String price = String.valueOf(minus);
					DecimalFormat df = new DecimalFormat("0.000");
					price = df.format(minus);
					priceEdit.setText(price);
				}
			}	
		};

		// Mirrors the minus button but moves up. 1.23 gives 12301, then 12401, then 12400, shown
		// as "1.240". A value that fails to parse starts at 0, picks tick 10 and shows "0.001".
		pricePlusListener = new OnClickListener() {
			public void onClick(View v) {
				String strPrice = priceEdit.getText().toString();

				if (strPrice.length()>0) {
					int fValue = 0;
					try {
						fValue = (int) (Double.parseDouble(strPrice) * 10000);
						fValue++;
					}
					catch(NumberFormatException nfe) {
						Logger.errorWithTag("TradeBuySell_SendOrder_Base", "897");
					}
					
					int adjusted = adjustPrice(fValue, true);
					double plus = adjusted / 10000.0;
					String price = String.valueOf(plus);
					DecimalFormat df = new DecimalFormat("0.000");
					price = df.format(plus);
					priceEdit.setText(price);
				}
			}
		};

		// Subtracts one lotSize and floors at 0. For example, 1500 with a lot of 500 gives 1000,
		// and 300 gives 0. Long.parseLong throws on text that is not an integer.
		amountMinusListener = new OnClickListener() {
			public void onClick(View v) {
				String strAmount = amountEdit.getText().toString();
				if (strAmount==null || "".equals(strAmount)) {
					strAmount = "0";
				}

				if (strAmount.length()>0) {
					long value = Long.parseLong(strAmount);

					if (value<0) {
						amountEdit.setText("0");
					}
					else {
						value = value - lotSize;

						if (value<0) {
							value = 0;
						}

						amountEdit.setText(String.valueOf(value));
					}
				}
			}
		};

		// Adds one lotSize. Empty text counts as 0, so the first press shows exactly one lot.
		amountPlusListener = new OnClickListener() {			
			public void onClick(View v) {
				String strAmount = amountEdit.getText().toString();
				if (strAmount==null || "".equals(strAmount)) {
					strAmount = "0";
				}

				if (strAmount.length()>0) {
					long value = Long.parseLong(strAmount);

					value = value + lotSize;
					amountEdit.setText(String.valueOf(value));
				}
			}
		};

		helpListener = new OnClickListener() {
			public void onClick(View v) {
				fourthDialog = new AlertDialog.Builder(app.currentActivity)
				.setTitle("交易盘别")
				.setMessage(tradeConfig.tradeHint)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				fourthDialog.show();
			}
		};	
	

		// When fees are enabled the confirmation is deferred. sendOrderWithDate starts the fee
		// query and the timer, and message 1145 opens the dialog later.
		commitListener = new OnClickListener(){
			public void onClick(View v) {
				if (validateInput()) {
					if (tradeConfig.feeEnabled) {
						sendOrderWithDate();						
					}
					else {
						showConfirmDialog();
					}
				}
			}
		};

		// Fresh-order defaults are reapplied only when the form is not prefilled from an existing
		// order or holding.
		resetListener = new OnClickListener(){
			public void onClick(View v) {
				resetInputs();
				if (!fromModifyOrder && !fromKeepStock)
					onInitDefaults();
			}
		};
	
		// Keeps the code at five characters and queries on the fifth. beforeTextChanged records
		// the old length. onTextChanged queries only when the length goes from below five to
		// exactly five, so "0070" followed by "0" queries "00700". afterTextChanged removes the
		// character before the cursor when a sixth one is typed into a full field.
		codeWatcher = new TextWatcher() {
			private int selStart;
			private int selEnd;
			private int lastLength = 0;
			private int newLength = 0;
			CharSequence tmpStr;

			public void afterTextChanged(Editable s) {
				selStart = codeEdit.getSelectionStart();
				selEnd = codeEdit.getSelectionEnd();
				if (tmpStr.length() > 5) {//如果输入字符数长度大于最大值
					if (lastLength == 5) {//如果之前的长度已达到最大长度
						s.delete(selStart - 1, selEnd);//将输入字符去掉
						int tempSelection = selStart;

						codeEdit.setText(s);
						codeEdit.setSelection(tempSelection);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
				tmpStr = s; 
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (lastLength < 5) {
					newLength = s.length();
					if (newLength == 5) {
						String sCode = s.toString();
						queryQuote(sCode);
					}
				}
			}
		};

		// Trims a fourth decimal digit, so "1.2345" becomes "1.234". For other text, it shows the
		// tick for that price and requests the maximum quantity. A lone "-" from trade type 1 only
		// zeroes the tick display and sends no request.
		priceWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String tmp = s.toString();
				int posDot = tmp.indexOf(".");
				if (posDot > 0 && tmp.length() - posDot - 1 > 3) {//如果.符号后面的位数大于3不能输入
					s.delete(posDot + 4, posDot + 5);
				} 
				else {
					String strPrice = s.toString();

					if (strPrice.length() > 0) {
						if (strPrice.compareTo("-") == 0) {
							priceDiffView.setText("0");
						} 
						else {
							try {
								// The increment means a price exactly on a breakpoint gets the
								// tick of the band above it. For example, 0.25 becomes 2501, which
								// falls in the band below 5000, so the tick is 0.005.
								int fValue = (int) (Double.parseDouble(strPrice) * 10000);
								fValue++;
								fValue = stepForPrice(fValue);
								double diff = fValue / 10000.0;
								String price_diff = String.valueOf(diff);
								priceDiffView.setText(price_diff);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.errorWithTag("trade", "connect... " + e.getMessage());
							}

							requestMaxQuantity(codeEdit.getText().toString());
						}
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debugWithTag("price", "[TextWatcher][onTextChanged]" + s);
				showTradeValue();
			}				
		};

		// Any amount change rechecks it against the available count and recomputes the trade
		// value. Programmatic amount updates remove this watcher first to avoid both steps.
		amountWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debugWithTag("amount", "[TextWatcher][onTextChanged]" + s);
				checkAvailableQuantity();
				showTradeValue();
			}				
		};
	}
	
	/**
	 * Handles trade-connection messages. what 200 carries a successful reply, and arg1 selects
	 * which field group to update. 201 to 204 pass result, lock, timeout and disconnect cases to
	 * the base class, and 1145 opens the pending confirmation.
	 */
	Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what) {
			case 200:
				// Rebuilds feeList from every reply row, pairing column 25 with column 26 and
				// skipping rows with an empty column 25. It then posts 1145 to itself so the
				// confirmation opens with the fees filled in.
				if (msg.arg1 == 36) {
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();
					feeList.clear();
					
					String symbol;
					String alias;
					for (int i=0; i<response.getRecordCount(); i++) {
						response.moveToRow(i);
						symbol = response.getString(25);
						alias = response.getString(26);
						Logger.debugWithTag("TradeBuySell_SendOrder_Base", symbol + ", " + alias);
						if (symbol!=null && symbol.length()>0) {
							NamePair feeItem = new NamePair(symbol, alias);
							feeList.add(feeItem);
						}
					}
					
					Message msg1 = new Message();
					msg1.what = 1145;
					tradeHandler.sendMessage(msg1);
				}
				else if (msg.arg1 == 26) {
					if (loading) {
						loading = false;
						dismissProgress();
					}
					onResponseStart();
					String gml = "";
					
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();
					// Buy side: column 31 goes to the quantity row, with empty shown as "0", and
					// column 23 goes to the available count. Sell side shows only column 23.
					if (tradeSide == 1) {
						gml = response.getString(31);
						
						if (gml==null || gml.length()<=0) {
							gml = "0";
						}
						quantityNumView.setText(gml);
						Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Buy->Func_QueryMaxNum GML = " + gml);
						
						int usableNum = response.getInt(23);
						try {
							availableNumView.setText(usableNum == 0 ? "0" : String.valueOf(usableNum));
						}
						catch (Exception e) {
							availableNumView.setText("0");
						}
					}
					else if (tradeSide == 2) {
						int usableNum = response.getInt(23);
						availableNumView.setText(String.valueOf(usableNum));
						Logger.warnWithTag("TradeBuySell_SendOrder_Base", "Sell->Func_QueryMaxNum WTSL = " + usableNum);
					}
					
				}
				else if (msg.arg1 == 20) {
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();

					// Fills the form from the status reply. Columns: 9 is the name, 7 the market,
					// 31 the stock type, 21 the reference close used for colouring, and 25, 40 and
					// 50 the last, buy-one and sell-one prices. Any non-empty price sets
					// priceFromTrade, which stops quoteHandler from overwriting these views.
					String stockName = response.getString(9);
					if (stockName.length()>0) {
						hasStockName = true;
						nameView.setText(stockName);
					}
					else {
						hasStockName = false;
					}

					marketType = response.getInt(7);
					stockType = response.getInt(31);
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);

					String close;
					String strPrice;
					CharSequence text;

					close = response.getString(21);
					strPrice = response.getString(25);
					nowPrice = "";
					nowPrice = strPrice;
					if (nowPrice.length()>0) {
						priceFromTrade = true;
						hasNowPrice = true;
					}
					else {
						hasNowPrice = false;
						strPrice = "----";
					}
					text = strPrice;

					priceView.setText(text);
					priceView.setTextColor(PriceFormatter.getPriceColor(text.toString(), close));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Trade   stockprice = " + text);

					strPrice = response.getString(40);
					buy1Price = "";
					buy1Price = strPrice;
					if (buy1Price.length()>0) {
						priceFromTrade = true;
						hasBuy1Price = true;
					}
					else {
						hasBuy1Price = false;
						strPrice = "----";
					}
					text = strPrice;

					buy1View.setText(text);
					buy1View.setTextColor(PriceFormatter.getPriceColor(text.toString(), close));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Trade   buy1 = " + text);

					strPrice = response.getString(50);		
					sell1Price = "";
					sell1Price = strPrice;
					if (sell1Price.length()>0) {
						priceFromTrade = true;
						hasSell1Price = true;
					}
					else {
						hasSell1Price = false;
						strPrice = "----";
					}					

					text = strPrice;

					sell1View.setText(text);
					sell1View.setTextColor(PriceFormatter.getPriceColor(text.toString(), close));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Trade   sell1 = " + text);

					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "m_hkrights = " + app.hkRights);
					//hkRights为2时不使用交易返回的价格
					if (app.hkRights==2) {
						priceFromTrade = false;
						hasNowPrice = false;
						hasBuy1Price = false;
						hasSell1Price = false;
					}
					// A default price is filled only for fresh orders and only when the type takes
					// a price. The fallback runs from the opposite side of the book, to the last
					// price (column 25), to column 21. A price counts as missing when it is empty
					// or starts with "--" or "0.000".
					if (priceFromTrade && tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode !=1) {
						if (!fromModifyOrder) {
							String sell = stockName;
							//买入默认用卖一价，卖出默认用买一价
							if(tradeSide == 2){
								sell = response.getString(40);
							}else if(tradeSide == 1){
								sell = response.getString(50);
							}
							Logger.debugWithTag("TradeBuySell_SendOrder_Base", "sell1 = " + sell);
							if (sell.length() <= 0 || sell.startsWith("--") || sell.startsWith("0.000")) {
								sell = response.getString(25);
								Logger.debugWithTag("TradeBuySell_SendOrder_Base", "now = " + response.getString(25));
								//若对手价和最新价都无，则用昨日收盘价作为委托价格。
								if (sell.length() <= 0 || sell.startsWith("--") || sell.startsWith("0.000")) {	
									sell = response.getString(21);
									Logger.debugWithTag("TradeBuySell_SendOrder_Base", "yest = " + response.getString(21));
								}
							}
							if (priceMode==1) {
								priceEdit.setText(nowPrice);
							}
							else {
								priceEdit.setText(sell);
							}
						}
						// The tick display is refreshed even in modify mode, where the price was
						// prefilled rather than defaulted. Text that fails to parse shows 0.
						String strText = priceEdit.getText().toString();
						if (strText.length()>=0 && strText.compareTo("-")!=0) {
							String str_diff;
							try {
								int fValue = (int) (Double.parseDouble(strText) * 10000);
								fValue++;
								fValue = stepForPrice(fValue);
								double diff = fValue / 10000.0;
								str_diff = String.valueOf(diff);
							}
							catch(NumberFormatException nfe) {
								Logger.errorWithTag("TradeBuySell_SendOrder_Base", "486");
								str_diff = "0";
							}

							priceDiffView.setText(str_diff);
							Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Trade   stockprice_diff = " + str_diff);
						}
						else {
							priceDiffView.setText("0");
						}
					}

					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "m_hkrights = " + app.hkRights + ", m_bPriceFromTrade = " + priceFromTrade + ", m_strNow=" + nowPrice
							+ ", m_str_B1="  + buy1Price + ", m_str_S1=" + sell1Price);

					// Column 6 is the currency code sent with later requests, and column 15 is its
					// display text.
					moneyType = response.getInt(6);
					text = response.getString(15);
					moneyTypeView.setText(text);

					//每次增减的数量
					lotSize = response.getInt(35);
					amountChangeView.setText(String.valueOf(lotSize));

					// On a fresh form, a new code resets the amount to 0 with the watcher
					// detached, so no over-quantity prompt appears.
					if (!fromModifyOrder && !fromKeepStock) {
						Logger.debugWithTag("TradeBuySell_SendOrder_Base", "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
						amountEdit.removeTextChangedListener(amountWatcher);
						amountEdit.setText("0");
						amountEdit.addTextChangedListener(amountWatcher);
					}

					//取港股行情
					app.setHandler(quoteHandler);
					MailModels.ByteSlot[] slots = {new MailModels.ByteSlot()};
					slots[0].high = 3;
					slots[0].first = codeEdit.getText().toString();
					NetRequests.sendStockQuery(app.mainNet, slots, 1);
				}
				else if (msg.arg1 == 32) {

					if (loading) {
						loading = false;
						dismissProgress();
					}
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();

					// Column 10 is the order number. The form is then reset for the next order.
					String text = "委托编号：\n" + response.getString(10);
					firstDialog = new AlertDialog.Builder(app.currentActivity)
					.setTitle("委托已发送")					
					.setMessage(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
					firstDialog.show();

					resetInputs();					
				}
				else if (msg.arg1 == 31) {
					if (loading) {
						loading = false;
						dismissProgress();
					}
					TradeResponse response = (TradeResponse) msg.obj;
					response.moveToFirst();

					String text = "委托编号：\n" + response.getString(10);
					secondDialog = new AlertDialog.Builder(app.currentActivity)
					.setTitle("改单成功")					
					.setMessage(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
					secondDialog.show();
				}
				else if (msg.arg1 == 28) {
					if (loading) {
						loading = false;
						dismissProgress();
					}				

					thirdDialog = new AlertDialog.Builder(app.currentActivity)
					.setTitle("撤单成功")	
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
					thirdDialog.show();
				}
				break;
			case 201:
				// When the status query for arg1 20 fails, the form still asks for a market quote,
				// so the name and prices can come from quote data alone.
				if (msg.arg1 == 20) {
					Logger.info("[146,20]返回错误,开始请求行情[145,36]");
					app.setHandler(quoteHandler);
					MailModels.ByteSlot[] slots = {new MailModels.ByteSlot()};
					slots[0].high = 3;
					slots[0].first = codeEdit.getText().toString();
					NetRequests.sendStockQuery(app.mainNet, slots, 1);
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
			// Reached from the fee reply or from the 5 s timer, whichever comes first.
			// queryResponded keeps the later arrival from opening another dialog.
			case 1145:
				if (!queryResponded) {
					queryResponded = true;
					showConfirmDialog();
				}
				break;
			}
			// Every message, including the ones handled above, is also passed to the superclass
			// handler.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handles market-quote messages. what 100 means app.stockList holds the result, and 102
	 * carries a text notice to show in an alert.
	 */
	Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what) {
			case 100:
				// With no quote rows, it stops the progress indicator and requests the maximum
				// quantity, so the form still becomes usable.
				if (app.stockList.size() < 1) {
					if (loading) {
						loading = false;
						dismissProgress();
					}
					onResponseStart();
					requestMaxQuantity(codeEdit.getText().toString());
					break;
				}
				MarketData stock = null;
				CharSequence text;
				// A single suspended stock ends handling with no form update. Otherwise stock is
				// the last entry in the list.
				for(int i=0;i<app.stockList.size();i++){
					stock = app.stockList.get(i);
					if(stock.isSuspended() && app.stockList.size()==1)
					{
						return;
					}
				}
				// The quote name is used only when the trade reply had none, and it is drawn in a
				// fixed blue to mark its source.
				if (!hasStockName) {
					text = stock.extraInfo;
					nameView.setText(text);
					nameView.setTextColor(Color.rgb(0,0x49,0xa4));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Hq   stockname = " + text);
				}

				//每次增减的数量
				lotSize = stock.precision;
				amountChangeView.setText(String.valueOf(lotSize));
				
				// Only when the trade reply gave no prices. askLevels is the buy book, bidLevels
				// the sell book.
				if (!priceFromTrade) {
					text = PriceFormatter.formatPrice(stock.closePrice, 0, stock.timeScale);
					if (text.length()<=0) {
						text = "----";
					}
					priceView.setText(text);
					priceView.setTextColor(PriceFormatter.getPriceColor(stock.closePrice, stock.openPrice));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Hq   stockprice = " + text);

					text = PriceFormatter.formatPrice(stock.askLevels[0], 0, stock.timeScale);
					if (text.length()<=0) {
						text = "----";
					}
					buy1View.setText(text);
					buy1View.setTextColor(PriceFormatter.getPriceColor(stock.askLevels[0], stock.openPrice));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Hq   buy1 = " + text);

					text = PriceFormatter.formatPrice(stock.bidLevels[0], 0, stock.timeScale);
					if (text.length()<=0) {
						text = "----";
					}
					sell1View.setText(text);
					sell1View.setTextColor(PriceFormatter.getPriceColor(stock.bidLevels[0], stock.openPrice));
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Hq   sell1 = " + text);

					// Same default-price rule as the trade branch, but using the values just
					// shown. The fallback runs from the opposite side of the book, to closePrice,
					// to openPrice.
					if (tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode !=1) {
						if (!fromModifyOrder) {
							String price = new String();
							//买入默认用卖一价，卖出默认用买一价
							if(tradeSide == 2){
								price = buy1View.getText().toString();
							}
							else if(tradeSide == 1){
								price = sell1View.getText().toString();
							}
							Logger.debugWithTag("TradeBuySell_SendOrder_Base", "sell1 = " + price);
							if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.000")) {
								price = PriceFormatter.formatPrice(stock.closePrice, 0, stock.timeScale);
								Logger.debugWithTag("TradeBuySell_SendOrder_Base", "now = " + price);
								//若对手价和最新价都无，则用昨日收盘价作为委托价格。
								if (price.length() <= 0 || price.startsWith("--") || price.startsWith("0.000")) {	
									price = PriceFormatter.formatPrice(stock.openPrice, 0, stock.timeScale);
									Logger.debugWithTag("TradeBuySell_SendOrder_Base", "yest = " + price);
								}
							}
							if (priceMode==1) {
								priceEdit.setText(priceView.getText().toString());
							}
							else {
								priceEdit.setText(price);
							}
						}
						String strText = priceEdit.getText().toString();
						if (strText.length()>=0 && strText.compareTo("-")!=0) {
							String str_diff;
							try {
								int fValue = (int) (Double.parseDouble(strText) * 10000);
								fValue++;
								fValue = stepForPrice(fValue);
								double diff = fValue / 10000.0;
								str_diff = String.valueOf(diff);
							}
							catch(NumberFormatException nfe) {
								Logger.errorWithTag("TradeBuySell_SendOrder_Base", "486");
								str_diff = "0";
							}

							priceDiffView.setText(str_diff);
							Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Hq   stockprice_diff = " + str_diff);
						}
						else {
							priceDiffView.setText("0");
						}
					}

					// The hkRight marker is shown only when prices came from the quote and
					// hkRights is at most 1.
					if (priceFromTrade==false && app.hkRights <= 1) {
						hkRightView.setVisibility(View.VISIBLE);
					}
					else {
						hkRightView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case 102:
				String info = (String) msg.obj;
				if (info.length()> 0) {
					DialogUtil.showAlert(context, "提示", info);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**查询股票信息
	 * 
	 * @param zqdm
	 */
	protected void queryQuote(String zqdm) {
		// The flags are cleared before sending, so results for a previous code cannot mark the new
		// one as already priced or named. An empty code sends nothing.
		if (!TextUtils.isEmpty(zqdm)) {
			Logger.info("开始查询证券行情,证券代码--->" + zqdm);
			loading = true;
			showProgress();
			priceFromTrade = false;
			hasStockName = false;
			hasNowPrice = false;
			hasBuy1Price = false;
			hasSell1Price = false;
			app.tradeClient.setHandler(tradeHandler);
			app.tradeNet.queryStatusByName(zqdm, 9);
		}
	}


	/**
	 * Only the release of Enter is handled. Returning true there consumes the key when onCodeEnter
	 * padded the code.
	 */
	View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) { 
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return onCodeEnter();
				}				
			}
			return false;
		}
	};

	/**
	 * Pads a short numeric code with zeros, for example "700" becomes "00700". Setting the text
	 * fires codeWatcher, which then queries the five-character code. Integer.parseInt throws on
	 * text that is not a number.
	 */
	private boolean onCodeEnter() {
		boolean res = false;
		String tmp = codeEdit.getText().toString();
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "OnKeyListener 1, code = enter, str = " + tmp);
		if (tmp.length() < 5 && tmp.length()> 0) {
			int code = Integer.parseInt(tmp);
			String str = String.valueOf(code);        
			DecimalFormat df = new DecimalFormat("00000");
			str = df.format(code);	
			codeEdit.setText(str);
			Logger.debugWithTag("TradeBuySell_SendOrder_Base", "OnKeyListener 2, code = enter, str = " + str);
			res = true;			
		}
		return res;
	}

	OnFocusChangeListener codeFocusListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {

			}
			else {
				onCodeEnter();
			}
		}
	};

	/**
	 * Despite its name, this calls submitOrderExt with the current price, lot size and trade type; the
	 * reply is handled as arg1 26. Accounts of type 108/109 with no currency yet are set to
	 * currency 4 (港元).
	 */
	private void requestMaxQuantity(String code) {
		// The currency fallback is stored in moneyType, so later requests in the same session
		// reuse it.
		if (app.curAccountType != null && (app.curAccountType.code==108 || app.curAccountType.code==109) && moneyType==0) {
			moneyType = 4;
			moneyTypeView.setText("港元");
		}
		String price = priceEdit.getText().toString();
		String gdzh = app.session.getShareholderAccount(9);
		int side = 1;
		if (tradeSide == 1) {
			side = 1;
		}
		else if (tradeSide == 2) {
			side = 2;
		}
		
		app.tradeClient.setHandler(tradeHandler);
		app.tradeNet.submitOrderExt(gdzh, 9, code, price, side, moneyType, stockType, tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode,lotSize);
	}
	
	/**
	 * In modify mode this delegates to sendChangeOrder. Otherwise, trade type 1 sends price "0",
	 * and market 0 and currency 0 are replaced by 9 and 4. parseInt on the amount field throws if
	 * it is not an integer; a non-integer available value, for example "-", is sent as 0.
	 */
	protected void sendOrder() {
		// For a new order, zero market and currency codes are replaced and kept in the fields.
		// queryHistory then carries side, code, price, quantity, market, type, lot, currency and
		// available count, and the reply goes to tradeHandler.
		if (fromModifyOrder) {
			sendChangeOrder();
		}
		else {
			Logger.debugWithTag("TradeBuySell_SendOrder_Base", "SendRequest");
			String code = codeEdit.getText().toString();

			int side = 1;
			if (tradeSide == 2) {
				side = 2;
			}
			String price = priceEdit.getText().toString();
			if (selectedTradeType==1) {
				price = "0";
			}
			int qty = Integer.parseInt(amountEdit.getText().toString());
			if (marketType == 0) {
				marketType = 9;
			}
			int marketTypeCode = marketType;
			int tradeType = selectedTradeType;
			int sl = lotSize;
			if (moneyType == 0) {
				moneyType = 4;
			}
			int currency = moneyType;
			int kmsl = 0;
			try {
				kmsl = Integer.parseInt(availableNumView.getText().toString());
			}
			catch (NumberFormatException nfe) {
				Logger.errorWithTag("TradeBuySell_SendOrder_Base", "kmsl not numeric");
			}
			Logger.debugWithTag("TradeBuySell_SendOrder_Base", " --- kmsl = " + kmsl);
			loading = true;
			showProgress();
			app.tradeClient.setHandler(tradeHandler);
			app.tradeNet.queryHistory(side, code, price, qty, marketTypeCode, tradeType, sl, currency, kmsl);
		}	
	}
	
	/**
	 * Fee name and value pairs from the last fee reply, listed in the confirmation when fees are
	 * enabled.
	 */
	protected ArrayList<NamePair> feeList = new ArrayList<NamePair>();
	/**
	 * True once a trade status reply supplied any price. queryQuote clears it, and quoteHandler
	 * skips its price refresh while it is set.
	 */
	boolean priceFromTrade = false;
	String nowPrice = new String();
	String buy1Price = new String();
	String sell1Price = new String();
	
	/**
	 * The timer starts with a five-second delay and a five-second period, but the task cancels
	 * itself on its first run, so it posts 1145 at most once. The message is posted through
	 * tradeHandler, so the dialog opens on that handler's thread rather than the timer thread. The
	 * return value is always 0.
	 */
	private int startAutoQueryTimer()	{
		Logger.infoWithTag("TradeBuySell_SendOrder_Base", "procAutoQueryTax");
		
		queryResponded = false;
		
		if (queryTimer != null)
		{
			queryTimer.cancel();
		}
		queryTimer = new Timer();
		
		//费用查询未返回时，到时也弹出确认框
		queryTimer.schedule(new TimerTask()
		{
			public void run()
			{
				cancel();
				
				if (!queryResponded) {
					Message msg2 = new Message();
					msg2.what = 1145;
					tradeHandler.sendMessage(msg2);					
				}
			}
		},
		5 * 1000, 5 * 1000);
		return 0;
	}

	/* 下单前查询费用信息 */	
	protected void sendOrderWithDate() {
		// The timer starts before the code check, so even without a request the confirmation still
		// opens after five seconds.
		startAutoQueryTimer();
		
		String code = codeEdit.getText().toString();
		if (code!=null && code.length()>0) {

			int side = 1;
			if (tradeSide == 2) {
				side = 2;
			}
			String price = priceEdit.getText().toString();
			int qty = Integer.parseInt(amountEdit.getText().toString());
			int market = marketType;
			int tradeType = selectedTradeType;
			int bz = moneyType;
			// The fee query carries today's date as yyyyMMdd in the device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String withDate = format.format(new Date());
			loading = true;
			showProgress();
			app.tradeClient.setHandler(tradeHandler);
			app.tradeNet.queryRecord(side, code, price, qty, market, bz, tradeType, withDate);
		}
		else {
			Logger.errorWithTag("TradeBuySell_SendOrder_Base", "zqdm==null");
		}
	}

	protected void sendChangeOrder() {
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "sendChangeRequest");
		String str;

		String code = codeEdit.getText().toString();

		String noWtbh = new String();
		String wtbh;
		// Scans detailData for the order-number key, whose value becomes wtbh. If an empty key is
		// met first, it shows an error and sends nothing. HashMap order is unspecified, so whether
		// that happens depends on iteration order. With no matching key, wtbh stays an empty
		// string.
		Iterator<Map.Entry<String, String>> it = detailData.entrySet().iterator();
		while (true) {
			if (!it.hasNext()) {
				wtbh = noWtbh;
				break;
			}
			Map.Entry map = (Map.Entry)it.next();
			str = map.getKey().toString();
			wtbh = map.getValue().toString();

			if (str.length() <= 0) {
				Logger.errorWithTag("TradeBuySell_SendOrder_Base", "wtbh is null!");
				MessageHelper.showDialog(context, "委托编号不正确！");
				return;
			}				
			else if (str.compareTo("委托编号")==0) { 
				Logger.debugWithTag("TradeBuySell_SendOrder_Base", "wtbh = " + wtbh);
				break;
			}
		}

		int side = 1;
		if (tradeSide == 2) {
			side = 2;
		}
		String price = priceEdit.getText().toString();
		if (selectedTradeType==1) {
			price = "0";
		}
		int qty = Integer.parseInt(amountEdit.getText().toString());
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "price: " + price + " qty: " + amountEdit.getText().toString());
		
		
		// extendData must hold a numeric market code. A missing or non-numeric value throws before
		// the request is sent.
		String strMarket = extendData.get("市场代码");
		int market = Integer.valueOf(strMarket.toString()).intValue();

		loading = true;
		showProgress();
		app.tradeClient.setHandler(tradeHandler);
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "Chanege---- ZJZH = " + app.session.fundAccount);
		app.tradeNet.applyCredit(wtbh, code, price, qty, side, market);
	}

	/**
	 * Runs once: after the button is bound, later calls do nothing, whatever the mode.
	 */
	public void showBackButton() {
		if (backButton == null) {
			if (pageMode == 3 || pageMode == 4 || pageMode == 11) {
				backButton = (Button) findViewById(R.id.button_back);
				backButton.setOnClickListener(backListener);
				backButton.setVisibility(VISIBLE);
			}
		}
	}

	public void showModifyMode() {
		if (commitButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
		}	
		commitButton.setText("改  单");
	}

	/**
	 * Stores the entered password in both app fields and sends the order. It always returns true.
	 */
	@Override
	protected boolean checkPassword(View view) {
		EditText et = (EditText) view.findViewById(R.id.edit_password);
		app.tradePassword = et.getText().toString();
		app.session.password = et.getText().toString();
		sendOrder();

		return true;
	}

	/**
	 * Checks three rules in order, shows a dialog for the first one that fails and focuses that
	 * field. The code must have at least five characters. The price must parse to more than 0,
	 * unless the type is 1. The amount must parse to more than 0. Text that fails to parse leaves
	 * the value at 0, so "abc" is rejected by the finally block.
	 */
	protected boolean validateInput() {
		String code = codeEdit.getText().toString();
		if (code.length()<5) {
			Logger.errorWithTag("TradeBuySell_SendOrder_Base", "SendRequest->zqdm<5");
			MessageHelper.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
			return false;
		}

		String price = priceEdit.getText().toString();
		
		//该盘别不需要判断价格
		if (tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode!=1) {
			float wtjg = 0;
			try
			{
				wtjg = Float.valueOf(price).floatValue();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (price.length()<=0 || wtjg<=0) {
					Logger.errorWithTag("TradeBuySell_SendOrder_Base", "SendRequest->wtjg<=0");
					MessageHelper.showDialog(context, "价格不正确！");
					priceEdit.requestFocusFromTouch();
					return false;
				}
			}

		}

		String amount = amountEdit.getText().toString();
		long wtsl = 0;
		try
		{
			wtsl = Long.valueOf(amount).longValue();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (amount.length()<=0 || wtsl<=0) {
				Logger.errorWithTag("TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
				MessageHelper.showDialog(context, "数量不正确！");
				amountEdit.requestFocusFromTouch();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Both maps must be non-empty, or only an error is logged. fromModifyOrder is set before the
	 * fields are cleared, and the code is locked after it is filled. The spinner and help button
	 * are disabled, so only price and amount can change.
	 */
	public void initFromModifyOrder() {
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "initFromModifyOrder");
		if (detailData!=null && detailData.size()>0) {
			if (extendData!=null && extendData.size()>0) {
				fromModifyOrder = true;
				clearAllFields();
				
				showModifyMode();

				String next = new String();

				//初始化页面上的数据
				String zqdm = detailData.get("证券代码");

				codeEdit.setText(zqdm);
				codeEdit.setEnabled(false);
				codeEdit.setFocusable(false);
				codeEdit.setFocusableInTouchMode(false);
				codeEdit.clearFocus();
				
				if (zqdm.length()==5) {
					queryQuote(zqdm);
				}
				
				next = detailData.get(app.columnKeyMap.get(39));
				priceEdit.setText(next);

				next = detailData.get("委托数量");
				amountEdit.setText(next);

				next = extendData.get("交易盘别");
				// index starts as the parsed type code and becomes the position whose typeCode
				// text matches it. With no match, the parsed value itself is used as the spinner
				// position.
				int index = 0;
				if (next != null && next.length()>0) {
					index = Integer.parseInt(next);

					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "jypb = " + next);

					for (int i=0; i<tradeConfig.tradeTypes.size(); i++) {
						String st1 = "" + tradeConfig.tradeTypes.get(i).typeCode;
						int res = next.compareTo(st1);
						if(res == 0) {
							index = i;
							break;
						}
					}
					tradeTypeSpinner.setSelection(index);
				}
				else {
					index = 0;
					Logger.errorWithTag("TradeBuySell_SendOrder_Base", "no jypb!");
					tradeTypeSpinner.setSelection(0);
				}

				tradeTypeSpinner.setEnabled(false);
				helpButton.setEnabled(false);

				onFieldsReset();

				if (index==1) {
					priceEdit.setText("-");
					priceEdit.setEnabled(false);
					priceEdit.clearFocus();
					priceEdit.setFocusable(false);
					priceEdit.setFocusableInTouchMode(false);
					priceMinusButton.setEnabled(false);
					pricePlusButton.setEnabled(false);
				}
				else {
					next = detailData.get("委托价格");
					priceEdit.setText(next);
					priceEdit.setEnabled(true);
					priceEdit.setFocusable(true);
					priceEdit.setFocusableInTouchMode(true);
					priceMinusButton.setEnabled(true);
					pricePlusButton.setEnabled(true);
				}
			}
			else {
				Logger.errorWithTag("TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
			}
		}
		else {
			Logger.errorWithTag("TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
		}
	}
	
	/**
	 * Prefills a sell from a holding: the code and the available quantity as the amount. The
	 * amount is set with its watcher detached, so the over-quantity prompt does not fire for the
	 * prefill.
	 */
	public void initFromKeepStock() {
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "initFromKeepStock");
		if (detailData!=null && detailData.size()>0) {
			fromKeepStock = true;
			
			clearAllFields();

			String next = new String();
			String zqdm = detailData.get("证券代码");

			codeEdit.setText(zqdm);

			if (zqdm.length()==5) {
				queryQuote(zqdm);
			}

			next = detailData.get("可用数量");
			amountEdit.removeTextChangedListener(amountWatcher);
			amountEdit.setText(next);
			amountEdit.addTextChangedListener(amountWatcher);

			onFieldsReset();

			tradeTypeSpinner.setEnabled(true);
			helpButton.setEnabled(true);
		}
		else {
			Logger.errorWithTag("TradeBuySell_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
		}
	}

	public void loadConfig() {
		tradeConfig = app.accountStore.getTradeConfig();

		// priceMode is static, so loading it here changes the default-price rule for every
		// instance.
		priceMode = QLMobile.AppContext;
		Logger.debugWithTag("TradeBuySell_SendOrder_Base", "initConfig--->PRICE_MODE = " + priceMode);
	}

	/**
	 * Returns the tick for a price in ten-thousandths: the step of the first breakpoint strictly
	 * above it. For example, 3001 gives 50 and 10001 gives 100. Negative input gives 0 and input
	 * at or above the last breakpoint gives 0.
	 */
	int stepForPrice(int hsj)
	{
		int jhsj=0;
		for(int i=0;i<priceBreakPoints.length;i++)
		{
			if(hsj<priceBreakPoints[i])
			{
				jhsj = priceSteps[i];
				break;
			}
		}
		return jhsj;
	}

	/**
	 * Raising uses a strict comparison and lowering uses a non-strict one. So for 100000 the step
	 * up is 200 and the step down is 100, giving 100200 or 99900. The result is then floored to a
	 * multiple of that step, and a step of 0 leaves the input unchanged.
	 */
	int adjustPrice(int hsj, boolean bIncrease)
	{
		int step=0;
		int jhsj = hsj;
		if (bIncrease)
		{
			for(int i=0;i<priceSteps.length;i++)
			{
				if(hsj<priceBreakPoints[i])
				{
					step = priceSteps[i];
					jhsj = hsj + step;
					break;
				}
			}
		}
		else
		{
			for(int i=0;i<priceBreakPoints.length;i++)
			{
				if(hsj<=priceBreakPoints[i])
				{
					step = priceSteps[i];
					jhsj = hsj - step;
					break;
				}
			}
		}
		//按最小变动价位取整
		return step > 0 ? jhsj/step*step : jhsj;
	}

	/**
	 * Runs only when availNumTip is on. Text that fails to parse counts as 0, so an available
	 * count of "-" with an amount of 100 prompts. For example, available 1000 and amount 2000
	 * prompts. "Back" sets the amount to "0", which fires the amount watcher again.
	 */
	private void  checkAvailableQuantity()
	{
		if (!tradeConfig.availNumTip)
		{
			Logger.debugWithTag("TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 1");
			return;
		}
		long size = 0;
		try
		{
			size = Long.parseLong(availableNumView.getText().toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		long amount = 0;
		try
		{
			amount = Long.parseLong(amountEdit.getText().toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (amount <= size)
		{
			Logger.debugWithTag("TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 3");
			return;
		}

		String message = new String();
		message = "您的委托订单可能存在如下问题\n";
		message = message + "委托数量：" + amount + "\n";
		if(tradeSide == 1)
			message = message + "可买数量：" + size + "\n" + "您的委托数量可能大于您的可买数量\n是否继续委托？";
		else if (tradeSide==2)
			message = message + "可卖数量：" + size + "\n" + "您的委托数量可能大于您的可卖数量\n是否继续委托？";
		new AlertDialog.Builder(app.currentActivity)
		.setTitle("提示")
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				amountEdit.setText("0");
			}
		})
		.show();
	}

	/**
	 * Returns at once unless amountTip is on. Otherwise it multiplies price by amount, with any
	 * field that fails to parse counting as 0.
	 */
	private void  showTradeValue()
	{
			if (!tradeConfig.amountTip)
			{
				Logger.debugWithTag("TradeBuySell_SendOrder_Base", "showCJJE--->return 1");
				return;
			}
			double price = 0;
			try
			{
				price = Double.parseDouble(priceEdit.getText().toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			double amount = 0;
			try
			{
				amount = Double.parseDouble(amountEdit.getText().toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			double trustVolume = price * amount;
			if (!(trustVolume < 1.0)) {
				String str = 	new DecimalFormat("#.000").format(trustVolume);
			}
	}
	
	/**
	 * Builds the summary from the current form: account, code, name, side, type name, price,
	 * amount and, when fees apply and the type is not 1, each fee line. Confirming sends at once
	 * when passwordCheckMode is 0. Otherwise it shows the password dialog if passwordCommit or
	 * passwordFirstPopup is set, and sends directly if neither is.
	 */
	private void showConfirmDialog() {
		if (!confirmDialogShowing) {
			confirmDialogShowing = true;
			String text = new String();
			if (app.curAccountType.code == 1) {
				text += "资金帐号：" + app.session.fundAccount + "\n";
			}
			else {
				text += "资金帐号：" + app.session.fundAccount + "\n";
			}
			text += "证券代码：" + codeEdit.getText().toString() + "\n";
			text += "证券名称：" + nameView.getText().toString() + "\n";
			if (tradeSide == 2) {
				text += "交易类别：卖出\n";
			}
			else { 
				text += "交易类别：买入\n";
			}
			
			for (int i=0; i<tradeConfig.tradeTypes.size(); i++) {
				if (selectedTradeType == tradeConfig.tradeTypes.get(i).typeCode) {
					text += "交易盘别：" + tradeConfig.tradeTypes.get(i).typeName + "\n";
					break;
				}
			}

			if (tradeSide == 2) {
				text += "卖出价格：" + priceEdit.getText().toString() + "\n";
				text += "卖出数量：" + amountEdit.getText().toString() + " 股\n";
			}
			else {
				text += "买入价格：" + priceEdit.getText().toString() + "\n";
				text += "买入数量：" + amountEdit.getText().toString() + " 股\n";
			}

			if (tradeConfig.feeEnabled && tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).typeCode !=1) {//该盘别不显示费用
				for (NamePair item : feeList) {
					text += item.name + ": ";
					text += item.alias + "\n";
				}
				if (feeList.size() > 0) {
					text += "(费用仅供参考)\n";	   
				}
			}	   

			if (fromModifyOrder) {
				text += "\n您确认要改单吗？";	   
			}
			else {
				text += "\n您确认要委托吗？";	   
			}

			String title = new String();
			if (fromModifyOrder) {
				title = "改单确认";
			}
			else {
				title = "委托确认";
			}
			confirmDialog = new AlertDialog.Builder(app.currentActivity)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					Logger.debugWithTag("TradeBuySell_SendOrder_Base", "NeedPasswordConfirm = " + app.passwordCommit + " PasswordFirstPopup = "+app.passwordFirstPopup);
					if (app.session.passwordCheckMode == 0) {
						sendOrder();
					}
					else if (app.passwordCommit || app.passwordFirstPopup) {
						// The password dialog is shown over the activity currently in front, so
						// activity is pointed at it first.
						activity = app.currentActivity;
						showPasswordDialog();
					}
					else {
						sendOrder();						
					}
					confirmDialogShowing = false;
				}
			})		
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					confirmDialogShowing = false;
					dismissProgress();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					confirmDialogShowing = false;
					dismissProgress();
				}
			}).create();
			confirmDialog.show();
		}
		else {
			Logger.errorWithTag("TradeBuySell_SendOrder_Base", "popupEntrustInfoDlg--->EntrustInfo Popuped");
		}

	}
}
