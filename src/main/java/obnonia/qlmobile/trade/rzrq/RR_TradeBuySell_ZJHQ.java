/*
 * A form for returning securities: a security code is typed in or handed over, looked up through
 * app.tradeNet, and the reply fills the name, market, type flags, price limits and current price.
 * A follow-up request then fills the quantity range and the available balances. The quantity can
 * come from the edit box, the minus and plus buttons, a seek bar counted in lots of 100, or four
 * fraction buttons, and every one of these paths ends by writing amountEdit. Commit checks the
 * code and quantity, asks for confirmation, and only then calls sendRequest. Each request first
 * sets tradeHandler as the handler on app.tradeNet, so every reply is routed through its msg.what
 * and arg1 branches.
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
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * 融资融券 — 直接还券
 */
public class RR_TradeBuySell_ZJHQ extends SH_TradeBuySell_Base
{
    /**
     * Log tag for most Logger calls here; the text watchers and autoRequestStock log under the
     * literal strings "TAG" and "amount" instead.
     */
    private static final String                     TAG                = "RR_TradeBuySell_ZJHQ";
    
    /**
     * 委托类型
     */
    public int                                      tradeTypeValue     = 1;
    
    /**
     * 市场类型
     */
    public int                                      marketType         = 1;
    
    /**
     * Read from column 6 of the arg1 20 reply and passed as is to submitOrder in sendMaxNumQuery;
     * it stays 0 until a lookup reply has arrived.
     */
    public int                                      subType            = 0;
    
    /**
     * Read from column 31 of the arg1 20 reply and sent with subType in sendMaxNumQuery, so it
     * reflects the last looked-up security, not the code currently in the box.
     */
    public int                                      stockType          = 0;
    /**
     * 委托价格步长
     */
    public double                                   priceStep          = 0.01;
    
    /**
     * 委托数量步长
     */
    public int                                      amountStep         = 100;
    
    public Map<String, String>                      rightsMap          = new HashMap<String, String>();
    
    public Map<String, String>                      accessMap          = new HashMap<String, String>();
    
    /**
     * Boxed values starting at 0.0, overwritten from columns 29 and 30 of the arg1 20 reply
     * through ValueUtils.parseDoubleOrZero.
     */
    public Double                                   upperLimit         = 0.0, lowerLimit = 0.0;
    
    /**
     * Shows market 1's shareholder account at inflate time. The arg1 20 reply replaces it with the
     * account for the looked-up market, but only when that account string is non-empty, so an
     * empty result keeps the previous text.
     */
    public TextView                                 accountText;
    
    // 代码、名称
    public EditText                                 codeEdit;
    
    /**
     * Written by both handlers: the arg1 20 trade reply sets the name, and the quote reply sets it
     * again and changes its colour. resetForm clears it, and the commit dialog copies its text
     * into the confirmation message.
     */
    public TextView                                 stockNameText;
    
    /**
     * Its listener is assigned in initListeners and attached in initViews; which picker opens
     * depends on which host object exists on app.
     */
    public ImageButton                              moreCodeButton;
    
    /**
     * Shown or hidden by refreshQueryButton according to the query tag of the current function id;
     * it stays null until initViews runs.
     */
    public ImageButton                              queryButton;
    
    public TextView                                 trade1Text, trade1NumText, trade2Text, trade2NumText;
    
    // 委托价格
    public TextView                                 priceText;
    
    public Button                                   priceMinusButton;
    
    /**
     * Holds the current price from column 25 of the arg1 20 reply. sendMaxNumQuery sends this text
     * as its price, so the price must be written before that query goes out, which the arg1 20
     * branch does by filling it first and calling the query last.
     */
    public EditText                                 priceEdit;
    
    public Button                                   pricePlusButton;
    
    // 委托数量
    public TextView                                 amountText;
    
    /**
     * Attached in initViews to amountMinusListener, which lowers amountEdit by amountStep and
     * never goes below zero.
     */
    public Button                                   amountMinusButton;
    
    public EditText                                 amountEdit;
    
    /**
     * Attached in initViews to amountPlusListener, which raises amountEdit by amountStep.
     */
    public Button                                   amountPlusButton;
    
    /**
     * amountMaxText also serves as the stored maximum: the lv buttons and the plus button parse
     * its text back into a number. It therefore has to keep numeric text such as "0", which
     * resetForm writes, rather than being left empty.
     */
    public TextView                                 amountMinText, amountMaxText;
    
    /**
     * Counts lots of 100: progress p means p*100 shares, and the maximum is maxAmount / 100 with
     * integer division. A maximum of 1250 gives 12 steps, so the far end of the bar writes 1200,
     * not 1250.
     */
    public SeekBar                                  amountSeek;
    
    /**
     * selectedLvButton remembers the last fraction button pressed, so its background can be
     * switched back to the unchecked drawable when another one is chosen.
     */
    public Button                                   lv1Button, lv2Button, lv3Button, lv4Button, selectedLvButton;
    
    // 提交、重置
    public Button                                   commitButton, resetButton;
    
