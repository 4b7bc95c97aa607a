/*
 * Request with no fields of its own; it only supplies the system info path through
 * getResourcePath.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiSysInfo extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_SYSINFO = "cloudkeyserver/api/sysinfo";

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_SYSINFO;
    }

}
