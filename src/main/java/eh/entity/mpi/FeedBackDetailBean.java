/*
 * Serializable holder of public fields with no logic; FeedBackHistory keeps a list of these in
 * adviceProList.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class FeedBackDetailBean implements Serializable {

    public int adviceId;
    public int adviceProcessId;
    public String createDate;
    public int adviceStatus;
    public String deviceId;
    public String processText;
    public String processUserId;
    public String processUserName;
    public int type;//管理员为0，医生为1


}
