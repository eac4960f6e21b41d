package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.trade.connection.NameCodeItem;
import obnonia.qlmobile.trade.connection.TradeRequester;

@RunWith(RobolectricTestRunner.class)
public class TradeBuySellBuyOrderTest {

	/** Keeps the requests instead of sending them to a trade server. */
	static class RecordingRequester extends TradeRequester {
		final ArrayList<Integer> subcodes = new ArrayList<Integer>();
		final ArrayList<TradeResponse> requests = new ArrayList<TradeResponse>();

		RecordingRequester(QLMobile app) {
			super(app);
		}

		@Override
		protected int sendRequest(int childMain, int childSub, TradeResponse request) {
			subcodes.add(childSub);
			requests.add(request);
			return 0;
		}
	}

	@Test
	public void hkBuyOrderFromCodeToConfirmedOrder() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app.currentActivity = activity;
		RecordingRequester requester = new RecordingRequester(app);
		app.tradeNet = requester;
		app.tradeClient = requester;
		app.mainNet = new global_net_class(app) {
			@Override
			public synchronized int sendData(byte[] buf, int offset, int length) {
				return length;
			}
		};
		app.session.passwordCheckMode = 0;
		app.curAccountType = new NameCodeItem("资金账号,1,0");

		TradeBuySell_BuyOrder order = (TradeBuySell_BuyOrder) LayoutInflater.from(activity)
				.inflate(R.layout.trade_buysell_buyorder, null);
		order.codeEdit.setText("00700");
		assertEquals(Integer.valueOf(20), requester.subcodes.get(0));
		assertEquals("00700", requester.requests.get(0).getString(8));
		assertEquals(9, requester.requests.get(0).getInt(7));

		// the stock info reply fills the name and takes the ask price as the buy price
		TradeResponse info = new TradeResponse();
		info.putRawString(9, "腾讯控股");
		info.put(7, 9);
		info.put(21, "348.000");
		info.put(25, "350.000");
		info.put(40, "349.800");
		info.put(50, "350.200");
		info.put(6, 4);
		info.putRawString(15, "港元");
		info.put(35, 100);
		order.tradeHandler.handleMessage(Message.obtain(null, 200, 20, 0, info));
		assertEquals("腾讯控股", order.nameView.getText().toString());
		assertEquals("350.200", order.priceEdit.getText().toString());
		assertEquals(Integer.valueOf(26), requester.subcodes.get(requester.subcodes.size() - 1));

		order.amountEdit.setText("200");
		order.commitButton.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		TradeResponse sent = requester.requests.get(requester.requests.size() - 1);
		assertEquals(Integer.valueOf(32), requester.subcodes.get(requester.subcodes.size() - 1));
		assertEquals(1, sent.getInt(20));				// buy
		assertEquals("00700", sent.getString(8));
		assertEquals("350.200", sent.getString(22));	// price
		assertEquals(200, sent.getInt(21));				// quantity
		assertEquals(9, sent.getInt(7));				// HK market
	}
}
