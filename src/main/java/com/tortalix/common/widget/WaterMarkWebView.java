/*
 * Draws a repeated, tilted text watermark over the web content once showWaterMark supplies the
 * text. init sizes a grid of rows and columns from the display size. showWaterMark stores the
 * text, measures its height and requests a redraw. onDraw then paints the grid after the page
 * itself, rotated around the view's center.
 */
package com.tortalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.tortalix.common.R;
import com.tortalix.common.utils.ResourceUtil;

public class WaterMarkWebView extends NoClipWebView{
    private TextPaint paint;
    private int columnCount;
    private int rowCount;
    private int cellWidth = 960;//每个文字水平间隔
    private int cellHeight = 400;//每个文字垂直间隔
    private boolean showWatermark = false;
    private String text;
    private int textHeight;
    public WaterMarkWebView(Context context) {
        super(context);
        init(context);
    }

    public WaterMarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterMarkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeNormal));
        paint.setColor(getResources().getColor(R.color.water_mark_text_color));
        //设置行列数
        columnCount = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / cellWidth + 2;
        // The context must be an Activity, because the display size comes from its window manager.
        // Each count adds two to the whole cells that fit: a 1080×1920 display gives 1080/960+2 =
        // 3 columns and 1920/400+2 = 6 rows.
        rowCount = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() / cellHeight  + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!showWatermark){
            return;
        }
        canvas.save();
        //逆时针旋转30度
        canvas.rotate(-30, getWidth()/2, getHeight()/2);
        String markText = text;
        //根据行数，列数循环添加水印
        for(int i=0;i<rowCount;i++){
            // Each row starts 320 px further right than the row above, which staggers the columns.
            // Row i's baseline sits at cellHeight*i + textHeight, so the text of row 0 starts near
            // the top edge.
            int baseX = i*320;
            int baseY = cellHeight * i + textHeight;
            for(int j=0;j<columnCount;j++){
                int startX =  baseX + cellWidth * j;
                canvas.drawText(markText, startX, baseY, paint);
            }
        }
        canvas.restore();
    }

    public void showWaterMark(String text){
        this.text = text;
        showWatermark = true;

        Rect rect = new Rect();
        // Only the first character is measured, so the text must be non-empty. The height found
        // here offsets every row's baseline in onDraw.
        paint.getTextBounds(this.text,0,1,rect);
        textHeight = rect.height();
        invalidate();
    }
}