    /**
     * Both are filled from reply columns: arg1 26 sets funds and quantity, and arg1 134 sets only
     * the quantity. resetForm writes "0" into both.
     */
    public TextView                                 availableFundsText, availableQtyText;
    
    /**
     * Set through setStockBoard and may be null. The arg1 20 branch and resetForm check for null,
     * but the quote handler calls setHQData directly, so a board must be set before any quote
     * reply arrives.
     */
    SH_TradeBuySell_StockBoard                      stockBoard;
    
    /**
     * Loaded by refreshQueryButton; queryListener reads query_id from it, so setFunctionID must
     * have run with an id whose tag exists before the query button is clicked.
     */
    QueryTag                                        queryTag;
    
    /**
     * Filled from the rr_trade_dbphz_direct array in initViews; its selection sets tradeTypeValue
     * to the position plus one.
     */
    public Spinner                                  tradeTypeSpinner;
    
    int                                             pendingCount       = 0;
    
    // 功能号
    int                                             functionId         = 0;
    
    /**
     * All these listener fields are created in initListeners and attached to views in initViews.
     * Because they are plain fields, attaching them before initListeners has run would register
     * null.
     */
    public AdapterView.OnItemSelectedListener       tradeTypeListener;
    
    public View.OnClickListener                     backListener;
    
    public Button                                   backButton;
    
    public View.OnClickListener                     moreCodeListener;
    
    public SeekBar.OnSeekBarChangeListener          seekListener;
    
    public View.OnClickListener                     lvListener;
    
    public View.OnClickListener                     amountMinusListener;
    
    public View.OnClickListener                     amountPlusListener;
    
    public View.OnClickListener                     commitListener;
    
    public View.OnClickListener                     resetListener;
    
    public View.OnClickListener                     queryListener;
    
    public TextWatcher                              codeWatcher;
    
    public TextWatcher                              amountWatcher;
    
