/*
 * Shows a ten-level quote board and sends a tapped level's price to the linked order form.
 * initViews builds each row in code, keeps the price and amount views in arrays by row, and tags
 * each level row with its price view. Two sources feed it: setTradeData from the trade server's
 * code lookup, which has only the first level on each side, and setHQData from a full quote. Both
 * start with clear, so values from an earlier stock never remain.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.ui.TradeColors;

/**
 * Quote board beside the order form: sell 5..1 above buy 1..5, then the latest price, the previous
 * close and the limits. Tapping a level puts its price into the linked order form.
 */
public class SH_TradeBuySell_StockBoard extends LinearLayout
{
	private static final String[] LABELS = { "卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五" };

	/**
	 * Stays null until setBuySellView is called; taps before that are ignored.
	 */
	private SH_TradeBuySell_SendOrder_Base buySellView;
	// rows 0..4 are sell 5..1, rows 5..9 buy 1..5
	private TextView[] priceViews = new TextView[10];
	private TextView[] amountViews = new TextView[10];
	private TextView nowView;
	private TextView closeView;
	private TextView upView;
	private TextView downView;

	public SH_TradeBuySell_StockBoard(Context context)
	{
		super(context);
		initViews(context);
	}

	public SH_TradeBuySell_StockBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context)
	{
		setOrientation(VERTICAL);
		View.OnClickListener priceListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The row's tag is its price view, so a tap anywhere on the row reads that level's
				// price.
				String price = ((TextView) v.getTag()).getText().toString();
				// Only text starting with a digit is sent, so "--" and empty levels do nothing.
				if( buySellView != null && price.length() > 0 && Character.isDigit(price.charAt(0)) )
					buySellView.fillPrice(price);
			}
		};
		for( int i = 0; i < 10; i++ )
		{
			LinearLayout row = newRow(context);
			newCell(context, row).setText(LABELS[i]);
			priceViews[i] = newCell(context, row);
			amountViews[i] = newCell(context, row);
			// The row, not the price cell, takes the click so the label and amount cells respond
			// as well.
			row.setTag(priceViews[i]);
			row.setOnClickListener(priceListener);
		}
		LinearLayout row = newRow(context);
		newCell(context, row).setText("最新");
		nowView = newCell(context, row);
		newCell(context, row).setText("昨收");
		closeView = newCell(context, row);
		row = newRow(context);
		newCell(context, row).setText("涨停");
		upView = newCell(context, row);
		newCell(context, row).setText("跌停");
		downView = newCell(context, row);
		// Runs after all views exist, so every price starts as "--" in black.
		clear();
	}

	private LinearLayout newRow(Context context)
	{
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(Context context, LinearLayout row)
	{
		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		// Weight 1 with zero width splits each row into equal columns.
		row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	public void setBuySellView(SH_TradeBuySell_SendOrder_Base v)
	{
		buySellView = v;
	}

	public void clear()
	{
		for( int i = 0; i < 10; i++ )
			setPrice(priceViews[i], "--", null);
		for( int i = 0; i < 10; i++ )
			amountViews[i].setText("");
		setPrice(nowView, "--", null);
		setPrice(closeView, "--", null);
		setPrice(upView, "--", null);
		setPrice(downView, "--", null);
	}

	/**
	 * The code-lookup reply (146/20): buy 1 is field 40, sell 1 field 50, latest 25, previous close
	 * 21, limit up 29 and limit down 30.
	 */
	public void setTradeData(TradeResponse resp)
	{
		clear();
		resp.moveToFirst();
		String close = resp.getString(21);
		// Only row 4 (sell one) and row 5 (buy one) are filled; the other levels keep the "--"
		// from clear.
		setPrice(priceViews[4], resp.getString(50), close);
		setPrice(priceViews[5], resp.getString(40), close);
		setPrice(nowView, resp.getString(25), close);
		setPrice(closeView, close, close);
		setPrice(upView, resp.getString(29), close);
		setPrice(downView, resp.getString(30), close);
	}

	/**
	 * A quote: bidLevels is the sell book and askLevels the buy book, openPrice the previous close.
	 */
	public void setHQData(MarketData md)
	{
		clear();
		for( int i = 0; i < 5; i++ )
		{
			// Level i goes to row 4 - i on the sell side and row 5 + i on the buy side, so i = 0
			// fills the two middle rows and i = 4 fills the top and bottom rows.
			priceViews[4 - i].setText(PriceFormatter.formatPrice(md.bidLevels[i], 0, md.timeScale));
			priceViews[4 - i].setTextColor(colorOf(md.bidLevels[i], md.openPrice));
			amountViews[4 - i].setText(PriceFormatter.formatVolume(md.bidLevelAmounts[i], md.marketType, md.precision, 6, false));
			priceViews[5 + i].setText(PriceFormatter.formatPrice(md.askLevels[i], 0, md.timeScale));
			priceViews[5 + i].setTextColor(colorOf(md.askLevels[i], md.openPrice));
			amountViews[5 + i].setText(PriceFormatter.formatVolume(md.askLevelAmounts[i], md.marketType, md.precision, 6, false));
		}
		// The limit rows are not in the quote, so they keep "--" from clear.
		nowView.setText(PriceFormatter.formatPrice(md.closePrice, md.openPrice, md.timeScale));
		nowView.setTextColor(colorOf(md.closePrice, md.openPrice));
		closeView.setText(PriceFormatter.formatPrice(md.openPrice, md.openPrice, md.timeScale));
	}

	private void setPrice(TextView tv, String price, String close)
	{
		// A null or empty price shows "--" in black, and a null close also gives black.
		boolean none = price == null || price.length() == 0;
		tv.setText(none ? "--" : price);
		tv.setTextColor(none || close == null ? Color.BLACK : colorOf(ValueUtils.parseDoubleOrZero(price), ValueUtils.parseDoubleOrZero(close)));
	}

	// red above the previous close, green below, black otherwise (the board's light background)
	private int colorOf(double value, double close)
	{
		// A zero value or close, or a price equal to the close, counts as no change; e.g. 10.5
		// against a close of 10.0 is red, 9.8 is green.
		if( value == 0 || close == 0 || value == close )
			return Color.BLACK;
		return value > close ? TradeColors.RED : TradeColors.GREEN;
	}
}
