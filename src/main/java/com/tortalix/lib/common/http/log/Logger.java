/*
 * Single-method logging sink; the default instance forwards every line to L.d under the tag HTTP,
 * and LoggingEventListener always uses it.
 */
package com.tortalix.lib.common.http.log;

import com.tortalix.lib.common.log.L;

/**
 * Logger
 */
@SuppressWarnings("WeakerAccess")
public interface Logger {

    void log(String msg);

    /** Default logger */
    Logger DEFAULT_LOGGER = new Logger() {
        private static final String TAG = "HTTP";

        @Override
        public final void log(String msg) {
            L.d(TAG, msg);
        }
    };
}
