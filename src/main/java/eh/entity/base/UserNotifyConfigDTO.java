/*
 * Serializable notification setting with an on/off status and a time window, all held as strings.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 消息免打扰设置
 */
public class UserNotifyConfigDTO implements Serializable {
    public String status; //"1" 开启
    public String startTime;
    public String endTime;
}
