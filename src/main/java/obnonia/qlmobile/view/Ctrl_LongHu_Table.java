/*
 * Shows a four-row table of buy or sell figures inside this layout. The table is built from an
 * inflated layout file whose text cells are gathered into `rowViews` when the view is constructed.
 * `setTableType` sets the title, its background and the colour swatch of each row for the buy or
 * sell side. `updateTableDatas` writes one data item into each row. `resetTableDatas` blanks every
 * cell, and it also runs when no data is given.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.LongHuItem;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class Ctrl_LongHu_Table extends LinearLayout{

	public static final String TAG=Ctrl_LongHu_Table.class.getSimpleName();
	protected View contentView;
	protected Context context;
	
	/**
	 * Each row holds an image view id, then the colour for the buy table, then the colour for the
	 * sell table; `setTableType` picks column 1 or column 2.
	 */
	public static final int[][] IMAGE_ROW_RES={
		{R.id.img_host,R.color.longhu_buy_host,R.color.longhu_sell_host},
		{R.id.img_big,R.color.longhu_buy_big,R.color.longhu_sell_big},
		{R.id.img_middle,R.color.longhu_buy_middle,R.color.longhu_sell_middle},
		{R.id.img_small,R.color.longhu_buy_small,R.color.longhu_sell_small}
	};
	
	/**
	 * `TEXT_IDS[i][k]` is the text cell for data row i and column k, in the order amount, volume,
	 * ratio, count.
	 */
	public static final int[][] TEXT_IDS={
		{R.id.txt_0_0,R.id.txt_0_1,R.id.txt_0_2,R.id.txt_0_3},
		{R.id.txt_1_0,R.id.txt_1_1,R.id.txt_1_2,R.id.txt_1_3},
		{R.id.txt_2_0,R.id.txt_2_1,R.id.txt_2_2,R.id.txt_2_3},
		{R.id.txt_3_0,R.id.txt_3_1,R.id.txt_3_2,R.id.txt_3_3}
	};
	
	/**
	 * Only 0 selects the buy look; `setTableType` treats every other value as sell.
	 */
	protected int tableType=0;//buy-0;sell-1;
	
	public ArrayList<TextView[]> rowViews=new ArrayList<TextView[]>();
	
	public Ctrl_LongHu_Table(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		initView();
	}
	
	public Ctrl_LongHu_Table(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public void initView() {
		Logger.infoWithTag(TAG, "initView");
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The layout is inflated only once, even if `initView` is called again.
		if(contentView==null) {
			contentView=LayoutInflater.from(context).inflate
					(R.layout.stockinfo_longhu_table, null);
			addView(contentView);
			
			// Inflating with a null parent leaves no layout params, so they are read after
			// `addView`, which supplies default LinearLayout params, and then widened to fill the
			// parent.
			ViewGroup.LayoutParams lp=
					contentView.getLayoutParams();
			lp.width=LayoutParams.FILL_PARENT;
			lp.height=LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(lp);
		}
		
		afterInitView();
		bindRowViews();
	}
	
	/**
	 * Appends one array of four `TextView`s per row of `TEXT_IDS` to `rowViews`, so it needs
	 * `contentView` inflated first; list index i is the row that `updateTableDatas` fills from
	 * data item i.
	 */
	public void bindRowViews() {
		
		for(int i=0;i<TEXT_IDS.length;i++) {
			
			if(rowViews.size()>TEXT_IDS.length) {
				break;
			}
			
			TextView[] views=new TextView[4];
			for(int k=0;k<TEXT_IDS[i].length;k++) {
				views[k]=(TextView)contentView.findViewById(TEXT_IDS[i][k]);
			}
			
			rowViews.add(views);
		}
	}
	
	public void afterInitView() {
		
	}
	
	/**
	 * Looks up the title and row images on every call, so the table can switch between buy and
	 * sell at any time after construction.
	 */
	public void setTableType(int type) {
		
		tableType=type;
		
		TextView tv=(TextView)contentView.findViewById(R.id.txt_table_title);
		
		if(tableType==0) {
			tv.setText("委买盘");
			tv.setBackgroundResource(
					R.drawable.longhu_buy_bk);
			
			for(int i=0;i<IMAGE_ROW_RES.length;i++) {
				
				View vi=contentView.findViewById(IMAGE_ROW_RES[i][0]);
				((ImageView)vi).setImageResource
						(IMAGE_ROW_RES[i][1]);
			}
		}
		else {
			tv.setText("委卖盘");
			tv.setBackgroundResource(
					R.drawable.longhu_sell_bk);
			
			for(int i=0;i<IMAGE_ROW_RES.length;i++) {
				
				View vi=contentView.findViewById(IMAGE_ROW_RES[i][0]);
				((ImageView)vi).setImageResource(IMAGE_ROW_RES[i][2]);
			}
		}
	}
	
	/**
	 * Item i goes into row i; a null or empty list resets all cells to dashes instead. For
	 * example, a ratio of 12.5 is shown as "12.5%".
	 */
	public void updateTableDatas(ArrayList<LongHuItem> datas) {
		
		if(datas!=null && datas.size()>0) {
			
			for(int i=0;i<datas.size();i++) {
				
				LongHuItem item=datas.get(i);
				
				rowViews.get(i)[0].setText(PriceFormatter.formatVolume(item.amount,item.unit,1,6,true));
				rowViews.get(i)[1].setText(PriceFormatter.formatVolume(item.volume,item.unit,item.volumeScale,6,true));
				rowViews.get(i)[2].setText(String.valueOf(item.ratio)+"%");
				// The count is cast to int and formatted with a unit of 0, scaled by the item's
				// own `countScale`.
				rowViews.get(i)[3].setText(PriceFormatter.formatVolume((int)item.count,0,item.countScale,6,true));
			}
		}
		else {
			Logger.errorWithTag(TAG, "updateTableDatas--->Error!(datas==null || datas.size()<=0)");
			resetTableDatas();
		}
	}
	
	/**
	 * Every row gathered in `rowViews` gets "----" in all four columns.
	 */
	public void resetTableDatas() {
		
		Logger.infoWithTag(TAG, 
				"resetTableDatas--->ITEMS.size() = "+rowViews.size());
		
		for(int i=0;i<rowViews.size();i++) {
			rowViews.get(i)[0].setText("----");
			rowViews.get(i)[1].setText("----");
			rowViews.get(i)[2].setText("----");
			rowViews.get(i)[3].setText("----");
		}
		
	}
}
