/*
 * Base activity for the trade query screens. It sets the title from the "Title" extra and a
 * default date range running from one month back plus a day up to today, and keeps the date
 * pickers and button labels in step with the start and end fields. messageHandler dispatches
 * replies by msg.what. Data for this screen's requestId goes through onDataReceived into loadRows,
 * which builds each record with the overridable buildRow and buildItem and stores it at a
 * rowOffset-based position. Error, lock, timeout and disconnect messages clear the loading state.
 * The last three also finish the screen and raise a dialog through activities registered on the
 * app.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * 查询功能基类
 */
public class SH_TradeQuery_Base extends Activity {
	
	protected QLMobile app;
	protected Context context;
	
    // 交易包返回
    protected int requestId; // 请求ID
    /**
     * Replaced by the object carried in each accepted data message before loadRows reads its
     * record count.
     */
    protected TradeResponse response = new TradeResponse(); // 应答
    // 列表数据
    protected ArrayList<TradeListItemView.CellList> items; // 列表项
    /**
     * rows and items are index-aligned, because loadRows writes position rowOffset + i of both in
     * the same pass. Neither list is allocated in this class, so both must exist before the first
     * reply arrives.
     */
    protected ArrayList<Map<String, String>> rows; // 列表行
    protected TradeListAdapter adapter;
    protected boolean loading;
    /**
     * Copied from app.tradeResultCode on each load. A value of 0 empties the lists, and the value
     * also caps how many records are kept.
     */
    protected int totalCount;
    
    protected int startYear, endYear; // 起始日期年
    protected int startMonth, endMonth; // 起始日期月
    protected int startDay, endDay; // 起始日期日
    protected String startDateText, endDateText; // 日期文本显示
    protected String startButtonText; // 初始起始日期按钮显示文本
    protected String endButtonText; // 初始结束日期按钮显示文本
    
    
    protected Intent detailIntent = null;
    
    protected int queryType = 0;
    protected int selectedPos = 0;
    protected int dataCount = 0;
	protected int pageSize = 50;
	/**
	 * Added to each record's index within a reply to give its position in rows and items.
	 */
	protected int rowOffset = 0;			// 每次请求起始位置
	protected boolean hasPendingRequest = false;

	/*
	 * 打开Dialog的ID
	 */
    private static final int DIALOG_START_DATE = 1;
    /**
     * onPrepareDialog matches these ids as the literals 1 and 2, so a change here needs the same
     * change there.
     */
    private static final int DIALOG_END_DATE = 2;    
    
