/*
 * Builds one list row whose child views depend on a numeric list type, and fills the row from a
 * DataSet of text-and-colour cells. The constructor inflates a layout for the type and collects
 * its TextViews into textViews in a fixed order. setData then gives cell n to the nth TextView, so
 * cells must be added in that same order. Quote-list types 1, 8, 9, 10, 11 and 12 also get a price
 * zone, an up/down count zone for type 8, and one column per configured heading, all sized in
 * fixed pixels. setData ends by colouring zone backgrounds from the sign of the DataSet's trend.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class MyListItemView extends LinearLayout {
  static public final String TAG = MyListItemView.class.getSimpleName();
  
  QLMobile app;
  private View rootView;
  private LinearLayout hqRow; // hq list only
  private LinearLayout priceLayout; // hq list only
  private LinearLayout updownLayout; // hq list only
  /**
   * Index order is the contract with DataSet cells: for quote lists 0 is code, 1 name, 2 to 4 the
   * price fields, then three up/down fields for type 8 only, then the heading columns.
   */
  private ArrayList<TextView> textViews;

  public MyListItemView(QLMobile mc, Context context, int listType) {
    super(context);
    
    app = mc;

    if (listType == 1 || listType == 9 
    		|| listType == 8 || listType == 10 || listType == 11 || listType == 12) {
      hqRow = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hq_list_item, null);
      
      LinearLayout item1Layout = (LinearLayout) hqRow.findViewById(R.id.item1);
      LinearLayout heads = (LinearLayout) hqRow.findViewById(R.id.head);
      
      hqRow.setVerticalGravity(Gravity.CENTER_VERTICAL);
      item1Layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
      heads.setVerticalGravity(Gravity.CENTER_VERTICAL);

      textViews = new ArrayList<TextView>();
      textViews.add((TextView)hqRow.findViewById(R.id.simple_list_item_code));
      textViews.add((TextView)hqRow.findViewById(R.id.simple_list_item_name));
      
      ViewGroup.LayoutParams params5 = heads.getLayoutParams();
      if (listType == 8) {
        // Type 8 gives two heads 120 px and the rest 80 px; with 6 heads that is 80*4 + 240 = 560.
        // Other types: 80*(n-1) + 120. This reads hqColumnLabels.length before its null check below.
        params5.width = 80 * (app.hqColumnLabels.length - 2) + 120 * 2;
      } else {
        params5.width = 80 * (app.hqColumnLabels.length - 1) + 120;
      }
      heads.setLayoutParams(params5);
      
      priceLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hq_list_zone_price, null);
      // 100 px wide with weight 17 and 10 px side margins; the heading columns below use 80 px
      // with the same weight.
      LayoutParams layoutParams = new LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
      layoutParams.setMargins(10, 0, 10, 0);
      heads.addView(priceLayout, layoutParams);
      //priceLayout动态添加
      textViews.add((TextView)priceLayout.findViewById(R.id.simple_list_item_field1));
      textViews.add((TextView)priceLayout.findViewById(R.id.simple_list_item_field2));
      textViews.add((TextView)priceLayout.findViewById(R.id.simple_list_item_field3));

      if (listType == 8) {
        updownLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hq_list_zone_bankuai_updown_num, null);
        LayoutParams layoutParams2 = new LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
        layoutParams2.setMargins(10, 0, 10, 0);
        heads.addView(updownLayout, layoutParams2);
        
        textViews.add((TextView)updownLayout.findViewById(R.id.simple_list_item_field1));
        textViews.add((TextView)updownLayout.findViewById(R.id.simple_list_item_field2));
        textViews.add((TextView)updownLayout.findViewById(R.id.simple_list_item_field3));
      }
      
      // 动态添加
      if (app.hqColumnLabels != null) {
        // Heading 0 gets no TextView here, and type 8 also skips heading 1. With 6 headings, type
        // 1 adds 5 columns and type 8 adds 4, each 80 px as counted in the head width above.
        final int n = listType == 8 ? 2 : 1;
        for (int i = n; i < app.hqColumnLabels.length; i++) {
          TextView textView = new TextView(context);
          LayoutParams layoutParams3 = new LayoutParams(80, LayoutParams.WRAP_CONTENT, 17);
          textView.setGravity(Gravity.CENTER);
          // The font_middle dimension is applied in raw pixels, so it is not scaled a second time
          // as sp.
          int font_middle = (int)getResources().getDimension(R.dimen.font_middle);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_middle);
          heads.addView(textView, layoutParams3);
          textViews.add(textView);
        }
      }
      else {
        Logger.errorWithTag(TAG, "mMyApp.hq_cfg_heads==null!");
      }
      
      addView(hqRow);
      rootView = hqRow;
      
      // hqRow receives default layout params from addView, so its height can be forced to 50 px
      // only after it has been added.
      ViewGroup.LayoutParams params = hqRow.getLayoutParams();
  		params.height = 50;
  		hqRow.setLayoutParams(params);
    }
    else {
      // The other handled types inflate a ready-made layout; the TextView order listed for each
      // type is the order setData fills from cells.
      if (listType == 2) {
        rootView = LayoutInflater.from(context).inflate(R.layout.stocksort_list_item, null);
        
        textViews = new ArrayList<TextView>();
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_name));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_code));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field1));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field2));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field3));
      }
      // 主力监控界面
      else if (listType == 3) {
        rootView = LayoutInflater.from(context).inflate(R.layout.zhuli_list_item, null);
        
        textViews = new ArrayList<TextView>();
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_name));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_code));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field1));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field2));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field3));
        textViews.add((TextView)rootView.findViewById(R.id.simple_list_item_field4));
      }
      else if (listType == 5) {
        rootView = LayoutInflater.from(context).inflate(R.layout.menu_item_market, null);
        
        textViews = new ArrayList<TextView>();
        textViews.add((TextView)rootView.findViewById(R.id.menu_item_market_name));
        textViews.add((TextView)rootView.findViewById(R.id.menu_item_market_value));
      }
      // 首页导航类
      else if (listType == 6) {
        rootView = LayoutInflater.from(context).inflate(R.layout.menu_item_webnav, null);
        
        textViews = new ArrayList<TextView>();
        textViews.add((TextView)rootView.findViewById(R.id.menu_item_webnav_name));
      }
      // 首页资讯类
      else if (listType == 7) {
        rootView = LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
        
        textViews = new ArrayList<TextView>();
        textViews.add((TextView)rootView.findViewById(R.id.item_1));
        textViews.add((TextView)rootView.findViewById(R.id.item_2));
        textViews.add((TextView)rootView.findViewById(R.id.item_3));
      }
      
      addView(rootView);
    }
  }

  public void setData(DataSet ds) {
    int n;
    
    // Cells past the DataSet's end come back null, so surplus TextViews keep their earlier text
    // and colour; a TextView missing from the layout is skipped the same way.
    for (n = 0; n < textViews.size(); n++) {
      TextView textView = textViews.get(n);
      DataSet.Cell cell = ds.getCell(n);
      if (textView != null && cell != null) {
        textView.setText(cell.text);
        textView.setTextColor(cell.color);
      }
    }
    
    // Quote rows use the price zone built in the constructor; other rows look for one in their
    // inflated layout. The three price texts are then forced white, overriding the cell colours,
    // and the background shows the trend: positive red, negative green, zero gray.
    View layout = priceLayout != null ? priceLayout : rootView.findViewById(R.id.layout_price);
    if (layout != null) {
      TextView textView = (TextView)layout.findViewById(R.id.simple_list_item_field1);
      textView.setTextColor(Color.WHITE);
      textView = (TextView)layout.findViewById(R.id.simple_list_item_field2);
      textView.setTextColor(Color.WHITE);
      textView = (TextView)layout.findViewById(R.id.simple_list_item_field3);
      textView.setTextColor(Color.WHITE);

      if (ds.trend > 0) {
        layout.setBackgroundResource(R.drawable.bg_red_up);
      }
      else if (ds.trend < 0) {
        layout.setBackgroundResource(R.drawable.bg_green_down);
      }
      else {
        layout.setBackgroundResource(R.drawable.bg_gray);
      }
    }
    
    // The up/down count fields always get white text on red, gray and green backgrounds, in that
    // order, whatever the data.
    layout = updownLayout != null ? updownLayout : rootView.findViewById(R.id.layout_bankuai_updown_num);
    if (layout != null) {
      TextView textView = (TextView)updownLayout.findViewById(R.id.simple_list_item_field1);
      textView.setTextColor(Color.WHITE);
      textView.setBackgroundResource(R.drawable.bg_red_up);
      
      textView = (TextView)updownLayout.findViewById(R.id.simple_list_item_field2);
      textView.setTextColor(Color.WHITE);
      textView.setBackgroundResource(R.drawable.bg_gray);
      
      textView = (TextView)updownLayout.findViewById(R.id.simple_list_item_field3);
      textView.setTextColor(Color.WHITE);
      textView.setBackgroundResource(R.drawable.bg_green_down);
    }
    
    if (hqRow != null) {
      // The radar marker is shown only when ds.showRadar is set; otherwise it is removed from the
      // layout.
      View view = hqRow.findViewById(R.id.simple_list_item_radarflag);
      if (view != null) {
        view.setVisibility(ds.showRadar ? View.VISIBLE : View.GONE);
      }
    }
    
    // for sort list
    if (rootView != null) {
      // Sort-list rows carry their own price area, whose background follows the same trend-sign
      // rule using the sort drawables.
      View view = rootView.findViewById(R.id.layout_sort_price);
      if (view != null) {
        if (ds.trend > 0) {
          view.setBackgroundResource(R.drawable.sort_red_up);
        }
        else if (ds.trend < 0) {
          view.setBackgroundResource(R.drawable.sort_green_down);
        }
        else {
          view.setBackgroundResource(R.drawable.sort_gray);
        }
      }
    }
  }
  
  /**
   * Resizes the centred item_layout child when the inflated layout has one; rows without it are
   * left unchanged.
   */
  public void setSize(int width, int height) {
    if (rootView != null) {
      View item = rootView.findViewById(R.id.item_layout);
      if (item != null) {
        LayoutParams p = new LinearLayout.LayoutParams(width, height);
        p.gravity = Gravity.CENTER;
        item.setLayoutParams(p);
      }
    }
  }

  /**
   * Holds one row's cells in the order they were added, plus the trend sign and radar flag that
   * setData reads.
   */
  static public final class DataSet {
    public class Cell {
      public String text;
      public int color;
      public int extra;
      
      /**
       * The parameter order is text, extra, colour, which differs from the field order, so callers
       * must pass extra before colour.
       */
      public void set(String t, int e, int c) {
        text = t;
        extra = e;
        color = c; // color
      }
    }
    
    private ArrayList<Cell> cells = new ArrayList<Cell>();
    public boolean showRadar;
    /**
     * Only its sign is read: above zero, below zero, or zero.
     */
    public int trend;
    
    public DataSet() {
      showRadar = false;
    }
    
    public Cell getCell(int n) {
      // Indexes at or past the end give null instead of throwing, which lets setData skip
      // TextViews that have no data.
      return n >= cells.size() ? null : cells.get(n);
    }
    
    /**
     * Returns the new cell count, so the first call returns 1 and the result is always one more
     * than the index setData uses for this cell.
     */
    public int addCell(String text, int extra, int color) {
      Cell cell = new Cell();
      cell.set(text, extra, color);
      cells.add(cell);
      return cells.size();
    }
  };
}
