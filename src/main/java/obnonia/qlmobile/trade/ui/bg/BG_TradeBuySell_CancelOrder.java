/*
 * Runs the cancel flow for one row of the order list. A click on an idle row stores that row's
 * cell list and its two maps, and a confirmation dialog is built from them. Confirming sends the
 * request through app.tradeNet, either at once or after a password dialog, depending on
 * app.session.passwordCheckMode and two app flags. A reply with arg1 28 shows a notice, sets
 * cancelSent and asks the base class for a full reload. The next arg1 7 reply drops the stored row
 * before the lists are rebuilt.
 */
package obnonia.qlmobile.trade.ui.bg;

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
 * 
 * 撤单 功能窗口 
 *
 */
public class BG_TradeBuySell_CancelOrder extends BG_TradeBuySell_ChangeOrder_Base {
	
	/**
	 * Set only by the password dialog's positive button and cleared by the dismiss listener, so
	 * closing with cancel or back never checks or sends.
	 */
	protected boolean passwordConfirmed2 = false;
	/**
	 * Set together with the two maps below by the item click listener; showCancelConfirm,
	 * sendCancelRequest and onUpdateMessage read them, so a row must be clicked first.
	 */
	TradeListItemView.CellList selectedItem;
	Map<String, String> listDetailData;
	Map<String, String> listExtendData;
	/**
	 * Set when the arg1 28 reply arrives and consumed by the next arg1 7 reply, which then removes
	 * the stored row.
	 */
	boolean cancelSent = false;
	
	public BG_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BG_TradeBuySell_CancelOrder(Context context) {
		super(context);
		// Views built in code get funcId here; inflated views get it in onFinishInflate.
		funcId = 3018;
	}

