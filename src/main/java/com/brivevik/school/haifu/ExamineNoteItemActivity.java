/*
 * Shows one saved post, picked by index from the application's User_message list, as a detail
 * screen with the author's header, an optional link row, a media area and the post text. onCreate
 * reads the "selecte" bundle, picks mcomment and builds the screen through setItem. Taps on the
 * screen call gotoLinke, gotoVideo, gotoImage or gotoPhoto, which start other activities; the two
 * image paths first refill the shared School.photosList that the image viewer reads. againShare
 * copies the post into a bundle for NoteShar2Activity and sets the static DataMessage_User.tyel.
 * onResume closes the screen whenever School.newList is positive.
 */
package com.brivevik.school.haifu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.util.ArrayList;

public class ExamineNoteItemActivity extends Activity {

	String TAG = "ExamineNoteItemActivity";
	Context context;
	/**
	 * The post being shown, set in onCreate from School.User_message; every click handler reads it
	 * later, and mbtnback sets it to null just before finishing.
	 */
	public User_comment mcomment;

	School School;

	private LayoutInflater inflater;
	public ImageLoader imageloader;

	int position = 0;

	String message = "";
	String url = "";
	String title;
	String urltext = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		School = (School) getApplicationContext();

		Bundle selecte = this.getIntent().getBundleExtra("selecte");
		// The bundle must hold a valid "choice" index into School.User_message, or the get below
		// fails.
		position = selecte.getInt("choice");
		Log.d(TAG, "position=" + position);
		// 设置图文资料信息
		mcomment = School.User_message.get(position);
		imageloader = new ImageLoader(context, School.imagepath);
		Log.d(TAG, mcomment.toString());
		/*
		 * 设置界面信息
		 */
		setContentView(R.layout.examinenoteitem);
		inflater = getLayoutInflater();
		title = selecte.getString("title");
		TextView ncommenttitle = (TextView) findViewById(R.id.notecomment_tt);
		ncommenttitle.setText(title);

