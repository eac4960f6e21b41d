/*
 * Lists orders that can be cancelled and cancels the one the user taps, on top of the order-list
 * base class with column config 3003. A tap stores the row's display item, detail map and extra
 * map, then a confirmation dialog shows its account, order number, status, code, name, price and
 * quantity. Confirming either sends the cancel at once or first asks for the trading password,
 * depending on the session check mode and the app password flags. When the server acknowledges the
 * cancel, a notice is shown and the order list is requested again from the start; the next list
 * result drops the selected row before the list is reloaded.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class TradeBuySell_CancelOrder extends TradeBuySell_ChangeOrder_Base
{
    /**
     * The row chosen by the last tap, held as the same objects stored in the base lists so the
     * later removal by equality finds them; read by the confirmation dialog and by
     * sendCancelRequest.
     */
    Map<String, String> selectedDetail;
    Map<String, String> selectedExtend;
    TradeListItemView.CellList selectedItem;
    /**
     * Set to true only by the password dialog's OK button, so the dismiss listener can tell OK
     * apart from Cancel or back; it is reset before the entered password is used.
     */
    protected boolean passwordVerified = false;

    
    public TradeBuySell_CancelOrder(Context context)
    {
        super(context);
        // Only this constructor sets the id; a view inflated from a layout gets it in
        // onFinishInflate instead.
        functionId = 3003;
    }

    public TradeBuySell_CancelOrder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
    	Logger.debugWithTag("TradeBuySell_CancelOrder", "onFinishInflate");
    	// The id must be set before super.onFinishInflate, because the base loads the column
    	// config for functionId there; otherwise the config for id 0 would be requested.
    	functionId = 3003;
    	super.onFinishInflate();
    }
    
    /**
     * 初始化页面事件监听
     * */
    @Override
    protected void initListeners()
    {
    	super.initListeners();
    	itemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps that arrive while the list is still scrolling are ignored, so a fling does
				// not open the dialog.
				if ((listView.scrollState == HVListView.SCROLLING))  {
					Logger.infoWithTag("TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
	            }
	            else
	            {
	            	// Only listItems is bounds-checked; detailRows and extendRows are expected to
	            	// hold the same order at the same index, since loadListData writes all three
	            	// together.
	            	if(position < listItems.size())
	            	{
	            		selectedItem = listItems.get(position);
	            		selectedDetail = detailRows.get(position);
	            		selectedExtend = extendRows.get(position);
	            		if(selectedDetail != null && selectedExtend != null)
	            		{
	            			showCancelConfirm();
	            		}
	            		else
	            		{
	            			Logger.errorWithTag("TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
	            		}
	            	}
	            }
			}
		};
		listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Set when the server acknowledges a cancel (arg1 28) and cleared by the next list result
     * (arg1 7), which then removes the selected row from the lists.
     */
    boolean cancelSent = false;
    protected void showCancelConfirm()
    {
    	String ts = new String();
    	String zjzh = app.session.fundAccount;
    	// Field keys come from the table config's fieldNames. If a key is missing from the row,
    	// the get returns null and toString throws.
    	String wtbh = selectedDetail.get(tableConfig.fieldNames.get(10)).toString();
    	String wtzt = selectedDetail.get(tableConfig.fieldNames.get(41)).toString();
    	String zqdm = selectedDetail.get(tableConfig.fieldNames.get(8)).toString();
    	String zqmc = selectedDetail.get(tableConfig.fieldNames.get(9)).toString();
    	String mmlbStr = selectedExtend.get("买卖类别").toString();
    	ts += "资金账号：  " + zjzh + "\n";
    	ts += "委托编号：  " + wtbh + "\n";
    	ts += "委托状态：  " + wtzt + "\n";
    	ts += "证券代码：  " + zqdm + "\n";
    	ts += "证券名称：  " + zqmc + "\n";
    	String txt = "委托";
    	// loadExtendInfo stores the buy/sell value as the text of an int, so this parse succeeds;
    	// 1 labels price and quantity as buy, 2 as sell, anything else keeps the generic label,
    	// e.g. 2 gives 卖出价格 and 卖出数量.
    	int mmlb = Integer.valueOf(mmlbStr);
    	if(mmlb == 1)
    	{
    		txt = "买入";
    	}
    	else if(mmlb == 2)
    	{
    		txt = "卖出";
    	}
    	
    	String wtjg = selectedDetail.get(tableConfig.fieldNames.get(39)).toString();
    	String wtsl = selectedDetail.get(tableConfig.fieldNames.get(38)).toString();
    	ts += txt + "价格：  " + wtjg + "\n";
    	ts += txt + "数量：  " + wtsl + " 股\n";
    	ts += "\n您确认要撤单吗？";
    	firstDialog = new AlertDialog.Builder(app.currentActivity).setTitle("撤单确认").setMessage(ts)
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    					// Check mode 0 never asks for a password. Otherwise the prompt appears
    					// while passwordCommit is set, or until a first successful entry clears
    					// passwordFirstPopup.
    					if(app.session.passwordCheckMode == 0)
    					{//Direct send.
    						sendCancelRequest();
    					}
    					else if(app.passwordCommit || app.passwordFirstPopup) {
    						showPasswordDialog();
    					}
    					else
    					{//Direct send.
    						sendCancelRequest();
    					}
    				}
    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    				}
    			}).create();
    	firstDialog.show();        
    }
    
    @Override
    protected void showPasswordDialog()
    {
    
    	// The cancel is sent from the dismiss listener below rather than from the OK button, so it
    	// runs after the dialog has closed.
    	LayoutInflater factory = LayoutInflater.from(app.currentActivity);
    	final View ContentView = factory.inflate(R.layout.trade_confirm_dlg, null);
    	String ts = new String();
    	ts = "您的 "
    			+ app.curAccountType.name
    			+ " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
    	TextView tv = (TextView)ContentView.findViewById(R.id.txt_prompt);
    	tv.setText(ts);
    	secondDialog = new AlertDialog.Builder(app.currentActivity).setTitle("输入交易密码")
    			.setView(ContentView)
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    					passwordVerified = true;
    				}
    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    				}
    			}).create();
    	secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissal also follows Cancel or back; only an OK press leads to checkPassword.
				// A false result re-shows the same dialog, a true one clears passwordFirstPopup,
				// so later cancels skip the prompt unless passwordCommit is set.
				if(passwordVerified)
				{
					passwordVerified = false;
					if(!checkPassword(ContentView)) {
		        		((Dialog) dialog).show();
		        	}
					else
					{
						Logger.debugWithTag("TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.passwordFirstPopup = false;
					}
				}
				
			}
		});
    	secondDialog.show();
    	
    }
    
    @Override
    protected boolean checkPassword(View ContentView){
    	EditText et_Password = (EditText)
    			ContentView.findViewById(R.id.edit_password);
    	// The entered text becomes both the app's trade password and the session password, then
    	// the cancel is sent at once; this override returns true in every case.
    	app.tradePassword = et_Password.getText().toString();
    	app.session.password = et_Password.getText().toString();
		sendCancelRequest();
		return true;
	}

    /**
     * 准备数据并发起撤单请求
     * */
    protected void sendCancelRequest()
    {
    	Logger.debugWithTag("TradeBuySell_CancelOrder", "sendCancelRequest");
    	// fjh comes from field 8, the same field shown as the security code in the confirmation;
    	// yyb is sent as an empty string.
    	String fjh = selectedDetail.get(tableConfig.fieldNames.get(8)).toString();
    	String yyb = new String();
    	String wtbh = selectedDetail.get(tableConfig.fieldNames.get(10)).toString();
    	// The buy/sell and market values are parsed outside the try block, so a non-numeric value
    	// throws here; wtsl and jybz keep 0 when their parse fails, and wtsl keeps its parsed
    	// value if only jybz fails.
    	int mmlb = Integer.valueOf(selectedExtend.get("买卖类别").toString());
    	String wtjg = selectedDetail.get(tableConfig.fieldNames.get(39)).toString();
    	int sc = Integer.valueOf(selectedExtend.get("市场代码").toString());
    	int wtsl = 0;
    	int jybz = 0;
        try {
            wtsl = Integer.parseInt(selectedDetail.get(tableConfig.fieldNames.get(38)).toString());
            jybz = Integer.parseInt(selectedExtend.get("交易盘别").toString());
        } catch (NumberFormatException nFE) {
            nFE.printStackTrace();
            Logger.errorWithTag("TradeBuySell_CancelOrder", "Line 311");
        }
    	showProgress();
    	String zjzh = app.session.getShareholderAccount(9);
    	// The handler is set before the request so the reply reaches responseHandler and from
    	// there onQueryResult.
    	app.tradeNet.setHandler(responseHandler);
    	Logger.debugWithTag("TradeBuySell_CancelOrder", "Cancel---- ZJZH = "+app.session.fundAccount);
    	app.tradeNet.transferFunds(zjzh, wtbh, yyb, fjh, sc, mmlb, wtsl, wtjg, jybz);
    }
    
    
    /*
     * 响应撤单请求及刷帐
     */
    @Override
    protected void onQueryResult(Message msg)
    {
    	// This override replaces the base handling: arg1 7 is a list result, 28 the cancel
    	// acknowledgement, and any other value, such as 31, does nothing here.
    	if(msg.arg1 == 7)
    	{
    		if(loading4) {
	    		loading4 = false;
	    		busyListener.setLoading(false);
	    	}
    		// Removal uses the references saved on tap and matches by equality, so only the
    		// cancelled row is dropped from each list.
    		if(cancelSent)
    		{
    			cancelSent = false;
    			// remove item from list
    			detailRows.remove(selectedDetail);
    			extendRows.remove(selectedExtend);
    			listItems.remove(selectedItem);
    		}
			response = (TradeResponse) msg.obj;
			loadListData();
			busyListener.notifyDataSetChanged();
    	}
    	else if(msg.arg1 == 28)
    	{
    		Logger.debugWithTag("TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
    		dismissProgress();
    		thirdDialog = new AlertDialog.Builder(app.currentActivity).setMessage("撤单请求已发送！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    				
    			}
    		}).create();
    		thirdDialog.show();
    		// cancelSent and skipNextRequest are set before sendRequest(1): clearing
    		// skipNextRequest keeps the refresh from being swallowed, and the argument 1 restarts
    		// the list at offset 0 after the config is reloaded.
    		cancelSent = true;
    		app.skipNextRequest = false;
    		super.loadTableConfig();
    		super.sendRequest(1);
    	}
    }
}
