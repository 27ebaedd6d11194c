/*
 * SQLite helper for the "skill" table in skill.db, with name, desc and rating text columns. Rows
 * are grouped by desc and can be looked up by desc or by row id. It also checks for duplicate
 * names within a group and updates or deletes rows. Most methods open their own database handle;
 * the `db` field is used only by `onCreate`, `delbydesc` and `close`.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 封装Skill检索数据
 */
public class RSkillDBHelper extends SQLiteOpenHelper {
	private static final String TBL_NAME = "skill";
	private static final String DB_NAME = "skill.db";
	private static final String CREATE_TBL = " create table  " + TBL_NAME
			+ "(_id integer primary key autoincrement"
			+ ",name text,desc text,rating text) ";
	/**
	 * Set in `onCreate` and by `delbydesc`; this is the only handle that `close()` closes.
	 */
	private SQLiteDatabase db;

	RSkillDBHelper(Context c) {
		// Schema version 2; `onUpgrade` is empty, so an upgrade changes no tables.
		super(c, DB_NAME, null, 2);
	}

	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_TBL);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, values);
		db.close();
	}

	/**
	 * The cursor is returned open, and the caller must close it.
	 */
	public Cursor query(String Desc) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TBL_NAME, null, "desc=?", new String[] { Desc },
				null, null, null);
		return c;
	}

	public Cursor querybyid(String id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TBL_NAME, null, "_id=?", new String[] { id }, null,
				null, null);
		return c;
	}

	/**
	 * Counts rows with the same name and desc but a different `_id`, so passing the id of the row
	 * being edited lets it keep its own name; 0 means no duplicate.
	 */
	public int queryExits(String Name, String Desc, String ID) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TBL_NAME, null,
				"name=? and desc=? and _id<>?", new String[] { Name, Desc, ID },
				null, null, null);
		return cursor.getCount();
	}

	public void delbydesc(String Desc) {
		// Reopens a writable handle when none is cached or the cached one has been closed.
		if (db == null || !db.isOpen())
			db = getWritableDatabase();
		db.delete(TBL_NAME, "desc=?", new String[] { Desc });
	}

	public void update(String ID, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TBL_NAME, cv, "_id=?", new String[] { ID });
	}

	@Override
	public void close() {
		if (db != null)
			db.close();
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
