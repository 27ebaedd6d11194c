/*
 * Collects button links from a SAX stream into four lists, one per section element (HeadPhotos,
 * MiddlePhotos, FooterPhotos, FabuPhotos), and keeps the text of Status and msg. A section flag is
 * raised at its start tag and dropped at its end tag. Inside a section, the section's detail
 * element starts a fresh ItemUrl, each child element's text is copied into it by setItem, and the
 * detail's end tag appends it to the section's list. Text is buffered between tags and read at
 * each end tag.
 */
package com.brivevik.school.haifu;

import com.brivevik.school.haifu.data.ItemUrl;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLtoBtnHandler extends DefaultHandler {

	//获取的是否成功
	private String Result;
	//获取的消息
	private String MSG;
	
	private boolean ResultTag = false;
	private boolean MSGTag = false;
	
	private boolean HeadPhotosTag = false;
	private boolean MiddlePhotosTag = false;
	private boolean FooterPhotosTag = false;
	private boolean FabuPhotosTag = false;

	
	private boolean DetailTag = false;
	private ItemUrl item;
	
	/**
	 * The buffer is emptied at every start tag, so at an end tag it holds only the text after the
	 * latest start tag, which is the full text for leaf elements.
	 */
	private StringBuffer currentValue = new StringBuffer();
	
	//动态按钮
	private ArrayList<ItemUrl> HeadPhotos=new ArrayList<ItemUrl>();
	private ArrayList<ItemUrl> MiddlePhotos=new ArrayList<ItemUrl>();
	private ArrayList<ItemUrl> FooterPhotos=new ArrayList<ItemUrl>();
	private ArrayList<ItemUrl> FabuPhotos=new ArrayList<ItemUrl>();
	
	public XMLtoBtnHandler() {
		super();
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentValue.delete(0, currentValue.length());
		if (localName == "Status") 
		{
			ResultTag = true;
		}
        if (localName == "msg") {
			MSGTag = true;
		}
        if(localName == "HeadPhotos")
        {
        	HeadPhotosTag = true;
        }
        if(localName == "MiddlePhotos")
        {
        	MiddlePhotosTag = true;
        }
        if(localName == "FooterPhotos")
        {
        	FooterPhotosTag = true;
        }
        if(localName == "FabuPhotos")
        {
        	FabuPhotosTag = true;
        }
        // A detail element starts an item only inside its own section; a HeadPhotoDetail outside
        // HeadPhotos creates nothing.
        if(HeadPhotosTag)
        {
        	if(localName == "HeadPhotoDetail")
        	{
        		DetailTag = true;
       		 	item=new ItemUrl();
        	}
        }
        if(MiddlePhotosTag)
        {
        	if(localName == "MiddlePhotoDetail")
        	{
        		DetailTag = true;
       		 	item=new ItemUrl();
        	}
        }
        if(FooterPhotosTag)
        {
        	if(localName == "FooterPhotoDetail")
        	{
        		DetailTag = true;
       		 	item=new ItemUrl();
        	}
        }
        if(FabuPhotosTag)
        {
        	if(localName == "FabuDetail")
        	{
        		DetailTag = true;
       		 	item=new ItemUrl();
        	}
        }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = currentValue.toString().trim();
		if (value == null || value.length() == 0) {
			value = "";
		}
		
		// Section flags are tested before Status and msg, so while inside a section every end tag
		// except the detail goes to setItem. The section's own closing tag, e.g. HeadPhotos,
		// reaches setItem with an unmatched name and changes nothing.
		if(HeadPhotosTag)
		{
			if(localName == "HeadPhotoDetail")
			{
				HeadPhotos.add(item);
		        DetailTag = false;
		        item=null;
			}
	        else
	        {
		        setItem(localName,value);
	        }
		}
		else if(MiddlePhotosTag)
		{
			if(localName == "MiddlePhotoDetail")
			{
				MiddlePhotos.add(item);
		        DetailTag = false;
		        item=null;
			}
	        else
	        {
		        setItem(localName,value);
	        }
		}
		else if(FooterPhotosTag)
		{
			if(localName == "FooterPhotoDetail")
			{
				FooterPhotos.add(item);
		        DetailTag = false;
		        item=null;
			}
	        else
	        {
		        setItem(localName,value);
	        }
		}
		else if(FabuPhotosTag)
		{
			if(localName == "FabuDetail")
			{
				FabuPhotos.add(item);
		        DetailTag = false;
		        item=null;
			}
	        else
	        {
		        setItem(localName,value);
	        }
		}
		else if(ResultTag)
		{
			Result=value;
		}
        else if(MSGTag)
		{
			MSG=value;
		}
        
        // Flags drop only after the dispatch above, so a section's closing tag is still handled as
        // inside that section.
        if(localName == "HeadPhotos")
        {
        	HeadPhotosTag = false;
        }
        else if(localName == "MiddlePhotos")
        {
        	MiddlePhotosTag = false;
        }
        else if(localName == "FooterPhotos")
        {
        	FooterPhotosTag = false;
        }
        else if(localName == "FabuPhotos")
        {
        	FabuPhotosTag = false;
        }
        else if(localName == "Status")
        {
        	ResultTag = false;
        }
        else if(localName == "msg")
        {
        	MSGTag = false;
        }

	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}
    
	/**
	 * Fills the current item from Type, Link and ChangeTime; Img text and any other name are
	 * dropped.
	 */
	public void setItem(String localName,String value)
	{
		if (localName == "Type") 
		{
			item.setType(value);
		}
		else if (localName == "Img") 
		{
			// 图片数据不保存
		}
		else if (localName == "Link") 
		{
			item.setLink(value);
		}
		else if (localName == "ChangeTime") 
		{
			item.setChangeTime(value);
		}
	}
	/**
	 * This is null when no Status element was read.
	 */
	public String getResult() {
		return Result;
	}
	public String getMSG() {
		return MSG;
	}
	/**
	 * Returns the handler's own list, not a copy; it stays empty when the section is absent.
	 */
	public ArrayList<ItemUrl> getArrayHead() {
		return HeadPhotos;
	}
	public ArrayList<ItemUrl> getArrayMiddle() {
		return MiddlePhotos;
	}
	public ArrayList<ItemUrl> getArrayFooter() {
		return FooterPhotos;
	}
	public ArrayList<ItemUrl> getArrayFabu() {
		return FabuPhotos;
	}
}
