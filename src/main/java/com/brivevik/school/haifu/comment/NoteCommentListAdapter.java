/*
 * Feeds a list view that shows one note followed by its comments. Row 0 is built from the
 * activity's mcomment note with the first item layout, and each later row n is built from element
 * n-1 of arraylist with the second layout. Each getView call inflates a fresh row, fills it, and
 * sends clicks back to navigation and dialog methods on the owning NoteCommentListActivity, whose
 * mcomment, imageloader, isDelete and mPullDownView fields it reads directly. The note's media
 * area is chosen by its message type: image grid, video thumbnail, file link or nothing.
 */
package com.brivevik.school.haifu.comment;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brivevik.school.haifu.NoteCommentListActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_comment_litter;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteCommentListAdapter extends BaseAdapter{
	private NoteCommentListActivity mcontext;
	private LayoutInflater inflater;
	School school;
	/**
	 * Comment rows, shown at positions 1 to size after the note row; the list passed in is held by
	 * reference.
	 */
	public  List<User_comment_litter> arraylist;
	private NoteCommentListAdapter mythis;
	final int LayoutID1 = R.layout.item_notecomment1_litter;
	final int LayoutID2 = R.layout.item_notecomment2_litter;
	
	private int[][] image_line_ID = {
			{
				R.id.noteshow_item_face_photo1,R.id.noteshow_item_face1
			},
			{
				R.id.noteshow_item_face_photo2,R.id.noteshow_item_face2
			},
			{
				R.id.noteshow_item_face_photo3,R.id.noteshow_item_face3
			},
			{
				R.id.noteshow_item_face_photo4,R.id.noteshow_item_face4
			},
			{
				R.id.noteshow_item_face_photo5,R.id.noteshow_item_face5
			}
	};
	
	/**
	 * The empty list created first is replaced at once by setList, so the adapter ends up holding
	 * the caller's own list.
	 */
	public NoteCommentListAdapter(NoteCommentListActivity context ,ArrayList<User_comment_litter> data){
		inflater = context.getLayoutInflater();
		mcontext = context;
		school = (School)context.getApplicationContext();
		arraylist = new ArrayList<User_comment_litter>();
		setList(data);
		mythis = this;
	}
	/**
	 * Swaps the reference only; it does not notify observers itself.
	 */
	public void setList(ArrayList<User_comment_litter> array){
		arraylist = array;
	}
	@Override
	public int getCount() {
		// One extra row for the note header, so three comments give four rows.
		return arraylist.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view recycling: both branches inflate a new row on every call, which is why the
		// gallery below can be added to its container without removing an earlier one.
		if(position == 0){
			NoteCommentHolder holder = new NoteCommentHolder();
			convertView = inflater.inflate(LayoutID1,null);
			
			holder.tweets_file = convertView.findViewById(R.id.note_comment_item_f_layout);
			
			TextView btn_delete = (TextView)convertView.findViewById(R.id.note_comment_item_delete);
			
			holder.tweets_ImagePhoto = (ImageView)convertView.findViewById(R.id.note_comment_item_photo);
			holder.tweets_Name = (TextView)convertView.findViewById(R.id.note_comment_item_name);
			holder.tweets_time = (TextView)convertView.findViewById(R.id.note_comment_item_time);
			holder.tweets_Videoview = (ImageView)convertView.findViewById(R.id.note_comment_item_Image);
			holder.tweets_Imageview_btn = (ImageView)convertView.findViewById(R.id.note_comment_item_Image_btn);
			holder.tweets_textView = (TextView)convertView.findViewById(R.id.note_comment_item_tweets_textView);
			//显示单张图片和视频
			holder.tweets_Image_Layout = convertView.findViewById(R.id.note_comment_item_Image_Layout);
			//显示多张图片
			holder.tweets_Image_G_Layout = (RelativeLayout)convertView.findViewById(R.id.note_comment_item_Image_G_Layout);
			// Nine image views laid out in three rows, flattened into tweets_Imageview row by row:
			// row i, column j goes to index i*3+j, so the second row's first view lands at 3.
			View viewImage_G = inflater.inflate(R.layout.gallery,null);
			holder.tweets_Imageview = new ImageView[9];
			int[][] viewImage_arrayID = {
					{ R.id.imageLine1_ImageView1,R.id.imageLine1_ImageView2, R.id.imageLine1_ImageView3},
					{ R.id.imageLine2_ImageView1,R.id.imageLine2_ImageView2, R.id.imageLine2_ImageView3},
					{ R.id.imageLine3_ImageView1,R.id.imageLine3_ImageView2, R.id.imageLine3_ImageView3} 
			};
			for(int i=0;i<viewImage_arrayID.length;i++){
				for(int j=0;j<viewImage_arrayID[i].length;j++){
					holder.tweets_Imageview[(i*3 + j)] =(ImageView)viewImage_G.findViewById(viewImage_arrayID[i][j]);
				}
			}
			String strname;
			// Prefers NameS plus the user's call in the language chosen by the language_cn string,
			// so name S and call T give "S (T) :"; a null or empty NameS falls back to getName.
			if(mcontext.mcomment.getNotUser().getNameS() != null 
					&& !mcontext.mcomment.getNotUser().getNameS().equals("")){
				if(mcontext.getString(R.string.language_cn).equals("cn"))
					strname = mcontext.mcomment.getNotUser().getNameS()+" ("+
							mcontext.mcomment.getNotUser().getUserCallcn()+") :";
				else
					strname = mcontext.mcomment.getNotUser().getNameS()+" ("+
							mcontext.mcomment.getNotUser().getUserCallen()+") :";
					
			}else {
				strname = mcontext.mcomment.getNotUser().getName()+" : ";
			}
			
			/**连接部分*/
			User_shar_http http = mcontext.mcomment.getUserHttp();
			// A link is shown only when the trimmed URL is longer than six characters; the URL
			// travels on the layout's tag to gotoLinke, and the link text is underlined through
			// Html.fromHtml.
			if(http != null && http.getUrlString().trim().length() >6){
				View httpview = convertView.findViewById(R.id.note_comment_item_url_Layout);
				httpview.setTag(http.getUrlString());
				convertView.findViewById(R.id.note_comment_item_url_Layout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.gotoLinke(v);
					}
				});
				TextView urltext = (TextView)convertView.findViewById(R.id.note_comment_item_url_textView);
				urltext.setVisibility(View.VISIBLE);
				urltext.setText(Html.fromHtml("<u>"+http.getTextString()+"</u>"));
			}else {
				// Only the link text is hidden here; the link layout keeps its inflated state.
				convertView.findViewById(R.id.note_comment_item_url_textView).setVisibility(View.GONE);
			}
			
			holder.tweets_Name.setText(strname);
			holder.tweets_time.setText(School.transform2(mcontext,
					mcontext.mcomment.getUser_SendMessage().getUser_tweet().getTime()));
			mcontext.imageloader.DisplayImage(
					mcontext.mcomment.getNotUser().getUser_Image().getUrl(), 
					holder.tweets_ImagePhoto);
			holder.tweets_ImagePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is always 0 in this branch, so gotoPhoto receives 0 for the note's
					// author.
					mcontext.gotoPhoto(position);
				}
			});
			
			addgotoShowList(convertView);
			// The delete button appears only while the activity's isDelete flag is set, and it
			// opens the activity's dialog.
			if(mcontext.isDelete ){
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mcontext.ShowDialog(mcontext);
					}
				});
			}else{
				btn_delete.setVisibility(View.GONE);
			}
			//文件
			{
				// The file row starts hidden; only type 6 shows it again.
				holder.tweets_file.setVisibility(View.GONE);
			}
			// Media width: the pull-down view's width is taken into DensityUtil's dip unit,
			// reduced by 110 and converted back, so a width of 360 there becomes 250 before
			// conversion; dip below is one such unit, used for gaps.
			float w = DensityUtil.px2dip(mcontext, mcontext.mPullDownView.getWidth());
			
			w = w - 110;
			w = DensityUtil.dip2px(mcontext, w);
			
			float dip = DensityUtil.dip2px(mcontext, 1);
			//显示图片和视频
			switch (mcontext.mcomment.getUser_SendMessage().getType()) {
			case 1:
			case 4:
				//多张图片
			{
				holder.tweets_Image_G_Layout.setVisibility(View.VISIBLE);
				// Number of rows in the three-column grid, rounded up: five images give 5/3 = 1,
				// plus one for the remainder, so two rows.
				int Line = mcontext.mcomment.getNotUser_tweets().getTweet_Image().size()/3;
				if(mcontext.mcomment.getNotUser_tweets().getTweet_Image().size()%3 != 0) Line ++;
				LayoutParams params;
				android.widget.LinearLayout.LayoutParams paramsImage ;
				// Sizing by image count, with w = 300 and dip = 2: one image is 300x300 in a
				// 300x302 container; two get (300-8)/2 = 146 each in a 300x152 container; five get
				// (300-12)/3 = 96 each across two rows in a container 2*300/3+2 = 202 high. Zero
				// images fall to the last branch with zero rows, leaving a container only dip
				// high.
				if(mcontext.mcomment.getNotUser_tweets().getTweet_Image().size()==1){
					params= new LayoutParams((int)w, 
							(int)(w + dip));
					paramsImage = new android.widget.LinearLayout.LayoutParams((int)w, (int)w);
				}else if(mcontext.mcomment.getNotUser_tweets().getTweet_Image().size()==2) {
					params= new LayoutParams((int)w, 
							(int)(w/2 + dip));
					paramsImage = new android.widget.LinearLayout.LayoutParams((int)(w-4*dip)/2,(int)(w-4*dip)/2);
					paramsImage.setMargins((int)dip, 0, (int)dip, (int)dip);
				}else {
					params= new LayoutParams((int)w, 
							(int)((Line*w)/3 + dip));
					paramsImage = new android.widget.LinearLayout.LayoutParams((int)(w-6*dip)/3,(int)(w-6*dip)/3);
					paramsImage.setMargins((int)dip, 0, (int)dip, (int)dip);
				}
				
				holder.tweets_Image_G_Layout.addView(viewImage_G);
				// The computed size goes on the outer image layout, not on the grid container.
				holder.tweets_Image_Layout.setLayoutParams(params);
				holder.tweets_Image_G_Layout.setVisibility(View.VISIBLE);
    			holder.tweets_Image_Layout.setVisibility(View.VISIBLE);
    			// Index i goes straight into the nine-slot array, so a note must carry at most
    			// nine images; slots whose URL lacks "http" get no size, image or listener.
    			for(int i=0;i<mcontext.mcomment.getNotUser_tweets().getTweet_Image().size();i++){
    			
					if(((DataBitmap)mcontext.mcomment.getNotUser_tweets().getTweet_Image().get(i)).getUrl()
							.indexOf("http") != -1){
						holder.tweets_Imageview[i].setVisibility(View.VISIBLE);
						holder.tweets_Imageview[i].setLayoutParams(paramsImage);
						mcontext.imageloader.DisplayImage(
								((DataBitmap)mcontext.mcomment.getNotUser_tweets().getTweet_Image().get(i)).getUrl(),
								holder.tweets_Imageview[i]);
						holder.tweets_Imageview[i].setScaleType(ScaleType.CENTER_CROP);
						// The slot index rides on the tag; if it cannot be parsed back, t stays 0
						// and the first image opens.
						holder.tweets_Imageview[i].setTag(i+"");
						holder.tweets_Imageview[i].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int t = 0;
								try {
									t = Integer.parseInt(v.getTag().toString());
								} catch (Exception e) {
								}
								mcontext.gotoImage(position,t);
							}
						});
					}
    			}
    			// The grid replaces the single video view, so the thumbnail and play button are
    			// hidden.
    			holder.tweets_Videoview.setVisibility(View.GONE);
    			holder.tweets_Imageview_btn.setVisibility(View.GONE);
			}
				break;
			case 3:
			case 5:
				//视频
			{
				// Video uses a square w by w area and hides the grid; the thumbnail and play
				// button appear only when a video bitmap exists.
				LayoutParams params = new LayoutParams((int)w, (int)w);
				
    			holder.tweets_Image_Layout.setLayoutParams(params);
    			holder.tweets_Image_G_Layout.setVisibility(View.GONE);
    			holder.tweets_Image_Layout.setVisibility(View.VISIBLE);
    			if(mcontext.mcomment.getNotUser_tweets().getTweet_VideoBit() != null){
    				holder.tweets_Videoview.setVisibility(View.VISIBLE);
        			holder.tweets_Imageview_btn.setVisibility(View.VISIBLE);
        			mcontext.imageloader.DisplayImage(
							mcontext.mcomment.getNotUser_tweets().getTweet_VideoBit().getUrl(), 
							holder.tweets_Videoview);
        			holder.tweets_Imageview_btn.setImageResource(R.drawable.play);
        			holder.tweets_Imageview_btn.setScaleType(ScaleType.CENTER);
        			holder.tweets_Imageview_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mcontext.gotoVideo(position);
						}
					});
    			}
			}
				break;
			case 6:{
				// The file URL is kept on the tag and opened with an ACTION_VIEW intent; any
				// exception, such as no app able to handle it, is swallowed, so the tap then does
				// nothing.
				holder.tweets_file.setTag(mcontext.mcomment.getNotUser_tweets().getFile_Url());
				holder.tweets_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
							mcontext.startActivity(intent);
						} catch (Exception e) {}
						
					}
				});
				holder.tweets_file.setVisibility(View.VISIBLE);
				break;
			}
			case 2:
				//不显示
    			holder.tweets_Image_Layout.setVisibility(View.GONE);
				break;
			}
			// The copy action receives the emoji-parsed text, not the HTML built from it;
			// returning false leaves the long click unconsumed.
			String strtext = EmojiParser.getInstance(mcontext).
					parseEmoji(mcontext.mcomment.getUser_SendMessage().getUser_tweet().getTweetString());
			holder.tweets_textView.setText(ParseMsgUtil.convetToHtml(strtext,
					mcontext));
			holder.tweets_textView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mcontext.doCopyAction(strtext);
					return false;
				}
			});
			return convertView;
		}else if(arraylist != null && position < (arraylist.size()+1)){
			// Comment rows are offset by one because row 0 holds the note.
			User_comment_litter msg = arraylist.get(position-1);
			NoteCommentHolder holder = new NoteCommentHolder();
			convertView = inflater.inflate(LayoutID2,null);
			
			holder.tweets_time = (TextView)convertView.findViewById(R.id.note2_comment_item_time);
			holder.tweets_Name = (TextView)convertView.findViewById(R.id.note2_comment_item_tweets_nameView);
			holder.tweets_textView = (TextView)convertView.findViewById(R.id.note2_comment_item_tweets_textView);
			holder.tweets_ImagePhoto = (ImageView)convertView.findViewById(R.id.note2_comment_item_photo);
			convertView.setTag(holder);
			
			holder.tweets_time.setText(School.transform2(mcontext,msg.getCommentTime()));
			mcontext.imageloader.DisplayImage(msg.getNotUser().getUser_ImageSmall(),
					holder.tweets_ImagePhoto);
			
			if(msg.getNotUser().getNameS() != null 
					&& !msg.getNotUser().getNameS().equals("")){
				if(mcontext.getString(R.string.language_cn).equals("cn"))
					holder.tweets_Name.setText(msg.getNotUser().getNameS()+" ("+
							msg.getNotUser().getUserCallcn()+") :");					
				else 
					holder.tweets_Name.setText(msg.getNotUser().getNameS()+" ("+
							msg.getNotUser().getUserCallen()+") :");
			}else {
				holder.tweets_Name.setText(msg.getNotUser().getName()+" : ");
			}
			// Unlike the audio tap below, the avatar passes the raw row position, not position-1.
			holder.tweets_ImagePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mcontext.gotoPhoto(position);
				}
			});
			//显示文字和语音
			final String strtext;
			// Null or empty comment text marks a voice comment: an audio icon is drawn to the
			// right of the text view, and a tap plays element position-1 of arraylist through
			// gotoRedio.
			if(msg.getCommentText()!= null && !msg.getCommentText().equals("")){
				strtext = EmojiParser.getInstance(
						mcontext).parseEmoji(msg.getCommentText());
				holder.tweets_textView.setText(ParseMsgUtil.convetToHtml( strtext ,mcontext));
				holder.tweets_textView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mcontext.doCopyAction(strtext);
						return false;
					}
				});
			}else {
				holder.tweets_textView.setCompoundDrawablesWithIntrinsicBounds(null,null,
						this.mcontext.getResources().getDrawable(R.drawable.ico_audio1),null);
				holder.tweets_textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.gotoRedio(position -1);
					}
				});
			}
		
		}
		
		// Reached from the comment branch, or, when arraylist is null or position is out of range,
		// with the passed convertView returned untouched.
		return convertView;
	}
	
	/**
	 * Fills the note row's two counters from mcomment and wires their buttons; it is called only
	 * for row 0.
	 */
	public void addgotoShowList(View view){
		
		view.findViewById(R.id.note_comment_item_gotoshow_layout);
		int shownumb = mcontext.mcomment.getShowNumb();
		int phiznumb = mcontext.mcomment.getPhizNumb();
		TextView note_shownumb = (TextView)view.findViewById(R.id.note_comments_item_shownumb);
		TextView note_phiznumb = (TextView)view.findViewById(R.id.note_comments_item_phiznumb);
		note_shownumb.setText(shownumb+"");
		note_phiznumb.setText(phiznumb+"");
		
		View note_item_show_btn = view.findViewById(R.id.note_comments_item_show_btn);
		View note_item_phiz_btn = view.findViewById(R.id.note_comments_item_phiz_btn);
		
		// The show count rides on the button's tag; a tap calls isFindIt(0,2) only when that count
		// is non-zero, and a tag that fails to parse is ignored.
		note_item_show_btn.setTag(shownumb+"");
		note_item_show_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					int numb = Integer.parseInt(v.getTag().toString().trim());
					if(numb!=0)mcontext.isFindIt(0,2);
				} catch (Exception e) {
				}
			}
		});
		note_item_phiz_btn.setTag(phiznumb+"");
		// The phiz button calls isFindIt(0,3) whatever its count, and any exception is ignored.
		note_item_phiz_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				try {
					mcontext.isFindIt(0,3);
				} catch (Exception e) {}
			}
		});
	}
	
	
	
	/**
	 * Holds one row's views; row 0 fills all of them, while comment rows fill only the photo,
	 * name, time and text views.
	 */
	class NoteCommentHolder{
		ImageView tweets_ImagePhoto;
		TextView tweets_Name;
		TextView tweets_time;
		TextView tweets_textView;
		
		View tweets_Image_Layout;//单张图片显示的地方
		View tweets_file;//文件显示的地方
		RelativeLayout tweets_Image_G_Layout;//多张图片显示的地方
		
		ImageView 	tweets_Videoview;
		ImageView 	tweets_Imageview_btn;
		
		/**
		 * Nine grid cells indexed row by row as i*3+j.
		 */
		ImageView[]	tweets_Imageview;
		
	}

}
