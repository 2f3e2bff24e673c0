package com.melrorel.modpe.jside.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;

public class HighLight {
	public static SpannableStringBuilder highLight(CharSequence text) {
		String code = text.toString();
		SpannableStringBuilder toReturn = text instanceof SpannableStringBuilder ?
				(SpannableStringBuilder) text : new SpannableStringBuilder(text);
		// Removes every existing span, not only earlier highlight spans.
		toReturn.clearSpans();
		Matcher mc = Keyword.pattern_all.matcher(toReturn);
		while (mc.find()) {
			String group = code.substring(mc.start(), mc.end());
			// The tests run in order and the first hit wins, so a match that starts with '/' and
			// fits pattern_todo is never styled as a value or a keyword.
			if (group.startsWith("/") && Keyword.pattern_todo.matcher(group).find()) {
				toReturn.setSpan(new ForegroundColorSpan(0x80808080),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else if (Keyword.pattern_value.matcher(group).find()) {
				toReturn.setSpan(new StyleSpan(Typeface.ITALIC),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				toReturn.setSpan(new ForegroundColorSpan(0xFFEE8080),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else if (Keyword.pattern_keyword.matcher(group).find()) {
				toReturn.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				toReturn.setSpan(new ForegroundColorSpan(Color.parseColor("#03A9F4")),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				toReturn.setSpan(new ForegroundColorSpan(Color.parseColor("#9E9D24")),
						mc.start(), mc.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return toReturn;
	}
}
