/*
 * A vertical index bar of 27 letters, A to Z plus #, that reports the letter under the finger to a
 * listener. onDraw splits the height into equal cells and centers each letter in its cell.
 * dispatchTouchEvent maps the touch y to a cell index and calls the listener when the index
 * changes during a drag or on a tap's release. It also mirrors the letter in an optional TextView.
 * RecyclerViewLetterChangedListener turns a reported letter into a scroll of a RecyclerView.
 */
package com.tortalix.common.widget.letter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.common.widget.letter.model.LetterItem;

import java.util.List;

public class LetterSideBar extends View {

    /**
     * 首字母
     */
    public final static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint ;
    private TextView textDialog;
    /**
     * Index last reported during a drag, or -1 once a gesture ends; each new touch index is
     * compared with it to detect a change.
     */
    private int selectedIndex = -1;
    /**
     * Set when the touched index changes after ACTION_DOWN; a release with this still false counts
     * as a tap.
     */
    private boolean moved = false;
    private OnLetterChangedListener listener;

    /**
     * 获取首字母的接口
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    /**
     * Scrolls to the first position of the group whose letter matches. A letter with no LetterItem
     * is ignored and leaves the list where it is.
     */
    public static class RecyclerViewLetterChangedListener implements OnLetterChangedListener {
        private RecyclerView recyclerView;
        private List<LetterItem> letterItems;

        public RecyclerViewLetterChangedListener(RecyclerView recyclerView, List<LetterItem> letterItems) {
            this.recyclerView = recyclerView;
            this.letterItems = letterItems;
        }

        @Override
        public void onLetterChanged(String letter) {
            int firstPos = -1;
            for (LetterItem letterItem : letterItems) {
                if (TextUtils.equals(letterItem.getLetter(), letter)) {
                    firstPos = letterItem.getFirstPos();
                    break;
                }
            }
            if (firstPos >= 0) {
                recyclerView.scrollToPosition(firstPos);
            }
        }
    }

    public LetterSideBar(Context context) {
        super(context);
        init(context);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LetterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorSecondary));
        paint.setAntiAlias(true);
        paint.setTextSize(ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeMinimum));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer division drops the remainder, so leftover pixels stay blank below #. Each
        // letter's baseline is the bottom of its cell: with a height of 540, cellHeight is 20 and
        // A is drawn at y = 20.
        int cellHeight = viewHeight / LETTERS.length;
        float x;
        for (int i = 0; i < LETTERS.length; i ++) {
            x = viewWidth / 2.0f - paint.measureText(LETTERS[i]) / 2.0f;
            canvas.drawText(LETTERS[i], x, cellHeight * i + cellHeight, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = selectedIndex;
        // Scales y to a cell: with a height of 540, y = 100 gives 100/540*27 = 5, which is F. The
        // branches below skip indexes outside 0..26.
        int newIndex = (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                setBackgroundColor(Color.parseColor("#08000000"));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.parseColor("#00000000"));
                selectedIndex = -1;
                invalidate();
                if (textDialog != null) {
                    textDialog.setVisibility(INVISIBLE);
                }
                // Only a release with no index change since ACTION_DOWN reports a letter here,
                // taken at the release position; a cancel never reports.
                if (action == MotionEvent.ACTION_UP && !moved && newIndex >= 0 && newIndex < LETTERS.length && listener != null) {
                    listener.onLetterChanged(LETTERS[newIndex]);
                }
                break;

            default:
                // ACTION_DOWN leaves selectedIndex at -1, so the first move event always counts as
                // a change. It marks moved and reports the letter, and the release that follows
                // then reports nothing.
                if(oldIndex != newIndex) {
                    moved = true;
                    if (newIndex >= 0 && newIndex < LETTERS.length) {
                        if(listener != null){
                            listener.onLetterChanged(LETTERS[newIndex]);
                        }

                        if(textDialog != null){
                            textDialog.setText(LETTERS[newIndex]);
                            textDialog.setVisibility(VISIBLE);
                        }

                        selectedIndex = newIndex;
                        invalidate();
                    }

                }
                break;
        }
        // Returning true consumes every event, so the bar keeps receiving the move and up events
        // of a gesture it started.
        return true;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextDialog(TextView textDialog) {
        this.textDialog = textDialog;
    }
}
