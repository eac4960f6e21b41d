/*
 * System menu screen. It picks a layout from app.functionType and the shMarket flag, attaches one
 * shared click listener to the menu buttons so each opens its own screen, and shows the user name
 * or a guest label. Button visibility also follows functionType: with 257, account application and
 * price alarm show instead of password retrieval, and with 256 plus shMarket, login, retrieve,
 * note, info and apply are hidden. The handler refreshes the name on reply 100 and shows a notice
 * or login-success dialog for arg1 0 or 7. Leaving by the back button or the back key goes through
 * exitPage.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;

public class SystemActivity extends BaseActivity {
	public static final String TAG = SystemActivity.class.getSimpleName();
	
	public Button loginButton;
	public Button retrieveButton;
	public Button noteButton;
	public Button aboutButton;
	public Button qsInfoButton;
	public Button applyAccountButton;
	public Button priceAlarmButton;
	public TextView usernameView;
	
	/**
	 * One listener shared by all menu buttons. It has to exist before initViews attaches it, which
	 * is why onCreate calls initClickListener first.
	 */
	private View.OnClickListener menuClickListener;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // system_qs is used only when functionType is 256 and shMarket is set; every other case
        // uses system.
        if (app.functionType == 256){
        	if (QLMobile.shMarket){
        		setContentView(R.layout.system_qs);
        	} else {
        		setContentView(R.layout.system);
        	}
        }else{
        	setContentView(R.layout.system);
        }
                
        app = (QLMobile)getApplication();
        context = this;
        app.activityList.add(this);  // 加入Activity列表 
        
        TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText("系  统");
        
        // Order matters: initClickListener must run before initViews, or the buttons would be
        // given a null listener.
        setupHandler();
        initClickListener();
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
		
		app.setHandler(handler);
		// Checked again on every resume, so changes to user, broker or branch made while this
		// screen was hidden take effect. The info button needs functionType 257, a non-empty user,
		// and both broker and branch.
		if (app.functionType == 257 && app.user.length() > 0 && app.broker != null && app.branch != null){ 
			qsInfoButton.setVisibility(View.VISIBLE);
		}else{
			qsInfoButton.setVisibility(View.GONE);
		}
		
		// The name view is refreshed the same way, showing the guest label for an empty user.
		usernameView = (TextView) findViewById(R.id.txt_username);

        if (app.user.length() == 0)
            usernameView.setText("游客");
        else
            usernameView.setText(app.user);
    }
	
	   public void setupHandler() {
	        // Replaces the base handler with one that reacts to reply 100 and passes every other
	        // message to the base handler.
	        handler = new MessageHandler(this) {
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case 100:           
                        closeProgress();

                        if (app.user.length() == 0)
                            usernameView.setText("游客");
                        else
                            usernameView.setText(app.user);

	                    // Only arg1 0 and 7 go on to the dialog. Any other reply stops after
	                    // updating the name and, because of this break, never reaches the base
	                    // handler.
	                    if (msg.arg1 != 0 && msg.arg1 != 7) {
	                    	break;
	                    }
	                    	     
                        // msg.obj must be a String here. Empty text means a plain login success;
                        // any other text is shown as a notice.
                        String alertMessage = new String();
                        alertMessage = (String)msg.obj;
                        
                        String title = "提示";
                        if(alertMessage.length()  > 0)
                        {
                            title = "通告";
                        }else
                        {
                            alertMessage = "登录成功";
                        }
                        
                        AlertDialog dlgConfirm = new AlertDialog.Builder(context)
	                    .setTitle(title)
	                    .setMessage(alertMessage)
	                    .setCancelable(false)
	                    .setPositiveButton("确定",
	                        new DialogInterface.OnClickListener() {
	                            // The only button just closes the dialog.
	                            public void onClick(DialogInterface dialog, int whichButton)
	                            {
	                            }
	                        })
	                    .create();
                        dlgConfirm.show();
	                    // falls through so the base handler also sees the message
	                default:
	                    super.handleMessage(msg);
	                    break;
	                }
	            }
	        };
	    }
	    
	    /**
	     * Sets up the title bar and menu buttons. The hiding rules are applied in order, so the
	     * final shMarket check overrides the earlier functionType settings; with 256 plus
	     * shMarket, retrieve is first made visible and then hidden.
	     */
	    public void initViews() {
	    	
	    	ImageButton addButton = (ImageButton)findViewById(R.id.add_btn);
	    	addButton.setVisibility(View.INVISIBLE);
	    	
	    	Button btnSearch = (Button)findViewById(R.id.search_btn);
	    	btnSearch.setVisibility(View.INVISIBLE);
	    	
	        Button backButton = (Button)findViewById(R.id.btn_back);
	        backButton.setVisibility(View.VISIBLE);
	        backButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	exitPage();
	            }
	        });
	        
	    	loginButton = (Button)findViewById(R.id.button_1);
	    	loginButton.setOnClickListener(menuClickListener);
	    	retrieveButton = (Button)findViewById(R.id.button_2);
	    	retrieveButton.setOnClickListener(menuClickListener);
	    	noteButton = (Button)findViewById(R.id.button_3);
	    	noteButton.setOnClickListener(menuClickListener);
	    	aboutButton = (Button)findViewById(R.id.button_4);
	    	aboutButton.setOnClickListener(menuClickListener);	    	
	    	
	    	qsInfoButton = (Button)findViewById(R.id.button_5);
	    	qsInfoButton.setOnClickListener(menuClickListener);
			if (app.functionType == 257 && app.user.length() > 0 && app.broker != null && app.branch != null){ 
				qsInfoButton.setVisibility(View.VISIBLE);
			}else{
				qsInfoButton.setVisibility(View.GONE);
			}
	    	
	    	applyAccountButton = (Button)findViewById(R.id.button_6);
	    	applyAccountButton.setOnClickListener(menuClickListener);
	    	if (app.functionType == 257){
	    		retrieveButton.setVisibility(View.GONE);
	    		applyAccountButton.setVisibility(View.VISIBLE);
	    	}else{
	    		retrieveButton.setVisibility(View.VISIBLE);
	    		applyAccountButton.setVisibility(View.GONE);
	    	}
	    	
	    	// 价格提醒
	    	priceAlarmButton = (Button)findViewById(R.id.button_pricealarm);
	    	priceAlarmButton.setOnClickListener(menuClickListener);
	    	// Without 257, the price alarm button keeps the visibility the layout gives it.
	    	if (app.functionType == 257){
	    		priceAlarmButton.setVisibility(View.VISIBLE);
	    	}
	    	if (app.functionType == 256 && QLMobile.shMarket)
	    	{
	    		loginButton.setVisibility(View.GONE);
	    		retrieveButton.setVisibility(View.GONE);
	    		noteButton.setVisibility(View.GONE);
	    		qsInfoButton.setVisibility(View.GONE);
	    		applyAccountButton.setVisibility(View.GONE);
	    	}
	    	
	    	usernameView = (TextView) findViewById(R.id.txt_username);

            if (app.user.length() == 0)
                usernameView.setText("游客");
            else
                usernameView.setText(app.user);
	    }
	    	    
	    /**
	     * Chooses the target screen by comparing the clicked view with the stored button fields,
	     * then starts it with an empty Bundle as extras.
	     */
	    public void initClickListener(){
	    	menuClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = null;
					Bundle data = new Bundle();
					if (v == loginButton){
						intent = new Intent(SystemActivity.this, System_LoginActivity.class);
					}else if (v == retrieveButton){
						intent = new Intent(SystemActivity.this, RetrievePasswordActivity.class);
					}else if (v == noteButton){
						intent = new Intent(SystemActivity.this, System_NoteActivity.class);
					}else if (v == aboutButton){
						intent = new Intent(SystemActivity.this, AboutActivity.class);
					}else if (v == qsInfoButton){
						intent = new Intent(SystemActivity.this, System_QSInfo.class);
					}else if (v == applyAccountButton){
						intent = new Intent(SystemActivity.this, ApplyAccountActivity.class);
					}else if (v == priceAlarmButton)	{
						intent = new Intent(SystemActivity.this, System_PriceAlarm.class);
					}
					
					intent.putExtras(data);
					startActivity(intent);
				}
	    	};
	    }
	    
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// The back key is consumed here: exitPage runs and the base class never sees the key.
			// Other keys go to the base class.
			boolean ret = true;
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{	
				exitPage();
			}else{
				ret = super.onKeyDown(keyCode, event);
			}	
			return ret;
		}
	
		/**
		 * For a guest (empty user) whose main activity is on menu 5, the main tab is reset to 0
		 * before finishing; otherwise the screen just finishes.
		 */
		private void exitPage(){		
			if(app.user.length() == 0)
			{
				if(app.mainActivity.getCurrentMenuId() == 5 && app.user.length() == 0){
					app.mainActivity.setCurrentTab(0);
				}
			}
			
			finish();
		}
		
}
