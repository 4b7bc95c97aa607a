/*
 * Gson fills this from the "record" object of the upload reply in UploadUtil, matching JSON keys
 * to these field names; fileSize is a long.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

public class UploadResponse implements Serializable {
    public String fileId;

    public String contentType;
    //控制
    public int mode;
    //类目
    public String catalog;
    //所有者ID
    public String owner;
    //空间域
    public String tenantId;
    //上传时间
    public String uploadTime;
    //最后修改时间
    public String lastModify;
    //上传的文件名
    public String fileName;
    //获取文件备注信息
    public String notes;
    //文件大小
    public long fileSize;
    //文件上传后存储的路径
    public String path;
    //文件管理单元
    public String manageUnit;
}
