/*
 * create wraps one letter, passing the shared AVATAR_COLOR, a radius argument of -1 and
 * defaultBuilder() to the parent constructor.
 */
package com.android.sys.component.hintview;

/**
 * Round letter avatar (see TextAvatarDrawable.buildRound).
 */
public class LetterAvatarDrawable extends TextAvatarDrawable {

    protected LetterAvatarDrawable(String text, int color, float radius, Builder<?> config) {
        super(text, color, radius, config);
    }

    public static LetterAvatarDrawable create(String letter) {
        return new LetterAvatarDrawable(letter, AVATAR_COLOR, -1, defaultBuilder());
    }
}
