/*
 * Feeds a grid of an album's photos, drawing MediaStore micro thumbnails for each cell. getView
 * reuses or creates a PhotoGridItem, sets its checked state from the item and calls setImageView.
 * setImageView records in imageViews the id each ImageView last asked for. A cached bitmap is
 * shown at once; otherwise the view is cleared and a BitmapWorkerTask loads the thumbnail off the
 * UI thread and caches it. Back on the UI thread, the task sets the bitmap only if that view still
 * wants the same id. Tasks are kept in taskCollection so cancelAllTasks can cancel them.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevik.school.haifu.download.MemoryCache;
import com.brivevik.school.haifu.widget.PhotoAibum;
import com.brivevik.school.haifu.widget.PhotoItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhotoAdappter extends BaseAdapter{

	private Context context;
	private  PhotoAibum aibum;
	private MemoryCache memoryCache;
	/**
	 * Latest photo id requested per view; a recycled view's entry is overwritten, which is how
	 * stale loads are detected.
	 */
	private Map<ImageView, String> imageViews;
	private boolean isFirstEnter=false;
	/**
     * 所有的异步加载图片任务
     */
    private Set<BitmapWorkerTask> taskCollection;
	public PhotoAdappter(Context context,PhotoAibum aibum) {
		this.context = context;
	    this.aibum=aibum;
	    isFirstEnter=true;
	    imageViews = new HashMap<ImageView, String>();
	    memoryCache = new MemoryCache();
	    taskCollection = new HashSet<BitmapWorkerTask>();
	}
	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoGridItem item;
		if(convertView==null){
			item=new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		}else {
			item=(PhotoGridItem)convertView;
		}
		
		PhotoItem ob=aibum.getBitList().get(position);
		boolean isSelect=aibum.getBitList().get(position).isSelect();
		item.setChecked(isSelect);
		setImageView(item.getImageView(), ob.getPhotoID());
		return item;
	}
	public void setImageView(ImageView imageView, int photoId) {
		if (imageView != null) {
			imageViews.put(imageView, photoId+"");
		}
		Bitmap bitmap = memoryCache.get(photoId+"");
		if (bitmap != null&&imageView!=null) {
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			if(imageView!=null)
			{
				// Cleared first so a recycled cell does not show its previous photo while loading.
				imageView.setImageBitmap(null);
				BitmapWorkerTask task = new BitmapWorkerTask();
				taskCollection.add(task);
				PhotosLoad load=new PhotosLoad(photoId,imageView);
				task.execute(load);
			}
		}
	}
	/**
	 * True when the view now wants a different id, or none, meaning the result for tag must be
	 * dropped.
	 */
	boolean imageViewReused(ImageView imageView, String tag) {

        String tagImage = imageViews.get(imageView);

        if (tagImage == null || !tagImage.equals(tag)) return true;

        return false;
    }
	public void cancelAllTasks() {
        if (taskCollection != null) {
            for (BitmapWorkerTask task : taskCollection) {
                // cancel(false) lets a running load finish, but AsyncTask then skips
                // onPostExecute.
                task.cancel(false);
            }
        }
    }
	class PhotosLoad{
		int _id;
		ImageView image;
		public PhotosLoad(int id,ImageView imageView) {
			_id=id;
			image=imageView;
		}
	}
	class BitmapWorkerTask extends AsyncTask<PhotosLoad, Void, Bitmap> {
		PhotosLoad load;
		@Override
		protected Bitmap doInBackground(PhotosLoad... params) {
			load=params[0];
			System.out.println("ob._id="+load._id);
			Bitmap bitmap = null;
			// Skips the thumbnail query when the view was already rebound before the task started.
			if(load.image!=null&&!imageViewReused(load.image, load._id+""))
			{
				bitmap=MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),load._id, MediaStore.Images.Thumbnails.MICRO_KIND, null); 
				memoryCache.put(load._id+"", bitmap);
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result); 
			// Checked again because the view may have been recycled during the load; the task
			// leaves taskCollection only when its bitmap is applied.
			if(load.image!=null&&!imageViewReused(load.image, load._id+""))
			{
				load.image.setImageBitmap(result); 
				taskCollection.remove(this);
			}
		}
		
	}
}
