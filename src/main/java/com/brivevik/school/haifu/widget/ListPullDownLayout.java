/*
 * Wraps a PullDownView and its ListView, which shows User_comment entries through an
 * ExamineNoteAdapter. PullDown_page tracks whether a top refresh (1), a bottom load-more (2) or
 * neither (0) is pending. The inner listener takes pull events from the view and turns one kind
 * away while the other is pending. Accepted events go on to the caller's listener. The caller
 * later sets state and spinners back through setNullAction, setOnlyNullPage or the single open and
 * close helpers once data arrives.
 */
package com.brivevik.school.haifu.widget;

import android.graphics.Color;
import android.widget.ListView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.note.ExamineNoteAdapter;

import java.util.ArrayList;

public class ListPullDownLayout {
	
	public static final int WHAT_DID_LOAD_DATA = 0;
	public static final int WHAT_DID_REFRESH = 1;
	public static final int WHAT_DID_MORE = 2;
	
	/**
	 * The caller's listener, which may be null; it only sees pulls that pass the state checks.
	 */
	PullDownView.OnPullDownListener listener;
	
	PullDownView mPullDownView;

	ExamineNoteAdapter pullDownAdapter;

	ListView tweets_ListView;
	
	/**
	 * Holds one of the WHAT_DID constants.
	 */
	int PullDown_page;
	
	public ListPullDownLayout(PullDownView view,ArrayList<User_comment> arrayList,PullDownView.OnPullDownListener onpulldownlistener) {
		this.mPullDownView = view;
		
		this.PullDown_page = 0;
		this.listener = onpulldownlistener;
		// The view gets the internal listener, not the caller's, so every pull goes through the
		// gating below.
		mPullDownView.setOnPullDownListener(new NotPullDownlistener());
		// Auto fetch-more stays off while the list is styled and the adapter is attached, then is
		// switched on with argument 1.
		mPullDownView.enableAutoFetchMore(false, 0);
		
		tweets_ListView = mPullDownView.getListView();
		tweets_ListView.setCacheColorHint(0);
		// The alpha byte 00 makes this colour fully transparent.
		tweets_ListView.setBackgroundColor(Color.parseColor("#00CED4D6"));//列表背景
		tweets_ListView.setSelector(R.drawable.list_item_color_bg);
		tweets_ListView.setDividerHeight(0);
		
		pullDownAdapter = new ExamineNoteAdapter(view.getContext(), arrayList);
		tweets_ListView.setAdapter(pullDownAdapter);
	
		mPullDownView.enableAutoFetchMore(true, 1);
		// Each hide is followed by a show, so the view ends with header and footer shown and both
		// spinners closed.
		mPullDownView.setHideFooter();// 隐藏底部刷新条
		mPullDownView.setShowFooter();//显示底部刷新条
		mPullDownView.setHideHeader();// 隐藏顶部刷新条
		mPullDownView.setShowHeader();//显示顶部刷新条
		mPullDownView.RefreshComplete();//关闭顶部刷新
		mPullDownView.notifyNoDidMore();// 关闭底部刷新
	}
	
	public void setExamineNoteAdapterListener(ExamineNoteAdapter.EListener Listener){
		pullDownAdapter.setELisenter(Listener);
	}

	/**
	 *	清空列表
	 */
	public void clearList(){
		
		// Pending spinners are closed and the state returns to 0 before clearing, so no refresh or
		// load-more stays open on an empty list.
		if(isAction())
			setNullAction();
		
		pullDownAdapter.clearList();
		setNotifyDataSetChanged();
	}
	/**
	 *	是否正在刷新或加载更多
	 */
	public boolean isAction(){
		// True while the state is 1 or 2.
		if(PullDown_page==WHAT_DID_REFRESH || PullDown_page==WHAT_DID_MORE)
			return true;
		else
			return false;
	}
	
