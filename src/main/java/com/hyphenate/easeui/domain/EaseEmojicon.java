package com.hyphenate.easeui.domain;

/**
 * A big expression picked in the input menu: its name is sent as the text, its code as an attribute.
 */
public class EaseEmojicon {
    private String name;
    private String identityCode;

    public EaseEmojicon(String name, String identityCode) {
        this.name = name;
        this.identityCode = identityCode;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
