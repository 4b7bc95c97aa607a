/*
 * Grid view that, in edit mode, lets a long-pressed item be dragged to a new slot. The long press
 * snapshots the item into a bitmap shown 1.2 times larger in a separate window. onTouchEvent moves
 * that window with the finger and asks the SelectableFunctionAdapter to move the item each time
 * the finger enters another slot. Release, cancel or detaching from the window removes the
 * floating image and clears the adapter's selection. The drag image's tag (1 attached, 0 not)
 * guards every addView and removeView.
 */
package com.syteza.ngaridoctor.home.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.sys.component.gridview.SysGridView;

public class DragGridViewForFunciton extends SysGridView {


    private boolean isDragging = false;    /*是否是拖动*/
    private int dragPosition = -1;      /*拖动的view的位置*/
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to centre the floating image when the
     * long press fires.
     */
    private int downX;
    private int downY;
    private WindowManager windowManager;
    private ImageView dragImageView;
    private WindowManager.LayoutParams windowParams;
    /**
     * Long presses start a drag only while this is true; it is set through setmEditTag.
     */
    private boolean editMode =false;
    /**
     * Told to stop intercepting touches once a drag starts, so finger moves reach this grid
     * instead of scrolling. It must be set before an edit-mode long press.
     */
    private ScrollView parentScrollView;

    public DragGridViewForFunciton(Context context) {
        super(context);
        initDragView ();
    }

    public DragGridViewForFunciton(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        initDragView ();
    }

    public DragGridViewForFunciton(Context context, AttributeSet attributeSet, int style) {
        super(context,attributeSet,style);
        initDragView ();
    }

    public void setmEditTag(boolean isEditable){
        this.editMode =isEditable;
    }

    public void setmScrollView( ScrollView scrollView){
        this.parentScrollView=scrollView;
    }

    public void initDragView(){
        setOnItemLongClickListener (onItemLongClickListener);
        dragImageView = new ImageView (getContext ());
        // Tag 0 means the image is not in the window manager; it becomes 1 after addView.
        dragImageView.setTag (0);
        windowParams =new WindowManager.LayoutParams ();
        windowManager = (WindowManager) getContext ().getSystemService (Context.WINDOW_SERVICE);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction () == MotionEvent.ACTION_DOWN){
            downX = (int) event.getRawX ();
            downY = (int) event.getRawY ();
        }else if (event.getAction () == MotionEvent.ACTION_MOVE
                && isDragging){
            Log.i ("DragGridView",event.getRawX ()+" "+event.getRawY ());
            // The window is positioned in raw screen coordinates, centred on the finger.
            windowParams.x = (int) (event.getRawX ()- dragImageView.getWidth ()/2);
            windowParams.y = (int) (event.getRawY ()- dragImageView.getHeight ()/2);
            windowManager.updateViewLayout (dragImageView, windowParams);
            // The slot lookup uses view-local coordinates. Moving from slot 2 into slot 5 moves
            // the item from 2 to 5 and makes 5 the drag position, so further moves inside slot 5
            // do nothing.
            int newPosition = this.pointToPosition((int) event.getX(),(int) event.getY());
            if (newPosition != AdapterView.INVALID_POSITION && newPosition != dragPosition){
                ((SelectableFunctionAdapter)getAdapter ()).moveItem(dragPosition,newPosition);
                dragPosition = newPosition;
            }
        }else if ((event.getAction () == MotionEvent.ACTION_UP || event.getAction () == MotionEvent.ACTION_CANCEL)
                && isDragging){
            ((SelectableFunctionAdapter)getAdapter ()).clearSelection();

            // Removes the floating image only if it is attached, then resets the tag so a later
            // drag can add it again.
            if ((int)dragImageView.getTag () == 1){
                windowManager.removeView (dragImageView);
                dragImageView.setTag (0);
            }
            isDragging = false;
        }
        // Every path also hands the event to the base grid, which is what detects the long press.
        return super.onTouchEvent (event);
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(!editMode){
                return false;
            }
            parentScrollView.requestDisallowInterceptTouchEvent(true);
            requestFocus();
            dragPosition = position;
            // Drops any stale cache so the snapshot shows the item as it looks now.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled (true);
            Bitmap bitmap = Bitmap.createBitmap (view.getDrawingCache ());
            windowParams.gravity = Gravity.TOP |Gravity.LEFT;
            // A 100×80 item gives a 120×96 window, placed with its centre at the touch-down point.
            windowParams.width = (int) (1.2F * bitmap.getWidth ());
            windowParams.height = (int) (1.2F*bitmap.getHeight ());
            windowParams.x = downX - windowParams.width/2;
            windowParams.y = downY - windowParams.height/2;
            // NOT_TOUCHABLE and NOT_FOCUSABLE let touches pass through the floating image to this
            // grid.
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.windowAnimations = 0;

            // Clears an image left from an earlier drag before adding the new one, because adding
            // a view that is already attached throws.
            if ((int)dragImageView.getTag() == 1){
                windowManager.removeView (dragImageView);
                dragImageView.setTag (0);
            }
            dragImageView.setImageBitmap (bitmap);
            windowManager.addView (dragImageView,windowParams);
            dragImageView.setTag (1);
            isDragging = true;
            ((SelectableFunctionAdapter)getAdapter ()).setSelectedPosition(position);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // A drag still running when the view leaves the window is ended the same way as on
        // release.
        if (isDragging){
            ((SelectableFunctionAdapter)getAdapter ()).clearSelection();
            if ((int)dragImageView.getTag () == 1){
                windowManager.removeView (dragImageView);
                dragImageView.setTag (0);
            }
            isDragging = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

}
