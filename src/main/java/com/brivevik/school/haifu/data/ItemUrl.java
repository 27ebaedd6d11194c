/*
 * Builds home-page entries from JSON and manages their images. The static readers fill the small
 * image, big image, link and change time, which is kept in version. Callers then use isItemUrl to
 * start the image downloads, getFile to name cached files by the URL's hash code, ClearFile to
 * delete them, and decodeFile to load a bitmap scaled toward 400 pixels.
 */
package com.brivevik.school.haifu.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.brivevik.school.haifu.API_DownloadLogo;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.download.ImageLoader2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据
 *
 */
public class ItemUrl{
	 private  int id = 0;   
	 private String type = "";
	 private String smallimg;
	 private String bigimg;
	 private String link;
	 private String version;
	 /**
	  * Set only when the link contains a fixed host prefix; otherwise it stays null.
	  */
	 private String loginurl;
     public ItemUrl(){
    	id= 0;
    	version = "";
    	smallimg = "";
    	bigimg = "";
    	link  = "";
    	type = "";
    }
     public String getLogoImage(){return bigimg;}
     public String getSmallImage(){return smallimg;}
     public String getLink(){return link;}
     public String getVersion(){return version;}
     public int getID(){return id;}
     public String getLogin(){return loginurl;}
     
     public void setType(String value){type = value;}
     /**
      * A non-matching link leaves any earlier loginurl in place.
      */
     public void setLink(String value){link = value;if(link!=null && link.indexOf("http://m.lvmama.com")!=-1 ){loginurl="http://m.lvmama.com/user/";}}
     public void setChangeTime(String value){version = value;}
     
     
    /**
     * Reads the lowercase keys img and link; a missing key returns null instead of a half-filled
     * item.
     */
    public static ItemUrl ReadJsonObject(JSONObject jsonobject){
  	  ItemUrl msg = new ItemUrl();
  	  try {
  		  msg.bigimg  = jsonobject.getString("img");
	      msg.link = jsonobject.getString("link");
	      }catch (JSONException e){
  		        e.printStackTrace();
  		        msg = null;
  			    }
     return msg;
    }
  
   /**
    * Uses the single Img value for both sizes; returns null when Img is absent.
    */
   public static ItemUrl ReadIMGJsonObject(JSONObject jsonobject){
 	  ItemUrl msg = new ItemUrl();
 	  try {
 		  System.out.println("Img:::>"+jsonobject.getString("Img"));
 		  msg.bigimg  = jsonobject.getString("Img");
 		  msg.smallimg =  jsonobject.getString("Img");
      
     }catch (JSONException e){
 		        e.printStackTrace();
 		        msg = null;
 			    }
    return msg;
   }
    
	/**
	 * A JSONException stops the loop and returns only the items read before the failing one.
	 */
	public static List<ItemUrl> readjsonNew(JSONArray jsonArray) {
		List<ItemUrl> listurl= new ArrayList<ItemUrl>();
		ItemUrl msg = null;
		JSONObject mjsonObject;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				msg = new ItemUrl();
				mjsonObject = (JSONObject) jsonArray.get(i);
				msg.smallimg = mjsonObject.getString("Img");
				msg.bigimg = mjsonObject.getString("BigImg");
				// 大图不是图片地址时，改用小图
				if((msg.bigimg.lastIndexOf(".png")==-1) && (msg.bigimg.lastIndexOf(".jpg")==-1) && (msg.bigimg.lastIndexOf(".gif")==-1)){
					 // Example: Img "a.jpg" with BigImg "page" gives bigimg "a.jpg"; if Img has no
					 // such extension either, bigimg keeps its value.
					 if((msg.smallimg.lastIndexOf(".png")!=-1) || (msg.smallimg.lastIndexOf(".jpg")!=-1) || (msg.smallimg.lastIndexOf(".gif")!=-1) ){
						 msg.bigimg = msg.smallimg;
					 }
					
				}
				// A small image without an extension takes bigimg, possibly already replaced
				// above: Img "x" with BigImg "b.png" ends with both set to "b.png". Extensions
				// match anywhere in the string, not only at the end.
				if((msg.smallimg.lastIndexOf(".png")==-1) && (msg.smallimg.lastIndexOf(".jpg")==-1) && (msg.smallimg.lastIndexOf(".gif")==-1)){
					 {
						 msg.smallimg = msg.bigimg ;
					 }
					
				}
				
				msg.link = mjsonObject.getString("Link");
				msg.version = mjsonObject.getString("ChangeTime");
				if(msg.link!=null && msg.link.indexOf("http://m.lvmama.com")!=-1 ){msg.loginurl="http://m.lvmama.com/user/";}
				
				listurl.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listurl;
	}
     
