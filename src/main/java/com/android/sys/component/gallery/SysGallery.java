package com.android.sys.component.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 大图浏览：一次滑动只翻一张。
 */
public class SysGallery extends Gallery {

    public SysGallery(Context context) {
        super(context);
    }

    public SysGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the item through the two-argument form, whose layout pass posts the listener's notice
     * (as a device does): the one-argument form is told to the listener at once under the host,
     * before the screen has made what its listener uses.
     */
    @Override
    public void setSelection(int position) {
        setSelection(position, false);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int key = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(key, null);
        return true;
    }
}
