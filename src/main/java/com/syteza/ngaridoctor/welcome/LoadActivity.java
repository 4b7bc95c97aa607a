/*
 * Shows a bare spinner while a background thread installs MultiDex and saves the dex digest
 * through DoctorApplication, then finishes itself on the UI thread.
 */
package com.syteza.ngaridoctor.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.widget.ProgressBar;

import com.syteza.ngaridoctor.DoctorApplication;

/**
 * 加载第二个dex时的等待页(4.x)，在":mini"进程里运行：装入dex后保存其摘要，
 * 主进程的 DoctorApplication.waitForDexLoad 看到摘要后继续启动。
 */
public class LoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order matters: the digest is written only after install has returned.
                MultiDex.install(getApplication());
                ((DoctorApplication) getApplication()).saveDexDigest(getApplication());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted back to the UI thread because the work ran on a plain Thread.
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        //加载完成前不能退出
    }
}
