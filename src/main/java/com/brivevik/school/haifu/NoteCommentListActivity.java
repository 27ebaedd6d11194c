/*
 * Shows one note from School_2.User_message with its comments, and lets the user post text or
 * voice comments, open the note's media, save its video or delete the note. Network work runs on
 * API_* threads given the single handler, which branches on the int stored under key "msg" in the
 * message data and then updates the list, the pull-down view and the local note store. Loaded
 * comments pass through the user_comment buffer, and requestListView moves them into
 * user_commentArray, the adapter's list. Voice input is driven by the record button's touch
 * listener and the MRunnable worker thread, which share isRecorder2 and mMediaRecorder and post
 * codes 554, 555 and 556 back to the handler. Case 1011 branches on the same page and select
 * values that isFindIt sends.
 */
package com.brivevik.school.haifu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.comment.NoteCommentListAdapter;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_comment_litter;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.GridViewAdpater;
import com.brivevik.school.haifu.myadapter.MyPointView;
import com.brivevik.school.haifu.myadapter.ViewPagerAdapter;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.MyMediaRecorder;
import com.brivevik.school.haifu.widget.PullDownView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class NoteCommentListActivity extends Activity{
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	
	/**
	 * Index into School_2.User_message of the note shown here, read from the launching intent and
	 * reused to update that shared entry.
	 */
	int position=0;
	NoteCommentListAdapter  adapter;
	private MyMediaRecorder mMediaRecorder;//麦克风
	
	/**
	 * Set in onCreate to School_2.User_message.get(position), so changes made through either
	 * reference affect the same note object.
	 */
	public User_comment mcomment;
	
	Context context;
	public ImageLoader imageloader;
	
	School School_2;
	public boolean isDelete=false;
	
	
	
	ArrayList<String> emojiGroup ;
	
	
	ImageButton btn_emoji;
	Button btn_save;
	
	LinearLayout emoji_layout;
	ViewPager viewPager;
	MyPointView myPointView;
	
	

	
	  
	ListView mListview;
	
	/**
	 * Rows the adapter displays; requestListView prepends each loaded batch, and a reload from
	 * page 1 clears it first.
	 */
	ArrayList<User_comment_litter> user_commentArray = new ArrayList<User_comment_litter>();
	
	public PullDownView mPullDownView;
	
	EditText editText ;
	
	Button btn_post ;
	
	ImageButton btn_recorder_open;
	
	
	Button btn_recorder;
	
	/**
	 * Recorded voice file; it is deleted and nulled after a post succeeds or a load fails, so a
	 * stale recording is not sent again.
	 */
	File mrecordingFile;
	
	/**
	 * Buffer passed to API_GetCommentList; requestListView drains it and clears it so the next
	 * page starts empty.
	 */
	ArrayList<User_comment_litter> user_comment = new ArrayList<User_comment_litter>();
	
	
	/**
	 * Input-mode flags: isEmoji shows the emoji pager, and isRecorder swaps the text field for the
	 * hold-to-record button.
	 */
	boolean isEmoji =false;
	
	boolean isRecorder =false;
	
	/**
	 * Progress dialog shared by loads, posts and downloads; handler branches dismiss it before
	 * acting on the result.
	 */
	Dialog dialog;
	
	/**
	 * page is the comment page to request next and is overwritten by the "Page" value in case 8;
	 * pageCount comes from "PageCount".
	 */
	public int page =1;
	int pageSize=10;
	
	public int  pageCount =0;
	
	/**
	 * Recording gesture state: 0 idle, 1 recording with the finger on the button, 2 finger slid
	 * above the button, which cancels the clip.
	 */
	int isTouch =0;
	
	
	
	TextView note_textView_T,text;
	
	
	/**
	 * Comment kind passed to the upload: 1 for text, 2 for the recorded voice file.
	 */
	int type = 0;
	String Videotype = "";
	
	/**
	 * Set while a video download runs so repeated taps on the save button start only one; cleared
	 * by cases 61 and 62.
	 */
	boolean isUpdata = false;
	
	/**
	 * True while the record button is held; the touch listener writes it and MRunnable polls it
	 * from its own thread.
	 */
	boolean isRecorder2 = false;
	
	 API_GetCommentList   API_GetCommentList ;
	 API_UpSchooleComment API_UpSchooleComment;
	 API_DeleteSchooleArticle API_DeleteSchooleArticle;
	 API_CollectSchoole API_CollectSchoole;
	
	  /**
	   * Runs on the main thread, so every view change and dialog dismissal in the cases below is
	   * made on the UI thread.
	   */
	  @SuppressLint("HandlerLeak")
	public Handler handler=new Handler()
	  {
		  @Override
		  public void handleMessage(Message msg)
		  {
			  Bundle data;
			  // Dispatch key is the "msg" int in the data bundle, not msg.what; an unknown code
			  // falls through with no effect.
			  switch (msg.getData().getInt("msg"))
			  {
			  // Refreshes the adapter only when the message carries an object; a null obj is
			  // ignored.
			  case 0:
				  if(msg.obj!=null){
					  adapter.notifyDataSetChanged();
				  }	  
			   break;
			  case 1:
				  System.out.println("更新上");
			   break;
			  // Ends a comment page load: a "Page" of 1 clears the shown rows, then page and
			  // pageCount take the reported values before the rows are rebuilt.
			  case 8:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  if(msg.getData().getInt("Page")==1)user_commentArray.clear();
				  pageCount=msg.getData().getInt("PageCount");
				  page=msg.getData().getInt("Page");
				  // Finishes whichever pull gesture started the load and resets PullDown_page to
				  // 0, which lets back() finish the activity again.
				  switch (PullDown_page) {
					case 1:
						mPullDownView.RefreshComplete();
						PullDown_page=0;
						break;
					case 2:
						mPullDownView.notifyDidMore();
						PullDown_page=0;
						break;
					default:
						break;
				}
				  // "CommenCount" becomes the note's total comment count inside requestListView.
				  requestListView(msg.getData().getInt("CommenCount"));	  
			  	  break;		
			  // Removes the deleted note from the local store and from User_message, sets newList
			  // to 2 and leaves the screen.
			  case 10:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  // Store name is MID + "_note" + stye + "_" + classid; classid is
				  // ClassIDItem[Class_Index + 1], so Class_Index 0 reads entry 1, and it stays "0"
				  // when Class_Index is -1 or the array is null.
				  String classid="0";
				  if(School_2.Class_Index>-1){
						if(School_2.ClassIDItem!=null)classid=School_2.ClassIDItem[School_2.Class_Index+1];
					}
                  School_2.SQLitNoteManager=SQLitNoteManager.getInter(context.getApplicationContext(), School_2.MID+"_note"+School_2.stye+"_"+classid);
				  School_2.SQLitNoteManager.delbyMID(School_2.User_message.get(position).getFID());
				  School_2.SQLitNoteManager.close();
				  School_2.User_message.remove(position);
				  School_2.newList=2;
				
				  back();
			   break;
			  case 11:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  Toast toast1=Toast.makeText(NoteCommentListActivity.this, msg.getData().getString("string"), Toast.LENGTH_LONG);
				  toast1.show();
			   break;
			  // After a posted comment: bumps the shared note's comment count by one, saves the
			  // note, drops the recording and reloads from page 1 so the new comment shows.
			  case 12:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  Toast toast=Toast.makeText(NoteCommentListActivity.this, msg.getData().getString("string"), Toast.LENGTH_LONG);
				  toast.show();		
				  adapter.notifyDataSetChanged();
				  School_2.User_message.get(position).setCommentNumb(School_2.User_message.get(position).getCommentNumb()+1);
				  
				  String classid2="0";
				  if(School_2.Class_Index>-1){
						if(School_2.ClassIDItem!=null)classid2=School_2.ClassIDItem[School_2.Class_Index+1];
					}  
				  try {
					  School_2.SQLitNoteManager=SQLitNoteManager.getInter(context.getApplicationContext(), School_2.MID+"_note"+School_2.stye+"_"+classid2);
					  School_2.SQLitNoteManager.setRID(School_2.MRID);
					  School_2.SQLitNoteManager.setUpdata(School_2.User_message.get(position));
					  School_2.SQLitNoteManager.close();
				  } catch (JSONException e) {
					  System.out.println("JSONException="+e.getLocalizedMessage());
					e.printStackTrace();
				  }
				  page=1;
				  if(mrecordingFile!=null&&mrecordingFile.exists()){
						mrecordingFile.delete();
						mrecordingFile=null;
				
				  }
				  getMessageLoading();
			   break;
			  // Video download results: 61 reports failure, 62 success and hides the save button,
			  // which gotoVideo then reads to play the local copy; both clear isUpdata.
			  case 61:
				  isUpdata=false;
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  dialog=null;
				  School_2.showToast(context, context.getString(R.string.plscnint));
			   break;
			  case 62:
				  isUpdata=false;
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  dialog=null;
				  School_2.showToast(context, context.getString(R.string.succseed));
				  btn_save.setVisibility(View.GONE);
			   break;
			  // Load failures (99 and 100 differ only in the message shown) end any pull gesture,
			  // set array_select to 2, remove path index 3 and discard the recording.
			  case 99:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
				  School_2.showToast(context, getString(R.string.plscnint));
				  
				  switch (PullDown_page) {
						case 1:
							mPullDownView.RefreshComplete();
							PullDown_page=0;
							break;
						case 2:
							mPullDownView.notifyDidMore();
							PullDown_page=0;
							break;
						default:
							break;
					}
				  
				  School_2.array_select=2;
					School_2.removeDataPath(School_2.array_select+1);
					if(mrecordingFile!=null&&mrecordingFile.exists()){
						mrecordingFile.delete();
						mrecordingFile=null;
					}
			   break;
			  case 100:
				  if(dialog!=null&&dialog.isShowing()){
					  dialog.dismiss();
				  }
	  			Toast toast2=Toast.makeText(NoteCommentListActivity.this, getString(R.string.confailed), Toast.LENGTH_LONG);
	  			toast2.show();
				  
				  switch (PullDown_page) {
						case 1:
							mPullDownView.RefreshComplete();
							PullDown_page=0;
							break;
						case 2:
							mPullDownView.notifyDidMore();
							PullDown_page=0;
							break;
						default:
							break;
					}
				  School_2.array_select=2;
					School_2.removeDataPath(School_2.array_select+1);
					if(mrecordingFile!=null&&mrecordingFile.exists()){
						mrecordingFile.delete();
						mrecordingFile=null;
					}
			   break;
			  // Recording started: the button and hint change only from the idle state, so a
			  // repeat 554 after a slide-out leaves isTouch at 2.
			  case 554:
				  if(isTouch==0){
					  btn_recorder.setText(getString(R.string.btn_up_redio));
					  text.setVisibility(View.VISIBLE);
					  text.setText(getString(R.string.adtext2));
					  isTouch=1;
				  }
				  
				   break;
				  // Press too short to keep: warns and resets the button and gesture state.
				  case 555:
					  School_2.showToast(context, getString(R.string.asizetoosmall));
					  
					  btn_recorder.setText(getString(R.string.btn_down_redio));
					  text.setVisibility(View.GONE);
					  
					  isTouch=0;
					   break;
				  // Release after a long enough press: uploads the clip only if the finger ended
				  // on the button (isTouch 1); a slide-out (isTouch 2) just resets.
				  case 556:
					  if(isTouch==1){
						  btn_recorder.setText(getString(R.string.btn_down_redio));
						  type=2;
						  UpComment("");
						  
					  }else if(isTouch==2){
						  btn_recorder.setText(getString(R.string.btn_down_redio));
					  }
					  text.setVisibility(View.GONE);
					  isTouch=0;
					   break;
				  // Stops recording and uploads the clip whatever isTouch holds, then resets the
				  // gesture state.
				  case 780:		  	
					  StopRecorder();		
						btn_recorder.setText(getString(R.string.btn_down_redio));
						type=2;
						UpComment("");	
						text.setVisibility(View.GONE);
						isTouch=0;
					   break;
				  // page and select arrive as strings; the pairs this activity passes to isFindIt
				  // are (0,4) from the post button, (1,4) from the voice button and (1,2) from
				  // onResume.
				  case 1011:
			data=msg.getData();
			int page =Integer.parseInt(data.getString("page"));
			int select=Integer.parseInt(data.getString("select"));
			switch (select) {
			case 2:
				gotoShow(page);
		   break;
			case 3:
				gotoPhiz();
		   break;
			case 4:
				// page 0 sends the typed text; any other page switches to voice input and hides
				// the emoji panel.
				if(page==0){
					NoteCommentListActivity.this.sendMessage();
				}else{
					
			   btn_recorder.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				btn_recorder.setText(getString(R.string.btn_down_redio));
				isRecorder =true;
			    btn_recorder_open.setBackgroundResource(R.drawable.btn_keypad);
				
				type=2;
				isEmoji=false;
				
			   requestEmojiView();
				}
		   break;
			}
	    	break;
			  // Tells the user the note is gone, marks the list for reload with newList 2 and
			  // leaves.
			  case 1012:
		      School_2.showToast(context, getString(R.string.deletemessege));  
		      School_2.newList=2;
			  back();
			   break;
			  }
		  }
	  };
	  
	  /**
	   * Pull gesture in progress: 0 none, 1 refresh, 2 load more; back() and mbtnback only finish
	   * while it is 0.
	   */
	  int PullDown_page=0;
	/**
	 * Reads the note index from the "selecte" bundle's "choice" key, builds the header, save
	 * button, comment list, emoji pager and input controls, wires their listeners and ends by
	 * loading the first comment page.
	 */
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context=this;
	    
	    School_2=(School)getApplicationContext();
		position = this.getIntent().getBundleExtra("selecte").getInt("choice");
		mcomment=School_2.User_message.get(position);
		isDelete=mcomment.isDeleteable();
	    imageloader=new ImageLoader(context, School_2.imagepath);
	    System.out.println("position="+position);
	  	this.setContentView(R.layout.notecomment);	
	  	
        note_textView_T=(TextView)this.findViewById(R.id.notecomment_tt);
		note_textView_T.setText(DataMessage_User.strT[School_2.stye-1]);
		
		text=(TextView)this.findViewById(R.id.notecomment_textView1);
		text.setVisibility(View.GONE);
		
		btn_save=(Button)this.findViewById(R.id.notecomment_btn_save);
		// A note with a video shows the save button only when no local copy exists yet.
		if(mcomment.getNotUser_tweets().getTweet_VideoBit()!=null){
			String downloadUrl=mcomment.getNotUser_tweets().getTweet_Video_Url();
	          // Local file name is the URL's hashCode plus its extension with the dot, for example
	          // ".mp4"; the URL must contain a '.' for substring to succeed.
	          Videotype=downloadUrl.substring(downloadUrl.lastIndexOf('.'), downloadUrl.length());	
			String filename = String.valueOf(downloadUrl.hashCode())+ Videotype;
			File filep = new File(School.videopage,filename);
			if(filep.exists()){
				btn_save.setVisibility(View.GONE);
			}else{
				btn_save.setVisibility(View.VISIBLE);
				btn_save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Shows a non-cancelable progress dialog and starts the download into
						// School.videopage; the handler's 61 or 62 closes it.
						if(!isUpdata){
							isUpdata=true;
					    	dialog=ProgressDialog.show(context, context.getString(R.string.loading), context.getString(R.string.wait));
							dialog.setCancelable(false);
    						String url=mcomment.getNotUser_tweets().getTweet_Video_Url();
							String parent=School.videopage;			
							API_DownloadVideo API_DownloadVideo= new API_DownloadVideo(handler, context, url,Videotype,parent);
							API_DownloadVideo.start();
					    }
					}
				});
			}
		

		}else{
			btn_save.setVisibility(View.GONE);
		}
		
		mPullDownView=(PullDownView)this.findViewById(R.id.notecomment_listView);// 下拉listview
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		mPullDownView.enableAutoFetchMore(true, 1);//数到样本个数就添加
		mPullDownView.setHideFooter(); 
		mPullDownView.setHideHeader();
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore();
		mPullDownView.enableAutoFetchMore(false, 0);
		
	   // Rows use the shared user_commentArray, so later changes to it appear after
	   // notifyDataSetChanged.
	   mListview = mPullDownView.getListView();
       mListview.setCacheColorHint(0);              
        mListview.setSelector(R.drawable.list_item_color_bg);  
        mListview.setDividerHeight(0);
        adapter = new NoteCommentListAdapter(this,user_commentArray);
        mListview.setAdapter(adapter); 
    	
    	   
    	editText=(EditText)this.findViewById(R.id.notecomment_editText);
	    btn_post=(Button)this.findViewById(R.id.notecomment_post_btn);
	    btn_recorder_open=(ImageButton)this.findViewById(R.id.notecomment_recorder_btn);
	    btn_recorder=(Button)this.findViewById(R.id.notecomment_recorder);
	    	
	
		btn_post.setVisibility(View.VISIBLE);
		
		// Tapping the text field closes the emoji panel only when the window's soft input mode
		// equals SOFT_INPUT_STATE_ALWAYS_HIDDEN.
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(getWindow().getAttributes().softInputMode==LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN){
					  isEmoji=false;
					  requestEmojiView();
					 }
			}
		});
		
		
		
		btn_emoji=(ImageButton) findViewById(R.id.notecomment_emoji_btn);
		emoji_layout=(LinearLayout)findViewById(R.id.emoji_add_Image_layout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
	    myPointView =(MyPointView)findViewById(R.id.myPoint);
        emojiGroup = (ArrayList<String>) EmojiParser.getInstance(this).getEmoMap().get("people");
		initEmojiDialog();
		 
		 // Toggles the emoji panel; opening it also leaves voice mode so the text field is visible
		 // for inserted faces.
		 btn_emoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isEmoji){
					 isEmoji=true;
					 requestEmojiView();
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


		 
		 
        btn_recorder_open.setVisibility(View.VISIBLE);
		
		  // isRecorder is still false here, so the text field shows and the voice icon is set.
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
		  
		  
		  // Posting goes through isFindIt(0, 4) and does nothing in voice mode; the text is sent
		  // from case 1011.
		  btn_post.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isRecorder){
						isFindIt(0, 4);
					}
					
				}
			});
		  
		  
		  // Entering voice mode goes through isFindIt(1, 4); leaving it switches back to text
		  // input at once.
		  btn_recorder_open.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isRecorder){
						isFindIt(1, 4);
						
					}else{
						 isRecorder=false;
							btn_recorder.setVisibility(View.GONE);
							editText.setVisibility(View.VISIBLE);
						    btn_recorder_open.setBackgroundResource(R.drawable.btn_voice);
						    type=1;
						    isEmoji=false;
						    
					}
				}
			});
		  
		  
		  // Returns false, so the button still gets its normal touch handling after this listener.
		  btn_recorder.setOnTouchListener(new OnTouchListener() {
				
					@Override
					public boolean onTouch(View v, MotionEvent event) {
				        if(event.getAction()==MotionEvent.ACTION_DOWN){
				        	
				        	// When School.displayBriefMemory(context, 8192) returns false, an
				        	// alert shows and no recording starts.
				        	if(!School.displayBriefMemory(context, 8192)){
				        		School_2.showalertdilog(context, getString(R.string.warning),getString(R.string.mobilenotespace),getString(R.string.dok));
				        	}else{
				        		// isRecorder2 keeps one MRunnable per press; a second ACTION_DOWN
				        		// while held starts none.
				        		if(!isRecorder2){
				        			isRecorder2=true;
				        			new  Thread(new MRunnable()).start();
				        		}
				        	}
				        }else if(event.getAction()==MotionEvent.ACTION_UP){ 
				        	// Clearing the flag is how MRunnable learns of the release; it then
				        	// stops the recorder and reports.
				        	if(isRecorder2)isRecorder2=false;
				        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
				        	// A negative Y means the finger left the top of the button: the clip
				        	// is stopped and marked cancelled; moving back down sets isTouch to 1
				        	// again.
				        	if(isTouch==1&&event.getY()<0){
				        		text.setText(getString(R.string.adtext1));
				        		isTouch=2;
				        		StopRecorder();
				        	}else if(isTouch==2&&event.getY()>=0){
				        		isTouch=1;
				        		text.setText(getString(R.string.adtext2));
				        	}
				        } 
				        return false;
					}
				});
		   findViewById(R.id.notecomment_ImageButton_back).setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
				back();
				}
		   });
		   
	 
		   
		   // First load uses page 1, so case 8 clears any rows before filling.
		   getMessageLoading();
	}
	 /**
	  * Shows or hides the emoji panel from isEmoji and sets the emoji button icon to match.
	  */
	 public void requestEmojiView(){
		  InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  if(isEmoji){
	        	emoji_layout.setVisibility(View.VISIBLE);
	        	btn_emoji.setBackgroundResource(R.drawable.btn_keypad);
	        }else{
	        	emoji_layout.setVisibility(View.GONE);
	        	btn_emoji.setBackgroundResource(R.drawable.icon_emotion);
	        }
	    }
	    
	
	
    /**
     * Emoji cells per pager page.
     */
    private final static int count =35;//每一页表情个数
    
    /**
     * Splits the "people" emoji group into pages of count cells, one GridView each, and wires the
     * pager to the point indicator. For 80 emojis pages start at 0, 35 and 70, giving three pages
     * with 10 cells on the last.
     */
    public void initEmojiDialog(){

        ArrayList<View> dataGridView = new ArrayList<View>();
	    for(int i=0;i<emojiGroup.size();i+=count){

	    	ArrayList<Integer> data = new ArrayList<Integer>();
	    	View view = getLayoutInflater().inflate(R.layout.emoji_dialog_grid, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
	    	// The inner loop stops at the end of the group, so the last page may hold fewer than
	    	// count cells.
	    	for(int j=i;j<i+count;j++){
	    		//验证下标有效性
	    		if(j<emojiGroup.size()){
	    			
	    			int resId = EmoticonUtil.getEmoticonResId(emojiGroup.get(j), this);
	    			data.add(resId);
	    		}else{
	    			break;
	    		}
	    	}
            // The adapter gets the page's start index i along with the ids.
            GridViewAdpater adpater = new GridViewAdpater(data,editText,i,this);
            gridView.setAdapter(adpater);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				 
		    		 // The child's tag is parsed as an index into the whole emojiGroup, and its
		    		 // face is inserted at the cursor as HTML rendered by EmoticonUtil's image
		    		 // getter.
		    		 if(position<count){
			    		   //点击的显示在edittext上
			    		 	int  index = editText.getSelectionStart();
			    		 	//获取被点击的imageView的tag
			    		 	int unicode= Integer.valueOf(((ViewGroup)view).getChildAt(0).getTag().toString());
			    			editText.getText().insert(index, Html.fromHtml(EmoticonUtil.formatFaces(emojiGroup.get(unicode)),EmoticonUtil.getImageGetter(NoteCommentListActivity.this),null));
		    		 }
				}
			});
			dataGridView.add(view);
	     }
	    // The point indicator gets one dot per page and follows the selected page.
	    viewPager.setAdapter(new ViewPagerAdapter(dataGridView,this));
	    myPointView.setMax_count(dataGridView.size());
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    	
	    	@Override
	    	public void onPageSelected(int position) {
	    		 myPointView.setCurrent_count(position);
	    	}
	    	@Override
	    	public void onPageScrolled(int arg0, float arg1, int arg2) {
	    	}
	    	@Override
	    	public void onPageScrollStateChanged(int arg0) {
	    	}
	    });
	    	
	}
	/**
	 * Runs on MRunnable's thread; it records into a fixed cache file, creating the single-level
	 * cache folder when missing, so each new clip overwrites the last.
	 */
	public void OpenRecorder(){
		
		File file = new File(School.ALBUM_PATH + "cache/");
		if(!file.exists()){
			file.mkdir();
		}
		
		 mrecordingFile=new File(file,"redio.mp3");
	     if (!mrecordingFile.exists()) {
            try {
				mrecordingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
         }
	    // The recorder gets the handler, so it can post codes such as 780 back to the UI thread.
	    mMediaRecorder = new MyMediaRecorder(mrecordingFile,handler);
		mMediaRecorder.start();		
	
	}
	
    /**
     * Nulls the recorder after stopping so repeated calls do nothing and MRunnable's null check
     * can open a new one.
     */
    public void StopRecorder(){
		if (mMediaRecorder != null) {
			mMediaRecorder.stopRecorder();
		}	
		mMediaRecorder=null;
	}
	
	/**
	 * Builds the upload payload from type: for 2 it is the Base64 text of the recording, otherwise
	 * the given text with type forced to 1, then shows a progress dialog and starts the upload.
	 */
	public void UpComment(String text){		
		String filedata="";	
		
		if(type==2){
	        // A voice post without an existing recording returns before any dialog or upload.
	        if(mrecordingFile!=null&&mrecordingFile.exists()){
	        	 filedata = new String (B64.encode(B64.getFileToByte(mrecordingFile)));
	        	 String tpstr=mrecordingFile.getName();
	        	  // Suffix is the extension without the dot, "mp3" for redio.mp3.
	        	  School_2.Suffix= tpstr.substring(tpstr.lastIndexOf(".")+1,tpstr.length());
	        	 type=2;
 	        }else{
	        	return ;
	        }
		}else{
			type =1;
	        filedata=text;
		
		}
		// Request order is MRID, note FID, payload, then type as a string.
		String[] data =new String[]{School_2.MRID,mcomment.getFID(),filedata,type+""};
		
		dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		
		API_UpSchooleComment=new API_UpSchooleComment(handler, context, data,mcomment);
		API_UpSchooleComment.start();
 
	}
	

	
	
/**
 * Formats the current time with dots between hours, minutes and seconds, for example "HH.mm.ss" as
 * 14.05.09.
 */
private String getTime(){
		  
		  Date date = new Date(System.currentTimeMillis() );
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		  return dateFormat.format(date);
		  }
	  
	/**
	 * Starts a collect request for this note; its result arrives through the handler.
	 */
	public void mbtnsave(View v){
		API_CollectSchoole= new API_CollectSchoole(handler, context, mcomment.getFID());
		API_CollectSchoole.start();
	}

	/**
	 * Shows the text with a copy button that puts it on the clipboard as plain text with no label.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void doCopyAction(final String text) {
		AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
		buildercopy.setMessage(text);
		buildercopy.setPositiveButton(getString(R.string.copy),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface mdialog, int which) {
						ClipboardManager clipboardManager = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);

						assert clipboardManager != null;
						ClipData clipdata = ClipData
								.newPlainText(null, text);
						clipboardManager.setPrimaryClip(clipdata);

						if (clipboardManager.hasPrimaryClip()) {
							clipboardManager.getPrimaryClip().getItemAt(0).getText();
						}
					}
				});
		buildercopy.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		buildercopy.create().show();
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {			
		case KeyEvent.KEYCODE_BACK:
		    back();
			break;
		}

		// Back is always consumed here, even when back() does not finish because a pull load is
		// pending.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A positive list_new triggers isFindIt(1, 2), which leads to gotoShow(1) through case 1011;
	 * it is reset to 0 so this runs once.
	 */
	@Override
    protected void onResume() {
		
		super.onResume();
		if(School_2!=null){
			
			if(School_2.list_new>0){
				
				isFindIt(1, 2);
			
				School_2.list_new=0;
			}
		}
		adapter.notifyDataSetChanged();
	}	  

	/**
	 * Steps array_select down and removes the path above it: from 3 it becomes 2 and path index 3
	 * is removed. Finishing happens only while no pull gesture is pending.
	 */
	public void back(){
    	School_2.array_select=School_2.array_select-1;
		School_2.removeDataPath(School_2.array_select+1);
		if(PullDown_page ==0){
			if(API_GetCommentList!=null)API_GetCommentList=null;
    	    if(dialog!=null){dialog=null;}
    	    imageloader=null;
    	    finish();
		}
    	
    }
	
	/**
	 * Sends MRID, note FID, page, select and an empty fifth value; case 1011 then acts on page and
	 * select.
	 */
	public void isFindIt(int page ,int select){
		
		String data[] = new String[]{School_2.MRID,mcomment.getFID(),""+page,""+select,""};
		API_CheckMessageFlag API_CheckMessageFlag =new  API_CheckMessageFlag(handler, context, data);
		API_CheckMessageFlag.start();
	
	}
	

	/**
	 * Pushes "show/" for index2 1 and "phiz/" otherwise, raises array_select, and opens the list
	 * with Shar_I index2 + 2, so 1 becomes 3.
	 */
	public void gotoShow(int index2){
		if(index2==1){
			School_2.addPath("show/");
			School_2.array_select=School_2.array_select+1;
		}else{
			School_2.addPath("phiz/");
			School_2.array_select=School_2.array_select+1;
		}
		Bundle mbundle = new Bundle();    
		mbundle.putInt("choice", position);
		mbundle.putInt("Shar_I", index2+2);
	    Intent intent = new Intent();
		intent.setAction("com.brivevik.school.haifu.NoteShowListActivity");
		intent.putExtra("selecte", mbundle);
		startActivity(intent);
		
	}
	public void gotoVideo(int index){
        String urlString=mcomment.getNotUser_tweets().getTweet_Video_Url();
		
		// A hidden save button with a video present means a local copy exists, found by the same
		// hash-plus-extension name as in onCreate, so the local path replaces the URL.
		if(btn_save.getVisibility()==View.GONE&& mcomment.getNotUser_tweets().getTweet_VideoBit()!=null){
			   String downloadUrl=mcomment.getNotUser_tweets().getTweet_Video_Url();
		       Videotype=downloadUrl.substring(downloadUrl.lastIndexOf('.'), downloadUrl.length());	
			   String filename = String.valueOf(downloadUrl.hashCode())+ Videotype;
			   File filep = new File(School.videopage,filename);
			   urlString = filep.getAbsolutePath();
		}
		    Uri url = Uri.parse(urlString);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(url,"video/*");
			startActivity(intent);

	}
	/**
	 * Refills the shared photosList with every image URL of the note and opens the viewer at
	 * index2.
	 */
	public void gotoImage(int index,int index2){
		if (School_2.photosList == null) {
			School_2.photosList = new ArrayList<String>();
		} else {
			School_2.photosList.clear();
		}
		ArrayList<DataBitmap> array=mcomment.getNotUser_tweets().getTweet_Image();
		for (int i = 0; i < array.size(); i++) {
		School_2.photosList.add(array.get(i).getUrl_Show());
		}
		Intent intent = new Intent();
		intent.setClass(this, ImageDetails2Activity.class);
		intent.putExtra("image_position", index2);
		intent.putExtra("Shar_I", 2);
		startActivity(intent);		
	
	}
	public void gotoPhoto(int index){
		
		 String urlString="";
 		// Index 0 is the note author's picture; index n reads the comment at n - 1.
 		if(index==0){
 			urlString=mcomment.getNotUser().getUser_Image().getUrl_Show();
 		}else{
 			urlString=user_commentArray.get(index-1).getNotUser().getUser_ImageBig();
 		}
		
		// URLs that are empty or lack "http" open nothing.
		if(urlString.equals("")||urlString.indexOf("http")==-1){
			
		}else{
		if (School_2.photosList == null) {
		School_2.photosList = new ArrayList<String>();
		} else {
		School_2.photosList.clear();
		}
		School_2.photosList.add(urlString);
		Intent intent = new Intent();
		intent.setClass(this, ImageDetails2Activity.class);
		intent.putExtra("image_position", 0);
		intent.putExtra("Shar_I", 0);
		startActivity(intent);
		
		
		}
			
		
	}
	/**
	 * index is used directly as the position in user_commentArray, and the audio opens in whatever
	 * app handles ACTION_VIEW.
	 */
	public void gotoRedio(int index){
		
		String urlString=user_commentArray.get(index).getYinPinUrl();
		Uri url = Uri.parse(urlString);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(url,"audio/*");
		startActivity(intent);
		
	
	}
	  /**
	   * Pushes the "phiz/" path, raises array_select and opens the phiz list for this note with
	   * Shar_I 2.
	   */
	  public void gotoPhiz(){
		  School_2.addPath("phiz/");
		  School_2.array_select=School_2.array_select+1;
		  Bundle mbundle = new Bundle(); 
		  mbundle.putInt("choice", position);
		  mbundle.putInt("Shar_I", 2);
		  Intent intent = new Intent();
		  intent.setAction("com.brivevik.school.haifu.NotePhizListActivity");
		  intent.putExtra("selecte", mbundle);
		  startActivity(intent);	
		
	  }
	  
	  public void gotoLinke(View v ){		 
		  String http=(String)v.getTag();
			if(Patterns.WEB_URL.matcher(http).matches()){
				String url ;
				if(http.indexOf("http")==-1){
					url="http://"+http;
				}else{
					url=http;
				}
	            Intent intent1 = new Intent(this, WebPageActivity.class);
	            intent1.putExtra("url", url);
	            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent1);
			
			}else{
				School_2.showToast(context, getString(R.string.url_error));
			}
		
	}
	  
	/**
	 * Same finishing step as back() but without touching array_select or the data path.
	 */
	public void mbtnback(View v){
		 if(PullDown_page ==0){
				if(API_GetCommentList!=null)API_GetCommentList=null;
	    	    if(dialog!=null){dialog=null;}
	    	    imageloader=null;
	    	    finish();
			}
		}
 
		
	  /**
	   * Posts only when the converted text is non-empty, but always clears the field and hides the
	   * keyboard.
	   */
	  public void sendMessage() {
		  String str =ParseMsgUtil.convertToMsg(editText.getEditableText(), this); 
		  if (str!=null&&str.length()>0) {
			  UpComment(str);
		  }
		  editText.setText("");
		  //隐藏虚拟键盘
		  InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		
	 }
	/**
	 * The positive button, labelled with R.string.dno, only dismisses; the negative one, labelled
	 * dyes, starts the delete request.
	 */
	public void ShowDialog(Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(getString(R.string.ctd));
		alertDialog.setPositiveButton(getString(R.string.dno),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alertDialog.setNegativeButton(getString(R.string.dyes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						API_DeleteSchooleArticle = new API_DeleteSchooleArticle(handler, NoteCommentListActivity.this, mcomment.getFID());
						API_DeleteSchooleArticle.start();
					}
				});
		alertDialog.show();

	}
	
	/**
	 * Requests comment page page into user_comment behind a non-cancelable dialog; case 8 or a
	 * failure case closes it.
	 */
	public void getMessageLoading(){
		if(context!=null){
			
	      dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
	      dialog.setCancelable(false);
		
		  API_GetCommentList = new API_GetCommentList(handler, NoteCommentListActivity.this, mcomment.getFID(), user_comment, page);
		  API_GetCommentList.start();
		}
	}
	/**
	 * Moves the buffered comments into the list, sets the note's total to all and saves the note
	 * to the local store; nothing but the footer changes when the buffer is empty.
	 */
	public void requestListView(int all){
		
		if(user_comment.size()>0){
			int i=0;
			// On page 1 the note's preview comments are rebuilt from scratch.
			if(page==1){
				mcomment.getNotUser_tweetsArray().clear();
			}
			for(User_comment_litter comment:user_comment){
				
				// Each item goes to index 0, so a batch [a, b, c] ends up as [c, b, a] ahead of
				// earlier rows.
				user_commentArray.add(0, comment);
				// Only the first three of a page 1 batch are mirrored into the shared note, again
				// at index 0, giving [c, b, a] for a batch of four.
				if(page==1&&i<3){
					 System.out.println("add("+i+")="+comment.toString());
					 School_2.User_message.get(position).getNotUser_tweetsArray().add(0, comment);
				}
				i++;
			}
			
			School_2.User_message.get(position).setCommentNumb(all);
			adapter.setList(user_commentArray);
			 adapter.notifyDataSetChanged();
			user_comment.clear();
			 
			String classid="0";
			  if(School_2.Class_Index>-1&&School_2.ClassIDItem!=null){
						classid=School_2.ClassIDItem[School_2.Class_Index+1];
						  
			    }

			try {
				School_2.SQLitNoteManager=SQLitNoteManager.getInter(context.getApplicationContext(), School_2.MID+"_note"+School_2.stye+"_"+classid);
				School_2.SQLitNoteManager.setRID(School_2.MRID);
				School_2.SQLitNoteManager.setUpdata(School_2.User_message.get(position));
				School_2.SQLitNoteManager.close();
			} catch (JSONException e) {
				System.out.println("JSONException="+e.getLocalizedMessage());
				e.printStackTrace();
			}
		
			   // Page 1 scrolls to the last row, later pages to the top row where the new batch
			   // was added.
			   if(page==1){
                 mPullDownView.getListView().setSelection(adapter.arraylist.size()-1);  
			   }else{
				mPullDownView.getListView().setSelection(0); 
			   }
		    }
			mPullDownView.setFooterBottonTextViewNew();
	}
	
	
	 /**
	  * Applies isRecorder to the input row: text field and voice icon when false, record button
	  * and keypad icon when true.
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
	 /**
	  * Pull callbacks; each ignores a new gesture while the other kind is pending and otherwise
	  * starts a load that case 8 finishes.
	  */
	 class NotPullDownlistener  implements PullDownView.OnPullDownListener{

		@Override
		public void onRefresh() {
			// Refresh asks for the next page number and keeps the shown rows.
			if(PullDown_page ==2){
				mPullDownView.RefreshComplete();
			}else{
			    page=page+1;
			    getMessageLoading();
			    PullDown_page=1;
			}
			
		}

		@Override
		public void onMore() {
			// Load-more clears the rows and reloads from page 1.
			if(PullDown_page ==1){
				mPullDownView.notifyDidMore();
				
			}else{
				user_commentArray.clear();
				adapter.notifyDataSetChanged();
				page=1;
				getMessageLoading();
				PullDown_page=2;
			}
		
		}
		 
		 	 }
	  /**
	   * Opens an analytics session in onStart that onStop closes.
	   */
	  @Override
	    protected void onStart() {
	      super.onStart();      
	      FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	  @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	  

	/**
	 * Polls every 20 ms from the press: after 100 ms held it starts recording, and after release
	 * reports by elapsed time.
	 */
	class MRunnable implements Runnable
	{
		/**
		 * Press start time, taken on the first loop pass.
		 */
		private long time=0;		
		public void run()
		{
			
			while(true){
				if(time==0){time=System.currentTimeMillis();}
				// Released within 100 ms: no recorder was opened, so only the too-short code is
				// sent.
				if(System.currentTimeMillis()-time<=100&&!isRecorder2){
					
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg", 555);
					msg.setData(b);
					handler.sendMessage(msg);
					break;
					
				}else if(System.currentTimeMillis()-time>100&&isRecorder2&&mMediaRecorder==null){		
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg", 554);
					msg.setData(b);
					handler.sendMessage(msg);
					OpenRecorder();
					
				}else if(System.currentTimeMillis()-time>1000&&!isRecorder2){
					
					StopRecorder();	
					
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg", 556);
					msg.setData(b);
					handler.sendMessage(msg);
					break;	
					
				}else if(System.currentTimeMillis()-time<=1000&&!isRecorder2){
					
				
					StopRecorder();
					
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg", 555);
					msg.setData(b);
					handler.sendMessage(msg);
					return ;
					
				}
				// While held with a recorder open no branch matches, so the loop just sleeps and
				// polls again.
				try {Thread.sleep(20);} catch (InterruptedException e) {e.printStackTrace();}
			}
			System.out.println();
		}
	}
}
