package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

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
 * The A-share buy form: a six-digit code is looked up (146/20), the reply fills the name and the
 * sell-1 price, and a confirmed order goes out as 146/27 with the market's shareholder account.
 */
@RunWith(RobolectricTestRunner.class)
public class SH_TradeBuySell_BuyOrderTest {

	/** Keeps the order request the requester built instead of sending it. */
	static class RecordingRequester extends TradeRequester {
		TradeResponse order;

		RecordingRequester(QLMobile app) {
			super(app);
		}

		@Override
		protected int sendRequest(int childMain, int childSub, TradeResponse request) {
			if (childSub == 27)
				order = request;
			return 0;
		}
	}

	@Test
	public void confirmedBuySendsTheLookedUpStockAtTheSellOnePrice() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.session = new FundAccount();
		app.session.fundAccount = "10001";
		TradeResponse holders = new TradeResponse();
		holders.put(7, 1);
		holders.put(5, "A123456789");
		app.session.setHolderInfo(holders);
		RecordingRequester requester = new RecordingRequester(app);
		app.tradeNet = requester;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app.currentActivity = activity;

		View page = LayoutInflater.from(activity).inflate(R.layout.sh_trade_buysell_buyorder, null);
		SH_TradeBuySell_BuyOrder order = (SH_TradeBuySell_BuyOrder) page.findViewById(R.id.Buy_Order);
		SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) page.findViewById(R.id.Stock_Board);
		order.setTradeType(1);
		order.setStockBoard(board);
		board.setBuySellView(order);

		order.m_edit_code.setText("600000");
		// the trade server's answer to the code lookup
		TradeResponse stock = new TradeResponse();
		stock.put(9, "浦发银行");
		stock.put(7, 1);
		stock.put(6, 1);
		stock.put(50, "10.01");
		stock.put(40, "10.00");
		stock.put(25, "10.00");
		stock.put(21, "9.90");
		order.mTradeHandler.handleMessage(order.mTradeHandler.obtainMessage(200, 20, 0, stock));
		assertEquals("浦发银行", order.m_txt_name.getText().toString());

		order.m_edit_trade_amount.setText("300");
		order.m_button_commit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("A123456789", requester.order.getString(5));
		assertEquals(1, requester.order.getInt(7));
		assertEquals("600000", requester.order.getString(8));
		assertEquals("10.01", requester.order.getString(20));
		assertEquals(1, requester.order.getInt(21));
		assertEquals(300, requester.order.getInt(22));
	}
}
