package com.hyphenate.easeui.domain;

/**
 * Sender gender as the "gender" message attribute carries it: "1" male, "2" female, else unknown.
 */
public enum Gender {
    UNKNOWN, MALE, FEMALE;

    public static Gender valueOf(int gender) {
        switch (gender) {
            case 1:
                return MALE;
            case 2:
                return FEMALE;
            default:
                return UNKNOWN;
        }
    }
}
