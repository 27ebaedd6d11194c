/*
 * Draws a row of max_count dots of radius r and fills the dot at current_count with the darker
 * color. If current_count lies outside 0 to max_count-1, no dot is highlighted. Both setters call
 * postInvalidate, so each change triggers a redraw.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyPointView extends View {
	private int max_count = 0;
	private int current_count = 0;
	private int selectBgColor = Color.argb(150,20, 20, 20);
	private int noSelectBgColor = Color.argb(100, 100, 100, 100);
	private int margin = 10;
	private int r = 4;

	public MyPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPointView(Context context) {
		super(context);
	}

	public MyPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private int w=0;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width is only known after layout; before that w stays 0.
		this.w =w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// 讓圓點整體水平居中
		int startX = (w - ((max_count-1)*margin +r*2 )) /2;
		for (int i = 0; i < max_count; i++) {
			if(i==current_count){
				paint.setColor(selectBgColor);
			}else{
				paint.setColor(noSelectBgColor);
			}
			canvas.drawCircle(startX+ r*i+margin*i , r, r, paint);
		}
		super.onDraw(canvas);
	}

	public int getMax_count() {
		return max_count;
	}

	public void setMax_count(int max_count) {
		this.max_count = max_count;
		this.postInvalidate();
	}

	public int getCurrent_count() {
		return current_count;
	}

	public void setCurrent_count(int current_count) {
		this.current_count = current_count;
		this.postInvalidate();
	}
}
