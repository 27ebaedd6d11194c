/*
 * Collects everything shown for one post: the author as User_Information, the sent message, a
 * shared link, counts of comments, shows and phiz, collect and delete flags, and three lists. Each
 * add method appends to its list and raises the matching count only when the list outgrows it, so
 * a count taken from the server is kept until more entries are added than it states.
 */
package com.brivevik.school.haifu.data;

import java.util.ArrayList;

/**
 * 关于展示的用户数据详细
 */
public class User_comment {
	private String FID = "";
	private int commentNumb = 0;
	private int showNumb = 0;
	private int phizNumb = 0;
	private int Flag = 0;
	private String Reason = "";
	private boolean isCollect = false; /**是否收藏*/
	private boolean isDelable = false;/**是否可以删除此条目*/
	private User_Information user;
	private ArrayList<User_comment_litter> user_tweetArray = new ArrayList<User_comment_litter>();
	private ArrayList<User_phiz_litter> user_InformationArray = new ArrayList<User_phiz_litter>();
	private ArrayList<User_phiz_litter> user_tweet_phizArray = new ArrayList<User_phiz_litter>();
	/**
	 * 发布文章者
	 */
	private User_SendMessage user_tweet;
	private User_shar_http http;
	
	public void clear(){
		// Counts, Flag and Reason are not reset here; only the id, the two flags, the nested
		// objects and the lists are.
		FID = "";
		isCollect = false;
		isDelable = false;
		
		// The author is cleared in place but still referenced, while the sent message is cleared
		// and then dropped.
		if(user !=null)
			user.clear();
		if(this.user_tweet !=null){
			this.user_tweet.clear();
			this.user_tweet = null;
		}
		if(http!=null){
			http = null;
		}
		// Comment entries are simply removed from the list, whereas entries in the two phiz lists
		// are each cleared before removal.
		if(this.user_tweetArray.size()>0){
			for(User_comment_litter a : this.user_tweetArray){
			}
			this.user_tweetArray.clear();
		}
		if(this.user_InformationArray.size()>0){
			for(User_phiz_litter a : this.user_InformationArray){
				if(a!=null)
					a.clear();
			}
			this.user_InformationArray.clear();
		}
		if(this.user_tweet_phizArray.size()>0){
			for(User_phiz_litter a : this.user_tweet_phizArray){
				if(a!=null)
					a.clear();
			}
			this.user_tweet_phizArray.clear();
		}
		// Asks the JVM to run garbage collection after the references are released.
		System.gc();
	}
	/**获取http*/
	public User_shar_http getUserHttp(){
		return this.http;
	}
	/**
	 * 添加http
	 * @param htt
	 */
	public void setUserHttp(User_shar_http htt){
		http = htt;
	}
	/**
	 * 直接添加http信息
	 * @param tt
	 * @param url
	 */
	public void setUserHttp(String tt,String url){
		// Always replaces the link object with a new one holding the text and url.
		http = null;
		http =  new User_shar_http();
		http.setTextString(tt);
		http.setUrlString(url);
	}
	/**
	 * 获取转发ID
	 * @return
	 */
	public String getFID(){
		return this.FID;
	}
	public void setFID(String ID){
		this.FID = ID;
	}
	public int getFlag(){
		return this.Flag;
	}
	public void setFlag(int ID){
		this.Flag = ID;
	}
	public String getReason(){
		return this.Reason;
	}
	public void setReason(String reason){
		this.Reason = reason;
	}
	
	public User_Information getNotUser(){ return this.user; }
	public void setNotUser(User_Information us){ this.user = us; }
	/**
	 * 获取收藏相关消息<br>
	 * true->收藏执行;false->未收藏
	 * @return
	 */
	public boolean isCollect(){
		return this.isCollect;
	}
	/**
	 * 设置收藏<br>
	 * 传入：true为收藏
	 * @param is
	 */
	public void setCollect(boolean is){
		isCollect = is;
	}
	
	public boolean isDeleteable(){
		return this.isDelable;
	}
	public void setDeleteable(boolean is){
		this.isDelable = is;
	}
	
	public User_SendMessage getUser_SendMessage(){ return this.user_tweet;}
	public void setUser_SendMessage(User_SendMessage msg){ this.user_tweet = msg; }
	
	public int getPhizNumb(){
		return this.phizNumb;
	}
	public void setPhizNumb(int numb){
		this.phizNumb = numb;
	}
	public int getShowNumb(){
		return this.showNumb;
	}
	public void setShowNumb(int numb){
		this.showNumb = numb;
	}
	
	public int getCommentNumb(){
		return this.commentNumb;
	}
	public void setCommentNumb(int numb){
		this.commentNumb = numb;
	}
	
	/**
	 * 获取文章资料
	 * @return
	 */
	public User_tweet getNotUser_tweets(){ 
		// Reaches the tweet through the sent message, giving null when no message is set.
		return this.user_tweet == null ? null : this.user_tweet.getUser_tweet();
	}
	
	public User_phiz_litter getUser_Phiz(){ 
		return this.user_tweet == null ? null : this.user_tweet.getUser_phiz();
	}
	/**
	 * 获取回复信息
	 * @return
	 */
	public ArrayList<User_comment_litter> getNotUser_tweetsArray(){ return this.user_tweetArray; }
	/**
	 * 添加回复信息
	 * @param msg
	 */
	public void addNotUser_tweetsArray(User_comment_litter msg){
		this.user_tweetArray.add(msg);
		// Example: with commentNumb 5 from the server, adding a third reply leaves it at 5; with
		// commentNumb 0, two adds bring it to 2.
		if(this.user_tweetArray.size()>this.commentNumb){this.commentNumb++;}
	}
	
	public ArrayList<User_phiz_litter> getNotUser_tweets_showArray(){return this.user_InformationArray;}
	
	public void addNotUser_tweets_showArray(User_phiz_litter msg){
		this.user_InformationArray.add(msg);	
		// Same rule for showNumb.
		if(this.user_InformationArray.size()>this.showNumb){this.showNumb++;}
	}
	

	public ArrayList<User_phiz_litter> getNotUser_tweets_phizArray(){return this.user_tweet_phizArray;}
	
	public void addNotUser_tweets_phizArray(User_phiz_litter msg){
		this.user_tweet_phizArray.add(msg);
		if(this.user_tweet_phizArray.size()>this.phizNumb){this.phizNumb++;}
	}
	

}
