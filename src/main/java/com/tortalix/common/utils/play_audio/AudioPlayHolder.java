/*
 * Drives one shared MediaPlayer for many items, each with a PlayListener bound to its player view.
 * A play request for a new URL resets the player and prepares it asynchronously; once prepared,
 * that view becomes the active one. While audio plays, a main-thread handler polls the position
 * every 300 ms and pushes the fraction to the active view. URLs that failed to prepare are
 * remembered, and activity pause and resume calls decide whether a freshly prepared track starts.
 */
package com.tortalix.common.utils.play_audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tortalix.common.base.ProgressIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频播放器句柄
 *
 */
public class AudioPlayHolder {


    /**
     * The last fraction sent to the view, kept so unchanged polls are not redrawn and a stalled
     * value near the end can be detected.
     */
    private float playbackProgress;
    private String currentUrl;
    private MediaPlayer mediaPlayer;
    private IPlayerView playerView;
    private ProgressIndicator progressIndicator;
    private ProgressHandler progressHandler;

    /**
     * True from prepareAsync until onPrepared or onError clears it.
     */
    private volatile AtomicBoolean preparing = new AtomicBoolean();
    private final Object preparingLock = new Object();

    /**
     * Starts true; while it is false, a track that finishes preparing is left unstarted.
     */
    private AtomicBoolean activityResumed = new AtomicBoolean(true);
    private final Object activityLock = new Object();

    public AudioPlayHolder(ProgressIndicator progressIndicator){
        this.progressIndicator = progressIndicator;
        this.progressHandler = new ProgressHandler(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    public boolean isInPreparing(){
        synchronized (preparingLock){
            return preparing.get();
        }
    }

    /**
     * Removing message 100 ends the polling chain, which otherwise keeps rescheduling itself
     * against the released player.
     */
    public void release(){
        if(mediaPlayer != null) {
            mediaPlayer.release();
        }
        if(progressHandler != null) {
            progressHandler.removeMessages(100);
        }
    }

    /**
     * Pauses by simulating a click on the active view, so the pause goes through that view's click
     * handling. A player view that is not an Android View is left playing.
     */
    public void stopCurrentPlay(){
        if(mediaPlayer == null || !mediaPlayer.isPlaying()){
            return;
        }
        if(playerView instanceof View ){
            ((View) playerView).performClick();
        }
    }

    public void stopPlayAsActivityPause(){
        synchronized (activityLock){
            activityResumed.set(false);
        }
    }

    public void resumePlayAsActivityResume(){
        synchronized (activityLock) {
            activityResumed.set(true);
        }
    }

    public class PlayListener implements ControlRequireListener{
        IPlayerView playerLayout;

        public PlayListener(IPlayerView playerLayout){
            this.playerLayout = playerLayout;
        }

        @Override
        public void requirePlay(final String url, final float progress) {

            if(mediaPlayer == null || TextUtils.isEmpty(url)){
                return;
            }

            // If the player is in an illegal state, it is replaced by a fresh one with the
            // completion listener reattached, and playing stays false.
            boolean playing = false;
            try{
                playing = mediaPlayer.isPlaying();
            }catch(IllegalStateException ile){
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            if(!TextUtils.equals(url, currentUrl)){
                // 如果正在播放，则停止播放并让之前的播放播放停止句柄得到回调
                if(playing){
                    // The previous view is told it was paused, and polling stops before the player
                    // is reset for the new source.
                    mediaPlayer.pause();
                    progressHandler.removeMessages(100);

                    if(playerView != null){
                        playerView.setPlayPause();
                    }
                    progressIndicator.showProgressIndicator("播放准备中");
                }else{
                    progressIndicator.showProgressIndicator("播放准备中");
                }

                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            progressIndicator.dismissProgressIndicator();
                            // The view and URL become current only after preparation succeeds, so
                            // progress and completion callbacks keep targeting the old view until
                            // then.
                            playerView = playerLayout;
                            currentUrl = url;
                            // 播放成功后，将该地址从失败列表中移除
                            if(errorUrl.contains(currentUrl)){
                                errorUrl.remove(currentUrl);
                            }
                            synchronized (preparingLock){
                                preparing.set(false);
                            }

                            // If the activity paused during preparation, the track stays prepared
                            // with currentUrl set. The next request for the same URL then takes
                            // the resume branch instead of preparing again.
                            synchronized (activityLock){
                                if(!activityResumed.get()){
                                    playerView.setPauseIconAsActivityState();
                                    return;
                                }
                            }
                            mediaPlayer.start();
                            // The seek position is the requested fraction of the duration; for
                            // example, 0.5 of a 120000 ms track seeks to 60000 ms.
                            mediaPlayer.seekTo((int) (progress * mediaPlayer.getDuration()));
                            progressHandler.sendEmptyMessage(100);
                            playerView.setAfterPlayerStart();
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so the player does not
                            // also call the completion listener. Setting currentUrl to the failed
                            // URL sends a repeat request into the same-URL branch, where the error
                            // list blocks playback.
                            synchronized (preparingLock){
                                preparing.set(false);
                            }
                            currentUrl = url;
                            if(!errorUrl.contains(currentUrl)){
                                errorUrl.add(currentUrl);
                            }

                            progressIndicator.dismissProgressIndicator();
                            progressIndicator.showShortToast("播放失败");
                            return true;
                        }
                    });
                    synchronized (preparingLock){
                        preparing.set(true);
                    }
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    return;
                }
            }else{
                // A URL that is already playing is ignored; a paused one resumes at its current
                // position and restarts polling.
                if(!playing){
                	if(errorUrl.contains(url)){
                		progressIndicator.showShortToast("播放失败");
                		return;
                	}
                	mediaPlayer.start();
                    if(playerView != null){
                        playerView.setAfterPlayerStart();
                    }
                    progressHandler.sendEmptyMessage(100);
                }
            }
        }

