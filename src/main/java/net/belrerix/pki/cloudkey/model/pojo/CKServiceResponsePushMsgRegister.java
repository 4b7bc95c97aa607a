/*
 * Models a push-message registration reply as a nested Contents bean with four string fields,
 * reached through getContents and setContents. Neither class validates anything, so any of these
 * values may be null when read.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponsePushMsgRegister extends CKServiceResponse {
    /**
     * Package-private and null until setContents runs, so check it before reading nested fields.
     */
    Contents contents;

    /**
     * Plain holder: each getter returns exactly what its setter stored, with no trimming or
     * defaults.
     */
    public static class Contents {
        String expectedTopic;
        String key;
        String notificationSubscribeUrl;
        String userName;

        public String getExpectedTopic() {
            return this.expectedTopic;
        }

        public String getKey() {
            return this.key;
        }

        public String getNotificationSubscribeUrl() {
            return this.notificationSubscribeUrl;
        }

        public String getUserName() {
            return this.userName;
        }

        public void setExpectedTopic(String expectedTopic) {
            this.expectedTopic = expectedTopic;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setNotificationSubscribeUrl(String notificationSubscribeUrl) {
            this.notificationSubscribeUrl = notificationSubscribeUrl;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public Contents getContents() {
        return this.contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
