/*
 * Fetches a page of up to 100 messages from a web service on a background thread. Each JSON entry
 * becomes a User_comment that is appended to the caller's list, and then the Handler is notified.
 * run() builds the request from the School application state (RID, selected class, search words,
 * language) plus the constructor's stye index and FID. readdata() walks the "SchooleMessage" array
 * through getJSONObjectToUser_comment, which calls addPicture and setVideo depending on the
 * message type. commentArray belongs to the caller and is filled in place on this thread before
 * the message is sent. Success sends 19 with "topid" and "Log", no network sends 99, and other
 * failures send 100.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_SendMessage;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.data.User_tweet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_getExamineNoteBackMessage extends Thread {
	// 定义
	String resultcode = "";
	StringBuilder builder = new StringBuilder();
	Context context;
	Handler mHandler;
	JSONObject tpjsonObj;
 
	JSONArray arrayObject; 
	JSONObject jsonObject; 
	JSONObject jsonObject1; 
	public HttpParams httpParameters ;
	private HttpClient httpClient;
	
	private HttpPost httpPost; 
	Message msg;
	int Class_Index;
	/**
	 * Indexed by stye, so only 0 to 4 are valid. A larger value throws inside run's try and
	 * reports 100.
	 */
	String TT[] = { "4", "5", "6", "63", "64" };
	School School_2;	
	String readedStr="";
	String strFID; 
	int stye;
	boolean isConnect = false; 
	ArrayList<User_comment> commentArray;	
	/**
	 * Class_Index is copied here, so later changes to School_2.Class_Index do not affect this
	 * request.
	 */
	public API_getExamineNoteBackMessage(Handler mHandler,Context context,int stye,ArrayList<User_comment> commentArray,String strFID) {
		this.context = context;
		School_2 = (School) this.context.getApplicationContext();
		this.mHandler = mHandler;
		this.commentArray=commentArray; 
		Class_Index=School_2.Class_Index;
		this.strFID=strFID;
		System.out.println("strFID="+this.strFID);
		this.stye=stye;
	}

	public void run() {
		msg = mHandler.obtainMessage(); 
		Bundle bundle=new Bundle();
		try {
			Log.e("API_getNoteBackMessage","detect");
			isConnect=School.detect(context); 
			if(isConnect){ 
				httpParameters  = new BasicHttpParams();  
			    HttpConnectionParams.setConnectionTimeout( httpParameters , 60*1000 );    
			    HttpConnectionParams.setSoTimeout( httpParameters , 60*1000 );           
			    HttpClientParams.setRedirecting( httpParameters , true ); 
			    httpClient = new DefaultHttpClient( httpParameters ); 
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunSchooleMessageByExamine"); 
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");   
				 JSONObject param = new JSONObject();  
				 param.put("value","1");  
				 param.put("PartentId",TT[stye]);
				 param.put("RID",School_2.MRID);
				 param.put("FID",strFID); 
				 // The selection is shifted by one into ClassIDItem, so Class_Index 0 sends
				 // ClassIDItem[1]. A negative index or a null array sends an empty string.
				 if(Class_Index>-1&&School_2.ClassIDItem!=null)
				 param.put("WhichClassID",School_2.ClassIDItem[Class_Index + 1]+""); 
				 else
				 param.put("WhichClassID",""); 
				 param.put("Opera","up");
				 param.put("PageSize","100");
				 if(School_2.SchooleSearchWords!=null&&!School_2.SchooleSearchWords.equals(""))
				 param.put("SchooleSearchWords",School_2.SchooleSearchWords); 
				 else
				 param.put("SchooleSearchWords","");	 
				 //判断是中文还是英文
				 if(context.getString( R.string.language_cn).equals( "cn")){
					 param.put("lang",""); 
				 }else{
					 param.put("lang","en"); 
				 } 				 
				 HttpEntity entity = new StringEntity(param.toString(), "utf8");    
		         httpPost.setEntity( entity );  
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.out.println("getStatusCode()="+httpResponse.getStatusLine().getStatusCode());
				// A non-200 reply reports 100 and leaves commentArray untouched.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							  new InputStreamReader(httpResponse.getEntity().getContent()));
					String strResult = reader.readLine();
					while (strResult != null) {
						builder.append(strResult);
						strResult = reader.readLine();
					}
					  jsonObject = new JSONObject(builder.toString());
					  jsonObject1=jsonObject.getJSONObject("d");
					  readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}else{
				Log.e("API_getNoteBackMessage","不exists ");
				
				bundle.putInt("msg", 99);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
			}
			
		} catch (Exception e) {
			
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} 

	} 
	private void readdata() { 
		// If the thread was interrupted, the method returns without sending anything, so the
		// Handler receives no message at all.
		if (isInterrupted()) return;
		Bundle bundle=new Bundle();
		try {
			String topicid = "0";
			// A missing or null array adds nothing but still falls through to the success message.
			if (!jsonObject1.isNull("SchooleMessage")) {
				arrayObject = jsonObject1.getJSONArray("SchooleMessage"); 
				for (int i = 0; i < arrayObject.length(); i++) {   
					JSONObject jsonObject5 = (JSONObject) arrayObject.get(i);   
					User_comment user=getJSONObjectToUser_comment(jsonObject5);  
					// Flag and Reason are required. If one is missing, the JSONException stops the
					// loop, and the entries already added stay in commentArray even though 100 is
					// reported.
					user.setFlag(jsonObject5.getInt("Flag"));
		            user.setReason(jsonObject5.getString("Reason"));  
					commentArray.add(user); 
					// topicid holds the FID of the first entry of this page.
					if(i==0)
					topicid = jsonObject5.getInt("FID")+"";   
				} 
			}
			// The size check counts the whole list, including items the caller already had. With
			// an empty list, a page of 3 gives topid 0, while a page of 5 gives the first entry's
			// FID.
			if(commentArray.size()<5) 
			topicid="0";
			bundle.putInt("msg",19);  
			bundle.putInt("topid", Integer.parseInt(topicid));
			bundle.putString("Log", jsonObject1.getString("msg"));
			msg.setData(bundle);
			// what is set to -1 only on this path and in the JSON catch. The failure paths in run
			// leave the default.
			msg.what = -1; 
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace(); 
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			msg.what = -1; 
			mHandler.sendMessage(msg);
		} 
	}
	/**
	 * Builds one User_comment from an entry. Required keys throw JSONException when absent, and
	 * only UserNameS, UserCallen, UserCallcn, EulogyFlag, NewsPicturesList, Video and VideoPicture
	 * are checked for null first.
	 */
	public User_comment getJSONObjectToUser_comment(JSONObject jsonObject5) throws JSONException { 
		User_comment UserMessage=new User_comment(); 
		UserMessage.setPhizNumb(jsonObject5.getInt("EulogyCount"));
		UserMessage.setShowNumb(jsonObject5.getInt("CallerCount"));
		UserMessage.setCommentNumb(Integer.parseInt(jsonObject5.getString("CommentCount")));
		UserMessage.setFID(jsonObject5.getString("FID"));
		//判断是否有删除 功能.
		if(jsonObject5.getString("AuthorFlag").equals("0")){
			UserMessage.setDeleteable(true);
		}
		//判断是否有收藏 功能.
		if(jsonObject5.getString("CollectFlag").equals("0")){
			UserMessage.setCollect(true);
		}
			
		User_Information user=new User_Information();
		user.setName(jsonObject5.getString("AuthorName"));
		//这几个字段可能为空,先判断,不然报错
		if(!jsonObject5.isNull("UserNameS")) 
		user.setNameS(jsonObject5.getString("UserNameS"));
		if(!jsonObject5.isNull("UserCallen")) 
		user.setUserCallen(jsonObject5.getString("UserCallen"));
		if(!jsonObject5.isNull("UserCallcn")) 
		user.setUserCallcn(jsonObject5.getString("UserCallcn")); 
		DataBitmap dataBit =new DataBitmap(); 
		dataBit.setUrl(jsonObject5.getString("AuthorPicture"));
		dataBit.setUrl_Show(jsonObject5.getString("BigAuthorPicture"));
		user.setUser_Image(dataBit);
		UserMessage.setNotUser(user);	
		// A compact copy of the author's names and both image URLs. It is shared by the
		// send-message entry and the phiz entry.
		User_Information_litter notUser=new User_Information_litter();
		notUser.setName( UserMessage.getNotUser().getName());
		notUser.setNameS( UserMessage.getNotUser().getNameS()); 
		notUser.setUserCallen( UserMessage.getNotUser().getUserCallen());
		notUser.setUserCallcn( UserMessage.getNotUser().getUserCallcn()); 
		notUser.setUser_ImageBig( UserMessage.getNotUser().getUser_Image().getUrl_Show());
		notUser.setUser_ImageSmall( UserMessage.getNotUser().getUser_Image().getUrl()); 
		//消息送出人及图文 
		int type = Integer.parseInt(jsonObject5.getString("Type"));
		User_SendMessage user_SendMessage = new User_SendMessage();
		user_SendMessage.setType(type);
		user_SendMessage.setUser(notUser); 
		User_tweet tweet = new User_tweet();
		tweet.setTime(jsonObject5.getString("CreateTime")); 
		// Type 1 adds pictures, 2 text, 3 video, 4 pictures plus text and 5 video plus text. Any
		// other type keeps only the creation time.
		switch (type) {
		case 1:  
			this.addPicture(jsonObject5, tweet); 
			break;
		case 2:  
			tweet.setTweetString(jsonObject5.getString("Describe")); 
			break; 
		case 3:
			this.setVideo(jsonObject5, tweet);
			break; 
		case 4:
			addPicture(jsonObject5,tweet); 
			tweet.setTweetString(jsonObject5.getString("Describe")); 
			break; 
		case 5:
			setVideo(jsonObject5,tweet); 
			tweet.setTweetString(jsonObject5.getString("Describe")); 
			break;  
		default:
			break;
		}
		user_SendMessage.setUser_tweet(tweet); 
		User_phiz_litter phiz=new User_phiz_litter();
		phiz.setUser(notUser);
		//判断是否有该字段 ,如果没有该字段.则是没有赞数目就是0.
		
		if(jsonObject5.isNull("EulogyFlag")){
			phiz.setPhiz(0);
		}else{ 
			try {
				phiz.setPhiz(Integer.parseInt(jsonObject5.getString("EulogyFlag"))+1);
			} catch (Exception e) {
				phiz.setPhiz(0);
			}
		}
		user_SendMessage.setUser_phiz(phiz);
		UserMessage.setUser_SendMessage(user_SendMessage);
		return UserMessage;

	}

	
	/**
	 * Replaces the tweet's images only when NewsPicturesList is present. An entry whose small URL
	 * is empty or has no dot is skipped, so "a.jpg" is kept and "abc" is dropped. A missing
	 * NewsPicturesBig throws even for entries that would be skipped, which aborts the whole
	 * message.
	 */
	public void addPicture(JSONObject jsonObject2, User_tweet tweet)
			throws JSONException {
		// 加载图片
		if(!jsonObject2.isNull("NewsPicturesList")){
		tweet.getTweet_Image().clear();
		JSONArray jsonArray2 = jsonObject2.getJSONArray("NewsPicturesList"); 
		for (int i = 0; i < jsonArray2.length(); i++) {
			JSONObject jsonObject4 = (JSONObject) jsonArray2.get(i);
			String strsmall = jsonObject4.getString("NewsPicturesSmall"); 
			// 大图字段必须存在
			jsonObject4.getString("NewsPicturesBig"); 
			if (strsmall.equals("")|| strsmall.indexOf(".") == -1)
				continue;
			DataBitmap bit = new DataBitmap();
			bit.setUrl(jsonObject4.getString("NewsPicturesSmall"));
			bit.setUrl_Show(jsonObject4.getString("NewsPicturesBig"));
			tweet.getTweet_Image().add(bit);
			
		} }
	}
	
	
	
	/**
	 * Sets the thumbnail and video URL only when both Video and VideoPicture are non-null.
	 * Otherwise the tweet is left unchanged.
	 */
	public void setVideo(JSONObject jsonObject2, User_tweet tweet)
			throws JSONException {
		// 加载图片VideoPicture
		if(!jsonObject2.isNull("Video")&&!jsonObject2.isNull("VideoPicture")){
		DataBitmap data = new DataBitmap();
		data.setUrl(jsonObject2.getString("VideoPicture"));
		tweet.setTweet_VideoBit(data);
		tweet.setTweet_Video_Url(jsonObject2.getString("Video")); }
	}}
