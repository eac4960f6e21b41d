/*
 * Drives a form for converting fund shares from a source fund into a target fund, talking to the
 * trade backend through the app's shared connection and session. Typing a six-character source
 * code fires a fund query, and the reply fills the name, net value and available shares and then
 * queries the fund account or holdings. Every request first registers this view's handler with the
 * app, so replies arrive as messages and are routed by dispatchMessage. Commit validates the
 * inputs, shows a confirmation dialog and sends the conversion from its positive button. State
 * from the first query reply (trading account and source code) must be present before holdings or
 * conversion requests are sent.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequests;

/**
 * Form for converting fund shares from one fund to another. Both constructors bind the views and
 * the handler.
 */
public class ExchangeLayout extends LinearLayout {

	/**
	 * Used as the owner for every AlertDialog this view builds; both constructors set it and
	 * inflateContext to the same context.
	 */
	protected Context dialogContext;
	private Context inflateContext;

	// 交易账号
	private String fundAccount;
	// 可用份额
	private String availableBalance;
	// 转换基金代码
	private String convertCode;
	// 产品名称
	private String tradeName;

	/**
	 * Commit clicks go here; initListeners installs the default that runs confirmTransfer, so
	 * replacing it through setOnButtonClickListener skips validation and the confirmation dialog.
	 */
	private ButtonClickListener buttonClickListener;
	/**
	 * Receives the source code when the code field reaches six characters; the default installed
	 * by initListeners sends the fund query.
	 */
	private NetWorkListener networkListener;

	private EditText codeInput;
	private EditText zhdmInput;
	private EditText zhfeInput;
	private EditText tradeNameInput;
	private EditText tradeValueInput;
	private EditText kyfeInput;

	private ImageView minusButton;
	private ImageView plusButton;

	private Button commitButton;
	private Button resetButton;

	/**
	 * Scratch value for the plus and minus buttons, re-read from the shares field on every click,
	 * so hand edits to the field are respected.
	 */
	private int amount = 0;

	protected QLMobile app;

	protected Handler handler;

	/**
	 * The handler is created first because each request made later registers it with the app, and
	 * the listeners are set before inflation so the text watcher and buttons have targets once
	 * views exist.
	 */
	public ExchangeLayout(Context context) {
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.dialogContext = context;
		this.inflateContext = context;

		initHandler();
		initListeners();
		initViews();
	}

