/*
 * Printer installed for level 0 that accepts every call, including setup, and discards it, so
 * nothing is written or thrown.
 */
package com.tortalix.lib.common.log;

import android.content.Context;

import java.util.Collection;

final class NoOpLogger implements LogPrinter {

    @Override
    public final void setup(final Context context, final String outputDir) {

    }

    @Override
    public final void log(final String tag, final String msg) {

    }

    @Override
    public final void logWithTag(final Object who, final String condition, final String msg) {

    }

    @Override
    public final void logCollection(final Object who, final String condition, final String msg, final
    Collection collection) {

    }

    @Override
    public final void logArray(final Object who, final String condition, final String msg, final Object[] array) {

    }
}
