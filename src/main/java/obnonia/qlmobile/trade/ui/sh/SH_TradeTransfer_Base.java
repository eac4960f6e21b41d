/*
 * A base activity for fund-transfer screens. It holds the QLMobile app, the latest TradeResponse,
 * the list data and its adapter. messageHandler routes network events by message.what: 200 data,
 * 201 error, 202 lock, 203 timeout, 204 disconnect and 210 row click. onUpdateData then branches
 * on message.arg1 to show result dialogs or pass the response to initData, and most dialogs
 * re-query through sendQueryRequest(1) when confirmed. On lock, timeout or disconnect while logged
 * in, the activity finishes and forwards the message to qlApp.shTransferActivity.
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
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * 资金查询功能结构
 * 
 */

public class SH_TradeTransfer_Base extends Activity {
	protected QLMobile 				qlApp;
	protected Context 				context;
	// 输入框
	public CharSequence[] choices;
	/**
	 * Cleared after transfers and errors; the first field also receives the value returned by
	 * reply 43.
	 */
	public EditText firstEdit, secondEdit, thirdEdit;
	public int listType = 2;

	protected int pageIndex = 0;
	protected int totalCount = 0;
	protected int queryFlag = 0;
	protected int pageSize = 50; 										// 分页：每页查询条数
	/**
	 * Reset to 0 whenever sendQueryRequest runs with a nonzero offset.
	 */
	protected int listOffset = 0; 										// 分页查询的定位点

    /**
     * Set by sendQueryRequest and cleared only through setLoading(false).
     */
    protected boolean loading; 											// 标记是否正在向服务器请求数据
    /**
     * Replaced by each reply's message.obj before it is read.
     */
    protected TradeResponse response = new TradeResponse(); 			// 保存单个响应
    protected TradeListAdapter listAdapter; 							// listView的适配器
    /**
     * Not created here; it must be assigned before sendQueryRequest with a nonzero offset, or an
     * error with arg1 44, clears it.
     */
    protected ArrayList<TradeListItemView.CellList> listItems;   	// 列表中的数据列表
    /**
     * Parallel to listItems; openDetail indexes it with the clicked position.
     */
    protected ArrayList<Map<String, String>> listData;
    public ArrayList<String> columnNames = new ArrayList<String>();
    public ArrayList<String> columnKeys = new ArrayList<String>();
 
