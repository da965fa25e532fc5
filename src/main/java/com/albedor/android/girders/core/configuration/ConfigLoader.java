package com.albedor.android.girders.core.configuration;

import com.typesafe.config.Config;

public interface ConfigLoader {

    /**
     * Load configuration from specific resource. 
     */
    Config loadConfigFromResource(String resourceName);

    /**
     * Name of loader, used in debugging to easily identify.
     */
    String name();
    
}
