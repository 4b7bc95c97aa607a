/*
 * Serializable carrier for one int type set by its constructor.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class PhraseviewHideBean implements Serializable {

    public PhraseviewHideBean(int type){
        this.type = type;
    }

    public int type;

}
