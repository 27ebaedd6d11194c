/*
 * Runs a chat or message room screen: it lists messages kept in a local store (SQLitManager),
 * sends text, photos, videos and hold-to-record audio, and keeps fetching new or older pages. A
 * background RunnableWorkerTask loops every 20 ms and, depending on PullDown_connect, starts an
 * API_GetMessageActualTimeListnew2 task for the newest or an older page. Every worker reports back
 * by posting a Message whose Bundle int "msg" the handler switches on; the handler then merges
 * store rows into user_commentArray, skipping duplicates by MID, and refreshes the adapter. The
 * isConnect flag is shared by all of these: it is set when a fetch, upload or person lookup starts
 * and cleared by the handler, so only one request runs at a time. Room settings such as stye,
 * chatID and MID are read from the School application object School_2.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.comment.ChatCommentListAdapter;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.USER_Jurisdiction;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment_chat;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.FileSDCard;
import com.brivevik.school.haifu.myadapter.GridViewAdpater;
import com.brivevik.school.haifu.myadapter.MyPointView;
import com.brivevik.school.haifu.myadapter.ViewPagerAdapter;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.MyMediaRecorder;
import com.brivevik.school.haifu.widget.PullDownView2;
import com.brivevik.school.haifu.widget.ScrollOverListView2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult:
	 * CameraPreview, VideoActivity and VideoAlbumFileActivity.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_VIDEO = 3024;
	private static final int CAMERA_VIDEO2 = 3025;
    Button btn_send,btn_recorder_open,btn_more,btn_emoji,btn_recorder;
    EditText editText;
    ChatCommentListAdapter adapter;
    SQLitManager SQLitManager;
    Context context;
    School School_2;
	private  File mCurrentPhotoFile;
	private  File mCurrentVideoFile;
    /**
     * Kind of message UpsendMessage builds, also sent as Strings[2]: 1 photo, 2 text, 3 video with
     * thumbnail, 4 audio. Every send path sets it right before calling UpsendMessage.
     */
    int type=2;
    /**
     * Recording gesture state shared by the touch listener and the handler: 0 idle, 1 recording, 2
     * finger slid above the button. Code 554 moves 0 to 1; codes 555 and 556 reset it to 0.
     */
    int isTouch=0;
    /**
     * Panel toggles. Each of the three button listeners turns the other two off when it turns its
     * own on, so after any of those clicks at most one panel is open. A request* method must be
     * called after a flag changes, because the flags alone do not touch the views.
     */
    boolean isRecorder=false;
    boolean isMore=false;
    boolean isEmoji=false;
    Dialog dialog;
    /**
     * user_commentArray is the list the adapter shows, oldest message at index 0, because older
     * pages are inserted at the front and newer rows are appended. The other two lists are handed
     * to the fetch tasks and are refilled from SQLitManager by the handler.
     */
    ArrayList<User_comment_chat> user_commentArray=new ArrayList<User_comment_chat>();
    ArrayList<User_comment_chat> user_commentnew=new ArrayList<User_comment_chat>();
    ArrayList<User_comment_chat> user_commentold=new ArrayList<User_comment_chat>();
    
    public PullDownView2 mPullDownView;
    private ScrollOverListView2 mListview;
    LinearLayout more_layout,emoji_layout;
    ImageView ImageCamera,ImagePhoto,ImageVideo,ImageVideo2;
    public ImageLoader imageloader; 
    
    public User_Information User;
    /**
     * True while a fetch, upload or person lookup is in flight. Every add* method returns without
     * doing anything while it is set. Handler codes 1, 10, 12, 14, 15, 99 and 100 clear it.
     */
    boolean isConnect=false;
    /**
     * Cursor for the newest page. It starts as SQLitManager.getNewMessageID(), or 0 for an empty
     * store, is the page argument of addRunMessage(String), and release() moves it forward only
     * when the list actually grew.
     */
    int newPageID=-1;
 
    TextView poptext;
    
    private  MyMediaRecorder mMediaRecorder;
    MyPointView  myPointView; 
    ViewPager viewPager; 
    ArrayList<String> emojiGroup;
	API_GetMessageActualTimeListnew2 MessageTimeList,oldMessageTimeList;
	API_GetPerson API_GetPerson;
	File mrecordingFile;
	static String tpname;
	Bitmap upImage;
	/**
	 * Photo waiting to be uploaded. Being static, it is shared by every instance of this activity;
	 * the handler deletes the file and nulls the field once an upload finishes or fails.
	 */
	private static File mCurrentPhotoFile1;
	
	public String FID="";
	/**
	 * Loop condition of RunnableWorkerTask. cancelAllTasks and setRunStop clear it to end the
	 * loop; loadScroll and onResume set it.
	 */
	boolean mrunnable=true;
	/**
	 * Lets the scroll listener start the polling loop only once, the first time the list reports
	 * visible rows.
	 */
	private boolean isFirstEnter=true;
	/**
	 * A Handler created with no arguments binds to the Looper of the thread that builds it, and
	 * field initializers run on the main thread. So worker threads and tasks can post here and the
	 * view changes below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (b.getInt("msg")) {
			case 1://取下Server资料
				isConnect=false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
				// A person lookup finished: push one navigation level (array_select++), open
				// PersonActivity and close this screen.
				School_2.ClassName=School_2.ChatTT;
			    School_2.array_select++;
			    Intent intent = new Intent(ChatActivity.this,PersonActivity.class); 
			    startActivity(intent);
			    finish();
				break;
			case 12://送出新留言后刷新
				// Own message was accepted. Forcing ALWAYS_SCROLL makes the list jump to the
				// bottom when the polling loop later appends it. The captured files of every kind
				// are then deleted because they have already been sent.
				mListview.setTranscriptMode(ScrollOverListView2.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				isConnect=false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
				if(isMore){
					isMore=false;
				}
				if (mCurrentPhotoFile1 != null) {//相机.
			    	if(mCurrentPhotoFile1.exists()){  
			    		mCurrentPhotoFile1.delete();
			    		mCurrentPhotoFile1=null;
			    	}
			    }
				if (mCurrentVideoFile != null) {//视频.
			    	if(mCurrentVideoFile.exists()){  
			    		mCurrentVideoFile.delete();
			    		mCurrentVideoFile=null;
			    	}
			    }
				if (mrecordingFile != null) {//音频.
			    	if(mrecordingFile.exists()){  
			    		mrecordingFile.delete();
			    		mrecordingFile=null;
			    	}
			    }
				requestMoreView();
				break;
			case 14:{//取下較舊留言
				// Older-page fetch finished. newID is the page id the task reported; the task
				// reference is cancelled and dropped so onRefresh may start another.
				int newoldID = msg.getData().getInt("newID");
				System.out.println("newoldID="+newoldID);
				if(oldMessageTimeList!=null){
					oldMessageTimeList.cancel(false);
		            oldMessageTimeList=null;
				}
				if(newoldID>0){
					user_commentold.clear();
					System.gc();
					
					if(SQLitManager==null){
						String classID="";
						if(!School_2.chatID.equals("")){
							classID=School_2.chatID;
						}
						String room=null;
						if(School_2.stye==10 || School_2.stye==9){
							room="chat";
						}else{
							room="message";
						}
						SQLitManager=new SQLitManager(context,School_2.MID+"_"+room+"_"+classID);
					}
					// Reads up to 10 stored rows before newoldID. Each row whose MID is already in
					// the list is skipped, and the rest are inserted at index 0. Example: with
					// MIDs 20..29 shown and rows 15..20 returned, 20 is skipped and 15..19 go to
					// the front.
					user_commentold=SQLitManager.getArrayObjectTop(10,newoldID);
					
					if(user_commentold.size()>0){
						boolean is;
						for (User_comment_chat user : user_commentold) {
							is=false;
							for (int j = user_commentArray.size()-1; j>=0; j--) {
								if(user_commentArray.get(j).getMID()==user.getMID()){
									is=true;
								}
							}
							if(!is){
								user_commentArray.add(0,user);
							}
						}
						// A first message whose BeforeMID is 0 has nothing older, so the footer is
						// switched to its end text.
						if(user_commentArray.get(0).getBeforeMID()==0){
							mPullDownView.setFooterBottonTextView();
						}
						if(user_commentArray.size()>adapter.getCount()){
					    	adapter.setList(user_commentArray);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Polling always returns to the newest-page mode (1) and restarts, whether or not
				// older rows arrived.
				mPullDownView.RefreshComplete();
				user_commentold.clear();
				PullDown_connect=1;
				isConnect=false;
				loadScroll();
				break;
			}
			case 15:{//取下满页留言.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
				if(MessageTimeList!=null){
					MessageTimeList.cancel(false);
		            MessageTimeList=null;
				}
				int type=msg.getData().getInt("type");
				System.out.println("msg=15"+"|newID="+msg.getData().getInt("newID"));
				switch (type) {
				case 1:
					// type 1 and type 2 both merge through release(); a non-positive newID falls
					// back to the current newPageID so the cursor never moves backwards. Only type
					// 1 also resets the footer.
					int newmoreID=msg.getData().getInt("newID");
					if(newmoreID<=0){
						newmoreID=newPageID;
					}
					release(newmoreID);
					
					mPullDownView.setFooterBottonTextView();
					mPullDownView.notifyDidMore();
					PullDown_connect=1;
					break;
				case 2:
					int newID=msg.getData().getInt("newID");
					if(newID<=0){
						newID=newPageID;
					}
					release(newID);
					PullDown_connect=1;
					break;
				default:
					break;
				}
				isConnect=false;
				loadScroll();
				
				break;
			}
			case 10://連接中斷
				isConnect=false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
				break;
			case 775://已經是最舊一頁了
				// Posted by the polling loop when the first message has no BeforeMID; it only
				// shows a toast and ends the pull-down spinner.
				Toast.makeText(context, context.getString(R.string.notmoremsg), 0).show();
				mPullDownView.RefreshComplete();
				break;
			case 99://傳送檔案失敗
				isConnect=false;
				if (mCurrentPhotoFile1 != null) {//相機.
			    	if(mCurrentPhotoFile1.exists()){  
			    		mCurrentPhotoFile1.delete();
			    		mCurrentPhotoFile1=null;
			    	}
			    }
				if (mCurrentVideoFile != null) {//视频.
			    	if(mCurrentVideoFile.exists()){  
			    		mCurrentVideoFile.delete();
			    		mCurrentVideoFile=null;
			    	}
			    }
				if (mrecordingFile != null) {//音频.
			    	if(mrecordingFile.exists()){  
			    		mrecordingFile.delete();
			    		mrecordingFile=null;
			    	}
			    }
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
				// Upload or fetch failed. The captured files are dropped, the pull-down state is
				// reset and polling stops until onResume or a pull starts it again.
				School_2.showToast(context, getString(R.string.plscnint));
				mPullDownView.RefreshComplete();
				mPullDownView.setFooterBottonTextViewMore();
			 	mPullDownView.notifyDidMore();
				user_commentnew.clear();
				user_commentnew.clear();
				user_commentold.clear();
				setRunStop();
				break;
			case 100://顯示連接錯誤然後重新執行.
				if (mCurrentPhotoFile1 != null) {//相机.
			    	if(mCurrentPhotoFile1.exists()){  
			    		mCurrentPhotoFile1.delete();
			    		mCurrentPhotoFile1=null;
			    	}
			    }
				if (mCurrentVideoFile != null) {//视频.
			    	if(mCurrentVideoFile.exists()){  
			    		mCurrentVideoFile.delete();
			    		mCurrentVideoFile=null;
			    	}
			    }
				if (mrecordingFile != null) {//音频.
			    	if(mrecordingFile.exists()){  
			    		mrecordingFile.delete();
			    		mrecordingFile=null;
			    	}
			    }	
				
				isConnect=false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
        	    }
        	    // Same cleanup as code 99, but this shows a retry dialog, and only while the
        	    // activity is not finishing so the dialog has a live window. Its button restarts
        	    // polling.
        	    if(!isFinishing()){
				  ShowConnectErrorDialog(ChatActivity.this,context.getString(R.string.plscnint));
        	    }
				mPullDownView.RefreshComplete();
				mPullDownView.setFooterBottonTextViewMore();
				mPullDownView.notifyDidMore();
				user_commentnew.clear();
				user_commentnew.clear();
				user_commentold.clear();
				setRunStop();
				break;
			case 556://鬆開手指.
				// Finger released after more than one second of recording. In state 1 the file is
				// sent as audio unless it exceeds 3*1048576 = 3,145,728 bytes. In state 2 (slid
				// up) the recording is dropped and only the label is reset.
				if(isTouch==1){
					btn_recorder.setText(getString(R.string.btn_down_redio));
					type=4;
					if(mrecordingFile.length()>3*1048576){
						School_2.showalertdilog(context,getString(R.string.warning), getString(R.string.asizetoobig),getString(R.string.dok));
					}else{
						UpsendMessage();
					}
				}else if(isTouch==2){
					btn_recorder.setText(getString(R.string.btn_down_redio));
				}
				poptext.setVisibility(View.GONE);
				isTouch=0;
				break;
			case 554:
				// Recording has started (posted by MRunnable after a 100 ms hold). The label and
				// pop-up text change only from idle, so repeated 554 codes do nothing.
				if(isTouch==0){
					btn_recorder.setText(getString(R.string.btn_up_redio));
					poptext.setVisibility(View.VISIBLE);
					poptext.setText(getString(R.string.adtext2));
					isTouch=1;
				}
				break;
			case 555:
				// Hold too short, or released before recording ended normally: toast and reset,
				// nothing is sent.
				School_2.showToast(context, getString(R.string.asizetoosmall));
				btn_recorder.setText(getString(R.string.btn_down_redio));
				poptext.setVisibility(View.GONE);
				isTouch=0;
				break;
			case 780:
				// Ends a recording apart from the touch gesture. It clears isRecorder2 so
				// MRunnable stops, then sends as audio under the same 3,145,728-byte cap.
				isRecorder2=false;
				StopRecorder();
				btn_recorder.setText(getString(R.string.btn_down_redio));
				type=4;
				if(mrecordingFile.length()>3*1048576){
					School_2.showalertdilog(context,getString(R.string.warning), getString(R.string.asizetoobig),getString(R.string.dok));
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UpsendMessage();
						}
					});
					
				}
				poptext.setVisibility(View.GONE);
				isTouch=0;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Builds a User_Information for the signed-in user from School_2. userst 1 to 4 selects
	 * Principal, Teacher, Parents or Messager; any other value leaves the jurisdiction unset.
	 */
	public void getUser_2(){
    	User=new User_Information();
    	User.setName(School_2.MName);
    	User.setMyClass(School_2.Class_Index);
    	DataBitmap bit=new DataBitmap();
    	bit.setUrl(School_2.MPhoto);
    	bit.setUrl_Show(School_2.MPhotoBig);
		User.setUser_Image(bit);
    	User.setTime("");
    	switch (School_2.userst) {
		case 1://園長
			User.setJurisdiction(USER_Jurisdiction.Principal);
			break;
		case 2://老師
			User.setJurisdiction(USER_Jurisdiction.Teacher);
			break;
		case 3://家長	
			User.setJurisdiction(USER_Jurisdiction.Parents);
			break;
		case 4://訊息者	
			User.setJurisdiction(USER_Jurisdiction.Messager);
			break;
		default:
			break;
		}
    }

	/**
	 * Order matters here: the store and newPageID are set up before the views and adapter, so the
	 * first fetch has a cursor. Panel, recorder and attachment listeners are wired before the list
	 * starts polling.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		School_2=((School)getApplicationContext());
		
		setContentView(R.layout.chatcomment);
		imageloader=new ImageLoader(context,School_2.imagepath);//圖片容器
		
		FID = School_2.MID;
		// Fills the static School.WEEK day names from resources, so other screens share the
		// localized names.
		School.WEEK[0]=this.getString(R.string.sunday);
		School.WEEK[1]=this.getString(R.string.monday);
		School.WEEK[2]=this.getString(R.string.tuesday);
		School.WEEK[3]=this.getString(R.string.wednesday);
		School.WEEK[4]=this.getString(R.string.thursday);
		School.WEEK[5]=this.getString(R.string.friday);
		School.WEEK[6]=this.getString(R.string.saturday);
		
		
		getUser_2();
		
		String classID="";
		if(!School_2.chatID.equals("")){
			classID=School_2.chatID;
		}
		String room=null;
		if(School_2.stye==10 || School_2.stye==9){
			room="chat";
		}else{
			room="message";
		}
		// Store name is MID, room and classID joined by underscores, with room "chat" for stye 9
		// or 10 and "message" otherwise. Example: MID "m7", stye 10 and chatID "c3" give
		// "m7_chat_c3".
		SQLitManager=new SQLitManager(this,School_2.MID+"_"+room+"_"+classID);
		int size=SQLitManager.getCout();
		if(size>0){
			newPageID=SQLitManager.getNewMessageID();
		}else{
			newPageID=0;
		}
		// Messages handed over through School_2.user_commentnew are each inserted at index 0, so
		// their order is reversed. The shared list is then cleared so they are not added twice.
		if(School_2.user_commentnew.size()>0){
			for (User_comment_chat user : School_2.user_commentnew) {
				user_commentArray.add(0,user);
			}
			School_2.user_commentnew.clear();
		}
		
		poptext=(TextView)findViewById(R.id.chatcomment_textView1);
		mPullDownView = (PullDownView2) findViewById(R.id.chatcomment_listView);
		editText = (EditText) findViewById(R.id.chatcomment_editText);
		btn_send=(Button)findViewById(R.id.chatcomment_post_btn);
		btn_recorder_open=(Button)findViewById(R.id.chatcomment_recorder_btn);
		btn_recorder=(Button)findViewById(R.id.chatcomment_recorder);
		btn_more=(Button)findViewById(R.id.chat_add_view);
		btn_emoji=(Button)findViewById(R.id.emoji_add_view);
		more_layout=(LinearLayout)findViewById(R.id.chat_add_Image_layout);
		emoji_layout=(LinearLayout)findViewById(R.id.emoji_add_Image_layout);
		ImageCamera=(ImageView)findViewById(R.id.chat_image_Camera);
		ImagePhoto=(ImageView)findViewById(R.id.chat_image_Photo);
		ImageVideo=(ImageView)findViewById(R.id.chat_image_Video);
		ImageVideo2=(ImageView)findViewById(R.id.chat_image_Video2);

		TextView chat_tt=(TextView)findViewById(R.id.chat_tt);
		chat_tt.setText(School_2.ChatTT);
		// Only the chat rooms (stye 9 or 10) show the add-person button. It stops polling first
		// because getAddMessager takes over isConnect.
		if(School_2.stye==10 || School_2.stye==9){
			findViewById(R.id.chatcomment_btn_add).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	getAddMessager();
			    	setRunStop();
			    }
			});
		}else{
			findViewById(R.id.chatcomment_btn_add).setVisibility(View.GONE);
		}
		
		// An empty input box shows the more button and any text shows the send button, so exactly
		// one of the two is visible.
		TextWatcher event=new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length()<=0){
                	btn_send.setVisibility(View.GONE);
                	btn_more.setVisibility(View.VISIBLE);
                	
                }else{
                	btn_send.setVisibility(View.VISIBLE);
                	btn_more.setVisibility(View.GONE);
                	
                }
            }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
        };
		editText.addTextChangedListener(event);
		// Tapping the box while the window's soft input mode is ALWAYS_HIDDEN closes both emoji
		// and more panels.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
				{
					isEmoji=false;
					isMore=false;
					requestEmojiView();
					requestMoreView();
				}
			}
		});
		
		  //表情物件
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        myPointView=(MyPointView)findViewById(R.id.myPoint);
        
        // Only the "people" emoji group is offered; initEmojiDialog pages through this list.
        emojiGroup = EmojiParser.getInstance(this).getEmoMap().get("people"); 
        initEmojiDialog();
        
		btn_emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEmoji){
					isEmoji=true;
					requestEmojiView();
					if(isMore){
						isMore=false;
						requestMoreView();
					}
					if(isRecorder){
						isRecorder=false;
						requestRecorder();
					}
				}else{
					isEmoji=false;
					requestEmojiView();
				}
				
			}
		});
        
		
		// Ignored in recorder mode. type is set to 2 just before UpsendMessage, so it reads and
		// clears the text box.
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRecorder){
					type=2;
					InputMethodManager imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					UpsendMessage();
				
					isEmoji=false;
					requestEmojiView();
				}
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isMore){
					isMore=true;
					
					isEmoji=false;
					requestEmojiView();
				}else{
					isMore=false;
					
				}
				requestMoreView();
				if(isMore){
					if(isRecorder){
						isRecorder=false;
						requestRecorder();
					}
				}
			}
		});
		
		btn_recorder_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRecorder){
					isRecorder=true;
					
					isEmoji=false;
					requestEmojiView();
				}else{
					isRecorder=false;
				}
				requestRecorder();
				if(isRecorder){
					if(isMore){
						isMore=false;
						requestMoreView();
					}
				}
			}
		});
	
		// Hold-to-talk. ACTION_DOWN checks storage and starts one MRunnable; isRecorder2 stops a
		// second one from starting while the first still runs. ACTION_UP only clears isRecorder2,
		// and MRunnable notices that and decides between codes 555 and 556.
		btn_recorder.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  if(event.getAction()==MotionEvent.ACTION_DOWN){
					  if(!School.displayBriefMemory(context,8*1024)){
						 School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
		    	      }else{
					  if(!isRecorder2){
						  isRecorder2=true;
					
						  new Thread(new MRunnable()).start();
					  }}
				  }else if(event.getAction()==MotionEvent.ACTION_UP){
					  if(isRecorder2){
						  isRecorder2=false;
					  }
					 
				  }else if(event.getAction()==MotionEvent.ACTION_MOVE){
					  // getY is in the button's own coordinates, so a negative value means the
					  // finger moved above the button's top edge. That stops the recorder and
					  // enters the cancel state 2. Moving back down returns to state 1 without
					  // restarting the recorder.
					  if(isTouch==1 && event.getY()<0){        // isTouch  1  录音中  2  上滑取消录音
						  poptext.setText(getString(R.string.adtext1));
						  isTouch=2;
						  StopRecorder();
					  }
					  else if(isTouch==2 && event.getY()>=0){
						  isTouch=1;
						  poptext.setText(getString(R.string.adtext2));
					  }
				  }
				  // Returning false leaves the event unconsumed, so the button still gets its
				  // normal touch handling.
				  return false;
			  }
		});
		
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setShowHeader();
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore();
		mPullDownView.enableAutoFetchMore(false, 0);
		mListview = mPullDownView.getListView();
		mListview.setCacheColorHint(000000000);
		mListview.setSelector(R.drawable.list_item_color_bg);
		mListview.setDividerHeight(0);
		
		// The adapter gets user_commentArray itself, so handler merges only need setList and
		// notifyDataSetChanged. stackFromBottom keeps the newest rows at the bottom.
		adapter=new ChatCommentListAdapter(this, user_commentArray);
		mListview.setAdapter(adapter);
		mListview.setTranscriptMode(ScrollOverListView2.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mListview.setStackFromBottom(true);
		// The polling loop runs only while the list is idle: any scroll state other than 0 cancels
		// it and state 0 restarts it. The first visible rows start it the first time.
		mPullDownView.getListView().setOnScrollUpListener(
 			  new ScrollOverListView2.OnScrollUpListener() {
 				@Override
 				public void onScroll(int visibleItemCount) {
 					//首次出现可见项时开始加载
 					if(isFirstEnter && visibleItemCount>0){
 						loadScroll();
 						isFirstEnter = false;
 					}
 				}
 				@Override
 				public void onScrollStateChanged(int scrollState) {
 					System.out.println("scrollState="+scrollState);
 					//停止滑动时
 					if(scrollState==0){
 						loadScroll();
 					}else{
 						cancelAllTasks();
 					}
 				}
		  });
		
		// Needs free space and mounted external storage. Polling stops before leaving the screen.
		ImageCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(School.displayBriefMemory(context,5*1024)){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					setRunStop();
			    	// isgotoCamera=1 is what onActivityResult checks to treat the CAMERA_WITH_DATA
			    	// result as a new capture.
			    	DataMessage_User.isgotoCamera=1;
			    	DataMessage_User.aspectX=-1;
					DataMessage_User.aspectY=-1;
					Intent intent = new Intent(ChatActivity.this,CameraPreview.class); 
					startActivityForResult(intent ,CAMERA_WITH_DATA);
		    	} else {
		    		Toast.makeText(context, getString(R.string.insertsdcard), Toast.LENGTH_LONG).show();
		    	}
	    	   }else{
	    		   School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
	    	   }
			}
		});
		
		// Album photos come back through DataMessage_User.filephotolist, which onResume reads,
		// because the picker is started without a result code.
		ImagePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(School.displayBriefMemory(context,5*1024)){
					setRunStop();
					DataMessage_User.max_select_count=9;
					Intent intent = new Intent(ChatActivity.this,PhotoAlbumFileActivity.class); 
					intent.putExtra("only", true);
					startActivity(intent);
		    	}else{
		    		School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
		    	}
			}
		});
		// Recording a video needs a larger free-space margin (26*1024 with displayBriefMemory)
		// than a photo (5*1024).
		ImageVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(School.displayBriefMemory(context,26*1024)){
			    	 setRunStop();
			    	 Intent intent = new Intent(ChatActivity.this,VideoActivity.class); 
				     startActivityForResult(intent , CAMERA_VIDEO);
		    	}else{
		    		School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
		    	}
			}
		});
		ImageVideo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(School.displayBriefMemory(context,26*1024)){
				   setRunStop();
					Intent intent = new Intent(ChatActivity.this,VideoAlbumFileActivity.class); 
					startActivityForResult(intent , CAMERA_VIDEO2);
		    	}else{
		    		School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
		    	}
			}
		});
	}
	
	/**
	 * Splits emojiGroup into ViewPager pages of 35. Example: 80 emoji give pages holding indexes 0
	 * to 34, 35 to 69 and 70 to 79, so the point indicator gets a maximum of 3.
	 */
	public void initEmojiDialog() {
		  //放入表情类的集合
		  ArrayList<View> allView = new ArrayList<View>();
		  ArrayList<Integer> data=new ArrayList<Integer>();
		  int count=0;
		  //得到GridView
		  while (count<emojiGroup.size()) {
			  data=new ArrayList<Integer>();
			  View view=getLayoutInflater().inflate(R.layout.emoji_dialog_grid,null);
			  GridView gridView=(GridView)(view.findViewById(R.id.gridView1));
			  //得到真的表情数据
			  for (int i = count; i <count+35; i++) {
				 // The last page simply holds fewer than 35 ids; indexes past the list end are
				 // skipped.
				 if(i<emojiGroup.size()){
					 int id = EmoticonUtil.getEmoticonResId(emojiGroup.get(i), this);
					 data.add(id);
				 }
			  }
			  GridViewAdpater gridViewAdpater=new GridViewAdpater(data,editText,count,this);
			  gridView.setAdapter(gridViewAdpater);
			  count+=35;
			  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The tag on the cell's first child is taken as an index into emojiGroup. Its
					// formatted text is turned into an image span by Html.fromHtml with
					// EmoticonUtil's image getter and inserted at the cursor.
					if(position<35){
						int i = editText.getSelectionStart();
			            String viewTag=((ViewGroup) view).getChildAt(0).getTag().toString();
			            int tag=Integer.valueOf(viewTag);
						editText.getText().insert(i, Html.fromHtml(EmoticonUtil.formatFaces(emojiGroup.get(tag)), EmoticonUtil.getImageGetter(ChatActivity.this), null));
					}
				}
			  });
			allView.add(view);
		  }
		getLayoutInflater().inflate(R.layout.emoji_dialog, null);

		ViewPagerAdapter myViewPager = new ViewPagerAdapter(allView,this);
		viewPager.setAdapter(myViewPager); 
		
		// The indicator follows the selected page through onPageSelected.
		myPointView.setMax_count(allView.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageSelected(int position) {
				myPointView.setCurrent_count(position);
				
			}
		});
	}
	
	 /**
	  * Recorder mode hides the text box and shows the hold-to-talk button with its press label;
	  * the toggle button shows the keypad icon while recorder mode is on.
	  */
	 public void requestRecorder(){
	    	if(!isRecorder){
	    		btn_recorder.setVisibility(View.GONE);
	    		editText.setVisibility(View.VISIBLE);
	    		btn_recorder_open.setBackgroundResource(R.drawable.btn_voice);
	    	}else{
	    		btn_recorder.setVisibility(View.VISIBLE);
	    		editText.setVisibility(View.GONE);
	    		btn_recorder.setText(getString(R.string.btn_down_redio));
	    		btn_recorder_open.setBackgroundResource(R.drawable.btn_keypad);
	    	} 
	    }
	 //顯示或隱藏表情view.
	 public void requestEmojiView(){
		 	// Shows or hides the emoji panel to match isEmoji; while the panel is open the toggle
		 	// shows the keypad icon.
		 	InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

	    	if(isEmoji){
	    		emoji_layout.setVisibility(View.VISIBLE);
	    		btn_emoji.setBackgroundResource(R.drawable.btn_keypad);
	    	}else{
	    		emoji_layout.setVisibility(View.GONE);
	    		btn_emoji.setBackgroundResource(R.drawable.icon_emotion);
	    	}  
	    }
	 
	 /**
	  * Shows or hides the attachment panel to match isMore; while the panel is open the toggle
	  * shows the keypad icon.
	  */
	 public void requestMoreView(){
		 	InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

	    	if(!isMore){
	    		more_layout.setVisibility(View.GONE);
	    		
	    		btn_more.setBackgroundResource(R.drawable.btn_option);
	    	}else{
	    		int sotX=getWindow().getAttributes().softInputMode;
	    		more_layout.setVisibility(View.VISIBLE);
	    		
	    		btn_more.setBackgroundResource(R.drawable.btn_keypad);
	    	}  
	    	
	    }
	 

	/**
	 * Back button handler; it takes the same exit path as the hardware back key when no panel is
	 * open.
	 */
	public void mbtnback(View view) {
		gotoBack();
	}
	
	 /**
	  * Fetches the newest page when nothing is in flight. classID stays empty for stye 9 and is
	  * chatID otherwise. The task gets SQLitManager and reports code 15.
	  */
	 public void addRunMessage(){
	    	if(!isConnect){
	    	String classID="";
	    	if(School_2.stye!=9){
				classID=School_2.chatID;
			}
	    	
	    	
	    	if(SQLitManager==null){
				String room=null;
				if(School_2.stye==10 || School_2.stye==9){
					room="chat";
				}else{
					room="message";
				}
	    		SQLitManager=new SQLitManager(this,School_2.MID+"_"+room+"_"+classID);
	    	}
	    	
	    	// isConnect is set after execute, so the polling loop will not start a second fetch
	    	// before the handler clears it.
	    	MessageTimeList=new API_GetMessageActualTimeListnew2(handler, this,classID,user_commentnew,"","",SQLitManager);
		    MessageTimeList.execute("");
		    isConnect=true;
	    	}
	   
	    }
	//得到更多留言..
	 public void addRunMessage(String page){
    	// Like addRunMessage() but starting at page id page with the comment_down direction
    	// string; the polling loop passes newPageID.
    	if(!isConnect){
    	String classID="";
    	if(School_2.stye!=9){
			classID=School_2.chatID;
		}
    	if(SQLitManager==null){
			String room=null;
			if(School_2.stye==10 || School_2.stye==9){
				room="chat";
			}else{
				room="message";
			}
    		SQLitManager=new SQLitManager(this,School_2.MID+"_"+room+"_"+classID);
    	}
    	
    	MessageTimeList=new API_GetMessageActualTimeListnew2(handler, this,classID,user_commentnew,page,context.getString(R.string.comment_down),SQLitManager);
	    MessageTimeList.execute("");
	    isConnect=true;
    	}
   
    }
	//顶部    （取下較舊留言）
	public void addRunOldMessage(String ID,int size){
		// Fetches the page before message ID with the comment_up direction string. pageSize limits
		// the rows, and the result arrives as code 14.
		System.out.println("isConnect="+isConnect);
		if(!isConnect){
		String classID="";
		if(!School_2.chatID.equals("")){
			classID=School_2.chatID;
		}
		if(SQLitManager==null){
			String room=null;
			if(School_2.stye==10 || School_2.stye==9){
				room="chat";
			}else{
				room="message";
			}
			SQLitManager=new SQLitManager(this,School_2.MID+"_"+room+"_"+classID);
		}
		oldMessageTimeList=new API_GetMessageActualTimeListnew2(handler,this,classID,user_commentold,ID,context.getString(R.string.comment_up),SQLitManager);
		oldMessageTimeList.pageSize=size;
		oldMessageTimeList.execute("");
		isConnect=true;
		}
	}
	/**
	 * Builds an eight-slot request and uploads it on a thread; the result arrives as code 12, 99
	 * or 100.
	 */
	public void UpsendMessage(){
		String classID="";
		if(School_2.stye!=9){
			classID=School_2.chatID;
		}
		// Slots: 0 MRID, 1 classID, 2 type, 3 photo data, 4 text, 5 video data, 6 thumbnail, 7
		// audio data. The slots of other kinds stay empty strings.
		String Strings[]={School_2.MRID,classID,type+"","","","","","",};
		String tpstr="";
		switch (type) {
		case 1:
			if (mCurrentPhotoFile1 != null) {//相机.
				FileSDCard fileSDCard= new FileSDCard(context, mCurrentPhotoFile1.getPath());
				// The photo is compressed in place (compressFile with 640) before its bytes are
				// read and encoded through B64.
				fileSDCard.compressFile(mCurrentPhotoFile1.getPath(), 640);
			} 
			 Strings[3]= new String(B64.encode(B64.getFileToByte(mCurrentPhotoFile1)));
			 tpstr=mCurrentPhotoFile1.getName();
			 // Suffix is what follows the last dot of the name; "redio.mp3" gives "mp3". With no
			 // dot, lastIndexOf returns -1 and the whole name is used.
			 School_2.Suffix=tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			 break;
		case 2:
			 // The editable text goes through ParseMsgUtil.convertToMsg, and the box is cleared
			 // only after its content is copied into slot 4.
			 Strings[4]= ParseMsgUtil.convertToMsg(editText.getEditableText(), this);
			 editText.setText("");
			 break;
		case 3://圖片影片
			Strings[5]=new String(B64.encode(B64.getFileToByte(mCurrentVideoFile)));
			Strings[6]=new String(B64.encode(B64.Bitmap2Bytes(upImage)));
			tpstr=mCurrentVideoFile.getName();
			School_2.Suffix=tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			break;
		case 4://音频
			Strings[7]=new String(B64.encode(B64.getFileToByte(mrecordingFile)));
			tpstr=mrecordingFile.getName();
			School_2.Suffix=tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			break;
		default:
			break;
		}
		// A non-cancellable progress dialog blocks input until the handler dismisses it for code
		// 12, 99 or 100.
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		
		API_UpChatComment API_UpChatComment=new API_UpChatComment(handler,context,Strings);
		API_UpChatComment.start();
		
		isConnect=true;
	}
	
	/**
	 * Album videos are uploaded by file path instead of encoded content; the request holds just
	 * MRID, classID and an empty slot.
	 */
	public void UpsendMessage2(String imagepath,String videopath){
		String classID="";
		if(School_2.stye!=9){
			classID=School_2.chatID;
		}
		String Strings[]={School_2.MRID,classID,""};
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		
		API_UpChatComment2 API_UpChatComment=new API_UpChatComment2(handler,context,videopath,imagepath,Strings);
		API_UpChatComment.start();
		
		isConnect=true;
	}
	 /**
	  * Adds "Person/" to the navigation path and looks up people; code 1 then opens
	  * PersonActivity.
	  */
	 public void getAddMessager(){
	    	School_2.addPath("Person/");
	    	 dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
	    	 dialog.setCancelable(false);
		    API_GetPerson=new API_GetPerson(handler,context);
			API_GetPerson.start();
			isConnect=true;
		 }
	 
	 /**
	  * Records into a fixed cache/redio.mp3 under ALBUM_PATH, so each recording overwrites the
	  * last one. mkdir creates only the last folder level. The recorder also gets the handler.
	  */
	 public void OpenRecorder() {
	    	File baseFile = new File(School.ALBUM_PATH + "cache/");
	    	if(!baseFile.exists()){
	    		baseFile.mkdir();
	    	}
	    	mrecordingFile = new File(baseFile,"redio.mp3");
	    	if (!mrecordingFile.exists()) {
	    		try {
	    			mrecordingFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    	mMediaRecorder=new MyMediaRecorder(mrecordingFile,handler);
	    	mMediaRecorder.start();
	 }
	 
	 /**
	  * Can be called repeatedly: it does nothing when no recorder exists and always drops the
	  * reference. MRunnable relies on that null to know whether to start recording.
	  */
	 public void StopRecorder() {
		 if(mMediaRecorder!=null){
			 mMediaRecorder.stopRecorder();
		 }
		 mMediaRecorder=null;
	 }
	 

	 public void gotoVideo(int index){
	    	final String VideoPath=user_commentArray.get(index).getVideoUrl();
	    	System.out.println("Video="+VideoPath+"|image="+user_commentArray.get(index).getVideoImageUrl());
			Uri url = Uri.parse(VideoPath);
			 
		    Intent intent =new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
			 
		    intent.setDataAndType(url, "video/*"); // 设置视频文件源路经
		    startActivity(intent);
	    }
	    
	    /**
	     * ImageDetails2Activity reads the shared School_2.photosList, filled here with this one
	     * large image at position 0.
	     */
	    public void gotoImage(int index){
	    	if(School_2.photosList==null){
	        	School_2.photosList=new ArrayList<String>();
	        }else{
	        	School_2.photosList.clear();
	        }
	    	
    		School_2.photosList.add(user_commentArray.get(index).getImageBigUrl());
    	    
	    	Intent intent=new Intent();
	    	intent.setClass(ChatActivity.this, ImageDetails2Activity.class);
	    	intent.putExtra("image_position", 0);
	    	intent.putExtra("Shar_I", 0);
	    	startActivity(intent);
	    }
	    public void gotoPhoto(int index){
	    	String bit=user_commentArray.get(index).getUser_ImageBig();
	    	if(!bit.equals("")){
	    		// The sender's large photo is opened only when it is a non-empty value containing
	    		// "http".
	    		if(bit.indexOf("http")!=-1){
	    			if(School_2.photosList==null){
	    	        	School_2.photosList=new ArrayList<String>();
	    	        }else{
	    	        	School_2.photosList.clear();
	    	        }
	    	    	
	        		School_2.photosList.add(user_commentArray.get(index).getUser_ImageBig());
	    	    
		    	 	Intent intent=new Intent();
			    	intent.setClass(ChatActivity.this, ImageDetails2Activity.class);
		    		intent.putExtra("image_position", 0);
		    		intent.putExtra("Shar_I", 0);
		    		startActivity(intent);
	    		}
	    	}
	    }
	    public void gotoRedio(int index){
	    	final String YinPinPath=user_commentArray.get(index).getYinPinUrl();
			Uri url = Uri.parse(YinPinPath);
			 
		    Intent intent =new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		 
		    intent.setDataAndType(url, "audio/*"); 
		    startActivity(intent);
		    
	    }
	
	/**
	 * Polling and fetch tasks are stopped first so nothing writes while the cache folders are
	 * cleared. listFiles returns null for a missing folder, hence the checks.
	 */
	public void gotoBack(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog=null;
  	    }
		setRunStop();
		if(MessageTimeList!=null){
			MessageTimeList.cancel(false);
            MessageTimeList=null;
		}
		if(oldMessageTimeList!=null){
			oldMessageTimeList.cancel(false);
            oldMessageTimeList=null;
		}
		int i;
		File baseFile = new File(School.ALBUM_PATH + "image/image/");
    	File files[] =  baseFile.listFiles();
	    if ( files != null ) {
	    	for (i=0;i<files.length;i++)
	    	{
	    		if (files[i].exists()) { // 如果文件已经存在，则删除它
	    		    files[i].delete();
	    		}	    		
	    	}
	    }
	    baseFile = new File(School.ALBUM_PATH + "video/");
    	File files2[] =  baseFile.listFiles();
	    if ( files2 != null ) {
	    	for (i=0;i<files2.length;i++)
	    	{
	    		if (files2[i].exists()) { // 如果文件已经存在，则删除它
	    		    files2[i].delete();
	    		}	    		
	    	}
	    }
	    
	   
		if (mCurrentPhotoFile1 != null) {//相机.
	    	if(mCurrentPhotoFile1.exists()){  
	    		mCurrentPhotoFile1.delete();
	    		mCurrentPhotoFile1=null;
	    	}
	    }
		if (mCurrentVideoFile != null) {//视频.
	    	if(mCurrentVideoFile.exists()){  
	    		mCurrentVideoFile.delete();
	    		mCurrentVideoFile=null;
	    	}
	    }
		if (mrecordingFile != null) {//音频.
	    	if(mrecordingFile.exists()){  
	    		mrecordingFile.delete();
	    		mrecordingFile=null;
	    	}
	    }
		
		School_2.StuMessageCount=null;
		System.out.println("School.array_select="+School_2.array_select);
		// Pops one navigation level. Example: array_select 3 becomes 2, and removeDataPath(3)
		// drops the level this screen used.
		School_2.array_select--; //刪除資料
		School_2.removeDataPath(School_2.array_select+1);
		Intent intent = null; 
		// chatback 0 to 5 picks the screen to return to; any other value leaves intent null.
		switch (School_2.chatback) {
		case 0:
			intent = new Intent(this,CClassActivity.class); 
			break;
		case 1:
			intent = new Intent(this,MainMenuActivity.class); 
			break;
		case 2:
			intent = new Intent(this,MClassActivity.class); 
			break;
		case 3:
			intent = new Intent(this,MRStudentActivity.class); 
			break;
		case 4:
			intent = new Intent(this,MStudent2Activity.class); 
			break;
		case 5:
			intent = new Intent(this,MStudentActivity.class); 
			break;
		default:
			break;
		}
		startActivity(intent);
		finish();
	}
	/**
	 * The retry button puts the list back into auto-scroll and restarts polling of the newest
	 * page.
	 */
	public void ShowConnectErrorDialog(Context context,String msg) {
		AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(context);
        alertDialog1.setMessage(msg);
        alertDialog1.setNegativeButton(context.getString(R.string.btn_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
            	mListview.setTranscriptMode(ScrollOverListView2.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            	PullDown_connect=1;
				loadScroll();
            }
        });
        alertDialog1.show();
	}
	
	/**
	 * Shows the text with a button that copies it through the text ClipboardManager; cancel only
	 * closes the dialog.
	 */
	public void doCopyAction(final String text){
        AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
        buildercopy.setMessage(text);
        buildercopy.setPositiveButton(getString(R.string.copy),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface mdialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(text);
                    }
                });
        buildercopy.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        buildercopy.create().show();
    }
	
	/**
	 * Thumbnail comes from School_2.MTempBitmap. The check is strict: a video of exactly 3,145,728
	 * bytes is rejected here, while the audio check in the handler (greater than) lets that size
	 * through.
	 */
	public void getVideoImage(String pathFile) {
		mCurrentVideoFile=new File(pathFile);
		if(mCurrentVideoFile.exists()){
			upImage=School_2.MTempBitmap;
			type=3;
			if(mCurrentVideoFile.length()<3*1048576){
				UpsendMessage();
			}else{
				School_2.showalertdilog(context,getString(R.string.warning), getString(R.string.vsizetoobig),getString(R.string.dok));
			}
		}
	}
	 
	/**
	 * Timestamp uses dots between hour, minute and second instead of colons.
	 */
	private String getTime() {
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		String timestamp = sdf.format(dt);
		return timestamp;
	}
	/**
	 * Same timestamp pattern as getTime with ".jpg" appended.
	 */
	private static String getPhotoFileName() {
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		String timestamp = sdf.format(dt);
		return timestamp + ".jpg";
	}
	
	/**
	 * Coming back from the album picker, the first selected photo is sent as type 1. Clearing
	 * filephotolist inside the loop makes the loop run once, so further selections are dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();//檢查是否有檔案要傳
		if(DataMessage_User.filephotolist.size()>0){
			type=1;
			while(DataMessage_User.filephotolist.size()>0){
				mCurrentPhotoFile1=new File(DataMessage_User.filephotolist.get(0).getPhotoPath2());
				DataMessage_User.filephotolist.clear();
				DataMessage_User.max_select_count=0;
				
				UpsendMessage();
			}
		}
		mrunnable=true;
		
		// Whatever mode was active, polling resumes at the newest page.
		PullDown_connect=1;
		loadScroll();
	}
	/**
	 * Leaving the screen stops polling so no fetch runs in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		setRunStop();
	}
	
	/**
	 * The pull-down UI and PullDown_connect are reset only when a loop exists. cancelAllTasks runs
	 * either way.
	 */
	public void setRunStop(){
		if(runnable!=null){
		mPullDownView.setFooterBottonTextView();
		mPullDownView.notifyDidMore();
		
		mPullDownView.RefreshComplete();
		PullDown_connect=0;
		mrunnable=false;
		System.out.println("Thread.currentThread().interrupt();");
		}
		cancelAllTasks();
	}
	
	/**
	 * Starts at most one loop, because runnable stays non-null until cancelAllTasks.
	 */
	public void loadScroll(){
		if(runnable==null){
			mrunnable=true;
			runnable= new  RunnableWorkerTask(); 
		    // On THREAD_POOL_EXECUTOR the endless loop does not occupy the serial executor that
		    // plain execute() calls share, where it would hold up every task queued after it.
		    runnable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
    } 
	
   /**
    * cancel(false) does not interrupt the thread; the loop ends because mrunnable turns false.
    * Nulling runnable lets loadScroll start a new loop.
    */
   public  void cancelAllTasks() {
	   if(runnable!=null){
		   mrunnable=false;
		   runnable.cancel(false);
		   runnable=null;
	   }
		
   }
	/**
	 * Current polling loop, or null when none runs.
	 */
	RunnableWorkerTask runnable;
	/**
	 * Time in milliseconds of the last fetch the loop started; 0 makes the first pass fire at
	 * once.
	 */
	long timeT=0;
	int PullDown_connect=0;//0結束 1最新一页 2更多(下部) 3前面的留言
	/**
	 * Background polling loop. Each 20 ms pass may start one request, chosen by PullDown_connect,
	 * and the requests report to the handler.
	 */
	public class RunnableWorkerTask extends AsyncTask<Object, Void, String>  
    {  
        @Override  
        protected String doInBackground(Object... params)  
        {  
            String s = "";  
            while (mrunnable) {
            	// Fires only when more than Rtime seconds have passed since timeT and no request
            	// is in flight. Example: Rtime 5 allows at most one fetch per 5000 ms.
            	if(System.currentTimeMillis()-timeT>School_2.Rtime*1000 && !isConnect){
            		switch (PullDown_connect) { 
            		case 1://得到最新一页留言.
            			addRunMessage();
            			timeT=System.currentTimeMillis();
            			break;
            		case 2://得到更多留言(下部).
            			addRunMessage(newPageID+"");
            			timeT=System.currentTimeMillis();
            			break;
            		case 3://得到前面的留言
            			timeT=System.currentTimeMillis();
            			// With nothing shown there is no older page to ask for, so the loop falls
            			// back to the newest page.
            			if(user_commentArray.size()==0){
            				PullDown_connect=1;
            				mPullDownView.RefreshComplete();
            				break;
            			}
            			// The first message's BeforeMID is the id of the page before it. A
            			// positive id asks for 10 older rows; 0 switches back to mode 1 and posts
            			// code 775.
            			int pageid=user_commentArray.get(0).getBeforeMID();
            			if(pageid>0){
            				addRunOldMessage(pageid+"",10);
            			}else{
            				PullDown_connect=1;
            				//已經是最舊一頁了
            				Message msg = handler.obtainMessage();	 
            				Bundle b = new Bundle();
            				b.putInt("msg", 775);
            				msg.setData(b);
            				handler.sendMessage(msg);
            			}
            			break;
            		default:
            			break;
            		}
            	}
    			// The 20 ms sleep keeps the loop from spinning; an interrupt is only logged.
    			try {
    				Thread.sleep(20);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
            }
            return s;  
        }
        /**
         * Nothing is done with the result.
         */
        @Override  
        protected void onPostExecute(String result)   
        {  
            super.onPostExecute(result);  
        }  
    }
	/**按住錄音按鈕時的計時執行緒**/
	class MRunnable implements Runnable {
	    	/**
	    	 * Start time of the hold, set on the first pass. All thresholds below are measured
	    	 * from it.
	    	 */
	    	private long mTime=0;
	    	@Override
			public void run() {
	    		 while (true) {
	    			 if(mTime==0){
	    				 mTime=System.currentTimeMillis();
	    			 }
	    			 // Released within 100 ms: the loop breaks and code 555 is posted below.
	    			 if(System.currentTimeMillis()-mTime<=100 && !isRecorder2){//按住不足0.1秒
	    				 break;
	    			 }
	    			 // Held past 100 ms with no recorder yet: recording starts on this thread and
	    			 // code 554 updates the UI.
	    			 if(System.currentTimeMillis()-mTime>100 && isRecorder2 && mMediaRecorder==null){//進入錄音
	    				 OpenRecorder();
	    				 Message msg = handler.obtainMessage();	 
	    				 Bundle b = new Bundle();
	    				 b.putInt("msg", 554);
	    				 msg.setData(b);
	    				 handler.sendMessage(msg);
	    			 }else{
	    				 // Released after more than 1000 ms: stop and post code 556 so the handler
	    				 // can send. Example: a 2 s hold sends the file.
	    				 if(System.currentTimeMillis()-mTime>1000 && !isRecorder2){//錄音超過1秒後鬆開
	    					 StopRecorder();
	    					 Message msg = handler.obtainMessage();	 
	    					 Bundle b = new Bundle();
	    					 b.putInt("msg", 556);
	    					 msg.setData(b);
	    					 handler.sendMessage(msg);
	    					 return;
	    				 }
	    				 // Released between 100 and 1000 ms: stop and post code 555. Example: a
	    				 // 600 ms hold shows the too-short toast.
	    				 if(System.currentTimeMillis()-mTime<=1000 && !isRecorder2){
	    					 StopRecorder();
	    					 Message msg = handler.obtainMessage();	 
	    					 Bundle b = new Bundle();
	    					 b.putInt("msg", 555);
	    					 msg.setData(b);
	    					 handler.sendMessage(msg);
	    					 return;
	    				 }
	    			 }
					try {
							Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	    		 // Reached only through the break for holds under 100 ms; the other exits return
	    		 // early.
	    		 Message msg = handler.obtainMessage();	 
				 Bundle b = new Bundle();
				 b.putInt("msg", 555);
				 msg.setData(b);
				 handler.sendMessage(msg);
			}
	    }
	
	/**
	 * True while the finger is on the record button. ACTION_DOWN sets it; ACTION_UP and code 780
	 * clear it; MRunnable reads it.
	 */
	boolean isRecorder2=false;
	/**
	 * Pull-down callbacks of the list.
	 */
	class NotPullDownlistener implements PullDownView2.OnPullDownListener{
		/**
		 * Pulling at the top asks for older messages, unless an older-page task is still
		 * referenced.
		 */
		public void onRefresh() {
			System.out.println("顶部 刷新事件接口 ");
			if(oldMessageTimeList ==null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						PullDown_connect=3;
						// Disabling transcript mode keeps the list where it is while older rows
						// are inserted above, instead of jumping to the bottom.
						mListview.setTranscriptMode(ScrollOverListView2.TRANSCRIPT_MODE_DISABLED);
						loadScroll();
					}
				}).start();
			}
		}
		/**
		 * Only logs; the list gets no bottom fetch from here.
		 */
		public void onMore() {
			System.out.println("底部 刷新事件接口 ");	
		}	
	}	
	
	 /**
	  * Only RESULT_OK results are handled; cancelled pickers change nothing.
	  */
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    	       
    	  if (resultCode == Activity.RESULT_OK) {
    	    switch (requestCode) {
    	    
    	   case CAMERA_WITH_DATA:     	
		    	  // isgotoCamera 1 means a capture started from ImageCamera and is reset to 0
		    	  // first. A missing or zero-length file is discarded before any upload.
		    	  switch(DataMessage_User.isgotoCamera){
					case 1:
						DataMessage_User.isgotoCamera=0;
						if(DataMessage_User.mCurrentPhotoFile!=null){
					    	File tpfile=new File(DataMessage_User.mCurrentPhotoFile);
					    	if(!tpfile.exists()){
					    		DataMessage_User.mCurrentPhotoFile=null;
					    		return;
					    	}
					    	if(tpfile.length()==0){
					    		tpfile.delete();
					    		tpfile=null;
					    		DataMessage_User.mCurrentPhotoFile=null;
					    		return;
					    	}
			    	        mCurrentPhotoFile1=tpfile;
							
					    	type=1;
				    	    // Photos must be under 3,145,728 bytes. Either way the shared photo
				    	    // paths are cleared afterwards.
				    	    if(mCurrentPhotoFile1.length()<3*1048576){
				    	    	UpsendMessage();
				    	    }else{
				    	    	School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig),getString(R.string.dok));
				    	    }
						
				    	    DataMessage_User.mCurrentPhotoFile1=null;
				    	    DataMessage_User.mCurrentPhotoFile=null;
						}
					break;
				case 3://圖片
					// isgotoCamera 3 takes the stored path directly, without the existence and
					// length checks of case 1.
					mCurrentPhotoFile1=new File(DataMessage_User.mCurrentPhotoFile);
		    		 type=1;
		    		 if(mCurrentPhotoFile1.length()<3*1048576){
		    	 	    	UpsendMessage();
		    	 	    }else{
		    	 	    	School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig),getString(R.string.dok));
		    	 	    }
				
		    		 DataMessage_User.mCurrentPhotoFile1=null;
		    		 DataMessage_User.mCurrentPhotoFile=null;
					break;
					default:break;
					}
		    	break;
		    case CAMERA_VIDEO:
		    	 
		    	// VideoActivity returns the file path in the "path" extra; getVideoImage checks it
		    	// and uploads.
		    	String path = resultData.getExtras().getString("path");
    	    	Log.e("reqsult", "path=" + path);
    	    	getVideoImage(path);	
    	    	
		    	break;
		    case CAMERA_VIDEO2://来自相册的视频
		        String file=null;
		    	if(DataMessage_User.filevideo!=null){
		    		file=DataMessage_User.filevideo.getVideoPath();
		    	}
		    	File tpfile=new File(file);
		    	if(tpfile.exists()){
		    		// Album videos may be up to 20*1048576 = 20,971,520 bytes, exclusive, and are
		    		// sent by path through UpsendMessage2.
		    		if(tpfile.length()<20*1048576){//限制20M
		    			UpsendMessage2(DataMessage_User.filevideo.getImagePath(),DataMessage_User.filevideo.getVideoPath());
		    		}else{
		    			School_2.showalertdilog(context,getString(R.string.warning),getString(R.string.vsizetoobig2),getString(R.string.dok));
		    		}
		    		DataMessage_User.filevideo=null;
		    	}
		    	
		    	break;
		    default:
		     break;
		    }
    	   
    	   
    	  }
    }
	    

	
	/**
	 * Returns true for back, so the system does not also close the activity; other keys get
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean x=true;
		if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_BACK)
		{
			// The first back press closes an open emoji or more panel; only a press with no panel
			// open leaves through gotoBack.
			if(isEmoji||isMore)
			{
				isEmoji=false;
				requestEmojiView();
				isMore=false;
				requestMoreView();
			}
			else{
				gotoBack();
			}
		}
		else
		{
			 x = super.onKeyDown(keyCode, event);
	    }
	    return (x);
	}
	/**
	 * Merges newer stored rows into the end of the list. A non-empty list asks for rows after
	 * newPageID; an empty one takes the top 10.
	 */
	public void release(int newID) {
		if(SQLitManager==null){
			String classID="";
			if(!School_2.chatID.equals("")){
				classID=School_2.chatID;
			}
			String room=null;
			if(School_2.stye==10 || School_2.stye==9){
				room="chat";
			}else{
				room="message";
			}
			SQLitManager=new SQLitManager(context,School_2.MID+"_"+room+"_"+classID);
		}
		if(user_commentArray.size()!=0){
			user_commentnew=SQLitManager.getArrayObjectNew(newPageID);
		}else{
			user_commentnew=SQLitManager.getArrayObjectTop(10);
		}
		if(user_commentnew.size()>0){
			boolean is;
			// Rows are walked from last to first, and each one whose MID is not already shown is
			// appended.
			for (int i =user_commentnew.size()-1; i >=0; i--) {
				is=false;
				for (int j = user_commentArray.size()-1; j>=0; j--) {
					if(user_commentArray.get(j).getMID()==user_commentnew.get(i).getMID()){
						is=true;
					}
				}
				if(!is){
				user_commentArray.add(user_commentnew.get(i));
				}
				
			}
			user_commentnew.clear();
			// newPageID moves to newID only when rows were actually added. Example: 10 shown rows
			// and 3 new ones give 13 rows against an adapter count of 10, so the cursor advances.
			if(user_commentArray.size()>adapter.getCount()){
				newPageID=newID;
				adapter.setList(user_commentArray);
				adapter.notifyDataSetChanged();
			}
		}
}
	
	 /**
	  * Opens the analytics session with the shared key; onStop ends it, so the two calls stay
	  * paired.
	  */
	 @Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	    /**
	     * Ends the analytics session that onStart opened.
	     */
	    @Override
	    protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	    }
}
