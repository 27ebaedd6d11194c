/*
 * Feeds a list of posts (User_comment items) into a list owned by NoteActivity, with one extra
 * header row at position 0 that shows the signed-in user's card and background image. Rows 1..n
 * show post n-1: getView builds or reuses a row through a ViewHolder, resets its recycled image
 * views, and fills in the name, status and link. It then hands the row to the holder's
 * setJurisdiction_Button, setTweets and setComments. The adapter reads the activity's PullDownView
 * width to size the header and the image area, and calls back into the activity for link taps,
 * photo picking and refresh.
 */
package com.brivevik.school.haifu.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.NoteActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.data.USER_Jurisdiction;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.data.ViewHolder;
import com.brivevik.school.haifu.widget.DensityUtil;
import com.brivevik.school.haifu.widget.PullDownView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.LineParser;

public class NoteAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	School School;
	User_Information User_Infotmation;
	private USER_Jurisdiction jurisdiction;// 用户权限
	/**
	 * Posts shown from row 1 on, so post k sits at adapter position k+1; setList only swaps the
	 * reference and does not notify the list view.
	 */
	public List<User_comment> arraylist;

	public void setList(ArrayList<User_comment> arraylist) {
		this.arraylist = arraylist;
	}

	final int LayoutID = R.layout.item_note;
	private int[] ImageView_ID = { R.id.note_item_tweets_ImageView1, };

	/**
	 * Six pairs of (photo view id, face view id); getView walks them in order and fills
	 * holder.face_photo and holder.face at the same index.
	 */
	private int[][] face_ID = { { R.id.note_item_face_photo1, R.id.note_item_face1 },
			{ R.id.note_item_face_photo2, R.id.note_item_face2 },
			{ R.id.note_item_face_photo3, R.id.note_item_face3 },
			{ R.id.note_item_face_photo4, R.id.note_item_face4 },
			{ R.id.note_item_face_photo5, R.id.note_item_face5 },
			{ R.id.note_item_face_photo6, R.id.note_item_face6 } };

	/**
	 * Three comment slots, each ordered text, time, photo; getView reads column 1 into
	 * comment_time, column 0 into comment_text and column 2 into comment_photo, so this column
	 * order must match those lookups.
	 */
	private int[][] comment_ID = { { R.id.note_item_comment_text1,
			R.id.note_item_comment_time1, R.id.note_item_comment_photo1, },
			{ R.id.note_item_comment_text2, R.id.note_item_comment_time2,
					R.id.note_item_comment_photo2, },
			{ R.id.note_item_comment_text3, R.id.note_item_comment_time3,
					R.id.note_item_comment_photo3, }, };

	/**
	 * Three rows of three ids in the gallery layout, flattened row by row into nine slots: row i1,
	 * column i2 lands at i1*3+i2, so the second row's first image is slot 3.
	 */
	int[][] viewImage_arrayID = {
			{ R.id.imageLine1_ImageView1, R.id.imageLine1_ImageView2,
					R.id.imageLine1_ImageView3 },
			{ R.id.imageLine2_ImageView1, R.id.imageLine2_ImageView2,
					R.id.imageLine2_ImageView3 },
			{ R.id.imageLine3_ImageView1, R.id.imageLine3_ImageView2,
					R.id.imageLine3_ImageView3 } };
	private LineParser formatter;

	/**
	 * Width in pixels handed to setTweets for the image area; -1 means not yet measured, and
	 * getView recomputes it while it is not positive.
	 */
	int w = -1;
	private PullDownView mPullDownView;
	private NoteActivity mactivity;

	/**
	 * Casts the context to Activity for the inflater and to NoteActivity for the pull-down view
	 * and callbacks, so any other context fails with ClassCastException. User_Infotmation must be
	 * non-null, and its jurisdiction is read only here, so row buttons keep the value from
	 * construction time.
	 */
	public NoteAdapter(Context context, User_Information User_Infotmation,
			ArrayList<User_comment> mData2) {
		this.mcontext = context;
		inflater = ((Activity) context).getLayoutInflater();
		School = (School) context.getApplicationContext();
		this.User_Infotmation = User_Infotmation;
		this.arraylist = new ArrayList<User_comment>();
		setList(mData2);
		jurisdiction = User_Infotmation.getJurisdiction();

		mactivity = ((NoteActivity) mcontext);
		mPullDownView = mactivity.mPullDownView;

		System.out.println("language_cn="
				+ mcontext.getString(R.string.language_cn));

	}

	/**
	 * Stores the time on the shared User_Information object, the same instance this adapter reads
	 * to build the header.
	 */
	public void setTime(String time) {
		User_Infotmation.setTime(time);

	}

	@Override
	public int getCount() {

		// One more than the post count, for the header row; an empty list still yields the header
		// alone.
		return arraylist.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the post; the post for a row is
		// arraylist.get(position - 1).
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The header is inflated fresh on every call and never tagged, so a recycled header that
		// reaches a post position fails the getTag() check below and gets a row layout instead.
		if (position == 0) {
			convertView = getItemView1(position, convertView);
		} else if (arraylist != null
				&& position < (arraylist.size() + 1)) {
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(LayoutID, null);
				holder = new ViewHolder(mactivity, this);

				holder.tweets_ImagePhoto = (ImageView) convertView
						.findViewById(R.id.note_item_photo);
				holder.tweets_Name = (TextView) convertView
						.findViewById(R.id.note_item_photo_name);
				holder.tweets_Status = (TextView) convertView
						.findViewById(R.id.note_item_photo_status);

				holder.tweets_time = (TextView) convertView
						.findViewById(R.id.note_item_time);
				// 端话图片
				holder.tweets_Imageview = new ImageView[ImageView_ID.length];
				holder.tweets_image_Layout = convertView
						.findViewById(R.id.note_item_tweets_image_Layout);

				holder.tweets_file = convertView
						.findViewById(R.id.note_item_f_layout);
				/**-------------------------------图片-----------------------------**/
				holder.tweets_Image_G_Layout = (RelativeLayout) convertView.findViewById(R.id.note_item_Image_G_Layout);
				
				// The 3x3 gallery is inflated separately and attached to tweets_Image_G_Layout
				// only when a new row is built, so a reused row already carries its gallery.
				View viewImage_G=inflater.inflate(R.layout.gallery, null);
				holder.tweets_Imageview = new ImageView[9];
				for (int i1 = 0; i1 < viewImage_arrayID.length; i1++) {
					for (int i2 = 0; i2 < viewImage_arrayID[i1].length; i2++) {
						holder.tweets_Imageview[i1 * 3 + i2] = (ImageView) viewImage_G
								.findViewById(viewImage_arrayID[i1][i2]);
					}
				}
				/**-------------------------------一张图片-----------------------------**/
				holder.tweets_Videoview = (ImageView) convertView
						.findViewById(ImageView_ID[0]);

				holder.tweets_text_Layout = convertView
						.findViewById(R.id.note_item_tweets_Layout);
				holder.tweets_textB_Layout = convertView
						.findViewById(R.id.note_item_tweets_end1);

				holder.tweets_textView = (TextView) convertView
						.findViewById(R.id.note_item_tweets_textView);
				holder.tweets_ImageButton = (ImageView) convertView
						.findViewById(R.id.note_item_tweets_ImageButton);
				holder.comments_shownumb = (TextView) convertView
						.findViewById(R.id.note_item_comments_shownumb);
				holder.comments_phiznumb = (TextView) convertView
						.findViewById(R.id.note_item_comments_phixnumb);
				holder.comments_commentnumb = (TextView) convertView
						.findViewById(R.id.note_item_comments_commentnumb);

				holder.note_item_show_btn = convertView
						.findViewById(R.id.note_item_show_btn);
				holder.note_item_phiz_btn = convertView
						.findViewById(R.id.note_item_phiz_btn);
				holder.note_item_comment_btn = convertView
						.findViewById(R.id.note_item_comment_btn);
				holder.commentbox_layout2 = convertView
						.findViewById(R.id.note_item_commentbox_layout2);

				holder.face_layout = convertView
						.findViewById(R.id.note_item_face_photo_layout);

				holder.face_photo = new ImageView[face_ID.length];
				holder.face = new ImageView[face_ID.length];
				for (int i1 = 0; i1 < face_ID.length; i1++) {
					holder.face_photo[i1] = (ImageView) convertView
							.findViewById(face_ID[i1][0]);
					holder.face[i1] = (ImageView) convertView
							.findViewById(face_ID[i1][1]);
				}

				holder.comment_list_layout = convertView
						.findViewById(R.id.note_item_comment_list_layout);

				holder.comment_time = new TextView[comment_ID.length];
				holder.comment_text = new TextView[comment_ID.length];
				holder.comment_photo = new ImageView[comment_ID.length];
				for (int i1 = 0; i1 < comment_ID.length; i1++) {
					holder.comment_time[i1] = (TextView) convertView
							.findViewById(comment_ID[i1][1]);
					holder.comment_text[i1] = (TextView) convertView
							.findViewById(comment_ID[i1][0]);
					holder.comment_photo[i1] = (ImageView) convertView
							.findViewById(comment_ID[i1][2]);
				}

				holder.tweets_Name.setVisibility(View.VISIBLE);
				holder.tweets_Status.setVisibility(View.VISIBLE);

				holder.comments_showlist_btn = (TextView) convertView
						.findViewById(R.id.note_item_comments_showlist);

				holder.tweets_Image_G_Layout.addView(viewImage_G);

				// The tag is what lets later calls reuse this row and skip every findViewById
				// above.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Uses the short name when present and picks the Chinese or English title by the
			// language_cn string resource; otherwise it splits the full name.
			if (arraylist.get(position - 1).getNotUser().getNameS() != null
					&& !arraylist.get(position - 1).getNotUser().getNameS().equals("")) {
				holder.tweets_Name.setText(arraylist.get(position - 1).getNotUser()
						.getNameS());
				// 语言切换
				if (mcontext.getString(R.string.language_cn).equals("cn")) {
					holder.tweets_Status.setText(arraylist.get(position - 1)
							.getNotUser().getUserCallcn());
				} else {
					holder.tweets_Status.setText(arraylist.get(position - 1)
							.getNotUser().getUserCallen());
				}
			} else {// 名字格式为 "名字 (身份)"
				// Expects "Name (Title)": for "Anna (Teacher)" the last "(" is at 5 and the last
				// ")" at 13, so the title is "Teacher" and the name is characters 0 to 3, "Anna",
				// the -1 dropping the space. A name without both brackets makes substring throw.
				String user = arraylist.get(position - 1).getNotUser()
						.getName();

				String statuse = user.substring(user.lastIndexOf("(") + 1,
						user.lastIndexOf(")"));
				user = user.substring(0, user.lastIndexOf("(") - 1);

				holder.tweets_Name.setText(user);
				holder.tweets_Status.setText(statuse);

			}

			User_shar_http User_shar_http = arraylist.get(position - 1)
					.getUserHttp();
			// A link needs a trimmed URL longer than six characters; the URL is stored as the
			// layout's tag so mactivity.gotoLinke can read it from the clicked view.
			if (User_shar_http != null
					&& User_shar_http.getUrlString().trim().length() > 6) {
				View httpview = convertView
						.findViewById(R.id.note_item_url_Layout);

				httpview.setTag(User_shar_http.getUrlString());
				convertView.findViewById(R.id.note_item_url_Layout)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mactivity.gotoLinke(v);
							}

						});

				TextView urltext = (TextView) convertView
						.findViewById(R.id.note_item_url_textView);
				urltext.setVisibility(View.VISIBLE);
				urltext.setText(Html.fromHtml("<u>"
						+ User_shar_http.getTextString() + "</u>"));

			} else {
				convertView.findViewById(R.id.note_item_url_textView)
						.setVisibility(View.GONE);
			}

			// Recycled rows still hold the previous post's bitmaps and sizes, so each image is
			// cleared and its layout params reset to wrap content, and all nine gallery slots are
			// hidden before setTweets shows the ones this post needs.
			holder.tweets_Videoview.setImageBitmap(null);
			holder.tweets_ImageButton.setImageBitmap(null);
			holder.tweets_image_Layout.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			for (int i1 = 0; i1 < 9; i1++) {
				holder.tweets_Imageview[i1].setVisibility(View.INVISIBLE);
				holder.tweets_Imageview[i1]
						.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.tweets_Imageview[i1].setImageBitmap(null);
			}

			System.gc();
			// Computed from the list width: width in dp minus 88 dp, converted back to px; for
			// example 1080 px at density 3 gives 360 - 88 = 272 dp, or 816 px. While w is not
			// positive it is recomputed on the next row.
			if (w <= 0) {
				w = DensityUtil.px2dip(mcontext, mPullDownView.getWidth())
						- 88;
				w = DensityUtil.dip2px(mcontext, w);
			}

			// The holder methods take post indexes (position - 1), not adapter positions.
			holder.setJurisdiction_Button(holder, arraylist, jurisdiction,
					position - 1);

			boolean isaddress = false;
			// A post whose FID does not start with "-" is flagged as an address for setTweets; FID
			// must be non-empty or subSequence throws.
			if (!(arraylist.get(position - 1).getFID().subSequence(0, 1))
					.equals("-")) {
				isaddress = true;
			}
			// The 1.0F argument is one dp converted to pixels.
			holder.setTweets(holder, arraylist, w, DensityUtil.dip2px(
					mcontext, 1.0F), position - 1, isaddress);

			holder.setComments(holder, arraylist, position - 1);

		}
		return convertView;

	}

	@SuppressWarnings("deprecation")
	public View getItemView1(int position, View convertView) {

		// A new header is always inflated; the convertView passed in is ignored.
		convertView = inflater.inflate(R.layout.item_note_user, null);
		TTItemHolder tholder = new TTItemHolder();
		tholder.backgroundView = (ImageView) convertView
				.findViewById(R.id.note_ImageView_style);
		tholder.photoView = (ImageView) convertView
				.findViewById(R.id.note_ImageView_photo);
		tholder.timeView = (TextView) convertView
				.findViewById(R.id.note_TextView_time);
		tholder.styleView = (TextView) convertView
				.findViewById(R.id.note_TextView_style);
		tholder.nameView = (TextView) convertView
				.findViewById(R.id.note_TextView_name);
		// Background height is 5/12 of the list width, so 1080 px wide gives 450 px tall; this
		// local w hides the field of the same name.
		int w = mPullDownView.getWidth();
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				w, w * 5 / 12);

		tholder.backgroundView.setLayoutParams(layoutParam);
		// The background source is chosen in order: a photo the user picked into
		// NoteActivity.mCurrentPhotoFile2 if that file exists, else the cached school logo file
		// under LOGO_PATH + imagepage named by the hash code of its logo string, else the bundled
		// default drawable.
		if (NoteActivity.mCurrentPhotoFile2 != null
				&& NoteActivity.mCurrentPhotoFile2.exists()) {
			tholder.backgroundView.setImageURI(Uri
					.fromFile(NoteActivity.mCurrentPhotoFile2));

		} else if (School.FabuDetail != null) {
			String filename = String.valueOf((School.FabuDetail.getLogoImage())
					.hashCode());
			File f = new File(School.LOGO_PATH + School.imagepage, filename);
			Bitmap b = ItemUrl.decodeFile(f);
			Drawable background = new BitmapDrawable(
					mactivity.getResources(), b);
			tholder.backgroundView.setImageDrawable(background);
		} else {
			tholder.backgroundView.setImageResource(R.drawable.pmmiddle);
		}
		convertView.findViewById(R.id.note_Btn_agrain).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 刷新消息
						System.out.println("mactivity.isRefreshing="
								+ mactivity.isRefreshing);
						// A refresh runs only when none is in progress and PullDown_page is
						// neither 1 nor 2; isRefreshing is set before Refreshing() so repeated
						// taps during the call are ignored.
						if (!mactivity.isRefreshing
								&& mactivity.PullDown_page != 1
								&& mactivity.PullDown_page != 2) {
							mactivity.isRefreshing = true;
							mactivity.Refreshing();
						}
					}
				});

		tholder.backgroundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background lets the user choose a new one through the activity.
				mactivity.doPickPhotoAction();

			}

		});
		
		
		// Appends the localized role for principals, teachers and parents; a Null jurisdiction
		// shows the bare name, and any other value leaves the name view as inflated.
		if(User_Infotmation.getJurisdiction()!=USER_Jurisdiction.Null){
			if (User_Infotmation.getJurisdiction()==USER_Jurisdiction.Principal) {
				tholder.nameView.setText(User_Infotmation.getName()
						 + " - " + mcontext.getString(R.string.pri));
			} else if (User_Infotmation.getJurisdiction()==USER_Jurisdiction.Teacher) {
				tholder.nameView.setText(User_Infotmation.getName()
						 + " - " + mcontext.getString(R.string.tea));
			} else if (User_Infotmation.getJurisdiction()==USER_Jurisdiction.Parents) {
				tholder.nameView.setText(User_Infotmation.getName()
						 + " - " + mcontext.getString(R.string.par));
			}
		}else{
			tholder.nameView.setText(User_Infotmation.getName());
				
		}
		
		// Avatar, month and week text come from the shared School state and User_Information, read
		// anew each time the header is built.
		tholder.photoView.setImageBitmap(School.MPhotoBitmap);
		tholder.styleView.setText(User_Infotmation.getMonth_post());
		tholder.timeView.setText(User_Infotmation.getWeek_post());

		return convertView;
	}

	/**
	 * 头像
	 */
	class TTItemHolder {
		/**
		 * Views of the header row, filled in getItemView1; the holder is not stored as the view's
		 * tag.
		 */
		TextView styleView;
		TextView timeView;
		ImageView backgroundView, photoView;
		TextView nameView;

	}
}
