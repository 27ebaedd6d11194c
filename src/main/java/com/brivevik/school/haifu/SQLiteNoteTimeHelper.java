/*
 * Keeps time records, each a MessageID with time and style text, in one SQLite table, with the
 * same insert, lookup, count, update and delete operations as the note helper but over three data
 * columns. Each data method gets the database from the SQLiteOpenHelper getters, so onCreate
 * builds the table on first use. The queryExits methods close their cursors, while the other
 * queries hand open cursors to the caller. close and releaseMemory act only once the db field has
 * been set by onCreate or a delete method.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLiteNoteTimeHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "notenumb.db";
	private static String TBL_NAME = "notenumb"; // 表名
	/**
	 * SQLite fills _id; the batch insert supplies MessageID, time and style in that order.
	 */
	private static String CREATE_TBL = " create table notenumb("
			+ "_id integer primary key autoincrement," + "MessageID integer,"
			+ "time text," + "style text)";

	private static SQLiteNoteTimeHelper instance = null;
	private SQLiteDatabase db = null;

	static SQLiteNoteTimeHelper GetCreat(Context context) {
		instance = new SQLiteNoteTimeHelper(context);
		return instance;
	}

	SQLiteNoteTimeHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the row id as a string. The database is closed before returning, so later calls
	 * reopen it through the getter.
	 */
	public String insert(ContentValues values) {
		String id = "";
		SQLiteDatabase db = getWritableDatabase();
		long rowId = db.insert(TBL_NAME, null, values);
		id = id + rowId;
		db.close();
		return id;

	}

	/**
	 * Each entry must be a value list for MessageID, time and style that is already quoted as SQL,
	 * e.g. "3,'08:00','x'". The entries are joined with union all into one INSERT ... SELECT that
	 * runs inside a transaction. The returned string is always empty, not a row id.
	 */
	public String insert(ArrayList<String> strlist) {
		String id = "";

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String str = "insert into " + TBL_NAME + " (MessageID ,time , style) select ";
		for (int i = 0; i < strlist.size(); i++) {
			if (i == 0) {
				str = str + strlist.get(i);
			} else {
				str = str + " union all select " + strlist.get(i);
			}
		}
		db.execSQL(str);
		db.setTransactionSuccessful();
		db.endTransaction();
		return id;
	}

	/**
	 * Unlike the note helper, exceptions from opening or querying reach the caller here.
	 */
	public Cursor queryAll() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TBL_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public Cursor query(String id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TBL_NAME, null, "_id=?",
				new String[] { id }, null, null, null);
		return cursor;
	}

	public Cursor query(String keyname, String name) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TBL_NAME, null, keyname + "=?",
				new String[] { name }, null, null, null);
		return cursor;
	}

	/**
	 * With two keys the loop runs zero times and the if adds the second key, so ["time","style"]
	 * gives "time=? and style=? ".
	 */
	public Cursor query(String[] keyname, String[] name) {
		SQLiteDatabase db = getReadableDatabase();
		String strname = "";
		strname = strname + keyname[0] + "=? ";
		for (int i = 1; i < keyname.length - 1; i++) {
			strname = strname + "and " + keyname[i] + "=? ";
		}
		if (keyname.length > 1)
			strname = strname + "and " + keyname[keyname.length - 1] + "=? ";
		Cursor cursor = db.query(TBL_NAME, null, strname, name, null, null,
				null);
		return cursor;
	}

	public int queryExits(String keyname, String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TBL_NAME, null, keyname + "=?",
				new String[] { name }, null, null, null);
		int Count = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return Count;
	}

	/**
	 * Yields -1 when the array lengths differ; otherwise it yields the number of rows that match
	 * all key/value pairs.
	 */
	public int queryExits(String[] keyname, String[] name) {
		if (keyname.length == name.length) {
			SQLiteDatabase db = getReadableDatabase();
			String strname = "";
			strname = strname + keyname[0] + "=? ";
			for (int i = 1; i < keyname.length - 1; i++) {
				strname = strname + "and " + keyname[i] + "=? ";
			}
			if (keyname.length > 1)
				strname = strname + "and " + keyname[keyname.length - 1] + "=? ";
			Cursor cursor = db.query(TBL_NAME, null, strname, name, null, null,
					null);
			int count = cursor.getCount();
			if (cursor != null) {
				cursor.close();
			}
			return count;
		} else {
			return -1;
		}

	}

	/**
	 * Gives 1 when a row with this _id exists and 0 otherwise, since _id is the primary key.
	 */
	public int queryIDExits(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TBL_NAME, null, "_id=?", new String[] { id },
				null, null, null);
		return cursor.getCount();
	}

	public void update_id(String ID, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TBL_NAME, cv, "_id=?", new String[] { ID });
	}

	public void update_name(String keyname, String name, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		int is = db.update(TBL_NAME, cv, keyname + "=?", new String[] { name });
		System.out.println("修改数据：is=" + is);
	}

	/**
	 * Updates the rows that match every key/value pair, with name[i] bound to keyname[i], and
	 * prints how many rows changed.
	 */
	public void update_name(String[] keyname, String[] name, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		String strname = "";
		strname = strname + keyname[0] + "=? ";
		for (int i = 1; i < keyname.length; i++) {
			strname = strname + "and " + keyname[i] + "=? ";
		}
		int is = db.update(TBL_NAME, cv, strname, name);
		System.out.println("修改数据：is=" + is);
	}

	public void delbydname(String keyname, String name) {
		db = getWritableDatabase();
		db.delete(TBL_NAME, keyname + "=?", new String[] { name });
	}

	public void delbyid(String id) {
		db = getWritableDatabase();
		db.delete(TBL_NAME, "_id=?", new String[] { id });
	}

	/**
	 * A null where clause deletes every row but keeps the table.
	 */
	public void clearAll() {
		db = getWritableDatabase();
		db.delete(TBL_NAME, null, null);
	}

	/**
	 * SQLiteDatabase.releaseMemory is static and frees memory that SQLite can spare; the call is
	 * skipped until db is set.
	 */
	public void releaseMemory() {
		if (db != null) {
			SQLiteDatabase.releaseMemory();
		}
	}

	@Override
	public void close() {
		if (db != null) {
			SQLiteDatabase.releaseMemory();
			this.db.close();
		}
	}

}
