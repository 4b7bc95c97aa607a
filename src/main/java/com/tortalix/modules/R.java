package com.tortalix.modules;

public final class R {
    private R() {
        // can't be instantiated
    }
}
