/*
 * Builds a news home screen with three parts: a row of market index tiles, a row of news channel
 * tabs, and a WebView that shows the selected channel's page. onCreate fills a fixed list of six
 * indices, sizes both grids from the screen width, binds them through DataListAdapter, loads the
 * first channel and creates a message handler. onResume registers that handler with the app and
 * asks for quotes on the six indices. When message 100 or 101 arrives, the handler rebuilds the
 * tiles from the app's market data and refreshes the adapter. Tapping a tile makes that index the
 * app's current stock and switches tab; tapping a channel loads its page.
 */
package obnonia.qlmobile.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MailModels.ByteSlot;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.ui.MyListItemView.DataSet;

public class HomePageActivity extends BaseActivity {

	protected ListView listView;
	private GridView marketGrid;
	private GridView webNavGrid;
	private WebView webView;

	/**
	 * Clears and refills marketItems instead of replacing the list, because the handler only calls
	 * notifyDataSetChanged after this. Before any quote arrives, each fixed index gets a
	 * placeholder row. After that, the rows follow the order of the app's market data list.
	 */
	private void loadMarketItems() {
		marketItems.clear();

		ArrayList<MarketData> marketDataList = app.getMarketDataList();
		if (marketDataList.size() == 0) {
			for (int i = 0; i < marketIndices.size(); i++) {
				DataSet dataItem = new DataSet();
				dataItem.addCell(marketIndices.get(i).second, 80, Color.BLACK);
				dataItem.addCell("--  --", 80, Color.BLACK);
				marketItems.add(dataItem);
			}
		} else {
			for (int i = 0; i < marketDataList.size(); i++) {
				DataSet dataItem = new DataSet();
				MarketData data = marketDataList.get(i);

				dataItem.addCell(data.marketLabel, 80, Color.BLACK);

				String priceText = PriceFormatter.formatPrice(data.closePrice,
						data.closePrice, data.timeScale);

				String changeText = PriceFormatter.formatRatio(data.stepPrice, 2,
						data.openPrice, true);

				priceText += " " + changeText;
				// The colour comes from the sign of stepPrice through getPriceColor compared with
				// 0. A change of exactly zero skips that call and stays black.
				dataItem.addCell(priceText, 80,
						(data.stepPrice != 0) ? PriceFormatter
								.getPriceColor(data.stepPrice, 0) : Color.BLACK);

				marketItems.add(dataItem);
			}
		}
	}

	/**
	 * marketTitles and webNavUrls are parallel arrays: entry i of one pairs with entry i of the
	 * other. Both must hold at least webNavCount entries, because loadWebNavItems reads indices 0
	 * to webNavCount - 1.
	 */
	private static final CharSequence[] marketTitles = { "证券头条", "早盘必读",
			"大盘综述", "个股点评", "公司要闻", "国内财经", "行业讯息", "龙讯视点", "特别关注", "国际财经",
			"股民学堂", };

	private static final CharSequence[] webNavUrls = { "zqtt.aspx",
			"zpbd.aspx", "dpzs.aspx", "ggdp.aspx", "gsyw.aspx", "glcj.aspx",
			"hyxx.aspx", "lxsd.aspx", "tbgz.aspx", "gjcj.aspx", "gmxt.aspx", };

	/**
	 * Drives both how many channels are loaded and the width of the channel row.
	 */
	private int webNavCount = 11;
	private ArrayList<ByteSlot> marketIndices;
	private ArrayList<DataSet> marketItems;
	private ArrayList<DataSet> webNavItems;
	private List<Map<String, String>> webNavMaps;

	private DataListAdapter marketAdapter;
	private DataListAdapter webNavAdapter;

