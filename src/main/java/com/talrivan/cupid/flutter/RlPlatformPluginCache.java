/*
 * Keeps one PlatformPlugin in a process-wide singleton. It also rewrites private fields of a
 * PlatformPlugin through reflection, so an existing plugin can be pointed at a new Activity or
 * PlatformChannel. If a field lookup or access throws, the error is printed and the method
 * returns.
 */
package com.talrivan.cupid.flutter;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.Field;

public class RlPlatformPluginCache {
    private Object mPlatformMessageHandler;
    private PlatformPlugin mPlatformPlugin;

    private RlPlatformPluginCache() {
    }

    //使用内部类实现单例
    private static class SingleTon {
        private static final RlPlatformPluginCache sPlatformPluginCache = new RlPlatformPluginCache();
    }

    public static RlPlatformPluginCache getInstance() {
        return SingleTon.sPlatformPluginCache;
    }

    public void put(PlatformPlugin platformPlugin) {
        // Single slot: a later put replaces the earlier plugin, and get returns null before any
        // put.
        this.mPlatformPlugin = platformPlugin;
    }

    public PlatformPlugin get() {
        return this.mPlatformPlugin;
    }

    public void updateActivity(PlatformPlugin platformPlugin, Activity activity) {
        try {
            Field activityField = PlatformPlugin.class.getDeclaredField("activity");
            activityField.setAccessible(true);
            // Replaces the Activity the plugin acts on; setAccessible(false) afterwards restores
            // the normal access check.
            activityField.set(platformPlugin, activity);
            activityField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void updatePlatformChannel(PlatformPlugin platformPlugin, PlatformChannel platformChannel) {
        try {
            Field messageHandlerField = PlatformPlugin.class.getDeclaredField("mPlatformMessageHandler");
            messageHandlerField.setAccessible(true);
            // The plugin's current message handler goes onto the new channel before the plugin's
            // channel field is swapped. If the second lookup throws, the new channel keeps the
            // handler while the plugin still holds its old channel.
            platformChannel.setPlatformMessageHandler((PlatformChannel.PlatformMessageHandler) messageHandlerField.get(platformPlugin));
            messageHandlerField.setAccessible(false);

            Field platformChannelField = PlatformPlugin.class.getDeclaredField("platformChannel");
            platformChannelField.setAccessible(true);
            platformChannelField.set(platformPlugin, platformChannel);
            platformChannelField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
