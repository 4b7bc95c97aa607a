/*
 * Serializable record linking a consult id and creation time to a list of attachment entries held
 * as strings.
 */
package com.syteza.ngaridoctor.inquire.data;

import java.io.Serializable;
import java.util.List;

public class ConsultOtherdoc implements Serializable{
    /**
     * 会诊id
     */
    public int consultId;

    /**
     * 创建时间
     */
    public String createTime;

    /**
     * 资料列表
     */
    public List<String> otherdocList;
}
