/*
 * Builds the margin-trading repayment form, where the user either names a debt by its serial
 * number (repay by item) or enters only an amount (repay by amount), and the amount lives in the
 * price edit box. onFinishInflate creates every listener, binds the views to them, then asks for
 * the account's liability summary. Each request first points app.tradeNet at uiHandler. uiHandler
 * then dispatches replies on arg1: summary totals, the detail row matching the serial number
 * (whose amount plus interest becomes the repayment amount), stock basic info, and the order
 * result. m_market_type, m_price_dotLen and functionId are shared between the listeners, the
 * handler and the request methods.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.DialogUtil;

// 融资融券 - 还款委托界面
public class RR_TradeBuySell_ZJHK extends SH_TradeBuySell_Base
{
	public TextView mAccount;          // 股东账户
    public EditText mStockCode;        // 证券代码
    public TextWatcher m_code_Watcher;
    public TextView mStockName;        // 证券名称
    SH_TradeBuySell_StockBoard mStockBoard;

    public TextView mTradeNum1Tag;  	// 左侧1格标签
    public TextView mTradeNum1;      	// 左侧1格内容
    public TextView mTradeNum2Tag;  	// 左侧2格标签
    public TextView mTradeNum2;      	// 左侧2格内容
    
    public Spinner mTradeSpinner_Direct;   // 交易方向下拉表
    public AdapterView.OnItemSelectedListener m_TradeDirect_Listener;
    
    public TextView mTradePriceTag;    // 价格
    public Button mBuySell_Price_Down_Button;
    public View.OnClickListener m_numprice_price_down_Listener;
    public EditText mBuySell_Price_Edit;
    public TextWatcher m_price_Watcher;
    public Button mBuySell_Price_Up_Button;
    public View.OnClickListener m_numprice_price_up_Listener;
    
    public TextView mFzzjeTxt;
    public TextView mFzzlxTxt;
    public TextView mKyzjTxt;
    
    public EditText mNumEdit;
    public ImageButton mButton_MoreNO;
    public View.OnClickListener m_button_moreNO_Listener;
    
    public TextView mFzjeText;
    public TextView mFzlxText;
    
    public TextView mTradeNumTag;      // 数量
    public Button mBuySell_Num_Down_Button;
    public View.OnClickListener m_numprice_num_down_Listener;
    public EditText mBuySell_Num_Edit;
    public TextWatcher m_num_Watcher;
    public Button mBuySell_Num_Up_Button;
    public View.OnClickListener m_numprice_num_up_Listener;

    public TextView mMinNum, mMaxNum;
    public SeekBar.OnSeekBarChangeListener numSeekBarLsn;//数量拖动条
    public SeekBar mNumSeekBar;
    public Button mButton_YiJi, mButton_ErJi, mButton_SanJi, mButton_SiJi;//一级按钮，二级按钮....
    public Button mButton_Selected;
    public View.OnClickListener button_bail_lv_Listener;

    public Button mSubmitButton;           // 委托按钮
    public View.OnClickListener m_button_confirm_Listener;
    public Button mResetButton;            // 重置按钮
    public View.OnClickListener m_button_reset_Listener;
    public Button mButtonBack;			// 返回按钮
    public View.OnClickListener m_button_back_Listener;

    /**
     * Spinner position plus one, so the first direction entry maps to 1; written only by
     * m_TradeDirect_Listener.
     */
    public int mTradeDirectValue = 1;
    
    /**
     * Market passed to getShareholderAccount for the confirm dialog, the order and the
     * max-quantity query. It starts at 1 and is replaced by column 7 of a stock-info reply.
     */
    public int m_market_type = 1;
    public int m_BusinessType = 0;
    public int m_StockType = 0;
    
    public double mPriceStep = 0.01;
    /**
     * Quantity step used by the +/- buttons; for example "150" minus this step gives "50".
     */
    public int mNumStep = 100;
    
    public Map<String, String> mQueryZCFuZhaiMap = new HashMap<String, String>();
    public Map<String, String> mResultMap = new HashMap<String, String>();
    
    /**
     * Both are filled from columns 29 and 30 of a stock-info reply, with unparsable text becoming
     * 0.0.
     */
    public Double m_fundsMax = 0.0;
    public Double m_fundsOther = 0.0;

    public RR_TradeBuySell_ZJHK(Context context)
    {
        super(context);
    }

    public RR_TradeBuySell_ZJHK(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Listeners must exist before initViews runs, because initViews hands the listener fields to
     * setOnClickListener and similar calls; in the opposite order every view would be bound to
     * null. The summary query runs last so its reply finds the liability and funds text views
     * already bound.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        Logger.debugWithTag("RR_TradeBuySell_ZJHK", "onFinishInflate");
        
        initListeners();// 初始化监听器
        initViews();    // 初始化视图

        queryCollateral();
    }
    
    /**
     * 显示返回按钮
     */
	 public void showBackButton()
	 {
	 // 头部的返回按钮
	 if (mButtonBack == null) 
	 {
	 // The null guard makes later calls do nothing, so the listener is attached and the button
	 // shown only once.
	 mButtonBack = (Button) findViewById(R.id.button_back);
	 mButtonBack.setOnClickListener(m_button_back_Listener);
	 mButtonBack.setVisibility(View.VISIBLE);
	 }
	 }

    /**
     * Every block is guarded by null checks, so calling this again leaves views that are already
     * bound untouched and never re-adds watchers or listeners.
     */
    protected void initViews()
    {
    	
        if (mAccount == null)
        {
            mAccount = (TextView) findViewById(R.id.txt_account);
            // Market 1 is used here because no stock has been looked up yet; a stock-info reply
            // later overwrites the text with the account for the stock's own market.
            String defaultAccount = app.session.getShareholderAccount(1);
            if (defaultAccount.length() > 0)
            {
                mAccount.setText(defaultAccount);
            }
        }
        
        if (mStockCode == null && mStockName == null)
        {
            // 证券代码 + 名称
            mStockCode = (EditText) findViewById(R.id.edit_code);
            mStockCode.addTextChangedListener(m_code_Watcher);
            // The Enter listener reads the serial-number box, not this one, so Enter in the code
            // box only queries when a serial number is already present.
            mStockCode.setOnKeyListener(m_code_Key_enter); // 回车查询
            mStockName = (TextView) findViewById(R.id.txt_name);
        }
        
        if (mTradeNum1Tag == null && mTradeNum1 == null && mTradeNum2Tag == null && mTradeNum2 == null)
        {
            mTradeNum1Tag = (TextView) findViewById(R.id.txt_trade_1);
            mTradeNum1 = (TextView) findViewById(R.id.txt_trade_1_num);
            mTradeNum2Tag = (TextView) findViewById(R.id.txt_trade_2);
            mTradeNum2 = (TextView) findViewById(R.id.txt_trade_2_num);
        }
        
        if (mTradePriceTag == null && mBuySell_Price_Down_Button == null && mBuySell_Price_Edit == null && mBuySell_Price_Up_Button == null) 
        {   
        	// 交易价格
            mTradePriceTag = (TextView) findViewById(R.id.txt_trade_price);
            mBuySell_Price_Down_Button = (Button) findViewById(R.id.button_trade_price_minus);
            mBuySell_Price_Down_Button.setOnClickListener(m_numprice_price_down_Listener);
            mBuySell_Price_Edit = (EditText) findViewById(R.id.edit_trade_price);
            mBuySell_Price_Up_Button = (Button) findViewById(R.id.button_trade_price_plus);
            mBuySell_Price_Up_Button.setOnClickListener(m_numprice_price_up_Listener);
        }
        
        if (mTradeNumTag == null && mBuySell_Num_Down_Button == null && mBuySell_Num_Edit == null && mBuySell_Num_Up_Button == null)
        {
            // 数量
            mTradeNumTag = (TextView) findViewById(R.id.txt_trade_amount);
            mBuySell_Num_Down_Button = (Button) findViewById(R.id.button_trade_amount_minus);
            mBuySell_Num_Down_Button.setOnClickListener(m_numprice_num_down_Listener);
            mBuySell_Num_Edit = (EditText) findViewById(R.id.edit_trade_amount);
            mBuySell_Num_Edit.addTextChangedListener(m_num_Watcher);
            mBuySell_Num_Up_Button = (Button) findViewById(R.id.button_trade_amount_plus);
            mBuySell_Num_Up_Button.setOnClickListener(m_numprice_num_up_Listener);
        }
        
        
        //数量拖动条
        if (mMinNum == null && mMaxNum == null && mNumSeekBar == null)
        {
            // The min/max labels hold text only; the tier buttons parse mMaxNum when they are
            // clicked.
            mMinNum = (TextView) findViewById(R.id.txt_amount_min);
            mMaxNum = (TextView) findViewById(R.id.txt_amount_max);

            // 数量操作
            mNumSeekBar = (mNumSeekBar == null) ? (SeekBar) findViewById(R.id.seek) : mNumSeekBar;
            // With max 0, any later setProgress is clamped by SeekBar to 0 until the max is
            // raised.
            mNumSeekBar.setMax(0);
            mNumSeekBar.setProgress(0);
            mNumSeekBar.setOnSeekBarChangeListener(numSeekBarLsn);
            mButton_YiJi = (Button) findViewById(R.id.button_amount_lv1);
            mButton_ErJi = (Button) findViewById(R.id.button_amount_lv2);
            mButton_SanJi = (Button) findViewById(R.id.button_amount_lv3);
            mButton_SiJi = (Button) findViewById(R.id.button_amount_lv4);
            mButton_YiJi.setOnClickListener(button_bail_lv_Listener);
            mButton_ErJi.setOnClickListener(button_bail_lv_Listener);
            mButton_SanJi.setOnClickListener(button_bail_lv_Listener);
            mButton_SiJi.setOnClickListener(button_bail_lv_Listener);
        }
        
        if (mTradeSpinner_Direct == null)
        {
            // 交易方向
            mTradeSpinner_Direct = (Spinner) findViewById(R.id.spinner_trade_type);
            // The directions come from the rr_trade_dbphz_direct array resource, shown with the
            // platform's simple spinner layouts.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.rr_trade_dbphz_direct, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mTradeSpinner_Direct.setAdapter(adapter);
            mTradeSpinner_Direct.setOnItemSelectedListener(m_TradeDirect_Listener);
            // Selecting position 0 goes through m_TradeDirect_Listener, which leaves
            // mTradeDirectValue at 1.
            mTradeSpinner_Direct.setSelection(0);
        }
        
        if(mSubmitButton == null && mResetButton == null){//委托和清空按钮
        mSubmitButton = (Button) findViewById(R.id.button_commit);
        mSubmitButton.setOnClickListener(m_button_confirm_Listener);
        mResetButton = (Button) findViewById(R.id.button_reset);
        mResetButton.setOnClickListener(m_button_reset_Listener);
        }
        
        
        if(mFzzjeTxt == null && mFzzlxTxt == null && mKyzjTxt == null){//负债总金额  负债总利息 可用资金
        
            mFzzjeTxt = (TextView) findViewById(R.id.txt_fzzje_num);
            mFzzlxTxt = (TextView) findViewById(R.id.txt_fzzlx_num);
            mKyzjTxt = (TextView) findViewById(R.id.txt_kyzj_num);
            
        }
        
        if(mNumEdit == null && mButton_MoreNO == null){//流水编号输入框和更多按钮
        
        // This box holds the debt serial number. When it is non-empty, the confirm dialog and
        // sendRequest use repayment by item.
        mNumEdit = (EditText) findViewById(R.id.edit_no);
        mNumEdit.setOnKeyListener(m_code_Key_enter);//回车查询
        
        mButton_MoreNO = (ImageButton) findViewById(R.id.btn_more_no);
        mButton_MoreNO.setOnClickListener(m_button_moreNO_Listener);
        }
        
        if(mFzjeText == null && mFzlxText == null){//负债金额和负债利息
            mFzjeText = (TextView) findViewById(R.id.txt_fzje_num);
            mFzlxText = (TextView) findViewById(R.id.txt_fzlx_num);
            
        }
        
        
    }
    
    /**
     * The listener fields hold anonymous objects that initViews attaches. Their callbacks also
     * read the view fields, so the callbacks rely on initViews having run.
     */
    protected void initListeners()
    {

        // 交易方向选择
        m_TradeDirect_Listener = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mTradeDirectValue = position+1;
                Logger.debugWithTag("RR_TradeBuySell_ZJHK", "mTradeTypeValue = " + mTradeDirectValue + ", " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }

        };
        
    
        // 数量拖动条拖动
        numSeekBarLsn = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Each seek step is one lot of 100, so progress 4 writes "400" into the quantity
                // box.
                mBuySell_Num_Edit.setText(String.valueOf(progress*100));
            }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

        };
        // 数量拖动条下方的分档按钮
        button_bail_lv_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tiers are a quarter, half, three quarters and all of mMaxNum, each rounded up to
                // a whole 100.
                int bail_lv = 0;
                int num;
                try
                {
                    // Text like "1500.0" makes parseInt throw; the fallback parses it as a double
                    // and truncates it to 1500. Text that is not a number at all throws out of the
                    // catch.
                    num = Integer.parseInt(mMaxNum.getText().toString());
                }
                catch (Exception e)
                {
                    num = (int)Double.parseDouble(mMaxNum.getText().toString());
                }
                // Example with max 1500: the first tier gives 375, rounded up to 400; the second
                // 750 to 800; the third 1125 to 1200; the fourth 1500 unchanged.
                if (num > 0)
                {
                    if (v == mButton_YiJi)
                    {

                        // Integer division first drops any fraction, then the rounding step raises
                        // a remainder of 1..99 to the next 100.
                        bail_lv = num / 4;
                        if (bail_lv % 100 > 0)
                        {
                            bail_lv = (bail_lv / 100 + 1) * 100;
                        }
                    }
                    else if (v == mButton_ErJi)
                    {
                        bail_lv = num / 2;
                        if (bail_lv % 100 > 0)
                        {
                            bail_lv = (bail_lv / 100 + 1) * 100;
                        }
                    }
                    else if (v == mButton_SanJi)
                    {
                        bail_lv = num * 3 / 4;
                        if (bail_lv % 100 > 0)
                        {
                            bail_lv = (bail_lv / 100 + 1) * 100;
                        }
                    }
                    else if (v == mButton_SiJi)
                    {
                        // The full amount is not rounded, so progress bail_lv / 100 drops any
                        // remainder under 100.
                        bail_lv = num;
                    }
                    Logger.debugWithTag("RR_TradeBuySell_ZJHK", "num = " + num + ", ret = " + bail_lv);
                    
                    // Only one tier button looks checked: the previously selected one gets the
                    // unchecked background before the clicked one is marked.
                    if(mButton_Selected != null)
                        {
                        mButton_Selected.setBackgroundResource(R.drawable.sh_trade_check_n);
                        }
                    v.setBackgroundResource(R.drawable.sh_trade_check_d);
                    mButton_Selected = (Button)v;
                    // The quantity box is not written here directly. setProgress fires
                    // numSeekBarLsn, which writes progress*100, so the rounded value lands in the
                    // edit box through the listener.
                    mNumSeekBar.setProgress(bail_lv / 100);
                }
                else
                {
                    // Reached when the max is 0 or negative, for example right after resetForm
                    // sets it to "0".
                    Logger.errorWithTag("RR_TradeBuySell_ZJHK", "button_bail_lv_Listener->num<0!");
                    mNumSeekBar.setProgress(0);
                }
            }
        };

        // 数量 --
        m_numprice_num_down_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty box does nothing. A decimal such as "250.7" is truncated to 250 before
                // stepping.
                String str = mBuySell_Num_Edit.getText().toString();
                if (str.length() > 0)
                {
                    int num;
                    try
                    {
                        num = Integer.parseInt(str);
                    }
                    catch (Exception e)
                    {
                        num = (int) Double.parseDouble(str);
                    }
                    // A negative entry is reset to 0 and not stepped.
                    if (num < 0)
                    {
                        mBuySell_Num_Edit.setText("0");
                    }
                    else
                    {
                        // The result is clamped at 0, so "50" becomes "0" and not "-50".
                        int newNum = num - mNumStep;
                        if (newNum < 0)
                        {
                            newNum = 0;
                        }
                        mBuySell_Num_Edit.setText(String.valueOf(newNum));
                    }
                }
            }
        };

        // 数量 ++
        m_numprice_num_up_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String str = mBuySell_Num_Edit.getText().toString();
                if (str.length() > 0)
                {
                    int num;
                    try
                    {
                        // A decimal quantity throws here and is reparsed as a double in the catch,
                        // and mMaxNum is parsed again as a double; non-numeric max text then
                        // throws out of the listener.
                        num = Integer.parseInt(str);
                        // 最大数量只做解析，不参与计算
                        Integer.parseInt(mMaxNum.getText().toString());
                    }
                    catch (Exception e)
                    {
                        num = (int) Double.parseDouble(str);
                        Double.parseDouble(mMaxNum.getText().toString());
                    }
                    // The sum is not bounded by mMaxNum, so "200" always becomes "300".
                    mBuySell_Num_Edit.setText(String.valueOf(num + mNumStep));
                }
            }
        };

        // 价格 --
        m_numprice_price_down_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	String str;
                str = mBuySell_Price_Edit.getText().toString();
                if (str.length() > 0)
                {
                	// The price works in units of 1/100000. The step is 10^(5 - m_price_dotLen),
                	// which is one unit in the last shown decimal place.
                	double f = Double.parseDouble(str);
                	// Example with m_price_dotLen 2: "10.50" gives 1050000 - 1000 = 1049000, then
                	// divided back 10.49. The int cast truncates any fraction below one unit.
                	f = (int) (f * 100000 - Math.pow(10, 5 - m_price_dotLen)) / 100000.0;
                	
                	String dotpattern = new String();
                	// Only 2, 3 or 4 decimal places get a pattern; for any other length the
                	// pattern stays an empty string.
                	if(m_price_dotLen == 2)
                		dotpattern = "0.00";
                	else if(m_price_dotLen == 3)
                		dotpattern = "0.000";
                	else if(m_price_dotLen == 4)
                		dotpattern = "0.0000";
                	
                	// The clamp keeps the amount from going below zero, so "0.00" minus a step
                	// stays 0.
                	if (f < 0)
                	{
                		f = 0;
                	}
                	
                	str = String.valueOf(f);
                	DecimalFormat decimaldormat = new DecimalFormat(dotpattern);
                	
                	str = decimaldormat.format(f);
                	// setPrice recomputes m_price_dotLen from the formatted text, so the next
                	// click keeps the same step.
                	setPrice(str);
                }
            }
        };

        // 价格 ++
        m_numprice_price_up_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String str;
                str = mBuySell_Price_Edit.getText().toString();
                Logger.debugWithTag("price", "onClick str = " + str);
                if (str.length() > 0)
                {
                	double tmp = Double.parseDouble(str);
                	// Same scaling as the minus button, but adding the step; with m_price_dotLen
                	// 3, "2.345" becomes 2.346. There is no upper limit.
                	tmp = (int) (tmp * 100000 + Math.pow(10, 5 - m_price_dotLen)) / 100000.0;
                	
                	String dotpattern = new String();
                	if(m_price_dotLen == 2)
                		dotpattern = "0.00";
                	else if(m_price_dotLen == 3)
                		dotpattern = "0.000";
                	else if(m_price_dotLen == 4)
                		dotpattern = "0.0000";
                	
                	str = String.valueOf(tmp);
                	DecimalFormat decimaldormat = new DecimalFormat(dotpattern);
                	str = decimaldormat.format(tmp);
                	setPrice(str);
                }
            }
        };

        // 委托
        m_button_confirm_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// 价格检验
                if (!validateInput())
                {
                    return;
                }

                // 委托确认提示框
                String message = new String();
                message += "资金帐号：" + app.session.fundAccount + "\n";//资金账号
                message += "股东帐号：" + app.session.getShareholderAccount(m_market_type) + "\n";//股东帐号
                // The repayment mode shown here and the type chosen in sendRequest follow the same
                // rule: a non-empty serial number means by item, otherwise by amount. The two must
                // stay in step.
                String str = mNumEdit.getText().toString();
                if(str.length() > 0){
                	message += "还款方式：按笔还\n";
                	message += "流水编号：" + str + "\n";
                }else
                	message += "还款方式：按金额还\n";
                message += "还款金额：" + mBuySell_Price_Edit.getText().toString() + "\n";
                message += "\n您确认要委托吗？";
                // The dialog is kept in the orderDialog field and built on app.currentActivity.
                // The order goes out only from its positive button, so cancelling sends nothing.
                orderDialog = new AlertDialog.Builder(app.currentActivity)
                        .setTitle("委托确认")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Always called with 0.
                                sendRequest(0);
                            }
                            
                            
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).create();
                orderDialog.show();
            }
        };

        // 重置
        m_button_reset_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Besides clearing the inputs, this re-queries the liability summary through
                // queryCollateral.
                resetForm();
            }
        };
        
        // 选择流水编号
        m_button_moreNO_Listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The serial-number picker is the margin-detail list of whichever host is present.
                // The buy/sell activity takes priority over the tab host.
                if (app.mRR_TradeBuySellActivity != null)
                {
                    Logger.debugWithTag("RR_TradeBuySell_ZJHK", "m_button_more_no_Listener--->mMyApp.mRR_TradeBuySellActivity");
                    app.mRR_TradeBuySellActivity.startMarginDetailQueryActivity(3);    
                }
                else if (app.mTradeTabHost_RZRQ != null)
                {
                    Logger.debugWithTag("RR_TradeBuySell_ZJHK", "m_button_more_no_Listener--->mMyApp.mTradeTabHost_RZRQ");
                    app.mTradeTabHost_RZRQ.openCreditQuery(3);
                }
            }
        };

        // 输入证券代码满6位时自动请求行情数据
        m_code_Watcher = new TextWatcher()
        {
        	
            // Counts and the selection are kept across the three callbacks of one edit, because
            // beforeTextChanged, onTextChanged and afterTextChanged each see only part of it.
            private int m_bef_count = 0;
            private int m_count = 0;
            private int m_start;
            private int m_end;
            private CharSequence m_str;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                Logger.debugWithTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + m_bef_count + ", before=" + arg2);
                // A lookup fires only when the text reaches exactly 6 characters from a shorter
                // length, so editing a 6-character code in place does not request again.
                if (m_bef_count < 6)
                {
                    m_count = arg0.length();
                    if (m_count == 6)
                    {
                        String code;
                        code = arg0.toString();
                        autoRequestStock(code);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Records the length before the edit; both later callbacks compare against it.
                m_bef_count = s.length();
                m_str = s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                m_start = mStockCode.getSelectionStart();
                m_end = mStockCode.getSelectionEnd();

                // This applies when the text was already 6 characters and m_str now reports more.
                // It deletes the character before the cursor (m_start - 1 up to m_end) and writes
                // the text back, restoring the cursor at the old start.
                if (m_str.length() > 6 && m_bef_count == 6)
                {
                    s.delete(m_start - 1, m_end);
                    int tempSelection = m_start;
                    mStockCode.setText(s);
                    mStockCode.setSelection(tempSelection);
                }
            }
        };

        // 限制价格的小数位数
        m_price_Watcher = new TextWatcher()
        {
            // Index of the first '.', or -1 when there is none; kept as a field only between
            // statements of one callback.
            private int m_posDot; // 小数点位置

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String str = s.toString();
                m_posDot = str.indexOf(".");
                // A leading '.' (index 0) and text without a dot are not limited.
                if (m_posDot > 0)
                {
                    Logger.debugWithTag("dot", "afterTextChanged:posDot=" + m_posDot + ", m_price_dotLen = " + m_price_dotLen);
                    // Example with m_price_dotLen 2 and "3.456": the dot is at 1 and 5 - 1 - 1 = 3
                    // digits follow, which is more than 2.
                    if (str.length() - m_posDot - 1 > m_price_dotLen)
                    {
                        Logger.debugWithTag("dot", "afterTextChanged:delete");
                        // Only one character, the first extra digit, is removed. The delete calls
                        // afterTextChanged again, so longer overflows are trimmed one digit per
                        // pass.
                        s.delete(m_posDot + m_price_dotLen + 1, m_posDot + m_price_dotLen + 2);
                        return;
                    }
                }

                Logger.debugWithTag("price", "[TextWatcher][afterTextChanged]" + s);
            }
        };
    }

    // 重置所有输入框及状态
    public void resetForm()
    {
        // The amount resets to "0", so confirming without a new amount fails validateInput.
        mBuySell_Price_Edit.setText("0"); // 还款金额
        mNumEdit.setText(""); // 流水编号

        mFzjeText.setText(""); //负债金额
        mFzlxText.setText(""); //负债利息
        mKyzjTxt.setText(""); //可用资金
        mFzzjeTxt.setText(""); //负债总金额
        mFzzlxTxt.setText(""); //负债总利息
        // The liability totals are cleared first and then refilled by the reply to this query.
        queryCollateral(); // 重新查询资产负债
        
        // With max "0" the tier buttons take their error branch and only set progress 0.
        mMinNum.setText("0");        // 最小数量
        mMaxNum.setText("0");       // 最大数量
        
        mNumSeekBar.setProgress(0);
       // The spinner can be null here although the other views are used unchecked, so it is
       // guarded separately.
       if (mTradeSpinner_Direct != null)
            {
            mTradeSpinner_Direct.setSelection(0);
            }

        if (mStockBoard != null)
            mStockBoard.clear();
    }

    /**
     * The reply to queryStatusByName is handled in uiHandler's stock-info branch (arg1 20), which
     * fills the name, market type and amount and then chains queryMaxNum.
     */
    protected void autoRequestStock(String code)
    {
        // An empty code is logged and dropped before any busy state is raised.
        if (code.length() <= 0)
        {
            Logger.errorWithTag("TAG", "autoRequestStock");
            return;
        }
        Logger.debugWithTag("TAG", "autoRequestStock code=" + code);
        // pending is raised here. In the shown code the response handlers clear busy state
        // through resetBusy, not this flag.
        pending = true;

        // The handler is set on the shared trade connection just before each request, so the reply
        // comes back to this view.
        showProgress();
        app.tradeNet.setHandler(uiHandler);
        app.tradeNet.queryStatusByName(code, 0);
    }

    // 提交委托
    protected void sendRequest(int isZS)
    {
        Logger.debugWithTag("RR_TradeBuySell_ZJHK", "SendRequest");
        
        // Uses the current m_market_type, which is 1 unless a stock-info reply has replaced it.
        String holderAccount = app.session.getShareholderAccount(m_market_type);//股东账号
        String wtsw = mNumEdit.getText().toString();//流水编号
        int type = 0;
        
       // A serial number selects type 1 (by item). An empty box leaves type 0 (by amount) and
       // sends an empty serial string.
       if (wtsw.length() > 0){
    	   type = 1;
       }//有流水编号，按笔还
    
        // The price box text is sent unchanged as the repayment amount; validateInput has already
        // required it to be positive.
        String wtjg = mBuySell_Price_Edit.getText().toString();
        
        pending = true;
        showProgress();
        app.tradeNet.setHandler(uiHandler);
        app.tradeNet.sendOrder(holderAccount, wtsw, "", 0, type, wtjg);
        
    }

    // 查询最大可委托数量
    public void queryMaxNum()
    {
        // This needs the code box filled and depends on m_market_type, m_BusinessType and
        // m_StockType, which the stock-info branch sets just before calling it.
        String zqdm, gdzh, wtjg;
        Logger.debugWithTag("RR_TradeBuySell_ZJHK", "SendQueryMaxNumRequest");
        zqdm = mStockCode.getText().toString();
        if (zqdm == null || zqdm.length() <= 0)
        {
            Logger.errorWithTag("RR_TradeBuySell_ZJHK", "SendQueryMaxNumRequest--->zqdm==null!");
            return;
        }
        int shSZType = m_market_type;
        app.tradeNet.setHandler(uiHandler);
        gdzh = app.session.getShareholderAccount(m_market_type);
        wtjg = mBuySell_Price_Edit.getText().toString();
        Logger.debugWithTag("RR_TradeBuySell_ZJHK", "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = " + wtjg);
        app.tradeNet.setHandler(uiHandler);
        // Price text and the three type fields go out with fixed request arguments 179 and -1.
        app.tradeNet.submitOrder(gdzh, shSZType, zqdm, wtjg, 179, m_BusinessType, m_StockType, -1);
    }
    
    // 查询资产负债（可用资金）
    public void queryCollateral(){
    	// The totals shown in mFzzjeTxt, mFzzlxTxt and mKyzjTxt are filled in uiHandler's arg1 115
    	// branch.
    	Logger.debugWithTag("RR_TradeBuySell_ZJHK", "SendQueryZCFuZhaiRequest");
        app.tradeNet.setHandler(uiHandler);
        app.tradeNet.querySummary(0);
    }
    
    /**
     * No code or serial number is passed. The whole list of up to 500 rows comes back, and the
     * arg1 124 branch picks the row whose column 10 equals the serial-number box.
     */
    public void queryStockByCode(){
    	app.tradeNet.setHandler(uiHandler);
    	app.tradeNet.queryContracts("", "", 0, 0, 0, 500);
    }

    /**
     * what 200 carries a successful reply, dispatched on arg1 to the request type; 201 to 204 pass
     * errors, lock, timeout and disconnect to the base-class handlers. super.handleMessage runs
     * after every case.
     */
    Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 200:
                    switch (msg.arg1)
                    {
                    	// 融资明细查询
                    	case 124:
                    		// Busy state is cleared before parsing so the form is usable again
                    		// even if no row matches.
                    		resetBusy(false);
                           	
                            dismissLoading();
                            TradeResponse resp = (TradeResponse) msg.obj;
                            
                            int count = resp.getRecordCount();
                            String str = "";
                            for (int i = 0; i < count; i++)
                            {
                                resp.moveToRow(i);
                                // The serial number is compared exactly as typed. If no row
                                // matches, the debt fields and the amount keep their old values.
                                if (resp.getString(10).equals(mNumEdit.getText().toString()))
                                {
                                    str = resp.getString(26);
                                    mFzjeText.setText(str);
                                    double d_je = 0.0;
                                    try
                                    {
                                        // Unparsable amount or interest text is logged and counted
                                        // as 0.0 so the sum can still be formed.
                                        d_je = Double.parseDouble(str);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    str = resp.getString(28);
                                    mFzlxText.setText(str);
                                    
                                    double d_lx = 0.0;
                                    try
                                    {
                                        d_lx = Double.parseDouble(str);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    
                                    // The values are added as decimal strings to avoid binary
                                    // rounding: 1000.1 plus 0.2 gives 1000.3 here instead of a
                                    // long double tail.
                                    double d_count = new BigDecimal(String.valueOf(d_je)).add(new BigDecimal(String.valueOf(d_lx))).doubleValue();
                                    Logger.debugWithTag("RR_TradeBuySell_ZJHK", 
                                    		"Func_RZRQ_Query_RZDetail--->d_count = " + d_count + 
                                    		", d_je = " + d_je + ", d_lx = " + d_lx);
                                    
                                    str = String.valueOf(d_count);
                                    Logger.debugWithTag("RR_TradeBuySell_ZJHK", 
                                    		"Func_RZRQ_Query_RZDetail--->m_edit_trade_amount = " + mBuySell_Num_Edit 
                                    		+ ", str_count = " + str);
                                    
                                    // The text is written directly, so m_price_dotLen is not
                                    // recomputed; the +/- buttons keep the step from the last
                                    // setPrice call.
                                    mBuySell_Price_Edit.setText(str);
                                    
                                    // This break leaves only the row loop, so only the first
                                    // matching row is used.
                                    break;
                                }
                            }
                    		
                    		
                    		break;

                    	// 证券基本信息
                    	case 20:
                    		// The reply is read from its first row only.
                    		resetBusy(false);
                            
            				dismissLoading();
                            TradeResponse res = (TradeResponse) msg.obj;
                            res.moveToFirst();

                            String name = res.getString(9);
                            mStockName.setText(name);
                            
                            // The market, stock and business types are stored before queryMaxNum
                            // runs below, which sends them.
                            m_market_type = res.getInt(7);
                            m_StockType = res.getInt(31);   // 证券类别
                            Logger.debugWithTag("RR_TradeBuySell_ZJHK", "msg.arg1==20--->m_StockType = " + m_StockType);
                            
                            m_BusinessType = res.getInt(6);
                            String gdzh = app.session.getShareholderAccount(m_market_type);
                            if (gdzh.length() > 0)
                            {
                                mAccount.setText(gdzh);
                            }
                            
                            // Missing or bad text becomes 0.0 through parseDoubleOrZero instead of
                            // throwing.
                            String max_str = res.getString(29);//最大金额
                            m_fundsMax = ValueUtils.parseDoubleOrZero(max_str);
                            
                            String OtherFunds = res.getString(30);//其他金额
                            m_fundsOther = ValueUtils.parseDoubleOrZero(OtherFunds);
                            
                            // Column 25 goes into the amount box as the suggested repayment
                            // amount, written directly and not through setPrice.
                            String price = res.getString(25);//还款金额 TFI_20_NOW
                            mBuySell_Price_Edit.setText(price);
                            Logger.debugWithTag("RR_TradeBuySell_ZJHK", "TFI_20_NOW = " + price);
                            
                            // 刷新行情数据
                            if (mStockBoard != null)
                            {
                            	mStockBoard.setTradeData(res);
                            }
                            
                            // Chaining here ensures the max-quantity query uses the values from
                            // this reply.
                            queryMaxNum();                                                   
                            
                            break;

                        case 131:
                        	resetBusy(false);
                        	
                        	res = (TradeResponse) msg.obj;
                            res.moveToFirst();

                            // Column 19 of the first row is the text shown in the success dialog.
                            String message = res.getString(19);
                            
                            // 弹出提示对话框
                            alertDialog = new AlertDialog.Builder(app.currentActivity)
                                    .setTitle("委托成功")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    }).create();
                            alertDialog.show();
                            
                            // The reset also re-queries the liability summary, so the totals
                            // reflect the repayment just sent.
                            resetForm();
                            break;
                        case 115://  更新 负债总金额、负债总利息、可用资金
                        	resetBusy(false);
                        	
                            dismissLoading();
                            TradeResponse resp_0 = (TradeResponse) msg.obj;
                            resp_0.moveToFirst();
                            
                            // The same reply layout is read for both function ids, except for the
                            // interest column chosen below.
                            String txt = resp_0.getString(23); //负债总金额
                            mFzzjeTxt.setText(txt);
                            
                            // functionId comes from setFunctionID. Id 2023 reads the total
                            // interest from column 33, any other id from column 41.
                            if ( functionId != 2023 )
                            {
                                txt = resp_0.getString(41); //负债总利息
                            }else {
                                txt = resp_0.getString(33); //负债总利息
                            }
                             mFzzlxTxt.setText(txt);
                            
                            // Available funds are always read from column 25.
                            txt = resp_0.getString(25); //可用资金
                            mKyzjTxt.setText(txt);
                            
                            break;
                    }
                    
                    break;

                // 返回错误信息
                case 201:
                    handleError(msg);
                    
                    // The obj is cast to String after the base handler runs. Only this exact text
                    // sets app.passwordFirstPopup.
                    String errorMsg = (String)msg.obj;
                    if (errorMsg.compareTo("委托密码有误") == 0)
                    {
                        Logger.debugWithTag("RR_TradeBuySell_ZJHK", " PasswordFirstPopup = true");
                        app.passwordFirstPopup = true;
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

    /**
     * The number of decimals in the text becomes m_price_dotLen, which sets the +/- step and the
     * decimal limit in m_price_Watcher; "10.49" gives 2, and "10" gives 0.
     */
    protected void setPrice(String price)
    {
        Logger.debugWithTag("dot", "setPrice");
        int strLen = price.length();
        int posDot = price.indexOf(".");
        Logger.debugWithTag("dot", "setPrice:posDot = " + posDot);
        // A dot at index 0 or no dot both give 0 decimals.
        if (posDot > 0)
        {
            m_price_dotLen = strLen - posDot - 1;
            Logger.debugWithTag("dot", "1setPrice:m_price_dotLen = " + m_price_dotLen);
            mBuySell_Price_Edit.setText(price);
        }
        else
        {
            m_price_dotLen = 0;
            Logger.debugWithTag("dot", "2setPrice:m_price_dotLen = " + m_price_dotLen);
            mBuySell_Price_Edit.setText(price);
        }

    }

    public void setStockBoard(SH_TradeBuySell_StockBoard board)
    {
        if (board == null)
        {
            Logger.errorWithTag("RR_TradeBuySell_ZJHK", "StockBoard==null!");
        }
        // A null board is logged but still stored. Every use of mStockBoard checks for null first.
        mStockBoard = board;
    }
    
    // 行情查询结果
    Handler stockHandler = new Handler()
    {        
      // what 100 is a market-data reply read from app.stockList; 102 goes to handleError.
      // super.handleMessage runs except on the early return for a suspended stock.
      public void handleMessage(Message msg)
       {        
        switch (msg.what)        
        {        
            case 100:
            // An empty list means the code is unknown: the busy state is cleared and an alert is
            // shown.
            if (app.stockList.size() < 1)
               {
            	resetBusy(false);
            	
                dismissLoading();
                DialogUtil.showAlert(context, "提示", "代码不存在！");
                   
                break;
               }
               // After the loop stock is the last entry in the list, and that is the one
               // displayed.
               MarketData stock = null;
			for (int i = 0; i < app.stockList.size(); i++) {
				stock = app.stockList.get(i);
				// Only when the list has exactly one entry and it is suspended does the handler
				// return, leaving the name and board unchanged and skipping super.handleMessage.
				if (stock.isSuspended() && app.stockList.size() == 1) {
					return;
				}
			}
                 // The name comes from extraInfo and is drawn in blue, rgb 0, 73, 164.
                 mStockName.setText(stock.extraInfo);
                 mStockName.setTextColor(Color.rgb(0, 73, 164));
                 Logger.debugWithTag("RR_TradeBuySell_ZJHK", "Hq   stockname = " + stock.extraInfo);
                 if (mStockBoard != null)
                 {
                     mStockBoard.setHQData(stock);
                 }
                
         break;
         
         //出错
            case 102:
            	handleError(msg);
            break;
         default:break;
        }            
          super.handleMessage(msg);
       }

     };    
    
    // 回车查询
    View.OnKeyListener m_code_Key_enter = new OnKeyListener()
    {
        // This listener is attached to both the code box and the serial-number box, but it always
        // reads the serial number.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            String str = new String();
            // Only Enter is handled. Other keys, and Enter with an empty serial number, return
            // false so the edit box handles them as usual.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                str = mNumEdit.getText().toString();// 取流水编号

               if (str.length() > 0)
               {
                   Logger.debugWithTag("RR_TradeBuySell_ZJHK", "OnKeyListener, code = enter, str = " + str);
                   // Returning true consumes the key after starting the detail query, whose reply
                   // fills the debt amount and interest.
                   queryStockByCode();
                   return true;
               }
            }

            return false;
        }
    };
    
    // 检验委托价格
    protected boolean validateInput()
	{
		String price;
		
		mStockCode.getText().toString();
		price = mBuySell_Price_Edit.getText().toString();
		
		// Only the amount is checked. Non-numeric text such as "." counts as 0 and shows the
		// dialog.
		if (price.length() <= 0 || ValueUtils.parseFloatOrZero(price) <= 0) {
            Logger.errorWithTag("RR_TradeBuySell_ZJHK", "SendRequest->wtjg<=0");
            MessageHelper.showDialog(context, "价格不正确！");
			
			// Focus returns to the amount box, and false stops the confirm listener before its
			// dialog is built.
			mBuySell_Price_Edit.requestFocusFromTouch();
			return false;
		}
		return true;
	}
    
	/**
	 * The reply branches call this after clearing busy state; with this empty body it changes
	 * nothing on screen.
	 */
	public void dismissLoading()
	{
		// 空实现
	}

    // 从融资明细界面设置流水编号并查询
    public void setCodeFromRZMX(String str)
    {
        // Null or empty input is ignored, leaving the current serial number and fields as they
        // are.
        if (str != null && str.length() > 0)
        {
            Logger.debugWithTag("RR_TradeBuySell_ZJHK", "setCodeFromRZMX--->str = " + str);
            mNumEdit.setText(str);
            queryStockByCode();
        }
    }
    /**
     * The three rows are looked up on every call, so this needs the layout already inflated. They
     * show only for id 2004. The stored id also chooses the interest column in the arg1 115
     * branch.
     */
    public void setFunctionID(int id) {
        this.functionId = id;
        View line33 = findViewById(R.id.line_33);
        View line34 = findViewById(R.id.line_34);
        View line35 = findViewById(R.id.line_35);
        if(functionId != 2004)
        {
            line33.setVisibility(View.GONE);
            line34.setVisibility(View.GONE);
            line35.setVisibility(View.GONE);
        }
        else
        {
            line33.setVisibility(View.VISIBLE);
            line34.setVisibility(View.VISIBLE);
            line35.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Decimal places allowed in the amount box; 0 until setPrice first runs, which makes the +/-
     * step 1.0.
     */
    int m_price_dotLen = 0;
    /**
     * Set only by setFunctionID; it drives the visibility of the three rows and the interest
     * column read from summary replies.
     */
    int functionId = 0;
}
