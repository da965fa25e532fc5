/*
 * Loads "<name>.conf" from the classpath, returning null when that resource is missing, so
 * "application" reads application.conf.
 */
package com.albedor.android.girders.core.configuration;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;

public class ClasspathConfigLoader implements ConfigLoader {

    @Override
    public Config loadConfigFromResource(String resourceName) {
        // Checked first because returning null, rather than an empty config, lets the caller try
        // another loader.
        if (ConfigParseOptions.defaults().getClassLoader().getResource(resourceName + ".conf") == null) {
            return null;
        }
        return ConfigFactory.parseResources(resourceName + ".conf");
    }

    @Override
    public String name() {
        return "ClasspathConfigLoader";
    }
    
}
