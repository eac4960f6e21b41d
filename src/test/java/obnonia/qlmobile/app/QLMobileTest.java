package obnonia.qlmobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.tools.ConfigFile;

@RunWith(RobolectricTestRunner.class)
public class QLMobileTest {

	private static MailModels.ByteSlot stock(int market, String code, String name) {
		MailModels.ByteSlot slot = new MailModels.ByteSlot();
		// The market number is kept in the slot's high byte.
		slot.high = (byte) market;
		slot.first = code;
		slot.second = name;
		return slot;
	}

	@Test
	public void watchListIsSavedToMystockDatAndReadBack() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.clearMyStock();
		app.addMyStockSilently(stock(1, "600000", "浦发银行"));
		app.addMyStockSilently(stock(3, "00700", "腾讯控股"));
		app.userCode = "8001";
		// The argument is stored as the save time and read back by getLastUploadTime.
		app.saveMyStockData(20240102153000L);

		app.clearMyStock();
		// Clearing first makes sure the list comes from the saved file; 0 is the result of a
		// successful read.
		assertEquals(0, app.loadMyStockDataEx());

		ArrayList<MailModels.ByteSlot> list = app.getMyStockList();
		assertEquals(2, list.size());
		assertEquals("00700", list.get(1).first);
		assertEquals("腾讯控股", list.get(1).second);
		assertEquals(3, list.get(1).high);
		assertEquals(20240102153000L, app.getLastUploadTime());
		assertTrue(app.hasSyncTime());
		// Each code is a two-digit market followed by the stock code, for example 01 + 600000,
		// with entries joined by commas.
		assertEquals("01600000,0300700", app.getMyStockCodes());

		// removing a stock that is not in the list leaves the list as it is
		assertEquals(-1, app.removeMyStock(stock(2, "000001", "")));
		assertEquals(2, app.getMyStockCount());
	}

	@Test
	public void watchListWithALongStockNameIsSaved() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.clearMyStock();
		// An eight-character name checks that long names survive the save and load whole.
		app.addMyStockSilently(stock(3, "00386", "中国石油化工股份"));
		app.userCode = "8001";
		app.saveMyStockData(20240102153000L);

		app.clearMyStock();
		assertEquals(0, app.loadMyStockDataEx());
		assertEquals("中国石油化工股份", app.getMyStockList().get(0).second);
	}

	@Test
	public void columnConfigsAreReadFromTheListFiles() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();

		// Section 1001 is read from the app's own list files, then the labels, ids and push fields
		// are checked by index.
		app.loadHeadConfig(1001);
		assertEquals("名称", app.hqColumnLabels[0].toString());
		assertEquals("涨跌幅", app.hqDetailLabels[4].toString());
		assertEquals(101, app.hqDetailIds[4]);
		assertEquals(5, app.hqSortIds[1]);
		assertEquals(101, app.pushFields[2]);

		app.loadListConfig(107);
		assertEquals("持仓", app.tradeColumnLabels[1].toString());
		assertEquals("证券代码", app.columnKeyMap.get(8));
		assertEquals(Integer.valueOf(23), app.displayColumnIds.get(3));
		assertEquals(2, app.tradeColumnGroups.get(0).size());
	}

	@Test
	public void quoteListWithoutPushFieldsLoads() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "plain.ini");
		FileOutputStream out = new FileOutputStream(file);
		// This section has one column and no push or fixed field keys.
		out.write("[hq_1]\ncn=1\nc1=名称,12:0|10:0\n".getBytes("UTF-8"));
		out.close();
		app.hqListConfig = new ConfigFile();
		app.hqListConfig.load(file.getAbsolutePath());
		// These are nulled beforehand so that the asserts show loadHeadConfig leaves them null
		// rather than keeping earlier values.
		app.pushFields = null;
		app.fixFields = null;

		app.loadHeadConfig(1);
		assertArrayEquals(new CharSequence[] {"名称"}, app.hqColumnLabels);
		assertNull(app.pushFields);
		assertNull(app.fixFields);
	}
}
