/*
 * Fingerprint bind call: posts device data, the key envelope and session info as JSON, with the
 * sign algorithm fixed at 1.
 */
package net.belrerix.netcafingerprintauth.operation;

import com.alibaba.fastjson.JSON;

import net.belrerix.netcafingerprintauth.bean.operation.FingerprintRequestBody;

public final class FingerprintBindRequest extends ApiRequest {

    public String fingerprintData;

    @Override
    final String buildBody() {
        FingerprintRequestBody body = new FingerprintRequestBody();
        body.deviceInfo = fingerprintData;
        body.envelope = keyInfo;
        body.signAlgo = 1;
        body.sessionInfo = clientInfo;
        return JSON.toJSONString(body);
    }

    @Override
    final String buildUrl() {
        StringBuffer buf = new StringBuffer(serverUrl);
        // serverUrl must not be empty; "host" and "host/" both yield
        // "host/cloudkeyserver/api/identity/finger/bind".
        if (buf.charAt(buf.length() - 1) != '/') buf.append("/");
        return buf.append("cloudkeyserver/api/identity/finger/bind").toString();
    }
}