    protected Dialog progressDialog; 									// 进度条

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper and its
     * callbacks run there.
     */
    protected Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 200: // 更新数据
				onUpdateData(message);
				break;
			case 201: // 返回错误
				onRetError(message);
				break;
			case 202: // 锁定
				onLock(message);
				break;
			case 203: // 超时
				onTimeout(message);
				break;
			case 204: // 断开
				onDisconnect(message);
				break;
			case 210: // 点击列表查看详细数据
				openDetail(message);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};
	
    /**
     * Hook for subclasses; onUpdateData calls it after storing a reply with arg1 2, 44, 90 or 93.
     */
    protected void initData() {}
 
	static protected final int[] headerViewIds = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content view is set, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		qlApp = (QLMobile) getApplication();
		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    protected void initViews() {
    }
    
	/**
	 * A nonzero viewOffset clears the lists and starts from offset 0; zero keeps existing data.
	 */
	protected void sendQueryRequest(int viewOffset) { // 发送查询请求
		// A one-shot skip: the flag is consumed and this single request is dropped.
		if (qlApp.skipNextRequest) {
			qlApp.skipNextRequest = false;
			return;
		}

		Logger.debugWithTag("SH_TradeTransfer_Base", "SendQueryFundRequest");
		// The views are re-initialised on every request, not just once.
		initViews();
		if (viewOffset != 0) {
			listData.clear();
			listItems.clear();
			listOffset = 0;
		}
		// The adapter's loading state is turned on only on the transition from not loading.
		if (loading == false) {
			loading = true;
			listAdapter.setLoading(true);
		}

		// 先注册handler
		qlApp.tradeNet.setHandler(messageHandler);
		// 发送查询资金请求
		if (qlApp.sfcgFlag)
			qlApp.tradeNet.querySfcgFund();
		else
			qlApp.tradeNet.sendHeartbeat();
	}

	protected void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			// Clearing the reference makes repeated calls do nothing.
			progressDialog = null;
		}
	}


	/**
	 * Only a false argument has any effect: it clears the flag, closes the progress dialog and
	 * ends the adapter's loading state; passing true changes nothing.
	 */
	protected void setLoading(boolean loading) {
		if (!loading) {
			if (this.loading)
				this.loading = false;
			dismissDialog();
			if (listAdapter != null)
				listAdapter.setLoading(false);
		}
	}

	/**
	 * 打开详细页面
	 */
	protected void openDetail(Message message) {
		int position = message.arg1;
		// message.arg1 carries the clicked position, used as an index into listData.
		qlApp.detailRow = listData.get(position);
		qlApp.detailKeys = choices;
		Intent intent = new Intent(SH_TradeTransfer_Base.this,
				TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "资金详细");

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 数据更新刷新
	 */
	protected void onUpdateData(Message message) {
		Logger.debugWithTag("SH_TradeTransfer_Base", "proc_MSG_UPDATE_DATA");
		String strTemp = new String();
		// Loading ends before any branch, so the progress dialog is gone before a result dialog
		// appears.
		setLoading(false);
		
		// 转账请求返回
		if (message.arg1 == 41) {
			response = (TradeResponse) message.obj;
			response.moveToFirst();
			strTemp = new String();
			strTemp = "流水号：" + response.getString(35);
			new AlertDialog.Builder(context)
			.setTitle("转账成功")
			.setMessage(strTemp)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					firstEdit.setText("");
					secondEdit.setText("");
					thirdEdit.setText("");
					sendQueryRequest(1);
				}
			})
			.create().show();			
		}
		// 查询结果填入第一个输入框
		else if(message.arg1 == 43)
		{
			setLoading(false);
			firstEdit.setText(""); 			// 先清空输入框
			secondEdit.setText("");
			thirdEdit.setText("");
			response = (TradeResponse)message.obj;
			// The cursor must be on the first record before the field is read.
			response.moveToFirst();
			// The value comes from field 40 of the first record.
			String strTemp1 = response.getString(40);

			firstEdit.setText(strTemp1);
		
		}

		// 资金台账间互转
		if (message.arg1 == 91) {
			response = (TradeResponse) message.obj;
			response.moveToFirst();

			strTemp = new String();

			strTemp = "资金台账间互转成功，转出流水号为：" + response.getString(51);
			strTemp += "  转入流水号为：" + response.getString(52) + "\n";
			strTemp += "可对应到资金流水查询页面查询相关记录！";

			new AlertDialog.Builder(context)
			.setTitle("资金台账间互转")
			.setMessage(strTemp)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					sendQueryRequest(1);
				}
			})
			.create().show();			
		}
		// 归集
		if (message.arg1 == 92) {
			response = (TradeResponse) message.obj;
			response.moveToFirst();

			strTemp = new String();

			// Field 53 is shown as is; when it is empty, a default message is built from the
			// account name and field 33.
			strTemp = response.getString(53);
			if (strTemp.length() <= 0)
				strTemp = qlApp.session.accountName + " 人民币 归集成功！\n归集金额："
						+ response.getString(33);
			new AlertDialog.Builder(context)
			.setTitle("资金归集")
			.setMessage(strTemp)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					sendQueryRequest(1);
				}
			})
			.create().show();
		}
		
		else if (message.arg1 == 2
				|| message.arg1 == 44||
				               	message.arg1 == 90
				               ||message.arg1 == 93)
		{
			setLoading(false);
			response = (TradeResponse) message.obj;
			initData();
		}
	}

    /**
     * 错误响应处理
     */
    protected void onRetError(Message message)
    {
    	Logger.errorWithTag("SH_TradeTransfer_Base","proc_MSG_RET_ERROR msg="+message.arg1);
    	setLoading( false);
    	
    	// On error 44 both lists are emptied; on 41, 2 or 43 the second and third inputs are
    	// cleared and a fresh query is sent.
    	if(message.arg1 == 44)
    	{
    		listData.clear();
    		listItems.clear();	
   
    	}
    	else if(message.arg1 == 41||message.arg1 == 2)
    	{
    		secondEdit.setText("");
    		thirdEdit.setText("");
			sendQueryRequest(1);
    	}
   	
    	else if (message.arg1 == 43) {
    		secondEdit.setText("");
    		thirdEdit.setText("");
			sendQueryRequest(1);
		}
    	
        // message.obj holds the error text; an empty string shows no alert.
        String errorMsg = (String)message.obj;
        if( errorMsg.length() >0)
        {
            DialogUtil.showAlert( context,"提示",errorMsg);
        }
    }

    /**
     * 连接超时
     */
    protected void onTimeout( Message msg)
    {
    	Logger.debugWithTag("SH_TradeTransfer_Base", "proc_MSG_TIMEOUT");
        // Ignored when not logged in; otherwise this screen closes and the message goes to the
        // shTransferActivity registered in the app, if any.
        if( qlApp.tradeLoggedIn)
        {
        	setLoading(false);
            if( qlApp.shTransferActivity != null)
            {
                finish();
                qlApp.shTransferActivity.processTimeout( msg);
            }
        }
    }

    /**
     * 系统锁定
     */
    protected void onLock( Message msg)
    {
    	Logger.debugWithTag("SH_TradeTransfer_Base","proc_MSG_LOCK");
    	// Same rule as onTimeout: act only while logged in, then finish and forward.
    	if( qlApp.tradeLoggedIn)
    	{
    		setLoading(false);
    		if( qlApp.shTransferActivity != null)
    		{
    			finish();
    			qlApp.shTransferActivity.processLock( msg);
    		}
    	}
    }

    /**
     * 断开
     */
    protected void onDisconnect( Message msg)
    {
    	Logger.debugWithTag("SH_TradeTransfer_Base","proc_MSG_DISCONNECT");
        // Same pattern for a dropped connection.
        if( qlApp.tradeLoggedIn)
        {
        	setLoading( false);
            if( qlApp.shTransferActivity != null)
            {
                finish();
                qlApp.shTransferActivity.processDisconnect( msg);
            }
        }
    }


    
}
