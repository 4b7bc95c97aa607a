/*
 * An article shared to a patient, with its id, texts, image and several url fields; isvideo is an
 * int flag rather than a boolean.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 分享给患者的文章信息
 */
public class OtherInfoMap implements Serializable {
    public String infoId;
    public String title;
    public String desc;
    public String imgUrl;
    public String msgUrl;
    public String wxUrl;
    public String otherUrl;
    public String golink;
    public int isvideo;
}
