/*
 * Shows a saved event picture for three seconds with a skip label counting down, then has the host
 * WelcomeGuideActivity move on. The timer's end, a tap on skip and a tap on the picture all lead
 * to goNext. goNext acts only once, and only when the host is a WelcomeGuideActivity. A tap on the
 * picture also opens the saved event link in WebViewActivity, unless the host's loginFailed is
 * set.
 */
package com.syteza.ngaridoctor.welcome;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

/**
 * 开机活动图片：显示已下载的活动图片3秒(可跳过)，然后由 WelcomeGuideActivity 进入首页或登录页；
 * 点图片在进入后打开活动链接。
 */
public class EventFragment extends Fragment implements View.OnClickListener {

    private CountDownTimer timer;
    private TextView skipView;
    private boolean done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_event);
        String picName = PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_PIC_NAME, "");
        // The file name comes from prefs; if no file decodes at that path, decodeFile gives null
        // and the view stays empty.
        picView.setImageBitmap(BitmapFactory.decodeFile(AppBootstrap.getInstance().getExportDir() + "/event/event_pic_" + picName));
        picView.setOnClickListener(this);
        skipView = (TextView) view.findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2400 ms left shows 3, and 1000 ms shows 1.
                skipView.setText(getString(R.string.event_skip, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                goNext(null);
            }
        }.start();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_event) {
            goNext(PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_LINK, ""));
        } else {
            goNext(null);
        }
    }

    private void goNext(String link) {
        if (done || !(getActivity() instanceof WelcomeGuideActivity)) {
            return;
        }
        // Set before anything else, so a later timer finish or tap returns at the guard and cannot
        // advance twice.
        done = true;
        timer.cancel();
        WelcomeGuideActivity activity = (WelcomeGuideActivity) getActivity();
        activity.cancelHandler();
        activity.goNext();
        if (!StringUtils.isEmpty(link) && !activity.loginFailed) {
            WebViewActivity.start(activity, link, PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_CONTENT, ""));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so onFinish cannot call goNext after the view is gone.
        timer.cancel();
    }
}
