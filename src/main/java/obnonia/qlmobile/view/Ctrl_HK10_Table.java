/*
 * Shows a five-by-four grid of touchable cells whose text comes from a list of integers passed to
 * setTableData, and pops up details for a touched cell. Positive entries show as numbers, zero as
 * blank and negative entries as a signed count such as +3S. Touching a numeric cell shows a
 * progress dialog, points the app's handler at this view's messageHandler and sends the number
 * with NetRequests.sendFeedback. The reply shows a name-and-phone popup under that cell and
 * restores the handler given to setHandler. Touching a signed cell instead derives a price from
 * the current MarketData and shows it at once, so setApp, setHandler and setTableData must all be
 * called before cells are touched.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.Profile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class Ctrl_HK10_Table extends LinearLayout {
    public static final String TAG = Ctrl_HK10_Table.class.getSimpleName();
    protected Context context;
    protected View rootView;
    protected PopupWindow popupWindow;
    protected QLMobile app;
    protected Handler handler;
    protected Handler messageHandler;
    protected Dialog progressDialog;
    
    /**
     * Filled by initButtons in the order of buttonIds, so entry i of tableData is drawn into
     * buttons.get(i).
     */
    private ArrayList<TextView>buttons=new ArrayList<TextView>();
    /**
     * Row-major order of the five-by-four grid: entry 5, for example, is btn_2_2, the second row
     * and second column.
     */
    private static final int []buttonIds=new int[]{
    	R.id.btn_1_1,R.id.btn_1_2,R.id.btn_1_3,R.id.btn_1_4,
    	R.id.btn_2_1,R.id.btn_2_2,R.id.btn_2_3,R.id.btn_2_4,
    	R.id.btn_3_1,R.id.btn_3_2,R.id.btn_3_3,R.id.btn_3_4,
    	R.id.btn_4_1,R.id.btn_4_2,R.id.btn_4_3,R.id.btn_4_4,
    	R.id.btn_5_1,R.id.btn_5_2,R.id.btn_5_3,R.id.btn_5_4,
    };
    private ArrayList<Integer>tableData;
    private MarketData stockData;
    /**
     * Last cell touched outside a move; it anchors the popup built from the network reply.
     */
    private TextView currentButton;
    private View.OnTouchListener touchListener;
    /**
     * Picks the sign put in front of every negative entry, whatever the entry's own value: -3
     * shows as -3S when true and +3S when false.
     */
    private boolean negativeSign;
    
    public Ctrl_HK10_Table(Context context){
    	super(context);
        this.context=context;
        initView();
    }
    
    public Ctrl_HK10_Table(Context context,AttributeSet attrs){
    	super(context,attrs);
        this.context=context; 
        initView(); 
    }
    
    public void initHandler(){
    	// The no-argument Handler constructor binds it to the looper of the thread that builds
    	// this view. Only what == 100 is acted on, and handleUpdateMessage filters further on
    	// arg1.
    	messageHandler=new Handler(){
    		@Override
        	public void handleMessage(Message msg){
                switch(msg.what){
                	case 100:
                		handleUpdateMessage(msg);
                		break;
                	default:break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    public View getView(){
    	return rootView;
    }
    
    public void initView(){
        Logger.infoWithTag(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        if(rootView==null){
        	rootView=LayoutInflater.from(context).inflate(R.layout.stockinfo_broker_table,null);
        	this.addView(rootView);
        	// addView with no parameters gives the child default LayoutParams, which is why
        	// getLayoutParams is not null here.
        	ViewGroup.LayoutParams lp=rootView.getLayoutParams();
        	lp.width=LayoutParams.MATCH_PARENT;
        	lp.height=LayoutParams.MATCH_PARENT;
        	rootView.setLayoutParams(lp);
        }
        initHandler();
        // The listener must exist before initButtons attaches it to each cell.
        initTouchListener();
        initButtons();
    }
    
    public void initButtons(){
    	// Clearing first keeps the list at twenty entries when initButtons runs again.
    	buttons.clear();
    	for(int i=0;i<buttonIds.length;i++){
    		TextView tv=(TextView)findViewById(buttonIds[i]);
    		tv.setOnTouchListener(touchListener);
    		buttons.add(tv);
    	}
    	clearCtrls();
    }
    
    public void initTouchListener(){
    	touchListener=new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent e){
				// Dragging across the grid only closes an open popup; every other action,
				// including press and release, takes the else branch.
				if(e.getAction()==MotionEvent.ACTION_MOVE){
                	if(popupWindow!=null && popupWindow.isShowing()){
                		popupWindow.dismiss();
                	}
				}else{
					currentButton=(TextView)v;
					String txt=((TextView)v).getText().toString();
		            if(txt!=null && txt.length()>0){
		            	Logger.debugWithTag(TAG, "onTouch--->txt = "+txt);
		            	 // A plain positive count parses and goes on to the network request, while
		            	 // zero or a negative count is ignored. A label such as +3S from
		            	 // updateCtrls fails to parse, and the catch turns it into a local price
		            	 // popup instead.
		            	 try{
		            		 int num=Integer.parseInt(txt);
		            		 // 数量
		            		 if(num<=0)return false;
		            	 }catch(Exception err){
		            		 err.printStackTrace();
		            		 String price=procPrice(txt);
		            		 Logger.debugWithTag(TAG,"price = "+price);
		            		 showPopup(v,price,null,null, true);
		            		 return false;
		            	 }
		                sendPriceRequest(txt);
		            }else{
		                Logger.errorWithTag(TAG, "mClickListener--->txt==null!");
		            }
				}
				return false; 
			} 
        };
    }
    
    /**
     * 每一个"序号"对应一个整数值。
     * 规则：<br>
     * 0:表示"无数据"<br>
     * Positive:显示相应的数值<br>
     * Negative:显示的"假价格" <br>
     * 
     * @param data 分布在每一个控件显示上的数值
     */
    public void setTableData(MarketData newStockData,ArrayList<Integer>data, boolean negative){
        stockData=newStockData;
        tableData = data;
        negativeSign = negative;
        updateCtrls();
    }
    
    public void updateCtrls(){
        // tableData must have no more entries than the twenty cells, since buttons.get(i) is
        // called for each index; cells past the end of a shorter list keep their previous text.
        if(tableData != null){
        	String show=new String();
        	for(int i=0;i<tableData.size();i++){
        		TextView tv=buttons.get(i);
        		if(tv==null){
        			Logger.errorWithTag(TAG, "updateCtrls--->tv==null!");
        			return;
        		}
        		int value=tableData.get(i);
        		// Negative entries become the sign from negativeSign, the absolute value and an S,
        		// drawn in crimson; for example -3 with negativeSign false gives +3S.
        		if(value<0){
        			show="";
        			show+=(negativeSign ? "-" : "+");
        			show+=Math.abs(value)+"S";
        			tv.setTextColor(ColorTheme.crimson);
        		}else if(value==0){
        			show="";
        		}else{
        			show=String.valueOf(value);
        			tv.setTextColor(getResources().getColor(R.color.hk10_broker));
        		}
        		tv.setText(show);
        	}
        }else{
        	Logger.errorWithTag(TAG,"updateCtrls--->mTableData == null");
        }
    }
    
    /**
     * Turns a cell label back into a price. +nS starts from the first ask price and applies
     * PriceFormatter.stepPrice n times with true; -nS starts from the first bid price and applies
     * it with false. The integer is divided by 10000 and given three decimals, so 12340 shows as
     * 1.234. A label with neither sign leaves the value at 0 and gives 0.000.
     */
    private String procPrice(String str){
    	String price=null;
    	if(str!=null && str.length()>0){
    		int normalPrice=0;
	    	if(str.startsWith("+")){// 卖
	    		int n=Integer.parseInt(str.substring(1,str.indexOf("S")));
	    		normalPrice=stockData.askQueue[0];
	    		for(int i=0;i<n;i++){
	    			normalPrice=PriceFormatter.stepPrice(normalPrice, true);
	    		}
    		}else if(str.startsWith("-")){
    			int n=Integer.parseInt(str.substring(1,str.indexOf("S")));
    			normalPrice=stockData.bidQueue[0];
    			for(int i=0;i<n;i++){
    				normalPrice=PriceFormatter.stepPrice(normalPrice, false);
    			}
    		}
	    	double p=(double)normalPrice/(double)10000.0;
	    	DecimalFormat df=new DecimalFormat("0.000");
	    	price=df.format(p);
    	}else{
    		Logger.errorWithTag(TAG,"procPrice--->str==null");
    	}
    	return price;
    }

    public void clearCtrls(){
        // Empty only before initButtons has run.
        if(buttons.size()<=0){
            Logger.errorWithTag(TAG, "");
        }else{
            for(int i = 0; i < buttons.size(); i++){
            	TextView tv=buttons.get(i);
            	tv.setText("");
            	tv.setTextColor(getResources().getColor(R.color.hk10_broker));
            }
        }
    } 
    
    private void sendPriceRequest(String str){
        if(str == null || str.length() <= 0)
            return;
        showProgress();
        // The app's handler is pointed at messageHandler before sending so the reply reaches
        // handleUpdateMessage; app must already be set.
        app.setHandler(messageHandler);
        NetRequests.sendFeedback(app.mainNet, str);
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void setApp(QLMobile app) {
        this.app = app;
    }
    
    /**
     * Only arg1 == 8 is handled. It closes the progress dialog, shows the profile's name and phone
     * fields under the last touched cell and hands the app's handler back to the one passed to
     * setHandler.
     */
    protected void handleUpdateMessage(Message msg){
        if(msg.arg1 == 8){
        	hideProgress();
            Profile profile = app.profile;
            Logger.debugWithTag(TAG, "MSG_UPDATE_DATA--->8, obj start = " + profile.priority + 
                ", end = " + profile.level + ", name_short = " + profile.name + ", name = " + profile.phone + ", code = " + profile.address);
            
            if(currentButton == null){
                Logger.errorWithTag(TAG, "proc_MSG_UPDATE_DATA--->m_cur_btn==null");
                return;
            }else{
                showPopup(currentButton,null,profile.name,profile.phone, false);
                app.setHandler(handler);
            }
        }//---if(msg.arg1==8)
    }
    
    protected void showProgress(){
        // Any dialog already showing is closed and dropped first, so a new one is built on
        // app.currentActivity.
        hideProgress();
        if( progressDialog == null){
            progressDialog = new Dialog( app.currentActivity, R.style.Theme_TransparentDialog );
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    
    protected void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * isSingle selects a single white label showing txtContent; otherwise title and content are
     * stacked in a vertical layout, the title on a blue band. Any open popup is closed first, so
     * at most one is shown.
     */
    private void showPopup(View outAnchor,String txtContent,String title,String content, boolean isSingle){
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
       
        View view=null;
        // 价格显示
        if(isSingle){
        	TextView tv_price=new TextView(context);
            view=tv_price;
            tv_price.setTextColor(Color.BLACK);
            tv_price.setBackgroundColor(Color.WHITE);
            LayoutParams mArgs=new LayoutParams(
            		LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tv_price.setLayoutParams(mArgs);
            tv_price.setPadding(5,0,5,0);
            tv_price.setText(txtContent);
        // 简称与名称显示
        }else{
        	LinearLayout mm=new LinearLayout(context);
            view=mm;
            LayoutParams mArgs=new LayoutParams(
            		LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mm.setLayoutParams(mArgs);
            mm.setOrientation(LinearLayout.VERTICAL);
            mm.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView tv_ask_name = new TextView(context);
            tv_ask_name.setTextColor(Color.BLACK);
            tv_ask_name.setBackgroundColor(0xff38bbff);
            LayoutParams mmArgs1 = new LayoutParams(
            		LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            tv_ask_name.setLayoutParams(mmArgs1);
            tv_ask_name.setGravity(Gravity.CENTER);
            tv_ask_name.setPadding(5,0,5,0);
            tv_ask_name.setText(title);
            mm.addView(tv_ask_name);

            TextView tv_ask_phone = new TextView(context);
            tv_ask_phone.setTextColor(Color.BLACK);
            tv_ask_phone.setBackgroundColor(Color.WHITE);
            LayoutParams mmArgs2 = new LayoutParams(
            		LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            tv_ask_phone.setLayoutParams(mmArgs2);
            tv_ask_phone.setText(content);
            tv_ask_phone.setGravity(Gravity.CENTER);
            tv_ask_phone.setPadding(5,0,5,0);
            mm.addView(tv_ask_phone);
        }
        popupWindow=new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the outside-touch setting takes effect and a tap outside
        // the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Placed directly below the anchor cell with no offset.
        popupWindow.showAsDropDown(outAnchor,0,0);
    }
    
    public void dismissPopup(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    
}
