/*
 * SQLite helper for messagesave.db. The database has one table, messagesave, with an autoincrement
 * _id and text MessageID and json columns. The schema version is 1, and onUpgrade does nothing.
 */
package com.brivevik.school.haifu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存消息的数据库（MessageSaveManager 使用）
 */
public class MessageSaveSQlit extends SQLiteOpenHelper {

	private static final String DB_NAME = "messagesave.db";

	private static final String CREATE_TBL = " create table messagesave"
			+ "(_id integer primary key autoincrement,MessageID text,json text) ";

	public MessageSaveSQlit(Context c) {
		// The null factory selects the default cursor. onCreate runs the first time the database
		// is opened for reading or writing.
		super(c, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