	/*
	 * 5个列表TextView ID
	 */
	protected static final int[] headerTextIds = { R.id.listheader_txt_1,
		R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4,
		R.id.listheader_txt_5 };    
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh_trade_query_base);
       
        TextView title = (TextView)findViewById(R.id.title);
        // getExtras() is dereferenced directly, so every caller must start this activity with a
        // "Title" extra, as the menu activity does.
        title.setText(getIntent().getExtras().getString("Title"));
        app = (QLMobile)getApplication();
        context = this;
        
		// 获取当前时间，并格式化日期
		Calendar c = Calendar.getInstance();
		endYear = c.get(Calendar.YEAR);
		// Calendar months are zero-based, which is why every text below adds 1 to the month.
		endMonth = c.get(Calendar.MONTH); // 相对于正常日历值-1
		endDay = c.get(Calendar.DAY_OF_MONTH);
		startYear = endYear;
		startMonth = endMonth - 1 >= 0? endMonth - 1: 11;
		if(startMonth == 11)
			startYear--;
		// The day after goes through the calendar, so a month end rolls over (31 March gives
		// 1 March, not 2/32).
		c.add(Calendar.MONTH, -1);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// The start fields are read back from the shifted calendar, so a year boundary is handled
		// by Calendar as well.
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = c.get(Calendar.DAY_OF_MONTH);
		// Slash form of the date; for example, a zero-based startMonth of 2 is written as 03. The
		// button text uses the 年月日 form instead.
		startDateText = startYear + "/" + ValueUtils.padTwoDigits(startMonth + 1) + "/" + ValueUtils.padTwoDigits(startDay);
		endDateText = endYear + "/" + ValueUtils.padTwoDigits(endMonth + 1) + "/" + ValueUtils.padTwoDigits(endDay);
       
        // 初始化查询起始日期日期
        Button startDateBtn = (Button)findViewById(R.id.btn_date_start);
        // The layout's label is saved before the date is appended, so updateDateButton can rebuild
        // from it instead of appending again.
        startButtonText = startDateBtn.getText().toString();
        startDateBtn.setText(startDateBtn.getText() + "" + startYear + "年" + ValueUtils.padTwoDigits(startMonth + 1) + "月" + ValueUtils.padTwoDigits(startDay) + "日");
        
        // 初始化查询结束日期日期
        Button endDateBtn = (Button)findViewById(R.id.btn_date_end);
        endButtonText = endDateBtn.getText().toString();
        endDateBtn.setText(endDateBtn.getText() + "" + endYear + "年" + ValueUtils.padTwoDigits(endMonth + 1) + "月" + ValueUtils.padTwoDigits(endDay) + "日");
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	 switch (id) {
	        case DIALOG_START_DATE:        	
	        	// The pickers open on the current field values. Any other id returns null.
	        	dialog = new DatePickerDialog(this, startDateListener,
	                    startYear, startMonth, startDay);
	            break;
	        case DIALOG_END_DATE:
	        	dialog = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
	            break;
    	 }
    	return dialog;	
    }
    
    /*
     * (non-Javadoc) 日期选择对话框显示前更新对话框日期设置
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and reused, so this step brings the picker back in line
        // with the fields before each showing.
        switch (id) {
        case 1:
            ((DatePickerDialog) dialog).updateDate(startYear, startMonth, startDay);
            break;
        case 2:
        	((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
            break;
        default:
            break;
        }
    }
    
    public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear arrives zero-based, just like the fields, so it is stored as is and only
			// the texts add 1.
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			
			startDateText = startYear + "/" + ValueUtils.padTwoDigits(startMonth+1) + "/" + ValueUtils.padTwoDigits(startDay);
			updateDateButton(R.id.btn_date_start, startYear, startMonth, startDay);
		}
	};
	
    public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			
			endDateText = endYear + "/" + ValueUtils.padTwoDigits(endMonth+1) + "/" + ValueUtils.padTwoDigits(endDay);
			updateDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
		}
	};
	
    /**
     * 更新日期选择按钮文字
     */
    public void updateDateButton(int buttonId, int year, int month, int day) {
    	Button dateButton = (Button)findViewById(buttonId);
    	if(dateButton != null) {
    		// The button is reset to its saved label first; otherwise each pick would append
    		// another date. An id other than the two date buttons keeps its current text and has
    		// the date appended.
    		if(buttonId == R.id.btn_date_start)
    			dateButton.setText(startButtonText);
    		else if(buttonId == R.id.btn_date_end)
    			dateButton.setText(endButtonText);
    		dateButton.setText(dateButton.getText() + "" + year + "年" + ValueUtils.padTwoDigits(month + 1) + "月" + ValueUtils.padTwoDigits(day) + "日");
    	}
    }
    
    /*
     * 加载返回的数据到列表
     */
    protected void loadRows() {
    	// Taken from the app-wide result code set alongside the reply, not from the response
    	// object.
    	totalCount = app.tradeResultCode;
    	// 已经刷新，清空之前的条目    	
    	if(totalCount == 0) {
    		rows.clear();
    		items.clear();
    	}
    	MailModels.ByteSlot[] slots = new MailModels.ByteSlot[response.getRecordCount()]; // 每次请求返回记录条数
    	for(int i = 0; i < response.getRecordCount(); ++i) {
    		// Records beyond totalCount stop the load. For example, with totalCount 3, rowOffset 0
    		// and 5 records, rows 0 to 2 are stored and the loop returns at i = 3.
    		if(rowOffset + i + 1 > totalCount)
    			return;
    		Map<String, String> rowData = buildRow(i); // 构建一行
    		// The base buildRow returns null, so a subclass that does not override it stops here
    		// at the first record.
    		if(rowData == null) {
    			Logger.errorWithTag("SH_TradeQuery_Base", "loadDetailInfo = null");
    			return; // 组包有误
    		}
    		// 保存本地数据
    		if(rowOffset + i < rows.size())
    			rows.set(rowOffset + i, rowData);
    		else
    			rows.add(rowData);

    		// As with rows, an existing position is overwritten and a missing one is appended, so
    		// reloading a page replaces its entries in place.
    		TradeListItemView.CellList item = buildItem(rowData); // 填充数据到UI界面
    		// 保存列表数据
    		if(rowOffset + i < items.size())
    			items.set(rowOffset + i, item);
    		else
    			items.add(item);
    	}
    	
    	// 更新列表
    	adapter.notifyDataSetChanged();
    }  
    
    /*
     * 构建一行数据
     * @param index
     */
    protected Map<String, String> buildRow(int index) {
    	// Hook that turns record index into a row map. Subclasses must override it, or loadRows
    	// builds nothing.
    	return null;
    }
    
	/**
	 * 由一行数据构建列表项
	 */
    protected TradeListItemView.CellList buildItem(Map<String, String> data)  {
    	return null;
    }
    
	/*
	 * 消除滚动加载提示
	 * @param isLoading
	 */
	protected void setLoading(boolean isLoading) {
		// Only false has any effect: setLoading(true) does nothing here, and a null adapter is
		// skipped.
		if(!isLoading) {
			if(loading)
				loading = false;
			if(adapter != null)
				adapter.setLoading(false);
		}
	}
	
	/*
	 * 打开详细信息界面
	 * @param msg [in] 参数信息
	 */
	protected void openDetail(Message msg) {
	}
	
	/*
	 * 数据返回，加载列表数据
	 * @param msg [in] 参数信息
	 */
	protected void onDataReceived(Message msg) {
		// Loading is cleared before the rows are built, so the adapter leaves its loading state
		// even if loadRows returns early.
		setLoading(false);
		
		// For this message code, msg.obj must be a TradeResponse.
		response = (TradeResponse)msg.obj;
		loadRows();
	}	
	
	/**
	 * 处理异常信息
	 */
	protected void onErrorMessage(Message msg) {
		Logger.debugWithTag("SH_TradeQuery_Base", "proc_MSG_RET_ERROR");
		setLoading(false);
		String errorText = (String)msg.obj;
		// An empty error text shows no dialog. A null msg.obj would fail at length().
		if(errorText.length() > 0)
			DialogUtil.showAlert(this == null ? app.currentActivity.getParent()
					: this, "提示",
					errorText);
	}
	
	/*
	 * 超时信息
	 */
	protected void onTimeout(Message msg) {
		Logger.debugWithTag("SH_TradeQuery_Base", "proc_MSG_TIMEOUT");
		setLoading(false);
        // 关闭功能页，返回到功能列表
		finish();
		// The screen finishes before the dialog is raised, so the dialog is shown by another
		// activity. Nothing is shown when app.tradeLoggedIn is false.
		if (app.tradeLoggedIn) {
			// A curAccountAtt.count of 5 routes to the buy/sell activity's dialog. Any other value
			// routes to the query menu registered in app.shQueryActivity.
			if (app.curAccountAtt.count == 5) {
				app.mRR_TradeBuySellActivity.showTimeoutDialog();
			} else {
				app.shQueryActivity.showTimeoutDialog();
			}
		}
	}	
	
	/*
	 * 帐号锁定信息
	 */
	protected void onLock(Message msg) {
		Logger.debugWithTag("SH_TradeQuery_Base", "proc_MSG_LOCK");
		setLoading(false);
        // 关闭功能页，返回到功能列表
		finish();
		// Same order and routing as onTimeout, raising the lock dialog instead.
		if (app.tradeLoggedIn) {
			if (app.curAccountAtt.count == 5) {
				app.mRR_TradeBuySellActivity.showLockDialog();
			} else {
				app.shQueryActivity.showLockDialog();
			}
		}
	}	
	
	/*
	 * 连接断开信息
	 */
	protected void onDisconnect(Message msg) {
		Logger.debugWithTag("SH_TradeQuery_Base", "proc_MSG_DISCONNECT");
		setLoading(false);
        // 关闭功能页，返回到功能列表
		finish();
		// Same order and routing as onTimeout, raising the disconnect dialog, which cannot be
		// cancelled.
		if (app.tradeLoggedIn) {
			if (app.curAccountAtt.count == 5) {
				app.mRR_TradeBuySellActivity.showDisconnectDialog();
			} else {
				app.shQueryActivity.showDisconnectDialog();
			}
		}
	}	

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    protected Handler messageHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {	
        	switch(msg.what)
        	{        
            	case 200:
            		// Data replies are accepted only when arg1 equals this screen's requestId, so
            		// replies to other requests are dropped. The remaining codes are handled
            		// whatever arg1 holds.
            		if(msg.arg1 == requestId)
            			onDataReceived(msg);
                    break;
            	case 201:
            		onErrorMessage(msg);
            		break;
            	case 202:
            		onLock(msg);
            		break;
            	case 203:
            		onTimeout(msg);
            		break;
            	case 204:
            		onDisconnect(msg);
            		break;
	         	case 210:
	         		// openDetail is empty in this class, so code 210 has an effect only when a
	         		// subclass overrides it.
	         		openDetail(msg);
	         		break;
	         	default:
	         		break;
        	}
        	super.handleMessage(msg);
    	}
    };
}
