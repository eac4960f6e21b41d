/*
 * Shows a trade tab's fund figures as up to eight caption and value pairs, laid out two per row.
 * Building the view inflates the layout, picks a fund field configuration from the host's tab type
 * and binds the caption and value TextViews, hiding the rows and slots the configuration does not
 * fill. refreshData hands this view's handler to the shared trade requester and sends a heartbeat.
 * The handler turns message codes into either a refill of the values or an alert dialog.
 * fillValues finds the reply row whose column 6 equals the requested type and shows each
 * configured field with two decimals, or "---" when no row matches.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.FundInfo;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.ui.DialogUtil;

public class Layout_Trade_Keep_Fund extends LinearLayout 
{
	protected TradeTabHost_Base hostActivity;
	
	private QLMobile app;
    private Context context;
    protected View contentView;
    private Layout_Trade_Keep parentView;
	
	private TradeRequester tradeManager;
	private FundInfo fundInfo;
	
	/**
	 * The type last passed to fillValues. A query reply refills the values for this type, so a
	 * reply shows the type that was asked for most recently. It starts at 1.
	 */
	private int  pendingType =1;     
	
	private TradeResponse resultData = null;	// 返回的资金数据包
	
	/**
	 * Caption and value ids pair up by index, two per row. bindViews looks them up by item
	 * position, so a fund configuration must hold at most eight items.
	 */
	private final int[] captionIds = {
			 R.id.caption_trade_1,
			 R.id.caption_trade_2,
			 R.id.caption_trade_3,
			 R.id.caption_trade_4, 
			 R.id.caption_trade_5,
			 R.id.caption_trade_6,
			 R.id.caption_trade_7,
			 R.id.caption_trade_8
			  };
	private final int[] valueIds = {
			 R.id.txt_trade_1,
			 R.id.txt_trade_2,
			 R.id.txt_trade_3,	
			 R.id.txt_trade_4,
			 R.id.txt_trade_5,	
		     R.id.txt_trade_6,
		     R.id.txt_trade_7,
			 R.id.txt_trade_8
	};
	
	/**
	 * Both lists are filled by bindViews in item order, so index j lines up with
	 * fundInfo.items.get(j).
	 */
	private ArrayList<TextView> captionViews = new ArrayList<TextView>();
	private ArrayList<TextView> valueViews = new ArrayList<TextView>();
	
    /**
     * Built with the no-argument constructor, so the handler is bound to the looper of the thread
     * that creates this view. The dialogs and view updates it triggers therefore run on that
     * thread. Codes other than 200 to 204 are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {	
        	 switch (msg.what) 
             {	
 				case 200:
 					handleQueryResult(msg);
 					break;				
 				case 201:
 					showMessage(msg);	
 					break;			
 				case 202:				
 					showLockDialog(msg);				
 					break;			
 				case 203:					
 					showTimeoutDialog(msg);
 					break;			
 				case 204:					
 					showDisconnectDialog(msg);
 					break;
 				default:
 					break;
             }        
             super.handleMessage(msg);
        }     
       };
   
	public Layout_Trade_Keep_Fund(Context context, TradeTabHost_Base hostActivity) {

		super(context);

		// Shared state such as tradeNet, accountStore, tradeLoggedIn and displayMetrics is read
		// from this application object.
		app = (QLMobile)context.getApplicationContext();
		this.context = context;	
		this.hostActivity = hostActivity;
		
		this.tradeManager = (TradeRequester)app.tradeNet;		
		// initView has to come after hostActivity is assigned, because loadFundInfo reads
		// hostActivity.tabType.
		initView();	
	}
	
    private void  initView() 
    { 	
        Logger.infoWithTag("Layout_Trade_Keep_Fund", "initView");
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Inflates the layout only once. addView gives the child default layout params, which is
        // why getLayoutParams below is not null.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep_fund, null);         
            addView(contentView);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams(); 
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(lp);
        }    
     
        // The order matters: bindViews reads fundInfo.items, so loadFundInfo must run first.
        loadFundInfo();         
        bindViews();   
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		Logger.debugWithTag("Layout_Trade_Keep_Fund", "onFinishInflate");
	}

	protected void loadFundInfo() {
		// the fund field configuration depends on the host's tab type
		int type = 106;
		// For example, tabType 2 loads configuration 2011, tabType 1 loads 1009, and any other
		// value keeps 106.
		if (hostActivity.tabType == 2)
            type = 2011;
		else if (hostActivity.tabType == 1)
			type = 1009;	 
		
		fundInfo = app.accountStore.getFundInfo(type);
	}
		
	protected void bindViews() {
		TextView textView = null;
		int len = fundInfo.items.size();
		for (int i=0; i<len; i++) 
		{
			textView = (TextView)contentView.findViewById(valueIds[i]);	
			valueViews.add(textView);
		}
		for (int i=0; i<len; i++) 
		{
			textView = (TextView)contentView.findViewById(captionIds[i]);			
			textView.setText(fundInfo.items.get(i).name+":");
			captionViews.add(textView);
		}
		
		LinearLayout sep_1 = (LinearLayout)contentView.findViewById(R.id.sep_1);
		LinearLayout sep_2 = (LinearLayout)contentView.findViewById(R.id.sep_2);
		LinearLayout sep_3 = (LinearLayout)contentView.findViewById(R.id.sep_3);
		
		LinearLayout layout_1 = (LinearLayout)contentView.findViewById(R.id.fund_layout_1);
		LinearLayout layout_2 = (LinearLayout)contentView.findViewById(R.id.fund_layout_2);
		LinearLayout layout_3 = (LinearLayout)contentView.findViewById(R.id.fund_layout_3);
		LinearLayout layout_4 = (LinearLayout)contentView.findViewById(R.id.fund_layout_4);
		
		// len decides how many of the four rows and three separators are shown. With an odd count,
		// the unused second slot of the last row is hidden. For len 5, rows 1 to 3 and separators
		// 1 and 2 show, and the sixth pair (index 5) is hidden. For len 0 or above 8, no branch
		// runs and the visibilities from the layout stay as they are.
		if ((len>0)&&(len<=2)) {
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.GONE);
			layout_3.setVisibility(View.GONE);
			layout_4.setVisibility(View.GONE);
			
			sep_1.setVisibility(View.GONE);
			sep_2.setVisibility(View.GONE);
			sep_3.setVisibility(View.GONE);
			
			if (len==1) {
				((TextView)contentView.findViewById(captionIds[len])).setVisibility(View.GONE);
				((TextView)contentView.findViewById(valueIds[len])).setVisibility(View.GONE);
			}				
		} else if ((len>=3)&&(len<=4)) {
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.GONE);
			layout_4.setVisibility(View.GONE);
			
			sep_1.setVisibility(View.VISIBLE);
			sep_2.setVisibility(View.GONE);
			sep_3.setVisibility(View.GONE);
			
			if (len==3) {
				((TextView)contentView.findViewById(captionIds[len])).setVisibility(View.GONE);
				((TextView)contentView.findViewById(valueIds[len])).setVisibility(View.GONE);
			}				
		} else if ((len>=5)&&(len<=6)) {
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.VISIBLE);
			layout_4.setVisibility(View.GONE);
			
			sep_1.setVisibility(View.VISIBLE);
			sep_2.setVisibility(View.VISIBLE);
			sep_3.setVisibility(View.GONE);
			
			if (len==5) {
				((TextView)contentView.findViewById(captionIds[len])).setVisibility(View.GONE);
				((TextView)contentView.findViewById(valueIds[len])).setVisibility(View.GONE);
			}				
		}else if ((len>=7)&&(len<=8)) {
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.VISIBLE);
			layout_4.setVisibility(View.VISIBLE);
			
			sep_1.setVisibility(View.VISIBLE);
			sep_2.setVisibility(View.VISIBLE);
			sep_3.setVisibility(View.VISIBLE);
			
			if (len==7) {
				((TextView)contentView.findViewById(captionIds[len])).setVisibility(View.GONE);
				((TextView)contentView.findViewById(valueIds[len])).setVisibility(View.GONE);
			}				
		}
		// 设置控件宽度
		int width = app.displayMetrics.widthPixels/2;
		// Only the even-indexed value views, which form the left column, are resized to half the
		// screen width minus 90 pixels. On a 1080-pixel-wide screen that gives 540 - 90 = 450.
		for (int i=0; i<valueViews.size(); i++) {
			if ((i%2) != 1)		
			{
				View view = valueViews.get(i);		
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = width-90;
				valueViews.get(i).setLayoutParams(layoutParams);				
			}
		}
	}

	/**
	 * Does nothing unless the user is logged into trading. When skipNextRequest is set, the flag
	 * is cleared and no heartbeat is sent this time. Otherwise this view's handler is registered
	 * with the shared requester before the heartbeat goes out.
	 */
	public void refreshData(int typeIndex) {
		if (!app.tradeLoggedIn) 
			return;
		
        if (app.skipNextRequest) {
        	app.skipNextRequest = false;            
        } else {        	
            tradeManager.setHandler(handler);      
            tradeManager.sendHeartbeat();
        }
	}

	public void handleQueryResult(Message msg) {
		// Only replies with arg1 equal to 2 are stored; any other reply is ignored. The stored
		// reply is shown for pendingType.
		if (msg.arg1 == 2) {
			resultData = (TradeResponse)msg.obj;	
			fillValues(pendingType);
		}
	}	
	
    public void showMessage(Message msg) {
        String str = (String)msg.obj;     
        // msg.obj must be a String. An empty string shows no dialog.
        if (str.length() > 0){
        	DialogUtil.showAlert(context, "提示", str);     
        }
    }
	
	public void showTimeoutDialog(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Fund", "proc_MSG_TIMEOUT");
    	// Confirming leaves trading through the main activity. The dialog can still be cancelled
    	// with the back button, and that does not call exitTrade.
    	AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setTitle(R.string.trade_timeout_title)
        .setMessage(R.string.trade_timeout_msg)
        .setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.mainActivity.exitTrade();
            }
        }).create();
    	alertDialog.show();
	}

	public void showLockDialog(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Fund", "proc_MSG_LOCK");
		// Works like the timeout dialog: confirming calls exitTrade, while cancelling with back
		// does not.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(R.string.trade_lock_title)
            .setMessage(R.string.trade_lock_msg)
            .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    app.mainActivity.exitTrade();
                }
            }).create();
		alertDialog.show();
	}

	public void showDisconnectDialog(Message msg) {
		Logger.debugWithTag("Layout_Trade_Keep_Fund", "proc_MSG_DISCONNECT");
		AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(R.string.trade_disconnect_title)
            .setMessage(R.string.trade_disconnect_msg)
            .setCancelable(false)
            .setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.mainActivity.exitTrade();
            }
        }).create();
        alertDialog.show();
	}

	public void fillValues(int type) {
		// The type is stored before the scan, so a later reply refills the values for the same
		// type.
		pendingType = type;		
		boolean isDataFilled = false;
        // every row of the reply is scanned (one row per money type)
        int count = resultData == null ? 0 : resultData.getRecordCount();
        for (int i=0; i<count; i++) 
        {
        	if (resultData == null)
        		break;
            resultData.moveToRow(i);
            // Column 6 holds the row's type. For type 1, the first row whose column 6 equals 1 is
            // used and the scan stops there.
            if (type == resultData.getInt(6)) 
            {
            	// Value view j shows the field named by the fieldId of item j in the
            	// configuration.
            	for (int j = 0; j<valueViews.size(); j++) {
            		setFormattedText(valueViews.get(j),
            			resultData.getString(fundInfo.items.get(j).fieldId));
            	}
                isDataFilled = true;
                break;
            }
        }
        if (!isDataFilled) 
        {
        	 for (int i = 0; i<valueViews.size(); i++) 
                 setFormattedText(valueViews.get(i), "---");
        }
	}
	
    private void setFormattedText(TextView view, String data)
    {
    	view.setText(ValueUtils.formatWithDecimals(data, 2));
    }
	
	/**
	 * Only stores the parent reference; nothing in this view reads it.
	 */
	public void setParentView(Layout_Trade_Keep parentView) {
		this.parentView = parentView;
	}
	
	/**
	 * Replacing the host does not reload the fund configuration, which loadFundInfo read from the
	 * host only during construction.
	 */
	public void setHostActivity(TradeTabHost_Base hostActivity) {
		this.hostActivity = hostActivity;
	}
}
