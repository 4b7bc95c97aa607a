package com.tortalix.lib.common;

public final class BuildConfig {
}
