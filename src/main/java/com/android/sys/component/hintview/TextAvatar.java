/*
 * Placeholder avatar: a circle (radius -1) in the default color, drawn with the default builder's
 * text settings.
 */
package com.android.sys.component.hintview;

/**
 * Round letter avatar (see TextAvatarDrawable.buildRound).
 */
public class TextAvatar extends TextAvatarDrawable {

    protected TextAvatar(String text, int color, float radius, Builder<?> config) {
        super(text, color, radius, config);
    }

    public static TextAvatar createPlaceholder(String letter) {
        return new TextAvatar(letter, AVATAR_COLOR, -1, defaultBuilder());
    }
}
