/*
 * One assessment history entry: owner and doctor ids, dates, a score with its color, and the
 * assessment content. Despite the plural name, it holds a single item.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class GetHistoryList implements Serializable {

    /**
     * Java serialization compares this value, and changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -5096379031503661234L;

    /**
     * Dates and times are Strings as received, and score is also a String, so any numeric or date
     * comparison must parse first.
     */
    public String phone;
    public String docId;
    public String userId;
    public String createDate;
    public String modifyDate;
    public String htmlAddress;
    public int assessType;
    public String assessHisId;
    public String createTime;
    public String color;
    public String score;
    public String pName;
    public String docName;
    public String name;
    public String fillType;
    public String saveTable;
    public String typeName;
    public String hospitalName;
    public String assessResRefId;
    public String keywords;
    public int id;
    public boolean isChecked;
    public int appType;
    public String appId;
    public String assessId;
    public String assessBaseCon;
    public String assessName;
    public String assessFeedback;
    public String assessCreateTime;
    public String assessDetailRec;
    public String assessPostersImage;
}