        @Override
        public void requirePause(String url) {
            // Requests for any URL other than the current one are ignored. Polling stops before
            // the pause so no stale progress is pushed, and the view is not notified here.
            if(mediaPlayer == null || !TextUtils.equals(url, currentUrl)){
                return;
            }
            if(mediaPlayer.isPlaying()) {
                progressHandler.removeMessages(100);
                mediaPlayer.pause();
            }
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            // 停止进度更新
            progressHandler.removeMessages(100);
            // Only a view whose URL still matches the current one is told, so a view now showing
            // another item is left alone.
            if(playerView != null && TextUtils.equals(playerView.getRecordUrl(), currentUrl)) {
                // 通知播放视图播放完毕
                playerView.setPlayComplete();
            }
        }
    };

    /**
     * Runs on the main looper so view updates happen on the UI thread; message 100 reschedules
     * itself every 300 ms until it is removed.
     */
    static final class ProgressHandler extends Handler{

        private AudioPlayHolder holder;

        ProgressHandler(AudioPlayHolder holder){
            super(Looper.getMainLooper());
            this.holder = holder;
        }

        @Override
        public final void handleMessage(Message msg) {
            if(msg.what == 100){
                if(holder.mediaPlayer != null) {
                    int current = holder.mediaPlayer.getCurrentPosition();
                    int duration = holder.mediaPlayer.getDuration();
                    if(duration > 0) {
                        // For example, 15000 ms of 30000 ms gives 0.5; results outside 0 to 1 are
                        // skipped, but polling continues.
                        float progress = (float) current / duration;
                        // 对小于0以及大于1的数据进行过滤
                        if (progress < 0 || progress > 1) {
                            sendEmptyMessageDelayed(100, 300);
                            return;
                        }

                        // 进度接近结束且不再变化时，进度条置为100%
                        if(progress > 0.99 && holder.playbackProgress == progress){
                            // A value above 0.99 that equals the previous poll, such as 29800 of
                            // 30000 seen twice, snaps the bar to 1.
                            progress = 1;
                        }

                        if (holder.playbackProgress != progress) {
                            holder.playbackProgress = progress;
                            if (holder.playerView != null && TextUtils.equals(holder.playerView.getRecordUrl(), holder.currentUrl)) {
                                holder.playerView.setProgress(holder.playbackProgress);
                            }
                        }
                    }
                }
                sendEmptyMessageDelayed(100, 300);
            }
        }
    }

    /**
     * URLs whose preparation failed; an entry is removed once that URL prepares successfully.
     */
    List<String> errorUrl = new ArrayList<>();

}
