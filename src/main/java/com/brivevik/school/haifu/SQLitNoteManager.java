/*
 * Stores feed items as JSON text rows through NoteMessageHelper and converts between those rows
 * and User_comment object graphs. A static getInter keeps one shared instance per database ID and
 * closes the previous instance when a different ID is asked for. Most read methods take a Cursor
 * from the helper, parse column index 3 of each row as JSON and build a User_comment through
 * getJSONObjectToUser_comment. That method hands comments, reactions, pictures, video and file
 * sections to the add/set helpers. Writes run the other way through getUser_commentToJSONObject
 * and its out helpers, then creatContentValues maps the FID, class id and JSON text onto the three
 * KEYNAME columns.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_SendMessage;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_comment_litter;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.data.User_tweet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLitNoteManager {

	/**
	 * Database helper that every query goes through; close() sets it to null, and getInter treats
	 * a null helper as a signal to build a new instance.
	 */
	private NoteMessageHelper mm;
	/**
	 * ID of the database the shared instance was opened for; getInter compares each requested ID
	 * against it.
	 */
	public static String SQLNAME_ID = "";
	/**
	 * Column names used when building ContentValues and query conditions: index 0 is the message
	 * key, 1 the class id, 2 the JSON text. Cursors are read by position instead, with the JSON at
	 * index 3, so the getString/getInt indices here depend on the helper's column order.
	 */
	private String [] KEYNAME = new String[]{"MessageID","classid","json"};
	private Cursor table;
	/**
	 * Current user's RID; addPhizArray compares each reaction's RID with it, so it must be set
	 * through setRID before parsing for the user's own reaction to be picked out.
	 */
	String MRID = "";
	public void setRID(String rid){
		MRID = rid;
	}
	
	
	public static SQLitNoteManager SQLitNoteManager = null;
	/**
	 * Example: getInter(ctx,"A") and then getInter(ctx,"B"): "B" differs from SQLNAME_ID "A", so
	 * the "A" instance is closed and dropped, a new one is built and SQLNAME_ID becomes "B".
	 * Asking again for the same ID returns the existing instance. ID must not be null, because
	 * equals is called on it.
	 */
	public static SQLitNoteManager getInter(Context mContext,String ID){
		
		if(!ID.equals(SQLNAME_ID)){
			if(SQLitNoteManager!=null){
				SQLitNoteManager.close();
				SQLitNoteManager = null;
				System.gc();
			}
		}
		
		// This also covers an instance whose close() was called directly, because close leaves mm
		// null while the static field still points at it.
		if(SQLitNoteManager==null||SQLitNoteManager.mm==null){
			SQLNAME_ID = ID;
			SQLitNoteManager = new SQLitNoteManager(mContext, ID);
		}
		
		
		return SQLitNoteManager;
	}
	
	/**
	 * A public constructor, so a caller can build an instance outside getInter; that path does not
	 * update SQLNAME_ID or the shared field.
	 */
	public SQLitNoteManager(Context mContext,String ID) {
		mm = NoteMessageHelper.GetCreat(mContext, ID);
	}
	
	/**
	 * Returns every stored row parsed into a User_comment, in the order queryAll yields them. If
	 * any row fails to parse, the loop stops and the items parsed so far are returned.
	 */
	public ArrayList<User_comment> getArrayObjectAll(){
		ArrayList<User_comment> arry = new ArrayList<User_comment>();
		
		Cursor mCursor = mm.queryAll();
		
		if(mCursor.getCount()==0){
			return arry;
		}

		try {
			mCursor.moveToFirst();
		while(!mCursor.isAfterLast()){
			// Column index 3 holds the stored JSON text for the row.
			String message = mCursor.getString(3);
			JSONObject Object = new JSONObject(message);
			
			User_comment chat = getJSONObjectToUser_comment(Object);
			arry.add(chat);
			mCursor.moveToNext();
		}
		
		
		}catch (Exception e) {
			
		}
		mCursor.close();
		
		return arry;
	}
	/**
	 * Collects column index 1 of every row as a string, in queryAll order, without parsing any
	 * JSON.
	 */
	public ArrayList<String> getArrayObjectAll_ID(){
		ArrayList<String> arry = new ArrayList<String>();
		
		Cursor mCursor = mm.queryAll();
		
		if(mCursor.getCount()==0){
			return arry;
		}

		try {
			mCursor.moveToFirst();
		while(!mCursor.isAfterLast()){
			String message = mCursor.getString(1);
			arry.add(message);
			mCursor.moveToNext();
		}
		
	
		}catch (Exception e) {
			
		}
		mCursor.close();
		
		return arry;
	}
	/**
	 * 通过ID查询消息ID
	 * @param messageID
	 * @return
	 */
	public int getMessageID(String messageID){
	// The result of moveToFirst is not checked, so a row for messageID must exist; the value comes
	// from column index 1 read as an int.
	Cursor mCursor = mm.query(messageID);
	mCursor.moveToFirst();
	int id = mCursor.getInt(1);
	mCursor.close();
	 return id;
	}
	
	/**
	 * 通过消息ID获取消息
	 * @param messageID
	 * @return
	 */
	public User_comment  getMessage(String messageID) throws JSONException{
		// Matches on the KEYNAME[0] column and returns null when no row matches. Unlike the list
		// readers, this lets a JSONException from malformed stored JSON reach the caller.
		Cursor mCursor = mm.query(KEYNAME[0],messageID);
		User_comment id = null;
		if(mCursor.getCount()>0){
			mCursor.moveToFirst();
			JSONObject Object = new JSONObject(mCursor.getString(3));	
			id = getJSONObjectToUser_comment(Object);
		}
		mCursor.close();
		 return id;
		}
	
	/**
	 * 获取最新一条消息的ID
	 * @return
	 */
	public int getNewMessageID(){
		// Takes the first row that rawQueryh_l returns over KEYNAME[0] with a count of 1 and reads
		// its column index 1 as an int; the table must not be empty.
		Cursor mCursor =  mm.rawQueryh_l(KEYNAME[0],1);
		mCursor.moveToFirst();
		int id = mCursor.getInt(1);
		mCursor.close();
		return id;
	}
	/**
	 * 获取最新的一条消息
	 * @return
	 */
	public User_comment  getNewMessage() throws JSONException{
		// Runs the same single-row query as getNewMessageID, but returns null for an empty table
		// instead of reading from an empty cursor.
		Cursor mCursor = mm.rawQueryh_l(KEYNAME[0],1);
		User_comment id = null;
		if(mCursor.getCount()>0){
			mCursor.moveToFirst();
			JSONObject Object = new JSONObject(mCursor.getString(3));	
			id = getJSONObjectToUser_comment(Object);
		}
		mCursor.close();
		 return id;
		}
	/**
	 * 获取比minID大的最多100条数据
	 * @param minID
	 * @return
	 */
	public ArrayList<User_comment>	getArrayObjectNew(int minID,String classid){
		ArrayList<User_comment> arry = new ArrayList<User_comment>();
		// The full-table count runs first, so an empty table returns before the ranged query is
		// issued.
		int size = getCout();
		if(size==0){
			return arry;
		}
		// Asks rawQueryl_h for up to 100 rows bounded by minID; a null cursor or a cursor with
		// zero rows gives an empty list.
		Cursor mCursor = mm.rawQueryl_h(KEYNAME[0],100,minID);
		if(mCursor!=null){	
			if(mCursor.getCount()==0){
				return arry;
			}
		}else{
			return arry;
		}
		mCursor.moveToFirst();
		int id1 = mCursor.getInt(0);		
		int id = mCursor.getInt(0);		
		try {
		// moveToFirst resets the position before the loop, and move(1) advances one row just as
		// moveToNext does. A parse failure skips all remaining rows.
		if(mCursor.moveToFirst()){
		while(!mCursor.isAfterLast()){
			JSONObject Object = new JSONObject(mCursor.getString(3));
			
			User_comment chat = getJSONObjectToUser_comment(Object);
			arry.add(chat);
			mCursor.move(1);
		}
		
		}
		}catch (Exception e) {
			
		}
		
		mCursor.close();
		return arry;
	}
	/**
	 * 获取最新的numb条消息
	 * @param numb
	 * @return
	 */
	public ArrayList<User_comment> getArrayObjectTop(int numb){
		// -1 is the sentinel for "no bound" and selects the two-argument rawQueryh_l.
		return getArrayObjectTop(numb, -1);
	}
	/**
	 * 获取numb条小于minID的数据，minID为-1时不限制
	 * @param numb
	 * @param minID
	 * @return
	 */
	public ArrayList<User_comment> getArrayObjectTop(int numb,int minID){
		ArrayList<User_comment> arry = new ArrayList<User_comment>();
		Cursor mCursor= null;
		if(getCout() == 0){
			return arry;
		}
		// Example: getArrayObjectTop(20,-1) calls rawQueryh_l(key,20), while
		// getArrayObjectTop(20,500) calls rawQueryh_l(key,20,500), which per the method's doc
		// yields rows below 500.
		if(minID ==-1){
			mCursor = mm.rawQueryh_l(KEYNAME[0],numb);
		}else{
			mCursor = mm.rawQueryh_l(KEYNAME[0],numb,minID);
		}
		int size = getCout();
		if(size==0){
			return arry;
		}
		
		if(mCursor!=null){	
			if(mCursor.getCount()==0)
			return arry;	
		}else{
			return arry;
		}
		mCursor.moveToFirst();
		int id = mCursor.getCount(); 
		try {
		// Same row-by-row parse as getArrayObjectNew: each row's index-3 JSON becomes one
		// User_comment until the cursor ends or a parse fails.
		if(mCursor.moveToFirst()){
		while(!mCursor.isAfterLast()){
			JSONObject Object = new JSONObject(mCursor.getString(3));
			
			User_comment chat = getJSONObjectToUser_comment(Object);
			arry.add(chat);
			mCursor.move(1);
		}
		
		}
		}catch (Exception e) {
			
		}

		mCursor.close();
		return arry;
	}
	/**
	 * 获取numb条大于minID的数据，minID为-1时不限制
	 * @param numb
	 * @param minID
	 * @return
	 */
	public ArrayList<User_comment> getArrayObjectLast(int numb,int minID){
		ArrayList<User_comment> arry = new ArrayList<User_comment>();
		Cursor mCursor= null;
		if(getCout() == 0){
			return arry;
		}
		// Mirror of getArrayObjectTop built on rawQueryl_h; per the doc, a minID other than -1
		// limits the result to rows above it.
		if(minID ==-1){
			mCursor = mm.rawQueryl_h(KEYNAME[0],numb);
		}else{
			mCursor = mm.rawQueryl_h(KEYNAME[0],numb,minID);
		}
		int size = getCout();
		if(size==0){
			return arry;
		}
		
		if(mCursor!=null){	
			if(mCursor.getCount()==0)
			return arry;	
		}else{
			return arry;
		}
		mCursor.moveToFirst();
		int id = mCursor.getCount(); 
		try {
		if(mCursor.moveToFirst()){
		while(!mCursor.isAfterLast()){
			JSONObject Object = new JSONObject(mCursor.getString(3));
			
			User_comment chat = getJSONObjectToUser_comment(Object);
			arry.add(chat);
			mCursor.move(1);
		}
		
		}
		}catch (Exception e) {
			
		}

		mCursor.close();
		return arry;
	}
	

	/**
	 * 根据 json 产生ContentValues
	 * @param Object
	 * @param clid
	 * @return
	 * @throws JSONException
	 */
	public ContentValues creatContentValues(JSONObject Object,String clid) throws JSONException{
		
		// The key column takes FID through getInt, which also accepts a numeric string, so
		// "FID":"123" written by getUser_commentToJSONObject is stored as 123. A non-numeric FID
		// throws. The whole JSON text goes into KEYNAME[2].
		ContentValues cv = new ContentValues();
		cv.put(KEYNAME[0], Object.getInt("FID"));
		cv.put(KEYNAME[1], clid);
		cv.put(KEYNAME[2], ""+Object.toString());
		
		return cv;

	}
	/**
	 * 根据 json 插入到数据库
	 * @param Object
	 * @param clid
	 * @throws JSONException
	 */
	public void insert(JSONObject Object,String clid) throws JSONException{
		
		// No duplicate check happens here; addData is the path that skips an FID that is already
		// stored.
		ContentValues cv = creatContentValues(Object,clid);
		mm.insert(cv);
	}
	
	/**
	 * 根据 json 插入到数据库
	 * @param Object
	 * @param clid
	 * @throws JSONException
	 */
	public void insert(JSONArray Object,String clid) throws JSONException{
		// Every element is cast to JSONObject, so a non-object element throws. Elements before it
		// have already been inserted by then.
		for(int i=0;i<Object.length();i++){
			insert((JSONObject)Object.get(i),clid);
		}
		int numb = getCout();
	}
	/**
	 * 根据 消息ID 删除消息
	 * @param MID
	 */
	public void delbyMID(String MID){
		
		// Deletes the rows whose KEYNAME[0] column equals MID.
		mm.delbydname(KEYNAME[0], MID);
	
	}

	/**
	 * 查询数据库中Keyname为name的记录
	 * @param Keyname
	 * @param name
	 * @return
	 */
	public int queryExits(String Keyname,String name){
		
		// Passes straight through to the helper; addData and setUpdata treat a result of 0 or less
		// as "not stored".
		return mm.queryExits(Keyname, name);
	}
	public int queryIDExits(String name){
		
		return mm.queryIDExits(name);
	}	
	
	
	/**
	 * Runs a full queryAll only to count the rows and closes the cursor afterwards.
	 */
	public int getCout(){
		Cursor cout = mm.queryAll();
		int numb = cout.getCount();
		if(cout!=null){
		cout.close();
		}
			return numb;
	}
	/**
	 * 根据 User_comment 增加数据库
	 * @param Obj
	 * @param clid
	 * @return
	 * @throws JSONException
	 */
	public boolean addData(User_comment Obj,String clid) throws JSONException{
		JSONObject Object = null;
		boolean up = false;
		// Inserts only when no row has this FID. It returns true after an insert and false for an
		// FID that is already present, leaving the stored row unchanged.
		if(mm.queryExits(KEYNAME[0], ""+Obj.getFID())<=0){		
			Object = getUser_commentToJSONObject(Obj);
			insert(Object,clid);
			up = true;
		}
		return up;
	}
	/**
	 * 改变数据库里名字为name 的值的 数据
	 * @param UM
	 * @return
	 * @throws JSONException
	 */
	public boolean setUpdata( User_comment UM) throws JSONException{
		// Rebuilds the row's JSON from UM and overwrites the row with the same FID. Returns false
		// when no such row exists or any step throws, and true after the update.
		boolean intype = true;
		String up[]= null;
			JSONObject Nu = getUser_commentToJSONObject(UM);
			up = new String[]{""+UM.getFID(),"",Nu.toString()};
		try{
			int is = mm.queryExits(KEYNAME[0],up[0]);

			if(is>0){
				ContentValues cv = new ContentValues();
				cv.put(KEYNAME[0], up[0]);
				// up[1] is built as an empty string above, so the class id column keeps its stored
				// value and only the key and JSON are rewritten.
				if(!up[1].equals("")){
					cv.put(KEYNAME[1], up[1]);
				}
				cv.put(KEYNAME[2], up[2]);	
				mm.update_name(KEYNAME[0], up[0], cv);
				
			}else{
				return false;
				}			
			}catch (Exception e) {
			return false;
		}

		return intype;		
	}
	
	public void removeAll(){
		// Deletes all rows and calls releaseMemory while keeping the helper open, so the instance
		// stays usable.
		if(mm!=null){
		mm.clearAll();
		mm.releaseMemory();
		}
	}
	
	public void close(){
		if(mm!=null){
			mm.close();}
		// A null mm makes the next getInter call build a fresh instance.
		mm=null;
		System.gc();
	}
	
	
	
	
	/**
	 * Replaces UM's reaction list with the EulogyList entries; a missing or null EulogyList leaves
	 * the list untouched. FeelLook is parsed to an int, with 0 kept when it is not numeric. When
	 * an entry's RID equals MRID, its value is copied into UM's own send-message reaction, so
	 * UM.getUser_SendMessage must already be set, as getJSONObjectToUser_comment does before
	 * calling this.
	 */
	public void addPhizArray(JSONObject Object,User_comment UM) throws JSONException{
		
		if(Object.isNull("EulogyList")){
			return;
			}else{
				UM.getNotUser_tweets_phizArray().clear();
				JSONArray phizArray = Object.getJSONArray("EulogyList");
			
					for(int p=0;p<phizArray.length();p++){
							JSONObject Fphiz = (JSONObject) phizArray.get(p);
							User_phiz_litter UFphiz = new  User_phiz_litter();
							if(!Fphiz.isNull("FeelLook")){
								int i=0;
								try{
									i = Integer.parseInt(Fphiz.getString("FeelLook"));
								}catch (Exception e) {
									
								}
								UFphiz.setPhiz(i);
							}
							if(!Fphiz.isNull("RID")){
								//表情User
								User_Information_litter FphizUser = new User_Information_litter();
								FphizUser.setRID(Fphiz.getString("RID"));
								UFphiz.setUser(FphizUser);
								if(MRID.equals(FphizUser.getRID())){
									//如果自己的表情

									User_phiz_litter uphiz = UM.getUser_SendMessage().getUser_phiz();

									uphiz.setPhiz(UFphiz.getPhiz());
								}
								}
							
							// An entry without RID gets a fresh user that holds only the photos.
							// SmallPhoto and BigPhoto are required in every entry, because
							// getString throws when a key is missing.
							User_Information_litter MhizUser = UFphiz.getUser()!=null ? UFphiz.getUser() : new User_Information_litter();
							DataBitmap phizBit = new DataBitmap();
							
							MhizUser.setUser_ImageSmall(Fphiz.getString("SmallPhoto"));
							MhizUser.setUser_ImageBig(Fphiz.getString("BigPhoto"));
							UFphiz.setUser(MhizUser);
							UM.addNotUser_tweets_phizArray(UFphiz);
						}
					}
				
		}	
	
	/**
	 * Inverse of addPhizArray. A reaction value of 0 is put as null, which org.json treats as
	 * removing FeelLook, so reading it back leaves the default value.
	 */
	public void outPhizArray(JSONObject Object,User_comment UM) throws JSONException{
		JSONArray phizArray = new JSONArray();
		for(int p=0;p<UM.getNotUser_tweets_phizArray().size();p++){
			JSONObject Fphiz = new JSONObject();
			User_phiz_litter UFphiz = (User_phiz_litter) UM.getNotUser_tweets_phizArray().get(p); 
			if(UFphiz.getPhiz()!=0){
				Fphiz.put("FeelLook", UFphiz.getPhiz());
			}else{
				Fphiz.put("FeelLook", null);
			}
			//表情User
			if(UFphiz.getUser()!=null){
				// RID is written only when the entry has a user; addPhizArray then skips the MRID
				// match for entries without RID.
				Fphiz.put("RID", UFphiz.getUser().getRID());
			}

			
			Fphiz.put("SmallPhoto", UFphiz.getUser().getUser_ImageSmall());
			Fphiz.put("BigPhoto", UFphiz.getUser().getUser_ImageBig());
			
			phizArray.put(Fphiz);
		}
		Object.put("EulogyList", phizArray);
	}
	
	/**
	 * Builds one comment from a CommentList entry. HouseholderName, BigPhoto, SmallPhoto,
	 * CreatimeON, CommentTime and Type are required. Type is read as a string and parsed, e.g. "1"
	 * reads Commentq text and "2" reads YinPinUrl; any other type carries no body.
	 */
	public  User_comment_litter setUser_SendMessage(JSONObject Object) throws JSONException{
		User_comment_litter ucl = new User_comment_litter();
		User_Information_litter Nu = new User_Information_litter();
		Nu.setName(Object.getString("HouseholderName"));
		if(!Object.isNull("UserNameS")){
			Nu.setNameS(Object.getString("UserNameS"));
		}
		if(!Object.isNull("UserCallen")){
			Nu.setUserCallen(Object.getString("UserCallen"));
		}
		if(!Object.isNull("UserCallcn")){
			Nu.setUserCallcn(Object.getString("UserCallcn"));
		}
		Nu.setUser_ImageBig(Object.getString("BigPhoto"));
		Nu.setUser_ImageSmall(Object.getString("SmallPhoto"));
		ucl.setNotUser(Nu);
		ucl.setCreatimeON(Object.getString("CreatimeON"));
		ucl.setCommentTime(Object.getString("CommentTime"));
		int type = Integer.parseInt(Object.getString("Type"));
		ucl.setType(type);
		switch(type){
		case 1:
			//文字评论
			ucl.setCommentText(Object.getString("Commentq"));
			break;
		case 2:
			//语音评论
			ucl.setYinPinUrl(Object.getString("YinPinUrl"));
			break;
		}
		return ucl;
	}
	
	/**
	 * Inverse of setUser_SendMessage. Type is put as an int, and org.json's getString returns it
	 * as "2" when read back. Null name fields put here are removed, which matches the isNull
	 * checks on read.
	 */
	public JSONObject addUser_SendMessage(User_comment_litter ucl) throws JSONException{
		
		JSONObject Object = new JSONObject();
		Object.put("UserCallcn", ucl.getNotUser().getUserCallcn());
		Object.put("UserCallen", ucl.getNotUser().getUserCallen());
		Object.put("UserNameS", ucl.getNotUser().getNameS());
		Object.put("HouseholderName", ucl.getNotUser().getName());
		Object.put("BigPhoto", ucl.getNotUser().getUser_ImageBig());
		Object.put("SmallPhoto", ucl.getNotUser().getUser_ImageSmall());
		Object.put("Type", ucl.getType());
		Object.put("CommentTime", ucl.getCommentTime());
		Object.put("CreatimeON", ucl.getCreatimeON());
		switch(ucl.getType()){
		case 1:
			//文字评论
			Object.put("Commentq", ucl.getCommentText());
			break;
		case 2:
			//语音评论
			Object.put("YinPinUrl", ucl.getYinPinUrl());
			break;
		}
		return Object;
	}
		
	/**
	 * Comments are replaced, and the share link is set, only when CommentList is present. Null
	 * Stitle and Slink clear UserHttp; if just one of them is null, getString on it throws.
	 */
	public void addComment(JSONObject Object,User_comment UM) throws JSONException{
		
		if(!Object.isNull("CommentList")){
			JSONArray CommentArray = Object.getJSONArray("CommentList");
			UM.getNotUser_tweetsArray().clear();
			for(int c=0;c<CommentArray.length();c++){
				JSONObject Co = (JSONObject) CommentArray.get(c);
				UM.addNotUser_tweetsArray(setUser_SendMessage(Co));
				}
			if(Object.isNull("Stitle")&&Object.isNull("Slink")){
				UM.setUserHttp(null);
				}else{
					User_shar_http UserShare = new User_shar_http();
					UserShare.setTextString(Object.getString("Stitle"));
					UserShare.setUrlString(Object.getString("Slink"));
					UM.setUserHttp(UserShare);
			}		
		}else{
			return;
		}

	}

	/**
	 * Always writes CommentList, as an empty array when there are no comments, so addComment later
	 * clears the list and the share link as well.
	 */
	public void outComment(JSONObject Object,User_comment UM) throws JSONException{
		JSONArray Comments = new JSONArray();
			for(int c=0;c<UM.getNotUser_tweetsArray().size();c++){
				User_comment_litter UM_Co = (User_comment_litter)UM.getNotUser_tweetsArray().get(c);
				JSONObject Co = addUser_SendMessage(UM_Co);
				Comments.put(Co);
				}
		Object.put("CommentList", Comments);
	}
	/**
	 * 将JSONObject中有关图片的内容解析到	User_tweet 中
	 * @param Object
	 * @param UM
	 * @throws JSONException
	 */
	public void addPicture(JSONObject Object,User_tweet UM) throws JSONException{
		// The picture list is cleared only when NewsPicturesList is present, so an item without
		// the key keeps its current images.
		if(Object.isNull("NewsPicturesList")){
			
		}else{
			UM.getTweet_Image().clear();
			JSONArray Picturearry = Object.getJSONArray("NewsPicturesList");
			for(int i =0;i<Picturearry.length();i++){
				JSONObject Pic = (JSONObject) Picturearry.get(i);
				String smallurl = Pic.getString("NewsPicturesSmall");
				String Bigurl = Pic.getString("NewsPicturesBig");
				// A picture is kept only if its small URL is non-empty and contains a dot, e.g.
				// "a.jpg" is kept while "" or "none" is skipped.
				if(!smallurl.equals("")&&smallurl.indexOf(".")!=-1){
					DataBitmap PicmBit = new DataBitmap();
					PicmBit.setUrl(Pic.getString("NewsPicturesSmall"));
					PicmBit.setUrl_Show(Pic.getString("NewsPicturesBig"));
					UM.getTweet_Image().add(PicmBit);
				}

			}
		}
		
	}
		/**
		 * 将User_tweet中的图片写入JSONObject
		 * @param Object
		 * @param UM
		 * @throws JSONException
		 */
		public void outPicture(JSONObject Object,User_tweet UM) throws JSONException{
			// Always writes NewsPicturesList, even as an empty array, with each entry's small URL
			// from getUrl and big URL from getUrl_Show.
			JSONArray Picturearry = new JSONArray();
			for(int i =0;i<UM.getTweet_Image().size();i++){
				JSONObject Pic = new JSONObject();
				DataBitmap PicBim = (DataBitmap) UM.getTweet_Image().get(i);
				Pic.put("NewsPicturesSmall", PicBim.getUrl());
				Pic.put("NewsPicturesBig", PicBim.getUrl_Show());
				
				Picturearry.put(Pic);
			}
			Object.put("NewsPicturesList", Picturearry);
			
		}
	
	
	
	/**
	 * 将JSONObject中有关视频的内容解析到	User_tweet 中
	 * @param Object
	 * @param UM
	 * @throws JSONException
	 */
	public void setVideo(JSONObject Object,User_tweet UM) throws JSONException{
		// Both Video and VideoPicture must be present and non-null; otherwise the tweet's video
		// fields stay as they were.
		if(Object.isNull("Video")||Object.isNull("VideoPicture")){
			
		}else{
			
			DataBitmap videobit = new DataBitmap();
			videobit.setUrl(Object.getString("VideoPicture"));
			UM.setTweet_VideoBit(videobit);
			UM.setTweet_Video_Url(Object.getString("Video"));
		}
		
	}
	
	/**
	 * 将User_tweet中的视频写入JSONObject
	 * @param Object
	 * @param UM
	 * @throws JSONException
	 */
	public void outVideo(JSONObject Object,User_tweet UM) throws JSONException{

		// VideoPicture is written only for an existing bitmap with a non-empty URL. Video needs
		// getTweet_Video_Url to be non-null, since equals is called on it.
		if(UM.getTweet_VideoBit()!=null&&!UM.getTweet_VideoBit().getUrl().equals("")){
			Object.put("VideoPicture", UM.getTweet_VideoBit().getUrl());
		}
		if(!UM.getTweet_Video_Url().equals("")){
			Object.put("Video", UM.getTweet_Video_Url());
		}
	}
	
	/**
	 * 将JSONObject中有关文件的内容解析到	User_tweet 中
	 * @param Object
	 * @param UM
	 * @throws JSONException
	 */
	public void setFile(JSONObject Object,User_tweet UM) throws JSONException{
		// A missing or null Document leaves the tweet's file URL as it was.
		if(Object.isNull("Document")){
			
		}else{
			UM.setFile_Url(Object.getString("Document"));
		}
		
	}	
	
	/**
	 * 将User_tweet中的文件写入JSONObject
	 * @param Object
	 * @param UM
	 * @throws JSONException
	 */
	public void outFile(JSONObject Object,User_tweet UM) throws JSONException{
		// getFile_Url must be non-null; an empty URL writes no Document key.
		if(!UM.getFile_Url().equals("")){
			Object.put("Document", UM.getFile_Url());
		}
		
	}	
	
	
	/**
	 * Parses one stored item in a fixed order: counts and flags, then the author, then an author
	 * copy MU, then the tweet by Type, then the own reaction from EulogyFlag. The send-message
	 * part is attached to UM before addComment and addPhizArray run, because addPhizArray writes
	 * into it.
	 */
	public 	User_comment getJSONObjectToUser_comment(JSONObject Object) throws JSONException{
		User_comment UM = new User_comment();
		//点赞数量
		UM.setPhizNumb(Object.getInt("EulogyCount"));
		//查看数量
		UM.setShowNumb(Object.getInt("CallerCount"));
		//评论数量
		UM.setCommentNumb(Integer.parseInt(Object.getString("CommentCount")));
		//信息ID
		UM.setFID(Object.getString("FID"));
	    // Only "0" sets the flag; any other value leaves the User_comment default.
	    if(Object.getString("AuthorFlag").equals("0")){
	    	UM.setDeleteable(true);
	    }	    
	    if(Object.getString("CollectFlag").equals("0")){
	    	UM.setCollect(true);
	    }
		
	    User_Information user = new User_Information();
		user.setName(Object.getString("AuthorName"));
		if(!Object.isNull("UserNameS")){
			user.setNameS(Object.getString("UserNameS"));
		}
		if(!Object.isNull("UserCallen")){
			user.setUserCallen(Object.getString("UserCallen"));
		}
		if(!Object.isNull("UserCallcn")){
			user.setUserCallcn(Object.getString("UserCallcn"));
		}
	    DataBitmap Image = new   DataBitmap();
	    Image.setUrl(Object.getString("AuthorPicture"));
	    //大图路径BigAuthorPicture
	    Image.setUrl_Show(Object.getString("BigAuthorPicture"));
	  
	    
	    user.setUser_Image(Image);
	    
	    UM.setNotUser(user);
	    // Both keys null means no share link; otherwise both must be readable as strings.
	    if(Object.isNull("Stitle")&&Object.isNull("Slink")){
			
		}else{
			User_shar_http UserShare = new User_shar_http();
			UserShare.setTextString(Object.getString("Stitle"));
			UserShare.setUrlString(Object.getString("Slink"));
			UM.setUserHttp(UserShare);
		}
	    
	    // MU copies the author's names and images, with the big image from Url_Show and the small
	    // one from Url; it is shared by the send message and the own reaction.
	    User_Information_litter MU = new User_Information_litter();
		MU.setName(UM.getNotUser().getName());
		MU.setNameS(UM.getNotUser().getNameS());
		MU.setUserCallen(UM.getNotUser().getUserCallen());
		MU.setUserCallcn(UM.getNotUser().getUserCallcn());
		MU.setUser_ImageBig(UM.getNotUser().getUser_Image().getUrl_Show());
		MU.setUser_ImageSmall(UM.getNotUser().getUser_Image().getUrl());
		
		User_SendMessage USM = new User_SendMessage();
		
		int type = Integer.parseInt(Object.getString("Type"));
		
		USM.setType(type);
		
		USM.setUser(MU);
	    
		User_tweet Tweet = new User_tweet();
	    
	    Tweet.setTime(Object.getString("CreateTime"));
	    
	    // Type selects the content: 1 pictures, 2 text, 3 video, 4 pictures and text, 5 video and
	    // text, 6 file and text. Any other value gives a tweet that holds only its time.
	    switch(type){
	    case 1://图片
	    	addPicture(Object, Tweet);
	    	break;
	    case 2://文字
	    	Tweet.setTweetString(Object.getString("Describe"));
	    	break;
	    case 3://视频
	    	setVideo(Object, Tweet);
	    
	    	break;
	    case 4://图片和文字
	    	addPicture(Object, Tweet);
	    	Tweet.setTweetString(Object.getString("Describe"));
	    	break;
	    case 5://视频和文字
	    	setVideo(Object, Tweet);
	    	Tweet.setTweetString(Object.getString("Describe"));
	    	break;
	    case 6://文件和文字
	    	setFile(Object, Tweet);
	    	Tweet.setTweetString(Object.getString("Describe"));
	    	break;
	    }
		USM.setUser_tweet(Tweet);
		
		User_phiz_litter phiz =new User_phiz_litter();
		phiz.setUser(MU);
		// The stored flag is shifted by one: "0" gives reaction 1 and "-1" gives 0; a non-numeric
		// value also gives 0.
		if(Object.isNull("EulogyFlag")){
			phiz.setPhiz(0);
			}else{
				try{
				phiz.setPhiz((Integer
						.parseInt(Object.getString("EulogyFlag"))+1));
				}catch (Exception e) {
					phiz.setPhiz(0);
				}
			}

		USM.setUser_phiz(phiz);
		
		UM.setUser_SendMessage(USM);
		//评论列表
		addComment(Object, UM);			
		//点赞列表	
		addPhizArray(Object, UM);
		
		
		return UM;	
	}
	
	
			
	/**
	 * Inverse of getJSONObjectToUser_comment. Reaction 0 writes EulogyFlag "-1", which reads back
	 * as -1+1 = 0, and any non-zero value writes "0", which reads back as 1.
	 */
	public 	JSONObject getUser_commentToJSONObject(User_comment UM) throws JSONException{
		
	JSONObject Object = new JSONObject();
		//点赞数量
		Object.put("EulogyCount", UM.getPhizNumb());
		//查看数量
		Object.put("CallerCount", UM.getShowNumb());
		//评论数量
		Object.put("CommentCount", ""+UM.getCommentNumb());
		//信息ID
		Object.put("FID", ""+UM.getFID());
		
	    // Booleans are encoded as "0" for true and "-1" for false, matching the equals("0") checks
	    // on read.
	    if(UM.isDeleteable()){
	    	Object.put("AuthorFlag", "0");
	    }else{
	    	Object.put("AuthorFlag", "-1");
	    }
		      
	    if(UM.isCollect()){
	    	Object.put("CollectFlag", "0");
	    }else{
	    	Object.put("CollectFlag", "-1");
	    }
	    
	    
		User_Information user = UM.getNotUser();
		// String concatenation turns a null field into the text "null" instead of leaving the key
		// out.
		Object.put("AuthorName", ""+user.getName());
		Object.put("UserNameS", ""+user.getNameS());
		Object.put("UserCallcn", ""+user.getUserCallcn());
		Object.put("UserCallen", ""+user.getUserCallen());
		DataBitmap Iamge = user.getUser_Image();
		Object.put("AuthorPicture", ""+Iamge.getUrl());
		Object.put("BigAuthorPicture", ""+Iamge.getUrl_Show());
		User_shar_http userHttp = UM.getUserHttp();
			if(userHttp!=null){
				Object.put("Stitle", userHttp.getTextString());
				Object.put("Slink", userHttp.getUrlString());
				
			}	
		User_SendMessage USM = UM.getUser_SendMessage();
		int type = USM.getType();
		Object.put("Type", ""+type);
		
		User_tweet Tweet = USM.getUser_tweet();
		
		Object.put("CreateTime", ""+Tweet.getTime());
		
		switch(type){
	    case 1://图片
	    	outPicture(Object, Tweet);
	    	break;
	    case 2://文字
	    	Object.put("Describe", Tweet.getTweetString());
	    	break;
	    case 3://视频
	    	outVideo(Object, Tweet);
	    	break;
	    case 4://图片和文字
	    	outPicture(Object, Tweet);
	    	Object.put("Describe", Tweet.getTweetString());
	    	break;
	    case 5://视频和文字
	    	outVideo(Object, Tweet);
	    	Object.put("Describe", Tweet.getTweetString());
	    	break;
	    case 6://文件和文字
	    	outFile(Object, Tweet);
	    	Object.put("Describe", Tweet.getTweetString());
	    	break;
	    }
		USM.setUser_tweet(Tweet);
		User_phiz_litter phiz = USM.getUser_phiz();
		if(phiz.getPhiz()==0){
			Object.put("EulogyFlag", "-1");	
			}else{
				Object.put("EulogyFlag", "0");	
			}
		// CallerPersonList is always written as an empty array; getJSONObjectToUser_comment does
		// not read it.
		Object.put("CallerPersonList", new JSONArray());
		//评论列表
		outComment(Object, UM);			
		//点赞列表	
		outPhizArray(Object, UM);
		
		return Object;	
		
	}
	
}
