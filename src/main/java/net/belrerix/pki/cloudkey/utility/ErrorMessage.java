/*
 * A Serializable error record carrying a local code and message, a server code and message, and an
 * HTTP status, which getErrorMsg merges into one display string. setLocalCode also overwrites
 * localMsg with the text BelrerixCloudKeyConstant.getMsg returns for that code. A custom local
 * message must therefore be set after the code, not before. The object can be put in a Bundle,
 * which is how MessageUtil sends it.
 */
package net.belrerix.pki.cloudkey.utility;

import java.io.Serializable;

import org.json.JSONObject;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;

/**
 * <p>
 * 错误详情信息
 */
public final class ErrorMessage implements Serializable {

    public String localMsg;

    public String serverMsg;

    public Integer serverCode = -1;

    public Integer localCode = -1;

    public Integer httpCode = 0;


    /**
     * A server message always wins over the local one. The local message gets a suffix only while
     * localCode is still -1: ",HTTP状态码" plus the status if httpCode is nonzero, otherwise
     * ",服务器无响应". For example, localMsg "X", localCode -1 and httpCode 500 give "X,HTTP状态码500". A
     * null error, or no messages at all, yields "内部错误".
     */
    public static String getErrorMsg(ErrorMessage error) {
        String msg = "内部错误";
        if (error == null) return msg;
        if (error.getLocalMsg() != null) {
            msg = error.getLocalMsg();
            if (error.getLocalCode() == -1) {
                if (error.httpCode != 0) {
                    msg += ",HTTP状态码" + error.httpCode;
                } else {
                    msg += ",服务器无响应";
                }
            }
        }
        if (error.getServerMsg() != null) {
            msg = error.getServerMsg();
        }
        return msg;
    }

    public String getLocalMsg() {
        return localMsg;
    }

    public void setLocalMsg(String localMsg) {
        this.localMsg = localMsg;
    }

    public Integer getLocalCode() {
        return localCode;
    }

    /**
     * The code/message pairing is kept by replacing localMsg on every code change; any earlier
     * setLocalMsg text is lost.
     */
    public void setLocalCode(Integer localCode) {
        this.localCode = localCode;
        this.localMsg = BelrerixCloudKeyConstant.getMsg(localCode);
    }

    public String getServerMsg() {
        return serverMsg;
    }

    public void setServerMsg(String serverMsg) {
        this.serverMsg = serverMsg;
    }

    /**
     * A null serverCode is reported as 0, but the field's default is -1.
     */
    public Integer getServerCode() {
        if (serverCode == null) {
            return 0;
        }
        return serverCode;
    }

    public void setServerCode(Integer serverCode) {
        this.serverCode = serverCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * The conversion goes through JsonUtil.toJsonObject, which keeps only fields with a matching
     * getX method. httpCode has no getter, so it does not appear in the JSON.
     */
    public String toJsonString() {
        JSONObject json = JsonUtil.toJsonObject(this);
        return json.toString();
    }

    public static ErrorMessage genLocalErrorMessage(int errorCode) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setLocalCode(errorCode);
        return errorMessage;
    }
}
