/*
 * Stores saved accounts in the "account" table of account.db and gives insert, query, update and
 * delete helpers for it. Most methods get a database handle from SQLiteOpenHelper on each call.
 * The query methods return open cursors that the caller must read and close. The delete methods
 * reuse the db field, which is filled on first use.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AcountDBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "account.db";
	private static final String TBL_NAME = "account";
	/**
	 * Callers read columns by position in this order: 0 _id, 1 name, 2 uaccount, 3 pwd, 4 uid, 5
	 * ltime.
	 */
	private static final String CREATE_TBL = " create table  "+TBL_NAME+"(_id integer primary key autoincrement,name text,uaccount text,pwd text,uid text,ltime text) ";

	private SQLiteDatabase db;

	AcountDBHelper(Context c){
		// Schema version 2; onUpgrade does nothing, so an existing table is kept unchanged on
		// upgrade.
		super(c,DB_NAME,null,2);
	}

	public void onCreate(SQLiteDatabase db) { 
		this.db = db;  
		db.execSQL(CREATE_TBL);
	}

	public void onUpgrade(SQLiteDatabase _db,int _oldVersion,int _newVersion){
 
	}

	//插入资料
	public String insert(ContentValues values){
		//获取数据库对象
		SQLiteDatabase db=getWritableDatabase();
		//执行插入操作
		String id = "" + db.insert(TBL_NAME, null, values);
		//关闭数据对象
		db.close();
		return id;
	}

	//查询所有
	public Cursor query(){
		//获取了数据库对象
		SQLiteDatabase db=getWritableDatabase();
		// ltime is a text column, so "desc" sorts by string comparison, newest first only if the
		// stored strings sort that way.
		Cursor c= db.query(TBL_NAME, null, null, null, null, null, "ltime desc");
		return c;
	}
	public Cursor query(String ID){

		SQLiteDatabase db=getWritableDatabase();
		Cursor c= db.query(TBL_NAME, null,  "_id=?", new String[]{ID}, null, null, "ltime desc");
		return c;
	}
	
	public int queryExits(String ID){

		SQLiteDatabase db=getReadableDatabase();
		Cursor cursor = db.query("account", null, "uid=?", new String[]{ID}, null, null, null); 
		// Returns how many rows have this uid; zero means the account is not yet saved.
		return cursor.getCount();
	}
	public void delbyuid(String ID){
		if(db==null)db =getWritableDatabase();
		db.delete(TBL_NAME, "uid=?", new String[]{ID});
	}
	public void delbyid(String ID){
		if(db==null)db =getWritableDatabase();
		db.delete(TBL_NAME, "_id=?", new String[]{ID});
	}
	/**
	 * Matches rows by uid, not by _id, so every row with that uid gets the new values.
	 */
	public void update(String ID, ContentValues cv)
	{
		SQLiteDatabase db=getWritableDatabase();
		db.update(TBL_NAME, cv, "uid=?",new String[]{ID});
	}


	/**
	 * Closes only the cached db field; handles opened inside other methods are not touched.
	 */
	public void close(){
		if(db!=null)db.close();
	}


}
