/*
 * Caches chat messages in a database opened through MessageHelper for a given ID, one column per
 * field listed in KEYNAME rather than as JSON. creatContentValues writes a User_comment_chat into
 * those columns, and creatUser_comment reads a cursor row back by fixed position, looking up the
 * three trailing name columns by name. Inserts are keyed on MessageID and skip ids already
 * present. The positional insert overloads rebuild the whole table: they read every message,
 * splice the new ones into the list, clear the table and write the list back in order.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivevik.school.haifu.data.User_comment_chat;

import java.util.ArrayList;

public class SQLitManager {
	private MessageHelper mm;
	/**
	 * Column names in write order. creatContentValues fills index n from the matching getter, and
	 * reads expect MessageID at cursor column 1, one past its index here.
	 */
	private String[] KEYNAME={"MessageID","BeforeMessageID","UserName","ConnectionPersonID","ConnectionPersonPicture","BigConnectionPersonPicture","Type","MessageTime","Video","VideoPicture","Picture","PictureBig","YinPinUrl","Message","UserNameS","UserCallcn","UserCallen"};
	public SQLitManager(Context c,String ID){
		mm=MessageHelper.GetCreat(c,ID);
	}

	/**
	 * Converts every row from queryAll in cursor order, calling moveToPosition for each index.
	 */
	public  ArrayList<User_comment_chat> getArrayObjectAll(){
		ArrayList<User_comment_chat> mesaageAll=new ArrayList<User_comment_chat>();
		Cursor table=mm.queryAll();
		if(table.getCount()!=0){
			if (table.moveToFirst()) {
				for (int i = 0; i < table.getCount(); i++) {
					table.moveToPosition(i);
					User_comment_chat aa=creatUser_comment(table);
					mesaageAll.add(aa);
				}
			}
			table.close();
		}
		return mesaageAll;
	}	

	/**
	 * Returns the integer in column 1 of the row found by query(_id). moveToFirst is not checked,
	 * so the row must exist.
	 */
	public int getMessageID(String _id){

        Cursor ca = mm.query(_id);
		ca.moveToFirst();
		int id=ca.getInt(1);
		ca.close();
		return id;

	} 
	/**
	 * Reads column 1 of the single row that rawQueryh_l returns for MessageID with a limit of 1.
	 */
	public int getNewMessageID(){ 

		Cursor ca = mm.rawQueryh_l(KEYNAME[0],1);
		ca.moveToFirst(); 
		int id=ca.getInt(1);
		ca.close();
		return id;

	}
	
		
		
		
	/**
	 * Reads up to 100 rows from rawQueryl_h on MessageID starting at start. move(1) advances one
	 * row per pass because i never changes.
	 */
	public  ArrayList<User_comment_chat> getArrayObjectNew(int start){
		ArrayList<User_comment_chat> mesaageAll=new ArrayList<User_comment_chat>();
		int nn=getCout();
		if(nn!=0){
		 Cursor table=mm.rawQueryl_h(KEYNAME[0],100,start);
		 if(table!=null&&table.getCount()!=0){
	      table.moveToFirst();
	     
	  	if (table.moveToFirst()) {
	  		for (int i = 1; !table.isAfterLast(); ) {
               User_comment_chat aa=creatUser_comment(table);
			     mesaageAll.add(aa);
			     table.move(i);
	  		}
	  	}
	 
	      table.close();}
	}
       return mesaageAll;
	}	

	public  ArrayList<User_comment_chat> getArrayObjectTop(int lenght){
	  return  getArrayObjectTop(lenght, -1);
	
	}
	/**
	 * Only exactly -1 selects the overload without an offset; 0 and other negatives are passed
	 * through as start.
	 */
	public  ArrayList<User_comment_chat> getArrayObjectTop(int lenght,int start){
		 Cursor table;
	if(start==-1){
			table=mm.rawQueryh_l(KEYNAME[0],lenght);
		}else{
			table=mm.rawQueryh_l(KEYNAME[0],lenght,start);
		}
		
		ArrayList<User_comment_chat> mesaageAll=new ArrayList<User_comment_chat>();
		
		int nn=getCout();
		if(nn!=0){
		if(table!=null&&table.getCount()!=0){
	      table.moveToFirst();
	  	if (table.moveToFirst()) {
	  		for (int i = 1; !table.isAfterLast(); ) {
               User_comment_chat aa=creatUser_comment(table);
			     mesaageAll.add(aa);
			     table.move(i);
	  		}
	  	}
	 
	      table.close();}
		}
		
		return mesaageAll;
	}	
	/**
	 * A cout of exactly -1 selects rawQueryl_h without an offset; other values are passed through.
	 */
	public  ArrayList<User_comment_chat> getArrayObjectLast(int lenght,int cout){
		 Cursor table;
		if(cout==-1){
			  table=mm.rawQueryl_h(KEYNAME[0],lenght);
		}else{
			  table=mm.rawQueryl_h(KEYNAME[0],lenght,cout);
		}
		ArrayList<User_comment_chat> mesaageAll=new ArrayList<User_comment_chat>();
		int nn=getCout();
		if(nn!=0){
		if(table!=null&&table.getCount()!=0){
	      table.moveToFirst();
	     
          if (table.moveToFirst()) {
	  		for (int i = 1; !table.isAfterLast(); ) {
               User_comment_chat aa=creatUser_comment(table);
			     mesaageAll.add(aa);
			     table.move(i);
	  		}
		 }
	      table.close();}
	}
		
		return mesaageAll;
	}	
	
	/**
	 * Every field is written regardless of type, so the content columns of other types hold
	 * whatever the object carries.
	 */
	public ContentValues creatContentValues(User_comment_chat c){
		ContentValues cv=new ContentValues();
	    
	    int k=c.getMID();
	    cv.put(KEYNAME[0], k);
	    k=c.getBeforeMID();
	    cv.put(KEYNAME[1], k);
	  	cv.put(KEYNAME[2], c.getName());
	    k=c.getFID();
	    cv.put(KEYNAME[3], k);
	    cv.put(KEYNAME[4], c.getUser_ImageSmall());
	    cv.put(KEYNAME[5], c.getUser_ImageBig());
	    cv.put(KEYNAME[6], c.getType());
	    cv.put(KEYNAME[7],c.getCommentTime());
	    cv.put(KEYNAME[8], c.getVideoUrl());
	    cv.put(KEYNAME[9], c.getVideoImageUrl());
	    cv.put(KEYNAME[10], c.getImageSmallUrl());
	    cv.put(KEYNAME[11], c.getImageBigUrl());
        cv.put(KEYNAME[12], c.getYinPinUrl());
        cv.put(KEYNAME[13], c.getCommentText());
        cv.put(KEYNAME[14], c.getNameS());
        cv.put(KEYNAME[15], c.getUserCallcn());
        cv.put(KEYNAME[16], c.getUserCallen());
		return cv;
	}
    /**
     * Reads by position, each column one past its KEYNAME index, and prints column 0. Column 8
     * fills both the creation and comment time. Type picks the content: 2 reads text from column
     * 14, 1 the image pair from 11 and 12, 3 the video pair from 10 and 9, and 4 the audio URL
     * from 13; other types get none.
     */
    public User_comment_chat creatUser_comment(Cursor c){
    	System.out.println(c.getString(0));
		User_comment_chat at=new User_comment_chat();
		at.setMID(c.getInt(1));
		at.setBeforeMID(c.getInt(2));
		at.setName(c.getString(3));
		at.setFID(c.getInt(4));
		at.setUser_ImageSmall(c.getString(5));
		at.setUser_ImageBig(c.getString(6));
		at.setType(c.getInt(7));
		at.setCreatimeON(c.getString(8));
		at.setCommentTime(c.getString(8));
		String ss=null;
		switch(at.getType()){
		case 2:
			at.setCommentText(c.getString(14));
			break;
		case 1:
			ss=c.getString(11);
			at.setImage(ss,c.getString(12));
			break;
		case 3:
			at.setVideo(c.getString(10),c.getString(9));
			break;
		case 4:
			at.setYinPinUrl(c.getString(13));		
			break;
		
		}
			
		// These three columns are found by name and skipped when the cursor lacks them, because
		// getColumnIndex then returns -1.
		if(c.getColumnIndex(KEYNAME[14])!=-1)
		at.setNameS(c.getString(c.getColumnIndex(KEYNAME[14])));
		if(c.getColumnIndex(KEYNAME[15])!=-1)
			at.setUserCallcn(c.getString(c.getColumnIndex(KEYNAME[15])));
		if(c.getColumnIndex(KEYNAME[16])!=-1)
			at.setUserCallen(c.getString(c.getColumnIndex(KEYNAME[16])));
				return at;
			
		
	}

	/**
	 * Writes nothing when a row with the same MessageID already exists.
	 */
	public void insert(User_comment_chat nn){
		int cou=mm.queryExits(KEYNAME[0],""+nn.getMID());
		if(cou<=0){
			ContentValues cv=creatContentValues(nn);
			mm.insert(cv);
		}
	}
	
	
	/**
	 * Column 0 of the row whose MessageID is mID is used as a one-based list position. If it holds
	 * 3, the message goes to list index 2 when isBeforMessage is true, or to index 3 otherwise.
	 * The table is then cleared and refilled from the list; since reinsertion skips repeated
	 * MessageIDs, a message whose id is already present keeps only its first occurrence. Nothing
	 * changes when mID is not found.
	 */
	public void insert(User_comment_chat nn,int mID,boolean isBeforMessage){
		ArrayList<User_comment_chat> messageall=getArrayObjectAll();
		
		Cursor ex=mm.query(KEYNAME[0], ""+mID);

		if(ex!=null&&ex.getCount()!=0){
			
			ex.moveToFirst();
		    if(isBeforMessage)
		    messageall.add(ex.getInt(0)-1, nn);
		    else messageall.add(ex.getInt(0), nn);
		    ex.close();
		    mm.clearAll();
			mm.releaseMemory();
		    insert(messageall);
		    int cout= getCout();
		 }
		
	}
	/**
	 * Inserts each message in list order, skipping ids already stored.
	 */
	public void insert(ArrayList<User_comment_chat> listC){
	 for(User_comment_chat nn:listC){
		 insert(nn);
	  }
	int cout= getCout();
	}
    /**
     * All new messages are added at the same index x, so each one pushes the previous one back.
     * Inserting a then b at x=2 ends with b at 2 and a at 3, the reverse of their given order.
     */
    public void insert(ArrayList<User_comment_chat> nn,int mID,boolean isBeforMessage){
	
		ArrayList<User_comment_chat> messageall=getArrayObjectAll();
				
		Cursor ex=mm.query(KEYNAME[0],""+mID);
		if(ex!=null&&ex.getCount()!=0){
			ex.moveToFirst();
			int x=ex.getInt(0);
			ex.close();
			if(isBeforMessage)x--;
			for(User_comment_chat c:nn){
				messageall.add(x,c);
			}
			mm.clearAll();
			mm.releaseMemory();
			insert(messageall);
			int cout= getCout();
			}
	}
	/**
	 * Deletes rows whose MessageID equals name.
	 */
	public void delbyMID(String name){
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
	 * Runs the same MessageID check as insert, so the result tells whether a row was written.
	 */
	public boolean addData(User_comment_chat Data_c){

		boolean ishave=false;
		int g=mm.queryExits(KEYNAME[0],""+Data_c.getMID());
	    if(g<=0){
	    	
	    	insert(Data_c);
	    	ishave=true;
	    	//检测到没有存在的就插入
	    }
	    return ishave;
	}
	/**
	 * Matches on the first 14 KEYNAME columns, with values built from the object in the same
	 * order. Only when the helper reports a match is the row with this MessageID overwritten with
	 * all columns; otherwise it returns false.
	 */
	public boolean setUpdata(User_comment_chat nn){
		boolean ishave=true;
		String ss[]={""+nn.getMID(),""+nn.getBeforeMID(),nn.getName(),""+nn.getFID(),nn.getUser_ImageSmall(),nn.getUser_ImageBig(),""+nn.getType(),nn.getCommentTime(),nn.getVideoUrl(),nn.getVideoImageUrl(),nn.getImageSmallUrl(),nn.getImageBigUrl(),nn.getYinPinUrl(),nn.getCommentText()};
		
		
		int g=mm.queryExits(KEYNAME,ss);
		
		 if(g>0){
        ContentValues cv=creatContentValues(nn);
			    mm.update_name(KEYNAME[0], ""+nn.getMID(), cv);
			    
          }else ishave=false;
			    return ishave;
	}
	public  void close(){
	         mm.close();

	}
  
}
