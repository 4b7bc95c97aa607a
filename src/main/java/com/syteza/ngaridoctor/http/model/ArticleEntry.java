/*
 * A news article with its texts, links, counters and like state; click and goodpoint are longs,
 * and the dates stay plain strings, so any parsing is left to the reader.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 资讯文章
 */
public class ArticleEntry implements Serializable {
    public int id;
    public String catid;
    public String title;
    public String describe;
    public String thumb;
    public String author;
    public String content;
    public String golink;
    public int isvideo;
    public String showtag;
    public long click;
    public long goodpoint;
    public boolean beenliked;
    public String addtime;
    public String adddate;
    public String collectTime;
    public String shareUrlWeixin;
}
