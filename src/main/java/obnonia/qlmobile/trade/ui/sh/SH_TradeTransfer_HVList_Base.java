/*
 * Base screen for bank/securities transfer pages that picks its layout and transferType from the
 * concrete subclass. It fills a bank spinner and a dependent currency spinner from session data,
 * and shows or hides the password rows according to the matching bank entry's flags. It also
 * validates and confirms a transfer and routes network replies to handlers through messageHandler.
 * Subclasses must build listeners with initListeners and initSelectionListeners before initViews
 * and initBankSpinner, because those methods attach whatever listener fields hold at that moment.
 * The app object (session, tradeNet, detailRow) and the rows/items lists are the shared state.
 */
package obnonia.qlmobile.trade.ui.sh;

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
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.DialogUtil;

public class SH_TradeTransfer_HVList_Base extends Activity {
	
	//TransferType: 2 bankto stock, 3 stockto bank, 4 query bank, 5 query transfer, 6 sfcg transfer, 7 sfcg query detail
	
	public  int transferType = 5;
	
	/**
	 * Updated on every onScroll; read when scrolling stops to size the next page and to decide
	 * whether the loading indicator is switched on.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int itemCount = 0;
	/**
	 * Starts at 50 and is replaced by twice the visible row count at each idle-scroll fetch, e.g.
	 * 12 visible rows give 24.
	 */
	protected int pageSize = 50;
	/**
	 * First visible position at the last paged fetch; reset to 0 by a fresh query (sendQuery with
	 * a non-zero flag).
	 */
	protected int lastFirstVisible = 0;
	
	protected TextView titleView;
	protected Button btnBack;
	protected Button queryButton;
	public Button ButtonGuiji;      // 资金归集按钮
	public Button btCommit;
	public Button btReset;
	protected HVListView listView;
	protected Dialog dialog;
	
	/**
	 * Paging continues only while the adapter holds fewer rows than this count.
	 */
	protected int totalCount;
	
	public  Spinner bankSpinner;
	public  Spinner moneySpinner;
	public  EditText moneyEdit;
	public  EditText bankPasswordEdit;
	public  EditText moneyPasswordEdit;
	
	public  ArrayAdapter<String> bankAdapter;
	public  ArrayAdapter<String> moneyAdapter;
	
	protected Context context;
	protected QLMobile app;
	
	/**
	 * Spinner positions stored by the selection listeners; money_index indexes moneySelectedList
	 * in updateBankInfo.
	 */
	public int bank_index;
	public int money_index;
	
	/**
	 * Set only when updateBankInfo finds a matching entry; if no entry matches, the previous value
	 * stays.
	 */
	public FundAccount.BankInfo selectedBankInfo;
	
	/**
	 * items and rows are created together in initViews and cleared together on a fresh query and
	 * on error reply 44; rows is indexed by list position when a detail page is opened.
	 */
	protected ArrayList<TradeListItemView.CellList> items;
	protected ArrayList<Map<String, String>> rows;
	
	protected TradeListAdapter listAdapter;
	protected AdapterView.OnItemClickListener onItemClicked;
	protected AbsListView.OnScrollListener listScroll;
	
	/**
	 * True while a request is outstanding; setLoading(false) clears it.
	 */
	protected boolean loadingData;
	
	public  CharSequence[] headers;
	public  CharSequence[] fieldNames;
	public  int[] columnWidths;
	
	/**
	 * Replaced by the TradeResponse carried in each successful reply before it is read.
	 */
	protected TradeResponse response = new TradeResponse();
	protected int pendingMode;
	
	/**
	 * Bank names are the keys of session.bankCurrencies; the currency list is replaced by a copy
	 * of the selected bank's currency list.
	 */
	public ArrayList<String> bankSelectedList = new ArrayList<String>();
	public ArrayList<String> moneySelectedList = new ArrayList<String>();
	
	public  AdapterView.OnItemSelectedListener bankSpinner_Listener;        // 银行选择监听
	public  AdapterView.OnItemSelectedListener moneySpinner_Listener;       // 币种选择监听
	
