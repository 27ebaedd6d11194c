/*
 * Fills the rows of an album list with a name, a bracketed count and a video thumbnail. getView
 * binds each row through a ViewHolder cached on the row view, then passes the item's getBitmap
 * value to setImageView as a thumbnail id. setImageView records in imageViews which id each
 * ImageView should now show. It uses a bitmap from memoryCache when one is present; otherwise it
 * shows the placeholder drawable and starts a BitmapWorkerTask. The task loads the thumbnail in
 * the background, caches it under the id's string form, and sets it only if imageViewReused finds
 * the view still mapped to that id.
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
import com.brivevik.school.haifu.widget.VideoAibum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoAibumListAdapter extends BaseAdapter {

    private List<VideoAibum> aibumList = new ArrayList<VideoAibum>();
    private MemoryCache memoryCache = null;
    private Map<ImageView, String> imageViews = null;
    private Context context;
    private Set<BitmapWorkerTask> taskCollection;
    Drawable drawable;
    BitmapFactory.Options options;

    /**
     * Items are added to the adapter's own list, so later adding or removing items in the caller's
     * list does not change the rows.
     */
    public VideoAibumListAdapter(List<VideoAibum> aibumList, Context context) {
        for (VideoAibum a : aibumList) {
            this.aibumList.add(a);
        }
        this.context = context;
        taskCollection = new HashSet<BitmapWorkerTask>();
        drawable = context.getResources().getDrawable(R.drawable.empty_photo);
        imageViews = new HashMap<ImageView, String>();
        memoryCache = new MemoryCache();
        // Thumbnails are decoded as RGB_565 with dithering off, which takes two bytes per pixel
        // instead of the four ARGB_8888 needs.
        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }
    /**
     * Emptying the view-to-id map and the bitmap cache first means no row keeps a mapping or
     * cached bitmap from the previous list.
     */
    public void setList(List<VideoAibum> aibumList){
        imageViews.clear();
        memoryCache.clear();
        this.aibumList.clear();
        for (VideoAibum a : aibumList) {
            this.aibumList.add(a);
        }
    }
    public void clear(){
        aibumList.clear();
    }
    private ViewHolder holder;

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
        // The row id is simply the position.
        return pos;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        // With an empty list, the view passed in is returned untouched.
        if (aibumList.size() != 0) {
            if (v == null) {
                // 导入布局并赋值给convertview
                v = LayoutInflater.from(context).inflate(
                        R.layout.photoalbumlist_item, null);
                // 初始化布局元素
                holder = new ViewHolder();
                holder.iv = (ImageView) v
                        .findViewById(R.id.photoalbumlist_item_image);
                holder.tv = (TextView) v
                        .findViewById(R.id.photoalbumlist_item_name);
                holder.numv = (TextView) v
                        .findViewById(R.id.photoalbumlist_item_numb);
                v.setTag(holder);
            } else {
                // 否则直接通过getTag找到缓存好的holder
                holder = (ViewHolder) v.getTag();
            }
            // 并设置好布局中元素的内容

            holder.tv.setText(aibumList.get(position).getName());
            holder.numv.setText(" ( "
                    + aibumList.get(position).getCount() + " )");
            // The tag holds the id as a string, for example 42 becomes "42", which is the same key
            // format used by imageViews and memoryCache.
            holder.iv.setTag(""+aibumList.get(position).getBitmap());
            setImageView(holder.iv, aibumList.get(position).getBitmap());

        }

        return v;
    }

    public void setImageView(ImageView imageview, int thumbId) {
        if (imageview != null) {
            // The last id wins: if a recycled view was bound to 42 and is now bound to 57, the map
            // holds "57", so a pending task for 42 will treat the view as reused.
            imageViews.put(imageview, "" + thumbId);
        }
        Bitmap bitmap = memoryCache.get("" + thumbId);
        if (bitmap != null && imageview != null) {
            imageview.setImageBitmap(bitmap);
        } else {
            imageview.setImageDrawable(drawable);
            BitmapWorkerTask task = new BitmapWorkerTask();
            task.execute(new PhotosLoad(thumbId, imageview));
            taskCollection.add(task);
        }
    }
    /**
     * Returns true when the view has no mapping or is mapped to a different id, meaning a result
     * for that id no longer belongs on this view.
     */
    boolean imageViewReused(ImageView iv, String _id_) {
        String string = imageViews.get(iv);
        if (string == null || !string.equals(_id_)) {
            return true;
        }
        return false;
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

        // 后台处理部分
        @Override
        protected Bitmap doInBackground(PhotosLoad... params) {
            Bitmap bitmap = null;
            ob = params[0];
            if (ob.image==null) {
                return null;
            }            
            // This check runs before the query, so the MediaStore call is skipped when the row was
            // rebound while the task waited to run.
            if (imageViewReused(ob.image, ""+ob._id)) {
                return null;
            }
            // This is a blocking call on the worker thread, and the bitmap is cached whatever
            // happens to the view afterwards.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    context.getContentResolver(), ob._id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, options);
            memoryCache.put(""+ob._id, bitmap);
            return bitmap;
        }

        // 后台任务完成后，若ImageView未被复用则显示缩略图
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (ob.image == null) {
                return;
            }            
            // The check is repeated on the UI thread because the view may have been rebound during
            // decoding; the cached bitmap still serves the next bind of that id.
            if (imageViewReused(ob.image, ""+ob._id)) {
                return;
            }
            ob.image.setImageBitmap(result);
            taskCollection.remove(this);
        }

    }

    /**
     * Holds the three views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView iv;// 图片
        TextView tv;// 名字
        TextView numv;// 数量

    }
}
