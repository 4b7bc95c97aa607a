/*
 * Serializable holder for a voice clip's seconds, file URL and ossid, all stored as strings.
 */
package com.hyphenate.easeui.http;

import java.io.Serializable;

/***
 * 用于存储语音的时长和下载路径
 *
 */

public class VoiceRecieverBean implements Serializable {

    public String voiceSeconds;
    public String fileUrl;
    public String ossid;
}
