/*
 * A home-screen entry that can be sorted: compareTo ranks items by orderNum alone, so sorting a
 * list puts lower numbers first.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 首页功能入口
 */
public class ActionItem implements Serializable, Comparable<ActionItem> {
    public String boxTxt;
    public String boxIcon;
    public String boxLink; //链接或功能编码
    public String linkType; //"2" 为网页链接
    public boolean used; //是否显示在首页
    public int orderNum; //显示顺序
    public String title;
    public String iconUrl;
    public int icon;
    public boolean isChecked;

    public ActionItem() {
    }

    public ActionItem(String title, int icon, String boxLink) {
        this.title = title;
        this.icon = icon;
        this.boxLink = boxLink;
    }

    @Override
    public int compareTo(ActionItem another) {
        // Compares without subtracting, so extreme values cannot overflow; for example 3 against 5
        // gives -1, and 5 against 5 gives 0.
        return orderNum < another.orderNum ? -1 : (orderNum == another.orderNum ? 0 : 1);
    }
}
