// Stand-in for the Xiaomi push SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger), which
// no public registry serves: where the SDK writes its log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
