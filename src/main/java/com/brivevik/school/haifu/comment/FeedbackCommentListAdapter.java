/*
 * Renders a list of feedback chat messages inside FunFeedbackMessageActivity, one row per message,
 * and routes taps back to that activity by row position. setList copies the messages into the
 * adapter's own list and then calls isTime, which allocates a flag array of the same length and
 * hands it to School.isTime together with the running count. getView inflates a single layout that
 * holds two alternative bubbles, then chooses between them by comparing each message's FID with
 * the activity's FID. getViewID1 or getViewID2 then switches on the message type: 1 image, 2 text,
 * 3 video, 4 audio. Each case toggles the sub-views and attaches listeners that call the
 * activity's gotoImage, gotoVideo, gotoRedio or doCopyAction with the row position.
 */
package com.brivevik.school.haifu.comment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.FunFeedbackMessageActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.User_comment_chat;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read arraylist and isTimenew at the same index, so the two must stay the same length.
 * Anyone who changes the public arraylist directly must call isTime afterwards before the list
 * redraws.
 */
public class FeedbackCommentListAdapter extends BaseAdapter {
    Context mmContext;
    private LayoutInflater inflater;
    public List<User_comment_chat> arraylist;
    /**
     * This field shares its name with the School class, and Java resolves a name that is both a
     * variable and a type to the variable. So School.isTime, School.userst, School.transform and
     * School.MPhotoBitmap below all act on the application object fetched in the constructor.
     */
    School School;

    /**
     * Every row inflates this one layout, whichever bubble variant and message type it ends up
     * showing.
     */
    final int LayoutID1 = R.layout.item_notecomment;

    private FunFeedbackMessageActivity mcontext;
    /**
     * This field is shared across calls: getViewID1 and getViewID2 replace it with new
     * LayoutParams in every case except default, before applying it to the image container.
     */
    RelativeLayout.LayoutParams params;

    /**
     * Starts at -1, is passed into School.isTime on each isTime call, and is replaced by what that
     * call returns, so its value carries over from one setList to the next.
     */
    int count = -1;
    /**
     * Holds one flag per message. In getView, a true flag hides and empties the time label for
     * that row, and a false flag shows the formatted creation time.
     */
    private boolean[] isTimenew;

    /**
     * The list must exist before setList runs, because setList clears it and adds into it. If
     * arrayList1 is null, the list stays empty and isTimenew is never allocated; getCount then
     * returns 0, so no row reads the array.
     */
    public FeedbackCommentListAdapter(FunFeedbackMessageActivity context, ArrayList<User_comment_chat> arrayList1) {
        inflater = context.getLayoutInflater();
        mcontext = context;
        School = (School) context.getApplicationContext();
        arraylist = new ArrayList<User_comment_chat>();
        setList(arrayList1);
    }

    /*setlist*/
    public void setList(ArrayList<User_comment_chat> array) {
        if (array != null) {
            if (arraylist.size() > 0)
                arraylist.clear();
            for (User_comment_chat com : array) {
                arraylist.add(com);
            }
            isTime();
        }
    }

    /*get isTime*/
    public void isTime() {
        isTimenew = new boolean[arraylist.size()];
        count = School.isTime(mcontext, arraylist, isTimenew, count);
    }


    public int getCount() {
        return arraylist.size();
    }


