/*
 * Turns emoticon codes of the form [tb_N] in chat text into inline drawables. getSmiledText finds
 * each candidate with one regex. containsKey then keeps only N from 1 to 40, and each kept code is
 * covered by an ImageSpan whose drawable is found by the name tb_N. Text outside the codes is left
 * unchanged.
 */
package com.zalvatec.android.modules.project.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通宝表情：字段名即表情图片名(tb_1..tb_40)，字段值是聊天内容里的表情代码
 */
public class SmileUtils {
	/**
	 * The codes run from tb_1 to tb_40, matching the 1..40 range that containsKey accepts.
	 */
	public static String tb_1 = "[tb_1]";
	public static String tb_2 = "[tb_2]";
	public static String tb_3 = "[tb_3]";
	public static String tb_4 = "[tb_4]";
	public static String tb_5 = "[tb_5]";
	public static String tb_6 = "[tb_6]";
	public static String tb_7 = "[tb_7]";
	public static String tb_8 = "[tb_8]";
	public static String tb_9 = "[tb_9]";
	public static String tb_10 = "[tb_10]";
	public static String tb_11 = "[tb_11]";
	public static String tb_12 = "[tb_12]";
	public static String tb_13 = "[tb_13]";
	public static String tb_14 = "[tb_14]";
	public static String tb_15 = "[tb_15]";
	public static String tb_16 = "[tb_16]";
	public static String tb_17 = "[tb_17]";
	public static String tb_18 = "[tb_18]";
	public static String tb_19 = "[tb_19]";
	public static String tb_20 = "[tb_20]";
	public static String tb_21 = "[tb_21]";
	public static String tb_22 = "[tb_22]";
	public static String tb_23 = "[tb_23]";
	public static String tb_24 = "[tb_24]";
	public static String tb_25 = "[tb_25]";
	public static String tb_26 = "[tb_26]";
	public static String tb_27 = "[tb_27]";
	public static String tb_28 = "[tb_28]";
	public static String tb_29 = "[tb_29]";
	public static String tb_30 = "[tb_30]";
	public static String tb_31 = "[tb_31]";
	public static String tb_32 = "[tb_32]";
	public static String tb_33 = "[tb_33]";
	public static String tb_34 = "[tb_34]";
	public static String tb_35 = "[tb_35]";
	public static String tb_36 = "[tb_36]";
	public static String tb_37 = "[tb_37]";
	public static String tb_38 = "[tb_38]";
	public static String tb_39 = "[tb_39]";
	public static String tb_40 = "[tb_40]";

	/**
	 * Group 1 captures only the digits, for example "12" from "[tb_12]"; both callers rely on this
	 * group.
	 */
	private static final Pattern CODE = Pattern.compile("\\[tb_(\\d+)\\]");

	/**
	 * 把文字中的表情代码显示为表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// The input is wrapped in a new SpannableString, so the caller's CharSequence gets no
		// spans.
		Spannable spannable = new SpannableString(text);
		Matcher matcher = CODE.matcher(text);
		// find() moves past each match, so "a[tb_1][tb_2]" gets two spans, at 1..7 and 7..13.
		while (matcher.find()) {
			// A code that fits the pattern but is out of range, such as "[tb_41]", fails this
			// check and stays as plain text.
			if (containsKey(matcher.group())) {
				// The drawable is looked up by name at runtime, so "[tb_3]" needs a drawable
				// resource named tb_3 in the app's package.
				int resId = context.getResources().getIdentifier("tb_" + matcher.group(1), "drawable", context.getPackageName());
				// EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the code out of the
				// image span.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * 是否为表情代码
	 */
	public static boolean containsKey(String key) {
		Matcher matcher = CODE.matcher(key);
		// matches() needs the whole key to be one code, so "x[tb_1]" is rejected even though it
		// contains one.
		if (matcher.matches()) {
			try {
				int index = Integer.parseInt(matcher.group(1));
				return index >= 1 && index <= 40;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
}
