/*
 * create passes the letter, AVATAR_COLOR, a radius argument of -1 and defaultBuilder() to the
 * parent constructor.
 */
package com.android.sys.component.hintview;

/**
 * Round letter avatar (see TextAvatarDrawable.buildRound).
 */
public class LetterDrawable extends TextAvatarDrawable {

    protected LetterDrawable(String text, int color, float radius, Builder<?> config) {
        super(text, color, radius, config);
    }

    public static LetterDrawable create(String letter) {
        return new LetterDrawable(letter, AVATAR_COLOR, -1, defaultBuilder());
    }
}
