/*
 * A vertical ticker that cycles through index quotes, flipping every 3 seconds with push-up
 * animations. It must be inflated from a layout holding the flipper, because onFinishInflate is
 * the only place the flipper is found. setItems inflates one row per MarketData, adds it to the
 * flipper and starts flipping. updateItems later fills each row's price, change, ratio, last
 * volume and up/down counts. A click on a row is mapped back to its MarketData from setItems and
 * passed to the listener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.PriceFormatter;

public class IndexMarqueeView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	private ViewFlipper flipper;
	private View[] itemViews;
	private int itemCount;
	private ArrayList<MarketData> items;
	private ItemClickListener listener;
	
	
	public IndexMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public IndexMarqueeView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.bindViews();
	}
	
	private void bindViews() {
		flipper = (ViewFlipper) findViewById(R.id.index_flipper);
	}
	
	/**
	 * Requires a non-null flipper, which only exists after inflation. Each row gets this view as
	 * its click listener so that onClick can find its index.
	 */
	public void setItems(ArrayList<MarketData> items) {
		this.items = items;
		this.itemCount = this.items.size();
		this.itemViews = new View[this.itemCount];
		LayoutInflater inflater = LayoutInflater.from(this.context);
		for( int i=0; i<this.itemCount; i++ ) {
			this.itemViews[i] = inflater.inflate(R.layout.index_marquee_item, null);
			((TextView) this.itemViews[i].findViewById(R.id.index_item_name)).setText(items.get(i).marketLabel);
			this.itemViews[i].setOnClickListener(this);
			this.flipper.addView(this.itemViews[i]);
		}
		this.startFlipping();
	}
	
	public void startFlipping() {
		if( this.flipper != null ) {
			this.flipper.setInAnimation(context, R.anim.push_up_in);
			this.flipper.setOutAnimation(context, R.anim.push_up_out);
			this.flipper.setFlipInterval(3000);
			this.flipper.startFlipping();
		}
	}
	
	/**
	 * The list must have at least as many items as setItems received, in the same order, since
	 * rows are matched by position.
	 */
	public void updateItems(ArrayList<MarketData> items) {
		for( int i=0; i<this.itemCount; i++ ) {
			MarketData item = items.get(i);
			// One colour, from the price against the open, is used for the price, change and ratio
			// texts.
			int color = PriceFormatter.getPriceColor(item.closePrice, item.openPrice);
			TextView tv = (TextView) this.itemViews[i].findViewById(R.id.index_item_1);
			tv.setText(PriceFormatter.formatPrice(item.closePrice, item.closePrice, item.timeScale));
			tv.setTextColor(color);
			
			String prefix = item.closePrice>item.openPrice?"+":"";
			tv = (TextView) this.itemViews[i].findViewById(R.id.index_item_2);
			// A price of zero or less shows "----". A "+" is added only when the price is above
			// the open.
			tv.setText(item.closePrice>0?prefix + PriceFormatter.formatPrice(item.closePrice - item.openPrice, item.closePrice, item.timeScale):"----");
			tv.setTextColor(color);
			
			prefix = item.closePrice>item.openPrice?"+":"";
			tv = (TextView) this.itemViews[i].findViewById(R.id.index_item_3);
			tv.setText(item.closePrice>0?prefix + PriceFormatter.formatRatio(item.closePrice - item.openPrice, 2, item.openPrice, false):"----");
			tv.setTextColor(color);

			// 最后成交。
			tv = (TextView) this.itemViews[i].findViewById(R.id.index_item_4);
			// The volume is formatted with a fixed 100 in place of a per-item precision.
			tv.setText(item.closePrice>0?PriceFormatter.formatVolume(item.lastVolume, item.marketType, 100, 6, false):"----");
			
			//涨跌家数  tradeCount->上涨  askCount->下跌
			// 红色加↑符号，绿色加↓符号
			LinearLayout updownlayout = (LinearLayout) this.itemViews[i].findViewById(R.id.layout_updown);
			tv = (TextView) updownlayout.findViewById(R.id.index_item_5);
			tv.setText(item.closePrice>0?""+item.tradeCount+"↑":"----");
			tv.setTextColor(item.closePrice>0?ColorTheme.crimson:Color.WHITE);
			tv = (TextView) updownlayout.findViewById(R.id.index_item_6);
			tv.setText(item.closePrice>0?""+item.askCount+"↓":"----");
			tv.setTextColor(item.closePrice>0?ColorTheme.sage:Color.WHITE);
		}
	}

	/**
	 * Finds the clicked row by identity. Clicks on views that are not rows, or when no listener is
	 * set, are ignored.
	 */
	@Override
	public void onClick(View v) {
		int index = -1;
		for( int i=0; i<this.itemCount; i++ ) {
			if( v == this.itemViews[i] ) {
				index = i;
				break;
			}
		}
		if( index > -1 && listener != null ) {
			this.listener.onItemClick(this.items.get(index));
		}
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

		
	/**
	 * Receives the MarketData of the row that was clicked.
	 */
	public interface ItemClickListener {
		public void onItemClick(MarketData item);
	}
}
