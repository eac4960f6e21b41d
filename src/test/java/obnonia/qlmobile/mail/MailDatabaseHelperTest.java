/*
 * Checks the upgrade path of MailDatabaseHelper. The test writes a version-1 database by hand,
 * with only the old MAILCONTENT columns, then opens it through the helper at version 2. It asserts
 * the new version number, the added taskstatus column and the three tables the upgrade creates.
 */
package obnonia.qlmobile.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseHelperTest {

	@Test
	public void upgradeAddsTheMailColumnsAnOldDatabaseLacks() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The helper must open this same database file for its upgrade to run on the old schema.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("message.db"), null);
		old.execSQL("create table MAILCONTENT (mailID integer primary key, sourceID integer, userID text,"
				+ " sender text, receiver text, receiver_withGroupID text, time text, title text, content text, hasRead bit)");
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new MailDatabaseHelper(ctx, 2).getWritableDatabase();
		assertEquals(2, db.getVersion());
		Cursor c = db.rawQuery("select * from MAILCONTENT", null);
		assertTrue(c.getColumnIndex("taskstatus") >= 0);
		c.close();
		Cursor t = db.rawQuery("select name from sqlite_master where type='table' and name in ('ReplyMail','MAILCONTENT_Sended','BROKER')", null);
		// A count of 3 means each of the three named tables exists.
		assertEquals(3, t.getCount());
		t.close();
	}
}
