/*
 * The contract UploadUtil relies on for each item: it reads the file path, then writes back the
 * file id and upload response.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface UploadableFile {

    @JsonIgnore
    String getFilePath();

    @JsonIgnore
    void setFileId(String fileId);

    @JsonIgnore
    void setUploadResponse(UploadResponse response);
}
