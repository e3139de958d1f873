package com.zalrinix.provider;

/**
 * Posted to open or close the main screen's slide menu.
 */
public class SettingsRefreshEvent {
}
