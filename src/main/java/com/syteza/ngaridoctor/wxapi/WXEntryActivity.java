/*
 * Receives callbacks from the WeChat SDK. Each launching or relaunching intent is handed to a
 * freshly created API object, which calls back into onReq or onResp on this activity. A response
 * shows a success or cancel toast and closes the activity, so the screen lasts only for one
 * callback.
 */
package com.syteza.ngaridoctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.ToastUtil;
import com.android.sys.utils.WxApiFactory;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.nnzhys.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WxApiFactory.createWxApi();
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handed to the
        // SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req
     */

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp
     */

    @Override
    public void onResp(BaseResp resp) {

        // Any non-zero errCode, not just a user cancel, shows the cancel text; only 0 counts as
        // success.
        ToastUtil.show(resp.errCode != 0 ? R.string.errcode_cancel : R.string.errcode_success, Config.shortDelay);
        finish();
    }

}
