/*
 * Shows a notice page that greets the logged-in user. Both the close icon and the confirm button
 * simply finish the activity.
 */
package com.tortalix.common.doctor.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.doctor.R;
import com.tortalix.envrionment.GlobalCache;

/**
 * 截屏权限通告页面
 */
public class ScreenShotActivity extends BaseActivity {
    @Override
    protected int layoutResource() {
        return R.layout.doctor_layout_screenshot_notices;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        findViewById(R.id.iv_quit).setOnClickListener((view) -> this.finish());
        findViewById(R.id.tv_confirm).setOnClickListener((view) -> this.finish());

        TextView user = (TextView) findViewById(R.id.tv_user);
        String userName = GlobalCache.getLoginUser(this).getName();
        // An empty name shows a blank line. A name N is shown as N followed by ",您好".
        user.setText(TextUtils.isEmpty(userName) ? "" : userName + ",您好");
    }

    @Override
    protected void initData() {

    }
}
