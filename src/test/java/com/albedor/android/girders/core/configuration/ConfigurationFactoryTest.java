/*
 * Loads the timetable configuration first in the default mode and then in staging, checking that
 * the mode's section overrides the base value, that core settings from another module are merged
 * in, and that substitutions resolve against both.
 */
package com.albedor.android.girders.core.configuration;

import static org.junit.Assert.assertEquals;

import com.albedor.android.girders.AppTestCase;
import com.typesafe.config.Config;

import org.junit.After;
import org.junit.Test;

public class ConfigurationFactoryTest extends AppTestCase {

    @After
    public void forgetConfigurations() {
        // Cached configurations outlive a single test; clearing them keeps the staging result out
        // of later tests.
        ConfigurationFactory.clearCachedConfigurations();
    }

    @Test
    public void mergesModeSectionAndModulesFromClasspathAndRaw() {
        ConfigurationFactory.clearCachedConfigurations();
        assertEquals(60, ConfigurationFactory.load("timetable").getInt("refresh"));

        // Cleared after the mode switch so that load reads the sources again instead of returning
        // the cached default-mode result.
        ConfigurationFactory.setConfigurationMode(ConfigurationMode.STAGING);
        ConfigurationFactory.clearCachedConfigurations();
        Config config = ConfigurationFactory.load("timetable");
        assertEquals(5, config.getInt("refresh"));
        assertEquals("UTF-8", config.getString("core.http.default-http-config.charset"));
        // substitutions see the mode section and the other modules
        assertEquals("http://staging.invalid/api", config.getString("api"));
        assertEquals("UTF-8", config.getString("charset"));
    }
}
