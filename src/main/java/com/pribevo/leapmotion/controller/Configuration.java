/*
 * Keeps the program's settings in a Java Properties file in the working directory, under the
 * string keys declared here, which the controller also uses. readConfiguration loads the file. If
 * the file cannot be read or holds no entries, it builds the default set through setDefault, which
 * writes that set back to disk. writeConfiguration stores any given Properties to the same file.
 */
package com.pribevo.leapmotion.controller;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration {
    /** Configuration filename */
    public static final String configurationFile = "config.properties";

    public static final String SHOW_EXPLANATION = "show_explanation";
    public static final String AUTORUN = "autorun";
    public static final String TWO_SCREENS = "two_screens";
    public static final String SCREENS_VERTICAL = "screens_vertical";
    public static final String SCREENS_MASTER_AFTER = "screens_master_after";
    /**
     * Each command value is a shortcut string of key-code names joined by " + ", or
     * ScreenAction.CLICK, or an empty string, which the controller displays as "NO ACTION".
     */
    public static final String COMMAND_CIRCLE_CLOCKWISE = "command_circle_clockwise";
    public static final String COMMAND_CIRCLE_COUNTERCLOCKWISE = "command_circle_counterclockwise";
    public static final String COMMAND_SWIPE_TO_LEFT = "command_swipe_to_left";
    public static final String COMMAND_SWIPE_TO_RIGHT = "command_swipe_to_right";
    public static final String COMMAND_SWIPE_UP = "command_swipe_up";
    public static final String COMMAND_SWIPE_DOWN = "command_swipe_down";
    public static final String COMMAND_SCREEN_TAP = "command_screen_tap";
    public static final String COMMAND_KEY_TAP = "command_key_tap";

    /**
     * Sets the default configuration (saved on filesystem).
     *
     * @return the default properties.
     */
    public static Properties setDefault() {
        Properties configuration = new Properties();
        configuration.setProperty(SHOW_EXPLANATION, "true");
        configuration.setProperty(AUTORUN, "false");
        configuration.setProperty(TWO_SCREENS, "false");
        configuration.setProperty(SCREENS_VERTICAL, "false");
        configuration.setProperty(SCREENS_MASTER_AFTER, "false");
        configuration.setProperty(COMMAND_CIRCLE_CLOCKWISE, "VK_CONTROL + VK_PAGE_DOWN");
        configuration.setProperty(COMMAND_CIRCLE_COUNTERCLOCKWISE, "VK_CONTROL + VK_PAGE_UP");
        configuration.setProperty(COMMAND_SWIPE_TO_LEFT, "VK_WINDOWS + VK_LEFT");
        configuration.setProperty(COMMAND_SWIPE_TO_RIGHT, "VK_WINDOWS + VK_RIGHT");
        configuration.setProperty(COMMAND_SWIPE_UP, "VK_WINDOWS + VK_UP");
        configuration.setProperty(COMMAND_SWIPE_DOWN, "VK_CONTROL + VK_W");
        configuration.setProperty(COMMAND_SCREEN_TAP, ScreenAction.CLICK);
        configuration.setProperty(COMMAND_KEY_TAP, ScreenAction.CLICK);
        // Writing here makes both the first-run defaults and a reset persist before the caller
        // uses them.
        writeConfiguration(configuration);
        return configuration;
    }

    /**
     * Reads configuration file on filesystem. If the file is missing or has been
     * deleted, lets set default.
     *
     * @return the given properties on filesystem.
     */
    public static Properties readConfiguration() {
        Properties configuration = new Properties();
        try (FileInputStream in = new FileInputStream(configurationFile)) {
            configuration.load(in);
        } catch (Exception e) {
            // Clearing drops anything loaded before a failure, so an unreadable file falls through
            // to the defaults instead of yielding a partial set.
            configuration.clear();
        }
        // An existing but empty file is treated like a missing one, and setDefault overwrites it.
        if (configuration.isEmpty()) {
            configuration = setDefault();
        }
        return configuration;
    }

    /**
     * Write the given configuration on filesystem.
     *
     * @param configuration the configuration to write.
     */
    public static void writeConfiguration(Properties configuration) {
        // FileOutputStream truncates the file first. An error is only printed, and the caller
        // keeps using its in-memory Properties.
        try (FileOutputStream out = new FileOutputStream(configurationFile)) {
            configuration.store(out, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
