/*
 * Base for request parameter objects: each subclass names its resource path, getRequestUrl joins
 * it to the configured domain, and toJsonString serializes the object through JsonUtil.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.JsonUtil;

import org.json.JSONObject;

public abstract class CKServiceParam {

    /**
     * Adds a slash only when the domain lacks one, so domains "host" and "host/" both give "host/"
     * plus the path; a null domain yields null, which getRequestUrl passes on.
     */
    protected  String connectCKUrl(String ResourcePath) {
        String Domain = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
        if(Domain == null) {
            return null;
        }
        StringBuilder Result = new StringBuilder();
        Result.append(Domain);
        if(Result.charAt(Result.length() -1) != '/')
            Result.append("/");
        Result.append(ResourcePath);
        return Result.toString();
    }

    public String getRequestUrl() {
        return connectCKUrl(getResourcePath());
    }

    public abstract  String getResourcePath();

    public  String toJsonString() {
        JSONObject json = JsonUtil.toJsonObject(this);
        return json.toString();
    }

}