	@Override
	protected void onFinishInflate() {
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "onFinishInflate");
		// Must precede super.onFinishInflate, which calls loadFuncInfo to fetch the column config
		// for funcId; with the two-argument constructor funcId would still be 0 there.
		funcId = 3018;
		super.onFinishInflate();
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Replaces any click listener the base set up; the scroll listener from super stays.
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View cellView, int position, long id) {
				// Clicks that arrive while the list is scrolling are ignored.
				if(listView.scrollState == HVListView.SCROLLING) {
					Logger.infoWithTag("BG_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
				} else {
					// The bound is checked on itemViews only; detailList and extendList are read
					// at the same index because loadListData fills all three in step.
					if(position < itemViews.size()) {
						selectedItem = itemViews.get(position);
						listDetailData = detailList.get(position);
						listExtendData = extendList.get(position);
						// Rows lacking either map are not offered for cancelling.
						if((listDetailData == null) || (listExtendData == null)) {
							Logger.errorWithTag("BG_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
							return;
						}
						showCancelConfirm();
					}
				}
			}

		};
		
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void showCancelConfirm() {
		String strConfirm = new String();
		
		// Values come from the detail map under keys taken from funcInfo.fieldNames at indexes 10,
		// 41, 8 and 9.
		strConfirm = "资金账号：  " + app.session.fundAccount + "\n" +
	     "委托编号：  " + listDetailData.get(funcInfo.fieldNames.get(10)).toString() + "\n" +
		 "委托状态：  " + listDetailData.get(funcInfo.fieldNames.get(41)).toString() + "\n" +
		 "证券代码：  " + listDetailData.get(funcInfo.fieldNames.get(8)).toString() + "\n" +
		 "证券名称：  " + listDetailData.get(funcInfo.fieldNames.get(9)).toString() + "\n";
		
		// Picks the label used before the price and quantity lines: 1 and 2 select the two
		// specific labels, any other value keeps 委托.
		int mmlb = Integer.valueOf(listExtendData.get("买卖类别").toString());
		String stradd = "委托";
		if(mmlb == 1) stradd = "买入";
		else if(mmlb == 2) stradd = "卖出";
		
		strConfirm = strConfirm + 
		stradd + "价格：  " + listDetailData.get(funcInfo.fieldNames.get(39)).toString() + "\n" +
		stradd + "数量：  " + listDetailData.get(funcInfo.fieldNames.get(38)).toString() + " 股" + "\n" +
		"\n" + "您确认要撤单吗？"; 
		
		String str1 = "撤单确认";
		String btnText1 = "确定";
		
		firstDialog = new AlertDialog.Builder(app.currentActivity)
							  .setTitle(str1)
							  .setMessage(strConfirm)
							  .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface arg0, int arg1) {
										// Mode 0 always sends straight away; otherwise the
										// password dialog appears only while app.passwordCommit or
										// app.passwordFirstPopup is set.
										if(app.session.passwordCheckMode == 0) {
											sendCancelRequest();
										} else {
											if(app.passwordCommit || app.passwordFirstPopup) {
												showPasswordDialog();
											} else {
												sendCancelRequest();
											}
										}
								  }
							  })
							  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface arg0, int arg1) {
									  
								  }
							  })
							  .create();		 
		
		firstDialog.show();
	}

	@Override
	protected void showPasswordDialog() {
		// The inflated view is kept so the dismiss listener can read the password field from it.
		View confirmView = LayoutInflater.from(app.currentActivity).inflate(R.layout.trade_confirm_dlg, null);
		String strPrompt = new String();
		strPrompt = "您的 "+app.curAccountType.name+" 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		String str1 = "输入交易密码";
		String btnText1 = "确定";
		String btnText2 = "取消";
		TextView txtPrompt = (TextView)confirmView.findViewById(R.id.txt_prompt);
		txtPrompt.setText(strPrompt);
		
		secondDialog = new AlertDialog.Builder(app.currentActivity)
							  .setTitle(str1)
							  .setView(confirmView)
							  .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface arg0, int arg1) {
									  passwordConfirmed2 = true;
								  }		  
							  })
							  .setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface arg0, int arg1) {
									  
								  }		  
							  })
							  .create();
		
		// The password is handled on dismiss rather than in the button handler. A successful check
		// clears app.passwordFirstPopup, so later cancels skip the dialog unless
		// app.passwordCommit is set.
		secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							  @Override
							  public void onDismiss(DialogInterface dialog) {
								  if(passwordConfirmed2) {
									  passwordConfirmed2 = false;
									  if(!checkPassword(confirmView)) {
										  ((Dialog) dialog).show();
									  } else {
										Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
										app.passwordFirstPopup = false;
									  }
								  }
							  }
						});
		
		secondDialog.show();
	}
	
	@Override
	protected boolean checkPassword(View view) {
		EditText edtPassword = (EditText)view.findViewById(R.id.edit_password);
		// Stores the entered text in both app.tradePassword and app.session.password, sends the
		// cancel request, then reports success.
		app.tradePassword = edtPassword.getText().toString();
		app.session.password = edtPassword.getText().toString();
		
		sendCancelRequest();
		return true;
	}
	
	protected void sendCancelRequest() {
		// jypb and wtsl stay 0 when parsing fails; since both parses share one try, a bad quantity
		// also leaves jypb at 0 without parsing it.
		int jypb = 0;
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "sendCancelRequest");
		String zqdm = listDetailData.get(funcInfo.fieldNames.get(8)).toString();
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "zqdm = "+zqdm);
		String gdzh = new String();
		String wtbh = listDetailData.get(funcInfo.fieldNames.get(10)).toString();
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "wtbh = "+wtbh);
		int mmlb = Integer.valueOf(listExtendData.get("买卖类别").toString());
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "mmlb = "+mmlb);
		String wtjg = listDetailData.get(funcInfo.fieldNames.get(39)).toString();
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "wtjg = "+wtjg);
		int scdm = Integer.valueOf(listExtendData.get("市场代码").toString());
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "scdm = "+scdm);
		int jybz = Integer.valueOf(listExtendData.get("交易币种").toString());
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "jybz = "+jybz);
		int wtsl = 0;
		try {
            wtsl = Integer.parseInt(listDetailData.get(funcInfo.fieldNames.get(38)).toString());
            jypb = Integer.parseInt(listExtendData.get("交易盘别").toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.errorWithTag("BG_TradeBuySell_CancelOrder", "Line 311");
        }
		
		// The progress indicator is dismissed when the arg1 28 reply arrives.
		showProgress();

		String zjzh = app.session.getShareholderAccount(9);
		// Routes the reply to this view's handler, which passes what 200 to onUpdateMessage below.
		app.tradeNet.setHandler(handler);
		Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "Cancel---- ZJZH = "+app.session.fundAccount+", PassWord = ***, DLPassWord = ***");
		app.tradeNet.transferFunds(zjzh, wtbh, gdzh, zqdm, scdm, mmlb, wtsl, wtjg, jypb);
	}
	
	@Override
	protected void onUpdateMessage(Message msg) {
		// Replaces the base handling entirely; the base method is not called.
		if(msg.arg1 == 7) {
			if(loading2) {
				loading2 = false;
				busyListener.setLoading(false);
			}
			if(cancelSent) {
				cancelSent = false;
				// remove(Object) matches by equals, so for the maps any entry with the same
				// contents is removed.
				detailList.remove(listDetailData);
				extendList.remove(listExtendData);
				itemViews.remove(selectedItem);
			}
			dataRecord = (TradeResponse)msg.obj;
			loadListData();
			busyListener.notifyDataSetChanged();
		} else if(msg.arg1 == 28) {
			Logger.debugWithTag("BG_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			dismissProgress();
			
			thirdDialog = new AlertDialog.Builder(app.currentActivity)
						  .setMessage("撤单请求已发送！") 
						  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							  @Override 
							  public void onClick(DialogInterface dialog, int which) {

							  }
						  })
						  .create();	
			thirdDialog.show();
			
			cancelSent = true;
			
			// Cleared so the requestData call below is not swallowed by its skip check.
			app.skipNextRequest = false;
			
			//重新刷新列表
			super.loadFuncInfo();
			// A full reload: requestData(1) clears the three lists and restarts at index 0.
			super.requestData(1);
		}
	}

}
