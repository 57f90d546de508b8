/*
 * Static string checks and conversions: null-tolerant emptiness and equality, regex checks for
 * phone, email and password, masking a phone number, trimming server timestamps, and pinyin from
 * Chinese characters.
 */
package com.alladex.ggsy_demo1.uitls;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 字符串Uitls类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// 1, then a digit 3 to 9, then nine more digits: "13812345678" passes, "12812345678"
		// fails.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		// Needs at least one dot-separated part after the domain name, so a bare name after @
		// fails.
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 密码为6-16位字母或数字
	 */
	public static boolean passwordIsOK(String password) {
		// Only ASCII letters and digits: "abc12" (5 characters) fails, "abc123" passes.
		return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
	}

	public static boolean areEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 隐藏手机号中间四位, e.g. 138****5678; null gives "".
	 */
	public static String getPhotoStar(String phone) {
		if (phone == null) {
			return "";
		}
		// Shorter than 7 is returned as is; exactly 7 gives the first three plus "****".
		if (phone.length() < 7) {
			return phone;
		}
		// Characters 4 to 7 are replaced: "13812345678" gives "138****5678".
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * Server time yyyy-MM-ddTHH:mm:ss[.fff] to yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDatetimeToString(String datetime) {
		if (datetime == null) {
			return null;
		}
		String s = datetime.replace('T', ' ');
		// 19 characters hold yyyy-MM-dd HH:mm:ss, so fractions and anything after are cut.
		if (s.length() > 19) {
			s = s.substring(0, 19);
		}
		return s;
	}

	/**
	 * 汉字转拼音（小写、无声调）；其他字符原样保留
	 */
	public static String convertToSpell(String chinese) {
		if (chinese == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spell = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				// A character with several readings uses only the first; WITH_V writes ü as v.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				spell.append(pinyin[0]);
			} else {
				// Non-Chinese characters get no readings (null) and are kept as they are.
				spell.append(c);
			}
		}
		return spell.toString();
	}
}
