/*
 * Extends the today query with a start date kept in startDate and shown on the date button.
 * Picking a date only relabels the button, and the next query tap sends it.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;

/**
 * 历史存取款查询 (function 3014): the transfer records from the date on the date button (a month
 * back at first).
 */
public class Layout_KXCT_Query_History extends Layout_KXCT_Query_Today {
	protected Calendar startDate;

	public Layout_KXCT_Query_History(Context context, TradeTabHost_Trade tabHost, int functionId) {
		super(context, tabHost, functionId);
		dateButton.setVisibility(VISIBLE);
		dateButton.setText(getQueryDate());
		dateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(app.mainActivity, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						startDate.set(year, month, day);
						dateButton.setText(getQueryDate());
					}
				}, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	protected String getQueryDate() {
		if (startDate == null) {
			// The field is created here rather than in the constructor because the superclass
			// constructor already calls sendRequest and this override before startDate exists; the
			// first query therefore asks from one month back.
			startDate = Calendar.getInstance();
			startDate.add(Calendar.MONTH, -1);
		}
		// Calendar months start at 0, so a month field of 0 is written as "01", giving an
		// eight-digit year-month-day string.
		return String.format(Locale.US, "%04d%02d%02d", startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) + 1, startDate.get(Calendar.DAY_OF_MONTH));
	}
}
