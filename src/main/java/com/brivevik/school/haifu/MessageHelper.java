/*
 * Stores message rows in one SQLite table per id, with its own database file, through an
 * SQLiteOpenHelper subclass. GetCreat rewrites the static database name, table name and create
 * statement for the given id and then constructs the helper, which copies the table name and
 * create statement into instance fields. Inserts, queries, updates and deletes all address that
 * captured table. Query methods return open cursors to the caller, while the delete methods and
 * close share the db field.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// 数据库类
public class MessageHelper extends SQLiteOpenHelper {

	/**
	 * Static and overwritten by GetCreat, so each later construction uses the database name from
	 * the most recent GetCreat call.
	 */
	private static String DB_NAME = "message1.db";

	private static String TBL_NAME = "message1";// 表明

	/**
	 * Default create statement for the table "message1"; GetCreat replaces it with an id-suffixed
	 * version.
	 */
	private static String CREATE_TBL = " create table message1"
			+ "(_id integer primary key autoincrement,"
			+ "MessageID integer,BeforeMessageID integer,UserName text,ConnectionPersonID integer,ConnectionPersonPicture text,BigConnectionPersonPicture text,Type integer,MessageTime text,Video text "
			+ ",VideoPicture text,Picture text,PictureBig text "
			+ ",YinPinUrl text,Message text,UserNameS text,UserCallcn text,UserCallen text) ";// 创建SQL语句

	/**
	 * Set by onCreate only when the database file is first created, otherwise lazily by the delete
	 * methods; close and releaseMemory act only when it is set.
	 */
	private SQLiteDatabase db;
	/**
	 * Copied from the statics at construction, so a later GetCreat for another id does not
	 * redirect an existing helper.
	 */
	private final String tblName = TBL_NAME;
	private final String createTbl = CREATE_TBL;

	/**
	 * For id "7" the helper opens "message1_7.db" and works on table "message1_7"; the statics
	 * must be set before the constructor runs because the constructor and field initializers read
	 * them.
	 */
	static MessageHelper GetCreat(Context c, String id) {
		DB_NAME = "message1_" + id + ".db";
		TBL_NAME = "message1_" + id;
		CREATE_TBL = " create table message1_" + id
				+ "(_id integer primary key autoincrement,"
				+ "MessageID integer,BeforeMessageID integer,UserName text,ConnectionPersonID integer,ConnectionPersonPicture text,BigConnectionPersonPicture text,Type integer,MessageTime text,Video text "
				+ ",VideoPicture text,Picture text,PictureBig text "
				+ ",YinPinUrl text,Message text,UserNameS text,UserCallcn text,UserCallen text) ";
		
			MessageHelper mh = new MessageHelper(c);
		return mh;
	}

	MessageHelper(Context c) {
		// Schema version 1 with no cursor factory; onUpgrade is empty, so raising the version
		// would not alter the table.
		super(c, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(createTbl);// 调用创建表的sql语句
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert as a string, which is "-1" when the insert
	 * fails.
	 */
	public String insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		String id = db.insert(tblName, null, values) + "";
		db.close();// 关闭数据库
		return id;
	}

	/**
	 * Each element must be a comma-separated list of 17 values in the column order of the insert
	 * statement; all rows go in through one statement inside a transaction.
	 */
	public String insert(ArrayList<String> strlist) {
		String id = "";
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		String str = "insert into " + tblName + " (MessageID ,BeforeMessageID ,UserName ,ConnectionPersonID ,ConnectionPersonPicture ,BigConnectionPersonPicture ,Type ,MessageTime ,Video  ,VideoPicture ,Picture ,PictureBig  ,YinPinUrl ,Message ,UserNameS ,UserCallcn ,UserCallen ) select ";
		for (int i = 0; i < strlist.size(); i++) {
			if (i == 0) {
				str += strlist.get(i);
			} else {
				// Elements after the first are appended directly after "select", so they must
				// begin with whitespace to form valid SQL.
				str += "union all select" + strlist.get(i);
			}
		}
		db.execSQL(str);
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		// The returned id is always the empty string; the inserted row ids are not read back.
		return id;
	}

	/**
	 * Returns every row of the table; the caller must close the cursor.
	 */
	public Cursor queryAll() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(tblName, null, null, null, null, null, null);
		return c;
	}

	public Cursor query(String id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(tblName, null, "_id=?", new String[] { id }, null,
				null, null);
		return c;
	}
	
	public Cursor query(String keyname, String name) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(tblName, null, keyname +"=?", new String[] { name },
				null, null, null);
		return c;
	}

	/**
	 * Returns up to numb rows whose keyname value is at most id, highest first, for example id 50
	 * and numb 20 gives rows 50 down to 31 when all exist.
	 */
	public Cursor rawQueryh_l(String keyname, int numb, int id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + tblName + " where " +keyname +" <= "+id + " order by "
				+keyname+ " desc limit  " + numb;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Returns up to numb rows whose keyname value is greater than id, with no ORDER BY, so row
	 * order is whatever SQLite returns.
	 */
	public Cursor rawQueryl_h(String keyname, int numb, int id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + tblName + " where " +keyname+" > "+ id+ " limit  "
				+ numb ;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	public Cursor rawQueryh_l(String keyname,int numb) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + tblName + " order by "
				+keyname+ " desc limit " + numb;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public Cursor rawQueryl_h(String keyname,int numb) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + tblName +" limit "+numb;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Counts rows where keyname equals name and closes the cursor before returning the count.
	 */
	public int queryExits(String keyname, String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tblName, null, keyname +"=?", new String[] { name },
				null, null, null);
		int Count = cursor.getCount();
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return Count;
	}

	/**
	 * Every key except the last is matched with "=" and the last with "<>"; keys {a,b,c} give "a=?
	 * and b=? and c<>? ", and a single key {a} gives "a=? and a<>? ". A length mismatch between
	 * keys and values returns -1.
	 */
	public int queryExits(String[]keyname ,String[] name) {
		if(keyname.length==name.length){
		SQLiteDatabase db = getReadableDatabase();
		String strname = "";
		strname += keyname[0] + "=? ";
		for (int i = 1; i < keyname.length-1; i++) {
			strname += "and " + keyname[i] + "=? ";
		}
		strname += "and " + keyname[keyname.length-1] + "<>? ";
		Cursor cursor = db.query(tblName, null, strname, name,
				null, null, null);
		int Count = cursor.getCount();
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return Count;
		}else{
			return -1;
		}
	}	
	public int queryIDExits(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tblName, null, "_id=?", new String[] { id },
				null, null, null);
		return cursor.getCount();
	}

	public void update_id(String ID, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(tblName, cv, "_id=?", new String[] { ID });
	}
	public void update_name(String keyname,String name, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(tblName, cv, keyname+"=?", new String[] { name });
	}

	/**
	 * The db field is reused across deletes and is only closed by close().
	 */
	public void delbydname(String keyname, String name) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(tblName, keyname+"=?", new String[]{name});
	}

	public void delbyid(String id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(tblName, "_id=?", new String[] { id });
	}

	public void clearAll() {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(tblName, null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void releaseMemory() {
		if (db != null) {
			SQLiteDatabase.releaseMemory();
		}
	}

	public void close() {
		if (db != null) {
			SQLiteDatabase.releaseMemory();
			db.close();
		}
	}
}
