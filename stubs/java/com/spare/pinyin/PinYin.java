// Stand-in for the com.spare.pinyin library: hands the conversion on to pinyin4j (com.belerweb:pinyin4j).
package com.spare.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinYin
{
	/** Lower-case toneless pinyin of the Chinese characters, other characters kept: "张三a" -> "zhangsana". */
	public static String getPinYin(String text)
	{
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			return PinyinHelper.toHanYuPinyinString(text == null ? "" : text, format, "", true);
		} catch (Exception e) {
			return text;
		}
	}
}
