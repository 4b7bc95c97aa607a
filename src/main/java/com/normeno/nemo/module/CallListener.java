package com.normeno.nemo.module;

import android.graphics.Bitmap;

import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;

import java.util.List;

/**
 * What the video screen is told while a meeting runs.
 */
public interface CallListener {
    void onContentStateChanged(NemoSDKListener.ContentState contentState);

    void onVideoDataSourceChange(List<VideoInfo> infos);

    void onNewContentReceive(Bitmap bitmap);
}
