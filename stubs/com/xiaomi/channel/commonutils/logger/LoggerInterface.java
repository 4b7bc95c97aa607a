// Stand-in for the Xiaomi MiPush SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger), which no
// registry serves.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