	protected View.OnClickListener backClicked;
	protected View.OnClickListener queryClicked;
	public View.OnClickListener commitClicked;
	public View.OnClickListener resetClicked;
	public View.OnClickListener guijiClicked;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate only chooses the layout and caches app and context; views and listeners are
		// wired later by the subclass calls.
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the branches below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		// The first matching subclass wins; if none matches, transferType keeps its default of 5
		// and no layout is set here.
		if(this instanceof SH_TradeTransfer_BanktoStock){
			transferType = 2;
			setContentView(R.layout.sh_trade_transfer_base);			
		}
		else if(this instanceof SH_TradeTransfer_StocktoBank){
			transferType = 3;
			setContentView(R.layout.sh_trade_transfer_base);
		}
		else if(this instanceof SH_TradeTransfer_QueryBank){
			transferType = 4;
			setContentView(R.layout.sh_trade_transfer_base);
		}							
		else if(this instanceof SH_TradeTransfer_SFCG_Transfer){
			transferType = 6;
			setContentView(R.layout.sh_trade_transfer_base);			
		    // Called after setContentView because it looks up tab views in that layout; with type
		    // 6 it shows the sfcg tab and the collect button.
		    updateTabVisibility();   // 调整界面显示样式
		}						
		else if(this instanceof SH_TradeTransfer_QueryTransfer){
			transferType = 5;
			setContentView(R.layout.sh_trade_transfer_querytransfer);
		}
		else if(this instanceof SH_TradeTransfer_SFCG_QueryDetail){
			transferType = 7;
			setContentView(R.layout.sh_trade_sfcg_querydetail);
		}	
		
