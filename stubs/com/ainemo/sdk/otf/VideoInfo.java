// Stand-in for the video-meeting SDK (com.ainemo.sdk.otf), which no registry serves: one video stream of a
// call, handed from the call listener to the video view.
package com.ainemo.sdk.otf;

public class VideoInfo {
}
