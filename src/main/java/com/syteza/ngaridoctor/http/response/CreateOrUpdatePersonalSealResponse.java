/*
 * Result of saving a personal seal: a success flag and the stored file id.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class CreateOrUpdatePersonalSealResponse implements Serializable {

    public boolean resultFlag;
    public String fileId;
}
