/*
 * Plain serializable holder of a gift's name and icon.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * 心意礼物消息的参数
 */
public class MindGift implements Serializable {
    public String giftName;
    public String giftIcon;
}
