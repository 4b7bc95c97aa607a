/*
 * Drawable that fills its bounds with a colored circle, rounded rectangle or rectangle, optionally
 * strokes a border, and centers one text string on top. A Builder collects text size, text color
 * and border settings, then passes them with the text, fill color and radius to a Factory, so
 * subclasses can produce their own type. The static helpers use a default factory and the default
 * color. Shape radius and text size come from the bounds at draw time unless a font size was set.
 */
package com.android.sys.component.hintview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.sys.utils.DensityUtils;

/**
 * 文字头像/标签：在圆形、圆角矩形或矩形色块上居中绘制文字(如姓氏)，可带描边。
 */
public class TextAvatarDrawable extends Drawable {

    /**
     * 默认头像底色。
     */
    public static final int AVATAR_COLOR = 0xFF7EB6F2;

    /**
     * 造具体的 Drawable。
     */
    public interface Factory<D extends TextAvatarDrawable> {
        /**
         * The radius follows the field's convention: -1 for a circle, 0 for square corners, and
         * any other value as a corner radius.
         */
        D create(String text, int color, float radius, Builder<D> config);
    }

    /**
     * 配置字号、颜色与描边后按形状生成。
     */
    public static class Builder<D extends TextAvatarDrawable> {
        private final Factory<D> factory;
        /**
         * Any non-positive size means the text size is derived from the bounds when drawing.
         */
        int fontSize = -1;
        int textColor = Color.WHITE;
        int borderColor = Color.TRANSPARENT;
        int borderWidth;

        public Builder(Factory<D> factory) {
            this.factory = factory;
        }

        /**
         * beginConfig and endConfig both just return this builder, since settings live directly in
         * its fields.
         */
        public Builder<D> beginConfig() {
            return this;
        }

        public Builder<D> endConfig() {
            return this;
        }

        public Builder<D> fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder<D> textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder<D> borderColor(int color) {
            this.borderColor = color;
            return this;
        }

        public Builder<D> withBorder(int width) {
            this.borderWidth = width;
            return this;
        }

        public D buildRoundRect(String text, int color, int radius) {
            // The constructor copies the builder's current settings into final fields and paints,
            // so changing the builder later does not affect drawables already built.
            return factory.create(text, color, radius, this);
        }

        public D buildRound(String text, int color) {
            return factory.create(text, color, -1, this);
        }

        public D buildRect(String text, int color) {
            return factory.create(text, color, 0, this);
        }
    }

    private final String text;
    private final int color;
    /**
     * -1 为圆形，0 为矩形，其余为圆角半径。
     */
    private final float radius;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int fontSize;
    private final int borderWidth;
    /**
     * Kept separately so setAlpha scales the border's own transparency instead of replacing it.
     */
    private final int borderAlpha;

    protected TextAvatarDrawable(String text, int color, float radius, Builder<?> config) {
        // Null text is replaced so that draw and measureText never receive null.
        this.text = text == null ? "" : text;
        this.color = color;
        this.radius = radius;
        this.fontSize = config.fontSize;
        this.borderWidth = config.borderWidth;
        this.borderAlpha = Color.alpha(config.borderColor);
        textPaint.setColor(config.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(config.borderColor);
        borderPaint.setStrokeWidth(config.borderWidth);
    }

    private static final Factory<TextAvatarDrawable> FACTORY = new Factory<TextAvatarDrawable>() {
        @Override
        public TextAvatarDrawable create(String text, int color, float radius, Builder<TextAvatarDrawable> config) {
            return new TextAvatarDrawable(text, color, radius, config);
        }
    };

    protected static Builder<TextAvatarDrawable> defaultBuilder() {
        return new Builder<TextAvatarDrawable>(FACTORY);
    }

    public static TextAvatarDrawable buildRound(String text) {
        return defaultBuilder().buildRound(text, AVATAR_COLOR);
    }

    public static TextAvatarDrawable buildCorner(String text) {
        return defaultBuilder().buildRoundRect(text, AVATAR_COLOR, DensityUtils.dp2px(4));
    }

    public static TextAvatarDrawable buildPlain(String text) {
        return defaultBuilder().buildRect(text, AVATAR_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        // The stroke straddles its path, so insetting by half its width keeps the border inside
        // the bounds. For example, 100x100 bounds with a border of 4 give a rect from 2 to 98.
        float inset = borderWidth / 2f;
        bounds.inset(inset, inset);
        // For that 96x96 rect, radius -1 gives r=48, which makes drawRoundRect draw a circle.
        // Radius 0 draws a plain rectangle.
        float r = radius < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : radius;
        canvas.drawRoundRect(bounds, r, r, fillPaint);
        if (borderWidth > 0) {
            canvas.drawRoundRect(bounds, r, r, borderPaint);
        }
        // Without a font size the text is half the shorter side, which is 48 for the 96 square.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the glyphs are centered vertically.
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }

    /**
     * 没有给定尺寸时按文字大小撑开(供放进 ImageView)。
     */
    @Override
    public int getIntrinsicWidth() {
        if (fontSize <= 0) {
            // Returning -1 means there is no intrinsic size, so the drawable takes whatever bounds
            // it is given.
            return -1;
        }
        textPaint.setTextSize(fontSize);
        // The width is the text width plus half a font size on each side plus the border on both
        // sides. For example, text 40 wide with font 20 and border 2 gives 64.
        return (int) (textPaint.measureText(text) + fontSize + borderWidth * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        // The height is twice the font size plus both borders, so font 20 with border 2 gives 44.
        return fontSize <= 0 ? -1 : fontSize * 2 + borderWidth * 2;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        // A border alpha of 128 stays 128 at alpha 255 and becomes 64 at alpha 128.
        borderPaint.setAlpha(borderAlpha * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill is filtered; the text and border keep their colors.
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because corners outside a circle or rounded rect are left
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
