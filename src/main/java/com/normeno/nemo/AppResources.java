package com.normeno.nemo;

import com.ainemo.sdk.otf.VideoInfo;

import java.util.List;

/**
 * The last video layout the meeting reported, kept while the video screen is away.
 */
public class AppResources {
    public static List<VideoInfo> videoInfos;
}
