package com.albedor.android.girders.core.configuration;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;

public class ClasspathConfigLoader implements ConfigLoader {

    @Override
    public Config loadConfigFromResource(String resourceName) {
        if (ConfigParseOptions.defaults().getClassLoader().getResource(resourceName + ".conf") == null) {
            return null;
        }
        Config configuration = ConfigFactory.load(resourceName + ".conf");
        if (configuration != null) {
            configuration = configuration.resolve();
        }
        return configuration;
    }

    @Override
    public String name() {
        return "ClasspathConfigLoader";
    }
    
}
