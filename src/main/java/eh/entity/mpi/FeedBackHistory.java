/*
 * Serializable holder of one feedback record as public fields with no logic. Its processing
 * entries are nested as FeedBackDetailBean objects in adviceProList, which starts null. Here
 * deviceId is an int, whereas FeedBackDetailBean declares it as a String.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedBackHistory implements Serializable {
    public int adopt;
    public String adoptText;
    public int replyStatus;
    public int adviceBussType;
    public String adviceBussTypeText;
    public String adviceContent;
    public String adviceType;
    public String createDate;
    public int deviceId;
    public int adviceId;
    public String userId;
    public String waitHandleUserText;
    public String fileIds;
    public String fileIdsToken;
    public ArrayList<FeedBackDetailBean> adviceProList;
}
