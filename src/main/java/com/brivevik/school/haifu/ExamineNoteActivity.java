/*
 * Shows a pull-down list of notes for one of five tabs, and lets the user approve, reject with a
 * reason, or delete entries, open links, videos and images, and switch class. Tab clicks, pulls,
 * resume and class choice start background API threads that post results to mUIHandler, keyed by
 * the bundle int "msg". The list shown is the application-wide School.User_message. Older pages
 * first collect in commentArray and are then merged by requestListView. onResume decides between a
 * first load with a progress dialog and a silent refresh of cached data.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.NotViewPageAdpaer;
import com.brivevik.school.haifu.note.ExamineNoteAdapter;
import com.brivevik.school.haifu.widget.ListPullDownLayout;
import com.brivevik.school.haifu.widget.PullDownView;

import java.io.File;
import java.util.ArrayList;

public class ExamineNoteActivity extends Activity {
	/**
	 * Item whose rejection reason is being typed; set by OnCannelClick, read by the dialog's
	 * confirm button, and nulled when the reason is blank.
	 */
	User_comment comment;
	String TAG = "ExamineNoteActivity";
	School School;
	Context context;
	TextView btn_Class;

	NotViewPageAdpaer pageAdpaer;
	HorizontalScrollView examine_scrollview;
	LinearLayout examine_scrollview_layout;
	/**
	 * Tab titles; these literals are replaced from string resources in onCreate. The array length
	 * sets the tab count and the width division in AnimationAlbum.
	 */
	String[] strT = { "班级通知", "班级动态", "紧急通知", "每周菜谱", "医生的话" };
	/**
	 * Parallel to strT and indexed by stye; the chosen entry is sent as the fourth field of each
	 * status-change request.
	 */
	String[] TT = { "4", "5", "6", "63", "64" };
	/**
	 * Set by gotoBack; once true, getMessageLoading and getMessageBack start no more threads.
	 */
	boolean isFinish = false;
	Dialog dialog;
	/**
	 * Index of the selected tab, 0 to 4; it indexes strT and TT and is passed to the fetch
	 * threads.
	 */
	int stye = 0;
	public boolean isRefreshing = false;
	/**
	 * Start time of the latest new-message fetch; case 10 prints the elapsed milliseconds.
	 */
	long TimegetNote=0;
	// 获取数据的线程
	API_getExamineNoteNewMessage API_getExamineNoteNewMessage_2;
	API_GetNotClass API_GetNotClass_2;
	API_getExamineNoteBackMessage API_getExamineNoteBackMessage_2;
	API_DeleteSchooleArticle API_DeleteSchooleArticle;
	API_ChangeExamineNot API_ChangeExamineNot;
	/**
	 * mUIHandler compares these against the bundle's "msg" value, not msg.what; only
	 * WHAT_DID_LOAD_DATA has a matching case.
	 */
	public final static int WHAT_DID_LOAD_DATA = 0;
	public final static int WHAT_DID_REFRESH = 1;
	public final static int WHAT_DID_MORE = 2;
	public ImageLoader imageloader;
	EditText placeEditText;

	/**
	 * Buffer for older items, handed to API_getExamineNoteBackMessage and drained into
	 * School.User_message by requestListView.
	 */
	ArrayList<User_comment> commentArray;
	ListPullDownLayout pulldownLayout; 
	 private ListView tweets_ListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must stay within 0..4, because it indexes TT and strT directly.
		stye = getIntent().getIntExtra("stye", 0);
		DisplayMetrics dm = new DisplayMetrics();
		strT[0] = getString(R.string.mbtnstr4);
		strT[1] = getString(R.string.mbtnstr5);
		strT[2] = getString(R.string.mbtnstr6);
		strT[3] = getString(R.string.mbtnstr16);
		strT[4] = getString(R.string.mbtnstr17);
		School = (School) getApplicationContext();
		imageloader = new ImageLoader(context, School.imagepath);
		commentArray = new ArrayList<User_comment>();
		setContentView(R.layout.examine_note);
		PullDownView mPullDownView = (PullDownView) findViewById(R.id.examinenote_refresh_root);
		pulldownLayout=new ListPullDownLayout(mPullDownView, School.User_message, new NotPullDownlistener());
		
		 examine_scrollview = (HorizontalScrollView) findViewById(R.id.examine_scrollview);
		 examine_scrollview_layout = (LinearLayout) findViewById(R.id.examine_scrollview_layout);
		// Fills dm before its width is read on the next line; each tab is laid out with the screen
		// width minus 30 pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pageAdpaer = new NotViewPageAdpaer(mUIHandler, this, strT,
				dm.widthPixels - 30);
		// Interrupts any running fetch so stale results cannot fill the new tab, empties buffers,
		// list and image cache, then reloads with a blocking dialog.
		pageAdpaer.setListener(new NotViewPageAdpaer.OnMPageListener() {
			@Override
			public void setOnClick(View v, int index) {
				if (API_getExamineNoteNewMessage_2 != null
						&& API_getExamineNoteNewMessage_2.isAlive()) {
					API_getExamineNoteNewMessage_2.interrupt();
					API_getExamineNoteNewMessage_2 = null;
				}
				if (API_getExamineNoteBackMessage_2 != null
						&& API_getExamineNoteBackMessage_2.isAlive()) {
					API_getExamineNoteBackMessage_2.interrupt();
					API_getExamineNoteBackMessage_2 = null;
				}
				commentArray.clear();
				pulldownLayout.clearList();
				imageloader.clearCache();
				System.gc();
				stye = index;
				Log.e("pageAdpaer.setOnClick", "TT[" + stye + "]=" + TT[stye]);
				pulldownLayout.setOnlyOnRefreshing();
				getMessageLoading(true);
				isRefreshing = false;
			}
		});
		System.out.println("stye="+stye);
		pageAdpaer.setItem(stye);
		// Adds one view per title to the single child of the scroll view; AnimationAlbum assumes
		// this child holds all tabs at equal width.
		for (int i = 0; i < strT.length; i++) {
			examine_scrollview_layout.addView(pageAdpaer.instantiateItem(i));
		}
		// 创建选择班级列表
		createSelceteClass();
		pulldownLayout.setExamineNoteAdapterListener(new ExamineNoteAdapter.EListener() {
			@Override
			public void OnOKClick(View v) {
				User_comment comment = (User_comment) v.getTag();
				dialog = ProgressDialog.show(context,
						getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				// Approval request: status field "0" and an empty reason. The rejection in
				// ShowCannelTextAnswer sends "2" with the typed reason. Handler case 151 reloads
				// the list, and case 152 shows a failure toast.
				String[] data = { School.MRID, comment.getFID(), "0", TT[stye],
						"" };
				API_ChangeExamineNot = new API_ChangeExamineNot(mUIHandler,
						context, data);
				API_ChangeExamineNot.start();
			}

			@Override
			public void OnCannelClick(View v) {
				comment = (User_comment) v.getTag();
				ShowCannelTextAnswer();
			}

			@Override
			public void OnDeleteClick(View v) {
				// No progress dialog is opened here; handler case 150 removes the item with this
				// FID from the shared list.
				String fid = ((User_comment) v.getTag()).getFID();
				API_DeleteSchooleExamineNot API_DeleteSchooleExamineNot = new API_DeleteSchooleExamineNot(
						mUIHandler, context, fid);
				API_DeleteSchooleExamineNot.start();
			}

			@Override
			public void OnTextClick(View v) {
				String Reason = ((User_comment) v.getTag()).getReason();
				School.showalertdilog(context,
						getString(R.string.examine_Reason_t), Reason,
						getString(R.string.btnclose));
			}

			@Override
			public void OnLinkeClick(View v) {
				String http = (String) v.getTag();
				if (android.util.Patterns.WEB_URL.matcher(http).matches()) {
					if (http.indexOf("http") == -1)
						http = "http://" + http;
					Intent intent = new Intent(ExamineNoteActivity.this,
							WebPageActivity.class);
					intent.putExtra("url", http);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					School.showToast(context,
							getString(R.string.url_error));
				}
			}

			@Override
			public void OnItemLayoutClick(View v, int in) {
				gotoNoteItem(in, strT[stye]);
			}
		});
	}

	/**
	 * Silent reload with no dialog; the pull layout is put in its refreshing state first.
	 */
	public void Refreshing() {
		pulldownLayout.setOnlyOnRefreshing();
		getMessageLoading(false);
		isRefreshing = false;
	}

	/**
	 * is=true shows a non-cancelable progress dialog. The call does nothing after gotoBack or
	 * while an earlier new-message thread is still alive, so repeated pulls start at most one
	 * fetch.
	 */
	public void getMessageLoading(boolean is) {
		if (!isFinish
				&& (API_getExamineNoteNewMessage_2 == null || !API_getExamineNoteNewMessage_2
						.isAlive())) {
			if (is) {
				dialog = ProgressDialog.show(context,
						getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
			}
			TimegetNote=System.currentTimeMillis();
			API_getExamineNoteNewMessage_2 = new API_getExamineNoteNewMessage(
					mUIHandler, this, stye);
			API_getExamineNoteNewMessage_2.start();
		}
	}

	/**
	 * Loads older items into commentArray. The liveness guard checks the new-message thread. The
	 * FID of the last shown item is passed as the starting point, and it stays "" when the list is
	 * empty.
	 */
	public void getMessageBack(boolean is) {
		if (!isFinish
				&& (API_getExamineNoteNewMessage_2 == null || !API_getExamineNoteNewMessage_2
						.isAlive())) {
			if (is) {
				dialog = ProgressDialog.show(context,
						getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
			}
			String bob = "";

			if (School.User_message.size() > 0) {
				bob = School.User_message
						.get(School.User_message.size() - 1)
						.getFID();
			}
			
			API_getExamineNoteBackMessage_2 = new API_getExamineNoteBackMessage(
					mUIHandler, this, stye, commentArray, bob);
			API_getExamineNoteBackMessage_2.start();
		}
	}

	// 创建班级列表内容
	protected void createSelceteClass() {
		getClassItem();
	}

	// 实例化班级列表
	public void getNotClassArray() {
		dialog = ProgressDialog.show(context, getString(R.string.loading),
				getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetNotClass_2 = new API_GetNotClass(mUIHandler, context);
		API_GetNotClass_2.start();
	}

	/**
	 * The button shows the first class name once School.ClassNameItem is loaded. Clicks during a
	 * running pull action show only a wait toast.
	 */
	public void getClassItem() {
		btn_Class = (TextView) findViewById(R.id.btn_Class);
		Log.e(TAG, "School.ClassNameItem=" + School.ClassNameItem);
		if (School != null && School.ClassNameItem != null) {
			btn_Class.setText(School.ClassNameItem[0]);
			
		}
		btn_Class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pulldownLayout.isAction())
					School.showToast(context,
							getString(R.string.wait));
				else
					getNotClassArray();
			}
		});
	}

	// 进入消息浏览界面
	public void gotoNoteItem(int index, String value) {
		// Stores the tab index plus two in the shared School object before opening the detail
		// screen; tab 3, for example, stores 5.
		School.stye = stye+2;
		Bundle bundle = new Bundle();
		bundle.putString("title", value);
		bundle.putInt("choice", index);

		Intent intent = new Intent(this, ExamineNoteItemActivity.class);
		intent.putExtra("selecte", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (API_getExamineNoteNewMessage_2 != null
				&& API_getExamineNoteNewMessage_2.isAlive()) {
			API_getExamineNoteNewMessage_2.interrupt();
			API_getExamineNoteNewMessage_2 = null;
			System.gc();
		}
		if (API_getExamineNoteBackMessage_2 != null
				&& API_getExamineNoteBackMessage_2.isAlive()) {
			API_getExamineNoteBackMessage_2.interrupt();
			API_getExamineNoteBackMessage_2 = null;
			System.gc();
		}
		if (API_GetNotClass_2 != null && API_GetNotClass_2.isAlive()) {
			API_GetNotClass.interrupted();
			API_GetNotClass_2 = null;
			System.gc();
		}
		pulldownLayout.setNullAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(School!=null){
			if(School.User_message.size()==0){
				pulldownLayout.setOnlyOnMoringPage();
				getMessageLoading(true);
			}else{
				pulldownLayout.setNotifyDataSetChanged();
				Refreshing();
			}
		}
		examine_scrollview.startAnimation(new AnimationAlbum(examine_scrollview, stye));
	}
	/**
	 * Used only for its initialize hook: applyTransformation is empty, and initialize computes and
	 * applies the horizontal scroll. With a 1000-pixel tab row, item_w is 200; for tab 3 in a
	 * 480-pixel view, 4*200=800 exceeds 480, so it scrolls to 320. For tab 1, 400 is less than
	 * 480, so it scrolls to 0.
	 */
	public class AnimationAlbum extends Animation { 
		View inner;
		private int All_Width;
		HorizontalScrollView scrollview;
		int postion = 0;
		public AnimationAlbum(HorizontalScrollView view,int post) {
			this.scrollview = view;
			this.postion=post;
		}
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
	
			setDuration(100);
			
			int item_w=scrollview.getChildAt(0).getWidth()/strT.length;
			if(scrollview.getWidth()>((postion+1)*item_w))
				All_Width=0;
			else	
			  All_Width = ((postion+1)*item_w) - scrollview.getWidth();
			
			scrollview.scrollTo(All_Width, 0);
		}
		@Override
		protected void applyTransformation(float interpolatdTime,
				Transformation t) {
					
	
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// Consumes the back key-down even when gotoBack does nothing because a pull action is
		// running.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == event.KEYCODE_BACK) {
			gotoBack();
			ret = true;
		} else {
			/* 将不需要处理的事件向底层传递 */
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Ignored while a pull action runs. Otherwise it resets Class_Index to -1, clears the shared
	 * list and sets isFinish. userst 1 or 4 returns to PMainMenuActivity, and any other value
	 * returns to MainMenuActivity.
	 */
	public void gotoBack() {
		if(!pulldownLayout.isAction()){
			if (School.userst == 1 || School.userst == 4) {
				School.Class_Index=-1;
				School.User_message.clear();
				isFinish = true;
				Intent intent = new Intent(this, PMainMenuActivity.class);
				startActivity(intent);
				finish();
			} else {
				School.Class_Index=-1;
				School.User_message.clear();
				isFinish = true;
				Intent intent = new Intent(this,
						MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Confirm sends the rejection only when the trimmed text is non-empty; the reason is stored on
	 * comment before the request. Blank input sends nothing and clears comment.
	 */
	public void ShowCannelTextAnswer() {

		Context mContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(
				R.layout.dialog_enter_entry, null);
		placeEditText = (EditText) textEntryView
				.findViewById(R.id.dialog_name_edit);
		placeEditText.setText("");

		AlertDialog.Builder ad1 = new AlertDialog.Builder(mContext);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(getString(R.string.dok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog2,
							int whichButton) {
						if (placeEditText.getText().toString().trim()
								.length() > 0) {
							comment.setReason(placeEditText.getText()
									.toString().trim());
							dialog = ProgressDialog.show(context,
									getString(R.string.loading), getString(R.string.wait));
							dialog.setCancelable(false);
							String[] data = { School.MRID,
									comment.getFID(), "2", TT[stye],
									comment.getReason() };
							API_ChangeExamineNot API_ChangeExamineNot = new API_ChangeExamineNot(
									mUIHandler, context, data);
							API_ChangeExamineNot.start();
						} else {
							comment = null;
						}
					}
				});
		ad1.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		ad1.show();
	}

	// 用于创建级别表窗口
	public void ShowPopSelecteClass() {
		Context mContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, School.ClassNameItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.selectclass)); // 设置标题
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (School.Class_Index != (which - 1)) {
							School.Class_Index = which - 1;
							btn_Class.setText(School.ClassNameItem[which]);
							
							School.User_message
									.clear();
							// The list is reloaded only when no search words are set; otherwise it
							// is just cleared.
							if (School.SchooleSearchWords == null
									|| School.SchooleSearchWords.equals("")) {
								pulldownLayout.setList(School.User_message);
								pulldownLayout.setNotifyDataSetChanged();
								if (API_getExamineNoteNewMessage_2 != null
										&& API_getExamineNoteNewMessage_2
												.isAlive()) {
									API_getExamineNoteNewMessage_2.interrupt();
									API_getExamineNoteNewMessage_2 = null;
									System.gc();
								}
								pulldownLayout.setOnlyOnRefreshingPage();
								getMessageLoading(true);
							}
							// This dialog is the onClick parameter, which hides the field of the
							// same name, so it closes the chooser itself.
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Locks the shared list while appending the buffered older page, then empties the buffer so
	 * the next page starts clean.
	 */
	public void requestListView() {
		synchronized (School.User_message) {
			for (User_comment comment : commentArray) {
				School.User_message.add(comment);
			}
			pulldownLayout.setList(School.User_message);
			pulldownLayout.setNotifyDataSetChanged();
			commentArray.clear();
		}
	}

	/**
	 * Same effect as the back key.
	 */
	public void ViewBack(View v) {
		gotoBack();
	}

	public void gotoVideo(int index) {
		String urlString = pulldownLayout.getIndexViewUrl(index);
		Uri url;
		if (pulldownLayout.getIndexFID(index).substring(0, 1)
				.equals("-")) {
			File f = new File(urlString);
			url = Uri.fromFile(f);
		} else {
			url = Uri.parse(urlString);
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(url, "video/*");
		startActivity(intent);
	}

	/**
	 * Fills the shared photosList with local paths for items whose FID starts with "-", and with
	 * display URLs otherwise. It then pushes FID + "/" onto School's path stack, increments
	 * array_select, and opens the viewer at index2.
	 */
	public void gotoImage(int index, int index2) {

		if (School.photosList == null)
			School.photosList = new ArrayList<String>();
		else
			School.photosList.clear();

		ArrayList<DataBitmap> array = pulldownLayout.getIndexOfArrayBitmap(index);
		String FID = pulldownLayout.getIndexFID(index);

		if (FID.substring(0, 1).equals("-")) {
			for (int i = 0; i < array.size(); i++) {
				School.photosList.add(array.get(i).getPath());
			}
		} else {
			for (int i = 0; i < array.size(); i++) {
				School.photosList.add(array.get(i).getUrl_Show());
			}
		}
		School.addPath(FID + "/");
		School.array_select++;
		Intent intent = new Intent();
		intent.setClass(this, ImageDetails2Activity.class);
		intent.putExtra("image_position", index2);
		intent.putExtra("Shar_I", 1);
		startActivity(intent);
	}

	/**
	 * Created during field initialisation on the main thread, so the cases below run on the UI
	 * thread and may touch views. Each thread selects a case through the bundle int "msg".
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int style = msg.getData().getInt("msg");
			switch (style) {
			// A first page replaces the whole shared list. A non-zero topid closes the footer. A
			// true "boolean" extra starts an immediate silent Refreshing.
			case 10:
				// 关闭进度加载对话框
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				int topid = msg.getData().getInt("topid");
				pulldownLayout.setCloseOnRefreshing();
				pulldownLayout.setOnlyNullPage();
				ArrayList<User_comment> commentArray = (ArrayList<User_comment>) msg.obj;
				School.User_message.clear();
				if(commentArray!=null&&commentArray.size()>0){
					if (School.User_message == null)
						School.User_message = new ArrayList<User_comment>();
					for (User_comment comment : commentArray) {
						School.User_message.add(comment);
					}
				}
				pulldownLayout.setList(School.User_message);
				pulldownLayout.setNotifyDataSetChanged();
				commentArray.clear();
				if(topid!=0)
				{
					pulldownLayout.setCloseOnMoring();
					pulldownLayout.setOnlyNullPage();
				}
				System.out.println("获取数据结算时间"+(System.currentTimeMillis()-TimegetNote));
				if (msg.getData().getBoolean("boolean")) {
					Refreshing();
				}
				isRefreshing = false;
				break;
			// An older page arrived: buffered items are merged. topid2 of 0 only closes the
			// footer; any other value also sets the footer to its "more" text.
			case 19:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				int topid2 = msg.getData().getInt("topid");
				pulldownLayout.setOnlyNullPage();
				System.out.println("topid="+topid2);
				if (ExamineNoteActivity.this.commentArray.size() > 0) {
					requestListView();
				}
				if (topid2 == 0)
					pulldownLayout.setCloseOnMoring();
				else {
					pulldownLayout.setCloseOnMoring();
					pulldownLayout.setFooterBottonTextViewMore();
				}
				break;
			case WHAT_DID_LOAD_DATA:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null)
					pulldownLayout.setNotifyDataSetChanged();
				break;
			case 25:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				ShowPopSelecteClass();
				break;
			// Removes the first item whose FID matches. The loop stops right after remove, so the
			// foreach never advances over the changed list.
			case 150:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Bundle b = msg.getData();
				String FID = b.getString("FID");
				int i = 0;
				for (User_comment comment : School.User_message) {
					if (FID.equals(comment.getFID())) {
						School.User_message.remove(i); // 从列表中刪除
						break;
					}
					i++;
				}
				pulldownLayout.setList(School.User_message);
				pulldownLayout.setNotifyDataSetChanged();
				break;
			// Cases 99 and 100 differ only in their message. Each resets the pull state, sets
			// array_select to 1, then calls removeDataPath(2).
			case 99:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				School.showToast(context,
						getString(R.string.plscnint));
				pulldownLayout.setNullAction();
				School.array_select = 1;
				School.removeDataPath(School.array_select + 1);
				break;
			case 98:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			case 100:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(ExamineNoteActivity.this,
						getString(R.string.confailed), Toast.LENGTH_LONG)
						.show();
				pulldownLayout.setNullAction();
				School.array_select = 1;
				School.removeDataPath(School.array_select + 1);
				break;
			// A status change went through; the list reloads silently and the finished request is
			// released.
			case 151:
				pulldownLayout.setOnlyOnRefreshing();
				getMessageLoading(false);
				isRefreshing = false;
				API_ChangeExamineNot = null;
				break;
			case 152:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(ExamineNoteActivity.this,
						getString(R.string.confailed2), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * A top pull reloads silently; a bottom pull loads older items behind a dialog. Each first
	 * closes any dialog still open.
	 */
	class NotPullDownlistener implements PullDownView.OnPullDownListener {
		// 刷新事件顶
		@Override
		public void onRefresh() {
			System.out.println("刷新事件--顶部接收");
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			getMessageLoading(false);
		}
		// 更多事件底
		@Override
		public void onMore() {
			System.out.println("刷新事件--底部接收");
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			getMessageBack(true);
		}
	}

	/**
	 * Starts a Flurry analytics session with the shared key; onStop ends it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
