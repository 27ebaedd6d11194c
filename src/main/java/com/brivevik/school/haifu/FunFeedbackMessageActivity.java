/*
 * Runs a chat-style feedback screen. It fills a list from a local database named after the user
 * and chat IDs, polls for newer messages on a background AsyncTask, and loads older messages on
 * pull-down; rows are merged by message ID so none appear twice. Outgoing text, photo, video or
 * voice messages go to an upload thread, either base64-encoded into a string array or as file
 * paths. Each worker reports back through the single Handler, whose "msg" code decides whether to
 * merge rows, report an error or delete temporary files. The isConnect flag is set when a request
 * starts and cleared in the handler, and the poller only issues a request while it is false.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.comment.FeedbackCommentListAdapter;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.USER_Jurisdiction;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment_chat;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.GridViewAdpater;
import com.brivevik.school.haifu.myadapter.MyPointView;
import com.brivevik.school.haifu.myadapter.ViewPagerAdapter;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.MyMediaRecorder;
import com.brivevik.school.haifu.widget.PullDownView2;
import com.brivevik.school.haifu.widget.ScrollOverListView2;
import com.brivevik.school.haifu.widget.ScrollOverListView2.OnScrollUpListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FunFeedbackMessageActivity extends Activity {
	Context                    context;
	/**
	 * Lets the scroll-up listener start the poller only once, on the first callback that reports
	 * any visible rows.
	 */
	private boolean            isFirstEnter = true;
	API_UpFunFeedbackMessage   API_UpFunFeedbackMessage;
	SQLitManager               SQLitManager;
	TextView 			       poptext;
	public PullDownView2	   mPullDownView;
	private ScrollOverListView2  mListview;
	EditText                   editText;
	Button					   btn_send;
	Button					   btn_recorder_open;
	Button					   btn_recorder;
	Button					   btn_more;
	/**
	 * Kind of outgoing message that UpsendMessage encodes: 1 photo, 2 text, 3 video, 4 voice
	 * recording. Each send path sets it just before calling UpsendMessage.
	 */
	int                        type = 2;
	/**
	 * Hold-to-talk gesture state. 0 is idle, 1 is recording with the finger on the button, and 2
	 * is recording stopped because the finger moved above the button. Handler case 556 uploads
	 * only in state 1.
	 */
	int                        isTouch=0;
	boolean                    isRecorder=false;
	boolean                    isMore=false;
	ImageView                  ImageCamera;
	ImageView                  ImagePhoto;
	ImageView                  ImageVideo;
	ImageView                  ImageVideo2;
	/**
	 * Request code for CameraPreview, matched in onActivityResult together with the static
	 * isgotoCamera flag.
	 */
	private static final int             CAMERA_WITH_DATA       = 3023;
	private static final int             PHOTO_PICKED_WITH_DATA = 3021;
	private static final int             PHOTO_PICKED_WITH_DATA1 = 3025;
	/**
	 * Photo to be sent. It is static, so its value outlives this activity instance; it is deleted
	 * and nulled after an upload result or in gotoBack.
	 */
	private static File                  mCurrentPhotoFile1;
	private File                         mCurrentVideoFile;
	FeedbackCommentListAdapter     adapter;
	Thread                               connect;
	Dialog                               dialog;
	boolean                              isEmoji=false;
	ViewPager                            viewPager;
	MyPointView                          myPointView;
	ArrayList<String>                    emojiGroup;
	private static final int             CAMERA_VIDEO  = 3024;
	private static final int             CAMERA_VIDEO2  = 3025;
	LinearLayout                         more_layout;
	LinearLayout                         emoji_layout;
	API_GetFunFeedbackMessageActualTimeListnew2 MessageTimeList;
	API_GetFunFeedbackMessageActualTimeListnew2 oldMessageTimeList;
	/**
	 * Backing list of the adapter in display order. Older rows are inserted at index 0 and newer
	 * rows are appended, so index 0 is the oldest row loaded.
	 */
	ArrayList<User_comment_chat>         user_commentArray=new ArrayList<User_comment_chat>();
	/**
	 * Scratch list for rows read from the database by release, and the target list handed to the
	 * new-message fetch task; it is cleared after each merge.
	 */
	ArrayList<User_comment_chat>         user_commentnew=new ArrayList<User_comment_chat>();
	/**
	 * Scratch list for older rows handed to the pull-down fetch and refilled in handler case 14.
	 */
	ArrayList<User_comment_chat>         user_commentold=new ArrayList<User_comment_chat>();
	public           User_Information    User;
	public           ImageLoader         imageloader;	
	Button                     btn_emoji;
	boolean                    isConnect = false;
	/**
	 * Message ID used as the paging point for newer rows. It starts at the database's newest
	 * stored ID (0 for an empty database) and is moved forward by release only when the list
	 * actually grows.
	 */
	int                        newPageID = -1;
	public String              FID = ""; 
	/**
	 * Loop condition of RunnableWorkerTask. Setting it false ends the poll loop within about 20
	 * ms; cancel(false) alone would not stop it.
	 */
	boolean                    mrunnable = true;
	School                      School_2; 
	File                       mrecordingFile;
    private MyMediaRecorder    mMediaRecorder;
    /**
     * Start time, in milliseconds, of the last poll request. It is 0 at first, so the first poll
     * fires immediately.
     */
    long                       timeT=0;
    RunnableWorkerTask         runnable;
    Bitmap                     upImage;
    ArrayList<String>          listrun=new ArrayList<String>();
    /**
     * Value appended to listrun when the retry button of the connection-error dialog is pressed,
     * then reset to "0".
     */
    String                     errorrun="0";
    static String tpname;
    /**
     * Copies the signed-in member's profile from the application object into User. userst 1 to 4
     * select Principal, Teacher, Parents or Messager; any other value makes no setJurisdiction
     * call.
     */
    public void getUser_2() {
		User=new User_Information();
		User.setName(School_2.MName);
		User.setMyClass(School_2.Class_Index);
		DataBitmap bit=new DataBitmap();
		bit.setUrl(School_2.MPhoto);
		bit.setUrl_Show(School_2.MPhotoBig);
		User.setUser_Image(bit);
		User.setTime("");
		switch (School_2.userst) {
		case 1:
			User.setJurisdiction(USER_Jurisdiction.Principal);
			break;
		case 2:
			User.setJurisdiction(USER_Jurisdiction.Teacher);
			break;
		case 3:
			User.setJurisdiction(USER_Jurisdiction.Parents);
			break;
		case 4:
			User.setJurisdiction(USER_Jurisdiction.Messager);
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorrun="1";
		context=this;
		// The application object is cast to School; it carries the session state (IDs, paths,
		// shared lists) that every method here reads.
		School_2 = (School) getApplicationContext();
		// Fills the shared weekday table with localized names, index 0 being Sunday.
		School_2.WEEK[0] = getString(R.string.sunday);
		School_2.WEEK[1] = getString(R.string.monday);
		School_2.WEEK[2] = getString(R.string.tuesday);
		School_2.WEEK[3] = getString(R.string.wednesday);
		School_2.WEEK[4] = getString(R.string.thursday);
		School_2.WEEK[5] = getString(R.string.friday);
		School_2.WEEK[6] = getString(R.string.saturday);
		setContentView(R.layout.chatcomment);
		imageloader = new ImageLoader(context, School_2.imagepath);
		FID = School_2.MID;
		getUser_2();
		String classID = "";
		if (!School_2.chatID.equals("")) {
			classID = School_2.chatID;
		}
		// The database name joins the member ID, "_funfeedback_" and the chat ID; for example MID
		// "7" and chat ID "12" give "7_funfeedback_12". release and handler case 14 rebuild the
		// same name if the manager has been closed.
		SQLitManager = new SQLitManager(this, School_2.MID+"_funfeedback_"+classID);
		// With stored rows, polling for newer messages starts from the newest stored ID; otherwise
		// it starts from 0.
		int size = SQLitManager.getCout();
		if (size > 0) {
			newPageID = SQLitManager.getNewMessageID();
		} else {
			newPageID = 0;
		}
	
		// Rows handed over through the shared list are each inserted at index 0, which reverses
		// their order. The shared list is then cleared so the next screen does not take them
		// again.
		if (School_2.user_commentnew.size() > 0) {
			for (User_comment_chat h : School_2.user_commentnew) {
				user_commentArray.add(0, h);
			}
			School_2.user_commentnew.clear();
		}
		poptext=(TextView)findViewById(R.id.chatcomment_textView1);
		mPullDownView=(PullDownView2)findViewById(R.id.chatcomment_listView);
		editText=(EditText)findViewById(R.id.chatcomment_editText);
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
		((TextView) findViewById(R.id.chat_tt)).setText(School_2.ChatTT);
		((TextView) findViewById(R.id.chat_tt)).setText(R.string.setting6);
		findViewById(R.id.chatcomment_btn_add).setVisibility(View.GONE);
		 // Swaps the send and more buttons as text changes: an empty field shows the more button,
		 // and any text shows the send button.
		 TextWatcher event= new TextWatcher() {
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
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		        @Override
		        public void afterTextChanged(Editable s) {}
		    }; 
		    //设置监听
		    editText.addTextChangedListener(event);
		    editText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the emoji and more panels on tap, but only when the window's
					// soft-input mode equals SOFT_INPUT_STATE_ALWAYS_HIDDEN.
					if(getWindow().getAttributes().softInputMode == LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN){
						isEmoji=false;
						isMore=false;
						requestEmojiView();
						requestMoreView();
					}
				}
			});
		    viewPager = (ViewPager) findViewById(R.id.viewPager);  
		    myPointView = (MyPointView) findViewById(R.id.myPoint);

		    // The emoji pages are built from the "people" group. initEmojiDialog reads both
		    // emojiGroup and editText, so it must run after both are set.
		    emojiGroup = (ArrayList<String>) EmojiParser.getInstance(this).getEmoMap().get("people");
		    initEmojiDialog();
		    btn_emoji.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Opening the emoji panel also closes the more panel and the voice panel, so
					 // at most one of the three is shown.
					 if(!isEmoji)
					 {
						 isEmoji = true;
						 requestEmojiView();
						 if(isMore){
								isMore=false;
								requestMoreView();
						 }
						 if(isRecorder)
						 {
							  isRecorder = false;
							  requestRecorder();
						 }
					}else{
						isEmoji = false;
						requestEmojiView();
					}
				}
			});
		btn_send.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Text is sent only in keyboard mode. The keyboard is hidden first, then
				// UpsendMessage encodes the text as type 2 and clears the field.
				if(!isRecorder){
					type=2;
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); //输入法
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					UpsendMessage();	
					isEmoji=false;
					requestEmojiView();
				}
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Opening the more panel closes the emoji panel; opening it while voice mode is on
				// also switches back to the keyboard.
				if(!isMore){
					isMore=true;
					isEmoji = false;
					requestEmojiView();
				}else{
					isMore=false;
				}
				requestMoreView();
				 if(isMore && isRecorder)
				 {
					 isRecorder = false;
					 requestRecorder();
				 }
			}
		});
		btn_recorder_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to voice mode closes the emoji panel and, if it is open, the more
				// panel.
				if(!isRecorder)
				{
					isRecorder = true;
					isEmoji = false;
					requestEmojiView();
				}
				else
				{
					isRecorder = false;
				}
				requestRecorder();
				if(isMore && isRecorder)
				{
					isMore = false;
					requestMoreView();
				}
			}
		});
		// Press starts one MRunnable when the storage check passes and none is already running.
		// Release clears isRecorder2, which that thread polls to decide whether to stop and
		// upload. Moves track whether the finger has left the top edge of the button. Returning
		// false lets the button's own touch handling continue.
		btn_recorder.setOnTouchListener(new OnTouchListener() {
			 @Override   
			 public boolean onTouch(View v, MotionEvent event) {
				 if(event.getAction()==MotionEvent.ACTION_DOWN){
					 // The storage check is passed 8192; if it fails, a warning is shown and no
					 // recording starts.
					 if(!School.displayBriefMemory(context,8192)){
							School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					 }else{
						 if(!isRecorder2){
							 isRecorder2=true;
							//开启音频录制
							Thread th1 = new Thread(new MRunnable());
							th1.start();
						 }
					 }
				 }else if(event.getAction() == MotionEvent.ACTION_UP){
					 if(isRecorder2){
						 isRecorder2=false;
					 }
				 }else if(event.getAction() == MotionEvent.ACTION_MOVE){
						if(isTouch==1){
							// Dragging above the top edge (negative y) stops the recorder at once
							// and sets state 2, so the later 556 message does not upload.
							if(event.getY()<0){
								poptext.setText(getString(R.string.adtext1));
								isTouch=2;
								StopRecorder();
							}
						}else if(isTouch==2){
							// Moving back below the top edge restores the prompt and state 1; the
							// recorder is not restarted.
							if(event.getY()>=0){
								poptext.setText(getString(R.string.adtext2));
								isTouch=1;
							}
						}
				   }
				return false;
			}
		} );

		
		// Pull-down setup: the header is shown, the footer is hidden, any pending refresh or
		// more-state is completed, and auto fetch is switched on and then off again.
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setShowHeader();
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore();
		mPullDownView.enableAutoFetchMore(false, 0);
		mListview = mPullDownView.getListView();
		mListview.setCacheColorHint(0);
		mListview.setSelector(R.drawable.list_item_color_bg);
		mListview.setDividerHeight(0);
		adapter=new FeedbackCommentListAdapter(this, user_commentArray);
		mListview.setAdapter(adapter);
		// Always-scroll transcript mode with stacking from the bottom keeps the newest row in
		// view. onRefresh disables it while older rows are loaded, and handler case 12 sets it
		// back.
		mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//可刷新
		mListview.setStackFromBottom(true);//显示在底部。
		mPullDownView.getListView().setOnScrollUpListener(new OnScrollUpListener() {
			@Override
			public void onScroll(int visibleItemCount) {
				System.out.println("visibleItemCount="+visibleItemCount);
				// Only the first callback that sees rows starts the poller; later callbacks return
				// without doing anything.
				if(isFirstEnter){  
					if(visibleItemCount>0){
						loadScroll();
						isFirstEnter=false;
					}
				}else{
					return;
				}
			}
			@Override
			public void onScrollStateChanged(int scrollState) {
				System.out.println("scrollState="+scrollState);
				// An idle scroll state starts the poller if it is not running. Any other state
				// cancels it, so polling pauses while the list moves.
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					//完成
					loadScroll();
				}else {
					//未完成
					// 1表示滑动完成后手指仍停留在屏幕
					// 2当手指没有停留在屏幕上且屏幕还在滚动实停止滚动实触发2
					cancelAllTasks();
				}
		    }
		});
		ImageCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {   
				// The storage check is passed 5120, and external storage must also be mounted. The
				// static flags are read back in onActivityResult, where isgotoCamera 1 selects the
				// branch that validates the file.
				if(!School.displayBriefMemory(context,5120)){
					School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
				}else{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{  
					DataMessage_User.isgotoCamera=1;
					DataMessage_User.aspectX=-1;
					DataMessage_User.aspectY=-1;
					Intent intent = new Intent(FunFeedbackMessageActivity.this , CameraPreview.class); 
					startActivityForResult(intent, CAMERA_WITH_DATA);
				}else{
					Toast.makeText(context, getString(R.string.insertsdcard), Toast.LENGTH_LONG).show();
				}
				}
			}
		});
		ImagePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The album is opened with startActivity, not for a result. The chosen file
					// comes back through the static filephotolist, which onResume reads.
					if(!School.displayBriefMemory(context,5120)){
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}else{
						DataMessage_User.max_select_count=1;
						Intent intent = new Intent(FunFeedbackMessageActivity.this, PhotoAlbumFileActivity.class);
						intent.putExtra("only", true);
						startActivity(intent);
					}
			}
		});
		ImageVideo.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
					if(!School.displayBriefMemory(context,25600+1024)){
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}else{
						// Polling is stopped before recording video. The recorded path comes back
						// in onActivityResult under CAMERA_VIDEO.
						setRunStop();
						Intent intent = new Intent(FunFeedbackMessageActivity.this , VideoActivity.class); 
						startActivityForResult(intent, CAMERA_VIDEO);
					}
			}
		});	
		ImageVideo2.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
					if(!School.displayBriefMemory(context,25600+1024)){
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}else{
						// Same as the video button, but the file is picked from the video album
						// and returns under CAMERA_VIDEO2.
						setRunStop();
						Intent intent = new Intent(FunFeedbackMessageActivity.this , VideoAlbumFileActivity.class); 
						startActivityForResult(intent, CAMERA_VIDEO2);
					}
			}
		});	
}
	
	/**
	 * Splits the emoji codes into pages of 35, each shown as a GridView of drawable IDs inside the
	 * ViewPager, with the point view tracking the page. For example, 80 codes give pages starting
	 * at 0, 35 and 70 holding 35, 35 and 10 icons, so there are 3 points.
	 */
	public void initEmojiDialog() {
	    ArrayList<View> dataGridView = new ArrayList<View>();
	    for (int i = 0; i < emojiGroup.size(); i += 35) {
			ArrayList<Integer> data = new ArrayList<Integer>();
			View view = getLayoutInflater().inflate(R.layout.emoji_dialog_grid, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
			for (int j = i; j < i + 35 && j < emojiGroup.size(); j++) {
			    int resId = EmoticonUtil.getEmoticonResId(emojiGroup.get(j), this);
			    data.add(resId);
			}
			gridView.setAdapter(new GridViewAdpater(data, editText, i, this));
				gridView.setOnItemClickListener(new OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Positions of 35 or more are ignored. The tag on the cell's first child is
					// used as the index into emojiGroup, and the face is inserted at the cursor as
					// HTML converted with EmoticonUtil's image getter.
					if (position < 35) {
					    int index = editText.getSelectionStart();
					    int tag = Integer.valueOf(((ViewGroup) itemView).getChildAt(0).getTag().toString());
					    editText.getText().insert(index, Html.fromHtml(EmoticonUtil.formatFaces(emojiGroup.get(tag)), EmoticonUtil.getImageGetter(FunFeedbackMessageActivity.this), null));
					    }
					}
		});
	    dataGridView.add(view);
	    }
	
	    View view = getLayoutInflater().inflate(R.layout.emoji_dialog, null);
	    viewPager.setAdapter(new ViewPagerAdapter(dataGridView, this));
	    myPointView.setMax_count(dataGridView.size());
	    viewPager.setOnPageChangeListener(new OnPageChangeListener() {
	
		@Override
		public void onPageScrollStateChanged(int state) {
	
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
		}
	
		@Override
		public void onPageSelected(int position) {
		    // Keeps the page indicator in step with the page shown.
		    myPointView.setCurrent_count(position);
		}
	    });
	
	}
	/**
	* 语音输入和键盘输入之间的切换
	*/
	public void requestRecorder() {
	    // When isRecorder is set, the hold-to-talk button replaces the text field and the toggle
	    // shows a keypad icon for switching back.
	    if (!isRecorder) {
	    	btn_recorder.setVisibility(View.GONE);
	    	editText.setVisibility(View.VISIBLE);
	    	btn_recorder_open.setBackgroundResource(R.drawable.btn_voice);
	    } else {
	    	btn_recorder.setVisibility(View.VISIBLE);
	    	editText.setVisibility(View.GONE);
	    	btn_recorder.setText(getString(R.string.btn_down_redio));
	    	btn_recorder_open.setBackgroundResource(R.drawable.btn_keypad);
	    }
	}
	/**
	 * emoji表情视图
	 */
	public void requestEmojiView() {
	    final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Only shows or hides the emoji layout and swaps the toggle icon; the soft keyboard is not
	    // touched here.
	    if (isEmoji) {
	    	emoji_layout.setVisibility(View.VISIBLE);
	    	btn_emoji.setBackgroundResource(R.drawable.btn_keypad);
	    } else {
	    	emoji_layout.setVisibility(View.GONE);
	    	btn_emoji.setBackgroundResource(R.drawable.icon_emotion);
	    }
	}
	public void requestMoreView() {
	    final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Same pattern for the more panel: hidden when isMore is false, shown with a keypad icon
	    // when it is true.
	    if (!isMore) {
	    	more_layout.setVisibility(View.GONE);
	        btn_more.setBackgroundResource(R.drawable.btn_option);
	    } else {
	    	int curr = getWindow().getAttributes().softInputMode;
	        more_layout.setVisibility(View.VISIBLE);
	        btn_more.setBackgroundResource(R.drawable.btn_keypad);
	    }
	}
	//返回
	public void mbtnback(View v){
		gotoBack();
	}
	//添加到任务队列
	public void addRunMessage() {
		// Does nothing while a request is in flight; isConnect stays true until a handler case
		// clears it. The chat ID is used unless stye is 9. A closed manager is reopened under a
		// name built from the member ID, "chat" or "message" and the chat ID.
		if(!isConnect){
			String classID = "";
			if(School_2.stye!=9){
				classID = School_2.chatID;
			}
			if(SQLitManager==null){
				String room="";
				if(School_2.stye==10||School_2.stye==9){
					room="chat";
				}else{
					room="message";
				}
				SQLitManager = new SQLitManager(this, School_2.MID+"_"+room+"_"+classID);
			}
			MessageTimeList = new API_GetFunFeedbackMessageActualTimeListnew2(handler, this, classID,user_commentnew,"","",SQLitManager);
			MessageTimeList.execute("");
			isConnect = true;
		}
	}
	/**
	 * Same as addRunMessage, but passes the given page ID and the comment_down string to the fetch
	 * task.
	 */
	public void addRunMessage(String page) {
		if(!isConnect){
			String classID = "";
			if(School_2.stye!=9){
				classID = School_2.chatID;
			}
			if(SQLitManager==null){
				String room="";
				if(School_2.stye==10||School_2.stye==9){
					room="chat";
				}else{
					room="message";
				}
				SQLitManager = new SQLitManager(this, School_2.MID+"_"+room+"_"+classID);
			}
			MessageTimeList = new API_GetFunFeedbackMessageActualTimeListnew2(handler, this, classID, user_commentnew,page,context.getString(R.string.comment_down),SQLitManager);
			MessageTimeList.execute("");
			isConnect = true;
		}
	}
	/**
	 * Fetches messages older than the given ID into user_commentold, with the given page size. The
	 * task is kept in oldMessageTimeList, which onRefresh checks so that only one older-page fetch
	 * starts at a time.
	 */
	public void addRunOldMessage(String ID,int size) {
		if(!isConnect){
			String classID = "";
			if (!School_2.chatID.equals("")) {
				classID = School_2.chatID;
			}
			if(SQLitManager==null){
				String room="";
				if(School_2.stye==10||School_2.stye==9){
					room="chat";
				}else{
					room="message";
				}
				SQLitManager = new SQLitManager(this, School_2.MID+"_"+room+"_"+classID);
			}
			oldMessageTimeList = new API_GetFunFeedbackMessageActualTimeListnew2(handler, this, classID, user_commentold,ID,context.getString(R.string.comment_up),SQLitManager);
			oldMessageTimeList.pageSize=size;
			oldMessageTimeList.execute("");
			isConnect = true;
		}
	}
	//上传聊天数据
	public void UpsendMessage(){
		String classID = "";
		if (!School_2.chatID.equals("")) {
			classID = School_2.chatID;
		}
		// Slot layout: 0 MRID, 1 chat ID, 2 type, 3 photo, 4 text, 5 video, 6 thumbnail, 7 audio.
		// Only the slots for the chosen type are filled, and the rest stay empty.
		String [] data={School_2.MRID,classID,type+"","","","","",""};
		String tpstr="";
		switch (type) {
		case 1:
			data[3]=new String(B64.encode(B64.getFileToByte(mCurrentPhotoFile1)));
			tpstr=mCurrentPhotoFile1.getName();
			// The shared suffix is the text after the last dot, so "a.b.jpg" gives "jpg". A name
			// with no dot gives lastIndexOf -1 and the whole name.
			School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			break;
		case 2:
			// The editable text, with emoji spans, is converted to message form and the field is
			// cleared before the upload begins.
			data[4]=ParseMsgUtil.convertToMsg(editText.getEditableText(), this);
			editText.setText("");
			break;
		case 3:
			data[5]=new String(B64.encode(B64.getFileToByte(mCurrentVideoFile)));
			data[6]=new String(B64.encode(B64.Bitmap2Bytes(upImage)));
			tpstr=mCurrentVideoFile.getName();
			School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			break;
		case 4:
			data[7]=new String(B64.encode(B64.getFileToByte(mrecordingFile)));
			tpstr=mrecordingFile.getName();
			School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".")+1, tpstr.length());
			break;
		}
		// A non-cancelable progress dialog blocks input until handler case 10, 12, 99 or 100
		// dismisses it.
		dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
		API_UpFunFeedbackMessage=new API_UpFunFeedbackMessage(handler, context, data);
		API_UpFunFeedbackMessage.start();
		isConnect = true;
	}
	//上传聊天数据
	public void UpsendMessage2(String imagepath,String videopath){
		String classID = "";
		if (School_2.stye!=9) {
			classID = School_2.chatID;
		}
		String [] data={School_2.MRID,classID,""};
		dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
		API_UpFunFeedbackMessage2 api_UpFeedbackMessage2=new API_UpFunFeedbackMessage2(handler, context, videopath,imagepath, data);
		api_UpFeedbackMessage2.start();
		isConnect = true;
	}
	public void OpenRecorder() {
		// mkdir creates only the last folder, so the album path must already exist. The fixed name
		// "redio.mp3" makes each recording reuse the same file.
		File file = new File(School_2.ALBUM_PATH+"cache/");
		if (!file.exists()) {
		    file.mkdir();
		}
		mrecordingFile = new File(file, "redio.mp3");
		if (!mrecordingFile.exists()) {
		    try {
		    	mrecordingFile.createNewFile();
		    } catch (IOException e) {
		    e.printStackTrace();
		    }
		}
	
	mMediaRecorder = new MyMediaRecorder(mrecordingFile,handler);
	mMediaRecorder.start();
	}
	/**
	 * The null check allows repeated calls. Clearing the field lets MRunnable's
	 * mMediaRecorder==null test start a new recorder the next time.
	 */
	public void StopRecorder() {
		if (mMediaRecorder != null) {
		    mMediaRecorder.stopRecorder();
		}
	    mMediaRecorder = null;
	}
	public void gotoVideo(int index) {
		String urlString= user_commentArray.get(index).getVideoUrl();
		Uri url= Uri.parse(urlString);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");    
		intent.setDataAndType(url, "video/*");
    	startActivity(intent);  
	}
	public void gotoImage(int index) {
		// The shared photo list is reset to hold only this image, and the viewer opens at position
		// 0.
		if(School_2.photosList==null){
			School_2.photosList=new ArrayList<String>();
		}else{
			School_2.photosList.clear();
		}
		School_2.photosList.add(user_commentArray.get(index).getImageBigUrl());
		Intent intent = new Intent();
		intent.setClass(this, ImageDetails2Activity.class);
		intent.putExtra("image_position", 0);
		intent.putExtra("Shar_I", 0);
		startActivity(intent);
	}
	public void gotoPhoto(int index) {
		String urlString=user_commentArray.get(index).getUser_ImageBig();
		// The avatar viewer opens only when the large-image URL is not empty and contains "http".
		if(!urlString.equals("")&&urlString.indexOf("http")!=-1){
			if(School_2.photosList==null){
				School_2.photosList=new ArrayList<String>();
			}else{
				School_2.photosList.clear();
			}
			School_2.photosList.add(user_commentArray.get(index).getUser_ImageBig());
			Intent intent = new Intent();
			intent.setClass(this, ImageDetails2Activity.class);
			intent.putExtra("image_position", 0);
			intent.putExtra("Shar_I", 0);
			startActivity(intent);  
		}
	}
	public void gotoInformation(int index) {
		// Stops the poll loop, then fetches details for the row's FID; handler case 22 opens the
		// info screen.
		mrunnable=false;
		School_2.StuPhoto = user_commentArray.get(index).getUser_ImageSmall();
    	dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
		API_GetFunfeedbackInfo api_GetFeedbackInfo=new API_GetFunfeedbackInfo(handler, context, user_commentArray.get(index).getFID()+"");
		api_GetFeedbackInfo.start();
	}
	
	public void gotoRedio(int index) {
		String urlString= user_commentArray.get(index).getYinPinUrl();
		Uri url= Uri.parse(urlString);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");    
		intent.setDataAndType(url, "audio/*");
    	startActivity(intent);
	}
	/**
	 * Teardown order: dismiss the dialog, stop polling and both fetch tasks, delete cached images,
	 * videos and pending files, pop the navigation path, close the database, then go to a screen
	 * chosen by userst.
	 */
	public void gotoBack() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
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
		// Deletes every entry listed in the image/image/ and video/ cache folders; listFiles
		// returns null for a missing folder, which is skipped.
		File file =new File(School_2.ALBUM_PATH + "image/"+"image/");
		File[] mfiles=file.listFiles();
		if(mfiles!=null){
			for (int i = 0; i < mfiles.length; i++) {
				if(mfiles[i].exists()){
					mfiles[i].delete();
				}
			}
		}
		File file2 =new File(School_2.ALBUM_PATH + "video/");
		File[] mfiles2=file2.listFiles();
		if(mfiles2!=null){
			for (int i = 0; i < mfiles2.length; i++) {
				if(mfiles2[i].exists()){
					mfiles2[i].delete();
				}
			}
		}
		if(mCurrentPhotoFile1!=null&&mCurrentPhotoFile1.exists()){
			mCurrentPhotoFile1.delete();
			mCurrentPhotoFile1=null;
		}
		if(mCurrentVideoFile!=null&&mCurrentVideoFile.exists()){
			mCurrentVideoFile.delete();
			mCurrentVideoFile=null;
		}
		if(mrecordingFile!=null&&mrecordingFile.exists()){
			mrecordingFile.delete();
			mrecordingFile=null;
		}	
		School_2.StuMessageCount=null;
		// The index is decremented first, so the old value is passed back: for example, 3 becomes
		// 2 and entry 3 is removed.
		School_2.array_select--;
		School_2.removeDataPath(School_2.array_select+1);
  	  	Intent intent=null;	
		SQLitManager.close();
		SQLitManager=null;
		// userst 1, 2 and 3 return to SettingsActivity, and 4 returns to
		// FunFeedbackStudentActivity.
		switch (School_2.userst) {
		case 1:
			intent=new Intent(this, SettingsActivity.class);
			break;
		case 2:
			intent=new Intent(this, SettingsActivity.class);
			break;
		case 3:
			intent=new Intent(this, SettingsActivity.class);		
			break;
		case 4:
			intent=new Intent(this, FunFeedbackStudentActivity.class);		
			break;
		}
		startActivity(intent);
		finish();
	}
	public void ShowConnectErrorDialog(Context context,String msg) {
		AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(context);
		alertDialog1.setMessage(msg);
		alertDialog1.setNegativeButton(context.getString(R.string.btn_again),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// Retry records errorrun, selects plain new-message polling and restarts the
			    	// poller; handler case 100 stopped it.
			    	listrun.add(errorrun);
			    	errorrun="0";
			    	PullDown_connect=1;
			    	loadScroll();
			    }
			});
		alertDialog1.show();
	}
	/**
	 * Shows the message text with a copy button that puts it on the clipboard through
	 * android.text.ClipboardManager; cancel does nothing.
	 */
	public void doCopyAction(String text) {

		final String val = text;

	        AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
	        buildercopy.setMessage(text);
	        buildercopy.setPositiveButton(
	        getString(R.string.copy),
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface mdialog, int which) {
				 
	                 	ClipboardManager cmb = (ClipboardManager) FunFeedbackMessageActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
	            	 	cmb.setText(val);				
					
	                }
	            });
	        buildercopy.setNegativeButton(getString(R.string.cancel), 
	        		new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {

	                }
	            });
	        buildercopy.create().show();
	    }
	public void getVideoImage(String pathFile) {
		mCurrentVideoFile=new File(pathFile);
		if(mCurrentVideoFile.exists()){
			// The thumbnail is taken from School_2.MTempBitmap. Files under 3145728 bytes (3 ×
			// 1024 × 1024) are sent as type 3; larger ones only raise a warning and keep the file.
			upImage=School_2.MTempBitmap;
			type=3;
			if(mCurrentVideoFile.length()<3145728){
				UpsendMessage();
			}else{
				School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.vsizetoobig), getString(R.string.dok));
			}
		}
	}
	private String getTime() {
		Date date = new Date(System.currentTimeMillis()); // 系统当前时间
		// The time uses dots rather than colons, so the text can be used in a file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date);
	}
	private static String getPhotoFileName() {
	    Date date = new Date(System.currentTimeMillis()); // 系统当前时间
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	    return dateFormat.format(date)+".jpg";
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A photo chosen in the album is sent once here as type 1. The shared list is cleared
		// first so a later resume does not send it again.
		if(DataMessage_User.filephotolist.size()>0){
			type=1;
			mCurrentPhotoFile1=new File(DataMessage_User.filephotolist.get(0).getPhotoPath2());
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count=0;
			if(mCurrentPhotoFile1.length()<3145728){
				UpsendMessage();
			}else{
				School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig), getString(R.string.dok));
			}
		}
		// Resuming always re-enables new-message polling, which onPause stopped.
		mrunnable=true;
		PullDown_connect=1;
		loadScroll();
	}
	/**
	 * True while the record button is held. It is written on the UI thread and polled by
	 * MRunnable.
	 */
	boolean isRecorder2=false;
	/**
	 * Polls every 20 ms from the press. Once 100 ms have passed with the button held and no
	 * recorder running, it opens one and posts 554. On release after more than 1000 ms it stops
	 * and posts 556, which uploads. A release within 1000 ms posts 555, the too-short toast. For
	 * example, a release at 600 ms gives 555, and one at 2500 ms gives 556.
	 */
	class MRunnable implements Runnable{
		private long time=0;
		@Override
		public void run() {
			while(true){
				if(time==0){
					time=System.currentTimeMillis();
				}
				if(System.currentTimeMillis()-time>100||isRecorder2){
					if(System.currentTimeMillis()-time>100&&isRecorder2&& mMediaRecorder==null){
						OpenRecorder();
						Message message = handler.obtainMessage();
						Bundle b = new Bundle();// 存放数据
						b.putInt("msg", 554);
						message.setData(b);
						handler.sendMessage(message);
					}else
					if(System.currentTimeMillis()-time>1000&&!isRecorder2){
						StopRecorder();
						Message message = handler.obtainMessage();
						Bundle b = new Bundle();// 存放数据
						b.putInt("msg", 556);
						message.setData(b);
						handler.sendMessage(message);
						break;
					}else
					if(System.currentTimeMillis()-time<=1000&&!isRecorder2){
						StopRecorder();
						Message message = handler.obtainMessage();
						Bundle b = new Bundle();// 存放数据
						b.putInt("msg", 555);
						message.setData(b);
						handler.sendMessage(message);
						return;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else
				{
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();// 存放数据
					b.putInt("msg", 555);
					message.setData(b);
					handler.sendMessage(message);
					break;
				}
			}
			System.out.println();
		}
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		setRunStop();
	}
	public void setRunStop(){
		// When a poller exists, the footer and refresh state are reset and the mode is set to 0
		// before the loop is ended.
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
 * Runs on the thread pool while mrunnable is true and checks every 20 ms. Once School_2.Rtime
 * seconds have passed since timeT and no request is in flight, it acts on PullDown_connect. For
 * example, with Rtime 5 it starts at most one request every 5000 ms.
 */
public class RunnableWorkerTask extends AsyncTask<Object, Void, String> {
	
		@Override
		protected String doInBackground(Object... params) {
			String result = "";
			while (mrunnable) {
				if(System.currentTimeMillis()-timeT>(School_2.Rtime*1000)&& !isConnect)
				{
					// Mode 1 fetches new messages, mode 2 fetches from newPageID, and mode 3 loads
					// older rows. Mode 0 matches no case, so the loop only sleeps.
					switch (PullDown_connect) {
					case 1:
						addRunMessage();
						timeT=System.currentTimeMillis();
						break;
					case 2:
						addRunMessage(newPageID+"");
						timeT=System.currentTimeMillis();
						break;
					case 3:
						timeT=System.currentTimeMillis();
						// With nothing loaded there is nothing older to page from, so the refresh
						// ends and plain polling resumes.
						if(user_commentArray.size()==0){
							PullDown_connect=1;
							mPullDownView.RefreshComplete();
							break;
						}
						// A positive BeforeMID on the oldest row means older rows exist; otherwise
						// case 775 tells the user and mode 1 resumes.
						int pageid=user_commentArray.get(0).getBeforeMID();
						if(pageid>0){
							addRunOldMessage(pageid+"",10);
						}else{
							PullDown_connect=1;
							Message message = handler.obtainMessage();
							Bundle b = new Bundle();// 存放数据
							b.putInt("msg", 775);
							message.setData(b);
							handler.sendMessage(message);
						}
						break;
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	//下拉刷新
	class NotPullDownlistener implements PullDownView2.OnPullDownListener{
		@Override
		public void onRefresh() {
			// Ignored while an older-page fetch is pending. Turning off the transcript mode stops
			// the list from jumping to the bottom while rows are inserted at the top.
			if(oldMessageTimeList==null)
			{
				Thread runa = new Thread(new Runnable() {
		    		@Override
		    		public void run() {
		    			PullDown_connect=3;
		    			mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		    			loadScroll();
		    		}
		    	});
		    	runa.start();
			}
		}
		@Override
		public void onMore() {
		}
	}
	/**
	 * Poll mode read by RunnableWorkerTask: 0 idle, 1 new messages, 2 paged new messages, 3 older
	 * page.
	 */
	int PullDown_connect=0;
	public void loadScroll(){
		// Starts a poller only if none exists. mrunnable is reset first, because setRunStop and
		// cancelAllTasks leave it false.
		if(runnable==null){
			mrunnable=true;
			runnable=new RunnableWorkerTask();
			runnable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
	public void cancelAllTasks(){
		if(runnable!=null){
			mrunnable=false;
			// cancel(false) does not interrupt the loop; clearing mrunnable is what ends it, and
			// nulling runnable lets loadScroll start a fresh task.
			runnable.cancel(false);
			runnable=null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only successful results are handled; a cancelled capture leaves any pending file
		// untouched.
		if (resultCode == RESULT_OK) { 
	        switch (requestCode) { 
	  
	        case CAMERA_WITH_DATA: 
	        	 switch(DataMessage_User.isgotoCamera){
            	case 1:
            		DataMessage_User.isgotoCamera=0;
			        // In the isgotoCamera 1 branch, a missing path is ignored, a missing file
			        // clears the path, and an empty file is deleted. Any other file is sent as
			        // type 1 if it is under 3145728 bytes.
			        if(DataMessage_User.mCurrentPhotoFile != null){
			        	File file = new File(DataMessage_User.mCurrentPhotoFile);
				        if (!file.exists()) {
				        	DataMessage_User.mCurrentPhotoFile= null;
				        } else if (file.length() == 0) {
				        	file.delete();
				        	DataMessage_User.mCurrentPhotoFile = null;
				        } else {
				        	mCurrentPhotoFile1=file;
				        	type=1;
				        	if(mCurrentPhotoFile1.length()<3145728){
				    			UpsendMessage();
				    		}else{
				    			School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig), getString(R.string.dok));
				    		}
				        	DataMessage_User.mCurrentPhotoFile1=null;
				        	DataMessage_User.mCurrentPhotoFile=null;
				        }
			        }
            		break;
            	case 3:
        			DataMessage_User.isgotoCamera=0;
        			// In the isgotoCamera 3 branch, the stored path is used without checking that
        			// the file exists.
        			mCurrentPhotoFile1=new File(DataMessage_User.mCurrentPhotoFile);
                	type=1;
                	if(mCurrentPhotoFile1.length()<3145728){
                		UpsendMessage();
                	}else{
                		School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig), getString(R.string.dok));
                	}
                	DataMessage_User.mCurrentPhotoFile1=null;
                	DataMessage_User.mCurrentPhotoFile=null;
        			break;
	        	}
	            break;
	        case CAMERA_VIDEO:
	        	// The recorded video path comes back in the "path" extra, and getVideoImage
	        	// applies the size check and sends it.
	        	String pathFile = data.getExtras().getString("path");
	    		Log.e("reqsult", "path="+pathFile);
	    		mCurrentVideoFile=new File(pathFile);
	    		getVideoImage(pathFile);
	            break;
	        case CAMERA_VIDEO2:
	        	String file2 = null;
            	if(DataMessage_User.filevideo!=null){
            		file2=DataMessage_User.filevideo.getVideoPath();
            	}
            	if(file2!=null){
            	File file=new File(file2);
		    	if(file.exists()){
		    		// Picked videos may be up to 1024*1024*20 = 20971520 bytes and are sent by
		    		// path. The shared selection is cleared only when the file exists.
		    		if(file.length()<(1024*1024*20)){
		    			UpsendMessage2(DataMessage_User.filevideo.getImagePath(),DataMessage_User.filevideo.getVideoPath());
		    		}else{
		    			School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.vsizetoobig2), getString(R.string.dok));
		    		}
	        		DataMessage_User.filevideo=null;
		        }
            	}
            	break;
	        default:
	            break;
	        }
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_DOWN) { 
			switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: 
            	// Back first closes an open emoji or more panel; only a second press leaves
            	// through gotoBack. Returning true consumes the key in both cases.
            	if(isEmoji||isMore){
            		isEmoji = false;
            		requestEmojiView();
            		isMore = false;
            		requestMoreView();
            	}else{
            		gotoBack();
            	}
            	return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	//判断是否为末尾新加
	public void release(int newID){
		if(SQLitManager==null){
			String classID = "";
			if (!School_2.chatID.equals("")) {
				classID = School_2.chatID;
			}
			SQLitManager = new SQLitManager(context, School_2.MID+"_funfeedback_"+classID);
		}
		if(user_commentArray.size()!=0){
			user_commentnew = SQLitManager.getArrayObjectNew(newPageID);
		}else{
			user_commentnew = SQLitManager.getArrayObjectTop(10);
		}
		if(user_commentnew.size()>0){
			for(int i=user_commentnew.size()-1;i>=0;i--){
				boolean is=false;
				for(int j=user_commentArray.size()-1;j>=0;j--){
					if(user_commentArray.get(j).getMID()==user_commentnew.get(i).getMID()){
						is=true;
					}
				}
				if(!is){
					user_commentArray.add(user_commentnew.get(i));
				}
			}
			user_commentnew.clear();
			// The list is compared with the adapter's count to see whether anything was added.
			// Only then are newPageID advanced, the adapter refreshed and the last row selected.
			if(user_commentArray.size()>adapter.getCount()){
				newPageID=newID;
				adapter.setList(user_commentArray);
				adapter.notifyDataSetChanged();
				mPullDownView.getListView().setSelection(adapter.arraylist.size()-1);
			}
		}
	}
	 /**
	  * Starts a Flurry analytics session that is paired with onEndSession in onStop.
	  */
	 @Override
	 protected void onStart() {
	     super.onStart();
	     //开启Flurry Session
	     FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	 }

	 @Override
	 protected void onStop() {
	     super.onStop();
	     FlurryAgent.onEndSession(this);
	 }
	/**
	 * Created on the main thread, so every case runs there. Workers post a Bundle whose "msg" int
	 * picks the case.
	 */
	private Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) { 
    		int  ms=msg.getData().getInt("msg");
			switch(ms){
			case 22:
				Intent intent = new Intent(FunFeedbackMessageActivity.this, FunFeedbackInfoActivity.class);
				startActivity(intent);
				break;
			case 14:
				// Older-page result. With a positive newID, rows from getArrayObjectTop(10, newID)
				// are each inserted at index 0 if their MID is not present, so their order is
				// reversed.
				int newoldID=msg.getData().getInt("newID");
				if(oldMessageTimeList!=null){
					oldMessageTimeList.cancel(false);
					oldMessageTimeList=null;
				}
				if(newoldID>0){
					user_commentold.clear();
					System.gc();
					if(SQLitManager == null){
						String classID = "";
						if (!School_2.chatID.equals("")) {
							classID = School_2.chatID;
						}
						SQLitManager = new SQLitManager(context, School_2.MID+"_funfeedback_"+classID);
					}
					user_commentold=SQLitManager.getArrayObjectTop(10,newoldID);
					if(user_commentold.size()>0){
						for(User_comment_chat user_chat:user_commentold){
							boolean is=false;
							for(int i=user_commentArray.size()-1;i>=0;i--){
								if(user_commentArray.get(i).getMID()==user_chat.getMID()){
									is=true;
								}
							}
							if(!is){
								user_commentArray.add(0, user_chat);
							}
		    			}
						// A BeforeMID of 0 on the oldest row means nothing older remains, so the
						// footer is switched to its end state.
						if(user_commentArray.get(0).getBeforeMID()==0){
							mPullDownView.setFooterBottonTextView();
						}
						if(user_commentArray.size()>adapter.getCount()){
							adapter.setList(user_commentArray);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Whatever the result, the list returns to the top, plain polling resumes and the
				// request flag is cleared.
				mPullDownView.RefreshComplete();
				mPullDownView.getListView().setSelection(0);
				user_commentold.clear();
				PullDown_connect=1;
				isConnect = false;
			    loadScroll();
				break;
			case 100:
				// Connection failure: pending files are deleted and the poller is stopped. The
				// retry dialog, shown unless the screen is finishing, restarts polling.
				isConnect = false;
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(mCurrentPhotoFile1!=null&&mCurrentPhotoFile1.exists()){
					mCurrentPhotoFile1.delete();
					mCurrentPhotoFile1=null;
				}
				if(mCurrentVideoFile!=null&&mCurrentVideoFile.exists()){
					mCurrentVideoFile.delete();
					mCurrentVideoFile=null;
				}
				if(mrecordingFile!=null&&mrecordingFile.exists()){
					mrecordingFile.delete();
					mrecordingFile=null;
				}
				Thread.interrupted();
				connect=null;
				if(!isFinishing()){
				ShowConnectErrorDialog(FunFeedbackMessageActivity.this, context.getString(R.string.plscnint));
				}
				mPullDownView.RefreshComplete();
				mPullDownView.setFooterBottonTextViewMore();
				mPullDownView.notifyDidMore();
	        	user_commentnew.clear();
				user_commentnew.clear();
				user_commentold.clear();
				setRunStop();
				break;
			case 15:
			{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(MessageTimeList!=null){
					MessageTimeList.cancel(false);
					MessageTimeList=null;
				}
				// This local type is the reply's kind and hides the message-type field. Both kinds
				// merge rows through release, using newPageID when newID is not positive.
				int type=msg.getData().getInt("type");
				System.out.println("msg=15|newID="+msg.getData().getInt("newID"));
				switch (type) {
				case 1:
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
				}
				isConnect = false;
				loadScroll();
				break;
			}
			case 10:
				// Upload ended without a result: clears the request flag and closes the progress
				// dialog.
				isConnect = false;
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 12:
				// Upload succeeded: the transcript mode is restored, the more panel is closed, and
				// the sent photo, video or recording file is deleted.
				mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				isConnect = false;
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(isMore){
					isMore = false;
				}
				if(mCurrentPhotoFile1!=null&&mCurrentPhotoFile1.exists()){
					mCurrentPhotoFile1.delete();
					mCurrentPhotoFile1=null;
				}
				if(mCurrentVideoFile!=null&&mCurrentVideoFile.exists()){
					mCurrentVideoFile.delete();
					mCurrentVideoFile=null;
				}
				if(mrecordingFile!=null&&mrecordingFile.exists()){
					mrecordingFile.delete();
					mrecordingFile=null;
				}
				requestMoreView();
				break;
			case 99:
				// Same cleanup as case 100, except that the failure is shown as a toast with no
				// retry, so polling stays stopped until onResume or a scroll restarts it.
				isConnect=false;
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(mCurrentPhotoFile1!=null&&mCurrentPhotoFile1.exists()){
					mCurrentPhotoFile1.delete();
					mCurrentPhotoFile1=null;
				}
				if(mCurrentVideoFile!=null&&mCurrentVideoFile.exists()){
					mCurrentVideoFile.delete();
					mCurrentVideoFile=null;
				}
				if(mrecordingFile!=null&&mrecordingFile.exists()){
					mrecordingFile.delete();
					mrecordingFile=null;
				}
			    School_2.showToast(context, getString(R.string.plscnint));
			    mPullDownView.RefreshComplete();
			    mPullDownView.setFooterBottonTextViewMore();
			    mPullDownView.notifyDidMore();
	        	user_commentnew.clear();
				user_commentnew.clear();
				user_commentold.clear();
				setRunStop();
				break;
			case 554:
				// Recording actually started: the button reads "release" and the drag-up prompt
				// appears.
				if(isTouch==0){
					btn_recorder.setText(getString(R.string.btn_up_redio));
					poptext.setVisibility(View.VISIBLE);
					poptext.setText(getString(R.string.adtext2));
					isTouch=1;
				}
				break;
			case 555:
				// Hold was too short or no recorder was opened: the button and prompt are reset.
				School_2.showToast(context, getString(R.string.asizetoosmall));
				btn_recorder.setText(getString(R.string.btn_down_redio));
				poptext.setVisibility(View.GONE);
				isTouch=0;
				break;
			case 556:
				// Recording ended normally. State 1 uploads the file as type 4 if it is 3145728
				// bytes or less; state 2, meaning the user dragged away, only resets the button.
				if(isTouch==1){
					btn_recorder.setText(getString(R.string.btn_down_redio));
					type=4;
					if(mrecordingFile.length()>3145728){
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.asizetoobig), getString(R.string.dok));								
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpsendMessage();
							}
						});
					}
				}else if(isTouch==2){
					btn_recorder.setText(getString(R.string.btn_down_redio));
				}
				poptext.setVisibility(View.GONE);
				isTouch=0;
				break;
			case 780:
				// Forces the recording to end and be sent. A file over 3145728 bytes is deleted
				// instead of uploaded.
				isRecorder2=false;
				StopRecorder();
				btn_recorder.setText(getString(R.string.btn_down_redio));
				type=4;
				if(mrecordingFile.length()>3145728){
					School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.asizetoobig), getString(R.string.dok));								
					if(mrecordingFile!=null&&mrecordingFile.exists()){
						mrecordingFile.delete();
					}
					mrecordingFile=null;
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
			case 775://通知没有更多消息了
				Toast.makeText(context, context.getString(R.string.notmoremsg), 0).show();
				mPullDownView.RefreshComplete();
			    break;
			}
        }
    };
}
