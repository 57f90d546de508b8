/*
 * Turns emotion codes in text into pictures. The constructor pairs the i-th string of
 * R.array.emotion_list with the i-th drawable, keeps that pairing in a map and builds one regex
 * alternation of all codes. replace runs the regex over the text and looks each match up in the
 * map to attach an ImageSpan over it. Only as many pairs as the shorter of the array and the
 * drawable list are used.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gjsy.weishoot.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emotion text codes of R.array.emotion_list as their pictures: entry i is drawn with
 * DEFAULT_SMILEY_RES_IDS[i].
 */
public class SmileyParser {

	/**
	 * 112 drawables, paired by index, so their order must match R.array.emotion_list entry for
	 * entry.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = {
			R.drawable.em_1, R.drawable.em_2, R.drawable.em_3, R.drawable.em_4, R.drawable.em_5, R.drawable.em_6, R.drawable.em_7,
			R.drawable.em_8, R.drawable.em_9, R.drawable.em_10, R.drawable.em_11, R.drawable.em_12, R.drawable.em_13, R.drawable.em_14,
			R.drawable.em_15, R.drawable.em_16, R.drawable.em_17, R.drawable.em_18, R.drawable.em_19, R.drawable.em_20, R.drawable.em_21,
			R.drawable.em_22, R.drawable.em_23, R.drawable.em_24, R.drawable.em_25, R.drawable.em_26, R.drawable.em_27, R.drawable.em_28,
			R.drawable.em_29, R.drawable.em_30, R.drawable.em_31, R.drawable.em_32, R.drawable.em_33, R.drawable.em_34, R.drawable.em_35,
			R.drawable.em_36, R.drawable.em_37, R.drawable.em_38, R.drawable.em_39, R.drawable.em_40, R.drawable.em_41, R.drawable.em_42,
			R.drawable.em_43, R.drawable.em_44, R.drawable.em_45, R.drawable.em_46, R.drawable.em_47, R.drawable.em_48, R.drawable.em_49,
			R.drawable.em_50, R.drawable.em_51, R.drawable.em_52, R.drawable.em_53, R.drawable.em_54, R.drawable.em_55, R.drawable.em_56,
			R.drawable.em_57, R.drawable.em_58, R.drawable.em_59, R.drawable.em_60, R.drawable.em_61, R.drawable.em_62, R.drawable.em_63,
			R.drawable.em_64, R.drawable.em_65, R.drawable.em_66, R.drawable.em_67, R.drawable.em_68, R.drawable.em_69, R.drawable.em_70,
			R.drawable.em_71, R.drawable.em_72, R.drawable.em_73, R.drawable.em_74, R.drawable.em_75, R.drawable.em_76, R.drawable.em_77,
			R.drawable.em_78, R.drawable.em_79, R.drawable.em_80, R.drawable.em_81, R.drawable.em_82, R.drawable.em_83, R.drawable.em_84,
			R.drawable.em_85, R.drawable.em_86, R.drawable.em_87, R.drawable.em_88, R.drawable.em_89, R.drawable.em_90, R.drawable.em_91,
			R.drawable.em_92, R.drawable.em_93, R.drawable.em_94, R.drawable.em_95, R.drawable.em_96, R.drawable.em_97, R.drawable.em_98,
			R.drawable.em_99, R.drawable.em_100, R.drawable.em_101, R.drawable.em_102, R.drawable.em_103, R.drawable.em_104, R.drawable.em_105,
			R.drawable.em_106, R.drawable.em_107, R.drawable.em_108, R.drawable.em_109, R.drawable.em_110, R.drawable.em_111, R.drawable.em_112
	};

	private final Context mContext;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	private final Pattern mPattern;

	public SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(R.array.emotion_list);
		StringBuilder regex = new StringBuilder();
		// Codes beyond the 112 drawables, or drawables beyond the codes, are dropped.
		for (int i = 0; i < texts.length && i < DEFAULT_SMILEY_RES_IDS.length; i++) {
			// A duplicate code keeps the drawable of its last occurrence.
			mSmileyToRes.put(texts[i], DEFAULT_SMILEY_RES_IDS[i]);
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Pattern.quote makes each code literal, so codes with characters like [ or ) match as
			// typed. Alternatives are tried in this order, so if one code is a prefix of a later
			// one, the earlier shorter code wins at the same position.
			regex.append(Pattern.quote(texts[i]));
		}
		// With no codes the pattern is empty, which replace never uses because it returns early on
		// an empty map.
		mPattern = Pattern.compile(regex.toString());
	}

	/**
	 * text with every emotion code covered by an ImageSpan of its picture; the characters stay the
	 * code.
	 */
	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (mSmileyToRes.isEmpty()) {
			return builder;
		}
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the map's keys, so get never returns null here.
			int resId = mSmileyToRes.get(matcher.group());
			// EXCLUSIVE_EXCLUSIVE keeps text typed right next to the code out of the span.
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
