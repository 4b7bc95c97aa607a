/*
 * A response bean with a job number and the IP and port of an HTTP endpoint; the port is kept as a
 * String.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 获取自己域名的接口返回
 */
public class MobileCheckResponse implements Serializable {
    public String jobNumber;
    /**
     * http协议IP
     */
    public String mobileCheckIp;
    /**
     * http协议端口号
     */
    public String mobileCheckPort;
}
