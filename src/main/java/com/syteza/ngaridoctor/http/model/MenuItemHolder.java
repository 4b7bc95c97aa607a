/*
 * A popup menu entry: a drawable resource id and its title.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 弹出菜单项
 */
public class MenuItemHolder implements Serializable {
    public int drawable;
    public String title;
}
