package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the screenshot file from the "imgpath" extra in a transparent overlay with four actions.
 * Close dismisses it. Questions opens the patient feedback route with the path. Share opens
 * ScreenShotShareActivity. Save writes a decoded copy as a PNG. Glide loads the image at once and
 * again after 500 ms, and a Timer finishes the page after 5 seconds unless onDestroy cancels it
 * first. onResume and onPause bracket the visible period with two String events on EventBus.
 */
public class ScreenShotActivity extends SysFragmentActivity {
    private ImageView closeView;
    private ImageView screenshotView;
    private TextView questionsView;
    private TextView shareView;
    private TextView saveView;
    private String imagePath;
    private Bitmap bitmap;
    private Bitmap drawingCache;
    private Timer timer;
    private FinishTimerTask finishTask;
    /**
     * This Handler is built on the thread that creates the activity, the main thread, so finish()
     * runs there even though the timer fires on its own thread. Only what 0 is handled, and any
     * other value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
            }
        }
    };

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ScreenShotActivity.class);
        intent.putExtra("imgpath", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setDrawingCacheEnabled(true);
        drawingCache = getWindow().getDecorView().getDrawingCache();
        setContentView(R.layout.activity_screenshot_main);
        setupViews();

    }

    @Override
    public void resloveIntent(Intent intent) {
        imagePath = intent.getStringExtra("imgpath");
    }

    private void setupViews() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
        BitmapFactory.decodeFile(imagePath, opts);
        // If the file cannot be opened, the exception is only printed and inputStream stays null.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        bitmap = BitmapFactory.decodeStream(inputStream);
        // Closes the stream only when it was opened; a close failure is printed and otherwise
        // ignored.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        questionsView = (TextView) findViewById(R.id.tv_questions);
        shareView = (TextView) findViewById(R.id.tv_share);
        saveView = (TextView) findViewById(R.id.tv_save);
        closeView = (ImageView) findViewById(com.hyphenate.easeui.R.id.iv_close);
        screenshotView = (ImageView) findViewById(R.id.iv_screenshot);


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        questionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates with the application context rather than this activity, which finishes
                // on the next line.
                ARouter.getInstance().build("/patient/feedback").withString("imgpath", imagePath).withBoolean("isScreenShot", false).navigation(ScreenShotActivity.this.getApplicationContext());//开启患者反馈页面
                finish();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the path on; the share page decodes the file itself.
                ScreenShotShareActivity.start(ScreenShotActivity.this, imagePath);
                finish();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    //保存截屏
                    if (!AppUtils.saveBitmap(AppBootstrap.getInstance().getAppDataDir() + File.separator + System.currentTimeMillis() + ".png", bitmap)) {
                        ToastUtil.show("保存失败！", 1000);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("保存成功！", 1000);//显示结果
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("保存失败！", 1000);
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Glide.with rejects a destroyed activity, so the delayed reload stops here if a
                // button or the timer has already closed the page.
                if (getActivity().isDestroyed()) {
                    return;
                }
                // Memory and disk cache off so the file at imagePath is read again, not an earlier image
                // cached under the same path.
                Glide.with(ScreenShotActivity.this.getActivity()).load(imagePath).asBitmap().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(screenshotView);
            }
        }, 500);
        // This first load runs immediately with the memory cache allowed; the delayed reload above
        // replaces it 500 ms later.
        Glide.with(getActivity()).load(imagePath).asBitmap().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(screenshotView);
        // The null check keeps one timer per activity. It fires once after 5000 ms, and the what 0
        // message makes the handler finish the page.
        if (timer == null) {
            timer = new Timer();
            finishTask = new FinishTimerTask();
            finishTask.setWhat(0);
            timer.schedule(finishTask, 5000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**判断当前页面是否是患者反馈页面*/
        EventBus.getDefault().post("isPatientFeedbackActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**判断当前页面是否是患者反馈页面*/
        EventBus.getDefault().post("isNotPatientFeedbackActivity");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel discards the pending task, so no finish message is sent after the page is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (finishTask != null) {
            finishTask.cancel();
            finishTask = null;
        }
    }

    @Override
    public void handle(View v, Object data) {

    }

    /**
     * Runs on the Timer's thread and touches no views; it only hands a Message carrying what to
     * the activity's handler.
     */
    private class FinishTimerTask extends TimerTask {
        private int what = 0;

        public void setWhat(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = what;
            ScreenShotActivity.this.handler.sendMessage(msg);
        }
    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }
}
