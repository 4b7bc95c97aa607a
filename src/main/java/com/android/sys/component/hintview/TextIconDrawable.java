/*
 * Plugs a factory into the inherited Builder so builder() returns TextIconDrawable instances. The
 * factory passes text, color, radius and builder config to the protected constructor, which hands
 * them unchanged to TextAvatarDrawable.
 */
package com.android.sys.component.hintview;

/**
 * Text on a shaped background, built with the TextAvatarDrawable builder.
 */
public class TextIconDrawable extends TextAvatarDrawable {

    private static final Factory<TextIconDrawable> FACTORY = new Factory<TextIconDrawable>() {
        @Override
        public TextIconDrawable create(String text, int color, float radius, Builder<TextIconDrawable> config) {
            return new TextIconDrawable(text, color, radius, config);
        }
    };

    protected TextIconDrawable(String text, int color, float radius, Builder<?> config) {
        super(text, color, radius, config);
    }

    public static Builder<TextIconDrawable> builder() {
        return new Builder<TextIconDrawable>(FACTORY);
    }
}
