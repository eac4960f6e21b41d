/*
 * Shows the buy and sell breakdown for the current stock: a round chart, a buy table and a sell
 * table, plus price, change and per-side totals. initView inflates the layout and runs the
 * initExtras and initHooks hooks, and then initViews finds the controls and blanks them through
 * resetViews. updateAllData pulls the stock from the application and sums three parallel slot
 * arrays, counting indices 0 to 3 as buy and the rest as sell. It then turns indices 0 to 7 into
 * LongHuItem rows for the chart and both tables.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.LongHuItem;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class LongHuView extends LinearLayout {
	public static final String TAG = LongHuView.class.getSimpleName();
	
	protected QLMobile app;
	protected Context context;
	protected View rootView;
	
	Ctrl_LongHu_RoundImg roundImage;
	Ctrl_LongHu_Table buyTable;
	Ctrl_LongHu_Table sellTable;
	
	TextView nowPriceText;
	TextView changeText;
	TextView buyCount1Text;
	TextView buyCount2Text;
	TextView sellCount1Text;
	TextView sellCount2Text;
	
	/**
	 * These two lists are reused across updates. They are emptied by resetViews and again before
	 * each rebuild in updateAllData, then handed to the chart and the matching table.
	 */
	ArrayList<LongHuItem> buyItems = new ArrayList<LongHuItem>();
	ArrayList<LongHuItem> sellItems = new ArrayList<LongHuItem>();
	
	MarketData stockData;
	
	public LongHuView(Context context) {
		super(context);
		this.app = (QLMobile)(context.getApplicationContext());
		this.context = context;
		initView();
	}
	public LongHuView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.app = (QLMobile)(context.getApplicationContext());
		this.context = context;
		initView();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.infoWithTag(TAG, "onFinishInflate");
	}
	public void initExtras(){
		
	}
	public void initView(){
		Logger.infoWithTag(TAG, "initView");
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if(rootView == null) {
			
			// Inflated without a parent, so the width and height set below are applied to the
			// default params that addView supplies.
			rootView = LayoutInflater.from(this.context).inflate(R.layout.stockinfo_longhu, null);
			
			addView(rootView);
		
			ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(params);
		}
		
		// Both hooks are empty here and run before initViews, so an override sees the inflated
		// layout but not the looked-up controls.
		initExtras();
		
		initHooks();
		
		initViews();
	}
	/**
	 * Later methods use these fields without null checks, so this must run before resetViews or
	 * updateAllData.
	 */
	public void initViews(){		
		roundImage = (Ctrl_LongHu_RoundImg)rootView.findViewById(R.id.layout_round_image);
		
		buyTable = (Ctrl_LongHu_Table)rootView.findViewById(R.id.layout_table_buy);
		buyTable.setTableType(0);
		sellTable = (Ctrl_LongHu_Table)rootView.findViewById(R.id.layout_table_sell);
		sellTable.setTableType(1);
		
		nowPriceText = (TextView)rootView.findViewById(R.id.txt_now);
		changeText = (TextView)rootView.findViewById(R.id.txt_fd);
		
		buyCount1Text = (TextView)rootView.findViewById(R.id.txt_zmr_1);
		buyCount2Text = (TextView)rootView.findViewById(R.id.txt_zmr_2);
		sellCount1Text = (TextView)rootView.findViewById(R.id.txt_zmc_1);
		sellCount2Text = (TextView)rootView.findViewById(R.id.txt_zmc_2);
		
		resetViews();
	}
	public void initHooks(){
		
	}
	
	public void updateAllData(){
		Logger.debugWithTag(TAG, "updateAllData");
		
		stockData = app.getCurrentStock();
		
		nowPriceText.setText(PriceFormatter.formatPrice(stockData.closePrice, stockData.closePrice, stockData.timeScale));
		nowPriceText.setTextColor(PriceFormatter.getPriceColor(stockData.closePrice, stockData.openPrice));
		
		changeText.setText(PriceFormatter.formatRatio(stockData.changeRatio, 2, 10000, true));
		// The color is chosen by passing stepPrice against 0, not changeRatio.
		changeText.setTextColor(PriceFormatter.getPriceColor(stockData.stepPrice, 0));
		
		// The buyTotal and sellTotal pair sums intSlots, the Total1 pair sums longSlots and the
		// Total2 pair sums longSlots2, each split after index 3.
		int buyTotal = 0;
		long buyTotal1 = 0;
		long buyTotal2 = 0;
		int sellTotal = 0;
		long sellTotal1 = 0;
		long sellTotal2 = 0;
		
		// Entries 0-3 belong to the buy side, the rest to the sell side
		for(int i=0;i<stockData.intSlots.length;i++) {
			PriceFormatter.formatVolume(stockData.intSlots[i], stockData.marketType, stockData.precision, 6, false);
			
			if(i <= 3) {
				buyTotal += stockData.intSlots[i];
			}
			else {
				sellTotal += stockData.intSlots[i];
			}
		}
		
		for(int i=0;i<stockData.longSlots.length;i++) {
			PriceFormatter.formatVolume(stockData.longSlots[i], stockData.marketType, stockData.precision, 6, false);
			
			if(i <= 3) {
				buyTotal1 += stockData.longSlots[i];
			}
			else {
				sellTotal1 += stockData.longSlots[i];
			}
		}
		
		for(int i=0;i<stockData.longSlots2.length;i++) {
			PriceFormatter.formatVolume(stockData.longSlots2[i], stockData.marketType, 100, 6, false);
			
			if(i <= 3) {
				buyTotal2 += stockData.longSlots2[i];
			}
			else {
				sellTotal2 += stockData.longSlots2[i];
			}
		}
		
		
		buyCount1Text.setText(PriceFormatter.formatVolume(buyTotal, stockData.marketType, 1, 6, false));
		sellCount1Text.setText(PriceFormatter.formatVolume(sellTotal, stockData.marketType, 1, 6, false));
		
		// Both totals must be non-zero, which keeps the division safe, and zero shows "0" instead.
		// The quotient uses long integer division, so 1000 over 4 gives 250.
		if(buyTotal1 != 0 && buyTotal != 0) {
			buyCount2Text.setText(PriceFormatter.formatVolume((buyTotal1/buyTotal), stockData.marketType, stockData.precision, 6, true));
		}
		else {
			buyCount2Text.setText("0");
		}

		if(sellTotal1 != 0 && sellTotal != 0) {
			sellCount2Text.setText(PriceFormatter.formatVolume((sellTotal1/sellTotal), stockData.marketType, stockData.precision, 6, true));
		}
		else {
			sellCount2Text.setText("0");
		}
		
		buyItems.clear();
		sellItems.clear();
		// Assumes every slot array has at least eight entries. A side whose longSlots total is 0
		// gets no rows, so the chart and that table receive an empty list.
		for(int i=0;i<4;i++) {
			if(buyTotal1 > 0) {
				int item = stockData.intSlots[i];
				
				long per = stockData.longSlots[i];
				
				// Gives this entry's percent of its side's longSlots total. The long division
				// truncates before the 0.5 is added, so 333 of 1000 gives 33 and 999 of 1000 gives
				// 99.
				int rate = (int)((stockData.longSlots[i] * 100 / buyTotal1) + 0.5);
				
				// Float division, so a zero longSlots entry yields NaN or infinity rather than an
				// exception; 5 over 1000 gives 0.5.
				float avPer = stockData.longSlots2[i] * 100.0F / stockData.longSlots[i];
						
				LongHuItem lhItem = new LongHuItem(item, per, rate, avPer, stockData.marketType, stockData.precision, stockData.timeScale);
				
				buyItems.add(lhItem);
			}
		}
		// Indices 4 to 7 form the sell side, with rates taken against sellTotal1.
		for(int i=4;i<8;i++) {
			if(sellTotal1 > 0) {
				int item = stockData.intSlots[i];
				
				long per = stockData.longSlots[i];
				
				int rate = (int)((stockData.longSlots[i] * 100 / sellTotal1) + 0.5);
				
				float avPer = stockData.longSlots2[i] * 100.0F / stockData.longSlots[i];
				
				LongHuItem lhItem = new LongHuItem(item, per, rate, avPer, stockData.marketType, stockData.precision, stockData.timeScale);
				
				sellItems.add(lhItem);
			}	
		}
		
		// The chart gets both sides together, while each table gets only its own side.
		roundImage.setData(buyItems, sellItems);
		
		buyTable.updateTableDatas(buyItems);
		sellTable.updateTableDatas(sellItems);
	}
	
	/**
	 * Requires initViews to have run; every control goes back to the dash placeholder in white,
	 * and both item lists are emptied.
	 */
	public void resetViews() {
		roundImage.clearData();
		
		buyTable.resetTableDatas();
		sellTable.resetTableDatas();
		
		nowPriceText.setText("----");
		nowPriceText.setTextColor(Color.WHITE);
		
		changeText.setText("----");
		changeText.setTextColor(Color.WHITE);
		
		buyCount1Text.setText("----");
		buyCount1Text.setTextColor(Color.WHITE);
		
		buyCount2Text.setText("----");
		buyCount2Text.setTextColor(Color.WHITE);

		sellCount1Text.setText("----");
		sellCount1Text.setTextColor(Color.WHITE);
		
		sellCount2Text.setText("----");
		sellCount2Text.setTextColor(Color.WHITE);
		
		buyItems.clear();
		sellItems.clear();
	}
}
