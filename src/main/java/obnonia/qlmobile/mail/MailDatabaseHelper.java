/*
 * Opens the app's mail database, message.db, and creates four tables on first use: inbox, reply,
 * sent and broker. Every table is created with "if not exists", so the upgrade path can rerun the
 * same create methods and then try to add each newer column one by one. Adding a column that
 * already exists fails inside addColumn, which prints the error and moves on. Both the create and
 * the upgrade path run in a transaction and write the schema version before committing.
 */
package obnonia.qlmobile.mail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import obnonia.qlmobile.tools.Logger;

public class MailDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = MailDatabaseHelper.class.getSimpleName();
    /**
     * Copied from the constructor argument so onCreate can write it into the database file.
     */
    private int version = 1;

    public MailDatabaseHelper(Context context, int version) {
       	super(context, "message.db", null, version);
    	this.version=version;
    }
    
    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db) {
		Logger.infoWithTag(TAG, "-------------onCreate-------------");
    	// The tables are created inside one transaction, so they are committed together with the
    	// version number.
    	db.beginTransaction();
		createMailTable(db);
		createReplyMailTable(db);
		createSendedMailTable(db);
		createBrokerTable(db);
		
		db.setVersion(version);
		Logger.infoWithTag(TAG, "onCreate--->db version = "+ db.getVersion());
		db.setTransactionSuccessful();
		db.endTransaction();
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.infoWithTag(TAG, "-------------onUpgrade-------------");
		Logger.infoWithTag(TAG, "onUpgrade--->oldVersion = " + oldVersion
				+ ", newVersion = " + newVersion);
		// When oldVersion is not below newVersion, for example 3 to 3, the method logs and returns
		// without touching the schema.
		if (oldVersion >= newVersion) {
			Logger.errorWithTag(TAG,
					"onUpgrade--->oldVersion>=newVersion, not upgrade!");
			return;
		}

		db.beginTransaction();
		// Each step first creates its table if it is absent and then adds any columns a table from
		// an older version lacks.
		addMailContentColumns(db);
		ensureReplyMailTable(db);
		ensureSendedMailTable(db);
		addBrokerColumns(db);
		
		db.setVersion(newVersion);
		Logger.infoWithTag(TAG, "onUpgrade--->db version = "
				+ db.getVersion());
		db.setTransactionSuccessful();
		db.endTransaction();
	}
    
    /**
     * This column list must match toContentValues and cursorToMail in MailDBUtils; a column
     * missing here makes cursorToMail fail on every read.
     */
    private void createMailTable(SQLiteDatabase db){
    	StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("create table if not exists  ").append("MAILCONTENT")
				.append("( ")
				.append("mailID integer primary key , ")
				.append("sourceID integer,")
				.append("userID text,")
				.append("sender text,")
				.append("receiver text,")
				.append("receiver_withGroupID text,")				
				.append("time text,")
				.append("title text,")
				.append("content text,")
				.append("hasRead bit,")
				.append("typeid integer,")
				.append("sourcemail text,")
				.append("goldcode text,")
				.append("producttype text,")
				.append("ext1 text,")
				.append("taskid text,")
				.append("taskstatus integer")
				.append(" )");
		db.execSQL(sqlStr.toString());
	}	
    
    private void createReplyMailTable(SQLiteDatabase db){
    	StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("create table if not exists  ").append("ReplyMail")
			.append("( ")
			.append("mailID integer primary key,")
			.append("sender  text,")
			.append("receiver text,")
			.append("time text,")
			.append("title text,")
			.append("content text")
			.append(" )");	
		db.execSQL(sqlStr.toString());
    }
    
    /**
     * Has the same columns as MAILCONTENT, so both tables share one field mapping in MailDBUtils.
     */
    private void createSendedMailTable(SQLiteDatabase db){
    	StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("create table if not exists  ").append("MAILCONTENT_Sended")
				.append("( ")
				.append("mailID integer primary key , ")
				.append("sourceID integer,")
				.append("userID text,")
				.append("sender text,")
				.append("receiver text,")
				.append("receiver_withGroupID text,")				
				.append("time text,")
				.append("title text,")
				.append("content text,")
				.append("hasRead bit,")
				.append("typeid integer,")
				.append("sourcemail text,")
				.append("goldcode text,")
				.append("producttype text,")
				.append("ext1 text,")
				.append("taskid text,")
				.append("taskstatus integer")
				.append(" )");
		db.execSQL(sqlStr.toString());
	}
    
    private void createBrokerTable(SQLiteDatabase db){
    	StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("create table if not exists  ").append("BROKER")
				.append("( ")
				.append("brokerID text primary key,")
				.append("brokerName text,")
				.append("gender text,")
				.append("mobilePhoneNum text,")
				.append("phoneNum text,")
				.append("QQNum text,")	
				.append("MSNNum text,")	
				.append("qxID text,")
				.append("occupation text,")
				.append("qxAddress text,")
				.append("ifReceive bit,")
				.append("isGroup bit,")
				.append("isOnline bit,")
				.append("firstAlphabet text,")
				.append("type integer")
				.append(" )");
		db.execSQL(sqlStr.toString());
	}	
    
    /**
     * createMailTable covers a database with no MAILCONTENT at all; on a freshly created table
     * each alter then fails because the column already exists, and the error is skipped.
     */
    private void addMailContentColumns(SQLiteDatabase db){
    	createMailTable(db);

    	addColumn(db, "MAILCONTENT", "typeid", "integer");
    	addColumn(db, "MAILCONTENT", "sourcemail", "text");
    	addColumn(db, "MAILCONTENT", "goldcode", "text");
    	addColumn(db, "MAILCONTENT", "producttype", "text");
    	addColumn(db, "MAILCONTENT", "ext1", "text");
    	addColumn(db, "MAILCONTENT", "taskid", "text");
    	addColumn(db, "MAILCONTENT", "taskstatus", "integer");
    }
    
    private void ensureReplyMailTable(SQLiteDatabase db) {
        createReplyMailTable(db);
    }
    
    private void ensureSendedMailTable(SQLiteDatabase db) {
        createSendedMailTable(db);
    }
    
    private void addBrokerColumns(SQLiteDatabase db) {
        createBrokerTable(db);
        
        addColumn(db, "BROKER", "isGroup", "bit");
        addColumn(db, "BROKER", "isOnline", "bit");
        addColumn(db, "BROKER", "firstAlphabet", "text");
        addColumn(db, "BROKER", "type", "integer");
    }
    
	/**
	 * Catches each failure, so a column that already exists does not stop the rest of the upgrade.
	 */
	private void addColumn(SQLiteDatabase db, String table, String column,
			String type) {
		try {
			db.execSQL(buildAlterSql(table, column, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, ("BROKER", "type", "integer") gives "alter table BROKER add column type
	 * integer".
	 */
	private String buildAlterSql(String table, String column, String type) {
		String sql = String.format("alter table %s add column %s %s", table, column, type);
		return sql;
	}
}