     /**
      * Uses the same hash-based names as getFile and skips blank image strings.
      */
     public void ClearFile(String path){
    	 if(getSmallImage() != null && !getSmallImage().trim().equals("")){
			 File vf = getFile(path,getSmallImage());
			 if(vf.exists()){
				 vf.delete();
			 }
    	 }
		 if(getLogoImage() != null && !getLogoImage().trim().equals("")){
			 File vf = getFile(path,getLogoImage());
			 if(vf.exists()){
				 vf.delete();
			 }
		 }
    	 
     }
     
     /**
      * Hands only the small image string to the loader, and only when it is not blank.
      */
     public void DowdLoadSmallFile(Handler h, Context context, String path,ImageLoader2 loadimage){
			if(getSmallImage() != null && !getSmallImage().trim().equals("")){
				loadimage.DisplayImage(getSmallImage());
			}
			
	 }
     
     /**
      * Starts an API_DownloadLogo for the big image when that string is not blank.
      */
     public void DowdLoadLogoFile(Handler h,Context context,String path,ImageLoader2 loadimage){
		 if(getLogoImage() != null && !getLogoImage().trim().equals("")){
				API_DownloadLogo API_DownButton = new API_DownloadLogo(h,context,getLogoImage());
				API_DownButton.start();
		        }
    	
     }
     
     public boolean isItemUrl(Handler h, Context context,ImageLoader2 loadimage){
    		 boolean abc = false;
    			// abc is false at this point, so both downloads start on each call and the method
    			// always returns false.
    			if(!abc){
    				DowdLoadLogoFile(h, context, School.LOGO_PATH,loadimage);
    				DowdLoadSmallFile(h, context, School.LOGO_PATH,loadimage);
    			}
    			return abc;
     }
 	 
 	public File getFile(String cacheDir,String url){
        // Hash codes can be negative, so a file name may begin with a minus sign.
        String filename=String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
 	}
     
 	public Bitmap decodeSmallBitmap(String path){
 		
 		return decodeFile(new File(path, getSmallImage()));
 	}
 	public Bitmap decodeLogoBitmap(String path){
 		
       return decodeFile(new File(path, getLogoImage()));
	}
 	
 	/**
 	 * Reads the file twice, bounds only and then pixels with a power-of-two inSampleSize; any
 	 * IOException yields null.
 	 */
 	public static Bitmap decodeFile(File f){
 		 Bitmap bitmap=null;
 		 try { 
 			 	//Decode image size 
 			 BitmapFactory.Options o = new BitmapFactory.Options(); 
 			 o.inJustDecodeBounds = true; 
 		 FileInputStream in = new FileInputStream(f);
 		 BitmapFactory.decodeStream(in,null,o); 
 		 in.close();
 			 //The new size we want to scale to 
 		 int REQUIRED_SIZE=400; 
 		 //Find the correct scale value. It should be the power of 2. 
 		 int width_tmp=o.outWidth, height_tmp=o.outHeight; 
 		 int scale=1; 
 		 // Halves while both halved sides stay at least 400: 1600x1200 halves once to 800x600 with
 		 // scale 2, then 600/2 = 300 is below 400, so it stops.
 		 while(true){
 			 if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE) break; 
 			 width_tmp/=2; 
 			 height_tmp/=2; 
 		 scale*=2; 
 		 } 
 		//Decode with inSampleSize 
 		 BitmapFactory.Options o2 = new BitmapFactory.Options(); 
 		o2.inSampleSize=scale; 
 		FileInputStream in2 = new FileInputStream(f);
 		bitmap=BitmapFactory.decodeStream(in2, null, o2);
 		in2.close();
 		} catch (IOException e) {} 
 		 return bitmap;
 	     }
}
