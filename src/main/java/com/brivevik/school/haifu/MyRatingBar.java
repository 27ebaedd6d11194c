/*
 * Custom view that draws ten star bitmaps in a row. The first currSeleteNum stars use the selected
 * image and the rest use the unselected one. onSizeChanged sets each star's size to 9% of the view
 * width. A touch picks a star from the x position where the finger went down, commits it when the
 * finger lifts, notifies the listener and redraws.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyRatingBar extends View {
	//声明指定数量的评分星星	
	private final int START_NUMBER = 10; 
	//当前选中的星星数   默认5颗
	private int currSeleteNum = 5; 
	private Paint paint;//画笔
	//被选中  和 没被选中的星星
    private Bitmap start1 = null;//小图标
    private Bitmap start2 = null;//小图标
    /**
     * A float, but it always holds a whole number because onSizeChanged truncates it.
     */
    private float startWidth = 0; //星星的宽度   等于平均值
    
    private Context context;
    private int w, h;//宽度高度
    /**
     * -1 means the last press landed outside the ten stars.
     */
    int pressedNum;
    boolean move;
    
    //初始化市选择接口
    private OnStartChangeListener onStartChangeListener;
    
	public MyRatingBar(Context context) {
		super(context);
		initView(context);
	}
	
	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}	
//----------------------------------------------------------------------------------------------------------------------------	
	//初始化绘制画笔   字体等待
	public void initView(Context context){
		this.context = context;
		paint = new Paint();
		//加载星星图片资源
		start1 = BitmapFactory.decodeResource(getResources(), R.drawable.star1);//没选中
		start2 = BitmapFactory.decodeResource(getResources(), R.drawable.star2);//选择
	}
//----------------------------------------------------------------------------------------------------------------------------	
	//尺寸变化，获取新的宽、高、旧的宽、高参数
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.w = w;
		this.h = h;
		// Example: w = 400 gives 400 / 100.0 * 9 = 36.0, so 36. The stars then start at x = 10,
		// 46, ... 334, and the last one ends at 370.
		startWidth = (int) ((w / 100.0) * 9);//星星图片宽度等于视图宽度的9%
	}
//----------------------------------------------------------------------------------------------------------------------------	
	//绘制自定义视图，绘制的目录在onsizeChanged之后
	@Override
	protected void onDraw(Canvas canvas) {
		//开始绘制   
		//调整图片大小
		start1 = Bitmap.createScaledBitmap(start1, (int)startWidth, (int)startWidth, false);//没选中
		start2 = Bitmap.createScaledBitmap(start2, (int)startWidth, (int)startWidth, false);//选中
		
		//绘制10个星星
		for (int i = 0; i < START_NUMBER; i++) {
			// Stars with an index below currSeleteNum use the selected image, so a count of 0
			// draws all ten as unselected.
			if(i < currSeleteNum){//已选中   画点点  (图片 左 上 画笔)
				canvas.drawBitmap(start2, (startWidth * i)+10, 0, paint);
			}else{//未选中
				canvas.drawBitmap(start1, (startWidth * i)+10, 0, paint);
			}
		}
		paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(20);
        paint.setColor(Color.argb(255, 100, 150, 255));
		super.onDraw(canvas);
	}
	
	//取当前选中的星星
    public String getSelectStartNum() {
		// For example, "5/10" with the default count.
		return currSeleteNum + "/" + START_NUMBER;
	}
    
    //设置当前选中几颗    
    public void setCurrSelectNum(int num){
    	currSeleteNum = num;
    }
    
    //得到当前选中了多少课
    public int getCurrSeleteNum(){
    	return currSeleteNum;
    }
    
//----------------------------------------------------------------------------------------------------------------------------    
	@Override
	//触摸事件，通过返回值主动绘制界面
	public boolean onTouchEvent(MotionEvent event) {
		//通过x坐标来计算当前选中了第几个
		int num = (int) ((event.getX() - 10) / startWidth) + 1;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://按下
				move = false;
				pressedNum = -1;
				// Only 1 to 10 is kept; anything else leaves pressedNum at -1, so the release
				// changes nothing.
				if (num <= START_NUMBER && num > 0) {//当前x坐标在设备上能展示的坐标点之间，可以设置
					pressedNum = num;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				move = true;
				break;
			case MotionEvent.ACTION_UP:
				// The committed star is the one under the down position; dragging before release
				// does not change it.
				if (pressedNum != -1) {//不等于 坐标点初始值
					currSeleteNum = pressedNum;//设置选中的星
					// A listener must be set before the first valid tap, because it is called
					// without a null check.
					onStartChangeListener.onStartChange(this);//接口回调
					postInvalidate();//重绘界面
				}
				break;
		}
		// Returning true for every event makes this view receive the move and up events that
		// follow a down.
		return true;
	}
//----------------------------------------------------------------------------------------------------------------------------
	//回调接口，用于主动触发事件
	interface OnStartChangeListener{
		/**
		 * Gets the rating bar itself, so the listener can read the new count through
		 * getCurrSeleteNum or getSelectStartNum.
		 */
		public void onStartChange(MyRatingBar ratingBar);
	}	
	//设置回调
	public void setOnStartChangeListener(OnStartChangeListener onStartChangeListener) {
	   this.onStartChangeListener = onStartChangeListener;
	}
	
}
