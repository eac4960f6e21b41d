package obnonia.qlmobile.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;

/**
 * 十档 broker queue: one side's 40 queue entries fill two pages of 5x4 cells; a positive entry is
 * a broker number, a negative one a price step count shown as "-nS" on the buy side and "+nS" on
 * the sell side, and 0 leaves the cell blank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Ctrl_HK10_ScrollerTest {

	/**
	 * Pages 1 and 2 are separate tables that reuse the same cell ids, so a cell is looked up
	 * inside its page's table. Any page other than 1 reads page 2.
	 */
	private static String cell(View scroller, int page, int cellId) {
		View table = scroller.findViewById(page == 1 ? R.id.layout_table_1 : R.id.layout_table_2);
		return ((TextView) table.findViewById(cellId)).getText().toString();
	}

	/**
	 * A page holds 20 cells, filled row by row, four to a row. Index 19 is the last cell of page 1
	 * (btn_5_4), index 20 is the first of page 2, and 39 is the last of page 2.
	 */
	private static MarketData queues() {
		MarketData data = new MarketData();
		data.bidFlags[0] = 1234;
		data.bidFlags[1] = -3;
		data.bidFlags[19] = 42;
		data.bidFlags[20] = 5678;
		data.askFlags[0] = -2;
		data.askFlags[39] = 9;
		return data;
	}

	@Test
	public void eachSideFillsItsTwoPagesWithBrokersAndSignedSteps() {
		Ctrl_HK10_Scroller buy = new Ctrl_HK10_Scroller(RuntimeEnvironment.getApplication());
		// Type 0 is the buy side, where a step count shows as "-nS". Type 1 below is the sell
		// side, where the same entry shows as "+nS".
		buy.setType(0);
		buy.setStockData(queues());
		assertEquals("1234", cell(buy, 1, R.id.btn_1_1));
		assertEquals("-3S", cell(buy, 1, R.id.btn_1_2));
		assertEquals("", cell(buy, 1, R.id.btn_1_3));
		assertEquals("42", cell(buy, 1, R.id.btn_5_4));
		assertEquals("5678", cell(buy, 2, R.id.btn_1_1));

		Ctrl_HK10_Scroller sell = new Ctrl_HK10_Scroller(RuntimeEnvironment.getApplication());
		sell.setType(1);
		sell.setStockData(queues());
		assertEquals("+2S", cell(sell, 1, R.id.btn_1_1));
		assertEquals("9", cell(sell, 2, R.id.btn_5_4));
	}
}
