package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.USER_Jurisdiction;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.FileSDCard;
import com.brivevik.school.haifu.note.NoteAdapter;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.PullDownView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Lists the notes of one kind (School.stye) for the signed-in user. Items come first from a local
 * SQLite cache keyed by user, kind and class, and worker threads fetch newer or older items from
 * the network. Workers report back through mUIHandler. Much of the state lives on the shared
 * School application object, so other screens see the same list, class choice and search words.
 */
public class NoteActivity extends Activity {

	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
	private static final String ADD = "School_backgroundFile";
	public static File mCurrentPhotoFile2;
	public File mCurrentPhotoFile1;
	static int aspectX = 12;
	static int aspectY = 5;
	
	School School;
	
	Context context;
	Context acontext;
	
	Dialog dialog;
	
	API_getNoteNewMessage API_getNoteNewMessage2;
	API_getNoteBackMessage API_getNoteBackMessage2;
	API_GetNotClass API_GetNotClass2;

	public ImageLoader imageloader ;
	public PullDownView mPullDownView;
	ImageButton Not_ImageButton_back;
	TextView Not_textView_T;
	
	public EditText note_EditText_search;
	
	private ListView tweets_ListView;
	private NoteAdapter pullDownAdapter;
	
	
	public static final int WHAT_DID_LOAD_DATA = 0;
	public static final int WHAT_DID_REFRESH = 1;
	public static final int WHAT_DID_MORE = 2;

	ArrayList<User_comment> commentArray;
	
	boolean isFinish = false;
	/**
	 * The order matters. doPickPhotoAction switches on the index: 0 default cover, 1 camera, 2
	 * gallery. onCreate overwrites the texts with localized strings but keeps this order.
	 */
	String[] choices={"默认","相机拍照","手机相册"};
	
	TextView btn_Class;
	
	SharedPreferences sharedata;
	
	public boolean isRefreshing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		context = this;
		acontext = this.getApplicationContext();
		choices[0] = getString(R.string.fdefault);
		choices[1] = getString(R.string.fcamera);
		choices[2] = getString(R.string.fgallary);
		School = (School) getApplicationContext();
		
		imageloader = new ImageLoader(context,School.imagepath);
		
		String tpname = getFileName();
		
		if(tpname.indexOf(".jpg") != -1) {
			mCurrentPhotoFile2 = new File(tpname);
		}
		
		
		
		getUser_2();
		
		getSQLite("0");
		
		setContentView(R.layout.note);
		
		Not_textView_T = (TextView) findViewById(R.id.note_tt);
		System.out.println("School.stye=" + School.stye);
		
		// strT is indexed by stye - 1, so stye must start at 1 and stay within strT's length.
		Not_textView_T.setText(DataMessage_User.strT[School.stye-1]);
		
		mPullDownView = (PullDownView) findViewById(R.id.note_refresh_root);
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		mPullDownView.enableAutoFetchMore(false, 0);
		
		Not_ImageButton_back = (ImageButton) findViewById(R.id.note_ImageButton_back);

