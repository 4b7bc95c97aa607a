package net.belrerix.pki.crypto.android.http;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.exceptions.NetworkException;
import net.belrerix.pki.encoding.asn1.pki.IHttp;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

/**
 * description:使用OKhttp 网络请求类
 */
public class OkHttpManager implements IHttp {
    /**
     * One client per instance, with connect, write and read timeouts of 30 seconds each.
     */
    x client;

    public OkHttpManager(){
        client = new x.a()
                .b(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .c(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .a(READ_TIMEOUT, TimeUnit.SECONDS)
                .b();
    }

    public static final int  CONNECT_TIMEOUT = 30;
    public static final int  WRITE_TIMEOUT   = 30;
    public static final int  READ_TIMEOUT    = 30;


    public ab get(String url) throws PkiException {
        try {
            z request = new z.a()
                    .a(url)
                    .a()
                    .b();
            return client.a(request).a();
        } catch (IOException ex) {
            // Any IOException becomes a NetworkException with a fixed message, and the original
            // cause is dropped.
            throw new NetworkException("网络错误");
        }
    }

    public ab postOCSPRequest(String url, byte[] data) throws PkiException {
        try {
            String media_type = "application/ocsp-request";
            v mediaType = v.a(media_type);
            aa body = aa.create(mediaType, data);
            z request = new z.a()
                    .a(url)
                    .a(body)
                    .a("Accept", "application/ocsp-response")
                    .b();
            return client.a(request).a();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }
    public ab postJson(String url, String json) throws PkiException {
        try {
            v JSON = v.a("text/json; charset=utf-8");
            aa body = aa.create(JSON, json);
            z request = new z.a()
                    .a(url)
                    .a(body)
                    .b();
            return client.a(request).a();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }

    }

    String iHttpPostResponseType;

    @Override
    public byte[] postData(String url, String mediaTypeString, byte[] data,int offset,int count ) throws PkiException, IOException {
        // The end index is exclusive: offset 4 and count 10 copy bytes 4 to 13. A negative count
        // throws IllegalArgumentException, and a range past the array end is padded with zeros.
        int dataLen = offset + count;
        try {
            byte[] newDatas =    Arrays.copyOfRange(data,offset,dataLen);
            v mediaType = v.a(mediaTypeString);
            aa body = aa.create(mediaType, newDatas);


            z request = new z.a()
                    .a(url)
                    .a(body)
                    .b();


            ab response = client.a(request).a();
            // A non-success response raises NetworkException instead of returning a body.
            if(!response.d()) {
                throw new NetworkException("网络错误");
            }
            String responseContentType = response.h().a().b();
            // Recorded as type/subtype for getRespContentType. It is overwritten by every
            // successful postData or getData call on this instance.
            iHttpPostResponseType = response.h().a().a() + "/"+responseContentType;

            return response.h().e();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }

    @Override
    public byte[] getData(String url) throws PkiException, IOException {
        try {
            z request = new z.a()
                    .a(url)
                    .a()
                    .b();


            ab response = client.a(request).a();
            if(!response.d()) {
                throw new NetworkException("网络错误");
            }
            String responseContentType = response.h().a().b();
            iHttpPostResponseType = response.h().a().a() + "/"+responseContentType;
            return response.h().e();
        } catch (IOException ex) {
            throw new NetworkException("网络错误");
        }
    }

    @Override
    public String getRespContentType() throws PkiException {
        // Null until postData or getData has received a successful response.
        return  iHttpPostResponseType;
    }

}
