/*
 * A dictionary entry with key and text; children nests the entries of the next level, so a tree
 * such as province, city and district is walked by recursing into children, which may be null at a
 * leaf.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 字典项
 */
public class DicItem implements Serializable {
    public String key;
    public String text;
    public String parentText;
    public List<DicItem> children; //下级字典项（省市区）

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
