/*
 * Runs one trading screen that handles bank-securities transfer in or out, bank balance query,
 * transfer between fund ledgers, fund collection, and two paged history lists, chosen by the
 * "function_id" intent extra. onCreate maps that id to tradeType and a layout, loads the column
 * configuration, builds listeners and then views, draws the list header, sends the first request
 * and fills the pickers. Requests go out through app.tradeNet with messageHandler attached, and
 * replies come back as messages that the handler routes to onUpdateData, onErrorMessage and the
 * lock, timeout and disconnect handlers. Shared state includes response, listData/listItems with
 * the startPos paging cursor, the loading flag, and app-wide fields such as skipNextRequest and
 * the trade column labels.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Holds the widgets of every screen variant together. The chosen layout decides which of them
 * exist, so lookups for views that a layout lacks return null, and some later code checks for
 * that.
 */
public class TradeTransferActivity_Base extends Activity
{
  protected Context context;
  protected QLMobile app;
  
  protected TextView titleView; 
  protected Button backButton;
  protected View.OnClickListener backClickListener;   
  protected Button queryButton;
  protected View.OnClickListener queryClickListener;  
  public Button commitButton;
  public View.OnClickListener commitClickListener;  
  public Button resetButton;
  public View.OnClickListener resetClickListener;
  public Button trackButton;
  public View.OnClickListener trackClickListener;
  
  /**
   * Read once in onCreate from the intent. The values 300 to 305 pick the screen, and sendRequest
   * branches on this field rather than on tradeType.
   */
  protected int functionId = 0; 
  protected int functionType;
  /**
   * Set only in onCreate from functionId. It drives the branches in initViews,
   * preparePasswordFields, validateInput, the commit listener and the scroll paging.
   */
  public int tradeType = 5; // 2: 转入; 3: 转出; 4: 余额查询; 5: 转账流水; 6: 三方存管; 7: 三方存管流水
  protected HVListView listView;
  protected TradeListAdapter listAdapter;
  protected ArrayList<TradeListItemView.CellList> listItems;
  protected ArrayList<Map<String,String>> listData;  
  protected AdapterView.OnItemClickListener itemClickListener;
  protected AbsListView.OnScrollListener scrollListener;
  /**
   * Set to true when a page request goes out. Only setLoadingState(false) clears it.
   */
  protected boolean loading;
  /**
   * Total record count, taken from app.tradeResultCode when a list reply arrives. Scroll paging
   * stops asking for more once the adapter count reaches it.
   */
  protected int total_num;
  protected int visibleCount = 0;
  protected int firstVisibleItem = 0;
  protected int itemCount = 0;
  protected int pageSize = 50;
  /**
   * Index in listData where the next reply's first row is written. A full refresh (flag != 0)
   * resets it to 0, and an idle scroll moves it past the last visible row.
   */
  protected int startPos = 0;
  
  /**
   * Parallel arrays from the column configuration: heads holds header texts, valueNames holds row
   * map keys, and fieldTypes holds the field indexes read from the response. Entry i of each
   * describes the same column.
   */
  public CharSequence[] heads;
  public CharSequence[] valueNames;
  public int[] fieldTypes; 
  
  public Spinner m_spinner_bank;
  public AdapterView.OnItemSelectedListener m_spinner_bankListener;
  public ArrayAdapter<String> m_spinner_bankAdapter;
  public Spinner m_spinner_money;
  public AdapterView.OnItemSelectedListener m_spinner_moneyListener;
  public ArrayAdapter<String> m_spinner_moneyAdapter;
  public EditText m_edit_money;  
  public EditText m_edit_bank_password;    
  public EditText m_edit_money_password;  
  
  public ArrayList<String> m_arraylist_money = new ArrayList<String>(); 
  public ArrayList<String> m_arraylist_bank = new ArrayList<String>();
  
  /**
   * Positions last reported by the bank and currency spinner listeners. findBankInfo reads
   * m_money_select to pick the currency text.
   */
  public int m_bank_select;
  public int m_money_select;
  /**
   * BankInfo that matches the chosen bank and currency. The transfer and balance branches of
   * sendRequest read its codes, so findBankInfo must have set it first.
   */
  public FundAccount.BankInfo m_selectedBankInfo;
  
  /**
   * Latest reply. onUpdateData replaces it with msg.obj, and buildRowData reads its rows.
   */
  protected TradeResponse response = new TradeResponse();
  protected Dialog m_progressDialog;
  
  public Spinner m_spinner_out;
  public Spinner m_spinner_in;
  public AdapterView.OnItemSelectedListener m_spinner_out_Listener;
  public AdapterView.OnItemSelectedListener m_spinner_in_Listener;
  public ArrayAdapter<String> m_spinner_out_Adapter;
  public ArrayAdapter<String> m_spinner_in_Adapter;  
  public Spinner m_spinner_sfcg_money;
  public AdapterView.OnItemSelectedListener m_spinner_sfcg_money_Listener;
  public ArrayAdapter<String> m_spinner_sfcg_money_Adapter;
  /**
   * Labels shaped like "入:acct(name)" and "出:acct(name)", with a "*" after the colon for the main
   * account. getAccountFromSpinner parses the account back out of them.
   */
  public ArrayList<String> m_arraylist_in = new ArrayList<String>(); 
  public ArrayList<String> m_arraylist_out = new ArrayList<String>(); 
  public ArrayList<String> m_arraylist_sfcg_money = new ArrayList<String>();
  public EditText m_edit_sfcg_money;  
  public EditText m_edit_sfcg_money_password;  
  /**
   * Positions from the ledger spinner listeners, used by sendRequest to pick the out and in
   * labels.
   */
  public int m_out_select;
  public int m_in_select;
  public int m_sfcg_money_select;
  
  /* 数据加载参数 */
  ColumnConfig m_function;
  
