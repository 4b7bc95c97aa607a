/*
 * Public-key registration call whose JSON body holds the key envelope, session info and algorithm
 * 1.
 */
package net.belrerix.netcafingerprintauth.operation;

import com.alibaba.fastjson.JSON;

import net.belrerix.netcafingerprintauth.bean.operation.PublicKeyRequestBody;

public final class PublicKeyRegisterRequest extends ApiRequest {

    @Override
    final String buildBody() {
        PublicKeyRequestBody body = new PublicKeyRequestBody();
        body.envelope = keyInfo;
        body.signAlgo = 1;
        body.sessionInfo = clientInfo;
        return JSON.toJSONString(body);
    }

    @Override
    final String buildUrl() {
        // No slash is inserted here, so serverUrl must end with one.
        return serverUrl + "cloudkeyserver/publickey/register";
    }

}
