/*
 * Carries a photo selection result addressed by class name. Both constructors keep the path list
 * and the single path consistent with each other.
 */
package com.android.sys.component.photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选图结果：发给 className 所指的页面；多选时为路径列表，单张时为一个路径。
 */
public class PhotoEvent implements Serializable {
    private final String className;
    private final ArrayList<String> multiList;
    private final String msg;
    private final int currIndex;

    public PhotoEvent(String className, ArrayList<String> multiList, int currIndex) {
        this.className = className;
        this.multiList = multiList;
        this.currIndex = currIndex;
        // msg is the first path, or null when the list is null or empty.
        this.msg = multiList == null || multiList.isEmpty() ? null : multiList.get(0);
    }

    public PhotoEvent(String className, String msg) {
        this.className = className;
        this.msg = msg;
        // A single path is also wrapped as a one-element list, or an empty list for null, so this
        // constructor never leaves multiList null.
        this.multiList = new ArrayList<String>();
        if (msg != null) {
            multiList.add(msg);
        }
        this.currIndex = 0;
    }

    public String getClassName() {
        return className;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<String> getMultiList() {
        return multiList;
    }

    public ArrayList<String> getPathList() {
        return multiList;
    }

}
