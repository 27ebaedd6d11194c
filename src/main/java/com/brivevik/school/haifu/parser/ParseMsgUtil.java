/*
 * Converts between the two forms emoji take in messages. convertToMsg turns image spans in the
 * input box back into emoji characters for sending. convetToHtml turns [e]code[/e] markers, as
 * produced by EmojiParser.parseEmoji, into emoji characters covered by image spans. Both accept
 * only codes EmojiParser knows, and each span's source holds its code, so the two conversions undo
 * each other.
 */
package com.brivevik.school.haifu.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.brivevik.school.haifu.EmoticonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息文字与表情图片之间的转换
 */
public class ParseMsgUtil {

	/** EmojiParser.parseEmoji 给出的表情标记 [e]代码[/e] */
	private static final Pattern EMOJI = Pattern.compile("\\[e\\]([0-9a-f]+)\\[/e\\]");

	/**
	 * 输入框里的表情图片（EmoticonUtil.formatFaces，图片来源即表情代码）换回emoji字符，得到要发送的文字
	 */
	public static String convertToMsg(Editable cs, Context mContext) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			// The span source is the emoji code, as set by convetToHtml or by the input box.
			String code = span.getSource();
			if (EmojiParser.getInstance(mContext).isEmoji(code)) {
				ssb.replace(ssb.getSpanStart(span), ssb.getSpanEnd(span),
						toChars(code));
			}
		}
		// Spans whose source is not a known code keep their underlying text and only lose the
		// image.
		ssb.clearSpans();
		return ssb.toString();
	}

	/**
	 * 把 [e]代码[/e] 显示成表情图片（与输入框里同样大小），其余文字不变
	 */
	public static CharSequence convetToHtml(String content, Context mContext) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = EMOJI.matcher(content);
		int last = 0;
		while (m.find()) {
			// An unknown code stays in the text as the literal marker, because last is not
			// advanced and that text is copied later.
			if (!EmojiParser.getInstance(mContext).isEmoji(m.group(1))) {
				continue;
			}
			sb.append(content, last, m.start());
			int start = sb.length();
			// The span covers the real emoji characters, so copied text still yields the emoji;
			// "a[e]1f60a[/e]b" becomes "a", U+1F60A under an image span, then "b".
			sb.append(toChars(m.group(1)));
			Drawable d = EmoticonUtil.getImageGetter(mContext).getDrawable(m.group(1));
			sb.setSpan(new ImageSpan(d, m.group(1)), start, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = m.end();
		}
		sb.append(content, last, content.length());
		return sb;
	}

	private static String toChars(String code) {
		// "1f60a" parses to 0x1F60A, which becomes a two-char surrogate pair.
		return new String(Character.toChars(Integer.parseInt(code, 16)));
	}
}
