/*
 * Checks that Configuration round-trips through its file: a missing file yields the defaults and
 * gets them written, and changed values come back equal. Both tests write the real configuration
 * file, which the other test classes also write.
 */
package com.pribevo.leapmotion.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ConfigurationTest {
    private final File file = new File(Configuration.configurationFile);

    @Test
    public void missingFileGetsTheDefaultsWritten() {
        // The result of delete is ignored, so an already missing file gives the same start.
        file.delete();
        Properties configuration = Configuration.readConfiguration();
        assertEquals("CLICK", configuration.getProperty(Configuration.COMMAND_SCREEN_TAP));
        assertEquals("VK_CONTROL + VK_W", configuration.getProperty(Configuration.COMMAND_SWIPE_DOWN));
        assertTrue(file.exists());
        // This second read comes from the file written by the first read.
        assertEquals(configuration, Configuration.readConfiguration());
    }

    @Test
    public void writtenValuesAreReadBack() {
        Properties configuration = Configuration.setDefault();
        // An empty value must survive the round trip, since the window shows it as NO ACTION.
        configuration.setProperty(Configuration.COMMAND_KEY_TAP, "");
        configuration.setProperty(Configuration.TWO_SCREENS, "true");
        Configuration.writeConfiguration(configuration);
        assertEquals(configuration, Configuration.readConfiguration());
    }
}
