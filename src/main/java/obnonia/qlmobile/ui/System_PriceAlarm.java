/*
 * Shows the price-alert screen and switches it between two states using app.qualifyRights. When
 * the flag is not 1, only the apply button shows; otherwise the list and clear buttons show
 * instead. Tapping apply opens a confirmation dialog, and its positive button sends a service
 * request over the app's shared connection. The reply comes back to this screen's handler, which
 * is registered with the app in onResume and as the network handler just before sending. On the
 * success reply the handler sets qualifyRights to 1 and swaps the buttons, so the granted state is
 * kept in the application object for later visits.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

public class System_PriceAlarm extends BaseActivity {
	public static final String logTag = System_PriceAlarm.class.getSimpleName();
	public AlertDialog dialog;
	private Button applyButton;
	private Button listButton;
	private Button clearButton;
	
	private View.OnClickListener buttonClickListener;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_pricealarm);
        app = (QLMobile)getApplication();
        context = this;
        app.activityList.add(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("价格提醒");
        
        // Order matters here: initListeners must build buttonClickListener before initViews
        // attaches it, otherwise the three buttons would get a null listener and ignore taps.
        createHandler();
        initListeners();
        initViews();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume because the other price-alert screens install their own
        // handler with the app while they are in front.
        app.setHandler(handler);
    }
    
    public void createHandler() {
    	handler = new MessageHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				// Every message first hides the progress indicator that requestApply showed.
				closeProgress();
				switch( msg.what ) {

				case 100:
					Logger.debugWithTag(logTag,"handleMessage--->MSG_UPDATE_DATA = [" + msg.arg2+ ", " + msg.arg1 + "]");
					// Only replies with arg2 150 are examined. For those, arg1 11 shows the server
					// text and, once confirmed, records the grant and swaps the buttons, while
					// arg1 5 only shows the text.
					if (msg.arg2 == 150){
						if (msg.arg1 == 11) {	//申请成功
							new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage((String) msg.obj)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    	
								public void onClick(DialogInterface dialog, int which) {
									app.qualifyRights = 1;	// 设置已申请
									applyButton.setVisibility(View.GONE);
									listButton.setVisibility(View.VISIBLE);
									clearButton.setVisibility(View.VISIBLE);
								}
							}).create().show();
						} else if (msg.arg1 == 5) {
							new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage((String) msg.obj)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    	
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						}
					} 
					break;
					
				case 102:
					closeProgress();
					if (msg.arg2 == 65284) {
						final String noticeErr = (String)msg.obj;
						// A new error dialog opens only when none is already showing, so repeated
						// messages of this kind do not stack dialogs. Returning here also skips
						// the base handler for this case.
						if (!DialogUtil.isShowing()) {
							DialogUtil.showConfirmDialog(app, context, "提示", noticeErr);
						}
						return;
					}
					break;
				}
				
				// Case 100 and any unmatched message also reach the base MessageHandler.
				super.handleMessage(msg);
			}
    	};
    }
    public void initViews() {
    	// "添加"按钮
		ImageButton addBtn = (ImageButton) findViewById(R.id.add_btn);
		addBtn.setVisibility(View.INVISIBLE);
		
		// "搜索"按钮
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setVisibility(View.INVISIBLE);
		
		// "返回"按钮
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		applyButton = (Button)findViewById(R.id.button_apply);
		applyButton.setOnClickListener(buttonClickListener);
		
		listButton = (Button)findViewById(R.id.button_list);
		listButton.setOnClickListener(buttonClickListener);
		
		clearButton = (Button)findViewById(R.id.button_clear);
		clearButton.setOnClickListener(buttonClickListener);

		// The starting button set comes from the app-wide flag, so a grant obtained on an earlier
		// visit shows at once.
		if (app.qualifyRights == 1) {	//已经申请
			applyButton.setVisibility(View.GONE);
			listButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
		} else {
			applyButton.setVisibility(View.VISIBLE);
			listButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		}
    }

    public void initListeners() {
    	DialogUtil.setCallback(new DialogUtil.ButtonCallback() {
			
			// Returns true for ids 0 and 1 and false for any other id. Id 1 also closes the app's
			// activities and then this screen.
			public boolean onButtonClick(int clickedId) {
				boolean result = true;
				if( clickedId == 1 ) {
					app.closeActivities();
					finish();
				}
				else if( clickedId != 0 ) {
					result = false;
				}
				return result;
			}
		});
    	
    	buttonClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				if (v == applyButton) {
					// A dialog still on screen is dismissed and rebuilt. One that already exists
					// but is hidden is shown again unchanged.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					if (dialog == null) {
						dialog = new AlertDialog.Builder(context)
						.setTitle("申请")
						.setMessage("您正在申请黄金接替价格提醒权限，继续将发信给您的客户经理，返回请取消。注：同时包含自定义价格提醒权限")
						.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					    	
							public void onClick(DialogInterface dialog, int which) {
								requestApply();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    	
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						
					}
					dialog.show();
				} else if (v == listButton) {
					Bundle bundle = new Bundle();
					
					// Both the list and the clear buttons pass an empty Bundle, because the target
					// screens fetch their own data with their own requests.
					Intent intent = new Intent(System_PriceAlarm.this, System_PriceAlarmList.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (v == clearButton) {
					Bundle bundle = new Bundle();
					
					Intent intent = new Intent(System_PriceAlarm.this, System_PriceAlarmEdit.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
    }
    
    protected void requestApply() {
    	showProgress();
    	// The network handler is pointed at this screen before the request goes out, so the reply
    	// reaches handleMessage above.
    	app.setNetHandler(handler);
    	NetRequests.sendServiceRequest11(app.connection, app.userCode, app.deviceInfo.qsdm);
    }
}
