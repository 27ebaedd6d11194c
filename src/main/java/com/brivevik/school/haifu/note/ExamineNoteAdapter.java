/*
 * Binds each User_comment in a list to a row of the item_exanimenote layout. The row shows the
 * author's avatar, name and status, an optional link, review buttons and the post's text plus
 * either an image grid or a video thumbnail. getView inflates a row once, caches its child views
 * in a TTItemHolder on the row's tag, and rebinds them on every call; setTweets then lays out the
 * media. Button, link and row taps go to the EListener set by setELisenter. Image and video taps
 * call ExamineNoteActivity directly, so the adapter must be created from that activity.
 */
package com.brivevik.school.haifu.note;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.ExamineNoteActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.LineParser;

public class ExamineNoteAdapter extends BaseAdapter {
	/**
	 * Layout inflated for each new row; the view IDs below must all exist in it or in the gallery
	 * layout.
	 */
	final int LayoutID = R.layout.item_exanimenote;
	private Context mcontext;
	private LayoutInflater inflater;
	/**
	 * Shared with the hosting ExamineNoteActivity, so avatar, image and thumbnail loads go through
	 * one loader.
	 */
	ImageLoader imageloader;

	/**
	 * Application object, read for userst, which decides which review buttons a row gets.
	 */
	School School_2;
	private LineParser formatter;
	/**
	 * Backing list; setList stores the caller's list itself, so the adapter and the caller see the
	 * same entries.
	 */
	public List<User_comment> arraylist;

	// 錄插件ID, imageViwe
	private int[] ImageView_ID = { R.id.note_item_tweets_ImageView1 };
	// 頭相,名字
	private int[][] face_ID = { { R.id.note_item_face_photo1, R.id.note_item_face1 },
			{ R.id.note_item_face_photo2, R.id.note_item_face2 },
			{ R.id.note_item_face_photo3, R.id.note_item_face3 },
			{ R.id.note_item_face_photo4, R.id.note_item_face4 },
			{ R.id.note_item_face_photo5, R.id.note_item_face5 },
			{ R.id.note_item_face_photo6, R.id.note_item_face6 } };
	// 回復,文字,日期,圖片
	private int[][] comment_ID = { { R.id.note_item_comment_text1, R.id.note_item_comment_time1, R.id.note_item_comment_photo1 },
			{ R.id.note_item_comment_text2, R.id.note_item_comment_time2, R.id.note_item_comment_photo2 },
			{ R.id.note_item_comment_text3, R.id.note_item_comment_time3, R.id.note_item_comment_photo3 }, };
	
	/**
	 * 3x3 grid of image view IDs inside the gallery layout, flattened row-major into holder slots
	 * 0 to 8.
	 */
	int[][] viewImage_arrayID={{R.id.imageLine1_ImageView1, R.id.imageLine1_ImageView2, R.id.imageLine1_ImageView3},
			{R.id.imageLine2_ImageView1, R.id.imageLine2_ImageView2, R.id.imageLine2_ImageView3},
			{R.id.imageLine3_ImageView1, R.id.imageLine3_ImageView2,R.id. imageLine3_ImageView3}};
	

	/**
	 * Usable media width in pixels, computed lazily from the parent's width on the first getView
	 * where it is still not positive, then reused for every row.
	 */
	int w = -1;
	/**
	 * Starts as a no-op implementation, so the click handlers below can call it without a null
	 * check.
	 */
	EListener listener;

	/**
	 * Callbacks for row actions; each button handler passes the tapped view, whose tag carries the
	 * row's User_comment (or the URL string for link clicks).
	 */
	public interface EListener {
		public void OnOKClick(View v);

		public void OnCannelClick(View v);

		public void OnDeleteClick(View v);

		public void OnTextClick(View v);

		public void OnLinkeClick(View v);
		
		public void OnItemLayoutClick(View v,int position);
	}

