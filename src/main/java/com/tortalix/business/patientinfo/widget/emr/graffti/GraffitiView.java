/*
 * Annotation canvas that lets a user mark up an optional background image with red freehand
 * strokes, arrows, rectangles and text, picked by the integer mode given to setCurMode.
 * onTouchEvent turns each gesture into an in-progress object held in a current field, which onDraw
 * renders together with the committed lists. On release the object moves into its list, a
 * HistoryEntry is appended to undoStack and redoStack is emptied. Text is entered and edited
 * through a dialog, and a Timer requests the soft keyboard shortly after the dialog opens. The
 * view's current width and height stretch the background image and confine where text can sit.
 */
package com.tortalix.business.patientinfo.widget.emr.graffti;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortalix.business.patientinfo.R;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class GraffitiView extends View {
    /**
     * Tool selector read by onTouchEvent: 5 is the freehand pen (the default), 4 text, 3 arrow and
     * 2 rectangle. Any other value makes touches do nothing, though they are still consumed.
     */
    private int mode = 5;

    /**
     * Last accepted touch point and the baseline exceedsSlop measures against; a move updates it
     * only when it passes the threshold.
     */
    private Point lastTouch = new Point();
    private Path currentPath;
    /**
     * Whether the current stroke got at least one segment; a tap with no movement is discarded on
     * release.
     */
    private boolean pathMoved;
    private RectMark currentRect;
    private ArrowMark currentArrow;
    /**
     * Copy of the grabbed text's position at press time; on release it is checked for non-null
     * together with selectedText.
     */
    private Point dragOrigin;
    /**
     * Set once a text drag passes the slop threshold; a release without it is treated as a tap
     * that opens the edit dialog.
     */
    private boolean dragged;

    private Paint penPaint;
    public TextPaint textPaint;
    private Paint arrowPaint;
    private Paint rectPaint;
    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * Text item grabbed by the current press in text mode, or null when the press landed on empty
     * space; reset on every release.
     */
    private TextItem selectedText;

    /**
     * Committed marks, which onDraw paints in list order; the lists are public, so callers can
     * read or change them directly.
     */
    public LinkedList<TextItem> texts = new LinkedList<TextItem>();
    public LinkedList<Path> paths = new LinkedList<Path>();
    public LinkedList<ArrowMark> arrows = new LinkedList<ArrowMark>();
    public LinkedList<RectMark> rects = new LinkedList<RectMark>();
    /**
     * Each committed action is appended here, and every new action empties redoStack.
     */
    public LinkedList<HistoryEntry> undoStack = new LinkedList<HistoryEntry>();
    public LinkedList<HistoryEntry> redoStack = new LinkedList<HistoryEntry>();

    /**
     * Created lazily by showKeyboard and cancelled when the view is detached.
     */
    private Timer timer;
    /**
     * Whole-view rectangle kept by onSizeChanged; the background bitmap is stretched into it.
     */
    private Rect bounds = new Rect();

    public GraffitiView(Context context) {
        super(context);
        initPaints();
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * True when the touch has moved more than 16 pixels on either axis from lastTouch, so small
     * jitter adds no points. Example: lastTouch (100,100) and event (110,120) give dx 10, which
     * fails, and dy 20, which passes, so the result is true.
     */
    private boolean exceedsSlop(MotionEvent e) {
        return (Math.abs(e.getX() - lastTouch.x) > 16)
                || (Math.abs(e.getY() - lastTouch.y) > 16);
    }

    /**
     * Every tool draws in red with a 4-pixel width. Pen and rectangle paints only stroke, while
     * the arrow paint fills so the head triangle is solid; text is 48 pixels.
     */
    private void initPaints() {
        penPaint = new Paint();
        penPaint.setColor(Color.RED);
        penPaint.setStrokeWidth(4f);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setAntiAlias(true);
        penPaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setTextSize(48);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);

        arrowPaint = new Paint();
        arrowPaint.setColor(Color.RED);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStrokeWidth(4f);
        arrowPaint.setStyle(Paint.Style.FILL);

        rectPaint = new Paint();
        rectPaint.setColor(Color.RED);
        rectPaint.setStrokeWidth(4f);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.STROKE);

        // Default paint, used only for the background bitmap.
        bitmapPaint = new Paint();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Each press reports a click first, so click listeners and accessibility services still
        // see taps even though this view handles touches itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        // Freehand pen: a new Path starts at the press, gains a straight segment each time the
        // finger passes the slop threshold, and is committed on release only if it moved.
        if (mode == 5) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.x = (int) event.getX();
                    lastTouch.y = (int) event.getY();
                    currentPath = new Path();
                    currentPath.moveTo(lastTouch.x, lastTouch.y);
                    pathMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (exceedsSlop(event)) {
                        lastTouch.x = (int) event.getX();
                        lastTouch.y = (int) event.getY();
                        currentPath.lineTo(lastTouch.x, lastTouch.y);
                        pathMoved = true;
                        // Redraws so the stroke in progress, still held only in currentPath, shows
                        // while drawing.
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so an interrupted stroke that already moved is
                // still kept.
                case MotionEvent.ACTION_UP:
                    if (pathMoved) {
                        paths.add(currentPath);
                        HistoryEntry entry = new HistoryEntry(HistoryEntry.TYPE_PATH, currentPath);
                        undoStack.add(entry);
                        redoStack.clear();
                    }
                    // Cleared in both cases so onDraw stops drawing it as in progress.
                    currentPath = null;
                    break;
            }
        } else if (mode == 4) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.x = (int) event.getX();
                    lastTouch.y = (int) event.getY();
                    selectedText = findTextAt(event);
                    if (selectedText == null) {
                        // The press location is copied into its own Point now, because the confirm
                        // callback runs later, after this event has been handled.
                        final Point point = new Point((int) event.getX(), (int) event.getY());
                        final Dialog dialog = new Dialog(getContext());
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.patientinfo_dialog_text_input, null);
                        final EditText et = (EditText) inflate.findViewById(R.id.et);
                        et.requestFocus();
                        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        inflate.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm trims the input, and blank input creates nothing;
                                // otherwise the item is laid out against the current view size,
                                // committed and recorded as TYPE_TEXT.
                                dialog.dismiss();
                                String input = et.getText().toString().trim();
                                if (TextUtils.isEmpty(input)) {
                                    return;
                                }
                                TextItem item = new TextItem(input, point, getWidth(), getHeight(), textPaint);
                                texts.add(item);
                                HistoryEntry entry = new HistoryEntry(HistoryEntry.TYPE_TEXT, item);
                                undoStack.add(entry);
                                redoStack.clear();
                                invalidate();
                            }
                        });
                        // Only the cancel or confirm buttons close the dialog; a tap outside it
                        // does not.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // to show keyboard
                            dialog.getWindow().setContentView(inflate);
                        }
                        // Requests the soft keyboard 240 ms later through the timer.
                        showKeyboard();
                    } else {
                        // Remembers the item's starting position; a non-null value marks this
                        // press as a grab of an existing item.
                        dragOrigin = new Point(selectedText.position);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectedText != null) {
                        // Moves the item by the finger's change since lastTouch, but only once
                        // that change passes the slop threshold. Example: lastTouch (200,300) and
                        // event (220,300) give dx 20 and dy 0, so the item shifts 20 pixels right
                        // before updateLayout clamps it.
                        if (exceedsSlop(event)) {
                            int dx = (int) (event.getX() - lastTouch.x);
                            int dy = (int) (event.getY() - lastTouch.y);
                            selectedText.position.offset(dx, dy);
                            // Re-wraps the text and clamps the position again after every shift,
                            // so the item stays inside the view.
                            selectedText.updateLayout(getWidth(), getHeight(), textPaint);
                            invalidate();
                            lastTouch.x = (int) event.getX();
                            lastTouch.y = (int) event.getY();
                            dragged = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if ((selectedText != null) && (dragOrigin != null)) {
                        // A press and release on an item with no drag counts as a tap. It opens
                        // the edit dialog prefilled with the item's text, with the cursor at the
                        // end.
                        if (!dragged) {
                            final TextItem selected = selectedText;
                            if (selected != null) {
                                final Dialog dialog = new Dialog(getContext());
                                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.patientinfo_dialog_text_input, null);
                                final EditText et = (EditText) inflate.findViewById(R.id.et);
                                et.setText(selected.text);
                                et.setSelection(TextUtils.isEmpty(selected.text) ? 0 : selected.text.length());
                                inflate.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                inflate.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        String newText = et.getText().toString().trim();
                                        // Confirming blank text deletes the item, and the history
                                        // entry is built with the item and its position through
                                        // HistoryEntry's Point constructor.
                                        if (TextUtils.isEmpty(newText)) {
                                            texts.remove(selected);
                                            invalidate();
                                            HistoryEntry entry = new HistoryEntry(selected, selected.position);
                                            undoStack.add(entry);
                                            redoStack.clear();
                                            return;
                                        }
                                        // The previous text is kept so the TYPE_TEXT_EDIT entry
                                        // records what was replaced; setText re-wraps the item,
                                        // which can move it to keep it in view.
                                        String originalText = selected.text;
                                        selected.setText(newText, getWidth(), getHeight(), textPaint);
                                        invalidate();
                                        HistoryEntry entry = new HistoryEntry(selected, originalText);
                                        undoStack.add(entry);
                                        redoStack.clear();
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                if (dialog.getWindow() != null) {
                                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // to show keyboard
                                    dialog.getWindow().setContentView(inflate);
                                }
                                showKeyboard();
                            }
                        }
                    }
                    // Selection state is reset on every release or cancel, whether or not a dialog
                    // opened; the dialog callbacks keep their own reference to the item.
                    selectedText = null;
                    dragOrigin = null;
                    dragged = false;
                    break;
            }

        } else if (mode == 3) {
            // Arrow mode: the press fixes the tail, and end is set only once a move passes the
            // slop threshold, so a simple tap never creates an arrow.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.x = (int) event.getX();
                    lastTouch.y = (int) event.getY();
                    currentArrow = new ArrowMark(new Point(lastTouch.x, lastTouch.y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (exceedsSlop(event)) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // The tip follows the finger, and onDraw shows the arrow while it is being
                        // dragged.
                        currentArrow.end = new Point(x, y);
                        invalidate();
                        lastTouch.set(x, y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Committed only if end was ever set, meaning the finger moved past the
                    // threshold.
                    if (currentArrow != null && currentArrow.end != null) {
                        arrows.add(currentArrow);
                        HistoryEntry entry = new HistoryEntry(HistoryEntry.TYPE_ARROW, currentArrow);
                        undoStack.add(entry);
                        redoStack.clear();
                    }
                    currentArrow = null;
                    break;
            }

        } else if (mode == 2) {
            // Rectangle mode works the same way as arrow mode: one corner is fixed at the press,
            // the opposite corner follows the finger, and the shape is committed on release only
            // after real movement.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.x = (int) event.getX();
                    lastTouch.y = (int) event.getY();
                    currentRect = new RectMark(new Point(lastTouch.x, lastTouch.y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (exceedsSlop(event)) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        currentRect.end = new Point(x, y);
                        invalidate();
                        lastTouch.set(x, y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (currentRect != null && currentRect.end != null) {
                        rects.add(currentRect);
                        HistoryEntry entry = new HistoryEntry(HistoryEntry.TYPE_RECT, currentRect);
                        undoStack.add(entry);
                        redoStack.clear();
                    }
                    currentRect = null;
                    break;
            }
        }

        // Consuming every event, including the press, is what makes the view receive the rest of
        // the gesture.
        return true;
    }

    /**
     * Returns the first item in insertion order whose hitRect strictly contains the touch, so
     * points on the border miss. Where items overlap the oldest wins, even though onDraw paints
     * newer ones above it.
     */
    private TextItem findTextAt(MotionEvent event) {
        if (texts.size() == 0) return null;
        for (TextItem item : texts) {
            Rect r = item.hitRect;
            boolean hit = event.getX() < r.right &&
                    event.getX() > r.left &&
                    event.getY() < r.bottom &&
                    event.getY() > r.top;
            if (hit) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps bounds equal to the full view, so the background image always stretches to the current
     * size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    /**
     * Draws in fixed layers: background, strokes, text, arrows, then rectangles, with each layer's
     * in-progress shape after its committed ones. Rectangles therefore always sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, bounds, bitmapPaint);
        }
        for (Path p : paths) {
            canvas.drawPath(p, penPaint);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, penPaint);
        }

        for (TextItem text : texts) {
            // StaticLayout draws from the origin, so the canvas is shifted to the item's position
            // and restored afterwards.
            canvas.save();
            canvas.translate(text.position.x, text.position.y);
            text.layout.draw(canvas);
            canvas.restore();
        }

        for (ArrowMark arrow : arrows) {
            drawArrow(arrow, canvas);
        }
        // An arrow or rectangle with no end yet has only one point and is skipped.
        if (currentArrow != null && currentArrow.end != null)
            drawArrow(currentArrow, canvas);

        for (RectMark rect : rects) {
            canvas.drawRect(rect.toRect(), rectPaint);
        }
        if (currentRect != null && currentRect.end != null) {
            canvas.drawRect(currentRect.toRect(), rectPaint);
        }

    }

    /**
     * Draws the shaft from start to end and a filled triangle head whose tip is the end point. The
     * two base corners come from rotating the shaft vector by plus and minus atan(14/32), about
     * 0.41 radians, rescaling it to the head's side length sqrt(14*14+32*32), about 34.9, and
     * subtracting it from the tip. Example: start (0,0) and end (100,0) give rotated vectors
     * (32,14) and (32,-14), so the corners are (68,-14) and (68,14), making a head 32 deep and 28
     * wide.
     */
    private void drawArrow(ArrowMark arrow, Canvas canvas) {
        int ax = arrow.start.x;
        int ay = arrow.start.y;
        int cx = arrow.end.x;
        int cy = arrow.end.y;

        double H = 32; // 箭头高度
        double L = 14; // 底边的一半
        int x3;
        int y3;
        int x4;
        int y4;
        double awrad = Math.atan(L / H);// 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H);// 箭头的长度
        double[] arrXY_1 = rotateVec(cx - ax, cy - ay, awrad, arraow_len);
        double[] arrXY_2 = rotateVec(cx - ax, cy - ay, -awrad, arraow_len);
        double x_3 = cx - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = cy - arrXY_1[1];
        double x_4 = cx - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = cy - arrXY_2[1];
        // The corner coordinates are truncated toward zero, not rounded.
        Double X3 = new Double(x_3);
        x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        y4 = Y4.intValue();

        // A zero-length arrow is not drawn, because rotateVec would divide by a zero length and
        // give meaningless corners.
        if (!(ax == cx && ay == cy)) {
            canvas.drawLine(ax, ay, cx, cy, arrowPaint);
            Path triangle = new Path();
            triangle.moveTo(cx, cy);
            triangle.lineTo(x3, y3);
            triangle.lineTo(x4, y4);
            triangle.close();
            canvas.drawPath(triangle, arrowPaint);
        }
    }

    /**
     * Rotates (px, py) by ang radians with the standard rotation matrix, then rescales the result
     * to length newLen while keeping its direction. A zero vector yields NaN components.
     */
    private static double[] rotateVec(int px, int py, double ang,
                                      double newLen) {
        double mathstr[] = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        double d = Math.sqrt(vx * vx + vy * vy);
        vx = vx / d * newLen;
        vy = vy / d * newLen;
        mathstr[0] = vx;
        mathstr[1] = vy;
        return mathstr;
    }

    /**
     * Takes effect from the next touch event; the meaning of each value is listed at the mode
     * field.
     */
    public void setCurMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending keyboard request and ends the timer's thread; a later showKeyboard
        // creates a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call adds one 240 ms task to the shared timer, and that task toggles the soft keyboard
     * from the timer's background thread.
     */
    private void showKeyboard() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 240);
    }

    /**
     * Replaces the image drawn under all marks and redraws; null removes it.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * Empties every mark list and both history stacks, and drops any in-progress shape or
     * selection. The mode and the background bitmap stay as they are.
     */
    public final void clearAll() {
        texts.clear();
        paths.clear();
        arrows.clear();
        rects.clear();
        undoStack.clear();
        redoStack.clear();

        currentRect = null;
        currentArrow = null;
        currentPath = null;
        selectedText = null;
        dragOrigin = null;

        invalidate();
    }

}
