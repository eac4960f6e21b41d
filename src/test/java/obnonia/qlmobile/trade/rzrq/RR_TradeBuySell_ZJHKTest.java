package obnonia.qlmobile.trade.rzrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequester;

/**
 * 直接还款: the page shows the debt totals (146/115); a serial number picked from the margin-detail
 * list looks up that debt (146/124) and proposes principal plus interest; the confirmed repayment
 * goes out as 146/131 by serial number.
 */
@RunWith(RobolectricTestRunner.class)
public class RR_TradeBuySell_ZJHKTest {

	/** Keeps each request the requester built instead of sending it. */
	static class RecordingRequester extends TradeRequester {
		Map<Integer, TradeResponse> sent = new HashMap<Integer, TradeResponse>();

		RecordingRequester(QLMobile app) {
			super(app);
		}

		@Override
		protected int sendRequest(int childMain, int childSub, TradeResponse request) {
			sent.put(childSub, request);
			return 0;
		}
	}

	/** One row of the 146/124 margin-detail reply, as it arrives in one packet (rows of a reply share field widths). */
	private static byte[] debt(String serial, String amount, String interest) {
		TradeResponse row = new TradeResponse();
		row.put(10, serial);
		row.put(26, amount);
		row.put(28, interest);
		byte[] buf = new byte[256];
		int length = row.encode(0, 1, buf, 0, buf.length);
		byte[] packet = new byte[length];
		System.arraycopy(buf, 0, packet, 0, length);
		return packet;
	}

	@Test
	public void pickedDebtIsRepaidWithItsPrincipalAndInterest() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.session = new FundAccount();
		app.session.fundAccount = "20001";
		TradeResponse holders = new TradeResponse();
		holders.put(7, 1);
		holders.put(5, "E000000001");
		app.session.setHolderInfo(holders);
		RecordingRequester requester = new RecordingRequester(app);
		app.tradeNet = requester;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app.currentActivity = activity;

		View page = LayoutInflater.from(activity).inflate(R.layout.rr_trade_buysell_zjhk_page, null);
		RR_TradeBuySell_ZJHK zjhk = (RR_TradeBuySell_ZJHK) page.findViewById(R.id.Page_Ctrl);
		zjhk.setFunctionID(2004);

		// the totals are asked for as the page opens
		assertTrue(requester.sent.containsKey(115));
		TradeResponse totals = new TradeResponse();
		totals.put(23, "5000.00");
		totals.put(41, "36.80");
		totals.put(25, "800.00");
		zjhk.uiHandler.handleMessage(zjhk.uiHandler.obtainMessage(200, 115, 0, totals));
		assertEquals("5000.00", zjhk.mFzzjeTxt.getText().toString());
		assertEquals("36.80", zjhk.mFzzlxTxt.getText().toString());
		assertEquals("800.00", zjhk.mKyzjTxt.getText().toString());

		// the margin-detail list hands back a serial number; its debt row fills the amount
		zjhk.setCodeFromRZMX("R0002");
		assertTrue(requester.sent.containsKey(124));
		byte[] first = debt("R0001", "300.00", "1.500");
		byte[] second = debt("R0002", "1000.5", "12.25");
		TradeResponse rows = new TradeResponse();
		rows.decodeAppend(first, 0, first.length);
		rows.decodeAppend(second, 0, second.length);
		zjhk.uiHandler.handleMessage(zjhk.uiHandler.obtainMessage(200, 124, 0, rows));
		assertEquals("1000.5", zjhk.mFzjeText.getText().toString());
		assertEquals("12.25", zjhk.mFzlxText.getText().toString());
		assertEquals("1012.75", zjhk.mBuySell_Price_Edit.getText().toString());

		zjhk.mSubmitButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		TradeResponse order = requester.sent.get(131);
		assertEquals("E000000001", order.getString(5));
		assertEquals("R0002", order.getString(10));
		assertEquals(1, order.getInt(6));
		assertEquals("1012.75", order.getString(20));
	}

}
