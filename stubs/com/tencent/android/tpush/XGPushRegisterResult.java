// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }
}
