/*
 * Captures finger strokes for a handwritten signature. The stroke in progress is held in path and
 * drawn live over canvasBitmap. Lifting the finger commits it into canvasBitmap through
 * drawCanvas. hasPaint records whether any stroke with movement has been made, and startNew clears
 * both the flag and the bitmap. getBitmapData scales the bitmap to a fixed size, rotates it and
 * returns PNG bytes. canvasBitmap and drawCanvas are created only in onSizeChanged, so touch
 * handling, startNew and getBitmapData need the view to have been laid out first.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 手写体签名view
 */
public class HandWriteDrawingView extends View {
    //drawing path
    private Path path;
    //drawing and canvas paint
    private Paint paint;
    /**
     * Used only to copy canvasBitmap onto the screen in onDraw.
     */
    private Paint bitmapPaint;
    //initial color
    private int paintColor = 0xFF000000;
    //drawing canvas
    private Canvas drawCanvas;
    //canvas bitmap
    public Bitmap canvasBitmap;

    //brush sizes
    private float brushSize;
    /**
     * Only stored and returned; drawing never reads it.
     */
    private float lastBrushSize;

    //erase flag
    private boolean erase = false;

    //default color
    private int defaultPaintColor = 0xFF000000;

    //remember whether user has touched canvas
    private boolean hasPaint = false;

    /**
     * 返回true表示进行过手写操作
     *
     * @return 是否进行过手写操作
     */
    public boolean isHasPaint() {
        return this.hasPaint;
    }

    /**
     * Scaling comes first and rotation second. The width maps to 280 and the height to 525, and
     * the 90-degree turn swaps them. For example, a 1080×600 view is scaled by about 0.259 and
     * 0.875 to 280×525, which becomes 525×280 after the turn.
     */
    public byte[] getBitmapData() {
        int width = canvasBitmap.getWidth();
        int height = canvasBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.preScale(280f / width, 525f / height);
        matrix.postRotate(90);
        Bitmap newBmp = Bitmap.createBitmap(canvasBitmap, 0, 0, width, height, matrix, false);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not affect the output.
        newBmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        try {
            // The copy is recycled only if createBitmap made a new one, so canvasBitmap is never
            // recycled here.
            if (newBmp != canvasBitmap) {
                newBmp.recycle();
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    /**
     * Reset on every touch-down and set by any move, so a plain tap leaves it false.
     */
    private boolean hasMoved = false;

    public HandWriteDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawing();
    }

    public HandWriteDrawingView(Context context) {
        super(context);
        setupDrawing();
    }

    //setup drawing
    private void setupDrawing() {
        path = new Path();
        paint = new Paint();
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // This starting width is in raw pixels, while setBrushSize takes dp.
        brushSize = 15;
        lastBrushSize = brushSize;
        paint.setStrokeWidth(brushSize);
    }

    @Override
    //size assigned to view
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap is made on each size change, so earlier strokes are lost.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    //draw view
    protected void onDraw(Canvas canvas) {
        //draw view
        super.onDraw(canvas);
        // Committed strokes are drawn first and the stroke in progress on top of them.
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    //respond to touch interaction
    public boolean onTouchEvent(MotionEvent event) {
        //detect user touch
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                // Starts a new subpath at the touch point, so separate strokes are not joined.
                path.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hasMoved = true;
                path.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // In erase mode, the CLEAR mode applies only while the stroke is committed. The
                // erased pixels become transparent in the bitmap, while the live preview is drawn
                // in white.
                if (erase)
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                // hasPaint turns true with the first gesture that moved and stays true until
                // startNew. A plain tap leaves it as it was.
                hasPaint = hasPaint || hasMoved;
                // After this commit the path is reset so onDraw does not draw the stroke a second
                // time.
                drawCanvas.drawPath(path, paint);
                path.reset();

                paint.setXfermode(null);
                break;
            default:
                // Other actions are not consumed and do not trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void setBrushSize(float newSize) {
        // Converts dp to pixels with the display density; 5 dp at density 3 gives 15 px.
        float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newSize, getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        paint.setStrokeWidth(brushSize);
    }

    /**
     * 设置画笔颜色
     *
     * @param newColor 新的颜色
     */
    public void setColor(String newColor) {
        invalidate();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paintColor = Color.parseColor(newColor);
        paint.setColor(paintColor);
        // Also saved as the default, so setErase(false) restores this color.
        defaultPaintColor = paintColor;
    }

    /**
     * 橡皮擦起用设置
     *
     * @param isErase 是否启动橡皮擦
     */
    public void setErase(boolean isErase) {
        //set erase true or false
        erase = isErase;
        if (erase) {
            // White is used only for the live preview of an erase stroke.
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(defaultPaintColor);
            paint.setXfermode(null);
        }
    }

    /**
     * 开始新绘图
     */
    public void startNew() {
        hasPaint = false;
        // Clears the bitmap to transparent and resets hasPaint, so OK is refused until a new
        // stroke is drawn.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }
}
