/*
 * Stores reply notices in the ReplyMail table of the shared mail database and reads them back as
 * MailContent objects for a given sender and receiver pair. Each instance opens its own handles
 * from the application's helper, so a new instance can be created wherever a context is available.
 * Methods catch and print exceptions; queryReplyMails then returns null and countReplyMails
 * returns 0.
 */
package obnonia.qlmobile.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.data.MailModels.Notice;

public class ReplyMailDBUtils {
	private MailDatabaseHelper dbHelper; 
	private SQLiteDatabase writableDb = null;
	private SQLiteDatabase readableDb = null;
	
	public ReplyMailDBUtils(Context context) {
		super();
		dbHelper = ((QLMobile) context.getApplicationContext()).mailDbHelper;
		writableDb = dbHelper.getWritableDatabase();
		readableDb = dbHelper.getReadableDatabase();
	}

	/**
	 * mailID is left out, so the integer primary key takes a new rowid on each insert; that id is
	 * what deleteReplyMail later matches through Notice.id.
	 */
	public void saveReplyMail(Notice mail) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("time", mail.time);
			cv.put("sender", mail.sender);
			cv.put("receiver", mail.receiver);
			cv.put("title", mail.title);
			cv.put("content", mail.content);
			
			writableDb.insert("ReplyMail", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteReplyMail(Notice mail) {
		try {
			// Deletes through the handle named readableDb; SQLiteOpenHelper returns the already
			// open writable database here, so the delete still writes.
			readableDb.delete(
					"ReplyMail",
					"mailID=?",
					new String[] { "" + mail.id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the matching rows into Notice objects, then copies six fields into new MailContent
	 * objects, leaving the other MailContent fields at their defaults; rows come back in no
	 * defined order, and an empty list means no match.
	 */
	public List<MailContent> queryReplyMails(String sender, String receiver) {
		try {
			StringBuilder sbWhere = new StringBuilder();
			String sql = "";

			sbWhere.append("sender=?").append(" and ")
					.append("receiver=?");
			sql = sbWhere.toString();
			String[] cods = new String[] { sender, receiver };

			List<Notice> replyMails = new ArrayList<Notice>();

			Cursor c = readableDb.query(
					"ReplyMail",
					null,
					sql,
					cods,
					null,
					null,
					null);

			while (c.moveToNext()) {
				Notice replyMail = new Notice();
				int i = -1;
						
				i  = c.getColumnIndex("mailID");        
		        replyMail.id = c.getLong(i);
		        
		        i  = c.getColumnIndex("time");        
		        replyMail.time = c.getString(i);
		        
		        i  = c.getColumnIndex("title");        
		        replyMail.title = c.getString(i);
		        
		        i  = c.getColumnIndex("content");        
		        replyMail.content = c.getString(i);
		        
		        i  = c.getColumnIndex("sender");        
		        replyMail.sender = c.getString(i);
		        
		        i  = c.getColumnIndex("receiver");        
		        replyMail.receiver = c.getString(i);
		        
				replyMails.add(replyMail);
			}
			c.close();
			if (replyMails != null) {
				List<MailContent> mails = new ArrayList<MailContent>();
				for(int i=0;i<replyMails.size();i++){
					Notice replyMail = replyMails.get(i);
					MailContent mail = new MailContent();
					mail.receiver = replyMail.receiver;
					mail.sender = replyMail.sender;
					mail.time = replyMail.time;
					mail.content = replyMail.content;
					mail.mailID = replyMail.id;
					mail.title = replyMail.title;
					mails.add(mail);
				}
				return mails;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Counts with getCount over the same sender and receiver filter that queryReplyMails uses, so
	 * 0 means either no replies or a failure.
	 */
	public int countReplyMails(String sender, String receiver){
		int count = 0;
		
		try {
			String sql = "select * from " + "ReplyMail" + " where "
			+ "sender=?"+" and "
			+ "receiver=?" ;
			Cursor c = readableDb.rawQuery(
					sql,
					new String[] {sender, receiver});
			count = c.getCount();
			c.close();
		} catch (Exception e) {
			count = 0;
			e.printStackTrace();
		}

		return count;
	}
}
