/*
 * Serializable pair of two public strings, urt and deviceId, assigned directly.
 */
package eh.entity.base;

import java.io.Serializable;

public class SaveJssDeviceBean implements Serializable{
    public String urt;//极光URT
    public String deviceId;//设备Id
}
