/*
 * Lets the user edit a price alert for the app's current stock. A header shows the stock name,
 * price and change rate, and check boxes enable edit fields for an upper price, a lower price and
 * a change-rate limit. initView inflates the layout, binds the widgets, wires the listeners and
 * resets the form. Becoming visible reloads the header from the app's current stock, and
 * updateSettingData fills the form from app.alertSetting. Save checks the fields in order, scales
 * them to integers, shows a progress dialog and sends either a full alert setting or a cancel,
 * using the Handler given by setHandler.
 */
package obnonia.qlmobile.view;

import java.math.BigDecimal;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;

public class SettingView extends LinearLayout{
	public static final String TAG = SettingView.class.getSimpleName();
	
	protected Context context;
	protected QLMobile app;
	
	protected View settingView;
	protected Handler handler;
	
	/**
	 * Quote of the stock being edited, refetched from the app on each refresh and read by
	 * sendRequest for the current price and market fields.
	 */
	MarketData stockQuote;
	
	TextView stockNameText;
	TextView nowPriceText;
	TextView changeRateText;
	
	RadioGroup modeRadioGroup;
	RadioButton radioButton0;
	RadioButton radioButton1;
	RadioButton radioButton2;
	RadioButton radioButton3;
	RadioButton radioButton4;
	
	CheckBox checkBox0;
	CheckBox priceUpCheckBox;
	CheckBox priceDownCheckBox;
	CheckBox changeRateCheckBox;
	CheckBox extraCheckBox;
	
	EditText priceUpEdit;
	EditText priceDownEdit;
	EditText changeRateEdit;
	Button saveButton;
	
	private Dialog progressDialog;
    /**
     * Mode picked in the radio group; 3 matches radio_2, which clearData checks.
     */
    private int mode = 3;
	