		// app gives access to session, tradeNet and the detail hand-off fields used throughout.
		app = (QLMobile)getApplication();
		context = this;
		
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * The bank list order follows the iteration order of session.bankCurrencies. Selecting
	 * position 0 lets bankSpinner_Listener fill the currency spinner, so initSelectionListeners
	 * must run first or a null listener is attached.
	 */
	public void initBankSpinner(){		
		
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank);
		if(bankSpinner!=null)
		{
			bankSelectedList.clear();					
			for (Map.Entry<String, ArrayList<String>> entry : app.session.bankCurrencies.entrySet()) {						
				String key = (String) entry.getKey();			
				bankSelectedList.add(key);			
			}				
			bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankSelectedList);					
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			bankSpinner.setAdapter(bankAdapter);
			bankSpinner.setOnItemSelectedListener(bankSpinner_Listener);
			bankSpinner.setSelection(0);     // 默认值，选第一项
		}				
		
		// moneySpinner must be looked up here because the bank listener sets its adapter and
		// listener.
		moneySpinner = (Spinner) findViewById(R.id.spinner_money);
		if(moneySpinner!=null)
		{
			
		}
	}
	
	/**
	 * Selection runs in a chain: a bank choice rebuilds the currency spinner, and a currency
	 * choice calls updateBankInfo to find the matching bank settings.
	 */
	public void initSelectionListeners(){  // 银行和币种的选择监听器
		
		
		moneySpinner_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// money_index must be set before updateBankInfo, which reads it to pick the
				// currency name.
				money_index = position;
				updateBankInfo();
							
			}		
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "money->onNothingSelected");
			}
		};
		
		bankSpinner_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				bank_index = position;
				
				// Uses the position to recover the bank name, which is the key for the currency
				// lookup below.
				String bankname = bankSelectedList.get(bank_index);				
				Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "bank select = " + position + ", name = " + bankname);
				
				// 根据银行，获取相应的币种列表
				moneySelectedList.clear();					        // 清空币种的列表
				
				ArrayList<String> lst = app.session.bankCurrencies.get(bankname);    // 取对应银行列表
				// A clone gives the new adapter its own list, so later clear calls do not empty a
				// list that another adapter still shows.
				moneySelectedList = (ArrayList)lst.clone();        // 币种列表中增加当前选中银行的币种列表
				moneyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, moneySelectedList);				
				moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
				moneySpinner.setAdapter(moneyAdapter);   
				moneySpinner.setOnItemSelectedListener(moneySpinner_Listener);
				// Starts each bank on its first currency; the money listener then runs
				// updateBankInfo for the new pair.
				moneySpinner.setSelection(0);      // 默认值，选第一项
				
			}
		
			public void onNothingSelected(AdapterView<?> parent) {
				Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "bank->onNothingSelected");
			}
		};
		
	}
	
	// 页面结构变换方法，根据不同的编码，选取不同的界面布局样式
	protected void updateTabVisibility(){
			
		// Only types 2, 3, 4 and 6 change visibility; for any other type the views keep the
		// visibility the layout gives them.
		View yzzz_tab = findViewById(R.id.layout_tab_yzzz);
		View sfcg_tab = findViewById(R.id.layout_tab_sfcg);
		View btn_guiji = findViewById(R.id.layout_guiji);
		
		if (transferType == 2|| transferType == 3|| transferType == 4)  // 银证转入转出查询
		{
			yzzz_tab.setVisibility(View.VISIBLE);                       // 显示银证转入转出布局方式 
			sfcg_tab.setVisibility(View.GONE);
			btn_guiji.setVisibility(View.GONE);              //隐藏资金归集按钮
		}
		else if (transferType == 6)   // 电子银行--》》存管标
		{
			yzzz_tab.setVisibility(View.GONE);       
			sfcg_tab.setVisibility(View.VISIBLE);                  // 显示存管标布局方式
			btn_guiji.setVisibility(View.VISIBLE);                  //显示资金归集按钮
		}
	}	
	
	
	
	/**
	 * Builds a header row in two parts: headers[0] goes into a fixed 100-wide first column, and
	 * the others go into a scrollable part 100 wide per column. For example, 5 headers give a
	 * first column of 100 and a head of 400.
	 */
	protected void buildListHeader() {    
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.listHeader);
		layout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.tradehv_list_item, null);
		LinearLayout item1 = (LinearLayout)view.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout)view.findViewById(R.id.head);
		view.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams lp;

		lp = item1.getLayoutParams();
		lp.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(lp);
		item1.setPadding(0, 0, 0, 0);

		lp = head.getLayoutParams();
		// headers.length - 1 columns sit in the scrollable part; the first header has its own
		// column.
		lp.width = 100 * (headers.length-1);
		head.setLayoutParams(lp);

		if(headers!=null) {
			TextView txt = new TextView(context);
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
					100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
			txt.setGravity(Gravity.CENTER);
			
			// Header texts of 8 or more characters use the smaller font so they fit the 100-wide
			// column.
			if(headers[0].length() >= 8)
				txt.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			else
				txt.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			
			txt.setText(headers[0]);
			item1.addView(txt, tlp);

			for(int i=1; i<headers.length; i++) {
				txt = new TextView(context);
				tlp = new LinearLayout.LayoutParams(100,
						ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);

				txt.setGravity(Gravity.CENTER);
				
				if(headers[i].length() >= 8)
					txt.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				else
					txt.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));

				txt.setText(headers[i]);
				head.addView(txt, tlp);
			}
		} else {
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "heads==null!");
		}

		// lp still refers to head's layout params here, so the list view receives the scrollable
		// width, e.g. 400 for 5 headers.
		layout.addView(view);
		listView.headerView = head;
		listView.setWidth(lp.width);
	}
	
	/**
	 * Each lookup is guarded by a null check, so repeated calls keep the existing views and do not
	 * reattach listeners. Listener fields must already exist when this first runs.
	 */
	protected void initViews() {
		if(titleView==null) {
			titleView = (TextView)findViewById(R.id.title);
		}
		if(btnBack==null) {
			btnBack = (Button)findViewById(R.id.btn_back);
			btnBack.setOnClickListener(backClicked);
		}
		if(queryButton==null) {
			queryButton = (Button)findViewById(R.id.btn_query);
			queryButton.setOnClickListener(queryClicked);
		}
		
		// The three edit fields are found together only when none has been found yet.
		if(moneyEdit==null && bankPasswordEdit==null && moneyPasswordEdit==null)
		{
			moneyEdit  = (EditText) findViewById(R.id.edit_money);
			bankPasswordEdit  = (EditText) findViewById(R.id.edit_bank_password);
			moneyPasswordEdit = (EditText) findViewById(R.id.edit_money_password);
		}

		// The commit button's colour, caption and the txt_3 label depend on transferType; the
		// reset and collect buttons are bound in the same pass.
		if(btCommit==null && btReset==null) {
			btCommit  = (Button) findViewById(R.id.button_commit);
			if(btCommit != null) {
				btCommit.setOnClickListener(commitClicked);
				TextView txt = (TextView) findViewById(R.id.txt_3);
				
				if(transferType == 2){
					btCommit.setBackgroundResource(R.drawable.trade_imgbutton_red);
					btCommit.setText("确  定");
					txt.setText("转入金额");
				}
				else if(transferType == 3){
					btCommit.setBackgroundResource(R.drawable.trade_imgbutton_green);
					btCommit.setText("确  定");
					txt.setText("转出金额");				
				}
				else if(transferType == 4){
					btCommit.setBackgroundResource(R.drawable.trade_imgbutton_red);
					btCommit.setText("查  询");
					txt.setText("资金余额");
					
					// For a balance query the amount field becomes read-only and its row hidden;
					// reply 43 later writes the balance into this field.
					moneyEdit.setEnabled(false);   // 查询的时候资金余额的输入框不可输入
					moneyEdit.setFocusable(false);
					moneyEdit.setFocusableInTouchMode(false);
					View temp = findViewById(R.id.table_row_money);
					temp.setVisibility(View.GONE);    // 隐藏金额输入框端			
				}
				else if(transferType == 6){     // 电子银行标签
					btCommit.setBackgroundResource(R.drawable.trade_imgbutton_red);					
					btCommit.setText("确  定");
					
					txt.setText("转出金额");
		
				}					
			}


			btReset  = (Button) findViewById(R.id.button_reset);
			if(btReset != null)
				btReset.setOnClickListener(resetClicked);
				
			ButtonGuiji  = (Button) findViewById(R.id.button_guiji);
			if(ButtonGuiji != null)
				ButtonGuiji.setOnClickListener(guijiClicked);
		}

		// The list view and its backing lists are created once, and the paging scroll listener is
		// attached at the same time.
		if(listView==null) {
			listView = (HVListView)findViewById(R.id.listview);
			items = new ArrayList<TradeListItemView.CellList>();
			rows = new ArrayList<Map<String, String>>();

			listView.setOnScrollListener(listScroll);
		}
	}
	
	/**
	 * Every listener is stored in a field so that initViews and initBankSpinner can attach it
	 * later.
	 */
	protected void initListeners() {
		backClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		queryClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beforeQuery();
				// Types 5 and 7 use the subclass's queryRecords; the other types go through
				// sendQuery. The argument 1 marks a first load.
				if(transferType == 5 || transferType == 7)  // 查询方法queryRecords(flag)由子类定义
					queryRecords(1);
				else
					sendQuery(1);
			}
		};
		
		listScroll = new AbsListView.OnScrollListener () {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging happens only when scrolling stops. For example, with 50 rows loaded and
				// totalCount 120, flag 0 requests more rows.
				if(scrollState==SCROLL_STATE_IDLE) {
					itemCount = SH_TradeTransfer_HVList_Base.this.listAdapter.getCount();
					if(itemCount<totalCount) {
						// The loading indicator is switched on only if the user has not scrolled
						// back above the last fetch point; the request is sent either way.
						if(lastFirstVisible<=firstVisible) {
							loadingData = true;
							listAdapter.setLoading(true);
						}
						pageSize = visibleCount*2;
						lastFirstVisible = firstVisible;
						if(transferType == 5 || transferType == 7)  // 查询方法queryRecords(flag)由子类定义
							queryRecords(0);
						else
							sendQuery(0);
					}
				}
			}
		};
		
		// Hands the tapped row and field names to TradeDetailActivity through the app object,
		// since only the title goes in the intent extras.
		onItemClicked = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				app.detailRow = rows.get(position);
				app.detailKeys = fieldNames;

				Intent intent = new Intent(SH_TradeTransfer_HVList_Base.this, TradeDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putString("Title", "转账详细");
				intent.putExtras(extras);
				startActivity(intent);
			}
		};
		
		// Input is validated first. Types 4 and 6 submit straight away; the others show a
		// confirmation of bank, currency, amount and direction, and submit only on the positive
		// button.
		commitClicked = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateInput())
				{
					// 查询不需要弹出提示
					if(transferType == 4 || transferType == 6)
					{
						queryRecords(1);
					}
					else
					{
						String strBoxMsg = new String();
						// getSelectedItem is not null here because validateInput has already read
						// both spinners.
						strBoxMsg += "银行："+bankSpinner.getSelectedItem().toString()+"\n"; // 银行
						strBoxMsg += "币种："+moneySpinner.getSelectedItem().toString()+"\n"; // 币种 
						strBoxMsg += "金额："+moneyEdit.getText().toString()+"\n";            // 金额 
						
						if(transferType == 2)
							strBoxMsg += "交易类别：转入\n";   // 交易类别 
						else if(transferType == 3)
							strBoxMsg += "交易类别：转出\n";   // 交易类别 	
						
						strBoxMsg += "\n您确认要转账吗？";
						
						new AlertDialog.Builder(context)
				        .setTitle("转账确认")
				        .setMessage(strBoxMsg)     
				        .setPositiveButton("确定", new DialogInterface.OnClickListener()    // 确定，进行转账
				        {
				            public void onClick(DialogInterface dialog, int whichButton)
				            {
				            	queryRecords(1);
				            }
				        })
				        .setNegativeButton("取消", new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog, int whichButton)
				            {
				               
				            } 
				        }).create().show();
					}
				}
			}
		};
		
		resetClicked = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetForm();   // 重置界面	
			}
		};
		
		// The confirmation appears only when canCollect returns true; the base version returns
		// false, so a subclass has to override it.
		guijiClicked = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canCollect()){
				new AlertDialog.Builder(context)
		        .setTitle("资金归集")
		        .setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？")     
		        .setPositiveButton("确定", new DialogInterface.OnClickListener()    // 确定，进行归集
		        {
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		            	collectFunds(1);
		            } 
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		               
		            } 
		        }).create().show();
				}
			}
		};
	}
	
	
	/**
	 * Empty hooks in the base: beforeQuery runs before each query, and queryRecords is the query
	 * entry point for types 4 to 7.
	 */
	protected void beforeQuery() {
		
	}
	
	protected void queryRecords(int showProgress) {
		
	}
	
	/**
	 * A set skipNextRequest flag suppresses exactly one call and is then cleared. A non-zero flag
	 * also clears rows and items and resets the scroll mark before the request.
	 */
	protected void sendQuery(int flag) {   // flag =0 加载数据，=1 首次加载
		if(app.skipNextRequest==true) {
			app.skipNextRequest = false;
			return;
		}
		
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "SendQueryFundRequest");
		beforeQuery();
		if(flag!=0) {
			rows.clear();
			items.clear();
			lastFirstVisible = 0;
		}
		
		if(loadingData==false) {
			loadingData = true;
			listAdapter.setLoading(true);
		}

		// The handler is set before sending, so the reply is delivered to this activity's
		// messageHandler; sfcgFlag chooses which request is sent.
		app.tradeNet.setHandler(messageHandler);
		if(app.sfcgFlag) {
			app.tradeNet.querySfcgFund();
		} else {
			app.tradeNet.sendHeartbeat();
		}
	}
	
	/**
	 * Dispatches on msg.what to the handlers below; a code without a case reaches only
	 * super.handleMessage.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 200:{
				onUpdateData(msg);
				break;
			}
			case 201:{
				onRetError(msg);
				break;
			}
			case 202:{
				onLock(msg);
				break;
			}
			case 203:{
				onTimeout(msg);
				break;
			}
			case 204:{
				onDisconnect(msg);
				break;
			}
			
			case 210:{
				openDetail(msg);
				break;
			}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * A dialog that is already showing is hidden first, which sets it to null, so a fresh dialog
	 * is always created and shown.
	 */
	protected void showProgress() {
		if(dialog!=null && dialog.isShowing())
			hideProgress();
		if(dialog==null) {
			dialog = new Dialog(context, R.style.Theme_TransparentDialog);
			dialog.setContentView(R.layout.progress_dialog);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * The field is set to null so the next showProgress builds a new dialog instead of reusing a
	 * dismissed one.
	 */
	protected void hideProgress() {
		if(dialog!=null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Only the false case does anything: it clears loadingData, closes the progress dialog and
	 * stops the adapter's loading row.
	 */
	protected void setLoading(boolean show) {
		if(!show) {
			if(loadingData) {
				loadingData = false;
			}
			hideProgress();
			
			if(listAdapter!=null)
				listAdapter.setLoading(false);
		}
	}

	
	/**
	 * Clears the inputs and returns both spinners to their first items; updateBankInfo then
	 * reapplies the password rows for that pair.
	 */
	public void resetForm()
	{
		moneyEdit.setText("");
		bankPasswordEdit.setText("");
		moneyPasswordEdit.setText("");
		
		bankSpinner.setSelection(0);
		moneySpinner.setSelection(0);
		
		updateBankInfo();
	}	
	
	
	// 更新银行设置
	protected void updateBankInfo() {
		
		// Without a selected bank there is nothing to match, so the method returns and
		// selectedBankInfo is left as it was.
		if (bankSpinner.getSelectedItem() == null)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "bank is null!");
			return;
		}
		String bankname = bankSpinner.getSelectedItem().toString();
		
		String moneyname;
		// money_index comes from the last currency selection; an empty currency list ends the
		// lookup.
		if( moneySelectedList.size() > 0)
			moneyname = moneySelectedList.get(money_index);

		else
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "money is null!");
			return ;
		}
		
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "bank = " + bankname + ", money = " + moneyname);
		
		FundAccount.BankInfo bi = null;
		// Linear search over the first bankCount entries. hbmc is compared with the currency and
		// yhmc with the bank, ignoring case, and the first match wins. Entries with an empty hbmc
		// or yhmc are logged and skipped.
		for(int k = 0; k < app.session.bankCount; k++){
			          
			bi = app.session.bankInfos.get(k);
			if( bi.hbmc.length() > 0 && bi.yhmc.length() > 0)
			{
				if(  	(bi.hbmc.compareToIgnoreCase(moneyname) == 0)&&
						(bi.yhmc.compareToIgnoreCase(bankname) == 0)){
	
					    selectedBankInfo = bi;      // 作为相应银行的设置信息
						preparePasswordControls(bi);           
						return;      // 找到了相应的设置
				}
			}
			else
			{
				Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "bi.hbmc || bi.yhmc is null!");
			}
		}
		// 如果没有找到，则不设置
	}	
	
	
	// 根据密码控制 控制界面上密码显示状态，由银行设置信息来决定
	protected void preparePasswordControls(FundAccount.BankInfo bi) {
					
		// Clears the amount and both password fields, then picks a flag pair by transferType: yzq
		// flags for type 2, qzy flags for type 3, and cxmm/qsmm flags for type 4. A flag of 0
		// hides the row, 1 and 2 set the label, and any other value shows the row with its earlier
		// label. For other types only the fields are cleared.
		if (bi!=null) 
		{
			Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "prepPasswordCtrls, cxmm_flag=" + bi.cxmmFlag +
								", qsmm_flag="    + bi.qsmmFlag +
								", yzq_yhmm_flag="+ bi.yzqYhmmFlag + 
								", yzq_zjmm_flag="+ bi.yzqZjmmFlag + 
								", qzy_yhmm_flag="+ bi.qzyYhmmFlag + 
								", qzy_zjmm_flag="+ bi.qzyZjmmFlag );
			
			// 密码控制为控制 银行密码显示行和资金密码显示行
			View moneyRow    = findViewById(R.id.table_row_money_password);
			View bankRow 	 = findViewById(R.id.table_row_bank_password);

			TextView txt4 = (TextView) findViewById(R.id.txt_4);   // 银行密码
			TextView txt5 = (TextView) findViewById(R.id.txt_5);   // 股票密码 证券密码
			
			moneyEdit.setText("");			     // 清空金额
			bankPasswordEdit.setText("");        // 清空银行密码
			moneyPasswordEdit.setText("");       // 清空证券密码

			
			if (transferType == 2)             // 1.银行转入证券	的密码设置		
			{
				if(bi.yzqYhmmFlag == 0){  // 0代表不要求输入银行密码
					bankRow.setVisibility(View.GONE);
				}
				else
				{
					bankRow.setVisibility(View.VISIBLE);
					
					if (bi.yzqYhmmFlag == 1)
						txt4.setText("银行查询密码");
					else if (bi.yzqYhmmFlag == 2)
						txt4.setText("银行资金密码");					
				}
	
				if(bi.yzqZjmmFlag == 0){
					moneyRow.setVisibility(View.GONE);
				}
				else
				{
					moneyRow.setVisibility(View.VISIBLE);
					
					if (bi.yzqZjmmFlag == 1)
						txt5.setText("券商资金密码");
					else if (bi.yzqZjmmFlag == 2)
						txt5.setText("券商交易密码");
				}
	
			}
			else if (transferType == 3)        // 2.证券转入银行	的密码设置	
			{
				if(bi.qzyYhmmFlag == 0){  // 0代表不要求输入银行密码
					bankRow.setVisibility(View.GONE);
				}
				else
				{
					bankRow.setVisibility(View.VISIBLE);
					
					if (bi.qzyYhmmFlag == 1)
						txt4.setText("银行查询密码");
					else if (bi.qzyYhmmFlag == 2)
						txt4.setText("银行资金密码");					
				}
	
				if(bi.qzyZjmmFlag == 0){
					moneyRow.setVisibility(View.GONE);
				}
				else
				{
					moneyRow.setVisibility(View.VISIBLE);
					
					if (bi.qzyZjmmFlag == 1)
						txt5.setText("券商资金密码");
					else if (bi.qzyZjmmFlag == 2)
						txt5.setText("券商交易密码");
				}
				
			}
			else if (transferType == 4)       // 3.查询银行		的密码设置
			{
				// For a balance query a flag of 3 also hides the row but warns that the balance
				// cannot be queried.
				if(bi.cxmmFlag == 0){  // 0代表不要求输入银行密码
					bankRow.setVisibility(View.GONE);
				}
				else if(bi.cxmmFlag == 3)
				{
					bankRow.setVisibility(View.GONE);
					MessageHelper.showDialog(context, "银行资金余额不可查！");
				}
				else
				{
					bankRow.setVisibility(View.VISIBLE);
					
					if (bi.cxmmFlag == 1)
						txt4.setText("银行查询密码");
					else if (bi.cxmmFlag == 2)
						txt4.setText("银行资金密码");					
				}
	
				// After both rows are set, the commit button is disabled if either flag is 3 and
				// enabled otherwise.
				if(bi.qsmmFlag == 0){   // 0代表不要求输入证券密码
					moneyRow.setVisibility(View.GONE);
				}
				else if(bi.qsmmFlag == 3)
				{
					moneyRow.setVisibility(View.GONE);
					MessageHelper.showDialog(context, "银行资金余额不可查！");
				}
				else
				{
					moneyRow.setVisibility(View.VISIBLE);
					
					if (bi.qsmmFlag == 1)
						txt5.setText("券商资金密码");
					else if (bi.qsmmFlag == 2)
						txt5.setText("券商交易密码");
				}
				
				// 查询银行余额时，如果有一种为不可查，则确定按钮不可用
				if(bi.cxmmFlag == 3 || bi.qsmmFlag == 3)
	               btCommit.setEnabled(false);   // 不可用
				else
				   btCommit.setEnabled(true);   // 可用
			}
		}
	}
	
	/**
	 * Base default that keeps the collect confirmation from ever appearing.
	 */
	protected boolean canCollect() { //判断能否归集
		return false;
	}
	
	protected void collectFunds(int flag) {
		
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows one message and focuses the
	 * empty field. Password fields are required only while their rows are visible, so
	 * preparePasswordControls decides what is checked; type 4 skips the amount.
	 */
	protected boolean validateInput() {
		
		boolean validate = false;
		if(bankSpinner.getSelectedItem().toString().length() <= 0)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "m_spinner_bank is null!");
			MessageHelper.showDialog(context, "请选择银行！");
		}
		else if(moneySpinner.getSelectedItem().toString().length() <= 0)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "m_spinner_money is null!");
			MessageHelper.showDialog(context, "请选择币种！");
		}
		else if (transferType != 4 && moneyEdit.getText().toString().length() <= 0)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "m_edit_money is null!");
			MessageHelper.showDialog(context, "请输入价格！");
			moneyEdit.requestFocusFromTouch();
		}
		else if (findViewById(R.id.table_row_bank_password).getVisibility() == View.VISIBLE 
				&& bankPasswordEdit.getText().toString().length() <= 0)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "m_edit_bank_password is null!");
			MessageHelper.showDialog(context, "请输入密码！");
			bankPasswordEdit.requestFocusFromTouch();
		}
		else if (findViewById(R.id.table_row_money_password).getVisibility() == View.VISIBLE 
				&& moneyPasswordEdit.getText().toString().length() <= 0)
		{
			Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "m_edit_money_password is null!");
			MessageHelper.showDialog(context, "请输入密码！");
			moneyPasswordEdit.requestFocusFromTouch();
		}
		else
			validate = true;
		
		return validate;
	}	
	
	
	 /**
	  * Empty hook called after list replies have been stored in response.
	  */
	 protected void onDataLoaded() {
			
	}
	
	/**
	 * msg.arg1 is used as the row index into rows.
	 */
	protected void openDetail(Message msg) {
		app.detailRow = rows.get(msg.arg1);
		app.detailKeys = fieldNames;

		Intent intent = new Intent(this, TradeDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putString("Title", "资金详细");
		intent.putExtras(extras);
		this.startActivity(intent);
	}
	
	/**
	 * The indicator is stopped first, then msg.arg1 selects the action. Replies 41, 91 and 92 show
	 * a dialog whose OK button calls sendQuery(1); reply 43 fills in the balance; the list replies
	 * store response and call onDataLoaded.
	 */
	protected void onUpdateData(Message msg) {
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "proc_MSG_UPDATE_DATA");
		
		
		setLoading(false);
		
		if(msg.arg1 == 41) // 转账申请
		{            
			response = (TradeResponse)msg.obj;
			response.moveToFirst();	
			
			// Reply 41 shows field 35 of the first record; on OK the inputs are cleared before the
			// refresh.
			String strBoxMsg = "流水号："+response.getString(35);

			
			new AlertDialog.Builder(context)
			.setTitle("转账成功")
			.setMessage(strBoxMsg)     
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {			  
			    	moneyEdit.setText("");
		    	    bankPasswordEdit.setText("");
		    	    moneyPasswordEdit.setText("");

			    	sendQuery(1);    // 刷新资金					
			    } 
			})
			.create().show();
				
		}
		else if(msg.arg1 == 43) // 银行余额查询
		{
			setLoading(false);   //  数据加载完后，停止等待停止发提示窗口
		
			moneyEdit.setText("");
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
				
			response = (TradeResponse)msg.obj;		
			String strMoney = "";
			// Field 40 of reply 43 is placed in the amount field, which for type 4 is read-only.
			strMoney = response.getString(40);                  //银行余额			
			moneyEdit.setText(strMoney);	   
		}
		if(msg.arg1 == 91) // 转账申请  存管标
		{            
			response = (TradeResponse)msg.obj;
			response.moveToFirst();	
			
			String strBoxMsg = "资金台账间互转成功，转出流水号为："+response.getString(51);
			               strBoxMsg += "  转入流水号为："+response.getString(52)+"\n";
			               strBoxMsg += "可对应到资金流水查询页面查询相关记录！";
			               
			new AlertDialog.Builder(context)
			.setTitle("资金台账间互转")
			.setMessage(strBoxMsg)     
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {			  

			    	sendQuery(1);    // 刷新资金					
			    } 
			})
			.create().show();
				
		}
		
		if(msg.arg1 == 92) // 资金归集 存管标
		{            
			response = (TradeResponse)msg.obj;
			response.moveToFirst();	
			
			String strBoxMsg = "";
			strBoxMsg = response.getString(53);
			
			// If field 53 is empty, the message is built from the fund account and field 33.
			if(strBoxMsg.length()<=0)
				strBoxMsg = app.session.fundAccount +" 人民币 归集成功！\n" + "归集金额：" + response.getString(33);
			               
			new AlertDialog.Builder(context)
			.setTitle("资金归集")
			.setMessage(strBoxMsg)     
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {			  

			    	sendQuery(1);    // 刷新资金					 
			    } 
			})
			.create().show();		            
		}
		else if(msg.arg1 ==2 || msg.arg1 == 44||msg.arg1 == 90 || msg.arg1 == 93) {
			
			setLoading(false);
			response = (TradeResponse)msg.obj;						
			onDataLoaded();				
		}
	}

	/**
	 * After stopping the indicator, reply 44 clears the lists, while replies 41, 2 and 43 clear
	 * both passwords and reload with sendQuery(1). msg.obj must be a String, and a non-empty one
	 * is shown as an alert.
	 */
	protected void onRetError(Message msg) {
		Logger.errorWithTag("SH_TradeTransfer_HVList_Base", "proc_MSG_RET_ERROR msg=" + msg.arg1);
		setLoading(false);
		
		if(msg.arg1 == 44) { 
			
				rows.clear();
				items.clear();		
			
		}
		else if(msg.arg1 == 41 || msg.arg1 == 2){  // 41表示转账失败，2表示加载数据失败
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			sendQuery(1);    // 重新加载
			
		}
		else if(msg.arg1 == 43){         // 表示 银行资金查询失败		
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			
			sendQuery(1);    // 重新加载
	
		}
		

		String errMsg = (String)msg.obj;
		if(errMsg.length()>0) {
			DialogUtil.showAlert(context, "提示", errMsg);
		}
	}
	
	/**
	 * Handled only while logged in; this screen finishes and hands the message to
	 * app.shTransferActivity. If that is null, the indicator is stopped but the screen stays.
	 */
	protected void onTimeout(Message msg) {
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "proc_MSG_TIMEOUT");
		if(app.tradeLoggedIn) {
			setLoading(false);
			if(app.shTransferActivity != null) {
				this.finish();
				app.shTransferActivity.processTimeout(msg);
			}
		}
	}
	
	/**
	 * Same pattern as onTimeout, handing the message to processLock.
	 */
	protected void onLock(Message msg) {
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "proc_MSG_LOCK");
		if(app.tradeLoggedIn) {
			setLoading(false);
			if(app.shTransferActivity != null) {
				this.finish();
				app.shTransferActivity.processLock(msg);
			}
		}
	}
	
	/**
	 * Same pattern as onTimeout, handing the message to processDisconnect.
	 */
	protected void onDisconnect(Message msg) {
		Logger.debugWithTag("SH_TradeTransfer_HVList_Base", "proc_MSG_DISCONNECT");
		if(app.tradeLoggedIn) {
			setLoading(false);
			if(app.shTransferActivity != null) {
				this.finish();
				app.shTransferActivity.processDisconnect(msg);
			}
		}
	}
}
