/*
 * Adapter for a local photo grid. Each item map holds a path under "data" and a Boolean selection
 * flag under "state". Thumbnails come from a MemoryCache keyed by path. A cache miss shows a
 * placeholder and starts a BitmapWorkerTask, which decodes the file off the UI thread and later
 * finds the cell through its path tag. In multi-select mode a tap toggles both the flag and
 * selectList, up to DataMessage_User.max_select_count. In single mode a tap replaces the list with
 * that one path and calls the listener. clear() cancels pending tasks and empties the cache.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.MemoryCache;
import com.brivevik.school.haifu.myadapter.FileSDCard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本机图库网格（PhotoGrallyActivity）：每项是 {"data":路径, "state":是否选中}
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private GridView gridView;
	private LayoutInflater inflater;
	private List<Map<String, Object>> dataLists;
	/**
	 * Defaults to multi-select; only the five-argument constructor changes it.
	 */
	private boolean isMore = true;//多选
	/**
	 * Holds the selected paths in tap order. The click handler keeps it in step with each map's
	 * "state" flag.
	 */
	private List<String> selectList = new ArrayList<String>();
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Holds tasks that have not finished yet; each task removes itself in onPostExecute.
	 */
	private Set<BitmapWorkerTask> taskCollection = new HashSet<BitmapWorkerTask>();
	private OnMyItemClickLisenter lisenter;

	public interface OnMyItemClickLisenter {
		public void OnClick(String uiqid, String path, long date, int pid, String purl);
	}

	public GridAdapter(Context context, GridView gridView, LayoutInflater inflater,
			List<Map<String, Object>> dataLists) {
		this.context = context;
		this.gridView = gridView;
		this.inflater = inflater;
		this.dataLists = dataLists;
	}

	public GridAdapter(Context context, GridView gridView, LayoutInflater inflater,
			List<Map<String, Object>> dataLists, boolean isMore) {
		this(context, gridView, inflater, dataLists);
		this.isMore = isMore;
	}

	public void setOnMyItemClickLisenter(OnMyItemClickLisenter lisenter) {
		this.lisenter = lisenter;
	}

	//已选中的图片路径
	public List getList() {
		// Returns the live list rather than a copy.
		return selectList;
	}

	//停止读取缩略图并清空缓存
	public void clear() {
		for (BitmapWorkerTask task : taskCollection) {
			// cancel(false) does not interrupt a decode already in progress. A cancelled task does
			// not get onPostExecute, so it will not update the grid.
			task.cancel(false);
		}
		taskCollection.clear();
		memoryCache.clear();
	}

	@Override
	public int getCount() {
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return dataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as-is, so every field below is set again for the new
			// position.
			convertView = inflater.inflate(R.layout.photo_grally_item_layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
		final ImageView state = (ImageView) convertView.findViewById(R.id.photo_state);
		final Map<String, Object> map = dataLists.get(position);
		final String path = map.get("data").toString();
		// The "state" value must be a non-null Boolean, because it is unboxed here.
		state.setVisibility((Boolean) map.get("state") ? View.VISIBLE : View.GONE);
		// The worker task finds this ImageView through the tag. When the view is recycled for
		// another path, the tag changes, so a late result for the old path no longer matches it.
		image.setTag(path);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.empty_photo);
			// The placeholder stays until the task finishes and sets the decoded bitmap.
			BitmapWorkerTask task = new BitmapWorkerTask();
			taskCollection.add(task);
			task.execute(path);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMore) {
					if ((Boolean) map.get("state")) {
						map.put("state", false);
						selectList.remove(path);
					} else if (selectList.size() < DataMessage_User.max_select_count) {
						map.put("state", true);
						selectList.add(path);
					}
					state.setVisibility((Boolean) map.get("state") ? View.VISIBLE : View.GONE);
				} else {
					selectList.clear();
					selectList.add(path);
					// The position is passed as both uiqid and pid, and the path as both path and
					// purl. The date is the file's last-modified time in milliseconds, or 0 if it
					// cannot be read.
					if (lisenter != null)
						lisenter.OnClick("" + position, path, new File(path).lastModified(), position, path);
				}
			}
		});
		return convertView;
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String path;

		@Override
		protected Bitmap doInBackground(String... params) {
			path = params[0];
			// Only non-null bitmaps are cached, so a file that fails to decode is tried again the
			// next time its cell is shown.
			Bitmap bitmap = FileSDCard.decodeFile(new File(path), 100);
			if (bitmap != null)
				memoryCache.put(path, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			taskCollection.remove(this);
			// findViewWithTag returns null when no visible cell currently shows this path, for
			// example after it scrolled away or was recycled. In that case the bitmap stays only
			// in the cache.
			ImageView imageView = (ImageView) gridView.findViewWithTag(path);
			if (imageView != null && bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}
}
