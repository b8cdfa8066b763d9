package com.dw.yzh.t_02_mail.sort;

import android.icu.text.Transliterator;

/**
 * Chinese to pinyin, for sorting and filtering contacts: each Han character becomes its pinyin in
 * lower case without tones ("张三" gives "zhangsan"); any other character stays as it is.
 */
public class CharacterParser {
    private static CharacterParser instance;
    private Transliterator transliterator;

    private CharacterParser() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Exception e) {
            // Without the ICU rules every character falls back to itself.
            e.printStackTrace();
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * The pinyin of text, syllables joined without spaces; null gives "".
     */
    public synchronized String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            String spelling = null;
            if (transliterator != null && Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                spelling = transliterator.transliterate(ch).trim();
            }
            sb.append(spelling == null || spelling.isEmpty() ? ch : spelling);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
