/*
 * Edits or creates a teacher record. It draws one checkbox per class from the shared School
 * application object, takes a teacher name, and sends the name plus the checked class IDs through
 * background API objects. Those objects report back through the handler, which switches on the
 * "msg" int in each message's bundle. Whether the record is new is fixed once in onCreate, and it
 * decides which back-confirmation dialog appears. onStart and onStop open and close a Flurry
 * session around the screen's visible lifetime.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class MteacherInfoActivity extends Activity{
	
	   Context context;
	   Intent intent;
	   LayoutInflater inflater;
	   School School;
	   AlertDialog.Builder builder;
	   Dialog dialog;
	   API_GetMTeacher API_GetMTeacher;
	   API_GetMTeacherDelete API_GetMTeacherDelete;
	   /**
	    * Caret-delimited class ID list sent on save; built fresh in each doneClick and reset to
	    * empty when no class is checked.
	    */
	   String classIds = "";
	   API_GetMTeacherUpdata API_GetMTeacherUpdata;
	   EditText title;//输入框
	   LinearLayout LinearLayout_Main;//主布局
	   View textEntryView;//布局引用
	   /**
	    * Index-aligned with School.ClassNameItem and School.ClassIDItem; stays null when there are
	    * no class names, and doneClick checks for that.
	    */
	   CheckBox[] boxs;//选择框数组
	   Button dButton;//删除按钮
	   /**
	    * Set once in onCreate from School.ClassState being null, then used by both back paths to
	    * choose BackDialog1 or BackDialog2.
	    */
	   boolean isNew = false;
	   String id;//老师ID
        	   
//----------------------------------------------------------------------------------------------------------------------------
	//信息处理handler
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed here fall through with no action; 1 and 10 both restart the list
			// request with School.array_select.
			switch(msg.getData().getInt("msg")){
					case 1://获取老师列表
						API_GetMTeacher = new API_GetMTeacher(handler, context,School.array_select);
						API_GetMTeacher.start();
						break;
					case 10://获取老师列表
						API_GetMTeacher = new API_GetMTeacher(handler, context,School.array_select);
						API_GetMTeacher.start();
						break;
					case 14://操作成功，返回老师列表
						School.showToast(context, getString(R.string.succseed));
						// The progress dialog only exists after a save or delete was started, so
						// it may be null here.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						intent = new Intent();
						intent.setClass(MteacherInfoActivity.this, MTeacherActivity.class);
						startActivity(intent);
						// Finishing after starting the list screen keeps this editor out of the
						// back stack.
						MteacherInfoActivity.this.finish();
						break;
					case 99://无网络
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						School.showToast(context, getString(R.string.plscnint));
						break;
					// Connection error: the progress dialog is closed first so the alert is not
					// hidden behind it.
					case 100:
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						School.showalertdilog(context,
								getString(R.string.warning),
								getString(R.string.cnerror),
								getString(R.string.dok));
						break;
			}
		}
	};
//----------------------------------------------------------------------------------------------------------------------------
	//初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);// 得到inflater
		// The cast requires the manifest's application class to be School; all shared teacher and
		// class state is read from it.
		School = (School) getApplicationContext();
		setContentView(R.layout.mteacher_info);
		//标题
		TextView Texttitle = (TextView) findViewById(R.id.mteacher_title_TextView);
		Texttitle.setText(getString(R.string.teachermanager));
		//主布局
		LinearLayout_Main = (LinearLayout) findViewById(R.id.layout_main);
		//删除按钮
		dButton = (Button) findViewById(R.id.Button_delete);
		// A null ClassState means no existing selections, so the screen is treated as creating a
		// new teacher.
		if(School.ClassState == null){//判断是新建还是修改
			isNew = true;
		}
		//没有老师ID时隐藏删除按钮
		if(School.TID.equals("")){
			dButton.setVisibility(View.GONE);
		}
		//通过班级列表生成选择框
		if(School.ClassNameItem != null){
			if(School.ClassNameItem.length > 0){
				// One checkbox per class name, so boxs[i] always refers to class i in the parallel
				// School arrays.
				boxs = new CheckBox[School.ClassNameItem.length];
				for(int i = 0; i < School.ClassNameItem.length; i++){
					//得到一个布局view
					textEntryView = inflater.inflate(R.layout.mteacher_info_item, null);
					//设置名称
					TextView text = (TextView) textEntryView.findViewById(R.id.teacher_info_item_text);
					text.setText(School.ClassNameItem[i]+"");
					//选择框
					CheckBox box = (CheckBox) textEntryView.findViewById(R.id.checkBoxBtn);
					//选中状态
					if(School.ClassState != null){
						// When not null, ClassState is read at every index of ClassNameItem, so it
						// must be at least as long.
						box.setChecked(School.ClassState[i]);
					}
					boxs[i] = box;
					//将布局添加入主布局
					LinearLayout_Main.addView(textEntryView);
				}			
			}
		}
		title = (EditText) findViewById(R.id.teacherName);
		title.setText(School.TeacherName);
		
		
		//保存
		Button doneBtn = (Button) findViewById(R.id.teacher_Button_done);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doneClick();
			}
		});
	}
