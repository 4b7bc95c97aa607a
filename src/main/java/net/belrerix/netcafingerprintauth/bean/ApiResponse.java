/*
 * Parses a JSON response body with Fastjson into its result code and message, plus a user token
 * when the body carries one.
 */
package net.belrerix.netcafingerprintauth.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class ApiResponse {
    public ResponseResult result;
    public UserToken token;

    /**
     * The responseResult object becomes result. If the contents object is missing, the exception
     * is swallowed and token stays null. If contents lacks userToken, token is a UserToken whose
     * token is null. Malformed JSON throws from parseObject, which sits outside the try.
     */
    public static ApiResponse parse(String body){
        ApiResponse response = new ApiResponse();
        JSONObject bodyJSON = JSON.parseObject(body);
        response.result= bodyJSON.getObject("responseResult",ResponseResult.class);
        try {
            String userToken = bodyJSON.getJSONObject("contents").getString("userToken");
            UserToken ut = new UserToken();
            ut.token = userToken;
            response.token = ut;
        }catch(Exception e){
            // the response carries no user token
        }
        return response;
    }

    public static final class UserToken{
        public String token;
    }
}
