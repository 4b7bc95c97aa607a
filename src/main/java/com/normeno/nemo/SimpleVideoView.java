/*
 * Keeps its own copy of the latest remote video layout list and invalidates the view whenever that
 * list changes or is cleared. A separate flag records whether rendering is on. A tap is forwarded
 * to a full-screen click listener.
 */
package com.normeno.nemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ainemo.sdk.otf.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the remote videos of a meeting; a tap on it is reported as a full-screen click.
 */
public class SimpleVideoView extends FrameLayout {
    private final List<VideoInfo> layoutInfos = new ArrayList<>();
    private boolean rendering;

    public interface OnFullScreenViewClickListener {
        void onFullScreenViewClick();
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier click listener on this view, since a view holds only one.
     */
    public void setOnFullScreenViewClickListener(final OnFullScreenViewClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFullScreenViewClick();
            }
        });
    }

    public void setLayoutInfos(List<VideoInfo> infos) {
        layoutInfos.clear();
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not reach it.
        layoutInfos.addAll(infos);
        invalidate();
    }

    public void clearVideos() {
        layoutInfos.clear();
        invalidate();
    }

    public void startRender() {
        rendering = true;
    }

    public void stopRender() {
        rendering = false;
    }

    /**
     * Turns rendering off before dropping the layouts, leaving the view empty and idle.
     */
    public void release() {
        stopRender();
        clearVideos();
    }
}
