/*
 * Adapts a list of MyListItemView.DataSet entries to a ListView or HVListView. getView builds a
 * MyListItemView for each new row and re-binds recycled rows with setData. The constructors that
 * take a list view also inflate a loading view and attach it as a footer at once, and setLoading
 * later adds or removes that footer on whichever list was given. For item type 6, getView styles
 * each row by comparing its position with selectedIndex. For an HVListView, getView keeps each
 * row's head view scrolled to the list's current header offset so columns line up horizontally.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;

public class DataListAdapter extends BaseAdapter {
	QLMobile app;
	protected ArrayList<MyListItemView.DataSet> items;
	protected Context context;
	protected int itemType;
	
	/**
	 * getView applies these to new rows only when both are non-zero; itemHeight is also copied
	 * into the height of the type-6 menu text.
	 */
	protected int itemWidth;
	protected int itemHeight;
	protected HVListView hvListView;
	protected ListView listView;
	/**
	 * Records whether loadingView is currently attached as a footer, so setLoading adds or removes
	 * it only when the state really changes.
	 */
	protected boolean loadingShown ;
	protected View loadingView;
	/**
	 * The row drawn with the highlighted background when itemType is 6; it starts at 0, so the
	 * first row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex;

	private View addedFooter;
	
	public DataListAdapter(QLMobile app, Context context, ArrayList<MyListItemView.DataSet> items, int itemType) {
		selectedIndex = 0;
		this.app = app;
		this.context = context;
		this.items = items;
		this.itemType = itemType;
	}
	
	public DataListAdapter(QLMobile app, Context context, ListView listView, ArrayList<MyListItemView.DataSet> items, int itemType) {
		selectedIndex = 0;
		this.app = app;
		this.context = context;
		this.listView = listView;
		this.items = items;
		this.itemType = itemType;
		
		loadingView = LayoutInflater.from(context).inflate(R.layout.list_loading, null);
		// loadingShown is still false at this point, so this call attaches the loading footer to
		// listView.
		setLoading(true);
	}
	
	public DataListAdapter(QLMobile app, Context context, HVListView listView, ArrayList<MyListItemView.DataSet> items, int itemType) {
		selectedIndex = 0;
		this.app = app;
		this.context = context;
		this.hvListView = listView;
		this.items = items;
		this.itemType = itemType;
		
		loadingView = LayoutInflater.from(context).inflate(R.layout.list_loading, null);
		// listView is null in this constructor, so setLoading falls through to hvListView and
		// attaches the footer there.
		setLoading(true);
	}
	
	/**
	 * This only changes which row getView highlights the next time it runs; the list has to be
	 * redrawn before the change shows.
	 */
	public void setSelectedIndex(int pos) {
		this.selectedIndex = pos;
	}

	public void setItemSize(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;		
	}

	@Override
	public int getCount() {
		return items.size();
	}
	

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		
		if (items == null) {				
			return null;							
		} 
		
		// Size is applied only when a row is created, so recycled rows keep the size they were
		// first given and a later setItemSize affects new rows only.
		if (view == null) {		
			view = new MyListItemView(app, context, itemType);
			((MyListItemView)view).setData(items.get(pos));
			if (itemWidth != 0 && itemHeight != 0) {
				((MyListItemView)view).setSize(itemWidth, itemHeight);
			}
		} 
		else {		
			((MyListItemView)view).setData(items.get(pos));		
		}
		
		//导航菜单项：选中项与其他项使用不同背景
		if(6 == itemType){
			TextView webNavTxt = null;
			// Both branches look up the same text view and keep white text; only the background
			// drawable differs between the selected row and the others.
			if(pos == selectedIndex){
				webNavTxt = (TextView) view.findViewById(R.id.menu_item_webnav_name);
				webNavTxt.setBackgroundResource(R.drawable.sub_btn_title_h);			
				webNavTxt.setTextColor(Color.WHITE);
			}else{
				webNavTxt = (TextView) view.findViewById(R.id.menu_item_webnav_name);
				webNavTxt.setBackgroundResource(R.drawable.sub_btn_title);
				webNavTxt.setTextColor(Color.WHITE);
			}
			if(webNavTxt != null){
				// The cast expects the menu text to sit in a LinearLayout; its height follows
				// itemHeight.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webNavTxt.getLayoutParams();
				params.height = itemHeight;
				webNavTxt.setLayoutParams(params);
			}
		}

		//设置listview为HsvtListView时用到的，表头滑动。
		View head = ((ViewGroup)view).findViewById(R.id.head);
		// A recycled row may still carry an old scroll offset, so the head of each bound row is
		// moved to the header's current horizontal offset; rows without a head view and plain
		// ListView use are skipped.
		if (head != null && hvListView != null) {
			int hScroollX = hvListView.getHeadScrollX();
			if (head.getScrollX() != hScroollX ) {
				head.scrollTo(hvListView.getHeadScrollX(), 0);
			}				
		}

		return view;
	}
	
	public void setLoading(boolean loadingShow) {
		// A call with the current state does nothing, so repeated setLoading(true) calls do not
		// add the footer twice.
		if (loadingShown != loadingShow) {
			if (addedFooter != null) {
				hvListView.removeFooterView(addedFooter);
				addedFooter = null;
			}
			
			// listView takes precedence, and hvListView is used only when no plain ListView was
			// supplied.
			if (loadingShow) {
				if (listView != null)
					listView.addFooterView(loadingView);
				else
					hvListView.addFooterView(loadingView);
			}
			else {
				if (listView != null)
					listView.removeFooterView(loadingView);
				else
					hvListView.removeFooterView(loadingView);
			}
			loadingShown = loadingShow;
		}
	}	
	
}
