/*
 * Turns a string into pinyin one char at a time with pinyin4j, using one output format fixed in
 * the constructor; for example "中a" gives "zhonga".
 */
package com.galrotor.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 中文转拼音: each Chinese character becomes its first reading in lower case without tones; other
 * characters are kept as they are.
 */
public class PinyinParser {
    /**
     * Shared by every getPinyin call; only the constructor changes it.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getPinyin(String chinese) {
        StringBuilder sb = new StringBuilder();
        // A null input throws here at toCharArray.
        for (char c : chinese.toCharArray()) {
            String[] readings = null;
            try {
                // Null for characters with no Chinese reading; a character with several readings
                // yields several, and only the first is kept.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A bad format combination leaves readings null, so the character passes through
                // unchanged.
                e.printStackTrace();
            }
            sb.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
        }
        return sb.toString();
    }
}
