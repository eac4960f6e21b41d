/*
 * Builds the trading settings screen at runtime from the "s_设置" submenu items in the account store
 * and handles clicks on those entries: password change, relogin, lock timeout, the commit-password
 * checkbox and several sub-activities. The static QLMobile.shMarket flag picks one of two setups
 * throughout: PasswordConfigLogin with its own type list, or PasswordConfigTrade, whose types are
 * copied into app.passwordTypes. A password change goes from a type chooser to
 * showChangePasswordDialog, whose dismiss listener calls validateAndSubmit; that call installs
 * this activity's handler on app.tradeNet and sends the request. The handler then drives the
 * success, error, timeout, lock and disconnect dialogs, and shared state lives on the QLMobile
 * application object.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.MenuItem2;
import obnonia.qlmobile.config.PasswordConfigLogin;
import obnonia.qlmobile.config.PasswordConfigTrade;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.TradeClient;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Listens for shared-preference changes so that edits to the timeout list and the checkbox are
 * copied into app fields and into the private "trade_setting" file; the listener is registered in
 * onResume and removed in onPause.
 */
public class TradeSettingPreference extends PreferenceActivity implements OnSharedPreferenceChangeListener{

	QLMobile app;
	Context context;
	/**
	 * Summary text for the timeout list, read from "trade_setting"; when nothing is stored yet it
	 * falls back to the config's defaultEntry.
	 */
	private String lockTimeout;
	/**
	 * Created only when a menu item with id 2 or 3021 is present, so it can stay null when no such
	 * item exists.
	 */
	private ListPreference timeoutPreference;
	/**
	 * Created only with the timeout list and only when app.settingWtmmqr is 0, so it may stay
	 * null; the code checks it for null before reading it.
	 */
	private CheckBoxPreference commitPasswordPreference;
	
	/**
	 * Label fields are assigned only in the shMarket branch of initPasswordFields.
	 */
	private TextView oldLoginPasswordLabel;
	private TextView newLoginPasswordLabel;
	private TextView confirmLoginPasswordLabel;
	/**
	 * Each of these is rebound to the views of the newest change-password dialog by
	 * initPasswordFields, then read by validateAndSubmit and by the success dialog's button.
	 */
	private EditText oldLoginPassword;
	private EditText newLoginPassword;
	private EditText confirmLoginPassword;
	private EditText oldTradePassword;
	private EditText newTradePassword;
	private EditText confirmTradePassword;
	
	/**
	 * Kept so closeAllDialogs can dismiss the open password or result dialog when a network event
	 * arrives.
	 */
	private Dialog passwordDialog;
	private Dialog resultDialog;
	
	private ArrayList<MenuItem2> menuItems;
	/**
	 * Exactly one of the two configs is loaded by initConfig, depending on shMarket; the other
	 * stays null.
	 */
	private PasswordConfigLogin passwordConfigLogin;
	private PasswordConfigTrade passwordConfigTrade;
	
