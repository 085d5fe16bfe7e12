/*
 * A fluent builder: each setter writes straight into one DownloadConfig and returns the builder
 * for chaining. build hands out that same instance rather than a copy, so later setter calls still
 * change a config that has already been returned.
 */
package com.taptap.compat.download.config;

import com.taptap.compat.download.notification.NotificationFactory;

import app.brivatia.patch.PatchBridge;
import app.download.hash.Md5Delegate;
import app.download2.DownloadStatusListener;

public class DownloadConfigBuilder {
    private final DownloadConfig config = new DownloadConfig();

    public DownloadConfigBuilder setResumeEnabled(boolean enabled) {
        config.resumeEnabled = enabled;
        return this;
    }

    public DownloadConfigBuilder setDbName(String dbName) {
        config.dbName = dbName;
        return this;
    }

    public DownloadConfigBuilder setThreadCount(int threadCount) {
        config.threadCount = threadCount;
        return this;
    }

    public DownloadConfigBuilder setNotificationEnabled(boolean enabled) {
        config.notificationEnabled = enabled;
        return this;
    }

    public DownloadConfigBuilder setTag(String tag) {
        config.tag = tag;
        return this;
    }

    /**
     * The two addBridge overloads are chosen by argument type. Each one replaces the earlier value
     * instead of adding another.
     */
    public DownloadConfigBuilder addBridge(Md5Delegate md5Delegate) {
        config.md5Delegate = md5Delegate;
        return this;
    }

    public DownloadConfigBuilder addBridge(PatchBridge patchBridge) {
        config.patchBridge = patchBridge;
        return this;
    }

    public DownloadConfigBuilder setNotificationProvider(NotificationFactory factory) {
        config.notificationFactory = factory;
        return this;
    }

    /**
     * Listeners accumulate in order, and a listener added twice is called twice.
     */
    public DownloadConfigBuilder addStatusListener(DownloadStatusListener listener) {
        config.statusListeners.add(listener);
        return this;
    }

    public DownloadConfig build() {
        return config;
    }
}
