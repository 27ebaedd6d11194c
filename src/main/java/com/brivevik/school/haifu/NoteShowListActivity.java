/*
 * Shows a paged, pull-to-refresh list of the users who reacted to one note. An even "Shar_I" type
 * loads the list through API_GetShowList and an odd type through API_GetPhizList. Both fill
 * phizList in the background and report to the handler, which copies each page into phizListArray,
 * rebuilds the adapter and empties phizList. PullDown_Page records whether a refresh or a
 * load-more is running, so the matching end call on PullDownView is made when the data or an error
 * arrives. Leaving the screen removes one or two navigation levels from School.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.show.NoteShowListAdapter;
import com.brivevik.school.haifu.widget.PullDownView;

import java.util.ArrayList;
import java.util.Iterator;

public class NoteShowListActivity extends Activity{
	public School School;
	
	User_comment comment;
    Context context;
    NoteShowListAdapter adapter;
    //进度条
    Dialog dialog;
    /**
     * Handler codes for pull events; 99, 100, 9 and 10 come from the API threads.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 21;
	private static final int WHAT_DID_MORE = 22;
    ListView listView;
    PullDownView mPullDownView;
    int position=0;
    int type=0;
    /**
     * 1-based page requested next; the server reply overwrites it.
     */
    int page=1;
    int pageSize=100;
    int pageCount=0;
    int pageAll=0;
    API_GetShowList API_GetShowList;
    API_GetPhizList API_GetPhizList;
    
    TextView note_textView_T;
    //存放数据
    ArrayList<User_phiz_litter> phizList,phizListArray;
    // 当前进行中的拉动操作：0 无，WHAT_DID_REFRESH 刷新，WHAT_DID_MORE 加载更多
    int PullDown_Page=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		School=(School)getApplicationContext(); 
		Intent intent=this.getIntent();
		position=intent.getBundleExtra("selecte").getInt("choice");
		type=intent.getBundleExtra("selecte").getInt("Shar_I");
		comment=School.User_message.get(position);
		phizList=new ArrayList<User_phiz_litter>();
		phizListArray=new ArrayList<User_phiz_litter>();
		
		//设置自己的主布局
		setContentView(R.layout.noteshowlist);
		note_textView_T=(TextView)findViewById(R.id.noteshowlist_TextView_title);
		note_textView_T.setText(getString(R.string.blist));
		mPullDownView = (PullDownView) findViewById(R.id.noteshow_listView);
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		// 设置是否在到底部时,自动获取更多
		mPullDownView.enableAutoFetchMore(true, 1);
		
		// 隐藏底部
		mPullDownView.setHideFooter();
		// 显示底部
		mPullDownView.setShowFooter();
		// 隐藏顶部
		mPullDownView.setHideHeader();
		// 显示顶部
		mPullDownView.setShowHeader();
		// 通知结束刷新
		mPullDownView.RefreshComplete();
		// 通知结束加载更多
		mPullDownView.notifyDidMore();
		// 关闭
		mPullDownView.enableAutoFetchMore(false, 0);
		
		listView =mPullDownView.getListView();
		//解决修改选中项为透明
		listView.setCacheColorHint(0);
		//设置选中的图  显示
		listView.setSelector(R.drawable.list_item_color_bg);
		// 设置背景色
		listView.setBackgroundColor(Color.parseColor("#00CED4D6"));
		//去除分割线
		listView.setDividerHeight(0);
		
		findViewById(R.id.noteshow_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoBack();
			}
		});
		System.out.println("type="+type);
		// Even types list the users who liked the note, odd types list the faces given.
		if(type%2==0){
			//显示的点赞的用户
			getMessageLoadingShow();
		}else{
			getMessageLoadingPhiz();
		}
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	boolean kk=false;
	  	// Only the key-down of Back is handled here; Menu, other keys and key-up events go to the
	  	// superclass.
	  	if(event.getAction() == KeyEvent.ACTION_DOWN){
	   		switch (keyCode){
	   		
		   	   	case KeyEvent.KEYCODE_BACK:
		   	   		gotoBack();
		   	   		kk=true;
		    		break;
		    	
		       case KeyEvent.KEYCODE_MENU:
		    return super.onKeyDown(keyCode, event);
		 	       default:
		 	    	kk = super.onKeyDown(keyCode, event);
		 	    	break;
	  		}
	  	}else{
	  		kk = super.onKeyDown(keyCode, event);
	  	}
		return kk;
	 }
	 /*
     * 返回
     * 
     */
    public void gotoBack(){
    	// Always pops one level; a type below 1 pops a second, so array_select 4 with type 0
    	// removes paths 4 and 3 and ends at 2.
    	School.array_select=School.array_select-1;
		School.removeDataPath(School.array_select+1);
		if(type<1){
			School.array_select=School.array_select-1;
			School.removeDataPath(School.array_select+1);
		}
		finish();
    }
    
    /*
     * 加载  显示点赞用户
     */
    public void getMessageLoadingShow(){
    	// The dialog cannot be cancelled, so it stays until the handler dismisses it.
    	dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
    	API_GetShowList=new API_GetShowList(handler, this, comment.getFID(), phizList,page);
    	API_GetShowList.start();
    }
    
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			int mssage=bundle.getInt("msg");
			switch(mssage){
			
			// A network error and a failed load both drop the top data path and stop any pull
			// indicator; only 99 shows a toast.
			case 99:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				School.removeDataPath(School.array_select+1);
				finishPull();
				break;
			case 100:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				School.removeDataPath(School.array_select+1);
				finishPull();
				break;
			case  WHAT_DID_REFRESH:
				System.out.println("更新上");
				break;
			case WHAT_DID_LOAD_DATA:
				if(msg.obj != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 9:
			case 10:
				//获取页数
				pageCount=msg.getData().getInt("PageCount");
				page=msg.getData().getInt("Page");
				pageAll=msg.getData().getInt("PageAll");
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				//显示数据
				if(phizList.size()>0){
					// Appends the new page to the shown list, then clears phizList so the next
					// request starts empty.
					Iterator<User_phiz_litter> it = phizList.iterator();
					while (it.hasNext()) {
						User_phiz_litter comment = it.next();
						phizListArray.add(comment);
					}
					adapter=new NoteShowListAdapter(NoteShowListActivity.this,phizListArray);
					listView.setAdapter(adapter);
					phizList.clear();
				}
				// Once the current page reaches the page count, the footer is switched to its
				// end-of-list state.
				if(page>=pageCount){
					mPullDownView.setFooterBottonTextView();
					}
				switch(PullDown_Page){
				case WHAT_DID_REFRESH:
					//刷新完毕
					mPullDownView.RefreshComplete();
					PullDown_Page=0;
					break;
				case WHAT_DID_MORE:
					//更多加载完成
					mPullDownView.notifyDidMore();
					PullDown_Page=0;
					break;
				}
				
				break;
			}
		}
	};
    class NotPullDownlistener implements PullDownView.OnPullDownListener {
		public void onRefresh() {
			// A refresh started while a load-more is running only closes the refresh indicator, so
			// two requests never share phizList.
			if(PullDown_Page==WHAT_DID_MORE){
				mPullDownView.RefreshComplete();
			}else{
			phizListArray.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			// A refresh starts again from page 1 after clearing the shown rows.
			page=1;
			pageSize=100;
			//下载第一屏数据
			if(type%2==0){
				//显示的点赞的用户
				getMessageLoadingShow();
			}else{
				getMessageLoadingPhiz();
			}
			PullDown_Page=WHAT_DID_REFRESH;
			}
      }

      public void onMore() {
    	  if(PullDown_Page==WHAT_DID_REFRESH){
    		  mPullDownView.notifyDidMore();
    	  }else{
    	  // 下载更多数据
    	  page=page+1;
    	  pageSize=100;
    	  if(type%2==0){
  			//显示的点赞的用户
  			getMessageLoadingShow();
  		}else{
  			getMessageLoadingPhiz();
  		}
    	  PullDown_Page=WHAT_DID_MORE;
    	  }
      }
    }
    
    /*
     * 显示大图
     */
    public void gotoPhoto(String  urlString,int count){

    	//判断是否创建了
    	if(School.photosList==null){
    		School.photosList=new  ArrayList<String>();
    	}else{
    		School.photosList.clear();
    	}
    	// Fills School.photosList with the large avatar URLs in list order, so count picks the
    	// same row's image in ImageDetails2Activity.
    	for(int i=0;i<phizListArray.size();i++){
    		User_phiz_litter user=phizListArray.get(i);
    		School.photosList.add(user.getUser().getUser_ImageBig());
    	}
		Intent intent = new Intent();
		intent.setClass(context, ImageDetails2Activity.class);
		intent.putExtra("image_position", count);
		intent.putExtra("Shar_I",0);
		startActivity(intent);
    }

    
    /**
     * Ends whichever pull indicator is active and resets the state so new pulls are accepted.
     */
    private void finishPull(){
    	if(PullDown_Page==WHAT_DID_REFRESH){
    		mPullDownView.RefreshComplete();
    	}else if(PullDown_Page==WHAT_DID_MORE){
    		mPullDownView.notifyDidMore();
    	}
    	PullDown_Page=0;
    }

    /*
     * 加载
     * 显示表情
     */
    public void getMessageLoadingPhiz(){
    	dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
    	API_GetPhizList=new API_GetPhizList(handler, this, comment.getFID(), phizList,page);
    	API_GetPhizList.start();
    	
    }
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
