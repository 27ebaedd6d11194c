/*
 * Opens a writable database through MessageSaveSQlit as soon as it is constructed and keeps the
 * handle in db.
 */
package com.brivevik.school.haifu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库存储
 *
 */
public class MessageSaveManager {
	private MessageSaveSQlit mSQlit;
	private SQLiteDatabase	db;
    public MessageSaveManager(Context mContext){
    	mSQlit = new MessageSaveSQlit(mContext);
    	db = mSQlit.getWritableDatabase();
    }
}
