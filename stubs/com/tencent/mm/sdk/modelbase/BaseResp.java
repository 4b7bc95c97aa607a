// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat's answer to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
