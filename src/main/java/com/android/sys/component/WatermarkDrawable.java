/*
 * Drawable that paints a repeating, slightly tilted text watermark over its bounds. draw fills a
 * fixed background colour, rotates the canvas by rotation degrees and stamps all lines of texts as
 * one block in staggered rows and columns. textSize is converted from sp to pixels by spToPx on
 * each draw.
 */
package com.android.sys.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;

import com.android.sys.utils.DensityUtils;

import java.util.List;

/**
 * 设置背景水印，texts 中的每行文字会重复绘制，textSize 单位为 sp
 */
public class WatermarkDrawable extends Drawable {
    private Context context;
    private List<String> texts;//多字符串显示每行
    private Paint paint;
    /**
     * Degrees passed to Canvas.rotate; -8 tilts the text counterclockwise.
     */
    private int rotation;
    private int textSize;


    public WatermarkDrawable(Context context, List<String> texts, int textLine,int textSize) {
        this.paint = new Paint();
        this.texts = texts;
        this.context = context;
        this.rotation = -8;
        this.textSize = textSize;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().right;//-width~+width
        int height = getBounds().bottom;//0~height
        // Rows are singleHeight + 80 px apart. For example, a bounds bottom of 1000 gives
        // singleHeight 100 and rows at y 100, 280, 460 and so on, while y stays at or above 50dp
        // from the bottom.
        int singleHeight = height / 10;
        int baseY = singleHeight;
        canvas.save();
        canvas.translate(0, DensityUtils.dp2px(60));
        canvas.drawColor(Color.parseColor("#10F3F5F9"));
        paint.setColor(Color.parseColor("#80DEDEDE"));
        //抗锯齿
        paint.setAntiAlias(true);
        //字体大小
        paint.setTextSize(spToPx(context, textSize));
        //旋转
        canvas.save();
        canvas.rotate(rotation);
        int row = 0;
        // texts must hold at least one entry; the width of its first line sets the column spacing.
        String text = texts.get(0);
        if (text == null) {
            text = "";
        }
        float txtWidth = paint.measureText(text);
        //行
        while ((baseY) <= height - DensityUtils.dp2px(50)) {
            //列
            for (float baseX = -width + row % 2 * txtWidth; baseX < width; baseX = baseX + txtWidth * 5) {
                int layer = 0;
                for (String txt : texts) {
                    // Lines in a block are 50 px apart; a null entry ends the block early.
                    if(txt==null){
                        break;
                    }
                    canvas.drawText(txt, baseX, baseY + layer, paint);
                    layer += 50;
                }
            }
            row++;
            baseY += (singleHeight + 80);
        }
        //恢复
        canvas.restore();
        canvas.restore();
    }


    /**
     * Rounds to the nearest pixel: 14sp at scaledDensity 3 gives 14 * 3 + 0.5 = 42.5, which
     * truncates to 42.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
