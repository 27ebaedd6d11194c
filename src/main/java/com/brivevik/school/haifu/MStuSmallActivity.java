/*
 * Shows the students of the selected class, with each student's two parent IDs and passwords, and
 * lets the user add a student or delete one after confirming. The rows come from
 * School.StudentParents, the application-wide state. initArray copies those entries into list and
 * gives each one a one-letter pinyin key, and MyAdappter binds list to the ListView. Each request
 * runs on an API_ thread and reports back through handler as an int flag under "msg". The flags
 * drive the reloads, progress dialogs and errors. back() undoes the selection depth and path that
 * MStuSmallClassActivity set up before opening this screen.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_Parents;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MStuSmallActivity extends Activity {
	Context context;
	LayoutInflater inflater;
	ListView arraylist;
	TextView []nameTextViews;
	TextView [][]idTextViews;
	TextView [][]passwordTextViews;
	View textEntryView;
	Intent intent;
	Dialog dialog;
	Dialog dialogTwo;
	/**
	 * Application object reached through getApplicationContext(). It holds the student data, the
	 * selection depth array_select and the data path, which this screen and the class screen both
	 * change.
	 */
	School School;
	AlertDialog.Builder builder;
	API_GetMStuSmall		API_GetMStuSmall;
	API_GetMStudentDelete	API_GetMStudentDelete;
	API_GetMStuSmallUpdata	API_GetMStuSmallUpdata;
	API_GetMStuSmallClass	API_GetMStuSmallClass;
	
	/**
	 * StudentID of the row tapped most recently. DeleteDialog's confirm button passes it to
	 * API_GetMStudentDelete.
	 */
	String id;
	MyAdappter adappter;
	/**
	 * Kept as one instance that initArray clears and refills, so an adapter built on it sees the
	 * new rows after notifyDataSetChanged.
	 */
	ArrayList<User_Parents> list;
	/**
     * Handles the results of the API requests.
     * */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
         	// 1 means the data loaded, 10 and 111 ask for a reload, 100 is a connection error and
         	// 99 asks for a network connection. Any other value only closes the progress dialog.
         	int flag = msg.getData().getInt("msg");
         	switch(flag) {
         	case 1:
         		// initArray must run before the adapter is created or refreshed, because the
         		// adapter reads list directly.
         		initArray();
        		if(adappter == null){
        			adappter = new MyAdappter(context,list);
        			arraylist.setAdapter(adappter); 
        		}else {
        			adappter.arrayadappter = list;
        			adappter.notifyDataSetChanged();
        		}
        		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
        		School.showToast(context,getString(R.string.succseed));
        		break;
         	// Reloads the students at the current depth and the class list one level up
         	// (array_select-1), without showing a progress dialog.
         	case 10:
    			API_GetMStuSmall = new API_GetMStuSmall(handler,context,School.array_select);
          		API_GetMStuSmall.start();
          		API_GetMStuSmallClass	= new API_GetMStuSmallClass(handler,context,School.array_select-1);
              	API_GetMStuSmallClass.start();
         		break;
         	case 100:
        		if(dialogTwo!=null&&dialogTwo.isShowing()){dialogTwo.dismiss();}
         		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
         		School.showalertdilog(context,getString(R.string.warning),getString(R.string.cnerror),getString(R.string.dok));
                break;
         	case 99:
         		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
         		School.showToast(context,getString(R.string.plscnint));
         		break;
         	// Same reload as case 10, but it first closes the add dialog and any open progress
         	// dialog, then shows a new progress dialog that case 1 or case 100 later closes.
         	case 111:
        		if(dialogTwo!=null&&dialogTwo.isShowing()){dialogTwo.dismiss();}
         		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
          		dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
           		dialog.setCancelable(false);
           	    API_GetMStuSmall = new API_GetMStuSmall(handler,context,School.array_select);
           		API_GetMStuSmall.start();
           		API_GetMStuSmallClass	= new API_GetMStuSmallClass(handler,context,School.array_select-1);
               	API_GetMStuSmallClass.start();
               	break;
         	default:
         		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
        		break;
         	}
         }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 context = this;
         inflater = LayoutInflater.from(context);
    	 School = (School)getApplicationContext();
         this.setContentView(R.layout.mstusmall);
         TextView title=(TextView)findViewById(R.id.pclass_TextView_title);
         title.setText(School.ClassName);
         arraylist = (ListView)findViewById(R.id.mstusmall_List);
         arraylist.setCacheColorHint(0xffffffff);
         arraylist.setSelector(R.drawable.list_item_color_bg);
         reflash();
    }
    void reflash() {
    	 // Builds the list only when data is already present; otherwise the list stays empty until
    	 // handler case 1 fills it.
    	 if(School.StudentParents!=null&&School.StudentParents.size()>0){
         	initArray();
         	adappter = new MyAdappter(MStuSmallActivity.this,list);
         	arraylist.setAdapter(adappter); 
         }
    }
 // initial data
    public void initArray() {
    	// Reusing the existing list keeps an adapter bound to it valid after a reload.
    	if(list!=null){
    		list.clear();
    	}else {
    		list = new ArrayList<User_Parents>();
    	}
    	for(int i=0;i<School.StudentParents.size();i++) {
    		// Guards cn2FirstSpell, which reads charAt(0) and would throw on an empty name. An
    		// entry with an empty name keeps whatever PinYin it already had.
    		if(School.StudentParents.get(i).StudentName.length()>0){
    	 		School.StudentParents.get(i).PinYin = cn2FirstSpell(School.StudentParents.get(i).StudentName);
    	 	}
    		list.add(School.StudentParents.get(i));
    	}
    }
    /**
     * Orders list by PinYin, ascending. For each i it compares every j from i onward and swaps
     * whenever list[i] >= list[j], so position i ends up with the smallest remaining key. Every
     * element's PinYin must be non-null.
     */
    public void srotArray() {
    	for(int i=0;i<list.size();i++) {
    		for(int j=i;j<list.size();j++) {
    			    User_Parents tempString;
    			if(list.get(i).PinYin.compareTo(list.get(j).PinYin)>=0){
    				tempString = list.get(i);
    				list.set(i, list.get(j));
    				list.set(j, tempString);
    			}
    		}
    	}
    }
    /**
     * Returns the upper-case first pinyin letter of the first character.
     * @param chinese text to convert
     * @return first letter
     */
    public  static String cn2FirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        // Only the first character is converted, so the string must not be empty.
        char arr =  chinese.charAt(0);
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Characters up to 128 are kept as they are. Higher ones go to the pinyin lookup, and for
        // a character with several readings the first reading is used.
        if (arr > 128) {
            try {
                String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr,
                        defaultFormat);
                // A character above 128 that has no pinyin returns null, so nothing is appended
                // and the result is "".
                if (_t != null) {
                    pybf.append(_t[0].charAt(0));
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } else {
            pybf.append(arr);
        }
        // \W strips anything other than letters, digits and underscore. For example, "张" gives
        // "zhang", which becomes "Z"; "a" gives "A"; "#" gives "".
        return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
    }
    public void StuAddClick(View v) {
		View view = inflater.inflate(R.layout.mstusmall_dialog, null);
    	final EditText nameText = (EditText) view.findViewById(R.id.editText1);
      	dialogTwo = new AlertDialog.Builder(context)
		.setView(view)
		.show();
    	Button done = (Button)view.findViewById(R.id.dialog_Button_done);
    	done.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// A name of only spaces is refused with a warning, but the text is stored exactly
    			// as typed, including any surrounding spaces.
    			if(nameText.getText().toString().trim().length()>0){
    				dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
					dialog.setCancelable(false);
					// The update request reads the new name from School.StuName, so it must be set
					// before the thread starts.
					School.StuName = nameText.getText().toString();
					API_GetMStuSmallUpdata	= new API_GetMStuSmallUpdata(handler,context);
					API_GetMStuSmallUpdata.start();
    			}else {
    				School.showalertdilog(context, getString(R.string.warning),getString(R.string.teachernamenot),getString(R.string.dok));
    			}
    		}
    	});
    }

    /**
     * When click back button this function will run
     * @param keyCode
     * @param event
     * @return boolean
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	back();
            break;
        }
        // Returns true for the back key, so the system's default finish does not also run; back()
        // handles the navigation.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    public void clickback(View v) {
    	back();
    }
    protected void DeleteDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));

		// The negative button carries the "yes" label and runs the delete. The positive button,
		// labelled "no", does nothing except close the dialog.
		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface mdialog, int which) {
				// Here context is the method's parameter, not the field.
				dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
	            dialog.setCancelable(false);
				// Sends the id that was set by the row click just before this dialog opened.
				API_GetMStudentDelete	= new API_GetMStudentDelete(handler,context,id);
				API_GetMStudentDelete.start();
			}
		});

		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}
	void back() {
		// Steps the depth back to the class level, then removes the path entry at the level just
		// left (the new array_select + 1).
		School.array_select--;
		School.removeDataPath(School.array_select+1);
		intent = new Intent(this, MStuSmallClassActivity.class);
		startActivity(intent);
		finish();
    }
    class MyAdappter extends BaseAdapter{
  		private Context mct;
  		private ArrayList<User_Parents> arrayadappter = new ArrayList<User_Parents>();
  		public MyAdappter(Context context,ArrayList<User_Parents> array){
  			arrayadappter = array;
  			mct = context;
  		}
  		
  		@Override
  		public int getCount() {
  			return arrayadappter.size();
  		}
  		
  		/**
  		 * Returns the position rather than the User_Parents entry.
  		 */
  		@Override
  		public Object getItem(int position) {
  			return position;
  		}
  		
  		@Override
  		public long getItemId(int position) {
  			return position;
  		}
  		private class Holder {
  			LinearLayout mRelativeLayout;
  			public TextView nameTextViews;
  			public TextView idTextViews1;
  			public TextView idTextViews2;
  			public TextView passwordTextViews1;
  			public TextView passwordTextViews2;
  		}
  		
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			final int tpi = position;
  			Holder holder = null;
  			if(convertView == null){
  				holder = new Holder();
  				convertView = inflater.inflate(R.layout.mstusmall_item, null);
  				holder.mRelativeLayout	= (LinearLayout)convertView.findViewById(R.id.mstusmall_pase_item_layout);
  				holder.nameTextViews	= (TextView)convertView.findViewById(R.id.mstusmall_item_name);
  				holder.idTextViews1		= (TextView)convertView.findViewById(R.id.mstusmall_idText1);
  				holder.idTextViews2		= (TextView)convertView.findViewById(R.id.mstusmall_idText2);
  				holder.passwordTextViews1		= (TextView)convertView.findViewById(R.id.mstusmall_pwdText1);
  				holder.passwordTextViews2		= (TextView)convertView.findViewById(R.id.mstusmall_pwdText2);
  				
  				convertView.setTag(holder);
  			}else {
  				holder = (Holder)convertView.getTag();
  			}
  			holder.nameTextViews.setText(arrayadappter.get(position).StudentName);
  			holder.idTextViews1.setText(arrayadappter.get(position).parentFUID);
  			holder.idTextViews2.setText(arrayadappter.get(position).parentMUID);
  			holder.passwordTextViews1.setText(arrayadappter.get(position).parentFPwd);
  			holder.passwordTextViews2.setText(arrayadappter.get(position).parentMPwd);
  			// A new listener is attached on every bind, so a recycled row always deletes the
  			// student it currently shows.
  			holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					 id = arrayadappter.get(tpi).StudentID;
  					 DeleteDialog(context);
  				}
  			});
  			return convertView;
  		}
  	}
    @Override
	protected void onStart() {
		super.onStart();
		// Starts a Flurry session that onStop ends, keeping the two calls paired with the
		// activity's visibility.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
