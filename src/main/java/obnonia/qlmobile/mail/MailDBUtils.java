/*
 * Wraps the app's shared mail SQLite database behind one lazily created instance, reading and
 * writing the inbox table MAILCONTENT and the sent table MAILCONTENT_Sended. Both database handles
 * come from the helper held by the application object, so the constructor needs an application
 * context of that type. Writes go through toContentValues and reads come back through
 * cursorToMail, which together define how MailContent fields map to columns, with category stored
 * in userID. Saving, updating or deleting a single inbox mail broadcasts the action "mailsChange",
 * and both save paths trim a user's mails once their count passes 200. Most methods catch
 * exceptions, print them and return null, 0 or nothing.
 */
package obnonia.qlmobile.mail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels.BrokerInfo;
import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.tools.Logger;

/**
 * 本类主要实现了mail数据库的操作
 */
public class MailDBUtils {
	public static final String TAG = MailDBUtils.class.getSimpleName();
	/**
	 * Built by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static MailDBUtils instance = null;

	private MailDatabaseHelper dbHelper; 
	/**
	 * Both handles are opened in the constructor and reused by every method.
	 */
	private SQLiteDatabase writableDb = null;
	private SQLiteDatabase readableDb = null;
	/**
	 * Kept to send the "mailsChange" broadcasts.
	 */
	private Context context;
	
	private MailDBUtils(Context context){
		Logger.errorWithTag(TAG,"MailDBUtils---start");
		this.context = context;
		// 获取数据库
		dbHelper = ((QLMobile) context.getApplicationContext()).mailDbHelper;
		// Opening the database here runs the helper's onCreate or onUpgrade when needed, so the
		// tables exist before any query runs.
		writableDb = dbHelper.getWritableDatabase();
		readableDb = dbHelper.getReadableDatabase();
		Logger.errorWithTag(TAG,"MailDBUtils---end");
	}
	
	public static MailDBUtils getInstance(Context context) {
		// The first caller's context fixes the instance for the rest of the process.
		if (instance == null){
			instance = new MailDBUtils(context);
		}
		return instance;
	}
	
