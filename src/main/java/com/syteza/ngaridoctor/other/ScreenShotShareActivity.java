/*
 * Decodes the screenshot at the "imgpath" extra into a bitmap and offers it through a ShareHelper
 * with image, weixin and moments sharing switched on. The weixin and pengyouquan views each share
 * the bitmap and close the page, and cancel just closes it. The path is read from getIntent()
 * inside onCreate.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.ShareHelper;
import com.syteza.ngaridoctor.nnzhys.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//截图分享到微信
public class ScreenShotShareActivity extends SysFragmentActivity {

    private View weixinView;
    private View pengyouquanView;

    private TextView cancelView;
    private String imagePath;
    private Bitmap bitmap;
    private ShareHelper shareHelper;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ScreenShotShareActivity.class);
        intent.putExtra("imgpath", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        imagePath = getIntent().getStringExtra("imgpath");
        // Try-with-resources closes the stream on every path. If the file cannot be opened or
        // read, the exception is printed and bitmap keeps its prior value, which is null on a
        // fresh activity.
        try (FileInputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        shareHelper = new ShareHelper(this);
        // The options are set on the helper before init() is called, and both share buttons below
        // use this single instance.
        shareHelper.enableImage = true;
        shareHelper.enableWeixin = true;
        shareHelper.enableMoments = true;
        shareHelper.init();
        weixinView = findViewById(com.hyphenate.easeui.R.id.weixin);
        pengyouquanView = findViewById(com.hyphenate.easeui.R.id.pengyouquan);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });

        pengyouquanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pengyouquan passes null as the second argument with true. weixin below passes
                // the bitmap twice with false. Both close the page right after the call.
                shareHelper.shareImage(bitmap, null, true);
                finish();
            }
        });
        weixinView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareHelper.shareImage(bitmap, bitmap, false);
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void handle(View v, Object data) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reject) {
            finish();
        } else if (id == R.id.recommend) {
            Analytics.onEvent(this,"NDR_Doctor_Commend");
            ARouter.getInstance().build("/patient/feedback").navigation();//开启患者反馈页面
            finish();
        } else if (id == R.id.mark) {
            Analytics.onEvent(this,"NRD_Doctor_Feedback");
            AppUtils.openMarket(this, getPackageName());
            finish();
        }
    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }
}
