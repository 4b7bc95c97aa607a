/*
 * Models a software-update query reply whose Contents carries a message, an update value and a
 * url. update is a boxed Integer, so it can be null and must be checked before unboxing or
 * comparing with ==.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseSoftwareUpdateQuery extends CKServiceResponse {

    /**
     * Stays null until setContents is called.
     */
    Contents contents;

    public static class Contents {

        private String message;
        private Integer update;
        private String url;

        public String
          getMessage() {
            return this.message;
        }

        public Integer getUpdate() {
            return this.update;
        }

        public String getUrl() {
            return this.url;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUpdate(Integer update) {
            this.update = update;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public Contents getContents() {
        return this.contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
