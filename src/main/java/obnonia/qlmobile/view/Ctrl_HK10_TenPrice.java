/*
 * Shows up to ten levels of ask and bid prices with their volumes, using forty TextViews from an
 * inflated layout held in four ten-element arrays. setStockData stores the MarketData and calls
 * updateCtrls, which writes the ask queue into buyPriceViews and buyAmountViews and the bid queue
 * into sellPriceViews and sellAmountViews. Prices are formatted against the close price and
 * coloured against the open price, volumes are white, and each cell's font shrinks as its text
 * grows. The arrays are filled by initView, which runs from the constructors and again after
 * inflation from XML.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class Ctrl_HK10_TenPrice extends LinearLayout{
    public static final String TAG=Ctrl_HK10_TenPrice.class.getSimpleName();

    protected Context context;
    protected View rootView;
    private MarketData stockData;
    /**
     * Each array holds ten cells, level 1 first, and is rebuilt by findViews on every initView.
     */
    private TextView []buyPriceViews,buyAmountViews,sellPriceViews,sellAmountViews;
    
    public Ctrl_HK10_TenPrice(Context context){
        super(context);
        this.context = context;
        initView();
    }
    
    public Ctrl_HK10_TenPrice(Context context,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        initView();
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate(); 
        // When built from XML, initView has already run in the constructor; the rootView check
        // keeps the layout from being inflated twice, and findViews looks the cells up again.
        initView();
    }
    
    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b){
        super.onLayout(changed, l, t, r, b);
    }
    
    public void initView(){
        Logger.infoWithTag( TAG, "initView" );
        setFocusable(true);
        setFocusableInTouchMode(true);
        if(rootView==null) {
            rootView= LayoutInflater.from( context )
            .inflate( R.layout.stockinfo_tenprice, null );         
            addView(rootView);
            // addView with no parameters gives the child default LayoutParams, so getLayoutParams
            // is not null here.
            ViewGroup.LayoutParams lp=rootView.getLayoutParams();
            lp.width=LayoutParams.MATCH_PARENT;
            lp.height=LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(lp);
        }
        // Hook run after the layout is in place and before the cells are looked up; it does
        // nothing here.
        onInitDone();
        findViews();
    }
    
    public void findViews(){
    	// findViewById searches this view's tree, so the inflated layout must hold all forty ids
    	// or the arrays get null entries.
    	buyPriceViews=new TextView[]{
    		(TextView)findViewById(R.id.maic1_price),
            (TextView)findViewById(R.id.maic2_price),
            (TextView)findViewById(R.id.maic3_price),
            (TextView)findViewById(R.id.maic4_price),
            (TextView)findViewById(R.id.maic5_price),
            (TextView)findViewById(R.id.maic6_price),
            (TextView)findViewById(R.id.maic7_price),
            (TextView)findViewById(R.id.maic8_price),
            (TextView)findViewById(R.id.maic9_price),
            (TextView)findViewById(R.id.maic10_price)
    	};
    	
    	buyAmountViews=new TextView[]{
    		(TextView)findViewById(R.id.maic1_amount),
    		(TextView)findViewById(R.id.maic2_amount),
    		(TextView)findViewById(R.id.maic3_amount),
    		(TextView)findViewById(R.id.maic4_amount),
    		(TextView)findViewById(R.id.maic5_amount),
    		(TextView)findViewById(R.id.maic6_amount),
    		(TextView)findViewById(R.id.maic7_amount),
    		(TextView)findViewById(R.id.maic8_amount),
    		(TextView)findViewById(R.id.maic9_amount),
    		(TextView)findViewById(R.id.maic10_amount)
    	};
    	
    	sellPriceViews=new TextView[]{
    		(TextView)findViewById(R.id.maij1_price),
            (TextView)findViewById(R.id.maij2_price),
            (TextView)findViewById(R.id.maij3_price),
            (TextView)findViewById(R.id.maij4_price),
            (TextView)findViewById(R.id.maij5_price),
            (TextView)findViewById(R.id.maij6_price),
            (TextView)findViewById(R.id.maij7_price),
            (TextView)findViewById(R.id.maij8_price),
            (TextView)findViewById(R.id.maij9_price),
            (TextView)findViewById(R.id.maij10_price)
    	};
    	
    	sellAmountViews=new TextView[]{
    		(TextView)findViewById(R.id.maij1_amount),
    		(TextView)findViewById(R.id.maij2_amount),
    		(TextView)findViewById(R.id.maij3_amount),
    		(TextView)findViewById(R.id.maij4_amount),
    		(TextView)findViewById(R.id.maij5_amount),
    		(TextView)findViewById(R.id.maij6_amount),
    		(TextView)findViewById(R.id.maij7_amount),
    		(TextView)findViewById(R.id.maij8_amount),
    		(TextView)findViewById(R.id.maij9_amount),
    		(TextView)findViewById(R.id.maij10_amount)
    	};
    }
    
    public void onInitDone() {
    }
    
    public void setStockData(MarketData data){
        stockData=data;
        updateCtrls();
    }
    
    public void updateCtrls(){
        // Returns early until setStockData has supplied data. Each queue must have at most ten
        // levels, and each amount queue at least as many entries as its price queue, or the array
        // lookups go out of range.
        if(stockData==null){
            Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
            return;
        }
        String strShow=new String();
        // Ask level i fills buyPriceViews[i] and buyAmountViews[i].
        for(int i=0;i<stockData.askQueue.length;i++){
        	TextView tv = buyPriceViews[i];
        	strShow = PriceFormatter.formatPrice(stockData.askQueue[i],stockData.closePrice,stockData.timeScale);
        	tv.setText(strShow);
        	
        	Logger.errorWithTag("买卖：", i+"//"+PriceFormatter.formatPrice(stockData.askQueue[i], stockData.closePrice, stockData.timeScale)+
        			"//"+stockData.askQueue[i]+"//now:"+stockData.closePrice+"//p"+(int)stockData.timeScale);
        			
            tv.setTextColor(PriceFormatter.getPriceColor(stockData.askQueue[i], stockData.openPrice));

            // Text length picks the font: up to three characters keep font_small, four or five use
            // font_xsmall and six or more use font_xxsmall, so 12.345, six characters long, gets
            // font_xxsmall.
            int fontSize = (int)getResources().getDimension(R.dimen.font_small);;
            if(strShow.length() >= 4 && strShow.length() <= 5){
                fontSize = (int)getResources().getDimension(R.dimen.font_xsmall);
            }else if(strShow.length() > 5){
                fontSize = (int)getResources().getDimension(R.dimen.font_xxsmall);
            }
            // The pixel value from getDimension is passed to setTextSize in pixel units,
            // so it is not scaled again on high-density screens.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            
            tv=buyAmountViews[i];
            // Volume uses the market type and precision from the same MarketData; volumes are
            // always white, so only prices carry colour.
            strShow=PriceFormatter.formatVolume(stockData.askQueueAmounts[i],stockData.marketType,stockData.precision,6,false);
            tv.setText(strShow);
            tv.setTextColor(Color.WHITE);
            
            fontSize = (int)getResources().getDimension(R.dimen.font_small);
            if(strShow.length()>=4 && strShow.length()<=5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xsmall);
            }else if(strShow.length()>5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xxsmall);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }//---for(int i=0;i<stockData.askQueue.length;i++)
        
        // Bid level i fills sellPriceViews[i] and sellAmountViews[i] with the same formatting and
        // font rules as the ask loop.
        for(int i=0;i<stockData.bidQueue.length;i++){
            TextView tv=sellPriceViews[i];
            strShow=PriceFormatter.formatPrice(stockData.bidQueue[i],stockData.closePrice, stockData.timeScale);
            tv.setText(strShow);
            tv.setTextColor(PriceFormatter.getPriceColor(stockData.bidQueue[i], stockData.openPrice));
            int fontSize = (int)getResources().getDimension(R.dimen.font_small);
            if(strShow.length()>=4 && strShow.length()<=5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xsmall);
            }else if(strShow.length()>5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xxsmall);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            
            tv=sellAmountViews[i];
            strShow=PriceFormatter.formatVolume(stockData.bidQueueAmounts[i],stockData.marketType,stockData.precision,6,false);
            tv.setText(strShow);
            tv.setTextColor(Color.WHITE);
            fontSize = (int)getResources().getDimension(R.dimen.font_small);
            if(strShow.length()>=4 && strShow.length()<=5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xsmall);
            }else if(strShow.length()>5){
                fontSize=(int)getResources().getDimension(R.dimen.font_xxsmall);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }//---for(int i=0;i<stockData.bidQueue.length;i++)
    }
    
    /**
     * Empty; updateCtrls does not call it, and the display is refreshed through setStockData.
     */
    public void onDataUpdated() {
    }

}
