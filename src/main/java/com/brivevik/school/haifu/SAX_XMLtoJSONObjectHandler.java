/*
 * SAX handler that turns an XML response into a status code, a msg text and a list of MessageModel
 * records. Each record holds text fields and a list of News picture pairs. `startElement` raises a
 * flag for the element being entered, `characters` buffers its text, and `endElement` copies the
 * trimmed text into every field whose flag is up before lowering the flag for the closing element.
 * After parsing, `getStatus` reads the status and `getUser_comment` builds a `User_comment` from
 * the first record. All parse state lives in instance fields, so each document needs a new
 * instance.
 */
package com.brivevik.school.haifu;

import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_SendMessage;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.data.User_tweet;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_XMLtoJSONObjectHandler extends DefaultHandler {

	private boolean New_Tag = false;
	private boolean User_comment_Tag = false;
	private boolean ResultTag = false;
	private boolean MSGTag = false;
	/**
	 * Trimmed text of the Status element, turned into a number by `getStatus`.
	 */
	private String Result;
	private String MSG;
	/**
	 * Finished records in document order, appended when each MessageModel closes.
	 */
	private ArrayList<User_commentTag> listUser_commentTag = new ArrayList<User_commentTag>();
	/**
	 * Non-null only between a MessageModel's start and end tags, and every field-level branch is
	 * gated on it.
	 */
	User_commentTag user_comment; 
	/**
	 * Picture pair being filled between a News start tag and its end tag.
	 */
	NewsPicturesTTag pictures;
	/**
	 * Cleared on every start tag, so at an end tag it holds only the text seen since the most
	 * recent start tag, which is a leaf element's own content.
	 */
	private StringBuffer currentValue = new StringBuffer();
	

	
	// 解析 每一个用户发送的 标签
	class User_commentTag{
		String FID;
		String AuthorFlag;
		String AuthorName;
		String UserNameS;
		String UserCallcn;
		String UserCallen;
		String CreateTime;
		String AuthorPicture;
		String SmallAuthorPicture;
		String BigAuthorPicture;
		String EulogyFlag;
		String CollectFlag;
		String Type;
		String Describe;
		String Video;
		String VideoPicture;
		String Title;
		String Message;
		String CollectCount;
		String CallerCount;
		String EulogyCount;
		String CommentCount;
		String NewsPictureCount;
		
		boolean FIDTag = false;
		boolean AuthorFlagTag = false;
		boolean AuthorNameTag = false;
		boolean UserNameSTag = false;
		boolean UserCallcnTag = false;
		boolean UserCallenTag = false;
		boolean CreateTimeTag = false;
		boolean AuthorPictureTag = false;
		boolean SmallAuthorPictureTag = false;
		boolean BigAuthorPictureTag = false;
		boolean EulogyFlagTag = false;
		boolean CollectFlagTag = false;
		boolean TypeTag = false;
		boolean  DescribeTag = false;
		boolean VideoTag = false;
		boolean VideoPictureTag = false;
		boolean TitleTag = false;
		boolean MessageTag = false;
		boolean CollectCountTag = false;
		boolean CallerCountTag = false;
		boolean EulogyCountTag = false;
		boolean CommentCountTag = false;
		boolean NewsPictureCountTag = false;
		boolean NewsPicturesListTag = false;
		
		/**
		 * Picture pairs of this record, appended each time a News element closes.
		 */
		ArrayList<NewsPicturesTTag> listUser_commentTag = new ArrayList<NewsPicturesTTag>();

	}
	
	//解析照片列表标签
	class NewsPicturesTTag{
		boolean NewsPicturesSmallTag = false;
		boolean NewsPicturesBigTag = false;
		String NewsPicturesSmall;
		String NewsPicturesBig;
	}
	
	// 解析开始时回调的方法
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Without this reset, text from earlier elements would leak into the next value.
		currentValue.delete(0, currentValue.length());

		
		System.out.print("startElement(localName=" + localName);
		if (localName.equals("Status")) {
			ResultTag = true;
		} 
		if (localName.equals("msg")) {
			MSGTag = true;
		}
		// A new MessageModel replaces the current record, which is stored only when its end tag
		// arrives.
		if (localName.equals("MessageModel")) {
			User_comment_Tag = true;
			user_comment = new User_commentTag();
		} 
		// Field flags are raised only inside a MessageModel; elements outside one are ignored
		// apart from Status and msg.
		if(user_comment != null){
			if(localName.equals("UserNameS")){
				user_comment.UserNameSTag = true;
			} else if(localName.equals("UserCallcn")){
				user_comment.UserCallcnTag = true;
			} else if(localName.equals("UserCallen")){
				user_comment.UserCallenTag = true;
			} else if(localName.equals("AuthorFlag")){
				user_comment.AuthorFlagTag = true;
			} else if(localName.equals("AuthorName")){
				user_comment.AuthorNameTag = true;
			} else if(localName.equals("AuthorPicture")){
				user_comment.AuthorPictureTag = true;
			} else if(localName.equals("BigAuthorPicture")){
				user_comment.BigAuthorPictureTag = true;
			} else if(localName.equals("CallerCount")){
				user_comment.CallerCountTag = true;
			} else if(localName.equals("CollectCount")){
				user_comment.CollectCountTag = true;
			} else if(localName.equals("CollectFlag")){
				user_comment.CollectFlagTag = true;
			} else if(localName.equals("CommentCount")){
				user_comment.CommentCountTag = true;
			} else if(localName.equals("CreateTime")){
				user_comment.CreateTimeTag = true;
			} else if(localName.equals("Describe")){
				user_comment.DescribeTag = true;
			} else if(localName.equals("EulogyCount")){
				user_comment.EulogyCountTag = true;
			} else if(localName.equals("EulogyFlag")){
				user_comment.EulogyFlagTag = true;
			} else if(localName.equals("FID")){
				user_comment.FIDTag = true;
			}else if(localName.equals("NewsPictureCount")){
				user_comment.NewsPictureCountTag = true;
			} else if(localName.equals("NewsPicturesList")){
				user_comment.NewsPicturesListTag = true;
			} else if(localName.equals("News")){
				New_Tag = true;
				pictures = new NewsPicturesTTag();
			}else{
				// Picture names are matched only while a News element is open, and the early
				// return skips the record-level checks below.
				if(pictures != null){
					if(localName.equals("NewsPicturesBig")){
						pictures.NewsPicturesBigTag = true;
						return;
					} else if(localName.equals("NewsPicturesSmall")){
						pictures.NewsPicturesSmallTag = true;
						return;
					}
				}
			
			
					
					// These six names are matched only after every name above has failed,
					// including the picture names.
					if(localName.equals("Message")){
						user_comment.MessageTag = true;
					}  else if(localName.equals("SmallAuthorPicture")){
						user_comment.SmallAuthorPictureTag = true;
					}else if(localName.equals("Title")){
						user_comment.TitleTag = true;
					}else if(localName.equals("Type")){
						user_comment.TypeTag = true;
					}else if(localName.equals("VideoPicture")){
						user_comment.VideoPictureTag = true;
					}else if(localName.equals("Video")){
						user_comment.VideoTag = true;
					}
			}
		}
	
	}

	// 解析结束时回调的方法
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimming removes the whitespace between tags; an element with no text yields "".
		String value = currentValue.toString().trim();
		
		System.out.println(":" + value);

		// Values are copied before the flags are cleared below, so a closing element's flag is
		// still up and its text is stored.
		if (ResultTag == true) {
			Result = value;
		}
		if (MSGTag == true) {
			MSG = value;
		}
		if(user_comment != null){
			if(user_comment.AuthorFlagTag == true){
				user_comment.AuthorFlag = value;
			}
			if(user_comment.AuthorNameTag == true){
				user_comment.AuthorName = value;
			}
			if(user_comment.AuthorPictureTag == true){
				user_comment.AuthorPicture = value;
			}
			if(user_comment.BigAuthorPictureTag == true){
				user_comment.BigAuthorPicture = value;
			}
			if(user_comment.CallerCountTag == true){
				user_comment.CallerCount = value;
			}
			if(user_comment.CollectCountTag == true){
				user_comment.CollectCount  = value;
			}
			if(user_comment.CollectFlagTag == true){
				user_comment.CollectFlag  = value;
			} 
			if(user_comment.CommentCountTag == true){
				user_comment.CommentCount = value;
			}
			if(user_comment.CreateTimeTag == true){
				user_comment.CreateTime = value;
			}
			if(user_comment.DescribeTag == true){
				user_comment.Describe = value;
			}
			if(user_comment.EulogyCountTag == true){
				user_comment.EulogyCount = value;
			}
			if(user_comment.EulogyFlagTag == true){
				user_comment.EulogyFlag = value;
			}
			if(user_comment.FIDTag == true){
				user_comment.FID = value;
			} 
			if(user_comment.NewsPictureCountTag == true){
				user_comment.NewsPictureCount = value;
			}
			// Picture fields are written only while a News element is open.
			if(pictures != null){
				if(pictures.NewsPicturesBigTag == true){
					pictures.NewsPicturesBig = value;
				}
				if(pictures.NewsPicturesSmallTag == true){
					pictures.NewsPicturesSmall = value;
				}
			}
			if(user_comment.MessageTag == true){
				user_comment.Message = value;
			} 
			if(user_comment.SmallAuthorPictureTag == true){
				user_comment.SmallAuthorPicture = value;
			}
			if(user_comment.TitleTag == true){
				user_comment.Title = value;
			}
			if(user_comment.TypeTag == true){
				user_comment.Type = value;
			}
			if(user_comment.VideoPictureTag == true){
				user_comment.VideoPicture = value;
			}
			if(user_comment.VideoTag == true){
				user_comment.Video = value;
			} 
			if(user_comment.UserNameSTag == true){
				user_comment.UserNameS = value;
			}
			if(user_comment.UserCallcnTag == true){
				user_comment.UserCallcn = value;
			}
			if(user_comment.UserCallenTag == true){
				user_comment.UserCallen = value;
			}
		}
		// Lowering the flag here stops later end tags from overwriting the value with their own
		// text.
		if (localName.equals("Status")) {
			ResultTag = false;
		} else if (localName.equals("msg")) {
			MSGTag = false;
		}else if (localName.equals("MessageModel")) {
			User_comment_Tag = false;
			// The record is stored and the reference is cleared, so field tags after this point
			// are ignored until the next MessageModel.
			listUser_commentTag.add(user_comment);
			user_comment = null;
		}else if(user_comment != null){
			
			if(localName.equals("UserNameS")){
				user_comment.UserNameSTag = false;
			} else if(localName.equals("UserCallcn")){
				user_comment.UserCallcnTag = false;
			} else if(localName.equals("UserCallen")){
				user_comment.UserCallenTag = false;
			} else if(localName.equals("AuthorFlag")){
				user_comment.AuthorFlagTag = false;
			} else if(localName.equals("AuthorName")){
				user_comment.AuthorNameTag = false;
			} else if(localName.equals("AuthorPicture")){
				user_comment.AuthorPictureTag = false;
			} else if(localName.equals("BigAuthorPicture")){
				user_comment.BigAuthorPictureTag = false;
			} else if(localName.equals("CallerCount")){
				user_comment.CallerCountTag = false;
			} else if(localName.equals("CollectCount")){
				user_comment.CollectCountTag = false;
			} else if(localName.equals("CollectFlag")){
				user_comment.CollectFlagTag = false;
			} else if(localName.equals("CommentCount")){
				user_comment.CommentCountTag = false;
			} else if(localName.equals("CreateTime")){
				user_comment.CreateTimeTag = false;
			} else if(localName.equals("Describe")){
				user_comment.DescribeTag = false;
			} else if(localName.equals("EulogyCount")){
				user_comment.EulogyCountTag = false;
			} else if(localName.equals("EulogyFlag")){
				user_comment.EulogyFlagTag = false;
			} else if(localName.equals("FID")){
				user_comment.FIDTag = false;
			}else if(localName.equals("NewsPictureCount")){
				user_comment.NewsPictureCountTag = false;
			}else if(localName.equals("NewsPicturesList")){
				user_comment.NewsPicturesListTag = false;
			} else if(localName.equals("News")){
				New_Tag = false;
				// The completed picture pair is attached to the current record; a News element
				// outside a MessageModel is not handled here.
				user_comment.listUser_commentTag.add(pictures);
				pictures = null;
			}else{
				if(pictures != null){
					if(localName.equals("NewsPicturesBig")){
						pictures.NewsPicturesBigTag = false;
						return;
					} else if(localName.equals("NewsPicturesSmall")){
						pictures.NewsPicturesSmallTag = false;
						return;
					}
				}
			
			
					if(localName.equals("Message")){
						user_comment.MessageTag = false;
					}  else if(localName.equals("SmallAuthorPicture")){
						user_comment.SmallAuthorPictureTag = false;
					}else if(localName.equals("Title")){
						user_comment.TitleTag = false;
					}else if(localName.equals("Type")){
						user_comment.TypeTag = false;
					}else if(localName.equals("VideoPicture")){
						user_comment.VideoPictureTag = false;
					}else if(localName.equals("Video")){
						user_comment.VideoTag = false;
					}
			}
		}
	}

	// 收集标签内的文字
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one element's text across several calls, so the pieces are appended rather
		// than replaced.
		currentValue.append(ch, start, length);

	}

	// 解析完成后生成第一条评论数据
	public User_comment getUser_comment(){
		// Returns null when the document contained no MessageModel.
		if(listUser_commentTag.size() == 0){
			return null;
		}
		
		User_comment user_Message = new User_comment();
		User_Information user = new User_Information();
		User_SendMessage sendmessgae = new User_SendMessage();
		User_tweet tweet = new User_tweet();
		User_phiz_litter phiz = new User_phiz_litter();
		
		// Only the first record is converted; any other records remain in the list unused.
		user_comment = listUser_commentTag.get(0);
		
		
		user_Message.setFID(user_comment.FID);
		// AuthorFlag, EulogyFlag and CollectFlag must be present in the record, because `equals`
		// is called on them directly and a missing element leaves the field null; "0" here marks
		// the message as deletable.
		if(user_comment.AuthorFlag.equals("0")){
			user_Message.setDeleteable(true);
		}
		user.setName(user_comment.AuthorName);
		user.setNameS(user_comment.UserNameS);
		user.setUserCallcn(user_comment.UserCallcn);
		user.setUserCallen(user_comment.UserCallen);
		
		tweet.setTime(user_comment.CreateTime);
		DataBitmap image = new DataBitmap();
		image.setUrl(user_comment.AuthorPicture);
		image.setUrl_Show(user_comment.BigAuthorPicture);
		user.setUser_Image(image);
		
		// An empty flag gives 0, and a number n gives n+1, so "0" becomes 1 and "2" becomes 3;
		// text that does not parse also gives 0.
		if(user_comment.EulogyFlag.equals("")){
			phiz.setPhiz(0);
		}else{
			try {
				phiz.setPhiz(Integer.parseInt(user_comment.EulogyFlag)+1);
			} catch (Exception e) {
				phiz.setPhiz(0);
			}
			
		}
		
		if(user_comment.CollectFlag.equals("0")){
			user_Message.setCollect(true);
		}
		
		// Defaults to 1 when Type is missing or non-numeric, because `parseInt` throws on both and
		// the exception is swallowed.
		int type = 1;
		try {
			type =  Integer.parseInt(user_comment.Type);
		} catch (Exception e) {
		}
		
		sendmessgae.setType(type);
		
		tweet.setTweetString(user_comment.Describe);
		
		// These counts have no catch, so a missing or non-numeric CallerCount, CommentCount or
		// EulogyCount makes `parseInt` throw out of this method.
		user_Message.setShowNumb(Integer.parseInt(user_comment.CallerCount));
		user_Message.setCommentNumb(Integer.parseInt(user_comment.CommentCount));
		user_Message.setPhizNumb(Integer.parseInt(user_comment.EulogyCount));
		
		tweet.setTweet_Video_Url(user_comment.Video);
		DataBitmap data = new DataBitmap();
		data.setUrl(user_comment.VideoPicture);
		tweet.setTweet_VideoBit(data);
		
		// Each News pair becomes a `DataBitmap`, with the small picture as url and the big picture
		// as `url_Show`, appended to the tweet images in document order.
		for(NewsPicturesTTag pictures :user_comment.listUser_commentTag){
			DataBitmap data1 = new DataBitmap();
			data1.setUrl(pictures.NewsPicturesSmall);
			data1.setUrl_Show(pictures.NewsPicturesBig);
			tweet.getTweet_Image().add(data1);
		}
		
		
		user_Message.setShowNumb(0);
		user_Message.setCommentNumb(0);
		user_Message.setPhizNumb(0);
		user_Message.setNotUser(user);
		
		// The same compact user copy is given to both the send-message object and the phiz object.
		User_Information_litter user_lit = new User_Information_litter();
		user_lit.setName(user.getName());
		user_lit.setNameS(user.getNameS());
		user_lit.setUserCallcn(user.getUserCallcn());
		user_lit.setUserCallen(user.getUserCallen());
		user_lit.setTime(user.getTime());
		user_lit.setUser_ImageSmall(user.getUser_Image().getUrl());
		user_lit.setUser_ImageBig(user.getUser_Image().getUrl_Show());
		
		sendmessgae.setUser(user_lit);
		sendmessgae.setUser_tweet(tweet);
		phiz.setUser(user_lit);
		sendmessgae.setUser_phiz(phiz);
		user_Message.setUser_SendMessage(sendmessgae);
		
		return user_Message;
	}
	
	/**
	 * Returns the Status text as an int, or -1 when Status is missing or not a number.
	 */
	public int getStatus(){
		int type = -1;
		try {
			type = Integer.parseInt(Result);
		} catch (Exception e) {
		}
		return type;
	}
}
