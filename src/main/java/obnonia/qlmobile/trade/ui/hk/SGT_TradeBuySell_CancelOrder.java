/*
 * Tapping a row stores that row's entries from three parallel lists and builds a confirmation
 * text. After OK and an optional password prompt, the cancel goes out through the application's
 * trade connection, with replies routed to this pane's handler. In handleResponse, a cancel reply
 * sets pendingRemove and requests the list again. The list reply that follows removes the stored
 * row before loading the new data. Session data, password flags and the current activity are read
 * from the shared application object throughout.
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

/**
 * Cancel-order pane: lists cancellable orders (function 3026), confirms the chosen order, sends
 * the cancel request, then reloads the list.
 */
public class SGT_TradeBuySell_CancelOrder extends
		SGT_TradeBuySell_ChangeOrder_Base
{
	
	public SGT_TradeBuySell_CancelOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SGT_TradeBuySell_CancelOrder(Context context)
	{
		super(context);
		funcId = 3026;
	}
	
	@Override
	protected void onFinishInflate()
	{
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder", "onFinishInflate");
		// Set here as well because the two-argument constructor, used when inflating from a
		// layout, does not set funcId.
		funcId = 3026;
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners()
	{
		super.initListeners();
		
		itemClickListener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Taps that arrive while the list is scrolling are ignored, so a swipe does not
				// open the confirmation.
				if(listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag("SGT_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
					return;
				}
				
				// itemModels, rowDetails and rowData are parallel lists indexed by row; a position
				// past the end of itemModels is ignored.
				if (position < itemModels.size())
				{
					selectedItem = itemModels.get(position);
					listDetailData = rowDetails.get(position);
					listExtendData = rowData.get(position);
					
					// The confirmation text and the request both read these maps, so a missing one
					// stops here with only a log entry.
					if(listDetailData == null || listExtendData == null)
					{
						Logger.errorWithTag("SGT_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
						return;
					}
					else
					{
						showCancelConfirm();
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Builds the text from listDetailData using fixed indexes into funcConfig.fieldNames for each
	 * shown field, plus the side taken from 买卖类别 in listExtendData.
	 */
	protected void showCancelConfirm()
	{
		String strFullContent = new String();
		strFullContent = "资金账号：  " + app.session.fundAccount 
		+ "\n" + "委托编号：  "+listDetailData.get(funcConfig.fieldNames.get(10)).toString()
		+ "\n" + "委托状态：  "+listDetailData.get(funcConfig.fieldNames.get(41)).toString()
		+ "\n" + "证券代码：  "+listDetailData.get(funcConfig.fieldNames.get(8)).toString()
		+ "\n" + "证券名称：  "+listDetailData.get(funcConfig.fieldNames.get(9)).toString()
		+ "\n";
		
		String strPrice = "委托";
		// 1 labels price and quantity as a buy and 2 as a sell; any other integer keeps the
		// generic label. The value must parse as an integer.
		int nMmlb = Integer.valueOf(listExtendData.get("买卖类别").toString()).intValue();
		if (nMmlb == 1)
		{
			strPrice = "买入";
		}
		else if(nMmlb == 2)
		{
			strPrice = "卖出";
		}
		
		strFullContent += strPrice + "价格：  "+listDetailData.get(funcConfig.fieldNames.get(39)).toString()
		+ "\n";
		
		strFullContent += strPrice + "数量：  "+listDetailData.get(funcConfig.fieldNames.get(38)).toString()
		+ " 股\n";
		
		strFullContent += "\n" + "您确认要撤单吗？";
		firstDialog = new AlertDialog.Builder(app.currentActivity)
		.setTitle("撤单确认")
		.setMessage(strFullContent)
		.setPositiveButton("确定",  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	// Password mode 0 sends at once. In other modes the password dialog appears while
            	// passwordCommit or passwordFirstPopup is set; otherwise the request goes straight
            	// out.
            	if(app.session.passwordCheckMode == 0)
            	{
            		sendCancelRequest();
            	}
            	else
            	{
            		if(app.passwordCommit || app.passwordFirstPopup)
            		{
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
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		}).create();
		firstDialog.show();
	}
	
	/**
	 * OK only raises passwordConfirmed3; the real work happens in the dismiss listener, which runs
	 * however the dialog closes.
	 */
	@Override
	protected void showPasswordDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(app.currentActivity);
		final View textEntryView = inflater.inflate(R.layout.trade_confirm_dlg, null);
		
		String strContent = new String();
		strContent = "您的 "+app.curAccountType.name+" 帐号设置了检验密码，请输入"
		+ "（您可以在“风险揭示”菜单中重置该选项！）：";
		((TextView)textEntryView.findViewById(R.id.txt_prompt)).setText(strContent);
		secondDialog = new AlertDialog.Builder(app.currentActivity)
		.setTitle("输入交易密码")
		.setView(textEntryView)
		.setPositiveButton("确定",  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	passwordConfirmed3 = true;
            }
        })
		.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		}).create();
		secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Cancel leaves the flag false, so nothing is sent. After OK, checkPassword sends
				// the request and returns true, and passwordFirstPopup is cleared. With
				// passwordCommit false, the next cancel therefore skips this dialog.
				if(passwordConfirmed3)
				{
					passwordConfirmed3 = false;
					if (!checkPassword(textEntryView))
					{
						((Dialog)dialog).show();
					}
					else
					{
						Logger.debugWithTag("SGT_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.passwordFirstPopup = false;
					}
				}
			}
		});
		secondDialog.show();
	}
	/**
	 * Set only by the password dialog's OK button and cleared when read, so the dismiss listener
	 * can tell which button closed it.
	 */
	protected boolean passwordConfirmed3 = false;
	
	@Override
	protected boolean checkPassword(View psdView)
	{
		// Stores the typed password on both the application and the session, sends the cancel, and
		// always returns true.
		boolean bRet = true;
		EditText editPassword = (EditText) psdView.findViewById(R.id.edit_password);
		app.tradePassword = editPassword.getText().toString();
		app.session.tradePassword = editPassword.getText().toString();
		sendCancelRequest();
		
		return bRet;
	}
	
	/**
	 * Reads code, order number, price and quantity from listDetailData, and side, market and 交易盘别
	 * from listExtendData, then sends them through app.tradeNet with replies routed to
	 * responseHandler.
	 */
	protected void sendCancelRequest()
	{
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder", "sendCancelRequest");
		String zqdm = listDetailData.get(funcConfig.fieldNames.get(8)).toString();
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","zqdm = "+zqdm);  
		String wtbh = new String();
		String wth =listDetailData.get(funcConfig.fieldNames.get(10)).toString();
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","wtbh = "+wth);
		int mmlb = Integer.valueOf(listExtendData.get("买卖类别").toString()).intValue();
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","mmlb = "+mmlb);
		String wtjg = listDetailData.get(funcConfig.fieldNames.get(39)).toString();	// 委托价格
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","wtjg = "+wtjg);
		int scdm = Integer.valueOf(listExtendData.get("市场代码").toString()).intValue();
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","scdm = "+scdm);
		int jybz = Integer.valueOf(listExtendData.get("交易币种").toString()).intValue();
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","jybz = "+jybz);
		// Quantity and 交易盘别 stay 0 when parsing fails. Parsing stops at the first failure: a bad
		// quantity leaves both at 0, while a bad 交易盘别 keeps the parsed quantity.
		int wtsl = 0;
		int JYFlag = 0;
		try
		{
			wtsl =  Integer.parseInt(listDetailData.get(funcConfig.fieldNames.get(38)).toString());	// 委托股数/手数
			JYFlag = Integer.parseInt(listExtendData.get("交易盘别").toString());
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			Logger.errorWithTag("SGT_TradeBuySell_CancelOrder","Line 311");
		}
		
		// The progress indicator shown here is dismissed when the cancel reply reaches
		// handleResponse.
		showProgress();
		String wtzjzh = app.session.getShareholderAccount(9);
		app.tradeNet.setHandler(responseHandler);
		Logger.debugWithTag("SGT_TradeBuySell_CancelOrder","Cancel---- ZJZH = "+app.session.fundAccount);
		app.tradeNet.transferFunds(wtzjzh, wth, wtbh, zqdm, scdm, mmlb, wtsl, wtjg, JYFlag);
	}
	@Override
	protected void handleResponse(Message msg)
	{
		// A message with arg1 7 carries the list response; one with arg1 28 reports the sent
		// cancel and starts a list reload.
		if(msg.arg1 == 7)
		{
			if(requesting)
			{
				requesting = false;
				busyListener.setLoading(false);
			}
			
			// Set by the cancel reply below: the stored row is removed from all three lists before
			// the fresh response is loaded.
			if(pendingRemove)
			{
				pendingRemove = false;
				rowDetails.remove(listDetailData);
				rowData.remove(listExtendData);
				itemModels.remove(selectedItem);
			}
			
			response = (TradeResponse)msg.obj;
			loadListData();
			busyListener.notifyDataSetChanged();
			
		}
		else if (msg.arg1 == 28)
		{
			Logger.debugWithTag("SGT_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			dismissProgress();
			thirdDialog = new AlertDialog.Builder(app.currentActivity)
			.setMessage("撤单请求已发送！")
			.setPositiveButton("确定",  new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	
	            }
	        }).create();
			thirdDialog.show();
			// Set before requestList, so the list reply that follows removes the cancelled row;
			// app.requesting is reset before the reload, as in the activity's tab clicks.
			pendingRemove = true;
			app.requesting = false;	// updating status
			super.loadFuncInfo();
			super.requestList(1);
		}
	}
	
	/**
	 * The row chosen by the last tap: the confirmation text and the request read it, and it is
	 * removed from the lists after a cancel.
	 */
	Map<String, String> listDetailData;
	Map<String, String> listExtendData;
	TradeListItemView.CellList selectedItem;
	boolean pendingRemove = false;	// whether we are waiting for the DisEntrust info (to remove the canceled item from list)
}
