/*
 * Shows a two-column list of labelled market figures in a ListView. There are three fixed pairs of
 * label and field-id tables. updateCtrls picks one by the stock's kind, asks
 * MarketData.getDisplayValue for each id, stores label, id, text and colour as a map row in the
 * list it shares with DetailAdapter, and then notifies the adapter. initView, run from
 * onFinishInflate, must create the list and adapter before setStockData is called.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

/**
 * 显示右侧上半部分的简要数据
 * 
 */
public class Ctrl_Trend_SimpleDetail extends LinearLayout {
	public static final String TAG = Ctrl_Trend_SimpleDetail.class.getSimpleName();
	/**
	 * Each label pairs with the id at the same index, so the two arrays must stay the same length;
	 * this pair has 12 entries.
	 */
	private static final CharSequence[] defaultLabels = new CharSequence[] { "涨停", "跌停","量比","委比", "外盘", "内盘","换手","净资", "市盈", "收益","股本", "流通" };
	private static final int[] defaultIds = new int[] { 70, 71, 14, 40, 75, 62, 15, 87, 16, 88, 83, 80 };

	/**
	 * Chosen by updateCtrls for suspended stocks that are not option type; 11 entries in each
	 * array.
	 */
	private static final CharSequence[] indexLabels = new CharSequence[] { "委比", "委差", "外盘", "内盘", "上涨", "平盘", "下跌", "换手", "市盈", "市值", "总市值" };
	private static final int[] indexIds = new int[] { 40, 41, 75, 62, 42, 43, 44, 15, 16, 84, 85 };

	/**
	 * Chosen whenever isOptionType is true; 12 entries in each array.
	 */
	private static final CharSequence[] futuresLabels = new CharSequence[] { "持仓", "结算", "昨持", "昨结", "开仓", "平仓", "现开", "现平", "均价", "仓差", "外盘", "内盘" };
	private static final int[] futuresIds = new int[] { 501, 503, 504, 163, 505, 506, 507, 508, 18, 502, 75, 62 };

	
	protected Context context;
	
	private MarketData stockData;
	
	private ListView listView;
	private DetailAdapter adapter;
	/**
	 * The same list object is handed to DetailAdapter, so clearing and refilling it here changes
	 * what the adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> rows;

	public Ctrl_Trend_SimpleDetail(Context context) {
		super(context);
		this.context = context;
	}

	public Ctrl_Trend_SimpleDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() { // 在xml==》View,完毕后将调用此函数
		super.onFinishInflate();
		initView();
	}

	public void initView(){
		Logger.infoWithTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		initExtras();
		
		initAdapter();
	}
	
	public void initAdapter(){
		this.listView = (ListView)findViewById(R.id.listview);
		
		rows = new ArrayList<HashMap<String, Object>>();
		adapter = new DetailAdapter(context, rows);
		
		this.listView.setAdapter(adapter);

		// With the divider removed, the only separators are the layout_seprator views that getView
		// shows on chosen rows.
		this.listView.setDivider(null);
	}
	
	public void initExtras(){
	}
	
	public void setStockData(MarketData mStockData){
		this.stockData = mStockData;
		updateCtrls();
	}
	
	public void updateCtrls(){
		Logger.debugWithTag(TAG, "updateCtrls");
		if (stockData== null) {
			Logger.errorWithTag(TAG, "updateCtrls--->mStockData == null");
		}else{
			// Rows are rebuilt from scratch on every update.
			rows.clear();

			CharSequence[] labels = null;
			int[] ids = null;
			
			// Option type is checked first, so an option that is also suspended still gets the
			// futures table.
			if(stockData.isOptionType()){
				labels = futuresLabels;
				ids = futuresIds;
			}else if(stockData.isSuspended()){
				labels = indexLabels;
				ids = indexIds;
			}else{
				labels = defaultLabels;
				ids = defaultIds;
			}
			
			for(int i = 0; i < ids.length; i++){
				MarketData.FieldValue value = stockData.getDisplayValue(ids[i]);
				
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("key", labels[i]);
				row.put("id", ids[i]);
				
				if(ids[i] == 5){//id为5时使用价格的颜色
					value.color = PriceFormatter.getPriceColor(stockData.closePrice, stockData.openPrice);
				}else if((ids[i] == 15 || ids[i] == 40) && !value.text.startsWith("--")){
					// Ids 15 and 40 get a percent sign unless the text starts with "--"; for
					// example, "1.23" becomes "1.23%". The change is made on the returned
					// FieldValue itself.
					value.text = value.text + "%";
				}
				
				row.put("val", value.text);
				// The colour is stored boxed as an Object; getView turns it back into an int
				// through String.valueOf and parseInt.
				row.put("color", value.color);
				rows.add(row);
				
				// Rows already laid out are written directly as well. Child i is the i-th row
				// currently on screen, and a row with no child view is left for
				// notifyDataSetChanged to bind.
				View view = listView.getChildAt(i);
				if (row != null && view != null) {
					TextView keyView = (TextView) view.findViewById(R.id.txt_key);
					keyView.setText(labels[i]);

					TextView valView = (TextView) view.findViewById(R.id.txt_val);
					valView.setText(value.text);
					valView.setTextColor(value.color);
				}
			}
			
			this.adapter.notifyDataSetChanged();
		}
	}
	
	public class DetailAdapter extends BaseAdapter {
		private int selectedPosition = 0;

		protected Context context;
		private ArrayList<HashMap<String, Object>> items;

		public DetailAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.items = data;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (items == null) {
				convertView = null;
			} else {
				if (convertView == null) {
					convertView = LinearLayout.inflate(context, R.layout.hq_list_item_simpledetail, null);
				}

				HashMap<String, Object> map = items.get(position);
				if (map != null) {
					// The id comes back from the map as an Object, so it is parsed the same way as
					// the colour below.
					int id = Integer.parseInt(String.valueOf(map.get("id")));
					
					View laySeprator = convertView.findViewById(R.id.layout_seprator);
					// getView reads the outer stockData, which is always set before any row
					// exists. The separator shows on the row with id 62 and, for suspended stocks,
					// also on the row with id 44.
					if(stockData.isSuspended()){
						laySeprator.setVisibility((id == 62 || id == 44) ? View.VISIBLE : View.GONE);
					}else{
						laySeprator.setVisibility((id == 62) ? View.VISIBLE : View.GONE);
					}

					TextView keyView = (TextView) convertView.findViewById(R.id.txt_key);
					keyView.setText(String.valueOf(map.get("key")));

					TextView valView = (TextView) convertView.findViewById(R.id.txt_val);
					valView.setText(String.valueOf(map.get("val")));
					valView.setTextColor(Integer.parseInt(String.valueOf(map.get("color"))));
				}
			}

			return convertView;
		}
	}

}
