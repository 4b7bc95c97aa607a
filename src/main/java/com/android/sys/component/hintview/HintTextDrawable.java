/*
 * TextAvatarDrawable subclass: builder() returns a Builder given a stateless static factory, whose
 * create method constructs a HintTextDrawable from text, colour, radius and the builder's
 * settings.
 */
package com.android.sys.component.hintview;

/**
 * Text on a shaped background, built with the TextAvatarDrawable builder.
 */
public class HintTextDrawable extends TextAvatarDrawable {

    private static final Factory<HintTextDrawable> FACTORY = new Factory<HintTextDrawable>() {
        @Override
        public HintTextDrawable create(String text, int color, float radius, Builder<HintTextDrawable> config) {
            return new HintTextDrawable(text, color, radius, config);
        }
    };

    protected HintTextDrawable(String text, int color, float radius, Builder<?> config) {
        super(text, color, radius, config);
    }

    public static Builder<HintTextDrawable> builder() {
        return new Builder<HintTextDrawable>(FACTORY);
    }
}
