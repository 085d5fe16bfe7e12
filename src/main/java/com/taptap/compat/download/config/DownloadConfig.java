/*
 * Holds the settings that DownloadConfigBuilder writes through its package-private fields; callers
 * read them back through getters. The defaults are resume on, database download.db, one thread and
 * notifications off. The end point list is replaced whole rather than edited, so a reader sees
 * either the old list or the new one.
 */
package com.taptap.compat.download.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taptap.compat.download.notification.NotificationFactory;

import java.util.ArrayList;
import java.util.List;

import app.brivatia.patch.PatchBridge;
import app.download.hash.Md5Delegate;
import app.download2.DownloadStatusListener;

/**
 * The settings DownloadConfigBuilder collects. The end points are the download lines the remote
 * config names; the first one is sent with a detail request, the others are tried in turn.
 */
public class DownloadConfig {

    /**
     * Looks up package info. The built-in provider asks the context's PackageManager, which throws
     * NameNotFoundException for a package that is not installed.
     */
    public interface PackageInfoProvider {
        PackageInfo getPackageInfo(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException;
    }

    boolean resumeEnabled = true;
    String dbName = "download.db";
    int threadCount = 1;
    boolean notificationEnabled;
    String tag;
    String saveDir;
    Md5Delegate md5Delegate;
    PatchBridge patchBridge;
    NotificationFactory notificationFactory;
    /**
     * This field is final and never replaced: the builder appends to it, and getStatusListeners
     * hands out this same list.
     */
    final List<DownloadStatusListener> statusListeners = new ArrayList<>();
    /**
     * volatile so that a list set on one thread is seen on others. setPendingPackages copies its
     * argument, so later changes to the caller's list do not show here.
     */
    private volatile List<String> endPoints = new ArrayList<>();
    private final PackageInfoProvider packageInfoProvider = new PackageInfoProvider() {
        @Override
        public PackageInfo getPackageInfo(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        }
    };

    public String getDbName() {
        return dbName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public Md5Delegate getMd5Delegate() {
        return md5Delegate;
    }

    public PatchBridge getPatchBridge() {
        return patchBridge;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public List<DownloadStatusListener> getStatusListeners() {
        return statusListeners;
    }

    public PackageInfoProvider getPackageInfoProvider() {
        return packageInfoProvider;
    }

    public void setPendingPackages(List<String> endPoints) {
        this.endPoints = new ArrayList<>(endPoints);
    }

    public List<String> getEndPoints() {
        // Returns the stored list itself, not a copy.
        return endPoints;
    }

    public String getEndPoint() {
        // Reads the field once so that the empty check and get(0) see the same list; an empty list
        // gives an empty string.
        List<String> points = endPoints;
        return points.isEmpty() ? "" : points.get(0);
    }
}