	public OnItemClickListener marketItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (selectedMarketView != null) {
				selectedMarketView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedMarketView = view;
			
			// The grid position indexes marketIndices directly, so tile order and marketIndices
			// order line up here.
			ByteSlot marketIndex = marketIndices.get(position);
			MarketData marketData = app.getCurrentStock();
			// Clears the previously selected stock before the four fields from the tapped index
			// are copied in. The main activity then switches to the tab with menu id 12.
			marketData.reset();
			marketData.marketLabel = marketIndex.second;
			marketData.marketCode = marketIndex.first;
			marketData.marketType = marketIndex.high;
			marketData.expandMark = marketIndex.low;
			app.mainActivity.setCurrentTabByMenuId(12);
		}
	};

	private View selectedMarketView;
	private View selectedWebNavView;

	public OnItemClickListener webNavItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (selectedWebNavView != null) {
				selectedWebNavView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// The highlight goes on the inner name view. That view is remembered so the next tap
			// can clear it.
			View textView = view.findViewById(R.id.menu_item_webnav_name);
			textView.setBackgroundResource(R.drawable.news_title_bg);
			selectedWebNavView = textView;
			
			// webNavMaps is filled in the same order as webNavItems, so the position picks the
			// matching channel URL.
			String url = (String) webNavMaps.get(position).get("url");
			// The progress shown here is closed by onPageFinished once the page finishes loading.
			showProgress();
			webView.loadUrl(url);
		}
	};

	/**
	 * Returns false for every key without calling super. The activity's default key handling never
	 * runs here, and each key event is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("资讯中心");

		app = (QLMobile) getApplication();
		context = this;
		marketIndices = new ArrayList<MailModels.ByteSlot>();
		ByteSlot marketIndex;

		// Six fixed indices. Their order sets the placeholder tile order and the list passed to
		// the quote request in onResume.
		marketIndex = new ByteSlot();
		marketIndex.high = 1;
		marketIndex.low = 1;
		marketIndex.first = "000001";
		marketIndex.second = "上证指数";
		marketIndices.add(marketIndex);

		marketIndex = new ByteSlot();
		marketIndex.high = 2;
		marketIndex.low = 1;
		marketIndex.first = "399001";
		marketIndex.second = "深证成指";
		marketIndices.add(marketIndex);

		marketIndex = new ByteSlot();
		marketIndex.high = 2;
		marketIndex.low = 1;
		marketIndex.first = "399006";
		marketIndex.second = "创业板指";
		marketIndices.add(marketIndex);
		
		marketIndex = new ByteSlot();
		marketIndex.high = 2;
		marketIndex.low = 1;
		marketIndex.first = "399005";
		marketIndex.second = "中小板指";
		marketIndices.add(marketIndex);

		marketIndex = new ByteSlot();
		marketIndex.high = 3;
		marketIndex.low = 1;
		marketIndex.first = "999999";
		marketIndex.second = "恒生指数";
		marketIndices.add(marketIndex);

		marketIndex = new ByteSlot();
		marketIndex.high = 3;
		marketIndex.low = 1;
		marketIndex.first = "999998";
		marketIndex.second = "国企指数";
		marketIndices.add(marketIndex);

		// Allows an 8 px margin on each side. On a 720 px wide screen, screenWidth is 704, a
		// market column is 234 and a channel column is 176.
		int screenWidth = app.displayMetrics.widthPixels - 8 * 2;
		int marketGridWidth = screenWidth / 3;
		int marketGridHeight = LayoutParams.WRAP_CONTENT;
		int webNavGridWidth = screenWidth / 4;
		int webNavGridHeight = PriceFormatter.dpToPx(30.0F);

		marketGrid = (GridView) findViewById(R.id.gallery_market);
		marketGrid.setColumnWidth(marketGridWidth);
		marketItems = new ArrayList<MyListItemView.DataSet>();
		loadMarketItems();
		marketAdapter = new DataListAdapter(app, this, marketItems, 5);
		marketAdapter.setItemSize(marketGridWidth, marketGridHeight);
		marketGrid.setAdapter(marketAdapter);
		marketGrid.setOnItemClickListener(marketItemClickListener);

		LinearLayout marketLayout = (LinearLayout) findViewById(R.id.layout_market);
		LinearLayout.LayoutParams lineParams;
		int count = marketIndices.size();
		// Sizes the tile row to hold every index side by side. In the 720 px example that is 6 ×
		// 234 = 1404 px.
		lineParams = new LayoutParams(marketGridWidth * count, marketGridHeight);
		lineParams.gravity = Gravity.CENTER;
		marketLayout.setLayoutParams(lineParams);

		webNavGrid = (GridView) findViewById(R.id.gallery_webnav);
		webNavGrid.setColumnWidth(webNavGridWidth);
		webNavItems = new ArrayList<MyListItemView.DataSet>();
		webNavMaps = new ArrayList<Map<String, String>>();
		loadWebNavItems();
		webNavAdapter = new DataListAdapter(app, this, webNavItems, 6);
		webNavAdapter.setItemSize(webNavGridWidth, webNavGridHeight);
		webNavGrid.setAdapter(webNavAdapter);
		webNavGrid.setOnItemClickListener(webNavItemClickListener);

		LinearLayout webNavLayout = (LinearLayout) findViewById(R.id.layout_webnav);
		// The same rule applies to the channels: 11 × 176 = 1936 px in the 720 px example.
		lineParams = new LayoutParams(webNavGridWidth * webNavCount,
				LayoutParams.WRAP_CONTENT);
		lineParams.gravity = Gravity.CENTER;
		webNavLayout.setLayoutParams(lineParams);
		webNavGrid.setSelection(0);

		// The list view is only located and hidden here; the screen shows its content through the
		// WebView.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
			listView.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		
		showProgress();
		// Builds the same URL that loadWebNavItems stores for channel 0, so the first tab's page
		// shows at start.
		String url = "http://m.news.example/hpf10/xlzx/iphone/content/"
				+ webNavUrls[0].toString();
		webView.loadUrl(url);
		// shouldOverrideUrlLoading returns true after loading the link itself, so every followed
		// link stays inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
				webView.requestFocus();
			}
		});
		webView.requestFocus();
		
		// Messages 100 and 101 both mark quotes as loaded and rebuild the tiles. Every message,
		// handled or not, is still passed on to the base handler.
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
				case 101:
					app.quoteLoaded = true;
					loadMarketItems();
					marketAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void loadWebNavItems() {
		String name;
		String url;
		// Each pass adds one URL map and one white label row at the same index, which keeps the
		// two click-related lists aligned.
		for (int i = 0; i < webNavCount; i++) {
			name = marketTitles[i].toString();
			url = "http://m.news.example/hpf10/xlzx/iphone/content/"
					+ webNavUrls[i].toString();

			Map<String, String> map = new HashMap<String, String>();
			map.put("title", name);
			map.put("url", url);
			webNavMaps.add(map);

			DataSet dataItem = new DataSet();
			dataItem.addCell(name, 80, Color.WHITE);
			webNavItems.add(dataItem);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress indicator that may still be showing, for example if the screen is
		// destroyed before a page finishes loading.
		closeProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler is registered on every resume so quote replies reach this screen. Quotes for
		// all six indices are then requested again each time the screen returns.
		app.setHandler(handler);
		NetRequests.sendStockList(app.mainNet, marketIndices);
	}
}
