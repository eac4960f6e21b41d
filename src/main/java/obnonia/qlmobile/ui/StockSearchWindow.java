/*
 * Implements a full-screen stock search popup with its own on-screen keyboard, kept as one shared
 * instance that each getInstance call rebinds to a new app, context, parent handler and anchor.
 * Key presses fill keyBuffer, which is copied into the edit box; each text change only raises a
 * flag, and a background thread polls that flag every 500 ms and sends one query for whatever text
 * is current. Results come back through the inner handler's message 100, which fills two parallel
 * lists for the adapter. A row tap loads the stock into the app and sends message 103; a row
 * button (message 110) adds it to or removes it from the user's list. Closing restores the parent
 * handler and sends 111 if anything changed, then 112.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.LevelBinding;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.MailModels.ByteSlot;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;

public class StockSearchWindow {
	public static final String TAG = StockSearchWindow.class.getSimpleName();
	QLMobile app;
	Context context;
    
	/**
	 * Receives this window's outgoing messages 111, 112 and 103, and is handed back to the app on
	 * close.
	 */
	Handler parentHandler;
	PopupWindow popupWindow;
	EditText searchEdit;
	View searchView;
	View anchor;
	ListView resultList;
	StatusAdapter adapter;
	/**
	 * results and stockItems grow and shrink together, so index i in one always describes the same
	 * shown row as index i in the other.
	 */
	List<Map<String, String>> results;
	List<LevelBinding> stockItems;
	DelayRequestThread delayThread;
	Activity activity;
	
	boolean changed = false; //是否有改变
	/**
	 * Set on the UI thread and cleared by DelayRequestThread after it sends, so several edits in
	 * one 500 ms window produce a single query.
	 */
	boolean requestPending = false;
	boolean stopped = false;
	int mode = 0;//为1时不处理列表点击
	
	//键盘输入使用到的一些数据
	private int maxKeyLength = 8;
	View keyboardLayout;
	/**
	 * Holds the typed key; the edit box text is always rewritten from it, since the system
	 * keyboard is disabled.
	 */
	private StringBuffer keyBuffer;
	
	/**
	 * Only reachable through getInstance.
	 */
	private StockSearchWindow(QLMobile app, Context context, Handler hd, View anchor){
		this.app = app;
    	this.context = context;
    	this.parentHandler = hd;
    	this.anchor = anchor;
    	
		init();
	}
	
	/**
	 * Runs init again, which inflates a new view and popup, so the window reused from a previous
	 * screen starts empty.
	 */
	private void rebind(QLMobile app, Context context, Handler hd, View anchor){
		this.app = app;
    	this.context = context;
    	this.parentHandler = hd;
    	this.anchor = anchor;
    	
		init();
	}
	
	static StockSearchWindow instance = null;
	/**
	 * Returns the single shared window, creating it on first use and rebinding it afterwards.
	 */
	public static StockSearchWindow getInstance(QLMobile app, Context context, 
			Handler hd, View anchor){
		if(instance == null)
			instance = new StockSearchWindow(app, context, hd, anchor);
		else
			instance.rebind(app, context, hd, anchor);
		return instance;
	}
	
	public void show(){
		popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
	}
	
	/**
	 * When the popup is still showing, dismissing it fires the dismiss listener, which does the
	 * handback; returning here keeps 111 and 112 from being sent twice. Unlike the listener, this
	 * path does not call uploadMyStock.
	 */
	public void dismiss(){
		mode = 0;
		stopped = true;
		delayThread = null;
		if(popupWindow != null && popupWindow.isShowing()){
			// The dismiss listener hands messages back and notifies the parent.
			popupWindow.dismiss();
			return;
		}
		app.setHandler(parentHandler);

        if(changed){
        	Message msg= new Message();
    		msg.what=111;
    		parentHandler.sendMessage(msg);
        }
        
        Message msg= new Message();
		msg.what=112;
		parentHandler.sendMessage(msg);
	}
	
	/**
	 * Clears stopped and changed, empties the app's search results and rebuilds every view; a new
	 * polling thread starts only when delayThread is null, which dismiss and the dismiss listener
	 * both set.
	 */
	public void init(){
		stopped = false;
		if(delayThread == null){
			delayThread = new DelayRequestThread();
			delayThread.start();
		}
		
		changed = false;
		app.clearSearchResults();
		
		LayoutInflater inflate=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		searchView = inflate.inflate(R.layout.pop_search, null);

		// Full-screen and focusable so the popup takes input over the activity beneath it.
		popupWindow = new PopupWindow(searchView, 
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);		
        popupWindow.setBackgroundDrawable(app.getResources().
        		getDrawable(R.drawable.searchwindow_bg));
        popupWindow.setOnDismissListener(new OnDismissListener(){
        	public void onDismiss(){
        		mode = 0;
        		stopped = true;
        		delayThread = null;
        		app.setHandler(parentHandler);
        		
                 // Any add or remove made through the row buttons sets changed, so the list is
                 // uploaded and the parent is told with 111 before the 112 close message.
                 if(changed){
                        app.uploadMyStock();
                        
                    	Message msg= new Message();
                		msg.what=111;
                		parentHandler.sendMessage(msg);
                 }
                 
                 Message msg= new Message();
         		msg.what=112;
         		parentHandler.sendMessage(msg);
        	}
        });
        
        resultList = (ListView) searchView.findViewById(R.id.searchlist);
        results = new ArrayList<Map<String, String>>();
        stockItems = new ArrayList<LevelBinding>();
        // The inner handler field is initialised before any constructor body runs, so it already
        // exists when passed to the adapter here.
        adapter = new StatusAdapter(context, handler, results, stockItems,
        		R.layout.search_list_item, new String[] {"code","name"},
        		new int[] {R.id.code, R.id.name});
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);				
			}
        });
        
        initKeyboard();
        
        searchEdit = (EditText) searchView.findViewById(R.id.search_edit);
        searchEdit.setInputType(InputType.TYPE_NULL); //使系统默认键盘不显示
        // Tapping the edit box brings back the custom keyboard; returning false lets the box still
        // handle the touch itself.
        searchEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(keyboardLayout.getVisibility() == View.GONE)
					keyboardLayout.setVisibility(View.VISIBLE);
				return false;
			}
		});
        searchEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				Logger.infoWithTag("SearchWnd", "key = " + key);
				// Keeps the cursor at the end after each setText from the keyboard.
				searchEdit.setSelection(key.length());
				scheduleRequest();
			}		
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
        
        ImageButton searchBtn = (ImageButton) searchView.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String txt = searchEdit.getText().toString();
				// Searching an empty box is ignored; the request still waits for the next polling
				// tick.
				if (txt.length()>0)
					scheduleRequest();
			}
		});
        
         Button cancel_btn = (Button) searchView.findViewById(R.id.cancel_btn);
         cancel_btn.setVisibility(View.GONE);
         cancel_btn.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                	 Logger.debugWithTag("SearchWnd", "onClick--->cancelBtn1");
                	 dismiss();
                	 Logger.debugWithTag("SearchWnd", "onClick--->cancelBtn2");
                 }
         });
	}
	
	//初始化打开的键盘
	private void initKeyboard(){
		keyboardLayout = searchView.findViewById(R.id.own_keyboard);
		keyBuffer = new StringBuffer();
		//初始化按键数组
		Button[] btn = new Button[]{
			(Button)searchView.findViewById(R.id.btn_0), (Button)searchView.findViewById(R.id.btn_1),
			(Button)searchView.findViewById(R.id.btn_2), (Button)searchView.findViewById(R.id.btn_3),
			(Button)searchView.findViewById(R.id.btn_4), (Button)searchView.findViewById(R.id.btn_5),
			(Button)searchView.findViewById(R.id.btn_6), (Button)searchView.findViewById(R.id.btn_7),
			(Button)searchView.findViewById(R.id.btn_8), (Button)searchView.findViewById(R.id.btn_9),
			new Button(app), (Button)searchView.findViewById(R.id.btn_600),(Button)searchView.findViewById(R.id.btn_601),
			(Button)searchView.findViewById(R.id.btn_000),(Button)searchView.findViewById(R.id.btn_002),
			(Button)searchView.findViewById(R.id.btn_300),(Button)searchView.findViewById(R.id.btn_A),
			(Button)searchView.findViewById(R.id.btn_B),(Button)searchView.findViewById(R.id.btn_C),
			(Button)searchView.findViewById(R.id.btn_D),(Button)searchView.findViewById(R.id.btn_E),
			(Button)searchView.findViewById(R.id.btn_F),(Button)searchView.findViewById(R.id.btn_G),
			(Button)searchView.findViewById(R.id.btn_H),(Button)searchView.findViewById(R.id.btn_I),
			(Button)searchView.findViewById(R.id.btn_J),(Button)searchView.findViewById(R.id.btn_K),
			(Button)searchView.findViewById(R.id.btn_L),(Button)searchView.findViewById(R.id.btn_M),
			(Button)searchView.findViewById(R.id.btn_N),(Button)searchView.findViewById(R.id.btn_O),
			(Button)searchView.findViewById(R.id.btn_P),(Button)searchView.findViewById(R.id.btn_Q),
			(Button)searchView.findViewById(R.id.btn_R), (Button)searchView.findViewById(R.id.btn_S),
			(Button)searchView.findViewById(R.id.btn_T),(Button)searchView.findViewById(R.id.btn_U),
			(Button)searchView.findViewById(R.id.btn_V),(Button)searchView.findViewById(R.id.btn_W),
			(Button)searchView.findViewById(R.id.btn_X),(Button)searchView.findViewById(R.id.btn_Y),
			(Button)searchView.findViewById(R.id.btn_Z)
		};
		// Every key appends its own label, so the 600 key adds three characters at once.
		for(int i = 0; i < btn.length; i ++)
			btn[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, with 1234567 typed (length 7), pressing 600 gives 1234567600,
					// length 10, after which further keys are ignored.
					if(keyBuffer.length() < maxKeyLength){
						keyBuffer.append(((Button)v).getText().toString());
						searchEdit.setText(keyBuffer.toString());
					}
				}
			} );
		
		((Button)searchView.findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm picks the first shown row when the last query returned anything;
				// otherwise it only hides the keyboard.
				if(app.getSearchResults().size() > 0){
					resultList.setSelection(0);
					selectItem(0);
				}else
					keyboardLayout.setVisibility(View.GONE);
			}
		});
		
		((Button)searchView.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardLayout.setVisibility(View.GONE);
			}
		});
		
		ImageButton del1 = (ImageButton)searchView.findViewById(R.id.btn_del_1),
				del2 = (ImageButton)searchView.findViewById(R.id.btn_del_2);
		del1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(keyBuffer.length() > 0){
					keyBuffer.deleteCharAt(keyBuffer.length() - 1);
					searchEdit.setText(keyBuffer.toString());
				}
			}
		});
		del2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(keyBuffer.length() > 0){
					keyBuffer.deleteCharAt(keyBuffer.length() - 1);
					searchEdit.setText(keyBuffer.toString());
				}
			}
		});

		final View numLayout = searchView.findViewById(R.id.tablelayout_number),
				chaLayout = searchView.findViewById(R.id.tablelayout_char);
		final Button toggle = (Button)searchView.findViewById(R.id.btn_toggle);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A label starting with ABC means the digit layout is showing, so the letter
				// layout replaces it and the label flips to 123.
				if(toggle.getText().toString().startsWith("ABC")){
					numLayout.setVisibility(View.GONE);
					chaLayout.setVisibility(View.VISIBLE);
					toggle.setText("123");
				}else{
					chaLayout.setVisibility(View.GONE);
					numLayout.setVisibility(View.VISIBLE);
					toggle.setText("ABC");
				}
			}
		});
	}
	
	/**
	 * Ignored while mode is 1. The position indexes the shown (filtered) rows, whose slots
	 * stockItems holds.
	 */
	private void selectItem(int position){
		if(mode == 1)
			return ;
		Logger.infoWithTag("SearchWnd", "procClickItem--->pos = " + position);
		
		ArrayList<ByteSlot> ct = app.getSearchResults();
		// The position is bounded by stockItems, the filtered rows, not by the raw search results.
		if(ct.size() > 0 && position < stockItems.size()){
			// Dismissing first restores the parent handler and sends 111 and 112, so the parent
			// receives 103 last.
			dismiss();
			MarketData ldi=app.getCurrentStock();
			ldi.reset();
			// The slot's four fields become the current stock's market type, expand mark, code and
			// extra info after reset clears it.
			ByteSlot slot = stockItems.get(position).binding;
			ldi.marketType=slot.high;
			ldi.expandMark=slot.low;
			ldi.marketCode=slot.first;
			ldi.extraInfo=slot.second;
			
			Message m=new Message();
			m.what=103;
			parentHandler.sendMessage(m);
		}
	}
	
	/**
	 * Only marks that a query is due; the actual send happens on DelayRequestThread.
	 */
	private void scheduleRequest(){
		
		requestPending = true;
	}
	
	private void sendRequest(String key){	
		Logger.infoWithTag("SearchWnd", "sendRequest--->key = " + key);
		
		app.clearSearchResults();
        // Points the app at this window's handler so the reply arrives as message 100 here rather
        // than at the parent.
        app.setHandler(handler);
        
		NetRequests.sendAccountQuery(app.mainNet, key);
	}
	/**
	 * With mode 1 row taps and confirm do nothing, while row buttons still work; dismiss resets it
	 * to 0.
	 */
	public void setMode(int m){
		this.mode = m;
	}
	
	public void setActivity(Activity parentActivity){
		this.activity = parentActivity;
	}
	/**
	 * 延时线程
	 */
	public class DelayRequestThread extends Thread{
		/**
		 * Loops until stopped is set, checking the flag after each 500 ms sleep; an interrupt is
		 * only logged, and the loop carries on.
		 */
		public void run(){
			while(!stopped){
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// stopped is checked again after the sleep so a window closed during the wait
				// sends nothing.
				if(requestPending && !stopped){
					Logger.infoWithTag("SearchWnd", "DelayRequestThread--->send request! txt = " +
							searchEdit.getText().toString());
					sendRequest(searchEdit.getText().toString());
					requestPending = false;
				}
			}
		}
	}
	
	/**
	 * Handles 100, the search reply, and 110, a row button click from the adapter.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 100:
				results.clear();
				stockItems.clear();
				
				Logger.debugWithTag("SearchWnd", "handleMessage--->MSG_UPDATE_DATA");
				// Works on a copy so later changes to the app's list do not affect this loop.
				ArrayList<ByteSlot> ct = (ArrayList<ByteSlot>) app.getSearchResults().clone();
				if (ct.size() > 0) {
					for (int i = 0; i < ct.size(); i++) {
						ByteSlot slot = ct.get(i);
						// Rows with market value 3 are dropped when hkRights is 0 and rows with 16
						// when otherRights is 0. For example, with results of markets 1, 3 and 1
						// and hkRights 0, two rows are shown and shown row 1 is the third result.
						if (app.hkRights == 0
								&& slot.high == 3)
							continue;
						if (app.otherRights == 0
								&& slot.high == 16)
							continue;
						Map<String, String> map = new HashMap<String, String>();
						map.put("code", slot.first);
						map.put("name", slot.second);
						results.add(map);
						boolean existed = app.hasMyStock(slot.first, slot.high);
						Logger.debugWithTag("SearchWnd", "MSG_UPDATE_DATA, existed = " +
								 existed + ", code = " + slot.first +
								 ", market = " + slot.high);
						// Level 1 marks a stock already in the user's list, level 2 one that is
						// not; the row button's action depends on it.
						LevelBinding ld = new LevelBinding(slot,
								existed ? 1 : 2);

						stockItems.add(ld);
					}
				}
				adapter.notifyDataSetChanged();
				break;
				
			// Sent by the adapter's row button. arg1 is the row and arg2 is the row's current
			// level. The row indexes the shown rows in stockItems.
			case 110:
				int pos = msg.arg1;
				int level = msg.arg2;
				Logger.debugWithTag(TAG, "handleMessage--->MSG_ADAPTER_BUTTON_CLICK" +
						", index = " + pos + ", status = " + level);
				
				ArrayList<ByteSlot>cs=app.getSearchResults();
				if(cs.size()>0){
						// Level 2 adds the stock, level 1 removes it; any other level changes
						// nothing but still sets changed.
						if(level==2){
							ByteSlot data = stockItems.get(pos).binding;
							if(data==null){
								Logger.errorWithTag(TAG, "stock==null");
								break;
							}
							
							LevelBinding ld=stockItems.get(pos);
							if(ld==null){
								Logger.errorWithTag(TAG, "stockdata==null");
								break;
							}

							// 0 means added and -1 already present, and both leave the row at
							// level 1; -2 means the list is full and the row stays at 2.
							int ret=app.addMyStock(data);//==0，添加成功
							if(ret==0){
								ld.level=1;
								MessageHelper.showDialog(context, "已添加到自选股！");
							}else if(ret==-1){
								ld.level=1;
								MessageHelper.showDialog(context, "自选股已存在！");
							}else if(ret==-2){
								ld.level=2;
								MessageHelper.showDialog(context, "自选股超过最大限制！");
							}
							
							// The same object is stored back, so this only triggers the refresh
							// that redraws the row with its new level.
							stockItems.set(pos, ld);
							adapter.notifyDataSetChanged();
						}else if(level==1){
							ByteSlot data=stockItems.get(pos).binding;
							if(data==null){
								Logger.errorWithTag(TAG, "stock==null");
								
								break;
							}
							
							LevelBinding ld = stockItems.get(pos);
							if(ld==null){
								Logger.errorWithTag(TAG, "stockdata==null");
								
								break;
							}
							// The row switches to level 2 only when removal returns 0; otherwise
							// it stays at 1 with no dialog.
							if(app.removeMyStock(data)==0)
							{
								ld.level=2;
								MessageHelper.showDialog(context, "该自选股已删除！");
							}
							
							stockItems.set(pos, ld);
							adapter.notifyDataSetChanged();
						}
						
						// Set even when the add or remove failed, so closing will still upload and
						// send 111.
						changed=true;							
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
}
