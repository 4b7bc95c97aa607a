package com.tortalix.common.utils.play_audio;

public interface IPlayerView {

    /**
     * 返回播放的 url 地址
     */
    String getRecordUrl();

    /**
     * 播放被暂停时的回调方法
     */
    void setPlayPause();

    /**
     * Called on completion only while getRecordUrl equals the holder's current url.
     */
    void setPlayComplete();

    /**
     * 播放启动后执行
     */
    void setAfterPlayerStart();

    /**
     * 进度条更新时的方法
     */
    void setProgress(float rate);

    /**
     * 准备完成时 activity 处于暂停状态
     */
    void setPauseIconAsActivityState();
}
