/*
 * Serializable holder for a list of DocTransferBean items, an optional class name and a public
 * isReplace flag. Its three constructors each set progressively more of these.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.model.DocTransferBean;

import java.io.Serializable;
import java.util.List;

/**
 * 跳转到标记界面；
 */

public class PhotoMarkEditEvent implements Serializable {

    private List<DocTransferBean> mDocBeanList;
    /**
     * Stays null under the one-argument constructor, unlike PhotoMarkEvent, which defaults its
     * class name to an empty string.
     */
    private String className;

    /**
     * False unless the three-argument constructor sets it; being public, it can also change after
     * construction.
     */
    public boolean isReplace;

    public PhotoMarkEditEvent(List<DocTransferBean> docBeanList) {
        // The list is stored by reference, so the sender's later changes show through
        // getDocBeanList.
        mDocBeanList = docBeanList;
    }
    public PhotoMarkEditEvent(List<DocTransferBean> docBeanList, String  className) {
        mDocBeanList = docBeanList;
        this.className=className;
    }

    public PhotoMarkEditEvent(List<DocTransferBean> docBeanList, String  className,boolean isReplace) {
        mDocBeanList = docBeanList;
        this.className=className;
        this.isReplace=isReplace;
    }
    public List<DocTransferBean> getDocBeanList() {
        return mDocBeanList;
    }
    public String  getClassName(){
        return className;
    }
}
