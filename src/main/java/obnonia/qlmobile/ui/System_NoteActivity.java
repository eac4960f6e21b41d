/*
 * Feedback screen. The user types a note and an optional contact, and Send checks that the note is
 * not empty, then posts both with the device id, function type and user name through
 * NetRequests.sendMessageRequest. The reply arrives at the handler as what 100 with arg1 94. Its
 * text, field 27 of the first row of a TradeResponse, is shown in a dialog whose OK button clears
 * both inputs.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.MessageHelper;

public class System_NoteActivity extends BaseActivity {
	public static final String TAG = System_NoteActivity.class.getSimpleName();
	
	private EditText noteEdit;
	private EditText contactEdit;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_note);
        
        app = (QLMobile)getApplication();
        context = this;
        
        TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText("意见反馈");
        
        // The handler is created before the views so it exists by the time Send registers it.
        setupHandler();
        initData();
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
        // Registered again so replies reach this screen after returning from another one.
        app.setHandler(handler);
    }
	
	   public void setupHandler() {
	        handler = new MessageHandler(this) {
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case 100:{
	                	// Only arg1 94 is treated as the feedback reply; msg.obj must then be a
	                	// TradeResponse, which is read from its first row.
	                	if (msg.arg1 == 94){
	                		closeProgress();
	                		TradeResponse tr = (TradeResponse)msg.obj;
							tr.moveToFirst();
							String sText = tr.getString(27);
							AlertDialog dlgConfirm = new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage(sText)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									clearInputs();
								}
							})
							.create();
							dlgConfirm.show();
	                	}
	                	break;
	                }
	                default:
	                    break;
	                }
	                // Every message, including the feedback reply, also reaches the base handler.
	                super.handleMessage(msg);
	            }
	        };
	    }
	    
	    public void initViews() {
	    	
	    	// Keeps the soft keyboard hidden when the screen opens.
	    	getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	    	
	    	noteEdit = (EditText)findViewById(R.id.edit_note);
	    	noteEdit.clearFocus();
	    	
	    	contactEdit = (EditText)findViewById(R.id.edit_contact);
	    	contactEdit.clearFocus();
	    	
	    	Button btn = (Button)findViewById(R.id.btn_send);
	    	btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only the note is required; an empty contact is sent as an empty string.
					if (noteEdit.getText().toString().length() < 1){
						MessageHelper.showDialog(context, "请输入内容！");
						noteEdit.requestFocusFromTouch(); 
					}else{
						sendFeedback();
					}
				}
	    	});
	    	
	    	ImageButton addButton = (ImageButton)findViewById(R.id.add_btn);
	    	addButton.setVisibility(View.INVISIBLE);
	    	
	        Button backButton = (Button)findViewById(R.id.btn_back);
	        backButton.setVisibility(View.VISIBLE);
	        backButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
					finish();
	            }
	        });
	    }
		
		public void initData(){
				
		}
		
		protected void sendFeedback(){		
			// Progress is shown and the handler registered before sending, and the handler closes
			// the progress when the arg1 94 reply arrives. functionType is passed for two
			// parameters.
			showProgress();	
			app.setHandler(handler);
			NetRequests.sendMessageRequest(app.mainNet, 
										   app.deviceId,
										   app.functionType, 
										   app.functionType, 
										   app.user, 
										   contactEdit.getText().toString(), 
										   noteEdit.getText().toString());
			
		}
		
		/**
		 * Runs only from the OK button of the reply dialog, so both fields keep their text until
		 * the reply is confirmed.
		 */
		protected void clearInputs(){
			noteEdit.setText("");
			contactEdit.setText("");
		}
}
