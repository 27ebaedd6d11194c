/*
 * Flat record for one chat entry: sender names, titles and avatar addresses, message ids FID, MID
 * and BeforeMID that start at -1, a type code, creation and comment times, the text, and addresses
 * for audio, an image pair and a video pair. Every field is set and read through its own setter
 * and getter with no checks, so null is stored as given.
 */
package com.brivevik.school.haifu.data;

/**
 * 关于展示的用户数据详细
 */
public class User_comment_chat {
	//用户名
	private String user_name = "";
	//用户名
	private String user_names ="";
	//用户title中文
	private String user_callcn = "";
	//用户名英文
	private String user_callen = "";
	//用户头像大图片
	private String user_Image_big = null;
	//用户头像小图片
	private String user_Image_small = null;
	/**
	 * -1 until setFID or setMID is called.
	 */
	private int FID = -1;
	private int MID = -1;
	//上一条信息编号
	private int BeforeMID = -1;
	/**0是文字，1是音频,2为视频 ,3图片,4来班级广播 5代替信息；6点赞规则；*/
	private int mType = 0;
	private String CreatimeON = "";
	//评论时间
	private String CommentTime = "";
	//评论，说出来的话
	private String comment_text = "";
	//音频的地址
	private String YinPinUrl = "";
	//图片小
	private String Image_url_small = "";
	//图片大
	private String Image_url_big = "";
	/**
	 * Starts as null, unlike the other media fields, which start empty.
	 */
	private String Video_first_image = null;
	private String Video_Url = "";
	
	public void setName(String name){
		this.user_name = name;
	}
	
	public String getName(){
		return this.user_name;
	}
	
	
	public void setNameS(String name){
		this.user_names = name;
	}
	
	public String getNameS(){
		return this.user_names;
	}
	
	public void setUserCallcn(String Call){
		this.user_callcn = Call;
	}
	public String getUserCallcn(){
		return this.user_callcn;
	}
	public void setUserCallen(String Call){
		this.user_callen = Call;
	}
	public String getUserCallen(){
		return this.user_callen;
	}
	
	
	public void setUser_ImageBig(String image){
		this.user_Image_big = image;
	}
	public String getUser_ImageBig(){
		return this.user_Image_big;
	}
	
	
	public void setUser_ImageSmall(String image){
		this.user_Image_small = image;
	}
	public String getUser_ImageSmall(){
		return this.user_Image_small;
	}


	public void setFID(int id){
		this.FID = id;
	}
	public int getFID(){
		return this.FID;
	}
	
	public void setMID(int id){
		this.MID = id;
	}
	public int getMID(){
		return this.MID;
	}
	//上一条信息编号
	public void setBeforeMID(int id){
		this.BeforeMID = id;
	}
	public int getBeforeMID(){
		return this.BeforeMID;
	}
	/**
	 * The code values are those listed on mType; none are checked here.
	 */
	public void setType(int type){
		this.mType = type;
	}
	public int getType(){
		return this.mType;
	}
	

	public void setCreatimeON(String time){
		this.CreatimeON = time;
	}
	public String getCreatimeON(){
		return this.CreatimeON;
	}
	
	public void setCommentTime(String time){

		this.CommentTime = time;
	}
	public String getCommentTime(){
		return this.CommentTime;
	}
	
	
	public void setCommentText(String text){
		this.comment_text = text;
	}
	public String getCommentText(){
		return this.comment_text;
	}
	
	public void setYinPinUrl(String url){
		this.YinPinUrl = url;
	}
	public String getYinPinUrl(){
		return this.YinPinUrl;
	}
	
	/**
	 * Sets both image sizes together; there is no setter for only one of them.
	 */
	public void setImage(String urlsmall,String urlbig){
		this.Image_url_small = urlsmall;
		this.Image_url_big = urlbig;
	}
	public String getImageSmallUrl(){
		return this.Image_url_small;
	}
	public String getImageBigUrl(){
		return this.Image_url_big;
	}
	
	/**
	 * Sets Video_first_image and Video_Url together, replacing both.
	 */
	public void setVideo(String urlimage,String url){
		this.Video_first_image = urlimage;
		this.Video_Url = url;
	}
	public String getVideoImageUrl(){
		return this.Video_first_image;
	}
	public String getVideoUrl(){
		return this.Video_Url;
	}
	
}