    /**
     * Returns the position itself rather than the message. Callers that need the data must index
     * arraylist with it.
     */
    public Object getItem(int position) {
        return position;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * When the position is outside the list, the whole body is skipped and convertView comes back
     * untouched, even if it is null.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final int post = position;
        if (arraylist != null && position < arraylist.size()) {
            final User_comment_chat msg = arraylist.get(position);
            final CommentHolder holder;
            // Only a new row looks up its views. The views of both bubble variants are stored in
            // the holder and attached as the tag, so a recycled row fetches them with a single
            // getTag.
            if (convertView == null) {
                holder = new CommentHolder();
                convertView = inflater.inflate(LayoutID1, null);
                holder.tweets_time = (TextView) convertView.findViewById(R.id.note_comment_item_time);

                //layout2
                holder.notecomment_layout2 = convertView.findViewById(R.id.item_notecomment_layout2);
                holder.tweets_top_layout2 = convertView.findViewById(R.id.note2_comment_item_tweets_topImage);
                holder.tweets_ImagePhoto2 = (ImageView) convertView.findViewById(R.id.note2_comment_item_photo2);
                //image
                holder.tweets_image_layout2 = convertView.findViewById(R.id.note2_comment_item_tweets_image_Layout);
                holder.tweets_Imageview2 = (ImageView) convertView.findViewById(R.id.note2_comment_item_tweets_ImageView1);
                holder.tweets_Imageview_btn2 = (ImageView) convertView.findViewById(R.id.note2_comment_item_tweets_ImageButton);
                //text
                holder.tweets_textView2 = (TextView) convertView.findViewById(R.id.note2_comment_item_tweets_textView);
                holder.tweets_text_Layout2 = convertView.findViewById(R.id.note2_comment_item_tweets_Layout);
                holder.tweets_end1_Layout2 = convertView.findViewById(R.id.note2_comment_item_tweets_end1_Layout);
                //audio
                holder.tweets_audio_Layout2 = convertView.findViewById(R.id.note2_comment_item_audio_Layout);
                holder.tweets_Layout2 = convertView.findViewById(R.id.note2_comment_item_Layout);
                holder.tweets_name_layout2 = convertView.findViewById(R.id.note2_comment_item_tweets_name_layout);
                holder.tweets_Name2 = (TextView) convertView.findViewById(R.id.note2_comment_item_tweets_name);


                //set
                holder.tweets_textView2.setAutoLinkMask((1 << 0));//Linkify.WEB_URLS
                holder.tweets_textView2.setMovementMethod(LinkMovementMethod.getInstance());
                //layout1
                holder.notecomment_layout1 = convertView.findViewById(R.id.item_notecomment_layout1);
                holder.tweets_top_layout1 = convertView.findViewById(R.id.note_comment_item_tweets_topImage);
                holder.tweets_ImagePhoto1 = (ImageView) convertView.findViewById(R.id.note_comment_item_photo);
                //image
                holder.tweets_image_layout1 = convertView.findViewById(R.id.note_comment_item_tweets_image_Layout);
                holder.tweets_Imageview1 = (ImageView) convertView.findViewById(R.id.note_comment_item_tweets_ImageView1);
                holder.tweets_Imageview_btn1 = (ImageView) convertView.findViewById(R.id.note_comment_item_tweets_ImageButton);
                //text
                holder.tweets_textView1 = (TextView) convertView.findViewById(R.id.note_comment_item_tweets_textView);
                holder.tweets_text_Layout1 = convertView.findViewById(R.id.note_comment_item_tweets_Layout);
                holder.tweets_end1_Layout1 = convertView.findViewById(R.id.note_comment_item_tweets_end1_Layout);
                //audio
                holder.tweets_audio_Layout1 = convertView.findViewById(R.id.note_comment_item_audio_Layout);
                holder.tweets_Layout1 = convertView.findViewById(R.id.note_comment_item_Layout);
                holder.tweets_name_layout1 = convertView.findViewById(R.id.note_comment_item_tweets_name_layout);
                holder.tweets_Name1 = (TextView) convertView.findViewById(R.id.note_comment_item_tweets_name);
                //set
                holder.tweets_textView1.setAutoLinkMask((1 << 0));//Linkify.WEB_URLS
                holder.tweets_textView1.setMovementMethod(LinkMovementMethod.getInstance());

                convertView.setTag(holder);

            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            // The layout1 avatar gets a listener that opens gotoInformation for this row only when
            // userst is 4. Otherwise this pass sets no listener.
            if (School.userst == 4) {
                holder.tweets_ImagePhoto1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mcontext.gotoInformation(post);
                    }
                });
            }

            // Derives the side length of the square image and video cells. If px2dip returns 360
            // for the list width, the integer expression (360 - 115) / 2 gives 122. dip2px of 122
            // then becomes w, which is stored as a float.
            float w = (DensityUtil.px2dip(mcontext, mcontext.mPullDownView.getWidth()) - 115) / 2;
            w = DensityUtil.dip2px(mcontext, w);

