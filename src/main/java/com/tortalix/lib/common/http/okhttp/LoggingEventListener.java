/*
 * Logs connection acquisition and release, with the socket, for calls whose level is not NONE.
 * Output always goes to Logger.DEFAULT_LOGGER, not to a configured logger.
 */
package com.tortalix.lib.common.http.okhttp;

import android.support.annotation.NonNull;

import com.tortalix.lib.common.http.log.Logger;
import com.tortalix.lib.common.http.log.LoggerLevel;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;

final class LoggingEventListener extends EventListener {

    @Override
    public final void connectionAcquired(Call call, Connection connection) {
        Logger.DEFAULT_LOGGER.log("--> connection acquired, connection = " + connection + ", socket = " + connection.socket());
    }

    @Override
    public final void connectionReleased(Call call, Connection connection) {
        Logger.DEFAULT_LOGGER.log("--> connection released, connection = " + connection + ", socket = " + connection.socket());
    }

    static final class Factory implements EventListener.Factory {

        private LoggerLevel level;

        Factory(LoggerLevel level) {
            this.level = level;
        }

        @NonNull
        @Override
        public final EventListener create(@NonNull Call call) {
            // At NONE every call gets the shared no-op listener; otherwise each call gets a new
            // LoggingEventListener.
            if (level == LoggerLevel.NONE) {
                return EventListener.NONE;
            }
            return new LoggingEventListener();
        }
    }
}
