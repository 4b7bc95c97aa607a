/*
 * Turns Chinese text into pinyin without tone marks or spaces, using one shared ICU transliterator
 * built on first use.
 */
package com.tortalix.lib.common.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音
 */
public final class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    private Transliterator transliterator;

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * 返回不带声调和空格的拼音, 非汉字原样保留
     */
    public synchronized String getSelling(String chs) {
        // A null input gives an empty string.
        if (chs == null) {
            return "";
        }
        // Built lazily inside the synchronized method, so only one instance is ever created and
        // two threads never use it at the same time.
        if (transliterator == null) {
            // Han-Latin gives pinyin with tone marks and Latin-ASCII strips them; e.g. 中国 becomes
            // zhong guo, then zhongguo once spaces are removed.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(chs).replace(" ", "");
    }
}
