/*
 * Public-key login call whose JSON body holds only session info and algorithm 1.
 */
package net.belrerix.netcafingerprintauth.operation;

import com.alibaba.fastjson.JSON;

import net.belrerix.netcafingerprintauth.bean.operation.PublicKeyRequestBody;

public final class PublicKeyLoginRequest extends ApiRequest {

    @Override
    final String buildBody() {
        PublicKeyRequestBody body = new PublicKeyRequestBody();
        body.signAlgo = 1;
        body.sessionInfo = clientInfo;
        return JSON.toJSONString(body);
    }

    @Override
    final String buildUrl() {
        // The path is appended as it is, so serverUrl must already end with a slash.
        return serverUrl + "cloudkeyserver/publickey/login";
    }

}