    /**
     * Receives every app.tradeNet reply for this form, because each request sets it as the handler
     * first. msg.what selects the kind: 200 carries a TradeResponse whose layout depends on arg1,
     * 201 carries an error string, and 202 to 204 go to the inherited handlers. In every case the
     * inherited handleMessage runs after the switch.
     */
    Handler                                         tradeHandler       = new Handler()
                                                                       {                                                                          
                                                                           public void handleMessage(Message msg)
                                                                           {
                                                                               switch (msg.what)
                                                                               {
                                                                               // INFO
                                                                               case 200:
                                                                                   // Each arg1 branch except 132 calls resetBusy(false)
                                                                                   // and clearState() before reading. moveToFirst()
                                                                                   // positions the response on its first row, so the
                                                                                   // getInt and getString calls read that row's columns
                                                                                   // by index.
                                                                                   if (msg.arg1 == 26)
                                                                                   {
                                                                                       resetBusy(false);
                                                                                       clearState();
                                                                                       TradeResponse res = (TradeResponse) msg.obj;
                                                                                       res.moveToFirst();
                                                                                       // 最大数量
                                                                                       int maxAmount = res.getInt(23);
                                                                                       amountMinText.setText("0");
                                                                                       amountMaxText.setText(String.valueOf(maxAmount));
                                                                                       // Integer division: a maximum of 350 gives 3 steps,
                                                                                       // so the bar tops out at 300 while the label shows
                                                                                       // 350. Setting progress to 0 afterwards also writes
                                                                                       // "0" into amountEdit through seekListener whenever
                                                                                       // the progress was above zero.
                                                                                       amountSeek.setMax(maxAmount / 100);
                                                                                       amountSeek.setProgress(0);
                                                                                       
                                                                                       Logger.debugWithTag(TAG, "seek max = " + maxAmount + ", internal = " + amountStep);
                                                                                       // 可用资金
                                                                                       String zn_sz = res.getString(31);
                                                                                       // The arg1 26 reply fills the funds label from
                                                                                       // column 31 and the quantity label from column 26;
                                                                                       // arg1 134 below reads its quantity from column 22
                                                                                       // instead.
                                                                                       availableFundsText.setText(zn_sz);
                                                                                       String znsl_sz = res.getString(26);
                                                                                       availableQtyText.setText(znsl_sz);
                                                                                   }
                                                                                   else if (msg.arg1 == 134)
                                                                                   {
                                                                                       resetBusy(false);
                                                                                       clearState();
                                                                                       TradeResponse res = (TradeResponse) msg.obj;
                                                                                       res.moveToFirst();
                                                                                       // This branch touches only the available quantity
                                                                                       // label; the seek bar, the maximum and the funds
                                                                                       // label keep their earlier values.
                                                                                       String znsl_sz = res.getString(22);
                                                                                       availableQtyText.setText(znsl_sz);
                                                                                   }
                                                                                   else if (msg.arg1 == 20)
                                                                                   {
                                                                                       // 查询完毕后设置股票相关信息
                                                                                       resetBusy(false);
                                                                                       // clearState is empty here, so after resetBusy this
                                                                                       // branch only reads the reply.
                                                                                       clearState();
                                                                                       TradeResponse res = (TradeResponse) msg.obj;
                                                                                       res.moveToFirst();
                                                                                       // 股票名称
                                                                                       String stockname = res.getString(9);
                                                                                       stockNameText.setText(stockname);
                                                                                       // 市场代码
                                                                                       marketType = res.getInt(7);
                                                                                       // 证券类型
                                                                                       stockType = res.getInt(31);
                                                                                       
                                                                                       Logger.debugWithTag(TAG, "msg.arg1==20--->m_StockType = " + stockType);
                                                                                       // 证券类型标志
                                                                                       subType = res.getInt(6);
                                                                                       // 股东帐号
                                                                                       String accountNo = app.session.getShareholderAccount(marketType);
                                                                                       // The account is fetched for the market just read
                                                                                       // from column 7, so the label follows the security's
                                                                                       // market; an empty account string leaves the label
                                                                                       // as it was.
                                                                                       if (accountNo.length() > 0)
                                                                                           accountText.setText(accountNo);
                                                                                       // 上限
                                                                                       String upper = res.getString(29);
                                                                                       // Limits come from columns 29 and 30 as text and are
                                                                                       // converted to doubles here.
                                                                                       upperLimit = ValueUtils.parseDoubleOrZero(upper);
                                                                                       // 下限
                                                                                       String lower = res.getString(30);
                                                                                       lowerLimit = ValueUtils.parseDoubleOrZero(lower);
                                                                                       // 现价
                                                                                       String now = res.getString(25);
                                                                                       // The price written here is what sendMaxNumQuery
                                                                                       // sends at the end of this branch, so the price must
                                                                                       // be filled before that call.
                                                                                       priceEdit.setText(now);
                                                                                       
                                                                                       Logger.debugWithTag(TAG, "TFI_20_NOW = " + now);                                                                                   
                                                                                       // setTradeData is skipped when no board has been
                                                                                       // set, but the lookup still continues with the
                                                                                       // quantity query.
                                                                                       if (stockBoard != null)
                                                                                       {
                                                                                    	   stockBoard.setTradeData(res);
                                                                                       }
                                                                                       // 查询最大数量
                                                                                       sendMaxNumQuery();
                                                                                   }
                                                                                   else if (msg.arg1 == 132)
                                                                                   {
                                                                                       // The reply to a placed order shows the order number
                                                                                       // from column 10 in a dialog. resetForm runs right
                                                                                       // after show(), so the form is already cleared while
                                                                                       // the dialog is open. The dialog's button handler is
                                                                                       // empty, and the positive button of an AlertDialog
                                                                                       // dismisses it on its own.
                                                                                       resetBusy(false);
                                                                                       TradeResponse res = (TradeResponse) msg.obj;
                                                                                       res.moveToFirst();
                                                                                       // 委托编号
                                                                                       String trustid = "委托编号：\n" + res.getString(10);
                                                                                       
                                                                                       String msg_str = trustid ;                                                                           
                                                                                       // The dialog is built on app.currentActivity because
                                                                                       // an AlertDialog needs an activity window to show
                                                                                       // in; it is kept in the inherited lockDialog field.
                                                                                       lockDialog = new AlertDialog.Builder(app.currentActivity).setTitle(
                                                                                               "委托成功").setMessage(msg_str).setPositiveButton(
                                                                                               "确定",new android.content.DialogInterface.OnClickListener()
                                                                                               {
                                                                                                   
                                                                                                   public void onClick(android.content.DialogInterface dialog,
                                                                                                           int which)
                                                                                                   {                                                                                                                                      
                                                                                                   }
                                                                                               }).create();
                                                                                       lockDialog.show();
                                                                                       
                                                                                       resetForm();                                                                      
                                                                                   }
                                                                                   break;

                                                                               // ERROR
                                                                               case 201:
                                                                                   // handleError sees the message first. msg.obj must
                                                                                   // be a String here, and only an exact match with the
                                                                                   // order-password error text sets
                                                                                   // app.passwordFirstPopup.
                                                                                   handleError(msg);
                                                                                   String error = (String) msg.obj;
                                                                                   if (error.compareTo("委托密码有误") == 0)
                                                                                   {
                                                                                       Logger.debugWithTag(TAG, " PasswordFirstPopup = true");
                                                                                       app.passwordFirstPopup = true;
                                                                                   }
                                                                                   break;
                                                                               // LOCK
                                                                               case 202:
                                                                                   handleLock(msg);
                                                                                   break;
                                                                               // TIMEOUT
                                                                               case 203:
                                                                                   handleTimeout(msg);
                                                                                   break;
                                                                               // DISCONNECT
                                                                               case 204:
                                                                                   handleDisconnect(msg);
                                                                                   break;
                                                                                   
                                                                               }
                                                                               // Runs for every what value, including the ones the
                                                                               // switch doesn't list.
                                                                               super.handleMessage(msg);
                                                                           }
                                                                       };
    
