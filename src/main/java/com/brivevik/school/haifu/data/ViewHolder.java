/*
 * Binds one entry of a List<User_comment> to the reused views of a note-list row. setTweets fills
 * the avatar, time, text and an attachment area picked by message type; setComments fills
 * counters, phiz faces and comment slots; setJurisdiction_Button wires the show-all and avatar
 * taps. The methods act on the holder argument and send taps back to the NoteActivity. Because
 * rows are recycled, many steps reset visibility, drawables or listeners before filling.
 */
package com.brivevik.school.haifu.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.NoteActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.note.NoteAdapter;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewHolder {
	/**
	 * Floor for decodeFile's downsampling: halving stops before either side would drop below it.
	 */
	private final int REQUIRED_BITMAP_SIZE = 400;
	private NoteActivity	mcontext;
	public View				tweets_text_Layout;
	public View				tweets_textB_Layout;
	public RelativeLayout	tweets_Image_G_Layout;
	public TextView			tweets_Status;
	public ImageView[]		tweets_Imageview;
	public ImageView		tweets_Videoview;
	public ImageView		tweets_ImageButton, tweets_ImagePhoto;
	public TextView			tweets_textView, tweets_Name, tweets_time;
	public View				tweets_image_Layout;
	public View		comment_list_layout, face_layout;
	public TextView		comments_showlist_btn;
	public View		commentbox_layout2;
	public TextView			comments_shownumb, comments_phiznumb, comments_commentnumb;
	public View 	note_item_show_btn, note_item_phiz_btn, note_item_comment_btn;
	public ImageView[] face;
	public TextView[] comment_text, comment_time;
	public ImageView[] comment_photo, face_photo;
	public View tweets_file;
	
	private NoteAdapter		mythis;

	/**
	 * The public view fields are not set here; the caller must assign them on the holder passed to
	 * the set methods, which dereference them without null checks.
	 */
	public ViewHolder(NoteActivity af, NoteAdapter anote) {
		this.mcontext = af;
		this.mythis = anote;
	};
	
	/**
	 * The show-all button appears only with more than three comments, labelled with the checkall
	 * string, the count, then the comments string; its tap calls isFindIt with postJ + 1, 0 and 1,
	 * as the comment button in setComments does, while the avatar tap passes postJ itself.
	 */
	public void setJurisdiction_Button(final ViewHolder holder, List<User_comment> note, USER_Jurisdiction user_jurisdiction, final int postJ){
		// ----- setting Button -------//
		User_comment get = note.get(postJ);
		int num = get.getCommentNumb();
		if (num > 3) {
			holder.comments_showlist_btn.setVisibility(View.VISIBLE);
			holder.comments_showlist_btn.setText(mcontext.getString(R.string.checkall)
						+ num + mcontext.getString(R.string.comments));

			holder.comments_showlist_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mcontext.isFindIt(postJ + 1, 0, 1);
					}
			});
		} else if (num > 0) {
			holder.comments_showlist_btn.setVisibility(View.GONE);
		} else {
			holder.comments_showlist_btn.setVisibility(View.GONE);
		}

		// ----- setting tweets photo
		holder.tweets_ImagePhoto.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mcontext.gotoPhoto(postJ);
			}
		});
	}
	
	/**
	 * display_w is the attachment width and display_d the spacing added below and between grid
	 * cells; isaddress loads images by URL through the image loader instead of decoding local
	 * files.
	 */
	public void setTweets(final ViewHolder holder, List<User_comment> note, int display_w, int display_d, final int post, boolean isaddress){
		// ----- setting content ----- //
		User_comment get = note.get(post);
		User_Information user = get.getNotUser();
		
		// Blanks the avatar first so a recycled view does not show the previous entry's picture; a
		// load starts only with no bitmap, an empty path and a non-empty URL.
		holder.tweets_ImagePhoto.setImageBitmap(null);
		if (user.getUser_Image().getBitmap() == null && user.getUser_Image().getPath().equals("") && !user.getUser_Image().getUrl().equals("")) {
			// user photo
			mcontext.imageloader.DisplayImage(user.getUser_Image().getUrl(), holder.tweets_ImagePhoto);
		}
		EmojiParser.getInstance(mcontext).parseEmoji(user.getName());
		
		if (get.getNotUser_tweets() != null) {
			holder.tweets_time.setText(School.transform3(mcontext, get.getNotUser_tweets().getTime()));
			String str = get.getNotUser_tweets().getTweetString();
			// Whitespace-only text counts as empty and hides both text containers.
			if (!str.equals("") && str.trim().length() > 0) {
				holder.tweets_text_Layout.setVisibility(View.VISIBLE);
				holder.tweets_textView.setVisibility(View.VISIBLE);
				
				str = EmojiParser.getInstance(mcontext).parseEmoji(str);
				holder.tweets_textView.setText(ParseMsgUtil.convetToHtml(str, mcontext));
			} else {
				holder.tweets_textView.setVisibility(View.GONE);
				holder.tweets_text_Layout.setVisibility(View.GONE);
				holder.tweets_textB_Layout.setBackgroundDrawable(null);
			}
			
			// show attachments by message type
			int messagetype = get.getUser_SendMessage().getType();
			// Types 1 and 4 show an image grid, 3 and 5 a video preview, 6 a file link; any other
			// type hides all attachment views.
			switch (messagetype) {
				// one image or many images
				case 1:
				case 4:
					// Rows of three, rounded up: 5 images give 5/3 = 1, plus 1 for the remainder,
					// so dl = 2.
					int d_image_count = get.getNotUser_tweets().getTweet_Image().size();
					int dl = d_image_count/3;
					if(d_image_count%3 != 0){
						dl += 1;
					}
					
					RelativeLayout.LayoutParams params;
					LinearLayout.LayoutParams paramsImage;
					// One image fills a display_w square, two share a row, three or more use
					// thirds. With display_w 300 and display_d 6: one image is 300x300 in a
					// 306-high area, two are 144x144 in 156, five are 94x94 in 300*2/3+6 = 206.
					if(d_image_count==1){
						params = new RelativeLayout.LayoutParams(display_w, display_w+(display_d));
						paramsImage = new LinearLayout.LayoutParams(display_w, display_w);
					}else if(d_image_count==2){
						params = new RelativeLayout.LayoutParams(display_w, (display_w / 2) + (display_d));
						paramsImage = new LinearLayout.LayoutParams(((display_w - (display_d*2)) / 2), ((display_w - (display_d*2)) / 2));
						paramsImage.setMargins(0, 0, display_d , display_d);
					}else{
						params = new RelativeLayout.LayoutParams(display_w, ((display_w*dl)/3) + (display_d));
						paramsImage = new LinearLayout.LayoutParams(((display_w - (display_d*3)) / 3), ((display_w - (display_d*3)) / 3));
						paramsImage.setMargins(0, 0, display_d , display_d);
					}
					holder.tweets_image_Layout.setLayoutParams(params);
					holder.tweets_image_Layout.setVisibility(View.VISIBLE);
					holder.tweets_ImageButton.setVisibility(View.INVISIBLE);
					
					// The image view array must hold at least d_image_count views or indexing
					// throws.
					for (int i = 0; i < d_image_count; i++) {
						holder.tweets_Imageview[i].setVisibility(View.VISIBLE);
						holder.tweets_Imageview[i].setLayoutParams(paramsImage);
					}
					holder.tweets_Image_G_Layout.setVisibility(View.VISIBLE);

					for (int i = 0; i < d_image_count; i++) {
						// Attach files
						DataBitmap data_Image = get.getNotUser_tweets().getTweet_Image().get(i);
						
						// Without isaddress the local file is decoded on this thread with
						// downsampling; an unreadable file leaves the view with no bitmap.
						if(isaddress){
							mcontext.imageloader.DisplayImage(data_Image.getUrl(), holder.tweets_Imageview[i]);
						}else{
							holder.tweets_Imageview[i].setImageBitmap(decodeFile(new File(data_Image.getPath())));
						}
						
						holder.tweets_Imageview[i].setScaleType(ScaleType.CENTER_CROP);

						// The index travels in the tag because the changing loop variable cannot
						// be captured by the listener; an unparsable tag falls back to image 0.
						holder.tweets_Imageview[i].setTag(i+"");
						holder.tweets_Imageview[i].setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								int i_tag = 0;
								try{
									i_tag = Integer.parseInt(v.getTag().toString());
								}catch(Exception e){}
								mcontext.gotoImage(post, i_tag);
							}
						});
					}
					holder.tweets_file.setVisibility(View.GONE);
					break;
				// video
				case 3:
				case 5:
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(display_w, display_w);
					holder.tweets_image_Layout.setLayoutParams(params1);
					
					// Preview, play icon and tap handler are set only when a preview object
					// exists; isaddress again chooses a URL load over the stored bitmap.
					if (get.getNotUser_tweets().getTweet_VideoBit() != null) {
						holder.tweets_image_Layout.setVisibility(View.VISIBLE);
						holder.tweets_ImageButton.setVisibility(View.VISIBLE);
						holder.tweets_Image_G_Layout.setVisibility(View.GONE);
						
						holder.tweets_Videoview.setScaleType(ScaleType.CENTER_CROP);
						
						if(isaddress){
							mcontext.imageloader.DisplayImage(get.getNotUser_tweets().getTweet_VideoBit().getUrl(), holder.tweets_Videoview);
						}else{
							holder.tweets_Videoview.setImageBitmap(get.getNotUser_tweets().getTweet_VideoBit().getBitmap());
						}
						
						holder.tweets_ImageButton.setImageResource(R.drawable.play);
						holder.tweets_ImageButton.setScaleType(ScaleType.CENTER);
						
						holder.tweets_ImageButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								mcontext.gotoVideo(post);
							}
						});
					}
					holder.tweets_Videoview.setVisibility(View.VISIBLE);
					holder.tweets_file.setVisibility(View.GONE);
					break;
				case 6:
					// The file URL rides in the tag and opens via ACTION_VIEW on tap; any failure,
					// such as no app to handle it, is swallowed.
					holder.tweets_file.setTag(get.getNotUser_tweets().getFile_Url());
					holder.tweets_file.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
							        mcontext.startActivity(intent);
								} catch (Exception e) { }
						} });
					
					holder.tweets_file.setVisibility(View.VISIBLE);
					holder.tweets_image_Layout.setVisibility(View.GONE);
					holder.tweets_Videoview.setVisibility(View.GONE);
					holder.tweets_ImageButton.setVisibility(View.GONE);
					break;
				default:
					holder.tweets_file.setVisibility(View.GONE);
					holder.tweets_image_Layout.setVisibility(View.GONE);
					holder.tweets_Videoview.setVisibility(View.GONE);
					holder.tweets_ImageButton.setVisibility(View.GONE);
					break;
			}
		} else {
			holder.tweets_image_Layout.setVisibility(View.GONE);
			holder.tweets_textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The three buttons call isFindIt with post + 1 and 0, differing in the last argument: 2 for
	 * show, 3 for phiz, 1 for comment. The outer comment box shows when either the comment or phiz
	 * count is positive.
	 */
	public void setComments(final ViewHolder holder, List<User_comment> note, final int post){
		// ----- setting content ----- //
		User_comment tw = note.get(post);
		int showNum = tw.getShowNumb();
		int phiNum = tw.getPhizNumb();
		int numb = tw.getCommentNumb();
		holder.comments_shownumb.setText(showNum + "");
		holder.comments_phiznumb.setText(phiNum + "");
		holder.comments_commentnumb.setText(numb + "");

		// ----- setting button
		holder.note_item_show_btn.setTag(showNum + "");
		// The show count is kept as a string tag; the tap does nothing when it is 0 or the tag
		// does not parse.
		holder.note_item_show_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int numb2 = Integer.parseInt(v.getTag().toString().trim());
					if (numb2 != 0)
						mcontext.isFindIt(post + 1, 0, 2);
				} catch (Exception e) {
				}
			}
		});

		holder.note_item_phiz_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mcontext.isFindIt(post + 1, 0, 3);
					}
		});

		holder.note_item_comment_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mcontext.isFindIt(post + 1, 0, 1);
					}
		});

		// Hides slots from phiNum onward before filling: with 5 slots and phiNum 2, indices 2 to 4
		// are hidden; if phiNum reaches the slot count nothing is hidden.
		for (int k = 0; k < (holder.face_photo.length - phiNum); k++) {
			holder.face_photo[k + phiNum].setVisibility(View.INVISIBLE);
		}
		
		for (int k = 0; k < (holder.face.length - phiNum); k++) {
			holder.face[k + phiNum].setVisibility(View.INVISIBLE);
		}
		// ----- setting phiz -----//
		if (phiNum > 0) {
			holder.face_layout.setVisibility(View.VISIBLE);
			int j = 0;
			// Fills slots in array order; null entries are skipped without using a slot and extras
			// past face_photo.length are ignored, so face must be at least that long.
			for (User_phiz_litter t : tw.getNotUser_tweets_phizArray()) {
				if (t != null && j < holder.face_photo.length) {
					holder.face_photo[j].setVisibility(View.VISIBLE);
					mcontext.imageloader.DisplayImage(t.getUser().getUser_ImageSmall(), holder.face_photo[j]);

					// Values 1 to 5 pick face1 to face5; any other value hides the face while the
					// avatar stays visible.
					if (t.getPhiz() == 1) {
						holder.face[j].setVisibility(View.VISIBLE);
						holder.face[j].setImageResource(R.drawable.face1);
					} else if (t.getPhiz() == 2) {
						holder.face[j].setVisibility(View.VISIBLE);
						holder.face[j].setImageResource(R.drawable.face2);
					} else if (t.getPhiz() == 3) {
						holder.face[j].setVisibility(View.VISIBLE);
						holder.face[j].setImageResource(R.drawable.face3);
					} else if (t.getPhiz() == 4) {
						holder.face[j].setVisibility(View.VISIBLE);
						holder.face[j].setImageResource(R.drawable.face4);
					} else if (t.getPhiz() == 5) {
						holder.face[j].setVisibility(View.VISIBLE);
						holder.face[j].setImageResource(R.drawable.face5);
					} else {
						holder.face[j].setVisibility(View.INVISIBLE);
						holder.face[j].setImageBitmap(null);
					}
					j = j + 1;
				}
			}
		} else {
			holder.face_layout.setVisibility(View.GONE);
		}
		
		// ----- setting comment -----//
		if (numb > 0) {
			holder.comment_list_layout.setVisibility(View.VISIBLE);
			
			// Slots below numb are shown and the rest hidden, but text, avatar and time are filled
			// only where the comment array has an entry at that index.
			for(int k=0;k<holder.comment_text.length;k++){
				if(k < numb){
					holder.comment_text[k].setVisibility(View.VISIBLE);
					holder.comment_time[k].setVisibility(View.VISIBLE);
					holder.comment_photo[k].setVisibility(View.VISIBLE);
				}else{
					holder.comment_text[k].setVisibility(View.GONE);
					holder.comment_time[k].setVisibility(View.GONE);
					holder.comment_photo[k].setVisibility(View.GONE);
					
				}
					
				ArrayList<User_comment_litter> array = tw.getNotUser_tweetsArray();
				if (k < array.size()) {
					// Removes an audio icon a recycled view may still carry from an earlier audio
					// comment.
					holder.comment_text[k].setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
								
					mcontext.imageloader.DisplayImage(array.get(k).getNotUser().getUser_ImageSmall(), holder.comment_photo[k]);
					
					String name;
					// A non-empty short name gets the call label in parentheses, Chinese or
					// English by whether the language_cn string resource equals "cn"; otherwise
					// the plain name is used.
					if(array.get(k).getNotUser().getNameS() != null && !array.get(k).getNotUser().getNameS().equals("")) {
						if(mcontext.getString(R.string.language_cn).equals("cn")){
							name = array.get(k).getNotUser().getNameS()+" ("+array.get(k).getNotUser().getUserCallcn()+")";
						}else{
							name = array.get(k).getNotUser().getNameS()+" ("+array.get(k).getNotUser().getUserCallen()+")";
						}
					} else {
						name = array.get(k).getNotUser().getName();
					}
					
					if(array.get(k).getType()==1){// Text Format
						String strtext = EmojiParser.getInstance(mcontext).parseEmoji(name+" : "+array.get(k).getCommentText());
						holder.comment_text[k].setText(ParseMsgUtil.convetToHtml(strtext, mcontext));
					}else{// Audio Format	
						// Audio comments show just the name and a colon, with the audio icon drawn
						// at the right of the text.
						String strname = EmojiParser.getInstance(mcontext).parseEmoji(name);
						
						holder.comment_text[k].setText(ParseMsgUtil.convetToHtml(strname, mcontext)+" : ");
						
						holder.comment_text[k].setCompoundDrawablesWithIntrinsicBounds(null, null, mcontext.getResources().getDrawable(R.drawable.ico_audio1), null);
					}
									
					holder.comment_time[k].setText(School.transform2(mcontext, array.get(k).getCommentTime()));
				}
			}
		}else{
			holder.comment_list_layout.setVisibility(View.GONE);
		}
		
		if(numb > 0 || phiNum > 0){
			holder.commentbox_layout2.setVisibility(View.VISIBLE);
		}else{
			holder.commentbox_layout2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A bounds-only pass reads the size, then a second pass decodes with a power-of-two
	 * inSampleSize; read errors return null instead of throwing.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			
			int scale = 1;
			
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;

			// Halves while both halves stay at least REQUIRED_BITMAP_SIZE: 1600x1200 becomes
			// 800x600 at scale 2, then stops as 600/2 < 400. Anything under 800 on either side
			// decodes at scale 1.
			while (true) {
				if (width_tmp / 2 < REQUIRED_BITMAP_SIZE || height_tmp / 2 < REQUIRED_BITMAP_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return b;
	}
}
