/*
 * Lets a tile be dragged and dropped into slot layouts. On touch-down it snapshots its own drawing
 * cache into a ghost ImageView added to its grandparent. Moves reposition that ghost, and touch-up
 * hit-tests every slot in insertLayout using screen coordinates before removing the ghost. A slot
 * that is hit gets all its children replaced by a copy of this tile's image and text plus a delete
 * badge; clicking the copy swaps it for an empty placeholder. contentImage, contentText, the
 * function id and the image file name must be set before a drop, because the copy is built from
 * them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

/**
 * 可拖拽的layout
 */
public class DragLayout extends LinearLayout {   
	/**
	 * The ghost shown under the finger while dragging; it exists only between down and up.
	 */
	private ImageView dragImage;  
	/** 如果拖拽到插入layout，则插入*/
	private ViewGroup[] insertLayout;
	private Context context;
	/**
	 * The touch-down point in this view's own coordinates; each move's offset is measured from it.
	 */
	private int downX = 0;  
	private int downY = 0;  
	/** 四个值依次为left, top, right, bottom*/
	private int[] currentLayout = new int[4];  
	private ImageView contentImage;
	private TextView contentText;
	private String imageFileName;
	private int functionId;


	public ImageView getContentImage() {
		return contentImage;
	}

	public void setContentImage(ImageView contentImage) {
		this.contentImage = contentImage;
	}

	public TextView getContentText() {
		return contentText;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public String getImagFileName() {
		return imageFileName;
	}

	public void setImagFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	

	public int getFunctionID() {
		return functionId;
	}

	public void setFunctionID(int tag) {
		this.functionId = tag;
	}

	/**
	 * The drawing cache is enabled so that getDrawingCache can supply the ghost's bitmap on
	 * touch-down.
	 */
	public DragLayout(Context context) {  
		super(context);
		this.context = context;
		this.setDrawingCacheEnabled(true);
	}  

	public DragLayout(Context context,AttributeSet attr) {  
		super(context,attr);
		this.context = context;
		this.setDrawingCacheEnabled(true);
	}  
	
	public ViewGroup[] getInsertLayout() {
		return insertLayout;
	}

	public void setInsertLayout(ViewGroup[] insertLayout) {
		this.insertLayout = insertLayout;
	}

	/**
	 * Returns the live array, not a copy; it holds the ghost's last left, top, right and bottom
	 * from the latest move.
	 */
	public int[] getCurrentLayout()
	{  
		return currentLayout;  
	}  
	/**
	 * Always returns true, so this view keeps the whole gesture.
	 */
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		int action = event.getAction();  
		// 当前相对于当前DragLayout的坐标位置
		int currentX = (int) event.getX(); 
		int currentY = (int)event.getY();	
		//touch手指相对于当前屏幕的位置
		int rawX = (int)event.getRawX();
		int rawY = (int)event.getRawY();
		switch (action) {  
		case MotionEvent.ACTION_DOWN:				
				downX = currentX;  
				downY = currentY;  
				dragImage = new ImageView(context);
				dragImage.setImageBitmap(this.getDrawingCache());
				((ViewGroup)this.getParent().getParent()).addView(dragImage,this.getLayoutParams());
				// The ghost uses this tile's layout params and is brought to the front so that it
				// draws above sibling views.
				dragImage.bringToFront();
			break;	
		//touch事件的释放
		case MotionEvent.ACTION_UP:		
			//首先判断位置，如果在the appropriate position,then insert into the layout		
			if(insertLayout!=null)
			{
				// Every slot is tested, so a drop point that lies inside several slots fills each
				// of them.
				for (int i = 0; i < insertLayout.length; i++) {
					dropInto(insertLayout[i],rawX,rawY);
				}
			}		
			//do anything,the key is to delete the move view
			((ViewGroup)this.getParent().getParent()).removeView(dragImage);
			break;    
		case MotionEvent.ACTION_MOVE:  			
			// 跟随手指移动;			
			int moveX = currentX - downX;  
			// moveX and moveY are the total offsets from the down point.
			int moveY = currentY - downY;  
			int left = getLeft();  
			int top = getTop();      
			 //重新调整拖拽图像的位置，只有当手指移动时进行绘制
            if(!(moveX==0&&moveY==0))
            {
    			// The ghost is placed at this view's own left and top plus the offset, keeping
    			// this view's size.
    			dragImage.layout(left+moveX,top+moveY,left+moveX+this.getWidth(),top+moveY+this.getHeight()); 	
            }
			currentLayout[0] = left + moveX; 
			currentLayout[1] = top + moveY;
			currentLayout[2] = left + moveX + this.getWidth();
			currentLayout[3] = top + moveY + this.getHeight();
			// 重新设置初始坐标  
			downX = currentX - moveX;  
			// Since moveX equals currentX - downX, these assignments leave downX and downY
			// unchanged, so offsets stay relative to the original touch-down.
			downY = currentY - moveY;  
			break;  
		}  
		return true;  
	}  
	
