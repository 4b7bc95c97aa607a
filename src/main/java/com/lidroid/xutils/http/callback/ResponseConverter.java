/*
 * Parses a server's JSON string response in two passes. The first uses org.json to copy the
 * top-level code and msg into the ResponseInfo. The second uses the shared Jackson mapper to read
 * the whole body as the requested type, stores the object in info.resonseEntry and returns it.
 * Parse failures are printed and produce a null result.
 */
package com.lidroid.xutils.http.callback;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseConverter {
    /**
     * 完成对服务器返回数据的解析
     */
    public static Object convert(ResponseInfo<String> info, Type type) {
        try {
            JSONObject msgobj = new JSONObject(info.result);
            // optInt gives 0 and optString gives "" when a key is absent; if the body is not valid
            // JSON, both fields keep their earlier values.
            info.code = msgobj.optInt("code");
            info.msg = msgobj.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object resultEntry = null;
        // With no type, code and msg are still filled in, but no typed parse happens.
        if (type == null) {
            return null;
        }
        // 拿到返回数据的对应类型(type)
        JavaType jtype = JsonParse.getInstance().jsonMapper().constructType(type);
        try {
            // 使用JsonFactory创建JsonParser的实例
            JsonParser jp = JsonParse.getInstance().jsonMapper().getFactory().createParser(info.result);
            // 使用自定义的parserType解析类型,生成我们需要的类
            resultEntry = JsonParse.getInstance().jsonMapper().readValue(jp, jtype);
            // Set only when Jackson parses successfully; on failure the field is left unchanged
            // and null is returned.
            info.resonseEntry = resultEntry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultEntry;
    }
}
