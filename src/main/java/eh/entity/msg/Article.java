/*
 * Describes one rich message item as a Serializable record. Private fields are read through
 * getters, only subBussType has a setter, and several ids and flags are public fields.
 */
package eh.entity.msg;

import java.io.Serializable;

/**
 * 消息图文
 */
public class Article implements Serializable {
    private String title;
    private String content;
    private String url;
    /**
     * bussType and bussId are primitives that read 0 when unset, while expert is a boxed Integer
     * that may be null.
     */
    private int bussType;
    private String subBussType;
    private int bussId;
    private Integer expert;
    public Integer flag;
    public Integer num;
    public int doctorId;
    public String mpiId;
    public int meetResultId;
    public boolean teams;
    public Integer orderId;
    public Integer writeOffListId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getBussType() {
        return bussType;
    }

    public String getSubBussType() {
        return subBussType;
    }

    public void setSubBussType(String subBussType) {
        this.subBussType = subBussType;
    }

    public int getBussId() {
        return bussId;
    }

    public Integer getExpert() {
        return expert;
    }
}
