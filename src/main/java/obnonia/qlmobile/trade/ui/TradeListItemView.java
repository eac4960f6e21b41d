/*
 * A single row of a trade list, whose layout is chosen by `listType` in the constructor. Type 20
 * inflates a two-cell detail layout. Types 30 and 31 inflate a multi-row layout sized from
 * `app.tradeColumnGroups`. Types 32 and 33 build the horizontal scrolling layout that matches
 * TradeKeep_HVList_Base's header. Type 18 inflates a two-cell layout. Each path fills `textViews`
 * in display order, and `setData` then copies the CellList cells onto them by index. Any other
 * type leaves `itemView` null and adds nothing.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TradeListItemView extends LinearLayout {

	QLMobile app;
	Context context;
	private int listType;
	private View itemView;
	/**
	 * The cells `setData` fills: view i receives cell i of the CellList.
	 */
	private ArrayList<TextView> textViews;
	private Button detailButton;

	public TradeListItemView(QLMobile app, Context context, int listType) {
		super(context);

		this.app = app;
		this.context = context;
		this.listType = listType;

		if (listType == 20) {
			initDetailView();
		} else if (listType == 30) {
			initShItem();
		} else if (listType == 31) {
			// Type 31 sets the shared `app.hideDetailButton` flag, and this class never clears it,
			// so every later `initShItem` row also hides the detail button.
			app.hideDetailButton = true;
			initShItem();
		} else if (listType == 32) {
			buildSimpleLayout();
			return;
		} else if (listType == 33) {
			buildSimpleLayout();
			return;
		} else if (listType == 18) {
			Logger.infoWithTag("TradeListItemView", "listType==LIST_IPO_SIMPLY_2");
			itemView = LayoutInflater.from(context).inflate(R.layout.trade_ipo_simply_2_list_item, null);
			textViews = new ArrayList<TextView>();
			TextView tv = (TextView) itemView.findViewById(R.id.item_1);
			textViews.add(tv);
			tv = (TextView) itemView.findViewById(R.id.item_2);
			textViews.add(tv);

			addView(itemView);
			return;
		}

		// Reached for types 20, 30 and 31. An unrecognised type leaves `itemView` null, so nothing
		// is added and `detailButton` stays null.
		if (itemView != null) {
			detailButton = (Button) itemView.findViewById(R.id.detail);

			addView(itemView);
		}
	}

	public void buildSimpleLayout() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);

		layout.setVerticalGravity(Gravity.CENTER);
		item.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		textViews = new ArrayList<TextView>();
		// If the first column group has more than one entry, the fixed part shows code and name as
		// two cells; otherwise it shows one combined cell. The fixed cells always come first in
		// `textViews`, followed by one cell per entry in `tradeColumnLabels`.
		if (app.tradeColumnGroups.get(0).size() > 1) {
			TextView view = (TextView) layout.findViewById(R.id.simple_list_item_code);
			view.setGravity(Gravity.CENTER);
			textViews.add(view);
			view.setVisibility(View.VISIBLE);
			view = (TextView) layout.findViewById(R.id.simple_list_item_name);
			view.setGravity(Gravity.CENTER);
			textViews.add(view);
			view.setVisibility(View.VISIBLE);
			
			view = (TextView) layout.findViewById(R.id.simple_list_item_only_one);
			view.setVisibility(View.GONE);
		} else {
			TextView view = (TextView) layout.findViewById(R.id.simple_list_item_code);
			view.setVisibility(View.GONE);
			view = (TextView) layout.findViewById(R.id.simple_list_item_name);
			view.setVisibility(View.GONE);
			
			view = (TextView) layout.findViewById(R.id.simple_list_item_only_one);
			view.setGravity(Gravity.CENTER);
			textViews.add(view);
			view.setVisibility(View.VISIBLE);
		}
		
		ViewGroup.LayoutParams lp = head.getLayoutParams();
		// Every label gets a 100 px scrolling cell. For example, 5 labels give a 500 px wide head.
		lp.width = app.tradeColumnLabels.length * 100;
		Logger.debugWithTag("TradeListItemView", "mMyApp.tradeHV_cfg_heads.length = " + app.tradeColumnLabels.length + ", w = " + lp.width);
		head.setLayoutParams(lp);
		if (app.tradeColumnLabels != null) {
			for (int i = 0; i < app.tradeColumnLabels.length; i++) {
				TextView t = new TextView(context);
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
				t.setGravity(Gravity.CENTER);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));
				head.addView(t, par);
				textViews.add(t);
			}
		} else {
			Logger.errorWithTag("TradeListItemView", "mMyApp.tradeHV_cfg_heads==null!");
		}
		itemView = layout;
		addView(layout);

	}
	public void initDetailView() {
		itemView = LayoutInflater.from(context).inflate(R.layout.trade_list_item_detail, null);

		// Collects item_1 and item_2 as the two text cells.
		int num = 2;
		setItems(num);
	}

	public void initShItem() {
		itemView = LayoutInflater.from(context).inflate(R.layout.sh_trade_list_item, null);

		adjustLayoutWidths();
		setupItemTexts();
	}
	
	protected void adjustLayoutWidths() {
		// There are only five row containers, so `tradeColumnGroups` must have at most five
		// groups.
		int[] layoutIds = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		int rowCount = app.tradeColumnGroups.size();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			ids.add(layoutIds[rowIndex]);
		}
		
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			LinearLayout layouts = (LinearLayout) itemView.findViewById(ids.get(rowIndex));
			
			ViewGroup.LayoutParams layoutsLp = layouts.getLayoutParams();
			if (app.hideDetailButton) {
				// With the detail button hidden, each group gets an equal share of the full screen
				// width; otherwise 30 px is held back for the button. For example, a 1080 px
				// screen with 3 groups gives 360 px or 350 px per group.
				layoutsLp.width = app.displayMetrics.widthPixels/rowCount;
				//清除详情按钮
				LinearLayout layout_detail = (LinearLayout) itemView.findViewById(R.id.layout_detail);
				if (layout_detail != null) {
					layout_detail.setVisibility(View.GONE);
				}
			} else {
				layoutsLp.width = (app.displayMetrics.widthPixels - 30) / rowCount;
			}
			
			layouts.setLayoutParams(layoutsLp);
		}
	}
	
	protected void setupItemTexts() {
		// Group r owns the text views at indexes 2r and 2r+1 of this array, so ten ids cover five
		// groups.
		final int[] itemIds = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8, R.id.item_9, R.id.item_10 };
		ArrayList<Integer> items = new ArrayList<Integer>();

		for (int rowIndex = 0; rowIndex < app.tradeColumnGroups.size(); rowIndex++) {
			ArrayList<?> colsInRow = app.tradeColumnGroups.get(rowIndex);
			
			// One column hides the second view, and two columns use both. Any other size is logged
			// and both views are hidden, so that group contributes no cells.
			if (colsInRow.size() == 1) {
				items.add(itemIds[rowIndex*2]);
				
				TextView item2 = (TextView) itemView.findViewById(itemIds[rowIndex * 2 + 1]);
				if (item2 != null) {
					item2.setVisibility(View.GONE);
				}
			} else if (colsInRow.size() == 2) {
				items.add(itemIds[rowIndex * 2]);
				items.add(itemIds[rowIndex * 2 + 1]);
			} else {
				Logger.errorWithTag("TradeListItemView", "Error! setItems " + rowIndex + " " + colsInRow.size());
				
				TextView item1 = (TextView) itemView.findViewById(itemIds[rowIndex * 2]);
				if (item1 != null) {
					item1.setVisibility(View.GONE);
				}
				
				TextView item2 = (TextView) itemView.findViewById(itemIds[rowIndex * 2 + 1]);
				if (item2 != null) {
					item2.setVisibility(View.GONE);
				}
			}
		}
		
		textViews = new ArrayList<TextView>();
		int size = items.size();
		for (int index = 0; index < size; index++) {
			TextView tv = (TextView) itemView.findViewById(items.get(index));
			if (tv != null) {
				textViews.add(tv);
			}
		}
	}
	
	protected void setItemLayout(int rows) {
		int[] layouts = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, };
		for (int i = 0; i < rows; i++) {
			LinearLayout ll = (LinearLayout) itemView.findViewById(layouts[i]);
			ViewGroup.LayoutParams pa = ll.getLayoutParams();
			// List type 17 uses the full screen width; other types hold back 30 px, as in
			// `adjustLayoutWidths`.
			if (listType == 17) {
				pa.width = app.displayMetrics.widthPixels / rows;
			} else {
				pa.width = (app.displayMetrics.widthPixels - 30) / rows;
			}
			ll.setLayoutParams(pa);
		}
	}

	protected void setItems(int col) {
		int[] items = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8, R.id.item_9, R.id.item_10 };
		textViews = new ArrayList<TextView>();
		for (int i = 0; i < col; i++) {
			TextView tv = (TextView) itemView.findViewById(items[i]);
			if (tv != null) {
				textViews.add(tv);
			}
		}
	}

	public View getItemView() {
		return itemView;
	}
	public View getItemDetail() {
		return detailButton;
	}

	public void setBtnDetailListener(OnClickListener listener) {
		// A null listener is ignored. Otherwise `itemView` must contain `layout_detail`.
		if (listener != null) {
			itemView.findViewById(R.id.layout_detail).setOnClickListener(listener);
		}
	}

	public void setData(CellList list) {
		for (int i = 0; i < textViews.size(); i++) {
			TextView tv = textViews.get(i);
			// `getCell` returns null past the end of the list, so extra views keep their previous
			// content.
			CellList.Cell cell = list.getCell(i);
			if (tv != null && cell != null) {
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				lp.width = cell.width;

				if (listType == 18) {
					// Type 18 also fixes each cell's height at 40.
					lp.height = 40;
				}
				tv.setLayoutParams(lp);

				tv.setText(cell.text);
				tv.setTextColor(cell.color);

				// An explicit text size wins. Otherwise text of 8 or more characters drops to 11,
				// and shorter text keeps whatever size the view already has.
				if (cell.textSize > 0) {
					tv.setTextSize(cell.textSize);
				} else {
					if (cell.text != null) {
						if (cell.text.length() >= 8) {
							tv.setTextSize(11);
						}
					}
				}
			}
		}
	}

	public void setSize(int w, int h) {
		// Only resizes when the layout has an `item_layout` view.
		View tv = itemView.findViewById(R.id.item_layout);
		if (tv != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			lp.gravity = Gravity.CENTER;
			tv.setLayoutParams(lp);
		}
	}

	/**
	 * Plain per-row data: an ordered list of cells, each with its text, width, colour and optional
	 * size.
	 */
	public static final class CellList {
		public CellList() {
			mCells = new ArrayList<CellList.Cell>();
		}

		public Cell getCell(int index) {
			if (index >= mCells.size()) {
				return null;
			}
			return mCells.get(index);
		}

		/**
		 * Returns the new cell count, which equals the added cell's index plus one.
		 */
		public int addCell(String text, int w, int color) {
			Cell cell = new Cell();
			cell.fill(text, w, color);

			mCells.add(cell);
			return mCells.size();
		}

		public int addCellWithSize(String text, int textSize, int w, int color) {
			Cell cell = new Cell();
			cell.fillWithTextSize(text, textSize, w, color);

			mCells.add(cell);
			return mCells.size();
		}

		public class Cell {
			public String text;
			public int width;
			public int color;
			/**
			 * 0 means no explicit size, which lets `setData` fall back to its length rule.
			 */
			public int textSize = 0;

			public void fill(String t, int w, int c) {
				text = t;
				width = w;
				color = c;
			}

			public void fillWithTextSize(String t, int sz, int w, int c) {
				text = t;
				width = w;
				color = c;
				textSize = sz;
			}
		}
		private ArrayList<Cell> mCells;
	}
}
