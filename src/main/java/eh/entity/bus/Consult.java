/*
 * Holds one consultation request as a Serializable record with no behaviour of its own. Private
 * fields are read through getters only, while a few public fields are read and written directly.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.Date;

/**
 * 咨询单
 */
public class Consult implements Serializable {
    /**
     * Boxed Integer ids stay null when a value is absent, unlike the int fields below, which read
     * 0.
     */
    private Integer consultId;
    private String requestMpi;
    /**
     * Public and without an accessor, unlike its neighbours; as an int, a missing value reads as
     * 0.
     */
    public int requestMpiUrt;
    private Integer requestMode;
    private Integer consultOrgan;
    private Integer consultDepart;
    private Integer exeDoctor;
    private Integer expert;
    /**
     * getTeams() can return null, and unboxing that result into a boolean throws
     * NullPointerException.
     */
    private Boolean teams;
    private Integer groupMode;
    /**
     * A primitive, so 0 cannot be told apart from a value that was never set; consultStatusText
     * carries the matching display text.
     */
    private int consultStatus;
    private String consultStatusText;
    /**
     * status and statusText are separate from consultStatus and consultStatusText, and nothing in
     * this class keeps the two pairs in step.
     */
    public int status;
    public String statusText;
    private String leaveMess;
    private String replyOpinion;
    private String cancelCause;
    /**
     * requestTime, cancelTime and endDate are text, while startDate and the appointment bounds are
     * Date objects, so callers parse the strings themselves before comparing.
     */
    private String requestTime;
    private String cancelTime;
    private String endDate;
    private Date startDate;
    private Date appointTime;
    private Date appointEndTime;
    private String sessionID;
    private String sessionStartTime;
    private int countDown;
    /**
     * Can be null like teams, so check it before unboxing getFeedBack().
     */
    private Boolean feedBack;
    public boolean docHasChat;
    public String hasChat;
    public String appId;
    public String openId;

    public Integer getConsultId() {
        return consultId;
    }

    public String getRequestMpi() {
        return requestMpi;
    }

    public Integer getRequestMode() {
        return requestMode;
    }

    public Integer getConsultOrgan() {
        return consultOrgan;
    }

    public Integer getConsultDepart() {
        return consultDepart;
    }

    public Integer getExeDoctor() {
        return exeDoctor;
    }

    public Integer getExpert() {
        return expert;
    }

    public Boolean getTeams() {
        return teams;
    }

    public Integer getGroupMode() {
        return groupMode;
    }

    public int getConsultStatus() {
        return consultStatus;
    }

    public String getConsultStatusText() {
        return consultStatusText;
    }

    public String getLeaveMess() {
        return leaveMess;
    }

    public String getReplyOpinion() {
        return replyOpinion;
    }

    public String getCancelCause() {
        return cancelCause;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getAppointTime() {
        return appointTime;
    }

    public Date getAppointEndTime() {
        return appointEndTime;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public int getCountDown() {
        return countDown;
    }

    public Boolean getFeedBack() {
        return feedBack;
    }
}