//----------------------------------------------------------------------------------------------------------------------------
	//保存按钮
	public void doneClick(){
		String teacherName = (String) title.getText().toString();
		if(!teacherName.equals("")){
			// The list starts with a caret and each checked class appends its ID plus a caret. For
			// example, checking boxes 0 and 2 with IDs 5 and 9 gives "^5^9^".
			classIds = "^"; 
			if(boxs != null){
				for(int i=0; i<boxs.length; i++){
					if(boxs[i].isChecked()){
						classIds = classIds + School.ClassIDItem[i] + "^";
					}
				}
			}
			//判断是否选择了班级
			if(classIds.equals("^")){
				classIds = "";
				School.showalertdilog(context,
						getString(R.string.warning),
						getString(R.string.teacherclassnot),
						getString(R.string.dok));
				return;
			}
			//提交服务器
			dialog = ProgressDialog.show(context,getString(R.string.updataing),getString(R.string.wait));
			// Not cancelable, so it stays up until the handler dismisses it on code 14, 99 or 100.
			dialog.setCancelable(false);
			API_GetMTeacherUpdata = new API_GetMTeacherUpdata(handler, context,teacherName,classIds);
			API_GetMTeacherUpdata.start();
		}else{
			//提示老师姓名不能为空
			School.showalertdilog(context,
					getString(R.string.warning),
					getString(R.string.teachernamenot),
					getString(R.string.dok));
		}
	}
//----------------------------------------------------------------------------------------------------------------------------
	//KEY键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(isNew){//判断是新建还是修改
					BackDialog1();
				}else{
					BackDialog2();
				}
				break;
		}
		// Returning true for BACK stops the system from finishing the activity, so only the
		// confirmation dialogs can leave. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

//----------------------------------------------------------------------------------------------------------------------------
	//后退按钮
	public void clickback(View v) {
		if(isNew){//判断是新建还是修改
			BackDialog1();
		}else{
			BackDialog2();
		}
	}
//----------------------------------------------------------------------------------------------------------------------------
	//删除按钮
	public void deleteteacher(View v) {
		DeleteDialog(context);
	}	
//----------------------------------------------------------------------------------------------------------------------------
  //新建界面后退按钮
 	protected void BackDialog1() {//new
 		builder = new AlertDialog.Builder(context);
 		builder.setMessage(getString(R.string.backtext));//信息
 		builder.setTitle(getString(R.string.warning));//标题
 		// On the new-record dialog the negative button saves through doneClick, and the positive
 		// button discards the input and leaves.
 		builder.setNegativeButton(getString(R.string.backyes), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface mdialog, int which) {
 				doneClick();
 			}
 		});
 		builder.setPositiveButton(getString(R.string.backno), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				gotoBack();
 			}
 		});
 		builder.create().show();
 	}
 	
//----------------------------------------------------------------------------------------------------------------------------
  //修改界面后退按钮
 	protected void BackDialog2() {//info
 		builder = new AlertDialog.Builder(context);
 		builder.setMessage(getString(R.string.backtext2));//信息
 		builder.setTitle(getString(R.string.warning));//标题
 		// On the edit dialog the negative button leaves without saving, and the positive button
 		// only closes the dialog.
 		builder.setNegativeButton(getString(R.string.backyes2), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface mdialog, int which) {
 				gotoBack();
 			}
 		});
 		builder.setPositiveButton(getString(R.string.backno2), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		});
 		builder.create().show();
 	}
	//后退
 	void gotoBack(){
 		// Starts the teacher list explicitly and finishes, the same way the success case 14 leaves
 		// the screen.
 		intent = new Intent(MteacherInfoActivity.this, MTeacherActivity.class);
		startActivity(intent);
		MteacherInfoActivity.this.finish();
 	}
//----------------------------------------------------------------------------------------------------------------------------
 	protected void DeleteDialog(final Context context) {
 		builder = new AlertDialog.Builder(context);
 		builder.setMessage(getString(R.string.confirmtodel));//信息
 		builder.setTitle(getString(R.string.warning));//标题
 		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface mdialog, int which) {
 				// Assigns the activity's dialog field, which is the one the handler later
 				// dismisses; the positive listener's parameter named dialog only shadows it.
 				dialog = ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
 				dialog.setCancelable(false);//取消按钮失效
 				//开启服务器请求线程
 					API_GetMTeacherDelete = new API_GetMTeacherDelete(handler, context);
 					API_GetMTeacherDelete.start();
 				
 			}
 		});
 		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		});
 		builder.create().show();
 	}
	    
	    
//----------------------------------------------------------------------------------------------------------------------------	    
	    
	 @Override
	    protected void onStart() {
	       super.onStart();
	       // Paired with onEndSession in onStop, so each session covers the time the screen is
	       // visible.
	       FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	    }

	    @Override
	    protected void onStop() {
	       super.onStop();
	       FlurryAgent.onEndSession(this);
	    }	    
	
	
}