    /** 插入邮件到数据库*/
    public void saveMail(MailContent mailContent) {
    	// A duplicate mailID makes SQLiteDatabase.insert return -1 without throwing, so the count
    	// check and the broadcast still run.
    	try{
			ContentValues cv = toContentValues(mailContent);
			//插入 数据库
			writableDb.insert("MAILCONTENT", null, cv);
			
			int count = countMails(mailContent.category);
			// The count is taken after the insert and keyed by category, which is stored as
			// userID; at 201 rows one delete brings the user back to 200.
			if (count>200) {
				//如果邮件数量已经超过200，把时间最早的一封邮件删除
				deleteLatestMail(mailContent.category);
			}
			// Receivers registered for the action "mailsChange" learn that the inbox changed, even
			// when nothing was trimmed.
			Intent notifyIntent = new Intent("mailsChange");    
			context.sendBroadcast(notifyIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * 得到本用户按时间排序的第一封邮件
	 * @param userId        邮箱用户
	 * @return MailContent  对应邮件内容
	 */
	public MailContent getLatestMail(String userId){		
		MailContent mail;
		
		try {
			String t = "userID=?";
			
			// Ordered by time descending as text, so the first row is the newest; the ordering is
			// lexical, e.g. "2024-1-9" sorts after "2024-1-10".
			Cursor c = readableDb.query("MAILCONTENT",
									null,
									t,
									new String[]{ userId },
									null,
									null,
									"time desc");

			// With no rows for userId, reading from the unpositioned cursor throws and the catch
			// returns null.
			c.moveToFirst();

			mail = cursorToMail(c);
			
			c.close();
		} catch (Exception e) {
			mail = null;
			e.printStackTrace();
		}

        return mail;        
	}
	
	/**
	 * Runs the same newest-first query as getLatestMail but reads only the mailID column of the
	 * first row.
	 */
	public long getLatestMailId(String userId){
		long maxId = 0;
		try {
			String t = "userID=?";
			
			Cursor c = readableDb.query("MAILCONTENT",
									null,
									t,
									new String[]{ userId },
									null,
									null,
									"time desc");

			c.moveToFirst();

			// Returns the id of the latest-time row; 0 means no mail or a read failure.
			maxId = c.getLong(c.getColumnIndex("mailID"));
			
			c.close();
		} catch (Exception e) {
			maxId = 0;
			e.printStackTrace();
		}

        return maxId;
	}
	
	/**
	 * Returns the mail with the smallest time text for userId, or null when the user has none;
	 * deleteLatestMail uses it to choose the mail to drop.
	 */
	public MailContent getFirstMail(String userId){		
		MailContent mail;
		
		try {
			String t = "userID=?";
			
			Cursor c = readableDb.query("MAILCONTENT",
									null,
									t,
									new String[]{ userId },
									null,
									null,
									"time");

			// Unlike getLatestMail, an empty result is checked here instead of being left to
			// throw.
			if (!c.moveToFirst()) {
				mail = null;
			}else {
				mail = cursorToMail(c);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		}

        return mail;
	}	

        
    /**
     * Builds "select * from MAILCONTENT where userID=? and k1=? ..." with one placeholder for each
     * map entry, binds userId first and then each value's toString, and returns the rows newest
     * first by time text; an empty list means no match and null means the query failed.
     */
    public List<MailContent> queryMails(String userId, Map<String, Object> map) {
    	List<MailContent> mails = null;

    	try {
    		String keyTitle = null;
    		int key_size = 0;
    		StringBuilder sbWhere = new StringBuilder();
    		Cursor c = null;
    		String sql = "";
    		sbWhere.append("select * from ").append("MAILCONTENT").append(" where ").append("userID=?");
    		String[] cods;
    		// A null map gives only the userID filter; an empty map gives the same SQL with a
    		// one-element argument array.
    		if (map != null) {
    			//获取查询条件 key 的数量
    			key_size = map.size();
    			cods = new String[key_size+1];
    			cods[0]=userId;
    			int index = 0;
    			while (index < key_size) {
    				//添加 sql 条件
    				sbWhere.append(" and ");
    				// Keys are written into the SQL as text, so each must be a MAILCONTENT column
    				// name; for example, {hasRead=0} adds " and hasRead=?" and binds "0".
    				keyTitle = map.keySet().toArray()[index].toString();
    				// A null map value throws here, and the method returns null.
    				cods[index+1] = map.get(keyTitle).toString();
    				sbWhere.append(keyTitle+"=?");				
    				index++;
    			}				
    		}else {
    			cods = new String[]{userId};
    		}
    		sbWhere.append(" order by ").append("time").append(" desc ");			
    		sql = sbWhere.toString();
    		c = readableDb.rawQuery(sql, cods);

    		mails = new ArrayList<MailContent>();

    		while (c.moveToNext()) {
    			mails.add(cursorToMail(c));
    		}
    		c.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		mails = null;
    	}
    	return mails;
    }
    
	/**
	 * Sorts the result of queryMails in memory by comparing getTime() strings, so the order is
	 * lexical; when the query fails, null is passed through unsorted.
	 */
	public List<MailContent> queryMailsSorted(String userId, final boolean descending) {
		List<MailContent> mails = queryMails(userId, null);
		if (mails != null) {
			Collections.sort(mails, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					MailContent mail1 = (MailContent) arg0;
					MailContent mail2 = (MailContent) arg1;
					if (descending)
						return (mail2.getTime().compareTo(mail1.getTime()));
					else
						return (mail1.getTime().compareTo(mail2.getTime()));
				}
			});
		}
		return mails;
	}	
	
	/**
	 * Unread means hasRead holds 0, which is what toContentValues writes for read=false; rows come
	 * back in no defined order.
	 */
	public List<MailContent> queryUnreadMails(String userId) {
		List<MailContent> mailContent = null;

		try {
			String t = "userID=?" + " and "
					+ "hasRead=?";
			Cursor c = readableDb.query("MAILCONTENT",
									null,
									t,
									new String[]{ userId, "0" },
									null,
									null,
									null);

			mailContent = new ArrayList<MailContent>(); 
			while (c.moveToNext()) {
				mailContent.add(cursorToMail(c));
			}

			c.close();
			Logger.errorWithTag("getMail", "noReadMail" + mailContent.toString());
		} catch (Exception e) {
			mailContent = null;
			e.printStackTrace();
		}

		return mailContent;
	}

	/**
	 * Deletes by mailID and broadcasts even when no row matched; a null mail throws into the
	 * catch, so nothing is broadcast.
	 */
	public void deleteMail(MailContent mailContent) {
		try {

			writableDb.delete("MAILCONTENT",
					"mailID=?",
					new String[] { "" + mailContent.mailID });
			
			Intent notifyIntent = new Intent("mailsChange");    
			context.sendBroadcast(notifyIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites every mapped column of the row whose mailID matches, including mailID itself with
	 * the same value; if no row matches, nothing changes but the broadcast still goes out.
	 */
	public void updateMail(MailContent mailContent) {
		try {
			ContentValues cv = toContentValues(mailContent);
			//更新
			writableDb.update("MAILCONTENT", cv,
	                "mailID=?",
	                new String[]{ "" + mailContent.mailID });

			Intent notifyIntent = new Intent("mailsChange");    
			context.sendBroadcast(notifyIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts by running a full-row query and reading the cursor's getCount, so 0 means either no
	 * mails or a failure.
	 */
	public int countMails(String userId) {
		int count = 0;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("MAILCONTENT").append(" where ");
			String where = "userID=?";

			Cursor c = readableDb.query("MAILCONTENT",
		            null,
		            where,
		            new String[]{userId},
		            null, null, null);

			count = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}
	
	/**
	 * Uses the same filter as queryUnreadMails, but counts the rows instead of building objects.
	 */
	public int countUnreadMails(String userId) {
		int count = 0;

		try {
			String t = "userID=?" + " and "
					+ "hasRead=?";
			Cursor c = readableDb.query("MAILCONTENT",
									null,
									t,
									new String[]{ userId, "0" },
									null,
									null,
									null);
			
			count = c.getCount();

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}
    
    /**
     * Deletes each mail by mailID without a broadcast; an exception stops the loop, and deletions
     * already made stay because no transaction wraps them.
     */
    public void deleteMails(List<MailContent> mails) {
		try {
			int size = mails.size();
			for (int i = 0; i < size; i++) {
				MailContent mailContent = mails.get(i);
				writableDb.delete("MAILCONTENT",
						"mailID=?",
						new String[] { "" + mailContent.mailID });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Removes the user's mail with the earliest time, found through getFirstMail, and broadcasts
	 * through deleteMail; when the user has no mails, the null result is absorbed there.
	 */
	public void deleteLatestMail(String userId){
		try {
			MailContent mail = getFirstMail(userId);
			deleteMail(mail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
    /**
     * Counts unread rows for userId whose sender equals broker.brokerID.
     */
    public int countUnreadFromSender(String userId, BrokerInfo broker){
		String sql = "select * from " + "MAILCONTENT" + " where "
		+ "userID=?"+" and "+ "sender=?"+" and "+"hasRead=?";
		// Unlike the other counters this has no try/catch; a null
		// broker throws to the caller.
		Cursor c = readableDb
				.rawQuery(
						sql,
						new String[] {userId, broker.brokerID, "0"});
		int count = c.getCount();
		c.close();
		return count;
	}
    
    /**
     * Lets SQLite compute count(*) and reads its single result column instead of loading rows; the
     * elapsed milliseconds are logged.
     */
    public int countMailsFromSender(String userId, BrokerInfo broker){
    	int count = 0;
    	
    	try {
    		long start = System.currentTimeMillis();
    		StringBuffer sql = new StringBuffer();
			sql.append("select count(*) from ").append("MAILCONTENT").append(" where ");	
			sql.append("userID=?").append(" and ");
			sql.append("sender=?");
			String []  cods=new String[]{userId, broker.brokerID};

			Cursor c = readableDb.rawQuery(sql.toString(), cods);        
			
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
			long end = System.currentTimeMillis();
			Logger.errorWithTag("readTime", "time:"+(end-start));
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}
    
    public String getLatestTimeFromSender(String userId, BrokerInfo broker){
    	String latestTime = null;
    	
    	try {
			// Filters on receiver rather than userID and sorts all matching time strings newest
			// first; with no match, get(0) throws and the method returns null.
			String where = "receiver=?"+" and "+
			"sender=?";
			String []  cods=new String[]{userId, broker.brokerID};
			Cursor c = readableDb.query(
			    			"MAILCONTENT",
			                null,
			                where,
			                cods,
			                null, null, null);         
			List<MailContent> mails = new ArrayList<MailContent>();

			while (c.moveToNext()) {
				mails.add(cursorToMail(c));
			}
			c.close();
			Collections.sort(mails, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					MailContent mail1 = (MailContent) arg0;
					MailContent mail2 = (MailContent) arg1;
					return mail2.time.compareTo(mail1.time);
				}
			});
			latestTime = mails.get(0).time;
		} catch (Exception e) {
			e.printStackTrace();
			latestTime = null;
		}

		return latestTime;
	}
    
    /**
     * Matches on receiver and exact title and takes the first row in the database's own order; no
     * match gives null through the caught exception.
     */
    public MailContent getMailByTitle(String userId, String title){
    	MailContent mail;
    	try{
			String where = "receiver=?"+" and "+
			"title=?";
			String []  cods=new String[]{userId, title};
			Cursor c = readableDb.query(
					"MAILCONTENT",
	                null,
	                where,
	                cods,
	                null, null, null);
			c.moveToFirst();   
			mail = cursorToMail(c);			
			c.close();
		} catch (Exception e) {
			mail = null;
			e.printStackTrace();
		}

		return mail;
	}

	/**
	 * Defines the field-to-column mapping that cursorToMail reverses; several fields go to columns
	 * with other names, such as category to userID, read to hasRead and priority to typeid. A null
	 * mail returns null.
	 */
	private ContentValues toContentValues(MailContent mail){
		if (mail==null) {
			Logger.errorWithTag(TAG, "getMailContentValue--->mail==null");
			return null;
		}
		
		ContentValues values = new ContentValues();		
		// 内容数据
        values.put("mailID", mail.mailID);
        values.put("sender", mail.sender);
        values.put("sourceID", mail.sourceID);
        values.put("title", mail.title);
        values.put("content", mail.content);
        values.put("time", mail.time);
        values.put("receiver", mail.receiver);
        values.put("receiver_withGroupID", mail.signature);
        values.put("userID", mail.category);
        values.put("hasRead", mail.read);
        values.put("typeid", mail.priority);
        values.put("sourcemail", mail.attachment);
        values.put("goldcode", mail.url);
        values.put("producttype", mail.extra);
        values.put("ext1", mail.remark);
        values.put("taskid", mail.footer);
        values.put("taskstatus", mail.status);
        
        return values;
	}
	
	/** 数据库游标转mailContent对象*/
	private MailContent cursorToMail(Cursor c){
		// Reads the row the cursor is on, so the caller must position it first; a column the table
		// lacks makes getColumnIndex return -1 and the getter throw, which the callers' catches
		// turn into null.
		if (c==null) {
			Logger.errorWithTag(TAG, "getMailContent--->c==null!");
			return null;
		}
		
		MailContent mailContent = new MailContent();
		int i = -1;
				
		i  = c.getColumnIndex("mailID");        
        mailContent.mailID = c.getLong(i);
        
        i  = c.getColumnIndex("sourceID");        
        mailContent.sourceID = c.getLong(i);
        
        i  = c.getColumnIndex("title");        
        mailContent.title = c.getString(i);
        
        i  = c.getColumnIndex("content");        
        mailContent.content = c.getString(i);
        
        i  = c.getColumnIndex("time");        
        mailContent.time = c.getString(i);
        
        i  = c.getColumnIndex("sender");        
        mailContent.sender = c.getString(i);
        
        i  = c.getColumnIndex("receiver");        
        mailContent.receiver = c.getString(i);
        
        i  = c.getColumnIndex("receiver_withGroupID");        
        mailContent.signature = c.getString(i);
        
        i  = c.getColumnIndex("userID");        
        mailContent.category = c.getString(i);
        
        i  = c.getColumnIndex("hasRead");
        // Any positive stored value counts as read.
        mailContent.read = (c.getInt(i)>0);
        
        i  = c.getColumnIndex("typeid");
        mailContent.priority = (c.getInt(i));
        
        i  = c.getColumnIndex("sourcemail");
        mailContent.attachment = c.getString(i);
        
        i  = c.getColumnIndex("goldcode");
        mailContent.url = c.getString(i);
        
        i  = c.getColumnIndex("producttype");
        mailContent.extra = c.getString(i);
        
        i  = c.getColumnIndex("ext1");
        mailContent.remark = c.getString(i);
        
        i  = c.getColumnIndex("taskid");        
        mailContent.footer = c.getString(i);
        
        i  = c.getColumnIndex("taskstatus");
        mailContent.status = (c.getInt(i));
        
        return mailContent;
	}
	
	/**
	 * Counts rows in the sent table the same way countMails counts the inbox; saveSendedMail uses
	 * it for its limit check.
	 */
	public int countSendedMails(String userId) {
		int count = 0;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("MAILCONTENT_Sended").append(" where ");
			String where = "userID=?";

			Cursor c = readableDb.query("MAILCONTENT_Sended",
		            null,
		            where,
		            new String[]{userId},
		            null, null, null);

			count = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}
	
	/**
	 * Counts every row in the sent table, whatever its userID.
	 */
	public int countAllSendedMails() {
		int count = 0;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("MAILCONTENT_Sended");
			
			Cursor c = readableDb.query("MAILCONTENT_Sended",
		            null,
		            null,
		            null,
		            null, null, null);

			count = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}

	/**
	 * Applies the same in-memory sort as queryMailsSorted to the result of querySendedMails.
	 */
	public List<MailContent> querySendedMailsSorted(String userId, final boolean descending) {
		List<MailContent> mails = querySendedMails(userId, null);
		if (mails != null) {
			Collections.sort(mails, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					MailContent mail1 = (MailContent) arg0;
					MailContent mail2 = (MailContent) arg1;
					if (descending)
						return (mail2.getTime().compareTo(mail1.getTime()));
					else
						return (mail1.getTime().compareTo(mail2.getTime()));
				}
			});
		}
		return mails;
	}
    
    /**
     * Unlike deleteMail, deletions from the sent table send no broadcast.
     */
    public void deleteSendedMails(List<MailContent> mails) {
		try {
			int size = mails.size();
			for (int i = 0; i < size; i++) {
				MailContent mailContent = mails.get(i);
				writableDb.delete("MAILCONTENT_Sended",
						"mailID=?",
						new String[] { "" + mailContent.mailID });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Uses the same query builder as queryMails against MAILCONTENT_Sended, with the same key and
     * value rules.
     */
    public List<MailContent> querySendedMails(String userId, Map<String, Object> map) {
    	List<MailContent> mails = null;

    	try {
    		String keyTitle = null;
    		int key_size = 0;
    		StringBuilder sbWhere = new StringBuilder();
    		Cursor c = null;
    		String sql = "";
    		sbWhere.append("select * from ").append("MAILCONTENT_Sended").append(" where ").append("userID=?");
    		String[] cods;
    		if (map != null) {
    			//获取查询条件 key 的数量
    			key_size = map.size();
    			cods = new String[key_size+1];
    			cods[0]=userId;
    			int index = 0;
    			while (index < key_size) {
    				//添加 sql 条件
    				sbWhere.append(" and ");
    				keyTitle = map.keySet().toArray()[index].toString();
    				cods[index+1] = map.get(keyTitle).toString();
    				sbWhere.append(keyTitle+"=?");				
    				index++;
    			}				
    		}else {
    			cods = new String[]{userId};
    		}
    		sbWhere.append(" order by ").append("time").append(" desc ");			
    		sql = sbWhere.toString();
    		c = readableDb.rawQuery(sql, cods);

    		mails = new ArrayList<MailContent>();

    		while (c.moveToNext()) {
    			mails.add(cursorToMail(c));
    		}
    		c.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		mails = null;
    	}
    	return mails;
    }
	
	/** 插入发件邮件到数据库*/
    public void saveSendedMail(MailContent mailContent) {
    	// Unlike saveMail, this sends no broadcast and trims in one bulk delete.
    	try{
			ContentValues cv = toContentValues(mailContent);
			//插入 数据库
			writableDb.insert("MAILCONTENT_Sended", null, cv);
			
			int count = countSendedMails(mailContent.category);
			// querySendedMails returns rows newest first, so subList(200, count) holds everything
			// after the newest 200; with 203 rows it deletes the three with the earliest time
			// text. If the list is shorter than count, subList throws and the catch absorbs it.
			if (count>200) {
				//发件数量超过200时，删除该用户发件中时间最早的邮件
				deleteSendedMails(querySendedMails(mailContent.category, null).subList(200, count));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
}
