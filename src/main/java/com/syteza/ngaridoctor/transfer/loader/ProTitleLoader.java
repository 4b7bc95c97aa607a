package com.syteza.ngaridoctor.transfer.loader;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Loads the title dictionary (eh.unLoginSevice.getProTitle) on the calling thread and answers it as
 * {"items": [...]}, or null when the call fails. Not for the main thread.
 */
public class ProTitleLoader {

    public String load() {
        try {
            String json = "{\"serviceId\":\"eh.unLoginSevice\",\"method\":\"getProTitle\",\"body\":[]}";
            Request request = new Request.Builder().url(Config.jsonRequestUrl)
                    .header("X-Access-Token", String.valueOf(AppSession.accessToken))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json)).build();
            Response response = new OkHttpClient().newCall(request).execute();
            JSONObject result = new JSONObject(response.body().string());
            if (result.optInt("code") != 200) {
                return null;
            }
            return new JSONObject().put("items", result.getJSONArray("body")).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