  /**
   * Runs on the main thread. Codes 200 to 204 and 210 come from the network layer and list adapter
   * it is given, and 212 is also posted by this class's own lock, timeout and disconnect dialogs.
   */
  protected Handler messageHandler = new Handler()
  {    
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {        
      	case 200:
        {
    	  onUpdateData(msg);
          break;
        }
      	case 201:
        {
          onErrorMessage(msg);
          break;
        }
      	case 202:
        {
          onLock(msg);
          break;
        }
      	case 203:
        {
          onTimeout(msg);
          break;
        }
      	case 204:
        {
           onDisconnect(msg);
           break;
        }      	
        case 210:
        {
          openDetailActivity(msg);
          break;
        }        
        // Ends the trade session in the main activity, then closes this screen.
        case 212: // 自动退出
        {
        	app.mainActivity.exitTrade();
            finish();
          break;
        }
      }
      super.handleMessage(msg);
    }
  };

  /** Called when the activity is first created. */
  @Override 
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    app = (QLMobile) getApplication();
    context = this;
     
    // The launching intent must carry an extras bundle holding "function_id".
    this.functionId = this.getIntent().getExtras().getInt("function_id"); 
    Logger.debugWithTag("TradeTransferActivity_Base","onCreate--->function_id = " + functionId);
    // Runs before setContentView because the title, functionType and the header built by
    // setupHeader all read m_function and heads.
    loadFunctionInfo();    
    // Ids 300, 301, 302 and 304 share the form layout, while 303 and 305 use list-only layouts.
    // That is why many later lookups may return null.
    if(functionId == 300)  {
    	this.tradeType = 2; 
        this.setContentView(R.layout.sh_trade_transfer_base);
    }
    else if(functionId == 301)  {
    	this.tradeType = 3;
        this.setContentView(R.layout.sh_trade_transfer_base);
    }
    else if(functionId == 302)  {
    	this.tradeType = 4;
        this.setContentView(R.layout.sh_trade_transfer_base);
    }
    else if(functionId == 304)  {
    	this.tradeType = 6;
        this.setContentView(R.layout.sh_trade_transfer_base);
        // Only the ledger screen (tradeType 6) switches the tab visibility, showing the ledger tab
        // and the collect button.
        updateTabVisibility();
    }
    else if(functionId == 303)  {
    	this.tradeType = 5;
        this.setContentView(R.layout.sh_trade_transfer_querytransfer);
    }  
    else if(functionId == 305)  {
    	this.tradeType = 7;
        this.setContentView(R.layout.sh_trade_sfcg_querydetail);
    }  
    
    functionType = m_function.info.functionType;
    TextView tv = (TextView)findViewById(R.id.title);
    tv.setText(m_function.info.title);
        
    // initListeners has to run first, because initViews attaches the listener fields to the
    // buttons. In the other order the buttons would receive null listeners.
    initListeners();    
    initViews();
    // setupHeader uses listView, which initViews looks up, so this call has to come after it.
    setupHeader();
    // Form screens start by loading the fund list, and the history screens load their records.
    // Flag 1 means a fresh load from position 0.
    if(functionId == 300)
    	sendQueryFundRequest(1);
    else if(functionId == 301)
    	sendQueryFundRequest(1);
    else if(functionId == 302)
    	sendQueryFundRequest(1);
    else if(functionId == 304)
    	sendQueryFundRequest(1);
    else if(functionId == 303)
    	sendRequest(1);
    else if(functionId == 305)
    	sendRequest(1);
   
    // The listeners are created before initSpinners, which attaches them. A bank or out-account
    // selection made there then fills the dependent currency and in-account pickers.
    createSpinnerListeners();
    initSpinners();    
  }

  @Override 
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * Builds a fixed first header cell 100 wide and a scrolling header holding the other columns at
   * 100 each. With 5 heads, item1 is 100 wide, item_head is 400 wide, and the list is told it is
   * 400 wide.
   */
  protected void setupHeader()
  {
	  LinearLayout hv_head = (LinearLayout)findViewById(R.id.listHeader);// 单独固定列
	  hv_head.removeAllViews();
	  LayoutInflater mInflater = LayoutInflater.from(context);
	  // 初始化第一个单元格头
	  LinearLayout head = (LinearLayout)mInflater.inflate(R.layout.tradehv_list_item, null); 
	  LinearLayout item1 = (LinearLayout)head.findViewById(R.id.item1); 
	  LinearLayout item_head = (LinearLayout)head.findViewById(R.id.head);
	  head.setVerticalGravity(Gravity.CENTER);
	  item1.setVerticalGravity(Gravity.CENTER);
	  item_head.setVerticalGravity(Gravity.CENTER);
	  ViewGroup.LayoutParams ll_lp = item1.getLayoutParams();
	  // 100 matches the cell width that buildListItem gives every row cell, which keeps headers
	  // and cells aligned.
	  ll_lp.width = 100;
	  item1.removeAllViews();
	  item1.setLayoutParams(ll_lp);
	  item1.setPadding(0, 0, 0, 0);
	  // 初始化其他头单元格
	  ll_lp = item_head.getLayoutParams();
	  // The scrolling part holds every column except the first, so its width is (columns - 1)
	  // times 100.
	  int width = (heads.length-1)*100;
	  ll_lp.width = width;
	  item_head.setLayoutParams(ll_lp);
	  if(heads != null){
		TextView txtValue = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
		txtValue.setGravity(Gravity.CENTER);
		// Headers of 8 or more characters get the small font, and shorter ones get the medium
		// font.
		if(heads[0].length() >= 8)
			txtValue.setTextSize((int)getResources().getDimension(R.dimen.font_small));
		else
			txtValue.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
		txtValue.setText(heads[0]); 
		item1.addView(txtValue, lp);
		for(int i=1;i<heads.length;i++){
			txtValue = new TextView(context);
			lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
			 txtValue.setGravity(Gravity.CENTER);
			 if(heads[i].length() >= 8)
				 txtValue.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			 else 
				 txtValue.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			 txtValue.setText(heads[i]);
			 item_head.addView(txtValue, lp);		
		}
	  } else {
		  Logger.errorWithTag("TradeTransferActivity_Base", "heads==null!");
	  }
	  hv_head.addView(head);
	  // hv滚动头赋值
	  listView.headerView = item_head;
	  listView.setWidth(ll_lp.width);
  }
  
  /**
   * Each block runs only while its view field is still null, so repeat calls do not look up or
   * rebind views again.
   */
  protected void initViews() 
  {
	  if (titleView == null) 
	  {
		  titleView = (TextView)findViewById(R.id.title);
	  }
	  
	  if (backButton == null) 
	  {
		  // Every layout used here is expected to contain btn_back and btn_query, because they are
		  // bound without a null check.
		  backButton = (Button)findViewById(R.id.btn_back);
		  backButton.setOnClickListener(backClickListener);
	  }
	  
	  if (queryButton == null) 
	  {
		  queryButton = (Button)findViewById(R.id.btn_query);
		  queryButton.setOnClickListener(queryClickListener);
	  }
	  
	  if(m_edit_money==null && m_edit_bank_password==null && m_edit_money_password==null){
		  m_edit_money = (EditText)findViewById(R.id.edit_money);
		  m_edit_bank_password = (EditText)findViewById(R.id.edit_bank_password);
		  m_edit_money_password = (EditText)findViewById(R.id.edit_money_password);
	  }
	  
	  // The commit, reset and collect buttons exist only on the form layout. On the list layouts
	  // commitButton stays null and this setup is skipped.
	  if(this.commitButton==null && this.resetButton==null){
		  this.commitButton = (Button)this.findViewById(R.id.button_commit);
		  if(this.commitButton != null){
			  this.commitButton.setOnClickListener(this.commitClickListener);
			  TextView txt_3 = (TextView)this.findViewById(R.id.txt_3);
			  
			  // The button colour and text and the amount label follow the operation: red "OK" for
			  // transfer in, green "OK" for transfer out, "Query" for the balance check.
			  if(this.tradeType == 2)  {
				  this.commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				  this.commitButton.setText("确  定");
				  txt_3.setText("转入金额");
			  }
			  else if(this.tradeType == 3)  {
				  this.commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
				  this.commitButton.setText("确  定");
				  txt_3.setText("转出金额");
			  }
			  else if(this.tradeType == 4)  {
				  this.commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				  this.commitButton.setText("查  询");
				  txt_3.setText("资金余额");
				  m_edit_money.setEnabled(false); 
				  m_edit_money.setFocusable(false);
				  m_edit_money.setFocusableInTouchMode(false);
				  View row_money = (View)this.findViewById(R.id.table_row_money);
				  row_money.setVisibility(View.GONE);
			  }
			  else if(this.tradeType == 6)  {
				  this.commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				  this.commitButton.setText("确  定");
				  txt_3.setText("转出金额");
			  }
		  }
		  this.resetButton = (Button)this.findViewById(R.id.button_reset);
		  if(this.resetButton != null)
			  this.resetButton.setOnClickListener(this.resetClickListener);
		  
		  this.trackButton = (Button)this.findViewById(R.id.button_guiji);
		  if(this.trackButton != null)
			  this.trackButton.setOnClickListener(this.trackClickListener);
	  }
	  
	  // Runs only once. loadListData fills listItems later and then notifies listAdapter.
	  if(this.listView == null){
		  listView = (HVListView)findViewById(R.id.listview);
		  listItems = new ArrayList<TradeListItemView.CellList>();
		  listData = new ArrayList<Map<String,String>>();
		  listAdapter = new TradeListAdapter(app, context, messageHandler, listView, listItems, 32);
		  listView.setAdapter(listAdapter);	
		  // The adapter stays in its loading state until setLoadingState(false) runs on a reply or
		  // error.
		  listAdapter.setLoading(true);
		  listView.setOnScrollListener(scrollListener);
	  }
	  
	  if(this.m_edit_sfcg_money==null && this.m_edit_sfcg_money_password == null){
		  this.m_edit_sfcg_money = (EditText)this.findViewById(R.id.edit_sfcg_money);
		  this.m_edit_sfcg_money_password = (EditText)this.findViewById(R.id.edit_sfcg_money_password);
	  }
  }
  
  /**
   * Shows the bank-transfer tab for tradeType 2, 3 and 4, and the ledger tab plus the collect row
   * for tradeType 6. Other values leave visibility unchanged.
   */
  protected void updateTabVisibility()
  {
	  View layoutYZZZ = (View)this.findViewById(R.id.layout_tab_yzzz);
	  View layoutSFCG = (View)this.findViewById(R.id.layout_tab_sfcg);
	  View layoutTrack = (View)this.findViewById(R.id.layout_guiji);
	  
	  if(this.tradeType==2 || this.tradeType==3 || tradeType==4)  {
		  layoutYZZZ.setVisibility(View.VISIBLE);
		  layoutSFCG.setVisibility(View.GONE);
		  layoutTrack.setVisibility(View.GONE);
	  }else if(this.tradeType==6)  {
		  layoutYZZZ.setVisibility(View.GONE);
		  layoutSFCG.setVisibility(View.VISIBLE);
		  layoutTrack.setVisibility(View.VISIBLE);
	  }
  }

  protected void initListeners() 
  {
	  this.backClickListener = new View.OnClickListener() {
          public void onClick(View v) {
        	  finish();
          }
      };
      
      // Reloads the column configuration, then sends a full refresh (flag 1) of the list behind
      // the current screen.
      this.queryClickListener = new View.OnClickListener(){
		  public void onClick(View v) {
			  loadFunctionInfo();
			  if(tradeType==5 || tradeType==7)
				  sendRequest(1);
			  else
				  sendQueryFundRequest(1);
		  }
	  };
      
      // onScroll only records the visible range. The fetch decision is made when scrolling stops.
      this.scrollListener = new AbsListView.OnScrollListener(){
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				TradeTransferActivity_Base.this.firstVisibleItem = firstVisibleItem;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){					
					itemCount = listAdapter.getCount(); 
					// Example: with total_num 120, 50 items loaded, first visible 40 and 10
					// visible, startPos becomes 50. A flag-0 request keeps existing rows, and the
					// reply is written from index 50.
					if(itemCount < total_num)
					{
						// The loading indicator is turned on only when the old cursor is not past
						// the first visible row.
						if(startPos <= firstVisibleItem){
							loading = true;
							listAdapter.setLoading(true);
						}
					    pageSize = 50;
					    startPos = firstVisibleItem+visibleCount;
					    if(tradeType==5 || tradeType==7)
					    	sendRequest(0);
					    else
					    	sendQueryFundRequest(0);
					}
				}

			}
	  	};
	  	  
	  	// A click made while the list is scrolling is only logged, and any other click does
	  	// nothing.
	  	itemClickListener = new AdapterView.OnItemClickListener() {
	  		public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
	  			if(listView.scrollState == HVListView.SCROLLING){
	  				Logger.infoWithTag("TradeTransferActivity_Base", "onItemClick--->Scrolling");
	  			}
	  		}
	  	};
	  	
	  	this.commitClickListener = new View.OnClickListener(){
			  public void onClick(View v) {
				  if(validateInput()){  
					  // The balance query and the ledger transfer are sent straight away. Transfer
					  // in and out first show a confirmation with the bank, currency, amount and
					  // direction.
					  if(tradeType==4 || tradeType==6)
						  sendRequest(1);
					  else{
						   String text = new String();
						   text = "银行：" + m_spinner_bank.getSelectedItem().toString() + "\n";
						   text += "币种：" + m_spinner_money.getSelectedItem().toString() + "\n";
						   text += "金额：" + m_edit_money.getText().toString() + "\n";
						   if(tradeType==2)
							   text += "交易类别：转入\n";
						   else if(tradeType==3)
							   text += "交易类别：转出\n";
						   text += "\n您确认要转账吗？";
						   new AlertDialog.Builder(TradeTransferActivity_Base.this.context)
				           .setTitle("转账确认")
				           .setMessage(text)
				           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	// The request is sent only from the OK button, and Cancel just
				                	// closes the dialog.
				                	sendRequest(1);
				                }
				           })
				           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                }
				           })
				           .create().show();
					  }
				  }
			  }
		};
	  	
	    this.resetClickListener = new View.OnClickListener(){
			  public void onClick(View v) {
				  resetForm();
			  }
		};
	  	
	  	this.trackClickListener = new View.OnClickListener(){
			  public void onClick(View v) {
				  // Collecting needs both a type-0 and a type-1 account. When one is missing,
				  // hasTransferAccount shows its own message and the confirmation is not shown.
				  if(hasTransferAccount()){
					  new AlertDialog.Builder(context)
		                 .setTitle("资金归集")
		                 .setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？")
		                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int whichButton) {
		                    	 sendCollectRequest(1);
		                     }
		                 })
		                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int whichButton) {
		                     }
		                 })
		                 .create().show();
				  }
			  }
		};
	  
  }

  public void initSpinners(){
	  // looked up before the first selections, whose listeners fill them (Robolectric runs a listener at once)
	  m_spinner_money = (Spinner) this.findViewById(R.id.spinner_money);
	  m_spinner_in = (Spinner) this.findViewById(R.id.spinner_sfcg_in);
	  m_spinner_sfcg_money = (Spinner) this.findViewById(R.id.spinner_sfcg_money);
	  // The bank choices are the keys of the session's bank-to-currencies map, in that map's
	  // iteration order.
	  m_spinner_bank = (Spinner) this.findViewById(R.id.spinner_bank);
	  if(m_spinner_bank != null)
	  {
		  m_arraylist_bank.clear();
		  for (Map.Entry<String, ArrayList<String>> entry : app.session.bankCurrencies.entrySet()) 
		  { 
		      Object key = entry.getKey(); 
		      m_arraylist_bank.add((String)key);
		  }
		  m_spinner_bankAdapter = new ArrayAdapter<String>(context,
				  android.R.layout.simple_spinner_item, m_arraylist_bank);
		  m_spinner_bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  m_spinner_bank.setAdapter(m_spinner_bankAdapter);			  
		  m_spinner_bank.setOnItemSelectedListener(m_spinner_bankListener);
		  // Choosing the first bank runs the bank listener, which builds the currency picker for
		  // that bank and resolves the BankInfo.
		  m_spinner_bank.setSelection(0);
	  }
	  
	  m_spinner_money = (Spinner) this.findViewById(R.id.spinner_money);
	  if(m_spinner_money != null)
	  {	  
	  }
	  
	  // 三方存管
	  m_spinner_out = (Spinner) this.findViewById(R.id.spinner_sfcg_out);
	  if(m_spinner_out != null)
	  {
		  m_arraylist_out.clear();
		  String accountName = new String();
		  // Every transfer account becomes an out choice, and the main account is marked with "*".
		  // For example, main account "123" named "A" becomes "出:*123(A)".
		  for (FundAccount.TransferAccount ta : app.session.transferAccounts) 
		  { 
			  if(ta.account.equals(app.session.mainAccount))
		          accountName = "出:*" + ta.account + "(" + ta.accountName + ")";
			  else
				  accountName = "出:" + ta.account + "(" + ta.accountName + ")";
		      m_arraylist_out.add(accountName);
		  }
		  m_spinner_out_Adapter = new ArrayAdapter<String>(context,
				  android.R.layout.simple_spinner_item, m_arraylist_out);
		  m_spinner_out_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  m_spinner_out.setAdapter(m_spinner_out_Adapter);			  
		  m_spinner_out.setOnItemSelectedListener(m_spinner_out_Listener);
		  // Selection happens only when there are entries. Selecting runs the out listener, which
		  // builds the in-account and currency lists.
		  if(m_spinner_out.getCount()>0)
		      m_spinner_out.setSelection(0);
	  }
	  
	  m_spinner_in = (Spinner) this.findViewById(R.id.spinner_sfcg_in);	  
	  if(m_spinner_in != null)
	  {
	  }
	  
	  m_spinner_sfcg_money = (Spinner) this.findViewById(R.id.spinner_sfcg_money);	  
	  if(m_spinner_sfcg_money != null)
	  {
	  }	  

  }
  
  public void createSpinnerListeners(){
	  m_spinner_moneyListener = new AdapterView.OnItemSelectedListener() {
		    
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		        int position, long id) {
		    	// A new currency choice resolves the matching BankInfo again, which also resets
		    	// the password rows.
		    	m_money_select = position;
		        findBankInfo();

		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		      Logger.debugWithTag("TradeTransferActivity_Base", "money->onNothingSelected");
		    }
	  };
	  
	  m_spinner_bankListener = new AdapterView.OnItemSelectedListener() {
		    
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		        int position, long id) {
		    	
		    	// The bank name always comes from the same map's keys, so the lookup below finds a
		    	// currency list. A shallow copy of that list is shown, so the session's list
		    	// itself is not modified.
		    	m_bank_select = position;
		    	String bank = m_arraylist_bank.get(m_bank_select);
		    	Logger.debugWithTag("TradeTransferActivity_Base", "bank select = " + position + ", name = " + bank);
		    	// This clears the previous copy, not the session's list, because m_arraylist_money
		    	// is then pointed at a new clone.
		    	m_arraylist_money.clear();
		    	m_arraylist_money = (ArrayList<String>)(app.session.bankCurrencies.get(bank)).clone();
		    	m_spinner_moneyAdapter = new ArrayAdapter<String>(context,
		    			  android.R.layout.simple_spinner_item, m_arraylist_money);
		    	m_spinner_moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    	m_spinner_money.setAdapter(m_spinner_moneyAdapter);			  
		    	m_spinner_money.setOnItemSelectedListener(m_spinner_moneyListener);
		    	// Selecting the first currency runs the currency listener, which calls
		    	// findBankInfo.
		    	m_spinner_money.setSelection(0);

		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		      Logger.debugWithTag("TradeTransferActivity_Base", "bank->onNothingSelected");
		    }
	  };

	  m_spinner_sfcg_money_Listener = new AdapterView.OnItemSelectedListener() {
		    
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		        int position, long id) {
		    	m_sfcg_money_select = position;
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		      Logger.debugWithTag("TradeTransferActivity_Base", "money->onNothingSelected");
		    }
	  };
	  
	  m_spinner_in_Listener = new AdapterView.OnItemSelectedListener() {
		    
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		        int position, long id) {
		    	
		    	m_in_select = position;
		    	// The account is parsed here only for the log line.
		    	String in = getAccountFromSpinner(m_arraylist_in.get(m_in_select));
		    	Logger.debugWithTag("TradeTransferActivity_Base", "in select = " + position + ", name = " + in);
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		      Logger.debugWithTag("TradeTransferActivity_Base", "in->onNothingSelected");
		    }
	  };
	  
	  m_spinner_out_Listener = new AdapterView.OnItemSelectedListener() {
		    
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		        int position, long id) {
		    	
		    	m_out_select = position;
		    	String out = getAccountFromSpinner(m_arraylist_out.get(m_out_select));
		    	Logger.debugWithTag("TradeTransferActivity_Base", "out select = " + position + ", name = " + out);
		    	// Accounts whose number equals the chosen out account, ignoring case, add their
		    	// currency names. All other accounts become in-account choices. Example: accounts
		    	// 111/CNY, 111/USD and 222 with out 111 give two currencies and the single in
		    	// choice "入:222(...)".
		    	m_arraylist_in.clear();
		    	m_arraylist_sfcg_money.clear();
		    	String accountName = new String();
	  			for (FundAccount.TransferAccount ta : app.session.transferAccounts) 
	  			{ 
	  				if(out.compareToIgnoreCase(ta.account) == 0){
	  					m_arraylist_sfcg_money.add(ta.currencyName); // 出账户可选币种
	  				}else{
	  					if(ta.account.equals(app.session.mainAccount)) // 入账户可选账户
	  				        accountName = "入:*" + ta.account + "(" + ta.accountName + ")";
	  					else
	  						accountName = "入:" + ta.account + "(" + ta.accountName + ")";
	  			        m_arraylist_in.add(accountName);
	  				}
	  			}
		    	m_spinner_in_Adapter = new ArrayAdapter<String>(context,
		    			  android.R.layout.simple_spinner_item, m_arraylist_in);
		    	
		    	m_spinner_in_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    	m_spinner_in.setAdapter(m_spinner_in_Adapter);			  
		    	m_spinner_in.setOnItemSelectedListener(m_spinner_in_Listener);
		    	// Both pickers select their first entry only when they have entries, and each
		    	// selection updates its position field.
		    	if(m_spinner_in.getCount()>0)
		    		m_spinner_in.setSelection(0);
		    	
		    	m_spinner_sfcg_money_Adapter = new ArrayAdapter<String>(context,
		    			android.R.layout.simple_spinner_item, m_arraylist_sfcg_money);
		    	m_spinner_sfcg_money_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    	m_spinner_sfcg_money.setAdapter(m_spinner_sfcg_money_Adapter);			  
		    	m_spinner_sfcg_money.setOnItemSelectedListener(m_spinner_sfcg_money_Listener);
		    	if(m_spinner_sfcg_money.getCount()>0)
		    		m_spinner_sfcg_money.setSelection(0);   	

		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		      Logger.debugWithTag("TradeTransferActivity_Base", "out->onNothingSelected");
		    }
	  };
	  
  }

  /**
   * Returns the text between the colon (skipping an optional "*") and the first "(". Example:
   * "入:*123(A)" puts pos at 2, sees '*', moves to 3, and returns substring(3,6) = "123". The label
   * must contain a "(" after the colon.
   */
  protected String getAccountFromSpinner(String str){
	  Logger.debugWithTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->str = " + str);
	  int pos = str.indexOf(":");
	  pos += 1;
	  if(str.charAt(pos)=='*')
		  pos += 1;
	  String s = str.substring(pos, str.indexOf("("));
	  Logger.debugWithTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->ret = " + s);
	  return s;
  }
  
  /**
   * Clears both the bank-transfer and the ledger fields and resets every picker, so it relies on
   * the form layout having all of them. findBankInfo restores the password rows for the current
   * bank.
   */
  public void resetForm(){
	  m_edit_money.setText("");
	  m_edit_bank_password.setText("");
	  m_edit_money_password.setText("");
	  m_spinner_bank.setSelection(0);
	  m_spinner_money.setSelection(0);
	  findBankInfo();
	  
	  m_edit_sfcg_money.setText("");
	  m_edit_sfcg_money_password.setText("");
	  if(m_spinner_out.getCount()>0)
		  m_spinner_out.setSelection(0);
	  if(m_spinner_in.getCount()>0)
		  m_spinner_in.setSelection(0);
	  if(m_spinner_sfcg_money.getCount()>0)
		  m_spinner_sfcg_money.setSelection(0);
  }
  
  /**
   * Looks through the first bankCount entries for one whose currency name (hbmc) and bank name
   * (yhmc) match the current selection, ignoring case. The first match wins, and entries with an
   * empty name are skipped. If nothing matches, the previous m_selectedBankInfo stays.
   */
  protected void findBankInfo(){
	  if(this.m_spinner_bank.getSelectedItem() == null){
		  Logger.errorWithTag("TradeTransferActivity_Base", "bank is null!");
		  return;
	  }
	  String bank = this.m_spinner_bank.getSelectedItem().toString();
	  // With an empty currency list there is nothing to match, so the method returns early.
	  if(m_arraylist_money.size() <= 0)
	  {
		  Logger.errorWithTag("TradeTransferActivity_Base", "money is null!");
		  return;
	  }
	  String money = m_arraylist_money.get(m_money_select);
	  Logger.debugWithTag("TradeTransferActivity_Base", "bank = " + bank + ", money = " + money);
	  for(int i = 0; i < app.session.bankCount; i++)
	  {
		  
		  FundAccount.BankInfo bi = app.session.bankInfos.get(i);
		  if((bi.hbmc.length()<=0) || (bi.yhmc.length()<=0)){
			  Logger.errorWithTag("TradeTransferActivity_Base", "bi.hbmc || bi.yhmc is null!");
			  continue;
		  }
		  if( (bi.hbmc.compareToIgnoreCase(money)==0) && (bi.yhmc.compareToIgnoreCase(bank)==0) )
		  {
			  m_selectedBankInfo = bi; 
			  preparePasswordFields(bi);
			  return;
		  }
	  }
  }
  
  /**
   * For each password type, flag 0 hides the row and flags 1 and 2 choose the label (query
   * password or fund password). For the balance query, flag 3 means the balance cannot be queried:
   * the row is hidden, a message is shown and commit is disabled.
   */
  protected void preparePasswordFields(FundAccount.BankInfo bi)
  {
    if (null == bi) return;
    Logger.debugWithTag("TradeTransferActivity_Base", "prepPasswordCtrls, "
            + "cxmm_flag=" + bi.cxmmFlag
            + ", qsmm_flag=" + bi.qsmmFlag
            + ", yzq_yhmm_flag=" + bi.yzqYhmmFlag
            + ", yzq_zjmm_flag=" + bi.yzqZjmmFlag
            + ", qzy_yhmm_flag=" + bi.qzyYhmmFlag
            + ", qzy_zjmm_flag=" + bi.qzyZjmmFlag);

    View row_money_password = findViewById(R.id.table_row_money_password); // 证券
    View row_bank_password = findViewById(R.id.table_row_bank_password); // 银行
    TextView bank_password_hint_txt = (TextView) findViewById(R.id.txt_4);
    TextView money_password_hint_txt = (TextView) findViewById(R.id.txt_5);

    // 初始化
	m_edit_money.setText("");
	m_edit_bank_password.setText("");
	m_edit_money_password.setText("");
    
    if(this.tradeType==2){ // 银证转入
    	if(bi.yzqYhmmFlag == 0){ // "不需输入"
	        row_bank_password.setVisibility(View.GONE);
	    } else { 
	    	row_bank_password.setVisibility(View.VISIBLE);
	    	if(bi.yzqYhmmFlag == 1){
	    		bank_password_hint_txt.setText("银行查询密码");
	    	}else if(bi.yzqYhmmFlag == 2){
	    		bank_password_hint_txt.setText("银行资金密码");
	    	}
	    }
	    if(bi.yzqZjmmFlag == 0){ // "不需输入"
	    	row_money_password.setVisibility(View.GONE);
	    } else {
	    	row_money_password.setVisibility(View.VISIBLE);
	    	if(bi.yzqZjmmFlag == 1){
	    		money_password_hint_txt.setText("券商资金密码");
	    	}else if(bi.yzqZjmmFlag == 2){
	    		money_password_hint_txt.setText("券商交易密码");
	    	}	        	
	    }
    }else if(this.tradeType==3){ // 银证转出
    	if(bi.qzyYhmmFlag == 0){ // "不需输入"
	        row_bank_password.setVisibility(View.GONE);
	    } else { 
	    	row_bank_password.setVisibility(View.VISIBLE);
	    	if(bi.qzyYhmmFlag == 1){
	    		bank_password_hint_txt.setText("银行查询密码");
	    	}else if(bi.qzyYhmmFlag == 2){
	    		bank_password_hint_txt.setText("银行资金密码");
	    	}
	    }
	    if(bi.qzyZjmmFlag == 0){ // "不需输入"
	    	row_money_password.setVisibility(View.GONE);
	    } else {
	    	row_money_password.setVisibility(View.VISIBLE);
	    	if(bi.qzyZjmmFlag == 1){
	    		money_password_hint_txt.setText("券商资金密码");
	    	}else if(bi.qzyZjmmFlag == 2){
	    		money_password_hint_txt.setText("券商交易密码");
	    	}	        	
	    }
    }else if(this.tradeType==4){ // 银行余额查询
    	// The balance query uses cxmmFlag and qsmmFlag instead of the transfer flags.
    	if(bi.cxmmFlag == 0){ // "不需输入"
	        row_bank_password.setVisibility(View.GONE);
	    } else if(bi.cxmmFlag == 3){ // 不可查
	    	row_bank_password.setVisibility(View.GONE);
	    	MessageHelper.showDialog(this.context, "银行资金余额不可查！");
	    } else { 
	    	row_bank_password.setVisibility(View.VISIBLE);
	    	if(bi.cxmmFlag == 1){
	    		bank_password_hint_txt.setText("银行查询密码");
	    	}else if(bi.cxmmFlag == 2){
	    		bank_password_hint_txt.setText("银行资金密码");
	    	}
	    }
	    if(bi.qsmmFlag == 0){ // "不需输入"
	    	row_money_password.setVisibility(View.GONE);
	    } else if(bi.qsmmFlag == 3){ // 不可查
	    	row_money_password.setVisibility(View.GONE);
	    	MessageHelper.showDialog(this.context, "银行资金余额不可查！");
	    } else {
	    	row_money_password.setVisibility(View.VISIBLE);
	    	if(bi.qsmmFlag == 1){
	    		money_password_hint_txt.setText("券商资金密码");
	    	}else if(bi.qsmmFlag == 2){
	    		money_password_hint_txt.setText("券商交易密码");
	    	}	        	
	    }
	    // Commit is disabled if either flag is 3 and enabled otherwise. Only the balance query
	    // changes it, so the transfer screens keep the button enabled.
	    this.commitButton.setEnabled(!((bi.cxmmFlag==3) || (bi.qsmmFlag==3)));
    }
    
  }
  
  /**
   * A 转账台账 (accountType 0) to collect from and the account with accountType 1 that the
   * collect names are required before collecting.
   */
  protected boolean hasTransferAccount(){
	  // Scans all transfer accounts once. Other account types are ignored.
	  boolean ledger = false, fund = false;
	  for (FundAccount.TransferAccount ta : app.session.transferAccounts) { 
		  if(ta.accountType == 0)
			  ledger = true;
		  if(ta.accountType == 1)
			  fund = true;
	  }
	  if(ledger && fund)
		  return true;
	  // When collecting is not possible, the explanation is shown here, so callers only need to
	  // test the result.
	  new AlertDialog.Builder(context)
      .setTitle("资金归集")
      .setMessage("没有转账台账，无法进行归集操作！")
      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
        	  dialog.dismiss();
              return;
          }
      })
      .create().show();
	  return false;
  }
  
  /**
   * Checks fields in screen order and stops at the first problem, showing its message, focusing
   * the field where there is one, and returning false.
   */
  protected boolean validateInput(){
	  if(tradeType == 6){ // 三方存管
		  Object sel_out = m_spinner_out.getSelectedItem(); 
		  if(sel_out==null || sel_out.toString().length()<=0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_spinner_out is null!");
			  MessageHelper.showDialog(context, "请选择转出账号！");
			  return false;
		  }	
		  
		  Object sel_in = m_spinner_in.getSelectedItem();
		  if(sel_in==null || sel_in.toString().length()<=0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_spinner_in is null!");
			  MessageHelper.showDialog(context, "请选择转入账号！");
			  return false;
		  }
		  
		  Object sel_money = m_spinner_sfcg_money.getSelectedItem(); 
		  if(sel_money==null || sel_money.toString().length()<=0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_spinner_sfcg_money is null!");
			  MessageHelper.showDialog(context, "请选择转出币种！");
			  return false;
		  }
		  
		  if(this.m_edit_sfcg_money.getText().toString().length() <= 0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_edit_money_password is null!");
			  MessageHelper.showDialog(context, "请输入转出金额！");
			  this.m_edit_sfcg_money.requestFocusFromTouch();
			  return false;
		  }
		  
		  if(this.m_edit_sfcg_money_password.getText().toString().length() <= 0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_edit_sfcg_money_password is null!");
			  MessageHelper.showDialog(context, "请输入转出账号资金密码！");
			  this.m_edit_sfcg_money_password.requestFocusFromTouch();
			  return false;
		  }		  
	  }else{ 
		  Object sel_bank = this.m_spinner_bank.getSelectedItem(); 
		  if(sel_bank==null || sel_bank.toString().length()<=0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_spinner_bank is null!");
			  MessageHelper.showDialog(context, "请选择银行！");
			  return false;
		  }			  
		  
		  Object sel_money = m_spinner_money.getSelectedItem(); 
		  if(sel_money==null || sel_money.toString().length()<=0){
			  Logger.errorWithTag("TradeTransferActivity_Base", "m_spinner_money is null!");
			  MessageHelper.showDialog(context, "请选择币种！");
			  return false;
		  }
		  
		  // The balance query has no amount to enter.
		  if(this.tradeType != 4){ // 非余额查询
			  if(this.m_edit_money.getText().toString().length() <= 0){
				  Logger.errorWithTag("TradeTransferActivity_Base", "m_edit_money is null!");
				  MessageHelper.showDialog(context, "请输入金额！");
				  this.m_edit_money.requestFocusFromTouch();
				  return false;
			  }
		  }
		  
		  // 银行密码
		  View row_bank_password = this.findViewById(R.id.table_row_bank_password);
		  // The password rows are only as visible as preparePasswordFields left them, so a hidden
		  // row means the selected bank needs no such password.
		  if(row_bank_password.getVisibility()==View.VISIBLE){
			  if(this.m_edit_bank_password.getText().toString().length() <= 0){
				  Logger.errorWithTag("TradeTransferActivity_Base", "m_edit_bank_password is null!");
				  MessageHelper.showDialog(context, "请输入密码！");
				  this.m_edit_bank_password.requestFocusFromTouch();
				  return false;
			  }
		  }
		    // 券商密码
		  View row_money_password = this.findViewById(R.id.table_row_money_password);
		  if(row_money_password.getVisibility()==View.VISIBLE){
			  if(this.m_edit_money_password.getText().toString().length() <= 0){
				  Logger.errorWithTag("TradeTransferActivity_Base", "m_edit_money_password is null!");
				  MessageHelper.showDialog(context, "请输入密码！");
				  this.m_edit_money_password.requestFocusFromTouch();
				  return false;
			  }
		  }	
	  }
	  return true;
  }
  
  /**
   * Copies the reply's rows into listData and listItems starting at startPos, overwriting indexes
   * that already exist and appending the rest. Example: total 120, startPos 100 and 50 records
   * write indexes 100 to 119, then break when 100+20+1 exceeds 120.
   */
  protected void loadListData(){
	  this.total_num = app.tradeResultCode;
	  Logger.debugWithTag("TradeTransferActivity_Base", "mTotalNum = " + total_num);
	  // A zero total with nothing shown clears both lists so the view ends up empty.
	  if((this.total_num==0) && this.listAdapter.isEmpty()){
		  this.listData.clear();
		  listItems.clear();
	  }
	  Logger.debugWithTag("TradeTransferActivity_Base", "loadListData total = " + total_num + 
			  			  " : mStartPos = " + startPos + " : RecNum = " + response.getRecordCount());
	  int recNum = response.getRecordCount();
	  for(int i = 0; i < recNum; i++)
	  {
	      if(startPos+i+1>total_num)
	    	  break;
	      Map<String, String> result = buildRowData(i);
	      // A null row stops the load before the adapter is notified.
	      if(null==result)  return;	      
	      if(startPos+i < listData.size()){
				listData.set(startPos+i, result);
	      }else{
				listData.add(result);
	      }
	      TradeListItemView.CellList li = buildListItem(result);
	      if(startPos+i < listItems.size()){
	    	  listItems.set(startPos+i, li);
	      }else{
	    	  listItems.add(li);
	      }  
	  }
	  listAdapter.notifyDataSetChanged();
  }
  
  /**
   * Builds one 100-wide dark-gray cell per configured column, looking up each value by the name
   * configured for that column id. The value of column id 1 gets a "*" prefix when it equals the
   * main account.
   */
  protected TradeListItemView.CellList buildListItem(Map<String, String> data){
	  TradeListItemView.CellList li = new TradeListItemView.CellList();
	  for(int i = 0; i<this.m_function.columnIds.size(); i++){
		  String key = m_function.fieldNames.get(m_function.columnIds.get(i));
		  if(this.m_function.columnIds.get(i) == 1){
			  String val = data.get(key);
			  if(val.equals(app.session.mainAccount))
				  val = "*" + val;
			  li.addCell(val, 100, TradeColors.DARK_GRAY);
		  }else{
			  li.addCell(data.get(key), 100, TradeColors.DARK_GRAY);
		  }		  
	  }
	  return li;
  }
  
  /**
   * Moves the response cursor to the row and reads every configured field under its valueNames
   * key. Field index 6 is read as an int and turned into text, and the others are read as strings.
   * Returns null for a null response or a negative row.
   */
  protected Map<String, String> buildRowData(int row)
  {
    Map<String, String> result = null;
    if(response==null || row<0)
    	return result;
    
    response.moveToRow(row);
    result = new HashMap<String, String>();
    for (int i = 0; i < this.valueNames.length; i++)
    {
      String key = this.valueNames[i].toString();
      String value = new String();
      if(fieldTypes[i] == 6){
    	  value = String.valueOf(response.getInt(fieldTypes[i]));
      }else{
    	  value = response.getString(fieldTypes[i]);
      }
      // Field index 1 is compared with the main account and marked with "*" when it matches.
      if(fieldTypes[i] == 1){
    	  if(value.equals(app.session.mainAccount))
    		  value = "*" + response.getString(fieldTypes[i]);
      }
      result.put(key, value);
    }

    return result;
  }
  
  /**
   * Also copies the header, key and field-index arrays and the name map into app-wide fields,
   * replacing whatever was stored there before.
   */
  protected void loadFunctionInfo(){
	  this.m_function = app.accountStore.getColumnConfig(functionId);
	  this.heads = this.m_function.headers;
	  this.valueNames = this.m_function.fieldKeys;
	  this.fieldTypes = this.m_function.fieldIndexes;
	  
	  app.tradeColumnLabels = this.heads;
	  app.tradeDetailLabels = this.valueNames;
	  app.tradeDetailIds = this.fieldTypes;  
	  app.columnKeyMap = this.m_function.fieldNames;
  }
  
  /**
   * Branches on functionId. The transfer and balance branches need m_selectedBankInfo to be set.
   * The list branches only start a fetch, whose rows arrive later in onUpdateData.
   */
  protected void sendRequest(int flag){
	  Logger.debugWithTag("TradeTransferActivity_Base", "SendRequest");
	  if(functionId == 300){ // 银证转入
		  showProgressDialog();
		  app.tradeNet.setHandler(messageHandler);
		  // The fifth argument is the direction: 1 for in and 0 for out, as in the next branch.
		  app.tradeNet.queryByName(m_selectedBankInfo.bankCode, 		// 银行代码
					m_selectedBankInfo.accountNo,  		// 资金帐号
					m_selectedBankInfo.currencyCode,
					m_edit_money.getText().toString(), 				// 转账金额
					1,								// 转账方向 1：转入，0：转出
					m_edit_money_password.getText().toString(), 	// 券商密码
					m_edit_bank_password.getText().toString() // 银行密码
			);
	  }else if(functionId == 301){ // 银证转出
		  showProgressDialog();
		  app.tradeNet.setHandler(messageHandler);
		  app.tradeNet.queryByName(m_selectedBankInfo.bankCode, 		// 银行代码
					m_selectedBankInfo.accountNo,  		// 资金帐号
					m_selectedBankInfo.currencyCode,
					m_edit_money.getText().toString(), 				// 转账金额
					0,								// 转账方向 1：转入，0：转出
					m_edit_money_password.getText().toString(), 	// 券商密码
					m_edit_bank_password.getText().toString() // 银行密码
			);
	  }else if(functionId == 302){ // 可转余额查询	
		  showProgressDialog();
		  app.tradeNet.setHandler(messageHandler);
		  app.tradeNet.queryBankBalance(m_selectedBankInfo.bankCode, 		// 银行代码
					m_selectedBankInfo.accountNo,  		// 资金帐号
					m_selectedBankInfo.currencyCode,
					m_edit_bank_password.getText().toString(),  	// 银行密码
					m_edit_money_password.getText().toString()  // 券商密码
			);
	  }else if(functionId == 304){ // 三方存管
		  showProgressDialog();
		  // On failure this returns with the progress dialog still showing. It is removed later by
		  // setLoadingState(false) or by the next showProgressDialog.
		  if(!validateInput())
			  return;
		  String str_in;
		  // The out and in accounts are parsed from the labels at the remembered positions. The
		  // first account matching the out number, ignoring case, supplies its type and currency.
		  str_in = getAccountFromSpinner(m_arraylist_in.get(m_in_select));
		  String str_out = getAccountFromSpinner(m_arraylist_out.get(m_out_select));		  
		  FundAccount.TransferAccount out = null;
		  // 查找资金台账
		  for (FundAccount.TransferAccount ta : app.session.transferAccounts) 
		  { 
			  if(str_out.compareToIgnoreCase(ta.account) == 0){					  
				  out = ta;
				  break;
			  }
		  }
		  app.tradeNet.setHandler(messageHandler);
		  app.tradeNet.sendAccountTransfer(out.accountType,						// 转出账户类型
				   m_edit_sfcg_money_password.getText().toString(),	  // 转出账户资金密码
				   str_out, // 转出账户
				   str_in,  // 转入账户
				   m_edit_sfcg_money.getText().toString(),			// 转出金额
				   out.currencyCode,      					 		// 转出账户币种
				   1);
	  }else if(functionId == 303){ // 转账流水
		// app.skipNextRequest skips exactly one request and is then reset.
		if(app.skipNextRequest){
			app.skipNextRequest = false;
		}else{
	    	// A non-zero flag is a full reload from position 0. Flag 0 (from scrolling) keeps the
	    	// rows and startPos.
	    	if(flag != 0){
	    	    listData.clear();
	    	    listItems.clear();
	    		startPos = 0;
	    	}
			loading = true;
			listAdapter.setLoading(true);
			app.tradeNet.setHandler(messageHandler);
			app.tradeNet.queryTransferDetail(null);
		}
	  }else if(functionId == 305){ // 三方存管资金流水
		  	// Same paging rules as the transfer history branch above.
		  	if(app.skipNextRequest){
				app.skipNextRequest = false;
			}else{
		    	if(flag != 0){
		    	    listData.clear();
		    	    listItems.clear();
		    		startPos = 0;
		    	}
		    	
				loading = true;
				listAdapter.setLoading(true);
				app.tradeNet.setHandler(messageHandler);
				app.tradeNet.querySfcgDetail(); 
			}
	  }
	  
  }
  
  /**
   * Takes the first account of type 1, which the collect button checks exists before this is
   * reached. The password is read from the ledger password field.
   */
  protected void sendCollectRequest(int flag){
	  showProgressDialog();
	  FundAccount.TransferAccount out = null;
	  // 查找资金台账
	  for (FundAccount.TransferAccount ta : app.session.transferAccounts) 
	  { 
		  if(ta.accountType == 1){					  
			  out = ta;
			  break;
		  }
	  }
	  
	  app.tradeNet.setHandler(messageHandler);
	  app.tradeNet.sendFundCollect(out.account, 			// 转出账户
			   out.accountType,  		// 转出账户类型
			   m_edit_sfcg_money_password.getText().toString(),  // 转出账户资金密码
			   out.currencyCode,  		// 转出账户币种
			   1);
  }
  
  protected void sendQueryFundRequest(int flag){
	  // Like sendRequest, this consumes skipNextRequest without sending anything.
	  if(app.skipNextRequest){
		  app.skipNextRequest = false;
	  }
	  else{
		  Logger.debugWithTag("TradeTransferActivity_Base", "SendQueryFundRequest");
		  // Reloads the configuration, because functionType below decides which query goes out.
		  loadFunctionInfo(); 
		  if(flag != 0){
			  listData.clear();
			  listItems.clear();
			  startPos = 0;
		  }
			
		  // The loading state is set only if it is not already on, so repeated calls do not reset
		  // it.
		  if(!loading){
			  loading = true;
			  listAdapter.setLoading(true);
		  }
			
		  app.tradeNet.setHandler(messageHandler);
		  // Function type 90 asks for the ledger fund list, and any other type sends
		  // sendHeartbeat.
		  if(m_function.info.functionType == 90)
		      app.tradeNet.querySfcgFund();
		  else
			  app.tradeNet.sendHeartbeat(); //资金查询		  
	  }
  }
  
  protected void showProgressDialog()
  {  
    // A dialog that is already showing is dismissed and cleared first, so a new one is always
    // created and shown.
    if ((m_progressDialog != null) && (m_progressDialog.isShowing()))
    {
      dismissProgressDialog();
    }
    if (m_progressDialog == null)
    {
      m_progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
      m_progressDialog.setContentView(R.layout.progress_dialog);
      m_progressDialog.setCancelable(true);
      m_progressDialog.show();
    }
  }
  
  /**
   * Clearing the field lets showProgressDialog create a new dialog next time.
   */
  protected void dismissProgressDialog()
  {      
    if (m_progressDialog != null)
    {
      m_progressDialog.cancel();
      m_progressDialog.dismiss();
      m_progressDialog = null;
    }
  }
  
  /**
   * Only the false case does anything: it clears loading, removes the progress dialog and stops
   * the adapter's loading state. Passing true has no effect.
   */
  protected void setLoadingState(boolean isLoading){
	  if(!isLoading){
	      if(loading) 	loading = false;	  
	      dismissProgressDialog();
	      if(listAdapter != null){
	    	  listAdapter.setLoading(false);
	      }
	  }
  }
   
  /**
   * msg.arg1 is the row index in listData. The row and keys are passed through app fields, and
   * only the title travels in the intent.
   */
  protected void openDetailActivity(Message msg){
	  app.detailRow = listData.get(msg.arg1);
	  app.detailKeys = this.valueNames;
	  Intent intent = new Intent(this, TradeDetailActivity.class);
	  Bundle bundle = new Bundle();   
	  bundle.putString("Title", m_function.info.detailTitle);
      intent.putExtras(bundle);
      this.startActivity(intent);
  }
  
  /**
   * msg.arg1 says which reply arrived. Transfer (41) and ledger transfer (91) show their serial
   * numbers and then reload the fund list. Balance (43) writes field 40 into the amount box.
   * Collect (92) shows field 53, or a built message if that field is empty. Codes 2, 44, 90 and 93
   * carry list rows.
   */
  protected void onUpdateData(Message msg){
	  Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_UPDATE_DATA");
 	  setLoadingState(false);
	  if(msg.arg1== 41){ // 银证转账
		  response = (TradeResponse)msg.obj;
		  // Single-record replies are read at their first row.
		  response.moveToFirst();
		  String info = "您的请求已送出，流水号：";
		  info = info + response.getString(35);
		  new AlertDialog.Builder(context)
          .setTitle("提示")
          .setMessage(info)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
  				  m_edit_money.setText("");
  				  m_edit_bank_password.setText("");
  				  m_edit_money_password.setText("");
                  sendQueryFundRequest(1);
              }
          })
          .create().show();
	  }else if(msg.arg1 == 43){ // 银行余额查询
		  setLoadingState(false);
		  m_edit_money.setText("");
		  m_edit_bank_password.setText("");
		  m_edit_money_password.setText("");
		  response = (TradeResponse)msg.obj;
		  String text = response.getString(40);
		  m_edit_money.setText(text);
	  }
	  // This check and the one for 92 are separate ifs rather than part of the chain above. Each
	  // code still reaches at most one branch because the codes differ.
	  if(msg.arg1== 91){ // 资金台账互转
		  response = (TradeResponse)msg.obj;
		  response.moveToFirst();
		  String info = "资金台账间互转成功，转出流水号为：";
		  info = info + response.getString(51);
		  info += "  转入流水号为：";
		  info = info + response.getString(52) + "\n";
		  info += "可对应到资金流水查询页面查询相关记录！";
		  new AlertDialog.Builder(context)
          .setTitle("资金台账间互转")
          .setMessage(info)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  sendQueryFundRequest(1);
              }
          })
          .create().show();
	  }
	  if(msg.arg1== 92){ // 转账台账归集
		  response = (TradeResponse)msg.obj;
		  response.moveToFirst();
		  String info = "";
		  info = response.getString(53);
		  // When the server text is empty, the message is built from the account name and field
		  // 33.
		  if(info.length() <= 0)
		      info = app.session.accountName + " 人民币 归集成功！\n归集金额：" + response.getString(33);
		  new AlertDialog.Builder(context)
          .setTitle("资金归集")
          .setMessage(info)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  sendQueryFundRequest(1);
              }
          })
          .create().show();
	  }else if( (msg.arg1==2) ||
			    (msg.arg1==44) ||
			    (msg.arg1==90) ||
			    (msg.arg1==93))	{
		  // The list branch loads rows at the current startPos.
		  setLoadingState(false);
		  response = (TradeResponse)msg.obj;
		  loadListData();
		  if(msg.arg1==90)
			  initSpinners(); // the ledger pickers, from the accounts this reply gave
	  }
  }
  
  /**
   * Code 44 empties the list. Codes 41 and 43 clear the passwords and reload the fund list.
   * msg.obj is expected to be the error text, which is shown only when it is not empty.
   */
  protected void onErrorMessage(Message msg){
	  Logger.errorWithTag("TradeTransferActivity_Base", "proc_MSG_RET_ERROR msg=" + msg.arg1);
	  setLoadingState(false);
	  if(msg.arg1==44)
	  {
		  listData.clear();
		  listItems.clear();
		  listAdapter.notifyDataSetChanged();
	  }else if(msg.arg1==41){
		  // 清空密码并刷新界面
		  m_edit_bank_password.setText("");
		  m_edit_money_password.setText("");
		  sendQueryFundRequest(1);
	  }else if(msg.arg1==43){
		  // 清空密码并刷新界面
		  m_edit_bank_password.setText("");
		  m_edit_money_password.setText("");
		  sendQueryFundRequest(1);
	  }
	  String cont = (String)msg.obj;
	  if(cont.length()>0)
		  DialogUtil.showAlert(context,"提示",cont);
  }
  
  protected void onTimeout(Message msg){
	  Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_TIMEOUT");
	  setLoadingState(false);
      // Shown only while this screen is still open and the trade session is logged in. Otherwise
      // only the loading state is cleared.
      if(!isFinishing()){
    	  if(app.tradeLoggedIn){
				new AlertDialog.Builder(context)
	           .setTitle(R.string.trade_timeout_title)
	           .setMessage(R.string.trade_timeout_msg)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	if (messageHandler != null)
	        	 		{
	        	 			// OK posts code 212, which makes the handler exit the trade session
	        	 			// and close this screen.
	        	 			Message m = messageHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
	        	 			messageHandler.sendMessage(m);
	        	 		}
	                }
	           })
	           .create().show();
    	  }
      }
  }
  
  protected void onLock(Message msg){
	  Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_LOCK");
  	  setLoadingState(false);
      // Same conditions and exit path as the timeout case.
      if(!isFinishing()){
    	  if(app.tradeLoggedIn){
				new AlertDialog.Builder(context)
	           .setTitle(R.string.trade_lock_title)
	           .setMessage(R.string.trade_lock_msg)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	if (messageHandler != null)
	        	 		{
	        	 			Message m = messageHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
	        	 			messageHandler.sendMessage(m);
	        	 		}
	                }
	           })
	           .create().show();
    	  }
      }
  }
  
  protected void onDisconnect(Message msg){
	  Logger.debugWithTag("TradeTransferActivity_Base", "proc_MSG_DISCONNECT");
  	  setLoadingState(false);
      if(!isFinishing()){
    	  if(app.tradeLoggedIn){
				// This dialog cannot be cancelled, so the user has to press OK, which exits the
				// trade session through code 212.
				new AlertDialog.Builder(context)
	           .setTitle(R.string.trade_disconnect_title)
	           .setMessage(R.string.trade_disconnect_msg)
	           .setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	if (messageHandler != null)
	        	 		{
	        	 			Message m = messageHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
	        	 			messageHandler.sendMessage(m);
	        	 		}
	                }
	           })
	           .create().show();
    	  }
      }
  }
}
