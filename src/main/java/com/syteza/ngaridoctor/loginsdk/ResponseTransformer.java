package com.syteza.ngaridoctor.loginsdk;

import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.welveno.http.exception.APIException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Lets a login answer through only when the server accepted it (code 200); any other code fails
 * the login with an {@link APIException} carrying that code and the server's message.
 */
public class ResponseTransformer implements ObservableTransformer<UserInfoResponse, UserInfoResponse> {

    @Override
    public ObservableSource<UserInfoResponse> apply(Observable<UserInfoResponse> upstream) {
        return upstream.flatMap(new Function<UserInfoResponse, ObservableSource<UserInfoResponse>>() {
            @Override
            public ObservableSource<UserInfoResponse> apply(UserInfoResponse response) {
                if (response.getCode() == 200) {
                    return Observable.just(response);
                }
                return Observable.error(new APIException(response.getCode(), response.getMsg()));
            }
        });
    }
}
