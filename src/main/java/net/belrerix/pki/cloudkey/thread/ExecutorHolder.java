/*
 * Holds the shared ExecutorService that ThreadAgent.start lazily creates and reuses across agents.
 */
package net.belrerix.pki.cloudkey.thread;

import java.util.concurrent.ExecutorService;

final class ExecutorHolder {

    static ExecutorHolder instance;

    private final int poolSize = 3;
    ExecutorService executor;

    ExecutorHolder() {

    }
}
