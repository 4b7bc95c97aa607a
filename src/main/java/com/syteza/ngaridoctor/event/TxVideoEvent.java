/*
 * Serializable holder for one video URL string, stored as given in videourl.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * 视频播放事件
 */

public class TxVideoEvent implements Serializable {
    public String videourl;

    public TxVideoEvent (String url){
        videourl=url;
    }
}
