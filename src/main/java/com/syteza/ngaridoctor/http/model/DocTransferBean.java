/*
 * An item in the upload list: an Otherdoc with its local picture path, or, when plusFlag is set,
 * the add placeholder.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.cdr.Otherdoc;
import java.io.Serializable;

/**
 * 待上传的资料
 */
public class DocTransferBean implements Serializable {
    public Otherdoc otherDoc;
    public String picPath;
    public boolean plusFlag; //"添加"占位项
}
