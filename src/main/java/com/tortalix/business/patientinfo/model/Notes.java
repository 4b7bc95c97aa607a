/*
 * Read-only record keyed by xh, with date, note and text, plus img_num, voice_num and video_num.
 * The counts are text, not ints, so a caller that needs numbers must parse them.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 日常记录
 */
public class Notes {
    private String xh;
    private String date;
    private String note;
    private String text;
    private String img_num;
    private String voice_num;
    private String video_num;

    public String getXh() {
        return xh;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public String getText() {
        return text;
    }

    public String getImg_num() {
        return img_num;
    }

    public String getVoice_num() {
        return voice_num;
    }

    public String getVideo_num() {
        return video_num;
    }
}