	public SettingView(Context context) {
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
		initView();
	}
	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
		initView();
	}
	
	@Override 
    protected void onFinishInflate() { 
        super.onFinishInflate(); 
        
        Logger.infoWithTag(TAG,"onFinishInflate");
    }
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// GONE returns early and only VISIBLE refreshes, so INVISIBLE just logs.
		if(visibility==GONE)
			return;
		Logger.debugWithTag(TAG,"onWindowVisibilityChanged");
		if(visibility==VISIBLE){
			stockQuote=app.getCurrentStock();
			updateAllData();
		}	
	}
	
	/**
	 * Passed to the app in sendRequest, so it must be set before Save is pressed.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void initView() {
		Logger.infoWithTag(TAG,"initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		//Let the system inflate the View
		if (settingView == null) {
			// Inflated once, with no root, so repeated initView calls reuse the same child.
			settingView = LayoutInflater.from(context).inflate(R.layout.stockinfo_setting, null);

			addView(settingView);
			
			// addView without params gives the child default layout params, so getLayoutParams is
			// non-null here and can be widened to fill the parent.
			ViewGroup.LayoutParams params = settingView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			
			settingView.setLayoutParams(params);
		}
		
		// bindViews must run first because the listeners and clearData use the bound widgets;
		// clearData runs after the listeners so its check changes pass through them.
		bindViews();
		setListeners();
		clearData();
	}
	
	public void bindViews() {
		stockNameText = (TextView)findViewById(R.id.txt_stockname);
		nowPriceText = (TextView)findViewById(R.id.txt_now);
		changeRateText = (TextView)findViewById(R.id.txt_zdf);
		
		modeRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton)findViewById(R.id.radio_0);
		radioButton1 = (RadioButton)findViewById(R.id.radio_1);
		radioButton2 = (RadioButton)findViewById(R.id.radio_2);
		radioButton3 = (RadioButton)findViewById(R.id.radio_3);
		radioButton4 = (RadioButton)findViewById(R.id.radio_4);
		// The group is hidden, so the user cannot pick a mode from this screen.
		modeRadioGroup.setVisibility(View.GONE);
		
		checkBox0 = (CheckBox)findViewById(R.id.checkbox_0);
		priceUpCheckBox = (CheckBox)findViewById(R.id.checkbox_1);
		priceDownCheckBox = (CheckBox)findViewById(R.id.checkbox_2);
		changeRateCheckBox = (CheckBox)findViewById(R.id.checkbox_3);
		extraCheckBox = (CheckBox)findViewById(R.id.checkbox_4);
		
		priceUpEdit = (EditText)findViewById(R.id.edit_price_up);
		priceDownEdit = (EditText)findViewById(R.id.edit_price_down);
		changeRateEdit = (EditText)findViewById(R.id.edit_zdf);
		
		saveButton = (Button)findViewById(R.id.btn_save);
	}
	
	public void setListeners() {
		modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_0){
					mode = 1;
				} 
				else if (checkedId == R.id.radio_1) {
					mode = 2;
				} 
				else if (checkedId == R.id.radio_2) {
					mode = 3;
				} 
				else if (checkedId == R.id.radio_3) {
					mode = 4;
				} 
				else if (checkedId == R.id.radio_4) {
					mode = 5;
				}
			}
		});
		checkBox0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
			
		});
		
		// Each limit box keeps its field's enabled state in step with the check and empties the
		// field when unchecked, so an unchecked field reaches sendRequest as an empty string.
		priceUpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				priceUpEdit.setEnabled(isChecked);
				if (!isChecked) {
					priceUpEdit.setText("");
				}
			}
		});
		
		priceDownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				priceDownEdit.setEnabled(isChecked);
				if (!isChecked) {
					priceDownEdit.setText("");
				}
			}
		});
		
		changeRateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changeRateEdit.setEnabled(isChecked);
				if (!isChecked) {
					changeRateEdit.setText("");
				}
			}
		});
		
		extraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});
		
		// Save does all of its checks in sendRequest; nothing is sent if any check fails.
		saveButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendRequest();
			}
			
		});
	}
	
	/**
	 * Fills the check boxes and fields from app.alertSetting, formatting the stored prices against
	 * the current quote.
	 */
	public void updateSettingData() {
		Logger.debugWithTag(TAG,"updateSettingData");
		
		stockQuote=app.getCurrentStock();
		
		checkBox0.setChecked(app.alertSetting.mode==1);
		// A positive offset means an upper price is set; formatPrice scales it with the close
		// price and time scale, and a result starting with "--" is shown blank.
		priceUpCheckBox.setChecked(app.alertSetting.offset>0);
		{
			String price = PriceFormatter.formatPrice(app.alertSetting.offset, stockQuote.closePrice, stockQuote.timeScale);
			if(price.startsWith("--"))
				price = "";
			priceUpEdit.setText(price);
		}
		priceDownCheckBox.setChecked(app.alertSetting.limit>0);
		{
			String price = PriceFormatter.formatPrice(app.alertSetting.limit, stockQuote.closePrice, stockQuote.timeScale);
			if(price.startsWith("--"))
				price = "";
			priceDownEdit.setText(price);
		}
		// 10000 is what sendRequest sends when the change-rate box is off, so it reads back as
		// unchecked.
		if (app.alertSetting.timeout==10000) {
			changeRateCheckBox.setChecked(false);
			changeRateEdit.setText("");
		} else {
			changeRateCheckBox.setChecked(Math.abs(app.alertSetting.timeout)>=0);
			// Timeout holds the rate times 100, so 550 shows as "5.5".
			String changeRate = String.valueOf(app.alertSetting.timeout / 100f);
			if(changeRate.startsWith("--"))
				changeRate = "";
			changeRateEdit.setText(changeRate);
		}
	}
	
	public void updateAllData() {
		Logger.debugWithTag(TAG,"updateAllData");
		
		stockQuote=app.getCurrentStock();
		
		stockNameText.setText(stockQuote.marketLabel);
		// Colour compares the close price with the open price.
		nowPriceText.setTextColor(PriceFormatter.getPriceColor(stockQuote.closePrice, stockQuote.openPrice));
		String nowprice = PriceFormatter.formatPrice(stockQuote.closePrice, stockQuote.closePrice, stockQuote.timeScale);
		nowPriceText.setText(nowprice);
		
		changeRateText.setTextColor(PriceFormatter.getPriceColor(stockQuote.stepPrice, 0));
		// Change rate is stepPrice as a ratio of openPrice, shown with 2 decimals.
		String changeRate = PriceFormatter.formatRatio(stockQuote.stepPrice, 2, stockQuote.openPrice, true);
		changeRateText.setText(changeRate);
	}
	
	public void clearData() {
		stockNameText.setText("");
		nowPriceText.setTextColor(0xa4a0a8);
		nowPriceText.setText("0.00");
		changeRateText.setTextColor(0xa4a0a8);
		changeRateText.setText("0.00%");
		
		// radioButton2 is checked by default, and the group listener sets mode to 3.
		radioButton2.setChecked(true);
		
		priceUpEdit.setText("");
		priceUpEdit.setEnabled(false);
		priceDownEdit.setText("");
		priceDownEdit.setEnabled(false);
		changeRateEdit.setText("");
		changeRateEdit.setEnabled(false);
		checkBox0.setChecked(false);
		priceUpCheckBox.setChecked(false);
		priceDownCheckBox.setChecked(false);
		changeRateCheckBox.setChecked(false);
		extraCheckBox.setChecked(false);
	}
	
	/** Dialog **/
	public void showProgressDialog() {
		// A dialog still showing is cancelled and dropped first, so a new one is built only when
		// the field ends up null.
		dismissProgressDialog();
		
		if(progressDialog==null) {
			progressDialog=new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	public void dismissProgressDialog() {
		if(progressDialog!=null) {
			if(progressDialog.isShowing()){
				progressDialog.cancel();
				progressDialog.dismiss();
				progressDialog=null;
			}				
		}	
	}
	
	private void sendRequest() {
		int nowPrice;
		
		// fall back to the previous close when there is no current price
		if(stockQuote.closePrice==0)
			nowPrice = stockQuote.openPrice;
		else
			nowPrice = stockQuote.closePrice;
		
		// Checks run upper price, then lower price, then change rate; the first failure shows a
		// message, moves focus to that field and returns before any dialog or request.
		String up = priceUpEdit.getText().toString();
		if (up.length()<=0 && priceUpCheckBox.isChecked()) {
			Logger.errorWithTag(TAG, "sendRequest->up==null!");
			MessageHelper.showDialog(context, "价格不正确！");
			priceUpEdit.requestFocusFromTouch();
			return;
		}
		else {
			// Unchecked, the empty field parses to 0 and the check is skipped; checked, "12.35"
			// becomes 123500 and must not be below nowPrice.
			int priceup = parseScaledValue(up, 10000);
			if (priceup < nowPrice && priceUpCheckBox.isChecked()) {
				MessageHelper.showDialog(context, "设置的股价涨价低于现价！");
				priceUpEdit.requestFocusFromTouch();
				return;
			}
		}
			
		String down = priceDownEdit.getText().toString();
		if (down.length()<=0 && priceDownCheckBox.isChecked()) {
			Logger.errorWithTag(TAG, "sendRequest->down==null!");
			MessageHelper.showDialog(context, "价格不正确！");
			priceDownEdit.requestFocusFromTouch();
			return;
		}
		else {
			// Mirror of the upper check: a checked lower price must not exceed nowPrice, e.g. "13"
			// gives 130000.
			int pricedown = parseScaledValue(down, 10000);
			if (pricedown > nowPrice && priceDownCheckBox.isChecked()) {
				MessageHelper.showDialog(context, "设置的股价跌价高于现价！");
				priceDownEdit.requestFocusFromTouch();
				return;
			}
		}
			
		String zdf = changeRateEdit.getText().toString();
		if (zdf.length()<=0 && changeRateCheckBox.isChecked()) {
			Logger.errorWithTag(TAG, "sendRequest->zdf==null!");
			MessageHelper.showDialog(context, "幅度不正确！");
			changeRateEdit.requestFocusFromTouch();
			return;
		} 
		else {
			// The rate is scaled by 100: "10.5" gives 1050, above 1000 and rejected, while "-9.99"
			// gives 999 in absolute value and passes.
			if (Math.abs(parseScaledValue(zdf, 100))>1000 && changeRateCheckBox.isChecked()) {
				MessageHelper.showDialog(context, "设置的涨跌幅不能大于10%！");
				changeRateEdit.requestFocusFromTouch();
				return;
			}
		}
		
		// Reached only after every checked field passes.
		showProgressDialog();
		
		app.setNetHandler(handler);
		// If any box is checked the full setting is sent; otherwise the alert is cleared.
		if (checkBox0.isChecked() || priceUpCheckBox.isChecked() || priceDownCheckBox.isChecked() || changeRateCheckBox.isChecked()) {
			// Unchecked price fields send 0 and an unchecked rate sends 10000, the value
			// updateSettingData reads as off; the mode argument is fixed at 3.
			NetRequests.sendServiceSearch(app.connection, app.userCode, app.deviceInfo.qsdm, stockQuote.marketCode, stockQuote.marketLabel, 
					checkBox0.isChecked() ? 1 : 0,	//是否进行预警监控，开关状态
					3, //模式
					priceUpCheckBox.isChecked() ? parseScaledValue(up, 10000) : 0, //股票价格上限
					priceDownCheckBox.isChecked() ? parseScaledValue(down, 10000) : 0, //股票价格下限
					changeRateCheckBox.isChecked() ? parseScaledValue(zdf, 100) : 10000, //涨跌幅
					stockQuote.marketType); //市场编号	
		}
		else {
			// Cancel needs only the market code of the current stock.
			NetRequests.sendServiceCancel(app.connection, app.userCode, app.deviceInfo.qsdm, stockQuote.marketCode);
		}
	}
	
	/**
	 * Multiplies through BigDecimal so "12.35" scaled by 10000 gives exactly 123500. The cast then
	 * truncates toward zero, so "1.23456" gives 12345, and text that fails to parse, such as "",
	 * is logged and gives 0.
	 */
	private int parseScaledValue(String str, int scale){
		double value = 0;
		try {
			value = BigDecimal.valueOf(Double.parseDouble(str)).multiply(BigDecimal.valueOf(scale)).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return (int)value;
	}
}
