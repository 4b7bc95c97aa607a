/*
 * A department category of articles with its text, icon and item count.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 文章科室分类
 */
public class ArticleProfession implements Serializable {
    public String professionText;
    public String icon;
    public int items;
}
