/*
 * Runs a heartbeat for the video socket through JobScheduler. Each run schedules the next one and
 * sends a ping, which sets pingSent. If a later run still finds pingSent set, the socket is closed
 * and reopened on a worker thread. The static flags are shared with other code, and a socket
 * closed by the user ends the chain.
 */
package com.normeno.videochat;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.AppSession;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.VideoSocketManager;

import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CheckAliveSchedualService extends JobService {
    /**
     * This class only ever sets it to true; unless it is cleared elsewhere when a reply arrives,
     * every later run reconnects.
     */
    public static boolean pingSent = false;
    public static boolean inCall = false;
    @Override
    public boolean onStartJob(final JobParameters params) {
        LogUtils.i("do some job" + params.getJobId());
        // Returns without scheduling another job, so the heartbeat stops here.
        if(VideoSocketManager.getInstance().isClosedByUser()){ //用户退出
            LogUtils.i("User is unregistered.");
            return false;
        }
        if (AppUtils.isNetworkAvailable()) {
            if(inCall) {
                LogUtils.i("In call mode.");
                //正在通话中不发送ping
                scheduleNextJob();
                return false;
            }
            if(pingSent){
                LogUtils.i("Ping is send but no pong received.");
                scheduleNextJob();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VideoSocketManager.getInstance().disconnectSync();
                        VideoSocketManager.getInstance().recreateConnection();
                        jobFinished(params, false);
                    }
                }).start();
                // Returning true keeps the job open until jobFinished runs on the thread after
                // reconnecting.
                return true;
            }
            if(AppSession.doctor != null) {
                VideoChatManager.getInstance().session.sendPing();
                pingSent = true;
            }
        }
        scheduleNextJob();
        return false;
    }

    private void scheduleNextJob() {
        LogUtils.i("schedualForN.");
        JobScheduler jobSchedual = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job ID is 0 to 29, and scheduling an ID that is already pending replaces that job.
        JobInfo.Builder builder = new JobInfo.Builder(Math.abs(new Random().nextInt(30)),
                new ComponentName(getApplicationContext().getPackageName(), CheckAliveSchedualService.class.getName()));
        // With a 240000 ms minimum and a 260000 ms deadline, the job runs between 4:00 and 4:20
        // after scheduling.
        builder.setMinimumLatency(4 * 60 * 1000); // wait at least
        builder.setOverrideDeadline(4 * 60 * 1000 + 20000);// maximum delay
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        int ret = jobSchedual.schedule(builder.build());
        // A failure is only logged, and the heartbeat chain stops.
        if(ret <= 0){
            LogUtils.w("JobSchedual start failed.");
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
       return false;
    }
}