	/**
	 * Set by the positive button and read and reset in the dismiss listener; this is how OK is
	 * told apart from cancel or back, since every one of these closes the dialog.
	 */
	private boolean passwordConfirmed = false;
	/**
	 * Non-null only between showProgress and dismissProgress.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (QLMobile)getApplication();
		
		// Must come before buildPreferenceScreen, which looks up "trade_setting_preference" in
		// this XML; initConfig must also run first because the build loop reads menuItems and the
		// password configs.
		addPreferencesFromResource(R.xml.trade_setting);
		// Publishing this instance on the app lets the success dialog finish this screen through
		// app.tradeSettingActivity.
		app.tradeSettingActivity = this;
		context = this;
		initConfig();
		buildPreferenceScreen();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume, so preference changes are handled only while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// 标记为1时直接弹出修改密码，之后清除标记
		if(app.session.changePasswordFlag == 1){
			// With shMarket the dialog opens directly in mode 0; otherwise the chooser works from
			// app.passwordTypes, and with a single type it opens the dialog without asking.
			if(QLMobile.shMarket){
				showChangePasswordDialog(0);
			}else{
				showPasswordTypeChooser();
			}
			app.session.changePasswordFlag = 0;
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			final Preference preference) {
		String preferenceKey = preference.getKey();
		
		// The keys tested here are the ones set in buildPreferenceScreen; fallback entries use the
		// item id as their key, match no branch and reach only the super call.
		if(preferenceKey.equals("change_password_preference"))
		{
			if(QLMobile.shMarket){
				// Copies the type names into an array for the list; passwordTypeCodes is read with
				// the same index, so both lists must be parallel.
				String[] pwdTypes = new String[passwordConfigLogin.passwordTypeNames.size()];
				for(int i = 0; i < passwordConfigLogin.passwordTypeNames.size(); i++){
					pwdTypes[i] = passwordConfigLogin.passwordTypeNames.get(i);
				}
				new AlertDialog.Builder(TradeSettingPreference.this)
				.setTitle("选择修改密码类型")
				.setSingleChoiceItems(pwdTypes, -1, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Code "2" opens mode 1 and any other code opens mode 2; with shMarket the
						// mode only chooses the label texts, because validation and the request
						// ignore it.
						if(which != -1){
							dialog.dismiss();
							if(passwordConfigLogin.passwordTypeCodes.get(which).equals("2")){
								showChangePasswordDialog(1);
							}else{
								showChangePasswordDialog(2);
							}
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
			}else{
				showPasswordTypeChooser();
			}
 		}
		else if(preferenceKey.equals("lock_password_preference"))
		{
			
 		}
		else if (preferenceKey.equals("relogin_preference")){
			// Stops the static heartbeat timer before leaving trade; needRelogin tells the rest of
			// the app that a fresh login is required.
			if(TradeClient.mHeartTimer!=null){
				TradeClient.mHeartTimer.cancel();
			}
			app.needRelogin = true;
			app.mainActivity.exitTrade();
 			finish();
 		}
		else if (preferenceKey.equals("checkbox_trade_setting_password_commit")) {
			// Only the relogin flag is set here; the checkbox value itself is persisted by
			// onSharedPreferenceChanged.
			app.needRelogin = true;
 		}
		else if (preferenceKey.equals("list_trade_setting_lock_password_timeout"))
		{
			// 由ListPreference自身弹出选择对话框
		}
		else if(preferenceKey.equals("tszl_sqqx_preference"))
		{
			// An empty bundle is attached, so the started activity receives no extra data from
			// this screen.
			Bundle bundle = new Bundle();					
			Intent peploy = new Intent(TradeSettingPreference.this,TradeTSActivity.class);
			peploy.putExtras(bundle);
			startActivity(peploy);
		}
		else if(preferenceKey.equals("tszl_xgkhxx_preference"))
		{
			Bundle bundle = new Bundle();
			Intent per = new Intent(TradeSettingPreference.this,TradePersonalInfoActivity.class);
			per.putExtras(bundle);
			startActivity(per);
		}
		else if(preferenceKey.equals("login_cxhxxx_preference"))
		{
			// Shows the stored last-login details from the session in a dialog owned by this
			// activity.
			TradeLoginMsgDialog.getInstance(app, this).showLoginMessage(this,app.session.account, app.session.accountName, 
					app.session.lastLoginDate, app.session.lastLoginTime, app.session.lastLoginIp, app.session.lastLoginMac, true);
		}
		else if(preferenceKey.equals("login_ylxxxg_preference"))
		{
			Bundle bundle = new Bundle();
			Intent per = new Intent(TradeSettingPreference.this,TradeYLXXXGActivity.class);
			per.putExtras(bundle);
			startActivity(per);
		}
		// Always delegates to super so that list and checkbox preferences still open their own
		// picker or toggle.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	private void initConfig()
	{
		// ArrayList.clone gives a shallow copy, so the MenuItem2 objects are still shared with the
		// account store.
		menuItems = (ArrayList<MenuItem2>)(app.accountStore.getSubMenuItems("s_设置")).clone();
		
		// On an empty list only a log line is written, both configs stay null and the build loop
		// adds nothing.
		if (menuItems.size() <= 0)
		{
			 Logger.errorWithTag("TradeSettingPreference", "initConfig--->m_list_tag_Trade_MenuItem.size()<=0");
		}
		else
		{
			if(QLMobile.shMarket){
				passwordConfigLogin = app.accountStore.getPasswordConfigLogin();
			}else{
				passwordConfigTrade = app.accountStore.getPasswordConfigTrade(); 	
		        // app.passwordTypes becomes the list that showPasswordTypeChooser reads, including
		        // when it is opened from onResume.
		        app.passwordTypes = (ArrayList)passwordConfigTrade.passwordTypeConfig.items.clone();
			}
		}
	}
	
	private void buildPreferenceScreen() {

		// The screen root comes from R.xml.trade_setting; every entry below is added to it in menu
		// order.
		PreferenceScreen   preferenceScreen = (PreferenceScreen)findPreference("trade_setting_preference");
		// 将childs之间的顺序和他们被加入的顺序挂钩 
		preferenceScreen.setOrderingAsAdded(true);

		// Each item maps to at most one entry and the first matching id wins: id 4 is skipped, and
		// any unknown id gets a plain entry keyed by its number, so id 500 gets key "500", which
		// no click branch handles.
		for (int i = 0; i < menuItems.size(); i++)
		{
			MenuItem2 item = menuItems.get(i);
			
			if (item.id == 4)
			{
				// skip this.
			}
			else if(item.id == 120||item.id ==3020)
			{
				// Ids 120 and 3020 share one key, so if both are present there are two entries
				// leading to the same click branch.
				Preference passwordPreference = new Preference(context);
				passwordPreference.setKey("change_password_preference");
				passwordPreference.setTitle(item.name);
				preferenceScreen.addPreference(passwordPreference);
			}
			else if(item.id == 3)
			{
				Preference passwordPreference = new Preference(context);
				passwordPreference.setKey("relogin_preference");
				passwordPreference.setTitle(item.name);
				preferenceScreen.addPreference(passwordPreference);
			}
			else if(item.id == 2||item.id ==3021)
			{
				// The list and checkbox use fixed titles rather than item.name; as persistent
				// preferences they save into the screen's own shared preferences, which is why the
				// change listener mirrors them into "trade_setting".
				timeoutPreference = new ListPreference(context);
				timeoutPreference.setKey("list_trade_setting_lock_password_timeout");					
				timeoutPreference.setTitle("交易锁定时间选择");
				preferenceScreen.addPreference(timeoutPreference);
				if (app.settingWtmmqr == 0)
				{
					// 交易锁定密码确认 --> checkbox_trade_setting_password_commit
					commitPasswordPreference = new CheckBoxPreference(context); 
					commitPasswordPreference.setKey("checkbox_trade_setting_password_commit");           
					commitPasswordPreference.setTitle("每笔委托密码确认");
					
					// With shMarket the checkbox is created but never added to the screen, yet its
					// checked state is still set below.
					if(!QLMobile.shMarket){
						preferenceScreen.addPreference(commitPasswordPreference);
					}
				}
				if(QLMobile.shMarket){
					// Entries are the display texts and entryValues the stored strings; the two
					// lists are matched by index and must be the same length.
					CharSequence[] entriesCharSequence = passwordConfigLogin.timeoutConfig.entries.toArray(
							new CharSequence[passwordConfigLogin.timeoutConfig.entries.size()]);	
					timeoutPreference.setEntries(entriesCharSequence);
					// 设置此选项对应的value
					CharSequence[] valuesCharSequence = passwordConfigLogin.timeoutConfig.entryValues.toArray(
							new CharSequence[passwordConfigLogin.timeoutConfig.entryValues.size()]);	
					timeoutPreference.setEntryValues(valuesCharSequence);
					// 设置缺省状态
					timeoutPreference.setDefaultValue(passwordConfigLogin.timeoutConfig.defaultValue);
					
		            // The summary comes from "trade_setting", not from the screen's storage;
		            // before the first change it shows defaultEntry.
		            lockTimeout = getSharedPreferences("trade_setting", Context.MODE_PRIVATE).getString(
		            		"list_trade_setting_lock_password_timeout", 
									passwordConfigLogin.timeoutConfig.defaultEntry);	
					timeoutPreference.setSummary(lockTimeout);
				}else{
					CharSequence[] entriesCharSequence = passwordConfigTrade.timeoutConfig.entries.toArray(
							new CharSequence[passwordConfigTrade.timeoutConfig.entries.size()]);	
					timeoutPreference.setEntries(entriesCharSequence);
					// 设置此选项对应的value
					CharSequence[] valuesCharSequence = passwordConfigTrade.timeoutConfig.entryValues.toArray(
							new CharSequence[passwordConfigTrade.timeoutConfig.entryValues.size()]);	
					timeoutPreference.setEntryValues(valuesCharSequence);
					// 设置缺省状态
					timeoutPreference.setDefaultValue(passwordConfigTrade.timeoutConfig.defaultValue);
					
		            lockTimeout = getSharedPreferences("trade_setting", Context.MODE_PRIVATE).getString(
		            		"list_trade_setting_lock_password_timeout", 
									passwordConfigTrade.timeoutConfig.defaultEntry);	
					timeoutPreference.setSummary(lockTimeout);
				}

				if( commitPasswordPreference != null )
				{
	                // A value never stored counts as checked, matching the default used in
	                // onSharedPreferenceChanged.
	                boolean password_commit = getSharedPreferences("trade_setting", Context.MODE_PRIVATE).getBoolean(
	                		"checkbox_trade_setting_password_commit", 
	                		true);					
					commitPasswordPreference.setChecked(password_commit);
				}
				
				Logger.debugWithTag("TradeSettingPreference", "time_lock = " + lockTimeout + ", password_commit = " + commitPasswordPreference);
			}
			else if(item.id == 121)
			{
				Preference accountQueryPreference = new Preference(context);
				accountQueryPreference.setKey("tszl_sqqx_preference");
				accountQueryPreference.setTitle(item.name);
				preferenceScreen.addPreference(accountQueryPreference);
			}
			else if(item.id == 122)
			{
				Preference accountModifyPreference = new Preference(context);
				accountModifyPreference.setKey("tszl_xgkhxx_preference");
				accountModifyPreference.setTitle(item.name);
				preferenceScreen.addPreference(accountModifyPreference);
			}
			else if(item.id == 123)
			{
				Preference accountAnimationPreference = new Preference(context);
				accountAnimationPreference.setKey("login_cxhxxx_preference");
				accountAnimationPreference.setTitle(item.name);
				preferenceScreen.addPreference(accountAnimationPreference);
			}
			else if(item.id == 124)
			{
				Preference accountYLXXXGPreference = new Preference(context);
				accountYLXXXGPreference.setKey("login_ylxxxg_preference");
				accountYLXXXGPreference.setTitle(item.name);
				preferenceScreen.addPreference(accountYLXXXGPreference);
			}
			else
			{
				// other tags created temporily
				
				Preference senceExample = new Preference(context);
				senceExample.setKey(String.valueOf(item.id));
				senceExample.setTitle(item.name);
				preferenceScreen.addPreference(senceExample);
			}
		}
	}
	
	private void showPasswordTypeChooser(){
		// With one type no list is shown: mainType 2 opens mode 0, mainType 1 with subType 0 opens
		// mode 2, with subType 1 opens mode 1; any other pair opens nothing.
		if(app.passwordTypes.size() == 1){
			int mainType = app.passwordTypes.get(0).mainType;
			int subType = app.passwordTypes.get(0).subType;
			if(mainType == 2){
				showChangePasswordDialog(0);
			}else if(mainType == 1){
				if(subType == 0){
					showChangePasswordDialog(2);
				}else if(subType == 1){
					showChangePasswordDialog(1);
				}
				
			}
		}else if(app.passwordTypes.size() > 0){
			String[] pwdTypes = new String[app.passwordTypes.size()];
			for(int i = 0; i < app.passwordTypes.size(); i++){
				pwdTypes[i] = app.passwordTypes.get(i).name;
			}
			new AlertDialog.Builder(TradeSettingPreference.this)
			.setTitle("选择修改密码类型")
			.setSingleChoiceItems(pwdTypes, -1, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which != -1){
						dialog.dismiss();
						int mainType = app.passwordTypes.get(which).mainType;
						int subType = app.passwordTypes.get(which).subType;
						if(mainType == 2){
							showChangePasswordDialog(0);
						}else if(mainType == 1){
							if(subType == 0){
								showChangePasswordDialog(2);
							}else if(subType == 1){
								showChangePasswordDialog(1);
							}
							
						}
					}
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}
	}
	
	/**
	 * Outside shMarket, mode 0 shows both login and trade fields, mode 1 only login and mode 2
	 * only trade; with shMarket only the trade fields show, relabeled by mode.
	 */
	private void showChangePasswordDialog(final int mode){
		View dialogView = View.inflate(this, 
				R.layout.trade_setting_changepassword, null);
		
		// Rebinds the EditText fields to this dialog's views, so validateAndSubmit and the success
		// dialog read what was typed here.
		initPasswordFields(mode, dialogView);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(TradeSettingPreference.this) 	
				.setView(dialogView) 	
				.setTitle("密码修改")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 	
		{ 	
			@Override  	
			public void onClick(DialogInterface dialog, int which) 	
			{ 	
				// Only the flag is set; the real work waits for the dismiss listener because an
				// AlertDialog button always closes the dialog first.
				passwordConfirmed  = true;
			} 	
		}) 	
		.setNegativeButton("取消", new DialogInterface.OnClickListener() { 	
			@Override  	
			public void onClick(DialogInterface dialog, int which) 	
			{ 	
			} 	
		});

