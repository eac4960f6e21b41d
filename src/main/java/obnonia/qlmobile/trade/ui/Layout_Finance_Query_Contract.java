/*
 * Extends the trade query screen so that tapping a row of function 14100's results starts a
 * contract flow through the finance tab. bindListeners keeps the parent's bindings and then
 * replaces the list's item click listener.
 */
package obnonia.qlmobile.trade.ui;

import android.view.View;
import android.widget.AdapterView;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class Layout_Finance_Query_Contract extends Layout_Trade_Query {

	public static final String TAG4 = Layout_Finance_Query_Contract.class.getSimpleName();

	@Override
	protected void bindListeners() {
		super.bindListeners();

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that arrive while the list is scrolling are only logged.
				if(listView.scrollState == HVListView.SCROLLING)
				{
					Logger.infoWithTag(TAG4, "onItemClick--->Scrolling");
				}
				else {
					// Positions past the end of listItems are ignored.
					if (position < listItems.size()) {
						// TFD_LC_DZHTQS query
						if (functionId == 14100) {
							// Columns 8, 27 and 34 of the tapped row are handed to startContract
							// in that order.
							String zqdm = listRows.get(position).get(8);
							String htbh = listRows.get(position).get(27);
							Logger.debugWithTag(TAG4, "onItemClick TFD_LC_DZHTQS--->zqdm = "+zqdm+", htbh = "+htbh);
							String protocal = listRows.get(position).get(34);
							Logger.debugWithTag(TAG4, "onItemClick TFD_LC_DZHTQS--->protocal = "+protocal);
							app.tradeTabFinance.startContract(zqdm, htbh, protocal);
						}
					}
				}

			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected Layout_Finance_Query_Contract() {
		super(null, null, 0);
	}

}
