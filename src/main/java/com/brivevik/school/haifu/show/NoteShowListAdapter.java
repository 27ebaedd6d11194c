/*
 * Binds a list of User_phiz_litter entries to rows that show a name, an optional face icon and a
 * photo, reusing recycled rows through a holder kept in the row's tag. The name comes from nameS
 * plus a call suffix whose language follows a string resource, or from the plain name. The photo
 * is loaded through one ImageLoader per adapter. The photo's tag carries the big image URL, and a
 * tap hands that URL and the row position to the activity's gotoPhoto.
 */
package com.brivevik.school.haifu.show;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevik.school.haifu.NoteShowListActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.download.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoteShowListAdapter extends BaseAdapter {

	/**
	 * Layout inflated only when no recycled row is passed in.
	 */
	final int LayoutID = R.layout.item_note_showlist;

	public List<User_phiz_litter> arraylist;

	private NoteShowListActivity mcontext;

	private LayoutInflater inflater;

	private ImageLoader imageloader;

	private NoteShowListAdapter mythis;

	public NoteShowListAdapter(NoteShowListActivity context,ArrayList<User_phiz_litter> data) {
		inflater = context.getLayoutInflater();
		mcontext = context;
		arraylist = data;
		mythis = this;
		// One loader per adapter, built from the activity and its School.imagepath, and used for
		// every row.
		imageloader=new ImageLoader(mcontext,mcontext.School.imagepath);
	}

	public int getCount() {
		return arraylist.size();
	}

	/**
	 * Returns the position itself as an Integer, not the list element, so callers must index
	 * arraylist themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three views of a row so a recycled row skips the findViewById lookups.
	 */
	class NotShowHolder {
		ImageView imagePhoto,imagePhiz;
		TextView textName;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A position at or past the end returns whatever view was passed in, which may be null.
		if (arraylist==null||position >= arraylist.size())
			return convertView;

		// Final copy so the click listener can capture the row position.
		final int mposition = position;
		
		NotShowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(LayoutID, null);
			holder = new NotShowHolder();
			holder.imagePhoto =(ImageView)convertView.findViewById(R.id.item_show_Image_photo);
			holder.imagePhiz =(ImageView)convertView.findViewById(R.id.item_show_Image_phiz);
			holder.textName = (TextView) convertView.findViewById(R.id.item_show_Text_name);
			convertView.setTag(holder);
		}else{
			holder = (NotShowHolder) convertView.getTag();
		}
		// A recycled row may still have the icon GONE from an earlier entry, so visibility is
		// reset first.
		holder.imagePhiz.setVisibility(View.VISIBLE);
		User_phiz_litter user = arraylist.get(position);
		if (user.getUser().getNameS() != null
				&& !user.getUser().getNameS().equals("")) {
			// The suffix language follows the language_cn resource: if it reads "cn", name "Li"
			// with Chinese call "X" shows "Li(X)", otherwise the English call is used.
			if (mcontext.getString(R.string.language_cn).equals("cn")) {
				holder.textName.setText(user.getUser().getNameS() + "("
						+ user.getUser().getUserCallcn() + ")");
			} else
				holder.textName.setText(user.getUser().getNameS()
						+ "(" + user.getUser().getUserCallen() + ")");
		} else {
			// Used when nameS is null or empty.
			holder.textName.setText(user.getUser().getName());
		}

		System.out.println("user.getPhiz()="+user.getPhiz());
		
		// Clears any icon left by the previous entry of a recycled row.
		holder.imagePhiz.setImageBitmap(null);
		// Values below 1 and above 5 hide the icon, and 1 to 5 pick face1 to face5; for example
		// phiz 3 shows face3, and 7 hides the icon.
		if(user.getPhiz()<1){
			holder.imagePhiz.setVisibility(View.GONE);
		}else{
			switch (user.getPhiz()) {
			case 1:
				holder.imagePhiz.setVisibility(View.VISIBLE);
				holder.imagePhiz.setImageResource(R.drawable.face1);
				break;
			case 2:
				holder.imagePhiz.setVisibility(View.VISIBLE);
				holder.imagePhiz.setImageResource(R.drawable.face2);
				break;
			case 3:
				holder.imagePhiz.setVisibility(View.VISIBLE);
				holder.imagePhiz.setImageResource(R.drawable.face3);
				break;
			case 4:
				holder.imagePhiz.setVisibility(View.VISIBLE);
				holder.imagePhiz.setImageResource(R.drawable.face4);
				break;

			case 5:
				holder.imagePhiz.setVisibility(View.VISIBLE);
				holder.imagePhiz.setImageResource(R.drawable.face5);
				break;

			default:
				holder.imagePhiz.setVisibility(View.GONE);
				holder.imagePhiz.setImageBitmap(null);
				break;
			}
		}
		
		
		/**-------------图片---------------*/
		holder.imagePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		// getUser_ImageSmall must not be null here, since equals is called on it; an empty URL
		// shows the placeholder instead.
		if(!user.getUser().getUser_ImageSmall().equals("")){
			imageloader.DisplayImage(user.getUser().getUser_ImageSmall(),holder.imagePhoto);
		}else {
			holder.imagePhoto.setImageResource(R.drawable.empty_photo);
		}
		// Called with no target view, for the same big image URL that the click handler later
		// hands on.
		imageloader.DisplayImage(user.getUser().getUser_ImageBig(),null);
		// The handler reads the URL from the clicked view's tag, so it follows whatever entry the
		// recycled row was last bound to.
		holder.imagePhoto.setTag(user.getUser().getUser_ImageBig());
		// Each bind installs a fresh listener, replacing the one from the row's previous entry.
		holder.imagePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String urlString = v.getTag().toString();
				mcontext.gotoPhoto(urlString,mposition);
			}
		});

		return convertView;
	}

}