		setItem();
	}

	/**
	 * Gallery layout inflated in setItem, outside the activity layout; its nine cells exist only
	 * in memory until the image-type branch adds it to the grid container.
	 */
	private View viewImage_G;

	/**
	 * Builds the whole detail view from mcomment: it looks up the views, writes the name and time,
	 * loads the avatar, shows the link row only when a URL is long enough, fills the media area
	 * according to the message type, and sets the emoji-parsed text.
	 */
	public void setItem() {
		NoteHolder mNoteHolder = new NoteHolder();

		View layout = (View) findViewById(R.id.noteitem_view);

		mNoteHolder.tweets_ImagePhoto = (ImageView) layout
				.findViewById(R.id.note_comment_item_photo);

		mNoteHolder.tweets_Name = (TextView) layout
				.findViewById(R.id.note_comment_item_name);

		mNoteHolder.tweets_time = (TextView) layout
				.findViewById(R.id.note_comment_item_time);
		mNoteHolder.tweets_Videoview = (ImageView) layout
				.findViewById(R.id.note_comment_item_Image);
		mNoteHolder.tweets_Imageview_btn = (ImageView) layout
				.findViewById(R.id.note_comment_item_Image_btn);

		mNoteHolder.tweets_textView = (TextView) layout
				.findViewById(R.id.note_comment_item_tweets_textView);

		// 设置图片信息
		mNoteHolder.tweets_Image_Layout = layout
				.findViewById(R.id.note_comment_item_Image_Layout);
		mNoteHolder.tweets_Image_G_Layout = (RelativeLayout) layout
				.findViewById(R.id.note_comment_item_Image_G_Layout);
		viewImage_G = (View) inflater.inflate(R.layout.gallery, null);

		// The 3x3 ID table is flattened row by row, so the cell at row i and column j sits at
		// index i*3+j (row 1, column 2 gives 5).
		mNoteHolder.tweets_Imageview = new ImageView[9];
		int[][] viewImage_arrayID = {
				{ R.id.imageLine1_ImageView1, R.id.imageLine1_ImageView2,
						R.id.imageLine1_ImageView3 },
				{ R.id.imageLine2_ImageView1, R.id.imageLine2_ImageView2,
						R.id.imageLine2_ImageView3 },
				{ R.id.imageLine3_ImageView1, R.id.imageLine3_ImageView2,
						R.id.imageLine3_ImageView3 }

		};
		for (int i = 0; i < viewImage_arrayID.length; i++) {
			for (int j = 0; j < viewImage_arrayID[i].length; j++) {
				mNoteHolder.tweets_Imageview[i * 3 + j] = (ImageView) viewImage_G
						.findViewById(viewImage_arrayID[i][j]);
			}
		}
		String strname;
		User_Information noteuser = mcomment.getNotUser();
		// 有称呼时按界面语言显示中文或英文称呼
    	if (noteuser.getNameS() != null && !noteuser.getNameS().equals("")) {
    		if (context.getString(R.string.language_cn).equals("cn")) {
    			strname = noteuser.getNameS() + " ("
						+ noteuser.getUserCallcn() + ") :";
            	} else {
            		strname =  noteuser.getNameS() + " ("
        					+ noteuser.getUserCallen() + ") :";
            	}
		} else {
			strname = noteuser.getName() + " : ";
		}
		User_shar_http User_shar_http = mcomment.getUserHttp();
		// The link row appears only when the trimmed URL is longer than six characters; its tag
		// holds the URL that gotoLinke reads back when the row is tapped.
		if (User_shar_http != null
				&& User_shar_http.getUrlString().trim().length() > 6) {
			Log.d(TAG, "getUrlString=" + User_shar_http.getUrlString());
			 View view_url = layout.findViewById(R.id.note_comment_item_url_Layout);
			 view_url.setTag(User_shar_http.getUrlString());
			layout.findViewById(R.id.note_comment_item_url_Layout)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoLinke(v) ;

				}
			});
			TextView url_text = (TextView) layout.findViewById(R.id.note_comment_item_url_textView);
			url_text.setVisibility(View.VISIBLE);
			url_text.setText(Html.fromHtml("<u>" + User_shar_http.getTextString() + "</u>"));
		} else {
			layout.findViewById(R.id.note_comment_item_url_textView).setVisibility(
					View.GONE);
		}

		mNoteHolder.tweets_Name.setText(strname);
		mNoteHolder.tweets_time
				.setText(School
						.transform2(
								context,
								mcomment.getUser_SendMessage()
										.getUser_tweet().getTime()));

		imageloader.DisplayImage(noteuser.getUser_Image()
				.getUrl(), mNoteHolder.tweets_ImagePhoto);

		mNoteHolder.tweets_ImagePhoto
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gotoPhoto();
					}
				});
		
	WindowManager windowManager = getWindowManager();  
		DisplayMetrics dm = new DisplayMetrics();  
		windowManager.getDefaultDisplay().getMetrics(dm);  
		// 可用宽度：屏幕宽度减去 110dp，再换算回像素
		float w = DensityUtil.px2dip(context, dm.widthPixels)-110;
			 w = DensityUtil.dip2px(context, w);
			 float dip = DensityUtil.dip2px(context, 1) ;
		// Type 2 hides the media area, types 3 and 5 show a video thumbnail, types 1 and 4 show
		// the image grid, and any other type leaves the layout untouched.
		switch (mcomment.getUser_SendMessage().getType()) {
		case 2:
			mNoteHolder.tweets_Image_Layout.setVisibility(View.GONE);
			break;
		case 3:
		case 5: {
			//设置视频
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					(int) w, (int) (w));
			mNoteHolder.tweets_Image_Layout.setLayoutParams(p);
			mNoteHolder.tweets_Image_G_Layout.setVisibility(View.GONE);
			mNoteHolder.tweets_Image_Layout.setVisibility(View.VISIBLE);

			if (mcomment.getNotUser_tweets().getTweet_VideoBit() != null) {
				mNoteHolder.tweets_Videoview.setVisibility(View.VISIBLE);
				mNoteHolder.tweets_Imageview_btn
						.setVisibility(View.VISIBLE);

				imageloader
						.DisplayImage(mcomment.getNotUser_tweets()
								.getTweet_VideoBit().getUrl(),
								mNoteHolder.tweets_Videoview);

				mNoteHolder.tweets_Imageview_btn
						.setImageResource(R.drawable.play);
				mNoteHolder.tweets_Imageview_btn
						.setScaleType(ImageView.ScaleType.CENTER);

				mNoteHolder.tweets_Imageview_btn
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								 gotoVideo();
							}
						});
				
			}

			break;
		}
		case 4:
		case 1: {
			mNoteHolder.tweets_Image_G_Layout.setVisibility(View.VISIBLE);
				// Rows are the image count divided by 3, rounded up: 5 images give 5/3 = 1 plus 1
				// for the remainder, so 2 rows.
				int Line = mcomment.getNotUser_tweets().getTweet_Image()
						.size() / 3;
				if (mcomment.getNotUser_tweets().getTweet_Image().size() % 3 != 0) {
					Line++;
				}
			RelativeLayout.LayoutParams p;
			LinearLayout.LayoutParams pI;
			// One image fills w by w, two share one row at half width, and three or more use
			// thirds. With w = 750 and dip = 3, five images get a container 2*750/3+3 = 503 px
			// tall and cells (750-18)/3 = 244 px square, with one dip of margin on the sides and
			// bottom.
			if (mcomment.getNotUser_tweets().getTweet_Image().size() == 1) {
				p = new RelativeLayout.LayoutParams((int) w, (int) (w+ dip));
				pI = new LinearLayout.LayoutParams((int) w, (int) w);			
			}else if (mcomment.getNotUser_tweets().getTweet_Image().size() == 2) {
				p = new RelativeLayout.LayoutParams((int) w, (int) (w / 2.0f + dip));
				pI = new LinearLayout.LayoutParams((int) (w - 4.0f* dip) / 2, (int) (w - 4.0f * dip) / 2);
				pI.setMargins((int)dip, 0, (int)dip, (int)dip);
			} else {
				p = new RelativeLayout.LayoutParams( (int) w, (int) (Line * w / 3.0f+dip ));			
				pI = new LinearLayout.LayoutParams( (int) (w - 6.0f * dip) / 3,
						 (int) (w - 6.0f *dip)/ 3);
				pI.setMargins((int)dip, 0, (int)dip, (int)dip);
			}
			// The gallery is attached only in this branch, which is why the video branch hides the
			// grid container instead of emptying it.
			mNoteHolder.tweets_Image_G_Layout
					.addView(viewImage_G);
			mNoteHolder.tweets_Image_Layout
					.setLayoutParams(p);
			mNoteHolder.tweets_Image_G_Layout
					.setVisibility(View.VISIBLE);
			mNoteHolder.tweets_Image_Layout
					.setVisibility(View.VISIBLE);

			for (int i = 0; i < mcomment.getNotUser_tweets()
					.getTweet_Image().size(); i++) {

				// Images whose URL lacks "http" are skipped and their cells keep the layout's own
				// visibility. Index i is still the position in the full list, so it matches the
				// photosList that gotoImage builds from every image.
				if (mcomment.getNotUser_tweets().getTweet_Image()
						.get(i).getUrl().indexOf("http") != -1) {
					mNoteHolder.tweets_Imageview[i]
							.setVisibility(View.VISIBLE);
					mNoteHolder.tweets_Imageview[i]
							.setLayoutParams(pI);

					imageloader
							.DisplayImage(
									mcomment.getNotUser_tweets()
											.getTweet_Image()
											.get(i).getUrl(),

									mNoteHolder.tweets_Imageview[i]);
					// 设置图片Scale
						mNoteHolder.tweets_Imageview[i]
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// 保存图片的位置
					mNoteHolder.tweets_Imageview[i].setTag(i+"");
					
					 mNoteHolder.tweets_Imageview[i].setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int i = 0;
									try{
										// A tag that does not parse leaves i at 0, so the viewer
										// opens at the first image.
										i = Integer.parseInt(v.getTag().toString());
									}catch(Exception e){}
									gotoImage(i);
								}
							});	

				}
				 
			}
							
			mNoteHolder.tweets_Videoview.setVisibility(View.GONE);
			mNoteHolder.tweets_Imageview_btn
					.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}

		// The text is emoji-parsed once and kept in a final local, so the long-click copy dialog
		// gets exactly the string that was parsed for display.
		final String strtext = EmojiParser.getInstance(context).parseEmoji(
				mcomment.getUser_SendMessage().getUser_tweet().getTweetString());
		mNoteHolder.tweets_textView.setText(ParseMsgUtil.convetToHtml(strtext,
				context));

		mNoteHolder.tweets_textView
				.setOnLongClickListener(new View.OnLongClickListener() {  
		            @Override  
		            public boolean onLongClick(View v) {  
		            	doCopyAction(strtext);
		                // Returning false leaves the long click unconsumed, so other long-click
		                // handling on the view still runs after the dialog opens.
		                return false;  
		            }});
	}

	public void gotoLinke(View v) {
		String msg1 = (String) v.getTag();

		if (Patterns.WEB_URL.matcher(msg1).matches()) {
			if (msg1.indexOf("http") == -1) {
				msg1 = "http://" + msg1;
			}

			Intent intent1 = new Intent(this, WebPageActivity.class);
			intent1.putExtra("url", msg1);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
		} else {
			School.showToast(context,
					getString(R.string.url_error));
		}
		
	}

	public void gotoVideo() {
		// 用系统播放器打开视频
		String urlString = mcomment.getNotUser_tweets()
				.getTweet_Video_Url();
		Uri parse = Uri.parse(urlString);

		Intent intentP = new Intent(Intent.ACTION_VIEW);
		intentP.setDataAndType(parse, "video/*");
		startActivity(intentP);

	}

	/**
	 * Refills the shared School.photosList with the display URL of every image in the post, then
	 * starts ImageDetails2Activity at the tapped index; the list must be filled before
	 * startActivity because the viewer reads it from there.
	 */
	public void gotoImage(int position) {
		if (School.photosList == null) {
			School.photosList = new ArrayList<String>();
				} else {
			School.photosList.clear();
		}
		ArrayList<DataBitmap> array = mcomment.getNotUser_tweets().getTweet_Image();
		for (int i = 0; i < array.size(); i++) {
			School.photosList.add(array.get(i).getUrl_Show());
		}
		Intent intentP = new Intent();
		intentP.setClass(this, ImageDetails2Activity.class);
		intentP.putExtra("image_position", position);
		intentP.putExtra("Shar_I", 2);
		startActivity(intentP);
		
	}

	/**
	 * An avatar URL that is empty or lacks "http" returns before anything changes; otherwise
	 * photosList is replaced by that single URL and the viewer opens at index 0.
	 */
	public void gotoPhoto() {
		// 查看头像大图
		String urlString = mcomment.getNotUser()
				.getUser_Image().getUrl_Show();
		if (urlString.equals("") || urlString.indexOf("http") == -1) {
			return;
		}
				if (School.photosList == null) {
					School.photosList = new ArrayList<String>();
				} else {
					School.photosList.clear();
				}
				School.photosList.add(urlString);
				Intent intentP = new Intent();
				intentP.setClass(this, ImageDetails2Activity.class);
				intentP.putExtra("image_position", 0);
				intentP.putExtra("Shar_I", 0);
				startActivity(intentP);
				
	}

	public void mbtnback(View v) {
		this.mcomment = null;
		this.imageloader = null;
		finish();
	}

	 /* 再次分享 */
	 public void againShare(View v) {
	 Log.e(TAG, "againShare:");
	 // Reset to 0 first, so type 2 and unknown types keep 0 while images set 1 and video sets 3.
	 DataMessage_User.tyel = 0;
	 Bundle b = new Bundle();
	 int tyle = mcomment.getUser_SendMessage().getType();
	 b.putInt("tyle", tyle);
	 b.putString("msgid", mcomment.getFID());
	 b.putString("title", title);
	 b.putString("msg", mcomment.getUser_SendMessage().getUser_tweet()
	 .getTweetString());
	 User_shar_http User_shar_http = mcomment.getUserHttp();
	 if (User_shar_http != null
	 && User_shar_http.getUrlString().trim().length() > 6) {
	 b.putString("urllink", User_shar_http.getUrlString());
	 b.putString("urltext", User_shar_http.getTextString());
	 } else {
	 b.putString("urllink", "");
	 b.putString("urltext", "");
	 }
	 switch (tyle) {
	 case 1:
	 case 4: {
	 ArrayList<DataBitmap> list=mcomment.getNotUser_tweets().getTweet_Image();
	 for(int i = 0 ; i < list.size() ;i ++){
	 if(list.get(i).getUrl().indexOf("http")!=-1){
	 // Keys take the image's list index, so skipping a non-http URL leaves a gap; for example pic0
	 // and pic2 with no pic1.
	 b.putString("pic" + i,list.get(i).getUrl());
	 }
	 }
	 DataMessage_User.tyel =1;
	 break;
	 }
	 case 3:
	 case 5: {
	 DataBitmap  mData=mcomment.getNotUser_tweets().getTweet_VideoBit();
	 String videourl=mcomment.getNotUser_tweets().getTweet_Video_Url();
	 // Without a thumbnail both video keys are sent as empty strings, even when a video URL
	 // exists.
	 if (mData != null) {
		 b.putString("videoimg_url", mData.getUrl());
		 b.putString("video_url", videourl);
	 } else {
	 b.putString("videoimg_url", "");
	 b.putString("video_url", "");
	 }
	 DataMessage_User.tyel = 3;
	 break;
	 }
	 }
	
	 Intent i = new Intent(this, NoteShar2Activity.class);
	 i.putExtra("selecte", b);
	 startActivity(i);
	 finish();	 
	
	 }

	/**
	 * Holds the views looked up once in setItem so the type branches can reach them;
	 * tweets_Imageview are cells of the separately inflated gallery layout, not of the activity
	 * layout.
	 */
	class NoteHolder {
		ImageView tweets_ImagePhoto;

		TextView tweets_Name, tweets_time;
		// 图片或视频
		View tweets_Image_Layout;
		RelativeLayout tweets_Image_G_Layout;
		ImageView tweets_Videoview;
		ImageView tweets_Imageview_btn;
		TextView tweets_textView;
		ImageView[] tweets_Imageview;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A positive School.newList on return closes this screen, so it never stays over a list
		// that has changed.
		if (School.newList > 0) {
			finish();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Each Flurry session started here is ended in onStop, so the two calls pair up over the
        // visible lifetime.
        FlurryAgent.onStartSession(this,DataMessage_User.FlurryKey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

	/**
	 * Shows the text in a dialog whose copy button puts it on the clipboard as plain text; cancel
	 * only dismisses.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void doCopyAction(final String text) {
    	/* 显示复制对话框 */
			final AlertDialog.Builder buildercopy = new AlertDialog.Builder(
			 		                	context);
						buildercopy.setMessage(text);
						buildercopy.setPositiveButton(
								getString(R.string.copy),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface mdialog,
											int which) {
											ClipboardManager clipboardManager = (ClipboardManager) context
													.getSystemService(Context.CLIPBOARD_SERVICE);
											assert (clipboardManager != null);
											ClipData clipdata = ClipData
													.newPlainText(null, text);
											clipboardManager
													.setPrimaryClip(clipdata);
											
														if (clipboardManager.hasPrimaryClip()) {
												clipboardManager.getPrimaryClip()
												.getItemAt(0).getText();
										} 
									}
								});

						buildercopy.setNegativeButton(
								getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										
									}
								});
						buildercopy.create().show();
    }
}
