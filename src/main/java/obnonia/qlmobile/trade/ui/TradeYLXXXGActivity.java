/*
 * Screen for viewing and changing the account's reserved information. On creation it sends a query
 * and shows field 60 of the reply in the old-info box; the modify button sends the new text after
 * checking that it is not empty. Both replies arrive on one MessageHandler, with arg1 210 for the
 * query and 211 for the change. A successful change shows a dialog and sends the query again so
 * the old-info box refreshes. Each request first sets this handler on the shared tradeNet so its
 * reply comes back here.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MessageHandler;

public class TradeYLXXXGActivity extends BaseActivity {
	public static final String TAG = TradeYLXXXGActivity.class.getSimpleName();
	
	private EditText oldInfoEdit,newInfoEdit;
	private Button resetButton,modifyButton,backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_login_ylxx);
		
		TextView titlebarText = (TextView)this.findViewById(R.id.title);
		titlebarText.setText("预留信息修改");
        
		initExtras();
		initHandler();
		initViews();
		initClickListeners();
		requestReservedInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    protected void initHandler(){
		handler = new MessageHandler(this){
			@Override
	        public void handleMessage(Message msg) {				
	            // Only what 200 with arg1 210 or 211 is handled here; every message, handled or
	            // not, is also passed to the base handler.
	            switch (msg.what) {
	                case 200:
						if(msg.arg1 == 210){
							// reserved info query result
							TradeResponse bf = (TradeResponse)msg.obj;
							// Moves to the first row so getString reads from it.
							bf.moveToFirst();
							
							showReservedInfo(bf);
							closeProgress();							
						} 
						else if(msg.arg1 == 211){
							// modify result
							TradeResponse bf = (TradeResponse)msg.obj;
							bf.moveToFirst();
							
							showModifySuccess(bf);
							
							//重新发210
							requestReservedInfo();
							closeProgress();
						}
	                  break;
	            }
	            super.handleMessage(msg);
	        }
		};
	}
	
	protected void initExtras(){
		
	}	
	
	protected void initViews(){
		oldInfoEdit = (EditText)findViewById(R.id.simple_text_old);		
		newInfoEdit = (EditText)findViewById(R.id.simple_text_new);
		resetButton = (Button)findViewById(R.id.btn_reset);
		modifyButton = (Button)findViewById(R.id.btn_modify);	
		backButton = (Button)findViewById(R.id.btn_back);
	}
	
	protected void initClickListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		
		resetButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				resetInputs();
			}
		});
		
		modifyButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				requestModifyInfo(newInfoEdit.getText().toString());
			}
		});	
	}
	
	/******************************请求预留信息************************************/
	private void requestReservedInfo(){
		showProgress();
		// The handler is set before sending so the reply, arriving as arg1 210, reaches this
		// screen.
		app.tradeNet.setHandler(handler);
		app.tradeNet.sendAccountQuery();
	}
	
	/******************************请求修改预留信息************************************/
	private void requestModifyInfo(String newInfo){
		// Empty input stops here with a dialog, and nothing is sent.
		if(checkNewInfo()){
			showProgress();
			app.tradeNet.setHandler(handler);
			app.tradeNet.sendNoticeRequest(newInfo);
		}
	}
	
	private void showReservedInfo(TradeResponse bf){
    	if(bf == null){
    		Logger.errorWithTag(TAG, "doRequest_210--->mdbf == null");
    	}else{
    		// The current reserved text is field 60 of the first row; a null value is logged and
    		// the box is left unchanged.
    		updateOldInfo(bf.getString(60));
    	}
	} 	
	
	private void showModifySuccess(TradeResponse bf){
    	if(bf == null){
    		Logger.errorWithTag(TAG, "doRequest_211--->mdbf == null");
    	}else{
    		//提示修改成功
    		new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("修改预留信息成功！")
			.setCancelable(false) 
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			  	public void onClick(DialogInterface dialog, int whichButton) {
			  		// Pressing OK clears the new-info box; the old-info box is refilled by the
			  		// query sent after the change.
			  		newInfoEdit.setText("");
			  	}
			}).create().show();    			
    	}
	}
	
	private boolean checkNewInfo() {
		boolean success = true;
		
		// Only an empty string is rejected; text made only of spaces passes.
		if(newInfoEdit.getText().toString().length() <= 0){
			success = false;
			MessageHelper.showDialog(context, "新预留信息不正确！");
			newInfoEdit.requestFocusFromTouch();
		}

		return success;
	}	
	private void updateOldInfo(String oldInfo){
		if(oldInfo == null){
			Logger.errorWithTag(TAG, "updateData--->obj == null");
		}else{
			oldInfoEdit.setText(oldInfo);
		}
	}
	
	private void resetInputs(){
		newInfoEdit.setText("");
		oldInfoEdit.setText("");
		
		// Re-queries so the old-info box, just cleared, is filled again from the reply.
		requestReservedInfo();
	}
}