    /**
     * Handles quote replies: what 100 reads app.stockList, and what 102 goes to handleError. Like
     * tradeHandler, it ends in super.handleMessage except on the early return below.
     */
    Handler                                         quoteHandler       = new Handler()
                                                                       {                                                                          
                                                                           public void handleMessage(Message msg)
                                                                           {
                                                                               switch (msg.what)
                                                                               {
                                                                               // INFO
                                                                               case 100:
                                                                            	   {
                                                                            		   // An empty list clears the busy state and shows a
                                                                            		   // not-found alert; the break leaves the switch, so
                                                                            		   // super.handleMessage still runs.
                                                                            		   if (app.stockList.size() < 1)
                                                                                       {
                                                                                           resetBusy(false);
                                                                                           clearState();
                                                                                           DialogUtil.showAlert(context, "提示", "代码不存在！");
                                                                                           break;
                                                                                       }
                                                                                       MarketData stockdata = null;
                                                                                       // The loop leaves stockdata at the last entry. It
                                                                                       // returns early, skipping super.handleMessage and
                                                                                       // every update, only when the list holds exactly one
                                                                                       // entry and that entry is suspended; with several
                                                                                       // entries the last one is used whatever its state.
                                                                                       for (int i = 0; i < app.stockList.size(); i++)
                                                                                       {
                                                                                           stockdata = app.stockList.get(i);
                                                                                           if (stockdata.isSuspended() && app.stockList.size() == 1)
                                                                                               return;
                                                                                       }
                                                                                       // 股票名称
                                                                                       stockNameText.setText(stockdata.extraInfo);
                                                                                       stockNameText.setTextColor(Color.rgb(0, 0x49, 0xa4));
                                                                                       Logger.debugWithTag(TAG, "Hq   stockname = " + stockdata.extraInfo);
                                                                                       
                                                                                       // Called without a null check, so stockBoard has to
                                                                                       // be set before this reply arrives.
                                                                                       stockBoard.setHQData(stockdata);
                                                                                   break;
                                                                            	   }

                                                                               // ERROR
                                                                               case 102:
                                                                                   handleError(msg);
                                                                                   break;
                    
                                                                               }
                                                                               super.handleMessage(msg);
                                                                           }
                                                                       };
    
    /**
     * On Enter with 1 to 5 characters, the code is zero-padded to six digits, so "600" becomes
     * "000600". The six-character text then reaches codeWatcher, which starts the lookup. Empty or
     * longer text, and any other key, return false so the event is handled normally.
     */
    View.OnKeyListener                              codeKeyListener    = new View.OnKeyListener()
                                                                       {                                                                          
                                                                           @Override
                                                                           public boolean onKey(View v, int keyCode, KeyEvent event)
                                                                           {
                                                                               String code;
                                                                               if (keyCode == KeyEvent.KEYCODE_ENTER)
                                                                               {
                                                                                   code = codeEdit.getText().toString();
                                                                                   Logger.debugWithTag(TAG, "OnKeyListener 1, code = enter, str = " + code);
                                                                                   if ((code.length() < 6) && (code.length() > 0))
                                                                                   {
                                                                                       int c = Integer.parseInt(code);
                                                                                       String s = String.valueOf(c);
                                                                                       DecimalFormat df = new DecimalFormat("000000");
                                                                                       code = df.format(c);
                                                                                       codeEdit.setText(code);
                                                                                       Logger.debugWithTag(TAG, "OnKeyListener 2, code = enter, str = " + code);
                                                                                       return true;
                                                                                   }
                                                                               }
                                                                               return false;
                                                                           }
                                                                       };
    
    /**
     * 构造函数.
     * 
     * @param c
     *            组件运行环境.
     */
    public RR_TradeBuySell_ZJHQ(Context c)
    {
        super(c);
    }

