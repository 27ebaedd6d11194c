/*
 * Adapter for one page of an emoji picker grid. data holds this page's drawable resource ids. Each
 * cell's ImageView gets its resource and a tag of count + position, which is its index in the full
 * emoji list.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivevik.school.haifu.R;

import java.util.ArrayList;

/**
 * 表情页的GridView适配器，每格的ImageView以tag记下表情在整个表情列表中的下标
 */
public class GridViewAdpater extends BaseAdapter {

	private ArrayList<Integer> data;
	private EditText editText;
	private int count;//本页第一个表情的下标
	private Context context;

	public GridViewAdpater(ArrayList<Integer> data, EditText editText, int count, Context context) {
		this.data = data;
		this.editText = editText;
		this.count = count;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_dialog_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emoji);
		// A reused view gets both its image and its tag overwritten, so no stale emoji remains.
		imageView.setImageResource(data.get(position));
		// The tag is a boxed Integer. Example: on a page whose first index is 20, the fourth cell
		// (position 3) is tagged 23.
		imageView.setTag(count + position);
		return convertView;
	}
}
