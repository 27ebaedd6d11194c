/*
 * Stores rubric headers in header.db as rows of id, name and desc; RCreate0Activity queries desc
 * by class id. Most methods open their own database handle. delbyid and close use the handle
 * cached in the db field, which is set in onCreate or on the first delete.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RHeaderDBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "header.db";
	private final static String TBL_NAME = "header";
	private static final int DB_VERSION = 2;
	
	private SQLiteDatabase db; 
	
	private final static String CREATE_TBL = " create table  "+TBL_NAME+
											"(_id integer primary key autoincrement," +
											"name text," +
											"desc text) "; 
	
	RHeaderDBHelper(Context c){ 
		super(c, DB_NAME, null, DB_VERSION); 
	}
	public void onCreate(SQLiteDatabase db) { 
		this.db = db; 
		db.execSQL(CREATE_TBL); 
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	}
	
	/**
	 * Returns the new row id as text, or "-1" when SQLiteDatabase.insert fails.
	 */
	public String insert(ContentValues values){ 
		SQLiteDatabase db = this.getWritableDatabase(); 
		String id = db.insert(TBL_NAME, null, values)+"";
		db.close();
		return id; 
	}
	
	/**
	 * The returned cursor is still open, and the caller must close it.
	 */
	public Cursor query(String Desc){ 
		SQLiteDatabase db = this.getWritableDatabase(); 
		Cursor c = db.query(TBL_NAME, null, "desc=?", new String[]{Desc}, null, null, null);
		return c;
	}
	/**
	 * Counts the rows that have this name and desc, leaving out row ID, so a row being renamed is
	 * not matched against itself.
	 */
	public int queryExits(String Name, String Desc,String ID){
		 SQLiteDatabase db = this.getReadableDatabase();
		 Cursor cursor = db .query(TBL_NAME, null, "name=? and desc=? and _id<>?", new String[]{Name, Desc,ID}, null, null, null);
		 return cursor.getCount();
	}
	
	public void delbyid(String ID){ 
		if(db == null){
			db = this.getWritableDatabase();
		}
		db.delete(TBL_NAME, "_id=?", new String[]{ID});
	}
	public void update(String ID,ContentValues cv){
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TBL_NAME, cv, "_id=?", new String[]{ID});
	}
	
	public void close(){ 
		if(db != null){ 
			db.close(); 
		} 
	} 
}
