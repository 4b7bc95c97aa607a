/*
 * Medical document record whose public fields form the serialized data, while its file path,
 * upload response and file id are held only for uploading. As an UploadableFile it gives
 * UploadUtil its path and receives the resulting file id and response. The transient modifier
 * keeps these three out of Java serialization, and @JsonIgnore on the accessors keeps Jackson from
 * writing them as properties.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class DocDetail implements UploadableFile, Serializable {
    /**
     * 就诊日期
     */
    public String medicalDate;
    /**
     * 就诊医院
     */
    public String docFormat;
    /**
     * 报告内容
     */
    public String docContent;
    /**
     * 检查项目
     */
    public String docType;
    /**
     * 相关检查名称
     */
    public String docName;

    /**
     * 相对应的文件名称
     */
    private transient String filePath;

    private transient UploadResponse uploadResponse;

    private transient String fileId;

    @Override
    @JsonIgnore
    public String getFilePath() {
        return this.filePath;
    }

    @JsonIgnore
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    @JsonIgnore
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @JsonIgnore
    public UploadResponse getUploadResponse() {
        return this.uploadResponse;
    }

    @Override
    @JsonIgnore
    public void setUploadResponse(UploadResponse response) {
        this.uploadResponse = response;
    }

    @JsonIgnore
    public String getFileId() {
        return fileId;
    }
}
