/*
 * Checks both directions of emoji handling in messages. EmojiParser turns the surrogate pair for
 * U+1F60A into the [e]1f60a[/e] marker. ParseMsgUtil.convetToHtml turns the marker back into text
 * with one ImageSpan. ParseMsgUtil.convertToMsg turns a face picked through EmoticonUtil in an
 * EditText back into the emoji character.
 */
package com.brivevik.school.haifu.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.brivevik.school.haifu.EmoticonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseMsgUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void emojiInMessageIsShownAsPicture() {
		String message = "好的\uD83D\uDE0A!";
		String marked = EmojiParser.getInstance(context).parseEmoji(message);
		assertEquals("好的[e]1f60a[/e]!", marked);

		// The shown text equals the original message, so the span covers the emoji character
		// itself.
		Spanned shown = (Spanned) ParseMsgUtil.convetToHtml(marked, context);
		assertEquals(message, shown.toString());
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals("1f60a", spans[0].getSource());
		// Offset 2 is just after the two CJK characters, each one UTF-16 unit long.
		assertEquals(2, shown.getSpanStart(spans[0]));
	}

	@Test
	public void emojiPickedInTheInputIsSentAsCharacter() {
		EditText editText = new EditText(context);
		editText.setText("好的");
		// The face is inserted as HTML with EmoticonUtil's image getter at offset 2, after the
		// existing text, and must come out as the two-unit surrogate pair.
		editText.getText().insert(2, Html.fromHtml(EmoticonUtil.formatFaces("1f60a"),
				EmoticonUtil.getImageGetter(context), null));
		assertEquals("好的\uD83D\uDE0A", ParseMsgUtil.convertToMsg(editText.getEditableText(), context));
	}
}
