/*
 * Maps emoji codes to drawables named "emoji_" plus the code. It also supplies an
 * Html.ImageGetter, so that <img src="code"/> tags in HTML text render as those drawables at the
 * emojiw by emojih size.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

/* 表情图片: 代码(十六进制码位, 如 1f60a) 对应图片 emoji_代码 */
public class EmoticonUtil {

	/* 表情显示大小 (LoadingActivity 量 emoji_1f60a 得到) */
	public static int emojiw, emojih;

	/**
	 * The drawable is looked up by name at runtime, and the call returns 0 when no drawable has
	 * that name.
	 */
	public static int getEmoticonResId(String code, Context context) {
		return context.getResources().getIdentifier("emoji_" + code, "drawable", context.getPackageName());
	}

	/* 插入输入框的表情: <img src="代码"/> */
	public static String formatFaces(String code) {
		return "<img src=\"" + code + "\"/>";
	}

	public static Html.ImageGetter getImageGetter(final Context context) {
		return new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d = context.getResources().getDrawable(getEmoticonResId(source, context));
				// Without bounds the drawable would draw at zero size, so emojiw and emojih must
				// be set before the getter is used.
				d.setBounds(0, 0, emojiw, emojih);
				return d;
			}
		};
	}
}
