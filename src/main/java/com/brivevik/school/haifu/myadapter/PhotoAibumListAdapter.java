/*
 * Fills an album list where each row shows the album name, its image count in parentheses and a
 * cover thumbnail. getView binds the text directly and hands the cover ID to setImageView.
 * setImageView either shows a bitmap from the memory cache or shows the placeholder and starts a
 * BitmapWorkerTask. The imageViews map records which ID each ImageView was last asked to show. The
 * task checks that map before reading and again before displaying, so a recycled row never
 * receives another album's cover.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.download.MemoryCache;
import com.brivevik.school.haifu.widget.PhotoAibum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相册列表适配器：相册名、照片数、封面缩略图
 */
public class PhotoAibumListAdapter extends BaseAdapter {

	/**
	 * The constructor fills this list with its own copy, so later changes to the caller's list do
	 * not alter the rows; clear empties it without notifying the list.
	 */
	private List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	private MemoryCache memoryCache = null;
	/**
	 * Holds the last requested cover ID, as a string, for each ImageView; the next setImageView
	 * call on a recycled view overwrites its entry.
	 */
	private Map<ImageView, String> imageViews = null;
	private Context context;
	/**
	 * Tasks are added when started and removed in onPostExecute.
	 */
	private Set<BitmapWorkerTask> taskCollection;
	Drawable drawable;
	BitmapFactory.Options options;

	public PhotoAibumListAdapter(List<PhotoAibum> aibumList, Context context) {
		for (PhotoAibum a : aibumList) {
			this.aibumList.add(a);
		}
		this.context = context;
		taskCollection = new HashSet<BitmapWorkerTask>();
		drawable = context.getResources().getDrawable(R.drawable.empty_photo);
		imageViews = new HashMap<ImageView, String>();
		memoryCache = new MemoryCache();
		// Shared decoding options for every thumbnail read; RGB_565 uses two bytes per pixel
		// instead of four.
		options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public void clear() {
		aibumList.clear();
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int pos) {
		return aibumList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.photoalbumlist_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) v.findViewById(R.id.photoalbumlist_item_image);
			holder.tv = (TextView) v.findViewById(R.id.photoalbumlist_item_name);
			holder.numv = (TextView) v.findViewById(R.id.photoalbumlist_item_numb);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		PhotoAibum aibum = aibumList.get(position);
		holder.tv.setText(aibum.getName());
		// A count of "12" shows as " ( 12 )".
		holder.numv.setText(" ( " + aibum.getCount() + " )");
		setImageView(holder.iv, aibum.getBitmap());
		return v;
	}

	public void setImageView(ImageView imageview, int thumbId) {
		// Recorded before the cache lookup so that a task still running for this view's previous
		// ID sees the mismatch.
		imageViews.put(imageview, "" + thumbId);
		Bitmap bitmap = memoryCache.get("" + thumbId);
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		} else {
			imageview.setImageDrawable(drawable);
			BitmapWorkerTask task = new BitmapWorkerTask();
			taskCollection.add(task);
			task.execute(new PhotosLoad(thumbId, imageview));
		}
	}

	/**
	 * True when the view has no entry or now belongs to a different ID; the string compare means
	 * ID 7 matches only "7".
	 */
	boolean imageViewReused(ImageView iv, String _id_) {
		String string = imageViews.get(iv);
		return string == null || !string.equals(_id_);
	}

	class PhotosLoad {
		int _id;
		ImageView image;

		public PhotosLoad(int _id, ImageView image) {
			this._id = _id;
			this.image = image;
		}
	}

	class BitmapWorkerTask extends AsyncTask<PhotosLoad, Void, Bitmap> {
		PhotosLoad ob;

		// 后台读取封面缩略图
		@Override
		protected Bitmap doInBackground(PhotosLoad... params) {
			ob = params[0];
			// Skips the query if the row was rebound before this task ran.
			if (imageViewReused(ob.image, "" + ob._id)) {
				return null;
			}
			// Returns null when no thumbnail can be made; only non-null results are cached, keyed
			// by the ID string.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), ob._id,
					MediaStore.Images.Thumbnails.MICRO_KIND, options);
			if (bitmap != null)
				memoryCache.put("" + ob._id, bitmap);
			return bitmap;
		}

		// 若ImageView未被复用则显示缩略图
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			taskCollection.remove(this);
			// A second check on the UI thread, because the row may have been rebound while the
			// thumbnail was being read.
			if (result == null || imageViewReused(ob.image, "" + ob._id)) {
				return;
			}
			ob.image.setImageBitmap(result);
		}
	}

	static class ViewHolder {
		ImageView iv;// 图片
		TextView tv;// 名字
		TextView numv;// 数量
	}
}
