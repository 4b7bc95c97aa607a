// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: a notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "{msgId:" + msgId + ", title:" + notificationTitle + ", content:" + notificationContent
                + ", extras:" + notificationExtras + "}";
    }
}