		note_EditText_search = (EditText) findViewById(R.id.note_EditText_search);
		note_EditText_search.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){ 

					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(note_EditText_search.getWindowToken(),0);
				}	
			}
			
		});
		
		findViewById(R.id.note_ImageButton_search).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				performSearch();
			}
		});
		
		tweets_ListView = mPullDownView.getListView();
		tweets_ListView.setCacheColorHint(0);
		tweets_ListView.setBackgroundColor(Color.parseColor("#00CED4D6"));
		tweets_ListView.setSelector(R.drawable.list_item_color_bg);
		tweets_ListView.setDividerHeight(0);
		pullDownAdapter = new NoteAdapter(context, School.MUser,School.User_message);
		tweets_ListView.setAdapter(pullDownAdapter);
		tweets_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Log.e("setOnItemClickListener", "" + arg2);
				
				// List positions 0 and 1 open nothing. Position p is passed on as p - 1, and
				// isFindIt subtracts one more, so position 2 opens User_message item 0.
				if(arg2 - 1 > 0)
					isFindIt(arg2 - 1, 0, 1);
			}
			
		});
		// These calls leave the view with auto-fetch on, header and footer shown, no refresh
		// running, and the footer in its "no more" state.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setShowFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setShowHeader();
		mPullDownView.RefreshComplete();
		mPullDownView.notifyNoDidMore();
		
		createSelceteClass();
		
		findViewById(R.id.note_ImageButton_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				gotoBack();
			}
		});
		
		
		System.out.println("初始化界面");
		
	}
	
	
	/**
	 * Each kind has its own "new items" flag. A flag other than "0", or a forced isRefreshing,
	 * starts a refresh. Both are then reset so the refresh happens once. The condition reads (flag
	 * set and not "0") or isRefreshing.
	 */
	public void Refreshing() {
		switch (School.stye) {
		case 1:
			if(School.TongZhiFlag != null && !School.TongZhiFlag.equals("0") || isRefreshing) {

				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.TongZhiFlag = "0";
				isRefreshing = false;
			}
			break;
		case 2:
			if(School.DongTaiFlag != null && !School.DongTaiFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.DongTaiFlag = "0";
				isRefreshing = false;
			}
			break;
		case 3:
			if(School.ClassTZFlag != null && !School.ClassTZFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.ClassTZFlag = "0";
				isRefreshing = false;
			}
			break;
		
		case 4:
			if(School.ClassDTFlag != null && !School.ClassDTFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.ClassDTFlag = "0";
				isRefreshing = false;
			}
			break;
			
		case 5:
			if(School.JJTongZhiFlag != null && !School.JJTongZhiFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.JJTongZhiFlag = "0";
				isRefreshing = false;
			}
			break;
		case 6:
			if(School.MenuFlag != null && !School.MenuFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.MenuFlag = "0";
				isRefreshing = false;
			}
			break;
		
		case 7:
			if(School.NurseFlag != null && !School.NurseFlag.equals("0") || isRefreshing) {
				mPullDownView.setOnRefreshing();
				
				getMessageLoading(false);
				
				School.NurseFlag = "0";
				isRefreshing = false;
			}
			break;
			
		default:
			break;
		}
	}
	
	public void getUser_2() {

		School.MUser = new User_Information();
		// A missing or empty display name falls back to the UID.
		if(School.MName == null || School.MName.equals("")) {
			School.MUser.setName( School.UID);
		} else {
			School.MUser.setName(School.MName);
		}
		School.MUser.setMyClass(School.Class_Index);
		DataBitmap bit = new DataBitmap();
		bit.setUrl(School.MPhoto);
		bit.setUrl_Show(School.MPhotoBig);
		School.MUser.setUser_Image(bit);
	
		
		getUser_Time("0");
		
		
		// userst 1 to 4 map to a role. Any other value leaves the role unset.
		switch (School.userst) {
		case 1:
			School.MUser.setJurisdiction(USER_Jurisdiction.Principal);
			break;
		case 2:
			School.MUser.setJurisdiction(USER_Jurisdiction.Teacher);
			break;
		case 3:
			School.MUser.setJurisdiction(USER_Jurisdiction.Parents);
			break;
		case 4:
			School.MUser.setJurisdiction(USER_Jurisdiction.Messager);
			break;
		}
		
		
		commentArray = new ArrayList<User_comment>();
		
	}
	
	public void getSQLite(String classid) {
		System.out.println("getSQLite=" + School.MID + "_note" + School.stye + "_" + classid);
		// Cache key example: MID 42, stye 3, classid "7" gives "42_note3_7". Every place that
		// reopens the cache must build the key the same way, or it reads a different table.
		School.SQLitNoteManager = SQLitNoteManager.getInter(acontext,"" + School.MID + "_note" + School.stye + "_" + classid);
		School.SQLitNoteManager.setRID(School.MRID);
		// Only the newest five cached items are shown at first. Older ones are paged in by onMore.
		School.User_message = School.SQLitNoteManager.getArrayObjectTop(5);
	}
	
	public void getMessageLoading(boolean is) {
		/*********************************
		 * 进行网络请求
		 * *******************************/

		if(isFinish)
			return;
		
		// While the new-message thread is still running, a second request is ignored.
		if(API_getNoteNewMessage2 == null || !API_getNoteNewMessage2.isAlive()) {
		
			if(is) {

				dialog = ProgressDialog.show(context,
						context.getString(R.string.loading), context
								.getString(R.string.wait));
				dialog.setCancelable(false);
			}
			// The timing print in handler case 10 reads this start time.
			time = System.currentTimeMillis();
			API_getNoteNewMessage2 = new API_getNoteNewMessage(mUIHandler,this);
			
			API_getNoteNewMessage2.start();
		}
	}
	
	public void getMessageBack(boolean is) {
		/*********************************
		 * 进行网络请求
		 * *******************************/

		if(isFinish)
			return;
		if(API_getNoteNewMessage2 == null || !API_getNoteNewMessage2.isAlive()) {
		
			if(is) {

				dialog = ProgressDialog.show(context,
						context.getString(R.string.loading), context
								.getString(R.string.wait));
				dialog.setCancelable(false);
			}
			String fid = "";
			// The last item's FID marks where the older-items query continues. With an empty list
			// it stays "", so the query starts from the top.
			if(School.User_message.size() > 0) {
				fid = School.User_message.get(School.User_message.size() - 1).getFID();
				System.out.println("Last FID=" + fid);
			}
			
			API_getNoteBackMessage2 = new API_getNoteBackMessage(mUIHandler,this,commentArray,fid);
			
			API_getNoteBackMessage2.start();
		}
	}
	
	/**
	 * The action code is carried in the bundle int "msg", not in Message.what.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			
			// Older or search results arrive in commentArray and are appended. A topid of 0 means
			// the server has nothing further, so the footer switches to "no more".
			case 19:
				
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				int topid19 = msg.getData().getInt("topid");
				String classid19 = "0";
				
				// Class_Index -1 means all classes and maps to classid "0". Otherwise ClassIDItem
				// is offset by one, because slot 0 is the "all" entry. For example, Class_Index 0
				// reads ClassIDItem[1].
				if (School.Class_Index > -1 && School.ClassIDItem != null) {
					classid19  = School.ClassIDItem[School.Class_Index + 1];
				}
				getUser_Time(classid19);
				
				PullDown_page = 0;
				
				System.out.println("topid=" + topid19);
				
				if(commentArray.size() > 0)
					requestListView();
				
				if(topid19 == 0) {
				
					mPullDownView.notifyNoDidMore();
			
				} else {
					mPullDownView.setFooterBottonTextViewMore();
					mPullDownView.notifyDidMore();
				}
				break;
				
			case 1011:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				// All three values arrive as strings. "select" chooses the target screen: 1
				// comments, 2 show list, 3 phiz list. For the show list, "page" 1 picks "show/"
				// and anything else picks "phiz/".
				int index1011 = Integer.parseInt(msg.getData().getString("page"));
				int view1011 = Integer.parseInt(msg.getData().getString("select"));
				int c1011 = Integer.parseInt(msg.getData().getString("index"));
			
					switch (view1011) {
					case 1:
						gotoComment( c1011);
						break;
					case 2:
						gotoShow(c1011, index1011);
						break;
					case 3:
						gotoPhiz(c1011);
						break;
					}
					break;
			case 98:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				break;
			// On a failed request, paging is reset and array_select goes back to 1 before the path
			// is trimmed. Later screens then start from the list level.
			case 99:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				School.showToast(context, context.getString(R.string.plscnint));
				
				mPullDownView.RefreshComplete();
				PullDown_page = 0;
				mPullDownView.notifyDidMore();
				PullDown_page = 0;
				School.array_select = 1;
				School.removeDataPath(School.array_select+1);
				
				break;
			case 100:
				
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(NoteActivity.this, context.getString(R.string.confailed), Toast.LENGTH_LONG).show();
				
				mPullDownView.RefreshComplete();
				PullDown_page = 0;
				mPullDownView.notifyDidMore();
				PullDown_page = 0;
				School.array_select = 1;
				School.removeDataPath(School.array_select+1);
			
				break;
			// A post was sent. The temporary upload files and the preview bitmap are released. The
			// new item is read back from the cache by its id and put at the top of both lists the
			// adapter may use.
			case 1001:
				String classid1001  = "0";
				String back1001 = msg.getData().getString("back");
				String MessageID1001 = msg.getData().getString("id");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				School.showToast(context, context.getString(R.string.sendok));
				
				int i = 0;
				for(i=0;i<School.User_message.size();i++) {
					if(School.User_message.get(i).getNotUser_tweets().equals(back1001)){
						break;
					}
				}
				
				
				if(School.Class_Index > -1 && School.ClassIDItem != null) {
					classid1001  = School.ClassIDItem[School.Class_Index + 1];
				} 
				
				School.SQLitNoteManager = SQLitNoteManager.getInter(context.getApplicationContext(),"" + School.MID + "_note" + School.stye + "_" + classid1001);
				
				School.SQLitNoteManager.setRID(School.MRID);
				
				
				if(School.userFile != null && School.userFile.size() > 0) {
					for(File f : School.userFile) {
						if(f.exists()) {
							f.delete();
						}
					}
					School.userFile.clear();
				}
				
				
				if(School.MTempBitmap != null) {
					School.MTempBitmap.recycle();
					School.MTempBitmap = null;
				}
				try {
					String FID = MessageID1001;
					
					User_comment comment = School.SQLitNoteManager.getMessage(FID);
					if(comment != null) {
						
						School.User_message.add(0,comment);
						pullDownAdapter.arraylist.add(0,comment);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				
				pullDownAdapter.notifyDataSetChanged();
				
				break;
			
			// A top refresh finished. The list is rebuilt from the newest five cached items and
			// any pending appended items are dropped. If "boolean" is set, the kind's flag is
			// checked once more through Refreshing.
			case 10:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				int topid = msg.getData().getInt("topid");
				
				mPullDownView.RefreshComplete();
				
				PullDown_page = 0;
				
				String classid  = "0";
				
				if(School.Class_Index > -1 && School.ClassIDItem != null) {
					classid  = School.ClassIDItem[School.Class_Index + 1];
				} 
				getUser_Time(classid);
			
			
				School.SQLitNoteManager = SQLitNoteManager.getInter(acontext,"" + School.MID + "_note" + School.stye + "_" + classid);
				
				School.SQLitNoteManager.setRID(School.MRID);
				School.User_message = School.SQLitNoteManager.getArrayObjectTop(5);
				pullDownAdapter.setList(School.User_message);
				pullDownAdapter.setTime(School.MUser.getTime());
				pullDownAdapter.notifyDataSetChanged();
				commentArray.clear();
				
				System.out.println("获取数据结算时间=" + (System.currentTimeMillis() - time));
				
				if(msg.getData().getBoolean("boolean")) {
					Refreshing();
				}
				
				isRefreshing = false;
				
				
				break;
			
			case 0:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					

					pullDownAdapter.notifyDataSetChanged();
					
				}
				break;

			case 25:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				ShowPopSelecteClass();
				break;

			case 1012:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				School.showToast(context, context.getString(R.string.deletemessege));

				// "index" is one-based, so "3" removes User_message item 2.
				int index1012 = Integer.parseInt(msg.getData().getString("index"));
				index1012--;
				School.User_message.remove(index1012);
				pullDownAdapter.notifyDataSetChanged();
				break;

			}
		}
	};
	/**
	 * For kinds 1 and 2 only userst 1 may post or switch class. For the other kinds userst 1 and 2
	 * may. Everyone else has both controls hidden.
	 */
	protected void createSelceteClass() {
		
		if(School.stye == 1 || School.stye == 2) {
			if(School.userst == 1) {
				getCreate();
				getClassItem();
			} else {
				findViewById(R.id.note_addpost).setVisibility(View.GONE);
				findViewById(R.id.note_SelecteClass_Layout).setVisibility(View.GONE);
			}
			
		} else {
		
			if(School.userst == 1 || School.userst == 2) {
				getClassItem();
				getCreate();
			} else {
			
				findViewById(R.id.note_SelecteClass_Layout).setVisibility(View.GONE);
				findViewById(R.id.note_addpost).setVisibility(View.GONE);
			}	
		}
	}
	
	public void getNotClassArray() {
		dialog = ProgressDialog.show(context,
				context.getString(R.string.loading),
				context.getString(R.string.wait));
		dialog.setCancelable(false);
		
		API_GetNotClass2 = new API_GetNotClass(mUIHandler,context);
		API_GetNotClass2.start();
		
	}
	
	public void getClassItem() {
		findViewById(R.id.note_SelecteClass_Layout).setVisibility(View.VISIBLE);
		
		btn_Class = (TextView) findViewById(R.id.btn_Class);
		if(School.MUser.getMyClass() == -1) {
			
			btn_Class.setText(School.ClassNameItem[0]);
		} else {
			btn_Class.setText(School.ClassNameItem[School.MUser.getMyClass()]);
		}
		
		btn_Class.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View arg0) {
				// Switching class during a load would rebuild the list while results are still
				// arriving, so the user is asked to wait.
				if(PullDown_page == 1 || PullDown_page == 2) {
					
					School.showToast(context, getString(R.string.wait));
					
					return;
					
				}
				
				getNotClassArray();
			}
			
		});
		
		
	}
	
	public void getCreate() {
		findViewById(R.id.note_addpost).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				DataMessage_User.tyel = 0;
				Intent intent = new Intent(NoteActivity.this,NoteSharActivity.class);
				startActivity(intent);

			}
		});
	}
	
	
	

	
	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		// Dropping the thread references lets the guards in getMessageLoading and getMessageBack
		// start a fresh thread on return. Paging is reset so the screen is not stuck in a loading
		// state.
		if (API_getNoteNewMessage2 != null && API_getNoteNewMessage2.isAlive()) {
			API_getNoteNewMessage2.interrupted();
			API_getNoteNewMessage2 = null;
			System.gc();
		}
		if (API_getNoteBackMessage2 != null && API_getNoteBackMessage2.isAlive()) {
			API_getNoteBackMessage2.interrupted();
			API_getNoteBackMessage2 = null;
			System.gc();
		}
		if (API_GetNotClass2 != null && API_GetNotClass2.isAlive()) {
			API_GetNotClass2.interrupted();
			API_GetNotClass2 = null;
			System.gc();
		}
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore();
		PullDown_page = 0;
		
	}

	
	/**
	 * Load state. 0 is idle, 1 is a top refresh or first load, and 2 is a load of older items.
	 * Opening an item, leaving the screen and changing class all wait for 0.
	 */
	public int PullDown_page = 0;
	
	String[] monthEn = {"January ", "February ", "March ", "April ", "May ", "June ", "July ", "August ", "September ",
			"October ", "November ", "December "};

	@Override
	protected void onResume() {
		super.onResume();
	
		
		// A non-empty filephotolist means the user came back from the album picker with a photo.
		// That photo goes to cropping, and the list is cleared so it is handled once.
		if (DataMessage_User.filephotolist.size() > 0) {

			DataMessage_User.max_select_count = 0;
			DataMessage_User.mCurrentPhotoFile = DataMessage_User.filephotolist
					.get(0).getPhotoPath();

			Intent intent = new Intent(this, MyCutPhotoActivity.class);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			DataMessage_User.filephotolist.clear();

		}
		
		
		// When list_new is positive, the item at that position is opened directly and the value is
		// then consumed. Otherwise newList says why the screen was re-entered.
		if (School == null || School.list_new <= 0) {
			
			if(School.newList > 0) {
				switch (School.newList) {
				case 1:
					
					School.newList = 0;
					
					// Kinds 1 and 2, or a principal: the view resets to all classes and a case 10
					// reload is posted. isRefreshing and "boolean" true force a network refresh
					// after it.
					if(School.stye <= 2 || School.userst == 1) {
						
						int fId = 0;
						if(School.User_message.size() > 0) {
							
							try {
								fId = Integer.parseInt(School.User_message.get(0).getFID());
							} catch (Exception e) {
							}
							if(fId > 0) {
								fId = -1*fId;
							} else {
								fId = fId -1;
							}
						}
						
						
						isRefreshing = true;
						
						School.Class_Index = -1;
						
						School.MUser.setMyClass(School.Class_Index);
						
						btn_Class.setText(School.ClassNameItem[(School.MUser.getMyClass()+1)]);
						
						School.User_message.clear();
						Message msg = mUIHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("msg", 10);
						bundle.putBoolean("boolean", true);
						msg.setData(bundle);
						mUIHandler.sendMessage(msg);
						
					} else {
						
						School.User_message.clear();
						commentArray.clear();
						clear();
						School.Class_Index = -1;
						
						// Other users leave for ExamineNoteActivity. The kind is passed there
						// shifted down by three.
						Intent intent = new Intent(NoteActivity.this,ExamineNoteActivity.class);
						intent.putExtra("stye", School.stye-3);
						startActivity(intent);
						finish();
					}
					break;
				case 2:
					pullDownAdapter.setList(School.User_message);
					pullDownAdapter.notifyDataSetChanged();	
					isRefreshing = true;
					Refreshing();
					School.newList = 0;
					break;
					
				}
				
				
			} else {
				
				
				// With nothing cached, the first load shows a blocking dialog. Otherwise cached
				// items are shown and only flagged kinds refresh.
				if (School.User_message.size() == 0) {
					
					PullDown_page = 1;
					
					getMessageLoading(true); 
					
				} else {
					if(pullDownAdapter != null)
						pullDownAdapter.notifyDataSetChanged();
					Refreshing();
				}
			}
			
			System.out.println("School.stye=" + School.stye);
			
		} else {
			isFindIt(School.list_new, 1, 2);
			School.list_new = 0;
		}
		
		
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false; 
        // Back goes through gotoBack, so the databases are closed and the right menu is started,
        // instead of the default finish.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)  
                  && (keyCode == KeyEvent.KEYCODE_BACK)) {

         	gotoBack();

            handled = true;     
        } else {

            handled = super.onKeyDown(keyCode, event); 
        }
        
        return handled;   
  }
	
	public void clear() {
		
		SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper.GetCreat(context);
		
		NoteTime.close();
		String classid  = "0";
		if(School.Class_Index > -1 && School.ClassIDItem != null) {
			classid  = School.ClassIDItem[School.Class_Index + 1];
		}
		School.SQLitNoteManager = SQLitNoteManager.getInter(acontext,"" + School.MID + "_note" + School.stye + "_" + classid);
		School.SQLitNoteManager.SQLitNoteManager.close();
		School.SQLitNoteManager.SQLitNoteManager = null;
		School.SQLitNoteManager.close();
		School.SQLitNoteManager = null;
		// The per-screen state is reset only when no load is running. isFinish then makes later
		// getMessageLoading and getMessageBack calls return at once.
		if(PullDown_page == 0) {
			
			if(School.SchooleSearchWords != null) {
				School.SchooleSearchWords = null;
			}
			
			mCurrentPhotoFile2 = null;
			mCurrentPhotoFile1 = null;
			School.Class_Index = -1;
			School.MUser.setMyClass(0);
			School.MUser.clear();
			School.User_message.clear();
			isFinish = true;
			
		}
	}
	
	/**
	 * Both databases are closed first. The screen only navigates away when PullDown_page is 0, so
	 * while a load runs Back closes the databases and stays here.
	 */
	public void gotoBack() {
		
		SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper.GetCreat(context);
		
		NoteTime.close();
		String classid  = "0";
		if(School.Class_Index > -1 && School.ClassIDItem != null) {
			classid  = School.ClassIDItem[School.Class_Index + 1];
		}
		School.SQLitNoteManager = SQLitNoteManager.getInter(acontext,"" + School.MID + "_note" + School.stye + "_" + classid);
		School.SQLitNoteManager.SQLitNoteManager.close();
		School.SQLitNoteManager.SQLitNoteManager = null;
		School.SQLitNoteManager.close();
		School.SQLitNoteManager = null;
		
		if(PullDown_page == 0) {
			
			if(School.SchooleSearchWords != null) {
				School.SchooleSearchWords = null;
			}
			
			mCurrentPhotoFile2 = null;
			mCurrentPhotoFile1 = null;
			
			// Principals (1) and userst 4 return to PMainMenuActivity, everyone else to
			// MainMenuActivity.
			if(School.userst == 1 || School.userst == 4) {
			
				School.Class_Index = -1;
				School.MUser.setMyClass(0);
				School.MUser.clear();
				School.User_message.clear();
				isFinish = true;
				Intent intent = new Intent(this,PMainMenuActivity.class);
				startActivity(intent);
				finish();
				
			} else {
			
				School.Class_Index = -1;
				School.MUser.setMyClass(0);
				School.MUser.clear();
				School.User_message.clear();
				isFinish = true;
				Intent intent = new Intent(this,MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	
	/**
	 * index is one-based into User_message. index2 and Shar_I are passed through the check so the
	 * handler knows where to go afterwards.
	 */
	public void isFindIt(int index,int index2,int Shar_I){
		if(PullDown_page == 0){
			
			// An FID starting with "-" marks an item stored only on the device. It cannot be
			// opened yet. gotoVideo and gotoImage use local paths for the same mark.
			if(School.User_message.get(index-1).getFID().substring(0, 1).equals("-")) {
				School.showToast(context, getString(R.string.message_again));
				return;
			}	
			
			dialog = ProgressDialog.show(context,
					context.getString(R.string.loading), context
							.getString(R.string.wait));
			dialog.setCancelable(false);
			API_CheckMessageFlag API_CheckMessageFlag = new API_CheckMessageFlag(mUIHandler,context,new String[]{School.MRID,School.User_message.get(index-1).getFID(),index2+"",Shar_I+"",index+""});
			API_CheckMessageFlag.start();
			
		}
	}
	
	public void gotoComment(int index){
		// Each addPath is matched by one array_select increment. Keep the two counts equal,
		// because case 99 and 100 trim paths by that depth.
		School.addPath(pullDownAdapter.arraylist.get(index-1).getFID() + "/");
		School.array_select = School.array_select+1;
		Bundle bundle = new Bundle();
		bundle.putInt("choice", index-1);
		Intent intent = new Intent(this,NoteCommentListActivity.class);
		intent.putExtra("selecte", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
	public void gotoShow(int index,int index2) {
		School.addPath(pullDownAdapter.arraylist.get(index-1).getFID() + "/");
		School.array_select = School.array_select+1;
		if(index2 == 1) {
			School.addPath("show/");
			School.array_select = School.array_select+1;
		}else {
			School.addPath("phiz/");
			School.array_select = School.array_select+1;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("choice", index-1);
		bundle.putInt("Shar_I", index2);
		Intent intent = new Intent();
		intent.setAction("com.brivevik.school.haifu.NoteShowListActivity");
		intent.putExtra("selecte", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	
	
	
	
	public void gotoPhiz(int index) {
		
		Thread.currentThread().interrupt();
		API_getNoteBackMessage2 = null;
		API_getNoteNewMessage2 = null;
		School.addPath(pullDownAdapter.arraylist.get(index-1).getFID() + "/");
		
		School.array_select = School.array_select+1;
		School.addPath("phiz/");
		School.array_select = School.array_select+1;
		Bundle bundle = new Bundle();
		bundle.putInt("choice", index-1);
		bundle.putInt("Shar_I", 1);
		Intent intent = new Intent();
		intent.setAction("com.brivevik.school.haifu.NotePhizListActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selecte", bundle);
		startActivity(intent);
		
	}
	
	
	
	public void gotoVideo(int ind) {

		String urlString = pullDownAdapter.arraylist.get(ind).getNotUser_tweets().getTweet_Video_Url();
		Uri url;
		// Local items keep a file path and server items keep a URL, so the Uri is built
		// differently.
		if (pullDownAdapter.arraylist.get(ind).getFID().substring(0, 1).equals("-")) {

			File f = new File(urlString);
			url = Uri.fromFile(f);
		} else {
			url = Uri.parse(urlString);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(url, "video/*");
		startActivity(intent);

	}
	
	public void gotoImage(int ind,int position) {
		
		if(School.photosList ==null) {
			School.photosList = new ArrayList<String>();
		} else {
			School.photosList.clear();  
		}
		
		ArrayList<DataBitmap> array = pullDownAdapter.arraylist.get(ind).getNotUser_tweets().getTweet_Image();
		if(pullDownAdapter.arraylist.get(ind).getFID().substring(0, 1).equals("-")) {
			for(int i=0;i<array.size();i++) {
				School.photosList.add(array.get(i).getPath());
			}
		} else {
			for(int i=0;i<array.size();i++) {
				School.photosList.add(array.get(i).getUrl_Show());
			}
		}
		School.addPath(pullDownAdapter.arraylist.get(ind).getFID() + "/");
		School.array_select = School.array_select+1;
		Intent intent = new Intent();
		intent.setClass(this, ImageDetails2Activity.class);
		intent.putExtra("image_position", position);
		intent.putExtra("Shar_I", 1);
		startActivity(intent);
	}
	
	public void gotoPhoto(int ind) {
		String urlString = pullDownAdapter.arraylist.get(ind).getNotUser().getUser_Image().getUrl_Show();
		// Only an http image URL is opened. An empty or local avatar does nothing.
		if(!urlString.equals("") && urlString.indexOf("http")!= -1) {
		
			if(School.photosList ==null) {
				School.photosList = new ArrayList<String>();
			} else {
				School.photosList.clear();
			}
			
			School.photosList.add(pullDownAdapter.arraylist.get(ind).getNotUser().getUser_Image().getUrl_Show());
			Intent intent = new Intent();
			intent.setClass(this, ImageDetails2Activity.class);
			intent.putExtra("image_position", 0);
			intent.putExtra("Shar_I", 0);
			startActivity(intent);
		}
	}
	
	public void gotoLinke(View v) {

		String http = (String)v.getTag();
		
		if(Patterns.WEB_URL.matcher(http).matches()){
			
			if(http.indexOf("http")== -1) {
				http = "http://" + http;
			}
			
			Intent intent = new Intent(this,WebPageActivity.class);
			intent.putExtra("url", http);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			School.showToast(context, getString(R.string.url_error));
		}
	}
	
	public void ShowPopSelecteClass() {
		Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, School.ClassNameItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectclass));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
			}
			
		});
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
    			// which 0 is the "all classes" entry, so Class_Index becomes which - 1. Picking
    			// the current class again changes nothing and leaves the dialog open.
    			if(School.Class_Index != which-1) {
    				School.Class_Index = which - 1;
    				School.MUser.setMyClass(School.Class_Index);
    				btn_Class.setText(School.ClassNameItem[(School.MUser.getMyClass()+1)]);
    				School.User_message.clear();
    				
    				// With search words in effect, changing class reruns the search instead of
    				// reading the cache.
    				if (School.SchooleSearchWords != null && !School.SchooleSearchWords.equals("")) {
    					
    					performSearch();
    				} else {
    				
	    				String classid = "0";
	    				if(which > 0 && School.ClassIDItem != null) {
	    					classid = School.ClassIDItem[which];
	    				}
					
	    				getSQLite("" + classid);
	    				
	    				// With cached items, the list stays visible and refreshes in place. With
	    				// none, a blocking dialog covers the load.
	    				if(School.User_message.size() > 0) {
	    					getUser_Time(classid);
	    					pullDownAdapter.setList(School.User_message);
	    					pullDownAdapter.setTime(School.MUser.getTime());
	    					pullDownAdapter.notifyDataSetChanged();
	    					mPullDownView.setOnRefreshing();
							if(API_getNoteNewMessage2 != null && API_getNoteNewMessage2.isAlive() ) {
								API_getNoteNewMessage2.interrupted();
								API_getNoteNewMessage2 = null;
								System.gc();
							}
							
							PullDown_page = 1;

	    					getMessageLoading(false);//实际刷新的是这里。
	    				} else {
	    					pullDownAdapter.setList(School.User_message);
	    					pullDownAdapter.setTime(School.MUser.getTime());
	    					pullDownAdapter.notifyDataSetChanged();
	    					if(API_getNoteNewMessage2 != null && API_getNoteNewMessage2.isAlive() ) {
								API_getNoteNewMessage2.interrupted();
								API_getNoteNewMessage2 = null;
								System.gc();
							}
							
							PullDown_page = 1;

	    					getMessageLoading(true);//实际刷新的是这里。
	    				}
	    				
    				}
	    			
	    			dialog.dismiss();
    			}
           } 
       });
      AlertDialog selectClassDlg = builder.create();
      selectClassDlg.show();
	}
	
	public void requestListView() {
		
		// Items are appended under a lock on the list, and the batch is cleared so it is not added
		// twice.
		synchronized (School.User_message) {

			for(User_comment uc: commentArray) {
				
					School.User_message.add(uc);
			}
			pullDownAdapter.setList(School.User_message);
			pullDownAdapter.setTime(School.MUser.getTime());
			pullDownAdapter.notifyDataSetChanged();
			
			commentArray.clear();
		}
		
	}
	
	public void performSearch(){
		String keyWords = ParseMsgUtil.convertToMsg(note_EditText_search.getEditableText(), this).trim();
		
		System.out.println("keyWords=" + keyWords);
		
		// A non-empty keyword searches the server from the top. An empty one leaves search mode
		// with "" and goes back to the cached list for the current class.
		if(!keyWords.equals("")) {
			School.SchooleSearchWords = keyWords;
			School.User_message.clear();
			mPullDownView.getListView().setSelection(0);
			pullDownAdapter.setList(School.User_message);
			pullDownAdapter.setTime(School.MUser.getTime());
			pullDownAdapter.notifyDataSetChanged();
			
			String classid = "0";
			if(School.Class_Index > -1 && School.ClassIDItem != null) {
				
				classid = School.ClassIDItem[School.Class_Index + 1];
				System.out.println("classid= " + classid);
			}
			
			getMessageBack(true);
		} else {
			mPullDownView.getListView().setSelection(0);
			School.SchooleSearchWords = "";
			School.User_message.clear();
			String classid = "0";
			if(School.Class_Index > -1 && School.ClassIDItem != null) {
				classid = School.ClassIDItem[School.Class_Index + 1];
			}
			getSQLite("" + classid);
			
			getUser_Time("" + classid);
			
			pullDownAdapter.setList(School.User_message);
			pullDownAdapter.setTime(School.MUser.getTime());
			pullDownAdapter.notifyDataSetChanged();
		
		}
		
	}
	
	public void doCopyAction(final String text) {
		
		AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
		buildercopy.setMessage(text);
		buildercopy.setPositiveButton(getString(R.string.copy),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						cmb.setText(text);
						
					}
				});
		buildercopy.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		buildercopy.create().show();
	}
	
	// 封面
	public void doPickPhotoAction() {
		
		Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectcover));
		
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			
            public void onClick(DialogInterface dialog, int which) {
            	
            	dialog.dismiss();
            	
            	switch (which) {
            	
            	// The default cover removes both stored photo files and saves "" as the picture,
            	// which getFileName later reads as no custom cover.
            	case 0: {
            		if(mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists())
						mCurrentPhotoFile1.delete();
					
					if(mCurrentPhotoFile2 != null && mCurrentPhotoFile2.exists())
						mCurrentPhotoFile2.delete();
					
					mCurrentPhotoFile1 = null;
					mCurrentPhotoFile2 = null;
					
					SaveFile();
					
					if(pullDownAdapter != null)
						pullDownAdapter.notifyDataSetChanged();
            		}
					break;
            	case 2:
            		//相册
            		if (School.displayBriefMemory(context,
    						5120L)) {

    					DataMessage_User.max_select_count = 1;
    					Intent intent = new Intent(NoteActivity.this,
    							PhotoAlbumFileActivity.class);
    					intent.putExtra("only", true);
    					startActivity(intent);

    				} else {
    					School.showalertdilog(
    							context,
    							getString(R.string.warning),
    							getString(R.string.mobilenotespace),
    							getString(R.string.dok));
    				}
            		break;
            		
            	case 1:
            		//相机
					if (School.displayBriefMemory(context,
							5120L)) {
						if (Environment.getExternalStorageState()
								.equals(
										Environment.MEDIA_MOUNTED)) {

							DataMessage_User.isgotoCamera = 0;
							// The camera result is cropped to a 12:5 ratio. isgotoCamera starts at
							// 0 so onActivityResult can tell which step returned.
							DataMessage_User.aspectX = 12;
							DataMessage_User.aspectY = 5;
							Intent intent = new Intent(
									NoteActivity.this,
									CameraPreview.class);
							startActivityForResult(intent,
									CAMERA_WITH_DATA);
						} else {

							Toast.makeText(NoteActivity.this,
									getString(R.string.nocamera),
									Toast.LENGTH_LONG).show();
						}

					} else {
						School.showalertdilog(
								context,
								getString(R.string.warning),
								getString(R.string.mobilenotespace),
								getString(R.string.dok));
					}
					break;
            	}

           } 
       });
       builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
           }
       });
       
      AlertDialog selectDialog = builder.create();
      
      selectDialog.show();
		
		
		
	}
	
	/**
	 * The result looks like "yyyy-MM-dd HH.mm.ss.jpg", built from the current time.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed result removes the working file only if nothing was written to it.
		if (resultCode != RESULT_OK) {
			
			if(mCurrentPhotoFile1 != null) {
				
				if(mCurrentPhotoFile1.length() <= 0) {
					mCurrentPhotoFile1.delete();
				}
			}
			
			return;

		} else {

			switch (requestCode) {

			case PHOTO_PICKED_WITH_DATA:

				// Only the first picked photo is used, and the pick list is cleared once it has
				// been read.
				mCurrentPhotoFile1 = new File(
				DataMessage_User.filephotolist.get(0).getPhotoPath2());
				
				
				
				DataMessage_User.filephotolist.clear();
				
				DataMessage_User.max_select_count = 0;
				
				mCurrentPhotoFile2 = mCurrentPhotoFile1;
				SaveFile();

				if (pullDownAdapter != null) {
					pullDownAdapter.notifyDataSetChanged();
				}

				break;
			case CAMERA_WITH_DATA:

				// Camera flow by isgotoCamera. 1 is a raw shot, sent to cropping under the same
				// request code. 2 is a finished crop that replaces the cover, and the raw shot is
				// then deleted. 3 uses the shot path as the cover. Zero-length files are
				// discarded. The flag is cleared first so a later result is not handled twice.
				switch (DataMessage_User.isgotoCamera) {
				case 1:
					DataMessage_User.isgotoCamera = 0;
					if (DataMessage_User.mCurrentPhotoFile != null) {

						File file = new File(
								DataMessage_User.mCurrentPhotoFile);

						if (file.exists()) {

							if(file.length() == 0) {
								file.delete();
								DataMessage_User.mCurrentPhotoFile = null;
								break;
							}
							
							Intent intent = new Intent(this,
									MyCutPhotoActivity.class);
							startActivityForResult(intent, CAMERA_WITH_DATA);
						} else {
							DataMessage_User.mCurrentPhotoFile = null;
						}
					}
					break;
				case 2:
					DataMessage_User.isgotoCamera = 0;
					if (DataMessage_User.mCurrentPhotoFile1 != null) {

						File file = new File(
								DataMessage_User.mCurrentPhotoFile1);

						if (file.exists()) {
							
							if(file.length() == 0) {
								file.delete();
								DataMessage_User.mCurrentPhotoFile1 = null;
								break;
							}
							
							// The old cover files are deleted before the new file takes their
							// place, so only one stored cover remains.
							if(mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists())
								mCurrentPhotoFile1.delete();
							
							if(mCurrentPhotoFile2 != null && mCurrentPhotoFile2.exists())
								mCurrentPhotoFile2.delete();
							
							mCurrentPhotoFile1 = file;
							mCurrentPhotoFile2 = mCurrentPhotoFile1;
							SaveFile();
							
							if(pullDownAdapter != null)
								pullDownAdapter.notifyDataSetChanged();
							
							File t = new File(DataMessage_User.mCurrentPhotoFile);
							if(t.exists())
								t.delete();
							
							DataMessage_User.mCurrentPhotoFile = null;
							DataMessage_User.mCurrentPhotoFile1 = null;
							
						} else {
							DataMessage_User.mCurrentPhotoFile1 = null;
						}
					} 
					break;
				case 3:
					DataMessage_User.isgotoCamera = 0;
					
					if(mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists())
						mCurrentPhotoFile1.delete();
					
					if(mCurrentPhotoFile2 != null && mCurrentPhotoFile2.exists())
						mCurrentPhotoFile2.delete();
					
					if(mCurrentPhotoFile2 != null)
						System.out.println("mCurrentPhotoFile2:" + mCurrentPhotoFile2.getAbsolutePath());
					
					mCurrentPhotoFile1 = new File(DataMessage_User.mCurrentPhotoFile);
					mCurrentPhotoFile2 = mCurrentPhotoFile1;
					SaveFile();
					
					if(pullDownAdapter != null)
						pullDownAdapter.notifyDataSetChanged();
					
					DataMessage_User.mCurrentPhotoFile1 = null;
					DataMessage_User.mCurrentPhotoFile = null;
					break;
				}
				break;
			case PHOTO_PICKED_WITH_DATA1:

				System.out.println("data="+data.getDataString());
				Uri uri = data.getData();

				
				// This step needs mCurrentPhotoFile1 already set. The picked image is compressed
				// into that path with 640 as the size limit.
				FileSDCard fileSDCard = new FileSDCard(context,mCurrentPhotoFile1.getPath());
				fileSDCard.compressStream(uri, mCurrentPhotoFile1.getPath(), 640);
				
				mCurrentPhotoFile2 = mCurrentPhotoFile1;
				
				SaveFile();
				if(pullDownAdapter != null)
					pullDownAdapter.notifyDataSetChanged();

				break;
			}

		}
	}
	
	
	
	/**
	 * The cover path is stored per user under "picture". A null cover is stored as "", which
	 * onCreate ignores because it lacks ".jpg".
	 */
	public void SaveFile()
	{
		sharedata = getSharedPreferences(ADD+"_"+School.MID, 0);
		
		SharedPreferences.Editor sharedata = this.sharedata.edit();	
		
		if(mCurrentPhotoFile2 == null) {
			sharedata.putString("picture", "");
		} else {
			sharedata.putString("picture", mCurrentPhotoFile2.getPath());
		}

		sharedata.commit();
	}
	public String getFileName() {

		sharedata = getSharedPreferences(ADD+"_"+School.MID, 0);

		String first = sharedata.getString("picture", "");

		return first;
	}
	
	
	class NotPullDownlistener implements PullDownView.OnPullDownListener {
		
		
		public void onRefresh() {
			System.out.println("刷新事件--顶部接收");
			
			// A top pull during a load of older items is ended at once, so the two loads do not
			// overlap.
			if (PullDown_page == 2) {
				mPullDownView.RefreshComplete();

			} else {
				
				if (note_EditText_search != null) {
					String text = note_EditText_search.getEditableText()
							.toString();

					// While search text is entered, pulling down does not refresh. The search
					// results stay as they are.
					if (text != null && !text.equals("")) {
						mPullDownView.RefreshComplete();
						PullDown_page = 0;

						return;
					}
				}

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			
				getMessageLoading(false);
				PullDown_page = 1;
				
			}
			
		}
		
		

		public void onMore() {
			System.out.println("刷新事件--底部接收PullDown_page=\t" + PullDown_page);

			// A load of older items is ignored while a top refresh is running.
			if(PullDown_page == 1) {
				mPullDownView.notifyDidMore();
			}else {
				int size = School.User_message.size();
				if(size > 0) {
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					
					
					if (School.SchooleSearchWords != null && !School.SchooleSearchWords.equals("")) {
						
						PullDown_page = 2;
						
						getMessageBack(true);
					} else {
					
						String classid = "0";
						if(School.Class_Index > -1 && School.ClassIDItem != null) {
							classid  = School.ClassIDItem[School.Class_Index + 1];
						} 
						
						
						School.SQLitNoteManager = SQLitNoteManager.getInter(acontext,"" + School.MID + "_note" + School.stye + "_" + classid);
						
						School.SQLitNoteManager.setRID(School.MRID);
						
						
						// The next five older items come from the cache, after the last shown FID.
						// If that FID does not parse, commentArray keeps its previous contents.
						try {	
							int fId = Integer.parseInt(School.User_message.get(School.User_message.size()-1).getFID());

							commentArray = School.SQLitNoteManager.getArrayObjectTop(5,fId);
							
						} catch (Exception e) {
						}
						
						if(commentArray.size() > 0) {
						
							
							requestListView();
							
							mPullDownView.notifyDidMore();
							PullDown_page = 0;
							
							mPullDownView
							.setFooterBottonTextViewMore();
				
						} else {
							// When the cache has nothing older, the server is asked, and page 2
							// blocks other loads until case 19 arrives.
							getMessageBack(false);
							PullDown_page = 2;
						}
					}
				} else {
					// An empty list has no last FID to continue from, so the footer shows "no
					// more".
					mPullDownView.notifyNoDidMore();
					PullDown_page = 0;
				}
			}
			
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This session start is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	long time = 0;
	public void getUser_Time(String classid) {
		
		SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper.GetCreat(context);
		Cursor cursorALL  = NoteTime.queryAll();
		Calendar cal = Calendar.getInstance();
		if(cursorALL != null && cursorALL.getCount() > 0) {
			
			
			// A row is matched by user id and "kind_classid", for example "3_7". Columns 2 and 3
			// hold the week and month post values. If the table is empty, the current values stay
			// unchanged.
			Cursor cursor = NoteTime.query(new String[]{"MessageID","style"}, new String[]{School.MID + "",School.stye + "_" + classid});
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				School.MUser.setWeek_post(cursor.getString(2));
				School.MUser.setMonth_post(cursor.getString(3));
				
			} else {
				// A missing row clears the time and both post values, so values from another class
				// are not shown.
				School.MUser.setTime("");
				School.MUser.setWeek_post("");
				School.MUser.setMonth_post("");
			}
			cursor.close();
		}
		
		if(cursorALL != null)
			cursorALL.close();
		
	}
}
