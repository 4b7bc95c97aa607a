// Stand-in for xUtils 2 (not served): one answer; code, msg and resonseEntry are filled by the app's ResponseConverter.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;
    public int code;
    public String msg;
    public Object resonseEntry;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
