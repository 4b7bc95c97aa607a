/*
 * Fingerprint login call: the JSON body carries fingerprint data, userId in the deviceInfo field,
 * session info and algorithm 1, but no key envelope.
 */
package net.belrerix.netcafingerprintauth.operation;

import com.alibaba.fastjson.JSON;

import net.belrerix.netcafingerprintauth.bean.operation.FingerprintRequestBody;

public final class FingerprintLoginRequest extends ApiRequest {

    public String fingerprintData;

    public String userId;

    @Override
    final String buildBody() {
        FingerprintRequestBody body = new FingerprintRequestBody();
        body.signAlgo = 1;
        body.fingerprintData = fingerprintData;
        body.deviceInfo = userId;
        body.sessionInfo = clientInfo;
        return JSON.toJSONString(body);
    }

    @Override
    final String buildUrl() {
        StringBuffer buf = new StringBuffer(serverUrl);
        // A slash is added only when missing, so "host" gives
        // "host/cloudkeyserver/api/identity/finger/login"; an empty serverUrl throws here.
        if (buf.charAt(buf.length() - 1) != '/') buf.append("/");
        return buf.append("cloudkeyserver/api/identity/finger/login").toString();
    }
}
