package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.guangfa.hk.R;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	@Test
	public void verifiedReplyKeepsThePhoneAndReturnsToTheSplash() {
		SMSActivity sms = Robolectric.buildActivity(SMSActivity.class).setup().get();
		((EditText) sms.findViewById(R.id.edit_sms_1)).setText("13800000000");
		((EditText) sms.findViewById(R.id.edit_sms_2)).setText("2468");
		sms.findViewById(R.id.btn_sms_qualify).performClick();

		// the server's answer to the verify request [144/20]
		sms.handler.handleMessage(sms.handler.obtainMessage(100, 20, 144));

		SharedPreferences saved = sms.getSharedPreferences("sms", 0);
		assertEquals("13800000000", saved.getString("sms_phone", null));
		assertEquals("2468", saved.getString("sms_password", null));
		assertEquals(2, shadowOf(sms).getResultCode());
		assertTrue(sms.isFinishing());
	}
}
