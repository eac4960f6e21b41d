/*
 * Lists radar ticks kept by the application object and shows the detail text of a chosen tick.
 * `sendRequest` registers the caller's handler with the app, clears the radar cache and sends the
 * symbol settings. `handleMessage` then either rebuilds the list from `app.getRadarList()` or puts
 * the app's settings text into the detail panel. Tapping a row swaps the list for the detail panel
 * and requests that tick by timestamp. The return button swaps the two back. A progress dialog is
 * shown while a request is pending and hidden by the next message.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.MessageHandler;

public class Ctrl_MyStock_Radar extends LinearLayout {

	public static final String TAG = Ctrl_MyStock_Radar.class
			.getSimpleName();

	protected View contentView;
	protected QLMobile app;
	protected Context context;
	private Dialog progressDialog;
	/**
	 * Backing data of the `SimpleAdapter`. `loadListData` clears and refills this same list, so
	 * the adapter must keep pointing at it.
	 */
	private List<Map<String, String>> radarItems;
	private SimpleAdapter adapter;
	private ListView listView;
	/**
	 * Must be set before `sendRequest`, which otherwise only reloads the current list. It is also
	 * handed to the app before each timestamp request.
	 */
	private MessageHandler handler;
	private View contentLayout;
	private TextView contentText;

	public Ctrl_MyStock_Radar(Context context, AttributeSet attrs) {

		super(context, attrs);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	public Ctrl_MyStock_Radar(Context context) {

		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		initView();
	}

	/**
	 * 初始化设置Ctrl控件的界面及相关数据（界面UI、内部控件等）
	 */
	private void initView() {

		Logger.infoWithTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		if (contentView == null) {

			contentView = LayoutInflater.from(context).inflate(
					R.layout.mystock_radar, null);
			addView(contentView);

			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}

		afterInitView();

		initListView();
	}

	public void setHandler(MessageHandler handler) {
		this.handler = handler;
	}

	private void initListView() {

		// The null checks keep repeated calls from building a second adapter or adding listeners
		// twice.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.listview);

			radarItems = new ArrayList<Map<String, String>>();

			adapter = new SimpleAdapter(context, radarItems,
					R.layout.radar_list_item, new String[] { "time", "title" },
					new int[] { R.id.radar_time, R.id.radar_title });

			listView.setAdapter(adapter);

			Drawable drawable = getResources().getDrawable(R.drawable.line);
			listView.setDivider(drawable);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int i,
						long arg3) {

					// The click position counts only the rows shown, and loadListData skips
					// direction-3 ticks, so the position is mapped back to the raw radar list.
					ArrayList<MailModels.Tick> list = app.getRadarList();
					if (list.size() == 0) {
						return;
					}
					// `n` counts shown rows and `n++ == i` compares before counting. With
					// directions [3,1,3,2] and i=1, raw 1 makes n=1 without a match, raw 3
					// matches, and the loop stops at raw=3.
					int raw = 0;
					for (int n = 0; raw < list.size(); raw++) {
						if (list.get(raw).direction != 3 && n++ == i) {
							break;
						}
					}
					// A position with no matching shown tick leaves `raw` equal to the list size,
					// and the click is ignored.
					if (raw >= list.size()) {
						return;
					}
					contentText.setText("");
					listView.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					showProgress();
					// The handler is registered again because the reply to the timestamp request
					// is routed through the app to that handler.
					app.setHandler(handler);
					NetRequests.sendTimestampRequest(app.mainNet,
							list.get(raw).timestamp);
				}
			});
		}

		// Looked up only once; the return button restores the list without sending any request.
		if (contentLayout == null) {
			contentLayout = contentView.findViewById(R.id.layout_content);
			contentText = (TextView) contentLayout
					.findViewById(R.id.content);
			Button button = (Button) contentLayout
					.findViewById(R.id.return_btn);
			button.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listView.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}
			});
		}
		// Every call ends with the list visible and the detail panel hidden.
		listView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	/**
	 * 视图初始化后，对视图内相关控件状态进行设置，此方法会被initView()调用，视图初始化之后被调用
	 */
	private void afterInitView() {

	}

	public void handleMessage(Message msg) {

		// Any reply, whatever its `arg1`, first closes the progress dialog.
		hideProgress();
		// Code 96 means the radar list changed. Code 82 means the detail text is ready in
		// `app.getSettingsHolder()`.
		if (msg.arg1 == 96) {
			loadListData();
		} else if (msg.arg1 == 82) {
			String content = app.getSettingsHolder().text;
			contentText.setText(content);
		}
	}

	protected void loadListData() {
		ArrayList<MailModels.Tick> radarlist = app.getRadarList();
		Logger.debugWithTag(TAG,
				"loadListData--->radarlist.size = " + radarlist.size());

		// Rows are rebuilt from scratch, and ticks with direction 3 are left out.
		radarItems.clear();

		for (int i = 0; i < radarlist.size(); i++) {
			if (radarlist.get(i).direction == 3) {
				continue;
			}
			Map<String, String> item = new HashMap<String, String>();
			// The "time" column of each row shows the tick's price, turned into text.
			item.put("time", new StringBuffer()
					.append(radarlist.get(i).price).toString());
			item.put("title", radarlist.get(i).code);
			radarItems.add(item);
		}

		// The placeholder row appears only when the raw list is empty. A list made only of
		// direction-3 ticks shows no rows.
		if (radarlist.size() == 0) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("time", "");
			item.put("title", "无雷达信息！");
			radarItems.add(item);
		}

		adapter.notifyDataSetChanged();
		listView.setSelectionAfterHeaderView();
	}

	public void sendRequest(String codelist, int num, int delay) {
		// An empty or null code list clears the app's radar list, so the view then shows only the
		// placeholder row.
		if (codelist == null || codelist.length() <= 0) {
			Logger.errorWithTag(TAG, "sendRequest--->codelist==null");
			app.getRadarList().clear();
			loadListData();
			return;
		}

		// Without a handler no request is sent, and the list is redrawn from whatever the app
		// already holds.
		if (handler == null) {
			Logger.errorWithTag(TAG, "sendRequest--->mHandler==null");
			loadListData();
			return;
		}

		showProgress();
		// Old ticks are cleared before the request, so the list shown later holds only the new
		// reply.
		app.clearRadarCache();
		app.setHandler(handler);
		Logger.debugWithTag(TAG, 
				"sendRequest--->codelist = "+codelist);
		NetRequests.sendSymbolSettings(app.mainNet,
				codelist, num, delay);
	}

	/**
	 * 显示等待进度条
	 */
	protected void showProgress() {

		// A dialog that is still showing is closed and nulled first, so the check below builds a
		// fresh one.
		hideProgress();

		if (progressDialog == null) {

			progressDialog = new Dialog(context,
					R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * 隐藏等待进度条
	 */
	protected void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showListView() {
		listView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}
}
