/*
 * Serializable holder of a list of path strings, an int type code and a class name, all set only
 * by the constructors and read through getters.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 添加图片标记列表；
 */

public class PhotoMarkEvent implements Serializable {

    private ArrayList<String> pathList;
    private int doctype;
    /**
     * Starts as an empty string, so getClassName returns "" rather than null after the
     * two-argument constructor.
     */
    private String className = "";

    public PhotoMarkEvent(ArrayList<String> pathList, int docTransType) {
        // The list is kept by reference, so later changes by the sender stay visible through
        // getPathList.
        this.pathList = pathList;
        this.doctype = docTransType;
    }

    public PhotoMarkEvent(ArrayList<String> pathList, int docTransType, String className) {
        this.pathList = pathList;
        this.doctype = docTransType;
        this.className = className;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public int getDoctype() {
        return doctype;
    }

    public String getClassName() {
        return className;
    }

}
