package com.albedor.android.girders.core.configuration;

/**
 * The current configuration mode used by the application, each with the key of its configuration section.
 * <ul>
 *  <li>DEVELOPMENT - "dev"</li>
 *  <li>TEST - "test"</li>
 *  <li>STAGING - "stag"</li>
 *  <li>PRODUCTION - "prod"</li>
 * </ul>
 *
 */
public enum ConfigurationMode {
    DEVELOPMENT("dev"),
    TEST("test"),
    STAGING("stag"),
    PRODUCTION("prod");

    private String key;

    private ConfigurationMode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
