/*
 * Wraps one OkHttp client behind overloaded methods named a that build GET or POST requests and
 * send them synchronously. Every builder overload passes its request to a(Request), so all calls
 * share the timeouts set in the constructor. An IllegalArgumentException from request building and
 * an IOException from sending are both rethrown as TencentCloudSDKException, with the exception's
 * class name and message joined by "-".
 */
package com.tencentcloudapi.common.a;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class a_2 {

    /**
     * Created once in the constructor and reused for every call, so all requests share its
     * connection settings.
     */
    private OkHttpClient a;

    /**
     * All three timeouts are in seconds and must be non-null, because they are unboxed when passed
     * to the setters.
     */
    public a_2(Integer connTimeout, Integer readTimeout, Integer writeTimeout) {
        a = new OkHttpClient();
        a.setConnectTimeout(connTimeout, TimeUnit.SECONDS);
        a.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        a.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
    }

    /*
    make request and fetch the response object.
     */
    public Response a(Request httpRequest) throws TencentCloudSDKException {
        Response response;
        try {
            // Blocks the calling thread. An HTTP error status still comes back as a Response; only
            // transport failures raise IOException.
            response = this.a.newCall(httpRequest).execute();
        } catch (IOException e) {
            throw new TencentCloudSDKException(e.getClass().getName() + "-" + e.getMessage());
        }
        return response;
    }

    /*
    processing a get request
     */
    public Response a(String url) throws TencentCloudSDKException {
        Request request;
        try {
            // A malformed url makes the builder throw IllegalArgumentException, which is wrapped
            // here just like a send failure.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException ia) {
            throw new TencentCloudSDKException(ia.getClass().getName() + "-" + ia.getMessage());
        }
        Response response = this.a(request);
        return response;
    }

    /*
    processing a get request with the Headers
     */
    public Response a(String url, Headers headers) throws TencentCloudSDKException {
        Request request;
        try {
            // headers() replaces the builder's whole header set, so the given Headers must hold
            // every header to send.
            request = new Request.Builder().url(url).headers(headers).get().build();
        } catch (IllegalArgumentException ia) {
            throw new TencentCloudSDKException(ia.getClass().getName() + "-" + ia.getMessage());
        }
        Response response = this.a(request);
        return response;
    }

    /*
    processing a post f request with the Body
     */
    public Response a(String url, String formBody) throws TencentCloudSDKException {
        // The body is sent exactly as given, so the caller must already have form-encoded it, for
        // example "a=1&b=x%20y".
        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
        Request request;
        try {
            RequestBody body = RequestBody.create(FORM, formBody);
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            throw new TencentCloudSDKException(e.getClass().getName() + "-" + e.getMessage());
        }
        return this.a(request);
    }

    /*
    processing a post f request with the Body
     */
    public Response a(String url, byte[] bodyBytes, Headers headers) throws TencentCloudSDKException {
        // The media type comes from the caller's Content-Type header, so the body is labelled with
        // whatever type the caller signs or declares.
        MediaType MEDIATYPE = MediaType.parse(headers.get("Content-Type"));
        Request request;
        try {
            RequestBody body = RequestBody.create(MEDIATYPE, bodyBytes);
            // headers() is applied after post(), so the caller's full header set replaces any
            // headers on the builder.
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .headers(headers)
                    .build();
        } catch (IllegalArgumentException e) {
            throw new TencentCloudSDKException(e.getClass().getName() + "-" + e.getMessage());
        }
        return this.a(request);
    }
}
