/*
 * Models a user's authorization status as read from a JSON object. One constructor fills the
 * fields through parseJson; the other leaves them all null for setters to fill. The class also
 * defines integer codes for operations and for statuses. The flags for allowed authorization
 * actions are nullable Booleans, so an absent flag stays distinguishable from false.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CKServiceAuthUserStatus {

    /**
     * The operation codes run 0 to 4 and the status codes 0 to 3, so the two groups share values
     * and an int alone does not say which group it comes from.
     */
    public static final int   OPERATE_AGREE            = 0;
    public static final int   OPERATE_FREEZE           = 1;                      //冻结
    public static final int   OPERATE_UNFREEZE         = 2;                      //解冻
    public static final int   OPERATE_RESET_PWD        = 3;
    public static final int   OPERATE_DELETE           = 4;                      //注销
    public static final int   STATUS_UNAUTH            = 0;                      //未授权
    public static final int   STATUS_AUTH              = 1;                      //已授权
    public static final int   STATUS_FREEZE            = 2;                      //已冻结
    public static final int   STATUS_EXPIRED           = 3;                      //已过期
    /**
     * Every field is a wrapper type or a String, so each stays null until parseJson or a setter
     * assigns it; unboxing a getter result, such as getAuthStatus() into an int, throws
     * NullPointerException when the JSON lacked that key.
     */
    private Boolean           allowActiveAuthorized;
    private Boolean           allowAuthorized;
    Integer                   allowCallCount;
    private Boolean           allowReAuthorized;
    private Boolean           allowRenewAuthorized;
    private Boolean           allowUnAuthorized;
    private String            applicationTime;
    private Integer           authStatus;
    private Integer           id;
    private String            memo;
    private String            name;

    String                    validEnd;

    String                    validStart;

    /**
     * Leaves every field null for callers that build the status with setters.
     */
    public CKServiceAuthUserStatus() {

    }

    /**
     * Fills the fields from json; a JSONException from parseJson propagates, so no partly built
     * object escapes this constructor.
     */
    public CKServiceAuthUserStatus(JSONObject json) throws JSONException {
        parseJson(json);
    }

    /**
     * Copies each key that is present into the field of the same name through its setter and skips
     * absent keys, so a JSON object with only id and name yields an object whose other fields stay
     * null. If a present key's value can't be read as the expected type, the typed getter throws
     * JSONException and the parse stops at that key.
     */
    private void parseJson(JSONObject json) throws JSONException {
        if (json.has("id")) {
            setId(json.getInt("id"));
        }
        if (json.has("name")) {
            setName(json.getString("name"));
        }
        if (json.has("authStatus")) {
            setAuthStatus(json.getInt("authStatus"));
        }
        if (json.has("allowAuthorized")) {
            setAllowAuthorized(json.getBoolean("allowAuthorized"));
        }
        if (json.has("allowReAuthorized")) {
            setAllowReAuthorized(json.getBoolean("allowReAuthorized"));
        }
        if (json.has("allowActiveAuthorized")) {
            setAllowActiveAuthorized(json.getBoolean("allowActiveAuthorized"));
        }
        if (json.has("allowRenewAuthorized")) {
            setAllowRenewAuthorized(json.getBoolean("allowRenewAuthorized"));
        }
        if (json.has("allowUnAuthorized")) {
            setAllowUnAuthorized(json.getBoolean("allowUnAuthorized"));
        }
        if (json.has("applicationTime")) {
            setApplicationTime(json.getString("applicationTime"));
        }
        // allowCallCount is read with getInt, so a fractional JSON number is truncated toward
        // zero: 3.7 becomes 3.
        if (json.has("allowCallCount")) {
            setAllowCallCount(json.getInt("allowCallCount"));
        }
        // validEnd and validStart are copied as raw strings; no date parsing or ordering check
        // happens here.
        if (json.has("validEnd")) {
            setValidEnd(json.getString("validEnd"));
        }
        if (json.has("validStart")) {
            setValidStart(json.getString("validStart"));
        }
        if (json.has("memo")) {
            setMemo(json.getString("memo"));
        }
    }

    public Boolean getAllowActiveAuthorized() {
        return allowActiveAuthorized;
    }

    public Boolean getAllowAuthorized() {
        return allowAuthorized;
    }

    public Integer getAllowCallCount() {
        return allowCallCount;
    }

    public Boolean getAllowReAuthorized() {
        return allowReAuthorized;
    }

    public Boolean getAllowRenewAuthorized() {
        return allowRenewAuthorized;
    }

    public Boolean getAllowUnAuthorized() {
        return allowUnAuthorized;
    }

    public String getApplicationTime() {
        return applicationTime;
    }

    public Integer getAuthStatus() {
        return authStatus;
    }

    public Integer getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setAllowActiveAuthorized(Boolean allowActiveAuthorized) {
        this.allowActiveAuthorized = allowActiveAuthorized;
    }

    public void setAllowAuthorized(Boolean allowAuthorized) {
        this.allowAuthorized = allowAuthorized;
    }

    public void setAllowCallCount(Integer allowCallCount) {
        this.allowCallCount = allowCallCount;
    }

    public void setAllowReAuthorized(Boolean allowReAuthorized) {
        this.allowReAuthorized = allowReAuthorized;
    }

    public void setAllowRenewAuthorized(Boolean allowRenewAuthorized) {
        this.allowRenewAuthorized = allowRenewAuthorized;
    }

    public void setAllowUnAuthorized(Boolean allowUnAuthorized) {
        this.allowUnAuthorized = allowUnAuthorized;
    }

    public void setApplicationTime(String applicationTime) {
        this.applicationTime = applicationTime;
    }

    public void setAuthStatus(Integer authStatus) {
        this.authStatus = authStatus;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

}