    /**
     * Inflation constructor; the child views are looked up only later, in onFinishInflate.
     */
    public RR_TradeBuySell_ZJHQ(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);                            
    }
    
    /**
     * initListeners must run before initViews, because initViews passes the listener fields to the
     * views and those fields are null until initListeners assigns them.
     */
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        Logger.debugWithTag(TAG, "onFinishInflate");
        initListeners();
        initViews();
       
    }
    
    // 初始化控件
    protected void initViews()
    {
        // Each group is looked up only while its fields are still null, so a second call doesn't
        // replace the views or register listeners twice. The account shown at start is market 1's
        // until a lookup supplies the real market.
        if (accountText == null)
        {
            accountText = (TextView) findViewById(R.id.txt_account);
            String accountNo = app.session.getShareholderAccount(1);
            if (accountNo.length() > 0)
                accountText.setText(accountNo);
        }
        
        // Both the watcher and the key listener go on codeEdit: reaching six characters triggers
        // the lookup, and Enter pads shorter input up to six.
        if (codeEdit == null && stockNameText == null)
        {
            codeEdit = (EditText) findViewById(R.id.edit_code);
            codeEdit.addTextChangedListener(codeWatcher);
            codeEdit.setOnKeyListener(codeKeyListener);
            
            stockNameText = (TextView) findViewById(R.id.txt_name);
            moreCodeButton = (ImageButton) findViewById(R.id.btn_more_code);
            moreCodeButton.setOnClickListener(moreCodeListener);
            queryButton = (ImageButton) findViewById(R.id.btn_query);
            queryButton.setOnClickListener(queryListener);
        }
        
        if (trade1Text == null && trade1NumText == null && trade2Text == null && trade2NumText == null)
        {
            trade1Text = (TextView) findViewById(R.id.txt_trade_1);
            trade1NumText = (TextView) findViewById(R.id.txt_trade_1_num);
            trade2Text = (TextView) findViewById(R.id.txt_trade_2);
            trade2NumText = (TextView) findViewById(R.id.txt_trade_2_num);
        }
        
        if (priceText == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null)
        {
            priceText = (TextView) findViewById(R.id.txt_trade_price);
            priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
            priceEdit = (EditText) findViewById(R.id.edit_trade_price);
            pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
        }
        
        if (amountText == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null)
        {
            amountText = (TextView) findViewById(R.id.txt_trade_amount);
            amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
            amountMinusButton.setOnClickListener(amountMinusListener);
            amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
            amountEdit.addTextChangedListener(amountWatcher);
            amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
            amountPlusButton.setOnClickListener(amountPlusListener);
        }
        
        // The bar starts with max 0, so dragging has no effect until the arg1 26 reply sets the
        // real maximum.
        if (amountMinText == null && amountMaxText == null && amountSeek == null)
        {
            amountMinText = (TextView) findViewById(R.id.txt_amount_min);
            amountMaxText = (TextView) findViewById(R.id.txt_amount_max);
            amountSeek = (SeekBar) findViewById(R.id.seek);
            amountSeek.setMax(0);
            amountSeek.setProgress(0);
            amountSeek.setOnSeekBarChangeListener(seekListener);
            lv1Button = (Button) findViewById(R.id.button_amount_lv1);
            lv2Button = (Button) findViewById(R.id.button_amount_lv2);
            lv3Button = (Button) findViewById(R.id.button_amount_lv3);
            lv4Button = (Button) findViewById(R.id.button_amount_lv4);
            lv1Button.setOnClickListener(lvListener);
            lv2Button.setOnClickListener(lvListener);
            lv3Button.setOnClickListener(lvListener);
            lv4Button.setOnClickListener(lvListener);
        }
        
        // Selecting position 0 makes the spinner report a selection to tradeTypeListener, which
        // sets tradeTypeValue to 1.
        if (tradeTypeSpinner == null)
        {
            tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.rr_trade_dbphz_direct,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);                                                                        
            tradeTypeSpinner.setAdapter(adapter);                         
            tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);                                            
            tradeTypeSpinner.setSelection(0);                                           
        }
        
        if (commitButton == null && resetButton == null)
        {
            commitButton = (Button) findViewById(R.id.button_commit);
            commitButton.setOnClickListener(commitListener);
            resetButton = (Button) findViewById(R.id.button_reset);
            resetButton.setOnClickListener(resetListener);
        }
        
        // These labels stay empty until a balance reply fills them or resetForm writes "0".
        if (availableFundsText == null && availableQtyText == null)
        {
            availableFundsText = (TextView) findViewById(R.id.txt_kyzj_num);
            availableQtyText = (TextView) findViewById(R.id.txt_fzsl_num);
        }
      
    }
    
    // 初始化事件响应
    protected void initListeners()
    {
        // Maps the spinner position to a 1-based value: position 0 gives 1, position 2 gives 3.
        tradeTypeListener = new AdapterView.OnItemSelectedListener()
        {
            
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                tradeTypeValue = position + 1;
                Logger.debugWithTag(TAG, "mTradeTypeValue = " + tradeTypeValue + ", " + position);
            }
            
            public void onNothingSelected(AdapterView<?> arg0)
            {
                
            }
        };
        
        // app.mRR_TradeBuySellActivity is tried before app.mTradeTabHost_RZRQ, and both are called
        // with 1; if neither exists the click does nothing.
        moreCodeListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (app.mRR_TradeBuySellActivity != null)
                {
                    Logger.debugWithTag(TAG, "m_button_more_code_Listener--->mMyApp.mRR_TradeBuySellActivity");
                    app.mRR_TradeBuySellActivity.startDebtQueryActivity(1);
                }
                else if (app.mTradeTabHost_RZRQ != null)
                {
                    Logger.debugWithTag(TAG, "m_button_more_no_Listener--->mMyApp.mTradeTabHost_RZRQ");
                    app.mTradeTabHost_RZRQ.openCollateralQuery(1);
                }
            }
        };
        
        // onProgressChanged ignores fromUser, so drags and setProgress calls from the lv buttons,
        // resetForm and the arg1 26 branch all rewrite amountEdit; progress 7 writes "700".
        seekListener = new SeekBar.OnSeekBarChangeListener()
        {
            
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                
            }
            
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                
            }
            
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                amountEdit.setText(String.valueOf(progress * 100));
            }
        };
        
        // Reads the maximum from amountMaxText and falls back to a double parse for text such as
        // "1200.0". A maximum of zero or less only sets the bar back to 0 and leaves the highlight
        // unchanged.
        lvListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                
                int num = 0;
                try
                {
                    num = Integer.parseInt(amountMaxText.getText().toString());
                }
                catch (Exception ex)
                {
                    num = (int) Double.parseDouble(amountMaxText.getText().toString());
                }
                
                int ret = 0;
                if (num <= 0)
                {
                    Logger.errorWithTag(TAG, "button_amount_lv_Listener->num<0!");
                    amountSeek.setProgress(0);
                }
                else
                {
                    if (v == lv1Button)
                    {
                        // Quarter, half and three-quarter amounts are rounded up to the next 100.
                        // For a maximum of 1250: 1250 / 4 = 312, and 312 % 100 = 12, so ret
                        // becomes 400 and the bar moves to step 4.
                        ret = (int) (num / 4);
                        if (ret % 100 > 0)
                            ret = (ret / 100 + 1) * 100;
                    }
                    else if (v == lv2Button)
                    {
                        ret = (int) (num / 2);
                        if (ret % 100 > 0)
                            ret = (ret / 100 + 1) * 100;
                    }
                    else if (v == lv3Button)
                    {
                        // The multiplication by 3 comes before the division, so 1250 gives 3750 /
                        // 4 = 937, which is rounded up to 1000.
                        ret = (int) (num * 3 / 4);
                        if (ret % 100 > 0)
                            ret = (ret / 100 + 1) * 100;
                    }
                    else if (v == lv4Button)
                    {
                        // The full maximum also goes through ret / 100 below, so 1250 lands on
                        // step 12 and amountEdit shows 1200.
                        ret = num;
                    }                                                    
                    Logger.debugWithTag(TAG, "num = " + num + ", ret = " + ret);
                    // Only one button shows the checked drawable at a time: the previous one is
                    // reset before the clicked one is marked.
                    if (selectedLvButton != null)
                        selectedLvButton.setBackgroundResource(R.drawable.sh_trade_check_n);
                    v.setBackgroundResource(R.drawable.sh_trade_check_d);
                    selectedLvButton = (Button) v;                                  
                    amountSeek.setProgress(ret / 100);                  
                }
            }                                                            
        };
        
        // An empty box is left alone. A decimal such as "250.5" is cut to 250 before amountStep is
        // taken off, and results below zero clamp to 0, so 50 becomes "0".
        amountMinusListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                String temp = amountEdit.getText().toString();
                
                if (temp.length() > 0)
                {
                    int value = 0;
                    try
                    {
                        value = Integer.parseInt(temp);
                    }
                    catch (Exception ex)
                    {
                        value = (int) Double.parseDouble(temp);
                    }
                    if (value < 0)
                    {
                        amountEdit.setText("0");
                    }
                    else
                    {
                        value -= amountStep;
                        if (value < 0)
                            value = 0;
                        amountEdit.setText(String.valueOf(value));
                    }
                }
            }
        };
        
        // Adds amountStep to the box, so "300" becomes "400". If either parse in the try fails,
        // both values are parsed again as doubles. The seek bar isn't moved, so the bar and the
        // box can disagree until the bar changes next.
        amountPlusListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                String temp = amountEdit.getText().toString();
                if (temp.length() > 0)
                {                                                       
                    int value = 0;
                    int max = 0;                
                
                    try
                    {
                        value = Integer.parseInt(temp);
                        max = Integer.parseInt(amountMaxText.getText().toString());
                    }
                    catch (Exception ex)
                    {
                        value = (int) Double.parseDouble(temp);
                        max = (int) Double.parseDouble(amountMaxText.getText().toString());
                    }
                    
                    {
                        value += amountStep;
                        amountEdit.setText(String.valueOf(value));
                    }
                }                                                                   
            }
        };
        
        // checkInput gates the dialog. The message lists the fund account, the shareholder account
        // for the current marketType, the code with its name and the quantity. Only the positive
        // button sends, through sendRequest(0); the negative button just closes.
        commitListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {                                            
                if (checkInput())
                {
                    new String();
                    String def_zjzh = "资金帐号：" + app.session.fundAccount + "\n";
                    String def_gdzh = "股东帐号：" + app.session.getShareholderAccount(marketType) + "\n";
                    String def_zqdm = "证券代码：" + codeEdit.getText().toString() + " (" + stockNameText.getText().toString()
                            + ")\n";
                    String def_hqsl = "还券数量：" + amountEdit.getText().toString() + " 股\n";
                    
                    String def_msg = def_zjzh + def_gdzh + def_zqdm + def_hqsl;
                    
                    def_msg += "\n您确认要委托吗？";
                    orderDialog = new AlertDialog.Builder(app.currentActivity).setTitle("委托确认").setMessage(def_msg).setPositiveButton(
                            "确定", new DialogInterface.OnClickListener()
                            {
                                
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    sendRequest(0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            
                        }
                    }).create();
                    orderDialog.show();                                        
                }
            }
        };
        
        // Clears the form without sending anything; the price box and the account label are left
        // as they are.
        resetListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
            	resetForm();                               
            }
        };
        
        // Needs queryTag from setFunctionID. It opens the query screen for functionId with the
        // tag's query_id, and only when app.mTradeTabHost_RZRQ exists.
        queryListener = new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                if (app.mTradeTabHost_RZRQ != null)
                {
                    Logger.debugWithTag(TAG, "m_btn_query_Listener--->type = " + functionId + ", query_id = " + queryTag.query_id);
                    app.mTradeTabHost_RZRQ.openTradeQuery(functionId, queryTag.query_id);
                }
            }
        };
        
        // Drives the automatic lookup: onTextChanged asks for the stock when the text goes from
        // fewer than six characters to exactly six. Typing, pasting or Enter-padding up to six
        // therefore triggers one request, while changing a character inside a six-character code
        // does not. beforeTextChanged records the earlier length and text for the other two
        // callbacks.
        codeWatcher = new TextWatcher()
        {                                                                           
            private int             beforeLength = 0, afterLength = 0;
            
            private CharSequence    lastText;
            
            private int             selectionStart;
            
            private int             selectionEnd;
            
            public void afterTextChanged(Editable s)
            {
                selectionStart = codeEdit.getSelectionStart();
                selectionEnd = codeEdit.getSelectionEnd();
                // When the text had exactly six characters before the change and lastText is now
                // longer than six, the character just before the cursor is deleted and the text is
                // set back on codeEdit, which keeps the code at six characters.
                if (lastText.length() > 6)
                {
                    if (beforeLength == 6)
                    {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        codeEdit.setText(s);
                        codeEdit.setSelection(tempSelection);
                    }
                }                               
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                beforeLength = s.length();
                lastText = s;                               
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Logger.debugWithTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + beforeLength + ", before=" + before);
                if (beforeLength < 6)
                {
                    afterLength = s.length();
                    if (afterLength == 6)
                    {
                        String str = s.toString();
                        autoRequestStock(str);
                    }
                }
            }
        };
        // Only logs each change; the quantity is never validated while typing, only in checkInput.
        amountWatcher = new TextWatcher()
        {                                                                           
            public void afterTextChanged(Editable arg0)
            {
            	
            }                   
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }   
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
               Logger.debugWithTag("amount", "[TextWatcher][onTextChanged]" + s);
            }                  
        };
       
    }
    
    /**
     * Empty here. tradeHandler's arg1 26, 134 and 20 branches call it after resetBusy.
     */
    public void clearState()
    {
    	
    }
    
    /**
     * Writing "" to codeEdit passes through codeWatcher without a lookup, since the new length
     * isn't six. setProgress(0) writes "0" into amountEdit again when the bar was above zero, and
     * the bar's maximum keeps its last value.
     */
    public void resetForm()
    {
        amountEdit.setText("0");
        codeEdit.setText("");
        stockNameText.setText("");
        amountMinText.setText("0");
        amountMaxText.setText("0");
        amountSeek.setProgress(0);
        availableFundsText.setText("0");
        availableQtyText.setText("0");
        if (tradeTypeSpinner != null)
            tradeTypeSpinner.setSelection(0);
        if(stockBoard != null)
        	stockBoard.clear();
    }
    
    /**
     * busy is set and progress shown before the request. The reply reaches tradeHandler because it
     * is set as the handler just before the call. An empty code returns early, leaving busy
     * untouched.
     */
    protected void autoRequestStock(String code)
    {
        if (code.length() <= 0)
        {
            Logger.errorWithTag("TAG", "autoRequestStock");                                         
            return;
        } 
        Logger.debugWithTag("TAG", "autoRequestStock code=" + code);
        // 立即查询
        busy = true;                   
        showProgress();                                                          
        app.tradeNet.setHandler(tradeHandler);    
        app.tradeNet.queryStatusByName(code, 0);                                                                          
    }
    
    /**
     * Sends the shareholder account of the current marketType, an empty second argument, the code,
     * the market and the quantity text exactly as typed. When called from the confirmation dialog,
     * checkInput has already required at least five code characters and a positive whole quantity.
     */
    protected void sendRequest(int mode)
    {
        Logger.debugWithTag(TAG, "SendRequest");
        String gdzh = app.session.getShareholderAccount(marketType);
        int market = marketType;
        String zqdm = codeEdit.getText().toString();
        String hqsl = amountEdit.getText().toString();
        
        busy = true;                   
        showProgress();                   
        app.tradeNet.setHandler(tradeHandler);                   
        Logger.errorWithTag(TAG, "sendRequest-->gdzh = " + gdzh + ", zqdm = " + zqdm + ", market = " + market
                + ", hqsl = " + hqsl);                                                 
        app.tradeNet.sendOrder(gdzh, "", zqdm, market, hqsl);                                   
    }
    
    /**
     * Called at the end of the arg1 20 branch, so marketType, subType, stockType and the price box
     * already hold the looked-up values. It returns quietly on an empty code, and unlike the other
     * requests it neither sets busy nor shows progress.
     */
    public void sendMaxNumQuery()
    {
        Logger.debugWithTag(TAG, "SendQueryMaxNumRequest");
        
        String zqdm = codeEdit.getText().toString();
        if (zqdm == null || zqdm.length() <= 0)
        {
            Logger.errorWithTag(TAG, "SendQueryMaxNumRequest--->zqdm==null!");
            return;
        }
        int market = marketType;
        
        app.tradeNet.setHandler(tradeHandler);
        String gdzh = app.session.getShareholderAccount(marketType); 
        String price = priceEdit.getText().toString();
        Logger.debugWithTag(TAG, "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = " + price);
        app.tradeNet.setHandler(tradeHandler);                               
        app.tradeNet.submitOrder(gdzh, market, zqdm, price, 53,
                subType, stockType, -1);
    }
    
    /**
     * The button is looked up, given backListener and made visible only on the first call.
     * backListener is a public field this class never assigns, so it needs a value from outside
     * before that first call, or the button gets a null click listener.
     */
    public void showBackButton()
    {
      
        if (backButton == null)
        {
            backButton = (Button) findViewById(R.id.button_back);
            backButton.setOnClickListener(backListener);
            backButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Codes shorter than five characters are refused and focus goes back to the code box. Five
     * characters pass this check even though the automatic lookup only starts at six.
     */
    protected boolean checkInput()
    {
        int wtsl = 0;

        if (codeEdit.getText().toString().length() < 5)
        {
            Logger.errorWithTag(TAG, "SendRequest->zqdm<5");
            MessageHelper.showDialog(context, "证券代码不正确！");
            codeEdit.requestFocusFromTouch();
            return false;
        }
        else
        {
            String temp = amountEdit.getText().toString();
            try
            {
                if (temp.length() > 0)
                    wtsl = Integer.valueOf(temp).intValue();
            }
            catch (NumberFormatException e)
            {
            }
            
            // An empty box or a non-integer such as "1.5" counts as quantity 0 and is rejected.
            if (wtsl <= 0)
            {
                Logger.errorWithTag(TAG, "SendRequest->wtsl<=0");
                MessageHelper.showDialog(context, "数量不正确！");
                amountEdit.requestFocusFromTouch();                                                         
                return false;
            }
            else
            {
                return true;
            }
        }                   
    }
    
    /**
     * A null value is accepted with only an error log. After that, the arg1 20 branch and
     * resetForm skip the board, but the quote handler would still call it.
     */
    public void setStockBoard(SH_TradeBuySell_StockBoard value)
    {
        if (value == null)
            Logger.errorWithTag(TAG, "StockBoard==null!");
        stockBoard = value;
    }
    
    /**
     * Setting a six-character code fires codeWatcher and thus the lookup; null or empty input is
     * ignored.
     */
    public void setCodeFromRQFZ(String value)
    {
        if (value == null || value.length() <= 0)
            return;
        Logger.debugWithTag(TAG, "setCodeFromRQFZ--->str = " + value);
        codeEdit.setText(value);
    }
    
    /**
     * Like setCodeFromRQFZ, but it first shows market 1's account. accountText must already exist,
     * so this has to be called after inflation.
     */
    public void initFromQuery(String str)
    {
        Logger.debugWithTag(TAG, "initFromQuery--->str = " + str);
        if (str == null || str.length() <= 0)
        {
            Logger.errorWithTag(TAG, "initFromQuery--->val==null");
            return;
        }
                      
        String accountNo = app.session.getShareholderAccount(1); 
        if (accountNo.length() > 0)
            accountText.setText(accountNo);

        codeEdit.setText(str);                   
    }
    
    /**
     * Stores the id and reloads its query tag, so the query button's visibility follows the new
     * function.
     */
    public void setFunctionID(int funcID)
    {
        functionId = funcID;
        refreshQueryButton();
    }
    
    /**
     * Looks up the tag named "f_" plus the id, so 7 gives "f_7". A query_id of zero or less hides
     * the button and a positive one shows it. A missing tag, or a button that isn't inflated yet,
     * leaves visibility unchanged, so setFunctionID has to come after onFinishInflate for this to
     * take effect.
     */
    private void refreshQueryButton()
    {
        queryTag = app.accountStore.getQueryTag("f_" + functionId); 
        if (queryTag == null)
        {
            Logger.errorWithTag(TAG, "initConfig--->m_tag_RZRQ_Query==null");
        }
        else
        {
            if (queryButton == null)
            {
                Logger.errorWithTag(TAG, "initConfig--->m_btn_query==null");
            }
            else
            {
                int visibility = (queryTag.query_id <= 0) ? View.GONE : View.VISIBLE;
                queryButton.setVisibility(visibility);
            }
        }
    }
    
}