	/**
	 * A null argument installs a no-op listener instead, keeping the non-null rule that getView's
	 * click handlers rely on.
	 */
	public void setELisenter(EListener Listener) {
		if (Listener != null) {
			this.listener = Listener;
		} else {
			this.listener = new EListener() {
				public void OnOKClick(View v) {
				}

				public void OnCannelClick(View v) {
				}

				public void OnDeleteClick(View v) {
				}

				public void OnTextClick(View v) {
				}

				public void OnLinkeClick(View v) {
				}
				
				public void OnItemLayoutClick(View v,int position) {
					
				}
			};
		}

	}

	/**
	 * The context must be an Activity, to get the inflater, and an ExamineNoteActivity, to share
	 * its image loader; any other context fails the cast.
	 */
	public ExamineNoteAdapter(Context context, ArrayList<User_comment> arrayList) {
		this.mcontext = context;
		inflater = ((Activity) context).getLayoutInflater();
		School_2 = (School) context.getApplicationContext();
		this.arraylist = new ArrayList<User_comment>();
		setList(arrayList);
		this.imageloader = ((ExamineNoteActivity) mcontext).imageloader;
		
		this.listener = new EListener() {
			public void OnOKClick(View v) {
			}

			public void OnCannelClick(View v) {
			}

			public void OnDeleteClick(View v) {
			}

			public void OnTextClick(View v) {
			}

			public void OnLinkeClick(View v) {
			}
			
			public void OnItemLayoutClick(View v,int position) {
				
			}
		};
		
	}

