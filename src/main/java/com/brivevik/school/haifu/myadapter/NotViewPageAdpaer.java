/*
 * Lays out one fixed-width text cell per string in mList and tracks which one is selected. The
 * constructor sizes the cells through setViewWidth. instantiateItem then inflates or reuses a
 * cell, colours it blue if its position equals item_Index, and records it in arrayTextView. A
 * click runs setSelect, which recolours every recorded cell by name and returns the matched index;
 * the listener hears only when that index differs from the previous selection. Cells are matched
 * to strings by their text, so getTextLayout, setSelect and destroyItem all depend on the names in
 * mList.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.util.ArrayList;

/**
 * 可左右滚动的模式,每个子item为文字或模式
 * */
public class NotViewPageAdpaer {

	Handler mhandler;

	Context context;
	String[] mList;

	/**
	 * Pixel width given to each cell; set by setViewWidth and read when params is first built.
	 */
	int textview_width=0;

	/**
	 * Every cell returned by instantiateItem, in call order; the index that setSelect returns is a
	 * position in this list.
	 */
	ArrayList<TextLayout> arrayTextView;
	OnMPageListener listener;
	final float spValue =18;// 文字大小
	int spaceW=0;// 文字间距，首尾都有
	int item_Index = 0;// 0表示第一个， 1表示第二个。。。。

	public NotViewPageAdpaer(Handler handler, Context context, String[] list,int width) {
		this.mhandler = handler;
		this.context = context;
		mList = list;
		System.out.println("18sp:"+DensityUtil.sp2px(context, spValue));
		// setViewWidth runs before spaceW is assigned below, so its spacing term is 0 at this
		// point.
		setViewWidth(width);
		spaceW = DensityUtil.dip2px(context, 10);
		arrayTextView = new ArrayList<TextLayout>();
		// A no-op listener, so the click handler can call listener without a null check before
		// setListener is used.
		listener = new OnMPageListener() {

			@Override
			public void setOnClick(View view, int index) {

			}
		};

	}

	public void setListener(OnMPageListener mlistener) {
		// Passing null restores a no-op listener instead of storing null.
		if (mlistener != null) {
			listener = mlistener;
		} else {
			listener = new OnMPageListener() {

				@Override
				public void setOnClick(View view, int index) {
				}
			};
		}
	}

	// 总共有多个键值
	public int getCount() {
		return mList != null ? mList.length : 0;
	}


	/**
	 * Built once from textview_width on the first instantiateItem call; later setViewWidth calls
	 * do not change cells that already use it.
	 */
	LinearLayout.LayoutParams params;

	// 返回加载的view
	public View instantiateItem(final int position) {
		
		// Cells are cached by text, so a string seen before gets its existing view back instead of
		// a new inflate.
		TextLayout textLayout = getTextLayout(position);
		if(params==null)
		params = new LinearLayout.LayoutParams(textview_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		View v = null;
		if (textLayout == null) {
			v = View.inflate(context, R.layout.item_note_tt, null);
			textLayout = new TextLayout();
			textLayout.view = v;
			textLayout.name = mList[position];
		} else {
			v = textLayout.view;
		}

		final TextView view = (TextView) textLayout.view
				.findViewById(R.id.examine_textview);
		// Only the cell at item_Index starts highlighted; setItem has to be called before
		// instantiateItem for a new starting selection to show.
		if (item_Index == position) {
			view.setBackgroundColor(Color.BLUE);
			v.setFocusableInTouchMode(true);		
		} else {
			view.setBackgroundColor(view.getResources().getColor(R.color.buttontextcolor));
		}
		view.setText(mList[position]);
		view.setTag(textLayout);
		view.setLayoutParams(params);
		view.setPadding(spaceW, spaceW, spaceW, spaceW);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remember the old selection so the listener fires only on a change; tapping the
				// already selected cell does nothing.
				int lastIndex = item_Index;
				int index=setSelect(v);
				if (lastIndex != index) {
					item_Index = index;
					listener.setOnClick(v, index);
				}

			}
		});

		// Appended on every call, including when the cell came from the cache.
		arrayTextView.add(textLayout);
		return v;
	}

	public void setItem(int set) {
		item_Index = set;
		
	}

	private int setSelect(View v) {

		// Stays -1 if no recorded cell has the clicked cell's name.
		int index = -1;//位置
		TextLayout tag = (TextLayout) v.getTag();
		System.out.println("select:"+tag);
		// Walks all recorded cells: matches turn blue and the rest reset, so only the clicked name
		// is highlighted; if the name occurs more than once, the last match's position is
		// returned.
		for (int i = 0; i < arrayTextView.size(); i++) {
			final TextLayout item = arrayTextView.get(i);
			String tag0 = item.name;
			if (tag0.equals(tag.name)) {
				index = i;
				System.out.println("tag0:"+tag0);
				item.view.findViewById(R.id.examine_textview)
						.setBackgroundColor(Color.BLUE);

			} else {
				item.view.findViewById(R.id.examine_textview)
						.setBackgroundColor(v.getResources().getColor(R.color.buttontextcolor));

			}
		}
		return index;
	}

	// 清除缓存
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the cell stays in arrayTextView so instantiateItem can reuse it.
		TextLayout textLayout = getTextLayout(position);
		if (textLayout != null)
			container.removeView(textLayout.view);

	}

	/**
	 * Pairs a cell's text with its inflated view; name is the cache key.
	 */
	class TextLayout {
		public String name;
		public View view;
	}

	public interface OnMPageListener {
		public void setOnClick(View view, int index);
	}

	/**
	 * 设置滑动条显示宽度,根据文字宽度来进行
	 * @param w 移动view总宽
	 */
	public void setViewWidth(int w) {
		
		
		float view_width=0;
		
		// Finds the widest string in pixels.
		for(int i=0;i<mList.length;i++){
			float textWidth=measureTextWidth(mList[i]);
			System.out.println("item("+mList[i]+")W:"+textWidth);
			if(textWidth>view_width){
				view_width=textWidth;
			}
		}
		// Cell width is spaceW plus the widest text plus 30dp; e.g. widest 100px, spaceW 20 and
		// 30dp at density 2 = 60px give 180.
		textview_width = (int) (spaceW + view_width)+DensityUtil.dip2px(context, 30);
		// If the cells together are narrower than w, they are widened to share w evenly; e.g. 3
		// cells of 180 with w=600 become 200 each.
		if(textview_width * mList.length < w){
			textview_width = w / mList.length;
		}
		
		System.out.println("textview_width:"+textview_width+",mList="+mList.length+",w="+w);
	}

	/**
	 * 算出Text像素宽度
	 */
	private float measureTextWidth(String txt) {
		
		float w=0;
		// Null or empty text measures 0.
		if(txt==null||txt.length()<=0){
			return w;
		}
		float[] widths = new float[txt.length()];
		Paint ptText = new Paint();

		// Measured at spValue converted to pixels, the same size used for the width calculation of
		// every string.
		ptText.setTextSize( DensityUtil.sp2px(context, spValue));
		ptText.getTextWidths(txt, 0, txt.length(), widths);
		for(int i =0; i<widths.length; i++ ){
			w+= widths[i] ;
		}
		
		return w;
	}



	private TextLayout getTextLayout(int position) {
		TextLayout textLayout = null;
		for (TextLayout item : arrayTextView) {
			// Linear scan comparing text; the first cached cell with equal text wins, so duplicate
			// strings share one view.
			if (item.name.equals(mList[position])) {
				textLayout = item;
				break;
			}
		}
		return textLayout;
	}
	

}
