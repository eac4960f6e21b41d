/*
 * Draws a round chart of buy and sell shares: buy items fill the right half and sell items the
 * left half, each item taking a slice sized by its ratio. onLayout fits a square drawing box into
 * the view, onDraw rotates the canvas so angle 0 points up, and drawPie fills and outlines the
 * arcs. setData swaps in new lists and redraws, and clearData empties them. A side with no items
 * is drawn as a dark gray half, and with no items at all the whole disc is dark gray.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import obnonia.qlmobile.data.LongHuItem;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_LongHu_RoundImg extends View{
    public static final String TAG=Ctrl_LongHu_RoundImg.class.getSimpleName();
    protected Context context;
    protected Paint paint;
    protected RectF drawBounds;
    /**
     * Start empty so drawPie can run before setData; setData later stores the caller's lists
     * themselves, not copies.
     */
    ArrayList<LongHuItem>buyList=new ArrayList<LongHuItem>();
    ArrayList<LongHuItem>sellList=new ArrayList<LongHuItem>();
    
    public Ctrl_LongHu_RoundImg(Context context){
        super( context );
        this.context=context;
        initView();
    }
    
    public Ctrl_LongHu_RoundImg(Context context,AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        initView();
    }
    
    public void initView(){
        Logger.infoWithTag( TAG, "initView" );
        setFocusable(true);
        setFocusableInTouchMode(true);
        drawBounds=new RectF();
        paint=new Paint();
    }
    
    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b){
        super.onLayout(changed,l,t,r,b);
        Logger.infoWithTag(TAG, "onLayout");
        int w=getWidth();
        int h=getHeight();
        Logger.debugWithTag(TAG, "w = "+w+", h = "+h);
        Logger.debugWithTag(TAG, "l = "+l+", r = "+r+", t = "+t+", b = "+b);
        // Draws inside a centred square, using the shorter side, with a 2 px inset so the 1 px
        // outline is not clipped. For example, with w=200 and h=100 the bounds run from x=52 to
        // x=w-52.
        if(w>h){
            float margin=(w-h)/2f;
            drawBounds.set(margin+2f, 2, w-margin-2f, h-2);
        }else{
            float margin=(h-w)/2f;
            drawBounds.set(2, margin+2f, w-2f, h-margin-2f);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // 画背景
        canvas.drawColor(Color.TRANSPARENT);
        // save and restore keep the rotation from affecting anything drawn after drawPie.
        canvas.save();
        int w=this.getMeasuredWidth();
        int h=this.getMeasuredHeight();
        // Rotating by -90 degrees about the centre moves angle 0 from the right to the top, so
        // positive sweeps run clockwise down the right side and negative sweeps down the left.
        canvas.rotate(-90f,w/2,h/2);
        drawPie(canvas);
        canvas.restore();
    }
    
    /**
     * Each slice is filled in its colour and then outlined with a 1 px gray stroke, so the style
     * and colour are set again before every fill and every outline.
     */
    protected void drawPie(Canvas canvas){
        if(buyList.size()<=0 && sellList.size()<=0){
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Style.FILL);
            paint.setColor(Color.DKGRAY);
            canvas.drawArc(drawBounds, 0f, 360f, true, paint);
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            canvas.drawArc(drawBounds, 0f, 360f, true, paint);
        }else{
            paint.setAntiAlias(true);
            paint.setDither(true);
            if(buyList.size()<=0){
                paint.setStyle(Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawArc(drawBounds, 0f, 180f, true, paint);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(1f);
                canvas.drawArc(drawBounds, 0f, 180f, true, paint);
            }else{
                float offset=0f;
                float basePieAngle=180f;
                // Buy slices are laid clockwise from the top, each ratio read as a percentage of
                // the half circle.
                for(int i=0;i<buyList.size();i++){
                    float temp=0f;
                    paint.setStyle(Style.FILL);
                    if(i==0){
                        paint.setColor(getResources().getColor(R.color.longhu_buy_host));
                    }else if(i==1){
                        paint.setColor(getResources().getColor(R.color.longhu_buy_big));
                    }else if(i==2){
                        paint.setColor(getResources().getColor(R.color.longhu_buy_middle));
                    }else if(i==3){
                        paint.setColor(getResources().getColor(R.color.longhu_buy_small));
                    }
                    // The ratio is scaled to 180 degrees and rounded to whole degrees, so 40
                    // becomes 72. The fourth item sweeps whatever is left of the half instead:
                    // ratios 40, 30, 20 and 10 give 72, 54, 36 and 180 - 162 = 18, closing any
                    // rounding gap.
                    temp=Math.round(buyList.get(i).ratio*basePieAngle/100f);
                    canvas.drawArc(drawBounds,offset,(i==3 ? basePieAngle-offset : temp),true, paint);
                    paint.setStyle(Style.STROKE);
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(1f);
                    canvas.drawArc(drawBounds, offset,(i==3 ? basePieAngle-offset : temp), true, paint);
                    offset+=temp;
                }//---for(int i=0;i<buyList.size();i++)
            }
            if(sellList.size()<=0){
                paint.setStyle(Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawArc(drawBounds, 0f, -180f, true, paint);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(1f);
                canvas.drawArc(drawBounds, 0f, -180f, true, paint);
            }else{
                float offset=0f;
                float basePieAngle=180f;
                // Sell slices mirror the buy ones with negative sweeps and an offset that falls
                // below zero.
                for(int i=0;i<sellList.size();i++){
                    float temp=0f;
                    paint.setStyle(Style.FILL);
                    if(i==0){
                        paint.setColor(getResources().getColor(R.color.longhu_sell_host));
                    }else if(i==1){
                        paint.setColor(getResources().getColor(R.color.longhu_sell_big));
                    }else if(i==2){
                        paint.setColor(getResources().getColor(R.color.longhu_sell_middle));
                    }else if(i==3){
                        paint.setColor(getResources().getColor(R.color.longhu_sell_small));
                    }
                    temp=Math.round(sellList.get(i).ratio*basePieAngle/100f);
                    // By the fourth item the offset is negative, so -basePieAngle-offset is the
                    // rest of the half: after 72, 54 and 36 degrees the offset is -162 and the
                    // sweep is -18.
                    canvas.drawArc(drawBounds,offset,(i==3 ? -basePieAngle-offset : -temp),true,paint);
                    paint.setStyle(Style.STROKE);
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(1f);
                    canvas.drawArc(drawBounds,offset, (i==3 ? -basePieAngle-offset : -temp),true, paint);
                    offset-=temp;
                }//---for(int i=0;i<sellList.size();i++)
            }
        }//---if(buyList.size()>0||sellList.size()>0)
    }
    
    /**
     * Pie Data Source, support the object class must be "LongHuItem"
     * @param data_buy buy LongHuS
     * @param data_sell LongHuS
     */
    public void setData(ArrayList<LongHuItem>data_buy,ArrayList<LongHuItem>data_sell){
        // A call with both sides null or empty is logged and ignored, leaving the previous data on
        // screen, so clearData is the way to blank the chart. Otherwise a null side becomes an
        // empty list, which drawPie shows as a dark gray half.
        if( (data_buy==null || data_buy.size()<=0) &&
            (data_sell==null || data_sell.size()<=0)
        ){
            Logger.errorWithTag( TAG, "updateTableDatas--->Error!(datas==null || datas.size()<=0)" );
        }else{
            buyList=data_buy!=null ? data_buy : new ArrayList<LongHuItem>();
            sellList=data_sell!=null ? data_sell : new ArrayList<LongHuItem>();
            invalidate();
        }
    }
    
    /**
     * After setData these are the caller's own lists, so clearing them also empties the lists the
     * caller passed in.
     */
    public void clearData(){
        buyList.clear();
        sellList.clear();
        invalidate();
    }

}
