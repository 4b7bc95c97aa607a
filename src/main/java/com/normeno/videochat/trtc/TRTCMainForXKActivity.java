package com.normeno.videochat.trtc;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The Tencent room of a video consult with a peer device; the consult id comes with the route.
 */
@Route(path = "/videochat/xikang")
public class TRTCMainForXKActivity extends TRTCMainActivity {

    @Override
    protected int getConsultId() {
        return getIntent().getIntExtra("consultId", -1);
    }
}
