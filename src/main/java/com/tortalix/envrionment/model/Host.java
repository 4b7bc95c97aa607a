/*
 * Server address kept as an ip string and a port string; the ip part already includes the scheme.
 * toString joins them as "ip:port", and isInvalid spots the untouched default by comparing a
 * string with the default joined form.
 */
package com.tortalix.envrionment.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.lib.common.log.L;

/**
 * 后台服务器
 *
 */
public class Host {

    private static final String IP_DEFAULT = "http://127.0.0.1";
    private static final String PORT_DEFAULT = "80";

    private String ip;
    private String port;

    public Host() {
        this.ip = IP_DEFAULT;
        this.port = PORT_DEFAULT;
    }

    public Host(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    @NonNull
    @Override
    public String toString() {
        return TextUtils.concat(ip, ":", port).toString();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(ip) || TextUtils.isEmpty(port);
    }

    public static boolean isInvalid(CharSequence hostStr) {
        L.d("isInValid", "hostStr = " + hostStr);
        return TextUtils.equals(hostStr, IP_DEFAULT + ":" + PORT_DEFAULT);
    }
}
