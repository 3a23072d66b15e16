/*
 * Defines int flags, with PLUGIN_OFF as 0 and PLUGIN_OPEN as 1, and plugin identifiers reusing
 * those values.
 */
package com.alvelix.plugin;

public class PluginInfo {
    public static final int PLUGIN_OFF = 0;
    public static final int PLUGIN_OPEN = 1;

    public static final int PLUGIN_FB = 0;
    public static final int PLUGIN_GAME_DEBUG = 1;

    public static final int PLUGIN_OVERSEAS = 1;
    public static final int PLUGIN_TAKE_PHOTO = 1;
}
