// Stand-in for the Xiaomi MiPush SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger, obfuscated
// as com.xiaomi.channel.commonutils.b.a_2 where the app's code uses it), which no registry serves.
package com.xiaomi.channel.commonutils.b;

public interface a_2 {
    /** log(content, throwable) */
    void a(String content, Throwable t);

    /** log(content) */
    void a(String content);
}
