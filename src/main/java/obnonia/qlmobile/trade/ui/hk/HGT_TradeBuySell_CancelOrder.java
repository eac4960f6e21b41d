/*
 * Lets the user pick an order from the inherited order list and cancel it. A tap on a row stores
 * that row's cell list, detail map and extend map. A confirm dialog then shows the order;
 * confirming either sends the cancel at once or first asks for a trade password, depending on the
 * session's password mode and two app flags. sendCancelRequest reads the stored maps, parses the
 * numeric fields and hands them to app.tradeNet with this view's handler. In processMessage an
 * arg1 28 reply shows a sent notice, sets cancelSent and requests the list again from row 0. The
 * next arg1 7 reply removes the stored row and refills the list.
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

public class HGT_TradeBuySell_CancelOrder extends HGT_TradeBuySell_ChangeOrder_Base
{
    /**
     * The row picked by the last tap, kept so that sendCancelRequest and processMessage read, and
     * later remove, the same entries.
     */
    Map<String, String> detailData;
    Map<String, String> extendData;
    TradeListItemView.CellList selectedItem;

    /**
     * Set by the password dialog's OK button and read in its dismiss listener, so only a dismissal
     * that follows OK goes on to send.
     */
    protected boolean passwordOk = false;
    /**
     * True from the arg1 28 reply until the next arg1 7 list reply, which uses it to drop the
     * cancelled row first.
     */
    boolean cancelSent = false;

    public HGT_TradeBuySell_CancelOrder(Context context)
    {
        super(context);
        // Column config key that loadFuncInfo reads when onFinishInflate runs.
        funcId = 3018;
    }

    public HGT_TradeBuySell_CancelOrder(Context context, AttributeSet attrs)
    {
        super(context, attrs);        
    }
	
    @Override
    protected void onFinishInflate(){
    	Logger.debugWithTag("HGT_TradeBuySell_CancelOrder","onFinishInflate");
    	
    	// The XML constructor does not set funcId, so it is set here before super.onFinishInflate
    	// calls loadFuncInfo with it.
    	funcId = 3018;
    	
        super.onFinishInflate();
    }
    
    @Override
    protected void setupListeners()
    {
        super.setupListeners();
        // The base setupListeners only sets the scroll listener, so this subclass supplies the row
        // tap handling.
        itemClickListener  = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// While the list reports SCROLLING, the tap is only logged so that a drag does not
            	// open the confirm dialog.
            	if(listView.scrollState == HVListView.SCROLLING)
            	{
            		Logger.infoWithTag("HGT_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
            	}
            	else if(position < items.size())
            	{
            		// loadListData fills items, detailList and extendList in step, so one position
            		// picks matching entries in all three.
            		selectedItem = items.get(position);
            		detailData = detailList.get(position);
            		extendData = extendList.get(position);
            		if (detailData != null && extendData != null)
            		{
            			showCancelConfirm();
            		}
            		else
            		{
            			Logger.errorWithTag("HGT_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
            		}
            	}
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    protected void showCancelConfirm()
    {
    	String strDlgText = new String();

        // Field names are looked up by index in funcInfo.fieldNames, so these indexes must match
        // the column config loaded for funcId 3018.
        strDlgText = "资金账号：  " + app.session.fundAccount + "\n";
        strDlgText += "委托编号：  " + detailData.get(funcInfo.fieldNames.get(10)).toString() + "\n";
        strDlgText += "委托状态：  " +  detailData.get(funcInfo.fieldNames.get(41)).toString() + "\n";
        strDlgText += "证券代码：  " + detailData.get(funcInfo.fieldNames.get(8)).toString() + "\n";
        strDlgText += "证券名称：  " + detailData.get(funcInfo.fieldNames.get(9)).toString() + "\n";

    	String bsLabel = "委托";
        // The buy/sell code picks the label prefix for price and quantity: 1 gives the buy label,
        // 2 the sell label, and any other number keeps the generic order label. Integer.valueOf
        // throws NumberFormatException if the value is not numeric.
        int buySellType = Integer.valueOf(extendData.get("买卖类别").toString());
        if (buySellType == 1)
        	bsLabel = "买入";
        else if (buySellType == 2)
        	bsLabel = "卖出";
        
        strDlgText += bsLabel + "价格：  " + detailData.get(funcInfo.fieldNames.get(39)).toString() + "\n";
        strDlgText += bsLabel + "数量：  " + detailData.get(funcInfo.fieldNames.get(38)).toString() + " 股\n";
        strDlgText += "\n您确认要撤单吗？";

        firstDialog = new AlertDialog.Builder(app.currentActivity)
             .setTitle("撤单确认")
             .setMessage(strDlgText)
             .setPositiveButton("确定", new DialogInterface.OnClickListener()
             {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
             		// Mode 0 sends at once; otherwise the password dialog shows only while
             		// app.passwordCommit or app.passwordFirstPopup is set, and else the request
             		// goes out without it.
             		if (app.session.passwordCheckMode == 0)
             		{
         				sendCancelRequest();
             		}
             		else
             		{
             			if (app.passwordCommit || app.passwordFirstPopup)
                 		{
                 			/* Show password dialog. */
                 			showPasswordDialog();
                 		}
                 		else
                 		{
             				sendCancelRequest();
                 		}
             		}
                  }
             })
             .setNegativeButton("取消", new DialogInterface.OnClickListener()
             {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                  }
             })
             .create();
        firstDialog.show();
    }

    @Override
    protected void showPasswordDialog()
    {
    	final View dialogView = LayoutInflater.from(app.currentActivity).inflate(R.layout.trade_confirm_dlg, null);

        String strDlgText = new String();
        strDlgText = "您的 " + app.curAccountType.name +" 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
        TextView txt_prompt = (TextView)dialogView.findViewById(R.id.txt_prompt);
        txt_prompt.setText(strDlgText);

        secondDialog = new AlertDialog.Builder(app.currentActivity)
	        .setTitle("输入交易密码")
	        .setView(dialogView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Only marks the choice; the work is done in the dismiss listener, which runs
					// however the dialog closes.
					passwordOk = true;
				}
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
            	@Override
            	public void onClick(DialogInterface dialog, int whichButton)
				{
				}
            })
            .create();

        secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if(passwordOk)
                {
                	// Cleared first so that a later dismissal, for example through the cancel
                	// button, does not send again.
                	passwordOk = false;
                	// checkPassword here returns true, so the dialog is not shown again and
                	// passwordFirstPopup is cleared; after that, later confirms skip the dialog
                	// unless passwordCommit is set.
                	if(checkPassword(dialogView) == false)
                		((Dialog)dialog).show();
                	else
                	{
                		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                		app.passwordFirstPopup = false;
                	}
                }
            }
        });

        secondDialog.show();
    }

    @Override
    protected boolean checkPassword(View dialogView)
    {
        // Copies the typed text into both app.tradePassword and app.session.tradePassword, sends
        // the cancel request and returns true; nothing checks the text locally.
        EditText txt_PW = (EditText)dialogView.findViewById(R.id.edit_password);
		app.tradePassword = txt_PW.getText().toString();
		app.session.tradePassword = txt_PW.getText().toString();

		sendCancelRequest();

		return true;
    }

    protected void sendCancelRequest()
    {
    	Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "sendCancelRequest");
    	
		String zqdm = detailData.get(funcInfo.fieldNames.get(8)).toString();
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "zqdm = " + zqdm);

		// wtgh stays empty and is passed on as it is.
		String wtgh = new String();
		
		String wtbh = detailData.get(funcInfo.fieldNames.get(10)).toString();
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "wtbh = " + wtbh);

		int mmlb = Integer.valueOf(extendData.get("买卖类别").toString());
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "mmlb = " + mmlb);

		String wtjg =  detailData.get(funcInfo.fieldNames.get(39)).toString();
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "wtjg = " + wtjg);
		
		int scdm = Integer.valueOf(extendData.get("市场代码").toString());
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "scdm = " + scdm);
		
		int jybz = Integer.valueOf(extendData.get("交易币种").toString());
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "jybz = " + jybz);

    	// Both default to 0. If the quantity is not a whole number, its parse throws, jypb is
    	// never parsed, and the request still goes out with 0 for both.
    	int sl = 0;
    	int jypb = 0;
    	
    	try
    	{
			sl = Integer.parseInt(detailData.get(funcInfo.fieldNames.get(38)).toString());
			jypb = Integer.parseInt(extendData.get("交易盘别").toString());
    	}
    	catch(NumberFormatException e)
    	{
    		e.printStackTrace();
    		Logger.errorWithTag("HGT_TradeBuySell_CancelOrder", "Line 311");
    	}
    	
    	// The progress indicator stays up until the arg1 28 reply calls dismissProgress.
    	showProgress();
				
		String zjzh = app.session.getShareholderAccount(9);
		// The handler is set before sending so the reply reaches msgHandler and therefore
		// processMessage.
		app.tradeNet.setHandler(msgHandler);
		Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "Cancel---- ZJZH = " + app.session.fundAccount);
		app.tradeNet.transferFunds(zjzh, wtbh, wtgh, zqdm, scdm, mmlb, sl, wtjg, jypb);
    }

	/**
	 * Replaces the base processMessage without calling it, so this method clears the loading state
	 * itself.
	 */
	@Override
	protected void processMessage(Message msg)
	{
		if(msg.arg1 == 7)
		{
			if(loading3)
			{
				loading3 = false;
				busyListener.setLoading(false);
			}
			// The three removals use the objects stored at tap time; List.remove leaves a list
			// unchanged when the object is not in it.
			if(cancelSent)
			{
				cancelSent = false;
				detailList.remove(detailData);
				extendList.remove(extendData);
				items.remove(selectedItem);
			}
			response = (TradeResponse)msg.obj;
			loadListData();
			busyListener.notifyDataSetChanged();
		}
		else if(msg.arg1 == 28)
		{
			Logger.debugWithTag("HGT_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
    		
			dismissProgress();
			
			thirdDialog = new AlertDialog.Builder(app.currentActivity)
	        	.setMessage("撤单请求已发送！")
	        	.setPositiveButton("确定", new DialogInterface.OnClickListener()
	        	{
	        		@Override
	        		public void onClick(DialogInterface dialog, int whichButton)
	        		{
	        		}
	        	})
	        	.create();
			thirdDialog.show();

			// Set before the reload so that the list reply for this request removes the cancelled
			// row.
			cancelSent = true;
			// Cleared so that requestList(1) really sends; with the flag set, it would only clear
			// the loading state.
			app.skipNextRequest = false;
			// Reloads the column config, then requests with pullType 1, which clears all three
			// lists and resets startIndex to 0.
			super.loadFuncInfo();
			super.requestList(1);
		}
	}
}
