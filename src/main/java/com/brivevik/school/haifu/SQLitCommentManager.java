/*
 * Stores comments in a database through a NoteCommentHelper opened for a given ID. Each comment is
 * turned into a JSONObject and stored as two values: its CommentTime under the Time column and the
 * whole JSON text under json. Reads parse that text back from cursor column 3 into
 * User_comment_litter objects. getInter hands out one shared instance, closing the previous one
 * when a different ID is asked for. The listing methods walk cursors from the helper's ordered raw
 * queries and return empty lists when the table has no rows.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_comment_litter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLitCommentManager {
	/**
	 * Set by every constructor call, so it holds the ID of the most recently created manager;
	 * getInter compares against it to decide whether the shared instance still fits.
	 */
	public static  String SQLNAME_ID="";
	private NoteCommentHelper mm;
	private Cursor table;
	/**
	 * Index 0 is the Time column used for lookups, deletes and the duplicate check; index 1 is the
	 * column holding the full serialized comment.
	 */
	private String[] KEYNAME={"Time","json"};
	public static SQLitCommentManager SQLitNoteManager;
	public  SQLitCommentManager(Context c,String ID){
		SQLNAME_ID=ID;
		mm= NoteCommentHelper.GetCreat(c,ID);
	}
	/**
	 * Switching IDs closes the old instance's helper before a new instance is built, so a manager
	 * obtained for an earlier ID must not be used afterwards. A null ID throws at the equals call.
	 */
	public static SQLitCommentManager getInter(Context c,String ID){
        System.out.println("id="+ID);
		if(!ID.equals(SQLNAME_ID)){
			if(SQLitNoteManager!=null){
				SQLitNoteManager.close();
				SQLitNoteManager=null;
				}
		}
		
		if(SQLitNoteManager==null)
			SQLitNoteManager=new SQLitCommentManager(c,ID);
		return SQLitNoteManager;
		}
	/**
	 * Parses column 3 of every row as JSON. Any parse or conversion failure ends the loop
	 * silently, so the list holds only the rows before the failing one.
	 */
	public  ArrayList<User_comment_litter> getArrayObjectAll(){
		ArrayList<User_comment_litter> mesaageAll=new ArrayList<User_comment_litter>();
		Cursor table=mm.queryAll();
		if(table.getCount()!=0){
			try{
				table.moveToFirst();
				while(!table.isAfterLast()){
					JSONObject a=new JSONObject(table.getString(3));
					User_comment_litter aa=getJSONObjectToUser_commentLitter(a);
					mesaageAll.add(aa);
					table.moveToNext();
				}
			}catch(Exception e){
				
				
			}
			table.close();
		}
		return mesaageAll;
		
	}
	/**
	 * Collects column 1 of every row as a string, in the order queryAll returns them.
	 */
	public  ArrayList<String> getArrayObjectAll_ID(){
		ArrayList<String> mesaageAll=new ArrayList<String>();
		Cursor table=mm.queryAll();
		if(table.getCount()!=0){
			try{
				table.moveToFirst();
				while(!table.isAfterLast()){
		  			 String a=table.getString(1);
		  			 mesaageAll.add(a);
					table.moveToNext();
				}
			}catch(Exception e){
				
				
			}
			table.close();
		}
		return mesaageAll;
		
	}

	
   /**
    * Parses text in the yy/MM/dd HH:mm:ss pattern with a fresh SimpleDateFormat on each call. When
    * parsing fails it returns the current time instead of null, so callers always get a Date.
    */
   public Date getDate(String yytime){
        Date d=null;
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		try {
			d= sdf.parse(yytime);
		} catch (ParseException e) {
		
			e.printStackTrace();
			if(d==null){
			    d=new Date();		
			}
			
	}
		return d;
   }

	/**
	 * Looks up a row with query(_id) and converts its column 1 through getDate into epoch
	 * milliseconds. moveToFirst is not checked, so the id is expected to exist.
	 */
	public long getMessageTime(String _id){

		Cursor ca = mm.query(_id);
		ca.moveToFirst();
		Date ac=getDate(ca.getString(1));
		long id=ac.getTime();
		ca.close();
		return id;

	}



	/**
	 * Matches _id against the Time column and returns null when no row matches. A row whose JSON
	 * cannot be parsed throws JSONException to the caller.
	 */
	public User_comment_litter getMessage(String _id) throws JSONException{
        User_comment_litter aa = null;
		Cursor ca = mm.query(KEYNAME[0], _id);
		if(ca.getCount()>0){
		ca.moveToFirst();
		 JSONObject a=new JSONObject(ca.getString(3));
		 aa=getJSONObjectToUser_commentLitter(a);
		}
		ca.close();
		return aa;
		
	}

	/**
	 * Takes the single row returned by rawQueryh_l(1) and converts its column 1 to milliseconds
	 * via getDate. Like getMessageTime, it needs at least one row.
	 */
	public long getNewMessageTime(){

		Cursor ca = mm.rawQueryh_l(1);
		ca.moveToFirst();
		Date ac=getDate(ca.getString(1));
		long id=ac.getTime();
		ca.close();
		return id;

	}

	
	/**
	 * Reads the same single row as getNewMessageTime, parsed from column 3, and returns null when
	 * the table is empty.
	 */
	public User_comment_litter getNewMessage() throws JSONException{
		User_comment_litter aa=null;
		Cursor ca = mm.rawQueryh_l(1);
		if(ca.getCount()>0){
		ca.moveToFirst();
		 JSONObject a=new JSONObject(ca.getString(3));
		  aa=getJSONObjectToUser_commentLitter(a);
		}
		ca.close();
		return aa;
	}
	/**
	 * Loads up to 100 rows from rawQueryl_h starting at start, but only after getCout confirms the
	 * table is not empty.
	 */
	public  ArrayList<User_comment_litter> getArrayObjectNew(int start){
		ArrayList<User_comment_litter> mesaageAll=new ArrayList<User_comment_litter>();
		int nn=getCout();
		if(nn!=0){
		 Cursor table=mm.rawQueryl_h(100,start);
		 if(table!=null&&table.getCount()!=0){
		      table.moveToFirst();
		      try{
		  	      if (table.moveToFirst()) {
		  		     // i stays 1, so move(i) steps exactly one row forward on each pass until the
		  		     // cursor runs past the last row.
		  		     for (int i = 1; !table.isAfterLast(); ) {
               	         JSONObject a=new JSONObject(table.getString(3));
                          User_comment_litter aa=getJSONObjectToUser_commentLitter(a);
			     	         mesaageAll.add(aa);
			     	         table.move(i);
		  		}
		  	}
	      }catch(Exception e){
				 
	      }
	      table.close();
        }
		}
       return mesaageAll;
	}	
	public  ArrayList<User_comment_litter> getArrayObjectTop(int lenght){
	  return  getArrayObjectTop(lenght, -1);
	
	}
	/**
	 * A start below 1, including the -1 passed by the one-argument overload, picks the rawQueryh_l
	 * overload without an offset. Any start of 1 or more is passed through.
	 */
	public  ArrayList<User_comment_litter> getArrayObjectTop(int lenght,int start){
		 Cursor table;
		if(start<1){
			table=mm.rawQueryh_l(lenght);
		}else{
			table=mm.rawQueryh_l(lenght,start);
		}
		
		ArrayList<User_comment_litter> mesaageAll=new ArrayList<User_comment_litter>();
		int nn=getCout();
		if(nn!=0){
		if(table!=null&&table.getCount()!=0){
		      table.moveToFirst();
		      try{
		  	      if (table.moveToFirst()) {
		  		     for (int i = 1; !table.isAfterLast(); ) {
                 	     JSONObject a=new JSONObject(table.getString(3));
                 	     User_comment_litter aa=getJSONObjectToUser_commentLitter(a);
			     	     mesaageAll.add(aa);
			     	     table.move(i);
		  		     }
		  	    }
	          }catch(Exception e){
				  
	          }
	      table.close();
         }
	    }
		
		return mesaageAll;
	}	
	
	/**
	 * Mirrors getArrayObjectTop but uses rawQueryl_h; a cout below 1 means no offset.
	 */
	public  ArrayList<User_comment_litter> getArrayObjectLast(int lenght,int cout){
		 Cursor table;
		if(cout<1){
			  table=mm.rawQueryl_h(lenght);
		}else{
			  table=mm.rawQueryl_h(lenght,cout);
		}
		ArrayList<User_comment_litter> mesaageAll=new ArrayList<User_comment_litter>();
		int nn=getCout();
		if(nn!=0){
		if(table!=null&&table.getCount()!=0){
	      table.moveToFirst();
	      int count=table.getCount();
	     
	      try{
	  	if (table.moveToFirst()) {
	  		for (int i = 1; !table.isAfterLast(); ) {
                 JSONObject a=new JSONObject(table.getString(3));
                 User_comment_litter aa=getJSONObjectToUser_commentLitter(a);
			     mesaageAll.add(aa);
			     table.move(i);
	  		}
	  	}
      }catch(Exception e){
		  
      }
	 
	      table.close();}
	}
		
		return mesaageAll;
	}	
	/**
	 * A missing CommentTime key throws JSONException before anything is put into the values.
	 */
	public ContentValues creatContentValues(JSONObject a,String ID) throws JSONException{
		ContentValues cv=new ContentValues();
	        cv.put(KEYNAME[0],a.getString("CommentTime"));
	        cv.put(KEYNAME[1], ""+a.toString());
		return cv;
	}
   
	public void insert(JSONObject a,String ID) throws JSONException{
		ContentValues cv=creatContentValues(a,ID);
		mm.insert(cv);
	}
   
    /**
     * Each array element is cast to JSONObject, so a non-object element throws ClassCastException.
     * Elements inserted before it stay in the table.
     */
    public void insert(JSONArray listC,String ID) throws JSONException{
     for(int h=0;h<listC.length();h++){
    	 insert((JSONObject)listC.get(h),ID);
      }
    int cout= getCout();
  }

 
	/**
	 * Deletes rows whose Time column equals name.
	 */
	public void delbyTime(String name){
      mm.delbydname(KEYNAME[0],name);
	}
	
	public int queryExits(String name,String key){
		return mm.queryExits(name,key);
	}
	public int queryIDExits(String id){
	      
			return mm.queryIDExits(id);
	}
	public int getCout(){
				
		    Cursor c=mm.queryAll();
			 int nn=c.getCount();
		     if(c!=null)c.close();
			return nn;
			
	}
	
	/**
	 * Skips the insert when a row with the same comment time already exists, so comment time acts
	 * as the duplicate key. Returns true only when a row was written.
	 */
	public boolean addData(User_comment_litter Data_c,String ID) throws JSONException{
		boolean ishave=false;
		int g=mm.queryExits(KEYNAME[0],""+Data_c.getCommentTime());
	    if(g<=0){
	    	JSONObject aa=getUser_commentToJSONObject(Data_c);
	    	insert(aa,ID);
	    	ishave=true;
	    }
	    return ishave;
	}
	/**
	 * Returns true only when the helper reports a match for the built keys and values and the
	 * update by Time runs. Any exception inside the try yields false.
	 */
	public boolean setUpdata(User_comment_litter Data_c) throws JSONException{
		boolean ishave=true;
		JSONObject aa=getUser_commentToJSONObject(Data_c);
		
		String ss[]={aa.getString(KEYNAME[0]),aa.getString(KEYNAME[1]),aa.toString()};
		
		try{
		int g=mm.queryExits(KEYNAME,ss);
		
		 if(g>0){
		        ContentValues cv=new ContentValues();
		        cv.put(KEYNAME[0],aa.getString(KEYNAME[0]));
		        cv.put(KEYNAME[1],aa.getString(KEYNAME[1]));
		        cv.put(KEYNAME[2],aa.toString());
			    mm.update_name(KEYNAME[0], ""+aa.getString(KEYNAME[0]), cv);
           }else ishave=false;
		}catch (Exception e) {
			ishave=false;
		}
		
			    return ishave;
	}
	/**
	 * Empties the table, then calls releaseMemory on the helper; the helper is not closed here.
	 */
	public void removeAll(){
		mm.clearAll();
		mm.releaseMemory();
	}
	
	
	public  void close(){
	         mm.close();
	}
	/**
	 * The stored name keeps only the text after the last '/': "a/b/c" gives "c". With no slash,
	 * lastIndexOf returns -1, so the whole string is kept.
	 */
	public User_comment_litter getJSONObjectToUser_commentLitter(JSONObject aa) throws JSONException{
		    User_comment_litter item=new User_comment_litter();
		    User_Information_litter kk=new User_Information_litter();
            String fff=aa.getString("HouseholderName");
            fff=fff.substring(fff.lastIndexOf('/')+1);
                kk.setName(fff);
				kk.setUser_ImageSmall(aa.getString("SmallPhoto"));
				kk.setUser_ImageBig(aa.getString("BigPhoto"));
				
				item.setNotUser(kk);
				// CreatimeON is optional: isNull is true for a missing key or a JSON null, and
				// then the item's field is left unset.
				if(!aa.isNull("CreatimeON"))
			    item.setCreatimeON(aa.getString("CreatimeON"));
			    item.setCommentTime(aa.getString("CommentTime"));
	
			    // Type is read as a string and parsed, so a non-numeric value throws
			    // NumberFormatException. Type 1 carries text under Commentq and type 2 a URL under
			    // YinPinUrl; other types get no content field.
			    int type=Integer.parseInt(aa.getString("Type"));
			    
			    item.setType(type);
		     	    switch(type){
				        case 1:
					        item.setCommentText(aa.getString("Commentq"));
					break;
				        case 2:
					        item.setYinPinUrl(aa.getString("YinPinUrl"));
					break;

	      		}
	       return item;
}
	/**
	 * Inverse of getJSONObjectToUser_commentLitter, writing the same keys so a stored comment can
	 * be read back. Only the content key for type 1 or 2 is added.
	 */
	public JSONObject getUser_commentToJSONObject(User_comment_litter c) throws JSONException{
		JSONObject JSONObject_a=new JSONObject();
		JSONObject_a.put("HouseholderName",c.getNotUser().getName());
		JSONObject_a.put("BigPhoto",c.getNotUser().getUser_ImageBig());
		JSONObject_a.put("SmallPhoto",c.getNotUser().getUser_ImageSmall());
		JSONObject_a.put("Type",c.getType());
		JSONObject_a.put("CommentTime",c.getCommentTime());
		JSONObject_a.put("CreatimeON",c.getCreatimeON());
		switch(c.getType()){
		
		case 1:
			JSONObject_a.put("Commentq",c.getCommentText());
			break;
		case 2:
			JSONObject_a.put("YinPinUrl",c.getYinPinUrl());
			break;
		
		}
		return JSONObject_a;
		
		
	
	}
	
}
