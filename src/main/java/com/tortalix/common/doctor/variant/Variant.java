/*
 * Holds one mutable variant name; the empty instance uses EMPTY_VARIANT_NAME, so an unset variant
 * is detected by comparing names.
 */
package com.tortalix.common.doctor.variant;

class Variant {
    static final String EMPTY_VARIANT_NAME = "EMPTY";
    private String name;

    Variant(String name) {
        this.name = name;
    }

    static Variant newEmptyInstance() {
        return new Variant(EMPTY_VARIANT_NAME);
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
