package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * One attachment of a consult detail: type 0 is an image, type 1 a PDF; url is where it lives.
 */
public class DocTag implements Serializable {
    public int type;
    public String url;

    public DocTag(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