	/**
	 *	只开启顶部刷新
	 */
	public void setOnlyOnRefreshing(){
		mPullDownView.setOnRefreshing();
	}
	/**
	 *	只关闭顶部刷新
	 */
	public void setCloseOnRefreshing(){
		mPullDownView.RefreshComplete();
	}
	/**
	 *	只设定刷新页面
	 */
	public void setOnlyOnRefreshingPage(){
		// Changes state only, with no spinner; pair it with setOnlyOnRefreshing when both are
		// needed.
		this.PullDown_page = WHAT_DID_REFRESH; // 1刷新
	}
	/**
	 *	只关闭底部刷新
	 */
	public void setCloseOnMoring(){
		mPullDownView.notifyNoDidMore();// 关闭底部刷新
	}
	
	/**
	 *	只设定更多页面
	 */
	public void setOnlyOnMoringPage(){
		this.PullDown_page = WHAT_DID_MORE; // 2更多
	}
	/**
	 *	设定 更多 文字
	 */
	public void setFooterBottonTextViewMore(){
		this.mPullDownView.setFooterBottonTextViewMore();
	}
	/**
	 *	只重置页面
	 */
	public void setOnlyNullPage(){
		this.PullDown_page = WHAT_DID_LOAD_DATA; // 初始值
	}
	/**
	 *	刷新和更多全部关闭
	 */
	public void setNullAction(){
		// Closes the header, calls notifyDidMore on the footer, then returns the state to 0 so the
		// next pull of either kind is accepted.
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore();
		setCloseOnRefreshing();
		this.PullDown_page = WHAT_DID_LOAD_DATA; // 初始值
	}
		
	public void setList(ArrayList<User_comment> arrayList){
		pullDownAdapter.setList(arrayList);
	}
	
	public void setNotifyDataSetChanged(){
		pullDownAdapter.notifyDataSetChanged();
	}
	

	/** 通过索引获取附加属性Video_Url */
	public String getIndexViewUrl(int position) {
		// Reads the adapter's public list directly; an out-of-range position throws
		// IndexOutOfBoundsException.
		return pullDownAdapter.arraylist.get(position).getNotUser_tweets()
				.getTweet_Video_Url();
	}

	/** 通过索引获取附加属性FID */
	public String getIndexFID(int position) {
		return pullDownAdapter.arraylist.get(position).getFID();
	}

	/** 获取从索引中获取列表中的对象 */
	public ArrayList<DataBitmap> getIndexOfArrayBitmap(int position) {
		return pullDownAdapter.arraylist.get(position).getNotUser_tweets()
				.getTweet_Image();
	}
	
	/**
	 * 数据拉取监听类
	 */
	class NotPullDownlistener implements PullDownView.OnPullDownListener {

		public void onRefresh() {
			System.out.println("\u5237\u65b0\u4e8b\u4ef6--\u9876\u90e8\u63a5\u6536");
			// A refresh during a pending load-more closes the header at once and skips the caller,
			// so the state stays 2.
			if(PullDown_page==WHAT_DID_MORE){// 如果正在拉取更多，等待上次更多返回结果，在请求
				mPullDownView.RefreshComplete();
			}else{
				if(null!=listener){
					listener.onRefresh();
				}
				// The state becomes 1 even when no listener is set.
				PullDown_page =WHAT_DID_REFRESH;
			}
		}

		public void onMore() {
			System.out.println("\u5237\u65b0\u4e8b\u4ef6--\u5e95\u90e8\u63a5\u6536PullDown_page=\t"+PullDown_page);
			// A load-more during a pending refresh is closed at once and the state stays 1.
			if(PullDown_page==WHAT_DID_REFRESH){// 如果正在刷新，等待上次刷新反馈结果，在请求
				mPullDownView.notifyDidMore();
			}else{
				int size = pullDownAdapter.getCount();
				// With an empty list there is nothing to page from, so the footer is closed and
				// the state returns to 0 without calling the caller.
				if(size>0){
					PullDown_page = WHAT_DID_MORE;
					if(null!=listener){
						listener.onMore();
					}
				}else{
					mPullDownView.notifyNoDidMore();// 关闭底部刷新
					PullDown_page = WHAT_DID_LOAD_DATA;
				}
			}
		}
	}

	
}
