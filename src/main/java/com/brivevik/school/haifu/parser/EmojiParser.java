/*
 * Keeps one shared set of emoji codes, each a lowercase hex code point without leading zeros.
 * parseEmoji rewrites text so that each character whose code is in the set becomes a [e]code[/e]
 * marker. The codes are also exposed as a single "people" group for building the picker. isEmoji
 * lets the message converter check codes in both directions.
 */
package com.brivevik.school.haifu.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 表情：文字里的emoji字符与表情图片 emoji_代码 的对应。
 * 代码是emoji的十六进制码位（如 1f60a），图片名为 emoji_1f60a。
 */
public class EmojiParser {

	private static EmojiParser mParser;

	/** 表情分组，键为组名（只有 "people"），值为表情代码 */
	private HashMap<String, ArrayList<String>> emoMap = new HashMap<String, ArrayList<String>>();
	/**
	 * The same list object is stored in emoMap, so the picker and the parser share one list.
	 */
	private ArrayList<String> codes;

	private static final String[] PEOPLE = { "1f600", "1f601", "1f602",
			"1f603", "1f604", "1f605", "1f606", "1f607", "1f608", "1f609",
			"1f60a", "1f60b", "1f60c", "1f60d", "1f60e", "1f60f", "1f610",
			"1f611", "1f612", "1f613", "1f614", "1f615", "1f616", "1f617",
			"1f618", "1f619", "1f61a", "1f61b", "1f61c", "1f61d", "1f61e",
			"1f61f", "1f620", "1f621", "1f622", "1f623", "1f624", "1f625",
			"1f626", "1f627", "1f628", "1f629", "1f62a", "1f62b", "1f62c",
			"1f62d", "1f62e", "1f62f", "1f630", "1f631", "1f632", "1f633",
			"1f634", "1f635", "1f636", "1f637", "263a", "1f47f", "1f44c",
			"1f44d", "1f44e", "2764", "1f494" };

	private EmojiParser(Context context) {
		codes = new ArrayList<String>(Arrays.asList(PEOPLE));
		emoMap.put("people", codes);
	}

	/**
	 * Created on the first call and reused afterwards; the context is only passed on to the
	 * constructor.
	 */
	public static EmojiParser getInstance(Context context) {
		if (mParser == null) {
			mParser = new EmojiParser(context);
		}
		return mParser;
	}

	public HashMap<String, ArrayList<String>> getEmoMap() {
		return emoMap;
	}

	/**
	 * 把文字里有图片的emoji换成 [e]代码[/e]，交给 ParseMsgUtil.convetToHtml 显示
	 */
	public String parseEmoji(String input) {
		if (input == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			int codePoint = input.codePointAt(i);
			// Produces the same form as the table: U+263A gives "263a" and U+1F60A gives "1f60a".
			String code = Integer.toHexString(codePoint);
			if (codes.contains(code)) {
				result.append("[e]").append(code).append("[/e]");
			} else {
				result.appendCodePoint(codePoint);
			}
			// A supplementary character takes two chars, so for "a" followed by U+1F60A the code
			// points sit at indexes 0 and 1, i then becomes 3, and the result is "a[e]1f60a[/e]".
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}

	/** 代码是否是有图片的表情 */
	boolean isEmoji(String code) {
		return codes.contains(code);
	}
}