            if (isTimenew[post]) {
                holder.tweets_time.setVisibility(View.GONE);
                holder.tweets_time.setText("");
            } else {
                holder.tweets_time.setVisibility(View.VISIBLE);
                // Formats the message creation time, passing in the activity's language_cn string
                // so transform can choose the wording.
                holder.tweets_time.setText(School.transform(mcontext, mcontext.getString(R.string.language_cn), msg.getCreatimeON()));
            }
            // Appending "" turns msg.getFID() into a string, so the comparison works whatever type
            // FID has. A match shows layout2 with the fixed R.string.itext name and
            // School.MPhotoBitmap as the avatar. Any other message shows layout1 with its own
            // avatar and sender name.
            if (mcontext.FID.trim().equals(msg.getFID() + "")) {//layout2
                holder.notecomment_layout1.setVisibility(View.GONE);
                holder.notecomment_layout2.setVisibility(View.VISIBLE);

                holder.tweets_Name2.setText(School.getString(R.string.itext));
                holder.tweets_ImagePhoto2.setImageBitmap(School.MPhotoBitmap);
                getViewID2(holder, msg, w, post);
            } else {//layout1
                holder.notecomment_layout1.setVisibility(View.VISIBLE);
                holder.notecomment_layout2.setVisibility(View.GONE);
                // Layout1 loads its avatar from the message's small image URL through the
                // activity's imageloader. Layout2 instead reuses the bitmap already held by
                // School.
                mcontext.imageloader.DisplayImage(this.arraylist.get(position).getUser_ImageSmall(), holder.tweets_ImagePhoto1);
                // A non-empty NameS produces a line like "Ann (Mom) :", using UserCallcn when the
                // language_cn resource is "cn" and UserCallen otherwise. An empty or null NameS
                // falls back to "Name : ".
                if (msg.getNameS() != null && !msg.getNameS().equals("")) {
                    if (mcontext.getString(R.string.language_cn).equals("cn"))
                        holder.tweets_Name1.setText(msg.getNameS() + " (" + msg.getUserCallcn() + ") :");
                    else
                        holder.tweets_Name1.setText(msg.getNameS() + " (" + msg.getUserCallen() + ") :");
                } else
                    holder.tweets_Name1.setText(msg.getName() + " : ");

                getViewID1(holder, msg, w, post);

            }

        }
        return convertView;
    }


    /**
     * Fills the layout1 bubble. Because rows are recycled, every case sets the visibility of each
     * container the other cases touch and clears the text view when it is unused; dropping any of
     * these lets a previous row's content show through. A type outside 1 to 4 reaches default and
     * changes nothing, so the recycled row keeps whatever it last displayed.
     */
    public void getViewID1(CommentHolder holder, final User_comment_chat msg, float w, final int post) {
        switch (msg.getType()) {
            case 1://image
                // The image cell is a square w by w with no left margin, unlike layout2, which
                // shifts it right.
                params = new RelativeLayout.LayoutParams((int) w, (int) w);
                params.leftMargin = 0;
                holder.tweets_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout1.setVisibility(View.GONE);
                holder.tweets_top_layout1.setVisibility(View.GONE);
                holder.tweets_end1_Layout1.setVisibility(View.GONE);
                holder.tweets_text_Layout1.setVisibility(View.GONE);
                holder.tweets_image_layout1.setLayoutParams(params);
                holder.tweets_image_layout1.setVisibility(View.VISIBLE);
                holder.tweets_Imageview1.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the play button's space in the layout while
                // hiding it for still images.
                holder.tweets_Imageview_btn1.setVisibility(View.INVISIBLE);
                mcontext.imageloader.DisplayImage(msg.getImageSmallUrl(), holder.tweets_Imageview1);
                holder.tweets_Imageview1.setScaleType(ScaleType.CENTER_CROP);
                holder.tweets_Imageview1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mcontext.gotoImage(post);
                    }
                });
                //清除
                holder.tweets_textView1.setVisibility(View.GONE);
                holder.tweets_textView1.setText("");
                break;
            case 2://text
                // Resets the image container to MATCH_PARENT by WRAP_CONTENT even though it is
                // hidden next. This way a later reuse does not inherit the square size from an
                // image or video row.
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.tweets_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout1.setVisibility(View.GONE);
                holder.tweets_image_layout1.setLayoutParams(params);
                holder.tweets_top_layout1.setVisibility(View.VISIBLE);
                holder.tweets_end1_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_text_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_image_layout1.setVisibility(View.GONE);
                holder.tweets_Imageview_btn1.setVisibility(View.GONE);
                // Dropping the bitmap keeps a recycled ImageView from holding the picture of
                // whatever row used it before.
                holder.tweets_Imageview1.setImageBitmap(null);
                holder.tweets_textView1.setVisibility(View.VISIBLE);
                // Emoji markup is parsed first and the result is converted to HTML for display.
                // The tag keeps the raw comment text, while a long press copies the emoji-parsed
                // string.
                final String strtext = EmojiParser.getInstance(mcontext).parseEmoji(msg.getCommentText());
                holder.tweets_textView1.setText(ParseMsgUtil.convetToHtml(strtext, mcontext));
                holder.tweets_textView1.setTag(msg.getCommentText());
                holder.tweets_textView1.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mcontext.doCopyAction(strtext);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
                break;
            case 3://video

                // Same square cell as an image, but the play button stays visible over the
                // thumbnail. Taps go to the button rather than the picture.
                params = new RelativeLayout.LayoutParams((int) w, (int) w);
                params.leftMargin = 0;
                holder.tweets_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout1.setVisibility(View.GONE);
                holder.tweets_top_layout1.setVisibility(View.GONE);
                holder.tweets_end1_Layout1.setVisibility(View.GONE);
                holder.tweets_text_Layout1.setVisibility(View.GONE);
                holder.tweets_image_layout1.setVisibility(View.VISIBLE);
                holder.tweets_image_layout1.setLayoutParams(params);
                holder.tweets_Imageview1.setVisibility(View.VISIBLE);
                holder.tweets_Imageview_btn1.setVisibility(View.VISIBLE);
                holder.tweets_Imageview1.setScaleType(ScaleType.CENTER_CROP);
                // For video rows the thumbnail comes from the video image URL rather than the
                // image URL.
                mcontext.imageloader.DisplayImage(msg.getVideoImageUrl(), holder.tweets_Imageview1);
                holder.tweets_Imageview_btn1.setImageResource(R.drawable.play);
                holder.tweets_Imageview_btn1.setScaleType(ScaleType.CENTER);
                holder.tweets_Imageview_btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mcontext.gotoVideo(post);
                    }
                });
                //清除
                holder.tweets_textView1.setVisibility(View.GONE);
                holder.tweets_textView1.setText("");
                break;
            case 4:// redio
                // Audio rows hide tweets_Layout1 and show the audio layout in its place. The whole
                // audio layout is the tap target for gotoRedio.
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.tweets_image_layout1.setLayoutParams(params);
                holder.tweets_top_layout1.setVisibility(View.VISIBLE);
                holder.tweets_end1_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_text_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_Layout1.setVisibility(View.GONE);
                holder.tweets_Imageview1.setImageBitmap(null);
                holder.tweets_image_layout1.setVisibility(View.GONE);
                holder.tweets_audio_Layout1.setVisibility(View.VISIBLE);
                holder.tweets_Imageview_btn1.setVisibility(View.GONE);
                holder.tweets_audio_Layout1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mcontext.gotoRedio(post);
                    }
                });
                //清除
                holder.tweets_textView1.setVisibility(View.GONE);
                holder.tweets_textView1.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors getViewID1 step for step on the layout2 views, with the same rules about resetting
     * every container for recycled rows. The image and video cases differ only in the left margin
     * of the square cell.
     */
    public void getViewID2(CommentHolder holder, final User_comment_chat msg, float w, final int post) {
        switch (msg.getType()) {
            case 1://image
                params = new RelativeLayout.LayoutParams((int) w, (int) w);
                // The margin is px2dip of twice the cell width; for example, w = 366 passes 732 to
                // the helper. Layout1 uses a margin of 0 here.
                params.leftMargin = DensityUtil.px2dip(mcontext, w * 2);
                holder.tweets_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout2.setVisibility(View.GONE);
                holder.tweets_top_layout2.setVisibility(View.GONE);
                holder.tweets_text_Layout2.setVisibility(View.GONE);
                holder.tweets_end1_Layout2.setVisibility(View.GONE);
                holder.tweets_image_layout2.setLayoutParams(params);


                holder.tweets_image_layout2.setVisibility(View.VISIBLE);
                holder.tweets_Imageview2.setVisibility(View.VISIBLE);
                holder.tweets_Imageview_btn2.setVisibility(View.INVISIBLE);
                mcontext.imageloader.DisplayImage(msg.getImageSmallUrl(), holder.tweets_Imageview2);
                holder.tweets_Imageview2.setScaleType(ScaleType.CENTER_CROP);
                holder.tweets_Imageview2.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        mcontext.gotoImage(post);
                    }
                });
                //清除
                holder.tweets_textView2.setVisibility(View.GONE);
                holder.tweets_textView2.setText("");
                break;
            case 2://text
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.tweets_image_layout2.setLayoutParams(params);
                holder.tweets_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout2.setVisibility(View.GONE);
                holder.tweets_top_layout2.setVisibility(View.VISIBLE);
                holder.tweets_end1_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_text_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_image_layout2.setVisibility(View.GONE);
                // The bitmap is cleared for the same reason as in layout1, so a text row never
                // shows an image left over from a recycled image or video row.
                holder.tweets_Imageview2.setImageBitmap(null);
                holder.tweets_Imageview_btn2.setVisibility(View.GONE);

                final String strtext = EmojiParser.getInstance(mcontext).parseEmoji(msg.getCommentText());
                holder.tweets_textView2.setVisibility(View.VISIBLE);

                holder.tweets_textView2.setText(ParseMsgUtil.convetToHtml(strtext, mcontext));
                holder.tweets_textView2.setTag(msg.getCommentText());
                // As in layout1, the long press copies the emoji-parsed text rather than the raw
                // text stored in the tag, and it does not consume the event.
                holder.tweets_textView2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mcontext.doCopyAction(strtext);
                        return false;
                    }
                });
                break;
            case 3://video
                params = new RelativeLayout.LayoutParams((int) w, (int) w);
                // Uses the same margin rule as the image case, so image and video cells in layout2
                // line up in the same position.
                params.leftMargin = DensityUtil.px2dip(mcontext, w * 2);

                holder.tweets_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_audio_Layout2.setVisibility(View.GONE);
                holder.tweets_top_layout2.setVisibility(View.GONE);
                holder.tweets_text_Layout2.setVisibility(View.GONE);
                holder.tweets_end1_Layout2.setVisibility(View.GONE);

                holder.tweets_image_layout2.setVisibility(View.VISIBLE);
                holder.tweets_image_layout2.setLayoutParams(params);
                holder.tweets_Imageview2.setVisibility(View.VISIBLE);
                holder.tweets_Imageview_btn2.setVisibility(View.VISIBLE);
                holder.tweets_Imageview2.setScaleType(ScaleType.CENTER_CROP);
                mcontext.imageloader.DisplayImage(msg.getVideoImageUrl(), holder.tweets_Imageview2);
                holder.tweets_Imageview_btn2.setImageResource(R.drawable.play);
                holder.tweets_Imageview_btn2.setScaleType(ScaleType.CENTER);
                holder.tweets_Imageview_btn2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mcontext.gotoVideo(post);
                    }
                });
                //清除
                holder.tweets_textView2.setText("");
                holder.tweets_textView2.setVisibility(View.GONE);
                break;
            case 4:// redio
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.tweets_image_layout2.setLayoutParams(params);
                holder.tweets_top_layout2.setVisibility(View.VISIBLE);
                holder.tweets_end1_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_text_Layout2.setVisibility(View.VISIBLE);
                // Hides tweets_Layout2 and shows the audio layout. The text view is emptied before
                // the audio tap listener is attached.
                holder.tweets_Layout2.setVisibility(View.GONE);

                holder.tweets_image_layout2.setVisibility(View.GONE);
                holder.tweets_audio_Layout2.setVisibility(View.VISIBLE);
                holder.tweets_Imageview2.setImageBitmap(null);
                holder.tweets_Imageview_btn2.setVisibility(View.GONE);
                //清除
                holder.tweets_textView2.setText("");
                holder.tweets_textView2.setVisibility(View.GONE);
                holder.tweets_audio_Layout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mcontext.gotoRedio(post);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Caches the views of both bubble variants for one row. The suffix 1 marks layout1 views and
     * the suffix 2 marks layout2 views. The holder is filled only when the row is first inflated
     * and is reused unchanged afterwards.
     */
    class CommentHolder {
        TextView tweets_time;
        View tweets_top_layout1, tweets_end1_Layout1, tweets_text_Layout1, tweets_audio_Layout1, tweets_Layout1;
        ImageView tweets_ImagePhoto1;
        View tweets_name_layout1;
        TextView tweets_Name1;
        View tweets_image_layout1;
        ImageView tweets_Imageview1;
        ImageView tweets_Imageview_btn1;
        TextView tweets_textView1;

        View tweets_top_layout2, tweets_end1_Layout2, tweets_text_Layout2, tweets_audio_Layout2, tweets_Layout2;
        ImageView tweets_ImagePhoto2;
        View tweets_name_layout2;
        TextView tweets_Name2;
        View tweets_image_layout2;
        ImageView tweets_Imageview2;
        ImageView tweets_Imageview_btn2;
        TextView tweets_textView2;

        /**
         * These are the two bubble roots. getView shows exactly one of them per row, based on the
         * FID comparison.
         */
        View notecomment_layout1;
        View notecomment_layout2;
    }

}