	public ExchangeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile)context.getApplicationContext();
		this.dialogContext = context;
		this.inflateContext = context;
		initHandler();
		initListeners();
		initViews();
	}

	public interface ButtonClickListener {
		public void onButtonClick(ExchangeLayout layout, Button btn);
	}

	public interface NetWorkListener {
		public void onNetworkResult(String code);
	}

	/**
	 * onFinishInflate() is a callback that's called only when a Views instance
	 * is created from XML. It's a part of inflating the XML document, a part of
	 * the instantiation process. Not a part of the normal lifecycle.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.info("---------------onFinishInflate--------------------");
	}

	/**
	 * One listener serves every clickable view and routes by view id. The btn_all case is
	 * reachable only if some other code attaches this listener to that view, since initViews does
	 * not.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

				case R.id.iv_minus:
					decreaseAmount();
					break;
				case R.id.iv_plus:
					increaseAmount();
					break;
				case R.id.btn_all:
					fillAllAmount();
					break;
				case R.id.btn_commit:
					commit();
					break;
				case R.id.btn_reset:
					reset();
					break;
				default:
					break;
			}

		}

	};

	private void initViews() {
		// Inflating with this layout as root attaches the XML children directly to it, so later
		// findViewById calls on this or on root find the same views.
		final View root = LayoutInflater.from(this.inflateContext).inflate(R.layout.shiji_exchange_view, this);

		codeInput = (EditText) root.findViewById(R.id.simple_input_0);
		zhdmInput = (EditText) root.findViewById(R.id.simple_input_1);
		zhfeInput = (EditText) root.findViewById(R.id.simple_input_2);

		tradeNameInput = (EditText) root.findViewById(R.id.simple_input_3);
		tradeValueInput = (EditText) root.findViewById(R.id.simple_input_4);
		kyfeInput = (EditText) root.findViewById(R.id.simple_input_5);

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires each time the text becomes exactly six characters long, including after an
				// edit that removes and retypes a character. Clearing the field in reset leaves it
				// at length zero, so no query is sent.
				if (s.length() == 6 && ExchangeLayout.this.networkListener != null) {
					ExchangeLayout.this.networkListener.onNetworkResult(s.toString());
				}
			}
		});

		minusButton = (ImageView) root.findViewById(R.id.iv_minus);
		minusButton.setOnClickListener(clickListener);

		plusButton = (ImageView) root.findViewById(R.id.iv_plus);
		plusButton.setOnClickListener(clickListener);

		
		
		commitButton = (Button) this.findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(clickListener);

		resetButton = (Button) this.findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(clickListener);

		// customize here
		onViewsBound();

	}

	private void onViewsBound() {

	}

	/** 加仓 */
	private void increaseAmount() {

		// Integer.parseInt throws NumberFormatException for text such as "12.5", so the step works
		// only on whole numbers; an empty field counts as 0. Example: "2500" becomes "3500".
		String cur_amount = zhfeInput.getText().toString();
		if (cur_amount.length() == 0) {
			amount = 0;
		} else {
			amount = Integer.parseInt(cur_amount);
		}

		amount += 1000;

		zhfeInput.setText(String.valueOf(amount));
	}

	/** 减仓 */
	private void decreaseAmount() {

		// Same parsing as increaseAmount, with the result floored at zero, so "500" becomes "0"
		// rather than "-500".
		String cur_amount = zhfeInput.getText().toString();
		if (cur_amount.length() == 0) {
			amount = 0;
		} else {
			amount = Integer.parseInt(cur_amount);
		}

		amount -= 1000;
		if (amount < 0) {
			amount = 0;
		}

		zhfeInput.setText(String.valueOf(amount));
	}

	/** 填充全仓 */
	private void fillAllAmount() {

		// Copies the available shares into the shares field only when some value is shown; an
		// empty field leaves the current value unchanged.
		if (this.kyfeInput.getText().length() > 0) {
			this.zhfeInput.setText(this.kyfeInput.getText());
		}

	}

	/** 重置请求 */
	public void reset() {

		// Clears all six fields but keeps fundAccount, convertCode and the other fields taken from
		// the last query reply.
		this.codeInput.setText("");
		this.zhdmInput.setText("");
		this.zhfeInput.setText("");

		this.tradeNameInput.setText("");
		this.tradeValueInput.setText("");
		this.kyfeInput.setText("");

	}

	/** 提交请求 */
	private void commit() {

		if (this.buttonClickListener != null) {
			this.buttonClickListener.onButtonClick(this, this.commitButton);
		}
	}

	/** 设置转换监听 */
	public void setOnButtonClickListener(ButtonClickListener buttonListener) {
		this.buttonClickListener = buttonListener;
	}

	/** 设置网络监听 */
	public void setOnNetWorkListener(NetWorkListener networdListener) {
		this.networkListener = networdListener;
	}

	/** 获得输入框中基金代码 */
	public String getCode() {
		return this.codeInput.getText().toString();
	}

	/** 获得转入基金代码 */
	public String getZHDM() {
		return this.zhdmInput.getText().toString();
	}

	/** 获得转换份额 */
	public String getZHFE() {
		return this.zhfeInput.getText().toString();
	}

	/** 设置基金名称和净值 */
	public void setValues(String xmmc, String jjdwjz) {
		this.tradeNameInput.setText(xmmc);
		this.tradeValueInput.setText(jjdwjz);
	}

	/** 设置可用份额 */
	public void setKYFE(String kyfe) {
		this.kyfeInput.setText(kyfe);
	}

	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that builds this view, so
		// replies are handled on that thread, normally the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ExchangeLayout.this.dispatchMessage(msg);
				super.handleMessage(msg);
			}
		};
	}

	private void dispatchMessage(Message msg) {
		Logger.info("msg.what====" + msg.what);
		Logger.info("msg.arg1====" + msg.arg1);
		// Only what values 201 and 200 are acted on; under 200, arg1 picks the reply handler and
		// any other value is ignored. Case 200 falls through into the end of the switch, which is
		// harmless because no case follows it.
		switch (msg.what) {
			case 201:
				reset();
				this.clearFocus();
				break;
			case 200:
				switch (msg.arg1) {
					case 53:
						handleContractResponse(msg);
						break;
					case 59:
						handleAccountResponse(msg);
						break;
					case 54:
						handleKyfeResponse(msg);
						break;
					case 58:
						handleRefresh(msg);
						break;
				}
		}
	}
	
	public void initListeners() {

		this.setOnButtonClickListener(new ButtonClickListener() {
			
			@Override
			public void onButtonClick(ExchangeLayout layout, Button button) {
				confirmTransfer(layout, button);
			}
		});
		this.setOnNetWorkListener(new NetWorkListener() {
			
			@Override
			public void onNetworkResult(String code) {
				submitConvert(code);
			}
		});

	}

	// 查询用户开放式基金账户
	private void queryFundAccount() {
		app.setTradeHandler(handler);
		TradeRequests.queryFundAccounts(app.tradeNet, app.session);
	}

	/*
	 * 按输入的基金代码查询
	 */
	private void submitConvert(String code) {
		app.setTradeHandler(handler);
		TradeRequests.queryFundInfo(app.tradeNet, app.session, "", "",
				code, 0, 0);
	}

	/*
	 * 基金转换交易，传入需要转换的目标代码以及份额
	 */ 
	private void doTransfer(FundAccount account, String zqdm, String zhe) {
		app.setTradeHandler(handler);
		// fundAccount and convertCode are filled by handleAccountResponse; if no query reply has
		// arrived yet they are still null when passed on.
		String jjzh = account.getFundAccountNo(fundAccount);
		Logger.info("基金账号jjzh=" + jjzh);
		TradeRequests.submitConvert(app.tradeNet, account, jjzh,
				fundAccount, convertCode, zqdm, zhe);
	}


	private void queryAccountInfo(FundAccount account) {
		app.setTradeHandler(handler);
		String jjzh = account.getFundAccountNo(fundAccount);
		Logger.info("基金账号jjzh=================" + jjzh);
		TradeRequests.queryFundKeep(app.tradeNet, account, jjzh,
				fundAccount, convertCode, 0);
	}

	// 转出基金信息查询返回
	private void handleAccountResponse(Message msg) {
		// Reads only the first row. Columns 30, 8, 9, 42 and 41 carry the trading account, source
		// code, product name, net value and available shares.
		TradeResponse resp = (TradeResponse) msg.obj;
		// Moves the response cursor to the first row before reading; the fields stored here are
		// used later for holdings queries, the conversion request and the confirmation text.
		resp.moveToFirst();
		// 交易账号
		fundAccount = resp.getString(30);
		// 基金代码
		convertCode = resp.getString(8);

		// 产品名称
		tradeName = resp.getString(9);
		// 可用份额
		availableBalance = resp.getString(41);
		// 设置输入基金代码后数据
		this.setValues(tradeName, resp.getString(42));
		this.setKYFE(availableBalance);
		// 判断本地是否已经查询OFAccountInfo，未查询再发询问
		if (app.session.records.size() == 0) {
			this.queryFundAccount();
		} else {
			Logger.info("OFAccountInfo.size===" + app.session.records.size());
			// 设置输入基金代码后数据
			this.queryAccountInfo(app.session);
		}

	}

	// 转入基金合同序号查询返回
	private void handleContractResponse(Message msg) {
		 TradeResponse resp = (TradeResponse) msg.obj;
		 resp.moveToFirst();
		// 合同序号
		String zhdm = resp.getString(10);
		Logger.info("合同序号value=====" + zhdm);

	}

	/** 刷新 查询可用份额 */
	private void handleRefresh(Message msg) {
		this.queryAccountInfo(app.session);
	}

	/** 查询可用份额 */
	private void handleKyfeResponse(Message msg) {
		// 可用份额
		String kyfe = app.session.getValue(convertCode);
		// 设置可用份额
		this.setKYFE(kyfe);
	}

	public void showConfirmDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogContext);
		// Not cancelable, so the user must press one of the two buttons to dismiss the dialog.
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						// The code length is checked again at the moment of confirmation, because
						// the fields stay editable while the dialog is open.
						if (getCode().length() == 6) {
							String zqdm = getCode();
							Logger.info("基金代码zqdm=====" + zqdm);
							String zhdm = getZHDM();
							Logger.info("转还代码zhdm=====" + zhdm);
							String zhe = getZHFE();
							Logger.info("转换zqdm=====" + zhe);
							doTransfer(app.session, zhdm, zhe);
						}

					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}

				}).create().show();
	}

	private void confirmTransfer(ExchangeLayout layout, Button btn) {

		// The source and target codes must each be exactly six characters and shares non-empty.
		// For example, codes "000001" and "000002" with shares "1000" pass, while an empty shares
		// field shows the warning, and pressing OK on it clears the form.
		if (layout.getCode().length() != 6 || layout.getZHDM().length() != 6
				|| layout.getZHFE().equals("")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogContext);
			builder.setTitle("提示").setMessage("基金代码或转换份额不正确！")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
							reset();
						}

					}).create().show();

			return;
		}

		// The title joins a fixed prefix with the pressed button's label, so it follows whatever
		// text the commit button shows.
		String title = "开放式基金" + btn.getText();

		StringBuffer sb = new StringBuffer();
		// Shows convertCode from the query reply rather than the text in the code field; they
		// differ if the field was edited after the reply arrived.
		sb.append("转换代码：").append(convertCode).append("\n");
		sb.append("目标代码：").append(layout.getZHDM()).append("\n");
		sb.append("转换份额：").append(layout.getZHFE()).append("\n");
		sb.append("\n");
		sb.append("您确认转换吗？");
		String message = sb.toString();
		showConfirmDialog(title, message);

	}
}
