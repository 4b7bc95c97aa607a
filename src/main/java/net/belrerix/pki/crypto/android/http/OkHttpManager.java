/*
 * Performs blocking HTTP calls through one OkHttp client per instance, with 30-second connect,
 * write and read timeouts. get, postOCSPRequest and postJson hand back the raw Response whatever
 * its status. The IHttp methods postData and getData reject non-2xx replies, return the body bytes
 * and record the reply's content type. Every IOException from a call becomes a NetworkException
 * with a generic network-error message. The recorded type is one field shared by all calls on the
 * instance, so it reflects only the latest successful postData or getData.
 */
package net.belrerix.pki.crypto.android.http;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.exceptions.NetworkException;
import net.belrerix.pki.encoding.asn1.pki.IHttp;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * description:使用OKhttp 网络请求类
 */
public class OkHttpManager implements IHttp {
    OkHttpClient client;

    public OkHttpManager(){
        // Timeouts are in seconds; the constants are compile-time values, so declaring them below
        // the constructor changes nothing.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public static final int  CONNECT_TIMEOUT = 30;
    public static final int  WRITE_TIMEOUT   = 30;
    public static final int  READ_TIMEOUT    = 30;


    public Response get(String url) throws PkiException {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            // The caller owns the returned Response and has to close it; non-2xx statuses come
            // back as normal responses, not exceptions.
            return client.newCall(request).execute();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }

    public Response postOCSPRequest(String url, byte[] data) throws PkiException {
        try {
            String media_type = "application/ocsp-request";
            MediaType mediaType = MediaType.parse(media_type);
            // The bytes are sent unchanged with the OCSP request media type, and the Accept header
            // asks for an OCSP response.
            RequestBody body = RequestBody.create(mediaType, data);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .header("Accept", "application/ocsp-response")
                    .build();
            return client.newCall(request).execute();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }
    public Response postJson(String url, String json) throws PkiException {
        try {
            // Declared as text/json with a UTF-8 charset, so OkHttp encodes the string as UTF-8
            // for the body.
            MediaType JSON = MediaType.parse("text/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            return client.newCall(request).execute();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }

    }

    /**
     * Written by postData and getData after a successful reply, and read back by
     * getRespContentType.
     */
    String iHttpPostResponseType;

    @Override
    public byte[] postData(String url, String mediaTypeString, byte[] data,int offset,int count ) throws PkiException, IOException {
        // Exclusive end index: offset 4 and count 10 copy bytes 4 through 13 into a new 10-byte
        // array.
        int dataLen = offset + count;
        try {
            byte[] newDatas =    Arrays.copyOfRange(data,offset,dataLen);
            MediaType mediaType = MediaType.parse(mediaTypeString);
            RequestBody body = RequestBody.create(mediaType, newDatas);


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();


            Response response = client.newCall(request).execute();
            if(!response.isSuccessful()) {
                response.close();
                // NetworkException is not an IOException, so it passes the catch below unchanged;
                // closing first releases the connection because the body is never read.
                throw new NetworkException("网络错误");
            }
            MediaType responseMediaType = response.body().contentType();
            String responseContentType = responseMediaType == null ? null : responseMediaType.subtype();
            // Keeps only type and subtype and drops parameters, so a reply typed application/json;
            // charset=utf-8 is recorded as application/json.
            iHttpPostResponseType = responseMediaType == null ? null : responseMediaType.type() + "/"+responseContentType;

            // Reads the whole body into memory; the content-type field is set before this read, so
            // a failure here still leaves the new type recorded.
            return response.body().bytes();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }

    @Override
    public byte[] getData(String url) throws PkiException, IOException {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();


            // Same flow as postData, but with a GET and no request body.
            Response response = client.newCall(request).execute();
            if(!response.isSuccessful()) {
                response.close();
                throw new NetworkException("网络错误");
            }
            MediaType responseMediaType = response.body().contentType();
            String responseContentType = responseMediaType == null ? null : responseMediaType.subtype();
            iHttpPostResponseType = responseMediaType == null ? null : responseMediaType.type() + "/"+responseContentType;
            return response.body().bytes();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }

    @Override
    public String getRespContentType() throws PkiException {
        // Null until postData or getData has received a successful response, or when the latest one had no content type.
        return  iHttpPostResponseType;
    }

}
