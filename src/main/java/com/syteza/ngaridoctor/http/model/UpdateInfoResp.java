/*
 * An app update offer: version, minVersion, update notes, the package address, its md5 and an int
 * updateStrategy.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfoResp implements Serializable {
    public String version;
    public String minVersion;
    public String updateContent;
    public String prgAddress;
    public String md5;
    public int updateStrategy;
}
