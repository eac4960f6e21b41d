/*
 * Stacks an optional header row above a ListView whose rows show the fields of HeaderItem objects.
 * onFinishInflate reads the header labels from the string array headerArrayId. It inflates the
 * header layout when headerLayoutId is nonzero and adds a ListView backed by HeaderListAdapter
 * when itemLayoutId is nonzero. onLayout writes the labels into the header cells on every layout
 * pass. The adapter reads the outer items, itemLayoutId and columnIds fields, so setList and
 * setIds change what later rows show.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.model.HeaderItem;
import obnonia.qlmobile.tools.Logger;

public class HeaderListView extends LinearLayout
{
    private View headerView;
    private ListView listView;
    
    private Context context;
    
    private HeaderListAdapter adapter;
    private String[] headerTexts;
    private ArrayList<HeaderItem> items;
    
    private int headerArrayId;
    private int headerLayoutId;
    private int itemLayoutId;
    /**
     * There are nine cell ids, and getView writes positions 0 to 8, so any array passed to setIds
     * needs at least nine entries. The header also needs one id per label.
     */
    private int[] columnIds =
        { R.id.simple_item_0, R.id.simple_item_1, R.id.simple_item_2, R.id.simple_item_3, R.id.simple_item_4, R.id.simple_item_5,
            R.id.simple_item_6, R.id.simple_item_7, R.id.simple_item_8
        };
    
    public HeaderListView(Context context)
    {
        super(context);
        
        this.setOrientation(VERTICAL);
        
        context = getContext();
    }
    
    public HeaderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // When created from XML, the view uses the listhead_3 labels and the shiji_headlistview_3
        // row layout. headerLayoutId 0 means no header is inflated.
        headerArrayId = R.array.listhead_3;
        
        headerLayoutId = 0;
        itemLayoutId = R.layout.shiji_headlistview_3;
        
        this.setOrientation(VERTICAL);
        this.context = getContext();
    }
    
    public HeaderListAdapter getAdapter()
    {
        return adapter;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // These margins apply only to the header view; the list is added with default layout
        // parameters.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 15;
        params.bottomMargin = 15;
        
        headerTexts = getResources().getStringArray(headerArrayId);
        if (headerLayoutId != 0)
        {
            headerView = LayoutInflater.from(context).inflate(headerLayoutId, null);
            addView(headerView, params);
        }
        
        if (itemLayoutId != 0)
        {
            items = new ArrayList<HeaderItem>();
            adapter = new HeaderListAdapter(context);
            
            listView = new ListView(context);
            // A transparent cache colour hint keeps the list background from being painted solid
            // while it scrolls.
            listView.setCacheColorHint(0);
            listView.setSelector(R.drawable.list_bg);
            listView.setAdapter(adapter);
            
            addView(listView);
        }
    }
    
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        super.onLayout(changed, l, t, r, b);
        
        Logger.info("-----------------------onLayout----------------------------");
        
        // This runs on every layout pass; when there is no header, nothing is written.
        if (headerView != null)
        {
            TextView item;
            for ( int i = 0; i < headerTexts.length; i++ )
            {
                item = (TextView) headerView.findViewById(columnIds[i]);
                item.setText(headerTexts[i]);
                item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // An ARGB colour with full opacity.
                item.setTextColor(0xffae4e00);
            }
        }
        
    }
    
    public int[] getIds()
    {
        return columnIds;
    }
    
    public void setIds( int[] ids )
    {
        this.columnIds = ids;
    }
    
    public ArrayList<HeaderItem> getList()
    {
        return items;
    }
    
    /**
     * This replaces only the list reference. The adapter reads items on each call, and nothing
     * here notifies it of the change.
     */
    public void setList( ArrayList<HeaderItem> list )
    {
        this.items = list;
    }
    
    public class HeaderListAdapter extends BaseAdapter
    {
        Context context;
        
        HeaderListAdapter( Context context )
        {
            this.context = context;
        }
        
        @Override
        public int getCount()
        {
            // items must be set before the list asks for its count.
            return items.size();
        }
        
        @Override
        public Object getItem( int position )
        {
            return items.get(position);
        }
        
        @Override
        public long getItemId( int position )
        {
            return position;
        }
        
        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // A recycled row view is reused, but the cell look-ups and styling are redone on every
            // call.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            }
            
            TextView[] textViews = new TextView[columnIds.length];
            
            for ( int i = 0; i < textViews.length; i++ )
            {
                textViews[i] = (TextView) convertView.findViewById(columnIds[i]);
                textViews[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textViews[i].setTextColor(Color.BLACK);
            }
            
            HeaderItem item = items.get(position);
            
            textViews[0].setText(item.code);
            textViews[1].setText(item.name);
            textViews[2].setText(item.change);
            textViews[3].setText(item.changePercent);
            textViews[4].setText(item.latest);
            textViews[5].setText(item.high);
            textViews[6].setText(item.buyPrice);
            textViews[7].setText(item.low);
                                         
            /** 设置编号，市场 */
            textViews[8].setTag(item.code + "|" + item.market);
            // The last cell is tagged with the code and market joined by "|"; for example, code
            // "600000" and market "1" give "600000|1". The empty listener still makes the cell
            // clickable.
            textViews[8].setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick( View v )
                {
                }
            });
            
            return convertView;
        }
    }
    
}