		passwordDialog = builder.create();
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The flag is cleared before validation so that a later dismiss by cancel or back
				// does not submit again; the isFinishing check keeps the dialog from reopening on
				// a closing screen.
				if(passwordConfirmed && !TradeSettingPreference.this.isFinishing()){
					passwordConfirmed = false;
					// 输入不合法时重新显示对话框
					if(!validateAndSubmit(mode)){
						((Dialog)dialog).show();
					}
				
				}
			}
		});
		passwordDialog.show();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("list_trade_setting_lock_password_timeout"))
		{
			// Example: choosing entry value "10" sets app.tradeLockTimeout to 10, stores "10" in
			// "trade_setting" and shows "10分钟"; entry values must parse as integers for
			// Integer.valueOf.
			String timeout_str = sharedPreferences.getString(key, "5");
			app.tradeLockTimeout = Integer.valueOf(timeout_str); 
			Logger.debugWithTag("TradeSettingPreference", "onSharedPreferenceChanged : Timeout = " + app.tradeLockTimeout);
			
			SharedPreferences quitOutRecord = getSharedPreferences("trade_setting",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = quitOutRecord.edit();
			editor.putString("list_trade_setting_lock_password_timeout", timeout_str);
			editor.commit();
			timeoutPreference.setSummary(timeout_str + "分钟");
		}
		else if (key.equals(("checkbox_trade_setting_password_commit")))
		{
			// The app field and the "trade_setting" file get the same value, defaulting to true
			// when absent.
			app.passwordCommit = sharedPreferences.getBoolean("checkbox_trade_setting_password_commit", true);
			Logger.debugWithTag("TradeSettingPreference", "onSharedPreferenceChanged : password_commit = " + app.passwordCommit);
			
			SharedPreferences quitOutRecord = getSharedPreferences("trade_setting",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = quitOutRecord.edit();
			editor.putBoolean("checkbox_trade_setting_password_commit", app.passwordCommit);
			editor.commit();
		}
	}
	
	/**
	 * On a null view nothing happens and the fields keep their previous views.
	 */
	private void initPasswordFields(int mode,View dialogView){
		if(dialogView != null){
			oldLoginPassword = (EditText)dialogView.findViewById(R.id.old_password_login);
			newLoginPassword = (EditText)dialogView.findViewById(R.id.new_password_login);
			confirmLoginPassword = (EditText)dialogView.findViewById(R.id.confirm_password_login);
			oldTradePassword = (EditText)dialogView.findViewById(R.id.old_password_trade);
			newTradePassword = (EditText)dialogView.findViewById(R.id.new_password_trade);
			confirmTradePassword = (EditText)dialogView.findViewById(R.id.confirm_password_trade);
			// With shMarket the login inputs and labels are hidden and the trade inputs are reused
			// for either password: mode 2 takes tradePasswordText, every other mode takes
			// loginPasswordText.
			if(QLMobile.shMarket){
				oldLoginPassword.setVisibility(View.GONE);
				newLoginPassword.setVisibility(View.GONE);
				confirmLoginPassword.setVisibility(View.GONE);
				oldLoginPasswordLabel = (TextView)dialogView.findViewById(R.id.old_password_text);
				newLoginPasswordLabel = (TextView)dialogView.findViewById(R.id.new_password_text);
				confirmLoginPasswordLabel = (TextView)dialogView.findViewById(R.id.confirm_password_text);
				oldLoginPasswordLabel.setVisibility(View.GONE);
				newLoginPasswordLabel.setVisibility(View.GONE);
				confirmLoginPasswordLabel.setVisibility(View.GONE);
				
				TextView oldPwdLable = (TextView)dialogView.findViewById(R.id.old_password_trade_text); 
				TextView newPwdLable = (TextView)dialogView.findViewById(R.id.new_password_trade_text);
				TextView confrimPwdLable = (TextView)dialogView.findViewById(R.id.confirm_password_trade_text);
				if(mode==2){
					oldPwdLable.setText(passwordConfigLogin.tradePasswordText.oldLabel);
					newPwdLable.setText(passwordConfigLogin.tradePasswordText.newLabel);
					confrimPwdLable.setText(passwordConfigLogin.tradePasswordText.confirmLabel);
					oldTradePassword.setHint(passwordConfigLogin.tradePasswordText.oldHint);
					newTradePassword.setHint(passwordConfigLogin.tradePasswordText.newHint);
					confirmTradePassword.setHint(passwordConfigLogin.tradePasswordText.confirmHint);
					
				}
				else
				{
					oldPwdLable.setText(passwordConfigLogin.loginPasswordText.oldLabel);
					newPwdLable.setText(passwordConfigLogin.loginPasswordText.newLabel);
					confrimPwdLable.setText(passwordConfigLogin.loginPasswordText.confirmLabel);
					oldTradePassword.setHint(passwordConfigLogin.loginPasswordText.oldHint);
					newTradePassword.setHint(passwordConfigLogin.loginPasswordText.newHint);
					confirmTradePassword.setHint(passwordConfigLogin.loginPasswordText.confirmHint);
					
				}
				
				
			}else{
				// Outside shMarket the layout's own label texts are kept and only the unused group
				// is hidden; mode 0 hides nothing.
				TextView oldPwdLable = (TextView)dialogView.findViewById(R.id.old_password_text); 
				TextView newPwdLable = (TextView)dialogView.findViewById(R.id.new_password_text);
				TextView confrimPwdLable = (TextView)dialogView.findViewById(R.id.confirm_password_text);
				TextView oldTradePwdLable = (TextView)dialogView.findViewById(R.id.old_password_trade_text); 
				TextView newTradePwdLable = (TextView)dialogView.findViewById(R.id.new_password_trade_text);
				TextView confrimTradePwdLable = (TextView)dialogView.findViewById(R.id.confirm_password_trade_text);
				if(1==mode){
					oldTradePwdLable.setVisibility(View.GONE);
					newTradePwdLable.setVisibility(View.GONE);
					confrimTradePwdLable.setVisibility(View.GONE);
					oldTradePassword.setVisibility(View.GONE);
					newTradePassword.setVisibility(View.GONE);
					confirmTradePassword.setVisibility(View.GONE);
				}else if(2==mode){
					oldPwdLable.setVisibility(View.GONE);
					newPwdLable.setVisibility(View.GONE);
					confrimPwdLable.setVisibility(View.GONE);
					oldLoginPassword.setVisibility(View.GONE);
					newLoginPassword.setVisibility(View.GONE);
					confirmLoginPassword.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Returns false after a toast so the dismiss listener reopens the dialog; returns true once
	 * the request is sent.
	 */
	private boolean validateAndSubmit(int mode){
		// All six fields are read in every mode; hidden fields are usually empty but are still
		// passed on to openAccount.
		String oldLoginPwd = oldLoginPassword.getText().toString();
		String newLoginPwd = newLoginPassword.getText().toString();
		String confirmLoginPwd = confirmLoginPassword.getText().toString();
		String oldTradePwd = oldTradePassword.getText().toString();
		String newTradePwd = newTradePassword.getText().toString();
		String confirmTradePwd = confirmTradePassword.getText().toString();
			
		// shMarket checks only the trade pair, whatever the mode; mode 1 checks login, mode 2
		// checks trade, and any other mode requires all six fields and both matches.
		if(QLMobile.shMarket){
			if(oldTradePwd.length() == 0 || newTradePwd.length() == 0 || confirmTradePwd.length() == 0){
				MessageHelper.showToast(context, "请输入密码！");
				return false;
			}else if(newTradePwd.compareTo(confirmTradePwd) != 0){
				MessageHelper.showToast(context, "确认密码与新密码不一致,请重新输入！");
				return false;
			}
		}else if( 1==mode){
			if(oldLoginPwd.length() == 0 || newLoginPwd.length() == 0 || confirmLoginPwd.length() == 0){
				MessageHelper.showToast(context, "请输入密码！");
				return false;
			}else if(newLoginPwd.compareTo(confirmLoginPwd) != 0){
				MessageHelper.showToast(context, "确认密码与新密码不一致,请重新输入！");
				return false;
			}
		}else if(2==mode){
			if(oldTradePwd.length() == 0 || newTradePwd.length() == 0 || confirmTradePwd.length() == 0){
				MessageHelper.showToast(context, "请输入密码！");
				return false;
			}else if(newTradePwd.compareTo(confirmTradePwd) != 0){
				MessageHelper.showToast(context, "确认密码与新密码不一致,请重新输入！");
				return false;
			}
		}else{
			if(oldLoginPwd.length() == 0 || newLoginPwd.length() == 0 || confirmLoginPwd.length() == 0
					|| oldTradePwd.length() == 0 || newTradePwd.length() == 0 || confirmTradePwd.length() == 0){
				MessageHelper.showToast(context, "请输入密码！");
				return false;
			}else if(newLoginPwd.compareTo(confirmLoginPwd) != 0){
				MessageHelper.showToast(context, "确认密码与新密码不一致,请重新输入！");
				return false;
			}else if(newTradePwd.compareTo(confirmTradePwd) != 0){
				MessageHelper.showToast(context, "确认密码与新密码不一致,请重新输入！");
				return false;
			}
			
		}
		
		showProgress();
		
		// The handler must be installed before sending so that replies reach this screen's
		// handler.
		app.tradeNet.setHandler(handler);
		if(QLMobile.shMarket){
			// The two leading numbers depend only on the mode: mode 1 sends (1, 1), mode 2 sends
			// (1, 0), and mode 0 sends (2, 0).
			app.tradeNet.changeTradePassword(oldTradePwd, newTradePwd, 1);
		}else if(1==mode){
			app.tradeNet.openAccount(1, 1, oldLoginPwd, newLoginPwd, oldTradePwd, newTradePwd);
		}else if(2==mode){
			app.tradeNet.openAccount(1, 0, oldLoginPwd, newLoginPwd, oldTradePwd, newTradePwd);
		}else{
			app.tradeNet.openAccount(2, 0, oldLoginPwd, newLoginPwd, oldTradePwd, newTradePwd);
		}
		return true;
	}
	/**
	 * Created with the no-arg constructor while the activity is constructed, so messages are
	 * handled on that thread's looper.
	 */
	Handler handler = new Handler(){@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// 204, 203 and 202 close the progress and open dialogs before showing their own alert;
			// 212 is also queued by returnToLogin.
			case 204:
				onDisconnect(msg);
				break;
			case 201:
				{
					dismissProgress();
					// msg.obj must be a String; an empty text just closes the progress without an
					// alert.
					String err = (String)msg.obj;
					if(err.length()>0)
					{
						DialogUtil.showAlert(context, "提示", err);
					}
					break;
				}
			case 203:
				onTimeout(msg);
				break;	
			case 202:
				onLock(msg);
				break;				
			case 212:
				finish();
				app.mainActivity.exitTrade();
				
				break;	
			case 200:
				// Arg1 values 30 and 25 both lead to the success dialog; any other arg1 for code
				// 200 is ignored and the progress stays open.
				if(msg.arg1==30){
					showPasswordChangeSuccess(msg);
				}else if(msg.arg1==25){
					showPasswordChangeSuccess(msg);
					
				}
				break;
			}
			super.handleMessage(msg);
		}};

	private void showProgress(){
		// Indeterminate and cancelable, so back closes the spinner while the request is still
		// under way.
		progressDialog = ProgressDialog.show(TradeSettingPreference.this, "", "请稍侯……", true, true);
	}
	
	private void dismissProgress(){
		if(progressDialog != null){
			// The field is nulled afterwards so a second call does nothing.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * On OK the new password is taken from the trade field of the last dialog, stored as
	 * app.tradePassword and, outside shMarket, as the session password, then this screen is closed
	 * and trade is exited.
	 */
	protected void showPasswordChangeSuccess(Message msg) {
		dismissProgress();
		closeAllDialogs();
		resultDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("密码修改成功！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						app.needRelogin = true;
						app.tradePassword = newTradePassword.getText().toString();
						if(!QLMobile.shMarket){
							app.session.password = newTradePassword.getText().toString();
						}
						
						app.tradeSettingActivity.finish();
						app.mainActivity.exitTrade();
					}
				})
				.create();
		// Neither back nor an outside tap can close it, so OK is the only way out.
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}

	protected void onTimeout(Message msg){
		Logger.debugWithTag("TradeSettingPreference","proc_MSG_TIMEOUT");
		dismissProgress();
		closeAllDialogs();
		// Nothing is shown when trade is not logged in; otherwise the alert is shown and the
		// screen finishes straight away.
		if(app.tradeLoggedIn){
			//show timeout dialog		
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							returnToLogin();
						}
					});
			builder.create().show();
			finish();
		}
	}

	protected void onLock(Message msg){
		Logger.debugWithTag("TradeSettingPreference","proc_MSG_LOCK");
		dismissProgress();
		closeAllDialogs();
		// The dialogs are closed even when the login screen is already showing, before this early
		// return.
		if(app.tradeLoginShown) return;
		//show lock dialog
		new AlertDialog.Builder(this)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						returnToLogin();
					}
				})
				.create().show();		
	}
	
	/**
	 * Queues message 212 rather than acting at once, so finish and exitTrade run after the click
	 * callback has returned.
	 */
	void returnToLogin(){
		Message msg = handler.obtainMessage(212,0,0,0);
		handler.sendMessage(msg);
	}
	
	protected void onDisconnect(Message msg){
		Logger.debugWithTag("TradeSettingPreference","proc_MSG_DISCONNECT");
		dismissProgress();
		closeAllDialogs();
		if(app.tradeLoginShown) return;
		//show disconnection dialog		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						returnToLogin();
					}
				});
		builder.create().show();
		finish();	
	}
	
	/**
	 * Only the two tracked dialogs are closed; the chooser lists and the alerts from the handler
	 * are not tracked.
	 */
	protected void closeAllDialogs(){
		Logger.debugWithTag("TradeSettingPreference","closeAllDlg");
		dismissDialog(passwordDialog);		
		dismissDialog(resultDialog);
	}
	
	/**
	 * This overloads Activity.dismissDialog(int) with a Dialog argument; null or hidden dialogs
	 * are skipped.
	 */
	protected void dismissDialog(Dialog dialog)
	{
		if(dialog!=null && dialog.isShowing()){
			dialog.cancel();
			dialog.dismiss();
		}
	}

}