	//拖动到适合添加的位置后，添加到指定的layout中
	public void dropInto(final ViewGroup dropLayout,int rawX,int rawY)
	{
		int location[] = new int[2];
		/**the view's location on the Window*/
		dropLayout.getLocationInWindow(location);
		// Each slot's tag must be a Boolean; the unboxing cast throws if it is null or of another
		// type.
		final boolean isEnableToDelete = (Boolean) dropLayout.getTag();
		Logger.infoWithTag("location", location[0] + "," + location[1]);

		// The point must fall strictly inside the slot's window position. The vertical extent uses
		// the slot's width, so the hit area is square. Example: a slot at (100, 400) with width
		// 120 accepts raw (150, 450).
		if(rawX>location[0]&&rawX<(location[0]+dropLayout.getWidth())&&rawY<(location[1]+dropLayout.getWidth())&&rawY>location[1]&&isEnableToDelete)
		{
			Logger.infoWithTag("location", "true");
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER);
			// The copy takes this tile's current size.
			int width = this.getWidth();
			int height = this.getHeight();
			LayoutParams contentLayoutParam = new LayoutParams(width,height);	
			contentLayout.setLayoutParams(contentLayoutParam);
			
			ImageView ctImage = new ImageView(context);
			Drawable tab_home = contentImage.getBackground();
			ctImage.setBackgroundDrawable(tab_home);
			ctImage.setLayoutParams(contentImage.getLayoutParams());
			contentLayout.addView(ctImage);
			
			// The delete badge is placed on the copied image.
			BadgeView badgeView = new BadgeView(context,ctImage);
			badgeView.setBackgroundResource(R.drawable.drag_delete);
			badgeView.setBadgePosition(1);
			badgeView.setBadgeMargin(-1,-1);
			badgeView.show();
			
			TextView ctText = new TextView(context);
			final TextView addText = contentText;
			ctText.setText(addText.getText());
			ctText.setTextColor(Color.WHITE);
			ctText.setTextSize(TypedValue.COMPLEX_UNIT_PX, addText.getTextSize());
			
			// These params are replaced a few lines below, so the copied text ends up with
			// WRAP_CONTENT.
			ctText.setLayoutParams(contentText.getLayoutParams());
			ctText.setGravity(contentText.getGravity());
			LayoutParams ctImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ctText.setLayoutParams(ctImageParams);
			contentLayout.addView(ctText);
			
			// Any previous content of the slot is dropped, so a slot holds one tile at a time.
			dropLayout.removeAllViews();
			dropLayout.addView(contentLayout);
			// The tag records the function id and image file name, separated by a comma.
			contentLayout.setTag(getFunctionID()+","+getImagFileName());
 
			contentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Logger.infoWithTag("location", "doClick");
					// This branch is only reached when isEnableToDelete was true, so every click
					// on a dropped copy removes it.
					if(isEnableToDelete)
					{
						((ViewGroup)v.getParent()).removeView(v);
						
						showEmptySlot(dropLayout);
					}
				}
			});
		}
		else
		{
			Logger.infoWithTag("location", "false"+rawX+","+rawY);
		}
	}
	
	/**
	 * Fills the slot with an "空" placeholder of this tile's size. The icon is square at three
	 * fifths of the width, for example 60 × 60 px for a 100 px tile.
	 */
	private void showEmptySlot(ViewGroup dropLayout)
	{
		LinearLayout contentLayoutTemp = new LinearLayout(context);
		LayoutParams contentLayoutTempParam = new LayoutParams(this.getWidth(),this.getHeight());		
		contentLayoutTemp.setLayoutParams(contentLayoutTempParam);
		contentLayoutTemp.setOrientation(LinearLayout.VERTICAL);
		contentLayoutTemp.setGravity(Gravity.CENTER);
		
		ImageView ctImageTemp = new ImageView(context);
		ctImageTemp.setBackgroundResource(R.drawable.drag_empty);
		ctImageTemp.setLayoutParams(new LayoutParams(this.getWidth()*3/5,this.getWidth()*3/5));
		contentLayoutTemp.addView(ctImageTemp);
		
		TextView ctTextTemp = new TextView(context);
		ctTextTemp.setText("空");
		ctTextTemp.setTextSize(10);
		ctTextTemp.setTextColor(Color.WHITE);
		ctTextTemp.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayoutTemp.addView(ctTextTemp);

		dropLayout.addView(contentLayoutTemp);	
	}   	
}
