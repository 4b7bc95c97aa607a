/*
 * Response holder whose nested Contents carries the version string. getContents returns null until
 * contents is set, and version is kept as the raw string.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api system info: the server version.
 */
public class CKServiceResponseApiSysInfo extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
