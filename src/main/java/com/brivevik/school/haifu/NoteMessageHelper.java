/*
 * Keeps JSON payloads together with MessageID and classid columns in a per-id SQLite database.
 * GetCreat sets the static database name, table name and create statement for the id, then
 * constructs the helper; the constructor copies the table name and create statement into final
 * fields, so each helper keeps the table it was built for even after a later GetCreat with another
 * id. Insert, query, update and delete methods each fetch a database from the open helper and work
 * on that table. Queries return open cursors the caller must close, and the paging queries take a
 * column name to compare and order by.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NoteMessageHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "message.db";
    private static String TBL_NAME = "message";
    private static String CREATE_TBL = " create table message(_id integer primary key autoincrement,MessageID integer,classid integer,json text)";
    private SQLiteDatabase db;
    /**
     * Copied from the static field when the object is built, which fixes this instance's table for
     * its whole life.
     */
    private final String tblName = TBL_NAME;
    private final String createTbl = CREATE_TBL;

    static NoteMessageHelper GetCreat(Context context, String id) {
        // For example, id "3" gives the file message_3.db and the table message_3.
        DB_NAME = "message_" + id + ".db";
        TBL_NAME = "message_" + id;
        CREATE_TBL = " create table message_" + id + "(_id integer primary key autoincrement,MessageID integer,classid integer,json text)";
        return new NoteMessageHelper(context);
    }

    NoteMessageHelper(Context context) {
        // The version is fixed at 1; onCreate runs only on the first open of a new file.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db=db;
        // Uses the instance copy, so the table matches tblName even if the statics have changed
        // since construction.
        db.execSQL(createTbl);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入单条数据
     */
    public String insert(ContentValues values){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the new row id as text, or "-1" when SQLite's insert fails.
        String s=""+db.insert(tblName,null,values);
        db.close();
        return s;
    }

    /**
     * 插入多条数据
     */
    public String insert(ArrayList<String> strlist){
        String s="";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();  //手动设置开始事务
        // Each element supplies MessageID, classid and json, e.g. "12,3,'{}' ", and must end in
        // whitespace when another element follows, since "union all select" is appended right
        // after it. The returned string is always empty.
        String str="insert into "+ tblName +" (MessageID ,classid ,json) select ";
        for (int i=0;i<strlist.size();i++){
            if(i==0){
                str=str+strlist.get(i);
            }else{
                str=str+"union all select"+strlist.get(i);
            }
        }
        db.execSQL(str);
        db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();        //处理完成
        return s;
    }

    /**
     * 查询全部数据
     */
    public Cursor queryAll(){
        // The caller owns the returned cursor and must close it.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(tblName, null, null, null, null, null, null);
        return c;
    }

    /**
     * 按条件查询数据
     */
    public Cursor query(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(tblName, null, "_id=?", new String[]{id}, null, null, null);
        return c;
    }

    /**
     * 按条件查询数据
     */
    public Cursor query(String keyname,String name){
        SQLiteDatabase db = this.getWritableDatabase();
        // keyname is spliced in as a column name; only name is bound.
        Cursor c = db.query(tblName, null, keyname+"=?", new String[]{name}, null, null, null);
        return c;
    }

    /**
     * 按行数的一段范围查询数据 ，从id点开始
     */
    public Cursor rawQueryh_l(String keyname, int numb, int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // With keyname "MessageID", id 100 and numb 10, this returns up to 10 rows with MessageID
        // below 100, highest first; keyname is inserted into the SQL text as is.
        return db.rawQuery("select * from "+ tblName +" where "+keyname+" < "+id+" order by "+keyname+" desc limit  "+numb,null);
    }

    /**
     * 按行数的一段范围查询数据
     */
    public Cursor rawQueryl_h(String keyname, int numb, int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows whose keyname column exceeds id, at most numb; the query sets no order.
        return db.rawQuery("select * from "+ tblName +" where "+keyname+" > "+id+" limit  "+numb,null);
    }

    /**
     * 按行数的一段范围倒序查询数据
     */
    public Cursor rawQueryh_l(String keyname, int numb){
        SQLiteDatabase db = this.getWritableDatabase();
        // The numb rows with the highest keyname values, highest first.
        return db.rawQuery("select * from "+ tblName +" order by "+keyname+" desc limit "+numb,null);
    }

    /**
     * 按行数的一段范围查询数据
     */
    public Cursor rawQueryl_h(String keyname, int numb){
        SQLiteDatabase db = this.getWritableDatabase();
        // The first numb rows in the table's own order.
        return db.rawQuery("select * from "+ tblName +" limit "+numb,null);
    }

    /**
     * 根据字段查询是否存在
     */
    public int queryExits(String keyname, String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String where=keyname+"=?";
        Cursor cursor = db.query(tblName, null, where, new String[]{name}, null, null, null);
        // Returns the number of matching rows, 0 when none; the cursor is closed here.
        int Count= cursor.getCount();
        if (cursor != null){
            cursor.close();
        }
        return Count;
    }

    /**
     * 根据多个字段查询是否存在
     */
    public int queryExits(String[] keyname, String[] name){
        if(keyname.length==name.length){
            SQLiteDatabase db = this.getReadableDatabase();
            String strname="";
            // Builds "k0=? and … and kLast<>? ", so all keys but the last must equal their values
            // and the last must differ; mismatched array lengths return -1.
            strname=strname+keyname[0]+"=? ";
            for(int i=1;i<keyname.length-1;i++){
                strname=strname+"and "+keyname[i]+"=? ";
            }
            strname=strname+"and "+keyname[keyname.length-1]+"<>? ";
            Cursor cursor = db.query(tblName, null, strname,name , null, null, null);
            int Count= cursor.getCount();
            if (cursor != null){
                cursor.close();
            }
            return Count;
        }
        return -1;
    }
    /**
     * 根据ID组件查询是否存在
     */
    public int queryIDExits(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor=db.query(tblName,null,"_id=?",new String[]{id},null,null,null);
        // Returns 0 or 1, since _id is the primary key.
        return cursor.getCount();
    }

    /**
     * 根据ID更新数据()
     */
    public void update_id(String ID,ContentValues cv){
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tblName,cv,"_id=?",new String[]{ID});
    }

    /**
     * 根据字段更新数据()
     */
    public void update_name(String keyname,String name,ContentValues cv){
        SQLiteDatabase db = this.getWritableDatabase();
        // is holds the number of rows changed, which is printed to standard output.
        int is =db.update(tblName,cv,keyname+"=?",new String[]{name});
        System.out.println("修改数据：is="+is);
    }

    /**
     * 根据字段名删除指定数据
     */
    public void delbydname(String keyname, String name){
        // Stored in the field so that close can later close this connection.
        db = this.getWritableDatabase();
        db.delete(tblName, keyname+"=?", new String[]{name});
    }

    /**
     * 删除指定ID的数据
     */
    public void delbyid(String id){
        db = this.getWritableDatabase();
        db.delete(tblName, "_id=?", new String[]{id});
    }
    /**
     * 清空所有数据
     */
    public void clearAll(){
        db = this.getWritableDatabase();
        db.delete(tblName, null, null);
    }

    /**
     *释放内存
     */
    public void releaseMemory(){
        if(db!=null){
            // SQLiteDatabase.releaseMemory is static and acts on the whole process, not on this
            // connection.
            SQLiteDatabase.releaseMemory();
        }
    }
    /**
     *关闭连接
     */
    @Override
    public void close(){
        if(db!=null){
            SQLiteDatabase.releaseMemory();
            // Closes only the connection held in db; insert closes its own connection itself.
            db.close();
        }
    }
}
