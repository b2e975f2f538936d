package com.ds.dsll.old.utis;

import android.icu.text.Transliterator;

public class CharacterUtil {

    private static Transliterator toLatin;

    /** The pinyin of a text, without tones or spaces ("张三" gives "zhangsan"). */
    public static synchronized String getSelling(String text) {
        if (text == null) {
            return "";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(text).replace(" ", "");
    }
}
