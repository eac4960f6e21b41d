/*
 * Adapter that turns a list of TradeListItemView.CellList rows into TradeListItemView rows,
 * reusing recycled views. Clicking a row's detail button posts message 210 to the supplied
 * Handler, with the row position in arg1. For view type 33 it highlights the single row chosen
 * through setSelectedPosition. When the list is an HVListView, each bound row's head is scrolled
 * to the list's horizontal offset. setLoading adds or removes a shared loading footer on the list.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class TradeListAdapter extends BaseAdapter {

	QLMobile app;
	Context context;
	Handler handler;
	/**
	 * The adapter keeps this list object, not a copy; rows are read from it by position each time
	 * getCount, getItem and getView run.
	 */
	private ArrayList<TradeListItemView.CellList> items;
	private int viewType;

	private View loadingView;

	public TradeListAdapter(QLMobile app, Context context, Handler handler,
			ListView listView, ArrayList<TradeListItemView.CellList> items,
			int viewType) {
		this.app = app;
		this.context = context;
		this.handler = handler;
		this.listView = listView;
		this.items = items;
		this.viewType = viewType;
		@SuppressWarnings("static-access")
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
		// The footer is inflated once and kept, so setLoading adds and removes the very same view
		// object.
		loadingView = inflater.inflate(R.layout.trade_list_loading, null);

		// listView is assigned above because setLoading uses it; loading starts false, so this
		// call adds the footer.
		setLoading(true);

	}

	/**
	 * A value of -1 means no row is highlighted; getView compares each bound position with this
	 * value, and only for view type 33.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int paramInt) {
		return items.get(paramInt);
	}

	public long getItemId(int paramInt) {
		// The id is the position itself, so it shifts when rows are inserted or removed.
		return paramInt;
	}

	private ListView listView;
	private int itemHeight;
	private int itemWidth;
	// 单选
	private int selectedPosition = -1;

	// 详情的响应
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Logger.warnWithTag("TradeListAdapter",
					"onClick: tag: " + v.getTag());
			if (handler != null) {
				// The handler gets what 210 and, in arg1, the position stored in the button's tag
				// by getView.
				Message msg = handler.obtainMessage();

				msg.what = 210;
				msg.arg1 = (Integer) v.getTag();
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == items) {
			Logger.errorWithTag("TradeListAdapter", "getView-->mDatas == null!");
			return null;
		}
		// A new row is sized only when it is created; recycled rows keep the size they were given
		// then and only get new data.
		if (convertView == null) {
			TradeListItemView theView = new TradeListItemView(app, context,
					viewType);
			convertView = theView;
			theView.setData(items.get(position));
			theView.setSize(itemWidth, this.itemHeight);

		} else {
			((TradeListItemView) convertView).setData(items.get(position));
		}
		Button button = (Button) ((TradeListItemView) convertView).getItemDetail();
		if (button != null) {
			button.setOnClickListener(detailClickListener);
			// The tag is reset on every bind because a recycled button may still hold another
			// row's position.
			button.setTag(position);
		}

		// The background is set on both branches because a recycled view may still carry the
		// highlight from the row it showed before.
		if (33 == viewType) {
			if (selectedPosition == position)
				convertView.setBackgroundResource(R.drawable.trade_list_select_color);
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The new row's head is aligned with the list's current horizontal scroll, so a list
		// scrolled to 120 scrolls each bound head to 120 as well.
		if (listView instanceof HVListView) {
			View head = ((ViewGroup) convertView).findViewById(R.id.head);
			if(head != null && listView != null){
				int scrollx = ((HVListView) listView).getHeadScrollX();
				if (head.getScrollX() != scrollx) {
					head.scrollTo(((HVListView) listView).getHeadScrollX(), 0);
				}
				
			}
			
		}
		return convertView;
	}

	private boolean loading;

	public void setLoading(boolean paramBoolean) {
		// The flag check keeps the footer from being added twice or removed when it is not there.
		if (this.loading != paramBoolean) {
			if (paramBoolean)
				listView.addFooterView(loadingView);
			else
				listView.removeFooterView(loadingView);
			this.loading = paramBoolean;
		}
	}
}
