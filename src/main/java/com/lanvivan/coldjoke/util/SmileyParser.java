/*
 * A single shared instance is built by init, which must run before getInstance, or callers get
 * null. The constructor pairs each smiley code with a drawable id by array position and joins the
 * quoted codes into one alternation pattern. addSmileySpans runs that pattern over the text and
 * places an ImageSpan over each match.
 */
package com.lanvivan.coldjoke.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.lanvivan.coldjoke.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情代码（R.array.default_smiley_texts）换成对应的表情图片
 * （R.array.default_smiley_names 里同位置的drawable名）
 */
public class SmileyParser {

	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

	private SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		String[] names = context.getResources().getStringArray(R.array.default_smiley_names);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			// getIdentifier returns 0 when no drawable has that name.
			mSmileyToRes.put(texts[i], context.getResources().getIdentifier(names[i], "drawable", context.getPackageName()));
			// Pattern.quote makes characters such as brackets in a smiley code match literally.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(texts[i]));
		}
		mPattern = Pattern.compile(regex.toString());
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
