/*
 * A form for transferring shares between a credit account and a normal account, in either of the
 * directions listed in the spinner. It places a transfer order once the user confirms it.
 * onFinishInflate creates the listeners and then binds the views. Typing a six-character code
 * sends a stock lookup, whose reply fills in the name, account type and margin type and then
 * starts a holding query. The holding reply sets the maximum amount, and the seek bar and level
 * buttons work in lots of 100 up to that maximum. tradeType, accountType and marginType are shared
 * by the listeners, the two handlers and the request methods. Each request first points
 * app.tradeNet at responseHandler.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.QueryTag;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.DialogUtil;

public class RR_TradeBuySell_DBPHZ extends SH_TradeBuySell_Base {

	public AdapterView.OnItemSelectedListener tradeTypeListener;

	public Button backButton;
	public View.OnClickListener backListener;
	public TextView accountText;
	public EditText codeEdit;
	public TextWatcher codeWatcher;
	public TextView stockNameText;
	

	public TextView trade1Text, trade1NumText, trade2Text, trade2NumText;

	public double priceStep = 0.01;
	public TextView priceText, amountText, amountMinText, amountMaxText;
	public Button priceMinusButton, pricePlusButton, amountMinusButton, amountPlusButton;
	public EditText priceEdit, amountEdit;
	public SeekBar amountSeekBar;
	public Button amountLv1Button, amountLv2Button, amountLv3Button, amountLv4Button;
	public SeekBar.OnSeekBarChangeListener seekBarListener;
	public View.OnClickListener amountLevelListener, amountMinusListener, amountPlusListener;
	public TextWatcher amountWatcher;
	public Button commitButton, resetButton;
	public View.OnClickListener commitListener, resetListener;
	public Spinner tradeTypeSpinner;
	/**
	 * 1-based direction taken from the spinner position. A value of 1 selects the credit holding
	 * query and the query_id tag, and any other value selects the normal ones. It is also sent as
	 * the direction argument of the order.
	 */
	public int tradeType = 1;
	/**
	 * Starts at 1 and is replaced by column 7 of the stock lookup reply. It chooses the
	 * shareholder account that is shown, confirmed and sent with the order.
	 */
	public int accountType = 1;
	/**
	 * Column 6 of the stock lookup reply, passed to queryBankRecords as its third argument.
	 */
	public int marginType = 0;

	/**
	 * Step used by the plus and minus buttons. The seek bar uses its own fixed 100 shares per
	 * step.
	 */
	public int amountStep = 100;
	public ImageButton queryButton;
	QueryTag queryTag;
	/**
	 * Remembers the highlighted level button so that its background can be reset when another
	 * level is picked.
	 */
	public Button selectedLevelButton;
	public Map<String, String> requestParams = new HashMap<String, String>();
	public Map<String, String> responseParams = new HashMap<String, String>();

	SH_TradeBuySell_StockBoard stockBoard;

	/**
	 * Filled from columns 29 and 30 of the stock lookup reply.
	 */
	public Double upperLimitPrice = 0.0, lowerLimitPrice = 0.0;;

	public RR_TradeBuySell_DBPHZ(Context context) {
		super(context);
	}

	public RR_TradeBuySell_DBPHZ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		// initListeners must run before findViews, because findViews attaches the listener fields.
		// In the reverse order every listener attached would be null.
		super.onFinishInflate();
		Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "onFinishInflate");
		initListeners();
		findViews();
	}

	/**
	 * Each group of views is looked up only while its fields are still null. A second call
	 * therefore neither finds the views again nor registers the watchers twice.
	 */
	protected void findViews() {

		if (accountText == null) {
			accountText = (TextView) findViewById(R.id.txt_account);
			// Shareholder account 1 is shown until a stock lookup reply supplies the real account
			// type.
			String str = app.session.getShareholderAccount(1);
			if (str.length() > 0)
				accountText.setText(str);
		}

		if (codeEdit == null && stockNameText == null) {
			codeEdit = (EditText) findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(codeKeyListener);
			stockNameText = (TextView) findViewById(R.id.txt_name);
			queryButton = (ImageButton) findViewById(R.id.btn_query);
			queryButton.setOnClickListener(queryListener);
		}

		if (trade1Text == null && trade1NumText == null && trade2Text == null && trade2NumText == null) {
			trade1Text = (TextView) findViewById(R.id.txt_trade_1);
			trade1NumText = (TextView) findViewById(R.id.txt_trade_1_num);
			trade2Text = (TextView) findViewById(R.id.txt_trade_2);
			trade2NumText = (TextView) findViewById(R.id.txt_trade_2_num);
		}

		if (priceText == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null) {
			priceText = (TextView) findViewById(R.id.txt_trade_price);
			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
		}

		if (amountText == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null) {
			amountText = (TextView) findViewById(R.id.txt_trade_amount);
			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountWatcher);
			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
		}

		if (amountMinText == null && amountMaxText == null && amountSeekBar == null) {
			amountMinText = (TextView) findViewById(R.id.txt_amount_min);
			amountMaxText = (TextView) findViewById(R.id.txt_amount_max);
			amountSeekBar = (SeekBar) findViewById(R.id.seek);
			// Zero steps until a holding reply sets the maximum, so dragging yields only an amount
			// of 0.
			amountSeekBar.setMax(0);
			amountSeekBar.setProgress(0);
			amountSeekBar.setOnSeekBarChangeListener(seekBarListener);
			amountLv1Button = (Button) findViewById(R.id.button_amount_lv1);
			amountLv2Button = (Button) findViewById(R.id.button_amount_lv2);
			amountLv3Button = (Button) findViewById(R.id.button_amount_lv3);
			amountLv4Button = (Button) findViewById(R.id.button_amount_lv4);
			amountLv1Button.setOnClickListener(amountLevelListener);
			amountLv2Button.setOnClickListener(amountLevelListener);
			amountLv3Button.setOnClickListener(amountLevelListener);
			amountLv4Button.setOnClickListener(amountLevelListener);
		}

		if (tradeTypeSpinner == null) {
			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.rr_trade_dbphz_direct,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(adapter);
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
			// If this initial selection is reported, the holding request returns early because the
			// code is still empty.
			tradeTypeSpinner.setSelection(0);
		}

		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}

	protected void initListeners() {
		tradeTypeListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 becomes 1. The confirmation dialog maps it back with tradeType - 1
				// into the same string array. The holdings are queried again because the maximum
				// depends on the direction.
				tradeType = position + 1;
				Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "mTradeTypeValue = " + tradeType + ", " + position);
				if (tradeType == 1)
					sendCreditHoldStockRequest();
				else
					sendHoldStockRequest();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		};

		seekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One step is 100 shares, so progress 7 writes "700" into the amount field.
				amountEdit.setText(String.valueOf(progress * 100));
			}
		};

		amountLevelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max, num, ret;
				// The maximum is read from the displayed text, falling back to a truncated double
				// for text like "1500.00", which gives 1500.
				try {
					max = Integer.parseInt(amountMaxText.getText().toString());
					num = max;
				} catch (Exception e) {
					max = (int) Double.parseDouble(amountMaxText.getText().toString());
					num = max;
				}
				// A zero maximum clears the seek bar and leaves the highlighted button unchanged.
				if (num <= 0) {
					Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "button_amount_lv_Listener->num<0!");
					amountSeekBar.setProgress(0);
				} else {
					ret = 0;
					// Quarter, half and three-quarter levels are rounded up to whole lots of 100
					if (v == amountLv1Button) {
						// Example with a maximum of 1050: 1050 / 4 = 262, which rounds up to 300.
						// Half gives 525, which becomes 600, and three quarters gives 787, which
						// becomes 800.
						ret = num / 4;
						if (ret%100 > 0)
							ret = (ret/100+1)*100;
					}
					else if (v == amountLv2Button) {
						ret = num / 2;
						if (ret%100 > 0)
							ret = (ret/100+1)*100;
					}
					else if (v == amountLv3Button) {
						ret = num * 3 / 4;
						if (ret%100 > 0)
							ret = (ret/100+1)*100;
					}
					else if (v == amountLv4Button) {
						ret = num;
					}
					Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "num = " + num + ", ret = " + ret);
					if (selectedLevelButton != null)
						selectedLevelButton.setBackgroundResource(R.drawable.sh_trade_check_n);
					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					selectedLevelButton = (Button) v;
					// Sets the amount only through the seek bar listener. The level 4 value of
					// 1050 becomes progress 10, so the amount shown is 1000.
					amountSeekBar.setProgress((int) ret / 100);
				}
			}

		};

		amountMinusListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String param = amountEdit.getText().toString();
				// An empty field is ignored. A negative amount becomes "0", and otherwise 100 is
				// subtracted with a floor of 0, so 50 becomes 0.
				if (param.length() > 0) {
					int num, ret;
					try {
						num = Integer.parseInt(param);
					} catch (Exception e) {
						num = (int) Double.parseDouble(param);
					}
					if (num < 0) {
						amountEdit.setText("0");
					} else {
						ret = num - amountStep;
						if (ret < 0) {
							ret = 0;
						}
						amountEdit.setText(String.valueOf(ret));
					}
				}
			}
		};

		amountPlusListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = amountEdit.getText().toString();
				// An empty field is ignored. Otherwise amountStep is added, so 300 becomes 400.
				if (str.length() > 0) {
					int num = 0, max = 0;
					try {
						num = Integer.parseInt(str);
						max = Integer.parseInt(amountMaxText.getText().toString());
					} catch (Exception e) {
						num = (int) Double.parseDouble(str);
						max = (int) Double.parseDouble(amountMaxText.getText().toString());
					}
					num += amountStep;
					amountEdit.setText(String.valueOf(num));
				}
			}

		};

		commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is sent only after validation passes and the user presses the positive
				// button. Cancelling just closes the dialog.
				if (validateInput()) {
					String string = new String();
					string += "资金帐号：" + app.session.fundAccount + "\n";
					string += "股东帐号：" + app.session.getShareholderAccount(accountType) + "\n";
					string = string + "证券代码：" + codeEdit.getText().toString() + " (" + stockNameText.getText().toString()
							+ ")" + "\n";
					string += "划转方向：" + getResources().getStringArray(R.array.rr_trade_dbphz_direct)[tradeType - 1] + "\n";
					string += "过户数量：" + amountEdit.getText().toString() + " 股\n";
					string += "\n您确认要委托吗？";

					orderDialog = new AlertDialog.Builder(app.currentActivity).setTitle("委托确认").setMessage(string)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendRequest(0);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					orderDialog.show();
				}
			}
		};

		resetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetInput();
			}
		};

		queryListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens without the credit tab host. The query id is chosen by
				// tradeType, just as updateQueryButton chooses which id decides the button's
				// visibility.
				if (app.mTradeTabHost_RZRQ != null) {
					int query_id;
					if (tradeType == 1)
						query_id = queryTag.query_id;
					else
						query_id = queryTag.normalQueryId;
					Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "m_btn_query_Listener--->type = " + functionId
							+ ", query_id = " + query_id);
					app.mTradeTabHost_RZRQ.openTradeQuery(functionId, query_id);
				}
			}
		};

		codeWatcher = new TextWatcher() {
			// State carried from beforeTextChanged to the later callbacks of the same edit.
			private CharSequence textBefore;
			private int selectionStart;
			private int selectionEnd;
			private int lengthBefore = 0;
			private int lengthAfter = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				this.lengthBefore = s.length();
				textBefore = s;


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debugWithTag("TAG", "[TextWatcher][onTextChanged]1" + " bef_count = " + this.lengthBefore + ", before="
						+ before);
				// Look the stock up as soon as the code reaches six characters
				if (this.lengthBefore < 6) {
					this.lengthAfter = s.length();
					if (this.lengthAfter == 6) {
						String code = s.toString();
						requestStockByCode(code);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				this.selectionStart = codeEdit.getSelectionStart();
				this.selectionEnd = codeEdit.getSelectionEnd();

				// Drop the character typed after a full six-character code
				if (this.textBefore.length() > 6 && this.lengthBefore == 6) {

					// Removes the character just before the cursor. setText runs the watcher
					// again, and with lengthBefore at 6 no lookup is sent.
					s.delete(this.selectionStart - 1, selectionEnd);
					int tmpSelection = this.selectionStart;
					codeEdit.setText(s);
					codeEdit.setSelection(tmpSelection);
					return;
				}
			}
		};

		// Only logs. The amount is checked later by validateInput.
		amountWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debugWithTag("amount", "[TextWatcher][onTextChanged]" + s);
			}

			public void afterTextChanged(Editable s) {
			}

		};
	}

	Handler responseHandler = new Handler() {
		// what 200 carries a success reply whose type is in arg1. Codes 201 to 204 go to the base
		// error, lock, timeout and disconnect handlers.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				switch (msg.arg1) {
				case 135:
					resetBusy(false);
					TradeResponse trade = (TradeResponse) msg.obj;
					trade.moveToFirst();
					String str = "委托编号：\n";
					int wbhByte = 10;
					// Column 10 of the first row is shown as the order number, and then the form
					// is cleared.
					str += trade.getString(wbhByte);
					lockDialog = new AlertDialog.Builder(app.currentActivity).setTitle("划转成功").setMessage(str)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					lockDialog.show();
					resetInput();
					break;
				case 10:
					resetBusy(false);
					resetState();
					trade = (TradeResponse) msg.obj;
					int count = trade.getRecordCount();
					int code_code = 8, code_maxsl = 22;
					String stockCode = codeEdit.getText().toString();
					// Finds the row whose column 8 equals the typed code and uses column 22 as the
					// maximum. A maximum of 1050 gives 10 seek steps. The return skips the zeroing
					// that runs when no row matches.
					for (int i = 0; i < count; i++) {
						trade.moveToRow(i);
						if (trade.getString(code_code).equals(stockCode)) {
							int max = trade.getInt(code_maxsl);
							amountMinText.setText("0");
							amountMaxText.setText(String.valueOf(max));
							amountSeekBar.setMax(max / 100);
							amountSeekBar.setProgress(0);
							Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "seek max = " + max + ", internal = " + amountStep);
							return;
						}
					}
					amountMinText.setText("0");
					amountMaxText.setText("0");
					amountSeekBar.setMax(0);
					amountSeekBar.setProgress(0);
					break;
				// Reply to the normal holding query. Column 22 comes back as text here. Empty text
				// displays as "0" and gives a maximum of 0.
				case 138:
					resetBusy(false);
					resetState();
					trade = (TradeResponse) msg.obj;
					count = trade.getRecordCount();
					code_code = 8;
					int num_code = 22;
					stockCode = codeEdit.getText().toString();
					for (int i = 0; i < count; i++) {
						trade.moveToRow(i);
						if (trade.getString(code_code).equals(stockCode)) {
							String keyong_str = trade.getString(num_code);
							int keyong = 0;
							amountMinText.setText("0");
							amountMaxText.setText(keyong_str == null || keyong_str.length() <= 0 ? "0" : keyong_str);
							try {
								keyong = Integer.parseInt(keyong_str);
							} catch (Exception e) {
								// A decimal text such as "1200.00" is truncated to 1200, and empty
								// or null text gives 0.
								keyong = keyong_str == null || keyong_str.length() <= 0 ? 0 : (int) Double.parseDouble(keyong_str);
							}
							amountSeekBar.setMax(keyong / 100);
							amountSeekBar.setProgress(0);
							Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "seek max = " + keyong + ", internal = "
									+ amountStep);
							return;
						}
					}
					amountMinText.setText("0");
					amountMaxText.setText("0");
					amountSeekBar.setMax(0);
					amountSeekBar.setProgress(0);
					break;
				case 26:
					resetBusy(false);
					resetState();
					trade = (TradeResponse) msg.obj;
					// Uses the first row's column 23 as the maximum without matching the code.
					trade.moveToFirst();
					int kemaichu = trade.getInt(23);
					amountMinText.setText("0");
					amountMaxText.setText(String.valueOf(kemaichu));
					amountSeekBar.setMax(kemaichu / 100);
					amountSeekBar.setProgress(0);
					Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "seek max = " + kemaichu + ", internal = " + amountStep);
					break;
				case 20:
					resetBusy(false);
					resetState();
					trade = (TradeResponse) msg.obj;
					trade.moveToFirst();
					// Columns 9, 7 and 6 supply the name, account type and margin type. The
					// account text is replaced only when the lookup for the new type returns a
					// non-empty value.
					String stockName = trade.getString(9);
					stockNameText.setText(stockName);
					accountType = trade.getInt(7);
					marginType = trade.getInt(6);

					String account = app.session.getShareholderAccount(accountType);
					if (account.length() > 0)
						accountText.setText(account);
					String upStr = trade.getString(29);
					upperLimitPrice = ValueUtils.parseDoubleOrZero(upStr);
					String downStr = trade.getString(30);
					lowerLimitPrice = ValueUtils.parseDoubleOrZero(downStr);

					if (stockBoard != null)
						stockBoard.setTradeData(trade);

					// The holding query follows the new code, so the maximum is refreshed each
					// time a stock is looked up.
					if (tradeType == 1)
						sendCreditHoldStockRequest();
					else
						sendHoldStockRequest();
					break;
				}
				break;
			case 201:
				handleError(msg);
				{
					String errInfo = (String) msg.obj;
					// Exact match on the trading-password error text, which sets the flag checked
					// by code elsewhere in the app.
					if (errInfo.compareTo("委托密码有误") == 0) {
						Logger.debugWithTag("RR_TradeBuySell_DBPHZ", " PasswordFirstPopup = true");
						app.passwordFirstPopup = true;
					}
				}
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
			}
			super.handleMessage(msg);
		}
	};

	public void resetState() {
	}

	/**
	 * Clearing the code does not trigger a lookup, since the watcher only fires on growth to six
	 * characters. Resetting the spinner may query holdings, which return early on the empty code.
	 */
	public void resetInput() {
		amountEdit.setText("0");
		codeEdit.setText("");
		stockNameText.setText("");
		amountMinText.setText("0");
		amountMaxText.setText("0");
		amountSeekBar.setProgress(0);
		if (tradeTypeSpinner != null)
			tradeTypeSpinner.setSelection(0);
		if (stockBoard != null) {
			stockBoard.clear();
		}
	}

	protected void requestStockByCode(String code) {
		// An empty code is only logged. Otherwise the busy flag and progress are set before the
		// query is sent.
		if (code.length() <= 0) {
			Logger.errorWithTag("TAG", "autoRequestStock");
		} else {
			Logger.debugWithTag("TAG", "autoRequestStock code=" + code);
			busy = true;
			showProgress();
			app.tradeNet.setHandler(responseHandler);
			app.tradeNet.queryStatusByName(code, 0);
		}
	}

	protected void sendRequest(int action) {
		Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "SendRequest");
		String track = app.session.getShareholderAccount(accountType);
		String code = codeEdit.getText().toString();
		String amount = amountEdit.getText().toString();

		busy = true;
		showProgress();

		app.tradeNet.setHandler(responseHandler);
		// Sends the account for accountType, the code, the amount and tradeType. The price
		// arguments are empty strings.
		app.tradeNet.sendOrder(track, code, accountType, "", "", "", "", "", "", amount, 0, tradeType);

	}

	public void sendHoldStockRequest() {
		Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "SendHoldStockRequest");
		String string = codeEdit.getText().toString();
		// A holding query needs a code, since the reply is matched against the typed code.
		if (string == null || string.length() <= 0) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "SendHoldStockRequest--->zqdm==null!");
			return;
		}

		int stockType = accountType;

		app.tradeNet.setHandler(responseHandler);
		app.tradeNet.queryStockHoldings(0, 500);
	}

	public void sendCreditHoldStockRequest() {
		Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "SendXinyongHoldStockRequest");
		String string = codeEdit.getText().toString();
		if (string == null || string.length() <= 0) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "SendXinyongHoldStockRequest--->zqdm==null!");
			return;
		}

		int stockType = accountType;
		int bznbm = marginType;

		app.tradeNet.setHandler(responseHandler);
		// Passes the typed code with the account and margin types taken from the last stock
		// lookup.
		app.tradeNet.queryBankRecords(string, stockType, bznbm, 0, 10);
	}


	public void showBackButton() {
		// The back button is bound and shown only once, and later calls do nothing.
		if (backButton == null) {
			backButton = (Button) findViewById(R.id.button_back);
			backButton.setOnClickListener(backListener);
			backButton.setVisibility(View.VISIBLE);
		}
	}




	protected boolean validateInput() {
		boolean ret = false;
		// The code must be at least five characters. An amount that is not an integer, for
		// example "1.5", is rejected.
		if (codeEdit.getText().toString().length() < 5) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "SendRequest->zqdm<5");
			MessageHelper.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
		} else if (amountEdit.getText().toString().length() <= 0 || !isPositiveInt(amountEdit.getText().toString())) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "SendRequest->wtsl<=0");
			MessageHelper.showDialog(context, "数量不正确！");
			amountEdit.requestFocusFromTouch();
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Rejects "0", "-5", "abc", "1.5" and values outside the int range, since parseInt throws on
	 * them.
	 */
	private static boolean isPositiveInt(String s) {
		try {
			return Integer.parseInt(s) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void setStockBoard(SH_TradeBuySell_StockBoard stock_board) {
		// A null board is accepted and only logged. resetInput and reply 20 check it before use.
		if (stock_board == null) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "StockBoard==null!");
		}
		stockBoard = stock_board;
	}

	public void initFromQuery(String str) {
		Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "initFromQuery--->str = " + str);
		if (str == null || str.length() <= 0) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "initFromQuery--->val==null");
			return;
		} else {
			String account = app.session.getShareholderAccount(1);
			if (account.length() > 0)
				accountText.setText(account);
			// Setting a six-character code goes through codeWatcher, which starts the stock
			// lookup.
			codeEdit.setText(str);
		}
	}

	public void setFunctionID(int ID) {
		this.functionId = ID;
		updateQueryButton();
	}

	/**
	 * The tag is looked up under "f_" plus functionId. The query button is hidden when the id
	 * chosen by tradeType is zero or less.
	 */
	private void updateQueryButton() {
		queryTag = app.accountStore.getQueryTag("f_" + functionId);
		if (queryTag == null) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "initConfig--->m_tag_RZRQ_Query==null");
			return;
		}
		if (queryButton == null) {
			Logger.errorWithTag("RR_TradeBuySell_DBPHZ", "initConfig--->m_btn_query==null");
			return;
		}
		if (tradeType == 1)
			queryButton.setVisibility(queryTag.query_id > 0 ? View.VISIBLE : View.GONE);
		else
			queryButton.setVisibility(queryTag.normalQueryId > 0 ? View.VISIBLE : View.GONE);
	}

	
	/**
	 * Assigned in initListeners, before findViews attaches it to the query button.
	 */
	public View.OnClickListener queryListener;
	int tempCount = 0, functionId = 0;

	Handler stockHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				// An empty list shows a "code does not exist" alert. A single suspended entry
				// stops without updating anything, and otherwise the last entry in the list is
				// shown.
				if (app.stockList.size() < 1) {
					resetBusy(false);
					resetState();
					DialogUtil.showAlert(context, "提示", "代码不存在！");
				} else {
					MarketData stock = null;
					for (int i = 0; i < app.stockList.size(); i++) {
						stock = app.stockList.get(i);
						if (stock.isSuspended() && app.stockList.size() == 1) {
							return;
						}
					}
					stockNameText.setText(stock.extraInfo);
					stockNameText.setTextColor(Color.rgb(0, 73, 164));
					Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "Hq   stockname = " + stock.extraInfo);

					stockBoard.setHQData(stock);
				}
				break;
			case 102:
				handleError(msg);
				break;
			}

			super.handleMessage(msg);
		}
	};

	View.OnKeyListener codeKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;

			// Pad a short code with leading zeros to six digits on Enter
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = codeEdit.getText().toString();
				Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "OnKeyListener 1, code = enter, str = " + str);

				if (str.length() < 6 && str.length() > 0) {
					int val = Integer.parseInt(str);
					String target = String.valueOf(val);

					DecimalFormat format = new DecimalFormat("000000");
					target = format.format(val);
					codeEdit.setText(target);
					Logger.debugWithTag("RR_TradeBuySell_DBPHZ", "OnKeyListener 2, code = enter, str = " + target);
					ret = true;
				}
			}
			return ret;
		}
	};
}
