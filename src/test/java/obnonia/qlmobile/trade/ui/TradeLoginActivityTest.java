package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.trade.connection.TradeRequester;

/**
 * The trade login screen: the login button connects the trade client, and once the connection is
 * keyed (200, arg1 0) the typed account and password go out in the login request 146/1.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {

	/** Records what the screen hands the trade client instead of opening a socket. */
	static class RecordingRequester extends TradeRequester {
		boolean connected;
		String user, password;

		RecordingRequester(QLMobile app) {
			super(app);
		}

		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public int sendLoginRequest(int accountType, int accountAtt, int market, String user, String password) {
			this.user = user;
			this.password = password;
			return 0;
		}
	}

	@Test
	public void loginButtonSendsTheTypedAccountThroughTheTradeClient() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		RecordingRequester requester = new RecordingRequester(app);
		app.tradeNet = requester;
		TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class).setup().get();

		((EditText) login.findViewById(R.id.edit_user)).setText("880001");
		((EditText) login.findViewById(R.id.edit_password)).setText("135790");
		login.findViewById(R.id.button_login).performClick();
		assertTrue(requester.connected);

		// the client reports the finished key exchange
		login.loginHandler.handleMessage(login.loginHandler.obtainMessage(200, 0, 0));
		assertEquals("880001", requester.user);
		assertEquals("135790", requester.password);
	}
}
