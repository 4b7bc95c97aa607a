/*
 * Serializable message holder tagged with a class name, carrying one or two message strings.
 * Fields are set only by the constructors and read through getters. Any field not passed stays
 * null, such as mMsg1 in the two-argument form or all three fields in the no-argument form.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InfoTextEvent implements Serializable {

    private String mMsg;
    private String mMsg1;
    private String className;

    public InfoTextEvent(String className, String msg) {
        mMsg = msg;
        this.className=className;
    }
    public InfoTextEvent() {


    }


    public InfoTextEvent(String className, String msg, String msg1) {
        mMsg = msg;
        mMsg1 = msg1;
        this.className=className;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getMsg1() {
        return mMsg1;
    }

    public String getClassName(){
        return className;
    }


}