	/**
	 * Stores the reference, so later changes the caller makes to the list show up here after
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<User_comment> array) {
		this.arraylist = array;
	}

	/**
	 * Clears the shared list, which also empties the caller's list passed to setList.
	 */
	public void clearList() {
		this.arraylist.clear();
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	/**
	 * Returns the position as a boxed Integer, not the User_comment.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int in_post = position;
		if (arraylist != null) {
			final TTItemHolder ViewHolder;
			// A recycled view without a holder tag is treated like a new one and re-inflated.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(LayoutID, null);
				ViewHolder = new TTItemHolder();
				// 頭相區塊(頭相,學校名子,身分,筆數)

				ViewHolder.itemlayout=convertView.findViewById(R.id.note_item_tweets_top_Layout);	
				ViewHolder.tweets_ImagePhoto = (ImageView) convertView.findViewById(R.id.note_item_photo);
				ViewHolder.tweets_Name = (TextView) convertView.findViewById(R.id.note_item_photo_name);
				ViewHolder.tweets_Status = (TextView) convertView.findViewById(R.id.note_item_photo_status);
				
				
				ViewHolder.tweets_time= (TextView) convertView.findViewById(R.id.note_item_time);
				

				ViewHolder.tweets_Imageview=new ImageView[ImageView_ID.length];
				//圖片區域
				ViewHolder.tweets_image_Layout=convertView.findViewById(R.id.note_item_tweets_image_Layout);
				ViewHolder.tweets_Image_G_Layout=(RelativeLayout) convertView.findViewById(R.id.note_item_Image_G_Layout);
				// The 3x3 gallery is inflated separately and added to the image container below,
				// so each new row gets its own nine image views.
				View viewImage_G=inflater.inflate(R.layout.gallery, null);
				ViewHolder.tweets_Imageview=new ImageView[9];
				for(int i=0;i<viewImage_arrayID.length;i++)
				{
					for(int j=0;j<viewImage_arrayID[i].length;j++)
					{
						// Row i, column j maps to slot i*3+j, e.g. the second row's first view
						// lands in slot 3.
						ViewHolder.tweets_Imageview[i*3+j]=((ImageView) viewImage_G .findViewById(viewImage_arrayID[i][j]));
					}
				}
				
				
				
				ViewHolder.tweets_Videoview=(ImageView) convertView.findViewById(R.id.note_item_tweets_ImageView1);			
				ViewHolder.tweets_text_Layout=convertView.findViewById(R.id.note_item_tweets_Layout);
				ViewHolder.tweets_textB_Layout=convertView.findViewById(R.id.note_item_tweets_end1);
				ViewHolder.tweets_textView=(TextView) convertView.findViewById(R.id.note_item_tweets_textView);
				ViewHolder.tweets_ImageButton=(ImageView) convertView.findViewById(R.id.note_item_tweets_ImageButton);			
				//按鈕
				ViewHolder.btn1=(Button) convertView.findViewById(R.id.note_item_send);
				ViewHolder.btn2=(Button) convertView.findViewById(R.id.note_item_delete);
				ViewHolder.tweets_Name.setVisibility((View.VISIBLE));
				ViewHolder.tweets_Status.setVisibility((View.VISIBLE));

				// Attaching the gallery here, only for new rows, keeps recycled rows from getting
				// a second copy.
				ViewHolder.tweets_Image_G_Layout.addView(viewImage_G);
				// Storing the holder on the row lets later calls for a recycled row skip all the
				// lookups above.
				convertView.setTag(ViewHolder);

			} else {
				ViewHolder = (TTItemHolder) convertView.getTag();
			}
			
			User_Information user_Information = arraylist.get(position).getNotUser();
			// 學校名子身分筆數
			if ((user_Information.getNameS() == null) || user_Information.getNameS().equals("")) {
				// Without a separate display name, the full name is expected in the form "Name
				// (role)". For "Name (role)", "(" is at 5 and ")" at 10, giving the name "Name"
				// (cut one character before "(") and the status "role".
				String tmpSN = user_Information.getName();
				// If the name has no "(" or ")", the index arithmetic here throws
				// StringIndexOutOfBoundsException.
				String tmp4 = tmpSN.substring(tmpSN.lastIndexOf("(") + 1, tmpSN.lastIndexOf(")"));
				String tmp5 = tmpSN.substring(0, tmpSN.lastIndexOf("(") - 1);
				ViewHolder.tweets_Name.setText(tmp5);
				ViewHolder.tweets_Status.setText(tmp4);

			} else {
				ViewHolder.tweets_Name.setText(user_Information.getNameS());
				// The localized language_cn string decides whether the Chinese or English title is
				// shown.
				if (mcontext.getString(R.string.language_cn).equals("cn"))
					ViewHolder.tweets_Status.setText(user_Information.getUserCallcn());
				else
					ViewHolder.tweets_Status.setText(user_Information.getUserCallen());

			}
			// 連結區
			User_shar_http http = arraylist.get(position).getUserHttp();
			// A URL of 6 or fewer non-blank characters counts as no link.
			if ((http == null) || (http.getUrlString().trim().length() <= 6)) {
				convertView.findViewById(R.id.note_item_url_textView).setVisibility(View.GONE);
			} else {
				View httpview = convertView.findViewById(R.id.note_item_url_Layout);
				// The URL travels as the view's tag so OnLinkeClick can read it from the tapped
				// view.
				httpview.setTag(http.getUrlString());
				convertView.findViewById(R.id.note_item_url_Layout).setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						listener.OnLinkeClick(v);
					}
				});
				TextView urltext = (TextView) convertView.findViewById(R.id.note_item_url_textView);
				urltext.setVisibility(View.VISIBLE);
				// Wrapping the link text in <u> and passing it through Html.fromHtml underlines
				// it.
				String tmpUrl = "<u>" + http.getTextString() + "</u>";

				urltext.setText(Html.fromHtml(tmpUrl));
			}

			// 按鈕
			if (this.School_2.userst == 1) {
				// For userst 1, flag 1 shows pass and fail buttons and flag 2 shows only the
				// reason button.
				switch (arraylist.get(position).getFlag()) {
				case 1:
					ViewHolder.btn1.setVisibility(View.VISIBLE);
					ViewHolder.btn1.setBackgroundResource(R.drawable.btn_e11);
					ViewHolder.btn1.setText("通过");
					// Each button's tag holds the row's User_comment so the listener knows which
					// entry was acted on.
					ViewHolder.btn1.setTag(arraylist.get(position));
					ViewHolder.btn1.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnOKClick(v);
						}
					});

					ViewHolder.btn2.setVisibility(View.VISIBLE);
					ViewHolder.btn2.setBackgroundResource(R.drawable.btn_e12);
					ViewHolder.btn2.setText("不通过");
					ViewHolder.btn2.setTag(arraylist.get(position));
					ViewHolder.btn2.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnCannelClick(v);
						}
					});

					break;
				case 2:
					ViewHolder.btn1.setVisibility(View.VISIBLE);
					ViewHolder.btn1.setBackgroundResource(R.drawable.btn_e13);
					ViewHolder.btn1.setText(R.string.examine_Reason_t);
					ViewHolder.btn1.setTag(arraylist.get(position));
					ViewHolder.btn1.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnTextClick(v);
						}
					});

					// The case 2 branch then falls through to default, which only breaks.
					ViewHolder.btn2.setText("");
					ViewHolder.btn2.setVisibility(View.GONE);
				default:
					break;
				}
			}

			// For userst 2, flag 1 shows a single delete button and flag 2 shows reason plus
			// delete.
			if (this.School_2.userst == 2) {
				switch (arraylist.get(position).getFlag()) {
				case 1:
					ViewHolder.btn1.setVisibility(View.VISIBLE);
					ViewHolder.btn1.setClickable(true);
					ViewHolder.btn1.setBackgroundResource(R.drawable.btn_e14);
					ViewHolder.btn1.setText(R.string.delete);
					ViewHolder.btn1.setTag(arraylist.get(position));
					ViewHolder.btn1.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnDeleteClick(v);
						}
					});
					ViewHolder.btn2.setVisibility(View.GONE);
					ViewHolder.btn2.setText(null);

					break;

				case 2:
					ViewHolder.btn1.setVisibility(View.VISIBLE);
					ViewHolder.btn1.setClickable(true);
					ViewHolder.btn1.setBackgroundResource(R.drawable.btn_e13);
					ViewHolder.btn1.setText(R.string.examine_Reason_t);
					ViewHolder.btn1.setTag(arraylist.get(position));
					ViewHolder.btn1.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnTextClick(v);
						}
					});

					ViewHolder.btn2.setVisibility(View.VISIBLE);
					ViewHolder.btn2.setClickable(true);
					ViewHolder.btn2.setBackgroundResource(R.drawable.btn_e14);
					ViewHolder.btn2.setText(R.string.delete);
					ViewHolder.btn2.setTag(arraylist.get(position));
					ViewHolder.btn2.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							listener.OnDeleteClick(v);
						}
					});
				default:
					break;

				}
			}
			
			// Recycled rows still hold the previous entry's bitmaps and sizes, so every media view
			// is cleared and hidden before setTweets binds the current one.
			ViewHolder.tweets_Videoview.setImageBitmap(null);
			ViewHolder.tweets_ImageButton.setImageBitmap(null);
			ViewHolder.tweets_image_Layout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// All nine slots start invisible; setTweets shows only as many as the post has images.
			for(int i=0;i<9;i++)
			{
				ViewHolder.tweets_Imageview[i].setVisibility(View.INVISIBLE);//先隱藏
				ViewHolder.tweets_Imageview[i].setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				ViewHolder.tweets_Imageview[i].setImageBitmap(null);//設置成空
			}
			
			System.gc();

			// Done once, since w keeps its value across rows; the parent's width is converted to
			// dp, reduced by 88 dp and converted back to pixels.
			if (w <= 0) {
				w = DensityUtil.px2dip(mcontext, parent.getWidth()) - 88;
				w = DensityUtil.dip2px(mcontext, w);
			}

			boolean isaddress = true;
			// An FID starting with "-" marks media to be read from local files or bitmaps; any
			// other FID loads from URLs. An empty FID makes substring throw.
			if (!arraylist.get(position).getFID().substring(0, 1).equals("-")) {
				isaddress = true;
			} else {
				isaddress = false;

			}
			
			// The final copy in_post keeps each row's own position for its click handler.
			ViewHolder.itemlayout.setOnClickListener(new OnClickListener() {

			

				@Override
				public void onClick(View v) {
					Log.d("ExamineNoteItemActivity", "in_post="+in_post);
					listener.OnItemLayoutClick(v,in_post);
				}
				
				

			});
			// One dp in pixels is passed as the gap used between grid images.
			setTweets(ViewHolder, arraylist.get(position), w, DensityUtil.dip2px(mcontext, 1.0F), position, isaddress);

		}
		return convertView;
	}

	/**
	 * Cache of one row's child views, stored as the row's tag so a recycled row can be rebound
	 * without findViewById.
	 */
	class TTItemHolder {
		
		View itemlayout;
		ImageView tweets_ImagePhoto;
		TextView tweets_Name, tweets_Status;
		TextView timeView;
		TextView tweets_time;
		ImageView[] tweets_Imageview;
		
		View tweets_image_Layout;
		RelativeLayout tweets_Image_G_Layout;
		ImageView tweets_Videoview;
		
		View tweets_text_Layout,tweets_textB_Layout;
		TextView tweets_textView;
		ImageView tweets_ImageButton;
		Button btn1,btn2;

	}

	/**
	 * Fills the avatar, time, text and media of a row whose views getView has already reset; w is
	 * the media width and dip the gap, both in pixels.
	 */
	public void setTweets(TTItemHolder holder, User_comment comment, int w, int dip, final int position, boolean isaddress) {
		final int post = position;
		User_Information user = comment.getNotUser();
		holder.tweets_ImagePhoto.setImageBitmap(null);

		// The avatar is fetched by URL only when it has no bitmap, an empty path and a non-empty
		// URL; otherwise it stays cleared.
		if (user.getUser_Image().getBitmap() == null) {
			if ((user.getUser_Image().getPath().equals("")) && !user.getUser_Image().getUrl().equals("")) {
				imageloader.DisplayImage(user.getUser_Image().getUrl(), holder.tweets_ImagePhoto);
			}
		}

		EmojiParser.getInstance(mcontext).parseEmoji(user.getName());

		// With no tweet, the time is left untouched and the text and media areas are hidden.
		if (comment.getNotUser_tweets() != null) {
			String date = School.transform3(mcontext, comment.getNotUser_tweets().getTime());
			holder.tweets_time.setText(date);
			String tweets_str = comment.getNotUser_tweets().getTweetString();
			// A blank tweet hides both text views and removes the background from the text end
			// layout.
			if (tweets_str.equals("") || (tweets_str.trim().length() <= 0)) {
				holder.tweets_textView.setVisibility(View.GONE);
				holder.tweets_text_Layout.setVisibility(View.GONE);
				holder.tweets_textB_Layout.setBackgroundDrawable(null);

			} else {
				holder.tweets_text_Layout.setVisibility(View.VISIBLE);
				holder.tweets_textView.setVisibility(View.VISIBLE);
				String str = EmojiParser.getInstance(mcontext).parseEmoji(tweets_str);
				holder.tweets_textView.setText(ParseMsgUtil.convetToHtml(str, mcontext));
			}

			// Types 1 and 4 show an image grid, 3 and 5 a video thumbnail, and any other type
			// hides all media.
			switch (comment.getUser_SendMessage().getType()) {
			default:
				holder.tweets_image_Layout.setVisibility(View.GONE);
				holder.tweets_Videoview.setVisibility(View.GONE);
				holder.tweets_ImageButton.setVisibility(View.GONE);
				break;

			case 1:
			case 4:
				// 判斷總圖片數量
				int ImageCount=comment.getNotUser_tweets().getTweet_Image().size();
				// 要求出幾行
				int Line=ImageCount/3;
				// The row count rounds up, e.g. 4 images give 4/3 = 1 plus 1 for the remainder, so
				// 2 rows.
				if((ImageCount%3)!=0)
				{
					Line++;
				}
				// Container größe
				RelativeLayout.LayoutParams paramsContainer;
				// 圖片像素
				LinearLayout.LayoutParams paramsImage;
				// With w = 900 and dip = 3, one image fills a 900x900 square inside a 900x903
				// container.
				if(ImageCount==1)
				{
					paramsContainer = new RelativeLayout.LayoutParams(
							w,w+ dip);
					paramsImage=new LinearLayout.LayoutParams(w, w);
				}else if(ImageCount==2)
				{
					// With w = 900 and dip = 3, each of two images is (900-6)/2 = 447 square, in a
					// 900x453 container, with a 3 pixel right and bottom margin.
					paramsContainer =new RelativeLayout.LayoutParams(
							w,w/2+ dip);
					paramsImage=new LinearLayout.LayoutParams((w-dip*2)/2, (w-dip*2)/2);
					paramsImage.setMargins(0, 0, dip, dip);
				}else
				{
					// With w = 900, dip = 3 and 5 images (2 rows), each image is (900-9)/3 = 297
					// square and the container is 900*2/3+3 = 603 tall.
					paramsContainer = new RelativeLayout.LayoutParams(
							w, w*Line / 3 +dip);
					paramsImage=new LinearLayout.LayoutParams((w-dip*3)/3, (w-dip*3)/3);
					paramsImage.setMargins(0, 0, dip, dip);
				}
				holder.tweets_image_Layout.setLayoutParams(paramsContainer);
				holder.tweets_image_Layout.setVisibility(View.VISIBLE);
				holder.tweets_ImageButton.setVisibility(View.INVISIBLE);
				// Only nine slots exist, so a post with more than nine images goes past the end of
				// the holder's array.
				for(int i=0;i<ImageCount;i++)
				{	
					holder.tweets_Imageview[i].setVisibility(View.VISIBLE);
					holder.tweets_Imageview[i].setLayoutParams(paramsImage);
				}
				holder.tweets_Image_G_Layout.setVisibility(View.VISIBLE);
				for(int i=0;i<ImageCount;i++)
				{
					DataBitmap dataBitmap=(DataBitmap) comment.getNotUser_tweets().getTweet_Image().get(i);
					// Remote posts load through the shared image loader; local posts are decoded
					// from their file path.
					if (isaddress) {
						imageloader.DisplayImage(dataBitmap.getUrl(), holder.tweets_Imageview[i]);						
					} else {
						File blogFile=new File(dataBitmap.getPath());
						holder.tweets_Imageview[i].setImageBitmap(ItemUrl.decodeFile(blogFile));
					}
					holder.tweets_Imageview[i].setScaleType(ScaleType.CENTER_CROP);
					// The slot index is stored as a string tag so the shared click handler knows
					// which image was tapped.
					holder.tweets_Imageview[i].setTag(""+i);
					holder.tweets_Imageview[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// If the tag can't be parsed, the tap falls back to image 0.
							int in_image=0;
							try {
								in_image=Integer.parseInt(v.getTag().toString());
							}catch (Exception e) {
							}
							((ExamineNoteActivity) mcontext).gotoImage(post,in_image);
						}
					});
				}
				
				break;

			case 3:
			case 5:
				// The video area is a w by w square.
				holder.tweets_image_Layout.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
				// Without a thumbnail the play button stays hidden and nothing is wired to open
				// the video.
				if (comment.getNotUser_tweets().getTweet_VideoBit() != null) {

					holder.tweets_image_Layout.setVisibility(View.VISIBLE);
					holder.tweets_ImageButton.setVisibility(View.VISIBLE);
					holder.tweets_Image_G_Layout.setVisibility(View.GONE);
					holder.tweets_Videoview.setScaleType(ScaleType.CENTER_CROP);
					if (isaddress) {
						imageloader.DisplayImage(comment.getNotUser_tweets().getTweet_VideoBit().getUrl(), holder.tweets_Videoview);
					} else {
						holder.tweets_Videoview.setImageBitmap(comment.getNotUser_tweets().getTweet_VideoBit().getBitmap());
					}
					holder.tweets_ImageButton.setImageResource(R.drawable.play);
					holder.tweets_ImageButton.setScaleType(ScaleType.CENTER);
					holder.tweets_ImageButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((ExamineNoteActivity) mcontext).gotoVideo(post);
						}
					});

				}
				// The thumbnail view is shown even without a thumbnail; getView already cleared
				// its bitmap, so it is empty then.
				holder.tweets_Videoview.setVisibility(View.VISIBLE);

				break;
				
			}
		} else {
			// Reached when the tweet is null: the media area and the text view are hidden, but the
			// time view keeps whatever it held before.
			holder.tweets_image_Layout.setVisibility(View.GONE);
			holder.tweets_textView.setVisibility(View.GONE);
		}
	}

}
