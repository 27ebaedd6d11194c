/*
 * Collects the text of the Status and msg elements from an XML response. Each start tag clears the
 * text buffer and raises a flag if its name is one of these two. The next end tag stores the
 * trimmed text and lowers the flag. The getters return null when an element never appeared.
 */
package com.brivevik.school.haifu;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析上传接口返回的XML：Status（"0"为成功）与 msg
 */
public class SAX_UploadHandler extends DefaultHandler {

	private boolean ResultTag = false;
	private boolean MSGTag = false;
	private String Result;
	private String MSG;
	/**
	 * Cleared at every start tag, so it holds only the text since the most recent opening tag.
	 */
	private StringBuffer currentValue = new StringBuffer();

	// 解析开始时回调的方法
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentValue.delete(0, currentValue.length());
		// 不带命名空间解析时 localName 为空，用 qName
		String name = localName.length() != 0 ? localName : qName;
		if (name.equals("Status")) {
			ResultTag = true;
		} else if (name.equals("msg")) {
			MSGTag = true;
		}
	}

	// 解析结束时回调的方法
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = currentValue.toString().trim();
		// The first end tag after a Status or msg start tag stores the value, whatever that end
		// tag's name is. Both elements are therefore expected to contain text only.
		if (ResultTag == true) {
			Result = value;
			ResultTag = false;
		}
		if (MSGTag == true) {
			MSG = value;
			MSGTag = false;
		}
	}

	// 收集标签内的文字
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A parser may deliver one text node in several chunks, so the chunks are appended rather
		// than assigned.
		currentValue.append(ch, start, length);
	}

	public String getResult() {
		return Result;
	}

	public String getMSG() {
		return MSG;
	}
}
