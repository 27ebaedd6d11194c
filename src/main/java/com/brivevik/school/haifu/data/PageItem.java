/*
 * Pairs an ImageView with the ItemUrl it shows, plus an optional inner ImageView that stays null
 * until setInImage is called.
 */
package com.brivevik.school.haifu.data;

import android.widget.ImageView;

public class PageItem {
	private ItemUrl item;
	private ImageView img;
	private ImageView in_img;
	
	public PageItem(ImageView imgview, ItemUrl itemurl){
		this.item = itemurl;
		this.img = imgview;
		this.in_img = null;
	}
	public void setInImage(ImageView img){
		this.in_img = img;
	}
	public ImageView getInImage(){
		return this.in_img;
	}
	public ItemUrl getItemUrl(){
		return this.item;
	}
	public ImageView getImageView(){
		return this.img;
	}
}
