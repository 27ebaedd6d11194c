package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class CClassActivity extends Activity 
{
	Context context;
	LayoutInflater inflater;
	LinearLayout LinearLayout_Main;
	School School;
	API_GetCClass API_GetCClass;
	CClassAdapter adapter;
	ListView cclass_list;
	String[] ClassNameItem,ClassCountItem1,ClassCountItem2,StudentMessageCount,ClassIDItem;
	Intent intent;
	Dialog dialog;
	Thread connect;
	final Handler handler=new Handler()
	{
		@Override
        public void handleMessage(Message msg)
		{  
             switch (msg.getData().getInt("msg")) 
             {
             case 10:
            	 	ClassName=School.ClassName;
            	 	ClassNameItem=School.ClassNameItem;
            	 	ClassCountItem1=School.ClassCountItem1;
            	 	ClassCountItem2=School.ClassCountItem2;
            	 	StudentMessageCount=School.StudentMessageCount;
            	 	ClassIDItem=School.ClassIDItem;
            	 	if(ClassNameItem !=null && ClassCountItem1 !=null && ClassCountItem2 !=null)
            	 	{
            	 		if(adapter==null)
                 		{
                 			adapter=new CClassAdapter();
                 			cclass_list.setAdapter(adapter);
                 		}
                 		else
                 		{
                 			adapter.notifyDataSetChanged();
                 		}
            	 	}
            	 isconnect=true;
                 break;
             case 99:
            	 if(dialog!=null&&dialog.isShowing())
    			 {
    				 dialog.dismiss();
    			 }
    			 School.showToast(context, getString(R.string.plscnint));
            	 break;
             case 100:
            	 isconnect=true;
            	 if(dialog!=null&&dialog.isShowing())
    			 {
    				 dialog.dismiss();
    			 }
            	 School.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
            	 break;
             default:
            	 if(dialog!=null&&dialog.isShowing())
    			 {
    				 dialog.dismiss();
    			 }
            	 break;
             } 
             
        }  
	};
	
	boolean mrunnable=false;
	String ClassName="";
	boolean isconnect=false;
	Runnable mRunnable0=new Runnable()
	{
        public void run()
        {
        	while(mrunnable)
        	{
        		if(isconnect)
        		{
        			Messegeclick();
        		}
        		
        		try {  
        	        Thread.sleep(School.Rtime*1000);  
        	    } catch (InterruptedException e) {  
        	        e.printStackTrace();  
        	    }   
        	}
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;
		getWindow().addFlags(0x80);
		inflater = LayoutInflater.from(context);
		School=(School)getApplicationContext();
		setContentView(R.layout.cclass);
		cclass_list=(ListView)this.findViewById(R.id.cclass_list);
		if(ClassNameItem !=null && ClassCountItem1 !=null && ClassCountItem2 !=null)
		{
			adapter=new CClassAdapter();
			cclass_list.setAdapter(adapter);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	  switch (keyCode) 
	  {  
		case KeyEvent.KEYCODE_BACK: 
			back();
			break;
		} 
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
	}

	@Override  
	protected void onResume() 
	{  
	  super.onResume();
	  mrunnable=true;
	  isconnect=true;
	  newRunConnect();
	}  
	@Override  
	protected void onPause() 
	{  
	  super.onPause();
	  if(connect!=null)
  	  {
  		  mrunnable=false;
  		  connect.interrupt();
  		  connect=null;
  	  }
	}
	public void clickback(View v)
	{
		back();
	}
	void back()
	{
		
		switch(School.userst)
		{
		case 1:
		case 4:
			intent = new Intent(this, PMainMenuActivity.class);
			break;
		case 2:
		case 3:
			intent = new Intent(this, MainMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
    
    public void newRunConnect()
    {
    	if (connect == null||!connect.isAlive())
    	{
			connect = null;
			connect = new Thread(mRunnable0);  
			connect.start();
		}
    }
    
    public void Messegeclick() 
    {
    	isconnect=false;
    	API_GetCClass=new API_GetCClass(handler,context,School.array_select);
    	API_GetCClass.start();
    }
    
    public class CClassAdapter extends BaseAdapter 
    {
    	@Override
    	public int getCount() 
    	{
    		return ClassNameItem.length;
    	}

    	@Override
    	public Object getItem(int position) 
    	{
    		return ClassNameItem[position];
    	}

    	@Override
    	public long getItemId(int position) 
    	{
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{
    		 Item item;   
	    	 final int tpi=position;
    		if (convertView == null) 
    		 {
    			item=new Item();
    			convertView = inflater.inflate(R.layout.mclass_item, null);
    			convertView.setTag(item);
	            item.mNewImage=(TextView)convertView.findViewById(R.id.pmainmenu_ImageView_tz);
 		        item.textInfo = (TextView)convertView.findViewById(R.id.textInfo);
    		 }
    		 else
    		 {
    			 item = (Item)convertView.getTag(); 
    		 }
    		 if(ClassNameItem[position].equals("老师们"))
    		 {
    			 if(getString(R.string.language_cn).equals("en"))
    			 {
    				 ClassNameItem[position]="Teachers";
    			 }
    		 }
    		 item.textInfo.setText(ClassNameItem[tpi]);
    		 item.mNewImage.setText("");
    		 if(!ClassCountItem2[tpi].equals("0"))
    		 {
    			 item.mNewImage.setBackgroundResource(R.drawable.number_bg);
    			 String info=ClassCountItem2[tpi];
    			 if(info.length()>2)
    			 {
    				 item.mNewImage.setText("···");
    			 }
    			 else
    			 {
    				 item.mNewImage.setText(ClassCountItem2[tpi]);
    			 }
    			 
    		 }
    		  
            item.textInfo.setOnClickListener(new View.OnClickListener() 
	 		  {
				@Override
				public void onClick(View v) 
				{
					try
					{
						School.newID=Integer.parseInt(ClassCountItem2[tpi]);
					}catch(Exception e)
					{
						School.newID=0;
					}
					School.chatID=ClassIDItem[tpi];
					School.stye=10;
					School.chatback=0;
					School.ChatTT=ClassNameItem[tpi];
					School.StuMessageCount=StudentMessageCount[tpi];
					School.addPath(School.chatID+"/");
					School.array_select++;
					if(School.newID==0)
					{
						SQLitManager SQLitManager1=new SQLitManager(context,School.MID+"_chat_"+School.chatID);
						School.user_commentnew=SQLitManager1.getArrayObjectTop(10);
						SQLitManager1.close();
					}
					Intent intent=new Intent(CClassActivity.this,ChatActivity.class);
					startActivity(intent);
					finish();
				}
	          }); 
         return convertView;
          }
     }
    
    public class Item
    {
		TextView textInfo,mNewImage;
    }
    
    @Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
